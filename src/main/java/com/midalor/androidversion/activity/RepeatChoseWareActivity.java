/*
 * Lets a user pick goods for a bill whose lines live in the local SQLite table tmp_possale. A pool
 * thread started by SrhWareOrKinds runs the query that currWareKindID selects (kinds, wares of a
 * kind, text search, barcode or the customer's past wares) and posts the list to handler, which
 * binds it to the lists. Tapping a ware may first ask for a production-date batch, then fetches a
 * price string on another thread and opens EditRepeatWareActivity for a new line. Tapping a chosen
 * line reopens that row by _id. currWareID, currWareStockNum, smlStore and productdate must be set
 * before the price fetch, because its handler reads them.
 */
package com.midalor.androidversion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.ChoseStoreActivity1;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.PdaEditWareActivity;
import com.midalor.androidversion.R;
import com.midalor.androidversion.SaleRtnWaresAdapter;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.adapter.ChoseWareProductAdapter;
import com.midalor.androidversion.adapter.MultipstAdapter;
import com.midalor.androidversion.entity.MultiWare;
import com.midalor.androidversion.entity.Multispst;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.BillUtils;
import com.midalor.androidversion.utils.ChoseWaresUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.DecideUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 移动客户端----商品档选择
 */
public class RepeatChoseWareActivity extends Activity {
    /**
     * Request code for the cost-type picker, ChoseStoreActivity1 started with chosetype 4.
     * onActivityResult matches it and splits the returned storeinfo value into the cost id and the
     * cost name.
     */
    private static final int CHOSECOSTTYPE_CODE = 2;
    /**
     * Request code for the camera scanner activities. The PDA editor is started with plain
     * startActivity, so only the camera path comes back through onActivityResult.
     */
    private static final int SCANACTIVITY_CODE = 12;

    /**
     * queryBuilderTextView shows the caption of the current list: a kind path, the search text or
     * the history label. recCntTextView, totalMoneyTextView and bubbleTextView are filled by
     * getNum from tmp_possale.
     */
    private TextView queryBuilderTextView, srhWaresTextView, chosedWareTextView, scanCodeTextView,
            totalMoneyTextView, recCntTextView, bubbleTextView, titleTextView;

    /**
     * Application object that supplies settings, store IDs, unit names and permission data. Its
     * get-data mode is saved in onCreate, written back in onPause and set to 1 in onDestroy.
     */
    private CrashApplication publicValues;
    /**
     * Shared database handle from DatabaseManager, opened in onCreate and released in onDestroy.
     * It is used directly on the main thread and is handed to ChoseWaresUtils.filterKinds on the
     * search thread.
     */
    private SQLiteDatabase db;
    /**
     * Right-hand drawer that lists the lines already chosen. onDrawerOpened and onResume rebuild
     * its list through openChosedWares1, so it shows the rows as they are at that moment.
     */
    private DrawerLayout dlHad;

    private Button saveButton, backButton;
    /**
     * lvKinds holds the top-level kinds. lvWares holds, depending on the mode, child kinds, wares,
     * chosen lines or promotion bills. lvHad holds the chosen lines inside the drawer.
     */
    private ListView lvKinds, lvWares, lvHad;
    private TextView tv_noware, tvTotalNum, tvImport, tvHistoryWare, tvRefresh;
    private EditText srhWaresEditText;
    private EditText costNameEditText;
    private EditText billMemoEditText;
    private TextView choseCostTextView;
    private LinearLayout costLinearLayout;
    private LinearLayout titleLinearLayout;
    private SimpleAdapter wareAdapter;
    /**
     * Adapter over list. openChosedWares and openChosedWares1 each build a new one whenever they
     * rebuild list.
     */
    private SaleRtnWaresAdapter adapter;
    /**
     * Cursor over the bill's tmp_possale rows. It is closed before each new query and again in
     * onDestroy, so at most one is open at a time.
     */
    private Cursor wareCursor;
    private RelativeLayout rl;

    private ProgressDialog pd;
    /**
     * Barcode text compared with ibarcode in the barcode-mode query, after quoteSqlText doubles
     * any single quote in it.
     */
    private String sScanResult = "";

    /**
     * wareInfos holds the rows behind lvWares and is replaced by each message 101. wareInfos1
     * collects the rows the stock filter drops. kindInfos holds the top-level kinds; the search
     * thread writes it before it posts message 0.
     */
    private ArrayList<HashMap<String, String>> wareInfos = null, wareInfos1 = null, kindInfos = null;
    /**
     * Promotion wares taken from a tapped promotion bill in getMultipst: either the checked and
     * not-yet-chosen ones, or the bill's whole list.
     */
    private ArrayList<MultiWare> wareList;


    /**
     * Scratch map reused by the adapters' getView and updataView. It holds the row drawn last and
     * carries nothing from one call to the next.
     */
    private HashMap<String, String> hm = null;

    //选择商品档选项
    private String SCHOSEDWARES = "-99";
    //条码录入
    private String SSCANCODE = "-98";
    //商品档搜索
    private String SSRHWARES = "-97";
    //客户历史销售商品档选项
    private String HISSALES = "-96";

    /**
     * Pseudo kind ID for the promotion entry that the search thread unions into the top-level
     * kinds. While it is selected, the kind click, onResume and the scanner result all load
     * promotion bills through getMultipst.
     */
    private String MULTIPST = "-94";
    /**
     * Values of rtnType. KINDMARK means lvWares holds child kinds to drill into. WAREMARK means it
     * holds wares.
     */
    private String KINDMARK = "kind";
    private String WAREMARK = "ware";
    //商品类别标识. 商品子类别-kind, 商品-ware

    private String currWareKindID = "0";
    //商品点击类别或商品时，当前类别ID或商品ID

    private String rtnType = KINDMARK;
    /**
     * Set when a ware is tapped. GetWareInfoThread and getWareInfoshandler read it later, so it
     * must be set before getWareInfosFromSrv runs.
     */
    private String currWareID = "0";
    //当前商品ID

    private String currWareStockNum = "0";
    //当前商品库存
    private String getWareInfosFromSrvString = "";
    //取得商品价格时返回的商品信息
    private String currCtmID = "0";
    //当前客户ID
    private String currCtmName = "";
    /**
     * For bill type 42 it is loaded from the colorcode column of existing rows in onCreate and
     * passed to the line editor as costid. It stays '0' when no such rows exist.
     */
    private String costIDString = "0";
    //货抵费用选择的费用类型ID
    private String costNameString = "";
    //货抵费用选择的费用类型名称
    private String currKindNameString;

    /**
     * Adapters for lvKinds and lvWares. onResume also uses waresListAdapter to redraw the row at
     * currPosition.
     */
    private WareKindListAdapter wareKindListAdapter = null;
    private WaresListAdapter waresListAdapter = null;

    /**
     * Position of the ware last tapped in lvWares, or of the last promotion bill opened. It is -1
     * until a tap, and onResume redraws that row only when it is not -1.
     */
    private int currPosition = -1;
    /**
     * Store whose quantities are shown on ware rows. In order mode onCreate derives it from the
     * settings; otherwise it comes from the storehouseid extra.
     */
    private String saleStorehouseID;
    /**
     * Value 25 selects order mode. That mode uses the main-store ware SQL and the mainStocknum
     * stock, shows the refresh button and skips the production-date choice.
     */
    private int saleorder = 0;
    private String choseBillNo = "";
    /**
     * Get-data mode read at start; onPause writes it back to the application object.
     */
    private int getDataStyle;
    /**
     * Chosen-line rows built by openChosedWares and openChosedWares1. Their click listeners read
     * it by position, so it is cleared and refilled in place, never replaced.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * Passed through to the editors. Value 88, together with the permission checks, turns on the
     * stock filter for the ware list and the kind filter in the search thread.
     */
    private int billType1;

    /**
     * In the counting, listing and deleting queries, type 0 also covers rows of 21 and 23, and
     * type 1 also covers 12 and 13. Every other type matches only itself.
     */
    private int billType;
    //0-销售出库单，1-销售退货单，2-预售还货单，22-特价销售单，42-货抵费用，551-换货入库，552-换货出库，661-借货

    private int style = 0;
    /**
     * Remaining stock passed to the editor as smlstore. Depending on the path, it comes from the
     * tapped row's REMAINSTOCKNUM, from a picked batch or from a warebatchtime sum.
     */
    private String smlStore = "0";
    //库存
    private boolean splitMark = false;
    //是否拆零
    private boolean choseProductdate = false;
    /**
     * Subscription returned by the refresh button's download. Its own subscriber unsubscribes it
     * once the result has arrived.
     */
    Subscription downMainWareInfos;

    /**
     * Batch date chosen for a new line. getWareInfos resets it to empty before any batch lookup.
     * getWareInfoshandler passes it on except in order mode and for bill type 1.
     */
    private String productdate = "";

    /**
     * Reads the bill context from the intent, wires every view and listener, loads the memo and
     * cost fields from tmp_possale, and starts the first search. The database must be open before
     * the memo and cost queries run.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title must be requested before setContentView and set with setFeatureInt after
        // it; in any other order the title layout is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.repeat_saleorder);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
        // Registers this activity in the activity list kept by MobileApplication.
        MobileApplication.getInstance().addActivity(this);

        publicValues = ((CrashApplication) getApplication());
        // Permission 044 decides whether the stock filter for message 101 also drops combination
        // and multi-split wares. Permission 155 enables picking a production-date batch in
        // getWareInfos.
        splitMark = pubUtils.getPermission(this, "044", publicValues);
        choseProductdate = pubUtils.getPermission(getApplicationContext(), "155", publicValues);


        Intent intent = this.getIntent();
        this.billType = intent.getIntExtra("billtype", 0);
        this.billType1 = intent.getIntExtra("billtype1", 0);
        this.saleorder = intent.getIntExtra("saleorder", 0);
        style = intent.getIntExtra("style", 0);
        currCtmID = intent.getStringExtra("ctmid");
        currCtmName = intent.getStringExtra("ctmname");
        // getStringExtra returns null for a missing key rather than throwing, so choseBillNo is
        // null when the caller leaves it out.
        try {
            choseBillNo = intent.getStringExtra("chosebillno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvRefresh = (TextView) findViewById(R.id.tvRefreash);
        // Runs after billType has been read, because the import button is shown only for bill type
        // 0.
        setImprot();
        if (this.saleorder == 25) {
            tvRefresh.setVisibility(View.VISIBLE);
            tvRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Downloads stock for the order store and then reruns the current search. The
                    // subscription is kept so that its subscriber can cancel it.
                    downMainWareInfos = downMainWareInfos(RepeatChoseWareActivity.this, pubUtils.getInt(saleStorehouseID), publicValues.getSrvUrl());
                }
            });
            // Picks the first non-zero value among SaleOrderStoreID1, SaleOrderStoreID and the
            // main store. Example: 0, 5 and 3 give "5"; 7, 5 and 3 give "7".
            saleStorehouseID = (this.publicValues.getSaleOrderStoreID1() == 0 ? (publicValues.getSaleOrderStoreID() == 0 ? publicValues.getMainStoreID() : publicValues.getSaleOrderStoreID()) : publicValues.getSaleOrderStoreID1()) + "";
        } else {
            saleStorehouseID = intent.getStringExtra("storehouseid");
        }
        //为552加下库存id
        if (saleorder == 25 && billType == 552) {
            // For exchange-out in order mode, the caller's storehouseid extra replaces the store
            // derived above.
            saleStorehouseID = intent.getStringExtra("storehouseid");
        }
        //之前的设置
        getDataStyle = this.publicValues.getGetDataMode();
        tv_noware = (TextView) findViewById(R.id.tv_noware);
        rl = (RelativeLayout) findViewById(R.id.rlsaleorder);
        tvTotalNum = (TextView) findViewById(R.id.tvTotalNum);
        tvHistoryWare = (TextView) findViewById(R.id.tvHistoryWare);
        lvHad = (ListView) findViewById(R.id.lvhas);
        dlHad = (DrawerLayout) findViewById(R.id.dlMenu);
        // Opened before the tmp_possale reads that follow; onDestroy releases it.
        db = DatabaseManager.getInstance().openDatabase();

        if (this.billType == 42) {
            costLinearLayout = (LinearLayout) findViewById(R.id.llCost);
            costLinearLayout.setVisibility(View.VISIBLE);

            titleLinearLayout = (LinearLayout) findViewById(R.id.llTitle);
            titleLinearLayout.setVisibility(View.VISIBLE);

            // Reuses the cost type already stored on existing bill-42 rows, so reopening the
            // screen shows the same cost. With no rows the cost starts with an empty name and id
            // '0'.
            if (pubUtils.sltGetFieldAsInteger(this, "tmp_possale", "ifnull(count(*),0)", "billtype=?", new String[]{this.billType + ""}) > 0) {
                costIDString = pubUtils.sltGetFieldAsString(this, "tmp_possale", "colorcode", "billtype=?", new String[]{this.billType + ""});
                costNameString = pubUtils.sltGetFieldAsString(this, "tmp_possale", "colorname", "billtype=?", new String[]{this.billType + ""});
            } else {
                costIDString = "0";
                costNameString = "";
            }
            // Touching the background gives focus to the layout, taking it off the text fields.
            // Returning true consumes the touch.
            rl.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    rl.setFocusable(true);
                    rl.setFocusableInTouchMode(true);
                    rl.requestFocus();
                    return true;
                }
            });

            costNameEditText = (EditText) findViewById(R.id.etCostName);
            costNameEditText.setText(costNameString);
            // The tag holds the cost id. The save button reads it and rejects an empty one.
            costNameEditText.setTag(costIDString);

            choseCostTextView = (TextView) findViewById(R.id.tvChoseCost);
            choseCostTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RepeatChoseWareActivity.this, ChoseStoreActivity1.class);
                    intent.putExtra("chosetype", 4);
                    startActivityForResult(intent, CHOSECOSTTYPE_CODE);
                }
            });
        }

        // Only bill types 0, 1 and 22 offer the customer's sales history.
        if (this.billType == 0 || this.billType == 1 || this.billType == 22) {
            tvHistoryWare.setVisibility(View.VISIBLE);
            tvHistoryWare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getHisSaleData();
                }
            });
        }

        srhWaresEditText = (EditText) findViewById(R.id.etSrhWares);

        billMemoEditText = (EditText) findViewById(R.id.etBillMemo);
        // Loads the memo from the first row of the bill's group. Example: billType 21 queries
        // billtype in (0,21,23), billType 12 queries in (1,12,13), and billType 42 queries = 42.
        Cursor cursor = db.rawQuery("select ifnull(billmemo,'') from tmp_possale where billtype  " +
                (billType == 0 || billType == 21 ? " in (0,21,23)" : (billType == 1 || billType == 12 ? " in (1,12,13)" : " = " + billType)), null);
        // With no rows the memo field keeps its layout default.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            billMemoEditText.setText(cursor.getString(0) != null ? cursor.getString(0) : "");
        }
        cursor.close();

        totalMoneyTextView = (TextView) findViewById(R.id.tvTotalSale);
        queryBuilderTextView = (TextView) findViewById(R.id.tvCurrKindname);
        recCntTextView = (TextView) findViewById(R.id.tvRecCnt);
        srhWaresTextView = (TextView) findViewById(R.id.tvSrhWares);
        scanCodeTextView = (TextView) findViewById(R.id.tvScanCode);
        chosedWareTextView = (TextView) findViewById(R.id.tvChosedWare);
        // Toggles the drawer. Opening it fires onDrawerOpened, which rebuilds the chosen-line
        // list.
        chosedWareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dlHad.isDrawerOpen(Gravity.RIGHT))
                    dlHad.closeDrawer(Gravity.RIGHT);
                else
                    dlHad.openDrawer(Gravity.RIGHT);
            }
        });
        bubbleTextView = (TextView) findViewById(R.id.tvBubble);
        lvKinds = (ListView) findViewById(R.id.lvKinds);
        lvWares = (ListView) findViewById(R.id.lvWares);

        // Switches to search mode. The thread matches searchnames that contain the trimmed text,
        // so an empty text lists every ware with a non-empty name.
        srhWaresTextView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                currWareKindID = SSRHWARES;
                //商品档搜索选中
                if (srhWaresEditText.getText().toString().trim().equals("")) {
                    queryBuilderTextView.setText("所有商品");
                    tvHistoryWare.setBackgroundResource(R.color.TextColor03);
                } else {
                    queryBuilderTextView.setText("包含'" + srhWaresEditText.getText().toString() + "'的商品");
                    tvHistoryWare.setBackgroundResource(R.color.TextColor03);
                }
                SrhWareOrKinds();
            }
        });

        scanCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device-type setting chooses between camera scanning, started with result
                // code 12, and the PDA editor.
                if (publicValues.getSheBeiType().equals("手机")) {
                    // Without a usable camera only a notice is shown, and no scanner starts.
                    if (DecideUtils.isCameraUseable(getApplicationContext()) == false) {
                        new AlertDialog.Builder(RepeatChoseWareActivity.this)
                                .setTitle("温馨提示!")
                                .setMessage("没有拍照权限，无法调用摄像头!")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }).create().show();
                    } else {
                        Intent intent1 = new Intent();
                        // Scanner code 0 selects ScannerEditWareActivity; any other value selects
                        // ZxingScannerEditActivity.
                        if (publicValues.getScannerCode() == 0)
                            intent1.setClass(getApplicationContext(), ScannerEditWareActivity.class);
                        else
                            intent1.setClass(getApplicationContext(), ZxingScannerEditActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.putExtra("billtype", billType);
                        intent1.putExtra("billtype1", billType1);
                        intent1.putExtra("style", style);
                        intent1.putExtra("edit", true);
                        intent1.putExtra("saleorder", saleorder);
                        intent1.putExtra("ctmid", currCtmID);
                        intent1.putExtra("ctmname", currCtmName);
                        intent1.putExtra("chosebillno", choseBillNo);
                        // Started for a result so that onActivityResult can reload promotions when
                        // the promotion list is showing.
                        startActivityForResult(intent1, SCANACTIVITY_CODE);
                    }
                } else {
                    Intent intent1 = new Intent(RepeatChoseWareActivity.this, PdaEditWareActivity.class);
                    intent1.putExtra("billtype", billType);
                    intent1.putExtra("billtype1", billType1);
                    intent1.putExtra("saleorder", saleorder);
                    intent1.putExtra("style", style);
                    intent1.putExtra("edit", true);
                    intent1.putExtra("ctmid", currCtmID);
                    intent1.putExtra("ctmname", currCtmName);
                    intent1.putExtra("chosebillno", choseBillNo);
                    // Started without a result. When this screen comes back, onResume refreshes
                    // the totals and the tapped row.
                    startActivity(intent1);
                }
            }
        });

        lvWares = (ListView) findViewById(R.id.lvWares);

        // Confirm button. For bill 42 it validates and stores the cost type first; then it saves
        // the memo on the bill's rows and finishes.
        saveButton = (Button) findViewById(R.id.header_right_tv);
        saveButton.setText("确定");
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (billType == 42) {
                    // The name must not be empty and the tag must hold a cost id. Only the cost
                    // picker and the stored rows set the tag, so typing a name does not change it.
                    if (TextUtils.isEmpty(costNameEditText.getText().toString()))
                        Toast.makeText(RepeatChoseWareActivity.this, "还未填写费用类型！", Toast.LENGTH_SHORT).show();
                    else if (TextUtils.isEmpty(costNameEditText.getTag().toString()))
                        Toast.makeText(RepeatChoseWareActivity.this, "请重新填写费用类型！", Toast.LENGTH_SHORT).show();
                    else {
                        // Writes the cost id and name onto every bill-42 row and the memo onto the
                        // bill's rows before returning.
                        String costIDString = costNameEditText.getTag().toString();
                        ContentValues cv = new ContentValues();
                        cv.put("colorcode", costIDString);
                        cv.put("colorname", costNameEditText.getText().toString());
                        db.update("tmp_possale", cv, "billtype=?", new String[]{billType + ""});
                        db.execSQL("update tmp_possale set billmemo = ? where billtype " +
                                        (billType == 0 ? " in (0,21,23)" : (billType == 1 ? " in (1,12,13)" : " = " + billType)),
                                new Object[]{billMemoEditText.getText().toString().trim()});
                        Intent intent = new Intent();
                        intent.putExtra("costname", costNameEditText.getText().toString());
                        intent.putExtra("rtntype", "good");
                        // Result code 0 carries the cost name and rtntype 'good' back to the
                        // caller.
                        RepeatChoseWareActivity.this.setResult(0, intent);
                        RepeatChoseWareActivity.this.finish();
                    }
                } else {
                    db.execSQL("update tmp_possale set billmemo = ? where billtype " +
                                    (billType == 0 ? " in (0,21,23)" : (billType == 1 ? " in (1,12,13)" : " = " + billType)),
                            new Object[]{billMemoEditText.getText().toString().trim()});
                    // Other bill types finish without setting a result.
                    RepeatChoseWareActivity.this.finish();
                }
            }
        });

        backButton = (Button) findViewById(R.id.header_left_tv);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeWindow();
            }
        });

        // The title text follows the bill type and order mode. Types not listed here keep the
        // layout's title.
        titleTextView = (TextView) findViewById(R.id.header_text);
        if (billType == 0) {
            if (saleorder == 25) {
                titleTextView.setText("销售订货单");
            } else {
                titleTextView.setText("销售出库单");
            }
        } else if (billType == 1) {
            if (saleorder == 25) {
                titleTextView.setText("销售退货订单");
            } else {
                titleTextView.setText("销售退货单");
            }
        } else if (billType == 22) {
            if (saleorder == 25
                    ) {
                titleTextView.setText("特价订货单");
            } else {
                titleTextView.setText("特价销售单");
            }
        } else if (billType == 2) {
            //预售还货
            if (saleorder == 25) {
                titleTextView.setText("预售还货订单");
            } else {
                titleTextView.setText("预售还货单");
            }
        } else if (billType == 42) {
            if (saleorder == 25) {
                titleTextView.setText("货抵费用订单");
            } else {
                titleTextView.setText("货抵费用");
            }
        } else if (billType == 551) {
            titleTextView.setText("换货-入库");
        } else if (billType == 552) {
            titleTextView.setText("换货-出库");
        } else if (billType == 661) {
            titleTextView.setText("借货");
        }
        // currWareKindID is still '0' at this point, so this first search loads the top-level
        // kinds.
        SrhWareOrKinds();
        // Only the open event acts: each time the drawer opens, lvHad is refilled from
        // tmp_possale.
        dlHad.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {
                openChosedWares1();
            }

            @Override
            public void onDrawerClosed(View view) {

            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });
    }


    /**
     * Only bill type 0 shows the import button. Confirming has BillUtils add every stocked ware of
     * the order store (order mode) or the local store to the bill, then getNum refreshes the
     * totals shown.
     */
    private void setImprot() {
        tvImport = (TextView) findViewById(R.id.tvImport);
        if (billType == 0) {
            tvImport.setVisibility(View.VISIBLE);
            tvImport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(RepeatChoseWareActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("温馨提示!")
                            .setMessage("确定要导入全部库存吗?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BillUtils.addAllWareToSale(getApplicationContext(), publicValues, saleorder == 25 ? publicValues.getSaleOrderStoreID() : publicValues.getLocalStoreID(), currCtmID, db, saleorder, currCtmName);
                                    getNum();
                                }
                            }).setNegativeButton("取消", null).create().show();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Key code 4 is the back key. Repeat count 0 makes a held key prompt only once. Back is
        // swallowed, so the default back handling never runs; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0)
                closeWindow();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the list cursor and releases this screen's database reference, then sets the get-data
     * mode to 1.
     */
    @Override
    protected void onDestroy() {
        if (wareCursor != null && !wareCursor.isClosed())
            wareCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        publicValues.setGetDataMode(1);
        super.onDestroy();
    }

    /**
     * Restores the get-data mode saved in onCreate whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        publicValues.setGetDataMode(this.getDataStyle);
    }

    /**
     * Runs on return from the editors. getNum recounts the bill and an open drawer is rebuilt.
     * Then either the promotion list is reloaded, or only the last tapped ware row is redrawn with
     * its new quantity.
     */
    @Override
    public void onResume() {
        getNum();
        if (dlHad.isDrawerOpen(Gravity.RIGHT)) {
            openChosedWares1();
        }

        if (currWareKindID.equals(MULTIPST)) {
            getMultipst();
        } else {
            if (waresListAdapter != null && currPosition != -1) {
                waresListAdapter.updataView(currPosition, lvWares);
            }
        }
        super.onResume();
    }

    /**
     * A null intent skips all handling, so a scanner that returns no data leaves the list
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (intent != null) {
            if (requestCode == SCANACTIVITY_CODE) {
                if (currWareKindID.equals(MULTIPST)) {
                    getMultipst();
                }
            } else if (requestCode == CHOSECOSTTYPE_CODE) {
                // storeinfo has the form 'id,name' and must contain at least one comma. Example:
                // '12,A' sets the text to 'A' and the tag to '12'.
                String costString = intent.getStringExtra("storeinfo");
                String[] tempString = costString.split(",");
                costNameEditText.setText(tempString[1].toString());
                costNameEditText.setTag(tempString[0].toString());
            } else if (requestCode == 23) {
                getMultipst();
            }
            if (requestCode == 8 && resultCode == 0) {
                intent.getExtras();
            }
        }
    }

    /**
     * Bill type 2 finishes at once. Other types count their rows (0 with 21 and 23, 1 with 12 and
     * 13). When any exist, the user is asked first, and confirming deletes those rows, discarding
     * the draft bill.
     */
    private void closeWindow() {
        if (billType != 2) {
            int num = 0;
            if (billType == 1)
                num = pubUtils.sltGetFieldAsInteger(this, "tmp_possale", "ifnull(count(*),0)", "billtype in(?,?,?)", new String[]{String.valueOf(billType), String.valueOf(12), String.valueOf(13)});
            else if (billType == 0)
                num = pubUtils.sltGetFieldAsInteger(this, "tmp_possale", "ifnull(count(*),0)", "billtype in(?,?,?)", new String[]{String.valueOf(billType), String.valueOf(21), String.valueOf(23)});
            else
                num = pubUtils.sltGetFieldAsInteger(this, "tmp_possale", "ifnull(count(*),0)", "billtype=?", new String[]{String.valueOf(billType)});

            if (num > 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
                alertDialog.setTitle("询问");
                alertDialog.setMessage("退出将清除已录入商品，是否退出？");
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (billType == 1)
                            db.delete("tmp_possale", "billtype in(?,?,?)", new String[]{String.valueOf(billType), String.valueOf(12), String.valueOf(13)});
                        else if (billType == 0)
                            db.delete("tmp_possale", "billtype in(?,?,?)", new String[]{String.valueOf(billType), String.valueOf(21), String.valueOf(23)});
                        else
                            db.delete("tmp_possale", "billtype =?", new String[]{String.valueOf(billType)});
                        Intent intent = new Intent();
                        intent.putExtra("costname", "");
                        intent.putExtra("rtntype", "good");
                        RepeatChoseWareActivity.this.finish();
                    }
                });
                alertDialog.show();
            } else {
                Intent intent = new Intent();
                intent.putExtra("costname", "");
                intent.putExtra("rtntype", "good");
                RepeatChoseWareActivity.this.finish();
            }
        } else
            this.finish();
    }

    /**
     * Recounts the bill's tmp_possale rows into the record count, the quantity summary and the
     * money total. It is called from onResume and after an import so that the header matches the
     * table.
     */
    private void getNum() {
        int recCount = 0;
        int mainNum = 0;
        int sndNum = 0;
        double smlNum = 0;
        double allTotal = 0;
        Cursor sn = null;
        try {
            String sql = this.billType == 1 ? "select fstnumber,smlnumber,totalsale from tmp_possale where billtype in (1,12,13)" : (this.billType == 0 ? "select fstnumber,smlnumber,totalsale from tmp_possale where billtype in (0,21,23)" : "select fstnumber,smlnumber,totalsale from tmp_possale where billtype =" + this.billType);
            sn = this.db.rawQuery(sql, null);
            recCount = sn.getCount();
            while (sn.moveToNext()) {
                if (publicValues.getCountWareStyle().equals("大单位合计")) {
                    String[] ns = sn.getString(0).split("\\.");
                    mainNum += pubUtils.getInt(ns[0]);
                    sndNum += pubUtils.getInt(ns[1]);
                    smlNum += ns.length == 3 ? pubUtils.getdouble(ns[2]) : pubUtils.getdouble(ns[2] + "." + ns[3]);
                } else smlNum += sn.getDouble(1);
                allTotal += sn.getDouble(2);
            }
            if (sn != null)
                sn.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sn != null) {
                sn.close();
            }
        }
        // Joins only the non-zero parts, each with its unit name. Example: 2 big, 0 middle and 1.5
        // small give 2 plus fstunit followed by 1.5 plus smlunit. When everything is zero the zero
        // label is shown.
        String out = (mainNum == 0 ? "" : mainNum + publicValues.getFstWareUnit()) +
                (sndNum == 0 ? "" : sndNum + publicValues.getSndUnit()) +
                (smlNum == 0 ? "" : pubUtils.subZeroAndDot(pubUtils.round(smlNum, 2) + "") + publicValues.getSmlUnit());
        this.tvTotalNum.setText(out.equals("") ? "0件" : out);
        this.recCntTextView.setText(String.valueOf(recCount));
        this.totalMoneyTextView.setText(String.valueOf(pubUtils.round(allTotal, 2)));
        // The bubble shows the line count and is hidden when there are no lines.
        if (recCount > 0) {
            bubbleTextView.setText(recCount + "");
            bubbleTextView.setVisibility(View.VISIBLE);
        } else {
            bubbleTextView.setText("");
            bubbleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds an MNUM display string to the rows of combination (mark 1), single-split (2) and
     * multi-split (3) wares; other rows stay unchanged. Order mode reads mainStocknum from
     * wareinfo, and other modes sum warebatchtime stock. getDesNum converts the result with the
     * ware's own pack factors and unit names.
     */
    private void getSmlStore(ArrayList<HashMap<String, String>> wareInfos) {
        int mType = wareInfos.size();
        for (int i = 0; i < mType; i++) {
            Cursor cursor = null;
            // The mark selects how available stock is derived from the wares linked in
            // ware_combinationsplit.
            switch (wareInfos.get(i).get("COMBINATIONSPLIT_MARK")) {
                case "1":// 组合商品

                    try {
                        // 根据组合子货品计算大单位的库存
                        // MNUM组合商品最大库存.
                        // 计算组合子商品要乘所需件数，取最小值
                        /**
                         * 根据组合商品单位取得本地组合商品库存 并计算可用库存
                         *
                         */

                        if (saleorder == 25) {
                            // Combination: each component's stock is divided by the quantity the
                            // combination needs, and the minimum is taken. Example: components
                            // with 10 and 9 in stock, needing 2 and 3, give min(5, 3) = 3.
                            cursor = db
                                    .rawQuery(
                                            "select min(mainStocknum/d_smlnumber) from (select mainStocknum,id from wareinfo where " +
                                                    "id in (select d_wareid from ware_combinationsplit where m_wareid = " + wareInfos.get(i).get("ID") + "))w" +
                                                    " left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = " + wareInfos.get(i).get("ID"), null);
                        } else {
                            cursor = db
                                    .rawQuery(
                                            "select min(stocknum/d_smlnumber) from (select sum(stock_num) stocknum,wareid id from warebatchtime where id in (select d_wareid from " +
                                                    "ware_combinationsplit where m_wareid = " + wareInfos.get(i).get("ID") + ") group by id)w left join ware_combinationsplit t on w.id = t.d_wareid where" +
                                                    " m_wareid = " + wareInfos.get(i).get("ID"), null);
                        }
                        // Unit factors and names come from the combination ware itself, so MNUM is
                        // shown in its own units.
                        if (cursor.moveToFirst()) {
                            Cursor c = db.rawQuery(
                                    "select fstpackgene,sndpackgene,fstunit,sndunit,smallunit from wareinfo where id = " + wareInfos.get(i).get("ID")
                                    , null);
                            c.moveToFirst();
                            wareInfos.get(i).put(
                                    "MNUM",
                                    pubUtils.getDesNum(cursor.getDouble(0), c.getDouble(0), c.getDouble(1),
                                            c.getString(2), c.getString(3), c.getString(4), 0));
                            c.close();
                        }
                    } catch (Exception e) {
                        if (cursor != null) {
                            cursor.close();
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    break;
                case "2":// 单品货品分割
                    try {
                        if (saleorder == 25) {
                            // Single split: each part's stock is divided by its quantity and the
                            // results are summed. Example: 10/2 + 9/3 gives 8.
                            cursor = db.rawQuery(
                                    "select sum(mainStocknum/d_smlnumber) from (select mainStocknum,id from wareinfo where id in " +
                                            "(select d_wareid from ware_combinationsplit where m_wareid = " + wareInfos.get(i).get("ID") + "))w" +
                                            " left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = " + wareInfos.get(i).get("ID"),
                                    null);
                        } else {
                            cursor = db.rawQuery(
                                    "select sum(stocknum/d_smlnumber) from (select sum(stock_num) stocknum,wareid id from warebatchtime where id in " +
                                            "(select d_wareid from ware_combinationsplit where m_wareid = " + wareInfos.get(i).get("ID") + ") group by id)w" +
                                            " left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = " + wareInfos.get(i).get("ID"), null);
                        }

                        if (cursor.moveToFirst()) {
                            Cursor c = db.rawQuery(
                                    "select fstpackgene,sndpackgene,fstunit,sndunit,smallunit from wareinfo where id = " + wareInfos.get(i).get("ID")
                                    , null);
                            c.moveToFirst();
                            wareInfos.get(i).put(
                                    "MNUM",
                                    pubUtils.getDesNum(cursor.getDouble(0), c.getDouble(0), c.getDouble(1),
                                            c.getString(2), c.getString(3), c.getString(4), 0));
                            c.close();
                        }
                    } catch (Exception e) {
                        if (cursor != null) {
                            cursor.close();
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    break;

                case "3":// 多品货品分割
                    Cursor c = null;
                    try {
                        // Multi split: this ware is a part (d_wareid) of a parent with
                        // combination_split 2, and its stock is derived from the parent's.
                        c = db.rawQuery(
                                "select m_wareid,d_smlnumber from ware_combinationsplit where combination_split = 2 and d_wareid =  " + wareInfos.get(i).get("ID"), null);
                        if (c.moveToFirst()) {
                            int id = c.getInt(0);
                            double mulit = c.getDouble(1);
                            if (saleorder == 25) {
                                cursor = db.rawQuery("select mainStocknum,t.smlnumber from wareinfo w left join tmp_possale t on w.id = t.wareid  " +
                                        "where id = " + id, null);
                            } else {
                                // Outside order mode, the parent's quantity already on the bill is
                                // counted for the local store only, with bill types 1 and 12
                                // counted as negative.
                                cursor = db.rawQuery("select stocknum,ifnull(t.smlnumber,0) from (select sum(stock_num) stocknum,wareid id from  warebatchtime" +
                                        " group by id) w left join (select sum(case when billtype in(1,12) then -1  else 1 end *smlnumber) smlnumber,wareid from tmp_possale " +
                                        "where storehouseid = " + publicValues.getLocalStoreID() + " and wareid = " + id + ") t on w.id = t.wareid  where id = " + id, null);
                            }

                            if (cursor.moveToFirst()) {
                                // Available stock = parent stock × quantity per parent − quantity
                                // already taken, rounded to 2 places. Example: 4 × 6 − 5 = 19. A
                                // result of zero or less leaves MNUM unset.
                                double num = pubUtils.round(cursor.getDouble(0) * mulit - cursor.getDouble(1), 2);
                                if (num > 0) {
                                    Cursor cd = db.rawQuery("select fstpackgene,sndpackgene,fstunit,sndunit,smallunit from wareinfo where id = " + wareInfos.get(i).get("ID"), null);
                                    cd.moveToFirst();
                                    wareInfos.get(i).put("MNUM", pubUtils.getDesNum(num, cd.getDouble(0), cd.getDouble(1), cd.getString(2), cd.getString(3), cd.getString(4), 0));
                                    cd.close();
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (c != null) {
                            c.close();
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Switches the ware list to the customer's sales history for bill types 0, 1 and 22 and
     * ignores other types. Message 0 calls it after the kinds load, so those types open on the
     * history list.
     */
    protected void getHisSaleData() {
        if (this.billType == 0 || this.billType == 1 || this.billType == 22) {
            this.currWareKindID = this.HISSALES;
            rtnType = WAREMARK;
            queryBuilderTextView.setText("历史销售");
            tvHistoryWare.setBackgroundColor(Color.WHITE);
            tv_noware.setVisibility(View.GONE);
            SrhWareOrKinds();
        }
    }


    /**
     * 打开已选商品
     */
    private void openChosedWares() {
        // Closes the previous cursor before the new query so that only one stays open.
        if (wareCursor != null && !wareCursor.isClosed())
            wareCursor.close();
        tv_noware.setVisibility(View.GONE);
        // For bill type 2, wares in the customer's prepayment remainder are left out. Types 1 and
        // 0 include their related types.
        if (billType == 2)
            wareCursor = db.query("tmp_possale", null, "billtype=? and wareid not in (select wareid from ctm_prepayment_remainder where customerid=?)", new String[]{String.valueOf(billType), currCtmID}, null, null, null, null);
        else if (billType == 1)
            wareCursor = db.query("tmp_possale", null, "billtype in(?,?,?)", new String[]{String.valueOf(billType), "12", String.valueOf(13)}, null, null, null, null);
        else if (billType == 0)
            wareCursor = db.query("tmp_possale", null, "billtype in(?,?,?)", new String[]{String.valueOf(billType), String.valueOf(21), String.valueOf(23)}, null, null, null, null);
        else
            wareCursor = db.query("tmp_possale", null, "billtype =?", new String[]{String.valueOf(billType)}, null, null, null, null);

        // Refilled in place, so listeners built earlier still index into the same object.
        list.clear();
        while (wareCursor.moveToNext()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("billtype", "" + wareCursor.getInt(wareCursor.getColumnIndex("billtype")));
            map.put("warename", "" + wareCursor.getString(wareCursor.getColumnIndex("warename")));
            map.put("warespec", "" + wareCursor.getString(wareCursor.getColumnIndex("warespec")));
            map.put("smlsale", "" + wareCursor.getString(wareCursor.getColumnIndex("smlsale")));
            map.put("descnum", "" + wareCursor.getString(wareCursor.getColumnIndex("descnum")));
            map.put("totalsale", "" + wareCursor.getString(wareCursor.getColumnIndex("totalsale")));
            map.put("wareid", "" + wareCursor.getString(wareCursor.getColumnIndex("wareid")));
            map.put("id", wareCursor.getString(wareCursor.getColumnIndex("_id")));
            map.put("productdate", wareCursor.getString(wareCursor.getColumnIndex("productdate")));
            list.add(map);
        }
        // In this variant the chosen lines replace the ware list in lvWares instead of filling the
        // drawer.
        adapter = new SaleRtnWaresAdapter(this, list);
        lvWares.setAdapter(adapter);
        lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                srhWaresEditText.setText("");
                // In chosen-lines mode a tap reopens that line by its _id. Otherwise the tap reads
                // the ware at that position in wareInfos.
                if (currWareKindID.equals(SCHOSEDWARES)) {
                    getWareInfos(list.get(position).get("wareid"), SCHOSEDWARES, list.get(position).get("id"));
                } else {
                    HashMap<String, String> hm1 = wareInfos.get(position);
                    currWareID = hm1.get("ID").trim();
                    currWareStockNum = hm1.get("PACKGENE_NUM").trim();
                    currPosition = position;
                    getWareInfos(currWareID, currWareKindID, view);
                }
            }
        });

        // For bill types 0 and 22, a long press lists the ware's price in each price system,
        // ordered by system name. If there are none, a short notice is shown.
        if (billType == 0 || billType == 22) {
            lvWares.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                    ArrayList<HashMap<String, String>> items = new ArrayList<>();
                    String ID = currWareKindID.equals(SCHOSEDWARES) ? list.get(position).get("wareid") : wareInfos.get(position).get("ID");

                    Cursor cr = db.rawQuery("select saleprice,p.name,fstsaleprice from WarePriceSystem join PriceSystem p on p.id = pricesystemid where wareid = " + ID + " order by p.name", null);
                    while (cr.moveToNext()) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("name", cr.getString(1));
                        hashMap.put("spece", currWareKindID.equals(SCHOSEDWARES) ? list.get(position).get("warespec") : wareInfos.get(position).get("BASICSPEC"));
                        hashMap.put("price", cr.getString(0));
                        hashMap.put("fstprice", cr.getString(2));
                        items.add(hashMap);
                    }
                    cr.close();
                    if (items.size() > 0) {
                        View view1 = LayoutInflater.from(RepeatChoseWareActivity.this).inflate(R.layout.layout_mylist, null);
                        ListView lv = (ListView) view1.findViewById(R.id.id_tree);
                        SimpleAdapter adapter = new SimpleAdapter(RepeatChoseWareActivity.this, items, R.layout.item_popwindow, new String[]{"name", "spece", "price", "fstprice"}, new int[]{R.id.name, R.id.spece, R.id.price, R.id.fstprice});
                        lv.setAdapter(adapter);
                        new AlertDialog.Builder(RepeatChoseWareActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle(list.get(position).get("warename") + "价格").setView(view1).create().show();
                    } else
                        ToastUtil.showShort(RepeatChoseWareActivity.this, "暂无历史信息");
                    return true;
                }
            });
        }
    }

    /**
     * Uses the same query and row mapping as openChosedWares but fills the drawer list, where a
     * tap always reopens the existing line by its _id.
     */
    private void openChosedWares1() {
        // The old cursor is closed and dropped before the new query replaces it.
        if (wareCursor != null) {
            wareCursor.close();
            wareCursor = null;
        }
        tv_noware.setVisibility(View.GONE);
        if (billType == 2)
            wareCursor = db.query("tmp_possale", null, "billtype=? and wareid not in (select wareid from ctm_prepayment_remainder where customerid=?)", new String[]{String.valueOf(billType), currCtmID}, null, null, null, null);
        else if (billType == 1)
            wareCursor = db.query("tmp_possale", null, "billtype in(?,?,?)", new String[]{String.valueOf(billType), "12", String.valueOf(13)}, null, null, null, null);
        else if (billType == 0)
            wareCursor = db.query("tmp_possale", null, "billtype in(?,?,?)", new String[]{String.valueOf(billType), String.valueOf(21), String.valueOf(23)}, null, null, null, null);
        else
            wareCursor = db.query("tmp_possale", null, "billtype =?", new String[]{String.valueOf(billType)}, null, null, null, null);

        list.clear();
        while (wareCursor.moveToNext()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("billtype", "" + wareCursor.getInt(wareCursor.getColumnIndex("billtype")));
            map.put("warename", "" + wareCursor.getString(wareCursor.getColumnIndex("warename")));
            map.put("warespec", "" + wareCursor.getString(wareCursor.getColumnIndex("warespec")));
            map.put("smlsale", "" + wareCursor.getString(wareCursor.getColumnIndex("smlsale")));
            map.put("descnum", "" + wareCursor.getString(wareCursor.getColumnIndex("descnum")));
            map.put("totalsale", "" + wareCursor.getString(wareCursor.getColumnIndex("totalsale")));
            map.put("wareid", "" + wareCursor.getString(wareCursor.getColumnIndex("wareid")));
            map.put("id", wareCursor.getString(wareCursor.getColumnIndex("_id")));
            map.put("productdate", wareCursor.getString(wareCursor.getColumnIndex("productdate")));
            list.add(map);
        }
        adapter = new SaleRtnWaresAdapter(this, list);
        lvHad.setAdapter(adapter);
        lvHad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getWareInfos(list.get(position).get("wareid"), SCHOSEDWARES, list.get(position).get("id"));
            }
        });

        if (billType == 0 || billType == 22) {
            lvHad.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                    ArrayList<HashMap<String, String>> items = new ArrayList<>();
                    String ID = list.get(position).get("wareid");
                    Cursor cr = db.rawQuery("select saleprice,p.name,fstsaleprice from WarePriceSystem join PriceSystem p on p.id = pricesystemid where wareid = " + ID + " order by p.name", null);
                    while (cr.moveToNext()) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("name", cr.getString(1));
                        hashMap.put("spece", list.get(position).get("warespec"));
                        hashMap.put("price", cr.getString(0));
                        hashMap.put("fstprice", cr.getString(2));
                        items.add(hashMap);
                    }
                    cr.close();
                    if (items.size() > 0) {
                        View view1 = LayoutInflater.from(RepeatChoseWareActivity.this).inflate(R.layout.layout_mylist, null);
                        ListView lv = (ListView) view1.findViewById(R.id.id_tree);
                        SimpleAdapter adapter = new SimpleAdapter(RepeatChoseWareActivity.this, items, R.layout.item_popwindow, new String[]{"name", "spece", "price", "fstprice"}, new int[]{R.id.name, R.id.spece, R.id.price, R.id.fstprice});
                        lv.setAdapter(adapter);
                        new AlertDialog.Builder(RepeatChoseWareActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle(list.get(position).get("warename") + "价格").setView(view1).create().show();
                    } else
                        ToastUtil.showShort(RepeatChoseWareActivity.this, "暂无历史信息");
                    return true;
                }
            });
        }
    }

    /**
     * Opens EditRepeatWareActivity for an existing line. It reads the tmp_possale row by _id,
     * works out the remaining stock for its batch, and passes the row's values with isNew false
     * and the _id so the editor works on that row.
     */
    protected void getWareInfos(String wareID, String waredrip, String _id) {
        Cursor cursor = db.query("tmp_possale", null, " _id =? ", new String[]{_id}, null, null, null, null);
        Intent intent = new Intent(getApplicationContext(), EditRepeatWareActivity.class);
        intent.putExtra("style", style);
        intent.putExtra("saleorder", saleorder);
        String productdate = "";
        String fstnumber = "";
        String detailmemo = "";

        while (cursor.moveToNext()) {
            if (cursor.isFirst()) {
                // For wares with availabledays above 0, stock is read per batch date: the row's
                // own date when a batch with that date exists, otherwise the empty-date batch.
                // Wares without it use the total of all their batches.
                if (pubUtils.sltGetFieldAsInteger(getApplicationContext(), "wareinfo", "availabledays", "id = " + wareID, null) > 0) {
                    if (cursor.getString(cursor.getColumnIndex("productdate")).equals("") || pubUtils.sltGetFieldAsInteger(getApplicationContext(), "warebatchtime", "count(wareid)", "wareid = ? and productdate = ?", new String[]{"" + wareID, cursor.getString(cursor.getColumnIndex("productdate"))}) == 0) {
                        smlStore = pubUtils.sltGetFieldAsDouble(this,
                                "(select wareid,sum(stock_num) as stocknum,productdate from warebatchtime group by wareid,productdate)",
                                "stocknum", "wareid= ? and productdate = ?", new String[]{wareID, ""}) + "";
                    } else {
                        smlStore = pubUtils.sltGetFieldAsDouble(this,
                                "(select wareid,productdate,sum(stock_num) as stocknum from warebatchtime group by wareid,productdate)",
                                "stocknum", "wareid= ? and productdate = ?", new String[]{wareID, cursor.getString(cursor.getColumnIndex("productdate"))}) + "";
                    }
                } else {
                    smlStore = pubUtils.sltGetFieldAsDouble(this, "warebatchtime", "sum(stock_num)", "wareid= ?", new String[]{wareID}) + "";
                }
                intent.putExtra("billtype", cursor.getInt(cursor.getColumnIndex("billtype")));
                intent.putExtra("wareid", cursor.getString(cursor.getColumnIndex("wareid")));
                intent.putExtra("warecode", cursor.getString(cursor.getColumnIndex("warecode")));
                intent.putExtra("warebarcode", cursor.getString(cursor.getColumnIndex("warebarcode")));
                intent.putExtra("warename", cursor.getString(cursor.getColumnIndex("warename")));
                intent.putExtra("warespec", cursor.getString(cursor.getColumnIndex("warespec")));
                intent.putExtra("fstpackgene", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstpackgene")), 4));
                intent.putExtra("sndpackgene", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("sndpackgene")), 4));
                intent.putExtra("normalsmlsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("normalsmlsale")), 4));
                intent.putExtra("fstsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstsale")), 2));
                intent.putExtra("smlsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("smlsale")), 4));
                // Mark 1 moves the row's quantity and date into the gift fields and passes '0.0.0'
                // as the main quantity.
                if (cursor.getDouble(cursor.getColumnIndex("mark")) == 1) {
                    intent.putExtra("fstnumber", "0.0.0");
                    fstnumber = cursor.getString(cursor.getColumnIndex("fstnumber"));
                    productdate = cursor.getString(cursor.getColumnIndex("productdate"));
                } else {
                    intent.putExtra("productdate", cursor.getString(cursor.getColumnIndex("productdate")));
                    intent.putExtra("fstnumber", cursor.getString(cursor.getColumnIndex("fstnumber")));
                }
                intent.putExtra("totalsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("totalsale")), 2));
                detailmemo = TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("DetailMemo"))) ? "" : cursor.getString(cursor.getColumnIndex("DetailMemo"));
                intent.putExtra("smlunit", cursor.getString(cursor.getColumnIndex("wareunit")));
                intent.putExtra("fstunit", cursor.getString(cursor.getColumnIndex("fstunit")));
                intent.putExtra("sndunit", cursor.getString(cursor.getColumnIndex("sndunit")));
                intent.putExtra("ctmid", currCtmID);
                intent.putExtra("billtype1", billType1);
                intent.putExtra("ctmname", currCtmName);
                intent.putExtra("stocknum", cursor.getString(cursor.getColumnIndex("fststocknum")));
                // Promotion lines (types 23 and 13) also carry their promotion bill number, name,
                // mark and the bill's wares.
                if (cursor.getInt(cursor.getColumnIndex("billtype")) == 23 || cursor.getInt(cursor.getColumnIndex("billtype")) == 13) {
                    intent.putExtra("multipst_billno", cursor.getString(cursor.getColumnIndex("multipst_billno")));
                    intent.putExtra("wares", BillUtils.getMultipstWares(this, db, cursor.getString(cursor.getColumnIndex("multipst_billno")) + "", saleorder == 25, cursor.getInt(cursor.getColumnIndex("billtype"))));
                    intent.putExtra("mark", cursor.getInt(cursor.getColumnIndex("mark")));
                    intent.putExtra("multipst_name", cursor.getString(cursor.getColumnIndex("multipst_name")));
                }
                intent.putExtra("rtncause", cursor.getInt(cursor.getColumnIndex("RtnCause")));
            } else {
                fstnumber = cursor.getString(cursor.getColumnIndex("fstnumber"));
                productdate = cursor.getString(cursor.getColumnIndex("productdate"));
                if (TextUtils.isEmpty(detailmemo)) {
                    detailmemo = TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("DetailMemo"))) ? "" : cursor.getString(cursor.getColumnIndex("DetailMemo"));
                }
            }
        }
        // '0.0.0' is the empty big.middle.small quantity, the same value new lines start with.
        fstnumber = fstnumber.equals("") ? "0.0.0" : fstnumber;
        intent.putExtra("giftproduct", productdate);
        intent.putExtra("giftfstnumber", fstnumber);
        intent.putExtra("costid", this.costIDString);
        intent.putExtra("costname", this.costNameString);
        intent.putExtra("detailmemo", detailmemo);
        intent.putExtra("chosebillno", this.choseBillNo);
        intent.putExtra("smlstore", this.smlStore);
        intent.putExtra("isNew", false);
        intent.putExtra("_id", _id);
        startActivity(intent);
        cursor.close();
    }

    /**
     * Shows a progress dialog and runs SrhWareOrKindThread. handler cancels pd for every message
     * it handles, so each path through the thread posts exactly one message.
     */
    private void SrhWareOrKinds() {
        pd = new ProgressDialog(this);
        pd.setTitle("获取商品相关信息");
        pd.setMessage("正在从服务器获取数据，请稍候...");
        pd.show();
        ThreadPoolManager.getInstance().execute(new SrhWareOrKindThread());
    }

    /**
     * Same pattern for the price fetch: GetWareInfoThread posts to getWareInfoshandler, which
     * cancels pd and opens the editor.
     */
    private void getWareInfosFromSrv() {
        pd = new ProgressDialog(this);
        pd.setTitle("获取数据");
        pd.setMessage("正在从服务器获取数据，请稍候...");
        pd.show();
        ThreadPoolManager.getInstance().execute(new GetWareInfoThread());
    }

    /**
     * Comma-separated ware IDs of the customer's past sales, as returned by the server.
     * joinNumericIds keeps only the numeric parts before they go into SQL.
     */
    private String IDS;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pd.cancel();
                    // Runs before the kind list is bound. For bill types 0, 1 and 22 it starts a
                    // history search, so the ware list fills after the kinds.
                    getHisSaleData();
                    if (kindInfos != null && kindInfos.size() > 0) {

                        wareKindListAdapter = new WareKindListAdapter();
                        lvKinds.setAdapter(wareKindListAdapter);
                        lvKinds.setItemsCanFocus(true);
                        lvKinds.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                        lvKinds.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                // Selecting a kind highlights it, clears the search text, updates
                                // the caption and routes by ID: -99 opens the chosen lines, -94
                                // loads promotions, and any other ID starts a new search.
                                HashMap<String, String> hm1 = kindInfos.get(position);
                                wareKindListAdapter.setSelectItem(position);
                                wareKindListAdapter.notifyDataSetInvalidated();
                                currWareKindID = hm1.get("ID");
                                currKindNameString = hm1.get("NAME");
                                srhWaresEditText.setText("");
                                queryBuilderTextView.setText(currKindNameString);
                                tvHistoryWare.setBackgroundResource(R.color.TextColor03);

                                tv_noware.setVisibility(View.GONE);
                                if (currWareKindID.equals(SCHOSEDWARES)) {
                                    openChosedWares();
                                } else if (currWareKindID.equals(MULTIPST)) {
                                    getMultipst();
                                } else {
                                    SrhWareOrKinds();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(RepeatChoseWareActivity.this, "商品未分类", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    pd.cancel();
                    Toast.makeText(getApplicationContext(), "获取接口数据失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    pd.cancel();
                    Toast.makeText(getApplicationContext(), "获取服务器数据失败！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 101:
                    // The list and mode come from the message, not from the thread's fields.
                    wareInfos = (ArrayList<HashMap<String, String>>) msg.obj;
                    rtnType = msg.getData().getString("rtnType");
                    pd.cancel();
                    if (wareInfos != null && wareInfos.size() != 0) {
                        // Child kinds: tapping one extends the caption path and searches again
                        // with that kind's ID.
                        if (rtnType.equals(KINDMARK)) {
                            wareAdapter = new SimpleAdapter(RepeatChoseWareActivity.this, wareInfos,
                                    R.layout.item_chosecustomerkind, new String[]{"ID",
                                    "NAME"}, new int[]{R.id.tvKindID, R.id.tvKindName});
                            lvWares.setAdapter(wareAdapter);
                            lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    HashMap<String, String> hm1 = wareInfos.get(position);
                                    // The Java literal is one backslash. Example: caption 'Drinks'
                                    // followed by a tap on 'Tea' gives 'Drinks\Tea'.
                                    currKindNameString += "\\" + hm1.get("NAME");
                                    queryBuilderTextView.setText(currKindNameString);
                                    tvHistoryWare.setBackgroundResource(R.color.TextColor03);
                                    currWareKindID = hm1.get("ID");
                                    srhWaresEditText.setText("");
                                    SrhWareOrKinds();
                                }
                            });
                        } else if (rtnType.equals(WAREMARK)) {
                            // Stock filtering applies only to these bill types.
                            if (billType == 0 || billType == 21 ||
                                    billType == 23 || billType == 42 || billType == 22 || billType == 552) {
                                boolean viewcostprice = pubUtils.getPermission(RepeatChoseWareActivity.this, "157", publicValues);
                                boolean viewstock = pubUtils.getPermission(RepeatChoseWareActivity.this, "132", publicValues);
                                // MNUM must be filled before filtering, and before the adapter
                                // draws rows that display it.
                                getSmlStore(wareInfos);
                                // The filter is on when cost prices are hidden, billType1 is 88,
                                // and the screen is either not in order mode or in order mode with
                                // the stock permission.
                                if (viewcostprice == false && (billType1 == 88 && ((viewstock && saleorder == 25) || saleorder != 25))) {
                                    wareInfos1 = new ArrayList<>();
                                    int num = wareInfos.size();
                                    int choseNum = 0;
                                    if (billType == 22 || billType == 0) {
                                        // For bill types 0 and 22, counts the return lines (1, 12,
                                        // 13) already on the bill. A ware that has return lines is
                                        // kept even when it has no stock.
                                        choseNum = pubUtils.sltGetFieldAsInteger(RepeatChoseWareActivity.this, "tmp_possale", "ifnull(count(*),0)", "billType= ? or billtype = ? or billtype = ?", new String[]{"1", "12", String.valueOf(13)});
                                    }
                                    for (int i = 0; i < num; i++) {
                                        int counts = 0;
                                        if (choseNum > 0 && (billType == 22 || billType == 0)) {
                                            counts = pubUtils.sltGetFieldAsInteger(RepeatChoseWareActivity.this, "tmp_possale", "ifnull(count(*),0)", "wareid = ? and (billType= ? or billtype = ? or billtype = ?)", new String[]{wareInfos.get(i).get("ID"), "1", "12", String.valueOf(13)});
                                        }

                                        String PACKGENE_NUM = wareInfos.get(i)
                                                .get("PACKGENE_NUM");

                                        // A row is dropped when PACKGENE_NUM is null, '0' or
                                        // contains '-' and the ware has no return lines. Without
                                        // splitMark, combination (1) and multi-split (3) rows are
                                        // kept regardless. Example: stock '0', mark '2' and no
                                        // returns drops the row; mark '1' keeps it.
                                        if (!splitMark) {
                                            if ((!wareInfos.get(i).get("COMBINATIONSPLIT_MARK").equals("1") &&
                                                    !wareInfos.get(i).get("COMBINATIONSPLIT_MARK").equals("3")) && (PACKGENE_NUM == null || PACKGENE_NUM.equals("0") ||
                                                    PACKGENE_NUM.contains("-")) && counts == 0) {
                                                wareInfos1.add(wareInfos.get(i));
                                            }
                                        } else {
                                            if ((PACKGENE_NUM == null || PACKGENE_NUM.equals("0") ||
                                                    PACKGENE_NUM.contains("-")) && counts == 0) {
                                                wareInfos1.add(wareInfos.get(i));
                                            }
                                        }
                                    }
                                    // Rows are removed after the loop, so wareInfos is not changed
                                    // while it is being indexed.
                                    wareInfos.removeAll(wareInfos1);
                                }
                            }
                            // tv_noware is shown when the filter left nothing.
                            if (wareInfos == null) {
                                tv_noware.setVisibility(View.VISIBLE);
                            } else if (wareInfos.size() > 0) {
                                tv_noware.setVisibility(View.GONE);
                            } else {
                                tv_noware.setVisibility(View.VISIBLE);
                            }

                            // A barcode that matches exactly one ware opens the editor at once;
                            // several matches fall back to the list.
                            if (currWareKindID.equals(SSCANCODE)) {
                                if (wareInfos.size() == 1) {
                                    HashMap<String, String> hm1 = wareInfos.get(0);
                                    currWareID = hm1.get("ID").trim();
                                    currWareStockNum = hm1.get("PACKGENE_NUM").trim();
                                    smlStore = hm1.get("REMAINSTOCKNUM");
                                    currPosition = 0;
                                    srhWaresEditText.setText("");
                                    // The search field is passed as the anchor view for the batch
                                    // popup.
                                    getWareInfos(currWareID, currWareKindID, srhWaresEditText);
                                } else {
                                    waresListAdapter = new WaresListAdapter(wareInfos, RepeatChoseWareActivity.this);
                                    lvWares.setAdapter(waresListAdapter);
                                    lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            srhWaresEditText.setText("");
                                            if (currWareKindID.equals(SCHOSEDWARES)) {
                                                HashMap<String, String> hm1 = wareInfos.get(position);
                                                smlStore = hm1.get("REMAINSTOCKNUM");
                                                currWareID = hm1.get("ID").trim();
                                                currWareStockNum = hm1.get("PACKGENE_NUM").trim();
                                                getWareInfos(String.valueOf(id), SCHOSEDWARES, view);
                                            } else {
                                                HashMap<String, String> hm1 = wareInfos.get(position);
                                                currWareID = hm1.get("ID").trim();
                                                currWareStockNum = hm1.get("PACKGENE_NUM").trim();
                                                smlStore = hm1.get("REMAINSTOCKNUM");
                                                currPosition = position;
                                                getWareInfos(currWareID, currWareKindID, view);
                                            }
                                        }
                                    });
                                    if (billType == 0 || billType == 22) {
                                        lvWares.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                            @Override
                                            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                                                ArrayList<HashMap<String, String>> items = new ArrayList<>();
                                                // Reads this ware's price in each price system. The
                                                // BASICSPEC key feeds the spec column of each dialog
                                                // row.
                                                String ID = wareInfos.get(position).get("ID");

                                                Cursor cr = db.rawQuery("select saleprice,p.name,fstsaleprice from WarePriceSystem join PriceSystem p on p.id = pricesystemid where wareid = " + ID + " order by p.name", null);
                                                while (cr.moveToNext()) {
                                                    HashMap<String, String> hashMap = new HashMap<>();
                                                    hashMap.put("name", cr.getString(1));
                                                    hashMap.put("BASICSPEC", wareInfos.get(position).get("BASICSPEC"));
                                                    hashMap.put("price", cr.getString(0));
                                                    hashMap.put("fstprice", cr.getString(2));
                                                    items.add(hashMap);
                                                }
                                                cr.close();
                                                if (items.size() > 0) {
                                                    View view1 = LayoutInflater.from(RepeatChoseWareActivity.this).inflate(R.layout.layout_mylist, null);
                                                    ListView lv = (ListView) view1.findViewById(R.id.id_tree);
                                                    SimpleAdapter adapter = new SimpleAdapter(RepeatChoseWareActivity.this, items, R.layout.item_popwindow, new String[]{"name", "BASICSPEC", "price", "fstprice"}, new int[]{R.id.name, R.id.spece, R.id.price, R.id.fstprice});
                                                    lv.setAdapter(adapter);
                                                    new AlertDialog.Builder(RepeatChoseWareActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                                            .setTitle(wareInfos.get(position).get("NAME") + "价格").setView(view1).create().show();
                                                } else
                                                    ToastUtil.showShort(RepeatChoseWareActivity.this, "暂无历史信息");
                                                return true;
                                            }
                                        });
                                    }
                                }
                            } else {
                                // Ware list: a tap records the ware, its stock and its position,
                                // then getWareInfos may ask for a batch before fetching the price.
                                waresListAdapter = new WaresListAdapter(wareInfos, RepeatChoseWareActivity.this);
                                lvWares.setAdapter(waresListAdapter);
                                lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        srhWaresEditText.setText("");
                                        if (currWareKindID.equals(SCHOSEDWARES)) {
                                            HashMap<String, String> hm1 = wareInfos.get(position);
                                            smlStore = hm1.get("REMAINSTOCKNUM");
                                            currWareID = hm1.get("ID").trim();
                                            currWareStockNum = hm1.get("PACKGENE_NUM").trim();
                                            getWareInfos(String.valueOf(id), SCHOSEDWARES, view);
                                        } else {
                                            HashMap<String, String> hm1 = wareInfos.get(position);
                                            currWareID = hm1.get("ID").trim();
                                            currWareStockNum = hm1.get("PACKGENE_NUM").trim();
                                            smlStore = hm1.get("REMAINSTOCKNUM");
                                            currPosition = position;
                                            getWareInfos(currWareID, currWareKindID, view);
                                        }
                                    }
                                });

                                if (billType == 0 || billType == 22) {
                                    lvWares.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                        @Override
                                        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                                            ArrayList<HashMap<String, String>> items = new ArrayList<>();
                                            String ID = wareInfos.get(position).get("ID");

                                            Cursor cr = db.rawQuery("select saleprice,p.name,fstsaleprice from WarePriceSystem join PriceSystem p on p.id = pricesystemid where wareid = " + ID + " order by p.name", null);
                                            while (cr.moveToNext()) {
                                                HashMap<String, String> hashMap = new HashMap<>();
                                                hashMap.put("name", cr.getString(1));
                                                hashMap.put("BASICSPEC", wareInfos.get(position).get("BASICSPEC"));
                                                hashMap.put("price", cr.getString(0));
                                                hashMap.put("fstprice", cr.getString(2));
                                                items.add(hashMap);
                                            }
                                            cr.close();
                                            if (items.size() > 0) {
                                                View view1 = LayoutInflater.from(RepeatChoseWareActivity.this).inflate(R.layout.layout_mylist, null);
                                                ListView lv = (ListView) view1.findViewById(R.id.id_tree);
                                                SimpleAdapter adapter = new SimpleAdapter(RepeatChoseWareActivity.this, items, R.layout.item_popwindow, new String[]{"name", "BASICSPEC", "price", "fstprice"}, new int[]{R.id.name, R.id.spece, R.id.price, R.id.fstprice});
                                                lv.setAdapter(adapter);
                                                new AlertDialog.Builder(RepeatChoseWareActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                                        .setTitle(wareInfos.get(position).get("NAME") + "价格").setView(view1).create().show();
                                            } else
                                                ToastUtil.showShort(RepeatChoseWareActivity.this, "暂无历史信息");
                                            return true;
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        // No rows: the list is cleared, and in barcode mode the search text is
                        // cleared too, before the notice.
                        lvWares.setAdapter(null);
                        if (currWareKindID.equals(SSCANCODE)) {
                            srhWaresEditText.setText("");
                        }
                        Toast.makeText(getApplicationContext(), "没有满足条件的记录!",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    @SuppressLint("HandlerLeak")
    Handler getWareInfoshandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pd.cancel();
                    // Fields by index: 0 code, 1 name, 2 barcode, 3 spec, 4 and 5 pack factors, 6
                    // to 8 big, middle and small units, 9 big-unit price, 11 small-unit price, 12
                    // normal small price. At least 13 fields must be present.
                    String[] wareInfoString = getWareInfosFromSrvString
                            .split("\\,");
                    Intent intent = new Intent(getApplicationContext(),
                            EditRepeatWareActivity.class);
                    intent.putExtra("style", style);

                    intent.putExtra("saleorder", saleorder);
                    // path 8 marks a line started from a barcode scan.
                    if (currWareKindID.equals(SSCANCODE)) {
                        intent.putExtra("path", 8);
                    }
                    intent.putExtra("wareid", currWareID);
                    intent.putExtra("warecode", wareInfoString[0]);
                    intent.putExtra("warebarcode", wareInfoString[2]);
                    intent.putExtra("warename", wareInfoString[1]);
                    intent.putExtra("warespec", wareInfoString[3]);
                    intent.putExtra("fstpackgene", pubUtils.getdouble(wareInfoString[4]));
                    intent.putExtra("sndpackgene", pubUtils.getdouble(wareInfoString[5]));
                    intent.putExtra("normalsmlsale", pubUtils.getdouble(wareInfoString[12]));

                    // For sale returns with the last-sale setting, the customer's average last
                    // prices replace the string's prices. If there is no row or the query fails,
                    // fields 9 and 11 are used.
                    if (billType == 1 && publicValues.IsSaleRtnLastSale()) {
                        Cursor cursor = null;
                        try {
                            cursor = db.rawQuery("select avg_smlsale,avg_fstsale from sale_last_avgprice where wareid = " + currWareID + " and customerid = " + currCtmID, null);
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                intent.putExtra("fstsale", cursor.getDouble(1));
                                intent.putExtra("smlsale", cursor.getDouble(0));
                            } else {
                                intent.putExtra("fstsale", pubUtils.getdouble(wareInfoString[9]));
                                intent.putExtra("smlsale", pubUtils.getdouble(wareInfoString[11]));
                            }
                        } catch (Exception e) {
                            intent.putExtra("fstsale", pubUtils.getdouble(wareInfoString[9]));
                            intent.putExtra("smlsale", pubUtils.getdouble(wareInfoString[11]));
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                                cursor = null;
                            }
                        }
                    } else {
                        intent.putExtra("fstsale", pubUtils.getdouble(wareInfoString[9]));
                        intent.putExtra("smlsale", pubUtils.getdouble(wareInfoString[11]));
                    }
                    // A new line starts at quantity '0.0.0' and a total of 0.
                    intent.putExtra("fstnumber", "0.0.0");
                    intent.putExtra("totalsale", 0d);
                    intent.putExtra("detailmemo", "");
                    intent.putExtra("chosebillno", choseBillNo);
                    intent.putExtra("smlunit", wareInfoString[8]);
                    intent.putExtra("fstunit", wareInfoString[6]);
                    intent.putExtra("sndunit", wareInfoString[7]);
                    // Order mode and sale returns start without a batch date; other bills use the
                    // date from the batch choice.
                    if (saleorder == 25 || billType == 1) {
                        intent.putExtra("productdate", "");
                        intent.putExtra("giftproduct", "");
                    } else {
                        try {
                            intent.putExtra("productdate", productdate);
                            intent.putExtra("giftproduct", productdate);
                        } catch (Exception e) {
                            intent.putExtra("productdate", "");
                            intent.putExtra("giftproduct", "");
                        }
                    }
                    intent.putExtra("billtype", billType);
                    intent.putExtra("ctmid", currCtmID);
                    intent.putExtra("ctmname", currCtmName);
                    intent.putExtra("stocknum", currWareStockNum);
                    intent.putExtra("giftfstnumber", "0.0.0");
                    intent.putExtra("costid", costIDString);
                    intent.putExtra("costname", costNameString);
                    intent.putExtra("billtype1", billType1);

                    intent.putExtra("smlstore", smlStore);
                    // isNew true, with no _id passed, marks the line as new.
                    intent.putExtra("isNew", true);
                    startActivity(intent);
                    break;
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
     * Fetches the customer's price string for currWareID on a pool thread. The field is written
     * before sendMessage, so the handler reads it only after the write.
     */
    class GetWareInfoThread implements Runnable {

        @Override
        public void run() {
            Message msg = getWareInfoshandler.obtainMessage();
            getWareInfosFromSrvString = pubUtils.sltGetCtmWarePrice(RepeatChoseWareActivity.this, currCtmID, currWareID);
            msg.what = 0;
            getWareInfoshandler.sendMessage(msg);
        }
    }

    /**
     * Runs the query that the current currWareKindID selects and posts one message: 0 after
     * loading the top-level kinds, or 101 with a child-kind or ware list.
     */
    class SrhWareOrKindThread implements Runnable {

        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            // The empty-list notice is hidden on the UI thread, since views may not be touched
            // from this pool thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_noware.setVisibility(View.GONE);
                }
            });
            // Runs on a pool thread. kindInfos is assigned before sendMessage, and the handler
            // reads it on the main thread only after the message arrives. This search's list and
            // its rtnType go with the message instead (the locals below hide the fields): another
            // search may run beside this one, and its result must not replace the list the
            // handler is filtering or the list behind the adapter's rows.
            ArrayList<HashMap<String, String>> wareInfos = null;
            String rtnType = null;
            // '0' loads the kinds under parent 1, ordered by code. Bill types 0, 21 and 1 get the
            // promotion entry unioned in, with ID -94 and code '00'.
            if (currWareKindID.equals("0")) {
                if (billType == 0 || billType == 21 || billType == 1) {
                    kindInfos = pubUtils.sltGetTableInfos(RepeatChoseWareActivity.this,
                            "(select " + MULTIPST + " as id,'00' as code,'促销' as name union select id,code,name from kindinfo" + " where parentid = 1)", new String[]{"id", "code", "name"}
                            , null, null, null, null, "code", null);
                } else
                    kindInfos = pubUtils.sltGetTableInfos(RepeatChoseWareActivity.this,
                            "kindinfo", new String[]{"id", "code", "name"}
                            , "parentid=?", new String[]{"1"}, null, null, "code", null);

                // Under the same hidden-cost-price, billType1 88 and stock conditions as the ware
                // filter, plus permission 142, ChoseWaresUtils.filterKinds narrows the kinds.
                if (billType == 0 || billType == 21 || billType == 42 || billType == 22) {
                    boolean viewcostprice = pubUtils.getPermission(RepeatChoseWareActivity.this, "157", publicValues);
                    boolean viewstock = pubUtils.getPermission(RepeatChoseWareActivity.this, "132", publicValues);
                    boolean warekind = pubUtils.getPermission(RepeatChoseWareActivity.this, "142", publicValues);
                    if (viewcostprice == false && (billType1 == 88 && ((viewstock && saleorder == 25) || saleorder != 25)) && warekind)
                        kindInfos = ChoseWaresUtils.filterKinds(db, kindInfos, saleorder);
                }
                msg.what = 0;
            } else if (currWareKindID.equals(SSRHWARES)) {
                rtnType = WAREMARK;
                if (saleorder == 25) {
                    wareInfos = pubUtils.sltGetTableInfos(RepeatChoseWareActivity.this,
                            pubUtils.sltGetChoseMainWareSql("where searchnames like '%" + quoteSqlText(srhWaresEditText.getText().toString().trim()) + "%' and length(Name)>0", currCtmID), new String[]{"ID", "CODE", "NAME", "BASICSPEC", "IBARCODE", "PACKGENE_NUM", "REMAINSTOCKNUM", "combinationsplit_mark"}
                            , null, null, null, null, "code", null);
                } else {
                    wareInfos = pubUtils.sltGetTableInfos(RepeatChoseWareActivity.this,
                            pubUtils.sltGetChoseWareSql("where searchnames like '%" + quoteSqlText(srhWaresEditText.getText().toString().trim()) + "%' and length(Name)>0", currCtmID), new String[]{"ID", "CODE", "NAME", "BASICSPEC", "IBARCODE", "PACKGENE_NUM", "REMAINSTOCKNUM", "combinationsplit_mark"}
                            , null, null, null, null, "code", null);
                }
                msg.what = 101;
            } else if (currWareKindID.equals(SSCANCODE)) {
                rtnType = WAREMARK;
                if (saleorder == 25) {
                    wareInfos = pubUtils.sltGetTableInfos(RepeatChoseWareActivity.this,
                            pubUtils.sltGetChoseMainWareSql("where ibarcode='" + quoteSqlText(sScanResult) + "' or id in (select wareid from barcodeinfo where barcode='" + quoteSqlText(srhWaresEditText.getText().toString().trim()) + "')", currCtmID), new String[]{"ID", "CODE", "NAME", "BASICSPEC", "IBARCODE", "PACKGENE_NUM", "REMAINSTOCKNUM", "combinationsplit_mark"}
                            , null, null, null, null, "code", null);
                } else {
                    wareInfos = pubUtils.sltGetTableInfos(RepeatChoseWareActivity.this,
                            pubUtils.sltGetChoseWareSql("where ibarcode='" + quoteSqlText(sScanResult) + "' or id in (select wareid from barcodeinfo where barcode='" + quoteSqlText(srhWaresEditText.getText().toString().trim()) + "')", currCtmID), new String[]{"ID", "CODE", "NAME", "BASICSPEC", "IBARCODE", "PACKGENE_NUM", "REMAINSTOCKNUM", "combinationsplit_mark"}
                            , null, null, null, null, "code", null);
                }
                msg.what = 101;
            } else if (currWareKindID.equals(HISSALES)) {
                rtnType = WAREMARK;
                // History: a server call returns the customer's past ware IDs. A null reply leaves
                // wareInfos null, and the handler reports that as no records.
                IDS = httpConn.getctmwaresales(currCtmID, publicValues.getSrvUrl());

                if (IDS != null) {
                    if (saleorder == 25)
                        wareInfos = pubUtils.sltGetTableInfos(RepeatChoseWareActivity.this,
                                pubUtils.sltGetChoseMainWareSql("where id in( " + joinNumericIds(IDS) + ")", currCtmID), new String[]{"ID", "CODE", "NAME", "BASICSPEC", "IBARCODE", "PACKGENE_NUM", "REMAINSTOCKNUM", "combinationsplit_mark"}
                                , null, null, null, null, "code", null);
                    else
                        wareInfos = pubUtils.sltGetTableInfos(RepeatChoseWareActivity.this,
                                pubUtils.sltGetChoseWareSql("where id in( " + joinNumericIds(IDS) + ")", currCtmID), new String[]{"ID", "CODE", "NAME", "BASICSPEC", "IBARCODE", "PACKGENE_NUM", "REMAINSTOCKNUM", "combinationsplit_mark"}
                                , null, null, null, null, "code", null);
                } else wareInfos = null;
                msg.what = 101;
            } else {
                // A real kind ID: if the kind has children they are listed as kinds; otherwise its
                // wares are listed.
                if (pubUtils.sltGetFieldAsInteger(RepeatChoseWareActivity.this, "kindinfo", "ifnull(count(*),0)", "parentid=?", new String[]{currWareKindID}) > 0) {
                    rtnType = KINDMARK;

                    wareInfos = pubUtils.sltGetTableInfos(RepeatChoseWareActivity.this,
                            "kindinfo", new String[]{"ID", "CODE", "NAME"}
                            , "parentid=?", new String[]{currWareKindID}, null, null, "code", null);
                } else {
                    rtnType = WAREMARK;
                    if (saleorder == 25) {
                        wareInfos = pubUtils.sltGetTableInfos(RepeatChoseWareActivity.this,
                                pubUtils.sltGetChoseMainWareSql("where kind=" + currWareKindID, currCtmID), new String[]{"ID", "CODE", "NAME", "BASICSPEC", "IBARCODE", "PACKGENE_NUM", "REMAINSTOCKNUM", "combinationsplit_mark"}
                                , null, null, null, null, "code", null);
                    } else {
                        wareInfos = pubUtils.sltGetTableInfos(RepeatChoseWareActivity.this,
                                pubUtils.sltGetChoseWareSql("where kind=" + currWareKindID, currCtmID), new String[]{"ID", "CODE", "NAME", "BASICSPEC", "IBARCODE", "PACKGENE_NUM", "REMAINSTOCKNUM", "combinationsplit_mark"}
                                , null, null, null, null, "code", null);
                    }
                }
                msg.what = 101;
            }
            msg.obj = wareInfos;
            msg.getData().putString("rtnType", rtnType);
            handler.sendMessage(msg);
        }
    }

    /**
     * Doubles each single quote so the text stays inside one quoted SQL literal; null becomes an
     * empty string. Example: a'b gives a''b.
     */
    private static String quoteSqlText(String text) {
        return text == null ? "" : text.replace("'", "''");
    }

    /**
     * Keeps only the trimmed parts that are whole numbers, optionally negative, and joins them
     * with commas. Example: ' 12, x,-3,,4' gives '12,-3,4'. ids must not be null.
     */
    private static String joinNumericIds(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String part : ids.split(",")) {
            String id = part.trim();
            if (id.matches("-?\\d+")) {
                if (sb.length() > 0)
                    sb.append(",");
                sb.append(id);
            }
        }
        return sb.toString();
    }

    /**
     * Prepares a new line for the tapped ware: it resolves remaining stock and batch date, then
     * starts the price fetch. The parameters hide the fields with the same names.
     */
    private void getWareInfos(String currWareID, String currWareKindID, View view) {
        tv_noware.setVisibility(View.GONE);
        // In chosen-lines mode, remaining stock is the ware's total across all batches.
        if (currWareKindID.equals(SCHOSEDWARES))
            smlStore = pubUtils.sltGetFieldAsDouble(this, "warebatchtime", "sum(stock_num)", "wareid= ?", new String[]{currWareID}) + "";
        productdate = "";

        //销售退货、换货-入库、借货不选生产日期
        if (choseProductdate && saleorder != 25 && billType != 1 && billType != 551 && billType != 661) {
            // Lists the ware's batches; column 0 is the batch date.
            Cursor product = db.rawQuery(pubUtils.sltGetChosedWareSql(currWareID), null);
            // With several batches, the user picks one from a popup.
            if (product.getCount() > 1) {
                // Builds a quoted list of the batch dates. Example: dates d1 and empty give
                // 'd1',''.
                StringBuffer productdates = new StringBuffer();
                while (product.moveToNext()) {
                    String productdate = product.getString(product.getColumnIndex("productdate"));
                    if (product.isFirst()) {
                        productdates.append(TextUtils.isEmpty(productdate) ? "''" : "'" + productdate + "'");
                    } else {
                        productdates.append(",");
                        productdates.append(TextUtils.isEmpty(productdate) ? "''" : "'" + productdate + "'");
                    }
                }
                StringBuffer billTypes = new StringBuffer();
                if (billType == 0) {
                    billTypes.append(billType).append(",").append(21).append(",").append(23);
                } else {
                    billTypes.append(billType);
                }

                // Sums the quantities already on the bill for this ware (bill 0 includes 21 and
                // 23) whose date matches none of the batches or is empty. If no row matches the
                // result is 0. The adapter receives this number.
                String sql = "select ifnull(sum(case when productdate not in(" + productdates + ") then smlnumber when productdate = '' then smlnumber else 0 end),0) from tmp_possale where wareid = " + currWareID + " and billtype in (" + billTypes + ") group by wareid";
                Cursor cursor = db.rawQuery(sql, null);
                double num = cursor.moveToFirst() ? cursor.getDouble(0) : 0d;
                cursor.close();
                View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.onlylistview, null);
                contentView.findViewById(R.id.emptyView).setVisibility(View.GONE);
                final ListView listview = (ListView) contentView.findViewById(R.id.id_tree);
                listview.setAdapter(new ChoseWareProductAdapter(getApplicationContext(), product, db, num));
                // The popup is as wide as the tapped row and focusable, so a touch outside it
                // dismisses it.
                final PopupWindow pw = new PopupWindow(contentView, view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                pw.setOutsideTouchable(true);
                pw.setBackgroundDrawable(new ColorDrawable(Color.argb(0xFF, 0, 0, 0xFF)));
                // Dismissing the popup without a pick still closes the batch cursor.
                pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (!product.isClosed())
                            product.close();
                    }
                });
                pw.showAsDropDown(view);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The batch cursor stays open while the popup is shown and is closed after
                        // a pick or when the popup is dismissed. Stock count, remaining stock and
                        // date all come from the picked row.
                        product.moveToPosition(position);
                        if (product.getString(0) != null && !product.getString(0).equals("")) {
                            currWareStockNum = product.getString(product.getColumnIndex("packgene_num"));
                            smlStore = product.getDouble(product.getColumnIndex("remainstocknum")) + "";
                            productdate = product.getString(0);
                            product.close();
                        } else {
                            currWareStockNum = product.getString(product.getColumnIndex("packgene_num"));
                            smlStore = product.getDouble(product.getColumnIndex("remainstocknum")) + "";
                            productdate = "";
                            product.close();
                        }
                        pw.dismiss();
                        getWareInfosFromSrv();
                    }
                });
            } else if (product.getCount() == 1) {
                // A single batch is used directly. With no batches, stock is 0 and there is no
                // date. Every branch ends in the price fetch.
                product.moveToFirst();
                if (product.getString(0) != null && !product.getString(0).equals("")) {
                    currWareStockNum = product.getString(product.getColumnIndex("packgene_num"));
                    smlStore = product.getDouble(product.getColumnIndex("remainstocknum")) + "";
                    productdate = product.getString(0);
                    product.close();
                } else {
                    currWareStockNum = product.getString(product.getColumnIndex("packgene_num"));
                    smlStore = product.getDouble(product.getColumnIndex("remainstocknum")) + "";
                    productdate = "";
                    product.close();
                }
                getWareInfosFromSrv();
            } else {
                currWareStockNum = "0";
                smlStore = "0";
                productdate = "";
                product.close();
                getWareInfosFromSrv();
            }
        } else {
            getWareInfosFromSrv();
        }
    }

    /**
     * Downloads stock for the order store. The dialog opens on the main thread, getStockNum runs
     * on an io thread, any error becomes false, and the result returns to the main thread.
     */
    public Subscription downMainWareInfos(final Context context, final int salerOrderStoreId, final String path) {
        final ProgressDialog pd = new ProgressDialog(context);
        return Observable.just("").observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        pd.setTitle("下载商品数据");
                        pd.setMessage("正在下载，请稍候...");
                        pd.setCancelable(false);
                        pd.show();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return pubUtils.getStockNum(context, salerOrderStoreId, path, true);
                    }
                })
                .onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        return false;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean integer) {
                        // The dialog closes either way, a toast confirms success, and the current
                        // search reruns to pick up the new stock.
                        if (integer) {
                            pd.cancel();
                            Toast.makeText(context, "下载商品数据成功", Toast.LENGTH_SHORT).show();
                        } else {
                            pd.cancel();
                        }
                        SrhWareOrKinds();
                        if (downMainWareInfos != null)
                            downMainWareInfos.unsubscribe();
                    }
                });
    }


    /**
     * Kind list adapter over kindInfos. The kind click sets selectItem to the highlighted row
     * before calling notifyDataSetInvalidated.
     */
    public class WareKindListAdapter extends BaseAdapter {
        private int selectItem = -1;

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

        public int getCount() {
            return kindInfos == null ? 0 : kindInfos.size();
        }

        public Object getItem(int position) {
            return kindInfos.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call; the selected row is white and the others light grey.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v2 = View.inflate(RepeatChoseWareActivity.this, R.layout.item_one_textview, null);
            TextView tv1 = (TextView) v2.findViewById(R.id.tv1);
            TextView tv2 = (TextView) v2.findViewById(R.id.tv2);
            LinearLayout llItem = (LinearLayout) v2.findViewById(R.id.llItem);
            hm = kindInfos.get(position);
            tv1.setText(hm.get("NAME"));
            tv2.setTag(hm.get("ID"));
            if (position == selectItem) {
                llItem.setBackgroundColor(Color.WHITE);
            } else {
                llItem.setBackgroundColor(Color.parseColor("#ffeceeee"));
            }
            return v2;
        }

    }

    /**
     * Cache Components <code>View</code> object to reduce cost of
     * <code>findViewById</code>.
     */
    private static class ViewHolder {
        private TextView wareNameTextView, wareIDTextView, wareSpecTextView, saleNumTextView,
                packgeneNumTextView, tvBarcode;
        private ImageView checkedImageView;
    }

    /**
     * Ware list adapter that keeps the list it is given; refresh swaps in another list and
     * redraws.
     */
    public class WaresListAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<HashMap<String, String>> mList = null;

        public WaresListAdapter(ArrayList<HashMap<String, String>> mList,
                                Context context) {
            this.mList = mList;
            this.mContext = context;
        }

        public void refresh(ArrayList<HashMap<String, String>> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Redraws one row in place without notifying the adapter. Rows outside the visible range
         * are skipped, because getView builds them again when they scroll into view.
         */
        public void updataView(int position, ListView listView) {
            int visibleFirstPosi = listView.getFirstVisiblePosition();
            int visibleLastPosi = listView.getLastVisiblePosition();
            if (position < visibleFirstPosi || position > visibleLastPosi) {
                return;
            }
            // The child index counts from the first visible row. Example: position 12 with first
            // visible position 10 is child 2.
            View view = listView.getChildAt(position - visibleFirstPosi);
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            hm = mList.get(position);
            String salenum = "";
            // Store for the quantities: order mode uses SaleOrderStoreID1, or the main store when
            // that is 0. Sale returns use the return store when IsSaleRtnStoreIsRtn is set,
            // otherwise the local store. Other bills use saleStorehouseID.
            HashMap<String, String> descNumForCursor = pubUtils.getDescNumForCursor(db, billType,
                    (saleorder == 25 ? (publicValues.getSaleOrderStoreID1() == 0 ? publicValues.getMainStoreID() : publicValues.getSaleOrderStoreID1()) + "" :
                            (billType == 1 ?
                                    (publicValues.IsSaleRtnStoreIsRtn() ? publicValues.getStnStoreID() : publicValues.getLocalStoreID()) + ""
                                    : saleStorehouseID)),
                    hm.get("ID"));
            try {
                salenum = descNumForCursor.get("salenum");
                String giftnum = descNumForCursor.get("giftnum");
                // Example: sale '5' and gift '1' give '5,赠:1'; a gift alone gives '赠:1'; neither
                // gives an empty string.
                if (!TextUtils.isEmpty(salenum))
                    salenum = !TextUtils.isEmpty(giftnum) ? salenum + ",赠:" + giftnum
                            : salenum;
                else
                    salenum = !TextUtils.isEmpty(giftnum) ? "赠:" + giftnum
                            : "";
            } catch (Exception e) {
            }
            if (viewHolder == null) {
                viewHolder = (ViewHolder) view.getTag();
            }
            if (viewHolder != null) {
                if (!salenum.equals("")) {
                    viewHolder.checkedImageView.setImageResource(R.drawable.check_on);
                    viewHolder.saleNumTextView.setText(salenum);
                    try {
                        // Rows with quantities get a tint: Blue02 for a return that also has a
                        // type-12 line, Blue03 for a sale that also has a type-21 line, and the
                        // normal background otherwise.
                        if (billType == 1) {
                            if (pubUtils.sltGetFieldAsInteger(getApplicationContext(), "tmp_possale", "ifnull(count(*),0)", "wareid=? and billtype = '12'", new String[]{hm.get("ID")}) > 0) {
                                viewHolder.saleNumTextView.setTextColor(0xff000000);
                                view.setBackgroundResource(R.color.Blue02);
                            } else {
                                viewHolder.saleNumTextView.setTextColor(0xff000000);
                                view.setBackgroundResource(R.color.Background);
                            }
                        } else if (billType == 0) {
                            if (pubUtils.sltGetFieldAsInteger(getApplicationContext(), "tmp_possale", "ifnull(count(*),0)", "wareid=? and billtype = ?", new String[]{hm.get("ID"), "21"}) > 0) {
                                viewHolder.saleNumTextView.setTextColor(0xff000000);
                                view.setBackgroundResource(R.color.Blue03);
                            } else {
                                viewHolder.saleNumTextView.setTextColor(0xff000000);
                                view.setBackgroundResource(R.color.Background);
                            }
                        } else {
                            viewHolder.saleNumTextView.setTextColor(0xff000000);
                            view.setBackgroundResource(R.color.Background);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    viewHolder.checkedImageView.setImageResource(R.drawable.check_off);
                    viewHolder.saleNumTextView.setText("");
                    viewHolder.saleNumTextView.setTextColor(Color.GRAY);
                    view.setBackgroundResource(R.color.Background);
                }
            }
        }

        @SuppressLint("SetTextI18n")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            View view = convertView;
            // Usual holder reuse: a new row stores its ViewHolder in the tag, and a recycled row
            // reads it back.
            if (view == null) {
                view = View.inflate(RepeatChoseWareActivity.this, R.layout.item_wares_includestock, null);
                viewHolder = new ViewHolder();
                viewHolder.wareNameTextView = (TextView) view.findViewById(R.id.tvWareName);
                viewHolder.wareSpecTextView = (TextView) view.findViewById(R.id.tvWareSpec);
                viewHolder.wareIDTextView = (TextView) view.findViewById(R.id.tvWareID);
                viewHolder.packgeneNumTextView = (TextView) view.findViewById(R.id.tvWarePackgeneNum);
                viewHolder.checkedImageView = (ImageView) view.findViewById(R.id.ivChecked);
                viewHolder.saleNumTextView = (TextView) view.findViewById(R.id.tvSaleNum);
                viewHolder.tvBarcode = (TextView) view.findViewById(R.id.tvBarcode);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            hm = mList.get(position);
            if (TextUtils.isEmpty(hm.get("IBARCODE"))) {
                viewHolder.tvBarcode.setVisibility(View.GONE);
            } else {
                viewHolder.tvBarcode.setVisibility(View.VISIBLE);
                viewHolder.tvBarcode.setText("【" + hm.get("IBARCODE") + "】");
            }
            viewHolder.wareNameTextView.setText(hm.get("NAME"));
            viewHolder.wareSpecTextView.setText(hm.get("BASICSPEC"));
            // The stock text depends on the two stock-view settings. With both, or with self-stock
            // only, the stock is shown with MNUM in brackets, but left blank in order mode when
            // the order store differs from the local one. With see-stock only, zero stock shows
            // the sellable label with MNUM. With neither, it is blank.
            if (publicValues.getIsSeeStock()) {
                if (publicValues.getIsSeeSelfStock()) {
                    if (saleorder == 25 && !publicValues.getSaleOrderStoreID1().equals(publicValues.getLocalStoreID()))
                        viewHolder.packgeneNumTextView.setText("");
                    else if (hm.get("PACKGENE_NUM").equals("0")) {
                        if (TextUtils.isEmpty(hm.get("MNUM")))
                            viewHolder.packgeneNumTextView.setText("无库存");
                        else
                            viewHolder.packgeneNumTextView.setText("无库存" + "(" + hm.get("MNUM") + ")");
                    } else {
                        if (TextUtils.isEmpty(hm.get("MNUM")))
                            viewHolder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM"));
                        else
                            viewHolder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM")
                                    + "(" + hm.get("MNUM") + ")");
                    }
                } else {
                    if (hm.get("PACKGENE_NUM").equals("0")) {
                        if (TextUtils.isEmpty(hm.get("MNUM")))
                            viewHolder.packgeneNumTextView.setText("无库存");
                        else
                            viewHolder.packgeneNumTextView.setText("可销售" + "(" + hm.get("MNUM") + ")");
                    } else {
                        if (TextUtils.isEmpty(hm.get("MNUM")))
                            viewHolder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM"));
                        else
                            viewHolder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM")
                                    + "(" + hm.get("MNUM") + ")");
                    }
                }
            } else {
                if (publicValues.getIsSeeSelfStock()) {
                    if (saleorder == 25 && !publicValues.getSaleOrderStoreID1().equals(publicValues.getLocalStoreID()))
                        viewHolder.packgeneNumTextView.setText("");
                    else if (hm.get("PACKGENE_NUM").equals("0")) {
                        if (TextUtils.isEmpty(hm.get("MNUM")))
                            viewHolder.packgeneNumTextView.setText("无库存");
                        else
                            viewHolder.packgeneNumTextView.setText("无库存" + "(" + hm.get("MNUM") + ")");
                    } else {
                        if (TextUtils.isEmpty(hm.get("MNUM")))
                            viewHolder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM"));
                        else
                            viewHolder.packgeneNumTextView.setText(hm.get("PACKGENE_NUM")
                                    + "(" + hm.get("MNUM") + ")");
                    }
                } else
                    viewHolder.packgeneNumTextView.setText("");
            }
            viewHolder.wareIDTextView.setText(hm.get("ID"));
            // The quantity text and tint follow the same rules as updataView, so a full redraw and
            // a single-row refresh look the same.
            String salenum = "";

            HashMap<String, String> descNumForCursor = pubUtils.getDescNumForCursor(db, billType,
                    (saleorder == 25 ? (publicValues.getSaleOrderStoreID1() == 0 ? publicValues.getMainStoreID() : publicValues.getSaleOrderStoreID1()) + "" :
                            (billType == 1 ?
                                    (publicValues.IsSaleRtnStoreIsRtn() ? publicValues.getStnStoreID() : publicValues.getLocalStoreID()) + ""
                                    : saleStorehouseID)),
                    hm.get("ID"));
            try {
                salenum = descNumForCursor.get("salenum");
                String giftnum = descNumForCursor.get("giftnum");
                if (!TextUtils.isEmpty(salenum))
                    salenum = !TextUtils.isEmpty(giftnum) ? salenum + ",赠:" + giftnum
                            : salenum;
                else
                    salenum = !TextUtils.isEmpty(giftnum) ? "赠:" + giftnum
                            : "";
            } catch (Exception e) {
            }

            if (!salenum.equals("")) {
                viewHolder.checkedImageView.setImageResource(R.drawable.check_on);
                viewHolder.saleNumTextView.setText(salenum);
                if (billType == 1) {
                    if (pubUtils.sltGetFieldAsInteger(getApplicationContext(), "tmp_possale", "ifnull(count(*),0)", "wareid=? and billtype = '12'", new String[]{hm.get("ID")}) > 0) {
                        viewHolder.saleNumTextView.setTextColor(0xff000000);
                        view.setBackgroundResource(R.color.Blue02);
                    } else {
                        viewHolder.saleNumTextView.setTextColor(0xff000000);
                        view.setBackgroundResource(R.color.Background);
                    }
                } else if (billType == 0) {
                    if (pubUtils.sltGetFieldAsInteger(getApplicationContext(), "tmp_possale", "ifnull(count(*),0)", "wareid=? and billtype = ?", new String[]{hm.get("ID"), "21"}) > 0) {
                        viewHolder.saleNumTextView.setTextColor(0xff000000);
                        view.setBackgroundResource(R.color.Blue03);
                    } else {
                        viewHolder.saleNumTextView.setTextColor(0xff000000);
                        view.setBackgroundResource(R.color.Background);
                    }
                } else {
                    viewHolder.saleNumTextView.setTextColor(0xff000000);
                    view.setBackgroundResource(R.color.Background);
                }
            } else {
                viewHolder.checkedImageView.setImageResource(R.drawable.check_off);
                viewHolder.saleNumTextView.setText("");
                viewHolder.saleNumTextView.setTextColor(Color.GRAY);
                view.setBackgroundResource(R.color.Background);
            }
            return view;
        }
    }

    /**
     * Loads the customer's promotion bills (type 23 for bill 0, otherwise 13) on an io thread and
     * binds them to lvWares on the main thread. An error yields a null list.
     */
    private void getMultipst() {
        wareList = new ArrayList<>();
        Observable.just("")
                .map(new Func1<String, ArrayList<Multispst>>() {
                    @Override
                    public ArrayList<Multispst> call(String s) {
                        return BillUtils.getMultipstBills(RepeatChoseWareActivity.this, db, currCtmID, billType == 0 ? 23 : 13, saleorder == 25);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ArrayList<Multispst>>() {
                    @Override
                    public ArrayList<Multispst> call(Throwable throwable) {
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io()).subscribe(new Action1<ArrayList<Multispst>>() {
            @Override
            public void call(final ArrayList<Multispst> multispsts) {
                MultipstAdapter adapter = new MultipstAdapter(RepeatChoseWareActivity.this, multispsts);
                lvWares.setAdapter(adapter);
                lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // When isChoseWare is 8, only the wares that are checked (8) or not yet
                        // chosen (isChosed 0) go into wareList; otherwise the bill's whole ware
                        // list is used.
                        if (multispsts.get(position).getIsChoseWare() == 8) {
                            wareList.clear();
                            int len = multispsts.get(position).getWares().size();
                            ArrayList<MultiWare> arrayList = multispsts.get(position).getWares();
                            for (int i = 0; i < len; i++) {
                                MultiWare multiWare = arrayList.get(i);
                                if (multiWare.getIsChecked() == 8 || multiWare.getIsChosed() == 0)
                                    wareList.add(multiWare);
                            }
                        } else
                            wareList = multispsts.get(position).getWares();
                        IntentToEditware(position, multispsts);
                    }
                });

                lvWares.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // A long press shows the bill's wares. Returning false leaves the event
                        // unconsumed.
                        new BillUtils().showMultipstInfo(RepeatChoseWareActivity.this, multispsts.get(position).getWares(), view);
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Starts MultipstEditWareActivity for the chosen bill with request code 23, so its return
     * reloads the promotions. The local billType1 hides the field of the same name, and the
     * field's value is still passed as billtype1.
     */
    private void IntentToEditware(int position, ArrayList<Multispst> multispsts) {
        currPosition = position;
        int billType1 = billType == 0 ? 23 : 13;
        Intent i = new Intent();
        i.setClass(this, MultipstEditWareActivity.class);
        i.putExtra("saleorder", saleorder);
        i.putExtra("style", style);
        i.putExtra("billtype", billType1);
        i.putExtra("billtype1", this.billType1);
        i.putExtra("ctmid", currCtmID);
        i.putExtra("ctmname", currCtmName);
        i.putExtra("chosebillno", "");
        i.putExtra("rtncause", multispsts.get(position).getRtnCause());
        i.putExtra("multipst", multispsts.get(position));
        startActivityForResult(i, 23);
    }
}
