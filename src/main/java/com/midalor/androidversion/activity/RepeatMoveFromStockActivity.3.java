package com.midalor.androidversion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.midalor.androidversion.ChoseStoreActivity1;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.TotalOfSaleActivity;
import com.midalor.androidversion.TotalOfSaleOrderActivity;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.totalOfSalertnActivity;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.NetworkUtils;

/**
 * Screen for building a move or sale bill from local temporary tables. The bill type picks the
 * title: 5 is 车辆要货, 6 is 车辆退货, 8 is 销售订货 and 9 is 商品预售. Types 5 and 6 share the tmp_waremove
 * tables, and types 8 and 9 share the tmp_possale tables.
 */
public class RepeatMoveFromStockActivity extends Activity {
	/**
	 * Set to the current instance in onCreate.
	 */
	public static RepeatMoveFromStockActivity moveActivity;
	private int billType;
	private TextView titleTextView;
	private TextView recCntTextView;
	private TextView queryBuilderTextView;
	private TextView totalMoneyTextView;
	private TextView bubbleTextView;
	private TextView chosedWareTextView;
	private TextView scanCodeTextView;
	private TextView srhWaresTextView;
	private Button backButton;
	private Button saveButton;
	private EditText srhWaresEditText;
	private EditText billMemoEditText;
	private String id;
	private String ctmIDString, ctmNameString;
	private SQLiteDatabase db;
	private CrashApplication publicValues;
	private TextView tv_stnStoreName;
	private TextView tvRefresh;
	private DrawerLayout dlHad;
	private LinearLayout llChoseStore;
	private TextView tv_noware;
	private String rtn;
	private int getDataStyle;
	private TextView impTextView;
	private int inStorehouseID;
	private ListView lvHad;
	private ListView lvKinds;
	private ListView lvWares;
	private int outStorehouseID;
	private String tableNameString;
	private TextView timeTextview;
	private String tmp_d_TableName;
	private String tmp_m_TableName;
	private TextView tvTotalNum;
	/**
	 * Stored in currWareKindID to mark that the ware list comes from a text search rather than a
	 * chosen kind.
	 */
	private String SSRHWARES = "-97";
	private String currWareKindID = "0";
	private String TMP_POSSALE_TABLENAME = "tmp_possale";
	private String TMP_WAREMOVE_TABLENAME = "tmp_waremove";
	private BluetoothAdapter mBluetoothAdapter = null;
	private boolean isUpdate = false;
	/**
	 * Second guard inside the save dialog. It stays false after a successful save, so a later
	 * confirm only shows a toast and re-arms it.
	 */
	private boolean isClick = true;
	/**
	 * Guards against a double tap on the save button. Every branch that does not leave the screen
	 * sets it back to true.
	 */
	private boolean isClickSave = true;
	private String currMobilecode = "";
	private String inStoreName = "";
	private String outStoreName = "";
	private boolean code = false;
	private boolean splitMark = false;
	private boolean choseProductdate = false;
	private boolean isFstBar = false;
	/**
	 * Defaults to 1. When 0, a stock shortage never blocks saving, and the save dialog is shown
	 * whatever the table.
	 */
	private int ensurestatus = 1;

	@Override
	@SuppressWarnings("deprecation")
	@SuppressLint("SetTextI18n")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.repeat_movefromstock_layout);
		// 自定义标题
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);

		MobileApplication.getInstance().addActivity(this);

		publicValues = (CrashApplication) getApplication();

		choseProductdate= pubUtils.getPermission(this.getApplicationContext(), "155", publicValues);
		isFstBar = pubUtils.getPermission(this.getApplicationContext(), "148", publicValues);

		moveActivity = this;
		Intent intent = getIntent();
		currMobilecode = intent.getStringExtra("mobilecode");// 接收移动设备的唯一码
		
		billType = intent.getIntExtra("billtype", 5);
		inStorehouseID = intent.getIntExtra("instorehouseid", 0);
		outStorehouseID = intent.getIntExtra("outstorehouseid", 0);
		tvRefresh = (TextView) findViewById(R.id.tvRefreash);
		tv_stnStoreName = (TextView) findViewById(R.id.tv_stnStoreName);
		llChoseStore = (LinearLayout) findViewById(R.id.ll_choseStore);
		//有货可调
		lvHad = (ListView) findViewById(R.id.lvhas);
		dlHad = (DrawerLayout) findViewById(R.id.dlMenu);
		
		// A value of "0" here stops the stock-shortage dialog from blocking the save.
		rtn = pubUtils.sltGetFieldAsString(this, "normalparasetup", "paravalue", "code=?", new String[]{"022"});
		
		ensurestatus = intent.getIntExtra("ensurestatus", 1);
		
		initv();
		
		if(billType == 6) {
			llChoseStore.setVisibility(View.VISIBLE);
			tv_stnStoreName.setVisibility(View.VISIBLE);
			inStoreName = intent.getStringExtra("instorehousename");
			outStoreName = intent.getStringExtra("outstorehousename");
			// A return store of 0 means none was passed in. The vehicle store is used, or the main
			// store when no vehicle store is set.
			if(inStorehouseID == 0){
				// 未指定退货库房时，取车辆库，车辆库未设置则取主库
				inStorehouseID = publicValues.getStnStoreID() == 0 ? publicValues.getMainStoreID() : publicValues.getStnStoreID();
				inStoreName = publicValues.getStnStoreID() == 0 ? publicValues.getMainStoreName() : publicValues.getStnStoreName();
			} 
			
			// Store the chosen return store on the application object, so it is shared beyond this
			// screen.
			publicValues.setStnStoreID1(inStorehouseID);
			publicValues.setStnStoreName1(inStoreName);
			tv_stnStoreName.setText("退货库房：" + inStoreName);
			if (pubUtils.isChoseStore(RepeatMoveFromStockActivity.this, 6, publicValues)) {
				llChoseStore.setEnabled(true);
				tv_stnStoreName.setEnabled(true);
			} else {
				llChoseStore.setEnabled(false);
				tv_stnStoreName.setEnabled(false);
			}
			pubUtils.getStockInfos(RepeatMoveFromStockActivity.this, publicValues.getLocalStoreID(), publicValues, 0 ,false);
		}
		
		// For a request bill, the store goods are requested from is outStorehouseID. Its name is
		// saved to preferences and recorded as move-in store 1.
		if (billType == 5) {
			tvRefresh.setVisibility(View.VISIBLE);
			llChoseStore.setVisibility(View.VISIBLE);
			tv_stnStoreName.setVisibility(View.VISIBLE);
			outStoreName = intent.getStringExtra("outstorehousename");
			inStoreName = intent.getStringExtra("instorehousename");
			tv_stnStoreName.setText("要货库房：" + outStoreName);
			
			SharedPreferences mySharedPreferencesnew = getSharedPreferences("storenamefromnew", Activity.MODE_PRIVATE);
			Editor editornew = mySharedPreferencesnew.edit();
			editornew.putString("pcnew", outStoreName);
			editornew.apply();

			publicValues.setMoveInStoreID1(outStorehouseID);
			publicValues.setMoveInStoreName1(outStoreName);
			
			if (pubUtils.isChoseStore(RepeatMoveFromStockActivity.this, 5, publicValues)) {
				llChoseStore.setEnabled(true);
				tv_stnStoreName.setEnabled(true);
			} else {
				llChoseStore.setEnabled(false);
				tv_stnStoreName.setEnabled(false);
			}
		}
		ctmIDString = intent.getStringExtra("customerid");
		ctmNameString = intent.getStringExtra("customername");
		getDataStyle = publicValues.getGetDataMode();
		// 提交按钮
		saveButton = (Button) findViewById(R.id.header_right_tv);
		timeTextview = (TextView) findViewById(R.id.tv_time);
		tvRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				downLoadMainData();
			}
		});
		id = intent.getStringExtra("_id");
		tv_noware = (TextView) findViewById(R.id.tv_noware);
		code = pubUtils.getPermission(RepeatMoveFromStockActivity.this, "157", publicValues);
		
		// Only these four bill types set table names. Permission "044" is read only for move
		// bills.
		if (billType == 6 || billType == 5) {
			tableNameString = TMP_WAREMOVE_TABLENAME;
			tmp_d_TableName = "tmp_waremove_d";
			tmp_m_TableName = "tmp_waremove_m";
			splitMark = pubUtils.getPermission(RepeatMoveFromStockActivity.this, "044", publicValues);
		} else if (billType == 8 || billType == 9){
			tableNameString = TMP_POSSALE_TABLENAME;
			tmp_d_TableName = "tmp_possale_d";
			tmp_m_TableName = "tmp_possale_m";
		}
		
		db = DatabaseManager.getInstance().openDatabase();
		
		tv_stnStoreName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The store can change only while no rows exist for the current out/in store pair.
				// Otherwise entered wares would belong to the old pair.
				int count = pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity.this, tableNameString,"ifnull(count(*),0)","out_storeid=? and in_storeid=?",new String[]{String.valueOf(outStorehouseID).toString(),String.valueOf(inStorehouseID).toString()});
				if (count > 0) {
					Toast.makeText(RepeatMoveFromStockActivity.this, "已经录入商品，不能更改库房", 0).show();
				} else {
					Intent intent = new Intent(RepeatMoveFromStockActivity.this, ChoseStoreActivity1.class);
					intent.putExtra("chosetype", 1);
					intent.putExtra("type", 1);
					startActivityForResult(intent, 11);
				}
			}
		});
		llChoseStore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int count = pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity.this, tableNameString,"ifnull(count(*),0)","out_storeid=? and in_storeid=?",new String[]{String.valueOf(outStorehouseID).toString(),String.valueOf(inStorehouseID).toString()});
				if (count > 0) {
					Toast.makeText(RepeatMoveFromStockActivity.this, "已经录入商品，不能更改库房", 0).show();
				} else {
					Intent intent = new Intent(RepeatMoveFromStockActivity.this, ChoseStoreActivity1.class);
					intent.putExtra("chosetype", 1);
					intent.putExtra("type", 1);
					startActivityForResult(intent, 11);
				}
			}
		});
		srhWaresEditText = (EditText) findViewById(R.id.etSrhWares);
		billMemoEditText = (EditText) findViewById(R.id.etBillMemo);
		tvTotalNum = (TextView) findViewById(R.id.tvTotalNum);
		totalMoneyTextView = (TextView) findViewById(R.id.tvTotalSale);
		queryBuilderTextView = (TextView) findViewById(R.id.tvCurrKindname);
		recCntTextView = (TextView) findViewById(R.id.tvRecCnt);
		srhWaresTextView = (TextView) findViewById(R.id.tvSrhWares);
		scanCodeTextView = (TextView) findViewById(R.id.tvScanCode);// 扫码
		chosedWareTextView = (TextView) findViewById(R.id.tvChosedWare);
		
		chosedWareTextView.setOnClickListener(new OnClickListener() {

			@SuppressLint("RtlHardcoded")
			@Override
			public void onClick(View v) {
				if (dlHad.isDrawerOpen(Gravity.RIGHT)) {
					dlHad.closeDrawer(Gravity.RIGHT);
				} else {
					dlHad.openDrawer(Gravity.RIGHT);
				}
			}
		});

		bubbleTextView = (TextView) findViewById(R.id.tvBubble);// 泡泡
		lvKinds = (ListView) findViewById(R.id.lvKinds);
		lvWares = (ListView) findViewById(R.id.lvWares);
		
		srhWaresTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currWareKindID = SSRHWARES; // 查询商品标记
				if (srhWaresEditText.getText().toString().trim().equals("")) {
					queryBuilderTextView.setText("所有商品"); // 无查询条件
				} else {
					queryBuilderTextView.setText("包含'" + srhWaresEditText.getText().toString() + "'的商品");
				}
				SrhWareOrKinds();

			}
		});
		
		// Each time the drawer opens, the list of chosen wares is rebuilt.
		dlHad.setDrawerListener(new DrawerLayout.DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int newState) {
			}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {
				openChosedWares1();
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
			}
		});
		

		scanCodeTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), ScannerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 12);
			}
		});

		if (billType == 6) {
			impTextView = (TextView) findViewById(R.id.tvImport);
			impTextView.setVisibility(View.VISIBLE);
			impTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Integer localStoreID = publicValues.getLocalStoreID();
					// A null-safe comparison: two null IDs count as equal, and equal IDs block the
					// import.
					if (localStoreID == null ? publicValues.getStnStoreID() == null : localStoreID.equals(publicValues.getStnStoreID())) {
						ToastUtil.showShort(RepeatMoveFromStockActivity.this, "退货库房与本机库相同!");
					} else {
						// Importing is allowed only while tmp_waremove is empty, so imported rows
						// are never mixed with rows entered by hand.
						int chooseMMaterialNum = pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity.this, "tmp_waremove", "ifnull(count(*),0)", null,null);
						if (chooseMMaterialNum == 0) {
							final String[] choseDia = new String[] { "加载销售退货", "加载全部库存", "加载未配送订单" };
							Builder dia = new Builder(RepeatMoveFromStockActivity.this);
							dia.setTitle("请选择").setItems(choseDia, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int position) {
									Intent intent = null;
									switch (position) {
									case 0:
										intent = new Intent(getApplicationContext(), totalOfSalertnActivity.class);
										intent.putExtra("mark", "0");
										// Both import screens for returns report back under
										// request code 13.
										startActivityForResult(intent, 13);
										break;
									case 1:
										appeCurrStockNum();
										break;
									case 2:
										intent = new Intent(getApplicationContext(), TotalOfSaleOrderActivity.class);
										intent.putExtra("mark", "0");
										startActivityForResult(intent, 13);
										break;
									}
								}
							});
							if (!isFinishing()) {
								dia.show();
							}
						} else {
							Toast.makeText(RepeatMoveFromStockActivity.this, "已添加退货商品，不能导入！", 0).show();
						}
					}
				}
			});
		}
		
		else if (billType == 5) {
			impTextView = (TextView) findViewById(R.id.tvImport);
			impTextView.setVisibility(View.VISIBLE);
			impTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Integer localStoreID = publicValues.getLocalStoreID();
					if (localStoreID == null ? publicValues.getStnStoreID() == null : localStoreID.equals(publicValues.getStnStoreID())) {
						ToastUtil.showShort(RepeatMoveFromStockActivity.this, "要货库房与本机库相同!");
					} else {

						int chooseMMaterialNum = pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity.this, "tmp_waremove", "ifnull(count(*),0)",
								null, null);
						if (chooseMMaterialNum == 0) {
							final String[] choseDia = new String[] { "按配送订单出库", "销售出库汇总" };
							Builder dia = new Builder(RepeatMoveFromStockActivity.this);
							dia.setTitle("请选择").setItems(choseDia, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int position) {
									Intent intent = null;
									switch (position) {
									case 0:
										intent = new Intent(RepeatMoveFromStockActivity.this,FromRepeatMoveInActivity.class);
										intent.putExtra("instoreid", inStorehouseID);
										intent.putExtra("instorename", inStoreName);
										intent.putExtra("outstoreid", outStorehouseID);
										intent.putExtra("outstorename", outStoreName);
										// This option opens the order screen without waiting for a
										// result. Only the summary option below returns under code
										// 15.
										startActivity(intent);
										break;
									case 1:
										intent = new Intent(getApplicationContext(), TotalOfSaleActivity.class);
										intent.putExtra("mark", "0");

										intent.putExtra("instoreid", inStorehouseID);
										intent.putExtra("instorename", inStoreName);
										intent.putExtra("outstoreid", outStorehouseID);
										intent.putExtra("outstorename", outStoreName);
										startActivityForResult(intent, 15);
										break;
									}
								}
							});
							if (!isFinishing()) {
								dia.show();
							}
						} else {
							Toast.makeText(RepeatMoveFromStockActivity.this, "已添加要货商品，不能导入！", 0).show();
						}
					}
				}
			});
		}

		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isClickSave) {
					isClickSave = false;
					if (billType == 6 && (publicValues.getLocalStoreID() == inStorehouseID)) {
						ToastUtil.showShort(RepeatMoveFromStockActivity.this, "退货库房与本机库相同!");
						isClickSave = true;
					} else if (billType == 5 && (publicValues.getLocalStoreID() == outStorehouseID)) {
						ToastUtil.showShort(RepeatMoveFromStockActivity.this, "要货库房与本机库相同!");
						isClickSave = true;
					} else if (!pubUtils.isCurrDate(RepeatMoveFromStockActivity.this, publicValues)) {
						isClickSave = true;
					} else {
						// Counts every row in the bill table, whatever the store pair.
						int chooseNum = pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity.this, tableNameString, "ifnull(count(*),0)",null, null);
						if (chooseNum > 0) {
							// 检查库存是否足够
							if(!code && (billType == 5 || billType == 6)){
								StringBuffer packgene = new StringBuffer();
								String poSql = "";
								if (billType == 5) {
									// Finds wares whose requested quantity in small units
									// (usednum) is more than the main stock, and formats both
									// figures as packs. Negative or missing stock counts as 0.
									// With integer columns, fstpackgene=24, sndpackgene=6 and
									// usednum=53 give fstnum=53/24=2, remainder 5, sndnum=5/6=0
									// and smlnum=5. The text reads "2"+fstunit+"零5"+smallunit. A
									// pack size of 1 skips that level, and 零 joins a larger unit
									// to a non-zero small count.
									poSql = new StringBuffer("select wareid,name,case when usednum=0 then '0' else ''||case when fstnum<>0 then fstnum||fstunit else '' end ")
									.append("||case when sndnum<>0 then case when round(sndnum,1)=sndnum then abs(sndnum) else abs(round(sndnum,1)) end||sndunit else '' end ")
									.append("||case when (fstnum<>0 or sndnum<>0) and (smlnum<>0) then '零' else '' end ")
									.append("||case when smlnum<>0 then case when round(smlnum,1)=smlnum then abs(smlnum) else abs(round(smlnum,1)) end||smallunit else '' end end as packgene_num, ")
									.append("case when mainStocknum=0 then '0' else ''||case when fstnum1<>0 then fstnum1||fstunit else '' end ")
									.append("||case when sndnum1<>0 then case when round(sndnum1,1)=sndnum1 then abs(sndnum1) else abs(round(sndnum1,1)) end||sndunit else '' end ")
									.append("||case when (fstnum1<>0 or sndnum1<>0) and (smlnum1<>0) then '零' else '' end ")
									.append("||case when smlnum1<>0 then case when round(smlnum1,1)=smlnum1 then abs(smlnum1) else abs(round(smlnum1,1)) end||smallunit else '' end end as packgene_num1, ")
									.append("usednum,mainStocknum from  ")
									.append("(select wareid,name,fstunit,sndunit,smallunit,fstpackgene,sndpackgene,ifnull(usednum,0) as usednum,case when ifnull(mainStocknum,0)<0 then 0 else ifnull(mainStocknum,0) end as mainStocknum , ")
									.append("case when fstpackgene=1 then 0 else usednum/fstpackgene end fstnum,case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum, usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene- ")
									.append("(case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum, ")
									.append("case when fstpackgene=1 then 0 else mainStocknum/fstpackgene end fstnum1,case when sndpackgene=1 then 0 else (mainStocknum-(case when fstpackgene=1 then 0 else mainStocknum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum1, mainStocknum-(case when fstpackgene=1 then 0 else mainStocknum/fstpackgene end)*fstpackgene- ")
									.append("(case when sndpackgene=1 then 0 else (mainStocknum-(case when fstpackgene=1 then 0 else mainStocknum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum1")
									.append(" from  ")
									.append("(select wareid,fstunit,sndunit,wareunit as smallunit,fstpackgene,sndpackgene,sum(smlnumber) as usednum from tmp_waremove ")
									.append("group by wareid) e left join (select id,name,mainStocknum from wareinfo group by id) f  on e.wareid=f.id) ")
									.append("where usednum>mainStocknum").toString();
								} else if (billType == 6) {
									// Return bills check batch stock in warebatchtime. With
									// product dates on, the tmp rows and the stock are grouped and
									// joined per ware and product date. Otherwise they are grouped
									// per ware only, against the summed stock of every batch. The
									// output columns are wareid, warename, packgene_num,
									// packgene_num1, usednum, stocknum and productdate, in that
									// order.
									poSql = choseProductdate ? new StringBuffer("select wareid,warename,case when usednum=0 then '0' else ''||case when fstnum<>0 then fstnum||fstunit else '' end ")
											.append("||case when sndnum<>0 then case when round(sndnum,1)=sndnum then abs(sndnum) else abs(round(sndnum,1)) end||sndunit else '' end ")
											.append("||case when (fstnum<>0 or sndnum<>0) and (smlnum<>0) then '零' else '' end ")
											.append("||case when smlnum<>0 then case when round(smlnum,1)=smlnum then abs(smlnum) else abs(round(smlnum,1)) end||smallunit else '' end end as packgene_num, ")
											.append("case when stocknum=0 then '0' else ''||case when fstnum1<>0 then fstnum1||fstunit else '' end ")
											.append("||case when sndnum1<>0 then case when round(sndnum1,1)=sndnum1 then abs(sndnum1) else abs(round(sndnum1,1)) end||sndunit else '' end ")
											.append("||case when (fstnum1<>0 or sndnum1<>0) and (smlnum1<>0) then '零' else '' end ")
											.append("||case when smlnum1<>0 then case when round(smlnum1,1)=smlnum1 then abs(smlnum1) else abs(round(smlnum1,1)) end||smallunit else '' end end as packgene_num1, ")
											.append("usednum,stocknum,productdate from  ")
											.append("(select e.productdate productdate,wareid,warename,fstunit,sndunit,smallunit,fstpackgene,sndpackgene,ifnull(usednum,0) as usednum,case when ifnull(stocknum,0)<0 then 0 else ifnull(stocknum,0) end as stocknum , ")
											.append("case when fstpackgene=1 then 0 else usednum/fstpackgene end fstnum,case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum, usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene- ")
											.append("(case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum, ")
											.append("case when fstpackgene=1 then 0 else stocknum/fstpackgene end fstnum1,case when sndpackgene=1 then 0 else (stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum1, stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene- ")
											.append("(case when sndpackgene=1 then 0 else (stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum1")
											.append(" from  ")
											.append("(select wareid,warename,fstunit,sndunit,wareunit as smallunit,fstpackgene,sndpackgene,sum(smlnumber) as usednum, productdate from tmp_waremove ")
											.append("group by wareid,productdate) e left join (select wareid id,sum(stock_num) stocknum,productdate from warebatchtime group by id,productdate) f  on e.wareid=f.id and e.productdate = f.productdate) ")
											.append("where usednum>stocknum").toString()
									: new StringBuffer("select wareid,warename,case when usednum=0 then '0' else ''||case when fstnum<>0 then fstnum||fstunit else '' end ")
											.append("||case when sndnum<>0 then case when round(sndnum,1)=sndnum then abs(sndnum) else abs(round(sndnum,1)) end||sndunit else '' end ")
											.append("||case when (fstnum<>0 or sndnum<>0) and (smlnum<>0) then '零' else '' end ")
											.append("||case when smlnum<>0 then case when round(smlnum,1)=smlnum then abs(smlnum) else abs(round(smlnum,1)) end||smallunit else '' end end as packgene_num, ")
											.append("case when stocknum=0 then '0' else ''||case when fstnum1<>0 then fstnum1||fstunit else '' end ")
											.append("||case when sndnum1<>0 then case when round(sndnum1,1)=sndnum1 then abs(sndnum1) else abs(round(sndnum1,1)) end||sndunit else '' end ")
											.append("||case when (fstnum1<>0 or sndnum1<>0) and (smlnum1<>0) then '零' else '' end ")
											.append("||case when smlnum1<>0 then case when round(smlnum1,1)=smlnum1 then abs(smlnum1) else abs(round(smlnum1,1)) end||smallunit else '' end end as packgene_num1, ")
											.append("usednum,stocknum,productdate from  ")
											.append("(select productdate,wareid,warename,fstunit,sndunit,smallunit,fstpackgene,sndpackgene,ifnull(usednum,0) as usednum,case when ifnull(stocknum,0)<0 then 0 else ifnull(stocknum,0) end as stocknum , ")
											.append("case when fstpackgene=1 then 0 else usednum/fstpackgene end fstnum,case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum, usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene- ")
											.append("(case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum, ")
											.append("case when fstpackgene=1 then 0 else stocknum/fstpackgene end fstnum1,case when sndpackgene=1 then 0 else (stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum1, stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene- ")
											.append("(case when sndpackgene=1 then 0 else (stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum1")
											.append(" from  ")
											.append("(select wareid,warename,fstunit,sndunit,wareunit as smallunit,fstpackgene,sndpackgene,sum(smlnumber) as usednum,productdate from tmp_waremove ")
											.append("group by wareid) e left join (select wareid id,sum(stock_num) stocknum from warebatchtime group by id) f  on e.wareid=f.id) ")
											.append("where usednum>stocknum").toString();
								}

								StringBuffer text_costcom= new StringBuffer();
								Cursor cursor=null;
								try {
									cursor=db.rawQuery(poSql, null);
									if(cursor.getCount()>0){
										StringBuffer t =new StringBuffer();
										while(cursor.moveToNext()){
											// With product dates on, each shortage line also shows
											// the product date from column 6.
											if(choseProductdate && (billType == 6 || billType == 61)){
												int cannotSend = pubUtils.sltGetFieldAsInteger(
														getApplicationContext(), "wareinfo", "availabledays", "id = "+cursor.getInt(0), null);
												// When availabledays is 0, the ware is listed only
												// if its total use across all dates exceeds its
												// total batch stock. A shortage on a single date
												// alone is not enough.
												if(cannotSend == 0){
													// 无有效天数的商品按批次总库存判断
													if(pubUtils.sltGetFieldAsInteger(getApplicationContext(), "(select usenum,ifnull(stock,0) stock from "
															+"(select sum(smlnumber) usenum,wareid from tmp_waremove group by wareid) t "
															+"left join (select wareid,sum(stock_num) stock from warebatchtime where wareid ="+cursor.getInt(0)+")e on t.wareid = e.wareid where t.wareid = "+cursor.getInt(0)+")", "count(*)", "usenum>stock", null) > 0) {
														t.append(cursor.getString(1));
														t.append("[");
														t.append(cursor.getString(6));
														t.append("]");
														t.append("  ");
														t.append(cursor.getString(cursor.getColumnIndex("packgene_num")));
														t.append("(");
														t.append(cursor.getString(cursor.getColumnIndex("packgene_num1")));
														t.append(")");
														t.append("\n");
													}												
												}else {
													t.append(cursor.getString(1));
													t.append("[");
													t.append(cursor.getString(6));
													t.append("]");
													t.append("  ");
													t.append(cursor.getString(cursor.getColumnIndex("packgene_num")));
													t.append("(");
													t.append(cursor.getString(cursor.getColumnIndex("packgene_num1")));
													t.append(")");
													t.append("\n");
												}
											}else {
												// Without product dates, a line reads name,
												// requested packs and, in brackets, stock packs.
												t.append(cursor.getString(1));
												t.append("  ");
												t.append(cursor.getString(cursor.getColumnIndex("packgene_num")));
												t.append("(");
												t.append(cursor.getString(cursor.getColumnIndex("packgene_num1")));
												t.append(")");
												t.append("\n");
											}
										}
										if(t.length() > 0){
											text_costcom.append(t);
										}
									}
								} catch (Exception e) {

								} finally {
									if(cursor != null){
										cursor.close();
									}
								}
								// The shortage list blocks the save only when ensurestatus is not
								// 0 and parameter "022" is not "0". The button is re-armed before
								// returning.
								if (text_costcom.length() > 0 && ensurestatus != 0 && !rtn.equals("0")) {
									new Builder(RepeatMoveFromStockActivity.this,5).setTitle("以下商品库存不足:")
									.setMessage(text_costcom).setPositiveButton("确定", null).setCancelable(false).create().show();
									isClickSave = true;
									return;
								}
							}
							
							// Sale tables with ensurestatus not 0 take this path. Type 8 stops
							// here after re-arming, and type 9 returns its total to the caller.
							if (!tableNameString.equals(TMP_WAREMOVE_TABLENAME) && ensurestatus != 0){
								isClickSave = true;
								if (tableNameString.equals(TMP_POSSALE_TABLENAME)) {
									// Signed total rounded to 2 places. Rows with billtype 1 or 4
									// subtract, billtype 2 adds nothing, and every other billtype
									// adds. For example, a 100.00 sale and a 30.00 billtype 1 row
									// give 70.00.
									double totalsale = pubUtils.round(
											pubUtils.sltGetFieldAsDouble(
													RepeatMoveFromStockActivity.this,
													TMP_POSSALE_TABLENAME,
													"ifnull(sum(case when billtype=1 then -1*totalsale when billtype=2 then 0 when billtype=4 then -1*totalsale else totalsale end),0)",
													null, null), 2);
									if (billType == 9) {
										Intent _data = new Intent();
										_data.putExtra("billmoney", totalsale);
										_data.putExtra(
												"customerid",
												pubUtils.getInt(ctmIDString));
										_data.putExtra("customername",
												ctmNameString);
										_data.putExtra("storename",
												publicValues
														.getLocalStoreName());
										_data.putExtra("buyername",
												publicValues.getBuyerName());
										_data.putExtra(
												"billmemo",
												billMemoEditText.getText() == null ? ""
														: billMemoEditText
																.getText()
																.toString());
										setResult(RESULT_OK, _data);
										finish();
									}
								}
							} else {
								if (!isFinishing()) {
									Builder dia = new Builder(RepeatMoveFromStockActivity.this,5);
									View view = View.inflate(RepeatMoveFromStockActivity.this, R.layout.checkbox_layout, null);
									final CheckBox cbPrint = (CheckBox) view.findViewById(R.id.cb_print);


									dia.setView(view);
									dia.setTitle("温馨提示!").setMessage("是否保存申请数据？");
									dia.setCancelable(false);
									dia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													isClickSave = true;
													if (isClick) {

														isClick = false;
														// Moves the temporary rows into a saved bill. A
														// positive ID means the save succeeded.
														Integer id = pubUtils.sqlite_Tmp_waremoveToWaremove(RepeatMoveFromStockActivity.this, publicValues.getOperatorCode(), publicValues.getOperatorName(), publicValues.getTerminalNo(), publicValues.getOperatorID(), publicValues, billType, billMemoEditText.getText().toString());
														if (id.intValue() > 0) {
															Toast.makeText(RepeatMoveFromStockActivity.this, "数据已保存到本地", 0).show();
															// The upload and print are attempted only after the
															// local save succeeds. Printing also needs the box
															// ticked and a Bluetooth device found by
															// SrhBTDevices.
															upDataToServer();
															isUpdate = true;

															boolean isopen = cbPrint.isChecked();//是否选上打印
															if (isopen && SrhBTDevices()) {
																PrnWareMoveBill(id);
															}
														} else {
															pubUtils.errDialog("保存数据失败！", RepeatMoveFromStockActivity.this);
															isClick = true;
														}
													} else {
														isClick = true;
														ToastUtil.showShort(getApplicationContext(), "您的操作太频繁了");
													}
												}
											});
									dia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													isClickSave = true;
												}
											});
									dia.create().show();
								}
							}
						} else {
							// With nothing to save, the counters and search text are reset to
							// their empty state.
							updaBubble();
							recCntTextView.setText("0");
							totalMoneyTextView.setText("0.00");
							srhWaresEditText.setText("");
							queryBuilderTextView.setText("");
							Toast.makeText(RepeatMoveFromStockActivity.this, "没有可保存数据！", 0).show();
							isClickSave = true;
						}
					}
				}
			}
		});

		backButton = (Button) findViewById(R.id.header_left_tv);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Presale bills close through closeWindow1, and every other type through
				// closeWindow.
				if (billType == 9) {
					closeWindow1();
				} else {
					closeWindow();
				}
			}
		});
		titleTextView = (TextView) findViewById(R.id.header_text);
		if (billType == 5) {
			titleTextView.setText("车辆要货");
			timeTextview.setVisibility(View.VISIBLE);
		} else if (billType == 6) {
			titleTextView.setText("车辆退货");
		} else if (billType == 8) {
			titleTextView.setText("销售订货");
		} else if (billType == 9) {
			titleTextView.setText("商品预售");
		}

		SrhWareOrKinds();
		LoadData();

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A null adapter means the device has no Bluetooth. Only printing is lost, and the screen
		// keeps working.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "蓝牙设备不可用,无法打印!", 1).show();
		}
		
		// Request bills download main data on open only when a network is connected and a ping
		// succeeds. Otherwise the time label is set from the current local data.
		if(billType == 5) {
			if(NetworkUtils.isConnected()) {
				if(NetworkUtils.isAvailableByPing()){
					downLoadMainData();
				}else {
					timeTextviewSetText();
				}
			}else {
				timeTextviewSetText();
			}
		}
	}
}
