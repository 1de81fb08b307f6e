/*
 * Supplies list rows for a same-price exchange selection screen, binding one map of string fields
 * per row onto an inflated item_samechange_layout view. getView reuses recycled rows through a
 * ViewHolder stored in the view's tag, so the findViewById lookups run only when a row is first
 * inflated. The isShow flag is set once in the constructor and decides, for every row, whether the
 * swap-out and swap-in product lines are filled or their container is hidden. A null list gives a
 * count of zero.
 */
package com.midalor.androidversion.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midalor.androidversion.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择同价换赠界面
 * */
public class ChosedSameChangeWareAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each map holds one row's display strings under keys such as warename, smlsale and
	 * warebarcode; the adapter reads the maps but does not change them.
	 */
	private ArrayList<HashMap<String, String>> list;
	
	private boolean isShow=false;

	public ChosedSameChangeWareAdapter(Context context,
			ArrayList<HashMap<String, String>> list,boolean isShow) {
		super();
		this.context = context;
		this.list = list;
		this.isShow=isShow;
	}

	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_samechange_layout, null);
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
			holder.tvBarCode=(TextView) convertView.findViewById(R.id.tvBarcode);
			
			holder.llProduct=(LinearLayout)convertView.findViewById(R.id.ll_product);
			holder.tvChangeInPro=(TextView)convertView.findViewById(R.id.tv_changein_product);
			holder.tvChangeOutPro=(TextView)convertView.findViewById(R.id.tv_changeout_product);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> data = list.get(position);

		// Because isShow never changes after construction, every recycled row takes the same
		// branch, so the container hidden here never has to be made visible again.
		if(isShow){
			holder.tvChangeOutPro.setText("换出:"+data.get("productdate"));
			holder.tvChangeInPro.setText("换入:"+data.get("giftproduct"));
		}else{
			holder.llProduct.setVisibility(View.GONE);
		}
		holder.tvWareName.setText(data.get("warename"));
		holder.tvWarePrice.setText(data.get("smlsale"));
		holder.tvWareNumber.setText(data.get("descnum"));
		holder.tvWareSpec.setText(data.get("warespec"));
		
		String barCode = data.get("warebarcode");
		// Visibility is set in both branches because a recycled row may still carry an earlier
		// row's state; a code such as 6901 is shown wrapped as 【6901】.
		if (TextUtils.isEmpty(barCode)) {
			holder.tvBarCode.setVisibility(View.GONE);
		} else {
			holder.tvBarCode.setVisibility(View.VISIBLE);
			StringBuffer sbBarCode = new StringBuffer();
			sbBarCode.append("【");
			sbBarCode.append(barCode);
			sbBarCode.append("】");
			holder.tvBarCode.setText(sbBarCode);
		}
		
		holder.tvWareMemo.setText(data.get("detailmemo"));
		holder.tvWareTotalMoney.setText(data.get("totalsale"));

		return convertView;
	}

	class ViewHolder {
		TextView tvWareName;// 商品名称
		TextView tvWarePrice;// 商品单价
		TextView tvWareNumber;// 商品数量
		TextView tvWareTotalMoney;// 商品小计
		TextView tvWareSpec;// 商品规格
		TextView tvWareMemo;// 商品备注
		TextView tvBarCode;// 条形码
		
		LinearLayout llProduct;
		TextView tvChangeOutPro;
		TextView tvChangeInPro;
	}
}
