/*
 * Shows the current bill's change lines from the tmp_possale table in a list and opens an edit
 * screen for the row the user taps. onCreate inflates the view once, opens the shared database and
 * reads the customer and bill context from the arguments. It then calls initView to wire the list
 * and two buttons, and initData to query and bind the rows. onResume calls initData again, so the
 * list reflects edits made in the activities this fragment starts. onDestroy closes the database
 * handle that onCreate opened.
 */
package com.midalor.androidversion.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.EditWare2;
import com.midalor.androidversion.R;
import com.midalor.androidversion.activity.ChoseWareSameChangeActivity;
import com.midalor.androidversion.activity.DifChangeActivity;
import com.midalor.androidversion.activity.EditRepeatWareActivity;
import com.midalor.androidversion.activity.EditSameChangeWareActivity;
import com.midalor.androidversion.adapter.ChangeAdapter;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentChange extends Fragment {

	/**
	 * Inflated once in onCreate rather than in onCreateView, so the same instance is returned each
	 * time the fragment's view is recreated.
	 */
	private View fragmentSaleView;

	private CrashApplication publicValues;
	private SQLiteDatabase db;

	private String chosedBillNO;
	/**
	 * Customer id and name are taken from the comma-separated "ctminfo" argument; they stay null
	 * if no arguments were given.
	 */
	private String ctmIDString;
	private String ctmNameString;
	private int currBillType;

	private RecyclerView rcvChange;
	/**
	 * Rows for the adapter, one string map per line; the click handler indexes it by adapter
	 * position, so initData refills this same list in place.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	/**
	 * Defaults to 0; the value 25 makes the stock lookup sum all batches of a ware instead of
	 * matching a production date.
	 */
	private int saleorder = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater factory = getActivity().getLayoutInflater(); // 获取布局文件夹下的视图组
		// The container is only used for layout parameters, because attachToRoot is false.
		ViewGroup hoster = (ViewGroup) getActivity().findViewById(R.id.mo_viewpager);// 获取ViewPager容器
		fragmentSaleView = factory.inflate(R.layout.frament_change_layout, hoster, false); // 初始化fragmentSaleView，将布局展开为一个视图

		publicValues = (CrashApplication) getActivity().getApplication(); // 获取会话变量
		// Paired with the closeDatabase call in onDestroy.
		db = DatabaseManager.getInstance().openDatabase();

		// 获取销售界面数据
		Bundle bundle = getArguments();
		if (null != bundle) {
			saleorder = bundle.getInt("saleorder", 0);
			chosedBillNO = bundle.getString("chosebillno");
			// "ctminfo" must hold at least three parts (id, name, bill type); for example "12,Shop
			// A,3" gives id "12", name "Shop A" and type 3. Fewer parts throw an index error.
			String[] arrInfo = bundle.getString("ctminfo").split("\\,");
			ctmIDString = arrInfo[0];
			ctmNameString = arrInfo[1];
			currBillType = pubUtils.getInt(arrInfo[2]);
		}

		// initView must run first, because initData sets the layout manager and adapter on
		// rcvChange.
		initView();
		initData();
	}

	private void initData() {

		// Permission "155" is passed to the adapter and also decides how stock is looked up when a
		// row is opened.
		final boolean hasPermission = pubUtils.getPermission(getActivity(), "155", publicValues);

		StringBuilder builder = new StringBuilder();
		builder.append("select wareid,warename,productdate,billtype,warecode,warebarcode,warespec,fstunit,sndunit,wareunit,")
				.append("fstpackgene,sndpackgene,fstsale,smlsale,normalsmlsale,fstnumber,totalsale,sizecode,DetailMemo,descnum ")
				.append(" from tmp_possale where billtype in (").append(551).append(",")
				.append(552).append(") order by billtype");
		// Ordering by billtype keeps rows of the same type together, which the header detection
		// below relies on.
		Cursor cursor = db.rawQuery(builder.toString(), null);
		// Cleared because onResume calls initData again on the same list.
		list.clear();
		// Starts at -1 so the first row is always a header; types 551, 551, 552 give isheader
		// true, false, true.
		int tempbillType = -1;
		while (cursor.moveToNext()) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			int billType = cursor.getInt(3);
			if (billType != tempbillType) {
				hashMap.put("isheader", "true");
			} else {
				hashMap.put("isheader", "false");
			}
			// All values are stored as strings; doubles keep their decimal form, so 12 becomes
			// "12.0".
			hashMap.put("billtype", billType + "");
			hashMap.put("wareid", cursor.getInt(0) + "");
			hashMap.put("warecode", cursor.getString(4));
			hashMap.put("warebarcode", cursor.getString(5));
			hashMap.put("warename", cursor.getString(1));
			hashMap.put("warespec", cursor.getString(6));
			hashMap.put("fstpackgene", cursor.getDouble(10) + "");
			hashMap.put("sndpackgene", cursor.getDouble(11) + "");
			hashMap.put("normalsmlsale", cursor.getDouble(14) + "");
			hashMap.put("fstsale", cursor.getDouble(12) + "");
			hashMap.put("smlsale", cursor.getDouble(13) + "");
			hashMap.put("smlunit", cursor.getString(9));
			hashMap.put("fstunit", cursor.getString(7));
			hashMap.put("sndunit", cursor.getString(8));

			hashMap.put("productdate", cursor.getString(2));
			hashMap.put("fstnumber", cursor.getString(15));
			hashMap.put("sizecode", cursor.getString(17));
			hashMap.put("descnum", cursor.getString(19));
			hashMap.put("totalsale", cursor.getDouble(16) + "");
			// A null or empty memo is stored as "" so later readers never get null for this key.
			hashMap.put("detailmemo", TextUtils.isEmpty(cursor.getString(18)) ? "" : cursor.getString(18));

			list.add(hashMap);
			tempbillType = billType;
		}
		cursor.close();

		// 查询554类商品，并关联553类商品的生产日期
		StringBuilder giftBuilder = new StringBuilder();
		// The left join keeps every 554 row even without a matching 553 row, in which case the
		// joined date (giftproduct) is null. If several 553 rows share the wareid and sizecode,
		// the 554 row appears once per match.
		giftBuilder
				.append("select t.wareid,warename,t.productdate,w.productdate,warecode,warebarcode,warespec,fstunit,sndunit,wareunit,")
				.append("fstpackgene,sndpackgene,fstsale,smlsale,normalsmlsale,fstnumber,totalsale,t.sizecode,DetailMemo,descnum ")
				.append(" from tmp_possale t left join (select wareid,productdate,sizecode from tmp_possale where billtype = ")
				.append(553).append(" ) w ")
				.append("on w.wareid =t.wareid and w.sizecode = t.sizecode ").append("where billtype = ")
				.append(554);

		Cursor cursor2 = db.rawQuery(giftBuilder.toString(), null);
		while (cursor2.moveToNext()) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			// All 554 rows form one group, so only the first row is marked as a header.
			if (cursor2.isFirst()) {
				hashMap.put("isheader", "true");
			} else {
				hashMap.put("isheader", "false");
			}
			// Tagged as 553 rather than 554 so that intentToEditware sends these rows to
			// EditSameChangeWareActivity.
			hashMap.put("billtype", 553 + "");
			hashMap.put("wareid", cursor2.getInt(0) + "");
			hashMap.put("warecode", cursor2.getString(4));
			hashMap.put("warebarcode", cursor2.getString(5));
			hashMap.put("warename", cursor2.getString(1));
			hashMap.put("warespec", cursor2.getString(6));
			hashMap.put("fstpackgene", cursor2.getDouble(10) + "");
			hashMap.put("sndpackgene", cursor2.getDouble(11) + "");
			hashMap.put("normalsmlsale", cursor2.getDouble(14) + "");
			hashMap.put("fstsale", cursor2.getDouble(12) + "");
			hashMap.put("smlsale", cursor2.getDouble(13) + "");
			hashMap.put("smlunit", cursor2.getString(9));
			hashMap.put("fstunit", cursor2.getString(7));
			hashMap.put("sndunit", cursor2.getString(8));
			hashMap.put("productdate", cursor2.getString(2));
			hashMap.put("giftproduct", cursor2.getString(3));
			hashMap.put("fstnumber", cursor2.getString(15));
			hashMap.put("sizecode", cursor2.getString(17));
			hashMap.put("descnum", cursor2.getString(19));
			hashMap.put("totalsale", cursor2.getDouble(16) + "");
			hashMap.put("detailmemo", TextUtils.isEmpty(cursor2.getString(18)) ? "" : cursor2.getString(18));

			list.add(hashMap);
		}
		cursor2.close();

		rcvChange.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

		// A new adapter over the same list is built on every call, so the display always matches
		// the freshly queried rows.
		ChangeAdapter changeAdapter = new ChangeAdapter(getActivity(), list, hasPermission);
		changeAdapter.setOnItemClickListener(new ChangeAdapter.OnItemClickListener() {

			@Override
			public void OnItemClickListener(View view, int position) {
				// 跳转到商品编辑界面
				intentToEditware(list.get(position), hasPermission);
			}
		});
		rcvChange.setAdapter(changeAdapter);

	}

	/**
	 * Picks the edit activity from the row's bill type and permissions, works out the stock text
	 * for the ware, and forwards the row's fields plus the customer and bill context.
	 */
	private void intentToEditware(HashMap<String, String> hashMap, boolean hasPermission) {
		Intent intent = new Intent();

		String stocknum = "";
		int billType = pubUtils.getInt(hashMap.get("billtype"));
		if (billType == 553) {

			intent.setClass(this.getActivity(), EditSameChangeWareActivity.class);
		} else {
			// Rows other than 553 go to EditRepeatWareActivity only when permission "158" is
			// granted and the edit ware type is 2; otherwise they go to EditWare2.
			if (pubUtils.getPermission(getActivity(), "158", publicValues) && publicValues.getEditWareType() == 2) {
				intent.putExtra("isNew", false);
				intent.setClass(this.getActivity(), EditRepeatWareActivity.class);
			} else {
				intent.setClass(this.getActivity(), EditWare2.class);
			}
			intent.putExtra("giftfstnumber", "0.0.0");

		}

		// With permission "155" and saleorder not 25, stock is read per production date from
		// warebatchtime grouped by ware and date; otherwise it is the sum over all batches of the
		// ware.
		if (hasPermission && saleorder != 25) {
			String productDate = hashMap.get("productdate");
			// If the row has no production date, or no batch of this ware has that date, the
			// lookup uses the group whose production date is empty.
			if (productDate == null || productDate.equals("")
					|| pubUtils.sltGetFieldAsInteger(getActivity(), "warebatchtime", "count(wareid)", "wareid = ? and productdate = ?", new String[] { hashMap.get("wareid"), productDate }) == 0) {
				stocknum = "" + pubUtils.sltGetFieldAsDouble(getActivity(), "(select wareid,sum(stock_num) as stocknum,productdate from warebatchtime group by wareid,productdate)", "stocknum",
						"wareid= ? and productdate = ?", new String[] { hashMap.get("wareid"), "" });
			} else {
				stocknum = "" + pubUtils.sltGetFieldAsDouble(getActivity(), "(select wareid,productdate,sum(stock_num) as stocknum from warebatchtime group by wareid,productdate)", "stocknum",
						"wareid= ? and productdate = ?", new String[] { hashMap.get("wareid"), productDate });
			}
		} else {
			stocknum = "" + pubUtils.sltGetFieldAsDouble(getActivity(), "warebatchtime", "sum(stock_num)", "wareid= ?", new String[] { hashMap.get("wareid") });
		}

		// Turns the raw stock quantity into unit text, using the packing factors rounded to 4
		// places and the three unit names.
		String desNum = pubUtils.getDesNum(pubUtils.getdouble(stocknum), pubUtils.round(pubUtils.getdouble(hashMap.get("fstpackgene")), 4),
				pubUtils.round(pubUtils.getdouble(hashMap.get("sndpackgene")), 4), hashMap.get("fstunit"), hashMap.get("sndunit"), hashMap.get("smlunit"),
				0);

		intent.putExtra("saleorder", saleorder);
		intent.putExtra("billtype", billType);

		intent.putExtra("wareid", hashMap.get("wareid"));
		intent.putExtra("warecode", hashMap.get("warecode"));
		intent.putExtra("warebarcode", hashMap.get("warebarcode"));
		intent.putExtra("warename", hashMap.get("warename"));
		intent.putExtra("warespec", hashMap.get("warespec"));
		// The sale values fstsale and totalsale are rounded to 2 places; packing factors and the
		// other prices are rounded to 4.
		intent.putExtra("fstpackgene", pubUtils.round(pubUtils.getdouble(hashMap.get("fstpackgene")), 4));
		intent.putExtra("sndpackgene", pubUtils.round(pubUtils.getdouble(hashMap.get("sndpackgene")), 4));
		intent.putExtra("normalsmlsale", pubUtils.round(pubUtils.getdouble(hashMap.get("normalsmlsale")), 4));
		intent.putExtra("fstsale", pubUtils.round(pubUtils.getdouble(hashMap.get("fstsale")), 2));
		intent.putExtra("smlsale", pubUtils.round(pubUtils.getdouble(hashMap.get("smlsale")), 4));
		intent.putExtra("fstnumber", hashMap.get("fstnumber"));
		intent.putExtra("productdate", hashMap.get("productdate"));
		intent.putExtra("totalsale", pubUtils.round(pubUtils.getdouble(hashMap.get("totalsale")), 2));
		intent.putExtra("smlunit", hashMap.get("smlunit"));
		intent.putExtra("fstunit", hashMap.get("fstunit"));
		intent.putExtra("sndunit", hashMap.get("sndunit"));
		intent.putExtra("ctmid", ctmIDString);
		intent.putExtra("ctmname", ctmNameString);
		intent.putExtra("sizecode", hashMap.get("sizecode"));
		intent.putExtra("stocknum", desNum);

		intent.putExtra("rtncause", 0);
		// Only rows built from the 554 query carry giftproduct, so it is null for 551 and 552
		// rows.
		intent.putExtra("giftproduct", hashMap.get("giftproduct"));
		intent.putExtra("costid", "0");
		intent.putExtra("costname", "");
		intent.putExtra("detailmemo", hashMap.get("detailmemo"));

		intent.putExtra("chosebillno", chosedBillNO);
		// smlstore carries the raw stock number, while "stocknum" above carries the formatted unit
		// text.
		intent.putExtra("smlstore", stocknum);

		// 使用startActivityForResult 返回后刷新界面
		this.startActivityForResult(intent, 8);

	}

	private void initView() {
		rcvChange = (RecyclerView) fragmentSaleView.findViewById(R.id.rcv_change);
		rcvChange.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL, 1, Color.LTGRAY));

		// Both buttons pass the same bill and customer context; the list is refreshed through
		// onResume when these activities return.
		fragmentSaleView.findViewById(R.id.btn_dif_change).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FragmentChange.this.getActivity(), DifChangeActivity.class);
				intent.putExtra("saleorder", saleorder);
				intent.putExtra("ctmname", ctmNameString);
				intent.putExtra("ctmid", ctmIDString);
				intent.putExtra("chosebillno", chosedBillNO);
				startActivity(intent);
			}
		});
		fragmentSaleView.findViewById(R.id.btn_same_change).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FragmentChange.this.getActivity(), ChoseWareSameChangeActivity.class);
				intent.putExtra("saleorder", saleorder);
				intent.putExtra("ctmid", ctmIDString);
				intent.putExtra("ctmname", ctmNameString);
				intent.putExtra("chosebillno", chosedBillNO);
				startActivity(intent);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// * 解决bug:The specified child already has a parent,you must
		// call removeView() on the child's parent first。
		ViewGroup parent = (ViewGroup) fragmentSaleView.getParent();
		if (parent != null) {
			parent.removeView(fragmentSaleView);
		}
		return fragmentSaleView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DatabaseManager.getInstance().closeDatabase();
	}

	@Override
	public void onResume() {
		// Reloading here refreshes the list after returning from the edit screens started with
		// request code 8 and from the button activities.
		initData();
		super.onResume();
	}

}
