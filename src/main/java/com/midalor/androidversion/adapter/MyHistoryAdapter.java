/*
 * Shows past sale orders as an expandable list: each group row is a SaleOrderInfo from data, and
 * its children are the ware maps at the same index in data1, so the two lists must stay parallel.
 * Child rows read fixed keys from each map. Both row kinds tag their view with the group position
 * under the history_item layout id and the child position under the warename id, with -1 marking a
 * group row, so code holding only a view can tell which row it came from.
 */
package com.midalor.androidversion.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.midalor.androidversion.R;
import com.midalor.androidversion.entity.SaleOrderInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 历史单据的适配器
 */
public class MyHistoryAdapter extends BaseExpandableListAdapter {

	private Activity context;
	public ArrayList<SaleOrderInfo> data;
	/**
	 * Outer index is the group position and matches data; each inner list holds that order's ware
	 * maps.
	 */
	ArrayList<ArrayList<HashMap<String, String>>> data1;

	public MyHistoryAdapter(Activity context,
			ArrayList<SaleOrderInfo> data,
			ArrayList<ArrayList<HashMap<String, String>>> data1) {
		super();
		this.context = context;
		this.data = data;
		this.data1=data1;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		/**
		 * 返回chid的数据
		 */
		return data1.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		/**
		 * chid的id
		 */
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		/**
		 * 子条目显示的内容
		 */
		HashMap<String, String> map = data1.get(groupPosition)
				.get(childPosition);
		ChildViewHolder holder ;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.warename1, null);
			holder = new ChildViewHolder();
			
			holder.wareNameTextView = (TextView) convertView.findViewById(R.id.warename);
			holder.wareNumTextView = (TextView) convertView.findViewById(R.id.num);
			holder.warepriceTextView = (TextView) convertView.findViewById(R.id.tv_wareprice);
			holder.tvSmlPrice = (TextView) convertView.findViewById(R.id.tv_smlprice);
			holder.tvWareMemo = (TextView) convertView.findViewById(R.id.tv_memo);
			
			convertView.setTag(holder);
		} else {
			holder  = (ChildViewHolder) convertView.getTag();
		}
		// Set on every bind so a recycled row always shows the small-unit price.
		holder.tvSmlPrice.setVisibility(View.VISIBLE);
		/** 获取数据 */
		holder.wareNameTextView.setText(map.get("name")+" "+map.get("warespec"));
		holder.wareNumTextView.setText(map.get("num"));
		// When a unit name is empty or missing, the price is labelled with a fixed default unit
		// instead; the small-unit price below follows the same rule.
		holder.warepriceTextView.setText(map.get("fstsale") + "/" + (TextUtils.isEmpty(map.get("fstunit")) ? "件" : map.get("fstunit")));
		holder.tvSmlPrice.setText(map.get("smlsale") + "/" + (TextUtils.isEmpty(map.get("wareunit")) ? "个" : map.get("wareunit")));
        holder.tvWareMemo.setText(map.get("memo"));
		// Layout ids serve only as keys here, so these tags sit beside the holder stored in the
		// plain tag.
		convertView.setTag(R.layout.history_item, groupPosition);
		convertView.setTag(R.layout.warename, childPosition);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Indexes data1 by group position, so data1 needs at least as many lists as data has
		// orders.
		return data1.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		return data.get(groupPosition);
	}

	@Override
	public int getGroupCount() {

		return data.size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		SaleOrderInfo item = data.get(groupPosition);
		ViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.history_item, null);
			holder = new ViewHolder();

			holder.tv_danju = (TextView) convertView.findViewById(R.id.tv_djnum);
			holder.tv_allmoney = (TextView) convertView
					.findViewById(R.id.tv_allmoney);
			holder.tv_memo = (TextView) convertView
					.findViewById(R.id.tv_memo);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_allmoney.setText(item.getTotalMoney());
		holder.tv_danju.setText(item.getBillNo());
		holder.tv_memo.setText(item.getMemo());
		convertView.setTag(R.layout.history_item, groupPosition);
		// -1 marks a group row, since no child position applies to it.
		convertView.setTag(R.layout.warename, -1);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	class ViewHolder {
		TextView tv_danju;
		TextView tv_allmoney;
		TextView tv_memo;
	}

    class ChildViewHolder {
		TextView wareNameTextView;
		TextView wareNumTextView;
		TextView warepriceTextView;
		TextView tvSmlPrice;
		TextView tvWareMemo;
	}
}
