/*
 * Lists the locally stored bills of one kind (sales, sale orders, advance receipts, borrowed
 * goods, and vehicle requisitions and returns with their mark '1' variants 51 and 61), filtered by
 * date range, current operator and, for sale bills, customer name, and shows their total and the
 * total of bills not cancelled. The "billtype" extra picks the tables, the query and the list
 * adapter; RefreshList reruns that query in the background on resume, search, date pick, menu
 * switch or after a cancel, and swaps the new cursor into the adapter. A tap opens the matching
 * detail screen. A long press passes a permission or server password check, then offers modify
 * (copy the bill into tmp_possale and open the edit screen) or cancel (send the request on a pool
 * thread and let the handler update local tables from the reply). currID, billNoString and code
 * must be set before clearDatasFromServer, because the worker and the handler read them from the
 * fields.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.activity.ChangeQueryActivity;
import com.midalor.androidversion.adapter.BillQuerySaleAdapter;
import com.midalor.androidversion.adapter.SaleOrderAdapter;
import com.midalor.androidversion.utils.BillUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.LogUtil;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.midalor.androidversion.view.CustomDatePicker;

import java.util.Calendar;

/**
 * 各项单据查询
 */
public class BillQueryActivity extends Activity implements
		CustomDatePicker.ResultHandler {
	private Button backButton;
	private ListView lvBills;
	private Button execQueryButton;
	/**
	 * Master table for the current type, chosen in onCreate; deleteOrReOpenBill and the handler
	 * read and update billstate in it. It stays null for a billtype that no branch in onCreate
	 * handles.
	 */
	private String mTableName;
	private String dTableName;
	private String tmpTableName;
	/**
	 * Filled from the master row before a cancel is confirmed; it is the bill number sent to the
	 * server and shown in the result toasts.
	 */
	private String billNoString; // 点击的单据号
	private EditText startDateEditText;
	private EditText endDateEditText;
	/**
	 * Cursor bound to the list adapter; RefreshList replaces it with each new result, item clicks
	 * read billno and memo from it, and onDestroy closes it.
	 */
	private Cursor billCursor;
	private SQLiteDatabase db;
	private CrashApplication publicValues;
	/**
	 * Set by deleteOrReOpenBill1 or deleteOrReOpenBill before any dialog opens, so the later
	 * dialog callbacks, possale_mToTmppossale and the handler all work on the same row.
	 */
	private long currID; // 当前点击行的单据id
	/**
	 * Written on the pool thread before message 0 is sent; the handler compares it with "OK",
	 * "UPDAERR" and "NORECERR", and any other text ends up in the network-failure toast.
	 */
	private String upDataRtnString; // 上传服务器的返回结果
	/**
	 * Shown by clearDatasFromServer and cancelled when the handler receives message 0.
	 */
	private ProgressDialog pd;
	private LinearLayout llCtmName;
	private EditText customerEditText;
	private TextView tv_totalmoney, tv_saleMoney;
	// 设置一个标志 表示是哪个时间框
	private int dateMark = 0; // 0表示开始时间 1表示结束时间
	private Button srhCtmButton;
	private TextView titleTextView;
	private ImageView ivMenu;

	private TextView searchTextView;

	protected CustomDatePicker customDatePicker1;
	/**
	 * Both totals are reset to 0 and summed again from the cursor on every query, so they always
	 * describe the rows currently listed.
	 */
	private double totalSale = 0; //总金额
	private double noDTotalSale = 0;    //不含已撤销单据的销售额
	/**
	 * Read from the "billtype" extra, defaulting to 0 (sales query) when absent; only types 51 and
	 * 61 can change it later, through the popup menu.
	 */
	private int currBillType;
	private String currBillID;
	/**
	 * Built as "customerId,customerName" in possale_mToTmppossale and passed to the edit screen as
	 * "ctminfo".
	 */
	private String currCtmInfosString;  //修改单据时传递的客户信息
	private String currCtmID;
	private String currCtmName;
	private String currBillNo;
	/**
	 * Sent to the server with a cancel request; the modify choice sets it to 1 and both cancel
	 * confirmations set it back to 2 before calling clearDatasFromServer.
	 */
	private int code = 2;
	/**
	 * mobilecode, memo and currChosebillno are filled from the bill row by possale_mToTmppossale,
	 * with empty values turned into "", and forwarded as extras to the edit screen.
	 */
	private String mobilecode = "";
	private String memo;
	private TextView emptyView;
	private String currChosebillno = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView; setFeatureInt afterwards
		// installs title02 as the custom title bar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.billquery);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title02);
		// Registers this screen with the application-wide activity list kept by MobileApplication.
		MobileApplication.getInstance().addActivity(this);// 将此activity(自身)添加到集合中
		publicValues = (CrashApplication) getApplication();
		backButton = (Button) this.findViewById(R.id.header_left_tv);
		tv_totalmoney = (TextView) this.findViewById(R.id.tv_totalmoney);
		tv_saleMoney = (TextView) this.findViewById(R.id.tv_saleMoney);
		emptyView = (TextView) this.findViewById(R.id.emptyView);
		llCtmName = (LinearLayout) findViewById(R.id.ll_ctmname);
		customerEditText = (EditText) findViewById(R.id.et_ctmname);// 输入门店名称
		searchTextView = (TextView) findViewById(R.id.tv_quary);
		searchTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchData();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleTextView = (TextView) findViewById(R.id.header_text);
		ivMenu = (ImageView) findViewById(R.id.iv_menu);

		// Every table, query, adapter and click route below branches on this value.
		currBillType = this.getIntent().getIntExtra("billtype", 0);
		// The popup menu only switches between the two mark '1' types; for all other types the
		// menu icon is hidden.
		if (currBillType == 51 || currBillType == 61) {
			ivMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					View view = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.menu_layout, null);
					RadioButton rb1 = (RadioButton) view.findViewById(R.id.rb1);
					RadioButton rb2 = (RadioButton) view.findViewById(R.id.rb2);
					rb1.setText("异价要货查询");
					rb2.setText("异价退货查询");
					if (currBillType == 51) {
						rb1.setChecked(true);
					} else {
						rb2.setChecked(true);
					}

					// The last argument makes the popup focusable; it drops down under the menu
					// icon and is dismissed once a choice is made.
					final PopupWindow pw = new PopupWindow(view,
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT, true);
					pw.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
					pw.showAsDropDown(ivMenu);

					// Only rb1 has a listener, so its checked state alone picks the type: checked
					// gives 51, unchecked gives 61. Both use the same tables and the
					// SimpleCursorAdapter, so RefreshList can reuse the existing adapter after the
					// switch.
					rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton button,
								boolean b) {
							if (b) {
								titleTextView.setText("异价要货查询");
								currBillType = 51;
							} else {
								titleTextView.setText("异价退货查询");
								currBillType = 61;
							}
							searchData();
							pw.dismiss();
						}
					});
				}
			});
		} else {
			ivMenu.setVisibility(View.GONE);
		}
		// Picks title, master, detail and temp table names per type; types 5, 6, 51 and 61 also
		// hide the customer-name filter, since their queries do not filter on customer.
		if (currBillType == 5) {
			titleTextView.setText("车辆要货查询");
			mTableName = "bill_waremove_m";
			dTableName = "bill_waremove_d";
			tmpTableName = "tmp_waremove_m";
			llCtmName.setVisibility(View.GONE);
		} else if (currBillType == 6) {
			titleTextView.setText("车辆退货查询");
			mTableName = "bill_waremove_m";
			dTableName = "bill_waremove_d";
			tmpTableName = "tmp_waremove_m";
			llCtmName.setVisibility(View.GONE);
		} else if(currBillType==51){
			titleTextView.setText("异价要货查询");
			mTableName = "bill_waremove_m";
			dTableName = "bill_waremove_d";
			tmpTableName = "tmp_waremove_m";
			llCtmName.setVisibility(View.GONE);
		} else if(currBillType==61){
			titleTextView.setText("异价退货查询");
			mTableName = "bill_waremove_m";
			dTableName = "bill_waremove_d";
			tmpTableName = "tmp_waremove_m";
			llCtmName.setVisibility(View.GONE);
		} else if (currBillType == 0) {
			titleTextView.setText("销售查询");
			mTableName = "bill_possale_m";
			dTableName = "bill_possale_d";
			tmpTableName = "tmp_possale_m";
		} else if (currBillType == 8) {
			titleTextView.setText("订单查询");
			mTableName = "bill_possale_m";
			dTableName = "bill_possale_d";
			tmpTableName = "tmp_possale_m";
		} else if (currBillType == 9) {
			titleTextView.setText("预收单查询");
			mTableName = "bill_possale_m";
			dTableName = "bill_possale_d";
			tmpTableName = "tmp_possale_m";
		}else if (currBillType == 66) {
			titleTextView.setText("借货查询");
			mTableName = "bill_possale_m";
			dTableName = "bill_possale_d";
			tmpTableName = "tmp_possale_m";
		}
		// Both date fields start at today, so the first list shows only today's bills.
		Calendar calendar = Calendar.getInstance();
		final int year = calendar.get(Calendar.YEAR);
		final int month = calendar.get(Calendar.MONTH); // 注意：Calendar.MONTH 从0开始
		final int day = calendar.get(Calendar.DAY_OF_MONTH);

		// 初始化CustomDatePicker
		customDatePicker1 = new CustomDatePicker(this, this, "2000-01-01 00:00",
				pubUtils.getCurrTime("yyyy-MM-dd HH:mm"));
		// The picker allows values from a fixed earliest time up to the current time, formatted as
		// yyyy-MM-dd HH:mm.
		customDatePicker1.showSpecificTime(false);
		// 不允许循环滚动
		customDatePicker1.setIsLoop(false);
		startDateEditText = (EditText) findViewById(R.id.etStartDate);
		startDateEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示的时间为输入框内已经设置的时间
				dateMark = 0;
				customDatePicker1.show(startDateEditText.getText().toString());

			}
		});
		endDateEditText = (EditText) findViewById(R.id.etEndDate);
		endDateEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示的时间为输入框内已经设置的时间
				dateMark = 1;
				customDatePicker1.show(endDateEditText.getText().toString());

			}
		});
		// 默认为当前日期
		startDateEditText.setText(pubUtils.getDateString(year, month, day));
		endDateEditText.setText(pubUtils.getDateString(year, month, day));
		// The list, the date fields and the filters must all exist before the first query below
		// reads them.
		lvBills = (ListView) findViewById(R.id.lv_Bills);

		// The database handle stays open for the activity's lifetime and is released in onDestroy.
		db = DatabaseManager.getInstance().openDatabase();
		// The first query runs here on the main thread so the list is filled at once; onResume
		// then runs RefreshList with the same filters. substr(idate,1,10) keeps the yyyy-MM-dd
		// part of the bill time and compares it as text, inclusive at both ends. Requisitions (5,
		// 51) match in_storeid, returns (6, 61) match out_storeid; mark is '0' for 5 and 6 and '1'
		// for 51 and 61. The CASE column gives the cancelled label when billstate is '02' and ''
		// otherwise, which the totals loop relies on.
		if (currBillType == 5) { // 车辆要货
			// 查询符合条件的填写的门店、起始日期、结束日期的所有单据
			billCursor = db
					.query("bill_waremove_m",
							new String[] {
									"_id",
									"billno",
									"totalmoney",
									"memo",
									"case when billstate='02' then '已撤销' else '' end as billstate" },
							" in_storeid=? and mark = '0' and substr(idate,1,10)>=? and substr(idate,1,10)<=? and operator = "
									+ publicValues.getOperatorID(),
							new String[] {
									publicValues.getLocalStoreID().toString(),
									startDateEditText.getText().toString(),
									endDateEditText.getText().toString() },
							null, null, null, null);

			// A CursorAdapter needs a column named _id, which is why every query selects it; the
			// remaining columns map one to one onto the row views.
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
					R.layout.item_billquery_move, billCursor, new String[] {
							"billno", "totalmoney", "memo", "billstate" },
					new int[] { R.id.tvBillNo, R.id.tvBillMoney,
							R.id.tvCustomerName, R.id.tvBillState }, 0);

			lvBills.setAdapter(adapter);
		} else if(currBillType==51){
			// Same query as type 5 except mark = '1'.
			billCursor = db
					.query("bill_waremove_m",
							new String[] {
									"_id",
									"billno",
									"totalmoney",
									"memo",
									"case when billstate='02' then '已撤销' else '' end as billstate" },
							" in_storeid=? and mark = '1' and substr(idate,1,10)>=? and substr(idate,1,10)<=? and operator = "
									+ publicValues.getOperatorID(),
							new String[] {
									publicValues.getLocalStoreID().toString(),
									startDateEditText.getText().toString(),
									endDateEditText.getText().toString() },
							null, null, null, null);

			SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
					R.layout.item_billquery_move, billCursor, new String[] {
							"billno", "totalmoney", "memo", "billstate" },
					new int[] { R.id.tvBillNo, R.id.tvBillMoney,
							R.id.tvCustomerName, R.id.tvBillState }, 0);
			lvBills.setAdapter(adapter);
		}else if (currBillType == 6) {
			// Vehicle returns filter on out_storeid instead of in_storeid.
			if (publicValues.getStnStoreName().length() > 0) {
				billCursor = db.query(
						"bill_waremove_m",
						new String[] {
								"_id",
								"billno",
								"totalmoney",
								"memo",
								"case when billstate='02' then '已撤销' else '' end as billstate" },
						" out_storeid=? and mark = '0' and substr(idate,1,10)>=? and substr(idate,1,10)<=? and operator = "
								+ publicValues.getOperatorID(), new String[] {
								publicValues.getLocalStoreID().toString(),
								startDateEditText.getText().toString(),
								endDateEditText.getText().toString() }, null,
						null, null, null);
			} else {
				billCursor = db.query(
						"bill_waremove_m",
						new String[] {
								"_id",
								"billno",
								"totalmoney",
								"memo",
								"case when billstate='02' then '已撤销' else '' end as billstate" },
						" out_storeid=? and mark = '0' and substr(idate,1,10)>=? and substr(idate,1,10)<=? and operator = "
								+ publicValues.getOperatorID(), new String[] {
								publicValues.getLocalStoreID().toString(),
								startDateEditText.getText().toString(),
								endDateEditText.getText().toString() }, null,
						null, null, null);
			}

			SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
					R.layout.item_billquery_move, billCursor, new String[] {
							"billno", "totalmoney", "memo", "billstate" },
					new int[] { R.id.tvBillNo, R.id.tvBillMoney,
							R.id.tvCustomerName, R.id.tvBillState }, 0);
			lvBills.setAdapter(adapter);
		} else if(currBillType == 61){
			// Same as type 6 but with mark = '1'.
			if (publicValues.getStnStoreName().length() > 0) {
				billCursor = db.query(
						"bill_waremove_m",
						new String[] {
								"_id",
								"billno",
								"totalmoney",
								"memo",
								"case when billstate='02' then '已撤销' else '' end as billstate" },
						" out_storeid=? and mark = '1' and substr(idate,1,10)>=? and substr(idate,1,10)<=? and operator = "
								+ publicValues.getOperatorID(), new String[] {
								publicValues.getLocalStoreID().toString(),
								startDateEditText.getText().toString(),
								endDateEditText.getText().toString() }, null,
						null, null, null);
			} else {
				billCursor = db.query(
						"bill_waremove_m",
						new String[] {
								"_id",
								"billno",
								"totalmoney",
								"memo",
								"case when billstate='02' then '已撤销' else '' end as billstate" },
						" out_storeid=? and mark = '1' and substr(idate,1,10)>=? and substr(idate,1,10)<=? and operator = "
								+ publicValues.getOperatorID(), new String[] {
								publicValues.getLocalStoreID().toString(),
								startDateEditText.getText().toString(),
								endDateEditText.getText().toString() }, null,
						null, null, null);
			}

			SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
					R.layout.item_billquery_move, billCursor, new String[] {
							"billno", "totalmoney", "memo", "billstate" },
					new int[] { R.id.tvBillNo, R.id.tvBillMoney,
							R.id.tvCustomerName, R.id.tvBillState }, 0);
			lvBills.setAdapter(adapter);
		}
		//订单查询
		else if (currBillType == 8) {
			// 查询符合条件的填写的门店、起始日期、结束日期的所有单据
			billCursor = db
					.query("bill_possale_m",
							new String[] {
									"_id",
									"billno",
									"totalmoney",
									"customer_name",
									"case when billstate='02' then '已撤销' else '' end as billstate",
									"memo" },
							" billtype=? and substr(idate,1,10)>=? and substr(idate,1,10)<=? and customer_name like ? and operator = "
									+ publicValues.getOperatorID(),
							new String[] {
									currBillType + "",
									startDateEditText.getText().toString(),
									endDateEditText.getText().toString(),
									"%"
											+ customerEditText.getText()
													.toString().trim() + "%" },
							null, null, null, null);

			// Type 8 reads bill_possale_m alone, filtered by billtype 8 and by customer_name like
			// '%text%'; an empty filter gives '%%', which matches every non-null name.
			SaleOrderAdapter adapter = new SaleOrderAdapter(this,
					R.layout.item_billquery, billCursor, new String[] {
							"billno", "totalmoney", "customer_name",
							"billstate", "memo" }, new int[] { R.id.tvBillNo,
							R.id.tvBillMoney, R.id.tvCustomerName,
							R.id.tvBillState, R.id.tvMemo }, 0);

			lvBills.setAdapter(adapter);

		} else if (currBillType == 9 || currBillType == 0||currBillType==66) {
			// 查询符合条件的填写的门店、起始日期、结束日期的所有单据
			billCursor = db
					.query("bill_possale_m  m " +"left join (select id,sum(arrearmoney) as arrearmoney from bill_possale_pay1 group by id) p "+"on m._id = p.id",
							new String[] {
									"_id",
									"billno",
									"totalmoney",
									"agio_money",
									"customer_name",
									"case when billstate='02' then '已撤销' else '' end as billstate",
									"arrearmoney", "memo" },
							" m.billtype=? and substr(idate,1,10)>=? and substr(idate,1,10)<=? and customer_name like ?  and operator = "
									+ publicValues.getOperatorID(),
							new String[] {
									currBillType + "",
									startDateEditText.getText().toString(),
									endDateEditText.getText().toString(),
									"%"
											+ customerEditText.getText()
													.toString().trim() + "%" },
							null, null, null, null);

			// The left join sums arrearmoney per bill from bill_possale_pay1, so each master row
			// appears once even with several payment rows, and a bill with no payment rows gets a
			// null arrearmoney.
			BillQuerySaleAdapter adapter = new BillQuerySaleAdapter(this,
					R.layout.item_billquery1, billCursor, new String[] {
							"billno", "totalmoney", "agio_money",
							"customer_name", "billstate", "arrearmoney" },
					new int[] { R.id.tvBillNo, R.id.tvBillMoney,
							R.id.tvAgioMoney, R.id.tvCustomerName,
							R.id.tvBillState, R.id.tvDebtMoney }, 0);
			lvBills.setAdapter(adapter);
		}
		// Sums totalmoney over all rows and, separately, over rows whose billstate column is ''.
		// Example: rows of 100, 50 and 30 with the 50 cancelled give totalSale 180 and
		// noDTotalSale 130. The loop starts from the cursor's initial position, so moveToNext
		// visits every row.
		totalSale = 0;
		noDTotalSale = 0;
		while (billCursor.moveToNext()) {
			// 计算金额信息：总金额 > 有效销售
			totalSale += billCursor.getDouble(billCursor
					.getColumnIndex("totalmoney"));
			if (TextUtils.isEmpty((billCursor.getString(billCursor
					.getColumnIndex("billstate"))))) { // 单据状态为空
				noDTotalSale += billCursor.getDouble(billCursor
						.getColumnIndex("totalmoney"));
			}
		}
		// The empty view replaces the list whenever the query returns no rows.
		if (billCursor.getCount() > 0) {
			lvBills.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			lvBills.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

		// Both totals are rounded to 2 decimals only for display; the sums keep full precision.
		tv_totalmoney.setText(pubUtils.round(totalSale, 2) + "");
		tv_saleMoney.setText(pubUtils.round(noDTotalSale, 2) + "");
		// The id argument is the row's _id, which CursorAdapter supplies; each type opens its own
		// detail screen with that id, the bill number and the memo read from billCursor.
		lvBills.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// 查看单据详情
				if (currBillType == 8) {
					Intent intent = new Intent(BillQueryActivity.this,
							BillDetailSaleOrderMultiOperActivity.class);
					intent.putExtra("billid", id);
					intent.putExtra(
							"billno",
							billCursor.getString(billCursor
									.getColumnIndex("billno")));
					intent.putExtra("billtype", currBillType);
					intent.putExtra("memo", billCursor.getString(billCursor
							.getColumnIndex("memo")));
					BillQueryActivity.this.startActivity(intent);
				} else if (currBillType == 9) {
					Intent intent = new Intent(BillQueryActivity.this,
							BillDetailSaleOrder.class);
					intent.putExtra("billid", id);
					intent.putExtra(
							"billno",
							billCursor.getString(billCursor
									.getColumnIndex("billno")));
					intent.putExtra("memo", billCursor.getString(billCursor
							.getColumnIndex("memo")));
					intent.putExtra("billtype", currBillType);
					BillQueryActivity.this.startActivity(intent);
				} else if (currBillType == 5 || currBillType == 6||currBillType==61||currBillType==51) {
					Intent intent = new Intent(BillQueryActivity.this,
							BillDetailWareMove.class);
					intent.putExtra("billid", id);
					intent.putExtra(
							"billno",
							billCursor.getString(billCursor
									.getColumnIndex("billno")));
					intent.putExtra("billtype", currBillType);
					intent.putExtra("memo", billCursor.getString(billCursor
							.getColumnIndex("memo")));
					BillQueryActivity.this.startActivity(intent);
				} else if (currBillType == 0) {
					Intent intent = new Intent(BillQueryActivity.this,
							BillDetailMultiOperActivity.class);
					intent.putExtra("billid", id);
					intent.putExtra(
							"billno",
							billCursor.getString(billCursor
									.getColumnIndex("billno")));
					intent.putExtra("memo", billCursor.getString(billCursor
							.getColumnIndex("memo")));
					BillQueryActivity.this.startActivity(intent);
				} else if (currBillType == 66) {
					// 借货单
					Intent intent = new Intent(BillQueryActivity.this,
							ChangeQueryActivity.class);
					// This screen takes the id as an int extra, so the long row id is cast down.
					intent.putExtra("billid", (int) id);
					LogUtil.e("单据id" + id);
					BillQueryActivity.this.startActivity(intent);
				}
			}
		});
		// Handles each type differently; returning true marks the long press as consumed so a tap
		// is not also delivered.
		lvBills.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, final long id) {

				if (currBillType == 8) {
					// Sale orders need the permission checked under code 135; without it only a
					// toast is shown.
					boolean done1 = pubUtils.getPermission(
							BillQueryActivity.this, "135", publicValues);
					if (done1) {
						deleteOrReOpenBill1(id);
					} else {
						ToastUtil.showShort(BillQueryActivity.this,
								"没有相关操作权限!");
					}

				} else if (currBillType == 0) {
					// For sales, a true result from isGetData with code 894 goes straight to the
					// modify/cancel menu; otherwise the server password dialog decides.
					boolean done = pubUtils.isGetData(BillQueryActivity.this,
							publicValues, 894);
					if (done) {
						deleteOrReOpenBill1(id);
						return true;
					}

					showDialog(id);

				} else if (currBillType == 5 || currBillType == 6||currBillType==61||currBillType==51) {
					
				} else {
					// Types 9 and 66, and any other type, read the state from the current master
					// table first, because a cancelled bill ('02') must not be offered again.
					final String currBillStateString = pubUtils.sltGetFieldAsString(
							BillQueryActivity.this, mTableName, "billstate",
							"_id=?", new String[] { id + "" });
					if (currBillStateString.equals("02")) {
						ToastUtil.showShort(BillQueryActivity.this,
								"此单据已撤销，不能恢复");
					} else {

						boolean done = pubUtils.isGetData(
								BillQueryActivity.this, publicValues, 894);
						if (done) {

							deleteOrReOpenBill(id, currBillStateString);
							return true;

						}
						// Same server password flow as showDialog, except that success leads to
						// deleteOrReOpenBill with the state already read.
						final View dialogView = View.inflate(BillQueryActivity.this,
								R.layout.inputpasswarod, null);
						// 初始化输入框设置为密码对话框
						final EditText etWord = (EditText) dialogView
								.findViewById(R.id.etinp);
						new AlertDialog.Builder(BillQueryActivity.this)
								.setTitle("请输入密码")
								.setView(dialogView)
								// 设置输入框
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												// The text is captured on the UI thread; the server
												// request then runs on a pool thread, because
												// Android forbids network calls on the main thread,
												// and the result is handled back on the UI thread.
												final String typedword = etWord.getText().toString().trim();
												ThreadPoolManager.getInstance().execute(new Runnable() {
													@Override
													public void run() {
														final String realword = httpConn
																.getHttpString(
																		"getFieldAsString",
																		checkPasswordSql(typedword),
																		publicValues
																				.getSrvUrl());
														runOnUiThread(new Runnable() {
															@Override
															public void run() {

																// Decision table: if the reply is "anyType{}", an
																// empty input proceeds and any input is rejected;
																// for other replies, a non-empty input proceeds only
																// if the reply is "1". The emptiness check rereads
																// the field's current text rather than the captured
																// copy.
																if (!realword.equals("anyType{}")) {
																	// 获取输入框的内容
																	if (!TextUtils.isEmpty(etWord
																			.getText()
																			.toString())) {
																		if ("1".equals(realword)) {
																			deleteOrReOpenBill(
																					id,
																					currBillStateString);

																		} else {

																			ToastUtil
																					.showShort(
																							BillQueryActivity.this,
																							"密码错误");
																		}
																	} else {

																		ToastUtil.showShort(
																				BillQueryActivity.this,
																				"密码错误");
																	}
																} else {
																	if (!TextUtils.isEmpty(etWord
																			.getText()
																			.toString())) {

																		ToastUtil.showShort(
																				BillQueryActivity.this,
																				"密码错误");

																	} else {

																		deleteOrReOpenBill(id,
																				currBillStateString);
																	}
																}
															}
														});
													}
												});
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).create().show();
					}
				}

				// Also reached after every dialog is shown, so any long press counts as handled.
				return true;
			}
		});
	}

	/** 由服务器比对输入的密码：正确为1，错误为0，未设置密码为空 */
	private static String checkPasswordSql(String typedword) {
		// Doubling single quotes keeps the typed text inside one SQL string literal; for example
		// ab'c is sent as ab''c.
		return "SELECT decode(PassWord, null, null, '" + typedword.replace("'", "''")
				+ "', '1', '0') FROM User_Grant_m where id=1";
	}

	/**
	 * Used only for sales (type 0) when isGetData does not grant access; a successful check leads
	 * to deleteOrReOpenBill1.
	 */
	private void showDialog(final long id) {
		final View view = View.inflate(BillQueryActivity.this,
				R.layout.inputpasswarod, null);
		// 初始化输入框设置为密码对话框
		final EditText etWord = (EditText) view.findViewById(R.id.etinp);
		new AlertDialog.Builder(BillQueryActivity.this).setTitle("请输入密码")
				.setView(view)
				// 设置输入框
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						final String typedword = etWord.getText().toString().trim();
						ThreadPoolManager.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								final String realword = httpConn.getHttpString(
										"getFieldAsString",
										checkPasswordSql(typedword),
										publicValues.getSrvUrl());
								runOnUiThread(new Runnable() {
									@Override
									public void run() {

										// Same decision table as the long-press dialog: an
										// "anyType{}" reply accepts only an empty input, other
										// replies accept a non-empty input only when they equal
										// "1".
										if (!realword.equals("anyType{}")) {
											// 获取输入框的内容
											if (!TextUtils.isEmpty(etWord.getText().toString())) {
												if ("1".equals(realword)) {
													deleteOrReOpenBill1(id);

												} else {

													ToastUtil.showShort(BillQueryActivity.this,
															"密码错误");
												}
											} else {

												ToastUtil.showShort(BillQueryActivity.this,
														"密码错误");
											}
										} else {
											if (!TextUtils.isEmpty(etWord.getText().toString())) {

												ToastUtil.showShort(BillQueryActivity.this,
														"密码错误");

											} else {

												deleteOrReOpenBill1(id);
											}
										}
									}
								});
							}
						});
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	// 查询数据
	protected void searchData() {
		// Runs the query in the background with the current dates, customer filter and type.
		new RefreshList().execute();
	}

	protected void deleteOrReOpenBill1(long idlong) {
		// Stored before any dialog so the later callbacks and the handler know which bill was
		// chosen.
		currID = idlong;

		// The state is always read from bill_possale_m, since only sales and sale orders reach
		// this method.
		String billstate = pubUtils.sltGetFieldAsString(BillQueryActivity.this,
				"bill_possale_m", "billstate", "_id=?", new String[] { idlong
						+ "" });
		if (billstate.equals("02")) {
			Toast.makeText(BillQueryActivity.this, "此单据已撤销！",
					Toast.LENGTH_SHORT).show();
		} else {
			// When ifcrudcasetime returns false, both modify and cancel are blocked with a toast.
			boolean done = pubUtils.ifcrudcasetime(BillQueryActivity.this);
			if (done) {
				String items[] = { "修改", "撤销" };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BillQueryActivity.this);
				builder.setTitle("请选择");

				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 copies the bill into the temp tables and opens the edit screen;
						// item 1 asks for confirmation and then cancels on the server.
						if (which == 0) {
							// 修改
							code = 1;
							// Also fills currCtmInfosString, currBillNo, currChosebillno,
							// mobilecode and memo, which become the extras below; a false result
							// leaves the screen unchanged.
							boolean done = possale_mToTmppossale(currID);

							if (done) {
								Intent intent = new Intent();

								if (currBillType == 0) { // 正常销售单据

									intent.setClass(BillQueryActivity.this,
											MultiOperActivity21.class);
									intent.putExtra("storeid",
											publicValues.getLocalStoreID());
									intent.putExtra("storename",
											publicValues.getLocalStoreName());

									// For sales, BillUtils.droppedBill runs for this bill before
									// the edit screen opens.
									BillUtils.droppedBill(currID, getApplicationContext(), 0, 0);
								} else {
									// 订单
									// 传入订货门店id，保存单据时须赋值
									intent.setClass(BillQueryActivity.this,
											MultiSaleOrderActivity.class);
									// A sale-order store id of 0 means none is set, so the main
									// store id and name are used instead.
									intent.putExtra(
											"storeid",
											publicValues
													.getSaleOrderStoreID() == 0 ? publicValues
													.getMainStoreID()
													: publicValues
															.getSaleOrderStoreID());
									intent.putExtra(
											"storename",
											publicValues
													.getSaleOrderStoreID() == 0 ? publicValues
													.getMainStoreName()
													: publicValues
															.getSaleOrderStoreName());

								}

								intent.putExtra("ctminfo", currCtmInfosString);
								intent.putExtra("ctmdebt", "0");
								intent.putExtra("billid", currID + "");
								intent.putExtra("billno", currBillNo);
								intent.putExtra("chosebillno", currChosebillno);
								intent.putExtra("mobilecode", mobilecode);
								intent.putExtra("memo", memo);
								BillQueryActivity.this.startActivity(intent);
							}

						} else if (which == 1) {
							// 撤销
							code = 2;
							billNoString = pubUtils.sltGetFieldAsString(
									BillQueryActivity.this, "bill_possale_m",
									"billno", "_id=?",
									new String[] { currID + "" });
							pubUtils.sltGetFieldAsString(
									BillQueryActivity.this, "bill_possale_m",
									"customerid", "_id=?",
									new String[] { currID + "" });
							AlertDialog.Builder builder = new AlertDialog.Builder(
									BillQueryActivity.this);
							builder.setTitle("提示")
									.setMessage("确认撤销“" + billNoString + "”吗？")
									.setCancelable(false)
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													// Starts the server request; the local tables change
													// only when the handler processes the reply.
													clearDatasFromServer();
												}
											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {

												}
											});
							builder.create().show();
						}
					}
				});
				builder.show();
			} else {
				Toast.makeText(BillQueryActivity.this, "未在规定时间，不可进行操作！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the cursor the adapter currently holds, then hands the database back to
		// DatabaseManager.
		billCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		super.onDestroy();
	}

	/**
	 * Copies the bill's master fields into the activity's fields and its detail rows into
	 * tmp_possale for the edit screen. It returns false without copying if the row is absent or
	 * was entered by a different operator.
	 */
	private boolean possale_mToTmppossale(long billid) {
		Cursor Cursor = db.query("bill_possale_m", null, "_id=?", new String[] { billid
				+ "" }, null, null, null, null);
		String machineno = "", rtnsql;
		int operatorid, storehouseid, buyer, rtnstorehouseid, customerid;
		if (Cursor.getCount() > 0) {
			Cursor.moveToFirst();
			operatorid = Cursor.getInt(Cursor.getColumnIndex("operator"));
			// Only the operator who created the bill may modify it.
			if (operatorid != publicValues.getOperatorID()) {
				Cursor.close();
				Toast.makeText(BillQueryActivity.this, "非本人操作，不能修改！",
						Toast.LENGTH_SHORT).show();
				return false;
			}

			currBillID = billid + "";

			machineno = Cursor.getString(Cursor.getColumnIndex("machineno")).toString();// 机器号
			storehouseid = Cursor.getInt(Cursor.getColumnIndex("storehouseid")); // 销售门店
			buyer = Cursor.getInt(Cursor.getColumnIndex("buyer")); // 开单人员
			rtnstorehouseid = Cursor.getInt(Cursor
					.getColumnIndex("rtnstorehouseid")); // 退货门店
			customerid = Cursor.getInt(Cursor.getColumnIndex("customerid"));
			currCtmID = customerid + ""; // 客户id
			currCtmName = Cursor.getString(
					Cursor.getColumnIndex("customer_name")).toString();// 客户名称
			// chosebillno, billno and mobilecode become "" when the stored value is null or empty,
			// so the extras never carry null.
			currChosebillno = TextUtils.isEmpty(Cursor.getString(Cursor
					.getColumnIndex("chosebillno"))) ? "" : Cursor.getString(
					Cursor.getColumnIndex("chosebillno")).toString(); // 所选单据号
			currBillNo = TextUtils.isEmpty(Cursor.getString(Cursor
					.getColumnIndex("billno"))) ? "" : Cursor.getString(
					Cursor.getColumnIndex("billno")).toString(); // 单据号
			mobilecode = TextUtils.isEmpty(Cursor.getString(Cursor
					.getColumnIndex("mobilecode"))) ? "" : Cursor
					.getString(Cursor.getColumnIndex("mobilecode"));

			// Java's split drops trailing empty strings, so the twelve-caret default splits into
			// an empty array, memo_str[0] throws, and memo becomes "". A memo such as abc^^^x
			// gives ["abc", "x"], so memo is abc.
			String str = TextUtils.isEmpty(Cursor.getString(Cursor
					.getColumnIndex("memo"))) ? "^^^^^^^^^^^^" : Cursor
					.getString(Cursor.getColumnIndex("memo")); // 备注
			String[] memo_str = str.split("\\^\\^\\^");// 以"^^^"分隔
			try{
				memo = memo_str[0];	
			}catch(Exception e){
				memo = "";	
			}
			try{
				String a = memo_str[1];	
			}catch(Exception e){
			}
			try{
				String b = memo_str[2];	
			}catch(Exception e){
			}
			try{
				String c = memo_str[3];	
			}catch(Exception e){
			}
			try{
				String d = memo_str[4];	
			}catch(Exception e){
			}
	

			// Sent to the edit screen as "customerId,customerName".
			currCtmInfosString = currCtmID + "," + currCtmName;
		} else {
			Cursor.close();
			return false;
		}

		Cursor.close();
		// Builds one INSERT ... SELECT from bill_possale_d for this bill id. The store column is
		// rtnstorehouseid for detail billtype 1, 12 or 13 and storehouseid for all others;
		// highest_smlbatchprice and MbrSalePrice are written as 0 and fststocknum as ''. Quotes in
		// the machine number, customer name and chosen bill number are doubled so each stays
		// inside its literal.
		rtnsql = "insert into tmp_possale(machineno,operatorid,storehouseid,rtnstorehouseid,"
				+ "buyer,customerid,customername,wareid,warecode,warename,wareunit,warespec,warebarcode,colorcode,"
				+ "colorname,sizecode,sizename,fstpackgene,sndpackgene,fstsale,smlsale,normalsmlsale,"
				+ "fstnumber,descnum,smlnumber,totalsale,original_agiorate,agiorate,agiomoney,billtype,"
				+ "lowest_smlbatchprice,highest_smlbatchprice,MbrSalePrice,authorizerid,RtnCause,"
				+ "DetailMemo,fstunit,sndunit,chosebillno,fststocknum,billmemo,productdate,multipst_billno,multipst_name,multipst_num,mark) select '"
				+ machineno.replace("'", "''")
				+ "',"
				+ operatorid
				+ ","
				+ "case billtype when 1 then "
				+ rtnstorehouseid
				+ " when 12 then "
				+ rtnstorehouseid
				+ " when 13 then "
				+ rtnstorehouseid
				+ " else "
				+ storehouseid
				+ " end"
				+ ","
				+ rtnstorehouseid
				+ ","
				+ buyer
				+ ","
				+ currCtmID
				+ ",'"
				+ currCtmName.replace("'", "''")
				+ "',"
				+ "wareid,warecode,warename,wareunit,warespec,"
				+ "warebarcode,colorcode,colorname,sizecode,sizename,fstpackgene,sndpackgene,fstsale,smlsale,Normal_SmlSale,"
				+ "fstnumber,descnum,smlnumber,totalsale,original_agiorate,agiorate,agiomoney,billtype,"
				+ "lowest_smlbatchprice,0 as highest_smlbatchprice,0 as MbrSalePrice,authorizerid,RtnCause,"
				+ "Memo,fstunit,sndunit,'" + currChosebillno.replace("'", "''") + "' as chosebillno,"
						+ "'' as fststocknum ,"
				+ "billmemo,productdate,multipst_billno,multipst_name,multipst_num,mark from bill_possale_d where id="
				+ billid;
		// Clearing tmp_possale and inserting the copy share one transaction, so the temp table
		// never mixes rows from two bills.
		db.beginTransaction();
		try {

			// 删除tmp表的单据数据
			db.execSQL("delete from tmp_possale");
			// 复制到临时表
			db.execSQL(rtnsql);
			
			// 提交更新
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {return true;
		} finally {
			// endTransaction runs only while the database is open and inside a transaction.
			if (db.isOpen() && db.inTransaction()) {
				db.endTransaction();
			}
		}

	}

	private void clearDatasFromServer() {
		// The progress dialog stays up until the handler receives message 0.
		pd = new ProgressDialog(BillQueryActivity.this);
		pd.setTitle("撤销数据");
		pd.setMessage("正在撤销服务器端单据，请稍候...");
		pd.show();

		ThreadPoolManager.getInstance().execute(
				new ClearDatasFromServerThread());
	}

	// 向服务器提交撤销/恢复请求
	class ClearDatasFromServerThread implements Runnable {
		@Override
		public void run() {
			// Runs on a pool thread; it sends billNoString, the operator id, the device IMEI and
			// code to the server and stores the reply in upDataRtnString before posting message 0.
			Message msg = handler.obtainMessage();

			upDataRtnString = httpConn.editDatasFromServer(billNoString,
					publicValues.getOperatorID() + "",
					publicValues.getPdaImei(), code ,publicValues.getSrvUrl());

			// Message 0 is the only case the handler processes; any other value is ignored.
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views and the dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 处理服务器返回的撤销结果
			case 0:
				pd.cancel();
				// Reads the current local state of the bill before deciding how to apply the
				// server reply.
				String billStateString = pubUtils.sltGetFieldAsString(
						BillQueryActivity.this, mTableName, "billstate",
						"_id=?", new String[] { currID + "" });
				// 临时表中存在此单据
				if (pubUtils.sltGetFieldAsInteger(BillQueryActivity.this,
						"tmp_possale_m", "ifnull(count(*),0)", "_id = ?",
						new String[] { currID + "" }) > 0) {
					// Taken whenever tmp_possale_m still holds a row with this _id, without
					// looking at the server reply. In one transaction it marks the master row
					// '02', sets usestate '01' on the down_saleorder_m row linked by chosebillno,
					// deletes this bill from the four tmp_possale tables, and releases linked
					// bills through BillUtils.
					db.beginTransaction();
					try {
						db.execSQL("update " + mTableName
								+ " set billstate='02' where _id=" + currID);
						db.execSQL("update down_saleorder_m set usestate = '01'  where billno = (select chosebillno from bill_possale_m where _id = "
								+ currID + " )");
						db.execSQL("delete from tmp_possale_m where _id = "
								+ currID);
						db.execSQL("delete from tmp_possale_d where id = "
								+ currID);
						db.execSQL("delete from tmp_possale_pay where id = "
								+ currID);
						db.execSQL("delete from tmp_possale_pay1 where id = "
								+ currID);

						// Sales and borrowed-goods bills call droppedBill with the local store id,
						// advance receipts call dropAdvBill, and sale orders call neither.
						if (currBillType == 0 || currBillType == 66) {// 当销售为普通单或借货单需将预收单的使用状态恢复正常
							BillUtils.droppedBill(currID, getApplicationContext(), 0,
									publicValues.getLocalStoreID()); // 0表示当前单据id为销售单主表ID
						}else if(currBillType == 9){
							BillUtils.dropAdvBill(currID, getApplicationContext());
						}

						// 设置事务标志为成功，当结束事务时就会提交事务
						db.setTransactionSuccessful();
						
					} catch (Exception e) {
						// When any step fails, the transaction is never marked successful, so
						// endTransaction rolls every change back.
						ToastUtil.showShort(BillQueryActivity.this, "撤销失败，请重试！");
					} finally {
						// 结束事务
						db.endTransaction();
						
					}
					// The list is refreshed whether or not the transaction was committed.
					new RefreshList().execute();
				} else if (billStateString.equals("01")) {
					if ("OK".equals(upDataRtnString)) {
						// On "OK" the same master, sale-order and BillUtils updates run as
						// separate statements without a transaction.
						db.execSQL("update " + mTableName
								+ " set billstate='02' where _id=" + currID);
						db.execSQL("update down_saleorder_m set usestate = '01'  where billno = (select chosebillno from bill_possale_m where _id = "
								+ currID + " )");

						if (currBillType == 0 || currBillType == 66) {// 当销售为普通单或借货单需将预收单的使用状态恢复正常
							BillUtils.droppedBill(currID, getApplicationContext(), 0,
									publicValues.getLocalStoreID()); // 0表示当前单据id为销售单主表ID
						}else if(currBillType == 9){
							BillUtils.dropAdvBill(currID, getApplicationContext());
						}

						new RefreshList().execute();
					} else if ("UPDAERR".equals(upDataRtnString)) {
						// "UPDAERR" leaves the local tables unchanged and only reports the
						// failure.
						Toast.makeText(BillQueryActivity.this,
								"单据(" + billNoString + ")撤销不成功！", Toast.LENGTH_SHORT)
								.show();
					} else if ("NORECERR".equals(upDataRtnString)) {

						// 客户端数据更改

						db.beginTransaction(); // 手动设置开始事务
						// On "NORECERR" the bill is cancelled locally in one transaction: state
						// '02', sale order freed, and the temp master row removed by bill number;
						// only types 0 and 66 call droppedBill here.
						try {
							db.execSQL("update " + mTableName
									+ " set billstate='02' where _id=" + currID);
							db.execSQL("update down_saleorder_m set usestate = '01'  where billno = (select chosebillno from bill_possale_m where _id = "
									+ currID + " )");
							db.execSQL("delete from  " + tmpTableName
									+ " where billno = ?", new Object[] { billNoString });
							new RefreshList().execute();
							Toast.makeText(BillQueryActivity.this,
									"单据(" + billNoString + ")已撤销！",
									Toast.LENGTH_SHORT).show();
							if (currBillType == 0 || currBillType == 66) { // 销售单和借货单恢复预收单
								BillUtils.droppedBill(currID, getApplicationContext(), 0,
										publicValues.getLocalStoreID()); // 0表示当前单据id为销售单主表ID
							}
							
							// 设置事务处理成功，不设置会自动回滚不提交
							db.setTransactionSuccessful();
						} catch (Exception e) {
							// The toast reports failure, and the transaction rolls back because it
							// was never marked successful.
							Toast.makeText(BillQueryActivity.this,
									"单据(" + billNoString + ")撤销不成功！",
									Toast.LENGTH_SHORT).show();
						} finally {
							if(db!=null){
								// 处理完成
								db.endTransaction();
							}
						}

					} else {
						// Any other reply, including an empty one, is shown in the network-failure
						// toast.
						Toast.makeText(BillQueryActivity.this,
								"网络不好!连接服务器失败(" + upDataRtnString + ")！",
								Toast.LENGTH_SHORT).show();
					}
				} else if (billStateString.equals("02")) { // 恢复
					// Restore path for a bill already marked '02': only "OK" sets it back to '01';
					// "NORECERR" just shows the restored toast and leaves the table unchanged.
					if ("OK".equals(upDataRtnString)) {
						db.execSQL("update " + mTableName
								+ " set billstate='01' where _id=" + currID);
						new RefreshList().execute();
					} else if ("UPDAERR".equals(upDataRtnString)) {
						Toast.makeText(BillQueryActivity.this,
								"单据(" + billNoString + ")恢复不成功！", Toast.LENGTH_SHORT)
								.show();
					} else if ("NORECERR".equals(upDataRtnString)) {
						// 客户端数据更改
						Toast.makeText(BillQueryActivity.this,
								"单据(" + billNoString + ")已恢复！", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(BillQueryActivity.this,
								"网络不好!连接服务器不成功(" + upDataRtnString + ")！",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Cancel flow for types 9, 66 and any other type that reaches the long-press else branch; the
	 * caller passes billstate in, and currID is set first for the handler.
	 */
	private void deleteOrReOpenBill(long idlong, String billstate) {
		currID = idlong;
		if (billstate.equals("02")) {
			Toast.makeText(BillQueryActivity.this, "此单据已撤销！",
					Toast.LENGTH_SHORT).show();
		} else {
			boolean done = pubUtils.ifcrudcasetime(BillQueryActivity.this);
			if (done) {
				// The bill number comes from the current master table, so it matches the row that
				// the handler later updates.
				billNoString = pubUtils.sltGetFieldAsString(
						BillQueryActivity.this, mTableName, "billno", "_id=?",
						new String[] { currID + "" });
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BillQueryActivity.this);
				builder.setTitle("提示")
						.setMessage("确认撤销“" + billNoString + "”吗？")
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										// Set here because an earlier modify choice in
										// deleteOrReOpenBill1 may have left code at 1.
										code = 2;
										clearDatasFromServer();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {

									}
								});
				builder.create().show();
			} else {
				Toast.makeText(BillQueryActivity.this, "未在规定时间，不可进行操作！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class RefreshList extends AsyncTask<Void, Void, Cursor> {

		@Override
		protected Cursor doInBackground(Void... params) {

			// Repeats the onCreate queries with trimmed dates, except that type 8 now shares the
			// joined sales query.
			Cursor c;
			if (currBillType == 5) { // 车辆要货
				// 查询符合条件的填写的门店、起始日期、结束日期的所有单据
				c = db.query("bill_waremove_m",
						new String[] {
								"_id",
								"billno",
								"totalmoney",
								"memo",
								"case when billstate='02' then '已撤销' else '' end as billstate" },
						" in_storeid=? and mark = '0' and substr(idate,1,10)>=? and substr(idate,1,10)<=?  and operator = "
								+ publicValues.getOperatorID(),
						new String[] {
								publicValues.getLocalStoreID().toString(),
								startDateEditText.getText().toString().trim(),
								endDateEditText.getText().toString().trim() },
						null, null, null, null);
			} else if(currBillType == 51){
				c = db.query("bill_waremove_m",
						new String[] {
								"_id",
								"billno",
								"totalmoney",
								"memo",
								"case when billstate='02' then '已撤销' else '' end as billstate" },
						" in_storeid=? and mark = '1' and substr(idate,1,10)>=? and substr(idate,1,10)<=?  and operator = "
								+ publicValues.getOperatorID(),
						new String[] {
								publicValues.getLocalStoreID().toString(),
								startDateEditText.getText().toString().trim(),
								endDateEditText.getText().toString().trim() },
						null, null, null, null);
			}else if (currBillType == 6) {
				c = db.query(
						"bill_waremove_m",
						new String[] {
								"_id",
								"billno",
								"totalmoney",
								"memo",
								"case when billstate='02' then '已撤销' else '' end as billstate" },
						" out_storeid=? and mark = '0' and substr(idate,1,10)>=? and substr(idate,1,10)<=? and operator = "
								+ publicValues.getOperatorID(), new String[] {
								publicValues.getLocalStoreID().toString(),
								startDateEditText.getText().toString().trim(),
								endDateEditText.getText().toString().trim() },
						null, null, null, null);
			}else if(currBillType == 61){
				c = db.query(
						"bill_waremove_m",
						new String[] {
								"_id",
								"billno",
								"totalmoney",
								"memo",
								"case when billstate='02' then '已撤销' else '' end as billstate" },
						" out_storeid=? and mark = '1' and substr(idate,1,10)>=? and substr(idate,1,10)<=? and operator = "
								+ publicValues.getOperatorID(), new String[] {
								publicValues.getLocalStoreID().toString(),
								startDateEditText.getText().toString().trim(),
								endDateEditText.getText().toString().trim() },
						null, null, null, null);
			}else if (currBillType == 0 || currBillType == 9||currBillType==8||currBillType==66) {
				// 查询符合条件的填写的门店、起始日期、结束日期的所有单据
				c = db.query("bill_possale_m  m " +"left join (select id,sum(arrearmoney) as arrearmoney from bill_possale_pay1 group by id) p "+"on m._id = p.id",
						new String[] {
								"_id",
								"billno",
								"totalmoney",
								"agio_money",
								"customer_name",
								"arrearmoney",
								"case when billstate='02' then '已撤销' else '' end as billstate",
								"memo" },
						" m.billtype=? and substr(idate,1,10)>=? and substr(idate,1,10)<=? and customer_name like ? and operator = "
								+ publicValues.getOperatorID(),
						new String[] {
								currBillType + "",
								startDateEditText.getText().toString().trim(),
								endDateEditText.getText().toString().trim(),
								"%" + customerEditText.getText().toString().trim() + "%" },
						null, null, null, null);
			} else {

				// Types with no query give a null cursor.
				c = null;

			}
			return c;

		}

		@Override
		protected void onPostExecute(Cursor result) {
			// 重新计算总金额和有效销售

			totalSale = 0;
			noDTotalSale = 0;
			// Recomputes both totals from the new cursor, as in onCreate.
			while (result.moveToNext()) {
				// 计算金额信息：总金额 > 有效销售
				totalSale += result.getDouble(result
						.getColumnIndex("totalmoney"));
				if (TextUtils.isEmpty((result.getString(result
						.getColumnIndex("billstate"))))) { // 单据状态为空
					noDTotalSale += result.getDouble(result
							.getColumnIndex("totalmoney"));
				}
			}
			// The cast must match the adapter class that onCreate installed for this type; types
			// 5, 6, 51 and 61 all use SimpleCursorAdapter.
			if (currBillType == 8) {
				SaleOrderAdapter adapter = (SaleOrderAdapter) lvBills
						.getAdapter();
				// changeCursor hands the new cursor to the adapter and closes the one it held
				// before.
				adapter.changeCursor(result);
			}else if (currBillType == 66 || currBillType == 9 || currBillType == 0 ) {
				BillQuerySaleAdapter adapter = (BillQuerySaleAdapter) lvBills
						.getAdapter();
				adapter.changeCursor(result);
			}  else {
				SimpleCursorAdapter adapter = (SimpleCursorAdapter) lvBills
						.getAdapter();
				adapter.changeCursor(result);
			}
			if (result.getCount() > 0) {
				lvBills.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			} else {
				lvBills.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
			tv_totalmoney.setText(pubUtils.round(totalSale, 2) + "");
			tv_saleMoney.setText(pubUtils.round(noDTotalSale, 2) + "");

			// The field then points at the new cursor, so item clicks and onDestroy use the
			// current result.
			billCursor.close();
			billCursor = result; // 变更为最新查找
			
		}

	}

	@Override
	protected void onResume() {
		super.onResume();// 执行可见

		// Refreshes each time the screen becomes visible, so changes made on an edit or detail
		// screen show up on return.
		new RefreshList().execute();
	}

	@Override
	public void handle(String time) {
		// dateMark was set by whichever date field opened the picker.
		if (dateMark == 0) {
			// The picker returns yyyy-MM-dd HH:mm; splitting on the space keeps the yyyy-MM-dd
			// part, which the queries compare against substr(idate,1,10).
			startDateEditText.setText(time.split(" ")[0]);
		} else {
			endDateEditText.setText(time.split(" ")[0]);
		}

		new RefreshList().execute();
	}
}
