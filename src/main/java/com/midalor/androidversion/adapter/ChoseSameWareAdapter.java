/*
 * Lists rows kept as string maps, one per entry in addwares. Each row shows the map's giftproduct,
 * productdate and descnum values in the three cells of the money_report_item layout. The list is
 * set only in the constructor, and a null list counts as empty.
 */
package com.midalor.androidversion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.androidversion.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChoseSameWareAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, String>> addwares;

    public ChoseSameWareAdapter(Context context, ArrayList<HashMap<String, String>> addwares) {
        this.context = context;
        this.addwares = addwares;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        ArrayList<HashMap<String, String>> arrayList = this.addwares;
        if (arrayList == null) {
            return 0;
        }
        return arrayList.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        // Returns the whole map for the row, so a caller can read any of its keys.
        return this.addwares.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Fetched up front so the same map feeds all three cells, whether the row view is new or
        // recycled.
        HashMap<String, String> ware = this.addwares.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.money_report_item, (ViewGroup) null);
            vh = new ViewHolder();
            // Field names differ from the layout ids: tvInProduct is the shpname cell,
            // tvOutProduct the shpnum cell and tvDescnum the totalsale cell.
            vh.tvInProduct = (TextView) convertView.findViewById(R.id.tv_money_report_item_shpname);
            vh.tvOutProduct = (TextView) convertView.findViewById(R.id.tv_money_report_item_shpnum);
            vh.tvDescnum = (TextView) convertView.findViewById(R.id.tv_money_report_item_totalsale);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Values are read by key, and HashMap.get returns null for a key the map lacks.
        vh.tvInProduct.setText(ware.get("giftproduct"));
        vh.tvOutProduct.setText(ware.get("productdate"));
        vh.tvDescnum.setText(ware.get("descnum"));
        return convertView;
    }

    class ViewHolder {
        TextView tvDescnum;
        TextView tvInProduct;
        TextView tvOutProduct;

        ViewHolder() {
        }
    }
}
