/*
 * Lists payment rows from string maps under sticky section headers. The billtype value drives
 * three choices: rows with billtype "4" use a short cost layout and a fixed header text, every
 * other row uses the full ware layout with a header built from its colorname, and the header id is
 * billtype parsed as a number. Each map therefore needs a numeric billtype. getView inflates and
 * binds a fresh view on each call, so convertView is never reused.
 */
package com.midalor.androidversion.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.androidversion.R;
import com.midalor.androidversion.pubUtils;

import java.util.ArrayList;
import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PayMoneyAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    Context context;
    ArrayList<HashMap<String, String>> list;

    public PayMoneyAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from each map's "_id" value, which hasStableIds declares stable.
        return pubUtils.getInt(list.get(i).get("_id"));
    }

    /**
     * Overridden to do nothing, so no DataSetObserver is kept by this adapter.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        HashMap<String, String> map = list.get(position);
        int viewType = getItemViewType(position);
        // Type 0 rows show only the name and total; type 1 rows add count, spec, price, memo and
        // barcode.
        if (viewType == 0) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_payment_costs, null);
            ViewHolder1 viewholder = new ViewHolder1();
            viewholder.tvWareName = (TextView) convertView.findViewById(R.id.tvCostName);
            viewholder.tvTotalSale = (TextView) convertView.findViewById(R.id.tvCostMoney);
            viewholder.tvWareName.setText(map.get("warename"));
            viewholder.tvTotalSale.setText(map.get("totalsale"));
            convertView.setTag(viewholder);

        } else if (viewType == 1) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_framesale,
                    null);
            ViewHolder viewholder = new ViewHolder();
            viewholder.tvWareName = (TextView) convertView.findViewById(R.id.tvWareName);
            viewholder.tvWareNum = (TextView) convertView.findViewById(R.id.tvWareNumber);
            viewholder.tvWareSpec = (TextView) convertView.findViewById(R.id.tvWareSpec);
            viewholder.tvWareSale = (TextView) convertView.findViewById(R.id.tvWarePrice);
            viewholder.tvTotalSale = (TextView) convertView.findViewById(R.id.tvWareTotalMoney);
            viewholder.tvWareMemo = (TextView) convertView.findViewById(R.id.tvWareMemo);
            viewholder.tvBarcode=(TextView) convertView.findViewById(R.id.tvBarcode);

            viewholder.tvWareName.setText(map.get("warename"));
            viewholder.tvWareNum.setText(map.get("descnum"));
            viewholder.tvWareSale.setText(map.get("smlsale"));
            viewholder.tvWareSpec.setText(map.get("warespec"));
            viewholder.tvTotalSale.setText(map.get("totalsale"));
            viewholder.tvWareMemo.setText(map.get("memo"));
            // The barcode line is hidden when the map has no barcode value, otherwise shown inside
            // brackets.
            if (TextUtils.isEmpty(map.get("warebarcode"))){
                viewholder.tvBarcode.setVisibility(View.GONE);
            }else {
                viewholder.tvBarcode.setVisibility(View.VISIBLE);
                viewholder.tvBarcode.setText("【"+map.get("warebarcode")+"】");
            }
            convertView.setTag(viewholder);

        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // equals is called on the stored value, so a map without "billtype" throws here.
        if (list.get(position).get("billtype").equals("4"))
            return 0;
        else
            return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType returns.
        return 2;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);

            holder = new HeaderViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The text view is looked up on every call, even when the header view is recycled.
        holder.tvHeader = convertView.findViewById(android.R.id.text1);
        holder.tvHeader.setTextSize(12);
        convertView.setBackgroundResource(R.color.lightgray);
        convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (list.get(position).get("billtype").equals("4"))
            holder.tvHeader.setText("现付费用明细");
        else {
            holder.tvHeader.setText("【" + list.get(position).get("colorname")+"】货抵明细");
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Long.parseLong throws NumberFormatException for a non-numeric billtype. Adjacent rows
        // with the same id are drawn under one header, so rows of one billtype need to be kept
        // together in the list.
        return Long.parseLong(list.get(position).get("billtype"));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty whatever the list size.
        return false;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    class HeaderViewHolder {
        TextView tvHeader;
    }

    class ViewHolder {
        TextView tvWareName;
        TextView tvWareNum;
        TextView tvWareSpec;
        TextView tvWareSale;
        TextView tvTotalSale;
        TextView tvWareMemo;
        TextView tvBarcode;
    }

    class ViewHolder1 {
        TextView tvWareName;
        TextView tvTotalSale;
    }
}
