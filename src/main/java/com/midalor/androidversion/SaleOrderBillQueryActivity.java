/*
 * Shows delivery-order status for a date range, one row per bill number with a grand total below
 * the list. onCreate wires the views, sets the range to yesterday through today and starts the
 * first load. Each load, also started by picking a date in handle, runs on the thread pool and
 * merges the server rows by bill number into a private list. showResult then swaps that list in on
 * the UI thread, and handler's message 0 redraws the list. loadSeq makes sure only the newest load
 * is shown.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.midalor.androidversion.view.CustomDatePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 *  包括销售、配送等订单的状态信息
 */
public class SaleOrderBillQueryActivity extends Activity implements
		CustomDatePicker.ResultHandler {

	private TextView searchTextView, titleTextView, emptyView,tv_totalmoney;
	private EditText startDateEditText, endDateEditText, customerEditText;
	private Button backButton;
	private CrashApplication publicValues;
	private ListView lvBills;
	private SaleOrderAdapter mAdapter;
	// 显示下载等待用的进度条
	private ProgressBar pbIsLoading;
	/**
	 * Each load reads the server rows into its own local list; saleorders1 holds one row per bill
	 * number and is the only list the adapter reads.
	 */
	private ArrayList<SaleOrderInfo> saleorders1;
	private int dateMark = 0;
	private LinearLayout llCtmName;
	/**
	 * Sum of every server row's amount. Each load sums into its own total, which replaces this one
	 * when the load is shown, so totals do not pile up across queries.
	 */
	private double totalsale = 0.00;
	/**
	 * Count of loads started; getSaleOrderData takes the next value as its ticket, and showResult
	 * drops any result whose ticket is no longer the latest.
	 */
	private int loadSeq = 0;
	/**
	 * Rebuilt on every date-field click, bounded from 2000-01-01 to the current time, and reports
	 * back through handle.
	 */
	protected CustomDatePicker customDatePicker1;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Message 0 comes from showResult and is dispatched directly on the UI thread; 404 is
			// sent when there is no network.
			switch (msg.what) {
			case 0:
				pbIsLoading.setVisibility(View.GONE);
				// The adapter is created on the first result, since it reads saleorders1 directly
				// and needs no list passed in; later results only notify it.
				if (null == mAdapter) {
					mAdapter = new SaleOrderAdapter();
					lvBills.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				if(saleorders1!=null&&saleorders1.size()!=0){
					lvBills.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
				else
				{
					lvBills.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				// Shows totalsale, the sum over all server rows, rounded to two decimals.
				tv_totalmoney.setText("合计：￥"+pubUtils.round(totalsale, 2));
				break;
			case 404:
				pbIsLoading.setVisibility(View.GONE);
				ToastUtil.showShort(SaleOrderBillQueryActivity.this, "网络异常获取数据不成功");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature is requested before setContentView, and setFeatureInt supplies
		// its layout after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.billquery);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_onlyleft);
		MobileApplication.getInstance().addActivity(this);
		publicValues = (CrashApplication) getApplication();
		backButton = (Button) findViewById(R.id.header_left_tv);
		tv_totalmoney = (TextView) findViewById(R.id.tv_totalmoney);
		emptyView = (TextView) findViewById(R.id.emptyView);
		customerEditText = (EditText) findViewById(R.id.et_ctmname);
		searchTextView = (TextView) findViewById(R.id.tv_quary);
		TextView tv_total=(TextView)findViewById(R.id.tv_total);
		TextView tv_total1=(TextView)findViewById(R.id.tv_total1);
		tv_total.setText("");
		tv_total1.setText("");
		searchTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		llCtmName = (LinearLayout) findViewById(R.id.ll_ctmname);
		// The customer filter row is hidden; queries here use only the two dates.
		llCtmName.setVisibility(View.GONE);
		titleTextView = (TextView) findViewById(R.id.header_text);
		pbIsLoading = (ProgressBar) findViewById(R.id.pb_isLoading);
		titleTextView.setText("配送订单状态");
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		// Calendar stepped back one day so the default start date is yesterday; year, month and
		// day were read before the step and still give today.
		cal.add(Calendar.DATE, -1);
		String dateNowStr = new SimpleDateFormat("yyyy-MM-dd").format(cal
				.getTime());
		startDateEditText = (EditText) findViewById(R.id.etStartDate);
		startDateEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dateMark tells handle which field the picked date goes to: 0 is the start date,
				// 1 is the end date.
				dateMark = 0;
				String endTimestr = pubUtils.getCurrTime("yyyy-MM-dd HH:mm");
				customDatePicker1 = new CustomDatePicker(SaleOrderBillQueryActivity.this,
						SaleOrderBillQueryActivity.this, "2000-01-01 00:00",
						endTimestr);
				customDatePicker1.showSpecificTime(false);
				customDatePicker1.setIsLoop(false);
				customDatePicker1.show(startDateEditText.getText().toString());
			}
		});
		endDateEditText = (EditText) findViewById(R.id.etEndDate);
		endDateEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dateMark = 1;
				String endTimestr = pubUtils.getCurrTime("yyyy-MM-dd HH:mm");
				customDatePicker1 = new CustomDatePicker(SaleOrderBillQueryActivity.this,
						SaleOrderBillQueryActivity.this, "2000-01-01 00:00",
						endTimestr);
				customDatePicker1.showSpecificTime(false);
				customDatePicker1.setIsLoop(false);
				customDatePicker1.show(endDateEditText.getText().toString());
			}
		});
		startDateEditText.setText(dateNowStr);
		// End date is built from today's year, month (zero-based, as Calendar returns it) and day.
		endDateEditText.setText(pubUtils.getDateString(year, month, day));
		lvBills = (ListView) findViewById(R.id.lv_Bills);
		getSaleOrderData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取配送订单的数据
	 */
	private void getSaleOrderData() {
		// Taken on the UI thread before the task is queued, so a later call always gets a larger
		// ticket.
		final int seq = ++loadSeq;
		// The network call runs off the main thread; the progress bar and the results are switched
		// through runOnUiThread.
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pbIsLoading.setVisibility(View.VISIBLE);
					}
				});
				// Each load merges into its own list and total, which replace the shown ones only if
				// this is still the latest load, so an empty query leaves the list empty.
				ArrayList<SaleOrderInfo> saleorders;
				ArrayList<SaleOrderInfo> saleorders1 = null;
				double totalsale = 0.0;
				// Dashes are stripped so the server gets dates like 20240105 rather than
				// 2024-01-05.
				String startdate = startDateEditText.getText().toString()
						.replaceAll("-", "");
				String enddate = endDateEditText.getText().toString()
						.replaceAll("-", "");
				if (NetworkUtils.getIsInterNet()) {
					saleorders = httpConn.getSaleorderState(startdate, enddate,
							publicValues.getSrvUrl(),
							SaleOrderBillQueryActivity.this);
					// A null server result leaves saleorders1 null, which shows the empty view and
					// a total of 0.
					if (saleorders != null) {
						// 按单据号合并金额
						for (int i = 0; i < saleorders.size(); i++) {
							SaleOrderInfo saleorderinfo = saleorders.get(i);
							// Every row adds to the grand total, including rows that are merged
							// into an earlier bill.
							totalsale += pubUtils.getdouble(saleorderinfo.getTotalMoney());
							// The first row creates the list; after that, each row is matched
							// against the list by bill number.
							if(saleorders1!=null){
								if(saleorders1.size()==0){
									saleorders1.add(saleorderinfo);
								}
								else
								{
									// Scans for an entry with the same bill number. On a match,
									// the amounts are added and rounded to two decimals into that
									// entry. If the scan reaches the last entry without a match,
									// the row is appended. Example: rows A 10, B 5, A 2.5 give [A
									// 12.5, B 5], and the total is 17.5.
									for(int j=0;j<saleorders1.size();j++){
										SaleOrderInfo saleorderinfo1=saleorders1.get(j);
										if(saleorderinfo1!=null)
										{
										if(saleorderinfo1.getBillNo().equals(saleorderinfo.getBillNo()))
										{
											// The stored entry is the server row object first seen
											// for that bill, so its own TotalMoney is overwritten
											// with the merged sum.
											saleorderinfo1.setTotalMoney((pubUtils.round(pubUtils.getdouble(saleorderinfo1.getTotalMoney())+pubUtils.getdouble(saleorderinfo.getTotalMoney()),2))+"");
											saleorders1.set(j, saleorderinfo1);
											break;
										}else if((saleorders1.size()-1)==j)
										{
											saleorders1.add(saleorderinfo);
											break;
										}
									}
										else if((saleorders1.size()-1)==j)
										{
											saleorders1.add(saleorderinfo);
									    	break;
									}
								}
							}
							}
							else
							{
								saleorders1=new ArrayList<SaleOrderInfo>();
								saleorders1.add(saleorderinfo);
							}
								
						}
					}
					// Passes the local results with this load's ticket; nothing shared is touched
					// off the UI thread.
					showResult(seq, saleorders1, totalsale);
				} else {
					handler.sendEmptyMessage(404);
				}

			}
		});
	}

	private void showResult(final int seq, final ArrayList<SaleOrderInfo> rows, final double total) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A newer load has started since this one, so its result would overwrite fresher
				// data.
				if (seq != loadSeq) {
					return;
				}
				saleorders1 = rows;
				totalsale = total;
				handler.dispatchMessage(handler.obtainMessage(0));
			}
		});
	}

	@Override
	public void handle(String time) {
		if (dateMark == 0) {
			// The picker returns date and time separated by a space; only the date part is kept in
			// the field.
			startDateEditText.setText(time.split(" ")[0]);
		} else {
			endDateEditText.setText(time.split(" ")[0]);
		}
		// Every date pick starts a new load at once.
		getSaleOrderData();
	}

	class SaleOrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the activity's current list, so swapping saleorders1 and calling
			// notifyDataSetChanged is enough to refresh.
			return saleorders1 == null ? 0 : saleorders1.size();
		}

		@Override
		public Object getItem(int position) {
			return saleorders1 == null ? null : saleorders1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SetTextI18n")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(SaleOrderBillQueryActivity.this,
						R.layout.allys_item, null);
				holder = new ViewHolder();
				holder.tv_danju = (TextView) convertView
						.findViewById(R.id.tv_djnum);
				holder.tv_allmoney = (TextView) convertView
						.findViewById(R.id.tv_allmoney);
				holder.tv_shpname = (TextView) convertView
						.findViewById(R.id.tv_shpname);
				holder.tv_shpstate = (TextView) convertView
						.findViewById(R.id.tv_shpstate);
				holder.tv_state=(TextView)convertView.findViewById(R.id.tv_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_danju.setText(saleorders1.get(position).getBillNo());
			holder.tv_allmoney.setText(saleorders1.get(position)
					.getTotalMoney());
			holder.tv_shpname.setText(saleorders1.get(position)
					.getCustomerName());
			holder.tv_shpstate.setText(saleorders1.get(position)
					.getUseState());
				// Status code 06 shows a grey marker; 07 shows the store name in red. Every other
				// code clears the label, which matters because rows are recycled.
				switch (saleorders1.get(position).getUsestateCode())
				{
				case "06":
					holder.tv_state.setText("(未指定库房)");
					holder.tv_state.setTextColor(Color.GRAY);
				break;
				case "07":
					holder.tv_state.setText("("+saleorders1.get(position).getStoreName()+")");
					holder.tv_state.setTextColor(Color.RED);
					break;
				default:
					holder.tv_state.setText("");
					break;
				}
			return convertView;
		}

		class ViewHolder {
			TextView tv_danju;//订单号
			TextView tv_allmoney;//合计
			TextView tv_shpname;//经销商
			TextView tv_shpstate;//商品配送状态
			TextView tv_state;//物流状态信息
			
		}
	}

}
