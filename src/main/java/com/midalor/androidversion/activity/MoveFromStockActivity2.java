package com.midalor.androidversion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.BTDeviceListActivity;
import com.midalor.androidversion.ChoseStoreActivity1;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.EditWare2;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.TotalOfSaleActivity;
import com.midalor.androidversion.TotalOfSaleOrderActivity;
import com.midalor.androidversion.declare;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.totalOfSalertnActivity;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 车辆要，退货
 * 
 */
public class MoveFromStockActivity2 extends Activity {
    private String tag = "MoveFromStockActivity";
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them, so each
     * value must stay unique within this activity. The sales-return import and the
     * undelivered-order import both reuse IMPORT_SALERTNWARES.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int CHOSE_STNSTORE = 11;
    private static final int SCANACTIVITY_CODE = 12;
    private static final int IMPORT_SALERTNWARES = 13;
    private static final int SAVEDATAS_CODE = 14;
    private static final int IMPORT_SALEWARES = 15;
    /**
     * Cursor behind the chosen-wares list. openChosedWares closes the previous one before opening
     * a new one and onDestroy closes the last, because the SimpleCursorAdapter keeps reading from
     * it while the list is shown.
     */
    private Cursor wareCursor;
    /**
     * List position of the ware last opened from a ware list; onResume passes it to updataView so
     * only that row's quantity text is refreshed after the editor returns.
     */
    private int currPosition = 0;
    /**
     * Upload reply written by UpDataToServerThread and read by handler1: "OK", "ERRO" when offline
     * or when vendor info is missing, or a colon-separated "INSERR" report whose third, fourth and
     * fifth parts hold the failed ids, the bill count and the failed count.
     */
    private String upDataRtnString = "";
    /**
     * Rows shown in lvWares after a search: child kinds (ID, CODE, NAME) when rtnType is KINDMARK,
     * or wares with stock columns when it is WAREMARK. Written by SrhWareOrKindThread and read on
     * the UI thread once message 101 arrives.
     */
    private ArrayList<HashMap<String, String>> wareInfos = null;
    /**
     * Top-level kinds, those with parentid 1, loaded when currWareKindID is "0" and shown in
     * lvKinds by WareKindListAdapter.
     */
    private ArrayList<HashMap<String, String>> kindInfos = null;
    private ArrayList<HashMap<String, String>> wareInfos2 = null;
    /**
     * Scratch map reused by both adapters' getView and by updataView for the row being drawn; it
     * carries nothing from one call to the next.
     */
    private HashMap<String, String> hm = null;
    /**
     * The printer output stream and the socket are static, so they are shared by every instance of
     * this activity and reachable from the static disconnect.
     */
    private static OutputStream outputStream;
    /**
     * Static handle to the latest instance, set in onCreate.
     */
    public static MoveFromStockActivity2 moveActivity;
    /**
     * Sentinel values stored in currWareKindID in place of a real kind id to select a mode: chosen
     * wares, barcode scan or text search. SrhWareOrKindThread, onResume and the click handlers
     * compare against these strings.
     */
    private String SCHOSEDWARES = "-99";
    private String SSCANCODE = "-98";
    private String SSRHWARES = "-97";
    /**
     * Values of rtnType: KINDMARK means wareInfos holds child kinds, WAREMARK means it holds
     * wares; message 101 builds a different adapter and click handler for each.
     */
    private String KINDMARK = "kind";
    private String WAREMARK = "ware";
    /**
     * Current kind id or sentinel; "0" makes SrhWareOrKindThread load the top-level kinds, which
     * is what the first SrhWareOrKinds call in onCreate does.
     */
    private String currWareKindID = "0";
    private String rtnType = KINDMARK;
    /**
     * Id and display stock of the ware being opened; GetWareInfoThread reads currWareID, and the
     * editor receives currWareStockNum as stocknum when the ware has no temp row yet.
     */
    private String currWareID = "0";
    private String currWareStockNum = "0";
    private String getWareInfosFromSrvString = "";
    private String mainWareStockNum = "0";
    private WareKindListAdapter wareKindListAdapter = null;
    private WaresListAdapter waresListAdapter = null;
    /**
     * Working temp tables; tableNameString is set to one of them in onCreate by bill kind, and the
     * count, list, save and print paths branch on which one it holds.
     */
    private String TMP_POSSALE_TABLENAME = "tmp_possale";
    private String TMP_WAREMOVE_TABLENAME = "tmp_waremove";
    /**
     * Reachability flag written on a pool thread by getNetState.
     */
    private boolean netState = false;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Last scanned barcode; SrhWareOrKindThread matches it against ibarcode in scan mode.
     */
    private String sScanResult = "";
    /**
     * Printer name and address. LoadData reads them from the "config" preferences and a device
     * pick in onActivityResult overwrites them; SrhBTDevices treats an empty address as no printer
     * set.
     */
    private String btName, btAdr;
    private BluetoothDevice bluetoothDevice = null;
    private static BluetoothSocket bluetoothSocket;
    /**
     * True only after connect has opened the socket and taken its stream; send and
     * sendWareMoveBill do nothing without it, and send clears it on a write error.
     */
    private boolean isConnection = false;
    /**
     * isUpdate is set once an upload has been started by a save; handler1 closes the screen when
     * it is set and otherwise records the finished upload in isUpdate1.
     */
    private boolean isUpdate = false;
    private boolean isUpdate1 = false;
    /**
     * Double-tap guards: isClickSave blocks reentry into the save handler until a check or dialog
     * ends it, and isClick blocks a second copy of the temp rows into a bill once one save has
     * succeeded.
     */
    private boolean isClick = true;
    private boolean isClickSave = true;
    private String currKindNameString;
    /**
     * Bill kind from the "billtype" extra; the titles set in onCreate name the values 5, 6, 8, 9,
     * 51 and 61.
     */
    private int billType;
    private TextView timeTextview;
    private Button saveButton;
    private LinearLayout llChoseStore;
    private EditText billMemoEditText;
    private Button backButton;
    private TextView queryBuilderTextView;
    private TextView recCntTextView;
    private TextView totalMoneyTextView;
    private TextView tvTotalNum;
    private TextView titleTextView;
    private TextView impTextView;
    private TextView srhWaresTextView;
    private TextView scanCodeTextView;
    private TextView chosedWareTextView;
    private TextView bubbleTextView;
    private EditText srhWaresEditText;
    private ListView lvKinds;
    private ListView lvWares;
    private TextView tv_stnStoreName;
    private int inStorehouseID; // 退货库房ID
    private int outStorehouseID; // 要货库房ID
    private TextView tvRefresh;// 刷新商品信息
    private String ctmIDString;
    private String ctmNameString;
    private JSONArray getGoodsJsonArray;
    private CrashApplication publicValues;
    /**
     * Master and detail temp table names for the chosen bill kind; handler1 deletes their marked
     * rows after an upload.
     */
    private String tmp_m_TableName, tmp_d_TableName;
    private String tableNameString;
    private TextView tv_noware;
    private ProgressDialog pd;
    private String currMobilecode = "";
    /**
     * Data mode read from the application in onCreate and written back in onPause, so any change
     * to that mode while this screen is open is reverted when it pauses.
     */
    private int getDataStyle;
    /**
     * Stock in small units passed to the editor as smlstore; filled from MAINSTOCKNUM for request
     * bills and from REMAINSTOCKNUM otherwise.
     */
    private String smlStore = "0";
    private String inStoreName = "";
    private String outStoreName = "";
    private SQLiteDatabase db;
    private SimpleAdapter wareAdapter;
    /**
     * Retry counter for the main-store download; handler message 404 retries until it reaches 3.
     * Starting at -1 gives the first download one more attempt than later ones.
     */
    private int downNum = -1;
    private int refreshPosition = 0;
    /**
     * Result of permission "157"; when true, the save-time shortage check, the stale-stock guard
     * in getWareInfoshandler and the zero-stock filter in deleteNoStoreData are all skipped.
     */
    private boolean code = false;

    /**
     * Reads the bill kind and store ids from the intent, sets up the store header by kind, chooses
     * the temp tables, wires every click handler, then starts the first kind load and, for request
     * bills, a main-store download.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title has to be requested before setContentView and its layout set after it, so
        // these three calls keep this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.movefromstock_layout);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
        MobileApplication.getInstance().addActivity(this);
        publicValues = (CrashApplication) this.getApplication();
        moveActivity = MoveFromStockActivity2.this;
        Intent intent = this.getIntent();
        currMobilecode = intent.getStringExtra("mobilecode");
        // A missing "billtype" extra is treated as 5.
        billType = intent.getIntExtra("billtype", 5);
        inStorehouseID = intent.getIntExtra("instorehouseid", 0);
        outStorehouseID = intent.getIntExtra("outstorehouseid", 0);
        tvRefresh = (TextView) findViewById(R.id.tvRefreash);
        tv_stnStoreName = (TextView) findViewById(R.id.tv_stnStoreName);
        llChoseStore = (LinearLayout) findViewById(R.id.ll_choseStore);
        // 退货时赋值
        if (billType == 6 || billType == 61) {
            // Return bills: the return store defaults to the intent's "instorehouseid" and is both
            // shown and recorded in the application.
            llChoseStore.setVisibility(View.VISIBLE);
            tv_stnStoreName.setVisibility(View.VISIBLE);
            inStoreName = intent.getStringExtra("instorehousename");
            outStoreName = intent.getStringExtra("outstorehousename");
            // With no return store passed, the stn store is used, or the main store when the stn
            // store id is 0; the name is picked by the same test so id and name stay paired.
            if (inStorehouseID == 0) {
                inStorehouseID = publicValues.getStnStoreID() == 0 ? publicValues.getMainStoreID() : publicValues
                        .getStnStoreID();
                inStoreName = publicValues.getStnStoreID() == 0 ? publicValues.getMainStoreName() : publicValues
                        .getStnStoreName();
            }
            // 记录退货库房
            publicValues.setStnStoreID1(inStorehouseID);
            // Recorded in the application so the return store chosen here can be read elsewhere.
            publicValues.setStnStoreName1(inStoreName);
            tv_stnStoreName.setText("退货库房：" + inStoreName);
            // Whether the store row can be tapped depends on isChoseStore for kind 6; a disabled
            // view does not fire the click listeners set below.
            if (pubUtils.isChoseStore(this, 6, publicValues)) {
                llChoseStore.setEnabled(true);
                tv_stnStoreName.setEnabled(true);
            } else {
                llChoseStore.setEnabled(false);
                tv_stnStoreName.setEnabled(false);
            }

            // 获取当前库存
            pubUtils.getStockInfos(this, publicValues.getLocalStoreID(), publicValues, 0, false);
        } else if (billType == 5) {
            // Kind 5 shows the refresh link and records the request store but does not change the
            // picker's enabled state; kind 51 below also applies the isChoseStore check.
            tvRefresh.setVisibility(View.VISIBLE);
            llChoseStore.setVisibility(View.VISIBLE);
            tv_stnStoreName.setVisibility(View.VISIBLE);
            outStoreName = intent.getStringExtra("outstorehousename");
            inStoreName = intent.getStringExtra("instorehousename");
            tv_stnStoreName.setText("要货库房：" + outStoreName);
            publicValues.setMoveInStoreID1(outStorehouseID);
            publicValues.setMoveInStoreName1(outStoreName);
        } else if (billType == 51) {
            tvRefresh.setVisibility(View.VISIBLE);
            llChoseStore.setVisibility(View.VISIBLE);
            tv_stnStoreName.setVisibility(View.VISIBLE);
            outStoreName = intent.getStringExtra("outstorehousename");
            inStoreName = intent.getStringExtra("instorehousename");
            tv_stnStoreName.setText("要货库房：" + outStoreName);
            publicValues.setMoveInStoreID1(outStorehouseID);
            publicValues.setMoveInStoreName1(outStoreName);
            if (pubUtils.isChoseStore(this, 5, publicValues)) {
                llChoseStore.setEnabled(true);
                tv_stnStoreName.setEnabled(true);
            } else {
                llChoseStore.setEnabled(false);
                tv_stnStoreName.setEnabled(false);
            }
        }
        // Customer id and name are passed to the editor and used by the presale exit, the ware
        // queries, the price lookup and printing.
        ctmIDString = intent.getStringExtra("customerid");
        ctmNameString = intent.getStringExtra("customername");
        getDataStyle = publicValues.getGetDataMode();
        saveButton = (Button) findViewById(R.id.header_right_tv);
        timeTextview = (TextView) findViewById(R.id.tv_time);
        id = intent.getStringExtra("_id");
        tv_noware = (TextView) findViewById(R.id.tv_noware);
        // Permissions read once: "157" sets code, and "148" makes appeCurrStockNum pick a barcode
        // per unit level.
        code = pubUtils.getPermission(this, "157", publicValues);
        isFstBar = pubUtils.getPermission(this, "148", publicValues);
        // Move bills use tmp_waremove and honour permission "044" as splitMark; order and presale
        // bills use tmp_possale and keep splitMark false.
        if (billType == 5 || billType == 6 || billType == 61 || billType == 51) {
            tableNameString = TMP_WAREMOVE_TABLENAME;
            tmp_d_TableName = "tmp_waremove_d";
            tmp_m_TableName = "tmp_waremove_m";
            splitMark = pubUtils.getPermission(this, "044", publicValues);
        } else if (billType == 8 || billType == 9) {
            tableNameString = TMP_POSSALE_TABLENAME;
            tmp_d_TableName = "tmp_possale_d";
            tmp_m_TableName = "tmp_possale_m";
        }
        // Refresh downloads the request store's stock again; on success handler message 606
        // reloads the current list.
        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPosition = 1;
                downLoadMainData();// 下载主库房商品数据
            }
        });
        // Opened through DatabaseManager and released in onDestroy with closeDatabase.
        db = DatabaseManager.getInstance().openDatabase();
        tv_stnStoreName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows already entered for the current store pair lock the store; a new pair would
                // hide those rows, since the bubble and the chosen list filter by pair.
                if (pubUtils.sltGetFieldAsInteger(MoveFromStockActivity2.this, tableNameString, "ifnull(count(*),0)",
                        "out_storeid=? and in_storeid=?", new String[] { String.valueOf(outStorehouseID).toString(),
                                String.valueOf(inStorehouseID).toString() }) > 0) {
                    Toast.makeText(MoveFromStockActivity2.this, "已经录入商品，不能更改库房", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(MoveFromStockActivity2.this, ChoseStoreActivity1.class);
                    intent.putExtra("chosetype", 1);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, CHOSE_STNSTORE);
                }
            }
        });
        llChoseStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pubUtils.sltGetFieldAsInteger(MoveFromStockActivity2.this, tableNameString, "ifnull(count(*),0)",
                        "out_storeid=? and in_storeid=?", new String[] { String.valueOf(outStorehouseID).toString(),
                                String.valueOf(inStorehouseID).toString() }) > 0) {
                    Toast.makeText(MoveFromStockActivity2.this, "已经录入商品，不能更改库房", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(MoveFromStockActivity2.this, ChoseStoreActivity1.class);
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
        scanCodeTextView = (TextView) findViewById(R.id.tvScanCode);
        chosedWareTextView = (TextView) findViewById(R.id.tvChosedWare);
        chosedWareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to chosen mode here also makes onResume reopen this list when the
                // editor closes.
                currWareKindID = SCHOSEDWARES;
                rtnType = WAREMARK;
                queryBuilderTextView.setText("已选商品");
                openChosedWares();
            }
        });
        bubbleTextView = (TextView) findViewById(R.id.tvBubble);
        lvKinds = (ListView) findViewById(R.id.lvKinds);
        lvWares = (ListView) findViewById(R.id.lvWares);
        srhWaresTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currWareKindID = SSRHWARES;
                // An empty box shows all wares, because the LIKE pattern becomes '%%', which
                // matches every ware with a non-null searchnames and a non-empty name.
                if (srhWaresEditText.getText().toString().trim().equals(""))
                    queryBuilderTextView.setText("所有商品");
                else
                    queryBuilderTextView.setText("包含'" + srhWaresEditText.getText().toString() + "'的商品");
                SrhWareOrKinds();
            }
        });
        scanCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent serverIntent = new Intent();
                // Scanner setting 0 picks ScannerActivity and any other value the Zxing one; both
                // are expected to return the code under "result" for SCANACTIVITY_CODE.
                if (publicValues.getScannerCode() == 0)
                    serverIntent.setClass(getApplicationContext(), ScannerActivity.class);
                else
                    serverIntent.setClass(getApplicationContext(), ZxingScannerActivity.class);
                serverIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(serverIntent, SCANACTIVITY_CODE);
            }
        });
        // Return bills get a three-way import menu; request bills below get a single confirm
        // dialog instead.
        if (billType == 6 || billType == 61) {
            impTextView = (TextView) findViewById(R.id.tvImport);
            impTextView.setVisibility(View.VISIBLE);
            impTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Import is refused when the local store id equals the stn store id, compared
                    // with equals.
                    if (publicValues.getLocalStoreID() != null
                            && publicValues.getLocalStoreID().equals(publicValues.getStnStoreID())) {
                        ToastUtil.showShort(MoveFromStockActivity2.this, "退货库房与本机库相同!");
                    } else {
                        // Import only into an empty tmp_waremove; this count covers every store
                        // pair, not just the current one.
                        if (pubUtils.sltGetFieldAsInteger(MoveFromStockActivity2.this, "tmp_waremove",
                                "ifnull(count(*),0)", null, null) == 0) {
                            String items[] = { "加载销售退货", "加载全部库存", "加载未配送订单" };
                            AlertDialog.Builder builder = new AlertDialog.Builder(MoveFromStockActivity2.this);
                            builder.setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                    // The sales-return and undelivered-order pickers both return
                                    // under IMPORT_SALERTNWARES, and onActivityResult then
                                    // switches to chosen mode.
                                    case 0:// 销售退货
                                        Intent intent = new Intent(getApplicationContext(),
                                                totalOfSalertnActivity.class);
                                        intent.putExtra("mark", "1");
                                        startActivityForResult(intent, IMPORT_SALERTNWARES);
                                        break;
                                    case 1:// 全部库存
                                        appeCurrStockNum();
                                        break;
                                    case 2:// 未配送订单
                                        Intent intent1 = new Intent(getApplicationContext(),
                                                TotalOfSaleOrderActivity.class);
                                        intent1.putExtra("mark", "1");
                                        startActivityForResult(intent1, IMPORT_SALERTNWARES);
                                        break;
                                    }
                                }
                            });
                            // A dialog shown while the activity is finishing has no live window to
                            // attach to, so it is shown only while the activity is still active.
                            if (!isFinishing())
                                builder.show();
                        } else {
                            Toast.makeText(MoveFromStockActivity2.this, "已添加退货商品，不能导入！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else if (billType == 5 || billType == 51) {
            // Request import opens TotalOfSaleActivity with both store ids and names so the
            // imported rows can carry the current pair.
            impTextView = (TextView) findViewById(R.id.tvImport);
            impTextView.setVisibility(View.VISIBLE);
            impTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pubUtils.sltGetFieldAsInteger(MoveFromStockActivity2.this, "tmp_waremove", "ifnull(count(*),0)",
                            null, null) == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MoveFromStockActivity2.this);
                        builder.setTitle("提示!");
                        builder.setMessage("确定要导入数据吗?");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getApplicationContext(), TotalOfSaleActivity.class);
                                intent.putExtra("mark", "1");
                                intent.putExtra("instoreid", inStorehouseID);
                                intent.putExtra("instorename", inStoreName);
                                intent.putExtra("outstoreid", outStorehouseID);
                                intent.putExtra("outstorename", outStoreName);
                                startActivityForResult(intent, IMPORT_SALEWARES);
                            }
                        }); // 设置确定按钮
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });// 设置取消按钮
                        builder.setCancelable(false);
                        if (!isFinishing())
                            builder.create().show();
                    } else
                        Toast.makeText(MoveFromStockActivity2.this, "已添加要货商品，不能导入！", Toast.LENGTH_SHORT).show();
                }
            });
        }
        lvWares = (ListView) findViewById(R.id.lvWares);
        // Save flow: store checks, a date check, then for move bills a stock shortage check before
        // a confirm dialog; presale bills return their total to the caller instead of being saved
        // here.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {
                // Every exit path below resets isClickSave, either directly or from a dialog
                // button, so the button becomes usable again.
                if (isClickSave) {
                    isClickSave = false;
                    // A bill whose other store is the local store is refused: returns compare the
                    // return store, requests compare the request store.
                    if ((billType == 6 || billType == 61) && publicValues.getLocalStoreID() == inStorehouseID) {
                        ToastUtil.showShort(MoveFromStockActivity2.this, "退货库房与本机库相同!");
                        isClickSave = true;
                    } else if ((billType == 5 || billType == 51) && publicValues.getLocalStoreID() == outStorehouseID) {
                        ToastUtil.showShort(MoveFromStockActivity2.this, "要货库房与本机库相同!");
                        isClickSave = true;
                    } else {
                        // isCurrDate must pass; when it fails only the guard is reset and nothing
                        // else happens.
                        if (pubUtils.isCurrDate(MoveFromStockActivity2.this, publicValues)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MoveFromStockActivity2.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            // The dialog's layout holds the print checkbox that is read when OK is
                            // pressed.
                            View checkBoxView = View.inflate(MoveFromStockActivity2.this, R.layout.checkbox_layout, null);
                            final CheckBox cbPrint = (CheckBox) checkBoxView.findViewById(R.id.cb_print);
                            builder.setView(checkBoxView);
                            builder.setTitle("温馨提示!").setMessage("是否保存申请数据？");
                            builder.setCancelable(false);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    isClickSave = true;
                                    // isClick is cleared before copying and restored only on
                                    // failure, so a saved bill cannot be copied a second time even
                                    // if the dialog is confirmed again.
                                    if (isClick) {
                                        isClick = false;
                                        // Copies the temp rows into a bill with the operator,
                                        // terminal and memo; the returned master id is used for
                                        // printing, and a value of 0 or less counts as failure.
                                        Integer m_id = pubUtils.sqlite_Tmp_waremoveToWaremove(
                                                MoveFromStockActivity2.this, publicValues.getOperatorCode(),
                                                publicValues.getOperatorName(), publicValues.getTerminalNo(),
                                                publicValues.getOperatorID(), publicValues, billType,
                                                billMemoEditText.getText().toString());
                                        if (m_id > 0) {
                                            Toast.makeText(MoveFromStockActivity2.this, "数据已保存到本地", Toast.LENGTH_SHORT)
                                                    .show();
                                            // The upload runs on a pool thread and its reply
                                            // reaches handler1 only after this click handler
                                            // returns, so isUpdate, set on the next line, is
                                            // already true when handler1 reads it.
                                            upDataToServer();
                                            isUpdate = true;
                                            // 判断是否蓝牙打印
                                            if (cbPrint.isChecked() && SrhBTDevices()) {
                                                // 蓝牙打印机
                                                PrnWareMoveBill(m_id);
                                            }
                                        } else {
                                            // The guard isClick is restored so the user can try
                                            // the save again.
                                            pubUtils.errDialog("保存数据不成功！", MoveFromStockActivity2.this);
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
                            // Counts every row of the working table; with none there is nothing to
                            // save and the last branch resets the display.
                            Cursor c = null;
                            int count = pubUtils.sltGetFieldAsInteger(MoveFromStockActivity2.this, tableNameString,
                                    "ifnull(count(*),0)", null, null);
                            if (count > 0) {
                                // Without permission "157", move bills are checked for wares whose
                                // entered quantity exceeds the stock they draw on before the
                                // confirm dialog appears.
                                if (!code) {
                                    if (billType == 5 || billType == 6 || billType == 61 || billType == 51) {
                                        String sql = null;
                                        if (billType == 6 || billType == 61) {
                                            // Returns: sums entered small units per ware and
                                            // product date from tmp_waremove, joins wareinfo,
                                            // clamps a negative stocknum to 0, and keeps rows
                                            // above local stock whose wareinfo product date equals
                                            // the entered one or is empty. Each amount splits into
                                            // big, middle and small counts; a pack factor of 1
                                            // means that level is unused. With integer values
                                            // SQLite divides as integers, so 55 units at factors
                                            // 24 and 6 give 2, 1 and 1, shown with their units and
                                            // "零" before the small part.
                                            sql = "select wareid,name,case when usednum=0 then '0' else ''||case when fstnum<>0 then fstnum||fstunit else '' end ||case when sndnum<>0 then case when round(sndnum,1)=sndnum then abs(sndnum) else abs(round(sndnum,1)) end||sndunit else '' end ||case when (fstnum<>0 or sndnum<>0) and (smlnum<>0) then '零' else '' end ||case when smlnum<>0 then case when round(smlnum,1)=smlnum then abs(smlnum) else abs(round(smlnum,1)) end||smallunit else '' end end as packgene_num, case when stocknum=0 then '0' else ''||case when fstnum1<>0 then fstnum1||fstunit else '' end ||case when sndnum1<>0 then case when round(sndnum1,1)=sndnum1 then abs(sndnum1) else abs(round(sndnum1,1)) end||sndunit else '' end ||case when (fstnum1<>0 or sndnum1<>0) and (smlnum1<>0) then '零' else '' end ||case when smlnum1<>0 then case when round(smlnum1,1)=smlnum1 then abs(smlnum1) else abs(round(smlnum1,1)) end||smallunit else '' end end as packgene_num1, usednum,stocknum from  "
                                                    + " (select wareid,name,fstunit,sndunit,smallunit,fstpackgene,sndpackgene,"
                                                    + " ifnull(usednum,0) as usednum,case when ifnull(stocknum,0)<0 then 0 else ifnull(stocknum,0) end as stocknum ,"
                                                    + " case when fstpackgene=1 then 0 else usednum/fstpackgene end fstnum,case when "
                                                    + " sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)"
                                                    + " /sndpackgene end sndnum, usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene-"
                                                    + " (case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene "
                                                    + " as smlnum, case when fstpackgene=1 then 0 else stocknum/fstpackgene end fstnum1,case when "
                                                    + " sndpackgene=1 then 0 else (stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum1,"
                                                    + " stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene- "
                                                    + " (case when sndpackgene=1 then 0 else (stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene)"
                                                    + " /sndpackgene end)*sndpackgene as smlnum1,pro,productdate "
                                                    + " from "
                                                    + " (select wareid,fstunit,sndunit,wareunit as smallunit," +
                                                    "fstpackgene,sndpackgene,sum(smlnumber) as usednum,productdate from tmp_waremove group by wareid,productdate) e " +
                                                    "left join (select id,name,stocknum,productdate as pro from wareinfo) f  on e.wareid=f.id) where usednum>stocknum "
                                                    + " and pro in (productdate,'')";
                                        } else if (billType == 5 || billType == 51) {
                                            // Requests: the same shortage query, measured against
                                            // mainStocknum, the request store's stock that
                                            // downLoadMainData refreshes.
                                            sql = "select wareid,name,case when usednum=0 then '0' else ''||case when fstnum<>0 then fstnum||fstunit else '' end ||case when sndnum<>0 then case when round(sndnum,1)=sndnum then abs(sndnum) else abs(round(sndnum,1)) end||sndunit else '' end ||case when (fstnum<>0 or sndnum<>0) and (smlnum<>0) then '零' else '' end ||case when smlnum<>0 then case when round(smlnum,1)=smlnum then abs(smlnum) else abs(round(smlnum,1)) end||smallunit else '' end end as packgene_num, case when mainStocknum=0 then '0' else ''||case when fstnum1<>0 then fstnum1||fstunit else '' end ||case when sndnum1<>0 then case when round(sndnum1,1)=sndnum1 then abs(sndnum1) else abs(round(sndnum1,1)) end||sndunit else '' end ||case when (fstnum1<>0 or sndnum1<>0) and (smlnum1<>0) then '零' else '' end ||case when smlnum1<>0 then case when round(smlnum1,1)=smlnum1 then abs(smlnum1) else abs(round(smlnum1,1)) end||smallunit else '' end end as packgene_num1, usednum,mainStocknum from  "
                                                    + " (select wareid,name,fstunit,sndunit,smallunit,fstpackgene,sndpackgene,"
                                                    + " ifnull(usednum,0) as usednum,case when ifnull(mainStocknum,0)<0 then 0 else ifnull(mainStocknum,0) end as mainStocknum ,"
                                                    + " case when fstpackgene=1 then 0 else usednum/fstpackgene end fstnum,case when "
                                                    + " sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)"
                                                    + " /sndpackgene end sndnum, usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene-"
                                                    + " (case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene "
                                                    + " as smlnum, case when fstpackgene=1 then 0 else mainStocknum/fstpackgene end fstnum1,case when "
                                                    + " sndpackgene=1 then 0 else (mainStocknum-(case when fstpackgene=1 then 0 else mainStocknum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum1, mainStocknum-(case when fstpackgene=1 then 0 else mainStocknum/fstpackgene end)*fstpackgene- "
                                                    + " (case when sndpackgene=1 then 0 else (mainStocknum-(case when fstpackgene=1 then 0 else mainStocknum/fstpackgene end)*fstpackgene)"
                                                    + " /sndpackgene end)*sndpackgene as smlnum1,pro,productdate "
                                                    + " from "
                                                    + " (select wareid,fstunit,sndunit,wareunit as smallunit,"
                                                    + "fstpackgene,sndpackgene,sum(smlnumber) as usednum,productdate from tmp_waremove group by wareid,productdate) e"
                                                    + " left join (select id,name,mainStocknum,productdate as pro from wareinfo) f  on e.wareid=f.id) where usednum>mainStocknum "
                                                    + " and pro in (productdate,'')";
                                        }
                                        // A query error is swallowed and the save continues to the
                                        // confirm dialog; the cursor is closed either way.
                                        try {
                                            c = db.rawQuery(sql, null);
                                            // Any shortage lists each ware's name, entered amount
                                            // and available amount in brackets, then ends the save
                                            // with the guard reset.
                                            if (c.getCount() > 0) {
                                                StringBuffer sb = new StringBuffer();
                                                while (c.moveToNext()) {
                                                    sb.append(c.getString(1)).append("  ")
                                                            .append(c.getString(c.getColumnIndex("packgene_num")))
                                                            .append("(")
                                                            .append(c.getString(c.getColumnIndex("packgene_num1")))
                                                            .append(")").append("\n");
                                                }
                                                new AlertDialog.Builder(MoveFromStockActivity2.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                                        .setTitle("以下商品库存不足:").setMessage(sb)
                                                        .setPositiveButton("确定", null).setCancelable(false).create()
                                                        .show();
                                                isClickSave = true;
                                                return;
                                            }
                                        } catch (Exception e) {
                                        } finally {
                                            if (c != null)
                                                c.close();
                                        }
                                    }
                                }
                                // Move bills go on to the confirm dialog; order and presale bills
                                // are not saved from here.
                                if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
                                    if (!isFinishing()) {
                                        builder.create().show();
                                    }
                                } else if (tableNameString.equals(TMP_POSSALE_TABLENAME)) {
                                    isClickSave = true;
                                    // Signed total: rows of billtype 1 and 4 count negative, 2
                                    // counts zero, any other type positive, rounded to 2 places;
                                    // rows of 100 (type 3), 30 (type 1) and 5 (type 2) give 70.00.
                                    double totalMoney = pubUtils.round(pubUtils.sltGetFieldAsDouble(
                                            MoveFromStockActivity2.this, TMP_POSSALE_TABLENAME,
                                            "ifnull(sum(case when billtype=1 then -1*totalsale when billtype=2 then 0 when billtype=4 then -1*totalsale else totalsale end),0)",
                                            null, null), 2);
                                    // Presale returns the total, customer, store, buyer and memo
                                    // to the caller with RESULT_OK and closes; an order bill (8)
                                    // only has its guard reset.
                                    if (billType == 9) {// 结束订单
                                        Intent intent = new Intent();
                                        intent.putExtra("billmoney", totalMoney);
                                        intent.putExtra("customerid", pubUtils.getInt(ctmIDString));
                                        intent.putExtra("customername", ctmNameString);
                                        intent.putExtra("storename", publicValues.getLocalStoreName());
                                        intent.putExtra("buyername", publicValues.getBuyerName());
                                        intent.putExtra("billmemo", billMemoEditText.getText() != null ? billMemoEditText
                                                .getText().toString() : "");
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }
                            } else {
                                // Nothing to save: the bubble is refreshed and the totals, search
                                // box and header are cleared.
                                updaBubble();
                                recCntTextView.setText("0");
                                totalMoneyTextView.setText("0.00");
                                srhWaresEditText.setText("");
                                queryBuilderTextView.setText("");

                                Toast.makeText(MoveFromStockActivity2.this, "没有可保存数据！", Toast.LENGTH_SHORT).show();
                                isClickSave = true;
                            }
                        } else {
                            isClickSave = true;
                        }
                    }
                }
            }
        });
        backButton = (Button) findViewById(R.id.header_left_tv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presale exits through closeWindow1, which clears only this customer's presale
                // rows; other kinds go through closeWindow.
                if (billType == 9)
                    closeWindow1();
                else
                    closeWindow();
            }
        });
        titleTextView = (TextView) findViewById(R.id.header_text);
        // Title by bill kind; the update-time label is shown only for the two request kinds, which
        // depend on downloaded request-store stock.
        if (billType == 5) {
            titleTextView.setText("车辆要货");
            timeTextview.setVisibility(View.VISIBLE);
        } else if (billType == 6) {
            titleTextView.setText("车辆退货");
        } else if (billType == 8) {
            titleTextView.setText("销售订货");
        } else if (billType == 9) {
            titleTextView.setText("商品预售");
        } else if (billType == 51) {
            titleTextView.setText("异价要货");
            timeTextview.setVisibility(View.VISIBLE);
        } else if (billType == 61) {
            titleTextView.setText("异价退货");
        }
        // currWareKindID is still "0" here, so this first search loads the top-level kinds into
        // lvKinds.
        SrhWareOrKinds();
        LoadData();
        // A device without Bluetooth leaves the adapter null; onStart, SrhBTDevices and the print
        // paths check for that.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG).show();
        }
        // Request bills need fresh request-store stock, so a connected network with a successful
        // ping starts a download; otherwise the label shows when stock was last fetched.
        if (billType == 5 || billType == 51) {
            if (NetworkUtils.isConnected()) {
                if (NetworkUtils.isAvailableByPing()) {
                    downLoadMainData();// 下载主库房商品数据
                } else {
                    timeTextviewSetText();
                }
            } else {
                timeTextviewSetText();
            }
        }
    }

    /**
     * Shows wareinfo's updatetime, stored as epoch milliseconds, as a local date and time. An
     * empty or "0" value, or one that does not parse, shows the not-fetched placeholder; 0 means
     * stock was never fetched.
     */
    @SuppressLint("SimpleDateFormat")
    private void timeTextviewSetText() {
        String time = pubUtils.sltGetFieldAsString(MoveFromStockActivity2.this, "wareinfo", "updatetime",
                null, null);
        try {
            if(!time.equals("") && !time.equals("0")){
                long currTime = Long.parseLong(time);
                Date date = new Date(currTime);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                timeTextview.setText(sdf.format(date));
            }else{
                timeTextview.setText("(未获取商品信息)");
            }
        } catch (Exception e) {
            timeTextview.setText("(未获取商品信息)");
        }
    }

    /**
     * Progress dialog for the main-store download, kept apart from pd so a list search can open
     * its own dialog meanwhile; isSuccess carries the worker's result.
     */
    private ProgressDialog pd1;
    private boolean isSuccess = false;

    /**
     * 下载商品信息
     */
    private void downLoadMainData() {
        // Not cancelable, so the user waits; handler cancels it on success or after the last
        // retry.
        pd1 = new ProgressDialog(this);
        pd1.setTitle("下载主库房商品数据");
        pd1.setMessage("正在下载，请稍候...");
        pd1.setCancelable(false);
        pd1.show();
        getMainData();
    }

    /**
     * 获取主库房商品信息
     */
    private void getMainData() {
        // getStockNum blocks on the network, so it runs on a pool thread and reports through
        // handler with 606 on success or 404 on failure; handler calls getMainData again for a
        // retry without a new dialog.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                isSuccess = pubUtils.getStockNum(MoveFromStockActivity2.this, outStorehouseID, publicValues.getSrvUrl(), true);
                if (isSuccess) {
                    handler.sendEmptyMessage(606);
                } else {
                    handler.sendEmptyMessage(404);
                }
            }
        });

    }

    /**
     * Presale exit: only rows of billtype 9 for this customer count, and only they are deleted on
     * confirm; with none the screen closes at once.
     */
    protected void closeWindow1() {
        if (pubUtils.sltGetFieldAsInteger(this, tableNameString, "ifnull(count(*),0)", "billtype=? and customerid =?",
                new String[] { "9", ctmIDString }) > 0) {
            AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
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
                    // Other customers' presale rows stay in the table.
                    db.delete(tableNameString, "billtype=? and customerid =?",
                            new String[] { "9", ctmIDString });
                    finish();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Offers to turn Bluetooth on when it is off, unless the user chose to ignore it before; the
     * ignore button stores false under "blooth", which stops the prompt from then on.
     */
    @Override
    public void onStart() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("blooth", Activity.MODE_PRIVATE);
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled() && sharedPreferences.getBoolean("blooth", true)) {
            new AlertDialog.Builder(this).setTitle("温馨提示!").setMessage("蓝牙未连接，是否连接").setPositiveButton("连接", new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openBluetooth(MoveFromStockActivity2.this);
                        }
                    }).setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MoveFromStockActivity2.this.getSharedPreferences("blooth", Activity.MODE_PRIVATE).edit()
                            .putBoolean("blooth", false).commit();
                }
            }).create().show();
        }
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed; other keys reach the default handling. Back without repeat goes
        // through the exit check.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (billType == 9) {
                closeWindow1();
            } else {
                closeWindow();
            }
        }
        // Returns true for every back event, repeats included, so back never reaches the default
        // handling here; only the first press of a repeat runs the exit check.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The chosen-wares cursor is closed before the database reference is released.
        if (wareCursor != null && !wareCursor.isClosed()) {
            wareCursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        // The static printer socket is closed only when this instance connected it.
        if (isConnection) {
            disconnect();
        }
        super.onDestroy();
    }

    /**
     * Reports the pause to the analytics agent and restores the data mode saved in onCreate.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        publicValues.setGetDataMode(getDataStyle);
    }

    @Override
    public void onResume() {
        // Runs after the editor or a picker returns, so counts and marks are reread from the temp
        // table.
        updaBubble();
        // In chosen or scan mode the chosen list is reopened as a whole.
        if (currWareKindID.equals(SCHOSEDWARES) || currWareKindID.equals(SSCANCODE)) {
            queryBuilderTextView.setText("已选商品");
            openChosedWares();
        } else {
            // In other modes only the row last opened is refreshed; waresListAdapter is null until
            // a ware list has been built.
            if (waresListAdapter != null)
                waresListAdapter.updataView(currPosition, lvWares);
        }
        MobclickAgent.onResume(this);
        // These totals cover the whole working table, not only the current store pair.
        double total = pubUtils.sltGetFieldAsDouble(this, tableNameString, "ifnull(sum(totalsale),0)", null, null);
        int n = pubUtils.sltGetFieldAsInteger(this, tableNameString, "ifnull(count(*),0)", null, null);
        recCntTextView.setText(String.valueOf(n));
        totalMoneyTextView.setText(String.valueOf(pubUtils.round(total, 2)));
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent is ignored entirely, so a child that finishes without one leaves
        // the mode and list as they were.
        if (data != null) {
            switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    // The picked printer's address and name replace the saved ones for this
                    // session only, and connect runs here on the UI thread.
                    String address = "";
                    if (data.getExtras().getString(BTDeviceListActivity.EXTRA_DEVICE_ADDRESS) != null)
                        address = data.getExtras().getString(BTDeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    String name = "";
                    if (data.getExtras().getString(BTDeviceListActivity.EXTRA_DEVICE_NAME) != null)
                        name = data.getExtras().getString(BTDeviceListActivity.EXTRA_DEVICE_NAME);
                    btName = name;
                    btAdr = address;
                    bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);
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
                // The store picker's result is accepted when resultCode is 0; storeinfo is
                // "id,name", so "3,North" gives id 3 and name North.
                if (resultCode == 0) {
                    String info[] = data.getStringExtra("storeinfo").split("\\,");
                    if (billType == 5 || billType == 51) {
                        outStorehouseID = Integer.valueOf(data.getStringExtra("storeinfo").split("\\,")[0]);
                        outStoreName = info[1];
                        publicValues.setMoveInStoreID1(outStorehouseID);
                        publicValues.setMoveInStoreName1(outStoreName);
                        tv_stnStoreName.setText("要货库房：" + info[1]);
                        // A new request store needs its own stock, so the download starts again.
                        downLoadMainData();// 下载主库房商品数据
                    }
                    // 退货库房
                    else if (billType == 6 || billType == 61) {
                        inStorehouseID = Integer.valueOf(data.getStringExtra("storeinfo").split("\\,")[0]);
                        inStoreName = info[1];
                        publicValues.setStnStoreID1(inStorehouseID);
                        publicValues.setStnStoreName1(inStoreName);
                        tv_stnStoreName.setText("退货库房：" + info[1]);
                    }
                }
                break;
            case SCANACTIVITY_CODE:
                // The scanned code goes into both the search box and sScanResult; scan mode
                // matches ibarcode against sScanResult and barcodeinfo against the box.
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    srhWaresEditText.setText(bundle.getString("result"));
                    sScanResult = bundle.getString("result");
                    queryBuilderTextView.setText("条码=" + bundle.getString("result"));
                    currWareKindID = SSCANCODE;
                    SrhWareOrKinds();
                }
                break;
            // These results only switch to chosen mode; onResume, which runs after
            // onActivityResult, then opens the chosen list.
            case SAVEDATAS_CODE:
                srhWaresEditText.setText("");
                queryBuilderTextView.setText("已选商品");
                currWareKindID = SCHOSEDWARES;
                break;
            case IMPORT_SALERTNWARES: // 退货导入
                srhWaresEditText.setText("");
                queryBuilderTextView.setText("已选商品");
                currWareKindID = SCHOSEDWARES;
                break;
            case IMPORT_SALEWARES: // 要货导入
                srhWaresEditText.setText("");
                queryBuilderTextView.setText("已选商品");
                currWareKindID = SCHOSEDWARES;
                break;
            }
        }
    }

    /**
     * Permission "044" for move bills; when set, search, scan and leaf-kind queries leave out
     * wares whose combinationsplit_mark is 1 or 3.
     */
    private boolean splitMark;

    // 全部库存
    @SuppressLint("DefaultLocale")
    private void appeCurrStockNum() {
        // Imported rows move stock out of the local store into the return store.
        int outStoreId = publicValues.getLocalStoreID();// 出库库房为本机库房
        // 取服务端库存会阻塞，在线程中取，取到后回到界面线程写入；取数期间显示进度框，不能重复加载
        pd = new ProgressDialog(this);
        pd.setTitle("获取数据");
        pd.setMessage("正在从服务器获取数据，请稍候...");
        pd.show();
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
        final ArrayList<HashMap<String, String>> wlst;
        final boolean havaServer;
        // The server list is fetched only when the network is connected and a ping succeeds;
        // otherwise wlst is null and havaServer false.
        if (NetworkUtils.isConnected() && NetworkUtils.isAvailableByPing()) {
            wlst = httpConn.getTableInfos("getTableContexts",
                    pubUtils.getChoseWareSql2("", "" + outStoreId),
                    "ID,NAME,PACKGENE_NUM,REMAINSTOCKNUM", publicValues.getSrvUrl());
            havaServer = true;
        } else {
            wlst = null;
            havaServer = false;
        }
        // Database writes and view updates run on the UI thread after the fetch, with the dialog
        // dismissed first.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        pd.dismiss();
        // Every local ware with positive stock, ordered by code, becomes one import row.
        Cursor c = db.query("wareinfo", null, "stocknum>0", null, null, null, "code", null);
        if (wlst != null) {
            // With a server list, the mismatch toast shows when the counts differ and also when
            // they match with at least one local row; a fetch that was not attempted shows the
            // failure toast instead.
            if (wlst.size() != c.getCount()) {
                ToastUtil.showShort(MoveFromStockActivity2.this, "本地库存与服务端库存不同");
            } else if (c.getCount() > 0 && havaServer) {
                ToastUtil.showShort(MoveFromStockActivity2.this, "本地库存与服务端库存不同");
            }
        } else if (!havaServer) {
            ToastUtil.showShort(MoveFromStockActivity2.this, "获取服务端数据不成功");
        }
        String tempStr = "";
        int i = 0;
        // The i-th server row is compared with the i-th local row by position only; local rows
        // beyond the server list are imported without a comparison.
        while (c.moveToNext()) {
            double tmpFstPackGene = c.getDouble(c.getColumnIndex("fstpackgene"));
            double tmpSndPackGene = c.getDouble(c.getColumnIndex("sndpackgene"));
            double fpFstSalePrice = c.getDouble(c.getColumnIndex("smlbatchprice"));
            String fstUnit = c.getString(c.getColumnIndex("fstunit"));
            String sndUnit = c.getString(c.getColumnIndex("sndunit"));
            String smlUnit = c.getString(c.getColumnIndex("smallunit"));
            double tmpFstSalePrice;
            // The big-unit price is the small price times fstpackgene unless that factor is 0,
            // negative or 1; 2.50 at factor 24 gives 60.00.
            if (tmpFstPackGene > 0 && tmpFstPackGene != 1)
                tmpFstSalePrice = pubUtils.round(fpFstSalePrice * tmpFstPackGene, 2);
            else
                tmpFstSalePrice = fpFstSalePrice;
            double tmpSmlBatchPrice = c.getDouble(c.getColumnIndex("smlbatchprice"));
            // Line total is small price times stock rounded to 2 places; 2.50 times 30 gives
            // 75.00.
            double tmpTotalMoney = pubUtils.round(c.getDouble(c.getColumnIndex("smlbatchprice"))
                    * c.getDouble(c.getColumnIndex("stocknum")), 2);
            double tmpSmlNumber = c.getDouble(c.getColumnIndex("stocknum"));
            if(wlst != null && i<wlst.size()){
                if (pubUtils.compareTo(pubUtils.getdouble(wlst.get(i).get("REMAINSTOCKNUM")),
                        tmpSmlNumber) != 0) {
                    ToastUtil.showShort(MoveFromStockActivity2.this, wlst.get(i).get("NAME") + "本地库存与服务端库存不符"
                            + wlst.get(i).get("PACKGENE_NUM"));
                }
            }
            i++;

            // SmlToFst gives a dotted big.middle.small string, stored as fstnumber and split on
            // dots both for the barcode choice below and in getNum.
            tempStr = pubUtils.SmlToFst(tmpSmlNumber, tmpFstPackGene, tmpSndPackGene); // 小单位数量转化为大小单位数量
            String descNumStr = pubUtils.FstNumChanToDescNum(tempStr, fstUnit, sndUnit, smlUnit); // 小单位数量转化汉字
            // Each row is written with the local store as out store and the return store as in
            // store, so it appears under the current pair.
            ContentValues cv = new ContentValues();
            cv.put("out_storeid", publicValues.getLocalStoreID());
            cv.put("out_storename", publicValues.getLocalStoreName());
            cv.put("in_storeid", inStorehouseID);
            cv.put("in_storename", inStoreName);
            cv.put("buyer", publicValues.getBuyerID());
            cv.put("buyername", publicValues.getBuyerName());
            cv.put("flowno", publicValues.getFlowNo());
            cv.put("machineno", publicValues.getTerminalNo());
            cv.put("wareid", c.getInt(c.getColumnIndex("id")));
            cv.put("warecode", c.getString(c.getColumnIndex("code")));
            // With permission "148" the barcode follows the largest unit present: fstibarcode when
            // the big count is above 0, sndibarcode when only the middle count is, sglibarcode
            // otherwise; an empty unit barcode falls back to ibarcode.
            if (isFstBar) {
                int wareId = c.getInt(c.getColumnIndex("id"));
                String fstBar = pubUtils.sltGetFieldAsString(db, "wareinfo", "ibarcode", "id = " + wareId, null);
                String[] sb = tempStr.split("\\.");
                if (pubUtils.getInt(sb[0]) > 0) {
                    String ibarCode = pubUtils.sltGetFieldAsString(db, "wareinfo", "fstibarcode", "id = " + wareId,
                            null);
                    cv.put("warebarcode", TextUtils.isEmpty(ibarCode) ? fstBar : ibarCode);
                } else if (pubUtils.getInt(sb[1]) > 0) {
                    String ibarCode = pubUtils.sltGetFieldAsString(db, "wareinfo", "sndibarcode", "id = " + wareId,
                            null);
                    cv.put("warebarcode", TextUtils.isEmpty(ibarCode) ? fstBar : ibarCode);
                } else {
                    String ibarCode = pubUtils.sltGetFieldAsString(db, "wareinfo", "sglibarcode", "id = " + wareId,
                            null);
                    cv.put("warebarcode", TextUtils.isEmpty(ibarCode) ? fstBar : ibarCode);
                }
            } else {
                cv.put("warebarcode", c.getString(c.getColumnIndex("ibarcode")));
            }
            cv.put("warename", c.getString(c.getColumnIndex("name")));
            cv.put("wareunit", c.getString(c.getColumnIndex("smallunit")));
            cv.put("warespec", c.getString(c.getColumnIndex("basicspec")));
            cv.put("fstpackgene", c.getDouble(c.getColumnIndex("fstpackgene")));
            cv.put("sndpackgene", c.getDouble(c.getColumnIndex("sndpackgene")));
            cv.put("fstsale", tmpFstSalePrice);
            cv.put("smlsale", tmpSmlBatchPrice);
            cv.put("fstnumber", tempStr);
            cv.put("smlnumber", tmpSmlNumber);
            cv.put("totalsale", tmpTotalMoney);
            cv.put("descnum", descNumStr);
            cv.put("fstunit", fstUnit);
            cv.put("sndunit", sndUnit);
            // mark "1" flags rows added by this import.
            cv.put("mark", "1");
            db.insert(TMP_WAREMOVE_TABLENAME, null, cv);
        }
        if (c != null) {
            c.close();
        }
        // After the import the list switches to chosen mode to show the new rows.
        srhWaresEditText.setText("");
        queryBuilderTextView.setText("已选商品");
        currWareKindID = SCHOSEDWARES;
        openChosedWares();
        updaBubble(); // 更新气泡数量
            }
        });
            }
        });
    }

    /**
     * 加载数据配置数据
     */
    private void LoadData() {
        // Saved printer name and address, empty when none has been set; read once in onCreate.
        SharedPreferences sharedPreferences = this.getSharedPreferences("config", MODE_PRIVATE);
        btName = sharedPreferences.getString("bluetoothname", "");
        btAdr = sharedPreferences.getString("bluetoothaddress", "");
    }

    /**
     * Normal exit: it asks only when rows exist for the current store pair, but on confirm it
     * deletes every row of the working table.
     */
    private void closeWindow() {
        if (pubUtils.sltGetFieldAsInteger(this, tableNameString, "ifnull(count(*),0)", "out_storeid=? and in_storeid=?",
                new String[] { String.valueOf(outStorehouseID).toString(), String.valueOf(inStorehouseID).toString() }) > 0) {
            AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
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
     * 控制气泡数值
     */
    @SuppressLint("SetTextI18n")
    private void updaBubble() {
        // Move bills count only the current store pair; order and presale bills count every row.
        // The bubble hides at 0.
        int n = 0;
        if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
            n = pubUtils.sltGetFieldAsInteger(this, tableNameString, "ifnull(count(*),0)",
                    "out_storeid=? and in_storeid=?",
                    new String[] { String.valueOf(outStorehouseID).toString(), String.valueOf(inStorehouseID).toString() });
        } else {
            n = pubUtils.sltGetFieldAsInteger(this, tableNameString, "ifnull(count(*),0)",
                    null, null);
        }
        if (n > 0) {
            bubbleTextView.setText("" + n);
            bubbleTextView.setVisibility(View.VISIBLE);
        } else {
            bubbleTextView.setText("");
            bubbleTextView.setVisibility(View.GONE);
        }
        // Also refreshes the unit total shown in tvTotalNum.
        getNum();
    }

    private void getNum() {
        String s1 = "";
        Cursor c = null;
        int fst = 0;
        int snd = 0;
        double samll = 0;
        try {
            // Reads every row of the working table, not only the current store pair.
            String sql = "select fstnumber from " + tableNameString;
            c = MoveFromStockActivity2.this.db.rawQuery(sql, null);
            while (c.moveToNext()) {
                String[] s = c.getString(0).split("\\.");
                fst += pubUtils.getInt(s[0]);
                snd += pubUtils.getInt(s[1]);
                samll += s.length == 3 ? pubUtils.getdouble(s[2]) : pubUtils.getdouble(s[2] + "."
                        + s[3]);
            }
        } catch (Exception e) {
            // A malformed value ends the loop; the sums gathered so far are still shown.
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

        // Each non-zero level is shown with the application's unit names, the small count rounded
        // to 2 places; all zero shows "0件".
        s1 = (fst == 0 ? "" : (fst + publicValues.getFstWareUnit()))
                + (snd == 0 ? "" : (snd + publicValues.getSndUnit()))
                + (samll == 0 ? "" : (pubUtils.round(samll, 2) + publicValues.getSmlUnit()));
        tvTotalNum.setText(s1.equals("") ? "0件" : s1);

    }

    /**
     * Builds the JSON for the working table; a null array starts no upload and no dialog, so the
     * saved bill stays local.
     */
    private void upDataToServer() {
        if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
            getGoodsJsonArray = pubUtils.getWaremoveArray1(MoveFromStockActivity2.this, 0, 0);// 车辆要货、退货

        } else if (tableNameString.equals(TMP_POSSALE_TABLENAME)) {
            getGoodsJsonArray = pubUtils.getSalesArray(MoveFromStockActivity2.this, 0, 0);// 销售订货
        }
        if (getGoodsJsonArray != null) {
            pd = new ProgressDialog(this);
            pd.setTitle("上传数据");
            pd.setMessage("正在上传数据到服务器，请稍候...");
            pd.show();
            // pd is shared with the search paths; handler1 cancels it when the reply is handled.
            ThreadPoolManager.getInstance().execute(new UpDataToServerThread());
        }
    }

    // 组装数据组成json
    class UpDataToServerThread implements Runnable {
        /**
         * Sends the JSON on a pool thread and always posts message 0 to handler1, with the reply
         * or "ERRO" left in upDataRtnString.
         */
        @Override
        public void run() {
            // getGoodsJsonArray was set by upDataToServer before this thread was started.
            String jsonString = getGoodsJsonArray.toString(); // 组成json
            Message msg = handler1.obtainMessage();
            if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
                if (NetworkUtils.isConnected()) {
                    if (NetworkUtils.isAvailableByPing()) {
                        // Kinds 51 and 61 upload to the DP_MOVES service, kinds 5 and 6 to MOVES.
                        if (billType == 51 || billType == 61) {
                            upDataRtnString = httpConn.upDataToServer("DP_MOVES", jsonString, publicValues.getSrvUrl());
                        } else {
                            upDataRtnString = httpConn.upDataToServer("MOVES", jsonString, publicValues.getSrvUrl());
                        }
                    } else {
                        upDataRtnString = "ERRO";
                    }
                } else {
                    upDataRtnString = "ERRO";
                }
            } else if (tableNameString.equals(TMP_POSSALE_TABLENAME)) {
                if (NetworkUtils.isConnected()) {
                    if (NetworkUtils.isAvailableByPing()) {
                        // Order bills are sent only when isHaveVdrInfo answers "OK"; any other
                        // answer gives the same "ERRO" reply as being offline.
                        String isVdrInfo = pubUtils.isHaveVdrInfo(MoveFromStockActivity2.this, publicValues, db);
                        if (isVdrInfo.equals("OK")) {
                            upDataRtnString = httpConn.upDataToServer("SALES", jsonString, publicValues.getSrvUrl());
                        } else {
                            upDataRtnString = "ERRO";
                        }
                    } else {
                        upDataRtnString = "ERRO";
                    }
                } else {
                    upDataRtnString = "ERRO";
                }

            }
            msg.what = 0;
            handler1.sendMessage(msg);
        }
    }

    /**
     * Handles the upload reply on the UI thread: on "OK" all marked rows are removed; on an INSERR
     * report only the failed bills are kept; any other reply leaves the rows and closes or flags
     * the screen.
     */
    Handler handler1 = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                pd.cancel();
                if ("OK".equals(upDataRtnString)) {
                    String[] billnoStr = null;
                    // Bill numbers are read before the delete below removes the master rows they
                    // come from.
                    if (billType == 5 || billType == 6 || billType == 61 || billType == 51) {
                        Cursor list = db.rawQuery("select billno from tmp_waremove_m where  mark = '1'", null);
                        billnoStr = new String[list.getCount()];
                        int i = 0;
                        while (list.moveToNext()) {
                            billnoStr[i] = list.getString(0);
                            i++;
                        }
                    }
                        // Marked master and detail rows are deleted for every bill kind once the
                        // server has accepted them.
                        db.delete(tmp_m_TableName, "mark = '1'", null);
                        db.delete(tmp_d_TableName, "mark = '1'", null);
                        if (billType == 5 || billType == 6 || billType == 61 || billType == 51) {
                            updateStock(billnoStr, true);
                        } else {
                            Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
                            // Order bills close when isUpdate is set; otherwise isUpdate1 records
                            // that the upload finished.
                            if (isUpdate) {
                                finish();
                            } else
                                isUpdate1 = true;
                        }
                } else {
                    // Example: "INSERR:0:5,7:3:2" reports 3 bills with 2 failed, keeps rows 5 and
                    // 7 for another try and deletes the other marked rows.
                    String[] x = upDataRtnString.split("\\:");
                    if ("INSERR".equals(x[0].toString())) {
                        String upDataRtnString1 = "共" + x[3].toString() + "张单据，有" + x[4].toString() + "张失败!";
                        String[] billnoStr = null;
                        // The failed ids are spliced into SQL text, so toIdList keeps only numeric
                        // entries.
                        String idList = toIdList(x[2].toString());
                        if (billType == 5 || billType == 6 || billType == 61 || billType == 51) {
                            // Numbers of the accepted bills, those outside the failed list, are
                            // checked on the server by updateStock.
                            Cursor list = db.rawQuery("select billno from tmp_waremove_m where _id not in(" + idList + ") and mark = '1'", null);
                            billnoStr = new String[list.getCount()];
                            int i = 0;
                            while (list.moveToNext()) {
                                billnoStr[i] = list.getString(0);
                                i++;
                            }
                        }
                            // Master rows are matched on _id and detail rows on their id column,
                            // against the same failed list.
                            db.delete(tmp_m_TableName, "_id not in (" + idList + ") and mark = '1'", null);
                            db.delete(tmp_d_TableName, "id not in (" + idList + ") and mark = '1'", null);
                            if (billType == 5 || billType == 6 || billType == 61 || billType == 51){
                                updateStock(billnoStr, false);
                            } else
                                Toast.makeText(getApplicationContext(), upDataRtnString1, Toast.LENGTH_SHORT).show();
                    } else {
                        if (isUpdate) {
                            finish();
                        } else
                            isUpdate1 = true;
                    }
                }
                break;
            }
        }
    };

    /**
     * Rebuilds a comma list from only the entries that parse as long, dropping blanks and anything
     * else; " 5, x,7," gives "5,7", and input with no numbers gives an empty string.
     */
    private static String toIdList(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String s : ids.split(",")) {
            String t = s.trim();
            if (t.length() == 0)
                continue;
            try {
                long v = Long.parseLong(t);
                if (sb.length() > 0)
                    sb.append(',');
                sb.append(v);
            } catch (NumberFormatException e) {
            }
        }
        return sb.toString();
    }

    /**
     * For move bills, asks the server for each uploaded bill's state and reports the outcome in
     * one dialog whose OK closes the screen. A null array does nothing; an empty array shows an
     * immediate dialog, and the loop then has no bill to report.
     */
    private void updateStock(final String[] billnoStr, final boolean isOK) {
        // 失败单据信息
        final List<String> failList = new ArrayList<String>();
        if (billnoStr != null) {
            // failList is still empty at this point, so these dialogs never carry a failure
            // suffix.
            if (billnoStr.length == 0 && !isFinishing()) {
                if (isOK) {
                    new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("温馨提示!")
                            .setMessage(
                                    (billType == 5 || billType == 51 ? "上传成功，要货失败" : "上传成功，退货失败")
                                            + (failList.size() > 0 ? "," + failList.toString() : ""))
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create().show();
                } else
                    new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("温馨提示!")
                            .setMessage(
                                    (billType == 5 || billType == 51 ? "上传失败，要货不成功" : "上传失败，退货不成功")
                                            + (failList.size() > 0 ? "," + failList.toString() : ""))
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create().show();
            }

            // Each state lookup is a blocking server call, so the loop runs on a pool thread and
            // the final dialog is posted back to the UI thread.
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
            String billnoString = "";
            for (int i = 0; i < billnoStr.length; i++) {
                billnoString = billnoStr[i];
                // The query text is sent through getHttpString1; it maps a null usestate to "01".
                String usestate = httpConn.getHttpString1("getFieldAsString", "select nvl(usestate,'01') from Bill_Diff_WareMove_M where posbillno='" + billnoString
                        + "'", publicValues.getSrvUrl());
                // State "06" calls getLocalStockNum to refresh local stock; "01" reports the bill
                // as awaiting audit; any other answer reports that the state could not be read.
                // States "06" and "01" for two bills leave one entry in failList.
                if ("06".equals(usestate)) {
                    pubUtils.getLocalStockNum(getApplicationContext(), publicValues.getLocalStoreID(), publicValues.getSrvUrl(), false);
                } else if ("01".equals(usestate))
                    failList.add(billnoString + "单据待审核");
                else
                    failList.add(billnoString + "获取单据状态不成功");

                // The summary is built after the last bill, so it runs once per call.
                if (i == billnoStr.length - 1) {
                    // After a partial upload, every bill number still in tmp_waremove_m is also
                    // listed as an upload failure.
                    if (!isOK) {
                        Cursor list = null;
                        try {
                            list = db.rawQuery("select billno from tmp_waremove_m ", null);
                            String fBillno = "";
                            while (list.moveToNext()) {
                                fBillno = list.getString(0);
                                failList.add(fBillno + "上传失败");
                            }
                        } catch (Exception e) {
                        } finally {
                            if (list != null)
                                list.close();
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    // The dialog is skipped when the screen is already finishing.
                    if (!isFinishing())
                        new AlertDialog.Builder(MoveFromStockActivity2.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle("温馨提示!")
                                .setMessage(
                                        (billType == 5 || billType == 51 ? "要货完成" : "退货完成")
                                                + (failList.size() > 0 ? "," + failList.toString() : ""))
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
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
     * Receives results of the list searches (0 for top kinds, 101 for wares or child kinds, 1 and
     * 2 for failures) and of the main-store download (606 for success, 404 for failure).
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0: // 从接口获取所有大类信息
                pd.cancel();
                // A kind click marks the row, switches currWareKindID to that kind and searches
                // again, which loads either its child kinds or its wares.
                if (kindInfos != null && kindInfos.size() > 0) {
                    wareKindListAdapter = new WareKindListAdapter();
                    lvKinds.setAdapter(wareKindListAdapter);
                    lvKinds.setItemsCanFocus(true);
                    lvKinds.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    lvKinds.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            // For kind 6 returns the click is refused when the local store is the
                            // return store.
                            if (billType == 6 && publicValues.getLocalStoreID() == inStorehouseID) {
                                ToastUtil.showShort(MoveFromStockActivity2.this, "退货库房与本机库相同，操作不成功");
                            } else {
                                HashMap<String, String> hm = kindInfos.get(arg2);
                                wareKindListAdapter.setSelectItem(arg2);
                                wareKindListAdapter.notifyDataSetInvalidated();
                                currWareKindID = hm.get("ID");
                                currKindNameString = hm.get("NAME");
                                srhWaresEditText.setText("");
                                tv_noware.setVisibility(View.GONE);
                                queryBuilderTextView.setText(currKindNameString);
                                if (currWareKindID.equals(SCHOSEDWARES))
                                    openChosedWares();
                                else
                                    SrhWareOrKinds();
                            }
                        }
                    });
                } else {
                    Toast.makeText(MoveFromStockActivity2.this, "商品未分类", Toast.LENGTH_SHORT).show();
                }
                break;
            // Messages 1 and 2 report a failed interface or server fetch and only close the
            // dialog.
            case 1:
                pd.cancel();
                Toast.makeText(getApplicationContext(), "获取接口数据失败！", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                pd.cancel();
                Toast.makeText(getApplicationContext(), "获取服务器数据失败！", Toast.LENGTH_SHORT).show();
                break;
            case 101:
                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                }
                if (wareInfos != null && wareInfos.size() > 0) {
                    // Child kinds are shown in lvWares; a click appends the name to the path with
                    // a backslash, so "Drinks" then "Juice" shows "Drinks\Juice", and searches
                    // that kind.
                    if (rtnType.equals(KINDMARK)) {
                        wareAdapter = new SimpleAdapter(MoveFromStockActivity2.this, wareInfos,
                                R.layout.item_chosecustomerkind, new String[] { "ID", "NAME", },
                                new int[] { R.id.tvKindID, R.id.tvKindName, });
                        lvWares.setAdapter(wareAdapter);
                        lvWares.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                if (billType == 6 && publicValues.getLocalStoreID() != null
                                        && publicValues.getLocalStoreID().equals(publicValues.getStnStoreID())) {
                                    ToastUtil.showShort(MoveFromStockActivity2.this, "退货库房与本机库相同，操作不成功");
                                } else {
                                    HashMap<String, String> hm = wareInfos.get(arg2);
                                    currKindNameString += "\\" + hm.get("NAME");
                                    queryBuilderTextView.setText(currKindNameString);
                                    currWareKindID = hm.get("ID");
                                    SrhWareOrKinds();
                                }
                                srhWaresEditText.setText("");
                            }
                        });

                    } else if (rtnType.equals(WAREMARK)) {
                        // 不可显示无数据或负数量的商品
                        deleteNoStoreData();
                        // tv_noware shows when the stock filter left no wares.
                        if (wareInfos == null) {
                            tv_noware.setVisibility(View.VISIBLE);
                        } else {
                            if (wareInfos.size() > 0) {
                                tv_noware.setVisibility(View.GONE);
                            } else {
                                tv_noware.setVisibility(View.VISIBLE);
                            }
                        }
                        // A scan with exactly one ware left after filtering skips the list and
                        // opens the editor for it at position 0.
                        if (currWareKindID.equals(SSCANCODE) && wareInfos.size() == 1) {
                            HashMap<String, String> hm = wareInfos.get(0);
                            currWareID = hm.get("ID").toString().trim();
                            // Request bills take the request store's stock columns; other bills
                            // take the local ones.
                            if (billType == 5 || billType == 51) {
                                currWareStockNum = hm.get("MAINNUMBER").toString().trim();
                                smlStore = hm.get("MAINSTOCKNUM");
                            } else {
                                currWareStockNum = hm.get("PACKGENE_NUM").toString().trim();
                                smlStore = hm.get("REMAINSTOCKNUM");
                            }
                            currPosition = 0;
                            srhWaresEditText.setText("");
                            getWareInfos(currWareID, currWareKindID);
                        } else {
                            // Otherwise the wares are listed; a click loads the ware's stock
                            // fields and opens the editor.
                            waresListAdapter = new WaresListAdapter(wareInfos, MoveFromStockActivity2.this);
                            lvWares.setAdapter(waresListAdapter);
                            lvWares.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                    if (billType == 6 && publicValues.getLocalStoreID() == inStorehouseID) {
                                        ToastUtil.showShort(MoveFromStockActivity2.this, "退货库房与本机库相同，操作不成功");
                                    } else {
                                        // In chosen mode the editor gets the click's row id;
                                        // otherwise it gets the ware id and the position is kept
                                        // for updataView.
                                        if (currWareKindID.equals(SCHOSEDWARES)) {
                                            HashMap<String, String> hm = wareInfos.get(arg2);
                                            if (billType == 5 || billType == 51) {
                                                currWareStockNum = hm.get("MAINNUMBER").toString().trim();
                                                smlStore = hm.get("MAINSTOCKNUM");
                                            } else {
                                                currWareStockNum = hm.get("PACKGENE_NUM").toString().trim();
                                                smlStore = hm.get("REMAINSTOCKNUM");
                                            }
                                            getWareInfos(String.valueOf(arg3), SCHOSEDWARES);
                                        } else {
                                            HashMap<String, String> hm = wareInfos.get(arg2);
                                            if (billType == 5 || billType == 51) {
                                                currWareStockNum = hm.get("MAINNUMBER").toString().trim();
                                                smlStore = hm.get("MAINSTOCKNUM");
                                            } else {
                                                currWareStockNum = hm.get("PACKGENE_NUM").toString().trim();
                                                smlStore = hm.get("REMAINSTOCKNUM");
                                            }
                                            currWareID = hm.get("ID").toString().trim();
                                            currPosition = arg2;
                                            getWareInfos(currWareID, currWareKindID);
                                        }
                                    }
                                    srhWaresEditText.setText("");
                                }
                            });
                        }
                    }
                } else {
                    // No rows: the list is cleared and a scanned code is removed from the search
                    // box.
                    lvWares.setAdapter(null);
                    if (currWareKindID.equals(SSCANCODE)) {
                        srhWaresEditText.setText("");
                    }
                    Toast.makeText(getApplicationContext(), "没有满足条件的记录!", Toast.LENGTH_SHORT).show();
                }
                break;
            case 404:
                // 404 retries until downNum reaches 3. From -1 the first download gets five
                // attempts, with failures at -1, 0, 1 and 2 each retrying and the fifth stopping;
                // after the reset to 0, later downloads get four.
                if (downNum == 3) {
                    downNum = 0;
                    pd1.cancel();
                    timeTextviewSetText();
                    SrhWareOrKinds();
                } else {
                    downNum++;
                    getMainData();
                }
                break;
            // Success resets the counter and reloads the current list so the new stock shows.
            case 606:
                downNum = 0;
                pd1.cancel();
                SrhWareOrKinds();
                timeTextviewSetText();
                Toast.makeText(getApplicationContext(), "下载主库房商品数据成功", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    /**
     * pd is replaced on each call, and the handler cancels whichever dialog pd refers to when the
     * result arrives.
     */
    private void SrhWareOrKinds() {
        pd = new ProgressDialog(this);
        pd.setTitle("获取商品相关信息");
        pd.setMessage("正在从服务器获取数据，请稍候...");
        pd.show();
        ThreadPoolManager.getInstance().execute(new SrhWareOrKindThread());
    }

    /**
     * 查询商品大类或商品列表
     */
    class SrhWareOrKindThread implements Runnable {
        /**
         * Chooses the query from currWareKindID: "0" loads top kinds, the search and scan
         * sentinels query wares, and any other id loads child kinds or, for a leaf kind, its
         * wares. Ware queries go through sltGetChoseWareSql1 with the customer id and sort by
         * code.
         */
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            boolean isMove = billType == 5 || billType == 6 || billType == 61 || billType == 51;
            if (currWareKindID.equals("0")) {
                kindInfos = pubUtils.sltGetTableInfos(MoveFromStockActivity2.this, "kindinfo",
                        new String[] { "id", "code", "name" }, "parentid=?", new String[] { "1" }, null, null, "code",
                        null);
                msg.what = 0;
            } else if (currWareKindID.equals(SSRHWARES)) {
                rtnType = WAREMARK;
                // 单引号转义后再拼接到查询条件
                String srhText = srhWaresEditText.getText().toString().trim().replace("'", "''");
                // Matches searchnames anywhere with a non-empty name, or a barcode that ends with
                // the text; "12" finds barcode "6912".
                String where = "where (searchnames like '%" + srhText
                        + "%' and length(Name)>0)  or id in (select wareid from barcodeinfo where barcode like '%"
                        + srhText + "')";
                // The extra terms apply only to move bills with splitMark and leave out
                // combinationsplit_mark 1 and 3.
                if (isMove && splitMark)
                    where = "where ((searchnames like '%" + srhText
                            + "%' and length(Name)>0)  or id in (select wareid from barcodeinfo where barcode like '%"
                            + srhText + "')) and combinationsplit_mark <> '1' and combinationsplit_mark <> '3'";
                wareInfos = pubUtils.sltGetTableInfos(MoveFromStockActivity2.this,
                        pubUtils.sltGetChoseWareSql1(where, ctmIDString),
                        new String[] { "ID", "CODE", "NAME", "BASICSPEC", "IBARCODE", "PACKGENE_NUM", "REMAINSTOCKNUM",
                                "MAINSTOCKNUM", "UPDATETIME", "MAINNUMBER" }, null, null, null, null, "CODE", null);
                msg.what = 101;
            } else if (currWareKindID.equals(SSCANCODE)) {
                rtnType = WAREMARK;
                // 单引号转义后再拼接到查询条件
                String scanText = String.valueOf(sScanResult).replace("'", "''");
                String srhText = srhWaresEditText.getText().toString().trim().replace("'", "''");
                // Matches ibarcode exactly against the scanned code, or a barcodeinfo barcode
                // exactly against the search box, which onActivityResult set to the same code.
                String where = "where ibarcode='" + scanText
                        + "' or id in (select wareid from barcodeinfo where barcode='" + srhText + "')";
                if (isMove && splitMark)
                    where = "where (ibarcode='" + scanText
                            + "' or id in (select wareid from barcodeinfo where barcode='" + srhText
                            + "')) and combinationsplit_mark <> '1' and combinationsplit_mark <> '3'";
                wareInfos = pubUtils.sltGetTableInfos(MoveFromStockActivity2.this,
                        pubUtils.sltGetChoseWareSql1(where, ctmIDString),
                        new String[] { "ID", "CODE", "NAME", "BASICSPEC", "IBARCODE", "PACKGENE_NUM", "REMAINSTOCKNUM",
                                "MAINSTOCKNUM", "UPDATETIME", "MAINNUMBER" }, null, null, null, null, "CODE", null);
                msg.what = 101;
            } else {
                // A kind with children returns its child kinds with rtnType KINDMARK; a leaf kind
                // returns its wares with WAREMARK.
                if (pubUtils.sltGetFieldAsInteger(MoveFromStockActivity2.this, "kindinfo", "ifnull(count(*),0)",
                        "parentid=?", new String[] { currWareKindID }) > 0) {
                    // 还有下级分类
                    rtnType = KINDMARK;
                    wareInfos = pubUtils.sltGetTableInfos(MoveFromStockActivity2.this, "kindinfo",
                            new String[] { "ID", "CODE", "NAME" }, "parentid=?", new String[] { currWareKindID },
                            null, null, "code", null);
                } else {
                    rtnType = WAREMARK;
                    // The kind id comes from a kind row's ID, not from typed text.
                    String where = "where kind=" + currWareKindID;
                    if (isMove && splitMark)
                        where = "where kind=" + currWareKindID
                                + " and combinationsplit_mark <> '1' and combinationsplit_mark <> '3'";
                    wareInfos = pubUtils.sltGetTableInfos(MoveFromStockActivity2.this,
                            pubUtils.sltGetChoseWareSql1(where, ctmIDString),
                            new String[] { "ID", "CODE", "NAME", "BASICSPEC", "IBARCODE", "PACKGENE_NUM",
                                    "REMAINSTOCKNUM", "MAINSTOCKNUM", "UPDATETIME", "MAINNUMBER" }, null, null, null,
                            null, "CODE", null);
                }
                msg.what = 101;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * 获取接口商品明细
     */
    private void getWareInfosFromSrv() {
        // Reads the ware's details on a pool thread through GetWareInfoThread; getWareInfoshandler
        // then opens the editor.
        pd = new ProgressDialog(this);
        pd.setTitle("获取数据");
        pd.setMessage("正在从服务器获取数据，请稍候...");
        pd.show();
        ThreadPoolManager.getInstance().execute(new GetWareInfoThread());
    }

    /**
     * 查询商品信息（填写录入数量）
     * 
     * @param wareID
     */
    private void getWareInfos(String wareID, String wareKindID) {
        // Opens EditWare2 for a ware. If the working table already has a row for it, that row's
        // values are passed so the editor shows what was entered; otherwise the details are read
        // through getWareInfosFromSrv. In chosen mode wareID is a temp row _id, in other modes a
        // ware id.
        Cursor c;
        Intent it = new Intent(getApplicationContext(), EditWare2.class);
        // Path 6 marks that the editor was reached from a scan.
        if (wareKindID.equals(SSCANCODE)) {
            it.putExtra("path", 6);
        }
        if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
            if (wareKindID.equals(SCHOSEDWARES)) {
                c = db.query("tmp_waremove", null, " _id=?", new String[] { wareID }, null, null, null, null);
            } else {
                c = db.query("tmp_waremove", null, " wareid=?", new String[] { wareID }, null, null, null, null);
            }
            // No temp row yet: the details come from getWareInfosFromSrv instead.
            if (c.getCount() > 0) {
                c.moveToFirst();
                it.putExtra("wareid", c.getString(c.getColumnIndex("wareid")));
                it.putExtra("warecode", c.getString(c.getColumnIndex("warecode")));
                it.putExtra("warebarcode", c.getString(c.getColumnIndex("warebarcode")));
                it.putExtra("warename", c.getString(c.getColumnIndex("warename")));
                it.putExtra("warespec", c.getString(c.getColumnIndex("warespec")));
                it.putExtra("fstpackgene", pubUtils.round(c.getDouble(c.getColumnIndex("fstpackgene")), 4));
                it.putExtra("sndpackgene", pubUtils.round(c.getDouble(c.getColumnIndex("sndpackgene")), 4));
                // Move bills pass no normal small price.
                it.putExtra("normalsmlsale", 0);
                it.putExtra("fstsale", pubUtils.round(c.getDouble(c.getColumnIndex("fstsale")), 2));
                it.putExtra("smlsale", pubUtils.round(c.getDouble(c.getColumnIndex("smlsale")), 4));
                it.putExtra("fstnumber", c.getString(c.getColumnIndex("fstnumber")));
                it.putExtra("totalsale", pubUtils.round(c.getDouble(c.getColumnIndex("totalsale")), 2));
                it.putExtra("detailmemo", c.getString(c.getColumnIndex("memo")));
                it.putExtra("chosebillno", "");
                it.putExtra("smlunit", c.getString(c.getColumnIndex("wareunit")));
                it.putExtra("fstunit", c.getString(c.getColumnIndex("fstunit")));
                it.putExtra("sndunit", c.getString(c.getColumnIndex("sndunit")));
                it.putExtra("billtype", billType);
                it.putExtra("ctmid", "0");
                it.putExtra("ctmname", "");
                it.putExtra("productdate", c.getString(c.getColumnIndex("productdate")));// 生产日期
                // In chosen mode the stock shown comes from the row's own fststocknum, "0" when
                // empty; otherwise from the list row.
                if (wareKindID.equals(SCHOSEDWARES))
                    it.putExtra(
                            "stocknum",
                            TextUtils.isEmpty(c.getString(c
                                    .getColumnIndex("fststocknum"))) ? "0"
                                    : c.getString(c.getColumnIndex("fststocknum")));
                else
                    it.putExtra("stocknum", currWareStockNum);
                // Move bills carry no gift quantity and pass both stores so the editor works on
                // the same pair.
                it.putExtra("giftfstnumber", "0.0.0");
                it.putExtra("smlstore", smlStore);
                it.putExtra("outstoreid", outStorehouseID);
                it.putExtra("outstorename", outStoreName);
                it.putExtra("instoreid", inStorehouseID);
                it.putExtra("instorename", inStoreName);
                startActivity(it);
            } else {
                getWareInfosFromSrv();
            }
        } else {
            if (wareKindID.equals(SCHOSEDWARES)) {
                // In chosen mode the _id is first mapped to its ware id, then every row for that
                // ware and bill kind is read.
                int recno = pubUtils.sltGetFieldAsInteger(this, "tmp_possale", "wareid", "_id=?", new String[] { wareID });
                c = db.query("tmp_possale", null, " wareid=? and billtype=?", new String[] { recno + "", billType + "" }, null, null, "smlsale desc", null);
            } else {
                c = db.query("tmp_possale", null, " wareid=? and billtype=?", new String[] { wareID, billType + "" }, null, null, "smlsale desc", null);
            }
            if (c.getCount() > 0) {
                String getFstNum = "";
                while (c.moveToNext()) {
                    if (c.isFirst()) {
                        it.putExtra("billtype", billType);
                        it.putExtra("wareid", c.getString(c.getColumnIndex("wareid")));
                        it.putExtra("warecode", c.getString(c.getColumnIndex("warecode")));
                        it.putExtra("warebarcode", c.getString(c.getColumnIndex("warebarcode")));
                        it.putExtra("warename", c.getString(c.getColumnIndex("warename")));
                        it.putExtra("warespec", c.getString(c.getColumnIndex("warespec")));
                        it.putExtra("fstpackgene", pubUtils.round(c.getDouble(c.getColumnIndex("fstpackgene")), 4));
                        it.putExtra("sndpackgene", pubUtils.round(c.getDouble(c.getColumnIndex("sndpackgene")), 4));
                        it.putExtra("normalsmlsale", pubUtils.round(c.getDouble(c.getColumnIndex("normalsmlsale")), 4));
                        it.putExtra("fstsale", pubUtils.round(c.getDouble(c.getColumnIndex("fstsale")), 2));
                        it.putExtra("smlsale", pubUtils.round(c.getDouble(c.getColumnIndex("smlsale")), 4));
                        it.putExtra("productdate", "");// 生产日期
                        // A first row with mark 1 is passed on as the gift quantity, with a main
                        // quantity of zero. Every later row also writes giftfstnumber, so the last
                        // row read wins. The rows are ordered by smlsale descending, so a priced
                        // row comes first.
                        if (c.getInt(c.getColumnIndex("mark")) == 1) {
                            it.putExtra("fstnumber", "0.0.0");
                            getFstNum = c.getString(c.getColumnIndex("fstnumber"));
                        } else {
                            it.putExtra("fstnumber", c.getString(c.getColumnIndex("fstnumber")));
                        }
                        it.putExtra("totalsale", pubUtils.round(c.getDouble(c.getColumnIndex("totalsale")), 2));
                        it.putExtra("detailmemo", "");
                        it.putExtra("chosebillno", "");
                        it.putExtra("smlunit", c.getString(c.getColumnIndex("wareunit")));
                        it.putExtra("fstunit", c.getString(c.getColumnIndex("fstunit")));
                        it.putExtra("sndunit", c.getString(c.getColumnIndex("sndunit")));
                        it.putExtra("ctmid", ctmIDString);
                        it.putExtra("ctmname", ctmNameString);
                        if (wareKindID.equals(SCHOSEDWARES)) {
                            String beStr = c.getString(c.getColumnIndex("fststocknum"));
                            it.putExtra("stocknum", c.getString(c.getColumnIndex("fststocknum")));
                        } else
                            it.putExtra("stocknum", currWareStockNum);
                    } else {
                        getFstNum = c.getString(c.getColumnIndex("fstnumber"));
                    }
                }
                // No gift row gives "0.0.0", the same empty dotted quantity passed for a new ware.
                it.putExtra("giftfstnumber", getFstNum.equals("") ? "0.0.0" : getFstNum);
                it.putExtra("smlstore", smlStore);// 库存
                startActivity(it);
            } else {
                getWareInfosFromSrv();
            }
        }
        c.close();
    }

    /**
     * An empty printer address stops printing. When Bluetooth is off, the enable request is
     * started and printing stops until it is on.
     */
    private boolean SrhBTDevices() {
        // An empty saved address means no printer has been set.
        if ("".equals(btAdr.toString())) {
            Toast.makeText(this, "还没有设定蓝牙打印机！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mBluetoothAdapter == null) {
            Toast.makeText(this, "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG).show();
            return false;
        } else if (mBluetoothAdapter.isEnabled()) {
            // getRemoteDevice rejects a malformed address with an exception, which is reported as
            // an address error.
            try {
                bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);
            } catch (Exception e1) {
                e1.printStackTrace();
                Toast.makeText(this, "蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        } else {
            // 原来蓝牙为关闭状态

            openBluetooth(this);
            // With Bluetooth off, the enable request is started and the address is still checked,
            // but false is returned so the caller prints nothing now.
            try {
                bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);
            } catch (Exception e1) {
                e1.printStackTrace();
                Toast.makeText(this, "蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT).show();
                return false;
            }
            Toast.makeText(this, "蓝牙正在打开，请稍后重新打印！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * The enable result arrives in onActivityResult under REQUEST_ENABLE_BT, where a refusal shows
     * a toast.
     */
    public void openBluetooth(Activity context) {
        // 请求打开 Bluetooth
        Intent requestBluetoothOn = new Intent(
                BluetoothAdapter.ACTION_REQUEST_ENABLE);
        context.startActivityForResult(requestBluetoothOn,
                REQUEST_ENABLE_BT);
    }

    /**
     * Opens an RFCOMM socket to bluetoothDevice with declare.uuid and keeps its stream in the
     * static fields. It blocks, so PrnWareMoveBill calls it on a pool thread; toasts go through
     * runOnUiThread so either thread may call it. Returns true at once when already connected.
     */
    public Boolean connect() {
        if (isConnection) {
            return true;
        }
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MoveFromStockActivity2.this, "正在连接设备...", Toast.LENGTH_LONG).show();
                }
            });

            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(declare.uuid);
            // Discovery is cancelled first, because an active scan slows a socket connection.
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            bluetoothSocket.connect();
            outputStream = bluetoothSocket.getOutputStream();
            isConnection = true;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the socket is closed and isConnection stays false, so later sends show
            // the not-connected toast.
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return false;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MoveFromStockActivity2.this, bluetoothDevice.getName() + "连接成功！", Toast.LENGTH_SHORT).show();
            }
        });

        return true;
    }

    /**
     * Closes the static socket, then its stream; an IOException is only logged.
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
     * Prints order bill receiveid from bill_possale_m. It needs a connection made earlier, since
     * SrhBTDevices only resolves the device and does not connect.
     */
    private void PrnSaleOrderBill(Integer receiveid) {// 打印销售订单
        if (SrhBTDevices()) {
            // Without a connection a toast reports the failure and nothing is printed.
            if (isConnection) {
                String prnStr = "";

                Cursor c =
                        db.query("bill_possale_m", new String[]{"_id", "customerid", "customer_name", "storehouseid",
                                        "store_name", "buyer", "buyer_name", "operator", "operatorcode",
                                        "operatorname", "idate", "agio_money", "totalmoney", "machineno", "addadvcharge", "cutadvcharge", "memo"}, "_id=?",
                                new String[]{String.valueOf(receiveid)}, null, null, null, null);
                while (c.moveToNext()) {
                    String ctmName = c.getString(c.getColumnIndex("customer_name"));
                    String storeName = c.getString(c.getColumnIndex("store_name"));
                    String buyerName = c.getString(c.getColumnIndex("buyer_name"));
                    String saleDate = c.getString(c.getColumnIndex("idate"));
                    String machineNo = c.getString(c.getColumnIndex("machineno"));
                    Double agioMoney = c.getDouble(c.getColumnIndex("agio_money"));
                    Double totalMoney = c.getDouble(c.getColumnIndex("totalmoney"));
                    // The customer's prepayment total over rows with wareid 0 is read for each
                    // bill row.
                    double totalPrepayment = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
                            "ctm_prepayment_remainder", "sum(advcharge)", "wareid = 0 and customerid =?",
                            new String[]{String.valueOf(ctmIDString)});

                    // Only the 58mm and 80mm widths build text; any other width leaves prnStr
                    // empty and nothing is sent.
                    if (publicValues.getPaperWidth().equals("58mm")) {
                        prnStr = pubUtils.getPrnContext_58(receiveid, ctmName, storeName, buyerName, machineNo,
                                saleDate, agioMoney, totalMoney, MoveFromStockActivity2.this,
                                publicValues.getHeader1(), publicValues.getHeader2(), publicValues.getFooter1(),
                                publicValues.getFooter2(), publicValues.getIsPrintBarcode(),
                                publicValues.getPrintPriceMode(), false, publicValues.getIsPrintAvailableDays(),
                                Integer.valueOf(c.getString(c.getColumnIndex("customerid"))), c.getDouble(c
                                        .getColumnIndex("addadvcharge")), c.getDouble(c
                                        .getColumnIndex("cutadvcharge")), false, c.getString(c
                                        .getColumnIndex("memo")), publicValues);
                    } else if (publicValues.getPaperWidth().equals("80mm")) {
                        prnStr = pubUtils.getPrnContext_80(receiveid, ctmName, storeName, buyerName, machineNo,
                                saleDate, agioMoney, totalMoney, MoveFromStockActivity2.this,
                                publicValues.getHeader1(), publicValues.getHeader2(), publicValues.getFooter1(),
                                publicValues.getFooter2(), publicValues.getIsPrintBarcode(),
                                publicValues.getPrintPriceMode(), false, publicValues.getIsPrintAvailableDays(),
                                Integer.valueOf(c.getString(c.getColumnIndex("customerid"))), c.getDouble(c
                                        .getColumnIndex("addadvcharge")), c.getDouble(c
                                        .getColumnIndex("cutadvcharge")), false, c.getString(c
                                        .getColumnIndex("memo")), publicValues);
                    }
                }
                if (c != null) {
                    c.close();
                }
                if (!"".equals(prnStr)) {
                    send(prnStr);
                }
            } else {
                Toast.makeText(MoveFromStockActivity2.this, "连接蓝牙打印机失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Connects on a pool thread, then prints the saved bill receiveid in the 58mm or 80mm layout.
     * Any other paper width prints nothing.
     */
    private void PrnWareMoveBill(final Integer receiveid) {
        // 连接会阻塞，在线程中连接，连接后回到界面线程打印
        ThreadPoolManager.getInstance().execute(new Runnable() {
            public void run() {
                // The result of connect is not used here; sendWareMoveBill tests isConnection
                // itself and prints nothing when the connect failed.
                connect();
                runOnUiThread(new Runnable() {
                    public void run() {
                        sendWareMoveBill(receiveid);
                    }
                });
            }
        });
    }

    /**
     * Builds the text for bill_waremove_m row receiveid in the configured paper width and sends
     * it, only when connected.
     */
    private void sendWareMoveBill(Integer receiveid) {
        {
            if (isConnection) {
                String prnStr = "";

                Cursor c = db.query("bill_waremove_m", new String[]{"_id", "out_storeid", "out_storename",
                                "in_storeid", "in_storename", "buyer", "buyername", "operator", "operatorcode",
                                "operatorname", "idate", "totalmoney", "machineno"}, "_id=?",
                        new String[]{String.valueOf(receiveid)}, null, null, null, null);
                while (c.moveToNext()) {
                    String inStoreName = c.getString(c.getColumnIndex("in_storename"));
                    String outStoreName = c.getString(c.getColumnIndex("out_storename"));
                    String buyerName = c.getString(c.getColumnIndex("buyername"));
                    String machineNo = c.getString(c.getColumnIndex("machineno"));
                    String tranDate = c.getString(c.getColumnIndex("idate"));
                    Integer tmpLocalStoreID = publicValues.getLocalStoreID();
                    // Total sign: positive when the bill's out store is not the local store,
                    // negative when stock leaves the local store; a bill out of the local store
                    // with total 120.00 prints -120.00.
                    double totalMoney = (c.getInt(c.getColumnIndex("out_storeid")) != publicValues
                            .getLocalStoreID() ? 1.0 : -1.0) * c.getDouble(c.getColumnIndex("totalmoney"));
                    if (publicValues.getPaperWidth().equals("58mm")) {
                        prnStr = pubUtils.moveGoods_getPrnContext_58(receiveid, inStoreName, outStoreName, buyerName,
                                machineNo, tranDate, tmpLocalStoreID, totalMoney, MoveFromStockActivity2.this,
                                publicValues.getHeader1(), publicValues.getHeader2(), publicValues.getFooter1(),
                                publicValues.getFooter2(), publicValues.getIsPrintBarcode(),
                                publicValues.getPrintPriceMode(), Integer.valueOf(ctmIDString), false,
                                publicValues, billType);
                    } else if (publicValues.getPaperWidth().equals("80mm")) {
                        prnStr = pubUtils.moveGoods_getPrnContext_80(receiveid, inStoreName, outStoreName, buyerName,
                                machineNo, tranDate, tmpLocalStoreID, totalMoney, MoveFromStockActivity2.this,
                                publicValues.getHeader1(), publicValues.getHeader2(), publicValues.getFooter1(),
                                publicValues.getFooter2(), publicValues.getIsPrintBarcode(),
                                publicValues.getPrintPriceMode(), Integer.valueOf(ctmIDString), false,
                                publicValues, billType);
                    }
                }
                if (c != null) {
                    c.close();
                }
                if (!"".equals(prnStr)) {
                    send(prnStr);
                }
            }
        }
    }

    /**
     * Writes the text as GBK bytes, then optional paper-feed commands and, for order bills, a chop
     * image or blank lines, and flushes.
     */
    public void send(String msg) {
        if (isConnection) {
            try {
                byte[] b = msg.getBytes("GBK");
                outputStream.write(b, 0, b.length);
                // 走纸
                if (publicValues.getIsRunPaper()) {
                    // Fixed printer command bytes, written only when paper feed is enabled.
                    byte[] buffer = {0x1B, 0x40, 0x1D, 0x56, 66, 0x00};
                    outputStream.write(buffer, 0, buffer.length);
                }

                // Only tmp_possale bills get the chop image; an empty path writes blank lines
                // instead, and a path whose file is missing writes neither.
                if (tableNameString.equals(TMP_POSSALE_TABLENAME)) {
                    String path1 = publicValues.getCompanyChopPath();
                    if (path1.length() > 0) {// 有就打印，没有就不打印
                        File file = new File(path1);
                        if (file.exists()) {
                            Bitmap myBitmap = BitmapFactory.decodeFile(path1);
                            myBitmap = pubUtils.compressBitmap(myBitmap);
                            byte[] buffer1 = pubUtils.draw2PxPoint(myBitmap);
                            byte[] signature = {0x1B, 0x33, 0};
                            byte[] line = {0x1B, 0x32, 10, 10, 10};
                            outputStream.write(signature, 0, signature.length);
                            outputStream.write(buffer1, 0, buffer1.length);
                            outputStream.write(line, 0, line.length);
                        }
                    } else {// 没有公章图片换几行
                        byte[] line = {0x1B, 0x32, 10, 10, 10};
                        outputStream.write(line, 0, line.length);
                    }
                }
                outputStream.flush();
            } catch (IOException e) {
                // A write error drops the connection, so the next print must connect again.
                isConnection = false;
                disconnect();
            }
        } else {
            Toast.makeText(this, "设备未连接，请重新连接！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检测网络状态
     */
    public void getNetState() {
        // Sets netState on a pool thread: true only when connected and a ping succeeds. The value
        // is ready only after the thread ends, not when this method returns.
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
     * Reads the ware's details as one comma-joined string, from wareinfo for move bills or from
     * the customer price lookup for order bills, and posts message 0. The middle price is
     * sndpackgene times the small batch price rounded to 2 places, so 6 and 1.25 give 7.5; a
     * factor of 0 or null keeps the small price.
     */
    class GetWareInfoThread implements Runnable {
        @Override
        public void run() {
            Message msg = getWareInfoshandler.obtainMessage();
            // Field order used by getWareInfoshandler: 0 code, 1 name, 2 barcode, 3 spec, 4 and 5
            // pack factors with 0 or null read as 1, 6 to 8 unit names with a default small unit,
            // 9 big price, 10 middle price, 11 and 12 small price, 13 updatetime, 14 productdate.
            if (tableNameString.equals(TMP_WAREMOVE_TABLENAME))
                getWareInfosFromSrvString = pubUtils.sltGetFieldAsString(MoveFromStockActivity2.this, "wareinfo",
                        "Code||','||Name||','||IBarcode||','||BasicSpec||','||"
                                + "case when ifnull(fstpackgene,0)=0 then 1 else fstpackgene end||','||"
                                + "case when ifnull(SndPackgene,0)=0 then 1 else sndpackgene end||','||"
                                + "FstUnit||','||SndUnit||','||ifnull(SmallUnit,'个')||','||FstBatchPrice||','||" + "case when ifnull(sndpackgene,0)=0 then smlbatchprice else round(case when ifnull(sndpackgene,0)=0 then 1 else sndpackgene end*smlbatchprice,2) end"
                                + "||','||SmlBatchPrice||','||SmlBatchPrice||','||updatetime||','||productdate",
                        "id=?", new String[]{currWareID});
            else
                getWareInfosFromSrvString = pubUtils.sltGetCtmWarePrice(MoveFromStockActivity2.this, ctmIDString,
                        currWareID);// 获取客户专属商品

            msg.what = 0;
            getWareInfoshandler.sendMessage(msg);
        }
    }

    /**
     * Splits the detail string and opens EditWare2 for a ware not yet entered, with zero
     * quantities and the stored prices.
     */
    Handler getWareInfoshandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                pd.cancel();
                String[] sArray = getWareInfosFromSrvString.split("\\,");
                final Intent it = new Intent(getApplicationContext(), EditWare2.class);
                if (currWareKindID.equals(SSCANCODE))
                    it.putExtra("path", 6);
                it.putExtra("wareid", currWareID);
                it.putExtra("warecode", sArray[0].toString());
                it.putExtra("warebarcode", sArray[2].toString());
                it.putExtra("warename", sArray[1].toString());
                it.putExtra("warespec", sArray[3].toString());
                it.putExtra("fstpackgene", pubUtils.getdouble(sArray[4].toString()));
                it.putExtra("sndpackgene", pubUtils.getdouble(sArray[5].toString()));
                // normalsmlsale and smlsale come from the two small-price fields and fstsale from
                // the big price.
                it.putExtra("normalsmlsale", pubUtils.getdouble(sArray[12].toString()));
                it.putExtra("fstsale", pubUtils.getdouble(sArray[9].toString()));
                it.putExtra("smlsale", pubUtils.getdouble(sArray[11].toString()));
                it.putExtra("fstnumber", "0.0.0");
                it.putExtra("totalsale", 0.0);
                it.putExtra("detailmemo", "");
                it.putExtra("chosebillno", "");
                it.putExtra("smlunit", sArray[8].toString());
                it.putExtra("fstunit", sArray[6].toString());
                it.putExtra("sndunit", sArray[7].toString());
                // A string with fewer than 15 parts has no product date, which the catch turns
                // into an empty string.
                try {
                    it.putExtra("productdate", sArray[14]);// 生产日期
                } catch (Exception e) {
                    it.putExtra("productdate", "");// 生产日期
                }
                it.putExtra("billtype", billType);
                it.putExtra("ctmid", ctmIDString);
                it.putExtra("ctmname", ctmNameString);
                it.putExtra("stocknum", currWareStockNum);
                it.putExtra("giftfstnumber", "0.0.0");
                it.putExtra("smlstore", smlStore);
                it.putExtra("outstoreid", outStorehouseID);
                it.putExtra("outstorename", outStoreName);
                it.putExtra("instoreid", inStorehouseID);
                it.putExtra("instorename", inStoreName);
                if(billType == 5 || billType == 51){
                    try {
                        long updateTime = Long.valueOf(sArray[13]);// 上次获取商品库存时间（毫秒）
                        long currTime = System.currentTimeMillis();// 当前时间（毫秒）
                        // Request bills without permission "157": stock never fetched (updatetime
                        // 0) blocks adding, and stock older than 30 minutes, 1,800,000 ms, asks
                        // first; fetched at 10:00 and opened at 10:31 is 1,860,000 ms, so it asks.
                        if (updateTime == 0 && !code) {
                            ToastUtil.showShort(MoveFromStockActivity2.this, "未获取要货库房库存不能添加要货申请");
                            return;
                        }
                        if(currTime - updateTime > 1000*60*30 && !code){
                            new AlertDialog.Builder(MoveFromStockActivity2.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage("主库房库存为半小时前数据，可能会出现要货失败，是否继续")
                            .setTitle("温馨提示!").setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(it);
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                        }else
                            startActivity(it);
                    } catch (Exception e) {
                        // A non-numeric updatetime lands here and the editor is not opened.
                        ToastUtil.showShort(MoveFromStockActivity2.this, "获取商品库存信息异常，请重试!");
                    }
                }else
                    startActivity(it);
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
     * 已选商品
     */
    private void openChosedWares() {
        // Lists the temp rows for the current store pair, or for the current bill kind in
        // tmp_possale, through a SimpleCursorAdapter; that adapter needs the _id column, so a
        // click's id is the temp row _id.
        if (wareCursor != null && !wareCursor.isClosed())
            wareCursor.close();
        if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
            wareCursor = db.query(TMP_WAREMOVE_TABLENAME, null, "out_storeid=? and in_storeid=?",
                    new String[] { String.valueOf(outStorehouseID).toString(), String.valueOf(inStorehouseID).toString() }, null, null, null, null);
        } else {
            wareCursor = db.query(TMP_POSSALE_TABLENAME, null, "billtype=?",
                    new String[] { String.valueOf(billType).toString() }, null, null, null, null);
        }
        // Each row shows name, spec, small price, quantity text and line total.
        SimpleCursorAdapter sAdapter = new SimpleCursorAdapter(this, R.layout.listview_framesale, wareCursor,
                new String[] { "warename", "warespec", "smlsale", "descnum", "totalsale" }, new int[] { R.id.tvWareName, R.id.tvWareSpec, R.id.tvWarePrice,
                        R.id.tvWareNumber, R.id.tvWareTotalMoney }, 0);
        lvWares.setAdapter(sAdapter);
        lvWares.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (billType == 6 && publicValues.getLocalStoreID() != null
                        && publicValues.getLocalStoreID().equals(publicValues.getStnStoreID())) {
                    ToastUtil.showShort(MoveFromStockActivity2.this, "退货库房与本机库相同，操作不成功");
                } else {
                    if (currWareKindID.equals(SCHOSEDWARES)) {
                        // The click's ware id is read from the cursor row; if that fails the row
                        // id is used.
                        try {
                            wareCursor.moveToPosition(arg2);
                            currWareID = wareCursor.getInt(wareCursor.getColumnIndex("wareid")) + "";
                        } catch (Exception e) {
                            currWareID = arg3 + "";
                        }
                        // Request bills read the small-unit stock saved on the temp row; other
                        // bills sum stock_num over warebatchtime for the ware.
                        if (billType == 5 || billType == 51) {
                            smlStore = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "tmp_waremove",
                                    "smlstocknum", "wareid= ?", new String[] { currWareID + "" })
                                    + "";
                        } else {
                            smlStore = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "warebatchtime",
                                    "sum(stock_num)", "wareid= ?", new String[] { currWareID + "" })
                                    + "";
                        }
                        getWareInfos(String.valueOf(arg3), SCHOSEDWARES);
                    } else {
                        // Outside chosen mode the click maps to wareInfos, so it relies on the
                        // list from the last search.
                        HashMap<String, String> hm = wareInfos.get(arg2);
                        currWareID = hm.get("ID").toString().trim();
                        if (billType == 5 || billType == 51) {
                            currWareStockNum = hm.get("MAINNUMBER").toString().trim();
                            smlStore = hm.get("MAINSTOCKNUM");
                        } else {
                            currWareStockNum = hm.get("PACKGENE_NUM").toString().trim();
                            smlStore = hm.get("REMAINSTOCKNUM");
                        }
                        currPosition = arg2;
                        getWareInfos(currWareID, currWareKindID);
                    }
                }
                srhWaresEditText.setText("");
            }
        });
    }

    /**
     * 列表-商品大类
     */
    public class WareKindListAdapter extends BaseAdapter {
        /**
         * Selected row index, -1 for none; setSelectItem followed by notifyDataSetInvalidated
         * repaints the highlight.
         */
        private int selectItem = -1;

        @Override
        public int getCount() {
            if (kindInfos == null)
                return 0;
            else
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
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            // A fresh row is inflated on every call; the recycled view argument is not used.
            View view = View.inflate(MoveFromStockActivity2.this, R.layout.item_one_textview, null);
            TextView tv1 = (TextView) view.findViewById(R.id.tv1);
            TextView tv2 = (TextView) view.findViewById(R.id.tv2);
            LinearLayout item = (LinearLayout) view.findViewById(R.id.llItem);
            hm = kindInfos.get(arg0);
            tv1.setText(hm.get("NAME").toString());
            tv2.setTag(hm.get("ID").toString());
            // The selected kind is white; the others use a light grey.
            if (arg0 == selectItem) {
                // 当前选中的Item改变背景颜色
                item.setBackgroundColor(Color.WHITE);
            } else {
                item.setBackgroundColor(Color.parseColor("#ffeceeee"));
            }

            return view;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }
    }

    /**
     * 列表-商品
     */
    public class WaresListAdapter extends BaseAdapter {
        private ArrayList<HashMap<String, String>> mList = null;
        private Context mContext = null;

        /**
         * The adapter keeps the list it is given; refresh swaps it and redraws.
         */
        public WaresListAdapter(ArrayList<HashMap<String, String>> plst, Context context) {
            this.mList = plst;
            this.mContext = context;
        }

        public void refresh(ArrayList<HashMap<String, String>> plst) {
            this.mList = plst;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int pPosition) {
            return mList.get(pPosition);
        }

        @Override
        public long getItemId(int pPosition) {
            return pPosition;
        }

        @Override
        public View getView(int pPosition, View convertView, ViewGroup root) {
            ViewHolder holder = null;
            // Rows are recycled through ViewHolder tags; a new row is built only when none is
            // passed in.
            if (convertView == null) {
                convertView = View.inflate(MoveFromStockActivity2.this, R.layout.item_wares_includestock, null);
                holder = new ViewHolder();
                holder.wareNameTextView = (TextView) convertView.findViewById(R.id.tvWareName);
                holder.wareSpecTextView = (TextView) convertView.findViewById(R.id.tvWareSpec);
                holder.wareIDTextView = (TextView) convertView.findViewById(R.id.tvWareID);
                holder.packgeneNumTextView = (TextView) convertView.findViewById(R.id.tvWarePackgeneNum);
                holder.packgeneMainNumTextView = (TextView) convertView.findViewById(R.id.tv_mainstorenum);
                holder.saleNumTextView = (TextView) convertView.findViewById(R.id.tvSaleNum);
                holder.checkedImageView = (ImageView) convertView.findViewById(R.id.ivChecked);
                holder.tv_locastorename = (TextView) convertView.findViewById(R.id.tv_locastorename);
                holder.tv_storeName = (TextView) convertView.findViewById(R.id.tv_storeName);
                // Store labels and the main-stock column are shown only for request bills.
                if (billType == 5 || billType == 51) {
                    holder.tv_locastorename.setVisibility(View.VISIBLE);
                    holder.tv_storeName.setVisibility(View.VISIBLE);
                    holder.packgeneMainNumTextView.setVisibility(View.VISIBLE);// 主库存
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (mList != null)
                hm = mList.get(pPosition);
            holder.wareNameTextView.setText(hm.get("NAME").toString());
            holder.wareSpecTextView.setText(hm.get("BASICSPEC").toString());
            // With stock shown and own-only set, only the local amount; with stock shown
            // otherwise, local and main; with stock hidden and own-only set, local only; else both
            // blank. A value of "0" reads "无库存".
            if (publicValues.getIsSeeStock()) {// 显示库存
                if (publicValues.getIsSeeSelfStock()) {// 仅显示本机库库存
                    if (hm.get("PACKGENE_NUM").toString().equals("0")) {
                        holder.packgeneNumTextView.setText("无库存");
                    } else {
                        holder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM").toString());
                    }
                    holder.packgeneMainNumTextView.setText("");
                } else {
                    if (hm.get("PACKGENE_NUM").toString().equals("0")) {
                        holder.packgeneNumTextView.setText("无库存");
                    } else {
                        holder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM").toString());
                    }
                    if (hm.get("MAINNUMBER").toString().equals("0")) {
                        holder.packgeneMainNumTextView.setText("无库存");
                    } else {
                        holder.packgeneMainNumTextView.setText(hm.get("MAINNUMBER").toString());
                    }
                }
            } else {
                if (publicValues.getIsSeeSelfStock()) {
                    if (hm.get("PACKGENE_NUM").toString().equals("0")) {
                        holder.packgeneNumTextView.setText("无库存");
                    } else {
                        holder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM").toString());
                    }
                    holder.packgeneMainNumTextView.setText("");
                } else {
                    holder.packgeneNumTextView.setText("");
                    holder.packgeneMainNumTextView.setText("");
                }
            }
            holder.wareIDTextView.setText(hm.get("ID").toString());
            String tempDescNum = "";
            String tempDescNum1 = "";
            // Entered quantity for the ware: move bills read descnum for the current store pair;
            // order bills read the priced row and the free row (smlsale 0) separately.
            if (tableNameString.equals(TMP_WAREMOVE_TABLENAME))
                tempDescNum = pubUtils.sltGetFieldAsString(MoveFromStockActivity2.this, "tmp_waremove", "descnum",
                        "out_storeid=? and in_storeid=? and wareid=?",
                        new String[] { outStorehouseID + "", inStorehouseID + "", hm.get("ID").toString() });
            else {
                tempDescNum = pubUtils
                        .sltGetFieldAsString(MoveFromStockActivity2.this, "tmp_possale", "descnum",
                                "billtype=? and storehouseid=? and wareid=? and smlsale>0",
                                new String[] { billType + "", outStorehouseID + "", hm.get("ID").toString() });
                tempDescNum1 = pubUtils
                        .sltGetFieldAsString(MoveFromStockActivity2.this, "tmp_possale", "descnum",
                                "billtype=? and storehouseid=? and wareid=? and smlsale=0",
                                new String[] { billType + "", outStorehouseID + "", hm.get("ID").toString() });
            }
            // Joined as priced then gift, so "2箱" and "1个" give "2箱,赠:1个" and a gift alone gives
            // "赠:1个"; any text turns the check mark on.
            if (!TextUtils.isEmpty(tempDescNum)) {
                if (!TextUtils.isEmpty(tempDescNum1))
                    tempDescNum += ",赠:" + tempDescNum1;
            } else {
                if (!TextUtils.isEmpty(tempDescNum1)) {
                    tempDescNum = "赠:" + tempDescNum1;
                } else {
                    tempDescNum = "";
                }
            }
            if (!tempDescNum.toString().equals("")) {
                holder.checkedImageView.setImageResource(R.drawable.check_on);
                holder.saleNumTextView.setText(tempDescNum.toString());
            } else {
                holder.checkedImageView.setImageResource(R.drawable.check_off);
                holder.saleNumTextView.setText("");
            }
            return convertView;
        }

        /**
         * Refreshes only row pPosition and only when visible; its child index is the position
         * minus the first visible one, so position 12 with row 10 first visible uses child 2.
         */
        public void updataView(int pPosition, ListView pListView) {
            int visiblePosition = pListView.getFirstVisiblePosition();
            int lastVisiblePosition = pListView.getLastVisiblePosition();
            if (pPosition >= visiblePosition && pPosition <= lastVisiblePosition) {
                View view = pListView.getChildAt(pPosition - visiblePosition);
                ViewHolder holder = (ViewHolder) view.getTag();
                hm = mList.get(pPosition);
                String tempDescNum = "";
                String tempDescNum1 = "";
                if (tableNameString.equals(TMP_WAREMOVE_TABLENAME))
                    tempDescNum = pubUtils.sltGetFieldAsString(MoveFromStockActivity2.this, "tmp_waremove", "descnum",
                            "out_storeid=? and in_storeid=? and wareid=?",
                            new String[] { outStorehouseID + "", inStorehouseID + "", hm.get("ID").toString() });
                else {
                    tempDescNum = pubUtils.sltGetFieldAsString(MoveFromStockActivity2.this, "tmp_possale",
                            "descnum", "billtype=? and storehouseid=? and wareid=? and smlsale>0", new String[] {
                                    billType + "", outStorehouseID + "", hm.get("ID").toString() });
                    tempDescNum1 = pubUtils.sltGetFieldAsString(MoveFromStockActivity2.this, "tmp_possale",
                            "descnum", "billtype=? and storehouseid=? and wareid=? and smlsale=0", new String[] {
                                    billType + "", outStorehouseID + "", hm.get("ID").toString() });
                }
                if (!TextUtils.isEmpty(tempDescNum)) {
                    if (!TextUtils.isEmpty(tempDescNum1))
                        tempDescNum += ",赠:" + tempDescNum1;
                } else {
                    if (!TextUtils.isEmpty(tempDescNum1)) {
                        tempDescNum = "赠:" + tempDescNum1;
                    } else {
                        tempDescNum = "";
                    }
                }
                // The tag is read again when the holder was null; a row still without a holder is
                // left unchanged.
                if (holder == null)
                    holder = (ViewHolder) view.getTag();
                if (holder != null) {
                    if (!tempDescNum.toString().equals("")) {
                        holder.checkedImageView.setImageResource(R.drawable.check_on);
                        holder.saleNumTextView.setText(tempDescNum.toString());
                    } else {
                        holder.checkedImageView.setImageResource(R.drawable.check_off);
                        holder.saleNumTextView.setText("");
                    }
                }
            }
        }

        /**
         * View references cached in each row's tag so getView skips repeated lookups.
         */
        private class ViewHolder {
            private TextView wareNameTextView;
            private TextView wareSpecTextView;
            private TextView wareIDTextView;
            private TextView packgeneNumTextView;
            private TextView packgeneMainNumTextView;
            private TextView saleNumTextView;
            private ImageView checkedImageView;
            private TextView tv_locastorename;
            private TextView tv_storeName;
        }
    }

    // 去掉商品列表中无库存或负数量的商品
    protected void deleteNoStoreData() {
        // Drops wares with no usable stock from wareInfos unless permission "157" is set. A stock
        // string counts as empty when it is "0" or contains "-".
        List<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
        // Request bills drop a ware only when both the request-store stock and the local stock are
        // empty; stock on either side keeps it.
        if (billType == 5 || billType == 51) {// 要货
            if (!code) {
                if (wareInfos != null) {
                    for (int i = 0; i < wareInfos.size(); i++) {
                        String mainWareStockNum = wareInfos.get(i).get("MAINNUMBER");// 主库库存
                        String allWareStockNum = wareInfos.get(i).get("PACKGENE_NUM");// 全部库存
                        if ((mainWareStockNum.equals("0") || mainWareStockNum.indexOf("-") != -1)
                                && (allWareStockNum.equals("0") || allWareStockNum.indexOf("-") != -1)) {// 本机库和主库都无库存
                            lists.add(wareInfos.get(i));
                        }
                    }
                }
            }
            if (wareInfos != null)
                wareInfos.removeAll(lists);
            lists.clear();
        } else if (billType == 6) {// 退货
            // Kind 6 returns drop wares whose local stock is empty; kind 61 is not filtered.
            if (!code) {
                if (wareInfos != null) {
                    for (int i = 0; i < wareInfos.size(); i++) {
                        String wareStockNum = wareInfos.get(i).get("PACKGENE_NUM");// 库存
                        if (wareStockNum.equals("0") || wareStockNum.indexOf("-") != -1) {
                            lists.add(wareInfos.get(i));
                        }
                    }
                }
            }
            if (wareInfos != null)
                wareInfos.removeAll(lists);
            lists.clear();
        }
    }

    /**
     * Row id from the "_id" extra, read in onCreate.
     */
    private String id;
    /**
     * Permission "148", read in onCreate.
     */
    private boolean isFstBar;
}
