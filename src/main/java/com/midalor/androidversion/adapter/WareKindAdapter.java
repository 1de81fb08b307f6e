/*
 * Shows one row per WareInfos item, containing only its ware name in the tvKindName text, and
 * reuses recycled rows through a ViewHolder kept in the view tag.
 */
package com.midalor.androidversion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.androidversion.R;
import com.midalor.androidversion.entity.WareInfos;

import java.util.ArrayList;

public class WareKindAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<WareInfos> kindInfos;

	public WareKindAdapter(Context context, ArrayList<WareInfos> kindInfos) {
		this.context = context;
		this.kindInfos = kindInfos;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView stays empty instead of calling getView.
		return kindInfos == null ? 0 : kindInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return kindInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_chosecustomerkind, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvKindName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text is set on every bind because a recycled row still holds the previous item's name.
		holder.tvName.setText(kindInfos.get(position).getWareName());
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
	}
}
