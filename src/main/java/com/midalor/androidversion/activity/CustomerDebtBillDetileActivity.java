/*
 * Shows the detail lines of one debt bill. The bill number, memo and server URL all come from the
 * intent. The number titles the screen and, with the URL, list and refresh layout, is passed to
 * httpConn.getCustomerDebtBill on start and on each pull-to-refresh.
 */
package com.midalor.androidversion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.httpConn;

/**
 *
 * 功能：欠款单据详情
 *
 */
public class CustomerDebtBillDetileActivity extends Activity {

    /**
     * 单据编号
     */
    private String billno;

    /**
     * Handed to getCustomerDebtBill on each load.
     */
    private ListView lv;

    /**
     * 刷新布局
     */
    private SwipeRefreshLayout srf;

    /**
     * 服务器地址
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_customer_debt_bill_detile);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_onlyleft);
        MobileApplication.getInstance().addActivity(this);

        // 标题栏
        TextView tvTitle = (TextView) findViewById(R.id.header_text);
        // 设置标题栏按钮事件
        findViewById(R.id.header_left_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        billno = intent.getStringExtra("billno");
        // With no "billno" extra the title reads "null单据详情", because string concatenation renders
        // null as "null".
        tvTitle.setText(billno + "单据详情");
        String memo = intent.getStringExtra("memo");
        ((TextView) findViewById(R.id.tvMemo)).setText(memo);
        // The server address comes from the caller's intent, not from the application object, so
        // callers must pass "url".
        url = intent.getStringExtra("url");

        lv = (ListView) findViewById(R.id.lv_bill_detile);
        srf = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);

        httpConn.getCustomerDebtBill(CustomerDebtBillDetileActivity.this, billno, url, lv, srf);

        srf.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads with the same bill number and URL read in onCreate.
                httpConn.getCustomerDebtBill(CustomerDebtBillDetileActivity.this, billno, url, lv, srf);
            }
        });

    }
}
