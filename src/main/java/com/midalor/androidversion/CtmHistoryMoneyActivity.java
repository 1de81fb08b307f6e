/*
 * Lists a customer's past cost bills from the local database as expandable groups. onCreate binds
 * the views first, because initData writes to noDataTextView and listView. initData then reads the
 * customer ID from the intent and loads one group per cost name and bill number, each with its
 * summed amount. The products of each non-cash bill are attached as that group's children, and the
 * groups go to CtmCostAdapter, or the no-data label stays visible when nothing was found.
 */
package com.midalor.androidversion;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.midalor.androidversion.adapter.CtmCostAdapter;
import com.midalor.androidversion.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtmHistoryMoneyActivity extends Activity implements View.OnClickListener {
    // 返回按钮
    Button backButton;
    // 标题
    TextView titleTextView;
    // 没有数据显示部件
    TextView noDataTextView;
    private CrashApplication publicValues;
    // 费用列表
    private ExpandableListView listView;

    // 客户ID
    private String ctmId;

    private String ctmName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_ctm_history_money);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_onlyleft);

        MobileApplication.getInstance().addActivity(this);
        initView();
        initData();
    }

    private void initData() {
        publicValues = (CrashApplication) getApplication();

        Intent intent = getIntent();
        ctmId = intent.getStringExtra("ctmid");
        ctmName = intent.getStringExtra("ctmname");

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Rows are summed per cost name and bill number, so a bill with two cost names gives two
        // groups; '^' characters are removed from the memo.
        String sql = "select sum(TOTALMONEY),COSTNAME,billno,replace(memo,'^',''),billtype from " +
                "customer_costs where customerid = ? group by " +
                "costname,billno order by billno";
        Cursor cursor = null;

        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        try {
            cursor = db.rawQuery(sql, new String[]{ctmId});
            while (cursor.moveToNext()) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("billno", cursor.getString(2));
                // The summed amount is rounded to two decimals by pubUtils.round before display.
                map.put("money", pubUtils.round(cursor.getDouble(0),2));
                map.put("name", cursor.getString(1));
                map.put("memo", cursor.getString(3));

                List<Map<String, Object>> wList = new ArrayList<>();
                // Bills of type 现付 get no product rows, so their group keeps an empty wares list.
                if (!cursor.getString(4).equals("现付")) {
                    // Loads every customer_costs row of this bill with the product's spec, pack
                    // factors and unit names; the left join keeps rows whose product is not in
                    // wareinfo.
                    Cursor wareCursor = db.rawQuery("select warename,warespec,smlsale,fstsale," +
                            "smlnumber,totalmoney,detailmemo,fstpackgene,sndpackgene,fstunit," +
                            "sndunit,smallunit " +
                            "from customer_costs c " +
                            "left join wareinfo w on c.wareid = w.id " +
                            "where billno = ?", new String[]{cursor.getString(2)});
                    while (wareCursor.moveToNext()) {
                        HashMap<String, Object> wareMap = new HashMap<>();
                        wareMap.put("warename", wareCursor.getString(0));
                        wareMap.put("warespec", wareCursor.getString(1));
                        wareMap.put("smlsale", wareCursor.getDouble(2));
                        wareMap.put("fstsale", wareCursor.getDouble(3));
                        // The quantity text comes from pubUtils.getDesNum, given the small-unit
                        // number, the first and second pack factors and the three unit names.
                        wareMap.put("descnum", pubUtils.getDesNum(wareCursor.getDouble(4),
                                wareCursor.getDouble(7),wareCursor.getDouble(8),
                                wareCursor.getString(9),wareCursor.getString(10),
                                wareCursor.getString(11),0));
                        wareMap.put("totalmoney", wareCursor.getDouble(5));
                        wareMap.put("memo", wareCursor.getString(6));
                        wList.add(wareMap);
                    }
                    wareCursor.close();
                }
                // Every group carries a wares list, possibly empty, which the adapter receives as
                // the group's children.
                map.put("wares", wList);
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Pairs with openDatabase above and runs even when a query fails.
            DatabaseManager.getInstance().closeDatabase();
        }
        // An empty result leaves the list without an adapter and keeps the no-data label shown.
        if (list.size() > 0) {
            noDataTextView.setVisibility(View.GONE);
            CtmCostAdapter adapter = new CtmCostAdapter(this, list);
            listView.setAdapter(adapter);
        }else {
            noDataTextView.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        backButton = (Button) findViewById(R.id.header_left_tv);
        titleTextView = (TextView) findViewById(R.id.header_text);
        titleTextView.setText("历史费用");
        backButton.setOnClickListener(this);
        noDataTextView = (TextView) findViewById(R.id.tv_isshow);
        // The no-data label starts visible and is hidden only when initData finds at least one
        // group.
        noDataTextView.setVisibility(View.VISIBLE);
        listView = (ExpandableListView) findViewById(R.id.lv_ctm_history);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any other view is ignored.
        if (v == backButton) {
            finish();
        }
    }
}
