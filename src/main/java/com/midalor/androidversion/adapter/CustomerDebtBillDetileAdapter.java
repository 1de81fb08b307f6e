/*
 * Shows the ware lines of one debt bill, binding each map's name, price, quantity, line total and
 * detail memo onto a listview_framesale row that is cached with a ViewHolder. The list must not be
 * null, because getCount calls size on it without a check.
 */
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

public class CustomerDebtBillDetileAdapter extends BaseAdapter {

	Context context;
	ArrayList<HashMap<String, Object>> list;
	
	public CustomerDebtBillDetileAdapter(Context context,
			ArrayList<HashMap<String, Object>> list) {
		super();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			convertView=	LayoutInflater.from(context).inflate(R.layout.listview_framesale, null);
			holder=new ViewHolder();
			holder.tvWareName = (TextView) convertView.findViewById(R.id.tvWareName);
			holder.tvWarePrice = (TextView) convertView.findViewById(R.id.tvWarePrice);
			holder.tvWareNumber = (TextView) convertView.findViewById(R.id.tvWareNumber);
			holder.tvWareTotalMoney = (TextView) convertView.findViewById(R.id.tvWareTotalMoney);
			holder.tvWareSpec = (TextView)convertView.findViewById(R.id.tvWareSpec);
			holder.tvBarcode=(TextView)convertView.findViewById(R.id.tvBarcode);
			holder.tvMemo=(TextView) convertView.findViewById(R.id.tvWareMemo);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		HashMap<String, Object> data=list.get(position);
		// The barcode cell is hidden on every bind, whether the view is new or recycled.
		holder.tvBarcode.setVisibility(View.GONE);
		// Every upper-case key read here must hold a non-null value, because toString is called on
		// it directly.
		holder.tvMemo.setText(data.get("DETAILMEMO").toString());
		holder.tvWareName.setText(data.get("WARENAME").toString());
		holder.tvWarePrice.setText(data.get("SMLSALE").toString());
		// 数量去掉负号显示
		String tWareNumber = data.get("DESCNUM").toString();
		// Only the first character is dropped, so a leading minus as in -3 gives 3; a positive
		// quantity such as 5 is shown as it stands.
		if(tWareNumber.contains("-")){
			tWareNumber = tWareNumber.substring(1);
		}
		holder.tvWareNumber.setText(tWareNumber);
		holder.tvWareTotalMoney.setText(data.get("TOTALMONEY").toString());
		
		return convertView;
	}

	class ViewHolder{		
		TextView tvWareName;//商品名称
		TextView tvWarePrice;//商品单价
		TextView tvWareNumber;// 商品数量
		TextView tvWareTotalMoney;// 商品小计
		TextView tvWareSpec;//商品规格
		TextView tvBarcode;
		TextView tvMemo;
	}
}
