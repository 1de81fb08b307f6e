/*
 * Lets the user pick categories of local data from a checklist and wipe their tables, and
 * separately clear stored preferences and exit the app. Row positions in the list, the ischeck
 * flags and the indices in resetList all share one 0–14 numbering, which reset() maps to table
 * names in its switch. The reset button first counts rows in several pending tables to choose
 * which confirmation dialog to show. Confirming queues a log write on the thread pool and sends
 * message 0 to the handler, which shows a progress dialog and runs reset(). The database handle
 * opened in requestWindowFeature is released in onDestroy.
 */
package com.midalor.androidversion.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.base.BaseActivity;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.CleanMessageUtil;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.SaveCtmData;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Implements OnCheckedChangeListener so the "select all" and "select none" boxes share
 * onCheckedChanged.
 */
public class FactoryResetActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	Cursor cursor = null;
	Button btn_factory_reset;
	private ListView lvLogs;
	private CheckBox cbCheckedAll;
	private CheckBox cbCheckedAllNo;
	/**
	 * One flag per entry of tableNames at the same index, kept in step with resetList.
	 */
	private boolean ischeck[];
	private String tableNames[];
	private MyAdapter adapter;
	/**
	 * Row indices chosen for deletion, in the order they were picked; reset() deletes in this
	 * order.
	 */
	private ArrayList<Integer> resetList = new ArrayList<Integer>();
	/**
	 * Blocks a second row click until updataView has refreshed the first one and cleared the flag.
	 */
	private boolean isClick = false;
	/**
	 * Shared handle used both by reset() on the main thread and by the log insert on a pool
	 * thread.
	 */
	SQLiteDatabase mdb;
	CrashApplication publicValues;
	ProgressDialog progressDialog;
	Button btnClean;

	@Override
	public void TitleLayout() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title01);
	}

	@Override
	public void requestWindowFeature() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Opening the database here, before any listener exists, means mdb is ready before either
		// button can reach reset() or saveLogFile().
		mdb = DatabaseManager.getInstance().openDatabase();
	}

	@Override
	public void initLisener() {
		MobileApplication.getInstance().addActivity(this);
		findViewById(R.id.header_right_tv).setVisibility(View.INVISIBLE);
		Button header_left_tv = (Button) findViewById(R.id.header_left_tv);
		TextView header_text = (TextView) findViewById(R.id.header_text);
		lvLogs = (ListView) findViewById(R.id.lv_resetlog);
		cbCheckedAll = (CheckBox) findViewById(R.id.cb_checked_all);
		cbCheckedAllNo = (CheckBox) findViewById(R.id.cb_checked_allno);
		cbCheckedAll.setOnCheckedChangeListener(this);
		cbCheckedAllNo.setOnCheckedChangeListener(this);
		// This button clears SharedPreferences only; the database tables are left as they are.
		btnClean = (Button) findViewById(R.id.btn_clean);// 清空本地配置信息

		btnClean.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AlertDialog.Builder ad = new AlertDialog.Builder(
						FactoryResetActivity.this);
				ad.setTitle("温馨提示!");
				ad.setMessage("该操作将清空设置参数，软件配置数据，请谨慎操作！是否继续？");
				ad.setPositiveButton("继续", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						CleanMessageUtil
								.cleanSharedPreference(getApplicationContext());
						// After clearing, the whole app exits through MobileApplication, which
						// holds activities registered as at the start of this method.
						MobileApplication.getInstance().exit();
					}
				});
				ad.setNegativeButton("取消", null);
				ad.create().show();

			}
		});

		// Must run before the listeners below can fire, since it builds tableNames, ischeck and
		// the adapter that onCheckedChanged uses.
		getData();
		header_text.setText("初始化");

		header_left_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_factory_reset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Plain warning, shown when none of the pending tables counted below has rows.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FactoryResetActivity.this).setTitle("警告！").setMessage(
						"此操作将清除本地数据！是否继续？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// saveLogFile returns at once, the file and log row being written
								// on a pool thread, while message 0 starts the deletion on the
								// main thread, so the two run independently.
								saveLogFile();
								handler.sendEmptyMessage(0);
							}
						});

				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				
				// Stronger warning for when pending rows exist; its confirm button does exactly
				// what the plain one does.
				AlertDialog.Builder builder3 = new AlertDialog.Builder(
						FactoryResetActivity.this).setTitle("警告！").setMessage(
						"有未上传单据,继续将清空！是否继续？");
				builder3.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								saveLogFile();
								handler.sendEmptyMessage(0);
							}
						});

				builder3.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

					// 有未上传数据时使用带提醒的对话框
					int tmp_possale_m = pubUtils.sltGetFieldAsInteger(
							FactoryResetActivity.this, "tmp_possale_m",
							"ifnull(count(*),0)", null, null);
					int tmp_waremove_m = pubUtils.sltGetFieldAsInteger(
							FactoryResetActivity.this, "tmp_waremove_m",
							"ifnull(count(*),0)", null, null);

					int tmp_buyer_visit_log = pubUtils.sltGetFieldAsInteger(
							FactoryResetActivity.this, "tmp_buyer_visit_log",
							"ifnull(count(*),0)", null, null);

					int tmp_buyer_position = pubUtils.sltGetFieldAsInteger(
							FactoryResetActivity.this, "Tmp_Buyer_Position",
							"ifnull(count(*),0)", null, null);

					int tmp_Vdr_ctm_info = pubUtils.sltGetFieldAsInteger(
							FactoryResetActivity.this, "tmp_Vdr_ctm_info",
							"ifnull(count(*),0)", null, null);
					int tmp_ctm_warestock = pubUtils.sltGetFieldAsInteger(
							FactoryResetActivity.this, "tmp_ctm_warestock",
							"ifnull(count(*),0)", null, null);

					int tmp_salesman_picture = pubUtils.sltGetFieldAsInteger(
							FactoryResetActivity.this, "tmp_salesman_picture",
							"ifnull(count(*),0)", null, null);

					// Any nonzero count selects builder3; for example counts 0,0,2,0,0,0,0 show
					// the pending-data warning. The check runs whichever rows are ticked.
					if (tmp_possale_m > 0 || tmp_waremove_m > 0
							|| tmp_buyer_visit_log > 0 || tmp_buyer_position > 0
							|| tmp_Vdr_ctm_info > 0 || tmp_ctm_warestock > 0
							|| tmp_salesman_picture > 0) {
						builder3.create().show();

					} else {
						builder.create().show();

					}

			}
		});

	}

	private void getData() {

		// An entry's position is the code reset() switches on; for example index 11 deletes the
		// four tmp_possale tables.
		tableNames = new String[] { "销售类历史单据", "调拨历史单据", "业务员位置信息", "拜访信息",
				"预打印数据", "图片信息", "未保存调拨单据", "未保存销售类单据", "未上传业务员位置信息", "未上传拜访信息",
				"未上传客户库存信息", "未上传销售类单据", "未上传图片信息", "未上传新增客户信息", "未上传调拨单据" };

		// Fifteen entries, one per name; the length has to match tableNames, since both are
		// indexed by the same row position.
		ischeck = new boolean[] { false, false, false, false, false, false,
				false, false, false, false, false, false, false, false, false };
		try {

			adapter = new MyAdapter();
			lvLogs.setAdapter(adapter);
			lvLogs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (isClick)
						return;
					isClick = true;
					// A ticked row is removed from resetList by value (the Integer cast selects
					// remove(Object) rather than remove(int)); an unticked row is appended, so no
					// index is listed twice.
					if (ischeck[position])
						resetList.remove((Integer) position);
					else
						resetList.add(position);
					ischeck[position] = !ischeck[position];
					// Refreshes only that row and releases the isClick guard.
					adapter.updataView(position, lvLogs);
				}
			});
		} catch (Exception e) {

		}

	}

	/**
	 * Message codes: 0 shows progress and runs reset(), 2 dismisses progress after a failed
	 * delete, 3 reports success, clears customer data and closes the screen.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				progressDialog = new ProgressDialog(FactoryResetActivity.this);
				progressDialog.setTitle("初始化");
				progressDialog.setMessage("正在初始化...");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
				// reset() runs synchronously on the handler's thread, so the spinner is on screen
				// before deletions start.
				progressDialog.setCancelable(false);
				reset();
				break;
			case 1:
				progressDialog.cancel();

				break;
			// Sent from reset()'s catch block; the dialog closes and the screen stays open.
			case 2:
				progressDialog.cancel();

				break;
			case 3:
				progressDialog.cancel();
				toast0("初始化成功");
				// Customer data kept by SaveCtmData is cleared only on the success path.
				SaveCtmData.clearCtmData(context);
				finish();
				break;

			}

		}
	};

	// 保存日志文件

	private void saveLogFile() {
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {

				try {

					// Millisecond timestamp gives each file a distinct name of the form
					// ResetLog-<millis>.txt.
					String vArrivetm = System.currentTimeMillis() + "";
					String _dt = pubUtils.getCurrTime("yyyy-MM-dd HH:mm:ss");
					String vFileName = Environment.getExternalStorageDirectory()
							+ "/ResetLog-" + vArrivetm + ".txt";
					String tmpStr = "用户:" + publicValues.getOperatorCode()
							+ "\n业务员：" + publicValues.getBuyerName()
							+ "\n操作员:" + publicValues.getOperatorName() + "\n"
							+ _dt + "\n 重置软件，清空了本地数据。";

					// The inner finally closes the stream even if the write fails; the outer catch
					// then prints the error and the database insert is skipped.
					FileOutputStream fos = new FileOutputStream(vFileName);
					try {

						fos.write(tmpStr.getBytes());

						fos.flush();

					} finally {
						fos.close();
					}

					// Parameters bind in order to the five columns; resettime receives the
					// formatted time followed by a note.
					String apply_sql = "insert into resetLog(buyerid,buyername,opeaterid,opeatername,resettime) values(?,?,?,?,?)";

					mdb.execSQL(apply_sql, new Object[] {
							publicValues.getBuyerID(),
							publicValues.getBuyerName(),
							publicValues.getOperatorID(),
							publicValues.getOperatorCode(),
							_dt + " 重置软件，清空了本地数据。" });

				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}

		});

	}

	@Override
	public void initViews() {
		btn_factory_reset = (Button) findViewById(R.id.btn_factory_reset);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where no cursor was ever assigned.
		if (cursor != null) {
			cursor.close();
		}
		// Balances the openDatabase call made in requestWindowFeature.
		DatabaseManager.getInstance().closeDatabase();
	}

	@Override
	public void getDataAndsetData() {
		// Supplies the operator and buyer fields that saveLogFile writes.
		publicValues = ((CrashApplication) getApplication());

	}

	/**
	 * Deletes every row of the tables mapped to each selected index inside one transaction; if any
	 * delete throws, setTransactionSuccessful is skipped and all deletions roll back. With an
	 * empty resetList nothing is deleted, yet success is still reported.
	 */
	public void reset() {
		String table_name = "";
		int index = 0;
		mdb.beginTransaction();
		try {
			for (index = 0; index < resetList.size(); index++) {
				// Indices outside 0–14 match no case and delete nothing.
				switch (resetList.get(index)) {
				case 0:
					table_name = "bill_possale_m";
					mdb.execSQL("delete from " + table_name);

					table_name = "bill_possale_d";
					mdb.execSQL("delete from " + table_name);

					table_name = "bill_possale_pay";
					mdb.execSQL("delete from " + table_name);
					table_name = "bill_possale_pay1";
					mdb.execSQL("delete from " + table_name);

					break;
				case 1:
					table_name = "bill_waremove_m";
					mdb.execSQL("delete from " + table_name);
					table_name = "bill_waremove_d";

					mdb.execSQL("delete from " + table_name);

					break;
				case 2:
					table_name = "Buyer_Position";
					mdb.execSQL("delete from " + table_name);
					break;

				case 3:
					table_name = "buyer_visit_log";
					mdb.execSQL("delete from " + table_name);
					break;
				case 4:

					table_name = "pre_possale_pay1";
					mdb.execSQL("delete from " + table_name);

					table_name = "pre_possale_pay";
					mdb.execSQL("delete from " + table_name);

					table_name = "pre_possale_m";
					mdb.execSQL("delete from " + table_name);

					table_name = "pre_possale_d";
					mdb.execSQL("delete from " + table_name);
					break;

				case 5:
					table_name = "salesman_picture";
					mdb.execSQL("delete from " + table_name);
					break;

				case 6:
					table_name = "tmp_waremove";
					mdb.execSQL("delete from " + table_name);
					break;
				case 7:
					table_name = "tmp_possale";
					mdb.execSQL("delete from " + table_name);
					break;
				case 8:
					table_name = "Tmp_Buyer_Position";
					mdb.execSQL("delete from " + table_name);
					break;
				case 9:
					table_name = "tmp_buyer_visit_log";
					mdb.execSQL("delete from " + table_name);
					break;
				case 10:
					table_name = "tmp_ctm_warestock";
					mdb.execSQL("delete from " + table_name);
					break;
				case 11:

					table_name = "tmp_possale_m";
					mdb.execSQL("delete from " + table_name);

					table_name = "tmp_possale_d";
					mdb.execSQL("delete from " + table_name);

					table_name = "tmp_possale_pay";
					mdb.execSQL("delete from " + table_name);
					
					table_name = "tmp_possale_pay1";
					mdb.execSQL("delete from " + table_name);

					break;
				case 12:
					table_name = "tmp_salesman_picture";
					mdb.execSQL("delete from " + table_name);
					break;
				case 13:
					table_name = "tmp_vdr_ctm_info";
					mdb.execSQL("delete from " + table_name);
					break;

				case 14:
					table_name = "tmp_waremove_m";
					mdb.execSQL("delete from " + table_name);

					table_name = "tmp_waremove_d";
					mdb.execSQL("delete from " + table_name);
					break;
				}
			}
			// Message 3 is queued before the transaction is marked successful, but because reset()
			// is itself called from handleMessage on the same thread, the message is handled only
			// after reset() returns and endTransaction has run.
			handler.sendEmptyMessage(3);
			mdb.setTransactionSuccessful();
		} catch (Exception e) {
			handler.sendEmptyMessage(2);
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached; otherwise it
			// rolls back.
			if (mdb != null) {
				mdb.endTransaction();
			}
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both check boxes share this listener, so the view id tells them apart.
		switch (buttonView.getId()) {
		case R.id.cb_checked_all:
			if (isChecked) {
				// Unticking the other box calls this listener again with isChecked false, which
				// falls through without effect.
				cbCheckedAllNo.setChecked(false);
				// Clearing first keeps resetList free of duplicates before all fifteen indices are
				// re-added.
				resetList.clear();
				for (int i = 0; i < ischeck.length; i++) {
					ischeck[i] = true;
					resetList.add(i);
				}
				adapter.notifyDataSetChanged();
			}
			// Unticking "select all" leaves the current selections unchanged.
			break;
		case R.id.cb_checked_allno:
			if (isChecked) {
				resetList.clear();
				cbCheckedAll.setChecked(false);
				for (int i = 0; i < ischeck.length; i++) {
					ischeck[i] = false;
				}
				adapter.notifyDataSetChanged();
			}
			break;

		}

	}

	@Override
	public int getLayoutID() {
		return R.layout.factory_reset_fragment;
	}

	/**
	 * Rows show tableNames entries, with check states read from ischeck.
	 */
	class MyAdapter extends BaseAdapter {

		public int getCount() {
			return tableNames.length;
		}

		// 只刷新可见范围内被点击的一行
		public void updataView(int position, ListView listView) {
			int visibleFirstPosi = listView.getFirstVisiblePosition();
			int visibleLastPosi = listView.getLastVisiblePosition();
			// Off-screen rows have no child view; their box picks up the new state from getView
			// when scrolled into view.
			if (position >= visibleFirstPosi && position <= visibleLastPosi) {
				// Child index is relative to the first visible row; for example position 7 with
				// first visible 3 is child 4.
				View view = listView
						.getChildAt(position - visibleFirstPosi);
				ViewHolder vh = (ViewHolder) view.getTag();
				vh.cb.setChecked(ischeck[position]);
			}
			// Cleared whether or not the row was visible, so the next click is accepted.
			isClick = false;
		}

		public Object getItem(int position) {
			return tableNames[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and tags a holder only for new views; recycled views reuse theirs.
			if (convertView == null) {
				convertView = LayoutInflater.from(FactoryResetActivity.this)
						.inflate(R.layout.item_payment_subjects, null);
				holder = new ViewHolder();
				holder.cb = (CheckBox) convertView.findViewById(R.id.cbChosed);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tvSubjectName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvName.setText(tableNames[position]);
			// Set on every bind because a recycled view still carries the previous row's check
			// state.
			holder.cb.setChecked(ischeck[position]);
			return convertView;
		}

		class ViewHolder {
			CheckBox cb;
			TextView tvName;
		}
	}
}
