/*
 * Shows the debt of the buyer whose ID the application object holds: a list plus total, due and
 * not-yet-due amounts. onCreate binds the three amount views, the loading view and the refresh
 * layout, then passes them all to httpConn.getCustomerDebt together with the buyer ID and server
 * URL. Pulling to refresh makes the same call again.
 */
package com.midalor.androidversion.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.httpConn;

/**
 *
 * 功能：客户欠款
 *
 */
public class CustomerDebtActivity extends Activity {

    /**
     * Supplies the buyer ID and server URL for every load.
     */
    private CrashApplication publicValues;

    /**
     * 加载中布局
     */
    private View loadingView;

    /**
     * 刷新布局
     */
    private SwipeRefreshLayout srf;

    /**
     * 总额文本框
     */
    private TextView tvTotalMoney;
    /**
     * 到期金额文本框
     */
    private TextView tvDueMoney;
    /**
     * 未到期金额文本框
     */
    private TextView tvNoDueMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_customer_debt);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_onlyleft);
        MobileApplication.getInstance().addActivity(this);

        tvTotalMoney = (TextView) findViewById(R.id.tv_totalmoney);
        tvDueMoney = (TextView) findViewById(R.id.tv_duemoney);
        tvNoDueMoney = (TextView) findViewById(R.id.tv_noduemoney);
        loadingView = findViewById(R.id.rl_isLoading);

        // 标题栏
        TextView tvTitle = (TextView) findViewById(R.id.header_text);
        tvTitle.setText("客户欠款");
        // 设置标题栏按钮事件
        findViewById(R.id.header_left_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        publicValues = (CrashApplication) getApplication();

        srf = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);

        // First load at start; publicValues must be assigned above, because both of these
        // arguments are read from it.
        httpConn.getCustomerDebt(CustomerDebtActivity.this, publicValues.getBuyerID(), publicValues.getSrvUrl(), (ListView) findViewById(R.id.lv_ctm_debt), tvTotalMoney, tvDueMoney, tvNoDueMoney, loadingView, srf);

        srf.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh shows the loading view again if it was hidden before reloading; the
                // loading view and the refresh layout are both passed to getCustomerDebt.
                if (loadingView.getVisibility() == View.GONE) {
                    loadingView.setVisibility(View.VISIBLE);
                }

                httpConn.getCustomerDebt(CustomerDebtActivity.this, publicValues.getBuyerID(), publicValues.getSrvUrl(), (ListView) findViewById(R.id.lv_ctm_debt), tvTotalMoney, tvDueMoney, tvNoDueMoney, loadingView, srf);
            }
        });

    }
}
