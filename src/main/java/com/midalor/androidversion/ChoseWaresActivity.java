/*
 * Lets the user pick wares for a bill and keeps each picked line as a row of the local tmp_possale
 * table, where rows are grouped by bill type. The left list shows ware kinds. A kind tap, a text
 * search, a scan or the history button sets currWareKindID, and SrhWareOrKindThread then runs the
 * matching query off the main thread and posts a code to handler, which fills the right list.
 * Tapping a ware either reloads its existing tmp_possale row or fetches prices through
 * GetWareInfoThread and getWareInfoshandler, then opens EditRepeatWareActivity. When that editor
 * returns, onResume and onActivityResult reread tmp_possale to refresh the totals, the
 * chosen-wares drawer and the tapped list row. The shared fields currWareKindID, rtnType,
 * wareInfos, currWareID, smlStore and productdate carry state between these steps, so they must be
 * set before the query or editor launch that reads them.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.activity.EditRepeatWareActivity;
import com.midalor.androidversion.activity.MultipstEditWareActivity;
import com.midalor.androidversion.activity.ScannerEditWareActivity;
import com.midalor.androidversion.activity.ZxingScannerEditActivity;
import com.midalor.androidversion.adapter.MultipstAdapter;
import com.midalor.androidversion.entity.MultiWare;
import com.midalor.androidversion.entity.Multispst;
import com.midalor.androidversion.utils.BillUtils;
import com.midalor.androidversion.utils.ChoseWaresUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.DecideUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.midalor.androidversion.view.CustListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Reads the extras billtype, billtype1, saleorder, style, ctmid, ctmname, chosebillno and
 * storehouseid. It works only through tmp_possale rows: it reads them, writes the memo and cost
 * columns, and deletes them on a confirmed exit. The ware lines themselves are written by the
 * editor activities it opens.
 */
public class ChoseWaresActivity extends Activity {
	
	private String tag="ChoseWaresActivity";
	private Cursor wareCursor;
	/**
	 * Index in the ware list of the last tapped ware, or -1 before any tap. onResume and handler
	 * message 777 use it to redraw just that row through updataView, rather than rebuilding the
	 * whole list.
	 */
	private int currPosition = -1;
	private TextView totalMoneyTextView;     //总金额
	private TextView recCntTextView;         //总条数
	private TextView queryBuilderTextView;   //查询条件文字
	private TextView srhWaresTextView;       //查询商品文字
	private TextView scanCodeTextView;       //扫码文字
	private TextView chosedWareTextView;     //已选商品文字
	private EditText srhWaresEditText;       //查询商品  输入框
	private EditText billMemoEditText;       //单据备注  输入框
	private TextView bubbleTextView;         //右上角 气泡 
	private ListView lvKinds;
	/**
	 * Custom list view whose isOnmeasure flag makes WaresListAdapter.getView return the bare
	 * recycled view, which skips the per-row database queries while the list is being measured.
	 */
	private CustListView lvWares;                        
	private RelativeLayout rl;
	private static final int SCANACTIVITY_CODE = 12;	//扫码跳转
	private static final int CHOSECOSTTYPE_CODE = 2;	//跳转回来选费用类型
	private CrashApplication publicValues;
	/**
	 * Selects the tmp_possale rows that belong to this screen. In most queries 0 also covers rows
	 * of types 21 and 23, and 1 also covers 12 and 13. Every other value matches its rows exactly.
	 */
	private int billType = 0;
	/**
	 * Compared only with 88, in the permission-based kind and ware filters, and otherwise passed
	 * on unchanged to the editors.
	 */
	private int billType1 = 0;
	private SQLiteDatabase db;
	/**
	 * Comma-separated ware ids returned by the server for the history view. A null value leaves
	 * the history list empty.
	 */
	private String IDS;
	private SimpleAdapter wareAdapter;

	/**
	 * Last barcode returned by the scanner. The scan query matches it against ibarcode and matches
	 * the search box text against barcodeinfo, and both are set to the same value when a scan
	 * result arrives.
	 */
	private String sScanResult = "";
	/**
	 * Rows shown in the right list. In kind drill-down they hold ID, CODE and NAME. In ware mode
	 * they also hold BASICSPEC, IBARCODE, PACKGENE_NUM, REMAINSTOCKNUM and the combination mark,
	 * and getSmlStore may add MNUM.
	 */
	private ArrayList<HashMap<String, String>> wareInfos = null;
	/**
	 * Scratch list of the ware rows to drop under the stock-hiding rule. It is rebuilt on each
	 * pass and then removed from wareInfos.
	 */
	private ArrayList<HashMap<String, String>> wareInfos1 = null;
	private ArrayList<HashMap<String, String>> kindInfos = null;
	private HashMap<String, String> hm = null;
	/**
	 * Sentinel ids stored in currWareKindID in place of a kindinfo id. SrhWareOrKindThread,
	 * onResume, onActivityResult and both handlers branch on them, and MULTIPST is also injected
	 * as the id of a kind row for bill types 0 and 1.
	 */
	private String SCHOSEDWARES = "-99";			//已选商品
	private String SSCANCODE = "-98";				//扫码
	private String SSRHWARES = "-97";				//查询商品
	private String HISSALES = "-96";				//历史销售
	private String MULTIPST = "-94";				//促销商品
	/**
	 * Values of rtnType, which tells handler message 101 whether wareInfos holds sub-kinds or
	 * wares.
	 */
	private String KINDMARK = "kind";
	private String WAREMARK = "ware";
	/**
	 * "0" makes the background query load the top-level kinds (parentid 1). Otherwise it holds the
	 * tapped kind's id or one of the sentinels above.
	 */
	private String currWareKindID = "0";
	/**
	 * Set by the background thread and read by the handler, so it always describes the most recent
	 * query.
	 */
	private String rtnType = KINDMARK;
	private String currWareID = "0";				//商品ID
	/**
	 * Stock text sent to the editor as "stocknum". It comes from the tapped row's PACKGENE_NUM,
	 * from the picked batch, or from getDesNum when the stock is recomputed per batch.
	 */
	private String currWareStockNum = "0";			//商品库存
	/**
	 * Comma-separated price and unit record. GetWareInfoThread writes it before posting, and
	 * getWareInfoshandler reads fields 0 to 12 from it by position.
	 */
	private String getWareInfosFromSrvString = "";
	private String currCtmID = "0";
	private String currCtmName = "";
	/**
	 * Cost id and name, used only for billType 42. They are restored from the colorcode and
	 * colorname columns of existing rows and passed to every editor as costid and costname.
	 */
	private String costIDString = "0";
	private String costNameString = "";
	/**
	 * Shared progress dialog that SrhWareOrKinds and getWareInfosFromSrv each replace. The
	 * handlers cancel whichever dialog was created last.
	 */
	private ProgressDialog pd;
	private LinearLayout costLinearLayout;
	private LinearLayout titleLinearLayout;
	private EditText costNameEditText;
	private TextView choseCostTextView;
	private String currKindNameString;
	/**
	 * Left and right list adapters. They are recreated when kinds load (message 0) and when wares
	 * load (message 101), and updataView needs the ware adapter to still match lvWares.
	 */
	private WareKindListAdapter wareKindListAdapter = null;
	private WaresListAdapter waresListAdapter = null;
	private TextView titleTextView;
	
	private int saleorder = 0;
	private Button saveButton;
	private Button backButton;
	private ListView lvHad;
	private TextView tv_noware;     //商品查询状态
	private SaleRtnWaresAdapter adapter;
	private DrawerLayout dlHad; //已选商品抽屉
	private TextView tvTotalNum;       //商品总数量
	private String choseBillNo = "";
	private TextView tvHistoryWare, 
					 tvImport,		//导入
					 tvRefresh;		//刷新
	/**
	 * Chosen-wares rows for the drawer, rebuilt by openChosedWares1. Item taps read "wareid" and
	 * "id" (the tmp_possale _id) from it.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
	private int style = 0;
	/**
	 * Remaining stock in small units, as text, passed to the editor as "smlstore". It comes from
	 * REMAINSTOCKNUM, from the picked batch, or from warebatchtime sums.
	 */
	private String smlStore = "0";
	/**
	 * Data mode captured in onCreate. onPause puts it back, and onDestroy then forces the mode to
	 * 1.
	 */
	private int getDataStyle;
	/**
	 * Batch date picked in the popup. getWareInfos resets it to "" on each new-entry path, and
	 * getWareInfoshandler sends it only when saleorder is not 25 and billType is not 1.
	 */
	private String productdate   ="";
	/**
	 * Result of permission "044". When it is false, wares with combination mark 1 or 3 are never
	 * hidden by the no-stock filter.
	 */
	private boolean splitMark = false;
	Subscription downMainWareInfos;
	/**
	 * Result of permission "155". When it is true and the bill is not an order (saleorder 25),
	 * ware taps go through the batch-date picker and stock is computed per batch.
	 */
	private boolean choseProductdate = false;
	/**
	 * Maps "wareid,date" to the tmp_possale _id. The ware list tap fills it for billType 0, and
	 * the batch picker reads it to reopen the matching row.
	 */
	private Map<String, String> stringList = new HashMap<>();
	/**
	 * Store id used to filter tmp_possale rows for the quantity text of bill types 0 and 2, and
	 * passed to the stock download.
	 */
	private String saleStorehouseID;

	@SuppressLint("ClickableViewAccessibility") @Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, and setFeatureInt after it,
		// otherwise the custom title bar is not applied.
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.repeat_saleorder);		
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
		
		//加入到列表中
		MobileApplication.getInstance().addActivity(this);
		publicValues = (CrashApplication) getApplication();
		// The static reference is replaced by each new instance and is cleared on destroy.
		choseWaresActivity = this;
		//商品分割
		splitMark = pubUtils.getPermission(ChoseWaresActivity.this, "044", publicValues);
		// Missing string extras come back as null. currCtmID is concatenated into SQL and passed
		// in selection arguments later, so callers are expected to supply ctmid.
		Intent intent = getIntent();
		billType = intent.getIntExtra("billtype", 0);
		billType1 = intent.getIntExtra("billtype1", 0);
		saleorder = intent.getIntExtra("saleorder", 0);
		style = intent.getIntExtra("style", 0);
		currCtmID = intent.getStringExtra("ctmid");
		currCtmName = intent.getStringExtra("ctmname");
		try {
			choseBillNo = intent.getStringExtra("chosebillno");
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvRefresh = (TextView) findViewById(R.id.tvRefreash);
		setImprot();
		// Only orders (saleorder 25) show the refresh button. For them the store is chosen from
		// the app settings: SaleOrderStoreID1 if it is nonzero, else SaleOrderStoreID if it is
		// nonzero, else the main store. For example, values 0, 5 and 3 give store 5.
		if (saleorder == 25) {
			tvRefresh.setVisibility(View.VISIBLE);
			tvRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The returned subscription is kept so that the subscriber can unsubscribe
					// itself once the lists have been reloaded.
					downMainWareInfos = downMainWareInfos(ChoseWaresActivity.this, pubUtils.getInt(saleStorehouseID), publicValues.getSrvUrl());
				}
			});

			int saleOrderStoreID1 = publicValues.getSaleOrderStoreID1();
			int localStoreID = saleOrderStoreID1 == 0 ? publicValues.getSaleOrderStoreID() == 0 ? publicValues.getMainStoreID()
					: publicValues.getSaleOrderStoreID() : publicValues.getSaleOrderStoreID1();
			saleStorehouseID = localStoreID + "";
		} else {
			saleStorehouseID = intent.getStringExtra("storehouseid");
		}
		// A billType 552 order overrides the computed store with the one from the intent.
		if (this.saleorder == 25 && this.billType == 552) {
			saleStorehouseID = intent.getStringExtra("storehouseid");
		}
		// Saved here so that onPause can put it back after other screens change it.
		getDataStyle = publicValues.getGetDataMode();
		tv_noware = (TextView) findViewById(R.id.tv_noware);
		rl = (RelativeLayout) findViewById(R.id.rlsaleorder);
		tvTotalNum = (TextView) findViewById(R.id.tvTotalNum);
		tvHistoryWare = (TextView)findViewById(R.id.tvHistoryWare);
		lvHad = (ListView)findViewById(R.id.lvhas);
		dlHad = (DrawerLayout) findViewById(R.id.dlMenu);
		choseProductdate = pubUtils.getPermission(getApplicationContext(), "155", publicValues);

		// Opened once per instance and matched by closeDatabase in onDestroy. Every query in this
		// class, including those from background threads, uses this handle.
		db = DatabaseManager.getInstance().openDatabase();
		
		// Only billType 42 shows the cost row and title, and only then are costNameEditText and
		// choseCostTextView initialised. Code that reads them for other bill types would hit null.
		if (billType == 42) {
			costLinearLayout = (LinearLayout)findViewById(R.id.llCost);
			costLinearLayout.setVisibility(View.VISIBLE);
			titleLinearLayout = (LinearLayout)findViewById(R.id.llTitle);
			titleLinearLayout.setVisibility(View.VISIBLE);
			
        	// If rows for this bill already exist, the cost previously chosen for them is restored
        	// from colorcode and colorname, so a reopened screen keeps its cost.
        	if (pubUtils.sltGetFieldAsInteger(ChoseWaresActivity.this, "tmp_possale", "ifnull(count(*),0)", "billtype=?", new String[]{""+billType})>0) {
        		costIDString = pubUtils.sltGetFieldAsString(ChoseWaresActivity.this, "tmp_possale", "colorcode", "billtype=?", new String[]{""+billType});
        		costNameString = pubUtils.sltGetFieldAsString(ChoseWaresActivity.this, "tmp_possale", "colorname", "billtype=?", new String[]{""+billType});
			}else {
				costIDString = "0";
				costNameString = "";
			}		
			// Tapping the blank layout moves focus onto it, which takes focus away from the edit
			// texts. Returning true consumes the touch.
			rl.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	rl.setFocusable(true);
	            	rl.setFocusableInTouchMode(true);
	            	rl.requestFocus();
	                return true;
	            }
	        });
			costNameEditText = (EditText)findViewById(R.id.etCostName);
			costNameEditText.setText(costNameString);
			// The tag carries the cost id. Save refuses an empty tag, and onActivityResult
			// replaces both the text and the tag from the "id,name" string that the chooser
			// returns.
			costNameEditText.setTag(costIDString);
			choseCostTextView = (TextView)findViewById(R.id.tvChoseCost);
			choseCostTextView.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					Intent choseCtmIntent = new Intent(ChoseWaresActivity.this, ChoseStoreActivity1.class);
    				choseCtmIntent.putExtra("chosetype", 4);
    				startActivityForResult(choseCtmIntent, CHOSECOSTTYPE_CODE);
				}
			});		
		}
		// The history button appears only for bill types 0, 1 and 22, the same set that
		// getHisSaleData accepts.
		if (billType == 0 || billType == 1 || billType == 22) {
			tvHistoryWare.setVisibility(View.VISIBLE);
			tvHistoryWare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					getHisSaleData();
				}
			});
		}
		srhWaresEditText = (EditText) findViewById(R.id.etSrhWares);
		billMemoEditText = (EditText) findViewById(R.id.etBillMemo);
		// Memo groups for this read: types 0 and 21 read the 0/21/23 rows, types 1 and 12 read the
		// 1/12 rows, and other types read their own rows. The memo shown comes from the first row
		// of that group.
		Cursor cursor = db.rawQuery("select ifnull(billmemo,'') from tmp_possale where billtype  " + ((billType == 0 || billType == 21) ? " in (0,21,23)" : (billType == 1 || billType == 12) ? " in (1,12)" : " = " + billType), null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			billMemoEditText.setText(cursor.getString(0) != null ? cursor.getString(0) : "");
		}
		cursor.close();
		totalMoneyTextView = (TextView) findViewById(R.id.tvTotalSale);
		queryBuilderTextView = (TextView) findViewById(R.id.tvCurrKindname);
		recCntTextView = (TextView) findViewById(R.id.tvRecCnt);
		srhWaresTextView = (TextView) findViewById(R.id.tvSrhWares);
		scanCodeTextView = (TextView) findViewById(R.id.tvScanCode);
		chosedWareTextView = (TextView)findViewById(R.id.tvChosedWare);
		// Toggles the right-hand drawer. Opening it fires onDrawerOpened, which rebuilds the
		// chosen-wares list.
		chosedWareTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dlHad.isDrawerOpen(Gravity.RIGHT)) {
					dlHad.closeDrawer(Gravity.RIGHT);
				} else {
					dlHad.openDrawer(Gravity.RIGHT);
				}
			}
		});
		bubbleTextView = (TextView) findViewById(R.id.tvBubble);
		lvKinds = (ListView) findViewById(R.id.lvKinds);
		lvWares = (CustListView) findViewById(R.id.lvWares);
		// An empty search box still runs the search. The query then becomes like '%%', which
		// matches every non-null searchnames, hence the "all wares" caption.
		srhWaresTextView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				currWareKindID = SSRHWARES;
				if (srhWaresEditText.getText().toString().trim().equals("")) {
					queryBuilderTextView.setText("所有商品");	
					tvHistoryWare.setBackgroundResource(R.color.TextColor03);
				}else {
					queryBuilderTextView.setText("包含'" + srhWaresEditText.getText().toString() + "'的商品");
					tvHistoryWare.setBackgroundResource(R.color.TextColor03);
				}	
				
				SrhWareOrKinds();		
			}
		});
		scanCodeTextView.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				// The phone device type uses the camera scanners after a camera permission check.
				// Other device types open PdaEditWareActivity with the same extras instead.
				if (publicValues.getSheBeiType().equals("手机")) {
					if (!DecideUtils.isCameraUseable(ChoseWaresActivity.this.getApplicationContext())) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(ChoseWaresActivity.this);
						dialog.setTitle("温馨提示!")
						.setMessage("没有拍照权限，无法调用摄像头!")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
									}
								})
						.create().show();
					}else {
						Intent intent = new Intent();
						// ScannerCode 0 selects ScannerEditWareActivity and any other value
						// selects the ZXing scanner. Either one returns its barcode under "result"
						// to onActivityResult as SCANACTIVITY_CODE.
						if (publicValues.getScannerCode()==0) {
							intent.setClass(ChoseWaresActivity.this.getApplicationContext(), ScannerEditWareActivity.class);
						}else {
							intent.setClass(ChoseWaresActivity.this.getApplicationContext(), ZxingScannerEditActivity.class);
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("billtype", billType);
						intent.putExtra("billtype1", billType1);
						intent.putExtra("style", style);
						intent.putExtra("edit", true);
						intent.putExtra("saleorder", saleorder);
						intent.putExtra("ctmid", currCtmID);
						intent.putExtra("ctmname", currCtmName);
						intent.putExtra("chosebillno", choseBillNo);
						ChoseWaresActivity.this.startActivityForResult(intent, SCANACTIVITY_CODE);
					}
				}else {
					// Started without expecting a result, so nothing comes back through
					// onActivityResult. The totals are refreshed by onResume when this screen
					// returns.
					Intent intent = new Intent(ChoseWaresActivity.this, PdaEditWareActivity.class);
					intent.putExtra("billtype", billType);
					intent.putExtra("billtype1", billType1);
					intent.putExtra("saleorder", saleorder);
					intent.putExtra("style", style);
					intent.putExtra("edit", true);
					intent.putExtra("ctmid", currCtmID);
					intent.putExtra("ctmname", currCtmName);
					intent.putExtra("chosebillno", choseBillNo);
					ChoseWaresActivity.this.startActivity(intent);
				}
						
			}
		});
		///设置确定按钮事件
		saveButton = (Button) findViewById(R.id.header_right_tv);
		saveButton.setText("确定");
		saveButton.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// For billType 42 the cost must have both a name and an id tag. The cost is then
				// written to every row of that bill type together with the memo, and the name is
				// returned to the caller under "costname".
				if (billType == 42) {
					if (TextUtils.isEmpty(costNameEditText.getText().toString())) {
						Toast.makeText(ChoseWaresActivity.this, "还未填写费用类型！", Toast.LENGTH_SHORT).show();
					}else if (TextUtils.isEmpty(costNameEditText.getTag().toString())) {
						Toast.makeText(ChoseWaresActivity.this, "请重新填写费用类型！", Toast.LENGTH_SHORT).show();
					}else {
						// A local variable that shadows the class field tag.
						String tag = costNameEditText.getTag().toString();
						ContentValues values = new ContentValues();
						values.put("colorcode", tag);
						values.put("colorname", costNameEditText.getText().toString());
						db.update("tmp_possale", values, "billtype=?",
								new String[]{""+billType});
						// Memo write groups: billType 0 writes the 0/21/23 rows, billType 1 writes
						// the 1/12/13 rows, and other types write their own rows. The bill lines
						// stay in tmp_possale for the caller to save.
						db.execSQL("update tmp_possale set billmemo = ? where billtype " + ((billType == 0) ? " in (0,21,23)" : (billType == 1) ? " in (1,12,13)" : " = " + billType),
								new Object[]{billMemoEditText.getText().toString().trim()});
						Intent data = new Intent();  
						data.putExtra("costname", costNameEditText.getText().toString());  
						data.putExtra("rtntype", "good");  
						ChoseWaresActivity.this.setResult(0, data);
						ChoseWaresActivity.this.finish();												
					}					
				}else {
					// Other bill types only persist the memo and close. The picked lines remain in
					// tmp_possale.
					db.execSQL("update tmp_possale set billmemo = ? where billtype " + ((billType == 0) ? " in (0,21,23)" : (billType == 1) ? " in (1,12,13)" : " = " + billType),
							new Object[]{billMemoEditText.getText().toString().trim()});
					ChoseWaresActivity.this.finish();
				}				
			}
		});
				
		backButton = (Button) findViewById(R.id.header_left_tv);
		// Back goes through the same confirmation as the hardware back key.
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});

		// Title by bill type: each of 0, 1, 22, 2 and 42 has one title for orders (saleorder 25)
		// and another for direct bills. Types 551, 552 and 661 have a single title, and any other
		// type keeps the layout's default title.
		titleTextView = (TextView) findViewById(R.id.header_text);
		if (billType == 0) {
			if (saleorder == 25) {
				titleTextView.setText("销售订货单");
			}else {
				titleTextView.setText("销售出库单");
			}			
		}else if (billType == 1) {
			if (saleorder == 25) {
				titleTextView.setText("销售退货订单");
			}else {
				titleTextView.setText("销售退货单");
			}
		}
		else if(billType==22){
			if (saleorder == 25) {
				titleTextView.setText("特价订货单");
			}else {
				titleTextView.setText("特价销售单");
			}
		}
		else if (billType == 2) {
			if (saleorder == 25) {
				titleTextView.setText("预售还货订单");
			}else {
				titleTextView.setText("预售还货单");
			}			
		}else if (billType == 42) {
			if (saleorder == 25) {
				titleTextView.setText("货抵费用订单");
			}else {
				titleTextView.setText("货抵费用");
			}		
		}else if (billType == 551) {
			titleTextView.setText("换货-入库");
		}else if (billType == 552) {
			titleTextView.setText("换货-出库");
		}else if (billType == 661) {
			titleTextView.setText("借货");
		}
		// The first load runs with currWareKindID "0", so it loads the kind list. Message 0 then
		// switches the right list to history for bill types 0, 1 and 22.
		SrhWareOrKinds();
		// Only opening the drawer does anything; it reloads the chosen wares, so edits made while
		// the drawer was closed appear.
		dlHad.setDrawerListener(new DrawerListener() {			
			@Override
			public void onDrawerStateChanged(int arg0) {			
			}			
			@Override
			public void onDrawerSlide(View arg0, float arg1) {		
			}			
			@Override
			public void onDrawerOpened(View arg0) {
				openChosedWares1();
			}			
			@Override
			public void onDrawerClosed(View arg0) {			
			}
		});
	}


	// 导入商品
	private void setImprot() {
		// The import button is shown only for billType 0. After confirmation
		// BillUtils.addAllWareToSale adds the store's stock: the order store for orders (saleorder
		// 25), otherwise the local store.
		tvImport = (TextView) findViewById(R.id.tvImport);
		if (billType == 0) {
			tvImport.setVisibility(View.VISIBLE);
			tvImport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(ChoseWaresActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
							.setTitle("温馨提示!")
							.setMessage("确定要导入全部库存吗?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									int salerStoreID = saleorder == 25 ? publicValues.getSaleOrderStoreID() : publicValues.getLocalStoreID();
									BillUtils.addAllWareToSale(getApplicationContext(), publicValues, salerStoreID, currCtmID, db, saleorder, currCtmName);
									// Only the totals are refreshed after the import; the ware
									// list keeps its old checkmarks until rows are redrawn.
									getNum();
								}
							}).setNegativeButton("取消", null)
							.create().show();
				}
			});
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back is consumed; other keys get default handling. Repeated back events from a held key
		// are ignored.
		if((keyCode == KeyEvent.KEYCODE_BACK)&&event.getRepeatCount()==0){
			// Only the first back event runs closeWindow. Events from a held key fall through to
			// the return, which still reports back as handled.
			closeWindow();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// openChosedWares1 normally closes wareCursor itself. This check covers a cursor left open
		// if the activity is destroyed in the middle of that method.
		if (wareCursor != null && wareCursor.isClosed() == false) {
			wareCursor.close();
		}
		// Balances the openDatabase call made in onCreate.
		DatabaseManager.getInstance().closeDatabase();	
		// Runs after onPause has put back the saved mode, so the mode left in place on exit is 1.
		publicValues.setGetDataMode(1);
		if (choseWaresActivity == this) {
			choseWaresActivity = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		// Puts back the data mode captured at creation while this screen is not in front.
		publicValues.setGetDataMode(getDataStyle);
	}	
	
	@Override
	public void onResume() {
		// Runs every time an editor closes, so the totals, the open drawer and the tapped row all
		// reflect what the editor wrote.
		getNum();
        if (dlHad.isDrawerOpen(Gravity.RIGHT)) {
        	openChosedWares1();
		}  
		// Promotion mode reloads the promotion list because editing changes which wares are still
		// selectable. Other modes only redraw the last tapped row.
		if (currWareKindID.equals(SCHOSEDWARES) || currWareKindID.equals(SSCANCODE)) {
			// 已选商品和扫码时不刷新列表
		} else if(currWareKindID.equals(MULTIPST)){
			getMultipst();
		}
		else if (waresListAdapter!=null&&currPosition!=-1) {
			waresListAdapter.updataView(currPosition,lvWares);
		}		        
		super.onResume();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch needs a result Intent. A scanner or chooser closed without data leaves the
		// screen unchanged.
		if (data != null) {
			// The scanned code becomes the search text and sScanResult. The scan query then runs,
			// and handler message 101 opens the editor directly when exactly one ware matches.
			if (requestCode == SCANACTIVITY_CODE) {
				Bundle b = data.getExtras(); //data为返回的对象
				if (b != null) {
					srhWaresEditText.setText(b.getString("result"));
					sScanResult = b.getString("result");
					queryBuilderTextView.setText("条码=" + b.getString("result"));
					tvHistoryWare.setBackgroundResource(R.color.TextColor03);
					currWareKindID = SSCANCODE;
					SrhWareOrKinds();
				}				
			}else if (requestCode == CHOSECOSTTYPE_CODE) {
				// The chooser returns "id,name". For example, "7,Fuel" puts 7 in the tag and
				// "Fuel" in the text field.
				String tag[] = data.getStringExtra("storeinfo").split(",");
				costNameEditText.setText(tag[1].toString());
				costNameEditText.setTag(tag[0].toString());
			}
			else if(requestCode == 23){
				getMultipst();
			} 
			else if(requestCode==13 && !currWareKindID.equals(MULTIPST)){
				if (waresListAdapter != null) {
					waresListAdapter.notifyDataSetChanged();
				}
				return;
			}
			// Request 8 is the editor opened by getWareInfos. When it comes back cancelled with
			// promotion bill type 23 or 13 on a type 0 or 1 bill, the ware list is redrawn, or in
			// promotion mode the promotions are reloaded while the drawer is open.
			if(requestCode == 8 && resultCode == Activity.RESULT_CANCELED
					&& (billType == 0 || billType == 1)
					&& (data.getIntExtra("billtype", 0)==23|| data.getIntExtra("billtype", 0)==13)
					) {
			   if (!currWareKindID.equals(MULTIPST)) {
				   if (waresListAdapter != null) {
					   waresListAdapter.notifyDataSetChanged();
				   }
		   		}else {
		   			if (dlHad.isDrawerOpen(Gravity.RIGHT)) {
		   				if (waresListAdapter != null) {
		   					waresListAdapter.notifyDataSetChanged();//促销商品点开编辑时
		   				}
		   				getMultipst();
					}						
				} 
			}
			
		}				
	}
	
	private void closeWindow() {
		// billType 2 closes without any prompt and keeps its rows.
		if (billType!=2) {
			// Counts the rows in this bill's group: 1 with 12 and 13, 0 with 21 and 23, and any
			// other type on its own. Zero rows closes at once, while one or more asks before
			// deleting.
			int count=0;
			if (billType == 1) {
				count=pubUtils.sltGetFieldAsInteger(ChoseWaresActivity.this, "tmp_possale", "ifnull(count(*),0)", "billtype in(?,?,?)",
						new String[]{String.valueOf(billType),String.valueOf(12),String.valueOf(13)});
			}else if (billType == 0) {
				count=pubUtils.sltGetFieldAsInteger(ChoseWaresActivity.this, "tmp_possale", "ifnull(count(*),0)", "billtype in(?,?,?)",
						new String[]{String.valueOf(billType),String.valueOf(21),String.valueOf(23)});
			}else {
				count = pubUtils.sltGetFieldAsInteger(ChoseWaresActivity.this, "tmp_possale", "ifnull(count(*),0)", "billtype=?", 
						new String[]{String.valueOf(billType)});
			}
			if (count>0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT); 
				AlertDialog dialog = builder.create();
				dialog.setTitle("询问");
				dialog.setMessage("退出将清除已录入商品，是否退出？");
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"取消",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0,int arg1){}
				});
				dialog.setButton(DialogInterface.BUTTON_POSITIVE,"确定",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Deletes the same group that was counted, so a confirmed exit discards
						// every picked line of this bill.
						if (billType == 1) {
							db.delete("tmp_possale", "billtype in(?,?,?)", new String[]{String.valueOf(billType),String.valueOf(12),String.valueOf(13)});
						}else if (billType == 0) {
							db.delete("tmp_possale", "billtype in(?,?,?)", new String[]{String.valueOf(billType),String.valueOf(21),String.valueOf(23)});
						}else {
							db.delete("tmp_possale", "billtype =?", new String[]{String.valueOf(billType)});

						}

						Intent data = new Intent();
						data.putExtra("costname", "");
						data.putExtra("rtntype", "good");
						ChoseWaresActivity.this.finish();
					}
				});
				dialog.show();
			}else {
				Intent data = new Intent();  
				data.putExtra("costname", "");  
				data.putExtra("rtntype", "good");  
				ChoseWaresActivity.this.finish();
			}
		}else {
			this.finish();
		}		
	}

	/**
	 * Recomputes the total quantity, line count and amount from the bill's rows, reading
	 * fstnumber, smlnumber and totalsale for the same bill-type groups used by closeWindow.
	 */
	private void getNum() {
		int fstNum = 0, sndNum = 0;
		double amount = 0;
		Cursor cursor = null;
		int recCnt = 0;
		double smlNum = 0.0;
		// Any parsing error stops the loop. The sums gathered so far are still shown, and the
		// cursor is closed in finally.
		try {
			String sSql =billType == 1 ? "select fstnumber,smlnumber,totalsale from tmp_possale where billtype in (1,12,13)" :
					(billType == 0 ? "select fstnumber,smlnumber,totalsale from tmp_possale where billtype in (0,21,23)" :
							"select fstnumber,smlnumber,totalsale from tmp_possale where billtype =" + billType);
			cursor = db.rawQuery(sSql, null);
			recCnt = cursor.getCount();
			while(cursor.moveToNext()){
				// In the "大单位合计" counting style each row's fstnumber holds first.second.small
				// units. For example, "2.1.3" adds 2 first units, 1 second unit and 3 small units.
				if(publicValues.getCountWareStyle().equals("大单位合计")){
					String[] number = cursor.getString(0).split("\\.");
					fstNum += pubUtils.getInt(number[0]);
					sndNum += pubUtils.getInt(number[1]);
					smlNum += (number.length==3 ? pubUtils.getdouble(number[2]) : pubUtils.getdouble(number[2]+"."+number[3]));
				}else{
					// In the other counting styles the quantity is simply the sum of smlnumber in
					// small units.
					smlNum += cursor.getDouble(1);
				}									
				amount += cursor.getDouble(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)cursor.close();
		}
		// Each nonzero part is followed by its unit name from the settings. For example, first
		// units 2, second units 0 and small units 3.5 give "2" plus the first unit, then "3.5"
		// plus the small unit. The small-unit part is rounded to 2 places with trailing zeros
		// dropped.
		String desNumString = (fstNum==0?"":fstNum + "" + publicValues.getFstWareUnit())+ (sndNum==0?"":sndNum +""+ publicValues.getSndUnit())+ 
				(smlNum==0.0?"": pubUtils.subZeroAndDot(pubUtils.round(smlNum, 2)+"") + "" + publicValues.getSmlUnit());
		// With all parts zero the text falls back to "0件".
		tvTotalNum.setText(desNumString.equals("") ? "0件": desNumString);
		recCntTextView.setText(String.valueOf(recCnt));
		totalMoneyTextView.setText(String.valueOf(pubUtils.round(amount, 2)));
		// The bubble shows the line count and is hidden when there are no lines.
		if (recCnt > 0) {
			bubbleTextView.setText(""+ recCnt);
			bubbleTextView.setVisibility(TextView.VISIBLE);
		} else {
			bubbleTextView.setText("");
			bubbleTextView.setVisibility(TextView.GONE);
		}
	}
	/**
	 * 套装组合商品  增加可添加数量
	 * @param wareInfos
	 */
	private void getSmlStore(ArrayList<HashMap<String, String>> wareInfos) {
		// Sets MNUM on combination wares to how many more can be added, based on stock. Orders
		// (saleorder 25) read wareinfo.mainStocknum, and other bills read summed
		// warebatchtime.stock_num. The result is converted to unit text with getDesNum.
		for (int i = 0, len = wareInfos.size(); i < len; i++) {
			Cursor suitList = null;
			// A row without COMBINATIONSPLIT_MARK would make this switch throw, so the loaded rows
			// are expected to carry that key.
			switch (wareInfos.get(i).get("COMBINATIONSPLIT_MARK")) {
			// Mark 1 takes the minimum, over the components, of component stock divided by the
			// quantity per set. For example, stocks 10 and 9 with 2 and 3 per set give min(5, 3) =
			// 3 sets.
			case "1":
				try {
					if(saleorder == 25){
						suitList = db.rawQuery("select min(mainStocknum/d_smlnumber) from (select mainStocknum,id from wareinfo where id in (select d_wareid from ware_combinationsplit where m_wareid = " + 
								wareInfos.get(i).get("ID") + "))w left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = " + wareInfos.get(i).get("ID"), null);
					}else {
						suitList = db.rawQuery("select min(stocknum/d_smlnumber) from (select sum(stock_num) stocknum,wareid id from warebatchtime where id in (select d_wareid from ware_combinationsplit where m_wareid = "+
											   wareInfos.get(i).get("ID")+") group by id)w left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = "+wareInfos.get(i).get("ID"), null);
					}	
					// Failures in any case are swallowed, which leaves MNUM unset so the row shows
					// stock without the parenthesised figure.
					if (suitList.moveToFirst()) {
						Cursor suitListCursor = db.rawQuery("select fstpackgene,sndpackgene,fstunit,sndunit,smallunit from wareinfo where id = " + wareInfos.get(i).get("ID"), null);
						suitListCursor.moveToFirst();
						wareInfos.get(i).put("MNUM", pubUtils.getDesNum(suitList.getDouble(0), suitListCursor.getDouble(0), suitListCursor.getDouble(1), suitListCursor.getString(2), suitListCursor.getString(3), suitListCursor.getString(4), 0));
						suitListCursor.close();
					}
				} catch (Exception e) {
				}finally{
					if(suitList != null){
						suitList.close();
					}					
				}
				break;
			// Mark 2 sums stock divided by quantity over the linked wares instead of taking the
			// minimum. For example, 10/2 and 9/3 give 8.
			case "2":
				try {
					if(saleorder == 25){
						suitList = db.rawQuery("select sum(mainStocknum/d_smlnumber) from (select mainStocknum,id from wareinfo where id in (select d_wareid from ware_combinationsplit where m_wareid = " + 
								wareInfos.get(i).get("ID") + "))w left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = " + wareInfos.get(i).get("ID"), null);
					}else {
						suitList = db.rawQuery("select sum(stocknum/d_smlnumber) from (select sum(stock_num) stocknum,wareid id from warebatchtime where id in (select d_wareid from ware_combinationsplit where m_wareid = "+
											   wareInfos.get(i).get("ID")+") group by id)w left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = "+wareInfos.get(i).get("ID"), null);
					}	
					if (suitList.moveToFirst()) {
						Cursor suitListCursor = db.rawQuery("select fstpackgene,sndpackgene,fstunit,sndunit,smallunit from wareinfo where id = " + wareInfos.get(i).get("ID"), null);
						suitListCursor.moveToFirst();
						wareInfos.get(i).put("MNUM", pubUtils.getDesNum(suitList.getDouble(0), suitListCursor.getDouble(0), suitListCursor.getDouble(1), suitListCursor.getString(2), suitListCursor.getString(3), suitListCursor.getString(4), 0));
						suitListCursor.close();
					}
				} catch (Exception e) {
				}finally{
					if(suitList != null){
						suitList.close();
					}
				}
				break;
			// Mark 3 handles a component: it finds the ware whose combination_split is 2 for it,
			// then computes that ware's stock times d_smlnumber minus the quantity already
			// entered.
			case "3":
				Cursor dList = null;
				try {
					// Only the first linked row is used when several exist.
					dList = db.rawQuery("select m_wareid,d_smlnumber from ware_combinationsplit where combination_split = 2 and d_wareid =  " + wareInfos.get(i).get("ID"), null);
					if (dList.moveToFirst()) {
						int wareID = dList.getInt(0);
						double num = dList.getDouble(1);
						if(saleorder == 25){
							suitList = db.rawQuery("select mainStocknum,t.smlnumber from wareinfo w left join tmp_possale t on w.id = t.wareid  where id = " + wareID, null);
						}else {
							// Outside orders, entered return lines (billtype 1 or 12) count as
							// negative, and only rows in the local store are subtracted.
							suitList = db.rawQuery("select stocknum,ifnull(t.smlnumber,0) from (select sum(stock_num) stocknum,wareid id from  warebatchtime group by id) w left join " +
												   "(select sum(case when billtype in(1,12) then -1  else 1 end *smlnumber) smlnumber,wareid from tmp_possale where storehouseid = "+
												    publicValues.getLocalStoreID()+" and wareid = " + wareID +") t on w.id = t.wareid  where id = " + wareID, null);
						}
						
						if (suitList.moveToFirst()) {
							// For example, stock 4 times 6 per unit minus 10 already entered gives
							// 14. MNUM is written only when the result is above zero.
							double temp = pubUtils.round(suitList.getDouble(0)*num - suitList.getDouble(1), 2);
							if (temp > 0) {
								Cursor suitListCursor = db.rawQuery("select fstpackgene,sndpackgene,fstunit,sndunit,smallunit from wareinfo where id = " + wareInfos.get(i).get("ID"), null);
								suitListCursor.moveToFirst();
								wareInfos.get(i).put("MNUM", pubUtils.getDesNum(temp, suitListCursor.getDouble(0), suitListCursor.getDouble(1), suitListCursor.getString(2), suitListCursor.getString(3), suitListCursor.getString(4), 0));
								suitListCursor.close();
							}
						}
					}
				} catch (Exception e) {
				}finally{
					if(dList != null)dList.close();
					if(suitList != null)suitList.close();					
				}
			}
		}
	}
	/**
	 * 显示可用促销商品
	 */
	private ArrayList<MultiWare> wareList;
	private void getMultipst() {		
		// Cleared on every call. The tap listener below refills it from the tapped promotion.
		wareList = new ArrayList<MultiWare>();
		// Loads the promotions that apply to this customer on an IO thread. Bill type 23 is used
		// for sale bills (0) and 13 for all others, and on error the adapter receives null.
		Observable.just("").map(new Func1<String, ArrayList<Multispst>>() {
			@Override
			public ArrayList<Multispst> call(String s) {
				return BillUtils.getMultipstBills(ChoseWaresActivity.this, db, currCtmID, billType == 0 ? 23 : 13, saleorder == 25);
			}
		}).observeOn(AndroidSchedulers.mainThread())
				.onErrorReturn(new Func1<Throwable, ArrayList<Multispst>>() {
					@Override
					public ArrayList<Multispst> call(Throwable throwable) {
						return null;
					}
				})
				.subscribeOn(Schedulers.io())
				.subscribe(new Action1<ArrayList<Multispst>>() {
					@Override
					public void call(final ArrayList<Multispst> multispsts) {
						MultipstAdapter pAdapter = new MultipstAdapter(ChoseWaresActivity.this, multispsts);
						lvWares.setAdapter(pAdapter);
						lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
								//可多选的促销只带入已勾选或未选过的商品
								if (multispsts.get(i).getIsChoseWare() == 8) {
									wareList.clear();
									int count = multispsts.get(i).getWares().size();
									ArrayList<MultiWare> wares = multispsts.get(i).getWares();
									for (int count1 = 0; count1 < count; count1++) {
										MultiWare wares1 = wares.get(count1);
										if (wares1.getIsChecked() == 8 || wares1.getIsChosed() == 0) {
											wareList.add(wares1);
										}
									}
								} else {
									wareList = multispsts.get(i).getWares();
								}
								IntentToEditware(i, multispsts);
							}
						});

						// A long press shows the tapped promotion's wares in a popup through
						// BillUtils.showMultipstInfo.
						lvWares.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
								new BillUtils().showMultipstInfo(ChoseWaresActivity.this, multispsts.get(position).getWares(), view);
								return false;
							}
						});
					}
				});
	}
	/**
	 *  历史销售商品
	 *
	 */
	protected void getHisSaleData() {
		// Switches the right list to the customer's sales history. Other bill types ignore the
		// call, which matters because message 0 calls it after every kind load.
		if  (billType == 0 || billType == 1 || billType == 22) {
			currWareKindID = HISSALES;
			rtnType = WAREMARK;
			queryBuilderTextView.setText("历史销售");	
			tvHistoryWare.setBackgroundColor(Color.WHITE);
			tv_noware.setVisibility(View.GONE);
			SrhWareOrKinds();
		}
	}
	
	/**
	 * Keeps only the comma-separated tokens that parse as long integers, trimmed, and drops the
	 * rest. For example, "12, 7,x," gives "12,7", and "" gives "", which makes the later in()
	 * clause empty.
	 */
	private String toIdList(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String s : ids.split(",")) {
			String id = s.trim();
			try {
				Long.parseLong(id);
			} catch (NumberFormatException e) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(id);
		}
		return sb.toString();
	}

	private void openChosedWares1() {
		
		// Releases the previous drawer cursor before querying again. Leaving it open would leak a
		// cursor on every drawer open.
		if(wareCursor != null){
			wareCursor.close();
			wareCursor = null;
		}
		tv_noware.setVisibility(View.GONE);
		// For billType 2, wares listed in ctm_prepayment_remainder for this customer are excluded
		// from the drawer.
		if (billType == 2) {
			wareCursor = db.query("tmp_possale", null, "billtype=? and wareid not in (select wareid from ctm_prepayment_remainder where customerid=?)", 
					new String[]{String.valueOf(billType),currCtmID}, null ,null,null,null);
		}else if (billType == 1) {
			wareCursor = db.query("tmp_possale", null, "billtype in(?,?,?)", 
					new String[]{String.valueOf(billType),"12",String.valueOf(13)}, null ,null,null,null);
		}else if (billType == 0) {
			wareCursor = db.query("tmp_possale", null, "billtype in(?,?,?)", 
					new String[]{String.valueOf(billType),String.valueOf(21),String.valueOf(23)}, null ,null,null,null);
		}else {
			wareCursor = db.query("tmp_possale", null, "billtype =?", 
					new String[]{String.valueOf(billType)}, null ,null,null,null);
		}
		// list is reused by the adapter and the click listener, so it is cleared rather than
		// replaced.
		list.clear();
		HashMap<String, String> sMap = null;
		
		while (wareCursor.moveToNext()) {
			sMap = new HashMap<String, String>();
			sMap.put("billtype", ""+ wareCursor.getInt(wareCursor.getColumnIndex("billtype")));
			sMap.put("warename", ""+ wareCursor.getString(wareCursor.getColumnIndex("warename")));
			sMap.put("warespec", ""+ wareCursor.getString(wareCursor.getColumnIndex("warespec")));
			sMap.put("smlsale", ""+ wareCursor.getString(wareCursor.getColumnIndex("smlsale")));
			sMap.put("descnum", ""+ wareCursor.getString(wareCursor.getColumnIndex("descnum")));
			sMap.put("totalsale", ""+ wareCursor.getString(wareCursor.getColumnIndex("totalsale")));
			sMap.put("wareid", ""+ wareCursor.getString(wareCursor.getColumnIndex("wareid")));
			// These two are stored without the "" prefix, so a null column stays null, while the
			// columns above become the text "null".
			sMap.put("productdate", wareCursor.getString(wareCursor.getColumnIndex("productdate")));
			sMap.put("warebarcode", wareCursor.getString(wareCursor.getColumnIndex("warebarcode")));
			sMap.put("id", wareCursor.getString(wareCursor.getColumnIndex("_id")));
			list.add(sMap);
		}
		if (wareCursor != null && wareCursor.isClosed() == false) {
			wareCursor.close();
		}
		adapter = new SaleRtnWaresAdapter(ChoseWaresActivity.this, list);
		lvHad.setAdapter(adapter);
		// Opens the exact tapped row by its _id, so lines that share a ware id but have different
		// dates or gift flags are edited separately.
		lvHad.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {			
				getWareInfos(list.get(position).get("wareid"), SCHOSEDWARES, view, list.get(position).get("id"));
			}
		});
		// For bill types 0 and 22 a long press lists the ware's price under each price system,
		// ordered by price system name. With no prices it shows a toast instead.
		if (billType == 0 || billType == 22) {
			lvHad.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {								
					List<Map<String,String>> data = new ArrayList<Map<String,String>>(); 
					HashMap<String, String> map=null;
					String wareID=list.get(position).get("wareid");
					Cursor cursor=db.rawQuery("select saleprice,p.name,fstsaleprice from WarePriceSystem join PriceSystem p on p.id = pricesystemid where wareid = "+wareID+" order by p.name", null);
					while (cursor.moveToNext()) {
						map=new HashMap<String, String>();
						map.put("name", cursor.getString(1));
						map.put("spece", list.get(position).get("warespec"));
						map.put("price", cursor.getString(0));
						map.put("fstprice", cursor.getString(2));
						data.add(map);
					}
					cursor.close();
					if(data.size()>0){
						LayoutInflater inflater =LayoutInflater.from(ChoseWaresActivity.this);  
						View treeList=inflater.inflate(R.layout.layout_mylist, null);   
						ListView tree = (ListView) treeList.findViewById(R.id.id_tree);
						SimpleAdapter simpleAdapter=new SimpleAdapter(ChoseWaresActivity.this, data, R.layout.item_popwindow, new String[]{"name","spece","price","fstprice"}, new int[]{R.id.name,R.id.spece,R.id.price,R.id.fstprice});
						tree.setAdapter(simpleAdapter);  

						Builder dialog = new AlertDialog.Builder(ChoseWaresActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						dialog.setTitle( list.get(position).get("warename")+"价格").setView(treeList).create().show();
					}
					else{
						ToastUtil.showShort(ChoseWaresActivity.this, "暂无历史信息");
					}
					return true;
				}
			});
		}
	}

	//查询商品或分类信息
	private void SrhWareOrKinds() {					
		// A new dialog is created on each call. The handler cancels pd when the result message
		// arrives, for codes 0, 1, 2 and 101.
		pd = new ProgressDialog(ChoseWaresActivity.this);
		pd.setTitle("获取商品相关信息");// 提示框标题
		pd.setMessage("正在从服务器获取数据，请稍候...");// 提示框显示信息
		pd.show();// 开启提示框
		// Runs on the thread pool. The Runnable reads currWareKindID and the edit texts when it
		// runs, so they must be set before this call.
		ThreadPoolManager.getInstance().execute(new SrhWareOrKindThread());
	}
	
	class SrhWareOrKindThread implements Runnable
	{
		@Override
		public void run() {
			// The what value picks the display: 0 for the kind list, 101 for wares or sub-kinds,
			// and 202 for promotion mode.
			Message msg = handler.obtainMessage();	
			// Views may only be touched on the main thread, so the no-ware label is hidden through
			// runOnUiThread.
			runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					tv_noware.setVisibility(View.GONE);
				}
			});	
			//分类信息
			if(currWareKindID.equals("0")){
				//是否添加'促销'
				if(billType == 0 || billType==1) {
					// For bill types 0 and 1 a promotion pseudo-kind with id MULTIPST and code
					// '00' is unioned with the top-level kinds before sorting by code.
					kindInfos = pubUtils.sltGetTableInfos(ChoseWaresActivity.this, "(select " + MULTIPST + " as id,'00' as code,'促销' as name union select id,code,name from kindinfo" +
							" where parentid = 1)", new String[]{"id", "code", "name"}, null, null,
							null, null, "code", null);
				}else {
					kindInfos = pubUtils.sltGetTableInfos(ChoseWaresActivity.this,"kindinfo", new String[]{"id","code","name"},
                            "parentid=?", new String[]{"1"}, null, null, "code", null); //主商品信息							
				}
				// 按权限过滤分类
				if (billType == 0 || billType == 21 || billType == 42|| billType==22) {
					boolean lapsed = pubUtils.getPermission(ChoseWaresActivity.this, "157", publicValues);
					boolean CMarkets = pubUtils.getPermission(ChoseWaresActivity.this, "132", publicValues);
				boolean RetailGiftShow = pubUtils.getPermission(ChoseWaresActivity.this, "142", publicValues);
				if (!lapsed) {
					if ((billType1 == 88 && (saleorder == 25 ? CMarkets : true))) { 
						if (RetailGiftShow) {
							kindInfos = ChoseWaresUtils.filterKinds(db, kindInfos, saleorder);
						}

					}
				}
				}
				msg.what = 0;
				//查询商品
			}else if(currWareKindID.equals(SSRHWARES)){
				rtnType = WAREMARK;
				// Doubling single quotes keeps the text inside the SQL literal. For example, O'K
				// becomes O''K.
				String srhText = srhWaresEditText.getText().toString().trim().replace("'", "''");
				if (saleorder == 25) {
					wareInfos = pubUtils.sltGetTableInfos(ChoseWaresActivity.this, pubUtils.sltGetChoseMainWareSql("where searchnames like '%" + srhText +
							"%' and length(Name)>0",currCtmID), new String[]{"ID", "CODE", "NAME", "BASICSPEC", "IBARCODE", "PACKGENE_NUM","REMAINSTOCKNUM","combinationsplit_mark"}, null, //主商品信息							
							null, null, null, "code", null);
				}else {
					wareInfos = pubUtils.sltGetTableInfos(ChoseWaresActivity.this, pubUtils.sltGetChoseWareSql("where searchnames like '%" + srhText +
							"%' and length(Name)>0",currCtmID), new String[]{"ID", "CODE", "NAME", "BASICSPEC", "IBARCODE", "PACKGENE_NUM","REMAINSTOCKNUM","combinationsplit_mark"}, null, //主商品信息							
							null, null, null, "code", null);
				}				
				msg.what = 101;
				//扫码
			}else if (currWareKindID.equals(SSCANCODE)) {
				rtnType = WAREMARK;
				String scanResult = String.valueOf(sScanResult).replace("'", "''");
				String barcode = srhWaresEditText.getText().toString().trim().replace("'", "''");
				if (saleorder == 25) {
					wareInfos = pubUtils.sltGetTableInfos(ChoseWaresActivity.this,pubUtils.sltGetChoseMainWareSql("where ibarcode='" + scanResult + "' or id in (select wareid from barcodeinfo where barcode='" + barcode + "')",currCtmID),
							new String[] { "ID", "CODE", "NAME", "BASICSPEC", "IBARCODE","PACKGENE_NUM" ,"REMAINSTOCKNUM","combinationsplit_mark"}, null, null, null, null, "code", null);
				}else {
					wareInfos = pubUtils.sltGetTableInfos(ChoseWaresActivity.this,pubUtils.sltGetChoseWareSql("where ibarcode='" + scanResult + "' or id in (select wareid from barcodeinfo where barcode='" + barcode + "')",currCtmID),
							new String[] { "ID", "CODE", "NAME", "BASICSPEC", "IBARCODE","PACKGENE_NUM" ,"REMAINSTOCKNUM","combinationsplit_mark"}, null, null, null, null, "code", null);
				}				
				msg.what = 101;
			}
			//历史销售
			else if (currWareKindID.equals(HISSALES)) {
				rtnType = WAREMARK;
				// currCtmID and the server URL are passed through unchanged.
				IDS=httpConn.getctmwaresales(currCtmID, publicValues.getSrvUrl());
				if (IDS!=null) {
					String idList = toIdList(IDS);
					if (saleorder == 25) {
						wareInfos = pubUtils.sltGetTableInfos(ChoseWaresActivity.this,
								pubUtils.sltGetChoseMainWareSql("where id in( " + idList + ")",currCtmID),
								new String[]{"ID", "CODE", "NAME", "BASICSPEC", "IBARCODE", "PACKGENE_NUM","REMAINSTOCKNUM","combinationsplit_mark"}, //主商品信息
								null, null, null, null, "code", null);
					}else {
						wareInfos = pubUtils.sltGetTableInfos(ChoseWaresActivity.this,
								pubUtils.sltGetChoseWareSql("where id in( " + idList + ")",currCtmID),
								new String[]{"ID", "CODE", "NAME", "BASICSPEC", "IBARCODE", "PACKGENE_NUM","REMAINSTOCKNUM","combinationsplit_mark"}, //主商品信息
								null, null, null, null, "code", null);
					}
				}else wareInfos=null;
				msg.what = 101;
				//促销商品
			}
			else if(currWareKindID.equals(MULTIPST)){
				rtnType = WAREMARK;
				msg.what = 202;
				//查询商品类别
			}
			else {
				// A kind that has child kinds shows those children. A kind without children shows
				// its wares.
				if ((pubUtils.sltGetFieldAsInteger(ChoseWaresActivity.this,"kindinfo", "ifnull(count(*),0)", 
	            		  "parentid=?", new String[]{currWareKindID}))>0) {
					rtnType = KINDMARK;
					wareInfos = pubUtils.sltGetTableInfos(ChoseWaresActivity.this,"kindinfo", new String[]{"ID","CODE","NAME"}, 
	            			  "parentid=?", new String[]{currWareKindID}, null, null, "code", null); //查询商品类别
				} else {	
					// Orders (saleorder 25) use the main-ware SQL builder and other bills the
					// regular one. Both return the same column set.
					rtnType = WAREMARK;
					if (saleorder==25) {
						wareInfos = pubUtils.sltGetTableInfos(ChoseWaresActivity.this, pubUtils.sltGetChoseMainWareSql("where kind=" + currWareKindID,currCtmID), new String[]{"ID", "CODE", "NAME", "BASICSPEC","IBARCODE", "PACKGENE_NUM","REMAINSTOCKNUM","combinationsplit_mark"}, 
								null, null, null, null, "code", null);
					}else {
						//查询商品
						wareInfos = pubUtils.sltGetTableInfos(ChoseWaresActivity.this, pubUtils.sltGetChoseWareSql("where kind=" + currWareKindID,currCtmID), new String[]{"ID", "CODE", "NAME", "BASICSPEC","IBARCODE", "PACKGENE_NUM","REMAINSTOCKNUM","combinationsplit_mark"}, //主商品信息							
								null, null, null, null, "code", null);

					}					
				}
				msg.what = 101;
			}			
			// The message is handled on the main thread, where handler lives.
			handler.sendMessage(msg);
		}		
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {		
			switch (msg.what) {
			// After the kinds load, getHisSaleData switches bill types 0, 1 and 22 to history. For
			// other bill types the right list stays as it was until a kind is tapped.
			case 0:
				pd.cancel();

				getHisSaleData();

				// An empty kind list leaves lvKinds without an adapter and shows a toast instead.
				if (kindInfos != null && kindInfos.size() > 0) {
					wareKindListAdapter = new WareKindListAdapter();
					lvKinds.setAdapter(wareKindListAdapter);
					lvKinds.setItemsCanFocus(true);
					lvKinds.setChoiceMode(ListView.CHOICE_MODE_SINGLE); // 单选模式
					lvKinds.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							HashMap<String, String> hmKind = kindInfos.get(position);
							// The selection is stored in the adapter and the list is invalidated,
							// so exactly one row is drawn white.
							wareKindListAdapter.setSelectItem(position);
							wareKindListAdapter.notifyDataSetInvalidated(); 
							currWareKindID = hmKind.get("ID").toString();
							currKindNameString = hmKind.get("NAME").toString();
							srhWaresEditText.setText("");
							queryBuilderTextView.setText(currKindNameString);	
							tvHistoryWare.setBackgroundResource(R.color.TextColor03);
							tv_noware.setVisibility(View.GONE);
							// The chosen-wares sentinel reloads the drawer rows and the promotion
							// id loads promotions. Any real kind id starts a new query.
							if (currWareKindID.equals(SCHOSEDWARES)) {
								openChosedWares1();
							} else if(currWareKindID.equals(MULTIPST)){									
								getMultipst();
							} else {
								SrhWareOrKinds();
							}
						}
					});
				}else {
					Toast.makeText(ChoseWaresActivity.this, "商品未分类", Toast.LENGTH_SHORT).show();
				}
				break;
			// Codes 1 and 2 are failure replies. They cancel the dialog and show a toast.
			case 1:
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取接口数据失败！", Toast.LENGTH_SHORT).show();			
				break;
			case 2:
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取服务器数据失败！", Toast.LENGTH_SHORT).show();
				break;
			case 101:
				pd.cancel();
				// A null or empty result clears the ware list and shows a no-match toast. A scan
				// also clears the search box.
				if (wareInfos != null && wareInfos.size()!=0) {
					//显示分类
					if (rtnType.equals(KINDMARK)) {
						wareAdapter = new SimpleAdapter(ChoseWaresActivity.this, wareInfos, 
		    					R.layout.item_chosecustomerkind, new String[] { "ID","NAME"}, 
		    					new int[] { R.id.tvKindID,R.id.tvKindName });
			    			lvWares.setAdapter(wareAdapter);
				    			lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    				@Override
				    				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				    					HashMap<String, String> hmKind = wareInfos.get(position);
				    					// The caption becomes a path. For example, kind "Drinks"
				    					// followed by sub-kind "Tea" shows "Drinks\Tea".
				    					currKindNameString = currKindNameString + "\\" + hmKind.get("NAME");
				    					queryBuilderTextView.setText(currKindNameString);
				    					tvHistoryWare.setBackgroundResource(R.color.TextColor03);
				    					currWareKindID = hmKind.get("ID");
				    					srhWaresEditText.setText("");
				    					SrhWareOrKinds();
				    				}
				    			});	
						//显示商品
					} else if (rtnType.equals(WAREMARK))	{
						// For these bill types getSmlStore always runs, so combination wares get
						// MNUM before any rows are hidden.
						if(billType == 0||billType==21||billType==23||billType==42||billType==22||billType==552){
							//按权限隐藏无库存商品
							boolean lapsed = pubUtils.getPermission(ChoseWaresActivity.this, "157", publicValues);
							boolean CMarkets = pubUtils.getPermission(ChoseWaresActivity.this, "132", publicValues);
							getSmlStore(wareInfos);
							if (!lapsed) {
								if ((billType1 == 88 && (saleorder == 25 ? CMarkets : true))
										) {
								
									// When the conditions match, wares with no positive stock are
									// hidden: PACKGENE_NUM null, "0" or containing "-". A ware
									// already entered on a return line (1, 12 or 13) stays visible
									// for bill types 0 and 22.
									wareInfos1=new ArrayList<>();
									int size = wareInfos.size();
									// Counts every return row regardless of ware. The per-ware
									// count below runs only when this is nonzero.
									int size1=pubUtils.sltGetFieldAsInteger(ChoseWaresActivity.this, "tmp_possale", "ifnull(count(*),0)", "billType= ? or billtype = ? or billtype = ?", 
											new String[]{"1",""+12,String.valueOf(13)});
									for(int j=0;j<size;j++) {
										int num=0;
										if((billType == 0||billType==22) && size1>0) {
											num=pubUtils.sltGetFieldAsInteger(ChoseWaresActivity.this, "tmp_possale", "ifnull(count(*),0)", "wareid = ? and (billType= ? or billtype = ? or billtype = ?)",
											new String[]{wareInfos.get(j).get("ID"),""+1,""+12,""+13}) ;
										}
										String typeString = wareInfos.get(j).get("PACKGENE_NUM");
										// Without permission "044", wares with combination mark 1
										// or 3 are never hidden. With it, every ware follows the
										// stock rule.
										if (!splitMark) {
											//套装、子商品不隐藏
											if (!wareInfos.get(j).get("COMBINATIONSPLIT_MARK").equals("1") && !wareInfos.get(j).get("COMBINATIONSPLIT_MARK").equals("3") &&
													(typeString == null || typeString.equals("0") ||typeString.contains("-")) && num==0) {
												wareInfos1.add(wareInfos.get(j));
											}
											
										}else {										
											if ((typeString == null || typeString.equals("0") ||typeString.contains("-")) && num==0) {
												wareInfos1.add(wareInfos.get(j));
											}
										}										
									}
										// removeAll compares maps by content, so any row equal to
										// a dropped one is removed as well.
										wareInfos.removeAll(wareInfos1);
									}
								
							}
						}
						// wareInfos can be empty here after filtering, and the label then reports
						// that no wares match.
						if (wareInfos==null) {
							tv_noware.setVisibility(View.VISIBLE);
						} else if (wareInfos.size() > 0) {
							tv_noware.setVisibility(View.GONE);
						}else{
							tv_noware.setVisibility(View.VISIBLE);
						}						
						// A scan with exactly one remaining match skips the list and goes straight
						// into the editor, with currPosition 0 so the first row is redrawn on
						// return.
						if (currWareKindID.equals(SSCANCODE)&&wareInfos.size()==1) {
							HashMap<String, String> hMap = wareInfos.get(0);
							currWareID = hMap.get("ID").trim();
							currWareStockNum = hMap.get("PACKGENE_NUM").trim();
							smlStore = hMap.get("REMAINSTOCKNUM");
							currPosition = 0;
							srhWaresEditText.setText("");                           
							getWareInfos(currWareID, currWareKindID, srhWaresEditText);		
						}else{
							// The adapter keeps the same list object as wareInfos, so the click
							// listener's position lookups match what is shown.
							waresListAdapter = new WaresListAdapter(wareInfos,ChoseWaresActivity.this);
							lvWares.setAdapter(waresListAdapter);
							// 设置商品的点击事件
							lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									srhWaresEditText.setText("");
									//已选商品
									if(currWareKindID.equals(SCHOSEDWARES)){
										// This branch fires only when the right list was filled
										// while currWareKindID held the chosen-wares sentinel.
										HashMap<String, String> hMap = wareInfos.get(position);
										smlStore = hMap.get("REMAINSTOCKNUM");
										currWareID = hMap.get("ID").trim();
										currWareStockNum = hMap.get("PACKGENE_NUM") == null ? "0" : hMap.get("PACKGENE_NUM").trim();
										getWareInfos(currWareID, currWareKindID, view);
										//查询商品或扫码
									}else {
										// Records the tapped ware's id, stock text and remaining
										// stock before getWareInfos reads them.
										HashMap<String, String> hMap = wareInfos.get(position);
										currWareID = hMap.get("ID").trim();
										currWareStockNum = hMap.get("PACKGENE_NUM") == null ? "0" : hMap.get("PACKGENE_NUM").trim();
										smlStore = hMap.get("REMAINSTOCKNUM");
										currPosition = position;
										// For sale bills this records, for the tapped ware, each
										// existing row's _id keyed by ware ID and product date. Rows
										// with an empty date use the ware ID as the date. The batch picker uses
										// this map to reopen the matching row. The query filters
										// only by wareid, and the map is never cleared, so keys
										// from earlier taps remain.
										if (billType == 0) {
											Cursor c = db.query("tmp_possale", null, "wareid=?",
													new String[]{currWareID}, null, null, null, null);
											if (c.getCount() > 0) {
												while (c.moveToNext()) {
													String date = c.getString(c.getColumnIndex("productdate"));
													// A null productdate is treated as empty.
													if (date == null || date.equals("")) {
														date = c.getString(c.getColumnIndex("wareid"));
													}
													stringList.put(currWareID + "," + date, c.getString(c.getColumnIndex("_id")));
												}
											}
											c.close();
										}
										getWareInfos(currWareID, currWareKindID, view);
									}
									
								}
							});
							// 设置商品长按事件
							if(billType == 0||billType==22){
								// Shows the same price-system popup as the drawer's long press,
								// using the list row's BASICSPEC and NAME.
								lvWares.setOnItemLongClickListener(new OnItemLongClickListener() {
									@Override
									public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {				
										
										List<Map<String,String>> data = new ArrayList<Map<String,String>>(); 
										HashMap<String, String> map = null;
										String wareID=wareInfos.get(position).get("ID");
										Cursor cursor=db.rawQuery("select saleprice,p.name,fstsaleprice from WarePriceSystem join PriceSystem p on p.id = pricesystemid where wareid = "+wareID+" order by p.name", null);
										while (cursor.moveToNext()) {
											map=new HashMap<String, String>();
											map.put("name", cursor.getString(1));
											map.put("BASICSPEC", wareInfos.get(position).get("BASICSPEC"));
											map.put("price", cursor.getString(0));
											map.put("fstprice", cursor.getString(2));
											data.add(map);
										}
										cursor.close();
										if(data.size()>0){									
											LayoutInflater inflater = LayoutInflater.from(ChoseWaresActivity.this);  
											View treeList=inflater.inflate(R.layout.layout_mylist, null);   
											ListView tree = (ListView) treeList.findViewById(R.id.id_tree);
											SimpleAdapter simpleAdapter=new SimpleAdapter(ChoseWaresActivity.this, data, R.layout.item_popwindow, new String[]{"name","BASICSPEC","price","fstprice"}, new int[]{R.id.name,R.id.spece,R.id.price,R.id.fstprice});
											tree.setAdapter(simpleAdapter);  
											
											Builder dialog = new AlertDialog.Builder(ChoseWaresActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
											dialog.setTitle(wareInfos.get(position).get("NAME")+"价格").setView(treeList).create().show();
										}
										else{
											ToastUtil.showShort(ChoseWaresActivity.this,"暂无历史信息");
										}																			
										return true;
									}
								});
							}
						}					
					}								
				}else {				
					// Removing the adapter also hides the old rows, so no stale results stay
					// visible.
					lvWares.setAdapter(null);
					if (currWareKindID.equals(SSCANCODE)) {
						srhWaresEditText.setText("");
					}					
					Toast.makeText(getApplicationContext(), "没有满足条件的记录!", Toast.LENGTH_SHORT).show();
				}				
				break;
			// Refreshes the totals, then rebuilds the drawer list in chosen or scan mode, or
			// otherwise redraws the last tapped row. It then falls into default, which only
			// breaks.
			case 777:
				getNum();
				if (currWareKindID.equals(SCHOSEDWARES)||currWareKindID.equals(SSCANCODE)) {
					queryBuilderTextView.setText("已选商品");	
					tvHistoryWare.setBackgroundResource(R.color.TextColor03);
					openChosedWares1();
				}else {
					if (waresListAdapter!=null && currPosition != -1) {
						waresListAdapter.updataView(currPosition,lvWares);
					}
				}				
			default:
				break;
			}
		}	
	};

	//获取商品服务器信息
	@SuppressLint("HandlerLeak")
	Handler getWareInfoshandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Runs after GetWareInfoThread has filled getWareInfosFromSrvString. It opens the
			// editor for a ware with no existing row, with zero quantities, and without expecting
			// a result, so onResume does the refresh.
			case 0:	
				pd.cancel();		 			
				// Field positions read below: 0 code, 1 name, 2 barcode, 3 spec, 4 and 5 pack
				// factors, 6 to 8 unit names, 9 first-unit price, 11 small-unit price and 12
				// normal small-unit price.
				final String[] fields=getWareInfosFromSrvString.split("\\,");
				Intent intent = new Intent(getApplicationContext(), EditRepeatWareActivity.class);
				intent.putExtra("style", style);
				intent.putExtra("saleorder", saleorder);
				// A scanned ware is marked with path 8 for the editor.
				if (currWareKindID.equals(SSCANCODE)) {
					intent.putExtra("path", 8);
				}
				intent.putExtra("wareid", currWareID);
				intent.putExtra("warecode", fields[0]);
				intent.putExtra("warebarcode", fields[2]);
				intent.putExtra("warename", fields[1]);
				intent.putExtra("warespec", fields[3]);
				intent.putExtra("fstpackgene", pubUtils.getdouble(fields[4]));
				intent.putExtra("sndpackgene", pubUtils.getdouble(fields[5]));
				intent.putExtra("normalsmlsale", pubUtils.getdouble(fields[12]));
				// With the last-sale setting on, return bills start at the customer's last average
				// prices from sale_last_avgprice. When no such row exists or the query fails, the
				// server prices are used.
				if(billType == 1 && publicValues.IsSaleRtnLastSale()){
					Cursor cix = null;
					try {
						cix = db.rawQuery("select avg_smlsale,avg_fstsale from sale_last_avgprice where wareid = "+currWareID+" and customerid = "+currCtmID, null);
						if (cix.getCount()>0) {
							cix.moveToFirst();
							intent.putExtra("fstsale", cix.getDouble(1));//一级售价 上期售价
							intent.putExtra("smlsale", cix.getDouble(0));//小单位售价 上期售价
						}else {
							intent.putExtra("fstsale", pubUtils.getdouble(fields[9])); //一级售价
							intent.putExtra("smlsale", pubUtils.getdouble(fields[11])); //小单位售价
						}
					} catch (Exception e) {
						intent.putExtra("fstsale", pubUtils.getdouble(fields[9])); //一级售价
						intent.putExtra("smlsale", pubUtils.getdouble(fields[11])); //小单位售价
					}finally{
						if(cix != null)cix.close();
					}				
				}else {
					intent.putExtra("fstsale", pubUtils.getdouble(fields[9])); //一级售价
					intent.putExtra("smlsale", pubUtils.getdouble(fields[11])); //小单位售价
				}				
				// "0.0.0" is the empty first.second.small quantity that getNum parses.
				intent.putExtra("fstnumber", "0.0.0");
				intent.putExtra("totalsale", 0.0);
				intent.putExtra("detailmemo", "");
				intent.putExtra("chosebillno", choseBillNo);
				intent.putExtra("smlunit", fields[8]);
				intent.putExtra("fstunit", fields[6]);
				intent.putExtra("sndunit", fields[7]);
				// A batch date is passed only outside orders and return bills. In all other cases
				// both date extras are empty.
				if(saleorder != 25 && billType != 1){
					try {
						intent.putExtra("productdate", productdate);
						intent.putExtra("giftproduct", productdate);
					} catch (Exception e) {
						intent.putExtra("giftproduct", "");
						intent.putExtra("productdate", "");
					}				
				}else {
					intent.putExtra("productdate", "");
					intent.putExtra("giftproduct", "");
				}
				
					
				intent.putExtra("billtype", billType);
				intent.putExtra("ctmid", currCtmID);
				intent.putExtra("ctmname", currCtmName);
				intent.putExtra("stocknum", currWareStockNum);
				intent.putExtra("giftfstnumber", "0.0.0");
				intent.putExtra("costid", costIDString);
				intent.putExtra("costname", costNameString);
				intent.putExtra("billtype1", billType1);	
				intent.putExtra("smlstore", smlStore);	
				// multipst_billno carries the ware id in this new-entry case.
				intent.putExtra("multipst_billno", currWareID);
				intent.putExtra("isNew", true);
				startActivity(intent);
				break;
			case 1:
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取接口数据失败！", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取服务器数据失败！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	//从服务器获取商品信息
	private void getWareInfosFromSrv() {				
		// Replaces pd with a new dialog. getWareInfoshandler cancels it on every reply code.
		pd = new ProgressDialog(ChoseWaresActivity.this);
		pd.setTitle("获取数据");// 提示框标题
		pd.setMessage("正在从服务器获取数据，请稍候...");// 提示框显示信息
		pd.show();// 开启提示框
		//启动一个线程执行获取商品信息
		ThreadPoolManager.getInstance().execute(new GetWareInfoThread());
	}
	
	/**
	 * Fetches the customer-specific price record for currWareID on the pool thread.
	 */
	class GetWareInfoThread implements Runnable
	{
		@Override
		public void run() {
			Message msg = getWareInfoshandler.obtainMessage();			
			// The shared string is written before sendMessage, so the handler reads the fresh
			// value.
			getWareInfosFromSrvString = pubUtils.sltGetCtmWarePrice(ChoseWaresActivity.this,currCtmID,currWareID);
			msg.what = 0;
			getWareInfoshandler.sendMessage(msg);
		}		
	}
	
	/**
	 * Opens the editor for a tapped ware. Existing rows of this bill's group are reused for every
	 * bill type except 0; type 0, and any ware without rows, takes the new-entry path, which may
	 * show the batch picker before fetching prices.
	 */
	private void getWareInfos(String pWareID,String pKindID, View view){
		final String wareID = pWareID;
		final String kID = pKindID;	
		final Cursor currRec;
		tv_noware.setVisibility(View.GONE);
		// Looks up the ware's rows in the same bill-type group used elsewhere.
		if(billType == 1){
			currRec = db.query("tmp_possale", null, " wareid=? and billtype in(?,?,?)", 
					new String[]{""+wareID,""+billType,"12",String.valueOf(13)}, null ,null,null,null);
		}else if (billType == 0) {
			currRec = db.query("tmp_possale", null, " wareid=? and billtype in(?,?,?) ", 
					new String[]{""+wareID,""+billType,"21","23"}, null ,null,null,null);
		}else{
			currRec = db.query("tmp_possale", null, " wareid=? and billtype =? ", 
					new String[]{""+wareID,""+billType}, null ,null,null,null);
		}		
		// billType 0 never reuses rows here. Its existing lines are reached through the batch
		// picker and stringList, or through the drawer by _id.
		if(currRec.getCount() > 0 && billType != 0){
			Intent intent = new Intent(getApplicationContext(), EditRepeatWareActivity.class);
			intent.putExtra("style", style);
			intent.putExtra("saleorder", saleorder);
			if (kID.equals(SSCANCODE)) {
				intent.putExtra("path", 8);
			}
			// Gift quantity, gift date and memo gathered across the rows; defaults are filled in
			// after the loop.
			String _giftproduct = "";
			String _giftfstnumber = "";
			String _detailmemo = "";
			// The first row supplies the main fields. Later rows only supply gift quantity, gift
			// date and, if still empty, the memo.
			while(currRec.moveToNext()){
				if(currRec.isFirst()){
					// If the first row is a promotion line (23 or 13), BillUtils.intentToEditWare
					// opens the promotion editor instead, and the cursor is closed before
					// returning.
					if(currRec.getInt(currRec.getColumnIndex("billtype")) == 23  || currRec.getInt(currRec.getColumnIndex("billtype")) == 13){
						new BillUtils().intentToEditWare(this, db, intent, billType1, currRec.getInt(currRec.getColumnIndex("billtype")), 
								currRec.getString(currRec.getColumnIndex("multipst_billno")), currRec.getString(currRec.getColumnIndex("multipst_name")), currCtmID, currCtmName, saleorder == 25);
						currRec.close();
						return;
					}else{
						// With per-batch stock, a row with no date, or with a date missing from
						// warebatchtime, uses the stock of the undated batch. Otherwise the stock
						// of that date's batch is used.
						if(choseProductdate && saleorder != 25){
							String productdate =  currRec.getString(currRec.getColumnIndex("productdate"));
							if(productdate == null || productdate.equals("")|| pubUtils.sltGetFieldAsInteger(getApplicationContext(), "warebatchtime", "count(wareid)", "wareid = ? and productdate = ?",new String[]{pWareID, productdate}) == 0){
								smlStore = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "(select wareid,sum(stock_num) as stocknum,productdate from warebatchtime group by wareid,productdate)", "stocknum", "wareid= ? and productdate = ?",new String[]{pWareID,""}) + "";
							}else {
								smlStore = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "(select wareid,productdate,sum(stock_num) as stocknum from warebatchtime group by wareid,productdate)", "stocknum", "wareid= ? and productdate = ?",new String[]{pWareID,productdate}) + "";
							}	
							// The stock is converted to unit text with the row's pack factors
							// rounded to 4 places.
							currWareStockNum = pubUtils.getDesNum(pubUtils.getdouble(smlStore), 
									pubUtils.round(currRec.getDouble(currRec.getColumnIndex("fstpackgene")),4),
									pubUtils.round(currRec.getDouble(currRec.getColumnIndex("sndpackgene")),4),
									currRec.getString(currRec.getColumnIndex("fstunit")),
									currRec.getString(currRec.getColumnIndex("sndunit")),
									currRec.getString(currRec.getColumnIndex("wareunit")), 0);
						}else {
							// Without batch dates, only the chosen-wares path recomputes total
							// stock across all batches; other paths keep smlStore from the tapped
							// list row.
							if(kID.equals(SCHOSEDWARES)){
								smlStore = pubUtils.sltGetFieldAsDouble(this, "warebatchtime", "sum(stock_num)", "wareid= ?", new String[]{pWareID})+"";
							}
						}	
						intent.putExtra("billtype", currRec.getInt(currRec.getColumnIndex("billtype")));
						intent.putExtra("wareid", currRec.getString(currRec.getColumnIndex("wareid")));
						intent.putExtra("warecode", currRec.getString(currRec.getColumnIndex("warecode")));
						intent.putExtra("warebarcode", currRec.getString(currRec.getColumnIndex("warebarcode")));
						intent.putExtra("warename", currRec.getString(currRec.getColumnIndex("warename")));
						intent.putExtra("warespec", currRec.getString(currRec.getColumnIndex("warespec")));
						intent.putExtra("fstpackgene", pubUtils.round(currRec.getDouble(currRec.getColumnIndex("fstpackgene")), 4));
						intent.putExtra("sndpackgene", pubUtils.round(currRec.getDouble(currRec.getColumnIndex("sndpackgene")), 4));
						intent.putExtra("normalsmlsale", pubUtils.round(currRec.getDouble(currRec.getColumnIndex("normalsmlsale")), 4));
						intent.putExtra("fstsale", pubUtils.round(currRec.getDouble(currRec.getColumnIndex("fstsale")), 2));
						intent.putExtra("smlsale", pubUtils.round(currRec.getDouble(currRec.getColumnIndex("smlsale")), 4));
						// A mark 0 row is the normal line and supplies quantity and date. A
						// nonzero mark is treated as a gift line, so the normal quantity is sent
						// as "0.0.0" and the row's values go to the gift extras.
						if(currRec.getInt(currRec.getColumnIndex("mark")) == 0){
							intent.putExtra("fstnumber", currRec.getString(currRec.getColumnIndex("fstnumber")));
							intent.putExtra("productdate", currRec.getString(currRec.getColumnIndex("productdate")));
						}else {
							intent.putExtra("fstnumber", "0.0.0");
							_giftfstnumber =  currRec.getString(currRec.getColumnIndex("fstnumber"));
							_giftproduct = currRec.getString(currRec.getColumnIndex("productdate"));
						}
						intent.putExtra("totalsale", pubUtils.round(currRec.getDouble(currRec.getColumnIndex("totalsale")), 2));
						_detailmemo = TextUtils.isEmpty(currRec.getString(currRec.getColumnIndex("DetailMemo"))) ? "" : currRec.getString(currRec.getColumnIndex("DetailMemo"));
						intent.putExtra("smlunit", currRec.getString(currRec.getColumnIndex("wareunit")));
						intent.putExtra("fstunit", currRec.getString(currRec.getColumnIndex("fstunit")));
						intent.putExtra("sndunit", currRec.getString(currRec.getColumnIndex("sndunit")));
						intent.putExtra("ctmid", currCtmID);
						intent.putExtra("billtype1", billType1);
						intent.putExtra("ctmname", currCtmName);
						// A promotion bill type on the first row already returned above, so this
						// block only matters if that check changes.
						if (currRec.getInt(currRec.getColumnIndex("billtype")) == 23  || currRec.getInt(currRec.getColumnIndex("billtype")) == 13) {
							intent.putExtra("multipst_billno", currRec.getString(currRec.getColumnIndex("multipst_billno")));
							intent.putExtra("wares", BillUtils.getMultipstWares(ChoseWaresActivity.this, db, "" + currRec.getString(currRec.getColumnIndex("multipst_billno")), saleorder == 25,currRec.getInt(currRec.getColumnIndex("billtype"))));
							intent.putExtra("mark", currRec.getInt(currRec.getColumnIndex("mark")));
							intent.putExtra("multipst_name", currRec.getString(currRec.getColumnIndex("multipst_name")));
						}
						intent.putExtra("stocknum", currWareStockNum);
						intent.putExtra("rtncause", currRec.getInt(currRec.getColumnIndex("RtnCause")));
					}						
				}else {
					// Each later row overwrites the gift values, so with several extra rows the
					// last one wins.
					_giftfstnumber =  currRec.getString(currRec.getColumnIndex("fstnumber"));
					_giftproduct = currRec.getString(currRec.getColumnIndex("productdate"));
					if (TextUtils.isEmpty(_detailmemo)) {
						_detailmemo = TextUtils.isEmpty(currRec.getString(currRec.getColumnIndex("DetailMemo"))) ? "" : currRec.getString(currRec.getColumnIndex("DetailMemo"));
					}
				}
			}
			// An empty gift quantity is sent in the same "0.0.0" format the editor gets for a new
			// line.
			if(_giftfstnumber.equals("")){
				_giftfstnumber = "0.0.0";
			}
			intent.putExtra("giftproduct", _giftproduct);
			intent.putExtra("giftfstnumber", _giftfstnumber);
			intent.putExtra("costid", costIDString);
			intent.putExtra("costname", costNameString);		
			intent.putExtra("detailmemo", _detailmemo);
			intent.putExtra("chosebillno", choseBillNo);
			intent.putExtra("smlstore", smlStore);
			// Request 8 lets onActivityResult refresh promotion changes when this editor is
			// cancelled.
			startActivityForResult(intent, 8);
		}else{
			// Cleared so a date picked for an earlier ware is not reused.
			productdate = "";
			if (choseProductdate && saleorder != 25) {// 选择生产日期
				// Bill types 1, 551 and 661 skip the batch picker and fetch prices straight away.
				if (billType == 1 || billType==551||billType==661) { // 不选择批号
					getWareInfosFromSrv();
				}
				else{
						// One cursor row per batch of this ware. Column 0 is the batch date, which
						// is read before any named column.
						String sltSql = pubUtils.sltGetChosedWareSql(pWareID);
						final Cursor cWares = db.rawQuery(sltSql, null);
						// Several batches: a popup list the width of the tapped row lets the user
						// pick one. cWares stays open because the adapter reads it until a pick
						// or a dismissal closes it.
						if (cWares.getCount()>1) {
							// The picker shows, for each batch, the date, remaining stock and
							// stock text.
							View view1 = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.onlylistview, null);
							view1.findViewById(R.id.emptyView).setVisibility(View.GONE);
							final ListView listview = (ListView)view1.findViewById(R.id.id_tree);
							SimpleCursorAdapter simpleCursorAdapter = new SimpleCursorAdapter(getApplicationContext(),
									R.layout.money_report_item, cWares, new String[]{"productdate","remainstocknum","packgene_num"}, new int[]{R.id.tv_money_report_item_shpname,R.id.tv_money_report_item_totalsale,R.id.tv_money_report_item_shpnum}, 0);
							listview.setAdapter(simpleCursorAdapter);
							// Focusable true makes the popup take touches, and setOutsideTouchable
							// lets an outside tap dismiss it.
							final PopupWindow pw = new PopupWindow(view1, view.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
							pw.setOutsideTouchable(true);
							// Dismissing without a pick closes the batch cursor.
							pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									cWares.close();
								}
							});
							pw.setBackgroundDrawable(new ColorDrawable(Color.argb(255, 0, 0, 255))); 
							pw.showAsDropDown(view);
							listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// The dismiss listener is removed first, so dismissing does
									// not close cWares before the selected row is read.
									pw.setOnDismissListener(null);
									pw.dismiss();
									cWares.moveToPosition(position);
									// An undated batch is entered as a new line with that batch's
									// stock and no date.
									if (cWares.getString(0)==null || cWares.getString(0).equals("")) {
										currWareStockNum = cWares.getString(cWares.getColumnIndex("packgene_num"));
										smlStore = cWares.getDouble(cWares.getColumnIndex("remainstocknum"))+"";
										productdate = "";
										cWares.close();
										getWareInfosFromSrv();
									}else {						
										// A dated batch records its stock and date before a
										// billType 0 bill looks for its existing row.
										currWareStockNum = cWares.getString(cWares.getColumnIndex("packgene_num"));
										smlStore = cWares.getDouble(cWares.getColumnIndex("remainstocknum"))+"";
										productdate = cWares.getString(0);
										cWares.close();
										currRec.close();
										if (productdate == null || productdate.equals("")) {// 无日期时以商品ID作为键
											productdate = pWareID;
										}
										// Any exception in this lookup falls back to opening the
										// ware as a new entry through getWareInfosFromSrv.
										try {
											if (billType == 0) {
												// Opens the existing row recorded for this ware and
												// date when the ware list was tapped.
												Cursor c = db.query("tmp_possale", null, " _id =? ", new String[]{stringList.get(pWareID + "," + productdate)}, null, null, null, null);
												final Intent intent = new Intent(getApplicationContext(), EditRepeatWareActivity.class);
												intent.putExtra("style", style);
												intent.putExtra("saleorder", saleorder);
												if (kID.equals(SSCANCODE)) {
													intent.putExtra("path", 8);
												}
												String _giftproduct = "";
												String _giftfstnumber = "";
												String _detailmemo = "";
												while(c.moveToNext()){
													if(c.isFirst()){
														if(c.getInt(c.getColumnIndex("billtype")) == 23  || c.getInt(c.getColumnIndex("billtype")) == 13){
															new BillUtils().intentToEditWare(ChoseWaresActivity.this, db, intent, billType1, c.getInt(c.getColumnIndex("billtype")),
																	c.getString(c.getColumnIndex("multipst_billno")), c.getString(c.getColumnIndex("multipst_name")), currCtmID, currCtmName, saleorder == 25);
															c.close();
															return;
														}else{
															if(choseProductdate && saleorder != 25){
																String productdate =  c.getString(c.getColumnIndex("productdate"));
																if(productdate == null || productdate.equals("")|| pubUtils.sltGetFieldAsInteger(getApplicationContext(), "warebatchtime", "count(wareid)", "wareid = ? and productdate = ?",new String[]{pWareID, productdate}) == 0){
																	smlStore = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "(select wareid,sum(stock_num) as stocknum,productdate from warebatchtime group by wareid,productdate)", "stocknum", "wareid= ? and productdate = ?",new String[]{pWareID,""}) + "";
																}else {
																	smlStore = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "(select wareid,productdate,sum(stock_num) as stocknum from warebatchtime group by wareid,productdate)", "stocknum", "wareid= ? and productdate = ?",new String[]{pWareID,productdate}) + "";
																}
																currWareStockNum = pubUtils.getDesNum(pubUtils.getdouble(smlStore),
																		pubUtils.round(c.getDouble(c.getColumnIndex("fstpackgene")),4),
																		pubUtils.round(c.getDouble(c.getColumnIndex("sndpackgene")),4),
																		c.getString(c.getColumnIndex("fstunit")),
																		c.getString(c.getColumnIndex("sndunit")),
																		c.getString(c.getColumnIndex("wareunit")), 0);
															}else {
																if(kID.equals(SCHOSEDWARES)){
																	smlStore = pubUtils.sltGetFieldAsDouble(ChoseWaresActivity.this, "warebatchtime", "sum(stock_num)", "wareid= ?", new String[]{pWareID})+"";
																}
															}
															intent.putExtra("billtype", c.getInt(c.getColumnIndex("billtype")));
															intent.putExtra("wareid", c.getString(c.getColumnIndex("wareid")));
															intent.putExtra("warecode", c.getString(c.getColumnIndex("warecode")));
															intent.putExtra("warebarcode", c.getString(c.getColumnIndex("warebarcode")));
															intent.putExtra("warename", c.getString(c.getColumnIndex("warename")));
															intent.putExtra("warespec", c.getString(c.getColumnIndex("warespec")));
															intent.putExtra("fstpackgene", pubUtils.round(c.getDouble(c.getColumnIndex("fstpackgene")), 4));
															intent.putExtra("sndpackgene", pubUtils.round(c.getDouble(c.getColumnIndex("sndpackgene")), 4));
															intent.putExtra("normalsmlsale", pubUtils.round(c.getDouble(c.getColumnIndex("normalsmlsale")), 4));
															intent.putExtra("fstsale", pubUtils.round(c.getDouble(c.getColumnIndex("fstsale")), 2));
															intent.putExtra("smlsale", pubUtils.round(c.getDouble(c.getColumnIndex("smlsale")), 4));
															if(c.getInt(c.getColumnIndex("mark")) == 0){
																intent.putExtra("fstnumber", c.getString(c.getColumnIndex("fstnumber")));
																intent.putExtra("productdate", c.getString(c.getColumnIndex("productdate")));																			
															}else {
																intent.putExtra("fstnumber", "0.0.0");
																_giftfstnumber =  c.getString(c.getColumnIndex("fstnumber"));
																_giftproduct = c.getString(c.getColumnIndex("productdate"));
															}
															intent.putExtra("totalsale", pubUtils.round(c.getDouble(c.getColumnIndex("totalsale")), 2));
															_detailmemo = TextUtils.isEmpty(c.getString(c.getColumnIndex("DetailMemo"))) ? "" : c.getString(c.getColumnIndex("DetailMemo"));
															intent.putExtra("smlunit", c.getString(c.getColumnIndex("wareunit")));
															intent.putExtra("fstunit", c.getString(c.getColumnIndex("fstunit")));
															intent.putExtra("sndunit", c.getString(c.getColumnIndex("sndunit")));
															intent.putExtra("ctmid", currCtmID);
															intent.putExtra("billtype1", billType1);
															intent.putExtra("ctmname", currCtmName);
															if (c.getInt(c.getColumnIndex("billtype")) == 23  || c.getInt(c.getColumnIndex("billtype")) == 13) {	
																intent.putExtra("multipst_billno", c.getString(c.getColumnIndex("multipst_billno")));
																intent.putExtra("wares", BillUtils.getMultipstWares(ChoseWaresActivity.this, db, "" + c.getString(c.getColumnIndex("multipst_billno")), saleorder == 25,c.getInt(c.getColumnIndex("billtype"))));
																intent.putExtra("mark", c.getInt(c.getColumnIndex("mark")));
																intent.putExtra("multipst_name", c.getString(c.getColumnIndex("multipst_name")));
															}
															intent.putExtra("stocknum", currWareStockNum);
															intent.putExtra("rtncause", c.getInt(c.getColumnIndex("RtnCause")));
														}						
													}else {
														_giftfstnumber =  c.getString(c.getColumnIndex("fstnumber"));
														_giftproduct = c.getString(c.getColumnIndex("productdate"));
														if (TextUtils.isEmpty(_detailmemo)) {
															_detailmemo = TextUtils.isEmpty(c.getString(c.getColumnIndex("DetailMemo"))) ? "" : c.getString(c.getColumnIndex("DetailMemo"));
														}
													}
												}
												if(_giftfstnumber.equals("")){
													_giftfstnumber = "0.0.0";
												}
												intent.putExtra("giftproduct", _giftproduct);
												intent.putExtra("giftfstnumber", _giftfstnumber);
												intent.putExtra("costid", costIDString);
												intent.putExtra("costname", costNameString);					
												intent.putExtra("detailmemo", _detailmemo);
												intent.putExtra("chosebillno", choseBillNo);
												intent.putExtra("smlstore", smlStore);	
												// Unlike the plain tap path, this editor is told the
												// row already exists and receives its _id.
												intent.putExtra("isNew", false);	
												intent.putExtra("_id", stringList.get(pWareID + "," + productdate));	
												startActivityForResult(intent, 8);
												c.close();
											}else {
												// Bill types other than 0 enter the picked batch as
												// a new line, carrying productdate to
												// getWareInfoshandler.
												getWareInfosFromSrv();
											}
										} catch (Exception e) {
											getWareInfosFromSrv();
										}
									}
								}
							});
						}else if (cWares.getCount()==1) {
							// A single batch needs no picker; its stock and date are used
							// directly.
							cWares.moveToFirst();
							if (cWares.getString(0)==null || cWares.getString(0).equals("")) {
								currWareStockNum = cWares.getString(cWares.getColumnIndex("packgene_num"));
								smlStore = cWares.getDouble(cWares.getColumnIndex("remainstocknum"))+"";
								productdate = "";
								cWares.close();
								getWareInfosFromSrv();
							}else {						
								currWareStockNum = cWares.getString(cWares.getColumnIndex("packgene_num"));
								smlStore = cWares.getDouble(cWares.getColumnIndex("remainstocknum"))+"";
								productdate = cWares.getString(0);
								cWares.close();
								getWareInfosFromSrv();
							}							
						}else if (cWares.getCount()==0) {								
							// With no batch rows the ware is entered with zero stock and no date.
							currWareStockNum = "0";
							smlStore = "0";
							productdate = "";
							cWares.close();
							getWareInfosFromSrv();
						}
				}	
					
			}else {
				// Without batch dates, or for orders, every new line goes straight to the price
				// fetch.
				getWareInfosFromSrv();
			}	
		}
		// The picker's listener may still be pending at this point. It needs only cWares, which
		// stays open until a pick or a dismissal.
		currRec.close();
	}

	//按已选记录的_id打开编辑界面
	private void getWareInfos(String pWareID, String pKindID, View view, String pID){
		// Opens the editor for one specific tmp_possale row, found by its _id. Drawer taps use
		// this.
		tv_noware.setVisibility(View.GONE);
		Cursor c = db.query("tmp_possale", null, " _id =? ", new String[]{pID}, null, null, null, null);
		// An unknown _id opens nothing.
		if(c.getCount() > 0){
			Intent intent = new Intent(getApplicationContext(), EditRepeatWareActivity.class);
			intent.putExtra("style", style);
			intent.putExtra("saleorder", saleorder);
			if (pKindID.equals(SSCANCODE)) {
				intent.putExtra("path", 8);
			}
			String _giftproduct = "";
			String _giftfstnumber = "";
			String _detailmemo = "";
			while(c.moveToNext()){
				// Applies the same first-row rules as the ware-id version, including the promotion
				// hand-off and per-batch stock.
				if(c.isFirst()){
					if(c.getInt(c.getColumnIndex("billtype")) == 23  || c.getInt(c.getColumnIndex("billtype")) == 13){
						new BillUtils().intentToEditWare(this, db, intent, billType1, c.getInt(c.getColumnIndex("billtype")),
								c.getString(c.getColumnIndex("multipst_billno")), c.getString(c.getColumnIndex("multipst_name")), currCtmID, currCtmName, saleorder == 25);
						c.close();
						return;
					}else{
						if(choseProductdate && saleorder != 25){
							String productdate =  c.getString(c.getColumnIndex("productdate"));
							if(productdate == null || productdate.equals("")|| pubUtils.sltGetFieldAsInteger(getApplicationContext(), "warebatchtime", "count(wareid)", "wareid = ? and productdate = ?",new String[]{pWareID, productdate}) == 0){
								smlStore = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "(select wareid,sum(stock_num) as stocknum,productdate from warebatchtime group by wareid,productdate)", "stocknum", "wareid= ? and productdate = ?",new String[]{pWareID,""}) + "";
							}else {
								smlStore = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "(select wareid,productdate,sum(stock_num) as stocknum from warebatchtime group by wareid,productdate)", "stocknum", "wareid= ? and productdate = ?",new String[]{pWareID,productdate}) + "";
							}
							currWareStockNum = pubUtils.getDesNum(pubUtils.getdouble(smlStore),
									pubUtils.round(c.getDouble(c.getColumnIndex("fstpackgene")),4),
									pubUtils.round(c.getDouble(c.getColumnIndex("sndpackgene")),4),
									c.getString(c.getColumnIndex("fstunit")),
									c.getString(c.getColumnIndex("sndunit")),
									c.getString(c.getColumnIndex("wareunit")), 0);
						}else {
							if(pKindID.equals(SCHOSEDWARES)){
								smlStore = pubUtils.sltGetFieldAsDouble(this, "warebatchtime", "sum(stock_num)", "wareid= ?", new String[]{pWareID})+"";
							}
						}
						intent.putExtra("billtype", c.getInt(c.getColumnIndex("billtype")));
						intent.putExtra("wareid", c.getString(c.getColumnIndex("wareid")));
						intent.putExtra("warecode", c.getString(c.getColumnIndex("warecode")));
						intent.putExtra("warebarcode", c.getString(c.getColumnIndex("warebarcode")));
						intent.putExtra("warename", c.getString(c.getColumnIndex("warename")));
						intent.putExtra("warespec", c.getString(c.getColumnIndex("warespec")));
						intent.putExtra("fstpackgene", pubUtils.round(c.getDouble(c.getColumnIndex("fstpackgene")), 4));
						intent.putExtra("sndpackgene", pubUtils.round(c.getDouble(c.getColumnIndex("sndpackgene")), 4));
						intent.putExtra("normalsmlsale", pubUtils.round(c.getDouble(c.getColumnIndex("normalsmlsale")), 4));
						intent.putExtra("fstsale", pubUtils.round(c.getDouble(c.getColumnIndex("fstsale")), 2));
						intent.putExtra("smlsale", pubUtils.round(c.getDouble(c.getColumnIndex("smlsale")), 4));
						if(c.getInt(c.getColumnIndex("mark")) == 0){
							intent.putExtra("fstnumber", c.getString(c.getColumnIndex("fstnumber")));
							intent.putExtra("productdate", c.getString(c.getColumnIndex("productdate")));
						}else {
							intent.putExtra("fstnumber", "0.0.0");
							_giftfstnumber =  c.getString(c.getColumnIndex("fstnumber"));
							_giftproduct = c.getString(c.getColumnIndex("productdate"));
						}
						intent.putExtra("totalsale", pubUtils.round(c.getDouble(c.getColumnIndex("totalsale")), 2));
						_detailmemo = TextUtils.isEmpty(c.getString(c.getColumnIndex("DetailMemo"))) ? "" : c.getString(c.getColumnIndex("DetailMemo"));
						intent.putExtra("smlunit", c.getString(c.getColumnIndex("wareunit")));
						intent.putExtra("fstunit", c.getString(c.getColumnIndex("fstunit")));
						intent.putExtra("sndunit", c.getString(c.getColumnIndex("sndunit")));
						intent.putExtra("ctmid", currCtmID);
						intent.putExtra("billtype1", billType1);
						intent.putExtra("ctmname", currCtmName);
						if (c.getInt(c.getColumnIndex("billtype")) == 23  || c.getInt(c.getColumnIndex("billtype")) == 13) {
							intent.putExtra("multipst_billno", c.getString(c.getColumnIndex("multipst_billno")));
							intent.putExtra("wares", BillUtils.getMultipstWares(this, db, "" + c.getString(c.getColumnIndex("multipst_billno")), saleorder == 25, c.getInt(c.getColumnIndex("billtype"))));
							intent.putExtra("mark", c.getInt(c.getColumnIndex("mark")));
							intent.putExtra("multipst_name", c.getString(c.getColumnIndex("multipst_name")));
						}
						intent.putExtra("stocknum", currWareStockNum);
						intent.putExtra("rtncause", c.getInt(c.getColumnIndex("RtnCause")));
					}
				}else {
					// With a single row, this branch never runs.
					_giftfstnumber =  c.getString(c.getColumnIndex("fstnumber"));
					_giftproduct = c.getString(c.getColumnIndex("productdate"));
					if (TextUtils.isEmpty(_detailmemo)) {
						_detailmemo = TextUtils.isEmpty(c.getString(c.getColumnIndex("DetailMemo"))) ? "" : c.getString(c.getColumnIndex("DetailMemo"));
					}
				}
			}
			if(_giftfstnumber.equals("")){
				_giftfstnumber = "0.0.0";
			}
			intent.putExtra("giftproduct", _giftproduct);
			intent.putExtra("giftfstnumber", _giftfstnumber);
			intent.putExtra("costid", costIDString);
			intent.putExtra("costname", costNameString);
			intent.putExtra("detailmemo", _detailmemo);
			intent.putExtra("chosebillno", choseBillNo);
			intent.putExtra("smlstore", smlStore);
			// isNew false with _id makes the editor update this row rather than add a new one.
			intent.putExtra("isNew", false);
			intent.putExtra("_id", pID);
			startActivityForResult(intent, 8);
		}
		c.close();
	}


	//商品数据adapter
   public class WaresListAdapter extends BaseAdapter { 
       /**
        * Right-list adapter for wares. Each row shows name, spec, barcode and stock, plus the
        * quantities already entered, which are read from tmp_possale every time the row is drawn.
        */
       private Context mContext;
       private boolean isScroing;
       private ArrayList<HashMap<String, String>> mList1 = new ArrayList<HashMap<String,String>>();
       /**
        * Holds the list passed in, so a later change to that list, such as the removeAll in the
        * handler, is seen by the adapter.
        */
       private ArrayList<HashMap<String, String>> mList; 
       
       public WaresListAdapter(ArrayList<HashMap<String, String>> list,Context context) {
           this.mList = list;
           this.mContext = context;
       }

       /**
        * Replaces the backing list and redraws every row.
        */
       public void refresh(ArrayList<HashMap<String, String>> data) {
           this.mList = data;
           notifyDataSetChanged();
       }
       @Override
       public int getCount() {
       	if (mList == null) {
       		return 0;
       	}
       	else return mList.size();
       }
       
       public void setScroState(boolean isScroing) {
           this.isScroing = isScroing;
       }

       @Override
       public Object getItem(int position) {
           return mList.get(position);
       }

       @Override
       public long getItemId(int position) {
           return position;
       }
       
       @SuppressLint("SetTextI18n") @Override
       public View getView(int position, View convertView, ViewGroup parent) {
    	   ViewHolder holder;
           // Recycled rows keep their ViewHolder in the tag, so findViewById runs only once per
           // row view.
           if (convertView == null) {
               convertView = View.inflate(ChoseWaresActivity.this, R.layout.item_wares_includestock, null);
               holder = new ViewHolder();
               holder.wareNameTextView = (TextView) convertView.findViewById(R.id.tvWareName);
               holder.wareSpecTextView = (TextView) convertView.findViewById(R.id.tvWareSpec);
               holder.wareIDTextView = (TextView) convertView.findViewById(R.id.tvWareID);
               holder.packgeneNumTextView = (TextView) convertView.findViewById(R.id.tvWarePackgeneNum);
               holder.saleNumTextView = (TextView) convertView.findViewById(R.id.tvSaleNum);
               holder.checkedImageView = (ImageView) convertView.findViewById(R.id.ivChecked);
               holder.tvBarcode = (TextView) convertView.findViewById(R.id.tvBarcode);
               convertView.setTag(holder);
           } else {
               holder = (ViewHolder) convertView.getTag();
           }
           // During measuring, the row is returned without binding data, which avoids the database
           // queries below.
           if (lvWares.isOnmeasure) {
   			return convertView;
   		}
           // hm is a class field that this adapter and the kind adapter share. It is only valid
           // during the current getView or updataView call.
           hm = mList.get(position);

       	holder.wareNameTextView.setText(hm.get("NAME"));
       	holder.wareSpecTextView.setText(hm.get("BASICSPEC"));
           	String barcode = hm.get("IBARCODE");
           	if(TextUtils.isEmpty(barcode)){
           		holder.tvBarcode.setVisibility(View.GONE);
           	}else {
				holder.tvBarcode.setVisibility(View.VISIBLE);
           		holder.tvBarcode.setText("【"+barcode+"】");
			}
           	// The stock column depends on two settings: see stock, and see own-store stock. For
           	// orders whose order store differs from the local store, own-store visibility leaves
           	// the column blank. With both settings off the column is also blank.
           	if (publicValues.getIsSeeStock()) {
           		if (publicValues.getIsSeeSelfStock()) {
           			if(saleorder ==25 && !publicValues.getSaleOrderStoreID1().equals(publicValues.getLocalStoreID())){
           				holder.packgeneNumTextView.setText("");
           			}else {
           				// Stock "0" shows "无库存". Otherwise PACKGENE_NUM is shown, with MNUM in
           				// brackets when set; for example, "12" and "3" show "12(3)".
           				if("0".equals(hm.get("PACKGENE_NUM"))){
               				if (TextUtils.isEmpty(hm.get("MNUM"))) {
               					holder.packgeneNumTextView.setText("无库存");
							}else {
								holder.packgeneNumTextView.setText("无库存("+hm.get("MNUM")+")");
							}               				
               			}else {
               				if (TextUtils.isEmpty(hm.get("MNUM"))) {
               					holder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM"));
							}else {
								holder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM")+"(" + hm.get("MNUM") + ")");
							}  
               			}
           			}
           		}else {
           			if("0".equals(hm.get("PACKGENE_NUM"))){
           				if (TextUtils.isEmpty(hm.get("MNUM"))) {
           					holder.packgeneNumTextView.setText("无库存");
						}else {
							holder.packgeneNumTextView.setText("无库存("+hm.get("MNUM")+")");
						}           				
           			}else {
           				if (TextUtils.isEmpty(hm.get("MNUM"))) {
           					holder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM"));
						}else {
							holder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM")+"(" + hm.get("MNUM") + ")");
						}           				
           			}
           		}				
			}else {
				if (publicValues.getIsSeeSelfStock()) {
					if(saleorder ==25 && !publicValues.getSaleOrderStoreID1().equals(publicValues.getLocalStoreID())){
           				holder.packgeneNumTextView.setText("");
           			}else {
           				if("0".equals(hm.get("PACKGENE_NUM"))){
           					if (TextUtils.isEmpty(hm.get("MNUM"))) {
           						holder.packgeneNumTextView.setText("无库存");
							}else {
								holder.packgeneNumTextView.setText("无库存("+hm.get("MNUM")+")");
							}               				
               			}else {
               				if (TextUtils.isEmpty(hm.get("MNUM"))) {
               					holder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM"));
							}else {
								holder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM")+"(" + hm.get("MNUM") + ")");
							}  
               			}
           			}
				}else {
					holder.packgeneNumTextView.setText("");
				}
			}		
           	
           	holder.wareIDTextView.setText(hm.get("ID"));
           		   
		   	// Normal lines are rows with smlsale above zero and gift lines are rows with smlsale
		   	// 0. For billType 2 the prepayment wares are excluded, as in the drawer.
		   	String descNumExt = "",giftdescNumExt = "";

			if (billType == 2) {
		   		descNumExt = pubUtils.sltGetFieldAsString(ChoseWaresActivity.this, "tmp_possale", "descnum", "billtype=? and storehouseid=? and wareid=? and smlsale>0 and wareid not in (Select wareid From ctm_prepayment_remainder where customerid=?)",
	   			new String[]{""+billType,saleStorehouseID,hm.get("ID"),currCtmID});
				giftdescNumExt = pubUtils.sltGetFieldAsString(ChoseWaresActivity.this, "tmp_possale", "descnum", "billtype=? and storehouseid=? and wareid=? and smlsale=0 and wareid not in (Select wareid From ctm_prepayment_remainder where customerid=?)",
		   			new String[]{""+billType,saleStorehouseID,hm.get("ID"),currCtmID});
				
			}else if(billType==1){
				descNumExt = pubUtils.sltGetFieldAsString(ChoseWaresActivity.this, "tmp_possale", "descnum",
						"billtype in(?,?,?)  and wareid=? and smlsale>0", new String[]{"" + billType, "12", String.valueOf(13), hm.get("ID")});
				giftdescNumExt = pubUtils.sltGetFieldAsString(ChoseWaresActivity.this, "tmp_possale", "descnum",
						"billtype in(?,?,?)  and wareid=? and smlsale=\'0\'", new String[]{"" + billType, "12", String.valueOf(13), hm.get("ID")});
			}else if (billType==0) {
				descNumExt = pubUtils.sltGetFieldAsString(ChoseWaresActivity.this, "tmp_possale", "descnum",
						"billtype in(?,?,?) and storehouseid=? and wareid=? and smlsale>0",
						new String[]{"" + billType, "21", String.valueOf(23), saleStorehouseID, hm.get("ID")});
				giftdescNumExt = pubUtils.sltGetFieldAsString(ChoseWaresActivity.this, "tmp_possale", "descnum",
						"billtype in(?,?,?) and storehouseid=? and wareid=? and smlsale = '0'", new String[]{"" + billType, "21", String.valueOf(23), saleStorehouseID, hm.get("ID")});
			}else {
				descNumExt = pubUtils.sltGetFieldAsString(ChoseWaresActivity.this, "tmp_possale", "descnum",
						"billtype =?  and wareid=? and smlsale>0", new String[]{"" + billType, hm.get("ID")});
				giftdescNumExt = pubUtils.sltGetFieldAsString(ChoseWaresActivity.this, "tmp_possale", "descnum",
						"billtype =?  and wareid=? and smlsale = '0'", new String[]{"" + billType, hm.get("ID")});
			}
			
			// The texts combine as "normal,赠:gift", or just "赠:gift". For example, "2箱" and "1瓶"
			// give "2箱,赠:1瓶".
			if (!TextUtils.isEmpty(descNumExt)) {
				if (!TextUtils.isEmpty(giftdescNumExt)) {
					descNumExt += ",赠:"+ giftdescNumExt;
				}
			}else {
				if (!TextUtils.isEmpty(giftdescNumExt)) {
					descNumExt = "赠:"+ giftdescNumExt;
				}
				else{
					descNumExt="";
				}
			}
			// A row with any entered quantity gets a checkmark. Returns with a type 12 line and
			// sales with a type 21 line also get a blue background.
			if(!descNumExt.equals("")){
				holder.checkedImageView.setImageResource(R.drawable.check_on);
				holder.saleNumTextView.setText(descNumExt);
				if (billType == 1) {
					int count=pubUtils.sltGetFieldAsInteger(getApplicationContext(), "tmp_possale", "ifnull(count(*),0)", "wareid=? and billtype = '12'",
							new String[]{hm.get("ID")});
					if (count>0) {
						holder.saleNumTextView.setTextColor(Color.BLACK);
						convertView.setBackgroundResource(R.color.Blue02);
				}else {
					holder.saleNumTextView.setTextColor(Color.BLACK);
					convertView.setBackgroundResource(R.color.Background);

					}
				}
				else if (billType == 0) {
					// The background is decided by a second count query, run on every bind.
					int count=pubUtils.sltGetFieldAsInteger(getApplicationContext(), "tmp_possale", "ifnull(count(*),0)", "wareid=? and billtype = ?",
							new String[]{hm.get("ID"),"21"});
					if (count>0) {
						holder.saleNumTextView.setTextColor(Color.BLACK);
						convertView.setBackgroundResource(R.color.Blue03);
					}else {
						holder.saleNumTextView.setTextColor(Color.BLACK);
						convertView.setBackgroundResource(R.color.Background);
					}
				}else {
					holder.saleNumTextView.setTextColor(Color.BLACK);
					convertView.setBackgroundResource(R.color.Background);
				}
					
			}else {
				holder.checkedImageView.setImageResource(R.drawable.check_off);
				holder.saleNumTextView.setText("");
				holder.saleNumTextView.setTextColor(Color.GRAY);
				convertView.setBackgroundResource(R.color.Background);
			}
	    	return convertView;
    	}
       
       /**
        * Redraws a single row in place after an edit, without resetting the adapter or the scroll
        * position.
        */
       public void updataView(int position,ListView listView) {  
           int visiblePosition = listView.getFirstVisiblePosition();  
           int lastposition=listView.getLastVisiblePosition();
           // Rows off screen have no child view, so they are skipped; getView draws them fresh
           // when they scroll in.
           if(position < visiblePosition||position>lastposition){  
               return;  
           }  
           // Child indexes are relative to the first visible row. For example, first visible 10
           // and position 13 give child 3.
           View view = listView.getChildAt(position-visiblePosition);  
           ViewHolder hold = (ViewHolder) view.getTag();
           
           hm = mList.get(position);
           String descNumExt2 = "",giftdesc2 = "";
           // Unlike getView, this method splits normal and gift lines by the mark column, and it
           // reads type 0 quantities through pubUtils.getDescNumForCursor.
           if(billType == 2){
        	   descNumExt2 =pubUtils.sltGetFieldAsString(ChoseWaresActivity.this, "tmp_possale", "descnum", 
		   				"billtype=? and storehouseid=? and wareid=? and mark=0 and wareid not in (Select wareid From ctm_prepayment_remainder where customerid=?)",
		   		   		new String[]{""+billType,saleStorehouseID,hm.get("ID"),currCtmID});
		   	    giftdesc2 =pubUtils.sltGetFieldAsString(ChoseWaresActivity.this, "tmp_possale", "descnum", 
			   			"billtype=? and storehouseid=? and wareid=? and mark=1 and wareid not in (Select wareid From ctm_prepayment_remainder where customerid=?)",
			   			new String[]{""+billType,saleStorehouseID,hm.get("ID"),currCtmID});
           }else if (billType==1) {
        	   descNumExt2 =pubUtils.sltGetFieldAsString(ChoseWaresActivity.this, "tmp_possale", "descnum", 
		   				"billtype in(?,?,?)  and wareid=? and mark=0",new String[]{""+billType,"12",String.valueOf(13),hm.get("ID")});
		   	    giftdesc2 =pubUtils.sltGetFieldAsString(ChoseWaresActivity.this, "tmp_possale", "descnum", 
			   			"billtype in(?,?,?)  and wareid=? and mark='1'",new String[]{""+billType,"12", String.valueOf(13),hm.get("ID")});
           }else if (billType==0) {
        	   // For sale bills an order reads the order store chosen in onCreate, which falls
        	   // back to the main store. Other bills read saleStorehouseID.
        	   HashMap<String, String> desnumMap = pubUtils.getDescNumForCursor(db, billType, saleorder ==25 ? 
						saleStorehouseID
								: (billType==1 ? (publicValues.IsSaleRtnStoreIsRtn() ? publicValues.getStnStoreID()+"": publicValues.getLocalStoreID()+"") : saleStorehouseID), hm.get("ID"));
        	   try {
				descNumExt2 = desnumMap.get("salenum");
				giftdesc2= desnumMap.get("giftnum");
			} catch (Exception e) {
			}
           }else {
        	   descNumExt2 =pubUtils.sltGetFieldAsString(ChoseWaresActivity.this, "tmp_possale", "descnum", 
		   				"billtype =?  and wareid=? and mark = 0",new String[]{""+billType,hm.get("ID")});
		   	    giftdesc2 =pubUtils.sltGetFieldAsString(ChoseWaresActivity.this, "tmp_possale", "descnum", 
			   			"billtype =?  and wareid=? and mark='1'",new String[]{""+billType,hm.get("ID")});
           }
           // The same normal and gift combination as in getView, giving "x,赠:y" or "赠:y".
           if (!TextUtils.isEmpty(descNumExt2)) {
						if (!TextUtils.isEmpty(giftdesc2)) {
							descNumExt2+=",赠:"+giftdesc2;
						}
		   			}else {
		   				if (!TextUtils.isEmpty(giftdesc2)) {
		   					descNumExt2="赠:"+giftdesc2;
						}else{
							descNumExt2="";
						}
		   				
		   			}           
           
           // The tag set in getView holds the ViewHolder, and a null check guards the update.
           if (hold == null) {
               hold = (ViewHolder) view.getTag();
           }
           if (hold != null) {
           	if(!"".equals(descNumExt2)){
					hold.checkedImageView.setImageResource(R.drawable.check_on);
					hold.saleNumTextView.setText(descNumExt2);
           			try {
						if (billType == 1) {
							int count=pubUtils.sltGetFieldAsInteger(getApplicationContext(), "tmp_possale", "ifnull(count(*),0)", "wareid=? and billtype = '12'",
									new String[]{hm.get("ID")});
							if (count>0) {
								hold.saleNumTextView.setTextColor(Color.BLACK);
								view.setBackgroundResource(R.color.Blue02);
							}else {
								hold.saleNumTextView.setTextColor(Color.BLACK);
								view.setBackgroundResource(R.color.Background);
							}
						}
						else if (billType == 0) {
							int count=pubUtils.sltGetFieldAsInteger(getApplicationContext(), "tmp_possale", "ifnull(count(*),0)", "wareid=? and billtype = ?",
									new String[]{hm.get("ID"),"21"});
							if (count>0) {
								hold.saleNumTextView.setTextColor(Color.BLACK);
								view.setBackgroundResource(R.color.Blue03);
							}else {
								hold.saleNumTextView.setTextColor(Color.BLACK);
								view.setBackgroundResource(R.color.Background);
							}
						}
						else{
							hold.saleNumTextView.setTextColor(Color.BLACK);
							view.setBackgroundResource(R.color.Background);

						}
					} catch (Exception e) {
					}
					
				}else {
					hold.checkedImageView.setImageResource(R.drawable.check_off);
					hold.saleNumTextView.setText("");
					hold.saleNumTextView.setTextColor(Color.GRAY);
					view.setBackgroundResource(R.color.Background);

				}
           }
       } 
   }

	/**
	 * Left-list adapter over kindInfos. It inflates a new row every time and paints the selected
	 * row white and all others light grey.
	 */
	public class WareKindListAdapter extends BaseAdapter { 
    	/**
    	 * Stays -1 until a kind is tapped, so no row is highlighted before the first tap.
    	 */
    	private int selectItem = -1;
		    	
    	@Override
        public int getCount() {
	    	if (kindInfos == null) {
	    		return 0;
	    	}
	    	else return kindInfos.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return kindInfos.get(position);
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Rows are not recycled, which keeps the highlight correct without resetting colours.
	        convertView = View.inflate(ChoseWaresActivity.this, R.layout.item_one_textview, null);
	        TextView tvName = (TextView) convertView.findViewById(R.id.tv1);
	        TextView tvID = (TextView) convertView.findViewById(R.id.tv2);
	        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.llItem);
	        hm = kindInfos.get(position);
			tvName.setText(hm.get("NAME"));
			tvID.setTag(hm.get("ID"));
			// Compared with the adapter position, so it is only right while kindInfos keeps the
			// same order.
			if (position == selectItem) {
				linearLayout.setBackgroundColor(Color.WHITE);
			} else {
				linearLayout.setBackgroundColor(Color.parseColor("#ffeceeee"));
			}
	        return convertView;
	    }
	    
	    public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }
	
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	}

    /**
     * Views of one ware row, cached in the row's tag by getView and reused by updataView.
     */
    private static class ViewHolder{ 
    	private TextView wareNameTextView;
    	private TextView wareSpecTextView;
    	private TextView wareIDTextView;
    	private TextView tvBarcode;
    	private TextView packgeneNumTextView;
    	private TextView saleNumTextView;
    	private ImageView checkedImageView;
    }
	/**
	 * Opens the promotion editor for the tapped promotion with request code 23, so
	 * onActivityResult reloads promotions when it returns.
	 */
	private void IntentToEditware(int position,ArrayList<Multispst> multispsts) {
		currPosition=position;
		// Promotion lines use bill type 23 for sale bills (0) and 13 for all others, matching
		// getMultipst.
		int sDillType=billType==0 ? 23 : 13;
		Intent intent = new Intent();
		intent.setClass(ChoseWaresActivity.this, MultipstEditWareActivity.class);
		intent.putExtra("saleorder", saleorder);
		intent.putExtra("style", style);
		intent.putExtra("billtype",sDillType);
		intent.putExtra("billtype1", billType1);
		intent.putExtra("ctmid", currCtmID);
		intent.putExtra("ctmname", currCtmName);
		intent.putExtra("chosebillno", "");
		intent.putExtra("rtncause",multispsts.get(position).getRtnCause());
		intent.putExtra("multipst", multispsts.get(position));
		startActivityForResult(intent, 23);
	}
	
	public static ChoseWaresActivity choseWaresActivity;

	/**
	 * Downloads stock for the given store. The dialog is shown on the main thread and
	 * pubUtils.getStockNum runs on an IO thread. Back on the main thread the dialog is closed and
	 * the current list is reloaded.
	 */
	public Subscription downMainWareInfos(final Context context, final int salerOrderStoreId, final String path){
		final ProgressDialog pd = new ProgressDialog(context);
		// The first observeOn puts the non-cancelable dialog on the main thread before the
		// download begins.
		return Observable.just("")
				.observeOn(AndroidSchedulers.mainThread())
				.doOnNext(new Action1<String>() {
					@Override
					public void call(String s) {
						pd.setTitle("下载商品数据");
						pd.setMessage("正在下载，请稍候...");
						pd.setCancelable(false);
						pd.show();
					}
				})
				.observeOn(Schedulers.io())
				.map(new Func1<String, Boolean>() {
					@Override
					public Boolean call(String s) {
						return pubUtils.getStockNum(context, salerOrderStoreId, path, true);
					}
				})
				.onErrorReturn(new Func1<Throwable, Boolean>() {
					// Any error counts as failure: the dialog closes without the success toast,
					// and the lists are still reloaded.
					@Override
					public Boolean call(Throwable throwable) {
						return false;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean b) {
						// Only a success shows the toast; both outcomes cancel the dialog.
						if (b) {
							pd.cancel();
							Toast.makeText(context, "下载商品数据成功", Toast.LENGTH_SHORT).show();
						} else {
							pd.cancel();
						}
						// Reloads the right list for the current mode, so the refreshed stock
						// appears.
						SrhWareOrKinds();
						// The subscription ends itself once its single value has been handled.
						if(downMainWareInfos!=null) {
							downMainWareInfos.unsubscribe();
						}
					}
				});
	}

}
