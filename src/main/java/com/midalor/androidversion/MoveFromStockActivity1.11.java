package com.midalor.androidversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;
import com.midalor.androidversion.adapter.MoveFromStockAdapter;
import com.midalor.androidversion.adapter.MoveFromStockAdapter1;
import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.entity.WareInfos;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class MoveFromStockActivity1 extends Activity {
    ArrayList<SaleOrderInfo> saleOrders = new ArrayList<SaleOrderInfo>();
    ArrayList<String> wareIds = new ArrayList<String>();
    private CrashApplication publicValues;
    private int inStorehouseID;//移入仓库ID
    private String ctmIDString;//客户ID
    private String ctmNameString;//客户名称
    private String tableNameString;//表名
    private ListView lvWares;//选商品的ListView
    private int currPosition = 0;
    private int outStorehouseID;//移出仓库ID
    private String outStoreName = "";//移出仓名称
    private String inStoreName = "";//移入仓名称
    private int billType;//票据类型
    private ArrayList<WareInfos> wareInfos = null;
    private String SCHOSEDWARES = "-99";
    private String currWareStockNum = "0";
    private boolean netState = false;
    //库存
    private String smlStore = "0";
    private String TMP_POSSALE_TABLENAME = "tmp_possale";
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice bluetoothDevice = null;
    private static BluetoothSocket bluetoothSocket;
    private static OutputStream outputStream;
    private boolean isConnection = false;
    //蓝牙打印的机器地址
    private String btAdr;
    private SQLiteDatabase db;
    private boolean code = false;
    private boolean choseProductdate = false;
    private MoveFromStockAdapter madapter = null;
    private MoveFromStockAdapter1 madapter1 = null;

    /**
     * 添加商品到订单
     */

    private void addWareToSaleOrders(Cursor cursor, String SCHOSEDWARES) {
        SaleOrderInfo saleOrder = new SaleOrderInfo();
        while (cursor.moveToNext()) {
            if (cursor.isFirst()) {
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
                    if (SCHOSEDWARES.equals(this.SCHOSEDWARES)) {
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
        if ("".equals(btAdr.toString())) {
            Toast.makeText(this, "还没有设定蓝牙打印机！", Toast.LENGTH_SHORT)
                    .show();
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
            return connect();
        } else {
            openBluetooth(MoveFromStockActivity1.this);
        }
        try {
            bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "蓝牙打印机地址错误,打印失败！",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return connect();
    }


    /**
     * 打开蓝牙适配器
     */
    public void openBluetooth(Activity activity) {
        Intent enableBtIntent = new Intent(
                BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, 1);
    }

    /**
     * 连接蓝牙
     */
    public Boolean connect() {

        if (!isConnection) {
            try {
                Toast.makeText(this, "正在连接设备...", Toast.LENGTH_LONG).show();
                bluetoothSocket = bluetoothDevice
                        .createRfcommSocketToServiceRecord(declare.uuid);
                bluetoothSocket.connect();
                outputStream = bluetoothSocket.getOutputStream();
                isConnection = true;
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.isDiscovering();
                }

            } catch (Exception e) {

                e.printStackTrace();
                Toast.makeText(this, "连接失败！", Toast.LENGTH_SHORT).show();
                return false;
            }

            Toast.makeText(this, bluetoothDevice.getName() + "连接成功！",
                    Toast.LENGTH_SHORT).show();
            return true;
        }
        return true;
    }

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
    private void PrnWareMoveBill(Integer billMainId) {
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
                Toast.makeText(this, "发送失败！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "设备未连接，请重新连接！", Toast.LENGTH_SHORT).show();
        }
    }

    //获取网络状态
    public void getNetState() {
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
    private void updateStock(String[] checkBillCode, boolean check) {
        ArrayList<String> errorbills = new ArrayList<String>();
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

            for (int i = 0; i < checkBillCode.length; i++) {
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
                    new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("温馨提示!")
                            .setMessage((billType == 5 ? "要货成功" : "退货成功") + (errorbills.size() > 0 ? "," + errorbills.toString() : ""))
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    finish();
                                }
                            }).create().show();
                }

            }

        }
    }

    /**
     * 添加商品到订单
     */
    public void addWaresToSales(ContentValues contentValues) {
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
}
