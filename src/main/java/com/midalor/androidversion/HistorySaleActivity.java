/*
 * Shows one customer's past sale or return orders by first refreshing them from the server and
 * then reading them back from local SQLite tables into an expandable list. onCreate reads the
 * intent extras, fills the date range and listeners, then calls getHistoryData. On an IO thread,
 * getHistoryData swaps the local XS and XT orders for the downloaded ones, and on success it calls
 * getdta on the main thread. getdta builds the master and detail lists through getListData under
 * the activity's monitor, then installs a new adapter. Picking a date refetches, and a long press
 * copies an order into tmp_possale through insertTotmp.
 */
package com.midalor.androidversion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.adapter.MyHistoryAdapter;
import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.LogUtil;
import com.midalor.androidversion.view.CustomDatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements CustomDatePicker.ResultHandler so the picker created in initLis reports the chosen
 * time back through handle.
 */
public class HistorySaleActivity extends Activity implements CustomDatePicker.ResultHandler {
    /**
     * Which date field the shared picker is editing: 0 for the start field, 1 for the end field.
     * Each field's click listener sets it just before opening the picker, and handle reads it.
     */
    private int dateMark;
    private EditText etStartDate;
    private EditText etEndDate;

    //自定义时间选择器
    protected CustomDatePicker customDatePicker1;

    private Button backButton;

    private ExpandableListView ll_all;
    private CrashApplication publicValuse;
    private TextView titleTextView;
    private TextView tvshoworno;

    private int type;
    /**
     * Customer id from the intent, 0 when absent. It filters the master query in getdta, is sent
     * with the download, and is written as customerid into tmp_possale.
     */
    private int ctmId;
    /**
     * 0 selects sales (billtype 0, 21, 23 and prefix XS) and 1 selects returns (1, 12, 13 and
     * prefix XT). Any other value is matched on its own number but still uses the XT prefix.
     */
    private int billType;
    /**
     * Store the caller works in, defaulting to the application's local store. insertTotmp rejects
     * orders of another store unless their state code is 06, and writes this value as storehouseid
     * for non-return lines.
     */
    private int storeId;

    private ProgressBar pb;

    /**
     * Bound as the customername parameter of the tmp_possale insert. It is null when the intent
     * lacks the extra.
     */
    String ctmName;

    /**
     * Opened through DatabaseManager in onCreate and released in onDestroy. The queries and
     * transactions in this class use this handle from IO threads as well as the main thread.
     */
    SQLiteDatabase mdb;

    /**
     * Master rows built by the latest getListData run. A fresh list is assigned on each run, so
     * the list already held by the adapter is not changed from the background thread.
     */
    ArrayList<SaleOrderInfo> saleOrderInfos = null;
    /**
     * The list currently inside the adapter. The long-click listener indexes it by group position,
     * so it must be replaced together with the adapter.
     */
    private ArrayList<SaleOrderInfo> shownOrderInfos = null;

    /**
     * Scratch list of orders that have no matching detail rows; they are removed from
     * saleOrderInfos at the end of getListData.
     */
    ArrayList<SaleOrderInfo> saleOrderInfos1 = new ArrayList<SaleOrderInfo>();
    ArrayList<HashMap<String, String>> list1 = new ArrayList<HashMap<String, String>>();
    /**
     * Detail maps per order: one inner list per kept order, in the same order as saleOrderInfos
     * after the empty orders are removed.
     */
    ArrayList<ArrayList<HashMap<String, String>>> sales = new ArrayList<ArrayList<HashMap<String, String>>>();
    MyHistoryAdapter adapter = null;
    /**
     * Kept as fields so getdta's finally block can close them if getListData throws midway.
     */
    Cursor cursorall = null;
    Cursor mCursor = null;

    /**
     * Bill number prefix used by getdta and the detail query. initData, called in onCreate, sets
     * it to XS or XT in both of its branches before any query runs.
     */
    private String billnoS = "XD";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView; the title layout is
        // applied right after.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_history_sale);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_onlyleft);
        backButton = (Button) findViewById(R.id.header_left_tv);
        titleTextView = (TextView) findViewById(R.id.header_text);
        ll_all = (ExpandableListView) findViewById(R.id.lv_allyw);
        tvshoworno = (TextView) findViewById(R.id.tvshoworno);
        pb = (ProgressBar) findViewById(R.id.pb_isLoading);
        publicValuse = ((CrashApplication) HistorySaleActivity.this.getApplication());
        mdb = DatabaseManager.getInstance().openDatabase();
        // initData runs first because it sets billType, ctmId and billnoS. initLis must fill the
        // date fields before getHistoryData reads them.
        initData();
        initLis();
        getHistoryData();
    }

    /**
     * Runs the download and the local replace on an IO thread and delivers one Boolean on the main
     * thread. True leads to getdta. False, including any exception that onErrorReturn turns into
     * false, shows a toast and leaves the previous local data.
     */
    private void getHistoryData() {
        Observable.just("").map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                // Both fields hold text like yyyy-MM-dd, and the three parts are joined without
                // separators into yyyyMMdd for the download. Text with fewer than three
                // dash-separated parts throws here and ends as the failure toast.
                String[] slit = etStartDate.getText()
                        .toString().split("-");
                String billstime = slit[0] + slit[1] + slit[2];
                String[] slit2 = etEndDate.getText()
                        .toString().split("-");
                String billetime = slit2[0] + slit2[1] + slit2[2];

                //调用同步接口
                ArrayList<SaleOrderInfo> historypos = httpConn
                        .getHisSaleAndSalertnInfos(ctmId + "",
                                publicValuse.getSrvUrl(),
                                HistorySaleActivity.this, billstime, billetime);
                // The download happens before the transaction opens, so a failed download throws
                // before any local row is touched.
                mdb.beginTransaction();
                try {
                    //先删除本地的销售单和销售退单
                    mdb.execSQL("delete from down_saleorder_d where billno like 'XS%'");
                    // Both XS and XT rows are removed whatever billType is. These deletes share a
                    // transaction with the save that follows and are kept only if it succeeds.
                    mdb.execSQL("delete from down_saleorder_m where billno like 'XS%'");
                    mdb.execSQL("delete from down_saleorder_d where billno like 'XT%'");
                    mdb.execSQL("delete from down_saleorder_m where billno like 'XT%'");
                    //保存返回单据信息到数据库
                    Boolean saved = pubUtils
                            .saveSaleOrderInfoToLocation1(historypos, getApplicationContext(), 0);
                    // Only a true result marks the transaction successful, and the same value goes
                    // to the subscriber to choose between refreshing and the toast.
                    if (saved) {
                        mdb.setTransactionSuccessful();
                    }
                    return saved;
                } finally {
                    mdb.endTransaction();
                }
            }
        }).onErrorReturn(new Func1<Throwable, Boolean>() {
            @Override
            public Boolean call(Throwable throwable) {
                return false;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    getdta();
                } else {
                    Toast.makeText(HistorySaleActivity.this, "获取历史数据失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Finds the date fields and fills them with a default range ending today. It also wires the
     * back button, the long press on orders and the two date fields to the shared picker.
     */
    private void initLis() {
        etStartDate = (EditText) findViewById(R.id.etStartDate);
        etEndDate = (EditText) findViewById(R.id.etEndDate);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        //初始日期
        c.add(Calendar.DATE, 1);
        c.add(Calendar.MONTH, -1);
        int oyear = c.get(Calendar.YEAR);
        int omonth = c.get(Calendar.MONTH);
        int oday = c.get(Calendar.DAY_OF_MONTH);
        // The picker allows dates from its first argument up to the current time, so an end date
        // after today cannot be picked.
        customDatePicker1 = new CustomDatePicker(this, this, "2000-01-01 00:00", pubUtils.getCurrTime("yyyy-MM-dd HH:mm"));
        customDatePicker1.showSpecificTime(false); // 不显示时和分
        customDatePicker1.setIsLoop(false); // 不允许循环滚动

        etStartDate.setText(pubUtils.getDateString(oyear, omonth, oday));
        etEndDate.setText(pubUtils.getDateString(year, month, day));

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_all.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter must set the group index on each row under the R.layout.history_item
                // tag key. It indexes shownOrderInfos, the same list handed to the adapter.
                int groupheadf = (int) view.getTag(R.layout.history_item);
                int childf = (int) view.getTag(R.layout.warename);
                //加入临时表
                if (insertTotmp(shownOrderInfos.get(groupheadf), HistorySaleActivity.this)) {
                    finish();
                }
                return true;
            }
        });

        etStartDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // dateMark tells handle which field to fill, and the picker opens at that field's
                // current text.
                dateMark = 0;
                customDatePicker1.show(etStartDate.getText()
                        .toString());
            }
        });

        etEndDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dateMark = 1;
                customDatePicker1.show(etEndDate.getText()
                        .toString());
            }
        });
    }

    /**
     * Copies the detail lines of one order from down_saleorder_d into tmp_possale, replacing any
     * lines of the same bill type group there. Returns true only when the insert commits. The
     * context is used for toasts and to reach CrashApplication.
     */
    protected boolean insertTotmp(SaleOrderInfo mSaleOrderInfo1, Context context) {
        String SQL = ""; // sql语句
        // 先在主表中查询该单据，根据单据id和单号查
        Cursor cs = mdb.query("down_saleorder_m",
                null,
                "_id=? and billno = ?",
                new String[]{"" + mSaleOrderInfo1.getID(),
                        mSaleOrderInfo1.getBillNo()}, null, null, null, null);
        // When no master row matches, itemStoreid stays 0 and usestates stays empty, so the order
        // goes to the store check in the else branch.
        int itemStoreid = 0;
        // 如果该单据存在
        String usestates = "";
        if (cs.getCount() > 0) {
            cs.moveToFirst();
            itemStoreid = cs.getInt(cs.getColumnIndex("storehouseid"));
            usestates = cs.getString(cs.getColumnIndex("usestatecode"));
        }

        // An order with state code 06 is copied whatever its store; every other order must belong
        // to storeId. Both branches build the same SQL.
        if (usestates.equals("06")) {
            // The insert selects each detail line of this order id with fixed values from the
            // application (machine number, operator, buyer) and from this screen (ctmId, storeId).
            // Lines with billtype 1, 12 or 13 get the return store as storehouseid, others get
            // storeId. The customer name and bill number are bound as the two ? parameters. mark
            // is 1 for lines whose smlsale is 0, else 0.
            int SaleOrderID = Integer.valueOf(mSaleOrderInfo1.getID());
            cs.close();
            CrashApplication mapp = (CrashApplication) (context.getApplicationContext());
            // 判断是不是退货独立仓库
            int rtnstoreid = mapp.IsSaleRtnStoreIsRtn() ? mapp.getStnStoreID() : mapp
                    .getLocalStoreID();
            // 导入临时表的SQL
            SQL = "insert into tmp_possale(machineno,operatorid,storehouseid,rtnstorehouseid,buyer,"
                    + "customerid,customername,"
                    + "wareid,warecode,warename,wareunit,warespec,warebarcode,"
                    + "colorcode,colorname,sizecode,sizename,fstpackgene,sndpackgene,fstsale,smlsale,normalsmlsale,fstnumber,descnum,"
                    + "smlnumber,totalsale,original_agiorate,agiorate,agiomoney,billtype,lowest_smlbatchprice,highest_smlbatchprice,MbrSalePrice,"
                    + "authorizerid,RtnCause,DetailMemo,fstunit,sndunit,chosebillno,fststocknum"
                    + ",multipst_billno,multipst_name,multipst_num,productdate,mark)"
                    + " select '"
                    + mapp.getPdaImei()
                    + "',"
                    + mapp.getOperatorID()
                    + ","
                    + //机器号
                    "case billtype when 1 then " + rtnstoreid + " when 12 then " + rtnstoreid + " when 13 then " + rtnstoreid + " else " + storeId + " end," + //库房ID
                    "" + rtnstoreid
                    + "," //退货库房ID
                    + mapp.getBuyerID()
                    + ","
                    + //经营单位ID
                    ctmId + ",?,"//取客户ID,名称
                    + "wareid,warecode,warename,wareunit,warespec,warebarcode," + //商品ID，编码，名称,单位
                    "colorcode,colorname,sizecode,sizename,fstpackgene,sndpackgene,fstsale,smlsale,Normal_SmlSale,fstnumber,descnum,smlnumber,"
                    + //颜色码，颜色名称，尺寸码，尺寸名称，规格1，规格2，批发价，零售价，原零售价，数量1，数量2，数量3
                    "totalsale," + //金额
                    "original_agiorate,agiorate,agiomoney," +
                    "billtype," + //业务类型
                    "lowest_smlbatchprice," +
                    "0 as highest_smlbatchprice," + //批发最高价
                    "0 as MbrSalePrice," + //会员折扣价
                    "authorizerid,RtnCause,Memo," +
                    "fstunit,sndunit," + //单位
                    "'' as chosebillno,'' as fststocknum," + //历史销售单。、出库数
                    "multipst_billno," + //多品种配方单号
                    "multipst_name,multipst_num,productdate,case d.smlsale when 0 then 1 else 0 end  " +
                    "from down_saleorder_d as d "
                    + " where d.id=" + SaleOrderID
                    + " and billtype in( "
                    + (billType == 0 ? "0,21,23"
                    : (billType == 1 ? "1,12,13" : billType))
                    + ") and billno = ?";
        } else {
            // Also reached when no master row was found. Then itemStoreid is 0, and the toast
            // shows unless storeId is also 0.
            if (itemStoreid != storeId) { //库房不一致
                cs.close();
                Toast.makeText(context, "非本库房订单，不能修改！", Toast.LENGTH_SHORT).show();
                return false;
            }
            int SaleOrderID = Integer.valueOf(mSaleOrderInfo1.getID());
            cs.close();
            CrashApplication mapp = (CrashApplication) (context.getApplicationContext());
            // 判断是不是退货独立仓库
            int rtnstoreid = mapp.IsSaleRtnStoreIsRtn() ? mapp.getStnStoreID() : mapp
                    .getLocalStoreID();
            // 导入临时表的SQL
            SQL = "insert into tmp_possale(machineno,operatorid,storehouseid,rtnstorehouseid,buyer,"
                    + "customerid,customername,"
                    + "wareid,warecode,warename,wareunit,warespec,warebarcode,"
                    + "colorcode,colorname,sizecode,sizename,fstpackgene,sndpackgene,fstsale,smlsale,normalsmlsale,fstnumber,descnum,"
                    + "smlnumber,totalsale,original_agiorate,agiorate,agiomoney,billtype,lowest_smlbatchprice,highest_smlbatchprice,MbrSalePrice,"
                    + "authorizerid,RtnCause,DetailMemo,fstunit,sndunit,chosebillno,fststocknum"
                    + ",multipst_billno,multipst_name,multipst_num,productdate,mark)"
                    + " select '"
                    + mapp.getPdaImei()
                    + "',"
                    + mapp.getOperatorID()
                    + ","
                    + //机器号
                    "case billtype when 1 then " + rtnstoreid + " when 12 then " + rtnstoreid + " when 13 then " + rtnstoreid + " else " + storeId + " end," + //库房ID
                    "" + rtnstoreid
                    + "," //退货库房ID
                    + mapp.getBuyerID()
                    + ","
                    + //经营单位ID
                    ctmId + ",?,"//取客户ID,名称
                    + "wareid,warecode,warename,wareunit,warespec,warebarcode," + //商品ID，编码，名称,单位
                    "colorcode,colorname,sizecode,sizename,fstpackgene,sndpackgene,fstsale,smlsale,Normal_SmlSale,fstnumber,descnum,smlnumber,"
                    + //颜色码，颜色名称，尺寸码，尺寸名称，规格1，规格2，批发价，零售价，原零售价，数量1，数量2，数量3
                    "totalsale," + //金额
                    "original_agiorate,agiorate,agiomoney," +
                    "billtype," + //业务类型
                    "lowest_smlbatchprice," +
                    "0 as highest_smlbatchprice," + //批发最高价
                    "0 as MbrSalePrice," + //会员折扣价
                    "authorizerid,RtnCause,Memo," +
                    "fstunit,sndunit," + //单位
                    "'' as chosebillno,'' as fststocknum," + //历史销售单。、出库数
                    "multipst_billno," + //多品种配方单号
                    "multipst_name,multipst_num,productdate,case d.smlsale when 0 then 1 else 0 end  " +
                    "from down_saleorder_d as d "
                    + " where d.id=" + SaleOrderID
                    + " and billtype in( "
                    + (billType == 0 ? "0,21,23"
                    : (billType == 1 ? "1,12,13" : billType))
                    + ") and billno = ?";
        }

        mdb.beginTransaction();// 开始事务
        try {
            // Clearing the tmp_possale rows of the same bill type group first leaves only this
            // order's lines for that group; rows of other groups are kept.
            if (billType == 0) {
                mdb.execSQL("delete from tmp_possale where billtype in( 0,21,23)");
            } else if (billType == 1) {
                mdb.execSQL("delete from tmp_possale where billtype in(1,12,13)");
            } else {
                mdb.execSQL("delete from tmp_possale where billtype = " + billType);
            }
            // 开始执行sql，客户名称和单号作为参数绑定
            mdb.execSQL(SQL, new Object[]{ctmName, mSaleOrderInfo1.getBillNo()});
            // 提交事务
            mdb.setTransactionSuccessful();// 成功标记,结束事务
        } catch (Exception ex) {
            // A SQL failure shows a toast and returns false. The finally block still ends the
            // transaction without the success mark, which rolls back the delete too.
            Toast.makeText(context, "导入单据失败！", Toast.LENGTH_SHORT).show();
            return false;
        } finally {

            // endTransaction is called only on an open database that is still inside a
            // transaction.
            if (mdb.isOpen()) {
                if (mdb.inTransaction()) {
                    mdb.endTransaction();// 关闭事务
                }
            }
        }
        return true;
    }

    /**
     * Shows the progress bar and reads this customer's orders with the current prefix, newest bill
     * number first; for XS the filter is billno like 'XS%'. The lists are built off the main
     * thread and the adapter is replaced on it.
     */
    public void getdta() {
        pb.setVisibility(View.VISIBLE);
        String hview = "select billno,customerid,customer_name,store_name,buyer,buyer_name,totalmoney,usestate,_id,memo,storehouseid,usestatecode from down_saleorder_m where customerid = "
                + ctmId + " and billno like '" + billnoS + "%' order by billno desc";
        Observable.from(new String[]{hview})
                .map(new Func1<String, ArrayList<?>[]>() {
                    @Override
                    public ArrayList<?>[] call(String s) {
                        // The activity's monitor stops overlapping refreshes from sharing the
                        // cursor and list fields at once. The finally block closes both cursors
                        // even when getListData throws.
                        synchronized (HistorySaleActivity.this) {
                            try {
                                return getListData(s);
                            } finally {
                                if (cursorall != null && !cursorall.isClosed()) {
                                    cursorall.close();
                                }
                                if (mCursor != null && !mCursor.isClosed()) {
                                    mCursor.close();
                                }
                            }
                        }
                    }
                })
                .onErrorReturn(new Func1<Throwable, ArrayList<?>[]>() {
                    @Override
                    public ArrayList<?>[] call(Throwable throwable) {
                        // A failure yields null, which the subscriber treats like an empty result
                        // and clears the list.
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<?>[]>() {
                    @Override
                    public void call(ArrayList<?>[] arrayLists) {

                        // The progress bar shown at the start is hidden on every outcome.
                        pb.setVisibility(View.GONE);
                        LogUtil.e("设置adapter");
                        if (arrayLists != null) {
                            if (arrayLists[0] != null) {
                                // shownOrderInfos and the adapter receive the same list, so a
                                // group position from the long-click listener indexes the order
                                // shown in that row.
                                shownOrderInfos = (ArrayList<SaleOrderInfo>) arrayLists[0];
                                adapter = new MyHistoryAdapter(HistorySaleActivity.this,
                                        (ArrayList<SaleOrderInfo>) arrayLists[0],
                                        (ArrayList<ArrayList<HashMap<String, String>>>) arrayLists[1]);
                                ll_all.setAdapter(adapter);
                                // Every group is expanded so each order's lines are visible
                                // without tapping.
                                for (int i = 0; i < arrayLists[0].size(); i++) {
                                    ll_all.expandGroup(i);
                                }
                            } else {
                                adapter = null;
                                ll_all.setAdapter(adapter);
                            }
                        } else {
                            adapter = null;
                            ll_all.setAdapter(adapter);
                        }
                    }
                });
    }


    /**
     * Reads the caller's intent extras. Missing ints default to 0, and a missing store id falls
     * back to the application's local store.
     */
    private void initData() {
        Intent intent = this.getIntent();
        type = intent.getIntExtra("type", 0);
        ctmId = intent.getIntExtra("ctmid", 0);
        ctmName = intent.getStringExtra("ctmname");
        billType = intent.getIntExtra("billtype", 0);
        storeId = intent.getIntExtra("storeid",
                publicValuse.getLocalStoreID());
        //0 为销售单 1 是退货
        if (billType == 0) {
            // Any billType other than 0 takes the return title and the XT prefix.
            titleTextView.setText("历史销售");
            billnoS = "XS";
        } else {
            titleTextView.setText("历史退货");
            billnoS = "XT";
        }
    }

    /**
     * Runs the master query and builds one SaleOrderInfo per row. It then fetches each order's
     * detail lines grouped by ware and retail price, and returns the master list and the detail
     * lists as a two-element array. It runs on a background thread, so view changes go through
     * runOnUiThread.
     */
    private ArrayList<?>[] getListData(String s) {
        cursorall = mdb.rawQuery(s, null);
        // Both branches assign a new list, so the list previously handed to the adapter is not
        // cleared here.
        if (saleOrderInfos == null) {
            saleOrderInfos = new ArrayList<SaleOrderInfo>();
            saleOrderInfos.clear();
        } else {
            saleOrderInfos = new ArrayList<SaleOrderInfo>();
        }
        // A null cursor returns null, which the subscriber turns into an empty list.
        if (cursorall == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvshoworno.setVisibility(View.VISIBLE);
                }
            });
            return null;
        }
        // This first visibility update is provisional; it is set again below once orders without
        // details are removed.
        if (cursorall.getCount() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvshoworno.setVisibility(View.VISIBLE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvshoworno.setVisibility(View.GONE);
                }
            });
        }
        if (cursorall.getCount() != 0) {
            while (cursorall.moveToNext()) {
                // Column indexes follow the select list built in getdta, from 0 for billno to 11
                // for usestatecode. Reordering that select requires matching changes here.
                String billno = cursorall.getString(0);
                String ctmid = cursorall.getString(1);
                String ctmname = cursorall.getString(2);
                String storename = cursorall.getString(3);
                String buyer = cursorall.getString(4);
                String buyername = cursorall.getString(5);
                double totalmoney = cursorall.getDouble(6);
                String Usestate = cursorall.getString(7);
                String can = cursorall.getString(8);
                String memo = cursorall.getString(9);
                String stid = cursorall.getString(10);
                String usestatecode = cursorall.getString(11);
                saleOrderInfos.add(new SaleOrderInfo(billno, ctmname,
                        Usestate, buyer, buyername, ctmid, can, memo, stid,
                        storename, totalmoney + "", usestatecode));
            }
        }
        saleOrderInfos1.clear();
        sales = new ArrayList<ArrayList<HashMap<String, String>>>();
        for (int i = 0; i < saleOrderInfos.size(); i++) {
            mCursor = null;
            // The bill type filter matches insertTotmp: 0 becomes in (0,21,23), 1 becomes in
            // (1,12,13), other values compare with =.
            String dd = " = " + billType;
            if (billType == 0) {
                dd = " in (" + 0 + "," + 21 + "," + 23 + ")";
            } else if (billType == 1) {
                dd = " in (" + 1 + "," + 12 + "," + 13 + ")";
            }
            // Rows are grouped by wareid and smlsale, so the same ware at two retail prices yields
            // two lines. The two sum columns add smlnumber and totalsale across a group. The other
            // columns come from one row of the group, as SQLite picks for non-aggregated columns.
            mCursor = mdb.query(
                    "down_saleorder_d",
                    new String[]{"warename", "sum(smlnumber)",
                            "fstpackgene", "sndpackgene",
                            "fstunit", "sndunit",
                            "wareunit", "wareid",
                            "warecode", "fstsale",
                            "smlsale", "fstnumber", "sum(totalsale)",
                            "warebarcode", "warespec", "Memo"},
                    "id = " + saleOrderInfos.get(i).getID()
                            + " and billno like '" + billnoS + "%' and billtype  " + dd, null,
                    "wareid,smlsale", null, null, null);
            ArrayList<HashMap<String, String>> list1 = new ArrayList<HashMap<String, String>>();
            // Orders whose details don't pass the filter are set aside and get no entry in sales,
            // which keeps sales aligned with the remaining orders.
            if (mCursor.getCount() == 0) {
                saleOrderInfos1.add(saleOrderInfos.get(i));
            } else {
                double totalsales = 0;
                while (mCursor.moveToNext()) {
                    HashMap<String, String> hm1 = new HashMap<String, String>();
                    // The summed small-unit count is converted by pubUtils.SmlToFst with the two
                    // pack factors, then formatted with the unit names by FstNumChanToDescNum. An
                    // empty wareunit is replaced with 个.
                    String xiaoliang = pubUtils.FstNumChanToDescNum(
                            pubUtils.SmlToFst(mCursor.getDouble(1),
                                    mCursor.getDouble(2),
                                    mCursor.getDouble(3)),
                            mCursor.getString(4), mCursor.getString(5),
                            mCursor.getString(6).equals("") ? "个" : mCursor
                                    .getString(6));
                    hm1.put("name", mCursor.getString(0));
                    hm1.put("num", xiaoliang);
                    hm1.put("is", "false");
                    hm1.put("wareid", mCursor.getInt(7) + "");
                    hm1.put("fstpackgene", mCursor.getString(2));
                    hm1.put("sndpackgene", mCursor.getString(3));
                    hm1.put("smlnumber", mCursor.getString(1));

                    hm1.put("fstunit", mCursor.getString(4));
                    hm1.put("sndunit", mCursor.getString(5));
                    hm1.put("wareunit", mCursor.getString(6));
                    hm1.put("warecode", mCursor.getString(8));
                    hm1.put("fstsale", mCursor.getString(9));
                    hm1.put("smlsale", mCursor.getString(10));
                    hm1.put("fstnumber", mCursor.getString(11));
                    hm1.put("totalsale", mCursor.getString(12));
                    hm1.put("warebarcode", mCursor.getString(13));
                    hm1.put("warespec", mCursor.getString(14));
                    hm1.put("memo", mCursor.getString(15));


                    // The displayed total is recomputed from the lines, replacing the master row's
                    // value. For lines of 12.3 and 7.25, the sum 19.55 is passed to pubUtils.round
                    // with 2 decimal places.
                    totalsales = totalsales + mCursor.getDouble(12);
                    list1.add(hm1);
                }
                saleOrderInfos.get(i).setTotalMoney(pubUtils.round(totalsales, 2) + "");
                sales.add(list1);
            }
            // Each detail cursor is closed inside the loop, so at most one is open at a time.
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }
        if (saleOrderInfos1.size() > 0) {
            // removeAll receives instances taken from saleOrderInfos itself, so each of them finds
            // a match there.
            saleOrderInfos.removeAll(saleOrderInfos1);
        }
        // The final visibility decision counts only orders that still have detail lines.
        if (saleOrderInfos.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvshoworno.setVisibility(View.GONE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvshoworno.setVisibility(View.VISIBLE);
                }
            });

        }
        // Closing here leaves getdta's finally block with nothing to close on the normal path.
        if (cursorall != null) {
            cursorall.close();
        }

        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        return new ArrayList<?>[]{saleOrderInfos, sales};
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the openDatabase call made in onCreate.
        DatabaseManager.getInstance().closeDatabase();
    }

    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        if (dateMark == 0) {
            etStartDate.setText(pubUtils.getDateString(year, monthOfYear,
                    dayOfMonth));
        } else {
            etEndDate.setText(pubUtils.getDateString(year, monthOfYear,
                    dayOfMonth));
        }
        getHistoryData();
    }

    @Override
    public void handle(String time) {
        if (dateMark == 0) {
            etStartDate.setText(time.split(" ")[0]);
        } else {
            etEndDate.setText(time.split(" ")[0]);
        }
        getHistoryData();
    }
}
