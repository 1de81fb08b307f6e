package com.midalor.androidversion.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;
import java.util.ArrayList;
import java.util.HashMap;

public class RepeatMoveFromStockActivity2 extends Activity {
	private String id;
	private String tag = "MoveFromStockActivity";

	private String currWareID = "0";// 商品对应ID
 
	private CrashApplication publicValues;

 	private int outStorehouseID;// 调出库房ID
	private int inStorehouseID;// 调入库房ID
	private String tableNameString;// 对应表名
 

	private SQLiteDatabase db;

	private ArrayList<HashMap<String, String>> kindInfos = null;
	private HashMap<String, String> hm = null;

	private String getWareInfosFromSrvString = "";
 
	private int billType; //单据类型，5或51为要货，其余为退货

	private String ctmIDString;// 客户ID
	private String TMP_WAREMOVE_TABLENAME = "tmp_waremove";// 表名
 	
	private void updateStock(String[] aBilllnoStrings,boolean isOneTime){
		String noupLoadStrings="";//内存存储没有上传的单据
		
		ArrayList<String> billInfos = new ArrayList<>();
		
		if (aBilllnoStrings!=null) {
			if (aBilllnoStrings.length==0 && !isFinishing()) {
				if (isOneTime) {
					new AlertDialog.Builder(RepeatMoveFromStockActivity2.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					 .setTitle("温馨提示!")
					 .setMessage(
							 (billType==5 || billType==51 ? "上传成功，要货失败" : "上传成功，退货失败")		
							   +(billInfos.size()>0?","+billInfos.toString():""))
					 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})//添加按钮//在确定后退出          
					.create()
								.show();
				}else {
					new AlertDialog.Builder(RepeatMoveFromStockActivity2.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					 .setTitle("温馨提示!")
					 .setMessage(
							 (billType==5 || billType==51 ? "上传失败，要货不成功" : "上传失败，退货不成功")		
							 +(billInfos.size()>0?","+billInfos.toString():""))
					 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})//添加按钮//在确定后退出          
					.create()
								.show();
				}
				return;
			}
			
			//更新本地货架，查询单据状态
			String aUsestate="";
			for (int i = 0; i < aBilllnoStrings.length; i++) {
				
				aUsestate=httpConn.getHttpString1("getFieldAsString", "select nvl(usestate,'01') from Bill_Diff_WareMove_M where posbillno='"+String.valueOf(aBilllnoStrings[i]).replace("'", "''")+"'",publicValues.getSrvUrl());
				if ("06".equals(aUsestate)) {
					//直接更新货架库存
					pubUtils.getLocalStockNum(getApplicationContext(), publicValues.getLocalStoreID(), publicValues.getSrvUrl(),false);
					
					
							
				}else if ("01".equals(aUsestate)){//需要审核
					
					billInfos.add(aBilllnoStrings[i]+"单据待审核");
					
 				}else {//单据状态查询不到
					
 					billInfos.add(aBilllnoStrings[i]+"获取单据状态失败");
				} 
				
				if (i==aBilllnoStrings.length-1) {//最后一张
					if (!isOneTime) {
						//判断是否有未提交的单据
						Cursor localCursor = null;
 
						try {
 															
														
							localCursor = db.rawQuery("select billno from tmp_waremove_m ", null);
							
							while (localCursor.moveToNext()) {
								
								noupLoadStrings=localCursor.getString(0);
								
								billInfos.add(noupLoadStrings+"上传失败");
								
							}
							
						}catch (Exception e) {
						}finally {
							if (null != localCursor) {
								localCursor.close();
							}
						} 				
						
					}  
				
					if (!isFinishing()) {
						new AlertDialog.Builder(RepeatMoveFromStockActivity2.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setTitle("温馨提示!")
						.setMessage(														
								(billType==5 || billType==51 ? "要货完成" : "退货完成")		
								+(billInfos.size()>0?","+billInfos.toString():""))
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})//添加按钮//在确定后退出          
						.create()
						.show();  						
					}

					
				}
				
				

			}
			
		} 
 
 	} 
 	 

	class GetWareInfoThread implements Runnable {

		@Override
		public void run() {
			Message msg = getWareInfoshandler.obtainMessage();
			if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
				getWareInfosFromSrvString = pubUtils.sltGetFieldAsString(
						RepeatMoveFromStockActivity2.this, "wareinfo",
						"Code||','"
								+ "||Name||','"
								+ "||IBarcode||','"
								+ "||BasicSpec||','"
								+ "||case when ifnull(fstpackgene,0)=0 then 1 else fstpackgene end||','"
								+ "||case when ifnull(SndPackgene,0)=0 then 1 else sndpackgene end||','"
								+ "||FstUnit||','"
								+ "||SndUnit||','"
								+ "||ifnull(SmallUnit,'个')||','"
								+ "||FstBatchPrice||','"
								+ "||case when ifnull(sndpackgene,0)=0 then smlbatchprice else round(case when ifnull(sndpackgene,0)=0 then 1 else sndpackgene end*smlbatchprice,2) end||','"
								+ "||SmlBatchPrice||','"
								+ "||SmlBatchPrice||','"
								+ "||updatetime||','"
								+ "||productdate",
						"id=?", new String[] { currWareID });
			} else {
				getWareInfosFromSrvString = pubUtils.sltGetCtmWarePrice(
						RepeatMoveFromStockActivity2.this, ctmIDString,
						currWareID);
			}
			msg.what = 0;
			getWareInfoshandler.sendMessage(msg);
		}

	}
 		
	public class WaresListAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<HashMap<String, String>> mList;
		
		public WaresListAdapter(ArrayList<HashMap<String, String>> list,
				Context context) {
			this.mList = list;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			if (null == mList) {
				return 0;
			}
			return mList.size();
		}

		public void refresh(ArrayList<HashMap<String, String>> aList) {
			this.mList = aList;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/* 只更新指定位置上可见的item */
		public void updataView(int position, ListView listView) {
			// 得到第一个可显示控件的位置，
			int visiblePosition = listView.getFirstVisiblePosition();
			// 只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新
			if (position >= visiblePosition
					&& position <= listView.getLastVisiblePosition()) {
				// 得到要更新的item的view
				View view = listView.getChildAt(position - visiblePosition);
				// 从view中取得holder
				ViewHolder holder = (ViewHolder) view.getTag();
				hm = mList.get(position);

				String saleNum = "";
				String giftNum = "";
				if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
					saleNum = pubUtils.getDescNumForCursor(db, inStorehouseID,
							outStorehouseID, hm.get("ID"));
				} else {
					HashMap<String, String> aMap = pubUtils
							.getDescNumForCursor(db, billType, outStorehouseID
									+ "", hm.get("ID"));
					saleNum = aMap.get("salenum");
					giftNum = aMap.get("giftnum");
				}
				if (!TextUtils.isEmpty(saleNum)) {
					if (!TextUtils.isEmpty(giftNum)) {
						saleNum += ",赠:" + giftNum;
					}

				} else if (!TextUtils.isEmpty(giftNum)) {
					saleNum = "赠:" + giftNum;
				} else {
					saleNum = "";
				}
				// 重置holder
				if (null == holder) {
					holder = (ViewHolder) view.getTag();
				}
				if (null != holder) {
					if (!saleNum.toString().equals("")) {
						holder.checkedImageView
								.setImageResource(R.drawable.check_on);
						holder.saleNumTextView.setText(saleNum.toString());
					} else {
						holder.checkedImageView
								.setImageResource(R.drawable.check_off);
						holder.saleNumTextView.setText("");
					}
				}

			}
		}

		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = View.inflate(RepeatMoveFromStockActivity2.this,
						R.layout.item_wares_includestock, null);
				holder = new ViewHolder();
				holder.wareNameTextView = (TextView) convertView
						.findViewById(R.id.tvWareName);
				holder.wareSpecTextView = (TextView) convertView
						.findViewById(R.id.tvWareSpec);
				holder.wareIDTextView = (TextView) convertView
						.findViewById(R.id.tvWareID);
				holder.packgeneNumTextView = (TextView) convertView
						.findViewById(R.id.tvWarePackgeneNum);
				holder.packgeneMainNumTextView = (TextView) convertView
						.findViewById(R.id.tv_mainstorenum);
				holder.checkedImageView = (ImageView) convertView
						.findViewById(R.id.ivChecked);
				holder.tv_locastorename = (TextView) convertView
						.findViewById(R.id.tv_locastorename);
				holder.tv_storeName = (TextView) convertView
						.findViewById(R.id.tv_storeName);
				holder.saleNumTextView = (TextView) convertView
						.findViewById(R.id.tvSaleNum);
				holder.tvBarcode = (TextView) convertView
						.findViewById(R.id.tvBarcode);
				if (billType == 5 || billType == 51) {
					holder.tv_locastorename.setVisibility(View.VISIBLE);
					holder.tv_storeName.setVisibility(View.VISIBLE);
					holder.packgeneMainNumTextView.setVisibility(View.VISIBLE);
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (null != mList)
				hm = mList.get(position);

			if (TextUtils.isEmpty(hm.get("IBARCODE"))) {
				holder.tvBarcode.setVisibility(View.GONE);
			} else {
				holder.tvBarcode.setVisibility(View.VISIBLE);
				holder.tvBarcode.setText("【" + hm.get("IBARCODE") + "】");
			}
			holder.wareNameTextView.setText(hm.get("NAME").toString());
			holder.wareSpecTextView.setText(hm.get("BASICSPEC").toString());
			if (publicValues.getIsSeeStock()) {
				if (hm.get("PACKGENE_NUM").toString().equals("0")) {
					holder.packgeneNumTextView.setText("无库存");
				} else {
					holder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM")
							.toString());
				}
				if (publicValues.getIsSeeSelfStock()) {
					holder.packgeneMainNumTextView.setText("");
				} else {
					if (hm.get("MAINNUMBER").toString().equals("0")) {
						holder.packgeneMainNumTextView.setText("无库存");
					} else {
						holder.packgeneMainNumTextView.setText(hm.get(
								"MAINNUMBER").toString());
					}
				}

			} else {
				if (publicValues.getIsSeeSelfStock()) {
					if (hm.get("PACKGENE_NUM").toString().equals("0")) {
						holder.packgeneNumTextView.setText("无库存");
					} else {
						holder.packgeneNumTextView.setText(hm.get(
								"PACKGENE_NUM").toString());
					}
				} else {
					holder.packgeneNumTextView.setText("");
				}
				holder.packgeneMainNumTextView.setText("");
			}

			holder.wareIDTextView.setText(hm.get("ID").toString());

			String saleNum = "";
			String giftNum = "";
			if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
				saleNum = pubUtils.getDescNumForCursor(db, inStorehouseID,
						outStorehouseID, hm.get("ID"));
			} else {
				HashMap<String, String> aMap = pubUtils.getDescNumForCursor(db,
						billType, outStorehouseID + "", hm.get("ID"));
				saleNum = aMap.get("salenum");
				giftNum = aMap.get("giftnum");
			}
			if (!TextUtils.isEmpty(saleNum)) {
				if (!TextUtils.isEmpty(giftNum)) {
					saleNum += ",赠:" + giftNum;
				}

			} else if (!TextUtils.isEmpty(giftNum)) {
				saleNum = "赠:" + giftNum;
			} else {
				saleNum = "";
			}
			if (!saleNum.toString().equals("")) {
				holder.checkedImageView.setImageResource(R.drawable.check_on);
				holder.saleNumTextView.setText(saleNum.toString());
			} else {
				holder.checkedImageView.setImageResource(R.drawable.check_off);
				holder.saleNumTextView.setText("");
			}

			return convertView;
		}
	}

	private static class ViewHolder {
		private ImageView checkedImageView;
		private TextView saleNumTextView;
		private TextView wareNameTextView;
		private TextView wareSpecTextView;
		private TextView wareIDTextView;
		private TextView tvBarcode;
		private TextView packgeneNumTextView;
		private TextView tv_storeName;
		private TextView tv_locastorename;
		private TextView packgeneMainNumTextView;
	}

	public class WareKindListAdapter extends BaseAdapter {
		private int selectItem = -1;

		@Override
		public int getCount() {
			if (null == kindInfos) {
				return 0;
			}
			return kindInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return kindInfos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertVieww, ViewGroup arg2) {
			convertVieww = View.inflate(RepeatMoveFromStockActivity2.this,
					R.layout.item_one_textview, null);
			TextView textView1 = (TextView) convertVieww.findViewById(R.id.tv1);
			TextView textView2 = (TextView) convertVieww.findViewById(R.id.tv2);
			LinearLayout itemLL = (LinearLayout) convertVieww
					.findViewById(R.id.llItem);
			hm = kindInfos.get(position);

			textView1.setText(hm.get("NAME").toString());
			textView2.setTag(hm.get("ID").toString());
			if (position == selectItem) {
				itemLL.setBackgroundColor(Color.WHITE);
			} else {
				itemLL.setBackgroundColor(Color.parseColor("#ffeceeee"));
			}
			return convertVieww;
		}

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

	}

 

}
