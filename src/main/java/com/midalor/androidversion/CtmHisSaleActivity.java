/*
 * Shows, for one customer, a per-ware summary of either past sales or past orders over a date
 * range, plus the total net amount. On creation it reads the customer id from the intent and sets
 * the range to end today and start one month earlier, a day later. It then starts a load: a
 * progress dialog appears while GetCtmSaleInfosThread runs on the pool. That worker reads both
 * date fields and the style, calls the matching httpConn query and posts the list to handler.
 * handler fills the list, sums the amounts and makes each row open a detail screen. The menu popup
 * switches between sales and orders, and the date picker callback updates a field and reloads.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.utils.ThreadPoolManager;
import com.midalor.androidversion.view.CustomDatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Implements the picker's ResultHandler, so CustomDatePicker reports the chosen time through
 * handle(String).
 */
public class CtmHisSaleActivity extends Activity implements CustomDatePicker.ResultHandler {

    private Button backButton;
    private TextView titleTextView;
    private TextView TotalMoneyTextView;
    private ImageView ivMenu;
    private ListView billsListView;
    private TextView emptyView;
    private SimpleAdapter mAdapter;
    /**
     * Rows read by keys such as wareid, warename, warespec, salenum, salertnnum and netsalesmoney;
     * replaced on every load.
     */
    private ArrayList<HashMap<String, String>> salewareinfos = null;

    private EditText startDateEditText;
    private EditText endDateEditText;
    protected CustomDatePicker customDatePicker1;
    private String currCtmIDString;

    /**
     * Which field the open picker edits: 0 for the start date, 1 for the end date; set before the
     * picker is shown and read in handle.
     */
    private int dateMark = 0;

    /**
     * 0 means history sales and 1 means history orders. It picks the httpConn call and the
     * empty-result toast, and is forwarded to the detail screen.
     */
    private int style = 0;

    /**
     * A new dialog is created for each load; handler cancels whichever one was created last.
     */
    private ProgressDialog pd;
    private String tag = "CtmHisSaleActivity";
    /**
     * Set to true whenever a picker opens and cleared by the first handle call, so each picker
     * session triggers at most one reload.
     */
    private Boolean execMarkBoolean = true;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        // Only what == 0 is handled; the worker always posts that value.
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0: {
                    // 加载数据
                    pd.cancel();
                    salewareinfos = (ArrayList<HashMap<String, String>>) msg.obj;
                    // A null result and an empty list both fall through to the empty-state branch.
                    if (salewareinfos != null && salewareinfos.size() > 0) {

                        emptyView.setVisibility(View.GONE);

                        billsListView.setVisibility(View.VISIBLE);

                        mAdapter = new SimpleAdapter(
                                CtmHisSaleActivity.this,
                                salewareinfos,
                                R.layout.item_ctmhissale_waresum,
                                new String[]{"warename", "warespec", "salenum", "salertnnum", "netsalesmoney"},
                                new int[]{R.id.tvWareName, R.id.tvWareSpec, R.id.tvSaleNum, R.id.tvSalertnNum, R.id.tvNetsalesMoney});
                        billsListView.setAdapter(mAdapter);

                        // Each netsalesmoney value is passed through pubUtils.getdouble and added
                        // up; rows without that key are skipped. The total is shown after
                        // pubUtils.round to two places.
                        double money = 0;

                        for (int i = 0; i < salewareinfos.size(); i++) {
                            String moneystring = salewareinfos.get(i).get("netsalesmoney");

                            if (moneystring != null) {
                                money += pubUtils.getdouble(moneystring);
                            }
                        }

                        TotalMoneyTextView.setText("" + pubUtils.round(money, 2));

                        // The listener is set again on every load. It reads salewareinfos at click
                        // time, so a position always indexes the list currently shown.
                        billsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                                HashMap<String, String> waremap = salewareinfos.get(position);

                                // Date text of the form YYYY-MM-DD is joined into YYYYMMDD. The
                                // text must split on dashes into at least three parts, or the
                                // indexing throws.
                                String sdateString = startDateEditText.getText().toString();
                                String[] sdateList = sdateString.split("-");
                                sdateString = sdateList[0] + sdateList[1] + sdateList[2];
                                String edateString = endDateEditText.getText().toString();
                                String[] edateList = edateString.split("-");
                                edateString = edateList[0] + edateList[1] + edateList[2];

                                String wareid = waremap.get("wareid");
                                String warename = waremap.get("warename");

                                Intent intent = new Intent();
                                intent.putExtra("startdate", sdateString);
                                intent.putExtra("enddate", edateString);
                                intent.putExtra("customerid", currCtmIDString);
                                intent.putExtra("wareid", wareid);
                                intent.putExtra("warename", warename);
                                intent.putExtra("warespece", waremap.get("warespec"));
                                // Passing style lets the detail screen query the same kind of
                                // records, sales or orders.
                                intent.putExtra("style", style);

                                intent.setClass(CtmHisSaleActivity.this, CtmHisSaleWareDetailActivity.class);
                                startActivity(intent);


                            }
                        });
                    } else {
                        // Empty state: the total is reset, the list is hidden and emptyView is
                        // shown, with a toast worded for the current style.
                        TotalMoneyTextView.setText("0.0");

                        billsListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        if (style == 0) {
                            Toast.makeText(CtmHisSaleActivity.this, "无历史销售信息", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(CtmHisSaleActivity.this, "无历史订单信息", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
                }
            }
        }
    };
    /**
     * The application object, cast to CrashApplication, supplies the server URL and buyer ID for
     * the queries.
     */
    private CrashApplication publicValues;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and its layout set
        // with setFeatureInt after it, or the custom title does not apply.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);/**使用自定义标题**/
        setContentView(R.layout.ctmhisquery);/**设置页面布局**/
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title02);/**设置自定义标题布局**/

        //将当前activity添加到集合中
        MobileApplication.getInstance().addActivity(this);

        publicValues = (CrashApplication) getApplication();

        backButton = (Button) findViewById(R.id.header_left_tv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTextView = (TextView) findViewById(R.id.header_text);
        titleTextView.setText("历史销售");

        emptyView = (TextView) findViewById(R.id.emptyView);

        Intent intent = getIntent();
        // May be null if the caller did not pass it; the worker sends the buyer ID only when
        // pubUtils.getInt of this value is 0.
        currCtmIDString = intent.getStringExtra("customerid");

        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        TotalMoneyTextView = (TextView) findViewById(R.id.tvTotalMoney);

        billsListView = (ListView) findViewById(R.id.lv_Bills);
        startDateEditText = (EditText) findViewById(R.id.etStartDate);
        endDateEditText = (EditText) findViewById(R.id.etEndDate);

        // End values come from today. Start is computed by adding one day, then subtracting one
        // month: on the 15th of month M, the start becomes the 16th of month M-1. Calendar months
        // are zero-based and are passed that way to pubUtils.getDateString.
        Calendar calendar = Calendar.getInstance();

        int eyear2 = calendar.get(Calendar.YEAR);
        int emonth2 = calendar.get(Calendar.MONTH);
        int eday2 = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DATE, 1);
        calendar.add(Calendar.MONTH, -1);
        int Year2 = calendar.get(Calendar.YEAR);
        int Month2 = calendar.get(Calendar.MONTH);
        int Day2 = calendar.get(Calendar.DAY_OF_MONTH);


        // The picker allows dates from the start of 2000 up to now and opens at the field's
        // current text.
        startDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateMark = 0;
                execMarkBoolean = true;
                String now = pubUtils.getCurrTime("yyyy-MM-dd HH:mm");
                customDatePicker1 = new CustomDatePicker(CtmHisSaleActivity.this, CtmHisSaleActivity.this, "2000-01-01 00:00", now);
                customDatePicker1.showSpecificTime(false); // 不显示时和分
                customDatePicker1.setIsLoop(false); // 不允许循环滚动
                customDatePicker1.show(startDateEditText.getText().toString());
            }
        });

        endDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateMark = 1;
                execMarkBoolean = true;
                String now = pubUtils.getCurrTime("yyyy-MM-dd HH:mm");
                customDatePicker1 = new CustomDatePicker(CtmHisSaleActivity.this, CtmHisSaleActivity.this, "2000-01-01 00:00", now);
                customDatePicker1.showSpecificTime(false); // 不显示时和分
                customDatePicker1.setIsLoop(false); // 不允许循环滚动
                customDatePicker1.show(endDateEditText.getText().toString());
            }
        });

        // Setting the text from code fires no click listener, so the first load is started
        // explicitly below.
        startDateEditText.setText(pubUtils.getDateString(Year2, Month2, Day2));
        endDateEditText.setText(pubUtils.getDateString(eyear2, emonth2, eday2));

        // Must come after both date fields are filled, because the worker reads them to build the
        // query.
        getCtmSaleInfos();
        ivMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu is inflated again on each click, and its radio buttons are preset from
                // the current style.
                final View contentView = LayoutInflater.from(
                        CtmHisSaleActivity.this.getApplicationContext())
                        .inflate(R.layout.menu_layout, null);
                RadioButton historSaleButton = (RadioButton) contentView.findViewById(R.id.rb1);
                RadioButton historOrderButton = (RadioButton) contentView.findViewById(R.id.rb2);
                if (style == 0) {
                    historSaleButton.setChecked(true);
                } else {
                    historOrderButton.setChecked(true);
                }
                // Passing focusable true lets the popup take focus and close when the user touches
                // outside it.
                final PopupWindow popupWindow = new PopupWindow(contentView,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                popupWindow.showAsDropDown(ivMenu);

                // Only rb1's checked state is watched: checking it selects sales and unchecking it
                // selects orders. Either change reloads the data and closes the popup.
                historSaleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            titleTextView.setText("历史销售");
                            style = 0;
                        } else {
                            titleTextView.setText("历史订单");
                            style = 1;
                        }
                        getCtmSaleInfos();
                        popupWindow.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Shows a fresh progress dialog, then hands the query to the shared thread pool.
     */
    private void getCtmSaleInfos() {
        pd = new ProgressDialog(this);
        pd.setTitle("获取历史销售信息");
        pd.setMessage("正在从服务器获取数据，请稍候...");
        pd.show();
        ThreadPoolManager.getInstance().execute(new GetCtmSaleInfosThread());
    }

    /**
     * Runs on a pool thread and reads EditText text, style and currCtmIDString straight from the
     * activity. Its result reaches the UI only through handler.
     */
    class GetCtmSaleInfosThread implements Runnable {

        public void run() {
            Message msg = handler.obtainMessage();
            String sdateString = startDateEditText.getText().toString();
            String[] sdateList = sdateString.split("-");
            sdateString = sdateList[0] + sdateList[1] + sdateList[2];
            String edateString = endDateEditText.getText().toString();
            String[] edateList = edateString.split("-");
            edateString = edateList[0] + edateList[1] + edateList[2];

            ArrayList<HashMap<String, String>> result;
            // The last argument is the buyer ID when currCtmIDString maps to 0 through
            // pubUtils.getInt, and 0 otherwise.
            if (style == 1) {
                result = httpConn.getCtmHisSaleOrdersWareSum(sdateString, edateString, currCtmIDString,
                        publicValues.getSrvUrl(), pubUtils.getInt(currCtmIDString) == 0 ? publicValues.getBuyerID() : 0);
            } else {
                result = httpConn.GetCtmHisSalesWareSum(sdateString, edateString, currCtmIDString,
                        publicValues.getSrvUrl(), pubUtils.getInt(currCtmIDString) == 0 ? publicValues.getBuyerID() : 0);
            }

            // what = 0 matches the only case in handler.
            msg.what = 0;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }


    @Override
    public void handle(String time) {
        if (dateMark == 0) {
            startDateEditText.setText(time.split(" ")[0]);
        } else {
            endDateEditText.setText(time.split(" ")[0]);
        }
        if(execMarkBoolean){
            getCtmSaleInfos();
            execMarkBoolean=false;
        }
    }

}
