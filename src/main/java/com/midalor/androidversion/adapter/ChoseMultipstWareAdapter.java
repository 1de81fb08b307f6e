/*
 * Shows a list of MultiWare entries as checkboxes, each labelled with the ware name and paired
 * with its stock text. updateView swaps in a new list and refreshes the view, and getCount treats
 * a null list as empty. Each box's checked and enabled state is recomputed from the ware's
 * getIsChosed() and getIsChecked() values on every bind, so recycled views follow the current
 * list.
 */
package com.midalor.androidversion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.midalor.androidversion.R;
import com.midalor.androidversion.entity.MultiWare;

import java.util.ArrayList;

public class ChoseMultipstWareAdapter extends BaseAdapter {
    private boolean isWorking = true;
    private Context context;
    private ArrayList<MultiWare> wares;

    public ChoseMultipstWareAdapter(Context context, ArrayList<MultiWare> wares) {
        this.context = context;
        this.wares = wares;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so the caller's later edits to it
     * appear on the next refresh.
     */
    public void updateView(ArrayList<MultiWare> adwares) {
        this.wares = adwares;
        notifyDataSetChanged();
    }

    @Override // android.widget.Adapter
    public int getCount() {
        ArrayList<MultiWare> arrayList = this.wares;
        if (arrayList == null) {
            return 0;
        }
        return arrayList.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        // Unlike getCount, this has no null check on wares.
        return this.wares.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder vh;
        if (v == null) {
            v = LayoutInflater.from(this.context).inflate(R.layout.item_chosemultipst, (ViewGroup) null);
            vh = new ViewHolder();
            vh.cb = (CheckBox) v.findViewById(R.id.cb);
            vh.tvStockNum = (TextView) v.findViewById(R.id.tvStockNum);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }
        // When getIsGift() returns 1 the name gets the [赠] prefix. Any other value shows the bare
        // name.
        if (this.wares.get(position).getIsGift() == 1) {
            vh.cb.setText("[赠]" + this.wares.get(position).getName());
        } else {
            vh.cb.setText(this.wares.get(position).getName());
        }
        vh.tvStockNum.setText(this.wares.get(position).getStockPnum());
        // Recycled rows may have been disabled for an already chosen ware
        vh.cb.setEnabled(true);
        // A ware whose getIsChosed() is anything but 8 is shown checked and locked. Otherwise the
        // box stays editable and is checked only when getIsChecked() equals 8.
        if (this.wares.get(position).getIsChosed() != 8) {
            vh.cb.setChecked(true);
            vh.cb.setEnabled(false);
        } else if (this.wares.get(position).getIsChecked() == 8) {
            vh.cb.setChecked(true);
        } else {
            vh.cb.setChecked(false);
        }
        return v;
    }

    /**
     * Holds the row's checkbox and stock view on the tag so a reused row needs no lookups.
     */
    class ViewHolder {
        CheckBox cb;
        private TextView tvStockNum;

        ViewHolder() {
        }
    }
}
