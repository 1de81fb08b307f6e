/*
 * Shows customer ledger lines in a flat list, one row per map, keyed by upper-case column names.
 * Each row gets a 1-based number, the bill kind and number, and its added, deducted and remaining
 * amounts, with zero amounts left blank. The abstract and memo lines are hidden on the first row
 * only.
 */
package com.midalor.androidversion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midalor.androidversion.R;
import com.midalor.androidversion.pubUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomerWastBookAdapter extends BaseAdapter {

    /**
     * Every key read in getView must be present with a non-null value, since toString is called on
     * each value.
     */
    private ArrayList<HashMap<String, Object>> list;
    private Context context;

    public CustomerWastBookAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_customer_wastbook, null);
            holder = new ViewHolder();
            holder.tvKind = (TextView) convertView.findViewById(R.id.tv_kind);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tvBillNo = (TextView) convertView.findViewById(R.id.tv_billno);
            holder.tvAddMoney = (TextView) convertView.findViewById(R.id.tv_add_money);
            holder.tvCutMoney = (TextView) convertView.findViewById(R.id.tv_cut_money);
            holder.tvHasMoney = (TextView) convertView.findViewById(R.id.tv_has_money);
            holder.tvAbsTract = (TextView) convertView.findViewById(R.id.tvAbsTract);
            holder.tvMemo = (TextView) convertView.findViewById(R.id.tvMemo);


            holder.llAbsTract = convertView.findViewById(R.id.llabstract);
            holder.llMemo = convertView.findViewById(R.id.llmemo);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, Object> hashMap = list.get(position);
        // Both branches are needed because a recycled view may come from row 0 with these lines
        // still hidden.
        if(position==0){
            holder.llAbsTract.setVisibility(View.GONE);
            holder.llMemo.setVisibility(View.GONE);
        }else {
            holder.llAbsTract.setVisibility(View.VISIBLE);
            holder.llMemo.setVisibility(View.VISIBLE);
        }
        // The int sum is evaluated before the string concatenation, so position 2 shows "3", not
        // "21".
        holder.tvNum.setText(position + 1 + "");
        holder.tvKind.setText(hashMap.get("OLD_BILLKIND").toString());
        holder.tvBillNo.setText(hashMap.get("OLD_BILLNO").toString());
        // An amount is blanked when pubUtils.getdouble reads it as 0.0. ADDMONEY "0.00" shows
        // nothing, while "15" shows "15"; the raw string is displayed, not the parsed number.
        holder.tvAddMoney.setText(pubUtils.getdouble(hashMap.get("ADDMONEY").toString()) == 0.0 ? "" : hashMap.get("ADDMONEY").toString());
        holder.tvCutMoney.setText(pubUtils.getdouble(hashMap.get("MINUSMONEY").toString()) == 0.0 ? "" : hashMap.get("MINUSMONEY").toString());
        holder.tvHasMoney.setText(pubUtils.getdouble(hashMap.get("REMAINMONEY").toString()) == 0.0 ? "" : hashMap.get("REMAINMONEY").toString());
        holder.tvAbsTract.setText(hashMap.get("ABSTRACT").toString());
        holder.tvMemo.setText(hashMap.get("MASTERMEMO").toString());


        return convertView;
    }

    class ViewHolder {
        TextView tvNum, tvKind, tvBillNo, tvAddMoney, tvCutMoney, tvHasMoney, tvAbsTract, tvMemo;
        LinearLayout llAbsTract, llMemo;
    }
}
