/*
 * Binds a list of string maps to ware-detail rows: name, price, memo, quantity, amount, spec with
 * optional product date, and an optional barcode. The row background is set by the map's billtype.
 * The adapter keeps a reference to the list it was given, so changes to that list show after the
 * adapter is notified.
 */
package com.midalor.androidversion;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 销售订单商品明细列表适配器
 */
public class SaleRtnWaresAdapter extends BaseAdapter {
	Context context;
	ArrayList<HashMap<String, String>> list;
	/* 设置列表的数据源 */
	public SaleRtnWaresAdapter(Context context,
			ArrayList<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	/* 返回列表的项数 */
	public int getCount() {
		return list.size();
	}

	/* 返回列表某项内容 */
	public Object getItem(int position) {
		return list.get(position);
	}

	/* 返回列表项的行号 */
	public long getItemId(int position) {
		return position;
	}

	/* 装载列表样式文件并获取其中组件 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_framesale, null);
			holder = new ViewHolder();
			holder.tvWareName = (TextView) convertView
					.findViewById(R.id.tvWareName);

			holder.tvWarePrice = (TextView) convertView
					.findViewById(R.id.tvWarePrice);
			holder.tvWareNumber = (TextView) convertView
					.findViewById(R.id.tvWareNumber);
			holder.tvWareTotalMoney = (TextView) convertView
					.findViewById(R.id.tvWareTotalMoney);
			holder.tvWareSpec = (TextView) convertView
					.findViewById(R.id.tvWareSpec);
			holder.tvWareMemo = (TextView) convertView
					.findViewById(R.id.tvWareMemo);
			holder.tvBarCode = (TextView) convertView
					.findViewById(R.id.tvBarcode);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvWareName.setText(list.get(position).get("warename"));

		holder.tvWarePrice.setText(list.get(position).get("smlsale"));
		holder.tvWareMemo.setText(list.get(position).get("memo"));
		// Barcode row is hidden when the value is empty and shown in 【】 brackets otherwise; both
		// branches set visibility, because views are recycled.
		if (TextUtils.isEmpty(list.get(position).get("warebarcode")))
			holder.tvBarCode.setVisibility(View.GONE);
		else {
			holder.tvBarCode.setVisibility(View.VISIBLE);
			holder.tvBarCode.setText("【" + list.get(position).get("warebarcode")
					+ "】");
		}
		// A quantity containing a dash loses its first character, so "-3" is shown as "3".
		String number=list.get(position).get("descnum");
		if(number.contains("-"))
			number=number.substring(1);
		holder.tvWareNumber.setText(number);
		holder.tvWareTotalMoney.setText(list.get(position).get("totalsale"));
		String productDate = list.get(position).get("productdate");
		holder.tvWareSpec.setText(list.get(position).get("warespec")
				+ (TextUtils.isEmpty(productDate) ? "" : " " + productDate));
		// billtype is parsed as an integer: 12 gives Blue02, 21 gives Blue03, and any other value
		// gives the default Background. Every branch resets the text color and background so a
		// recycled row keeps nothing from its previous item.
		if (Integer.valueOf(list.get(position).get("billtype")) == 12) {
			holder.tvWareTotalMoney.setTextColor(Color.BLACK);
			convertView.setBackgroundResource(R.color.Blue02);
		}
		else if (Integer.valueOf(list.get(position).get("billtype")) == 0) {
			holder.tvWareTotalMoney.setTextColor(Color.BLACK);
			convertView.setBackgroundResource(R.color.Background);
		} else if (Integer.valueOf(list.get(position).get("billtype")) == 21) {
			holder.tvWareTotalMoney.setTextColor(Color.BLACK);
			convertView.setBackgroundResource(R.color.Blue03);
		}
		else if (Integer.valueOf(list.get(position).get("billtype")) == 1) {
			holder.tvWareTotalMoney.setTextColor(Color.BLACK);
			convertView.setBackgroundResource(R.color.Background);
		} else {
			holder.tvWareTotalMoney.setTextColor(Color.BLACK);
			convertView.setBackgroundResource(R.color.Background);
		}
		return convertView;
	}
							
}
