/*
 * Binds string maps to ware-detail rows in the same layout as SaleRtnWaresAdapter, but fills only
 * name, price, quantity, amount and spec. It always uses black amount text on the default
 * background, whatever the bill type.
 */
package com.midalor.androidversion;

import android.content.Context;
import android.graphics.Color;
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
public class SaleRtnWaresAdapter1 extends BaseAdapter {
	Context context;
	ArrayList<HashMap<String, String>> list;
	/* 设置列表的数据源 */
	public SaleRtnWaresAdapter1(Context context,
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
		ViewHolder1 holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_framesale, null);
			holder = new ViewHolder1();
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
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();
		}
		holder.tvWareName.setText(list.get(position).get("warename"));
		holder.tvWarePrice.setText(list.get(position).get("smlsale"));
		String number=list.get(position).get("descnum");
		// As in SaleRtnWaresAdapter, a quantity containing a dash drops its first character, so
		// "-3" shows as "3".
		if(number.contains("-"))
			number=number.substring(1);
		holder.tvWareNumber.setText(number);
		holder.tvWareTotalMoney.setText(list.get(position).get("totalsale"));
		holder.tvWareSpec.setText(list.get(position).get("warespec"));
		holder.tvWareTotalMoney.setTextColor(Color.BLACK);
		convertView.setBackgroundResource(R.color.Background);
		return convertView;
	}				
}
