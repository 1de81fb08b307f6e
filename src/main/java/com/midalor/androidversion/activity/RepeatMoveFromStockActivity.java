/*
 * Builds a bill in a local temporary table for billType 5 (vehicle stock request), 6 (vehicle
 * return), 8 (sales order) or 9 (presale), then saves it, uploads it and can print it over
 * Bluetooth. onCreate reads the bill type and store IDs from the Intent, picks the tmp_waremove or
 * tmp_possale tables and calls SrhWareOrKinds. That method's pool thread fills kindInfos or
 * wareInfos and posts to handler, which binds the lists. A tapped ware goes through getWareInfos,
 * an optional batch choice, GetWareInfoThread and getWareInfoshandler into EditRepeatWareActivity.
 * Saving copies the temp rows and UpDataToServerThread uploads them; handler1 then deletes
 * uploaded rows and, for move bills, calls updateStock.
 */
package com.midalor.androidversion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.pubUtils;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog.Builder;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import com.midalor.androidversion.ChoseStoreActivity1;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.TotalOfSaleActivity;
import com.midalor.androidversion.TotalOfSaleOrderActivity;
import com.midalor.androidversion.totalOfSalertnActivity;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.NetworkUtils;
import android.content.ContentValues;
import android.text.TextUtils;
import android.view.KeyEvent;
import com.midalor.androidversion.BTDeviceListActivity;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.umeng.analytics.MobclickAgent;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.widget.SimpleCursorAdapter;
import com.midalor.androidversion.MainMenuActivity;
import com.midalor.androidversion.SaleRtnWaresAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import com.midalor.androidversion.adapter.ChoseMoveWareProductAdapter;
import com.midalor.androidversion.adapter.ChoseProductAdapter;
import com.midalor.androidversion.declare;
import java.io.File;
import java.io.IOException;
import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;



/**
 * 调拨出库
 *
 */


/*
 * Background threads that search wares or kinds from the local database and
 * upload pending move and sale records to the server.
 */
public class RepeatMoveFromStockActivity extends Activity {
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them, so each must
	 * stay distinct. SCANACTIVITY_CODE brings back a barcode and CHOSE_STNSTORE a store; the
	 * import and save codes only switch the view to the chosen wares.
	 */
	private static final int CHOSE_STNSTORE = 11;
	private static final int IMPORT_SALERTNWARES = 13;
	private static final int IMPORT_SALEWARES = 15;
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int SAVEDATAS_CODE = 14;
	private static final int SCANACTIVITY_CODE = 12;
	/**
	 * Static so that the static disconnect() can close it; connect() replaces it with a new socket
	 * to bluetoothDevice whenever it is not yet connected.
	 */
	private static BluetoothSocket bluetoothSocket;
	/**
	 * Set to the newest instance in onCreate.
	 */
	public static RepeatMoveFromStockActivity moveActivity;
	/**
	 * Stream of bluetoothSocket, set by connect() and written by send(); it is static for the same
	 * reason as the socket.
	 */
	private static OutputStream outputStream;
	private Button backButton;
	private EditText billMemoEditText;
    //判断上一步界面是从退货入口进入还是要货入口进入
	private int billType;
	/**
	 * Printer address loaded by LoadData from the config preferences, or taken from the device
	 * list result; an empty string makes SrhBTDevices refuse to print.
	 */
	private String btAdr;
	private String btName;
	private TextView bubbleTextView;
	private TextView chosedWareTextView;
	private String ctmIDString;
	private String ctmNameString;
	private String currKindNameString;
	/**
	 * Opened through DatabaseManager in onCreate and released in onDestroy. The direct queries,
	 * inserts and deletes in this class use this handle, some of them from pool threads.
	 */
	private SQLiteDatabase db;
	private DrawerLayout dlHad;
	/**
	 * Data mode copied from publicValues in onCreate and written back in onPause.
	 */
	private int getDataStyle;
	/**
	 * Built on the UI thread by upDataToServer just before UpDataToServerThread reads it; the
	 * thread starts only when the array is non-null.
	 */
	private JSONArray getGoodsJsonArray;
	private String id;
	private TextView impTextView;
	/**
	 * Store that receives the goods. For billType 6 it defaults to the vehicle store, or to the
	 * main store when the vehicle store is 0. Together with outStorehouseID it scopes the
	 * tmp_waremove rows that are shown, counted and checked.
	 */
	private int inStorehouseID;
	private LinearLayout llChoseStore;
	private ListView lvHad;
	private ListView lvKinds;
	private ListView lvWares;
	/**
	 * Store the goods leave. For billType 5 it is the store the request draws on: getMainData
	 * downloads its stock, and a store change in onActivityResult reloads it.
	 */
	private int outStorehouseID;
	private TextView pctvBubble;
	/**
	 * Shared by SrhWareOrKinds, getWareInfosFromSrv and upDataToServer. Each replaces it with a
	 * new dialog, and the handler that answers the request cancels whichever dialog is current.
	 */
	private ProgressDialog pd;
	/**
	 * Progress dialog for the main-store download. It cannot be cancelled by the user, so it stays
	 * up until handler's 606 branch or the give-up branch of the 404 message.
	 */
	private ProgressDialog pd1;
	private CrashApplication publicValues;
	private TextView queryBuilderTextView;
	private TextView recCntTextView;
	private String rtn;
	private Button saveButton;
	private TextView scanCodeTextView;
	private EditText srhWaresEditText;
	private TextView srhWaresTextView;
	/**
	 * Name of the temp table for this bill: tmp_waremove for billTypes 5 and 6, tmp_possale for 8
	 * and 9. Many methods compare it with the two table-name fields to pick their queries.
	 */
	private String tableNameString;
	private TextView timeTextview;
	private TextView titleTextView;
	/**
	 * Master and detail tables paired with tableNameString; after an upload, handler1 deletes
	 * their rows marked '0'.
	 */
	private String tmp_d_TableName;
	private String tmp_m_TableName;
	private TextView totalMoneyTextView;
	private TextView tvRefresh;
	private TextView tvTotalNum;
	private TextView tv_noware;
	private TextView tv_stnStoreName;
	private SimpleAdapter wareAdapter;
	/**
	 * Cursor behind the chosen-wares list from openChosedWares or the drawer data from
	 * openChosedWares1. Each of these methods closes the previous cursor before it queries, and
	 * onDestroy closes the last one.
	 */
	private Cursor wareCursor;
	private String tag = "RepeatMoveFromStockActivity";
	/**
	 * Row of the ware last opened from the ware list; onResume refreshes only that row's chosen
	 * quantity.
	 */
	private int currPosition = 0;
	/**
	 * Upload reply written by UpDataToServerThread and parsed by handler1. "OK" deletes all
	 * pending rows. A reply starting with "INSERR" keeps the listed ids. Any other reply, such as
	 * "ERRO" when there is no network, keeps every row.
	 */
	private String upDataRtnString = "";
	/**
	 * Result of the last SrhWareOrKindThread run; it holds either sub-kinds or wares, as rtnType
	 * says. handler filters this list in place, and WaresListAdapter is built over the same list.
	 */
	private ArrayList<HashMap<String, String>> wareInfos = null;
	private ArrayList<HashMap<String, String>> kindInfos = null;
	private ArrayList<HashMap<String, String>> wareInfos2 = null;
	/**
	 * Scratch map reused by both adapters and updataView for the row being bound.
	 */
	private HashMap<String, String> hm = null;
	/**
	 * Values placed in currWareKindID instead of a kind ID to select a mode: chosen wares, barcode
	 * scan or text search. "0" selects the top-level kinds. SrhWareOrKindThread and the click
	 * listeners compare currWareKindID against these values.
	 */
	private String SCHOSEDWARES = "-99";
	private String SSCANCODE = "-98";
	private String SSRHWARES = "-97";
	/**
	 * rtnType values set by SrhWareOrKindThread. They tell handler whether wareInfos holds
	 * sub-kinds (a tap descends) or wares (a tap opens a line).
	 */
	private String KINDMARK = "kind";
	private String WAREMARK = "ware";
	private String currWareKindID = "0";
	private String rtnType = KINDMARK;
	private String currWareID = "0";
	private String currWareStockNum = "0";
	/**
	 * Comma-joined ware fields from GetWareInfoThread, split by getWareInfoshandler. For
	 * tmp_waremove the order is: code, name, barcode, spec, first and second pack factors, three
	 * unit names, first-unit price, second-unit price, small price twice, updatetime.
	 */
	private String getWareInfosFromSrvString = "";
	private WareKindListAdapter wareKindListAdapter = null;
	private WaresListAdapter waresListAdapter = null;
  // tmp_possale，临时销售数据库表
	/**
	 * tableNameString is compared against these two names to pick a branch, while the queries use
	 * the same names as literals, so both must change together.
	 */
	// 临时表名
	private String TMP_POSSALE_TABLENAME = "tmp_possale";
	private String TMP_WAREMOVE_TABLENAME = "tmp_waremove";
	/* 蓝牙数据传输 */
	private boolean netState = false;
	private BluetoothAdapter mBluetoothAdapter = null;
	private String sScanResult = "";
	private BluetoothDevice bluetoothDevice = null;
	private boolean isConnection = false;
	/**
	 * Set once a save succeeds. handler1 then finishes the screen after a full upload success on a
	 * non-move bill, or after a failure reply it cannot parse.
	 */
	private boolean isUpdate = false;
	/**
	 * Double-tap guards. isClickSave blocks a second save tap until the current tap's checks or
	 * dialog are done; isClick guards the confirm button of the save dialog.
	 */
	private boolean isClick = true;
	private boolean isClickSave = true;
	/**
	 * Retry counter for the main-store download, driven by the 404 message. Starting from -1,
	 * failures step it to 0, 1, 2 and 3 with a retry each, and the next failure gives up, so the
	 * first download tries five times. Later downloads start at 0 and try four times.
	 */
	private int downNum = -1;
	/**
	 * AVAILABLEDAYS of the ware last tapped; a value above 0 lets getWareInfos ask for a
	 * product-date batch.
	 */
	private int avalibledays = 0;
	private String currMobilecode = "";
	/**
	 * Batch date chosen in getWareInfos and passed to EditRepeatWareActivity as "productdate".
	 */
	private String productdate = "";
	/**
	 * Stock passed as "smlstore": MAINSTOCKNUM for billType 5, and REMAINSTOCKNUM or a batch total
	 * for other types.
	 */
	private String smlStore = "0";
	private String inStoreName = "";
	private String outStoreName = "";
	/**
	 * Permission "157". When true, saving skips the stock shortage check, deleteNoStoreData keeps
	 * wares without stock, and billType 5 neither refuses nor warns about old main-store data.
	 */
	private boolean code = false;
	/**
	 * Permission "044", read only for billTypes 5 and 6. When true, each ware query in
	 * SrhWareOrKindThread excludes rows whose combinationsplit_mark is '1' or '3'.
	 */
	private boolean splitMark = false;
	private boolean isSuccess = false;
	/**
	 * Permission "155"; enables the product-date batch choice and the per-batch shortage check.
	 */
	private boolean choseProductdate = false;
	/**
	 * Rows of the right-hand drawer, rebuilt by openChosedWares1 and read by its click listener.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<>();
	/**
	 * Permission "148". When true, appeCurrStockNum picks each line's barcode by the largest
	 * non-zero package level.
	 */
	private boolean isFstBar = false;
	/**
	 * Defaults to 1. When 0, a stock shortage never blocks saving, and the save dialog is shown
	 * whatever the table.
	 */
    // 界面状态标志，为0时initv刷新已选商品数量
	private int ensurestatus = 1;

	/**
	 * Accepts only comma-separated integers, with optional minus signs and spaces, before they are
	 * spliced into a "not in (...)" clause. "3, 5,-1" passes and "3;x" fails; an empty or blank
	 * string passes because the whole list is optional.
	 */
	private static boolean isIdList(String ids) {
		return ids != null
				&& ids.matches("\\s*(-?\\d+\\s*(,\\s*-?\\d+\\s*)*)?");
	}

	// 消息处理
	@SuppressLint("HandlerLeak")
	Handler handler1 = new Handler() {
		// Runs on the UI thread after UpDataToServerThread has finished; only message 0 is
		// handled.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				pd.cancel();
				// 上传成功，删除相关单据
				if ("OK".equals(upDataRtnString)) {
					String[] idStrings = null;
					// 调拨单或者退货单上传成功之后，要更新库存
					if(billType==5||billType==6){
						Cursor mCursor = db.rawQuery(
								"select billno from tmp_waremove_m where mark = '0'", null);
						idStrings = new String[mCursor.getCount()];
						int mCount = 0;
						while(mCursor.moveToNext()){
							idStrings[mCount] = mCursor.getString(0);
							mCount++;
						}
						mCursor.close();
					}
					// Only rows marked '0' are removed, first from the master table, then from the
					// detail table.
					db.delete(tmp_m_TableName, "mark = '0'", null);
					db.delete(tmp_d_TableName, "mark = '0'", null);
					// Move bills continue in updateStock, which reports the outcome and closes the
					// screen; sale bills get a toast here.
					if(billType==5||billType==6){
						updateStock(idStrings,true);
					}else {
						Toast.makeText(getApplicationContext(), "上传成功！",
								Toast.LENGTH_SHORT).show();
						// A sale bill screen closes only when a save on this screen has set
						// isUpdate.
						if (isUpdate) {
							finish();
						}
					}
				} else {
					// 上传失败，删除没有上传成功的单据
					String[] strs = upDataRtnString.split("\\:");
					// The reply is split on ':'. When the first field is "INSERR", field 2 lists
					// the ids to keep, field 3 the bill count and field 4 the failed count. For
					// "INSERR:x:3,5:4:2", rows 3 and 5 stay, the other rows marked '0' are
					// deleted, and the toast reads 共4张单据，有2张失败. A reply such as "ERRO" fails the
					// first test, so no later field is read.
					if ("INSERR".equals(strs[0]) && isIdList(strs[2])) {
						String msgString = "共" + strs[3].toString() + "张单据，有"
								+ strs[4].toString() + "张失败!";
						String[] idStrings1 = null;
						if(billType==5||billType==6){
							Cursor mCursor = db.rawQuery(
									"select billno from tmp_waremove_m where _id not in("
											+ strs[2].toString() + ") and mark = '0'", null);
							idStrings1 = new String[mCursor.getCount()];
							int mCount = 0;
							while(mCursor.moveToNext()){
								idStrings1[mCount] = mCursor.getString(0);
								mCount++;
							}
							mCursor.close();
						}
						// The master table matches on _id and the detail table on its id column,
						// so a kept master row keeps its detail rows.
						db.delete(tmp_m_TableName, "_id not in ("
								+ strs[2].toString() + ") and mark = '0'", null);
						db.delete(tmp_d_TableName, "id not in ("
								+ strs[2].toString() + ") and mark = '0'", null);
						if(billType==5||billType==6){
							// Called with false, updateStock also lists the bills left in
							// tmp_waremove_m as upload failures.
							updateStock(idStrings1,false);
						}else {
							Toast.makeText(getApplicationContext(),
									msgString, Toast.LENGTH_SHORT).show();
						}
						
					} else {
						// Any other reply keeps all rows.
						if (isUpdate) {
							finish();
						}
					}
				}
			}
		}
	};
	

	/**
	 * Handles search results (0 for kinds, 101 for sub-kinds or wares, 1 and 2 for failures) and
	 * the outcome of the main-store download (404 for failure, 606 for success).
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.cancel();
				// Binds the top-level kinds. A kind tap highlights the row and then either opens
				// the chosen wares or searches that kind.
				if (kindInfos != null && kindInfos.size() > 0) {
					wareKindListAdapter = new WareKindListAdapter();
					lvKinds.setAdapter(wareKindListAdapter);
					lvKinds.setItemsCanFocus(true);
					// 设置整个listview只能同时有一个选中
					lvKinds.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					lvKinds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// For a return whose store is the local store itself, kind taps are
							// refused.
							if (billType==6&&publicValues.getLocalStoreID()==inStorehouseID) {
								ToastUtil.showShort(RepeatMoveFromStockActivity.this, "退货库与本机库相同，操作失败");
							}else {
								HashMap<String, String> temp = kindInfos
										.get(position);
								// notifyDataSetInvalidated makes every row redraw with the new
								// highlight.
								wareKindListAdapter.setSelectItem(position);
								wareKindListAdapter.notifyDataSetInvalidated();
								currWareKindID = temp.get("ID").toString();
								currKindNameString = temp.get("NAME").toString();
								srhWaresEditText.setText("");
								tv_noware.setVisibility(View.GONE);
								queryBuilderTextView
										.setText(currKindNameString);
								// 打开订货车，显示已下订的商品
								if (currWareKindID.equals(SCHOSEDWARES)) {
									openChosedWares();
								} else {
									SrhWareOrKinds();
								}
							}
						}
					});
				} else {
					Toast.makeText(RepeatMoveFromStockActivity.this, "商品未分类",
							Toast.LENGTH_SHORT).show();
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
			case 101:
				// 取消进度条
				if (pd != null) {
					if (pd.isShowing()) {
						pd.cancel();
					}
				}
				// An empty or missing result clears the list and shows the no-ware note instead.
				if (wareInfos != null && wareInfos.size() > 0) {
					// Sub-kinds: each tap appends a backslash and the kind name to the breadcrumb,
					// then searches the tapped kind, so tapping 饮料 and then 果汁 shows 饮料\果汁.
					if (rtnType.equals(KINDMARK)) {
						// 下级还是分类
						wareAdapter = new SimpleAdapter(
								RepeatMoveFromStockActivity.this, wareInfos,
								R.layout.item_chosecustomerkind, new String[] {
										"ID", "NAME" }, new int[] {
										R.id.tvKindID, R.id.tvKindName });
						lvWares.setAdapter(wareAdapter);
						lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long itemId) {
								// This path compares the local and vehicle store IDs from
								// publicValues, not inStorehouseID.
								if (billType==6&&(publicValues.getLocalStoreID()==null ? publicValues.getStnStoreID()==null : publicValues.getLocalStoreID().equals(publicValues.getStnStoreID()))) {
									ToastUtil.showShort(RepeatMoveFromStockActivity.this, "退货库与本机库相同，操作失败");
								}else {
									HashMap<String, String> temp = wareInfos
											.get(position);
									currKindNameString = currKindNameString
											+ "\\" + temp.get("NAME");
									queryBuilderTextView
											.setText(currKindNameString);
									currWareKindID = temp.get("ID");
									SrhWareOrKinds();
								}
								srhWaresEditText.setText("");

							}
						});
					} else if (rtnType.equals(WAREMARK)) {
						// 先删除没有库存的商品
						deleteNoStoreData();
						// After deleteNoStoreData the list may be empty, in which case the no-ware
						// note shows.
						if (wareInfos == null) {
							tv_noware.setVisibility(View.VISIBLE);
						}else if(wareInfos.size()>0){
							tv_noware.setVisibility(View.GONE);
						}else {
							tv_noware.setVisibility(View.VISIBLE);
						}
						// 如果既扫描条码，且只有一种商品，则不打开简易商品列表，直接取该商品信息
						if (currWareKindID.equals(SSCANCODE)
								&& wareInfos.size() == 1) {
							HashMap<String, String> temp = wareInfos.get(0);
							currWareID = temp.get("ID").toString().trim();
							// billType 5 reads MAINSTOCKNUM and MAINNUMBER; other types read
							// PACKGENE_NUM and REMAINSTOCKNUM.
							if(billType==5){
								smlStore = temp.get("MAINSTOCKNUM");
								currWareStockNum = temp.get("MAINNUMBER").toString()
									.trim();
							}else {
								currWareStockNum = temp.get("PACKGENE_NUM").toString()
									.trim();
								// 销售额可用库存
								smlStore = temp.get("REMAINSTOCKNUM");
							}
							// currPosition 0 points onResume at the single scanned row.
							currPosition = 0;
							srhWaresEditText.setText("");
							
							avalibledays = pubUtils.getInt(temp
									.get("AVAILABLEDAYS"));
							// The search box serves as the anchor for any batch popup.
							getWareInfos(
									currWareID,
									currWareKindID,
									srhWaresEditText);

						} else {
							// 点击下级的商品列表,去除大店门店没有主仓库存的商品
							String paravalue = pubUtils.sltGetFieldAsString(
									RepeatMoveFromStockActivity.this, "normalparasetup", "paravalue",
									"code=?", new String[] { "157" });
							if (paravalue.equals("1") && billType==5) {
								ArrayList<HashMap<String,String>> tempXH = new ArrayList<HashMap<String,String>>();
								for (int i=0;i<wareInfos.size();i++) {
									String mainnum = wareInfos.get(i).get("MAINNUMBER");
									if (mainnum==null||mainnum.equals("0")||mainnum.contains("-")) {
										tempXH.add(wareInfos.get(i));
									}
								}
								wareInfos.removeAll(tempXH);
							}
							waresListAdapter = new WaresListAdapter(wareInfos,
									RepeatMoveFromStockActivity.this);
							lvWares.setAdapter(waresListAdapter);
							// In chosen-wares mode a tap edits the ware's existing temp row;
							// otherwise it opens a new line through getWareInfos, with the tapped
							// row as the popup anchor.
							lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long itemId) {
									if (billType==6&&publicValues.getLocalStoreID()==inStorehouseID) {
										ToastUtil.showShort(RepeatMoveFromStockActivity.this, "退货库与本机库相同，操作失败");
									}else {
										if (currWareKindID
												.equals(SCHOSEDWARES)) {
											HashMap<String, String> temp = wareInfos
													.get(position);
											if(billType==5){
												smlStore = temp.get("MAINSTOCKNUM");
												currWareStockNum = temp.get("MAINNUMBER").trim();
											}else {
												// 获取商品的可用库存和剩余库存
												currWareStockNum = temp.get(
														"PACKGENE_NUM")
														.trim();
												// 销售额可用库存
												smlStore = temp
														.get("REMAINSTOCKNUM");
											}
											avalibledays = pubUtils.getInt(temp
													.get("AVAILABLEDAYS"));
											// In the chosen-wares view, the temp-table row is
											// looked up by the ware's ID field.
											getWareInfos(pubUtils.sltGetFieldAsString(
													RepeatMoveFromStockActivity.this, tableNameString, "_id",
													tableNameString.equals(TMP_WAREMOVE_TABLENAME)
															? "wareid=? and out_storeid=" + outStorehouseID + " and in_storeid=" + inStorehouseID
															: "wareid=? and billtype=" + billType,
													new String[] { temp.get("ID").trim() }));
										} else {
											// Normal mode remembers the ware, its position and its
											// shelf life for the new line.
											HashMap<String, String> temp = wareInfos
													.get(position);
											if(billType==5){
												smlStore = temp.get("MAINSTOCKNUM");
												currWareStockNum = temp.get("MAINNUMBER").trim();
											}else {
												currWareStockNum = temp.get(
														"PACKGENE_NUM")
														.trim();
												// 销售额可用库存
												smlStore = temp
														.get("REMAINSTOCKNUM");
											}
											currWareID = temp.get("ID").trim();
											currPosition = position;
											avalibledays = pubUtils.getInt(temp
													.get("AVAILABLEDAYS"));
											getWareInfos(
													currWareID,
													currWareKindID,
													view);
										}
									}
									srhWaresEditText.setText("");
								}
							});
						}
					}
				} else {
					lvWares.setAdapter(null);
					// 如果既扫描条码
					if (currWareKindID.equals(SSCANCODE)) {
						srhWaresEditText.setText("");
					}
					tv_noware.setVisibility(View.VISIBLE);
				}
				break;
			// Retries until downNum reaches 3 (see downNum). The give-up path still refreshes the
			// time label and the ware list from local data.
			case 404:
				if (downNum == 3) {
					downNum = 0;
					pd1.cancel();
					timeTextviewSetText();
					SrhWareOrKinds();
					Toast.makeText(getApplicationContext(), "获取主库房商品数据失败",
							Toast.LENGTH_SHORT).show();
				} else {
					downNum++;
					getMainData();
				}
				break;
			// Success resets the retry counter and reloads the list, so the new main-store figures
			// show.
			case 606:
				downNum = 0;
				pd1.cancel();
				SrhWareOrKinds();
				timeTextviewSetText();
				Toast.makeText(getApplicationContext(), "下载主库房商品数据成功",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives GetWareInfoThread's result and opens EditRepeatWareActivity for a new line; the
	 * split fields follow the order described at getWareInfosFromSrvString.
	 */
	@SuppressLint("HandlerLeak")
	Handler getWareInfoshandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 成功
				pd.cancel();
				String[] ss = getWareInfosFromSrvString.split("\\,");

				Intent intent = new Intent(getApplicationContext(),
						EditRepeatWareActivity.class);
				// The extra "path" 6 marks a line begun from a barcode scan.
				if (currWareKindID.equals(SSCANCODE)) {
					intent.putExtra("path", 6);
				}

				intent.putExtra("wareid", currWareID);
				intent.putExtra("warecode", ss[0]);
				intent.putExtra("warebarcode", ss[2]);
				intent.putExtra("warename", ss[1]);
				intent.putExtra("warespec", ss[3]);
				intent.putExtra("fstpackgene", pubUtils.getdouble(ss[4]));
				intent.putExtra("sndpackgene", pubUtils.getdouble(ss[5]));
				intent.putExtra("normalsmlsale", pubUtils.getdouble(ss[12]));
				intent.putExtra("fstsale", pubUtils.getdouble(ss[9]));
				// 单据类型51时优先使用客户商品价格
        double buyerwaresale = 0;
        // For billType 51, a price recorded for this ware and buyer in DWM_BUYER_WARE_TRACE
        // replaces the small-unit price; a result of 0 falls back to field 11.
        if(billType == 51) {
          buyerwaresale = pubUtils.sltGetFieldAsDouble(RepeatMoveFromStockActivity.this, "DWM_BUYER_WARE_TRACE", "DWM_PRICE",
              "WAREID=? and BUYERID=?", new String[]{currWareID + "", publicValues.getBuyerID() + ""});}
				if (buyerwaresale != 0.0) {
					intent.putExtra("smlsale", buyerwaresale);
				}else{
					intent.putExtra("smlsale", pubUtils.getdouble(ss[11]));
				}
				// A new line starts with quantity "0.0.0" and no gift.
				intent.putExtra("fstnumber", "0.0.0");
				intent.putExtra("totalsale", 0.0);
				intent.putExtra("detailmemo", "");
				intent.putExtra("chosebillno", "");
				intent.putExtra("smlunit", ss[8]);
				intent.putExtra("fstunit", ss[6]);
				intent.putExtra("sndunit", ss[7]);

				intent.putExtra("wareids", currWareID);
				intent.putExtra("productdate", productdate);
				intent.putExtra("giftproductdate", "");
				intent.putExtra("billtype", billType);
				intent.putExtra("ctmid", ctmIDString);

				intent.putExtra("ctmname", ctmNameString);
				intent.putExtra("stocknum", currWareStockNum);
				intent.putExtra("giftfstnumber", "0.0.0");
				intent.putExtra("smlstore", smlStore);
				intent.putExtra("outstoreid", outStorehouseID);
				intent.putExtra("outstorename", outStoreName);
				intent.putExtra("instoreid", inStorehouseID);
				intent.putExtra("instorename", inStoreName);
				intent.putExtra("isNew", true);
				// Stock requests check the age of the main-store data in field 13, in
				// milliseconds. A value of 0 means the data was never fetched and the line is
				// refused; data older than 1,800,000 ms needs confirmation first. Data fetched at
				// 10:00 and opened at 10:31 shows the dialog. With permission 157 neither check
				// runs, and a non-numeric field lands in the catch and opens nothing.
				if(billType == 5) {
					try {
						long updatetime = Long.valueOf(ss[13]);
						long systime = System.currentTimeMillis();
						if (updatetime == 0 && !code) {
							ToastUtil.showShort(RepeatMoveFromStockActivity.this, "未获取要货库房库存不能添加要货申请");
							return;
						}

						if (systime - updatetime > 1000 * 60 * 30 && !code) {
							new AlertDialog.Builder(RepeatMoveFromStockActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
									.setMessage("主库房库存为半小时前数据，可能会出现要货失败，是否继续")
									.setTitle("温馨提示!")
									.setPositiveButton("是", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											startActivity(intent);
										}})
									.setNegativeButton("否", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {

										}})
									.create()
									.show();
						} else {
							startActivity(intent);
						}
					} catch (Exception e) {
						ToastUtil.showShort(RepeatMoveFromStockActivity.this, "获取商品库存信息异常，请重试!");
						return;
					}
				} else {
					startActivity(intent);
				}
				break;
			case 1:// 失败
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取接口数据失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:// 失败
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取服务器数据失败！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Reads the bill setup from the Intent, wires the views, chooses the temp tables and starts
	 * the first kind search; stock requests also start the main-store download.
	 */
	@Override
	@SuppressWarnings("deprecation")
	@SuppressLint("SetTextI18n")
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title to apply.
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
		
		// When the Intent lacks these extras, billType defaults to 5 and the store IDs to 0.
		billType = intent.getIntExtra("billtype", 5);
		inStorehouseID = intent.getIntExtra("instorehouseid", 0);
		outStorehouseID = intent.getIntExtra("outstorehouseid", 0);
		tvRefresh = (TextView) findViewById(R.id.tvRefreash);
		tv_stnStoreName = (TextView) findViewById(R.id.tv_stnStoreName);
		llChoseStore = (LinearLayout) findViewById(R.id.ll_choseStore);
		//有货可调
		lvHad = (ListView) findViewById(R.id.lvhas);
		dlHad = (DrawerLayout) findViewById(R.id.dlMenu);
		
		// Parameter "022"; the value "0" stops a stock shortage from blocking a save.
		rtn = pubUtils.sltGetFieldAsString(this, "normalparasetup", "paravalue", "code=?", new String[]{"022"});
		
		ensurestatus = intent.getIntExtra("ensurestatus", 1);
		
		// Runs after dlHad is assigned, because initv may open the drawer; pctvBubble is looked up
		// only there, when ensurestatus is 0.
		initv();
		
		if(billType == 6) {
			llChoseStore.setVisibility(View.VISIBLE);
			tv_stnStoreName.setVisibility(View.VISIBLE);
			inStoreName = intent.getStringExtra("instorehousename");
			outStoreName = intent.getStringExtra("outstorehousename");
			// Example: with vehicle store 0 and main store 3, inStorehouseID becomes 3 and the
			// main store's name is used.
			if(inStorehouseID == 0){
				// 未指定退货库房时，取车辆库，车辆库未设置则取主库
				inStorehouseID = publicValues.getStnStoreID() == 0 ? publicValues.getMainStoreID() : publicValues.getStnStoreID();
				inStoreName = publicValues.getStnStoreID() == 0 ? publicValues.getMainStoreName() : publicValues.getStnStoreName();
			} 
			
			// Copies the return store into publicValues, as the store chooser result does later.
			publicValues.setStnStoreID1(inStorehouseID);
			publicValues.setStnStoreName1(inStoreName);
			tv_stnStoreName.setText("退货库房：" + inStoreName);
			// The store label can be tapped only when pubUtils.isChoseStore allows it for this
			// bill type.
			if (pubUtils.isChoseStore(RepeatMoveFromStockActivity.this, 6, publicValues)) {
				llChoseStore.setEnabled(true);
				tv_stnStoreName.setEnabled(true);
			} else {
				llChoseStore.setEnabled(false);
				tv_stnStoreName.setEnabled(false);
			}
			pubUtils.getStockInfos(RepeatMoveFromStockActivity.this, publicValues.getLocalStoreID(), publicValues, 0 ,false);
		}
		
		// For requests, the out store and its name come from the Intent and are copied into
		// publicValues.
		if (billType == 5) {
			tvRefresh.setVisibility(View.VISIBLE);
			llChoseStore.setVisibility(View.VISIBLE);
			tv_stnStoreName.setVisibility(View.VISIBLE);
			outStoreName = intent.getStringExtra("outstorehousename");
			inStoreName = intent.getStringExtra("instorehousename");
			tv_stnStoreName.setText("要货库房：" + outStoreName);
			
			// The request store name is also saved under the key "pcnew" in the "storenamefromnew"
			// preferences.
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
		
		// Split permission 044 is read only for move bills.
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
		
		// The store can change only while no temp rows exist for the current store pair. The label
		// and its layout run the same check and open ChoseStoreActivity1 under CHOSE_STNSTORE.
		tv_stnStoreName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int count = pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity.this, tableNameString,"ifnull(count(*),0)","out_storeid=? and in_storeid=?",new String[]{String.valueOf(outStorehouseID).toString(),String.valueOf(inStorehouseID).toString()});
				if (count > 0) {
					Toast.makeText(RepeatMoveFromStockActivity.this, "已经录入商品，不能更改库房", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(RepeatMoveFromStockActivity.this, ChoseStoreActivity1.class);
					intent.putExtra("chosetype", 1);
					intent.putExtra("type", 1);
					startActivityForResult(intent, CHOSE_STNSTORE);
				}
			}
		});
		llChoseStore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int count = pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity.this, tableNameString,"ifnull(count(*),0)","out_storeid=? and in_storeid=?",new String[]{String.valueOf(outStorehouseID).toString(),String.valueOf(inStorehouseID).toString()});
				if (count > 0) {
					Toast.makeText(RepeatMoveFromStockActivity.this, "已经录入商品，不能更改库房", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(RepeatMoveFromStockActivity.this, ChoseStoreActivity1.class);
					intent.putExtra("chosetype", 1);
					intent.putExtra("type", 1);
					startActivityForResult(intent, CHOSE_STNSTORE);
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
		
		// Toggles the right drawer; opening it reloads the drawer rows through the drawer
		// listener.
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
		

		// The scanner's result comes back in onActivityResult under SCANACTIVITY_CODE.
		scanCodeTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), ScannerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANACTIVITY_CODE);
			}
		});

		// Returns offer imports only while tmp_waremove has no rows in any store pair, and only
		// when the return store is not the local store. Option 1 loads all local stock directly;
		// options 0 and 2 open chooser screens and share IMPORT_SALERTNWARES.
		if (billType == 6) {
			impTextView = (TextView) findViewById(R.id.tvImport);
			impTextView.setVisibility(View.VISIBLE);
			impTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Integer localStoreID = publicValues.getLocalStoreID();
					if (localStoreID == null ? publicValues.getStnStoreID() == null : localStoreID.equals(publicValues.getStnStoreID())) {
						ToastUtil.showShort(RepeatMoveFromStockActivity.this, "退货库房与本机库相同!");
					} else {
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
										startActivityForResult(intent, IMPORT_SALERTNWARES);
										break;
									case 1:
										appeCurrStockNum();
										break;
									case 2:
										intent = new Intent(getApplicationContext(), TotalOfSaleOrderActivity.class);
										intent.putExtra("mark", "0");
										startActivityForResult(intent, IMPORT_SALERTNWARES);
										break;
									}
								}
							});
							if (!isFinishing()) {
								dia.show();
							}
						} else {
							Toast.makeText(RepeatMoveFromStockActivity.this, "已添加退货商品，不能导入！", Toast.LENGTH_SHORT).show();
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
										startActivity(intent);
										break;
									case 1:
										intent = new Intent(getApplicationContext(), TotalOfSaleActivity.class);
										intent.putExtra("mark", "0");

										intent.putExtra("instoreid", inStorehouseID);
										intent.putExtra("instorename", inStoreName);
										intent.putExtra("outstoreid", outStorehouseID);
										intent.putExtra("outstorename", outStoreName);
										startActivityForResult(intent, IMPORT_SALEWARES);
										break;
									}
								}
							});
							if (!isFinishing()) {
								dia.show();
							}
						} else {
							Toast.makeText(RepeatMoveFromStockActivity.this, "已添加要货商品，不能导入！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}

		// The save checks run in order: same-store refusal, pubUtils.isCurrDate, rows present,
		// stock shortage, then the branch for the table type. The refusals and the nothing-to-save
		// path re-arm isClickSave; the save dialog's buttons re-arm it when the dialog is shown.
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isClickSave) {
					isClickSave = false;
					// Both comparisons use the local store ID from publicValues: a return must not
					// go into the local store, and a request must not draw from it.
					if (billType == 6 && (publicValues.getLocalStoreID() == inStorehouseID)) {
						ToastUtil.showShort(RepeatMoveFromStockActivity.this, "退货库房与本机库相同!");
						isClickSave = true;
					} else if (billType == 5 && (publicValues.getLocalStoreID() == outStorehouseID)) {
						ToastUtil.showShort(RepeatMoveFromStockActivity.this, "要货库房与本机库相同!");
						isClickSave = true;
					} else if (!pubUtils.isCurrDate(RepeatMoveFromStockActivity.this, publicValues)) {
						isClickSave = true;
					} else {
						// Counts every row of the temp table, not only the rows of the current
						// store pair.
						int chooseNum = pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity.this, tableNameString, "ifnull(count(*),0)",null, null);
						if (chooseNum > 0) {
							// 检查库存是否足够
							if(!code && (billType == 5 || billType == 6)){
								StringBuffer packgene = new StringBuffer();
								String poSql = "";
								// Request check against wareinfo.mainStocknum, with negative stock
								// counted as 0. Each quantity is split into first, second and
								// small parts by the two pack factors, where a factor of 1 skips
								// its level. It is shown as text with '零' between the package
								// parts and the small part. With both factors 1, a total of 12
								// puts all 12 in the small part and adds no '零'.
								if (billType == 5) {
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
									// Return check against warebatchtime. With batch choice on,
									// each ware and product date is compared with that date's
									// stock; otherwise each ware is compared with all its batches.
									// Column 6 holds the product date.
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
											// With batch choice on for returns, a ware whose
											// availabledays is 0 is listed only when its total
											// over all batches is short. With batches of 5 and 10
											// and 8 entered on the first batch, that batch is
											// short, but the total is not (8 < 15), so the ware is
											// left out.
											if(choseProductdate && (billType == 6 || billType == 61)){
												int cannotSend = pubUtils.sltGetFieldAsInteger(
														getApplicationContext(), "wareinfo", "availabledays", "id = "+cursor.getInt(0), null);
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
												// Without batch dates, a line reads the name, the
												// entered quantity, then the stock in brackets.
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
								// Blocks the save only when something was listed, ensurestatus is
								// not 0 and parameter 022 is not "0".
								if (text_costcom.length() > 0 && ensurestatus != 0 && !rtn.equals("0")) {
									new Builder(RepeatMoveFromStockActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("以下商品库存不足:")
									.setMessage(text_costcom).setPositiveButton("确定", null).setCancelable(false).create().show();
									isClickSave = true;
									return;
								}
							}
							
							// Sale tables with ensurestatus other than 0 skip the dialog. The
							// total negates billtype 1 and 4, ignores 2 and adds the rest: 10 on
							// type 3, 4 on type 1 and 5 on type 2 give 6.00.
							if (!tableNameString.equals(TMP_WAREMOVE_TABLENAME) && ensurestatus != 0){
								isClickSave = true;
								if (tableNameString.equals(TMP_POSSALE_TABLENAME)) {
									double totalsale = pubUtils.round(
											pubUtils.sltGetFieldAsDouble(
													RepeatMoveFromStockActivity.this,
													TMP_POSSALE_TABLENAME,
													"ifnull(sum(case when billtype=1 then -1*totalsale when billtype=2 then 0 when billtype=4 then -1*totalsale else totalsale end),0)",
													null, null), 2);
									// A presale hands the total, customer, store, buyer and memo
									// back to the caller and closes.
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
								// Move bills, and any bill when ensurestatus is 0, ask for
								// confirmation first; the dialog's checkbox requests a printout.
								if (!isFinishing()) {
									Builder dia = new Builder(RepeatMoveFromStockActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
									View view = View.inflate(RepeatMoveFromStockActivity.this, R.layout.checkbox_layout, null);
									final CheckBox cbPrint = (CheckBox) view.findViewById(R.id.cb_print);


									dia.setView(view);
									dia.setTitle("温馨提示!").setMessage("是否保存申请数据？");
									dia.setCancelable(false);
									dia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													isClickSave = true;
													// isClick stays false after a successful save, so a
													// further confirm only shows the too-frequent toast
													// and re-arms the guard.
													if (isClick) {

														isClick = false;
														// Copies the temp rows into a saved bill and returns
														// its id; a value above 0 means the bill was saved.
														// isUpdate is set before handler1 can run, because
														// the upload reply is handled on this same UI thread
														// only after this click returns.
														Integer id = pubUtils.sqlite_Tmp_waremoveToWaremove(RepeatMoveFromStockActivity.this, publicValues.getOperatorCode(), publicValues.getOperatorName(), publicValues.getTerminalNo(), publicValues.getOperatorID(), publicValues, billType, billMemoEditText.getText().toString());
														if (id.intValue() > 0) {
															Toast.makeText(RepeatMoveFromStockActivity.this, "数据已保存到本地", Toast.LENGTH_SHORT).show();
															// upDataToServer shows pd and starts the upload on a
															// pool thread.
															upDataToServer();
															isUpdate = true;

															boolean isopen = cbPrint.isChecked();//是否选上打印
															// Printing needs the box ticked and SrhBTDevices to
															// find the saved printer.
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
							// Nothing to save: resets the counters and the search labels.
							updaBubble();
							recCntTextView.setText("0");
							totalMoneyTextView.setText("0.00");
							srhWaresEditText.setText("");
							queryBuilderTextView.setText("");
							Toast.makeText(RepeatMoveFromStockActivity.this, "没有可保存数据！", Toast.LENGTH_SHORT).show();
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

		// Loads the top-level kinds, then the saved printer.
		SrhWareOrKinds();
		LoadData();

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter the screen still works but cannot print; SrhBTDevices checks again
		// before each print.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG).show();
		}
		
		// Stock requests download the main-store stock when the network answers a ping; otherwise
		// the label shows the time of the data already held.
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

    // 初始化
    private void initv() {
        // With ensurestatus 0 the screen opens with the drawer out, and its badge shows the row
        // count of all of tmp_waremove, not only one store pair.
        if (ensurestatus == 0) {
            pctvBubble = (TextView) findViewById(R.id.pctvBubble);
            dlHad.openDrawer(Gravity.RIGHT);
            int count = pubUtils.sltGetFieldAsInteger(
                    RepeatMoveFromStockActivity.this,
                    TMP_WAREMOVE_TABLENAME, "ifnull(count(*),0)", null,
                    null);
            String string_count = String.valueOf(count);
            if (count > 0) {
                pctvBubble.setText(string_count);
                pctvBubble.setVisibility(View.VISIBLE);
            } else {
                pctvBubble.setText("");
                pctvBubble.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows when ware data was last fetched: wareinfo.updatetime in epoch milliseconds, formatted
     * as yyyy-MM-dd HH:mm:ss. Empty, "0" or unparseable text shows the not-fetched note.
     */
    private void timeTextviewSetText() {
        String tt = pubUtils.sltGetFieldAsString(RepeatMoveFromStockActivity.this, "wareinfo",
                "updatetime", null, null);
        try {
            if (tt.equals("") || tt.equals("0")) {
                timeTextview.setText("(未获取商品信息)");
            } else {
                long time = Long.parseLong(tt);
                Date date = new Date(time);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String tm = simpleDateFormat.format(date);
                timeTextview.setText(tm);
            }
        } catch (Exception ee) {
            timeTextview.setText("(未获取商品信息)");
        }
    }

    /**
     * Shows pd1 and starts the download. Because pd1 cannot be cancelled, it stays up until
     * handler's 404 give-up branch or 606 branch.
     */
    private void downLoadMainData() {
        pd1 = new ProgressDialog(RepeatMoveFromStockActivity.this);
        pd1.setTitle("下载主库房商品数据");
        pd1.setMessage("正在下载，请稍候...");
        pd1.setCancelable(false);
        pd1.show();

        getMainData();
    }

    /**
     * Runs pubUtils.getStockNum for the out store on a pool thread and reports 606 or 404 to
     * handler; the 404 branch may call this method again.
     */
    private void getMainData() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // isSuccess is a field written on the pool thread; only the message carries the
                // outcome to the UI thread.
                isSuccess = pubUtils.getStockNum(RepeatMoveFromStockActivity.this,
                        outStorehouseID, publicValues.getSrvUrl(), true);
                if (isSuccess) {
                    handler.sendEmptyMessage(606);
                } else {
                    handler.sendEmptyMessage(404);
                }
            }
        });
    }

    /**
     * Presale exit: only this customer's billtype 9 rows count, and confirming deletes just those
     * rows before finishing.
     */
    protected void closeWindow1() {
        if (pubUtils
                .sltGetFieldAsInteger(RepeatMoveFromStockActivity.this,
                        tableNameString, "ifnull(count(*),0)",
                        "billtype=? and customerid =?",
                        new String[]{"9", ctmIDString}) > 0) {
            AlertDialog adialog = new AlertDialog.Builder(
                    RepeatMoveFromStockActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                    .create();
            adialog.setTitle("询问");
            adialog.setMessage("退出将清除已录入商品，是否退出？");
            adialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                    new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
            adialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
                    new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // 清除tmp表记录
                            db.delete(
                                    tableNameString,
                                    "billtype=? and customerid =?",
                                    new String[]{"9", ctmIDString});

                            finish();
                        }
                    });
            adialog.show();
        } else {
            finish();
        }
    }

    /**
     * Offers to switch Bluetooth on while it is off. Choosing ignore stores false under "blooth",
     * after which this screen stops asking.
     */
    public void onStart() {
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            SharedPreferences preferences = getSharedPreferences("blooth", MODE_PRIVATE);
            boolean showDialog = preferences.getBoolean("blooth", true);
            if (showDialog) {
                new AlertDialog.Builder(this)
                        .setTitle("温馨提示!")
                        .setMessage("蓝牙未连接，是否连接")
                        .setPositiveButton("连接", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openBluetooth(RepeatMoveFromStockActivity.this);
                            }
                        })
                        .setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences preferences = getSharedPreferences("blooth", MODE_PRIVATE);
                                preferences.edit().putBoolean("blooth", false).apply();
                            }
                        }).create().show();

            }
        }
        super.onStart();
    }

    /**
     * 对Back键进行监听
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means that holding Back runs the exit only once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (billType == 9) {
                closeWindow1();
            } else {
                closeWindow();
            }
        }
        // Back is consumed, so the default Back handling never runs; other keys get default
        // handling. Leaving the screen goes through closeWindow1 or closeWindow.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the list cursor, releases the shared database handle and drops the printer link if
     * one is connected.
     */
    protected void onDestroy() {
        if (wareCursor != null && !wareCursor.isClosed()) {
            wareCursor.close();
        }
        // 关闭db
        DatabaseManager.getInstance().closeDatabase();
        if (isConnection) {
            disconnect();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Writes back the data mode captured in onCreate.
        publicValues.setGetDataMode(getDataStyle);
    }

    @Override
    public void onResume() {
        // 刷新已选商品数量
        updaBubble();
        // 抽屉已打开时重新加载已选商品
        if (dlHad.isDrawerOpen(Gravity.RIGHT)) {
            openChosedWares1();
        }
        // Refreshes only the last tapped row, whose quantity the edit screen may have changed.
        if (waresListAdapter != null) {
            waresListAdapter.updataView(currPosition, lvWares);
        }
        MobclickAgent.onResume(this);
        super.onResume();
    }

    /**
     * Every result without an Intent returns at once, whatever the request, so a screen that
     * finishes without data changes nothing here.
     */
    @SuppressLint("SetTextI18n")
    // This method will be called when an activity you launched exits
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we are responding to
        if (data == null) {
            return;
        }

        String address = ""; // 地址
        String name = ""; // 设备名称

        switch (requestCode) {

            case REQUEST_CONNECT_DEVICE:
                // When BTDeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getExtras()
                            .getString(BTDeviceListActivity.EXTRA_DEVICE_ADDRESS) != null) {
                        address = data.getExtras().getString(
                                BTDeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    }
                    // get the device name
                    if (data.getExtras()
                            .getString(BTDeviceListActivity.EXTRA_DEVICE_NAME) != null) {
                        name = data.getExtras().getString(
                                BTDeviceListActivity.EXTRA_DEVICE_NAME);
                    }

                    btName = name;
                    btAdr = address;
                    // connect() is called directly here, unlike PrnWareMoveBill, which calls it
                    // from a pool thread.
                    bluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
                    connect();
                }
                break;

            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    // RESULT_OK refreshes the adapter reference; a refusal only shows a toast.
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                } else {
                    Toast.makeText(this, R.string.bt_not_enabled_leaving,
                            Toast.LENGTH_SHORT).show();

                }
                break;

            // Result code 0 is taken as a choice. storeinfo is "id,name", so "12,北仓" gives id 12.
            // A request changes the out store and reloads the main-store data; a return changes
            // the in store.
            case CHOSE_STNSTORE:
                if (resultCode == 0) {
                    String[] sid_name = data.getStringExtra("storeinfo").split(
                            "\\,");
                    String name1 = sid_name[1];
                    if (billType == 5) {
                        outStorehouseID = Integer.valueOf(
                                data.getStringExtra("storeinfo").split(
                                        "\\,")[0]);
                        outStoreName = name1;
                        publicValues.setMoveInStoreID1(outStorehouseID);
                        publicValues.setMoveInStoreName1(outStoreName);
                        tv_stnStoreName.setText("要货库房：" + name1);
                        downLoadMainData();
                    } else if (billType == 6) {
                        inStorehouseID = Integer.valueOf(data.getStringExtra("storeinfo").split("\\,")[0]);
                        inStoreName = name1;
                        publicValues.setStnStoreID1(inStorehouseID);
                        publicValues.setStnStoreName1(inStoreName);
                        tv_stnStoreName.setText("退货库房：" + name1);
                    }
                }
                break;

            // The scanned code fills both the search box and sScanResult, which
            // SrhWareOrKindThread matches against barcodes.
            case SCANACTIVITY_CODE:
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    srhWaresEditText.setText(bundle.getString("result"));
                    sScanResult = bundle.getString("result");

                    queryBuilderTextView.setText("条码="
                            + bundle.getString("result"));
                    currWareKindID = SSCANCODE;
                    // 按条码查询商品
                    SrhWareOrKinds();
                }
                break;

            // These results only switch the labels and the mode to chosen wares; the counts
            // refresh in onResume.
            case IMPORT_SALERTNWARES:
                srhWaresEditText.setText("");
                queryBuilderTextView.setText("已选商品");
                currWareKindID = SCHOSEDWARES;
                break;
            case SAVEDATAS_CODE:
                srhWaresEditText.setText("");
                queryBuilderTextView.setText("已选商品");
                currWareKindID = SCHOSEDWARES;
                break;

            case IMPORT_SALEWARES:
                srhWaresEditText.setText("");
                queryBuilderTextView.setText("已选商品");
                currWareKindID = SCHOSEDWARES;
                break;
        }
    }

    /**
     * Imports all local stock into tmp_waremove on a pool thread, as one return line per ware and
     * batch date. When the network answers, the server stock for the local store is fetched too;
     * differences only produce toasts, and the local rows are inserted either way. UI updates go
     * through runOnUiThread.
     */
    private void appeCurrStockNum() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean isLinkInternet = false;
                ArrayList<HashMap<String, String>> wareInfos = null;

                if (NetworkUtils.isConnected()) {
                    if (NetworkUtils.isAvailableByPing()) {
                        isLinkInternet = true;
                        // The server query fetches ID, NAME, PACKGENE_NUM and REMAINSTOCKNUM for
                        // the local store.
                        wareInfos = httpConn.getTableInfos("getTableContexts",
                                pubUtils.getChoseWareSql2("",
                                        publicValues.getLocalStoreID() + ""), "ID,NAME,PACKGENE_NUM,REMAINSTOCKNUM", publicValues.getSrvUrl());
                    }
                }

                /*
                 * 搜索条件
                 */
                Cursor cursor;

                // With permission 157, negative batch stock is imported too; otherwise only
                // positive stock is imported.
                if (code) {
                    cursor = db.query("(select w.*,ifnull(sum(t.stock_num),0) stock_num,t.productdate pro from wareinfo w left join warebatchtime t on w.id = t.wareid where stock_num <> 0 group by wareid,t.productdate)", null, "stock_num <> 0", null, null, null, "code", null);
                } else {
                    cursor = db.query("(select w.*,ifnull(sum(t.stock_num),0) stock_num,t.productdate pro from wareinfo w left join warebatchtime t on w.id = t.wareid where stock_num > 0 group by wareid,t.productdate)", null, "stock_num > 0", null, null, null, "code", null);
                }

                // A row count that differs from the server's gets a toast; when the network check
                // fails, a toast says the server data was not fetched.
                if (wareInfos != null) {
                    if (wareInfos.size() != cursor.getCount()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort(RepeatMoveFromStockActivity.this, "本地库存与服务端库存不同");
                            }
                        });
                    } else if (cursor.getCount() > 0 && isLinkInternet == true) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort(RepeatMoveFromStockActivity.this, "本地库存与服务端库存不同");
                            }
                        });
                    }
                } else if (isLinkInternet == false) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(RepeatMoveFromStockActivity.this, "获取服务端数据不成功");
                        }
                    });
                }

                // 将库存逐条写入tmp表
                int count = 0;
                while (cursor.moveToNext()) {
                    String fPack;
                    double snumber;// 小单位数量
                    // 商品包装
                    double packgene1 = cursor.getDouble(cursor
                            .getColumnIndex("fstpackgene"));
                    double packgene2 = cursor.getDouble(cursor
                            .getColumnIndex("sndpackgene"));

                    double smlBatchPrice = cursor.getDouble(cursor
                            .getColumnIndex("smlbatchprice")); // 小单位批发价

                    String FstUnit = cursor.getString(cursor
                            .getColumnIndex("fstunit"));
                    String SndUnit = cursor.getString(cursor
                            .getColumnIndex("sndunit"));
                    String smlUnit = cursor.getString(cursor
                            .getColumnIndex("smallunit"));

                    double fPrice;
                    // 如果是包装商品，则转为大单位价格
                    if (packgene1 <= 0 || packgene1 == 1) {
                        fPrice = smlBatchPrice;
                    } else {
                        fPrice = pubUtils.round(smlBatchPrice * packgene1, 2);
                    }

                    // 小单位批发总价
                    double smlSizeTotalSalePrice = pubUtils.round(cursor.getDouble(cursor
                            .getColumnIndex("smlbatchprice"))
                            * cursor.getDouble(cursor.getColumnIndex("stock_num")), 2);

                    // snumber is the batch stock in small units, and it becomes the line quantity.
                    snumber = cursor.getDouble(cursor
                            .getColumnIndex("stock_num"));
                    // Matches server rows to local rows by position, not by ware id.
                    if (wareInfos != null) {
                        if (count < wareInfos.size()) {
                            if (pubUtils.compareTo(pubUtils.getdouble(wareInfos.get(count).get("REMAINSTOCKNUM")), snumber) != 0) {
                                final ArrayList<HashMap<String, String>> finalWareInfos = wareInfos;
                                final int finalCount = count;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showShort(RepeatMoveFromStockActivity.this, finalWareInfos.get(finalCount).get("NAME")
                                                + "本地库存与服务端库存不符" + finalWareInfos.get(finalCount).get("PACKGENE_NUM"));
                                    }
                                });
                            }
                        }
                    }
                    count++;

                    // fPack is a dotted package quantity; its first two parts are tested below.
                    fPack = pubUtils.SmlToFst(snumber, packgene1, packgene2);

                    // 包装转换
                    String descnum = pubUtils.FstNumChanToDescNum(fPack, FstUnit,
                            SndUnit, smlUnit);

                    // Each line moves the whole batch stock from the local store to the return
                    // store at the batch price.
                    ContentValues cv = new ContentValues();
                    cv.put("out_storeid", publicValues.getLocalStoreID());
                    cv.put("out_storename", publicValues.getLocalStoreName());
                    cv.put("in_storeid", inStorehouseID);
                    cv.put("in_storename", inStoreName);
                    cv.put("buyer", publicValues.getBuyerID());
                    cv.put("buyername", publicValues.getBuyerName());
                    cv.put("flowno", publicValues.getFlowNo());
                    cv.put("machineno", publicValues.getTerminalNo());
                    cv.put("wareid",
                            cursor.getInt(cursor
                                    .getColumnIndex("id")));
                    cv.put("warecode",
                            cursor.getString(cursor.getColumnIndex("code")));
                    // The barcode follows the largest non-zero level of fPack: "2.0.3" takes
                    // fstibarcode, "0.1.0" takes sndibarcode, and anything else takes sglibarcode.
                    // Each falls back to ibarcode when empty.
                    if (isFstBar) {
                        int id = cursor.getInt(cursor.getColumnIndex("id"));
                        String barcode = pubUtils.sltGetFieldAsString(db, "wareinfo", "ibarcode", "id = " + id, null);
                        String[] split1 = fPack.split("\\.");
                        if(pubUtils.getInt(split1[0]) > 0){
                            String cc = pubUtils.sltGetFieldAsString(db, "wareinfo", "fstibarcode", "id = " + id, null);
                            barcode = TextUtils.isEmpty(cc) ? barcode : cc;
                            cv.put("warebarcode", barcode);
                        }else if(pubUtils.getInt(split1[1]) > 0){
                            String cc = pubUtils.sltGetFieldAsString(db, "wareinfo", "sndibarcode", "id = " + id, null);
                            barcode = TextUtils.isEmpty(cc) ? barcode : cc;
                            cv.put("warebarcode", barcode);
                        }else{
                            String cc = pubUtils.sltGetFieldAsString(db, "wareinfo", "sglibarcode", "id = " + id, null);
                            barcode = TextUtils.isEmpty(cc) ? barcode : cc;
                            cv.put("warebarcode", barcode);
                        }
                    }else{
                        cv.put("warebarcode",
                                cursor.getString(cursor.getColumnIndex("ibarcode")));
                    }
                    cv.put("warename",
                            cursor.getString(cursor.getColumnIndex("name")));
                    cv.put("wareunit",
                            cursor.getString(cursor.getColumnIndex("smallunit")));
                    cv.put("warespec",
                            cursor.getString(cursor.getColumnIndex("basicspec")));
                    cv.put("fstpackgene",
                            cursor.getDouble(cursor.getColumnIndex("fstpackgene")));// 大包装转换率
                    cv.put("sndpackgene",
                            cursor.getDouble(cursor.getColumnIndex("sndpackgene")));// 中包装转换率
                    cv.put("productdate",
                            cursor.getString(cursor.getColumnIndex("pro")));// 日期不定长
                    cv.put("smlstocknum", snumber);// 小单位库存量
                    cv.put("fststocknum", descnum);// 包装格式库存量
                    cv.put("fstsale", fPrice); // 大单位批发价
                    cv.put("smlsale", smlBatchPrice); // 小单位批发价
                    cv.put("fstnumber", fPack); // 数量
                    cv.put("smlnumber", snumber);
                    cv.put("smlstocknum", snumber);
                    cv.put("totalsale", smlSizeTotalSalePrice);// 小单位批发总价
                    cv.put("descnum", descnum);// 描述统计包装以及大中小
                    cv.put("fststocknum", descnum);// 描述统计包装以及大中小
                    cv.put("fstunit", FstUnit);
                    cv.put("sndunit", SndUnit);
                    cv.put("mark", "0");// 标记
                    db.insert("tmp_waremove", null, cv);
                }
                // 关闭游标
                cursor.close();
                // Back on the UI thread, the badge refreshes and the drawer opens to show the
                // imported lines.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        srhWaresEditText.setText("");
                        updaBubble();
                        if (!dlHad.isDrawerOpen(Gravity.RIGHT)) {
                            dlHad.openDrawer(Gravity.RIGHT);
                        }
                    }
                });

            }
        });
    }

    /**
     * Reads the saved printer name and address; the empty defaults make SrhBTDevices report that
     * no printer is set.
     */
    private void LoadData() {
        SharedPreferences setting = getSharedPreferences("config", MODE_PRIVATE);
        btName = setting.getString("bluetoothname", "");
        btAdr = setting.getString("bluetoothaddress", "");
    }

  /**
   * Exit for all bill types except presale. When rows exist for the current store pair, confirming
   * empties the whole temp table, every store pair included, and finishes. When there are no rows
   * but ensurestatus is 0, it also asks, empties the table and starts MainMenuActivity with
   * CLEAR_TOP and SINGLE_TOP instead of finishing.
   */
  private void closeWindow() {
    //首先确定是否有已录入的商品，退出时默认清除所有临时数据
    int recCnt = pubUtils.sltGetFieldAsInteger(this, tableNameString,
        "ifnull(count(*),0)",
        "out_storeid=? and in_storeid=?",
        new String[]{String.valueOf(outStorehouseID),String.valueOf(inStorehouseID)});
    if(recCnt > 0){
      AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
      dialog.setTitle("询问");
      dialog.setMessage("退出将清除已录入商品，是否退出？");
      dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          return;
        }
      });
      dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          db.delete(tableNameString, null, null);
          finish();
        }
      });
      dialog.show();
    }else{
      if(ensurestatus==0){
        AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
        dialog.setTitle("询问");
        dialog.setMessage("退出将清除已录入商品，是否退出？");
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            return;
          }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            db.delete(tableNameString, null, null);
            Intent intent1 = new Intent(RepeatMoveFromStockActivity.this,MainMenuActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent1);
          }
        });
        dialog.show();
      }else{
        finish();
      }
    }
  }

  /**
   * For move tables the row count is scoped to the store pair, but the money total sums totalsale
   * over the whole table. Both labels refresh, then getNum recomputes the quantity total.
   */
  private void updaBubble() {
    int recCnt=0;
    if(tableNameString.equals(TMP_WAREMOVE_TABLENAME)){
      recCnt=pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity.this, tableNameString,
          "ifnull(count(*),0)",
          "out_storeid=? and in_storeid=?",
          new String[]{String.valueOf(outStorehouseID),String.valueOf(inStorehouseID)});
    }else{
      recCnt=pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity.this, tableNameString,
          "ifnull(count(*),0)",null,null);
    }
    if (recCnt>0) {
      bubbleTextView.setText(""+recCnt);
      bubbleTextView.setVisibility(View.VISIBLE);
    } else {
      bubbleTextView.setText("");
      bubbleTextView.setVisibility(View.GONE);
    }
    recCntTextView.setText(String.valueOf(recCnt));

    double totalSale = pubUtils.sltGetFieldAsDouble(RepeatMoveFromStockActivity.this, tableNameString,
        "ifnull(sum(totalsale),0)", null, null);
    totalMoneyTextView.setText(String.valueOf(pubUtils.round(totalSale,2)));
    //显示合计
    getNum();
  }

  /**
   * 获取合计数
   */
  private void getNum() {
    Cursor cursor=null;
    int total1=0;
    int total2=0;
    double total3=0;
    try {
      String sql="select fstnumber,smlnumber from "+tableNameString;
      cursor=db.rawQuery(sql, null);
      while (cursor.moveToNext()) {
        if(publicValues.getCountWareStyle().equals("大单位合计")){
          String s[] = cursor.getString(0).split("\\.");
          total1+=pubUtils.getInt(s[0]);
          total2+=pubUtils.getInt(s[1]);
          if(s.length==3){
            total3+=pubUtils.getdouble(s[2]);
          }else{
            total3+=pubUtils.getdouble(s[2]+"."+s[3]);
          }
        }else{
          total3+=cursor.getDouble(1);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }finally{
      if(cursor!=null){
        cursor.close();
        cursor=null;
      }
    }
    String result="";
    // Empty parts are dropped, so totals of 2, 0 and 3 with units 箱 and 个 show 2箱3个; when
    // everything is zero the label shows 0件.
    String result1=total1==0?"":total1+publicValues.getFstWareUnit();
    String result2=total2==0?"":total2+publicValues.getSndUnit();
    String result3=total3==0?"":pubUtils.subZeroAndDot(""+pubUtils.round(total3, 2))+publicValues.getSmlUnit();
    result=result1+result2+result3;
    tvTotalNum.setText(result.equals("")?"0件":result);
  }

  /**
   * Builds the JSON for the bill's table and uploads it in the background; when no array comes
   * back, nothing is sent and no dialog shows.
   */
  private void upDataToServer() {
    if(tableNameString.equals(TMP_WAREMOVE_TABLENAME)){
      getGoodsJsonArray = pubUtils.getWaremoveArray(RepeatMoveFromStockActivity.this,0, 0);
    }else if(tableNameString.equals(TMP_POSSALE_TABLENAME)){
      getGoodsJsonArray = pubUtils.getSalesArray(RepeatMoveFromStockActivity.this,0, 0);
    }

    if (getGoodsJsonArray != null) {
      pd = new ProgressDialog(RepeatMoveFromStockActivity.this);
      pd.setTitle("上传数据");
      pd.setMessage("正在上传数据到服务器，请稍候...");
      pd.show();
      ThreadPoolManager.getInstance().execute(new UpDataToServerThread());
    }
  }

  /**
   * 打开购物车
   */
  private void openChosedWares() {
    // Only one cursor is kept: the old one is closed before the new query, and the adapter uses
    // the new one until the next call.
    if(wareCursor!=null){
      wareCursor.close();
      wareCursor=null;
    }
    // Move rows are limited to the current store pair, and sale rows to this bill type.
    if(tableNameString.equals(TMP_WAREMOVE_TABLENAME)){
      wareCursor = db.query(TMP_WAREMOVE_TABLENAME, null, "out_storeid=? and in_storeid=?",
          new String[]{String.valueOf(outStorehouseID),String.valueOf(inStorehouseID)},
          null, null, null, null);
    }else{
      wareCursor = db.query(TMP_POSSALE_TABLENAME, null, "billtype=?",
          new String[]{String.valueOf(billType)},null, null, null, null);
    }
    SimpleCursorAdapter simpleCursorAdapter = new SimpleCursorAdapter(RepeatMoveFromStockActivity.this,
        R.layout.listview_framesale, wareCursor,
        new String[] { "warename", "warespec", "smlsale", "descnum",
            "totalsale" },
        new int[] { R.id.tvWareName, R.id.tvWareSpec, R.id.tvWarePrice,
            R.id.tvWareNumber, R.id.tvWareTotalMoney }, 0);
    lvWares.setAdapter(simpleCursorAdapter);
    // In chosen-wares mode the row is opened for editing by its _id, which SimpleCursorAdapter
    // passes as id. If reading the cursor fails, that id is also used as the ware.
    lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
                              int position, long id) {
        if(billType == 6 && publicValues.getLocalStoreID().equals(publicValues.getStnStoreID())){
          ToastUtil.showShort(RepeatMoveFromStockActivity.this,"退货库与本机库相同，操作失败");
        }else{
          if (currWareKindID.equals(SCHOSEDWARES)) {
            try{
              wareCursor.moveToPosition(position);
              currWareID = "" + wareCursor.getInt(wareCursor.getColumnIndex("wareid"));
            }catch(Exception e){
              currWareID = "" + id;
            }
            // Requests take the stock from the temp row's smlstocknum; other types take the ware's
            // batch total.
            if(billType == 5){
              smlStore = "" + pubUtils.sltGetFieldAsDouble(getApplicationContext(),
                  "tmp_waremove","smlstocknum", "wareid= ?",
                  new String[]{""+currWareID});
            }else{
              smlStore = "" + pubUtils.sltGetFieldAsDouble(getApplicationContext(),
                  "warebatchtime","sum(stock_num)", "wareid= ?",
                  new String[]{""+currWareID});
            }
            getWareInfos(String.valueOf(id));
          } else {
            // Outside chosen-wares mode the tap is read from wareInfos, as in the normal ware
            // list.
            HashMap<String, String> map = wareInfos.get(position);
            currWareID = map.get("ID").trim();
            if(billType == 5){
              currWareStockNum = map.get("MAINNUMBER").trim();
              smlStore = map.get("MAINSTOCKNUM");
            }else{
              currWareStockNum = map.get("PACKGENE_NUM").trim();
              smlStore = map.get("REMAINSTOCKNUM");
            }

            currPosition = position;
            avalibledays = pubUtils.getInt(map.get("AVAILABLEDAYS"));
            getWareInfos(currWareID, currWareKindID, view);
          }
        }
        srhWaresEditText.setText("");
      }
    });
  }

  //调出调入修改的购物车
  private void openChosedWares1() {
    // Closes the previous cursor and rebuilds the drawer rows. With ensurestatus 0 every
    // tmp_waremove row shows; otherwise only the current store pair's rows show.
    if(wareCursor!=null){
      wareCursor.close();
      wareCursor=null;
    }
    if(tableNameString.equals(TMP_WAREMOVE_TABLENAME)){
      if(ensurestatus==0){
        wareCursor=db.rawQuery("select * from tmp_waremove", null);
      }else{
        wareCursor = db.query(TMP_WAREMOVE_TABLENAME, null, "out_storeid=? and in_storeid=?",
            new String[]{String.valueOf(outStorehouseID),String.valueOf(inStorehouseID)},
            null, null, null, null);
      }
    }else{
      wareCursor = db.query(TMP_POSSALE_TABLENAME, null, "billtype=?",
          new String[]{String.valueOf(billType)},null, null, null, null);
    }
    list.clear();
    while (wareCursor.moveToNext()) {
      HashMap<String, String> map = new HashMap<String, String>();
      map.put("billtype", "" + billType);
      map.put("warename", "" + wareCursor.getString(wareCursor.getColumnIndex("warename")));
      map.put("warespec", "" + wareCursor.getString(wareCursor.getColumnIndex("warespec")));
      map.put("smlsale", "" + wareCursor.getString(wareCursor.getColumnIndex("smlsale")));
      map.put("descnum", "" + wareCursor.getString(wareCursor.getColumnIndex("descnum")));
      map.put("totalsale", "" + wareCursor.getString(wareCursor.getColumnIndex("totalsale")));
      map.put("wareid", "" + wareCursor.getString(wareCursor.getColumnIndex("wareid")));
      map.put("id", wareCursor.getString(wareCursor.getColumnIndex("_id")));
      // A null product date becomes a single space for the adapter.
      if (wareCursor.getString(wareCursor.getColumnIndex("productdate"))==null){
        map.put("productdate", " ");
      }else{
        map.put("productdate", wareCursor.getString(wareCursor.getColumnIndex("productdate")));
      }
      if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)){
        map.put("smlstore", "" + wareCursor.getDouble(wareCursor.getColumnIndex("smlstocknum")));
      }

      list.add(map);
    }
    SaleRtnWaresAdapter adapter = new SaleRtnWaresAdapter(this, list);
    lvHad.setAdapter(adapter);
    lvHad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        if(billType == 6 && publicValues.getLocalStoreID().equals(publicValues.getStnStoreID())){
          ToastUtil.showShort(RepeatMoveFromStockActivity.this,"退货库与本机库相同，操作失败");
        }else{
          try{
            currWareID = list.get(position).get("wareid");
            // Presale stock comes from wareinfo.stocknum; other types use the row's smlstore. Any
            // failure opens the line with stock "0".
            if(billType == 9){
              smlStore = "" + pubUtils.sltGetFieldAsDouble(getApplicationContext(),
                  "wareinfo","stocknum", "id= ?",
                  new String[]{""+currWareID});
            }else{
              smlStore = list.get(position).get("smlstore");
            }
          }catch(Exception e){
            currWareID = "" + id;
            smlStore = "0";
          }
          // Opens the existing line by its temp-table _id.
          getWareInfos(list.get(position).get("id"));
        }
      }
    });
  }


	/**
	 * Removes wares with nothing to show, unless permission 157 is set. Requests drop a ware only
	 * when both MAINNUMBER and PACKGENE_NUM are "0" or contain '-', and a null field keeps the
	 * ware. Returns drop a ware when PACKGENE_NUM is "0" or contains '-'.
	 */
	protected void deleteNoStoreData(){
		ArrayList<HashMap<String,String>> lists = new ArrayList<HashMap<String,String>>();
		if(billType==5){
			for (int i = 0; !code&&wareInfos!=null&&i<wareInfos.size(); i++) {
				String MAINNUMBER=wareInfos.get(i).get("MAINNUMBER");//库存字段
				String PACKGENE_NUM=wareInfos.get(i).get("PACKGENE_NUM");//订货量（即车上货架字段）
				if(PACKGENE_NUM==null || MAINNUMBER==null){
					continue;
				}
				if((MAINNUMBER.equals("0")||MAINNUMBER.contains("-")) && (PACKGENE_NUM.equals("0")||PACKGENE_NUM.contains("-"))){
					lists.add(wareInfos.get(i));
				}
			}

			if(wareInfos!=null){
				// removeAll uses map equality, so any other row equal in every field is removed as
				// well.
				wareInfos.removeAll(lists);
			}
			lists.clear();
		}else if(billType==6){
			for (int i = 0; !code&&wareInfos!=null&&i<wareInfos.size(); i++) {
				String PACKGENE_NUM=wareInfos.get(i).get("PACKGENE_NUM");//订货量（即车上货架字段）
				if(PACKGENE_NUM.equals("0")||PACKGENE_NUM.contains("-")){
					lists.add(wareInfos.get(i));
				}
			}

			if(wareInfos!=null){
				wareInfos.removeAll(lists);
			}
			lists.clear();
		}
	}


  /**
   * 从服务器搜索商品或者商品小类
   */
	private void SrhWareOrKinds() {
		// Each search gets a new pd, which handler cancels when the thread's message arrives.
		pd = new ProgressDialog(RepeatMoveFromStockActivity.this);
		pd.setTitle("获取商品相关信息");
		pd.setMessage("正在从服务器获取数据，请稍候...");
		pd.show();
		ThreadPoolManager.getInstance().execute(new SrhWareOrKindThread());
	}

	/**
	 * 从服务器获取商品信息
	 */
	private void getWareInfosFromSrv() {
		// Reads the ware's fields on a pool thread; getWareInfoshandler then opens the edit
		// screen.
		pd = new ProgressDialog(RepeatMoveFromStockActivity.this);
		pd.setTitle("获取数据");
		pd.setMessage("正在从服务器获取数据，请稍候...");
		pd.show();
		ThreadPoolManager.getInstance().execute(new GetWareInfoThread());
	}

	/**
	 * 获取商品的各种信息
	 */
	private void getWareInfos(String _id) {
		// Opens an existing temp line in EditRepeatWareActivity with isNew set to false; if no row
		// has this _id, nothing opens.
		Intent it = new Intent();
		it.setClass(getApplicationContext(),
				EditRepeatWareActivity.class);
		Cursor c;
		if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {

			c = db.query("tmp_waremove", null, " _id=?",
					new String[] { _id }, null, null, null, null);

			if (c.getCount() > 0) {
				// For move lines, only the first row fills the Intent.
				while (c.moveToNext()) {
					if (c.isFirst()) {
						// 销售明细数据准备
						it.putExtra("wareid", c.getString(c.getColumnIndex("wareid")));//条码id 
						it.putExtra("warecode",c.getString(c.getColumnIndex("warecode")));//商品code
						it.putExtra("warebarcode",c.getString(c.getColumnIndex("warebarcode")));//商品条码
						it.putExtra("warename",c.getString(c.getColumnIndex("warename")));//商品名称
						it.putExtra("warespec",c.getString(c.getColumnIndex("warespec")));//商品规格
						it.putExtra("fstpackgene", pubUtils.round(c.getDouble(c.getColumnIndex("fstpackgene")), 4));//一级包装转换为最小包转换比例
						it.putExtra("sndpackgene", pubUtils.round(c.getDouble(c.getColumnIndex("sndpackgene")), 4));//二级包装转换为最小包转换比例
						it.putExtra("normalsmlsale", 0);
						it.putExtra("fstsale", pubUtils.round(c.getDouble(c.getColumnIndex("fstsale")), 2));//一级包装出库售价
						it.putExtra("smlsale", pubUtils.round(c.getDouble(c.getColumnIndex("smlsale")), 4));//最小包装出货售价
						it.putExtra("fstnumber", c.getString(c.getColumnIndex("fstnumber")));//一级包装数量
						it.putExtra("totalsale", pubUtils.round(c.getDouble(c.getColumnIndex("totalsale")), 2));//实际金额
						it.putExtra("detailmemo", "");
						it.putExtra("chosebillno", "");
						it.putExtra("smlunit", c.getString(c.getColumnIndex("wareunit")));//最小包装单位
						it.putExtra("fstunit", c.getString(c.getColumnIndex("fstunit")));//一级包装单位
						it.putExtra("sndunit", c.getString(c.getColumnIndex("sndunit")));//二级包装单位
						it.putExtra("billtype", billType);//业务类型
						it.putExtra("ctmid", "0");//用户ID
						it.putExtra("ctmname", "");//用户名称
						it.putExtra("productdate", c.getString(c.getColumnIndex("productdate")));//生产日期
						
						// An empty stored stock text is sent as "0".
						it.putExtra("stocknum", TextUtils.isEmpty(c.getString(c.getColumnIndex("fststocknum")))?"0":c.getString(c.getColumnIndex("fststocknum")));
						it.putExtra("giftfstnumber", "0.0.0");//赠送商品一级包装数量
						it.putExtra("giftproductdate", "");//赠送商品生产日期
						
						it.putExtra("smlstore", smlStore);
						
						it.putExtra("outstoreid", outStorehouseID);
						it.putExtra("outstorename", outStoreName);
						it.putExtra("instoreid", inStorehouseID);
						it.putExtra("instorename", inStoreName);

						
						
						it.putExtra("isNew", false);
						it.putExtra("_id", _id);
					}
				}

				// startActivity runs once after the loop, with the first row's data.
				startActivity(it);
			}
		} else {
			
			c = db.query("tmp_possale", null, " _id = ?",
					new String[] { _id }, null, null, null, null);

			// A sale line may span several rows: a first row with mark 1 is the gift, and any
			// later row is taken as the gift. A normal row with 1.0.0 dated D1 and a gift row with
			// 0.0.2 give fstnumber 1.0.0, productdate D1 and giftfstnumber 0.0.2.
			if (c.getCount() > 0) {
				String giftProductdate_ = "";
				String fstNumber_ = "";
				String productDate_ = "";
				while (c.moveToNext()) {
					if (c.isFirst()) {
						
						// 销售明细数据准备
						it.putExtra("billtype", billType);
						it.putExtra("wareids", c.getString(c.getColumnIndex("swwareids")));
						
						it.putExtra("wareid", c.getString(c.getColumnIndex("wareid")));//条码id 
						it.putExtra("warecode",c.getString(c.getColumnIndex("warecode")));//商品code
						it.putExtra("warebarcode",c.getString(c.getColumnIndex("warebarcode")));//商品条码
						it.putExtra("warename",c.getString(c.getColumnIndex("warename")));//商品名称
						it.putExtra("warespec",c.getString(c.getColumnIndex("warespec")));//商品规格
						it.putExtra("fstpackgene", pubUtils.round(c.getDouble(c.getColumnIndex("fstpackgene")), 4));//一级包装转换为最小包转换比例
						it.putExtra("sndpackgene", pubUtils.round(c.getDouble(c.getColumnIndex("sndpackgene")), 4));//二级包装转换为最小包转换比例
						it.putExtra("normalsmlsale", pubUtils.round(c.getDouble(c.getColumnIndex("normalsmlsale")), 4));
						it.putExtra("fstsale", pubUtils.round(c.getDouble(c.getColumnIndex("fstsale")), 2));//一级包装出货售价
						it.putExtra("smlsale", pubUtils.round(c.getDouble(c.getColumnIndex("smlsale")), 4));//最小包装出货售价
						if (c.getDouble(c.getColumnIndex("mark")) == 1){
							// 首行为赠送商品
							it.putExtra("fstnumber", "0.0.0");//一级包装数量
							fstNumber_ = c.getString(c.getColumnIndex("fstnumber"));
							giftProductdate_=c.getString(c.getColumnIndex("productdate"));
						}else{
							it.putExtra("fstnumber", c.getString(c.getColumnIndex("fstnumber")));//一级包装数量
							productDate_=c.getString(c.getColumnIndex("productdate"));
						}
						it.putExtra("totalsale", pubUtils.round(c.getDouble(c.getColumnIndex("totalsale")), 2));//实际金额
						it.putExtra("detailmemo", "");
						it.putExtra("chosebillno", "");
						it.putExtra("smlunit", c.getString(c.getColumnIndex("wareunit")));//最小包装单位
						it.putExtra("fstunit", c.getString(c.getColumnIndex("fstunit")));//一级包装单位
						it.putExtra("sndunit", c.getString(c.getColumnIndex("sndunit")));//二级包装单位
						
						
						it.putExtra("ctmid", ctmIDString);//用户ID
						it.putExtra("ctmname", ctmNameString);//用户名称
						it.putExtra("stocknum", c.getString(c.getColumnIndex("fststocknum")));
					} else {
						giftProductdate_ = c.getString(c.getColumnIndex("productdate"));
						fstNumber_ = c.getString(c.getColumnIndex("fstnumber"));
					}

				}
				// Without a gift row, the gift quantity stays at "0.0.0".
				if(fstNumber_.equals("")){
					fstNumber_="0.0.0";
				}
				//赠送商品有关信息
				it.putExtra("productdate", productDate_);//生产日期
				it.putExtra("giftproduct", giftProductdate_ );//赠送商品生产日期
				it.putExtra("giftfstnumber", fstNumber_);//赠送商品一级包装数量
				
				it.putExtra("smlstore", smlStore);
				
				it.putExtra("isNew", false);
				it.putExtra("_id", _id);

				startActivity(it);
			}
		}

		c.close();

	}

	/**
	 * Starts a new line for the tapped ware. When the ware has a shelf life and batch choice is
	 * on, it first settles productdate, currWareStockNum and smlStore. Returns read local batches
	 * and requests ask the server. One batch is used directly, several open a popup under v, and
	 * any other case goes straight to getWareInfosFromSrv.
	 */
	private void getWareInfos(final String wareid,final String wareKindID,final View v){
		if (avalibledays > 0) {
			if (choseProductdate && billType == 6) {
				
				// Local batches of this ware; column 0 holds the product date.
				Cursor cursor = db.rawQuery(pubUtils.sltGetChosedWareSql(wareid), null);
				
				if (cursor.getCount() > 1) {
					// Builds one placeholder per batch so that quantity already entered outside
					// the listed dates can be summed. Dates D1 and D2 give "not in(?,?)" with the
					// arguments D1, D2 and the ware id. Rows with any other date, or an empty one,
					// count toward smlnum, which the popup adapter receives.
					StringBuffer sb = new StringBuffer();
					ArrayList<String> sqlArgs = new ArrayList<String>();
					while (cursor.moveToNext()) {
						String dateStr = cursor
								.getString(cursor.getColumnIndex("productdate"));
						if (cursor.isFirst()) {
							sb.append("?");
						} else {
							sb.append(",");
							sb.append("?");
						}
						sqlArgs.add(TextUtils.isEmpty(dateStr) ? "" : dateStr);
					}
					sqlArgs.add(wareid);
					String str = "select ifnull(sum(case " + "when productdate not in("
					        + sb + ") then smlnumber " + "when productdate = '' then smlnumber "
					        + "else 0 end),0) from " + tableNameString + " where "
					        + "wareid = ? and "
					        + "out_storeid = " + outStorehouseID + " and "
					        + "in_storeid = " + inStorehouseID + " group by wareid";
					
					double smlnum = 0;
					Cursor snumC = db.rawQuery(str, sqlArgs.toArray(new String[sqlArgs.size()]));
					if (snumC.moveToFirst()) {
						smlnum = snumC.getDouble(0);
					}
					snumC.close();
					
					View popView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.onlylistview, null);
					popView.findViewById(R.id.emptyView).setVisibility(View.GONE);
					ListView lt = (ListView)popView.findViewById(R.id.id_tree);
					
					// The cursor stays open for the adapter until a batch is picked or the popup
					// is dismissed.
					lt.setAdapter(new ChoseMoveWareProductAdapter(getApplicationContext(), cursor, db, smlnum));
					// The popup is as wide as the anchor and focusable; a tap outside dismisses
					// it, and the dismiss listener closes the cursor.
					final PopupWindow pw = new PopupWindow(popView, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
					pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// Runs after a pending item click has read the cursor.
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (!cursor.isClosed()) {
										cursor.close();
									}
								}
							});
						}
					});
					pw.setOutsideTouchable(true);
					pw.setBackgroundDrawable(new ColorDrawable(Color.argb(0xff, 0, 0, 0xff)));
					pw.showAsDropDown(v);
					lt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
						        int position, long id) {
							pw.dismiss();
							cursor.moveToPosition(position);
							// A blank date means no batch; the stock still comes from the chosen
							// row.
							if (cursor.getString(0) == null || cursor.getString(0).equals("")) {
								currWareStockNum = cursor.getString(cursor.getColumnIndex("packgene_num"));
								smlStore = cursor.getDouble(cursor.getColumnIndex("remainstocknum"))+"";
								RepeatMoveFromStockActivity.this.productdate = "";
								cursor.close();
							} else {
								currWareStockNum = cursor.getString(cursor.getColumnIndex("packgene_num"));
								smlStore = cursor.getDouble(cursor.getColumnIndex("remainstocknum"))+"";
								RepeatMoveFromStockActivity.this.productdate = cursor.getString(0);
								cursor.close();
							}
							
							getWareInfosFromSrv();
						}
					});
				} else if (cursor.getCount() == 1) {
					cursor.moveToFirst();
					if (cursor.getString(0) == null || cursor.getString(0).equals("")) {
						currWareStockNum = cursor.getString(cursor.getColumnIndex("packgene_num"));
						smlStore = cursor.getDouble(cursor.getColumnIndex("remainstocknum"))+"";
						RepeatMoveFromStockActivity.this.productdate = "";
						cursor.close();
					} else {
						currWareStockNum = cursor.getString(cursor.getColumnIndex("packgene_num"));
						smlStore = cursor.getDouble(cursor.getColumnIndex("remainstocknum"))+"";
						RepeatMoveFromStockActivity.this.productdate = cursor.getString(0);
						cursor.close();
					}
					getWareInfosFromSrv();
				} else if (cursor.getCount() == 0) {
					currWareStockNum = "0";
					smlStore = "0";
					RepeatMoveFromStockActivity.this.productdate = "";
					cursor.close();
					getWareInfosFromSrv();
				}
				
			} else if (choseProductdate && billType == 5) {
				// The out store's server batches are fetched on a pool thread and handled back on
				// the UI thread.
				ThreadPoolManager.getInstance().execute(new Runnable() {
				@Override
				public void run() {
				final ArrayList data = httpConn.getTableInfos(
						null,
						pubUtils.getChoseProductSql(outStorehouseID, wareid), 
						"PRODUCTDATE,STOCK_NUM,PACKGENE_NUM", publicValues.getSrvUrl());
				runOnUiThread(new Runnable() {
				@Override
				public void run() {
				
				// With zero batches the line opens without setting a date; with one batch its date
				// is used.
				if (data == null || data.size() == 0) {
					getWareInfosFromSrv();
				} else if (data.size() == 1) {
					RepeatMoveFromStockActivity.this.productdate = (String) ((HashMap) data.get(0)).get("PRODUCTDATE");
					getWareInfosFromSrv();
				} else if (data.size()>1) {
					View popView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.onlylistview, null);
					popView.findViewById(R.id.emptyView).setVisibility(View.GONE);
					ListView lt = (ListView)popView.findViewById(R.id.id_tree);
					
					lt.setAdapter(new ChoseProductAdapter(getApplicationContext(), data));
					// The request popup holds only the fetched list, so it has no cursor to close.
					final PopupWindow pw = new PopupWindow(popView, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
					pw.setOutsideTouchable(true);
					pw.setBackgroundDrawable(new ColorDrawable(Color.argb(0xff, 0, 0, 0xff)));
					pw.showAsDropDown(v);
					lt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, 
								int position, long id) {
							pw.dismiss();
							RepeatMoveFromStockActivity.this.productdate = (String) ((HashMap) data.get(position)).get("PRODUCTDATE");
							getWareInfosFromSrv();
						}
					});
				}
				}
				});
				}
				});
			} else {
				getWareInfosFromSrv();
			}
		} else {
			getWareInfosFromSrv();
		}
	}

	/**
	 * Returns true only when the printer is found with Bluetooth on; PrnWareMoveBill connects to
	 * it. An empty address fails before Bluetooth is touched.
	 */
	private boolean SrhBTDevices() {
		boolean isFound = false;
		if ("".equals(btAdr)) {
			Toast.makeText(RepeatMoveFromStockActivity.this, "还没有设定蓝牙打印机！",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (mBluetoothAdapter == null) {
			Toast.makeText(this, "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG).show();
			return false;
		} else {
			if (mBluetoothAdapter.isEnabled()) {// 蓝牙已开启
				// getRemoteDevice throws on a malformed address, which ends the print attempt
				// here.
				try {
					bluetoothDevice = mBluetoothAdapter
							.getRemoteDevice(btAdr);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(RepeatMoveFromStockActivity.this,
							"蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT).show();
					return false;
				}

				isFound = true;
			} else {
				// The enable request is asynchronous, so printing stops until the user has switched
				// Bluetooth on and prints again.
				openBluetooth(this);// 开启蓝牙系统提示框
				try {
					bluetoothDevice = mBluetoothAdapter
							.getRemoteDevice(btAdr);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(RepeatMoveFromStockActivity.this,
							"蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT).show();
					return false;
				}

				Toast.makeText(this, "蓝牙正在打开，请稍后重新打印！", Toast.LENGTH_SHORT).show();
			}
		}
		return isFound;
	}

	/**
	 * The system's answer arrives under REQUEST_ENABLE_BT in onActivityResult.
	 */
	public void openBluetooth(Activity context) {
		Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		context.startActivityForResult(enabler, REQUEST_ENABLE_BT);
	}

	/**
	 * Opens an RFCOMM socket to bluetoothDevice with declare.uuid and keeps its stream. The toasts
	 * go through runOnUiThread so the method can run off the UI thread. When already connected it
	 * returns true without reconnecting; on failure it closes the socket and isConnection stays
	 * false.
	 */
	public Boolean connect() {
		if (!isConnection) {
			try {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(RepeatMoveFromStockActivity.this, "正在连接设备...", Toast.LENGTH_LONG).show();
					}
				});
				// 判断是否在搜索,如果在搜索，就取消搜索
				if (mBluetoothAdapter.isDiscovering()) {
					mBluetoothAdapter.cancelDiscovery();
				}
				bluetoothSocket = bluetoothDevice
						.createRfcommSocketToServiceRecord(declare.uuid);
				// connect() blocks until the printer accepts or the attempt fails.
				bluetoothSocket.connect();
				outputStream = bluetoothSocket.getOutputStream();
				isConnection = true;
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(RepeatMoveFromStockActivity.this, "连接失败！", Toast.LENGTH_SHORT).show();
					}
				});
				if (bluetoothSocket != null) {
					try {
						bluetoothSocket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return false;
			}
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(RepeatMoveFromStockActivity.this,
							bluetoothDevice.getName() + "连接成功！",
							Toast.LENGTH_SHORT).show();
				}
			});
			return true;
		}
		return true;
	}

	/**
	 * Closes the socket, then its stream; an IOException is only logged.
	 */
	public static void disconnect() {
		try {
			bluetoothSocket.close();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Connects on a pool thread, then prints the move bill with this _id, which selects at most
	 * one row. Nothing is sent unless the connection is made.
	 */
	private void PrnWareMoveBill(final Integer id) {
		// 连接会阻塞，在线程中连接，连接后回到界面线程打印
		ThreadPoolManager.getInstance().execute(new Runnable() {
			public void run() {
				connect();
				runOnUiThread(new Runnable() {
					public void run() {
						sendWareMoveBill(id);
					}
				});
			}
		});
	}

	/**
	 * Prints only when connected. It reads the saved move master by id and builds text for a 58mm
	 * or 80mm paper width; any other width leaves the text empty, and nothing is sent.
	 */
	private void sendWareMoveBill(Integer id) {
		if (isConnection) {
			Cursor c = db.query("bill_waremove_m", new String[] { "_id",
					"out_storeid", "out_storename", "in_storeid",
					"in_storename", "buyer", "buyername", "operator",
					"operatorcode", "operatorname", "idate", "totalmoney",
					"machineno" }, "_id=?", new String[] { String.valueOf(id) },
					null, null, null, null);
			String strPrn = "";
			while (c.moveToNext()) {
				// 调出本库时金额为负
				if (publicValues.getPaperWidth().equals("58mm")) {
					// Sign example: with local store 3 as the out store and totalmoney 120, -120
					// is passed; for any other out store, 120 is passed.
					strPrn = pubUtils.moveGoods_getPrnContext_58(
							id, c.getString(c
									.getColumnIndex("in_storename")), c
									.getString(c
											.getColumnIndex("out_storename")), c
									.getString(c.getColumnIndex("buyername")),
							c.getString(c.getColumnIndex("machineno")),
							c.getString(c.getColumnIndex("idate")),
							publicValues.getLocalStoreID(), (c
									.getInt(c
											.getColumnIndex("out_storeid"))
									!= publicValues.getLocalStoreID().intValue() ? 1 : -1)
									* c.getDouble(c
											.getColumnIndex("totalmoney")),
							RepeatMoveFromStockActivity.this,
							publicValues.getHeader1(),
							publicValues.getHeader2(),
							publicValues.getFooter1(),
							publicValues.getFooter2(),
							publicValues.getIsPrintBarcode(),
							publicValues.getPrintPriceMode(),
									Integer.valueOf(ctmIDString),
							false, publicValues, billType);
				} else if (publicValues.getPaperWidth().equals("80mm")) {
					strPrn = pubUtils.moveGoods_getPrnContext_80(
							id, c.getString(c
									.getColumnIndex("in_storename")), c
									.getString(c
											.getColumnIndex("out_storename")), c
									.getString(c.getColumnIndex("buyername")),
							c.getString(c.getColumnIndex("machineno")),
							c.getString(c.getColumnIndex("idate")),
							publicValues.getLocalStoreID(), (c
									.getInt(c
											.getColumnIndex("out_storeid"))
									!= publicValues.getLocalStoreID().intValue() ? 1 : -1)
									* c.getDouble(c
											.getColumnIndex("totalmoney")),
							RepeatMoveFromStockActivity.this,
							publicValues.getHeader1(),
							publicValues.getHeader2(),
							publicValues.getFooter1(),
							publicValues.getFooter2(),
							publicValues.getIsPrintBarcode(),
							publicValues.getPrintPriceMode(),
									Integer.valueOf(ctmIDString),
							false, publicValues, billType);
				}
			}
			c.close();
			if (!"".equals(strPrn)) {
				send(strPrn);
			}
		} else {
			Toast.makeText(this, "连接蓝牙打印机失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes the text encoded as GBK, then the cut sequence when getIsRunPaper is set. For sale
	 * tables, when a stamp path is set and the file exists, it adds the company stamp image
	 * between the spacing and feed sequences; when no path is set it writes just the feed. Any
	 * IOException marks the link as lost and closes it.
	 */
	public void send(String content) {
		if (isConnection) {
			try {
				byte[] sendData = null;
				byte[] byteLineSpac = { 0x1B, 0x33, 0x00 };
				byte[] byteFeed = { 0x1B, 0x32, 0x0A, 0x0A, 0x0A };
				byte[] byteCutPaper = { 0x1B, 0x40, 0x1D, 0x56, 0x42, 0x00 };// 切纸命令
				sendData = content.getBytes("gbk");
				outputStream.write(sendData, 0, sendData.length);
				if(publicValues.getIsRunPaper()){
					outputStream.write(byteCutPaper, 0, byteCutPaper.length);
				}
				
				if (tableNameString.equals(TMP_POSSALE_TABLENAME)) {//单据打印，打印印章
					
					String companyChopPath = publicValues.getCompanyChopPath();//根据系统参数里的印章路径判断
					if (companyChopPath.length() >0) {
						File companyChopFile= new File(companyChopPath);
						if (companyChopFile.exists()) {//存在印章图片路径，则打印图片
							Bitmap companyChopBmp = BitmapFactory.decodeFile(companyChopPath);
							companyChopBmp=pubUtils.compressBitmap(companyChopBmp);
							byte[] companyChopBmpByte = pubUtils.draw2PxPoint(companyChopBmp);
							
							outputStream.write(byteLineSpac, 0, byteLineSpac.length);
							outputStream.write(companyChopBmpByte, 0, companyChopBmpByte.length);
							outputStream.write(byteFeed, 0, byteFeed.length);
						}
					}else {
						outputStream.write(byteFeed, 0, byteFeed.length);
					}
				}

				outputStream.flush();
			} catch (IOException e) {
				isConnection = false;
				disconnect();
				Toast.makeText(this, "发送失败！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "设备未连接，请重新连接！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sets netState on a pool thread after a connectivity check and a ping, so the field changes
	 * some time after this method returns.
	 */
	public void getNetState() {
		ThreadPoolManager tp = ThreadPoolManager.getInstance();
		tp.execute(new Runnable() {
			public void run() {
				if (NetworkUtils.isConnected()) {
					if (NetworkUtils.isAvailableByPing()) {
						netState = true;
					} else {
						netState = false;
					}
				} else {
					netState = false;
				}
			}
		});
	}

    /**
     * Reports the result of move uploads. An empty list shows a dialog at once. Otherwise a pool
     * thread asks the server for each bill's usestate: "06" refreshes local stock, "01" is noted
     * as pending, and anything else is noted as unknown. For bills A and B, with A "06" and B
     * "01", the dialog shows 要货完成,[B单据待审核].
     */
    private void updateStock(final String[] mBillNosString, final boolean result) {

        ArrayList<String> errorbillno = new ArrayList<String>();
        if (mBillNosString != null) {
            // A null list means there were no move bills, and nothing happens.
            if (mBillNosString.length == 0 && !RepeatMoveFromStockActivity.this
                    .isFinishing()) {
                if (result) {
                    new AlertDialog.Builder(RepeatMoveFromStockActivity.this,
                            AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("温馨提示!")
                            .setMessage(
                                    (billType == 5 ? "上传成功，要货失败"
                                            : "上传成功，退货失败") + (errorbillno.size() > 0 ?
                                            "," + errorbillno.toString() : ""))
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (ensurestatus == 0) {
                                                Intent intent = new Intent(RepeatMoveFromStockActivity.this, MainMenuActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(intent);
                                            } else {
                                                finish();
                                            }
                                        }
                                    }).create().show();
                } else {
                    new AlertDialog.Builder(RepeatMoveFromStockActivity.this,
                            AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("温馨提示!")
                            .setMessage((billType == 5 ?
                                    "上传失败，要货不成功" : "上传失败，退货不成功")
                                    + (errorbillno.size() > 0 ?
                                    "," + errorbillno.toString() : ""))
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (ensurestatus == 0) {
                                                Intent intent = new Intent(RepeatMoveFromStockActivity.this, MainMenuActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(intent);
                                            } else {
                                                finish();
                                            }
                                        }
                                    }).create().show();
                }
            }

            ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
            // Each server call blocks this pool thread, one bill at a time.
            for (int i = 0; i < mBillNosString.length; i++) {
                // 查询单据状态：06 已生效，01 待审核
                String whereString = "select nvl(usestate,'01') from bill_waremove_m where posbillno='" + quoteLiteral(mBillNosString[i]) + "'";
                String usestatestr = httpConn.getHttpString1("getFieldAsString", whereString, publicValues.getSrvUrl());
                if ("06".equals(usestatestr)) {
                    pubUtils.getLocalStockNum(getApplicationContext(), publicValues.getLocalStoreID(), publicValues.getSrvUrl(), false);
                } else if ("01".equals(usestatestr)) {
                    errorbillno.add(mBillNosString[i] + "单据待审核");
                } else {
                    errorbillno.add(mBillNosString[i] + "获取单据状态失败");
                }
                // The summary dialog is posted from the last iteration, after all notes have been
                // added; for a failed upload, bill numbers still in tmp_waremove_m are noted
                // first.
                if (i == mBillNosString.length - 1) {
                    if (!result) {
                        Cursor c = null;
                        try {
                            c = db.rawQuery("select billno from tmp_waremove_m ", null);
                            while (c.moveToNext()) {
                                errorbillno.add(c.getString(0) + "上传失败");
                            }
                        } catch (Exception e) {
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                    }
                    runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    if (!RepeatMoveFromStockActivity.this.isFinishing()) {
                        new AlertDialog.Builder(RepeatMoveFromStockActivity.this,
                                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle("温馨提示!")
                                .setMessage((billType == 5 ?
                                        "要货完成" : "退货完成")
                                        + (errorbillno.size() > 0 ?
                                        "," + errorbillno.toString() : ""))
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // With ensurestatus 0 the user returns to the main
                                                // menu; otherwise the leave-shop flag is cleared and
                                                // the screen closes.
                                                if (ensurestatus == 0) {
                                                    Intent intent = new Intent(RepeatMoveFromStockActivity.this, MainMenuActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    startActivity(intent);
                                                } else {
                                                    publicValues.setLeaveShop(false);
                                                    RepeatMoveFromStockActivity.this.finish();
                                                }

                                            }
                                        }).create().show();
                    }
                    }
                    });
                }
            }
            }
            });
        }
    }

    /**
     * Doubles single quotes for a SQL string literal, so O'K becomes O''K; null becomes an empty
     * string.
     */
    private static String quoteLiteral(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    /**
     * Builds getWareInfosFromSrvString. For move bills it reads the local wareinfo row: null or
     * zero pack factors are read as 1, and a missing small unit as 个. The second-unit price is the
     * small price times the second factor (1.5 × 6 = 9.0), or just the small price when that
     * factor is 0. Other bills use the customer price query.
     */
    class GetWareInfoThread implements Runnable {
        @Override
        public void run() {
            Message msg = getWareInfoshandler.obtainMessage();
            if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
                getWareInfosFromSrvString = pubUtils.sltGetFieldAsString(RepeatMoveFromStockActivity.this, "wareinfo",
                        "Code||','||Name||','||IBarcode||','||BasicSpec||','||case when ifnull(fstpackgene,0)=0 then 1 else fstpackgene end||','||case when ifnull(SndPackgene,0)=0 then 1 else sndpackgene end||','||FstUnit||','||SndUnit||','||ifnull(SmallUnit,'个')||','||FstBatchPrice||','||case when ifnull(sndpackgene,0)=0 then smlbatchprice else round(case when ifnull(sndpackgene,0)=0 then 1 else sndpackgene end*smlbatchprice,2) end||','||SmlBatchPrice||','||SmlBatchPrice||','||updatetime",
                        "id=?", new String[]{currWareID});
            } else {
                getWareInfosFromSrvString = pubUtils.sltGetCtmWarePrice(RepeatMoveFromStockActivity.this, ctmIDString, currWareID);
            }
            msg.what = 0;
            getWareInfoshandler.sendMessage(msg);
        }
    }

    /**
     * Row views of item_wares_includestock, stored as the row's tag so that getView and updataView
     * can skip findViewById.
     */
    private static class ViewHolder {

        private TextView wareNameTextView;
        private TextView wareSpecTextView;
        private TextView wareIDTextView;
        private TextView packgeneNumTextView;
        private TextView packgeneMainNumTextView;
        private ImageView checkedImageView;
        private TextView tv_locastorename;
        private TextView tv_storeName;
        private TextView saleNumTextView;
        private TextView tvBarcode;

    }

    /**
     * Ware list whose chosen-quantity text is recomputed from the temp table for each bound row.
     */
    public class WaresListAdapter extends BaseAdapter {

        // 声明适配器相关变量
        private ArrayList<HashMap<String, String>> mList; // 当前条件下所载入的列表
        private Context mContext; // 上下文对象

        // 构造函数
        public WaresListAdapter(ArrayList<HashMap<String, String>> list,
                                Context context) {
            mList = list;
            mContext = context;
        }

        // 更新显示
        public void updataView(int position, ListView listView) {
            // Redraws one row in place when it is on screen: with first visible position 10,
            // position 12 updates child 2. Off-screen rows wait for their next getView.
            int visibleFirstPosi = listView.getFirstVisiblePosition();
            int visibleLastPosi = listView.getLastVisiblePosition();

            if (position >= visibleFirstPosi && position <= visibleLastPosi) {
                // 得到要更新的item的view
                View view = listView.getChildAt(position - visibleFirstPosi);
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                String saleNumString;
                String giftNumString;
                hm = mList.get(position);
                if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
                    // Move tables count by store pair; sale tables return sale and gift text for
                    // the bill type.
                    saleNumString = pubUtils.getDescNumForCursor(db, inStorehouseID, outStorehouseID, hm.get("ID"));
                    giftNumString = "";
                } else {
                    HashMap<String, String> numMap = pubUtils.getDescNumForCursor(db, billType, outStorehouseID + "", hm.get("ID"));
                    saleNumString = numMap.get("salenum");
                    giftNumString = numMap.get("giftnum");
                }
                // A sale of 3箱 with a gift of 1个 shows 3箱,赠:1个; a gift alone shows 赠:1个.
                if (!TextUtils.isEmpty(saleNumString)) {
                    if (!TextUtils.isEmpty(giftNumString)) {
                        saleNumString = saleNumString + ",赠:" + giftNumString;
                    }
                } else if (!TextUtils.isEmpty(giftNumString)) {
                    saleNumString = "赠:" + giftNumString;
                } else {
                    saleNumString = "";
                }
                if (viewHolder == null) {
                    viewHolder = (ViewHolder) view.getTag();
                }
                if (viewHolder != null) {
                    if (!saleNumString.equals("")) {
                        viewHolder.checkedImageView.setImageResource(R.drawable.check_on);
                        viewHolder.saleNumTextView.setText(saleNumString.toString());
                    } else {
                        viewHolder.checkedImageView.setImageResource(R.drawable.check_off);
                        viewHolder.saleNumTextView.setText("");
                    }
                }
            }
        }

        // 刷新
        public void refresh(ArrayList<HashMap<String, String>> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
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
            // Views are inflated only for a fresh row; afterwards they are reused through the
            // holder.
            if (convertView == null) {
                convertView = View.inflate(RepeatMoveFromStockActivity.this,
                        R.layout.item_wares_includestock, null);
                holder = new ViewHolder();
                holder.wareNameTextView = (TextView) convertView.findViewById(R.id.tvWareName);

                holder.wareSpecTextView = (TextView) convertView.findViewById(R.id.tvWareSpec);

                holder.wareIDTextView = (TextView) convertView.findViewById(R.id.tvWareID);

                holder.packgeneNumTextView = (TextView) convertView.findViewById(R.id.tvWarePackgeneNum);

                holder.packgeneMainNumTextView = (TextView) convertView.findViewById(R.id.tv_mainstorenum);

                holder.checkedImageView = (ImageView) convertView.findViewById(R.id.ivChecked);
                holder.tv_locastorename = (TextView) convertView.findViewById(R.id.tv_locastorename);
                holder.tv_storeName = (TextView) convertView.findViewById(R.id.tv_storeName);

                holder.saleNumTextView = (TextView) convertView.findViewById(R.id.tvSaleNum);

                holder.tvBarcode = (TextView) convertView.findViewById(R.id.tvBarcode);
                // For a request, the main-store views are made visible when the row is first
                // inflated.
                if (billType == 5) {
                    holder.tv_locastorename.setVisibility(View.VISIBLE);
                    holder.tv_storeName.setVisibility(View.VISIBLE);
                    holder.packgeneMainNumTextView.setVisibility(View.VISIBLE);
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (mList != null)
                hm = mList.get(position);

            // An empty barcode hides the bracketed barcode line.
            if (TextUtils.isEmpty(hm.get("IBARCODE"))) {
                holder.tvBarcode.setVisibility(View.GONE);
            } else {
                holder.tvBarcode.setVisibility(View.VISIBLE);
                holder.tvBarcode.setText("【" + hm.get("IBARCODE") + "】");
            }
            holder.wareNameTextView.setText(hm.get("NAME"));

            holder.wareSpecTextView.setText(hm.get("BASICSPEC"));

            // With stock shown, PACKGENE_NUM always shows, and MAINNUMBER shows only when
            // own-stock mode is off. With stock hidden, own-stock mode shows just PACKGENE_NUM;
            // otherwise both stay blank. "0" shows as 无库存.
            if (publicValues.getIsSeeStock()) {
                // 是否显示库存
                if ("0".equals(hm.get("PACKGENE_NUM")))
                    holder.packgeneNumTextView.setText("无库存");
                else
                    holder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM"));
                if (publicValues.getIsSeeSelfStock()) {
                    // 是否显示母市库存
                    holder.packgeneMainNumTextView.setText("");

                } else {
                    if ("0".equals(hm.get("MAINNUMBER")))
                        holder.packgeneMainNumTextView.setText("无库存");
                    else
                        holder.packgeneMainNumTextView.setText(hm.get("MAINNUMBER"));
                }
            } else {
                //是否显示母市库存
                if (publicValues.getIsSeeSelfStock()) {
                    if ("0".equals(hm.get("PACKGENE_NUM")))
                        holder.packgeneNumTextView.setText("无库存");
                    else
                        holder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM"));
                } else {
                    holder.packgeneNumTextView.setText("");
                }
                holder.packgeneMainNumTextView.setText("");
            }


            holder.wareIDTextView.setText(hm.get("ID"));
            String saleNumString;
            String giftNumString;
            if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
                saleNumString = pubUtils.getDescNumForCursor(db, inStorehouseID, outStorehouseID, hm.get("ID"));
                giftNumString = "";
            } else {
                HashMap<String, String> map1 = pubUtils.getDescNumForCursor(db, billType, outStorehouseID + "", hm.get("ID"));
                saleNumString = map1.get("salenum");
                giftNumString = map1.get("giftnum");
            }
            if (!TextUtils.isEmpty(saleNumString)) {
                if (!TextUtils.isEmpty(giftNumString)) {
                    saleNumString = saleNumString + ",赠:" + giftNumString;
                }
            } else if (!TextUtils.isEmpty(giftNumString)) {
                saleNumString = "赠:" + giftNumString;
            } else {
                saleNumString = "";
            }

            if (!"".equals(saleNumString)) {
                holder.checkedImageView.setImageResource(R.drawable.check_on);
                holder.saleNumTextView.setText(saleNumString);
            } else {
                holder.checkedImageView.setImageResource(R.drawable.check_off);
                holder.saleNumTextView.setText("");
            }

            return convertView;
        }

    }

    /**
     * Kind list with at most one highlighted row; a selectItem of -1 highlights none. getView
     * inflates a new row on every call.
     */
    public class WareKindListAdapter extends BaseAdapter {
        private int selectItem = -1;

        @Override
        public int getCount() {
            return kindInfos == null ? 0 : kindInfos.size();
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
            View view = View.inflate(RepeatMoveFromStockActivity.this,
                    R.layout.item_one_textview, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv1);
            TextView kindID = (TextView) view.findViewById(R.id.tv2);
            LinearLayout llItem = (LinearLayout) view.findViewById(R.id.llItem);

            hm = kindInfos.get(position);
            tvName.setText(hm.get("NAME").toString());
            kindID.setTag(hm.get("ID").toString());
            // The selected row is white and the others light grey.
            if (position == selectItem) {
                llItem.setBackgroundColor(Color.WHITE);
            } else {
                //设置没被选中的条目的颜色
                llItem.setBackgroundColor(Color.parseColor("#ffeceeee"));
            }

            return view;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

    }

    /**
     *  根据当前条件查询品种或商品，线程
     */
    class SrhWareOrKindThread implements Runnable {
    	/**
    	 * Chooses the query from currWareKindID. "0" loads the top-level kinds with parentid 1,
    	 * posts 0 and leaves rtnType unchanged. Text search, scan and a kind ID set rtnType and
    	 * post 101: a kind with children loads those children, and a leaf kind loads its wares.
    	 */
    	public void run() {
    		// 定义消息
    		Message m = handler.obtainMessage();
    		
    		if (currWareKindID.equals("0")) {
    			// 查询所有大类品种
    			kindInfos = pubUtils.sltGetTableInfos(RepeatMoveFromStockActivity.this, 
    					"kindinfo", 
    					new String[]{"id",
            					     "code",
            					     "name"}, 
            			"parentid=?", 
            			new String[]{"1"}, 
            			null, 
            			null, 
            			"code", 
            			null);
    			m.what = 0;
    		}

    		else if (currWareKindID.equals(SSRHWARES)) {
    			// 根据输入的条件进行查询
                rtnType = WAREMARK;
                
                String tempStockNewTable;
                
                // 转义单引号，避免拼接SQL出错
                String srhText = srhWaresEditText.getText().toString().trim().replace("'", "''");
                
                // The text "ab" matches names containing ab, or barcodes ending in ab, because the
                // barcode pattern has no trailing %.
                String whereString = "where (searchnames like '%" + 
                		   srhText + "%' and length(Name)>0)  or id in (select wareid from barcodeinfo where barcode like '%" + srhText + "')";
                
                // 单据类别5、6且拆分时排除组合拆分商品
                if((billType == 5 ||
                   billType == 6) &&
                   splitMark){
                	
                	whereString = "where ((searchnames like '%" + 
                		   srhText + "%' and length(Name)>0)  or id in (select wareid from barcodeinfo where barcode like '%" + srhText + "'))" + 
                		  " and combinationsplit_mark <> '1' and combinationsplit_mark <> '3'";
                }
                
                // pubUtils.sltGetChoseWareSql1 turns the condition into the table expression
                // queried below, with the columns listed.
                tempStockNewTable = pubUtils.sltGetChoseWareSql1(whereString, ctmIDString);  
                	
            	wareInfos = pubUtils.sltGetTableInfos(RepeatMoveFromStockActivity.this, 
            			tempStockNewTable, 
            			new String[]{"ID",
        					         "CODE",
        					         "NAME",
        					         "BASICSPEC",
        					         "IBARCODE",
        					         "PACKGENE_NUM",
        					         "REMAINSTOCKNUM",
        					         "MAINSTOCKNUM",
        					         "UPDATETIME",
        					         "MAINNUMBER",
        					         "AVAILABLEDAYS"},
        				null, 
        				null, 
        				null, 
        				null, 
        				"CODE", 
        				null);

            	m.what = 101;
    		}
    		
    		else if (currWareKindID.equals(SSCANCODE)) {
    			// 扫描获取的条码 来查询 对应商品的条码 
                rtnType = WAREMARK;
                
                String tempStockNewTable;
                
                // 转义单引号，避免拼接SQL出错
                String scanText = String.valueOf(sScanResult).replace("'", "''");
                String srhText = srhWaresEditText.getText().toString().trim().replace("'", "''");
                
                // Scan search is exact: the scan result is matched against ibarcode and the search
                // box text against barcodeinfo. onActivityResult sets both to the scan result.
                String whereString = "where ibarcode='" + scanText + "' or id in (" +
								"select wareid from barcodeinfo where barcode='" + srhText + "'" + 
								")";
                              
                if((billType == 5 ||
                   billType == 6) &&
                   splitMark){
                	
                	whereString = "where (ibarcode='" + scanText + "' or id in (" +
  		  		              "select wareid from barcodeinfo where barcode='" + srhText + "'" + 
  		                      ")) and combinationsplit_mark <> '1' and combinationsplit_mark <> '3'";
                }
                
                tempStockNewTable = pubUtils.sltGetChoseWareSql1(whereString, ctmIDString);
                	
            	wareInfos = pubUtils.sltGetTableInfos(RepeatMoveFromStockActivity.this, 
            			tempStockNewTable, 
            			new String[]{"ID",
        					         "CODE",
        					         "NAME",
        					         "BASICSPEC",
        					         "IBARCODE",
        					         "PACKGENE_NUM",
        					         "REMAINSTOCKNUM",
        					         "MAINSTOCKNUM",
        					         "UPDATETIME",
        					         "MAINNUMBER",
        					         "AVAILABLEDAYS"},
        				null, 
        				null, 
        				null, 
        				null, 
        				"CODE", 
        				null);

            	m.what = 101;
    		}
    		
    		else {
    			// 判断当前品种是否有子品种
    			int tmpInt = pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity.this, "kindinfo", "ifnull(count(*),0)", "parentid=?", new String[]{currWareKindID});
    			// A kind with children shows the children; a leaf kind shows its wares.
    			if (tmpInt > 0 ) {
    				// 有子品种
                    rtnType = KINDMARK;
                	wareInfos = pubUtils.sltGetTableInfos(RepeatMoveFromStockActivity.this, 
                			"kindinfo" , 
                			new String[]{"ID","CODE","NAME"}, 
                			"parentid=?", 
                			new String[]{currWareKindID}, 
                			null, 
                			null, 
                			"code", 
                			null);
                	
    			} else {
    				// 无子品种 则展示品种下的所有商品
                    rtnType = WAREMARK;
                    String tempStockNewTable;
                    
                    // A leaf kind lists the wares whose kind equals currWareKindID.
                    String whereString = "where kind=" + currWareKindID;
                    
                    if((billType == 5 ||
                            billType == 6) &&
                            splitMark){
                     	
                        whereString = "where kind=" + currWareKindID + " and combinationsplit_mark <> '1' and combinationsplit_mark <> '3'";
                    }
                    
                    tempStockNewTable = pubUtils.sltGetChoseWareSql1(whereString, ctmIDString);
                    	
                	wareInfos = pubUtils.sltGetTableInfos(RepeatMoveFromStockActivity.this, 
                			tempStockNewTable, 
                			new String[]{"ID",
            					         "CODE",
            					         "NAME",
            					         "BASICSPEC",
            					         "IBARCODE",
            					         "PACKGENE_NUM",
            					         "REMAINSTOCKNUM",
            					         "MAINSTOCKNUM",
            					         "UPDATETIME",
            					         "MAINNUMBER",
            					         "AVAILABLEDAYS"},
            				null, 
            				null, 
            				null, 
            				null, 
            				"CODE", 
            				null);
    			}				

            	m.what = 101;
    		}

    		// 发送消息到handler
    		handler.sendMessage(m);
    	}
    }

    
    /**
     *  向服务器上传数据，线程
     */
    class UpDataToServerThread implements Runnable {
    	/**
    	 * Uploads the JSON as MOVES or SALES when the device is connected and a ping answers;
    	 * sales also need isHaveVdrInfo to return "OK". Every other path stores "ERRO".
    	 * upDataRtnString is set before message 0 goes to handler1.
    	 */
    	public void run() {
    		// 将json对象（下单所有商品的信息）转化为 json字符串
	        String tmpGoodsJsonString = null;
	        // getGoodsJsonArray is non-null here, because upDataToServer starts this thread only
	        // in that case.
	        tmpGoodsJsonString = getGoodsJsonArray.toString();
	        
	        // 定义消息对象用于在线程和handle之间传递消息
	        Message m = handler1.obtainMessage();

			if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
				// 调拨
    			if (NetworkUtils.isConnected()) {
					if (NetworkUtils.isAvailableByPing()) {
				        // 上传数据
						upDataRtnString = httpConn.upDataToServer("MOVES", tmpGoodsJsonString,publicValues.getSrvUrl());
					} else {
						upDataRtnString = "ERRO";
					}
				} else {
					upDataRtnString = "ERRO";
				}
				
			} else if (tableNameString.equals(TMP_POSSALE_TABLENAME)) {
				if (NetworkUtils.isConnected()) {
					if (NetworkUtils.isAvailableByPing()) {
						// 判断是否已机构有关联
						if (pubUtils.isHaveVdrInfo(RepeatMoveFromStockActivity.this, publicValues, db).equals("OK")) {
					        // 上传数据
							upDataRtnString = httpConn.upDataToServer("SALES", tmpGoodsJsonString,publicValues.getSrvUrl());
						}else{
							upDataRtnString = "ERRO";
						}
					} else {
						upDataRtnString = "ERRO";
					}
				} else {
					upDataRtnString = "ERRO";
				}
			}

			// 通知handler1上传结束
			m.what = 0;
	        handler1.sendMessage(m);
    	}
    }
}
