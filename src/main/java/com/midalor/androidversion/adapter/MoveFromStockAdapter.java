/*
 * Lists wares for a stock transfer or sale order and marks each one already holding a quantity in
 * a pending local table. Each row shows name, spec, barcode, ID and stock counts, where the stock
 * columns depend on two visibility flags read from the CrashApplication instance. getView and
 * updataView compute the same quantity text: for billType 9 from tmp_possale (paid and gift lines
 * apart), otherwise from tmp_waremove keyed by the out and in storehouses. updataView redraws just
 * the check mark and quantity of one visible row, while refresh swaps in a new list and rebinds
 * all rows.
 */
package com.midalor.androidversion.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.entity.WareInfos;
import com.midalor.androidversion.pubUtils;

import java.util.ArrayList;

public class MoveFromStockAdapter extends BaseAdapter {

	private ArrayList<WareInfos> mList;
	private Context mContext;
	/**
	 * Ware IDs as strings; a row counts as checked when its ID is in this list, even with no
	 * stored quantity.
	 */
	private ArrayList<String> wareids;
	/**
	 * 交易类型
	 */
	private int billType;
	private CrashApplication publicValues;
	String currCtmID;
	//出库仓库
	String outStorehouseID;
	//进货仓库
	String inStorehouseID;
	private Handler handler;

	public MoveFromStockAdapter(Activity context, ArrayList<WareInfos> mList, 
			ArrayList<String> wareids, int billType, String outstoreid,String instoreid,String currCtmID,Handler handler) {
		this.mList = mList;
		mContext = context;
		this.wareids = wareids;
		// The activity's application must be a CrashApplication, otherwise this cast throws
		// ClassCastException.
		publicValues = (CrashApplication) context.getApplication();
		this.billType = billType;
		this.currCtmID=currCtmID;
		this.outStorehouseID =outstoreid;
		this.inStorehouseID = instoreid;
		this.handler=handler;
	}

	/**
	 * Replaces the list reference and notifies observers so every visible row goes through getView
	 * again.
	 */
	public void refresh(ArrayList<WareInfos> mList){
		this.mList = mList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list shows as an empty list, but getItem and getView still need a non-null list.
		if (mList == null)
			return 0;
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_wares_includestock, null);
			holder = new ViewHolder();
			holder.wareNameTextView = (TextView) convertView.findViewById(R.id.tvWareName);
			holder.wareSpecTextView = (TextView) convertView.findViewById(R.id.tvWareSpec);
			holder.wareIDTextView = (TextView) convertView.findViewById(R.id.tvWareID);
			holder.packgeneNumTextView = (TextView) convertView.findViewById(R.id.tvWarePackgeneNum);
			holder.packgeneMainNumTextView = (TextView) convertView.findViewById(R.id.tv_mainstorenum);
			holder.saleNumTextView = (TextView) convertView.findViewById(R.id.tvSaleNum);
			holder.checkedImageView = (ImageView) convertView.findViewById(R.id.ivChecked);
			holder.tv_locastorename = (TextView) convertView.findViewById(R.id.tv_locastorename);
			holder.tv_storeName = (TextView) convertView.findViewById(R.id.tv_storeName);
			holder.tvBarcode= (TextView) convertView.findViewById(R.id.tvBarcode);
			// The store name labels and main stock count are made visible only for bill types 5
			// and 51, and only when a row is first inflated.
			if(billType == 5 || billType == 51){

				holder.tv_locastorename.setVisibility(View.VISIBLE);
				holder.tv_storeName.setVisibility(View.VISIBLE);
				holder.packgeneMainNumTextView.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		WareInfos wareInfo = mList.get(position);

		if(TextUtils.isEmpty(wareInfo.getWarebarcode())) {
			holder.tvBarcode.setVisibility(View.GONE);
		}else {
			holder.tvBarcode.setVisibility(View.VISIBLE);
			holder.tvBarcode.setText("【"+wareInfo.getWarebarcode()+"】");
		}
		holder.wareNameTextView.setText(wareInfo.getWareName());
		holder.wareSpecTextView.setText(wareInfo.getWareSpecs());

		// If getIsSeeSelfStock is true, only the first stock count shows and the main count is
		// blanked, whatever getIsSeeStock says. Otherwise the main count is shown only if
		// getIsSeeStock is also true; with both flags false, both counts are blank.
		if (publicValues.getIsSeeStock())
		{

			if (publicValues.getIsSeeSelfStock())
			{
				// A count that is null, empty or exactly "0" shows "无库存" instead of a number.
				if (wareInfo.getFststocknum()!=null&&!wareInfo.getFststocknum().equals("0")&&!TextUtils.isEmpty(wareInfo.getFststocknum()))
				{
					holder.packgeneNumTextView.setText(wareInfo.getFststocknum());
				} else
				{
					holder.packgeneNumTextView.setText("无库存");
				}

				holder.packgeneMainNumTextView.setText("");
			} else {

				if (wareInfo.getFststocknum()!=null&&!wareInfo.getFststocknum().equals("0")&&!TextUtils.isEmpty(wareInfo.getFststocknum()))
				{
					holder.packgeneNumTextView.setText(wareInfo.getFststocknum());
				} else
				{
					holder.packgeneNumTextView.setText("无库存");
				}
				if (wareInfo.getMainStockNum()!=null&&!wareInfo.getMainStockNum().equals("0")&&!TextUtils.isEmpty(wareInfo.getMainStockNum()))
				{
					holder.packgeneMainNumTextView.setText(wareInfo.getMainStockNum());
				} else
				{
					holder.packgeneMainNumTextView.setText("无库存");
				}

			}
		} else {

			if (publicValues.getIsSeeSelfStock()) {
				if (wareInfo.getFststocknum()!=null&&!wareInfo.getFststocknum().equals("0")&&!TextUtils.isEmpty(wareInfo.getFststocknum())) {
					holder.packgeneNumTextView.setText(wareInfo.getFststocknum());
				} else {
					holder.packgeneNumTextView.setText("无库存");
				}
				holder.packgeneMainNumTextView.setText("");
			} else {
				holder.packgeneNumTextView.setText("");
			}
			holder.packgeneMainNumTextView.setText("");
		}
		holder.wareIDTextView.setText(wareInfo.getWareId() + "");
		// 订单中数量条件
		String bnumcon="";
		String gnumcon="";
		// For billType 9 the paid line (smlsale>0) and gift line (smlsale=0) are read apart; other
		// types read one quantity from tmp_waremove, so gnumcon stays empty.
		if (billType !=9) {
			bnumcon= pubUtils.sltGetFieldAsString(mContext,"tmp_waremove","descnum","out_storeid=? and in_storeid=? and wareid=?",new String[]{""+outStorehouseID,""+inStorehouseID,""+wareInfo.getWareId()});
		} else {
			bnumcon= pubUtils.sltGetFieldAsString(mContext,"tmp_possale","descnum","billtype=? and storehouseid=? and wareid=? and smlsale>0",new String[]{""+billType,""+outStorehouseID,""+wareInfo.getWareId()});
			gnumcon= pubUtils.sltGetFieldAsString(mContext,"tmp_possale","descnum","billtype=? and storehouseid=? and wareid=? and smlsale=0",new String[]{""+billType,""+outStorehouseID,""+wareInfo.getWareId()});
		}
		//合并数量和赠品数量
		String numcon="";
		// Paid "3" with gift "1" gives "3,赠:1"; paid empty with gift "1" gives "赠:1"; both empty
		// leaves "".
		if (!TextUtils.isEmpty(bnumcon)){
			numcon=bnumcon;
			if (!TextUtils.isEmpty(gnumcon)){
				numcon=bnumcon+",赠:"+gnumcon;
			}
		}else {
			if (!TextUtils.isEmpty(gnumcon)) {
				numcon = "赠:" + gnumcon;
			}
		}
		// Both checked branches set the same image and text, so the row is checked if its ID is in
		// wareids or it has any stored quantity.
		if (wareids.indexOf(""+wareInfo.getWareId())>=0) {
			holder.checkedImageView.setImageResource(R.drawable.check_on);
			holder.saleNumTextView.setText(numcon);
		} else if (!numcon.equals("")) {
				holder.checkedImageView.setImageResource(R.drawable.check_on);
				holder.saleNumTextView.setText(numcon);
		} else {
			holder.checkedImageView.setImageResource(R.drawable.check_off);
			holder.saleNumTextView.setText("");
		}
		return convertView;

	}
	private class ViewHolder {
		private TextView wareNameTextView;
		private TextView wareSpecTextView;
		private TextView wareIDTextView;
		private TextView packgeneNumTextView;
		private TextView packgeneMainNumTextView;
		private TextView saleNumTextView;
		private ImageView checkedImageView;
		private TextView tv_storeName;
		private TextView tv_locastorename;
		private TextView tvBarcode;
	}

	/**
	 * Redraws one row in place rather than calling notifyDataSetChanged, and uses the wareids
	 * argument, not the field. If the first visible position is 10 and itemIndex is 12, the view
	 * is child 2; rows off screen are skipped and get rebuilt by getView when scrolled back in.
	 */
	public void updataView(int itemIndex, ListView listView, ArrayList<String> wareids) {

		// 第一个可见的位置
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		if (itemIndex >= firstVisiblePosition && itemIndex <= lastVisiblePosition) {
			View convertView = listView.getChildAt(itemIndex - firstVisiblePosition);
			ViewHolder tag = (ViewHolder) convertView.getTag();
			WareInfos wareInfo = mList.get(itemIndex);
			// 订单中数量条件
			String bnumcon="";
			String gnumcon="";
			// Uses the same lookup and merge as getView so the in-place update matches a full
			// rebind.
			if (billType !=9) {
				bnumcon= pubUtils.sltGetFieldAsString(mContext,"tmp_waremove","descnum","out_storeid=? and in_storeid=? and wareid=?",new String[]{""+outStorehouseID,""+inStorehouseID,""+wareInfo.getWareId()});
			} else {
				bnumcon= pubUtils.sltGetFieldAsString(mContext,"tmp_possale","descnum","billtype=? and storehouseid=? and wareid=? and smlsale>0",new String[]{""+billType,""+outStorehouseID,""+wareInfo.getWareId()});
				gnumcon= pubUtils.sltGetFieldAsString(mContext,"tmp_possale","descnum","billtype=? and storehouseid=? and wareid=? and smlsale=0",new String[]{""+billType,""+outStorehouseID,""+wareInfo.getWareId()});
			}
			//合并数量和赠品数量
			String numcon="";
			if (!TextUtils.isEmpty(bnumcon)){
				numcon=bnumcon;
				if (!TextUtils.isEmpty(gnumcon)){
					numcon=bnumcon+",赠:"+gnumcon;
				}
			}else {
				if (!TextUtils.isEmpty(gnumcon)) {
					numcon = "赠:" + gnumcon;
				}
			}
			if (tag == null) {
				tag = (ViewHolder) convertView.getTag();
			}
			if (tag != null)
			{
				if (wareids.indexOf(""+wareInfo.getWareId())>=0 || !numcon.toString().equals("")){
					tag.checkedImageView.setImageResource(R.drawable.check_on);
					tag.saleNumTextView.setText(numcon.toString());
				} else {
					tag.checkedImageView.setImageResource(R.drawable.check_off);
					tag.saleNumTextView.setText("");
				}
			}
		}
	}}
