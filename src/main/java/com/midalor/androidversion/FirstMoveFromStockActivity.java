/*
 * Runs an advance-payment screen for one customer that keeps its working data in the tmp_possale
 * table under billtype 9, in one of two modes held in OK_TYPE. SPECIFIED lists ware rows picked in
 * another screen; NOT_SPECIFIED holds a single lump amount stored as a marker row with wareid '0'
 * and warecode 'ALL'. On start it looks for that marker row to resume the lump-amount mode;
 * otherwise it queries ware rows on a worker thread and hands the cursor to the Handler for
 * display. Child screens are started for results: 800 returns a lump amount, 900 returns bill
 * details after wares are picked, and 555 is the payment step that can close this screen. Back and
 * the left header share one exit rule that asks for confirmation when entered data would be lost,
 * and a confirmed exit empties tmp_possale.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.midalor.androidversion.activity.EditRepeatWareActivity;
import com.midalor.androidversion.activity.RepeatMoveFromStockActivity;
import com.midalor.androidversion.utils.DatabaseManager;

import java.io.Serializable;
import java.util.ArrayList;

public class FirstMoveFromStockActivity extends Activity {

	private SQLiteDatabase db;
	private Button header_left, header_right;
	private RadioButton rdb_Specified, rdb_not_Specified;
	private TextView tv_totle;
	private ListView lv_yshou;
	private CrashApplication publicValues = null;
	private LinearLayout ll_speified, ll_not_Specified;
	/**
	 * Values of OK_TYPE; 0 means no mode chosen yet, which makes the right header show a prompt
	 * and lets the exit paths finish without asking.
	 */
	private final int SPECIFIED = 1, NOT_SPECIFIED = 2;

	/**
	 * Current mode; saved in onSaveInstanceState and restored in onCreate, and also set from the
	 * worker thread in SeleSQL when billtype 9 rows exist.
	 */
	private int OK_TYPE = 0;
	private int billType;
	/**
	 * The customer's existing advance balance from the caller, default 0; it is shown beside the
	 * added amount and passed to the amount editor as dqyse.
	 */
	private double ctmAdvcharge;
	private String ctmIDString;
	private String ctmNameString;
	private String currMobilecode;
	private int inStorehouseID;

	private ListView lv_speified;
	private int outStorehouseID;

	/**
	 * Renders the lump-amount list from datas; getItem and getItemId return placeholders, so item
	 * clicks read datas directly instead of going through the adapter.
	 */
	class MyAdapter extends BaseAdapter {

		MyAdapter() {
		}

		@Override
		public int getCount() {
			// datas holds at most one value because every writer clears it before adding, so the
			// list shows zero or one row.
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("SetTextI18n")
		@Override
		public View getView(int position, View v, ViewGroup parent) {

			// A fresh row view is inflated on every call, and the recycled view v is not reused.
			View view = View.inflate(FirstMoveFromStockActivity.this,
					R.layout.first2_item, null);

			TextView tv_money = (TextView) view
					.findViewById(R.id.tv_first2_item_money);
			TextView tv_addmoney = (TextView) view
					.findViewById(R.id.tv_first2_item_addmoney);
			TextView tv_ymoney = (TextView) view.findViewById(R.id.tv_first2_item_ymoney);
			// The first column is the balance after payment: with ctmAdvcharge 100.0 and an added
			// 50.0 it shows 150.0, the red column shows 50.0 and the last column shows 100.0.
			tv_money.setText("" + (datas.get(position) + ctmAdvcharge));
			tv_money.setTextColor(Color.parseColor("#1F1F1F"));
			tv_ymoney.setTextColor(Color.parseColor("#1F1F1F"));
			tv_addmoney.setTextColor(Color.parseColor("#FF0000"));
			tv_addmoney.setText("" + datas.get(position));

			tv_ymoney.setText("" + ctmAdvcharge);

			return view;
		}

	}

	// 押货金额
	private MyAdapter adapter = null;
	/**
	 * Lump amount entered in the NOT_SPECIFIED mode; index 0 is read by upData, the payment step
	 * and the amount editor, and a non-empty list also makes the exit paths ask for confirmation.
	 */
	private ArrayList<Double> datas = new ArrayList<Double>();

	private SimpleCursorAdapter cursor_adapter = null;
	/**
	 * Cursor last handed to cursor_adapter by message 0; onDestroy closes it if it is still open.
	 */
	private Cursor wareCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_first_mfsa);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
		// The database opened here is released in onDestroy through the same manager.
		db = DatabaseManager.getInstance().openDatabase();
		publicValues = (CrashApplication) getApplication();
		// getData must run before the views are wired and before initMoveData, since upData and
		// the listeners read the customer fields it fills.
		getData();
		initView();

		// 恢复重建前选中的类型
		if (savedInstanceState != null) {
			// Only the NOT_SPECIFIED mode restores its panel here; a restored SPECIFIED mode is
			// redrawn by SeleSQL when onResume runs.
			OK_TYPE = savedInstanceState.getInt("state");
			if (OK_TYPE == NOT_SPECIFIED) {
				rdb_Specified.setChecked(false);
				rdb_not_Specified.setChecked(true);
				ll_speified.setVisibility(View.GONE);
				ll_not_Specified.setVisibility(View.VISIBLE);
			}
		}

		// 在进入该页面时先判断是否有没有选商品的 无：可选择在是否不指定商品的情况下开单
		initMoveData();
		initLisener();
	}

	private void initMoveData() {

		// Reads the lump amount from the billtype 9 marker row; a result above zero means an
		// earlier lump amount was left in the table, so that mode is resumed.
		double totleMoney = pubUtils.sltGetFieldAsDouble(
				FirstMoveFromStockActivity.this, "tmp_possale",
				"ifnull(totalsale,0)",// 合计
				"billtype = ? and wareid = '0' and warecode='ALL' and warename='全部商品'",
				new String[] { "9" });
		if (totleMoney > 0) {
			getmydata(totleMoney);
		} else {
			// With no lump amount, ware rows are looked up instead; SeleSQL does nothing when the
			// restored mode is NOT_SPECIFIED.
			SeleSQL();

		}

	}

	/**
	 * Copies the caller's extras into fields; billtype defaults to 5 and the store ids to 0 when
	 * absent, while the customer id, name and mobile code stay null if missing.
	 */
	private void getData() {
		Intent i = getIntent();
		ctmAdvcharge = i.getDoubleExtra("ctmAdvcharge", 0);
		billType = i.getIntExtra("billtype", 5);
		inStorehouseID = i.getIntExtra("instorehouseid", 0);
		outStorehouseID = i.getIntExtra("outstorehouseid", 0);
		ctmIDString = i.getStringExtra("customerid");
		ctmNameString = i.getStringExtra("customername");
		currMobilecode = i.getStringExtra("mobilecode");

	}

	/**
	 * Both mode panels start hidden; they are shown only once a mode is restored, resumed or
	 * picked.
	 */
	private void initView() {

		((TextView) findViewById(R.id.header_text)).setText("预收货款");
		header_left = (Button) findViewById(R.id.header_left_tv);
		header_right = (Button) findViewById(R.id.header_right_tv);
		rdb_Specified = (RadioButton) findViewById(R.id.rdb_Specified);
		rdb_not_Specified = (RadioButton) findViewById(R.id.rdb_not_Specified);
		tv_totle = (TextView) findViewById(R.id.tv_heji_totle);
		lv_yshou = (ListView) findViewById(R.id.lv_yshou);
		lv_speified = (ListView) findViewById(R.id.lv_Specified);
		ll_speified = (LinearLayout) findViewById(R.id.ll_Speified);
		ll_speified.setVisibility(View.GONE);
		ll_not_Specified = (LinearLayout) findViewById(R.id.ll_not_Specified);
		ll_not_Specified.setVisibility(View.GONE);

	}

	/**
	 * Switches to NOT_SPECIFIED with totleMoney as the single shown amount, writes it back through
	 * upData and then empties tmp_possale, so the amount lives only in datas until the right
	 * header or a new request 800 result writes it again.
	 */
	private void getmydata(double totleMoney) {
		OK_TYPE = NOT_SPECIFIED;
		ll_speified.setVisibility(View.GONE);
		ll_not_Specified.setVisibility(View.VISIBLE);

		if (datas != null) {
			datas.clear();
			datas.add(totleMoney);

			if (adapter == null) {
				adapter = new MyAdapter();
				lv_yshou.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

		} else {
			return;
		}

		// upData reads datas.get(0), so it must follow the add above.
		upData();
		// 删除临时表里的数据
		db.execSQL("delete from tmp_possale");

	}

	private void initLisener() {
		// Choosing the ware mode removes the lump-amount marker row but keeps any picked ware
		// rows, then opens the ware picker under request 900, whose result fills the pay_ fields.
		rdb_Specified.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OK_TYPE = SPECIFIED;
				if (adapter != null)
					adapter.notifyDataSetChanged();
				ll_speified.setVisibility(View.VISIBLE);
				ll_not_Specified.setVisibility(View.GONE);
				db.execSQL("delete from tmp_possale where wareid = '0' and warecode='ALL' and warename='全部商品'");
				Intent i = new Intent();
				// Permission "158" with edit type 2 picks the repeat-ware screen; otherwise types
				// 2 and 3 use MoveFromStockActivity1 and any other type uses
				// MoveFromStockActivity1.
				if (pubUtils.getPermission(FirstMoveFromStockActivity.this,
						"158", publicValues) // 开启重复商品
						&& publicValues.getEditWareType() == 2) {
					i.setClass(FirstMoveFromStockActivity.this,
							RepeatMoveFromStockActivity.class);
				} else {
					if (publicValues.getEditWareType() == 2
							|| publicValues.getEditWareType() == 3) {
						i.setClass(FirstMoveFromStockActivity.this,
								MoveFromStockActivity1.class);
					} else
						i.setClass(FirstMoveFromStockActivity.this,
								MoveFromStockActivity1.class);
				}
				i.putExtra("billtype", billType);
				i.putExtra("instorehouseid", inStorehouseID);
				i.putExtra("outstorehouseid", outStorehouseID);
				i.putExtra("customerid", ctmIDString);
				i.putExtra("customername", ctmNameString);
				startActivityForResult(i, 900);

			}
		});

		// Choosing the lump mode opens the amount editor under request 800 with the current
		// balance, then clears the whole table; startActivityForResult returns at once, so the
		// delete runs before any editor result arrives.
		rdb_not_Specified.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				OK_TYPE = NOT_SPECIFIED;
				ll_speified.setVisibility(View.GONE);
				ll_not_Specified.setVisibility(View.VISIBLE);
				startActivityForResult(
						new Intent(FirstMoveFromStockActivity.this,
								FirstMoveFromStockActivity2.class).putExtra(
								"dqyse", ctmAdvcharge), 800);

				db.delete("tmp_possale", null, null);
			}
		});
		// Tapping the amount row reopens the editor with the current amount as addyse; a row
		// exists only when datas is non-empty, so get(0) has a value.
		lv_yshou.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				startActivityForResult(
						new Intent(FirstMoveFromStockActivity.this,
								FirstMoveFromStockActivity2.class)
								.putExtra("dqyse", ctmAdvcharge).putExtra(
										"addyse", datas.get(0)), 800);

			}
		});

		header_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks before leaving when ware rows were found (YINFO_TAG 1 in the ware mode) or
				// a lump amount is held; in every other case the screen just closes, following the
				// same rule as the back key.
				if (OK_TYPE == SPECIFIED && YINFO_TAG != 0) {
					// 需判断是否有未开单商品 如果有 需提示
					if (YINFO_TAG == 1) {
						initExitDialog();
					} else {
						finish();
					}

				} else if (OK_TYPE == NOT_SPECIFIED) {
					if (datas.size() >= 1)
						initExitDialog();
					else {
						finish();
					}
				} else {
					finish();
				}
			}

		});

		header_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Ware mode passes the bill details returned by request 900, with billmoney taken
				// from pay_billMoneyDouble, which SeleSQL overwrites with the sum of totalsale
				// over the billtype 9 rows.
				if (OK_TYPE == SPECIFIED) {
					if (YINFO_TAG == 1) {
						Intent i = new Intent();
						i.setClass(FirstMoveFromStockActivity.this,
								SalePay2Activity.class);
						i.putExtra("billtype", billType);
						i.putExtra("billmoney", pay_billMoneyDouble);
						i.putExtra("customerid", pay_customerID);
						i.putExtra("customername", pay_customerName);
						i.putExtra("storename", pay_storeName);
						i.putExtra("buyername", pay_buyerName);
						i.putExtra("billmemo", pay_billMemo);
						i.putExtra("mobilecode", currMobilecode);
						i.putExtra("TAG", OK_TYPE);
						startActivityForResult(i, 555);
					} else {
						ToastUtil.showShort(FirstMoveFromStockActivity.this,
								"还未选择商品");
					}

				} else if (OK_TYPE == NOT_SPECIFIED) {
					if (datas.size() >= 1) {
						// The lump amount is written back into tmp_possale before the payment
						// screen opens, since getmydata and request 800 empty the table after
						// storing it.
						upData();
						Intent i = new Intent();
						i.setClass(FirstMoveFromStockActivity.this,
								SalePay2Activity.class);
						i.putExtra("billtype", billType);
						i.putExtra("billmoney", (Serializable) datas.get(0));
						// Integer.valueOf throws NumberFormatException unless the customer id
						// extra is a decimal integer string, so the caller has to supply it in
						// that form.
						i.putExtra("customerid",
								(Serializable) Integer.valueOf(ctmIDString));
						i.putExtra("customername", ctmNameString);
						i.putExtra("mobilecode", currMobilecode);
						i.putExtra("TAG", OK_TYPE);
						startActivityForResult(i, 555);
					}
				} else {
					ToastUtil.showShort(FirstMoveFromStockActivity.this,
							"请选择一种类型！");
				}

			}
		});

		// The row lookup runs on a worker thread and stores its cursor in currRec; message 1 then
		// makes the Handler call initTZ on the main thread, which starts the edit screen.
		lv_speified.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					final long id) {

				new Thread() {
					public void run() {
						currRec = db.query("tmp_possale", null, " _id=?",
								new String[] { id + "" }, null, null, null,
								null);
						hanlder.sendEmptyMessage(1);
					}
				}.start();

			}
		});
	}

	/**
	 * Builds the edit-screen intent from every row matching the tapped _id and starts it; nothing
	 * happens for an empty cursor. The first row supplies the ware, unit, price and customer
	 * fields. A first row whose mark is 1 is treated as a gift line, so fstnumber is sent as 0.0.0
	 * and its count and date go to the gift extras. Any later row overwrites the gift count and
	 * date, while memo and chosebillno keep the first non-empty value met.
	 */
	protected void initTZ(Cursor currRec) {

		if (currRec.getCount() > 0) {

			Intent i = new Intent(FirstMoveFromStockActivity.this,
					EditWare2.class);
			// Same choice as the picker: permission 158 with edit type 2 opens the repeat-ware
			// editor, and any other case opens EditWare2.
			if (pubUtils.getPermission(FirstMoveFromStockActivity.this, "158",
					publicValues)
					&& publicValues.getEditWareType() == 2) {
				i.setClass(FirstMoveFromStockActivity.this,
						EditRepeatWareActivity.class);
			} else {
				i.setClass(FirstMoveFromStockActivity.this, EditWare2.class);
			}
			String giftfstnumber = "";
			String detailmemo = "";
			String chosebillno = "";
			String giftproduct = "";
			String productdate = "";

			while (currRec.moveToNext()) {

				if (currRec.isFirst()) {

					i.putExtra("wareids",
							currRec.getString(currRec.getColumnIndex("swwareids")));
					// The edit screen always gets billtype 9, the type of the rows listed here,
					// not the billType from the caller.
					i.putExtra("billtype", 9);
					i.putExtra("wareid",
							currRec.getString(currRec.getColumnIndex("wareid")));
					i.putExtra("warecode",
							currRec.getString(currRec.getColumnIndex("warecode")));
					i.putExtra(
							"warebarcode",
							currRec.getString(currRec
									.getColumnIndex("warebarcode")));
					i.putExtra("warename",
							currRec.getString(currRec.getColumnIndex("warename")));
					i.putExtra("warespec",
							currRec.getString(currRec.getColumnIndex("warespec")));
					// Pack factors and small-unit prices are rounded to 4 places, while the
					// first-unit price and the total are rounded to 2.
					i.putExtra(
							"fstpackgene",
							pubUtils.round(currRec.getDouble(currRec
									.getColumnIndex("fstpackgene")), 4));
					i.putExtra(
							"sndpackgene",
							pubUtils.round(currRec.getDouble(currRec
									.getColumnIndex("sndpackgene")), 4));

					i.putExtra("fstsale", pubUtils.round(currRec
							.getDouble(currRec.getColumnIndex("fstsale")), 2));
					i.putExtra("smlsale", pubUtils.round(currRec
							.getDouble(currRec.getColumnIndex("smlsale")), 4));

					if (currRec.getInt(currRec.getColumnIndex("mark")) == 1) {
						i.putExtra("fstnumber", "0.0.0");
						giftfstnumber = currRec.getString(currRec
								.getColumnIndex("fstnumber"));
						giftproduct = currRec.getString(currRec
								.getColumnIndex("productdate"));
					} else {
						i.putExtra("fstnumber",
								currRec.getString(currRec.getColumnIndex("fstnumber")));
						productdate = currRec.getString(currRec
								.getColumnIndex("productdate"));
					}

					i.putExtra("totalsale", pubUtils.round(currRec
							.getDouble(currRec.getColumnIndex("totalsale")),
							2));
					detailmemo = TextUtils.isEmpty(currRec
							.getString(currRec.getColumnIndex("DetailMemo"))) ? ""
							: currRec.getString(currRec
									.getColumnIndex("DetailMemo"));
					chosebillno = TextUtils.isEmpty(currRec
							.getString(currRec.getColumnIndex("chosebillno"))) ? ""
							: currRec.getString(currRec
									.getColumnIndex("chosebillno"));
					i.putExtra("smlunit",
							currRec.getString(currRec.getColumnIndex("wareunit")));
					i.putExtra("fstunit",
							currRec.getString(currRec.getColumnIndex("fstunit")));
					i.putExtra("sndunit",
							currRec.getString(currRec.getColumnIndex("sndunit")));

					i.putExtra("ctmid", ctmIDString);
					i.putExtra("ctmname", ctmNameString);

					i.putExtra(
							"low_saleprice",
							currRec.getString(currRec
									.getColumnIndex("lowest_smlbatchprice")));
					i.putExtra(
							"high_saleprice",
							currRec.getString(currRec
									.getColumnIndex("highest_smlbatchprice")));
					i.putExtra(
							"stocknum",
							TextUtils.isEmpty(currRec.getString(currRec
									.getColumnIndex("fststocknum"))) ? "" : currRec
									.getString(currRec
											.getColumnIndex("fststocknum")));

					i.putExtra("normalsmlsale", pubUtils.round(
							currRec.getDouble(currRec
									.getColumnIndex("normalsmlsale")), 4));

				} else {
					giftfstnumber = currRec.getString(currRec
							.getColumnIndex("fstnumber"));
					giftproduct = currRec.getString(currRec
							.getColumnIndex("productdate"));
					if (TextUtils.isEmpty(detailmemo)) {
						detailmemo = TextUtils.isEmpty(currRec.getString(currRec
								.getColumnIndex("DetailMemo"))) ? ""
								: currRec.getString(currRec
										.getColumnIndex("DetailMemo"));
					}
					if (TextUtils.isEmpty(chosebillno)) {
						chosebillno = TextUtils.isEmpty(currRec
								.getString(currRec.getColumnIndex("chosebillno"))) ? ""
								: currRec.getString(currRec
										.getColumnIndex("chosebillno"));
					}
				}

				// Set on every row, so the _id sent is the one from the last row read.
				i.putExtra("_id", currRec.getString(currRec.getColumnIndex("_id")));
			}

			// With no gift row, the gift count stays empty and is sent as 0.0.0, the same value
			// used for the quantity of a gift first row.
			if (giftfstnumber.equals("")) {
				giftfstnumber = "0.0.0";
			}
			i.putExtra("productdate", productdate);
			i.putExtra("giftproduct", giftproduct);
			i.putExtra("giftfstnumber", giftfstnumber);
			i.putExtra("detailmemo", detailmemo);
			i.putExtra("chosebillno", chosebillno);
			i.putExtra("isNew", false);
			i.putExtra("TAG", OK_TYPE);
			startActivity(i);

			// Closed here after use because the cursor was handed over through the currRec field
			// rather than owned by an adapter.
			currRec.close();
		}

	}

	/**
	 * 1 when SeleSQL last found billtype 9 rows, else 0; it decides whether the exit paths ask for
	 * confirmation and whether the ware-mode payment may start.
	 */
	private int YINFO_TAG = 0;

	@SuppressLint("HandlerLeak")
	Handler hanlder = new Handler() {

		@SuppressLint("SetTextI18n")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				wareCursor = (Cursor) msg.obj;
				if (null == cursor_adapter) {
					// The adapter is created once; later cursors go through changeCursor, which
					// closes the previous cursor.
					cursor_adapter = new SimpleCursorAdapter(
							FirstMoveFromStockActivity.this,
							R.layout.listview_framesale, wareCursor, new String[] {
									"warename", "warespec", "smlsale", "descnum",
									"totalsale" }, new int[] {
									R.id.tvWareName, R.id.tvWareSpec,
									R.id.tvWarePrice, R.id.tvWareNumber,
									R.id.tvWareTotalMoney }, 0);
					lv_speified.setAdapter(cursor_adapter);
				} else {
					cursor_adapter.changeCursor(wareCursor);
				}
				// pay_billMoneyDouble was set by the same worker before it sent this message, so
				// the total matches the cursor shown.
				tv_totle.setText("合计：" + pay_billMoneyDouble + "元");
				break;
			case 1:

				initTZ(currRec);

				break;
			}
		}

	};

	/**
	 * Bill details returned by the ware picker under request 900 and forwarded unchanged to the
	 * payment screen, apart from the money, which SeleSQL replaces.
	 */
	private String pay_billMemo;
	private double pay_billMoneyDouble;
	private String pay_buyerName;
	private int pay_customerID;
	private String pay_customerName;
	private String pay_storeName;

	/**
	 * Cursor passed from the lv_speified worker thread to initTZ through message 1.
	 */
	private Cursor currRec;

	/**
	 * Stores datas.get(0) as the customer's lump amount. If any billtype 9 row exists for the
	 * customer, the rows matched by customerid alone are turned into the marker row with that
	 * total; otherwise a new marker row is inserted. Callers must put a value in datas first, or
	 * get(0) throws.
	 */
	protected void upData() {

		Cursor cr = db.rawQuery("select * from tmp_possale where customerid = ?"
				+ " and billtype =" + 9, new String[] { ctmIDString });
		// 执行修改
		String sql;
		Object[] bindArgs;
		if (cr.getCount() >= 1) {
			sql = "update tmp_possale set wareid = '0',warecode='ALL',warename='全部商品',totalsale ="
					+ String.valueOf(datas.get(0))
					+ " where customerid = ?";
			bindArgs = new Object[] { ctmIDString };
		} else {
			// The insert takes the terminal, store and buyer values from the application object;
			// the return store is the configured return store when IsSaleRtnStoreIsRtn is true,
			// else the local store. Only the customer id and name are bound as arguments.
			sql = new StringBuilder()
					.append("insert into tmp_possale (machineno,storehouseid,rtnstorehouseid,buyer,customerid,customername,wareid,warecode,billtype,warename,totalsale)VALUES ('")
					.append(publicValues.getTerminalNo())
					.append("',")
					.append(publicValues.getLocalStoreID())
					.append(",")
					.append((publicValues
							.IsSaleRtnStoreIsRtn()) ? (publicValues
							.getStnStoreID()) : publicValues
							.getLocalStoreID())
					.append(",")
					.append(publicValues.getBuyerID())
					.append(",?,?,0,'ALL','")
					.append(9)
					.append("','全部商品',")
					.append(datas.get(0))
					.append(")").toString();
			bindArgs = new Object[] { ctmIDString,
					String.valueOf(ctmNameString) };
		}
		// The lookup cursor is closed before the write because only its count was needed.
		cr.close();
		db.execSQL(sql, bindArgs);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// Amount editor result: a non-empty return string becomes the only amount, is written
		// through upData, and the table is then emptied, as in getmydata; a null intent or empty
		// string keeps the previous amount.
		case 800:
			if (data != null) {
				String rtnstr = data.getStringExtra("return");
				if (rtnstr != null) {
					if (rtnstr.length() >= 1) {
						datas.clear();
						double adddouble = pubUtils.getdouble(rtnstr);
						datas.add(adddouble);
						if (adapter == null) {
							adapter = new MyAdapter();
							lv_yshou.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}

						upData();
						// 删除临时表里的数据
						db.execSQL("delete from tmp_possale");
					}
				}
			}
			break;
		case 900:
			if (data != null) {
				// Bill money is rounded to 2 places; SeleSQL below then reloads the ware rows and
				// replaces it with the table's sum.
				pay_billMoneyDouble = pubUtils.round(
						data.getDoubleExtra("billmoney", 0), 2);
				pay_customerID = data.getIntExtra("customerid", 0);
				pay_customerName = data.getStringExtra("customername");
				pay_storeName = data.getStringExtra("storename");
				pay_buyerName = data.getStringExtra("buyername");
				pay_billMemo = data.getStringExtra("billmemo");
				// 需在返回后再次请求查询一次相关数据 查看是否有零售商品
				SeleSQL();
			}
			break;

		// The payment screen closes this one only when it reports successed in rtnresult.
		case 555:
			if (data != null) {
			String rtnresult = data.getStringExtra("rtnresult");
			if(rtnresult.equals("successed")){
				finish();
			}
			}
			break;

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In the ware mode the list is reloaded on every resume, which picks up rows changed by
		// the edit screens; this also runs right after onActivityResult.
		if (OK_TYPE == SPECIFIED) {
			Log.d("midalor", "执行-----------------------two");
			SeleSQL();

		} else {
			Log.d("midalor", "执行-----------------------three");
		}

	}

	/**
	 * Reloads the billtype 9 ware rows on a worker thread unless the lump mode is active. Finding
	 * rows sets YINFO_TAG to 1 and forces the ware mode with its radio checked; finding none sets
	 * it to 0 but still shows the ware panel. The sum of totalsale is rounded to 2 places into
	 * pay_billMoneyDouble, and the cursor, left open, is posted to the Handler as message 0.
	 */
	private void SeleSQL() {
		if (OK_TYPE != NOT_SPECIFIED) {
			new Thread() {
				public void run() {
					Cursor cursor = db.query("tmp_possale", null, "billtype=?",
							new String[] { "9" }, null, null, null, null);

					if (cursor.getCount() >= 1) {
						YINFO_TAG = 1;
						OK_TYPE = SPECIFIED;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								rdb_Specified.setChecked(true);
								rdb_not_Specified.setChecked(false);

								ll_speified.setVisibility(View.VISIBLE);
								ll_not_Specified.setVisibility(View.GONE);

							}
						});

					} else {
						YINFO_TAG = 0;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ll_speified.setVisibility(View.VISIBLE);
								ll_not_Specified.setVisibility(View.GONE);
							}
						});

					}
					Cursor crs = db
							.rawQuery(
									"select sum(totalsale) from tmp_possale where billtype = 9",
									null);
					// The sum query yields a single row, so this loop reads one value.
					while (crs.moveToNext()) {
						pay_billMoneyDouble = pubUtils.round(crs.getDouble(0), 2);
					}
					crs.close();
					Message msg = new Message();
					msg.what = 0;
					msg.obj = cursor;
					hanlder.sendMessage(msg);
				}
			}.start();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back is handled; back is consumed and other keys go to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (OK_TYPE == SPECIFIED && YINFO_TAG != 0) {
				// 需判断是否有未开单商品 如果有 需提示
				if (YINFO_TAG == 1) {
					initExitDialog();
				} else {
					finish();
				}

			} else if (OK_TYPE == NOT_SPECIFIED) {
				if (datas.size() >= 1)
					initExitDialog();
				else {
					finish();
				}
			} else {
				finish();
			}

		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 中途退出
	 * */
	private void initExitDialog() {
		// The message depends on the mode; confirming empties tmp_possale and datas before
		// closing, while cancelling only dismisses the dialog.
		AlertDialog bulid = new AlertDialog.Builder(
				FirstMoveFromStockActivity.this).create();
		bulid.setTitle("询问");
		bulid.setMessage(OK_TYPE == SPECIFIED ? "退出将清除已录入商品，是否退出？"
				: "退出后所做的操作将无效，是否退出？");
		bulid.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

					}
				});
		bulid.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// 删除数据库中保存的数据
						db.delete("tmp_possale", null, null);
						datas.clear();
						finish();
					}
				});
		bulid.show();
	}

	@Override
	protected void onDestroy() {

		// changeCursor(null) makes the adapter close its cursor; wareCursor is then closed only if
		// it is still open, so no cursor is closed twice.
		if (cursor_adapter != null) {
			cursor_adapter.changeCursor(null);
		}
		if (null != wareCursor && !wareCursor.isClosed()) {
			wareCursor.close();
		}

		// Released last, after the cursors read from it are closed.
		DatabaseManager.getInstance().closeDatabase();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate under the same key.
		outState.putInt("state", OK_TYPE);
	}

}
