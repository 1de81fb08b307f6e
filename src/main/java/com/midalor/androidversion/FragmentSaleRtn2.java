/*
 * Shows the sale lines of the bill being built, read from the local table tmp_possale (rows whose
 * billtype is 1, 12 or 13), with a running total. It also launches the activities that pick, scan
 * or edit those lines. onCreate reads the customer id, customer name and bill type, either from
 * saved state or from the comma-separated tag on the host's header text view. It then opens the
 * shared database, wires the buttons and the list, and fills `list` once. onResume runs
 * RefreshList, which queries again off the UI thread, rebuilds `list` and the adapter, sums
 * totalsale and scrolls back to the last clicked row. The database opened in onCreate is released
 * in onDestroy, and db, list, wareCursor and currPosition are shared by all of these paths.
 */
package com.midalor.androidversion;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.activity.EditRepeatWareActivity;
import com.midalor.androidversion.activity.RepeatChoseWareActivity;
import com.midalor.androidversion.activity.ScannerEditWareActivity;
import com.midalor.androidversion.activity.ZxingScannerEditActivity;
import com.midalor.androidversion.utils.BillUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.DecideUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * All view setup and the first data load happen in onCreate, not in onCreateView. The view and its
 * listeners therefore exist once per fragment instance, and onCreateView only hands that same view
 * out.
 */
public class FragmentSaleRtn2 extends Fragment {
	/**
	 * Set from saved state or parsed from the header tag, then forwarded as the "ctmid" and
	 * "ctmname" extras to every activity this fragment starts.
	 */
	private String ctmIDString, ctmNameString;
	private String ChoseWareStockNum;
	private String choseWareIDString = "";
	/**
	 * Belongs to the host activity, not to this fragment's layout; its tag is expected to hold
	 * "id,name,type".
	 */
	private TextView parentSaveTextView;// 保存产品button

	private Button btnChoseOrder, choseWaresButton, scanCodeButton;// 选择多个产品
	private View fragmentSaleRtnView;
	private ListView lvSaleRtnWares;// 产品列表
	private SQLiteDatabase db;
	private Cursor wareCursor;
	private TextView saleRtnTotalTextView;// 应收金额

	private CrashApplication publicValues;
	/**
	 * Comes from the third tag field or from saved state, and is sent as the "type" extra to
	 * HistorySaleActivity.
	 */
	private int currBillType;// 当前开单类型
	private String rtnActivityNameString = ""; // 返回哪个Activity
	private ProgressDialog pd;// 加载dialog
	//标志日志
	private String tag = "FragmentSaleRtn";
	/**
	 * Row index of the last clicked item. 0 means no remembered row, so RefreshList scrolls to the
	 * last row instead.
	 */
	private int currPosition = 0;// 当前listview定位的id
	/**
	 * Stays 0 unless the title contains 综合销售, in which case it is read from the host; it is
	 * forwarded as the "style" extra.
	 */
	private int style=0;//小票？大票？
	/**
	 * Backing rows of the adapter; each map holds column values keyed by column name, with _id
	 * stored under "tmpid". The item click indexes it by position, so its order must match the
	 * adapter's.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated against the view pager so layout params resolve, but not attached (false);
		// attachment is left to whoever receives the view from onCreateView.
		fragmentSaleRtnView = getActivity().getLayoutInflater().inflate(R.layout.framesalertn2,
				(ViewGroup) getActivity().findViewById(R.id.mo_viewpager), false);
		parentSaveTextView = (TextView) getActivity().findViewById(R.id.header_right_tv);
		publicValues = (CrashApplication) getActivity().getApplication();

		// Saved state wins over the header tag; the three keys match those written in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			ctmIDString = savedInstanceState.getString("ctmid");
			ctmNameString = savedInstanceState.getString("ctmname");
			currBillType = savedInstanceState.getInt("billtype");

		} else {
			try {
				// Example tag "15,ShopA,2" gives id "15", name "ShopA" and a bill type from
				// pubUtils.getInt("2"). A null tag or fewer than three parts throws and lands in
				// the catch.
				String tempString = parentSaveTextView.getTag().toString();
				String[] tempss = tempString.split("\\,"); // 正则表达式分割字符串
				ctmIDString = tempss[0].toString();// 客户id
				ctmNameString = tempss[1].toString();// 客户名称
				currBillType = pubUtils.getInt(tempss[2].toString());// 小票还是大票
			} catch (Exception e) {
				// The dialog cannot be cancelled, and its only button finishes the host activity;
				// onCreate itself keeps running after show().
				AlertDialog ad = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("温馨提示!")
						.setMessage("获取客户信息失败，请返回重试!").setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								getActivity().finish();
							}
						}).setCancelable(false).create();
				ad.show();
			}
		}

		// Shared handle from DatabaseManager, paired with closeDatabase in onDestroy.
		db = DatabaseManager.getInstance().openDatabase();
		
		// 标题
		final String title = getActivity().getTitle().toString();
		// The cast assumes that a title containing 综合销售 means the host is MultiOperActivity21; any
		// other host would throw ClassCastException here and in the click handlers that use the
		// same cast.
		if (title.contains("综合销售")) {
			style=((MultiOperActivity21) getActivity()).getStyle();
		}

		/** 找到控件id **/
		saleRtnTotalTextView = (TextView) fragmentSaleRtnView.findViewById(R.id.tvSaleRtnTotal);
		scanCodeButton = (Button) fragmentSaleRtnView.findViewById(R.id.btnScancode);
		btnChoseOrder = (Button) fragmentSaleRtnView.findViewById(R.id.btnChoseOrder);
		// 客户选择订单
		btnChoseOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (pubUtils.isGetData(getActivity(), publicValues, 882)) {
					// The storeid extra is picked by a cascade. For a 配送订单 title it uses
					// getSaleOrderStoreID1 if nonzero, else getSaleOrderStoreID if nonzero, else
					// getMainStoreID. Any other title uses getLocalStoreID. Example: ID1 = 0 and
					// ID = 7 gives 7.
					startActivity(new Intent(getActivity(), HistorySaleActivity.class).
							
							putExtra("type", currBillType)// 客户选择订单是大票还是小票
							.putExtra("ctmid", pubUtils.getInt(ctmIDString))// 客户id
							.putExtra("billtype", 1)
							.putExtra("storeid", title.contains("配送订单") ? 
									(publicValues.getSaleOrderStoreID1().intValue() == 0 ?
											(publicValues.getSaleOrderStoreID().intValue() == 0 ?
													publicValues.getMainStoreID() :
									publicValues.getSaleOrderStoreID())
									: publicValues.getSaleOrderStoreID1())
									:publicValues.getLocalStoreID())
							// 客户名称
							.putExtra("ctmname", ctmNameString));
				} else {
					ToastUtil.showShort(getActivity(), "没有相关权限!");
				}

			}
		});
		// 扫描产品
		scanCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneType = publicValues.getSheBeiType();
				// Only the exact string 手机 takes the camera path; any other device type goes
				// straight to PdaEditWareActivity without a camera check.
				if (phoneType.equals("手机")) {
					if (!DecideUtils.isCameraUseable(getActivity())) {
						AlertDialog ad = new AlertDialog.Builder(getActivity()).setTitle("温馨提示!")
								.setMessage("没有拍照权限，无法调用摄像头!")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).create();
						ad.show();
					} else {
						// 调用摄像头扫描条形码
						Intent intent = new Intent();
						// getScannerCode picks the scanner activity: 0 selects
						// ScannerEditWareActivity, and any other value selects
						// ZxingScannerEditActivity.
						if(publicValues.getScannerCode() == 0){
							intent.setClass(getActivity(), ScannerEditWareActivity.class);
						}
						else{
							intent.setClass(getActivity(), ZxingScannerEditActivity.class);
						}
						intent.putExtra("billtype", 1);

						// The 配送订单 branch puts an empty chosebillno. If the title also contains
						// 综合销售, the later put replaces it with the host's bill number, because
						// putExtra keeps the last value per key.
						if (title.contains("配送订单")) {
							intent.putExtra("saleorder", 25);
							intent.putExtra("chosebillno", "");
						}
						intent.putExtra("style", style);
						intent.putExtra("edit", true);
						intent.putExtra("ctmid", ctmIDString);
						intent.putExtra("ctmname", ctmNameString);
						if (title.contains("综合销售")) {
							intent.putExtra("chosebillno", ((MultiOperActivity21) getActivity()).getChoseBillNo());
						}
						startActivity(intent);
					}
				} else {
					// The PDA path sends the same extras as the camera path.
					Intent intent = new Intent(getActivity(), PdaEditWareActivity.class);
					intent.putExtra("billtype", 1);

					if (title.contains("配送订单")) {
						intent.putExtra("saleorder", 25);
						intent.putExtra("chosebillno", "");
					}
					intent.putExtra("style", style);
					intent.putExtra("edit", true);
					intent.putExtra("ctmid", ctmIDString);
					intent.putExtra("ctmname", ctmNameString);
					if (title.contains("综合销售")) {
						intent.putExtra("chosebillno", ((MultiOperActivity21) getActivity()).getChoseBillNo());
					}
					startActivity(intent);
				}

			}
		});

		/** 选择产品 **/
		choseWaresButton = (Button) fragmentSaleRtnView.findViewById(R.id.btnChoseWares);
		choseWaresButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				// Branch order matters. Edit type 2 with permission "158" opens
				// RepeatChoseWareActivity. Type 2 without that permission fails the 0 and 1 checks
				// and falls to ChoseWaresActivity. Types 0 and 1 both open ChoseWaresActivity2.
				if (pubUtils.getPermission(getActivity(), "158", publicValues) && publicValues.getEditWareType()==2) {
					intent.setClass(getActivity(), RepeatChoseWareActivity.class);
				}else if(publicValues.getEditWareType()==0){
					intent.setClass(getActivity(), ChoseWaresActivity2.class);
				} else if(publicValues.getEditWareType()==1){
					intent.setClass(getActivity(), ChoseWaresActivity2.class);
				}else {
					intent.setClass(getActivity(), ChoseWaresActivity.class);
				}
				intent.putExtra("style", style);
				if (title.contains("配送订单")) {
					intent.putExtra("saleorder", 25);
					intent.putExtra("chosebillno", "");
				}
				intent.putExtra("billtype", 1);
				intent.putExtra("ctmid", ctmIDString);
				intent.putExtra("ctmname", ctmNameString);
				// The local store id is sent as a string, built by concatenating it with "".
				intent.putExtra("storehouseid", publicValues.getLocalStoreID() + "");
				if (title.contains("综合销售")) {
					intent.putExtra("chosebillno", ((MultiOperActivity21) getActivity()).getChoseBillNo());
				}
				startActivity(intent);
			}
		});
		lvSaleRtnWares = (ListView) fragmentSaleRtnView.findViewById(R.id.lvSaleWares);
		lvSaleRtnWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String wareID = list.get(position)
								.get("wareid");
						Cursor mCursor = null;
						// In repeat mode (permission "158" and edit type 2), only the clicked tmp
						// row is loaded, by its _id. Otherwise every row of this ware across the
						// three bill types is loaded, so one ware can yield several rows, ordered
						// by smlsale descending.
						if (pubUtils.getPermission(getActivity(), "158", publicValues) && 
								publicValues.getEditWareType()==2){
							mCursor =db.query("tmp_possale",null," _id = ?",
									new String[] { list.get(position)
											.get("tmpid") }, null, null,
									"smlsale desc",null);
						}else{
							mCursor= db.query(
								"tmp_possale",
								null,
								" wareid=? and billtype in(?,?,?)",
								new String[] { "" + wareID, "1", "12", "13" },
								null, null, "smlsale desc", null);
						}
						// Stored before launching so that RefreshList, run again on resume, can
						// scroll back to this row.
						currPosition = position;
						// With no matching rows nothing is launched, and the cursor is still
						// closed at the end.
						if (mCursor.getCount() > 0) {
							int billtype = 1;// 默认显示销售产品
							Intent intent = new Intent();
							
							if (pubUtils.getPermission(getActivity(), "158",
									publicValues)&&
									publicValues.getEditWareType()==2){
								intent.setClass(getActivity(), EditRepeatWareActivity.class);
							}
							else{
								intent.setClass(getActivity(),
										EditWare2.class);
							}
							
							if (title.contains("配送订单")) {
								intent.putExtra("saleorder", 25);
							}
							intent.putExtra("style", style);
							String fstnumberRtnString = "";
							String productString = ""
							,DetailMemo="",	
							giftProductString = "";

							// The first row supplies the main extras. Each later row overwrites
							// the gift quantity and gift production date, and fills DetailMemo
							// only if it is still empty, so the last such row wins for the gift
							// fields.
							while (mCursor.moveToNext()) {
								if (mCursor.isFirst()) {

									billtype = mCursor.getInt(mCursor
											.getColumnIndex("billtype"));
									intent.putExtra("billtype", billtype);
									// For billtype 13, the first row is handed to
									// BillUtils.intentToEditWare with 88 when the title contains
									// 综合销售 or 配送订单, else 0. The cursor is closed and the method
									// returns before this method's own startActivity.
									if (billtype == 13) { // 多买多赠

										new BillUtils().intentToEditWare(
												getActivity(),
												db,
												intent,
												(title.contains("综合销售")|| title
														.contains("配送订单")) ? 88 : 0,
												mCursor.getInt(mCursor
														.getColumnIndex("billtype")),
												mCursor.getString(mCursor
														.getColumnIndex("multipst_billno")),
												mCursor.getString(mCursor
														.getColumnIndex("multipst_name")),
												ctmIDString,
												ctmNameString,
												title.contains("配送订单"));
										mCursor.close();
										return;
									}
									intent.putExtra("wareid", mCursor
											.getString(mCursor
													.getColumnIndex("wareid")));
									intent.putExtra("warecode", mCursor
											.getString(mCursor
													.getColumnIndex("warecode")));
									intent.putExtra("warebarcode", mCursor
											.getString(mCursor
													.getColumnIndex("warebarcode")));
									intent.putExtra("warename", mCursor
											.getString(mCursor
													.getColumnIndex("warename")));
									intent.putExtra("warespec", mCursor
											.getString(mCursor
													.getColumnIndex("warespec")));
									// Numeric columns go through pubUtils.round before being sent:
									// pack factors, smlsale and normalsmlsale with 4 places,
									// fstsale and totalsale with 2.
									intent.putExtra(
											"fstpackgene",
											pubUtils.round(
													mCursor.getDouble(mCursor
															.getColumnIndex("fstpackgene")),
													4));
									intent.putExtra(
											"sndpackgene",
											pubUtils.round(
													mCursor.getDouble(mCursor
															.getColumnIndex("sndpackgene")),
													4));
									intent.putExtra("fstsale", pubUtils.round(
											mCursor.getDouble(mCursor
													.getColumnIndex("fstsale")),
											2));
									intent.putExtra("smlsale", pubUtils.round(
											mCursor.getDouble(mCursor
													.getColumnIndex("smlsale")),
											4));
									// When mark is 0, the first row's quantity and date go to
									// fstnumber and productdate. Otherwise fstnumber is sent as
									// "0.0.0", and the row's values go to the gift quantity and
									// gift date instead.
									if (mCursor.getInt(mCursor
											.getColumnIndex("mark")) == 0) {
										intent.putExtra("fstnumber", mCursor
												.getString(mCursor
														.getColumnIndex("fstnumber")));
										productString = mCursor.getString(mCursor
												.getColumnIndex("productdate"));
									} else {
										intent.putExtra("fstnumber", "0.0.0");
										fstnumberRtnString = mCursor
												.getString(mCursor
														.getColumnIndex("fstnumber"));
										giftProductString = mCursor.getString(mCursor
												.getColumnIndex("productdate"));
									}
									intent.putExtra("totalsale", pubUtils
											.round(mCursor.getDouble(mCursor
													.getColumnIndex("totalsale")),
													2));
									DetailMemo = TextUtils.isEmpty(mCursor.getString(
											mCursor
													.getColumnIndex("DetailMemo"))) ? "": mCursor
											.getString(mCursor
													.getColumnIndex("DetailMemo"));
									intent.putExtra("smlunit", mCursor
											.getString(mCursor
													.getColumnIndex("wareunit")));
									intent.putExtra("fstunit", mCursor
											.getString(mCursor
													.getColumnIndex("fstunit")));
									intent.putExtra("sndunit", mCursor
											.getString(mCursor
													.getColumnIndex("sndunit")));
									intent.putExtra("ctmid", ctmIDString);
									intent.putExtra("ctmname", ctmNameString);
									intent.putExtra(
											"low_saleprice",
											mCursor.getString(mCursor
													.getColumnIndex("lowest_smlbatchprice")));
									intent.putExtra(
											"high_saleprice",
											mCursor.getString(mCursor
													.getColumnIndex("highest_smlbatchprice")));
									intent.putExtra("stocknum", mCursor
											.getString(mCursor
													.getColumnIndex("fststocknum")));
									intent.putExtra("chosebillno", mCursor
											.getString(mCursor
													.getColumnIndex("chosebillno")));
									intent.putExtra("normalsmlsale", pubUtils
											.round(mCursor.getDouble(mCursor
													.getColumnIndex("normalsmlsale")),
													4));
									if (billtype == 13) {
										intent.putExtra(
												"multipst_billno",
												mCursor.getString(mCursor
														.getColumnIndex("multipst_billno")));

										// 满赠List
										intent.putExtra(
												"wares",
												BillUtils.getMultipstWares(
														getActivity(),
														db,
														mCursor.getString(mCursor
																.getColumnIndex("multipst_billno")),
														title.contains("配送订单"),
														billtype));
										intent.putExtra("mark", mCursor
												.getInt(mCursor
														.getColumnIndex("mark")));
										intent.putExtra(
												"multipst_name",
												mCursor.getString(mCursor
														.getColumnIndex("multipst_name")));
									}
									intent.putExtra("rtncause", mCursor
											.getInt(mCursor
													.getColumnIndex("RtnCause")));
								} else {
									fstnumberRtnString = mCursor
											.getString(mCursor
													.getColumnIndex("fstnumber"));
									giftProductString = mCursor.getString(mCursor
											.getColumnIndex("productdate"));
									if (TextUtils.isEmpty(DetailMemo)) {
										DetailMemo = TextUtils.isEmpty(mCursor.getString(mCursor
												.getColumnIndex("DetailMemo"))) ? ""
												: mCursor.getString(mCursor
														.getColumnIndex("DetailMemo"));
									}
								}

							}
							// When no row supplied a gift quantity, it defaults to the same
							// "0.0.0" literal used for fstnumber above.
							if(fstnumberRtnString.equals("")){
								fstnumberRtnString = "0.0.0";
							}
							intent.putExtra("productdate",productString );
							intent.putExtra("giftproduct",giftProductString );
							intent.putExtra("giftfstnumber",fstnumberRtnString );
							intent.putExtra("detailmemo", DetailMemo);
							// isNew false plus the clicked row's tmpid as "_id" identify the
							// existing tmp row to the edit activity.
							intent.putExtra("isNew", false);
							intent.putExtra("_id",list.get(position)
									.get("tmpid"));
							startActivity(intent);

						}
						mCursor.close();
					}
				});
		/** 获取销售商品列表 **/
		String whereClause = "billtype in(?,?,?)";
		String[] whereArgs = { "1", "12", "13" };
		// Kept open as a field; RefreshList closes it when replacing it, and onDestroy closes it.
		wareCursor = db.query("tmp_possale", null, whereClause, whereArgs,
				null, null, null, null);
		list.clear();
		while (wareCursor.moveToNext()) {
			HashMap<String, String> maphash = new HashMap<String, String>();
			// Values concatenated with "" turn a null column into the string "null". warebarcode
			// and memo are stored directly and can stay null.
			maphash.put("billtype",
					""
							+ wareCursor.getInt(wareCursor
									.getColumnIndex("billtype")));
			maphash.put(
					"warename",
					""
							+ wareCursor.getString(wareCursor
									.getColumnIndex("warename")));
			maphash.put(
					"warespec",
					""
							+ wareCursor.getString(wareCursor
									.getColumnIndex("warespec")));
			maphash.put(
					"smlsale",
					""
							+ wareCursor.getString(wareCursor
									.getColumnIndex("smlsale")));
			maphash.put(
					"descnum",
					"" + wareCursor.getString(wareCursor.getColumnIndex("descnum")));
			maphash.put(
					"totalsale",
					""
							+ wareCursor.getString(wareCursor
									.getColumnIndex("totalsale")));
			maphash.put(
					"wareid", ""
							+ wareCursor.getString(wareCursor
									.getColumnIndex("wareid")));
			maphash.put(
					"tmpid",
					""
							+ wareCursor.getString(wareCursor
									.getColumnIndex("_id")));
			maphash.put("warebarcode",wareCursor.getString(wareCursor.getColumnIndex("warebarcode")));
			maphash.put("memo",
					 wareCursor.getString(wareCursor.getColumnIndex("DetailMemo")));
			list.add(maphash);
		}
		SaleRtnWaresAdapter adapter = new SaleRtnWaresAdapter(getActivity(), list);
		lvSaleRtnWares.setAdapter(adapter);//添加并且显示
		// The order button is hidden only when a buyer type is set and differs from 业务员; a null
		// buyer type leaves it visible.
		if (publicValues.getBuyerType() != null
				&& !publicValues.getBuyerType().equals("业务员")) {
			btnChoseOrder.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same view is returned on every call, so it is detached from any earlier parent
		// first. Only this view is removed from that parent.
		ViewGroup parent = (ViewGroup) fragmentSaleRtnView.getParent();
		if (parent != null) {
			parent.removeView(fragmentSaleRtnView);
		}
		return fragmentSaleRtnView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The cursor is closed before the shared database handle is released.
		wareCursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	@Override
	public void onResume() {
		// Runs on every resume, so returning from any launched picker, scanner or editor reloads
		// the rows and the total.
		new RefreshList().execute();
		super.onResume();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (rtnActivityNameString == "EDITWAREACTIVITY") {// 编辑产品界面返回
				
			} else if (rtnActivityNameString == "CHOSEWAREACTIVITY") { // 选择产品界面返回
				
			} else if (rtnActivityNameString == "SCANACTIVITY") { // 扫描返回
				data.getExtras();
			}

		}
	}

	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ctmid", ctmIDString);
		outState.putString("ctmname", ctmNameString);
		outState.putInt("billtype", currBillType);
	}
	
	// 获取最新的数据库数据
		private class RefreshList extends AsyncTask<Void, Void, Cursor> {

			@Override
			protected Cursor doInBackground(Void... params) {
				// Runs on a worker thread using the shared db; the open cursor is handed to
				// onPostExecute on the UI thread.
				return  db.query("tmp_possale", null,
						"billtype in(?,?,?)", new String[] { "1", "12", "13" },
						null, null, null, null);
			}

			@Override
			protected void onPostExecute(Cursor c) {
				// `list` is cleared and refilled in place, then wrapped in a new adapter, so the
				// item click sees the new rows.
				list.clear();
				while (c.moveToNext()) {
					HashMap<String, String> maphash = new HashMap<String, String>();
					maphash.put("billtype", "" + c.getInt(c.getColumnIndex("billtype")));
					maphash.put("warename",
							"" + c.getString(c.getColumnIndex("warename")));
					maphash.put("warespec",
							"" + c.getString(c.getColumnIndex("warespec")));
					maphash.put("smlsale",
							"" + c.getString(c.getColumnIndex("smlsale")));
					maphash.put("descnum", "" + c.getString(c.getColumnIndex("descnum")));
					maphash.put("totalsale", "" + c.getString(c.getColumnIndex("totalsale")));
					maphash.put("wareid", "" + c.getString(c.getColumnIndex("wareid")));
					maphash.put("tmpid", "" + c.getString(c.getColumnIndex("_id")));
					maphash.put("warebarcode",c.getString(wareCursor.getColumnIndex("warebarcode")));
					maphash.put("memo", c.getString(wareCursor.getColumnIndex("DetailMemo")));
					list.add(maphash);
				}
				SaleRtnWaresAdapter adapter = new SaleRtnWaresAdapter(getActivity(), list);
				lvSaleRtnWares.setAdapter(adapter);
				// The previous cursor is closed and the field is pointed at the new one, which is
				// itself closed after the total is summed.
				wareCursor.close();
				wareCursor = c;
				int totalsaleIndex = c.getColumnIndex("totalsale");
				Double totalsale = 0d;
				// Sum of totalsale over all rows. For example, rows of 10.5 and 4.25 give 14.75,
				// shown after pubUtils.round with 2 places. No rows leaves 0.
				if (c.getCount() > 0) {
					c.moveToFirst();
					totalsale = c.getDouble(totalsaleIndex);
					while (c.moveToNext()) {
						totalsale += c.getDouble(totalsaleIndex);
					}
				}
				// 定跳到下边
				if (currPosition == 0) {
					lvSaleRtnWares.setSelection(lvSaleRtnWares.getCount() - 1);
				}else {
					if (lvSaleRtnWares.getCount()>currPosition) {					
						lvSaleRtnWares.setSelection(currPosition);
					}else {
						lvSaleRtnWares.setSelection(lvSaleRtnWares.getCount() - 1);
					}
					currPosition = 0;
				}
				c.close();
				saleRtnTotalTextView
						.setText(String.valueOf(pubUtils.round(totalsale, 2)));
			
			}

		}
}
