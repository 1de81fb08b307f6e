/*
 * Lets a user browse ware kinds, search wares by text or barcode, record stock counts for one
 * customer in the local tmp_ctm_warestock table, and then upload that customer's rows to the
 * server. Queries run on pool threads that store their results in activity fields and post a
 * Message, and the main-thread handlers pick the display from the message's what code.
 * currWareKindID and rtnType are the shared state: currWareKindID tells the worker what to query,
 * and rtnType tells the handler whether the rows are kinds or wares. Each query path sets
 * currWareKindID before calling SrhWareOrKinds. A ware opens in EditWare3, filled from its local
 * row when the customer already has one, otherwise from data fetched from the server.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.activity.ScannerActivity;
import com.midalor.androidversion.activity.ZxingScannerActivity;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 为客户检索、选择商品并盘点库存
 */
public class ChoseWaresForCtmActivity extends Activity {
    /**
     * Cursor over the customer's tmp_ctm_warestock rows, reassigned by openChosedWares and
     * upDataToServer; onDestroy closes it if it is still open.
     */
    private Cursor wareCursor;
    /**
     * Application object supplying the device type (getSheBeiType), the camera scanner choice
     * (getScannerCode) and the server URL used for the upload.
     */
    private CrashApplication publicValues;
    /**
     * Progress dialog, replaced with a new one on each background request; the handler branches
     * cancel whichever dialog is current, except code 404, which is sent when no dialog was
     * opened.
     */
    private ProgressDialog pd;
    /**
     * Shared database handle taken from DatabaseManager in onCreate and released in onDestroy; all
     * local reads, deletes and cursors in this activity go through it.
     */
    private SQLiteDatabase db;
    private Button backButton;
    private Button saveButton;
    private TextView titleTextView;

    /**
     * Position in lvWares of the ware last opened for editing; onResume passes it to updataView so
     * that only that row is redrawn with the newly saved count.
     */
    private int currPosition = 0;
    /**
     * Request code for a cost-type picker; its result carries "storeinfo" as "id,name", which is
     * split into the tag and the text of costNameEditText.
     */
    private static final int CHOSECOSTTYPE_CODE = 2;
    /**
     * Request code for the camera scanner activities; their "result" extra becomes the barcode
     * searched by SrhWareOrKindThread.
     */
    private static final int SCANACTIVITY_CODE = 12;

    private ListView lvWares;
    private ListView lvKinds;

    private TextView queryBuilderTextView;
    private TextView recCntTextView;
    private TextView totalMoneyTextView;

    private TextView srhWaresTextView;
    private TextView scanCodeTextView;
    private TextView chosedWareTextView;
    private EditText srhWaresEditText;
    private EditText billMemoEditText;
    private EditText costNameEditText;

    private String upDataRtnString = "";     // 用于返回更新到服务器中的结果
    private TextView bubbleTextView;        // 用于实现显示已录入商品数量的气泡
    /**
     * Rows from the last non-top-level query, holding either sub-kinds or wares depending on
     * rtnType; click listeners index into it by list position, so it must match what lvWares
     * currently shows.
     */
    private ArrayList<HashMap<String, String>> wareInfos = null;
    /**
     * Top-level kinds (parentid "1") shown in lvKinds; WareKindListAdapter reads this field
     * directly rather than keeping its own copy.
     */
    private ArrayList<HashMap<String, String>> kindInfos = null;
    /**
     * Scratch row reused by the adapters' getView and updataView while they bind one list item.
     */
    private HashMap<String, String> hm = null;
    private SimpleAdapter wareAdapter;

    /**
     * Negative ids stored in currWareKindID in place of a real kind id, so the worker and the
     * click handlers can tell a search mode from a kind; "0" means the top-level kind list.
     */
    private String SCHOSEDWARES = "-99";  // 用于标识选择的是已选商品
    private String SSCANCODE = "-98";  // 用于标识扫描条码查询
    private String SSRHWARES = "-97"; // 用于标识根据输入框内容进商品检索检索
    private String HISSALES = "-96";  // 用于标识历史销售选择的商品
    /**
     * Values of rtnType; the worker sets rtnType before posting 101, so the handler knows whether
     * to show wareInfos as clickable kinds or as wares.
     */
    private String KINDMARK = "kind"; // 用于标识查询返回结果的类型(或者是商品，或者是商品类)
    private String WAREMARK = "ware";
    private String currWareKindID = "0"; //当前在浏览窗口显示的商品信息指针(商品类ID或‘已选商品’)
    private String rtnType = KINDMARK; // 标识显示商品类信息
    private String currWareID = "0";
    /**
     * PACKGENE_NUM of the clicked ware, handed to EditWare3 as "stocknum" when the ware opens from
     * server data.
     */
    private String currWareStockNum = "0"; // 存储当前选择商品的库存数量
    /**
     * Comma-separated ware details written by GetWareInfoThread and split by getWareInfoshandler
     * after message 0 arrives.
     */
    private String getWareInfosFromSrvString = "";

    /**
     * Customer id taken from the launching intent's "customerid"; the tmp_ctm_warestock queries
     * and deletes in this class all filter by it, so rows of other customers are left alone.
     */
    private String currCtmID = "0";
    private String currCtmName = "";

    private SaleRtnWaresAdapter adapter;
    /**
     * Passed to EditWare3 as "costid" and "costname"; nothing in this class changes them, so they
     * stay "0" and "".
     */
    private String costIDString = "0";
    private String costNameString = "";

    private WareKindListAdapter wareKindListAdapter = null; // 商品类列表Adapter
    private WaresListAdapter waresListAdapter = null;

    // 在屏幕上方显示商品类层次结构信息
    private String currKindNameString;

    /**
     * Reads the customer, registers the hardware scanner, opens the database, wires the controls,
     * and finishes by calling SrhWareOrKinds while currWareKindID is still "0", so the first load
     * fills lvKinds with the top-level kinds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and its layout set
        // through setFeatureInt afterwards, or the window feature is rejected.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.saleorder3);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
        MobileApplication.getInstance().addActivity(this);
        publicValues = (CrashApplication) getApplication();
        Intent intent = getIntent();
        currCtmID = intent.getStringExtra("customerid"); // 保存当前客户ID
        currCtmName = intent.getStringExtra("customername");

        // Must follow the assignment of publicValues, because it reads the device type to decide
        // whether to register the scan receiver.
        openScanService1();
        db = DatabaseManager.getInstance().openDatabase();

        srhWaresEditText = (EditText) findViewById(R.id.etSrhWares);
        billMemoEditText = (EditText) findViewById(R.id.etBillMemo);
        totalMoneyTextView = (TextView) findViewById(R.id.tvTotalSale);
        queryBuilderTextView = (TextView) findViewById(R.id.tvCurrKindname);
        recCntTextView = (TextView) findViewById(R.id.tvRecCnt);
        srhWaresTextView = (TextView) findViewById(R.id.tvSrhWares);
        scanCodeTextView = (TextView) findViewById(R.id.tvScanCode);
        chosedWareTextView = (TextView) findViewById(R.id.tvChosedWare);
        chosedWareTextView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The chosen-wares view reads the local table on the main thread, so it bypasses
                // SrhWareOrKinds and its progress dialog.
                currWareKindID = SCHOSEDWARES;
                rtnType = WAREMARK;
                queryBuilderTextView.setText("已选商品");
                openChosedWares();
            }
        });
        bubbleTextView = (TextView) findViewById(R.id.tvBubble);
        lvKinds = (ListView) findViewById(R.id.lvKinds);
        lvWares = (ListView) findViewById(R.id.lvWares);

        srhWaresTextView.setOnClickListener(new OnClickListener() {
            @SuppressLint("SetTextI18n")
			@Override
            public void onClick(View arg0) {
                currWareKindID = SSRHWARES;
                // An empty search box gives the pattern like '%%' in the worker, which matches
                // every ware with a non-empty name, hence the "all wares" caption.
                if (srhWaresEditText.getText().toString().trim().equals("")) {
                    queryBuilderTextView.setText("所有商品");
                } else {
                    queryBuilderTextView.setText("包含'" + srhWaresEditText.getText().toString() + "'的商品");
                }
                SrhWareOrKinds(); // 模糊查询商品
            }
        });

        // 当点击扫描按钮时，调用手机自带的扫描工具进行条码扫描
        scanCodeTextView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Phone devices scan with a camera activity (scanner code 0 picks ScannerActivity,
                // any other value ZxingScannerActivity) and get the code back in onActivityResult;
                // other devices trigger the hardware scan button, and the code arrives through
                // mScanDataReceiver.
                if (publicValues.getSheBeiType().equals("手机")) {
                    Intent intent = new Intent();
                    if (publicValues.getScannerCode() == 0) {
                        intent.setClass(getApplicationContext(), ScannerActivity.class);
                    } else {
                        intent.setClass(getApplicationContext(), ZxingScannerActivity.class);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // 设定结果返回
                    startActivityForResult(intent, SCANACTIVITY_CODE);
                } else {
                    openScanService();
                }
            }
        });

        // 设定保存按钮的单击事件
        saveButton = (Button) findViewById(R.id.header_right_tv);
        saveButton.setText("确定");
        saveButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// 当没有录入商品信息时，不能存盘
            	int cnt = pubUtils.sltGetFieldAsInteger(ChoseWaresForCtmActivity.this, "tmp_ctm_warestock", "ifnull(count(*),0)", 
            			"customerid = ?", new String[] {currCtmID});
            	// Counts this customer's rows; with none there is nothing to upload, so the save
            	// stops with a toast.
            	if (cnt == 0) {
            		Toast.makeText(ChoseWaresForCtmActivity.this, "还未录入商品信息", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	
            	// 检查供应商信息，返回OK时上传数据，否则关闭窗口
            	String rltInfoString = pubUtils.isHaveVdrInfo(ChoseWaresForCtmActivity.this, publicValues, db);
				// "OK" starts the upload; any other non-null answer closes the window through
				// handler code 404; a null answer does nothing.
				if (rltInfoString != null) {
					if (rltInfoString.equals("OK")) {
						upDataToServer();
					} else {
						Message m = handler.obtainMessage();
						m.what = 404;
						handler.sendMessage(m);
					}
				}
            }
        });

        backButton = (Button) findViewById(R.id.header_left_tv);
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                closeWindow();
            }
        });
        titleTextView = (TextView) findViewById(R.id.header_text);
        titleTextView.setText("盘点库存");
        SrhWareOrKinds();
    }

    //单击手机上的返回按钮时，提示退出本次操作
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event is handled, so holding the back key does not open the
        // confirm dialog again on each repeat.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            closeWindow();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onDestroy() {
        // Mirrors the registration in openScanService1 under the same device-type test; both tests
        // must agree, or unregisterReceiver is called for a receiver that was never registered.
        if (!publicValues.getSheBeiType().equals("手机")) {
            scanDisable();// 禁用扫描
            // 注销广播监听服务
            unregisterReceiver(mScanDataReceiver);
        }
        // 关闭游标和数据库
        if (wareCursor != null && !wareCursor.isClosed()) {
            wareCursor.close();
        }
        // Releases the handle taken by openDatabase in onCreate; DatabaseManager decides whether
        // the database actually closes.
        DatabaseManager.getInstance().closeDatabase();
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs on each return from EditWare3 too, so the bubble, the list and the totals all pick
        // up the rows that screen added or changed.
        updaBubble();
        // In chosen-wares or scan mode the list comes from the local table, so it is rebuilt in
        // full; in the other modes only the row at currPosition can have changed, so just that row
        // is redrawn.
        if (currWareKindID.equals(SCHOSEDWARES) || currWareKindID.equals(SSCANCODE)) {
            queryBuilderTextView.setText("已选商品");
            openChosedWares();
        } else {
            if (waresListAdapter != null) {
                waresListAdapter.updataView(currPosition, lvWares);
            }
        }

        // ifnull makes the sum 0 and the count 0 when the customer has no rows; the total is shown
        // rounded to two places by pubUtils.round.
        double totalSale = pubUtils.sltGetFieldAsDouble(this, "tmp_ctm_warestock", "ifnull(sum(totalsale),0)", "customerid = ?", 
        		new String[] {currCtmID});
        int recCount = pubUtils.sltGetFieldAsInteger(ChoseWaresForCtmActivity.this, "tmp_ctm_warestock", "ifnull(count(*),0)", "customerid = ?", 
    			new String[] {currCtmID});
        recCntTextView.setText(String.valueOf(recCount));
        totalMoneyTextView.setText(String.valueOf(pubUtils.round(totalSale, 2)));
        super.onResume();
    }

    // 当扫描或商品输入窗口返回时，调用该方法进行处理
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that come back without data are ignored.
        if (data != null) {
            if (requestCode == SCANACTIVITY_CODE) {
                Bundle b = data.getExtras();
                // The code goes into the search box because SrhWareOrKindThread reads the barcode
                // from srhWaresEditText, not from a field.
                srhWaresEditText.setText(b.getString("result"));
                queryBuilderTextView.setText("条码="+ b.getString("result"));
                currWareKindID = SSCANCODE;
                SrhWareOrKinds();
            } else if (requestCode == CHOSECOSTTYPE_CODE) {
                // 处理费用编码选择
                String strInfo = data.getStringExtra("storeinfo");
                // "storeinfo" is expected to be "id,name": for "5,Freight" the tag becomes "5" and
                // the text "Freight".
                String[] dis = strInfo.split(",");
                costNameEditText.setText(dis[1].toString());
                costNameEditText.setTag(dis[0].toString());
            }

            if (requestCode == 8 && resultCode == 0) {
               data.getExtras();
            }
        }
    }

    // 封装处理用户关闭商品选择窗口的操作
    private void closeWindow() {
        // When rows exist, leaving needs confirmation: confirming deletes this customer's rows and
        // then finishes, and cancelling keeps everything as it is.
        int cnt = pubUtils.sltGetFieldAsInteger(this, "tmp_ctm_warestock", "ifnull(count(*),0)", "customerid = ?", 
        		new String[] {currCtmID});
        if (cnt > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
            .setTitle("温馨提示!")
            .setMessage("退出将清除已录入商品，是否退出？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	db.delete("tmp_ctm_warestock", "customerid = ?", new String[]{currCtmID});
                    finish();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        } else {
            finish();
        }
    }

    // 根据tmp_ctm_warestock表中当前客户的商品数量值，显示气泡中的数字
    // 或者不显示
    private void updaBubble() {
        // The bubble shows the number of wares recorded for this customer and is hidden when the
        // count is 0.
        int count = pubUtils.sltGetFieldAsInteger(this, "tmp_ctm_warestock", "ifnull(count(*),0)", "customerid = ?", 
        		new String[] {currCtmID});
        if (count > 0) {
            bubbleTextView.setText(count + "");
            bubbleTextView.setVisibility(View.VISIBLE);
        } else {
            bubbleTextView.setText("");
            bubbleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示已经选择的商品信息
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    /**
     * Rebuilds lvWares from the customer's tmp_ctm_warestock rows, looking up each ware's name and
     * specs in wareinfo by WAREID (two extra queries per row). It then installs a click listener
     * that opens the clicked ware through getWareInfos.
     */
    @SuppressWarnings("deprecation")
    public void openChosedWares() {
    	wareCursor = db.query("tmp_ctm_warestock", null, "customerid =?", 
    			new String[] {currCtmID}, null, null, null, null);
        // list is a field that the click listener reads by position, so it is cleared and refilled
        // rather than replaced, keeping list indexes equal to row positions.
        list.clear();
        while (wareCursor.moveToNext()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("warename", pubUtils.sltGetFieldAsString(this, "wareinfo", "name", "id = ?", 
                    new String[] {wareCursor.getString(wareCursor.getColumnIndex("WAREID"))}));
            map.put("warespec", pubUtils.sltGetFieldAsString(this, "wareinfo", "specs", "id = ?", 
                    new String[] {wareCursor.getString(wareCursor.getColumnIndex("WAREID"))}));
            map.put("smlsale", wareCursor.getString(wareCursor.getColumnIndex("SMLSALE")) + "");
            map.put("descnum", wareCursor.getString(wareCursor.getColumnIndex("DESCNUM")) + "");
            map.put("totalsale", wareCursor.getString(wareCursor.getColumnIndex("TOTALSALE")) + "");
            map.put("wareid", wareCursor.getString(wareCursor.getColumnIndex("WAREID")) + "");
            list.add(map);
        }
        wareCursor.close();
        SaleRtnWaresAdapter1 adapter = new SaleRtnWaresAdapter1(getApplicationContext(), list);
        lvWares.setAdapter(adapter);
        lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The mode is checked at click time: in chosen or scan mode the clicked row comes
                // from list, otherwise from wareInfos, whose ID and stock are saved before
                // opening.
                if (currWareKindID.equals(SCHOSEDWARES) || currWareKindID.equals(SSCANCODE)) {      // 查询的是已选商品信息
                    // 显示所点击的商品信息
                    getWareInfos(list.get(arg2).get("wareid"), SCHOSEDWARES);
                } else {
                    HashMap<String, String> hm = wareInfos.get(arg2);
                    currWareID = hm.get("ID").toString().trim();
                    currWareStockNum = hm.get("PACKGENE_NUM").toString().trim();
                    currPosition = arg2;
                    getWareInfos(currWareID, currWareKindID);
                }
            }
        });
    }

    /**
     * 开始显示选择的商品信息(点击ListView中的记录行)
     * @param wareID   指定要显示的商品ID
     * @param flag     该参数指定是直接选择还是已选商品中选择
     */
    private void getWareInfos(String wareID, String flag) {
    	// If the customer already has a row for this ware, EditWare3 is started from the local
    	// data with request code 8; otherwise the details are fetched from the server. Rows are
    	// sorted by smlsale descending, and only the first one fills the intent.
    	Cursor tmpWareinfoCursor = db.query("tmp_ctm_warestock", null, " wareid=? and customerid =?", 
        		new String[] {wareID, currCtmID}, null, null, "smlsale desc", null);
        if (tmpWareinfoCursor.getCount() > 0) {
        	Intent intent = new Intent(getApplicationContext(), EditWare3.class);
            intent.putExtra("isMain", false);
            while (tmpWareinfoCursor.moveToNext()) {
                if (tmpWareinfoCursor.isFirst()) {
                    String wareBh = tmpWareinfoCursor.getString(tmpWareinfoCursor.getColumnIndex("WAREID"));
                    intent.putExtra("wareid", wareBh);
                    intent.putExtra("fstpackgene", pubUtils.round(
                    		tmpWareinfoCursor.getDouble(tmpWareinfoCursor.getColumnIndex("FSTPACKGENE")), 4));
                    intent.putExtra("sndpackgene", pubUtils.round(
                    		tmpWareinfoCursor.getDouble(tmpWareinfoCursor.getColumnIndex("SNDPACKGENE")), 4));
                    intent.putExtra("fstsale", pubUtils.round(
                    		tmpWareinfoCursor.getDouble(tmpWareinfoCursor.getColumnIndex("FSTSALE")), 2));
                    intent.putExtra("smlsale", pubUtils.round(
                    		tmpWareinfoCursor.getDouble(tmpWareinfoCursor.getColumnIndex("SMLSALE")), 4));
                    // A row with SMLSALE 0 sends fstnumber "0.0.0" instead of its stored
                    // FSTNUMBER.
                    if (tmpWareinfoCursor.getDouble(tmpWareinfoCursor.getColumnIndex("SMLSALE")) == 0.0) {
                        intent.putExtra("fstnumber", "0.0.0");
                    } else {
                        intent.putExtra("fstnumber", tmpWareinfoCursor.getString(tmpWareinfoCursor.getColumnIndex("FSTNUMBER")));
                    }
                    intent.putExtra("totalsale", pubUtils.round(
                    		tmpWareinfoCursor.getDouble(tmpWareinfoCursor.getColumnIndex("TOTALSALE")), 2));
                    intent.putExtra("ctmid", currCtmID);
                    intent.putExtra("ctmname", currCtmName);
                    intent.putExtra("prodate", tmpWareinfoCursor.getString(tmpWareinfoCursor.getColumnIndex("PRODUCTDATE")));

                    // Columns are read by index in projection order: 0 name, 1 specs, 2 code, 3
                    // ibarcode, 4 fstunit, 5 sndunit, 6 smallunit, so the projection and the
                    // indexes must change together.
                    Cursor wareinfoCursor = db.query("wareinfo", new String[]{"name", "specs", "code", "ibarcode", "fstunit", "sndunit", "smallunit"},
                            "id = ?", new String[]{wareBh + ""}, null, null, null, null);
                    wareinfoCursor.moveToFirst();
                    intent.putExtra("warecode", wareinfoCursor.getString(2));
                    intent.putExtra("warebarcode", wareinfoCursor.getString(3));
                    intent.putExtra("warename", wareinfoCursor.getString(0));
                    intent.putExtra("warespec", wareinfoCursor.getString(1));
                    intent.putExtra("smlunit", wareinfoCursor.getString(6));
                    intent.putExtra("fstunit", wareinfoCursor.getString(4));
                    intent.putExtra("sndunit", wareinfoCursor.getString(5));
                    wareinfoCursor.close();
                }
            }

            intent.putExtra("costid", costIDString);
            intent.putExtra("costname", costNameString);
            intent.putExtra("detailmemo", "");
            startActivityForResult(intent, 8);
        } else {
            // The server path reads the currWareID field, not the wareID argument, so callers set
            // currWareID before calling, as the click handlers do.
            getWareInfosFromSrv();
        }
        tmpWareinfoCursor.close();
    }

    /**
     *  ＊＊＊＊使用线程的方式，用于从服务器上获取商品的详细信息
     */
    @SuppressLint("HandlerLeak")
	Handler getWareInfoshandler = new Handler() {
        // Code 0 means getWareInfosFromSrvString is ready. Its fields are read by index: 0 code, 1
        // name, 2 barcode, 3 spec, 4 and 5 pack factors, 6 to 8 units, 9 fstsale, 11 smlsale, 12
        // normal smlsale, 13 high price, 14 low price, 15 stock, so a reply with fewer than 16
        // fields cannot fill the intent.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                	pd.cancel();
                    String[] strInfo = getWareInfosFromSrvString.split("\\,");
                    Intent intent = new Intent(getApplicationContext(), EditWare3.class);
                    intent.putExtra("wareid", currWareID);
                    intent.putExtra("warecode", strInfo[0]);
                    intent.putExtra("warebarcode", strInfo[2]);
                    intent.putExtra("warename", strInfo[1]);
                    intent.putExtra("warespec", strInfo[3]);
                    intent.putExtra("fstpackgene", pubUtils.getdouble(strInfo[4]));
                    intent.putExtra("sndpackgene", pubUtils.getdouble(strInfo[5]));
                    intent.putExtra("normalsmlsale", pubUtils.getdouble(strInfo[12]));
                    intent.putExtra("fstsale", pubUtils.getdouble(strInfo[9]));
                    intent.putExtra("smlsale", pubUtils.getdouble(strInfo[11]));
                    // A ware with no local row starts with zero counts and totals.
                    intent.putExtra("fstnumber", "0.0.0");
                    intent.putExtra("totalsale", 0.0);
                    intent.putExtra("detailmemo", "");
                    intent.putExtra("chosebillno", "");
                    intent.putExtra("smlunit", strInfo[8]);
                    intent.putExtra("fstunit", strInfo[6]);
                    intent.putExtra("sndunit", strInfo[7]);
                    intent.putExtra("ctmid", currCtmID);
                    intent.putExtra("ctmname", currCtmName);

                    intent.putExtra("stocknum", currWareStockNum); // 库存数量
                    intent.putExtra("giftfstnumber", "0.0.0");
                    intent.putExtra("costid", costIDString);
                    intent.putExtra("costname", costNameString);
                    intent.putExtra("low_saleprice", strInfo[14]); // 最低售价
                    intent.putExtra("high_saleprice", strInfo[13]); // 最高售价
                    intent.putExtra("stocknums", pubUtils.getdouble(strInfo[15])); // 库存
                    // Started without a request code, so onActivityResult does not see this
                    // screen's result; onResume still refreshes the view when the user comes back.
                    startActivity(intent);
                    break;
                // Codes 1 and 2 close the dialog and report the failure with a toast.
                case 1:
                	pd.cancel();
                    Toast.makeText(getApplicationContext(), "获取接口数据失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                	pd.cancel();
                	Toast.makeText(getApplicationContext(), "获取服务器数据失败！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     *  ＊＊＊＊使用线程的方式，用于从服务器上获取信息
     */
    class GetWareInfoThread implements Runnable {
        @Override
        public void run() {
            // The server call runs on the pool thread; its result goes into a field before message
            // 0 is posted, and the handler reads that field on the main thread.
            Message msg = getWareInfoshandler.obtainMessage();
            getWareInfosFromSrvString = pubUtils.sltGetCtmWarePrice(ChoseWaresForCtmActivity.this, currCtmID, currWareID);
            msg.what = 0;
            getWareInfoshandler.sendMessage(msg);
        }
    }
    /**
     * Shows a progress dialog and queues GetWareInfoThread; the dialog is cancelled by
     * getWareInfoshandler.
     */
    public void getWareInfosFromSrv() {
    	pd = new ProgressDialog (ChoseWaresForCtmActivity.this);
    	pd.setTitle("获取数据");
    	pd.setMessage("正在从服务器获取数据，请稍候...");
    	pd.show();
    	ThreadPoolManager.getInstance().execute(new GetWareInfoThread());
    }
    /**
     *  ＊＊＊＊使用线程的方式，用于对商品类检索定义
     */
    @SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
        // Main-thread side of SrhWareOrKindThread and UpDataToServerThread: 0 fills lvKinds, 101
        // fills lvWares, 10 and 111 report the upload result, 1, 2 and 11 to 13 report failures,
        // and 404 closes without a dialog.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pd.cancel();
                    if (kindInfos != null && kindInfos.size() > 0) {
                        // A new adapter is built for each 0 message; it reads kindInfos directly,
                        // so the list shows whatever the worker stored last.
                        wareKindListAdapter = new WareKindListAdapter();
                        lvKinds.setAdapter(wareKindListAdapter);
                        lvKinds.setItemsCanFocus(true);
                        lvKinds.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                        lvKinds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // A kind click highlights the row, clears the search box, restarts
                                // the breadcrumb at that kind's name, and then either lists the
                                // chosen wares or queries that kind.
                                HashMap<String, String> hm = kindInfos.get(position);
                                // 定义选择列表加亮显示
                                wareKindListAdapter.setSelectItem(position);
                                // Invalidating makes getView run again for the visible rows, so
                                // the white background moves to the new selectItem.
                                wareKindListAdapter.notifyDataSetInvalidated();
                                currWareKindID = hm.get("ID").toString();
                                currKindNameString = hm.get("NAME").toString();
                                srhWaresEditText.setText("");
                                queryBuilderTextView.setText(currKindNameString);
                                if (currWareKindID.equals(SCHOSEDWARES)) {  // 指定现在显示已选商品
                                    openChosedWares();
                                } else {
                                    SrhWareOrKinds();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(ChoseWaresForCtmActivity.this, "商品未分类", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 101:
                	pd.cancel();
                    if (wareInfos != null && wareInfos.size() > 0) {
                        // Kind results are shown as ID and NAME pairs; a click drills down one
                        // level by extending the breadcrumb and querying the clicked kind id.
                        if (rtnType.equals(KINDMARK)) {      // 当前为商品类
                            wareAdapter = new SimpleAdapter(ChoseWaresForCtmActivity.this,
                                    wareInfos,
                                    R.layout.item_chosecustomerkind,
                                    new String[]{"ID", "NAME"},
                                    new int[]{R.id.tvKindID, R.id.tvKindName});
                            lvWares.setAdapter(wareAdapter);
                            lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    HashMap<String, String> hm = wareInfos.get(position);
                                    // 进入所点击的下级商品类
                                    currKindNameString += "\\" + hm.get("NAME");
                                    queryBuilderTextView.setText(currKindNameString);
                                    currWareKindID = hm.get("ID");
                                    SrhWareOrKinds();
                                }
                            });
                        } else if (rtnType.equals(WAREMARK)) { // 当前为商品
                            // A scan that matches exactly one ware skips the list and opens that
                            // ware; zero matches fall to the empty branch, and several matches are
                            // listed.
                            if (currWareKindID.equals(SSCANCODE) && wareInfos.size() == 1) { // 条码扫描并返回一条记录
                                HashMap<String, String> hm = wareInfos.get(0);
                                currWareID = hm.get("ID").trim();
                                currWareStockNum = hm.get("PACKGENE_NUM").trim();
                                currPosition = 0;                // 已选商品指针归0
                                srhWaresEditText.setText("");
                                getWareInfos(currWareID, currWareKindID);   // 直接显示商品详细信息
                            } else {
                            	// Any other ware result is shown with WaresListAdapter, which
                            	// marks the wares this customer has already recorded.
                            	waresListAdapter = new WaresListAdapter(wareInfos, ChoseWaresForCtmActivity.this);
                            	lvWares.setAdapter(waresListAdapter);
                            	lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                        if (currWareKindID.equals(SCHOSEDWARES)) {      // 查询的是已选商品信息
                                            // 显示所点击的商品信息
                                            getWareInfos(arg3 + "", SCHOSEDWARES);
                                        } else {
                                            HashMap<String, String> hm = wareInfos.get(arg2);
                                            currWareID = hm.get("ID").toString().trim();
                                            currWareStockNum = hm.get("PACKGENE_NUM").toString().trim();
                                            currPosition = arg2;
                                            getWareInfos(currWareID, currWareKindID);
                                        }
                                    }
                                });
                            }
                        }
                    } else {   // 不满足条件的
                        // With no rows the list is cleared; in scan mode the barcode is also
                        // removed from the search box.
                        lvWares.setAdapter(null);
                        if (currWareKindID.equals(SSCANCODE)) {
                            srhWaresEditText.setText("");
                        }
                        Toast.makeText(getApplicationContext(), "没有满足条件的记录!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // A failed upload still closes the window; the local rows survive because they are
                // deleted only after an "OK" reply.
                case 111:
                	pd.cancel();
                	Toast.makeText(getApplicationContext(), "上传失败！", Toast.LENGTH_SHORT).show();
                	finish();
                    break;
                case 2:
                	pd.cancel();
                    Toast.makeText(getApplicationContext(), "获取服务器数据失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                	pd.cancel();
                    Toast.makeText(getApplicationContext(), "获取接口数据失败！", Toast.LENGTH_SHORT).show();
                    break;
                // Code 10 follows a successful upload, after the worker has deleted the customer's
                // rows, and closes the window.
                case 10:
                	pd.cancel();
                    Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 11:
                	pd.cancel();
                    Toast.makeText(getApplicationContext(), "获取接口数据失败！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 12:
                	pd.cancel();
                    Toast.makeText(getApplicationContext(), "获取服务器数据失败！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 13:
                	pd.cancel();
                	finish();
                	break;
                // Sent by the save button when the vendor check is not "OK"; no progress dialog
                // exists at that point, so none is cancelled.
                case 404:
                	finish();
                	break;
            }
        }
    };

    /**
     *  ＊＊＊＊使用线程的方式，用于获取类别或商品信息
     */
    class SrhWareOrKindThread implements Runnable {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            // The branches are tried in order: "0" loads top-level kinds and posts 0, the two
            // search ids load wares, and any other id is treated as a kind, listing its sub-kinds
            // if it has any and its wares otherwise; all three later branches post 101.
            if (currWareKindID.equals("0")) {
                kindInfos = pubUtils.sltGetTableInfos(ChoseWaresForCtmActivity.this, "kindinfo", new String[]{"id", "code", "name"},
                        "parentid=?", new String[]{"1"}, null, null, "code", null);
                msg.what = 0;
            } else if (currWareKindID.equals(SSRHWARES)) { // 当指定为模糊选择商品时
                rtnType = WAREMARK;
                // 转义单引号，避免输入内容破坏SQL语句
                String srhText = srhWaresEditText.getText().toString().trim().replace("'", "''");
                wareInfos = pubUtils.sltGetTableInfos(ChoseWaresForCtmActivity.this,
                		pubUtils.sltGetChoseWareSql("where searchnames like '%" + srhText + "%' and length(Name)>0",
                				currCtmID),
                		new String[]{"ID", "CODE", "NAME", "BASICSPEC", "IBARCODE", "PACKGENE_NUM", "REMAINSTOCKNUM"},
                        null, null, null, null, "CODE", null);
                msg.what = 101;
            } else if (currWareKindID.equals(SSCANCODE)) { // 当指定为条码扫描查询商品时
                rtnType = WAREMARK;
                // 转义单引号，避免条码内容破坏SQL语句
                String barcode = srhWaresEditText.getText().toString().trim().replace("'", "''");
                wareInfos = pubUtils.sltGetTableInfos(ChoseWaresForCtmActivity.this,
                		pubUtils.sltGetChoseWareSql("where ibarcode='" + barcode + "'"
                				+ " or id in (select wareid from barcodeinfo where barcode='" + barcode + "')", currCtmID),
                		new String[]{"ID", "CODE", "NAME", "BASICSPEC", "IBARCODE", "PACKGENE_NUM", "REMAINSTOCKNUM"},
                        null, null, null, null, "CODE", null);
                msg.what = 101;
            } else { // 当指定为具体商品类时
                // Counting children decides between the two levels: a kind with children shows
                // them, a kind without children shows its wares.
                int cnt = pubUtils.sltGetFieldAsInteger(ChoseWaresForCtmActivity.this, "kindinfo",
                        "ifnull(count(*),0)", "parentid=?", new String[]{currWareKindID});
                if (cnt > 0) { // 当前类有子层
                    rtnType = KINDMARK; // 指定返回商品类
                    // 首先查询商品类，如果有记录就返回商品类  
                    wareInfos = pubUtils.sltGetTableInfos(ChoseWaresForCtmActivity.this, "kindinfo",
                            new String[]{"ID", "CODE", "NAME"}, "parentid=?", new String[]{currWareKindID},
                            null, null, "code", null);
                } else {
                    rtnType = WAREMARK; // 指定返回商品
                    wareInfos = pubUtils.sltGetTableInfos(ChoseWaresForCtmActivity.this,
                    		pubUtils.sltGetChoseWareSql("where kind=" + currWareKindID, currCtmID),
                    		new String[]{"ID", "CODE", "NAME", "BASICSPEC", "IBARCODE", "PACKGENE_NUM", "REMAINSTOCKNUM"},
                            null, null, null, null, "CODE", null);

                }
                msg.what = 101;
            }
            handler.sendMessage(msg);
        }
    }
    /**
     * Shows a progress dialog and queues SrhWareOrKindThread, which reads currWareKindID when it
     * runs, so callers set the mode first.
     */
    private void SrhWareOrKinds() {
    	pd = new ProgressDialog (ChoseWaresForCtmActivity.this);
    	pd.setTitle("获取商品相关信息");
    	pd.setMessage("正在从服务器获取数据，请稍候...");
    	pd.show();
    	ThreadPoolManager.getInstance().execute(new SrhWareOrKindThread());
    }

    // 当前客户有录入的商品时，开始上传盘点数据
    private void upDataToServer() {
    	// The cursor is used only to check that the customer has rows; the upload payload itself
    	// comes from pubUtils.getCtmWarArray.
    	wareCursor = db.query("tmp_ctm_warestock", null, "customerid =?", 
    			new String[] {currCtmID}, null, null, null, null);
        if (wareCursor != null && wareCursor.getCount() > 0) {
        	pd = new ProgressDialog (ChoseWaresForCtmActivity.this);
        	pd.setTitle("保存数据");
        	pd.setMessage("正在上传数据到服务器，请稍候...");
        	pd.show();
        	// Touching outside the dialog does not dismiss it during the upload, so the window
        	// stays blocked until the handler closes it.
        	pd.setCanceledOnTouchOutside(false);
        	ThreadPoolManager.getInstance().execute(new UpDataToServerThread());
        }
    }

    /**
     *  ＊＊＊＊使用线程的方式，用于上传柜台商品盘点结果数据
     */
    class UpDataToServerThread implements Runnable {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            try {
                // The whole payload string is lower-cased before sending, values included, not
                // only the keys.
                String ctmstoreString = pubUtils.getCtmWarArray(ChoseWaresForCtmActivity.this).toString();
                ctmstoreString = ctmstoreString.toLowerCase();
                upDataRtnString = httpConn.upCtmWareStoreToServer(ctmstoreString, publicValues.getSrvUrl());
                // Only the exact reply "OK" counts as success and removes the uploaded rows; any
                // other reply or any exception posts 111 and keeps them.
                if (upDataRtnString.equals("OK")) { // 说明上传ok
                    // 要从tmp_ctm_warestock表中删除当前客户已经上传的记录
                	db.delete("tmp_ctm_warestock", "customerid = ?", new String[]{currCtmID});
                    msg.what = 10;
                } else {
                    msg.what = 111;
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = 111;
            }
            handler.sendMessage(msg);
        }
    }
    /**
     * Holds the views of one ware row so that recycled rows skip findViewById; it is stored in the
     * row's tag.
     */
    private class ViewHolder {
        private TextView wareNameTextView;
        private TextView wareSpecTextView;
        private TextView saleNumTextView;
        private TextView packgeneNumTextView;
        private TextView wareIDTextView;
        private ImageView checkedImageView;
    }

    /**
     * Binds ware rows to item_wares_includestock and checks each one against tmp_ctm_warestock, so
     * wares this customer has recorded show a check mark, the counted quantity and the production
     * date.
     */
    public class WaresListAdapter extends BaseAdapter {
        private ArrayList<HashMap<String, String>> mList;
        private Context mContext;

        public WaresListAdapter(ArrayList<HashMap<String, String>> mList, Context mContext) {
            this.mList = mList;
            this.mContext = mContext;
        }

        /**
         * Swaps in a new row list and redraws the list.
         */
        public void refresh(ArrayList<HashMap<String, String>> mList) {
            this.mList = mList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (mList == null) {
                return 0;
            }
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is the position, so the id passed to item clicks equals the row index.
            return i;
        }

        @SuppressLint("SetTextI18n")
		@Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder ViewHolder;
            if (view == null) {
                view = View.inflate(ChoseWaresForCtmActivity.this, R.layout.item_wares_includestock, null);
                ViewHolder = new ViewHolder();
                //获取资源文件
                ViewHolder.wareNameTextView = (TextView) view.findViewById(R.id.tvWareName);
                ViewHolder.wareSpecTextView = (TextView) view.findViewById(R.id.tvWareSpec);
                ViewHolder.wareIDTextView = (TextView) view.findViewById(R.id.tvWareID);
                ViewHolder.packgeneNumTextView = (TextView) view.findViewById(R.id.tvWarePackgeneNum);
                ViewHolder.saleNumTextView = (TextView) view.findViewById(R.id.tvSaleNum);
                ViewHolder.checkedImageView = (ImageView) view.findViewById(R.id.ivChecked);
                view.setTag(ViewHolder);
            } else {
                ViewHolder = (ViewHolder) view.getTag();
            }
            hm = mList.get(position);
            ViewHolder.wareNameTextView.setText(hm.get("NAME"));
            ViewHolder.wareSpecTextView.setText(hm.get("BASICSPEC"));
            if ("0".equals(hm.get("PACKGENE_NUM"))) {
                ViewHolder.packgeneNumTextView.setText("无库存");
            } else {
                ViewHolder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM"));
            }
            ViewHolder.packgeneNumTextView.setText("");
            ViewHolder.wareIDTextView.setText(hm.get("ID"));

            // Two local lookups per bound row: a non-empty descnum means the customer has recorded
            // this ware, giving check_on, the count in black and the date with a label; an empty
            // one gives check_off and grey text.
            String wareNumString = pubUtils.sltGetFieldAsString(ChoseWaresForCtmActivity.this, "tmp_ctm_warestock", "descnum", 
            		"wareid = ? and customerid = ?", new String[] {hm.get("ID"), currCtmID});
            String productDate = pubUtils.sltGetFieldAsString(ChoseWaresForCtmActivity.this, "tmp_ctm_warestock", "PRODUCTDATE", 
            		"wareid = ? and customerid = ?", new String[] {hm.get("ID"), currCtmID});
            if (!wareNumString.equals("")) {
            	ViewHolder.checkedImageView.setImageResource(R.drawable.check_on);
            	ViewHolder.saleNumTextView.setText(wareNumString);
            	ViewHolder.packgeneNumTextView.setText("生产日期：\n" + productDate);
            	ViewHolder.saleNumTextView.setTextColor(Color.BLACK);
			} else {
				ViewHolder.checkedImageView.setImageResource(R.drawable.check_off);
				ViewHolder.saleNumTextView.setText(wareNumString);
				ViewHolder.packgeneNumTextView.setText(productDate);
				ViewHolder.saleNumTextView.setTextColor(Color.GRAY);
			}

            return view;
        }

        /**
         * Redraws a single row in place without rebinding the list. It works only when the row is
         * on screen: with positions 10 to 18 visible, para 12 maps to child 12 - 10 = 2; rows off
         * screen get fresh data from getView when scrolled back.
         */
        @SuppressLint("SetTextI18n")
		public void updataView(int para, ListView listview) {
            int visibleFirstPosi = listview.getFirstVisiblePosition();
            int visibleLastPosi = listview.getLastVisiblePosition();
            if (para >= visibleFirstPosi && para <= visibleLastPosi) {
                View view = listview.getChildAt(para - visibleFirstPosi);
                ViewHolder ViewHolder = (ViewHolder) view.getTag();
                hm = mList.get(para);
                String wareNumString = pubUtils.sltGetFieldAsString(ChoseWaresForCtmActivity.this, "tmp_ctm_warestock", "descnum", 
                		"wareid = ? and customerid = ?", new String[] {hm.get("ID"), currCtmID});
                String productDate = pubUtils.sltGetFieldAsString(ChoseWaresForCtmActivity.this, "tmp_ctm_warestock", "PRODUCTDATE", 
                		"wareid = ? and customerid = ?", new String[] {hm.get("ID"), currCtmID});
                if (!wareNumString.equals("")) {
                	ViewHolder.checkedImageView.setImageResource(R.drawable.check_on);
                	ViewHolder.saleNumTextView.setText(wareNumString);
                	ViewHolder.packgeneNumTextView.setText("生产日期：\n" + productDate);
                	ViewHolder.saleNumTextView.setTextColor(Color.BLACK);
    			} else {
    				ViewHolder.checkedImageView.setImageResource(R.drawable.check_off);
    				ViewHolder.saleNumTextView.setText(wareNumString);
    				ViewHolder.packgeneNumTextView.setText(productDate);
    				ViewHolder.saleNumTextView.setTextColor(Color.GRAY);
    			}
            }
        }
    }

    /**
     * 显示商品类列表Adapter
     */
    public class WareKindListAdapter extends BaseAdapter {
        /**
         * Index of the highlighted kind; -1 means no row is highlighted.
         */
        private int selectItem = -1;    // 用于修改选择项的背景色

        @Override
        public int getCount() {
            if (kindInfos == null) {
                return 0;
            }
            return kindInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return kindInfos.get(i);
        }

        // 返回列表指针
        @Override
        public long getItemId(int i) {
            return i;
        }

        // 构建显示View
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call; the kind's ID is kept as the tag of tv2
            // and its name in tv1.
            View view1 = View.inflate(ChoseWaresForCtmActivity.this, R.layout.item_one_textview, null);
            TextView tv = (TextView) view1.findViewById(R.id.tv1);
            TextView idTextView = (TextView) view1.findViewById(R.id.tv2);
            LinearLayout layout = (LinearLayout) view1.findViewById(R.id.llItem);
            hm = kindInfos.get(i);
            tv.setText(hm.get("NAME"));
            idTextView.setTag(hm.get("ID"));
            if (i == selectItem) {
                // The selected kind gets a white background and the others the ARGB colour
                // ffeceeee.
                layout.setBackgroundColor(Color.WHITE);
            } else {
                layout.setBackgroundColor(Color.parseColor("#ffeceeee"));
            }
            return view1;
        }

        // 此方法用于修改背景色的Item号
        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }
    }

    //创建广播接收 接收扫描数据
    private BroadcastReceiver mScanDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both scan actions are handled the same way: the code in "Scan_context" starts a
            // barcode search.
            final String action = intent.getAction();
            @SuppressWarnings("unused")
			int keyValue = intent.getIntExtra("Scan_Keycode", 0);
            if (action.equals("com.android.scancontext")) {
                final String scanData = intent.getStringExtra("Scan_context");
                final String scanType = intent.getStringExtra("Scan_type");
                queryCtmAndCloseScanService(scanData);
                if (scanType != null) {
                    if (scanType.equals("")) {
                    }
                }
            } else if (action.equals("com.android.scanservice.scancontext")) {
                final String scanData = intent.getStringExtra("Scan_context");
                final String scanType = intent.getStringExtra("Scan_type");
                queryCtmAndCloseScanService(scanData);
                if (scanType != null) {
                    if (scanType.equals("")) {
                    }
                }
            }
        }

        /**
         * 该方法用于查询商品库，并关闭扫描服务
         */
        private void queryCtmAndCloseScanService(String wareCode) {
            // Sends the button-up broadcast that pairs with the button-down sent by
            // openScanService, then runs the same barcode search as the camera path.
            Intent scanButtonDownIntent = new Intent("android.intent.action.FUNCTION_BUTTON_UP", null);
            sendBroadcast(scanButtonDownIntent);
            //查询商品信息
            srhWaresEditText.setText(wareCode);
            queryBuilderTextView.setText("条码=" + wareCode);
            currWareKindID = SSCANCODE;
            SrhWareOrKinds();
        }
    };

    //定义扫描相关的广播
    private void scanButtonEnable() {
        // Broadcasts that switch the scan button and its foreground output on or off in the
        // device's scan service.
        Intent intent = new Intent("com.android.scanservice.scan.button.enabled", null);                //扫描按键是否可用
        intent.putExtra("Scan_button_enabled", true);
        sendBroadcast(intent);
    }

    private void scanOutputEnable() {
        Intent intent = new Intent("com.android.scanservice.output.foreground", null);                //扫描结果是否回显到界面
        intent.putExtra("Scan_output_foreground", true);
        sendBroadcast(intent);
    }

    /**
     * With foreground output off, the scan service does not type the code into the focused field,
     * so the code reaches the activity only through the broadcast.
     */
    private void scanOutputDisable() {
        Intent intent = new Intent("com.android.scanservice.output.foreground", null);                //扫描结果是否回显到界面
        intent.putExtra("Scan_output_foreground", false);
        sendBroadcast(intent);
    }

    private void scanEnable() {
        // Sent when the activity is created; scanDisable is sent on destroy.
        Intent intent = new Intent("com.android.scanservice.scan.on", null);                            //开启扫描
        sendBroadcast(intent);
    }

    private void scanDisable() {
        Intent intent = new Intent("com.android.scanservice.scan.off", null);
        sendBroadcast(intent);
    }

    /**
     * 调用扫描外设
     */
    private void openScanService() {
        // Simulates pressing the scan button; the scanned code comes back through
        // mScanDataReceiver.
        Intent scanButtonDownIntent = new Intent("android.intent.action.FUNCTION_BUTTON_DOWN", null);
        sendBroadcast(scanButtonDownIntent);
    }

    /**
     * On devices other than a phone, registers mScanDataReceiver for the two scan actions, turns
     * scanning on with foreground output off, and shows a toast if the scan service class is not
     * found among the running services.
     */
    private void openScanService1() {

        // 非手机设备时注册扫描广播并打开扫描服务
        if (!publicValues.getSheBeiType().equals("手机")) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.android.scancontext");
            intentFilter.addAction("com.android.scanservice.scancontext");
            registerReceiver(mScanDataReceiver, intentFilter);

            scanEnable();//打开扫描
            scanOutputDisable();//禁用广播输出到界面

            if (!isServiceRunning("com.android.scanservice.ScanService")) {
                ToastUtil.showShort(this, "未检测到扫描服务");
            }
        }
    }

    @SuppressWarnings("deprecation")
	private boolean isServiceRunning(String serviceName) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(100);
        if (serviceList.size() <= 0)
            return false;

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(serviceName) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
