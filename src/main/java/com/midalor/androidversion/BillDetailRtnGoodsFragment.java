/*
 * Lists the returned-goods lines of one bill, the rows of bill_possale_d with billtype 2, in _id
 * order, and shows their summed totalsale. The bill id is taken from saved state or from the host
 * activity's print button tag. A SimpleCursorAdapter reads the rows straight from the cursor, so
 * the cursor and the database stay open until onDestroy.
 */
package com.midalor.androidversion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.midalor.androidversion.utils.DatabaseManager;

public class BillDetailRtnGoodsFragment extends Fragment {
	private View fragmentSaleView;
	private ListView waresListView;
	private TextView saleTotalTextView;
	private SQLiteDatabase db;
	private Cursor wareCursor;

	private String currBillID = "0";
	
	private Button parentBtnPrint;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentSaleView = getActivity().getLayoutInflater().inflate(
				R.layout.billdetail_sale_frame,
				(ViewGroup) getActivity().findViewById(R.id.mo_viewpager),
				false);
		parentBtnPrint = (Button)getActivity().findViewById(R.id.mo_btnPrint);
		
		// Saved state wins over the button tag, so a recreated fragment reloads the same bill.
		if (savedInstanceState != null)
			currBillID = savedInstanceState.getString("billid");
		else{
			try{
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
		saleTotalTextView = (TextView)fragmentSaleView.findViewById(R.id.tvSaleTotal);
		waresListView = (ListView)fragmentSaleView.findViewById(R.id.lvWares);
		
		db = DatabaseManager.getInstance().openDatabase();
		// A null projection keeps every column, including _id, which both orders the rows and is
		// required by SimpleCursorAdapter.
		wareCursor = db.query("bill_possale_d", null, "id=? and billtype=?", new String[]{currBillID,"2"},
				null, null, "_id", null);
		Double total = 0d;
		while (wareCursor.moveToNext()) {
			// getDouble yields 0 for a null totalsale, so such rows add nothing to the total.
			total += wareCursor.getDouble(wareCursor.getColumnIndex("totalsale"));
		}
		
		saleTotalTextView.setText(String.valueOf(pubUtils.round(total, 2)));
		// The six column names match the six view ids by position; the two arrays must keep the
		// same length and order.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
				R.layout.listview_framesale, wareCursor, 
				new String[] {"warename", "warespec","smlsale","descnum","totalsale","Memo"}, 
				new int[] {R.id.tvWareName,R.id.tvWareSpec, R.id.tvWarePrice,R.id.tvWareNumber,R.id.tvWareTotalMoney,R.id.tvWareMemo}, 0);
		waresListView.setAdapter(adapter);
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once in onCreate, so here it is only detached from any previous
        // container before being handed back.
        ViewGroup parent = (ViewGroup) fragmentSaleView.getParent();
        if (parent != null) {
            parent.removeView(fragmentSaleView);
        }
        return fragmentSaleView;
    }
	
	@Override
	public void onDestroy() {
		// The adapter still reads from this cursor, so it cannot be closed before the fragment is
		// destroyed.
		wareCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("billid", currBillID);
	}
}
