/*
 * Builds a per-product summary of downloaded sale orders and lets the user import it as stock-move
 * lines. onCreate opens the database and starts a pool thread that empties tmp_waretotal and
 * refills it from down_saleorder_d rows whose heads in down_saleorder_m pass the filters, merging
 * rows that share a wareid. The handler then shows the table on the main thread. The import button
 * copies each summary row into tmp_waremove and, in the same pass, builds SaleOrderInfo objects
 * and ware ids that go back to the caller as the activity result. The database handle is shared by
 * the handler, both worker threads and onDestroy.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 销售出库汇总
 */

public class TotalOfSaleOrderActivity extends Activity {
    //标题栏
    private TextView titleTextView;
    //左边按钮
    private Button backButton;
    //右边按钮
    private Button saveButton;

    /**
     * Application object cast in onCreate; it supplies the store, buyer, flow and terminal values
     * that are written into imported rows and SaleOrderInfo objects.
     */
    private CrashApplication publicValues;

    //内容显示布局
    private LinearLayout llDate;
    /**
     * Hidden in onCreate, along with llDate and the R.id.ll view, so that only the list part of
     * the shared billquery layout stays visible.
     */
    private LinearLayout llTop;
    /**
     * Bound by the handler to a cursor over tmp_waretotal once the summary is built.
     */
    private ListView lvWareInfos;

    /**
     * Opened in onCreate before the summary thread starts and released in onDestroy; the handler,
     * both pool threads and the helpers all use this one handle.
     */
    private SQLiteDatabase db;

    //返回结果
    ArrayList<SaleOrderInfo> saleOrders = new ArrayList<SaleOrderInfo>();
    /**
     * Holds the wareid of each imported line, in the same order as saleOrders, so index i in both
     * lists refers to the same product.
     */
    ArrayList<String> wareIds = new ArrayList<String>();
    /**
     * Replaced in onCreate by the "mark" intent extra, which is null if the caller did not send
     * one, and copied unchanged into each tmp_waremove row.
     */
    private String mark = "0";

    //Cursor
    private Cursor wareCursor;

    /**
     * Shown before the summary thread starts and cancelled by the handler when that thread reports
     * completion.
     */
    private ProgressDialog pd;

    /**
     * Set from permission "148"; when true, the import chooses a barcode that matches the package
     * level of the line instead of copying the summary's barcode.
     */
    private boolean isFstBar = false;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so handleMessage may touch views and the dialog.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 is the only value PossaleTowareTotalThread sends; it means tmp_waretotal has
            // been fully rebuilt.
            if (msg.what == 0) {
                pd.cancel();
                // Reads the whole summary with no ordering. The cursor is kept in wareCursor so
                // that onDestroy can close it, because the adapter reads it for as long as the
                // list is shown.
                wareCursor = db.query("tmp_waretotal", null, null, null, null, null, null, null);
                // SimpleCursorAdapter needs an _id column, which tmp_waretotal provides; the five
                // columns map in order onto the five TextViews of each list row.
                lvWareInfos.setAdapter(new SimpleCursorAdapter(TotalOfSaleOrderActivity.this, R.layout.listview_framesale, wareCursor,
                        new String[]{"warename", "warespec", "normalsmlsale", "descnum", "totalsale"}, new int[]{R.id.tvWareName, R.id.tvWareSpec,
                        R.id.tvWarePrice, R.id.tvWareNumber, R.id.tvWareTotalMoney}, 0));
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //使用自定义标题栏
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.billquery);

        //给title赋值
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);

        MobileApplication.getInstance().addActivity(this);

        findViewById(R.id.ll).setVisibility(View.GONE);

        // Must run after the intent is available and before any import, because every tmp_waremove
        // row copies this value.
        mark = getIntent().getStringExtra("mark");

        publicValues = (CrashApplication) getApplication();

        //判断权限
        isFstBar = pubUtils.getPermission(getApplicationContext(), "148", publicValues);

        //返回
        backButton = (Button) findViewById(R.id.header_left_tv);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        llDate = (LinearLayout) findViewById(R.id.lldate);
        llDate.setVisibility(View.GONE);
        llTop = (LinearLayout) findViewById(R.id.top);
        llTop.setVisibility(View.GONE);

        titleTextView = (TextView) findViewById(R.id.header_text);
        titleTextView.setText("销售出库汇总");

        //保存
        saveButton = (Button) findViewById(R.id.header_right_tv);
        // The right header button is relabelled so that it starts the import rather than a save.
        saveButton.setText("导入");

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The import reads and writes the database off the main thread, so Toasts are
                // posted back through runOnUiThread.
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Locking on the activity makes repeated taps run one at a time. A second
                        // run then sees tmp_waremove already filled and is refused, so rows are
                        // not inserted twice.
                        synchronized (TotalOfSaleOrderActivity.this) {

                        // An empty summary means there is nothing to import, and the else branch
                        // only shows a Toast.
                        if (pubUtils.sltGetFieldAsInteger(TotalOfSaleOrderActivity.this, "tmp_waretotal", "ifnull(count(*),0)", null, null) > 0) {
                            // The import is all-or-nothing: if tmp_waremove already holds any
                            // line, nothing is added.
                            if (pubUtils.sltGetFieldAsInteger(TotalOfSaleOrderActivity.this, "tmp_waremove", "ifnull(count(*),0)", null, null) > 0) {

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(TotalOfSaleOrderActivity.this, "要货申请已包含商品，不能导入！",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                // Sorted by _id, so the rows come out in the order they were first
                                // inserted, which is the order of the returned lists.
                                Cursor idCursor = db.query("tmp_waretotal", null, null, null, null, null, "_id", null);
                                while (idCursor.moveToNext()) {

                                    double bulkmoney = idCursor.getDouble(idCursor.getColumnIndex("fstpackgene"));
                                    double lsell = idCursor.getDouble(idCursor.getColumnIndex("normalsmlsale"));

                                    // fstpackgene is the first-level package factor. A factor of
                                    // zero, a negative factor or a factor of 1 means the package
                                    // is a single unit, so the package price equals the unit
                                    // price. Otherwise the package price is factor × unit price:
                                    // 12 × 2.5 gives 30.00.
                                    if (bulkmoney <= 0 || bulkmoney == 1) {
                                        bulkmoney = lsell;
                                    } else {
                                        bulkmoney = pubUtils.round(bulkmoney * lsell, 2);
                                    }

                                    // The line total is unit price × quantity in the smallest
                                    // unit, rounded to 2 places; for example 2.5 × 7 gives 17.50.
                                    double smlsale = pubUtils.round(idCursor.getDouble(idCursor.getColumnIndex("normalsmlsale"))
                                            * idCursor.getDouble(idCursor.getColumnIndex("smlnumber")), 2);
                                    // 保存到临时表
                                    ContentValues wareCv = new ContentValues();
                                    // Stock moves from the local store into the store held in the
                                    // first station slot; the buyer, flow number and terminal also
                                    // come from the application object.
                                    wareCv.put("out_storeid", publicValues.getLocalStoreID());
                                    wareCv.put("out_storename", publicValues.getLocalStoreName());

                                    wareCv.put("in_storeid", publicValues.getStnStoreID1());
                                    wareCv.put("in_storename", publicValues.getStnStoreName1());

                                    wareCv.put("buyer", publicValues.getBuyerID());
                                    wareCv.put("buyername", publicValues.getBuyerName());
                                    wareCv.put("flowno", publicValues.getFlowNo());
                                    wareCv.put("machineno", publicValues.getTerminalNo());

                                    // wareid is read as an int and reused below to look up
                                    // barcodes in wareinfo by id.
                                    int warecode = idCursor.getInt(idCursor.getColumnIndex("wareid"));
                                    wareCv.put("wareid", warecode);

                                    wareCv.put("warecode", idCursor.getString(idCursor.getColumnIndex("warecode")));

                                    if (isFstBar) {
                                        //需要根据id获取条码
                                        String warebarcode = pubUtils.sltGetFieldAsString(db, "wareinfo", "ibarcode", "id = " + warecode, null);

                                        String fstnnumber = idCursor.getString(idCursor.getColumnIndex("fstnumber"));
                                        // fstnumber is a dot-separated package count. The first
                                        // part is checked before the second, so for "0.3.0" the
                                        // first part is 0 and the second is 3, and the sndibarcode
                                        // is used.
                                        String[] fstnumber_array = fstnnumber.split("\\.");

                                        String barcode = "";
                                        //先判断包装数量是否大于0,其次判断中包装
                                        if (pubUtils.getInt(fstnumber_array[0]) > 0) {
                                            // Each level starts from the base ibarcode, which is
                                            // replaced only when the barcode for that level is
                                            // non-empty.
                                            barcode = pubUtils.sltGetFieldAsString(db, "wareinfo", "fstibarcode", "id = " + warecode, null);
                                            if (!TextUtils.isEmpty(barcode)) {
                                                warebarcode = barcode;
                                            }
                                            wareCv.put("warebarcode", warebarcode);
                                        } else if (pubUtils.getInt(fstnumber_array[1]) > 0) {
                                            barcode = pubUtils.sltGetFieldAsString(db, "wareinfo", "sndibarcode", "id = " + warecode, null);
                                            if (!TextUtils.isEmpty(barcode)) {
                                                warebarcode = barcode;
                                            }
                                            wareCv.put("warebarcode", warebarcode);
                                        } else {
                                            // When neither the first nor the second part is
                                            // positive, the single-unit barcode is tried.
                                            barcode = pubUtils.sltGetFieldAsString(db, "wareinfo", "sglibarcode", "id = " + warecode, null);
                                            if (!TextUtils.isEmpty(barcode)) {
                                                warebarcode = barcode;
                                            }
                                            wareCv.put("warebarcode", warebarcode);
                                        }
                                    } else {
                                        wareCv.put("warebarcode", idCursor.getString(idCursor.getColumnIndex("warebarcode")));
                                    }

                                    wareCv.put("warename", idCursor.getString(idCursor.getColumnIndex("warename")));
                                    wareCv.put("wareunit", idCursor.getString(idCursor.getColumnIndex("wareunit")));
                                    wareCv.put("warespec", idCursor.getString(idCursor.getColumnIndex("warespec")));

                                    wareCv.put("fstpackgene", idCursor.getDouble(idCursor.getColumnIndex("fstpackgene")));
                                    wareCv.put("sndpackgene", idCursor.getDouble(idCursor.getColumnIndex("sndpackgene")));
                                    // fstsale gets the package price derived above, and smlsale
                                    // gets the same unit price that was used for the total.
                                    wareCv.put("fstsale", bulkmoney);
                                    wareCv.put("smlsale", lsell);
                                    wareCv.put("fstnumber", idCursor.getString(idCursor.getColumnIndex("fstnumber")));
                                    wareCv.put("smlnumber", idCursor.getDouble(idCursor.getColumnIndex("smlnumber")));
                                    wareCv.put("totalsale", smlsale);
                                    wareCv.put("descnum", idCursor.getString(idCursor.getColumnIndex("descnum")));
                                    wareCv.put("fstunit", idCursor.getString(idCursor.getColumnIndex("fstunit")));
                                    wareCv.put("sndunit", idCursor.getString(idCursor.getColumnIndex("sndunit")));

                                    wareCv.put("mark", mark);

                                    // Production date and memo start empty on imported lines.
                                    wareCv.put("productdate", "");
                                    wareCv.put("memo", "");


                                    // The row is written to tmp_waremove first, and the same
                                    // ContentValues is then turned into a SaleOrderInfo, so the
                                    // table row and the returned object always match.
                                    db.insert("tmp_waremove", null, wareCv);

                                    //返回页面
                                    addWaresToSales(wareCv);
                                }

                                // Closed only after every row has been copied, since the loop
                                // reads from it on each pass.
                                idCursor.close();

                                Intent intent = new Intent();
                                // rtnvalue 1 marks a completed import. Result code 0 has the same
                                // value as RESULT_CANCELED, so this extra and the two lists are
                                // what carry the outcome.
                                intent.putExtra("rtnvalue", 1);
                                intent.putStringArrayListExtra("ids", wareIds);
                                intent.putParcelableArrayListExtra("saleorders", saleOrders);
                                TotalOfSaleOrderActivity.this.setResult(0, intent);
                                // finish is reached only on the import path; both refusal paths
                                // leave the screen open.
                                TotalOfSaleOrderActivity.this.finish();
                            }
                        } else {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(TotalOfSaleOrderActivity.this, "无可导入商品", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                        }
                    }
                });
            }
        });

        // Must run before possaleTowareTotal, whose thread uses db immediately.
        db = DatabaseManager.getInstance().openDatabase();

        lvWareInfos = (ListView) findViewById(R.id.lv_Bills);

        Calendar.getInstance();

        possaleTowareTotal();
    }


    //新页面保存
    protected void addWaresToSales(ContentValues contentValues) {
        SaleOrderInfo saleOrderInfo = new SaleOrderInfo();

        saleOrderInfo.setBillType("6");
        saleOrderInfo.setWareName(contentValues.getAsString("warename"));
        saleOrderInfo.setWareId(contentValues.getAsString("wareid"));
        saleOrderInfo.setWareCode(contentValues.getAsString("warecode"));
        saleOrderInfo.setWareBarCode(contentValues.getAsString("warebarcode"));
        saleOrderInfo.setWareSpec(contentValues.getAsString("warespec"));
        saleOrderInfo.setPackageNum(contentValues.getAsString("descnum"));//描述数量
        saleOrderInfo.setStoreNum(contentValues.getAsString("smlnumber"));//最小单位数量
        saleOrderInfo.setFstSale(contentValues.getAsString("fstsale"));//包装价格
        saleOrderInfo.setFstPackgene(contentValues.getAsString("fstpackgene"));//包装比例
        saleOrderInfo.setSndPackgene(contentValues.getAsString("sndpackgene"));
        // Both the sale price and the standard sale price take the row's smlsale value.
        saleOrderInfo.setSmlSale(contentValues.getAsString("smlsale"));//售价
        saleOrderInfo.setCustomerId("0");
        saleOrderInfo.setCustomerName("");
        saleOrderInfo.setWareUnit(contentValues.getAsString("wareunit"));//最小单位
        saleOrderInfo.setFstUnit(contentValues.getAsString("fstunit"));//最大单位
        saleOrderInfo.setSndUnit(contentValues.getAsString("sndunit"));//中等单位
        saleOrderInfo.setNormalSmalSale(contentValues.getAsString("smlsale"));//标准销售价
        saleOrderInfo.setFstNumber(contentValues.getAsString("fstnumber"));//包装数量
        saleOrderInfo.setTotalSale(contentValues.getAsString("totalsale"));//合计金额
        saleOrderInfo.setDescNum(contentValues.getAsString("descnum"));//描述
        saleOrderInfo.setSmlNumber(contentValues.getAsString("smlnumber"));//最小单位数量
        saleOrderInfo.setGiftNum("0.0.0");//赠送数量
        // The store here comes from getMoveInStoreID1, while the tmp_waremove row used
        // getStnStoreID1; the two come from different getters.
        saleOrderInfo.setStoreHouseId("" + publicValues.getMoveInStoreID1());//调入门店id
        saleOrderInfo.setStoreName(publicValues.getMoveInStoreName1());//名称
        saleOrderInfo.setProductdate("");
        saleOrderInfo.setCostId("0");
        saleOrderInfo.setCostName("");
        saleOrderInfo.setColorCode("0");
        saleOrderInfo.setColorName("");
        saleOrderInfo.setMemo("");

        // Both lists grow together, one entry for each imported row.
        saleOrders.add(saleOrderInfo);
        wareIds.add(contentValues.getAsString("wareid"));
    }

    @Override
    protected void onDestroy() {

        // The cursor is null if the summary never finished, so it is checked before closing.
        if ((wareCursor != null) && (!wareCursor.isClosed())) {
            wareCursor.close();
        }

        // Releases the handle opened in onCreate, after the cursor that depends on it is closed.
        DatabaseManager.getInstance().closeDatabase();
        super.onDestroy();
    }

    /**
     * Aggregates qualifying detail rows into tmp_waretotal, one row per wareid. The billtype
     * argument is not used by the query.
     */
    private void possaleToWaretotal(int billtype, String headTable, String detailTable) {

        // Detail rows are kept when their id matches the _id of a head whose billno starts with
        // "XD", whose usestatecode is '07', whose storehouseid is the local store and whose
        // usestate is not '02'. The detail billtype must also be one of the six listed codes. The
        // table names are inserted into the SQL text, while the values are bound as arguments.
        Cursor saleCursor = db.query(detailTable, null,
                " id in (select _id from " + headTable + " where billno like 'XD%' and usestatecode = '07' and storehouseid = ? and usestate <> '02' ) "
                        + "and billtype in (?,?,?,?,?,?)",
                new String[]{"" + publicValues.getLocalStoreID(), "0", "23", "22", "21", "2", "42"}, null, null, null, null);

        String strCode = "";

        while (saleCursor.moveToNext()) {

            // 判断临时表是否有数据 有则累加 没有则插入
            if (pubUtils.sltGetFieldAsInteger(TotalOfSaleOrderActivity.this, "tmp_waretotal", "ifnull(count(*),0)",
                    "wareid=?", new String[]{"" + saleCursor.getInt(saleCursor.getColumnIndex("wareid"))}) > 0) {

                // The new quantity is the stored quantity plus this row's quantity, rounded to 4
                // places: 10 + 5 gives 15.
                double right_number = pubUtils.round(
                        pubUtils.sltGetFieldAsDouble(TotalOfSaleOrderActivity.this, "tmp_waretotal", "smlnumber",
                                "wareid=?", new String[]{"" + saleCursor.getInt(saleCursor.getColumnIndex("wareid"))})
                                + saleCursor.getDouble(saleCursor.getColumnIndex("smlnumber")), 4);

                // The package factors, units and price are taken from the current detail row. When
                // rows differ, the last row read decides these values for the whole merged
                // quantity.
                double packgene1 = saleCursor.getDouble(saleCursor.getColumnIndex("fstpackgene"));
                double packgene2 = saleCursor.getDouble(saleCursor.getColumnIndex("sndpackgene"));
                double minwholesale = saleCursor.getDouble(saleCursor.getColumnIndex("smlsale"));
                String unit1 = saleCursor.getString(saleCursor.getColumnIndex("fstunit"));
                String unit2 = saleCursor.getString(saleCursor.getColumnIndex("sndunit"));
                String unit3 = saleCursor.getString(saleCursor.getColumnIndex("wareunit"));

                // 包装数量
                String packnumer = pubUtils.SmlToFst(right_number, packgene1, packgene2);
                // 描述数量
                String snumber = pubUtils.FstNumChanToDescNum(packnumer, unit1, unit2, unit3);
                // 金额
                double dmoney = pubUtils.round(right_number * minwholesale, 2);
                ContentValues wareCv = new ContentValues();
                wareCv.put("smlnumber", right_number);
                wareCv.put("fstNumber", packnumer);
                wareCv.put("descNum", snumber);
                wareCv.put("totalsale", dmoney);
                wareCv.put("normalsmlsale", minwholesale);

                db.update("tmp_waretotal", wareCv, "wareid=?",
                        new String[]{"" + saleCursor.getInt(saleCursor.getColumnIndex("wareid"))});
            } else {
                // 直接在临时表中插入对应数据即可
                ContentValues wareCv = new ContentValues();
                wareCv.put("wareid", saleCursor.getInt(saleCursor.getColumnIndex("wareid")));

                // An empty or null warecode is stored as an empty string.
                strCode = TextUtils.isEmpty(saleCursor.getString(saleCursor.getColumnIndex("warecode"))) ? "" : saleCursor.getString(saleCursor.getColumnIndex("warecode"));

                wareCv.put("warecode", strCode);
                wareCv.put("warename", saleCursor.getString(saleCursor.getColumnIndex("warename")));
                wareCv.put("fstunit", saleCursor.getString(saleCursor.getColumnIndex("fstunit")));
                wareCv.put("sndunit", saleCursor.getString(saleCursor.getColumnIndex("sndunit")));
                wareCv.put("wareunit", saleCursor.getString(saleCursor.getColumnIndex("wareunit")));
                wareCv.put("warespec", saleCursor.getString(saleCursor.getColumnIndex("warespec")));
                wareCv.put("warebarcode", saleCursor.getString(saleCursor.getColumnIndex("warebarcode")));

                wareCv.put("fstpackgene", saleCursor.getDouble(saleCursor.getColumnIndex("fstpackgene")));
                wareCv.put("sndpackgene", saleCursor.getDouble(saleCursor.getColumnIndex("sndpackgene")));

                wareCv.put("normalsmlsale", saleCursor.getDouble(saleCursor.getColumnIndex("smlsale")));

                wareCv.put("smlnumber", saleCursor.getDouble(saleCursor.getColumnIndex("smlnumber")));

                wareCv.put("descnum", saleCursor.getString(saleCursor.getColumnIndex("descnum")));

                wareCv.put("fstnumber", saleCursor.getString(saleCursor.getColumnIndex("fstnumber")));

                // A first row's total is price × quantity, rounded to 2 places, the same rule the
                // merge branch uses.
                wareCv.put("totalsale", pubUtils.round(saleCursor.getDouble(saleCursor.getColumnIndex("smlsale"))
                        * saleCursor.getDouble(saleCursor.getColumnIndex("smlnumber")), 2));

                db.insert("tmp_waretotal", null, wareCv);

            }

        }

        saleCursor.close();

    }

    // 开启多线程汇总操作，完成后显示到页面
    private void possaleTowareTotal() {
        pd = new ProgressDialog(TotalOfSaleOrderActivity.this);
        pd.setTitle("汇总数据");
        pd.setMessage("正在汇总数据，请稍候...");
        pd.show();

        ThreadPoolManager.getInstance().execute(new PossaleTowareTotalThread());
    }

    /**
     * Runs the full rebuild off the main thread and reports to the handler when done.
     */
    class PossaleTowareTotalThread implements Runnable {

        @Override
        public void run() {
            // 消息对象
            Message msg = handler.obtainMessage();

            // 清空临时表
            db.delete("tmp_waretotal", null, null);

            possaleToWaretotal(0, "down_saleorder_m", "down_saleorder_d");

            // 汇总完成
            msg.what = 0;
            // Sent only after the aggregation returns, so the handler never shows a partly built
            // table.
            handler.sendMessage(msg);

        }

    }


}
