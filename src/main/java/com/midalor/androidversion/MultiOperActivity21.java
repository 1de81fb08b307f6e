/*
 * Runs a combined sales screen where one customer's sale, special-price, return, returned-goods,
 * exchange, debt-collection and expense pages share one local table, tmp_possale, that holds the
 * entered lines. onCreate adds an action-bar tab and a pager page together for each page the
 * operator's rights and program version allow, so tab positions and page positions stay equal. The
 * save button runs a chain of checks on tmp_possale (entered lines, exchange pairing, gifts,
 * production dates, return-goods limits, stock). It then passes to payMoney, which sums the bill
 * and either opens SalePay2Activity or saves the bill locally. Server calls run on
 * ThreadPoolManager workers that write upDataRtnString and post a message. The handler reads that
 * string on the main thread, so a result is only valid once its message has arrived.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.fragment.FragmentChange;
import com.midalor.androidversion.fragment.FragmentSpecialSale;
import com.midalor.androidversion.utils.BillUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.LogUtil;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Hosts the pages in a NoPreloadViewPager kept in step with action-bar tabs. It reads customer and
 * bill data from the starting Intent and keeps the bill totals between payMoney and the payment or
 * save step.
 */
public class MultiOperActivity21 extends FragmentActivity {
    /**
     * Both tab listeners move this pager, and its page listener moves the tabs back, keeping the
     * two in step.
     */
    private NoPreloadViewPager vp;
    private EditText billMemoEditText;
    private Button backButton, saveButton;
    /**
     * Set to the running instance in onCreate so other screens can reach it statically; it is not
     * cleared here when the activity finishes.
     */
    public static Activity activityMultiOper;
    /**
     * Static, so its value outlives this activity; onCreate sets it to "0" when the Intent carries
     * no "newpaidmoney" extra.
     */
    public static String newpaidmoneyfromsaleorder = "";
    /**
     * Written by the worker threads and read by the handler after their message arrives; "OK"
     * means success, anything else is an error code such as "ERRO", "UPDAERR" or a colon-separated
     * "INSERR" reply.
     */
    private String upDataRtnString = "";
    private String tag = "MultiOperActivity2";
    private TextView titleTextView;
    private FragmentManager fm;
    /**
     * Taken from the "style" extra with 0 as default and exposed through getStyle.
     */
    public int style = 0;
    /**
     * Holds the "_id" extra, stored through setMemo and sent on as "_id" to the payment screen and
     * to the local save.
     */
    private String id;
    /**
     * Never read or written by the code shown here.
     */
    private boolean useState = false;
    private FragmentSale2 fragmentSale;
    private RecoverDebtsFragment fragmentRecoverDebts;
    private PaymentsFragment1 fragmentPayments;
    private FragmentSaleRtn2 fragmentSaleRtn;
    private FragmentSpecialSale fragmentSpecialSale;
    private FragmentRtnGoods3 fragmentRtnGoods;
    private FragmentChange changeFragment;
    private ArrayList<Fragment> fragments;
    private MOFragmentViewPageAdpter fmVpa;
    private ProgressDialog pd;
    private JSONArray saleJsonArray;
    private String billNoString;
    private CrashApplication publicValues;
    private String ctmIDString;
    private String ctmNameString;
    private String ctmDebtString;
    /**
     * The four totals are filled by payMoney from tmp_possale and then read by IntentToSalepay,
     * savedata or the handler, so payMoney must run first.
     */
    private Double totalSaleRtnDouble;
    private Double totalSaleDouble;
    private Double totalMoneyDouble;
    /**
     * The "billtype" extra; when it equals 2, a stock shortfall found in checkStock is not shown
     * and saving goes on.
     */
    private int billtypefromedit2;
    /**
     * Sum of totalsale over rows of billtype 12, computed in payMoney and passed on as the advance
     * charge.
     */
    double totalSaleRtnAbvDouble = 0;
    double ctmAdv = 0;
    /**
     * The "isAdv" extra; the value 88 opens the pager at index 3 at the end of onCreate.
     */
    private int isAdv = 0;
    /**
     * Greater than zero when an existing bill is being edited; this changes the title, the back
     * action and the save route through clearDatasFromServer.
     */
    private int billid = 0;
    private String currMobilecode = "";
    private String speceCode = "";
    /**
     * Passed to the exchange page in its argument Bundle and exposed through getChoseBillNo.
     */
    private String chosebillno="";

    /**
     * Reads every Intent extra first, then builds the tabs and fragments, then wires the pager,
     * the custom action bar and the two header buttons. The buttons can only be found after the
     * custom title view has been set.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multioper2);
        //activity收集器
        MobileApplication.getInstance().addActivity(this);
        publicValues = (CrashApplication) MultiOperActivity21.this
                .getApplication();
        // Resets the shared bill type on the application object to 0 every time this screen opens.
        publicValues.setMyBillType(0);
        activityMultiOper = this;
        Intent intent = getIntent();
        String newpaidmoney = intent.getStringExtra("newpaidmoney");
        currMobilecode = intent.getStringExtra("mobilecode");

        billtypefromedit2 = intent.getIntExtra("billtype", 0);


        if (newpaidmoney == null) {
            newpaidmoneyfromsaleorder = "0";
        } else {
            newpaidmoneyfromsaleorder = newpaidmoney;
        }
        setMemo(intent.getStringExtra("_id"));
        String ctmInfo = intent.getStringExtra("ctminfo");
        ctmDebtString = intent.getStringExtra("ctmdebt");
        ctmAdv = intent.getDoubleExtra("adv", 0);

        // ctminfo must be "id,name..."; a null extra or one without a comma throws here and shows
        // a dialog that finishes the activity when confirmed, while onCreate itself goes on with
        // null customer fields.
        try {
            String ctmInfoSplitS[] = ctmInfo.split("\\,");
            ctmIDString = ctmInfoSplitS[0];
            ctmNameString = ctmInfoSplitS[1];
        } catch (Exception e) {
            new AlertDialog.Builder(MultiOperActivity21.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle("温馨提示!").setMessage("获取客户信息失败，请返回重试!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setCancelable(false).create().show();
        }
        isAdv = intent.getIntExtra("isAdv", 0);
        style = intent.getIntExtra("style", 0);
        // billid comes in as a string extra and is converted with pubUtils.getInt before it is
        // used.
        billid = pubUtils.getInt(intent.getStringExtra("billid"));
        // Called with the local store id and billid before any page is created, so the pages are
        // built after it returns.
        pubUtils.getStockInfos(MultiOperActivity21.this, publicValues.getLocalStoreID(), publicValues, billid, false);
        billNoString = intent.getStringExtra("billno");
         try  {
             chosebillno = intent.getStringExtra("chosebillno");
        } catch (Exception e) {
             chosebillno="";
        }
        // Shows "null-综合销售" when the customer split above failed.
        setTitle(ctmNameString + "-综合销售");
        billMemoEditText = (EditText) findViewById(R.id.etBillMemo);
        billMemoEditText.setFocusableInTouchMode(true);
        billMemoEditText.setText(intent.getStringExtra("memo"));
        changeFragment = new FragmentChange();
        // Each block below adds its tab right before adding its fragment, so tab index N always
        // matches page index N; adding one without the other would break the tab and page sync.
        fragments = new ArrayList<Fragment>();
        //检查权限
        if (pubUtils.isGetData(MultiOperActivity21.this, publicValues, 0)) {
            setupTest1();
            fragmentSale = new FragmentSale2();
            fragments.add(fragmentSale);
        }
        if (pubUtils.isGetData(MultiOperActivity21.this, publicValues, 891)) {
            setupTest2();
            fragmentSpecialSale = new FragmentSpecialSale();
            fragments.add(fragmentSpecialSale);
        }
        if (pubUtils.isGetData(MultiOperActivity21.this, publicValues, 895)) {
            setupTest3();
            fragmentSaleRtn = new FragmentSaleRtn2();
            fragments.add(fragmentSaleRtn);
        }
        // Because && binds tighter than ||, program version Z10 adds this page with no right
        // check, while Z08 also needs right 2.
        if (publicValues.getProgVer().equals("Z10") || publicValues.getProgVer().equals("Z08") && pubUtils.isGetData(MultiOperActivity21.this, publicValues, 2)) {
            setupTest4();
            fragmentRtnGoods = new FragmentRtnGoods3();
            fragments.add(fragmentRtnGoods);
        }
        // The exchange tab and page are added for every operator, with no right check.
        setupTest7();
        Bundle bundle = new Bundle();
        bundle.putInt("saleorder", 0);
        bundle.putString("chosebillno", chosebillno);
        // Passed as "id,name,0"; the trailing 0 matches the bundle's saleorder value of 0.
        bundle.putString("ctminfo", ctmIDString + "," + ctmNameString + "," + 0);
        changeFragment.setArguments(bundle);
        fragments.add(changeFragment);
        // Z10 and Z08 always get the debt page; Z06 gets it only with right 3; other versions
        // never get it.
        if (publicValues.getProgVer().equals("Z10") || publicValues.getProgVer().equals("Z08") || ((publicValues.getProgVer().equals("Z06") && pubUtils.isGetData(MultiOperActivity21.this, publicValues, 3)))) {
            setupTest5();
            fragmentRecoverDebts = new RecoverDebtsFragment();
            fragments.add(fragmentRecoverDebts);
        }
        // Needs both a Z10 or Z08 version and right 4.
        if ((publicValues.getProgVer().equals("Z10") || publicValues.getProgVer().equals("Z08")) && pubUtils.isGetData(MultiOperActivity21.this, publicValues, 4)) {
            setupTest6();
            fragmentPayments = new PaymentsFragment1();
            fragments.add(fragmentPayments);
        }

        vp = (NoPreloadViewPager) findViewById(R.id.mo_viewpager);
        fm = getSupportFragmentManager();
        // The adapter holds the same list object, so the pages shown are whatever the blocks above
        // added, in that order.
        fmVpa = new MOFragmentViewPageAdpter(fm, fragments);
        vp.setAdapter(fmVpa);
        // Tab navigation mode must be set before the tabs added above can be shown and selected.
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        // The custom title layout supplies the header back button, title text and save button that
        // are looked up below.
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.title01,
                null);
        getActionBar().setCustomView(mCustomView);

        backButton = (Button) findViewById(R.id.header_left_tv);
        // Goes through clearTmpPosSale so that leaving asks first when lines are still entered.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearTmpPosSale();
            }
        });

        // Stores the customer debt text on the back button as its tag for other code to read.
        backButton.setTag(ctmDebtString);

        titleTextView = (TextView) findViewById(R.id.header_text);
        // An edited bill shows its bill number in a smaller font; a new bill shows the plain
        // screen title.
        if (billid > 0) {
            titleTextView.setTextSize(16);
            titleTextView.setText("销售单 " + billNoString);
        } else {
            titleTextView.setText("综合销售");
        }

        saveButton = (Button) findViewById(R.id.header_right_tv);
        // When money is taken at save time, the button is labelled for collecting payment instead
        // of saving.
        if (publicValues.getIsRcvMoney())
            saveButton.setText("收款");
        // The tag carries the raw ctminfo text followed by ",0".
        saveButton.setTag(ctmInfo + "," + 0);
        buttonOnClick();

        // Set after the adapter and tabs exist, so each page change can select the tab with the
        // same index.
        vp.setOnPageChangeListener(new TestPagerListener());
        // Index 3 is the fourth page actually added, which depends on the rights checked above.
        if (isAdv == 88) {
            vp.setCurrentItem(3);
        }

    }

    /**
     * Gives other classes the paid amount from the order screen without holding a reference to
     * this activity.
     */
    public static String getNewpaidmoneyfromsaleorder() {
        return newpaidmoneyfromsaleorder;
    }

    /**
     * Back runs only for the first key event, so repeats from a held key do not open the dialog
     * twice.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            clearTmpPosSale();
        }
        // Back is consumed and leaves only through clearTmpPosSale; other keys get default
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

    }

    /**
     * When tmp_possale is empty, for example after a save cleared it, the memo box is emptied
     * before the screen shows again.
     */
    @Override
    protected void onStart() {

        if (pubUtils.sltGetFieldAsInteger(MultiOperActivity21.this, "tmp_possale", "ifnull(count(*),0)", null, null) == 0) {
            billMemoEditText.setText("");
        }
        super.onStart();
    }

    /**
     * Leaves at once when tmp_possale is empty; otherwise it asks first, and only "确定" deletes
     * every entered line and finishes.
     */
    private void clearTmpPosSale() {
        // Counts rows with ifnull(count(*),0), so an empty table gives 0 and not null.
        if (pubUtils.sltGetFieldAsInteger(MultiOperActivity21.this, "tmp_possale", "ifnull(count(*),0)", null, null) > 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
            alertDialog.setTitle("询问");
            alertDialog.setMessage("退出将清除已录入商品，是否退出？");
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                    new DialogInterface.OnClickListener() {
                        // Cancelling leaves the lines and the activity as they are.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Every tmp_possale row is deleted, for all pages, not just the
                            // current one.
                            SQLiteDatabase sld = DatabaseManager.getInstance().openDatabase();
                            sld.delete("tmp_possale", null, null);
                            DatabaseManager.getInstance().closeDatabase();
                            // For an edited bill, BillUtils.reSaveBill is called with its id
                            // before the screen closes.
                            if (billid > 0) {
                                BillUtils.reSaveBill(billid, MultiOperActivity21.this.getApplicationContext());
                            }
                            finish();
                        }
                    });
            alertDialog.show();
        } else {
            finish();
        }
    }

    //保存+收款
    public void buttonOnClick() {
        // Each tap runs the checks in a fixed order and stops at the first failing one with a
        // toast or dialog. Only a tap that passes every check reaches payMoney.
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //判断是否录入商品
                if (pubUtils.sltGetFieldAsInteger(MultiOperActivity21.this, "tmp_possale", "ifnull(count(*),0)", null, null) <= 0) {
                    Toast.makeText(MultiOperActivity21.this,
                            "还没录入商品！", Toast.LENGTH_SHORT).show();
                } else {
                    // Rows of billtype 552 and 551 must come together: a tap with 552 rows and no
                    // 551 rows is rejected, and so is the reverse.
                    int rtnoutsum = pubUtils.sltGetFieldAsInteger(getApplicationContext(), "tmp_possale", "ifnull(count(*),0)", "billtype = 552", null);
                    int rtninsum = pubUtils.sltGetFieldAsInteger(getApplicationContext(), "tmp_possale", "ifnull(count(*),0)", "billtype = 551", null);
                    if (rtnoutsum > 0 && rtninsum == 0) {
                        ToastUtil.showShort(getApplicationContext(), "还未添加换入商品");
                        return;

                    } else if (rtnoutsum == 0 && rtninsum > 0) {
                        ToastUtil.showShort(getApplicationContext(), "还未添加换出商品");
                        return;
                    }
                    //获取赠送金额
                    if (pubUtils.isGetData(getApplicationContext(), publicValues, 901)) {
                        Cursor cs = null;
                        SQLiteDatabase db;

                        db = DatabaseManager.getInstance().openDatabase();
                        try {
                            // Grouping by wareid and billtype checks each ware's total per type,
                            // so a ware entered once at 0 and once at 5 under the same type sums
                            // to 5 and passes.
                            cs = db.rawQuery(new StringBuffer("select")
                                    .append(" sum(totalsale),warename")
                                    .append(" from tmp_possale")
                                    .append(" where billtype in (").append(0).append(",").append(21).append(")")
                                    .append(" group by wareid,billtype").toString()
                                    , null);
                            while (cs.moveToNext()) {
                                if (cs.getDouble(0) == 0) {
                                    ToastUtil.showShort(MultiOperActivity21.this, "销售单据只有赠送,无法保存");
                                    // Returning inside try still runs finally, which closes the
                                    // cursor and the database but skips checkStock.
                                    return;
                                }
                            }
                        } catch (Exception ignored) {

                        } finally {
                            if (cs != null) {
                                cs.close();
                            }
                            DatabaseManager.getInstance().closeDatabase();
                        }
                        checkStock();
                    } else {
                        checkStock();
                    }
                }
            }

            // Runs three checks: production dates on returns, return-goods quantities against the
            // customer's remaining prepayment, then stock. Each check opens and closes the
            // database on its own, and any check with a non-empty list shows a dialog and stops
            // before payMoney.
            private void checkStock() {

                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                StringBuilder stringBuilder = new StringBuilder();

                Cursor cs = null;
                // 先判断商品是否需要判断保质期
                boolean choseProductdate = pubUtils.getPermission(getApplicationContext(), "155", publicValues);
                if (publicValues.isAddRtnProduct() && choseProductdate) {
                    //1. 查询有保质期但还未填写生产日期的退货商品
                    try {
                        // Lists return lines of billtype 1 or 12 whose ware has availabledays
                        // above 0 and whose productdate is null or empty.
                        cs = db.rawQuery(new StringBuilder("")
                                .append("select warename from tmp_possale t ")
                                .append("left join wareinfo w on t.wareid = w.id ")
                                .append("where billtype in(").append(1).append(",").append(12).append(") and availabledays >0 ")
                                .append("and length(ifnull(t.productdate,''))=0")
                                .toString(), null);
                        //2. 弹出提示比较
                        while (cs.moveToNext()) {
                            stringBuilder.append(cs.getString(0));
                            stringBuilder.append(" ");
                        }
                    } catch (Exception e) {

                    } finally {
                        if (cs != null) {
                            cs.close();
                        }
                    }
                }
                // Pairs with the open above on both paths, whether or not the date query ran.
                DatabaseManager.getInstance().closeDatabase();
                if (stringBuilder.length() > 0) {
                    new AlertDialog.Builder(MultiOperActivity21.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("以下退货商品还未添加生产日期:").setMessage(stringBuilder)
                            .setPositiveButton("确定", null).setCancelable(false).create().show();
                    return;
                }
                //返货数量判断
                db = DatabaseManager.getInstance().openDatabase();
                //下面做是否大于返货数量的判断
                stringBuilder = new StringBuilder();
                try {
                    // Groups billtype 2 lines by ware and unit price and matches them to
                    // ctm_prepayment_remainder on wareids, price and customer, keeping rows where
                    // the added small-unit quantity exceeds the remaining one. For example, 12
                    // added against 10 remaining is listed as "name 12(10)".
                    cs = db.rawQuery(new StringBuilder()
                            .append("select t.smlnumber addnum,p.smlnumber rtnnum,p.waredesc name,t.warename,t.fstpackgene,t.sndpackgene,")
                            .append("t.fstunit,t.sndunit,t.wareunit from (select sum(smlnumber) smlnumber,fstpackgene,sndpackgene,fstunit,")
                            .append("sndunit,wareunit,smlsale,warename,swwareids,customerid from tmp_possale where billtype = ").append(2)
                            .append(" group by swwareids,smlsale) t left join ctm_prepayment_remainder p on t.swwareids = p.wareids")
                            .append(" and t.smlsale = p.price and t.customerid = p.customerid where addnum > rtnnum").toString(), null);
                    while (cs.moveToNext()) {
                        // Uses waredesc from the remainder table as the name, falling back to the
                        // line's warename when it is empty.
                        stringBuilder.append(TextUtils.isEmpty(cs.getString(2)) ? cs.getString(3) : cs.getString(2));
                        stringBuilder.append(" ");
                        // getDesNum is given the small-unit quantity with the two pack factors and
                        // three unit names to show it in package units.
                        stringBuilder.append(pubUtils.getDesNum(cs.getDouble(0), cs.getDouble(4), cs.getDouble(5), cs.getString(6), cs.getString(7), cs.getString(8), 0));
                        stringBuilder.append("(");
                        stringBuilder.append(pubUtils.getDesNum(cs.getDouble(1), cs.getDouble(4), cs.getDouble(5), cs.getString(6), cs.getString(7), cs.getString(8), 0));
                        stringBuilder.append(")\n");
                    }
                } catch (Exception e) {

                } finally {
                    if (cs != null) {
                        cs.close();
                    }
                    DatabaseManager.getInstance().closeDatabase();
                }
                if (stringBuilder.length() > 0) {
                    new AlertDialog.Builder(MultiOperActivity21.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("以下商品超出还货数量:").setMessage(stringBuilder)
                            .setPositiveButton("确定", null).setCancelable(false).create().show();
                    return;
                }
                // 库存判断：普通商品直接比较库存，组合商品还要计入可拆装的数量
                boolean isStockChk = pubUtils.getPermission(MultiOperActivity21.this, "157", publicValues);
                if (!isStockChk) {
                    stringBuilder = new StringBuilder();
                    db = DatabaseManager.getInstance().openDatabase();
                    Cursor stockCursor = null;
                    try {
                        // Gives each ware's net small-unit quantity in this bill: rows of billtype
                        // 1, 12, 551, 553 and 661 count negative, all others positive. Stock is
                        // the summed batch stock, with negatives shown as 0. The rows are limited
                        // to the local store and exclude combinationsplit_mark 3, which is checked
                        // separately below.
                        stockCursor = db.rawQuery(new StringBuilder()
                                .append("select wareid,warename,sum(case when billtype in(").append(1).append(",").append(12).append(",551,553,661) then -1 ")
                                .append(" else 1 end *smlnumber) as smlnumber,case when stocknum<0 then 0 else stocknum end stocknum,combinationsplit_mark,t.fstpackgene,t.sndpackgene,t.fstunit,t.sndunit,t.wareunit ")
                                .append("from tmp_possale t left join (select s.stocknum stocknum,id,combinationsplit_mark from wareinfo o left join (select sum(stock_num) stocknum,wareid from warebatchtime group by wareid) s on o.id = s.wareid) w on t.wareid = w.id ")
                                .append("where storehouseid =").append(publicValues.getLocalStoreID())
                                .append(" and combinationsplit_mark !=3 group by wareid ")
                                .toString(), null);
                        while (stockCursor.moveToNext()) {
                            //按组合拆分标志分别判断
                            switch (stockCursor.getInt(4)) {
                                case 0:
                                    // Mark 0: a plain ware fails when its net quantity is above
                                    // its own stock, shown as "name need(stock)".
                                    if (stockCursor.getDouble(2) > stockCursor.getDouble(3)) {
                                        stringBuilder.append(stockCursor.getString(1));
                                        stringBuilder.append("  ");
                                        stringBuilder.append(pubUtils.getDesNum(stockCursor.getDouble(2), stockCursor.getDouble(5), stockCursor.getDouble(6), stockCursor.getString(7), stockCursor.getString(8), stockCursor.getString(9), 0));
                                        stringBuilder.append("(");
                                        stringBuilder.append(pubUtils.getDesNum(stockCursor.getDouble(3), stockCursor.getDouble(5), stockCursor.getDouble(6), stockCursor.getString(7), stockCursor.getString(8), stockCursor.getString(9), 0));
                                        stringBuilder.append(")");
                                        stringBuilder.append("\n");
                                    }
                                    break;
                                case 1: {
                                    //可拆装数量取子商品中最少的
                                    Cursor combinationCursor = null;
                                    try {
                                        // Mark 1: the stock that can be made up is the smallest
                                        // value of child stock over the child quantity per parent.
                                        // For example, children with 10 and 6 in stock needing 2
                                        // and 3 each give min(5, 2) = 2, so a parent with 2 in
                                        // stock can cover 4.
                                        combinationCursor = db.rawQuery("select min(stocknum/d_smlnumber) from (select stocknum,id from " +
                                                        "(select case when sum(stock_num)<0 then 0 else sum(stock_num) end  stocknum, wareid id from  warebatchtime group by id) " +
                                                        "where id in (select d_wareid from ware_combinationsplit where m_wareid = " + stockCursor.getInt(0) + "))" +
                                                        "w left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = " + stockCursor.getInt(0)
                                                , null);
                                        if (combinationCursor.moveToFirst()) {
                                            // Fails only when the net quantity exceeds own stock
                                            // plus the made-up amount; the value in brackets shows
                                            // that sum.
                                            if (stockCursor.getDouble(2) > (stockCursor.getDouble(3) + combinationCursor.getDouble(0))) {
                                                stringBuilder.append(stockCursor.getString(1));
                                                stringBuilder.append("  ");
                                                stringBuilder.append(pubUtils.getDesNum(stockCursor.getDouble(2), stockCursor.getDouble(5), stockCursor.getDouble(6), stockCursor.getString(7), stockCursor.getString(8), stockCursor.getString(9), 0));
                                                stringBuilder.append("(");
                                                stringBuilder.append(pubUtils.getDesNum(stockCursor.getDouble(3) + combinationCursor.getDouble(0), stockCursor.getDouble(5), stockCursor.getDouble(6), stockCursor.getString(7), stockCursor.getString(8), stockCursor.getString(9), 0));
                                                stringBuilder.append(")");
                                                stringBuilder.append("\n");
                                            }
                                        }
                                    } catch (Exception e) {
                                        LogUtil.e("出现异常1--" + e.getMessage());
                                    } finally {
                                        if (combinationCursor != null) {
                                            combinationCursor.close();
                                        }
                                    }
                                    break;
                                }
                                case 2: {
                                    //可拆装数量取子商品之和
                                    Cursor combinationCursor = null;
                                    try {
                                        // Mark 2: sums the child ratios instead of taking the
                                        // smallest. With the same numbers, 5 + 2 = 7 is added, so
                                        // 2 in stock covers 9.
                                        combinationCursor = db.rawQuery("select sum(stocknum/d_smlnumber) from (select stocknum,id from " +
                                                        "(select case when sum(stock_num) <0 then 0 else sum(stock_num) end stocknum,wareid id from  warebatchtime group by id) " +
                                                        "where id in (select d_wareid from ware_combinationsplit where m_wareid = " + stockCursor.getInt(0) + "))" +
                                                        "w left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = " + stockCursor.getInt(0)
                                                , null);
                                        if (combinationCursor.moveToFirst()) {
                                            if (stockCursor.getDouble(2) > (stockCursor.getDouble(3) + combinationCursor.getDouble(0))) {
                                                stringBuilder.append(stockCursor.getString(1));
                                                stringBuilder.append("  ");
                                                stringBuilder.append(pubUtils.getDesNum(stockCursor.getDouble(2), stockCursor.getDouble(5), stockCursor.getDouble(6), stockCursor.getString(7), stockCursor.getString(8), stockCursor.getString(9), 0));
                                                stringBuilder.append("(");
                                                stringBuilder.append(pubUtils.getDesNum(stockCursor.getDouble(3) + combinationCursor.getDouble(0), stockCursor.getDouble(5), stockCursor.getDouble(6), stockCursor.getString(7), stockCursor.getString(8), stockCursor.getString(9), 0));
                                                stringBuilder.append(")");
                                                stringBuilder.append("\n");
                                            }
                                        }
                                    } catch (Exception e) {
                                        LogUtil.e("出现异常2--" + e.getMessage());
                                    } finally {
                                        if (combinationCursor != null) {
                                            combinationCursor.close();
                                        }
                                    }
                                    break;
                                }
                                // Mark 3 rows were left out of this query and are checked in the
                                // combination pass below.
                                case 3:
                                    break;
                                //单一型商品的库存判断
                                case 4:
                                    Cursor singleCursor = null;
                                    try {
                                        // For mark 4, finds the parent whose combination_split is
                                        // 1 and whose child is this ware, with the parent's net
                                        // quantity in this bill and the parent's stock.
                                        String text = "select smlnumber,d_smlnumber,case when stocknum<0 then 0 else stocknum end stocknum  from (" +
                                                "select sum(case when billtype in(" + 1 + "," + 12 + ") then -1 " +
                                                " else 1 end *smlnumber) smlnumber,wareid,stocknum" +
                                                " from tmp_possale p join (select sum(stock_num) stocknum,wareid id from  warebatchtime group by id) o on p.wareid = o.id" +
                                                " where storehouseid = " + publicValues.getLocalStoreID() + " group by wareid) t  ";
                                        singleCursor = db.rawQuery(text + "join ware_combinationsplit w on t.wareid = w.m_wareid where combination_split = 1 and d_wareid =" + stockCursor.getInt(0)
                                                , null);
                                        if (singleCursor.moveToFirst()) {
                                            // Parent stock covers the parent's own quantity first,
                                            // and only the uncovered part must come from this
                                            // ware. For example, parent need 5 with stock 3 leaves
                                            // 2.
                                            double d_SmlNumber = singleCursor.getDouble(0);//销售和调出的小计之和
                                            double d_stocknum = singleCursor.getDouble(2);//库存---拆分要预留的数量
                                            //拆分要预留的数量
                                            if (d_stocknum > 0) {
                                                if (d_stocknum < d_SmlNumber) {
                                                    d_SmlNumber -= d_stocknum;
                                                } else {
                                                    d_SmlNumber = 0;
                                                }
                                            }
                                            // The uncovered parent quantity is converted by
                                            // d_smlnumber and added to this ware's own need. For
                                            // example, 2 × 4 + 10 = 18 is compared with this
                                            // ware's stock.
                                            double allSmlNumber = stockCursor.getDouble(2) + d_SmlNumber * singleCursor.getDouble(1);
                                            //进行比较
                                            if (allSmlNumber > 0) {
                                                if (allSmlNumber > stockCursor.getDouble(3)) {
                                                    stringBuilder.append(stockCursor.getString(1));
                                                    stringBuilder.append("  ");
                                                    stringBuilder.append(pubUtils.getDesNum(allSmlNumber, stockCursor.getDouble(5), stockCursor.getDouble(6), stockCursor.getString(7), stockCursor.getString(8), stockCursor.getString(9), 0));
                                                    stringBuilder.append("(");
                                                    stringBuilder.append(pubUtils.getDesNum(stockCursor.getDouble(3), stockCursor.getDouble(5), stockCursor.getDouble(6), stockCursor.getString(7), stockCursor.getString(8), stockCursor.getString(9), 0));
                                                    stringBuilder.append(")");
                                                    stringBuilder.append("\n");
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        LogUtil.e("出现异常4--" + e.getMessage());
                                    } finally {
                                        if (singleCursor != null) {
                                            singleCursor.close();
                                        }
                                    }
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e("出现异常--" + e.getMessage());
                    } finally {
                        if (stockCursor != null) {
                            stockCursor.close();
                        }
                    }

                    //查询组合型商品的库存
                    Cursor combinationCursor = null;
                    try {
                        // Lists each child line of a combination (mark 3) ware with its net
                        // quantity, its own clamped stock, and the parent's stock less the
                        // parent's quantity in tmp_possale. The rows are ordered by parent id so
                        // that one parent's children come together.
                        combinationCursor = db.rawQuery(
                                new StringBuilder("")
                                        .append("select d.wareid,d.warename,sml,m_wareid,d_smlnumber,m_smlnumber,stocknum-ifnull(smlnumber,0),case when dstocknum<0 then 0 else dstocknum end dstocknum,combinationsplit_mark,d.fstpackgene,d.sndpackgene,d.fstunit,d.sndunit,d.wareunit from ")
                                        .append("(select wareid,warename,smlnumber as sml,m_wareid,d_smlnumber,m_smlnumber,")
                                        .append("stocknum,dstocknum,s.combinationsplit_mark,s.fstpackgene,s.sndpackgene,s.fstunit,s.sndunit,s.wareunit from")
                                        .append("( select wareid,warename,smlnumber,m_wareid,d_smlnumber,m_smlnumber,stocknum as dstocknum,combinationsplit_mark,")
                                        .append(" m.fstpackgene,m.sndpackgene,m.fstunit,m.sndunit,m.wareunit from ")
                                        .append("(select wareid,warename,sum(case when billtype in(").append(1).append(",").append(12).append(") then -1 else 1 end *smlnumber) as smlnumber,m_wareid,d_smlnumber,m_smlnumber,")
                                        .append(" fstpackgene,sndpackgene,fstunit,sndunit,wareunit from tmp_possale t left join (select m_wareid,d_wareid,m_smlnumber,d_smlnumber ")
                                        .append("from ware_combinationsplit) w on t.wareid = w.d_wareid group by wareid) m left join wareinfo o on m.wareid = o.id where combinationsplit_mark = 3) s left join wareinfo i on s.m_wareid = i.id order by m_wareid) ")
                                        .append("d left join tmp_possale t on d.m_wareid = t.wareid")
                                        .toString(), null
                        );
                        double stockNum = 0;//拆分后的库存
                        int m_wareid = -1;
                        // stockNum is reset only when the parent id changes, so the children of
                        // one parent draw on the same remaining parent stock in row order.
                        while (combinationCursor.moveToNext()) {
                            int m = combinationCursor.getInt(3);
                            double smlNumbrt = combinationCursor.getDouble(2);//销售和调出的小计之和
                            double allStockNum = combinationCursor.getDouble(7);
                            if (m != m_wareid) {
                                stockNum = combinationCursor.getDouble(6);//父商品扣除本单数量后的库存
                            }
                            //库存不足
                            if (smlNumbrt > allStockNum) {
                                //计算需要拆分的父商品数量
                                double dMau = smlNumbrt - allStockNum;//不足的数量
                                // Shortfall divided by children per parent, times parents per
                                // unit, gives the parents to split. For example, need 10 against
                                // stock 4 with 3 children per parent gives 6 / 3 × 1 = 2 parents,
                                // which is flagged when only 1 remains.
                                double canSplitNum = dMau / combinationCursor.getDouble(4) * combinationCursor.getDouble(5);//需要拆的数量
                                if (canSplitNum > stockNum) {
                                    stringBuilder.append(combinationCursor.getString(1));
                                    stringBuilder.append("  ");//商品名称
                                    stringBuilder.append(pubUtils.getDesNum(dMau, combinationCursor.getDouble(9), combinationCursor.getDouble(10), combinationCursor.getString(11), combinationCursor.getString(12), combinationCursor.getString(13), 0));
                                    stringBuilder.append("(");
                                    // The bracketed amount is the child's own stock plus the
                                    // remaining parent stock converted into children.
                                    stringBuilder.append(pubUtils.getDesNum(allStockNum + stockNum / combinationCursor.getDouble(5) * combinationCursor.getDouble(4), combinationCursor.getDouble(9), combinationCursor.getDouble(10), combinationCursor.getString(11), combinationCursor.getString(12), combinationCursor.getString(13), 0));
                                    stringBuilder.append(")");
                                    stringBuilder.append("\n");
                                }
                                // Subtracted even when already too low, so the next child of the
                                // same parent sees less or negative stock.
                                stockNum -= canSplitNum;
                            }
                            m_wareid = m;
                        }
                    } catch (Exception e) {
                        LogUtil.e("出现异常3--" + e.getMessage());
                    } finally {
                        if (combinationCursor != null) {
                            combinationCursor.close();
                        }
                        // Closes the database opened for the whole stock check, after both passes
                        // have finished.
                        DatabaseManager.getInstance().closeDatabase();
                    }
                    // Shortfalls are not shown when the bill type extra is 2, and the save then
                    // goes straight to payMoney.
                    if (stringBuilder.length() > 0 && billtypefromedit2 != 2) {
                        new AlertDialog.Builder(MultiOperActivity21.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle("以下商品库存不足:").setMessage(stringBuilder)
                                .setPositiveButton("确定", null).setCancelable(false).create().show();
                        return;
                    }
                }
                // Reached only when every check above has passed or was skipped.
                payMoney();
            }
        });
    }

    /**
     * Each setupTest method adds one tab with the shared listener; its position is the number of
     * tabs added before it.
     */
    @SuppressLint("NewApi")
    private void setupTest1() {
        ActionBar.Tab tab = getActionBar().newTab();
        tab.setContentDescription("销售");
        tab.setText("销售");
        tab.setTabListener(mTabListener);
        getActionBar().addTab(tab);
    }

    @SuppressLint("NewApi")
    private void setupTest2() {
        ActionBar.Tab tab = getActionBar().newTab();
        tab.setContentDescription("特价");
        tab.setText("特价");
        tab.setTabListener(mTabListener);
        getActionBar().addTab(tab);
    }

    @SuppressLint("NewApi")
    private void setupTest3() {
        ActionBar.Tab tab = getActionBar().newTab();
        tab.setContentDescription("退货");
        tab.setText("退货");
        tab.setTabListener(mTabListener);
        getActionBar().addTab(tab);
    }

    @SuppressLint("NewApi")
    private void setupTest4() {
        ActionBar.Tab tab = getActionBar().newTab();
        tab.setContentDescription("还货");
        tab.setText("还货");
        tab.setTabListener(mTabListener);
        getActionBar().addTab(tab);
    }

    @SuppressLint("NewApi")
    private void setupTest5() {
        ActionBar.Tab tab = getActionBar().newTab();
        tab.setContentDescription("收欠款");
        tab.setText("收欠款");
        tab.setTabListener(mTabListener);
        getActionBar().addTab(tab);
    }

    @SuppressLint("NewApi")
    private void setupTest6() {
        ActionBar.Tab tab = getActionBar().newTab();
        tab.setContentDescription("付费用");
        tab.setText("付费用");
        tab.setTabListener(mTabListener);
        getActionBar().addTab(tab);
    }

    @SuppressLint("NewApi")
    private void setupTest7() {
        ActionBar.Tab tab = getActionBar().newTab();
        tab.setContentDescription("换货");
        tab.setText("换货");
        tab.setTabListener(mTabListener);
        getActionBar().addTab(tab);
    }

    /**
     * Builds the sales upload array; when it is null, nothing is sent and no progress dialog
     * appears.
     */
    private void upDataToServer() {

        saleJsonArray = pubUtils.getSalesArray(MultiOperActivity21.this, 0, 0);
        if (saleJsonArray != null) {
            pd = new ProgressDialog(MultiOperActivity21.this);
            pd.setTitle("上传数据");
            pd.setMessage("正在上传数据到服务器，请稍候...");
            pd.show();
            // The worker writes upDataRtnString and posts message 0; the dialog opened above is
            // closed by the handler.
            ThreadPoolManager.getInstance().execute(new UpDataToServerThread());
        }
    }

    /**
     * Created during construction on the main thread, so messages from the workers run on the main
     * thread and can touch the views and dialogs.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 is the upload result: "OK" clears the four pending-upload tables.
                case 0:
                    pd.cancel();
                    if ("OK".equals(upDataRtnString)) {
                        Toast.makeText(getApplicationContext(), "上传成功！",
                                Toast.LENGTH_SHORT).show();
                        SQLiteDatabase sld = DatabaseManager.getInstance().openDatabase();
                        sld.delete("tmp_possale_m", null, null);
                        sld.delete("tmp_possale_d", null, null);
                        sld.delete("tmp_possale_pay", null, null);
                        sld.delete("tmp_possale_pay1", null, null);
                        DatabaseManager.getInstance().closeDatabase();
                    } else {

                        // An error reply is split on ':'. For "INSERR", part 2 is an id list and
                        // parts 3 and 4 are the total and failed counts.
                        String upDataRtnStrings[] = upDataRtnString.split("\\:");
                        if ("INSERR".equals(upDataRtnStrings[0])) {
                            String errString = "共上传" + upDataRtnStrings[3] + "张单据，有"
                                    + upDataRtnStrings[4] + "张失败!";
                            String idList;
                            // A malformed id list gives null, and then nothing is deleted.
                            try {
                                idList = toIdList(upDataRtnStrings[2].toString());
                            } catch (NumberFormatException e) {
                                idList = null;
                            }
                            if (idList != null) {
                                SQLiteDatabase sld = DatabaseManager.getInstance().openDatabase();
                                // Deletes every pending row whose id is not in the returned list,
                                // so only the listed bills stay for a later upload.
                                sld.delete("tmp_possale_m", "_id not in ("
                                                + idList + ")",
                                        null);
                                sld.delete("tmp_possale_d", "id not in ("
                                                + idList + ")",
                                        null);
                                sld.delete("tmp_possale_pay", "id not in ("
                                                + idList + ")",
                                        null);
                                sld.delete("tmp_possale_pay1", "id not in ("
                                                + idList + ")",
                                        null);
                                DatabaseManager.getInstance().closeDatabase();
                            }
                        } else {
                            String errString = "上传数据失败("
                                    + upDataRtnStrings[0].toString() + ")!";

                        }
                    }
                    break;
                // Message 100 is the edit-bill reply: "OK" goes on to payment or the local save,
                // "UPDAERR" means the server refuses changes to this bill, and any other value is
                // shown as a connection failure.
                case 100:
                    pd.cancel();
                    if ("OK".equals(upDataRtnString)) {
                        if (publicValues.getIsRcvMoney())
                            IntentToSalepay();
                        else
                            savedata(totalMoneyDouble);
                    } else {
                        if ("UPDAERR".equals(upDataRtnString)) {

                            Toast.makeText(getApplicationContext(), "单据("
                                            + billNoString
                                            + ")不允许修改了！",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "连接服务器失败("
                                            + upDataRtnString + ")！",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
            }
        }

    };

    /**
     * Rebuilds a comma list holding only parsed long values, trimming parts and dropping empty
     * ones. For example, " 3, ,7" becomes "3,7", and any other text throws NumberFormatException
     * to the caller.
     */
    private static String toIdList(String raw) {
        StringBuilder sb = new StringBuilder();
        for (String part : raw.split(",")) {
            String v = part.trim();
            if (v.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(Long.parseLong(v));
        }
        return sb.toString();
    }

    /**
     * Returns the "_id" extra stored through setMemo in onCreate.
     */
    public String getId() {
        return id;
    }

    public int getBillId() {
        return billid;
    }

    /**
     * Despite its name, it stores the given value as id, not as the memo text.
     */
    public void setMemo(String id) {
        this.id = id;
    }

    public String getBillNo() {
        return billNoString;
    }

    public String getChoseBillNo(){
        return chosebillno;
    }

    public int getStyle() {
        return style;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Puts the save button tag back in the "id,name,0" form after state is restored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        saveButton.setTag(ctmIDString + "," + ctmNameString + "," + 0);

    }

    /**
     * Sums tmp_possale in one query: rtntotalsale (types 1, 13), saletotalsale (types 0, 23),
     * rtnabv (type 12), and totalmoney as types 0, 21, 22, 23, 3 minus types 1, 4, 12, 13. For
     * example, a sale of 100 with a return of 30 and 10 of type 12 gives 60.
     */
    private void payMoney() {
        SQLiteDatabase sltDatabase = DatabaseManager.getInstance()
                .openDatabase();
        Cursor cursor = null;
        try {
            cursor = sltDatabase.rawQuery("select "
                            + "ifnull(sum(case when billtype in(" + 1 + ","
                            + 13 + ") then totalsale else 0 end),0) rtntotalsale,"
                            + "ifnull(sum(case when billtype in(" + 0 + ","
                            + 23 + ") then totalsale else 0 end),0) saletotalsale,"
                            + "ifnull(sum(case when billtype = " + 12 + " then totalsale else 0 end),0) rtnabv, "
                            + "ifnull(sum(case when billtype in(" + 0 + ","
                            + 23 + "," + 21 + "," + 22 + ","
                            + 3 + ") then totalsale when billtype in("
                            + 13 + "," + 1 + "," + 12 + "," + 4
                            + ") then -1*totalsale else 0 end),0) totalmoney from tmp_possale",
                    null);
            // The aggregates always return one row, and ifnull turns empty sums into 0.
            cursor.moveToFirst();
            totalSaleRtnDouble = cursor.getDouble(0);
            totalSaleDouble = cursor.getDouble(1);
            totalSaleRtnAbvDouble = cursor.getDouble(2);
            totalMoneyDouble = cursor.getDouble(3);

        } catch (Exception e) {
            // On a query error all four totals become 0 and the flow still goes on.
            totalSaleRtnDouble = 0d;
            totalMoneyDouble = 0d;
            totalSaleDouble = 0d;
            totalSaleRtnAbvDouble = 0d;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }

        // With money taken at save time, the payment screen handles the rest. Otherwise an edited
        // bill first asks the server to release it, and a new bill is saved locally at once.
        if (publicValues.getIsRcvMoney())
            IntentToSalepay();
        else {
            if (billid > 0) {
                clearDatasFromServer();
            } else {
                savedata(totalMoneyDouble);
            }
        }
    }

    /**
     * Rounds the total to 2 places through pubUtils.round, then hands every total, customer,
     * store, memo and bill value to SalePay2Activity. This activity stays open underneath.
     */
    private void IntentToSalepay() {
        totalMoneyDouble = pubUtils.round(totalMoneyDouble, 2);
        Intent intent = new Intent();
        intent.setClass(MultiOperActivity21.this, SalePay2Activity.class);

        intent.putExtra("billtype", 0);
        intent.putExtra("billmoney", totalMoneyDouble);
        intent.putExtra("activity", "MultiOperActivity21");
        intent.putExtra("advcharge", totalSaleRtnAbvDouble);
        intent.putExtra("SaleMoney", totalSaleDouble);
        intent.putExtra("SaleRtnMoney", totalSaleRtnDouble);
        intent.putExtra("adv", ctmAdv);
        intent.putExtra("customerid", pubUtils.getInt(ctmIDString));
        intent.putExtra("customername", ctmNameString);
        intent.putExtra("storename", publicValues.getLocalStoreName());
        intent.putExtra("buyername", publicValues.getBuyerName());
        intent.putExtra("mobilecode", currMobilecode);
        intent.putExtra("_id", getId());
        // An empty memo is sent as "" rather than the raw editor text.
        if (TextUtils.isEmpty(billMemoEditText.getText()))
            intent.putExtra("billmemo", "");
        else
            intent.putExtra("billmemo", billMemoEditText.getText().toString());
        intent.putExtra("billid", billid);
        intent.putExtra("billno", billNoString);

        startActivity(intent);

    }

    /**
     * smnumber is the total of billtype 21 rows. It is passed both as a number and as text, next
     * to the advance total, to the call that moves tmp_possale into the saved tables.
     */
    private void savedata(Double billmoney) {
        double smnumber = pubUtils.sltGetFieldAsDouble(MultiOperActivity21.this, "tmp_possale", "sum(totalsale)", "billtype = ?", new String[]{"21"});
        int a = pubUtils.sqlite_tmp_possaleToPossale(getApplicationContext(), 0, 0, 0, 100, 101, 0d, 0d, 0d, billmoney, 0d, ctmNameString, publicValues.getLocalStoreName(),
                publicValues.getBuyerName(), billMemoEditText.getText() == null ? "" : billMemoEditText
                        .getText().toString(), publicValues.getOperatorCode(), publicValues.getOperatorName(), publicValues.getTerminalNo(), publicValues.getOperatorID(),
                billid, billNoString, id, smnumber, totalSaleRtnAbvDouble, currMobilecode, null, "0", "0", "" + smnumber, "0", "" + totalSaleRtnAbvDouble, publicValues.getLocalStoreID());
        // A result above 0 counts as saved. The upload is tried only when there is internet, and
        // the pages and memo are then refreshed for the next bill.
        if (a > 0) {
            Toast.makeText(MultiOperActivity21.this, "数据已保存到本地",
                    Toast.LENGTH_SHORT).show();
            if (NetworkUtils.getIsInterNet()) {
                upDataToServer();
            }
            // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every
            // page.
            fmVpa.notifyDataSetChanged();
            billMemoEditText.setText("");
        } else {
            pubUtils.errDialog("保存数据失败！", MultiOperActivity21.this);
        }

    }

    /**
     * Used only for edited bills; the worker replies with message 100, and the handler then
     * continues to payment or the local save.
     */
    private void clearDatasFromServer() {

        pd = new ProgressDialog(MultiOperActivity21.this);
        pd.setTitle("修改数据");
        pd.setMessage("正在修改服务器端单据，请稍候...");
        pd.show();
        ThreadPoolManager.getInstance().execute(new ClearDatasFromServerThread());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Selecting a tab moves the pager to the same index; the other two callbacks only log.
     */
    private final ActionBar.TabListener mTabListener = new ActionBar.TabListener() {
        private static final String TAG = "TabListener";

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            Log.d(TAG, "onTabReselected");
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            Log.d(TAG, "onTabSelected()");
            if (vp != null) {
                vp.setCurrentItem(tab.getPosition());
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            Log.d(TAG, "onTabUnselected()");
        }
    };

    class TestPagerListener implements
            NoPreloadViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Selects the tab at the page index, which needs the tab and fragment lists to be built in
         * the same order.
         */
        public void onPageSelected(int pos) {
            getActionBar().selectTab(getActionBar().getTabAt(pos));
        }
    }

    /**
     * Always returns 0, whatever billtype extra started the screen.
     */
    public int getBillType() {
        return 0;
    }

    /**
     * Runs on a pool thread: it checks vendor setup with the local database and uploads only if
     * that check returns "OK", otherwise it records "ERRO". In both cases it sends message 0.
     */
    class UpDataToServerThread implements Runnable {
        @Override
        public void run() {
            // Reads the array built in upDataToServer, which must be set before this task is run.
            String upDataString = saleJsonArray.toString();
            Message msg = handler.obtainMessage();
            SQLiteDatabase sld = DatabaseManager.getInstance().openDatabase();
            // 先判断服务器数据库是否已生成供应商默认仓库等信息
            String haveVdrInfo = pubUtils.isHaveVdrInfo(MultiOperActivity21.this, publicValues, sld);
            DatabaseManager.getInstance().closeDatabase();
            if (haveVdrInfo.equals("OK")) {
                upDataRtnString = httpConn.upDataToServer("SALES", upDataString, publicValues.getSrvUrl());
            } else {
                upDataRtnString = "ERRO";
            }
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * Needs a connection and a successful ping before the server call; either failure records
     * "ERRO". The reply is always posted as message 100.
     */
    class ClearDatasFromServerThread implements Runnable {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            if (NetworkUtils.isConnected()) {
                if (NetworkUtils.isAvailableByPing()) {
                    upDataRtnString = httpConn.editDatasFromServer(billNoString,
                            publicValues.getOperatorID() + "", publicValues.getPdaImei(),
                            1, publicValues.getSrvUrl());
                } else {
                    upDataRtnString = "ERRO";
                }
            } else {
                upDataRtnString = "ERRO";
            }
            msg.what = 100;
            handler.sendMessage(msg);
        }
    }

    // 初始化ViewPager适配器
    public class MOFragmentViewPageAdpter extends FragmentPagerAdapter {
        private FragmentManager fm;
        private ArrayList<Fragment> fragments;

        public MOFragmentViewPageAdpter(FragmentManager fm,
                                        ArrayList<Fragment> fragments) {
            super(fm);
            this.fm = fm;
            this.fragments = fragments;
        }

        /**
         * Removes the old fragments from the manager and runs the removal at once before swapping
         * the list, so the new fragments do not meet the old ones still attached.
         */
        public void setFragments(ArrayList<Fragment> fragments) {
            if (this.fragments != null) {
                android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : this.fragments) {
                    ft.remove(f);
                }
                ft.commit();
                fm.executePendingTransactions();
            }
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        /**
         * 根据position 返回位置的Fragment
         *
         * @param position
         * @return
         */
        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment at that index, so pages are never created here.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed, so notifyDataSetChanged re-attaches all pages and not
            // just new ones.
            return POSITION_NONE;
        }

    }

}
