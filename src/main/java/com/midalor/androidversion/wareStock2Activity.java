/*
 * Shows the current stock of every product in one storehouse (or all of them), optionally narrowed
 * by a keyword or a scanned barcode, and prints it as a receipt on a Bluetooth printer.
 * getWareStocks queues GetWareStocksThread on the pool; it builds an SQL query, fetches rows as
 * maps into wareStocksArrayList and posts message 0, so the handler fills the adapter on the UI
 * thread and getTotalNum sums the totals on another pool thread. The query builder, the sort
 * listener, the adapter, the totals and the receipt builders all share wareStocksArrayList,
 * currWareKindID, showStyle and isShowProduct. Printing runs from the confirm dialog: SrhBTDevices
 * resolves the stored printer, connect blocks on a pool thread, and sendWareStock then builds and
 * sends the receipt on the UI thread.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.activity.ScannerActivity;
import com.midalor.androidversion.activity.ZxingScannerActivity;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.midalor.androidversion.utils.UpSpecifyData;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * One screen handles lookup, list display, totals and printing, with the fields below as the state
 * that ties these steps together.
 */
public class wareStock2Activity extends Activity{
	
	private Button backButton;	//返回
	private TextView titleTextView;	//标题
	private EditText srhWaresEditText;
	private Button printButton;	//打印库存表按钮
	private Button choseStoreButton;	//选择库房按钮
	private EditText storeNameEditText;	//库房输入框
	private ListView wareStocksListView;	//商品库存列表
	private WareStockListAdapter adapter;
	private ProgressBar pbIsLoading;	//正在载入
	/**
	 * Replaced as a whole by each query on the worker thread, and read by the adapter, the sort
	 * listener, the totals thread and both receipt builders; null until the first query returns.
	 */
	private ArrayList<HashMap<String  ,  String>>  wareStocksArrayList = null;	//列表数据
	private TextView tvTotalMoney;	//总计金额
	private TextView tvTotalNum;	//总计件数
	private TextView srhWaresTextView;	//商品
	private TextView scanCodeTextView;  //扫码
    //全局变量
	private CrashApplication publicValues;
	/**
	 * Chooses between the two SQL queries (grouped per product, or per product and production
	 * date) and whether the list rows and the receipt show the date.
	 */
	private boolean isShowProduct = false; //是否显示生产日期
	/* 蓝牙setting*/
	private static BluetoothSocket bluetoothSocket;
	/**
	 * Static, like the socket, so the static disconnect can close both.
	 */
	private static OutputStream outputStream;
	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothDevice bluetoothDevice = null;
	/**
	 * Set to true only after a successful socket connect. It gates send and sendWareStock, and is
	 * cleared when a connect or a write fails.
	 */
	private boolean isConnection = false;
	/**
	 * Read from the "config" preferences in LoadData; an empty value means no printer has been
	 * set, which SrhBTDevices rejects.
	 */
	private String btAdr;	//蓝牙地址
	private String btName;
	/**
	 * Compared with currWareKindID to pick the barcode filter in the query.
	 */
	private String SSCANCODE = "-98";	//扫码查询标记
	/**
	 * Compared with currWareKindID to pick the keyword filter on code, name and searchnames.
	 */
	private String SSRHWARES = "-97";	//关键字查询标记
	/**
	 * The initial "0" matches neither marker, so the first load has no product filter at all.
	 */
	String currWareKindID = "0";	//当前查询方式
	// 数量
	double fstNum = 0;
	double totalMoney = 0;
	private Spinner spShowNum; // 显示方式
	private Spinner spShowProduct;  //是否显示生产日期
	/**
	 * Last spinner position: 0 by code, 1 by name, 2 by stock ascending, 3 by stock descending. It
	 * drives both the local sort and the SQL ORDER BY.
	 */
	private int showStyle = 0; // 列表显示方式
	private double sndNum = 0;
	private double smlNum = 0;
	/**
	 * Result of the permission lookup in onCreate; when true the store chooser is hidden, so the
	 * query stays on the local store.
	 */
	private Boolean onlySeeSelfStockBoolean;//是否只允许看自己的库存
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.listview_warestock2);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_onlyleft);
		//添加Activity到堆栈
	    MobileApplication.getInstance().addActivity(this);
	    publicValues = (CrashApplication)this.getApplication();
	    // Called before any view is bound, with the application object just fetched.
	    UpSpecifyData.upSaleData(this, publicValues);
		backButton = (Button)findViewById(R.id.header_left_tv);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				finish();
			}
		});
		// 实例化编辑框
		srhWaresEditText = (EditText) findViewById(R.id.etSrhWares);
		// 风火轮
		pbIsLoading = (ProgressBar) findViewById(R.id.pb_isLoading);
		// 取得总金额与件数
		tvTotalMoney = (TextView) findViewById(R.id.tvTotalMoney);
		tvTotalNum = (TextView) findViewById(R.id.tv_totalNum);
		// 实例化查询按钮
		srhWaresTextView = (TextView) findViewById(R.id.tvSrhWares);
		scanCodeTextView = (TextView) findViewById(R.id.tvScanCode);
		// 取得控件 显示方式
		spShowNum = (Spinner) findViewById(R.id.spinner_show);
		spShowProduct  = (Spinner) findViewById(R.id.spinner_show_product);
		spShowProduct.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 hides production dates and 1 shows them. The list is reloaded instead
				// of just redrawn, because the date query returns one row per product and date
				// rather than one per product.
				switch (position) {
				case 0:
					isShowProduct = false;
					break;
				case 1:
					isShowProduct = true;
					break;
				}
				getWareStocks();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// 设置选择器
		spShowNum
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// 如果加载完成&列表已经显示&跟之前显示的方式不一样时，改变显示的方式
						if (wareStocksArrayList != null && adapter != null
								&& showStyle != position) {
							// 排序打印的列表
							Collections.sort(wareStocksArrayList,
									new Comparator<HashMap<String, String>>() {
										@Override
										public int compare(
												HashMap<String, String> ls,
												HashMap<String, String> rs) {
											// 排序字段
											String oby1 = "";
											String oby2 = "";
											// 判断选择方式
											switch (position) {
											// By name, with plain String order; a null row
											// compares as "".
											case 1:
												oby1 = ls == null ? ""
														: ls
																.get("WARENAME");
												oby2 = rs == null ? ""
														: rs
																.get("WARENAME");
												return oby1.compareTo(oby2);
											// Ascending by stock. The STOCK_NUM text is turned
											// into a double, so "9" sorts before "10", unlike a
											// string compare.
											case 2:
												return pubUtils.compareTo(
														pubUtils.getdouble(ls == null ? "" : ls.get("STOCK_NUM")),
                                                        pubUtils.getdouble(rs == null ? "" : rs.get("STOCK_NUM")));
											// Descending by stock, done by swapping the two
											// arguments of the ascending compare.
											case 3:
												double keystock = pubUtils
														.getdouble(ls == null ? ""
                                                                : ls.get("STOCK_NUM"));
												double valuestock = pubUtils
														.getdouble(rs == null ? ""
                                                                : rs.get("STOCK_NUM"));
												return pubUtils.compareTo(valuestock,keystock);
											// Position 0 and anything else sort by product code,
											// matching the SQL default of f.code.
											default:
												oby1 = ls == null ? ""
														: ls
																.get("WARECODE");
												oby2 = rs == null ? ""
														: rs
																.get("WARECODE");
												return oby1.compareTo(oby2);
											}
										}
									});
						 
							adapter.list = wareStocksArrayList;
							adapter.notifyDataSetChanged();
						}

						// Stored even when no list is loaded yet, so the next query's ORDER BY
						// uses the chosen style.
						showStyle = position;

					}

					@Override
					public void onNothingSelected(AdapterView<?>arg0) {

					}
				});
		srhWaresTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Keyword mode: the query matches the typed text against code, name and
					// searchnames.
					currWareKindID = SSRHWARES;
					getWareStocks();
			}
		});
		scanCodeTextView.setOnClickListener(new OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				// Set before the scanner starts, so the barcode that comes back with request code
				// 2 is matched against ibarcode.
				currWareKindID = SSCANCODE;
				Intent intent  = new Intent() ;
				// A scanner code of 0 selects ScannerActivity; any other value selects
				// ZxingScannerActivity.
				if(publicValues.getScannerCode() == 0){
					intent.setClass(getApplicationContext(), ScannerActivity.class);
				} else {					
					intent.setClass(getApplicationContext(), ZxingScannerActivity.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 2);
			}
		});
		titleTextView = (TextView) findViewById(R.id.header_text);
		titleTextView.setText("库存查询");
		//添加Activity到堆栈
		MobileApplication.getInstance().addActivity(this);	//添加到activity堆栈
		storeNameEditText = (EditText) findViewById(R.id.etStoreName);
		// The store name is what the user sees; the store ID goes in the tag, which
		// GetWareStocksThread reads as the query's storehouse filter.
		storeNameEditText.setText(publicValues.getLocalStoreName());
		storeNameEditText.setTag(publicValues.getLocalStoreID());
		printButton = (Button)findViewById(R.id.btnPrintWareStock);
		printButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(wareStock2Activity.this)
				.setTitle("温馨提示:").setMessage("确定要打印库存表吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// Runs only after the user confirms the dialog; the negative
								// button just closes it.
								prnWareStock();
							}
						}).setNegativeButton("取消", null).create().show();
			}
		});
		choseStoreButton = (Button) findViewById(R.id.btnChoseStore);
		// When this returns true the chooser button is hidden, so the user cannot leave the store
		// set from publicValues.
		onlySeeSelfStockBoolean=pubUtils.getPermission(this, "614", publicValues);
		if(onlySeeSelfStockBoolean){//如果只允许看自己的库存时，则不显示【选择】按钮
			choseStoreButton.setVisibility(View.GONE);
		}
		choseStoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Request code 0; onActivityResult expects the "storeinfo" extra back as
				// "id,name".
				intent.setClassName(wareStock2Activity.this ,"com.midalor.androidversion.ChoseStoreActivity");
				intent.putExtra("mark",1);
				intent.putExtra("chosetype",1);
				startActivityForResult(intent,0);
			}
		});
 
		wareStocksListView = (ListView) findViewById(R.id.lvWareStocks);
		// The first load runs with currWareKindID "0" and showStyle 0, so it shows every product
		// of the store ordered by code.
		getWareStocks();
		//读取上次蓝牙地址
		LoadData();
		//BT Setting
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A null adapter means the device has no Bluetooth. The screen still works, but
		// SrhBTDevices refuses to print.
		if(mBluetoothAdapter == null){
			Toast.makeText(this, "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onStart(){
		//检测蓝牙设备
		SharedPreferences sh = getSharedPreferences("blooth", Context.MODE_PRIVATE);
		// Prompts only when Bluetooth exists but is off, and only while the "blooth" preference
		// has not been set to false.
		if(mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()){
			if(sh.getBoolean("blooth", true)){
				new AlertDialog.Builder(this).setTitle("温馨提示!")
				.setMessage("蓝牙未连接，是否连接")
				.setPositiveButton("连接", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					openBluetooth(wareStock2Activity.this);
					}
				})
				.setNegativeButton("忽略" ,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences sharedata=getSharedPreferences("blooth",MODE_PRIVATE);
					SharedPreferences.Editor editor =sharedata.edit();  
					// "Ignore" stores false under "blooth", so the prompt is never shown again on
					// this device.
					editor.putBoolean("blooth", false).commit();
					}
				})
				.create()
				.show();
			}		
		}
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// The socket and stream only exist after a successful connect, so disconnect is skipped
		// otherwise.
		if(isConnection){
			disconnect();
		}
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A null Intent, as on a cancelled chooser or scanner, leaves the screen unchanged.
		if(null != data ){

	    	//从库房选择后返回
        	if(requestCode   ==  0) {
                // Splits "id,name" on the comma. For example "12, Store A" gives tag "12" and name
                // "Store A". A value without a comma has no second element.
                String[] temp = data.getStringExtra("storeinfo").split("\\,");
				storeNameEditText.setTag(temp[0].trim());
				storeNameEditText.setText(temp[1].trim());
            	//读取商品信息
            	getWareStocks();
        	}else if(requestCode   ==  2){
            	// The scanner's "result" becomes the search text; currWareKindID was already set
            	// to the scan marker when the scanner started.
            	Bundle bd = data.getExtras();
            	srhWaresEditText.setText(bd.getString("result"));
				getWareStocks();
        	}
		} 
		super.onActivityResult(requestCode, resultCode, data);
	} 
	/**
	 * Shows the progress bar here; the handler hides it when message 0 arrives, so each call
	 * should end in one message.
	 */
	private void getWareStocks() {
		pbIsLoading.setVisibility(View.VISIBLE); // 显示ProgressBar
		// 开始线程取得商品信息
		ThreadPoolManager.getInstance().execute(new GetWareStocksThread());
	}

	/**
	 * 线程：取得所选库房的商品库存列表
	 */
	class GetWareStocksThread implements Runnable {
		public void run() {
			// The tag holds the store ID; "0" stands for all stores and yields no WHERE clause.
			String sKindStore = storeNameEditText.getTag().toString().trim().toLowerCase();// 仓库
			String sWareInfoCondition = "";
			// 查询文本，单引号转义后拼入SQL
			String srhText = srhWaresEditText.getText().toString().trim().replace("'", "''");
			// 消息对象
			handler.obtainMessage();

			// Any other value of currWareKindID leaves sWareInfoCondition empty, so no product
			// filter is added.
			if (currWareKindID.equals(SSRHWARES)) {// 查询
				sWareInfoCondition = " and (f.code like '%"
						+ srhText
						+ "%'  or f.name like '%"
						+ srhText
						+ "%' or f.searchnames like '%"
						+ srhText
						+ "%')";
			} else if (currWareKindID.equals(SSCANCODE)) {
				// Barcode search also uses LIKE with wildcards on both sides, so a partial code
				// matches too.
				sWareInfoCondition = " and (f.ibarcode like '%"
						+ srhText
						+ "%')";
			}
			// For example tag "7" gives " where storehouseid=7", which limits the inner sum over
			// warebatchtime.
			if (sKindStore.equals("0")) {
				sKindStore = "";
			} else {
				sKindStore = " where storehouseid=" + sKindStore;
			}
			// 排序方式
			String sOrderWay = "f.code";
			// Mirrors the comparator in the sort listener, so a fresh load and a local re-sort put
			// rows in the same order.
			switch (showStyle) {
			case 1:
				sOrderWay = "f.name";
				break;
			case 2:
				sOrderWay = " STOCK_NUM ";// 库存数量正序
				break;
			case 3:
				sOrderWay = " STOCK_NUM desc";// 库存数量倒序
				break;
			}

			// The innermost select sums stock_num per product and production date. f1 turns a null
			// or zero pack factor into 1, and zero-stock rows are dropped. The middle select
			// splits the absolute stock into FstNum, SndNum and SmlNum and keeps a "-" signMark.
			// For example, stock 50 with fstpackgene 24 and sndpackgene 6 gives FstNum 2, SndNum
			// trunc(2/6)=0 and SmlNum 50-48-0=2, so PACKGENT_NUM is "2"+FstUnit+"零2"+SmallUnit.
			// The last column list names the keys of each row map.
			if (isShowProduct) {
				wareStocksArrayList = 
				httpConn
						.getTableInfos(
								"getTableContexts",
								"select f.id as WAREID,f.code as WARECODE,f.name as WARENAME,f.basicspec as WARESPEC,f.ibarcode as IBARCODE,signMark ||FstNum as fst,signMark ||SndNum as snd,signMark ||SmlNum as sml,STOCK_NUM,round(stock_num*f.smlbatchprice,2) as BATCHMONEY,signMark || "
										+ "Case when FstNum > 0 or SndNum > 0 then "
										+ "case when SmlNum > 0 "
										+ "then decode(FstNum, 0, '', FstNum || FstUnit) || decode(SndNum, 0, '', SndNum || SndUnit) || '零' || SmlNum || SmallUnit "
										+ "else  decode(FstNum, 0, '', FstNum || FstUnit) || decode(SndNum, 0, '', SndNum || SndUnit) end "
										+ "else case when SmlNum > 0 then  SmlNum || SmallUnit else '' end  end as PACKGENT_NUM,smlbatchprice,"
										+ "case when fstpackgene >1 then fstbatchprice||'/'||fstunit else smlbatchprice||'/'||smallunit end as fstbatchprice," 
										+"productdate "//生产日期
										+ " from (select wareid, stock_num, case when stock_num < 0 then '-' else '' end as signMark, "
										+ "decode(fstpackgene,1,0,trunc(abs(nvl(STOCK_NUM, 0)) / FstPackgene, 0)) as FstNum,"
										+ "decode(sndpackgene,1,0,trunc((abs(NVL(Stock_Num, 0)) - Trunc(abs(nvl(STOCK_NUM, 0)) / FstPackgene, 0) * FstPackgene) / SndPackgene,0)) as SndNum,"
										+ "abs(NVL(STOCK_NUM, 0)) - decode(FstPackgene,1,0,Trunc(abs(NVL(Stock_Num, 0)) / FstPackgene, 0)) * FstPackgene"
										+ " - Decode(SndPackgene,1,0, trunc((abs(NVL(Stock_Num, 0)) - Trunc(abs(nvl(STOCK_NUM, 0)) / FstPackgene, 0) * FstPackgene) / SndPackgene,0))"
										+ " * SndPackgene as SmlNum,fstpackgene,productdate "//生产日期
										+ " from (select wareid, sum(stock_num) stock_num,to_char(productdate,'YYYY-MM-DD') productdate from warebatchtime "//生产日期
										+ sKindStore
										+ " group by wareid,productdate) e1,"//生产日期
										+ "(select id,Decode(fstpackgene, Null, 1, 0, 1, fstpackgene) as fstpackgene,Decode(sndpackgene, null, 1, 0, 1, sndpackgene) as sndpackgene "
										+ " from wareinfo) f1 where e1.wareid = f1.id(+) and stock_num <> 0) e,"
										+ "(select id,code,name,basicspec,ibarcode,fstunit,sndunit,smallunit,searchnames,smlbatchprice,fstbatchprice"
										+ " from wareinfo) f where e.wareid = f.id(+) " + sWareInfoCondition
										+ " order by " + sOrderWay,
								"WAREID,WARECODE,WARENAME,WARESPEC,IBARCODE,STOCK_NUM,PACKGENT_NUM,BATCHMONEY,FST,SND,SML,FSTBATCHPRICE,PRODUCTDATE",
								publicValues.getSrvUrl());
				
			} else {
				// The same query without production date: the stock is summed per product only, so
				// each product appears once.
				wareStocksArrayList = httpConn
						.getTableInfos(
								"getTableContexts",
								"select f.id as WAREID,f.code as WARECODE,f.name as WARENAME,f.basicspec as WARESPEC,f.ibarcode as IBARCODE,signMark ||FstNum as fst,signMark ||SndNum as snd,signMark ||SmlNum as sml,STOCK_NUM,round(stock_num*f.smlbatchprice,2) as BATCHMONEY,signMark || "
										+ "Case when FstNum > 0 or SndNum > 0 then "
										+ "case when SmlNum > 0 "
										+ "then decode(FstNum, 0, '', FstNum || FstUnit) || decode(SndNum, 0, '', SndNum || SndUnit) || '零' || SmlNum || SmallUnit "
										+ "else  decode(FstNum, 0, '', FstNum || FstUnit) || decode(SndNum, 0, '', SndNum || SndUnit) end "
										+ "else case when SmlNum > 0 then  SmlNum || SmallUnit else '' end  end as PACKGENT_NUM,smlbatchprice,"
										+ "case when fstpackgene >1 then fstbatchprice||'/'||fstunit else smlbatchprice||'/'||smallunit end as fstbatchprice "
										+ " from (select wareid, stock_num, case when stock_num < 0 then '-' else '' end as signMark, "
										+ "decode(fstpackgene,1,0,trunc(abs(nvl(STOCK_NUM, 0)) / FstPackgene, 0)) as FstNum,"
										+ "decode(sndpackgene,1,0,trunc((abs(NVL(Stock_Num, 0)) - Trunc(abs(nvl(STOCK_NUM, 0)) / FstPackgene, 0) * FstPackgene) / SndPackgene,0)) as SndNum,"
										+ "abs(NVL(STOCK_NUM, 0)) - decode(FstPackgene,1,0,Trunc(abs(NVL(Stock_Num, 0)) / FstPackgene, 0)) * FstPackgene"
										+ " - Decode(SndPackgene,1,0, trunc((abs(NVL(Stock_Num, 0)) - Trunc(abs(nvl(STOCK_NUM, 0)) / FstPackgene, 0) * FstPackgene) / SndPackgene,0))"
										+ " * SndPackgene as SmlNum,fstpackgene  from (select wareid, sum(stock_num) stock_num from warebatchtime "
										+ sKindStore
										+ " group by wareid) e1,"
										+ "(select id,Decode(fstpackgene, Null, 1, 0, 1, fstpackgene) as fstpackgene,Decode(sndpackgene, null, 1, 0, 1, sndpackgene) as sndpackgene "
										+ " from wareinfo) f1 where e1.wareid = f1.id(+) and stock_num <> 0) e,"
										+ "(select id,code,name,basicspec,ibarcode,fstunit,sndunit,smallunit,searchnames,smlbatchprice,fstbatchprice"
										+ " from wareinfo) f where e.wareid = f.id(+) " + sWareInfoCondition
										+ " order by " + sOrderWay,
								"WAREID,WARECODE,WARENAME,WARESPEC,IBARCODE,STOCK_NUM,PACKGENT_NUM,BATCHMONEY,FST,SND,SML,FSTBATCHPRICE",
								publicValues.getSrvUrl());
			}
			// Sent even when the fetch returned null; the handler and adapter cope with a null
			// list.
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Created on the main thread by the field initializer, so handleMessage runs there and can
	 * touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// 隐藏ProgressBar
				pbIsLoading.setVisibility(View.GONE);
				// adapter为空时新建，否则刷新数据
				if (adapter == null) {
					// The adapter is created once on the first result; later results only swap its
					// list and notify it.
					adapter = new WareStockListAdapter(wareStocksArrayList);
					wareStocksListView.setAdapter(adapter);
				} else {
					adapter.list = wareStocksArrayList;
					adapter.notifyDataSetChanged();
				}
				// 显示数量
				getTotalNum();
			}

		}
	};

	/**
	 * 说明：取得合计数量
	 */
	protected void getTotalNum() {
		// Summing runs on the pool, and the text is posted back with runOnUiThread because views
		// can only change on the UI thread.
		ThreadPoolManager.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// 清空件箱瓶
				fstNum = 0;
				sndNum = 0;
				smlNum = 0;
				totalMoney = 0;
				if (wareStocksArrayList != null)
					for (int i = 0; i < wareStocksArrayList.size(); i++) {
						// Each row's money is rounded to 2 decimals before it is added, matching
						// what the list row shows.
						totalMoney += pubUtils.round(pubUtils.getdouble(wareStocksArrayList.get(i).get("BATCHMONEY")), 2);
						try {
							// FST, SND and SML carry the leading "-" from signMark for negative
							// stock. A value that fails to parse adds 0, so one bad row does not
							// stop the sum.
							fstNum += pubUtils.getdouble(wareStocksArrayList.get(i).get("FST"));
						} catch (NumberFormatException e) {
							fstNum += 0;
						}
						try {
							sndNum += pubUtils.getdouble(wareStocksArrayList.get(i).get("SND"));
						} catch (NumberFormatException e) {
							sndNum += 0;
						}
						try {
							smlNum += pubUtils.getdouble(wareStocksArrayList.get(i).get("SML"));
						} catch (NumberFormatException e) {
							smlNum += 0;
						}
					}
				// Zero parts are left out, and each unit comes from publicValues, not from the
				// product. For example fst 3, snd 0 and sml 2.5 give "3"+fstUnit+"2.5"+smlUnit.
				final String totalNumStr = (fstNum == 0 ? "" : pubUtils.removeTailZero(fstNum) + publicValues.getFstWareUnit())
					+ (sndNum == 0 ? "" : pubUtils.removeTailZero(sndNum) + publicValues.getSndUnit())
					+ (smlNum == 0 ? "" : pubUtils.removeTailZero(pubUtils.round(smlNum, 2)) + publicValues.getSmlUnit());// 总数量文本
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						 // An empty string means all three sums were zero, so "0件" is shown
						 // instead.
						 tvTotalNum.setText(TextUtils.isEmpty(totalNumStr) ? "0件" : totalNumStr);
						 tvTotalMoney.setText(pubUtils.removeTailZero(pubUtils.round(totalMoney, 2)));
					}
				});
				
			}
		});
			 

	}
	
	/**
	 * 列表项控件缓存
	 */
	class ViewHolder {
		TextView tvWareCode; //商品编码
		TextView wareNameTextView;	//商品名称
		TextView wareSpecTextView;	//商品规格
		TextView wareStockTextView;	//商品库存件瓶
		TextView wareSmlStockTextView;	//商品库存小包装
		TextView wareBatchMoneyTextView;	//商品库存金额
		TextView tvFstPrice;	//件单价
		TextView tvProduct;  //生产日期
	}
	
	/**
	 * 库存列表适配器
	 */
	public class WareStockListAdapter extends BaseAdapter {
		 /**
		  * Replaced directly by the handler and the sort listener, which then call
		  * notifyDataSetChanged.
		  */
		 ArrayList<HashMap<String, String>> list;
		
		public WareStockListAdapter(ArrayList<HashMap<String, String>> list){
			this.list = list;
		}
		
		/**
		 * 列表项数
		 * @return
		 */
		@Override
		public int getCount() {
			// A null list shows as an empty ListView rather than failing.
			return list!=null?list.size():0;
		}

		/**
		 * 取得项目，未使用
		 * @param index 位置
		 * @return null
		 */
		@Override
		public Object getItem(int index) {
			return null;
		}

		/**
		 * 取得项ID，未使用
		 * @param id 位置
		 * @return 0
		 */
		@Override
		public long getItemId(int id) {
			return 0;
		}
		
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			
			// The layout is inflated only when no recycled view is given; the holder saved in the
			// tag avoids repeated findViewById calls.
			if(view == null){
				//导入布局并赋值给converView
				view = View.inflate(wareStock2Activity.this, R.layout.item_warestock2, null);
				holder = new ViewHolder();
				holder.wareNameTextView = (TextView)view.findViewById(R.id.tvWareName);
				holder.wareSpecTextView = (TextView)view.findViewById(R.id.tvWareSpec);
				holder.wareStockTextView = (TextView)view.findViewById(R.id.tvFstStock);
				holder.wareSmlStockTextView = (TextView)view.findViewById(R.id.tvSmlStock);
				holder.wareBatchMoneyTextView = (TextView)view.findViewById(R.id.tvBatchMoney);
				holder.tvWareCode = (TextView)view.findViewById(R.id.tvWareCode);
				holder.tvFstPrice = (TextView)view.findViewById(R.id.tvFstPrice);
				holder.tvProduct = (TextView)view.findViewById(R.id.tv_productdate);//生产日期
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			
			if(list != null ){
				//每项数据
				HashMap<String,String> rowData = list.get(i);
				
				// The barcode is wrapped in brackets only when present; otherwise the text is
				// cleared, so a recycled row does not keep an old barcode.
				if(rowData.get("IBARCODE")!=null && !rowData.get("IBARCODE").equals("")){
					holder.tvWareCode.setText("["+rowData.get("IBARCODE")+ "]");
				}else{
					holder.tvWareCode.setText("");
				}
				holder.wareNameTextView.setText(rowData.get("WARENAME"));
				holder.wareNameTextView.setTag(rowData.get("WAREID"));
				holder.wareSpecTextView.setText(rowData.get("WARESPEC"));
				holder.wareStockTextView.setText(rowData.get("PACKGENT_NUM"));
				// BATCHMONEY is parsed and re-rounded to 2 decimals for display.
				holder.wareBatchMoneyTextView.setText(""+pubUtils.round(pubUtils.getdouble(rowData.get("BATCHMONEY")), 2));
				holder.tvFstPrice.setText(rowData.get("FSTBATCHPRICE"));
				// The raw STOCK_NUM, in small units, goes into the small-stock view, next to the
				// split text in PACKGENT_NUM.
				holder.wareSmlStockTextView.setText(rowData.get("STOCK_NUM"));
				//生产日期
				if(isShowProduct){
					String productdate =rowData.get("PRODUCTDATE");
					if(TextUtils.isEmpty(productdate)){
						holder.tvProduct.setVisibility(View.GONE);
					}else {
						holder.tvProduct.setVisibility(View.VISIBLE);
						holder.tvProduct.setText("  生产日期:"+ productdate);
					}
				} else {
					holder.tvProduct.setVisibility(View.GONE);
				}
			}
			//返回布局
			return view;
		}
	}
	
 
	/**
	 * Returns true only when a printer address is stored, the adapter exists, Bluetooth is on and
	 * the address resolves to a device; each failure shows its own toast.
	 */
	private boolean SrhBTDevices(){
		if("".equals(btAdr)){ 
			Toast.makeText(this, "还没有设定蓝牙打印机！", Toast.LENGTH_SHORT).show();
			return false;
		}
 
		if(mBluetoothAdapter == null){
			Toast.makeText(this, "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG).show();
			return false;
		}
		//连接蓝牙打印机
		boolean isopenBT=mBluetoothAdapter.isEnabled();
		if(isopenBT){
			try {
				// getRemoteDevice throws IllegalArgumentException for a badly formed address,
				// which is caught here and reported.
				this.bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);
			}catch (Exception e){
				ToastUtil.showShort(wareStock2Activity.this,"蓝牙打印机地址错误,打印失败！");
				return false;
			}
			return true;
		}else{
			// When Bluetooth is off, this asks the system to turn it on and returns false, so the
			// user has to press print again once it is on.
			this.openBluetooth(this);	
 
 			try{
				this.bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);
			}catch (Exception e){
				ToastUtil.showShort(wareStock2Activity.this,"蓝牙打印机地址错误,打印失败！");
				return false;
			}
			ToastUtil.showShort(wareStock2Activity.this,"蓝牙正在打开，请稍后重新打印！");
			return false;
		}

	}
	/**
	 * Starts the system enable-Bluetooth request with request code 1, from onStart or from
	 * SrhBTDevices.
	 */
	public void openBluetooth(Activity context){
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		context.startActivityForResult(enableBtIntent, 1);
	}
	/**
	 * Opens the socket and stream like connect, but without toasts or cancelling discovery, and it
	 * leaves isConnection unchanged. Failures are only logged.
	 */
	public void mconnect(){
		try {
			bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(declare.uuid);
			bluetoothSocket.connect();
			outputStream = bluetoothSocket.getOutputStream();
		
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Blocks in bluetoothSocket.connect, so it runs on a pool thread, and every toast goes through
	 * runOnUiThread. When already connected it returns true without reconnecting.
	 */
	public Boolean connect(){
		if(!isConnection){
			try {
				this.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "正在连接设备...", Toast.LENGTH_LONG).show();
					}
				});
                //创建启动一个客户端
				bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(declare.uuid);
				// Discovery is cancelled before connecting, as the platform advises, because an
				// ongoing scan slows the RFCOMM connect.
				if(mBluetoothAdapter.isDiscovering()){
					mBluetoothAdapter.cancelDiscovery();
				}
				bluetoothSocket.connect();
				outputStream = bluetoothSocket.getOutputStream();
				isConnection = true;
			} catch (Exception e) {
				e.printStackTrace();
				// A socket that failed to connect is closed so it does not stay open; isConnection
				// is reset inside the UI runnable.
				if(bluetoothSocket != null){
					try {
						bluetoothSocket.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
				this.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "连接失败！", Toast.LENGTH_SHORT).show();
					isConnection = false;
				}
				});
				return false;
			} 
			this.runOnUiThread(new Runnable() {
			public void run() {				
					Toast.makeText(getApplicationContext(), bluetoothDevice.getName() + "连接成功！", Toast.LENGTH_SHORT).show();
				}
			});
			return true;
		}
	return true;
	}
    /**
     * Static because the socket and stream are static fields. The socket is closed before the
     * stream, and an IOException from either is only logged.
     */
    public static  void disconnect()
	{
	    try
	    {
	      bluetoothSocket.close();
	      outputStream.close();
	    }
		catch(IOException e) 
		{
		  e.printStackTrace();
		}
	}

	/**
	 * 打印库存表 	
	 */
	private void prnWareStock(){
		// Stops early if no usable printer was found; SrhBTDevices has already told the user why.
		if(!SrhBTDevices()){ //检测
			return;
		}
		//连接会阻塞，在线程中连接，连接后回到界面线程打印
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// connect blocks until it succeeds or fails. sendWareStock is posted in both cases
				// and checks isConnection itself.
				connect();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendWareStock();
					}
				});
			}
		});
	}

	private void sendWareStock(){
		if(this.isConnection){//连接成功		
			String wsc;
			// Only "58mm" selects the narrow layout; any other paper width uses the 80 mm layout.
			if (publicValues.getPaperWidth().equals("58mm")) {
				wsc = getWareStockContext();
			} else {
				wsc = getWareStockContext_80();
			}
			// An empty receipt, from a null or empty list, sends nothing.
			if(!"".equals(wsc)){
				// The receipt is sent once per copy; a count of 0 or less prints nothing.
				int number = publicValues.getBillCopiesInteger();
				for (int a = 0; a < number; a++) {//打印份数
					send(wsc);//打印
				}
			}
		}else{
			Toast.makeText(this, "连接蓝牙打印机失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void send(String sendData){
		if(isConnection){
			try {
				// The text is encoded as GBK before it is written, so Chinese characters reach the
				// printer as GBK bytes.
				byte[] b = sendData.getBytes("gbk");
				outputStream.write(b, 0, b.length);
				
				// A fixed byte sequence is written after each receipt only when the run-paper
				// setting is on.
				if(publicValues.getIsRunPaper()){
				//走纸动作
					byte[] a = new byte[]{0x1B,0x40,0x1D,0x56,0x42,0x00};
					outputStream.write(a,0,a.length);
				}
				outputStream.flush();
	 
			} catch (IOException e) {
				// A failed write marks the link as down and closes it, so the next print has to
				// reconnect.
				isConnection = false;
				disconnect();
				Toast.makeText(this, "发送失败！", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "设备未连接，请重新连接！", Toast.LENGTH_SHORT).show();
			isConnection = false;
		}
	}
	
	/**
	 * 读取上次数据
	 */
	private void LoadData(){
		//读取蓝牙信息
		SharedPreferences sp = this.getSharedPreferences("config",Context.MODE_PRIVATE);
		// Both default to "", which SrhBTDevices treats as no printer set.
		this.btName = sp.getString("bluetoothname", "");
		this.btAdr = sp.getString("bluetoothaddress", "");
	}
	// 58小票
	private String getWareStockContext(){
		// A null list gives ""; an empty list also gives "", because the header is skipped and the
		// footer needs non-empty content.
		if(wareStocksArrayList!=null){
		 	String context = "";
		    StringBuilder sbContext = new StringBuilder();   
			if(wareStocksArrayList.size() > 0){
	        	// The company header is centred for 58 mm and then passed through the title-font
	        	// helper with the configured size.
	        	sbContext.append(pubUtils.getCustomerPrintString(pubUtils.companyNamePlaceInMiddle_58(publicValues.getHeader1()),publicValues.getPrintTitleFontSize(),publicValues));
	        	sbContext.append(pubUtils.companyNamePlaceInMiddle_58(storeNameEditText.getText().toString() + (srhWaresEditText.getText().toString().equals("") ? "" : srhWaresEditText.getText().toString() + "相关") +" 库存表"));
				sbContext.append("\n");
				sbContext.append(" ");
				sbContext.append("\n");
 			    sbContext.append("商品/条形码/件数" + "  " + "单品数" + "  " + "金额");
				sbContext.append("\n");
				sbContext.append("===============================");
				sbContext.append("\n");
			    context = sbContext.toString();
 		    }
 		    	
            String waresPackageNumber_128; //商品件瓶数量
            String waresStockNum_128; //商品单品数量
            String waresBatchMoney_128; //商品金额
            String iBarcode_128; //商品条码
            String waresSpec; //商品规格
            for(int i=0;i<wareStocksArrayList.size();i++){
            	HashMap<String,String> rowDate = wareStocksArrayList.get(i);
            	waresPackageNumber_128 = rowDate.get("PACKGENT_NUM");
            	waresStockNum_128  = rowDate.get("STOCK_NUM");
            	waresBatchMoney_128  = rowDate.get("BATCHMONEY");
            	iBarcode_128 = rowDate.get("IBARCODE");
            	waresSpec  = rowDate.get("WARESPEC");
            	String productDate = "";
            	if(isShowProduct){
            		productDate = rowDate.get("PRODUCTDATE");
            	}
                //不足14位补空格
				int packageNumber_len = 14 - waresPackageNumber_128.length();
				if(packageNumber_len>0){
				String barstr=waresPackageNumber_128;
				waresPackageNumber_128 = barstr + "                                ".substring(0, packageNumber_len);
				}

				String smallNumber_128;
				// Stock is padded to 8 characters; at 8 or more, a single space separates it from
				// the money.
				if(waresStockNum_128.length() < 8){
					int i1=8;
					smallNumber_128 = waresStockNum_128 + "                                ".substring(0, i1 - waresStockNum_128.length());
				}else{
					smallNumber_128 = waresStockNum_128 +" ";
				}
				String batchMoney_128;
				// The number of spaces comes from the raw BATCHMONEY text length, while the
				// rounded value is printed; for example "12.5" (4 characters) gets 6 spaces.
				if(waresBatchMoney_128.length() < 10){
					int i1=10;
					batchMoney_128 = pubUtils.round(pubUtils.getdouble(waresBatchMoney_128),2) + "                                ".substring(0, i1 - waresBatchMoney_128.length());
				}else{
					batchMoney_128 =  pubUtils.round(pubUtils.getdouble(waresBatchMoney_128),2) +" ";
				}

                if(isShowProduct){
                	   // Each product takes two lines: barcode, name, spec and optional date, then
                	   // the three padded columns.
                	   context += (iBarcode_128.length() > 0 ? "["+iBarcode_128+"]" : "") + rowDate.get("WARENAME")+waresSpec +(TextUtils.isEmpty(productDate)?"":(" 生产日期:"+productDate))+"\n"+waresPackageNumber_128+smallNumber_128+batchMoney_128 +"\n";
				} else {
					 context += (iBarcode_128.length() > 0 ? "["+iBarcode_128+"]" : "") + rowDate.get("WARENAME")+waresSpec +"\n"+waresPackageNumber_128+smallNumber_128+batchMoney_128 +"\n";
				}
                
            }
            if(context.length() > 0){
				// When both totals measure 16 or less by pubUtils.ecGetLength, they share one
				// line, each cut to 16 by the pubUtils helpers. Otherwise each total gets its own
				// labelled line.
				if (pubUtils.ecGetLength(tvTotalNum.getText().toString().trim()) <= 16
						&& pubUtils.ecGetLength(tvTotalMoney.getText().toString()
								.trim()) <= 16) {
	                // The count gets 16 trailing spaces before it is cut to 16, so the money
	                // always starts at the same column.
	                context = context + "合计:"+"\n" + pubUtils.ecSubstring(tvTotalNum.getText().toString().trim() + "                ", 16, null) +
	                		pubUtils.ecSubstring1(tvTotalMoney.getText().toString().trim(), 16)
	                        + "\n" + "===============================" + "\n" +
	                        "打印时间：" + pubUtils.getCurrTime("yyyy-MM-dd HH:mm:ss") + "\n" +
	                        "打印人：" + publicValues.getOperatorName() + "\n \n \n \n";
				} else {
					context = context + "合计数量:" + tvTotalNum.getText().toString().trim() + "\n"
							+ "合计金额:" +tvTotalMoney.getText().toString().trim() + "\n"
							+ "===============================" + "\n"
							+ "打印时间：" + pubUtils.getCurrTime("yyyy-MM-dd HH:mm:ss") + "\n"
							+ "打印人：" + publicValues.getOperatorName() + "\n \n \n \n";
				}
            }
				
            
            
            return context;
		}else{
			return "";
		}
	}
	//80小票
	private String getWareStockContext_80(){
		// Same flow as the 58 mm builder, with wider columns and a wider rule for 80 mm paper.
		if(wareStocksArrayList!=null){
		 	String context = "";
		    StringBuilder sbContext = new StringBuilder();
			if(wareStocksArrayList.size() > 0){
	        	sbContext.append(pubUtils.getCustomerPrintString(pubUtils.companyNamePlaceInMiddle_80(publicValues.getHeader1()),publicValues.getPrintTitleFontSize(),publicValues));
	        	sbContext.append(pubUtils.companyNamePlaceInMiddle_80(storeNameEditText.getText().toString() + (srhWaresEditText.getText().toString().equals("") ? "" : srhWaresEditText.getText().toString() + "相关") +" 库存表"));
				sbContext.append("\n");
				sbContext.append(" ");
				sbContext.append("\n");
 			    sbContext.append("商品/件数              单品数           金额" + "      ");
				sbContext.append("\n");
				sbContext.append("================================================");
				sbContext.append("\n");
			    context = sbContext.toString();
		    }
            String waresPackageNumber_128; //商品件瓶数量
            String waresStockNum_128; //商品单品数量
            String waresBatchMoney_128; //商品金额
            String iBarcode_128; //商品条码
            String waresSpec; //商品规格
            for(int i=0;i<wareStocksArrayList.size();i++){
            	HashMap<String,String> rowDate = wareStocksArrayList.get(i);
            	waresPackageNumber_128 = rowDate.get("PACKGENT_NUM");
            	waresStockNum_128  = rowDate.get("STOCK_NUM");
            	waresBatchMoney_128  = rowDate.get("BATCHMONEY");
            	iBarcode_128 = rowDate.get("IBARCODE");
            	waresSpec  = rowDate.get("WARESPEC");
            	String productDate = "";
            	if(isShowProduct){
            		productDate = rowDate.get("PRODUCTDATE");
            	}
            	// The split count gets a leading space and is cut or padded to 24 by ecSubstring
            	// under GBK; at 24 or more characters it only gets one trailing space.
            	if(waresPackageNumber_128.length()>=24){
            		waresPackageNumber_128 = waresPackageNumber_128+" ";
            	}else{
            		waresPackageNumber_128=pubUtils.ecSubstring(" " + waresPackageNumber_128 + "                      ", 24, "GBK");
            	}
            	// Stock shorter than 14 characters is padded to 14 the same way; longer stock is
            	// appended without a separator.
            	if(waresStockNum_128.length() < 14){
            		int i1=14;
            		waresStockNum_128 = pubUtils.ecSubstring(" " + waresStockNum_128 + "                    ", i1, "GBK");
	    		}
				String batchMoney_128;
				// Same money padding as the 58 mm layout: spaces count from the raw text length,
				// but the rounded value is printed.
				if(waresBatchMoney_128.length() < 10){
					int i1=10;
					batchMoney_128 = pubUtils.round(pubUtils.getdouble(waresBatchMoney_128),2) + "                                ".substring(0, i1 - waresBatchMoney_128.length());
				}else{
					batchMoney_128 =  pubUtils.round(pubUtils.getdouble(waresBatchMoney_128),2) +" ";
				}
 				if(isShowProduct){
 					 context += (iBarcode_128.length() > 0 ? "["+iBarcode_128+"]" : "") +rowDate.get("WARENAME")+waresSpec +(TextUtils.isEmpty(productDate)?"":(" 生产日期:"+productDate))+"\n"+waresPackageNumber_128 + waresStockNum_128 +batchMoney_128 +"\n";
				}else{
					 context += (iBarcode_128.length() > 0 ? "["+iBarcode_128+"]" : "") +rowDate.get("WARENAME")+waresSpec +"\n"+waresPackageNumber_128 + waresStockNum_128 +batchMoney_128 +"\n";
				}
            }
            if(context.length() > 0){
				// The labels are included in the measurement here. When each labelled total fits
				// in 32, both share one line of 32 plus 32; otherwise they are printed on separate
				// lines.
				if (pubUtils.ecGetLength("合计数量:"+tvTotalNum.getText().toString().trim()) <= 32
						&& pubUtils.ecGetLength("合计金额:"+tvTotalMoney.getText().toString().trim()) <= 32) {
					context = context + pubUtils.ecSubstring("合计数量:"+tvTotalNum.getText().toString().trim(), 32, null)+pubUtils.ecSubstring("合计金额:"+tvTotalMoney.getText().toString().trim(), 32, null) + "\n" + "================================================" + "\n" +
	                        "打印时间：" + pubUtils.getCurrTime("yyyy-MM-dd HH:mm:ss") + "\n" +
	                        "打印人：" + publicValues.getOperatorName() + "\n \n \n \n";
				} else {
					context = context + "合计数量:" + tvTotalNum.getText().toString().trim() + "\n"
							+ "合计金额:" +tvTotalMoney.getText().toString().trim() + "\n"
							+ "================================================" + "\n"
							+ "打印时间：" + pubUtils.getCurrTime("yyyy-MM-dd HH:mm:ss") + "\n"
							+ "打印人：" + publicValues.getOperatorName() + "\n \n \n \n";
				}
            }
            return context;
		}else{
			return "";
		}
	}
}
