/*
 * Shows the debt-recovery lines of one bill. The bill id comes from saved state or from the host
 * activity's print button tag, and rows of bill_possale_d with that id and billtype 3 are queried.
 * One pass over the cursor sums totalsale and keeps a warecode, which decides which of two
 * balance-mode labels is shown. The same cursor then backs a SimpleCursorAdapter, so it stays open
 * until onDestroy closes it along with the database.
 */
package com.midalor.androidversion;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.midalor.androidversion.utils.DatabaseManager;

public class BillDetailRecoverdebtsFragment extends Fragment {
	private View fragmentRecoverdebtView;
	private Button parentBtnPrint;
	private TextView rcvMoneyTotalTextView,balanceModeTextView;
	private ListView balanceBillsListView;
	private Cursor balanceBillsCursor;
	private SQLiteDatabase db;
	/**
	 * Bill id for the query; keeps "0" when no id can be read.
	 */
	private String currBillID = "0";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentRecoverdebtView = getActivity().getLayoutInflater().inflate(
				R.layout.billdetail_recoverdebts,
				(ViewGroup) getActivity().findViewById(R.id.mo_viewpager),
				false);
		parentBtnPrint = (Button)getActivity().findViewById(R.id.mo_btnPrint);
		
		if (savedInstanceState != null)
			currBillID = savedInstanceState.getString("billid");
		else{
			try{
				// If the tag is missing, the dialog's only button finishes the activity, but the
				// query below still runs with id "0".
				currBillID = parentBtnPrint.getTag().toString();
			}catch(Exception e){
				new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("温馨提示!").setMessage("获取单据信息不成功，请返回重试!")
				   .setPositiveButton("确定", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						getActivity().finish();
					}
				     
				    }).setCancelable(false)
				   .create().show();
			}
		}
		rcvMoneyTotalTextView = (TextView)fragmentRecoverdebtView.findViewById(R.id.tvRcvMoneyTotal);
		balanceBillsListView = (ListView)fragmentRecoverdebtView.findViewById(R.id.lvBalanceBills);

		db = DatabaseManager.getInstance().openDatabase();
		// A null projection returns every column, including the _id column that
		// SimpleCursorAdapter requires.
		balanceBillsCursor = db.query("bill_possale_d", null, "id=? and billtype=?", new String[]{currBillID,"3"},
				null, null, null, null);
		Double total = 0d;
		String strPitchOn = "";
		// strPitchOn ends up holding the warecode of the last row only: with rows "ALL" then "X",
		// the second label is shown. The adapter moves the cursor by position, so leaving it past
		// the end here hides no rows.
		while (balanceBillsCursor.moveToNext()) {
			strPitchOn = balanceBillsCursor.getString(balanceBillsCursor.getColumnIndex("warecode"));
			total += balanceBillsCursor.getDouble(balanceBillsCursor.getColumnIndex("totalsale"));
		}

		balanceModeTextView = (TextView) fragmentRecoverdebtView.findViewById(R.id.tvBalanceMode);

		// No rows, or an empty warecode on the last row, leaves the mode label blank; only an
		// exact "ALL" picks the first label.
		if (!TextUtils.isEmpty(strPitchOn)) {
			if (strPitchOn.equals("ALL"))
				balanceModeTextView.setText("总额结算");
			else
				balanceModeTextView.setText("分单结算");
		} else
			balanceModeTextView.setText("");
		rcvMoneyTotalTextView.setText(String.valueOf(pubUtils.round(total, 2)));
		// warename, warespec and totalsale go, in that order, to the views for bill number, bill
		// money and remaining money. Flag 0 turns off automatic requery.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
				R.layout.item_debtbilldetail, balanceBillsCursor, 
				new String[] {"warename", "warespec","totalsale"}, 
				new int[] {R.id.tvBillNo, R.id.tvBillMoney,R.id.tvRemainMoney}, 0);
		
		balanceBillsListView.setAdapter(adapter);
		
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cached view may still sit in an old parent. Removing it from that parent lets it be
        // returned again without an IllegalStateException.
        ViewGroup parent = (ViewGroup) fragmentRecoverdebtView.getParent();
        if (parent != null) {
            parent.removeView(fragmentRecoverdebtView);
        }
        return fragmentRecoverdebtView;
    }
	
	@Override
	public void onDestroy() {
		// Closed only here because the adapter reads its rows from this cursor for as long as the
		// list is shown.
		balanceBillsCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("billid", currBillID);
	}
}
