/*
 * Shows a customer's ledger for a date range that defaults to the month ending today. The customer
 * id and name come from Intent extras. initView binds the views, fills in the default dates, loads
 * once, then connects both date fields to a single shared CustomDatePicker. The picker's handle
 * callback writes the chosen date into the field picked by dateMark and reloads. getWastBook
 * passes compact dates, the server URL, the list, three total text views and the empty view to
 * httpConn.getCustomerWastBook.
 */
package com.midalor.androidversion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.view.CustomDatePicker;

import java.util.Calendar;

public class CustomerWastBookActivity extends Activity implements
		CustomDatePicker.ResultHandler {

	private ListView lv;
	private CrashApplication publicValues;
	private String ctmId;
	private String ctmName;
	private ProgressBar pb;
	private TextView tvEmpty;
	private TextView tvAdd;
	private TextView tvCut;
	private TextView tvMoney;
	private EditText startDateEditText;
	private EditText endDateEditText;
	private CustomDatePicker customDatePicker1;
	private int dateMark = 0;// 0表示选择的是开始日期，1表示选择的是结束日期

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 去掉系统的标题栏
		setContentView(R.layout.activity_customer_wast_book);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_onlyleft);
		publicValues = (CrashApplication) getApplication();
		Intent intent = getIntent();
		// The id stays a String and is passed to the request unparsed.
		this.ctmId = intent.getStringExtra("ctmid");
		this.ctmName = intent.getStringExtra("ctmname");
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.header_text);
		title.setText("往来单位台账");
		((TextView) findViewById(R.id.tvName)).setText(this.ctmName);
		startDateEditText = (EditText) findViewById(R.id.etStartDate);
		endDateEditText = (EditText) findViewById(R.id.etEndDate);
		pb = (ProgressBar) findViewById(R.id.pb_isLoading);
		tvEmpty = (TextView) findViewById(R.id.emptyView);
		lv = (ListView) findViewById(R.id.lv_Bills);
		tvAdd = (TextView) findViewById(R.id.tvadd);
		tvCut = (TextView) findViewById(R.id.tvcut);
		tvMoney = (TextView) findViewById(R.id.tvmoney);
		findViewById(R.id.header_left_tv).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		Calendar now = Calendar.getInstance();
		int nowYear = now.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH);
		int nowDay = now.get(Calendar.DAY_OF_MONTH);
		String nowTime = pubUtils.getCurrTime("yyyy-MM-dd HH:mm");
		// The picker is built once here and reused for both fields, so its upper bound is the time
		// this screen opened.
		customDatePicker1 = new CustomDatePicker(this, this,
				"2000-01-01 00:00", nowTime);
		customDatePicker1.showSpecificTime(false);
		customDatePicker1.setIsLoop(false);
		// Adding a day and then going back a month puts the start one day after the same date last
		// month: if today is the 15th, the start is the 16th of the previous month.
		now.add(Calendar.DAY_OF_MONTH, 1);
		now.add(Calendar.MONTH, -1);
		int startYear = now.get(Calendar.YEAR);
		int startMonth = now.get(Calendar.MONTH);
		int startDay = now.get(Calendar.DAY_OF_MONTH);
		startDateEditText.setText(pubUtils
				.getDateString(startYear, startMonth, startDay));
		endDateEditText.setText(pubUtils
				.getDateString(nowYear, nowMonth, nowDay));
		// The first load runs once the default dates are in place, before the date-field listeners
		// are attached.
		getWastBook();
		startDateEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dateMark = 0;
				customDatePicker1.show(startDateEditText.getText().toString());
			}
		});
		endDateEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dateMark = 1;
				customDatePicker1.show(endDateEditText.getText().toString());
			}
		});
	}

	private void getWastBook() {
		// Both fields must hold three dash-separated parts, joined without separators:
		// "yyyy-MM-dd" becomes "yyyyMMdd".
		String[] str = startDateEditText.getText().toString().split("-");
		String begindate = str[0] + str[1] + str[2];
		str = endDateEditText.getText().toString().split("-");
		String enddate = str[0] + str[1] + str[2];
		httpConn.getCustomerWastBook(this, this.ctmId, begindate, enddate,
				publicValues.getSrvUrl(), lv, tvAdd, tvCut, tvMoney, tvEmpty);
	}

	@Override
	public void handle(String time) {
		// Keeps only the text before the first space of the picked value and reloads with the
		// updated range.
		if (dateMark == 0) {
			startDateEditText.setText(time.split(" ")[0]);
		} else {
			endDateEditText.setText(time.split(" ")[0]);
		}
		getWastBook();
	}
}
