/*
 * Lists the temporary sale rows in tmp_possale whose billtype is 4 (cash charges) or 42 (goods),
 * shows the sum of the cash rows, and lets the user add or edit them. onCreate reads the customer
 * id and name, opens the shared database and builds the view once. onDestroy closes the database.
 * Checking the cash or goods radio button starts an entry activity for a result. onResume and
 * onActivityResult reload everything through refreshData, which rebuilds the row maps and rebinds
 * the adapter and its click handler. Tapping a cash row edits its amount in a dialog, and tapping
 * a goods row sends its stored fields to a ware editor.
 */
package com.midalor.androidversion;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.midalor.androidversion.activity.EditRepeatWareActivity;
import com.midalor.androidversion.activity.RepeatChoseWareActivity;
import com.midalor.androidversion.adapter.PayMoneyAdapter;
import com.midalor.androidversion.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PaymentsFragment1 extends Fragment {

	private String tag = "PaymentsFragment";
	private StickyListHeadersListView detailsListView;
	private RadioGroup paymentModeRadioGroup;
	private RadioButton cashRadioButton;// 现金
	private RadioButton goodsRadioButton;// 货品
	private TextView paymentTotalTextView;
	/**
	 * Blocks a second entry activity from starting while one is open. It is set when a launch
	 * happens and cleared in onResume.
	 */
	private Boolean isOpened = false;
	/**
	 * The list id of the tapped cash row, which the dialog's OK handler uses as the _id to update
	 * or delete.
	 */
	private long currRecID = 0;// 现金费用正在编辑的记录id
	// 现金返回的单据类型:cash,货品返回的单据类型:good
	private String dispType = "cash";

	private SQLiteDatabase db;
	private Cursor detailsCursor;
	/**
	 * Sent as chosebillno to every activity this fragment starts. It stays empty unless the title
	 * contains 综合销售.
	 */
	private String billNo = "";// 选择的单据号
	/**
	 * Taken from the host activity only on the 综合销售 screen, otherwise 0, and forwarded to the ware
	 * picker and editor.
	 */
	private int style = 0;
	private String ctmIDString, ctmNameString;
	/**
	 * One map per row from the last refreshData, indexed by list position so click handlers can
	 * read billtype, wareid and _id. It is cleared and refilled on each refresh.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	private TextView historyTextView;
	/**
	 * Sum of totalsale over billtype 4 rows only; goods rows never add to it.
	 */
	private double totalMoney = 0;
	private Button parentSaveButton;
	private Button parentCancelButton;
	private SimpleCursorAdapter sAdapter;
	private View fragmentPaymentsView;
	private CrashApplication publicValues;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated here rather than in onCreateView so refreshData can bind lists before the view
		// is attached. The ViewPager only supplies layout params, because attachToRoot is false.
		fragmentPaymentsView = getActivity().getLayoutInflater().inflate(
				R.layout.payments,
				(ViewGroup) getActivity().findViewById(R.id.mo_viewpager),
				false);
		publicValues = (CrashApplication) getActivity().getApplication();
		// 保存按钮的tag中存放客户id和名称
		parentSaveButton = (Button) getActivity().findViewById(
				R.id.header_right_tv);
		// Restored state wins over the button tag, so a recreated fragment does not depend on the
		// header tag.
		if (savedInstanceState != null) {
			ctmIDString = savedInstanceState.getString("ctmid");
			ctmNameString = savedInstanceState.getString("ctmname");
		} else {
			try {
				// The tag must read "id,name". For "123,A" the id is "123" and the name is "A". A
				// null tag or one without a comma throws, and the non-cancelable dialog's OK then
				// finishes the host activity.
				String ctmString = parentSaveButton.getTag().toString();
				String[] ctmStrings = ctmString.split("\\,");
				ctmIDString = ctmStrings[0].toString();
				ctmNameString = ctmStrings[1].toString();
			} catch (Exception e1) {
				new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setTitle("温馨提示!")
						.setMessage("获取客户信息失败，请返回重试!")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										getActivity().finish();
									}
								}).setCancelable(false).create().show();
			}
		}

		parentCancelButton = (Button) getActivity().findViewById(
				R.id.header_left_tv);
		// Opened here and balanced by closeDatabase in onDestroy.
		db = DatabaseManager.getInstance().openDatabase();
		// The host is cast to MultiOperActivity21 only when the title contains 综合销售. On other
		// screens style stays 0 and billNo stays empty.
		if (getActivity().getTitle().toString().contains("综合销售")) {
			style = ((MultiOperActivity21) getActivity()).getStyle();
			billNo = ((MultiOperActivity21) getActivity()).getChoseBillNo();
		}
		// 隐藏HEADER
		fragmentPaymentsView.findViewById(R.id.llHeader).setVisibility(
				View.GONE);
		// HistoryButton
		historyTextView = (TextView) fragmentPaymentsView
				.findViewById(R.id.btn_history);
		historyTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),
						CtmHistoryMoneyActivity.class);
				intent.putExtra("ctmid", ctmIDString);
				intent.putExtra("ctmname", ctmNameString);
				startActivity(intent);
			}
		});

		// 单据类型
		paymentModeRadioGroup = (RadioGroup) fragmentPaymentsView
				.findViewById(R.id.rgPaymentMode);
		cashRadioButton = (RadioButton) fragmentPaymentsView
				.findViewById(R.id.rbCash);
		goodsRadioButton = (RadioButton) fragmentPaymentsView
				.findViewById(R.id.rbGoods);
		paymentModeRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (paymentModeRadioGroup.getCheckedRadioButtonId() == cashRadioButton
								.getId()) {
							// Without this guard a repeated check event would start a second entry
							// screen before onResume clears the flag.
							if (isOpened == false) {
								Intent intent = new Intent();
								intent.setClassName(getActivity(),
										"com.midalor.androidversion.Payments_Cash1");
								intent.putExtra("ctmid", ctmIDString);
								intent.putExtra("ctmname", ctmNameString);
								intent.putExtra("chosebillno", billNo);
								startActivityForResult(intent, 0);
								isOpened = true;
							}
						} else if (paymentModeRadioGroup
								.getCheckedRadioButtonId() == goodsRadioButton
								.getId()) {
							if (isOpened == false) {
								Intent intent = new Intent();
								// The picker is chosen this way: permission "158" with edit type 2
								// gives RepeatChoseWareActivity, and types 0 or 1 give
								// ChoseWaresActivity2. Anything else, including type 2 without the
								// permission, gives ChoseWaresActivity.
								if (pubUtils
										.getPermission(getActivity(), "158",
												publicValues)
										&& publicValues.getEditWareType() == 2)
									intent.setClass(getActivity(),
											RepeatChoseWareActivity.class);
								else if (publicValues.getEditWareType() == 0)
									intent.setClass(getActivity(),
											ChoseWaresActivity2.class);
								else if (publicValues.getEditWareType() == 1)
									intent.setClass(getActivity(),
											ChoseWaresActivity2.class);
								else
									intent.setClass(getActivity(),
											ChoseWaresActivity.class);

								// 42 is the billtype that refreshData and the goods click path
								// query for.
								intent.putExtra("billtype", 42);

								if (getActivity().getTitle().toString()
										.contains("综合销售")
										|| getActivity().getTitle().toString()
												.contains("配送订单")) {
									// billtype1 88 is added only when the title contains 综合销售 or
									// 配送订单.
									intent.putExtra("billtype1", 88);
								}

								intent.putExtra("style", style);
								intent.putExtra("ctmid", ctmIDString);
								intent.putExtra("ctmname", ctmNameString);
								intent.putExtra("storehouseid", ""
										+ publicValues.getLocalStoreID());
								intent.putExtra("chosebillno", billNo);
								startActivityForResult(intent, 0);
								isOpened = true;
							}
						}
					}
				});

		paymentTotalTextView = (TextView) fragmentPaymentsView
				.findViewById(R.id.tvPaymentTotal);
		detailsListView = (StickyListHeadersListView) fragmentPaymentsView
				.findViewById(R.id.lvDetails);
		// If any goods row already exists from an earlier visit, the display type starts as "good"
		// instead of "cash".
		if (pubUtils.sltGetFieldAsInteger(getActivity(), "tmp_possale",
				"ifnull(count(*),0)", "billtype=?", new String[] { "42" }) > 0) {
			dispType = "good";
		}

		refreshData();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same view instance is returned each time. It must first leave any earlier parent,
		// since adding a view that still has a parent throws IllegalStateException.
		ViewGroup parent = (ViewGroup) fragmentPaymentsView.getParent();
		if (parent != null) {
			parent.removeView(fragmentPaymentsView);
		}
		return fragmentPaymentsView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cursor is closed before the database is released.
		if (detailsCursor != null && detailsCursor.isClosed() == false)
			detailsCursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	private void refreshData() {
		// Ordering by billtype puts cash rows (4) before goods rows (42), whether the column holds
		// numbers or text.
		detailsCursor = db.query("tmp_possale", new String[] { "warename",
				"warespec", "smlsale", "descnum", "totalsale", "billtype",
				"colorname", "wareid", "_id", "warebarcode" }, "billtype=? or billtype = ?",
				new String[] { "4", "42" }, null, null, "billtype", null);
		list.clear();
		totalMoney = 0;
		while (detailsCursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("warename", detailsCursor.getString(0));
			map.put("warespec", detailsCursor.getString(1));
			map.put("smlsale", detailsCursor.getString(2));
			map.put("descnum", detailsCursor.getString(3));
			map.put("totalsale", detailsCursor.getString(4));
			map.put("colorname", detailsCursor.getString(6));
			// billtype, wareid and _id are stored as their integer text, so the click handler can
			// compare with "4" and pass "_id" as a selection argument.
			map.put("billtype", "" + detailsCursor.getInt(5));
			map.put("wareid", "" + detailsCursor.getInt(7));
			map.put("_id", "" + detailsCursor.getInt(8));
			map.put("warebarcode",  detailsCursor.getString(9));
			// For example, cash rows of 10.5 and 3.25 plus a goods row of 99 give a total of
			// 13.75.
			if (detailsCursor.getInt(5) == 4)
				totalMoney += detailsCursor.getDouble(4);
			list.add(map);
		}
		// The cursor is closed once read, because the adapter works from the maps in list.
		if (detailsCursor != null && detailsCursor.isClosed() == false)
			detailsCursor.close();
		// Shown rounded to two places.
		paymentTotalTextView.setText(String.valueOf(pubUtils.round(totalMoney,
				2)));
		// A new adapter and a new click listener replace the old ones on every refresh.
		PayMoneyAdapter adp = new PayMoneyAdapter(getActivity(), list);
		detailsListView.setAdapter(adp);
		detailsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long id) {
				if (list.get(position).get("billtype").equals("4")) {
					// 应收现金 4
					currRecID = id;
					// The dialog's title and starting amount come from the tapped row's text
					// views, not from the map in list.
					final TextView costIdTextView = (TextView) arg1
							.findViewById(R.id.tvCostMoney);
					final TextView costNameTextView = (TextView) arg1
							.findViewById(R.id.tvCostName);
					AlertDialog.Builder custom_editprice_dialog = new AlertDialog.Builder(
							getActivity(), AlertDialog.THEME_HOLO_LIGHT);
					custom_editprice_dialog.setTitle("费用类型：" + costNameTextView.getText().toString());
					final View view = LayoutInflater.from(getActivity())
							.inflate(R.layout.inputbox, null);
					custom_editprice_dialog.setView(view);
					final EditText inputBoxEditText = (EditText) view
							.findViewById(R.id.etInputText);
					inputBoxEditText.setText(costIdTextView.getText()
							.toString());
					custom_editprice_dialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String smlsaletxt = inputBoxEditText
											.getText().toString().trim();
									double amount = 0;
									if (!TextUtils.isEmpty(smlsaletxt)) {
										try {
											// Text that is not a number changes nothing.
											amount = Double.parseDouble(smlsaletxt);
										} catch (Exception e) {
											return;
										}
									}
									// Empty input, or any value equal to zero, deletes the row.
									if (amount == 0) {
										db.delete("tmp_possale", "_id=?",
												new String[] { currRecID + "" });
									} else {
										ContentValues cv = new ContentValues();
										cv.put("totalsale", amount);
										db.update("tmp_possale", cv, "_id=?",
												new String[] { currRecID + "" });
									}
									// Reloads so the edited or removed row and the new total
									// appear.
									refreshData();
								}
							});
					custom_editprice_dialog.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					custom_editprice_dialog.show();
				} else {
					// With permission "158" and edit type 2, only the tapped row is read by _id.
					// Otherwise every goods row with the same wareid is read. For example, ware 7
					// with a mark 0 row and a mark 1 row gives both rows here.
					Cursor curs = null;
					if (pubUtils.getPermission(getActivity(), "158",
							publicValues) && publicValues.getEditWareType() == 2)
						curs = db.query("tmp_possale", null, " _id=?",
								new String[] { list.get(position).get("_id") },
								null, null, null, null);
					else
						curs = db.query("tmp_possale",
								null,
								" wareid=? and billtype=?",
								new String[] {"" + list.get(position).get("wareid"), "42" },
								null, null, null, null);
					// If no row matches, nothing opens.
					if (curs.getCount() > 0){
						Intent intent = new Intent(
								getActivity(), EditWare2.class);
					if (pubUtils.getPermission(getActivity(), "158",
							publicValues) && publicValues.getEditWareType() == 2)
						intent.setClass(
								getActivity(),
								EditRepeatWareActivity.class);
					else
						intent.setClass(getActivity(),
								EditWare2.class);
					intent.putExtra("style", style);
						// The date fields stay empty and the gift quantity stays "0.0.0" unless a
						// row of that kind supplies them.
						String productdate = "", fstnumber = "", giftproduct = "",giftfirstnumber="0.0.0" ;
						while (curs.moveToNext()) {
							// The first row fills every field sent to the editor. Every row then
							// sets the regular or the gift quantity and date by its mark, and the
							// last one wins.
							if (curs.isFirst()){
							intent.putExtra("billtype1", 88);
							intent.putExtra("billtype", 42);
							intent.putExtra(
									"costid",
									curs.getString(curs
											.getColumnIndex("colorcode")));
							intent.putExtra(
									"costname",
									curs.getString(curs
											.getColumnIndex("colorname")));
							intent.putExtra(
									"wareid",
									curs.getString(curs
											.getColumnIndex("wareid")));
							intent.putExtra(
									"warecode",
									curs.getString(curs
											.getColumnIndex("warecode")));
							intent.putExtra(
									"warebarcode",
									curs.getString(curs
											.getColumnIndex("warebarcode")));
							intent.putExtra(
									"warename",
									curs.getString(curs
											.getColumnIndex("warename")));
							intent.putExtra(
									"warespec",
									curs.getString(curs
											.getColumnIndex("warespec")));
							intent.putExtra(
									"fstpackgene",
									pubUtils.round(curs.getDouble(curs
											.getColumnIndex("fstpackgene")), 4));
							intent.putExtra(
									"sndpackgene",
									pubUtils.round(curs.getDouble(curs
											.getColumnIndex("sndpackgene")), 4));
							intent.putExtra(
									"fstsale",
									pubUtils.round(curs.getDouble(curs
											.getColumnIndex("fstsale")), 2));
							intent.putExtra(
									"smlsale",
									pubUtils.round(curs.getDouble(curs
											.getColumnIndex("smlsale")), 4));
							// "0.0.0" stays as the regular quantity when no row has mark 0.
							intent.putExtra(
									"fstnumber",
									0+ "."
											+ 0
											+ "." + 0);
							intent.putExtra(
									"totalsale",
									pubUtils.round(curs.getDouble(curs
											.getColumnIndex("totalsale")), 2));
							intent.putExtra(
									"detailmemo",
									curs.getString(curs
											.getColumnIndex("DetailMemo")));

							intent.putExtra("chosebillno", billNo);
							intent.putExtra(
									"smlunit",
									curs.getString(curs
											.getColumnIndex("wareunit")));
							intent.putExtra(
									"fstunit",
									curs.getString(curs
											.getColumnIndex("fstunit")));
							intent.putExtra(
									"sndunit",
									curs.getString(curs
											.getColumnIndex("sndunit")));
							intent.putExtra("ctmid", ctmIDString);
							intent.putExtra("ctmname", ctmNameString);
							intent.putExtra(
									"low_saleprice",
									curs.getString(curs
											.getColumnIndex("lowest_smlbatchprice")));
							intent.putExtra(
									"high_saleprice",
									curs.getString(curs
											.getColumnIndex("highest_smlbatchprice")));
							intent.putExtra(
									"stocknum",
									curs.getString(curs
											.getColumnIndex("fststocknum")));
							intent.putExtra(
									"normalsmlsale",
									pubUtils.round(curs.getDouble(curs
											.getColumnIndex("normalsmlsale")), 4));
							}
							// A mark of 0 means a regular line: its quantity and date are sent as
							// is. Any other mark is a gift row, whose values go to the gift fields.
							if (curs.getInt(curs
									.getColumnIndex("mark")) == 0) {
								intent.putExtra(
										"fstnumber",
										curs.getString(curs
												.getColumnIndex("fstnumber")));
								productdate = curs.getString(curs
										.getColumnIndex("productdate"));
							} else {
								fstnumber = curs.getString(curs
								.getColumnIndex("fstnumber"));
								giftproduct = curs.getString(curs
										.getColumnIndex("productdate"));									
							}
						}
						// An empty gift quantity, whether from no gift row or a blank value, keeps
						// the "0.0.0" default.
						if(!fstnumber.equals(""))
							giftfirstnumber = fstnumber;
					    intent.putExtra("productdate", productdate);
					    intent.putExtra("giftproduct", giftproduct);
					    intent.putExtra("giftfstnumber", giftfirstnumber);
						intent.putExtra(
								"isNew",
								false);
						// The _id always comes from the tapped row, even when several rows were
						// read for the same ware.
						intent.putExtra("_id", list.get(position).get("_id"));
						startActivity(intent);
						curs.close();
					}
				}

			}
		});
	}

	// 选择商品后返回
	@Override
	public void onResume() {
		// Shows rows added or changed by the launched activities, then clears isOpened so the
		// radio buttons can launch again.
		refreshData();
		isOpened = false;
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both buttons are unchecked because the group's listener fires only on a change, so the
		// same choice can then be tapped again.
		cashRadioButton.setChecked(false);
		goodsRadioButton.setChecked(false);
		if (data != null) {
			// rtntype is read only when the result carries an intent. With no intent the list is
			// still reloaded by onResume, which runs after this callback.
			dispType = data.getStringExtra("rtntype").toString();
			refreshData();
		}
	}

	// 保存客户id和名称
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore the customer without reading the header button's tag.
		outState.putString("ctmid", ctmIDString);
		outState.putString("ctmname", ctmNameString);
	}

}
