/*
 * Creates a new customer or edits an existing one in the local SQLite database, and can attach a
 * watermarked photo that is uploaded when a network is reachable. onCreate builds the views, reads
 * intent extras that choose new or edit mode, and starts location updates that prefill the address
 * and coordinates. Lookup fields (kind, line, price system, manager, area) show a name and keep
 * the matching id in the view's tag. Those tags are filled from intent extras, defaults or
 * onActivityResult, and are later read when the save strings are built. Saving validates and
 * builds a column string on the UI thread, then a pool thread writes the tables, handles the photo
 * and posts a result code to the main-thread handler, which shows a toast, returns ctmid and
 * ctmname, and finishes.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.midalor.androidversion.activity.ScannerActivity;
import com.midalor.androidversion.activity.ZxingScannerActivity;
import com.midalor.androidversion.entity.LandmarkBean;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.DecideUtils;
import com.midalor.androidversion.utils.ImageUtil;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.SPUtil;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.midalor.androidversion.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 新增客户
 */
public class AppendCustomerActivity extends Activity {
    private Button backButton;    //返回按钮
    //定位服务客户端
    private LocationClient mLocationClient;
    private Button addButton;    //保存按钮
    private Button okButton;    //确定按钮
    private Button scanButton;  //客户编码输入框后面的扫描按钮
    private EditText ctmCodeEditText;    //客户编码输入框
    private EditText etAreaInfo; //区域选择
    private EditText ctmNameEditText;    //客户名称输入框
    private EditText ctmAdrEditText;    //地址输入框
    private EditText ctmLinkmanEditText;    //联系人输入框
    private EditText ctmPhoneEditText;    //联系电话输入框
    private EditText ctmMemoEditText;    //备注输入框
    private ImageView iv_fujin;
    private TextView ctmLongitudeEditText;    //经度输入框
    private TextView ctmLatitudeEditText;    //纬度输入框
    private ImageView iv_appcamera;    //添加照片
    private Dialog dialog;
   /**
    * Request code for the barcode scanner screen. It must differ from the picker codes 1 to 5 and
    * the photo code 29 that onActivityResult also dispatches on; handler message code 12 belongs
    * to a separate numbering.
    */
   private static final int SCANACTIVITY_CODE = 12;
    private ListView lv;

    private EditText ctmKindEditText;    //客户类型输入框
    private EditText ctmLineEditText;    //线路输入框
    private EditText ctmPriceSysEditText;    //价格体系输入框
    private EditText buyerEditText; //客户经理
    /**
     * Opened from DatabaseManager in onCreate and released in onDestroy. It is used from both the
     * UI thread and the upload worker thread.
     */
    SQLiteDatabase mdb;
    private static final BufferedReader db = null;
    /**
     * Output of getColsInfo. In new mode it holds col,'value' pairs joined by semicolons; in edit
     * mode it holds a SQL set clause. saveToTmpForUpdate appends it directly to an update
     * statement.
     */
    private String colsInfoString;    //字段信息字符串
    /**
     * The worker copies colsInfoString here. On the edit path it is turned into a full update
     * statement before it is run.
     */
    String upDataString;    //上传字符串
    /**
     * Raw JSON text from the nearby-landmark request. It is written on a pool thread and read by
     * handler case 200.
     */
    private String result;
    private String upDataRtnString;    //上传返回字符串
    private MyAdapter myAdapter;
    /**
     * Landmarks from the last successful lookup. While the list is non-empty, tapping iv_fujin
     * reopens the list dialog instead of sending another request.
     */
    private List<LandmarkBean.Pois> pois;
    private CrashApplication publicValues;
    /**
     * Same directory as path below. Only this copy is saved and restored with the instance state;
     * file2 is built from path.
     */
    public String pictureSaveDir = Environment.getExternalStorageDirectory() + "/midalor";
    private String path = Environment.getExternalStorageDirectory() + "/midalor";
    /**
     * Set just before the camera starts, together with tpicturename. onActivityResult processes
     * the photo only when both are non-null. Both are saved in onSaveInstanceState so they survive
     * the activity being recreated while the camera is in front.
     */
    private String picturePath = null;
    private String tpicturename = null;
    /**
     * The photo file. The upload worker encodes and sends it only if it exists on disk.
     */
    private File file2;
    /**
     * In edit mode this comes from the ctmid extra. For a new customer the worker sets it to
     * max(id)+1 and may replace it with the id found by mobilecode after a server sync.
     */
    private String currtctmId;    //当前客户ID
    private ProgressDialog pd;    //滚动信息
    /**
     * Photo size option read from SPUtil, with "" as the default. PhotoTask applies it only when
     * its length is greater than 1.
     */
    private String img_zoom;
    /**
     * Filled from the "old" extra, defaulting to true. False switches the screen to editing an
     * existing customer.
     */
    private boolean isnewCtm = true;    //是否是新增客户
    /**
     * Outcome of inseToLocal: 1 when the transaction commits, -1 when it fails. The worker reports
     * success only when the value is greater than 0.
     */
    private long rtnLong = 0;
    boolean isPutCode = false;
    /**
     * Comes from the intent in edit mode. For a new customer inseToLocal replaces it with a
     * generated value, which is later used to find the server-side id.
     */
    String mobilecode = ""; // 手机串码
    /**
     * Replaced in onCreate by the application setting. Only this exact literal starts the system
     * camera; any other value starts MyCameraActivity.
     */
    private String takePhotoType = "系统相机";

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            switch (msg.what) {
                // Success reply to a server-side insert, sent by upDataToServer1 when the server
                // returns a positive id. The result extras are set before finishing so the caller
                // receives the customer's id and name.
                case 0:
                    if (!AppendCustomerActivity.this.isFinishing())
                        pd.cancel();
                    Toast.makeText(getApplicationContext(), "新增客户成功！", Toast.LENGTH_SHORT).show();
                    intent = new Intent();
                    intent.putExtra("ctmid", currtctmId);
                    intent.putExtra("ctmname", ctmNameEditText.getText().toString().trim());
                    // The caller receives result code 0 with the ctmid and ctmname extras. Every
                    // success branch below uses the same code.
                    setResult(0, intent);
                    inseToLocal(upDataRtnString, 2);
                    AppendCustomerActivity.this.finish();
                    break;
                case 1:
                    if (!AppendCustomerActivity.this.isFinishing())
                        pd.cancel();
                    Toast.makeText(getApplicationContext(), "获取接口数据失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    if (!AppendCustomerActivity.this.isFinishing())
                        pd.cancel();
                    Toast.makeText(getApplicationContext(), "获取服务器数据失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (!AppendCustomerActivity.this.isFinishing())
                        pd.cancel();
                    Toast.makeText(getApplicationContext(), "后台处理错误，新增客户失败！", Toast.LENGTH_SHORT).show();
                    break;
                // Success after a local edit. When the network answers a ping, customer data is
                // refreshed from the server; this runs on the main thread before the activity
                // finishes.
                case 4:
                    if (!AppendCustomerActivity.this.isFinishing())
                        pd.cancel();
                    Toast.makeText(getApplicationContext(), "修改客户信息成功！", Toast.LENGTH_SHORT).show();
                    if (NetworkUtils.isConnected() &&
                            NetworkUtils.isAvailableByPing()) {
                        pubUtils.isHaveVdrInfo(AppendCustomerActivity.this, publicValues, mdb); //获取客户资料信息
                    }
                    intent = new Intent();
                    intent.putExtra("ctmid", currtctmId);
                    intent.putExtra("ctmname", ctmNameEditText.getText().toString().trim());
                    setResult(0, intent);
                    AppendCustomerActivity.this.finish();
                    break;
                case 40:
                    if (!AppendCustomerActivity.this.isFinishing())
                        pd.cancel();
                    Toast.makeText(getApplicationContext(), "修改客户信息成功！", Toast.LENGTH_SHORT).show();
                    intent = new Intent();
                    intent.putExtra("ctmid", currtctmId);
                    intent.putExtra("ctmname", ctmNameEditText.getText().toString().trim());
                    setResult(0, intent);
                    AppendCustomerActivity.this.finish();
                    break;
                case 41:
                    if (!AppendCustomerActivity.this.isFinishing())
                        pd.cancel();
                    if (!AppendCustomerActivity.this.isFinishing())
                        Toast.makeText(getApplicationContext(), "修改客户信息失败！", Toast.LENGTH_SHORT).show();
                    break;
                // Shows a small preview of the saved photo. BitmapFactory rounds inSampleSize down
                // to a power of two, so 10 acts as 8: a 4000x3000 photo decodes to 500x375, and
                // RGB_565 stores 2 bytes per pixel.
                case 10:
                    FileInputStream fis = null;
                    Bitmap bitmap = null;
                    try {
                        fis = new FileInputStream(picturePath);
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inJustDecodeBounds = false;
                        opt.inSampleSize = 10;
                        opt.inPreferredConfig = Bitmap.Config.RGB_565;
                        opt.inInputShareable = true;
                        opt.inPurgeable = true;
                        bitmap = BitmapFactory.decodeStream(fis, null, opt);
                        iv_appcamera.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fis != null) {
                                fis.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 11:
                    if (!AppendCustomerActivity.this.isFinishing())
                        pd.cancel();
                    Toast.makeText(getApplicationContext(), "新增客户失败", Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    ToastUtil.showShort(AppendCustomerActivity.this, "图片处理异常");
                    break;
                case 110:
                    if (!AppendCustomerActivity.this.isFinishing())
                        pd.cancel();
                    Toast.makeText(getApplicationContext(), "新增客户成功！", Toast.LENGTH_SHORT).show();
                    intent = new Intent();
                    intent.putExtra("ctmid", currtctmId);
                    intent.putExtra("ctmname", ctmNameEditText.getText().toString().trim());
                    setResult(0, intent);
                    AppendCustomerActivity.this.finish();
                    break;
                case 101:
                    if (!AppendCustomerActivity.this.isFinishing())
                        pd.cancel();
                    Toast.makeText(getApplicationContext(), "此编码已存在，新增客户失败！", Toast.LENGTH_SHORT).show();
                    break;
                // result is non-null here only after ShowPoiRequest has filled it; a failed
                // request never posts code 200.
                case 200:
                    if (result != null) {
                        nearbylandmarksSetData(result);
                    }
                    break;
            }

        }
    };
    private TextView titleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title feature has to be requested before setContentView; the title layout is
        // then applied through setFeatureInt.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.appe_customer);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
        MobileApplication.getInstance().addActivity(this);
        Utils.init(this);
        mdb = DatabaseManager.getInstance().openDatabase();
        // publicValues must be set before initView, because initView reads the default price
        // system, vehicle lines and buyer from it.
        publicValues = (CrashApplication) getApplication();
        takePhotoType = publicValues.getTakePhotoType();

        // Order matters: initView finds the views that getIntentDate fills and initLisener
        // attaches listeners to. Any exception during setup closes the screen without a message.
        try {
            //初始化界面
            initView();
            //读取传入的数据
            getIntentDate();
            // 设置事件监听器
            initLisener();
            // 获取设置的图片压缩选项
            getSetImgWidthHeight();
        }catch (Exception e){
            finish();
        }
    }

    /**
     * 获取设置的图片压缩选项
     *
     */
    private void getSetImgWidthHeight() {
        // 图片压缩选项
        img_zoom = (String) SPUtil.get(
                this, "img_zoom", "");
    }

    /**
     * 获取Intent传送的数据
     */
    private void getIntentDate() {
        // 接收客户管理传来的参数
        final Intent intent = this.getIntent();
        // All extras are strings except salesman (int) and old (boolean). Missing extras come back
        // as null, and each lookup below checks for that.
        String ctmCode = intent.getStringExtra("ctmcode");
        currtctmId = intent.getStringExtra("ctmid");
        String ctmName = intent.getStringExtra("ctmname");
        String ctmPhone = intent.getStringExtra("ctmphone");
        String ctmLinkman = intent.getStringExtra("ctmlinkman");
        String ctmAdress = intent.getStringExtra("ctmadress");
        String ctmKind = intent.getStringExtra("ctmkind");
        String ctmLine = intent.getStringExtra("ctmline");
        String ctmPriceSys = intent.getStringExtra("ctmpricesys");
        String ctmMemo = intent.getStringExtra("ctmmemo");
        String ctmLon = intent.getStringExtra("ctmlon");
        String ctmLat = intent.getStringExtra("ctmlat");
        String area = intent.getStringExtra("area");
        mobilecode = intent.getStringExtra("mobilecode");

        // 是否允许录入客户编码
        isPutCode = pubUtils.getPermission(AppendCustomerActivity.this, "621", publicValues);
        // Permission "621" decides whether the code can be typed or scanned. Without it, both the
        // code field and the scan button are disabled.
        if (!isPutCode) {
            ctmCodeEditText.setFocusable(false);
            ctmCodeEditText.setEnabled(false);
            scanButton.setVisibility(View.GONE);
        }

        // If no salesman extra is given, the current buyer's id is used.
        int buyer = intent.getIntExtra("salesman", publicValues.getBuyerID());
        isnewCtm = intent.getBooleanExtra("old", true);
        String kindStr = "";
        String lineStr = "";
        String priceSysStr = "";
        // The manager's display name is looked up from peopleinfo by id. It is only shown in edit
        // mode.
        String buyerstr = pubUtils.sltGetFieldAsString(
                AppendCustomerActivity.this, "peopleinfo", "name",
                "id = ?", new String[]{buyer + ""});
        // A price system of null or "0" means none: the field text stays empty and the default tag
        // set in initView is kept.
        if (ctmPriceSys != null && !(ctmPriceSys.equals("0"))) {
            priceSysStr = pubUtils.sltGetFieldAsString(
                    AppendCustomerActivity.this, "PriceSystem", "NAME",
                    "ID = ?", new String[]{ctmPriceSys});
            ctmPriceSysEditText.setTag(ctmPriceSys);
        }

        // A line of null or "0" leaves lineStr empty, which makes the edit branch below set the
        // line tag to integer 0.
        if (ctmLine != null && !(ctmLine.equals("0"))) {
            String strSql = "SELECT NAME FROM VehicleLine WHERE Code<>'X' and UseState<>'02' and ID=" + ctmLine;
            lineStr = pubUtils.sltGetFieldAsString(
                    AppendCustomerActivity.this, "VehicleLine", "NAME",
                    "ID = ?", new String[]{ctmLine});
            ctmLineEditText.setTag(ctmLine);
        }
        // A kind of "0" becomes an empty string, so no kind name is shown and no tag is set.
        if (ctmKind != null) {
            if (!(ctmKind.equals("0"))) {
                kindStr = pubUtils.sltGetFieldAsString(
                        AppendCustomerActivity.this, "CustomerKind", "NAME",
                        "ID = ?", new String[]{ctmKind});
                ctmKindEditText.setTag(ctmKind);
            } else {
                ctmKind = "";
            }

        }
        // In edit mode the code, line, price system and manager are locked. This matches
        // getColsInfo's edit branch, which writes only name, address, linkman, phone, memo,
        // coordinates, area and kind.
        if (!isnewCtm) {
            ctmCodeEditText.setFocusable(false);
            ctmCodeEditText.setEnabled(false);
            scanButton.setVisibility(View.GONE);
            ctmCodeEditText.setText(ctmCode);
            ctmNameEditText.setText(ctmName);
            ctmLinkmanEditText.setText(ctmLinkman);
            ctmPhoneEditText.setText(ctmPhone);
            ctmMemoEditText.setText(ctmMemo);
            ctmKindEditText.setText(kindStr);
            ctmLineEditText.setFocusable(false);
            ctmLineEditText.setEnabled(false);
            ctmPriceSysEditText.setFocusable(false);
            ctmPriceSysEditText.setEnabled(false);
            buyerEditText.setFocusable(false);
            buyerEditText.setEnabled(false);
            //区域
            if (area != null && !(area.equals("0"))) {
                String areaStr = pubUtils.sltGetFieldAsString(
                        AppendCustomerActivity.this, "areainfo", "NAME",
                        "ID = ?", new String[]{area});
                etAreaInfo.setTag(area);
                etAreaInfo.setText(areaStr);
            }
            ctmLineEditText.setText(lineStr);
            // Gives the line field a tag even when it has no name, so later getTag() calls on it
            // do not return null.
            if (lineStr.equals("")) {
                ctmLineEditText.setTag(0);
            }
            ctmPriceSysEditText.setText(priceSysStr);
            ctmAdrEditText.setText(ctmAdress);
            ctmLongitudeEditText.setText(ctmLon);
            ctmLatitudeEditText.setText(ctmLat);
            titleTextView.setText("修改客户信息");
            buyerEditText.setText(buyerstr);
            // The tag holds an int here but a String after a picker result or a state restore;
            // readers only call toString() on it.
            buyerEditText.setTag(buyer);
        }

    }

    /**
     * 初始化界面
     */
    private void initView() {
        backButton = ((Button) findViewById(R.id.header_left_tv));
        titleTextView = ((TextView) findViewById(R.id.header_text));
        titleTextView.setText("新增客户");
        addButton = ((Button) findViewById(R.id.header_right_tv));
        ctmCodeEditText = ((EditText) findViewById(R.id.etCustomerCode));
        ctmNameEditText = ((EditText) findViewById(R.id.etCustomerName));
        ctmAdrEditText = ((EditText) findViewById(R.id.etCustomerAdr));
        ctmLinkmanEditText = ((EditText) findViewById(R.id.etLinkman));
        ctmPhoneEditText = ((EditText) findViewById(R.id.etCustomerPhone));
        ctmMemoEditText = ((EditText) findViewById(R.id.etMemo));
        iv_fujin = (ImageView) findViewById(R.id.iv_fujin);
        ctmLatitudeEditText = ((TextView) findViewById(R.id.etCtmLatitude));
        ctmLongitudeEditText = ((TextView) findViewById(R.id.etCtmLongitude));
        iv_appcamera = ((ImageView) findViewById(R.id.iv_appcamera));
        okButton = ((Button) findViewById(R.id.btnOK));
        scanButton = ((Button) findViewById(R.id.btnScancode));
        ctmKindEditText = (EditText) findViewById(R.id.etCustomerKind);
        ctmLineEditText = (EditText) findViewById(R.id.etCustomerLine);
        ctmPriceSysEditText = (EditText) findViewById(R.id.etCustomerprice);

        //新增客户时的默认价格体系
        int pricetype = publicValues.getAppendCtmPriceSys();
        // Maps the application's default price setting (0 to 3) to price system tag ids 1 to 4.
        // For example, setting 2 sets tag 3 with the matching label. Any other value leaves the
        // field empty and without a tag.
        switch (pricetype) {
            case 0:
                ctmPriceSysEditText.setText("末次售价");
                ctmPriceSysEditText.setTag(1);
                break;
            case 1:
                ctmPriceSysEditText.setText("档案批发价");
                ctmPriceSysEditText.setTag(2);
                break;
            case 2:
                ctmPriceSysEditText.setText("档案零售价");
                ctmPriceSysEditText.setTag(3);
                break;
            case 3:
                ctmPriceSysEditText.setText("进价");
                ctmPriceSysEditText.setTag(4);
                break;
        }

        //默认线路 (有多个线路 默认显示第一个)
        if (publicValues.getVehicleLines().length() > 0) {
            // Only the first id of the comma-separated list is used. For "7,9" the query reads "id
            // in(7)" and the tag becomes "7".
            String Name = pubUtils.sltGetFieldAsString(AppendCustomerActivity.this, "VehicleLine", "name", "id in(" + publicValues.getVehicleLines().split(",")[0] + ")", null);

            ctmLineEditText.setText(Name);
            ctmLineEditText.setTag(publicValues.getVehicleLines().split(",")[0]);
        }

        //初始化百度定位
        mLocationClient = new LocationClient(getApplicationContext());
        /**注册定位监听器*/
        MyLocationListener locationListener = new MyLocationListener();
        // The listener fills fields only in new mode. With a 500 ms scan span, location callbacks
        // keep arriving until ShowXYDialog or onDestroy stops the client. Coordinates use the
        // bd09ll type, and address details are requested so pubUtils.getAddress has data.
        mLocationClient.registerLocationListener(locationListener);

        //初始化定位参数
        LocationClientOption option = new LocationClientOption();
        //高精度定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //设置坐标类型
        option.setCoorType("bd09ll");
        //设置定位时间间隔
        option.setScanSpan(500);
        //设置需要地址信息
        option.setIsNeedAddress(true);
        //设置定位参数
        mLocationClient.setLocOption(option);
        //启动定位
        mLocationClient.start();

        //客户经理默认为自己
        buyerEditText = (EditText) findViewById(R.id.etbuyer);
        // The manager defaults to the current buyer. The tag holds the buyer id and is later
        // written as the salesman column.
        buyerEditText.setText(publicValues.getBuyerName());
        buyerEditText.setTag(publicValues.getBuyerID());
        etAreaInfo = (EditText) findViewById(R.id.etArea);

        // Without permission 893 the price system cannot be picked and keeps its default from the
        // switch above.
        if (!pubUtils.isGetData(AppendCustomerActivity.this, publicValues, 893)) {
            ctmPriceSysEditText.setEnabled(false);
            ctmPriceSysEditText.setFocusable(false);
        }
    }

    private void initLisener() {
        // 监听区域
        etAreaInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到区域选择界面
                Intent intent = new Intent(AppendCustomerActivity.this, ChoseStoreActivity1.class);
                intent.putExtra("chosetype", 6);
                AppendCustomerActivity.this.startActivityForResult(intent, 5);
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppendCustomerActivity.this.finish();
            }
        });
        // The header save button and the bottom OK button run the same save path.
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                upDataToServer();
            }
        });
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                upDataToServer();
            }
        });
        // 客户编码扫描按钮（扫描器扫描）
        scanButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // 根据系统参数数值,显示内置扫描还是外置扫描
                if (publicValues.getScannerCode() == 0) {
                    intent.setClass(getApplicationContext(), ScannerActivity.class);
                } else {
                    intent.setClass(getApplicationContext(), ZxingScannerActivity.class);
                }
                intent.putExtra("isentershop", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANACTIVITY_CODE);
            }
        });
        // 客户类型扫描按钮
        ctmKindEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到客户类型选择界面
                Intent intent = new Intent();
                intent.setClassName(AppendCustomerActivity.this, "com.midalor.androidversion.ChoseStoreActivity1");
                intent.putExtra("chosetype", 2);
                startActivityForResult(intent, 1);
            }
        });
        // 线路扫描按钮
        ctmLineEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 跳转到线路
                Intent intent = new Intent();
                intent.setClassName(AppendCustomerActivity.this, "com.midalor.androidversion.ChoseStoreActivity1");
                intent.putExtra("chosetype", 3);
                startActivityForResult(intent, 2);
            }
        });
        // 价格体系扫描按钮
        ctmPriceSysEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 跳转到价格体系类型选择界面
                Intent intent = new Intent(AppendCustomerActivity.this, ChoseStoreActivity1.class);
                intent.putExtra("chosetype", 5);
                startActivityForResult(intent, 3);
            }
        });
        // 客户经理扫描按钮
        buyerEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 跳转到客户经理类型选择界面
                Intent intent = new Intent(AppendCustomerActivity.this, ChoseBuyerActivity.class);
                // 代表是在新增客户界面传过去的，只能选择自己
                intent.putExtra("addtm", 6);
                startActivityForResult(intent, 4);
            }
        });

        iv_fujin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates come from the longitude and latitude text fields. These are empty
                // until the first location fix or a landmark choice.
                if (pois==null||pois.size()<1){
                    startthread();
                }else {
                    ShowXYDialog(pois);
                }

            }

            private void startthread() {
                // The HTTP request must not run on the main thread, so it goes to the pool.
                // ShowPoiRequest rethrows IOException as RuntimeException, which is caught here
                // and turned into a toast on the UI thread.
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ShowPoiRequest(pubUtils.getdouble(ctmLongitudeEditText.getText().toString()), pubUtils.getdouble(ctmLatitudeEditText.getText().toString()));
                        } catch (Exception e) {
                            AppendCustomerActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort(AppendCustomerActivity.this, "获取附近位置失败");
                                }
                            });
                        }
                    }
                });
            }
        });

        // 点击添加照片
        iv_appcamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The customer name is required first because it becomes part of the photo file
                // name and the watermark.
                if (TextUtils.isEmpty(ctmNameEditText.getText())) {
                    ToastUtil.showShort(AppendCustomerActivity.this, "未添加客户名称");
                } else {
                    // When the app takes its dates from the server and there is no internet,
                    // taking a photo is refused before any file name is built.
                    if ((publicValues.IsGetServerDate()) && !(NetworkUtils.getIsInterNet())) {
                        ToastUtil.showShort(AppendCustomerActivity.this, "网络不通,请联网后重试");
                        return;
                    }
                    //确保图片保存目录存在
                    File path = new File(pictureSaveDir);
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    // The file name is buyer name, customer name and a timestamp joined by
                    // underscores. For buyer A, customer B and timestamp T it is A_B_T.jpg. With
                    // permission 150 the timestamp comes from the server, otherwise from the local
                    // clock.
                    file2 = new File(AppendCustomerActivity.this.path, publicValues.getBuyerName() + "_" + ctmNameEditText.getText().toString() + "_"
                            + (pubUtils.getPermission(AppendCustomerActivity.this, "150", publicValues) ? // 拍照时间服务端校验
                            httpConn.getServerTime(publicValues, "yyyymmddhh24miss")
                            : pubUtils.getCurrTime(null))
                            + ".jpg");
                    // The path and name are stored before the camera starts so that
                    // onActivityResult and the saved instance state can find the file.
                    picturePath = file2.getPath();
                    tpicturename = file2.getName();
                    if (DecideUtils.isCameraUseable(getApplicationContext())) {
                        if (takePhotoType.equals("系统相机")) {
                            if (Build.VERSION.SDK_INT < 24) {
                                try {
                                    Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file2));
                                    startActivityForResult(intent2, 29);
                                } catch (Exception e) {
                                    ToastUtil.showShort(getApplicationContext(), "请确定系统相机能否正常使用");
                                }
                            } else {
                                try {
                                    Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    //7.0及以上通过FileProvider提供文件Uri
                                    Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file2);
                                    intent2.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    startActivityForResult(intent2, 29);
                                } catch (Exception e) {
                                    ToastUtil.showShort(getApplicationContext(), "请确定系统相机能否正常使用");
                                }
                            }
                        } else {
                            // 启动自己内置的相机
                            Intent intent2 = new Intent(AppendCustomerActivity.this, MyCameraActivity.class);
                            intent2.putExtra("path", picturePath);
                            startActivityForResult(intent2, 29);
                        }

                    } else {
                        ToastUtil.showShort(AppendCustomerActivity.this, "没有拍照权限!");
                    }

                }
            }
        });

    }

    /**
     * 接收activity的返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle = null;
        // Picker screens return "id,name" in one extra. For "15,Retail" the tag becomes "15" and
        // the text "Retail". Cancelled pickers return null data, so the fields are left unchanged.
        if (data != null) {
            if (requestCode == 1) {
                String[] str = data.getStringExtra("storeinfo").split("\\,");
                ctmKindEditText.setTag(str[0].toString().trim());
                ctmKindEditText.setText(str[1].toString().trim());
            } else if (requestCode == 2) {
                String[] str = data.getStringExtra("storeinfo").split("\\,");
                ctmLineEditText.setTag(str[0].toString().trim());
                ctmLineEditText.setText(str[1].toString().trim());
            } else if (requestCode == 3) {
                String[] str = data.getStringExtra("storeinfo").split("\\,");
                ctmPriceSysEditText.setTag(str[0].toString().trim());
                ctmPriceSysEditText.setText(str[1].toString().trim());
            } else if (requestCode == 4) {
                String[] str = data.getStringExtra("buyerinfo").split("\\,");
                buyerEditText.setTag(str[0].toString().trim());
                buyerEditText.setText(str[1].toString().trim());
            }
            else if (requestCode == 5) {
                //区域信息
                String[] str = data.getStringExtra("storeinfo").split("\\,");
                etAreaInfo.setTag(str[0].toString().trim());
                etAreaInfo.setText(str[1].toString().trim());
            }
            else if (requestCode == SCANACTIVITY_CODE) {
                // The scanner result replaces whatever was typed in the code field.
                bundle = data.getExtras();
                ctmCodeEditText.setText(bundle.getString("result"));
            }
        }
        // This check sits outside the null-data test because a camera given EXTRA_OUTPUT writes to
        // the file and can return null data. Only RESULT_OK is handled.
        if (requestCode == 29 && resultCode == AppendCustomerActivity.RESULT_OK) {
            //设置拍照图片适配方式
            iv_appcamera.setScaleType(ScaleType.FIT_XY);
            // 压缩并显示处理照片
            if (picturePath != null && tpicturename != null) {
                // 图片过大  压缩照片
                dealPhotoFile(picturePath);
            } else {
                Toast.makeText(AppendCustomerActivity.this, "照片保存异常，请重试！", Toast.LENGTH_SHORT).show();
            }
            // 长按照片放大
            iv_appcamera.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    startActivity(new Intent(AppendCustomerActivity.this, PhotoZoomActivity.class).putExtra("photo_path", picturePath));
                    return true;
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理照片并保存
     *
     * @param path
     */
    private void dealPhotoFile(final String path) {

        // Compression is handed to ImageUtil together with the handler, the file path and the
        // address, a label, the customer name and the operator name.
        ImageUtil.CompressImage(handler, path, AppendCustomerActivity.this, new String[]{"0", ctmAdrEditText.getText().toString().trim(), "新增客户", ctmNameEditText.getText().toString().trim(), publicValues.getOperatorName()}, publicValues);
    }

    /**
     * Shrinks the photo file in place, draws customer, operator, time and address text onto it,
     * rewrites it as JPEG, and then posts code 10 so the preview reloads.
     */
    private class PhotoTask extends Thread {
        private boolean isFinished;
        private String file;

        public PhotoTask(String file) {
            this.file = file;
        }

        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            Bitmap bitmap = null;
            BufferedOutputStream bos = null;

            try {
                // 获取指定路径的图片的位图
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the image size, without allocating pixels, to work out the scale.
                options.inJustDecodeBounds = true;
                options.inPurgeable = true;
                options.inInputShareable = true;
                BitmapFactory.decodeFile(file, options);

                //此处用来计算图片的质量
                float scale = 0;
                // By default the longest side is scaled to 1024. For a 4000x3000 photo, scale =
                // 4000 / 1024 ≈ 3.906.
                scale = (options.outHeight > options.outWidth ? options.outHeight : options.outWidth) / 1024f;

                //按设置的压缩选项调整缩放比例
                if (img_zoom.length() > 1) {
                    int maxSide = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;
                    if (img_zoom.equals("原图")) {
                        scale = maxSide / 2560f;
                    } else if (img_zoom.equals("2倍压缩")) {
                        scale = maxSide / 2048f;
                    }
                }

                //防止图片像素太小
                if (scale < 1)
                    scale = 1.0f;

                // With scale 3.906 a 4000x3000 photo becomes 1024x768. Images smaller than the
                // target keep scale 1 and their own size.
                int targetWidth = (int) (options.outWidth / scale);
                int targetHeight = (int) (options.outHeight / scale);
                // 创建位图，设置位图质量
                bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setDither(true);
                options.inJustDecodeBounds = false;
                Bitmap tmpBitmap = BitmapFactory.decodeFile(file);
                // The full-size decode is resized only when scale is above 1; otherwise it is
                // drawn at its original size.
                if (scale > 1f) {
                    tmpBitmap = Bitmap.createScaledBitmap(tmpBitmap, targetWidth, targetHeight, true);
                }
                // 这里绘图，向bitmap写入要添加的水印文字
                canvas.drawBitmap(tmpBitmap, 0, 0, paint);
                // The temporary bitmap is freed right after it is drawn, because it can be far
                // larger than the target bitmap.
                if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                    tmpBitmap.recycle();
                    tmpBitmap = null;
                    System.gc();
                }

                // Red 32 px text. An empty customer name or address gives an empty string, so that
                // line is drawn as nothing.
                Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);//创建画笔
                paint2.setTextSize(32);//字体大小
                paint2.setTypeface(Typeface.DEFAULT);//默认字体类型
                paint2.setColor(Color.RED);//水印字体颜色
                String cust = ctmNameEditText.getText().toString().trim().equals("") ? "" : "客户：" + ctmNameEditText.getText().toString().trim();//客户
                String person = "拍摄人:" + publicValues.getOperatorName();//拍摄人
                String time = (pubUtils.getPermission(AppendCustomerActivity.this, "150", publicValues) ? "时间:" + httpConn.getServerTime(publicValues, "yyyy-mm-dd hh24:mi:ss") : "时间:" + pubUtils.getCurrTime("yyyy-MM-dd HH:mm:ss"));// 时间
                String address = ctmAdrEditText.getText().toString().trim().equals("") ? "" : "地址：" + ctmAdrEditText.getText().toString().trim();//拍摄地点
                // The text block's left edge is placed so that the longer of the address and time
                // lines ends 10 px from the right edge, capped at the image width. For width 1024
                // and text width 400, bw = 614. The four lines sit 36 px apart, with the lowest
                // baseline 36 px above the bottom.
                float length=paint2.measureText(address)>paint2.measureText(time)?paint2.measureText(address):paint2.measureText(time);
                length=targetWidth<length?targetWidth:length;//文字的长度
                float bw = targetWidth  - length - 10;//水印字体间隔

                canvas.drawText(cust, bw, targetHeight - 144, paint2);
                canvas.drawText(person, bw, targetHeight - 108, paint2);
                canvas.drawText(time, bw, targetHeight - 72, paint2);
                canvas.drawText(address, bw, targetHeight - 36, paint2);
                bos = new BufferedOutputStream(new FileOutputStream(file));
                //压缩质量随缩放比例降低，最高80
               scale = 100 / scale;
                if (scale > 80) {
                    scale = 80;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, (int) scale, bos);
                bos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = 12;
                handler.sendMessage(msg);
            } finally {
                // The finally block posts code 10 whether compression worked or not. obtainMessage
                // returns a pooled message, so a fresh copy is sent and the msg that may already
                // be queued with code 12 is not changed.
                isFinished = true;
                try {
                    // 关闭流
                    if (bos != null) {
                        bos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                    System.gc();
                }
                msg.what = 10;
                if (handler.obtainMessage(msg.what, msg.obj) != null) {
                    Message msg2 = new Message();
                    msg2.what = msg.what;
                    msg2.obj = msg.obj;
                    handler.sendMessage(msg2);
                } else {
                    handler.sendMessage(msg);
                }

            }
        }
    }


    /**
     * 停止定位并关闭数据库
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location callbacks so they do not write into views of a destroyed activity, and
        // releases the database opened in onCreate.
        mLocationClient.stop();
        DatabaseManager.getInstance().closeDatabase();
        System.gc();
    }

    /**
     * 向bundle里保存信息
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // EditText text is restored by its own view state, but view tags are not. The picture
        // fields and each lookup tag are therefore saved here, the tags only when the field shows
        // a name.
        outState.putString("picturePath", picturePath);
        outState.putString("tpicturename", tpicturename);
        outState.putString("pictureSaveDir", pictureSaveDir);
        if (ctmKindEditText.getText().toString().trim().length() > 0) {
            outState.putString("kind", ctmKindEditText.getTag().toString());
        }
        if (ctmLineEditText.getText().toString().trim().length() > 0) {
            outState.putString("line", ctmLineEditText.getTag().toString());
        }
        if (ctmPriceSysEditText.getText().toString().trim().length() > 0) {
            outState.putString("pricesys", ctmPriceSysEditText.getTag().toString());
        }
        if (buyerEditText.getText().toString().trim().length() > 0) {
            outState.putString("buyer", buyerEditText.getTag().toString());
        }
        if(etAreaInfo.getText().toString().trim().length() > 0){
            outState.putString("area", etAreaInfo.getTag().toString());
        }

    }

    /**
     * 恢复保存的相关信息
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the photo path so a camera result delivered after recreation still finds its
        // file. Tags come back as Strings whatever type they had before.
        picturePath = savedInstanceState.getString("picturePath");
        tpicturename = savedInstanceState.getString("tpicturename");
        pictureSaveDir = savedInstanceState.getString("pictureSaveDir");

        String string = null;
        string = savedInstanceState.getString("kind");
        if (string != null) {
            ctmKindEditText.setTag(string);
        }
        string = savedInstanceState.getString("line");
        if (string != null) {
            ctmLineEditText.setTag(string);
        }
        string = savedInstanceState.getString("pricesys");
        if (string != null) {
            ctmPriceSysEditText.setTag(string);
        }
        string = savedInstanceState.getString("buyer");
        if (string != null) {
            buyerEditText.setTag(string);
        }

        string = savedInstanceState.getString("area");
        if (string != null) {
            etAreaInfo.setTag(string);
        }
    }

    /**
     * 检查输入是否符合标准
     *
     * @return
     */
    private boolean checkInput() {
        // 允许录入编码时，编码必填
        if (isPutCode && TextUtils.isEmpty(ctmCodeEditText.getText())) {
            Toast.makeText(this, "编码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Checks run in this order: code (required only with permission 621), at most 20
        // characters, no CJK; name at most 50; phone required, at most 20; linkman required, at
        // most 25. The first failure shows a toast and returns false.
        if (ctmCodeEditText.getText().toString().trim().length() > 20) {
            Toast.makeText(this, "编码长度不能大于20", Toast.LENGTH_SHORT).show();
            return false;
        }
        String input = ctmCodeEditText.getText().toString().trim();
        // Matches any character in the CJK range U+4E00 to U+9FA5, so a code such as A1 passes and
        // any code containing a Chinese character is rejected.
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher m = p.matcher(input);
        if (m.find()) {
            Toast.makeText(this, "编码不能包含中文字符", Toast.LENGTH_SHORT).show();
            return false;
        }
        // TextUtils.isEmpty looks at the untrimmed text, so a name made only of spaces passes this
        // check and later trims to an empty string.
        if (TextUtils.isEmpty(ctmNameEditText.getText())) {
            Toast.makeText(this, "名称不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (ctmNameEditText.getText().toString().trim().length() > 50) {
            Toast.makeText(this, "名称太长", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 电话和联系人为必输项
        if (TextUtils.isEmpty(ctmPhoneEditText.getText())) {
            Toast.makeText(this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (ctmPhoneEditText.getText().toString().trim().length() > 20) {
            Toast.makeText(this, "请添写有效的联系电话", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(ctmLinkmanEditText.getText())) {
            Toast.makeText(this, "联系人不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (ctmLinkmanEditText.getText().toString().trim().length() > 25) {
            Toast.makeText(this, "联系人名称太长", Toast.LENGTH_SHORT).show();
            return false;
        }

        // A new customer's name must not already exist in either the main table or the temporary
        // table. In edit mode this check is skipped, so the name can stay as it is.
        if (isnewCtm) {
            String ctm_name = ctmNameEditText.getText().toString().trim();
            int count = pubUtils.sltGetFieldAsInteger(AppendCustomerActivity.this, "vdr_ctm_info", "ifnull(count(*),0)", "name =? ", new String[]{ctm_name});
            int tmp_count = pubUtils.sltGetFieldAsInteger(AppendCustomerActivity.this, "tmp_vdr_ctm_info", "ifnull(count(*),0)", "name =? ", new String[]{ctm_name});
            if (count > 0 || tmp_count > 0) {
                Toast.makeText(this, "该客户已存在", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * 获得字段信息字符串
     *
     * @return
     */
    private String getColsInfo() {
        // Returns null when validation fails, and upDataToServer then stops. In new mode the
        // result looks like name,'Shop';phone,'123'; in edit mode like  set name='Shop', phone
        // ='123' with single quotes doubled.
        String strReturn = "";
        if (!checkInput())
            return null;

        // 如果为新增客户
        if (isnewCtm) {
            // The name is the only required field handled first, so it normally opens the string
            // and every later field takes the semicolon-appending branch.
            if (ctmNameEditText.getText().toString().trim().length() > 0) {
                strReturn = "name,'" + ctmNameEditText.getText().toString().trim() + "'";
            }
            if (ctmAdrEditText.getText().toString().trim().length() > 0) {
                if (strReturn.length() > 0) {
                    // 地址最长取100个字符
                    strReturn += ";address,'" + (ctmAdrEditText.getText().toString().trim().length() > 100 ? ctmAdrEditText.getText().toString().trim().substring(0, 100) : ctmAdrEditText.getText().toString().trim()) + "'";
                } else {
                    strReturn = "address,'" + (ctmAdrEditText.getText().toString().trim().length() > 100 ? ctmAdrEditText.getText().toString().trim().substring(0, 100) : ctmAdrEditText.getText().toString().trim()) + "'";
                }
            }
            if (ctmLinkmanEditText.getText().toString().trim().length() > 0) {
                if (strReturn.length() > 0) {
                    strReturn += ";linkman,'" + ctmLinkmanEditText.getText().toString().trim() + "'";
                } else {
                    strReturn = "linkman,'" + ctmLinkmanEditText.getText().toString().trim() + "'";
                }
            }
            if (ctmPhoneEditText.getText().toString().trim().length() > 0) {
                if (strReturn.length() > 0) {
                    strReturn += ";phone,'" + ctmPhoneEditText.getText().toString().trim() + "'";
                } else {
                    strReturn = "phone,'" + ctmPhoneEditText.getText().toString().trim() + "'";
                }
            }
            if (ctmMemoEditText.getText().toString().trim().length() > 0) {
                if (strReturn.length() > 0) {
                    strReturn += ";memo,'" + ctmMemoEditText.getText().toString().trim() + "'";
                } else {
                    strReturn = "memo,'" + ctmMemoEditText.getText().toString().trim() + "'";
                }
            }
            if (ctmCodeEditText.getText().toString().trim().length() > 0) {
                if (strReturn.length() > 0) {
                    // In the appending branch the code is passed through filtration, which removes
                    // characters matching the errotext pattern.
                    strReturn += ";code,'" + filtration(ctmCodeEditText.getText().toString().trim()) + "'";
                } else {
                    strReturn = "code,'" + ctmCodeEditText.getText().toString().trim() + "'";
                }
            }
            // 增加经纬度功能
            if (ctmLongitudeEditText.getText().toString().trim().length() > 0) {
                if (strReturn.length() > 0) {
                    strReturn += ";longitude,'" + ctmLongitudeEditText.getText().toString().trim() + "'";
                } else {
                    strReturn = "longitude,'" + ctmLongitudeEditText.getText().toString().trim() + "'";
                }
            }
            if (ctmLatitudeEditText.getText().toString().trim().length() > 0) {
                if (strReturn.length() > 0) {
                    strReturn += ";latitude,'" + ctmLatitudeEditText.getText().toString().trim() + "'";
                } else {
                    strReturn = "latitude,'" + ctmLatitudeEditText.getText().toString().trim() + "'";
                }
            }
            //增加线路信息（非必填）
            if (ctmLineEditText.getText().toString().trim().length() > 0) {
                // If the line field shows a name but has no tag, getTag() throws and line '0' is
                // stored instead.
                if (strReturn.length() > 0) {
                    try {
                        strReturn += ";vehicleline,'" + ctmLineEditText.getTag().toString().trim() + "'";
                    } catch (Exception e) {
                        strReturn += ";vehicleline,'0'";
                    }
                } else {
                    strReturn = "vehicleline,'0'";
                    try {
                        strReturn = "vehicleline,'" + ctmLineEditText.getTag().toString().trim() + "'";
                    } catch (Exception e) {
                    }
                }
            }
            // 增加客户类型信息
            if (ctmKindEditText.getText().toString().trim().length() > 0) {
                if (strReturn.length() > 0) {
                    strReturn += ";customerkind,'" + ctmKindEditText.getTag().toString().trim() + "'";
                } else {
                    strReturn = "customerkind,'" + ctmKindEditText.getTag().toString().trim() + "'";
                }
            }
            // 增加价格体系信息
            if (ctmPriceSysEditText.getText().toString().trim().length() > 0) {
                if (strReturn.length() > 0) {
                    strReturn += ";pricesystem,'" + ctmPriceSysEditText.getTag().toString().trim() + "'";
                } else {
                    strReturn = "pricesystem,'" + ctmPriceSysEditText.getTag().toString().trim() + "'";
                }
            }
            // 增加客户经理信息
            if (buyerEditText.getText().toString().trim().length() > 0) {
                if (strReturn.length() > 0) {
                    strReturn += ";salesman,'" + buyerEditText.getTag().toString().trim() + "'";
                } else {
                    strReturn = "salesman,'" + buyerEditText.getTag().toString().trim() + "'";
                }
            }
            // 增加区域信息
            if (etAreaInfo.getText().toString().trim().length() > 0) {
                if (strReturn.length() > 0) {
                    strReturn += ";area,'" + etAreaInfo.getTag().toString().trim() + "'";
                } else {
                    strReturn = "area,'" + etAreaInfo.getTag().toString().trim() + "'";
                }
            }
        } else {
            // The leading space matters: the worker prepends "update vdr_ctm_info" directly,
            // giving update vdr_ctm_info set name='A' ... where id = ?.
            if (ctmNameEditText.getText().toString().trim().length() > 0) {
                strReturn = " set name='" + escapeSql(ctmNameEditText.getText().toString().trim()) + "'";
            }
            if (ctmAdrEditText.getText().toString().trim().length() > 0) {
                if (strReturn.length() > 0) {
                    // 地址最长取100个字符
                    strReturn += ", address='" + escapeSql(ctmAdrEditText.getText().toString().trim().length() > 100 ? ctmAdrEditText.getText().toString().trim().substring(0, 100) : ctmAdrEditText.getText().toString().trim()) + "'";
                } else {
                    strReturn = "set address = '" + escapeSql(ctmAdrEditText.getText().toString().trim().length() > 100 ? ctmAdrEditText.getText().toString().trim().substring(0, 100) : ctmAdrEditText.getText().toString().trim()) + "'";
                }
            }
            if (ctmLinkmanEditText.getText().toString().trim().length() > 0) {
                if (strReturn.length() > 0) {
                    strReturn += ",linkman='" + escapeSql(ctmLinkmanEditText.getText().toString().trim()) + "'";
                } else {
                    strReturn = "set linkman='" + escapeSql(ctmLinkmanEditText.getText().toString().trim()) + "'";
                }
            }
            if (ctmPhoneEditText.getText().toString().trim().length() > 0) {
                if (strReturn.length() > 0) {
                    strReturn += ", phone ='" + escapeSql(ctmPhoneEditText.getText().toString().trim()) + "'";
                } else {
                    strReturn = "set phone='" + escapeSql(ctmPhoneEditText.getText().toString().trim()) + "'";
                }
            }
            if (ctmMemoEditText.getText().toString().trim().length() > 0) {
                if (strReturn.length() > 0) {
                    strReturn += ", memo='" + escapeSql(ctmMemoEditText.getText().toString().trim()) + "'";
                } else {
                    strReturn = "set memo='" + escapeSql(ctmMemoEditText.getText().toString().trim()) + "'";
                }
            }
            if (ctmLongitudeEditText.getText().toString().trim().length() > 0) {
                if (strReturn.length() > 0) {
                    strReturn += ",longitude='" + escapeSql(ctmLongitudeEditText.getText().toString().trim()) + "'";
                } else {
                    strReturn = "set longitude= '" + escapeSql(ctmLongitudeEditText.getText().toString().trim()) + "'";
                }
            }
            if (ctmLatitudeEditText.getText().toString().trim().length() > 0) {
                if (strReturn.length() > 0) {
                    strReturn += ",latitude='" + escapeSql(ctmLatitudeEditText.getText().toString().trim()) + "'";
                } else {
                    strReturn = "set latitude='" + escapeSql(ctmLatitudeEditText.getText().toString().trim()) + "'";
                }
            }

            // 增加区域信息
            if (etAreaInfo.getText().toString().trim().length() > 0) {
                if (strReturn.length() > 0) {
                    strReturn += ",area='" + escapeSql(etAreaInfo.getTag().toString().trim()) + "'";
                } else {
                    strReturn = "set area='" + escapeSql(etAreaInfo.getTag().toString().trim()) + "'";
                }
            }
            // 增加客户类型信息
            if (ctmKindEditText.getText().toString().trim().length() > 0) {
                if (strReturn.length() > 0) {
                    strReturn += ",customerkind='" + escapeSql(ctmKindEditText.getTag().toString().trim()) + "'";
                } else {
                    strReturn = "set customerkind='" + escapeSql(ctmKindEditText.getTag().toString().trim()) + "'";
                }
            }

        }
        // Returns an empty string, not null, if every field is empty. That happens only in edit
        // mode, because checkInput requires a name.
        return strReturn;
    }

    /**
     * 数据加载到本地
     *
     * @param inety 0为新增客户，1本地更新，2更新后返回id后本地插入
     */
    private void inseToLocal(String id, int inety) {
        // Mode 0 creates a new mobilecode from the current milliseconds followed by the terminal
        // number; for 12345 and T1 it is 12345T1. Empty line, kind and price system fields are
        // stored as 0, and an empty area as an empty string.
        String strToRtn = "";
        Object area = "";
        Object kind = 0;
        //线路、类型、价格体系未填写时取0
        if (inety == 0 || inety == 1) {
            if (inety == 0) {
                mobilecode = System.currentTimeMillis() + publicValues.getTerminalNo();
            }

            strToRtn = "(id,name,address,linkman,phone,code,memo,longitude,latitude,vehicleline,customerkind,pricesystem,salesman,mobilecode,isvdr_ctm,area) values ('" + id
                    + "','" + escapeSql(ctmNameEditText.getText().toString()) + "','" + escapeSql(ctmAdrEditText.getText().toString()) + "','" + escapeSql(ctmLinkmanEditText.getText().toString())
                    + "','" + escapeSql(ctmPhoneEditText.getText().toString()) + "','" + escapeSql(ctmCodeEditText.getText().toString()) + "','" + escapeSql(ctmMemoEditText.getText().toString())
                    + "','" + ctmLongitudeEditText.getText().toString() + "','" + ctmLatitudeEditText.getText().toString() + "','" + (ctmLineEditText.getText().toString().trim().length() > 0 ? ctmLineEditText.getTag().toString() : kind) + "','" + (ctmKindEditText.getText().toString().trim().length() > 0 ? ctmKindEditText.getTag().toString() : kind) + "','"
                    + (ctmPriceSysEditText.getText().toString().trim().length() > 0 ? ctmPriceSysEditText.getTag().toString() : kind) + "','" + buyerEditText.getTag().toString() + "','" + mobilecode + "','" + 1 + "','" + (etAreaInfo.getText().toString().trim().length() > 0 ? etAreaInfo.getTag() : area) + "')";
        }

        // All writes share one transaction: any exception rolls back every insert and sets rtnLong
        // to -1. Mode 1 first removes the existing row so the insert does not duplicate the id.
        mdb.beginTransaction();
        try {
            if (inety == 1) {
                mdb.delete("vdr_ctm_info", "id = ?", new String[]{id});
            }
            mdb.execSQL("insert into vdr_ctm_info " + strToRtn);
            mdb.execSQL("insert into tmp_vdr_ctm_info " + strToRtn);
            // The line tag is inserted without quotes, so it has to be a number. The 0 tag set in
            // getIntentDate or the default line tag satisfies this.
            mdb.execSQL("insert into customer_vehicleline (customerid,shopcode,vehicleline,mobilecode)values(" + id + ",'" + escapeSql(ctmCodeEditText.getText().toString())
                    + "'," + ctmLineEditText.getTag() + ",'" + mobilecode + "')");
            mdb.setTransactionSuccessful();
            rtnLong = 1;
        } catch (Exception e) {
            rtnLong = -1;
        } finally {
            if (mdb != null) {
                mdb.endTransaction();
            }
        }


    }

    /**
     * 把拍摄的图片信息保存到表
     *
     * @param buyerDate 客户经理上传日期
     */
    private void saveImage(String picType, String buyerDate) {
        // The picture row's customerid is bound from currtctmId, so this must run after the worker
        // has settled the customer id. Errors are only logged, and the customer save still reports
        // success.
        mdb.beginTransaction();
        String strTmpPic = "";
        try {
            strTmpPic = "insert into tmp_salesman_picture(machineno,buyerid,buyername,operatorid,operatorcode,operatorname,customerid,customercode,customername,picturetype,filename,localtime,longitude,latitude,address,mobilecode) "
                    + "values('" + publicValues.getTerminalNo() + "',"
                    + String.valueOf(publicValues.getBuyerID()) + ",'" + publicValues.getBuyerName() + "',"
                    + String.valueOf(publicValues.getOperatorID()) + ",'" + publicValues.getOperatorCode() + "','" + publicValues.getOperatorName() + "',"
                    + "?,'" + escapeSql(ctmCodeEditText.getText().toString()) + "','" + escapeSql(ctmNameEditText.getText().toString().trim())
                    + "','" + picType + "','" + escapeSql(tpicturename) + "','" + buyerDate + "','"
                    + ctmLongitudeEditText.getText().toString().trim() + "','" + ctmLatitudeEditText.getText().toString().trim() + "','"
                    + escapeSql(ctmAdrEditText.getText().toString().trim().length() > 100 ? ctmAdrEditText.getText().toString().trim().substring(0, 100) : ctmAdrEditText.getText().toString().trim()) + "','" + mobilecode + "')";
            mdb.execSQL(strTmpPic, new Object[]{currtctmId});
            int id_max = 0;
            // 获取刚插入图片的ID
            Cursor c2 = mdb.query("tmp_salesman_picture", new String[]{"ifnull(max(_id),0)"}, null, null, null, null,
                    null, null);
            if (c2.getCount() > 0) {
                c2.moveToFirst();
                id_max = c2.getInt(0);
            }
            c2.close();
            // 刚拍摄的图片，同时也直接导入到正式表里面去
            strTmpPic = "insert into salesman_picture(id,machineno,buyerid,buyername,operatorid,operatorcode,operatorname,customerid,customercode,customername,picturetype,filename,localtime,longitude,latitude,address) " +
                    "select _id,machineno,buyerid,buyername,operatorid,operatorcode,operatorname,customerid,customercode," +
                    "customername,picturetype,filename,localtime,longitude,latitude,address from tmp_salesman_picture where _id=" + String.valueOf(id_max);
            mdb.execSQL(strTmpPic);
            mdb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mdb.endTransaction();
        }

    }

    /**
     * 将修改后的数据保存到tmp_vdr_ctm_info表里
     *
     */
    protected void saveToTmpForUpdate() {
        // Must run after vdr_ctm_info has been updated. If the customer has no temporary row yet,
        // the already updated main row is copied with isvdr_ctm set to 'X'; otherwise the same set
        // clause is applied. Exceptions reach the worker's catch and produce code 41.
        int rtn = 0;
        String strSql = "";
        rtn = pubUtils.sltGetFieldAsInteger(AppendCustomerActivity.this, "tmp_vdr_ctm_info", "ifnull(count(*),0)", "id =?", new String[]{currtctmId});
        strSql = "insert into tmp_vdr_ctm_info (id,code,name,address,phone,fax,linkman,linkman_phone,pricesystem,salesman,searchnames,customerkind,vendorkind,PayInAdv,AdvCharge,HavePayMoney,HaveGetMoney,memo,longitude,latitude,vehicleline,mobilecode,lineofcredit,isvdr_ctm,area)" +
                "select id,code,name,address,phone,fax,linkman,linkman_phone,pricesystem,salesman,searchnames,customerkind,vendorkind,PayInAdv,AdvCharge,HavePayMoney,HaveGetMoney,memo,longitude,latitude,vehicleline,mobilecode,lineofcredit,'X',area from vdr_ctm_info where id = ?";
        if (rtn > 0) {
            strSql = "update tmp_vdr_ctm_info " + colsInfoString + " where id = ?";
        }
        mdb.execSQL(strSql, new Object[]{currtctmId});
    }

    /**
     * 保存数据
     */
    private void upDataToServer() {
        // Validation runs here on the UI thread because checkInput shows toasts. The progress
        // dialog is created before the worker starts so that every handler branch can cancel it.
        colsInfoString = getColsInfo();
        if (colsInfoString == null)
            return;
        pd = new ProgressDialog(this);
        pd.setTitle("保存数据");
        pd.setMessage("正在保存数据，请稍候...");
        pd.setCanceledOnTouchOutside(false);
        if (!isFinishing())
            pd.show();
        pd.setCanceledOnTouchOutside(false);
        ThreadPoolManager.getInstance().execute(new UpDataToServerThread());
    }

    /**
     * 写线程上传数据
     */
    class UpDataToServerThread implements Runnable {
        private String uploadBuffer;

        @Override
        public void run() {
            // Runs on a pool thread and shares currtctmId, mobilecode and file2 with the activity.
            // No save state is reset, so pressing save again after a failure starts a fresh
            // attempt.
            upDataString = colsInfoString;
            upDataToServer(handler.obtainMessage());
        }


        private void upDataToServer(Message msg) {
            if (isnewCtm) {// 如果是新增客户
                // Code uniqueness is checked only against the local main table, and only when the
                // code can be typed.
                if (isPutCode) {// 如果允许录入编码，则检查编码是否已存在
                    int rtn = pubUtils.sltGetFieldAsInteger(AppendCustomerActivity.this, "vdr_ctm_info", "count(*)", "code=?", new String[]{ctmCodeEditText.getText().toString().trim()});
                    if (rtn > 0) {
                        msg.what = 101;
                        handler.sendMessage(msg);
                        return;
                    }
                }
                // 查找最大的id值+1为当前id
                currtctmId = pubUtils.sltGetFieldAsInteger(AppendCustomerActivity.this, "vdr_ctm_info", "max(id)", null, null) + 1 + "";
                inseToLocal(currtctmId, 0);
                // After a local insert, a reachable server triggers a sync. When it reports OK,
                // the id is re-read by mobilecode because the synced row may carry a
                // server-assigned id.
                if (rtnLong > 0) {//新增客户成功后，请求服务器判断是否回传了ID，回传直接更新客户ID
                    if (NetworkUtils.isConnected() && NetworkUtils.isAvailableByPing()) {
                        if (pubUtils.isHaveVdrInfo(AppendCustomerActivity.this, publicValues, mdb).equals("OK")) {
                            currtctmId = pubUtils.sltGetFieldAsString(AppendCustomerActivity.this, "vdr_ctm_info", "id", "mobilecode = ?", new String[]{mobilecode});
                        }
                    }
                    msg.what = 110;
                } else {
                    msg.what = 11;
                }
            } else {
                // Any failure of the local update or the temporary-table write gives code 41;
                // success gives 4, which refreshes from the server on the UI thread.
                upDataString = "update vdr_ctm_info" + upDataString + " where id = ?";
                // 更新本地数据库
                try {
                    mdb.execSQL(upDataString, new Object[]{currtctmId});
                    saveToTmpForUpdate();
                    msg.what = 4;
                } catch (Exception e) {
                    msg.what = 41;
                }
            }
            // The photo is read fully into memory and Base64-encoded with the DEFAULT flag, which
            // inserts line breaks. Its record is saved locally and uploaded only when the network
            // answers. On OK the temporary record is removed; otherwise it stays in
            // tmp_salesman_picture.
            if (file2 != null && file2.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file2);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int count = 0;
                    while ((count = fis.read(buffer)) >= 0) {
                        baos.write(buffer, 0, count);
                    }
                    uploadBuffer = new String(
                            Base64.encode(baos.toByteArray(), 0));
                    baos.close();
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String picType = "";
                String now = pubUtils.getCurrTime("yyyy-MM-dd HH:mm:ss");
                picType = isnewCtm ? "新增客户" : "客户信息修改";
                now = (pubUtils.getPermission(AppendCustomerActivity.this, "150", publicValues) ? httpConn.getServerTime(publicValues, "yyyy-mm-dd hh24:mi:ss") : now);
                // 保存到表
                saveImage(picType, now);
                // 上传图片

                if (NetworkUtils.isConnected() && NetworkUtils.isAvailableByPing()) {
                    String rtnStr = httpConn.upImageToServer2(uploadBuffer,
                            publicValues.getTerminalNo(), tpicturename,
                            publicValues.getBuyerID() + "",
                            publicValues.getOperatorID() + "", currtctmId,
                            picType, now, ctmLongitudeEditText.getText().toString(), ctmLatitudeEditText.getText().toString(), ctmAdrEditText.getText().toString().length() > 100 ? ctmAdrEditText.getText().toString().substring(0, 100) : ctmAdrEditText.getText().toString(),publicValues.getSrvUrl());

                    if (rtnStr.equals("OK")) {
                        mdb.delete("tmp_salesman_picture", "filename = ?", new String[]{tpicturename});
                    }
                }
            }
            // The result is posted only after the photo work, so the progress dialog stays visible
            // until the upload finishes or fails.
            handler.sendMessage(msg);
        }

        /**
         * Server-side variant of the save. The reply is parsed as an integer: a positive value is
         * the new id (code 0), -1 means a duplicate code (101), and anything else, including text
         * that does not parse, gives 3.
         */
        private void upDataToServer1(Message msg) {
            if (isnewCtm) {// 如果是新增客户
                // 更新后台数据库
                upDataRtnString = httpConn.inseToTable("vdr_ctm_info", upDataString, publicValues.getSrvUrl());
                if (upDataString == "ERR_CONN") {
                    msg.what = 1;
                } else if (upDataString == "ERR_GETRST") {
                    msg.what = 2;
                } else {
                    // 后台成功处理，则修改成功，否则失败
                    Integer rtn = 0;
                    try {
                        rtn = pubUtils.getInt(upDataRtnString);
                    } catch (Exception e) {
                        rtn = 0;
                    }
                    if (rtn > 0) {
                        currtctmId = rtn + "";
                        msg.what = 0;
                    } else if (rtn == -1) {
                        msg.what = 101;
                    } else {
                        msg.what = 3;
                    }
                }
            } else {
                // The id is inlined into the update statement and sent to the server's execSql
                // call.
                upDataString = "update vdr_ctm_info" + upDataString + " where id = " + currtctmId;
                upDataRtnString = httpConn.getHttpString("execSql", upDataString, publicValues.getSrvUrl());
                if (upDataString == "ERR_CONN") {
                    msg.what = 1;
                } else if (upDataString == "ERR_GETRST") {
                    msg.what = 2;
                } else {
                    // 后台成功处理，则修改成功，否则失败
                    Integer rtn = 0;
                    try {
                        rtn = pubUtils.getInt(upDataRtnString);
                    } catch (Exception e) {
                        rtn = 0;
                    }
                    if (rtn > 0) {
                        msg.what = 4;
                    } else if (rtn == -1) {
                        msg.what = 101;
                    } else {
                        msg.what = 3;
                    }
                }
            }
            if (file2 != null && file2.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file2);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int count = 0;
                    while ((count = fis.read(buffer)) >= 0) {
                        baos.write(buffer, 0, count);
                    }
                    uploadBuffer = new String(
                            Base64.encode(baos.toByteArray(), 0));
                    baos.close();
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String picType = "";
                String now = pubUtils.getCurrTime("yyyy-MM-dd HH:mm:ss");
                if (isnewCtm) {
                    picType = "新增客户";
                } else {
                    picType = "客户信息修改";
                }
                now = (pubUtils.getPermission(AppendCustomerActivity.this, "150", publicValues) ? httpConn.getServerTime(publicValues, "yyyy-mm-dd hh24:mi:ss") : now);
                // Here the picture is uploaded with the server's reply string as the customer id,
                // and without the 100-character address cap used on the local path.
                if (file2 != null && file2.exists()) {
                    // 保存到表
                    saveImage(picType, now);
                    // 上传图片
                    String rtnStr = httpConn.upImageToServer2(uploadBuffer,
                            publicValues.getTerminalNo(), tpicturename,
                            publicValues.getBuyerID() + "",
                            publicValues.getOperatorID() + "", upDataRtnString,
                            picType, now, ctmLongitudeEditText.getText().toString(), ctmLatitudeEditText.getText().toString(), ctmAdrEditText.getText().toString(), publicValues.getSrvUrl());
                    if (rtnStr.equals("OK")) {
                        mdb.delete("tmp_salesman_picture", "filename = ?", new String[]{tpicturename});
                    }
                }
            }
            handler.sendMessage(msg);
        }

    }

    //通过百度地图接口根据经纬度获取附近地标
    public void ShowPoiRequest(final double longitude, final double latitude) {

        // A blocking request, so callers must run it off the main thread. The whole reply is
        // collected into result, one line at a time with newlines, before code 200 is posted.
        HttpURLConnection conn = null;
        InputStreamReader inputStreamReader = null;
        // The location parameter is latitude first, then longitude, and pois=1 asks for nearby
        // points of interest in the JSON reply.
        String path = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&location=" + latitude + "," + longitude + "&mcode=YOUR_SHA1;com.midalor.androidversion&output=json&pois=1";
        try {
            result = "";
            URL url = new URL(path);
            //请求，获得连接
            conn = (HttpURLConnection) url.openConnection();
            inputStreamReader = new InputStreamReader(conn.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result = result + line + "\n";
            }
            inputStreamReader.close();

            conn.disconnect();

            handler.sendEmptyMessage(200);

        } catch (IOException e) {
            e.printStackTrace();
            // Wrapped as an unchecked exception so the caller's catch can show a failure toast;
            // code 200 is not posted in this case.
            throw new RuntimeException(e);
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    /**
     * 设置附近位置列表
     *
     * @param jsonStr
     */
    protected void nearbylandmarksSetData(String jsonStr) {
        // gson解析
        try {
            // The factory must be registered on the GsonBuilder so that JSON nulls in String
            // fields become empty strings and the list can show them without null checks.
            Gson gson = new GsonBuilder()
                    /**
                     * 注意：注册到gsonBuilder中使用，不要注册到Gson中使用
                     */
                    .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory())
                    .create();

            LandmarkBean landmarkBeans = gson.fromJson(jsonStr, LandmarkBean.class);
            // Only a status of 0 fills the cache and opens the dialog; any other status, or a
            // parse error, does nothing visible.
            if (landmarkBeans.getStatus() == 0) {
                pois = landmarkBeans.getResult().getPois();
                ShowXYDialog(pois);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 显示附近位置列表，选择后填入地址和经纬度
     *
     * @param pois
     */
    private void ShowXYDialog(final List<LandmarkBean.Pois> pois) {
        // The dialog and adapter are built once. Later calls swap the adapter's list and show the
        // dialog again, which keeps the same ListView.
        if (dialog == null) {
            Log.d("midalor", "第一步" + pois.toString());
            View view = View.inflate(this, R.layout.ctmdialog_view, null);
            lv = (ListView) view.findViewById(R.id.lv_ctm_dialog);
            myAdapter = new MyAdapter(pois);
            lv.setAdapter(myAdapter);

            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(view);
            dialog.show();
            Log.d("midalor", "第二步");

        } else {
            myAdapter.pois = pois;
            myAdapter.notifyDataSetChanged();
            if (!isFinishing())
                dialog.show();
        }

        // The listener is set again on each call so that clicks index into the list just passed
        // in. A choice fills the address as 【name】address, longitude from x and latitude from y.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StringBuffer sb = new StringBuffer();
                sb.append("【").append(pois.get(position).getName()).append("】").append(pois.get(position).getAddr());
                ctmAdrEditText.setText(sb);
                ctmLongitudeEditText.setText(pois.get(position).getPoint().getX() + "");
                ctmLatitudeEditText.setText(pois.get(position).getPoint().getY() + "");

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        //停止百度定位功能
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
        }


    }

    /**
     * getItem and getItemId return placeholders; the click handler reads items straight from the
     * list it captured.
     */
    class MyAdapter extends BaseAdapter {
        private List<LandmarkBean.Pois> pois;

        public MyAdapter(List<LandmarkBean.Pois> pois) {
            this.pois = pois;
        }

        @Override
        public int getCount() {
            return pois == null ? 0 : pois.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder = null;
            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(AppendCustomerActivity.this, R.layout.ctm_dialog_item, null);
                viewholder = new ViewHolder();
                viewholder.tv_dibiao = (TextView) convertView.findViewById(R.id.tv_item_dibiname);
                viewholder.tv_location = (TextView) convertView.findViewById(R.id.tv_item_location);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            viewholder.tv_dibiao.setText(pois.get(position).getName());
            viewholder.tv_location.setText(pois.get(position).getAddr());


            return convertView;
        }
    }

    class ViewHolder {
        TextView tv_dibiao;
        TextView tv_location;

    }

    /**
     * 将字符串类型的null解析为空字符串
     */
    public class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Returning null for any type other than String lets Gson fall back to its own
            // adapters for those types.
            Class<T> rawType = (Class<T>) type.getRawType();
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new StringNullAdapter();
        }
    }

    /**
     * 读取时把null转为空字符串
     */
    public class StringNullAdapter extends TypeAdapter<String> {

        @Override
        public String read(JsonReader reader) throws IOException {
            // A JSON null is consumed and read as "", so String fields of LandmarkBean are never
            // null after parsing.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return "";
            }
            return reader.nextString();

        }

        @Override
        public void write(JsonWriter writer, String value) throws IOException {
            // Writing keeps null as JSON null, so only reading turns nulls into empty strings.
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value);

        }

    }

    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            // Only new customers are filled from location, so edit mode keeps the stored address.
            // The nearby-landmark button appears only after a fix, when coordinates are available
            // for the request.
            if (isnewCtm) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ctmAdrEditText.setText(pubUtils.getAddress(location));
                        ctmLatitudeEditText.setText(String.valueOf(location.getLatitude()));
                        ctmLongitudeEditText.setText(String.valueOf(location.getLongitude()));
                        iv_fujin.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }

    /**
     * 过滤特殊字符
     *
     */
    public String filtration(String str) {
        // The pattern text comes from the errotext string resource. Every match is removed, and
        // the result is trimmed.
        String errotext = getString(R.string.errotext);
        Pattern p = Pattern.compile(errotext);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private String escapeSql(String str) {
        // Doubles single quotes so the text stays inside a quoted SQL literal: O'Neil becomes
        // O''Neil. Null is passed through unchanged.
        return str == null ? null : str.replace("'", "''");
    }

}
