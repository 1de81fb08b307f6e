/*
 * Runs the ware picker for a same-product exchange or an exchange order, keeping the picked rows
 * in the local tmp_possale table under bill types 553 and 554. onCreate reads the intent, picks a
 * store and opens the shared database, then calls SrhWareOrKinds. That call runs
 * SrhWareOrKindThread on the thread pool, and the handler draws its result as kinds, sub-kinds or
 * wares. Tapping a ware goes through getWareInfos, then either intentToEditware or getWareInfo,
 * the batch choice, GetWareInfoThread and getWareInfoshandler, and ends in
 * EditSameChangeWareActivity. Fields such as currWareKindID, rtnType, wareInfos, currWareID,
 * currWareStockNum, smlStore and productdate are written by click listeners and read later by
 * worker runnables and handlers, so each must be set before the call that reads it. getNum totals
 * the picked rows; confirming saves the memo, while leaving with rows present asks first and then
 * deletes both bill types.
 */
package com.midalor.androidversion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.adapter.ChoseSameWareAdapter;
import com.midalor.androidversion.adapter.ChosedSameChangeWareAdapter;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.ChoseWaresUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.DecideUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.midalor.androidversion.view.CustListView;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Its UI state lives in fields that the click listeners, the worker runnables and the two handlers
 * share, so most methods depend on what an earlier step left in them.
 */
@SuppressLint("NewApi") public class ChoseWareSameChangeActivity extends Activity {
	private static final int CHOSECOSTTYPE_CODE = 2;
	private static final int SCANACTIVITY_CODE = 12;
	private TextView titleTextView;
	private Button backButton;
	private Button saveButton;
	private EditText srhWaresEditText;
	private EditText costNameEditText;
	private TextView bubbleTextView;
	private TextView recCntTextView;
	private TextView totalMoneyTextView;
	private TextView scanCodeTextView;
	private TextView srhWaresTextView;
	private ListView lvKinds;
	private CustListView lvWares;
	private RelativeLayout rl;
	private TextView tv_noware, tvRefresh;
	private ProgressDialog pd;
	/**
	 * Rows from the last SrhWareOrKindThread query. When rtnType is KINDMARK they hold sub-kinds
	 * (ID, CODE, NAME). When it is WAREMARK they hold wares keyed ID, CODE, NAME, BASICSPEC,
	 * IBARCODE, PACKGENE_NUM and REMAINSTOCKNUM. Handler case 101 shrinks this list in place when
	 * it drops rows without stock.
	 */
	private ArrayList<HashMap<String, String>> wareInfos = null;
	// 去掉无库存商品时暂存被移除的记录
	private ArrayList<HashMap<String, String>> wareInfos1 = null;
	/**
	 * Top-level kinds (parentid 1) shown in lvKinds; loaded only when currWareKindID is "0".
	 */
	private ArrayList<HashMap<String, String>> kindInfos = null;
	/**
	 * Scratch map that both adapters' getView and updataView overwrite for each row they draw; it
	 * holds no lasting state.
	 */
	private HashMap<String, String> hm = null;
	/**
	 * Sentinel values put into currWareKindID. Each one picks a branch in SrhWareOrKindThread, and
	 * any other value is treated as a real kind id.
	 */
	private String SCHOSEDWARES = "-99";
	private String SSCANCODE = "-98";
	private String SSRHWARES = "-97";
	private String HISSALES = "-96";
	private String MULTIPST = "-94";
	private String KINDMARK = "kind";
	private String WAREMARK = "ware";
	/**
	 * "0" asks SrhWareOrKindThread for the top-level kinds; this is the value used by the first
	 * query in onCreate.
	 */
	private String currWareKindID = "0";
	/**
	 * Tells handler case 101 whether wareInfos holds sub-kinds (KINDMARK) or wares (WAREMARK); the
	 * worker thread sets it before posting.
	 */
	private String rtnType = KINDMARK;
	/**
	 * Ware picked last. GetWareInfoThread prices this id, and it also goes out as the wareid and
	 * multipst_billno extras.
	 */
	private String currWareID = "0";
	/**
	 * Stock of the picked ware as display text. It comes from PACKGENE_NUM, a batch row or
	 * getDesNum, and is passed as the "stocknum" extra.
	 */
	private String currWareStockNum = "0";
	/**
	 * Comma-separated price record that GetWareInfoThread writes and getWareInfoshandler splits;
	 * fields 0 to 12 are read there.
	 */
	private String getWareInfosFromSrvString = "";
	private String currCtmID = "0";
	private String currCtmName = "";
	/**
	 * Sent as the costid and costname extras; nothing in this class reassigns them, so they carry
	 * "0" and "".
	 */
	private String costIDString = "0";
	private String costNameString = "";
	private WareKindListAdapter wareKindListAdapter = null;
	private WaresListAdapter waresListAdapter = null;
	private SimpleAdapter wareAdapter;
	/**
	 * Mode from the intent. 25 means an exchange order: it changes the title, the store, the ware
	 * query builder and the stock display, and it skips product-date batch lookups.
	 */
	private int saleorder = 0;
	private String choseBillNo = "";
	private CrashApplication publicValues;
	private String currKindNameString;
	private String IDS;
	private TextView queryBuilderTextView;
	private SQLiteDatabase db;
	private TextView tvTotalNum;
	/**
	 * Set to 553 in onCreate. getNum totals rows of this type, and the editor is always started
	 * with billtype 553.
	 */
	private int billType;
	/**
	 * Backing rows for the chosen-wares drawer. openChosedWares1 clears and refills it, and the
	 * drawer's click handler reads it by position.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private DrawerLayout dlHad;
	private ListView lvHad;
	private TextView tvHistoryWare;
	/**
	 * Data mode the app had at creation. onPause puts it back, while onDestroy sets the mode to 1.
	 */
	private int getDataStyle;
	/**
	 * Store id as a string, chosen in onCreate. It goes to the stock refresh and to the
	 * picked-quantity lookup outside exchange orders.
	 */
	private String saleStorehouseID;
	private TextView chosedWareTextView;
	/**
	 * List row to refresh after the editor returns; -1 means no row. It is set only by a click in
	 * normal browsing and by a single scan match.
	 */
	private int currPosition = -1;
	/**
	 * Stock in smallest units as text, taken from REMAINSTOCKNUM or from warebatchtime sums;
	 * passed as the "smlstore" extra.
	 */
	private String smlStore = "0";
	private String productdate = "";// 实际销售时选中行的进货日期，以便查询可下单数
	private EditText billMemoEditText;
	/**
	 * Permission "044". When true, the no-stock filter in handler case 101 no longer spares
	 * combination-split rows.
	 */
	private boolean splitMark = false;
	/**
	 * Permission "155". Together with saleorder != 25 it turns on stock lookup per product date
	 * (batch).
	 */
	private boolean choseProductdate = false;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.repeat_saleorder);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title01);

		MobileApplication.getInstance().addActivity(this);

		publicValues = ((CrashApplication) this.getApplication());
		// Permission "044" is read once here, so a change in permission only takes effect when the
		// activity is recreated.
		this.splitMark = pubUtils.getPermission(this, "044", publicValues);

		Intent intent = this.getIntent();

		// Fixed bill type. With 553 the memo query below falls into its "= 553" branch rather than
		// the grouped lists.
		this.billType = 553;
		this.saleorder = intent.getIntExtra("saleorder", 0);
		this.currCtmID = intent.getStringExtra("ctmid");
		this.currCtmName = intent.getStringExtra("ctmname");
		this.choseBillNo = intent.getStringExtra("chosebillno");

		tvRefresh = (TextView) findViewById(R.id.tvRefreash);
		// Exchange orders show a refresh control that downloads stock again for the chosen store
		// and then reruns the current query.
		if (saleorder == 25) {
			tvRefresh.setVisibility(View.VISIBLE);
			tvRefresh.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The returned subscription is kept in the field so the subscriber can
					// unsubscribe it once its result has been handled.
					downMainWareInfos = downMainWareInfos(
							ChoseWareSameChangeActivity.this,
							pubUtils.getInt(saleStorehouseID),
							publicValues.getSrvUrl());
				}
			});
			// Nested choice: SaleOrderStoreID1 if it is non-zero, else SaleOrderStoreID if it is
			// non-zero, else the main store. For example ID1 = 0 and ID = 5 give "5".
			this.saleStorehouseID = (publicValues.getSaleOrderStoreID1()
					.intValue() == 0 ? publicValues.getSaleOrderStoreID()
					.intValue() == 0 ? publicValues.getMainStoreID()
					: publicValues.getSaleOrderStoreID()
					: publicValues.getSaleOrderStoreID1()) + "";
		} else {
			// Outside exchange orders the local store is used.
			this.saleStorehouseID = this.publicValues.getLocalStoreID() + "";
		}

		// Saved so that onPause can restore the app-wide data mode.
		this.getDataStyle = this.publicValues.getGetDataMode();

		this.tv_noware = (TextView) findViewById(R.id.tv_noware);
		this.rl = (RelativeLayout) findViewById(R.id.rlsaleorder);
		this.tvTotalNum = (TextView) findViewById(R.id.tvTotalNum);
		this.tvHistoryWare = (TextView) findViewById(R.id.tvHistoryWare);
		this.lvHad = (ListView) findViewById(R.id.lvhas);
		this.dlHad = (DrawerLayout) findViewById(R.id.dlMenu);
		// Permission "155" controls the product-date batch lookups used in openChosedWares1,
		// getWareInfos, intentToEditware and getWareInfo.
		this.choseProductdate = pubUtils.getPermission(
				getApplicationContext(), "155", publicValues);
		// 打开数据库
		this.db = DatabaseManager.getInstance().openDatabase();

		this.tvHistoryWare.setVisibility(View.VISIBLE);
		this.tvHistoryWare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				getHisSaleData();

			}
		});

		this.srhWaresEditText = (EditText) this
				.findViewById(R.id.etSrhWares);

		this.billMemoEditText = (EditText) this.findViewById(R.id.etBillMemo);

		// Shows the memo of a pending bill. Only the first matching row is read; with no row the
		// memo field stays empty.
		Cursor c = db.rawQuery(
				"select ifnull(billmemo,'') from tmp_possale where billtype "
						+ (this.billType == 0 || this.billType == 21 ? " in (0,21,23)"
								: this.billType == 1 || this.billType == 12 ? " in (1,12)"
										: " = " + this.billType), null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			billMemoEditText.setText(c.getString(0) != null ? c.getString(0)
					: "");
		}
		c.close();

		this.totalMoneyTextView = (TextView) this
				.findViewById(R.id.tvTotalSale);
		this.queryBuilderTextView = (TextView) this
				.findViewById(R.id.tvCurrKindname);
		this.recCntTextView = (TextView) this.findViewById(R.id.tvRecCnt);
		this.srhWaresTextView = (TextView) this.findViewById(R.id.tvSrhWares);
		this.scanCodeTextView = (TextView) this.findViewById(R.id.tvScanCode);
		this.chosedWareTextView = (TextView) this
				.findViewById(R.id.tvChosedWare);
		// Toggles the right-hand drawer. Opening it fires onDrawerOpened, which reloads the chosen
		// wares.
		this.chosedWareTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dlHad.isDrawerOpen(Gravity.RIGHT)) {
					dlHad.closeDrawer(Gravity.RIGHT);
				} else {
					dlHad.openDrawer(Gravity.RIGHT);
				}
			}
		});
		this.bubbleTextView = (TextView) this.findViewById(R.id.tvBubble);
		this.lvKinds = (ListView) this.findViewById(R.id.lvKinds);
		this.lvWares = (CustListView) this.findViewById(R.id.lvWares);

		// Search by text. Empty text still runs the query; the pattern becomes like '%%', which
		// matches every ware that has a name.
		srhWaresTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				currWareKindID = SSRHWARES;
				if (srhWaresEditText.getText().toString().trim().equals("")) {
					queryBuilderTextView.setText("所有商品");
					tvHistoryWare
							.setBackgroundResource(com.midalor.androidversion.R.color.TextColor03);
				}
				else {
					queryBuilderTextView.setText("包含'"
							+ srhWaresEditText.getText().toString() + "'的商品");
					tvHistoryWare
							.setBackgroundResource(com.midalor.androidversion.R.color.TextColor03);
				}
				SrhWareOrKinds();
			}
		});// 查找商品

		// On phone devices the camera check only shows a notice when the camera can't be used.
		scanCodeTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 手机无拍照权限时提示
				if (publicValues.getSheBeiType().equals("手机")) {
					boolean camera = DecideUtils
							.isCameraUseable(getApplicationContext());
					if (camera == false) {
						new AlertDialog.Builder(ChoseWareSameChangeActivity.this)
								.setTitle("温馨提示!").setMessage("没有拍照权限，无法调用摄像头!")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create().show();
					}
				}
			}
		});// 扫描
		// Confirm writes the memo to both bill types and leaves the picked rows in place, unlike
		// closeWindow's confirm, which deletes them.
		this.saveButton = (Button) this.findViewById(R.id.header_right_tv);
		saveButton.setText("确定");
		this.saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				db.execSQL("update tmp_possale set billmemo = ? where billtype in(553,554)",
						new Object[] { billMemoEditText.getText().toString().trim() });
				ChoseWareSameChangeActivity.this.finish();
			}
		});

		// The header back button behaves like the hardware back key.
		this.backButton = (Button) this.findViewById(R.id.header_left_tv);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});

		this.titleTextView = (TextView) findViewById(R.id.header_text);
		if (this.saleorder == 25) {
			this.titleTextView.setText("换货订单");
		}
		else {
			this.titleTextView.setText("同品换货");
		}

		// First query with currWareKindID "0" loads the top-level kinds. Handler case 0 then calls
		// getHisSaleData, so history sales become the first ware list.
		SrhWareOrKinds();
		// Only the open event matters: the drawer list is rebuilt each time it opens, so edits
		// made in the editor show up.
		dlHad.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				openChosedWares1();

			}

			@Override
			public void onDrawerClosed(View drawerView) {
			}
		});
	}

	/**
	 * Back is consumed, and back with no repeat goes through closeWindow so that entered rows
	 * are confirmed before leaving.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() == 0) {
			closeWindow();

		}

		// Returning true for every back event, repeats included, stops the system from finishing
		// the activity itself; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, msg);
	}

	@Override
	protected void onDestroy() {
		// Gives back the database handle opened in onCreate; any query after this point would use
		// a closed handle.
		DatabaseManager.getInstance().closeDatabase();

		this.publicValues.setGetDataMode(1);

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Restores the data mode saved in onCreate while the activity is in the background.
		publicValues.setGetDataMode(getDataStyle);
	}

	@Override
	public void onResume() {
		// Runs on each return from EditSameChangeWareActivity. Totals are recomputed, the drawer
		// is reloaded if open, and only the clicked row is refreshed when browsing a kind, search
		// or history list.
		getNum();
		if (dlHad.isDrawerOpen(Gravity.RIGHT)) {
			openChosedWares1();
		}
		if (currWareKindID.equals(SCHOSEDWARES)
				|| currWareKindID.equals(SSCANCODE)) {

		}
		else {
			if (null != waresListAdapter && currPosition != -1) {
				waresListAdapter.updataView(currPosition, lvWares);
			}
		}
		super.onResume();
	}

	// 接收扫码结果与费用类型选择结果
	public void onActivityResult(final int requestCode, int resultCode,
			Intent intent) {
		// 必须判断是否为null
		if (intent != null) {
			// requestCode为ScanActivity.SCANACTIVITY_CODE
			if (requestCode == SCANACTIVITY_CODE) {
				// The scan result goes both into the search box and into sScanResult. The
				// SSCANCODE query matches ibarcode against sScanResult and barcodeinfo against the
				// box text.
				Bundle _bData = intent.getExtras();
				if (_bData != null) {
					// 获取扫描结果
					srhWaresEditText.setText(_bData.getString("result"));
					sScanResult = _bData.getString("result");
					queryBuilderTextView.setText("条码="
							+ _bData.getString("result"));
					tvHistoryWare
							.setBackgroundResource(com.midalor.androidversion.R.color.TextColor03);
					currWareKindID = SSCANCODE;
					SrhWareOrKinds();
				}
			} else if (requestCode == CHOSECOSTTYPE_CODE) {
				// Expects "id,name", for example "7,Fee": the name becomes the text and the id the
				// tag. Input without a comma throws on ss[1].
				String storeaddinfo = intent.getStringExtra("storeinfo");

				String[] ss = storeaddinfo.split("\\,");

				this.costNameEditText.setText(ss[1]);
				this.costNameEditText.setTag(ss[0]);
			}
		}
	}

	private void closeWindow() {
		// The bubble is visible only when getNum found rows of bill type 553, so it serves as the
		// test for whether anything has been entered.
		if (bubbleTextView.getVisibility() == View.VISIBLE) {
			AlertDialog isExit = new AlertDialog.Builder(
					ChoseWareSameChangeActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
			// 设置对话框标题
			isExit.setTitle("询问");
			// 设置对话框消息
			isExit.setMessage("退出将清除已录入商品，是否退出？");
			// 添加选择按钮并注册监听
			isExit.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
						}
					});
			isExit.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							// Deletes the rows of both bill types, dropping both the picked rows
							// and the rows listed in the drawer.
							db.delete(
									"tmp_possale",
									"billtype in (?,?)",
									new String[] { String.valueOf(553), "554" });
							Intent returnData = new Intent();
							returnData.putExtra("costname", "");
							returnData.putExtra("rtntype", "good");
							ChoseWareSameChangeActivity.this.finish();
						}
					});
			// 显示对话框
			isExit.show();
		}
		else {
			this.finish();
		}
	}

	/**
	 * Totals the rows of billType for the footer and bubble. The parse below relies on fstnumber
	 * being dotted text.
	 */
	private void getNum() {
		int totalFstNum = 0;
		int totalSndNum = 0;
		double totalSmlNum = 0;
		double totalsSum = 0;
		int recCnt = 0;
		Cursor c = null;
		try {
			String sql = "";
			sql = "select fstnumber,smlnumber,totalsale from tmp_possale  where billtype ="
					+ this.billType;
			c = db.rawQuery(sql, null);
			recCnt = c.getCount();
			while (c.moveToNext()) {
				if (this.publicValues.getCountWareStyle().equals("大单位合计")) {
					String[] fstnum = c.getString(0).split("\\.");
					totalFstNum += pubUtils.getInt(fstnum[0]);
					totalSndNum += pubUtils.getInt(fstnum[1]);

					if (fstnum.length == 3) {
						totalSmlNum += pubUtils.getdouble(fstnum[2]);
					}
					else {
						totalSmlNum += pubUtils.getdouble(fstnum[2] + "."
								+ fstnum[3]);
					}
				}
				else {
					totalSmlNum += c.getDouble(1);
				}
				totalsSum += c.getDouble(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
		}
		// Only non-zero parts appear. For example 2 first units, 0 second units and 3.5 small
		// units give "2"+fstunit+"3.5"+smlunit; when all are zero the text is "0件".
		String total = (totalFstNum == 0 ? "" : totalFstNum
				+ this.publicValues.getFstWareUnit())
				+ (totalSndNum == 0 ? "" : totalSndNum
						+ this.publicValues.getSndUnit())
				+ (totalSmlNum == 0 ? "" : pubUtils.subZeroAndDot(pubUtils.round(totalSmlNum, 2)
						+ "") + this.publicValues.getSmlUnit());
		tvTotalNum.setText(total.equals("") ? "0件" : total);
		recCntTextView.setText(recCnt + "");
		totalMoneyTextView.setText(pubUtils.round(totalsSum, 2) + "");

		// The bubble doubles as closeWindow's flag that rows exist, so it must stay in step with
		// recCnt.
		if (recCnt > 0) {
			bubbleTextView.setText(recCnt + "");
			bubbleTextView.setVisibility(View.VISIBLE);

		}
		else {
			bubbleTextView.setText("");
			bubbleTextView.setVisibility(View.GONE);

		}
	}

	/**
	 * Switches the list to wares the customer bought before; the ids come from the server inside
	 * SrhWareOrKindThread.
	 */
	protected void getHisSaleData() {
		this.currWareKindID = HISSALES;
		this.rtnType = WAREMARK;
		queryBuilderTextView.setText("历史销售");
		tvHistoryWare.setBackgroundColor(Color.WHITE);
		tv_noware.setVisibility(View.GONE);
		SrhWareOrKinds();
	}

	/**
	 * 已选商品
	 */
	@SuppressWarnings("deprecation")
	private void openChosedWares1() {
		// Lists the 554 rows. The left join adds the productdate of the 553 row with the same
		// wareid and sizecode, and that value is stored as "giftproduct".
		tv_noware.setVisibility(View.GONE);
		Cursor cursor = db
				.rawQuery(
						"select t.wareid,warename,t.productdate,w.productdate,warecode,warebarcode,"+
				"warespec,fstunit,sndunit,wareunit,fstpackgene,sndpackgene,fstsale,smlsale,normalsmlsale,fstnumber,totalsale,t.sizecode,DetailMemo,descnum "+
				" from tmp_possale t left join (select wareid,productdate,sizecode from tmp_possale where billtype = "
										+ 553
										+ " ) w on w.wareid =t.wareid and w.sizecode = t.sizecode where billtype = "
										+ 554,
						null);
		this.list.clear();
		while (cursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			int i = cursor.getInt(0);
			map.put("wareid", "" + i);
			map.put("warecode", cursor.getString(4));
			map.put("warebarcode", cursor.getString(5));
			map.put("warename", cursor.getString(1));
			map.put("warespec", cursor.getString(6));
			map.put("fstpackgene", cursor.getDouble(10) + "");
			map.put("sndpackgene", cursor.getDouble(11) + "");
			map.put("normalsmlsale", cursor.getDouble(14) + "");
			map.put("fstsale", cursor.getDouble(12) + "");
			map.put("smlsale", cursor.getDouble(13) + "");
			map.put("smlunit", cursor.getString(9));
			map.put("fstunit", cursor.getString(7));
			map.put("sndunit", cursor.getString(8));
			map.put("productdate", cursor.getString(2));
			map.put("giftproduct", cursor.getString(3));
			map.put("fstnumber", cursor.getString(15));
			map.put("totalsale", cursor.getDouble(16) + "");
			map.put("sizecode", cursor.getString(17));
			map.put("descnum", cursor.getString(19));
			map.put("detailmemo", TextUtils.isEmpty(cursor.getString(18)) ? ""
					: cursor.getString(18));
			this.list.add(map);
		}
		cursor.close();

		// A new adapter is built on every call, so the drawer always shows what is in the table
		// right now.
		ChosedSameChangeWareAdapter wareAdapter1 = new ChosedSameChangeWareAdapter(getApplicationContext(), list,
				this.choseProductdate);
		lvHad.setAdapter(wareAdapter1);
		lvHad.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				HashMap<String, String> map = list.get(position);
				// 获取可下单数
				if (choseProductdate && saleorder != 25) {
					String dat = map.get("productdate");
					if (dat != null
							&& !dat.equals("")
							&& pubUtils
									.sltGetFieldAsInteger(
											getApplicationContext(),
											"warebatchtime",
											"count(wareid)",
											"wareid = ? and productdate = ?",
											new String[] { map.get("wareid"), dat }) != 0) {
						smlStore = pubUtils
								.sltGetFieldAsDouble(
										getApplicationContext(),
										"(select wareid,productdate,sum(stock_num) as stocknum from warebatchtime group by wareid,productdate)",
										"stocknum", "wareid= ? and productdate = ?",
										new String[] { map.get("wareid"), dat }) + "";
					}
					else {
						smlStore = pubUtils
								.sltGetFieldAsDouble(
										getApplicationContext(),
										"(select wareid,sum(stock_num) as stocknum,productdate from warebatchtime group by wareid,productdate)",
										"stocknum", "wareid= ? and productdate = ?",
										new String[] { map.get("wareid"), "" }) + "";
					}
				}else {
					smlStore = pubUtils.sltGetFieldAsDouble(ChoseWareSameChangeActivity.this,
							"warebatchtime", "sum(stock_num)", "wareid= ?", new String[] { map
									.get("wareid") })
							+ "";
				}
				// Turns small-unit stock into a multi-unit description, with pack factors rounded
				// to four places; currWareStockNum then goes out as "stocknum".
				currWareStockNum = pubUtils.getDesNum(pubUtils
						.getdouble(smlStore), pubUtils.round(pubUtils
						.getdouble(map.get("fstpackgene")), 4), pubUtils
						.round(pubUtils.getdouble(map.get("sndpackgene")), 4), map
						.get("fstunit"), map.get("sndunit"), map.get("smlunit"),0);

				// Opens the editor on an existing row, passing its current quantity, amount and
				// memo, plus billtype 553.
				Intent intent = new Intent(getApplicationContext(),
						EditSameChangeWareActivity.class);

				intent.putExtra("saleorder", saleorder);
				intent.putExtra("billtype", 553);
				intent.putExtra("wareid", map.get("wareid"));
				intent.putExtra("warecode", map.get("warecode"));
				intent.putExtra("warebarcode", map.get("warebarcode"));
				intent.putExtra("warename", map.get("warename"));
				intent.putExtra("warespec", map.get("warespec"));
				intent.putExtra("fstpackgene", pubUtils.round(pubUtils
						.getdouble(map.get("fstpackgene")), 4));
				intent.putExtra("sndpackgene", pubUtils.round(pubUtils
						.getdouble(map.get("sndpackgene")), 4));
				intent.putExtra("normalsmlsale", pubUtils.round(pubUtils
						.getdouble(map.get("normalsmlsale")), 4));
				intent.putExtra("fstsale", pubUtils.round(pubUtils.getdouble(map
						.get("fstsale")), 2));
				intent.putExtra("smlsale", pubUtils.round(pubUtils.getdouble(map
						.get("smlsale")), 4));
				intent.putExtra("fstnumber", map.get("fstnumber"));
				intent.putExtra("productdate", map.get("productdate"));
				intent.putExtra("totalsale", pubUtils.round(pubUtils.getdouble(map
						.get("totalsale")), 2));
				intent.putExtra("smlunit", map.get("smlunit"));
				intent.putExtra("fstunit", map.get("fstunit"));
				intent.putExtra("sndunit", map.get("sndunit"));
				intent.putExtra("ctmid", currCtmID);
				intent.putExtra("ctmname", currCtmName);
				intent.putExtra("sizecode", map.get("sizecode"));
				intent.putExtra("stocknum", currWareStockNum);
				intent.putExtra("rtncause", 0);
				intent.putExtra("giftproduct", map.get("giftproduct"));
				intent.putExtra("costid", costIDString);
				intent.putExtra("costname", costNameString);
				intent.putExtra("detailmemo", map.get("detailmemo"));
				intent.putExtra("chosebillno", choseBillNo);
				intent.putExtra("smlstore", smlStore);

				startActivity(intent);
			}
		});
	}

	private void SrhWareOrKinds() {
		// Each call makes a new dialog and stores it in pd; the handler cancels whichever dialog
		// pd holds when the result arrives.
		pd = new ProgressDialog(this);
		pd.setTitle("获取商品相关信息");
		pd.setMessage("正在从服务器获取数据，请稍候...");
		pd.show();
		// The query runs off the main thread and reports back through handler by message code.
		ThreadPoolManager.getInstance().execute(new SrhWareOrKindThread());
	}

	private void getWareInfosFromSrv() {
		pd = new ProgressDialog(this);
		pd.setTitle("获取数据");
		pd.setMessage("正在从服务器获取数据，请稍候...");
		pd.show();
		// The price lookup runs on the pool; getWareInfoshandler cancels pd and opens the editor.
		ThreadPoolManager.getInstance().execute(new GetWareInfoThread());
	}

	/**
	 * 得到同品商品
	 * 
	 * @param pWareID
	 * @param pKindID
	 */
	private void getWareInfos(final String pWareID, final String pKindID,
			final View v) {
		// A positive availabledays value switches to the popup, where the user picks among
		// existing rows of this ware or adds a new batch.
		int availableDays = pubUtils.sltGetFieldAsInteger(getApplicationContext(),
				"wareinfo", "availabledays", "id = " + pWareID, null);
		tv_noware.setVisibility(View.GONE);
		// Existing 554 rows for this ware, each joined to its 553 productdate, which is stored as
		// "giftproduct".
		Cursor c1 = db.rawQuery("select t.wareid,warename,t.productdate,w.productdate,"+
				"warecode,warebarcode,warespec,fstunit,sndunit,wareunit,fstpackgene,sndpackgene,fstsale,smlsale,"+
				"normalsmlsale,fstnumber,totalsale,t.sizecode,DetailMemo,descnum  from tmp_possale t left join (select wareid,productdate,sizecode from tmp_possale where billtype = 553 ) w on w.wareid =t.wareid and w.sizecode = t.sizecode where billtype = 554 and t.wareid = "
				+ pWareID, null);
		if (c1.getCount() > 0) {
			final ArrayList<HashMap<String, String>> addWares = new ArrayList<HashMap<String, String>>();
			while (c1.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Only the first row carries the ware-wide fields (codes, name, pack factors,
				// prices, units). Later rows hold only per-row fields, so callers read ware data
				// from addWares.get(0).
				if (c1.isFirst()) {
					map.put("wareid", pWareID);
					map.put("warecode", c1.getString(4));
					map.put("warebarcode", c1.getString(5));
					map.put("warename", c1.getString(1));
					map.put("warespec", c1.getString(6));
					map.put("fstpackgene", c1.getDouble(10) + "");
					map.put("sndpackgene", c1.getDouble(11) + "");
					map.put("normalsmlsale", c1.getDouble(14) + "");
					map.put("fstsale", c1.getDouble(12) + "");
					map.put("smlsale", c1.getDouble(13) + "");
					map.put("smlunit", c1.getString(9));
					map.put("fstunit", c1.getString(7));
					map.put("sndunit", c1.getString(8));
				}
				map.put("productdate", c1.getString(2));
				map.put("giftproduct", c1.getString(3));
				map.put("fstnumber", c1.getString(15));
				map.put("totalsale", c1.getDouble(16) + "");
				map.put("sizecode", c1.getString(17));
				map.put("descnum", c1.getString(19));
				map.put("detailmemo", 
					TextUtils.isEmpty(c1.getString(18)) ? "" : c1.getString(18));
				addWares.add(map);
			}
			if (availableDays > 0) {
				View contentView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.chose_same_ware_layout, null);
				ListView sameWares = (ListView) contentView.findViewById(R.id.lv_wares);
				ChoseSameWareAdapter adapter = new ChoseSameWareAdapter(getApplicationContext(),
						addWares);
				sameWares.setAdapter(adapter);
				// The popup is as wide as the anchor view, which is the clicked row or the search
				// box for a scan.
				final PopupWindow pw = new PopupWindow(contentView, v.getWidth(),
						LayoutParams.WRAP_CONTENT, true);
				contentView.findViewById(R.id.btn_addware).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Adding a batch goes through getWareInfo, which starts a new row rather
						// than editing an existing one.
						pw.dismiss();// 选择新增商品批次
						getWareInfo(pWareID, v);
					}
				});
				pw.setOutsideTouchable(true);
				pw.setBackgroundDrawable(new ColorDrawable(Color.argb(255, 0, 0, 255)));
				pw.showAsDropDown(v);
				sameWares.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
						pw.dismiss();
						// map0 supplies the ware-wide fields and map the picked row's quantity,
						// date, size code and memo.
						HashMap<String, String> map0 = addWares.get(0), map = addWares.get(i);

						if (choseProductdate && saleorder != 25) {
							String dat = map.get("productdate");
							if (dat != null
									&& !dat.equals("")
									&& pubUtils
											.sltGetFieldAsInteger(
													getApplicationContext(),
													"warebatchtime",
													"count(wareid)",
													"wareid = ? and productdate = ?",
													new String[] { pWareID, dat }) != 0) {
								smlStore = pubUtils
										.sltGetFieldAsDouble(
												getApplicationContext(),
												"(select wareid,productdate,sum(stock_num) as stocknum from warebatchtime group by wareid,productdate)",
												"stocknum", "wareid= ? and productdate = ?",
												new String[] { pWareID, dat }) + "";
							}
							else {
								smlStore = pubUtils
										.sltGetFieldAsDouble(
												getApplicationContext(),
												"(select wareid,sum(stock_num) as stocknum,productdate from warebatchtime group by wareid,productdate)",
												"stocknum", "wareid= ? and productdate = ?",
												new String[] { pWareID, "" }) + "";
							}
							currWareStockNum = pubUtils.getDesNum(pubUtils.getdouble(smlStore),
									pubUtils.round(pubUtils.getdouble(map0.get("fstpackgene")), 4),
									pubUtils.round(pubUtils.getdouble(map0.get("sndpackgene")), 4),
									map0.get("fstunit"), map0.get("sndunit"), map0.get("smlunit"),0);
						}
						else if (pKindID.equals(SCHOSEDWARES)) {
							smlStore = pubUtils.sltGetFieldAsDouble(ChoseWareSameChangeActivity.this,
									"warebatchtime", "sum(stock_num)", "wareid= ?",
									new String[] { pWareID }) + "";
						}

						Intent intent = new Intent(getApplicationContext(),
								EditSameChangeWareActivity.class);

						intent.putExtra("saleorder", saleorder);
						// path 8 marks an entry that came from a scan.
						if (pKindID.equals(SSCANCODE)) {
							intent.putExtra("path", 8);
						}
						intent.putExtra("billtype", 553);
						intent.putExtra("wareid", pWareID);
						intent.putExtra("warecode", map0.get("warecode"));
						intent.putExtra("warebarcode", map0.get("warebarcode"));
						intent.putExtra("warename", map0.get("warename"));
						intent.putExtra("warespec", map0.get("warespec"));
						intent.putExtra("fstpackgene", pubUtils.round(pubUtils.getdouble(map0
								.get("fstpackgene")), 4));
						intent.putExtra("sndpackgene", pubUtils.round(pubUtils.getdouble(map0
								.get("sndpackgene")), 4));
						intent.putExtra("normalsmlsale", pubUtils.round(pubUtils.getdouble(map0
								.get("normalsmlsale")), 4));
						intent.putExtra("fstsale", pubUtils.round(pubUtils.getdouble(map0
								.get("fstsale")), 2));
						intent.putExtra("smlsale", pubUtils.round(pubUtils.getdouble(map0
								.get("smlsale")), 4));
						intent.putExtra("fstnumber", map.get("fstnumber"));
						intent.putExtra("productdate", map.get("productdate"));
						intent.putExtra("totalsale", pubUtils.round(pubUtils.getdouble(map
								.get("totalsale")), 2));
						intent.putExtra("smlunit", map0.get("smlunit"));
						intent.putExtra("fstunit", map0.get("fstunit"));
						intent.putExtra("sndunit", map0.get("sndunit"));
						intent.putExtra("ctmid", currCtmID);
						intent.putExtra("ctmname", currCtmName);
						intent.putExtra("sizecode", map.get("sizecode"));
						intent.putExtra("stocknum", currWareStockNum);
						intent.putExtra("rtncause", 0);
						intent.putExtra("giftproduct", map.get("giftproduct"));
						intent.putExtra("costid", costIDString);
						intent.putExtra("costname", costNameString);
						intent.putExtra("detailmemo", map.get("detailmemo"));
						intent.putExtra("chosebillno", choseBillNo);
						intent.putExtra("smlstore", smlStore);

						startActivity(intent);
					}
				});
			}
			else {
				// Without shelf-life tracking the first existing row is opened directly, with no
				// popup.
				intentToEditware(pWareID, pKindID, addWares);
			}

		}
		else {
			// No row exists yet for this ware, so a new entry is started.
			getWareInfo(pWareID, v);
		}
		c1.close();
	}

	@SuppressWarnings("deprecation")
	private void intentToEditware(String pWareID, String pKindID,
			ArrayList<HashMap<String, String>> addWares) {
		// Only the first existing row is edited; the same stock rules as the popup click apply.
		HashMap<String, String> map0 = addWares.get(0);
		if (choseProductdate && saleorder != 25) {
			String dat = map0.get("productdate");
			if (dat != null
					&& !dat.equals("")
					&& pubUtils.sltGetFieldAsInteger(getApplicationContext(),
							"warebatchtime", "count(wareid)", "wareid = ? and productdate = ?",
							new String[] { pWareID, dat }) != 0) {
				smlStore = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
						"(select wareid,productdate,sum(stock_num) as stocknum from warebatchtime group by wareid,productdate)",
						"stocknum", "wareid= ? and productdate = ?", new String[] { pWareID, dat })
						+ "";
			}
			else {
				smlStore = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
						"(select wareid,sum(stock_num) as stocknum,productdate from warebatchtime group by wareid,productdate)",
						"stocknum", "wareid= ? and productdate = ?", new String[] { pWareID, "" })
						+ "";
			}
			currWareStockNum = pubUtils.getDesNum(pubUtils.getdouble(smlStore),
					pubUtils.round(pubUtils.getdouble(map0.get("fstpackgene")), 4),
					pubUtils.round(pubUtils.getdouble(map0.get("sndpackgene")), 4),
					map0.get("fstunit"), map0.get("sndunit"), map0.get("smlunit"),0);

		}
		else if (pKindID.equals(SCHOSEDWARES)) {
			smlStore = pubUtils.sltGetFieldAsDouble(ChoseWareSameChangeActivity.this,
					"warebatchtime", "sum(stock_num)", "wareid= ?", new String[] { pWareID })
					+ "";
		}

		Intent intent = new Intent(getApplicationContext(), EditSameChangeWareActivity.class);

		intent.putExtra("saleorder", saleorder);
		if (pKindID.equals(SSCANCODE)) {
			intent.putExtra("path", 8);
		}
		intent.putExtra("billtype", 553);
		intent.putExtra("wareid", pWareID);
		intent.putExtra("warecode", map0.get("warecode"));
		intent.putExtra("warebarcode", map0.get("warebarcode"));
		intent.putExtra("warename", map0.get("warename"));
		intent.putExtra("warespec", map0.get("warespec"));
		intent.putExtra("fstpackgene", pubUtils.round(pubUtils.getdouble(map0.get("fstpackgene")), 4));
		intent.putExtra("sndpackgene", pubUtils.round(pubUtils.getdouble(map0.get("sndpackgene")), 4));
		intent.putExtra("normalsmlsale", pubUtils.round(pubUtils.getdouble(map0.get("normalsmlsale")),
				4));
		intent.putExtra("fstsale", pubUtils.round(pubUtils.getdouble(map0.get("fstsale")), 2));
		intent.putExtra("smlsale", pubUtils.round(pubUtils.getdouble(map0.get("smlsale")), 4));
		intent.putExtra("fstnumber", map0.get("fstnumber"));
		intent.putExtra("productdate", map0.get("productdate"));
		intent.putExtra("totalsale", pubUtils.round(pubUtils.getdouble(map0.get("totalsale")), 2));
		intent.putExtra("smlunit", map0.get("smlunit"));
		intent.putExtra("fstunit", map0.get("fstunit"));
		intent.putExtra("sndunit", map0.get("sndunit"));
		intent.putExtra("ctmid", currCtmID);
		intent.putExtra("ctmname", currCtmName);
		intent.putExtra("sizecode", map0.get("sizecode"));
		intent.putExtra("stocknum", currWareStockNum);
		intent.putExtra("rtncause", 0);
		intent.putExtra("giftproduct", map0.get("giftproduct"));
		intent.putExtra("costid", costIDString);
		intent.putExtra("costname", costNameString);
		intent.putExtra("detailmemo", map0.get("detailmemo"));
		intent.putExtra("chosebillno", choseBillNo);
		intent.putExtra("smlstore", smlStore);

		startActivity(intent);
	}

	private void getWareInfo(String pWareID, View v) {
		// Cleared first so that a date from an earlier pick can't reach the new row.
		productdate = "";
		if (choseProductdate && saleorder != 25) {
			// With batch dates on, the ware's batches decide the date and stock. More than one
			// batch shows a chooser, exactly one is taken directly, and none means zero stock and
			// no date.
			String sql = pubUtils.sltGetChosedWareSql(pWareID);
			final Cursor cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 1) {
				final ListView lv;
				View contentView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.onlylistview, null);
				contentView.findViewById(R.id.emptyView).setVisibility(View.GONE);
				lv = (ListView) contentView.findViewById(R.id.id_tree);
				SimpleCursorAdapter adapterBrand = new SimpleCursorAdapter(getApplicationContext(),
						R.layout.money_report_item, cursor, new String[] { "productdate",
								"remainstocknum", "packgene_num" }, new int[] {
								R.id.tv_money_report_item_shpname,
								R.id.tv_money_report_item_totalsale,
								R.id.tv_money_report_item_shpnum }, 0);
				lv.setAdapter(adapterBrand);

				final PopupWindow pw = new PopupWindow(contentView, v.getWidth(),
						LayoutParams.WRAP_CONTENT, true);
				// The cursor stays open while the popup shows because the adapter reads from it;
				// it is closed on a pick or on dismissal, and the isClosed check keeps it from
				// being closed twice.
				pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if (!cursor.isClosed()) {
							cursor.close();
						}
					}
				});
				pw.setOutsideTouchable(true);
				pw.setBackgroundDrawable(new ColorDrawable(Color.argb(255, 0, 0, 255)));
				pw.showAsDropDown(v);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
						// The first column is taken as the product date; an empty or null date is
						// saved as "".
						cursor.moveToPosition(i);
						if (cursor.getString(0) != null && !cursor.getString(0).equals("")) {
							currWareStockNum = cursor.getString(cursor
									.getColumnIndex("packgene_num"));
							smlStore = cursor.getDouble(cursor.getColumnIndex("remainstocknum"))
									+ "";
							productdate = cursor.getString(0);
							cursor.close();
						}
						else {
							currWareStockNum = cursor.getString(cursor
									.getColumnIndex("packgene_num"));
							smlStore = cursor.getDouble(cursor.getColumnIndex("remainstocknum"))
									+ "";
							productdate = "";
							cursor.close();
						}
						pw.dismiss();
						// Starts pricing after the batch fields are set, because the handler reads
						// productdate, smlStore and currWareStockNum.
						getWareInfosFromSrv();
					}
				});
			}
			else if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				if (cursor.getString(0) != null && !cursor.getString(0).equals("")) {
					currWareStockNum = cursor.getString(cursor.getColumnIndex("packgene_num"));
					smlStore = cursor.getDouble(cursor.getColumnIndex("remainstocknum")) + "";
					productdate = cursor.getString(0);
					cursor.close();
				}
				else {
					currWareStockNum = cursor.getString(cursor.getColumnIndex("packgene_num"));
					smlStore = cursor.getDouble(cursor.getColumnIndex("remainstocknum")) + "";
					productdate = "";
					cursor.close();
				}
				getWareInfosFromSrv();
			}
			else if (cursor.getCount() == 0) {
				currWareStockNum = "0";
				smlStore = "0";
				productdate = "";
				cursor.close();
				getWareInfosFromSrv();
			}
		}
		else {
			getWareInfosFromSrv();
		}
	}

	/**
	 * View cache kept in each recycled ware row's tag.
	 */
	private static class ViewHolder {
		private TextView wareNameTextView;
		private TextView wareSpecTextView;
		private TextView wareIDTextView;
		private ImageView checkedImageView;
		private TextView packgeneNumTextView;
		private TextView saleNumTextView;
		private TextView tvBarcode;
	}

	/**
	 * Ware list adapter. Besides the fields in mList, each row reads its picked quantity from the
	 * local table.
	 */
	public class WaresListAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, String>> mList;
		private ArrayList<HashMap<String, String>> mList1 = new ArrayList<HashMap<String, String>>();
		private Context mContext;
		private boolean isScroing;

		public WaresListAdapter(ArrayList<HashMap<String, String>> list,
				Context context) {
			this.mList = list;
			this.mContext = context;
		}

		/**
		 * Swaps in a new list and redraws.
		 */
		public void refresh(ArrayList<HashMap<String, String>> listArray) {
			this.mList = listArray;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(ChoseWareSameChangeActivity.this,
						R.layout.item_wares_includestock, null);
				holder = new ViewHolder();
				holder.wareNameTextView = (TextView) convertView.findViewById(R.id.tvWareName);
				holder.wareSpecTextView = (TextView) convertView.findViewById(R.id.tvWareSpec);
				holder.wareIDTextView = (TextView) convertView.findViewById(R.id.tvWareID);
				holder.packgeneNumTextView = (TextView) convertView
						.findViewById(R.id.tvWarePackgeneNum);
				holder.saleNumTextView = (TextView) convertView.findViewById(R.id.tvSaleNum);
				holder.checkedImageView = (ImageView) convertView.findViewById(R.id.ivChecked);
				holder.tvBarcode = (TextView) convertView.findViewById(R.id.tvBarcode);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 测量中不要获取数据，刷新列表
			if (lvWares.isOnmeasure) {
				return convertView;
			}
			// Keys are the upper-case column names from SrhWareOrKindThread.
			hm = mList.get(position);
			holder.wareNameTextView.setText(hm.get("NAME"));
			holder.wareSpecTextView.setText(hm.get("BASICSPEC"));
			String barcode = hm.get("IBARCODE");
			if (TextUtils.isEmpty(barcode)) {
				holder.tvBarcode.setVisibility(View.GONE);
			}
			else {
				holder.tvBarcode.setVisibility(View.VISIBLE);
				holder.tvBarcode.setText("【" + barcode + "】");
			}
			// A stock value of "0" shows "无库存", any other value is shown as it is. Under
			// see-own-stock, exchange orders whose store1 differs from the local store show a
			// blank. When neither permission is set the field stays blank.
			if (publicValues.getIsSeeStock()) {
				// 是否查看本商品库存
				if (publicValues.getIsSeeSelfStock()) {
					if (saleorder == 25
							&& !publicValues.getSaleOrderStoreID1().equals(
									publicValues.getLocalStoreID())) {
						holder.packgeneNumTextView.setText("");
					}
					else {
						if (hm.get("PACKGENE_NUM").equals("0")) {
							holder.packgeneNumTextView.setText("无库存");
						}
						else {
							holder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM"));
						}
					}
				}
				else if (hm.get("PACKGENE_NUM").equals("0")) {
					holder.packgeneNumTextView.setText("无库存");
				}
				else {
					holder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM"));
				}
			}
			else {
				if (publicValues.getIsSeeSelfStock()) {
					if (saleorder == 25
							&& !publicValues.getSaleOrderStoreID1().equals(
									publicValues.getLocalStoreID())) {
						holder.packgeneNumTextView.setText("");
					}
					else {
						if ("0".equals(hm.get("PACKGENE_NUM"))) {
							holder.packgeneNumTextView.setText("无库存");
						}
						else {
							holder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM"));
						}
					}
				}
				else {
					holder.packgeneNumTextView.setText("");
				}
			}
			holder.wareIDTextView.setText(hm.get("ID"));
			// Picked quantity for this ware from the 554 rows at a store. Exchange orders use
			// store1, or the main store when store1 is 0; other orders use saleStorehouseID. A
			// failed lookup is swallowed and leaves "" (unchecked).
			HashMap<String, String> hm1 = pubUtils.getDescNumForCursor(db, 554,
					(saleorder == 25 ? (publicValues.getSaleOrderStoreID1().intValue() == 0 ? publicValues
							.getMainStoreID() : publicValues.getSaleOrderStoreID1())
							+ "" : saleStorehouseID), hm.get("ID"));
			String wareNums = "";
			try {
				wareNums = hm1.get("salenum");
			} catch (Exception e) {
			}
			if (!TextUtils.isEmpty(wareNums)) {
				holder.checkedImageView.setImageResource(R.drawable.check_on);
				holder.saleNumTextView.setText(wareNums);
				holder.saleNumTextView.setTextColor(Color.BLACK);
				// Both branches set the same background, so recycled rows never carry over a
				// highlight.
				convertView.setBackgroundResource(R.color.Background);
			}
			else {
				holder.checkedImageView.setImageResource(R.drawable.check_off);
				holder.saleNumTextView.setText("");
				holder.saleNumTextView.setTextColor(Color.GRAY);
				convertView.setBackgroundResource(R.color.Background);
			}

			return convertView;
		}

		/**
		 * Redraws one row without rebuilding the list, and only when it is on screen. With first
		 * visible 10 and position 12, child 2 is updated.
		 */
		public void updataView(int position, ListView listView) {
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			int lastVisiblePosition = listView.getLastVisiblePosition();

			if (position >= firstVisiblePosition
					&& position <= lastVisiblePosition) {
				View view = listView
						.getChildAt(position - firstVisiblePosition);
				ViewHolder holder = (ViewHolder) view.getTag();
				hm = mList.get(position);
				HashMap<String, String> hm1 = pubUtils.getDescNumForCursor(db, 554,
						(saleorder == 25 ? (publicValues.getSaleOrderStoreID1().intValue() == 0 ? publicValues
								.getMainStoreID() : publicValues.getSaleOrderStoreID1())
								+ "" : saleStorehouseID), hm.get("ID"));
				String wareNums = "";
				try {
					wareNums = hm1.get("salenum");
				} catch (Exception e) {
				}
				if (holder == null) {
					holder = (ViewHolder) view.getTag();
				}
				if(holder != null){
					if (!TextUtils.isEmpty(wareNums)) {
						holder.checkedImageView.setImageResource(R.drawable.check_on);
						holder.saleNumTextView.setText(wareNums);
						try {
							holder.saleNumTextView.setTextColor(Color.BLACK);
							view.setBackgroundResource(R.color.Background);
						} catch (Exception e) {
						}
					}
					else {
						holder.checkedImageView.setImageResource(R.drawable.check_off);
						holder.saleNumTextView.setText("");
						holder.saleNumTextView.setTextColor(Color.GRAY);
						view.setBackgroundResource(R.color.Background);
					}
				}
			}
		}

	}

	/**
	 * Top-level kind list. It inflates a new view for every row and paints the selected row white.
	 */
	public class WareKindListAdapter extends BaseAdapter {
		private int selectItem = -1;

		@Override
		public int getCount() {
			return kindInfos == null ? 0 : kindInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return kindInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(ChoseWareSameChangeActivity.this, R.layout.item_one_textview,
					null);
			TextView tv1 = (TextView) view.findViewById(R.id.tv1);
			TextView TextView = (TextView) view.findViewById(R.id.tv2);
			LinearLayout llItem = (LinearLayout) view.findViewById(R.id.llItem);
			hm = kindInfos.get(position);
			tv1.setText(hm.get("NAME"));
			TextView.setTag(hm.get("ID"));
			if (position == selectItem) {
				llItem.setBackgroundColor(Color.WHITE);
			}
			else {
				llItem.setBackgroundColor(Color.parseColor("#ffeceeee"));
			}

			return view;
		}

		/**
		 * Callers must invalidate the adapter afterwards for the highlight to move.
		 */
		public void setSelectItem(int position) {
			selectItem = position;
		}
	}

	/**
	 * Raw scan text used by the SSCANCODE barcode match; only a new scan changes it.
	 */
	private String sScanResult = "";

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取接口数据失败！", Toast.LENGTH_SHORT).show();

				break;
			case 0:
				pd.cancel();
				// After the kinds arrive, history sales are loaded at once, which sends a second
				// query through the same path.
				getHisSaleData();

				// 用于处理商品分类
				if (kindInfos != null && kindInfos.size() > 0) {
					wareKindListAdapter = new WareKindListAdapter();
					lvKinds.setAdapter(wareKindListAdapter);
					lvKinds.setItemsCanFocus(true);
					lvKinds.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

					lvKinds.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

							HashMap<String, String> hmInfo = kindInfos.get(position);
							wareKindListAdapter.setSelectItem(position);
							wareKindListAdapter.notifyDataSetInvalidated();
							currWareKindID = hmInfo.get("ID");
							currKindNameString = hmInfo.get("NAME");
							srhWaresEditText.setText("");
							queryBuilderTextView.setText(currKindNameString);
							tvHistoryWare
									.setBackgroundResource(com.midalor.androidversion.R.color.TextColor03);
							tv_noware.setVisibility(View.GONE);
							// A kind whose id equals SCHOSEDWARES rebuilds the drawer's chosen
							// list instead of querying.
							if (currWareKindID.equals(SCHOSEDWARES)) {
								openChosedWares1();

							}
							else {
								SrhWareOrKinds();
							}
						}
					});
				}
				else {
					Toast.makeText(ChoseWareSameChangeActivity.this, "商品未分类", Toast.LENGTH_SHORT)
							.show();
				}

				break;
			case 101:
				pd.cancel();
				// An empty result clears the list; for a scan the box is cleared too, so the next
				// scan starts blank.
				if (wareInfos == null || wareInfos.size() == 0) {
					lvWares.setAdapter(null);
					if (currWareKindID.equals(SSCANCODE)) {
						srhWaresEditText.setText("");
					}
					Toast.makeText(getApplicationContext(), "没有满足条件的记录!", Toast.LENGTH_SHORT).show();
					break;
				}
				// Sub-kind level: tapping appends to the path label with a backslash, so "Drinks"
				// then "Tea" shows "Drinks\Tea", and that kind is queried next.
				if (rtnType.equals(KINDMARK)) {
					wareAdapter = new SimpleAdapter(ChoseWareSameChangeActivity.this, wareInfos,
							com.midalor.androidversion.R.layout.item_chosecustomerkind, new String[] {
									"ID", "NAME" }, new int[] {
									com.midalor.androidversion.R.id.tvKindID,
									com.midalor.androidversion.R.id.tvKindName });

					lvWares.setAdapter(wareAdapter);
					lvWares.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View view, int position,
								long id) {
							HashMap<String, String> m = wareInfos.get(position);

							currKindNameString += "\\" + m.get("NAME");
							queryBuilderTextView.setText(currKindNameString);
							tvHistoryWare
									.setBackgroundResource(com.midalor.androidversion.R.color.TextColor03);
							currWareKindID = m.get("ID");
							srhWaresEditText.setText("");
							SrhWareOrKinds();
						}
					});
				}
				else if (rtnType.equals(WAREMARK)) {
					boolean permission157 = pubUtils.getPermission(
							ChoseWareSameChangeActivity.this, "157", publicValues);
					boolean permission132 = pubUtils.getPermission(
							ChoseWareSameChangeActivity.this, "132", publicValues);
					// Collects rows whose stock is null, "0" or contains "-". Without permission
					// 044, rows whose split mark is "1" or "3" are kept anyway. For example stock
					// "0" with mark "1" stays when splitMark is false and is removed when it is
					// true.
					wareInfos1 = new ArrayList<HashMap<String, String>>();
					for (int i = 0, k = wareInfos.size(); i < k; i++) {
						String sql11 = wareInfos.get(i).get("PACKGENE_NUM");
						if (!splitMark) {
							if (!wareInfos.get(i).get("COMBINATIONSPLIT_MARK").equals("1")
									&& !wareInfos.get(i).get("COMBINATIONSPLIT_MARK").equals("3")
									&& (sql11 == null || sql11.equals("0") || sql11.contains("-"))) {
								wareInfos1.add(wareInfos.get(i));
							}
						}
						else {
							if (sql11 == null || sql11.equals("0") || sql11.contains("-")) {
								wareInfos1.add(wareInfos.get(i));
							}
						}
					}
					// removeAll compares maps by content, so every row equal to a collected one is
					// removed from wareInfos.
					wareInfos.removeAll(wareInfos1);
					if (wareInfos == null) {
						tv_noware.setVisibility(View.VISIBLE);
					}
					else if (wareInfos.size() > 0) {
						tv_noware.setVisibility(View.GONE);
					}
					else {
						tv_noware.setVisibility(View.VISIBLE);
					}
					// 只有一条扫码记录，则直接跳转新增
					if (currWareKindID.equals(SSCANCODE) && wareInfos.size() == 1) {
						HashMap<String, String> m = wareInfos.get(0);
						currWareID = m.get("ID").trim();
						currWareStockNum = m.get("PACKGENE_NUM").trim();
						smlStore = m.get("REMAINSTOCKNUM");
						currPosition = 0;
						srhWaresEditText.setText("");
						getWareInfos(currWareID, currWareKindID, srhWaresEditText);
					}
					else {
						// The click stores the ware id, stock and REMAINSTOCKNUM that the later
						// steps read. currPosition is set only outside the chosen-wares view, so
						// onResume refreshes the right row.
						waresListAdapter = new WaresListAdapter(wareInfos,
								ChoseWareSameChangeActivity.this);
						lvWares.setAdapter(waresListAdapter);
						lvWares.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View view, int position,
									long id) {
								srhWaresEditText.setText("");
								if (currWareKindID.equals(SCHOSEDWARES)) {
									HashMap<String, String> m = wareInfos.get(position);
									smlStore = m.get("REMAINSTOCKNUM");
									currWareID = m.get("ID").trim();

									currWareStockNum = m.get("PACKGENE_NUM").trim();

									getWareInfos(currWareID, currWareKindID, view);
								}
								else {

									HashMap<String, String> m = wareInfos.get(position);
									currWareID = m.get("ID").trim();

									currWareStockNum = m.get("PACKGENE_NUM").trim();
									// 获取本地无批次库存
									smlStore = m.get("REMAINSTOCKNUM");

									currPosition = position;
									getWareInfos(currWareID, currWareKindID, view);
								}
							}
						});
					}
				}
				break;
			case 2:
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取服务器数据失败！", Toast.LENGTH_SHORT).show();

				break;
			case 777:
				// Recomputes totals, then either reloads the chosen list or redraws only the last
				// clicked row.
				getNum();
				// 查看已选商品
				if (currWareKindID.equals(SCHOSEDWARES)
						|| currWareKindID.equals(SSCANCODE)) {
					queryBuilderTextView.setText("已选商品");
					tvHistoryWare
							.setBackgroundResource(com.midalor.androidversion.R.color.TextColor03);
					openChosedWares1();

				}
				else {
					// 如果是列表项目更改了库存，则及时更新

					if (null != waresListAdapter && currPosition != -1) {
						waresListAdapter.updataView(currPosition, lvWares);
					}
				}
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler getWareInfoshandler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.cancel();
				// Field order: 0 code, 1 name, 2 barcode, 3 spec, 4 and 5 pack factors, 6 to 8
				// units, 9 first price, 11 small price, 12 normal small price. A record with fewer
				// than 13 fields throws.
				String[] ss = getWareInfosFromSrvString.split("\\,");

				Intent _intObject = new Intent(getApplicationContext(),
						EditSameChangeWareActivity.class);

				_intObject.putExtra("saleorder", saleorder);
				if (currWareKindID.equals(SSCANCODE)) {
					_intObject.putExtra("path", 8);
				}
				_intObject.putExtra("wareid", currWareID);
				_intObject.putExtra("warecode", ss[0]);
				_intObject.putExtra("warebarcode", ss[2]);
				_intObject.putExtra("warename", ss[1]);
				_intObject.putExtra("warespec", ss[3]);
				_intObject.putExtra("fstpackgene", pubUtils.getdouble(ss[4]));
				_intObject.putExtra("sndpackgene", pubUtils.getdouble(ss[5]));
				_intObject.putExtra("normalsmlsale", pubUtils.getdouble(ss[12]));
				_intObject.putExtra("fstsale", pubUtils.getdouble(ss[9]));
				_intObject.putExtra("smlsale", pubUtils.getdouble(ss[11]));
				// A new row starts with zero quantity and zero amount.
				_intObject.putExtra("fstnumber", "0.0.0");
				_intObject.putExtra("totalsale", 0.0);
				_intObject.putExtra("detailmemo", "");
				_intObject.putExtra("chosebillno", choseBillNo);
				_intObject.putExtra("smlunit", ss[8]);
				_intObject.putExtra("fstunit", ss[6]);
				_intObject.putExtra("sndunit", ss[7]);
				// Size code is the first ten digits of the millisecond clock, which is the
				// whole-second count while that clock has thirteen digits.
				_intObject.putExtra("sizecode", (System.currentTimeMillis() + "").substring(0, 10));

				// 换货订单没有生产日期与赠品来源
				if (saleorder == 25) {
					_intObject.putExtra("productdate", "");
					_intObject.putExtra("giftproduct", "");
				}
				else {
					_intObject.putExtra("productdate", productdate);
					_intObject.putExtra("giftproduct", "");
				}
				// billType is 553 here as well, matching the editor calls for existing rows.
				_intObject.putExtra("billtype", billType);
				_intObject.putExtra("ctmid", currCtmID);
				_intObject.putExtra("ctmname", currCtmName);
				_intObject.putExtra("stocknum", currWareStockNum);
				_intObject.putExtra("giftfstnumber", "0.0.0");
				_intObject.putExtra("costid", costIDString);
				_intObject.putExtra("costname", costNameString);
				_intObject.putExtra("smlstore", smlStore);
				_intObject.putExtra("multipst_billno", currWareID);

				startActivity(_intObject);
				break;
			case 1:
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取接口数据失败！", Toast.LENGTH_SHORT).show();

				break;
			case 2:
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取服务器数据失败！", Toast.LENGTH_SHORT).show();

				break;
			}
		}
	};

	/**
	 * Looks up the customer's price for currWareID and always posts 0, so the handler reads
	 * whatever the lookup returned.
	 */
	class GetWareInfoThread implements Runnable {
		@Override
		public void run() {
			Message msg = getWareInfoshandler.obtainMessage();
			getWareInfosFromSrvString = pubUtils.sltGetCtmWarePrice(
					ChoseWareSameChangeActivity.this, currCtmID, currWareID);
			msg.what = 0;
			getWareInfoshandler.sendMessage(msg);
		}
	}

	/**
	 * Runs off the main thread. It reads currWareKindID and the search text at run time, fills
	 * kindInfos or wareInfos, sets rtnType and posts one message to handler.
	 */
	class SrhWareOrKindThread implements Runnable {
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			// View changes must run on the main thread, so the no-ware label is hidden through
			// runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv_noware.setVisibility(View.GONE);
				}
			});
			if (currWareKindID.equals("0")) {
				kindInfos = pubUtils.sltGetTableInfos(
						ChoseWareSameChangeActivity.this, "kindinfo", new String[] { "id",
								"code", "name" }, "parentid=?", new String[] { "1" }, null, null,
						"code", null);
				boolean permission157 = pubUtils.getPermission(
						ChoseWareSameChangeActivity.this, "157", publicValues);
				boolean permission132 = pubUtils.getPermission(
						ChoseWareSameChangeActivity.this, "132", publicValues);
				boolean permission142 = pubUtils.getPermission(
						ChoseWareSameChangeActivity.this, "142", publicValues);
				// Kind filtering needs permission 142 and no 157; exchange orders also need 132.
				// For example saleorder 25 with 157 false and 132 false leaves the kinds
				// unfiltered.
				if (!permission157 && ((permission132 && saleorder == 25)
						|| saleorder != 25)) {
					if (permission142) {
						kindInfos = ChoseWaresUtils.filterKinds(db, kindInfos, saleorder);
					}
				}
				msg.what = 0;
			}
			else if (currWareKindID.equals(SSRHWARES)) {
				rtnType = WAREMARK;
				if (saleorder == 25) {// 换货订单
					// Exchange orders use the main-ware query builder, same-product exchange the
					// other one. Single quotes are doubled for the SQL literal, so O'Neil becomes
					// O''Neil.
					String sqlw = pubUtils.sltGetChoseMainWareSql("where searchnames like '%"
							+ srhWaresEditText.getText().toString().trim().replace("'", "''")
							+ "%' and length(Name)>0", currCtmID);
					wareInfos = pubUtils.sltGetTableInfos(ChoseWareSameChangeActivity.this, sqlw,
							new String[] { "ID", "CODE", "NAME", "BASICSPEC", "IBARCODE",
									"PACKGENE_NUM", "REMAINSTOCKNUM", "combinationsplit_mark" },
							null, null, null, null, "code", null);
				}
				else {// 同品换货
					String sqlw = pubUtils.sltGetChoseWareSql("where searchnames like '%"
							+ srhWaresEditText.getText().toString().trim().replace("'", "''")
							+ "%' and length(Name)>0", currCtmID);
					wareInfos = pubUtils.sltGetTableInfos(ChoseWareSameChangeActivity.this, sqlw,
							new String[] { "ID", "CODE", "NAME", "BASICSPEC", "IBARCODE",
									"PACKGENE_NUM", "REMAINSTOCKNUM", "combinationsplit_mark" },
							null, null, null, null, "code", null);
				}
				msg.what = 101;
			}
			else if (currWareKindID.equals(SSCANCODE)) {
				rtnType = WAREMARK;
				if (saleorder == 25) {// 换货订单
					// Matches the scanned code against the ware's own barcode, or against the box
					// text in barcodeinfo.
					String sqlw = pubUtils.sltGetChoseMainWareSql("where ibarcode='"
							+ sScanResult.replace("'", "''")
							+ "' or id in (select wareid from barcodeinfo where barcode='"
							+ srhWaresEditText.getText().toString().trim().replace("'", "''") + "')", currCtmID);
					wareInfos = pubUtils.sltGetTableInfos(ChoseWareSameChangeActivity.this, sqlw,
							new String[] { "ID", "CODE", "NAME", "BASICSPEC", "IBARCODE",
									"PACKGENE_NUM", "REMAINSTOCKNUM", "combinationsplit_mark" },
							null, null, null, null, "code", null);
				}
				else {// 同品换货
					String sqlw = pubUtils.sltGetChoseWareSql("where ibarcode='"
							+ sScanResult.replace("'", "''")
							+ "' or id in (select wareid from barcodeinfo where barcode='"
							+ srhWaresEditText.getText().toString().trim().replace("'", "''") + "')", currCtmID);
					wareInfos = pubUtils.sltGetTableInfos(ChoseWareSameChangeActivity.this, sqlw,
							new String[] { "ID", "CODE", "NAME", "BASICSPEC", "IBARCODE",
									"PACKGENE_NUM", "REMAINSTOCKNUM", "combinationsplit_mark" },
							null, null, null, null, "code", null);
				}
				msg.what = 101;
			}
			else if (currWareKindID.equals(HISSALES)) {
				rtnType = WAREMARK;
				// The server returns a comma list of ware ids that goes into an in (...) clause. A
				// null result clears wareInfos, and handler case 101 then reports no records.
				IDS = httpConn.getctmwaresales(currCtmID, publicValues.getSrvUrl());

				if (IDS != null) {
					if (saleorder == 25) {// 换货订单
						String sqlw = pubUtils.sltGetChoseMainWareSql("where id in( " + IDS + ")",
								currCtmID);
						wareInfos = pubUtils.sltGetTableInfos(ChoseWareSameChangeActivity.this,
								sqlw, new String[] { "ID", "CODE", "NAME", "BASICSPEC", "IBARCODE",
										"PACKGENE_NUM", "REMAINSTOCKNUM", "combinationsplit_mark" },
								null, null, null, null, "code", null);
					}
					else {// 同品换货
						String sqlw = pubUtils.sltGetChoseWareSql("where id in( " + IDS + ")",
								currCtmID);
						wareInfos = pubUtils.sltGetTableInfos(ChoseWareSameChangeActivity.this,
								sqlw, new String[] { "ID", "CODE", "NAME", "BASICSPEC", "IBARCODE",
										"PACKGENE_NUM", "REMAINSTOCKNUM", "combinationsplit_mark" },
								null, null, null, null, "code", null);
					}
				}
				else {
					if (wareInfos != null) {
						wareInfos = null;

					}
				}
				msg.what = 101;
			}
			else if (currWareKindID.equals(MULTIPST)) {
				rtnType = WAREMARK;

				// Code 202 has no case in handler.
				msg.what = 202;
			}
			else {
				// A kind with child kinds lists those children (KINDMARK); a kind with none lists
				// its wares (WAREMARK).
				int kindInfoCount = pubUtils.sltGetFieldAsInteger(
						ChoseWareSameChangeActivity.this, "kindinfo",
						"ifnull(count(*),0)", "parentid=?",
						new String[] { currWareKindID });
				if (kindInfoCount > 0) {
					rtnType = KINDMARK;
					wareInfos = pubUtils.sltGetTableInfos(
							ChoseWareSameChangeActivity.this, "kindinfo", new String[] {
									"ID", "CODE", "NAME" }, "parentid=?",
							new String[] { currWareKindID }, null, null, "code", null);
				}
				else {
					rtnType = WAREMARK;
					if (saleorder == 25) {// 换货订单
						String sqlw = pubUtils
								.sltGetChoseMainWareSql("where kind=" + currWareKindID,
										currCtmID);
						wareInfos = pubUtils.sltGetTableInfos(ChoseWareSameChangeActivity.this,
								sqlw, new String[] { "ID", "CODE", "NAME", "BASICSPEC", "IBARCODE",
										"PACKGENE_NUM", "REMAINSTOCKNUM", "combinationsplit_mark" },
								null, null, null, null, "code", null);
					}
					else {// 同品换货
						String sqlw = pubUtils.sltGetChoseWareSql("where kind=" + currWareKindID,
								currCtmID);
						wareInfos = pubUtils.sltGetTableInfos(ChoseWareSameChangeActivity.this,
								sqlw, new String[] { "ID", "CODE", "NAME", "BASICSPEC", "IBARCODE",
										"PACKGENE_NUM", "REMAINSTOCKNUM", "combinationsplit_mark" },
								null, null, null, null, "code", null);
					}

				}
				msg.what = 101;
			}

			handler.sendMessage(msg);
		}
	}

	/**
	 * Subscription of the running stock download, stored by the refresh click.
	 */
	Subscription downMainWareInfos;

	// 下载商品库存数据后刷新列表
	public Subscription downMainWareInfos(final Context context, final int salerOrderStoreId,
			final String path) {
		// Shows the dialog on the main thread, downloads stock on an io thread and turns any error
		// into false. Back on the main thread it closes the dialog, shows a toast only on success,
		// and always reruns the current query so the list shows the new stock.
		final ProgressDialog pd = new ProgressDialog(context);
		return Observable.just("").observeOn(AndroidSchedulers.mainThread())
				.doOnNext(new Action1<String>() {
					@Override
					public void call(String s) {
						pd.setTitle("下载商品数据");
						pd.setMessage("正在下载，请稍候...");
						pd.setCancelable(false);
						pd.show();
					}
				}).observeOn(Schedulers.io()).map(new Func1<String, Boolean>() {
					@Override
					public Boolean call(String s) {
						return pubUtils.getStockNum(context, salerOrderStoreId, path, true);
					}
				}).onErrorReturn(new Func1<Throwable, Boolean>() {
					@Override
					public Boolean call(Throwable throwable) {
						return false;
					}
				}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean s) {
						if (s) {
							pd.cancel();
							Toast.makeText(context, "下载商品数据成功", Toast.LENGTH_SHORT).show();
						}
						else {
							pd.cancel();
						}
						SrhWareOrKinds();

						// Releases the finished chain through the subscription stored by the
						// refresh click.
						if (downMainWareInfos != null) {
							downMainWareInfos.unsubscribe();
						}
					}
				});
	}

}
