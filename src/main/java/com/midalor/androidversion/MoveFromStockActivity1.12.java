package com.midalor.androidversion;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.midalor.androidversion.adapter.MoveFromStockAdapter;
import com.midalor.androidversion.adapter.MoveFromStockAdapter1;
import com.midalor.androidversion.entity.KindInfo;
import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.entity.WareInfos;
import com.midalor.androidversion.utils.NetworkUtils;
import java.util.ArrayList;

import org.json.JSONArray;

public class MoveFromStockActivity1 extends Activity{
	private String tableNameString;
	private String upDataRtnString = "";
	private int billType;
	private int currPosition = 0;
	private int oldPosition = -1;
	private int oldPosition1 = -1;
	private ArrayList<WareInfos> wareInfos=null;
	private CrashApplication publicValues;
	private LinearLayout llKind;
	private ArrayList<KindInfo> kindInfos=null;
	/**
	 * Used as currWareKindID values that switch SrhWareOrKindThread into barcode scan or text
	 * search mode.
	 */
	private String SSCANCODE="-98";
	private String SSRHWARES="-97";
	private String KINDMARK="kind";
	private String WAREMARK="ware";
	private String currWareKindID="0";
	private String rtnType=KINDMARK;
	private String currWareID = "0";
	private String currWareStockNum = "0";
	private String getWareInfosFromSrvString = "";
	private SQLiteDatabase db;
	private String TMP_POSSALE_TABLENAME="tmp_possale";
	private String TMP_WAREMOVE_TABLENAME="tmp_waremove";
	private TextView queryBuilderTextView;
	private String currKindNameString;
	private ListView lvWares;
	private TextView tvShowKind;
	private boolean isShowKind=true;
	private EditText srhWaresEditText;
	private String id;
	private JSONArray getGoodsJsonArray;
	private String ctmIDString,ctmNameString;
	private String sScanResult = "";
	private String productdate = "";
	private ToggleButton tb;
	private int outStorehouseID,inStorehouseID;
	private String smlStore="0";
	private String inStoreName = "";
	private String outStoreName = "";
	private boolean code=false;
	private boolean splitMark = false;
	private MoveFromStockAdapter madapter = null;
	ArrayList<SaleOrderInfo> saleOrders = new ArrayList<SaleOrderInfo>();
	ArrayList<String> wareIds = new ArrayList<String>();
	private MoveFromStockAdapter1 madapter1 = null;
	private int myPos = -1;
	/**
	 * codeDes must follow the field order built in GetWareInfoThread and hold at least 13 entries,
	 * since index 12 is read.
	 */
	public void checkWares(String[] codeDes,boolean isChecked){
		if(isChecked){
			SaleOrderInfo s = new SaleOrderInfo();
			s.setBillType(billType + "");
			s.setWareName(codeDes[1]);
			s.setWareId(currWareID);
			s.setWareCode(codeDes[0]);
			s.setWareBarCode(codeDes[2]);
			s.setWareSpec(codeDes[3]);
			s.setPackageNum(currWareStockNum);
			s.setFstStock(currWareStockNum);
			s.setStoreNum(smlStore);
			s.setFstSale(codeDes[9]);
			s.setFstPackgene(codeDes[4]);
			s.setSndPackgene(codeDes[5]);
			s.setSmlSale(codeDes[11]);
			s.setCustomerId(ctmIDString);
			s.setCustomerName(ctmNameString);
			s.setWareUnit(codeDes[8]);
			s.setFstUnit(codeDes[6]);
			s.setSndUnit(codeDes[7]);
			s.setNormalSmalSale(codeDes[12]);
			s.setWareids(currWareID);
			// The concatenation yields the string "0.0.0", which is what the next screen receives
			// as the starting quantity.
			s.setFstNumber("0.0"+"."+"0");
			s.setGiftNum("0.0"+"."+"0");
			s.setProductdate(productdate);
			// Only bill type 5 takes the outgoing store and only type 6 the incoming one; any
			// other type leaves the store unset.
			if(billType==5){
				s.setStoreHouseId(outStorehouseID+"");
				s.setStoreName(outStoreName);
			}else if(billType==6){
				s.setStoreHouseId(inStorehouseID+"");
				s.setStoreName(inStoreName);
			}
			s.setCostId("0");
			s.setCostName("");
			s.setColorCode("0");
			s.setColorName("");
			saleOrders.add(s);
			wareIds.add(currWareID);
			updaBubble();
		}else{
			// Unchecking removes the ware only in edit mode 0; in other modes the selection stays
			// in both lists.
			if (publicValues.getEditWareType() == 0) {
				removeSale();
				wareIds.remove(currWareID);
				updaBubble();
			}
		}
		if (publicValues.getEditWareType() == 0) {
			// The first call creates and attaches the adapter; later calls only redraw the row at
			// currPosition.
			if(madapter==null){
				madapter = new MoveFromStockAdapter(this,wareInfos,wareIds,billType,outStorehouseID+"",inStorehouseID+"",ctmIDString,handler);
				lvWares.setAdapter(madapter);
			}else{
				madapter.updataView(currPosition, lvWares, wareIds);
			}
		} else {
			if (madapter1 == null) {
				madapter1 = new MoveFromStockAdapter1(this, wareInfos, wareIds, billType, outStorehouseID + "", inStorehouseID + "", ctmIDString,saleOrders,handler, lvWares,code);
				lvWares.setAdapter(madapter1);
			} else {
				// The refresh is posted to the UI thread so this method can also be called from a
				// worker thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						madapter1.updataView(currPosition, lvWares,true, saleOrders, wareIds);
					}
				});
			}
		}
	}
	public void removeSale() {
		// Removes only the first order for this ware and stops, so a ware checked twice keeps its
		// second entry.
		for (int i = 0; i < saleOrders.size(); i++) {
			if (saleOrders.get(i).getWareId().equals(currWareID)) {
				saleOrders.remove(i);
				return;
			}
		}

	}
	protected void intentToEditWare22() {
		if (saleOrders==null||saleOrders.size()==0) {
			ToastUtil.showShort(this, "还未选择商品");
			return;
		}
		Intent intent = new Intent(this, EditWare22.class);
		intent.putParcelableArrayListExtra("data", saleOrders);
		intent.putExtra("style", 0);
		intent.putExtra("billtype1", 0);
		intent.putExtra("saleorder", 0);
		// Path 8 is sent only when the current list came from a barcode scan.
		if(currWareKindID.equals(SSCANCODE)){
			intent.putExtra("path", 8);
		}
		// Request code 8888 identifies this screen's result in onActivityResult.
		startActivityForResult(intent, 8888);
	}

	private double x1 = 0;
	private double x2 = 0;
	private double y1 = 0;
	private double y2 = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// only horizontal swipes toggle the kind panel
			if (Math.abs(y1 - y2) > Math.abs(x1 - x2)) {
			} else {
				// A move of more than 50 pixels counts as a swipe, e.g. down at x=200 and up at
				// x=120 is 80 to the left and hides the kind panel.
				if (x1 - x2 > 50) {
					View localView = getCurrentFocus();
					if (localView != null) {
						localView.clearFocus();
					}
					tvShowKind.setBackgroundResource(R.drawable.right);
					llKind.setVisibility(View.GONE);
					isShowKind = false;
					tb.setChecked(false);
				} else if (x2 - x1 > 50) {
					View localView = getCurrentFocus();
					if (localView != null) {
						localView.clearFocus();
					}
					isShowKind = true;
					llKind.setVisibility(View.VISIBLE);
					tvShowKind.setBackgroundResource(R.drawable.left);
					tb.setChecked(true);
				}
			}
		}
		return super.onTouchEvent(event);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList("saleorders", saleOrders);
		outState.putStringArrayList("ids", wareIds);
		outState.putBoolean("isshow", isShowKind);
		outState.putInt("pos", myPos);
		outState.putInt("curpos", currPosition);
		outState.putInt("oldpos", oldPosition);
		outState.putInt("oldpos1", oldPosition1);
		outState.putParcelableArrayList("wares", wareInfos);
		outState.putString("kindid", currWareKindID);
		outState.putString("kindname", currKindNameString);
		outState.putString("text", queryBuilderTextView.getText().toString());
		outState.putString("wareid", currWareID);
		outState.putParcelableArrayList("kinds", kindInfos);
		outState.putString("type", rtnType);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only the selection and the panel state are read back here; the panel is redrawn to match
		// the restored flag.
		if (savedInstanceState != null) {
			saleOrders = savedInstanceState.getParcelableArrayList("saleorders");
			wareIds=savedInstanceState.getStringArrayList("ids");
			isShowKind = savedInstanceState.getBoolean("isshow", true);
			clearCurrFoucs();
			if (isShowKind) {
				llKind.setVisibility(View.VISIBLE);
				tvShowKind.setBackgroundResource(R.drawable.left);
				tb.setChecked(true);
			} else {
				tvShowKind.setBackgroundResource(R.drawable.right);
				llKind.setVisibility(View.GONE);
				tb.setChecked(false);
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	private void clearCurrFoucs() {
		View localView = getCurrentFocus();
		if (localView != null) {
			localView.clearFocus();
		}
	}

	/**
	 * 根据商品ID提取商品一些资料
	 * 
	 *
	 */
	class GetWareInfoThread implements Runnable {
		@Override
		public void run() {
			Message msg = getWareInfoshandler.obtainMessage();
			if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
				// Builds one comma-joined string whose field order is what checkWares reads by
				// index: 0 Code, 1 Name, 2 IBarcode, 3 BasicSpec, 4 and 5 package factors (0 or
				// NULL becomes 1), 6 FstUnit, 7 SndUnit, 8 small unit, 9 FstBatchPrice, 10
				// second-level price, 11 and 12 SmlBatchPrice, 13 updatetime. In SQLite a NULL in
				// any column not wrapped in ifnull makes the whole string NULL.
				getWareInfosFromSrvString = pubUtils
						.sltGetFieldAsString(
								MoveFromStockActivity1.this,
								"wareinfo",
								"Code||','||Name||','||IBarcode||','||BasicSpec||','"+
								"||case when ifnull(fstpackgene,0)=0 then 1 else fstpackgene end||','"+
								"||case when ifnull(SndPackgene,0)=0 then 1 else sndpackgene end||','"+
								"||FstUnit||','||SndUnit||','||ifnull(SmallUnit,'个')||','||FstBatchPrice"+
								"||','||case when ifnull(sndpackgene,0)=0 then smlbatchprice else round(case when ifnull(sndpackgene,0)=0 then 1 else sndpackgene end*smlbatchprice,2) end"+
								"||','||SmlBatchPrice||','||SmlBatchPrice||','||updatetime",
								"id=?", new String[] { currWareID });
			}else{
				getWareInfosFromSrvString = pubUtils.sltGetCtmWarePrice(MoveFromStockActivity1.this,ctmIDString, currWareID);
			}
			msg.what = 0;
			getWareInfoshandler.sendMessage(msg);
		}
	}
	
	class UpDataToServerThread implements Runnable{
		@Override
		public void run()
		{   String dataDetailString = getGoodsJsonArray.toString();
			Message msg = handler1.obtainMessage();
			// Uploading needs both a connection and a successful ping, otherwise the result is
			// "ERRO". For any other table name the previous result is kept, yet the message is
			// still sent.
			if(tableNameString.equals(TMP_WAREMOVE_TABLENAME))
			{if(NetworkUtils.isConnected())
				{if(NetworkUtils.isAvailableByPing())
					upDataRtnString = httpConn.upDataToServer("MOVES", dataDetailString, publicValues.getSrvUrl());
				 else upDataRtnString="ERRO";
				}
				else upDataRtnString="ERRO";
			}
			else if(tableNameString.equals(TMP_POSSALE_TABLENAME))
			{if(NetworkUtils.isConnected())
			{if(NetworkUtils.isAvailableByPing())
			if(pubUtils.isHaveVdrInfo(MoveFromStockActivity1.this,publicValues,db).equals("OK"))
				upDataRtnString = httpConn.upDataToServer("SALES", dataDetailString, publicValues.getSrvUrl());
			else upDataRtnString="ERRO";
			else upDataRtnString="ERRO";
			}
			else upDataRtnString="ERRO";
			}
			msg.what=0;
			handler1.sendMessage(msg);
			
			
		}
	};
	
	class SrhWareOrKindThread implements Runnable{
		
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			String sltWaresSQL= null;
			// Kind id "0" loads the top-level kinds (parent 1) and answers with what 0; every
			// other branch answers with 101.
			if(currWareKindID.equals("0"))//还没有选择类别大类
			{  kindInfos=pubUtils.getKindInfos(MoveFromStockActivity1.this, "kindinfo", new String[]{"id","code","name"}, "parentid=?", new String[]{"1"}, null, null, "code",null);
			   msg.what=0;
			}
			else if(currWareKindID.equals(SSRHWARES))// 文本查询
			{  rtnType=WAREMARK;
			   // quotes are doubled so the search text stays inside the SQL literal
			   String srhText = srhWaresEditText.getText().toString().trim().replace("'", "''");
			   // Names match anywhere in searchnames, but barcodes only when they end with the
			   // typed text.
			   sltWaresSQL="where (searchnames like '%"+srhText+"%' and length(Name)>0)"+
			   		" "+" or id in (select wareid from barcodeinfo where barcode like '%"+srhText+"')";
			   // For bill types 5 and 6 with splitMark set, wares whose split mark is 1 or 3 are
			   // excluded.
			   if((billType == 5 || billType == 6) && splitMark)
			   sltWaresSQL="where ((searchnames like '%"+srhText+"%' and length(Name)>0)"+
		   		" "+" or id in (select wareid from barcodeinfo where barcode like '%"+srhText+"'))" +" and combinationsplit_mark <> '1' and combinationsplit_mark <> '3'";
			   wareInfos = pubUtils.getWareInfos1(MoveFromStockActivity1.this,pubUtils.sltGetChoseWareSql1(sltWaresSQL,ctmIDString), new String[]{"ID","CODE","NAME","BASICSPEC","IBARCODE","PACKGENE_NUM","REMAINSTOCKNUM","MAINSTOCKNUM","UPDATETIME","MAINNUMBER","AVAILABLEDAYS"}, null, null, null,null, "CODE",null,false);//商品			  
			   msg.what=101;   
			}
			else if(currWareKindID.equals(SSCANCODE))// 扫描条码
			{  rtnType=WAREMARK;
			   // quotes are doubled so the scanned and typed codes stay inside the SQL literals
			   String scanText = String.valueOf(sScanResult).replace("'", "''");
			   String srhText = srhWaresEditText.getText().toString().trim().replace("'", "''");
			   // The main barcode is compared with the scan result, while the extra barcodes are
			   // compared with the typed search text.
			   sltWaresSQL="where ibarcode="+"'"+scanText+"'"+" or id in (select wareid from barcodeinfo where barcode="+"'"+srhText+"')";
			   if((billType == 5 || billType == 6) && splitMark)
			   sltWaresSQL="where (ibarcode="+"'"+scanText+"'"+" or id in (select wareid from barcodeinfo where barcode="+"'"+srhText+"'))" +" and combinationsplit_mark <> '1' and combinationsplit_mark <> '3'";
			   wareInfos = pubUtils.getWareInfos1(MoveFromStockActivity1.this,pubUtils.sltGetChoseWareSql1(sltWaresSQL,ctmIDString), new String[]{"ID","CODE","NAME","BASICSPEC","IBARCODE","PACKGENE_NUM","REMAINSTOCKNUM","MAINSTOCKNUM","UPDATETIME","MAINNUMBER","AVAILABLEDAYS"}, null, null, null,null, "CODE",null,false);//商品			   
			   msg.what=101; 	
			}
			else
			{String countString =pubUtils.sltGetFieldAsInteger(MoveFromStockActivity1.this, "kindinfo","ifnull(count(*),0)", "parentid=?", new String[]{currWareKindID})+"";
			 // A kind that has child kinds lists those children; only a kind without children
			 // lists its wares.
			 if(Integer.valueOf(countString).intValue()>0)				 
			 {rtnType=KINDMARK;//查到小类
			  wareInfos = pubUtils.getWareInfos1(MoveFromStockActivity1.this,"kindinfo", new String[]{"ID","CODE","NAME"}, "parentid=?", new String[]{currWareKindID}, null, null, "code",null,true);
			 }
			 else
			 {rtnType=WAREMARK;
			  sltWaresSQL="where kind="+currWareKindID;
			  if((billType == 5 || billType == 6) && splitMark)
			  sltWaresSQL="where kind="+currWareKindID+" and combinationsplit_mark <> '1' and combinationsplit_mark <> '3'";
				wareInfos = pubUtils.getWareInfos1(MoveFromStockActivity1.this,pubUtils.sltGetChoseWareSql1(sltWaresSQL,ctmIDString), new String[]{"ID","CODE","NAME","BASICSPEC","IBARCODE","PACKGENE_NUM","REMAINSTOCKNUM","MAINSTOCKNUM","UPDATETIME","MAINNUMBER","AVAILABLEDAYS"}, null, null, null,null, "CODE",null,false);//商品			  
			 }
			 msg.what=101;           	      
			}
			handler.sendMessage(msg);	
		}
	};
	public class WareKindListAdapter extends BaseAdapter  
	{private int selectItem = -1;     
	   @Override
		public int getCount() {
			if (kindInfos == null)
				return 0;
			else
				return kindInfos.size();
		}

		@Override
		public Object getItem(int pos) {
			return kindInfos.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View cview, ViewGroup arg2) {
			// A new row is inflated on every call, so the recycled view is never reused.
			cview = View.inflate(MoveFromStockActivity1.this, R.layout.item_one_textview, null);
			TextView tv1 = (TextView) cview.findViewById(R.id.tv1);
			TextView tv2 = (TextView) cview.findViewById(R.id.tv2);
			LinearLayout llItem=(LinearLayout) cview.findViewById(R.id.llItem);
			KindInfo kindInfo = kindInfos.get(pos);
			tv1.setText(kindInfo.getKindName());
			tv2.setTag(kindInfo.getKindId());
			// The selected kind is drawn white, all others in light grey; -1 highlights none.
			if(pos == selectItem)
			{
				llItem.setBackgroundColor(Color.WHITE);
			}else
			{
				llItem.setBackgroundColor(Color.parseColor("#ffeceeee"));
			}
			return cview;
		}
		/**
		 * Only stores the position; the list redraws it after the adapter is notified.
		 */
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}
	}
}
