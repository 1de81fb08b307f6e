/*
 * Shows a server-side sales total over a date range, with a result list and a money total.
 * onCreate finds the views, sets both date fields to today, wires the listeners and runs the first
 * query straight away. Tapping either date field opens a CustomDatePicker, and dateMark records
 * which field opened it. handle() writes the chosen date into that field and queries again.
 * initDate sends both dates, the buyer id and the server URL to httpConn.getProfitMoney, which
 * fills the list and the total; when there is no network it shows a toast and the empty view
 * instead.
 */
package com.midalor.androidversion.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.view.CustomDatePicker;

import java.util.Calendar;

public class QureyProfitActivity extends Activity implements
		CustomDatePicker.ResultHandler {
	/**
	 * 开始时间日期输入框与结束时间
	 **/
	private EditText startDateEditText;
	private EditText endDateEditText;
	/**
	 * 公用参数
	 */
	private CrashApplication publicValues;
	/**
	 * 返回按钮
	 */
	private Button backButton;
	/**
	 * 标题Textview
	 */
	private TextView titleTextView;
	/**
	 * ListView 显示有没有单据组件
	 **/
	private TextView emptyView;
	/**
	 * 利润
	 */
	private TextView tv_totalmoney;
	private ListView lv;
	protected CustomDatePicker customDatePicker1;
	/**
	 * -1 until a date field is tapped, then 0 for the start field and 1 for the end field; handle
	 * treats any value other than 0 as the end field.
	 */
	private int dateMark = -1;
	/**
	 * 客户名称行（本页隐藏）
	 */
	private LinearLayout llShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.billquery);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_onlyleft);
		// 向应用程序列表添加该Activity
		MobileApplication.getInstance().addActivity(this);
		publicValues = (CrashApplication) getApplication();
		initView();
		initLisioner();
		initDate();
	}

	private void initLisioner() {
		// 开始日期输入框的事件的监听器
		startDateEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateMark = 0;
				// A new picker is built on each tap, limited to the range from 2000-01-01 00:00 to
				// the current time and opened at the field's current text.
				customDatePicker1 = new CustomDatePicker(
						QureyProfitActivity.this,
						QureyProfitActivity.this, "2000-01-01 00:00",
						pubUtils.getCurrTime("yyyy-MM-dd HH:mm"));
				customDatePicker1.showSpecificTime(false); // 不显示时和分
				customDatePicker1.setIsLoop(false); // 不允许循环滚动
				customDatePicker1.show(startDateEditText.getText()
						.toString());
			}
		});
		endDateEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateMark = 1;
				customDatePicker1 = new CustomDatePicker(
						QureyProfitActivity.this,
						QureyProfitActivity.this, "2000-01-01 00:00",
						pubUtils.getCurrTime("yyyy-MM-dd HH:mm"));
				customDatePicker1.showSpecificTime(false); // 不显示时和分
				customDatePicker1.setIsLoop(false); // 不允许循环滚动
				customDatePicker1.show(endDateEditText.getText()
						.toString());
			}
		});
		// 返回按钮的事件的监听器
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				QureyProfitActivity.this.finish();
			}
		});
	}

	private void initDate() {
		// The empty view is hidden before the request is sent and is shown only when there is no
		// internet.
		if (NetworkUtils.getIsInterNet()) {
			emptyView.setVisibility(View.GONE);
			// Dashes are removed from both dates, so text in yyyy-MM-dd form is sent as yyyyMMdd.
			httpConn.getProfitMoney(this, new String[] {
					startDateEditText.getText().toString()
							.replaceAll("-", ""),
					endDateEditText.getText().toString()
							.replaceAll("-", "") },
					publicValues.getBuyerID() + "", publicValues.getSrvUrl(), lv, tv_totalmoney);
		} else {
			ToastUtil.showShort(this, "网络异常,请检查网络是否正常");
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void handle(String time) {
		// The picker returns a date and a time separated by a space; only the part before the
		// first space is kept, because the time part is hidden.
		if (dateMark == 0) {
			startDateEditText.setText(time.split(" ")[0]);
		} else {
			endDateEditText.setText(time.split(" ")[0]);
		}
		initDate();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		llShow = (LinearLayout) findViewById(R.id.ll_ctmname);
		llShow.setVisibility(View.GONE);
		// 标题
		titleTextView = (TextView) findViewById(R.id.header_text);
		// 返回按钮
		backButton = (Button) findViewById(R.id.header_left_tv);
		// 日期查询条件输入框
		startDateEditText = (EditText) findViewById(R.id.etStartDate);
		endDateEditText = (EditText) findViewById(R.id.etEndDate);
		emptyView = (TextView) findViewById(R.id.emptyView);// 显示有没有单据
		tv_totalmoney = (TextView) findViewById(R.id.tv_totalmoney);
		lv = (ListView) findViewById(R.id.lv_Bills);
		titleTextView.setText("业务员销售查询");
		// 设置返回按钮文字
		backButton.setText("返回");

		// 获取当前年月日
		Calendar calendar = Calendar.getInstance();
		int mYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0) and is passed unchanged to
		// pubUtils.getDateString.
		int mMonth = calendar.get(Calendar.MONTH);
		int mDay = calendar.get(Calendar.DAY_OF_MONTH);

		startDateEditText.setText(pubUtils.getDateString(mYear, mMonth, mDay));
		endDateEditText.setText(pubUtils.getDateString(mYear, mMonth, mDay));
		((TextView) this.findViewById(R.id.tv_total)).setText("");
		((TextView) this.findViewById(R.id.tv_total1)).setText("");
	}

}
