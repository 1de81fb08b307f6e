/*
 * Lets a salesperson pick the customer whose shop they are entering, and hands that customer back
 * to the calling activity as an "id,name" result. Every browse, search, scan, plan or nearby
 * request works the same way: it sets currCtmKindID to a group id or to one of the negative
 * sentinel strings and calls SrhCustomerKinds. That call's pool Runnable runs local SQLite
 * queries, stores the rows in shared fields (customerKinds, customersOrKinds or list) and posts a
 * message code to handler. The handler cancels the progress dialog, builds the adapters and
 * attaches click listeners that apply the ownership and distance rules before entry. Baidu
 * location callbacks keep the current position in shared fields, which are used for nearby
 * filtering, distance sorting and navigation. Entering a shop logs a visit row, tries to upload
 * pending visits and finishes, optionally after a photo sign-in screen.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.midalor.androidversion.activity.ScannerActivity;
import com.midalor.androidversion.activity.ZxingScannerActivity;
import com.midalor.androidversion.entity.ShopInfos;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.DecideUtils;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.OpenPower;
import com.midalor.androidversion.utils.ThreadPoolManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class EnterShop2Activity extends Activity {
    private Button backButton, scanButton;
    private TextView titlTextView, srhCustomersTextView, currKindNameTextView, scanCodeTextView, appeCustomersTextView, tvPlan, tvPlanNum, tvNoPlanNum, tvCtmNum;
    private LinearLayout llPlanNum;
    private EditText srhCustomersEditText;
    private ListView lvCustomerKinds;
    /**
     * Shared database handle from DatabaseManager, opened in onCreate and released in onDestroy;
     * the pool thread that logs visits also writes through it.
     */
    private SQLiteDatabase db;
    /**
     * Application object holding session values read throughout: buyer and operator ids, device
     * type, program version, vehicle lines and server URL.
     */
    private CrashApplication publicValues;
    private ListView lvCustomers;
    private SimpleAdapter customerOrKindAdapter;
    /**
     * Rows of the left-hand group list, filled once by the initial query and read by position in
     * CtmKindListAdapter and in its click listener.
     */
    private ArrayList<HashMap<String, String>> customerKinds = null;
    /**
     * Rows of the right-hand list, holding either sub-groups or customers depending on rtnType.
     * Each query replaces it, and the item click and long-press listeners index it by the clicked
     * position, so it has to stay in the same order as the adapter currently shown.
     */
    private ArrayList<HashMap<String, String>> customersOrKinds = null;
    /**
     * Scratch row reused by CtmKindListAdapter.getView for the row being bound.
     */
    private HashMap<String, String> hm = null;
    /**
     * Selects the branch SrhCustomerKindThread takes. "0" loads the left-hand list, a sentinel
     * below asks for plan, nearby, search or scan results, and any other value is treated as a
     * group id whose children or customers are listed.
     */
    private String currCtmKindID;
    /**
     * The location strings stay empty until the first fix; an empty latitude is what the nearby
     * query and long-press test to mean "no position yet". The four negative ids are compared as
     * strings against currCtmKindID. sNearShopID is also injected as the id of the synthetic
     * nearby row in the left list, so clicking that row lands in the nearby branch.
     */
    private String locaAddress = "", locaLatitude = "", locaLongitude = "", locaTime = "", sPlanID = "-100", sNearShopID = "-99", sSrhCtm = "-98",
            SSCANCODE = "-97";
    /**
     * rtnType records whether the right list holds groups (KINDMARK) or customers (CTMRMARK); the
     * handler picks the adapter by it, and long-press reacts only to customers.
     */
    private String KINDMARK = "kind", CTMRMARK = "ctmr", rtnType = KINDMARK;
    /**
     * Header text of the right list. Long-press and initDialog compare it with the exact nearby
     * label "附近位置的客户" to decide whether rows come from list or from customersOrKinds, so that
     * label has to match wherever it is set or tested.
     */
    private String currKindNameString = "";
    /**
     * Adapter of the left list, kept so the click listener can move the highlighted row.
     */
    private CtmKindListAdapter ctmKindListAdapter = null;

    /**
     * Request code for AppendCustomerActivity; together with the two constants below it routes
     * results in onActivityResult, so the three values must differ.
     */
    private Integer APPE_CTMINFO_FLAG = 1;
    private static final int SCANACTIVITY_CODE = 12, ENTERWITHPIC_CODE = 22;
    /**
     * True when the user holds permission 615 or data right 897; it enables the photo sign-in step
     * before entry.
     */
    private Boolean enterShopWithPicBoolean = false;
    /**
     * Listener attached to the LocationClient created in initGuide; it fills the shared position
     * fields.
     */
    public BDLocationListener myListener = new MyLocationListener();
    private LocationClient mLocationClient;
    /**
     * Maximum allowed distance in metres: 30 000 by default, replaced by parameter 145 when that
     * is set. A value of 0 disables the distance filter in the nearby query.
     */
    double mDistance = 30 * 1000;
    /**
     * currVehicleLinesString is the vehicle-line id list spliced into SQL IN clauses; mPlanName is
     * the name of the buyer's visit-plan line, empty or null when none is assigned.
     */
    private String currVehicleLinesString = "", mPlanName;
    /**
     * Mobile code of the chosen customer, written into the visit log by
     * UpBuyerVisitToServerThread.
     */
    private String currMobileCode = "";
    /**
     * true groups customers by VehicleLine and false groups them by customerkind; it is set from
     * parameter 133 in onCreate.
     */
    private boolean showStyle = false;
    /**
     * Progress dialog shown by SrhCustomerKinds for every non-initial query and cancelled by the
     * handler cases.
     */
    private ProgressDialog pd;
    /**
     * Becomes false once the left list is built, so later requests with id "0" post message 999,
     * which the handler has no case for.
     */
    private boolean isStart = true;
    /**
     * Result of the background distance sort in handler case 102, handed to the UI in onComplete.
     */
    private ArrayList<HashMap<String, String>> hashMapArrayList;
    /**
     * Geocoder for customers that only have an address; each getdress call destroys and replaces
     * it, and onDestroy destroys it.
     */
    private GeoCoder msearch;
    /**
     * Day threshold from parameter 178, or 0 when that is missing or not numeric. When non-zero,
     * anyone may enter a customer not visited for more than this many days; a more recently
     * visited customer may be entered only by its own salesman, or by anyone when it is unowned.
     */
    private int reference;
    /**
     * zdw/zdz hold the navigation destination latitude/longitude, and qdw/qdz hold the latest
     * device fix used as the route start.
     */
    double zdw, zdz, qdw, qdz;
    /**
     * City from the latest fix, passed to the geocoder to scope address lookups.
     */
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu SDK is initialized first, before the layout and before the location and
        // geocoder objects this activity creates.
        SDKInitializer.initialize(getApplicationContext());
        // A custom title must be requested before setContentView and its layout set after it,
        // which fixes the order of these three calls.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.entershop2);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
        // Registers in the application-wide activity list kept by MobileApplication.
        MobileApplication.getInstance().addActivity(this);
        publicValues = (CrashApplication) this.getApplication();
        // Opened here and closed once in onDestroy; every query in this class and the visit-log
        // thread use this handle.
        db = DatabaseManager.getInstance().openDatabase();
        // Only on devices that are not phones: registers the scan-result receiver and turns the
        // hardware scanner on. onDestroy undoes both under the same device-type test.
        openScanService1();

        // Asks the runtime to use the legacy merge sort for Arrays/Collections sorting where that
        // property is honoured. The legacy sort does not throw when a comparator breaks the
        // ordering contract, which matters for the distance sort in the nearby query.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

        // Vehicle lines visible to the user, as a string that can be placed in the SQL IN clauses
        // used by the permission filters.
        currVehicleLinesString = pubUtils.getVisLineString(publicValues.getVehicleLines(), this, "");

        // Parameter 145 supplies the maximum entry distance in metres; parameter 178, read next,
        // supplies the day threshold stored in reference.
        String shopmaxdistance = pubUtils.sltGetFieldAsString(this, "normalparasetup", "paravalue",
                "code ='145'", null);
        // Any failure, including a missing value or non-numeric text, leaves reference at 0, which
        // turns the days-and-owner check in the item clicks off.
        try {
            reference = Integer.parseInt(pubUtils.sltGetFieldAsString(this, "normalparasetup", "paravalue", "code ='178'", null));
        } catch (Exception e) {
            reference = 0;
        }

        // Example: an empty parameter keeps 30 000 m, while a value of "500" limits nearby
        // customers and entry to 500 m.
        if (TextUtils.isEmpty(shopmaxdistance)) {
            mDistance = 30 * 1000;
        } else {
            mDistance = pubUtils.getdouble(shopmaxdistance);
        }
        backButton = (Button) findViewById(R.id.header_left_tv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The header's right button and the in-page scan text both go through scanCodeClick.
        scanButton = (Button) findViewById(R.id.header_right_tv);
        scanButton.setText("扫码进店");
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanCodeClick();
            }
        });
        // Permission 615 alone turns the photo step on; without it, data right 897 decides.
        enterShopWithPicBoolean = pubUtils.getPermission(this, "615", publicValues) ? true
                : pubUtils.isGetData(this, publicValues, 897);
        llPlanNum = (LinearLayout) findViewById(R.id.ll_plan_info);
        titlTextView = (TextView) findViewById(R.id.header_text);
        titlTextView.setText("选客户");
        lvCustomerKinds = (ListView) findViewById(R.id.lvCustomerKinds);
        lvCustomers = (ListView) findViewById(R.id.lvCustomers);
        srhCustomersEditText = (EditText) findViewById(R.id.etSrhCustomers);
        currKindNameTextView = (TextView) findViewById(R.id.tvCurrKindname);
        srhCustomersTextView = (TextView) findViewById(R.id.tvSrhCustomers);
        tvPlanNum = (TextView) findViewById(R.id.tv_plan_num);
        tvNoPlanNum = (TextView) findViewById(R.id.tv_noplan_num);
        tvCtmNum = (TextView) findViewById(R.id.tv_ctm_num);
        srhCustomersTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Searching leaves plan mode, so the visited/unvisited counters are hidden. An
                // empty box makes every LIKE pattern '%%', so only the permission filter limits
                // the list.
                llPlanNum.setVisibility(View.GONE);
                if (TextUtils.isEmpty(srhCustomersEditText.getText().toString().trim())) {
                    currKindNameTextView.setText("显示全部客户");
                } else {
                    currKindNameTextView.setText("包含'" + srhCustomersEditText.getText().toString().trim() + "'的客户");
                }
                currKindNameString = currKindNameTextView.getText().toString();
                currCtmKindID = sSrhCtm;
                SrhCustomerKinds();
            }
        });
        // Starts with "0" so the first SrhCustomerKinds call builds the left list without a
        // progress dialog.
        currCtmKindID = "0";
        tvPlan = (TextView) findViewById(R.id.tvPlan);
        // Shows the customers of the buyer's visit plan, or nearby customers when no plan is
        // assigned.
        tvPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlanInfo();

            }
        });

        appeCustomersTextView = (TextView) findViewById(R.id.tvAppeCustomer);
        appeCustomersTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Data right 999 is needed to add a customer. The new customer comes back through
                // onActivityResult under APPE_CTMINFO_FLAG and is entered straight away.
                if (pubUtils.isGetData(EnterShop2Activity.this, publicValues, 999)) {
                    Intent intent = new Intent();
                    intent.setClass(EnterShop2Activity.this, AppendCustomerActivity.class);
                    startActivityForResult(intent, APPE_CTMINFO_FLAG);
                } else {
                    ToastUtil.showShort(EnterShop2Activity.this, "没有新增客户权限");
                }
            }
        });
        scanCodeTextView = (TextView) findViewById(R.id.tvScanCode);
        scanCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanCodeClick();
            }
        });

        // 百度SDK相关定位
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        // onStart calls initGuide, which stops this client and replaces it with one that has
        // options set and myListener registered; only the replacement is started.
        mLocationClient.registerLocationListener(new MyLocationListener());    //注册监听函数


        // 客户分类列表
        if (pubUtils.sltGetFieldAsString(this, "normalparasetup", "paravalue", "code ='133'",
                null) == null || pubUtils.sltGetFieldAsString(this, "normalparasetup", "paravalue",
                "code ='133'", null).equals("") || pubUtils.sltGetFieldAsString(this,
                "normalparasetup", "paravalue", "code ='133'", null).equals("客户分类")) {
            // Parameter 133 being empty, missing or equal to "客户分类" groups by customerkind; any
            // other value groups by VehicleLine.
            showStyle = false;

        } else {
            showStyle = true;
        }

        // First load with id "0" builds the left list, after which handler case 0 picks the
        // initial right list.
        SrhCustomerKinds();
        // When GPS is off, shows a dialog that cannot be cancelled: one button just closes it, the
        // other opens GPS through OpenPower.
        if (!OpenPower.isOPen(this)) {

            new AlertDialog.Builder(this)
                    .setTitle("温馨提示!")
                    .setMessage("GPS未打开,定位信息可能存在偏差!")
                    .setPositiveButton(
                            "确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {

                                }
                            }

                    ).setNegativeButton("打开GPS", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    OpenPower.openGPS(EnterShop2Activity.this);
                }
            }).setCancelable(false)
                    .create().show();
        }

    }

    // 按距离排序
    private ArrayList<HashMap<String, String>> distance(ArrayList<HashMap<String, String>> hw, double qdw, double qdz) {
        // Bubble sort in place by distance from (qdw, qdz), which shadow the fields of the same
        // names. Each pass pushes the farthest remaining row to the end; equal distances are not
        // swapped, so ties keep their order. Example: rows at 300 m, 100 m and 200 m become 100,
        // 300, 200 after the first swap and 100, 200, 300 after the second. Any exception,
        // including one from a null list, is swallowed and the list is returned as far as the sort
        // got.
        try {
            for (int a = 0; a < hw.size() - 1; a++) {
                for (int i = 0; i < hw.size() - 1 - a; i++) {
                    String aqdw = hw.get(i).get("LATITUDE");
                    String aqdz = hw.get(i).get("LONGITUDE");

                    int ss = i + 1;
                    String bqdw = hw.get(ss).get("LATITUDE");
                    String bqdz = hw.get(ss).get("LONGITUDE");
                    // Row coordinates come from the LATITUDE and LONGITUDE keys as strings and are
                    // parsed with pubUtils.getdouble.
                    LatLng astart = new LatLng(pubUtils.getdouble(aqdw), pubUtils.getdouble(aqdz));

                    LatLng bstart = new LatLng(pubUtils.getdouble(bqdw), pubUtils.getdouble(bqdz));

                    LatLng qd = new LatLng(qdw, qdz);//起点
                    double ajuli = DistanceUtil.getDistance(astart, qd);
                    double bjuli = DistanceUtil.getDistance(bstart, qd);
                    if (ajuli > bjuli) {
                        HashMap<String, String> s1 = hw.get(i);
                        hw.set(i, hw.get(ss));
                        hw.set(ss, s1);
                    }
                }
            }
        } catch (Exception e) {

        }


        return hw;

    }

    /**
     * Enters plan mode and shows the visited counters. It loads the buyer's plan customers; when
     * posusers has no plan line for this buyer, it clears the right list and falls back to nearby
     * customers instead.
     */
    private void getPlanInfo() {
        llPlanNum.setVisibility(View.VISIBLE);
        // The plan is the VehicleLine row whose id is the buyer's visitplanid in posusers.
        mPlanName = pubUtils.sltGetFieldAsString(this, "VehicleLine", "name",
                "id=(select visitplanid from posusers where userid = ?)",
                new String[]{publicValues.getBuyerID() + ""});
        currKindNameString = "拜访计划-" + mPlanName;
        currKindNameTextView.setText("拜访计划-" + mPlanName);
        if (mPlanName == null || mPlanName.equals("")) {

            tvPlanNum.setText("已拜访-0");
            tvNoPlanNum.setText("未拜访-0");
            lvCustomers.setAdapter(null);
            if (customersOrKinds != null) customersOrKinds.clear();
            getNearShop();

        } else {
            currCtmKindID = sPlanID;
            SrhCustomerKinds();
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down what onCreate and onStart set up: the location client, the geocoder, the
        // shared database handle and, on non-phone devices, the hardware scanner and its receiver.
        super.onDestroy();
        mLocationClient.stop();
        if (msearch != null) {
            msearch.destroy();
        }
        DatabaseManager.getInstance().closeDatabase();
        if (!publicValues.getSheBeiType().equals("手机")) {
            scanDisable();
            unregisterReceiver(mScanDataReceiver);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //请求定位
        initGuide();
        // initGuide builds a fresh LocationClient with options on every start, stopping the
        // previous one; start() then begins the periodic fixes delivered to MyLocationListener.
        mLocationClient.start();
    }

    // 处理其他页面的返回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that carry no Intent are ignored entirely.
        if (data != null) {
            if (requestCode == APPE_CTMINFO_FLAG) {
                String ctmid = data.getStringExtra("ctmid");
                String ctmname = data.getStringExtra("ctmname");
                // The tag carries the chosen customer id to UpBuyerVisitToServerThread, so it must
                // be set before openShopMenu starts that thread.
                srhCustomersEditText.setTag(ctmid);
                // Yields 1 when this customer's lastvisitdate is today and 0 otherwise; a customer
                // already visited today skips the photo sign-in.
                int lastVisitCount = pubUtils.sltGetFieldAsInteger(this, "vdr_ctm_info",
                        "ifnull(count(id),0)", "id = ? and substr(lastvisitdate,1,10)=date('now','localtime') "
                        , new String[]{ctmid});
                // Photo sign-in happens only when the flag is on, the program version is Z10 or
                // Z08, and there was no visit today; otherwise the customer is returned at once.
                if (enterShopWithPicBoolean && (publicValues.getProgVer().equals("Z10") || publicValues.getProgVer().equals("Z08"))
                        && lastVisitCount == 0) {
                    openEnterShopWithPicture(pubUtils.getInt(ctmid), ctmname);
                } else {
                    openShopMenu(ctmid + "," + ctmname);
                }
            } else if (requestCode == SCANACTIVITY_CODE) {
                // A scanned code is run as an exact code match; handler case 101 then enters the
                // first matching customer directly.
                Bundle bunde = data.getExtras();
                srhCustomersEditText.setText(bunde.getString("result"));
                currCtmKindID = SSCANCODE;
                SrhCustomerKinds();
            } else if (requestCode == ENTERWITHPIC_CODE) {
                // SalesmanSignActivity returns the id as an int extra (0 when missing); the
                // shop-menu result is rebuilt as "id,name".
                String customerid = String.valueOf(data.getIntExtra("customerid", 0));
                String ctminfo = customerid + "," + data.getStringExtra("customername");
                srhCustomersEditText.setTag(customerid);
                openShopMenu(ctminfo);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void scanCodeClick() {
        // Phones scan with the camera through a scanner activity. Other devices trigger the
        // built-in hardware scanner, whose result arrives in mScanDataReceiver.
        if (publicValues.getSheBeiType().equals("手机")) {
            if (DecideUtils.isCameraUseable(getApplicationContext())) {
                Intent it = new Intent();
                // Scanner code 0 picks ScannerActivity and any other value picks
                // ZxingScannerActivity; whichever runs is read back through the "result" extra in
                // onActivityResult.
                if (publicValues.getScannerCode() == 0) {
                    it.setClass(getApplicationContext(), ScannerActivity.class);
                } else {
                    it.setClass(getApplicationContext(), ZxingScannerActivity.class);
                }
                it.putExtra("isentershop", true);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(it, SCANACTIVITY_CODE);
            } else {
                ToastUtil.showShort(EnterShop2Activity.this, "没有拍照权限!");
            }

        } else {
            openScanService();
        }
    }

    private void openScanService() {
        // Broadcasts a function-button-down press to the scan service; queryCtmAndCloseScanService
        // sends the matching button-up once a code arrives.
        Intent intent1 = new Intent("android.intent.action.FUNCTION_BUTTON_DOWN", null);
        sendBroadcast(intent1);
    }

    /**
     * Registered in openScanService1 only on non-phone devices, and unregistered in onDestroy
     * under the same test. Both scan-service action names carry the code in Scan_context and are
     * handled the same way.
     */
    private BroadcastReceiver mScanDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            final int keyCode = intent.getIntExtra("Scan_Keycode", 0);

            if (action.equals("com.android.scancontext")) {
                String barcode = intent.getStringExtra("Scan_context");
                String type = intent.getStringExtra("Scan_type");
                queryCtmAndCloseScanService(barcode);
                if (type != null) {
                    if (type.equals("")) {
                        type = "";
                    }
                }
            } else if (action.equals("com.android.scanservice.scancontext")) {
                String barcode = intent.getStringExtra("Scan_context");
                String type = intent.getStringExtra("Scan_type");
                queryCtmAndCloseScanService(barcode);
                if (type != null) {
                    if (type.equals("")) {
                        type = "";
                    }
                }
            }
        }

        // Runs on the main thread, as onReceive does for a receiver registered without a handler.
        // It releases the scan key, shows the code, leaves plan mode and queries an exact code
        // match.
        private void queryCtmAndCloseScanService(String barcode) {
            Intent intent1 = new Intent("android.intent.action.FUNCTION_BUTTON_UP", null);
            sendBroadcast(intent1);
            llPlanNum.setVisibility(View.GONE);
            srhCustomersEditText.setText(barcode);
            currKindNameTextView.setText("包含'" + srhCustomersEditText.getText().toString().trim() + "'的客户");
            currCtmKindID = SSCANCODE;
            SrhCustomerKinds();
        }
    };

    private void openScanService1() {
        // Sets up the hardware scanner on non-phone devices: it registers the receiver, then sends
        // the scan-on broadcast and the output broadcast with Scan_output_foreground set to false.
        if (!publicValues.getSheBeiType().equals("手机")) {
            IntentFilter filter = new IntentFilter();
            //one
            filter.addAction("com.android.scancontext");
            //two
            filter.addAction("com.android.scanservice.scancontext");
            registerReceiver(mScanDataReceiver, filter);

            scanEnable();
            scanOutputDisable();

            // Only warns; setup still goes ahead when the scan service is not found among the
            // running services.
            if (!isServiceRunning("com.android.scanservice.ScanService")) {
                ToastUtil.showShort(EnterShop2Activity.this, "未检测到扫描服务");
            }
        }

    }

    /**
     * 判断服务是否启动，className为服务的类名
     *
     * @return 服务是否在运行
     */
    private boolean isServiceRunning(String className) {
        // Looks through up to 100 running services and returns true on the first whose class name
        // equals className exactly; an empty list returns false.
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(100);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }


    private void scanEnable() {
        Intent intent1 = new Intent("com.android.scanservice.scan.on", null);
        sendBroadcast(intent1);
    }

    private void scanDisable() {
        Intent intent1 = new Intent("com.android.scanservice.scan.off", null);
        sendBroadcast(intent1);
    }

    private void scanOutputDisable() {
        Intent intent1 = new Intent("com.android.scanservice.output.foreground", null);
        intent1.putExtra("Scan_output_foreground", false);
        sendBroadcast(intent1);
    }


    public void getNearShop() {
        // Switches to nearby mode; the header text set here is the exact string that long-press
        // and initDialog compare against.
        llPlanNum.setVisibility(View.GONE);
        currCtmKindID = sNearShopID;
        currKindNameString = "附近位置的客户";
        currKindNameTextView.setText(currKindNameString);
        SrhCustomerKinds();
    }

    /**
     * Starts the visit-log upload on the pool, then returns "id,name" with RESULT_OK and finishes.
     * The upload thread reads the tag of srhCustomersEditText, which every caller sets beforehand.
     */
    private void openShopMenu(String ctminfo) {
        upBuyerVisitToServer();
        Intent mIntent = new Intent();
        mIntent.putExtra("ctminfo", ctminfo);
        // 设置结果，并进行传送
        this.setResult(Activity.RESULT_OK, mIntent);
        finish();
    }

    @SuppressLint("SetTextI18n")
    protected void getPlanNum() {
        // Counts how many customers in customersOrKinds have a buyer_visit_log row dated today,
        // counting each customer once, and shows the rest as unvisited. Example: 5 plan customers
        // with 2 logged today show 已拜访-2 and 未拜访-3. A failed query leaves the visited count at 0.
        StringBuilder sb = new StringBuilder();
        int lastVisitNum = 0;// 统计拜访完成数量
        if (customersOrKinds != null) {
            // Builds the comma-separated id list for the IN clause, with no comma before the first
            // id.
            for (int i = 0; i < customersOrKinds.size(); i++) {
                if (i == 0) {
                    sb.append(customersOrKinds.get(i).get("ID"));
                } else {
                    sb.append("," + customersOrKinds.get(i).get("ID"));
                }
            }
            Cursor cur = null;
            String sql = "select ifnull(count(distinct(customerid)),0) from buyer_visit_log where logdate=date('now','localtime') and customerid in (" + sb + ")";
            try {
                cur = db.rawQuery(sql, null);
                if (cur.getCount() > 0) {
                    cur.moveToFirst();
                    lastVisitNum = cur.getInt(0);
                }
            } catch (Exception e) {
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            tvPlanNum.setText("已拜访-" + lastVisitNum);
            tvNoPlanNum.setText("未拜访-" + (customersOrKinds.size() - lastVisitNum));
        } else {
            tvPlanNum.setText("已拜访-0");
            tvNoPlanNum.setText("未拜访-0");
            lvCustomers.setAdapter(null);
        }
    }


    private void openEnterShopWithPicture(int customerid, String customername) {
        // customercode is sent empty and typemark as "0"; the screen's result returns under
        // ENTERWITHPIC_CODE, where the shop menu is opened.
        Intent it = new Intent();
        it.putExtra("customerid", customerid);
        it.putExtra("customercode", "");
        it.putExtra("customername", customername);
        it.putExtra("picturetype", "拍照进店");
        it.putExtra("typemark", "0");
        it.setClass(EnterShop2Activity.this, SalesmanSignActivity.class);
        startActivityForResult(it, ENTERWITHPIC_CODE);

    }

    // 显示客户分类信息
    private void SrhCustomerKinds() {
        // Shows the progress dialog for every request except the initial "0" load, reusing it
        // while it is showing, then queues the query. The Runnable reads currCtmKindID and the
        // other fields when it runs, not when it is queued, so a change made before it starts
        // changes what it loads.
        if (!currCtmKindID.equals("0")) {
            if (pd == null || !pd.isShowing()) {
                pd = new ProgressDialog(this);
                this.pd.setTitle("获取客户相关信息");
                this.pd.setMessage("正在从服务器获取数据，请稍候...");
                this.pd.show();
            }
        }
        ThreadPoolManager.getInstance().execute(new SrhCustomerKindThread());
    }

    /**
     * Background query for SrhCustomerKinds. It picks a branch from currCtmKindID, stores results
     * in customerKinds, customersOrKinds or list, sets rtnType, and posts one message. The codes
     * are: 0 left list built, 999 nothing to do, 200 nearby list ready, 111 no location yet, 101
     * groups or customers ready, 102 plan customers ready.
     */
    class SrhCustomerKindThread implements Runnable {

        @Override
        public void run() {
            Message srhCtmMsg = handler.obtainMessage();
            if (currCtmKindID.equals("0")) {
                // The left list is built only once; handler case 0 clears isStart.
                if (isStart) {
                    // 按线路或客户分类生成分类列表
                    String sql = showStyle ? (TextUtils.isEmpty(publicValues.getVehicleLines()) ? "(select " + sNearShopID
                            + " as id,'00' as code,'附近客户' as name " + " " +
                            " union " + " select id,code,name from VehicleLine where grade=1 and flag = 0 )"
                            : pubUtils.isGetData(getApplicationContext(), publicValues, 904) ? "(select " + sNearShopID
                            + " as id,'00' as code,'附近客户' as name " + " " +
                            " union " + " select id,code,name from VehicleLine where grade=1 and flag = 0 )"
                            : "(select " + sNearShopID
                            + " as id,'00' as code,'附近客户' as name,-99 as parentid " + " " +
                            " union " + " select id,code,name,parentid " + " from vehicleline "
                            + " where ((parentid in(" + publicValues.getVehicleLines()
                            + ") or id in(" + publicValues.getVehicleLines() + "))) and flag = 0 and id not in(select parentid from vehicleline where parentid in(" + publicValues.getVehicleLines()
                            + ") or id in(" + publicValues.getVehicleLines() + ")))") : "(select " + sNearShopID
                            + " as id,'00' as code,'附近客户' as name " + " " +
                            " union " + " select id,code,name from customerkind where parentid=1)";
                    // The query above unions a synthetic nearby row (id sNearShopID, code '00')
                    // with the groups and orders by code. When grouped by VehicleLine, users with
                    // no line list or with right 904 see all top-level active lines. Other users
                    // see their allowed lines and those lines' children, minus any row that is
                    // itself the parent of such a line. When grouped by kind, the children of
                    // customerkind 1 are listed.
                    customerKinds = pubUtils.sltGetTableInfos(EnterShop2Activity.this, sql, new String[]
                                    {"id", "code", "name"}, null, null, null, null,
                            "code", null);
                    srhCtmMsg.what = 0;
                } else {
                    srhCtmMsg.what = 999;
                }
            } else {
                if (currCtmKindID.equals(sNearShopID)) {
                    // Nearby needs a location fix; without one, the handler retries through
                    // message 111.
                    if (locaLatitude.length() > 0) {
                        rtnType = CTMRMARK;
                        // Candidate customers come from pubUtils.getLatLng, given the visible
                        // lines, the plan name, the buyer id and rights 904 and 903.
                        list = pubUtils.getLatLng(getApplicationContext(), currVehicleLinesString, mPlanName, publicValues
                                        .getBuyerID()

                                , pubUtils.isGetData(getApplicationContext(), publicValues, 904),
                                pubUtils.isGetData(getApplicationContext(), publicValues, 903));


                        ArrayList<ShopInfos> removes = new ArrayList<>();

                        if (list != null) {

                            // Each candidate gets its distance in metres from the current fix, and
                            // is marked for removal when it has latitude 0 or lies beyond
                            // mDistance. Example with mDistance 30 000: a shop 12 km away stays
                            // and one 45 km away goes.
                            for (int i = 0; i < list.size(); i++) {
                                LatLng startLL = new LatLng(list.get(i).getLatitude(), list.get(i).getLongitude());
                                LatLng endLL = new LatLng(pubUtils.getdouble(locaLatitude), pubUtils.getdouble(locaLongitude));
                                double juli = DistanceUtil.getDistance(startLL, endLL);
                                list.get(i).setDistance(juli);

                                // 无坐标或超出距离的客户
                                if (list.get(i).getLatitude() == 0 || juli > mDistance) {
                                    removes.add(list.get(i));
                                }
                            }
                            // A maximum distance of 0 keeps every candidate, including those with
                            // no coordinates, and only sorts them.
                            if (mDistance != 0) {
                                Iterator<ShopInfos> customers = list.iterator();
                                while (customers.hasNext()) {
                                    if (removes.contains(customers.next())) {
                                        customers.remove();

                                    }
                                }
                            }
                            // Nearest first, with null entries sorted to the end;
                            // pubUtils.compareTo orders the stored distances.
                            Collections.sort(list, new Comparator<ShopInfos>() {
                                @Override
                                public int compare(ShopInfos lhs, ShopInfos rhs) {
                                    if (lhs == null && rhs == null) {
                                        return 0;
                                    }
                                    if (lhs == null) {
                                        return 1;
                                    }
                                    if (rhs == null) {
                                        return -1;
                                    }
                                    return pubUtils.compareTo(lhs.getDistance(), rhs.getDistance());
                                }
                            });
                        }

                        // Posts 200 even when getLatLng returned null; the handler then shows a
                        // count of 0.
                        srhCtmMsg.what = 200;
                    } else {
                        srhCtmMsg.what = 111;
                    }
                } else if (currCtmKindID.equals(sSrhCtm)) {
                    // 客户查询
                    rtnType = CTMRMARK;
                    // Single quotes are doubled so the keyword stays inside the SQL string
                    // literal, for example it's becomes it''s. The keyword is matched with LIKE
                    // against search names, contacts, phones, code, name and address. TIME is the
                    // number of days between today and the date part of lastvisitdate.
                    String keyword = srhCustomersEditText.getText().toString().trim().replace("'", "''");
                    /*名称/编号/联系方式/联系人/联系人电话/地址*/
                    String sql = "SELECT id,longitude,latitude,code,name,address,linkman||' '||phone||' '||linkman_phone contactway , julianday(strftime('%Y-%m-%d','now','localtime'))-julianday(substr(lastvisitdate,1,10))as time,mobilecode,salesman from vdr_ctm_info WHERE id>=10 and isvdr_ctm='1'  AND (SearchNames Like '%"
                            + keyword
                            + "%' or linkman like '%"
                            + keyword + "%' or phone like '%"
                            + keyword + "%' or linkman_phone like '%"
                            + keyword + "%' or code like '%"
                            + keyword + "%' or name like '%"
                            + keyword + "%' or address like '%"
                            + keyword + "%')";
                    // Permission filter shared by search, scan and leaf-kind listings. With no
                    // visible lines, nothing is added. When the user has a plan and lacks right
                    // 903, only customers on the plan line are kept. Otherwise right 904 leaves
                    // the query unrestricted, and without 904 only customers on the visible lines
                    // are kept.
                    String sql1 = "";
                    // 按线路权限限定客户范围
                    sql1 = currVehicleLinesString != null ? !currVehicleLinesString.equals("") ?
                            pubUtils.isGetData(getApplicationContext(), publicValues, 904) ?
                                    TextUtils.isEmpty(mPlanName) ? "(" + sql + ")" : pubUtils.isGetData(getApplicationContext(), publicValues, 903) ?
                                    "(" + sql + ")" : "(" + sql + " and id in (select customerid from customer_vehicleline where vehicleline =(select visitplanid from posusers where userid = " + publicValues.getBuyerID() + ")))"
                                    : TextUtils.isEmpty(mPlanName) ? "(" + sql + " and id in ( select customerid from customer_vehicleline where vehicleline in (" + currVehicleLinesString + ")))"
                                    : pubUtils.isGetData(getApplicationContext(), publicValues, 903) ?
                                    "(" + sql + " and id in ( select customerid from customer_vehicleline where vehicleline in (" + currVehicleLinesString + ")))"
                                    : "(" + sql + " and id in (select customerid from customer_vehicleline where vehicleline =(select visitplanid from posusers where userid = " + publicValues.getBuyerID() + ")))"
                            : "(" + sql + ")" : "(" + sql + ")";
                    // The handler and click listeners read these columns back as ID, NAME,
                    // LATITUDE and so on.
                    customersOrKinds = pubUtils.sltGetTableInfos(EnterShop2Activity.this, sql1, new String[]
                                    {"id", "code", "name", "address", "contactway", "latitude", "longitude", "time", "mobilecode", "salesman"}, null, null, null, null,
                            "code", null);
                    srhCtmMsg.what = 101;
                } else if (currCtmKindID.equals(SSCANCODE)) {
                    rtnType = CTMRMARK;
                    // 扫描编号从本地库取数据
                    String codesql;
                    // Exact match on customer code, quoted the same way as the search keyword and
                    // narrowed by the same permission rules below.
                    codesql = "SELECT id,longitude,latitude,code,name,address,linkman||' '||phone||' '||linkman_phone contactway , julianday(strftime('%Y-%m-%d','now','localtime'))-julianday(substr(lastvisitdate,1,10))as time,mobilecode,salesman from vdr_ctm_info WHERE id>=10 and isvdr_ctm='1'  AND code='"
                            + srhCustomersEditText.getText().toString().trim().replace("'", "''") + "'";
                    String sql1 = "";
                    // 按线路权限限定客户范围
                    sql1 = currVehicleLinesString != null ?
                            !currVehicleLinesString.equals("") ?
                                    pubUtils.isGetData(getApplicationContext(), publicValues, 904) ?
                                            TextUtils.isEmpty(mPlanName) ?
                                                    "(" + codesql + ")" : pubUtils.isGetData(getApplicationContext(), publicValues, 903) ?
                                                    "(" + codesql + ")" : "(" + codesql + " and id in(select customerid from customer_vehicleline where vehicleline =(select visitplanid from posusers where userid = " + publicValues.getBuyerID() + ")))"
                                            : TextUtils.isEmpty(mPlanName) ?
                                            "(" + codesql + " and id in( select customerid from customer_vehicleline where vehicleline in (" + currVehicleLinesString + ")))"
                                            : pubUtils.isGetData(getApplicationContext(), publicValues, 903) ?
                                            "(" + codesql + " and id in( select customerid from customer_vehicleline where vehicleline in (" + currVehicleLinesString + ")))"
                                            : "(" + codesql + " and id in(select customerid from customer_vehicleline where vehicleline =(select visitplanid from posusers where userid = " + publicValues.getBuyerID() + ")))"
                                    : "(" + codesql + ")" : "(" + codesql + ")";
                    customersOrKinds = pubUtils.sltGetTableInfos(EnterShop2Activity.this, sql1, new String[]
                                    {"id", "code", "name", "address", "contactway", "longitude", "latitude", "time", "mobilecode", "salesman"}, null, null, null, null,
                            "code", null);
                    srhCtmMsg.what = 101;
                } else if (currCtmKindID.equals(sPlanID)) {
                    // 拜访计划内的客户
                    rtnType = CTMRMARK;
                    // Plan mode lists every active customer on the buyer's plan line, without the
                    // line-permission filter, and posts 102 so the handler can sort by distance.
                    String sql1 = "(SELECT id,longitude,latitude,code,name,address,linkman||' '||phone||' '||linkman_phone contactway ,julianday(strftime('%Y-%m-%d','now','localtime'))-julianday(substr(lastvisitdate,1,10))as time,mobilecode,salesman from vdr_ctm_info " +
                            " where id>=10 and isvdr_ctm='1' and id in (select customerid from customer_vehicleline where vehicleline =(select visitplanid from posusers where userid = " + publicValues.getBuyerID() + "))) ";
                    customersOrKinds = pubUtils.sltGetTableInfos(EnterShop2Activity.this, sql1, new String[]
                                    {"id", "code", "name", "address", "contactway", "longitude", "latitude", "time", "mobilecode", "salesman"}, null, null, null, null,
                            "code", null);
                    srhCtmMsg.what = 102;
                } else {
                    // Any other id is a real group. If it has children, those are listed as groups
                    // to drill into; otherwise the customers of that group are listed.
                    int count;
                    if (showStyle) {
                        count = pubUtils.sltGetFieldAsInteger(EnterShop2Activity.this, "VehicleLine", "ifnull(count(*),0)", " flag = 0 and parentid=?", new String[]{currCtmKindID + ""});
                    } else {
                        count = pubUtils.sltGetFieldAsInteger(EnterShop2Activity.this, "customerkind", "ifnull(count(*),0)", "parentid=?", new String[]{currCtmKindID + ""});
                    }
                    if (count > 0) {
                        // 还有下级分类
                        rtnType = KINDMARK;
                        if (showStyle) {
                            /*编号/分类/名称*/
                            customersOrKinds = pubUtils.sltGetTableInfos(EnterShop2Activity.this, "VehicleLine", new String[]{"id", "code", "name"}, " flag = 0 and parentid=? ",
                                    new String[]{currCtmKindID + ""}, null, null, "code", null);
                        } else {
                            customersOrKinds = pubUtils.sltGetTableInfos(EnterShop2Activity.this, "customerkind", new String[]{"id", "code", "name"}, "parentid=?",
                                    new String[]{currCtmKindID + ""}, null, null, "code", null);
                        }
                    } else {
                        rtnType = CTMRMARK;
                        String sql1;
                        if (showStyle) {
                            // For a vehicle line with no active children, lists the customers on
                            // the line itself or on its child lines with flag 1, without the
                            // permission filter.
                            sql1 = " (SELECT id,longitude,latitude,code,name,address,linkman||' '||phone||' '||linkman_phone contactway ,julianday(strftime('%Y-%m-%d','now','localtime'))-julianday(substr(lastvisitdate,1,10))as time,mobilecode,salesman from vdr_ctm_info " +
                                    "WHERE id>=10 " +
                                    "and isvdr_ctm='1' " +
                                    "and id in(select customerid from customer_vehicleline where vehicleline in(" +
                                    "select id from vehicleline where id = " + currCtmKindID + " union " +
                                    "select id from vehicleline where parentid = " + currCtmKindID + " and flag = 1)))";
                        } else {
                            // For a leaf customer kind, lists the customers of that kind, narrowed
                            // by the same permission filter as search.
                            String sql2 = "SELECT id,longitude,latitude,code,name,address,linkman||' '||phone||' '||linkman_phone contactway , julianday(strftime('%Y-%m-%d','now','localtime'))-julianday(substr(lastvisitdate,1,10))as time,mobilecode,salesman from vdr_ctm_info WHERE id>=10 and isvdr_ctm='1' and customerkind=" + currCtmKindID;
                            // 按线路权限限定客户范围
                            sql1 = currVehicleLinesString != null ? !currVehicleLinesString.equals("") ?
                                    pubUtils.isGetData(getApplicationContext(), publicValues, 904) ?
                                            TextUtils.isEmpty(mPlanName) ? "(" + sql2 + ")" : pubUtils.isGetData(getApplicationContext(), publicValues, 903) ?
                                            "(" + sql2 + ")" : "(" + sql2 + " and id in (select customerid from customer_vehicleline where vehicleline =(select visitplanid from posusers where userid = " + publicValues.getBuyerID() + ")))"
                                            : TextUtils.isEmpty(mPlanName) ? "(" + sql2 + " and id in( select customerid from customer_vehicleline where vehicleline in (" + currVehicleLinesString + ")))"
                                            : pubUtils.isGetData(getApplicationContext(), publicValues, 903) ?
                                            "(" + sql2 + " and id in ( select customerid from customer_vehicleline where vehicleline in (" + currVehicleLinesString + ")))"
                                            : "(" + sql2 + " and id in (select customerid from customer_vehicleline where vehicleline =(select visitplanid from posusers where userid = " + publicValues.getBuyerID() + ")))"
                                    : "(" + sql2 + ")" : "(" + sql2 + ")";
                        }
                        customersOrKinds = pubUtils.sltGetTableInfos(EnterShop2Activity.this, sql1, new String[]
                                        {"id", "code", "name", "address", "contactway", "longitude", "latitude", "time", "mobilecode", "salesman"}, null, null,
                                null, null, "code", null);
                    }
                    srhCtmMsg.what = 101;
                }
            }
            // One message is posted per run, and the handler executes it on the main thread.
            handler.sendMessage(srhCtmMsg);
        }
    }

    private void upBuyerVisitToServer() {
        // Runs the visit logging off the main thread, on the shared thread pool.
        ThreadPoolManager.getInstance().execute(new UpBuyerVisitToServerThread());//线程池
    }

    class UpBuyerVisitToServerThread implements Runnable {//进店记录到服务器
        @Override
        public void run() {
            // The next id is the current maximum plus one, or 1 on an empty table; for example, a
            // maximum of 41 gives 42.
            int buyerVisitID = pubUtils.sltGetFieldAsInteger(EnterShop2Activity.this.getApplicationContext(), "buyer_visit_log", "ifnull(Max(id),0)", null, null) + 1;
            ContentValues cv = new ContentValues();
            cv.put("id", buyerVisitID);
            cv.put("logdate", pubUtils.getCurrTime("yyyy-MM-dd"));
            cv.put("operatorid", publicValues.getOperatorID());
            cv.put("buyerid", publicValues.getBuyerID());
            cv.put("storehouseid", publicValues.getLocalStoreID());
            cv.put("machineno", publicValues.getTerminalNo());
            // The customer id is read from the tag set by the entry path; both String and Integer
            // tags work through toString().
            cv.put("customerid", pubUtils.getInt(srhCustomersEditText.getTag().toString().trim()));
            cv.put("arrivetime", pubUtils.getCurrTime("yyyy-MM-dd HH:mm:ss"));
            // Missing coordinates are stored as empty strings.
            if (locaLatitude == null || locaLatitude.isEmpty()) {
                locaLatitude = "";
            }
            if (locaLongitude == null || locaLongitude.isEmpty()) {
                locaLongitude = "";
            }
            cv.put("arrive_latitude", locaLatitude);
            cv.put("arrive_longitude", locaLongitude);
            cv.put("arrive_address", locaAddress);
            cv.put("arrive_locatime", locaTime);
            cv.put("mobilecode", currMobileCode);

            // 记录到本地拜访客户表
            db.insert("buyer_visit_log", null, cv);
            // 记录到暂存档，然后尝试上传到服务器
            db.insert("tmp_buyer_visit_log", null, cv);
            // Setting lastvisitdate to now is what makes later "visited today" checks return 1 for
            // this customer and skip the photo step.
            String ctmInfo = "update vdr_ctm_info set lastvisitdate = datetime('now','localtime') where id = " + srhCustomersEditText.getTag();

            db.execSQL(ctmInfo);//更新客户最后拜访时间
            String s = "";
            // An upload is attempted only when isHaveVdrInfo reports OK, the network is connected,
            // the upload ping succeeds and visit data exists; any other case counts as a failure.
            if (pubUtils.isHaveVdrInfo(EnterShop2Activity.this, publicValues, db).equals("OK")) {//是否有客户信息
                JSONArray infoarray = pubUtils.getVisitInfosArray(EnterShop2Activity.this);
                if (NetworkUtils.isConnected() && NetworkUtils.isAvailableByPingUpload() && infoarray != null) {
                    s = httpConn.upBuyerVisitToServer(infoarray.toString(), publicValues.getSrvUrl());
                } else {
                    s = "ERRO";
                }
            } else {
                s = "ERRO";
            }
            // Only a reply of "OK" clears the staging table; on failure the staged rows are kept.
            if (s.equals("OK")) {
                // 上传成功后清空暂存档
                db.delete("tmp_buyer_visit_log", null, null);
            }
        }
    }


    /**
     * Main-thread side of SrhCustomerKindThread: each message code matches one result shape, and
     * case 0 is the one that has no progress dialog to cancel.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Later requests with id "0" post 999 instead of rebuilding this list.
                    isStart = false;
                    if (customerKinds != null && customerKinds.size() > 0) {
                        // 客户分类
                        ctmKindListAdapter = new CtmKindListAdapter();
                        lvCustomerKinds.setAdapter(ctmKindListAdapter);
                        lvCustomerKinds.setItemsCanFocus(true);
                        lvCustomerKinds.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                        lvCustomerKinds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1,
                                                    int position, long arg3) {
                                llPlanNum.setVisibility(View.GONE);
                                HashMap<String, String> map = customerKinds.get(position);
                                // 设置选中项
                                ctmKindListAdapter.setSelectItem(position);
                                ctmKindListAdapter.notifyDataSetInvalidated();

                                // Tapping the synthetic nearby row gives sNearShopID, so the
                                // nearby branch runs and the header gets the exact label that
                                // long-press relies on.
                                currCtmKindID = map.get("ID").toString();
                                if (currCtmKindID.equals(sNearShopID)) {
                                    currKindNameString = "附近位置的客户";
                                } else {
                                    currKindNameString = map.get("NAME").toString();
                                }
                                currKindNameTextView.setText(currKindNameString);
                                SrhCustomerKinds();
                            }

                        });
                    } else {
                        Toast.makeText(EnterShop2Activity.this, "客户未分类", Toast.LENGTH_SHORT).show();

                    }

                    // After the left list is built, the right list starts in plan mode when a plan
                    // exists, and in nearby mode otherwise.
                    mPlanName = pubUtils.sltGetFieldAsString(EnterShop2Activity.this, "VehicleLine", "name",
                            "id=(select visitplanid from posusers where userid = ?)",
                            new String[]{publicValues.getBuyerID() + ""});
                    if (TextUtils.isEmpty(mPlanName)) {

                        tvPlanNum.setText("已拜访-0");
                        tvNoPlanNum.setText("未拜访-0");
                        lvCustomers.setAdapter(null);
                        if (customersOrKinds != null)
                            customersOrKinds.clear();
                        getNearShop();
                    } else {
                        getPlanInfo();
                    }
                    break;
                case 101:
                    // The dialog is touched only while the activity is not finishing.
                    if (!isFinishing()) {
                        if (pd.isShowing()) {
                            pd.cancel();
                        }
                    }
                    // The count label shows 0 when the query returned null.
                    tvCtmNum.setText("共" + (customersOrKinds == null ? 0 : customersOrKinds.size()) + "条");
                    if (customersOrKinds != null && customersOrKinds.size() > 0) {
                        if (rtnType.equals(KINDMARK)) {
                            customerOrKindAdapter = new SimpleAdapter(EnterShop2Activity.this, customersOrKinds,
                                    R.layout.item_chosecustomerkind, new String[]
                                    {"ID", "NAME"},
                                    new int[]
                                            {R.id.tvKindID, R.id.tvKindName});
                            lvCustomers.setAdapter(customerOrKindAdapter);
                            lvCustomers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    HashMap<String, String> hm = customersOrKinds.get(position);
                                    // Drilling down appends the child name after a backslash, so
                                    // Drinks then Tea shows Drinks\Tea, and reruns the query path
                                    // with the child id.
                                    currKindNameString = currKindNameString + "\\" + hm.get("NAME").toString();
                                    currKindNameTextView.setText(currKindNameString);
                                    currCtmKindID = hm.get("ID").toString();
                                    SrhCustomerKinds();
                                }
                            });
                        } else if (rtnType.equals(CTMRMARK)) {
                            // A scan enters the first matching customer straight away, using the
                            // same photo-or-menu choice as a tap; the proximity and owner checks
                            // are not applied on this path.
                            if (currCtmKindID.equals(SSCANCODE)) {
                                HashMap<String, String> hm = customersOrKinds.get(0);
                                currMobileCode = hm.get("MOBILECODE");
                                srhCustomersEditText.setTag(hm.get("ID"));
                                int lastVisitCount = pubUtils.sltGetFieldAsInteger(EnterShop2Activity.this, "vdr_ctm_info",
                                        "ifnull(count(id),0)", "id = ? and substr(lastvisitdate,1,10)=date('now','localtime') "
                                        , new String[]{hm.get("ID")});
                                if (enterShopWithPicBoolean && (publicValues.getProgVer().equals("Z10") || publicValues.getProgVer().equals("Z08"))
                                        && lastVisitCount == 0) {
                                    openEnterShopWithPicture(pubUtils.getInt(hm.get("ID")), hm.get("NAME"));
                                } else {
                                    openShopMenu(hm.get("ID") + "," + hm.get("NAME"));
                                }
                            } else {
                                // Only plan mode updates the visited/unvisited counters.
                                if (currCtmKindID.equals(sPlanID)) {
                                    //显示已拜访未拜访的标签
                                    getPlanNum();
                                }

                                // Without a live fix, the buyer's most recent Buyer_Position row
                                // supplies the origin; a stored value matching the letter pattern
                                // is discarded.
                                if (locaLatitude.equals("") || locaLongitude.equals("")) {
                                    locaLatitude = pubUtils.sltGetFieldAsString(EnterShop2Activity.this,
                                            "Buyer_Position", "Latitude",
                                            "id = (select max(id) from Buyer_Position where BuyerID = ?)",
                                            new String[]{publicValues.getBuyerID() + ""});// 取最近一条纬度信息
                                    locaLongitude = pubUtils.sltGetFieldAsString(EnterShop2Activity.this,
                                            "Buyer_Position", "Longitude",
                                            "id = (select max(id) from Buyer_Position where BuyerID = ?)",
                                            new String[]{publicValues.getBuyerID() + ""});// 取最近一条经度信息
                                    Pattern pattern = Pattern.compile(".*[a-zA-z]+.*");
                                    Matcher matcher = pattern.matcher(locaLongitude);
                                    Matcher matcher1 = pattern.matcher(locaLatitude);
                                    if (matcher.matches() || matcher1.matches()) {
                                        locaLatitude = "";
                                        locaLongitude = "";
                                    }
                                }
                                // With no usable origin, the adapter gets 0,0 as its reference
                                // point.
                                if (locaLatitude.equals("") || locaLongitude.equals("")) {
                                    CustomInfoAdapter1 customAdapter = new CustomInfoAdapter1(EnterShop2Activity.this, customersOrKinds,
                                            pubUtils.getdouble("0"), pubUtils.getdouble("0"), true, reference);
                                    lvCustomers.setAdapter(customAdapter);
                                } else {
                                    CustomInfoAdapter1 customAdapter = new CustomInfoAdapter1(EnterShop2Activity.this, customersOrKinds,
                                            pubUtils.getdouble(locaLatitude), pubUtils.getdouble(locaLongitude), true, reference);
                                    lvCustomers.setAdapter(customAdapter);
                                }
                                lvCustomers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view,
                                                            int position, long id) {


                                        HashMap<String, String> hm = customersOrKinds.get(position);
                                        double aqdw = pubUtils.getdouble(hm.get("LATITUDE"));//根据对应的数字拿出对应纬度
                                        double aqdz = pubUtils.getdouble(hm.get("LONGITUDE"));//根据对应的数字拿出对应经度
                                        double juli = 0.0;//默认距离为0
                                        // Distance is computed only when both customer coordinates
                                        // are at least 1; otherwise juli stays 0 and is passed to
                                        // getCustomerIsNear as it is.
                                        if (!(aqdw < 1) && !(aqdz < 1) && aqdw != Double.MIN_VALUE && aqdz != Double.MIN_VALUE) {//当纬度或经度有一个小于1时，以上两个条件都不成立
                                            LatLng astart = new LatLng(aqdw, aqdz);//这个是完成一个LatLng封装，LatLng是一个百度地图类

                                            LatLng qd = new LatLng(pubUtils.getdouble(locaLatitude), pubUtils.getdouble(locaLongitude));//起点
                                            juli = DistanceUtil.getDistance(astart, qd);//这是百度的距离算法，以两个LatLng为参数直接返回距离
                                        }

                                        int time4;
                                        int salesman;
                                        try {
                                            // A TIME value that is missing or does not parse as an
                                            // int counts as 0 days; SALESMAN likewise falls back
                                            // to 0, which the owner check treats as unowned.
                                            time4 = Integer.parseInt(hm.get("TIME"));
                                        } catch (Exception e) {
                                            time4 = 0;
                                        }
                                        try {
                                            salesman = Integer.parseInt(hm.get("SALESMAN"));
                                        } catch (Exception e) {
                                            salesman = 0;
                                        }
                                        // Entry rules: with reference 0, only the proximity check
                                        // applies. Otherwise a customer idle for more than
                                        // reference days is open to anyone nearby, while a
                                        // recently visited one is open only to its own salesman or
                                        // when unowned. Example: with reference 7, TIME 10 opens
                                        // the customer to all, and TIME 3 with SALESMAN 15 and
                                        // buyer 12 shows the private-customer toast.
                                        if (reference != 0) {
                                            if (time4 > reference) {
                                                if (pubUtils.getCustomerIsNear(EnterShop2Activity.this, publicValues, juli, mDistance)) {
                                                    srhCustomersEditText.setTag(hm.get("ID"));
                                                    currMobileCode = hm.get("MOBILECODE");
                                                    int lastVisitCount = pubUtils.sltGetFieldAsInteger(EnterShop2Activity.this, "vdr_ctm_info",
                                                            "ifnull(count(id),0)", "id = ? and substr(lastvisitdate,1,10)=date('now','localtime') "
                                                            , new String[]{hm.get("ID")});
                                                    if (enterShopWithPicBoolean && (publicValues.getProgVer().equals("Z10")
                                                            || publicValues.getProgVer().equals("Z08"))
                                                            && lastVisitCount == 0) {
                                                        openEnterShopWithPicture(pubUtils.getInt(hm.get("ID")), hm.get("NAME"));
                                                    } else {
                                                        openShopMenu(hm.get("ID") + "," + hm.get("NAME"));
                                                    }

                                                }
                                            } else if (salesman == publicValues.getBuyerID() || salesman == 0) {
                                                if (pubUtils.getCustomerIsNear(EnterShop2Activity.this, publicValues, juli, mDistance)) {
                                                    srhCustomersEditText.setTag(hm.get("ID"));
                                                    currMobileCode = hm.get("MOBILECODE");
                                                    int lastVisitCount = pubUtils.sltGetFieldAsInteger(EnterShop2Activity.this, "vdr_ctm_info",
                                                            "ifnull(count(id),0)", "id = ? and substr(lastvisitdate,1,10)=date('now','localtime') "
                                                            , new String[]{hm.get("ID")});
                                                    if (enterShopWithPicBoolean && (publicValues.getProgVer().equals("Z10")
                                                            || publicValues.getProgVer().equals("Z08"))
                                                            && lastVisitCount == 0) {
                                                        openEnterShopWithPicture(pubUtils.getInt(hm.get("ID")), hm.get("NAME"));
                                                    } else {
                                                        openShopMenu(hm.get("ID") + "," + hm.get("NAME"));
                                                    }

                                                }
                                            } else {
                                                Toast.makeText(EnterShop2Activity.this, "这是一个属于ID:" + salesman + "的私户,你无权访问", Toast.LENGTH_SHORT).show();

                                            }
                                        } else {
                                            if (pubUtils.getCustomerIsNear(EnterShop2Activity.this, publicValues, juli, mDistance)) {
                                                srhCustomersEditText.setTag(hm.get("ID"));
                                                currMobileCode = hm.get("MOBILECODE");
                                                int lastVisitCount = pubUtils.sltGetFieldAsInteger(EnterShop2Activity.this, "vdr_ctm_info",
                                                        "ifnull(count(id),0)", "id = ? and substr(lastvisitdate,1,10)=date('now','localtime') "
                                                        , new String[]{hm.get("ID")});
                                                if (enterShopWithPicBoolean && (publicValues.getProgVer().equals("Z10")
                                                        || publicValues.getProgVer().equals("Z08"))
                                                        && lastVisitCount == 0) {
                                                    openEnterShopWithPicture(pubUtils.getInt(hm.get("ID")), hm.get("NAME"));
                                                } else {
                                                    openShopMenu(hm.get("ID") + "," + hm.get("NAME"));
                                                }

                                            }
                                        }
                                    }
                                });
                                // Long-press adds navigation and calling for the same rows.
                                onLongPress();
                            }
                        }
                    } else {
                        // An empty or null result clears the list and shows a toast.
                        lvCustomers.setAdapter(null);
                        Toast.makeText(getApplicationContext(), "无满足条件的客户!", Toast.LENGTH_SHORT)
                                .show();

                    }
                    break;
                case 102:
                    if (!isFinishing()) {
                        if (pd.isShowing()) {
                            pd.cancel();
                        }
                    }
                    if (currCtmKindID.equals(sPlanID)) {
                        // A null plan result resets the counters and returns early, leaving the
                        // list empty.
                        if (customersOrKinds == null) {
                            lvCustomers.setAdapter(null);
                            tvPlanNum.setText("已拜访-0");
                            tvNoPlanNum.setText("未拜访-0");
                            tvCtmNum.setText("共0条");
                            return;
                        }
                        //显示已拜访未拜访的标签
                        getPlanNum();
                    }
                    if (locaLatitude.equals("") || locaLongitude.equals("")) {
                        locaLatitude = pubUtils.sltGetFieldAsString(EnterShop2Activity.this,
                                "Buyer_Position", "Latitude",
                                "id = (select max(id) from Buyer_Position where BuyerID = ?)",
                                new String[]{publicValues.getBuyerID() + ""});// 取最近一条纬度信息
                        locaLongitude = pubUtils.sltGetFieldAsString(EnterShop2Activity.this,
                                "Buyer_Position", "Longitude",
                                "id = (select max(id) from Buyer_Position where BuyerID = ?)",
                                new String[]{publicValues.getBuyerID() + ""});// 取最近一条经度信息
                        Pattern pattern = Pattern.compile(".*[a-zA-z]+.*");
                        Matcher matcher = pattern.matcher(locaLongitude);
                        Matcher matcher1 = pattern.matcher(locaLatitude);
                        if (matcher.matches() || matcher1.matches()) {
                            locaLatitude = "";
                            locaLongitude = "";
                        }
                    }


                    tvCtmNum.setText("共" + (customersOrKinds == null ? 0 : customersOrKinds.size()) + "条");


                    // Without an origin, the list is shown unsorted, in query order.
                    if (locaLatitude.equals("") || locaLongitude.equals("")) {
                        CustomInfoAdapter1 customAdapter = new CustomInfoAdapter1(EnterShop2Activity.this, customersOrKinds,
                                pubUtils.getdouble("0"), pubUtils.getdouble("0"), true, reference);
                        lvCustomers.setAdapter(customAdapter);
                    } else {

                        // The sort works on a copy; customersOrKinds keeps query order until
                        // onComplete replaces it with the sorted copy and sets the adapter, both
                        // on the main thread.
                        final ArrayList<HashMap<String, String>> planCustomers = customersOrKinds == null ? null : new ArrayList<>(customersOrKinds);
                        // distance() runs on a new thread and onComplete is delivered on the main
                        // thread; no items are emitted, so onNext stays empty.
                        Observable.create(new ObservableOnSubscribe<Integer>() {
                            @Override
                            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                                hashMapArrayList = distance(planCustomers, pubUtils.getdouble(locaLatitude), pubUtils.getdouble(locaLongitude));
                                emitter.onComplete();

                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.newThread())
                                .subscribe(new Observer<Integer>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(Integer integer) {


                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {
                                        customersOrKinds = hashMapArrayList;
                                        CustomInfoAdapter1 customAdapter = new CustomInfoAdapter1(EnterShop2Activity.this, hashMapArrayList,
                                                pubUtils.getdouble(locaLatitude), pubUtils.getdouble(locaLongitude), true, reference);
                                        lvCustomers.setAdapter(customAdapter);
                                    }
                                });
                    }


                    // This listener is attached before the background sort finishes. It reads
                    // customersOrKinds by position; onComplete replaces that list with the sorted
                    // copy when it sets the adapter, so the rows line up.
                    lvCustomers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                            HashMap<String, String> hm = customersOrKinds.get(position);
                            double aqdw = pubUtils.getdouble(hm.get("LATITUDE"));//根据对应的数字拿出对应纬度
                            double aqdz = pubUtils.getdouble(hm.get("LONGITUDE"));//根据对应的数字拿出对应经度
                            double juli = 0.0;//默认距离为0
                            if (!(aqdw < 1) && !(aqdz < 1) && aqdw != Double.MIN_VALUE && aqdz != Double.MIN_VALUE) {//当纬度或经度有一个小于1时，以上两个条件都不成立
                                LatLng astart = new LatLng(aqdw, aqdz);//这个是完成一个LatLng封装，LatLng是一个百度地图类

                                LatLng qd = new LatLng(pubUtils.getdouble(locaLatitude), pubUtils.getdouble(locaLongitude));//起点
                                juli = DistanceUtil.getDistance(astart, qd);//这是百度的距离算法，以两个LatLng为参数直接返回距离
                            }
                            int time4;
                            int salesman;
                            try {
                                time4 = Integer.parseInt(hm.get("TIME"));
                            } catch (Exception e) {
                                time4 = 0;
                            }
                            try {
                                salesman = Integer.parseInt(hm.get("SALESMAN"));
                            } catch (Exception e) {
                                salesman = 0;
                            }
                            // Applies the same entry rules as the general customer list: the
                            // reference gate, the owner check and the proximity check, then either
                            // photo sign-in or the shop menu.
                            if (reference != 0) {
                                if (time4 > reference) {
                                    if (pubUtils.getCustomerIsNear(EnterShop2Activity.this, publicValues, juli, mDistance)) {
                                        srhCustomersEditText.setTag(hm.get("ID"));
                                        currMobileCode = hm.get("MOBILECODE");
                                        int lastVisitCount = pubUtils.sltGetFieldAsInteger(EnterShop2Activity.this, "vdr_ctm_info",
                                                "ifnull(count(id),0)", "id = ? and substr(lastvisitdate,1,10)=date('now','localtime') "
                                                , new String[]{hm.get("ID")});
                                        if (enterShopWithPicBoolean && (publicValues.getProgVer().equals("Z10")
                                                || publicValues.getProgVer().equals("Z08"))
                                                && lastVisitCount == 0) {
                                            openEnterShopWithPicture(pubUtils.getInt(hm.get("ID")), hm.get("NAME"));
                                        } else {
                                            openShopMenu(hm.get("ID") + "," + hm.get("NAME"));
                                        }

                                    }
                                } else if (salesman == publicValues.getBuyerID() || salesman == 0) {
                                    if (pubUtils.getCustomerIsNear(EnterShop2Activity.this, publicValues, juli, mDistance)) {
                                        srhCustomersEditText.setTag(hm.get("ID"));
                                        currMobileCode = hm.get("MOBILECODE");
                                        int lastVisitCount = pubUtils.sltGetFieldAsInteger(EnterShop2Activity.this, "vdr_ctm_info",
                                                "ifnull(count(id),0)", "id = ? and substr(lastvisitdate,1,10)=date('now','localtime') "
                                                , new String[]{hm.get("ID")});
                                        if (enterShopWithPicBoolean && (publicValues.getProgVer().equals("Z10")
                                                || publicValues.getProgVer().equals("Z08"))
                                                && lastVisitCount == 0) {
                                            openEnterShopWithPicture(pubUtils.getInt(hm.get("ID")), hm.get("NAME"));
                                        } else {
                                            openShopMenu(hm.get("ID") + "," + hm.get("NAME"));
                                        }

                                    }
                                } else {
                                    Toast.makeText(EnterShop2Activity.this, "这是一个属于ID:" + salesman + "的私户,你无权访问", Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                if (pubUtils.getCustomerIsNear(EnterShop2Activity.this, publicValues, juli, mDistance)) {
                                    srhCustomersEditText.setTag(hm.get("ID"));
                                    currMobileCode = hm.get("MOBILECODE");
                                    int lastVisitCount = pubUtils.sltGetFieldAsInteger(EnterShop2Activity.this, "vdr_ctm_info",
                                            "ifnull(count(id),0)", "id = ? and substr(lastvisitdate,1,10)=date('now','localtime') "
                                            , new String[]{hm.get("ID")});
                                    if (enterShopWithPicBoolean && (publicValues.getProgVer().equals("Z10")
                                            || publicValues.getProgVer().equals("Z08"))
                                            && lastVisitCount == 0) {
                                        openEnterShopWithPicture(pubUtils.getInt(hm.get("ID")), hm.get("NAME"));
                                    } else {
                                        openShopMenu(hm.get("ID") + "," + hm.get("NAME"));
                                    }


                                }
                            }


                        }
                    });


                    onLongPress();
                    break;
                case 200:
                    if (!isFinishing()) {
                        if (pd.isShowing()) {
                            pd.cancel();
                        }
                    }
                    // A location has arrived, so the no-fix retry counter restarts at 0.
                    mNearshopNum = 0;
                    tvCtmNum.setText("共" + (list == null ? 0 : list.size()) + "条");
                    // Nearby rows are ShopInfos objects in list, already filtered and sorted by
                    // distance in the background query.
                    CustomInfoAdapter adapter = new CustomInfoAdapter(EnterShop2Activity.this, list,
                            pubUtils.getdouble(locaLatitude), pubUtils.getdouble(locaLongitude), true, reference);
                    lvCustomers.setAdapter(adapter);

                    lvCustomers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            double aqdw = list.get(position).getLatitude();
                            double aqdz = list.get(position).getLongitude();
                            double juli = 0.0;//默认距离为0
                            if (!(aqdw < 1) && !(aqdz < 1) && aqdw != Double.MIN_VALUE && aqdz != Double.MIN_VALUE) {//当纬度或经度有一个小于1时，以上两个条件都不成立
                                LatLng astart = new LatLng(list.get(position).getLatitude(), list.get(position).getLongitude());
                                LatLng qd = new LatLng(pubUtils.getdouble(locaLatitude), pubUtils.getdouble(locaLongitude));//起点
                                juli = DistanceUtil.getDistance(astart, qd);//这是百度的距离算法，以两个LatLng为参数直接返回距离
                            }

                            int time4;
                            int salesman;
                            try {
                                // Days since the last visit come from getDaynum, parsed the same
                                // way as TIME; the same entry rules as the other lists then apply.
                                time4 = Integer.parseInt(list.get(position).getDaynum());
                            } catch (Exception e) {
                                time4 = 0;
                            }
                            try {
                                salesman = list.get(position).getSalesman();
                            } catch (Exception e) {
                                salesman = 0;
                            }


                            if (reference != 0) {


                                if (time4 > reference) {
                                    if (pubUtils.getCustomerIsNear(EnterShop2Activity.this, publicValues, juli, mDistance)) {
                                        // The id is stored as an Integer tag here, unlike the
                                        // String tags elsewhere; UpBuyerVisitToServerThread reads
                                        // it through toString(), so both work.
                                        srhCustomersEditText.setTag(Integer.valueOf(list.get(position).getId()));
                                        currMobileCode = list.get(position).getMobileCode();
                                        int lastVisitCount = pubUtils.sltGetFieldAsInteger(EnterShop2Activity.this, "vdr_ctm_info",
                                                "ifnull(count(id),0)", "id = ? and substr(lastvisitdate,1,10)=date('now','localtime') "
                                                , new String[]{list.get(position).getId() + ""});
                                        if (enterShopWithPicBoolean && (
                                                publicValues.getProgVer().equals("Z10") || publicValues.getProgVer().equals("Z08"))
                                                && lastVisitCount == 0) {
                                            openEnterShopWithPicture(list.get(position).getId(), list.get(position).getName());
                                        } else {
                                            openShopMenu(list.get(position).getId() + "," + list.get(position).getName());
                                        }
                                    }
                                } else if (salesman == publicValues.getBuyerID() || salesman == 0) {
                                    if (pubUtils.getCustomerIsNear(EnterShop2Activity.this, publicValues, juli, mDistance)) {
                                        srhCustomersEditText.setTag(Integer.valueOf(list.get(position).getId()));
                                        currMobileCode = list.get(position).getMobileCode();

                                        int lastVisitCount = pubUtils.sltGetFieldAsInteger(EnterShop2Activity.this, "vdr_ctm_info",
                                                "ifnull(count(id),0)", "id = ? and substr(lastvisitdate,1,10)=date('now','localtime') "
                                                , new String[]{list.get(position).getId() + ""});
                                        if (enterShopWithPicBoolean && (
                                                publicValues.getProgVer().equals("Z10") || publicValues.getProgVer().equals("Z08"))
                                                && lastVisitCount == 0) {
                                            openEnterShopWithPicture(list.get(position).getId(), list.get(position).getName());
                                        } else {
                                            openShopMenu(list.get(position).getId() + "," + list.get(position).getName());
                                        }
                                    }
                                } else {
                                    Toast.makeText(EnterShop2Activity.this, "这是一个属于ID:" + salesman + "的私户,你无权访问", Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                if (pubUtils.getCustomerIsNear(EnterShop2Activity.this, publicValues, juli, mDistance)) {
                                    srhCustomersEditText.setTag(Integer.valueOf(list.get(position).getId()));
                                    currMobileCode = list.get(position).getMobileCode();
                                    int lastVisitCount = pubUtils.sltGetFieldAsInteger(EnterShop2Activity.this, "vdr_ctm_info",
                                            "ifnull(count(id),0)", "id = ? and substr(lastvisitdate,1,10)=date('now','localtime') "
                                            , new String[]{list.get(position).getId() + ""});
                                    if (enterShopWithPicBoolean && (
                                            publicValues.getProgVer().equals("Z10") || publicValues.getProgVer().equals("Z08"))
                                            && lastVisitCount == 0) {
                                        openEnterShopWithPicture(list.get(position).getId(), list.get(position).getName());
                                    } else {
                                        openShopMenu(list.get(position).getId() + "," + list.get(position).getName());
                                    }

                                }
                            }
                        }
                    });

                    onLongPress();
                    break;
                case 111:
                    if (!isFinishing()) {
                        if (pd.isShowing()) {
                            pd.cancel();
                        }
                    }
                    // Retries the nearby query while the counter is below 3. The field starts at
                    // 1, so the first time there are two retries before the toast; after a reset
                    // to 0 there are three. Each retry is queued at once, without waiting for a
                    // fix.
                    if (mNearshopNum < 3) {
                        mNearshopNum++;
                        getNearShop();
                    } else {
                        mNearshopNum = 0;
                        Toast.makeText(getApplicationContext(), "还未定位，请过两秒再试!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Failure codes 2 and 1 cancel the dialog and show a toast about a server or
                // interface data failure.
                case 2:
                    if (!isFinishing()) {
                        if (pd.isShowing()) {
                            pd.cancel();
                        }
                    }
                    Toast.makeText(getApplicationContext(), "获取服务器数据失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    if (!isFinishing()) {
                        if (pd.isShowing()) {
                            pd.cancel();
                        }
                    }
                    Toast.makeText(getApplicationContext(), "获取接口数据失败！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Each fix overwrites the shared position: the strings serve as SQL origins and go
            // into the visit log, qdw/qdz give the navigation start, and city scopes geocoding.
            locaAddress = pubUtils.getAddress(bdLocation);
            locaLatitude = String.valueOf(bdLocation.getLatitude());
            locaLongitude = String.valueOf(bdLocation.getLongitude());
            locaTime = bdLocation.getTime();
            city = bdLocation.getCity();
            qdw = bdLocation.getLatitude();//当前纬度
            qdz = bdLocation.getLongitude();//当前经度
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
        }
    }

    // CtmKindListAdapter
    public class CtmKindListAdapter extends BaseAdapter {
        // 当前选中的行
        private int selectItem = -1;

        /**
         * Adapter for the left list, reading customerKinds directly; selectItem starts at -1, so
         * no row is highlighted at first.
         */
        @Override
        public int getCount() {
            return customerKinds == null ? 0 : customerKinds.size();
        }

        @Override
        public Object getItem(int position) {
            return customerKinds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not reused.
            View view = View.inflate(EnterShop2Activity.this, R.layout.item_one_textview, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv1);
            TextView tvId = (TextView) view.findViewById(R.id.tv2);
            LinearLayout llayout = (LinearLayout) view.findViewById(R.id.llItem);
            hm = customerKinds.get(position);
            tvName.setText(hm.get("NAME"));
            tvId.setTag(hm.get("ID"));
            // The selected row is white and the rest are light gray.
            if (position == selectItem) {
                llayout.setBackgroundColor(Color.WHITE);
            } else {
                llayout.setBackgroundColor(Color.parseColor("#ffeceeee"));
            }

            return view;
        }

        // 设置选中行
        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }
    }

    private void initGuide() {
        // Stops the previous client before replacing it, so only one client delivers fixes to the
        // shared fields.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        mLocationClient = new LocationClient(getApplicationContext()); //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);
        initLocation();
    }

    private void initLocation() {

        // Fixes are requested in bd09ll coordinates, the form stored in locaLatitude/locaLongitude
        // and compared with customer coordinates.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，
        // 仅设备
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        option.setScanSpan(500);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation
        // .getLocationDescribe里得到，
        // 结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation
        // .getPoiList里得到
        option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，
        // 设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        // The options take effect on the new client here; start() is called in onStart.
        mLocationClient.setLocOption(option);
    }

    // 客户列表长按事件：显示导航及联系客户操作
    private void onLongPress() {
        // A long-press on a customer row looks up its location to offer navigation or a call. It
        // returns true, so the long-press is consumed and the tap listener does not fire for it.
        lvCustomers.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (rtnType.equals(CTMRMARK)) {
                    // Requires a fix, since navigation starts from the current position.
                    if (locaLatitude.length() > 0) {
                        // In nearby mode rows come from list, otherwise from customersOrKinds; the
                        // bound checks guard against a list replaced by a newer query.
                        if (currKindNameString.equals("附近位置的客户")) {
                            if (list != null && list.size() > position) {
                                initDiliweizhi(list.get(position).getId() + "", position);
                            }
                        } else {
                            if (customersOrKinds != null && customersOrKinds.size() > position) {
                                HashMap<String, String> hm = customersOrKinds.get(position);

                                initDiliweizhi(hm.get("ID"), position);
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "还未定位，请过两秒再试!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });
    }

    private void initDiliweizhi(String id, int position) {
        // Chooses how to navigate to a customer. Numeric, non-zero stored coordinates go straight
        // to the action dialog once the current address is known, while missing, zero or
        // letter-containing coordinates fall back to geocoding the address. An empty address shows
        // a toast, and a null address does nothing.
        Cursor c1 = db.rawQuery("select * from vdr_ctm_info where id = '"
                + id + "'", null);
        String longitude = null, latitude = null, address = null, phone = null;
        if (c1.getCount() >= 1) {
            if (c1.moveToPosition(0)) {
                address = c1.getString(c1.getColumnIndex("address"));
                phone = c1.getString(c1.getColumnIndex("phone"));
                longitude = c1.getString(c1.getColumnIndex("longitude"));
                latitude = c1.getString(c1.getColumnIndex("latitude"));
                if (longitude == null || latitude == null || longitude.equals("") || latitude.equals("")) {
                    if (address != null) {
                        if (address.equals("")) {
                            Toast.makeText(getApplicationContext(), "暂无该客户位置信息", Toast.LENGTH_SHORT).show();
                        } else {

                            getdress(address, position, phone);
                        }
                    }
                } else {
                    Pattern pattern = Pattern.compile(".*[a-zA-z]+.*");
                    Matcher matcher = pattern.matcher(longitude);
                    Matcher matcher1 = pattern.matcher(latitude);
                    if (matcher.matches() || matcher1.matches()) {
                        if (address != null) {
                            if (address.equals("")) {
                                Toast.makeText(getApplicationContext(), "暂无该客户位置信息", Toast.LENGTH_SHORT).show();
                            } else {
                                getdress(address, position, phone);
                            }
                        }
                    } else {
                        // Both coordinates must parse to non-zero numbers to be used, and
                        // locaAddress must have more than one character, meaning a fix with an
                        // address has arrived.
                        if (pubUtils.getdouble(longitude) != 0 && pubUtils.getdouble(latitude) != 0) {
                            if (locaAddress == null || pubUtils.getdouble(longitude) == 0 && pubUtils.getdouble(latitude) == 0) {
                                ToastUtil.show(getApplicationContext(), "定位失败...", Toast.LENGTH_SHORT);


                            } else {
                                if (locaAddress.length() > 1) {
                                    initDialog(longitude, latitude, position, phone, address);


                                } else {
                                    ToastUtil.show(getApplicationContext(), "定位失败...", Toast.LENGTH_SHORT);
                                }
                            }
                        } else {
                            if (address != null) {
                                if (address.equals("")) {
                                    Toast.makeText(getApplicationContext(), "暂无该客户位置信息", Toast.LENGTH_SHORT).show();
                                } else {
                                    getdress(address, position, phone);
                                }
                            }
                        }
                    }
                }
            }
            c1.close();
        } else {
            ToastUtil.showShort(getApplicationContext(), "没有数据");
        }
    }

    private void initDialog(String longitude, String latitude, int position, String phone, String address) {
        // Offers navigation or a call. The title comes from list in nearby mode and from
        // customersOrKinds otherwise, at the same position used for the lookup.
        if (currKindNameString.equals("附近位置的客户")) {
            new AlertDialog.Builder(this)
                    .setTitle("您需要的操作？")
                    .setMessage(list.get(position).getName())
                    .setPositiveButton(
                            "地图导航",

                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                    if (latitude.length() >= 1 && longitude.length() >= 1) {

                                        // Sets the destination fields read by the start button in
                                        // showLoacationDialog.
                                        zdw = pubUtils.getdouble(latitude);
                                        zdz = pubUtils.getdouble(longitude);

                                        showLoacationDialog(locaAddress);


                                    } else if (address != null) {
                                        if (address.equals("")) {
                                            Toast.makeText(EnterShop2Activity.this, "暂无该客户地址", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(EnterShop2Activity.this, "暂无该客户地址", Toast.LENGTH_SHORT).show();
                                    }
                                }


                            }

                    ).setNegativeButton("联系客户", new DialogInterface.OnClickListener() {


                public void onClick(DialogInterface dialog, int which) {
                    // In nearby mode, spaces are stripped from the phone number before it is
                    // validated.
                    if (phone != null) {
                        callKeHu(phone.replace(" ", ""), dialog);
                    } else {
                        Toast.makeText(getApplicationContext(), "暂无该客户联系方式", Toast.LENGTH_SHORT).show();
                    }
                }

                private void callKeHu(String customerPhone, DialogInterface dialog) {
                    // ACTION_CALL dials immediately rather than opening the dialer, and needs the
                    // CALL_PHONE permission granted at run time.
                    if (pubUtils.isPhone(customerPhone) || pubUtils.isMobile(customerPhone)) {
                        Intent intent = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + customerPhone));
                        startActivity(intent);
                    } else {
                        ToastUtil.showShort(EnterShop2Activity.this, "该号码不合法");
                        dialog.dismiss();
                    }
                }


            }).create().show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("您需要的操作？")
                    .setMessage(customersOrKinds.get(position).get("NAME"))
                    .setPositiveButton(
                            "地图导航",

                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                    if (latitude.length() >= 1 && longitude.length() >= 1) {

                                        zdw = pubUtils.getdouble(latitude);
                                        zdz = pubUtils.getdouble(longitude);

                                        showLoacationDialog(locaAddress);


                                    } else if (address != null) {
                                        if (address.equals("")) {
                                            Toast.makeText(EnterShop2Activity.this, "暂无该客户地址", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(EnterShop2Activity.this, "暂无该客户地址", Toast.LENGTH_SHORT).show();
                                    }
                                }


                            }

                    ).setNegativeButton("联系客户", new DialogInterface.OnClickListener() {


                public void onClick(DialogInterface dialog, int which) {
                    // Here the phone number is passed as stored, spaces included;
                    // pubUtils.isPhone/isMobile decide whether it is dialled.
                    callKeHu(phone, dialog);
                }

                private void callKeHu(String customerPhone, DialogInterface dialog) {
                    if (pubUtils.isPhone(customerPhone) || pubUtils.isMobile(customerPhone)) {
                        Intent intent = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + customerPhone));
                        startActivity(intent);
                    } else {
                        ToastUtil.showShort(EnterShop2Activity.this, "该号码不合法");
                        dialog.dismiss();
                    }
                }


            }).create().show();
        }
    }

    public void showLoacationDialog(String add) {
        // Confirms the current address, then starts BNDemoMainActivity with the fix (qdw, qdz) as
        // the start and the customer (zdw, zdz) as the destination. The negative button starts
        // navigation and the positive one cancels.
        new AlertDialog.Builder(this).setMessage("当前定位位置为：" + add)
                .setNegativeButton("开始导航",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(EnterShop2Activity.this, BNDemoMainActivity.class).putExtra("qdw", qdw).putExtra("qdz", qdz).putExtra("zdw", zdw).putExtra("zdz", zdz);
                                startActivity(intent);

                                // 清理地址
                                if (msearch != null) {
                                    // The geocoder is released once navigation starts; onDestroy
                                    // checks for null before destroying it again.
                                    msearch.destroy();
                                    msearch = null;
                                }

                            }
                        })
                .setPositiveButton("取消导航",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .create().show();
    }

    private void getdress(String address, int position, String phone) {
        // Geocodes the customer's address within the city of the latest fix. A forward result sets
        // the destination and reopens initDialog with the found coordinates, passed in longitude,
        // latitude order; a failed lookup shows nothing.
        if (msearch != null) {
            msearch.destroy();
        }
        msearch = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listeners = new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    //详细地址检索不到时，在这里处理

                } else {
                    //正确获取经纬度
                    zdz = result.getLocation().longitude;
                    zdw = result.getLocation().latitude;

                    initDialog(zdz + "", zdw + "", position, phone, address);


                }
            }

            // Reverse results only update the destination fields; this class issues only forward
            // lookups.
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    //详细地址检索不到时，在这里处理

                } else {
                    //正确获取经纬度
                    zdz = result.getLocation().longitude;
                    zdw = result.getLocation().latitude;
                }

            }
        };
        msearch.setOnGetGeoCodeResultListener(listeners);
        msearch.geocode(new GeoCodeOption().city(city).address(address));
    }

    /**
     * Nearby customers from the last nearby query, filtered and sorted; read by handler case 200
     * and by its click and long-press listeners.
     */
    ArrayList<ShopInfos> list;
    /**
     * Retry counter for nearby queries posted before a fix arrives; see handler case 111.
     */
    private int mNearshopNum = 1;

}
