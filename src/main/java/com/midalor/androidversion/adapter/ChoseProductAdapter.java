package com.midalor.androidversion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.androidversion.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择生产日期的弹出列表：每行显示服务器返回的生产日期、库存数量和折合包装数量
 * (PRODUCTDATE,STOCK_NUM,PACKGENE_NUM)
 */
public class ChoseProductAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> list;

	public ChoseProductAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.money_report_item, parent, false);
		}
		HashMap<String, String> item = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_money_report_item_shpname)).setText(item.get("PRODUCTDATE"));
		((TextView) convertView.findViewById(R.id.tv_money_report_item_totalsale)).setText(item.get("STOCK_NUM"));
		((TextView) convertView.findViewById(R.id.tv_money_report_item_shpnum)).setText(item.get("PACKGENE_NUM"));
		return convertView;
	}
}
