package com.midalor.androidversion;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import com.midalor.androidversion.adapter.ChoseProductAdapter;
import com.midalor.androidversion.adapter.MoveFromStockAdapter1;
import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.utils.NetworkUtils;
import java.util.ArrayList;
import java.util.HashMap;

public class MoveFromStockActivity1 extends Activity{
	private SQLiteDatabase db;
	private ListView lvWares;					//存储需拣货品信息
	private int currPosition = 0; 			   //默认值0
	private String SCHOSEDWARES = "-99"; 	   //店面选择表  商品
	private String SSCANCODE = "-98"; 		   //条码扫描
	private String currWareStockNum = "0";     //当前商品库存量

	private String TMP_WAREMOVE_TABLENAME = "tmp_waremove";  //转移
	private String productdate = "";
	private String smlStore = "0";  //smlStore 表示小单位库存数量
	private String id;
	private String ctmIDString,ctmNameString;  //客户id以及客户名称
	private int billType;   //单据类型
	private int outStorehouseID;  
	private String inStoreName = "";
	private String outStoreName = "";
	private int inStorehouseID;
	private String tableNameString;				//临时表名
	private CrashApplication publicValues;
	private boolean choseProductdate = false;

	private MoveFromStockAdapter1 madapter1 = null;  //移库适配器
	private int myPos = -1;
	private int avalibledays = 0;
	
	ArrayList<SaleOrderInfo> saleOrders = new ArrayList<SaleOrderInfo>();
	ArrayList<String> wareIds = new ArrayList<String>();
	
	private void getWareInfos(final String wareKey, final String keyType, boolean chose, final int position, final View view){
		if(chose){
			IntentToEditWare2(position);
		}else{
			Intent intent = new Intent(getApplicationContext(),EditWare2.class);
			if(keyType.equals(SSCANCODE)){//扫码
				intent.putExtra("path", 6);
			}
			Cursor cursor;
			if(tableNameString.equals(TMP_WAREMOVE_TABLENAME)){
				if(keyType.equals(SCHOSEDWARES)){
					cursor = db.query("tmp_waremove", null, " _id=?",new String[]{wareKey}, null, null, null, null);
				}else{
					cursor = db.query("tmp_waremove", null, " wareid=?",new String[]{wareKey}, null, null, null, null);
				}
				if(cursor.getCount()>0){
					if (publicValues.getEditWareType()!=0) {
						addWareToSaleOrders(cursor, keyType);
						//由最后一项开始寻找
						for (int i = saleOrders.size()-1; i >=0; i--) {
							if (pubUtils.getInt(saleOrders.get(i).getWareId())	 ==  pubUtils.getInt(wareKey)) {
								madapter1.updataView(currPosition, lvWares,true, saleOrders, wareIds);
								return;
							}
						}
					}else{
						cursor.moveToFirst();
						myPos = wareIds.indexOf(cursor.getString(cursor.getColumnIndex("wareid")));
						if(choseProductdate && billType == 6){
							String productdate = cursor.getString(cursor.getColumnIndex("productdate"));
							if(productdate!=null&&!productdate.equals("")&&pubUtils.sltGetFieldAsInteger(getApplicationContext(), "warebatchtime", "count(wareid)", "wareid = ? and productdate = ?",new String[]{cursor.getString(cursor.getColumnIndex("wareid")),productdate})!=0){
								smlStore = ""+pubUtils.sltGetFieldAsDouble(getApplicationContext(), "(select wareid,productdate,sum(stock_num) as stocknum from warebatchtime group by wareid,productdate)", "stocknum", "wareid= ? and productdate = ?",new String[]{cursor.getString(cursor.getColumnIndex("wareid")),productdate});
							}else{
								smlStore = ""+pubUtils.sltGetFieldAsDouble(getApplicationContext(), "(select wareid,sum(stock_num) as stocknum,productdate from warebatchtime group by wareid,productdate)", "stocknum", "wareid= ? and productdate = ?",new String[]{cursor.getString(cursor.getColumnIndex("wareid")),""});
							}
							currWareStockNum = pubUtils.getDesNum(pubUtils.getdouble(smlStore),pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstpackgene")),4),pubUtils.round(cursor.getDouble(cursor.getColumnIndex("sndpackgene")),4), cursor.getString(cursor.getColumnIndex("fstunit")),cursor.getString(cursor.getColumnIndex("sndunit")),cursor.getString(cursor.getColumnIndex("wareunit")),0);
						}else if(keyType.equals(SCHOSEDWARES)){
							smlStore = ""+pubUtils.sltGetFieldAsDouble(getApplicationContext(), "warebatchtime", "sum(stock_num)", "wareid= ?",new String[]{cursor.getString(cursor.getColumnIndex("wareid"))});
						}
						
						intent.putExtra("wareid",cursor.getString(cursor.getColumnIndex("wareid")));
						intent.putExtra("warecode",cursor.getString(cursor.getColumnIndex("warecode")));
						intent.putExtra("warebarcode",cursor.getString(cursor.getColumnIndex("warebarcode")));
						intent.putExtra("warename",cursor.getString(cursor.getColumnIndex("warename")));
						intent.putExtra("warespec",cursor.getString(cursor.getColumnIndex("warespec")));
						intent.putExtra("fstpackgene", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstpackgene")),4));
						intent.putExtra("sndpackgene", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("sndpackgene")),4));
						intent.putExtra("normalsmlsale",0);
						intent.putExtra("fstsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstsale")),2));
						intent.putExtra("smlsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("smlsale")),4));
						intent.putExtra("fstnumber",cursor.getString(cursor.getColumnIndex("fstnumber")));
						intent.putExtra("totalsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("totalsale")),2));
						intent.putExtra("detailmemo",cursor.getString(cursor.getColumnIndex("memo")));
						intent.putExtra("chosebillno", "");
						intent.putExtra("smlunit",cursor.getString(cursor.getColumnIndex("wareunit")));
						intent.putExtra("fstunit",cursor.getString(cursor.getColumnIndex("fstunit")));
						intent.putExtra("sndunit",cursor.getString(cursor.getColumnIndex("sndunit")));
						intent.putExtra("billtype", billType);
						
						intent.putExtra("ctmid", "0");
						intent.putExtra("ctmname", "");
						
						intent.putExtra("outstoreid", outStorehouseID);
						intent.putExtra("outstorename", outStoreName);
						intent.putExtra("instoreid", inStorehouseID);
						intent.putExtra("instorename", inStoreName);
						if(keyType.equals(SCHOSEDWARES)){
							intent.putExtra("stocknum",!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("fststocknum")))?cursor.getString(cursor.getColumnIndex("fststocknum")) : "0");
						}else{
							intent.putExtra("stocknum",currWareStockNum);
						}
						intent.putExtra("giftfstnumber","0.0.0");
						intent.putExtra("giftproduct","");
						intent.putExtra("smlstore", smlStore);
						intent.putExtra("productdate", cursor.getString(cursor.getColumnIndex("productdate")));
						
						startActivityForResult(intent, 999);
					}
				}else{
					productdate = "";
					if (avalibledays>0) {
						if (choseProductdate && billType == 6 && !wareIds.contains(wareKey)) {
							Cursor cur = db.rawQuery(pubUtils.sltGetChosedWareSql(wareKey), null);
							if (cur.getCount()>1 ) {
								View inflate = LayoutInflater.from(getApplicationContext()).inflate(R.layout.onlylistview, null);
								inflate.findViewById(R.id.emptyView).setVisibility(View.GONE);
								ListView lvPopuMenu = (ListView) inflate.findViewById(R.id.id_tree);
								SimpleCursorAdapter  adapter = new SimpleCursorAdapter(getApplicationContext(),R.layout.money_report_item,
		        						cur, new String[]{"productdate","remainstocknum","packgene_num"}, new int[]{R.id.tv_money_report_item_shpname,R.id.tv_money_report_item_totalsale,R.id.tv_money_report_item_shpnum},0);
								lvPopuMenu.setAdapter(adapter);
								final PopupWindow pw  = new PopupWindow(inflate, view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
								pw.setOutsideTouchable(true);
								pw.setBackgroundDrawable(new ColorDrawable(Color.argb(255, 0, 0, 255)));
								pw.showAsDropDown(view);
								final Cursor cursor2 = cur;
								lvPopuMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										pw.dismiss();
										cursor2.moveToPosition(position);
										if (cursor2.getString(0)!=null&&!cursor2.getString(0).equals("")) {
											currWareStockNum = cursor2.getString(cursor2.getColumnIndex("packgene_num"));
											smlStore = ""+cursor2.getDouble(cursor2.getColumnIndex("remainstocknum"));
											productdate = cursor2.getString(0);
											cursor2.close();
										}else{											
											currWareStockNum = cursor2.getString(cursor2.getColumnIndex("packgene_num"));
											smlStore = ""+cursor2.getDouble(cursor2.getColumnIndex("remainstocknum"));
											productdate = "";
											cursor2.close();
										}
										getWareInfosFromSrv();
									}
								});
							}else if (cur.getCount()==1) {
								cur.moveToFirst();
								if (cur.getString(0)!=null&&!cur.getString(0).equals("")) {
									currWareStockNum = cur.getString(cur.getColumnIndex("packgene_num"));
									smlStore = ""+cur.getDouble(cur.getColumnIndex("remainstocknum"));
									productdate = cur.getString(0);
									cur.close();
								}else{
									currWareStockNum = cur.getString(cur.getColumnIndex("packgene_num"));
									smlStore = ""+cur.getDouble(cur.getColumnIndex("remainstocknum"));
									productdate = "";
									cur.close();
								}
								getWareInfosFromSrv();
							}else {
								currWareStockNum = "0";
								smlStore = "0";
								productdate = "";
								cur.close();
								getWareInfosFromSrv();
							}
						}else if (choseProductdate && billType == 5 && !wareIds.contains(wareKey)) {
							if (NetworkUtils.getIsInterNet()) {
								final ArrayList tableInfos = httpConn.getTableInfos(null, pubUtils.getChoseProductSql(outStorehouseID, wareKey), "PRODUCTDATE,STOCK_NUM,PACKGENE_NUM", publicValues.getSrvUrl());
								if (tableInfos==null||tableInfos.size()==0) {
									getWareInfosFromSrv();
								}else {
									if (tableInfos.size()==1) {
										productdate = (String) ((HashMap) tableInfos.get(0)).get("PRODUCTDATE");
										getWareInfosFromSrv();
									}else {
										View inflate = LayoutInflater.from(getApplicationContext()).inflate(R.layout.onlylistview, null);
										inflate.findViewById(R.id.emptyView).setVisibility(View.GONE);
										ListView lvPopuMenu = (ListView) inflate.findViewById(R.id.id_tree);
										lvPopuMenu.setAdapter(new ChoseProductAdapter(getApplicationContext(), tableInfos));
										final PopupWindow pw  = new PopupWindow(inflate, view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
										pw.setOutsideTouchable(true);
										pw.setBackgroundDrawable(new ColorDrawable(Color.argb(255, 0, 0, 255)));
										pw.showAsDropDown(view);
										lvPopuMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
												pw.dismiss();
												productdate = (String) ((HashMap) tableInfos.get(position)).get("PRODUCTDATE");
												getWareInfosFromSrv();
											}
										});
									}
								}
							}else {
								getWareInfosFromSrv();
							}
						}else {
							getWareInfosFromSrv();
						}
						
					}else {
						getWareInfosFromSrv();
					}
				}
				cursor.close();
			}else{
				if(keyType.equals(SCHOSEDWARES)){//店面
					int wareId = pubUtils.sltGetFieldAsInteger(this, "tmp_possale", "wareid", "_id=?", new String[]{wareKey});
					cursor = db.query("tmp_possale", null, " wareid=? and billtype=?",new String[]{wareId+"",billType+""}, null, null, null, null);
				}else{
					cursor = db.query("tmp_possale", null, " wareid=? and billtype=?",new String[]{wareKey,billType+""}, null, null, "smlsale desc", null);
				}
				if(cursor.getCount()>0){
					if (publicValues.getEditWareType()==0) {
						String productdate = "";
						String giftfstnumber = "";
						String giftproductdate = "";
						while(cursor.moveToNext()){
							if(cursor.isFirst()){
								intent.putExtra("wareids",cursor.getString(cursor.getColumnIndex("swwareids")));
								intent.putExtra("billtype", billType);
								intent.putExtra("wareid",cursor.getString(cursor.getColumnIndex("wareid")));
								intent.putExtra("warecode",cursor.getString(cursor.getColumnIndex("warecode")));
								intent.putExtra("warebarcode",cursor.getString(cursor.getColumnIndex("warebarcode")));
								intent.putExtra("warename",cursor.getString(cursor.getColumnIndex("warename")));
								intent.putExtra("warespec",cursor.getString(cursor.getColumnIndex("warespec")));
								intent.putExtra("fstpackgene", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstpackgene")),4));
								intent.putExtra("sndpackgene", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("sndpackgene")),4));
								intent.putExtra("normalsmlsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("normalsmlsale")),4));
								intent.putExtra("fstsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstsale")),2));
								intent.putExtra("smlsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("smlsale")),4));
								if(cursor.getDouble(cursor.getColumnIndex("smlsale")) == 0){
									intent.putExtra("fstnumber", "0.0.0");
									giftfstnumber = cursor.getString(cursor.getColumnIndex("fstnumber"));
									giftproductdate = cursor.getString(cursor.getColumnIndex("productdate"));
								}else{
									intent.putExtra("fstnumber",cursor.getString(cursor.getColumnIndex("fstnumber")));
									productdate = cursor.getString(cursor.getColumnIndex("productdate"));
								}
								intent.putExtra("totalsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("totalsale")),2));
								intent.putExtra("detailmemo",cursor.getString(cursor.getColumnIndex("DetailMemo")));
								intent.putExtra("chosebillno", "");
								intent.putExtra("smlunit",cursor.getString(cursor.getColumnIndex("wareunit")));
								intent.putExtra("fstunit",cursor.getString(cursor.getColumnIndex("fstunit")));
								intent.putExtra("sndunit",cursor.getString(cursor.getColumnIndex("sndunit")));
								intent.putExtra("ctmid", ctmIDString);
								intent.putExtra("ctmname", ctmNameString);
								if(keyType.equals(SCHOSEDWARES)){
									cursor.getString(cursor.getColumnIndex("fststocknum"));
									intent.putExtra("stocknum", cursor.getString(cursor.getColumnIndex("fststocknum")));
								}else{
									intent.putExtra("stocknum",currWareStockNum);
								}
							}else{
								giftfstnumber = cursor.getString(cursor.getColumnIndex("fstnumber"));
								giftproductdate = cursor.getString(cursor.getColumnIndex("productdate"));
							}
						}
						giftfstnumber = giftfstnumber.equals("")?"0.0.0":giftfstnumber;
						intent.putExtra("productdate", productdate);
						intent.putExtra("giftproductdate", giftproductdate);
						intent.putExtra("giftfstnumber",giftfstnumber);
						intent.putExtra("smlstore", smlStore);
						startActivityForResult(intent, 8); //跳转到订货的activity
					}else{
						//编辑列表订货的行为
						if (cursor.getCount()>0) {
							addWareToSaleOrders(cursor, keyType);
							//由最后一项开始寻找
							for (int i = saleOrders.size()-1; i >=0; i--) {
								if (pubUtils.getInt(saleOrders.get(i).getWareId())	 ==  pubUtils.getInt(wareKey)) {
									madapter1.updataView(currPosition, lvWares,true, saleOrders, wareIds);
									return;
								}
							}
						}
 
					}
				}else{
					if (avalibledays>0) {//说明有效期不为零的时候
						if (choseProductdate && billType == 6 && !wareIds.contains(wareKey)) {
							Cursor cur = db.rawQuery(pubUtils.sltGetChosedWareSql(wareKey), null);
							if (cur.getCount()>1 ) {
								View inflate = LayoutInflater.from(getApplicationContext()).inflate(R.layout.onlylistview, null);
								inflate.findViewById(R.id.emptyView).setVisibility(View.GONE);
								ListView lvPopuMenu = (ListView) inflate.findViewById(R.id.id_tree);
								SimpleCursorAdapter  adapter = new SimpleCursorAdapter(getApplicationContext(),R.layout.money_report_item,
		        						cur, new String[]{"productdate","remainstocknum","packgene_num"}, new int[]{R.id.tv_money_report_item_shpname,R.id.tv_money_report_item_totalsale,R.id.tv_money_report_item_shpnum},0);
								lvPopuMenu.setAdapter(adapter);
								final PopupWindow pw  = new PopupWindow(inflate, view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
								pw.setOutsideTouchable(true);
								pw.setBackgroundDrawable(new ColorDrawable(Color.argb(255, 0, 0, 255)));
								pw.showAsDropDown(view);
								final Cursor cursor2 = cur;
								lvPopuMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										pw.dismiss();
										cursor2.moveToPosition(position);
										if (cursor2.getString(0)!=null&&!cursor2.getString(0).equals("")) {
											currWareStockNum = cursor2.getString(cursor2.getColumnIndex("packgene_num"));
											smlStore = ""+cursor2.getDouble(cursor2.getColumnIndex("remainstocknum"));
											productdate = cursor2.getString(0);
											cursor2.close();
										}else{											
											currWareStockNum = cursor2.getString(cursor2.getColumnIndex("packgene_num"));
											smlStore = ""+cursor2.getDouble(cursor2.getColumnIndex("remainstocknum"));
											productdate = "";
											cursor2.close();
										}
										getWareInfosFromSrv();
									}
								});
							}else if (cur.getCount()==1) {
								cur.moveToFirst();
								if (cur.getString(0)!=null&&!cur.getString(0).equals("")) {
									currWareStockNum = cur.getString(cur.getColumnIndex("packgene_num"));
									smlStore = ""+cur.getDouble(cur.getColumnIndex("remainstocknum"));
									productdate = cur.getString(0);
									cur.close();
								}else{
									currWareStockNum = cur.getString(cur.getColumnIndex("packgene_num"));
									smlStore = ""+cur.getDouble(cur.getColumnIndex("remainstocknum"));
									productdate = "";
									cur.close();
								}
								getWareInfosFromSrv();
							}else {
								currWareStockNum = "0";
								smlStore = "0";
								productdate = "";
								cur.close();
								getWareInfosFromSrv();
							}
						}else if (choseProductdate && billType == 5 && !wareIds.contains(wareKey)) {
							if (NetworkUtils.getIsInterNet()) {
								final ArrayList tableInfos = httpConn.getTableInfos(null, pubUtils.getChoseProductSql(outStorehouseID, wareKey), "PRODUCTDATE,STOCK_NUM,PACKGENE_NUM", publicValues.getSrvUrl());
								if (tableInfos==null||tableInfos.size()==0) {
									getWareInfosFromSrv();
								}else {
									if (tableInfos.size()==1) {
										productdate = (String) ((HashMap) tableInfos.get(0)).get("PRODUCTDATE");
										getWareInfosFromSrv();
									}else {
										View inflate = LayoutInflater.from(getApplicationContext()).inflate(R.layout.onlylistview, null);
										inflate.findViewById(R.id.emptyView).setVisibility(View.GONE);
										ListView lvPopuMenu = (ListView) inflate.findViewById(R.id.id_tree);
										lvPopuMenu.setAdapter(new ChoseProductAdapter(getApplicationContext(), tableInfos));
										final PopupWindow pw  = new PopupWindow(inflate, view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
										pw.setOutsideTouchable(true);
										pw.setBackgroundDrawable(new ColorDrawable(Color.argb(255, 0, 0, 255)));
										pw.showAsDropDown(view);
										lvPopuMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
												pw.dismiss();
												productdate = (String) ((HashMap) tableInfos.get(position)).get("PRODUCTDATE");
												getWareInfosFromSrv();
											}
										});
									}
								}
							}else {
								getWareInfosFromSrv();
							}
						}else {
							getWareInfosFromSrv();
						}
						
					}else {
						getWareInfosFromSrv();
					}
				}
				cursor.close();
			}
		}
	}
}
