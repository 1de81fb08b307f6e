/*
 * Lists production-date rows of a ware from a cursor the caller supplies. Each row shows the date,
 * a packaging-quantity text and the remaining stock, each followed by the amount already entered
 * in parentheses. For an empty date the entered amount is the smlnum given to the constructor.
 * Otherwise it is the sum of smlnumber in tmp_possale for that ware and date, looked up through
 * db. The cursor's position is moved by every getView call.
 */
package com.midalor.androidversion.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.androidversion.R;
import com.midalor.androidversion.pubUtils;

public class ChoseWareProductAdapter extends BaseAdapter {
    private Context context;
    private Cursor cursor;
    /**
     * Entered amount for rows whose production date is empty.
     */
    private double smlnum;
    private SQLiteDatabase db;

    public ChoseWareProductAdapter(Context context, Cursor cursor, SQLiteDatabase db, double smlnum) {
        this.context = context;
        this.cursor = cursor;
        this.db = db;
        this.smlnum = smlnum;
    }

    @Override
    public int getCount() {
        // Row count comes straight from the cursor, so the cursor has to stay open while the list
        // is shown.
        return cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // No item objects exist; getView reads each row from the cursor by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.money_report_item, null);
            holder = new ViewHolder();
            holder.tvDescNum = (TextView) view.findViewById(R.id.tv_money_report_item_shpnum);
            holder.tvProductdate = (TextView) view.findViewById(R.id.tv_money_report_item_shpname);
            holder.tvSmlNum = (TextView) view.findViewById(R.id.tv_money_report_item_totalsale);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // getView can be called for any position in any order, so the shared cursor is
        // repositioned before every read.
        cursor.moveToPosition(position);
        String productdate = cursor.getString(cursor.getColumnIndex("productdate"));
        double mSmlnum;
        // An empty date uses the constructor's amount. Otherwise the amount is tmp_possale's
        // smlnumber total for this ware (_id) and date, or 0 when no row matches.
        if (productdate.equals("")) {
            mSmlnum = smlnum;
        } else {
            String sql = "select ifnull(sum(smlnumber),0) from tmp_possale where wareid = " + cursor.getInt(cursor.getColumnIndex("_id"))
                    + " and productdate = ? group by wareid,productdate";
            Cursor tempCur = db.rawQuery(sql, new String[]{cursor.getString(cursor.getColumnIndex("productdate"))});
            if (tempCur.moveToFirst()) {
                mSmlnum = tempCur.getDouble(0);
            } else {
                mSmlnum = 0;
            }
            // The lookup cursor is closed on each bind, so no cursors pile up while scrolling.
            tempCur.close();
        }
        double fstpackgene = cursor.getDouble(cursor.getColumnIndex("fstpackgene"));
        double sndpackgene = cursor.getDouble(cursor.getColumnIndex("sndpackgene"));
        String fstunit = cursor.getString(cursor.getColumnIndex("fstunit"));
        String sndunit = cursor.getString(cursor.getColumnIndex("sndunit"));
        String smalltunit = cursor.getString(cursor.getColumnIndex("smallunit"));
        // getDesNum turns the entered small-unit amount into a text using both pack factors and
        // all three unit names.
        String sNum = pubUtils.getDesNum(mSmlnum, fstpackgene, sndpackgene, fstunit, sndunit, smalltunit, 2);
        holder.tvProductdate.setText(productdate);
        // With an empty conversion only packgene_num and remainstocknum are shown. Otherwise each
        // is followed by the entered amount in parentheses.
        if (TextUtils.isEmpty(sNum)) {
            holder.tvDescNum.setText(cursor.getString(cursor.getColumnIndex("packgene_num")));
            holder.tvSmlNum.setText(pubUtils.subZeroAndDot(cursor.getDouble(cursor.getColumnIndex("remainstocknum")) + ""));
        } else {
            holder.tvDescNum.setText(cursor.getString(cursor.getColumnIndex("packgene_num")) + "(" + sNum + ")");
            holder.tvSmlNum.setText(pubUtils.subZeroAndDot(cursor.getDouble(cursor.getColumnIndex("remainstocknum")) + "") + "(" + pubUtils.subZeroAndDot(mSmlnum + "") + ")");
        }
        return view;
    }

    /**
     * Row views found once per inflated layout and reused through the view tag.
     */
    class ViewHolder {
        TextView tvDescNum;
        TextView tvProductdate;
        TextView tvSmlNum;
    }



}
