/*
 * Lets the user build a list of daily expense rows (billtype 46) in the tmp_possale table, edit or
 * delete them, and then commit them either locally or locally and to the server. Expenses are
 * added on a Payments_Cash screen started for a result. Its returned rtntype decides whether the
 * list is built, and the RefreshList task re-queries the rows and sums the amounts. Both save
 * buttons total the rows and pass them to pubUtils.sqlite_tmp_possaleToPossale. The header save
 * button then builds a JSON sales array and hands it to UpDataToServerThread, whose reply reaches
 * the UI thread through handler via the shared upDataRtnString field.
 */
package com.midalor.androidversion;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.base.BaseActivity;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.ThreadPoolManager;

import org.json.JSONArray;

public class DailyActivity extends BaseActivity {

	private ListView detailsListView;
	private SimpleCursorAdapter sAdapter;
	private SQLiteDatabase db;
	private TextView paymentTotalTextView;// 合计
	private String dispType;// 过滤条件：日期类型
	/**
	 * Replaced on each requery so that it always names the cursor the adapter shows, letting
	 * onDestroy close the live one.
	 */
	private Cursor detailsCursor;// 明细游标
	private JSONArray saleJsonArray;
	private CrashApplication publicValues;
	/**
	 * Written by the upload thread before it posts its message and read by handler afterwards;
	 * "OK" means full success, and any other value is split on colons.
	 */
	private String upDataRtnString;// 客户端传到服务器返回值
	/**
	 * Database _id of the tapped row, kept so the dialog's OK handler knows which row to update or
	 * delete.
	 */
	private long currRecID;
	private ProgressDialog pd;
	private double totalSaleRtnAbvDouble;// 合计

	@Override
	public void TitleLayout() {
		// Caches the application object, which supplies the store, operator, terminal and server
		// URL values used for saving and upload.
		publicValues = (CrashApplication) getApplication();

	}

	@Override
	public void requestWindowFeature() {
		//去掉布局中的标题栏,注意：必须放在setContentView()之前
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void getDataAndsetData() {

	}

	@Override
	public int getLayoutID() {
		return R.layout.activity_daily;
	}

	@Override
	public void initLisener() {

		// Opens the expense entry screen with type 2; the rows it adds come back through
		// onActivityResult.
		add_money.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("type", 2);
				it.setClassName(DailyActivity.this, "com.midalor.androidversion.Payments_Cash");
				startActivityForResult(it, 0);
			}
		});

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				

				totalSaleRtnAbvDouble = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
						"tmp_possale", "sum(totalsale)", "billtype = ?", new String[] { "46" });

				// A positive return is taken to mean rows were committed. Only then is the upload
				// started and the on-screen total cleared; otherwise the user is told no expense
				// has been added.
				if (pubUtils.sqlite_tmp_possaleToPossale(getApplicationContext(), 46, 0, 0,100, 101, 0.0,
						0.0, 0.0, totalSaleRtnAbvDouble, 0.0, "46",
						publicValues.getLocalStoreName(), publicValues.getBuyerName(),
						"", publicValues.getOperatorCode(), publicValues.getOperatorName(),
						publicValues.getTerminalNo(), publicValues.getOperatorID(), 0, "", "", 0.0,
						totalSaleRtnAbvDouble, "", null,
						"0", "0", "0", "0", "0", publicValues.getLocalStoreID()) > 0) {
			// The upload runs asynchronously, so the list refresh and total reset below happen
			// before its reply arrives.
			upDataToServer();
				if (sAdapter != null) {
					sAdapter.notifyDataSetChanged();
				}
				paymentTotalTextView.setText("");
			} else {
				toast0("还未添加费用");
			}
			

		}
		});
		/*
		保存本地
		 */
		save_money.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Same commit as the header save button, but without the upload.
				totalSaleRtnAbvDouble = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
						"tmp_possale", "sum(totalsale)", "billtype = ?", new String[] { "46" });

				if (pubUtils.sqlite_tmp_possaleToPossale(getApplicationContext(), 46, 0, 0,100, 101, 0.0,
						0.0, 0.0, totalSaleRtnAbvDouble, 0.0, "46",
						publicValues.getLocalStoreName(), publicValues.getBuyerName(),
						"", publicValues.getOperatorCode(), publicValues.getOperatorName(),
						publicValues.getTerminalNo(), publicValues.getOperatorID(), 0, "", "", 0.0,
						totalSaleRtnAbvDouble, "", null,
						"0", "0", "0", "0", "0", publicValues.getLocalStoreID()) > 0) {
					toast0("数据已保存到本地");
					if (sAdapter != null) {
						sAdapter.notifyDataSetChanged();
					}
					paymentTotalTextView.setText("");
				} else {
					toast0("还未添加费用");
				}

			}
		});

	}


	protected void upDataToServer() {
		// A null array means there is nothing to send, so no dialog is shown and no thread is
		// started.
		saleJsonArray = pubUtils.getSalesArray(DailyActivity.this, 0, 0);

		if (saleJsonArray != null) {
			pd = new ProgressDialog(DailyActivity.this);
			pd.setTitle("上传数据");
			pd.setMessage("正在上传数据到服务器，请稍候...");

			pd.show();
			// The dialog stays up until handler cancels it when the thread posts message 0.
			ThreadPoolManager.getInstance().execute(new UpDataToServerThread());
		}
	}

	@Override
	public void initViews() {
		// Paired with closeDatabase in onDestroy.
		db = DatabaseManager.getInstance().openDatabase();

		add_money = btnByID(R.id.add_money);

		save_money = btnByID(R.id.save_money);
		detailsListView = lvByID(R.id.lv_addmoney);
		paymentTotalTextView = tvByID(R.id.tv_totolsalemoni);

		TextView headertext = tvByID(R.id.header_text);
		headertext.setText("日常费用");
		save = btnByID(R.id.header_right_tv);
		back = btnByID(R.id.header_left_tv);

	}

	private Button add_money;
	private Button save_money;
	private Button save;
	private Button back;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (detailsCursor != null) {
			detailsCursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning without data leaves the list as it is.
		if (data != null) {
			dispType = data.getStringExtra("rtntype").toString();
			// refreshResult must run first: it installs the adapter and detailsCursor that
			// RefreshList's onPostExecute casts, swaps and closes.
			refreshResult();
			new RefreshList().execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void refreshResult() {

		// Only the "cash" return type builds the list; any other value leaves the adapter and
		// click handling unchanged.
		if (dispType.equals("cash")) {
			if (detailsCursor != null) {
				detailsCursor.close();
			}
			// Selecting all columns supplies the _id column that SimpleCursorAdapter needs and
			// that onItemClick receives as id.
			detailsCursor = db.query("tmp_possale", null, "billtype=?", new String[] { "46" }, null, null, null, null);
			sAdapter = new SimpleCursorAdapter(this, R.layout.item_payment_costs2, detailsCursor,
					new String[] { "warename", "totalsale" }, new int[] { R.id.tvCostName, R.id.tvCostMoney }, 0);

			detailsListView.setAdapter(sAdapter);
			detailsListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int pos, long id) {

					currRecID = id;

					TextView tvCostMoney = (TextView) (v.findViewById(R.id.tvCostMoney));
					TextView tvCostName1 = (TextView) (v.findViewById(R.id.tvCostName));
					AlertDialog.Builder builder = new AlertDialog.Builder(DailyActivity.this,
							AlertDialog.THEME_HOLO_LIGHT);

					builder.setTitle("费用类型：" + tvCostName1.getText().toString());

					View view = LayoutInflater.from(DailyActivity.this).inflate(R.layout.inputbox,
							null);
					builder.setView(view);

					final EditText inputBoxEditText = (EditText) view.findViewById(R.id.etInputText);

					// Prefills the dialog with the amount shown in the tapped row.
					inputBoxEditText.setText(tvCostMoney.getText().toString());

					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String result = inputBoxEditText.getText().toString().trim();
							double amount = 0;
							// An unparsable entry shows a toast and returns without touching the
							// row; for example "12.5" updates the row and "abc" is rejected.
							if (!TextUtils.isEmpty(result)) {
								try {
									amount = Double.parseDouble(result);
								} catch (NumberFormatException e) {
									toast0("请输入正确的金额");
									return;
								}
							} else {
								result = "0";
							}
							// Blank input becomes "0" and deletes the row. Any zero amount
							// deletes; any other number is written as the new amount.
							if (amount == 0) {
								db.delete("tmp_possale", "_id=?", new String[] { "" + currRecID });
							} else {
								ContentValues aac = new ContentValues();
								aac.put("totalsale", amount);
								db.update("tmp_possale", aac, "_id=?", new String[] { "" + currRecID });
							}
							// Re-query so that the list and the total reflect the change.
							new RefreshList().execute();
						}
					});

					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}
			});
		}
	}

	/**
	 * Re-queries the billtype 46 rows off the UI thread, then, back on the UI thread, swaps the
	 * new cursor into the adapter and recomputes the total.
	 */
	private class RefreshList extends AsyncTask<Void, Void, Cursor> {
		@Override
		protected Cursor doInBackground(Void... arg0) {
			return db.query("tmp_possale", null, "billtype=?", new String[] { 46 + "" }, null, null, null, null);
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			final SimpleCursorAdapter adapter = (SimpleCursorAdapter) detailsListView.getAdapter();
			// changeCursor closes the adapter's old cursor; detailsCursor is then pointed at the
			// new one so later requeries and onDestroy close the current cursor.
			adapter.changeCursor(cursor);
			detailsCursor.close();
			detailsCursor = cursor;
			Double totalSale = 0.0;
			int totalsaleColNo = cursor.getColumnIndex("totalsale");

			// Sums totalsale across all rows, starting from the first; for example, rows of 12.5
			// and 7.25 give 19.75. With no rows the total stays 0.0.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				totalSale = cursor.getDouble(totalsaleColNo);

				cursor.getInt(cursor.getColumnIndex("billtype"));
				cursor.getString(cursor.getColumnIndex("colorname"));
				cursor.getString(cursor.getColumnIndex("colorcode"));

				while (cursor.moveToNext()) {
					totalSale += cursor.getDouble(totalsaleColNo);
				}
			}

			// Shown rounded to two decimals by pubUtils.round.
			paymentTotalTextView.setText("合计：" + pubUtils.round(totalSale, 2));

		}
	}

	/**
	 * Turns a comma-separated id string into a list of longs for an SQL IN clause. Blanks are
	 * skipped and spaces trimmed, and any non-numeric part makes the whole result null; for
	 * example, " 3, ,5" gives "3,5" and "3,x" gives null.
	 */
	private static String toIdList(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String part : ids.split(",")) {
			String p = part.trim();
			if (p.length() == 0) {
				continue;
			}
			try {
				long value = Long.parseLong(p);
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(value);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return sb.toString();
	}

	// 启动一个服务器连接线程UpDataToServerThread，并返回连接结果。
	class UpDataToServerThread implements Runnable {

		@Override
		public void run() {
			// Serialized on the worker thread, before the network call.
			String jsonStr = saleJsonArray.toString();

			Message m = handler.obtainMessage();// 建立一条消息

			// 判断上传数据是否有业务人员信息，没有业务人员信息，不允许上传。
			if (pubUtils.isHaveVdrInfo(DailyActivity.this, publicValues, db).equals("OK")) {

				// The blocking network call runs here, off the UI thread; its reply string is what
				// handler interprets.
				upDataRtnString = httpConn.upDataToServer("SALES", jsonStr, publicValues.getSrvUrl());

			} else {
				// Marks the upload as refused so that handler takes the non-OK path.
				upDataRtnString = "ERRO";
			}

			// 0 is the only message code that handler acts on.
			m.what = 0;

			handler.sendMessage(m);// 向消息队列发送一条消息
		}

	}// End class UpDataToServerThread

	// 任务处理队列和消息队列
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			// Runs on the thread that created handler, the activity's main thread, so the dialog,
			// toasts and finish can be used here.
			if (m.what == 0) {
				pd.cancel();

				if ("OK".equals(upDataRtnString)) {
					Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();

					// On full success the temporary master, detail and payment tables are emptied
					// before the screen closes.
					db.delete("tmp_possale_m", null, null);
					db.delete("tmp_possale_d", null, null);
					db.delete("tmp_possale_pay", null, null);
					db.delete("tmp_possale_pay1", null, null);
					finish();
				} else {
					// An INSERR reply is read as colon-separated fields: index 3 is the count
					// sent, index 4 the failed count and index 2 the comma-separated ids. For
					// example, "INSERR:x:3,5:10:2" reports 10 sent and 2 failed, and deletes every
					// temporary row whose id is not 3 or 5.
					String[] retVal = upDataRtnString.split("\\:");
					String message = "";
					if ("INSERR".equals(retVal[0].toString())) {
						message = "共上传" + retVal[3].toString() + "张单据，有" + retVal[4].toString() + "张失败!";

						// A null list, caused by a non-numeric id, skips the deletes, so all
						// temporary rows stay.
						String idList = toIdList(retVal[2].toString());
						if (idList != null) {
							db.delete("tmp_possale_m", "_id not in (" + idList + ")", null);
							db.delete("tmp_possale_d", "id not in (" + idList + ")", null);
							db.delete("tmp_possale_pay", "id not in (" + idList + ")", null);
							db.delete("tmp_possale_pay1", "id not in (" + idList + ")", null);
						}

					}
					// Any non-OK reply closes the screen; for replies other than INSERR the toast
					// text is empty.
					finish();
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

}
