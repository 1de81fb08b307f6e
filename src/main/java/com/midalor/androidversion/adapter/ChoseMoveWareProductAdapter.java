/*
 * Binds one list row per cursor record, showing the record's production date, its packgene_num
 * text, and its remaining small-unit stock, with the chosen amount added in brackets. The chosen
 * amount is the constructor's smlnum when the record's productdate is empty. Otherwise it is the
 * sum of smlnumber in tmp_waremove for that ware and date. The adapter never closes the cursor or
 * the database; it only moves the cursor and opens one short query per dated row.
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

public class ChoseMoveWareProductAdapter extends BaseAdapter {
    private Context context;
    private Cursor cursor;
    private SQLiteDatabase db;
    /**
     * Used as the chosen small-unit amount only for records whose productdate is the empty string.
     */
    private double smlnum;

    public ChoseMoveWareProductAdapter(Context context, Cursor cursor, SQLiteDatabase db, double smlnum) {
        this.context = context;
        this.cursor = cursor;
        this.db = db;
        this.smlnum = smlnum;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.cursor.getCount();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return null;
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // Reuses the money_report_item layout: its shpnum, shpname and totalsale views hold
            // the pack text, the date and the small-unit count.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.money_report_item, (ViewGroup) null);
            vh = new ViewHolder();
            vh.tvDescNum = (TextView) convertView.findViewById(R.id.tv_money_report_item_shpnum);
            vh.tvProductdate = (TextView) convertView.findViewById(R.id.tv_money_report_item_shpname);
            vh.tvSmlNum = (TextView) convertView.findViewById(R.id.tv_money_report_item_totalsale);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The shared cursor has to be moved to this row before any column is read, since getView
        // can be called for positions in any order.
        this.cursor.moveToPosition(position);
        String productdate = this.cursor.getString(this.cursor.getColumnIndex("productdate"));
        double selectnum = 0.0;
        if (productdate.equals("")) {
            selectnum = this.smlnum;
        } else {
            int wareid = this.cursor.getInt(this.cursor.getColumnIndex("_id"));
            // Small-unit quantity already moved for this ware and production date
            Cursor c1 = this.db.rawQuery("select ifnull(sum(smlnumber),0) from tmp_waremove where wareid = " + wareid + " and productdate = ? group by wareid,productdate", new String[]{this.cursor.getString(this.cursor.getColumnIndex("productdate"))});
            // With wareid and productdate both fixed, the grouping returns at most one row. When
            // no moves match there is no row at all, so selectnum stays 0.0.
            if (c1.moveToFirst()) {
                selectnum = c1.getDouble(0);
            }
            // Closed right away because a new query is opened on every bind of a dated row.
            c1.close();
        }
        double fstpackgene = this.cursor.getDouble(this.cursor.getColumnIndex("fstpackgene"));
        double sndpackgene = this.cursor.getDouble(this.cursor.getColumnIndex("sndpackgene"));
        String fstunit = this.cursor.getString(this.cursor.getColumnIndex("fstunit"));
        String sndunit = this.cursor.getString(this.cursor.getColumnIndex("sndunit"));
        String smlunit = this.cursor.getString(this.cursor.getColumnIndex("smallunit"));
        // Gets the text shown in brackets next to packgene_num from the chosen amount, both pack
        // factors and the three unit names. The final argument is 2.
        String dscNum = pubUtils.getDesNum(selectnum, fstpackgene, sndpackgene, fstunit, sndunit, smlunit, 2);
        vh.tvProductdate.setText(productdate);
        // An empty description leaves both cells without brackets. Otherwise each cell gets a
        // bracketed part, e.g. remaining 12.0 and chosen 5.0 show the subZeroAndDot text of 12.0
        // followed by that of 5.0 in brackets.
        if (TextUtils.isEmpty(dscNum)) {
            vh.tvDescNum.setText(this.cursor.getString(this.cursor.getColumnIndex("packgene_num")));
            vh.tvSmlNum.setText(pubUtils.subZeroAndDot("" + this.cursor.getDouble(this.cursor.getColumnIndex("remainstocknum"))));
        } else {
            vh.tvDescNum.setText(this.cursor.getString(this.cursor.getColumnIndex("packgene_num")) + "(" + dscNum + ")");
            vh.tvSmlNum.setText(pubUtils.subZeroAndDot("" + this.cursor.getDouble(this.cursor.getColumnIndex("remainstocknum"))) + "(" + pubUtils.subZeroAndDot("" + selectnum) + ")");
        }
        return convertView;
    }

    /**
     * Kept on the row view's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView tvDescNum;
        TextView tvProductdate;
        TextView tvSmlNum;

        ViewHolder() {
        }
    }
}
