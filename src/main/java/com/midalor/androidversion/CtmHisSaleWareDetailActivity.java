/*
 * Shows one product's sale-detail rows for a customer over a date range, along with the product's
 * unit labels. onCreate reads the customer, product and date extras and fills the unit headers
 * from the local wareinfo table. getSaleDetailInfos then shows a progress dialog and runs
 * GetSaleDetailInfosThread on the shared thread pool. That task stores the server result in
 * salewareinfos and posts message 0, and the handler on the main thread closes the dialog and
 * either binds the rows or shows a failure toast.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 客户历史销售明细信息
 */
public class CtmHisSaleWareDetailActivity extends Activity {

    private CrashApplication publicValues;
    private String startDateString, endDateString, ctmIDString, wareIDString, wareNameString;

    private Button backButton;
    private TextView titleTextView;
    private TextView wareNameTextView;
    private ProgressDialog pd;
    private ListView saleDetailListView;
    private ArrayList<HashMap<String, String>> salewareinfos = null;
    private SimpleAdapter mAdapter;
    private TextView tvFstUnit, tvSmlUnit;
    private int style = 0;// 为0时查询销售明细，其他值查询订单明细

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.ctmhissalewaredetail);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_onlyleft);
        MobileApplication.getInstance().addActivity(this);

        publicValues = (CrashApplication) getApplication();

        backButton = (Button) findViewById(R.id.header_left_tv);
        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        tvFstUnit = (TextView) findViewById(R.id.tvFstunit);
        tvSmlUnit = (TextView) findViewById(R.id.tvSmlunit);

        titleTextView = (TextView) findViewById(R.id.header_text);
        titleTextView.setText("销售明细");

        Intent intent = this.getIntent();
        // Defaults to 0 when the extra is absent, so callers that send no style get sale details
        // rather than order details.
        style = intent.getIntExtra("style", 0);
        // 1：开始时间
        startDateString = intent.getStringExtra("startdate");
        // 2：结束时间
        endDateString = intent.getStringExtra("enddate");
        // 3：客户ID
        ctmIDString = intent.getStringExtra("customerid");
        // 4：商品ID
        wareIDString = intent.getStringExtra("wareid");
        // 5: 商品名称
        wareNameString = intent.getStringExtra("warename");
        wareNameTextView = (TextView) findViewById(R.id.tvWareName);
        // 6: 商品规格
        String wareSpece = intent.getStringExtra("warespece");
        // The header joins the name and spec with a single space, using the extras as given.
        wareNameTextView.setText(wareNameString + " " + wareSpece);

        saleDetailListView = (ListView) findViewById(R.id.id_tree);
        // Unit labels are filled synchronously from the local database before the network fetch
        // starts, so they are in place before any rows arrive.
        getUnit();
        getSaleDetailInfos();
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages keeps the handler from touching the list or dialog after the
        // screen is gone; a message sent later by the worker is caught by the null check on pd.
        handler.removeCallbacksAndMessages(null);
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        pd = null;
        super.onDestroy();
    }

    /**
     * 启动线程获取数据
     */
    private void getSaleDetailInfos() {
        // A new dialog is created on each call and stays up until the handler's message 0 cancels
        // it.
        pd = new ProgressDialog(this);
        pd.setTitle("获取历史销售明细信息");
        pd.setMessage("正在从服务器获取数据，请稍候...");
        pd.show();
        ThreadPoolManager.getInstance().execute(new GetSaleDetailInfosThread());
    }


    /**
     * Runs on the main thread; message 0 is the only one handled, and GetSaleDetailInfosThread
     * sends it once per fetch.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // pd is null only after onDestroy, so a result arriving that late is ignored.
                if (pd == null) {
                    return;
                }
                pd.cancel();
                // A null or empty result is treated the same as a failed query.
                if (salewareinfos != null && salewareinfos.size() > 0) {
                    // Each row map must hold the keys billno, descnum, fstsale and smlsale, which
                    // map in order to the bill number, quantity, case price and unit price views.
                    mAdapter = new SimpleAdapter(CtmHisSaleWareDetailActivity.this,
                            salewareinfos, R.layout.item_ctmhissalewaredetail,
                            new String[]{"billno", "descnum", "fstsale",
                                    "smlsale"}, new int[]{R.id.tvBillNo,
                            R.id.tvSaleNum, R.id.tvSalePrice,
                            R.id.tvSmlSalePrice});
                    saleDetailListView.setAdapter(mAdapter);
                } else {
                    Toast.makeText(CtmHisSaleWareDetailActivity.this,
                            "查询销售明细不成功", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * 在后台获取销售明细信息
     *
     */
    class GetSaleDetailInfosThread implements Runnable {
        /**
         * Runs on a pool thread, so it only stores the result and leaves all view work to the
         * handler.
         */
        public void run() {
            Message msg = handler.obtainMessage();
            if (style == 0) {
                salewareinfos = httpConn.GetCtmHisSalesWareDetail(
                        startDateString, endDateString, ctmIDString,
                        wareIDString, publicValues.getSrvUrl(),
                        pubUtils.getInt(ctmIDString) == 0?publicValues.getBuyerID():0);
            } else {
                salewareinfos = httpConn.getCtmHisSaleOrders_WareDetail(
                        startDateString, endDateString, ctmIDString,
                        wareIDString, publicValues.getSrvUrl(),
                        pubUtils.getInt(ctmIDString) == 0?publicValues.getBuyerID():0);
            }

            // Message 0 is sent whether or not the request returned data, so the dialog is closed
            // in both cases.
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * 获取商品单位信息
     */
    @SuppressLint("SetTextI18n")
    protected void getUnit() {
        // Looks up the product's first and small unit names and writes them into the two price
        // headers; for example, a fstunit of "box" gives the header 件单价(元/box).
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select fstunit,smallunit from wareinfo where id = ?", new String[]{wareIDString});
            // When no row matches or the query throws, the layout's default header text stays.
            if (cursor.moveToFirst()) {
                tvFstUnit.setText("件单价(元/" + cursor.getString(0) + ")");
                tvSmlUnit.setText("单价(元/" + cursor.getString(1) + ")");
            }
        } catch (Exception e) {
            // 查询失败时保留默认的单位标签
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Matches the openDatabase call above and runs even when the query fails.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

}
