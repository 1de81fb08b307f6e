/*
 * Supplies SaleOrderInfo rows to the line-item ListView, using the list reference it is given.
 * Each row inflates listview_framesale once and keeps its child views in a ViewHolder stored as
 * the view's tag, so recycled rows skip the lookups. A row named "全部商品" is treated as a summary
 * row, which shows only its name, total and memo and hides the quantity and price labels.
 */
package com.midalor.androidversion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midalor.androidversion.entity.SaleOrderInfo;

import java.util.ArrayList;

public class BillDetailSaleOrderAdapter extends BaseAdapter {

	Context context;
	ArrayList<SaleOrderInfo> list;
	
	public BillDetailSaleOrderAdapter(Context context,
			ArrayList<SaleOrderInfo> list){
		this.context = context;
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the item ID, so IDs match list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;;
		// A null convertView means a new row must be inflated; otherwise the holder cached in the
		// tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_framesale, null);
			holder = new ViewHolder();
		
			holder.tvWareName = (TextView)convertView.findViewById(R.id.tvWareName);
			holder.tvWarePrice = (TextView)convertView.findViewById(R.id.tvWarePrice);
			holder.tvWareNumber = (TextView)convertView.findViewById(R.id.tvWareNumber);
			holder.tvWareTotalMoney = (TextView)convertView.findViewById(R.id.tvWareTotalMoney);
			holder.tvWareSpec = (TextView)convertView.findViewById(R.id.tvWareSpec);
			holder.num = (TextView)convertView.findViewById(R.id.num);
			holder.price = (TextView)convertView.findViewById(R.id.price);
			holder.tvWareMemo = (TextView)convertView.findViewById(R.id.tvWareMemo);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		//用来判断是否为全部商品这一项
		if(list.get(position).getWareName().equals("全部商品")){
			holder.tvWareName.setText(list.get(position).getWareName());
			holder.num.setVisibility(View.INVISIBLE);
			holder.price.setVisibility(View.INVISIBLE);
			holder.tvWarePrice.setText("");
			holder.tvWareNumber.setText("");
			holder.tvWareTotalMoney.setText(list.get(position).getTotalSale());
			holder.tvWareSpec.setText("");
		}else {
			holder.tvWareName.setText(list.get(position).getWareName());
			holder.num.setVisibility(View.VISIBLE);
			holder.price.setVisibility(View.VISIBLE);
			holder.tvWarePrice.setText(list.get(position).getSmlSale());
			holder.tvWareNumber.setText(list.get(position).getDescNum());
			holder.tvWareTotalMoney.setText(list.get(position).getTotalSale());
			holder.tvWareSpec.setText(list.get(position).getWareSpec());
		}
		// The memo is set for every row, including the summary row.
		holder.tvWareMemo.setText(list.get(position).getMemo());
		return convertView;
	}

	/**
	 * Holds a row's child views, looked up once when the row is inflated.
	 */
	class ViewHolder{
		LinearLayout bill;
		TextView tvWareName;
		TextView tvWarePrice;
		TextView tvWareNumber;
		TextView tvWareTotalMoney;
		TextView tvWareMemo;
		TextView tvWareSpec;
		TextView num;
		TextView price;
	}
}
