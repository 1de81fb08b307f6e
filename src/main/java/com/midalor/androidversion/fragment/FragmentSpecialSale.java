/*
 * Shows the special-price lines (billtype 22) of the current bill and opens the screens that add
 * or edit them. onCreate gets the customer id, name and bill type from saved state, or else from
 * the comma-separated tag on the host activity's header view. It then opens the shared database,
 * wires the scan, pick-wares and list-item clicks, and fills the list from tmp_possale. Each
 * onResume queries the same rows again on an AsyncTask, rebuilds the adapter, restores the
 * selection and recomputes the total. These steps share db, list, wareCursor and currPosition, and
 * onDestroy releases the cursor and the database.
 */
package com.midalor.androidversion.fragment;

import android.app.AlertDialog;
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

import com.midalor.androidversion.ChoseWaresActivity;
import com.midalor.androidversion.ChoseWaresActivity2;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.EditWare2;
import com.midalor.androidversion.HistorySaleActivity;
import com.midalor.androidversion.MultiOperActivity21;
import com.midalor.androidversion.PdaEditWareActivity;
import com.midalor.androidversion.R;
import com.midalor.androidversion.SaleRtnWaresAdapter;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.activity.EditRepeatWareActivity;
import com.midalor.androidversion.activity.RepeatChoseWareActivity;
import com.midalor.androidversion.activity.ScannerEditWareActivity;
import com.midalor.androidversion.activity.ZxingScannerEditActivity;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description: 特价销售 <p>
 */
public class FragmentSpecialSale extends Fragment {

	private String tag = "FragmentSale";
	/**
	 * Handle from DatabaseManager, opened in onCreate and released through closeDatabase in
	 * onDestroy; every query in this fragment runs on it.
	 */
	private SQLiteDatabase db;

	// 控件
	private ListView lvSaleWares;
	private TextView saleTotalTextView;

	/**
	 * Inflated once in onCreate and returned by every onCreateView call, so widgets looked up in
	 * onCreate stay bound to the view that is shown.
	 */
	private View fragmentSaleView;
	/**
	 * Header view of the host activity; its tag is expected to hold "id,name,billtype" for the
	 * customer.
	 */
	private TextView parentSaveTextView;

	/**
	 * Cursor over the current billtype 22 rows; each refresh closes the previous one and stores
	 * the new result here.
	 */
	private Cursor wareCursor;

	// 全局变量
	private CrashApplication publicValues;
	private Button scanCodeButton;
	private Button choseWareButton;

	private String ctmIDString;
	private String ctmNameString;
	private int currBillType;
	/**
	 * List row last tapped; onItemClick sets it, and the refresh reselects it and then resets it
	 * to 0.
	 */
	private int currPosition = 0;
	/**
	 * Sent to every launched screen; it is read from MultiOperActivity21 only when the title
	 * contains 综合销售, otherwise it stays 0.
	 */
	private int style = 0;

	private static final int SCAN_REQUESTCODE = 1; // 扫描条码
	private static final int CHOSE_REQUESTCODE = 2; // 点货
	private static final int EDIT_REQUESTCODE = 3; // 修改商品
	/**
	 * Row maps behind the adapter, in the same order as the list rows; item clicks read the keys
	 * wareid and tmpid by position.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private Button btnChoseOrder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated against the view pager with attach false, so it gets the pager's layout params
		// but has no parent until onCreateView returns it.
		this.fragmentSaleView = this.getActivity().getLayoutInflater()
				.inflate(R.layout.framesale2, (ViewGroup) this.getActivity().findViewById(R.id.mo_viewpager), false);
		this.parentSaveTextView = (TextView) this.getActivity().findViewById(
				R.id.header_right_tv);
		this.publicValues = ((CrashApplication) this.getActivity().getApplication());

		// 获取客户信息
		if (savedInstanceState != null) {
			// Values saved by onSaveInstanceState are used instead of the header tag whenever a
			// saved bundle exists.
			this.ctmIDString = savedInstanceState.getString("ctmid");
			this.ctmNameString = savedInstanceState.getString("ctmname");
			this.currBillType = savedInstanceState.getInt("billtype");
		} else {
			try {
				// The tag is split on commas: "105,C1,22" gives id "105", name "C1" and bill type
				// 22. A null tag or fewer than three parts throws, which leads to the dialog
				// below.
				String[] tempStrings = this.parentSaveTextView.getTag()
						.toString().split("\\,");
				this.ctmIDString = tempStrings[0];
				this.ctmNameString = tempStrings[1];
				this.currBillType = pubUtils.getInt(tempStrings[2]);

			} catch (Exception e) {
				// The dialog cannot be cancelled, so its only way out is the button, which
				// finishes the host activity.
				new AlertDialog.Builder(this.getActivity(),
						AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("温馨提示!")
						.setMessage("获取客户信息失败，请返回重试!")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								FragmentSpecialSale.this.getActivity().finish();
							}
						}).setCancelable(false).create().show();
			}
		}

		// The title picks the extras for launched screens. 综合销售 or 配送订单 add billtype1 88. 配送订单
		// adds saleorder 25 and an empty chosebillno. 综合销售 adds the bill number from
		// MultiOperActivity21.
		final String str = getActivity().getTitle().toString();
		if (str.contains("综合销售")) {
			// The cast requires the host to be MultiOperActivity21 whenever its title contains
			// 综合销售; any other host would throw ClassCastException here.
			style = ((MultiOperActivity21) getActivity()).getStyle();
		}

		this.db = DatabaseManager.getInstance().openDatabase();
		this.saleTotalTextView = (TextView) this.fragmentSaleView
				.findViewById(R.id.tvSaleTotal);
		// 点货
		this.choseWareButton = (Button) this.fragmentSaleView
				.findViewById(R.id.btnChoseWares);

		this.btnChoseOrder = (Button) this.fragmentSaleView
				.findViewById(R.id.btnChoseOrder);
		this.btnChoseOrder.setVisibility(View.GONE);
		this.scanCodeButton = (Button) this.fragmentSaleView
				.findViewById(R.id.btnScancode);
		this.scanCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 手机或PDA扫描
				if (FragmentSpecialSale.this.publicValues.getSheBeiType()
						.equals("手机")) {
					Intent myIntent = new Intent();
					// Scanner code 0 selects ScannerEditWareActivity; any other value selects the
					// Zxing-based one.
					if (FragmentSpecialSale.this.publicValues.getScannerCode() == 0) {
						myIntent.setClass(
								FragmentSpecialSale.this.getActivity(),
								ScannerEditWareActivity.class); // 扫描编辑
					} else {
						myIntent.setClass(
								FragmentSpecialSale.this.getActivity(),
								ZxingScannerEditActivity.class);
					}
					myIntent.putExtra("billtype", 22);
					if (str.contains("综合销售") || str.contains("配送订单")) {
						myIntent.putExtra("billtype1", 88);// 综合销售
					}
					if (str.contains("配送订单")) {
						myIntent.putExtra("saleorder", 25);
						myIntent.putExtra("chosebillno", "");
					}
					myIntent.putExtra("style", style);
					myIntent.putExtra("edit", true);
					myIntent.putExtra("ctmid",
							FragmentSpecialSale.this.ctmIDString);
					myIntent.putExtra("ctmname",
							FragmentSpecialSale.this.ctmNameString);
					// This comes after the 配送订单 block, so a title containing both phrases ends up
					// sending the MultiOperActivity21 bill number, not the empty one.
					if (str.contains("综合销售")) {
						myIntent.putExtra(
								"chosebillno",
								((MultiOperActivity21) getActivity()) // 单据编号
										.getChoseBillNo());
					}
					FragmentSpecialSale.this.startActivity(myIntent);

				} else {

					final Intent editWareIntent = new Intent(
							FragmentSpecialSale.this.getActivity(),
							PdaEditWareActivity.class);
					editWareIntent.putExtra("billtype", 22);
					if (str.contains("综合销售") || str.contains("配送订单")) {
						editWareIntent.putExtra("billtype1", 88);// 综合销售
					}
					if (str.contains("配送订单")) {
						editWareIntent.putExtra("saleorder", 25);
						editWareIntent.putExtra("chosebillno", "");
					}
					editWareIntent.putExtra("style", style);
					editWareIntent.putExtra("edit", true);
					editWareIntent.putExtra("ctmid",
							FragmentSpecialSale.this.ctmIDString);
					editWareIntent.putExtra("ctmname",
							FragmentSpecialSale.this.ctmNameString);
					if (str.contains("综合销售")) {
						editWareIntent.putExtra(
								"chosebillno",
								((MultiOperActivity21) getActivity())
										.getChoseBillNo());
					}
					FragmentSpecialSale.this.startActivity(editWareIntent);
				}
			}
		});

		// 判断特价权限
		String permissions = "";
		// Reads str_permissions from posusers for the current buyer id; the character check below
		// depends on this value.
		permissions = pubUtils
				.sltGetFieldAsString(getActivity(), "posusers",
						"str_permissions", "userid = ?",
						new String[] { "" + publicValues.getBuyerID() });
		// The 21st character of the permission string being "1" disables the chose-ware button.
		// A shorter or missing string leaves it enabled.
		if (permissions.length() > 20 && permissions.substring(20, 21).equals("1")) {
			choseWareButton.setEnabled(false);
		}
		btnChoseOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						HistorySaleActivity.class)
						.putExtra("type", currBillType)
						.putExtra("ctmid",
								pubUtils.getInt(FragmentSpecialSale.this.ctmIDString))
						.putExtra("billtype", 22)
						.putExtra("ctmname", ctmNameString));

			}
		});
		this.choseWareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Permission check code 891 guards the pick screen; when it fails, only a toast is
				// shown.
				if (pubUtils.isGetData(getActivity(), publicValues, 891)) {

					Intent choseWaresIntent = new Intent();

					// Repeat-add mode with edit type 2 uses RepeatChoseWareActivity. Edit types 0
					// and 1 both use ChoseWaresActivity2, and any other type uses
					// ChoseWaresActivity.
					if (publicValues.getRepeatAddWare()
							&& publicValues.getEditWareType() == 2) {
						choseWaresIntent.setClass(
								FragmentSpecialSale.this.getActivity(),
								RepeatChoseWareActivity.class);
					} else {
						if (FragmentSpecialSale.this.publicValues
								.getEditWareType() == 0) {
							choseWaresIntent.setClass(
									FragmentSpecialSale.this.getActivity(),
									ChoseWaresActivity2.class);
						} else if (FragmentSpecialSale.this.publicValues
								.getEditWareType() == 1) {
							choseWaresIntent.setClass(
									FragmentSpecialSale.this.getActivity(),
									ChoseWaresActivity2.class);
						} else {
							choseWaresIntent.setClass(
									FragmentSpecialSale.this.getActivity(),
									ChoseWaresActivity.class);
						}
					}
					choseWaresIntent.putExtra("style", style);
					choseWaresIntent.putExtra("billtype", 22);
					// The title is read again at click time; this local hides the str captured in
					// onCreate.
					String str = getActivity().getTitle().toString();
					if (str.contains("综合销售") || str.contains("配送订单")) {
						choseWaresIntent.putExtra("billtype1", 88);// 综合销售
					}
					if (str.contains("配送订单")) {
						choseWaresIntent.putExtra("saleorder", 25);
						choseWaresIntent.putExtra("chosebillno", "");
					}
					choseWaresIntent
							.putExtra("ctmid", FragmentSpecialSale.this.ctmIDString);
					choseWaresIntent
							.putExtra("ctmname", FragmentSpecialSale.this.ctmNameString);
					// The store id is turned into a string, so the receiving screen reads it as a
					// string extra.
					choseWaresIntent.putExtra("storehouseid", ""
							+ publicValues.getLocalStoreID());
					if (str.contains("综合销售")) {
						choseWaresIntent.putExtra(
								"chosebillno",
								((MultiOperActivity21) getActivity())
										.getChoseBillNo());
					}
					FragmentSpecialSale.this.startActivity(choseWaresIntent);
				} else {
					ToastUtil.showShort(getActivity(), "没有特价操作权限");

				}
			}
		});
		setHasOptionsMenu(true);
		// 商品列表,添加列表点击事件
		this.lvSaleWares = (ListView) this.fragmentSaleView
				.findViewById(R.id.lvSaleWares);
		this.lvSaleWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The adapter is built from this list, so the tapped position indexes the same row
				// map.
				String tempwareIDstr = list.get(position).get("wareid");
				Cursor tempCursor = null;
				// In repeat-add mode with edit type 2, the single row is loaded by its _id.
				// Otherwise every billtype 22 row of the same ware is loaded, highest smlsale
				// first. The first row is then treated as the main line and later rows as gift
				// lines.
				if (FragmentSpecialSale.this.publicValues.getRepeatAddWare()
						&& FragmentSpecialSale.this.publicValues
								.getEditWareType() == 2) {
					tempCursor = FragmentSpecialSale.this.db.query(
							"tmp_possale", null, " _id = ?",
							new String[] { list.get(position).get("tmpid") },
							null, null, "smlsale desc", null);
				} else {
					tempCursor = FragmentSpecialSale.this.db.query(
							"tmp_possale", null, " wareid=? and billtype = ?",
							new String[] { tempwareIDstr, "22" }, null, null,
							"smlsale desc", null);
				}
				// Saved before the edit screen starts, so the refresh in onResume can scroll back
				// to this row.
				currPosition = position;
				// No matching row means nothing to edit: the cursor is closed and no screen opens.
				if (tempCursor.getCount() > 0) {
					Intent editWareIntent = new Intent();
					if (publicValues.getRepeatAddWare()
							&& publicValues.getEditWareType() == 2) {
						editWareIntent.setClass(getActivity(),
								EditRepeatWareActivity.class);
					} else {
						editWareIntent.setClass(
								FragmentSpecialSale.this.getActivity(),
								EditWare2.class);// 编辑
					}

					if (str.contains("配送订单")) {
						editWareIntent.putExtra("saleorder", 25);
					}
					editWareIntent.putExtra("style", style);

					String detailmemo = "", chosebillno = "";
					String giftProduct = "";
					String giftFstNumber = "";
					String productdate = "";
					// The first row fills all main extras. Each later row only overwrites the gift
					// quantity and date, and fills memo or bill number if they are still empty.
					// With three rows, the third row's gift values are the ones sent.
					while (tempCursor.moveToNext()) {
						if (tempCursor.isFirst()) {
							editWareIntent.putExtra("billtype", tempCursor
									.getInt(tempCursor
											.getColumnIndex("billtype")));

							String str2 = getActivity().getTitle().toString();
							if (str2.contains("综合销售") || str2.contains("配送订单")) {
								editWareIntent.putExtra("billtype1", 88);// 综合销售
							}
							editWareIntent.putExtra("wareid", tempCursor
									.getString(tempCursor
											.getColumnIndex("wareid")));
							editWareIntent.putExtra("warecode", tempCursor
									.getString(tempCursor
											.getColumnIndex("warecode")));// 编号
							editWareIntent.putExtra("warebarcode", tempCursor
									.getString(tempCursor
											.getColumnIndex("warebarcode")));// 条码
							editWareIntent.putExtra("warename", tempCursor
									.getString(tempCursor
											.getColumnIndex("warename")));// 名称
							editWareIntent.putExtra("warespec", tempCursor
									.getString(tempCursor
											.getColumnIndex("warespec")));// 规格

							// Pack factors and smlsale are rounded to 4 places; fstsale and
							// totalsale are rounded to 2.
							editWareIntent
									.putExtra("fstpackgene", pubUtils
											.round(tempCursor.getDouble(tempCursor
													.getColumnIndex("fstpackgene")),
													4));// 包装量
							editWareIntent
									.putExtra("sndpackgene", pubUtils
											.round(tempCursor.getDouble(tempCursor
													.getColumnIndex("sndpackgene")),
													4));// 包装量
							editWareIntent.putExtra("fstsale", pubUtils
									.round(tempCursor.getDouble(tempCursor
											.getColumnIndex("fstsale")), 2));// 大单位售价
							editWareIntent.putExtra("smlsale", pubUtils
									.round(tempCursor.getDouble(tempCursor
											.getColumnIndex("smlsale")), 4));// 小单位售价
							// When mark is 1, the first row itself is a gift line. Its quantity
							// and date go to the gift fields, and the main quantity is sent as
							// 0.0.0.
							if(tempCursor.getInt(tempCursor.getColumnIndex("mark"))==1){
								editWareIntent.putExtra("fstnumber","0.0.0");
								giftFstNumber = tempCursor.getString(tempCursor
										.getColumnIndex("fstnumber"));
								giftProduct = tempCursor.getString(tempCursor.getColumnIndex("productdate"));
							}else{
								editWareIntent.putExtra("fstnumber", tempCursor
										.getString(tempCursor
												.getColumnIndex("fstnumber")));// 大单位数量
								productdate = tempCursor.getString(tempCursor.getColumnIndex("productdate"));
							}

							editWareIntent.putExtra("totalsale", pubUtils
									.round(tempCursor.getDouble(tempCursor
											.getColumnIndex("totalsale")), 2));// 总金额
							// A null or empty memo becomes "", so a later row can still fill it
							// through the isEmpty checks below.
							detailmemo = TextUtils.isEmpty(tempCursor
									.getString(tempCursor
											.getColumnIndex("DetailMemo"))) ? ""
									: tempCursor.getString(tempCursor
											.getColumnIndex("DetailMemo")); // 商品备注
							chosebillno = TextUtils.isEmpty(tempCursor
									.getString(tempCursor
											.getColumnIndex("chosebillno"))) ? ""
									: tempCursor.getString(tempCursor
											.getColumnIndex("chosebillno"));
							// 小单位/大单位
							editWareIntent.putExtra("smlunit", tempCursor
									.getString(tempCursor
											.getColumnIndex("wareunit")));
							editWareIntent.putExtra("fstunit", tempCursor
									.getString(tempCursor
											.getColumnIndex("fstunit")));
							editWareIntent.putExtra("sndunit", tempCursor
									.getString(tempCursor
											.getColumnIndex("sndunit")));

							editWareIntent.putExtra("ctmid", ctmIDString); // 客户编号
							editWareIntent.putExtra("ctmname", ctmNameString); // 客户名称
							editWareIntent.putExtra("low_saleprice",
									tempCursor.getString(tempCursor
											.getColumnIndex("lowest_smlbatchprice")));
							editWareIntent.putExtra("high_saleprice", tempCursor
									.getString(tempCursor
											.getColumnIndex("highest_smlbatchprice")));
							// 标准售价
							editWareIntent.putExtra("normalsmlsale", pubUtils
									.round(tempCursor.getDouble(tempCursor
											.getColumnIndex("normalsmlsale")), 4));// 小单位售价
							// An empty fststocknum is sent as "" rather than null.
							editWareIntent
									.putExtra(
											"stocknum",
											TextUtils.isEmpty(tempCursor
													.getString(tempCursor
															.getColumnIndex("fststocknum"))) ? ""
													: tempCursor
															.getString(tempCursor
																	.getColumnIndex("fststocknum")));
						} else {
							giftFstNumber = tempCursor.getString(tempCursor
									.getColumnIndex("fstnumber"));
							giftProduct = tempCursor.getString(tempCursor
									.getColumnIndex("productdate"));
							if (TextUtils.isEmpty(detailmemo)) {
								detailmemo = TextUtils.isEmpty(tempCursor
										.getString(tempCursor
												.getColumnIndex("DetailMemo"))) ? ""
										: tempCursor.getString(tempCursor
												.getColumnIndex("DetailMemo")); // 商品备注
							}
							if (TextUtils.isEmpty(chosebillno)) {
								chosebillno = TextUtils.isEmpty(tempCursor
										.getString(tempCursor
												.getColumnIndex("chosebillno"))) ? ""
										: tempCursor.getString(tempCursor
												.getColumnIndex("chosebillno"));
							}
						}

					}
					// Without any gift row, the gift quantity defaults to 0.0.0, the same text
					// used for an empty main quantity.
					if (giftFstNumber.equals(""))
						giftFstNumber = "0.0.0";
					editWareIntent.putExtra("productdate", productdate);
					editWareIntent.putExtra("giftproduct", giftProduct);
					editWareIntent.putExtra("giftfstnumber", giftFstNumber);
					editWareIntent.putExtra("detailmemo", detailmemo);
					editWareIntent.putExtra("chosebillno", chosebillno);
					// isNew false, together with the row's tmpid as _id, marks this as an edit of
					// an existing tmp_possale row.
					editWareIntent.putExtra("isNew", false);
					editWareIntent.putExtra("_id",
							list.get(position).get("tmpid"));
					// Closed only after every value has been read, and before the edit screen
					// starts.
					tempCursor.close();
					FragmentSpecialSale.this.startActivity(editWareIntent);

				} else {
					tempCursor.close();
				}
			}
		});

		// First fill of the list; this cursor stays open as wareCursor until the first refresh
		// replaces it or onDestroy runs.
		this.wareCursor = this.db.query("tmp_possale", null, "billtype = ?",
				new String[] { "22" }, null, null, null, null);
		list.clear();

		while (this.wareCursor.moveToNext()) {
			HashMap<String, String> tempMap = new HashMap<String, String>();
			// The "" prefix turns a null column into the text "null"; warebarcode and memo are
			// stored as returned and may be null.
			tempMap.put(
					"billtype",
					""
							+ this.wareCursor.getInt(this.wareCursor
									.getColumnIndex("billtype")));
			tempMap.put(
					"warename",
					""
							+ this.wareCursor.getString(this.wareCursor
									.getColumnIndex("warename")));
			tempMap.put(
					"warespec",
					""
							+ this.wareCursor.getString(this.wareCursor
									.getColumnIndex("warespec")));
			tempMap.put(
					"smlsale",
					""
							+ this.wareCursor.getString(this.wareCursor
									.getColumnIndex("smlsale")));
			tempMap.put("descnum", ""
					+ this.wareCursor.getString(this.wareCursor
							.getColumnIndex("descnum")));
			tempMap.put(
					"totalsale",
					""
							+ this.wareCursor.getString(this.wareCursor
									.getColumnIndex("totalsale")));
			tempMap.put("wareid", ""
					+ this.wareCursor.getString(this.wareCursor
							.getColumnIndex("wareid")));
			tempMap.put("tmpid", ""
					+ this.wareCursor.getString(this.wareCursor
							.getColumnIndex("_id")));
			tempMap.put("warebarcode", this.wareCursor.getString(this.wareCursor
					.getColumnIndex("warebarcode")));
			tempMap.put("memo", this.wareCursor.getString(this.wareCursor
					.getColumnIndex("DetailMemo")));
			this.list.add(tempMap);
		}

		SaleRtnWaresAdapter adapter = new SaleRtnWaresAdapter(getActivity(),
				list);
		lvSaleWares.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A View can have only one parent, and returning the cached view while it is still
		// attached throws. Only this view is removed from the old parent.
		ViewGroup parent = (ViewGroup) this.fragmentSaleView.getParent();
		if (parent != null) {
			parent.removeView(fragmentSaleView);
		}
		return this.fragmentSaleView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Closes whichever cursor the last refresh left in wareCursor, then releases this
		// fragment's hold on the shared database.
		this.wareCursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	@Override
	public void onResume() {
		// The refresh runs asynchronously, so the selection is applied in onPostExecute once the
		// new adapter is set.
		new RefreshList().execute();
		
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data == null) {
			return;
		}
		if (requestCode == EDIT_REQUESTCODE)
			return;

		if (requestCode == CHOSE_REQUESTCODE)
			return;

		if (requestCode == SCAN_REQUESTCODE) {

			data.getExtras();

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can restore the customer after recreation without reading the
		// header tag.
		outState.putString("ctmid", ctmIDString);
		outState.putString("ctmname", ctmNameString);
		outState.putInt("billtype", currBillType);
	}

	/**
	 * The query runs in the background; onPostExecute does the list, widget and total updates on
	 * the main thread.
	 */
	private class RefreshList extends AsyncTask<Void, Void, Cursor> {

		@Override
		protected Cursor doInBackground(Void... params) {
			return FragmentSpecialSale.this.db.query("tmp_possale", null,
					"billtype = ?", new String[] { "22" }, null, null, null,
					null);
		}

		@Override
		protected void onPostExecute(Cursor result) {
			// The shared list is cleared and refilled in place, so the item-click code reads the
			// refreshed rows by the same positions.
			list.clear();

			while (result.moveToNext()) {
				HashMap<String, String> tempMap = new HashMap<String, String>();
				tempMap.put("billtype",
						""
								+ result.getInt(result
										.getColumnIndex("billtype")));
				tempMap.put("warename", ""
						+ result.getString(result.getColumnIndex("warename")));
				tempMap.put("warespec", ""
						+ result.getString(result.getColumnIndex("warespec")));
				tempMap.put("smlsale", ""
						+ result.getString(result.getColumnIndex("smlsale")));
				tempMap.put("descnum", ""
						+ result.getString(result.getColumnIndex("descnum")));
				tempMap.put("totalsale",
						"" + result.getString(result.getColumnIndex("totalsale")));
				tempMap.put("wareid",
						"" + result.getString(result.getColumnIndex("wareid")));
				tempMap.put("tmpid",
						"" + result.getString(result.getColumnIndex("_id")));
				tempMap.put("warebarcode", ""
						+ result.getString(result.getColumnIndex("warebarcode")));
				tempMap.put("memo", result.getString(wareCursor
						.getColumnIndex("DetailMemo")));
				list.add(tempMap);
			}

			SaleRtnWaresAdapter adapter = new SaleRtnWaresAdapter(getActivity(),
					list);
			lvSaleWares.setAdapter(adapter);
			// A currPosition of 0 means no row was tapped, so the last row is selected. A tapped
			// position past the new end falls back to the last row: tapping row 5 and getting 3
			// rows back selects row 2.
			if(currPosition==0){
				lvSaleWares.setSelection(lvSaleWares.getCount() - 1);
			}else{
				if(lvSaleWares.getCount()<=currPosition){
					lvSaleWares.setSelection(lvSaleWares.getCount() - 1);
				}else{
					lvSaleWares.setSelection(currPosition);
				}
				// Reset so that the next refresh without a tap scrolls to the end again.
				currPosition = 0;
			}

			// The previous cursor is closed before the new result replaces it, so only one query
			// cursor is held at a time.
			FragmentSpecialSale.this.wareCursor.close();

			FragmentSpecialSale.this.wareCursor = result;

			int idxTSale = result.getColumnIndex("totalsale");
			double saleTotal = 0;
			// Sums totalsale over all rows: rows of 10.5 and 4.25 give 14.75, and an empty result
			// keeps 0. The sum is then shown rounded to 2 places.
			if (result.getCount() > 0) {
				result.moveToFirst();
				saleTotal = result.getDouble(idxTSale);
				while (result.moveToNext()) {
					saleTotal = saleTotal + result.getDouble(idxTSale);
				}
			}
			result.close();
			FragmentSpecialSale.this.saleTotalTextView.setText(String
					.valueOf(pubUtils.round(saleTotal, 2)));

		}
	}
}
