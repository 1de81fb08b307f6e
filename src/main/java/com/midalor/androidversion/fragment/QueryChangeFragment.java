/*
 * Displays the goods swapped in and out on one exchange bill, read from the local bill_possale_d
 * table. onCreate opens the shared database and onCreateView reads the bill id from the arguments
 * before calling initData. initData runs two queries for the same bill id, one with billtype 551
 * and one with billtype 552. It fills the two lists and their ListViews and shows a running total
 * of totalsale for each side. The database stays open from onCreate until onDestroy.
 */
package com.midalor.androidversion.fragment;

import android.annotation.SuppressLint;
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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

public class QueryChangeFragment extends Fragment {
    /**
     * Opened in onCreate and released through DatabaseManager in onDestroy, so every query in this
     * fragment runs between those two calls.
     */
    private SQLiteDatabase db;

    private CrashApplication publicValues;

    /**
     * Cursors are kept as fields so the finally block in initData can close whichever ones were
     * opened, even when a later step throws.
     */
    private Cursor wareinCursor;
    private Cursor wareoutCursor;
    private ListView lvChangeIn;
    private ListView lvChangeOut;
    private TextView tvInSale;
    private TextView tvOutSale;
    private int billId;

    /**
     * Row maps for the ListView adapters; each map holds one goods line keyed by column name, with
     * every value stored as a string.
     */
    ArrayList<HashMap<String, String>> listin = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> listout = new ArrayList<HashMap<String, String>>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = DatabaseManager.getInstance().openDatabase();
        publicValues = (CrashApplication) getActivity().getApplication();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.changewares, container, false);
        lvChangeIn = (ListView) view.findViewById(R.id.lv_changein);
        lvChangeOut = (ListView) view.findViewById(R.id.lv_changeout);
        tvOutSale = (TextView) view.findViewById(R.id.tv_tmout);
        tvInSale = (TextView) view.findViewById(R.id.tv_tmin);
        // The add buttons from the shared changewares layout are hidden because this screen only
        // shows a saved bill.
        view.findViewById(R.id.tv_addin).setVisibility(View.GONE);
        view.findViewById(R.id.tv_addout).setVisibility(View.GONE);
        // billId must be set before initData runs, because both queries filter on it.
        billId = getArguments().getInt("billid");
        // Called after all the views are found, since initData writes straight into the ListViews
        // and total TextViews.
        initData();
        return view;
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        // Running sums of the totalsale column for each side; both start at 0, so an empty side
        // shows a total of 0.0.
        double zqh_in_sale = 0;
        double zqh_out_sale = 0;
        try {
            // Both queries select the same five columns in the same order, so the cursor index 0
            // to 4 used below means the same column for either side.
            wareinCursor = db.query("bill_possale_d", new String[]{"warename", "warespec", "smlsale", "descnum", "totalsale"}, "billtype = ? and id = ?", new String[]{"551", billId + ""}, null, null, null, null);
            wareoutCursor = db.query("bill_possale_d", new String[]{"warename", "warespec", "smlsale", "descnum", "totalsale"}, "billtype = ? and id = ?", new String[]{"552", billId + ""}, null, null, null, null);
            // 换入列表
            if (listin != null) {
                // Cleared so that calling initData again rebuilds the list instead of appending
                // duplicate rows.
                listin.clear();
            }
            while (wareinCursor.moveToNext()) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("billtype", 551 + "");
                // Appending "" turns each value into a String; a NULL column comes back as null
                // and is stored as the text "null".
                map.put("warename", wareinCursor.getString(0) + "");
                map.put("warespec", wareinCursor.getString(1) + "");
                map.put("smlsale", wareinCursor.getString(2) + "");
                map.put("descnum", wareinCursor.getString(3) + "");
                // The column is read as a double, so the map holds a value such as "12.5", and the
                // same number is added to the running total.
                map.put("totalsale", wareinCursor.getDouble(4) + "");
                zqh_in_sale += wareinCursor.getDouble(4);

                listin.add(map);
            }

            // 换出列表
            if (listout != null) {
                listout.clear();
            }
            while (wareoutCursor.moveToNext()) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("billtype", 552 + "");
                map.put("warename", wareoutCursor.getString(0) + "");
                map.put("warespec", wareoutCursor.getString(1) + "");
                map.put("smlsale", wareoutCursor.getString(2) + "");
                map.put("descnum", wareoutCursor.getString(3) + "");
                map.put("totalsale", wareoutCursor.getDouble(4) + "");
                zqh_out_sale += wareoutCursor.getDouble(4);

                listout.add(map);
            }

            // Only warename and descnum are bound to the two text views of each row; the other map
            // keys are not shown by this adapter.
            SimpleAdapter saSChangeIn = new SimpleAdapter(getActivity(),
                    listin, R.layout.list_item_twotextview,
                    new String[]{"warename", "descnum"},
                    new int[]{R.id.tv_text01, R.id.tv_text02});
            lvChangeIn.setAdapter(saSChangeIn);

            SimpleAdapter saSChangeOut = new SimpleAdapter(getActivity(),
                    listout, R.layout.list_item_twotextview,
                    new String[]{"warename", "descnum"},
                    new int[]{R.id.tv_text01, R.id.tv_text02});
            lvChangeOut.setAdapter(saSChangeOut);
            // The double is concatenated directly, so rows of 12.5 and 7.5 give a label ending in
            // "20.0" with no rounding.
            tvInSale.setText("合计:" + zqh_in_sale);
            tvOutSale.setText("合计:" + zqh_out_sale);
        } catch (Exception e) {
            // On any failure the user sees a short toast, and the lists and totals keep whatever
            // they showed before.
            ToastUtil.showShort(getActivity(), "读取换货商品失败！");
            return;
        } finally {
            if (wareinCursor != null) {
                wareinCursor.close();
            }
            if (wareoutCursor != null) {
                wareoutCursor.close();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the openDatabase call in onCreate.
        DatabaseManager.getInstance().closeDatabase();
    }
}
