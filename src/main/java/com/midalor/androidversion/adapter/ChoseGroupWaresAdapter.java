/*
 * List adapter that shows each ware's name beside a checkbox, using rows keyed "name" and
 * "isselect". getView recycles views through a ViewHolder tag and sets the checkbox from the row
 * map on every bind. Nothing here writes the checkbox state back, so the display changes only when
 * the maps change and refresh or notifyDataSetChanged runs.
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

import java.util.ArrayList;
import java.util.HashMap;

public class ChoseGroupWaresAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> wares;

	public ChoseGroupWaresAdapter(Context context,
			ArrayList<HashMap<String, Object>> wares) {
		this.context = context;
		this.wares = wares;
	}

	/**
	 * Replaces the list reference with the caller's list and redraws.
	 */
	public void refresh(ArrayList<HashMap<String, Object>> wares) {
		this.wares = wares;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return wares.size();
	}

	@Override
	public Object getItem(int position) {
		return wares.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.item_payment_subjects, null);
			holder = new ViewHolder();
			holder.tvWareName = (TextView) convertView
					.findViewById(R.id.tvSubjectName);
			holder.cbIsSelect = (CheckBox) convertView
					.findViewById(R.id.cbChosed);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvWareName.setText(wares.get(position).get("name").toString());
        // isselect must hold a Boolean, because a missing value fails when unboxed. The checked
        // state is set in both branches so a recycled row never keeps the previous row's checkbox
        // state.
        if ((Boolean) wares.get(position).get("isselect")) {
            holder.cbIsSelect.setChecked(true);
        } else {
            holder.cbIsSelect.setChecked(false);
        }
		return convertView;
	}

	class ViewHolder {
		private TextView tvWareName;
		private CheckBox cbIsSelect;
	}
}
