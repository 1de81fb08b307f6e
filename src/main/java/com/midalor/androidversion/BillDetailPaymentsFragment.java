/*
 * Shows the payment lines of one bill. onCreate reads the bill id from saved state or from the tag
 * on the host activity's print button. It then queries bill_possale_d for rows with that id and
 * billtype 4 or 42, copies each row into a map for PayMoneyAdapter, and shows a total over the
 * billtype 4 rows. The memo argument is split on "^^^" and one of its fields is shown. The view is
 * built once in onCreate and handed back by onCreateView, and the database opened in onCreate is
 * closed in onDestroy together with the cursor.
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
import android.widget.TextView;

import com.midalor.androidversion.adapter.PayMoneyAdapter;
import com.midalor.androidversion.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BillDetailPaymentsFragment extends Fragment {
    private View fragmentPaymentView;

    private StickyListHeadersListView detailsListView;
    private SQLiteDatabase db;
    private Cursor detailsCursor;
    private TextView tvMemo;
    private String costNameString = "";
    private TextView paymentTotalTextView;
    private int currBillType;
    /**
     * Row maps handed to PayMoneyAdapter; cleared before each fill so a second onCreate cannot
     * append duplicate rows.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * Sum of totalsale over billtype 4 rows only, reset to zero before the query loop.
     */
    private double totalMoney = 0d;
    /**
     * Bill id bound into the query; it stays "0" when neither saved state nor the button tag
     * supplies one.
     */
    private String currBillID = "0";
    private Button parentBtnPrint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view pager serves only as the parent for layout parameters; attachToRoot is false
        // because onCreateView attaches the view later.
        fragmentPaymentView = getActivity().getLayoutInflater().inflate(
                R.layout.billdetail_payments, (ViewGroup) getActivity()
                        .findViewById(R.id.mo_viewpager), false);

        parentBtnPrint = (Button) getActivity().findViewById(R.id.mo_btnPrint);
        tvMemo = (TextView) fragmentPaymentView.findViewById(R.id.tvMemo);


        String memo = getArguments().getString("memo");
        if (TextUtils.isEmpty(memo)){
            tvMemo.setText("");
        }else if (memo.equals("^^^^^^^^^^^^")){
            tvMemo.setText("");
        }else{
            try{
                // Fields are separated by "^^^" and the fifth is shown: "a^^^b^^^c^^^d^^^e" splits
                // into five parts and s[4] is "e". With fewer parts, counting trailing empty
                // fields that split drops, s[4] throws ArrayIndexOutOfBoundsException and the
                // catch leaves the memo empty.
                String[] s = memo.split("\\^\\^\\^");
                tvMemo.setText(s[4]);
            } catch (Exception e) {
                tvMemo.setText("");
            }
        }


        if (savedInstanceState != null)
            currBillID = savedInstanceState.getString("billid");
        else {
            try {
                // A missing tag makes toString throw. The dialog below can only finish the
                // activity, and onCreate carries on with the id still "0".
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

        paymentTotalTextView = (TextView) fragmentPaymentView
                .findViewById(R.id.tvPaymentTotal);
        detailsListView = (StickyListHeadersListView) fragmentPaymentView
                .findViewById(R.id.lvDetails);
        db = DatabaseManager.getInstance().openDatabase();
        // Ordering by billtype lists every type 4 row before any type 42 row. The numeric column
        // indexes read in the loop follow this projection's order.
        detailsCursor = db
                .query("bill_possale_d", new String[]{"warename", "warespec",
                                "smlsale", "descnum", "totalsale", "billtype",
                                "colorname", "wareid", "Memo"}, "id = ? and (billtype=? or billtype = ?)",
                        new String[]{currBillID, "4", "42"}, null, null,
                        "billtype", null);
        list.clear();
        totalMoney = 0d;
        while (detailsCursor.moveToNext()) {
            HashMap<String, String> deMap = new HashMap<String, String>();
            deMap.put("warename",
                    detailsCursor.getString(0));
            deMap.put("warespec",
                    detailsCursor.getString(1));
            deMap.put("smlsale",
                    detailsCursor.getString(2));
            deMap.put("descnum",
                    detailsCursor.getString(3));
            deMap.put("totalsale",
                    detailsCursor.getString(4));
            deMap.put("colorname",
                    detailsCursor.getString(6));
            // Stored as text with + ""; getInt turns a null column into 0.
            deMap.put("billtype",
                    detailsCursor.getInt(5) + "");
            deMap.put("wareid", detailsCursor.getInt(7) + "");
            deMap.put("memo",detailsCursor.getString(8));
            // Only billtype 4 rows add to the total, so type 42 rows are listed but not counted.
            if (detailsCursor.getInt(5) == 4) {
                totalMoney = totalMoney
                        + detailsCursor.getDouble(4);
            }

            list.add(deMap);
        }
        paymentTotalTextView.setText(String.valueOf(pubUtils.round(totalMoney,
                2)));
        PayMoneyAdapter payMoneyAdapter = new PayMoneyAdapter(getActivity(), list);
        detailsListView.setAdapter(payMoneyAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The same view is returned on every call. It is removed from any earlier parent first,
        // because adding a view that still has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) fragmentPaymentView.getParent();
        if (parent != null) {
            parent.removeView(fragmentPaymentView);
        }
        return fragmentPaymentView;
    }

    @Override
    public void onDestroy() {
        // The rows were already copied into list, so closing the cursor does not empty the
        // adapter; closeDatabase pairs with the openDatabase call in onCreate.
        detailsCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a recreated fragment does not rely on the print button tag.
        outState.putString("billid", currBillID);
    }
}
