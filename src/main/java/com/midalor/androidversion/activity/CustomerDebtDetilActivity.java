/*
 * Shows one customer's debt details. It reads the customer id and name from the launching Intent,
 * sets a custom title bar whose left item closes the screen, and passes the list, loading view and
 * swipe-refresh layout to httpConn.getCustomerDebtDetile along with the buyer id and server URL
 * from the application object. The same call runs once on creation and again on each
 * pull-to-refresh.
 */
package com.midalor.androidversion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.httpConn;

public class CustomerDebtDetilActivity extends Activity {

	private ListView lv;
	private View loadingView;
	private CrashApplication publicValues;
	private String customerid;
	private SwipeRefreshLayout srf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView; the custom title layout is
		// applied just after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 去掉系统的标题栏
		setContentView(R.layout.activity_customer_debt_detil);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_onlyleft);
		MobileApplication.getInstance().addActivity(this);
		TextView title = ((TextView) findViewById(R.id.header_text));
		this.loadingView = this.findViewById(R.id.rl_isLoading);
		title.setText("客户欠款详情");
		findViewById(R.id.header_left_tv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		Intent intent = this.getIntent();
		// Whatever the "customerid" extra holds, including null, is stored and passed on to every
		// load unchanged.
		this.customerid = intent.getStringExtra("customerid");
		((TextView) this.findViewById(R.id.tv_customer_name)).setText(intent
				.getStringExtra("customername"));
		publicValues = (CrashApplication) getApplication();
		lv = (ListView) this.findViewById(R.id.lv_ctm_debt_detile);
		this.srf = (SwipeRefreshLayout) this
				.findViewById(R.id.swiperefreshlayout);
		httpConn.getCustomerDebtDetile(this, publicValues.getBuyerID(),
				publicValues.getSrvUrl(), lv, customerid, loadingView, srf);
		srf.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// If an earlier load left the loading view hidden, it is shown again before the
				// reload starts.
				if (loadingView.getVisibility() == View.GONE) {
					loadingView.setVisibility(View.VISIBLE);
				}
				httpConn.getCustomerDebtDetile(CustomerDebtDetilActivity.this,
						publicValues.getBuyerID(), publicValues.getSrvUrl(), lv,
						customerid, loadingView, srf);
			}
		});
	}
}
