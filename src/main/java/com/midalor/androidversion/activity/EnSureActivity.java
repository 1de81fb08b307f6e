/*
 * Shows the sale orders whose bill numbers arrive in the launching intent, each with its detail
 * rows, in an expandable list read from the local SQLite database, and on save copies selected
 * detail rows into tmp_waremove before opening RepeatMoveFromStockActivity. onCreate reads the
 * intent through setListener and then calls initData, which queries headers and details on an io
 * thread and builds the adapter on the main thread. The save button posts a message whose handler
 * sets stat to 1 around a second initData call. In that pass the background work also collects
 * detail rows, merges them in dolis and inserts them, and the subscriber then opens the next
 * screen. A long press removes a bill number from arraylist and reloads the list. Shared state is
 * arraylist (bill numbers), stat (save mode), saleOrderInfos (the shown headers) and the open
 * database mdb.
 */
package com.midalor.androidversion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.MyAdapter;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Confirmation screen for a move request: the bill numbers, store ids and store names come from
 * the intent, and only the save pass writes to tmp_waremove.
 */
public class EnSureActivity extends Activity {
    private ExpandableListView lwensure;
    private Button backButton, saveButton;
    private TextView titleTextView;
    static EnSureActivity enSureActivity;
    /**
     * 0 for a normal load, 1 only while the handler's save call to initData is being made.
     */
    private int stat = 0;
    private MyAdapter adapter;
    /**
     * Bill numbers still on the list; setListener replaces this instance with the intent's list,
     * and long-click deletions remove entries from it.
     */
    private ArrayList<String> arraylist = new ArrayList<>();
    /**
     * Headers of the last finished load, in group order; the long-click handler maps a list
     * position to a bill number through this list.
     */
    ArrayList<SaleOrderInfo> saleOrderInfos = null;
    private int inStorehouseID;
    private int outStorehouseID;
    /**
     * Holds every load's subscription so onDestroy can cancel them together.
     */
    CompositeSubscription compositeSubscription = new CompositeSubscription();
    private CrashApplication publicValues;
    private String inStoreName = "", outStoreName = "";
    /**
     * Name saved under "pcnew" in the "storenamefromnew" preferences; sent to the next screen as
     * the out-store name.
     */
    private String storename;
    SharedPreferences sharedPreferences;
    /**
     * Database from DatabaseManager, used from the io thread by initData and dolis.
     */
    SQLiteDatabase mdb;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Must be set before initData, because initData reads stat to decide whether its
                // background pass collects detail rows for tmp_waremove and opens the next screen.
                stat = 1;//表示保存状态
                initData(new ArrayList<>(arraylist));
                stat = 0;
                // The save pass reads its own copy, so the list can be emptied at once.
                arraylist.clear();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_ensure_f);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
        MobileApplication.getInstance().addActivity(this);
        publicValues = (CrashApplication) getApplication();
        backButton = (Button) findViewById(R.id.header_left_tv);
        saveButton = (Button) findViewById(R.id.header_right_tv);
        titleTextView = (TextView) findViewById(R.id.header_text);
        stat = 0;
        sharedPreferences = getSharedPreferences("storenamefromnew", Activity.MODE_PRIVATE);
        storename = sharedPreferences.getString("pcnew", "");
        titleTextView.setText("确认要货");
        mdb = DatabaseManager.getInstance().openDatabase();
        lwensure = (ExpandableListView) findViewById(R.id.lw_fromrepeat_ensure);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setListener();
        initData(arraylist);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting a message rather than calling initData directly defers the save to a
                // later turn of the main loop.
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        });
        lwensure.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                new AlertDialog.Builder(EnSureActivity.this)
                        .setTitle("确认删除？")
                        .setMessage("您将从确认要货列表移除此订单")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If the position maps to no shown order, the lookup throws, and the
                                // list is simply reloaded unchanged.
                                try {
                                    // getExpandableListPosition turns the flat position into a
                                    // packed one, and getPackedPositionGroup takes its group
                                    // index, which indexes saleOrderInfos; the matching bill
                                    // number is removed and the list reloaded without it.
                                    arraylist.remove(saleOrderInfos.get(ExpandableListView.getPackedPositionGroup(lwensure.getExpandableListPosition(i))).getBillNo());
                                    initData(arraylist);
                                } catch (Exception e) {
                                    initData(arraylist);
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                // Returning false leaves the long press unconsumed, so other handlers for the
                // event still get it.
                return false;
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Cancels pending loads so a pass still running does not call back into the finished
        // screen.
        compositeSubscription.unsubscribe();
        super.onDestroy();
    }

    private void setListener() {
        // setListener must run before the first initData call, because it puts the intent's bill
        // numbers into arraylist.
        arraylist.clear();
        Intent intent = getIntent();
        arraylist = intent.getStringArrayListExtra("billno");
        inStorehouseID = intent.getIntExtra("instoreid", 0);
        outStorehouseID = intent.getIntExtra("outstoreid", 0);
        outStoreName = intent.getStringExtra("outstorename");
        inStoreName = intent.getStringExtra("instorename");
        // Deduplicating here stops the same bill from being queried and shown twice.
        removeDuplicate(arraylist);//去重
    }

    /**
     * 去重
     */
    public static void removeDuplicate(ArrayList list) {
        // Keeps the first copy of each value in its place; j counts down, so a removal never
        // shifts an element that is still to be checked. Example: [A, B, A, C, B] becomes [A, B,
        // C]. With zero or one element the loop does not run.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }
    }


    private void initData(final ArrayList<String> arrayList) {
        // Read at call time, not inside the background pass: the handler sets stat back to 0 as
        // soon as this call returns, so a later read would see 0.
        final boolean saving = stat == 1;
        // a new list per pass: the shown adapter keeps its own while this pass fills it
        final ArrayList<ArrayList<HashMap<String, String>>> sales = new ArrayList<>();
        // The emitted value is ignored; it only starts the chain so the map step runs on the io
        // scheduler.
        Subscription subscription = Observable.just("")
                .map(new Func1<String, ArrayList<SaleOrderInfo>>() {
                    @Override
                    public ArrayList<SaleOrderInfo> call(String s) {
                        ArrayList<SaleOrderInfo> tempList = new ArrayList<>();
                        // One parameterized header query per bill number; a bill with no row in
                        // down_saleorder_m adds nothing.
                        for (int i = 0; i < arrayList.size(); i++) {
                            Cursor cursorall = null;
                            cursorall = mdb.rawQuery("select " +
                                    "billno," +
                                    "customerid," +
                                    "customer_name," +
                                    "store_name," +
                                    "buyer," +
                                    "buyer_name," +
                                    "totalmoney," +
                                    "usestate," +
                                    "_id," +
                                    "memo," +
                                    "storehouseid," +
                                    "usestatecode " +
                                    "from down_saleorder_m where billno =?", new String[]{arrayList.get(i)});
                            while (cursorall.moveToNext()) {
                                String billno = cursorall.getString(0);// 单号
                                String customerCode = cursorall.getString(1);// 客户编号
                                String customerName = cursorall.getString(2);// 客户名称
                                String bpserviceDeptName = cursorall.getString(3);// 业务部门
                                String officer = cursorall.getString(4);// 业务员编码
                                String officerName = cursorall.getString(5);// 业务员名字
                                String totalMoney = cursorall.getString(6);// 总金额
                                String useState = cursorall.getString(7);// 中文来源
                                String id = cursorall.getString(8);
                                String memo = cursorall.getString(9);
                                String storeHouseID = cursorall.getString(10);
                                String usestatecode = cursorall.getString(11);
                                tempList.add(new SaleOrderInfo(billno, customerName, useState, officer,
                                        officerName, customerCode, id, memo, storeHouseID, bpserviceDeptName, totalMoney, usestatecode));
                            }
                            cursorall.close();
                        }

                        // Keeps the first header row per bill number, so a bill with several rows
                        // in down_saleorder_m appears as one group.
                        for (int i = 0; i < tempList.size() - 1; i++) {
                            for (int j = tempList.size() - 1; j > i; j--) {
                                if (tempList.get(j).getBillNo().equals(tempList.get(i).getBillNo())) {
                                    tempList.remove(j);
                                }
                            }
                        }
                        // When no header row is found, sales stays empty, so the size check in
                        // the subscriber passes and the list shows empty.
                        if (tempList.size() > 0) {
                            ArrayList<ContentValues> listtmp = new ArrayList<>();
                            for (int i = 0; i < tempList.size(); i++) {
                                Cursor mCursor = null;
                                // Detail rows are those whose id equals the header's _id and whose
                                // billno starts with XD; the header's _id is written straight into
                                // the where clause.
                                mCursor = mdb.query(
                                        "down_saleorder_d",// 表名
                                        new String[]{// 字段名
                                                "warename",// 名称
                                                "smlnumber",// 数量
                                                "fstpackgene",// 包装
                                                "sndpackgene",
                                                "fstunit",// 单位
                                                "sndunit",
                                                "wareunit",
                                                "wareid",// 编码
                                                "warecode",
                                                "fstsale",// 价格
                                                "smlsale",
                                                "fstnumber", // 散盒整箱参数
                                                "totalsale", // 总金额
                                                "warebarcode", // 条码
                                                "warespec", //  规格
                                                "billtype",// 送赠退
                                                "descnum"// 描述
                                        },
                                        "id = " + tempList.get(i).getID() + " and billno like 'XD%'",// where子句
                                        null,
                                        null,
                                        null,
                                        null,
                                        null);

                                // One child list per header, added in tempList order, so group i
                                // in the adapter pairs with sales.get(i).
                                ArrayList<HashMap<String, String>> childlist = new ArrayList<>();
                                while (mCursor.moveToNext()) {
                                    HashMap<String, String> posttue = new HashMap<>();
                                    posttue.put("name", mCursor.getString(0));
                                    // "num" holds the descnum column (index 16), later stored as
                                    // the descnum value of tmp_waremove.
                                    posttue.put("num", mCursor.getString(16));
                                    posttue.put("is", "false");
                                    // wareid is built as "" + an int, so it is never null; dolis
                                    // relies on this when it calls equals on it.
                                    posttue.put("wareid", "" + mCursor.getInt(7));
                                    posttue.put("fstpackgene", mCursor.getString(2));
                                    posttue.put("sndpackgene", mCursor.getString(3));
                                    posttue.put("smlnumber", mCursor.getString(1));
                                    posttue.put("fstunit", mCursor.getString(4));
                                    posttue.put("sndunit", mCursor.getString(5));
                                    posttue.put("wareunit", mCursor.getString(6));
                                    posttue.put("warecode", mCursor.getString(8));
                                    posttue.put("fstsale", mCursor.getString(9));
                                    posttue.put("smlsale", mCursor.getString(10));
                                    posttue.put("fstnumber", mCursor.getString(11));
                                    posttue.put("totalsale", mCursor.getString(12));
                                    posttue.put("warebarcode", mCursor.getString(13));
                                    posttue.put("warespec", mCursor.getString(14));
                                    posttue.put("billtype", "" + mCursor.getInt(15));
                                    childlist.add(posttue);
                                    // 保存要货单的明细表
                                    // 保存的时候才保存，存入临时表中
                                    if (saving) {
                                        // Only rows whose billtype is one of these five codes are
                                        // copied to tmp_waremove; every row is still shown in the
                                        // list.
                                        if (mCursor.getInt(15) == 552
                                                || mCursor.getInt(15) == 0
                                                || mCursor.getInt(15) == 21
                                                || mCursor.getInt(15) == 22
                                                || mCursor.getInt(15) == 23 ) {
                                            ContentValues cv = new ContentValues();
                                            cv.put("warename", posttue.get("name"));
                                            cv.put("smlnumber", posttue.get("smlnumber"));
                                            cv.put("fstpackgene", posttue.get("fstpackgene"));
                                            cv.put("sndpackgene", posttue.get("sndpackgene"));
                                            cv.put("fstunit", posttue.get("fstunit"));
                                            cv.put("sndunit", posttue.get("sndunit"));
                                            cv.put("wareunit", posttue.get("wareunit"));
                                            cv.put("wareid", posttue.get("wareid"));
                                            cv.put("warecode", posttue.get("warecode"));
                                            cv.put("fstsale", posttue.get("fstsale"));
                                            cv.put("smlsale", posttue.get("smlsale"));
                                            cv.put("fstnumber", posttue.get("fstnumber"));
                                            cv.put("totalsale", posttue.get("totalsale"));
                                            cv.put("warebarcode", posttue.get("warebarcode"));
                                            cv.put("warespec", posttue.get("warespec"));
                                            cv.put("descnum", posttue.get("num"));
                                            // Store ids and names are the ones setListener read
                                            // from the intent, so each copied row carries the same
                                            // move direction.
                                            cv.put("out_storeid", outStorehouseID);
                                            cv.put("out_storename", outStoreName);
                                            cv.put("in_storeid", inStorehouseID);
                                            cv.put("in_storename", inStoreName);
                                            listtmp.add(cv);
                                        }
                                    }

                                }
                                mCursor.close();
                                sales.add(childlist);
                            }
                            // dolis runs on this thread, so the inserts finish before the list is
                            // redrawn and the next screen opens.
                            dolis(listtmp);
                        }
                        return tempList;
                    }
                })
                .onErrorReturn(new Func1<Throwable, ArrayList<SaleOrderInfo>>() {
                    @Override
                    public ArrayList<SaleOrderInfo> call(Throwable throwable) {
                        // A failure anywhere in the map step becomes null; the size call in the
                        // subscriber then throws, and the catch shows the load error toast.
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<SaleOrderInfo>>() {
                    @Override
                    public void call(ArrayList<SaleOrderInfo> saleOrderInfos) {
                        // Stored before the check so the long-click lookup uses the same header
                        // list the adapter shows.
                        EnSureActivity.this.saleOrderInfos = saleOrderInfos;
                        try {
                            // Sizes match whenever the map step finished, since each header adds
                            // one child list; with no headers both are 0 and an empty list is
                            // shown.
                            if (saleOrderInfos.size() == sales.size()) {
                                adapter = new MyAdapter(EnSureActivity.this, saleOrderInfos, sales);
                                lwensure.setAdapter(adapter);
                                // Every group is expanded so all detail rows show without tapping.
                                for (int i = 0; i < saleOrderInfos.size(); i++) {
                                    lwensure.expandGroup(i);
                                }
                                if (saving) {
                                    Toast.makeText(EnSureActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
                                    // Opened only after a save pass, once the inserts have
                                    // finished; the out-store name sent is storename from
                                    // preferences, not outStoreName.
                                    Intent i = new Intent(EnSureActivity.this, RepeatMoveFromStockActivity.class);
                                    i.putExtra("ensurestatus", 0);
                                    i.putExtra("billtype", 5);
                                    i.putExtra("outstorehousename", storename);
                                    i.putExtra("instorehouseid", inStorehouseID);
                                    i.putExtra("outstorehouseid", outStorehouseID);
                                    i.putExtra("instorehousename", inStoreName);
                                    startActivity(i);
                                }
                            } else {
                                ToastUtil.showShort(EnSureActivity.this, "加载数据异常");
                            }
                        } catch (Exception e) {
                            ToastUtil.showShort(EnSureActivity.this, "加载数据异常");
                        }
                    }
                });
        compositeSubscription.add(subscription);
    }

    /**
     * 通过基本的单位转换
     */
    private String setNum(double fstnumber, double fstgene,
                          double secgene, String fstunit, String secunit,
                          String unit) {
        String snum1 = "", snum2 = "", snum3 = "";
        int inum1 = 0;
        int inum2 = 0;
        double dcnum3 = 0;
        // Splits a base-unit quantity into big packs (fstgene units each), small packs (secgene
        // units each) and leftover base units, and joins the non-zero parts with their unit names.
        if (fstnumber != 0)// 数量不为零
        {
            if (secgene > 1 && fstgene > 1)// 如果大包装数量和小包装数量都大于1
            {
                // With both pack sizes above 1, big packs come from the full quantity and small
                // packs and leftovers from the remainder. Example: 30 units with packs of 12 and 4
                // leave 30 % 12 = 6, and then 6 % 4 = 2 base units.
                inum1 = pubUtils
                        .convertsToInt(fstnumber / fstgene);
                inum2 = pubUtils
                        .convertsToInt((fstnumber % fstgene)
                                / secgene);
                dcnum3 = ((fstnumber % fstgene) % secgene);
            } else if (secgene > 1 && fstgene <= 1)
            // 如果小包装数量大于1，大包装数量等于1的情况
            {
                inum2 = pubUtils.convertsToInt(fstnumber
                        / secgene);
                // Leftover is what the whole small packs do not cover, found by subtraction
                // instead of modulo.
                dcnum3 = fstnumber - inum2 * secgene;

            } else if (secgene <= 1 && fstgene > 1) {
                // 如果小包装数量等于1，大包装数量大于1
                inum1 = pubUtils.convertsToInt(fstnumber
                        / fstgene);
                dcnum3 = fstnumber - inum1 * fstgene;
            } else {
                // 没有包装换算，全部按基本单位显示
                dcnum3 = fstnumber;
            }
            // Zero counts are left out of the text; the small-pack part comes before the big-pack
            // part in the result.
            if (inum2 == 0)// 如果小包装数量为零
                snum1 = "";
            else
                snum1 = inum2 + secunit;
            if (inum1 == 0)// 如果大包装数量为零
                snum2 = "";
            else
                snum2 = inum1 + fstunit;
            if (dcnum3 == 0)// 如果基本单位数量零
                snum3 = "";
            else
                snum3 = pubUtils.removeTailZero(pubUtils
                        .round(dcnum3, 2))
                        + unit;
        } else {
            // A zero quantity gives an empty string, because snum3 keeps its initial empty value.
            snum1 = "";
            snum2 = "";
        }
        String num = snum1 + snum2 + snum3;
        return num;
    }

    /**
     * 将确认要货的信息插到表tmp_waremove中
     */
    private void dolis(final ArrayList<ContentValues> listtmp) {
        // Runs on the caller's thread. A null or non-numeric smlnumber, totalsale or packaging
        // value counts as 0 in a merge.
        new Thread() {
            @Override
            public void run() {
                super.run();
                /* 合并重复的数据，按品项和折扣分类 */
                if (listtmp.size() > 1) {
                    // 从后往前与当前项比较，合并后删除后面的项
                    for (int j = 0; j < listtmp.size() - 1; j++) {
                        // k counts down, so removing row k never shifts a row that is still to be
                        // compared with row j.
                        for (int k = listtmp.size() - 1; k > j; k--) {
                            // 如果品项和折扣相同，则将总量和总金额相加
                            if (listtmp.get(j).get("wareid")
                                    .equals(listtmp.get(k).get("wareid"))
                                    && TextUtils.equals((String) listtmp.get(j).get("smlsale"),
                                    (String) listtmp.get(k).get("smlsale"))) {
                                // 将总量相加
                                double dcnumber = pubUtils.getdouble((String) listtmp.get(j)
                                                .get("smlnumber"))
                                        + pubUtils.getdouble((String) listtmp
                                        .get(k).get("smlnumber"));
                                // 将总金额相加
                                double totalsale = pubUtils.getdouble((String) listtmp.get(j)
                                                .get("totalsale"))
                                        + pubUtils.getdouble((String) listtmp
                                        .get(k).get("totalsale"));
                                // 包装系数和单位
                                double fstpackgene = pubUtils.getdouble((String) listtmp
                                        .get(j).get("fstpackgene"));
                                double sndpackgene = pubUtils.getdouble((String) listtmp
                                        .get(j).get("sndpackgene"));
                                String fstunit = (String) listtmp.get(j).get(
                                        "fstunit");
                                String sndunit = (String) listtmp.get(j).get(
                                        "sndunit");
                                String wareunit = (String) listtmp.get(j).get(
                                        "wareunit");
                                // 重新赋值回去listtmp中，相同
                                // 去掉一个下标，listtmp会少一个对象数据
                                listtmp.get(j).put("smlnumber", "" + dcnumber);
                                listtmp.get(j).put("totalsale", "" + totalsale);
                                // descnum is rebuilt from the merged quantity so the text matches
                                // the new total.
                                listtmp.get(j)
                                        .put("descnum",
                                                setNum(dcnumber, fstpackgene,
                                                        sndpackgene, fstunit,
                                                        sndunit, wareunit));
                                listtmp.get(j)
                                        .put("fstnumber",
                                                pubUtils.getDesNum(dcnumber,
                                                        fstpackgene, sndpackgene,
                                                        fstunit, sndunit,
                                                        wareunit, 1));
                                // Row k has been folded into row j, so it is dropped and is not
                                // inserted.
                                listtmp.remove(k);
                            }
                        }
                    }
                }
                //进行插入数据库操作
                if (listtmp.size() == 1) {
                    mdb.insert("tmp_waremove", null, listtmp.get(0));
                } else if (listtmp.size() > 1) {
                    for (int i = 0; i < listtmp.size(); i++) {
                        mdb.insert("tmp_waremove", null, listtmp.get(i));

                    }
                }

            }
        }.run();
    }
}
