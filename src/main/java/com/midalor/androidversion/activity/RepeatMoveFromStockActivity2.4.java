package com.midalor.androidversion.activity;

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

/************************************************************
 * @Title:库存移库2
 ***********************************************************/
public class RepeatMoveFromStockActivity2 extends Activity {
    private int currPosition = 0;                                            // 上一次选中的记录号
    private int billType;
    /**
     * Sentinel values kept in currWareKindID in place of a real kind ID. onResume checks them to
     * decide which list to reopen.
     */
    private String SCHOSEDWARES = "-99";                                    // 特殊种类：-99:已选商品
    private String SSCANCODE = "-98";                                        // 特殊种类：-98:条码
    private String currWareKindID = "0";                                    // 当前查询的商品种类
    private WaresListAdapter waresListAdapter = null;                        // ListView（Goods）的适配器
    private DrawerLayout dlHad;
    private Cursor wareCursor;
    private String TMP_WAREMOVE_TABLENAME = "tmp_waremove";
    private String tableNameString;
    private int inStorehouseID;
    private int outStorehouseID;
    private String ctmIDString;
    private CrashApplication publicValues;
    private SQLiteDatabase db;
    private TextView recCntTextView;
    private TextView totalMoneyTextView;
    private TextView queryBuilderTextView;
    private TextView timeTextview;
    private EditText srhWaresEditText;
    private ProgressDialog pd1;
    private int getDataStyle;
    private ListView lvWares;
    private TextView bubbleTextView;
    private BluetoothAdapter mBluetoothAdapter = null;
    private String btName;
    private String btAdr;
    private String sScanResult = "";
    private BluetoothDevice bluetoothDevice = null;
    private boolean isConnection = false;
    private String inStoreName = "";
    private String outStoreName = "";
    private boolean isSuccess = false;
    private TextView tv_stnStoreName;
    private boolean isFstBar = false;//是否启用扩展单位条码


    /**
     * 更新商品信息更新时间
     */
    private void timeTextviewSetText() {
        String str = pubUtils.sltGetFieldAsString(this, "wareinfo", "updatetime", null, null);
        try {
            // An empty value or "0" means ware info was never downloaded. Any parse failure shows
            // the same text. The stored value is epoch milliseconds.
            if (str.equals("") || str.equals("0")) {
                this.timeTextview.setText("(未获取商品信息)");
            } else {
                long temp = Long.parseLong(str);
                Date dateTime = new Date(temp);
                SimpleDateFormat radixChan = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                timeTextview.setText(radixChan.format(dateTime));
            }
        } catch (Exception e) {
            timeTextview.setText("(未获取商品信息)");
        }
    }


    /**
     * 更新商品信息
     */
    private void downLoadMainData() {
        pd1 = new ProgressDialog(this);
        pd1.setTitle("下载主库房商品数据");
        pd1.setMessage("正在下载，请稍候...");
        // Not cancelable, so the dialog stays up until the handler side dismisses it.
        pd1.setCancelable(false);
        pd1.show();
        getMainData();


    }

    /**
     * 获取主库存数据
     */
    private void getMainData() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, so the result goes back through the handler: 606 after
                // a successful stock download, 404 otherwise.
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

    protected void closeWindow1() {
        // Used for bill type 9. It counts rows per customer rather than per storehouse pair.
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
                    // Deletes only this customer's bill-type-9 rows, the same set that was counted
                    // above.
                    db.delete(tableNameString, "billtype=? and customerid =?", new String[]{"9", ctmIDString});
                    finish();
                }
            });

            userCheckDlg.show();
        } else {
            finish();
        }

    }

    @Override
    public void onStart() {
        SharedPreferences sp1 = getSharedPreferences("blooth", MODE_PRIVATE);
        // mBluetoothAdapter must be assigned before onStart runs. The prompt repeats while
        // Bluetooth is off until the user picks Ignore. Nothing in this class sets the flag back
        // to true.
        if (!mBluetoothAdapter.isEnabled() && sp1.getBoolean("blooth", true)) {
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
        // does not stack dialogs. True is returned for every key, so no key falls through to
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            if (billType == 9) {
                closeWindow1();
            } else {
                closeWindow();
            }

        }
        return true;
    }


    @Override
    protected void onDestroy() {
        if (wareCursor != null) {
            if (!wareCursor.isClosed()) {
                wareCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();

        // disconnect is called only when a connection was made.
        if (isConnection) {
            RepeatMoveFromStockActivity2.disconnect();
        }

        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Writes getDataStyle back to the shared application object each time the screen pauses.
        publicValues.setGetDataMode(getDataStyle);
    }


    @Override
    public void onResume() {
        updaBubble();

        // Rebuilds the chosen-wares list after returning from another screen when the last view
        // was chosen wares or a barcode search.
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

        // These totals count every row in the table. updaBubble filters tmp_waremove by storehouse
        // pair, so the two figures can differ.
        double totalSale = pubUtils.sltGetFieldAsDouble(this, tableNameString, "ifnull(sum(totalsale),0)", null, null);
        int reCnt = pubUtils.sltGetFieldAsInteger(this, tableNameString, "ifnull(count(*),0)", null, null);
        recCntTextView.setText(String.valueOf(reCnt));
        totalMoneyTextView.setText(String.valueOf(pubUtils.round(totalSale, 2)));

        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {
            switch (requestCode) {
                case 1:
                    if (resultCode == Activity.RESULT_OK) {
                        String address = "";
                        // A missing address or name falls back to an empty string.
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
                        bluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
                        connect();
                    }
                    break;
                case 2:
                    if (resultCode == Activity.RESULT_OK) {
                        // After the enable request succeeds, the default adapter is fetched again.
                        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    } else {
                        Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 11:
                    // This branch expects result code 0. The picker returns "id,name", so "12,A"
                    // gives ID 12 and name "A".
                    if (resultCode == 0) { //选择库房返回
                        String storeName = data.getStringExtra("storeinfo").split(
                                "\\,")[1];
                        // Bill types 5 and 51 set the outgoing store and then download its stock.
                        // Types 6 and 61 set only the incoming store.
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
                case 12:
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        srhWaresEditText.setText(bundle.getString("result"));
                        sScanResult = bundle.getString("result");
                        queryBuilderTextView.setText("条码=" + bundle.getString("result"));
                        // The kind is set to the barcode sentinel before the search runs. onResume
                        // also reopens the chosen list for this kind.
                        currWareKindID = SSCANCODE;
                        SrhWareOrKinds();
                    }
                    break;
                case 13:
                    // Requests 13 to 15 all switch back to the chosen-wares view. The list itself
                    // is reopened in onResume.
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
                default:
                    break;

            }
        }
    }

    //更新当前库存
    private void appeCurrStockNum() {
        ArrayList listStock = null;
        Cursor c1 = null;
        boolean isContact = false;//是否联网
        if (NetworkUtils.isConnected()) {
            if (NetworkUtils.isAvailableByPing()) {//联网并ping成功
                // The server query uses the local store ID, the same store written as out_storeid
                // below.
                listStock = httpConn.getTableInfos("getTableContexts", pubUtils.getChoseWareSql2("", "" + publicValues.getLocalStoreID()), "ID,NAME,PACKGENE_NUM,REMAINSTOCKNUM", publicValues.getSrvUrl());
                isContact = true;
            }
        }
        if (listStock != null) {
            // The derived table sums stock_num per ware and product date, so a ware with two dates
            // gives two rows. Rows are ordered by code and matched to the server list by position
            // only. Row n here is compared with server row n.
            c1 = db.query("(select w.*,ifnull(sum(t.stock_num),0) stock_num,t.productdate pro from wareinfo w left join warebatchtime t on w.id = t.wareid where stock_num <> 0 group by wareid,t.productdate)", null, "stock_num <> 0", null, null, null, "code", null);
            if (listStock.size() != c1.getCount()) {
                ToastUtil.showShort(this, "本地库存与服务端库存不同");
            } else if (c1.getCount() > 0) {
                if (isContact) {
                    ToastUtil.showShort(this, "本地库存与服务端库存不同");
                }
            }
        } else {
            c1 = db.query("(select w.*,ifnull(sum(t.stock_num),0) stock_num,t.productdate pro from wareinfo w left join warebatchtime t on w.id = t.wareid where stock_num <> 0 group by wareid,t.productdate)", null, "stock_num <> 0", null, null, null, "code", null);
            // listStock can be null even when isContact is true, if the server call returns null.
            // In that case no toast is shown. The message appears only when offline or when the
            // ping failed.
            if (!isContact) {
                ToastUtil.showShort(this, "获取服务端数据失败");
            }
        }
        double packGene;
        double pTotalSales;
        String stocknum, refushval;
        String inputvalue, fstUnit, sndUnit, smlUnit;
        int idx = 0;
        ContentValues cv;
        while (c1.moveToNext()) {

            packGene = c1.getDouble(c1.getColumnIndex("fstpackgene"));
            double packGene1 = c1.getDouble(c1.getColumnIndex("sndpackgene"));
            double smlSale = c1.getDouble(c1.getColumnIndex("smlbatchprice"));//小单位单价

            fstUnit = c1.getString(c1.getColumnIndex("fstunit")).toString();
            sndUnit = c1.getString(c1.getColumnIndex("sndunit")).toString();
            smlUnit = c1.getString(c1.getColumnIndex("smallunit")).toString();

            //补货价钱
            float pSale = packGene <= 0 ? (float) smlSale : packGene == 1 ? (float) smlSale : (float) pubUtils.round(smlSale * packGene, 2);
            // The line total uses the small-unit price over all small units, so 1.5 × 24 units
            // gives 36.0.
            pTotalSales = pubUtils.round(c1.getDouble(c1.getColumnIndex("smlbatchprice")) * c1.getDouble(c1.getColumnIndex("stock_num")), 2);

            double stocknumXXX = c1.getDouble(c1.getColumnIndex("stock_num"));
            if (listStock != null) {
                // Guards against a server list shorter than the local rows. Extra local rows are
                // not compared.
                if (idx < listStock.size()) {
                    if (pubUtils.compareTo(pubUtils.getdouble((String) ((HashMap) listStock.get(idx)).get("REMAINSTOCKNUM")), stocknumXXX) != 0) {
                        ToastUtil.showShort(this, (String) ((HashMap) listStock.get(idx)).get("NAME") + "本地库存与服务端库存不符" + (String) ((HashMap) listStock.get(idx)).get("PACKGENE_NUM"));
                    }
                }
            }
            // idx advances for every local row, including rows that had no server row to compare
            // with.
            idx++;

            // refushval is the small-unit stock expressed as a first-unit number. The barcode
            // branch below splits it on '.' and reads both parts, so reading val[1] requires a dot
            // in this string.
            refushval = pubUtils.SmlToFst(stocknumXXX, packGene, packGene1);
            inputvalue = refushval;
            stocknum = pubUtils.FstNumChanToDescNum(inputvalue, fstUnit, sndUnit, smlUnit);

            cv = new ContentValues();
            // The out store is always the local store. The in store is the one last chosen in the
            // storehouse picker, or 0 if none was chosen.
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
            if (isFstBar) {
                int idd = c1.getInt(c1.getColumnIndex("id"));
                String ibarcode = pubUtils.sltGetFieldAsString(this.db, "wareinfo", "ibarcode", "id = " + idd, null);
                String[] val = refushval.split("\\.");
                // Picks the barcode of the largest unit with a non-zero quantity: the first unit
                // if the whole part is above 0, else the second unit, else the single unit. Each
                // one falls back to ibarcode when the unit-specific barcode is empty.
                if (pubUtils.getInt(val[0]) > 0) {
                    String fstibarcode = pubUtils.sltGetFieldAsString(this.db, "wareinfo", "fstibarcode", "id = " + idd, null);
                    if (!TextUtils.isEmpty(fstibarcode)) {
                        ibarcode = fstibarcode;
                    }
                    cv.put("warebarcode", ibarcode);

                } else if (pubUtils.getInt(val[1]) > 0) {
                    String sndibarcode = pubUtils.sltGetFieldAsString(this.db, "wareinfo", "sndibarcode", "id = " + idd, null);
                    if (!TextUtils.isEmpty(sndibarcode)) {
                        ibarcode = sndibarcode;
                    }
                    cv.put("warebarcode", ibarcode);

                } else {
                    String sglibarcode = pubUtils.sltGetFieldAsString(this.db, "wareinfo", "sglibarcode", "id = " + idd, null);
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
            cv.put("smlstocknum", stocknumXXX);
            cv.put("fststocknum", stocknum);
            cv.put("fstsale", (double) pSale);//最新商品补货价钱
            cv.put("smlsale", smlSale);
            cv.put("fstnumber", refushval);
            cv.put("smlnumber", stocknumXXX);
            cv.put("totalsale", pTotalSales);
            cv.put("descnum", stocknum);
            cv.put("fstunit", fstUnit);
            cv.put("sndunit", sndUnit);
            cv.put("mark", "1");
            // Earlier rows are not cleared first, so each call inserts every stocked ware again.
            db.insert("tmp_waremove", null, cv);
        }
        c1.close();
        srhWaresEditText.setText("");

        queryBuilderTextView.setText("已选商品");
        currWareKindID = SCHOSEDWARES;

        openChosedWares();
        updaBubble();


    }


    //读取已保存的蓝牙设备
    private void LoadData() {
        SharedPreferences sp1 = getSharedPreferences("config", MODE_PRIVATE);
        btName = sp1.getString("bluetoothname", "");
        btAdr = sp1.getString("bluetoothaddress", "");
    }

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
                    // The count above is limited to the current out/in storehouse pair, but
                    // confirming deletes every row in the table.
                    db.delete(tableNameString, null, null);
                    finish();
                }
            });

            userCheckDlg.show();
        } else {
            finish();
        }
    }


    private void updaBubble() {
        int sltCnt = 0;
        // Only tmp_waremove is filtered by the current out/in storehouse pair. Any other table
        // counts all rows.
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
}
