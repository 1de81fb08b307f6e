/*
 * Shows the goods lines of one bill, chosen by the billid and billtype values in the fragment
 * arguments. onCreate reads both values. onCreateView inflates the layout, finds the views and
 * then calls initData. initData opens the database, reads the rows, builds the list, sets the memo
 * and the total, closes the cursor and database, and then binds a SaleRtnWaresAdapter.
 */
package com.midalor.androidversion.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.R;
import com.midalor.androidversion.SaleRtnWaresAdapter;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

public class QueryDebtFragment extends Fragment {
    private ListView lv;
    private TextView tvMemo;
    private TextView tvSale;
    private int billType;
    private int billId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments() must supply both ints; a missing key reads as 0.
        billType = bundle.getInt("billtype");
        billId = bundle.getInt("billid");
    }

    private void initData() {
        // The database is opened and closed within this one call instead of for the fragment's
        // lifetime.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = db.query("bill_possale_d", new String[]{"warename", "warespec", "smlsale", "descnum", "totalsale", "memo", "billmemo"}, "id = ? and billtype = ?", new String[]{billId + "", billType + ""}, null, null, null, null);
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        list.clear();

        double totalSale = 0;
        while (cursor.moveToNext()) {
            // billmemo is taken from the first row only; if the query returns no rows the memo
            // view keeps its layout text.
            if (cursor.isFirst()) {
                tvMemo.setText(cursor.getString(6));
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("billtype", "" + billType);
            map.put("warename", cursor.getString(0));
            map.put("warespec", cursor.getString(1));
            map.put("smlsale", cursor.getString(2));
            map.put("descnum", cursor.getString(3));
            // "" + double gives a string such as "30.0", while totalSale adds the raw double.
            map.put("totalsale", "" + cursor.getDouble(4));
            map.put("memo", cursor.getString(5));

            totalSale += cursor.getDouble(4);
            list.add(map);
        }
        // The summed total goes through pubUtils.round with 2 before display; with no rows the sum
        // passed in is 0.
        tvSale.setText(pubUtils.round(totalSale, 2) + "");
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        // The adapter is built after the database is closed, which works because every row value
        // has already been copied into the maps.
        SaleRtnWaresAdapter saAdapterRtn = new SaleRtnWaresAdapter(getActivity(), list);
        lv.setAdapter(saAdapterRtn);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.billdetail_sale_frame, container, false);
        lv = (ListView) view.findViewById(R.id.lvWares);
        tvMemo = (TextView) view.findViewById(R.id.tvMemo);
        tvSale = (TextView) view.findViewById(R.id.tvSaleTotal);
        // Called only after lv, tvMemo and tvSale are assigned, because initData writes to all
        // three.
        initData();
        return view;
    }
}
