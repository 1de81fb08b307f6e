/*
 * Runs a screen where the user collects wares into a local temporary table (tmp_waremove for bill
 * types 5, 51, 6 and 61, tmp_possale for 8 and 9), then saves them as a bill, uploads that bill as
 * JSON and can print it on a Bluetooth printer. Browsing, searching and scanning all go through
 * SrhWareOrKinds: its worker fills kindInfos or wareInfos and posts to handler, and a ware click
 * loads the ware's details on another worker that posts to getWareInfoshandler, which opens
 * EditRepeatWareActivity. currWareKindID is the shared mode switch: "0" lists top-level kinds, the
 * three negative sentinels mean chosen rows, a scan or a text search, and any other value is a
 * kind id. Rows in tmp_waremove are scoped by the current out and in store pair, so the store
 * fields must be settled before rows are read or counted. The upload result comes back through
 * handler1, which deletes the accepted rows and, for the four move types, asks the server for each
 * bill's state through updateStock.
 */
package com.midalor.androidversion.activity;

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
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.midalor.androidversion.CrashApplication;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.pubUtils;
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
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.KeyEvent;
import com.midalor.androidversion.BTDeviceListActivity;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.umeng.analytics.MobclickAgent;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import com.midalor.androidversion.SaleRtnWaresAdapter;
import com.midalor.androidversion.adapter.ChoseMoveWareProductAdapter;
import com.midalor.androidversion.adapter.ChoseProductAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.midalor.androidversion.declare;
import java.io.File;
import java.io.IOException;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;


/************************************************************
 * @Title:库存移库2
 ***********************************************************/

public class RepeatMoveFromStockActivity2  extends Activity{
    /**
     * The search box holds both typed search text and the last scanned barcode; most ware picks
     * clear it afterwards, so the next search starts empty. The memo text is passed to the bill
     * conversion when the user confirms a save.
     */
    private EditText billMemoEditText, srhWaresEditText;
    /** 接收数据和时间显示*/
    private TextView recCntTextView,
            totalMoneyTextView, chosedWareTextView,srhWaresTextView,
            bubbleTextView, queryBuilderTextView, scanCodeTextView,
            impTextView, titleTextView, timeTextview,tvTotalNum,tvRefresh,
            tv_stnStoreName;
    /** 更换仓库*/
    private LinearLayout llChoseStore;
    /**
     * saveButton is the right-hand header view and starts the whole check, convert and upload
     * flow; backButton runs the same exit check as the hardware back key.
     */
    private Button saveButton, backButton;
    /**
     * lvKinds shows top-level kinds. lvWares shows subkinds, wares or already chosen rows,
     * depending on the last query, and its click listener is replaced each time its content
     * changes. lvHad lives in the right-hand drawer.
     */
    private ListView lvKinds, lvWares, lvHad;
    /**
     * Opening this drawer reloads lvHad from the temporary table through openChosedWares1, so the
     * drawer reflects rows added on the edit screen.
     */
    private DrawerLayout dlHad;

    /**
     * 一个公共类，保存本程序需要的一些基本信息。
     */
    private CrashApplication publicValues;

    /**
     * 商品列表
     */
    private Cursor wareCursor;

    /**
     * 程序日志，用于Log(D,E,W)
     */
    @SuppressWarnings("unused")
    private String tag = "MoveFromStockActivity";
    /**
     * SQLiteDatabase
     */
    private SQLiteDatabase db;

    /**
     * 清单列表当前行位置（操作变量）
     */
    private int currPosition = 0;

    /**
     * 上传单据的返回信息
     */
    private String upDataRtnString = "";

    /**
     * 商品信息（列表）临时变量
     */
	/** 商品分类信息条目 map 参数：ID NAME */
	// 查询结果返回对象
    private ArrayList<HashMap<String, String>> wareInfos = null, kindInfos = null,
            wareInfos2 = null;
    /**
     * Scratch map shared by both adapters' getView and by updataView; each call overwrites it with
     * the row being drawn, so it only holds meaning during that one call.
     */
    private HashMap<String, String> hm = null;
    /**
     * Built on the UI thread by upDataToServer before UpDataToServerThread starts, and only read
     * by that thread, so the two never touch it at the same time.
     */
    private JSONArray getGoodsJsonArray;
    /**
     * Sentinel values stored in currWareKindID in place of a real kind id: chosen rows, barcode
     * scan and text search. SrhWareOrKindThread and the click listeners compare against them to
     * pick a query and a click route.
     */
    private String SCHOSEDWARES = "-99", SSCANCODE = "-98", SSRHWARES = "-97";

    /**
     * Values for rtnType. Handler case 101 reads it to tell whether wareInfos holds subkinds
     * (drill down on click) or wares (open the ware on click).
     */
    private String KINDMARK = "kind", WAREMARK = "ware";

    /**
     * "0" makes SrhWareOrKindThread load the top-level kinds, which is what the first
     * SrhWareOrKinds call in onCreate relies on.
     */
    private String currWareKindID = "0";

    /**
     * Written by SrhWareOrKindThread on its worker before the handler message is sent, and read by
     * handler case 101 on the UI thread.
     */
    private String rtnType = KINDMARK;

    /**
     * Ware id as text; GetWareInfoThread binds it to "id=?" on wareinfo, and the detail intent
     * passes it on as "wareid".
     */
    private String  currWareID = "0";

    /**
     * Stock of the picked ware as display text, taken from MAINNUMBER for types 5 and 51 and from
     * PACKGENE_NUM otherwise, and passed as the "stocknum" extra.
     */
    private String currWareStockNum = "0";

    /**
     * Comma-joined ware details written by GetWareInfoThread and split by getWareInfoshandler,
     * which reads fields by position (0 code, 1 name, 2 barcode, ... 13 update time), so the field
     * order in both places must match.
     */
    private String getWareInfosFromSrvString = "";

    @SuppressWarnings("unused")
    private String mainWareStockNum = "0";

    /**
     * Created anew each time handler case 0 receives kinds; the kind click listener calls
     * setSelectItem on it to highlight the tapped row.
     */
    private WareKindListAdapter wareKindListAdapter = null;

    /**
     * Only exists after a ware list has been shown; onResume checks for null before asking it to
     * refresh the last clicked row.
     */
    private WaresListAdapter waresListAdapter = null;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, and the three
     * import codes all reset the view to chosen rows.
     */
    private static final int CHOSE_STNSTORE = 11 ;
    private static final int SCANACTIVITY_CODE = 12 ;
    private static final int SAVEDATAS_CODE = 14 ;
    private static final int IMPORT_SALERTNWARES = 13 ;
    private static final int IMPORT_SALEWARES = 15 ;

    /**
     * Two-column adapter used only when wareInfos holds subkinds (ID and NAME from kindinfo).
     */
    private SimpleAdapter wareAdapter;
    /**
     * Breadcrumb of the kind path shown above the list; each subkind click appends a backslash and
     * the subkind name, for example "Drinks" then "Drinks\Tea".
     */
    private String currKindNameString;
    /**
     * Customer name and id come from the intent; they are passed to the edit screen and used to
     * scope type 9 rows in closeWindow1.
     */
    private String ctmNameString;
    // 当前选择客户标识
    private String ctmIDString;
    /**
     * tableNameString is the active temporary table and is set in onCreate from billType; every
     * count, query and delete on the entered rows goes through it. id holds the "_id" extra.
     */
    private String tableNameString, id;
    /**
     * tableNameString is compared with these two names by equals to choose between the move and
     * sale branches throughout the class.
     */
    private String TMP_POSSALE_TABLENAME = "tmp_possale",
            TMP_WAREMOVE_TABLENAME = "tmp_waremove";

    /**
     * "No ware" label shown when a ware query leaves an empty list after deleteNoStoreData removes
     * out-of-stock rows.
     */
    private TextView tv_noware;

    /**
     * Static handle to the running instance, set in onCreate so other classes can reach this
     * screen.
     */
    public static RepeatMoveFromStockActivity2 moveActivity;// 外部调用用的类对象

    /**
     * Written by the worker in getNetState; true only when the device is connected and a ping
     * succeeds.
     */
    private boolean netState = false;

    /**
     * Permission flag; when true the stock checks are skipped: the shortage check on save, the
     * removal of out-of-stock wares from lists, and the stale main-stock warning on types 5 and
     * 51.
     */
    private boolean code = false;

    /**
     * Permission flag read only for the four move types; when set, searches, scans and kind
     * listings leave out wares whose combinationsplit_mark is '1' or '3'.
     */
    private boolean splitMark = false;

    /**
     * Permission flag; when set, the return shortage check on save works per production date, and
     * ware clicks on types 61 and 51 with availability days ask for a production date.
     */
    private boolean choseProductdate= false;
    // 打印机设置
    private static final int REQUEST_CONNECT_DEVICE = 1;

    /**
     * Request code for the system enable-Bluetooth dialog; its result replaces mBluetoothAdapter
     * with the default adapter.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Stays null on a device without Bluetooth; onStart, SrhBTDevices and onCreate all test for
     * null before using it.
     */
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Printer name and address come from the "config" preferences in LoadData, or from the device
     * picker result in onActivityResult.
     */
    private String btName; // 蓝牙名称

	// 蓝牙功能所用
    private String btAdr; // 蓝牙地址

    /**
     * Last barcode returned by the scanner; the scan query matches it against wareinfo.ibarcode.
     */
    private String sScanResult = "";

    /**
     * Resolved from btAdr by SrhBTDevices or from the picker result; connect opens an RFCOMM
     * socket to it.
     */
    private BluetoothDevice bluetoothDevice = null;

    /**
     * Static so that the static disconnect method can close the socket and its stream.
     */
    private static BluetoothSocket bluetoothSocket;

	// 打印机
    private static OutputStream outputStream;

    /**
     * Set true only after a socket connects and its stream is obtained; send and sendWareMoveBill
     * refuse to write while it is false.
     */
    private boolean isConnection = false; // 当前是否有蓝牙设备连接

    /**
     * 定义进销存程序所对应的数据库表信息：表头与表体
     */
    private String tmp_m_TableName, tmp_d_TableName;

    /**
     * Permission flag; when set, the bulk stock import picks the barcode that matches the largest
     * non-zero unit level instead of the plain ibarcode.
     */
    private boolean isFstBar = false;

    /**
     * isUpdate becomes true once a save has uploaded; handler1 then finishes the screen after the
     * result. Without it handler1 only sets isUpdate1.
     */
    private boolean isUpdate = false, isUpdate1 = false;

    /**
     * Double-tap guards for the save flow. isClickSave is reset on every exit path of the save
     * click; isClick stays false after a successful conversion, so the confirm button converts the
     * rows only once.
     */
    private boolean isClick = true, isClickSave = true;

    /**
     * Chooses the title, the temporary table, the store roles and which stock columns are read;
     * onCreate reads it from the intent with 5 as default.
     */
    private int billType;

    //获取服务器数据方式
    private int getDataStyle;

    /**
     * Retry counter for the main stock download; handler case 404 retries until it reaches 3.
     * Starting from -1, failures move it to 0, 1, 2 and 3, giving five attempts; after a success
     * it is reset to 0, so later downloads get four attempts.
     */
    private int downNum = -1;

    /**
     * Together with outStorehouseID it scopes rows in tmp_waremove through the out_storeid and
     * in_storeid columns and is written into every imported row.
     */
    private int inStorehouseID;

    /**
     * For types 5 and 51 this is the store goods are requested from; getMainData downloads its
     * stock.
     */
    private int outStorehouseID;

    private int refreshPosition = 0;

    /**
     * Availability days of the clicked ware; a value above 0 lets getWareInfos ask for a
     * production date.
     */
    private int avalibledays = 0;

    /**
     * Result of the last main stock download, written on the worker thread just before the handler
     * message is sent.
     */
    private boolean isSuccess = false;

    /**
     * productdate and smlStore are filled by the click and date-choice paths and then copied into
     * the edit intent; smlStore is the stock in smallest units as text.
     */
    private String currMobilecode = "", productdate = "", smlStore = "0",
            inStoreName= "", outStoreName = "";

    /**
     * Shared progress dialog: each loader replaces it with a new dialog, and the handlers cancel
     * whichever one is current when their message arrives.
     */
    private ProgressDialog pd;
    /**
     * Separate non-cancelable dialog for the main stock download, so a ware search dialog in pd
     * cannot replace it.
     */
    private ProgressDialog pd1;

    /**
     * Rows shown in the drawer; openChosedWares1 clears and refills it, and the drawer click reads
     * ids from it by position.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    /**
     * Runs on the UI thread with the upload result left in upDataRtnString by
     * UpDataToServerThread.
     */
    Handler handler1 = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // UpDataToServerThread only ever sends what 0, so this is the single path for every
            // upload outcome.
            if (msg.what == 0) {
                // 提交单据操作
                pd.cancel();
                // "OK" means every bill was accepted, so all rows marked '1' are removed.
                if ("OK".equals(upDataRtnString)) {

                    // For the four move types the bill numbers are read before the delete, because
                    // the rows that hold them are gone afterwards and updateStock needs them to
                    // ask the server for each bill's state.
                    String[] slectId = null;
                    // 这些单据类型上传后需要更新库存
                    if(billType == 5 || billType == 6 || billType == 61 || billType == 51) {
                        Cursor tCursor = db.rawQuery("select billno from tmp_waremove_m where  mark = '1'", null);
                        slectId = new String[tCursor.getCount()];
                        int i=0;
                        while(tCursor.moveToNext()){
                            slectId[i] =tCursor.getString(0);
                            i = i+1;
                        }
                        tCursor.close();
                    }
                    // Header and detail rows marked '1' are deleted together so no detail row
                    // outlives its header.
                    db.delete(tmp_m_TableName, "mark = '1'", null);
                    db.delete(tmp_d_TableName, "mark = '1'", null);
                    // Move types report through updateStock's dialog, which finishes the screen;
                    // other types show a toast here instead.
                    if(billType == 5 || billType == 6 || billType == 61 || billType == 51) {
                        updateStock(slectId, true);
                    }else{
                        Toast.makeText(RepeatMoveFromStockActivity2.this.getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT)
                                .show();
                        if(isUpdate){
                            finish();
                        }else{
                            isUpdate1 = true;
                        }
                    }
                } else {
                    // Any other reply is split on colons. An "INSERR" reply carries failed ids in
                    // field 2, the bill total in field 3 and the failed count in field 4; for
                    // "INSERR:x:3,7:5:2" the ids are "3,7" and the message reads 5 bills with 2
                    // failed.
                    String[] uploadMsg = upDataRtnString.split("\\:");
                    if ("INSERR".equals(uploadMsg[0].toString())) {
                        String msg_String = "共" + uploadMsg[3].toString()
                                + "张单据，有"
                                + uploadMsg[4].toString() + "张失败!";
                        // toIdList rebuilds the failed ids as plain numbers before they go into
                        // the SQL below.
                        String failedIds = toIdList(uploadMsg[2].toString());
                        String[] slectId = null;
                        if(billType == 5 || billType == 6 || billType == 61 || billType == 51) {

                            // Collects bill numbers of only the accepted bills: marked rows whose
                            // _id is not among the failed ones.
                            Cursor tCursor = db.rawQuery("select billno from tmp_waremove_m where _id not in(" + failedIds + ") and mark = '1'", null);
                            slectId = new String[tCursor.getCount()];
                            int i=0;
                            while(tCursor.moveToNext()){
                                slectId[i] =tCursor.getString(0);
                                i = i+1;
                            }
                            tCursor.close();

                        }

                        // Failed bills are kept so they can be sent again; headers are matched on
                        // _id and details on their id column.
                        db.delete(tmp_m_TableName, "_id not in (" + failedIds + ") and mark = '1'", null);
                        db.delete(tmp_d_TableName, "id not in (" + failedIds + ") and mark = '1'", null);

                        if(billType == 5 || billType == 6 || billType == 61 || billType == 51) {
                            // isOneTime false makes updateStock also list the bills still left in
                            // tmp_waremove_m as not uploaded.
                            updateStock(slectId, false);
                        }else{
                            Toast.makeText(RepeatMoveFromStockActivity2.this.getApplicationContext(), msg_String, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // Replies that are neither "OK" nor "INSERR" (such as the "ERRO" set when
                        // offline) delete nothing, so the saved rows stay for a later upload.
                        if(isUpdate){
                            finish();
                        }else{
                            isUpdate1 = true;
                        }
                    }
                }
            }

        }
    };

	
	/**
	 * Receives results from getMainData and SrhWareOrKindThread on the UI thread and builds the
	 * lists from kindInfos or wareInfos.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Download succeeded: the retry counter is reset, the list is reloaded so it shows the
			// new stock, and the update-time label is refreshed.
			case 606:// 下载主库房商品数据成功
				downNum = 0;
				pd1.cancel();
				SrhWareOrKinds();
				timeTextviewSetText();
				Toast.makeText(getApplicationContext(), "下载主库房商品数据成功", Toast.LENGTH_SHORT).show();
				break;
			case 404:// 下载主库房商品数据失败，重试
				// After the last retry the download gives up but still reloads the list and the
				// time label, so the screen shows the older local stock.
				if (downNum == 3) {
					downNum = 0;
					pd1.cancel();
					timeTextviewSetText();
					SrhWareOrKinds();
					Toast.makeText(getApplicationContext(), "获取主库房商品数据失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					downNum++;
					getMainData();
				}
				break;
			// Top-level kinds loaded; the adapter and the click listener are built anew on each
			// load.
			case 0:// 获取商品分类成功
				pd.cancel();
				// 加载分类ListView
				if (kindInfos != null && kindInfos.size() > 0) {
					wareKindListAdapter = new WareKindListAdapter();
					lvKinds.setAdapter(wareKindListAdapter);
					lvKinds.setItemsCanFocus(true);
					lvKinds.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

					// 分类点击事件
					lvKinds.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> a, View arg1,
								int position, long id) {
							// Return bills are refused when the local store is the same as the
							// return store.
							if (billType == 6
									&& publicValues.getLocalStoreID() == inStorehouseID) {
								ToastUtil.showShort(
										RepeatMoveFromStockActivity2.this,
										"退货库与本机库相同，操作失败");
								return;
							}
							HashMap<String, String> map = kindInfos
									.get(position);
							// setSelectItem only records the position; notifyDataSetInvalidated
							// makes the list redraw so the new row is painted white.
							wareKindListAdapter.setSelectItem(position);
							wareKindListAdapter.notifyDataSetInvalidated();
							// 获取当前点击分类ID,Name
							currWareKindID = map.get("ID").toString();
							currKindNameString = map.get("NAME").toString();
							srhWaresEditText.setText("");
							tv_noware.setVisibility(View.GONE);

							queryBuilderTextView.setText(currKindNameString);

							// A kind whose id equals the chosen-rows sentinel shows the entered
							// rows; any other kind runs a new query for its subkinds or wares.
							if (currWareKindID.equals(SCHOSEDWARES)) {
								openChosedWares();
							} else {
								SrhWareOrKinds();
							}
						}

					});

				} else {
					Toast.makeText(RepeatMoveFromStockActivity2.this, "商品未分类",
							Toast.LENGTH_SHORT).show();
				}
				break;

			case 1:// 接口获取数据失败
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取接口数据失败！", Toast.LENGTH_SHORT).show();
				break;
			case 2:// 服务器获取数据失败
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取服务器数据失败！", Toast.LENGTH_SHORT).show();
				break;
			// Ware or subkind list loaded; pd may already be gone when this comes from a main
			// stock reload, hence the check.
			case 101:// 获取商品数据
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				// 加载商品ListView
				if (wareInfos != null && wareInfos.size() > 0) {
					// In kind mode wareInfos holds subkinds; a click appends the subkind to the
					// breadcrumb and queries one level deeper.
					if (rtnType.equals(KINDMARK)) {// 通过类别查询，商品点击事件
						wareAdapter = new SimpleAdapter(
								RepeatMoveFromStockActivity2.this, wareInfos,
								R.layout.item_chosecustomerkind, new String[] {
										"ID", "NAME" }, new int[] {
										R.id.tvKindID, R.id.tvKindName });

						lvWares.setAdapter(wareAdapter);

						lvWares.setOnItemClickListener(new OnItemClickListener() {
							@SuppressWarnings("unchecked")
							public void onItemClick(AdapterView<?> a,
									View view, int position, long id) {
								if (billType == 6
										&& (publicValues.getLocalStoreID()==null ? publicValues.getStnStoreID()==null : publicValues.getLocalStoreID().equals(publicValues.getStnStoreID()))) {
									ToastUtil
											.showShort(
													RepeatMoveFromStockActivity2.this,
													"退货库与本机库相同，操作失败");
								} else {
									HashMap<String, String> map = wareInfos
											.get(position);
									// 接收所选一级分类ID,名称
									currKindNameString += "\\"
											+ map.get("NAME").toString();

									queryBuilderTextView
											.setText(currKindNameString);
									currWareKindID = map.get("ID").toString();
									SrhWareOrKinds();
								}
								srhWaresEditText.setText("");
							}
						});
					} else if (rtnType.equals(WAREMARK)) {// 通过商品查询，商品点击事件
						// Removes wares without stock before the list is shown, unless the
						// skip-check permission is on.
						deleteNoStoreData();
						if (wareInfos == null) {
							tv_noware.setVisibility(View.VISIBLE);
						} else if (wareInfos.size() > 0) {
							tv_noware.setVisibility(View.GONE);
						} else {
							tv_noware.setVisibility(View.VISIBLE);
						}
						// A scan that matches exactly one ware skips the list and opens that ware
						// directly.
						if (currWareKindID.equals(SSCANCODE)
								&& wareInfos.size() == 1) {
							HashMap<String, String> map = wareInfos.get(0);
							currWareID = map.get("ID").toString().trim();
							// Types 5 and 51 request from another store, so they read the main
							// store columns; the other types read the local store columns.
							if (billType == 5 || billType == 51) {
								smlStore = map.get("MAINSTOCKNUM");
								currWareStockNum = map.get("MAINNUMBER")
										.toString().trim();
							} else {
								currWareStockNum = map.get("PACKGENE_NUM")
										.toString().trim();
								smlStore = map.get("REMAINSTOCKNUM");
							}
							currPosition = 0;
							srhWaresEditText.setText("");
							avalibledays = pubUtils.getInt(map
									.get("AVAILABLEDAYS"));
							getWareInfos(currWareID, currWareKindID,
									srhWaresEditText);
						} else {
							// More than one hit, or not a scan: show the stock-aware list and open
							// a ware on click.
							waresListAdapter = new WaresListAdapter(wareInfos,
									RepeatMoveFromStockActivity2.this);
							lvWares.setAdapter(waresListAdapter);

							lvWares.setOnItemClickListener(new OnItemClickListener() {
								@SuppressWarnings("unchecked")
								public void onItemClick(AdapterView<?> a,
										View view, int position, long id) {
									if (billType == 6
											&& publicValues.getLocalStoreID() == inStorehouseID) {
										ToastUtil
												.showShort(
														RepeatMoveFromStockActivity2.this,
														"退货库与本机库相同，操作失败");
									} else if (currWareKindID.equals(SCHOSEDWARES)) {
										HashMap<String, String> map = wareInfos
												.get(position);
										if (billType == 5 || billType == 51) {
											smlStore = map
													.get("MAINSTOCKNUM");
											currWareStockNum = map
													.get("MAINNUMBER")
													.toString().trim();
										} else {
											currWareStockNum = map
													.get("PACKGENE_NUM")
													.toString().trim();
											smlStore = map
													.get("REMAINSTOCKNUM");
										}
										avalibledays = pubUtils.getInt(map
												.get("AVAILABLEDAYS"));
										getWareInfos(String.valueOf(id));
									} else {
										// Regular ware click: stock and position are stored, then
										// getWareInfos may ask for a production date before the
										// detail loads.
										HashMap<String, String> map = wareInfos
												.get(position);
										if (billType == 5 || billType == 51) {
											smlStore = map
													.get("MAINSTOCKNUM");
											currWareStockNum = map
													.get("MAINNUMBER")
													.toString().trim();
										} else {
											currWareStockNum = map
													.get("PACKGENE_NUM")
													.toString().trim();
											smlStore = map
													.get("REMAINSTOCKNUM");
										}
										currWareID = map.get("ID").toString()
												.trim();
										// Stored so onResume can redraw this row's entered
										// quantity after the edit screen closes.
										currPosition = position;
										avalibledays = pubUtils.getInt(map
												.get("AVAILABLEDAYS"));
										getWareInfos(currWareID,
												currWareKindID, view);
									}
									srhWaresEditText.setText("");

								}
							});
						}

					}
				} else {
					// An empty result clears the list; a scan with no match also clears the search
					// box so the next scan starts empty.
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
		}
	};

	
	/**
	 * Receives the ware details loaded by GetWareInfoThread and opens the edit screen with them as
	 * intent extras.
	 */
	Handler getWareInfoshandler = new Handler() {
		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 获取商品信息成功
				pd.cancel();
				// Fields by position: 0 code, 1 name, 2 barcode, 3 spec, 4 and 5 pack factors, 6
				// to 8 units, 9 big-unit price, 11 and 12 small-unit price, 13 update time in
				// milliseconds.
				String wareInfos[] = getWareInfosFromSrvString.split("\\,");
				Intent intent = new Intent(getApplicationContext(),
						EditRepeatWareActivity.class);
				// Only a scan path adds the "path" extra, letting the edit screen tell a scanned
				// ware apart.
				if (currWareKindID.equals(SSCANCODE))
					intent.putExtra("path", 6);
				intent.putExtra("wareid", currWareID);
				intent.putExtra("warecode", wareInfos[0].toString());
				intent.putExtra("warebarcode", wareInfos[2].toString());
				intent.putExtra("warename", wareInfos[1].toString());
				intent.putExtra("warespec", wareInfos[3].toString());
				intent.putExtra("fstpackgene",
						pubUtils.getdouble(wareInfos[4].toString()));
				intent.putExtra("sndpackgene",
						pubUtils.getdouble(wareInfos[5].toString()));
				intent.putExtra("normalsmlsale",
						pubUtils.getdouble(wareInfos[12].toString()));
				intent.putExtra("fstsale",
						pubUtils.getdouble(wareInfos[9].toString()));
				intent.putExtra("smlsale",
						pubUtils.getdouble(wareInfos[11].toString()));
				// A new entry starts with "0.0.0" as quantity and zero total; the same text is
				// used for the gift quantity.
				intent.putExtra("fstnumber", "0.0.0");
				intent.putExtra("totalsale", 0.0);
				intent.putExtra("detailmemo", "");
				intent.putExtra("chosebillno", "");
				intent.putExtra("smlunit", wareInfos[8].toString());
				intent.putExtra("fstunit", wareInfos[6].toString());
				intent.putExtra("sndunit", wareInfos[7].toString());
				intent.putExtra("productdate", productdate);
				intent.putExtra("giftproduct", "");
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

				// 添加时效性验证
				if (billType == 5 || billType == 51) {// 单据类型5、51才验证时效性
					try {
						Long dateTime = Long.valueOf(wareInfos[13]);
						long now = System.currentTimeMillis();
						if (dateTime == 0 && !code) {
							ToastUtil.showShort(RepeatMoveFromStockActivity2.this,
									"未获取要货库房库存不能添加要货申请");
						} else if ((now - dateTime) > (1000 * 60 * 30)
								&& !code) {
							new AlertDialog.Builder(RepeatMoveFromStockActivity2.this,
									AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
									.setMessage("主库房库存为半小时前数据，可能会出现要货失败，是否继续")
									.setTitle("温馨提示!")
									.setPositiveButton(
											"是",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													startActivity(intent);
												}
											})
									.setNegativeButton(
											"否",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).create().show();
						} else {
							startActivity(intent);
						}
					} catch (Exception e) {
						ToastUtil.showShort(RepeatMoveFromStockActivity2.this,
								"获取商品库存信息异常，请重试!");
					}
				} else {
					startActivity(intent);
				}

				break;
			case 1:// 接口获取数据失败
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取接口数据失败！", Toast.LENGTH_SHORT).show();
				break;
			case 2:// 服务器获取数据失败
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取服务器数据失败！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

    /**
     * Turns a comma list such as " 3, ,7" into "3,7" by trimming each part, skipping empty ones
     * and parsing each as a long, so only digits reach the SQL built from it. A part that is not a
     * number throws NumberFormatException; an empty input returns an empty string.
     */
    private static String toIdList(String raw) {
        StringBuilder sb = new StringBuilder();
        for (String part : raw.split(",")) {
            String p = part.trim();
            if (p.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(Long.parseLong(p));
        }
        return sb.toString();
    }

    /**
     * Reads the bill type, the stores and the permissions, picks the temporary table, wires every
     * view, then runs the first query and, for request types, the main stock download.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //自定义标题
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // The custom title feature must be requested before setContentView, and the title layout
        // can only be set after it.
        setContentView(R.layout.repeat_movefromstock_layout);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title01);

        // 添加Activity到容器中
        MobileApplication.getInstance().addActivity(this);

        publicValues = (CrashApplication) this.getApplication();
        // Permission flags are read once here; later code relies on these fields and does not read
        // the permissions again.
        choseProductdate  = pubUtils.getPermission(this.getApplicationContext(),"155",publicValues);
        isFstBar  = pubUtils.getPermission(this.getApplicationContext(),"148",publicValues);
        moveActivity = this;
        Intent intent = this.getIntent();
        currMobilecode = intent.getStringExtra("mobilecode");
        // Types 6 and 61 treat inStorehouseID as the return store; types 5 and 51 treat
        // outStorehouseID as the store goods come from.
        billType = intent.getIntExtra("billtype", 5);
        inStorehouseID = intent.getIntExtra("instorehouseid", 0);
        outStorehouseID = intent.getIntExtra("outstorehouseid", 0);

        //刷新
        tvRefresh = findViewById(R.id.tvRefreash);
        tv_stnStoreName = findViewById(R.id.tv_stnStoreName);
        llChoseStore =  findViewById(R.id.ll_choseStore);

        lvHad = findViewById(R.id.lvhas);
        dlHad = findViewById(R.id.dlMenu);

        // For returns, the store names come from the intent; an id of 0 falls back to the station
        // store, or to the main store when no station store is set.
        if (billType == 6||billType == 61) {
            llChoseStore.setVisibility(View.VISIBLE);
            tv_stnStoreName.setVisibility(View.VISIBLE);
            inStoreName = intent.getStringExtra("instorehousename");
            outStoreName = intent.getStringExtra("outstorehousename");
            if(inStorehouseID == 0){
                inStorehouseID = publicValues.getStnStoreID() == 0 ? publicValues.getMainStoreID():publicValues.getStnStoreID();
                inStoreName = publicValues.getStnStoreID() == 0 ? publicValues.getMainStoreName():publicValues.getStnStoreName();

            }
            // The chosen return store is written into the application object as well, so other
            // screens read the same store.
            publicValues.setStnStoreID1(inStorehouseID);
            publicValues.setStnStoreName1(inStoreName);
            tv_stnStoreName.setText("退货库房：" + inStoreName);

            // The store chooser is enabled only when the store-choice rule for type 6 allows it;
            // otherwise the label only shows the store.
            if (pubUtils.isChoseStore(this,6,publicValues)){
                llChoseStore.setEnabled(true);
                tv_stnStoreName.setEnabled(true);
            }else {
                llChoseStore.setEnabled(false);
                tv_stnStoreName.setEnabled(false);
            }
            // Refreshes local stock for the local store before the user picks wares to return.
            pubUtils.getStockInfos(this, publicValues.getLocalStoreID(), publicValues, 0, false);
        }
        else
            if(billType==5) {
                tvRefresh.setVisibility(View.VISIBLE);
                llChoseStore.setVisibility(View.VISIBLE);
                tv_stnStoreName.setVisibility(View.VISIBLE);
                outStoreName = intent.getStringExtra("outstorehousename");
                inStoreName = intent.getStringExtra("instorehousename");

                tv_stnStoreName.setText("要货库房：" + outStoreName);
                publicValues.setMoveInStoreID1(outStorehouseID);
                publicValues.setMoveInStoreName1(outStoreName);
            }
            else if(billType==51){
                tvRefresh.setVisibility(View.VISIBLE);
                llChoseStore.setVisibility(View.VISIBLE);
                tv_stnStoreName.setVisibility(View.VISIBLE);
                outStoreName = intent.getStringExtra("outstorehousename");
                inStoreName = intent.getStringExtra("instorehousename");

                tv_stnStoreName.setText("要货库房：" + outStoreName);
                publicValues.setMoveInStoreID1(outStorehouseID);
                publicValues.setMoveInStoreName1(outStoreName);

                if (pubUtils.isChoseStore(this,5,publicValues)){
                    llChoseStore.setEnabled(true);
                    tv_stnStoreName.setEnabled(true);
                }else {
                    llChoseStore.setEnabled(false);
                    tv_stnStoreName.setEnabled(false);
                }
            }

            //客户信息
        ctmIDString = intent.getStringExtra("customerid");
        ctmNameString = intent.getStringExtra("customername");
        // Kept so onPause can write the same mode back into the application object when the screen
        // is left.
        getDataStyle = publicValues.getGetDataMode();
        saveButton = (Button) findViewById(R.id.header_right_tv);
        timeTextview = findViewById(R.id.tv_time);

        id = intent.getStringExtra("_id");

        tv_noware = findViewById(R.id.tv_noware);//商品无数据空列表

        //是否跳过库存检查
        code   = pubUtils.getPermission(this,"157",publicValues);

        // 取得工作单据明细临时表名称
        if (billType == 5 || billType == 6||billType == 61||billType == 51)
        {
            tableNameString = TMP_WAREMOVE_TABLENAME;
            tmp_d_TableName = "tmp_waremove_d";
            tmp_m_TableName = "tmp_waremove_m";
            // The split permission is read only for move types; sales types leave splitMark false.
            splitMark = pubUtils.getPermission(this,"044",publicValues);
        }
        else if (billType == 8||billType ==9)
        {
            tableNameString = TMP_POSSALE_TABLENAME;
            tmp_d_TableName = "tmp_possale_d";
            tmp_m_TableName = "tmp_possale_m";
        }
        tvRefresh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshPosition = 1;
                // Manual refresh runs the same download as onCreate and a store change.
                downLoadMainData();
            }
        });

        // Opened once here and closed in onDestroy through the same manager.
        db = DatabaseManager.getInstance().openDatabase();

        dlHad.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Each open requeries the table, so edits made on the edit screen show in the
                // drawer.
                openChosedWares1();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

        });

        tv_stnStoreName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store cannot be changed once rows exist for the current store pair, because
                // those rows keep the old store ids.
                if (pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity2.this,tableNameString, "ifnull(count(*),0)",
                        "out_storeid=? and in_storeid=?",new String[]{String.valueOf(outStorehouseID).toString(),String.valueOf(inStorehouseID).toString()}) > 0) {
                    Toast.makeText(RepeatMoveFromStockActivity2.this, "已经录入商品，不能更改库房", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(RepeatMoveFromStockActivity2.this,
                        ChoseStoreActivity1.class);
                intent.putExtra("chosetype", 1);
                intent.putExtra("type",1);
                // The result comes back in onActivityResult under CHOSE_STNSTORE.
                startActivityForResult(intent, CHOSE_STNSTORE);
            }
        });
        llChoseStore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                        if (pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity2.this,tableNameString, "ifnull(count(*),0)",
                                "out_storeid=? and in_storeid=?",new String[]{String.valueOf(outStorehouseID).toString(),String.valueOf(inStorehouseID).toString()}) > 0) {
                            Toast.makeText(RepeatMoveFromStockActivity2.this, "已经录入商品，不能更改库房", Toast.LENGTH_SHORT).show();
                            return;
                        }

                Intent intent = new Intent(RepeatMoveFromStockActivity2.this,
                        ChoseStoreActivity1.class);
                intent.putExtra("chosetype", 1);
                intent.putExtra("type",1);
                startActivityForResult(intent, CHOSE_STNSTORE);
            }
        });

        // 获取相关标签对象
        srhWaresEditText = findViewById(R.id.etSrhWares);

        // 备注
        billMemoEditText = findViewById(R.id.etBillMemo);
        tvTotalNum = findViewById(R.id.tvTotalNum);
        totalMoneyTextView =findViewById(R.id.tvTotalSale);
        // 品类
        queryBuilderTextView =  findViewById(R.id.tvCurrKindname);
        // listview记录数
        recCntTextView =findViewById(R.id.tvRecCnt);
        // 搜索
        srhWaresTextView =  findViewById(R.id.tvSrhWares);
        // 扫码
        scanCodeTextView =findViewById(R.id.tvScanCode);

        // 已点商品
        chosedWareTextView =  findViewById(R.id.tvChosedWare);
        bubbleTextView = findViewById(R.id.tvBubble);

        // 已点商品
        chosedWareTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same button opens and closes the right-hand drawer.
                if (dlHad.isDrawerOpen(Gravity.RIGHT)) {
                    dlHad.closeDrawer(Gravity.RIGHT);
                }
                else {
                    dlHad.openDrawer(Gravity.RIGHT);
                }
            }
        });

        // 获取相关标签对象
        lvKinds = findViewById(R.id.lvKinds);

        lvWares = findViewById(R.id.lvWares);
        srhWaresTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Text search mode; the label shows either all wares or the search text, and an
                // empty box searches with an empty pattern.
                currWareKindID = SSRHWARES;
                if (srhWaresEditText.getText().toString().trim().equals(""))
                    queryBuilderTextView.setText("所有商品");
                else
                    queryBuilderTextView.setText("包含'"+srhWaresEditText.getText().toString()+"'的商品");
                SrhWareOrKinds();

            }
        });

        // 扫码
        scanCodeTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The scanner activity is chosen by the app setting; the scanned text returns
                // under SCANACTIVITY_CODE.
                Intent intent = new Intent();
                if(publicValues.getScannerCode() == 0)
                    intent.setClass(getApplicationContext(), ScannerActivity.class);
                else {
                    intent.setClass(getApplicationContext(), ZxingScannerActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANACTIVITY_CODE);

            }
        });




        // Return types get an import menu: sales returns, all current stock, or open orders.
        if(billType == 6||billType == 61) {


            impTextView = findViewById(R.id.tvImport);
            impTextView.setVisibility(View.VISIBLE);
            impTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Import is refused when the local store equals the station store.
                    if(publicValues.getLocalStoreID() != null && publicValues.getLocalStoreID().equals(publicValues.getStnStoreID())){
                        ToastUtil.showShort(RepeatMoveFromStockActivity2.this, "退货库与本机库相同!");
                        return;
                    }
                    // Import only runs when tmp_waremove has no rows at all, counted across every
                    // store pair.
                    if (pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity2.this, "tmp_waremove",
                            "ifnull(count(*),0)", null, null) == 0) {

                        String[] items = {"加载销售退货", "加载全部库存", "加载未配送订单"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(RepeatMoveFromStockActivity2.this);
                        builder.setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        Intent intent = new Intent(getApplicationContext(),
                                                totalOfSalertnActivity.class);
                                        intent.putExtra("mark", "1");
                                        startActivityForResult(intent, IMPORT_SALERTNWARES);
                                        break;
                                    case 1:
                                        // Fills tmp_waremove with every ware that has local batch
                                        // stock, one row per ware and production date.
                                        appeCurrStockNum();
                                        break;
                                    case 2:
                                        Intent intent1 = new Intent(getApplicationContext(),
                                                TotalOfSaleOrderActivity.class);
                                        intent1.putExtra("mark", "1");
                                        startActivityForResult(intent1, IMPORT_SALERTNWARES);
                                        break;
                                }
                            }
                        });
                        if (!isFinishing()) {
                            builder.show();
                        }
                    } else {
                        Toast.makeText(RepeatMoveFromStockActivity2.this, "已添加退货商品，不能导入！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }


        // Request types import from TotalOfSaleActivity, passing both stores so imported rows get
        // the same pair.
        if(billType == 5||billType == 51) {

            impTextView = findViewById(R.id.tvImport);
            impTextView.setVisibility(View.VISIBLE);
            impTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                            if (pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity2.this, "tmp_waremove",
                                    "ifnull(count(*),0)", null, null) == 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(RepeatMoveFromStockActivity2.this);
                                builder.setTitle("提示!").setMessage("确定要导入数据吗?");
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        Intent intent = new Intent(getApplicationContext(),
                                                TotalOfSaleActivity.class);
                                        intent.putExtra("mark", "1");
                                        intent.putExtra("instoreid",inStorehouseID);
                                        intent.putExtra("instorename",inStoreName);
                                        intent.putExtra("outstoreid",outStorehouseID);
                                        intent.putExtra("outstorename",outStoreName);
                                        startActivityForResult(intent, IMPORT_SALEWARES);
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {

                                    }
                                });
                                builder.setCancelable(false);
                                if (!isFinishing()) {
                                    builder.create().show();
                                }
                            } else {
                                Toast.makeText(RepeatMoveFromStockActivity2.this, "已添加要货商品，不能导入！",
                                        Toast.LENGTH_SHORT).show();
                            }

                }
            });
        }


        // Same view as found above; the list is looked up again before the save listener is set.
        lvWares = findViewById(R.id.lvWares);
        saveButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // isClickSave blocks a second tap while the checks and dialog run; every path
                // below sets it back to true.
                if (isClickSave) {
                    isClickSave = false;

                    // The store the goods move to or from may not be the local store itself.
                    if((billType == 6||billType == 61)&&publicValues.getLocalStoreID() == inStorehouseID){
                        ToastUtil.showShort(RepeatMoveFromStockActivity2.this, "退货库与本机库相同!");
                        isClickSave = true;
                    }else
                        if((billType ==5||billType ==51)&&publicValues.getLocalStoreID() == outStorehouseID){
                            ToastUtil.showShort(RepeatMoveFromStockActivity2.this, "要货库与本机库相同!");
                            isClickSave = true;
                    }
                            else {
                            // The save is stopped when the working date check fails.
                            if (!pubUtils.isCurrDate(RepeatMoveFromStockActivity2.this,publicValues)) {
                                isClickSave = true;
                                return;
                            }
                            // The confirm dialog is built first but only shown after the stock
                            // checks below pass.
                            AlertDialog.Builder builder = new AlertDialog.Builder(RepeatMoveFromStockActivity2.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            View view1 = View.inflate(RepeatMoveFromStockActivity2.this, R.layout.checkbox_layout, null);
                            final CheckBox cbPrint = view1.findViewById(R.id.cb_print);
                            builder.setView(view1);
                            builder.setTitle("温馨提示!").setMessage("是否保存申请数据？");
                            builder.setCancelable(false);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                    isClickSave = true;
                                    if (isClick) {
                                        isClick = false;

                                        // Converts the temporary rows into a stored bill and
                                        // returns its record number, used below as the bill id to
                                        // print.
                                        Integer recNo = pubUtils.sqlite_Tmp_waremoveToWaremove(RepeatMoveFromStockActivity2.this,
                                                publicValues.getOperatorCode(),
                                                publicValues.getOperatorName(),
                                                publicValues.getTerminalNo(),
                                                publicValues.getOperatorID(), publicValues,
                                                billType, billMemoEditText.getText().toString());

                                        // Upload runs on a worker; isUpdate tells handler1 to
                                        // finish the screen once the result arrives.
                                        if (recNo > 0) {
                                            Toast.makeText(RepeatMoveFromStockActivity2.this, "数据已保存到本地", Toast.LENGTH_SHORT).show();
                                            // 上传订货数据
                                            upDataToServer();
                                            isUpdate = true;

                                            // 打印
                                            if (cbPrint.isChecked()) {
                                                // SrhBTDevices only resolves the device;
                                                // PrnWareMoveBill then connects on a worker and
                                                // prints.
                                                if (SrhBTDevices()) {
                                                    PrnWareMoveBill(recNo);
                                                }
                                            }

                                        } else {
                                            pubUtils.errDialog("保存数据失败！",RepeatMoveFromStockActivity2.this);
                                            isClick = true;

                                        }
                                    }
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    isClickSave = true;
                                }
                            });
                            // Checks run only when rows exist; with none, the else branch resets
                            // the totals and reports nothing to save.
                            if (pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity2.this, tableNameString, "ifnull(count(*),0)", null, null) > 0) {
                                if ((billType ==5||billType==6||billType==61||billType ==51)) {
                                    if (!code && (billType == 6||billType == 61 || billType == 5||billType == 51)) {
                                        StringBuffer strHint = new StringBuffer();
                                        // Shared prefix of the shortage query: it turns used and
                                        // stock quantities into packed text. For 24 units with a
                                        // big-unit factor 12 and second factor 1 the text is "2"
                                        // and the big unit; for 30 units with factors 1 and 6 it
                                        // is "5" and the second unit. The joining word is added
                                        // when a pack count and a remaining small count are both
                                        // non-zero.
                                        String presql = "select wareid,warename,case when usednum=0 then '0' else ''||case when fstnum<>0 then fstnum||fstunit else '' end " +
                                                "||case when sndnum<>0 then case when round(sndnum,1)=sndnum then abs(sndnum) else abs(round(sndnum,1)) end||sndunit else '' end " +
                                                "||case when (fstnum<>0 or sndnum<>0) and (smlnum<>0) then '零' else '' end " +
                                                "||case when smlnum<>0 then case when round(smlnum,1)=smlnum then abs(smlnum) else abs(round(smlnum,1)) end||smallunit else '' end end as packgene_num, " +
                                                "case when stocknum=0 then '0' else ''||case when fstnum1<>0 then fstnum1||fstunit else '' end " +
                                                "||case when sndnum1<>0 then case when round(sndnum1,1)=sndnum1 then abs(sndnum1) else abs(round(sndnum1,1)) end||sndunit else '' end " +
                                                "||case when (fstnum1<>0 or sndnum1<>0) and (smlnum1<>0) then '零' else '' end " +
                                                "||case when smlnum1<>0 then case when round(smlnum1,1)=smlnum1 then abs(smlnum1) else abs(round(smlnum1,1)) end||smallunit else '' end end as packgene_num1, " +
                                                "usednum,stocknum,productdate from  ";
                                        String sql = "";
                                        // Request types sum the entered quantity per ware and
                                        // compare it with wareinfo.mainStocknum, treating negative
                                        // stock as 0; only wares where the sum is larger come
                                        // back.
                                        if (billType == 5 || billType == 51) {
                                            //按商品主库存检查
                                            sql = "select wareid,name,case when usednum=0 then '0' else ''||case when fstnum<>0 then fstnum||fstunit else '' end " +
                                                    "||case when sndnum<>0 then case when round(sndnum,1)=sndnum then abs(sndnum) else abs(round(sndnum,1)) end||sndunit else '' end " +
                                                    "||case when (fstnum<>0 or sndnum<>0) and (smlnum<>0) then '零' else '' end " +
                                                    "||case when smlnum<>0 then case when round(smlnum,1)=smlnum then abs(smlnum) else abs(round(smlnum,1)) end||smallunit else '' end end as packgene_num, " +
                                                    "case when mainStocknum=0 then '0' else ''||case when fstnum1<>0 then fstnum1||fstunit else '' end " +
                                                    "||case when sndnum1<>0 then case when round(sndnum1,1)=sndnum1 then abs(sndnum1) else abs(round(sndnum1,1)) end||sndunit else '' end " +
                                                    "||case when (fstnum1<>0 or sndnum1<>0) and (smlnum1<>0) then '零' else '' end " +
                                                    "||case when smlnum1<>0 then case when round(smlnum1,1)=smlnum1 then abs(smlnum1) else abs(round(smlnum1,1)) end||smallunit else '' end end as packgene_num1, " +
                                                    "usednum,mainStocknum from  " +
                                                    "(select wareid,name,fstunit,sndunit,smallunit,fstpackgene,sndpackgene,ifnull(usednum,0) as usednum,case when ifnull(mainStocknum,0)<0 then 0 else ifnull(mainStocknum,0) end as mainStocknum , " +
                                                    "case when fstpackgene=1 then 0 else usednum/fstpackgene end fstnum,case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum, usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene- " +
                                                    "(case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum, " +
                                                    "case when fstpackgene=1 then 0 else mainStocknum/fstpackgene end fstnum1,case when sndpackgene=1 then 0 else (mainStocknum-(case when fstpackgene=1 then 0 else mainStocknum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum1, mainStocknum-(case when fstpackgene=1 then 0 else mainStocknum/fstpackgene end)*fstpackgene- " +
                                                    "(case when sndpackgene=1 then 0 else (mainStocknum-(case when fstpackgene=1 then 0 else mainStocknum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum1" +
                                                    " from  " +
                                                    "(select wareid,fstunit,sndunit,wareunit as smallunit,fstpackgene,sndpackgene,sum(smlnumber) as usednum from tmp_waremove " +
                                                    "group by wareid) e left join (select id,name,mainStocknum from wareinfo group by id) f  on e.wareid=f.id) " +
                                                    "where usednum>mainStocknum";
                                        } else if (billType == 6 || billType == 61) {
                                            // With the production-date permission, returns compare
                                            // the quantity entered per ware and date against the
                                            // batch stock for that same date.
                                            if (choseProductdate) {
                                                //按生产日期检查批次库存
                                                sql = presql + "(select e.productdate productdate,wareid,warename,fstunit,sndunit,smallunit,fstpackgene,sndpackgene,ifnull(usednum,0) as usednum,case when ifnull(stocknum,0)<0 then 0 else ifnull(stocknum,0) end as stocknum , " +
                                                        "case when fstpackgene=1 then 0 else usednum/fstpackgene end fstnum,case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum, usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene- " +
                                                        "(case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum, " +
                                                        "case when fstpackgene=1 then 0 else stocknum/fstpackgene end fstnum1,case when sndpackgene=1 then 0 else (stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum1, stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene- " +
                                                        "(case when sndpackgene=1 then 0 else (stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum1" +
                                                        " from  " +
                                                        "(select wareid,warename,fstunit,sndunit,wareunit as smallunit,fstpackgene,sndpackgene,sum(smlnumber) as usednum, productdate from tmp_waremove " +
                                                        "group by wareid,productdate) e left join (select wareid id,sum(stock_num) stocknum,productdate from warebatchtime group by id,productdate) f  on e.wareid=f.id and e.productdate = f.productdate) " +
                                                        "where usednum>stocknum";
                                            } else {
                                                //按商品批次总库存检查
                                                sql = presql + "(select productdate,wareid,warename,fstunit,sndunit,smallunit,fstpackgene,sndpackgene,ifnull(usednum,0) as usednum,case when ifnull(stocknum,0)<0 then 0 else ifnull(stocknum,0) end as stocknum , " +
                                                        "case when fstpackgene=1 then 0 else usednum/fstpackgene end fstnum,case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum, usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene- " +
                                                        "(case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum, " +
                                                        "case when fstpackgene=1 then 0 else stocknum/fstpackgene end fstnum1,case when sndpackgene=1 then 0 else (stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum1, stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene- " +
                                                        "(case when sndpackgene=1 then 0 else (stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum1 " +
                                                        " from  " +
                                                        "(select wareid,warename,fstunit,sndunit,wareunit as smallunit,fstpackgene,sndpackgene,sum(smlnumber) as usednum,productdate from tmp_waremove " +
                                                        "group by wareid) e left join (select wareid id,sum(stock_num) stocknum from warebatchtime group by id) f  on e.wareid=f.id) " +
                                                        "where usednum>stocknum";
                                            }
                                        }
                                        Cursor mapCursor2 = null;
                                        try {
                                            mapCursor2 = db.rawQuery(sql, null);
                                            StringBuffer strHint1 = new StringBuffer();
                                            while (mapCursor2.moveToNext()) {
                                                // In the per-date case column 6 is the production
                                                // date and is shown in brackets after the name.
                                                if (choseProductdate && (billType == 6||billType == 61)) {
                                                    // Wares with 0 availability days are not tied to a
                                                    // date, so they are listed only when the total
                                                    // entered over all dates exceeds the total batch
                                                    // stock.
                                                    if (pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity2.this.getApplicationContext(), "wareinfo", "availabledays", "id = " + mapCursor2.getInt(0), null) == 0) {
                                                        if (pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity2.this.getApplicationContext(), "(select usenum,ifnull(stock,0) stock from (select sum(smlnumber) usenum,wareid from " + tableNameString + " group by wareid) t left join (select wareid,sum(stock_num) stock from warebatchtime where wareid =" + mapCursor2.getInt(0) + ")e on t.wareid = e.wareid where t.wareid = " + mapCursor2.getInt(0) + ")", "count(*)", "usenum>stock", null) > 0) {
                                                            strHint1.append(mapCursor2.getString(1)).append("[").append(mapCursor2.getString(6)).append("]").append("  ")
                                                                    .append(mapCursor2.getString(mapCursor2.getColumnIndex("packgene_num"))).append("(").append(mapCursor2.getString(mapCursor2.getColumnIndex("packgene_num1"))).append(")").append("\n");
                                                        }
                                                        continue;
                                                    }
                                                    strHint1.append(mapCursor2.getString(1)).append("[").append(mapCursor2.getString(6)).append("]").append("  ")
                                                            .append(mapCursor2.getString(mapCursor2.getColumnIndex("packgene_num"))).append("(").append(mapCursor2.getString(mapCursor2.getColumnIndex("packgene_num1"))).append(")").append("\n");
                                                    continue;
                                                }

                                                strHint1.append(mapCursor2.getString(1)).append("  ")
                                                        .append(mapCursor2.getString(mapCursor2.getColumnIndex("packgene_num"))).append("(").append(mapCursor2.getString(mapCursor2.getColumnIndex("packgene_num1"))).append(")").append("\n");
                                            }
                                            if (strHint1.length() > 0) {
                                                strHint.append(strHint1);
                                            }
                                        } catch (Exception ex) {
                                        } finally {
                                            if (mapCursor2 != null) {
                                                mapCursor2.close();
                                            }
                                        }

                                        // Any shortage shows the list and stops the save.
                                        if (strHint.length() > 0) {
                                            new AlertDialog.Builder(RepeatMoveFromStockActivity2.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                                    .setTitle("以下商品库存不足:")
                                                    .setMessage(strHint)
                                                    .setPositiveButton("确定", null)
                                                    .setCancelable(false)
                                                    .create().show();
                                            isClickSave = true;
                                            return;
                                        }
                                    }
                                }

                                    // Move tables show the confirm dialog built above; the sale
                                    // table computes its total right away.
                                    if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {

                                        if (!isFinishing()) {
                                            builder.create().show();
                                        }
                                    } else if (tableNameString.equals(TMP_POSSALE_TABLENAME)) {
                                        isClickSave = true;
                                        // Signed total of the sale table: billtype 1 and 4 count
                                        // negative, 2 counts zero, others positive; rows of 50
                                        // (type 3) and 20 (type 1) give 30.
                                        Double insum = pubUtils.sltGetFieldAsDouble(RepeatMoveFromStockActivity2.this, TMP_POSSALE_TABLENAME,
                                                "ifnull(sum(case when billtype=1 then -1*totalsale when billtype=2 then 0 when billtype=4 then -1*totalsale else totalsale end),0)", null, null);
                                        Double totalsale = pubUtils.round(insum,2);
                                        // Type 9 returns the total and customer data to the caller
                                        // instead of saving here.
                                        if(billType == 9) {
                                            Intent intent = new Intent();
                                            intent.putExtra("billmoney", totalsale);
                                            intent.putExtra("customerid", pubUtils.getInt(ctmIDString));
                                            intent.putExtra("customername", ctmNameString);
                                            intent.putExtra("storename", publicValues.getLocalStoreName());
                                            intent.putExtra("buyername", publicValues.getBuyerName());
                                            intent.putExtra("billmemo",
                                                    billMemoEditText.getText() != null ? billMemoEditText.getText().toString() : "");
                                            RepeatMoveFromStockActivity2.this.setResult(RESULT_OK, intent);
                                            RepeatMoveFromStockActivity2.this.finish();
                                        }

                                    }
                            } else {
                                // Nothing entered: totals and labels are reset to zero.
                                updaBubble();
                                recCntTextView.setText("0");
                                totalMoneyTextView.setText("0.00");
                                srhWaresEditText.setText("");
                                queryBuilderTextView.setText("");
                                Toast.makeText(RepeatMoveFromStockActivity2.this, "没有可保存数据！", Toast.LENGTH_SHORT).show();
                                isClickSave = true;

                            }
                        }
                }
            }
        });

        // 退出
        backButton = (Button) findViewById(R.id.header_left_tv);

        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Type 9 uses closeWindow1, which counts and clears only that customer's rows.
                if(billType == 9) {
                    closeWindow1();
                }else
                    closeWindow();

            }
        });

        titleTextView = findViewById(R.id.header_text);
        if (billType == 5) {
            titleTextView.setText("车辆要货");
            timeTextview.setVisibility(View.VISIBLE);
        } else if (billType == 6) {
            titleTextView.setText("车辆退货");
        } else if (billType == 8) {
            titleTextView.setText("销售订货");
        } else if (billType == 9) {
            titleTextView.setText("商品预售");
        }else if (billType == 51) {
            titleTextView.setText("异价要货");
            timeTextview.setVisibility(View.VISIBLE);
        }else if (billType == 61) {
            titleTextView.setText("异价退货");
        }
        // currWareKindID is still "0" here, so this first query loads the top-level kinds.
        SrhWareOrKinds();

        // Loads the saved printer name and address before any print attempt.
        LoadData();
        // 获取检确bluetooth设备对象
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG)
                    .show();

        }
        // Request types download main stock only when the network is up and a ping succeeds;
        // otherwise they just show the last update time.
        if(billType == 5||billType == 51){
            if(NetworkUtils.isConnected()) {
                if(NetworkUtils.isAvailableByPing()){
                    downLoadMainData();
                }
                else {
                    timeTextviewSetText();
                }
            }
            else {
                timeTextviewSetText();
            }

        }
    }


    /**
     * 更新商品信息更新时间
     */
    private void timeTextviewSetText() {
        // wareinfo.updatetime holds milliseconds since the epoch; "" or "0" means no stock has
        // been fetched, and text that does not parse shows the same label. For example 0 shows the
        // label, while a millisecond value shows as yyyy-MM-dd HH:mm:ss.
        String str = pubUtils.sltGetFieldAsString(this, "wareinfo", "updatetime", null, null);
        try {
            if (str.equals("") || str.equals("0")) {
                this.timeTextview.setText("(未获取商品信息)");
            } else {
                long temp = Long.parseLong(str);
                Date dateTime = new Date(temp);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                timeTextview.setText(simpleDateFormat.format(dateTime));
            }
        } catch (Exception e) {
            timeTextview.setText("(未获取商品信息)");
        }
    }


    /**
     * 更新商品信息
     */
    private void downLoadMainData() {
        // The dialog cannot be cancelled and stays until handler case 606, or the final 404,
        // closes it.
        pd1 = new ProgressDialog(this);
        pd1.setTitle("下载主库房商品数据");
        pd1.setMessage("正在下载，请稍候...");
        pd1.setCancelable(false);
        pd1.show();
        getMainData();


    }

    /**
     * 获取主库存数据
     */
    private void getMainData() {
        // Runs the blocking download off the UI thread; the result goes to handler as 606 or 404,
        // and 404 may call this method again.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                isSuccess = pubUtils.getStockNum(RepeatMoveFromStockActivity2.this, outStorehouseID, publicValues.getSrvUrl(), true);
                if (isSuccess) {
                    handler.sendEmptyMessage(606);
                } else {
                    handler.sendEmptyMessage(404);
                }
            }
        };
        ThreadPoolManager.getInstance().execute(runnable);
    }

    /**
     * Counts only type 9 rows of the current customer; confirming deletes exactly those rows and
     * closes the screen.
     */
    protected void closeWindow1() {
        int itmCnt = pubUtils.sltGetFieldAsInteger(this, tableNameString, "ifnull(count(*),0)", "billtype=? and customerid =?", new String[]{"9", ctmIDString});
        if (itmCnt > 0) {
            AlertDialog userCheckDlg = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
            userCheckDlg.setTitle("询问");
            userCheckDlg.setMessage("退出将清除已录入商品，是否退出？");
            userCheckDlg.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            userCheckDlg.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    db.delete(tableNameString, "billtype=? and customerid =?", new String[]{"9", ctmIDString});
                    finish();
                }
            });

            userCheckDlg.show();
        } else {
            finish();
        }

    }

    /**
     * Asks to turn on Bluetooth only while the "blooth" preference is true; choosing ignore stores
     * false, so the prompt is not shown again.
     */
    @Override
    public void onStart() {
        SharedPreferences sp1 = getSharedPreferences("blooth", MODE_PRIVATE);
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled() && sp1.getBoolean("blooth", true)) {
            new AlertDialog.Builder(this).setTitle("温馨提示!").setMessage("蓝牙未连接，是否连接").setPositiveButton("连接", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    openBluetooth(RepeatMoveFromStockActivity2.this);
                }
            }).setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences sp1 = getSharedPreferences("blooth", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp1.edit();
                    editor.putBoolean("blooth", false);//蓝牙仅提示一次
                    editor.commit();
                }
            }).create().show();
        }
        super.onStart();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, opens the exit flow, so holding back
        // does not stack dialogs. Back is consumed; other keys fall through to default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            if (billType == 9) {
                closeWindow1();
            } else {
                closeWindow();
            }

        }
        // Back is consumed so the default back handling does not also close the screen; other keys
        // go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        // Closes the cursor behind the chosen-rows list if it is still open, before the database
        // is released.
        if (wareCursor != null) {
            if (!wareCursor.isClosed()) {
                wareCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();

        // The printer socket is closed only when a connection was made.
        if (isConnection) {
            RepeatMoveFromStockActivity2.disconnect();
        }

        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the analytics agent, then restores the data mode saved in onCreate.
        MobclickAgent.onPause(this);
        publicValues.setGetDataMode(getDataStyle);
    }


    @Override
    public void onResume() {
        // Refreshes everything that may have changed on the edit screen: bubble count, chosen
        // list, drawer, the last clicked row and the totals.
        updaBubble();

        // In chosen or scan mode the list shows the entered rows again, since an edit may have
        // changed them.
        if (currWareKindID.equals(SCHOSEDWARES) || currWareKindID.equals(SSCANCODE)) {
            queryBuilderTextView.setText("已选商品");
            RepeatMoveFromStockActivity2.this.openChosedWares();
        }

        if (dlHad.isDrawerOpen(Gravity.RIGHT)) {
            openChosedWares1();
        }
        if (waresListAdapter != null) {
            waresListAdapter.updataView(currPosition, lvWares);
        }
        MobclickAgent.onResume(this);

        // Totals cover the whole temporary table, not only the current store pair.
        double totalSale = pubUtils.sltGetFieldAsDouble(this, tableNameString, "ifnull(sum(totalsale),0)", null, null);
        int reCnt = pubUtils.sltGetFieldAsInteger(this, tableNameString, "ifnull(count(*),0)", null, null);
        recCntTextView.setText(String.valueOf(reCnt));
        totalMoneyTextView.setText(String.valueOf(pubUtils.round(totalSale, 2)));

        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results without data are ignored entirely, whatever the request code.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_CONNECT_DEVICE:
                    if (resultCode == Activity.RESULT_OK) {
                        String address = "";
                        if (data.getExtras().getString(BTDeviceListActivity.EXTRA_DEVICE_ADDRESS) != null) {
                            address = data.getExtras().getString(
                                    BTDeviceListActivity.EXTRA_DEVICE_ADDRESS);
                        }
                        String name = "";
                        if (data.getExtras().getString(BTDeviceListActivity.EXTRA_DEVICE_NAME) != null) {
                            name = data.getExtras().getString(
                                    BTDeviceListActivity.EXTRA_DEVICE_NAME);
                        }
                        btName = name;
                        btAdr = address;
                        // connect blocks on the socket here, on the UI thread, until it succeeds
                        // or fails.
                        bluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
                        connect();
                    }
                    break;
                case REQUEST_ENABLE_BT:
                    if (resultCode == Activity.RESULT_OK) {
                        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    } else {
                        Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CHOSE_STNSTORE:
                    // The store chooser reports with result code 0 and an extra "storeinfo" of the
                    // form "id,name"; "12,Main" gives id 12 and name Main.
                    if (resultCode == 0) { //选择库房返回
                        String storeName = data.getStringExtra("storeinfo").split(
                                "\\,")[1];
                        if (billType == 5 || billType == 51) {

                            outStorehouseID = Integer.valueOf(data.getStringExtra("storeinfo").split("\\,")[0]);
                            outStoreName = storeName;
                            publicValues.setMoveInStoreID1(outStorehouseID);
                            publicValues.setMoveInStoreName1(outStoreName);
                            tv_stnStoreName.setText("要货库房：" + storeName);
                            //下载主库存
                            downLoadMainData();

                        } else if (billType == 6 || billType == 61) {
                            inStorehouseID = Integer.valueOf(data.getStringExtra("storeinfo").split("\\,")[0]);
                            inStoreName = storeName;
                            publicValues.setStnStoreID1(inStorehouseID);
                            publicValues.setStnStoreName1(inStoreName);
                            tv_stnStoreName.setText("退货库房：" + storeName);

                        }
                    }
                    break;
                // A scan sets both the search box and sScanResult, then queries in scan mode.
                case SCANACTIVITY_CODE:
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        srhWaresEditText.setText(bundle.getString("result"));
                        sScanResult = bundle.getString("result");
                        queryBuilderTextView.setText("条码=" + bundle.getString("result"));
                        currWareKindID = SSCANCODE;
                        SrhWareOrKinds();
                    }
                    break;
                // After any import the view switches to the chosen rows; onResume then lists them
                // because currWareKindID is the chosen sentinel.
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
                default:
                    break;

            }
        }
    }

    //更新当前库存
    private void appeCurrStockNum() {
        // 取服务端库存会阻塞，在线程中取，取到后回到界面线程写入；取数期间显示进度框，不能重复加载
        pd = new ProgressDialog(this);
        pd.setTitle("获取数据");
        pd.setMessage("正在从服务器获取数据，请稍候...");
        pd.show();
        // Runs the server stock query on a worker and returns to the UI thread to compare and
        // write the rows.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
        // The server is queried only when connected and reachable; otherwise listStock is null and
        // only local stock is used.
        final boolean isContact = NetworkUtils.isConnected() && NetworkUtils.isAvailableByPing();//联网并ping成功
        final ArrayList listStock = isContact ? httpConn.getTableInfos("getTableContexts", pubUtils.getChoseWareSql2("", "" + publicValues.getLocalStoreID()), "ID,NAME,PACKGENE_NUM,REMAINSTOCKNUM", publicValues.getSrvUrl()) : null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        pd.dismiss();
        Cursor c1 = null;
        if (listStock != null) {
            // Local stock per ware and production date: wareinfo joined with the summed batch
            // stock, keeping rows with non-zero stock, ordered by code.
            c1 = db.query("(select w.*,ifnull(sum(t.stock_num),0) stock_num,t.productdate pro from wareinfo w left join warebatchtime t on w.id = t.wareid where stock_num <> 0 group by wareid,t.productdate)", null, "stock_num <> 0", null, null, null, "code", null);
            // Server and local lists are compared by row count first and then row by row by index,
            // so both must be in the same order for the per-row check to match the right wares.
            if (listStock.size() != c1.getCount()) {
                ToastUtil.showShort(RepeatMoveFromStockActivity2.this, "本地库存与服务端库存不同");
            } else if (c1.getCount() > 0) {
                if (isContact) {
                    ToastUtil.showShort(RepeatMoveFromStockActivity2.this, "本地库存与服务端库存不同");
                }
            }
        } else {
            c1 = db.query("(select w.*,ifnull(sum(t.stock_num),0) stock_num,t.productdate pro from wareinfo w left join warebatchtime t on w.id = t.wareid where stock_num <> 0 group by wareid,t.productdate)", null, "stock_num <> 0", null, null, null, "code", null);
            if (!isContact) {
                ToastUtil.showShort(RepeatMoveFromStockActivity2.this, "获取服务端数据失败");
            }
        }
        double packGene;
        double pTotalSales;
        String stocknum, refushval;
        String fstUnit, sndUnit, smlUnit;
        int idx = 0;
        ContentValues cv;
        while (c1.moveToNext()) {

            packGene = c1.getDouble(c1.getColumnIndex("fstpackgene"));
            double packGene1 = c1.getDouble(c1.getColumnIndex("sndpackgene"));
            // Big-unit price pSale is the small price times the big-unit factor, rounded to 2
            // places; a factor of 1 or less keeps the small price, so 2.5 with factor 12 gives
            // 30.0. The row total is small price times stock, so 2.5 times 48 gives 120.0.
            double smlSale = c1.getDouble(c1.getColumnIndex("smlbatchprice"));//小单位单价

            fstUnit = c1.getString(c1.getColumnIndex("fstunit")).toString();
            sndUnit = c1.getString(c1.getColumnIndex("sndunit")).toString();
            smlUnit = c1.getString(c1.getColumnIndex("smallunit")).toString();

            //补货价钱
            double pSale = packGene <= 0 ? smlSale : packGene == 1 ? smlSale : pubUtils.round(smlSale * packGene, 2);
            pTotalSales = pubUtils.round(c1.getDouble(c1.getColumnIndex("smlbatchprice")) * c1.getDouble(c1.getColumnIndex("stock_num")), 2);

            double smlStockNum = c1.getDouble(c1.getColumnIndex("stock_num"));
            if (listStock != null) {
                if (idx < listStock.size()) {
                    // Any ware whose server stock differs from the local stock is named in a
                    // toast, but the local value is still imported.
                    if (pubUtils.compareTo(pubUtils.getdouble((String) ((HashMap) listStock.get(idx)).get("REMAINSTOCKNUM")), smlStockNum) != 0) {
                        ToastUtil.showShort(RepeatMoveFromStockActivity2.this, (String) ((HashMap) listStock.get(idx)).get("NAME") + "本地库存与服务端库存不符" + (String) ((HashMap) listStock.get(idx)).get("PACKGENE_NUM"));
                    }
                }
            }
            idx++;

            // refushval is the dot-separated packed quantity; the barcode choice below reads its
            // first part as big units and its second as second units.
            refushval = pubUtils.SmlToFst(smlStockNum, packGene, packGene1);
            stocknum = pubUtils.FstNumChanToDescNum(refushval, fstUnit, sndUnit, smlUnit);

            cv = new ContentValues();
            cv.put("out_storeid", publicValues.getLocalStoreID());
            cv.put("out_storename", publicValues.getLocalStoreName());
            cv.put("in_storeid", inStorehouseID);
            cv.put("in_storename", inStoreName);
            cv.put("buyer", publicValues.getBuyerID());
            cv.put("buyername", publicValues.getBuyerName());
            cv.put("flowno", publicValues.getFlowNo());
            cv.put("machineno", publicValues.getTerminalNo());
            cv.put("wareid", c1.getInt(c1.getColumnIndex("id")));
            cv.put("warecode", c1.getString(c1.getColumnIndex("code")));
            // With this flag the barcode follows the largest non-zero unit, falling back to the
            // ware's plain barcode when the matching unit barcode is empty.
            if (isFstBar) {
                int idd = c1.getInt(c1.getColumnIndex("id"));
                String ibarcode = pubUtils.sltGetFieldAsString(RepeatMoveFromStockActivity2.this.db, "wareinfo", "ibarcode", "id = " + idd, null);
                String[] val = refushval.split("\\.");
                if (pubUtils.getInt(val[0]) > 0) {
                    String fstibarcode = pubUtils.sltGetFieldAsString(RepeatMoveFromStockActivity2.this.db, "wareinfo", "fstibarcode", "id = " + idd, null);
                    if (!TextUtils.isEmpty(fstibarcode)) {
                        ibarcode = fstibarcode;
                    }
                    cv.put("warebarcode", ibarcode);

                } else if (pubUtils.getInt(val[1]) > 0) {
                    String sndibarcode = pubUtils.sltGetFieldAsString(RepeatMoveFromStockActivity2.this.db, "wareinfo", "sndibarcode", "id = " + idd, null);
                    if (!TextUtils.isEmpty(sndibarcode)) {
                        ibarcode = sndibarcode;
                    }
                    cv.put("warebarcode", ibarcode);

                } else {
                    String sglibarcode = pubUtils.sltGetFieldAsString(RepeatMoveFromStockActivity2.this.db, "wareinfo", "sglibarcode", "id = " + idd, null);
                    if (!TextUtils.isEmpty(sglibarcode)) {
                        ibarcode = sglibarcode;
                    }
                    cv.put("warebarcode", ibarcode);
                }
            } else {
                cv.put("warebarcode", c1.getString(c1.getColumnIndex("ibarcode")));
            }
            cv.put("warename", c1.getString(c1.getColumnIndex("name")));
            cv.put("wareunit", c1.getString(c1.getColumnIndex("smallunit")));
            cv.put("warespec", c1.getString(c1.getColumnIndex("basicspec")));
            cv.put("fstpackgene", c1.getDouble(c1.getColumnIndex("fstpackgene")));
            cv.put("sndpackgene", c1.getDouble(c1.getColumnIndex("sndpackgene")));
            cv.put("productdate", c1.getString(c1.getColumnIndex("pro")));
            cv.put("smlstocknum", smlStockNum);
            cv.put("fststocknum", stocknum);
            cv.put("fstsale", pSale);//最新商品补货价钱
            cv.put("smlsale", smlSale);
            cv.put("fstnumber", refushval);
            cv.put("smlnumber", smlStockNum);
            cv.put("totalsale", pTotalSales);
            cv.put("descnum", stocknum);
            cv.put("fstunit", fstUnit);
            cv.put("sndunit", sndUnit);
            // Rows written here are marked '1', the same mark the upload handler deletes on
            // success.
            cv.put("mark", "1");
            db.insert("tmp_waremove", null, cv);
        }
        c1.close();
        srhWaresEditText.setText("");

        queryBuilderTextView.setText("已选商品");
        currWareKindID = SCHOSEDWARES;

        // Shows the imported rows at once and updates the bubble count.
        openChosedWares();
        updaBubble();
            }
        });
            }
        });
    }


    //读取已保存的蓝牙设备
    private void LoadData() {
        // Empty strings when nothing was saved, which SrhBTDevices treats as no printer set.
        SharedPreferences sp1 = getSharedPreferences("config", MODE_PRIVATE);
        btName = sp1.getString("bluetoothname", "");
        btAdr = sp1.getString("bluetoothaddress", "");
    }

    /**
     * Asks only when rows exist for the current store pair; confirming deletes every row of the
     * temporary table, not only that pair.
     */
    private void closeWindow() {
        int itmCnt = pubUtils.sltGetFieldAsInteger(this, tableNameString, "ifnull(count(*),0)", "out_storeid=? and in_storeid=?", new String[]{String.valueOf(outStorehouseID).toString(), String.valueOf(inStorehouseID).toString()});

        if (itmCnt > 0) {
            AlertDialog userCheckDlg = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
            userCheckDlg.setTitle("询问");
            userCheckDlg.setMessage("退出将清除已录入商品，是否退出？");
            userCheckDlg.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            userCheckDlg.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    db.delete(tableNameString, null, null);
                    finish();
                }
            });

            userCheckDlg.show();
        } else {
            finish();
        }
    }


    /**
     * Move tables count only rows of the current store pair; sale tables count every row. A zero
     * count hides the bubble, and the quantity total is refreshed last.
     */
    private void updaBubble() {
        int sltCnt = 0;
        if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
            sltCnt = pubUtils.sltGetFieldAsInteger(this, tableNameString, "ifnull(count(*),0)", "out_storeid=? and in_storeid=?", new String[]{String.valueOf(outStorehouseID).toString(), String.valueOf(inStorehouseID).toString()});
        } else {
            sltCnt = pubUtils.sltGetFieldAsInteger(this, tableNameString, "ifnull(count(*),0)", null, null);
        }

        if (sltCnt > 0) {
            bubbleTextView.setText("" + sltCnt);
            bubbleTextView.setVisibility(TextView.VISIBLE);
        } else {
            bubbleTextView.setText("");
            bubbleTextView.setVisibility(TextView.GONE);
        }
        getNum();

    }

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
		String numberInfo =(fstNumTotal==0?"":fstNumTotal+publicValues.getFstWareUnit())
				+(sndNumTotal==0?"":sndNumTotal+publicValues.getSndUnit())
				+(smlNumTotal==0?"":pubUtils.subZeroAndDot(pubUtils.round(smlNumTotal,2)+"")+publicValues.getSmlUnit())
				;
		tvTotalNum.setText(numberInfo.equals("")?"0件":numberInfo);
	}

	/**
	 * Replaces lvWares with the entered rows, read through wareCursor, which stays open while the
	 * list shows it and is closed by the next call or by onDestroy. Move tables show rows of the
	 * current store pair, sale tables rows of the current bill type.
	 */
	private void openChosedWares()
	{
		if (wareCursor != null && !wareCursor.isClosed())
			wareCursor.close();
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
				if(billType == 6 && (publicValues.getLocalStoreID()==null ? publicValues.getStnStoreID()==null : publicValues.getLocalStoreID().equals(publicValues.getStnStoreID())))
				{
					ToastUtil.showShort(RepeatMoveFromStockActivity2.this, "退货库与本机库相同，操作失败");
				}
				else
				{
					// This list's rows come from wareCursor. onResume also shows it in scan mode
					// (SSCANCODE), so both kinds read the row here; any other kind reads from
					// wareInfos by position.
					if(currWareKindID.equals(SCHOSEDWARES) || currWareKindID.equals(SSCANCODE))
					{
						try
						{
							// Rows are read through the cursor at the clicked position; a failed
							// read falls back to the list's row id.
							wareCursor.moveToPosition(arg2);
							currWareID = wareCursor.getInt(wareCursor.getColumnIndex("wareid")) + "";
						}
						catch(Exception ex)
						{
							currWareID = arg3 + ""; 
						}
					// Stock for the edit screen: request types use the stock stored in the row,
					// other types sum the batch stock of the ware.
					if(billType == 5 || billType == 51)
					{
						smlStore = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "tmp_waremove", "smlstocknum", "wareid= ?", new String[]{currWareID+""}) + "";
					}
					else
					{
						smlStore = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "warebatchtime", "sum(stock_num)", "wareid= ?", new String[]{currWareID+""}) + "";
					}
					// A SimpleCursorAdapter uses the _id column as row id, so arg3 is the row's
					// _id and opens that exact row for editing.
					getWareInfos(String.valueOf(arg3));
					}
					else
					{
						// Other modes still read wareInfos by position, the same way the ware list
						// click does.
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
				srhWaresEditText.setText("");
			}			
		});
	}

	private void openChosedWares1()
	{
		// The drawer reads its own cursor and closes it once the rows are copied, so repeated
		// calls leave no cursor open and the main list's wareCursor stays open.
		Cursor wareCursor;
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
	    	map.put("warename", "" + wareCursor.getString(wareCursor.getColumnIndex("warename")));
	    	map.put("warespec", "" + wareCursor.getString(wareCursor.getColumnIndex("warespec")));
	    	map.put("smlsale", "" + wareCursor.getString(wareCursor.getColumnIndex("smlsale")));
	    	map.put("descnum", "" + wareCursor.getString(wareCursor.getColumnIndex("descnum")));
	    	map.put("totalsale", "" + wareCursor.getString(wareCursor.getColumnIndex("totalsale")));
	    	map.put("wareid", "" + wareCursor.getString(wareCursor.getColumnIndex("wareid")));
	    	// _id is kept without the "" prefix, and the drawer click passes it to getWareInfos to
	    	// open that exact row.
	    	map.put("id", wareCursor.getString(wareCursor.getColumnIndex("_id")));
	    	map.put("productdate", wareCursor.getString(wareCursor.getColumnIndex("productdate")));
	    	// Stock in smallest units from the row, passed to the edit screen through smlStore.
	    	map.put("smlstore", ""+wareCursor.getDouble(wareCursor.getColumnIndex("smlstocknum")));
	    	list.add(map);
	    }	
	    wareCursor.close();
		SaleRtnWaresAdapter adapter=new SaleRtnWaresAdapter(RepeatMoveFromStockActivity2.this, list);
		lvHad.setAdapter(adapter);
		lvHad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(billType == 6 && (publicValues.getLocalStoreID()==null ? publicValues.getStnStoreID()==null : publicValues.getLocalStoreID().equals(publicValues.getStnStoreID())))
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

	private void SrhWareOrKinds()
	{
		// Shows a dialog and runs the query for the current mode on a worker; handler cancels pd
		// when the result arrives.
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
		// For returns a ware is dropped when its local stock text is "0" or contains "-". For
		// requests it is dropped only when both main and local stock are like that, so MAINNUMBER
		// "0" with PACKGENE_NUM "3" stays. The skip-check permission keeps every ware, and other
		// types are left untouched.
		ArrayList<HashMap<String, String>> noStoreWares = new ArrayList<HashMap<String,String>>();
		switch(this.billType){
		case 6:
		case 61:
			if(!code)
			{	
				if(this.wareInfos!=null){
					for (int i = 0; i < wareInfos.size(); i++) 
					{
						String PACKGENE_NUM=wareInfos.get(i).get("PACKGENE_NUM");
						
						if(PACKGENE_NUM.equals("0") || PACKGENE_NUM.indexOf("-")!=-1)//如果小件数是-或0时这放到集合中
						{
							noStoreWares.add(wareInfos.get(i));
						}
					}	
				}
			}
			if(this.wareInfos!=null)
			{
				this.wareInfos.removeAll(noStoreWares);
			}
			noStoreWares.clear();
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
						
						if((MAINNUMBER.equals("0") || MAINNUMBER.indexOf("-")!=-1) && (PACKGENE_NUM.equals("0") || PACKGENE_NUM.indexOf("-")!=-1))
						{
							noStoreWares.add(wareInfos.get(i));
						}
					}	
				}
			}
			if(this.wareInfos!=null)
			{
				this.wareInfos.removeAll(noStoreWares);
			}
			noStoreWares.clear();			
			break;
		default:break;
		}
	}

	
	private void getWareInfosFromSrv()
	{
		// Starts the detail load for currWareID; getWareInfoshandler closes this dialog and opens
		// the edit screen.
		pd = new ProgressDialog(RepeatMoveFromStockActivity2.this);
		pd.setTitle("获取数据");
		pd.setMessage("正在从服务器获取数据，请稍候...");
		pd.show();
		ThreadPoolManager.getInstance().execute(new GetWareInfoThread()); 
	}

	
	/**
	 * Decides whether a production date must be chosen before the ware details load: only wares
	 * with availability days under the production-date permission do, type 61 from local batches
	 * and type 51 from the server. Every path ends in getWareInfosFromSrv, after a popup choice
	 * when there are several dates.
	 */
	private void getWareInfos(String wareId,String wareKindId,final View view)
	{
		if(this.avalibledays>0)
		{
		if(this.choseProductdate&&this.billType==61)
		{
			// The cursor's column 0 is the production date; it also carries packgene_num and
			// remainstocknum for each date.
			String checkSql=pubUtils.sltGetChosedWareSql(wareId);
			final Cursor cursor = db.rawQuery(checkSql, null);
			// More than one date: the user picks one from a popup anchored under the clicked row.
			if(cursor.getCount()>1)
			{
				//已经有了需要过滤掉的集合
				StringBuffer productdate=new StringBuffer();
				while (cursor.moveToNext()) {
					String d=cursor.getString(cursor.getColumnIndex("productdate"));
					if(cursor.isFirst())
					{
						// Each date is put in single quotes with inner quotes doubled, and an
						// empty date becomes '', to form the list inside "not in".
						productdate.append(TextUtils.isEmpty(d)?"''":("'"+d.replace("'", "''")+"'"));
					}
					else {
						productdate.append(",");
						productdate.append(TextUtils.isEmpty(d)?"''":("'"+d.replace("'", "''")+"'"));
					}
				
				}
				// Sums the quantity already entered for this ware and store pair whose date is not
				// among the listed ones, or whose date is empty, and hands it to the popup
				// adapter.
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
					
					// The adapter shares the same cursor; the click handler moves it to the chosen
					// row and closes it.
					ChoseMoveWareProductAdapter choseMoveWareProductAdapter=new ChoseMoveWareProductAdapter(getApplicationContext(),cursor,db,snumber);
					chosed_pos_listView.setAdapter(choseMoveWareProductAdapter);
					// The popup is as wide as the clicked row and is
					// focusable, so an outside touch dismisses it.
					final PopupWindow pw=new PopupWindow(layout, view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,true);
					pw.setOutsideTouchable(true);
					
					pw.setBackgroundDrawable(new ColorDrawable(Color.argb(0xff, 0, 0, 255)));
					pw.showAsDropDown(view);
					chosed_pos_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							pw.dismiss();
							// The chosen date, its packed stock and its smallest-unit stock are
							// copied before the cursor is closed, since the detail load reads them
							// from the fields.
							cursor.moveToPosition(arg2);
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
				// A single date is taken without asking; an empty date becomes "".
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
				// No batch rows: stock and date are set to zero and empty before loading.
				currWareStockNum = 0+"";
				smlStore =0+"";
				productdate="";
				cursor.close();
				getWareInfosFromSrv();
			}
		}
		else if(this.choseProductdate&&this.billType==51)
		{
			// 取生产日期会阻塞，在线程中取，取到后回到界面线程
			ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
			// Type 51 reads dates from the server for the supplying store, off the UI thread; with
			// no connection the detail loads without a new date.
			final boolean isInterNet = NetworkUtils.getIsInterNet();
			final ArrayList<HashMap<String,String>> innumberArrayList = isInterNet ? httpConn.getTableInfos(null, pubUtils.getChoseProductSql(outStorehouseID, wareId), "PRODUCTDATE,STOCK_NUM,PACKGENE_NUM", publicValues.getSrvUrl()) : null;
			runOnUiThread(new Runnable() {
			@Override
			public void run() {
			if(isInterNet)
			{
				if(innumberArrayList!=null&&innumberArrayList.size()!=0)
				{			
					// One server date is taken directly; several are offered in a popup as for
					// type 61.
					if(innumberArrayList.size()==1)
					{
						productdate=innumberArrayList.get(0).get("PRODUCTDATE");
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
							final PopupWindow pw=new PopupWindow(layout, view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,true);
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
					// An empty server reply also loads the detail without asking.
					getWareInfosFromSrv();
				}
			}
			else
			{
				getWareInfosFromSrv();
			}
			}
			});
			}
			});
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
		// The JSON comes from the move or sale helper depending on the table; when it is null
		// nothing is sent and handler1 is not called.
		if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) 
			getGoodsJsonArray = pubUtils.getWaremoveArray1(this, 0, 0);
		else if (tableNameString.equals(TMP_POSSALE_TABLENAME)) 
			getGoodsJsonArray = pubUtils.getSalesArray(this, 0, 0);
		if (getGoodsJsonArray != null) 
		{
			pd = new ProgressDialog(this);
			pd.setTitle("上传数据");
			pd.setMessage("正在上传数据到服务器，请稍候...");
			pd.show();
			ThreadPoolManager.getInstance().execute(new UpDataToServerThread());
		}
	}

	/**
	 * 编辑商品
	 * 
	 * @param uuid
	 */
	private void getWareInfos(String uuid) {
		// Opens the edit screen for an existing temporary row found by _id; a missing row starts
		// nothing, and the cursor is closed either way.
		Intent i = new Intent(getApplicationContext(), EditRepeatWareActivity.class);
		Cursor cursor;
		if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
			cursor = db.query("tmp_waremove", null, " _id=?", new String[]{uuid}, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				i.putExtra("wareid", cursor.getString(cursor.getColumnIndex("wareid")));
				i.putExtra("warecode", cursor.getString(cursor.getColumnIndex("warecode")));
				i.putExtra("warebarcode", cursor.getString(cursor.getColumnIndex("warebarcode")));
				i.putExtra("warename", cursor.getString(cursor.getColumnIndex("warename")));
				i.putExtra("warespec", cursor.getString(cursor.getColumnIndex("warespec")));
				i.putExtra("fstpackgene", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstpackgene")), 4));
				i.putExtra("sndpackgene", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("sndpackgene")), 4));
				i.putExtra("normalsmlsale", 0);
				i.putExtra("fstsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstsale")), 2));
				i.putExtra("smlsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("smlsale")), 4));
				i.putExtra("fstnumber", cursor.getString(cursor.getColumnIndex("fstnumber")));
				i.putExtra("totalsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("totalsale")), 2));
				i.putExtra("detailmemo", cursor.getString(cursor.getColumnIndex("memo")));
				i.putExtra("chosebillno", "");
				i.putExtra("smlunit", cursor.getString(cursor.getColumnIndex("wareunit")));
				i.putExtra("fstunit", cursor.getString(cursor.getColumnIndex("fstunit")));
				i.putExtra("sndunit", cursor.getString(cursor.getColumnIndex("sndunit")));
				i.putExtra("billtype", billType);
				i.putExtra("ctmid", "0");
				i.putExtra("ctmname", "");

				i.putExtra("productdate", cursor.getString(cursor.getColumnIndex("productdate")));

				// An empty stored stock text is sent as "0".
				i.putExtra("stocknum", TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("fststocknum"))) ? "0" : cursor.getString(cursor.getColumnIndex("fststocknum")));
				i.putExtra("giftfstnumber", "0.0.0");
				i.putExtra("smlstore", smlStore);
				i.putExtra("outstoreid", outStorehouseID);
				i.putExtra("outstorename", outStoreName);
				i.putExtra("instoreid", inStorehouseID);
				i.putExtra("instorename", inStoreName);
				i.putExtra("isNew", false);
				i.putExtra("_id", uuid);
				// The gift flag is stored as 1 in the row and passed as a boolean.
				i.putExtra("isgift", cursor.getInt(cursor.getColumnIndex("isgift")) == 1);
				startActivity(i);
			}
		} else {
			cursor = db.query("tmp_possale", null, " _id=?", new String[]{uuid}, null, null, null, null);
			if (cursor.getCount() > 0) {
				String gift = "";
				// For sale rows the first row fills the main extras; when its mark is 1 it is a
				// gift, so its quantity goes to the gift extra and the sale quantity is "0.0.0".
				while (cursor.moveToNext()) {
					if (cursor.isFirst()) {
						i.putExtra("billtype", billType);
						i.putExtra("wareid", cursor.getString(cursor.getColumnIndex("wareid")));
						i.putExtra("warecode", cursor.getString(cursor.getColumnIndex("warecode")));
						i.putExtra("warebarcode", cursor.getString(cursor.getColumnIndex("warebarcode")));
						i.putExtra("warename", cursor.getString(cursor.getColumnIndex("warename")));
						i.putExtra("warespec", cursor.getString(cursor.getColumnIndex("warespec")));
						i.putExtra("fstpackgene", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstpackgene")), 4));
						i.putExtra("sndpackgene", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("sndpackgene")), 4));
						i.putExtra("normalsmlsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("normalsmlsale")), 4));
						i.putExtra("fstsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstsale")), 2));
						i.putExtra("smlsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("smlsale")), 4));
						i.putExtra("productdate", cursor.getString(cursor.getColumnIndex("productdate")));
						if (cursor.getDouble(cursor.getColumnIndex("mark")) == 1) {// 赠品
							i.putExtra("fstnumber", "0.0.0");
							gift = cursor.getString(cursor.getColumnIndex("fstnumber"));
						} else {
							i.putExtra("fstnumber", cursor.getString(cursor.getColumnIndex("fstnumber")));
						}
						i.putExtra("totalsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("totalsale")), 2));
						i.putExtra("detailmemo", "");
						i.putExtra("chosebillno", "");
						i.putExtra("smlunit", cursor.getString(cursor.getColumnIndex("wareunit")));
						i.putExtra("fstunit", cursor.getString(cursor.getColumnIndex("fstunit")));
						i.putExtra("sndunit", cursor.getString(cursor.getColumnIndex("sndunit")));
						i.putExtra("ctmid", ctmIDString);
						i.putExtra("ctmname", ctmNameString);
						i.putExtra("stocknum", cursor.getString(cursor.getColumnIndex("fststocknum")));
					} else {
						gift = cursor.getString(cursor.getColumnIndex("fstnumber"));
					}
				}
				// Without a gift quantity the gift extra defaults to "0.0.0".
				i.putExtra("giftfstnumber", gift.equals("") ? "0.0.0" : gift);
				i.putExtra("smlstore", smlStore);
				i.putExtra("isNew", false);
				i.putExtra("_id", uuid);
				startActivity(i);
			}
		}
		cursor.close();
	}

	/*
	 * 搜索蓝牙设备
	 */
	private boolean SrhBTDevices() {
		// Returns true only when a printer address is saved, Bluetooth is on and the address
		// resolves to a device; it does not connect. When Bluetooth is off it asks to turn it on
		// and returns false, so the user must print again.
		if ("".equals(btAdr.toString())) {
			Toast.makeText(this, "还没有设定蓝牙打印机！", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG).show();
			return false;
		}
		// 检查蓝牙是否开启
		if (!mBluetoothAdapter.isEnabled()) {
			// Request user to turn on Bluetooth
			openBluetooth(this);// 申请开启蓝牙（异步操作）
			try {
				bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);
			} catch (Exception err) {
				err.printStackTrace();
				Toast.makeText(this, "蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT).show();
				return false;
			}
			Toast.makeText(this, "蓝牙正在打开，请稍后重新打印！", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			try {
				bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);
			} catch (Exception err) {
				err.printStackTrace();
				Toast.makeText(this, "蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * 申请开启蓝牙
	 *
	 * @param activity
	 */
	public void openBluetooth(Activity activity) {
		// 弹出对话框提示用户是否打开
		Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// REQUEST_ENABLE_BT is used for the enable dialog's result.
		activity.startActivityForResult(enabler, REQUEST_ENABLE_BT);

	}// openBluetooth()

	/**
	 * 连接蓝牙设备
	 *
	 * @return
	 */
	public Boolean connect() {
		// Blocking connect; it runs on a worker from PrnWareMoveBill and on the UI thread after a
		// device pick. An existing connection is reused.
		if (isConnection) {
			return true;
		}
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(RepeatMoveFromStockActivity2.this, "正在连接设备...", Toast.LENGTH_LONG).show();
				}
			});
			// Discovery is cancelled first because an active scan slows down a new connection.
			bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(declare.uuid);
			if (mBluetoothAdapter.isDiscovering())
				mBluetoothAdapter.cancelDiscovery();
			bluetoothSocket.connect();
			// 获得输出流
			outputStream = bluetoothSocket.getOutputStream();
			isConnection = true;
		} catch (Exception err) {
			err.printStackTrace();
			if (bluetoothSocket != null) {
				try {
					bluetoothSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(RepeatMoveFromStockActivity2.this, "连接失败！", Toast.LENGTH_SHORT).show();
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
				Toast.makeText(RepeatMoveFromStockActivity2.this, bluetoothDevice.getName() + "连接成功！", Toast.LENGTH_SHORT).show();
			}
		});
		return true;
	}

	/**
	 * 断开蓝牙设备
	 */
	public static void disconnect() {

		// Closes the socket and then its stream; an IOException is printed and the rest is
		// skipped. isConnection is not changed here.
		try {

			bluetoothSocket.close();
			outputStream.close();
		} catch (IOException e) {

			e.printStackTrace();

		}

	}

	/**
	 * 连接蓝牙&打印正式单据&退货单据
	 * 
	 * @param billId 单据id
	 */
	private void PrnSaleOrderBill(Integer billId) {
		// Printing goes on only when the printer is found and already connected.
		if (!SrhBTDevices()) {
			return; // 蓝牙连接失败
		}

		// Reads the sale bill header and builds the print text for the configured paper width, 58
		// mm or 80 mm; other widths leave the text empty and nothing is sent.
		if (isConnection) {
			// ** 取出主表相关字段 **//
			Cursor cursor = db.query("bill_possale_m",
					new String[]{"_id", "customerid", "customer_name", "storehouseid", "store_name", "buyer", "buyer_name", "operator", "operatorcode",
							"operatorname", "idate", "agio_money", "totalmoney", "machineno", "addadvcharge", "cutadvcharge", //
							"memo"},
					"_id=?", new String[]{String.valueOf(billId)}, null, null, null, null);

			String content = "";
			while (cursor.moveToNext()) {
				pubUtils.sltGetFieldAsDouble(getApplicationContext(), "ctm_prepayment_remainder", "sum(advcharge)", //
						"wareid = 0 and customerid =?", //
						new String[]{"" + ctmIDString});
				if (publicValues.getPaperWidth().equals("58mm")) {// 58mm打印纸打印//
					content = pubUtils.getPrnContext_58(billId, cursor.getString(cursor.getColumnIndex("customer_name")),
							cursor.getString(cursor.getColumnIndex("store_name")), cursor.getString(cursor.getColumnIndex("buyer_name")),
							cursor.getString(cursor.getColumnIndex("machineno")), cursor.getString(cursor.getColumnIndex("idate")),
							cursor.getDouble(cursor.getColumnIndex("agio_money")), cursor.getDouble(cursor.getColumnIndex("totalmoney")), this,
							publicValues.getHeader1(), publicValues.getHeader2(), publicValues.getFooter1(), publicValues.getFooter2(),
							publicValues.getIsPrintBarcode(), publicValues.getPrintPriceMode(), false, publicValues.getIsPrintAvailableDays(),
							Integer.valueOf(cursor.getString(cursor.getColumnIndex("customerid"))), cursor.getDouble(cursor.getColumnIndex("addadvcharge")),
							cursor.getDouble(cursor.getColumnIndex("cutadvcharge")), false,
							cursor.getString(cursor.getColumnIndex("memo")), publicValues);
				} else if (publicValues.getPaperWidth().equals("80mm")) {// 80mm打印纸打印//
					content = pubUtils.getPrnContext_80(billId, cursor.getString(cursor.getColumnIndex("customer_name")),
							cursor.getString(cursor.getColumnIndex("store_name")), cursor.getString(cursor.getColumnIndex("buyer_name")),
							cursor.getString(cursor.getColumnIndex("machineno")), cursor.getString(cursor.getColumnIndex("idate")),
							cursor.getDouble(cursor.getColumnIndex("agio_money")), cursor.getDouble(cursor.getColumnIndex("totalmoney")), this,
							publicValues.getHeader1(), publicValues.getHeader2(), publicValues.getFooter1(), publicValues.getFooter2(),
							publicValues.getIsPrintBarcode(), publicValues.getPrintPriceMode(), false, publicValues.getIsPrintAvailableDays(),
							Integer.valueOf(cursor.getString(cursor.getColumnIndex("customerid"))), cursor.getDouble(cursor.getColumnIndex("addadvcharge")),
							cursor.getDouble(cursor.getColumnIndex("cutadvcharge")), false,
							cursor.getString(cursor.getColumnIndex("memo")), publicValues);
				}
			}
			cursor.close();

			if (!"".equals(content)) {
				send(content);
			}

		} else {
			Toast.makeText(this, "连接蓝牙打印机失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 打印调拨单
	 * 
	 * @param billId 单据表序号
	 */
	private void PrnWareMoveBill(final Integer billId) {
		// 连接会阻塞，在线程中连接，连接后回到界面线程打印
		ThreadPoolManager.getInstance().execute(new Runnable() {
			// connect blocks, so it runs here; sendWareMoveBill then runs on the UI thread and
			// checks isConnection itself.
			public void run() {
				connect();
				runOnUiThread(new Runnable() {
					public void run() {
						sendWareMoveBill(billId);
					}
				});
			}
		});
	}

	private void sendWareMoveBill(Integer billId) {
		// Builds move bill print text for the configured paper width; the amount is made negative
		// when the bill moves goods out of the local store, so 150 becomes -150.
		if (isConnection) {
			Cursor cursor = db.query("bill_waremove_m", new String[]{"_id", "out_storeid", "out_storename", "in_storeid", "in_storename",
							"buyer", "buyername", "operator", "operatorcode", "operatorname", "idate", "totalmoney", "machineno"},
					"_id=?", new String[]{String.valueOf(billId)}, null, null, null, null);
			String content = "";
			while (cursor.moveToNext()) {
				// 调出仓库为本地仓库时金额取负
				if (publicValues.getPaperWidth().equals("58mm")) {// 58mm打印纸打印//
					content = pubUtils.moveGoods_getPrnContext_58(billId, cursor.getString(cursor.getColumnIndex("in_storename")),
							cursor.getString(cursor.getColumnIndex("out_storename")), cursor.getString(cursor.getColumnIndex("buyername")),
							cursor.getString(cursor.getColumnIndex("machineno")), cursor.getString(cursor.getColumnIndex("idate")), publicValues.getLocalStoreID(),
							(cursor.getInt(cursor.getColumnIndex("out_storeid")) == publicValues.getLocalStoreID() ? -1 : 1)
									* cursor.getDouble(cursor.getColumnIndex("totalmoney")),
							this, publicValues.getHeader1(), publicValues.getHeader2(), publicValues.getFooter1(), publicValues.getFooter2(),
							publicValues.getIsPrintBarcode(), publicValues.getPrintPriceMode(), Integer.valueOf(ctmIDString), false, publicValues, billType);
				} else if (publicValues.getPaperWidth().equals("80mm")) {// 80mm打印纸打印//
					content = pubUtils.moveGoods_getPrnContext_80(billId, cursor.getString(cursor.getColumnIndex("in_storename")),
							cursor.getString(cursor.getColumnIndex("out_storename")), cursor.getString(cursor.getColumnIndex("buyername")),
							cursor.getString(cursor.getColumnIndex("machineno")), cursor.getString(cursor.getColumnIndex("idate")), publicValues.getLocalStoreID(),
							(cursor.getInt(cursor.getColumnIndex("out_storeid")) == publicValues.getLocalStoreID() ? -1 : 1)
									* cursor.getDouble(cursor.getColumnIndex("totalmoney")),
							this, publicValues.getHeader1(), publicValues.getHeader2(), publicValues.getFooter1(), publicValues.getFooter2(),
							publicValues.getIsPrintBarcode(), publicValues.getPrintPriceMode(), Integer.valueOf(ctmIDString), false, publicValues, billType);
				}
			}
			cursor.close();
			if (!"".equals(content)) {
				send(content);
			}
		} else {
			Toast.makeText(this, "连接蓝牙打印机失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 发送打印单据信息
	 *
	 * @param msg
	 */
	public void send(String msg) {
		// The text is sent as GBK bytes so the printer shows the Chinese characters; any
		// IOException marks the printer disconnected and closes it.
		if (isConnection) {
			try {
				byte[] b = msg.getBytes("gbk");// 打印中文
				outputStream.write(b, 0, b.length);
				if (publicValues.getIsRunPaper()) {
					// 初始化打印机并切纸
					byte[] b_page = {0x1b, 0x40, 0x1D, 0x56, 66, 0x00};
					outputStream.write(b_page, 0, b_page.length);
				}
				// Only sale bills add the company stamp image, when a stamp path is set and the
				// file exists.
				if (tableNameString.equals(TMP_POSSALE_TABLENAME)) {
					// 打印印章//
					String chopPath = publicValues.getCompanyChopPath();// 企业印章路径//
					if (chopPath.length() > 0) {
						if (new File(chopPath).exists()) {
							Bitmap chopPicture = BitmapFactory.decodeFile(chopPath);
							chopPicture = pubUtils.compressBitmap(chopPicture);// 压缩印章图片
							byte[] byteArray = pubUtils.draw2PxPoint(chopPicture);// 转为打印机点阵数据//
							byte[] bytes_enter_small = {0x1b, 0x33, 0x00};// 行间距设为0
							byte[] bytes_enter_big = {0x1b, 0x32, 10, 10, 10};// 恢复默认行间距并换行
							outputStream.write(bytes_enter_small, 0, bytes_enter_small.length);
							outputStream.write(byteArray, 0, byteArray.length);
							outputStream.write(bytes_enter_big, 0, bytes_enter_big.length);// 换行
						}
					} else {
						byte[] bytes_enter_big = {0x1b, 0x32, 10, 10, 10};// 恢复默认行间距并换行
						outputStream.write(bytes_enter_big, 0, bytes_enter_big.length);// 换行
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

	/* 获取网络连接状态 */
	public void getNetState() {
		// Connection and ping are checked on a worker, and only netState is written.
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				//返回 true:网络已连接
				boolean isNetworkConnected = NetworkUtils.isConnected();
				if (isNetworkConnected) {
					//返回 true:网络可用
					boolean isNetworkAvailable = NetworkUtils.isAvailableByPing();
					if (isNetworkAvailable) {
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
	 * Asks the server for each bill's state and reports once all are checked. State "06" refreshes
	 * local stock, "01" lists the bill as awaiting approval, and anything else lists it as
	 * unknown. After the last bill, with isOneTime false, bills still in tmp_waremove_m are listed
	 * as not uploaded. A null array does nothing.
	 */
	private void updateStock(final String[] aBilllnoStrings,final boolean isOneTime){
		
		final ArrayList<String> billInfos = new ArrayList<>();
		
		if (aBilllnoStrings!=null) {
			// With no bill numbers a dialog shows right away; billInfos is still empty here, so
			// the message has no list.
			if (aBilllnoStrings.length==0 && !isFinishing()) {
				if (isOneTime) {
					new AlertDialog.Builder(RepeatMoveFromStockActivity2.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					 .setTitle("温馨提示!")
					 .setMessage(
							 (billType==5 || billType==51 ? "上传成功，要货失败" : "上传成功，退货失败")		
							   +(billInfos.size()>0?","+billInfos.toString():""))
					 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})//添加按钮//在确定后退出          
					.create()
								.show();
				}else {
					new AlertDialog.Builder(RepeatMoveFromStockActivity2.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					 .setTitle("温馨提示!")
					 .setMessage(
							 (billType==5 || billType==51 ? "上传失败，要货不成功" : "上传失败，退货不成功")		
							 +(billInfos.size()>0?","+billInfos.toString():""))
					 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})//添加按钮//在确定后退出          
					.create()
								.show();
				}
				return;
			}
			
			//更新本地货架，查询单据状态
			ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
			String noupLoadStrings="";//内存存储没有上传的单据
			String aUsestate="";
			for (int i = 0; i < aBilllnoStrings.length; i++) {
				
				// A null state on the server is read as "01"; the bill number has its quotes
				// doubled before it goes into the query.
				aUsestate=httpConn.getHttpString1("getFieldAsString", "select nvl(usestate,'01') from Bill_Diff_WareMove_M where posbillno='"+String.valueOf(aBilllnoStrings[i]).replace("'", "''")+"'",publicValues.getSrvUrl());
				if ("06".equals(aUsestate)) {
					//直接更新货架库存
					pubUtils.getLocalStockNum(getApplicationContext(), publicValues.getLocalStoreID(), publicValues.getSrvUrl(),false);
					
					
							
				}else if ("01".equals(aUsestate)){//需要审核
					
					billInfos.add(aBilllnoStrings[i]+"单据待审核");
					
 				}else {//单据状态查询不到
					
 					billInfos.add(aBilllnoStrings[i]+"获取单据状态失败");
				} 
				
				// The summary dialog is built only after the last bill, so for bills A and B in
				// states "06" and "01" it ends with "[B单据待审核]".
				if (i==aBilllnoStrings.length-1) {//最后一张
					if (!isOneTime) {
						//判断是否有未提交的单据
						Cursor localCursor = null;
 
						try {
 															
														
							localCursor = db.rawQuery("select billno from tmp_waremove_m ", null);
							
							while (localCursor.moveToNext()) {
								
								noupLoadStrings=localCursor.getString(0);
								
								billInfos.add(noupLoadStrings+"上传失败");
								
							}
							
						}catch (Exception e) {
						}finally {
							if (null != localCursor) {
								localCursor.close();
							}
						} 				
						
					}  
				
					runOnUiThread(new Runnable() {
					@Override
					public void run() {
					// Confirming the summary finishes the screen; when the screen is already
					// finishing no dialog is shown.
					if (!isFinishing()) {
						new AlertDialog.Builder(RepeatMoveFromStockActivity2.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setTitle("温馨提示!")
						.setMessage(														
								(billType==5 || billType==51 ? "要货完成" : "退货完成")		
								+(billInfos.size()>0?","+billInfos.toString():""))
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})//添加按钮//在确定后退出          
						.create()
						.show();  						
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
	 * Loads the clicked ware's details for the edit screen on a worker and always posts what 0 to
	 * getWareInfoshandler.
	 */
	class GetWareInfoThread implements Runnable {

		@Override
		public void run() {
			Message msg = getWareInfoshandler.obtainMessage();
			if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
				// Builds one comma-joined row from wareinfo. Missing or zero pack factors become 1
				// and a missing small unit gets a default text, so later number parsing and unit
				// display have a value. The second-unit price is the small price times the second
				// factor, rounded to 2 places.
				getWareInfosFromSrvString = pubUtils.sltGetFieldAsString(
						RepeatMoveFromStockActivity2.this, "wareinfo",
						"Code||','"
								+ "||Name||','"
								+ "||ifnull(IBarcode,'')||','"
								+ "||ifnull(BasicSpec,'')||','"
								+ "||case when ifnull(fstpackgene,0)=0 then 1 else fstpackgene end||','"
								+ "||case when ifnull(SndPackgene,0)=0 then 1 else sndpackgene end||','"
								+ "||ifnull(FstUnit,'')||','"
								+ "||ifnull(SndUnit,'')||','"
								+ "||ifnull(SmallUnit,'个')||','"
								+ "||FstBatchPrice||','"
								+ "||case when ifnull(sndpackgene,0)=0 then smlbatchprice else round(case when ifnull(sndpackgene,0)=0 then 1 else sndpackgene end*smlbatchprice,2) end||','"
								+ "||SmlBatchPrice||','"
								+ "||SmlBatchPrice||','"
								+ "||updatetime||','"
								+ "||ifnull(productdate,'')",
						"id=?", new String[] { currWareID });
			} else {
				// Sale tables get their details from the customer price helper instead.
				getWareInfosFromSrvString = pubUtils.sltGetCtmWarePrice(
						RepeatMoveFromStockActivity2.this, ctmIDString,
						currWareID);
			}
			msg.what = 0;
			getWareInfoshandler.sendMessage(msg);
		}

	}

 		
	/**
	 * Draws wares with their local and main stock and the quantity already entered, which it reads
	 * from the temporary table for every visible row.
	 */
	public class WaresListAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<HashMap<String, String>> mList;
		
		public WaresListAdapter(ArrayList<HashMap<String, String>> list,
				Context context) {
			this.mList = list;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// A null list counts as empty so the ListView draws nothing.
			if (null == mList) {
				return 0;
			}
			return mList.size();
		}

		public void refresh(ArrayList<HashMap<String, String>> aList) {
			this.mList = aList;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Row ids are positions, not ware ids.
			return arg0;
		}

		/* 只更新指定位置上可见的item */
		public void updataView(int position, ListView listView) {
			// 得到第一个可显示控件的位置，
			int visiblePosition = listView.getFirstVisiblePosition();
			// 只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新
			if (position >= visiblePosition
					&& position <= listView.getLastVisiblePosition()) {
				// 得到要更新的item的view
				View view = listView.getChildAt(position - visiblePosition);
				// 从view中取得holder
				ViewHolder holder = (ViewHolder) view.getTag();
				// Recomputes the entered quantity for one visible row only, avoiding a full redraw
				// after an edit.
				hm = mList.get(position);

				String saleNum = "";
				String giftNum = "";
				// Move tables return one text; sale tables return sale and gift parts, which are
				// joined below.
				if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
					saleNum = pubUtils.getDescNumForCursor(db, inStorehouseID,
							outStorehouseID, hm.get("ID"));
				} else {
					HashMap<String, String> aMap = pubUtils
							.getDescNumForCursor(db, billType, outStorehouseID
									+ "", hm.get("ID"));
					saleNum = aMap.get("salenum");
					giftNum = aMap.get("giftnum");
				}
				if (!TextUtils.isEmpty(saleNum)) {
					if (!TextUtils.isEmpty(giftNum)) {
						saleNum += ",赠:" + giftNum;
					}

				} else if (!TextUtils.isEmpty(giftNum)) {
					saleNum = "赠:" + giftNum;
				} else {
					saleNum = "";
				}
				// 重置holder
				if (null == holder) {
					holder = (ViewHolder) view.getTag();
				}
				if (null != holder) {
					if (!saleNum.toString().equals("")) {
						holder.checkedImageView
								.setImageResource(R.drawable.check_on);
						holder.saleNumTextView.setText(saleNum.toString());
					} else {
						holder.checkedImageView
								.setImageResource(R.drawable.check_off);
						holder.saleNumTextView.setText("");
					}
				}

			}
		}

		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;

			// Views are inflated once and reused through the holder; the main-store views are made
			// visible only for request types, at inflate time.
			if (convertView == null) {
				convertView = View.inflate(RepeatMoveFromStockActivity2.this,
						R.layout.item_wares_includestock, null);
				holder = new ViewHolder();
				holder.wareNameTextView = (TextView) convertView
						.findViewById(R.id.tvWareName);
				holder.wareSpecTextView = (TextView) convertView
						.findViewById(R.id.tvWareSpec);
				holder.wareIDTextView = (TextView) convertView
						.findViewById(R.id.tvWareID);
				holder.packgeneNumTextView = (TextView) convertView
						.findViewById(R.id.tvWarePackgeneNum);
				holder.packgeneMainNumTextView = (TextView) convertView
						.findViewById(R.id.tv_mainstorenum);
				holder.checkedImageView = (ImageView) convertView
						.findViewById(R.id.ivChecked);
				holder.tv_locastorename = (TextView) convertView
						.findViewById(R.id.tv_locastorename);
				holder.tv_storeName = (TextView) convertView
						.findViewById(R.id.tv_storeName);
				holder.saleNumTextView = (TextView) convertView
						.findViewById(R.id.tvSaleNum);
				holder.tvBarcode = (TextView) convertView
						.findViewById(R.id.tvBarcode);
				if (billType == 5 || billType == 51) {
					holder.tv_locastorename.setVisibility(View.VISIBLE);
					holder.tv_storeName.setVisibility(View.VISIBLE);
					holder.packgeneMainNumTextView.setVisibility(View.VISIBLE);
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (null != mList)
				hm = mList.get(position);

			if (TextUtils.isEmpty(hm.get("IBARCODE"))) {
				holder.tvBarcode.setVisibility(View.GONE);
			} else {
				holder.tvBarcode.setVisibility(View.VISIBLE);
				holder.tvBarcode.setText("【" + hm.get("IBARCODE") + "】");
			}
			holder.wareNameTextView.setText(hm.get("NAME").toString());
			holder.wareSpecTextView.setText(hm.get("BASICSPEC"));
			// With full stock view the local stock shows and the main stock shows unless
			// self-stock-only is set; "0" appears as no stock. Without it only local stock shows,
			// and only when the self-stock flag is set.
			if (publicValues.getIsSeeStock()) {
				if (hm.get("PACKGENE_NUM").toString().equals("0")) {
					holder.packgeneNumTextView.setText("无库存");
				} else {
					holder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM")
							.toString());
				}
				if (publicValues.getIsSeeSelfStock()) {
					holder.packgeneMainNumTextView.setText("");
				} else {
					if (hm.get("MAINNUMBER").toString().equals("0")) {
						holder.packgeneMainNumTextView.setText("无库存");
					} else {
						holder.packgeneMainNumTextView.setText(hm.get(
								"MAINNUMBER").toString());
					}
				}

			} else {
				if (publicValues.getIsSeeSelfStock()) {
					if (hm.get("PACKGENE_NUM").toString().equals("0")) {
						holder.packgeneNumTextView.setText("无库存");
					} else {
						holder.packgeneNumTextView.setText(hm.get(
								"PACKGENE_NUM").toString());
					}
				} else {
					holder.packgeneNumTextView.setText("");
				}
				holder.packgeneMainNumTextView.setText("");
			}

			holder.wareIDTextView.setText(hm.get("ID").toString());

			// Sale and gift parts are joined as "2箱,赠:1个"; a gift alone shows only the gift part,
			// and any entered quantity also sets the checked icon.
			String saleNum = "";
			String giftNum = "";
			if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
				saleNum = pubUtils.getDescNumForCursor(db, inStorehouseID,
						outStorehouseID, hm.get("ID"));
			} else {
				HashMap<String, String> aMap = pubUtils.getDescNumForCursor(db,
						billType, outStorehouseID + "", hm.get("ID"));
				saleNum = aMap.get("salenum");
				giftNum = aMap.get("giftnum");
			}
			if (!TextUtils.isEmpty(saleNum)) {
				if (!TextUtils.isEmpty(giftNum)) {
					saleNum += ",赠:" + giftNum;
				}

			} else if (!TextUtils.isEmpty(giftNum)) {
				saleNum = "赠:" + giftNum;
			} else {
				saleNum = "";
			}
			if (!saleNum.toString().equals("")) {
				holder.checkedImageView.setImageResource(R.drawable.check_on);
				holder.saleNumTextView.setText(saleNum.toString());
			} else {
				holder.checkedImageView.setImageResource(R.drawable.check_off);
				holder.saleNumTextView.setText("");
			}

			return convertView;
		}
	}

	/**
	 * Holds the row views so getView and updataView can reach them without looking them up again.
	 */
	private static class ViewHolder {
		private ImageView checkedImageView;
		private TextView saleNumTextView;
		private TextView wareNameTextView;
		private TextView wareSpecTextView;
		private TextView wareIDTextView;
		private TextView tvBarcode;
		private TextView packgeneNumTextView;
		private TextView tv_storeName;
		private TextView tv_locastorename;
		private TextView packgeneMainNumTextView;
	}

	/**
	 * Draws the kind list; selectItem is -1 until a kind is tapped, and each row is inflated anew.
	 */
	public class WareKindListAdapter extends BaseAdapter {
		private int selectItem = -1;

		@Override
		public int getCount() {
			if (null == kindInfos) {
				return 0;
			}
			return kindInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return kindInfos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			convertView = View.inflate(RepeatMoveFromStockActivity2.this,
					R.layout.item_one_textview, null);
			TextView textView1 = (TextView) convertView.findViewById(R.id.tv1);
			TextView textView2 = (TextView) convertView.findViewById(R.id.tv2);
			LinearLayout itemLL = (LinearLayout) convertView
					.findViewById(R.id.llItem);
			hm = kindInfos.get(position);

			textView1.setText(hm.get("NAME").toString());
			textView2.setTag(hm.get("ID").toString());
			if (position == selectItem) {
				itemLL.setBackgroundColor(Color.WHITE);
			} else {
				// The selected row is white and the others grey, so only one kind looks active.
				itemLL.setBackgroundColor(Color.parseColor("#ffeceeee"));
			}
			return convertView;
		}

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

	}

	// 搜商品线程

	class SrhWareOrKindThread implements Runnable {
		@Override
		public void run() {
			// Chooses the query from currWareKindID and posts what 0 for kinds or 101 for wares
			// and subkinds to handler.
			Message msg = handler.obtainMessage();
			// 判断当前商品类别

			int currStoreID; // 当前仓库
			if (billType == 5 || billType == 51) {
				currStoreID = inStorehouseID;
			} else {
				currStoreID = outStorehouseID;
			}

			// "0" loads kinds whose parent id is 1, ordered by code, as the top level.
			if (currWareKindID.equals("0")) {
				kindInfos = pubUtils
						.sltGetTableInfos(
								RepeatMoveFromStockActivity2.this,
								"kindinfo",
								new String[] { "id", "code", "name" },
								"parentid=?",
								new String[] { "1" },
								null,
								null,
								"code",
								null);
				msg.what = 0;
			}

			else if (currWareKindID.equals(SSRHWARES)) {
				// Text search matches searchnames anywhere, or a barcode ending in the text;
				// quotes are doubled. For "ab" that is searchnames like '%ab%' or barcode like
				// '%ab'.
				rtnType = WAREMARK;
				String selectString = "where (searchnames like '%"
						+ srhWaresEditText.getText().toString().trim().replace("'", "''")
						+ "%' and length(Name)>0)  or id in "
						+ "(select wareid from barcodeinfo where barcode like '%"
						+ srhWaresEditText.getText().toString().trim().replace("'", "''") + "')";
				// 指定单据类型且需要拆分时,排除组合拆分商品
				if ((billType == 5 || billType == 6 || billType == 61 || billType == 51)
						&& splitMark)
					selectString = "where ((searchnames like '%"
							+ srhWaresEditText.getText().toString().trim().replace("'", "''")
							+ "%' and length(Name)>0)  or id in "
							+ "(select wareid from barcodeinfo where barcode like '%"
							+ srhWaresEditText.getText().toString().trim().replace("'", "''")
							+ "')) and combinationsplit_mark <> '1' and combinationsplit_mark <> '3'";
				// 获取符合条件的商品列表
				wareInfos = pubUtils
						.sltGetTableInfos(
								RepeatMoveFromStockActivity2.this,

								pubUtils.sltGetChoseWareSql1(
										selectString, ctmIDString),
								new String[] { "ID", "CODE", "NAME",
										"BASICSPEC", "IBARCODE",
										"PACKGENE_NUM", "REMAINSTOCKNUM",
										"MAINSTOCKNUM", "UPDATETIME",
										"MAINNUMBER", "AVAILABLEDAYS" },
								null, null, null, null, "CODE", null);
				msg.what = 101;
			}

			else if (currWareKindID.equals(SSCANCODE)) {
				// A scan matches the ware's own barcode exactly, or an exact entry in barcodeinfo.
				rtnType = WAREMARK;
				String selectString = "where ibarcode='"
						+ String.valueOf(sScanResult).replace("'", "''")
						+ "' or id in (select wareid from barcodeinfo where barcode='"
						+ srhWaresEditText.getText().toString().trim().replace("'", "''") + "')";
				// 指定单据类型且需要拆分时,排除组合拆分商品
				if ((billType == 5 || billType == 6 || billType == 61 || billType == 51)
						&& splitMark)
					selectString = "where (ibarcode='"
							+ String.valueOf(sScanResult).replace("'", "''")
							+ "' or id in (select wareid from barcodeinfo where barcode='"
							+ srhWaresEditText.getText().toString().trim().replace("'", "''")
							+ "')) and combinationsplit_mark <> '1' and combinationsplit_mark <> '3'";
				wareInfos = pubUtils
						.sltGetTableInfos(
								RepeatMoveFromStockActivity2.this,

								pubUtils.sltGetChoseWareSql1(
										selectString, ctmIDString),
								new String[] { "ID", "CODE", "NAME",
										"BASICSPEC", "IBARCODE",
										"PACKGENE_NUM", "REMAINSTOCKNUM",
										"MAINSTOCKNUM", "UPDATETIME",
										"MAINNUMBER", "AVAILABLEDAYS" },
								null, null, null, null, "CODE", null);
				msg.what = 101;
			} else {
				// 选择了一个商品分类,首先判断是否存在下级分类
				if (pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity2.this,
						"kindinfo", "ifnull(count(*),0)", "parentid=?",
						new String[] { currWareKindID }) > 0) {
					rtnType = KINDMARK;

					wareInfos = pubUtils
							.sltGetTableInfos(
									RepeatMoveFromStockActivity2.this,
									"kindinfo",
									new String[] { "ID", "CODE", "NAME" },
									"parentid=?",
									new String[] { currWareKindID },
									null, null, "code", null);
				} else {
					rtnType = WAREMARK;
					String selectString = "where kind="
							+ currWareKindID;
					// 指定单据类型且需要拆分时,排除组合拆分商品
					if ((billType == 5 || billType == 6 || billType == 61 || billType == 51)
							&& splitMark)
						selectString = "where kind="
								+ currWareKindID
								+ " and combinationsplit_mark <> '1' and combinationsplit_mark <> '3'";

					wareInfos = pubUtils
							.sltGetTableInfos(
									RepeatMoveFromStockActivity2.this,

									pubUtils.sltGetChoseWareSql1(
											selectString, ctmIDString),
									new String[] { "ID", "CODE", "NAME",
											"BASICSPEC", "IBARCODE",
											"PACKGENE_NUM", "REMAINSTOCKNUM",
											"MAINSTOCKNUM", "UPDATETIME",
											"MAINNUMBER", "AVAILABLEDAYS" },
									null, null, null, null, "CODE", null);
				}
				msg.what = 101;
			}
			// wareInfos and rtnType are written before sending, so the handler reads the finished
			// values.
			handler.sendMessage(msg);
		}
	}

	// 线程上传数据
	class UpDataToServerThread implements Runnable {
		@Override
		public void run() {
			// 获取待上传的数据
			String uptString = getGoodsJsonArray.toString();
			// The move table is uploaded as DP_MOVES for types 51 and 61 and as MOVES otherwise;
			// no connection or failed ping gives "ERRO".
			Message msg = handler1.obtainMessage();
			if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
				if (NetworkUtils.isConnected()) {
					if (NetworkUtils.isAvailableByPing()) {

						if (billType == 51 || billType == 61)
							upDataRtnString = httpConn.upDataToServer(
									"DP_MOVES", uptString, publicValues.getSrvUrl());
						else
							upDataRtnString = httpConn.upDataToServer(
									"MOVES", uptString, publicValues.getSrvUrl());
					} else
						upDataRtnString = "ERRO";
				} else
					upDataRtnString = "ERRO";
			} else if (tableNameString.equals(TMP_POSSALE_TABLENAME)) {
				if (NetworkUtils.isConnected()) {
					if (NetworkUtils.isAvailableByPing()) {

						// Sales are uploaded only when the vendor check returns "OK"; otherwise
						// the reply is "ERRO".
						if (pubUtils.isHaveVdrInfo(RepeatMoveFromStockActivity2.this,
								publicValues, db).equals("OK")) {

							upDataRtnString = httpConn.upDataToServer(
									"SALES", uptString, publicValues.getSrvUrl());
						} else
							upDataRtnString = "ERRO";
					} else
						upDataRtnString = "ERRO";
				} else
					upDataRtnString = "ERRO";
			}

			// handler1 always receives what 0 and reads the reply from upDataRtnString.
			msg.what = 0;
			handler1.sendMessage(msg);
		}
	}
}
