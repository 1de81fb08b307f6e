/*
 * Lists one day's sales bills from the local SQLite table and opens a detail screen for the tapped
 * bill. onCreate reads the "querydate" extra and queries bill_possale_m for bill types "0" or "9"
 * with billstate '01' whose idate starts with that date. It binds the resulting cursor to the list
 * through SimpleCursorAdapter. The database opened and the cursor created here are both released
 * in onDestroy, so the two must stay paired.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.midalor.androidversion.utils.DatabaseManager;

/**
 * 销售单据列表(收款报表)
 */
public class BillQueryMoneyReportActivity extends Activity {
    private Button backButton;
    /**
     * Compared with the first 10 characters of idate, so the extra must use exactly that
     * 10-character form or no rows match.
     */
    private String queryDate;
    private ListView lvBills;
    private SQLiteDatabase db;
    /**
     * Stays open while the adapter reads rows from it; closed only in onDestroy.
     */
    private Cursor billCursor;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.onlylistview);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_onlyleft);
        MobileApplication.getInstance().addActivity(this);

        backButton = (Button) findViewById(R.id.header_left_tv);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTextView = (TextView) findViewById(R.id.header_text);
        MobileApplication.getInstance().addActivity(this);

        Intent intent = getIntent();
        queryDate = intent.getStringExtra("querydate");
        titleTextView.setText("销售单据明细(" + queryDate + ")");

        lvBills = (ListView) findViewById(R.id.id_tree);

        db = DatabaseManager.getInstance().openDatabase();

        // The _id column is required by SimpleCursorAdapter and becomes the id passed to
        // onItemClick. Example: totalmoney 100, agio_money 5, addadvcharge 2, cutadvcharge 1 gives
        // paymoney 96; with factpay 90 and rtnmoney 0, owemoney is 6.
        billCursor = db.query(
                "bill_possale_m",
                new String[]{
                        "_id",
                        "billno",
                        "totalmoney",
                        "round(totalmoney-agio_money+addadvcharge-cutadvcharge,2) as paymoney",
                        "round(totalmoney-factpay+rtnmoney-agio_money+addadvcharge-cutadvcharge,2) as owemoney",
                        "agio_money", "customer_name, billtype"},
                " (billtype=? or billtype=?) and substr(idate,1,10)=? "
                        + "and billstate='01'", new String[]{"0", "9", queryDate},
                null, null, null, null);

        // From-columns and view ids are matched by position, so adding a column means adding an id
        // at the same index.
        SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this,
                R.layout.item_billquery_moneyreport, billCursor, new String[]{
                "billno", "totalmoney", "customer_name", "paymoney",
                "owemoney", "agio_money", "billtype"},

                new int[]{R.id.tvBillNo, R.id.tvBillMoney,
                        R.id.tvCustomerName, R.id.tvBillRcvMoney,
                        R.id.tvBillOweMoney, R.id.tvBillAgioMoney,
                        R.id.tvBillType}, 0);

        lvBills.setAdapter(mAdapter);
        lvBills.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The bill type is read back from the row's displayed text rather than from the
                // cursor.
                TextView tvBillType = (TextView) view.findViewById(R.id.tvBillType);
                int billType = pubUtils.getInt(tvBillType.getText().toString());
                // Types 8 and 9 open BillDetailSaleOrder with both the row id and the type; type 0
                // opens BillDetailMultiOperActivity with only the id; any other type does nothing.
                if (billType == 8 || billType == 9) {
                    Intent intent = new Intent(BillQueryMoneyReportActivity.this,
                            BillDetailSaleOrder.class);
                    intent.putExtra("billid", id);
                    intent.putExtra("billtype", billType);
                    BillQueryMoneyReportActivity.this.startActivity(intent);
                } else if (billType == 0) {
                    Intent intent = new Intent(BillQueryMoneyReportActivity.this,
                            BillDetailMultiOperActivity.class);
                    intent.putExtra("billid", id);
                    BillQueryMoneyReportActivity.this.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed before the shared database is released.
        billCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        super.onDestroy();
    }
}
