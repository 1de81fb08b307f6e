package com.midalor.androidversion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.BTDeviceListActivity;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.umeng.analytics.MobclickAgent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Builds a stock-transfer bill from local stock. The target storehouse and bill type decide the
 * flow: 5 picks the out storehouse, 6 the in storehouse, and 9 uses its own exit check.
 */
public class RepeatMoveFromStockActivity extends Activity {

    private ProgressDialog pd1; // 定义进度显示条
    private CrashApplication publicValues; // 全局公共变量

    private ListView lvWares;
    /**
     * Row index handed to waresListAdapter.updataView in onResume, so only that row is redrawn.
     */
    private int currPosition = 0;
    /**
     * Marker values for currWareKindID rather than real kind IDs. -99 means the list shows chosen
     * wares, and -98 means it shows a barcode scan result.
     */
    private String SCHOSEDWARES = "-99";
    private String SSCANCODE = "-98";

    private String currWareKindID = "0";
    private EditText srhWaresEditText; // 查询商品
    private Cursor wareCursor; // 商品游标

    private String ctmIDString; // 客户ID
    private TextView queryBuilderTextView; // 查询条件显示
    private String tableNameString; // 本张单据表名
    private String TMP_WAREMOVE_TABLENAME = "tmp_waremove";

    private BluetoothAdapter mBluetoothAdapter = null; // 蓝牙适配器
    private String sScanResult = ""; // 扫码结果初始化

    private String btName;
    private String btAdr;
    private BluetoothDevice bluetoothDevice = null;
    /**
     * Guards disconnect in onDestroy, so only a live printer link is torn down.
     */
    private boolean isConnection = false;
    private SQLiteDatabase db;
    private int inStorehouseID; // 入库房ID
    private int outStorehouseID; // 出库房ID
    private String inStoreName = ""; // 入库名
    private String outStoreName = ""; // 出库名
    private TextView tv_stnStoreName; // 库房名称显示

    private int billType; // 单据类型

    private DrawerLayout dlHad;
    private TextView pcpctvBubble;

    /**
     * When true, the stock query also keeps negative batch totals (stock_num <> 0). When false, it
     * keeps only positive ones.
     */
    private boolean code = false;
    private boolean isSuccess = false;
    /**
     * When true, the written barcode follows the packing level that holds stock instead of the
     * plain ibarcode.
     */
    private boolean isFstBar = false;

    /**
     * Written back to the global data mode in onPause.
     */
    private int getDataStyle;

    // 界面状态标志，为0时initv刷新已选商品数量
    private int ensurestatus = 1;

    // 初始化
    private void initv() {
        // Only acts when ensurestatus is 0. The badge count is the row count of tmp_waremove, and
        // the badge is hidden at zero.
        if (ensurestatus == 0) {
            pcpctvBubble = (TextView) findViewById(R.id.pctvBubble);
            dlHad.openDrawer(Gravity.RIGHT);
            int count = pubUtils.sltGetFieldAsInteger(
                    RepeatMoveFromStockActivity.this,
                    TMP_WAREMOVE_TABLENAME, "ifnull(count(*),0)", null,
                    null);
            String string_count = String.valueOf(count);
            if (count > 0) {
                pcpctvBubble.setText(string_count);
                pcpctvBubble.setVisibility(View.VISIBLE);
            } else {
                pcpctvBubble.setText("");
                pcpctvBubble.setVisibility(View.GONE);
            }
        }
    }

    private TextView timeTextview;

    /**
     * updatetime is stored as epoch milliseconds in text, so "1700000000000" shows as a local
     * date-time string.
     */
    private void timeTextviewSetText() {
        String tt = pubUtils.sltGetFieldAsString(RepeatMoveFromStockActivity.this, "wareinfo",
                "updatetime", null, null);
        // "" or "0" means no ware info was downloaded. A null or non-numeric value lands in the
        // catch and shows the same placeholder.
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
     * The dialog cannot be cancelled, so it stays up until the handler reacts to 606 or 404 from
     * getMainData.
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
     * Runs the stock download off the UI thread and reports only through handler messages: 606 on
     * success, 404 on failure.
     */
    private void getMainData() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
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
     * Asks for confirmation only if bill-type 9 rows exist for this customer. Confirming deletes
     * just those rows before finishing, and cancelling leaves everything as is.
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

    public void onStart() {
        // The prompt is skipped once the user taps 忽略, because that stores false under "blooth" in
        // the same preferences.
        if (!mBluetoothAdapter.isEnabled()) {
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
        // Repeat count 0 makes a held Back key trigger the exit check only once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (billType == 9) {
                closeWindow1();
            } else {
                closeWindow();
            }
        }
        // Every key is consumed, so the default Back handling never runs. Leaving the screen goes
        // through closeWindow1 or closeWindow.
        return true;
    }

    protected void onDestroy() {
        // The cursor is closed before the shared database is released, so it is not left reading a
        // closed connection.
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
        // Saves getDataStyle into the global mode whenever the screen leaves the foreground.
        publicValues.setGetDataMode(getDataStyle);
    }

    /**
     * Refreshes the badge, reloads the drawer list only if it is open, and redraws the remembered
     * row after returning from another screen.
     */
    @Override
    public void onResume() {
        // 刷新已选商品数量
        updaBubble();
        // 抽屉已打开时重新加载已选商品
        if (dlHad.isDrawerOpen(Gravity.RIGHT)) {
            openChosedWares1();
        }
        if (waresListAdapter != null) {
            waresListAdapter.updataView(currPosition, lvWares);
        }
        MobclickAgent.onResume(this);
        super.onResume();
    }

    /**
     * Request codes: 1 is device pick, 2 is Bluetooth enable, 11 is storehouse pick, 12 is barcode
     * scan, and 13 to 15 return to the chosen-ware view.
     */
    @SuppressLint("SetTextI18n")
    // This method will be called when an activity you launched exits
    public void onActivityResult(int keyCode, int resultCode, Intent data) {
        // Check which request we are responding to
        if (data == null) {
            // Every branch below reads from data, so a result without an Intent is dropped for all
            // request codes.
            return;
        }

        String address = ""; // 地址
        String name = ""; // 设备名称

        switch (keyCode) {

            case 1:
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
                    // The picked address is remembered in btName/btAdr before connect() is called.
                    bluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
                    connect();
                }
                break;

            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                } else {
                    Toast.makeText(this, R.string.bt_not_enabled_leaving,
                            Toast.LENGTH_SHORT).show();

                }
                break;

            case 11:
                // The storehouse picker reports a selection with result code 0. storeinfo is
                // "id,name", so "3,主库" gives ID 3 and name 主库.
                if (resultCode == 0) {
                    String[] sid_name = data.getStringExtra("storeinfo").split(
                            "\\,");
                    String name1 = sid_name[1];
                    // Bill type 5 sets the out storehouse, mirrors it into the global move-in
                    // fields, and starts downloading its stock. Bill type 6 only records the in
                    // storehouse.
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

            case 12:
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    srhWaresEditText.setText(bundle.getString("result"));
                    sScanResult = bundle.getString("result");

                    queryBuilderTextView.setText("条码="
                            + bundle.getString("result"));
                    // Switches the list into scan mode before searching, so SrhWareOrKinds filters
                    // by the scanned barcode.
                    currWareKindID = SSCANCODE;
                    // 按条码查询商品
                    SrhWareOrKinds();
                }
                break;

            // Codes 13, 14 and 15 all reset the search box and show the chosen-ware list.
            case 13:
                srhWaresEditText.setText("");
                queryBuilderTextView.setText("已选商品");
                currWareKindID = SCHOSEDWARES;
                break;
            case 14:
                srhWaresEditText.setText("");
                queryBuilderTextView.setText("已选商品");
                currWareKindID = SCHOSEDWARES;
                break;

            case 15:
                srhWaresEditText.setText("");
                queryBuilderTextView.setText("已选商品");
                currWareKindID = SCHOSEDWARES;
                break;
        }
    }

    private WaresListAdapter waresListAdapter = null;

    /**
     * Runs on a pool thread. It compares local stock with the server and then copies every local
     * stock row into tmp_waremove. UI work is posted back with runOnUiThread.
     */
    private void appeCurrStockNum() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean isLinkInternet;
                boolean isServerMachine = false;
                ArrayList<HashMap<String, String>> wareInfos = null;

                // The server list is fetched only when the network is up and a ping succeeds.
                // Otherwise wareInfos stays null and no per-row comparison is made.
                if (NetworkUtils.isConnected()) {
                    if (NetworkUtils.isAvailableByPing()) {
                        isServerMachine = true;
                        wareInfos = httpConn.getTableInfos("getTableContexts",
                                pubUtils.getChoseWareSql2("",
                                        publicValues.getLocalStoreID() + ""), "ID,NAME,PACKGENE_NUM,REMAINSTOCKNUM", publicValues.getSrvUrl());
                    }
                }
                isLinkInternet = isServerMachine;

                /*
                 * 搜索条件
                 */
                Cursor cursor;

                // Rows are grouped by ware and production date, so one ware can yield several
                // rows, one per batch date. Rows are ordered by code.
                if (code) {
                    cursor = db.query("(select w.*,ifnull(sum(t.stock_num),0) stock_num,t.productdate pro from wareinfo w left join warebatchtime t on w.id = t.wareid where stock_num <> 0 group by wareid,t.productdate)", null, "stock_num <> 0", null, null, null, "code", null);
                } else {
                    cursor = db.query("(select w.*,ifnull(sum(t.stock_num),0) stock_num,t.productdate pro from wareinfo w left join warebatchtime t on w.id = t.wareid where stock_num > 0 group by wareid,t.productdate)", null, "stock_num > 0", null, null, null, "code", null);
                }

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
                    // Shown when the server could not be reached at all.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(RepeatMoveFromStockActivity.this, "获取服务端数据不成功");
                        }
                    });
                }

                // 将库存逐条写入tmp表
                int count = 0;
                // count is the row position. Local row N is compared with server row N, so both
                // lists must be in the same order for the per-ware warnings to match.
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

                    // With a big-pack factor of 0 or less, or exactly 1, the small-unit price is
                    // kept. Otherwise it is scaled, so 2.5 × 12 gives 30.00.
                    float fPrice;
                    // 如果是包装商品，则转为大单位价格
                    if (packgene1 <= 0 || packgene1 == 1) {
                        fPrice = (float) smlBatchPrice;
                    } else {
                        fPrice = (float) pubUtils.round(smlBatchPrice * packgene1, 2);
                    }

                    // 小单位批发总价
                    double smlSizeTotalSalePrice = pubUtils.round(cursor.getDouble(cursor
                            .getColumnIndex("smlbatchprice"))
                            * cursor.getDouble(cursor.getColumnIndex("stock_num")), 2);

                    // The total uses the small-unit price times stock, rounded to 2 places, so 2.5
                    // × 7 gives 17.50.
                    snumber = cursor.getDouble(cursor
                            .getColumnIndex("stock_num"));
                    // Server rows beyond the local count are never checked, and local rows beyond
                    // the server count are inserted without comparison.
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

                    // fPack is dot-separated with the big-pack count first and the middle-pack
                    // count second. The barcode choice below splits it on that layout.
                    fPack = pubUtils.SmlToFst(snumber, packgene1, packgene2);

                    // 包装转换
                    String descnum = pubUtils.FstNumChanToDescNum(fPack, FstUnit,
                            SndUnit, smlUnit);

                    ContentValues cv = new ContentValues();
                    // The out side is always the local storehouse, and the in side is the
                    // storehouse picked for bill type 6.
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
                    // Inside this block the String named code shadows the boolean field code.
                    if (isFstBar) {
                        int id = cursor.getInt(cursor.getColumnIndex("id"));
                        String code = pubUtils.sltGetFieldAsString(db, "wareinfo", "ibarcode", "id = " + id, null);
                        // The barcode follows the largest level with stock: big, then middle, then
                        // single. An empty level barcode falls back to ibarcode.
                        String[] split1 = fPack.split("\\.");
                        if(pubUtils.getInt(split1[0]) > 0){
                            String cc = pubUtils.sltGetFieldAsString(db, "wareinfo", "fstibarcode", "id = " + id, null);
                            code = TextUtils.isEmpty(cc) ? code : cc;
                            cv.put("warebarcode", code);
                        }else if(pubUtils.getInt(split1[1]) > 0){
                            String cc = pubUtils.sltGetFieldAsString(db, "wareinfo", "sndibarcode", "id = " + id, null);
                            code = TextUtils.isEmpty(cc) ? code : cc;
                            cv.put("warebarcode", code);
                        }else{
                            String cc = pubUtils.sltGetFieldAsString(db, "wareinfo", "sglibarcode", "id = " + id, null);
                            code = TextUtils.isEmpty(cc) ? code : cc;
                            cv.put("warebarcode", code);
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
                    cv.put("fstsale", (double) fPrice); // 大单位批发价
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
                // After all rows are inserted, this clears the search, refreshes the badge and
                // opens the drawer if it is closed.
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
     * Restores the last printer name and address, or "" if none was ever saved.
     */
    private void LoadData() {
        SharedPreferences setting = getSharedPreferences("config", 0);
        btName = setting.getString("bluetoothname", "");
        btAdr = setting.getString("bluetoothaddress", "");
    }
}
