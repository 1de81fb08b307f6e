/*
 * Lists one customer's sale bills between a start and an end date. By default the range is the 90
 * days ending today. Tapping either date field opens a CustomDatePicker, and its handle callback
 * writes the picked date into the field chosen by dateMark. getBillData packs both dates into
 * compact strings and calls httpConn.getCustomerSaleBills. A reload runs on start, after a date
 * pick, on pull-to-refresh and when the menu choice changes billstate. The back button clears two
 * local SQLite tables before closing.
 */
package com.midalor.androidversion.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.view.CustomDatePicker;

import java.util.Calendar;

public class CustomerSaleOrderActivity extends Activity implements CustomDatePicker.ResultHandler {
	private int dateMark = 0;// 0表示选择的是开始日期，1表示选择的是结束日期
	private CustomDatePicker customDatePicker1;
	private EditText etStartDate;
	private EditText etEndDate;
	private ExpandableListView lvBill;
	private Button btnBack;
	private View rlIsLoading;
	private ImageView myMenu;
	/**
	 * Customer id, parsed from the "ctmid" extra by pubUtils.getInt in initData; it stays 0 until
	 * then.
	 */
	private int ctmId = 0;
	private TextView tvshoworno;
	private TextView tvTitle;
	private CrashApplication publicValues;
	/**
	 * 1 while the first menu choice is checked and 0 otherwise. It is sent with each bill request
	 * and decides which radio button is pre-checked when the menu opens.
	 */
	private int billstate = 1;
	private SwipeRefreshLayout swipeRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 去掉系统的标题栏
		setContentView(R.layout.activity_customer_sale_order);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title02);
		MobileApplication.getInstance().addActivity(this);
		publicValues = (CrashApplication) getApplication();
		// initView has to run first, because it binds the date fields and fills in the default
		// dates that getBillData splits.
		initView();
		initData();
	}

	private void initData() {
		Intent intent = this.getIntent();
		this.ctmId = pubUtils.getInt(intent.getStringExtra("ctmid"));
		getBillData();
	}

	private void getBillData() {
		// Each field must hold three dash-separated parts, which are joined without separators:
		// "yyyy-MM-dd" becomes "yyyyMMdd". Fewer than three parts throws
		// ArrayIndexOutOfBoundsException.
		String[] str = etStartDate.getText().toString().split("-");
		String begindate = str[0] + str[1] + str[2];
		str = etEndDate.getText().toString().split("-");
		String enddate = str[0] + str[1] + str[2];
		httpConn.getCustomerSaleBills(this, ctmId, begindate, enddate,
				publicValues.getSrvUrl(), lvBill, billstate,
				publicValues.getBuyerID(), rlIsLoading, tvshoworno,
				publicValues, swipeRefreshLayout);
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.header_text);
		tvTitle.setText("配送管理-已发货");
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
		btnBack = (Button) findViewById(R.id.header_left_tv);
		tvshoworno = (TextView) findViewById(R.id.tvshoworno);
		etStartDate = (EditText) findViewById(R.id.etStartDate);
		etEndDate = (EditText) findViewById(R.id.etEndDate);
		lvBill = (ExpandableListView) findViewById(R.id.lv_allyw);
		rlIsLoading = findViewById(R.id.pb_isLoading);
		myMenu = (ImageView) findViewById(R.id.iv_menu);

		// Today's year, zero-based month and day are read before c is moved; they become the end
		// date.
		Calendar c = Calendar.getInstance();
		int year1 = c.get(Calendar.YEAR);
		int month1 = c.get(Calendar.MONTH);
		int day1 = c.get(Calendar.DAY_OF_MONTH);
		// Adding one day and then going back 90 puts the start 89 days before today, so the range
		// spans 90 days counting both ends.
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.DAY_OF_YEAR, -90);

		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		etStartDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dateMark = 0;
				// The picker is rebuilt on every tap, so its upper bound is the current time at
				// that tap, and its lower bound stays fixed.
				String now = pubUtils.getCurrTime("yyyy-MM-dd HH:mm");
				customDatePicker1 = new CustomDatePicker(
						CustomerSaleOrderActivity.this,
						CustomerSaleOrderActivity.this, "2000-01-01 00:00",
						now);
				customDatePicker1.showSpecificTime(false);
				customDatePicker1.setIsLoop(false);
				customDatePicker1.show(etStartDate.getText().toString());
			}
		});

		etEndDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dateMark = 1;
				String now = pubUtils.getCurrTime("yyyy-MM-dd HH:mm");
				customDatePicker1 = new CustomDatePicker(
						CustomerSaleOrderActivity.this,
						CustomerSaleOrderActivity.this, "2000-01-01 00:00",
						now);
				customDatePicker1.showSpecificTime(false);
				customDatePicker1.setIsLoop(false);
				customDatePicker1.show(etEndDate.getText().toString());
			}
		});
		// Setting the text here fires no click listener, so nothing loads yet; the first load
		// comes from initData.
		etStartDate.setText(pubUtils.getDateString(year, month, day));
		etEndDate.setText(pubUtils.getDateString(year1, month1, day1));

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both deletes share one transaction. If either throws, setTransactionSuccessful
				// is skipped and endTransaction rolls both back, and the exception goes no
				// further. In all cases the database is closed through DatabaseManager and the
				// activity finishes.
				SQLiteDatabase db = DatabaseManager.getInstance()
						.openDatabase();
				db.beginTransaction();
				try {
					db.execSQL("delete from down_saleorder_d ");
					db.execSQL("delete from down_saleorder_m ");
					db.setTransactionSuccessful();
				} catch (Exception e) {
				} finally {
					db.endTransaction();
					DatabaseManager.getInstance().closeDatabase();
				}
				finish();
			}
		});

		myMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				LayoutInflater mLayoutInflater = LayoutInflater
						.from(getApplicationContext());
				// 通过布局构造对象（含菜单Button等）
				View menuView = mLayoutInflater.inflate(R.layout.menu_layout,
						null);
				RadioButton myrb1 = (RadioButton) menuView
						.findViewById(R.id.rb1);
				RadioButton myrb2 = (RadioButton) menuView
						.findViewById(R.id.rb2);
				myrb1.setText("已发货单据");
				myrb2.setText("全部单据");
				// The pre-check happens before any listener is attached, so it does not trigger a
				// reload.
				if (billstate == 1) {
					myrb1.setChecked(true);
				} else {
					myrb2.setChecked(true);
				}
				// The popup is created focusable, so it takes input while it is shown.
				final PopupWindow pw = new PopupWindow(menuView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						true);
				pw.setBackgroundDrawable(new ColorDrawable(Color.WHITE));// 设为白色背景
				pw.showAsDropDown(myMenu);
				// Only myrb1 has a listener, and its checked state alone sets billstate: checked
				// gives 1, unchecked gives 0. Any change reloads the bills with the current dates
				// and closes the popup.
				myrb1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean ischecked) {
						if (ischecked) {
							tvTitle.setText("配送管理-已发货");
							billstate = 1;
						} else {
							tvTitle.setText("配送管理-全部");
							billstate = 0;
						}
						getBillData();
						pw.dismiss();
					}
				});
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh reloads with whatever dates and billstate are current.
				getBillData();
			}
		});
	}

	/**
	 * 选择日期、时间后回调函数
	 */
	@Override
	public void handle(String time) {
		// Only the text before the first space is kept, which drops the time part of the picked
		// value. dateMark was set by whichever field opened the picker.
		if (dateMark == 0) {
			etStartDate.setText(time.split(" ")[0]);
		} else {
			etEndDate.setText(time.split(" ")[0]);
		}
		getBillData();
	}

}
