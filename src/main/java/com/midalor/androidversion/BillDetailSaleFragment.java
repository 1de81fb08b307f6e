/*
 * Shows the sale lines of one bill, the rows of bill_possale_d with billtype 0, 21 or 23, and
 * their summed totalsale. The bill id comes from saved state or from the host activity's print
 * button tag, and the memo argument is split on "^^^" to show its second field. Each cursor row is
 * copied into a map of strings for SaleRtnWaresAdapter. The view is built once in onCreate and
 * reused by onCreateView, and onDestroy closes the cursor and the database opened in onCreate.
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
import android.widget.TextView;

import com.midalor.androidversion.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

public class BillDetailSaleFragment extends Fragment {
    private View fragmentSaleView;
    private ListView waresListView;
    private TextView saleTotalTextView;
    private SQLiteDatabase db;
    private Cursor wareCursor;

    private Button parentBtnPrint;
    private TextView tvMemo;

    private String currBillID = "0";
    /**
     * Row maps for SaleRtnWaresAdapter; cleared before the query loop fills it.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentSaleView = getActivity().getLayoutInflater().inflate(
                R.layout.billdetail_sale_frame,
                (ViewGroup) getActivity().findViewById(R.id.mo_viewpager),
                false);

        parentBtnPrint = (Button) getActivity().findViewById(R.id.mo_btnPrint);
        // tvMemo has to be looked up before the memo handling below writes to it.
        tvMemo = (TextView) fragmentSaleView.findViewById(R.id.tvMemo);
        if (savedInstanceState != null)
            currBillID = savedInstanceState.getString("billid");
        else {
            try {
                // On a missing tag the dialog can only finish the activity; the query below still
                // runs with id "0".
                currBillID = parentBtnPrint.getTag().toString();
            } catch (Exception e) {
                new AlertDialog.Builder(getActivity(),
                        AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("温馨提示!")
                        .setMessage("获取单据信息不成功，请返回重试!")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                getActivity().finish();
                            }
                        }).setCancelable(false).create().show();
            }
        }
        saleTotalTextView = (TextView) fragmentSaleView
                .findViewById(R.id.tvSaleTotal);
        waresListView = (ListView) fragmentSaleView.findViewById(R.id.lvWares);

        // getArguments must have been set by whoever creates the fragment, since it is
        // dereferenced without a check.
        String memo = getArguments().getString("memo");

        if (TextUtils.isEmpty(memo)) {
            tvMemo.setText("");
        } else if (memo.equals("^^^^^^^^^^^^")) {
            tvMemo.setText("");
        } else {
            try {
                // Shows the second "^^^" field: "a^^^b^^^c" gives s[1] = "b". A memo with no
                // separator yields a single part, so s[1] throws and the catch leaves the memo
                // empty.
                String[] s = memo.split("\\^\\^\\^");
                tvMemo.setText(s[1]);
            } catch (Exception e) {
                tvMemo.setText("");
            }
        }

        db = DatabaseManager.getInstance().openDatabase();
        // No ORDER BY is given, so the rows come in whatever order SQLite returns them.
        wareCursor = db.query("bill_possale_d", null, "id=? and billtype in(?,?,?)",
                new String[]{currBillID, "0", "21", "23"}, null, null, null,
                null);
        Double total = 0d;
        list.clear();
        while (wareCursor.moveToNext()) {
            HashMap<String, String> listmap = new HashMap<String, String>();
            listmap.put("billtype", wareCursor.getInt(wareCursor
                    .getColumnIndex("billtype")) + "");
            // Appending "" turns a null column into the text "null" for these fields.
            listmap.put("warename", wareCursor.getString(wareCursor
                    .getColumnIndex("warename")) + "");
            listmap.put("warespec", wareCursor.getString(wareCursor
                    .getColumnIndex("warespec")) + "");
            listmap.put("smlsale", wareCursor.getString(wareCursor
                    .getColumnIndex("smlsale")) + "");
            listmap.put("descnum", wareCursor.getString(wareCursor
                    .getColumnIndex("descnum")) + "");
            listmap.put("totalsale", wareCursor.getString(wareCursor
                    .getColumnIndex("totalsale")) + "");
            // memo, warebarcode and productdate are stored without + "", so a null column stays
            // null in the map.
            listmap.put("memo", wareCursor.getString(wareCursor
                    .getColumnIndex("Memo")));
            listmap.put("warebarcode", wareCursor.getString(wareCursor
                    .getColumnIndex("warebarcode")));
            listmap.put("productdate", wareCursor.getString(wareCursor
                    .getColumnIndex("productdate")));
            list.add(listmap);
            // Summed in the same pass as the copy; a null totalsale counts as 0.
            total += wareCursor.getDouble(wareCursor.getColumnIndex("totalsale"));
        }

        SaleRtnWaresAdapter adapter = new SaleRtnWaresAdapter(getActivity(), list);

        waresListView.setAdapter(adapter);
        // The displayed total goes through pubUtils.round with 2 as the second argument.
        saleTotalTextView.setText(String.valueOf(pubUtils.round(total, 2)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment reused by the pager can be asked for its view again while the view still sits
        // in the old container, so it is detached first.
        ViewGroup parent = (ViewGroup) fragmentSaleView.getParent();
        if (parent != null) {
            parent.removeView(fragmentSaleView);
        }
        return fragmentSaleView;
    }

    @Override
    public void onDestroy() {
        // The rows were copied into list, so closing the cursor leaves the adapter intact;
        // closeDatabase matches openDatabase in onCreate.
        wareCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate ahead of the button tag.
        outState.putString("billid", currBillID);
    }
}
