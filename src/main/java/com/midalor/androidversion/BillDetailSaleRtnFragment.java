/*
 * Shows the sale and return lines of one bill. onCreate builds the view once and reads the bill id
 * from saved state or from the host's print button tag. It then queries bill_possale_d for bill
 * types 1, 12 and 13, shows their summed totalsale and fills the list through SaleRtnWaresAdapter.
 * onCreateView hands back that same view, and the database and cursor opened in onCreate stay open
 * until onDestroy closes them.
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

public class BillDetailSaleRtnFragment extends Fragment {

    private View fragmentSaleView;
    private TextView saleTotalTextView;
    private ListView waresListView;
    // START 数据库变量定义
    private SQLiteDatabase db;
    // END 数据库变量定义
    // START 声明数据库游标对象
    private Cursor wareCursor;
    // END 声明数据库游标对象
    private String currBillID = "0";
    private Button parentBtnPrint;
    private TextView tvMemo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is inflated here rather than in onCreateView, so it is built only once per
        // fragment instance; the view pager is passed only for layout parameters, since
        // attachToRoot is false.
        fragmentSaleView = getActivity().getLayoutInflater()
                .inflate(R.layout.billdetail_sale_frame,
                        (ViewGroup) getActivity().findViewById(
                                R.id.mo_viewpager), false);

        // The print button belongs to the host activity, and its tag carries the id of the bill to
        // show.
        parentBtnPrint = (Button) getActivity().findViewById(R.id.mo_btnPrint);
        tvMemo = (TextView) fragmentSaleView.findViewById(R.id.tvMemo);

        String memo;
        memo = getArguments().getString("memo");
        if (TextUtils.isEmpty(memo)) {
            tvMemo.setText("");
        } else {
            // A memo made only of carets splits into no usable fourth part, so it is shown blank
            // directly.
            if (memo.equals("^^^^^^^^^^^^")) {
                tvMemo.setText("");
            } else {
                // 备注以"^^^"分隔，显示第四段
                try {
                    // Example: "a^^^b^^^c^^^d" gives "d". split drops trailing empty strings, so
                    // "a^^^b^^^c^^^" yields three parts, index 3 throws, and the memo is shown
                    // blank.
                    tvMemo.setText(memo.split("\\^\\^\\^")[3]);
                } catch (Exception e) {
                    tvMemo.setText("");
                }
            }
        }

        // 尝试从活动保存的实例状态中恢复成员值
        if (savedInstanceState != null) {
            currBillID = savedInstanceState
                    .getString("billid");
        } else {
            try {
                // A missing tag makes getTag() return null and toString() throw; the dialog then
                // closes the activity, but the rest of onCreate still runs with the id "0".
                currBillID = parentBtnPrint.getTag().toString();
            } catch (Exception e) {
                new AlertDialog.Builder(getActivity(),
                        AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("温馨提示!")
                        .setMessage("获取单据信息不成功，请返回重试!")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().finish();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();
            }
        }

        saleTotalTextView = (TextView) fragmentSaleView
                .findViewById(R.id.tvSaleTotal);
        waresListView = (ListView) fragmentSaleView.findViewById(R.id.lvWares);
        // START 打开数据库
        db = DatabaseManager.getInstance().openDatabase();
        // END 打开数据库
        // START 取业务单据的详单信息
        wareCursor = db.query("bill_possale_d", null,
                "id=? and billtype in(?,?,?)",
                new String[]{currBillID, "1", "12", "13", }, null, null, null, null);
        // END 取业务单据的详单信息

        Double saleTotal = 0.0;
        // Uses the same where clause and arguments as the cursor query, so the total covers
        // exactly the rows listed below.
        saleTotal = pubUtils.sltGetFieldAsDouble(
                getActivity(),
                "bill_possale_d",
                "sum(totalsale)",
                "id=? and billtype in(?,?,?)",
                new String[]{currBillID, "1", "12", "13", });

        // The sum is rounded to two decimal places by pubUtils.round before display.
        saleTotalTextView.setText(String.valueOf(pubUtils.round(
                saleTotal, 2)));

        // START 取本单的商品详细信息
        // 生成动态数组，加入数据
        ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
        listItem.clear();
        HashMap<String, String> map;
        // Each row becomes one map for the adapter. The "" + prefix turns a null column into the
        // text "null", while warebarcode and productdate are stored without it and can stay null.
        while (wareCursor.moveToNext()) {
            map = new HashMap<String, String>();

            map.put("billtype", "" + wareCursor.getInt(wareCursor.getColumnIndex("billtype")));
            map.put("warename", "" + wareCursor.getString(wareCursor.getColumnIndex("warename")));
            map.put("warespec", "" + wareCursor.getString(wareCursor.getColumnIndex("warespec")));
            map.put("smlsale", "" + wareCursor.getString(wareCursor.getColumnIndex("smlsale")));
            map.put("descnum", "" + wareCursor.getString(wareCursor.getColumnIndex("descnum")));
            map.put("totalsale", "" + wareCursor.getString(wareCursor.getColumnIndex("totalsale")));
            map.put("memo", "" + wareCursor.getString(wareCursor.getColumnIndex("Memo")));
            map.put("warebarcode", wareCursor.getString(wareCursor.getColumnIndex("warebarcode")));
            map.put("productdate", wareCursor.getString(wareCursor.getColumnIndex("productdate")));

            listItem.add(map);
        }
        SaleRtnWaresAdapter saleRtnWaresAdapter = new SaleRtnWaresAdapter(
                getActivity(), listItem);
        waresListView.setAdapter(saleRtnWaresAdapter);
        // END 取本单的商品详细信息
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 先从原父视图中移除，再返回已创建的视图
        ViewGroup parent = (ViewGroup) fragmentSaleView.getParent();
        if (parent != null) {
            // A view that still has a parent cannot be added again, so it is removed from the old
            // parent first.
            parent.removeView(fragmentSaleView);
        }

        // The same view is returned every time; any old parent was removed above.
        return fragmentSaleView;
    }

    /**
     * The cursor is closed before the database, because it reads through that connection.
     */
    @Override
    public void onDestroy() {
        // START 关闭数据库游标
        wareCursor.close();
        // END 关闭数据库游标
        // START 调用数据库管理类，关闭数据库
        DatabaseManager.getInstance().closeDatabase();
        // END 调用数据库管理类，关闭数据库
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 在这里保存状态
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a recreated fragment queries the same bill instead of reading
        // the button tag again.
        outState.putString("billid", currBillID);
    }
}
