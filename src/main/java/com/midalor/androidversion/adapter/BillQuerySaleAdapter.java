/*
 * Cursor-backed list adapter for sale bill rows. newView inflates the item layout once and caches
 * its text views in a ViewHolder tag, and bindView then fills those views from named cursor
 * columns on every bind, including recycled rows. bindView is overridden without calling super, so
 * the from/to mapping given to the constructor is not used for binding.
 */
package com.midalor.androidversion.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.midalor.androidversion.R;

public class BillQuerySaleAdapter extends SimpleCursorAdapter {

    public BillQuerySaleAdapter(Context context, int layout, Cursor c,
                                String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Relies on the tag set in newView; a view not created by newView would have no holder
        // here.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.tvBillNo.setText(cursor.getString(cursor.getColumnIndex("billno")));
        holder.tvTotalMoney.setText(cursor.getString(cursor.getColumnIndex("totalmoney")));
        holder.tvCustomerName.setText(cursor.getString(cursor.getColumnIndex("customer_name")));
        holder.tvBillState.setText(cursor.getString(cursor.getColumnIndex("billstate")));
        holder.tvAgioMoney.setText(cursor.getString(cursor.getColumnIndex("agio_money")));
        holder.tvDeptMoney.setText(cursor.getString(cursor.getColumnIndex("arrearmoney")));
        // The memo column packs several parts separated by "^^^", and only the first part is
        // shown; for example "deliver Monday^^^x^^^y" shows "deliver Monday".
        String hint = cursor.getString(cursor.getColumnIndex("memo"));
        if (TextUtils.isEmpty(hint)) {
            holder.tvMemo.setText("");
        } else if (hint.equals("^^^^^^^^^^^^")) {
            holder.tvMemo.setText("");
        } else {
            holder.tvMemo.setText(hint.split("\\^\\^\\^")[0]);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.item_billquery1, null);
        holder.tvBillNo = (TextView) convertView.findViewById(R.id.tvBillNo);
        holder.tvTotalMoney = (TextView) convertView.findViewById(R.id.tvBillMoney);
        holder.tvCustomerName = (TextView) convertView.findViewById(R.id.tvCustomerName);
        holder.tvBillState = (TextView) convertView.findViewById(R.id.tvBillState);
        holder.tvMemo = (TextView) convertView.findViewById(R.id.tvMemo);
        holder.tvAgioMoney = (TextView) convertView.findViewById(R.id.tvAgioMoney);
        holder.tvDeptMoney = (TextView) convertView.findViewById(R.id.tvDebtMoney);
        convertView.setTag(holder);
        return convertView;
    }

    class ViewHolder {
        TextView tvAgioMoney, tvDeptMoney, tvCustomerName, tvBillState, tvMemo, tvBillNo, tvTotalMoney;
    }
}
