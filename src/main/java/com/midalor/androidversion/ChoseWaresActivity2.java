/*
 * Lets the user pick wares for a bill of the current billType by browsing a kind tree, searching,
 * scanning, opening the customer's past sales or choosing promotion bills, and stores each pick as
 * rows in the local tmp_possale table. saleOrders and wareIds hold the same picks in memory, one
 * SaleOrderInfo and its ware ID per chosen ware, and getNum recomputes the counters from the
 * table. Loads run on a thread pool or through RxJava and report back through handler (list
 * contents) or getWareInfoshandler (server price), which update views on the main thread. Editing
 * a line opens EditWare2 or MultipstEditWareActivity for a result, onActivityResult reloads the
 * affected rows, and the confirm button hands saleOrders to EditWare22.
 */
package com.midalor.androidversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.midalor.androidversion.activity.MultipstEditWareActivity;
import com.midalor.androidversion.activity.ScannerEditWareActivity;
import com.midalor.androidversion.activity.ZxingScannerEditActivity;
import com.midalor.androidversion.adapter.ChoseMultipstWareAdapter;
import com.midalor.androidversion.adapter.ChoseWareAdapter;
import com.midalor.androidversion.adapter.HadChoseWareAdapter;
import com.midalor.androidversion.adapter.MultipstAdapter;
import com.midalor.androidversion.adapter.WareKindAdapter;
import com.midalor.androidversion.entity.KindInfo;
import com.midalor.androidversion.entity.MultiWare;
import com.midalor.androidversion.entity.Multispst;
import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.entity.WareInfos;
import com.midalor.androidversion.utils.BillUtils;
import com.midalor.androidversion.utils.ChoseWaresUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.DecideUtils;
import com.midalor.androidversion.utils.MyScrollListener;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ChoseWaresActivity2 extends Activity {
	/**
	 * Static handle to the running instance, assigned in onCreate so code outside this activity
	 * can reach it.
	 */
	public static ChoseWaresActivity2 choseWaresActivity;
	private Button saveButton; // 确定
	private Button backButton; // 返回
	private String tag = "ChoseWaresActivity";
	private int currPosition = 0;
	private String currCtmName = ""; // 当前客户名称
	private TextView titleTextView; // 标题

	private String upDataRtnString = "";
	private TextView recCntTextView; // 选择数据
	private TextView totalMoneyTextView; // 合计金额
	private TextView queryBuilderTextView; // 查询条件
	private TextView srhWaresTextView; // 搜索
	private TextView scanCodeTextView; // 扫码
	private TextView bubbleTextView;
	private String sScanResult = "";
	/**
	 * Rows currently shown in lvWares; they are sub-kinds or wares depending on rtnType, and
	 * SrhWareOrKindThread replaces the list on each load.
	 */
	private ArrayList<WareInfos> wareInfos = null; 
	/**
	 * Scratch list that handler case 101 fills with the wares it filters out, so they can be
	 * removed from wareInfos in one removeAll after the loop.
	 */
	private ArrayList<WareInfos> wareInfos1 = null; 
	/**
	 * Top-level kinds shown in lvKinds; WareKindListAdapter reads this field directly, so
	 * replacing it needs a new adapter or a notify call.
	 */
	private ArrayList<KindInfo> kindInfos = null; 
	private WareInfos hm = null; 
	/**
	 * Sentinel values stored in currWareKindID to select a source other than a real kind;
	 * SrhWareOrKindThread, the click listeners and onResume compare against them, while "0" means
	 * the top level of the kind tree. MULTIPST is also used as the id of the pseudo kind that the
	 * top-level query adds for billType 0 and 1, so clicking that kind reaches getMultipst.
	 */
	private String SCHOSEDWARES = "-99"; 
	private String SSCANCODE = "-98"; 
	private String SSRHWARES = "-97"; 
	private String HISSALES = "-96"; 
	private String MULTIPST = "-94"; 
	/**
	 * Values of rtnType: KINDMARK when wareInfos holds sub-kinds read from kindinfo, WAREMARK when
	 * it holds wares; handler case 101 picks the list adapter and click behaviour from it.
	 */
	private String KINDMARK = "kind";
	private String WAREMARK = "ware";
	private String currWareKindID = "0"; // 商品目录ID
	/**
	 * Set by the background search thread before it posts 101, so the handler sees the type
	 * matching the list it just loaded.
	 */
	private String rtnType = KINDMARK; // 商品目录类型
	private String currWareID = "0"; // 当前商品ID
	/**
	 * First-level stock text of the ware being opened; new lines copy it as packageNum and
	 * EditWare2 receives it as "stocknum".
	 */
	private String currWareStockNum = "0"; // 当前商品包装比数
	/**
	 * Comma-separated ware fields written by GetWareInfoThread and split in getWareInfoshandler;
	 * checkWares reads them by position.
	 */
	private String getWareInfosFromSrvString = "";
	private String currCtmID = "0"; // 当前客户编号
	/**
	 * Cost ID and name used for billType 42; onCreate seeds them from existing tmp_possale rows,
	 * and addWareToSaleOrders and getWareInfos pass them on with each line.
	 */
	private String costIDString = "0";
	private String costNameString = "";
	private ChoseWareAdapter madapter;
	private WareKindAdapter wareAdapter;
	private int billType; // 当前单类型
	/**
	 * Request codes for the cost picker and the scan screens; this activity also starts editors
	 * with request codes 8, 23 and 999, which onActivityResult dispatches on.
	 */
	private static final int CHOSECOSTTYPE_CODE = 2;
	private static final int SCANACTIVITY_CODE = 12;
	private ListView lvKinds; // 商品目录
	private ListView lvWares; // 商品信息
	private EditText srhWaresEditText; // 搜索输入框
	private WareKindListAdapter wareKindListAdapter = null;
	private CrashApplication publicValues;
	private ProgressDialog pd;
	/**
	 * Intent extra; the value 25 switches the store ID, the stock source (wareinfo.mainStocknum
	 * instead of summed warebatchtime.stock_num) and the ware query builder throughout this class.
	 */
	private int saleorder = 0;
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private ListView lvHad;
	private DrawerLayout dlHad;
	private TextView chosedWareTextView;
	private TextView tvShowKind;
	private LinearLayout llKind;
	private SQLiteDatabase db;
	/**
	 * Data mode read from publicValues in onCreate and written back in onPause; onDestroy sets the
	 * mode to 1.
	 */
	private int getDataStyle;
	private RelativeLayout rl;
	private int style = 0;
	private TextView tv_noware;
	/**
	 * Small-unit stock text of the ware being opened; it is copied into new lines as storeNum and
	 * passed to EditWare2 as "smlstore".
	 */
	private String smlStore = "0";
	/**
	 * Product date picked in choseProductdate; checkWares copies it into a new line unless
	 * saleorder is 25 or billType is 1.
	 */
	private String productdate = "";
	/**
	 * Result of permission code "044"; in handler case 101 it decides whether wares with split
	 * mark "1" or "3" may also be filtered out.
	 */
	private boolean splitMark = false;
	private boolean isShow = true;
	private ToggleButton tb;
	private TextView tvTotalNum;
	private int billType1;
	private String saleStorehouseID;
	private Cursor wareCursor;
	/**
	 * Chosen lines and their ware IDs; getData, checkWares, getMulSaleOrders and updataCurrView
	 * add or remove entries in both lists together.
	 */
	ArrayList<SaleOrderInfo> saleOrders = new ArrayList<SaleOrderInfo>();
	ArrayList<String> wareIds = new ArrayList<String>();
	private LinearLayout costLinearLayout;
	private EditText costNameEditText;
	private TextView choseCostTextView;
	private TextView remainRtnGoodsTextView;
	private RelativeLayout remainRtnGoodsRelativeLayout;
	private LinearLayout titleLinearLayout;
	private TextView tvImport,tvRefresh;
	
	/**
	 * Touch-down and touch-up coordinates used by onTouchEvent to detect a horizontal swipe.
	 */
	private double x1 = 0;
	private double x2 = 0;
	private double y1 = 0;
	private double y2 = 0;
	/**
	 * Index in saleOrders of the line being edited; intentToEditWare2 sets it before starting the
	 * editor, and updataCurrView type 1 derives it from the ware at currPosition.
	 */
	private int myPos = -1;
	/**
	 * Result of permission code "155"; when true and saleorder is not 25, opening a ware involves
	 * its product dates and batch stock.
	 */
	private boolean choseProductdate = false;
	private String choseBillNo = "";
	/**
	 * Kept so the subscriber in downMainWareInfos can unsubscribe itself once the download result
	 * has been handled.
	 */
	private Subscription downMainWareInfos;
	/**
	 * Promotion bills last loaded by getMultipst; onActivityResult for request code 23 reads the
	 * bill at currPosition from it.
	 */
	private ArrayList<Multispst> multispsts;
	/**
	 * Wares of the promotion bill being edited; getMulSaleOrders builds its SQL ID list from this
	 * list.
	 */
	private ArrayList<MultiWare> wareList;

	/**
	 * Main-thread receiver for SrhWareOrKindThread: what 0 means top-level kinds are loaded, 1 and
	 * 2 show failure toasts, and 101 means wareInfos is loaded. It is also passed into
	 * ChoseWareAdapter.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// pd here is the dialog SrhWareOrKinds showed before starting the thread that
				// posted this message.
				pd.cancel();
				// Runs before the kind list is built: for billType 0, 1 and 22 it switches the
				// ware pane to the customer's sales history and starts a second load, while other
				// bill types leave the pane unchanged.
				getHisSaleData();
				// The click listener is attached only when kinds exist; with none, a toast says
				// the wares are unclassified and lvKinds stays without an adapter.
				if(kindInfos!=null && kindInfos.size()>0){
					wareKindListAdapter = new WareKindListAdapter();
					lvKinds.setAdapter(wareKindListAdapter);
					lvKinds.setItemsCanFocus(true);
					lvKinds.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					lvKinds.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int position, long arg3) {
							// A kind click highlights the row, clears the search box, shows the
							// kind name as the query text and greys the history button, then
							// dispatches on the ID: SCHOSEDWARES shows the chosen lines, MULTIPST
							// loads promotion bills, and any other ID reloads wareInfos through
							// SrhWareOrKinds.
							KindInfo infos = kindInfos.get(position);
							wareKindListAdapter.setSelectItem(position);
							wareKindListAdapter.notifyDataSetInvalidated();
							currWareKindID = infos.getKindId();
							currKindNameString = infos.getKindName();
							srhWaresEditText.setText("");
							queryBuilderTextView.setText(currKindNameString);
							tvHistoryWare.setBackgroundResource(R.color.TextColor03);
							tv_noware.setVisibility(View.GONE);
							if (currWareKindID.equals(SCHOSEDWARES)) {
								openChosedWares1();
							}else if (currWareKindID.equals(MULTIPST)){
								getMultipst();
							}else {
								SrhWareOrKinds();
							}
						}
					});
				}else{
					Toast.makeText(ChoseWaresActivity2.this, "商品未分类", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取接口数据失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取服务器数据失败！",
						Toast.LENGTH_SHORT).show();
				break;
				// The dialog is cancelled only if showing, because onCreate's restore path sends
				// 101 without ever creating pd.
				case 101:
					if(pd!=null && pd.isShowing()){
						pd.cancel();
					}
					// Clears any long-click listener left from a previous ware list; it is added
					// back below only for ware lists of billType 0 and 22.
					lvWares.setOnItemLongClickListener(null);
					if (wareInfos != null && wareInfos.size() != 0) {
						// Sub-kind list: each click appends the sub-kind name to the breadcrumb
						// with a backslash, for example "Drinks" then "Tea" gives "Drinks\Tea",
						// makes it the current kind and reloads.
						if (rtnType.equals(KINDMARK)) {
							wareAdapter = new WareKindAdapter(ChoseWaresActivity2.this,
									wareInfos);
							lvWares.setAdapter(wareAdapter);

							lvWares.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> adapterView,
										View view, int position, long id) {
									WareInfos infos = wareInfos.get(position);
									currKindNameString = currKindNameString + "\\" + infos.getWareName();
									queryBuilderTextView.setText(currKindNameString);
									tvHistoryWare.setBackgroundResource(R.color.TextColor03);
									currWareKindID = infos.getWareId() + "";
									srhWaresEditText.setText("");
									SrhWareOrKinds();
								}
							});
						} else if (rtnType.equals(WAREMARK)) {
							// Stock filter, applied only to these bill types when permission "157"
							// is absent and billType1 is 88. The inner test parses as (permission
							// "132" and saleorder 25) or saleorder not 25, so with saleorder 25 it
							// needs permission "132" and otherwise it always runs.
							if (billType == 0 || billType == 21 || billType == 42 || billType == 22 || billType == 552) {
								boolean xszf = pubUtils.getPermission(ChoseWaresActivity2.this,"157",publicValues);
								boolean xsddjwfs = pubUtils.getPermission(ChoseWaresActivity2.this,"132",publicValues);
								// Fills the combination stock fields of each ware before the
								// filter runs.
								getSmlStore(wareInfos);
								if (!xszf) {
									if(billType1 == 88){
										if (xsddjwfs && saleorder == 25 || saleorder != 25) {
											wareInfos1 = new ArrayList<WareInfos>();
											
											int size = wareInfos.size();
											// Counts chosen rows with billtype 1, 12 or 13 once,
											// so the per-ware count query below is skipped
											// entirely when there are none.
											int cnt = pubUtils.sltGetFieldAsInteger(ChoseWaresActivity2.this,
													"tmp_possale", "ifnull(count(*),0)", "billType= ? or billtype = ? or billtype = ?",
													new String[]{"1","12","13"});
											
											// A ware is dropped when its first-level stock text is
											// null, "0" or contains "-", and num is 0; num counts
											// its billtype 1, 12 or 13 rows and is only queried
											// for billType 0 and 22. With splitMark off, split
											// marks "1" and "3" are never dropped. Example: stock
											// "0", split mark "2", num 0 is dropped; the same ware
											// with split mark "3" is kept.
											for (int i = 0; i < size; i++) {
												int num = 0;
												if(billType == 22 || billType == 0){
													if(cnt>0){
														num = pubUtils.sltGetFieldAsInteger(ChoseWaresActivity2.this,
																"tmp_possale", "ifnull(count(*),0)", "wareid = ? and (billType= ? or billtype = ? or billtype = ?)",
																new String[]{""+wareInfos.get(i).getWareId(),"1","12","13"});
													}
												}
												String fststocknum = wareInfos.get(i).getFststocknum();
												if (splitMark) {
													if ((fststocknum == null || fststocknum.equals("0") || fststocknum.contains("-")) && (num==0)) {
														wareInfos1.add(wareInfos.get(i));
													}
												}else {
													if (!wareInfos.get(i).getSplikMark().equals("1")
															&& !wareInfos.get(i).getSplikMark().equals("3")
															&& (fststocknum == null || fststocknum.equals("0") || fststocknum.contains("-")) && (num==0)) {
														wareInfos1.add(wareInfos.get(i));
													}
												}
											}
											
											// Removal happens after the loop so the index-based
											// walk above is not shifted while it runs.
											wareInfos.removeAll(wareInfos1);
										}
									}
								}
							}
							// Shows the no-ware label when the filter or the query left nothing to
							// list.
							if (wareInfos == null) {
								tv_noware.setVisibility(View.VISIBLE);
							} else if (wareInfos.size() > 0) {
								tv_noware.setVisibility(View.GONE);
							} else {
								tv_noware.setVisibility(View.VISIBLE);
							}
							// A scan that matches exactly one ware skips the list and opens that
							// ware directly, as if row 0 had been clicked.
							if (currWareKindID.equals(SSCANCODE)
									&& wareInfos.size() == 1) {
								WareInfos infos = wareInfos.get(0);
								currWareID = infos.getWareId()+"";
								currWareStockNum = infos.getFststocknum();
								currPosition = 0;
								srhWaresEditText.setText("");
								getWareInfos(currWareID, currWareKindID, 0,false,srhWaresEditText);
							} else {
								// The adapter receives the shared wareIds and saleOrders lists, so
								// the chosen marks it draws follow later changes made by
								// checkWares and updataCurrView.
								madapter = new ChoseWareAdapter(ChoseWaresActivity2.this,
										wareInfos, wareIds,billType,saleStorehouseID,currCtmID,handler,saleOrders,saleorder);
								lvWares.setAdapter(madapter);
								lvWares.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> adapterView,
											View view, int position, long id) {
										srhWaresEditText.setText("");
										// On the chosen-lines view the stock comes from the
										// clicked ware, and SCHOSEDWARES makes getWareInfos
										// re-read batch stock. Otherwise currWareID, the stock
										// text, smlStore and currPosition are recorded first,
										// because checkWares and updataCurrView(1) read them when
										// the result comes back.
										if (currWareKindID.equals(SCHOSEDWARES)) {
											WareInfos waresInfos = wareInfos.get(position);
											smlStore = waresInfos.getWareStockNum()+"";
											getWareInfos(waresInfos.getWareId()+"", SCHOSEDWARES, position,false,view);
										} else {
											WareInfos infos = wareInfos.get(position);
											currWareID = infos.getWareId()+"";
											currWareStockNum = infos.getFststocknum();
											smlStore = infos.getWareStockNum()+"";
											currPosition = position;
											getWareInfos(currWareID, currWareKindID, position,false,view);
										}
									}
								});
								// Long press, only for billType 0 and 22, lists the ware's prices
								// in every price system in a dialog; with no price rows a toast is
								// shown instead.
								if (billType == 0 || billType == 22) {
									lvWares.setOnItemLongClickListener(new OnItemLongClickListener() {
										@Override
										public boolean onItemLongClick(AdapterView<?> arg0,View view, int position, long arg3) {
											ArrayList<HashMap<String,String>> list = new ArrayList<>();
											// Columns are 0 saleprice, 1 price system name and 2
											// fstsaleprice, sorted by price system name; they are
											// copied into the keys the item layout binds to.
											Cursor cursor = db.rawQuery("select saleprice,p.name,fstsaleprice from WarePriceSystem join PriceSystem p on p.id = pricesystemid where wareid = "+wareInfos.get(position).getWareId()+" order by p.name", null);
											while (cursor.moveToNext()){
												HashMap<String,String> map = new HashMap<>();
												map.put("name",cursor.getString(1));
												map.put("BASICSPEC",wareInfos.get(position).getWareSpecs());
												map.put("price",cursor.getString(0));
												map.put("fstprice",cursor.getString(2));
												list.add(map);
											}
											cursor.close();
											if (list.size() > 0){
												View popupView = LayoutInflater.from(ChoseWaresActivity2.this).inflate(R.layout.layout_mylist,null);
												((ListView)popupView.findViewById(R.id.id_tree)).setAdapter(new SimpleAdapter(ChoseWaresActivity2.this,list,R.layout.item_popwindow,new String[]{"name","BASICSPEC","price","fstprice"},new int[]{R.id.name,R.id.spece,R.id.price,R.id.fstprice}));
												new AlertDialog.Builder(ChoseWaresActivity2.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(wareInfos.get(position).getWareName() + "价格").setView(popupView).create().show();
											}else {
												ToastUtil.showShort(ChoseWaresActivity2.this,"暂无历史信息");
											}
											return true;
										}
									});
								}

							}
						}
					} else {
						// With nothing to show the list is emptied; on the scan path the search
						// box is cleared too, so the next scan starts blank.
						lvWares.setAdapter(null);
						if (currWareKindID.equals(SSCANCODE)) {
							srhWaresEditText.setText("");
						}
						Toast.makeText(getApplicationContext(), "没有满足条件的记录!",
								Toast.LENGTH_SHORT).show();
					}
					break;
			default:
				break;
			}
		};
	};
	private String IDS;
	private TextView tvHistoryWare;

	/**
	 * Receives GetWareInfoThread's result, which always posts what 0. The fields are split on
	 * commas and passed to checkWares, which removes the line if currWareID is already chosen and
	 * otherwise adds a new line with quantity "0.0.0".
	 */
	Handler getWareInfoshandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.cancel();
				String[] wareInfos = getWareInfosFromSrvString
						.split("\\,");
				if (wareIds.indexOf(currWareID) >= 0) { 
					checkWares(wareInfos, false);
				} else {
					checkWares(wareInfos, true);
				}
				break;
			case 1:
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取接口数据失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取服务器数据失败！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView, and its layout can only be set
		// after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.saleorder22);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
		MobileApplication.getInstance().addActivity(this);
		publicValues = (CrashApplication)getApplication();
		choseWaresActivity = this;
		// Permission flags are read once here and held for the life of the activity.
		splitMark = pubUtils.getPermission(this,"044",publicValues);
		choseProductdate = pubUtils.getPermission(getApplicationContext(),"155",publicValues);
		Intent intent = getIntent();
		billType = intent.getIntExtra("billtype", 0);
		billType1 = intent.getIntExtra("billtype1",0);
		saleorder = intent.getIntExtra("saleorder", 0);
		style = intent.getIntExtra("style", 0);
		currCtmID = intent.getStringExtra("ctmid");
		currCtmName = intent.getStringExtra("ctmname");
        tvRefresh = (TextView) findViewById(R.id.tvRefreash);
        // The bill number extra may be absent; it is forwarded to the scan and edit screens.
        try {
            choseBillNo = intent.getStringExtra("chosebillno");
        }catch (Exception e){
            e.printStackTrace();
        }
        setImprot();
		// For saleorder 25 a refresh button downloads stock, and the store ID falls back in order.
		// Example: SaleOrderStoreID1 3 gives "3"; SaleOrderStoreID1 0 with SaleOrderStoreID 5
		// gives "5"; both 0 gives the main store ID.
		if (saleorder == 25) {
            tvRefresh.setVisibility(View.VISIBLE);
            tvRefresh.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads saleStorehouseID at click time, after the assignment below has run.
                    downMainWareInfos = downMainWareInfos(ChoseWaresActivity2.this, pubUtils.getInt(saleStorehouseID), publicValues.getSrvUrl());
                }
            });
			saleStorehouseID = (publicValues.getSaleOrderStoreID1() == 0 ?
								 publicValues.getSaleOrderStoreID() == 0 ? publicValues.getMainStoreID() :
															  publicValues.getSaleOrderStoreID() :
															    publicValues.getSaleOrderStoreID1()) + "";
		}else{
			saleStorehouseID = intent.getStringExtra("storehouseid");
		} 
		// For this bill type with saleorder 25, the intent's store ID replaces the fallback chosen
		// above.
		if(saleorder == 25 && billType == 552){
			saleStorehouseID = intent.getStringExtra("storehouseid");
		}
		getDataStyle = publicValues.getGetDataMode();
		 tb = (ToggleButton) findViewById(R.id.showOrnoKind);
		// The toggle, the arrow text view and horizontal swipes each keep isShow, the kind panel
		// visibility, the arrow drawable and the toggle state in step.
		tb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				clearCurrFoucs();
				if(arg1){
					isShow = true;
					llKind.setVisibility(View.VISIBLE);
					tvShowKind.setBackgroundResource(R.drawable.left);
				}else{
					llKind.setVisibility(View.GONE);
					isShow = false;
					tvShowKind.setBackgroundResource(R.drawable.right);
				}
				
			}
		});
		 lvHad = (ListView) findViewById(R.id.lvhas);
		 dlHad = (DrawerLayout) findViewById(R.id.dlMenu);
		 // Opening the right drawer rebuilds the chosen-line list so it reflects the current
		 // saleOrders.
		 dlHad
				.setDrawerListener(new DrawerLayout.DrawerListener() {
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

					@Override
					public void onDrawerStateChanged(int newState) {

					}
				});
		tvShowKind = (TextView) findViewById(R.id.tv_showkind);
		 llKind = (LinearLayout) findViewById(R.id.ll_kind);
		tvShowKind.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isShow){
					View  view = getCurrentFocus();
					if (view !=null)   
	                {  
						view.clearFocus();
	                } 
					llKind.setVisibility(View.GONE);
					isShow = false;
					tvShowKind.setBackgroundResource(R.drawable.right);
					// Setting the toggle here also fires its listener, which applies the same
					// hidden state again.
					tb.setChecked(false);
				}else{
					View  view = getCurrentFocus();
					if (view !=null)   
	                {  
						view.clearFocus();
	                }  
					tvShowKind.setBackgroundResource(R.drawable.left);
					llKind.setVisibility(View.VISIBLE);
					isShow = true;
					tb.setChecked(true);
				}
				
			}
		});
		tv_noware = (TextView) findViewById(R.id.tv_noware);
		rl = (RelativeLayout) findViewById(R.id.rlsaleorder);
		tvTotalNum = (TextView) findViewById(R.id.tvTotalNum);
		tvHistoryWare = (TextView) findViewById(R.id.tvHistoryWare);
		 // Opened through DatabaseManager here and released with closeDatabase in onDestroy.
		 db = DatabaseManager.getInstance().openDatabase();
		 // billType 42 shows the cost panel. The cost ID and name are seeded from existing rows of
		 // this bill type, or "0" and "" when there are none; the edit text keeps the ID in its
		 // tag and the name as its text.
		 if(billType == 42){
			 costLinearLayout = (LinearLayout) findViewById(R.id.llCost);
			 costLinearLayout.setVisibility(View.VISIBLE);
			 titleLinearLayout = (LinearLayout) findViewById(R.id.llTitle);
			 titleLinearLayout.setVisibility(View.VISIBLE);
				if(pubUtils.sltGetFieldAsInteger(ChoseWaresActivity2.this, "tmp_possale", "ifnull(count(*),0)","billtype=?", new String[]{""+billType})>0){
					costIDString = pubUtils.sltGetFieldAsString(ChoseWaresActivity2.this,"tmp_possale","colorcode","billtype=?",
							new String[]{""+billType});
				    costNameString = pubUtils.sltGetFieldAsString(ChoseWaresActivity2.this,"tmp_possale","colorname","billtype=?",
							new String[]{""+billType});
				}else{
					costIDString = "0";
					costNameString = "";
				}
			 // Touching the background makes the layout take focus, pulling focus off the cost
			 // field.
			 rl.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					rl.setFocusable(true);
					rl.setFocusableInTouchMode(true);
					rl.requestFocus();
					return true;
				}
			});
			costNameEditText = (EditText) findViewById(R.id.etCostName);
			costNameEditText.setText(costNameString);
			costNameEditText.setTag(costIDString);
			choseCostTextView = (TextView) findViewById(R.id.tvChoseCost);
			choseCostTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker's result comes back as "storeinfo" in the form "id,name" and is
					// parsed in onActivityResult.
					Intent intent = new Intent(ChoseWaresActivity2.this,ChoseStoreActivity1.class);
					intent.putExtra("chosetype", 4);
					startActivityForResult(intent, CHOSECOSTTYPE_CODE);
				}
			});
		}
		// The sales history button exists only for billType 0, 1 and 22, the same types
		// getHisSaleData acts on.
		if(billType == 0 || billType == 1 || billType ==22){
            tvHistoryWare.setVisibility(View.VISIBLE);
			tvHistoryWare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getHisSaleData();
				}
			});
		}
		srhWaresEditText = (EditText) findViewById(R.id.etSrhWares);
		billMemoEditText = (EditText) findViewById(R.id.etBillMemo);
		// Picks the memo row by bill type group. billType 0 or 21 gives "in (0,21,23)", 1 or 12
		// gives "in (1,12,13)", and any other, such as 42, gives "= 42". Only the first row's memo
		// is shown.
		Cursor cursor = db.rawQuery("select ifnull(billmemo,'') from tmp_possale where billtype  "
				+ (billType == 0 || billType == 21 ? " in (0,21,23)" :
				(billType == 1 || billType == 12) ? " in (1,12,13)" :
				 " = " + billType ),null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			billMemoEditText.setText(cursor.getString(0) != null ? cursor.getString(0):"");
		}
		cursor.close();
		totalMoneyTextView = (TextView) findViewById(R.id.tvTotalSale);
		queryBuilderTextView = (TextView) findViewById(R.id.tvCurrKindname);
		recCntTextView = (TextView) findViewById(R.id.tvRecCnt);
		srhWaresTextView = (TextView) findViewById(R.id.tvSrhWares);
		scanCodeTextView = (TextView) findViewById(R.id.tvScanCode);
		chosedWareTextView = (TextView) findViewById(R.id.tvChosedWare);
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
		lvWares = (ListView) findViewById(R.id.lvWares); 
			lvWares.setOnScrollListener(new MyScrollListener(this));
		// An empty search box leads to a pattern that matches every ware, so the header says all
		// wares.
		srhWaresTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				currWareKindID = SSRHWARES;
				if (srhWaresEditText.getText().toString().trim()
						.equals("")) {
					queryBuilderTextView.setText("所有商品");
					tvHistoryWare.setBackgroundResource(R.color.TextColor03);
				} else {
					queryBuilderTextView.setText("包含'" + srhWaresEditText
							.getText().toString() + "'的商品");
					tvHistoryWare.setBackgroundResource(R.color.TextColor03);
				}
				
				SrhWareOrKinds();
			}
		});
		scanCodeTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Camera scanning is used for one device type: without camera permission only a
				// notice is shown, otherwise getScannerCode() 0 picks ScannerEditWareActivity and
				// any other value picks ZxingScannerEditActivity. Every other device type goes to
				// PdaEditWareActivity. All paths return with SCANACTIVITY_CODE.
				if (publicValues.getSheBeiType().equals("手机")) {
					// 检测是否有拍照权限
					if (!DecideUtils.isCameraUseable(getApplicationContext())) {
						new AlertDialog.Builder(ChoseWaresActivity2.this)

								.setTitle("温馨提示!").setMessage("没有拍照权限，无法调用摄像头!")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).create().show();
					}else{
						Intent intent = new Intent();
						if (publicValues.getScannerCode()==0) {
							intent.setClass(getApplicationContext(),
									ScannerEditWareActivity.class);
						} else {
							intent.setClass(getApplicationContext(),
									ZxingScannerEditActivity.class);
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("billtype", billType);
						intent.putExtra("billtype1", billType1);
						intent.putExtra("style", style);
						intent.putExtra("edit", true);
						intent.putExtra("saleorder", saleorder);
						intent.putExtra("ctmid", currCtmID);
						intent.putExtra("ctmname", currCtmName);
						intent.putExtra("storeid",saleStorehouseID);
						intent.putExtra("chosebillno",choseBillNo);
						startActivityForResult(intent, SCANACTIVITY_CODE); 
					}
				} else {
					Intent intent = new Intent(ChoseWaresActivity2.this,
							PdaEditWareActivity.class);
					intent.putExtra("billtype", billType);
					intent.putExtra("billtype1", billType1);
					intent.putExtra("saleorder", saleorder);
					intent.putExtra("style", style);
					intent.putExtra("edit", true);
					intent.putExtra("ctmid", currCtmID);
					intent.putExtra("ctmname", currCtmName);
					intent.putExtra("chosebillno",choseBillNo);
					startActivityForResult(intent, SCANACTIVITY_CODE);
				}
			}
		});

		lvWares = (ListView) findViewById(R.id.lvWares);
		saveButton = (Button) findViewById(R.id.header_right_tv);
		saveButton.setText("确定");
		// For billType 42, a cost name and a non-empty cost tag are required before the lines are
		// handed on; the activity then finishes in both branches.
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (billType == 42){
					if (TextUtils.isEmpty(costNameEditText.getText().toString())) {
						Toast.makeText(ChoseWaresActivity2.this,"还未填写费用类型！",Toast.LENGTH_SHORT).show();
						return;
					}
					if (TextUtils.isEmpty(costNameEditText.getTag().toString())) {
						Toast.makeText(ChoseWaresActivity2.this,"请重新填写费用类型！",Toast.LENGTH_SHORT).show();
						return;
					}
					intentToEditWare22();
					finish();
				}else{
                    intentToEditWare22();
                    finish();
                }
			}
		});
		backButton = (Button) findViewById(R.id.header_left_tv);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeWindow();
			}
		});
		titleTextView = (TextView) findViewById(R.id.header_text);
		// The title depends on billType, with a different title for most types when saleorder is
		// 25.
		if (billType == 0) {
			if(saleorder == 25){
				titleTextView.setText("销售订货单");
			}else {
				titleTextView.setText("销售出库单");
			}
		} else if (billType == 1) {
			if(saleorder == 25){
				titleTextView.setText("销售退货订单");
			}else{
				titleTextView.setText("销售退货单");
			}
		} else if (billType == 22) {
			if(saleorder == 25){
				titleTextView.setText("特价订货单");
			}else {
				titleTextView.setText("特价销售单");
			}
		} else if (billType == 2) {
			if(saleorder == 25){
				titleTextView.setText("预售还货订单");
			}else {
				titleTextView.setText("预售还货单");
			}
		}else if (billType == 42){
			if(saleorder == 25){
				titleTextView.setText("货抵费用订单");
			}else {
				titleTextView.setText("货抵费用");
			}
		}else if (billType == 551) {
			titleTextView.setText("换货-入库");
		} else if (billType == 552) {
			titleTextView.setText("换货-出库");
		} else if (billType == 661) {
			titleTextView.setText("借货");
		}

		// After recreation the lists and view state come from onSaveInstanceState instead of the
		// database, and message 101 rebuilds the ware pane from the restored wareInfos without a
		// new query.
		if (savedInstanceState != null) {
			//恢复保存的数据
			saleOrders = savedInstanceState.getParcelableArrayList("saleorders");
			wareIds = savedInstanceState.getStringArrayList("ids");
			isShow = savedInstanceState.getBoolean("isshow",true);
			currPosition = savedInstanceState.getInt("curpos");
			wareInfos = savedInstanceState.getParcelableArrayList("wares");
			currWareKindID = savedInstanceState.getString("kindid");
			currKindNameString = savedInstanceState.getString("kindname");
			queryBuilderTextView.setText(savedInstanceState.getString("text"));
			currWareID = savedInstanceState.getString("wareid");
			rtnType = savedInstanceState.getString("type");
			kindInfos = savedInstanceState.getParcelableArrayList("kinds");
			if(wareKindListAdapter == null){
				wareKindListAdapter = new WareKindListAdapter();
				lvKinds.setAdapter(wareKindListAdapter);
			}else{
				wareKindListAdapter.notifyDataSetChanged();
			}
			handler.sendEmptyMessage(101);
			clearCurrFoucs();
			if(isShow){
				llKind.setVisibility(View.VISIBLE);
				tvShowKind.setBackgroundResource(R.drawable.left);
				tb.setChecked(true);
			}else{
				tvShowKind.setBackgroundResource(R.drawable.right);
				llKind.setVisibility(View.GONE);
				tb.setChecked(false);
			}
		}else {
			// First start: getData loads existing rows into saleOrders, then a load with
			// currWareKindID "0" fills the kind list through handler case 0.
			getData();
			SrhWareOrKinds();
		}
	}
	/**
	 * For billType 0 only, a confirmed import adds every stocked ware through
	 * BillUtils.addAllWareToSale, using the sale order store when saleorder is 25 and the local
	 * store otherwise, then reloads the lines and the current list.
	 */
	private void setImprot() {
		tvImport = (TextView) findViewById(R.id.tvImport);
		if(billType == 0){
			tvImport.setVisibility(View.VISIBLE);
			tvImport.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(ChoseWaresActivity2.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
							.setTitle("温馨提示!")
							.setMessage("确定要导入全部库存吗?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									BillUtils.addAllWareToSale(getApplicationContext(),publicValues,saleorder == 25 ? publicValues.getSaleOrderStoreID() : publicValues.getLocalStoreID(),currCtmID,db,saleorder,currCtmName);
									getData();
									SrhWareOrKinds();
								}
							})
							.setNegativeButton("取消", null)
							.create()
							.show();
				}
			});
		}
	}

	/**
	 * Builds saleOrders from tmp_possale rows of this bill type group, ordered by wareid so rows
	 * of one ware arrive together. The first row of a ware creates an entry; a later row of the
	 * same ware only copies its quantities, product date and memo into the gift fields of the last
	 * entry. Example: rows (7, mark 0) then (7, mark 1) give one entry with both sale and gift
	 * quantities.
	 */
	private void getData() {
		Cursor cursor = null;
		try {
			if (billType == 0) {
				cursor = db.query("tmp_possale", null, "billtype in(?,?,?)", new String[]{billType + "","21","23"},
						null, null, "wareid", null);
			}else if (billType == 1){
				cursor = db.query("tmp_possale", null, "billtype in(?,?,?)", new String[]{billType + "","12","13"},
						null, null, "wareid", null);
			} else {
				cursor = db.query("tmp_possale", null, "billtype = ?", new String[]{billType + ""},
						null, null, "wareid", null);
			}
			while (cursor.moveToNext()) {
				if (wareIds.indexOf(cursor.getString(cursor.getColumnIndex("wareid"))) >= 0) { // wareId
					SaleOrderInfo saleOrder = saleOrders.get(saleOrders.size() - 1);
                    saleOrder.setGiftNum(cursor.getString(cursor.getColumnIndex("fstnumber")));
					saleOrder.setGiftNumDesc(cursor.getString(cursor.getColumnIndex("descnum")));
					saleOrder.setSmlGiftNum(cursor.getString(cursor.getColumnIndex("smlnumber")));
                    saleOrder.setGiftproduct(cursor.getString(cursor.getColumnIndex("productdate")));
                    saleOrder.setMemo(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("DetailMemo"))) ? "" :cursor.getString(cursor.getColumnIndex("DetailMemo")));
					saleOrders.remove(saleOrders.size() - 1); // 将上一个商品去掉
					saleOrders.add(saleOrder);
				} else {
					SaleOrderInfo saleOrder = new SaleOrderInfo();
					saleOrder.setBillType(cursor.getString(cursor.getColumnIndex("billtype")));
					saleOrder.setWareName(cursor.getString(cursor.getColumnIndex("warename")));
					saleOrder.setWareId(cursor.getString(cursor.getColumnIndex("wareid")));
					saleOrder.setWareCode(cursor.getString(cursor.getColumnIndex("warecode")));
					saleOrder.setWareBarCode(cursor.getString(cursor.getColumnIndex("warebarcode")));
					saleOrder.setWareSpec(cursor.getString(cursor.getColumnIndex("warespec")));
					saleOrder.setPackageNum(cursor.getString(cursor.getColumnIndex("fststocknum")));
					// Stock comes from wareinfo.mainStocknum when saleorder is 25, otherwise from
					// the sum of warebatchtime.stock_num.
					saleOrder.setStoreNum(saleorder == 25 ? pubUtils.sltGetFieldAsDouble(ChoseWaresActivity2.this,"wareinfo","mainStocknum","id= ?", new String[]{saleOrder.getWareId()})+"" : pubUtils.sltGetFieldAsDouble(ChoseWaresActivity2.this,"warebatchtime","sum(stock_num)","wareid= ?", new String[]{saleOrder.getWareId()})+"");
					saleOrder.setFstSale(pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstsale")),2)+"");
					saleOrder.setFstPackgene(pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstpackgene")),4)+"");
					saleOrder.setSndPackgene(pubUtils.round(cursor.getDouble(cursor.getColumnIndex("sndpackgene")),4)+"");
					saleOrder.setSmlSale(pubUtils.round(cursor.getDouble(cursor.getColumnIndex("smlsale")),4)+"");
					saleOrder.setCustomerId(currCtmID);
					saleOrder.setCustomerName(currCtmName);
					saleOrder.setWareUnit(cursor.getString(cursor.getColumnIndex("wareunit")));
					saleOrder.setFstUnit(cursor.getString(cursor.getColumnIndex("fstunit")));
					saleOrder.setSndUnit(cursor.getString(cursor.getColumnIndex("sndunit")));
					saleOrder.setRtnCause(cursor.getInt(cursor.getColumnIndex("RtnCause")));
					// mark 1 means the row's quantities are gift quantities, so the sale
					// quantities are zeroed to "0.0.0"; otherwise the gift fields are zeroed.
					if (cursor.getInt(cursor.getColumnIndex("mark")) == 1) {
                        saleOrder.setGiftNum(cursor.getString(cursor.getColumnIndex("fstnumber")));
                        saleOrder.setGiftNumDesc(cursor.getString(cursor.getColumnIndex("descnum")));
                        saleOrder.setSmlGiftNum(cursor.getString(cursor.getColumnIndex("smlnumber")));
                        saleOrder.setDescNum("");
                        saleOrder.setSmlNumber("0");
                        saleOrder.setFstNumber("0.0.0");
						saleOrder.setProductdate("");
						saleOrder.setGiftproduct(cursor.getString(cursor.getColumnIndex("productdate")));
                    } else {
						saleOrder.setProductdate(cursor.getString(cursor.getColumnIndex("productdate")));
						saleOrder.setGiftproduct("");
                        saleOrder.setFstNumber(cursor.getString(cursor.getColumnIndex("fstnumber")));
                        saleOrder.setSmlNumber(cursor.getString(cursor.getColumnIndex("smlnumber")));
                        saleOrder.setDescNum(cursor.getString(cursor.getColumnIndex("descnum")));
                        saleOrder.setGiftNum("0.0.0");
                        saleOrder.setGiftNumDesc("");
						saleOrder.setSmlGiftNum("0");
					}
					saleOrder.setTotalSale(cursor.getString(cursor.getColumnIndex("totalsale")));
					saleOrder.setMemo(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("DetailMemo"))) ? "" :cursor.getString(cursor.getColumnIndex("DetailMemo")));
					saleOrder.setCostId("0");
					saleOrder.setCostName("");
					saleOrder.setColorCode("0");
					saleOrder.setColorName("");
					// Only rows of billtype 23 or 13 carry promotion bill fields.
					if(saleOrder.getBillType().equals("23") || saleOrder.getBillType().equals("13")){
						saleOrder.setmultipst_billno(cursor.getString(cursor.getColumnIndex("multipst_billno")));
						saleOrder.setMultipst_num(cursor.getDouble(cursor.getColumnIndex("multipst_num")));
						saleOrder.setMultipst_name(cursor.getString(cursor.getColumnIndex("multipst_name")));
					}
					if (wareIds.indexOf(saleOrder.getWareId()) < 0) {
						saleOrders.add(saleOrder);
						wareIds.add(saleOrder.getWareId());
					}
				}
			}
			// Recomputed inside the try so the counters match the freshly loaded rows.
			getNum();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null){
				cursor.close();
			}
		}
	}

	/**
	 * 重新意图编辑商品
	 */
	protected void intentToEditWare22() {
		// For billType 0 and 1, lines with a promotion bill number are removed before handing
		// over; if nothing is left, EditWare22 is not opened and the activity finishes. The memo,
		// the style values and, after a scan, path 8 travel with the list.
		if (saleOrders != null && saleOrders.size() != 0) {
			// 去除带促销单号的商品
			if (billType == 0 || billType == 1) {
				Iterator<SaleOrderInfo> iterator = saleOrders.iterator();
				while (iterator.hasNext()) {
					if (!TextUtils.isEmpty(iterator.next().getmultipst_billno())){
						iterator.remove();
					}
				}
				if (saleOrders.size() == 0){
					finish();
					return;
				}
			}
			Intent intent = new Intent(this, EditWare22.class);
			intent.putParcelableArrayListExtra("data", saleOrders);
			intent.putExtra("style", style);
			intent.putExtra("billtype1", billType1);
			intent.putExtra("saleorder", saleorder);
			intent.putExtra("billmemo", billMemoEditText.getText().toString().trim());
			if(currWareKindID.equals(SSCANCODE)){
				intent.putExtra("path", 8);
			}
			startActivity(intent);
		} else {
			ToastUtil.showShort(this,"还未选择商品");
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, and only a non-repeated back press runs closeWindow; other keys get
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			closeWindow();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Closes the cursor field if open, releases the database and sets the data mode to 1.
		if (wareCursor != null && !wareCursor.isClosed()) {
			wareCursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		publicValues.setGetDataMode(1);
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Writes back the data mode that was read in onCreate.
		publicValues.setGetDataMode(getDataStyle);
	}

	@Override
	public void onResume() {
		// Counters are recomputed from the table because an editor may have changed rows while
		// this screen was paused.
		getNum();
		if (dlHad.isDrawerOpen(Gravity.RIGHT)) { // 如果已打开，则执行刷新
			openChosedWares1();
		}
		// The chosen-lines, scan and promotion views do not show madapter, so it is only notified
		// on ordinary ware lists.
		if (!currWareKindID.equals(SCHOSEDWARES)
				&& !currWareKindID.equals(SSCANCODE)
				&& !currWareKindID.equals(MULTIPST)
				) {
			if (madapter != null) {
				madapter.notifyDataSetChanged();
			}
		}
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without data are ignored, so a cancelled editor leaves saleOrders untouched.
		if (data != null) {
			if (requestCode == SCANACTIVITY_CODE) {
				// Scanning can add or change many lines, so saleOrders and wareIds are rebuilt
				// from the table instead of patched.
				saleOrders.clear();
				wareIds.clear();
				getData();
				if(currWareKindID.equals(MULTIPST)){
					getMultipst();
				}
			}else if (requestCode == CHOSECOSTTYPE_CODE){
				// The cost picker returns "id,name", for example "12,abc": the ID goes into the
				// tag and into the cost and color codes of every line, the name into the text and
				// the cost and color names.
				String rtnData = data.getStringExtra("storeinfo");
					String[] info = rtnData.split(",");
						costNameEditText.setText(info[1].toString());
						costNameEditText.setTag(info[0].toString());
					if(saleOrders != null){
						for(int i=0 ;i<saleOrders.size();i++){
							saleOrders.get(i).setColorCode(info[0]);
							saleOrders.get(i).setColorName(info[1]);
							saleOrders.get(i).setCostId(info[0]);
							saleOrders.get(i).setCostName(info[1]);
						}
					}
			}else if(requestCode == 999){
				updataCurrView(0);
			}else if(requestCode == 23){
                getMulSaleOrders(multispsts.get(currPosition).getBillno());
                getMultipst();
			}else if(requestCode == 8 || requestCode == 13){
				updataCurrView(1);
			}
		}
	}
	/**
	 * Rebuilds the lines of one promotion bill from tmp_possale. wareList IDs 5, 7 and 9 become
	 * "5,7,9" for the IN clause, and billType 0 reads billtype 23 while any other reads 13.
	 */
	private void getMulSaleOrders(String billNo){
		StringBuilder ids = new StringBuilder();
        for (int i = 0; i < wareList.size(); i++) {
            if (i != wareList.size() - 1) {
                ids.append(wareList.get(i).getId()).append(",");
            }else {
                ids.append(wareList.get(i).getId());
            }
        }
		Cursor cursor = db.rawQuery("select * from tmp_possale where wareid in("+ids.toString()+") and multipst_billno = ? and billtype = "+(billType == 0 ? 23 : 13),new String[]{billNo});
		if(cursor.getCount()>0){
			while (cursor.moveToNext()){
				SaleOrderInfo saleOrder = new SaleOrderInfo();
				saleOrder.setBillType(cursor.getString(cursor.getColumnIndex("billtype")));
				saleOrder.setWareName(cursor.getString(cursor.getColumnIndex("warename")));
				saleOrder.setWareId(cursor.getString(cursor.getColumnIndex("wareid")));
				saleOrder.setWareCode(cursor.getString(cursor.getColumnIndex("warecode")));
				saleOrder.setWareBarCode(cursor.getString(cursor.getColumnIndex("warebarcode")));
				saleOrder.setWareSpec(cursor.getString(cursor.getColumnIndex("warespec")));
				saleOrder.setPackageNum(cursor.getString(cursor.getColumnIndex("fststocknum")));
				saleOrder.setStoreNum(saleorder == 25 ? pubUtils.sltGetFieldAsDouble(ChoseWaresActivity2.this,"wareinfo","mainStocknum","id= ?", new String[]{saleOrder.getWareId()})+"" : pubUtils.sltGetFieldAsDouble(ChoseWaresActivity2.this,"warebatchtime","sum(stock_num)","wareid= ?", new String[]{saleOrder.getWareId()})+"");
				saleOrder.setFstSale(pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstsale")),2)+"");
				saleOrder.setFstPackgene(pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstpackgene")),4)+"");
				saleOrder.setSndPackgene(pubUtils.round(cursor.getDouble(cursor.getColumnIndex("sndpackgene")),4)+"");
				saleOrder.setSmlSale(pubUtils.round(cursor.getDouble(cursor.getColumnIndex("smlsale")),4)+"");
				saleOrder.setCustomerId(currCtmID);
				saleOrder.setCustomerName(currCtmName);
				saleOrder.setWareUnit(cursor.getString(cursor.getColumnIndex("wareunit")));
				saleOrder.setFstUnit(cursor.getString(cursor.getColumnIndex("fstunit")));
				saleOrder.setSndUnit(cursor.getString(cursor.getColumnIndex("sndunit")));
				saleOrder.setRtnCause(cursor.getInt(cursor.getColumnIndex("RtnCause")));
				if (cursor.getInt(cursor.getColumnIndex("mark")) == 1) {
					saleOrder.setGiftNum(cursor.getString(cursor.getColumnIndex("fstnumber")));
					saleOrder.setGiftNumDesc(cursor.getString(cursor.getColumnIndex("descnum")));
					saleOrder.setSmlGiftNum(cursor.getString(cursor.getColumnIndex("smlnumber")));
					saleOrder.setDescNum("");
					saleOrder.setSmlNumber("0");
					saleOrder.setFstNumber("0.0.0");
					saleOrder.setProductdate("");
					saleOrder.setGiftproduct(cursor.getString(cursor.getColumnIndex("productdate")));
				} else {
					saleOrder.setProductdate(cursor.getString(cursor.getColumnIndex("productdate")));
					saleOrder.setFstNumber(cursor.getString(cursor.getColumnIndex("fstnumber")));
					saleOrder.setSmlNumber(cursor.getString(cursor.getColumnIndex("smlnumber")));
					saleOrder.setDescNum(cursor.getString(cursor.getColumnIndex("descnum")));
					saleOrder.setGiftNum("0.0.0");
					saleOrder.setGiftNumDesc("");
					saleOrder.setSmlGiftNum("0");
				}
				saleOrder.setTotalSale(cursor.getString(cursor.getColumnIndex("totalsale")));
				saleOrder.setMemo(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("DetailMemo"))) ? "" :cursor.getString(cursor.getColumnIndex("DetailMemo")));
				saleOrder.setCostId("0");
				saleOrder.setCostName("");
				saleOrder.setColorCode("0");
				saleOrder.setColorName("");
				saleOrder.setIsGift(cursor.getInt(cursor.getColumnIndex("mark")));
				saleOrder.setmultipst_billno(cursor.getString(cursor.getColumnIndex("multipst_billno")));
				saleOrder.setMultipst_num(cursor.getDouble(cursor.getColumnIndex("multipst_num")));
				saleOrder.setMultipst_name(cursor.getString(cursor.getColumnIndex("multipst_name")));
				// An entry equal to the new one is removed with its ID and both are appended
				// again, moving the refreshed line to the end of the lists.
				int posInArray = saleOrders.indexOf(saleOrder);
				if(posInArray>-1){
					saleOrders.remove(posInArray);
					wareIds.remove(saleOrder.getWareId());
					saleOrders.add(saleOrder);
					wareIds.add(saleOrder.getWareId());
				}else{
					saleOrders.add(saleOrder);
					wareIds.add(saleOrder.getWareId());
				}
			}
		}else{
			// No rows means the bill was cleared in the editor: every line with this bill number
			// is dropped, and the bill is removed from multispsts by looking up a probe that
			// carries only the bill number.
			Iterator<SaleOrderInfo> iterator = saleOrders.iterator();
			while(iterator.hasNext()){
				SaleOrderInfo next = iterator.next();
				if(billNo.equals(next.getmultipst_billno())){
					iterator.remove();
					wareIds.remove(next.getWareId());
				}
			}
			Multispst multispst = new Multispst();
			multispst.setBillno(billNo);
			int indexOf = multispsts.indexOf(multispst);
			if(indexOf > -1){
				multispsts.remove(indexOf);
			}
		}
		cursor.close();
	}

	/**
	 * Re-reads one line from tmp_possale after an editor returns. Type 1 finds myPos from the ware
	 * at currPosition in wareInfos; type 0 uses the myPos set by intentToEditWare2.
	 */
	private void updataCurrView(int type){
			if(type == 1){
				int wareId = wareInfos.get(currPosition).getWareId();
				if(wareIds.indexOf(""+wareId)>=0){
					for (int i=0; i<wareIds.size();i++){
						if(wareId == pubUtils.getInt(saleOrders.get(i).getWareId())){
							myPos = i;
							break;
						}
					}
				}
			}
			// Lines of billtype 23 or 13 belong to a promotion bill and are refreshed through
			// getMulSaleOrders; the rest are read row by row below.
			if(pubUtils.getInt(saleOrders.get(myPos).getBillType()) != 23 && pubUtils.getInt(saleOrders.get(myPos).getBillType()) != 13) {
			Cursor cursor = null;
			try {
				if (billType == 0) {
					cursor = db.query("tmp_possale", null, "billtype in(?,?,?) and wareid = ?", new String[]{billType + "", "21", "23", saleOrders.get(myPos).getWareId()},
							null, null, null, null);
				} else if (billType == 1) {
					cursor = db.query("tmp_possale", null, "billtype in(?,?,?) and wareid = ?", new String[]{billType + "", "12", "13", saleOrders.get(myPos).getWareId()},
							null, null, null, null);
				} else {
					cursor = db.query("tmp_possale", null, "billtype = ? and wareid = ?", new String[]{billType + "", saleOrders.get(myPos).getWareId()},
							null, null, null, null);
				}
				// The first row fills the line's main fields and zeroes its gift fields; any later
				// row sets the gift quantity, date and memo. A zero small-unit price moves the
				// product date to the gift date.
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						if(cursor.isFirst()){
							saleOrders.get(myPos).setBillType(cursor.getString(cursor.getColumnIndex("billtype")));
							saleOrders.get(myPos).setWareName(cursor.getString(cursor.getColumnIndex("warename")));
							saleOrders.get(myPos).setWareId(cursor.getString(cursor.getColumnIndex("wareid")));
							saleOrders.get(myPos).setWareCode(cursor.getString(cursor.getColumnIndex("warecode")));
							saleOrders.get(myPos).setWareBarCode(cursor.getString(cursor.getColumnIndex("warebarcode")));
							saleOrders.get(myPos).setWareSpec(cursor.getString(cursor.getColumnIndex("warespec")));
							saleOrders.get(myPos).setPackageNum(cursor.getString(cursor.getColumnIndex("fststocknum")));
							saleOrders.get(myPos).setStoreNum(saleorder == 25 ? pubUtils.sltGetFieldAsDouble(ChoseWaresActivity2.this,"wareinfo","mainStocknum","id= ?", new String[]{saleOrders.get(myPos).getWareId()})+"" : pubUtils.sltGetFieldAsDouble(ChoseWaresActivity2.this,"warebatchtime","sum(stock_num)","wareid= ?", new String[]{saleOrders.get(myPos).getWareId()})+"");
							saleOrders.get(myPos).setFstSale(pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstsale")),2)+"");
							saleOrders.get(myPos).setFstPackgene(pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstpackgene")),4)+"");
							saleOrders.get(myPos).setSndPackgene(pubUtils.round(cursor.getDouble(cursor.getColumnIndex("sndpackgene")),4)+"");
							saleOrders.get(myPos).setSmlSale(pubUtils.round(cursor.getDouble(cursor.getColumnIndex("smlsale")),4)+"");
							if(pubUtils.getdouble(saleOrders.get(myPos).getSmlSale()) == 0){
								saleOrders.get(myPos).setProductdate("");
								saleOrders.get(myPos).setGiftproduct(cursor.getString(cursor.getColumnIndex("productdate")));
							}else {
								saleOrders.get(myPos).setProductdate(cursor.getString(cursor.getColumnIndex("productdate")));
							}
							saleOrders.get(myPos).setCustomerId(currCtmID);
							saleOrders.get(myPos).setCustomerName(currCtmName);
							saleOrders.get(myPos).setWareUnit(cursor.getString(cursor.getColumnIndex("wareunit")));
							saleOrders.get(myPos).setRtnCause(cursor.getInt(cursor.getColumnIndex("RtnCause")));
							saleOrders.get(myPos).setFstUnit(cursor.getString(cursor.getColumnIndex("fstunit")));
							saleOrders.get(myPos).setSndUnit(cursor.getString(cursor.getColumnIndex("sndunit")));
							saleOrders.get(myPos).setFstNumber(cursor.getString(cursor.getColumnIndex("fstnumber")));
							saleOrders.get(myPos).setSmlNumber(cursor.getString(cursor.getColumnIndex("smlnumber")));
							saleOrders.get(myPos).setDescNum(cursor.getString(cursor.getColumnIndex("descnum")));
							saleOrders.get(myPos).setTotalSale(cursor.getString(cursor.getColumnIndex("totalsale")));
							saleOrders.get(myPos).setMemo(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("DetailMemo"))) ? "" :cursor.getString(cursor.getColumnIndex("DetailMemo")));
							saleOrders.get(myPos).setCostId("0");
							saleOrders.get(myPos).setCostName("");
							saleOrders.get(myPos).setColorCode("0");
							saleOrders.get(myPos).setColorName("");
							saleOrders.get(myPos).setGiftNum("0.0.0");
							saleOrders.get(myPos).setGiftNumDesc("");
							saleOrders.get(myPos).setSmlGiftNum("0");
						}else{
							saleOrders.get(myPos).setGiftNum(cursor.getString(cursor.getColumnIndex("fstnumber")));
							saleOrders.get(myPos).setGiftproduct(cursor.getString(cursor.getColumnIndex("productdate")));
							saleOrders.get(myPos).setGiftNumDesc(cursor.getString(cursor.getColumnIndex("descnum")));
							saleOrders.get(myPos).setSmlGiftNum(cursor.getString(cursor.getColumnIndex("smlnumber")));
							saleOrders.get(myPos).setMemo(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("DetailMemo"))) ? "" :cursor.getString(cursor.getColumnIndex("DetailMemo")));
						}
					}
				} else {
					// With no rows left the ware was removed in the editor, so the line and its ID
					// are dropped.
					wareIds.remove(saleOrders.get(myPos).getWareId());
                    saleOrders.remove(myPos);
                }
				getNum();
				// The drawer list is rebuilt; type 0 refreshes the whole ware list, type 1 redraws
				// only the row at currPosition.
				lvHad.setAdapter(new HadChoseWareAdapter(this, saleOrders));
				if(type == 0) {
					madapter.notifyDataSetChanged();
				}else {
					if(madapter != null){
						madapter.updataView(currPosition,lvWares,saleOrders,wareIds);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(cursor!=null){
					cursor.close();
				}
			}
			}else{
				// Promotion lines are reloaded as a whole bill, and the bill list is reloaded too
				// when it is on screen.
				getMulSaleOrders(saleOrders.get(myPos).getmultipst_billno());
				getNum();
				if(type == 0) {
					lvHad.setAdapter(new HadChoseWareAdapter(this, saleOrders));
				}
				if(currWareKindID.equals(MULTIPST)){
					getMultipst();
				}
			}
	}

	private void closeWindow() {
		// billType 2 leaves without asking and without deleting rows.
		if (billType == 2) {
            finish();
        }else {
			int rows = 0;
			if(billType == 1){
				rows = pubUtils.sltGetFieldAsInteger(this,"tmp_possale", "ifnull(count(*),0)", "billtype in(?,?,?)",new String[]{billType+"",12+"","13"});
			}else if(billType == 0){
				rows = pubUtils.sltGetFieldAsInteger(this,"tmp_possale", "ifnull(count(*),0)", "billtype in(?,?,?)",new String[]{billType+"",21+"","23"});
			}else{
				rows = pubUtils.sltGetFieldAsInteger(this,"tmp_possale", "ifnull(count(*),0)", "billtype=?",new String[]{billType+""});
			}
			// If the table or saleOrders holds lines, a dialog asks first. Confirming deletes the
			// rows of this bill type group, the same groups used by getData, and finishes.
			int selRowCnt = saleOrders.size();
			if (rows > 0 || selRowCnt > 0) { 
				final AlertDialog dlg = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT)
						.create();
				dlg.setTitle("询问");
				dlg.setMessage("退出将清除已录入商品，是否退出？");
				dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlg.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (billType == 1) {
							db.delete("tmp_possale", "billtype in(?,?,?)", new String[]{billType + "", 12+"", "13"});
						}else if (billType == 0){
							db.delete("tmp_possale", "billtype in(?,?,?)", new String[]{billType + "", 21+"", "23"});
						}else{
							db.delete("tmp_possale", "billtype =?", new String[]{billType + ""});
						}
						Intent intent = new Intent();
						intent.putExtra("costname", "");
						intent.putExtra("rtntype", "good");
                        finish();
					}
				});
				dlg.show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("costname", "");
				intent.putExtra("rtntype", "good");
                finish();
			}
		}
	}

	/**
	 * Memo field, filled in onCreate from tmp_possale and passed to EditWare22 trimmed.
	 */
	private EditText billMemoEditText; 
	/**
	 * Breadcrumb text of the current kind; kind clicks reset it and sub-kind clicks extend it.
	 */
	private String currKindNameString; 

	private void getNum() {
		Cursor cursor = null;
		int size = 0;
		int firstNum = 0;
		int secondNum = 0;
		double firstSale = 0;
		double totalSale = 0;
		try {
			String sqlString;
			if(billType == 1){
				sqlString = "select fstnumber,smlnumber,totalsale from tmp_possale where billtype in (1,12,13)";
			}else if(billType == 0){
                sqlString = "select fstnumber,smlnumber,totalsale from tmp_possale where billtype in (0,21,23)";
            }else{
                sqlString = "select fstnumber,smlnumber,totalsale from tmp_possale where billtype =" + billType;
            }
			cursor = db.rawQuery(sqlString, null);
			// The line count comes from saleOrders, not from the row count, because one ware can
			// have a sale row and a gift row.
			size = saleOrders.size();
			while (cursor.moveToNext()) {
				if(publicValues.getCountWareStyle().equals("大单位合计")){
					String[] split = cursor.getString(0).split("\\.");
					firstNum = firstNum + pubUtils.getInt(split[0]);
					secondNum = secondNum + pubUtils.getInt(split[1]);
					if(split.length == 3){
						firstSale = firstSale + pubUtils.getdouble(split[2]);
					}else {
						firstSale = firstSale + pubUtils.getdouble(split[2]+"."+split[3]);
					}
				}else{
					firstSale = firstSale + cursor.getDouble(1);
				}
				totalSale = totalSale + cursor.getDouble(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		// Only non-zero totals are shown with their units. Example: 2 first units and 5 small
		// units give "2" plus the first unit name plus "5" plus the small unit name, and an
		// all-zero result shows "0件".
		String flag = "" + (firstNum == 0 ? "" : firstNum + publicValues.getFstWareUnit())
				+ (secondNum == 0 ? "" : secondNum+publicValues.getSndUnit())
				+ (firstSale == 0 ? "" : pubUtils.subZeroAndDot(pubUtils.round(firstSale,2)+"")+publicValues.getSmlUnit());
		tvTotalNum.setText(flag.equals("") ? "0件" : flag);
		recCntTextView.setText(String.valueOf(size));
		totalMoneyTextView.setText(pubUtils.round(totalSale,2) + "");
		// The bubble on the chosen-lines button shows the line count and hides at zero.
		if (size > 0) {
			bubbleTextView.setText(size + "");
			bubbleTextView.setVisibility(View.VISIBLE);
		} else {
			bubbleTextView.setText("");
			bubbleTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one line from a cursor over a ware's rows: the first row fills the main fields and
	 * later rows fill the gift fields. The line is appended, and the counters refreshed, only when
	 * the ware is not yet chosen.
	 */
	protected void addWareToSaleOrders(Cursor cursor,boolean needGet) {
		SaleOrderInfo saleOrder = new SaleOrderInfo();
		while (cursor.moveToNext()) {
            if (cursor.isFirst()) {
                saleOrder.setBillType(cursor.getInt(cursor.getColumnIndex("billtype"))+"");
                saleOrder.setWareName(cursor.getString(cursor.getColumnIndex("warename")));
                saleOrder.setWareId(cursor.getString(cursor.getColumnIndex("wareid")));
                saleOrder.setWareCode(cursor.getString(cursor.getColumnIndex("warecode")));
                saleOrder.setWareBarCode(cursor.getString(cursor.getColumnIndex("warebarcode")));
                saleOrder.setWareSpec(cursor.getString(cursor.getColumnIndex("warespec")));
                saleOrder.setPackageNum(currWareStockNum);
                saleOrder.setStoreNum(smlStore);
                saleOrder.setFstSale(pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstsale")),2)+"");
                saleOrder.setFstPackgene(pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstpackgene")),4)+"");
				saleOrder.setSndPackgene(pubUtils.round(cursor.getDouble(cursor.getColumnIndex("sndpackgene")),4)+"");
                saleOrder.setSmlSale(pubUtils.round(cursor.getDouble(cursor.getColumnIndex("smlsale")),4)+"");
				saleOrder.setCustomerId(currCtmID);
				saleOrder.setCustomerName(currCtmName);
				saleOrder.setWareUnit(cursor.getString(cursor.getColumnIndex("wareunit")));
				saleOrder.setFstUnit(cursor.getString(cursor.getColumnIndex("fstunit")));
				saleOrder.setSndUnit(cursor.getString(cursor.getColumnIndex("sndunit")));
				saleOrder.setRtnCause(cursor.getInt(cursor.getColumnIndex("RtnCause")));
				saleOrder.setCostId(costIDString);
				saleOrder.setCostName(costNameString);
				saleOrder.setColorCode("0");
				saleOrder.setColorName("");
				saleOrder.setMemo(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("DetailMemo"))) ? "" :cursor.getString(cursor.getColumnIndex("DetailMemo")));
				if(cursor.getDouble(cursor.getColumnIndex("smlsale")) == 0) {
                    saleOrder.setGiftNum(cursor.getString(cursor.getColumnIndex("fstnumber")));
                    saleOrder.setGiftNumDesc(cursor.getString(cursor.getColumnIndex("descnum")));
					saleOrder.setSmlGiftNum(cursor.getString(cursor.getColumnIndex("smlnumber")));
                    saleOrder.setDescNum("");
                    saleOrder.setSmlNumber("0");
                    saleOrder.setFstNumber("0.0.0");
                    saleOrder.setGiftproduct(cursor.getString(cursor.getColumnIndex("productdate")));
                }else{
                    saleOrder.setProductdate(cursor.getString(cursor.getColumnIndex("productdate")));
                    saleOrder.setFstNumber(cursor.getString(cursor.getColumnIndex("fstnumber")));
                    saleOrder.setSmlNumber(cursor.getString(cursor.getColumnIndex("smlnumber")));
                    saleOrder.setDescNum(cursor.getString(cursor.getColumnIndex("descnum")));
				}
                saleOrder.setTotalSale(cursor.getString(cursor.getColumnIndex("totalsale")));
                saleOrder.setGiftNum("0.0.0");
                saleOrder.setGiftNumDesc("");
				saleOrder.setSmlGiftNum("0");
            } else {
                saleOrder.setGiftproduct(cursor.getString(cursor.getColumnIndex("productdate")));
				saleOrder.setGiftNum(cursor.getString(cursor.getColumnIndex("fstnumber")));
                saleOrder.setGiftNumDesc(cursor.getString(cursor.getColumnIndex("descnum")));
				saleOrder.setSmlGiftNum(cursor.getString(cursor.getColumnIndex("smlnumber")));
				saleOrder.setMemo(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("DetailMemo"))) ? "" :cursor.getString(cursor.getColumnIndex("DetailMemo")));
            }
		}
		if(wareIds.indexOf(saleOrder.getWareId()) < 0) {
			saleOrders.add(saleOrder);
			wareIds.add(currWareID);
			getNum();
		}
	}

	/**
	 * For billType 0, 1 and 22 the ware pane switches to the customer's past sales, with a white
	 * history button marking the mode.
	 */
	protected void getHisSaleData() {
		if (billType == 0 || billType == 1 ||billType == 22) {
			currWareKindID = HISSALES;
			rtnType = WAREMARK;
			queryBuilderTextView.setText("历史销售");
			tvHistoryWare.setBackgroundColor(Color.WHITE);
			tv_noware.setVisibility(View.GONE);
			SrhWareOrKinds();
		}
	}

	/**
	 * Shows saleOrders in the drawer. A click opens the line's editor through getWareInfos with
	 * fromHistory true, and for billType 0 and 22 a long press shows the price systems as in the
	 * ware list.
	 */
	private void openChosedWares1() {
		lvHad.setAdapter(new HadChoseWareAdapter(this, saleOrders));
		if (billType == 0 || billType == 22) {
			lvHad.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
					ArrayList<HashMap<String,String>> list = new ArrayList<>();
					String wareid = saleOrders.get(position).getWareId();
					Cursor cursor = db.rawQuery("select saleprice,p.name,fstsaleprice from WarePriceSystem join PriceSystem p on p.id = pricesystemid where wareid = "+wareid+" order by p.name", null);
					while (cursor.moveToNext()){
						HashMap<String,String> map = new HashMap<>();
						map.put("name",cursor.getString(1));
						map.put("spece",saleOrders.get(position).getWareSpec());
						map.put("price",cursor.getString(0));
						map.put("fstprice",cursor.getString(2));
						list.add(map);
					}
					cursor.close();
					if (list.size() > 0){
						View popupView = LayoutInflater.from(ChoseWaresActivity2.this).inflate(R.layout.layout_mylist,null);
						((ListView)popupView.findViewById(R.id.id_tree)).setAdapter(new SimpleAdapter(ChoseWaresActivity2.this,list,R.layout.item_popwindow,new String[]{"name","spece","price","fstprice"},new int[]{R.id.name,R.id.spece,R.id.price,R.id.fstprice}));
						new AlertDialog.Builder(ChoseWaresActivity2.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
								.setTitle(saleOrders.get(position).getWareName()+"价格")
								.setView(popupView)
								.create()
								.show();
					}else {
						ToastUtil.showShort(ChoseWaresActivity2.this,"暂无历史信息");
					}
					return true;
				}
			});
		}
		lvHad.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				getWareInfos(saleOrders.get(position).getWareId(), SCHOSEDWARES, position,true,arg1);
			}
		});
	}

	/**
	 * Each call shows a new progress dialog, which the handler cancels when the thread posts its
	 * result.
	 */
	private void SrhWareOrKinds() {
		pd = new ProgressDialog(this);
		pd.setTitle("获取商品相关信息");
		pd.setMessage("正在从服务器获取数据，请稍候...");
		pd.show();
		ThreadPoolManager.getInstance().execute(new SrhWareOrKindThread());
	}

	/**
	 * Runs on the thread pool and loads kinds or wares for currWareKindID into shared fields, then
	 * posts 0 or 101 to handler; only the label reset is sent to the UI thread.
	 */
	class SrhWareOrKindThread implements Runnable {

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv_noware.setVisibility(View.GONE);
				}
			});
			// Top level: billType 0 and 1 put a pseudo kind with id MULTIPST and code "00" in
			// front of the children of kind 1; the other types list those children only. The kind
			// list is then narrowed by ChoseWaresUtils.filterKinds1 under the same conditions as
			// the ware filter, plus permission "142".
			if (currWareKindID.equals("0")) {
				if (billType == 0 || billType == 1) {
					kindInfos = pubUtils.getKindInfos(ChoseWaresActivity2.this,"(select "+ MULTIPST +" as id,'00' as code,'促销' as name union select id,code,name from kindinfo where parentid = 1)"
							,new String[]{"id","code","name"},null,null,null,null,"code",null);
				} else {
					kindInfos = pubUtils.getKindInfos(ChoseWaresActivity2.this, "kindinfo", new String[]{"id","code","name"},
							"parentid=?", new String[]{"1"}, null, null, "code", null);
				}
				if(billType == 0 || billType == 21 || billType == 42 || billType == 22){
					boolean xszf = pubUtils.getPermission(ChoseWaresActivity2.this,"157",publicValues);
					boolean xsddjwfs = pubUtils.getPermission(ChoseWaresActivity2.this,"132",publicValues);
					boolean ddjwsl = pubUtils.getPermission(ChoseWaresActivity2.this,"142",publicValues);
				if (!xszf) {
					if(billType1 == 88){
						if (xsddjwfs && saleorder == 25 || saleorder != 25) {
							if(ddjwsl){
								kindInfos = ChoseWaresUtils.filterKinds1(db,kindInfos,saleorder);
							}
						}
					}
				}
				}
				msg.what = 0;
			} else if (currWareKindID.equals(SSRHWARES)) {
				rtnType = WAREMARK;
				// 单引号转义，避免拼接的查询语句出错
				String srhText = srhWaresEditText.getText().toString().trim().replace("'", "''");
				// Matches the text anywhere in searchnames and skips wares with an empty name.
				if(saleorder == 25){
					wareInfos = pubUtils.getWareInfos(ChoseWaresActivity2.this,
							pubUtils.sltGetChoseMainWareSql("where searchnames like '%"+ srhText + "%' and length(Name)>0",currCtmID),
							new String[]{"ID","CODE","NAME","BASICSPEC","IBARCODE","PACKGENE_NUM","REMAINSTOCKNUM","combinationsplit_mark"},
							null, null, null, null,"CODE",null,false);
				}else{
					wareInfos = pubUtils.getWareInfos(ChoseWaresActivity2.this, 
							pubUtils.sltGetChoseWareSql("where searchnames like '%" + srhText + "%' and length(Name)>0",currCtmID),
							new String[]{"ID","CODE","NAME","BASICSPEC","IBARCODE","PACKGENE_NUM","REMAINSTOCKNUM","combinationsplit_mark"},
							null, null, null, null,"CODE",null,false);
				}
				msg.what = 101;
			} else if (currWareKindID.equals(SSCANCODE)) {
				rtnType = WAREMARK;
				// 单引号转义，避免拼接的查询语句出错
				String scanText = sScanResult.replace("'", "''");
				String barcodeText = srhWaresEditText.getText().toString().trim().replace("'", "''");
				if(saleorder == 25){
					wareInfos = pubUtils.getWareInfos(ChoseWaresActivity2.this,
							pubUtils.sltGetChoseMainWareSql("where ibarcode='" + scanText +
							"' or id in (select wareid from barcodeinfo where barcode='"+ barcodeText + "')",currCtmID),
							new String[]{"ID","CODE","NAME","BASICSPEC","IBARCODE","PACKGENE_NUM",
							"REMAINSTOCKNUM","combinationsplit_mark"},null, null, null, null,"CODE",null,false);
				}else{
					wareInfos = pubUtils.getWareInfos(ChoseWaresActivity2.this, pubUtils.sltGetChoseWareSql("where ibarcode='" + scanText +
							"' or id in (select wareid from barcodeinfo where barcode='"+ barcodeText + "')",currCtmID), new String[]{"ID","CODE","NAME","BASICSPEC","IBARCODE","PACKGENE_NUM",
							"REMAINSTOCKNUM","combinationsplit_mark"}, null, null, null, null,"CODE",null,false);
				}
				msg.what = 101;
			} else if (currWareKindID.equals(HISSALES)) {
				rtnType = WAREMARK;
				// The ID text from httpConn.getctmwaresales is reduced to plain integers by
				// toIdList; with none left wareInfos is null and the handler shows its no-record
				// toast.
				IDS = httpConn.getctmwaresales(currCtmID,publicValues.getSrvUrl());
				String idList = IDS == null ? "" : toIdList(IDS);
				if(idList.length() > 0){
					if(saleorder == 25){
					wareInfos = pubUtils.getWareInfos(ChoseWaresActivity2.this,pubUtils.sltGetChoseMainWareSql("where id in( "+idList+")",currCtmID),
							new String[]{"ID","CODE","NAME","BASICSPEC","IBARCODE","PACKGENE_NUM","REMAINSTOCKNUM","combinationsplit_mark"},
							null, null, null, null,"CODE",null,false);
				}else{
					wareInfos = pubUtils.getWareInfos(ChoseWaresActivity2.this,pubUtils.sltGetChoseWareSql("where id in( "+idList+")",currCtmID),
							new String[]{"ID","CODE","NAME","BASICSPEC","IBARCODE","PACKGENE_NUM","REMAINSTOCKNUM","combinationsplit_mark"},
							null, null, null, null,"CODE",null,false);
				}
				}else{
					wareInfos = null;
				}
				msg.what = 101;
			} else {
				// A kind with children lists those children as KINDMARK rows; a leaf kind lists
				// its wares.
				if (pubUtils.sltGetFieldAsInteger(ChoseWaresActivity2.this, "kindinfo",
						"ifnull(count(*),0)", "parentid=?", new String[]{currWareKindID}) > 0) {
					rtnType = KINDMARK;
					wareInfos = pubUtils.getWareInfos(ChoseWaresActivity2.this, "kindinfo",
							new String[]{"ID","CODE","NAME" }, 
							"parentid=?",
							new String[]{currWareKindID}, null, null,
							"code", null,true);
				} else {
					rtnType = WAREMARK;
					if(saleorder == 25){
						wareInfos = pubUtils.getWareInfos(ChoseWaresActivity2.this,
								pubUtils.sltGetChoseMainWareSql("where kind=" + currWareKindID,currCtmID),
								new String[]{"ID","CODE","NAME","BASICSPEC","IBARCODE","PACKGENE_NUM","REMAINSTOCKNUM","combinationsplit_mark"},
								null, null, null, null,"CODE",null,false);
					}else{
						wareInfos = pubUtils.getWareInfos(ChoseWaresActivity2.this, pubUtils.sltGetChoseWareSql("where kind=" + currWareKindID,currCtmID),
								new String[]{"ID","CODE","NAME","BASICSPEC","IBARCODE","PACKGENE_NUM","REMAINSTOCKNUM","combinationsplit_mark"},
								null, null, null, null,"CODE",null,false);
					}
				}
				msg.what = 101;
			}
			handler.sendMessage(msg);
		}
	}
	/**
	 * Keeps only parts that are whole numbers, with an optional minus sign, trimmed and joined by
	 * commas; for example "12, abc,-3, " gives "12,-3" and input with no numbers gives "".
	 */
	private static String toIdList(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String part : ids.split(",")) {
			String id = part.trim();
			if (id.matches("-?\\d+")) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(id);
			}
		}
		return sb.toString();
	}

	/**
	 * Fills the combination stock fields (mSmlStock and mStock) per ware according to its split
	 * mark; marks other than "1", "2" and "3" are skipped, and any query error leaves that ware's
	 * fields unset.
	 */
	private void getSmlStore(ArrayList<WareInfos> warelist){
		int size = warelist.size();
		for(int i=0 ;i<size;i++){
			int mark = -1;
			switch (warelist.get(i).getSplikMark()){
				case "1":
					mark = 0;
					break;
				case "2":
					mark = 1;
					break;
				case "3":
					mark = 2;
					break;
				default:
					mark = -1;
					break;
			}
			Cursor cursor = null;
			switch (mark){
				// Split mark "1": the stock is the smallest of each component's stock divided by
				// its d_smlnumber.
				case 0:
					try {
						if(saleorder == 25){
							cursor = db.rawQuery("select min(mainStocknum/d_smlnumber) from (select mainStocknum,id from wareinfo where id in (select d_wareid from ware_combinationsplit where m_wareid = "+warelist.get(i).getWareId()+"))w left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = "+warelist.get(i).getWareId(), null);
						}else{
							cursor = db.rawQuery("select min(stocknum/d_smlnumber) from (select sum(stock_num) stocknum,wareid id from warebatchtime where id in (select d_wareid from ware_combinationsplit where m_wareid = "+warelist.get(i).getWareId()+") group by id)w left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = "+warelist.get(i).getWareId(), null);
						}
						if(cursor.moveToFirst()){
							Cursor cursor1 = db.rawQuery("select fstpackgene,sndpackgene,fstunit,sndunit,smallunit from wareinfo where id = "+warelist.get(i).getWareId(),null);
							cursor1.moveToFirst();
							warelist.get(i).setmSmlStock(cursor.getDouble(0));
							warelist.get(i).setmStock(pubUtils.getDesNum(cursor.getDouble(0),cursor1.getDouble(0),cursor1.getDouble(1),cursor1.getString(2),cursor1.getString(3),cursor1.getString(4),0));
							cursor1.close();
						}
					}catch (Exception e){
					}finally {
						if(cursor!=null){
							cursor.close();
						}
					}
					break;
				// Split mark "2": the stock is the sum of each component's stock divided by its
				// d_smlnumber.
				case 1:
					try {
						if(saleorder == 25){
							cursor = db.rawQuery("select sum(mainStocknum/d_smlnumber) from (select mainStocknum,id from wareinfo where id in (select d_wareid from ware_combinationsplit where m_wareid = "+warelist.get(i).getWareId()+"))w left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = "+warelist.get(i).getWareId(), null);
						}else{
							cursor = db.rawQuery("select sum(stocknum/d_smlnumber) from (select sum(stock_num) stocknum,wareid id from warebatchtime where id in (select d_wareid from ware_combinationsplit where m_wareid = "+warelist.get(i).getWareId()+") group by id)w left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = "+warelist.get(i).getWareId(), null);
						}
						if(cursor.moveToFirst()){
							Cursor cursor1 = db.rawQuery("select fstpackgene,sndpackgene,fstunit,sndunit,smallunit from wareinfo where id = "+warelist.get(i).getWareId(),null);
							cursor1.moveToFirst();
							warelist.get(i).setmSmlStock(cursor.getDouble(0));
							warelist.get(i).setmStock(pubUtils.getDesNum(cursor.getDouble(0),cursor1.getDouble(0),cursor1.getDouble(1),cursor1.getString(2),cursor1.getString(3),cursor1.getString(4),0));
							cursor1.close();
						}
					}catch (Exception e){
					}finally {
						if(cursor!=null){
							cursor.close();
						}
					}
					break;
				// Split mark "3": the ware is a component of m_wareid, and its stock is the
				// parent's stock times d_smlnumber minus the parent's small-unit quantity in
				// tmp_possale. Example: parent stock 4, d_smlnumber 6 and 5 already chosen give
				// 4*6-5 = 19; a result of 0 or less sets nothing.
				case 2: {
					Cursor splitCursor = null;
					try {
						splitCursor = db.rawQuery("select m_wareid,d_smlnumber from ware_combinationsplit where combination_split = 2 and d_wareid =  "+warelist.get(i).getWareId(),null);
						if(splitCursor.moveToFirst()){
							int m_wareid = splitCursor.getInt(0);
							double d_smlnumber = splitCursor.getDouble(1);
							if(saleorder == 25){
								cursor = db.rawQuery("select mainStocknum,t.smlnumber from wareinfo w left join tmp_possale t on w.id = t.wareid  where id = "+m_wareid, null);
							}else{
								cursor = db.rawQuery("select stocknum,ifnull(t.smlnumber,0) from (select sum(stock_num) stocknum,wareid id from  warebatchtime group by id) w left join (select sum(case when billtype in(1,12) then -1  else 1 end *smlnumber) smlnumber,wareid from tmp_possale where storehouseid = "+publicValues.getLocalStoreID()+" and wareid = "+m_wareid+") t on w.id = t.wareid  where id = "+m_wareid, null);
							}
							if(cursor.moveToFirst()){
								double num = pubUtils.round(cursor.getDouble(0)*d_smlnumber - cursor.getDouble(1),2);
								if(num >0){
									Cursor cursor1 = db.rawQuery("select fstpackgene,sndpackgene,fstunit,sndunit,smallunit from wareinfo where id = "+warelist.get(i).getWareId(),null);
									cursor1.moveToFirst();
									warelist.get(i).setmSmlStock(num);
									warelist.get(i).setmStock(pubUtils.getDesNum(num,cursor1.getDouble(0),cursor1.getDouble(1),cursor1.getString(2),cursor1.getString(3),cursor1.getString(4),0));
									cursor1.close();
								}
							}
						}
					}catch (Exception e){
					}finally {
						if(splitCursor!=null){
							splitCursor.close();
						}
						if(cursor!=null){
							cursor.close();
						}
					}
				}
					break;
			}
		}
	}

	/**
	 * Starts GetWareInfoThread behind a progress dialog, which getWareInfoshandler cancels.
	 */
	private void getWareInfosFromSrv() { 
		pd = new ProgressDialog(this);
		pd.setTitle("获取数据");
		pd.setMessage("正在从服务器获取数据，请稍候...");
		pd.show();
		ThreadPoolManager.getInstance().execute(new GetWareInfoThread());
	}

	/**
	 * Reads the customer price row for currWareID off the UI thread and posts what 0 to
	 * getWareInfoshandler.
	 */
	class GetWareInfoThread implements Runnable {
		@Override
		public void run() {
			Message msg = getWareInfoshandler.obtainMessage();
			getWareInfosFromSrvString = pubUtils.sltGetCtmWarePrice(
					ChoseWaresActivity2.this, currCtmID, currWareID);
			msg.what = 0;
			getWareInfoshandler.sendMessage(msg);
		}
	}

	/**
	 * Opens the editor for a ware. With fromHistory the in-memory line is used through
	 * intentToEditWare2. Otherwise rows already in tmp_possale, read with the highest small-unit
	 * price first, fill an EditWare2 intent; a ware without rows gets its price from the server
	 * and becomes a new line.
	 */
	private void getWareInfos(final String wareIDString,
							  String wareKindString, final int position, boolean fromHistory,View v) {
		tv_noware.setVisibility(View.GONE);
		if(fromHistory){
			intentToEditWare2(position);
		}else {
			Cursor wareCursor;
			if (billType == 1) {
				wareCursor = db.query("tmp_possale", null, " wareid=? and billtype in(?,?,?)",
						new String[]{wareIDString, billType + "", 12 + "", "13"}, null, null, "smlsale desc", null);
			} else if (billType == 0) {
				wareCursor = db.query("tmp_possale", null, " wareid=? and billtype in(?,?,?) ",
						new String[]{wareIDString, billType + "", 21 + "", "23"}, null, null, "smlsale desc", null);
			} else {
				wareCursor = db.query("tmp_possale", null, " wareid=? and billtype =? ",
						new String[]{wareIDString, billType + ""}, null, null, "smlsale desc", null);
			}
			if (wareCursor.getCount() > 0) { // 数据库里有 拿出来用
				final Intent intent = new Intent(getApplicationContext(), EditWare2.class);
				intent.putExtra("style", style);
				intent.putExtra("saleorder", saleorder);
				if(wareKindString.equals(SSCANCODE)){
					intent.putExtra("path", 8);
				}
                String fstnum = "";
                String detailmemo = "";
                String productdate = "";
				while (wareCursor.moveToNext()) {
                    if (wareCursor.isFirst()) {
                        // A promotion row is handed to BillUtils.intentToEditWare, which builds
                        // and starts its own editor, so this method stops here.
                        if(wareCursor.getInt(wareCursor.getColumnIndex("billtype")) == 23 || wareCursor.getInt(wareCursor.getColumnIndex("billtype")) == 13){
                            wareList = new BillUtils().intentToEditWare(this,db,intent,billType1,wareCursor.getInt(wareCursor.getColumnIndex("billtype")),wareCursor.getString(wareCursor.getColumnIndex("multipst_billno")),wareCursor.getString(wareCursor.getColumnIndex("multipst_name")),currCtmID,currCtmName,saleorder == 25);
                            wareCursor.close();
                            return;
						}
						// With product dates enabled, a ware with availabledays above 0 takes the
						// stock of the batch matching the row's product date, or of the batch with
						// an empty date when no batch matches; other wares take their total stock.
						// The first-unit stock text is then derived from that small-unit stock.
						if(choseProductdate && saleorder != 25) {
							if (pubUtils.sltGetFieldAsInteger(getApplicationContext(), "wareinfo",
									"availabledays", "id = " + wareCursor.getString(wareCursor.getColumnIndex("wareid")), null) > 0) {
								String productdate1 = wareCursor.getString(wareCursor.getColumnIndex("productdate"));
								if (productdate1 != null && !productdate1.equals("") &&
										pubUtils.sltGetFieldAsInteger(getApplicationContext(),
												"warebatchtime", "count(wareid)", "wareid = ? and productdate = ?",
												new String[]{wareCursor.getString(wareCursor.getColumnIndex("wareid")), productdate1}) != 0) {
									smlStore = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "(select wareid,productdate,sum(stock_num) as stocknum from warebatchtime group by wareid,productdate)", "stocknum",
											"wareid= ? and productdate = ?", new String[]{wareCursor.getString(wareCursor.getColumnIndex("wareid")), productdate1}) + "";
								} else {
									smlStore = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "(select wareid,sum(stock_num) as stocknum,productdate from warebatchtime group by wareid,productdate)", "stocknum",
											"wareid= ? and productdate = ?", new String[]{wareCursor.getString(wareCursor.getColumnIndex("wareid")), ""}) + "";
								}
							} else {
								smlStore = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "warebatchtime", "sum(stock_num)",
										"wareid= ?", new String[]{wareCursor.getString(wareCursor.getColumnIndex("wareid"))}) + "";
							}
							currWareStockNum = pubUtils.getDesNum(pubUtils.getdouble(smlStore),pubUtils.round(wareCursor.getDouble(wareCursor.getColumnIndex("fstpackgene")),4),pubUtils.round(wareCursor.getDouble(wareCursor.getColumnIndex("sndpackgene")),4),wareCursor.getString(wareCursor.getColumnIndex("fstunit")),wareCursor.getString(wareCursor.getColumnIndex("sndunit")),wareCursor.getString(wareCursor.getColumnIndex("wareunit")),0);
						}else{
							if(wareKindString.equals(SCHOSEDWARES)) {
								smlStore = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "warebatchtime", "sum(stock_num)",
										"wareid= ?", new String[]{wareCursor.getString(wareCursor.getColumnIndex("wareid"))}) + "";
							}
						}
						intent.putExtra("billtype",wareCursor.getInt(wareCursor.getColumnIndex("billtype")));
						intent.putExtra("wareid", wareCursor.getString(wareCursor.getColumnIndex("wareid"))); 
						intent.putExtra("warecode", wareCursor.getString(wareCursor.getColumnIndex("warecode")));
						intent.putExtra("warebarcode", wareCursor.getString(wareCursor.getColumnIndex("warebarcode")));
						intent.putExtra("warename", wareCursor.getString(wareCursor.getColumnIndex("warename")));
						intent.putExtra("warespec", wareCursor.getString(wareCursor.getColumnIndex("warespec")));
						intent.putExtra("fstpackgene", pubUtils.round(wareCursor.getDouble(wareCursor.getColumnIndex("fstpackgene")),4));
						intent.putExtra("sndpackgene", pubUtils.round(wareCursor.getDouble(wareCursor.getColumnIndex("sndpackgene")),4));
						intent.putExtra("normalsmlsale", pubUtils.round(wareCursor.getDouble(wareCursor.getColumnIndex("normalsmlsale")),4));
						intent.putExtra("fstsale", pubUtils.round(wareCursor.getDouble(wareCursor.getColumnIndex("fstsale")),2));
						intent.putExtra("smlsale", pubUtils.round(wareCursor.getDouble(wareCursor.getColumnIndex("smlsale")),4));
						// A zero small-unit price on the first row means the whole line is a gift:
						// the sale quantity goes out as "0.0.0" and the row's quantity and date
						// are kept for the gift extras.
						if(wareCursor.getDouble(wareCursor.getColumnIndex("smlsale")) == 0){
							intent.putExtra("fstnumber","0.0.0");
                            fstnum = wareCursor.getString(wareCursor.getColumnIndex("fstnumber"));
							productdate = wareCursor.getString(wareCursor.getColumnIndex("productdate"));
							intent.putExtra("productdate","");
						}else{
							intent.putExtra("productdate",wareCursor.getString(wareCursor.getColumnIndex("productdate")));
							intent.putExtra("fstnumber", wareCursor.getString(wareCursor.getColumnIndex("fstnumber"))); // 零散等数据
						}
						intent.putExtra("totalsale", pubUtils.round(wareCursor.getDouble(wareCursor.getColumnIndex("totalsale")),2));
						detailmemo = TextUtils.isEmpty(wareCursor.getString(wareCursor.getColumnIndex("DetailMemo"))) ? "" : wareCursor.getString(wareCursor.getColumnIndex("DetailMemo"));
						intent.putExtra("smlunit", wareCursor.getString(wareCursor.getColumnIndex("wareunit")));
						intent.putExtra("fstunit", wareCursor.getString(wareCursor.getColumnIndex("fstunit"))); 
						intent.putExtra("sndunit", wareCursor.getString(wareCursor.getColumnIndex("sndunit")));
						intent.putExtra("ctmid", currCtmID);
						intent.putExtra("billtype1",billType1);
						intent.putExtra("ctmname", currCtmName);
						intent.putExtra("stocknum", currWareStockNum);
                        if(wareCursor.getInt(wareCursor.getColumnIndex("billtype")) == 23 || wareCursor.getInt(wareCursor.getColumnIndex("billtype")) == 13){
                            intent.putExtra("multipst_billno",wareCursor.getString(wareCursor.getColumnIndex("multipst_billno")));
                            wareList = BillUtils.getMultipstWares(this,db,wareCursor.getString(wareCursor.getColumnIndex("multipst_billno")),saleorder == 25,wareCursor.getInt(wareCursor.getColumnIndex("billtype")));
                            intent.putExtra("wares",wareList);
                            intent.putExtra("mark",wareCursor.getInt(wareCursor.getColumnIndex("mark")));
                            intent.putExtra("multipst_name",wareCursor.getString(wareCursor.getColumnIndex("multipst_name")));
                        }
                        intent.putExtra("rtncause",wareCursor.getInt(wareCursor.getColumnIndex("RtnCause")));
					} else {
                        // A second row is the gift part of the line; its memo is used only when
                        // the first row had none.
                        fstnum = wareCursor.getString(wareCursor.getColumnIndex("fstnumber"));
                        productdate = wareCursor.getString(wareCursor.getColumnIndex("productdate"));
                        if (TextUtils.isEmpty(detailmemo)) {
							detailmemo = TextUtils.isEmpty(wareCursor.getString(wareCursor.getColumnIndex("DetailMemo"))) ? "" : wareCursor.getString(wareCursor.getColumnIndex("DetailMemo"));
						}
					}
				}
				// Without a gift row the gift quantity defaults to "0.0.0".
				String fstnumber = TextUtils.isEmpty(fstnum) ? "0.0.0" : fstnum;
				intent.putExtra("giftproduct",productdate);
				intent.putExtra("giftfstnumber",fstnumber);
				intent.putExtra("costid",costIDString);
				intent.putExtra("costname",costNameString);
				intent.putExtra("detailmemo",detailmemo);
				intent.putExtra("chosebillno",choseBillNo);
				intent.putExtra("smlstore",smlStore);
                // onActivityResult answers request code 8 with updataCurrView(1).
                startActivityForResult(intent, 8);
			} else {
					productdate = "";
				// The product date picker is skipped when dates are off, saleorder is 25 or the
				// ware is already chosen, and for billType 1, 551 and 661.
				if (!choseProductdate || saleorder == 25 || wareIds.indexOf(wareIDString) >= 0) {
				getWareInfosFromSrv();
				} else if (billType == 1 || billType == 551 || billType == 661) {
					getWareInfosFromSrv();
				}else {
					choseProductdate(wareIDString, v);
				}
			}
			wareCursor.close();
		}
	}

	/**
	 * Offers the ware's product dates. Several rows show a popup whose pick sets stock, stock text
	 * and date before fetching the price; one row is taken directly; none sets stock to "0" and
	 * the date to empty. The popup cursor is closed on pick or dismiss.
	 */
	private void choseProductdate(String wareid, View v) {
		final Cursor cursor = db.rawQuery(pubUtils.sltGetChosedWareSql(wareid),null);
		if(cursor.getCount()>1){
			View inflate = LayoutInflater.from(getApplicationContext()).inflate(R.layout.onlylistview,null);
			inflate.findViewById(R.id.emptyView).setVisibility(View.GONE);
			ListView listView = (ListView) inflate.findViewById(R.id.id_tree);
			SimpleCursorAdapter simpleCursorAdapter = new SimpleCursorAdapter(getApplicationContext(),R.layout.money_report_item,cursor,new String[]{"productdate","remainstocknum","packgene_num"},new int[]{R.id.tv_money_report_item_shpname,R.id.tv_money_report_item_totalsale,R.id.tv_money_report_item_shpnum},0);
			listView.setAdapter(simpleCursorAdapter);
			final PopupWindow pw = new PopupWindow(inflate,v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,true);
			pw.setOutsideTouchable(true);
			pw.setBackgroundDrawable(new ColorDrawable(Color.argb(0xFF, 0x00, 0x00, 0xFF)));
			pw.showAsDropDown(v);
			pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (!cursor.isClosed()) {
						cursor.close();
					}
				}
			});
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					cursor.moveToPosition(position);
					if(cursor.getString(0) == null || cursor.getString(0).equals("")){
						currWareStockNum = cursor.getString(cursor.getColumnIndex("packgene_num"));
						smlStore = cursor.getDouble(cursor.getColumnIndex("remainstocknum"))+"";
						productdate = "";
						cursor.close();
					}else{
						currWareStockNum = cursor.getString(cursor.getColumnIndex("packgene_num"));
						smlStore = cursor.getDouble(cursor.getColumnIndex("remainstocknum"))+"";
						productdate = cursor.getString(0);
						cursor.close();
					}
					pw.dismiss();
					getWareInfosFromSrv();
				}
			});
		}else if(cursor.getCount() == 1){
			cursor.moveToFirst();
			if(cursor.getString(0) == null || cursor.getString(0).equals("")){
				currWareStockNum = cursor.getString(cursor.getColumnIndex("packgene_num"));
				smlStore = cursor.getDouble(cursor.getColumnIndex("remainstocknum"))+"";
				productdate = "";
				cursor.close();
			}else{
				currWareStockNum = cursor.getString(cursor.getColumnIndex("packgene_num"));
				smlStore = cursor.getDouble(cursor.getColumnIndex("remainstocknum"))+"";
				productdate = cursor.getString(0);
				cursor.close();
			}
			getWareInfosFromSrv();
		}else if(cursor.getCount() == 0){
			currWareStockNum = "0";
			smlStore = "0";
			productdate = "";
			cursor.close();
			getWareInfosFromSrv();
		}

	}

	/**
	 * Opens EditWare2 for the in-memory line at position with request code 999, recording myPos so
	 * updataCurrView(0) can refresh it.
	 */
	private void intentToEditWare2(int position) {
		myPos = position;
        final Intent intent = new Intent(getApplicationContext(), EditWare2.class);
        intent.putExtra("style", style);
        intent.putExtra("saleorder", saleorder);
        if (currWareKindID.equals(SSCANCODE)) {
            intent.putExtra("path", 8);
        }
        // Promotion lines go to BillUtils.intentToEditWare instead, which starts its own editor.
        if(pubUtils.getInt(saleOrders.get(position).getBillType()) == 23 || pubUtils.getInt(saleOrders.get(position).getBillType()) == 13){
            wareList = new BillUtils().intentToEditWare(this,db,intent,billType1,pubUtils.getInt(saleOrders.get(position).getBillType()),saleOrders.get(position).getmultipst_billno(), saleOrders.get(position).getMultipst_name(), currCtmID, currCtmName,saleorder == 25);
            return;
        }
        intent.putExtra("costid", saleOrders.get(position).getCostId());
        intent.putExtra("costname", saleOrders.get(position).getCostName());
		intent.putExtra("billtype1",billType1);
        intent.putExtra("wareid", saleOrders.get(position).getWareId());
        intent.putExtra("warecode", saleOrders.get(position).getWareCode());
        intent.putExtra("warebarcode", saleOrders.get(position).getWareBarCode());
        intent.putExtra("warename", saleOrders.get(position).getWareName());
        intent.putExtra("warespec", saleOrders.get(position).getWareSpec());
        intent.putExtra("fstpackgene", pubUtils.getdouble(saleOrders.get(position).getFstPackgene()));
		intent.putExtra("sndpackgene", pubUtils.getdouble(saleOrders.get(position).getSndPackgene()));
		intent.putExtra("normalsmlsale", pubUtils.getdouble(saleOrders.get(position).getNormalSmalSale()));
        intent.putExtra("fstsale", pubUtils.getdouble(saleOrders.get(position).getFstSale()));
        intent.putExtra("smlsale", pubUtils.getdouble(saleOrders.get(position).getSmlSale()));
        intent.putExtra("fstnumber", saleOrders.get(position).getFstNumber());
        intent.putExtra("totalsale", pubUtils.getdouble(saleOrders.get(position).getTotalSale()));
		intent.putExtra("detailmemo",TextUtils.isEmpty(saleOrders.get(position).getMemo()) ? "" : saleOrders.get(position).getMemo());
        intent.putExtra("chosebillno", saleOrders.get(position).getBillNo());
        intent.putExtra("smlunit", saleOrders.get(position).getWareUnit());
		intent.putExtra("fstunit", saleOrders.get(position).getFstUnit());
		intent.putExtra("sndunit",saleOrders.get(position).getSndUnit());
        intent.putExtra("billtype", pubUtils.getInt(saleOrders.get(position).getBillType()));
        intent.putExtra("ctmid", currCtmID);
        intent.putExtra("ctmname", currCtmName);
        intent.putExtra("stocknum", saleOrders.get(position).getPackageNum());
        intent.putExtra("giftfstnumber", saleOrders.get(position).getGiftNum());
        intent.putExtra("smlstore",saleOrders.get(position).getStoreNum());
        intent.putExtra("productdate", saleOrders.get(position).getProductdate());
        intent.putExtra("giftproduct",saleOrders.get(position).getGiftproduct());
        intent.putExtra("rtncause",saleOrders.get(position).getRtnCause());
        startActivityForResult(intent, 999);
	}

	/**
	 * Adds or removes the line for currWareID. Server fields are read by position: 0 code, 1 name,
	 * 2 barcode, 3 spec, 4 and 5 package factors, 6 to 8 first, second and small unit, 9
	 * first-unit price, 11 small-unit price and 12 normal small-unit price.
	 */
	public void checkWares(String[] wareInfos, boolean toAdd) {
		if (toAdd) {
			SaleOrderInfo saleOrder = new SaleOrderInfo();
			if(saleorder == 25 || billType == 1) {
				saleOrder.setProductdate("");
			}else{
				saleOrder.setProductdate(productdate);
			}
			saleOrder.setBillType(billType+""); 
			saleOrder.setWareName(wareInfos[1]);
			saleOrder.setWareId(currWareID);
			saleOrder.setWareCode(wareInfos[0]);
			saleOrder.setWareBarCode(wareInfos[2]);
			saleOrder.setWareSpec(wareInfos[3]);
			saleOrder.setPackageNum(currWareStockNum);
			saleOrder.setStoreNum(smlStore);
			if (billType == 1) {
				// When publicValues.IsSaleRtnLastSale() is set, a return line takes the customer's
				// averages from sale_last_avgprice; with no row or on error it falls back to the
				// server prices.
				if(publicValues.IsSaleRtnLastSale()){
					Cursor cursor = null;
					try {
						cursor = db.rawQuery("select avg_smlsale,avg_fstsale from sale_last_avgprice where wareid = ? and customerid = ?", new String[]{currWareID, currCtmID});
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							saleOrder.setSmlSale(cursor.getDouble(0)+"");
							saleOrder.setFstSale(cursor.getDouble(1) +"");
						}else {
							saleOrder.setSmlSale(wareInfos[11]);
							saleOrder.setFstSale(wareInfos[9]);
						}
					}catch (Exception e){
						saleOrder.setSmlSale(wareInfos[11]);
						saleOrder.setFstSale(wareInfos[9]);
					}finally {
						if(cursor!=null){
							cursor.close();
						}
					}
				}else{
					saleOrder.setFstSale(wareInfos[9]);
					saleOrder.setSmlSale(wareInfos[11]);
				}
			} else { 
				saleOrder.setFstSale(wareInfos[9]);
				saleOrder.setSmlSale(wareInfos[11]);
			}
			saleOrder.setFstPackgene(wareInfos[4]);
			saleOrder.setSndPackgene(wareInfos[5]);
			saleOrder.setNormalSmalSale(wareInfos[12]);
			saleOrder.setCustomerId(currCtmID);
			saleOrder.setCustomerName(currCtmName);
			saleOrder.setWareUnit(wareInfos[8]);
			saleOrder.setFstUnit(wareInfos[6]);
			saleOrder.setSndUnit(wareInfos[7]);
			saleOrder.setFstNumber("0.0.0");
			saleOrder.setGiftNum("0.0.0");
			saleOrder.setGiftproduct("");
            saleOrder.setMemo("");
			// Only saleorder 25 lines carry a store ID.
			if(saleorder == 25){
				saleOrder.setStoreHouseId(saleStorehouseID);
			}
			if(billType == 42){
				saleOrder.setCostId((String)costNameEditText.getTag());
				saleOrder.setCostName(costNameEditText.getText().toString());
				saleOrder.setColorCode((String)costNameEditText.getTag());
				saleOrder.setColorName(costNameEditText.getText().toString());
			}else{
				saleOrder.setCostId("0");
				saleOrder.setCostName("");
				saleOrder.setColorCode("0");
				saleOrder.setColorName("");
			}
			saleOrders.add(saleOrder);
			wareIds.add(currWareID);
		} else {
			removeSale();
			wareIds.remove(currWareID);
		}
		// The ware list is rebuilt on first use, otherwise only the row at currPosition is
		// redrawn.
		getNum();
		if(madapter==null){
			madapter = new ChoseWareAdapter(this,this.wareInfos,wareIds,
					billType,saleStorehouseID,currCtmID,handler,saleOrders,saleorder);
			lvWares.setAdapter(madapter);
		}else{
			madapter.updataView(currPosition,lvWares,saleOrders,wareIds);
		}
	}

	/**
	 * Removes only the first line whose ware ID equals currWareID.
	 */
	public void removeSale() {
		for (int i = 0; i < saleOrders.size(); i++) {
			SaleOrderInfo saleOrder = saleOrders.get(i);
			if (saleOrder.getWareId().equals(currWareID)) {
				saleOrders.remove(i);
				break;
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// Mostly vertical gestures are ignored; a horizontal move over 50 px hides or shows
			// the kinds. Example: down at x 300 and up at x 200 gives 100 to the left, which hides
			// the panel.
			if(Math.abs(y1-y2)>Math.abs(x1-x2)){
				
			}else if(x1 - x2 > 50) {
				View  view = getCurrentFocus();
				if (view !=null)   
                {  
					view.clearFocus();
                }
				tvShowKind.setBackgroundResource(R.drawable.right);
				llKind.setVisibility(View.GONE);
				isShow = false;
				tb.setChecked(false);
			} else if(x2 - x1 > 50) {
				View  view = getCurrentFocus();
				if (view !=null)   
                {  
					view.clearFocus();
                }  
					isShow = true;
					llKind.setVisibility(View.VISIBLE);
					tvShowKind.setBackgroundResource(R.drawable.left);
					tb.setChecked(true);
			}
		}
		return super.onTouchEvent(event);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys here must match those read in onCreate's restore branch.
		outState.putParcelableArrayList("saleorders",saleOrders);
		outState.putStringArrayList("ids",wareIds);
		outState.putBoolean("isshow",isShow);
		outState.putInt("curpos",currPosition);
		outState.putParcelableArrayList("wares",wareInfos);
		outState.putString("kindid",currWareKindID);
		outState.putString("kindname",currKindNameString);
		outState.putString("text",queryBuilderTextView.getText().toString());
		outState.putString("wareid",currWareID);
		outState.putParcelableArrayList("kinds",kindInfos);
		outState.putString("type",rtnType);
		super.onSaveInstanceState(outState);
	}

	private void clearCurrFoucs() {
		View  view = getCurrentFocus();
		if (view !=null)
		{
			view.clearFocus();
		}
		
	}
	/**
	 * Lists kindInfos and paints the selected row white; selectItem -1 means no row is selected.
	 * Each row is inflated fresh and ignores convertView.
	 */
	public class WareKindListAdapter extends BaseAdapter {

		private int selectItem = -1; 

		@Override
		public int getCount() {
			if(kindInfos==null){
				return 0;
			}
			return kindInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return kindInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(ChoseWaresActivity2.this,
					R.layout.item_one_textview, null);
			TextView _text1 = (TextView) view.findViewById(R.id.tv1);
			TextView _text2 = (TextView) view.findViewById(R.id.tv2);
			LinearLayout llItem = (LinearLayout) view.findViewById(R.id.llItem);
			_text1.setText(kindInfos.get(position).getKindName());
			_text2.setTag(kindInfos.get(position).getKindId());
			if (position == selectItem) { 
				llItem.setBackgroundColor(Color.WHITE);
			} else {
				llItem.setBackgroundColor(Color.parseColor("#ffeceeee"));
			}
			return view;
		}

		public void setSelectItem(int s) {
			selectItem = s;
		}

	}

	/**
	 * Shows a non-cancelable dialog on the main thread, runs pubUtils.getStockNum on an io thread,
	 * turns any error into false, and back on the main thread closes the dialog, shows a toast on
	 * success, refreshes the drawer list and unsubscribes the stored subscription.
	 */
	public Subscription downMainWareInfos(final Context context,final int salerOrderStoreId,final String path){
		final ProgressDialog pd = new ProgressDialog(context);
		return  Observable.just("")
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
						return pubUtils.getStockNum(context,salerOrderStoreId,  path, true);
					}
				})
				.onErrorReturn(new Func1<Throwable, Boolean>() {
					@Override
					public Boolean call(Throwable throwable) {
						return false;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean aBoolean) {
						if(aBoolean){
							pd.cancel();
							Toast.makeText(context,"下载商品数据成功",Toast.LENGTH_SHORT).show();
						}else {
							pd.cancel();
						}
						openChosedWares1();
                        if (downMainWareInfos != null) {
                            downMainWareInfos.unsubscribe();
                        }
					}
				});
	}
	/**
	 * Loads the customer's promotion bills of billtype 23 (billType 0) or 13 (other types) on an
	 * io thread, with errors turned into null, then shows them in lvWares. A click collects the
	 * bill's wares and opens MultipstEditWareActivity; a long press shows the bill's wares.
	 */
	private void getMultipst(){
		wareList = new ArrayList<>();
		Observable.just("")
				.map(new Func1<String, ArrayList<Multispst>>() {
					@Override
					public ArrayList<Multispst> call(String s) {
						multispsts = BillUtils.getMultipstBills(ChoseWaresActivity2.this,db,currCtmID,billType == 0 ? 23 : 13,saleorder == 25);
						return multispsts;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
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
						MultipstAdapter multipstAdapter = new MultipstAdapter(ChoseWaresActivity2.this, multispsts);
						lvWares.setAdapter(multipstAdapter);
						lvWares.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// When the bill's getIsChoseWare() is 8, only wares with
								// getIsChecked() 8 or getIsChosed() 0 are taken; otherwise every
								// ware of the bill is.
								if(multispsts.get(position).getIsChoseWare() == 8){
									wareList.clear();
									int size = multispsts.get(position).getWares().size();
									ArrayList<MultiWare> wares = multispsts.get(position).getWares();
									for (int i=0; i<size;i++){
										MultiWare ware = wares.get(i);
										if(ware.getIsChecked() == 8 || ware.getIsChosed() == 0){
											wareList.add(ware);
										}
									}
									IntentToEditware(position,multispsts);
								}else{
									wareList = multispsts.get(position).getWares();
									IntentToEditware(position,multispsts);
								}
							}
						});
						lvWares.setOnItemLongClickListener(new OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
								new BillUtils().showMultipstInfo(ChoseWaresActivity2.this,multispsts.get(position).getWares(),view);
								return false;
							}
						});
					}
				});
	}
	/**
	 * Lets the user check wares of a bill. Checking a ware whose getIsChosed() is 8 first unchecks
	 * a checked ware among its getIds() list; confirming needs at least as many collected wares as
	 * there are entries in the sale and gift lists. Example: "a;b" and "c" need three wares.
	 */
	private void dialogMoreChoice(final int  position, final ArrayList<Multispst> multispsts) {
		View inflate = LayoutInflater.from(this).inflate(R.layout.onlylistview,null);
		ListView listView = (ListView) inflate.findViewById(R.id.id_tree);
		inflate.findViewById(R.id.emptyView).setVisibility(View.GONE);
		final ChoseMultipstWareAdapter multipstWareAdapter = new ChoseMultipstWareAdapter(ChoseWaresActivity2.this,multispsts.get(position).getWares());
		listView.setAdapter(multipstWareAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				if(multispsts.get(position).getWares().get(index).getIsChosed() ==8){
					boolean ischeck = multispsts.get(position).getWares().get(index).getIsChecked() == 0;
					if(ischeck){
						String idsString = multispsts.get(position).getWares().get(index).getIds();
						String[] split = idsString.split("\\,");
						for (int x=0 ;x< multispsts.get(position).getWares().size();x++){
							for (String i : split){
								if (multispsts.get(position).getWares().get(x).getIsChosed() ==8 && multispsts.get(position).getWares().get(x).getId().equals(i)){
									if(multispsts.get(position).getWares().get(x).getIsChecked() ==8){
										multispsts.get(position).getWares().get(x).setIsChecked(0);
										break;
									}
								}
							}
						}
						multispsts.get(position).getWares().get(index).setIsChecked(8);
					}else {
						multispsts.get(position).getWares().get(index).setIsChecked(0);
					}
					multipstWareAdapter.updateView(multispsts.get(position).getWares());
				}
			}
		});
		final AlertDialog dialog = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setView(inflate).setTitle("请选择组合商品:").setPositiveButton("确定",null).create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				wareList.clear();
				String[] salewares = multispsts.get(position).getSaleWares().split(";");
				String[] giftwares = multispsts.get(position).getGiftWares().split(";");
				for(int i=0 ; i< multispsts.get(position).getWares().size(); i++){
					MultiWare multiWare = multispsts.get(position).getWares().get(i);
					if(multiWare.getIsChecked() == 8 || multiWare.getIsChosed() == 0){
						wareList.add(multiWare);
					}
				}
				if(wareList.size()<salewares.length+giftwares.length){
					ToastUtil.showShort(ChoseWaresActivity2.this,"请选择商品");
				}else{
					dialog.cancel();
					IntentToEditware(position,multispsts);
				}
			}
		});
	}
	/**
	 * The local billType shadows the field: 23 when the bill type is 0, otherwise 13. The editor
	 * returns with request code 23.
	 */
	private void IntentToEditware(int position , ArrayList<Multispst> multispsts){
		currPosition = position;
		int billType = this.billType == 0 ? 23 : 13;
		Intent intent = new Intent();
		intent.setClass(this,MultipstEditWareActivity.class);
		intent.putExtra("saleorder",saleorder);
		intent.putExtra("style", style);
		intent.putExtra("billtype",billType);
		intent.putExtra("billtype1",billType1);
		intent.putExtra("ctmid", currCtmID);
		intent.putExtra("ctmname", currCtmName);
		intent.putExtra("chosebillno", "");
		intent.putExtra("rtncause", multispsts.get(position).getRtnCause());
		intent.putExtra("multipst",multispsts.get(position));
		startActivityForResult(intent,23);
	}
}
