/*
 * Shows the wares of bill type 553 stored in the local tmp_possale table for one customer, and
 * lets the user add wares or open one for editing. onCreate reads the customer ID and name from
 * the host activity's header tag, opens the shared database, wires the buttons and fills the list
 * once. Tapping a row gathers all of that ware's rows into an Intent for EditWare2. Each onResume
 * runs RefreshList, which re-queries the table, rebuilds the shared list and adapter, restores the
 * tapped position through currPosition and recomputes the total. onDestroy closes the held cursor
 * and releases the database.
 */
package com.midalor.androidversion.fragment;

import android.app.ProgressDialog;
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
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.EditWare2;
import com.midalor.androidversion.R;
import com.midalor.androidversion.SaleRtnWaresAdapter;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentSameChange extends Fragment {
	private View fragmentSaleView;
	private CrashApplication publicValues;

	/**
	 * parentSaveTextView is the host activity's header view, used here only for the customer tag
	 * it carries.
	 */
	private TextView parentSaveTextView,saleTotalTextView;

	private ListView lvSaleWares;
	private SQLiteDatabase db;

	private Cursor wareCursor;

	private String ctmIDString,ctmNameString;

	private Button choseWareButton,btnChoseOrder;

	/**
	 * Row maps keyed by column name, with every value stored as a string. Entry i matches list row
	 * i, so the click handler finds wareid by position. onCreate, the click handler and
	 * RefreshList.onPostExecute all touch it on the UI thread.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once here rather than in onCreateView. The view pager is passed only as the
		// layout parent for its LayoutParams and the view is not attached (false); onCreateView
		// returns this same view each time.
		fragmentSaleView = getActivity().getLayoutInflater().inflate(
				R.layout.framesale2,
				(ViewGroup) getActivity().findViewById(R.id.mo_viewpager),
				false);
		parentSaveTextView = (TextView) getActivity().findViewById(R.id.header_right_tv);
		publicValues = (CrashApplication) getActivity().getApplication();
		// 标签格式为 "客户ID,客户名称"
		String[] id = parentSaveTextView.getTag().toString().split("\\,");
		ctmIDString = id[0];
		ctmNameString = id[1];

		// Every query below and in RefreshList uses this handle, and it stays open until onDestroy
		// calls closeDatabase.
		db = DatabaseManager.getInstance().openDatabase();

		saleTotalTextView = (TextView) fragmentSaleView.findViewById(R.id.tvSaleTotal);

		choseWareButton = (Button) fragmentSaleView.findViewById(R.id.btnChoseWares);

		btnChoseOrder = (Button)fragmentSaleView.findViewById(R.id.btnChoseOrder);
		btnChoseOrder.setVisibility(View.GONE);
		fragmentSaleView.findViewById(R.id.btnScancode).setVisibility(View.GONE);
				
		choseWareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(getActivity(), ChoseWaresActivity.class);
				// 553 matches the bill type that every query in this class filters on.
				it.putExtra("billtype", 553);
				it.putExtra("ctmid", ctmIDString);
				it.putExtra("ctmname", ctmNameString);
				it.putExtra("storehouseid", "" + publicValues.getLocalStoreID());
				startActivity(it);
			}
		});
		// 有菜单选项填加
		this.setHasOptionsMenu(true);

		lvSaleWares = (ListView) fragmentSaleView.findViewById(R.id.lvSaleWares);

		lvSaleWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				Cursor currCursor;
				
				String seleString = list.get(position).get("wareid");
				// Fetches every row for the tapped ware, largest smlsale first. The first row is
				// therefore the highest-priced line, and any later rows carry equal or smaller
				// unit prices, such as zero.
				currCursor = db.query("tmp_possale", null, " wareid=? and billtype =?", new String[] { seleString ,"553"}, null, null, "smlsale desc",
						null);
				// Remembered so RefreshList can reselect this row once the edit screen closes and
				// onResume runs.
				currPosition = position;

				if (currCursor.getCount() > 0) {
					Intent it = new Intent(getActivity(), EditWare2.class);
					String giftfstnumber = "";
					String detailmemo = "";
					String chosebillno = "";
					 while(currCursor.moveToNext()){
						// The first row supplies all the ware details. If even its smlsale is 0,
						// its whole quantity is sent as giftfstnumber and fstnumber is set to
						// "0.0.0".
						if(currCursor.isFirst()){
						it.putExtra("billtype",
								currCursor.getInt(currCursor.getColumnIndex("billtype")));
						it.putExtra("wareid",
								currCursor.getString(currCursor.getColumnIndex("wareid")));
						it.putExtra("warecode",
								currCursor.getString(currCursor.getColumnIndex("warecode")));
						it.putExtra("warebarcode",
								currCursor.getString(currCursor
										.getColumnIndex("warebarcode")));
						it.putExtra("warename",
								currCursor.getString(currCursor
										.getColumnIndex("warename")));
						it.putExtra("warespec",
								currCursor.getString(currCursor
										.getColumnIndex("warespec")));
						it.putExtra("fstpackgene",
								pubUtils.round(currCursor.getDouble(currCursor
										.getColumnIndex("fstpackgene")), 4));
						it.putExtra("sndpackgene",
								pubUtils.round(currCursor.getDouble(currCursor
										.getColumnIndex("sndpackgene")), 4));
						it.putExtra("fstsale",
								pubUtils.round(currCursor.getDouble(currCursor
										.getColumnIndex("fstsale")), 2));
						it.putExtra("smlsale",
								pubUtils.round(currCursor.getDouble(currCursor
										.getColumnIndex("smlsale")), 4));
						if(currCursor.getDouble(currCursor
								.getColumnIndex("smlsale")) == 0){
							it.putExtra("fstnumber","0.0.0");
							giftfstnumber = currCursor.getString(currCursor
										.getColumnIndex("fstnumber"));
						}else{
							it.putExtra("fstnumber",
									currCursor.getString(currCursor
											.getColumnIndex("fstnumber")));
						}
						it.putExtra("totalsale",
								pubUtils.round(currCursor.getDouble(currCursor
										.getColumnIndex("totalsale")), 2));
						detailmemo = TextUtils.isEmpty(currCursor.getString(currCursor
								.getColumnIndex("DetailMemo"))) ? ("") : (currCursor
								.getString(currCursor.getColumnIndex("DetailMemo")));
						chosebillno = TextUtils.isEmpty(currCursor.getString(currCursor
								.getColumnIndex("chosebillno"))) ? ("") : (currCursor
								.getString(currCursor.getColumnIndex("chosebillno")));

						it.putExtra("smlunit",
								currCursor.getString(currCursor
										.getColumnIndex("wareunit")));
						it.putExtra("fstunit",
								currCursor.getString(currCursor
										.getColumnIndex("fstunit")));
						it.putExtra("sndunit",
								currCursor.getString(currCursor
										.getColumnIndex("sndunit")));
						it.putExtra("ctmid", ctmIDString);
						it.putExtra("ctmname", ctmNameString);

						it.putExtra(
								"low_saleprice",
								currCursor.getString(currCursor
										.getColumnIndex("lowest_smlbatchprice")));
						it.putExtra(
								"high_saleprice",
								currCursor.getString(currCursor
										.getColumnIndex("highest_smlbatchprice")));

						it.putExtra("normalsmlsale",
								pubUtils.round(currCursor.getDouble(currCursor
										.getColumnIndex("normalsmlsale")), 4));
						it.putExtra(
								"stocknum",
								TextUtils.isEmpty(currCursor.getString(currCursor
										.getColumnIndex("fststocknum"))) ? ("") : (currCursor
										.getString(currCursor
												.getColumnIndex("fststocknum"))));
					}
					else{
						// Each later row overwrites giftfstnumber, so with several extra rows only
						// the last one read is passed on. The memo and chosebillno come from the
						// first row that has a non-empty value.
						giftfstnumber = currCursor.getString(currCursor.getColumnIndex("fstnumber"));
						if(TextUtils.isEmpty(detailmemo)){
							detailmemo = TextUtils.isEmpty(currCursor.getString(currCursor
									.getColumnIndex("DetailMemo"))) ? ("") : (currCursor
									.getString(currCursor.getColumnIndex("DetailMemo")));
						}
						if(TextUtils.isEmpty(chosebillno)){
							chosebillno = TextUtils.isEmpty(currCursor.getString(currCursor
									.getColumnIndex("chosebillno"))) ? ("") : (currCursor
									.getString(currCursor.getColumnIndex("chosebillno")));
						}
					}
				}
					// If no later row set a gift quantity and the first row's price was non-zero,
					// giftfstnumber is still empty and becomes "0.0.0".
					it.putExtra("giftfstnumber", giftfstnumber.equals("") ? "0.0.0" : giftfstnumber);
					it.putExtra("detailmemo", detailmemo);
					it.putExtra("chosebillno", chosebillno);
					// Closed on both branches because this cursor belongs to the click alone.
					currCursor.close();

					startActivity(it);
				} else {
					currCursor.close();
				}
			}
		});

		// Kept in wareCursor instead of being closed here. RefreshList closes it when it swaps in
		// a new result, and onDestroy closes whatever cursor the field holds.
		wareCursor = db.query("tmp_possale", null, "billtype = ?",
				new String[] { "553" }, null, null, null, null);
		list.clear();
		while (wareCursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The "" + concatenation turns a null column into the text "null".
			map.put("billtype",
					"" + wareCursor.getInt(wareCursor.getColumnIndex("billtype")));
			map.put("warename",
					"" + wareCursor.getString(wareCursor.getColumnIndex("warename")));
			map.put("warespec", "" + wareCursor.getString(wareCursor
					.getColumnIndex("warespec")));
			map.put("smlsale",
					"" + wareCursor.getString(wareCursor.getColumnIndex("smlsale")));
			map.put("descnum",
					"" + wareCursor.getString(wareCursor.getColumnIndex("descnum")));
			map.put("totalsale", ""
					+ wareCursor.getString(wareCursor.getColumnIndex("totalsale")));
			map.put("wareid",
					"" + wareCursor.getString(wareCursor.getColumnIndex("wareid")));
			list.add(map);
		}
		SaleRtnWaresAdapter adapter = new SaleRtnWaresAdapter(getActivity(),
				list);
		lvSaleWares.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A View can have only one parent. Because fragmentSaleView outlives each view creation,
		// it is detached from any earlier container before being returned; otherwise adding it
		// again would throw.
		ViewGroup p = (ViewGroup) fragmentSaleView.getParent();
		if (p != null) {
			p.removeView(fragmentSaleView);
		}
		return fragmentSaleView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the cursor last held in wareCursor before the database is released.
		wareCursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	@Override
	public void onResume() {
		// The refresh runs later. The selection is applied in onPostExecute, to the new adapter.
		new RefreshList().execute();
		super.onResume();
	}
	
	private class RefreshList extends AsyncTask<Void, Void, Cursor>{

		@Override
		protected Cursor doInBackground(Void... params) {
			// Runs on a worker thread and only performs the query. All list and view work waits
			// for onPostExecute, which runs on the UI thread.
			Cursor wareCursor = db.query("tmp_possale", null, "billtype =?",
					new String[] { "553" }, null, null, null,
					null);
			return wareCursor;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			list.clear();
			while (result.moveToNext())
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("billtype",
						""
								+ result.getInt(result.getColumnIndex("billtype")));
				map.put("warename",
						""
								+ result.getString(result
										.getColumnIndex("warename")));
				map.put("warespec",
						""
								+ result.getString(result
										.getColumnIndex("warespec")));
				map.put("smlsale",
						""
								+ result.getString(result
										.getColumnIndex("smlsale")));
				map.put("descnum",
						""
								+ result.getString(result
										.getColumnIndex("descnum")));
				map.put("totalsale",
						""
								+ result.getString(result
										.getColumnIndex("totalsale")));
				map.put("wareid",
						""
								+ result.getString(result
										.getColumnIndex("wareid")));
				list.add(map);
			}
			SaleRtnWaresAdapter adapter = new SaleRtnWaresAdapter(
					getActivity(), list);
			lvSaleWares.setAdapter(adapter);
			// A currPosition of 0 means no row was tapped, or row 0 was, so the list jumps to its
			// last row. For example, if row 5 was tapped and 3 rows remain, row 2 is selected. The
			// value is then reset to 0.
			if(currPosition == 0){
				lvSaleWares.setSelection(lvSaleWares.getCount() - 1);
			}else{
				if(lvSaleWares.getCount() > currPosition){
					lvSaleWares.setSelection(currPosition);
				}else{
					lvSaleWares.setSelection(lvSaleWares.getCount() - 1);
				}
				currPosition = 0;
			}
			// The previous cursor is closed before the field takes the new one; the new one is
			// itself closed after the sum below.
			wareCursor.close();

			wareCursor = result;
			int totalSaleIndex = result.getColumnIndex("totalsale");

			// Sums totalsale over every row, starting with moveToFirst because the loop above left
			// the cursor past the last row. For example, 12.5 and 7.25 give 19.75, which is then
			// passed through pubUtils.round with 2.
			double saleTotal = 0.00;
			if (result.getCount() > 0) {
				result.moveToFirst();
				saleTotal = result.getDouble(totalSaleIndex);
				while (result.moveToNext()) {
					saleTotal += result.getDouble(totalSaleIndex);
				}
			}
			result.close();
			saleTotalTextView.setText(String
					.valueOf(pubUtils.round(saleTotal, 2)));
		}
	}
	private ProgressDialog pd;
	/**
	 * Index of the row last tapped, where 0 also stands for "none". The click handler sets it, and
	 * RefreshList reads it and resets it.
	 */
	private int currPosition = 0;

}
