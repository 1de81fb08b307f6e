/*
 * Shows the line items of one bill fetched from a remote server. onCreate reads the billno,
 * ctmname and ctmid extras and hides the total, upload button and bottom bar of the
 * billdetail_saleorder layout. It then calls getBillDetailInfos, which shows a progress dialog and
 * runs GetBillDetailInfosThread on the thread pool. The worker chooses a view name from the bill
 * number's first two letters and fetches rows through httpConn into billDetailArrayList. It then
 * posts 0 if a query was run or 1 if the prefix was not recognised. The handler cancels the dialog
 * and either fills the list or shows a toast.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 单据明细信息(远程服务器上数据)
 */
public class BillQueryRemoteActivity extends Activity {
    private Button backButton;
    private TextView titleTextView;

    /**
     * Filled from the launching intent in onCreate.
     */
    private String billNoString, ctmName, ctmID;
    private TextView billNoTextView, customerNameTextView, totalTextView;
    private Button upDataButton;
    private ListView wareListView;
    private LinearLayout bottomLinearLayout;

    private SimpleAdapter mAdapter;
    private CrashApplication publicValues;

    /**
     * Written by the worker thread before it sends message 0; the handler reads it only after that
     * message arrives, and treats null or empty as a failed fetch.
     */
    private ArrayList<HashMap<String, String>> billDetailArrayList = null;
    private ProgressDialog pd;

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may touch views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 only means a query was attempted, so the list may still be empty; message
            // 1 means the bill number had no known prefix.
            switch (msg.what) {
                case 0:
                    pd.cancel();
                    if (billDetailArrayList != null
                            && billDetailArrayList.size() > 0) {
                        billNoTextView.setText(billNoString);
                        customerNameTextView.setText(ctmName);
                        // These keys must match the column names passed to getTableInfos in the
                        // worker.
                        mAdapter = new SimpleAdapter(BillQueryRemoteActivity.this,
                                billDetailArrayList,
                                R.layout.listview_framesale,
                                new String[]{"WARENAME", "WARESPEC",
                                        "SMLSALE", "DESCNUM", "TOTALMONEY"},
                                new int[]{R.id.tvWareName, R.id.tvWareSpec,
                                        R.id.tvWarePrice, R.id.tvWareNumber,
                                        R.id.tvWareTotalMoney});
                        wareListView.setAdapter(mAdapter);
                    } else {
                        Toast.makeText(BillQueryRemoteActivity.this,
                                "获取单据明细失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    pd.cancel();
                    Toast.makeText(BillQueryRemoteActivity.this,
                            "不能获取此单据的明细！", Toast.LENGTH_SHORT).show();

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.billdetail_saleorder);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_onlyleft);
        MobileApplication.getInstance().addActivity(this);
        publicValues = (CrashApplication) getApplication();

        backButton = (Button) findViewById(R.id.header_left_tv);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTextView = (TextView) findViewById(R.id.header_text);
        titleTextView.setText("单据明细查询");

        Intent intent = getIntent();
        billNoString = intent.getStringExtra("billno");
        ctmName = intent.getStringExtra("ctmname");
        ctmID = intent.getStringExtra("ctmid");

        billNoTextView = (TextView) findViewById(R.id.tvBillNo);
        customerNameTextView = (TextView) findViewById(R.id.tvCustomerName);
        totalTextView = (TextView) findViewById(R.id.tvTotal);
        // The total, upload button and bottom bar of the shared layout are hidden here; only the
        // bill number, customer and item list are filled.
        totalTextView.setVisibility(View.GONE);
        upDataButton = (Button) findViewById(R.id.btnUpData);
        upDataButton.setVisibility(View.GONE);
        wareListView = (ListView) findViewById(R.id.lvWares);
        bottomLinearLayout = (LinearLayout) findViewById(R.id.bottom);
        bottomLinearLayout.setVisibility(View.GONE);
        getBillDetailInfos();
    }

    private void getBillDetailInfos() {
        // The dialog must be assigned before the worker starts, because the handler cancels pd on
        // either message.
        pd = new ProgressDialog(this);
        pd.setTitle("获取单据明细");
        pd.setMessage("正在从服务器上获取数据，请稍候...");
        pd.show();
        ThreadPoolManager.getInstance().execute(new GetBillDetailInfosThread());
    }

    class GetBillDetailInfosThread implements Runnable {

        @Override
        public void run() {
            String tableName = "";
            int msgwhat;
            // 根据单据类型得到表名
            String billNoHead = billNoString.substring(0, 2);
            switch (billNoHead) {
                case "XS":
                    tableName = "BILL_SALE_V";
                    break;
                case "XT":
                    tableName = "BILL_SALERTN_NB_V";
                    break;
                default:
                    break;
            }

            // Taken from the handler's pool, so its target is already this handler.
            Message message = handler.obtainMessage();
            if (!TextUtils.isEmpty(tableName)) {
                // Single quotes are doubled to keep the bill number inside the SQL string literal,
                // e.g. O'1 becomes 'O''1'; rows come back ordered by row_id.
                String sqlCmd = "SELECT WARENAME,WARESPEC,SMLSALE,DESCNUM,\n"
                        + "TOTALMONEY FROM " + tableName + " WHERE BILLNO='"
                        + billNoString.replace("'", "''") + "' order by row_id";
                // The comma-separated column list names the fields to return; it is the same five
                // names the handler's adapter looks up.
                billDetailArrayList = httpConn.getTableInfos(
                        "getTableContexts", sqlCmd,
                        "WARENAME,WARESPEC,SMLSALE,DESCNUM,TOTALMONEY",
                        publicValues.getSrvUrl());
                msgwhat = 0;
            } else {
                msgwhat = 1;
            }
            message.what = msgwhat;
            handler.sendMessage(message);
        }
    }
}
