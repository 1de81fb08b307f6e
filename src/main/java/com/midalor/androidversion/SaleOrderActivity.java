/*
 * Lists delivery sale orders (bill numbers starting with XD) from the local SQLite database as an
 * expandable list, with one group per order and its ware lines as children. The list can be
 * filtered by a buyer spinner, a keyword and the saved customer id. onCreate reads a distance
 * threshold, builds the views and posts message 668; the handler then runs the first load, wires
 * the listeners and creates the location client. A refresh runs getSaleOrderThread on a pool
 * thread, and the handler turns its outcome into a retry, a reload or an error dialog. A long
 * press either offers navigation or a phone call for the customer, or opens the order for
 * processing when the device is near enough.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.SPUtil;
import com.midalor.androidversion.utils.SaveCtmData;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@SuppressWarnings("rawtypes")
public class SaleOrderActivity extends Activity {
	private SwipeRefreshLayout swipeRefreshLayout;
	private ImageView myMenu;
	private EditText etName;
	private TextView tvQuery;
	private ExpandableListView ll_all;
	private TextView tvshoworno;
	private TextView titleTextView;
	private Button backButton;
	private Spinner spinner;
	private ProgressDialog pd;
	CrashApplication publicValuse;
	// 百度地图
	double qdw, qdz, zdw, zdz;
	/**
	 * Static and assigned in initGuide, so it stays null until message 668 has been handled;
	 * onDestroy checks it for null before stopping.
	 */
	public static LocationClient mLocationClient;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Order headers from the latest load; index i here must match index i in sales, because the
	 * adapter pairs them by position.
	 */
	ArrayList<SaleOrderInfo> saleOrderInfos = null;
	/**
	 * Ware lines per order, parallel to saleOrderInfos; initData replaces this whole list at the
	 * same moment it replaces the headers.
	 */
	ArrayList<ArrayList<HashMap<String, String>>> sales = new ArrayList<>();
	/**
	 * Threshold handed to pubUtils.getCustomerIsNear; it defaults to 30000 and may be overridden
	 * in onCreate.
	 */
	double mDistance = 30 * 1000;

	SQLiteDatabase mdb;
	final String TAG = "midalor";
	private RelativeLayout llIsLoading;
	MyAdapter adapter = null;

	private boolean isEnter = true;// 是否第一次进来

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplication());
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title02);
		MobileApplication.getInstance().addActivity(this);
		titleTextView = (TextView) this.findViewById(R.id.header_text);
		titleTextView.setText("配送管理");
		backButton = (Button) this.findViewById(R.id.header_left_tv);
		tvshoworno = (TextView) this.findViewById(R.id.tvshoworno);
		myMenu = (ImageView) findViewById(R.id.iv_menu);
		etName = (EditText) findViewById(R.id.etSrhWares);
		tvQuery = (TextView) findViewById(R.id.tvSrhWares);
		spinner = (Spinner) this.findViewById(R.id.spinner);
		llIsLoading = (RelativeLayout) findViewById(R.id.pb_isLoading);
		mdb = DatabaseManager.getInstance().openDatabase();
		// Reads the parameter row with code 145; an empty result keeps the default, and any other
		// text is parsed with pubUtils.getdouble.
		String nDis = pubUtils.sltGetFieldAsString(SaleOrderActivity.this, "normalparasetup", "paravalue", "code ='145'",
				null);
		if (TextUtils.isEmpty(nDis)) {
			mDistance = 30 * 1000;
		} else {
			mDistance = pubUtils.getdouble(nDis);
		}
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SaleOrderActivity.this.finish();
			}
		});
		publicValuse = (CrashApplication) this.getApplication();
		// startCtmId keeps the customer id seen at creation, so onResume can tell when another
		// screen has changed the saved customer.
		ctmId = SaveCtmData.getCtmId(this);
		startCtmId = ctmId;
		initView();
		// The first load, listener wiring and location setup are deferred to the handler instead
		// of running inline here.
		handler.sendEmptyMessage(668);
	}

	CompositeSubscription compositeSubscription = new CompositeSubscription();

	/**
	 * Looks up the first customer whose searchnames contain itemName and opens the action dialog
	 * with that row's coordinates and phone; mPositin only selects the order whose customer name
	 * becomes the dialog message.
	 */
	private void initDiliweizhi(String itemName, final int mPositin) {
		Cursor mCursor = null;
		String tel = "";
		try {
			mCursor = mdb.rawQuery("select * from vdr_ctm_info where searchnames like ?",
					new String[] { "%" + itemName + "%" });
			// With no match, or any exception from the query, the same toast is shown and no
			// dialog opens; the cursor is closed in finally in every case.
			if (mCursor.getCount() >= 1) {
				if (mCursor.moveToPosition(0)) {
					mCursor.getString(mCursor.getColumnIndex("address"));
					mCursor.getString(mCursor.getColumnIndex("linkman"));
					tel = mCursor.getString(mCursor.getColumnIndex("phone"));
					final String tel2 = tel;
					final String longitude = mCursor.getString(mCursor.getColumnIndex("longitude"));
					final String latitude = mCursor.getString(mCursor.getColumnIndex("latitude"));

					initDialog(longitude, latitude, mPositin, tel2);
				}
			} else {
				ToastUtil.showShort(getApplicationContext(), "没有数据");
			}
		} catch (Exception e) {
			ToastUtil.showShort(getApplicationContext(), "没有数据");
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
	}

	/**
	 * Navigation sets the customer coordinates as the destination and starts the location client;
	 * the rest of the flow continues in MyLocationListener once a fix arrives.
	 */
	private void initDialog(final String longitude, final String latitude, final int mPositin, final String tel) {
		new AlertDialog.Builder(this).setTitle("您需要的操作？").setMessage(saleOrderInfos.get(mPositin).getCustomerName())
				.setPositiveButton("地图导航", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty latitude or longitude means the customer has no stored
						// position, so the location client is not started.
						if (latitude.length() < 1 || longitude.length() < 1) {
							Toast.makeText(SaleOrderActivity.this, "暂无该客户地址", Toast.LENGTH_SHORT).show();
						} else {
							zdw = pubUtils.getdouble(latitude);
							zdz = pubUtils.getdouble(longitude);
							mLocationClient.start();
						}

					}
				}).setNegativeButton("联系客户", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callKeHu(tel, dialog);
					}

					// Calls only when the number consists of digits alone; otherwise it shows a
					// toast and closes the dialog. ACTION_CALL dials at once instead of opening
					// the dialer.
					private void callKeHu(String mTel, DialogInterface dialog) {
						if (isMobile(mTel)) {
							Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mTel));
							startActivity(phoneIntent);
						} else {
							ToastUtil.showShort(SaleOrderActivity.this, "该号码不合法");
							dialog.dismiss();
						}
					}
				}).create().show();
	}

	/**
	 * Creates the client and registers myListener; the client is not started here, only when the
	 * navigation button is pressed.
	 */
	private void initGuide() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		initLocation();
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
		option.setCoorType("bd09ll");// 返回百度经纬度坐标系
		// A fix is requested every 1000 ms, but MyLocationListener stops the client after the
		// first result, so each navigation request uses a single fix.
		option.setScanSpan(1000);// 定位请求间隔1000ms
		option.setIsNeedAddress(true);// 需要地址信息
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);// gps有效时输出GPS结果
		option.setIsNeedLocationDescribe(true);// 需要位置语义化结果
		option.setIsNeedLocationPoiList(true);// 需要POI结果
		option.setIgnoreKillProcess(false);// stop时杀死定位进程
		option.SetIgnoreCacheException(false);// 收集CRASH信息
		option.setEnableSimulateGps(false);// 过滤gps仿真结果
		mLocationClient.setLocOption(option);
	}

	@SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// Rebuilds the list from the current fields without reloading; it applies the same
				// size check as the initData subscriber.
				if (saleOrderInfos == null || saleOrderInfos.size() == 0) {
					tvshoworno.setVisibility(View.VISIBLE);
					ll_all.setVisibility(View.GONE);
				} else {
					if (saleOrderInfos.size() > 0) {
						try {
							if (saleOrderInfos.size() == sales.size()) {
								adapter = new MyAdapter(SaleOrderActivity.this, saleOrderInfos, sales);
								ll_all.setAdapter(adapter);
								for (int i = 0; i < saleOrderInfos.size(); i++) {
									ll_all.expandGroup(i);
								}
							} else {
								ToastUtil.showShort(SaleOrderActivity.this, "加载数据异常");
							}
						} catch (Exception e) {
							ToastUtil.showShort(SaleOrderActivity.this, "加载数据异常");
						}
					}
				}
			} else if (msg.what == 0) {
				// Success: close the progress UI, refresh stock for the local store, reload the
				// list from the database and reset the retry counter.
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				pubUtils.getStockInfos(SaleOrderActivity.this, publicValuse.getLocalStoreID(), publicValuse, 0, true);
				initData(true);
				downNum = 0;
			} else if (msg.what == 2) {// 更新失败
				// downNum counts retries. Failure 1 moves it 0→1 and retries, failures 2 and 3
				// move it to 2 and 3, and failure 4 finds 3, so four attempts are made before the
				// dialog appears. This branch still reloads the local data.
				if (downNum == 3) {
					downNum = 0;
					if (pd != null && pd.isShowing()) {
						pd.cancel();
					}
					if (swipeRefreshLayout.isRefreshing()) {
						swipeRefreshLayout.setRefreshing(false);
					}
					initData(true);
					new AlertDialog.Builder(SaleOrderActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("温馨提示!").setMessage("更新订单数据失败!")
							.setPositiveButton("确定", null).create().show();
				} else {
					downNum++;
					ThreadPoolManager.getInstance().execute(new getSaleOrderThread());
				}
			} else if (msg.what == 3) {// 网络异常
				// Same retry rule as code 2, but after the last attempt it only shows the network
				// error and does not reload the list.
				if (downNum == 3) {
					downNum = 0;
					if (pd != null && pd.isShowing()) {
						pd.cancel();
					}
					if (swipeRefreshLayout.isRefreshing()) {
						swipeRefreshLayout.setRefreshing(false);
					}
					new AlertDialog.Builder(SaleOrderActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("温馨提示!").setMessage("网络不佳!更新订单数据失败!")
							.setPositiveButton("确定", null).create().show();
				} else {
					downNum++;
					ThreadPoolManager.getInstance().execute(new getSaleOrderThread());
				}
			} else if (msg.what == 668) {
				// isDown makes onResume reload from now on; it must come before initData so the
				// first load happens here.
				isDown = true;
				initData(true);
				initLisener();
				initGuide();
			}
		}

	};

	/**
	 * Runs on a ThreadPoolManager thread: it checks connectivity, then a ping, then the download,
	 * and posts exactly one result code to handler so that all UI work happens on the main thread.
	 */
	class getSaleOrderThread implements Runnable {

		public getSaleOrderThread() {
			super();
		}

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			if (NetworkUtils.isConnected()) {
				if (NetworkUtils.isAvailableByPing()) {
					// 0 is posted only when pubUtils.downSaleOrders reports success; a failed
					// download posts 2, and a failed connectivity or ping check posts 3.
					if (pubUtils.downSaleOrders(SaleOrderActivity.this, publicValuse)) {
						msg.what = 0;
					} else {
						msg.what = 2;
					}
				} else {
					msg.what = 3;
				}
			} else {
				msg.what = 3;
			}
			handler.sendMessage(msg);
		}
	}

	private int downNum = 0;
	private boolean isDown = false;
	/**
	 * ctmId 0 means no customer is locked in; a non-zero id limits the list to that customer and
	 * disables the keyword search.
	 */
	private int cbuyerPos = 0, ctmId = 0, startCtmId = 0;// 采购员的下标
	private String cBuyerName = "";// 采购员名字

	/**
	 * Fills the buyer spinner with one entry per grouped buyer of XD orders after the leading 全部
	 * entry, and sets up pull-to-refresh.
	 */
	void initView() {
		cBuyerName = (String) SPUtil.get(getApplicationContext(), "cbuyername", "全部");
		Cursor buyerName = null;
		try {
			buyerName = mdb
					.rawQuery("select buyer_name from down_saleorder_m where billno like 'XD%' group by buyer", null);
			String[] mBuyerStrings = new String[buyerName.getCount() + 1];
			mBuyerStrings[0] = "全部";
			while (buyerName.moveToNext()) {
				// Cursor position p goes to slot p+1 because slot 0 is the all-buyers entry; for
				// example, the second buyer row (p=1) fills slot 2 and, if it matches the saved
				// name, sets cbuyerPos to 2.
				mBuyerStrings[buyerName.getPosition() + 1] = buyerName.getString(0);
				if (cBuyerName.equals(buyerName.getString(0))) {
					cbuyerPos = buyerName.getPosition() + 1;
				}
			}
			setSpinnerAdapter(mBuyerStrings);
		} catch (Exception e) {
			// If the query fails, the spinner falls back to the single all-buyers entry and the
			// saved selection is reset.
			setSpinnerAdapter(null);
		} finally {
			if (buyerName != null) {
				buyerName.close();
			}
		}
		ll_all = (ExpandableListView) findViewById(R.id.lv_allyw);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh and the menu's refresh item both show a non-cancelable dialog;
				// the handler closes it when the download thread reports back.
				pd = new ProgressDialog(SaleOrderActivity.this);
				pd.setTitle("获取配送订单");
				pd.setMessage("正在从服务器获取数据，请稍候...");
				pd.setCancelable(false);
				pd.show();
				ThreadPoolManager.getInstance().execute(new getSaleOrderThread());
			}
		});
	}

	private void setSpinnerAdapter(String[] mBuyerStrings) {
		if (mBuyerStrings == null) {
			mBuyerStrings = new String[] { "全部" };
			cbuyerPos = 0;
			cBuyerName = "全部";
		}
		ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mBuyerStrings);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The selection is set before the listener is attached. The listener reloads only when the
		// position differs from cbuyerPos, so the restored selection does not cause a second load.
		spinner.setSelection(cbuyerPos);
		// 添加事件Spinner事件监听
		final String[] finalStrings = mBuyerStrings;
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (cbuyerPos != arg2) {
					// The chosen buyer name is saved under cbuyername so that initView can restore
					// the selection next time.
					SPUtil.put(getApplicationContext(), "cbuyername", finalStrings[arg2]);
					cBuyerName = finalStrings[arg2];
					cbuyerPos = arg2;
					initData(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Loads headers and ware lines on an io thread, then swaps both lists into the fields and
	 * rebuilds the adapter on the main thread. The loading overlay stays visible meanwhile, which
	 * onResume checks to avoid starting an overlapping load.
	 */
	void initData(boolean isinit) {
		llIsLoading.setVisibility(View.VISIBLE);
		// A fresh local list is filled by the background step and assigned to the field only in
		// the subscriber, together with the headers it matches.
		final ArrayList<ArrayList<HashMap<String, String>>> sales = new ArrayList<>();
		Subscription subscription = Observable.just("").map(new Func1<String, ArrayList<SaleOrderInfo>>() {

			@Override
			public ArrayList<SaleOrderInfo> call(String s) {
				String showSty = publicValuse.getShowStyle();
				String sql = "";
				// Show styles: "0" lists state 06; "1" lists state 07 for the local store; "3"
				// lists both; "2" and any other value list every XD order.
				switch (showSty) {
				case "0":
					sql = "select billno,customerid,customer_name,store_name,buyer,buyer_name,"
							+ "totalmoney,usestate,_id,memo,storehouseid,usestatecode,paidmoney"
							+ " from down_saleorder_m where "
							+ "billno like 'XD%' and usestatecode = '06' ";
					break;
				case "1":
					sql = "select billno,customerid,customer_name,store_name,buyer,buyer_name,"
							+ "totalmoney,usestate,_id,memo,storehouseid,usestatecode,paidmoney"
							+ " from down_saleorder_m where "
							+ "billno like 'XD%' and usestatecode = '07' and storehouseid = "
							+ publicValuse.getLocalStoreID() + "  ";
					break;
				case "2":
					sql = "select billno,customerid,customer_name,store_name,buyer,buyer_name,"
							+ "totalmoney,usestate,_id,memo,storehouseid,usestatecode,paidmoney"
							+ " from down_saleorder_m where "
							+ "billno like 'XD%' ";
					break;
				case "3":
					sql = "select billno,customerid,customer_name,store_name,buyer,buyer_name,"
							+ "totalmoney,usestate,_id,memo,storehouseid,usestatecode,paidmoney"
							+ " from down_saleorder_m where ((billno like 'XD%' and "
							+ "usestatecode = '07' and storehouseid = "
							+ publicValuse.getLocalStoreID() + ") or (billno like 'XD%' and usestatecode = '06' )) ";
					break;
				default:
					sql = "select billno,customerid,customer_name,store_name,buyer,buyer_name,"
							+ "totalmoney,usestate,_id,memo,storehouseid,usestatecode,paidmoney"
							+ " from down_saleorder_m where "
							+ "billno like 'XD%'";
					break;

				}
				int customerId = ctmId;
				boolean allBuyers = cBuyerName.equals("全部");
				// With no locked customer, the keyword is matched against customer name or bill
				// number; otherwise the customer id is fixed. A buyer condition is added unless 全部
				// is selected, and newest bill numbers come first.
				String finalSql = customerId == 0
						? sql + " and (customer_name like ? or billno like ?)"
								+ (allBuyers ? "" : " and buyer_name = ?")
								+ " order by billno desc "
						: sql + " and customerid = " + customerId
								+ (allBuyers ? "" : " and buyer_name = ?")
								+ " order by billno desc";
				// 查询条件以参数方式传入
				ArrayList<String> sqlArgs = new ArrayList<>();
				// Arguments must follow the placeholder order. For example, ctmId 0, keyword "ab"
				// and buyer "X" give ["%ab%", "%ab%", "X"]; with ctmId non-zero and 全部 selected
				// the array is empty.
				if (customerId == 0) {
					String keyword = "%" + etName.getText().toString() + "%";
					sqlArgs.add(keyword);
					sqlArgs.add(keyword);
				}
				if (!allBuyers) {
					sqlArgs.add(cBuyerName);
				}
				Cursor cursorall;
				try {
					// A query error leaves cursorall null, which gives the same null result as no
					// rows.
					cursorall = mdb.rawQuery(finalSql, sqlArgs.toArray(new String[0]));
				} catch (Exception e) {
					cursorall = null;
				}
				ArrayList<SaleOrderInfo> saleOrderInfos = new ArrayList<>();
				if (cursorall != null && cursorall.getCount() != 0) {
					if (cursorall.getCount() != 0) {
						SaleOrderInfo saleorderInfo;
						String _ID = "";
						String usestate = "";
						String cBUYER = "";
						String strBUYER = "";
						String billno = "";
						String totalmoney = "";
						String paidmoney = "";
						String memo = "";
						String storehouseid = "";
						String storehouseName = "";
						String ctmCode = "", ctmName = "";
						while (cursorall.moveToNext()) {
							billno = cursorall.getString(0);
							ctmCode = cursorall.getString(1);
							ctmName = cursorall.getString(2);
							storehouseName = cursorall.getString(3);
							cBUYER = cursorall.getString(4);
							strBUYER = cursorall.getString(5);
							totalmoney = cursorall.getString(6);
							usestate = cursorall.getString(7);
							_ID = cursorall.getString(8);
							// Column indexes follow the select list: 12 is paidmoney, 9 memo, 10
							// storehouseid and 11 usestatecode.
							paidmoney = cursorall.getString(12);
							memo = cursorall.getString(9);
							storehouseid = cursorall.getString(10);
							String usestatcode = cursorall.getString(11);
							saleorderInfo = new SaleOrderInfo(billno, ctmName, usestate, cBUYER, strBUYER, ctmCode, _ID,
									memo, storehouseid, storehouseName, totalmoney, usestatcode, paidmoney);
							saleOrderInfos.add(saleorderInfo);
						}
						cursorall.close();
					} else {
						cursorall.close();
					}
					if (saleOrderInfos.size() > 0) {
						for (int i = 0; i < saleOrderInfos.size(); i++) {
							Cursor mCursor = null;
							// Ware lines are read per order by the header's _id, in the same order
							// as the headers, so sales.get(i) belongs to saleOrderInfos.get(i).
							mCursor = mdb.query("down_saleorder_d",
									new String[] { "warename", "smlnumber", "fstpackgene", "sndpackgene", "fstunit",
											"sndunit", "wareunit", "wareid", "warecode", "fstsale", "smlsale",
											"fstnumber", "totalsale", // 12
											"warebarcode", "warespec", // 14
											"billtype", "descnum" }, // 16
									"id = " + saleOrderInfos.get(i).getID() + " and billno like 'XD%'", null, null,
									null, null, null);

							ArrayList<HashMap<String, String>> data1 = new ArrayList<HashMap<String, String>>();
							while (mCursor.moveToNext()) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("name", mCursor.getString(0));
								// "num" takes descnum (column 16), and "is" starts as "false" for
								// every line; wareid and billtype are read as ints and stored as
								// text.
								map.put("num", mCursor.getString(16));
								map.put("is", "false");
								map.put("wareid", mCursor.getInt(7) + "");
								map.put("fstpackgene", mCursor.getString(2));
								map.put("sndpackgene", mCursor.getString(3));
								map.put("smlnumber", mCursor.getString(1));
								map.put("fstunit", mCursor.getString(4));
								map.put("sndunit", mCursor.getString(5));
								map.put("wareunit", mCursor.getString(6));
								map.put("warecode", mCursor.getString(8));
								map.put("fstsale", mCursor.getString(9));
								map.put("smlsale", mCursor.getString(10));
								map.put("fstnumber", mCursor.getString(11));
								map.put("totalsale", mCursor.getString(12));
								map.put("warebarcode", mCursor.getString(13));// 商品条码
								map.put("warespec", mCursor.getString(14));// 商品规格
								map.put("billtype", mCursor.getInt(15) + "");
								data1.add(map);
							}
							mCursor.close();
							sales.add(data1);
						}
					}
				} else {
					// Returning null instead of an empty list makes the subscriber show the
					// empty-state text.
					saleOrderInfos = null;
				}
				return saleOrderInfos;
			}
		}).onErrorReturn(new Func1<Throwable, ArrayList<SaleOrderInfo>>() {

			@Override
			public ArrayList<SaleOrderInfo> call(Throwable throwable) {
				// Any exception in the loading step becomes a null result, so the UI shows the
				// empty state instead of failing.
				return null;
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ArrayList<SaleOrderInfo>>() {
					@Override
					public void call(ArrayList<SaleOrderInfo> saleOrderInfos) {
						llIsLoading.setVisibility(View.GONE);
						SaleOrderActivity.this.saleOrderInfos = saleOrderInfos;
						SaleOrderActivity.this.sales = sales;
						if (saleOrderInfos == null || saleOrderInfos.size() == 0) {
							tvshoworno.setVisibility(View.VISIBLE);
							ll_all.setVisibility(View.GONE);
						} else {
							tvshoworno.setVisibility(View.GONE);
							ll_all.setVisibility(View.VISIBLE);
							try {
								// The adapter is built only when header and line counts agree;
								// each group is then expanded so every order shows its wares.
								if (saleOrderInfos.size() == sales.size()) {
									adapter = new MyAdapter(SaleOrderActivity.this, saleOrderInfos, sales);
									ll_all.setAdapter(adapter);
									for (int i = 0; i < saleOrderInfos.size(); i++) {
										ll_all.expandGroup(i);
									}
								} else {
									ToastUtil.showShort(SaleOrderActivity.this, "加载数据异常");
								}
							} catch (Exception e) {
								ToastUtil.showShort(SaleOrderActivity.this, "加载数据异常");
							}
						}
					}
				});
		// Kept so onDestroy can cancel a pending load before its callback touches the views.
		compositeSubscription.add(subscription);
	}

	@Override
	protected void onDestroy() {
		// Clearing the subscriptions drops a load still running, and unregistering the listener
		// stops location callbacks from reaching this activity.
		super.onDestroy();
		DatabaseManager.getInstance().closeDatabase();
		compositeSubscription.clear();
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
	}

	public void initLisener() {
		tvQuery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search is allowed only when no customer is locked in; it clears the
				// adapter's data before reloading.
				if (ctmId == 0) {
					if (adapter != null) {
						adapter.data = null;
						adapter.data1 = null;
						adapter.notifyDataSetChanged();
					}
					initData(true);
				} else {
					ToastUtil.showShort(SaleOrderActivity.this, "离店后，可检索其他客户订单");
				}
			}
		});
		myMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popupMenu = new PopupMenu(SaleOrderActivity.this, myMenu);
				popupMenu.getMenuInflater().inflate(R.menu.saleorder, popupMenu.getMenu());
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.history:
							Intent intent = new Intent(SaleOrderActivity.this, SaleOrderBillQueryActivity.class);
							startActivity(intent);
							break;
						case R.id.refresh:
							pd = new ProgressDialog(SaleOrderActivity.this);
							pd.setTitle("获取配送订单");
							pd.setMessage("正在从服务器获取数据，请稍候...");
							pd.setCancelable(false);
							pd.show();
							ThreadPoolManager.getInstance().execute(new getSaleOrderThread());
							break;
						}
						return true;
					}
				});
				popupMenu.show();
			}
		});

		ll_all.setOnItemLongClickListener(new ExpandableListView.OnItemLongClickListener() {

			private boolean haveSdv;
			private double ctmAdvcharge;
			private String ctmAcntsString;

			@Override
			public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				// The row view carries two tags: the group position and a bill type. A bill type
				// of -1 opens the customer action dialog instead of the order.
				int temp_pos = (Integer) view.getTag(R.layout.history_item);
				int billType = (Integer) view.getTag(R.layout.warename);

				if (billType == -1) {
					initDiliweizhi(saleOrderInfos.get(temp_pos).getCustomerName(), temp_pos);
				} else {
					SaleOrderInfo pssl = saleOrderInfos.get(temp_pos);
					// Use state "2" or "02" marks a finished order, which is reported and not
					// opened.
					if (pssl.getUseState().equals("2") || pssl.getUseState().equals("02")) {
						Toast.makeText(getApplicationContext(), "该订单已经完成", Toast.LENGTH_SHORT).show();
						return false;
					} else {
						Cursor mCursor = mdb
								.rawQuery("select latitude,longitude from vdr_ctm_info where id = " + pssl.getCustomerId(), null);
						// 1500 is the distance used when the customer has no stored position;
						// otherwise it is the distance between the customer's coordinates and the
						// last position held by the application.
						double qd = 1500;
						if (mCursor.moveToFirst()) {
							double qdw = mCursor.getDouble(0);
							double qdz = mCursor.getDouble(1);
							LatLng pos = new LatLng(qdw, qdz);
							double zdw = publicValuse.getLatiTude();
							double zdz = publicValuse.getLongiTude();
							LatLng mLatLng = new LatLng(zdw, zdz);
							qd = DistanceUtil.getDistance(pos, mLatLng);
						}
						mCursor.close();
						// pubUtils.getCustomerIsNear decides from the distance and mDistance
						// whether the order may be opened; when it returns false nothing further
						// happens here.
						if (pubUtils.getCustomerIsNear(SaleOrderActivity.this, publicValuse, qd, mDistance)) {

							// The order is first copied into the working tables; only if that
							// succeeds are debt and advance read and MultiOperActivity21 started.
							if (pubUtils.possale_mToTmppossale(pssl, SaleOrderActivity.this, mdb)) {
								Intent intent = new Intent(SaleOrderActivity.this, MultiOperActivity21.class);
								// 客户未还账款
								String ysql = "select sum(billmoney-paidmoney-deductmoney) "
										+ "from customer_allbill where UseState='01' and LendMark='01' "
										+ "and customerid = '" + pssl.getCustomerId() + "'";
								String sql2 = "select sum(advcharge) " + "from ctm_prepayment_remainder "
										+ "where wareid = 0 and customerid = '" + pssl.getCustomerId() + "'";
								mdb.beginTransaction();
								Cursor customerAcnts = null;
								Cursor mCursorvdr = null;
								try {
									customerAcnts = mdb.rawQuery(ysql, null);
									mCursorvdr = mdb.rawQuery(sql2, null);
									if (customerAcnts.moveToFirst()) {
										ctmAcntsString = customerAcnts.getString(0);
									}
									if (mCursorvdr.moveToFirst()) {
										haveSdv = true;
										ctmAdvcharge = mCursorvdr.getDouble(0);
									} else {
										haveSdv = false;
										ctmAdvcharge = 0;
									}
									intent.putExtra("ctminfo", pssl.getCustomerId() + "," + pssl.getCustomerName());
									intent.putExtra("ctmdebt", ctmAcntsString);
									if (haveSdv) {
										intent.putExtra("adv", ctmAdvcharge);
									} else {
										// An adv value of -1 tells the next screen that the
										// advance cursor returned no row.
										intent.putExtra("adv", (double) -1);
									}
									intent.putExtra("_id", pssl.getID());// ID
									intent.putExtra("memo", pssl.getMemo());// 备注
									intent.putExtra("style", 8);
									intent.putExtra("chosebillno", pssl.getBillNo());// 订单编号
									intent.putExtra("newpaidmoney", pssl.getPAIDMONEY());// 已付金额
									startActivity(intent);
									// When no customer was locked in, the chosen customer is saved
									// and returned as the result, so later searches stay on this
									// customer.
									if (ctmId == 0) {
										Intent intent2 = new Intent();
										SaveCtmData.setCtmId(SaleOrderActivity.this, Integer.parseInt(pssl.getCustomerId()));
										intent2.putExtra("ctmid", pssl.getCustomerId());
										intent2.putExtra("ctmname", pssl.getCustomerName());
										setResult(0, intent2);
									}
									// The transaction is marked successful only if every step
									// above ran without an exception; endTransaction in finally
									// commits or rolls back accordingly.
									mdb.setTransactionSuccessful();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									mdb.endTransaction();
									if (customerAcnts != null) {
										customerAcnts.close();
									}
									if (mCursorvdr != null) {
										mCursorvdr.close();
									}
								}
							} else {
								ToastUtil.showShort(SaleOrderActivity.this, "数据复制失败");
								return false;
							}
						}
					}
				}
				return true;
			}
		});
	}

	/**
	 * Accepts one or more digits only, so an empty string, "+", spaces or dashes all fail; a null
	 * number would throw.
	 */
	public static boolean isMobile(String number) {
		String num = "[0-9]+";
		return number.matches(num);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The saved customer may have been changed by another screen. A reload runs after startup
		// or on such a change, but only when no load is already showing its overlay.
		ctmId = SaveCtmData.getCtmId(this);
		if (isDown || ctmId != startCtmId) {
			if (llIsLoading.getVisibility() == View.GONE) {
				initData(false);
			}
		}
	}

	public void showLoacationDialog(String mAddress) {
		// Start is the device fix and end is the customer; closer than 50 only shows a toast, and
		// otherwise the navigation activity receives all four coordinates.
		LatLng sp = new LatLng(qdw, qdz);
		// 终点
		LatLng ep = new LatLng(zdw, zdz);
		double dis = DistanceUtil.getDistance(sp, ep);
		if (dis < 50) {
			Toast.makeText(getApplicationContext(), "该客户就在附近", Toast.LENGTH_SHORT).show();
		} else {
			new AlertDialog.Builder(this).setMessage("当前定位位置为：" + mAddress)
					.setNegativeButton("开始导航", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(SaleOrderActivity.this, BNDemoMainActivity.class).putExtra("qdw", qdw)
									.putExtra("qdz", qdz).putExtra("zdw", zdw).putExtra("zdz", zdz));
						}
					}).setPositiveButton("取消导航", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		}

	}

	/**
	 * Callbacks may arrive on another thread, so the work is posted to the UI thread. The first
	 * fix is stored as the start, and the client is stopped.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(final BDLocation location) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					qdw = location.getLatitude();// 纬度
					qdz = location.getLongitude();// 经度
					mLocationClient.stop();
					if (location.getAddrStr() == null) {
						ToastUtil.show(getApplicationContext(), "定位失败...", Toast.LENGTH_LONG);
					} else {
						// A zero destination coordinate, or an address of one character or less,
						// is reported as a failed fix instead of opening the navigation dialog.
						if (zdw == 0 || zdz == 0 || location.getAddrStr().length() <= 1) {
							ToastUtil.show(getApplicationContext(), "定位失败...", Toast.LENGTH_LONG);
						} else {
							showLoacationDialog(pubUtils.getAddress(location));
						}
					}
				}
			});
		}

		@Override
		public void onConnectHotSpotMessage(String arg0, int arg1) {
		}
	}
}
