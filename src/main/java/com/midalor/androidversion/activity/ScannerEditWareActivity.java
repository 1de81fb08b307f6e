/*
 * Scans barcodes with a ZBar camera view or searches by name, finds the ware in the local SQLite
 * database, and lets the user edit one bill line with first, second and small unit quantities,
 * prices and gift quantities. onCreate and initView build the scanner, then getIntentData wires
 * the edit panel through initEditView when the "edit" extra is set. A scan or search ends in
 * getCurrWareInfo, which loads either an already pending row (mWareCursor) or catalogue data and
 * computes stock and price limits. Saving runs saveData, then savetoLocalandistrue or
 * insertIntoTmpMult, writing tmp_possale or tmp_waremove by billType. Shared state includes the
 * pack factors, the isShowing guard and billType, which checkboxes and saved rows rewrite.
 */
package com.midalor.androidversion.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.adapter.RtnGoodsAdapter;
import com.midalor.androidversion.entity.MultiWare;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.BillUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.DecideUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.midalor.androidversion.view.CustomDatePicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zbar.BarcodeFormat;
import zbar.Result;
import zbar.ZBarScannerView;

public class ScannerEditWareActivity extends Activity implements ZBarScannerView.ResultHandler, OnClickListener, CustomDatePicker.ResultHandler {

    private static final String TAG = "ScannerActivity";
    private Handler handler = new Handler();
    private static final int SCANACTIVITY_CODE = 12;

    private ZBarScannerView zBarScannerView;

    /**
     * Shows "sale + gift" in small units, such as "57 + 6". calcTotalsale, getGiftNum and
     * getCurrWareInfo rewrite it from smlNumber and totalGiftNum.
     */
    private TextView tvSmlNum;//小单位数量textview
    /**
     * Shown and hidden opposite to container, the view that holds the camera preview. clearView
     * and the header button flip the two together.
     */
    private View editware;//编辑商品显示的界面
    private View titleView;
    private TextView tvWareSmlUnit;//总小单位名称（总的多少）
    /**
     * Id of the ware being edited, kept as text. clearView sets it to an empty string, and the
     * value is concatenated straight into several SQL strings and where-clauses.
     */
    private String WareIDString;//id
    /**
     * Fallback barcode written to warebarcode when the isFstBar per-unit barcode lookup returns an
     * empty value.
     */
    private String wareBarcodeString = "";//条码
    private String wareCodeString;//编码
    private String wareName = "";

    private boolean hasSurface;

    private static final int REQUEST_CAMERA_PERMISSION = 0;

    private ProgressDialog pd;//获取商品相关信息时等待的显示框
    private ArrayList<HashMap<String, String>> wareInfos = null;//商品信息

    private boolean vibrate;//是否震动提醒
    private int soundID;//声音提醒的的标记
    private SoundPool soundPool;//声音提醒


    private Button saveButton = null;
    private Button btnBack;
    private TextView tvTurn;
    private Button clearButton, showEditBtn, btnDelete;
    private EditText queryWareEditText = null;
    private TextView queryTextView = null;
    private EditText wareMemoEditText;
    private EditText fstSaleNumEditText;
    private EditText sndSaleNumEditText = null;
    private EditText smlSaleNumEditText = null;
    private TextView fstUnitTextView = null;
    private TextView sndUnitTextView = null;
    private TextView smlUnitTextView = null;
    private EditText fstSalePriceEditText = null;
    private TextView fstPricePerUnitTextView = null;
    private EditText sndSalePriceEditText = null;
    private TextView sndPricePerUnitTextView = null;
    private EditText smlSalePriceEditText = null;
    private TextView smlPricePerUnitTextView = null;
    private TextView totalMoneyTextView = null;
    private TextView wareNameTextView = null;
    private TextView wareSpecTextView = null;
    private TextView remainStockNumTextView = null;
    private EditText fstGiftNumEditText = null;
    private EditText sndGiftNumEditText = null;
    private EditText smlGiftNumEditText = null;
    private TextView fstGiftUnitTextView = null;
    private TextView sndGiftUnitTextView = null;
    private TextView smlGiftUnitTextView = null;
    private LinearLayout fstSaleNumLinearLayout = null;
    private LinearLayout sndSaleNumLinearLayout = null;
    private LinearLayout smlSaleNumLinearLayout = null;
    private LinearLayout fstGiftNumLinearLayout = null;
    private LinearLayout sndGiftNumLinearLayout = null;
    private LinearLayout smlGiftNumLinearLayout = null;
    /**
     * Number of small units in one first-level unit. Every quantity is reduced to small units as
     * fst * fstPackgene + snd * sndPackgene + sml. With 24 and 6, an entry of 2 first, 1 second
     * and 3 small gives 48 + 6 + 3 = 57.
     */
    private double fstPackgene = 1;
    /**
     * Number of small units in one second-level unit. A value of 1 is treated by the price
     * watchers as "no second unit", so the second price field is then cleared rather than derived.
     */
    private double sndPackgene = 1;
    /**
     * Reference small-unit price from field 12 of the price record, or from a saved row. It is
     * copied unchanged into the normalsmlsale column of every tmp_possale row.
     */
    private double normalSmlSaleprice = 0.00;
    /**
     * Small-unit price loaded for the current ware. For bill type 2 it is also the price key used
     * to look up the customer's remaining quantity in ctm_prepayment_remainder.
     */
    private double smlsale;
    /**
     * Reset to "0" on every ware load and saved as colorcode. costNameString is saved as colorname
     * in the same way.
     */
    private String costIDString = "0";
    private String productdate = "";
    private String costNameString = "";
    /**
     * True when all six quantity fields are blank after a ware loads. saveSaleDataToSqlite uses it
     * to decide whether this ware's own pending advance rows count in advTotal.
     */
    private Boolean newWareBoolean = true;
    /**
     * Mirrors cb_cancel through its listener. Together with the checkbox state it forces saved
     * tmp_possale rows to billtype 12.
     */
    private boolean isChecked = false;
    private boolean oldIsChecked = false;
    /**
     * Mirrors cb_iscutadv through its listener. When set, saved rows are forced to billtype 21 and
     * the prepayment balance check in saveSaleDataToSqlite applies.
     */
    private boolean isCutAdv = false;//是否预收抵款
    private boolean oldIsCutAdv = false;
    /**
     * Re-entrancy guard for the three price watchers. Each watcher writes the other two price
     * fields, and those writes would call straight back into onTextChanged without it. While it is
     * set, textWatcher also skips calcTotalsale, because the price watcher calls it once itself
     * when it finishes.
     */
    private boolean isShowing = false;
    /**
     * Entry of multiWares whose isGift is 0, matching this ware. calcTotalsale divides the sale
     * quantity by its small-unit number to count complete sets.
     */
    private MultiWare currMultiware;
    /**
     * Entry of multiWares whose isGift is 1, matching this ware. calcTotalsale multiplies the set
     * count by its small-unit number to fill the gift fields.
     */
    private MultiWare multiware = null;
    /**
     * Upper and lower small-unit price limits read from wareinfo. A value of 0.00 turns that limit
     * off, because both checks first test for non-zero.
     */
    private double highSaleprice = 0.00;//最高售价
    private double lowSaleprice = 0.00;//最低售价
    /**
     * Available stock in small units that the stock checks compare with. getCurrWareInfo builds it
     * from batches, linked wares and pending rows, and a chosen product-date batch can replace it.
     */
    private double stockNum = 0;//商品库存
    /**
     * Pending small-unit quantity in tmp_possale for the related bill types. getCurrWareInfo
     * subtracts it from stockNum.
     */
    private double stockNum1 = 0;//挂单商品数量

    private static final int FSTHISTORYPRICE = 0;
    private static final int SNDHISTORYPRICE = 1;
    private static final int SMLHISTORYPRICE = 2;
    protected Double price;

    /**
     * Shared database handle from DatabaseManager. It stays null when onCreate stops at the camera
     * check, which is why onDestroy tests it before closing.
     */
    private SQLiteDatabase mdb;
    private CrashApplication publicValues;
    /**
     * Gift quantity in small units. getGiftNum, saveData and savetoLocalandistrue recompute it,
     * and stockIsRight reads it, so its value depends on which of them ran last.
     */
    private double totalNum;
    private double totalGiftNum;
    private TextView tvWareBar;
    /**
     * Passed unchanged to insertIntoTmpMult. This class never assigns it or mcode, so both keep
     * their default false.
     */
    boolean code;
    private LinearLayout giftLinearLayout;//赠品的linearerLayout
    private String ctmIDString;
    private String ctmNameString;
    /**
     * Bill type used for every branch. It starts from the "billtype" extra, but the checkbox
     * listeners, a loaded pending row and clearView all rewrite it.
     */
    private int billType;
    /**
     * Taken only from the "billtype1" extra. A value of 88 switches the stock checks to cover
     * every bill type except 1, 12, 13, 9, 5 and 51.
     */
    private int  billType1;
    private EditText etProduct;
    private EditText etGiftProduct;
    private LinearLayout llProduct, llGiftProduct;
    //数据库操作
    private Cursor mWareCursor = null;
    /**
     * False when a pending row for this ware was found, so getCurrWareInfo loads from mWareCursor
     * instead of wareInfos.
     */
    private boolean mIsNewWare = true;
    private LinearLayout detailMemoLinearLayout;
    /**
     * Permission code 155. When granted, product-date fields are shown and, for some bill types,
     * required.
     */
    private boolean choseProductdate = false;
    /**
     * Shelf-days value read from wareinfo. Zero or less hides the product-date rows and turns off
     * the product-date requirement.
     */
    private int availabledays;
    /**
     * multipstName and multipst_billno identify a multi-ware group for bill types 23 and 13.
     * Saving and deleting use them for that group.
     */
    private String multipstName = "";
    private String multipst_billno;
    private ArrayList<MultiWare> multiWares;
    /**
     * Permission code 148. When set, the stored barcode is the per-unit barcode of the first
     * non-zero quantity level.
     */
    private boolean isFstBar = false;
    boolean mcode;
    private LinearLayout llRtnCause;
    private EditText etRtnCause;

    //销售订单
    private int saleorder;
    /**
     * Sale quantity in small units, recomputed by calcTotalsale from the three quantity fields.
     */
    private double smlNumber = 0.00;
    private String fstUnit;
    private String sndUnit;
    private String smlUnit;

    int isreturn = 0;
    /**
     * Overlay that answers taps with a "no ware" toast. It is hidden once a ware loads and shown
     * again by clearView.
     */
    private View myview;
    private String ctmAndWareIDString = "";
    private String chosedSaleOrderBillNoString = "";
    /**
     * Customer prepayment balance, summed from ctm_prepayment_remainder rows with wareid 0. An
     * empty balance blocks checking cb_iscutadv.
     */
    private double advcharge = 0;
    private ViewGroup container;
    /**
     * Tells which field a picked date goes to: 0 for etProduct, 1 for etGiftProduct. Both handle
     * and choseProductDate read it.
     */
    private int dateMark;
    private String[] unitStrings;
    private String[] salePriceStrings;
    private String[] packgeneStrings;

    /**
     * Starts the screen. If DecideUtils reports the camera unusable, it shows a dialog that
     * finishes the activity and returns before the database, sound and scanner view are set up, so
     * zBarScannerView stays null. onResume and onPause check for that null.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_editware_scanner);
        MobileApplication.getInstance().addActivity(this);
        //判断设备是否有相机权限
        boolean canUseAble = DecideUtils.isCameraUseable(getApplicationContext());
        if (!canUseAble) {
            new AlertDialog.Builder(this).setTitle("温馨提示!").setMessage("没有拍照权限，无法调用摄像头!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
            return;
        }
        //获取全局单例对象
        mdb = DatabaseManager.getInstance().openDatabase();
        publicValues = (CrashApplication) getApplication();
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        soundID = soundPool.load(getApplicationContext(), R.raw.beep, 100);
        // Picks the barcode formats that onResume passes to the scanner: EAN-13 and EAN-8 (plus
        // NONE) in scan-only style, otherwise every format ZBar supports.
        if (publicValues.isOnlyScanStyle()) {
            list = new ArrayList<BarcodeFormat>();
            list.add(BarcodeFormat.EAN13);
            list.add(BarcodeFormat.EAN8);
            list.add(BarcodeFormat.NONE);
        } else {
            list = BarcodeFormat.ALL_FORMATS;
        }
        // initView must run first, because getIntentData may hide showEditBtn, which initView
        // creates.
        initView();
        getIntentData();

    }

    /**
     * Copies the intent extras into fields. Only in edit mode does it read permissions 155 and 148
     * and wire the edit panel; otherwise the header edit button is hidden.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        isShowEdit = intent.getBooleanExtra("edit",false);
        style = intent.getIntExtra("style", 0);
        billType = intent.getIntExtra("billtype", 0);
        billType1 = intent.getIntExtra("billtype1", 0);
        ctmIDString = intent.getStringExtra("ctmid");
        ctmNameString = intent.getStringExtra("ctmname");
        saleorder = intent.getIntExtra("saleorder", 0);
        chosedSaleOrderBillNoString = intent.getStringExtra("chosebillno");
        if (isShowEdit) {
            choseProductdate = pubUtils.getPermission(getApplicationContext(), "155", publicValues);
            isFstBar = pubUtils.getPermission(getApplicationContext(), "148", publicValues);
            initEditView();
        } else {
            showEditBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Permission code 158. With editWareType 2, existing pending rows are neither looked up nor
     * deleted, so each save adds a new row.
     */
    private boolean isReAdd = false;
    /**
     * Attached to the three gift fields so that every edit recomputes totalGiftNum and the "sale +
     * gift" label.
     */
    private TextWatcher textWatcher1 = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            getGiftNum();
        }
    };
    private int style = 0;
    private boolean isShowEdit = false;

    /**
     * Finds every view of the edit panel and attaches its listeners: clear, search, save, delete,
     * the three linked price watchers and the focus-out price checks. It must run before any ware
     * loads, because getCurrWareInfo and clearView use these views without null checks.
     */
    private void initEditView() {
        isReAdd = pubUtils.getPermission(this, "158", publicValues);
        llRtnCause = (LinearLayout) findViewById(R.id.llRtnCause);
        etRtnCause = (EditText) findViewById(R.id.etRtnCause);
        // The return-cause row is shown only for bill types 1 and 12. Tapping the field opens a
        // list from customtypes.
        if (billType == 1 || billType == 12) {
            llRtnCause.setVisibility(View.VISIBLE);
            etRtnCause.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    getRtnCause();
                }
            });
        }
        llProduct = (LinearLayout) findViewById(R.id.ll_product);
        llGiftProduct = (LinearLayout) findViewById(R.id.ll_product_gift);
        etProduct = (EditText) findViewById(R.id.etProduct);
        etGiftProduct = (EditText) findViewById(R.id.etProduct_gift);
        tvWareBar = (TextView) findViewById(R.id.tvWareBar);
        clearButton = (Button) findViewById(R.id.btnClear);
        // Drops the search result and resumes scanning. clearView(0) also flips the panel back to
        // the camera, because it toggles on the button label.
        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                wareInfos = null;
                reset(true);
                clearView(0);
            }
        });
        queryTextView = (TextView) findViewById(R.id.tvSrhWares);
        queryWareEditText = (EditText) findViewById(R.id.etSrhWares);
        // Tapping the search label runs getWareInfos with null, which stops the camera and
        // searches by the typed text on a background thread.
        queryTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getWareInfos(null);
            }
        });
        saveButton = (Button) findViewById(R.id.btnSave);
        myview = findViewById(R.id.view);
        myview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastUtil.showShort(ScannerEditWareActivity.this, "暂无商品信息");
            }
        });
        giftLinearLayout = (LinearLayout) findViewById(R.id.llGift);
        detailMemoLinearLayout = (LinearLayout) findViewById(R.id.llDetailMemo);
        fstSaleNumLinearLayout = (LinearLayout) findViewById(R.id.llFstSaleNum);
        fstGiftNumLinearLayout = (LinearLayout) findViewById(R.id.llFstGiftNum);
        sndSaleNumLinearLayout = (LinearLayout) findViewById(R.id.llSndSaleNum);
        sndGiftNumLinearLayout = (LinearLayout) findViewById(R.id.llSndGiftNum);
        smlSaleNumLinearLayout = (LinearLayout) findViewById(R.id.llSmlSaleNum);
        smlGiftNumLinearLayout = (LinearLayout) findViewById(R.id.llSmlGiftNum);
        wareNameTextView = (TextView) findViewById(R.id.tvWareName);
        wareSpecTextView = (TextView) findViewById(R.id.tvWareSpec);
        remainStockNumTextView = (TextView) findViewById(R.id.tvRemainStockNum);
        fstSaleNumEditText = (EditText) findViewById(R.id.etFstSaleNum);
        // The sale quantity fields share textWatcher, so each keystroke recomputes the line total
        // unless a price watcher is running.
        fstSaleNumEditText.addTextChangedListener(textWatcher);
        fstUnitTextView = (TextView) findViewById(R.id.tvFstUnit);
        sndSaleNumEditText = (EditText) findViewById(R.id.etSndSaleNum);
        sndSaleNumEditText.addTextChangedListener(textWatcher);
        sndUnitTextView = (TextView) findViewById(R.id.tvSndUnit);
        smlSaleNumEditText = (EditText) findViewById(R.id.etSmlSaleNum);
        smlSaleNumEditText.addTextChangedListener(textWatcher);
        smlUnitTextView = (TextView) findViewById(R.id.tvSmlUnit);
        fstSalePriceEditText = (EditText) findViewById(R.id.etFstSalePrice);
        fstPricePerUnitTextView = (TextView) findViewById(R.id.tvFstPricePerUnit);
        sndSalePriceEditText = (EditText) findViewById(R.id.etSndSalePrice);
        sndPricePerUnitTextView = (TextView) findViewById(R.id.tvSndPricePerUnit);
        smlSalePriceEditText = (EditText) findViewById(R.id.etSmlSalePrice);
        smlPricePerUnitTextView = (TextView) findViewById(R.id.tvSmlPricePerUnit);
        totalMoneyTextView = (TextView) findViewById(R.id.tvTotalMoney);
        cb_cancel = (CheckBox) findViewById(R.id.cb_iscancelware);
        cb_iscutadv = (CheckBox) findViewById(R.id.cb_iscutadv);
        fstGiftNumEditText = (EditText) findViewById(R.id.etFstGiftNum);
        fstGiftUnitTextView = (TextView) findViewById(R.id.tvFstGiftUnit);
        sndGiftNumEditText = (EditText) findViewById(R.id.etSndGiftNum);
        sndGiftUnitTextView = (TextView) findViewById(R.id.tvSndGiftUnit);
        smlGiftNumEditText = (EditText) findViewById(R.id.etSmlGiftNum);
        smlGiftUnitTextView = (TextView) findViewById(R.id.tvSmlGiftUnit);
        fstGiftNumEditText.addTextChangedListener(textWatcher1);
        sndGiftNumEditText.addTextChangedListener(textWatcher1);
        smlGiftNumEditText.addTextChangedListener(textWatcher1);
        wareMemoEditText = (EditText) findViewById(R.id.etWareMemo);// 备注
        sndSalePriceEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        smlSalePriceEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // Derives the other prices from the first-unit price. With fstPackgene 24 and sndPackgene
        // 6, typing 48 gives small 48 / 24 = 2.0 and second 48 * 6 / 24 = 12.0. isShowing stops
        // the resulting setText calls from re-entering the other watchers.
        fstSalePriceEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                if (!isShowing) {
                    isShowing = true;
                    String str = arg0.toString().trim();
                    double newsnd = 0.0;
                    double newSml = 0.0;
                    String sss = "";
                    if (str.length() > 0) {
                        newSml = pubUtils.round(
                                pubUtils.getdouble(str) / fstPackgene, 4);
                        smlSalePriceEditText.setText(String
                                .valueOf(newSml).toString());
                    } else {
                        smlSalePriceEditText.setText(sss);
                    }
                    // A second factor of 1 means there is no second unit, so its price is cleared
                    // instead, and only when that field is not focusable.
                    if (sndPackgene != 1) {
                        newsnd = pubUtils.round(pubUtils.getdouble(str)
                                * sndPackgene / fstPackgene, 2);
                        sndSalePriceEditText.setText(String
                                .valueOf(newsnd).toString());
                    } else {
                        if (!sndSalePriceEditText.isFocusable())
                            sndSalePriceEditText.setText(sss);
                    }
                    calcTotalsale();
                    isShowing = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        // Same derivation, starting from the second-unit price. With factors 24 and 6, typing 12
        // gives small 12 / 6 = 2.0 and first 12 * 24 / 6 = 48.0.
        sndSalePriceEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                if (!isShowing) {
                    isShowing = true;
                    String str = arg0.toString().trim();
                    double newSml = 0;
                    double newfst = 0.0;
                    String sss = "";
                    if (str.length() > 0) {
                        newSml = pubUtils.round(
                                pubUtils.getdouble(str) / sndPackgene, 4);
                        smlSalePriceEditText.setText(String
                                .valueOf(newSml).toString());
                    } else {
                        smlSalePriceEditText.setText(sss);
                    }
                    if (fstPackgene != 1) {
                        newfst = pubUtils.round(pubUtils.getdouble(str)
                                * fstPackgene / sndPackgene, 2);
                        fstSalePriceEditText.setText(String
                                .valueOf(newfst).toString());
                    } else {
                        if (!fstSalePriceEditText.isFocusable())
                            fstSalePriceEditText.setText(sss);
                    }
                    calcTotalsale();
                    isShowing = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        // Starts from the small-unit price. Typing 2 with factors 24 and 6 gives first 48.0 and
        // second 12.0. An empty entry clears the other two only when they are not focusable.
        smlSalePriceEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                if (!isShowing) {
                    isShowing = true;
                    String str = arg0.toString().trim();
                    String sss = "";
                    double newfst = 0.0;
                    if (str.length() > 0) {
                        if (fstPackgene != 1) {
                            newfst = pubUtils.round(
                                    pubUtils.getdouble(str)
                                            * fstPackgene, 2);
                            fstSalePriceEditText.setText(String
                                    .valueOf(newfst).toString());
                        } else {
                            if (!fstSalePriceEditText.isFocusable())
                                fstSalePriceEditText.setText(sss);
                        }
                        if (sndPackgene != 1) {
                            sndSalePriceEditText.setText(String.valueOf(pubUtils.round(
                                    pubUtils.getdouble(str)
                                            * sndPackgene, 2)));
                        } else {
                            if (!sndSalePriceEditText.isFocusable())
                                sndSalePriceEditText.setText(sss);
                        }
                    } else {
                        if (!fstSalePriceEditText.isFocusable())
                            fstSalePriceEditText.setText(sss);
                        if (!sndSalePriceEditText.isFocusable())
                            sndSalePriceEditText.setText(sss);
                    }
                    calcTotalsale();
                    isShowing = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        // Losing focus on any price field re-checks the small price against the limits and colours
        // all three fields.
        setFocusChangedListener(smlSalePriceEditText);
        setFocusChangedListener(fstSalePriceEditText);
        setFocusChangedListener(sndSalePriceEditText);
        // A save goes ahead when a catalogue result and a ware id exist, or when a pending row is
        // being edited. The ware cursor is closed after every attempt, so a later getCurrWareIsNew
        // or getWareInfos must query it again.
        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (wareInfos != null && !WareIDString.equals("")) {
                    saveData();
                } else {
                    if (!mIsNewWare && !WareIDString.equals(""))
                        saveData();
                    else
                        ToastUtil.showShort(ScannerEditWareActivity.this, "暂无商品信息");
                }
                if (mWareCursor != null && !mWareCursor.isClosed()) {
                    mWareCursor.close();
                }
            }
        });
        // Removes the pending rows of this ware for the current bill type: tmp_waremove for 5, 6,
        // 51 and 61, tmp_possale for the listed sale types, and the whole multi-ware group by
        // multipst_billno for 23 and 13. It then resumes scanning and clears the panel.
        btnDelete = (Button) findViewById(R.id.btnDel);
        btnDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 删除数据库
                if (mWareCursor != null && !mWareCursor.isClosed()) {
                    mWareCursor.close();
                }
                // The delete is skipped in isReAdd mode with editWareType 2, because that mode
                // never reuses an existing row.
                if (billType == 5 || billType == 6 || billType == 61 || billType == 51) {
                    if (!(isReAdd && publicValues.getEditWareType() == 2))
                        mdb.delete("tmp_waremove", "wareid=?",
                                new String[]{WareIDString});
                } else if (billType == 0 || billType == 1 || billType == 2
                        || billType == 8
                        || billType == 9 || billType == 21
                        || billType == 551 || billType == 552 || billType == 661 || billType == 553
                        || billType == 22
                        || billType == 12
                        || billType == 42) {
                    if (!(isReAdd && publicValues.getEditWareType() == 2))
                        mdb.delete("tmp_possale", "wareid=? and billtype=?",
                                new String[]{WareIDString, billType + ""});
                } else if (billType == 23 || billType == 13) {
                    if (multipst_billno != null)
                        mdb.delete("tmp_possale", "multipst_billno = ? and billtype = ?", new String[]{multipst_billno, billType + ""});
                }
                reset(true);
                clearView(0);
            }
        });
    }

    /**
     * Shows a dropdown of customtypes rows with kindid 0. Column 0 is the name shown, column 3 is
     * the id kept in the field's tag, and the middle two are empty placeholders for
     * RtnGoodsAdapter. Saving reads the tag back as an int. The cursor stays open while the popup
     * is visible and is closed on dismiss.
     */
    protected void getRtnCause() {
        final Cursor mcursor = mdb.rawQuery("select name,'','',id from customtypes where kindid = 0", null);
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.onlylistview, null);
        ListView listView = (ListView) view.findViewById(R.id.id_tree);
        View emptyView = view.findViewById(R.id.emptyView);
        emptyView.setVisibility(View.GONE);
        RtnGoodsAdapter rtnGoodsAdapter = new RtnGoodsAdapter(getApplicationContext(), mcursor);
        listView.setAdapter(rtnGoodsAdapter);
        final PopupWindow popWnd = new PopupWindow(view, etRtnCause.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWnd.setBackgroundDrawable(new ColorDrawable(0xffc4e2fc));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                mcursor.moveToPosition(position);
                etRtnCause.setText(mcursor.getString(0));
                etRtnCause.setTag(mcursor.getInt(3));
                popWnd.dismiss();
            }
        });
        popWnd.showAsDropDown(etRtnCause);
        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (mcursor != null) {
                    mcursor.close();
                }
            }
        });
    }

    /**
     * Adds up the sale and gift quantities in small units to decide whether anything was entered.
     * First and second fields count only while focusable and are parsed as integers; the small
     * field allows decimals. Example with factors 24 and 6: sale 1, 0, 4 gives 28 and gift 0, 1, 0
     * gives 6, a total of 34.
     */
    private void saveData() {
        int salenum1 = 0;
        int salenum2 = 0;
        double salenum3 = 0.0;
        if (fstSaleNumEditText.isFocusable()) {
            if (fstSaleNumEditText.getText().toString().trim().length() > 0) {
                salenum1 = pubUtils.getInt(fstSaleNumEditText
                        .getText().toString().trim());
            }
        }
        if (sndSaleNumEditText.isFocusable()) {
            if (sndSaleNumEditText.getText().toString().trim().length() > 0) {
                salenum2 = pubUtils.getInt(sndSaleNumEditText
                        .getText().toString().trim());
            }
        }
        if (smlSaleNumEditText.getText().toString().trim().length() > 0) {
            salenum3 = pubUtils.getdouble(smlSaleNumEditText
                    .getText().toString().trim());
        }
        totalNum = salenum1 * fstPackgene + salenum2 * sndPackgene
                + salenum3;
        int giftnum1 = 0;
        int giftnum2 = 0;
        double giftnum3 = 0.0;
        if (fstGiftNumEditText.isFocusable()) {
            if (fstGiftNumEditText.getText().toString().trim().length() > 0) {
                giftnum1 = pubUtils.getInt(fstGiftNumEditText.getText()
                        .toString().trim());
            }
        }
        if (sndGiftNumEditText.isFocusable()) {
            if (sndGiftNumEditText.getText().toString().trim().length() > 0) {
                giftnum2 = pubUtils.getInt(sndGiftNumEditText.getText()
                        .toString().trim());
            }
        }
        if (smlGiftNumEditText.getText().toString().trim().length() > 0) {
            giftnum3 = pubUtils.getdouble(smlGiftNumEditText.getText()
                    .toString().trim());
        }

        totalGiftNum = giftnum1 * fstPackgene + giftnum2 * sndPackgene
                + giftnum3;
        // Only a positive sale plus gift total is saved. Bill types 23 and 13 go through
        // insertIntoTmpMult, and all others through saveSaleDataToSqlite.
        if ((totalGiftNum + totalNum) > 0) {
            if(billType != 23 && billType != 13) {
                saveSaleDataToSqlite(billType);
            }else {
                // The store id argument is chosen in order. Sale order 25 uses SaleOrderStoreID1,
                // else SaleOrderStoreID, else the main store. Bill type 13 uses the return store
                // when IsSaleRtnStoreIsRtn is set, else the local store. Any other type uses the
                // local store. The return cause is the tag id, or 0 when the field is empty.
                String result = pubUtils.insertIntoTmpMult(WareIDString, mdb, ctmIDString, ctmNameString, publicValues, totalNum, multiWares, multipst_billno, code, mcode, saleorder, smlGiftNumEditText.isEnabled()?1:0, billType, wareMemoEditText.getText().toString()
                        , etProduct.getText().toString(), etGiftProduct.getText().toString(), multipstName, saleorder == 25 ? (publicValues.getSaleOrderStoreID1() == 0 ? (publicValues.getSaleOrderStoreID() == 0 ? publicValues.getMainStoreID() : publicValues.getSaleOrderStoreID()) : publicValues.getSaleOrderStoreID1()) : (billType == 13 ? (publicValues.IsSaleRtnStoreIsRtn() ? publicValues.getStnStoreID() : publicValues.getLocalStoreID()) : publicValues.getLocalStoreID()), chosedSaleOrderBillNoString, TextUtils.isEmpty(etRtnCause.getText().toString())?0:(int)(etRtnCause.getTag()));
                // insertIntoTmpMult returns "OK" on success. Any other text is the shortage list
                // shown in the dialog, and the panel stays open for correction.
                if(!result.equals("OK")) {
                    new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("以下商品库存不足:").setMessage(result)
                            .setPositiveButton("确定", null).setCancelable(false).create().show();
                    return;
                }
                reset(true);
                ToastUtil.showShort(this, "保存成功");
                clearView(0);
            }
        } else {
            ToastUtil.showShort(this, "还未添加数量");
        }
    }

    /**
     * Result of the last savetoLocalandistrue run. Both that method and the dialog buttons in
     * saveSaleDataToSqlite write it.
     */
    boolean rtnValue = false;

    /**
     * Checks the advance balance, then saves through savetoLocalandistrue. advTotal is the total
     * of pending billtype 21 rows; when an existing row is edited, that ware is left out so its
     * old amount is not counted twice. Example: advcharge 500, advTotal 420, line total 100 > 80
     * remaining, so a confirm dialog asks before saving.
     */
    private void saveSaleDataToSqlite(final int saleBillType) {
        double advTotal = 0.00;
        if (newWareBoolean) {
            advTotal = pubUtils.round(
                    pubUtils.sltGetFieldAsDouble(
                            getApplicationContext(), "tmp_possale",
                            "ifnull(sum(totalsale),0)",
                            "billtype = '21'", null), 2);
        } else {
            advTotal = pubUtils.round(
                    pubUtils.sltGetFieldAsDouble(
                            getApplicationContext(), "tmp_possale",
                            "ifnull(sum(totalsale),0)",
                            "billtype = '21' and wareid<> "
                                    + WareIDString, null), 2);
        }
        // An empty total text means calcTotalsale never ran for this ware, so the balance check is
        // skipped and the line is saved at once.
        if (!(totalMoneyTextView.getText().length() > 0)) {
            rtnValue = savetoLocalandistrue(saleBillType);
            if (rtnValue) {
                reset(true);
                ToastUtil.showShort(ScannerEditWareActivity.this, "保存成功");
                clearView(0);
            }
        } else {
            if (isCutAdv
                    && pubUtils.getdouble(totalMoneyTextView.getText()
                    .toString()) > advcharge - advTotal) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle("温馨提示！")
                        .setMessage(
                                "预收款"
                                        + "("
                                        + pubUtils.round(advcharge - advTotal,
                                        2) + "元)余额不足" + ",是否继续?");
                // Confirming saves despite the shortfall. Cancel leaves the panel unchanged, so
                // the user can lower the quantity.
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                isreturn = 1;
                                rtnValue = savetoLocalandistrue(saleBillType);
                                if (rtnValue) {
                                    reset(true);
                                    ToastUtil.showShort(ScannerEditWareActivity.this,
                                            "保存成功");
                                    clearView(0);
                                }
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                rtnValue = false;
                            }
                        });
                builder.setCancelable(false);
                builder.create().show();
            } else {
                rtnValue = savetoLocalandistrue(saleBillType);
                if (!rtnValue)
                    return;
                reset(true);
                ToastUtil.showShort(this, "保存成功");
                clearView(0);
            }
        }
    }

    /**
     * true calls resumeCameraPreview with this activity as the result handler, so the next scan
     * reaches handleResult. false stops the preview while the panel or search is in use.
     */
    private void reset(boolean code) {
        if (!code)
            zBarScannerView.stopCameraPreview();
        else {
            zBarScannerView.resumeCameraPreview(this);
        }
    }

    /**
     * Blanks every field and resets the per-ware state. Any style except 1 also flips between the
     * edit panel and the camera by the button label; style 1 keeps the panel open for a search.
     * Billtypes 23 and 13 fall back to 0 and 1. Unchecking the two checkboxes fires their
     * listeners when registered and they were checked, which set billType to 0 or 1.
     */
    private void clearView(int style) {
        if (style != 1){
            if (showEditBtn.getText().toString().equals("编辑")) {
                showEditBtn.setText("隐藏");
                editware.setVisibility(View.VISIBLE);
                container.setVisibility(View.GONE);
            } else {
                showEditBtn.setText("编辑");
                editware.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
            }
        }
        // Each setText here fires the attached watchers. Clearing a gift field re-runs getGiftNum,
        // and clearing a price field re-derives the others as empty.
        fstSaleNumEditText.setText("");
        sndSaleNumEditText.setText("");
        smlSaleNumEditText.setText("");
        fstSalePriceEditText.setText("");
        sndSalePriceEditText.setText("");
        smlSalePriceEditText.setText("");
        fstGiftNumEditText.setText("");
        sndGiftNumEditText.setText("");
        smlGiftNumEditText.setText("");
        wareMemoEditText.setText("");
        wareNameTextView.setText("");
        wareSpecTextView.setText("");
        remainStockNumTextView.setText("");
        fstUnitTextView.setText("");
        sndUnitTextView.setText("");
        smlUnitTextView.setText("");
        fstPricePerUnitTextView.setText("");
        sndPricePerUnitTextView.setText("");
        smlPricePerUnitTextView.setText("");
        totalMoneyTextView.setText("");
        fstGiftUnitTextView.setText("");
        sndGiftUnitTextView.setText("");
        smlGiftUnitTextView.setText("");
        llProduct.setVisibility(View.VISIBLE);
        llGiftProduct.setVisibility(View.VISIBLE);
        etProduct.setText("");
        etGiftProduct.setText("");
        tvWareBar.setText("");
        WareIDString = "";
        wareName = "";
        multipstName = "";
        smlNumber = 0;
        totalGiftNum = 0.00;
        if (billType == 23)
            billType = 0;
        else if (billType == 13)
            billType = 1;
        myview.setVisibility(View.VISIBLE);
        cb_iscutadv.setChecked(false);
        cb_cancel.setChecked(false);
        etRtnCause.setText("");
    }

    /**
     * Validates the entered line and writes it, returning true when a row was inserted, or deleted
     * because every quantity is zero. Each failed check shows a toast, sets rtnValue false and
     * returns early. Stock checks use stockNum from getCurrWareInfo and can be waived by
     * permissions 157 and 132.
     */
    protected boolean savetoLocalandistrue(int billtype) {
        // The small-unit price rounded to 4 places; fstPrice is the
        // first-unit price derived from it. Example: 2.3456 * 24 = 56.2944, stored as 56.29.
        double smlPrice = pubUtils.round(pubUtils.getdouble(TextUtils.isEmpty(smlSalePriceEditText.getText().toString().trim()) ? "0" : smlSalePriceEditText.getText().toString().trim()), 4);
        double fstPrice = 0.00;
        // Without a real first unit (factor 0 or 1) the first price equals the small price,
        // instead of being multiplied up.
        if (fstPackgene <= 0 || fstPackgene == 1) {
            fstPrice = smlPrice;
        } else {
            fstPrice = pubUtils.round(fstPackgene * smlPrice, 2);
        }
        double sndPrice = 0.00;
        // The second price is taken from its field as typed, not derived from smlPrice, and
        // becomes 0 when empty.
        if (sndSalePriceEditText.getText().toString().trim().length() > 0)
            sndPrice = pubUtils.round(pubUtils.getdouble(sndSalePriceEditText.getText().toString()), 2);
        int salenum1 = 0;
        int salenum2 = 0;
        double salenum3 = 0.0;
        if (fstSaleNumEditText.isFocusable()) {
            if (fstSaleNumEditText.getText().toString().trim().length() > 0)
                salenum1 = pubUtils.getInt(fstSaleNumEditText
                        .getText().toString().trim());
        }
        if (sndSaleNumEditText.isFocusable()) {
            if (sndSaleNumEditText.getText().toString().trim().length() > 0)
                salenum2 = pubUtils.getInt(sndSaleNumEditText.getText()
                        .toString().trim());
        }
        if (smlSaleNumEditText.getText().toString().trim().length() > 0) {
            salenum3 = pubUtils.getdouble(smlSaleNumEditText.getText()
                    .toString().trim());
        }

        // Example with factors 24 and 6: 2 first, 0 second and 5 small give 2 * 24 + 0 + 5 = 53
        // small units. Only when this is positive do the product-date and price checks run.
        double localtotalNum = salenum1 * fstPackgene + salenum2
                * sndPackgene + salenum3;
        if (localtotalNum > 0) {
            // 1、12 需要判断是否填写生产日期
            if ((billtype == 1 || billtype == 12) && availabledays > 0 && choseProductdate) {
                if (publicValues.isAddRtnProduct() && TextUtils.isEmpty(etProduct.getText()) && saleorder != 25) {
                    ToastUtil.showShort(getApplicationContext(), "还未添加生产日期,请添加!");
                    rtnValue = false;
                    return rtnValue;
                }
            }
            // The price checks are skipped for the transfer-style types, sale order 25, 42 and 2.
            // Every other type needs a small price above zero.
            if (!(billtype == 5 || billtype == 51 || billtype == 6 || billtype == 61 || billtype == 551 || billtype == 552 || billtype == 661 || billtype == 553 || saleorder == 25) && billtype != 42 && billtype != 2) {
                if (smlPrice <= 0) {
                    Toast.makeText(this, "售价不能为零", Toast.LENGTH_SHORT).show();
                    rtnValue = false;
                    return rtnValue;
                }
                price = pubUtils.getdouble(smlSalePriceEditText
                        .getText().toString().trim());
                // The limit check reads the field billType, which the checkboxes can change,
                // rather than the billtype argument. It applies only to 0, 21 and 9. A price
                // outside [lowSaleprice, highSaleprice] turns the three price fields red and stops
                // the save.
                if (saleorder != 25 || smlSalePriceEditText.isEnabled()) {
                    if ((billType == 0 || billType == 21 || billType == 9)) {
                        if (lowSaleprice != 0.00 && price < lowSaleprice) {
                            smlSalePriceEditText.setTextColor(Color.RED);
                            fstSalePriceEditText.setTextColor(Color.RED);
                            sndSalePriceEditText.setTextColor(Color.RED);
                            Toast.makeText(getApplicationContext(),
                                    "价格低于最低价："
                                            + lowSaleprice
                                            + smlPricePerUnitTextView.getText(),
                                    Toast.LENGTH_SHORT).show();
                            rtnValue = false;
                            return rtnValue;
                        }
                        smlSalePriceEditText.setTextColor(Color.BLACK);
                        fstSalePriceEditText.setTextColor(Color.BLACK);
                        sndSalePriceEditText.setTextColor(Color.BLACK);
                        if (highSaleprice != 0.00 && price > highSaleprice) {
                            smlSalePriceEditText.setTextColor(Color.RED);
                            fstSalePriceEditText.setTextColor(Color.RED);
                            sndSalePriceEditText.setTextColor(Color.RED);
                            Toast.makeText(getApplicationContext(),
                                    "价格高于最高价："
                                            + highSaleprice
                                            + smlPricePerUnitTextView.getText(),
                                    Toast.LENGTH_SHORT).show();
                            rtnValue = false;
                            return rtnValue;
                        }
                        smlSalePriceEditText.setTextColor(Color.BLACK);
                        fstSalePriceEditText.setTextColor(Color.BLACK);
                        sndSalePriceEditText.setTextColor(Color.BLACK);
                    }
                }
            }
        }
        int giftnum1 = 0;
        int giftnum2 = 0;
        double giftnum3 = 0.0;
        if (fstGiftNumEditText.isFocusable()) {
            if (fstGiftNumEditText.getText().toString().trim().length() > 0)
                giftnum1 = pubUtils.getInt(fstGiftNumEditText.getText()
                        .toString().trim());
        }
        if (sndGiftNumEditText.isFocusable()) {
            if (sndGiftNumEditText.getText().toString().trim().length() > 0)
                giftnum2 = pubUtils.getInt(sndGiftNumEditText.getText()
                        .toString().trim());
        }
        if (smlGiftNumEditText.getText().toString().trim().length() > 0) {
            giftnum3 = pubUtils.getdouble(smlGiftNumEditText.getText()
                    .toString().trim());
        }
        totalGiftNum = giftnum1 * fstPackgene + giftnum2 * sndPackgene
                + giftnum3;
        // 1、12 的赠品也需要判断是否填写生产日期
        if (totalGiftNum > 0 && (billtype == 1 || billtype == 12)) {
            if (availabledays > 0 && choseProductdate) {
                if (publicValues.isAddRtnProduct() && TextUtils.isEmpty(etGiftProduct.getText()) && saleorder != 25) {
                    ToastUtil.showShort(getApplicationContext(), "赠品还未添加生产日期,请添加!");
                    rtnValue = false;
                    return rtnValue;
                }
            }
        }
        // SmlToFst turns a small-unit total into the dotted first.second.small string stored in
        // fstnumber. getCurrWareInfo later splits that string on '.' to refill the fields.
        String strSmlNum = pubUtils.SmlToFst(
                localtotalNum, fstPackgene,
                sndPackgene);
        String strGiftNumber = pubUtils.SmlToFst(totalGiftNum,
                fstPackgene, sndPackgene);
        String descNum = pubUtils.FstNumChanToDescNum(
                strSmlNum, fstUnit, sndUnit,
                smlUnit);
        // Stock description quoted in the shortage toasts.
        String shengyunum = pubUtils.FstNumChanToDescNum(pubUtils.SmlToFst(stockNum, fstPackgene, sndPackgene), fstUnit, sndUnit, smlUnit);
        String giftnumDesc = pubUtils.FstNumChanToDescNum(
                strGiftNumber, fstUnit, sndUnit,
                smlUnit);
        // Line amount for the sale quantity only. Gift rows are written with totalsale 0.
        double localTotalSale = pubUtils.CalcTotalSale(
                localtotalNum, fstPackgene, sndPackgene,
                fstPrice, sndPrice, smlPrice);

        // Permission 157 waives the stock checks. Permission 132 brings them back under sale order
        // 25, where they are otherwise off.
        boolean isExceed = pubUtils.getPermission(this, "157", publicValues);
        boolean isAllExceed = pubUtils.getPermission(this, "132", publicValues);
        long i = 0;
        // For bill type 2 the quantity is capped by the customer's remaining quantity at price
        // smlsale, and gifts by the remainder stored at price 0. Example: remainNum 30 and 36
        // entered shows the cap and refuses the save.
        if (billtype == 2) {
            double remainNum = pubUtils.sltGetFieldAsDouble(this, "ctm_prepayment_remainder", "smlnumber",
                    " wareid=? and customerid = ? and price = ?", new String[]{WareIDString, ctmIDString, "" + smlsale});
            String remainDesc;
            if (remainNum == 0.0) {
                remainDesc = "0" + smlUnit;
            } else {
                remainDesc = pubUtils.FstNumChanToDescNum(pubUtils.SmlToFst(remainNum, fstPackgene, sndPackgene), fstUnit, sndUnit, smlUnit);
            }
            double giftRemainNum = pubUtils.sltGetFieldAsDouble(this, "ctm_prepayment_remainder", "smlnumber",
                    " wareid=? and customerid = ? and price = ?", new String[]{WareIDString, ctmIDString, "0"});
            String giftRemainDesc;
            if (giftRemainNum == 0.0) {
                giftRemainDesc = "0" + smlUnit;
            } else {
                giftRemainDesc = pubUtils.FstNumChanToDescNum(pubUtils.SmlToFst(giftRemainNum, fstPackgene, sndPackgene), fstUnit, sndUnit, smlUnit);
            }
            if (localtotalNum > remainNum) {
                Toast.makeText(getApplicationContext(), "超出还货量(" + remainDesc + ")", Toast.LENGTH_SHORT).show();
                rtnValue = false;
                return rtnValue;
            }
            if (localtotalNum > 0) {
                if (totalGiftNum > giftRemainNum) {
                    Toast.makeText(getApplicationContext(), "超出还货赠品数量(" + giftRemainDesc + ")",
                            Toast.LENGTH_SHORT).show();
                    rtnValue = false;
                    return rtnValue;
                }
                // Under bill type 2, physical stock is also checked unless permission 157 is held.
                // For sale order 25 the check applies only with permission 132.
                if (localtotalNum + totalGiftNum > stockNum
                        && !isExceed && (saleorder == 25 && isAllExceed || saleorder != 25)) {
                    Toast.makeText(getApplicationContext(), "库存不足(" + shengyunum + ")",
                            Toast.LENGTH_SHORT).show();
                    rtnValue = false;
                    return rtnValue;
                }
            } else if (totalGiftNum > giftRemainNum) {
                Toast.makeText(getApplicationContext(), "超出还货赠品数量(" + giftRemainDesc + ")",
                        Toast.LENGTH_SHORT).show();
                rtnValue = false;
                return rtnValue;
            }
        }
        // The general stock check. When gifts come from a different product-date batch than the
        // sale, the gift is measured against that batch's stock; otherwise stockIsRight compares
        // sale plus gift with stockNum.
        if (!isExceed && (saleorder != 25 || isAllExceed)) {
            if (totalGiftNum > 0 && choseProductdate) {
                if (etGiftProduct.getText().toString().equals(etProduct.getText().toString())) {
                    rtnValue = stockIsRight(billtype, localtotalNum, shengyunum);
                    if (!rtnValue) {
                        return rtnValue;
                    }
                } else {
                    // Stock of the gift's product-date batch. If no batch has that date, the batch
                    // with an empty product date is used, and when none exists count stays 0.
                    Cursor cursor = mdb.rawQuery("select sum(stock_num) from warebatchtime where wareid = " + WareIDString + " and productdate = ? group by wareid,productdate", new String[]{etGiftProduct.getText().toString()});
                    double count = 0;
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        count = cursor.getDouble(0);
                    } else {
                        cursor.close();
                        cursor = mdb.rawQuery("select sum(stock_num) from warebatchtime where wareid = " + WareIDString + " and productdate = '' group by wareid,productdate", null);
                        if (cursor.moveToFirst()) {
                            count = cursor.getDouble(0);
                        }
                    }
                    cursor.close();
                    // Transfer types check the sale against stockNum and the gift against its own
                    // batch count.
                    if (billtype == 5 || billtype == 6 || billtype == 61 || billtype == 51) {
                        if (localtotalNum > stockNum) {
                            Toast.makeText(this, "库存不足(" + shengyunum + ")", Toast.LENGTH_SHORT).show();
                            rtnValue = false;
                            return rtnValue;
                        }
                        if (totalGiftNum > count) {
                            ToastUtil.showShort(this, "赠品库存不足(" + pubUtils.getDesNum(count, fstPackgene, sndPackgene, fstUnit, sndUnit, smlUnit, 0) + ")");
                            rtnValue = false;
                            return rtnValue;
                        }
                    }

                    // With billType1 88 the same pair of checks covers every type except the
                    // listed return and transfer types; otherwise only 6 and 61 are checked.
                    if (billType1 == 88) {
                        if (!(billtype == 1 || billtype == 12 || billtype == 13 || billtype == 9 || billtype == 5 || billtype == 51)) {
                            if (localtotalNum > stockNum) {
                                Toast.makeText(this, "库存不足(" + shengyunum + ")",
                                        Toast.LENGTH_SHORT).show();
                                rtnValue = false;
                                return rtnValue;
                            }
                            if (totalGiftNum > count) {
                                ToastUtil.showShort(this, "赠品库存不足(" + pubUtils.getDesNum(count, fstPackgene, sndPackgene, fstUnit, sndUnit, smlUnit, 0) + ")");
                                rtnValue = false;
                                return rtnValue;
                            }
                        }
                    } else {
                        if (billtype == 6 || billtype == 61) {
                            if (localtotalNum > stockNum) {
                                Toast.makeText(this, "库存不足(" + shengyunum + ")",
                                        Toast.LENGTH_SHORT).show();
                                rtnValue = false;
                                return rtnValue;
                            }
                            if (totalGiftNum > count) {
                                ToastUtil.showShort(this, "赠品库存不足(" + pubUtils.getDesNum(count, fstPackgene, sndPackgene, fstUnit, sndUnit, smlUnit, 0) + ")");
                                rtnValue = false;
                                return rtnValue;
                            }
                        }
                    }
                }
            } else {
                rtnValue = stockIsRight(billtype, localtotalNum, shengyunum);
                if (!rtnValue) {
                    return rtnValue;
                }
            }
        }
        // With both quantities zero, editing an existing row means deleting it, and i = 1 reports
        // that as success. A new ware with nothing entered fails.
        if (localtotalNum == 0.0 && totalGiftNum == 0.0) {
            if (!newWareBoolean) {
                if (billtype == 5 || billtype == 6 || billtype == 61 || billtype == 51) {
                    if (!(isReAdd && publicValues.getEditWareType() == 2))
                        mdb.delete("tmp_waremove", "wareid=?",
                                new String[]{WareIDString});
                } else if (billtype == 0 || billtype == 1 || billtype == 2
                        || billtype == 42
                        || billtype == 21 || billtype == 551 || billtype == 552 || billtype == 661 || billtype == 553
                        || billtype == 22
                        || billtype == 12) {
                    if (!(isReAdd && publicValues.getEditWareType() == 2))
                        mdb.delete("tmp_possale", "billtype =? and wareid=?",
                                new String[]{billtype + "", WareIDString});
                } else if (billtype == 23 || billtype == 13) {
                    // Multi-ware rows are removed as a group by multipst_billno, even in isReAdd
                    // mode.
                    mdb.delete("tmp_possale", "billtype = ? and multipst_billno = ?", new String[]{billtype + "", multipst_billno});
                }
                i = 1;
            } else {
                Toast.makeText(this, "还未填写数量，不能保存", Toast.LENGTH_SHORT)
                        .show();
                i = 0;
            }
        } else {// 不为0则插入数据
            ContentValues values = new ContentValues();
            // Store direction for transfers. Types 5 and 51 move from MoveInStore1 into the local
            // store. Type 6 moves from the local store to StnStore1 when its name is set, else to
            // the main store. Type 61 writes no store columns.
            if (billtype == 5 || billtype == 51) {
                values.put("out_storeid", publicValues.getMoveInStoreID1());
                values.put("out_storename", publicValues.getMoveInStoreName1());
                values.put("in_storeid", publicValues.getLocalStoreID());
                values.put("in_storename", publicValues.getLocalStoreName());

            } else if (billtype == 6) {
                values.put("out_storeid", publicValues.getLocalStoreID());
                values.put("out_storename", publicValues.getLocalStoreName());
                if (publicValues.getStnStoreName1().length() > 0) {
                    values.put("in_storeid", publicValues.getStnStoreID1());
                    values.put("in_storename", publicValues.getStnStoreName1());
                } else {
                    values.put("in_storeid", publicValues.getMainStoreID());
                    values.put("in_storename",
                            publicValues.getMainStoreName());
                }
            }
            if (billtype == 5 || billtype == 51) {
                values.put("buyer", publicValues.getBuyerID());
                values.put("buyername", publicValues.getBuyerName());
                values.put("flowno", publicValues.getFlowNo());
                values.put("machineno", publicValues.getTerminalNo());
                values.put("wareid", WareIDString);
                values.put("warecode", wareCodeString);
                // With permission 148, the barcode is the per-unit barcode of the first level
                // whose quantity field is above zero: first, then second, then single. An empty
                // value falls back to wareBarcodeString.
                if (isFstBar) {
                    if (pubUtils.getInt(fstSaleNumEditText.getText().toString()) > 0) {
                        String ibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "fstibarcode", "id = " + WareIDString, null);
                        values.put("warebarcode", TextUtils.isEmpty(ibarcode) ? wareBarcodeString : ibarcode);
                    } else if (pubUtils.getInt(sndSaleNumEditText.getText().toString()) > 0) {
                        String ibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sndibarcode", "id = " + WareIDString, null);
                        values.put("warebarcode", TextUtils.isEmpty(ibarcode) ? wareBarcodeString : ibarcode);
                    } else {
                        String ibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sglibarcode", "id = " + WareIDString, null);
                        values.put("warebarcode", TextUtils.isEmpty(ibarcode) ? wareBarcodeString : ibarcode);
                    }
                } else {
                    values.put("warebarcode", wareBarcodeString);
                }
                values.put("warename", wareNameTextView.getText().toString());
                values.put("wareunit", smlUnit.toString());
                values.put("warespec", wareSpecTextView.getText()
                        .toString());
                values.put("fstpackgene", fstPackgene);
                values.put("sndpackgene", sndPackgene);
                values.put("fstsale", fstPrice);
                values.put("smlsale", smlPrice);
                values.put("fstnumber", strSmlNum);
                values.put("smlnumber", pubUtils.round(localtotalNum, 4));
                values.put("totalsale", localTotalSale);
                values.put("descnum", descNum);
                values.put("fstunit", fstUnit);
                values.put("sndunit", sndUnit);
                values.put("smlstocknum", stockNum);
                values.put("fststocknum", remainStockNumTextView.getText()
                        .toString().trim());
                // mark is 1 for 51 and 0 for 5. 6 and 61 follow the same pattern below.
                if (billtype == 51)
                    values.put("mark", 1);
                else
                    values.put("mark", 0);
                // The old row of this ware is deleted before the insert, so a save replaces it;
                // isReAdd mode keeps both.
                if (!(isReAdd && publicValues.getEditWareType() == 2))
                    mdb.delete("tmp_waremove", "wareid=?",
                            new String[]{WareIDString});
                i = mdb.insert("tmp_waremove", null, values);
            } else if (billtype == 6 || billtype == 61) {
                values.put("buyer", publicValues.getBuyerID());
                values.put("buyername", publicValues.getBuyerName());
                values.put("flowno", publicValues.getFlowNo());
                values.put("machineno", publicValues.getTerminalNo());
                values.put("wareid", WareIDString);
                values.put("warecode", wareCodeString);
                if (isFstBar) {
                    if (pubUtils.getInt(fstSaleNumEditText.getText().toString()) > 0) {
                        String ibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "fstibarcode", "id = " + WareIDString, null);
                        values.put("warebarcode", TextUtils.isEmpty(ibarcode) ? wareBarcodeString : ibarcode);
                    } else if (pubUtils.getInt(sndSaleNumEditText.getText().toString()) > 0) {
                        String ibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sndibarcode", "id = " + WareIDString, null);
                        values.put("warebarcode", TextUtils.isEmpty(ibarcode) ? wareBarcodeString : ibarcode);
                    } else {
                        String ibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sglibarcode", "id = " + WareIDString, null);
                        values.put("warebarcode", TextUtils.isEmpty(ibarcode) ? wareBarcodeString : ibarcode);
                    }
                } else {
                    values.put("warebarcode", wareBarcodeString);
                }
                values.put("warename", wareNameTextView.getText().toString());
                values.put("wareunit", smlUnit.toString());
                values.put("warespec", wareSpecTextView.getText()
                        .toString());
                values.put("fstpackgene", fstPackgene);
                values.put("sndpackgene", sndPackgene);
                values.put("fstsale", fstPrice);
                values.put("smlsale", smlPrice);
                values.put("fstnumber", strSmlNum);
                values.put("smlnumber", pubUtils.round(localtotalNum, 4));
                values.put("totalsale", localTotalSale);
                values.put("descnum", descNum);
                values.put("fstunit", fstUnit);
                values.put("sndunit", sndUnit);
                values.put("fststocknum", remainStockNumTextView.getText()
                        .toString().trim());
                if (billtype == 61)
                    values.put("mark", 1);
                else
                    values.put("mark", 0);
                if (!(isReAdd && publicValues.getEditWareType() == 2))
                    mdb.delete("tmp_waremove", "wareid=?",
                            new String[]{WareIDString});
                i = mdb.insert("tmp_waremove", null, values);
            } else if (billtype == 0 || billtype == 1 || billtype == 2
                    || billtype == 8
                    || billtype == 9 || billtype == 42 || billtype == 21 || billtype == 551 || billtype == 552 || billtype == 661
                    || billtype == 22 || billtype == 553 || billtype == 662 || billtype == 554
                    || billtype == 12) {
                // Deletes rows of the same bill type and of its paired types (1 and 12; 0 with 21
                // and 23; 21 with 0). Toggling a checkbox therefore replaces the line rather than
                // adding a second row under the other type.
                if (!(isReAdd && publicValues.getEditWareType() == 2)) {
                    mdb.delete("tmp_possale", "billtype=? and wareid=?",
                            new String[]{billtype + "", WareIDString});
                    if (billtype == 1) {
                        mdb.delete("tmp_possale", "billtype in(?,?) and wareid=?",
                                new String[]{billtype + "", "12", WareIDString});
                    } else if (billtype == 12) {
                        mdb.delete("tmp_possale", "billtype in(?,?) and wareid=?",
                                new String[]{billtype + "", "1", WareIDString});
                    } else if (billtype == 0) {
                        mdb.delete("tmp_possale",
                                "billtype in(?,?,?) and wareid=?", new String[]{
                                        billtype + "", "21", "23", WareIDString});
                    } else if (billtype == 21) {
                        mdb.delete("tmp_possale", "billtype in(?,?) and wareid=?",
                                new String[]{billtype + "", "0", WareIDString});
                    }
                }
                // A sale row is written only for a non-zero sale quantity. Its billtype is forced
                // to 12 when the cancel checkbox is set, or to 21 when advance deduction is set.
                if (localtotalNum != 0.0) {
                    if (isChecked || cb_cancel.isChecked()) {
                        values.put("billtype", 12);
                    } else if (isCutAdv || cb_iscutadv.isChecked()) {
                        values.put("billtype", 21);
                    } else {
                        values.put("billtype", billtype);
                    }
                    if (saleorder == 25) {
                        values.put("storehouseid", publicValues.getSaleOrderStoreID1() == 0 ? (publicValues.getSaleOrderStoreID() == 0 ? publicValues.getMainStoreID() : publicValues.getSaleOrderStoreID()) : publicValues.getSaleOrderStoreID1());
                    } else {
                        if (billtype == 1 || billtype == 12 || billtype == 13 || billtype == 551 || billtype == 553) {
                            values.put("storehouseid", (publicValues.IsSaleRtnStoreIsRtn()) ? publicValues.getStnStoreID() : publicValues.getLocalStoreID());
                        } else {
                            values.put("storehouseid", publicValues.getLocalStoreID());
                        }
                    }
                    // A chosen order bill number of at least 10 characters takes the buyer from
                    // down_saleorder_m; otherwise the current buyer is used.
                    if (chosedSaleOrderBillNoString != null && chosedSaleOrderBillNoString.length() >= 10)
                        values.put("buyer", pubUtils.sltGetFieldAsString(getApplicationContext(), "down_saleorder_m", "buyer", "billno = ?", new String[]{chosedSaleOrderBillNoString}));
                    else
                        values.put("buyer", publicValues.getBuyerID());
                    values.put("rtnstorehouseid", (publicValues.IsSaleRtnStoreIsRtn()) ? publicValues.getStnStoreID() : publicValues.getLocalStoreID());
                    values.put("customerid", ctmIDString);
                    values.put("customername", ctmNameString);
                    values.put("flowno", publicValues.getFlowNo());
                    values.put("machineno", publicValues.getTerminalNo());
                    values.put("wareid", WareIDString);
                    values.put("warecode", wareCodeString);
                    if (isFstBar) {
                        if (pubUtils.getInt(fstSaleNumEditText.getText().toString()) > 0) {
                            String ibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "fstibarcode", "id = " + WareIDString, null);
                            values.put("warebarcode", TextUtils.isEmpty(ibarcode) ? wareBarcodeString : ibarcode);
                        } else if (pubUtils.getInt(sndSaleNumEditText.getText().toString()) > 0) {
                            String ibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sndibarcode", "id = " + WareIDString, null);
                            values.put("warebarcode", TextUtils.isEmpty(ibarcode) ? wareBarcodeString : ibarcode);
                        } else {
                            String ibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sglibarcode", "id = " + WareIDString, null);
                            values.put("warebarcode", TextUtils.isEmpty(ibarcode) ? wareBarcodeString : ibarcode);
                        }
                    } else {
                        values.put("warebarcode", wareBarcodeString);
                    }
                    values.put("warename", wareNameTextView.getText().toString());
                    values.put("wareunit", smlUnit.toString());
                    values.put("warespec", wareSpecTextView.getText()
                            .toString());
                    values.put("fstpackgene", fstPackgene);
                    values.put("sndpackgene", sndPackgene);
                    values.put("fstsale", fstPrice);
                    values.put("smlsale", smlPrice);
                    values.put("fstnumber", strSmlNum);
                    values.put("smlnumber", pubUtils.round(localtotalNum, 4));
                    values.put("totalsale", localTotalSale);
                    values.put("descnum", descNum);
                    values.put("normalsmlsale", normalSmlSaleprice);
                    // The memo goes on the sale row only when there are no gifts. Otherwise the
                    // gift row carries it and the sale row gets an empty memo.
                    if (totalGiftNum == 0)
                        values.put("DetailMemo", wareMemoEditText.getText()
                                .toString());
                    else
                        values.put("DetailMemo", "");
                    if (TextUtils.isEmpty(etRtnCause.getText().toString())) {
                        values.put("rtncause", 0);
                    } else {
                        values.put("rtncause", (int) etRtnCause.getTag());
                    }
                    values.put("chosebillno", chosedSaleOrderBillNoString);
                    values.put("fstunit", fstUnit);
                    values.put("sndunit", sndUnit);
                    values.put("fststocknum", remainStockNumTextView
                            .getText().toString().trim());
                    values.put("colorcode", costIDString);
                    values.put("colorname", costNameString);
                    values.put("productdate", etProduct.getText().toString());
                    // mark 0 marks the sale row and mark 1 the gift row. getCurrWareInfo uses mark
                    // to route fstnumber back into sale or gift fields.
                    values.put("mark", 0);
                    i = mdb.insert("tmp_possale", null, values);

                }
                // The gift row carries zero prices and zero total, and its quantity is
                // totalGiftNum, so the lookup in getCurrWareIsNew, ordered by smlsale desc, lists
                // it after the sale row.
                if (totalGiftNum != 0.0) {
                    ContentValues values2 = new ContentValues();
                    if (saleorder == 25) {
                        values2.put("storehouseid", publicValues.getSaleOrderStoreID1() == 0 ? (publicValues.getSaleOrderStoreID() == 0 ? publicValues.getMainStoreID() : publicValues.getSaleOrderStoreID()) : publicValues.getSaleOrderStoreID1());
                    } else {
                        if (billtype == 1 || billtype == 12 || billtype == 13 || billtype == 551 || billtype == 553) {
                            values2.put("storehouseid", (publicValues.IsSaleRtnStoreIsRtn()) ? publicValues.getStnStoreID() : publicValues.getLocalStoreID());
                        } else {
                            values2.put("storehouseid", publicValues.getLocalStoreID());
                        }
                    }
                    if (chosedSaleOrderBillNoString != null && chosedSaleOrderBillNoString.length() >= 10)
                        values2.put("buyer", pubUtils.sltGetFieldAsString(getApplicationContext(), "down_saleorder_m", "buyer", "billno = ?", new String[]{chosedSaleOrderBillNoString}));
                    else
                        values2.put("buyer", publicValues.getBuyerID());
                    values2.put("rtnstorehouseid", (publicValues
                            .IsSaleRtnStoreIsRtn()) ? publicValues
                            .getStnStoreID() : publicValues.getLocalStoreID());
                    values2.put("customerid", ctmIDString);
                    values2.put("customername", ctmNameString);
                    values2.put("flowno", publicValues.getFlowNo());
                    values2.put("machineno", publicValues.getTerminalNo());
                    values2.put("wareid", WareIDString);
                    values2.put("warecode", wareCodeString);
                    if (isFstBar) {
                        if (pubUtils.getInt(fstGiftNumEditText.getText().toString()) > 0) {
                            String ibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "fstibarcode", "id = " + WareIDString, null);
                            values2.put("warebarcode", TextUtils.isEmpty(ibarcode) ? wareBarcodeString : ibarcode);
                        } else if (pubUtils.getInt(sndGiftNumEditText.getText().toString()) > 0) {
                            String ibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sndibarcode", "id = " + WareIDString, null);
                            values2.put("warebarcode", TextUtils.isEmpty(ibarcode) ? wareBarcodeString : ibarcode);
                        } else {
                            String ibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sglibarcode", "id = " + WareIDString, null);
                            values2.put("warebarcode", TextUtils.isEmpty(ibarcode) ? wareBarcodeString : ibarcode);
                        }
                    } else {
                        values2.put("warebarcode", wareBarcodeString);
                    }
                    values2.put("warename", wareNameTextView.getText().toString());
                    values2.put("wareunit", smlUnit.toString());
                    values2.put("warespec", wareSpecTextView.getText()
                            .toString());
                    values2.put("fstpackgene", fstPackgene);
                    values2.put("sndpackgene", sndPackgene);
                    values2.put("fstsale", 0);
                    values2.put("smlsale", 0);
                    values2.put("fstnumber", strGiftNumber);
                    values2.put("smlnumber", totalGiftNum);
                    values2.put("totalsale", 0);
                    values2.put("descnum", giftnumDesc);
                    if (isChecked || cb_cancel.isChecked()) {
                        values2.put("billtype", 12);
                    } else if (isCutAdv || cb_iscutadv.isChecked()) {
                        values2.put("billtype", 21);
                    } else {
                        values2.put("billtype", billtype);
                    }
                    if (TextUtils.isEmpty(etRtnCause.getText().toString())) {
                        values2.put("rtncause", 0);
                    } else {
                        values2.put("rtncause", (int) etRtnCause.getTag());
                    }
                    values2.put("normalsmlsale", normalSmlSaleprice);
                    values2.put("fstunit", fstUnit);
                    values2.put("sndunit", sndUnit);
                    values2.put("fststocknum", remainStockNumTextView
                            .getText().toString().trim());
                    values2.put("DetailMemo", wareMemoEditText.getText()
                            .toString());
                    values2.put("productdate", etGiftProduct.getText().toString());
                    values2.put("mark", 1);
                    values2.put("chosebillno", chosedSaleOrderBillNoString);
                    // i holds the result of the last insert, so when both rows are written, only
                    // the gift insert decides the return value.
                    i = mdb.insert("tmp_possale", null, values2);
                }
            }
        }
        // SQLiteDatabase.insert returns -1 on failure, so any positive row id or the delete marker
        // 1 counts as success.
        if (i > 0) {
            rtnValue = true;
        } else {
            rtnValue = false;
        }
        if (rtnValue) {
            Toast.makeText(this, "插入记录完成", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "插入记录失败", Toast.LENGTH_SHORT).show();
        }
        return rtnValue;
    }

    /**
     * Returns false, with a toast, when sale plus gift exceeds stockNum for one of the guarded
     * types. Transfers, 662 and 553 are always guarded. With billType1 88, every type except the
     * listed return and transfer types is guarded; otherwise only 6 and 61. Example: stockNum 50,
     * sale 48 and gift 6 give 54 > 50, which fails for type 6.
     */
    private boolean stockIsRight(int billtype, double localtotalNum, String shengyunum) {
        if ((localtotalNum + totalGiftNum) > stockNum
                && (billtype == 5 || billtype == 6 || billtype == 61 || billtype == 51 || billtype == 662 || billtype == 553)) {
            Toast.makeText(this, "库存不足(" + shengyunum + ")", Toast.LENGTH_SHORT)
                    .show();
            rtnValue = false;
            return rtnValue;
        }
        if (billType1 == 88) {
            if ((localtotalNum + totalGiftNum) > stockNum && !(billtype == 1 || billtype == 12 || billtype == 13 || billtype == 9 || billtype == 5 || billtype == 51)) {
                Toast.makeText(getApplicationContext(), "库存不足("
                        + shengyunum + ")", Toast.LENGTH_SHORT).show();
                rtnValue = false;
                return rtnValue;
            }
        } else if ((localtotalNum + totalGiftNum) > stockNum && (billtype == 6 || billtype == 61)) {
            Toast.makeText(getApplicationContext(), "库存不足(" + shengyunum + ")", Toast.LENGTH_SHORT).show();
            rtnValue = false;
            return rtnValue;
        }
        return true;
    }

    /**
     * 计算赠送数量
     */
    private void getGiftNum() {
        // Empty gift fields count as "0", and any parse exception also gives 0. The total uses the
        // same factors as the sale quantities, and the label pairs it with the last smlNumber from
        // calcTotalsale.
        String curfstf = "0";
        String curfsti = "0";
        String curfstn = "0";
        int curfst = 0;
        int cursnd = 0;
        double cursml = 0.0;
        if (fstGiftNumEditText.getText().toString().trim().length() > 0) {
            curfstf = fstGiftNumEditText.getText().toString().trim();
        }
        if (sndGiftNumEditText.getText().toString().trim().length() > 0) {
            curfsti = sndGiftNumEditText.getText().toString().trim();
        }
        if (smlGiftNumEditText.getText().toString().trim().length() > 0) {
            curfstn = smlGiftNumEditText.getText().toString().trim();
        }
        try {
            curfst = pubUtils.getInt(curfstf);
        } catch (Exception e) {
            curfst = 0;
        }
        try {
            cursnd = pubUtils.getInt(curfsti);
        } catch (Exception e) {
            cursnd = 0;
        }
        try {
            cursml = pubUtils.getdouble(curfstn);
        } catch (Exception e2) {
            cursml = 0;
        }
        totalGiftNum = curfst * fstPackgene + cursnd * sndPackgene
                + cursml;
        tvSmlNum.setText(pubUtils.subZeroAndDot(smlNumber + "") + " + " + pubUtils.subZeroAndDot(totalGiftNum + ""));
    }

    /**
     * 根据件,条,售价来算单品合计
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skipped while a price watcher is running, because that watcher calls calcTotalsale
            // itself once it finishes.
            if (!isShowing) {
                calcTotalsale();
            }
        }
    };

    /**
     * 数量计算
     */
    private void calcTotalsale() {
        // Reads the three prices and three quantities, with blank treated as zero, and works out
        // smlNumber. For multi-ware bill types it derives gift quantities, then shows the line
        // total from pubUtils.CalcTotalSale and the "sale + gift" label.
        double salenum1 = 0.0;
        double salenum2 = 0.0;
        double salenum3 = 0.0;
        String salepriceFst = "0.0";
        String salepriceSnd = "0.0";
        String salepriceSml = "0.0";
        String curfsf = "0";
        String curfsi = "0";
        String curfsn = "0";
        if (fstSalePriceEditText.getText().toString().trim().length() > 0) {
            salepriceFst = fstSalePriceEditText.getText().toString()
                    .trim();
        }
        salenum1 = pubUtils.getdouble(salepriceFst);
        if (smlSalePriceEditText.getText().toString().trim().length() > 0) {
            salepriceSml = smlSalePriceEditText.getText().toString()
                    .trim();
        }
        salenum3 = pubUtils.getdouble(salepriceSml);
        if (sndSalePriceEditText.getText().toString().trim().length() > 0) {
            salepriceSnd = sndSalePriceEditText.getText().toString()
                    .trim();
        }
        salenum2 = pubUtils.getdouble(salepriceSnd);
        int curfst = 0;
        int cursnd = 0;
        double cursml = 0.0;

        if (fstSaleNumEditText.getText().toString().trim().length() > 0)
            curfsf = fstSaleNumEditText.getText().toString().trim();
        if (sndSaleNumEditText.getText().toString().trim().length() > 0)
            curfsi = sndSaleNumEditText.getText().toString().trim();
        if (smlSaleNumEditText.getText().toString().trim().length() > 0)
            curfsn = smlSaleNumEditText.getText().toString().trim();
        try {
            curfst = pubUtils.getInt(curfsf);
        } catch (Exception e) {
            curfst = 0;
        }
        try {
            cursnd = pubUtils.getInt(curfsi);
        } catch (Exception e) {
            cursnd = 0;
        }
        try {
            cursml = pubUtils.getdouble(curfsn);
        } catch (Exception e2) {
            cursml = 0;
        }
        smlNumber = curfst * fstPackgene + cursnd * sndPackgene
                + cursml;
        // For bill types 23 and 13 while the gift fields are disabled (a sale row being edited),
        // gifts follow complete sets. With currMultiware 6 per set, multiware 1 per set and
        // limitNum 3: 20 units give 3 sets and 3 gifts, while 30 units give 5 sets, capped at 3 *
        // 1 = 3.
        if (billType == 23 || billType == 13) {
            if (multiware != null) {
                if (smlNumber == 0) {
                    setNum(0, 0, 0, "", "", "");
                } else {
                    double limitNum = multiware.getLimitNum();
                    if (!smlGiftNumEditText.isEnabled()) {
                        double now = pubUtils.getdouble(currMultiware.getSmlnumber());
                        int times = (int) (smlNumber / now);
                        double nowNum = times * pubUtils.getdouble(multiware.getSmlnumber());
                        if (times > limitNum && limitNum > 0) {
                            setNum(limitNum * pubUtils.getdouble(multiware.getSmlnumber()),
                                    multiware.getFstpackgene(), multiware.getSndpackgene(), "", "", "");
                        } else
                            setNum(nowNum, multiware.getFstpackgene(), multiware.getSndpackgene(), "", "", "");
                    }
                }
            }
        }
        double totalSale = pubUtils.CalcTotalSale(smlNumber, fstPackgene, sndPackgene, salenum1, salenum2, salenum3);
        tvSmlNum.setText(pubUtils.subZeroAndDot(smlNumber + "") + " + " + pubUtils.subZeroAndDot(totalGiftNum + ""));
        totalMoneyTextView.setText(totalSale + "");

    }

    /**
     * Splits a small-unit count into first, second and small parts and writes them into the gift
     * fields, leaving zero parts blank. With factors 24 and 6, 57 leaves 57 % 24 = 9 for the
     * second level and 9 % 6 = 3 small units.
     */
    private void setNum(double smlNum, double fstPg, double sndPg, String one, String two, String three) {
        String thr = "";
        String sec = "";
        String fir = "";
        if (smlNum != 0) {
            int fstNum = 0;
            int sndNum = 0;
            if (sndPg > 1 && fstPg > 1) {
                fstNum = pubUtils.convertsToInt(smlNum / fstPg);
                double reSnt = smlNum % fstPg;
                sndNum = pubUtils.convertsToInt(reSnt / sndPg);
                smlNum = reSnt % sndPg;
            } else if (sndPg > 1 && fstPg <= 1) {
                sndNum = pubUtils.convertsToInt(smlNum / sndPg);
                smlNum -= sndNum * sndPg;
            } else if (sndPg <= 1 && fstPg > 1) {
                fstNum = pubUtils.convertsToInt(smlNum / fstPg);
                smlNum -= fstNum * fstPg;
            }
            sec = (sndNum == 0) ? "" : sndNum + two;
            fir = (fstNum == 0) ? "" : fstNum + one;
            // The small remainder is rounded to 2 places and loses trailing zeros, so 3.50 shows
            // as 3.5.
            thr = (smlNum == 0.0) ? "" : pubUtils.removeTailZero(pubUtils.round(smlNum, 2)) + three;
        }
        setNum(smlGiftNumEditText, thr);
        setNum(sndGiftNumEditText, sec);
        setNum(fstGiftNumEditText, fir);
    }

    /**
     * Only visible fields are written, so a level hidden because its unit name is empty keeps its
     * text.
     */
    private void setNum(EditText editText, String num) {
        if (editText.getVisibility() == View.VISIBLE) {
            editText.setText(num);
        }
    }

    private CheckBox cb_iscutadv;
    private CheckBox cb_cancel;

    /**
     * On focus loss, compares the small price with the limits for bill types 0, 21 and 9. It only
     * warns by colour and toast; savetoLocalandistrue is what refuses the save.
     */
    private void setFocusChangedListener(final EditText sp) {
        sp.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (TextUtils.isEmpty(smlSalePriceEditText.getText())) {
                        price = 0.0;
                    } else {
                        price = pubUtils.getdouble(smlSalePriceEditText.getText().toString().trim());
                    }
                    if ((billType == 0 || billType == 21 || billType == 9)) {
                        if (lowSaleprice != 0.00 && price < lowSaleprice) {
                            smlSalePriceEditText.setTextColor(Color.RED);
                            fstSalePriceEditText.setTextColor(Color.RED);
                            sndSalePriceEditText.setTextColor(Color.RED);
                            Toast.makeText(
                                    getApplicationContext(),
                                    "价格低于最低价："
                                            + lowSaleprice
                                            + smlPricePerUnitTextView
                                            .getText(),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            smlSalePriceEditText.setTextColor(Color.BLACK);
                            fstSalePriceEditText.setTextColor(Color.BLACK);
                            sndSalePriceEditText.setTextColor(Color.BLACK);
                        }
                        if (highSaleprice != 0.00 && price > highSaleprice) {
                            smlSalePriceEditText.setTextColor(Color.RED);
                            fstSalePriceEditText.setTextColor(Color.RED);
                            sndSalePriceEditText.setTextColor(Color.RED);
                            Toast.makeText(
                                    getApplicationContext(),
                                    "价格高于最高价："
                                            + highSaleprice
                                            + smlPricePerUnitTextView
                                            .getText(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows a progress dialog and runs the name search on the pool thread. mHandler cancels the
     * dialog once message 101 arrives.
     */
    private void SrhWareOrKinds() {
        pd = new ProgressDialog(this);
        pd.setTitle("获取商品相关信息");
        pd.setMessage("正在从服务器获取数据，请稍候...");
        pd.show();
        ThreadPoolManager.getInstance().execute(new SrhWareOrKindThread());
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may touch views after the background search.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    pd.cancel();
                    showPopWindow();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs the name search off the main thread and stores the rows in wareInfos before posting
     * message 101. Under sale order 25 it uses the main-ware query, otherwise the normal one; both
     * ask for the same seven columns, ordered by CODE.
     */
    class SrhWareOrKindThread implements Runnable {

        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            // 单引号转义后再拼入查询条件
            String keyword = queryWareEditText.getText().toString().trim().replace("'", "''");
            if (saleorder == 25) {
                wareInfos = pubUtils.sltGetTableInfos(
                        ScannerEditWareActivity.this,
                        pubUtils.sltGetChoseMainWareSql(
                                "where searchnames like '%"
                                        + keyword
                                        + "%' and length(Name)>0",
                                ctmIDString),
                        new String[]{"ID", "CODE", "NAME", "BASICSPEC",
                                "IBARCODE", "PACKGENE_NUM", "REMAINSTOCKNUM"},
                        null, null, null, null, "CODE", null);
            } else {
                wareInfos = pubUtils.sltGetTableInfos(
                        ScannerEditWareActivity.this,
                        pubUtils.sltGetChoseWareSql(
                                "where searchnames like '%"
                                        + keyword
                                        + "%' and length(Name)>0",
                                ctmIDString),
                        new String[]{"ID", "CODE", "NAME", "BASICSPEC",
                                "IBARCODE", "PACKGENE_NUM", "REMAINSTOCKNUM"},
                        null, null, null, null, "CODE", null);
            }
            msg.what = 101;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Lists the search result by NAME in a dropdown under the search field. A pick must call
     * getCurrWareIsNew before getCurrWareInfo, because the latter branches on mIsNewWare and reads
     * mWareCursor.
     */
    protected void showPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
        final ListView lv = (ListView) view.findViewById(R.id.lvname);
        TextView tvshow = (TextView) view.findViewById(R.id.tvshow);
        if (wareInfos == null) {
            ToastUtil.showShort(this, "无相关商品信息");
        } else {
            tvshow.setVisibility(View.GONE);
            lv.setAdapter(new SimpleAdapter(getApplicationContext(), wareInfos,
                    android.R.layout.simple_list_item_1, new String[]{"NAME"},
                    new int[]{android.R.id.text1}));
            final PopupWindow pw = new PopupWindow(view,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
            lv.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    pw.dismiss();
                    getCurrWareIsNew(position);
                    myview.setVisibility(View.GONE);
                    getCurrWareInfo(position);
                }
            });
            pw.showAsDropDown(queryWareEditText);
        }
    }

    /**
     * Looks for pending tmp_possale rows of the picked ware. Bill types 0, 21 and 23 search that
     * whole group, and 1 or 12 search 1, 13 and 12. Ordering by smlsale desc puts the priced sale
     * row before the zero-priced gift row, which is the order getCurrWareInfo reads them in.
     */
    protected void getCurrWareIsNew(int position) {
        if (mWareCursor != null && !mWareCursor.isClosed()) {
            mWareCursor.close();
        }
        // isReAdd mode with editWareType 2 never reuses a pending row, so the ware is always
        // treated as new.
        if (isReAdd && publicValues.getEditWareType() == 2) {
            mWareCursor = null;
        } else {
            try {
                mWareCursor = mdb
                        .rawQuery(
                                "select * from tmp_possale where  "
                                        + (billType == 0 || billType == 21 || billType == 23 ? "billtype in( 0, 21,23)" : (billType == 1 || billType == 12 ? "billtype in( 1, 13, 12)" : "billtype = " + billType))
                                        + " and wareid = '"
                                        + wareInfos.get(position).get("ID")
                                        + "' order by smlsale desc", null);
            } catch (Exception e) {
                mWareCursor = null;
            }
        }
        if (mWareCursor != null && mWareCursor.getCount() > 0) {
            mIsNewWare = false;
        }else {
            mIsNewWare = true;
        }
    }

    /**
     * With null it enters search mode: the camera stops and the panel stays open through
     * clearView(1). With a barcode it first looks for a pending row with that barcode, then for a
     * catalogue ware by ibarcode or by an extra barcode in barcodeinfo, and loads the first match.
     */
    private void getWareInfos(String result) {
        showEditBtn.setText("隐藏");
        editware.setVisibility(View.VISIBLE);
        if (result == null) {
            reset(false);
            clearView(1);
            SrhWareOrKinds();
        } else {
            tvWareBar.setText(result);
            if (mWareCursor != null && !mWareCursor.isClosed()) {
                mWareCursor.close();
            }
            if (isReAdd && publicValues.getEditWareType() == 2) {
                mWareCursor = null;
            } else {
                try {
                    mWareCursor = mdb
                            .rawQuery(
                                    "select * from tmp_possale where  "
                                            + (billType == 0 || billType == 21 ? "billtype in( 0, 21,23)" : (billType == 1 || billType == 12 ? "billtype in( 1, 13, 12)" : "billtype = " + billType))
                                            + " and warebarcode = ? order by smlsale desc",
                                    new String[]{result});
                } catch (Exception e) {
                    mWareCursor = null;
                }
            }
            // A matching pending row is loaded from the cursor at position 0, with no catalogue
            // lookup.
            if (mWareCursor != null && mWareCursor.getCount() > 0) {
                mIsNewWare = false;
                getCurrWareInfo(0);
                myview.setVisibility(View.GONE);
            } else {
                mIsNewWare = true;
                // 单引号转义后再拼入查询条件
                String barcode = result.replace("'", "''");
                if (saleorder == 25) {
                    wareInfos = pubUtils.sltGetTableInfos(
                            ScannerEditWareActivity.this,
                            pubUtils.sltGetChoseMainWareSql("where ibarcode='" + barcode + "' or id in (select wareid from barcodeinfo where barcode='" + barcode + "')", ctmIDString),
                            new String[]{"ID", "CODE", "NAME", "BASICSPEC",
                                    "IBARCODE", "PACKGENE_NUM", "REMAINSTOCKNUM"},
                            null, null, null, null, "CODE", null);
                } else {
                    wareInfos = pubUtils.sltGetTableInfos(
                            ScannerEditWareActivity.this,
                            pubUtils.sltGetChoseWareSql("where ibarcode='" + barcode + "' or id in (select wareid from barcodeinfo where barcode='" + barcode + "')", ctmIDString),
                            new String[]{"ID", "CODE", "NAME", "BASICSPEC",
                                    "IBARCODE", "PACKGENE_NUM", "REMAINSTOCKNUM"},
                            null, null, null, null, "CODE", null);
                }
                // A null or empty result resumes the camera, flips back to it and reports that no
                // such ware exists.
                if (wareInfos != null) {
                    if (wareInfos.size() > 0) {
                        getCurrWareInfo(0);
                        myview.setVisibility(View.GONE);
                    } else {
                        myview.setVisibility(View.VISIBLE);
                        reset(true);
                        clearView(0);
                        ToastUtil.showShort(this, "没有该商品信息");
                    }
                } else {
                    reset(true);
                    myview.setVisibility(View.VISIBLE);
                    clearView(0);
                    ToastUtil.showShort(this, "没有该商品信息");
                }
            }
        }
    }

    /**
     * Comma-separated price record from sltGetCtmWarePrice. getCurrWareInfo reads fields 4 to 8,
     * 11, 12 and 16 from it.
     */
    private String getWareInfosFromSrvString;

    /**
     * Loads one ware into the panel, from wareInfos at position when it is new or from
     * mWareCursor's first rows when it is pending. It then works out available stock in small
     * units (batches, linked wares, pending rows of related types), the price limits and the
     * prepayment balance, and last offers product-date selection. Visibility and enabled states
     * are set per bill type before the fields are filled.
     */
    private void getCurrWareInfo(int position) {
        // Transfer and several other types have no gift section.
        if (billType == 5 || billType == 6 || billType == 61 || billType == 51) {
            giftLinearLayout.setVisibility(View.GONE);
            llGiftProduct.setVisibility(View.GONE);
        }
        if (billType == 42 || billType == 551 || billType == 661 || billType == 553 || billType == 22 || billType == 552) {
            giftLinearLayout.setVisibility(View.GONE);
            llGiftProduct.setVisibility(View.GONE);
        }
        // Return bill types show the cancel checkbox. Both checkbox listeners are attached here
        // and rewrite billType when toggled.
        if (billType == 1 || billType == 12) {
            cb_cancel.setVisibility(View.VISIBLE);
            setFoucsChangeListener();
        }
        // The product-date fields get their click handlers when permission 155 is held outside
        // sale order 25, or for return types 1, 12 and 13. Otherwise they are hidden.
        if (choseProductdate && saleorder != 25)
            setProduct();
        else {
            if ((billType == 1 || billType == 12 || billType == 13) && choseProductdate) {
                setProduct();
            } else {
                llProduct.setVisibility(View.GONE);
                llGiftProduct.setVisibility(View.GONE);
            }
        }
        if (billType == 0 || billType == 21) {
            cb_iscutadv.setVisibility(View.VISIBLE);
            setFoucsChangeListener();
        }
        // Checkbox states follow the incoming bill type. If the listeners are already attached,
        // these calls also update isCutAdv, isChecked and billType.
        if (billType == 21) {
            cb_iscutadv.setChecked(true);
            oldIsCutAdv = true;
        } else {
            cb_iscutadv.setChecked(false);
            oldIsCutAdv = false;
        }
        if (billType == 12) {
            cb_cancel.setChecked(true);
            oldIsChecked = true;
        } else {
            oldIsChecked = false;
            cb_cancel.setChecked(false);
        }
        fstSaleNumEditText.setFocusableInTouchMode(true);
        fstSaleNumEditText.setEnabled(true);
        sndSaleNumEditText.setFocusableInTouchMode(true);
        sndSaleNumEditText.setEnabled(true);
        smlSaleNumEditText.setFocusableInTouchMode(true);
        smlSaleNumEditText.setEnabled(true);
        // A new ware takes id, barcode, name and spec from the search row, and packs, units and
        // prices from the comma-separated price record. Fields 4 and 5 are pack factors, 6 to 8
        // unit names, 11 the small price, 12 the reference price and 16 the product date.
        if (mIsNewWare) {
            WareIDString = wareInfos.get(position).get("ID");
            wareBarcodeString = wareInfos.get(position).get("IBARCODE");// 条码
            costIDString = "0";
            costNameString = "";
            wareName = wareInfos.get(position).get("NAME");
            wareNameTextView.setText(wareInfos.get(position).get("NAME"));
            wareSpecTextView.setText(wareInfos.get(position).get("BASICSPEC"));
            if (pubUtils.getPermission(this, "612", publicValues) && !TextUtils.isEmpty(wareInfos.get(position).get("PACKGENE_NUM")))
                remainStockNumTextView.setText(wareInfos.get(position).get("PACKGENE_NUM"));
            getWareInfosFromSrvString = pubUtils.sltGetCtmWarePrice(this, ctmIDString, WareIDString);
            String[] s = getWareInfosFromSrvString.split("\\,");
            fstPackgene = pubUtils.getdouble(s[4]);
            sndPackgene = pubUtils.getdouble(s[5]);
            normalSmlSaleprice = pubUtils.getdouble(s[12]);
            fstUnit = s[6];
            // Type 1 with the last-sale option takes avg_smlsale from sale_last_avgprice. It falls
            // back to the record's price when no row exists or the query throws.
            if (billType == 1 && publicValues.IsSaleRtnLastSale()) {
                Cursor cursor = null;
                try {
                    cursor = mdb.rawQuery("select avg_smlsale,avg_fstsale from sale_last_avgprice where wareid = " + WareIDString + " and customerid = " + ctmIDString, null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        smlsale = cursor.getDouble(0);
                    } else {
                        smlsale = pubUtils.getdouble(s[11]);
                    }
                } catch (Exception e) {
                    smlsale = pubUtils.getdouble(s[11]);
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

            } else
                smlsale = pubUtils.getdouble(s[11]);
            sndUnit = s[7];
            smlUnit = s[8];
            if (saleorder == 25 || billType == 1) {
                productdate = "";
            } else {
                try {
                    productdate = s[16];
                } catch (Exception e) {
                    productdate = "";
                }
            }
            // A zero price falls back to the customer's non-zero remainder price in
            // ctm_prepayment_remainder.
            if (smlsale == 0) {
                smlsale = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "ctm_prepayment_remainder",
                        "price", "wareid=? and customerid = ? and price <> 0", new String[]{WareIDString, ctmIDString});
            }
            // The pack factors are already set, so the price watchers fired by these setText calls
            // derive the other prices with this ware's factors.
            smlSalePriceEditText.setText(""
                    + pubUtils.round(smlsale, 4));
            // An empty small unit name is replaced by a fixed default, so the unit labels are
            // never blank.
            if (TextUtils.isEmpty(smlUnit)){
                smlUnit = "个";
            }
            smlUnitTextView.setText(smlUnit);
            smlGiftUnitTextView.setText(smlUnit);
            smlPricePerUnitTextView.setText("元" + "/" + smlUnit);
            // An empty first unit hides the first-level quantity, gift and price views. Hidden
            // fields are then skipped by setNum.
            if (TextUtils.isEmpty(fstUnit)) {
                fstSaleNumLinearLayout.setVisibility(View.GONE);
                fstGiftNumLinearLayout.setVisibility(View.GONE);
                fstSalePriceEditText.setVisibility(View.GONE);
                fstPricePerUnitTextView.setVisibility(View.GONE);
            } else {
                fstUnitTextView.setText(fstUnit);
                fstGiftUnitTextView.setText(fstUnit);
                fstPricePerUnitTextView.setText("元" + "/" + fstUnit);
                fstSalePriceEditText.setText(""
                        + pubUtils.round(smlsale * fstPackgene, 2));
                fstSaleNumLinearLayout.setVisibility(View.VISIBLE);
                fstGiftNumLinearLayout.setVisibility(View.VISIBLE);
                fstSalePriceEditText.setVisibility(View.VISIBLE);
                fstPricePerUnitTextView.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(sndUnit)) {
                sndSaleNumLinearLayout.setVisibility(View.GONE);
                sndGiftNumLinearLayout.setVisibility(View.GONE);
                sndSalePriceEditText.setVisibility(View.GONE);
                sndPricePerUnitTextView.setVisibility(View.GONE);
            } else {
                sndUnitTextView.setText(sndUnit);
                sndGiftUnitTextView.setText(sndUnit);
                sndPricePerUnitTextView.setText("元" + "/" + sndUnit);
                double sndsale = pubUtils.round(smlsale * sndPackgene, 2);
                sndSalePriceEditText.setText(String
                        .valueOf(sndsale).toString());
                sndSaleNumLinearLayout.setVisibility(View.VISIBLE);
                sndGiftNumLinearLayout.setVisibility(View.VISIBLE);
                sndSalePriceEditText.setVisibility(View.VISIBLE);
                sndPricePerUnitTextView.setVisibility(View.VISIBLE);
            }
            tvSmlNum.setText("0" + " + " + "0");
            tvWareSmlUnit.setText(smlUnit);
            // Always true for a new ware at this point, because clearView blanked every quantity
            // field before the ware loaded.
            if (fstSaleNumEditText.getText().toString().trim().equals("")
                    && sndSaleNumEditText.getText().toString().trim()
                    .equals("")
                    && smlSaleNumEditText.getText().toString().trim()
                    .equals("")
                    && fstGiftNumEditText.getText().toString().trim()
                    .equals("")
                    && sndGiftNumEditText.getText().toString().trim()
                    .equals("")
                    && smlGiftNumEditText.getText().toString().trim()
                    .equals("")) {
                newWareBoolean = true;
            } else {
                newWareBoolean = false;
            }
            // Prices are locked without data right 890 for types other than 9, 1, 6, 61 and 22,
            // and always locked for 5, 51, 661, 553 and 2. A locked field is not focusable, so the
            // price watchers leave it alone when clearing.
            if ((!(pubUtils.isGetData(this, publicValues, 890))
                    && billType != 9 && billType != 1 && billType != 6 && billType != 61 && billType != 22)
                    || billType == 5 || billType == 51 || billType == 661 || billType == 553 || billType == 2) {
                fstSalePriceEditText.setFocusable(false);
                fstSalePriceEditText.setEnabled(false);
                sndSalePriceEditText.setFocusable(false);
                sndSalePriceEditText.setEnabled(false);
                smlSalePriceEditText.setFocusable(false);
                smlSalePriceEditText.setEnabled(false);
            }
            if (billType == 1 || billType == 12) {
                if (!(pubUtils.isGetData(this, publicValues, 1))) {
                    fstSalePriceEditText.setFocusable(false);
                    fstSalePriceEditText.setEnabled(false);
                    sndSalePriceEditText.setFocusable(false);
                    sndSalePriceEditText.setEnabled(false);
                    smlSalePriceEditText.setFocusable(false);
                    smlSalePriceEditText.setEnabled(false);
                }
            }
            if (style == 8) {
                fstSalePriceEditText.setFocusable(false);
                fstSalePriceEditText.setEnabled(false);
                sndSalePriceEditText.setFocusable(false);
                sndSalePriceEditText.setEnabled(false);
                smlSalePriceEditText.setFocusable(false);
                smlSalePriceEditText.setEnabled(false);
            }
            // For bill type 2, a first price of exactly "0.0" disables all sale quantity fields.
            if (billType == 2
                    && fstSalePriceEditText.getText().toString().trim()
                    .equals("0.0")) {
                fstSaleNumEditText.setFocusable(false);
                fstSaleNumEditText.setEnabled(false);
                sndSaleNumEditText.setFocusable(false);
                sndSaleNumEditText.setEnabled(false);
                smlSaleNumEditText.setFocusable(false);
                smlSaleNumEditText.setEnabled(false);
            }
            // Starting stock comes from the search row's REMAINSTOCKNUM; later steps adjust it.
            stockNum = pubUtils.getdouble(wareInfos.get(position).get("REMAINSTOCKNUM"));
        } else {
            // A pending row is reloaded. Its billtype replaces billType, and a multi-ware row for
            // 23 or 13 is handed to BillUtils.intentToEditWare, returning before the rest of the
            // method.
            mWareCursor.moveToFirst();
            billType = mWareCursor.getInt(mWareCursor.getColumnIndex("billtype"));
            if (billType == 23 || billType == 13) {
                Intent intent = new Intent();
                intent.putExtra("saleorder", saleorder);
                BillUtils billUtils = new BillUtils();
                billUtils.intentToEditWare(this, mdb, intent, billType1, billType, mWareCursor.getString(mWareCursor.getColumnIndex("multipst_billno")),
                        mWareCursor.getString(mWareCursor.getColumnIndex("multipst_name")), ctmIDString, ctmNameString, saleorder == 25 ? true : false);
                return;
            }
            WareIDString = mWareCursor.getInt(mWareCursor.getColumnIndex("wareid")) + "";
            // The shown barcode prefers the customer-specific c_warecode and falls back to
            // wareinfo.ibarcode when it is empty.
            String sql = "(select case when length(ifnull(c_warecode,''))=0 then ibarcode else c_warecode end ibarcode from wareinfo w left join (select c_warecode,wareid from customer_ware where customerid = " + ctmIDString + ")c on w.id = c.wareid where id = " + WareIDString + ")";
            wareBarcodeString = pubUtils.sltGetFieldAsString(getApplicationContext(), sql, "ibarcode", null, null);// 条码
            costIDString = "0";
            costNameString = "";
            wareName = mWareCursor.getString(mWareCursor.getColumnIndex("warename"));
            wareNameTextView.setText(wareName);
            wareSpecTextView.setText(mWareCursor.getString(mWareCursor.getColumnIndex("warespec")));
            if (pubUtils.getPermission(this, "612", publicValues) && !TextUtils.isEmpty(mWareCursor.getString(mWareCursor.getColumnIndex("fststocknum")))) {
                remainStockNumTextView.setText(mWareCursor.getString(mWareCursor.getColumnIndex("fststocknum")));
            }
            fstPackgene = mWareCursor.getDouble(mWareCursor
                    .getColumnIndex("fstpackgene"));
            sndPackgene = mWareCursor.getDouble(mWareCursor
                    .getColumnIndex("sndpackgene"));
            normalSmlSaleprice = mWareCursor.getDouble(mWareCursor
                    .getColumnIndex("normalsmlsale"));
            fstUnit = mWareCursor.getString(mWareCursor
                    .getColumnIndex("fstunit"));
            smlsale = mWareCursor.getDouble(mWareCursor
                    .getColumnIndex("smlsale"));
            sndUnit = mWareCursor.getString(mWareCursor
                    .getColumnIndex("sndunit"));
            smlUnit = mWareCursor.getString(mWareCursor
                    .getColumnIndex("wareunit"));
            productdate = mWareCursor.getString(mWareCursor.getColumnIndex("productdate"));
            billType = mWareCursor.getInt(mWareCursor.getColumnIndex("billtype"));
            if (billType == 21) {
                cb_iscutadv.setChecked(true);
            } else if (billType == 12) {
                cb_cancel.setChecked(true);
            }
            if (billType == 23 || billType == 13) {
                multipstName = mWareCursor.getString(mWareCursor.getColumnIndex("multipst_name"));
                multipst_billno = mWareCursor.getString(mWareCursor.getColumnIndex("multipst_billno"));
                multiWares = BillUtils.getMultipstWares(this, mdb, multipst_billno, saleorder == 25 ? true : false, billType);
                MultiWare multiWare = new MultiWare();
                multiWare.setId(WareIDString);
                multiWare.setIsGift(1);
                int index = multiWares.indexOf(multiWare);
                if (index > -1)
                    multiware = multiWares.get(index);
                multiWare.setIsGift(0);
                index = multiWares.indexOf(multiWare);
                if (index > -1)
                    currMultiware = multiWares.get(index);
                if (mWareCursor.getInt(mWareCursor.getColumnIndex("mark")) == 1) {
                    fstSaleNumEditText.setEnabled(false);
                    sndSaleNumEditText.setEnabled(false);
                    smlSaleNumEditText.setEnabled(false);
                    fstGiftNumEditText.setEnabled(true);
                    sndGiftNumEditText.setEnabled(true);
                    smlGiftNumEditText.setEnabled(true);
                } else {
                    fstSaleNumEditText.setEnabled(true);
                    sndSaleNumEditText.setEnabled(true);
                    smlSaleNumEditText.setEnabled(true);
                    fstGiftNumEditText.setEnabled(false);
                    sndGiftNumEditText.setEnabled(false);
                    smlGiftNumEditText.setEnabled(false);
                }
            } else {
                fstGiftNumEditText.setEnabled(true);
                sndGiftNumEditText.setEnabled(true);
                smlGiftNumEditText.setEnabled(true);
                fstSaleNumEditText.setEnabled(true);
                sndSaleNumEditText.setEnabled(true);
                smlSaleNumEditText.setEnabled(true);
            }


            String stringALl = "0.0.0";
            String stringALl1 = "0.0.0";
            // The first row's mark decides whether its fstnumber fills the gift fields (mark 1) or
            // the sale fields. The "0.0.0" default parses to zeros for the side with no row.
            if (mWareCursor.getInt(mWareCursor
                    .getColumnIndex("mark")) == 1) {
                stringALl = mWareCursor.getString(mWareCursor
                        .getColumnIndex("fstnumber"));
                totalGiftNum = mWareCursor.getDouble(mWareCursor
                        .getColumnIndex("smlnumber"));
                etGiftProduct.setText(mWareCursor.getString(mWareCursor.getColumnIndex("productdate")));
            } else {
                stringALl1 = mWareCursor.getString(mWareCursor
                        .getColumnIndex("fstnumber"));
                smlNumber = mWareCursor.getDouble(mWareCursor
                        .getColumnIndex("smlnumber"));
                etProduct.setText(mWareCursor.getString(mWareCursor.getColumnIndex("productdate")));
            }
            smlSalePriceEditText.setText(""
                    + pubUtils.round(smlsale, 4));
            if (TextUtils.isEmpty(smlUnit)){
                smlUnit = "个";
            }
            smlUnitTextView.setText(smlUnit);
            smlGiftUnitTextView.setText(smlUnit);
            smlPricePerUnitTextView.setText("元" + "/" + smlUnit);
            if (TextUtils.isEmpty(fstUnit)) {
                fstSaleNumLinearLayout.setVisibility(View.GONE);
                fstGiftNumLinearLayout.setVisibility(View.GONE);
                fstSalePriceEditText.setVisibility(View.GONE);
                fstPricePerUnitTextView.setVisibility(View.GONE);
            } else {
                fstUnitTextView.setText(fstUnit);
                fstGiftUnitTextView.setText(fstUnit);
                fstPricePerUnitTextView.setText("元" + "/" + fstUnit);
                fstSalePriceEditText.setText(""
                        + pubUtils.round(smlsale * fstPackgene, 2));
                fstSaleNumLinearLayout.setVisibility(View.VISIBLE);
                fstGiftNumLinearLayout.setVisibility(View.VISIBLE);
                fstSalePriceEditText.setVisibility(View.VISIBLE);
                fstPricePerUnitTextView.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(sndUnit)) {
                sndSaleNumLinearLayout.setVisibility(View.GONE);
                sndGiftNumLinearLayout.setVisibility(View.GONE);
                sndSalePriceEditText.setVisibility(View.GONE);
                sndPricePerUnitTextView.setVisibility(View.GONE);
            } else {
                sndUnitTextView.setText(sndUnit);
                sndGiftUnitTextView.setText(sndUnit);
                sndPricePerUnitTextView.setText("元" + "/" + sndUnit);
                double sndsale = pubUtils.round(smlsale * sndPackgene, 2);
                sndSalePriceEditText.setText(String
                        .valueOf(sndsale).toString());
                sndSaleNumLinearLayout.setVisibility(View.VISIBLE);
                sndGiftNumLinearLayout.setVisibility(View.VISIBLE);
                sndSalePriceEditText.setVisibility(View.VISIBLE);
                sndPricePerUnitTextView.setVisibility(View.VISIBLE);
            }
            // Splits the dotted sale string, so "2.1.3" gives first 2, second 1 and small 3. Zero
            // parts and non-focusable fields are left blank.
            String aa = stringALl1.substring(0,
                    stringALl1.indexOf('.', 0));
            String bb = stringALl1.substring(stringALl1.indexOf(
                    '.', 0) + 1);
            String cc = bb
                    .substring(0, bb.indexOf('.', 0));
            String dd = bb.substring(bb.indexOf('.', 0) + 1);
            if (fstSaleNumEditText.isFocusable()) {
                if (!aa.equals("0"))
                    fstSaleNumEditText.setText(aa.toString());
            }
            if (sndSaleNumEditText.isFocusable()) {
                if (!cc.equals("0"))
                    sndSaleNumEditText.setText(cc.toString());
            }
            if (smlSaleNumEditText.isFocusable()) {
                if (!dd.equals("0"))
                    smlSaleNumEditText.setText(dd
                            .toString());
            }

            // A second row, the lower-priced one under the smlsale desc order, is taken as the
            // gift row.
            if (mWareCursor.getCount() > 1) {
                mWareCursor.moveToNext();
                totalGiftNum = mWareCursor.getDouble(mWareCursor
                        .getColumnIndex("smlnumber"));
                stringALl = mWareCursor.getString(mWareCursor
                        .getColumnIndex("fstnumber"));
                etGiftProduct.setText(mWareCursor.getString(mWareCursor.getColumnIndex("productdate")));
            }
            String a = stringALl.substring(0,
                    stringALl.indexOf('.', 0));
            String b = stringALl.substring(stringALl.indexOf(
                    '.', 0) + 1);
            String c = b
                    .substring(0, b.indexOf('.', 0));
            String d = b.substring(b.indexOf('.', 0) + 1);
            if (fstGiftNumEditText.isFocusable()) {
                if (!a.equals("0"))
                    fstGiftNumEditText.setText(a.toString());
            }
            if (sndGiftNumEditText.isFocusable()) {
                if (!c.equals("0"))
                    sndGiftNumEditText.setText(c.toString());
            }
            if (smlGiftNumEditText.isFocusable()) {
                if (!d.equals("0"))
                    smlGiftNumEditText.setText(d
                            .toString());
            }
            tvSmlNum.setText(pubUtils.subZeroAndDot(smlNumber + "") + " + " + pubUtils.subZeroAndDot(totalGiftNum + ""));
            tvWareSmlUnit.setText(smlUnit);
            if (fstSaleNumEditText.getText().toString().trim().equals("")
                    && sndSaleNumEditText.getText().toString().trim()
                    .equals("")
                    && smlSaleNumEditText.getText().toString().trim()
                    .equals("")
                    && fstGiftNumEditText.getText().toString().trim()
                    .equals("")
                    && sndGiftNumEditText.getText().toString().trim()
                    .equals("")
                    && smlGiftNumEditText.getText().toString().trim()
                    .equals("")) {
                newWareBoolean = true;
            } else {
                newWareBoolean = false;
            }

            if ((!(pubUtils.isGetData(this, publicValues, 890))
                    && billType != 9 && billType != 1 && billType != 6 && billType != 22)
                    || billType == 5 || billType == 51 || billType == 661 || billType == 553 || billType == 2) {
                fstSalePriceEditText.setFocusable(false);
                fstSalePriceEditText.setEnabled(false);
                sndSalePriceEditText.setFocusable(false);
                sndSalePriceEditText.setEnabled(false);
                smlSalePriceEditText.setFocusable(false);
                smlSalePriceEditText.setEnabled(false);
            }
            if (billType == 1 || billType == 12 || billType == 13) {
                // Restores the return cause from the row's RtnCause id by looking up its name in
                // customtypes and keeping the id in the tag.
                int tag = mWareCursor.getInt(mWareCursor.getColumnIndex("RtnCause"));
                if (tag != 0) {
                    etRtnCause.setTag(tag);
                    etRtnCause.setText(pubUtils.sltGetFieldAsString(getApplicationContext(),
                            "customtypes", "name", "id = " + tag, null));
                }
                if (!(pubUtils.isGetData(this, publicValues, 1))) {
                    fstSalePriceEditText.setFocusable(false);
                    fstSalePriceEditText.setEnabled(false);
                    sndSalePriceEditText.setFocusable(false);
                    sndSalePriceEditText.setEnabled(false);
                    smlSalePriceEditText.setFocusable(false);
                    smlSalePriceEditText.setEnabled(false);
                }
            }
            if (style == 8) {
                fstSalePriceEditText.setFocusable(false);
                fstSalePriceEditText.setEnabled(false);
                sndSalePriceEditText.setFocusable(false);
                sndSalePriceEditText.setEnabled(false);
                smlSalePriceEditText.setFocusable(false);
                smlSalePriceEditText.setEnabled(false);
            }
            if (billType == 2
                    && fstSalePriceEditText.getText().toString().trim()
                    .equals("0.0")) {
                fstSaleNumEditText.setFocusable(false);
                fstSaleNumEditText.setEnabled(false);
                sndSaleNumEditText.setFocusable(false);
                sndSaleNumEditText.setEnabled(false);
                smlSaleNumEditText.setFocusable(false);
                smlSaleNumEditText.setEnabled(false);
            }
            // Starting stock for a pending row is the total of its warebatchtime batches, across
            // all stores and dates.
            stockNum = pubUtils.sltGetFieldAsDouble(this, "warebatchtime", "sum(stock_num)", "wareid = ?", new String[]{WareIDString});
        }
        // 组合/拆分商品按关联商品库存调整可用库存
        if (saleorder != 25 && (billType == 0 || billType == 21 || billType == 22 || billType == 2 || billType == 42)) {
            Cursor cursor1;
            Cursor cursor2;
            double smlStockNum = 0;
            Cursor markCursor = mdb.rawQuery("select combinationsplit_mark from wareinfo where id = " + WareIDString, null);
            markCursor.moveToFirst();
            int combinationMark = markCursor.getInt(0);
            markCursor.close();
            switch (combinationMark) {
                case 1:
                    cursor1 = null;
                    try {
                        cursor1 = mdb.rawQuery("select min(stocknum/d_smlnumber) from (select stocknum,id from wareinfo where id in (select d_wareid from ware_combinationsplit where m_wareid = " + WareIDString + "))w left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = " + WareIDString, null);
                        if (cursor1.moveToFirst()) {
                            smlStockNum = cursor1.getDouble(0);
                            stockNum = stockNum + smlStockNum;
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cursor1 != null)
                            cursor1.close();
                    }
                    break;
                case 2:
                    cursor1 = null;
                    try {
                        cursor1 = mdb
                                .rawQuery(
                                        "select sum(stocknum/d_smlnumber) from (select stocknum,id from wareinfo where id in (select d_wareid from ware_combinationsplit where m_wareid = " + WareIDString + "))w left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = " + WareIDString, null);
                        if (cursor1.moveToFirst()) {
                            smlStockNum = cursor1.getDouble(0);
                            stockNum = stockNum + smlStockNum;
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cursor1 != null)
                            cursor1.close();
                    }
                    break;
                case 3:
                    cursor1 = null;
                    cursor2 = null;
                    try {
                        cursor1 = mdb
                                .rawQuery(
                                        "select m_wareid,d_smlnumber from ware_combinationsplit where combination_split = 2 and d_wareid =  " + WareIDString, null);
                        if (cursor1.moveToFirst()) {
                            int fstId = cursor1.getInt(0);
                            double num = cursor1.getDouble(1);
                            cursor2 = mdb
                                    .rawQuery(
                                            "select stocknum,ifnull(t.smlnumber,0) from (select sum(stock_num) stocknum,wareid id from  warebatchtime group by id) w left join (select sum(case when billtype in(1,12) then -1  else 1 end *smlnumber) smlnumber,wareid from tmp_possale where storehouseid = " + publicValues.getLocalStoreID() + " and wareid = " + fstId + ") t on w.id = t.wareid  where id = " + fstId, null);
                            if (cursor2.moveToFirst()) {
                                smlStockNum = pubUtils.round((cursor2.getDouble(0) - cursor2.getDouble(1)), 2);
                                if (smlStockNum > 0)
                                    stockNum = stockNum + smlStockNum * num;
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cursor1 != null)
                            cursor1.close();
                        if (cursor2 != null)
                            cursor2.close();
                    }
                    break;
                case 4:
                    cursor1 = null;
                    cursor2 = null;
                    try {
                        cursor1 = mdb
                                .rawQuery(
                                        "select m_wareid,d_smlnumber from ware_combinationsplit where combination_split = 1 and d_wareid =  " + WareIDString, null);
                        if (cursor1.moveToFirst()) {
                            int fstId = cursor1.getInt(0);
                            double num = cursor1.getDouble(1);
                            cursor2 = mdb
                                    .rawQuery(
                                            "select stocknum,t.smlnumber from (select sum(stock_num) stocknum,wareid id from  warebatchtime group by id) w left join (select sum(case when billtype in(1,12) then -1  else 1 end *smlnumber) smlnumber,wareid from tmp_possale where storehouseid = " + publicValues.getLocalStoreID() + " and wareid = " + fstId + ") t on w.id = t.wareid  where id = " + fstId, null);
                            if (cursor2.moveToFirst()) {
                                smlStockNum = pubUtils.round((cursor2.getDouble(0) - cursor2.getDouble(1)), 2);
                                if (smlStockNum < 0)
                                    stockNum = stockNum + smlStockNum * num;
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cursor1 != null)
                            cursor1.close();
                        if (cursor2 != null)
                            cursor2.close();
                    }
                    break;
            }
        }
        availabledays = pubUtils.sltGetFieldAsInteger(this, "wareinfo", "availabledays", "id = ?", new String[]{WareIDString});
        tvWareBar.setText(wareBarcodeString);
        // For 22 and 0, pending returns (1, 12, 13) at the local store are added back. If stock is
        // still zero or below, the pending returns alone become the stock: -5 + 3 = -2, replaced
        // by 3.
        if (billType == 22 || billType == 0) {
            double pendingTotal = pubUtils.sltGetFieldAsDouble(this, "tmp_possale",
                    "ifnull(sum(smlnumber),0)", "wareid=? and (billtype =? or billtype = ? " +
                            "or billtype = ?) and storehouseid = ?", new String[]{WareIDString, "1", "12", "13", publicValues.getLocalStoreID() + ""});
            stockNum += pendingTotal;
            if (stockNum <= 0){
                stockNum = pendingTotal;
            }
        }
        // Each bill type subtracts the pending quantity of its related types, so lines already on
        // other pending bills reduce what can be sold here.
        if (billType == 42) {
            stockNum1 = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
                    "tmp_possale", "ifnull(sum(smlnumber),0)",
                    "wareid=? and (billtype =? or billtype = ?" +
                            " or billtype = ? or billtype = ? or billtype = ?)",
                    new String[]{WareIDString, "0", "21", "22", "2", "23"});
        } else if (billType == 0 || billType == 21 || billType == 23) {
            stockNum1 = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
                    "tmp_possale", "ifnull(sum(smlnumber),0)",
                    "wareid=? and (billtype =? or billtype = ?" +
                            " or billtype = ?)",
                    new String[]{WareIDString, "42", "2", "22"});
        } else if (billType == 2) {
            stockNum1 = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
                    "tmp_possale", "ifnull(sum(smlnumber),0)",
                    "wareid=? and (billtype =? or billtype = ?" +
                            " or billtype = ? or billtype = ? or billtype = ?)",
                    new String[]{WareIDString, "0", "21", "22", "42", "23"});
        } else if (billType == 22) {
            stockNum1 = pubUtils
                    .sltGetFieldAsDouble(
                            getApplicationContext(),
                            "tmp_possale",
                            "ifnull(sum(smlnumber),0)",
                            "wareid=? and (billtype =? or billtype = ? or billtype = ? or billtype = ? or billtype = ?)",
                            new String[]{WareIDString, "0", "21", "2", "42", "23"});
        }
        stockNum -= stockNum1;
        highSaleprice = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
                "wareinfo", "highest_smlbatchprice", "id= ?",
                new String[]{WareIDString});
        lowSaleprice = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
                "wareinfo", "lowest_smlbatchprice", "id= ?",
                new String[]{WareIDString});
        // Prepayment balance is the customer's rows with wareid 0. cb_iscutadv refuses to check
        // while it is 0.
        advcharge = pubUtils
                .sltGetFieldAsDouble(
                        getApplicationContext(),
                        "ctm_prepayment_remainder",
                        "sum(advcharge)",
                        "wareid = 0 and customerid =?",
                        new String[]{ctmIDString + ""});
        // Without shelf days the product-date rows are hidden. Return types with permission 155
        // show them again, even when the earlier step hid them.
        if (availabledays <= 0) {
            llProduct.setVisibility(View.GONE);
            llGiftProduct.setVisibility(View.GONE);
        } else {
            if (choseProductdate) {
                if (billType == 1 || billType == 12 || billType == 13) {
                    llProduct.setVisibility(View.VISIBLE);
                    llGiftProduct.setVisibility(View.VISIBLE);
                }
            }
        }
        // Puts focus and the soft keyboard on the first quantity level that exists.
        if (fstUnit.isEmpty()) {
            showInput(smlSaleNumEditText);
        } else {
            showInput(fstSaleNumEditText);
        }
        // Runs last because choosing a batch replaces stockNum with that batch's stock, overriding
        // the adjustments above.
        getProductdate();
    }

    private void setProduct() {
        // Return and transfer types pick any date from a calendar. Other types list batches with
        // non-zero stock for this ware and use the calendar only when there are none. dateMark
        // tells handle and choseProductDate which field to fill.
        etProduct.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<HashMap<String, String>> mList = new ArrayList<>();
                boolean flag = false;
                if (billType == 1 || billType == 12 || billType == 13 || billType == 5 || billType == 51) {
                    flag = true;
                } else {
                    Cursor cursor = mdb.rawQuery("select productdate,sum(stock_num) from warebatchtime where stock_num <> 0 and  wareid = " + WareIDString + " group by wareid,productdate", null);
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("productdate", cursor.getString(0));
                            map.put("stocknum", pubUtils.getDesNum(cursor.getDouble(1), fstPackgene, sndPackgene, fstUnit, sndUnit, smlUnit, 0));
                            map.put("smlnumber", String.valueOf(cursor.getDouble(1)));
                            mList.add(map);
                        }
                    } else {
                        flag = true;
                    }
                    cursor.close();
                }
                dateMark = 0;
                if (flag) {
                    // The calendar runs from 2000-01-01 00:00 to the current time, with the time
                    // part hidden.
                    customDatePicker1 = new CustomDatePicker(ScannerEditWareActivity.this, ScannerEditWareActivity.this, "2000-01-01 00:00", pubUtils.getCurrTime("yyyy-MM-dd HH:mm"));
                    customDatePicker1.showSpecificTime(false);
                    customDatePicker1.setIsLoop(false);
                    customDatePicker1.show(etProduct.getText().toString());
                } else {
                    choseProductDate(mList);
                }
            }
        });
        // Same flow for the gift date, except that types 5 and 51 here list batches instead of
        // opening the calendar.
        etGiftProduct.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<HashMap<String, String>> datelist = new ArrayList<>();
                boolean flag = false;
                if (billType == 1 || billType == 12 || billType == 13) {
                    flag = true;
                } else {
                    Cursor cursor = mdb.rawQuery("select productdate,sum(stock_num) from warebatchtime where stock_num <> 0 and wareid = " + WareIDString + " group by wareid,productdate", null);
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("productdate", cursor.getString(0));
                            map.put("stocknum", pubUtils.getDesNum(cursor.getDouble(1), fstPackgene, sndPackgene, fstUnit, sndUnit, smlUnit, 0));
                            map.put("smlnumber", String.valueOf(cursor.getDouble(1)));
                            datelist.add(map);
                        }
                    } else {
                        flag = true;
                    }
                    cursor.close();
                }
                dateMark = 1;
                if (flag) {
                    customDatePicker1 = new CustomDatePicker(ScannerEditWareActivity.this, ScannerEditWareActivity.this, "2000-01-01 00:00", pubUtils.getCurrTime("yyyy-MM-dd HH:mm"));
                    customDatePicker1.showSpecificTime(false);
                    customDatePicker1.setIsLoop(false);
                    customDatePicker1.show(etGiftProduct.getText().toString());
                } else {
                    choseProductDate(datelist);
                }
            }

        });
    }

    protected CustomDatePicker customDatePicker1;

    /**
     * Only for a new ware with permission 155, outside sale order 25 and return types. Several
     * batches open a chooser, one batch is applied directly, and none sets stockNum to 0 with no
     * product date.
     */
    private void getProductdate() {
        productdate = "";
        if ((choseProductdate && saleorder != 25 && mIsNewWare)) {
            if (billType != 1 && billType != 12 && billType != 13) {
                final Cursor cursor = mdb.rawQuery(pubUtils.sltGetChosedWareSql(WareIDString), null);
                if (cursor.getCount() > 1) {
                    View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.onlylistview, null);
                    View emptyView = view.findViewById(R.id.emptyView);
                    emptyView.setVisibility(View.GONE);
                    ListView listView = (ListView) view.findViewById(R.id.id_tree);
                    SimpleCursorAdapter simpleCursorAdapter = new SimpleCursorAdapter(getApplicationContext(),
                            R.layout.money_report_item,
                            cursor, new String[]{"productdate", "remainstocknum",
                            "packgene_num"},
                            new int[]{R.id.tv_money_report_item_shpname,
                                    R.id.tv_money_report_item_totalsale,
                                    R.id.tv_money_report_item_shpnum}, 0);
                    listView.setAdapter(simpleCursorAdapter);
                    final PopupWindow pw = new PopupWindow(view, etProduct.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    pw.setOutsideTouchable(true);
                    pw.setBackgroundDrawable(new ColorDrawable(Color.argb(255, 0, 0, 255)));
                    pw.showAsDropDown(etProduct);
                    listView.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                            // A picked batch sets the stock label, stockNum and the date. An empty
                            // date still takes its stock but leaves the date blank.
                            cursor.moveToPosition(arg2);
                            if (cursor.getString(0) != null && !cursor.getString(0).equals("")) {
                                remainStockNumTextView
                                        .setText(cursor.getString(cursor
                                                .getColumnIndex("packgene_num")));
                                stockNum = cursor
                                        .getDouble(cursor.getColumnIndex("remainstocknum"));
                                productdate = cursor.getString(0);
                                etProduct.setText(productdate);
                                cursor.close();
                            } else {
                                remainStockNumTextView
                                        .setText(cursor.getString(cursor
                                                .getColumnIndex("packgene_num")));
                                stockNum = cursor.getDouble(cursor.getColumnIndex("remainstocknum"));
                                productdate = "";
                                etProduct.setText(productdate);
                                cursor.close();
                            }
                            pw.dismiss();
                        }
                    });
                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // The item click already closes the cursor, so the dismiss handler
                            // checks isClosed before closing.
                            if (!cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                    });
                } else if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    if (cursor.getString(0) != null && !cursor.getString(0).equals("")) {
                        remainStockNumTextView.setText(cursor.getString(cursor.getColumnIndex("packgene_num")));
                        stockNum = cursor.getDouble(cursor.getColumnIndex("remainstocknum"));
                        productdate = cursor.getString(0);
                        etProduct.setText(productdate);
                        cursor.close();
                    } else {
                        remainStockNumTextView.setText(cursor.getString(cursor.getColumnIndex("packgene_num")));
                        stockNum = cursor.getDouble(cursor.getColumnIndex("remainstocknum"));
                        productdate = "";
                        etProduct.setText(productdate);
                        cursor.close();
                    }
                }else {
                    cursor.close();
                    productdate = "";
                    stockNum = 0;
                }
            }

        }
    }

    /**
     * cb_cancel switches billType between 12 and 1 and sets isChecked. cb_iscutadv switches it
     * between 21 and 0 but refuses with a zero balance, and its own setChecked(false) re-enters
     * the listener with false.
     */
    private void setFoucsChangeListener() {
        cb_cancel.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                ScannerEditWareActivity.this.isChecked = isChecked;
                if (isChecked)
                    billType = 12;
                else
                    billType = 1;
            }
        });
        cb_iscutadv.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (advcharge == 0 && isChecked) {
                    ToastUtil.showShort(ScannerEditWareActivity.this,
                            "预收款余额为0不能抵预收");
                    cb_iscutadv.setChecked(false);
                    isCutAdv = false;
                    billType = 0;
                } else {
                    ScannerEditWareActivity.this.isCutAdv = isChecked;
                    if (isChecked)
                        billType = 21;
                    else
                        billType = 0;
                }
            }
        });
    }

    /**
     * Adds the ZBar view to container and makes the header button swap between the camera and the
     * edit panel. Before any ware loads, the panel is shown empty.
     */
    private void initView() {
        tvSmlNum = (TextView) findViewById(R.id.tvSmlNum);
        tvWareSmlUnit = (TextView) findViewById(R.id.tvWareSmlUnit);
        container = (ViewGroup) findViewById(R.id.container);
        TextView headerTextView = (TextView) findViewById(R.id.header_text);
        headerTextView.setText("扫描条码");
        btnBack = (Button) findViewById(R.id.header_left_tv);
        tvTurn = (TextView) findViewById(R.id.tv_flash);
        btnBack.setOnClickListener(this);
        tvTurn.setOnClickListener(this);
        zBarScannerView = new ZBarScannerView(this);    // Programmatically initialize the scanner view
        container.addView(zBarScannerView);
        editware = findViewById(R.id.include1);//编辑商品布局
        showEditBtn = (Button) findViewById(R.id.header_right_tv);
        showEditBtn.setText("编辑");
        showEditBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // clearView(0) flips the label and visibility itself, so these branches only stop
                // or resume the camera and set container.
                if (showEditBtn.getText().toString().equals("编辑")) {
                    if (editware.getVisibility() == View.GONE){
                        reset(false);
                        clearView(0);
                        container.setVisibility(View.GONE);
                    }
                } else {
                    if (editware.getVisibility() == View.VISIBLE){
                        reset(true);
                        clearView(0);
                        container.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Skipped when onCreate stopped at the camera check. Otherwise it restores the flash from the
     * label, applies the chosen formats, starts the camera and registers this activity for
     * results.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (zBarScannerView == null)
            return;
        zBarScannerView.setFlash(tvTurn.getText().equals("关闭"));
        zBarScannerView.setFormats(list);
        zBarScannerView.startCamera();          // Start camera
        zBarScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any queued work on handler before the camera stops.
        handler.removeCallbacksAndMessages(null);
        if (zBarScannerView != null)
            zBarScannerView.stopCamera();           // Stop camera on pause
    }

    private List<BarcodeFormat> list;

    /**
     * Beeps and vibrates for 200 ms, then looks the scanned text up as a barcode. Scanning resumes
     * only when reset(true) later calls resumeCameraPreview.
     */
    @Override
    public void handleResult(Result rawResult) {
        soundPool.play(soundID, 0.6f, 0.6f, 1, 0, 1.0f);
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
        getWareInfos(rawResult.getContents());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_flash:
                // The label's text, not a separate flag, holds the flash state, and onResume reads
                // it back.
                if (tvTurn.getText().equals("开启")) {
                    tvTurn.setText("关闭");
                    zBarScannerView.setFlash(true);
                    tvTurn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_flash_on_white_24dp), null);
                } else {
                    tvTurn.setText("开启");
                    zBarScannerView.setFlash(false);
                    tvTurn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_flash_off_white_24dp), null);
                }
                break;
            // Closes the pending-row cursor before finishing. onDestroy closes it too if it is
            // still open.
            case R.id.header_left_tv:
                if (mWareCursor != null && !mWareCursor.isClosed()) {
                    mWareCursor.close();
                }
                finish();
                break;
        }
    }

    public void showInput(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard, so a keyboard that is already open is hidden.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private static final float BEEP_VOLUME = 0.10f;

    @Override
    protected void onDestroy() {
        if (mWareCursor != null && !mWareCursor.isClosed()) {
            mWareCursor.close();
        }
        // The shared database is released only if onCreate opened it.
        if (mdb != null)
            DatabaseManager.getInstance().closeDatabase();
        super.onDestroy();
        if (soundPool != null)
            soundPool.release();
    }

    /**
     * Shows the batch dates in a dialog. A gift pick sets only the gift date; a sale pick also
     * sets stockNum and the stock label from that batch.
     */
    private void choseProductDate(final ArrayList<HashMap<String, String>> mList) {
        View mView = LayoutInflater.from(this).inflate(R.layout.onlylistview, null);
        View emptyView = mView.findViewById(R.id.emptyView);
        emptyView.setVisibility(View.GONE);
        mView.setBackgroundColor(getResources().getColor(R.color.Blue01));
        ListView mListView = (ListView) mView.findViewById(R.id.id_tree);
        SimpleAdapter simpleAdapter = new SimpleAdapter(getApplicationContext(), mList,
                R.layout.money_report_item, new String[]{"productdate", "stocknum",
                "smlnumber"}, new int[]{R.id.tv_money_report_item_shpname,
                R.id.tv_money_report_item_totalsale,
                R.id.tv_money_report_item_shpnum});
        mListView.setAdapter(simpleAdapter);
        final AlertDialog ad = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("请选择生产日期:").setView(mView).setCancelable(true).create();
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                if (dateMark == 1) {
                    etGiftProduct.setText(mList.get(arg2).get("productdate"));
                } else {
                    etProduct.setText(mList.get(arg2).get("productdate"));
                    stockNum = pubUtils.getdouble(mList.get(arg2).get("smlnumber"));
                    remainStockNumTextView.setText(mList.get(arg2).get("stocknum"));
                }
                ad.cancel();
            }
        });
        ad.show();
    }

    @Override
    public void handle(String result) {
        // The picker returns date and time separated by a space; only the date part is kept, in
        // the field chosen by dateMark.
        if (dateMark == 0) {
            etProduct.setText(result.split(" ")[0]);
        } else {
            etGiftProduct.setText(result.split(" ")[0]);
        }
    }
}
