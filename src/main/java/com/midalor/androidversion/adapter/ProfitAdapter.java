/*
 * Shows profit rows, each a map keyed by column name, in a list with a 1-based row number. getView
 * reuses cached holders and fills every text view from the row's map on each bind.
 */
package com.midalor.androidversion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.androidversion.R;
import com.midalor.androidversion.pubUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfitAdapter extends BaseAdapter {

    /**
     * Each map must hold non-null values for AGIO_MONEY, COSTMONEY, CUSTOMERNAME, SDATE,
     * PROFITMONEY and TOTALSALE, since getView calls toString on each one.
     */
    private ArrayList<HashMap<String, Object>> list;
    private Context context;

    public ProfitAdapter(Context c, ArrayList<HashMap<String, Object>> l) {
        context = c;
        list = l;
    }

    public int getCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    public Object getItem(int i) {
        return list.get(i);
    }

    public long getItemId(int i) {
        // The row position doubles as its id.
        return i;
    }

    public View getView(int position, View convertView, ViewGroup group) {
        ViewHolder holder;
        //原始view为空则创建
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so layout params from the item's root are not applied by
            // the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_profit, null);

            //初始化控件
            holder.tvAgioMoney = (TextView) convertView.findViewById(R.id.tvAgioMoney);
            holder.tvCostMoney = (TextView) convertView.findViewById(R.id.tvCostMoney);
            holder.tvCtmName = (TextView) convertView.findViewById(R.id.tvCustomerName);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.tvProfitMoney = (TextView) convertView.findViewById(R.id.tvProfitMoney);
            holder.tvTotalMoney = (TextView) convertView.findViewById(R.id.tvBillMoney);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //为控件赋值
        holder.tvAgioMoney.setText(list.get(position).get("AGIO_MONEY").toString());
        holder.tvCostMoney.setText(list.get(position).get("COSTMONEY").toString());
        holder.tvCtmName.setText(list.get(position).get("CUSTOMERNAME").toString());
        // SDATE is converted to text first and then formatted by pubUtils.getDateString.
        holder.tvDate.setText(pubUtils.getDateString(list.get(position).get("SDATE").toString()));
        holder.tvProfitMoney.setText(list.get(position).get("PROFITMONEY").toString());
        holder.tvTotalMoney.setText(list.get(position).get("TOTALSALE").toString());
        // Numeric addition happens before string concatenation, so position 0 shows "1".
        holder.tvNum.setText(position + 1 + "");
        return convertView;
    }

    class ViewHolder {
        TextView tvAgioMoney;
        TextView tvCostMoney;
        TextView tvCtmName;
        TextView tvDate;
        TextView tvProfitMoney;
        TextView tvTotalMoney;
        TextView tvNum;
    }
}
