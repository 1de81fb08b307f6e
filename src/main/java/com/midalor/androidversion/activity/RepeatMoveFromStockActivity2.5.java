package com.midalor.androidversion.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.SaleRtnWaresAdapter;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.adapter.ChoseMoveWareProductAdapter;
import com.midalor.androidversion.adapter.ChoseProductAdapter;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class RepeatMoveFromStockActivity2 extends Activity 
{	
	/**
	 * 求小计
	 */
	private void getNum()
	{
		int fstNumTotal = 0;
		int sndNumTotal = 0;
		double smlNumTotal = 0;
		String sqlString = "select fstnumber,smlnumber from " + tableNameString;
		Cursor cur = null;
		try
		{
			cur = db.rawQuery(sqlString, null);
			while(cur.moveToNext()){
				if(publicValues.getCountWareStyle().equals("大单位合计"))
				{
					String t[] = cur.getString(0).split("\\.");
					fstNumTotal += pubUtils.getInt(t[0]);
					sndNumTotal += pubUtils.getInt(t[1]);
					if(t.length == 3)
					{
						smlNumTotal += pubUtils.getdouble(t[2]);
					}
					else
					{
						smlNumTotal +=pubUtils.getdouble(t[2]+"."+t[3]);
					}
				}
				else
				{
					smlNumTotal += cur.getDouble(1);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if(cur != null)
			{
				cur.close();
			}
		}
		// Each unit shows only when its total is nonzero, and the small total is rounded to two
		// places. For example, totals 2, 0 and 3.5 give "2" + first unit + "3.5" + small unit. All
		// zero shows "0件".
		String numberInfo =(fstNumTotal==0?"":fstNumTotal+publicValues.getFstWareUnit())
				+(sndNumTotal==0?"":sndNumTotal+publicValues.getSndUnit())
				+(smlNumTotal==0?"":pubUtils.subZeroAndDot(pubUtils.round(smlNumTotal,2)+"")+publicValues.getSmlUnit())
				;
		tvTotalNum.setText(numberInfo.equals("")?"0件":numberInfo);
	}

	private void openChosedWares()
	{
		// Move rows are filtered by the current out/in store pair, other rows by bill type.
		if(this.tableNameString.equals(TMP_WAREMOVE_TABLENAME))
		{
			wareCursor=db.query(TMP_WAREMOVE_TABLENAME, null, "out_storeid=? and in_storeid=?"
					, new String[]{String.valueOf(outStorehouseID).toString(),String.valueOf(inStorehouseID).toString()}, null, null, null, null);			
		}
		else
		{
			wareCursor=db.query(TMP_POSSALE_TABLENAME, null, "billtype=?"
					, new String[]{String.valueOf(billType).toString()}, null, null, null, null);			
		}
		
		
		SimpleCursorAdapter adapterForGrid = new SimpleCursorAdapter(RepeatMoveFromStockActivity2.this
				, R.layout.listview_framesale
				, wareCursor
				, new String[]{"warename","warespec","smlsale","descnum","totalsale"}
				, new int[]{R.id.tvWareName,R.id.tvWareSpec,R.id.tvWarePrice,R.id.tvWareNumber,R.id.tvWareTotalMoney}, 0);
		
		lvWares.setAdapter(adapterForGrid);
		lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1, int arg2, long arg3) 
			{
				// Bill type 6 is refused when the local store ID equals getStnStoreID().
				if(billType == 6 && publicValues.getLocalStoreID() == publicValues.getStnStoreID())
				{
					ToastUtil.showShort(RepeatMoveFromStockActivity2.this, "退货库与本机库相同，操作失败");
				}
				else
				{
					// SCHOSEDWARES marks the chosen-wares list, whose rows come from wareCursor.
					// Any other kind reads from wareInfos by position.
					if(currWareKindID.equals(SCHOSEDWARES))
					{
						try
						{
							// If the wareid column cannot be read, the row id is used instead.
							wareCursor.moveToPosition(arg2);
							currWareID = wareCursor.getInt(wareCursor.getColumnIndex("wareid")) + "";
						}
						catch(Exception ex)
						{
							currWareID = arg3 + ""; 
						}
					// Bill types 5 and 51 take stock from the move temp table. Other types sum
					// stock_num over warebatchtime.
					if(billType == 5 || billType == 51)
					{
						smlStore = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "tmp_waremove", "smlstocknum", "wareid= ?", new String[]{currWareID+""}) + "";
					}
					else
					{
						smlStore = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "warebatchtime", "sum(stock_num)", "wareid= ?", new String[]{currWareID+""}) + "";
					}
					getWareInfos(String.valueOf(arg3));
					}
					else
					{
						HashMap<String, String> map = wareInfos.get(arg2);		
						currWareID = map.get("ID").toString().trim();
						if(billType == 5 || billType == 51)
						{
							currWareStockNum = map.get("MAINNUMBER").toString().trim();
							smlStore = map.get("MAINSTOCKNUM");
						}
						else
						{
							currWareStockNum = map.get("PACKGENE_NUM").toString().trim();
							smlStore = map.get("REMAINSTOCKNUM");
						}
						currPosition = arg2;
						RepeatMoveFromStockActivity2.this.avalibledays = pubUtils.getInt(map.get("AVAILABLEDAYS"));
						getWareInfos(currWareID,currWareKindID,arg1);
					}
				}
				// The search box is cleared after every click, refused ones included.
				srhWaresEditText.setText("");
			}			
		});
	}
	ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
	private void openChosedWares1()
	{
		// The previous cursor is closed before requerying so repeated calls do not leave cursors
		// open.
		if(this.wareCursor != null)
		{
			wareCursor.close();
			wareCursor = null;
		}
		if(this.tableNameString.equals(TMP_WAREMOVE_TABLENAME))
		{
			wareCursor=db.query(TMP_WAREMOVE_TABLENAME, null
					, "out_storeid=? and in_storeid=?"
					, new String[]{String.valueOf(outStorehouseID).toString(),String.valueOf(inStorehouseID).toString()}
					, null, null, null, null);			
		}
		else
		{
			wareCursor=db.query(TMP_POSSALE_TABLENAME, null
					, "billtype=?"
					, new String[]{String.valueOf(billType).toString()}
					, null, null, null, null);			
		}
		list.clear();
	    while(wareCursor.moveToNext())
	    {
	    	HashMap<String, String> map=new HashMap<String, String>();
	    	map.put("billtype", "" + billType);
	    	// Concatenating with "" turns a null column into the text "null". "id" and
	    	// "productdate" are stored as read and can be null.
	    	map.put("warename", "" + wareCursor.getString(wareCursor.getColumnIndex("warename")));
	    	map.put("warespec", "" + wareCursor.getString(wareCursor.getColumnIndex("warespec")));
	    	map.put("smlsale", "" + wareCursor.getString(wareCursor.getColumnIndex("smlsale")));
	    	map.put("descnum", "" + wareCursor.getString(wareCursor.getColumnIndex("descnum")));
	    	map.put("totalsale", "" + wareCursor.getString(wareCursor.getColumnIndex("totalsale")));
	    	map.put("wareid", "" + wareCursor.getString(wareCursor.getColumnIndex("wareid")));
	    	map.put("id", wareCursor.getString(wareCursor.getColumnIndex("_id")));
	    	map.put("productdate", wareCursor.getString(wareCursor.getColumnIndex("productdate")));
	    	map.put("smlstore", ""+wareCursor.getDouble(wareCursor.getColumnIndex("smlstocknum")));
	    	list.add(map);
	    }	
		SaleRtnWaresAdapter snlAdapter=new SaleRtnWaresAdapter(RepeatMoveFromStockActivity2.this, list);
		lvHad.setAdapter(snlAdapter);
		lvHad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(billType == 6 && publicValues.getLocalStoreID() == publicValues.getStnStoreID())
				{
					ToastUtil.showShort(RepeatMoveFromStockActivity2.this, "退货库与本机库相同，操作失败");
				}
				else{
					try{
						currWareID = list.get(arg2).get("wareid");
						smlStore =list.get(arg2).get("smlstore");
					}catch (Exception ex) {
						currWareID = arg3 + ""; 
						smlStore = 0+"";
					}
					getWareInfos(list.get(arg2).get("id"));
				}
				
			}
		});	
	}

	private TextView tvTotalNum;
	private String TMP_POSSALE_TABLENAME = "tmp_possale";
	private String TMP_WAREMOVE_TABLENAME = "tmp_waremove";
	private ArrayList<HashMap<String, String>> wareInfos;
	private ProgressDialog pd;
	private String currWareKindID = "0";
	private String currWareID = "0";
	private String currWareStockNum = "0";
	private int outStorehouseID;
	private int inStorehouseID;

	private int billType;
	private Cursor wareCursor;
	private EditText srhWaresEditText;
	private String SCHOSEDWARES = "-99";
	private int currPosition = 0;
	private String productdate = "";
	private boolean code=false;
	private String smlStore="0";
	private ListView lvHad;
	private JSONArray getGoodsJsonArray;//保存要提交到服务器的数据
	private SQLiteDatabase db;
	private CrashApplication publicValues;
	private String tableNameString;
	private ListView lvWares;
	private String id;
	private int avalibledays=0;
	private boolean choseProductdate=false;

	private void SrhWareOrKinds()
	{
		// The dialog is shown before the search task is queued on the pool, so the UI thread does
		// not wait for it.
		pd = new ProgressDialog(this);
		pd.setTitle("获取商品相关信息");
		pd.setMessage("正在从服务器获取数据，请稍候...");
		pd.show();
		ThreadPoolManager.getInstance().execute(new SrhWareOrKindThread());
	}

	/**
	 * 去掉没有库存的商品
	 */
	protected void deleteNoStoreData() 
	{
		ArrayList<HashMap<String, String>> defaultName = new ArrayList<HashMap<String,String>>();
		switch(this.billType){
		case 6:
		case 61:
			// When code is true nothing is collected, so no row is removed.
			if(!code)
			{	
				if(this.wareInfos!=null){
					for (int i = 0; i < wareInfos.size(); i++) 
					{
						String PACKGENE_NUM=wareInfos.get(i).get("PACKGENE_NUM");
						
						// A count is treated as no stock only when it is exactly "0" or contains
						// "-". A value such as "0.0" is kept.
						if(PACKGENE_NUM.equals("0") || PACKGENE_NUM.indexOf("-")!=-1)//如果小件数是-或0时这放到集合中
						{
							defaultName.add(wareInfos.get(i));
						}
					}	
				}
			}
			if(this.wareInfos!=null)
			{
				// removeAll matches maps by contents, so every map equal to a collected one is
				// removed, duplicates included.
				this.wareInfos.removeAll(defaultName);
			}
			defaultName.clear();
			break;
		case 5:
		case 51:
			if(!code)
			{
				if(this.wareInfos!=null){
					for (int i = 0; i < wareInfos.size(); i++) 
					{
						String MAINNUMBER=wareInfos.get(i).get("MAINNUMBER"); 
						String PACKGENE_NUM=wareInfos.get(i).get("PACKGENE_NUM");
						
						// Bill types 5 and 51 drop a ware only when both MAINNUMBER and
						// PACKGENE_NUM show no stock. Types 6 and 61 look at PACKGENE_NUM alone.
						if((MAINNUMBER.equals("0") || MAINNUMBER.indexOf("-")!=-1) && (PACKGENE_NUM.equals("0") || PACKGENE_NUM.indexOf("-")!=-1))
						{
							defaultName.add(wareInfos.get(i));
						}
					}	
				}
			}
			if(this.wareInfos!=null)
			{
				this.wareInfos.removeAll(defaultName);
			}
			defaultName.clear();			
			break;
		default:break;
		}
	}
	
	private void getWareInfosFromSrv()
	{
		pd = new ProgressDialog(RepeatMoveFromStockActivity2.this);
		pd.setTitle("获取数据");
		pd.setMessage("正在从服务器获取数据，请稍候...");
		pd.show();
		ThreadPoolManager.getInstance().execute(new GetWareInfoThread()); 
	}
	
	private void getWareInfos(String wareId,String wareKindId,final View view)
	{
		// Batch or date picking happens only for wares with positive avalibledays and
		// choseProductdate set. Bill type 61 picks from local rows and 51 from the server. Every
		// other case fetches directly.
		if(this.avalibledays>0)
		{
		if(this.choseProductdate&&this.billType==61)
		{
			String checkSql=pubUtils.sltGetChosedWareSql(wareId);
			final Cursor cursor = db.rawQuery(checkSql, null);
			// With more than one batch the user picks one from a popup. The cursor stays open for
			// the popup's adapter and is closed only after a pick.
			if(cursor.getCount()>1)
			{
				//已经有了需要过滤掉的集合
				StringBuffer productdate=new StringBuffer();
				while (cursor.moveToNext()) {
					String d=cursor.getString(cursor.getColumnIndex("productdate"));
					if(cursor.isFirst())
					{
						// Each date is quoted with its single quotes doubled. A null or empty date
						// becomes '' so the IN list never has an empty slot.
						productdate.append(TextUtils.isEmpty(d)?"''":("'"+d.replace("'", "''")+"'"));
					}
					else {
						productdate.append(",");
						productdate.append(TextUtils.isEmpty(d)?"''":("'"+d.replace("'", "''")+"'"));
					}
				
				}
				// Sums smlnumber of chosen rows whose product date is outside the listed dates or
				// empty. Because of group by wareid, no row comes back when nothing matches, so
				// snumber stays 0.
				String sql="select ifnull(sum(case when productdate not in("+productdate+") then smlnumber when productdate = '' then smlnumber else 0 end),0) from "+tableNameString+" where wareid = "+wareId+" and out_storeid = "
				+ this.outStorehouseID + " and in_storeid = " + this.inStorehouseID + " group by wareid";
				
				Cursor number=db.rawQuery(sql, null);
				double snumber=0;
				if(number.moveToFirst())
				{
					snumber=number.getDouble(0);
				}
				number.close();
				number=null;
				LayoutInflater mInflater =LayoutInflater.from(getApplicationContext());
				
							View layout =mInflater.inflate(R.layout.onlylistview
						           ,null);
					layout.findViewById(R.id.emptyView).setVisibility(View.GONE);//让空模版不可见
										
					ListView chosed_pos_listView =(ListView) layout.findViewById(R.id.id_tree);
					
					ChoseMoveWareProductAdapter choseMoveWareProductAdapter=new ChoseMoveWareProductAdapter(getApplicationContext(),cursor,db,snumber);
					chosed_pos_listView.setAdapter(choseMoveWareProductAdapter);
					// -2 is WRAP_CONTENT. The popup is as wide as the clicked row and is
					// focusable, so an outside touch dismisses it.
					final PopupWindow pw=new PopupWindow(layout, view.getWidth(), -2,true);
					pw.setOutsideTouchable(true);
					
					pw.setBackgroundDrawable(new ColorDrawable(Color.argb(0xff, 0, 0, 255)));
					pw.showAsDropDown(view);
					chosed_pos_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							pw.dismiss();
							cursor.moveToPosition(arg2);
							// Column 0 is read as the product date. When it is null or empty, an
							// empty date is stored with the same stock values.
							if(cursor.getString(0)!=null&&!cursor.getString(0).equals(""))
							{
								currWareStockNum = cursor.getString(cursor.getColumnIndex("packgene_num"));
								smlStore =cursor.getDouble(cursor.getColumnIndex("remainstocknum"))+"";
								RepeatMoveFromStockActivity2.this.productdate=cursor.getString(0);
								cursor.close();
							}
							else {
								currWareStockNum = cursor.getString(cursor.getColumnIndex("packgene_num"));
								smlStore =cursor.getDouble(cursor.getColumnIndex("remainstocknum"))+"";
								RepeatMoveFromStockActivity2.this.productdate="";
								cursor.close();
							}
							getWareInfosFromSrv();
						}
					});
					
			}
			else if(cursor.getCount()==1)
			{
				cursor.moveToFirst();
				if(cursor.getString(0)!=null&&!cursor.getString(0).equals(""))
				{
					currWareStockNum = cursor.getString(cursor.getColumnIndex("packgene_num"));
					smlStore =cursor.getDouble(cursor.getColumnIndex("remainstocknum"))+"";
					productdate=cursor.getString(0);
					cursor.close();
				}
				else 
				{
					currWareStockNum = cursor.getString(cursor.getColumnIndex("packgene_num"));
					smlStore =cursor.getDouble(cursor.getColumnIndex("remainstocknum"))+"";
					productdate="";
					cursor.close();
				}
				getWareInfosFromSrv();
			}
			else if(cursor.getCount()==0)
			{
				currWareStockNum = 0+"";
				smlStore =0+"";
				productdate="";
				cursor.close();
				getWareInfosFromSrv();
			}
		}
		else if(this.choseProductdate&&this.billType==51)
		{
			if(NetworkUtils.getIsInterNet())
			{
				ArrayList<HashMap<String,String>> innumberArrayList=httpConn.getTableInfos(null, pubUtils.getChoseProductSql(this.outStorehouseID, wareId), "PRODUCTDATE,STOCK_NUM,PACKGENE_NUM", publicValues.getSrvUrl());
				// A single server row sets its date without asking. A null or empty result, or no
				// network, fetches with productdate left as it was.
				if(innumberArrayList!=null&&innumberArrayList.size()!=0)
				{			
					if(innumberArrayList.size()==1)
					{
						this.productdate=innumberArrayList.get(0).get("PRODUCTDATE");
						getWareInfosFromSrv();
					}
					else {
						//更多
						LayoutInflater mInflater =LayoutInflater.from(getApplicationContext());
						
									View layout =mInflater.inflate(R.layout.onlylistview
								           ,null);
							layout.findViewById(R.id.emptyView).setVisibility(View.GONE);//让空模版不可见
												
							ListView chosed_pos_listView =(ListView) layout.findViewById(R.id.id_tree);
							chosed_pos_listView.setAdapter(new ChoseProductAdapter(getApplicationContext(), innumberArrayList));
							final PopupWindow pw=new PopupWindow(layout, view.getWidth(), -2,true);
							pw.setOutsideTouchable(true);
							
							pw.setBackgroundDrawable(new ColorDrawable(Color.argb(0xff, 0, 0, 255)));
							pw.showAsDropDown(view);
							chosed_pos_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
									pw.dismiss();
									productdate=innumberArrayList.get(arg2).get("PRODUCTDATE");
									getWareInfosFromSrv();
								}
							});
							
					}
					
					}
				else
				{
					getWareInfosFromSrv();
				}
			}
			else
			{
				getWareInfosFromSrv();
			}
		}
		else
		{
			getWareInfosFromSrv();
		}
		}
		else
		{			
			getWareInfosFromSrv();
		}

	}

	private void upDataToServer()
	{
		if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) 
			getGoodsJsonArray = pubUtils.getWaremoveArray1(this, 0, 0);
		else if (tableNameString.equals(TMP_POSSALE_TABLENAME)) 
			getGoodsJsonArray = pubUtils.getSalesArray(this, 0, 0);
		// When the array is null, nothing is uploaded and no dialog appears.
		if (getGoodsJsonArray != null) 
		{
			pd = new ProgressDialog(this);
			pd.setTitle("上传数据");
			pd.setMessage("正在上传数据到服务器，请稍候...");
			pd.show();
			ThreadPoolManager.getInstance().execute(new UpDataToServerThread());
		}
	}

}
