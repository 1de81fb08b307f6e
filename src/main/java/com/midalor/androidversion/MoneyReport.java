/*
 * Shows one operator's sales day summary for a chosen date and prints it to a Bluetooth receipt
 * printer. getTotalMoney reads bill_possale_m and bill_possale_d for that date and operator. It
 * writes the totals into the on-screen fields and the saleMoney, cashmoney and two discount
 * fields, then refreshes the bill id list through Sele_ID. The three report builders read those
 * fields back instead of querying again, so totals must be current for the shown date before a
 * report is built; handle recomputes them whenever a date is picked. Printing resolves the saved
 * printer address, connects on a pool thread, then builds and sends the text on the UI thread
 * through send.
 */
package com.midalor.androidversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.midalor.androidversion.view.CustomDatePicker;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * <p>
 * 销售日报：查询并打印某一天当前操作员的销售金额汇总。
 */
public class MoneyReport extends Activity implements CustomDatePicker.ResultHandler {
    /**
     * Holds the report date as text in the ten-character yyyy-MM-dd form; every query compares it
     * with substr(idate,1,10), so any other form would match no bills.
     */
    private EditText dateEditText; // 日期
    private EditText saleMoneyEditText;// 销售总额
    private EditText advMoneyEditText;// 预收货款总额
    private TextView titleTextView;// 标题
    private Button backButton, printButton, printButton1;
    private CrashApplication publicValues;
    /**
     * Filled by getTotalMoney with two-decimal text; the report footers parse or copy this text
     * back, so what is printed is what the screen shows for the last refresh.
     */
    private EditText etTotalMoney, etTotalAgio, etTotalHave, etTotalArrear, etTotalPaid;
    private EditText edt_hhje, edt_dysje, edt_thje, edt_thdysje, edt_sqkje, edt_hdfyje, edt_cashmoney;
    private EditText etAdvAgio;
    private EditText etAddAdvAgio;
    private CheckBox cb_isprint;
    protected CustomDatePicker customDatePicker1;// 单据日期
    /**
     * Value of parameter 620 from normalparasetup, read once in initLisener; only the exact text
     * "0" makes both day report builders add goods lines under each bill.
     */
    private String dayReport_PrintDetailString = "";
    /**
     * Read once from CrashApplication in initView and passed only to getSalersInfos; the day
     * report builders ask publicValues for the same flags each time instead.
     */
    private boolean isPrintBarcode;
    private boolean isPrintAvailableDays;
    /**
     * String _id values of the day's bills, rebuilt by Sele_ID after each totals refresh and
     * handed to MoneyReportDetail as the "ids" extra.
     */
    private ArrayList<String> ids = new ArrayList<String>();
    /**
     * These four running totals are reset and rebuilt by each getTotalMoney call and then read by
     * all three report builders, so they reflect the last date getTotalMoney ran for.
     */
    double saleMoney = 0;
    double cashmoney = 0;
    double advAgioMoney = 0;// 抵预收折扣
    double addadvAgioMoney = 0;// 退货到预收折扣

    /**
     * Opened in onCreate before any query runs and handed back through
     * DatabaseManager.closeDatabase in onDestroy.
     */
    private SQLiteDatabase db;// SQLite数据库操作对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title must be requested before setContentView; the title layout itself is
        // applied once the content view exists.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 自定义标题栏
        setContentView(R.layout.moneyreport);
        // The database must be open before initLisener, because initLisener runs getTotalMoney and
        // Sele_ID at once.
        db = DatabaseManager.getInstance().openDatabase(); // 打开数据库
        MobileApplication.getInstance().addActivity(this);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_onlyleft);
        MobileApplication.getInstance().addActivity(this);
        // initView must run first: initLisener attaches listeners to the views found there and
        // immediately writes totals into them.
        initView();// 相关初始化
        initLisener();// 监听

    }

    /** 相关初始化 */
    private void initView() {
        // Today's date seeds the date field, so the first totals shown are for the current day;
        // Calendar.MONTH is zero-based and is passed to pubUtils.getDateString as it is.
        Calendar calendar = Calendar.getInstance();
        int currYear = calendar.get(Calendar.YEAR);
        int currMonth = calendar.get(Calendar.MONTH);
        int currDate = calendar.get(Calendar.DATE);
        publicValues = ((CrashApplication) this.getApplication());
        isPrintBarcode = publicValues.getIsPrintBarcode();
        isPrintAvailableDays = publicValues.getIsPrintAvailableDays();
        backButton = (Button) findViewById(R.id.header_left_tv);
        titleTextView = (TextView) findViewById(R.id.header_text);
        titleTextView.setText("销售日报");
        dateEditText = (EditText) findViewById(R.id.etDate);
        dateEditText.setText(pubUtils.getDateString(currYear, currMonth, currDate));
        printButton = (Button) findViewById(R.id.btnPrintReport);
        printButton1 = (Button) findViewById(R.id.btnPrintReport1);
        etTotalMoney = (EditText) findViewById(R.id.etTotalMoney);
        etTotalAgio = (EditText) findViewById(R.id.etTotalAgio);
        etTotalHave = (EditText) findViewById(R.id.etTotalHave);
        etTotalArrear = (EditText) findViewById(R.id.etTotalArrear);
        etTotalPaid = (EditText) findViewById(R.id.etTotalPaid);
        cb_isprint = (CheckBox) findViewById(R.id.cb_isprint);
        saleMoneyEditText = (EditText) findViewById(R.id.etSaleMoney);
        edt_hhje = (EditText) findViewById(R.id.edt_hhje);
        edt_dysje = (EditText) findViewById(R.id.edt_dysje);
        edt_thje = (EditText) findViewById(R.id.edt_thje);
        edt_thdysje = (EditText) findViewById(R.id.edt_thdysje);
        edt_sqkje = (EditText) findViewById(R.id.edt_sqkje);
        edt_hdfyje = (EditText) findViewById(R.id.edt_hdfyje);
        advMoneyEditText = (EditText) findViewById(R.id.etTotalMoney1);

        edt_cashmoney = (EditText) findViewById(R.id.edt_cashmoney);

        etAdvAgio = (EditText) findViewById(R.id.etAdvAgio);
        etAddAdvAgio = (EditText) findViewById(R.id.etAddAdvAgio);
    }

    /** 监听 */
    private void initLisener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoneyReport.this.finish();
            }
        });

        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = pubUtils.getCurrTime("yyyy-MM-dd HH:mm");// 当前时间
                // The picker allows dates from the fixed start up to the current time and opens on
                // the date already in the field; the picked value comes back through handle.
                customDatePicker1 = new CustomDatePicker(MoneyReport.this, MoneyReport.this, "2000-01-01 00:00", date);
                customDatePicker1.showSpecificTime(false); // 不需要显示时和分
                customDatePicker1.setIsLoop(false); // 不允许循环滚动
                customDatePicker1.show(dateEditText.getText().toString());
            }
        });
        //点击显示明细
        etTotalMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button lists the day's bills for the date; the positive button
                // opens goods detail with ids, which is only as fresh as the last getTotalMoney
                // call.
                new AlertDialog.Builder(MoneyReport.this).setMessage("请选择").setNegativeButton("单据明细", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which1) {
                        Intent intent = new Intent(MoneyReport.this, BillQueryMoneyReportActivity.class);
                        intent.putExtra("querydate", dateEditText.getText().toString());
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }).setPositiveButton("商品明细", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(MoneyReport.this, MoneyReportDetail.class).putExtra("idate", dateEditText.getText().toString())
                                .putExtra("ids", ids));
                    }
                }).create().show();
            }
        });
        //打印报表
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the operator's bills of type 0 or 9 on the date, leaving out billstate
                // '02', the same filter the totals use. With a count of zero the user gets a toast
                // and no dialog, so nothing is printed or previewed.
                if (pubUtils.sltGetFieldAsInteger(MoneyReport.this, "bill_possale_m", "ifnull(count(*),0)",//查询销售日报的笔数
                        "(billtype=? or billtype=?) and substr(idate,1,10)=? and billstate<>'02' and operator =" + publicValues.getOperatorID(),
                        new String[] { "0", "9", dateEditText.getText().toString() }) == 0) {
                    ToastUtil.showShort(MoneyReport.this, "没有单据可以打印");
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MoneyReport.this);
                builder.setTitle("温馨提示!").setMessage("请确定是否要打印销售日报！");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm runs the Bluetooth print path; preview builds the same text with
                        // isPreview true and shows it without touching the printer.
                        PrnDayReprot();//打印销售日报函数
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNeutralButton("预览", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the exact setting "58mm" selects the narrow layout; any other paper
                        // width value falls to the 80 mm builder.
                        if (publicValues.getPaperWidth().equals("58mm")) {
                            pubUtils.showPreView(MoneyReport.this,
                                    getDayReportContext(dateEditText.getText().toString(), true));// 生成打印字符串函数
                        } else {
                            pubUtils.showPreView(MoneyReport.this,
                                    getDayReportContext80(dateEditText.getText().toString(), true));// 生成打印字符串函数
                        }
                    }
                });
                Dialog dialog2 = builder.create();
                dialog2.show();
            }
        });
        //打印报表2
        printButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the same bill count check as the day report, so the goods report is also
                // blocked on a day with no bills.
                if (pubUtils.sltGetFieldAsInteger(MoneyReport.this, "bill_possale_m", "ifnull(count(*),0)",//查询商品详情笔数
                        "(billtype=? or billtype=?) and substr(idate,1,10)=? and billstate<>'02' and operator =" + publicValues.getOperatorID(),
                        new String[] { "0", "9", dateEditText.getText().toString() }) == 0) {
                    ToastUtil.showShort(MoneyReport.this, "没有单据可以打印");
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MoneyReport.this);
                builder.setTitle("温馨提示!").setMessage("请确定是否要打印商品详情！");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrnDayReprot1();//打印商品详情函数
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNeutralButton("预览", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // getSalersInfos picks the paper width itself, so the preview needs no
                        // width branch here.
                        pubUtils.showPreView(MoneyReport.this, getSalersInfos(true));
                    }
                });
                Dialog dialog2 = builder.create();
                dialog2.show();
            }
        });
        // Read once at setup; a changed parameter takes effect only when the activity is created
        // again.
        dayReport_PrintDetailString = pubUtils.sltGetFieldAsString(this, "normalparasetup", "paravalue", "code=?", new String[] { "620" });//查询日报是否打印商品明细的参数

        // Totals are loaded before printer settings; getTotalMoney also fills ids through Sele_ID,
        // so the detail dialog works without a date change.
        getTotalMoney();//查询页面合计数据
        // Loads btAdr, which SrhBTDevices needs before any print; an unset printer leaves it as
        // the empty default.
        LoadData();
        // A null adapter means no Bluetooth on the device: the toast warns, onStart skips its
        // prompt and SrhBTDevices refuses to print.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG).show();
        }
        // Mirrors the checkbox into isPrint on every change.
        cb_isprint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isPrint = true;
                } else {
                    isPrint = false;
                }
            }

        });
    }


    @Override
    public void onStart() {

        // The "blooth" flag defaults to true, so the enable prompt appears on each start while
        // Bluetooth is off, until the user taps ignore, which stores false and stops later
        // prompts.
        SharedPreferences read = getSharedPreferences("blooth", MODE_PRIVATE);
        boolean isopen = read.getBoolean("blooth", true);
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled() && isopen) {
            new AlertDialog.Builder(this).setTitle("温馨提示!").setMessage("蓝牙未连接，是否连接").setPositiveButton("连接", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system request to switch Bluetooth on; the print path uses the
                    // same helper when the adapter is off.
                    openBluetooth(MoneyReport.this);

                }
            }).setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getSharedPreferences("blooth", MODE_PRIVATE).edit().putBoolean("blooth", false).commit();
                }
            }).create().show();

        }
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
        // isConnection belongs to this instance while the socket and stream are static, so only an
        // activity that connected closes them.
        if (isConnection) {
            disconnect();
        }
        // Pairs with the openDatabase call in onCreate.
        DatabaseManager.getInstance().closeDatabase();// 释放数据库资源
    }

    /**
     * 功能：获得各种金额的总额：销售总额、预收货款总额、实收总额。
     */
    private void getTotalMoney() {
        // 下面的变量顾名思义，不从多说
        double TotalMoney = 0, AgioMoney = 0, FactPay = 0, HaveMoney = 0, ArrearMoney = 0, advMoney = 0, advCutTotal = 0, advAddTotal = 0, hhTotla = 0, thTotal = 0, thddTotal = 0, sqkTotal = 0,  hdfyTotal=0;
        // The four shared totals are reset because the loops below only add to them; without the
        // reset, picking a second date would add onto the first date's amounts.
        saleMoney = 0;
        cashmoney = 0;
        advAgioMoney = 0;
        addadvAgioMoney = 0;
        // Grouped by billtype, so there is at most one row each for types 0 and 9. Every row adds
        // to TotalMoney, and the type 9 row also adds to advMoney. For example, type 0 at 100 and
        // type 9 at 40 give TotalMoney 140 and advMoney 40. The paid sum is factpay minus
        // rtnmoney.
        Cursor tmpCursor = db.rawQuery(
                "select billtype,sum(totalmoney),sum(Agio_Money),sum(factpay-rtnmoney),sum(cutadvcharge),sum(addadvcharge) from bill_possale_m where billtype in(0,9) and substr(idate,1,10)= ? and billstate<>'02' and operator =" + publicValues.getOperatorID() + " group by billtype",
                new String[] { dateEditText.getText().toString() });
        while (tmpCursor.moveToNext()) {
            if (tmpCursor.getInt(0) == 9) {
              advMoney+= tmpCursor.getDouble(1);
            }
            TotalMoney += tmpCursor.getDouble(1);
            AgioMoney += tmpCursor.getDouble(2);
            FactPay += tmpCursor.getDouble(3);
            advCutTotal+= tmpCursor.getDouble(4);
            advAddTotal+= tmpCursor.getDouble(5);
        }
        tmpCursor.close();
        // Second pass: for each qualifying bill id, sum its detail rows by the detail billtype,
        // which the switch below sorts into sale, return, expense and other totals.
        Cursor SelectCustomerid = db.rawQuery("select _id from bill_possale_m where billtype in(9,0) and substr(idate,1,10) = ? and billstate<>'02' and operator =" + publicValues.getOperatorID(),
                new String[] { dateEditText.getText().toString() });
        if (SelectCustomerid.getCount() > 0) {
            while (SelectCustomerid.moveToNext()) {
                int id_id = SelectCustomerid.getInt(0);
                // One query per bill, grouped so each detail billtype of that bill yields one
                // summed row of totalsale and agiomoney.
                Cursor tmp1Helper = db.rawQuery("select billtype,sum(totalsale),sum(agiomoney) from bill_possale_d where id = " + id_id + " group by billtype", null);
                while (tmp1Helper.moveToNext()) {
                    switch (tmp1Helper.getInt(0)) {
                        case 0://销售
                            saleMoney += tmp1Helper.getDouble(1);
                            break;
                        case 1://退货
                            thTotal += tmp1Helper.getDouble(1);
                            break;
                        // Example: a bill whose type 21 rows total 50 sale with 5 discount adds 45
                        // to saleMoney and 5 to advAgioMoney.
                        case 21://销售，折扣计入抵预收折扣
                            saleMoney += tmp1Helper.getDouble(1) - tmp1Helper.getDouble(2); // 取出sum(totalsale)
                            advAgioMoney += tmp1Helper.getDouble(2);
                            break;
                        case 22:
                            saleMoney += tmp1Helper.getDouble(1);
                            break;
                        case 23:
                            saleMoney += tmp1Helper.getDouble(1);
                            break;
                        // Unlike type 21, the full totalsale goes into the return total while the
                        // discount is tracked separately in addadvAgioMoney.
                        case 12://退货，折扣计入退货到预收折扣
                            thTotal += tmp1Helper.getDouble(1);
                            addadvAgioMoney += tmp1Helper.getDouble(2);
                            break;
                        case 42://货抵费用
                            hdfyTotal += tmp1Helper.getDouble(1);
                            break;
                        case 13://退货
                            thTotal += tmp1Helper.getDouble(1);
                            break;
                        case 4://现付费用
                            cashmoney += (tmp1Helper.getDouble(1));
                            break;
                        case 2://还货商品
                            hhTotla += tmp1Helper.getDouble(1);
                            break;
                        case 3://收欠款
                            sqkTotal += tmp1Helper.getDouble(1);
                            break;
                        // Any detail billtype not listed here adds to no total.
                        default:
                            break;
                    }
                }
                tmp1Helper.close();
            }
        }
        // After this, receivable is TotalMoney minus AgioMoney plus advAddTotal minus advCutTotal,
        // and arrears is receivable minus FactPay. For example, 140 total, 5 discount, 10 added
        // and 20 cut give 125, and 100 paid leaves 25 owed.
        SelectCustomerid.close();
        // 计算应收合计
        HaveMoney = TotalMoney-AgioMoney+advAddTotal-advCutTotal;
        // 计算欠款合计
        ArrearMoney = HaveMoney - FactPay;
        // java小数位问题
        DecimalFormat format = new DecimalFormat("0.00");
        //文本框内产生四舍五入的效果
        etTotalMoney.setText(format.format(TotalMoney));
        // DecimalFormat rounds half-even by default, so an exact 0.125 shows as 0.12; the footers
        // later parse this rounded text, not the raw doubles.
        etTotalAgio.setText(format.format(AgioMoney));
        etTotalHave.setText(format.format(HaveMoney));
        etTotalArrear.setText(format.format(ArrearMoney));
        etTotalPaid.setText(format.format(FactPay));
        saleMoneyEditText.setText(format.format(saleMoney));
        edt_hhje.setText(format.format(hhTotla)); // 还货金额
        edt_dysje.setText(format.format(advCutTotal)); // 抵预收金额
        edt_thje.setText(format.format(thTotal)); // 退货金额
        edt_thdysje.setText(format.format(advAddTotal)); // 退货到预收金额
        edt_sqkje.setText(format.format(sqkTotal)); // 收欠款金额
        edt_hdfyje.setText(format.format(hdfyTotal));
        advMoneyEditText.setText(format.format(advMoney));
        edt_cashmoney.setText(format.format(cashmoney));
        etAdvAgio.setText(format.format(advAgioMoney));
        etAddAdvAgio.setText(format.format(addadvAgioMoney));
        // Runs after the date-driven totals so that ids always matches the date just summed.
        Sele_ID();//查询当日单据的_id
    }

    private void Sele_ID() {

        // Cleared first so ids from a previous date do not stay in the list.
        ids.clear();

        SQLiteDatabase db = this.db;
        String salesday = this.dateEditText.getText().toString();
        String operator = String.valueOf(this.publicValues.getOperatorID());
        // Same date, state, operator and type filter as the totals queries, so the ids cover
        // exactly the bills that were summed.
        Cursor cr = db.rawQuery("select _id from bill_possale_m where substr(idate,1,10)= ?" +
                " and billstate<>'02' and operator =" + operator + " and (billtype = 0 or billtype = 9)", new String[] { salesday });
        int count = cr.getCount();
        if (count >= 1) {
            for (int i = 0; i < cr.getCount(); ++i) {
                // A position the cursor cannot reach is skipped instead of reading a stale row.
                if (!(cr.moveToPosition(i))) continue;
                String id = ("" + cr.getInt(cr.getColumnIndex("_id")));

                this.ids.add(id);
            }

        }

        cr.close();
    }

    /**
     * Builds the 58 mm day report text for idate and returns an empty string when the day has no
     * bills. isPreview is true for a preview.
     */
    private String getDayReportContext(String idate, boolean isPreview) {

        StringBuilder printerContext = new StringBuilder();
        Cursor tmpCursor = db.query("bill_possale_m", new String[] { "customer_name", "agio_money", "totalmoney", "factpay", "rtnmoney",
                "_id", "customerid", "idate", "memo" }, "substr(idate,1,10)=? and (billtype=? or billtype=? ) and billstate<>'02' and operator ="
                        + publicValues.getOperatorID(), new String[] { idate, "0", "9" }, null, null,
                "_id", null);
        // With no bills nothing is appended and the result is the empty string, which
        // sendDayReport treats as nothing to send.
        if (tmpCursor.getCount() > 0) {
            printerContext
                    .append(pubUtils.getCustomerPrintString(pubUtils.companyNamePlaceInMiddle_58(publicValues.getHeader1()), publicValues.getPrintTitleFontSize(), publicValues));// 标题
            printerContext.append(pubUtils.companyNamePlaceInMiddle_58(idate + " 销售日报")).append("\n");
            printerContext.append(" ").append("\n");
            printerContext.append("客户/金额 优惠  实收    欠款").append("\n");
            printerContext.append("===============================").append("\n");
            // 下面的变量顾名思义，不从多说
            Double TotalMoney = 0.00, AgioMoney = 0.00, HaveMoney = 0.00, ArrearMoney = 0.00, FactPay = 0.00;
            // java小数截取问题
            DecimalFormat format = new DecimalFormat("0.00");
            // Day-wide sums of the pay rows with payrcv_id 100 and 101, printed in the footer; the
            // per-bill values below only feed that bill's line and its goods detail.
            double totalPrepay = 0.00;// 抵预收合计
            double totalreturnPrepay = 0.00;// 退货到预收合计
            while (tmpCursor.moveToNext()) {

                Cursor tmpCursor1 = db.rawQuery(" select money,payrcv_id from bill_possale_pay1 where id = " + tmpCursor.getInt(tmpCursor.getColumnIndex("_id")), null);
                double prepay = 0.00;// 抵预收
                double returnPrepay = 0.00;// 退货到预收
                while (tmpCursor1.moveToNext()) {
                    // If a bill has several matching pay rows, prepay or returnPrepay keeps the
                    // last row's money for this bill, while the day total adds every row.
                    if (tmpCursor1.getInt(tmpCursor1.getColumnIndex("payrcv_id")) == 100) {// 抵预收
                        prepay = tmpCursor1.getDouble(tmpCursor1.getColumnIndex("money"));
                        totalPrepay += prepay;
                    } else if (tmpCursor1.getInt(tmpCursor1.getColumnIndex("payrcv_id")) == 101) {// 退货到预收
                        returnPrepay = tmpCursor1.getDouble(tmpCursor1.getColumnIndex("money"));
                        totalreturnPrepay += returnPrepay;
                    }
                }
                tmpCursor1.close();
                TotalMoney = tmpCursor.getDouble(tmpCursor.getColumnIndex("totalmoney"));
                AgioMoney = tmpCursor.getDouble(tmpCursor.getColumnIndex("agio_money"));// 优惠合计
                tmpCursor.getInt(tmpCursor.getColumnIndex("customerid"));
                // Per-bill example: total 80, discount 5, return to advance 10 and advance cut 20
                // give a receivable of 65; with factpay 50 and rtnmoney 0 the bill owes 15.
                HaveMoney = TotalMoney - AgioMoney;

                HaveMoney = HaveMoney + returnPrepay - prepay;
                FactPay = tmpCursor.getDouble(tmpCursor.getColumnIndex("factpay")) - tmpCursor.getDouble(tmpCursor.getColumnIndex("rtnmoney"));
                ArrearMoney = HaveMoney - FactPay;

                String TotalMoney01 = format.format(TotalMoney); // 金额合计
                String Discount01 = format.format(AgioMoney); // 优惠
                String Receivable01 = format.format(FactPay);// 实收
                String Arrear01 = format.format(ArrearMoney);// 欠款
                // The four columns are padded to 9, 6, 9 and 8 characters. For example, "123.45"
                // gets three spaces to reach 9, and a value already at or above the width, such as
                // "1234567.89", only gets one trailing space, so that line runs wider.
                if (TotalMoney01.length() < 9) {
                    String a = "                                ";
                    TotalMoney01 = TotalMoney01 + a.substring(0, 9 - TotalMoney01.length());
                } else {
                    TotalMoney01 = TotalMoney01 + " ";
                }
                if (Discount01.length() < 6) {
                    String a = "                                ";
                    Discount01 = Discount01 + a.substring(0, 6 - Discount01.length());
                } else {
                    Discount01 = Discount01 + " ";
                }
                if (Receivable01.length() < 9) {
                    String a = "                                ";
                    Receivable01 = Receivable01 + a.substring(0, 9 - Receivable01.length());
                } else {
                    Receivable01 = Receivable01 + " ";
                }
                if (Arrear01.length() < 8) {
                    String a = "                                ";
                    Arrear01 = Arrear01 + a.substring(0, 8 - Arrear01.length());
                } else {
                    Arrear01 = Arrear01 + " ";
                }

                printerContext.append(pubUtils.getCustomerPrintString(tmpCursor.getString(tmpCursor.getColumnIndex("customer_name")),
                        publicValues.getPrintNameFontSize(), publicValues));// 名称
                printerContext.append("\n");
                printerContext.append(TotalMoney01);// 金额合计
                printerContext.append(Discount01);// 优惠
                printerContext.append(Receivable01);// 实收
                printerContext.append(Arrear01);// 欠款
                printerContext.append("\n");
                printerContext.append("销售时间:").append(tmpCursor.getString(tmpCursor.getColumnIndex("idate")));

                String memo = tmpCursor.getString(tmpCursor.getColumnIndex("memo"));
                try {
                    // Only the text before the first "^^^" is printed as the note; a null memo
                    // throws inside the try and is swallowed, so no note line appears.
                    String[] memoStra1 = memo.split("\\^\\^\\^");
                    if (memoStra1 != null && memoStra1.length != 0 && memoStra1[0] != null && !memoStra1[0].equals("")) {
                        printerContext.append("\n").append("备注:").append(memoStra1[0]);
                    }
                } catch (Exception e) {
                }
                // Goods lines for this bill get its id plus its own prepay and returnPrepay, so
                // advance amounts can be shown against that bill's goods.
                if (dayReport_PrintDetailString.equals("0")) {
                    // 商品明细
                    printerContext.append(pubUtils.getWaresPrnContext_58(this, tmpCursor.getInt(tmpCursor.getColumnIndex("_id")), "bill_possale_d", publicValues.getIsPrintBarcode(), publicValues.getIsPrintAvailableDays(), publicValues.getPrintPriceMode(), db, prepay, publicValues,returnPrepay));
                }
                printerContext.append("\n");
                printerContext.append("*******************************").append("\n");
            }
            tmpCursor.close();
            // Footer amounts are parsed back from the screen fields filled by getTotalMoney rather
            // than recomputed; an empty field leaves the amount at 0.
            double sqkTotal = 0.00;// 收欠款金额
            double thTotal = 0.00;// 退货金额
            double hh2 = 0.00;// 还货金额
            double mffyhh_Total = 0;// 货抵费用
            double arrearTotal = 0;// 欠款合计
            if (!TextUtils.isEmpty(edt_sqkje.getText().toString().trim())) {
                sqkTotal = pubUtils.getdouble(edt_sqkje.getText().toString().trim());
            }
            if (!TextUtils.isEmpty(edt_thje.getText().toString().trim())) {
                thTotal = pubUtils.getdouble(edt_thje.getText().toString().trim());
            }
            if (!TextUtils.isEmpty(edt_hhje.getText().toString().trim())) {
                hh2 = pubUtils.getdouble(edt_hhje.getText().toString().trim());
            }
            if (!TextUtils.isEmpty(edt_hdfyje.getText().toString().trim())) {
                mffyhh_Total = pubUtils.getdouble(edt_hdfyje.getText().toString().trim());
            }
            // Arrears and advance receipts are parsed without the empty check; getTotalMoney
            // always writes both fields.
            arrearTotal = pubUtils.getdouble(etTotalArrear.getText().toString().trim());
            double Advcharge_totalmoney = pubUtils.getdouble(advMoneyEditText.getText().toString().trim());// 预收货款总额
            // The paid total is printed again at the money font size as the amount to hand in.
            printerContext.append(pubUtils.getCustomerPrintString("应缴金额:" + etTotalPaid.getText(), publicValues.getPrintMoneyFontSize(),
                    publicValues));
            printerContext.append("-------------------------------").append("\n");
            printerContext.append("金额合计：").append(etTotalMoney.getText().toString()).append("\n");
            // Lines whose amount is exactly 0 are left out; the two discount lines are always
            // printed, even at 0.
            printerContext.append(saleMoney == 0 ? "" : "销售金额(+): " + format.format(saleMoney) + "\n");
            printerContext.append(Advcharge_totalmoney == 0 ? "" : "预收货款(+):" + pubUtils.round(Advcharge_totalmoney, 2) + "\n");
            printerContext.append(totalPrepay == 0 ? "" : "销售抵预收(-):" + pubUtils.round(totalPrepay, 2) + "\n");
            printerContext.append("抵预收折扣(0)：").append(pubUtils.round(advAgioMoney, 2)).append("\n");
            printerContext.append(totalreturnPrepay == 0 ? "" : "退货到预收(+):" + pubUtils.round(totalreturnPrepay, 2) + "\n");
            printerContext.append("退货到预收折扣(0)：").append(pubUtils.round(addadvAgioMoney, 2)).append("\n");
            printerContext.append(sqkTotal == 0 ? "" : "收欠款金额(+):" + pubUtils.round(sqkTotal, 2) + "\n");
            printerContext.append(thTotal == 0 ? "" : "退货金额(-)：" + pubUtils.round(thTotal, 2) + "\n");
            printerContext.append(hh2 == 0 ? "" : "还货金额(0)：" + pubUtils.round(hh2, 2) + "\n");
            printerContext.append(mffyhh_Total == 0 ? "" : "货抵费用(0)：" + pubUtils.round(mffyhh_Total, 2) + "\n");
            printerContext.append(cashmoney == 0 ? "" : "现付费用(-)：" + format.format(cashmoney) + "\n");
            printerContext.append("优惠合计(-)：").append(etTotalAgio.getText().toString()).append("\n");
            printerContext.append("应收合计：").append(etTotalHave.getText().toString()).append("\n");
            printerContext.append("实收合计：").append(etTotalPaid.getText().toString()).append("\n");
            printerContext.append(arrearTotal == 0 ? "" : "欠款合计：" + pubUtils.round(arrearTotal, 2) + "\n");
            printerContext.append("-------------------------------").append("\n");
            printerContext.append("打印时间：").append(pubUtils.getCurrTime("yyyy-MM-dd HH:mm:ss")).append("\n");
            printerContext.append("打印人：").append(publicValues.getOperatorName()).append("\n");
            // Three blank lines feed paper past the tear bar; send adds three more newlines.
            printerContext.append(" ").append("\n");
            printerContext.append(" ").append("\n");
            printerContext.append(" ").append("\n");

        } else {
            tmpCursor.close();
        }

        String printContext = printerContext.toString();
        if (isPreview) {
            if (publicValues.getPrintFontSize() == 1) {
                // Preview strips the fixed two-byte sequence and the font size command strings
                // from pubUtils.getFontSizeCmd so the dialog shows plain text; when the font size
                // setting is 1, the size-1 command is stripped as well.
                printContext = printContext.replaceAll(new String(new byte[] { 27, 64 }), "").replaceAll(pubUtils.getFontSizeCmd(1, publicValues), "")
                        .replaceAll(pubUtils.getFontSizeCmd(0, publicValues), "");
            } else {
                printContext = printContext.replaceAll(new String(new byte[] { 27, 64 }), "").replaceAll(pubUtils.getFontSizeCmd(0, publicValues), "");
            }
        }
        return printContext;
    }

    /** *****************************80打印**************************************** */
    private String getDayReportContext80(String idate, boolean isPreview) {
        // Follows the 58 mm builder step by step but uses wider columns and separators, the 80 mm
        // title and goods helpers, and indents the date line with spaces before the 58 mm centring
        // helper.
        StringBuffer printerContext = new StringBuffer();
        Cursor tmpCursor = db.query("bill_possale_m", new String[] { "customer_name", "agio_money", "totalmoney", "factpay", "rtnmoney",
                "_id", "customerid", "idate", "memo" }, "substr(idate,1,10)=? and (billtype=? or billtype=? ) and billstate<>'02' and operator ="
                        + publicValues.getOperatorID(), new String[] { idate, "0", "9" }, null, null,
                "_id", null);
        if (tmpCursor.getCount() > 0) {
            printerContext
                    .append(pubUtils.getCustomerPrintString(pubUtils.companyNamePlaceInMiddle_80(publicValues.getHeader1()), publicValues.getPrintTitleFontSize(), publicValues));// 标题
            printerContext.append(pubUtils.companyNamePlaceInMiddle_58("         " + idate + " 销售日报")).append("\n");
            printerContext.append(" ").append("\n");
            printerContext.append("客户/金额     优惠       实收        欠款").append("\n");
            printerContext.append("==============================================").append("\n");
            // 下面的变量顾名思义，不从多说
            Double TotalMoney = 0.00, AgioMoney = 0.00, HaveMoney = 0.00, ArrearMoney = 0.00, FactPay = 0.00;
            // java小数截取问题
            DecimalFormat format = new DecimalFormat("0.00");
            double totalPrepay = 0.00;// 抵预收合计
            double totalreturnPrepay = 0.00;// 退货到预收合计
            while (tmpCursor.moveToNext()) {

                Cursor tmpCursor1 = db.rawQuery(" select money,payrcv_id from bill_possale_pay1 where id = " + tmpCursor.getInt(tmpCursor.getColumnIndex("_id")), null);
                double prepay = 0.00;// 抵预收
                double returnPrepay = 0.00;// 退货到预收
                while (tmpCursor1.moveToNext()) {
                    if (tmpCursor1.getInt(tmpCursor1.getColumnIndex("payrcv_id")) == 100) {// 抵预收
                        prepay = tmpCursor1.getDouble(tmpCursor1.getColumnIndex("money"));
                        totalPrepay += prepay;
                    } else if (tmpCursor1.getInt(tmpCursor1.getColumnIndex("payrcv_id")) == 101) {// 退货到预收
                        returnPrepay = tmpCursor1.getDouble(tmpCursor1.getColumnIndex("money"));
                        totalreturnPrepay += returnPrepay;
                    }
                }
                tmpCursor1.close();
                TotalMoney = tmpCursor.getDouble(tmpCursor.getColumnIndex("totalmoney"));
                AgioMoney = tmpCursor.getDouble(tmpCursor.getColumnIndex("agio_money"));// 优惠合计
                HaveMoney = TotalMoney - AgioMoney;

                HaveMoney = HaveMoney + returnPrepay - prepay;
                FactPay = tmpCursor.getDouble(tmpCursor.getColumnIndex("factpay")) - tmpCursor.getDouble(tmpCursor.getColumnIndex("rtnmoney"));
                ArrearMoney = HaveMoney - FactPay;

                String TotalMoney01 = format.format(TotalMoney); // 金额合计
                String Discount01 = format.format(AgioMoney); // 优惠
                tmpCursor.getInt(tmpCursor.getColumnIndex("customerid"));
                String Receivable01 = format.format(FactPay);// 实收
                String Arrear01 = format.format(ArrearMoney);// 欠款
                // Column widths here are 14, 10, 11 and 8. The first and last are built by
                // appending spaces and passing the result to pubUtils.ecSubstring with the GBK
                // charset, which send also uses; the middle two are padded with plain substrings.
                // For example, "0.00" becomes 10 characters with six spaces.
                if (TotalMoney01.length() < 14) {
                    TotalMoney01 = pubUtils.ecSubstring(TotalMoney01 + "                ", 14, "GBK");
                } else {
                    TotalMoney01 = TotalMoney01 + " ";
                }
                if (Discount01.length() < 10) {
                    Discount01 = Discount01 + "                                        ".substring(0, 10 - Discount01.length());
                } else {
                    Discount01 = Discount01 + " ";
                }
                if (Receivable01.length() < 11) {
                    Receivable01 = Receivable01 + "                                        ".substring(0, 11 - Receivable01.length());
                } else {
                    Receivable01 = Receivable01 + " ";
                }
                if (Arrear01.length() < 8) {
                    Arrear01 = pubUtils.ecSubstring(Arrear01 + "        ", 8, "GBK");
                } else {
                    Arrear01 = Arrear01 + " ";
                }

                printerContext.append(pubUtils.getCustomerPrintString(tmpCursor.getString(tmpCursor.getColumnIndex("customer_name")),
                        publicValues.getPrintNameFontSize(), publicValues));// 名称
                printerContext.append("\n");
                printerContext.append(TotalMoney01);// 金额合计
                printerContext.append(Discount01);// 优惠
                printerContext.append(Receivable01);// 实收
                printerContext.append(Arrear01);// 欠款
                printerContext.append("\n");
                printerContext.append("销售时间:").append(tmpCursor.getString(tmpCursor.getColumnIndex("idate")));

                String memo = tmpCursor.getString(tmpCursor.getColumnIndex("memo"));
                try {
                    String[] memoStra1 = memo.split("\\^\\^\\^");
                    if (memoStra1 != null && memoStra1.length != 0 && memoStra1[0] != null && !memoStra1[0].equals("")) {
                        printerContext.append("\n").append("备注:").append(memoStra1[0]);
                    }
                } catch (Exception e) {
                }
                if (dayReport_PrintDetailString.equals("0")) {
                    // 商品明细
                    printerContext.append(pubUtils.getWaresPrnContext_80(this, tmpCursor.getInt(tmpCursor.getColumnIndex("_id")), "bill_possale_d", publicValues.getIsPrintBarcode(), publicValues.getIsPrintAvailableDays(), publicValues.getPrintPriceMode(), db, prepay, publicValues,returnPrepay));
                }
                printerContext.append("\n");
                printerContext.append("************************************************").append("\n");
            }
            tmpCursor.close();
            double sqkTotal = 0;// 收欠款金额
            double thTotal = 0;// 退货金额
            double hh2 = 0.00;// 还货金额
            double mffyhh_Total = 0.00;// 货抵费用
            double arrearTotal = 0;// 欠款合计
            if (!TextUtils.isEmpty(edt_sqkje.getText().toString().trim())) {
                sqkTotal = pubUtils.getdouble(edt_sqkje.getText().toString().trim());
            }
            if (!TextUtils.isEmpty(edt_thje.getText().toString().trim())) {
                thTotal = pubUtils.getdouble(edt_thje.getText().toString().trim());
            }
            if (!TextUtils.isEmpty(edt_hhje.getText().toString().trim())) {
                hh2 = pubUtils.getdouble(edt_hhje.getText().toString().trim());
            }

            if (!TextUtils.isEmpty(edt_hdfyje.getText().toString().trim())) {
                mffyhh_Total = pubUtils.getdouble(edt_hdfyje.getText().toString().trim());
            }
            arrearTotal = pubUtils.getdouble(etTotalArrear.getText().toString().trim());
            double Advcharge_totalmoney = pubUtils.getdouble(advMoneyEditText.getText().toString().trim());// 预收货款总额
            printerContext.append(pubUtils.getCustomerPrintString("应缴金额:" + etTotalPaid.getText(), publicValues.getPrintMoneyFontSize(),
                    publicValues));
            printerContext.append("------------------------------------------------").append("\n");
            printerContext.append("金额合计：").append(etTotalMoney.getText().toString()).append("\n");
            printerContext.append(saleMoney == 0 ? "" : "销售金额(+): " + format.format(saleMoney) + "\n");
            printerContext.append(Advcharge_totalmoney == 0 ? "" : "预收货款(+):" + pubUtils.round(Advcharge_totalmoney, 2) + "\n");
            printerContext.append(totalPrepay == 0 ? "" : "销售抵预收(-):" + pubUtils.round(totalPrepay, 2) + "\n");
            printerContext.append("抵预收折扣(0)：").append(pubUtils.round(advAgioMoney, 2)).append("\n");
            printerContext.append(totalreturnPrepay == 0 ? "" : "退货到预收(+):" + pubUtils.round(totalreturnPrepay, 2) + "\n");
            printerContext.append("退货到预收折扣(0)：").append(pubUtils.round(addadvAgioMoney, 2)).append("\n");
            printerContext.append(sqkTotal == 0 ? "" : "收欠款金额(+):" + pubUtils.round(sqkTotal, 2) + "\n");
            printerContext.append(thTotal == 0 ? "" : "退货金额(-)：" + pubUtils.round(thTotal, 2) + "\n");
            printerContext.append(hh2 == 0 ? "" : "还货金额(0)：" + pubUtils.round(hh2, 2) + "\n");
            printerContext.append(mffyhh_Total == 0 ? "" : "货抵费用(0)：" + pubUtils.round(mffyhh_Total, 2) + "\n");
            printerContext.append(cashmoney == 0 ? "" : "现付费用(-)：" + format.format(cashmoney) + "\n");
            printerContext.append("优惠合计(-)：").append(etTotalAgio.getText().toString()).append("\n");
            printerContext.append("应收合计：").append(etTotalHave.getText().toString()).append("\n");
            printerContext.append("实收合计：").append(etTotalPaid.getText().toString()).append("\n");
            printerContext.append(arrearTotal == 0 ? "" : "欠款合计：" + pubUtils.round(arrearTotal, 2) + "\n");
            printerContext.append("------------------------------------------------").append("\n");
            printerContext.append("打印时间：").append(pubUtils.getCurrTime("yyyy-MM-dd HH:mm:ss")).append("\n");
            printerContext.append("打印人：").append(publicValues.getOperatorName()).append("\n");
            printerContext.append(" ").append("\n");
            printerContext.append(" ").append("\n");
            printerContext.append(" ").append("\n");
        }
        String printContext = printerContext.toString();

        if (isPreview) {
            if (publicValues.getPrintFontSize() == 1) {
                printContext = printContext.replaceAll(new String(new byte[] { 27, 64 }), "").replaceAll(pubUtils.getFontSizeCmd(1, publicValues), "")
                        .replaceAll(pubUtils.getFontSizeCmd(0, publicValues), "");
            } else {
                printContext = printContext.replaceAll(new String(new byte[] { 27, 64 }), "").replaceAll(pubUtils.getFontSizeCmd(0, publicValues), "");
            }
        }
        return printContext;
    }

    // 选择打印机
    private BluetoothDevice bluetoothDevice = null;
    private String btAdr;
    private String btName;
    private static BluetoothSocket bluetoothSocket;
    private static OutputStream outputStream;
    private boolean isConnection = false;
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Returns true only when a printer address is saved, the adapter exists and is on, and the
     * address resolves; every false path shows a toast, except a missing adapter, already warned
     * about in initLisener.
     */
    private boolean SrhBTDevices() {// 获取已设定的蓝牙打印机

        String address = btAdr;
        if ("".equals(address)) {
            Toast.makeText(MoneyReport.this, "还没有设定蓝牙打印机！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mBluetoothAdapter == null) {
            return false;
        }

        if (mBluetoothAdapter.isEnabled()) {
            try {
                // getRemoteDevice throws IllegalArgumentException for a malformed address, which
                // is reported as a wrong printer address.
                bluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MoneyReport.this, "蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        } else {

            // startActivityForResult returns at once: printing waits until the user has switched
            // Bluetooth on and prints again.
            openBluetooth(MoneyReport.this);
            try {
                bluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MoneyReport.this, "蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT).show();
                return false;
            }
            ToastUtil.showShort(MoneyReport.this, "蓝牙正在打开，请稍后重新打印！");
            return false;
        }
    }

    // 打开蓝牙设备
    public void openBluetooth(Activity context) {// 打开蓝牙设备
        Intent requestBluetoothOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 1 marks the enable request; the system dialog asks the user to switch
        // Bluetooth on.
        context.startActivityForResult(requestBluetoothOn, 1);
    }

    // 获取蓝牙输出流
    public Boolean connect() {// 连接到蓝牙设备
        if (!isConnection) // 先判断蓝牙连接状态,否则重复连接会造成所有已连接的设备连接错误
        {
            try {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MoneyReport.this, "正在连接设备...", Toast.LENGTH_LONG).show();
                    }
                });
                // Runs on the pool thread started by connectThen; socket creation and connect
                // block until the link is made or fails, which is why every toast here goes
                // through runOnUiThread.
                bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(declare.uuid);
                bluetoothSocket.connect();// 连接
                outputStream = bluetoothSocket.getOutputStream(); // 得到输出流
                // The flag is set only after both the connect and the stream succeed, so send
                // never writes to a half-open link.
                isConnection = true;
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the socket is closed and isConnection stays false; connectThen still
                // runs the print step, which sees the flag and shows its own failure toast.
                if (bluetoothSocket != null) {
                    try {
                        bluetoothSocket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MoneyReport.this, "连接失败！", Toast.LENGTH_SHORT).show();
                    }
                });
                return false;
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    // Shown only when a new link was made; an existing connection skips this block
                    // and returns true.
                    Toast.makeText(MoneyReport.this, bluetoothDevice.getName() + "连接成功！", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return true;
    }

    // 断开蓝牙连接
    public static void disconnect() {// 断开蓝牙连接
        try {
            // Closes the shared socket, then its stream, for whichever activity instance opened
            // them.
            bluetoothSocket.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean isPrint = false;// 打印勾选状态

    // 打印
    private void PrnDayReprot() {

        // The print chain is: check and resolve the printer, connect off the UI thread, then build
        // and send the day report on the UI thread.
        if (!SrhBTDevices()) {
            return;
        }
        connectThen(new Runnable() {
            public void run() {
                sendDayReport();
            }
        });
    }

    private void sendDayReport() {
        // The check runs after the connect attempt, so a failed connect ends here with a toast
        // instead of a send.
        if (isConnection) {
            String msg = "";
            if (publicValues.getPaperWidth().equals("58mm")) {
                msg = getDayReportContext(dateEditText.getText().toString(), false);// 生成打印字符串函数
            } else {
                msg = getDayReportContext80(dateEditText.getText().toString(), false);// 生成打印字符串函数
            }
            if (!"".equals(msg)) {
                // Each copy is a separate send with its own trailing feed and optional cut; a copy
                // count of 0 or less sends nothing.
                for (int i = 0; i < publicValues.getBillCopiesInteger(); i++) {
                    send(msg);
                }
            }
        } else {
            Toast.makeText(MoneyReport.this, "连接蓝牙打印机失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void PrnDayReprot1() {

        if (!SrhBTDevices()) {
            return;
        }
        connectThen(new Runnable() {
            public void run() {
                sendSalersInfos();
            }
        });
    }

    // 连接会阻塞，在线程中连接，连接后回到界面线程打印
    private void connectThen(final Runnable print) {
        // The print step runs on the UI thread once connect returns, whether it succeeded or not;
        // each print step checks isConnection itself.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            public void run() {
                connect();
                runOnUiThread(print);
            }
        });
    }

    private void sendSalersInfos() {
        if (isConnection) {

            // Unlike the day report, the goods report is sent once regardless of the copies
            // setting.
            String msg = getSalersInfos(false);//生成打印字符串函数
            if (!"".equals(msg)) {
                send(msg);
            }

        } else {
            Toast.makeText(MoneyReport.this, "连接蓝牙打印机失败", Toast.LENGTH_SHORT).show();
        }
    }

    private String getSalersInfos(boolean istest) {
        StringBuffer printerContext = new StringBuffer();

        String idate = dateEditText.getText().toString();
        // The first pass only sums the advance amounts across the day's bills; the goods listing
        // below is built per date, not per bill.
        Cursor tmpCursor = db.query("bill_possale_m", new String[] { "customer_name", "agio_money", "totalmoney", "factpay", "rtnmoney",
                "_id", "customerid" }, "substr(idate,1,10)=? and (billtype=? or billtype=? ) and billstate<>'02' and operator ="
                        + publicValues.getOperatorID(), new String[] { idate, "0", "9" }, null, null,
                "_id", null);

        Cursor tmpCursor1 = null;
        double totalPrepay = 0.00;// 抵预收合计
        double totalreturnPrepay = 0.00;// 退货到预收合计

        // Every payrcv_id 100 or 101 row of every bill is added, so these are day-wide totals
        // passed to the goods helper.
        while (tmpCursor.moveToNext()) {//查询抵预收和退货到预收总金额
            tmpCursor1 = db.rawQuery(" select money,payrcv_id from bill_possale_pay1 where id = " + tmpCursor.getInt(tmpCursor.getColumnIndex("_id")), null);
            while (tmpCursor1.moveToNext()) {
                if (tmpCursor1.getInt(tmpCursor1.getColumnIndex("payrcv_id")) == 100) {// 抵预收
                    totalPrepay += tmpCursor1.getDouble(tmpCursor1.getColumnIndex("money"));
                } else if (tmpCursor1.getInt(tmpCursor1.getColumnIndex("payrcv_id")) == 101) {// 退货到预收
                    totalreturnPrepay += tmpCursor1.getDouble(tmpCursor1.getColumnIndex("money"));
                }
            }
            if (!tmpCursor1.isClosed()) {
                tmpCursor1.close();
            }
        }
        tmpCursor.close();

        if (publicValues.getPaperWidth().equals("58mm")) {
            printerContext
                    .append(pubUtils.getCustomerPrintString(pubUtils.companyNamePlaceInMiddle_58(publicValues.getHeader1()),
                            publicValues.getPrintTitleFontSize(), publicValues));// 标题
            printerContext.append(pubUtils.companyNamePlaceInMiddle_58(idate + " 销售日报")).append("\n");
            printerContext.append(" ").append("\n");
            // The goods helper gets 0 and the date rather than a bill id, together with the
            // day-wide advance totals.
            printerContext.append(
                    pubUtils.getWaresPrnContext1_58(this, 0, idate, isPrintBarcode, isPrintAvailableDays,
                            publicValues.getPrintPriceMode(), db, totalPrepay, publicValues,totalreturnPrepay));// 商品明细
            printerContext.append("\n");
            printerContext.append("-------------------------------").append("\n");
        } else {
            printerContext
                    .append(pubUtils.getCustomerPrintString(pubUtils.companyNamePlaceInMiddle_80(publicValues.getHeader1()),
                            publicValues.getPrintTitleFontSize(), publicValues));// 标题
            printerContext.append(pubUtils.companyNamePlaceInMiddle_58("         " + idate + " 销售日报")).append("\n");
            printerContext.append(" ").append("\n");
            printerContext.append(
                    pubUtils.getWaresPrnContext1_80(this, 0, idate, isPrintBarcode, isPrintAvailableDays,
                            publicValues.getPrintPriceMode(), db, totalPrepay, publicValues,totalreturnPrepay));// 商品明细
            printerContext.append("\n");
            printerContext.append("------------------------------------------------").append("\n");
        }

        // Footer amounts are parsed from the screen fields, as in the day reports; empty fields
        // stay 0.
        double sqkTotal = 0.00;// 收欠款金额
        double thTotal = 0.00;// 退货金额
        double hh2 = 0.00;// 还货金额
        double mffyhh_Total = 0;// 货抵费用
        double arrearTotal = 0;// 欠款合计
        if (!TextUtils.isEmpty(edt_sqkje.getText().toString().trim())) {
            sqkTotal = pubUtils.getdouble(edt_sqkje.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(edt_thje.getText().toString().trim())) {
            thTotal = pubUtils.getdouble(edt_thje.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(edt_hhje.getText().toString().trim())) {
            hh2 = pubUtils.getdouble(edt_hhje.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(edt_hdfyje.getText().toString().trim())) {
            mffyhh_Total = pubUtils.getdouble(edt_hdfyje.getText().toString().trim());
        }
        arrearTotal = pubUtils.getdouble(etTotalArrear.getText().toString().trim());
        double Advcharge_totalmoney = pubUtils.getdouble(advMoneyEditText.getText().toString().trim());// 预收货款总额

        // The header lines always end in a newline, so the buffer is never empty here and the
        // footer is always added.
        if (printerContext.length() > 0) {
            printerContext.append("金额合计：").append(etTotalMoney.getText().toString()).append("\n");
            printerContext.append(saleMoney==0 ? "" : "销售金额(+): " + pubUtils.round(saleMoney, 2) + "\n");
            printerContext.append(Advcharge_totalmoney==0 ? "" : "预收货款(+):" + pubUtils.round(Advcharge_totalmoney, 2) + "\n");
            printerContext.append(totalPrepay==0 ? "" : "销售抵预收(-):" + pubUtils.round(totalPrepay, 2) + "\n");
            printerContext.append(totalreturnPrepay == 0 ? "" : "退货到预收(+):" + pubUtils.round(totalreturnPrepay, 2) + "\n");
            printerContext.append(sqkTotal==0 ? "" : "收欠款金额(+):" + pubUtils.round(sqkTotal, 2) + "\n");
            printerContext.append(thTotal==0 ? "" : "退货金额(-)：" + pubUtils.round(thTotal, 2) + "\n");
            printerContext.append(hh2==0 ? "" : "还货金额(0)：" + pubUtils.round(hh2, 2) + "\n");
            printerContext.append(mffyhh_Total==0 ? "" : "货抵费用(0)：" + pubUtils.round(mffyhh_Total, 2) + "\n");
            printerContext.append(cashmoney==0 ? "" : "现付费用(-)：" + pubUtils.round(cashmoney, 2) + "\n");
            printerContext.append("优惠合计(-)：").append(etTotalAgio.getText().toString()).append("\n");
            // This report prints only the advance discount as its discount total; the
            // return-to-advance discount has no line here.
            printerContext.append("折扣合计(0)：").append(pubUtils.round(advAgioMoney, 2)).append("\n");
            printerContext.append("应收合计：").append(etTotalHave.getText().toString()).append("\n");
            printerContext.append("实收合计：").append(etTotalPaid.getText().toString()).append("\n");
            printerContext.append(arrearTotal==0 ? "" : "欠款合计：" + pubUtils.round(arrearTotal, 2) + "\n");
            if (publicValues.getPaperWidth().equals("58mm")) {
                printerContext.append("-------------------------------");
            } else {
                printerContext.append("------------------------------------------------");
            }
            printerContext.append("\n");
            printerContext.append("打印时间：").append(pubUtils.getCurrTime("yyyy-MM-dd HH:mm:ss")).append("\n");
            printerContext.append("打印人：").append(publicValues.getOperatorName()).append("\n");
            printerContext.append(" ").append("\n");
            printerContext.append(" ").append("\n");
            printerContext.append(" ").append("\n");
        }
        tmpCursor.close();

        if (tmpCursor1 != null) {
            tmpCursor1.close();
        }

        String printContext = printerContext.toString();
        // istest plays the same part as isPreview in the day report builders and strips the same
        // control text.
        if (istest) {
            if (publicValues.getPrintFontSize() == 1) {
                printContext = printContext.replaceAll(new String(new byte[] { 27, 64 }), "").replaceAll(pubUtils.getFontSizeCmd(1, publicValues), "")
                        .replaceAll(pubUtils.getFontSizeCmd(0, publicValues), "");
            } else {
                printContext = printContext.replaceAll(new String(new byte[] { 27, 64 }), "").replaceAll(pubUtils.getFontSizeCmd(0, publicValues), "");
            }
        }
        return printContext;
    }

    // 发送打印数据
    public boolean send(String msg) {// 发送消息到蓝牙设备
        if (isConnection) {
            try {

                // Three newlines are added so the last printed line clears the tear bar.
                msg += "\n" + "\n" + "\n";

                // Text is encoded as GBK so the Chinese labels reach the printer in the byte form
                // the column padding was sized for.
                byte[] bb = msg.getBytes("gbk");

                outputStream.write(bb, 0, bb.length); // 输出

                Boolean isRunPaper = publicValues.getIsRunPaper();
                // The cut command is written after the text only when the run-paper setting is on,
                // so each copy from sendDayReport is cut on its own.
                if (isRunPaper) {
                    byte[] buffer = new byte[] { 0x1b, '@', 0x1d, 'V', 'B', 0 }; // 切纸
                    outputStream.write(buffer, 0, buffer.length);
                }
                outputStream.flush();
                return true;

            } catch (IOException e) {
                // A write failure closes the link, so the next print connects again.
                isConnection = false;
                // A write failure clears the flag before closing, so the next print attempt goes
                // through connect again.
                disconnect();
                Toast.makeText(MoneyReport.this, "发送失败！", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(MoneyReport.this, "设备未连接，请重新连接！", Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    @Override
    public void handle(String time) {
        // The picker returns date and time separated by a space; only the date part is kept, so it
        // matches the substr(idate,1,10) filter, and totals plus ids are then recomputed for it.
        dateEditText.setText(time.split(" ")[0]);
        getTotalMoney();
    }

    private void LoadData() {// 读取已设定的蓝牙打印机
        // Printer name and address come from the "config" preferences and default to empty;
        // SrhBTDevices treats an empty address as no printer set.
        SharedPreferences sharPre = getSharedPreferences("config", MODE_PRIVATE);
        btName = sharPre.getString("bluetoothname", "");
        btAdr = sharPre.getString("bluetoothaddress", "");
    }

}
