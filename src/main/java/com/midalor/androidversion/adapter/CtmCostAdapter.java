/*
 * Feeds an expandable list of cost records. Each group is one record map that shows its bill
 * number, name, memo and money, and its children are the ware maps held in a list under its
 * "wares" key. getChildrenCount and getChild read that list and treat a missing one as having no
 * children, while getGroupCount treats a null record list as empty. Group rows and child rows each
 * cache their cells in their own holder class kept in the view tag. Ids are reported as unstable
 * and children as not selectable, so the rows work as a read-only display.
 */
package com.midalor.androidversion.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.midalor.androidversion.R;
import com.midalor.androidversion.pubUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 费用查询
 */
public class CtmCostAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Values are untyped Objects; the child view expects smlsale and totalmoney to be Double and
	 * casts them directly.
	 */
	private ArrayList<HashMap<String, Object>> list;

	public CtmCostAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		HashMap<String,Object> data = list.get(groupPosition); 
		// The cast is unchecked, so whatever is stored under wares is taken to be a list of maps.
		ArrayList<HashMap<String,Object>> wares = (ArrayList<HashMap<String, Object>>) data.get("wares");
		if(wares == null){
			return null;
		}
		return wares.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_framesale, null);
			// The colour is set once when the row is inflated, and the view keeps it when it is
			// reused for later children.
			convertView.setBackgroundColor(context.getResources().getColor(R.color.Blue02));
			holder = new ChildViewHolder();
			holder.tvWareName = (TextView) convertView.findViewById(R.id.tvWareName);
			holder.tvWarePrice = (TextView) convertView.findViewById(R.id.tvWarePrice);
			holder.tvWareNumber = (TextView) convertView.findViewById(R.id.tvWareNumber);
			holder.tvWareTotalMoney = (TextView) convertView.findViewById(R.id.tvWareTotalMoney);
			holder.tvWareSpec = (TextView)convertView.findViewById(R.id.tvWareSpec);
			holder.tvWareMemo = (TextView)convertView.findViewById(R.id.tvWareMemo);
			holder.tvBarCode = (TextView)convertView.findViewById(R.id.tvBarcode);

			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		HashMap<String,Object> data = list.get(groupPosition);
		ArrayList<HashMap<String,Object>> wares = (ArrayList<HashMap<String, Object>>) data.get("wares");
		HashMap<String,Object> child = null;
		if(wares != null){
			child = wares.get(childPosition);
		}

		holder.tvWareName.setText(child.get("warename")+"");
		// The memo cell is cleared on every bind, and the memo value is shown in the barcode cell
		// instead.
		holder.tvWareMemo.setText("");
		String barcode = child.get("memo")+"";
		if(TextUtils.isEmpty(barcode)){
			holder.tvBarCode.setVisibility(View.GONE);
		}else{
			holder.tvBarCode.setVisibility(View.VISIBLE);
			holder.tvBarCode.setText(barcode);
		}
		// A missing quantity shows as 0 rather than the text null that concatenating with "" would
		// give; the spec check below does the same but shows an empty string.
		if (child.get("descnum") == null) {
			holder.tvWareNumber.setText("0");
		} else {
			holder.tvWareNumber.setText(child.get("descnum") + "");
		}
		// The price is passed to pubUtils.round with 4 as the second argument and the line total
		// with 2, and each result is then turned into text.
		holder.tvWarePrice.setText(pubUtils.round((Double)child.get("smlsale"),4) + "");
		if (child.get("warespec") == null) {
			holder.tvWareSpec.setText("");
		} else {
			holder.tvWareSpec.setText(child.get("warespec") + "");
		}
		holder.tvWareTotalMoney.setText(pubUtils.round((Double)child.get("totalmoney"),2) + "");
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		HashMap<String,Object> data = list.get(groupPosition); 
		ArrayList<HashMap<String,Object>> wares = (ArrayList<HashMap<String, Object>>) data.get("wares");
		if(wares == null){
			return 0;
		}
		return wares.size(); 
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		if (list == null) {
			return 0;
		}
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.allys_item, null);
			holder = new GroupViewHolder();
			holder.tvBillNo = (TextView) convertView.findViewById(R.id.tv_djnum);
			holder.tvCostName = (TextView) convertView.findViewById(R.id.tv_shpname);
			holder.tvMemo = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_shpstate);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_allmoney);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		HashMap<String,Object> data = list.get(groupPosition);
		// The type cell is blanked on every bind, which also clears any text left on a recycled
		// group row.
		holder.tvType.setText("");
		holder.tvBillNo.setText(data.get("billno") + "");
		holder.tvCostName.setText(data.get("name")+"");
		// A null memo becomes an empty string so the cell does not read null; billno, name and
		// money get no such check.
		if(data.get("memo") == null){
			holder.tvMemo.setText("");
		}else{
			holder.tvMemo.setText(data.get("memo") + "");
		}
		holder.tvMoney.setText(data.get("money")+"");
		return convertView;
	}


	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class GroupViewHolder {
		TextView tvBillNo;
		TextView tvCostName;
		TextView tvType;
		TextView tvMemo;
		TextView tvMoney;
	}
	class ChildViewHolder{
		TextView tvWareName;
		TextView tvWarePrice;
		TextView tvWareNumber;
		TextView tvWareTotalMoney;
		TextView tvWareSpec;
		TextView tvWareMemo;
		TextView tvBarCode;
	}
}
