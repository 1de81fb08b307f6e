/*
 * Lists locally stored sale orders whose bill number starts with "XD" as an expandable list, with
 * each order as a group and its detail lines as children. The rows are read from SQLite on an IO
 * thread and bound to the list on the main thread. onCreate reads the in and out storehouse ids
 * and names from the launching intent and loads data at once; the query button reloads using the
 * keyword typed in the text field. Pull-to-refresh downloads orders on a pool thread through
 * pubUtils.downSaleOrders and posts a result code to the handler, which reloads on success and
 * otherwise shows a toast and finishes. The save button sends the adapter's bill-number list and
 * the storehouse extras on to EnSureActivity, and onDestroy cancels pending loads through the
 * composite subscription.
 */
package com.midalor.androidversion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.adapter.FromRepeatMoveInAdapter;
import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.SPUtil;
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

public class FromRepeatMoveInActivity extends Activity {

	private  EditText etName;
	/**
	 * 查询按钮
	 */
	private TextView tvQuery;
	/**
	 * 公用参数
	 */
	private CrashApplication publicValues;
	/**
	 * 记录订单列表和订单细节列表
	 */
	ArrayList<SaleOrderInfo> saleOrderInfos = null;
	/**
	 * One child list per order, index-aligned with saleOrderInfos; initData replaces both lists
	 * together on the main thread.
	 */
	ArrayList<ArrayList<HashMap<String, String>>> sales = new ArrayList<ArrayList<HashMap<String, String>>>();
	/**
	 * 适配器
	 */
	private FromRepeatMoveInAdapter adapter;
	/**
	 * Opened once in onCreate and then queried from the IO thread inside initData.
	 */
	SQLiteDatabase mdb;
	/**
	 * 可展开listview
	 */
	private ExpandableListView expandableListView;
	/**
	 * Collects every initData subscription so onDestroy can cancel them all in one call.
	 */
	CompositeSubscription compositeSubscription = new CompositeSubscription();
	/**
	 * Both ids default to 0 when the intent lacks them, and they are forwarded unchanged to
	 * EnSureActivity.
	 */
	private int inStorehouseID, outStorehouseID;
	private String cBuyerName = "";
	private String inStoreName = "";
	private String outStoreName = "";
	private ProgressDialog pd;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView titleTextView;
	private Button saveButton;
	private Button backButton;
	private TextView tvshoworno;
	private RelativeLayout llIsLoading;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				// 初始化数据
				initData(true);
			} else {
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				Toast.makeText(FromRepeatMoveInActivity.this, "刷新失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_from_repeatmovein);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title01);
		MobileApplication.getInstance().addActivity(this);
		publicValues = (CrashApplication) getApplication();
		titleTextView = (TextView) findViewById(R.id.header_text);
		titleTextView.setText("要货订单");
		tvshoworno = (TextView) findViewById(R.id.tvshoworno_from_activity);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout_from);
		llIsLoading = (RelativeLayout) findViewById(R.id.pb_isLoading_from);
		etName = (EditText) findViewById(R.id.etSrhWares_from_activity);
		tvQuery = (TextView) findViewById(R.id.tvSrhWares_from_activity);
		// Clears the adapter's shared bill-number list so the save button starts from an empty
		// selection each time this screen opens.
		FromRepeatMoveInAdapter.clBillnolist();
		mdb = DatabaseManager.getInstance().openDatabase();
		Intent intent = getIntent();
		inStorehouseID = intent.getIntExtra("instoreid", 0);
		outStorehouseID = intent.getIntExtra("outstoreid", 0);
		outStoreName = intent.getStringExtra("outstorename");
		inStoreName = intent.getStringExtra("instorename");
		expandableListView = (ExpandableListView) findViewById(R.id.lw_fromrepeat);
		backButton = (Button) findViewById(R.id.header_left_tv);
		saveButton = (Button) findViewById(R.id.header_right_tv);
		// Whatever bill numbers the adapter has collected are passed on, even when the list is
		// empty.
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> billnolist = new ArrayList<String>();
				billnolist = FromRepeatMoveInAdapter.getBillnolist();
				Intent intent = new Intent(FromRepeatMoveInActivity.this,
						EnSureActivity.class);
				intent.putStringArrayListExtra("billno", billnolist);
				intent.putExtra("instoreid", inStorehouseID);
				intent.putExtra("instorename", inStoreName);
				intent.putExtra("outstoreid", outStorehouseID);
				intent.putExtra("outstorename", outStoreName);
				startActivity(intent);
			}
		});
		// "全部" means no buyer filter; any other value must match buyer_name exactly.
		cBuyerName = (String) SPUtil.get(getApplicationContext(),
				"cbuyername", "全部");
		// 加载数据
		initData(true);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FromRepeatMoveInActivity.this.finish();
			}
		});
		// 点击查询按钮
		tvQuery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops the adapter's current data and redraws so the old list disappears while
				// the filtered load runs.
				if (adapter != null) {
					adapter.data = null;
					adapter.data1 = null;
					adapter.notifyDataSetChanged();
				}
				initData(true);
			}
		});
		// 刷新操作
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 加载动画，显示对话框提示刷新动作
						pd = new ProgressDialog(FromRepeatMoveInActivity.this);
						pd.setTitle("获取配送订单");
						pd.setMessage("正在从服务器获取数据，请稍候...");
						pd.setCancelable(false);
						pd.show();
						// 开启线程异步处理刷新
						ThreadPoolManager.getInstance().execute(
								new getmoveinorderThread());
					}
				});
	}

	/**
	 * 获取配送数据
	 */
	class getmoveinorderThread implements Runnable {
		@Override
		public void run() {
			// 建立一个消息头
			Message msg = handler.obtainMessage();
			// Both a connected network and a successful ping are required; failing either one
			// gives code 3.
			if (NetworkUtils.isConnected()) {
				if (NetworkUtils.isAvailableByPing()) {
					// 获取相应的数据
					if (pubUtils.downSaleOrders(
							FromRepeatMoveInActivity.this, publicValues)) {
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

	/**
	 * Shows the loading panel and builds a one-item Observable whose map step runs both queries
	 * off the UI thread. The subscriber then swaps in the new lists and chooses between the empty
	 * hint and the list.
	 */
	void initData(boolean isfresh) {
		llIsLoading.setVisibility(View.VISIBLE);
		// Filled only on the IO thread and handed to the sales field in the subscriber, so the
		// field never holds a half-built list.
		final ArrayList<ArrayList<HashMap<String, String>>> loadedSales = new ArrayList<ArrayList<HashMap<String, String>>>();
		Subscription s = Observable
				.just("")
				.map(new Func1<String, ArrayList<SaleOrderInfo>>() {
					@Override
					public ArrayList<SaleOrderInfo> call(String aa) {
						Cursor cursorall = null;
						Cursor mCursor = null;
						// 根据不同的情况判断查询语句
						String sql = "";
						// Show style "0" and any unknown value list every XD order. "1" keeps
						// usestatecode 06, "2" keeps usestatecode 07 for the local store id, and
						// "3" is the union of the "1" and "2" filters.
						String showstyle = publicValues.getShowStyle();
						switch (showstyle) {
							case "0": {
								sql = "select billno,customerid,customer_name,store_name,buyer,buyer_name,totalmoney,usestate,_id,memo,storehouseid,usestatecode,paidmoney from down_saleorder_m where billno like 'XD%' ";
								break;
							}
							case "1": {
								sql = "select billno,customerid,customer_name,store_name,buyer,buyer_name,totalmoney,usestate,_id,memo,storehouseid,usestatecode,paidmoney from down_saleorder_m where billno like 'XD%' and usestatecode = '06' ";
								break;
							}
							case "2": {
								sql = "select billno,customerid,customer_name,store_name,buyer,buyer_name,totalmoney,usestate,_id,memo,storehouseid,usestatecode,paidmoney from down_saleorder_m where billno like 'XD%' and usestatecode = '07' and storehouseid = "
										+ publicValues.getLocalStoreID()
										+ "  ";
								break;
							}
							case "3": {
								sql = "select billno,customerid,customer_name,store_name,buyer,buyer_name,totalmoney,usestate,_id,memo,storehouseid,usestatecode,paidmoney from down_saleorder_m where ((billno like 'XD%' and usestatecode = '07' and storehouseid = "
										+ publicValues.getLocalStoreID()
										+ ") or (billno like 'XD%' and usestatecode = '06' )) ";
								break;
							}
							default: {
								sql = "select billno,customerid,customer_name,store_name,buyer,buyer_name,totalmoney,usestate,_id,memo,storehouseid,usestatecode,paidmoney from down_saleorder_m where billno like 'XD%'";
								break;
							}
						}
						// 条件查询（参数绑定）
						String keyword = "%" + etName.getText().toString() + "%";
						// Every branch already ends in a WHERE clause, so the filter joins with
						// "and"; the outer parentheses in style "3" keep its OR grouped.
						sql += " and (customer_name like ? or billno like ?)";
						String[] args;
						if (cBuyerName.equals("全部")) {
							args = new String[] { keyword, keyword };
						} else {
							sql += " and buyer_name = ?";
							args = new String[] { keyword, keyword, cBuyerName };
						}
						sql += " order by billno desc ";
						// A failing query is turned into a null cursor, which is then handled the
						// same way as no rows.
						try{
							cursorall = mdb.rawQuery(
									sql, args);
						}
						catch(Exception ex){
							cursorall = null;
						}
						// 开始操作数据库
						ArrayList<SaleOrderInfo> saleOrderInfos = new ArrayList<SaleOrderInfo>();
						// Returns null instead of an empty list; the subscriber treats both the
						// same way and shows the no-data hint.
						if ((cursorall == null) || (cursorall.getCount() == 0))
							return null;
						if (cursorall.getCount() != 0) {
							while (cursorall.moveToNext()) {
								// 用于临时保存读取的字符串
								String strSaleBillNo = cursorall.getString(0);
								String strCustomerID = cursorall.getString(1);
								String strCustName = cursorall.getString(2);
								String storeName = cursorall.getString(3);
								String buyer = cursorall.getString(4);
								String strBuyerName = cursorall.getString(5);
								String totalmoney = cursorall.getString(6);
								String usestate = cursorall.getString(7);
								String id = cursorall.getString(8);
								// Indices follow the select column order, so paidmoney comes from
								// column 12 even though it is read before memo.
								String paidmoney = cursorall.getString(12);
								String memo = cursorall.getString(9);
								String storehouseid = cursorall.getString(10);
								String usestatecode = cursorall.getString(11);
								saleOrderInfos.add(new SaleOrderInfo(
										strSaleBillNo, strCustName, usestate,
										buyer, strBuyerName, strCustomerID,
										id, memo, storehouseid, storeName,
										totalmoney, usestatecode, paidmoney, 0));
							}
							cursorall.close();
						} else {
							cursorall.close();
						}
						if (saleOrderInfos.size() > 0) {
							// 重新插入数据列表
							for (int i = 0; i < saleOrderInfos.size(); i++) {
								mCursor = null;
								mCursor = mdb
										.query("down_saleorder_d", new String[] {
												"warename",// 0 商品名称
												"smlnumber", // 1
												"fstpackgene",// 2
												"sndpackgene",// 3
												"fstunit",// 4 大单位
												"sndunit",// 5 中单位
												"wareunit",// 6 小单位
												"wareid",// 7 商品编号
												"warecode",// 8 商品编码
												"fstsale",// 9
												"smlsale", // 10
												"fstnumber",// 11
												"totalsale", // 12
												"warebarcode", // 13 商品条码
												"warespec",// 14 商品规格
												"billtype", // 15
												"descnum" // 16 数量
												}, "id = "
														+ saleOrderInfos.get(i)
																.getID()
														+ " and billno like 'XD%'",
												null, null, null, null, null);
								ArrayList<HashMap<String, String>> sale = new ArrayList<HashMap<String, String>>();
								while (mCursor.moveToNext()) {
									HashMap<String, String> data = new HashMap<String, String>();
									data.put("name", mCursor.getString(0));

									data.put("num", mCursor.getString(16));
									// Every child row starts with the "is" flag set to "false".
									data.put("is", "false");
									// wareid and billtype are read as ints and stored as their
									// decimal text; the other values keep the column's string.
									data.put("wareid",
											"" + mCursor.getInt(7));
									data.put("fstpackgene",
											mCursor.getString(2));
									data.put("sndpackgene",
											mCursor.getString(3));
									data.put("smlnumber",
											mCursor.getString(1));
									data.put("fstunit",
											mCursor.getString(4));
									data.put("sndunit",
											mCursor.getString(5));
									data.put("wareunit",
											mCursor.getString(6));

									data.put("warecode",
											mCursor.getString(8));
									data.put("fstsale",
											mCursor.getString(9));
									data.put("smlsale",
											mCursor.getString(10));
									data.put("fstnumber",
											mCursor.getString(11));
									data.put("totalsale",
											mCursor.getString(12));
									data.put("warebarcode",
											mCursor.getString(13));
									data.put("warespec",
											mCursor.getString(14));
									data.put("billtype",
											"" + mCursor.getInt(15));
									sale.add(data);
								}
								mCursor.close();

								loadedSales.add(sale);
							}

						}
						return saleOrderInfos;
					}
				})
				.onErrorReturn(
						new Func1<Throwable, ArrayList<SaleOrderInfo>>() {
							@Override
							public ArrayList<SaleOrderInfo> call(
									Throwable e) {
								return null;
							}
						})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						new Action1<ArrayList<SaleOrderInfo>>() {
							@Override
							public void call(
									ArrayList<SaleOrderInfo> result) {
								llIsLoading.setVisibility(View.GONE);
								// Both fields are assigned only here, on the main thread, after
								// the background work is complete.
								saleOrderInfos = result;
								sales = loadedSales;
								if ((result == null)
										|| result.size() == 0) {
									tvshoworno.setVisibility(View.VISIBLE);
									expandableListView
											.setVisibility(View.GONE);
								} else {
									tvshoworno.setVisibility(View.GONE);
									expandableListView
											.setVisibility(View.VISIBLE);
									try {
										// The adapter is built only when every order has a
										// matching child list; otherwise a toast reports the load
										// error.
										if (result.size() == sales
												.size()) {
											adapter = new FromRepeatMoveInAdapter(
													FromRepeatMoveInActivity.this,
													result, sales);
											expandableListView
													.setAdapter(adapter);
											// Expands every group so all detail lines are visible
											// without tapping.
											for (int i = 0; i < result
													.size(); i++) {
												// 默认展开
												expandableListView
														.expandGroup(i);
											}
										} else {
											ToastUtil
													.showShort(
															FromRepeatMoveInActivity.this,
															"加载数据异常");
										}
									} catch (Exception ex) {
										ToastUtil
												.showShort(
														FromRepeatMoveInActivity.this,
														"加载数据异常");
									}
								}
							}
						});
		compositeSubscription.add(s);
	}

	@Override
	protected void onDestroy() {
		// Unsubscribing drops any load still in flight, so its callback never touches views after
		// the activity is destroyed.
		compositeSubscription.unsubscribe();
		super.onDestroy();
	}
}
