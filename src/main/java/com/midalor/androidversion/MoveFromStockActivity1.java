/*
 * Builds a stock-request (bill type 5), stock-return (6), sales-order (8) or presale (9) document.
 * The user browses kinds, searches or scans wares and edits quantities; chosen lines live in
 * saleOrders, their ware ids in wareIds, and rows in a local temp table (tmp_waremove or
 * tmp_possale). Lookups run on ThreadPoolManager threads and report back through three main-thread
 * handlers: handler for kind and ware lists, getWareInfoshandler for one ware's fields, and
 * handler1 for the upload reply. Saving hands the temp rows to pubUtils to form a bill, uploads it
 * with UpDataToServerThread, and can print it over a Bluetooth RFCOMM socket held in static
 * fields.
 */
package com.midalor.androidversion;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.midalor.androidversion.adapter.MoveFromStockAdapter;
import com.midalor.androidversion.adapter.MoveFromStockAdapter1;
import com.midalor.androidversion.adapter.WareKindAdapter;
import com.midalor.androidversion.entity.KindInfo;
import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.entity.WareInfos;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import com.midalor.androidversion.activity.FromRepeatMoveInActivity;
import com.midalor.androidversion.activity.ScannerActivity;
import com.midalor.androidversion.activity.ZxingScannerActivity;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.KeyBoardUtils;
import com.midalor.androidversion.utils.MyScrollListener;
import android.text.TextUtils;
import android.content.ContentValues;
import com.midalor.androidversion.utils.ThreadPoolManager;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import com.midalor.androidversion.utils.NetworkUtils;
import com.umeng.analytics.MobclickAgent;
import java.util.HashMap;
import com.midalor.androidversion.adapter.HadChoseWareAdapter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import com.midalor.androidversion.adapter.ChoseProductAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.File;
import java.io.IOException;
import android.view.MotionEvent;
import android.widget.BaseAdapter;

//出库单



/**
 * 调拨功能页面.
 *
 */
public class MoveFromStockActivity1 extends Activity {

	// 请求码
	private static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * Request code for the system Bluetooth-enable prompt started by openBluetooth. When the user
	 * agrees, onActivityResult re-reads the default adapter; otherwise it shows a notice.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * Request code for ChoseStoreActivity1. Its reply carries a storeinfo extra of the form
	 * "id,name", which onActivityResult applies as the request store (type 5) or as the return
	 * store (type 6).
	 */
	private static final int CHOSE_STNSTORE = 11;
	// 扫码界面requestCode
	private static final int SCANACTIVITY_CODE = 12;
	/**
	 * Shared by both return-import screens (sales returns and undelivered orders). Their reply
	 * replaces saleOrders and wareIds wholesale and switches the view to the chosen-wares marker.
	 */
	private static final int IMPORT_SALERTNWARES = 13;
	/**
	 * onActivityResult answers this code only by clearing the search box and switching the label
	 * and currWareKindID to the chosen-wares view.
	 */
	private static final int SAVEDATAS_CODE = 14;
	// 导入销售商品界面requestCode
	private static final int IMPORT_SALEWARES = 15;

	/**
	 * Printer socket, kept static so the static disconnect() can close it. Because it is static,
	 * it outlives this activity instance and is shared by every instance of the class.
	 */
	private static BluetoothSocket bluetoothSocket;
	/**
	 * Holds the most recently created instance, assigned in onCreate. Being public and static, it
	 * can be reached without a reference to the activity.
	 */
	public static MoveFromStockActivity1 moveActivity;
	/**
	 * Output stream of the printer socket. connect opens it, send writes to it, and disconnect
	 * closes it after the socket.
	 */
	private static OutputStream outputStream;

	/**
	 * Names of lines whose small and gift quantities sum to zero. saveDataToTmp gathers them and
	 * lists them in the "not filled in" dialog; the list is created on first use and cleared at
	 * the start of each pass.
	 */
	private ArrayList<String> addWares;

	/** The total money. */
	private TextView totalMoneyTextView, chosedWareTextView;
	private LinearLayout llChoseStore;
	/**
	 * tv_noware appears when a ware search leaves nothing after the zero-stock filter.
	 * tv_stnStoreName shows the request or return store and opens the store chooser.
	 */
	private TextView tv_noware, tv_stnStoreName;
	private Button backButton, saveButton, btnEditWare;
	/***************************** 控件变量 **********************************/
	private EditText billMemoEditText;

	/***************************** 程序变量 **********************************/
	/** 数据库对象. */
	private SQLiteDatabase db;

	/** The publicvalues. */
	private CrashApplication publicValues;

	/** 操作的表名（包含调拨表，销售表） *. */
	/** 客户ID. */
	/** 客户名称. */
	private String id, tableNameString, ctmNameString, ctmIDString;

	/**
	 * Breadcrumb shown above the ware list. It is set to the clicked kind's name, then extended
	 * with a backslash and each subkind name as the user drills down.
	 */
	private String currKindNameString;

	// 提示网络是否已经连接
	private boolean netState = false;

	/**
	 * Null on a device without Bluetooth. onStart and SrhBTDevices check for null before touching
	 * it.
	 */
	private BluetoothAdapter mBluetoothAdapter = null;

	/**
	 * Printer device resolved from the saved address or from the device-list reply; connect opens
	 * its socket.
	 */
	private BluetoothDevice bluetoothDevice = null;

	/** 单据类型，6为退货入库 *. */
	private int getDataStyle, billType;

	// 调入、调出仓库ID
	/** 本地库ID *. */
	/** 入货库ID *. */
	private int inStorehouseID, outStorehouseID;

	// 临时单据表名
	private String tmp_m_TableName, tmp_d_TableName;

	/** The progress dialog. */
	private ProgressDialog pd, pd1;

	/** 待上传的商品数据. */
	private JSONArray getGoodsJsonArray;

    //蓝牙打印的机器地址
	private String btName, btAdr;

	/**
	 * isConnection is true only between a successful connect and a failed write. send and
	 * sendWareMoveBill refuse to print without it. isUpdate is set once a bill has been saved, so
	 * a later successful upload finishes the screen. isUpdate1 records that an upload reply
	 * arrived before isUpdate was set.
	 */
	private boolean isConnection = false, isUpdate = false, isUpdate1 = false;

	/**
	 * isClickSave blocks a second tap on save while its dialogs are open and is reset on each way
	 * out of them. isClick stays false after a successful bill conversion, so the confirm button
	 * cannot convert the temp rows twice; only a failed conversion resets it.
	 */
	private boolean isClick = true, isClickSave = true;

	/**
	 * Mirrors the kind panel's visibility. The arrow view, horizontal swipes and state restore
	 * each set it together with llKind and isShowKind.
	 */
	private ToggleButton tb;

	private TextView scanCodeTextView;

	/** 已选商品数量的气泡. */
	private TextView bubbleTextView;

	private TextView titleTextView;

	/**
	 * Right-side drawer listing the chosen lines. Opening it rebuilds lvHad from saleOrders
	 * through openChosedWares1, and onResume does the same when the drawer is already open.
	 */
	private DrawerLayout dlHad;
	/** 已选好的商品 *. */
	private ListView lvHad;
	/** The wares_lv_. */
	private ListView lvKinds, lvWares;
	/**
	 * timeTextview shows the wareinfo update time written by timeTextviewSetText. onCreate makes
	 * it visible only for requests (type 5).
	 */
	private TextView timeTextview, queryBuilderTextView, impTextView;

	/** 单品的商品搜索输入框 *. */
	private EditText srhWaresEditText;

	/**
	 * Adapter for subkind rows, created in message 101 when the search reply carries KINDMARK.
	 */
	private WareKindAdapter wareAdapter;
	/** 所选商品的Cursor *. */
	private Cursor wareCursor;

	private String tag = "MoveFromStockActivity";
	/** 当前所选中的商品行 *. */
	private int currPosition = 0;
	/** 前所选中的商品行 *. */
	private int oldPosition = -1;
	/** 上一次选中的商品行 *. */
	private int oldPosition1 = -1;
	/**
	 * Raw reply of the last upload, written by UpDataToServerThread and parsed by handler1. It is
	 * "OK" for full success, a colon-separated "INSERR" string for partial failure, or "ERRO" when
	 * a network or vendor check fails before sending.
	 */
	private String upDataRtnString = "";
	/** 用来储存服务器拿来，返回的商品数据 *. */
	private ArrayList<WareInfos> wareInfos = null;
	/**
	 * Top-level kinds (kindinfo rows with parentid 1) that feed WareKindListAdapter. They are
	 * saved and restored with the instance state under "kinds".
	 */
	private ArrayList<KindInfo> kindInfos = null;
	private ArrayList<WareInfos> wareInfos2 = null;
	private WareInfos hm = null;
	/** 代表已选好的商品的类别标记 *. */
	private String SCHOSEDWARES = "-99";
	/** 储存扫码商品. */
	private String SSCANCODE = "-98";
	/**
	 * Marks a free-text search in currWareKindID, next to SCHOSEDWARES for the chosen view and
	 * SSCANCODE for a scan.
	 */
	private String SSRHWARES = "-97";
	/**
	 * Values of rtnType. SrhWareOrKindThread sets KINDMARK when wareInfos holds subkinds and
	 * WAREMARK when it holds wares, and message 101 builds a different list and click handler for
	 * each.
	 */
	private String KINDMARK = "kind";
	private String WAREMARK = "ware";
	/** 当前商品的类别ID,0代表大类,SCHOSEDWARES代表已选好的商品. */
	private String currWareKindID = "0";
	private String rtnType = KINDMARK;
	/** 当前的商品ID. *. */
	private String currWareID = "0";
	/** 当前商品的库存量 *. */
	private String currWareStockNum = "0";
	/**
	 * Comma-joined fields of one ware, built by GetWareInfoThread and split by
	 * getWareInfoshandler. With the wareinfo query the indices are: 0 code, 1 name, 2 barcode, 3
	 * spec, 4 and 5 pack factors, 6 to 8 unit names, 9 big-unit price, 10 middle-unit price, 11
	 * and 12 small-unit price, and 13 update time.
	 */
	private String getWareInfosFromSrvString = "";
	private String mainWareStockNum = "0";
	/**
	 * Adapter for lvKinds, created when kinds arrive in message 0 or when onCreate restores saved
	 * state.
	 */
	private WareKindListAdapter wareKindListAdapter = null;
	/** Tmp_possale表名. */
	private String TMP_POSSALE_TABLENAME = "tmp_possale";
	/** Tmp_waremove表名. */
	private String TMP_WAREMOVE_TABLENAME = "tmp_waremove";
	/**
	 * Whether the kind panel is visible. It is carried across recreation under the "isshow" key
	 * and defaults to true there.
	 */
	private boolean isShowKind = true;
	/**
	 * Last scanned code. The SSCANCODE query matches it against ibarcode, while the search-box
	 * text is matched against barcodeinfo.
	 */
	private String sScanResult = "";
	private String currMobilecode = "";
	/**
	 * Production date chosen for the ware being added. getWareInfos clears it before a new lookup,
	 * the batch pickers set it, and checkWares copies it into the new line.
	 */
	private String productdate = "";
    //库存
	private String smlStore = "0";
	/** 入货库名称 *. */
	private String inStoreName = "";
	/** 本地库名称 *. */
	private String outStoreName = "";
	/** 为true时退货入库不过滤零库存商品 *. */
	private boolean code = false;
	/**
	 * When set for requests and returns, every search skips wares whose combinationsplit_mark is
	 * '1' or '3'.
	 */
	private boolean splitMark = false;
	/**
	 * Result of the latest main-store stock download in getMainData; it decides whether 606 or 404
	 * is posted.
	 */
	private boolean isSuccess = false;
	/**
	 * Read from permission code "155" in onCreate. When set, stock lookups, batch pickers and the
	 * save-time stock check all work per production date.
	 */
	private boolean choseProductdate = false;

	// 当前单号
	private String currBillNoString = null;

	/**
	 * Container of the kind list; its visibility follows isShowKind.
	 */
	private LinearLayout llKind;
	/** The tv total num. */
	private TextView tvRefresh, tvShowKind, tvTotalNum;

	/** The count form view. */
	private TextView srhWaresTextView, recCntTextView;

	/** The sale orders. */
	ArrayList<SaleOrderInfo> saleOrders = new ArrayList<SaleOrderInfo>();
	// 单据关联的商品编号
	/** The wareids. */
	ArrayList<String> wareIds = new ArrayList<String>();

	// 获取单据明细
	private MoveFromStockAdapter madapter = null;
	/** Cache the adapter. */
	private MoveFromStockAdapter1 madapter1 = null;
	// 点击重置的那个
	/** The myPos. */
	private int myPos = -1;
	private int refreshPosition = 0;
	// 用于判断上下滑动屏幕的横纵坐标
	private double x1 = 0, x2 = 0, y1 = 0, y2 = 0;

	/**
	 * Retry count for the main-store download. Trace: the first attempt fails, so downNum becomes
	 * 1 and the download retries; failures two and three make it 2 and 3. The fourth failure finds
	 * 3, resets it to 0 and gives up, so there are four attempts in all.
	 */
	private int downNum = 0;

	// 有效期
	private int avalibledays = 0;

	// 是否是第一次进入本界面，
	private boolean isFstBar = false;

	/**
	 * Splits a comma list of ids for use as SQL bind arguments, trimming each piece and dropping
	 * blanks. For example, " 3, ,7," gives {"3","7"}, and an empty string gives an empty array.
	 */
	private static String[] splitIdList(String list) {
		ArrayList<String> result = new ArrayList<String>();
		for (String s : list.split(",")) {
			String t = s.trim();
			if (t.length() > 0) {
				result.add(t);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Builds count comma-separated ? placeholders that match splitIdList's result in an IN clause:
	 * 3 gives "?,?,?", and 0 gives an empty string.
	 */
	private static String buildPlaceholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.toString();
	}

	/**
	 * Receives the upload reply on the main thread after UpDataToServerThread has stored it in
	 * upDataRtnString. Only message 0 is handled.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// pd is the upload progress dialog that upDataToServer created just before
				// starting the thread.
				pd.cancel();
				if ("OK".equals(upDataRtnString)) {
					String[] ids = null;
					// For requests and returns, the bill numbers are read before the delete below.
					// updateStock needs them to ask the server about each bill, and they are gone
					// once the rows are deleted.
					if (billType == 5 || billType == 6) {
						Cursor tbc = db.rawQuery(
								"select billno from tmp_waremove_m where mark = '0'", null);
						ids = new String[tbc.getCount()];
						int i = 0;
						while (tbc.moveToNext()) {
							ids[i] = tbc.getString(0);
							i++;
						}
						tbc.close();
					}
					// 删除临时表中的记录
					db.delete(tmp_m_TableName, "mark = '0'", null);
					db.delete(tmp_d_TableName, "mark = '0'", null);
					if (billType == 5 || billType == 6) {
						updateStock(ids, true);
					} else {
						Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT)
								.show();
						// If the reply arrives after the bill was saved, the screen closes;
						// otherwise isUpdate1 notes that the upload finished.
						if (isUpdate) {
							finish();
						} else {
							isUpdate1 = true;
						}
					}
				} else {
					// Partial-failure reply, read as colon-separated fields: field 2 lists the
					// master _ids that failed, field 3 the bill count and field 4 the failed
					// count. Example: "INSERR:x:5,9:4:2" keeps rows 5 and 9, deletes every other
					// mark-0 row, and reports 4 bills with 2 failed.
					String[] types = upDataRtnString.split("\\:");
					if ("INSERR".equals(types[0].toString())) {
						String msgString = "共" + types[3].toString() + "张单据，有"
								+ types[4].toString() + "张失败!";
						String[] keptIds = splitIdList(types[2].toString());
						String inClause = buildPlaceholders(keptIds.length);
						String[] ids = null;
						if (billType == 5 || billType == 6) {
							// Bills not in the kept list were accepted, so their numbers are
							// collected for updateStock before the delete.
							Cursor tbc = db
									.rawQuery(
											"select billno from tmp_waremove_m where _id not in("
													+ inClause
													+ ") and mark = '0'", keptIds);
							ids = new String[tbc.getCount()];
							int i = 0;
							while (tbc.moveToNext()) {
								ids[i] = tbc.getString(0);
								i++;
							}
							tbc.close();
						}
						db.delete(tmp_m_TableName, "_id not in ("
								+ inClause + ") and mark = '0'",
								keptIds);
						// Detail rows link to their master through the id column, so the same kept
						// ids filter them.
						db.delete(tmp_d_TableName, "id not in ("
								+ inClause + ") and mark = '0'",
								keptIds);
						if (billType == 5 || billType == 6) {
							// false tells updateStock to also report the bills still left in
							// tmp_waremove_m as upload failures.
							updateStock(ids, false);
						} else {
							Toast.makeText(getApplicationContext(), msgString,
									Toast.LENGTH_SHORT).show();

						}
					} else {
						if (isUpdate) {
							finish();
						} else {
							isUpdate1 = true;
						}
					}
				}
			}
		}
	};

	/**
	 * 下载 数据 handler
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Main-thread handler for list loading and row actions. Codes 0, 1, 2 and 101 answer
		// SrhWareOrKindThread, while 404 and 606 answer getMainData. Codes 96 to 99 and 111 carry
		// a row position in arg1; the ware adapters receive this handler in their constructors.
		public void handleMessage(Message msg) {
			switch (msg.what) {
                // Shows a stock-shortage alert for the line at arg1, using the stock text last
                // stored in currWareStockNum.
                case 97:
                    new AlertDialog.Builder(MoveFromStockActivity1.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("温馨提示!").setPositiveButton("确定", null)
                            .setMessage(saleOrders.get(msg.arg1).getWareName() + "库存不足(" + currWareStockNum + ")").create().show();
                    break;
                // Opens the editor for the line at arg1. myPos is set first so the 999 reply
                // refreshes that same line through updataCurrView.
                case 98:
                    myPos = msg.arg1;
                    IntentToEditWare2(msg.arg1);
                    break;
                case 99:
                    updaBubble();
                    break;
                // Removes the line at arg1. Its ware id is read from saleOrders before the line
                // itself is removed, and oldPosition is reset so no stale row is redrawn.
                case 111:
                    wareIds.remove(saleOrders.get(msg.arg1).getWareId());
                    saleOrders.remove(msg.arg1);
                    oldPosition = -1;
                    break;
                // Picks the ware at arg1 of wareInfos. In the chosen view it opens that line's
                // editor. Otherwise it records the current and previous row, so list-edit mode can
                // redraw the old row, then loads the ware. Requests take stock from the main-store
                // fields, other types from the local ones.
                case 96:
                    srhWaresEditText.setText("");
                    if (currWareKindID.equals(SCHOSEDWARES)) {
                        WareInfos wareInfo1 = wareInfos.get(msg.arg1);
                        if (billType == 5) {
                            smlStore = wareInfo1.getMainFstStockNum();
                            currWareStockNum = wareInfo1.getMainStockNum();
                        } else {
                            smlStore = wareInfo1.getWareStockNum() + "";
                            currWareStockNum = wareInfo1.getFststocknum();
                        }
                        getWareInfos(wareInfo1.getWareId() + "", SCHOSEDWARES, false, 0, srhWaresEditText);
                    } else {
                        WareInfos wareInfo1 = wareInfos.get(msg.arg1);
                        currWareID = wareInfo1.getWareId() + "";
                        currWareStockNum = wareInfo1.getFststocknum();
                        if (billType == 5){
                            smlStore = wareInfo1.getMainFstStockNum();
                            currWareStockNum = wareInfo1.getMainStockNum();
                        }else{
                            currWareStockNum = wareInfo1.getFststocknum();
                            smlStore = wareInfo1.getWareStockNum() + "";
                        }
                        currPosition = msg.arg1;
                        if(oldPosition1!=-1){
                            oldPosition = oldPosition1;
                        }
                        // Only MoveFromStockAdapter1 (editWareType not 0) needs the previous row
                        // redrawn, because it shows quantity editors in the rows.
                        if(publicValues.getEditWareType()!= 0) {
                            madapter1
                                    .updataView2(oldPosition,lvWares,saleOrders);
                        }
                        oldPosition1 = currPosition;
                        getWareInfos(currWareID, currWareKindID, false, 0, srhWaresEditText);
                    }
                    break;
                // Main-store download failed. The download retries until downNum reaches 3; then
                // pd1 closes, the time label refreshes, the current search reruns and the failure
                // is reported.
                case 404://获取数据失败
                    if (downNum == 3) {
                        downNum = 0;
                        if (!isFinishing()) {
                            pd1.cancel();
                        }
                        timeTextviewSetText();
                        SrhWareOrKinds();//再执行原来的查询
                        Toast.makeText(getApplicationContext(), "获取主库房商品数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        downNum++;
                        getMainData();
                    }
                    break;
                // Download finished. The retry count resets, the current search reruns so the
                // stock columns are fresh, and the new update time is shown.
                case 606://下载主库房商品 完成
                    downNum = 0;
                    if(!isFinishing()){
                        pd1.cancel();
                    }
                    SrhWareOrKinds();//再执行原来的查询
                    timeTextviewSetText();
                    Toast.makeText(getApplicationContext(), "下载主库房商品数据成功", Toast.LENGTH_SHORT).show();
                    break;
                // Top-level kinds arrived from SrhWareOrKindThread; the kind list and its click
                // handler are built here.
                case 0:// 获取商品大分类
                    if (!isFinishing()) {
                        pd.cancel();
                    }
                    if (kindInfos != null && kindInfos.size() > 0) {
                        wareKindListAdapter = new WareKindListAdapter();
                        lvKinds.setAdapter(wareKindListAdapter);
                        lvKinds.setItemsCanFocus(true);
                        lvKinds.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                        lvKinds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                chosedWareTextView.setBackgroundResource(R.color.TextColor03);
                                // Returns are refused while the return store equals the local
                                // store. The same check guards every ware click below.
                                if (billType == 6 && publicValues.getLocalStoreID() == inStorehouseID) {
                                    ToastUtil.showShort(MoveFromStockActivity1.this, "退货库与本机库相同，操作失败");
                                } else {
                                    KindInfo wareKindInfo = kindInfos.get(arg2);
                                    wareKindListAdapter.setSelectItem(arg2);
                                    wareKindListAdapter.notifyDataSetInvalidated();
                                    currWareKindID = wareKindInfo.getKindId();
                                    currKindNameString = wareKindInfo.getKindName();
                                    srhWaresEditText.setText("");
                                    tv_noware.setVisibility(View.GONE);
                                    queryBuilderTextView.setText(currKindNameString);
                                    // A kind whose id equals SCHOSEDWARES shows the chosen lines
                                    // instead of running a search.
                                    if (currWareKindID.equals(SCHOSEDWARES)) {
                                        openChosedWares();
                                    } else {
                                        SrhWareOrKinds();
                                    }
                                }
                            }
                        });
                    } else {
                        Toast.makeText(MoveFromStockActivity1.this, "商品未分类", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:// 错误
                    if (!isFinishing()) {
                        pd.cancel();
                    }
                    Toast.makeText(getApplicationContext(), "获取接口数据失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 2:// 没返回值
                    if (!isFinishing()) {
                        pd.cancel();
                    }
                    Toast.makeText(getApplicationContext(), "获取服务器数据失败！", Toast.LENGTH_SHORT).show();
                    break;
                // Subkinds or wares arrived in wareInfos, and rtnType says which. pd is checked
                // for null and showing because a restored instance posts this message without
                // having created it.
                case 101:// 通过分类查找商品详细
                    if (pd != null && pd.isShowing() && !isFinishing()) {
                        pd.cancel();
                    }
                    if (wareInfos != null && wareInfos.size() > 0) {
                        // Subkind rows. A click appends the subkind name to the breadcrumb and
                        // searches again with its id, which WareInfos carries in getWareId.
                        if (rtnType.equals(KINDMARK)) {
                            wareAdapter = new WareKindAdapter(MoveFromStockActivity1.this, wareInfos);
                            lvWares.setAdapter(wareAdapter);
                            lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    if (billType == 6 && publicValues.getLocalStoreID() == inStorehouseID) {
                                        ToastUtil.showShort(MoveFromStockActivity1.this, "退货库与本机库相同，操作失败");
                                    } else {
                                        WareInfos wareInfo = wareInfos.get(position);
                                        currKindNameString = currKindNameString + "\\" + wareInfo.getWareName();
                                        queryBuilderTextView.setText(currKindNameString);
                                        currWareKindID = wareInfo.getWareId() + "";
                                        SrhWareOrKinds();
                                    }
                                    srhWaresEditText.setText("");
                                }
                            });
                        } else if (rtnType.equals(WAREMARK)) {
                            // tagsize is the count before deleteNoStoreData, so a smaller count
                            // afterwards means some wares were dropped. For example, 10 wares with
                            // 3 out of stock leave 7 and show the partial notice, while 0 left
                            // shows the "no stock" notice.
                            int tagsize = wareInfos.size();
                            deleteNoStoreData();//根据库存，删除没库存的商品
                            int size = wareInfos == null ? 0 : wareInfos.size();

                            if (size == 0) {
                                ToastUtil.showShort(MoveFromStockActivity1.this, "该类商品无库存");
                            } else {
                                if (size < tagsize) {
                                    ToastUtil.showShort(MoveFromStockActivity1.this, "部分商品无库存");
                                }
                            }
                            // The empty-list label follows the filtered list: shown for null or
                            // empty, hidden otherwise.
                            if (wareInfos == null) {
                                tv_noware.setVisibility(View.VISIBLE);
                            } else if (wareInfos.size() > 0) {
                                tv_noware.setVisibility(View.GONE);
                            } else {
                                tv_noware.setVisibility(View.VISIBLE);
                            }
                            // A scan that matches exactly one ware skips the list and loads that
                            // ware at once as position 0.
                            if (currWareKindID.equals(SSCANCODE) && wareInfos.size() == 1) {//扫码结果只有一个商品时直接查询该商品
                                WareInfos wareInfo1 = wareInfos.get(0);
                                currWareID = wareInfo1.getWareId() + "";
                                if (billType == 5){
                                    smlStore = wareInfo1.getMainFstStockNum();
                                    currWareStockNum = wareInfo1.getMainStockNum();
                                }else{
                                    smlStore = wareInfo1.getWareStockNum() + "";
                                    currWareStockNum = wareInfo1.getFststocknum();
                                }
                                currPosition = 0;//扫码第一个
                                srhWaresEditText.setText("");
                                // avalibledays holds the ware's shelf life; getWareInfos offers
                                // production-date batches only when it is above zero.
                                avalibledays = pubUtils.getInt(wareInfo1.getWareQgp());
                                getWareInfos(currWareID, currWareKindID, false, 0, srhWaresEditText);
                            } else {
                                // Mode 0 uses MoveFromStockAdapter. Other modes use
                                // MoveFromStockAdapter1, which also receives saleOrders, the list
                                // view and the code flag.
                                if (publicValues.getEditWareType() == 0) {
                                    madapter = new MoveFromStockAdapter(MoveFromStockActivity1.this, wareInfos, wareIds, billType, outStorehouseID + "", inStorehouseID + "",ctmIDString,handler);
                                    lvWares.setAdapter(madapter);
                                } else {
                                    madapter1 = new MoveFromStockAdapter1(MoveFromStockActivity1.this, wareInfos, wareIds, billType, outStorehouseID + "", inStorehouseID + "", ctmIDString, saleOrders, handler, lvWares,code);
                                    lvWares.setAdapter(madapter1);
                                }
                                lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view,
                                                            int position, long id) {
                                        if (billType == 6 && publicValues.getLocalStoreID() == inStorehouseID) {
                                            ToastUtil.showShort(MoveFromStockActivity1.this, "退货库与本机库相同，操作失败");
                                        } else {
                                            // In the chosen view the click passes the adapter's
                                            // row id as the lookup key, plus the clicked row view
                                            // for a possible drop-down.
                                            if (currWareKindID.equals(SCHOSEDWARES)) {
                                                WareInfos wareInfo = wareInfos.get(position);
                                                if (billType == 5){
                                                    smlStore = wareInfo.getMainFstStockNum();
                                                    currWareStockNum = wareInfo.getMainStockNum();
                                                }else{
                                                    smlStore = wareInfo.getWareStockNum() + "";
                                                    currWareStockNum = wareInfo.getFststocknum();
                                                }
                                                avalibledays = pubUtils.getInt(wareInfo.getWareQgp());

                                                getWareInfos(id + "", SCHOSEDWARES, false, position, view);
                                            } else {//搜索出的商品数据
                                                WareInfos wareInfo = wareInfos.get(position);
                                                if (billType == 5){
                                                    smlStore = wareInfo.getMainFstStockNum()+"";
                                                    currWareStockNum = wareInfo.getMainStockNum();
                                                }else{
                                                    currWareStockNum = wareInfo.getFststocknum();
                                                    smlStore = wareInfo.getWareStockNum() + "";
                                                }
                                                currWareID = wareInfo.getWareId() + "";
                                                currPosition = position;
                                                if(oldPosition1!=-1){
                                                    oldPosition = oldPosition1;
                                                }
                                                if(publicValues.getEditWareType()!= 0) {
                                                    madapter1
                                                            .updataView2(oldPosition,lvWares,saleOrders);
                                                }
                                                oldPosition1 = currPosition;
                                                avalibledays = pubUtils.getInt(wareInfo.getWareQgp());
                                                getWareInfos(currWareID, currWareKindID, false, position, view);
                                            }
                                        }
                                        srhWaresEditText.setText("");
                                    }
                                });

                            }
                        }
                    } else {
                        // No result clears the list. After a scan the search box is cleared too,
                        // so the scanned code does not linger.
                        lvWares.setAdapter(null);
                        if (currWareKindID.equals(SSCANCODE)) {
                            srhWaresEditText.setText("");
                        }
                        Toast.makeText(getApplicationContext(), "没有满足条件的记录!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
		}
	};

	@SuppressLint("HandlerLeak")
	Handler getWareInfoshandler = new Handler() {
		// Runs on the main thread after GetWareInfoThread has filled getWareInfosFromSrvString.
		// Message 0 passes the parsed fields to checkWares, telling it whether currWareID is
		// already in wareIds, so a new ware is added and a chosen one handled as a removal.
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				pd.cancel();

				// Splitting on commas gives the indices listed at getWareInfosFromSrvString; index
				// 13 is the update time, used below as the main-store stock stamp.
				String[] szWareInfoArry = getWareInfosFromSrvString.split("\\,");

				// Requests check how fresh the main-store stock is, unless code is set.
				if (billType == 5) {//要货申请
					try {
						// A missing or non-numeric field 13 throws, which lands in the catch below
						// with a failure notice.
						long sTime = Long.valueOf(szWareInfoArry[13]);// 服务器端时间

						long nTime = System.currentTimeMillis();// 本地系统当前时间

						// A stamp of 0 means no request-store stock was fetched, so the ware is
						// refused.
						if ((sTime == 0 && !code))//未查询到要货库房，则不添加要货申请
						{
							ToastUtil.showShort(MoveFromStockActivity1.this,"未获取要货库房库存不能添加要货申请");
						} 
						else if (nTime - sTime > 30 * 60 * 1000 && !code) {
							// The stock stamp is older than 30 minutes (1,800,000 ms); for
							// example, stock at 10:00 and now 10:45 gives 2,700,000 ms. List-edit
							// mode asks before adding, while mode 0 adds without asking.
							if (publicValues.getEditWareType() != 0) {

								new AlertDialog.Builder(MoveFromStockActivity1.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
										.setMessage("主库房库存为半小时前数据，可能会出现要货失败，是否继续")
										.setTitle("温馨提示!").setPositiveButton("是", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// 已在列表中的商品传 false
												if (wareIds.indexOf(currWareID)>= 0)
												checkWares(szWareInfoArry, false);
												else checkWares(szWareInfoArry, true);

											}
										}).setNegativeButton("否", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// 取消按钮事件
											}
										}).create().show();
							} else {
								if (wareIds.indexOf(currWareID)>= 0)
								checkWares(szWareInfoArry, false);
								else checkWares(szWareInfoArry, true);
							}
						} else {
							if (wareIds.indexOf(currWareID)>= 0)
							checkWares(szWareInfoArry, false);
							else checkWares(szWareInfoArry, true);
						}

					} catch (Exception ex) {
						ToastUtil.showShort(MoveFromStockActivity1.this, "获取商品信息失败，请退出重试");
					}
				}
				else 
					{
					// Other bill types add or remove without a freshness check.
					if (wareIds.indexOf(currWareID)>= 0)
					checkWares(szWareInfoArry, false);
					else checkWares(szWareInfoArry, true);
				}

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

	/**
	 * Sets up the screen from the intent. billtype (default 5) and the two store ids choose the
	 * title, the store chooser, the import options and the temp tables in use. It then either
	 * restores the saved lists or loads temp rows with getData and the top kinds, and for requests
	 * starts the main-store stock download.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title feature must be requested before setContentView, and its layout set after
		// it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.movestockofkeybord);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
		MobileApplication.getInstance().addActivity(this);
		publicValues = (CrashApplication) getApplication();
		// Permission flags read once here: choseProductdate from "155" and isFstBar from "148".
		// code and splitMark are read further down.
		choseProductdate = pubUtils.getPermission(getApplicationContext(), "155", publicValues);
		isFstBar = pubUtils.getPermission(getApplicationContext(), "148", publicValues);
		moveActivity = this;
		KeyBoardUtils.shared(MoveFromStockActivity1.this, handler);
		// 为0时禁用自定义键盘
		if (publicValues.getEditWareType() == 0) {
			KeyBoardUtils.dismissKeyBoard();
		}

		Intent tmpIntent = getIntent();
		currMobilecode = tmpIntent.getStringExtra("mobilecode");
		// Without a billtype extra the screen acts as a request (5).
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

			// An in-store id of 0 means none was passed. The return store is used, or the main
			// store when the return store is 0, and the choice is copied into publicValues.
			if(inStorehouseID == 0){// 未指定时取退货库或主库
				inStorehouseID = publicValues.getStnStoreID() == 0 ? publicValues.getMainStoreID() : publicValues.getStnStoreID();
				inStoreName = publicValues.getStnStoreID() == 0 ? publicValues.getMainStoreName() : publicValues.getStnStoreName();

			}
			publicValues.setStnStoreID1(inStorehouseID);
			publicValues.setStnStoreName1(inStoreName);
			tv_stnStoreName.setText("退货库房：" + inStoreName);

			// The store label and row are enabled only when pubUtils.isChoseStore allows choosing
			// a store for this bill type.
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
			// For requests the chosen store is the out store: saveDataToTmp moves stock from it
			// into the local store.
			tv_stnStoreName.setText("要货库房：" + outStoreName);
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

		// Opening the drawer rebuilds its list from saleOrders, so it shows edits made since it
		// last opened.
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

		// Refresh downloads the request store's stock again through the same retrying download.
		tvRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

		// code, from permission "157", relaxes stock checks. Zero-stock returns stay in the list,
		// the save-time shortage check is skipped, and the stock freshness check for requests is
		// skipped.
		code = pubUtils.getPermission(this, "157", publicValues);

	    // Requests and returns use tmp_waremove and its _m/_d tables, while orders and presales
	    // use tmp_possale. splitMark is read only for the first pair.
	    if(billType == 5 || billType == 6){//要货  退货
			tableNameString = TMP_WAREMOVE_TABLENAME;
			tmp_d_TableName = "tmp_waremove_d";
			tmp_m_TableName = "tmp_waremove_m";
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
				// The store can change only while nothing is entered: no temp rows for the current
				// out/in pair and no chosen lines.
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
					startActivityForResult(intent,CHOSE_STNSTORE);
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
					startActivityForResult(intent,CHOSE_STNSTORE);
				}
			}
		});
		// 编辑商品
		btnEditWare = (Button) findViewById(R.id.btn_editware);
		// Only mode 0 gets the batch-edit button, which opens EditWare22 for all chosen lines.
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
				// An empty search box searches every ware, because the name pattern becomes '%%'.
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
				// getScannerCode picks which scanner screen opens; both reply under
				// SCANACTIVITY_CODE.
				if (publicValues.getScannerCode() == 0) {
					intent.setClass(getApplicationContext(), ScannerActivity.class);
				} else {
					intent.setClass(getApplicationContext(), ZxingScannerActivity.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANACTIVITY_CODE);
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

					// Import is refused when the local and station store ids are equal, compared
					// in a null-safe way.
					Integer localStoreID = publicValues.getLocalStoreID();
					if(localStoreID == null ? publicValues.getStnStoreID() == null : localStoreID.equals(publicValues.getStnStoreID())){
						ToastUtil.showShort(MoveFromStockActivity1.this,"退货库与本机库相同!");
						return;
					}
					// Import needs an empty tmp_waremove, because each import fills the lists from
					// scratch.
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
							// Option 0 imports sales returns, option 1 builds lines from all local
							// stock through appeCurrStockNum, and option 2 imports undelivered
							// orders. Options 0 and 2 reply under IMPORT_SALERTNWARES.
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
									startActivityForResult(intent1, IMPORT_SALERTNWARES);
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
									startActivityForResult(intent, IMPORT_SALERTNWARES);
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
									// The delivery-order import opens FromRepeatMoveInActivity
									// without waiting for a result; the sales-summary import
									// replies under IMPORT_SALEWARES.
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
									startActivityForResult(intent, IMPORT_SALEWARES);
									break;

								default:
									break;
							}
						}
					});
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

				// Guards against double taps; every early return below sets it back.
				if (isClickSave) {
					isClickSave = false;
				} else {
					return;
				}

				// Requests and returns between the local store and itself are refused.
				if(billType == 6 && publicValues.getLocalStoreID() == inStorehouseID){
					ToastUtil.showShort(MoveFromStockActivity1.this,"退货库与本机库相同!");
					isClickSave = true;
					return;
				}else if(billType == 5 && publicValues.getLocalStoreID() == outStorehouseID){
					ToastUtil.showShort(MoveFromStockActivity1.this,"要货库与本机库相同!");
					isClickSave = true;
					return;
				}

				// pubUtils.isCurrDate must accept the date before anything is saved; when it does
				// not, the guard resets and nothing happens.
				if(!pubUtils.isCurrDate(MoveFromStockActivity1.this,publicValues)){
					isClickSave = true;
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(MoveFromStockActivity1.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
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
						if (isClick) {
							isClick = false;
							Integer fid = pubUtils.sqlite_Tmp_waremoveToWaremove(MoveFromStockActivity1.this,
									publicValues.getOperatorCode(), publicValues.getOperatorName(),
									publicValues.getTerminalNo(), publicValues.getOperatorID(), publicValues,
									billType, billMemoEditText.getText().toString());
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


				// Mode 0 counts temp table rows. List-edit mode counts saleOrders, whose lines
				// saveDataToTmp writes to the temp table before calling save. Mode 0 calls save
				// directly on the table as it stands.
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
					// Nothing to save, so the totals and the search state are reset.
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
				// On exit, presales clear only their own customer's rows; other types use
				// closeWindow.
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


		// Restores the lists and view state written by onSaveInstanceState. It then posts message
		// 101 so the ware list is rebuilt from the restored wareInfos without a new query.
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
			// Fresh start: temp rows become lines, then the top kinds load because currWareKindID
			// starts at "0".
			getData();
			SrhWareOrKinds();
		}
		LoadData();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG).show();
		}

		// Requests start with a main-store stock download so the stock figures are current.
		if(billType ==5){
			downLoadMainData();
		}
	}

	/**
	 * Loads the rows of the local table into the sale order list. For bill type 9
	 * a repeated ware id carries the gift data of the order added just before it.
	 */
	private void getData() {
		Cursor cursor = null;
		try {
			// Presale rows are ordered by wareid, so a ware's priced row and gift row arrive one
			// after the other.
			if (billType == 9) {
				cursor = db.query(tableNameString, null, "billtype = ?",
						new String[] { "" + billType }, null, null, "wareid",
						null);
			} else {
				cursor = db.query(tableNameString, null, null, null, null, null,
						null, null);
			}

			while (cursor.moveToNext()) {
				// A repeated ware id is read as the gift row of the line added last. Other bill
				// types ignore repeats.
				if (wareIds.indexOf(cursor.getString(cursor
						.getColumnIndex("wareid"))) >= 0) {
					if (billType == 9) {
						String m_memo;
						SaleOrderInfo theSaleOrder = saleOrders
								.get(saleOrders.size() - 1);
						theSaleOrder.setGiftNum(cursor.getString(cursor
								.getColumnIndex("fstnumber")));
						theSaleOrder.setGiftNumDesc(cursor.getString(cursor
								.getColumnIndex("descnum")));
						theSaleOrder.setSmlGiftNum(cursor.getString(cursor
								.getColumnIndex("smlnumber")));
						theSaleOrder.setGiftproduct(cursor.getString(cursor
								.getColumnIndex("productdate")));
						m_memo = TextUtils
								.isEmpty(cursor.getString(cursor
										.getColumnIndex("DetailMemo"))) ? ""
								: cursor.getString(cursor
										.getColumnIndex("DetailMemo"));
						theSaleOrder.setMemo(m_memo);
						// Removing and re-adding the last line keeps it at the end of the list.
						saleOrders.remove(saleOrders.size() - 1);
						saleOrders.add(theSaleOrder);
					}

				} else {
					SaleOrderInfo theSaleOrder = new SaleOrderInfo();
					theSaleOrder.setBillType("" + billType);
					theSaleOrder.setWareName(cursor.getString(cursor
							.getColumnIndex("warename")));

					theSaleOrder.setWareId(cursor.getString(cursor
							.getColumnIndex("wareid")));
					theSaleOrder.setWareCode(cursor.getString(cursor
							.getColumnIndex("warecode")));
					theSaleOrder.setWareBarCode(cursor.getString(cursor
							.getColumnIndex("warebarcode")));
					theSaleOrder.setWareSpec(cursor.getString(cursor
							.getColumnIndex("warespec")));

					// 可用库存，各换算比的实时库存
					theSaleOrder.setPackageNum(cursor.getString(cursor
							.getColumnIndex("fststocknum")));

					theSaleOrder.setFstStock(cursor.getString(cursor
							.getColumnIndex("fststocknum")));
					// Requests keep the request-store stock stored with the row; other types sum
					// the local batch stock for the ware.
					if (billType == 5) {
						theSaleOrder.setStoreNum(cursor.getString(cursor
								.getColumnIndex("smlstocknum")));
					} else {
						theSaleOrder
								.setStoreNum(""
										+ pubUtils.sltGetFieldAsDouble(
												getApplicationContext(),
												"warebatchtime", "sum(stock_num)",
												"wareid= ?",
												new String[] { theSaleOrder
														.getWareId() }));
					}

					// 价格
					theSaleOrder.setFstSale(""
							+ pubUtils.round(cursor.getDouble(cursor
									.getColumnIndex("fstsale")), 2));
					theSaleOrder.setFstPackgene(""
							+ pubUtils.round(cursor.getDouble(cursor
									.getColumnIndex("fstpackgene")), 4));
					theSaleOrder.setSndPackgene(""
							+ pubUtils.round(cursor.getDouble(cursor
									.getColumnIndex("sndpackgene")), 4));
					theSaleOrder.setSmlSale(""
							+ pubUtils.round(cursor.getDouble(cursor
									.getColumnIndex("smlsale")), 4));
					theSaleOrder.setCustomerId(ctmIDString);
					theSaleOrder.setCustomerName(ctmNameString);
					// 单位
					theSaleOrder.setWareUnit(cursor.getString(cursor
							.getColumnIndex("wareunit")));
					theSaleOrder.setFstUnit(cursor.getString(cursor
							.getColumnIndex("fstunit")));
					theSaleOrder.setSndUnit(cursor.getString(cursor
							.getColumnIndex("sndunit")));
					theSaleOrder.setFstNumber(cursor.getString(cursor
							.getColumnIndex("fstnumber")));
					theSaleOrder.setSmlNumber(cursor.getString(cursor
							.getColumnIndex("smlnumber")));
					theSaleOrder.setDescNum(cursor.getString(cursor
							.getColumnIndex("descnum")));
					theSaleOrder.setTotalSale(cursor.getString(cursor
							.getColumnIndex("totalsale")));
					if (billType == 9) {
						theSaleOrder.setWareids(cursor.getString(cursor
								.getColumnIndex("swwareids")));
						theSaleOrder.setProductdate(cursor.getString(cursor
								.getColumnIndex("productdate")));
						String m_memo = TextUtils.isEmpty(cursor
								.getString(cursor.getColumnIndex("DetailMemo"))) ? ""
								: cursor.getString(cursor
										.getColumnIndex("DetailMemo"));
						theSaleOrder.setMemo(m_memo);

						theSaleOrder.setCostId("0");
						theSaleOrder.setCostName("");
						theSaleOrder.setColorCode("0");
						theSaleOrder.setColorName("");
						// A presale row with small price 0 is gift-only. Its quantities move into
						// the gift fields, and the sold quantity becomes "0.0.0".
						if (pubUtils.getdouble(theSaleOrder.getSmlSale()) == 0) {
							theSaleOrder.setFstNumber("0.0.0");
							theSaleOrder.setSmlNumber("0");
							theSaleOrder.setDescNum("");
							theSaleOrder.setGiftproduct(cursor.getString(cursor
									.getColumnIndex("productdate")));
							theSaleOrder.setGiftNum(cursor.getString(cursor
									.getColumnIndex("fstnumber")));
							theSaleOrder.setGiftNumDesc(cursor.getString(cursor
									.getColumnIndex("descnum")));
							theSaleOrder.setSmlGiftNum(cursor.getString(cursor
									.getColumnIndex("smlnumber")));
						} else {

							theSaleOrder.setGiftproduct("");
							theSaleOrder.setGiftNum("0.0.0");
							theSaleOrder.setGiftNumDesc("");
							theSaleOrder.setSmlGiftNum("0");
						}
					} else {
						theSaleOrder.setProductdate(cursor.getString(cursor
								.getColumnIndex("productdate")));

						// 赠品
						theSaleOrder.setGiftproduct("");
						theSaleOrder.setGiftNum("0.0.0");
						theSaleOrder.setGiftNumDesc("");
						theSaleOrder.setSmlGiftNum("0");
					}
					// Adds the line and its ware id together, so index checks against wareIds
					// match saleOrders.
					if (wareIds.indexOf(theSaleOrder.getWareId()) < 0) {
						saleOrders.add(theSaleOrder);
						wareIds.add(theSaleOrder.getWareId());
					}

				}

			}
			updaBubble();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

    //把数据保存到临时表
    protected void saveDataToTmp() {
        // Writes every line of saleOrders into the temp table inside one transaction, replacing
        // any earlier row of the same ware. Lines whose small and gift quantities sum to zero are
        // skipped and named in a dialog. After the commit, save runs either at once or when the
        // user chooses to ignore the skipped lines.
        db.beginTransaction();
        try {
            if (addWares != null) {
                addWares.clear();
            }
            for (int i = 0; i < saleOrders.size(); i++) {
                //如果数量为空，则不添加到临时表
                if (pubUtils.getdouble(saleOrders.get(i).getSmlNumber()) + pubUtils.getdouble(saleOrders.get(i).getSmlGiftNum()) > 0) {
                    // Example: small 0 and gift 0 skips the line, while small 0 and gift 2 still
                    // writes it.
                    ContentValues cv = new ContentValues();
                    // Store direction: a request moves stock from the line's store to the local
                    // store, and a return from the local store to the line's store.
                    if (billType == 5) {
                        cv.put("out_storeid", saleOrders.get(i).getStoreHouseId());
                        cv.put("out_storename", saleOrders.get(i).getStoreName());
                        cv.put("in_storeid", publicValues.getLocalStoreID());
                        cv.put("in_storename", publicValues.getLocalStoreName());
                    } else if (billType == 6) {
                        cv.put("out_storeid", publicValues.getLocalStoreID());
                        cv.put("out_storename", publicValues.getLocalStoreName());
                        cv.put("in_storeid", saleOrders.get(i).getStoreHouseId());
                        cv.put("in_storename", saleOrders.get(i).getStoreName());
                    }
                    if (billType == 5) {
                        cv.put("buyer", publicValues.getBuyerID());
                        cv.put("buyername", publicValues.getBuyerName());
                        cv.put("flowno", publicValues.getFlowNo());
                        cv.put("machineno", publicValues.getTerminalNo());

                        cv.put("wareid", saleOrders.get(i).getWareId());
                        cv.put("warecode", saleOrders.get(i).getWareCode());
                        // With isFstBar the barcode follows the largest unit that has a quantity
                        // in the "big.middle.small" string. For example, "0.2.5" has middle 2, so
                        // sndibarcode is used, falling back to ibarcode when that is empty.
                        if (isFstBar) {
                            String wareid = saleOrders.get(i).getWareId();
                            String barcode = pubUtils.sltGetFieldAsString(db, "wareinfo", "ibarcode", "id = " + wareid, null);
                            String[] num = saleOrders.get(i).getFstNumber().split("\\.");
                            if (pubUtils.getInt(num[0]) > 0) {
                                String fst = pubUtils.sltGetFieldAsString(db, "wareinfo", "fstibarcode", "id = " + wareid, null);
                                if (TextUtils.isEmpty(fst))
                                    fst = barcode;
                                cv.put("warebarcode", fst);
                            } else if (pubUtils.getInt(num[1]) > 0) {
                                String snd = pubUtils.sltGetFieldAsString(db, "wareinfo", "sndibarcode", "id = " + wareid, null);
                                if (TextUtils.isEmpty(snd))
                                    snd = barcode;
                                cv.put("warebarcode", snd);
                            } else {
                                String sgli = pubUtils.sltGetFieldAsString(db, "wareinfo", "sglibarcode", "id = " + wareid, null);
                                if (TextUtils.isEmpty(sgli))
                                    sgli = barcode;
                                cv.put("warebarcode", sgli);
                            }
                        } else {
                            cv.put("warebarcode", saleOrders.get(i).getWareBarCode());
                        }
                        cv.put("warename", saleOrders.get(i).getWareName());
                        cv.put("wareunit", saleOrders.get(i).getWareUnit());
                        cv.put("warespec", saleOrders.get(i).getWareSpec());
                        cv.put("fstpackgene", saleOrders.get(i).getFstPackgene());
                        cv.put("sndpackgene", saleOrders.get(i).getSndPackgene());
                        cv.put("fstsale", saleOrders.get(i).getFstSale());
                        cv.put("smlsale", saleOrders.get(i).getSmlSale());
                        cv.put("fstnumber", saleOrders.get(i).getFstNumber());
                        cv.put("smlnumber", saleOrders.get(i).getSmlNumber());
                        cv.put("totalsale", saleOrders.get(i).getTotalSale());
                        cv.put("descnum", saleOrders.get(i).getDescNum());
                        cv.put("fstunit", saleOrders.get(i).getFstUnit());
                        cv.put("sndunit", saleOrders.get(i).getSndUnit());

                        cv.put("smlstocknum", saleOrders.get(i).getStoreNum());
                        cv.put("fststocknum", saleOrders.get(i).getFstStock());
                        cv.put("memo", TextUtils.isEmpty(saleOrders.get(i).getMemo()) ? "" : saleOrders.get(i).getMemo());
                        cv.put("productdate", saleOrders.get(i).getProductdate());

                        // Delete-then-insert keeps one tmp_waremove row per ware.
                        db.delete("tmp_waremove", "wareid=?", new String[]{saleOrders.get(i).getWareId()});
                        db.insert("tmp_waremove", null, cv);
                    } else if (billType == 6) {
                        cv.put("buyer", publicValues.getBuyerID());
                        cv.put("buyername", publicValues.getBuyerName());
                        cv.put("flowno", publicValues.getFlowNo());
                        cv.put("machineno", publicValues.getTerminalNo());

                        cv.put("wareid", saleOrders.get(i).getWareId());
                        cv.put("warecode", saleOrders.get(i).getWareCode());
                        if (isFstBar) {
                            String wareid = saleOrders.get(i).getWareId();
                            String barcode = pubUtils.sltGetFieldAsString(db, "wareinfo", "ibarcode", "id = " + wareid, null);
                            String[] num = saleOrders.get(i).getFstNumber().split("\\.");
                            if (pubUtils.getInt(num[0]) > 0) {
                                String fst = pubUtils.sltGetFieldAsString(db, "wareinfo", "fstibarcode", "id = " + wareid, null);
                                if (TextUtils.isEmpty(fst))
                                    fst = barcode;
                                cv.put("warebarcode", fst);
                            } else if (pubUtils.getInt(num[1]) > 0) {
                                String snd = pubUtils.sltGetFieldAsString(db, "wareinfo", "sndibarcode", "id = " + wareid, null);
                                if (TextUtils.isEmpty(snd))
                                    snd = barcode;
                                cv.put("warebarcode", snd);
                            } else {
                                String sgli = pubUtils.sltGetFieldAsString(db, "wareinfo", "sglibarcode", "id = " + wareid, null);
                                if (TextUtils.isEmpty(sgli))
                                    sgli = barcode;
                                cv.put("warebarcode", sgli);
                            }
                        } else {
                            cv.put("warebarcode", saleOrders.get(i).getWareBarCode());
                        }
                        cv.put("warename", saleOrders.get(i).getWareName());
                        cv.put("wareunit", saleOrders.get(i).getWareUnit());
                        cv.put("warespec", saleOrders.get(i).getWareSpec());
                        cv.put("fstpackgene", saleOrders.get(i).getFstPackgene());
                        cv.put("sndpackgene", saleOrders.get(i).getSndPackgene());
                        cv.put("fstsale", saleOrders.get(i).getFstSale());
                        cv.put("smlsale", saleOrders.get(i).getSmlSale());
                        cv.put("fstnumber", saleOrders.get(i).getFstNumber());
                        cv.put("smlnumber", saleOrders.get(i).getSmlNumber());
                        cv.put("totalsale", saleOrders.get(i).getTotalSale());
                        cv.put("descnum", saleOrders.get(i).getDescNum());
                        cv.put("fstunit", saleOrders.get(i).getFstUnit());
                        cv.put("sndunit", saleOrders.get(i).getSndUnit());
                        cv.put("productdate", saleOrders.get(i).getProductdate());

                        cv.put("fststocknum", saleOrders.get(i).getFstStock());
                        cv.put("memo", TextUtils.isEmpty(saleOrders.get(i).getMemo()) ? "" : saleOrders.get(i).getMemo());
                        db.delete("tmp_waremove", "wareid=?", new String[]{saleOrders.get(i).getWareId()});
                        db.insert("tmp_waremove", null, cv);
                    } else if (billType == 9) {
                        // A presale line is rewritten as up to two rows: a priced row with mark 0
                        // when the small quantity is not 0, and a gift row with mark 1 and zero
                        // prices when the gift quantity is not 0.
                        db.delete("tmp_possale", "billtype=? and wareid=?", new String[]{billType + "", saleOrders.get(i).getWareId()});

                        if (pubUtils.getdouble(saleOrders.get(i).getSmlNumber()) != 0) {
                            cv.put("billtype", saleOrders.get(i).getBillType());
                            cv.put("storehouseid", publicValues.getLocalStoreID());
                            cv.put("buyer", publicValues.getBuyerID());
                            cv.put("customerid", ctmIDString);
                            cv.put("customername", ctmNameString);
                            cv.put("flowno", publicValues.getFlowNo());
                            cv.put("machineno", publicValues.getTerminalNo());
                            cv.put("wareid", saleOrders.get(i).getWareId());
                            cv.put("warecode", saleOrders.get(i).getWareCode());
                            cv.put("productdate", saleOrders.get(i).getProductdate());
                            if (isFstBar) {
                                String wareid = saleOrders.get(i).getWareId();
                                // The base barcode is the customer's own ware code from
                                // customer_ware when it is non-empty, otherwise wareinfo's
                                // ibarcode.
                                String str = "(select case when length(ifnull(c_warecode,''))=0 then ibarcode else c_warecode end ibarcode from wareinfo w left join (select c_warecode,wareid from customer_ware where customerid = " + ctmIDString + ")c on w.id = c.wareid where id = " + wareid + ")";
                                String barcode = pubUtils.sltGetFieldAsString(db, str, "ibarcode", null, null);
                                String[] num = saleOrders.get(i).getFstNumber().split("\\.");
                                if (pubUtils.getInt(num[0]) > 0) {
                                    String fst = pubUtils.sltGetFieldAsString(db, "wareinfo", "fstibarcode", "id = " + wareid, null);
                                    if (TextUtils.isEmpty(fst))
                                        fst = barcode;
                                    cv.put("warebarcode", fst);
                                } else if (pubUtils.getInt(num[1]) > 0) {
                                    String snd = pubUtils.sltGetFieldAsString(db, "wareinfo", "sndibarcode", "id = " + wareid, null);
                                    if (TextUtils.isEmpty(snd))
                                        snd = barcode;
                                    cv.put("warebarcode", snd);
                                } else {
                                    String sgli = pubUtils.sltGetFieldAsString(db, "wareinfo", "sglibarcode", "id = " + wareid, null);
                                    if (TextUtils.isEmpty(sgli))
                                        sgli = barcode;
                                    cv.put("warebarcode", sgli);
                                }
                            } else {
                                cv.put("warebarcode", saleOrders.get(i).getWareBarCode());
                            }
                            String s = saleOrders.get(i).getWareName();
                            // A line covering several wares (a comma after the first id) gets the
                            // "等商品" suffix once. For example, "Tea" with ids "3,7" is stored as
                            // "Tea等商品", and a name that already has the suffix is kept as it is.
                            if (saleOrders.get(i).getWareids().indexOf(",") > 0) {
                                if (s.indexOf("等商品") > 0)
                                    cv.put("warename", s);
                                else
                                    cv.put("warename", s + "等商品");
                            } else
                                cv.put("warename", s);
                            cv.put("wareunit", saleOrders.get(i).getWareUnit());
                            cv.put("warespec", saleOrders.get(i).getWareSpec());
                            cv.put("fstpackgene", saleOrders.get(i).getFstPackgene());
                            cv.put("sndpackgene", saleOrders.get(i).getSndPackgene());
                            cv.put("fstsale", saleOrders.get(i).getFstSale());
                            cv.put("smlsale", saleOrders.get(i).getSmlSale());
                            cv.put("fstnumber", saleOrders.get(i).getFstNumber());
                            cv.put("smlnumber", saleOrders.get(i).getSmlNumber());
                            cv.put("totalsale", saleOrders.get(i).getTotalSale());
                            cv.put("descnum", saleOrders.get(i).getDescNum());
                            cv.put("normalsmlsale", saleOrders.get(i).getNormalSmalSale());
                            cv.put("swwareids", saleOrders.get(i).getWareids());
                            // The memo goes on the priced row only when the line has no gift;
                            // otherwise the gift row carries it.
                            if (pubUtils.getdouble(saleOrders.get(i).getGiftNum()) == 0)
                                cv.put("DetailMemo", TextUtils.isEmpty(saleOrders.get(i).getMemo()) ? "" : saleOrders.get(i).getMemo());
                            else
                                cv.put("DetailMemo", "");
                            if (billType == 0 || billType == 21)
                                cv.put("chosebillno", "");
                            cv.put("fstunit", saleOrders.get(i).getFstUnit());
                            cv.put("sndunit", saleOrders.get(i).getSndUnit());
                            cv.put("fststocknum", saleOrders.get(i).getFstStock());
                            cv.put("colorcode", "0");
                            cv.put("colorname", "");
                            cv.put("mark", 0);
                            db.insert("tmp_possale", null, cv);
                        }
                        if (pubUtils.getdouble(saleOrders.get(i).getSmlGiftNum()) != 0) {
                            ContentValues cv2 = new ContentValues();
                            cv2.put("storehouseid", publicValues.getLocalStoreID());
                            cv2.put("buyer", publicValues.getBuyerID());
                            cv2.put("customerid", ctmIDString);
                            cv2.put("customername", ctmNameString);
                            cv2.put("flowno", publicValues.getFlowNo());
                            cv2.put("machineno", publicValues.getTerminalNo());
                            cv2.put("wareid", saleOrders.get(i).getWareId());
                            cv2.put("warecode", saleOrders.get(i).getWareCode());
                            if (isFstBar) {
                                String wareid = saleOrders.get(i).getWareId();
                                String str = "(select case when length(ifnull(c_warecode,''))=0 then ibarcode else c_warecode end ibarcode from wareinfo w left join (select c_warecode,wareid from customer_ware where customerid = " + ctmIDString + ")c on w.id = c.wareid where id = " + wareid + ")";
                                String barcode = pubUtils.sltGetFieldAsString(db, str, "ibarcode", null, null);
                                String[] num = saleOrders.get(i).getGiftNum().split("\\.");
                                if (pubUtils.getInt(num[0]) > 0) {
                                    String fst = pubUtils.sltGetFieldAsString(db, "wareinfo", "fstibarcode", "id = " + wareid, null);
                                    if (TextUtils.isEmpty(fst))
                                        fst = barcode;
                                    cv2.put("warebarcode", fst);
                                } else if (pubUtils.getInt(num[1]) > 0) {
                                    String snd = pubUtils.sltGetFieldAsString(db, "wareinfo", "sndibarcode", "id = " + wareid, null);
                                    if (TextUtils.isEmpty(snd))
                                        snd = barcode;
                                    cv2.put("warebarcode", snd);
                                } else {
                                    String sgli = pubUtils.sltGetFieldAsString(db, "wareinfo", "sglibarcode", "id = " + wareid, null);
                                    if (TextUtils.isEmpty(sgli))
                                        sgli = barcode;
                                    cv2.put("warebarcode", sgli);
                                }
                            } else {
                                cv2.put("warebarcode", saleOrders.get(i).getWareBarCode());
                            }
                            String s_ = saleOrders.get(i).getWareName();
                            if (saleOrders.get(i).getWareids().indexOf(",") > 0) {
                                if (s_.indexOf("等商品") > 0)
                                    cv2.put("warename", s_);
                                else
                                    cv2.put("warename", s_ + "等商品");
                            } else
                                cv2.put("warename", s_);
                            cv2.put("wareunit", saleOrders.get(i).getWareUnit());
                            cv2.put("warespec", saleOrders.get(i).getWareSpec());
                            cv2.put("fstpackgene", saleOrders.get(i).getFstPackgene());
                            cv2.put("sndpackgene", saleOrders.get(i).getSndPackgene());
                            cv2.put("fstsale", 0);
                            cv2.put("smlsale", 0);
                            cv2.put("fstnumber", saleOrders.get(i).getGiftNum());
                            cv2.put("smlnumber", saleOrders.get(i).getSmlGiftNum());
                            cv2.put("totalsale", 0);
                            cv2.put("descnum", saleOrders.get(i).getGiftNumDesc());
                            cv2.put("productdate", saleOrders.get(i).getGiftproduct());
                            cv2.put("swwareids", saleOrders.get(i).getWareids());
                            cv2.put("billtype", saleOrders.get(i).getBillType());
                            cv2.put("normalsmlsale", saleOrders.get(i).getNormalSmalSale());
                            cv2.put("fstunit", saleOrders.get(i).getFstUnit());
                            cv2.put("sndunit", saleOrders.get(i).getSndUnit());
                            cv2.put("fststocknum", saleOrders.get(i).getFstStock());
                            cv2.put("mark", 1);
                            cv2.put("DetailMemo", saleOrders.get(i).getMemo());
                            db.insert("tmp_possale", null, cv2);
                            cv2.clear();
                        }
                    }
                    cv.clear();
                } else {
                    if (addWares == null) {
                        addWares = new ArrayList<>();
                    }
                    addWares.add(saleOrders.get(i).getWareName());
                }
            }

            // Reached only when every line was written. On an exception, endTransaction rolls
            // back, the guard resets and save is not called.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ToastUtil.showShort(this, "保存失败，请重新保存!");
            isClickSave = true;
            return;
        } finally {
            db.endTransaction();
        }

        // Every line had a quantity, so save continues. Otherwise "ignore" continues with the
        // written lines, and "add" returns to editing with the guard reset.
        if (addWares == null || addWares.size() == 0) {
            save();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(MoveFromStockActivity1.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("以下商品还没填写数量!")
                    .setMessage(addWares.toString())
                    .setCancelable(false)
                    .setPositiveButton("忽略",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    save();
                                }
                            }).setNegativeButton("添加", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            isClickSave = true;
                        }
                    }).create();
            alertDialog.show();
        }
    }

	/**
	 * Checks that requests and returns do not use more than the stock allows, unless code is set.
	 * It then asks before converting the temp rows into a bill, uploading and optionally printing.
	 * Presales skip that dialog, hand their total back to the caller and finish.
	 */
	private void save() {

		String str1 = "";

		StringBuffer localStringBuffer = new StringBuffer(); // 消息框信息
		// 出库库存不能为负判断
		if (!code && (this.billType == 5 || this.billType == 6)) {
			// The shortage check runs only for requests and returns, and only when code is off.
			localStringBuffer = new StringBuffer();

			if (billType == 5) {
				// Sums smlnumber per ware in tmp_waremove and compares it with wareinfo's
				// mainStocknum, with negative stock counted as 0. Both numbers are rendered as
				// big, middle and small units, joined with '零' when a small part follows. With
				// integer values, 53 used at pack factors 24 and 6 gives 2 big, 0 middle and 5
				// small. Only wares with usednum > mainStocknum are returned.
				str1 = new StringBuffer(
						"select wareid,name,case when usednum=0 then '0' else ''||case when fstnum<>0 then fstnum||fstunit else '' end ")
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
				// With production dates, usage and local batch stock are grouped per ware and
				// date, so a shortage on one date shows even when the ware's total is enough.
				if (choseProductdate) {
					str1 = new StringBuffer(
							"select wareid,warename,case when usednum=0 then '0' else ''||case when fstnum<>0 then fstnum||fstunit else '' end ")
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
									.append("where usednum>stocknum").toString();
				} else {
					// Without production dates, each ware's usage is compared with its total local
					// batch stock.
					str1 = new StringBuffer(
							"select wareid,warename,case when usednum=0 then '0' else ''||case when fstnum<>0 then fstnum||fstunit else '' end ")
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
			}

			Cursor cursor = null;
			try {
				StringBuffer localstr = new StringBuffer();
				cursor = db.rawQuery(str1, null);// 查不能出库的商品
				if (cursor.getCount() > 0) {
					// In date mode, a ware without shelf life (availabledays 0) is reported only
					// when its total usage exceeds its total stock. A ware with shelf life is
					// reported for each short date, with the date in brackets.
					while (cursor.moveToNext()) {
						// 按生产日期校验时，库存按生产日期关联查询
						if (choseProductdate && (this.billType == 6 || this.billType == 61)) {
							// 查询保质期
							int availabledays = pubUtils.sltGetFieldAsInteger(getApplicationContext(), "wareinfo",
									"availabledays", "id = " + cursor.getInt(0), null);
							if (availabledays == 0) {// 无保质期：使用总数比商品总库存大的才提示
								int a = pubUtils.sltGetFieldAsInteger(getApplicationContext(),
										"(select usenum,ifnull(stock,0) stock from (select sum(smlnumber) usenum,wareid from tmp_waremove group by wareid) t left join (select wareid,sum(stock_num) stock from warebatchtime where wareid ="
												+ cursor.getInt(0) + ")e on t.wareid = e.wareid where t.wareid = "
												+ cursor.getInt(0) + ")",
										"count(*)", "usenum>stock", null);
								if (a > 0) {
									localstr.append(cursor.getString(1)).append("[").append(cursor.getString(6))
											.append("]").append("  ")
											.append(cursor.getString(cursor.getColumnIndex("packgene_num"))).append("(")
											.append(cursor.getString(cursor.getColumnIndex("packgene_num1"))).append(")")
											.append("\n");
								}
							} else {// 有保质期：按生产日期库存不足的都要添加到提示信息
								localstr.append(cursor.getString(1)).append("[").append(cursor.getString(6)).append("]")
										.append("  ")
										.append(cursor.getString(cursor.getColumnIndex("packgene_num"))).append("(")
										.append(cursor.getString(cursor.getColumnIndex("packgene_num1"))).append(")")
										.append("\n");
							}
						} else {// 不按生产日期校验
							localstr.append(cursor.getString(1)).append("  ")
									.append(cursor.getString(cursor.getColumnIndex("packgene_num"))).append("(")
									.append(cursor.getString(cursor.getColumnIndex("packgene_num1"))).append(")")
									.append("\n");
						}

					}
					localStringBuffer.append(localstr);
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Any shortage is shown, and the save stops with the guard reset.
			if (localStringBuffer.length() > 0) {
				AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setTitle("以下商品库存不足:").setMessage(localStringBuffer)
						.setPositiveButton("确定", null).setCancelable(false).create();
				dialog.show();
				isClickSave = true;
				return;
			}
		}
		// Confirm dialog. It hands the temp rows to pubUtils.sqlite_Tmp_waremoveToWaremove; an id
		// above 0 counts as success, after which the upload starts and, if ticked, that bill id is
		// printed.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		View view = View.inflate(this, R.layout.checkbox_layout, null);
		final CheckBox cbPrint = (CheckBox) view.findViewById(R.id.cb_print);

		builder.setView(view);
		builder.setTitle("温馨提示!").setMessage("是否保存申请数据？");
		builder.setCancelable(false);
		// 处理单据类型的提交
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isClickSave = true;
				if (isClick) {
					isClick = false;
					Integer lastID = pubUtils.sqlite_Tmp_waremoveToWaremove(MoveFromStockActivity1.this,
							publicValues.getOperatorCode(), publicValues.getOperatorName(), publicValues.getTerminalNo(),
							publicValues.getOperatorID(), publicValues, billType,
							billMemoEditText.getText().toString());
					if (lastID > 0) {
						Toast.makeText(MoveFromStockActivity1.this, "数据已保存到本地", Toast.LENGTH_SHORT).show();

						upDataToServer();

						if (cbPrint.isChecked()) {
							if (SrhBTDevices()) {
								PrnWareMoveBill(lastID);
							}
						}
						isUpdate = true;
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
		// tmp_waremove types confirm in the dialog; tmp_possale types skip it.
		if (tableNameString.equals(this.TMP_WAREMOVE_TABLENAME)) {
			// 普通状态
			builder.create().show();

		} else if (tableNameString.equals(this.TMP_POSSALE_TABLENAME)) {
			// 零售保存去结算
			isClickSave = true;
			// Signed total of the presale rows: billtype 1 and 4 count negative, 2 counts zero,
			// and every other type counts positive. For example, a type 9 row of 10 and a type 1
			// row of 4 give 6.00.
			Double totalmoney = pubUtils.round(pubUtils.sltGetFieldAsDouble(this, TMP_POSSALE_TABLENAME,
					"ifnull(sum(case when billtype=1 then -1*totalsale when billtype=2 then 0 when billtype=4 then -1*totalsale else totalsale end),0)",
					null, null), 2);
			// A presale hands back its total, customer, store, buyer and memo as the result and
			// finishes.
			if (this.billType == 9) {
				Intent intent = new Intent();
				intent.putExtra("billmoney", totalmoney);
				intent.putExtra("customerid", pubUtils.getInt(ctmIDString));
				intent.putExtra("customername", ctmNameString);
				intent.putExtra("storename", publicValues.getLocalStoreName());
				intent.putExtra("buyername", publicValues.getBuyerName());
				intent.putExtra("billmemo",
						billMemoEditText.getText() == null ? "" : billMemoEditText.getText().toString());
				setResult(RESULT_OK, intent); // -- 该参数表示结果已经返回
				finish();
			}
		}
	}

	/**
	 * Shows wareinfo's updatetime, read as epoch milliseconds, as "yyyy-MM-dd HH:mm:ss". An empty
	 * value, "0" or a value that does not parse shows the no-data text instead.
	 */
	private void timeTextviewSetText() {
		String time = pubUtils.sltGetFieldAsString(this, "wareinfo", "updatetime", null, null);
		try {
			if (time.equals("") || time.equals("0"))
				timeTextview.setText("(未获取商品信息)");
			else {
				long a = Long.parseLong(time);
				Date date = new Date(a);

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				timeTextview.setText(dateFormat.format(date));
			}
		} catch (Exception e) {
			timeTextview.setText("(未获取商品信息)");
		}
	}

	/*********************************** 下载商品数据 **********************************/
	// 提示正在下载
	private void downLoadMainData() {
		// pd1 cannot be cancelled by the user; only the final 606 or 404 message closes it.
		pd1 = new ProgressDialog(this);
		pd1.setTitle("下载主库房商品数据");
		pd1.setMessage("正在下载，请稍候...");
		pd1.setCancelable(false);
		pd1.show();
		getMainData();
	}

	/**
	 * Downloads the request store's stock on a pool thread and posts 606 on success or 404 on
	 * failure. Message 404 may call this method again.
	 */
	private void getMainData() {
		Runnable networkTask = new Runnable() {
			@Override
			public void run() {
				isSuccess = pubUtils.getStockNum(MoveFromStockActivity1.this, outStorehouseID,
						publicValues.getSrvUrl(), true);
				if (isSuccess) {
					handler.sendEmptyMessage(606);
				} else {
					handler.sendEmptyMessage(404);
				}
			}
		};
		ThreadPoolManager.getInstance().execute(networkTask);
	}

	/***************************** 关闭窗体 **********************************/
	protected void closeWindow1() {
		// Presale exit. It counts this customer's type 9 rows; if there are rows or chosen lines,
		// it asks first and deletes only those rows on confirm.
		int newworksubmitNum = pubUtils.sltGetFieldAsInteger(MoveFromStockActivity1.this, tableNameString,
				"ifnull(count(*),0)", "billtype=? and customerid =?", new String[] { "9", ctmIDString });
		int wareIdsCount = wareIds.size();
		if (newworksubmitNum > 0 || wareIdsCount > 0) {
			AlertDialog dialog = new AlertDialog.Builder(MoveFromStockActivity1.this, AlertDialog.THEME_HOLO_LIGHT)
					.create();
			dialog.setTitle("询问");
			dialog.setMessage("退出将清除已录入商品，是否退出？");
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					db.delete(tableNameString, "billtype=? and customerid =?", new String[] { "9", ctmIDString });
					finish();
				}
			});
			dialog.show();
		} else {
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key acts, so auto-repeat does not stack exit
		// dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (billType == 9)
				closeWindow1();
			else
				closeWindow();
		}
		// Back is consumed; other keys get default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {

		// Closes the last cursor opened by openChosedWares, releases the shared database, and
		// closes the printer socket when connected.
		if (wareCursor != null && (!wareCursor.isClosed())) {
			wareCursor.close();
		}

		DatabaseManager.getInstance().closeDatabase();

		if (isConnection)
			MoveFromStockActivity1.disconnect();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
		// Puts publicValues' data mode back to the value read in onCreate.
		publicValues.setGetDataMode(getDataStyle);
	}

	@Override
	public void onResume() {
		// updaBubble sets the count from saleOrders, but the count and total below are then
		// overwritten from the temp table. After a resume they therefore reflect stored rows: 3
		// chosen lines with 2 stored rows display 2.
		updaBubble();
		if (dlHad.isDrawerOpen(Gravity.RIGHT))
			openChosedWares1();

		// The ware-list adapters are refreshed only while a kind or search list is shown, not in
		// the chosen or scan view.
		if (!(currWareKindID.equals(SCHOSEDWARES) || currWareKindID
				.equals(SSCANCODE))) {
			if (publicValues.getEditWareType() == 0) {
				if (madapter != null)
					madapter.notifyDataSetChanged();
			} else {
				if (madapter1 != null)
					madapter1.notifyDataSetChanged();

			}
		}
		MobclickAgent.onResume(this);

		double curtotalSale = pubUtils.sltGetFieldAsDouble(this,
				tableNameString, "ifnull(sum(totalsale),0)", null, null);
		int curReccnt = pubUtils.sltGetFieldAsInteger(this, tableNameString,
				"ifnull(count(*),0)", null, null);

		recCntTextView.setText(String.valueOf(curReccnt));
		totalMoneyTextView.setText(String.valueOf(pubUtils.round(curtotalSale,
				2)));


		clearCurrFoucs();
		super.onResume();
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Replies without data are ignored for every request code.
		if (data != null) {
			switch (requestCode) {
			// 999 comes from EditWare2 opened from getWareInfos or IntentToEditWare2; myPos names
			// the line to refresh.
			case 999:
				updataCurrView(0);

				break;
			// 8888 comes from EditWare22. Only saleOrders is replaced; wareIds is kept.
			case 8888:
				saleOrders = data.getParcelableArrayListExtra("saleorders");

				break;
			// The scanned code fills the search box and sScanResult, then the SSCANCODE search
			// runs.
			case SCANACTIVITY_CODE:// 拍照得到条形码
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					srhWaresEditText.setText(bundle.getString("result"));
					sScanResult = bundle.getString("result");
					queryBuilderTextView.setText("条码="
							+ bundle.getString("result"));
					currWareKindID = SSCANCODE;
					SrhWareOrKinds();
				}
				break;

			case IMPORT_SALERTNWARES:
				srhWaresEditText.setText("");
				queryBuilderTextView.setText("已选商品");
				currWareKindID = SCHOSEDWARES;
				saleOrders = data.getParcelableArrayListExtra("saleorders");
				wareIds = data.getStringArrayListExtra("ids");

				break;
			case IMPORT_SALEWARES:
				srhWaresEditText.setText("");
				queryBuilderTextView.setText("已选商品");
				currWareKindID = SCHOSEDWARES;
				saleOrders = data.getParcelableArrayListExtra("saleorders");
				wareIds = data.getStringArrayListExtra("ids");

				break;
			case CHOSE_STNSTORE:// 选择库房
				// Applies only when resultCode is 0. storeinfo has the form "id,name": "12,North"
				// gives id 12 and name North. A change of request store downloads that store's
				// stock.
				if (resultCode == 0) {
					String strStoreIDAndName = data.getStringExtra("storeinfo")
							.split("\\,")[1];

					if (billType == 5) {
						outStorehouseID = Integer.valueOf(data.getStringExtra(
								"storeinfo").split("\\,")[0]);
						outStoreName = strStoreIDAndName;
						tv_stnStoreName.setText("要货库房：" + strStoreIDAndName);

						publicValues
								.setMoveInStoreID1(outStorehouseID);
						publicValues
								.setMoveInStoreName1(outStoreName);
						downLoadMainData();
					} else if (billType == 6) {
						inStorehouseID = Integer.valueOf(data.getStringExtra(
								"storeinfo").split("\\,")[0]);
						inStoreName = strStoreIDAndName;
						tv_stnStoreName.setText("退货库房：" + strStoreIDAndName);
						publicValues.setStnStoreID1(inStorehouseID);
						publicValues.setStnStoreName1(inStoreName);
					}
				}
				break;

			// 蓝牙开关
			case REQUEST_ENABLE_BT:
				if (resultCode == Activity.RESULT_OK) {
					mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				} else {
					Toast.makeText(this, R.string.bt_not_enabled_leaving,
							Toast.LENGTH_SHORT).show();
				}
				break;
			// 连接蓝牙
			case REQUEST_CONNECT_DEVICE:
				// Keeps the picked device's name and address, resolves the device and connects on
				// the main thread.
				if (resultCode == Activity.RESULT_OK) {
					String address = "";
					if (data.getExtras().getString(
							BTDeviceListActivity.EXTRA_DEVICE_ADDRESS) != null) {
						address = data.getExtras().getString(
								BTDeviceListActivity.EXTRA_DEVICE_ADDRESS);
					}
					String name = "";
					if (data.getExtras().getString(
							BTDeviceListActivity.EXTRA_DEVICE_NAME) != null) {
						name = data.getExtras().getString(
								BTDeviceListActivity.EXTRA_DEVICE_NAME);
					}
					btName = name;
					btAdr = address;
					bluetoothDevice = mBluetoothAdapter
							.getRemoteDevice(address);
					connect();
				}
				break;
			case SAVEDATAS_CODE:
				srhWaresEditText.setText("");
				queryBuilderTextView.setText("已选商品");
				currWareKindID = SCHOSEDWARES;
				break;
			// 8 comes from the tmp_possale editor; updataCurrView(1) finds the line by the current
			// ware.
			case 8:
				updataCurrView(1);

				break;
			}
		}
	}

	/**
	 * Reloads one line of saleOrders from the temp table after an edit screen returns. With 1, the
	 * line is found through the ware at currPosition in wareInfos; with 0, the myPos already set
	 * is used. A ware with no rows left is dropped from both lists.
	 */
	private void updataCurrView(int isOnlyUpdateCurrView) {
		if (isOnlyUpdateCurrView == 1) {
			int currid = wareInfos.get(currPosition).getWareId();
			int exitIndex = wareIds.indexOf((currid + ""));
			if (exitIndex >= 0) {
				for (int i = 0; i < wareIds.size(); i++) {
					int exitid = pubUtils.getInt(saleOrders.get(i).getWareId());
					if (currid == exitid) {
						myPos = i;
						break;
					}
				}
			}
		}

		if (myPos != -1) {

			Cursor c = null;

			try {
				// Presale rows are ordered by small price descending, so the priced row comes
				// first and the gift row, priced 0, comes second.
				if (billType == 9)

					c = db.rawQuery(
							"select fstsale,smlsale,fstnumber,descnum,smlnumber,totalsale,billtype,DetailMemo,productdate,swwareids from tmp_possale where wareid = "
									+ saleOrders.get(myPos).getWareId()
									+ " and "
									+ (billType == 0 ? " billtype in (0,21)"
											: (billType == 1 ? " billtype in (1,12)"
													: " billtype = " + billType))
									+ " order by smlsale desc", null);
				else

					c = db.rawQuery(
							"select fstsale,smlsale,fstnumber,descnum,smlnumber,totalsale,memo,productdate from tmp_waremove where wareid = "
									+ saleOrders.get(myPos).getWareId()
									+ " order by smlsale desc", null);

				// No rows means the edit removed the ware, so the line and its id are removed.
				if (c.getCount() > 0) {
					String dproductdate = "";
					String productdate = "";
					while (c.moveToNext()) {
						if (c.isFirst()) {
							saleOrders.get(myPos).setFstSale(c.getString(0));
							saleOrders.get(myPos).setSmlSale(
									c.getString(1));

							saleOrders.get(myPos).setFstNumber(c.getString(2));
							saleOrders.get(myPos).setDescNum(c.getString(3));
							saleOrders.get(myPos)
									.setSmlNumber(c.getString(4));
							saleOrders.get(myPos).setTotalSale(c.getString(5));
							if (billType == 9) {
								saleOrders.get(myPos).setWareids(
										c.getString(9));
								saleOrders.get(myPos).setBillType(
										c.getString(6));
								saleOrders.get(myPos).setMemo(c.getString(7));

								// A first row with small price 0 means only a gift row exists. The
								// sold quantity becomes "0.0.0" and the row fills the gift fields
								// instead.
								if (pubUtils.getdouble(c.getString(1)) == 0) {

									saleOrders.get(myPos)
											.setFstNumber(
													"0" + "." + "0" + "."
															+ "0");
									saleOrders.get(myPos).setDescNum("");
									saleOrders.get(myPos).setSmlNumber(
											"0");

									saleOrders.get(myPos).setGiftNum(
											c.getString(2));
									saleOrders.get(myPos).setGiftNumDesc(
											c.getString(3));

									saleOrders.get(myPos).setSmlGiftNum(
											c.getString(4));
									productdate = c.getString(8);
									dproductdate = "";
								} else {
									dproductdate = c.getString(8);
									saleOrders
											.get(myPos)
											.setGiftNum(
													"0" + "." + "0" + "."
															+ "0");
									saleOrders.get(myPos).setGiftNumDesc("");
									saleOrders.get(myPos).setSmlGiftNum(
											"0");
								}

							} else {
								dproductdate = c.getString(7);
								saleOrders.get(myPos).setMemo(c.getString(6));
								saleOrders.get(myPos).setProductdate(c.getString(7));

							}

						} else {
							productdate = c.getString(8);
							saleOrders.get(myPos).setGiftNum(c.getString(2));
							saleOrders.get(myPos).setGiftNumDesc(
									c.getString(3));
							saleOrders.get(myPos)
									.setSmlGiftNum(c.getString(4));

							saleOrders.get(myPos).setMemo(c.getString(7));
						}
					}

					// The sold row's date becomes the line's date, and the gift row's date becomes
					// its gift date.
					saleOrders.get(myPos).setProductdate(dproductdate);
					saleOrders.get(myPos).setGiftproduct(productdate);
				} else {

					wareIds.remove(saleOrders.get(myPos).getWareId());
					saleOrders.remove(myPos);
				}
				updaBubble();

				// With 0 the whole list redraws; with 1 only the row at currPosition redraws.
				if (publicValues.getEditWareType() == 0) {
					if (isOnlyUpdateCurrView == 0)
						madapter.notifyDataSetChanged();
					else
						madapter.updataView(currPosition, lvWares, wareIds);
				} else {
					if (isOnlyUpdateCurrView == 0)
						madapter1.notifyDataSetChanged();
					else
						madapter1.updataView(currPosition, lvWares, false,
								saleOrders, wareIds);

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}

	/**
	 * Fills a return with every ware the local store holds, adding one tmp_waremove row and one
	 * line per ware, each with its whole stock as the quantity. The server's list is only compared
	 * with the local one and reported on; it does not change what is written.
	 */
	private void appeCurrStockNum() {
		// 取服务端库存会阻塞，在线程中取，取到后回到界面线程写入；取数期间显示进度框，不能重复加载
		pd = new ProgressDialog(this);
		pd.setTitle("获取数据");
		pd.setMessage("正在从服务器获取数据，请稍候...");
		pd.show();
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {

		final ArrayList<HashMap<String, String>> servListGoods;
		final int isgetdatasucess;
		String divWareIds = "";
		// Network and ping checks come first. Without them servListGoods stays null and
		// isgetdatasucess stays 0.
		if (NetworkUtils.isConnected()) {
			if (NetworkUtils.isAvailableByPing()) {
				servListGoods = httpConn.getTableInfos(
						"getTableContexts",
						pubUtils.getChoseWareSql2(divWareIds,
								publicValues.getLocalStoreID() + ""),
						"ID,NAME,PACKGENE_NUM,REMAINSTOCKNUM",
						publicValues.getSrvUrl());
				isgetdatasucess = 1;
			} else {
				servListGoods = null;
				isgetdatasucess = 0;
			}
		} else {
			servListGoods = null;
			isgetdatasucess = 0;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

		// Back on the main thread, the progress dialog closes before the local cursor is read,
		// whether or not the server answered.
		pd.dismiss();
		ContentValues cv = null;
		int index = 0;
		Cursor wareCursor = null;
		// With code set, non-zero stock (negative too) is loaded; otherwise only positive stock.
		// Rows are ordered by code.
		if(code)
			wareCursor = db.query("(select w.*,ifnull(sum(t.stock_num),0) stock_num,t.productdate pro from wareinfo w left join warebatchtime t on w.id = t.wareid where stock_num <> 0 group by wareid)",null,"stock_num <> 0",null,null,null,"code",null);
		else
			wareCursor = db.query("(select w.*,ifnull(sum(t.stock_num),0) stock_num,t.productdate pro from wareinfo w left join warebatchtime t on w.id = t.wareid where stock_num <> 0 group by wareid)",null,"stock_num > 0",null,null,null,"code",null);
		// A server row count that differs from the local one is reported once, before the per-row
		// checks.
		if (servListGoods != null ) {
			if(servListGoods.size() != wareCursor.getCount())
			{
				ToastUtil.showShort(MoveFromStockActivity1.this, "本地库存与服务端库存不同");
			}
			else if(wareCursor.getCount() > 0 && isgetdatasucess == 0)
				ToastUtil.showShort(MoveFromStockActivity1.this, "本地库存与服务端库存不同");
		}
		else
		{
			if (isgetdatasucess == 0) {
				ToastUtil.showShort(MoveFromStockActivity1.this, "获取服务端数据失败");
			}
		}
		while (wareCursor.moveToNext()) {

			double FstPackGene = wareCursor.getDouble(wareCursor
					.getColumnIndex("fstpackgene"));

			double SndPackGene = wareCursor.getDouble(wareCursor
					.getColumnIndex("sndpackgene"));

			double smlBatchPrice = wareCursor.getDouble(wareCursor
					.getColumnIndex("smlbatchprice"));
			String fstUnit = wareCursor.getString(wareCursor
					.getColumnIndex("fstunit"));

			String sndUnit = wareCursor.getString(wareCursor
					.getColumnIndex("sndunit"));

			String smallUnit = wareCursor.getString(wareCursor
					.getColumnIndex("smallunit"));

			double fstSale = 0;
			// Big-unit price is the small price when the pack factor is 0 or less, or exactly 1;
			// otherwise it is price times factor, rounded to 2 places. For example, 1.25 at 24
			// gives 30.0.
			fstSale = (FstPackGene <= 0 || FstPackGene == 1 ? smlBatchPrice
					: pubUtils.round(smlBatchPrice * FstPackGene, 2));

			double smlSale = wareCursor.getDouble(wareCursor
					.getColumnIndex("smlbatchprice"));

			// The line total is the whole stock at the small price: 53 at 1.25 gives 66.25.
			double totalSale = pubUtils.round(
					wareCursor.getDouble(wareCursor.getColumnIndex("stock_num"))
							* smlSale, 2);

			double smlNumber = wareCursor.getDouble(wareCursor
					.getColumnIndex("stock_num"));

			// Server rows are compared by position, so the nth server row is checked against the
			// nth local row.
			if (servListGoods != null  && index < servListGoods.size()) {
				String dsmlnum = servListGoods
						.get(index).get("REMAINSTOCKNUM");
				if (pubUtils.compareTo(pubUtils.getdouble(dsmlnum),
						smlNumber) != 0) {
					ToastUtil.showShort(
							MoveFromStockActivity1.this,
							servListGoods.get(index).get("NAME")
									+ "本地库存与服务端库存不符"
									+ servListGoods
											.get(index)
											.get("PACKGENE_NUM"));

				}
			}

			index++;
			// pubUtils.SmlToFst turns the small count into the "big.middle.small" quantity string,
			// and FstNumChanToDescNum renders it with unit names. That text also fills the stock
			// field below.
			String fstNumber = pubUtils.SmlToFst(smlNumber, FstPackGene,
					SndPackGene);

			String descNum = pubUtils.FstNumChanToDescNum(fstNumber, fstUnit,
					sndUnit, smallUnit);
			cv = new ContentValues();
			// The out store is the local store, and the in store is the return store chosen on
			// this screen.
			cv.put("out_storeid", publicValues.getLocalStoreID());
			cv.put("out_storename", publicValues.getLocalStoreName());

			cv.put("in_storeid", inStorehouseID);
			cv.put("in_storename", inStoreName);
			cv.put("buyer", publicValues.getBuyerID());
			cv.put("buyername", publicValues.getBuyerName());
			cv.put("flowno", publicValues.getFlowNo());
			cv.put("machineno", publicValues.getTerminalNo());// 机器号

			cv.put("wareid", wareCursor.getInt(wareCursor.getColumnIndex("id")));
			cv.put("warecode",
					wareCursor.getString(wareCursor.getColumnIndex("code")));
			cv.put("warebarcode",
					wareCursor.getString(wareCursor.getColumnIndex("ibarcode")));
			cv.put("warename",
					wareCursor.getString(wareCursor.getColumnIndex("name")));
			cv.put("wareunit",
					wareCursor.getString(wareCursor.getColumnIndex("smallunit")));
			cv.put("warespec",
					wareCursor.getString(wareCursor.getColumnIndex("basicspec")));

			cv.put("productdate",
					wareCursor.getString(wareCursor.getColumnIndex("pro")));

			cv.put("fstpackgene",
					wareCursor.getDouble(wareCursor.getColumnIndex("fstpackgene")));

			cv.put("sndpackgene",
					wareCursor.getDouble(wareCursor.getColumnIndex("sndpackgene")));

			cv.put("fstsale", fstSale);
			cv.put("smlsale", smlBatchPrice);

			cv.put("fstnumber", fstNumber);
			cv.put("smlnumber", smlNumber);
			cv.put("totalsale", totalSale);

			cv.put("descnum", descNum);

			cv.put("fstunit", fstUnit);
			cv.put("sndunit", sndUnit);
			// mark "0" is the value handler1 deletes once the upload succeeds.
			cv.put("mark", "0");
			cv.put("fststocknum", descNum);
			cv.put("smlstocknum", smlNumber);

			cv.put("memo", billMemoEditText.getText().toString());
			db.insert("tmp_waremove", null, cv);

			// smlbatchprice is added after the insert, so it stays out of tmp_waremove but reaches
			// addWaresToSales as the line's normal price.
			cv.put("smlbatchprice",
					wareCursor.getString(wareCursor.getColumnIndex("smlbatchprice")));
			addWaresToSales(cv);
		}
		wareCursor.close();

		// Switches to the chosen view, so the imported lines show at once.
		srhWaresEditText.setText("");
		queryBuilderTextView.setText("已选商品");
		currWareKindID = SCHOSEDWARES;
		openChosedWares();
		updaBubble();
			}
		});
			}
		});
	}

	private void LoadData() {

		// Reads the saved printer name and address. Both default to empty, and SrhBTDevices
		// refuses to print with an empty address.
		SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
		btName = preferences.getString("bluetoothname", "");
		btAdr = preferences.getString("bluetoothaddress", "");

	}

	@Override
	public void onStart() {

		// Offers to turn Bluetooth on when it is off, unless the user chose "ignore" before, which
		// stores false under "blooth".
		SharedPreferences preferences = getSharedPreferences("blooth", MODE_PRIVATE);
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			if (preferences.getBoolean("blooth", true)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				AlertDialog dialog = builder
						.setTitle("温馨提示!")
						.setMessage("蓝牙未连接，是否连接")
						.setPositiveButton("连接",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										openBluetooth(MoveFromStockActivity1.this);

									}
								})
						.setNegativeButton("忽略",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										getSharedPreferences("blooth", MODE_PRIVATE).edit()
												.putBoolean("blooth", false)
												.commit();

									}
								}).create();
				dialog.show();
			}
		}
		super.onStart();
	}

	/**
	 * 关闭资料输入窗口
	 * 当表中的有数据，提示用户，是否退出。
	 */
	private void closeWindow() {

		/* 判断是否有数据，如果没有，则直接退出 */
		int count = pubUtils.sltGetFieldAsInteger(this, tableNameString,
				"ifnull(count(*),0)", "out_storeid=? and in_storeid=?",
				new String[] { String.valueOf(outStorehouseID).toString(),
						String.valueOf(inStorehouseID).toString() });

		int count1 = wareIds.size();

		// Counts temp rows for the current store pair plus the chosen lines. On confirm, the whole
		// temp table is emptied, not just that pair.
		if (count > 0 || count1 > 0) {
			AlertDialog dialog = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT).create();
			dialog.setTitle("询问");
			dialog.setMessage("退出将清除已录入商品，是否退出？");
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					db.delete(tableNameString, null, null);
					finish();
				}
			});

			dialog.show();
		} else {
			finish();
		}
	}

	/**
	 * 更新气泡数字.
	 */
	private void updaBubble() {
		// The bubble is hidden at 0 lines; the totals are then recomputed by getNum.
		int count = saleOrders.size();
		recCntTextView.setText(String.valueOf(count));
		if (count > 0) {
			bubbleTextView.setText(count + "");
			bubbleTextView.setVisibility(View.VISIBLE);
		} else {
			bubbleTextView.setText("");
			bubbleTextView.setVisibility(View.GONE);
		}
		getNum();
	}

	/**
	 * 统计已选商品的总金额和总数量.
	 */
	private void getNum() {

		/* 总金额 */
		double totalMoney = 0;
		/* 记录大单位数量个数总计 */
		int fstNum = 0;
		/* 记录小单位数量个数总计 */
		double smlNum = 0;
		/* 记录箱数个数总计 */
		int sndNum = 0;

		// Quantities are kept as "big.middle.small" strings, and the small part may carry its own
		// decimal point, giving a fourth piece.
		for (int i = 0; i < saleOrders.size(); i++) {

			double from = 0;
			double to = 0;
			double smlCount = 0;
			// In big-unit mode, the line's and the gift's parts add to the big, middle and small
			// totals: "1.0.2" with gift "0.0.1" adds 1 big and 3 small. Otherwise only small
			// numbers add, so 24 plus gift 0 adds 24.
			if (publicValues.getCountWareStyle().equals("大单位合计")) {
				String fstNumber = saleOrders.get(i).getFstNumber();

				String giftFstNumber = saleOrders.get(i).getGiftNum();
				if (TextUtils.isEmpty(giftFstNumber)) {
					giftFstNumber = "0.0.0";
				}

				String[] glist = giftFstNumber.split("\\.");
				String[] list = fstNumber.split("\\.");
				fstNum += pubUtils.getInt(list[0]) + pubUtils.getInt(glist[0]);
				sndNum += pubUtils.getInt(glist[1]) + pubUtils.getInt(list[1]);

				if (list.length == 3) {
					smlNum += pubUtils.getdouble(list[2]);
				} else {
					smlNum += pubUtils.getdouble(list[2] + "." + list[3]);
				}

				if (glist.length == 3) {

					smlCount += pubUtils.getdouble(glist[2]);
				} else {
					smlCount += pubUtils.getdouble(glist[2] + "." + glist[3]);

				}
			} else {
				from = pubUtils.getdouble(saleOrders.get(i).getSmlNumber());

				to = pubUtils.getdouble(saleOrders.get(i).getSmlGiftNum());
				smlCount = from + to;
			}

			smlNum += smlCount;

			totalMoney += pubUtils.getdouble(saleOrders.get(i).getTotalSale());
		}

		totalMoneyTextView.setText(pubUtils.round(totalMoney, 2) + "");

		// Parts that are 0 are left out; when all three are 0 the label shows "0件".
		String tot = (fstNum == 0 ? "" : (fstNum + publicValues.getFstWareUnit()))
				+ (sndNum == 0 ? "" : (sndNum + publicValues.getSndUnit()))
				+ (smlNum == 0 ? ""
						: (pubUtils.subZeroAndDot(pubUtils.round(smlNum, 2) + "") + publicValues
								.getSmlUnit()));
		tvTotalNum.setText(tot.equals("") ? "0件" : tot);
	}

	/**
	 * 上传数据入口.
	 */
	private void upDataToServer() {
		// Builds the upload JSON with pubUtils.getWaremoveArray or getSalesArray, chosen by
		// tableNameString. When it comes back null, nothing is sent and handler1 gets no message.
		if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
			getGoodsJsonArray = pubUtils.getWaremoveArray(this, 0, 0);
		} else if (tableNameString.equals(TMP_POSSALE_TABLENAME)) {
			getGoodsJsonArray = pubUtils.getSalesArray(this, 0, 0);
		}

		if (getGoodsJsonArray != null) {
			pd = new ProgressDialog(this);
			pd.setTitle("上传数据");
			pd.setMessage("正在上传数据到服务器，请稍候...");
			if (!isFinishing())// 先判断在进行show
			{
				pd.show();
			}
			ThreadPoolManager.getInstance()
					.execute(new UpDataToServerThread());
		}
	}

	/**
	 * Intent到EditWare2对象页面.
	 *
	 * @param position
	 *            the position
	 */
	protected void IntentToEditWare2(int position) {
		// Opens EditWare2 for the line at position, with its current values and the stock figures
		// last stored in currWareStockNum and smlStore. The reply comes back as 999. path 6 is
		// added after a scan.
		Intent intent = new Intent(this.getApplicationContext(),
				EditWare2.class);
		if (currWareKindID.equals(SSCANCODE)) {

			intent.putExtra("path", 6);

		}
		intent.putExtra("wareid", saleOrders.get(position).getWareId());
		intent.putExtra("warecode", saleOrders.get(position).getWareCode());
		intent.putExtra("warebarcode", saleOrders.get(position).getWareBarCode());
		intent.putExtra("warename", saleOrders.get(position).getWareName());
		intent.putExtra("warespec", saleOrders.get(position).getWareSpec());
		intent.putExtra("fstpackgene", pubUtils.getdouble(saleOrders.get(
				position).getFstPackgene()));
		intent.putExtra("sndpackgene", pubUtils.getdouble(saleOrders.get(
				position).getSndPackgene()));

		intent.putExtra("normalsmlsale", pubUtils.getdouble(saleOrders.get(
				position).getNormalSmalSale()));
		intent.putExtra("fstsale", pubUtils.getdouble(saleOrders.get(position)
				.getFstSale()));
		intent.putExtra("smlsale", pubUtils.getdouble(saleOrders.get(position)
				.getSmlSale()));
		intent.putExtra("fstnumber", saleOrders.get(position).getFstNumber());
		intent.putExtra("totalsale", pubUtils.getdouble(saleOrders.get(position)
				.getTotalSale()));
		intent.putExtra("detailmemo",
				TextUtils.isEmpty(saleOrders.get(position).getMemo()) ? ""
						: saleOrders.get(position).getMemo());
		intent.putExtra("chosebillno", "");
		intent.putExtra("smlunit", saleOrders.get(position).getWareUnit());
		intent.putExtra("fstunit", saleOrders.get(position).getFstUnit());
		intent.putExtra("sndunit", saleOrders.get(position).getSndUnit());
		intent.putExtra("billtype", billType);
		intent.putExtra("ctmid", ctmIDString);
		intent.putExtra("ctmname", ctmNameString);
		intent.putExtra("stocknum", currWareStockNum);
		intent.putExtra("giftproduct", saleOrders.get(position).getGiftproduct());
		intent.putExtra("giftfstnumber", saleOrders.get(position).getGiftNum());
		intent.putExtra("smlstore", smlStore);
		intent.putExtra("outstoreid", outStorehouseID);
		intent.putExtra("outstorename", outStoreName);
		intent.putExtra("instoreid", inStorehouseID);
		intent.putExtra("instorename", inStoreName);
		intent.putExtra("productdate", saleOrders.get(position).getProductdate());

		intent.putExtra("wareids", saleOrders.get(position).getWareids());
		startActivityForResult(intent, 999);

	}

	/**
	 * 设置lvwares中数据（小图片）.
	 */
	private void openChosedWares() {

		// Shows saleOrders in lvWares and keeps a cursor over the matching temp rows in
		// wareCursor, closing the previous cursor first.
		if (wareCursor != null && !wareCursor.isClosed())
			wareCursor.close();
		if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
			wareCursor = db.query(TMP_WAREMOVE_TABLENAME, null,
					"out_storeid=? " + "and in_storeid=?", new String[] {
							String.valueOf(outStorehouseID).toString(),
							String.valueOf(inStorehouseID).toString() }, null,
					null, null, null);
		} else {

			wareCursor = db.query(TMP_POSSALE_TABLENAME, null,
					"billtype=?", new String[] { String.valueOf(billType)
							.toString() }, null, null, null, null);

		}

		lvWares.setAdapter(new HadChoseWareAdapter(this, saleOrders));

		lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				if (billType == 6
						&& publicValues.getLocalStoreID() == inStorehouseID) {
					ToastUtil.showShort(MoveFromStockActivity1.this,
							"退货库与本机库相同，操作失败");
				} else if (currWareKindID.equals(SCHOSEDWARES)) {

					// In the chosen view a click opens the line editor directly. The ware id falls
					// back to the row id if the line cannot be read.
					try {
						currWareID = saleOrders.get(position).getWareId();
					} catch (Exception e) {
						currWareID = id + "";
					}
					smlStore = saleOrders.get(position).getStoreNum();

					currWareStockNum = saleOrders.get(position).getFstStock();
					myPos = position;
					getWareInfos(String.valueOf(id), SCHOSEDWARES, true,
							position, v);
				} else {
					// Otherwise the click also records the current and previous row for list-edit
					// mode before opening the editor.
					SaleOrderInfo item = saleOrders.get(position);

					currWareID = item.getWareId() + "";
					if (billType == 5) {
						currWareStockNum = item.getFstStock();

						smlStore = item.getStoreNum();

					} else {

						currWareStockNum = item.getFstStock();
						smlStore = item.getStoreNum() + "";

					}

					currPosition = position;
					if (oldPosition1 != -1) {
						oldPosition = oldPosition1;
					}

					if (publicValues.getEditWareType() != 0) {

						madapter1.updataView2(oldPosition, lvWares, saleOrders);
					}
					oldPosition1 = currPosition;

					getWareInfos(currWareID, currWareKindID, true, position, v);

				}
				srhWaresEditText.setText("");
			}
		});
	}

	/*
	 * 再次编辑商品详细资料.
	 */
	private void openChosedWares1() {

		// Same click handling as the chosen view, but for the drawer list. myPos is set so the 999
		// reply refreshes this line.
		lvHad.setAdapter(new HadChoseWareAdapter(this, saleOrders));

		lvHad.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				if (billType == 6
						&& publicValues.getLocalStoreID() == inStorehouseID) {
					ToastUtil.showShort(MoveFromStockActivity1.this,
							"退货库与本机库相同，操作失败");
				} else {
					try {
						currWareID = saleOrders.get(position).getWareId();
					} catch (Exception e) {
						currWareID = id + "";
					}
					smlStore = saleOrders.get(position).getStoreNum();
					currWareStockNum = saleOrders.get(position).getFstStock();
					myPos = position;
					getWareInfos(String.valueOf(id), SCHOSEDWARES, true,

							position, v);
				}

			}
		});
	}

	/**
	 * 零库存商品的过滤处理.
	 */
	protected void deleteNoStoreData() {

		// Filters wareInfos in place, collecting the rows to drop first and removing them
		// afterwards.
		ArrayList<WareInfos> list = new ArrayList<WareInfos>();

		// Requests drop wares with no stock in both the main and the local store, but only while
		// parameter "022" is not "0". A stock text that is null, "0" or contains "-" counts as
		// none, so main "0" with local "3" keeps the ware.
		if (billType == 5) // 参数022不为0时过滤零库存商品
		{

			if (!pubUtils.sltGetFieldAsString(this, "normalparasetup",
					"paravalue", "code=?", new String[] { "022" }).equals("0")
					&& wareInfos != null) {

				for (int i = 0; i < wareInfos.size(); i++) {
					String mainstocknum = wareInfos.get(i).getMainStockNum();
					// 主库
					String stocknum2 = wareInfos.get(i).getFststocknum();
					// 附库

					if ((mainstocknum == null || mainstocknum.equals("0") || mainstocknum
							.indexOf("-") != -1)
							&& (stocknum2 == null || stocknum2.equals("0") || stocknum2
									.indexOf("-") != -1))

					{

						list.add(wareInfos.get(i));
					}
				}

			}
			if (wareInfos != null) {
				wareInfos.removeAll(list);
			}
			list.clear();
		} else if (billType == 6 && !code)
		{

			// Returns drop wares with no local stock unless code is set.
			if (wareInfos != null) {
				for (int i = 0; i < wareInfos.size(); i++) {

					String stocknum2 = wareInfos.get(i).getFststocknum();

					if ((stocknum2 == null || stocknum2.equals("0") || stocknum2
							.indexOf("-") != -1)) {

						list.add(wareInfos.get(i));
					}
				}

			}
			if (wareInfos != null) {
				wareInfos.removeAll(list);
			}
			list.clear();
		}

	}

	/**
	 * 通过商品搜索商品资料.
	 */
	private void SrhWareOrKinds() {
		// The dialog stays up until handler receives 0, 1, 2 or 101.
		pd = new ProgressDialog(this);
		pd.setTitle("获取商品相关信息");
		pd.setMessage("正在从服务器获取数据，请稍候...");
		pd.show();

		ThreadPoolManager.getInstance().execute(new SrhWareOrKindThread());
	}

	/**
	 * 从服务器上获取商品.
	 */
	private void getWareInfosFromSrv() {
		// Starts GetWareInfoThread, which reads the ware's fields from local tables; the reply
		// comes through getWareInfoshandler.
		pd = new ProgressDialog(this);
		pd.setTitle("获取数据");
		pd.setMessage("正在从服务器获取数据，请稍候...");
		pd.show();

		ThreadPoolManager.getInstance().execute(new GetWareInfoThread());
	}

	
	/**
	 * Loads the ware named by wareKey for editing. With chose set, the line editor opens at once.
	 * Otherwise existing temp rows are edited (list-edit mode adds them to saleOrders, mode 0
	 * opens EditWare2), and a new ware goes through an optional production-date choice before
	 * GetWareInfoThread adds it. wareKey is a temp-row _id in the chosen view and a ware id
	 * elsewhere.
	 */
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
					// List-edit mode turns the rows into a line and redraws the current row. The
					// loop returns once it finds a line whose ware id matches wareKey.
					if (publicValues.getEditWareType()!=0) {
						addWareToSaleOrders(cursor, keyType);
						//由最后一项开始寻找
						for (int i = saleOrders.size()-1; i >=0; i--) {
							if (pubUtils.getInt(saleOrders.get(i).getWareId())	 ==  pubUtils.getInt(wareKey)) {
								madapter1.updataView(currPosition, lvWares,true, saleOrders, wareIds);
								cursor.close();
								return;
							}
						}
					}else{
						cursor.moveToFirst();
						myPos = wareIds.indexOf(cursor.getString(cursor.getColumnIndex("wareid")));
						if(choseProductdate && billType == 6){
							String productdate = cursor.getString(cursor.getColumnIndex("productdate"));
							// If a production date is set and exists in the batch table, stock is
							// that date's; otherwise it is the stock of batches with an empty
							// date. The small count is then rendered in big, middle and small
							// units.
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
						
						// Temp move rows carry no customer, so "0" and an empty name are passed.
						intent.putExtra("ctmid", "0");
						intent.putExtra("ctmname", "");
						
						intent.putExtra("outstoreid", outStorehouseID);
						intent.putExtra("outstorename", outStoreName);
						intent.putExtra("instoreid", inStorehouseID);
						intent.putExtra("instorename", inStoreName);
						if(keyType.equals(SCHOSEDWARES)){
							// In the chosen view, the stock stored with the row is passed,
							// defaulting to "0".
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
					// No temp row exists yet, so the production date is cleared before a new
					// choice.
					productdate = "";
					// Dates are offered only for wares with a shelf life that are not yet chosen.
					if (avalibledays>0) {
						if (choseProductdate && billType == 6 && !wareIds.contains(wareKey)) {
							// Returns list the local batches. Several batches show a drop-down
							// under the clicked row, one is taken directly, and none sets stock 0
							// with an empty date. Each path ends in getWareInfosFromSrv.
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
								// The cursor stays open for the drop-down and is closed when a row
								// is picked.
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
							// 取生产日期会阻塞，在线程中取，取到后回到界面线程
							ThreadPoolManager.getInstance().execute(new Runnable() {
								@Override
								public void run() {
							// Requests ask the server for the request store's batches on a pool
							// thread and handle the reply on the main thread. No batches or no
							// network go straight on, one batch sets the date, and several show a
							// drop-down.
							final boolean isInterNet = NetworkUtils.getIsInterNet();
							final ArrayList tableInfos = isInterNet ? httpConn.getTableInfos(null, pubUtils.getChoseProductSql(outStorehouseID, wareKey), "PRODUCTDATE,STOCK_NUM,PACKGENE_NUM", publicValues.getSrvUrl()) : null;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
							if (isInterNet) {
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
								}
							});
								}
							});
						}else {
							getWareInfosFromSrv();
						}
						
					}else {
						getWareInfosFromSrv();
					}
				}
				cursor.close();
			}else{
				// For tmp_possale in the chosen view, wareKey is a row _id, mapped to its ware id
				// before loading that ware's rows.
				if(keyType.equals(SCHOSEDWARES)){//店面
					int wareId = pubUtils.sltGetFieldAsInteger(this, "tmp_possale", "wareid", "_id=?", new String[]{wareKey});
					cursor = db.query("tmp_possale", null, " wareid=? and billtype=?",new String[]{wareId+"",billType+""}, null, null, null, null);
				}else{
					// Ordered by small price descending, the priced row comes first and any gift
					// row after it.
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
								// A first row priced 0 is a gift-only entry, so the sold quantity
								// is passed as "0.0.0".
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
						// With no gift row, the gift quantity is passed as "0.0.0".
						giftfstnumber = giftfstnumber.equals("")?"0.0.0":giftfstnumber;
						intent.putExtra("productdate", productdate);
						intent.putExtra("giftproductdate", giftproductdate);
						intent.putExtra("giftfstnumber",giftfstnumber);
						intent.putExtra("smlstore", smlStore);
						// The reply code 8 refreshes just the current row through
						// updataCurrView(1).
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
					// Same production-date choice as for tmp_waremove above.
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
							// 取生产日期会阻塞，在线程中取，取到后回到界面线程
							ThreadPoolManager.getInstance().execute(new Runnable() {
								@Override
								public void run() {
							final boolean isInterNet = NetworkUtils.getIsInterNet();
							final ArrayList tableInfos = isInterNet ? httpConn.getTableInfos(null, pubUtils.getChoseProductSql(outStorehouseID, wareKey), "PRODUCTDATE,STOCK_NUM,PACKGENE_NUM", publicValues.getSrvUrl()) : null;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
							if (isInterNet) {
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
								}
							});
								}
							});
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

    /**
     * 添加商品到订单
     */

    private void addWareToSaleOrders(Cursor cursor, String keyType) {
        // Builds one line from one ware's temp rows. The first row gives names, prices, quantities
        // and stock; later rows fill the gift fields for presales, or only replace the memo
        // otherwise. The line is added only when its ware id is not yet chosen, and the list
        // adapter is then created on first use or its current row redrawn.
        SaleOrderInfo saleOrder = new SaleOrderInfo();
        while (cursor.moveToNext()) {
            if (cursor.isFirst()) {
                // Returns with production dates look up that date's batch stock, falling back to
                // undated batches. Otherwise the chosen view uses the total batch stock, and other
                // cases keep the last smlStore.
                if (choseProductdate
                        && (billType == 6)) {
                    //一品多码，先从warebatchtime里面去库存(是否存在当前品名和规格的信息，有就代表是多码)，
                    // 没有的话取生产日期为空的库存
                    String productdate = cursor.getString(cursor
                            .getColumnIndex("productdate"));
                    if (productdate != null && !productdate.equals("")
                            && pubUtils
                            .sltGetFieldAsInteger(
                                    getApplicationContext(),
                                    "warebatchtime",
                                    "count(wareid)",
                                    "wareid = ? and productdate = ?",
                                    new String[]{
                                            cursor.getString(cursor
                                                    .getColumnIndex("wareid")),
                                            productdate}) != 0) {
                        smlStore = ""
                                + pubUtils
                                .sltGetFieldAsDouble(
                                        getApplicationContext(),
                                        "(select wareid,productdate,sum(stock_num) as stocknum from warebatchtime group by wareid,productdate)",
                                        "stocknum",
                                        "wareid= ? and productdate = ?",
                                        new String[]{
                                                cursor.getString(cursor
                                                        .getColumnIndex("wareid")),
                                                productdate});

                    } else {

                        smlStore = ""
                                + pubUtils
                                .sltGetFieldAsDouble(
                                        getApplicationContext(),
                                        "(select wareid,sum(stock_num) as stocknum,productdate from warebatchtime group by wareid,productdate)",
                                        "stocknum",
                                        "wareid= ? and productdate = ?",
                                        new String[]{
                                                cursor.getString(cursor
                                                        .getColumnIndex("wareid")),
                                                ""});
                    }
                    currWareStockNum = pubUtils.getDesNum(
                            pubUtils.getdouble(smlStore),
                            pubUtils.round(
                                    cursor.getDouble(cursor.getColumnIndex("fstpackgene")), 4),
                            pubUtils.round(
                                    cursor.getDouble(cursor.getColumnIndex("sndpackgene")), 4),
                            cursor.getString(cursor.getColumnIndex("fstunit")),
                            cursor.getString(cursor.getColumnIndex("sndunit")),
                            cursor.getString(cursor.getColumnIndex("wareunit")),
                            0);
                } else {
                    if (keyType.equals(this.SCHOSEDWARES)) {
                        // 库存数
                        smlStore = ""
                                + pubUtils
                                .sltGetFieldAsDouble(
                                        getApplicationContext(),
                                        "warebatchtime",
                                        "sum(stock_num)",
                                        "wareid= ?",
                                        new String[]{cursor.getString(cursor
                                                .getColumnIndex("wareid"))});
                    }
                }
                saleOrder.setBillType(billType + "");// 票据类型
                saleOrder.setWareName(cursor.getString(cursor
                        .getColumnIndex("warename")));// 商品名称
                saleOrder.setWareId(cursor.getString(cursor
                        .getColumnIndex("wareid")));// 商品ID
                saleOrder.setWareCode(cursor.getString(cursor
                        .getColumnIndex("warecode")));// 商品编码
                saleOrder.setWareBarCode(cursor.getString(cursor
                        .getColumnIndex("warebarcode")));// 条形码
                saleOrder.setWareSpec(cursor.getString(cursor
                        .getColumnIndex("warespec")));// 规格
                // The stock fields come from currWareStockNum and smlStore as set before this call
                // or in the branch above.
                saleOrder.setPackageNum(currWareStockNum);// 库存箱数
                saleOrder.setFstStock(currWareStockNum);
                saleOrder.setStoreNum(smlStore);// 库存数量
                saleOrder.setFstSale(pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstsale")), 2) + "");//第一计量单位售价
                saleOrder.setFstPackgene(pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstpackgene")), 4) + "");//大单位包装量
                saleOrder.setSndPackgene(pubUtils.round(cursor.getDouble(cursor.getColumnIndex("sndpackgene")), 4) + "");//中单位包装量
                saleOrder.setSmlSale(pubUtils.round(cursor.getDouble(cursor.getColumnIndex("smlsale")), 4) + "");//小单位售价
                saleOrder.setCustomerId(ctmIDString);// 客户ID
                saleOrder.setCustomerName(ctmNameString);// 客户名称
                saleOrder.setWareUnit(cursor.getString(cursor
                        .getColumnIndex("wareunit")));// 最小单位名称
                saleOrder.setFstUnit(cursor.getString(cursor.getColumnIndex("fstunit")));
                saleOrder.setSndUnit(cursor.getString(cursor.getColumnIndex("sndunit")));//中单位名称
                saleOrder.setFstNumber(cursor.getString(cursor.getColumnIndex("fstnumber")));//大单位数量
                saleOrder.setSmlNumber(cursor.getString(cursor.getColumnIndex("smlnumber")));//小单位数量
                saleOrder.setDescNum(cursor.getString(cursor.getColumnIndex("descnum")));
                saleOrder.setTotalSale(cursor.getString(cursor.getColumnIndex("totalsale")));

                saleOrder.setProductdate(cursor.getString(cursor.getColumnIndex("productdate")));//生产日期
                if (billType == 9) {
                    saleOrder.setWareids(cursor.getString(cursor.getColumnIndex("swwareids")));
                    saleOrder.setMemo(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("DetailMemo"))) ? "" : cursor.getString(cursor.getColumnIndex("DetailMemo")));
                    saleOrder.setCostId("0");
                    saleOrder.setCostName("");
                    saleOrder.setColorCode("0");
                    saleOrder.setColorName("");

                } else {
                    saleOrder.setMemo(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("memo"))) ? "" : cursor.getString(cursor.getColumnIndex("memo")));
                }
            } else {
                /*
                 * 赠品保存
                 */
                if (billType == 9) {
                    saleOrder.setGiftproduct(cursor.getString(cursor.getColumnIndex("productdate")));
                    saleOrder.setGiftNum(cursor.getString(cursor.getColumnIndex("fstnumber")));//大单位数量
                    saleOrder.setGiftNumDesc(cursor.getString(cursor.getColumnIndex("descnum")));
                    saleOrder.setSmlGiftNum(cursor.getString(cursor.getColumnIndex("smlnumber")));//小单位数量
                    saleOrder.setMemo(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("DetailMemo"))) ? "" : cursor.getString(cursor.getColumnIndex("DetailMemo")));
                } else {
                    saleOrder.setMemo(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("memo"))) ? "" : cursor.getString(cursor.getColumnIndex("memo")));
                }
            }
        }
        // A ware already in wareIds is not added again, and this method then redraws nothing.
        if (wareIds.indexOf(saleOrder.getWareId()) < 0) {
            saleOrders.add(saleOrder);
            wareIds.add(saleOrder.getWareId());
            updaBubble();
            if (publicValues.getEditWareType() == 0) {
                if (this.madapter == null) {
                    madapter = new MoveFromStockAdapter(MoveFromStockActivity1.this, wareInfos,
                            wareIds,
                            billType,
                            outStorehouseID + "",
                            inStorehouseID + "", ctmIDString, handler);
                    lvWares.setAdapter(madapter);
                } else {
                    madapter.updataView(currPosition, lvWares, wareIds);
                }
            } else if (publicValues.getEditWareType() == 1) {
                // Only mode 1 gets the list-edit adapter here; other non-zero modes add the line
                // without touching the list.
                if (this.madapter1 == null) {
                    madapter1 = new MoveFromStockAdapter1(MoveFromStockActivity1.this, wareInfos, wareIds,
                            billType,
                            outStorehouseID + "",
                            inStorehouseID + "", ctmIDString, saleOrders, handler, lvWares, code);
                    lvWares.setAdapter(madapter1);
                } else {
                    madapter1.updataView(currPosition, lvWares, true, saleOrders, wareIds);
                }
            }
        }
    }


    /**
     * 搜索蓝牙设备
     */
    private boolean SrhBTDevices() {
        // Returns true only when a printer address is saved, the adapter exists and is on, and the
        // address resolves. When Bluetooth is off, it asks to turn it on and returns false, so the
        // user has to print again.
        if ("".equals(btAdr.toString())) {
            Toast.makeText(this, "还没有设定蓝牙打印机！", Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG).show();
            return false;
        }
        if (mBluetoothAdapter.isEnabled()) {
            try {
                bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "蓝牙打印机地址错误,打印失败！",
                        Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        } else {
            openBluetooth(MoveFromStockActivity1.this);
        }
        // The address is still checked while Bluetooth turns on, so a bad address gets its own
        // notice.
        try {
            bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "蓝牙打印机地址错误,打印失败！",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        Toast.makeText(this, "蓝牙正在打开，请稍后重新打印！", Toast.LENGTH_SHORT).show();
        return false;
    }


    /**
     * 打开蓝牙适配器
     */
    public void openBluetooth(Activity activity) {
        // The reply arrives in onActivityResult under REQUEST_ENABLE_BT.
        Intent enableBtIntent = new Intent(
                BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    /**
     * 连接蓝牙
     */
    public Boolean connect() {

        // Opens an RFCOMM socket to bluetoothDevice using declare.uuid. connect blocks, so
        // PrnWareMoveBill calls it off the main thread and the toasts are posted with
        // runOnUiThread. An existing connection returns true at once; a failure closes the socket
        // and returns false.
        if (!isConnection) {
            try {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MoveFromStockActivity1.this, "正在连接设备...", Toast.LENGTH_LONG).show();
                    }
                });
                bluetoothSocket = bluetoothDevice
                        .createRfcommSocketToServiceRecord(declare.uuid);
                bluetoothSocket.connect();
                outputStream = bluetoothSocket.getOutputStream();
                isConnection = true;
                // Discovery is cancelled once the socket is connected.
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }

            } catch (Exception e) {

                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MoveFromStockActivity1.this, "连接失败！", Toast.LENGTH_SHORT).show();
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
                    Toast.makeText(MoveFromStockActivity1.this, bluetoothDevice.getName() + "连接成功！",
                            Toast.LENGTH_SHORT).show();
                }
            });
            return true;
        }
        return true;
    }

    /**
     * Closes the shared socket, then its stream; IO errors are only logged.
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
     * 打印移库单
     */
    private void PrnWareMoveBill(final Integer billMainId) {
        // 连接会阻塞，在线程中连接，连接后回到界面线程打印
        ThreadPoolManager.getInstance().execute(new Runnable() {
            // The pool thread connects, then the main thread sends the bill. sendWareMoveBill
            // checks isConnection itself, so a failed connect ends in its notice.
            public void run() {
                connect();
                runOnUiThread(new Runnable() {
                    public void run() {
                        sendWareMoveBill(billMainId);
                    }
                });
            }
        });
    }

    /**
     * Reads the bill master row by id and formats it for a 58mm or 80mm paper width. Any other
     * width leaves the text empty, and nothing is sent.
     */
    private void sendWareMoveBill(Integer billMainId) {
        if (isConnection) {
            String tmpString = "";
            Cursor cursor = db.query("bill_waremove_m",
                    new String[]{"_id",
                            "out_storeid", "out_storename", "in_storeid",
                            "in_storename", "buyer", "buyername", "operator",
                            "operatorcode", "operatorname", "idate",
                            "totalmoney", "machineno"},
                    "_id=?",
                    new String[]{String.valueOf(billMainId)}, null, null, null,
                    null);
            while (cursor.moveToNext()) {
                // The total prints positive when the bill's out store differs from the local
                // store, and negative when stock leaves the local store, as in a return.
                if (publicValues.getPaperWidth().equals("58mm")) {
                    tmpString = pubUtils.moveGoods_getPrnContext_58(billMainId,
                            cursor.getString(cursor.getColumnIndex("in_storename")),
                            cursor.getString(cursor.getColumnIndex("out_storename")),
                            cursor.getString(cursor.getColumnIndex("buyername")),
                            cursor.getString(cursor.getColumnIndex("machineno")),
                            cursor.getString(cursor.getColumnIndex("idate")),
                            publicValues.getLocalStoreID(), (cursor.getInt(cursor.getColumnIndex("out_storeid")) != publicValues.getLocalStoreID().intValue() ? 1
                                    : -1)
                                    * cursor.getDouble(cursor.getColumnIndex("totalmoney")),
                            this, publicValues.getHeader1(),
                            publicValues.getHeader2(), publicValues.getFooter1(),
                            publicValues.getFooter2(),
                            publicValues.getIsPrintBarcode(),
                            publicValues.getPrintPriceMode(),
                            Integer.valueOf(ctmIDString), false, publicValues, billType);
                } else if (publicValues.getPaperWidth().equals("80mm")) {
                    tmpString = pubUtils.moveGoods_getPrnContext_80(billMainId,
                            cursor.getString(cursor.getColumnIndex("in_storename")),
                            cursor.getString(cursor.getColumnIndex("out_storename")),
                            cursor.getString(cursor.getColumnIndex("buyername")),
                            cursor.getString(cursor.getColumnIndex("machineno")),
                            cursor.getString(cursor.getColumnIndex("idate")),
                            publicValues.getLocalStoreID(), (cursor.getInt(cursor.getColumnIndex("out_storeid")) != publicValues.getLocalStoreID().intValue() ? 1
                                    : -1)
                                    * cursor.getDouble(cursor.getColumnIndex("totalmoney")),
                            this, publicValues.getHeader1(),
                            publicValues.getHeader2(), publicValues.getFooter1(),
                            publicValues.getFooter2(),
                            publicValues.getIsPrintBarcode(),
                            publicValues.getPrintPriceMode(),
                            Integer.valueOf(ctmIDString), false, publicValues, billType);
                }
            }
            cursor.close();
            if (!"".equals(tmpString)) {
                send(tmpString);
            }
        } else {
            Toast.makeText(this, "连接蓝牙打印机失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Encodes the text as GBK and writes it to the printer, adding a fixed command sequence when
     * paper feeding is set. Order bills also print the image at getCompanyChopPath between two
     * fixed sequences, or only the trailing one when no path is set. A write error drops the
     * connection.
     */
    public void send(String d) {
        if (isConnection) {
            try {
                byte[] str1 = d.getBytes("gbk");
                outputStream.write(str1, 0, str1.length);
                if (publicValues.getIsRunPaper()) {
                    byte[] socked = {0x1B, 0x40, 0x1D, 0x56, 0x42, 0x00};
                    outputStream.write(socked, 0, socked.length);
                }
                if (tableNameString.equals(TMP_POSSALE_TABLENAME)) {
                    String filePath = publicValues.getCompanyChopPath();
                    if (filePath.length() > 0) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            byte[] data = pubUtils.draw2PxPoint(pubUtils.compressBitmap(bitmap));
                            // 0x1B, 0x33, 0x00 暂停复位；0x1B, 0x32, 0x0A, 0x0A, 0x0A 恢复原来的格式
                            byte[] b = {0x1B, 0x33, 0x00};
                            byte[] e = {0x1B, 0x32, 0x0A, 0x0A, 0x0A};
                            outputStream.write(b, 0, b.length);
                            outputStream.write(data, 0, data.length);
                            outputStream.write(e, 0, e.length);
                        }
                    } else {
                        byte[] e = {0x1B, 0x32, 0x0A, 0x0A, 0x0A};
                        outputStream.write(e, 0, e.length);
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

    //获取网络状态
    public void getNetState() {
        // Sets netState from a connectivity check followed by a ping, run on a pool thread.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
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
     * 查询单据审核状态，更新本地库存并提示结果
     */
    private void updateStock(final String[] checkBillCode, final boolean check) {
        // After a request or return upload, asks the server for each bill's state, refreshes local
        // stock for bills in state '06', and shows one result dialog that closes the screen. With
        // check false, the bills still waiting in tmp_waremove_m are also listed.
        final ArrayList<String> errorbills = new ArrayList<String>();
        // null does nothing. An empty array shows the failure dialog, and the loop below then runs
        // zero times, so no success dialog follows.
        if (checkBillCode != null) {
            //服务器异常，直接返回上一界面
            if (checkBillCode.length == 0) {
                new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("温馨提示!")
                        .setMessage((billType == 5 ? "要货失败" : "退货失败") + (errorbills.size() > 0 ? "," + errorbills.toString() : ""))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                finish();
                            }
                        }).create().show();
            }

            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
            for (int i = 0; i < checkBillCode.length; i++) {
                // A missing state reads as '01'. '06' refreshes local stock from the server, '01'
                // is reported as awaiting review, and anything else as a failed lookup. Quotes in
                // the bill number are doubled so it stays inside the SQL literal.
                String state_posbill = httpConn.getHttpString1("getFieldAsString",
                        "select nvl(usestate,'01') from bill_waremove_m where posbillno='" + checkBillCode[i].replace("'", "''") + "'", publicValues.getSrvUrl());
                if (("06").equals(state_posbill)) {
                    pubUtils.getLocalStockNum(getApplicationContext(), publicValues.getLocalStoreID(), publicValues.getSrvUrl(), false);
                } else if (("01").equals(state_posbill)) {
                    errorbills.add((checkBillCode[i] + "单据待审核"));
                } else {
                    errorbills.add((checkBillCode[i] + "获取单据状态失败"));
                }


                /**
                 * 判断本地上传表中的数据是否存在，存在把单据号弹出
                 */
                if ((i == checkBillCode.length - 1)) {
                    // The summary is built once, after the last bill, and its dialog is posted to
                    // the main thread.
                    if (!check) {
                        Cursor cursor = null;
                        try {
                            String proString = "select billno from tmp_waremove_m ";
                            cursor = db.rawQuery(proString, null);
                            while (cursor.moveToNext()) {
                                errorbills.add(cursor.getString(0) + "上传失败");
                            }
                        } catch (Exception e) {
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    new AlertDialog.Builder(MoveFromStockActivity1.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("温馨提示!")
                            .setMessage((billType == 5 ? "要货成功" : "退货成功") + (errorbills.size() > 0 ? "," + errorbills.toString() : ""))
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    finish();
                                }
                            }).create().show();
                        }
                    });
                }

            }
                }
            });

        }
    }

    /**
     * 添加商品到订单
     */
    public void addWaresToSales(ContentValues contentValues) {
        // Turns one row written by appeCurrStockNum into a line and appends it with its ware id,
        // without checking wareIds. The whole stock fills both the quantity and the stock fields,
        // and smlbatchprice becomes the normal price.
        SaleOrderInfo saleOrder = new SaleOrderInfo();
        saleOrder.setBillType(billType + "");// 票据类型
        saleOrder.setWareName(contentValues.getAsString("warename"));// 商品名称
        saleOrder.setWareId(contentValues.getAsString("wareid"));// 商品ID
        saleOrder.setWareCode(contentValues.getAsString("warecode"));// 商品编码
        saleOrder.setWareBarCode(contentValues.getAsString("warebarcode"));// 条形码
        saleOrder.setWareSpec(contentValues.getAsString("warespec"));// 规格
        saleOrder.setPackageNum(contentValues.getAsString("descnum"));
        saleOrder.setStoreNum(contentValues.getAsString("smlnumber"));
        saleOrder.setFstSale(contentValues.getAsString("fstsale"));//第一计量单位售价
        saleOrder.setFstPackgene(contentValues.getAsString("fstpackgene"));//大单位包装量
        saleOrder.setSndPackgene(contentValues.getAsString("sndpackgene"));//中单位包装量
        saleOrder.setSmlSale(contentValues.getAsString("smlsale"));//小单位售价
        saleOrder.setCustomerId(ctmIDString);// 客户ID
        saleOrder.setCustomerName(ctmNameString);// 客户名称
        saleOrder.setWareUnit(contentValues.getAsString("wareunit"));// 最小单位名称
        saleOrder.setFstUnit(contentValues.getAsString("fstunit"));
        saleOrder.setSndUnit(contentValues.getAsString("sndunit"));//中单位名称
        saleOrder.setNormalSmalSale(contentValues.getAsString("smlbatchprice"));//原始最小单位价格
        saleOrder.setFstNumber(contentValues.getAsString("fstnumber"));//大单位数量
        saleOrder.setTotalSale(contentValues.getAsString("totalsale"));
        saleOrder.setDescNum(contentValues.getAsString("descnum"));
        saleOrder.setSmlNumber(contentValues.getAsString("smlnumber"));//小单位数量

        saleOrder.setFstStock(contentValues.getAsString("fststocknum"));
        saleOrder.setGiftNum("0.0.0");
        saleOrder.setProductdate(contentValues.getAsString("productdate"));//生产日期

        //调出仓
        if (billType == 5) {
            saleOrder.setStoreHouseId(outStorehouseID + "");
            saleOrder.setStoreName(outStoreName);
        } else if (billType == 6) {
            //移入仓
            saleOrder.setStoreHouseId(inStorehouseID + "");
            saleOrder.setStoreName(inStoreName);
        }
        saleOrder.setCostId("0");
        saleOrder.setCostName("");
        saleOrder.setColorCode("0");
        saleOrder.setColorName("");
        saleOrders.add(saleOrder);
        wareIds.add(contentValues.getAsString("wareid"));

    }

	/**
	 * Adds or removes the current ware using the fields parsed by getWareInfoshandler. Adding
	 * creates a line with zero quantities ("0.0.0") and the stock, date and store state current at
	 * the call; removal happens only in mode 0. The ware-list adapter is then created, or its
	 * current row redrawn.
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
			// Field 9 is the big-unit price, 11 the small-unit price and 12 the normal small
			// price.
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
			s.setFstNumber("0.0"+"."+"0");
			s.setGiftNum("0.0"+"."+"0");
			s.setProductdate(productdate);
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
			if (publicValues.getEditWareType() == 0) {
				removeSale();
				wareIds.remove(currWareID);
				updaBubble();
			}
		}
		if (publicValues.getEditWareType() == 0) {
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
				// runOnUiThread runs the redraw at once when already on the main thread, as it is
				// when getWareInfoshandler calls this method.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						madapter1.updataView(currPosition, lvWares,true, saleOrders, wareIds);
					}
				});
			}
		}
	}

	/**
	 * Removes the first line whose ware id equals currWareID; updating wareIds is left to the
	 * caller.
	 */
	public void removeSale() {
		for (int i = 0; i < saleOrders.size(); i++) {
			if (saleOrders.get(i).getWareId().equals(currWareID)) {
				saleOrders.remove(i);
				return;
			}
		}

	}

	/**
	 * Opens the batch editor with all lines; its 8888 reply replaces saleOrders.
	 */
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
		if(currWareKindID.equals(SSCANCODE)){
			intent.putExtra("path", 8);
		}
		startActivityForResult(intent, 8888);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A horizontal swipe of over 50 px toggles the kind panel: down at x 300 and up at x 200
		// gives 100 and hides it, and a swipe the other way shows it.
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
		// These keys must match the ones read back in onCreate and onRestoreInstanceState.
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
		// Restores the lists and the kind panel after onStart; onCreate has already read the same
		// keys.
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
			// Move tables read the ware's fields from wareinfo. Zero pack factors become 1, a
			// missing small unit becomes '个', and the middle price is the small price times the
			// middle factor rounded to 2 places (6 × 1.25 = 7.5), or the small price when that
			// factor is 0. Order tables use the customer-price lookup instead. Message 0 is sent
			// in every case.
			if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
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
			// Move bills go to "MOVES", and order bills go to "SALES" after the vendor check. Any
			// failed check sets "ERRO" instead, and message 0 follows in every case.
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
			// Chooses the query from currWareKindID. "0" loads the top kinds (message 0), the
			// search marker matches names by substring and barcodes by suffix, and the scan marker
			// matches barcodes exactly. Any other id lists its subkinds or, if it has none, its
			// wares; all but the first reply with 101.
			Message msg = handler.obtainMessage();
			String sltWaresSQL= null;
			if(currWareKindID.equals("0"))//还没有选择类别大类
			{  kindInfos=pubUtils.getKindInfos(MoveFromStockActivity1.this, "kindinfo", new String[]{"id","code","name"}, "parentid=?", new String[]{"1"}, null, null, "code",null);
			   msg.what=0;
			}
			else if(currWareKindID.equals(SSRHWARES))// 文本查询
			{  rtnType=WAREMARK;
			   // quotes are doubled so the search text stays inside the SQL literal
			   String srhText = srhWaresEditText.getText().toString().trim().replace("'", "''");
			   // The barcode test is LIKE '%text' without a trailing %, so "123" matches barcodes
			   // that end in 123.
			   sltWaresSQL="where (searchnames like '%"+srhText+"%' and length(Name)>0)"+
			   		" "+" or id in (select wareid from barcodeinfo where barcode like '%"+srhText+"')";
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
			   // A scan matches ibarcode against the scanned code, and barcodeinfo against the
			   // search-box text, which holds the same code after a scan.
			   sltWaresSQL="where ibarcode="+"'"+scanText+"'"+" or id in (select wareid from barcodeinfo where barcode="+"'"+srhText+"')";
			   if((billType == 5 || billType == 6) && splitMark)
			   sltWaresSQL="where (ibarcode="+"'"+scanText+"'"+" or id in (select wareid from barcodeinfo where barcode="+"'"+srhText+"'))" +" and combinationsplit_mark <> '1' and combinationsplit_mark <> '3'";
			   wareInfos = pubUtils.getWareInfos1(MoveFromStockActivity1.this,pubUtils.sltGetChoseWareSql1(sltWaresSQL,ctmIDString), new String[]{"ID","CODE","NAME","BASICSPEC","IBARCODE","PACKGENE_NUM","REMAINSTOCKNUM","MAINSTOCKNUM","UPDATETIME","MAINNUMBER","AVAILABLEDAYS"}, null, null, null,null, "CODE",null,false);//商品			   
			   msg.what=101; 	
			}
			else
			{String countString =pubUtils.sltGetFieldAsInteger(MoveFromStockActivity1.this, "kindinfo","ifnull(count(*),0)", "parentid=?", new String[]{currWareKindID})+"";
			 // A kind with children lists them as KINDMARK rows; a leaf kind lists its wares, with
			 // the kind id placed directly in the SQL.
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

	/**
	 * Lists kindInfos, showing the row set by setSelectItem in white and the rest in light grey.
	 * Each row is inflated afresh and carries its kind id as the tag of tv2.
	 */
	public class WareKindListAdapter extends BaseAdapter  
	{private int selectItem = -1;     
	   @Override
		public int getCount() {
			// With no kinds loaded yet, the list is empty.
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
			cview = View.inflate(MoveFromStockActivity1.this, R.layout.item_one_textview, null);
			TextView tv1 = (TextView) cview.findViewById(R.id.tv1);
			TextView tv2 = (TextView) cview.findViewById(R.id.tv2);
			LinearLayout llItem=(LinearLayout) cview.findViewById(R.id.llItem);
			KindInfo kindInfo = kindInfos.get(pos);
			tv1.setText(kindInfo.getKindName());
			tv2.setTag(kindInfo.getKindId());
			if(pos == selectItem)
			{
				llItem.setBackgroundColor(Color.WHITE);
			}else
			{
				llItem.setBackgroundColor(Color.parseColor("#ffeceeee"));
			}
			return cview;
		}
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}
	}
}
