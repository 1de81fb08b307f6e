/*
 * Runs a tabbed order-entry screen for one customer: onCreate reads the customer, bill and store
 * from the intent, adds action-bar tabs and a matching fragment list for the view pager, and
 * starts a background product download when the network answers. Saving starts at the save button,
 * which checks tmp_possale and asks for confirmation. A new bill then goes straight to saveDatas;
 * an existing bill first passes through ClearDatasFromServerThread. Pool runnables write
 * upDataRtnString and post a code to handler, which closes progress dialogs and continues the
 * chain: saveDatas, upDataToServer, then a leave-shop prompt. The isclick and isClickSave flags
 * block a second save while one is pending.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.fragment.FragmentChange;
import com.midalor.androidversion.fragment.FragmentSpecialSale;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 配送订单
 */
public class MultiSaleOrderActivity extends FragmentActivity {

	/**
	 * Application-wide state, read for store ids, server URL and operator data, and written for
	 * the bill type and the leave-shop flag.
	 */
	private CrashApplication publicValues;
	/**
	 * Handle from DatabaseManager, used on the main thread for deletes and for the gift-check
	 * query.
	 */
	private SQLiteDatabase db;

	/**
	 * pd is rebuilt for each server call (clear or upload) and cancelled by the CLR_DATAS,
	 * GET_DATAS or UPDATE_STATE case; pd1 belongs only to the product download.
	 */
	private ProgressDialog pd, pd1;

	private Button backButton, saveButton;
	private TextView titleTextView;

	private EditText billMemoEditText;

	/**
	 * The order must match the order in which onCreate adds tabs, because a tab index becomes a
	 * pager position and a pager position becomes a tab index.
	 */
	private ArrayList<Fragment> fragments;

	private FragmentSale2 fragmentSale;
	private FragmentSaleRtn2 fragmentSaleRtn;
	private FragmentSpecialSale fragmentSpecialSale;
	private PaymentsFragment paymentsFragment;
	private FragmentChange changeFragment;
	private FragmentRtnGoods3 fragmentRtnGoods;

	private NoPreloadViewPager vp;
	private FragmentManager fm;
	private MOFragmentViewPageAdpter fmVpa;

	private String ctmDebtString, ctmIDString, ctmNameString;
	/**
	 * Zero sends a confirmed save straight to saveDatas; any other value first goes through
	 * ClearDatasFromServerThread for billNoString.
	 */
	private Integer billid;

	/**
	 * Built on the main thread by upDataToServer and then read by UpDataToServerThread.
	 */
	private JSONArray saleJsonArray;
	/**
	 * Written by the worker runnables before they post a message; the handler then compares it
	 * with "OK", "UPDAERR" or an "INSERR" prefix.
	 */
	private String upDataRtnString = "";// 描述：保存request数据返回的数据返回字符串值

	/**
	 * Cleared when the save is confirmed. Set back only when saveDatas ends or when CLR_DATAS
	 * reports a failure; while it is false, confirming does nothing.
	 */
	private boolean isclick = true;// 描述：控制前次点击数据没处理完
	/**
	 * Cleared when the save button is pressed and restored on every early return and on every
	 * dialog outcome, so at most one confirm dialog is open at a time.
	 */
	private boolean isClickSave = true;// 描述：控制是否弹出保存框

	private String currMobilecode = "";// 描述：手机短信码
	/**
	 * Stays "0" unless onCreate reads a permissions string longer than 20 characters.
	 */
	private String speceCode = "0";// 控制代表单据只能调价，不能做特价的标识
	private String saleOrderStoreName;// 描述：下载的配送单商品库存名称
	/**
	 * Taken from the "storeid" extra; when that is absent, onCreate falls back to a store id from
	 * publicValues.
	 */
	private int salerOrderStoreId;// 描述：下载的配送单商品库存ID

	private String billNoString;// 描述：要修改的订单号

	/**
	 * Only selection matters: it moves the pager to the tab's index. vp is null while onCreate
	 * adds the first tab, because ActionBar selects the first tab it gets and vp is assigned
	 * later.
	 */
	@SuppressLint("NewApi")
	private final ActionBar.TabListener mTabListener = new ActionBar.TabListener() {
		private static final String TAG = "TabListener";
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
		}
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
			if (vp != null) {
				vp.setCurrentItem(tab.getPosition());
			}
		}
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
		}
	};

	/**
	 * Written on the pool thread by getMainData; the handler receives the outcome as a message
	 * code, not by reading this field.
	 */
	private boolean isSuccess = false;// 描述：标记下载标志
	/**
	 * Tells saveDatas to delete this bill's earlier local rows before writing it again. The
	 * confirm dialog sets it from billid, and ClearDatasFromServerThread then overrides it based
	 * on tmp_possale_m.
	 */
	private boolean isTmp = false;// 描述：标记是否为修改
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			AlertDialog.Builder builder;
			switch (msg.what) {
			case UPDATE_STATE:
				// The dialog is only touched while the activity is not finishing.
				if (!MultiSaleOrderActivity.this.isFinishing())
					pd.cancel();
				// A full success empties all four pending tables.
				if ("OK".equals(upDataRtnString)) {
					Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
					db.delete("tmp_possale_m", null, null);
					db.delete("tmp_possale_d", null, null);
					db.delete("tmp_possale_pay", null, null);
					db.delete("tmp_possale_pay1", null, null);
				} else {
					// Any other reply is split on ':'. For an "INSERR" reply the third field is a
					// comma list: with "INSERR:x:5, 7", rows whose id is not 5 or 7 are deleted
					// and rows 5 and 7 remain.
					String msg1[] = upDataRtnString.split("\\:");
					if ("INSERR".equals(msg1[0])) {
						String idList = toIdList(msg1[2]);
						// A null list means an entry was not numeric, and then nothing is deleted.
						if (idList != null) {
							db.delete("tmp_possale_m", "_id not in (" + idList + ")", null);
							db.delete("tmp_possale_d", "id not in (" + idList + ")", null);
							db.delete("tmp_possale_pay", "id not in (" + idList + ")", null);
							db.delete("tmp_possale_pay1", "id not in (" + idList + ")", null);
						}
					}
				}
				// The leave-shop prompt appears after every upload result; both buttons finish the
				// activity and differ only in the flag they store.
				builder = new AlertDialog.Builder(MultiSaleOrderActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("离店提醒！").setMessage("是否离店?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						publicValues.setLeaveShop(true);
						MultiSaleOrderActivity.this.finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						publicValues.setLeaveShop(false);
						MultiSaleOrderActivity.this.finish();
					}
				}).setCancelable(false);
				if (!MultiSaleOrderActivity.this.isFinishing()) {
					builder.create().show();
				}
				break;
			// "OK" from the server edit call lets the local save go ahead; any other reply
			// re-enables confirming and shows either the locked-bill message or the raw reply.
			case CLR_DATAS:
				if (!MultiSaleOrderActivity.this.isFinishing()) {
					pd.cancel();
				}
				if ("OK".equals(upDataRtnString)) {// 取删除操作返回数据
					saveDatas();
				} else {
					isclick = true;
					if ("UPDAERR".equals(upDataRtnString)) {
						Toast.makeText(getApplicationContext(), "单据(" + billNoString + ")不允许修改了！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "连接服务器失败(" + upDataRtnString + ")！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Posted when a local record for billid already exists; the server is not contacted,
			// and isTmp is already true.
			case GET_DATAS:
				if (!MultiSaleOrderActivity.this.isFinishing()) {
					pd.cancel();
				}
				saveDatas();
				break;
			// Both download outcomes only close pd1 and show a toast.
			case BIZ_GOOD_DOWNLOAD_Y://下载数据成功
				if (!MultiSaleOrderActivity.this.isFinishing()) {
					pd1.cancel();
				}
				Toast.makeText(getApplicationContext(), "下载商品数据成功", Toast.LENGTH_SHORT).show();
				break;
			case ERROR_INFO://下载数据失败
				if (!MultiSaleOrderActivity.this.isFinishing()) {
					pd1.cancel();
				}
				Toast.makeText(getApplicationContext(), "获取商品数据失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Rebuilds a comma list from parsed longs and drops blank entries: " 3,,12 " gives "3,12",
	 * "3,a" gives null, and blank input gives "".
	 */
	private static String toIdList(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String part : ids.split(",")) {
			String p = part.trim();
			if (p.length() == 0) {
				continue;
			}
			long value;
			try {
				value = Long.parseLong(p);
			} catch (NumberFormatException e) {
				return null;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(value);
		}
		return sb.toString();
	}

	/**
	 * Message codes shared by the workers and the handler; they only need to differ from each
	 * other.
	 */
	private static final int UPDATE_STATE = 0;
	private static final int CLR_DATAS = 100;
	private static final int GET_DATAS = 202;
	private static final int ERROR_INFO = 404;
	private static final int BIZ_GOOD_DOWNLOAD_Y = 606;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multioper2);

		MobileApplication.getInstance().addActivity(this);

		publicValues = (CrashApplication) this.getApplication();
		// The same 8 that getBillType returns and that saveDatas passes first to the conversion
		// call.
		publicValues.setMyBillType(8);
		db = DatabaseManager.getInstance().openDatabase();

		Intent intent = getIntent();
		currMobilecode = intent.getStringExtra("mobilecode");

		String ctmString = intent.getStringExtra("ctminfo");
		ctmDebtString = intent.getStringExtra("ctmdebt");

		// Decides later whether saving is direct or goes through the server edit step, and which
		// title is shown.
		billid = pubUtils.getInt(intent.getStringExtra("billid"));
		billNoString = intent.getStringExtra("billno");

		// A missing "ctminfo", or one without a comma, throws here. The dialog that finishes the
		// activity only appears later, so onCreate keeps running with null customer fields.
		try {
			String ctm[] = ctmString.split("\\,");
			ctmIDString = ctm[0];
			ctmNameString = ctm[1];
		} catch (Exception e) {
			new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).
			setTitle("温馨提示!").setMessage("获取客户信息失败，请返回重试!").
				setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MultiSaleOrderActivity.this.finish();
					}
				}).setCancelable(false).create().show();
		}

		/*保存库存名称*/
		if (publicValues.getSaleOrderStoreID1() == 0) {
			// The "storeid" extra wins; without it the default is getSaleOrderStoreID1, or
			// getMainStoreID when that is 0.
			salerOrderStoreId = intent.getIntExtra("storeid",
					publicValues.getMainStoreID());
		} else {
			salerOrderStoreId = intent.getIntExtra("storeid",
					publicValues.getSaleOrderStoreID1());
		}
		saleOrderStoreName = intent.getStringExtra("storename");

		setTitle(ctmNameString + "-" + "配送订单");
		billMemoEditText = (EditText) findViewById(R.id.etBillMemo);

		// The 21st character of the permissions string decides the special-price tab; "0" shows
		// it. A shorter or missing string keeps the default "0".
		String permissions = pubUtils.sltGetFieldAsString(this, "posusers",
				"str_permissions", "userid = ?",
				new String[] { publicValues.getBuyerID() + "" });
		if (permissions.length() > 20) {
			speceCode = permissions.substring(20, 21);
		}

		fragments = new ArrayList<Fragment>();

		// Created in every case but added to the pager only in the Z10/Z08 branch.
		changeFragment = new FragmentChange();
		// Each setupTest call adds a tab right before its fragment is added, so indices stay
		// paired. With special pricing on and version Z10, tabs 0 to 5 map to sale, special,
		// return, change, return-goods and payments.
		setupTest1();
		fragmentSale = new FragmentSale2();
		fragments.add(fragmentSale);
		if (speceCode.equals("0")) {
			// 如果代码为0，可做特价，否则不能做特价
			setupTest2();
			fragmentSpecialSale = new FragmentSpecialSale();
			fragments.add(fragmentSpecialSale);
		}

		// Only versions "Z10" and "Z08" get the four extra pages; any other version has one or two
		// pages.
		if (publicValues.getProgVer().equals("Z10")|| publicValues.getProgVer().equals("Z08")) {
			setupTest3();
			fragmentSaleRtn = new FragmentSaleRtn2();
			fragments.add(fragmentSaleRtn);
			setupTest6();
			Bundle bundle = new Bundle();
			bundle.putInt("saleorder", 25);// 配送订单
			bundle.putString("chosebillno", "");
			// Rebuilt as "id,name,8" from the parsed customer fields, not copied from the raw
			// extra.
			bundle.putString("ctminfo", ctmIDString + "," + ctmNameString + ","+ getBillType());
			changeFragment.setArguments(bundle);
			fragments.add(changeFragment);
			setupTest4();
			fragmentRtnGoods = new FragmentRtnGoods3();
			fragments.add(fragmentRtnGoods);
			setupTest5();
			paymentsFragment = new PaymentsFragment();
			fragments.add(paymentsFragment);
		}

		// Assigned only after all tabs exist; see mTabListener.
		vp = (NoPreloadViewPager) findViewById(R.id.mo_viewpager);

		fm = getSupportFragmentManager();
		fmVpa = new MOFragmentViewPageAdpter(fm, fragments);
		vp.setAdapter(fmVpa);

		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setHomeButtonEnabled(true);

		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);

		// The custom title view holds the back and save buttons looked up next.
		View view = LayoutInflater.from(this).inflate(R.layout.title01, null);
		getActionBar().setCustomView(view);

		// The header back button takes the same path as the hardware back key.
		backButton = (Button) findViewById(R.id.header_left_tv);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearTmpPosSale();
			}
		});
		backButton.setTag(ctmDebtString);
		titleTextView = (TextView) findViewById(R.id.header_text);

		// An edited bill shows its number in a smaller font; a new bill shows the plain title.
		if (billid > 0) {
			titleTextView.setTextSize(16);
			titleTextView.setText("订单 " + billNoString );
		} else {
			titleTextView.setText("配送订单");
		}

		saveButton = (Button) findViewById(R.id.header_right_tv);
		// Holds the raw "ctminfo" plus ",8"; onRestoreInstanceState rebuilds it from the parsed id
		// and name instead.
		saveButton.setTag(ctmString + "," + getBillType());
		buttonOnClick();

		vp.setOnPageChangeListener(new TestPagerListener());

		// The download runs only when a connection exists and the ping check passes; otherwise the
		// screen opens without downloading.
		if (NetworkUtils.isConnected()&&NetworkUtils.isAvailableByPing()) {
			downLoadMainData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Only the first event of a held key prompts, so holding back does not stack
				// dialogs.
				if (event.getRepeatCount() == 0) {
					clearTmpPosSale();
				}
				break;
		}
		// Back is consumed; other keys get default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}


	private void downLoadMainData() {
		// pd1 is shown before the worker starts, so the handler always has a dialog to cancel.
		pd1 = new ProgressDialog(this);
		pd1.setTitle("下载商品数据");
		pd1.setMessage("正在下载，请稍候...");
		pd1.setCancelable(false);
		pd1.show();
		getMainData();
	}

	private void getMainData() {

		ThreadPoolManager.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// Runs on a pool thread; the boolean result is turned into one of two message
				// codes.
				isSuccess = pubUtils.getStockNum(MultiSaleOrderActivity.this,
						salerOrderStoreId, publicValues.getSrvUrl(), true);
				if (isSuccess) {
					handler.sendEmptyMessage(BIZ_GOOD_DOWNLOAD_Y);
				} else {
					handler.sendEmptyMessage(ERROR_INFO);
				}

			}
		});
	}

	@Override
	protected void onStart() {
		// When nothing is pending, for example after a save emptied tmp_possale, the bill memo box
		// is cleared each time the screen comes back.
		int count1 = pubUtils.sltGetFieldAsInteger(this, "tmp_possale",
				"ifnull(count(*),0)", null, null);
		if (count1 == 0) {
			billMemoEditText.setText("");
		}
		super.onStart();
	}

	/**
	 * 点击后退按钮清除未保存单据
	 */
	private void clearTmpPosSale() {
		// 判断是否有未保存的数据
		int count = pubUtils.sltGetFieldAsInteger(this, "tmp_possale",
				"ifnull(count(*),0)", null, null);
		// Pending rows lead to a confirm dialog; without rows the screen closes at once.
		if (count > 0) {// 有记录,询问是否保存提示
			AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
			dialog.setTitle("询问");
			dialog.setMessage("退出将清除已录入商品，是否退出？");
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
				}
			});

			dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Confirming deletes every tmp_possale row and then finishes; cancelling keeps
					// the rows and the screen.
					db.delete("tmp_possale", null, null);
					MultiSaleOrderActivity.this.finish();
				}
			});
			dialog.show();
		} else {
			MultiSaleOrderActivity.this.finish();
		}
	}

	/**
	 * 描述：保存按钮事件
	 *
	 */
	public void buttonOnClick() {
		// 保存按钮
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isClickSave) {
					isClickSave = false;

					// 判断是否有未保存的数据
					int count = pubUtils.sltGetFieldAsInteger(
							MultiSaleOrderActivity.this, "tmp_possale",
							"ifnull(count(*),0)", null, null);
					// Nothing entered: the flag is restored and the press ends.
					if (count <= 0) {
						// 没有记录 提前结束
						isClickSave = true;
						Toast.makeText(MultiSaleOrderActivity.this, "还没录入商品！", Toast.LENGTH_SHORT).show();
						return;
					}

					// 检查当前日期
					if (!pubUtils.isCurrDate(MultiSaleOrderActivity.this,
							publicValues)) {
						// A failed date check ends the press; pubUtils.isCurrDate does its own
						// reporting.
						isClickSave = true;
						return;
					}

					// When isGetData is true, a gift check runs: any ware and billtype group under
					// billtypes 0 or 21 whose totalsale sum is exactly 0 blocks the save. For
					// example, ware A at 0 blocks it even if ware B has a total of 50.
					if (pubUtils.isGetData(getApplicationContext(),
							publicValues, 901)) {
						// 数据以赠送形式存在，不启动单据保存
						Cursor cursor = null;
						try {
							// Builds "select sum(totalsale),warename from tmp_possale where
							// billtype in (0,21) group by wareid,billtype".
							String sql = new StringBuffer(
									"select sum(totalsale),warename from tmp_possale where billtype in (")
									.append(0)
									.append(",")
									.append(21)
									.append(
											")")
									.append(
											" group by wareid,billtype")
									.toString();

							cursor = db.rawQuery(sql, null);
							// 有金额为零的商品则表示为赠送
							boolean isAllGive = false;
							while (cursor.moveToNext()) {
								if (cursor.getDouble(0) == 0) {
									isAllGive = true;
									isClickSave = true;
									ToastUtil
											.showShort(
													MultiSaleOrderActivity.this,
													"销售单据只有赠送,无法保存");
									break;
								}
							}

							if (isAllGive) {
								return;
							}

						} catch (Exception e) {
							// A query failure also blocks the save and shows the same message.
							isClickSave = true;
							ToastUtil.showShort(MultiSaleOrderActivity.this,
									"销售单据只有赠送,无法保存");
							return;
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MultiSaleOrderActivity.this);
					builder.setTitle("温馨提示!").setMessage("是否保存单据信息?");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The button flag is restored on confirm, so isclick alone
									// guards against a second confirmed save.
									isClickSave = true;
									if (isclick) {
										isclick = false;
										// 新单直接保存，修改单先处理服务器端单据
										if (billid == 0) {
											// A new bill has no earlier local copy, so isTmp is
											// false and saving starts right away.
											isTmp = false;
											saveDatas();
										} else {
											// isTmp is set here but recomputed by
											// ClearDatasFromServerThread before saveDatas runs.
											isTmp = true;
											clearDatasFromServer();
										}
									}
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									isClickSave = true;
								}
							});
					// Dismissing the dialog with back also restores the flag, so the button keeps
					// working.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							isClickSave = true;
						}
					});
					builder.create().show();
				}
			}
		});

	}

	/**
	 * 描述：保存数据到本地
	 *
	 */
	private void saveDatas() {// 保存数据
		// Signed total: billtypes 1, 4 and 12 subtract; 2, 42, 551, 553 and 554 count as 0; all
		// others add. For example, 100 under type 0, 30 under type 1 and 20 under type 42 give 70.
		// An empty table gives 0.
		Double sumTotalSale = pubUtils
				.sltGetFieldAsDouble(
						this,
						"tmp_possale",
						"ifnull(sum(case when billtype=1 then -1*totalsale "
								+ "when billtype=2 or billtype=553 or billtype=554 or billtype=551 then 0 "
								+ "when billtype=4 then -1*totalsale when billtype=42 then 0 when billtype=12 "
								+ "then -1*totalsale else totalsale end),0)",
						null, null);

		if (isTmp) {
			// Removes this bill's earlier local copy from all four pending tables so it is written
			// only once.
			db.delete("tmp_possale_m", "_id = " + billid, null);
			db.delete("tmp_possale_d", "id = " + billid, null);
			db.delete("tmp_possale_pay", "id = " + billid, null);
			db.delete("tmp_possale_pay1", "id = " + billid, null);
		}

		// 获取单据备注
		String srdspMemo = pubUtils.sltGetFieldAsString(this, "tmp_possale",
				"ifnull(billmemo,'')", "billtype in (?,?)", new String[] { "0",
						"21" });
		// Each memo is read from a different billtype group: 0/21, 1/12, 22 and 42.
		String thdspMemo = pubUtils.sltGetFieldAsString(this, "tmp_possale",
				"ifnull(billmemo,'')", "billtype in (?,?)", new String[] { "1",
						"12" });
		String shdspMemo = pubUtils.sltGetFieldAsString(this, "tmp_possale",
				"ifnull(billmemo,'')", "billtype = ?",
				new String[] { "22" });
		String tHdspMemo = pubUtils.sltGetFieldAsString(this, "tmp_possale",
				"ifnull(billmemo,'')", "billtype = ?",
				new String[] { "42" });

		// Nulls become empty strings so the joined memo always has five fields.
		if (srdspMemo == null) {
			srdspMemo = "";
		}
		if (thdspMemo == null) {
			thdspMemo = "";
		}
		if (shdspMemo == null) {
			shdspMemo = "";
		}
		if (tHdspMemo == null) {
			tHdspMemo = "";
		}

		String memoString = billMemoEditText.getText() == null ? ""
				: billMemoEditText.getText().toString();
		// The join order is box text, 0/21, 22, 1/12, 42. With only "abc" in the box, the result
		// is "abc" followed by twelve carets.
		memoString = memoString + "^^^" + srdspMemo + "^^^" + shdspMemo + "^^^"
				+ thdspMemo + "^^^" + tHdspMemo;

		// The final store id is computed apart from salerOrderStoreId: getSaleOrderStoreID1 if
		// nonzero, else getSaleOrderStoreID if nonzero, else getMainStoreID. A result above 0
		// means success.
		Integer result = pubUtils.sqlite_tmp_possaleToPossale(
				getApplicationContext(), 8, 0, 100, 101, 0, 0.00, 0.00, 0.00,
				sumTotalSale, 0.00, ctmNameString, saleOrderStoreName,
				publicValues.getBuyerName(), memoString, publicValues
						.getOperatorCode(), publicValues.getOperatorName(),
				publicValues.getTerminalNo(), publicValues.getOperatorID(),
				billid, billNoString, "", 0.00, 0.00, currMobilecode, null,
				"0", "0", "0", "0", "0",
				publicValues.getSaleOrderStoreID1() == 0 ? (publicValues
						.getSaleOrderStoreID() == 0 ? publicValues
						.getMainStoreID() : publicValues.getSaleOrderStoreID())
						: publicValues.getSaleOrderStoreID1());
		if (result > 0) {
			Toast.makeText(MultiSaleOrderActivity.this, "数据已保存到本地",
					Toast.LENGTH_SHORT).show();

			// 判断是否已 有门店信息
			String isSucces = pubUtils.isHaveVdrInfo(this, publicValues, this.db);
			// "OK" starts the upload, and the leave prompt comes later from UPDATE_STATE; any
			// other value shows the leave prompt now, with no upload.
			if (isSucces.equals("OK")) {
				// 上传数据
				upDataToServer();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setTitle("温馨提示!")
						.setMessage("是否离店?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										publicValues.setLeaveShop(true);
										MultiSaleOrderActivity.this.finish();
									}
								}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
															int which) {
										publicValues.setLeaveShop(false);
										MultiSaleOrderActivity.this.finish();
									}
								}).setCancelable(false);
				builder.create().show();
			}
			// isclick is re-enabled as soon as the upload starts, not when it finishes.
			// notifyDataSetChanged rebuilds every page because getItemPosition returns
			// POSITION_NONE.
			isclick = true;
			fmVpa.notifyDataSetChanged();
			billMemoEditText.setText("");
		} else {
			// On failure the pending rows stay, and confirming is enabled again for a retry.
			pubUtils.errDialog("保存数据失败！", this);
			isclick = true;
		}
	}

	/**
	 * 页面切换监听
	 *
	 */
	class TestPagerListener implements NoPreloadViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab strip in step with swipes; the selection then calls mTabListener,
			// which sets the pager to the position it already has.
			getActionBar().selectTab(getActionBar().getTabAt(position));
		}
	}

	// viewpage适配器

	public class MOFragmentViewPageAdpter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragments;
		private FragmentManager fm;

		public MOFragmentViewPageAdpter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.fm = fm;
			this.fragments = fragments;
		}

		/**
		 * Removes the old fragments from the manager and runs the removal at once before the list
		 * is swapped, so the manager holds no fragments from the old list.
		 */
		public void setFragments(ArrayList<Fragment> fragments) {
			if (this.fragments != null) {
				android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : this.fragments) {
					ft.remove(f);
				}
				ft.commit();
				fm.executePendingTransactions();
			}

			this.fragments = fragments;

			notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is treated as gone after a data change, so the pager asks getItem again.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	@SuppressLint("NewApi")
	private void setupTest1() {
		// Each setupTest method adds one labelled tab; the order of the calls in onCreate alone
		// decides each tab's index.
		ActionBar.Tab tab = getActionBar().newTab();
		tab.setContentDescription("");// 标签卡的内容描述
		tab.setText("订货");// 标签卡的文字
		tab.setTabListener(mTabListener);// 设置标签卡的监听事件
		getActionBar().addTab(tab);// 将标签卡添加到ActionBar
	}

	@SuppressLint("NewApi")
	private void setupTest2() {
		ActionBar.Tab tab = getActionBar().newTab();
		tab.setContentDescription("");// 标签卡的内容描述
		tab.setText("特价");// 标签卡的文字
		tab.setTabListener(mTabListener);// 设置标签卡的监听事件
		getActionBar().addTab(tab);// 将标签卡添加到ActionBar
	}

	@SuppressLint("NewApi")
	private void setupTest3() {
		ActionBar.Tab tab = getActionBar().newTab();
		tab.setContentDescription("退货");// 标签卡的内容描述
		tab.setText("退货");// 标签卡的文字
		tab.setTabListener(mTabListener);// 设置标签卡的监听事件
		getActionBar().addTab(tab);// 将标签卡添加到ActionBar
	}

	@SuppressLint("NewApi")
	private void setupTest4() {
		ActionBar.Tab tab = getActionBar().newTab();
		tab.setContentDescription("还货");// 标签卡的内容描述
		tab.setText("还货");// 标签卡的文字
		tab.setTabListener(mTabListener);// 设置标签卡的监听事件
		getActionBar().addTab(tab);// 将标签卡添加到ActionBar
	}

	@SuppressLint("NewApi")
	private void setupTest5() {
		ActionBar.Tab tab = getActionBar().newTab();
		tab.setContentDescription("付费用");// 标签卡的内容描述
		tab.setText("货抵费用");// 标签卡的文字
		tab.setTabListener(mTabListener);// 设置标签卡的监听事件
		getActionBar().addTab(tab);// 将标签卡添加到ActionBar
	}

	@SuppressLint("NewApi")
	private void setupTest6() {
		// Called before the change fragment is added, so the change tab and its page share an
		// index.
		ActionBar.Tab tab = getActionBar().newTab();
		tab.setContentDescription("换货");// 标签卡的内容描述
		tab.setText("换货");// 标签卡的文字
		tab.setTabListener(mTabListener);// 设置标签卡的监听事件
		getActionBar().addTab(tab);// 将标签卡添加到ActionBar
	}

	private void upDataToServer() {
		// A null array means no upload, no message and no leave prompt; only a toast is shown.
		saleJsonArray = pubUtils.getSalesArray(this, 0, 0);
		if (saleJsonArray != null) {
			// 显示进度对话框
			pd = new ProgressDialog(this);
			pd.setTitle("上传数据");
			pd.setMessage("正在上传数据到服务器，请稍候...");
			// The dialog is shown only while the activity is not finishing.
			if (!this.isFinishing()) {
				pd.show();
			}
			ThreadPoolManager.getInstance().execute(new UpDataToServerThread());
		} else {
			Toast.makeText(this, "上传失败JSON串为NULL！", Toast.LENGTH_SHORT).show();
		}
	}

	private void clearDatasFromServer() {
		// 显示进度对话框
		pd = new ProgressDialog(this);
		pd.setTitle("修改数据");
		pd.setMessage("正在修改服务器端单据，请稍候...");
		// Shown without a finishing check, unlike the upload dialog.
		pd.show();

		ThreadPoolManager.getInstance().execute(
				new ClearDatasFromServerThread());

	}

	// 上传数据线程
	class UpDataToServerThread implements Runnable {
		@Override
		public void run() {
			String mString = saleJsonArray.toString();
			Message msg = handler.obtainMessage();
			// Both offline and a failed ping give "ERRO", which UPDATE_STATE treats like any
			// non-"OK", non-"INSERR" reply: no tables are cleared.
			if (NetworkUtils.isConnected()) {
				if (NetworkUtils.isAvailableByPing()) {
					upDataRtnString = httpConn.upDataToServer("SALES", mString,
							publicValues.getSrvUrl());
				} else {
					upDataRtnString = "ERRO";
				}
			} else {
				upDataRtnString = "ERRO";
			}
			msg.what = UPDATE_STATE;
			handler.sendMessage(msg);
		}
	}

	// 清空服务器端单据明细线程
	class ClearDatasFromServerThread implements Runnable {

		@Override
		public void run() {
			// A local tmp_possale_m row for billid means the bill was saved here but not yet
			// uploaded, so the server edit call is skipped.
			int count1 = pubUtils.sltGetFieldAsInteger(
					MultiSaleOrderActivity.this, "tmp_possale_m",
					"ifnull(count(*),0)", "_id = ?", new String[] { billid + "" });
			Message msg = handler.obtainMessage();
			if (count1 > 0) {
				isTmp = true;
				msg.what = GET_DATAS;
			} else {
				isTmp = false;
				if (NetworkUtils.isConnected()) {
					if (NetworkUtils.isAvailableByPing()) {
						// 修改服务器端单据
						upDataRtnString = httpConn.editDatasFromServer(
								billNoString, publicValues.getOperatorID() + "",
								publicValues.getPdaImei(),
								1,
								publicValues.getSrvUrl());
					} else {
						upDataRtnString = "ERRO";
					}
				} else {
					upDataRtnString = "ERRO";
				}
				msg.what = CLR_DATAS;
			}
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Rebuilt from the parsed customer fields as "id,name,8".
		saveButton.setTag(ctmIDString + "," + ctmNameString + ","
				+ getBillType());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Constant bill type used in the save button tag and in the change fragment's "ctminfo".
	 */
	public int getBillType() {
		return 8;
	}
}
