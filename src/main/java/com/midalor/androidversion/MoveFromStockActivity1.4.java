package com.midalor.androidversion;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.midalor.androidversion.activity.FromRepeatMoveInActivity;
import com.midalor.androidversion.activity.ScannerActivity;
import com.midalor.androidversion.activity.ZxingScannerActivity;
import com.midalor.androidversion.entity.KindInfo;
import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.entity.WareInfos;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.KeyBoardUtils;
import com.midalor.androidversion.utils.MyScrollListener;
import java.util.ArrayList;

/**
 * Entry screen for ware lines of a bill; billType picks the title and temp tables: 5 car
 * requisition, 6 car return, 8 sales order, 9 presale.
 */
public class MoveFromStockActivity1 extends Activity {
	public static MoveFromStockActivity1 moveActivity = null;
	private Button backButton;
	private EditText billMemoEditText;
	private int billType;
	private Button btnEditWare;
	private TextView bubbleTextView;
	private TextView chosedWareTextView;
	private String ctmIDString;
	private String ctmNameString;
	private String currKindNameString;
	private SQLiteDatabase db;
	private DrawerLayout dlHad;
	private int getDataStyle;
	private String id;
	private TextView impTextView;
	private int inStorehouseID;
	private LinearLayout llChoseStore;
	private LinearLayout llKind;
	private ListView lvHad;
	private ListView lvKinds;
	private ListView lvWares;
	private int outStorehouseID;
	private CrashApplication publicValues;
	private TextView queryBuilderTextView;
	private TextView recCntTextView;
	private Button saveButton;
	private TextView scanCodeTextView;
	private EditText srhWaresEditText;
	private TextView srhWaresTextView;
	private String tableNameString;
	private ToggleButton tb;
	private TextView timeTextview;
	private TextView titleTextView;
	private String tmp_d_TableName;
	private String tmp_m_TableName;
	private TextView totalMoneyTextView;
	private TextView tvRefresh;
	private TextView tvShowKind;
	private TextView tvTotalNum;
	private TextView tv_noware;
	private TextView tv_stnStoreName;
	private int currPosition = 0;
	private int oldPosition = -1;
	private int oldPosition1 = -1;
	private ArrayList<WareInfos> wareInfos = null;
	private ArrayList<KindInfo> kindInfos = null;
	private String SSRHWARES = "-97";
	private String currWareKindID = "0";
	private String rtnType = KINDMARK;
	private String currWareID = "0";
	private WareKindListAdapter wareKindListAdapter = null;
	private String TMP_POSSALE_TABLENAME = "tmp_possale";
	private String TMP_WAREMOVE_TABLENAME = "tmp_waremove";
	private boolean isShowKind = true;
	private BluetoothAdapter mBluetoothAdapter = null;
	private boolean isUpdate = false;
	private boolean isClick = true;
	private boolean isClickSave = true;
	private String currMobilecode = "";
	private String inStoreName = "";
	private String outStoreName = "";
	private boolean code = false;
	private boolean splitMark = false;
	private boolean choseProductdate = false;
	/**
	 * In-memory lines used in spec mode; wareIds also blocks changing the store once anything has
	 * been picked.
	 */
	ArrayList<SaleOrderInfo> saleOrders = new ArrayList<>();
	ArrayList<String> wareIds = new ArrayList<>();
	private int myPos = -1;
	private int refreshPosition = 0;
	private boolean isFstBar = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.movestockofkeybord);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
		MobileApplication.getInstance().addActivity(this);
		publicValues = (CrashApplication) getApplication();
		choseProductdate = pubUtils.getPermission(getApplicationContext(), "155", publicValues);
		isFstBar = pubUtils.getPermission(getApplicationContext(), "148", publicValues);
		// Static handle to the latest instance, replaced on every onCreate so other screens reach
		// the live activity.
		moveActivity = this;
		KeyBoardUtils.shared(MoveFromStockActivity1.this, handler);
		// 为0时禁用自定义键盘
		if (publicValues.getEditWareType() == 0) {
			KeyBoardUtils.dismissKeyBoard();
		}

		Intent tmpIntent = getIntent();
		currMobilecode = tmpIntent.getStringExtra("mobilecode");
		// A missing extra falls back to 5, so the screen opens as a requisition by default.
		billType = tmpIntent.getIntExtra("billtype",5);
		inStorehouseID = tmpIntent.getIntExtra("instorehouseid",0); // 入库房id
		outStorehouseID = tmpIntent.getIntExtra("outstorehouseid",0); // 出库房id
		tv_stnStoreName = (TextView)findViewById(R.id.tv_stnStoreName);
		llChoseStore =  (LinearLayout)findViewById(R.id.ll_choseStore);

		tvRefresh = (TextView)findViewById(R.id.tvRefreash);
		if(billType == 6){ //退货
			llChoseStore.setVisibility(View.VISIBLE);
			tv_stnStoreName.setVisibility(View.VISIBLE);
			inStoreName = tmpIntent.getStringExtra("instorehousename");// 入库房name
			outStoreName = tmpIntent.getStringExtra("outstorehousename"); // 出库房name

			// For a return with no given in-store, the station store is used, else the main store;
			// stnStoreID 0 and main store 3 give inStorehouseID 3.
			if(inStorehouseID == 0){// 未指定时取退货库或主库
				inStorehouseID = publicValues.getStnStoreID() == 0 ? publicValues.getMainStoreID() : publicValues.getStnStoreID();
				inStoreName = publicValues.getStnStoreID() == 0 ? publicValues.getMainStoreName() : publicValues.getStnStoreName();

			}
			// The chosen return store is written to shared application state, where the store
			// chooser and save can read it.
			publicValues.setStnStoreID1(inStorehouseID);
			publicValues.setStnStoreName1(inStoreName);
			tv_stnStoreName.setText("退货库房：" + inStoreName);

			if(pubUtils.isChoseStore(this,6,publicValues)){
				llChoseStore.setEnabled(true);
				tv_stnStoreName.setEnabled(true);
			}else {
				llChoseStore.setEnabled(false);
				tv_stnStoreName.setEnabled(false);
			}
			pubUtils.getStockInfos(this,publicValues.getLocalStoreID(),publicValues,0,false);
		}
		if(billType == 5){ //要货
			tvRefresh.setVisibility(View.VISIBLE);
			llChoseStore.setVisibility(View.VISIBLE);
			tv_stnStoreName.setVisibility(View.VISIBLE);
			outStoreName = tmpIntent.getStringExtra("outstorehousename"); // 出库房name
			inStoreName = tmpIntent.getStringExtra("instorehousename");// 入库房name
			tv_stnStoreName.setText("要货库房：" + outStoreName);
			// For a requisition the out-store is kept as the move-in store in shared state.
			publicValues.setMoveInStoreID1(outStorehouseID);
			publicValues.setMoveInStoreName1(outStoreName);
			if(pubUtils.isChoseStore(this,5,publicValues)){
				llChoseStore.setEnabled(true);
				tv_stnStoreName.setEnabled(true);
			}else {
				llChoseStore.setEnabled(false);
				tv_stnStoreName.setEnabled(false);
			}
		}

		ctmIDString = tmpIntent.getStringExtra("customerid");
		ctmNameString = tmpIntent.getStringExtra("customername");
		getDataStyle = publicValues.getGetDataMode();
		lvHad = (ListView) findViewById(R.id.lvhas);
		dlHad = (DrawerLayout) findViewById(R.id.dlMenu);

		// The chosen-wares list is rebuilt every time the drawer opens, so it reflects lines
		// entered since the last open.
		dlHad.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}
			@Override
			public void onDrawerOpened(View view) {
				openChosedWares1();
			}
			@Override
			public void onDrawerClosed(View drawerView) {
			}
			@Override
			public void onDrawerStateChanged(int newState) {
			}
		});
		saveButton = (Button) findViewById(R.id.header_right_tv);

		timeTextview = (TextView) findViewById(R.id.tv_time);
		// 商品分类展开/收起
		tb = (ToggleButton) findViewById(R.id.showOrnoKind);

		tvRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A manual refresh sets this to 1 before downloading; the automatic download at
				// creation runs with it still 0.
				refreshPosition = 1;
				downLoadMainData();
			}
		});
		tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				clearCurrFoucs();
				if (isChecked) {
					isShowKind = true;
					llKind.setVisibility(View.VISIBLE);
					tvShowKind.setBackgroundResource(R.drawable.left);

				} else {
					llKind.setVisibility(View.GONE);
					isShowKind = false;
					tvShowKind.setBackgroundResource(R.drawable.right);

				}
			}
		});
		id = tmpIntent.getStringExtra("_id");

		tv_noware = (TextView) findViewById(R.id.tv_noware);

		code = pubUtils.getPermission(this, "157", publicValues);

	    // 5 and 6 use the ware-move temp tables and 8 and 9 the POS-sale ones; any other billType
	    // leaves the table names null.
	    if(billType == 5 || billType == 6){//要货  退货
			tableNameString = TMP_WAREMOVE_TABLENAME;
			tmp_d_TableName = "tmp_waremove_d";
			tmp_m_TableName = "tmp_waremove_m";
			// Only requisitions and returns read permission 044 into splitMark; for 8 and 9 it
			// stays false.
			splitMark = pubUtils.getPermission(this, "044", publicValues) ;
		}else if(billType == 8 || billType == 9){
			tableNameString = TMP_POSSALE_TABLENAME;
			tmp_d_TableName = "tmp_possale_d";
			tmp_m_TableName = "tmp_possale_m";
		}
		// 建立和数据库的连接
		db = DatabaseManager.getInstance().openDatabase();

		// 商品分类
		llKind = (LinearLayout) findViewById(R.id.ll_kind);
		tvShowKind = (TextView) findViewById(R.id.tv_showkind);
		// 商品分类的显示与关闭
		tvShowKind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowKind) {
					View view = getCurrentFocus();
					if (view != null) {
						view.clearFocus();
					}
					llKind.setVisibility(View.GONE);

					isShowKind = false;
					tvShowKind.setBackgroundResource(R.drawable.right);
					tb.setChecked(false);
				} else {
					View view = getCurrentFocus();
					if (view != null) {
						view.clearFocus();
					}
					tvShowKind.setBackgroundResource(R.drawable.left);
					llKind.setVisibility(View.VISIBLE);
					isShowKind = true;
					tb.setChecked(true);
				}
			}
		});
		tv_stnStoreName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = getCurrentFocus();
				if (view != null) {
					view.clearFocus();
				}
				// The store is locked once lines exist for the current out/in pair, either in the
				// temp table or in memory; only then does the chooser open with request 11.
				int num = pubUtils.sltGetFieldAsInteger(MoveFromStockActivity1.this, tableNameString, "ifnull(count(*),0)",
						"out_storeid=? and in_storeid=?", new String[]
								{String.valueOf(outStorehouseID).toString(), String.valueOf(inStorehouseID).toString()});
				int num2 = wareIds.size();
				if (num > 0 || num2 > 0) {
					Toast.makeText(MoveFromStockActivity1.this, "已经录入商品，不能更改库房", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent(MoveFromStockActivity1.this, ChoseStoreActivity1.class);
					intent.putExtra("chosetype", 1);
					intent.putExtra("type",1);
					startActivityForResult(intent,11);
				}
			}
		});
		llChoseStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = getCurrentFocus();
				if (view != null) {
					view.clearFocus();
				}
				// Same lock and chooser as the store name label, so both views act alike.
				int num = pubUtils.sltGetFieldAsInteger(MoveFromStockActivity1.this, tableNameString, "ifnull(count(*),0)",
						"out_storeid=? and in_storeid=?", new String[]
								{String.valueOf(outStorehouseID).toString(), String.valueOf(inStorehouseID).toString()});
				int num2 = wareIds.size();
				if (num > 0 || num2 > 0) {
					Toast.makeText(MoveFromStockActivity1.this, "已经录入商品，不能更改库房", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent(MoveFromStockActivity1.this, ChoseStoreActivity1.class);
					intent.putExtra("chosetype", 1);
					intent.putExtra("type",1);
					startActivityForResult(intent,11);
				}
			}
		});
		// 编辑商品
		btnEditWare = (Button) findViewById(R.id.btn_editware);
		// The edit-ware button appears only when the custom keyboard is off (type 0).
		if (publicValues.getEditWareType() == 0) {
			btnEditWare.setVisibility(View.VISIBLE);
			btnEditWare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					View view = getCurrentFocus();
					if (view != null) {
						view.clearFocus();
					}
					intentToEditWare22();
				}
			});
		}
		srhWaresEditText = (EditText) findViewById(R.id.etSrhWares);
		srhWaresEditText.setFocusableInTouchMode(true);
		billMemoEditText = (EditText) findViewById(R.id.etBillMemo);

		tvTotalNum = (TextView) findViewById(R.id.tvTotalNum);
		totalMoneyTextView = (TextView) findViewById(R.id.tvTotalSale);
		queryBuilderTextView = (TextView) findViewById(R.id.tvCurrKindname);
		recCntTextView = (TextView) findViewById(R.id.tvRecCnt);
		srhWaresTextView = (TextView) findViewById(R.id.tvSrhWares);
		scanCodeTextView = (TextView) findViewById(R.id.tvScanCode);
		chosedWareTextView = (TextView) findViewById(R.id.tvChosedWare);
		// 查看当前已选品的点击事件
		chosedWareTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dlHad.isDrawerOpen(Gravity.RIGHT)) {
					dlHad.closeDrawer(Gravity.RIGHT);
				} else {
					dlHad.openDrawer(Gravity.RIGHT);
				}
			}
		});
		bubbleTextView = (TextView) findViewById(R.id.tvBubble);
		lvKinds = (ListView) findViewById(R.id.lvKinds); // 商品分类
		lvWares = (ListView) findViewById(R.id.lvWares); // 商品
		lvWares.setOnScrollListener(new MyScrollListener(this ));//listView滑动监听
		// 查询商品
		srhWaresTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = getCurrentFocus();
				if (view != null) {
					view.clearFocus();
				}
				// "-97" marks a free-text search in place of a ware kind; an empty search box
				// lists all wares.
				currWareKindID = SSRHWARES;
				if (srhWaresEditText.getText().toString().trim().equals("")) {
					queryBuilderTextView.setText("所有商品");
					chosedWareTextView.setBackgroundResource(R.color.TextColor03);
				} else {
					queryBuilderTextView.setText("包含'" + srhWaresEditText.getText().toString() + "'的商品");
					chosedWareTextView.setBackgroundResource(R.color.TextColor03);
				}
				SrhWareOrKinds();
			}
		});
		// 扫码查询
		scanCodeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = getCurrentFocus();
				if (view != null) {
					view.clearFocus();
				}
				Intent intent = new Intent();
				// Scanner setting 0 picks the built-in scanner, any other value the ZXing one; the
				// result returns with request 12.
				if (publicValues.getScannerCode() == 0) {
					intent.setClass(getApplicationContext(), ScannerActivity.class);
				} else {
					intent.setClass(getApplicationContext(), ZxingScannerActivity.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 12);
			}
		});
		if(billType == 6){ //退货导入
			impTextView = (TextView) findViewById(R.id.tvImport);
			impTextView.setVisibility(View.VISIBLE);
			impTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					View view1 = getCurrentFocus();
					if (view1 != null) {
						view1.clearFocus();
					}

					Integer localStoreID = publicValues.getLocalStoreID();
					// Null-safe compare: importing is refused when the local and station store are
					// equal, including both being null.
					if(localStoreID == null ? publicValues.getStnStoreID() == null : localStoreID.equals(publicValues.getStnStoreID())){
						ToastUtil.showShort(MoveFromStockActivity1.this,"退货库与本机库相同!");
						return;
					}
					// Counts the whole temp table with no store filter, so any entered line blocks
					// an import.
					int count = pubUtils.sltGetFieldAsInteger(MoveFromStockActivity1.this, "tmp_waremove", "ifnull(count(*),0)", null, null);

					if(count != 0){
						Toast.makeText(MoveFromStockActivity1.this, "已添加退货商品，不能导入！", Toast.LENGTH_SHORT).show();
						return;
					}

					String[] items = { "加载销售退货", "加载全部库存", "加载未配送订单" };

					AlertDialog.Builder builder_single = new AlertDialog.Builder(MoveFromStockActivity1.this);
					builder_single.setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int which) {
							// Case numbers follow the order of the items array; reordering the
							// items changes which screen opens.
							switch (which) {
								case 0:
									View view = getCurrentFocus();
									if (view != null) {
										view.clearFocus();
									}
									Intent intent1 = new Intent(getApplicationContext(),
											totalOfSalertnActivity.class);
									intent1.putExtra("instoreid",inStorehouseID);
									intent1.putExtra("instorename",inStoreName);
									intent1.putExtra("mark", "0");
									// Sales returns and undelivered orders both come back with
									// request 13.
									startActivityForResult(intent1, 13);
									break;
								case 1:
									view = getCurrentFocus();
									if (view != null) {
										view.clearFocus();
									}
									appeCurrStockNum();
									break;
								case 2:
									view = getCurrentFocus();
									if (view != null) {
										view.clearFocus();
									}
									Intent intent = new Intent(getApplicationContext(),
											TotalOfSaleOrderActivity.class);
									intent.putExtra("mark", "0");
									startActivityForResult(intent, 13);
									break;

								default:
									break;
							}
						}
					});
					builder_single.show();
				}
			});
		}else if(billType == 5){ //要货导入
			impTextView = (TextView) findViewById(R.id.tvImport);
			impTextView.setVisibility(View.VISIBLE);
			impTextView.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					View view1 = getCurrentFocus();
					if (view1 != null) {
						view1.clearFocus();
					}
					Integer localStoreID = publicValues.getLocalStoreID();
					if(localStoreID == null ? publicValues.getStnStoreID() == null : localStoreID.equals(publicValues.getStnStoreID())){
						ToastUtil.showShort(MoveFromStockActivity1.this,"要货库与本机库相同!");
						return;
					}
					int count = pubUtils.sltGetFieldAsInteger(MoveFromStockActivity1.this, "tmp_waremove", "ifnull(count(*),0)", null, null);

					if(count != 0){
						Toast.makeText(MoveFromStockActivity1.this, "已添加要货商品，不能导入！", Toast.LENGTH_SHORT).show();
						return;
					}

					String[] items = { "按配送订单出库","销售出库汇总"};

					AlertDialog.Builder builder_single = new AlertDialog.Builder(MoveFromStockActivity1.this);
					builder_single.setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int which) {
							switch (which) {

								case 0:
									// Started without a result, unlike the other import choices.
									Intent intent = new Intent(MoveFromStockActivity1.this, FromRepeatMoveInActivity.class);
									startActivity(intent);
								break;
								case 1:
									intent = new Intent(getApplicationContext(),
											TotalOfSaleActivity.class);
									intent.putExtra("mark", "0");
									intent.putExtra("instoreid",inStorehouseID);
									intent.putExtra("instorename",inStoreName);
									intent.putExtra("outstoreid",outStorehouseID);
									intent.putExtra("outstorename",outStoreName);
									// The sales-out summary gets both stores and returns with
									// request 15.
									startActivityForResult(intent, 15);
									break;

								default:
									break;
							}
						}
					});
					// Showing a dialog on a finishing activity would fail for lack of a window, so
					// it is skipped then.
					if(!isFinishing()){
						builder_single.show();
					}
				}
			});
		}
		lvWares = (ListView) findViewById(R.id.lvWares);
		// 保存
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = getCurrentFocus();
				if (view != null) {
					view.clearFocus();
				}

				// Guards against a double tap; every early return below sets isClickSave back to
				// true so the button works again.
				if (isClickSave) {
					isClickSave = false;
				} else {
					return;
				}

				// Saving is refused when the store on the far side of the move is the local store
				// itself.
				if(billType == 6 && publicValues.getLocalStoreID() == inStorehouseID){
					ToastUtil.showShort(MoveFromStockActivity1.this,"退货库与本机库相同!");
					isClickSave = true;
					return;
				}else if(billType == 5 && publicValues.getLocalStoreID() == outStorehouseID){
					ToastUtil.showShort(MoveFromStockActivity1.this,"要货库与本机库相同!");
					isClickSave = true;
					return;
				}

				if(!pubUtils.isCurrDate(MoveFromStockActivity1.this,publicValues)){
					isClickSave = true;
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(MoveFromStockActivity1.this, 5);
				View view1 = View.inflate(MoveFromStockActivity1.this, R.layout.checkbox_layout, null);
				CheckBox cb_print = (CheckBox) view1.findViewById(R.id.cb_print);


				builder.setView(view1);

				builder.setTitle("温馨提示!");
				builder.setMessage("是否保存申请数据？");
				builder.setCancelable(false);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isClickSave = true;
						// A successful save leaves isClick false; only a failed save re-arms it
						// here, so one dialog cannot write the bill twice.
						if (isClick) {
							isClick = false;
							Integer fid = pubUtils.sqlite_Tmp_waremoveToWaremove(MoveFromStockActivity1.this,
									publicValues.getOperatorCode(), publicValues.getOperatorName(),
									publicValues.getTerminalNo(), publicValues.getOperatorID(), publicValues,
									billType, billMemoEditText.getText().toString());
							// A positive fid is the saved bill; it is uploaded first, then printed
							// only if the box is ticked and a Bluetooth printer is found.
							if (fid > 0) {
								Toast.makeText(MoveFromStockActivity1.this, "数据已保存到本地", Toast.LENGTH_SHORT).show();

								//上传操作
								upDataToServer();
								isUpdate = true;

								if(cb_print.isChecked()){
									if (SrhBTDevices()) {
										PrnWareMoveBill(fid);
									}
								}
							} else {
								pubUtils.errDialog("保存数据失败！", MoveFromStockActivity1.this);
								isClick = true;
							}

						}

					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isClickSave = true;
					}
				});


				// Batch mode counts rows already in the temp table; spec mode counts the in-memory
				// lines, which saveDataToTmp must write before saving.
				int num = 0;
				if(publicValues.getEditWareType() == 0){//传统批次
					num = pubUtils.sltGetFieldAsInteger(MoveFromStockActivity1.this, tableNameString, "ifnull(count(*),0)", null, null);
				}else{//规格模式
					num = saleOrders.size();
				}

				if (num > 0) {
					if(publicValues.getEditWareType() != 0){
						saveDataToTmp();
					}else {
						save();
					}
				} else {
					// With nothing to save, the totals and search are reset and the button
					// re-armed.
					updaBubble();
					recCntTextView.setText("0");
					totalMoneyTextView.setText("0.00");
					srhWaresEditText.setText("");
					queryBuilderTextView.setText("");
					Toast.makeText(MoveFromStockActivity1.this, "没有可保存数据！", Toast.LENGTH_SHORT).show();
					isClickSave = true;
				}
			}


		});
		backButton = (Button) findViewById(R.id.header_left_tv);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Presale closes through its own path.
				if (billType == 9) {// 预售
					closeWindow1();
				} else {
					closeWindow();
				}

			}
		});
		titleTextView = (TextView) findViewById(R.id.header_text);
		if (billType == 5) {

			titleTextView.setText("车辆要货"); // 标题
			timeTextview.setVisibility(View.VISIBLE);
		} else if (billType == 6) {
			titleTextView.setText("车辆退货"); // 标题

		} else if (billType == 8) {
			titleTextView.setText("销售订货"); // 标题
		} else if (billType == 9) {
			titleTextView.setText("商品预售"); // 标题
		}


		// After a restart the lists, positions and kind state come from the bundle in place of
		// reloading; the kind panel is reshown to match isShowKind.
		if (savedInstanceState != null){
			saleOrders = savedInstanceState.getParcelableArrayList("saleorders");
			wareIds = savedInstanceState.getStringArrayList("ids");
			isShowKind = savedInstanceState.getBoolean("isshow",true);
			myPos = savedInstanceState.getInt("pos");
			currPosition = savedInstanceState.getInt("curpos");
			oldPosition = savedInstanceState.getInt("oldpos");
			oldPosition1 = savedInstanceState.getInt("oldpos1");
			wareInfos = savedInstanceState.getParcelableArrayList("wares");
			currWareKindID = savedInstanceState.getString("kindid");
			currKindNameString = savedInstanceState.getString("kindname");
			queryBuilderTextView.setText(savedInstanceState.getString("text"));
			currWareID = savedInstanceState.getString("wareid");
			rtnType = savedInstanceState.getString("type");
			kindInfos = savedInstanceState.getParcelableArrayList("kinds");
			if (wareKindListAdapter == null) {
				wareKindListAdapter = new WareKindListAdapter();
				lvKinds.setAdapter(wareKindListAdapter);
			} else {
				wareKindListAdapter.notifyDataSetChanged();
			}
			handler.sendEmptyMessage(101);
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
		}else {
			// A fresh start loads data and lists kinds; LoadData below runs in both cases.
			getData();
			SrhWareOrKinds();
		}
		LoadData();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A missing adapter only warns; saving still works, but printing cannot.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG).show();
		}

		// A requisition downloads main data on every creation.
		if(billType ==5){
			downLoadMainData();
		}
	}

}
