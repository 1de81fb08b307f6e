/*
 * Binds a list of already chosen sale order lines to rows of the listview_framesale layout, one
 * SaleOrderInfo per row. getView inflates a row only when no recycled view is given, caches its
 * six TextViews in a ViewHolder tag, then fills name, barcode, quantity with gift, spec line, unit
 * price and total from the entry at that position. The adapter keeps the caller's list reference,
 * so changes to that list show after the caller asks the list to redraw.
 */
package com.midalor.androidversion.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.androidversion.R;
import com.midalor.androidversion.entity.SaleOrderInfo;

import java.util.ArrayList;

public class HadChoseWareAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied; getCount calls size() on it directly, so it must not be null.
	 */
	private ArrayList<SaleOrderInfo> saleOrders;

	public HadChoseWareAdapter(Context context,
			ArrayList<SaleOrderInfo> saleOrders) {
		this.context = context;
		this.saleOrders = saleOrders;
	}

	@Override
	public int getCount() {

		return saleOrders.size();
	}

	@Override
	public Object getItem(int position) {

		return saleOrders.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_framesale, null);
			holder = new ViewHolder();
			holder.tvWareName = (TextView) 
					convertView.findViewById(R.id.tvWareName);
			holder.tvWareSpec = (TextView) 
					convertView.findViewById(R.id.tvWareSpec);
			holder.tvWareSale = (TextView) 
					convertView.findViewById(R.id.tvWarePrice);
			holder.tvWareDesm = (TextView) 
					convertView.findViewById(R.id.tvWareNumber);
			holder.tvTotalSale = (TextView)
					convertView.findViewById(R.id.tvWareTotalMoney);
			holder.tvBarcode= (TextView) 
					convertView.findViewById(R.id.tvBarcode);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvWareName.setText(saleOrders.get(position).getWareName());
		final String wareBarCode = saleOrders.get(position).getWareBarCode();
		// Visibility is set on both branches because a recycled row may still show a previous
		// item's barcode; "6901" displays as "【6901】".
		if(TextUtils.isEmpty(wareBarCode)) {
			holder.tvBarcode.setVisibility(View.GONE);
		}else {
			holder.tvBarcode.setVisibility(View.VISIBLE);
			holder.tvBarcode.setText("【"+wareBarCode+"】");
		}
		// With descNum "2箱" and giftNumDesc "1个" the cell reads "2箱赠1个"; with no gift text it
		// reads just "2箱".
		if (TextUtils.isEmpty(saleOrders.get(position).getGiftNumDesc()))
			holder.tvWareDesm.setText(saleOrders.get(position).getDescNum());
		else
			holder.tvWareDesm.setText(saleOrders.get(position).getDescNum() + "赠"
					+ saleOrders.get(position).getGiftNumDesc());
		holder.tvTotalSale.setText(saleOrders.get(position).getTotalSale());
		final String productdate = saleOrders.get(position).getProductdate();
		final String giftproduct = saleOrders.get(position).getGiftproduct();
		try{
			// Spec "500ml", productdate "P1", giftproduct "G1" gives "500ml P1 G1"; if giftproduct
			// equals productdate, it is left out, giving "500ml P1"; any exception falls back to
			// the spec alone.
			holder.tvWareSpec.setText(saleOrders.get(position).getWareSpec() +
					(TextUtils.isEmpty(productdate)?"":" " +productdate) +
					(((TextUtils.isEmpty(giftproduct))||(giftproduct.equals(productdate)))?"":" " +giftproduct));
		}catch(Exception e){
			holder.tvWareSpec.setText(saleOrders.get(position).getWareSpec());
		}
		holder.tvWareSale.setText(saleOrders.get(position).getSmlSale());

		return convertView;
	}
	class ViewHolder {
		private TextView tvWareName;
		private TextView tvWareSpec;
		private TextView tvWareSale;
		private TextView tvWareDesm;
		private TextView tvTotalSale;
		private TextView tvBarcode;
	}

}
