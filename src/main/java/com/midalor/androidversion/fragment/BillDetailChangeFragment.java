/*
 * Lists the goods lines of one bill from bill_possale_d in a RecyclerView through ChangeAdapter,
 * and shows the collected bill memos in tvMemo. onCreate inflates the view once and takes the bill
 * ID from saved state or from the tag on the parent activity's print button. It then opens the
 * shared database and calls initData. onResume calls initData again, so the list is rebuilt
 * whenever the fragment resumes. initData turns each row into a string map, marks the first row of
 * each group as a header and installs a fresh adapter. The database opened in onCreate is released
 * through DatabaseManager in onDestroy.
 */
package com.midalor.androidversion.fragment;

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
import android.widget.Button;
import android.widget.TextView;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.adapter.ChangeAdapter;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillDetailChangeFragment extends Fragment{
	private SQLiteDatabase db;
	private CrashApplication publicValues;	
	//Activity的父布局是这个，现在未知ViewPager，为了能够从父布局中取出ViewPager
	private View fragmentSaleView;
	private TextView tvMemo;
	private String memo = "";
	//父界面的打印按钮
	private Button parentBtnPrint;
	private String currBillID;
	private RecyclerView rcvChange;

	/**
	 * Row maps handed to ChangeAdapter. initData clears and refills this same list on each call
	 * rather than replacing it.
	 */
	ArrayList< HashMap< String,String > > list = new ArrayList< HashMap< String , String>>();

	private List<String> proda = new ArrayList<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fragmentSaleView = getActivity().getLayoutInflater().
				           inflate(R.layout.billdetail_change_fragment_layout,
				           (ViewGroup)getActivity().findViewById(R.id.mo_viewpager), false);
		
		parentBtnPrint = (Button) getActivity().findViewById(R.id.mo_btnPrint);
		tvMemo = (TextView) fragmentSaleView.findViewById(R.id.tv_memo);
		// After recreation the saved ID is used. Otherwise the print button's tag must already
		// hold the bill ID; a null tag makes toString throw.
		if (savedInstanceState != null){  	
	    	currBillID = savedInstanceState.getString("billid");
	    }else{
	    	currBillID = parentBtnPrint.getTag().toString();	    	
	    }
		rcvChange = (RecyclerView) fragmentSaleView.findViewById(R.id.rcv_change);
		rcvChange.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL, 1, Color.LTGRAY));
		publicValues = (CrashApplication)getActivity().getApplication();	
		// Opened here and released in onDestroy, so the two calls stay paired over the fragment's
		// life.
		db = DatabaseManager.getInstance().openDatabase();

		initData();
	}

	private void initData(){
		memo = "";
		// Permission code "155" is checked on every load, and the result is passed to the adapter
		// as its last argument.
		boolean isVisible = pubUtils.getPermission(getActivity(),"155",publicValues);

		// Positions in this select list are the indexes used below: 3 is billtype, 9 is wareunit
		// (stored under smlunit), 18 is Memo and 20 is billmemo. Ordering by billtype keeps the
		// 551 rows and the 552 rows contiguous. That lets header detection compare each row with
		// the previous one only.
		String sql = "select wareid,warename,productdate,billtype,warecode,warebarcode,warespec,fstunit,sndunit,wareunit," +
				"fstpackgene,sndpackgene,fstsale,smlsale,Normal_SmlSale,fstnumber,totalsale,sizecode,Memo,descnum,billmemo " +
				" from bill_possale_d where billtype in (551,552) and id = ? order by billtype";

		Cursor waresCursor = db.rawQuery(sql, new String[]{currBillID});
		list.clear();
		HashMap<String,String> hashMap;
		// flag holds the previous row's billtype. The query returns only 551 and 552, so -1 never
		// matches and the first row always starts a group. Example: billtypes 551, 551, 552 give
		// isheader true, false, true, and the billmemo of the first and third rows is appended to
		// memo after a space.
		int flag = -1;
		while (waresCursor.moveToNext()){
			hashMap = new HashMap<>();
			int billtype = waresCursor.getInt(3);
			if (billtype != flag ){
				//取得billmemo
				memo = memo +" "+ waresCursor.getString(20);
				hashMap.put("isheader","true");
			}else{
				hashMap.put("isheader","false");
			}
			flag = billtype;
			hashMap.put("billtype",""+billtype);
			hashMap.put("wareid",""+waresCursor.getInt(0));
			hashMap.put("warecode",waresCursor.getString(4));
			hashMap.put("warebarcode",waresCursor.getString(5));
			hashMap.put("warename",waresCursor.getString(1));
			hashMap.put("warespec",waresCursor.getString(6));
			hashMap.put("fstpackgene",""+waresCursor.getDouble(10));
			hashMap.put("sndpackgene",""+waresCursor.getDouble(11));

			hashMap.put("fstsale",""+waresCursor.getDouble(12));
			hashMap.put("smlsale",""+waresCursor.getDouble(13));

			hashMap.put("smlunit",waresCursor.getString(9));
			hashMap.put("fstunit",waresCursor.getString(7));
			hashMap.put("sndunit",waresCursor.getString(8));
			hashMap.put("productdate",waresCursor.getString(2));
			hashMap.put("fstnumber",waresCursor.getString(15));
			hashMap.put("sizecode",waresCursor.getString(17));
			hashMap.put("descnum",waresCursor.getString(19));
			hashMap.put("totalsale",""+waresCursor.getDouble(16));
			//Memo明细单备注
			String billmemo = waresCursor.getString(18);
			if(TextUtils.isEmpty(billmemo)){
				hashMap.put("detailmemo", "");
			}else{
				hashMap.put("detailmemo", waresCursor.getString(18));
			}

			list.add(hashMap);
		}
		waresCursor.close();

		// The second pass covers billtype 554 rows, each left-joined to the 553 rows of the same
		// bill with the same wareid and sizecode. The joined 553 productdate becomes giftproduct
		// and is null when no such row exists. A 554 row that matches several 553 rows appears
		// once per match. Both placeholders take the same bill ID.
		String sql1 = "select t.wareid,warename,t.productdate,w.productdate,warecode," +
				"warebarcode,warespec,fstunit,sndunit,wareunit," +
				"fstpackgene,sndpackgene,fstsale,smlsale," +
				"Normal_SmlSale,fstnumber,totalsale,t.sizecode," +
				"Memo,descnum,billmemo" +
				" from bill_possale_d t left join (select wareid,productdate,sizecode from " +
				"bill_possale_d where billtype = 553 and id = ?) w " +
				"on w.wareid =t.wareid and w.sizecode = t.sizecode where billtype = 554 and id = ?";
		Cursor waresCursor1 = db.rawQuery(sql1, new String[]{currBillID, currBillID});

		while (waresCursor1.moveToNext()){
			hashMap = new HashMap<>();
			// Only the first row of this pass is a header, and its billmemo is appended after two
			// spaces. Every row of this pass is stored with billtype "553", whatever its own type.
			if (waresCursor1.isFirst()){
				if (memo != null){
					memo = memo+"  "+waresCursor1.getString(20);
				}
				hashMap.put("isheader","true");
			}else{
				hashMap.put("isheader","false");
			}
			hashMap.put("billtype","553");
			hashMap.put("wareid",""+waresCursor1.getInt(0));
			hashMap.put("warecode",waresCursor1.getString(4));
			hashMap.put("warebarcode",waresCursor1.getString(5));
			hashMap.put("warename",waresCursor1.getString(1));
			hashMap.put("warespec",waresCursor1.getString(6));
			hashMap.put("fstpackgene",""+waresCursor1.getDouble(10));
			hashMap.put("sndpackgene",""+waresCursor1.getDouble(11));

			hashMap.put("fstsale",""+waresCursor1.getDouble(12));
			hashMap.put("smlsale",""+waresCursor1.getDouble(13));

			hashMap.put("smlunit",waresCursor1.getString(9));
			hashMap.put("fstunit",waresCursor1.getString(7));
			hashMap.put("sndunit",waresCursor1.getString(8));
			hashMap.put("productdate",waresCursor1.getString(2));
			hashMap.put("giftproduct",waresCursor1.getString(3));
			hashMap.put("fstnumber",waresCursor1.getString(15));
			hashMap.put("sizecode",waresCursor1.getString(17));
			hashMap.put("descnum",waresCursor1.getString(19));
			hashMap.put("totalsale",""+waresCursor1.getDouble(16));
			//Memo明细单备注
			String billmemo = waresCursor1.getString(18);
			if(TextUtils.isEmpty(billmemo)){
				hashMap.put("detailmemo", "");
			}else{
				hashMap.put("detailmemo", waresCursor1.getString(18));
			}

			list.add(hashMap);
		}
		waresCursor1.close();

		// A new layout manager and adapter are installed on each call, so a resume replaces
		// whatever the previous load displayed.
		rcvChange.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false));
		ChangeAdapter adapter = new ChangeAdapter(getActivity(),list,isVisible);
		rcvChange.setAdapter(adapter);
		tvMemo.setText(memo);
	}
	
	/**
	 * The view is built once in onCreate and reused whenever the view is recreated. Detaching it
	 * from its old parent first avoids the IllegalStateException Android raises when a view that
	 * already has a parent is added again.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		//如果过去的父布局存在，清除父布局
		ViewGroup parent = (ViewGroup)fragmentSaleView.getParent();
		if(parent != null){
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the bill ID lets onCreate recover it after recreation without reading the print
		// button's tag.
		outState.putString("billid", currBillID);
	}
	
	@Override
	public void onResume() {
		// Reloads the rows from the database whenever the fragment resumes. On first display this
		// repeats the load already done in onCreate.
		initData();
		super.onResume();
	}
}
