package com.midalor.androidversion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.androidversion.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 菜单网格：每项为 ItemImage（图标资源）和 ItemText（文字）；“上传数据”一项在 noUpNum 大于 0 时显示未上传单据数。
 */
public class GridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> items;
	/** 未上传的单据数，调用方改后 notifyDataSetChanged */
	public int noUpNum;

	public GridViewAdapter(Context context, ArrayList<HashMap<String, Object>> items, int noUpNum) {
		this.context = context;
		this.items = items;
		this.noUpNum = noUpNum;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, parent, false);
		}
		HashMap<String, Object> item = items.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.ItemImage);
		TextView text = (TextView) convertView.findViewById(R.id.ItemText);
		TextView badge = (TextView) convertView.findViewById(R.id.tvBadge);
		image.setImageResource((Integer) item.get("ItemImage"));
		String label = item.get("ItemText").toString();
		text.setText(label);
		if ("上传数据".equals(label) && noUpNum > 0) {
			badge.setText(String.valueOf(noUpNum));
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
		return convertView;
	}
}
