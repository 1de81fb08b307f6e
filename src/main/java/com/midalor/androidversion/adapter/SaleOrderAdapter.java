/*
 * Binds a database cursor of bills to list rows showing bill number, total, customer, state and
 * memo. newView inflates the row and stores a holder in its tag, and bindView reads that tag, so
 * bindView depends on rows created by newView. The memo shows only its text up to the first "^^^"
 * separator.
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

/**
 * 单据列表的适配器
 */
public class SaleOrderAdapter extends SimpleCursorAdapter {
    /**
     * Passes the column mapping and flags unchanged to SimpleCursorAdapter. The row layout given
     * here is not used for inflation, because newView inflates its own.
     */
    public SaleOrderAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is set in newView, so every view reaching here already carries a holder.
        ViewHolder holder = (ViewHolder) view.getTag();
        // The cursor must include the billno, totalmoney, customer_name, billstate and memo
        // columns.
        holder.tvBillNo.setText(cursor.getString(cursor.getColumnIndex("billno")));
        holder.tvTotalMoney.setText(cursor.getString(cursor.getColumnIndex("totalmoney")));
        holder.tvCustomerName.setText(cursor.getString(cursor.getColumnIndex("customer_name")));
        holder.tvBillState.setText(cursor.getString(cursor.getColumnIndex("billstate")));
        String memo = cursor.getString(cursor.getColumnIndex("memo"));
        if (TextUtils.isEmpty(memo)) {
            holder.tvMemo.setText("");
        } else {
            // Twelve carets alone would split into an empty array, so indexing [0] would fail;
            // this exact value is shown blank instead.
            if (memo.equals("^^^^^^^^^^^^")) {
                holder.tvMemo.setText("");
            } else {
                // Keeps the first "^^^"-separated segment, e.g. "urgent^^^a^^^b" shows "urgent".
                holder.tvMemo.setText(memo.split("\\^\\^\\^")[0]);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // Inflated without a parent, so the root's layout params are not applied by the list.
        View view = LayoutInflater.from(context).inflate(R.layout.item_billquery, null);
        holder.tvBillNo = (TextView) view.findViewById(R.id.tvBillNo);
        holder.tvTotalMoney = (TextView) view.findViewById(R.id.tvBillMoney);
        holder.tvCustomerName = (TextView) view.findViewById(R.id.tvCustomerName);
        holder.tvBillState = (TextView) view.findViewById(R.id.tvBillState);
        holder.tvMemo = (TextView) view.findViewById(R.id.tvMemo);
        view.setTag(holder);
        return view;
    }

    class ViewHolder {
        TextView tvBillNo;
        TextView tvTotalMoney;
        TextView tvCustomerName;
        TextView tvBillState;
        TextView tvMemo;
    }
}
