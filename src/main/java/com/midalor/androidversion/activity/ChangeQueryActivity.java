/*
 * Shows one bill as two swipeable QueryDebtFragment pages, one per bill type, kept in step with
 * two action-bar tabs, and prints a receipt for the bill on a Bluetooth printer. onCreate reads
 * the bill id from the launching Intent and adds both tabs before initView builds the pager. It
 * then loads the printer address from the "config" preferences. Printing runs PrnDayReprot, then
 * SrhBTDevices to resolve the device, then connect on a pool thread to open an RFCOMM socket, then
 * sendDayReport on the UI thread, which writes getPrintString's text through send once per
 * configured copy. The socket and its stream are static fields shared with the static disconnect,
 * which onDestroy calls once a connection was made.
 */
package com.midalor.androidversion.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.declare;
import com.midalor.androidversion.fragment.QueryDebtFragment;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 借换货查询Activity
 *
 */

public class ChangeQueryActivity extends FragmentActivity {
    private Button btnPrint, btnBack;
    private ViewPager vp;
    private FragmentManager fm;
    private MOFragmentViewPageAdpter fmVpa;
    private ArrayList<Fragment> fragments;

    /**
     * The pager's two pages. Both get the same bill id and differ only in their billtype argument.
     */
    private QueryDebtFragment debitInFragment, debitRtnInFragment;

    /**
     * Bill id from the "billid" extra, or 0 when the extra is absent. It is handed to both
     * fragments and is the _ID key when getPrintString reads the bill row.
     */
    private int billId;

    // 蓝牙检测
    private String btAdr;    //打印机蓝牙地址
    private String btName;   //打印机蓝牙名称
    /**
     * Becomes true only after connect has opened the socket and taken its stream, and send clears
     * it when a write fails. sendDayReport, send and onDestroy all check it before touching the
     * socket or stream.
     */
    private boolean isConnection = false;   //连接蓝牙打印机状态
    /**
     * Held at class level rather than per activity, so the static disconnect can close whatever
     * connect opened last.
     */
    private static OutputStream os;
    private static BluetoothSocket btSocket;
    /**
     * Set by SrhBTDevices from btAdr and read by connect, so it is only valid after SrhBTDevices
     * has returned true.
     */
    private BluetoothDevice btdevice = null;
    /**
     * Application object that supplies paper width, copy count, header and footer lines, and the
     * print flags read during printing.
     */
    private CrashApplication publicValues;
    /**
     * Null when the device has no Bluetooth adapter. onStart and SrhBTDevices check it before any
     * use, and connect only runs after SrhBTDevices has passed that check.
     */
    private BluetoothAdapter mBluetoothAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billdetail_multioper);

        Intent intent = getIntent();
        billId = intent.getIntExtra("billid", 0);

        // 公共变量
        publicValues = (CrashApplication) getApplication();

        // The support FragmentManager must be set before initView, because the pager adapter is
        // built from it. setupTest2 runs before setupTest3, which makes tab 0 the 661 page and tab
        // 1 the 662 page.
        fm = getSupportFragmentManager();
        setupTest2();
        setupTest3();

        initView();

        //获取打印相关配置
        SharedPreferences sPrefConfig = getSharedPreferences("config", MODE_PRIVATE);
        // Both values default to an empty string. An empty address later makes SrhBTDevices stop
        // printing with a toast.
        btName = sPrefConfig.getString("bluetoothname", "");
        btAdr = sPrefConfig.getString("bluetoothaddress", "");
        //获取蓝牙
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // This only warns the user. The null adapter is checked again wherever it would be
        // dereferenced.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG).show();
        }
    }

    private void initView() {
        btnPrint = (Button) findViewById(R.id.mo_btnPrint);
        vp = (ViewPager) findViewById(R.id.mo_viewpager);

        debitInFragment = new QueryDebtFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("billid", billId);
        bundle.putInt("billtype", 661);// 借入单

        debitInFragment.setArguments(bundle);

        debitRtnInFragment = new QueryDebtFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("billid", billId);
        bundle1.putInt("billtype", 662);// 借入退货单
        debitRtnInFragment.setArguments(bundle1);

        // List order fixes page order: index 0 is the 661 fragment and index 1 the 662 one. This
        // matches the order in which the tabs were added, so a page position and a tab position
        // always name the same view.
        fragments = new ArrayList<Fragment>();
        fragments.add(debitInFragment);
        fragments.add(debitRtnInFragment);

        fmVpa = new MOFragmentViewPageAdpter(fm, fragments);
        vp.setAdapter(fmVpa);

        // 设置actionbar的选项卡样式
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setHomeButtonEnabled(true);
        // 关闭图标
        getActionBar().setDisplayShowHomeEnabled(false);
        // 关闭标题显示
        getActionBar().setDisplayShowTitleEnabled(false);

        getActionBar().setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams lp1 = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(
                R.layout.title_onlyleft, null);
        // setDisplayOptions(int) replaces every display flag with just DISPLAY_SHOW_CUSTOM. This
        // call therefore decides the final state, whatever the setter calls above set.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(view, lp1);

        // This lookup works through the activity because the custom view has just been attached to
        // the action bar in the window.
        btnBack = (Button) findViewById(R.id.header_left_tv);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChangeQueryActivity.this.finish();
            }
        });

        // 设置Title
        TextView title = (TextView) findViewById(R.id.header_text);
        title.setText("借换货查询");

        // Swiping a page selects the matching tab here, and mTabListener does the reverse, keeping
        // the two in step.
        vp.setOnPageChangeListener(new TestPagerListener());
        // 打印按钮
        btnPrint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PrnDayReprot();
            }
        });

    }

    /**
     * Pager adapter over a list of fragments. Because getItemPosition always returns
     * POSITION_NONE, notifyDataSetChanged makes the pager drop and re-request every page, which is
     * what lets setFragments swap the whole list.
     */
    public class MOFragmentViewPageAdpter extends FragmentPagerAdapter {

        private FragmentManager fm;

        private ArrayList<Fragment> fragments;

        public MOFragmentViewPageAdpter(FragmentManager fm,
                                        ArrayList<Fragment> fragments) {
            super(fm);
            this.fm = fm;
            this.fragments = fragments;
        }

        /**
         * Removes the old fragments in one transaction and runs it at once, so the manager no
         * longer holds them when the pager asks for the new list. When the current list is null,
         * the removal is skipped.
         */
        public void setFragments(ArrayList<Fragment> fragments) {
            if (this.fragments != null) {
                android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : this.fragments) {
                    ft.remove(f);
                }
                ft.commit();
                fm.executePendingTransactions();
            }

            this.fragments = fragments;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

    class TestPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Selecting the tab calls mTabListener.onTabSelected, which asks the pager for the
            // page it already shows. ViewPager returns early for its current item, so the two
            // listeners do not call each other in a loop.
            getActionBar().selectTab(getActionBar().getTabAt(position));
        }

    }

    /**
     * One listener shared by both tabs; it maps a tab's position directly to the page index.
     */
    private final ActionBar.TabListener mTabListener = new ActionBar.TabListener() {
        private static final String TAG = "TabListener";

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // vp is assigned in initView, which runs after the tabs are added. A selection
            // callback that arrives before then finds it null and is ignored.
            if (vp != null)
                vp.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    };

    @Override
    protected void onDestroy() {
        // The printer link is closed only when connect succeeded, because connect assigns the
        // socket and stream before it sets the flag.
        super.onDestroy();
        //断开蓝牙打印机连接
        if (isConnection)
            disconnect();
    }

    @Override
    protected void onStart() {
        // The "blooth" flag defaults to true, so the prompt appears on every start while Bluetooth
        // is off. Choosing 忽略 stores false, which suppresses the prompt on later starts.
        SharedPreferences setting = getSharedPreferences("blooth", MODE_PRIVATE);
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                if (setting.getBoolean("blooth", true)) {
                    new AlertDialog.Builder(ChangeQueryActivity.this)
                            .setTitle("温馨提示!")
                            .setMessage("蓝牙未连接，是否连接")
                            .setPositiveButton("连接",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // This only launches the system request to turn
                                            // Bluetooth on; the dialog does not wait for its
                                            // result.
                                            openBluetooth(ChangeQueryActivity.this);
                                        }
                                    })
                            .setNegativeButton("忽略",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            getSharedPreferences("blooth", MODE_PRIVATE).edit()
                                                    .putBoolean("blooth", false).commit();
                                        }
                                    }).create().show();
                }
            }

        }
        super.onStart();
    }

    @SuppressLint("NewApi")
    private void setupTest2() {
        // Added first, so this tab has index 0 and maps to debitInFragment.
        final ActionBar.Tab tab = getActionBar().newTab();
        tab.setContentDescription("借货");
        tab.setText("借货");
        tab.setTabListener(this.mTabListener);
        this.getActionBar().addTab(tab);
    }

    @SuppressLint("NewApi")
    private void setupTest3() {
        final ActionBar.Tab tab = getActionBar().newTab();
        tab.setContentDescription("借入还货");
        tab.setText("借入还货");
        tab.setTabListener(this.mTabListener);
        this.getActionBar().addTab(tab);
    }

    /**
     * 连接蓝牙打印机
     *
     * @return 蓝牙打印机连接状态
     */
    private boolean SrhBTDevices() {
        // Resolves the printer device from the saved address without opening any connection. It
        // returns true only when the address is non-empty, the adapter exists and is enabled, and
        // getRemoteDevice accepts the address.
        if ("".equals(btAdr.toString())) {
            Toast.makeText(this, "还没有设定蓝牙打印机！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // openBluetooth only launches the system request and does not wait for it, so printing
        // stops there until the user prints again.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "蓝牙设备不可用,无法打印!", Toast.LENGTH_LONG).show();
            return false;
        }
        // When Bluetooth is off, it asks to enable it and still resolves the address, so a
        // malformed address is reported right away. Either way it returns false here.
        if (!mBluetoothAdapter.isEnabled()) {
            openBluetooth(this);
            try {
                // getRemoteDevice throws IllegalArgumentException for a malformed address. That
                // exception is caught and reported as an address error.
                btdevice = mBluetoothAdapter.getRemoteDevice(this.btAdr);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "蓝牙打印机地址错误,打印失败！",
                        Toast.LENGTH_SHORT).show();
                return false;
            }
            Toast.makeText(this, "蓝牙正在打开，请稍后重新打印！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            try {
                btdevice = mBluetoothAdapter.getRemoteDevice(this.btAdr);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "蓝牙打印机地址错误,打印失败！",
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * 打开蓝牙
     *
     * @param activity 当前Activity
     */
    public void openBluetooth(Activity activity) {
        Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(turnOn, 1);
    }

    /**
     * 连接蓝牙设备
     *
     * @return 连接成功与否
     */
    public Boolean connect() {
        // Called on a pool thread by PrnDayReprot, so every toast is posted through runOnUiThread.
        // An existing connection returns true without reconnecting.
        if (!isConnection) {
            try {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(ChangeQueryActivity.this, "正在连接设备...", Toast.LENGTH_LONG).show();
                    }
                });
                btSocket = btdevice.createRfcommSocketToServiceRecord(declare.uuid);
                // Blocks until the printer accepts the connection or an exception is thrown.
                // isConnection is set only after the stream has also been obtained.
                btSocket.connect();
                os = btSocket.getOutputStream();
                isConnection = true;
                // Discovery is cancelled once the socket is up.
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // After a failure, the socket is closed if it was created and isConnection stays
                // false. sendDayReport then also shows its own failure toast.
                if (btSocket != null) {
                    try {
                        btSocket.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(ChangeQueryActivity.this, "连接失败！", Toast.LENGTH_SHORT).show();
                    }
                });
                return false;
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ChangeQueryActivity.this, btdevice.getName() + "连接成功！",
                            Toast.LENGTH_SHORT).show();
                }
            });
            return true;
        } else {
            return true;
        }

    }

    /**
     * 断开蓝牙连接
     */
    public static void disconnect() {
        // Closes the socket and then its stream, and only logs any IOException. isConnection is
        // left unchanged; send clears it itself before calling this.
        try {
            btSocket.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印单据小票
     */
    private void PrnDayReprot() {

        // 连接蓝牙打印机
        if (SrhBTDevices()) {
            // 连接会阻塞，在线程中连接，连接后回到界面线程打印
            ThreadPoolManager.getInstance().execute(new Runnable() {
                public void run() {
                    // The return value is ignored and sendDayReport is posted either way, because
                    // it rechecks isConnection on the UI thread.
                    connect();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            sendDayReport();
                        }
                    });
                }
            });
        }
    }

    private void sendDayReport() {
        if (isConnection) {
            String result = "";
            result = getPrintString();
            if (!"".equals(result)) {
                // With a copy count of 2, the same text goes out twice, each copy followed by its
                // own cut bytes when that flag is on. Empty text sends nothing.
                for (int i = 0; i < publicValues.getBillCopiesInteger(); i++) {
                    send(result);
                }
            }
        } else {
            Toast.makeText(ChangeQueryActivity.this, "连接蓝牙打印机失败",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取打印内容字符串
     *
     * @return 打印字符串
     */
    private String getPrintString() {
        // Reads the bill_possale_m row whose _ID equals billId. With no row, the result stays
        // empty; with several, the last one wins.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String fileds[] = {BaseColumns._ID, "customerid", "customer_name",
                "storehouseid", "store_name", "buyer", "buyer_name", "operator",
                "operatorcode", "operatorname", "idate", "agio_money",
                "totalmoney", "machineno", "addadvcharge", "cutadvcharge",
                "memo"};// 表字段
        Cursor cursor = db.query("bill_possale_m", fileds, BaseColumns._ID
                + "=?", new String[]{String.valueOf(billId)}, null, null,
                null, null);
        String result = "";
        while (cursor.moveToNext()) {
            // "58mm" and "80mm" choose the layout. Any other width leaves the result empty, so
            // sendDayReport prints nothing.
            if (publicValues.getPaperWidth().equals("58mm")) {
                result = pubUtils.getPrnContext_58(billId, // billid
                        cursor.getString(cursor.getColumnIndex("customer_name")),// 客户
                        cursor.getString(cursor.getColumnIndex("store_name")),// 仓库
                        cursor.getString(cursor.getColumnIndex("buyer_name")),// 买方
                        cursor.getString(cursor.getColumnIndex("machineno")),// 机号
                        cursor.getString(cursor.getColumnIndex("idate")),// 日期
                        cursor.getDouble(cursor.getColumnIndex("agio_money")),// 折扣金额
                        cursor.getDouble(cursor.getColumnIndex("totalmoney")),// 合计金额
                        ChangeQueryActivity.this, publicValues.getHeader1(),// 表头第1行
                        publicValues.getHeader2(),// 表头第二行
                        publicValues.getFooter1(),// 表尾第1行
                        publicValues.getFooter2(),// 表尾第2行
                        publicValues.getIsPrintBarcode(), // 是否打印条码
                        publicValues.getPrintPriceMode(), false, publicValues
                                .getIsPrintAvailableDays(), // 是否打印可用天数
                        Integer.valueOf(cursor.getString(cursor
                                .getColumnIndex("customerid"))),// 客户id
                        cursor.getDouble(cursor.getColumnIndex("addadvcharge")),// 客户充值记录
                        cursor.getDouble(cursor.getColumnIndex("cutadvcharge")),// 客户消费记录
                        true,
                        cursor.getString(cursor.getColumnIndex("memo")),// 备注
                        publicValues);// Application
            } else if (publicValues.getPaperWidth().equals("80mm")) {
                result = pubUtils.getPrnContext_80(billId, // billid
                        cursor.getString(cursor.getColumnIndex("customer_name")),// 客户
                        cursor.getString(cursor.getColumnIndex("store_name")),// 仓库
                        cursor.getString(cursor.getColumnIndex("buyer_name")),// 买方
                        cursor.getString(cursor.getColumnIndex("machineno")),// 机号
                        cursor.getString(cursor.getColumnIndex("idate")),// 日期
                        cursor.getDouble(cursor.getColumnIndex("agio_money")),// 折扣金额
                        cursor.getDouble(cursor.getColumnIndex("totalmoney")),// 合计金额
                        ChangeQueryActivity.this, publicValues.getHeader1(),// 表头第1行
                        publicValues.getHeader2(),// 表头第二行
                        publicValues.getFooter1(),// 表尾第1行
                        publicValues.getFooter2(),// 表尾第2行
                        publicValues.getIsPrintBarcode(), // 是否打印条码
                        publicValues.getPrintPriceMode(), false, publicValues
                                .getIsPrintAvailableDays(), // 是否打印可用天数
                        Integer.valueOf(cursor.getString(cursor
                                .getColumnIndex("customerid"))),// 客户id
                        cursor.getDouble(cursor.getColumnIndex("addadvcharge")),// 客户充值记录
                        cursor.getDouble(cursor.getColumnIndex("cutadvcharge")),// 客户消费记录
                        true,
                        cursor.getString(cursor.getColumnIndex("memo")),// 备注
                        publicValues);// Application
            }
        }
        // Closing the cursor and then the DatabaseManager handle pairs this call with the
        // openDatabase above.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    /**
     * 发送数据到打印端
     *
     * @return 发送结果
     */
    public boolean send(String cmd) {
        if (this.isConnection) {
            try {
                byte[] bytes = cmd.getBytes("gbk"); //必须放在try内才可以
                os.write(bytes, 0, bytes.length);

                // 切纸
                if (publicValues.getIsRunPaper()) {
                    byte[] rcmd = {27, 64, 29, 86, 66, 0};
                    os.write(rcmd, 0, rcmd.length);
                }
                // Flushing after both writes sends the text and any cut bytes together.
                os.flush();
                return true;
            } catch (IOException e) {
                // The flag is cleared before disconnect, so the next print goes through connect
                // again and opens a new socket.
                isConnection = false;
                disconnect();
                Toast.makeText(this, "发送失败！", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // Reached when no connection is open, for example after an earlier write failure.
        Toast.makeText(this, "设备未连接，请重新连接！", Toast.LENGTH_SHORT).show();
        return false;
    }

}
