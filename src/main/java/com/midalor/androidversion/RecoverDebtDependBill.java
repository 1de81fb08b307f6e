/*
 * Lets the user settle a customer's outstanding bills one bill at a time. A pooled background task
 * reads the customer's open bills from the local SQLite table Customer_AllBill, and the handler
 * then shows them in a checkable list. Selection lives in MyAdapter's static isSelected map,
 * indexed the same way as ctmDebtDetailinfos; each chosen row carries its repayment under the DEBT
 * key, and totalMoney keeps the running sum shown on screen. The select-all, invert and clear
 * buttons and row taps update these three together. Saving replaces the type-3 rows in tmp_possale
 * with one row per chosen bill and closes the screen.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按单据结算,欠款收款界面
 */
public class RecoverDebtDependBill extends Activity {
	// 定义控件
	private Button backButton, saveButton, allCheckedButton,
			invertCheckedButton, noCheckedButton;
	/**
	 * Amount field of the repayment dialog most recently built by a row tap; setPoint appends to
	 * whichever dialog set it last.
	 */
	private EditText debtmoneyEt;
	private TextView titleTextView, rcvMoneyTotalTextView;
	private CheckBox cb_isno;
	private ListView lvBillDetail;

	// 声明自定义对象
	private ProgressDialog pd;
	private MyAdapter mAdapter;
	/**
	 * One map per open bill with keys BILLID, BILLNO, BILLMONEY, PAIDMONEY, DEDUCTMONEY and
	 * REMAINMONEY; DEBT is added when a row is selected and is what saveData writes as the
	 * repayment.
	 */
	private ArrayList<HashMap<String, String>> ctmDebtDetailinfos = new ArrayList<HashMap<String, String>>();
	private String chosebillno;// 提单单据号
	/**
	 * ctmIDString is the customer the bills are queried for and is written into every saved row,
	 * along with ctmNameString.
	 */
	private String ctmIDString, ctmNameString;// 客户销售界面传过来的值
	private CrashApplication publicValues;
	/**
	 * When true, tapping an unselected row asks for a partial amount instead of taking the whole
	 * remaining debt.
	 */
	private boolean isno = false;
	// 合计
	private double totalMoney = 0.0;

	// 初始化事件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.recoverdebt_dependbill);
		MobileApplication.getInstance().addActivity(this);

		publicValues = (CrashApplication) RecoverDebtDependBill.this
				.getApplication();

		// The custom title is requested before setContentView and only filled in here, after the
		// content is set; Android requires that order.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title01);
		MobileApplication.getInstance().addActivity(this);

		cb_isno = (CheckBox) findViewById(R.id.cb_isno);
		cb_isno.setChecked(false);
		cb_isno.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only the flag changes; rows already selected keep the DEBT they were given.
				isno = isChecked;
			}
		});
		// 绑定控件
		backButton = (Button) findViewById(R.id.header_left_tv);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rcvMoneyTotalTextView = (TextView) findViewById(R.id.tvRcvMoneyTotal);

		titleTextView = (TextView) findViewById(R.id.header_text);
		titleTextView.setText("按单结算");

		saveButton = (Button) findViewById(R.id.header_right_tv);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving, not the back button, is the only path that writes the selection to
				// tmp_possale.
				saveData();
			}
		});
		saveButton.setText("确定");

		lvBillDetail = (ListView) findViewById(R.id.lvBalanceBills);
		allCheckedButton = (Button) findViewById(R.id.btnAllChecked);
		allCheckedButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The total is rebuilt from scratch so it reflects only the rows selected in this
				// pass.
				totalMoney = 0.0;
				if (null != ctmDebtDetailinfos && ctmDebtDetailinfos.size() > 0) {
					for (int i = 0; i < ctmDebtDetailinfos.size(); i++) {
						// A '-' in the bill number marks a local bill that is not yet synced, so
						// it is left unselected and can't be settled.
						if (ctmDebtDetailinfos.get(i).get("BILLNO")
								.contains("-")) {
							continue;
						}

						// Index i in the selection map is the same row as index i in
						// ctmDebtDetailinfos.
						MyAdapter.getIsSelected().put(i, true);
						// The full remaining amount becomes the repayment and overwrites any
						// partial amount entered earlier through the dialog.
						ctmDebtDetailinfos.get(i).put(
								"DEBT",
								ctmDebtDetailinfos.get(i).get("REMAINMONEY"));// 默认还款金额等于所欠款

						totalMoney += pubUtils.getdouble(ctmDebtDetailinfos
								.get(i).get("REMAINMONEY"));// 计算选中欠款总额
					}
					// Redraws the rows so their checkboxes are re-read from the selection map.
					mAdapter.notifyDataSetChanged();// 刷新列表
				}
				// 设置合计金额
				rcvMoneyTotalTextView.setText(pubUtils.round(totalMoney, 2)
						+ "");
			}
		});

		invertCheckedButton = (Button) findViewById(R.id.btnInvertChecked);
		invertCheckedButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: row A selected with DEBT 100 and row B unselected with 50 remaining;
				// after inverting, A is cleared and loses DEBT, B gets DEBT 50, and the total
				// shows 50.
				totalMoney = 0.0;
				if (null != ctmDebtDetailinfos && ctmDebtDetailinfos.size() > 0) {
					for (int i = 0; i < ctmDebtDetailinfos.size(); i++) {
						if (MyAdapter.getIsSelected().get(i)) {
							MyAdapter.getIsSelected().put(i, false);
							ctmDebtDetailinfos.get(i).remove("DEBT");// 原来选中的去勾选并移除还款金额
						} else {
							if (ctmDebtDetailinfos.get(i).get("BILLNO")
									.contains("-")) {
								continue;
							}

							MyAdapter.getIsSelected().put(i, true);
							ctmDebtDetailinfos.get(i).put(
									"DEBT",
									ctmDebtDetailinfos.get(i).get("REMAINMONEY"));// 默认还款金额等于所欠款
							totalMoney += pubUtils.getdouble(ctmDebtDetailinfos
									.get(i).get("REMAINMONEY"));// 计算选中欠款总额
						}
					}
					mAdapter.notifyDataSetChanged();// 刷新列表
				}
				// 设置合计金额
				rcvMoneyTotalTextView.setText(totalMoney + "");
			}
		});

		noCheckedButton = (Button) findViewById(R.id.btnNoChecked);
		noCheckedButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After clearing, no row is selected, so the total stays at zero.
				totalMoney = 0.0;
				if (null != ctmDebtDetailinfos && ctmDebtDetailinfos.size() > 0) {
					for (int i = 0; i < ctmDebtDetailinfos.size(); i++) {
						if (MyAdapter.getIsSelected().get(i)) {
							MyAdapter.getIsSelected().put(i, false);
							ctmDebtDetailinfos.get(i).remove("DEBT");// 原来选中的去勾选并移除还款金额
						}
					}
					mAdapter.notifyDataSetChanged();// 刷新列表
				}
				// 设置合计金额
				rcvMoneyTotalTextView.setText(totalMoney + "");
			}
		});

		// 得到上个页面传过来的值
		Intent intent = getIntent();
		// Both customer values come from the calling screen; the query below trims ctmIDString.
		ctmIDString = intent.getStringExtra("ctmid");
		ctmNameString = intent.getStringExtra("ctmname");
		try {
			// chosebillno is only passed through to the saved rows.
			chosebillno = intent.getStringExtra("chosebillno");// 销售界面调用提单子界面传过来的单号
		} catch (Exception e) {
		}

		// 加载明细数据到页面上
		getDebtDetailInfos();
	}

	// 保存数据
	private void saveData() {
		// Nothing is written when no bills were loaded.
		if (null == ctmDebtDetailinfos || ctmDebtDetailinfos.size() <= 0) {
			Toast.makeText(RecoverDebtDependBill.this, "无明细单据可用!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 先检查选择的单据数，如果选择数为零，则提示,返回
		int selectedcountInt = 0;
		// Counts selected rows through the shared map, so its keys must cover every list index.
		for (int i = 0; i < ctmDebtDetailinfos.size(); i++) {
			if (MyAdapter.getIsSelected().get(i)) {
				selectedcountInt++;
			}
		}
		if (selectedcountInt == 0) {
			Toast.makeText(RecoverDebtDependBill.this, "没有选择单据！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 将所有选择的数据转到临时表
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			// Earlier type-3 rows are deleted first, so each save replaces the previous selection
			// instead of adding to it.
			db.delete("tmp_possale", "billtype=?", new String[] { "3" });

			Boolean rslBoolean = true;
			for (int i = 0; i < ctmDebtDetailinfos.size(); i++) {
				if (MyAdapter.getIsSelected().get(i)) {
					HashMap<String, String> tempinfo = ctmDebtDetailinfos
							.get(i);

					ContentValues cv = new ContentValues();
					cv.put("storehouseid", publicValues.getLocalStoreID());
					cv.put("buyer", publicValues.getBuyerID());
					cv.put("customerid", ctmIDString);
					cv.put("customername", ctmNameString);
					cv.put("flowno", publicValues.getFlowNo());
					cv.put("machineno", publicValues.getTerminalNo());
					// Bill fields are stored in the ware columns of tmp_possale: the ID, the
					// number twice, the bill total and the repayment.
					cv.put("wareid", tempinfo.get("BILLID").toString());// 单据ID
					cv.put("warecode", tempinfo.get("BILLNO").toString());// 单据NO
					cv.put("warename", tempinfo.get("BILLNO").toString());// 单据NO
					cv.put("warespec", tempinfo.get("BILLMONEY").toString());// 单据总额
					cv.put("totalsale", tempinfo.get("DEBT").toString());// 还款金额
					cv.put("billtype", 3);// 单据类型欠款付款3
					cv.put("chosebillno", chosebillno);// 提单单号
					// SQLiteDatabase.insert returns -1 on failure; the loop stops at the first
					// failing row, and rows inserted before it stay in the table.
					if (db.insert("tmp_possale", null, cv) <= 0) {
						rslBoolean = false;
						break;
					}
				}
			}

			// On success the screen closes; on failure it stays open with a message, and the
			// database is closed on every path.
			if (rslBoolean) {
				DatabaseManager.getInstance().closeDatabase();
				finish();
				return;
			} else {
				DatabaseManager.getInstance().closeDatabase();
				Toast.makeText(RecoverDebtDependBill.this, "写入数据失败！",
						Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception ex) {
			DatabaseManager.getInstance().closeDatabase();
			Toast.makeText(RecoverDebtDependBill.this, "保存数据不成功！",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 获取欠款明细
	private void getDebtDetailInfos() {
		// The dialog stays up until the handler receives message 0 from the loader task.
		pd = new ProgressDialog(this);
		pd.setTitle("获取欠款明细");
		pd.setMessage("正在从服务器上获取数据，请稍候...");
		pd.show();

		// The query runs on a pooled thread so the UI thread is not blocked while the bills are
		// read.
		ThreadPoolManager.getInstance().execute(
				new GetDebtDetailInfosThread());
	}

	/**
	 * 加载欠款明细的线程
	 */
	class GetDebtDetailInfosThread implements Runnable {

		/**
		 * Held as a field so the finally block can close it even if the query fails part way.
		 */
		private Cursor cursor;

		public GetDebtDetailInfosThread() {
		}

		@Override
		public void run() {
			String retsString = "SELECT BillID,BillNO,BillMoney,PaidMoney,DeductMoney,\n"
					+ "Decode(C_LossMoney,Null,0,C_LossMoney)+Decode(P_LossMoney,Null,0,P_LossMoney) as LossMoney,\n"
					+ "DECODE(BillMoney,Null,0,BillMoney)-Decode(PaidMoney,Null,0,PaidMoney)-\n"
					+ "Decode(DeductMoney,Null,0,DeductMoney)-\n"
					+ "Decode(C_LossMoney,Null,0,C_LossMoney)-Decode(P_LossMoney,Null,0,P_LossMoney) as RemainMoney,\n"
					+ "Memo FROM Customer_AllBill WHERE CustomerID="
					+ ctmIDString.toString().trim()
					+ " AND UseState='01' and LendMark='01'";

			// The message is obtained before the query, so it is sent whether or not the query
			// succeeds.
			final Message msg = handler.obtainMessage();
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			try {
				String curStrSqlString = "select BillID,BillNO,BillMoney,PaidMoney,DeductMoney  from  Customer_AllBill where CustomerID=?"
						+ " AND UseState='01' and LendMark='01'";
				// The customer ID is bound as a parameter and only bills with UseState and
				// LendMark both '01' are read.
				cursor = db.rawQuery(curStrSqlString,
						new String[] { ctmIDString.toString().trim() });
				while (cursor.moveToNext()) {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("BILLID", cursor.getInt(0) + "");// 单据ID
					item.put("BILLNO", cursor.getString(1));// 单据编码
					item.put("BILLMONEY", cursor.getString(2));// 欠单据总额
					item.put("PAIDMONEY", cursor.getString(3));// 已付金额
					item.put("DEDUCTMONEY", cursor.getString(4));// 优惠金额
					// Remaining debt is bill money minus paid minus deducted; for example 500 -
					// 200 - 50 gives "300.0".
					item.put("REMAINMONEY", (cursor.getDouble(2)
							- cursor.getDouble(3) - cursor.getDouble(4))
							+ "");// 未付金额
					// The list is filled on the worker thread and is read by the UI only after the
					// handler gets the message.
					ctmDebtDetailinfos.add(item);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close(); // 关闭游标
				}
				// Pairs with the openDatabase call above, so each run opens the shared database
				// once and closes it once.
				DatabaseManager.getInstance().closeDatabase();
			}

			// Sent even after an exception, so the progress dialog is always dismissed, and an
			// empty list leads to the "no bills" toast.
			msg.what = 0;
			RecoverDebtDependBill.this.handler.sendMessage(msg);
		}
	}

	/**
	 * Created in a field initializer on the main thread, so handleMessage runs on the UI thread
	 * and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				pd.cancel();

				if (null != ctmDebtDetailinfos && ctmDebtDetailinfos.size() > 0) {

					// A new adapter rebuilds the shared selection map with every row unselected.
					mAdapter = new MyAdapter(ctmDebtDetailinfos,
							RecoverDebtDependBill.this);// 加载列表数据
					lvBillDetail.setAdapter(mAdapter);

					// 设置欠款单据明细项长单击事件
					lvBillDetail
							.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
								@Override
								public boolean onItemLongClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									// A long press opens the remote query screen for the bill,
									// passing its trimmed number and the customer.
									String billnoString = ctmDebtDetailinfos
											.get(position).get("BILLNO").trim();

									Intent intent = new Intent();
									intent.setClass(RecoverDebtDependBill.this,
											BillQueryRemoteActivity.class);
									intent.putExtra("billno", billnoString);
									intent.putExtra("ctmname", ctmNameString);
									intent.putExtra("ctmid", ctmIDString);
									startActivity(intent);// 显示销售单信息
									return true;
								}
							});

					// 设置欠款单据明细项单击事件
					lvBillDetail
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										final View view, final int position, long id) {

									String billnoString = ctmDebtDetailinfos
											.get(position).get("BILLNO");
									// Local bills can't be settled until they are synced, which
									// matches the skip in the select buttons.
									if (billnoString.contains("-")) {
										Toast.makeText(
												RecoverDebtDependBill.this,
												"该单据为本地单据，数据同步后可还欠款",
												Toast.LENGTH_SHORT).show();
										return;
									}

									// The amount dialog opens only when partial entry is on and
									// the row is unselected; a selected row falls to the else
									// branch and is deselected.
									if (isno
											&& !MyAdapter.getIsSelected().get(
													position)) {
										LayoutInflater inflater = getLayoutInflater();
										final View dialogview = inflater
												.inflate(R.layout.dialog, null);

										AlertDialog.Builder builder = new AlertDialog.Builder(
												RecoverDebtDependBill.this,
												AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
										builder.setTitle("还款金额");
										builder.setView(dialogview);
										// debtmoneyEt is pointed at this dialog's field so the
										// star-key handlers add the decimal point here.
										debtmoneyEt = (EditText) dialogview
												.findViewById(R.id.debtmoney);
										builder.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														double money = 0.0;// 还款金额
														double maxdebt = 0.0;// 最大欠款金额
														try {
															// Unparsable input becomes 0, which the check below
															// rejects without selecting the row.
															money = pubUtils
																	.getdouble(debtmoneyEt
																			.getText()
																			.toString());
														} catch (Exception ex) {
															money = 0.0;
														}
														try {
															maxdebt = pubUtils
																	.getdouble(ctmDebtDetailinfos
																			.get(position)
																			.get("REMAINMONEY"));
														} catch (Exception ex) {
															maxdebt = 0.0;
														}
														// Example: with 300 remaining, entering 350 only
														// shows the warning, while entering 120 selects the
														// row with DEBT "120.0" and adds 120 to the total.
														if (money > maxdebt) {
															Toast.makeText(
																	RecoverDebtDependBill.this,
																	"输入金额超出还款金额",
																	Toast.LENGTH_LONG)
																	.show();
															return;
														} else if (money <= 0.0) {
															// A zero or negative amount closes the dialog
															// without selecting the row.
															return;
														}
														// 选取或取消当前项
														final ViewHolder holder = (ViewHolder) view
																.getTag();
														// The row was unselected when the dialog opened, so
														// toggling selects it; the map is then updated from
														// the checkbox.
														holder.isSelectedCheckBox
																.toggle();// 反转CheckBox的选中状态
														MyAdapter.getIsSelected()
																.put(position,
																		holder.isSelectedCheckBox
																				.isChecked());

														// 把输入的还款金额存入当前项
														ctmDebtDetailinfos
																.get(position)
																.put("DEBT",
																		money
																				+ "");

														// Adds the entered amount, not the full remaining
														// debt.
														totalMoney += money;// 计算选中欠款总额

														// 设置合计金额
														rcvMoneyTotalTextView
																.setText(totalMoney
																		+ "");
													}
												});
										builder.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												});
										// Only the two buttons close the dialog.
										builder.setCancelable(false);

										// 非手机设备按星号键输入小数点
										builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
											@Override
											public boolean onKey(
													DialogInterface dialog,
													int keyCode, KeyEvent event) {
												// On devices not marked as phones, the star key
												// enters the decimal point.
												if (keyCode == KeyEvent.KEYCODE_STAR) {
													if (!publicValues
															.getSheBeiType()
															.equals("手机")
															&& event.getAction() == KeyEvent.ACTION_DOWN) {
														setPoint();
													}
												}
												// Returning false lets the dialog go on handling the
												// key normally.
												return false;
											}
										});

										builder.create().show();
									} else {
										// 选取或取消当前项
										final ViewHolder holder = (ViewHolder) view
												.getTag();
										// The checkbox is toggled first, and the map takes its new
										// state, so the view and the map stay in step.
										holder.isSelectedCheckBox.toggle();// 反转CheckBox的选中状态
										MyAdapter.getIsSelected().put(position,
												holder.isSelectedCheckBox
														.isChecked());

										// 把还款金额存入当前项
										if (MyAdapter.getIsSelected().get(
												position)) {
											String remainmoney = ctmDebtDetailinfos
													.get(position).get(
															"REMAINMONEY");
											// Taps without the dialog settle the whole remaining
											// amount.
											ctmDebtDetailinfos.get(position)
													.put("DEBT", remainmoney);// 默认还款金额等于所欠款

											try {
												totalMoney += pubUtils
														.getdouble(ctmDebtDetailinfos
																.get(position)
																.get("DEBT"));// 计算选中欠款总额
											} catch (Exception ex) {
											}

											// 设置合计金额
											rcvMoneyTotalTextView.setText(""
													+ totalMoney);

										} else {
											try {
												// Subtracts the row's DEBT, which may be a partial
												// amount from the dialog, so the total matches what
												// was added on selection.
												totalMoney -= pubUtils
														.getdouble(ctmDebtDetailinfos
																.get(position)
																.get("DEBT"));// 计算选中欠款总额
											} catch (Exception ex) {
											}

											// 设置合计金额
											rcvMoneyTotalTextView.setText(""
													+ totalMoney);
										}
									}
								}
							});
				} else {
					// Shown when the query found no open bills for the customer or failed.
					Toast.makeText(RecoverDebtDependBill.this, "未获取到欠款单据明细",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Caches one row's views and is stored as the row's tag, so the click handler can reach the
	 * row's checkbox.
	 */
	private static class ViewHolder {
		private TextView billNoTextView;
		private TextView billMoneyTextView;
		private TextView billAgioMoneyTextView;// 优惠金额
		private TextView billPaidMoneyTextView;// 已还金额
		private TextView billNoPayMoneyTextView;// 欠款
		private CheckBox isSelectedCheckBox;
	}

	/**
	 * Binds the bill maps to rows; the selection state is kept in a static map that the activity
	 * reads and writes by row position.
	 */
	public static class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context context;
		private ArrayList<HashMap<String, String>> mList;

		public MyAdapter(ArrayList<HashMap<String, String>> optionalQueueList,
				Context context) {
			this.context = context;
			mList = optionalQueueList;
			inflater = LayoutInflater.from(context);
			// Replacing the static map discards any selection made through an earlier adapter.
			isSelected = new HashMap<Integer, Boolean>();
			initSelected();
		}

		private void initSelected() {
			if (mList != null && mList.size() > 0) {
				for (int i = 0; i < mList.size(); i++) {
					getIsSelected().put(i, false);
				}
			}
		}

		@Override
		public int getCount() {
			// A null or empty list shows no rows.
			if (mList != null && mList.size() > 0) {
				return mList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row IDs are positions, matching the keys of the selection map.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Rows are inflated only when no recycled view is offered; otherwise the cached holder
			// is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_chosebills, null);

				holder.isSelectedCheckBox = (CheckBox) convertView
						.findViewById(R.id.cbChosed);
				holder.billNoTextView = (TextView) convertView
						.findViewById(R.id.tvBillNo);
				holder.billMoneyTextView = (TextView) convertView
						.findViewById(R.id.tvBillMoney);
				holder.billAgioMoneyTextView = (TextView) convertView
						.findViewById(R.id.tvAgioMoney);
				holder.billPaidMoneyTextView = (TextView) convertView
						.findViewById(R.id.tvPaidMoney);
				holder.billNoPayMoneyTextView = (TextView) convertView
						.findViewById(R.id.tvNoPayMoney);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// All amounts below are shown through pubUtils.round to two decimals, with a fixed
			// "0.00" text when a value is empty.
			HashMap<String, String> item = new HashMap<String, String>();
			item = (HashMap<String, String>) getItem(position);

			// 指定单据编号
			holder.billNoTextView.setText(TextUtils.isEmpty(item.get("BILLNO")
					.toString()) ? "" : item.get("BILLNO").toString());

			// 指定单据总额
			holder.billMoneyTextView
					.setText(TextUtils.isEmpty(item.get("BILLMONEY").toString()) ? "￥:0.00"
							: "￥:"
									+ pubUtils.round(
											pubUtils.getdouble(item
													.get("BILLMONEY")), 2));

			// 已付金额
			holder.billPaidMoneyTextView.setText(TextUtils.isEmpty(item.get(
					"PAIDMONEY").toString()) ? "0.00" : pubUtils.round(
					pubUtils.getdouble(item.get("PAIDMONEY")), 2) + "");

			// 优惠金额
			holder.billAgioMoneyTextView.setText(TextUtils.isEmpty(item.get(
					"DEDUCTMONEY").toString()) ? "0.00" : pubUtils.round(
					pubUtils.getdouble(item.get("DEDUCTMONEY")), 2) + "");

			// 未付金额
			holder.billNoPayMoneyTextView.setText(TextUtils.isEmpty(item.get(
					"REMAINMONEY").toString()) ? "0.00" : pubUtils.round(
					pubUtils.getdouble(item.get("REMAINMONEY")), 2) + "");

			// 设置checkbox是否被选中
			holder.isSelectedCheckBox.setChecked((getIsSelected().get(position)));

			return convertView;
		}

		/**
		 * Keyed by row position from 0 to size-1; every entry is set to false in initSelected when
		 * an adapter is built.
		 */
		private static HashMap<Integer, Boolean> isSelected;

		public static HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		/**
		 * Swaps the whole map, so callers must supply an entry for every row position.
		 */
		public static void setIsSelected(
				HashMap<Integer, Boolean> isSelected) {
			MyAdapter.isSelected = isSelected;
		}
	}

	/**
	 * Appends '.' to the dialog's amount field and moves the cursor to the end so typing continues
	 * after the point.
	 */
	private void setPoint() {
		View focuView = getWindow().getDecorView().findFocus();
		int viewintcode = focuView != null ? focuView.getId() : View.NO_ID;
		try {
			if (debtmoneyEt != null) {
				debtmoneyEt.setText(debtmoneyEt.getText().append("."));
				debtmoneyEt.setSelection(debtmoneyEt.getText().length());
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Outside the dialog, the star key on non-phone devices is consumed here and adds the
		// decimal point; any other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_STAR
				&& !publicValues.getSheBeiType().equals("手机")) {
			setPoint();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
