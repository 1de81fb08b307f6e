/*
 * Shows the billtype 22 goods lines of one bill in a ListView through SaleRtnWaresAdapter,
 * together with their rounded total and one segment of a memo passed in the fragment arguments.
 * All the work happens once in onCreate. The view is inflated, the bill ID comes from saved state
 * or the activity's print button tag, and the rows are read, mapped to strings and summed. The
 * cursor and the database stay open until onDestroy closes both.
 */
package com.midalor.androidversion.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.R;
import com.midalor.androidversion.SaleRtnWaresAdapter;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

public class BillDetailSpecailSaleFragment extends Fragment{
	private SQLiteDatabase db;
	private Cursor wareCursor; //货物信息表		
	private TextView saleTotalTextView; //销售金额合计
	private ListView waresListView; //货物列表
	//Activity的父布局是这个，现在未知ViewPager，为了能够从父布局中取出ViewPager
	private View fragmentSaleView;
	private TextView tvMemo;	
	//父界面的打印按钮
	private Button parentBtnPrint;
	/**
	 * Starts as "0" and is overwritten in onCreate before the query runs.
	 */
	private String currBillID = "0"; 
	
	ArrayList< HashMap< String,String > > list = new ArrayList< HashMap< String , String>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fragmentSaleView = getActivity().getLayoutInflater().
				           inflate(R.layout.billdetail_sale_frame,
				           (ViewGroup)getActivity().findViewById(R.id.mo_viewpager), false);
		
		parentBtnPrint = (Button) getActivity().findViewById(R.id.mo_btnPrint);			
		if (savedInstanceState != null){  	
	    	currBillID = savedInstanceState.getString("billid");
	    }else{
	    	currBillID = parentBtnPrint.getTag().toString();	    	
	    }				
		saleTotalTextView = (TextView) fragmentSaleView.findViewById(R.id.tvSaleTotal);
		tvMemo = (TextView) fragmentSaleView.findViewById(R.id.tvMemo);
		waresListView = (ListView) fragmentSaleView.findViewById(R.id.lvWares);
		// getArguments() must not be null, so the fragment has to be created with an arguments
		// Bundle. The memo is split on "^^^" and its third segment (index 2) is shown; for example
		// "a^^^b^^^c" shows "c". A memo with fewer segments throws, and the catch below shows
		// empty text instead.
		String memo = getArguments().getString("memo");
		if(TextUtils.isEmpty(memo)){
			tvMemo.setText("");
		}else{
			// A memo made only of separators shows empty text without being split.
			if(memo.equals("^^^^^^^^^^^^")){
				tvMemo.setText("");
			}else{
				try {
					tvMemo.setText(memo.split("\\^\\^\\^")[2]);
				} catch (Exception e) {
					tvMemo.setText("");
				}
			}
		}
		db = DatabaseManager.getInstance().openDatabase();		
		// Passing null for the columns selects every column of the matching rows, and
		// getColumnIndex finds each one by name below.
		wareCursor = db.query("bill_possale_d", null, "id=? and billtype =?",
				              new String[]{currBillID,"22"}, null, null, null, null);			
		double saleTotal = 0; 
		list.clear();
		while (wareCursor.moveToNext()){
			// Values prefixed with "" turn a null column into the text "null". warebarcode and
			// productdate are stored without the prefix and may stay null. getString on a numeric
			// column returns SQLite's text form of the number.
			HashMap< String ,String > hashMap = new HashMap< String , String>();
			hashMap.put("billtype", "" +wareCursor.getInt(wareCursor.getColumnIndex("billtype")));
			hashMap.put("warename", ""+wareCursor.getString(wareCursor.getColumnIndex("warename")));
			hashMap.put("warespec", ""+wareCursor.getString(wareCursor.getColumnIndex("warespec")));
			hashMap.put("smlsale", ""+wareCursor.getString(wareCursor.getColumnIndex("smlsale")));
			hashMap.put("descnum", ""+wareCursor.getString(wareCursor.getColumnIndex("descnum")));
			hashMap.put("totalsale", ""+wareCursor.getString(wareCursor.getColumnIndex("totalsale")));
			hashMap.put("memo", ""+wareCursor.getString(wareCursor.getColumnIndex("Memo")));
			hashMap.put("warebarcode", wareCursor.getString(wareCursor.getColumnIndex("warebarcode")));
			hashMap.put("productdate", wareCursor.getString(wareCursor.getColumnIndex("productdate")));
			list.add(hashMap);
			// totalsale is summed as a double; for example 10.5 and 3.25 give 13.75. The sum is
			// passed to pubUtils.round with 2 before display. With no rows the total stays 0.
			saleTotal += wareCursor.getDouble(wareCursor.getColumnIndex("totalsale"));		
		}
		SaleRtnWaresAdapter saleWaresListAdapter = new SaleRtnWaresAdapter(getActivity(),list);
		waresListView.setAdapter(saleWaresListAdapter);
		saleTotalTextView.setText(String.valueOf(pubUtils.round(saleTotal,2)));	
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState){
		//如果过去的父布局存在，清除父布局
		ViewGroup parent = (ViewGroup)fragmentSaleView.getParent();
		if(parent != null){
			parent.removeView(fragmentSaleView);
		}
		return fragmentSaleView;
	}
	
	@Override
	public void onDestroy() {
		// The cursor stays open in a field for the fragment's whole life. It is closed here,
		// before the shared database is released.
		wareCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreate take the bill ID from saved state after recreation instead of from the
		// print button's tag.
		outState.putString("billid", currBillID);
	}
}
