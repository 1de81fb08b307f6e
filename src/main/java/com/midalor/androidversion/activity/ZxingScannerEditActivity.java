/*
 * Hosts a camera barcode scanner next to an editing panel for one ware line of a bill being
 * entered on the device. A scanned code, or a name typed into the search box, is looked up first
 * among the lines already pending in tmp_possale and then in the ware catalog, and the unit, price
 * and quantity fields are filled from that row. Saving checks price limits, production dates,
 * prepaid remainders and stock, then writes sale and gift rows to tmp_possale, or transfer rows to
 * tmp_waremove. Quantities have three levels (first pack, second pack, small unit) that
 * fstPackgene and sndPackgene convert into small units. Much state is shared in fields, and
 * billType can be changed by the checkboxes and by the row that was loaded.
 */
package com.midalor.androidversion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.adapter.RtnGoodsAdapter;
import com.midalor.androidversion.entity.MultiWare;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.BillUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.midalor.androidversion.view.CustomDatePicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import zxing.activity.CaptureFragment;
import zxing.activity.CodeUtils;

/*
 * 调用zxing进行二维码扫描和编辑
 * */
public class ZxingScannerEditActivity extends Activity implements
        View.OnClickListener, CustomDatePicker.ResultHandler {
    /**
     * Number of small units in one first-level pack and in one second-level pack. A value of 1
     * means that level does not scale. Every total uses fst * fstPackgene + snd * sndPackgene +
     * sml, so with 24 and 6, entering 2 / 1 / 3 gives 48 + 6 + 3 = 57 small units.
     */
    private double fstPackgene = 1, sndPackgene = 1;
    /**
     * Copied from index 12 of the price string, or from the normalsmlsale column of a pending row,
     * and written back unchanged into normalsmlsale on every sale and gift row.
     */
    private double normalSmlSaleprice = 0;
    /**
     * costIDString and costNameString are reset to "0" and "" on each load and stored as colorcode
     * and colorname. productdate holds the last production date read for the ware and is cleared
     * again by getProductdate.
     */
    private String costIDString = "0", productdate = "", costNameString = "";

    private Button btnBack;
    private Button btnDelete;// 删除按钮
    /**
     * Filled with EAN-13, EAN-8 and QR only when the application's isOnlyScanStyle flag is set.
     * Otherwise it is left null and passed to CaptureFragment as it is.
     */
    private Vector<BarcodeFormat> decodeFormats;
    /**
     * True when all six quantity fields were empty right after a ware was loaded.
     * saveSaleDataToSqlite uses it to decide whether the pending advance total must leave out this
     * ware's own rows.
     */
    private Boolean newWareBoolean = true;
    /**
     * isChecked and isCutAdv follow the return and advance checkboxes through their listeners.
     * Together with the boxes themselves they choose billtype 12 or 21 for the rows written on
     * save.
     */
    private boolean isChecked = false, oldIsChecked = false, isCutAdv = false,
            oldIsCutAdv = false;
    protected Double price;
    /**
     * Rows from the last catalog lookup, keyed ID, CODE, NAME, BASICSPEC, IBARCODE, PACKGENE_NUM
     * and REMAINSTOCKNUM. The name search fills it on a pool thread and it is read on the UI
     * thread after message 101. Position arguments of getCurrWareInfo and getCurrWareIsNew index
     * into it.
     */
    private ArrayList<HashMap<String, String>> wareInfos = null;
    // 添加和清除商品
    private Button clearButton;

    // 查询商品名和编号
    private TextView queryTextView;

    private EditText etGiftProduct;

    private EditText etProduct;

    private EditText queryWareEditText;
    // 保存返回的数据
    private Button saveButton;
    // 显示扫描信息
    private TextView tvWareBar;
    // 扫描回调
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        // A decoded code is treated exactly like a typed barcode and goes to getWareInfos.
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            getWareInfos(result);
        }

        @Override
        public void onAnalyzeFailed() {
            // A failed decode passes "" rather than null, so it still takes the barcode branch of
            // getWareInfos and not the name search, which is reached only with null.
            getWareInfos("");
        }
    };
    // 扫描手机的屏幕
    private CaptureFragment captureFragment;
    private LinearLayout fstGiftNumLinearLayout, sndGiftNumLinearLayout,
            smlGiftNumLinearLayout, fstSaleNumLinearLayout,
            sndSaleNumLinearLayout, smlSaleNumLinearLayout;
    private LinearLayout giftLinearLayout, detailMemoLinearLayout, llProduct,
            llGiftProduct;

    private TextView wareNameTextView, remainStockNumTextView;

    private EditText fstGiftNumEditText, sndGiftNumEditText, smlGiftNumEditText;

    private EditText fstSaleNumEditText, sndSaleNumEditText, smlSaleNumEditText;

    private TextView fstUnitTextView, sndUnitTextView, smlUnitTextView,
            fstGiftUnitTextView, sndGiftUnitTextView, smlGiftUnitTextView;

    private EditText fstSalePriceEditText, sndSalePriceEditText,
            smlSalePriceEditText;

    private EditText wareMemoEditText;

    /**
     * Only used so onPause can drop any pending callbacks; the search result is delivered through
     * mHandler instead.
     */
    private Handler handler = new Handler();
    private ProgressDialog pd;// 显示进度条
    private CrashApplication publicValues;

    private TextView fstPricePerUnitTextView, sndPricePerUnitTextView,
            smlPricePerUnitTextView;
    private TextView totalMoneyTextView;
    private TextView wareSpecTextView;
    /**
     * Comma-separated reply of sltGetCtmWarePrice. getCurrWareInfo reads index 4 and 5 as pack
     * factors, 6 to 8 as units, 11 as the small-unit price, 12 as the normal price and 16 as the
     * last production date.
     */
    private String getWareInfosFromSrvString;
    private String WareIDString, smlUnit, fstUnit, sndUnit, ctmIDString,
            ctmNameString, wareName = "", wareCodeString, multipstName = "";
    /**
     * Group number shared by the rows of a multi-ware set (billtype 23 or 13). The delete button
     * and the zero-quantity save use it to remove the whole group at once.
     */
    private String multipst_billno;
    /**
     * billType is the bill type in force and is rewritten by the checkbox listeners (12/1, 21/0),
     * by a loaded pending row, and by clearView (23 back to 0, 13 back to 1). billType1 is only
     * compared with 88. dateMark is 0 for the sale production date and 1 for the gift date.
     * availabledays above 0 turns on the production-date rules.
     */
    private int billType, billType1, saleorder, dateMark, availabledays;
    private EditText etRtnCause;
    private LinearLayout llRtnCause;
    /**
     * The value 8 locks all three price fields whatever the other rules allow.
     */
    private int style = 0;
    private TextView tvSmlNum, tvTurn;
    private TextView tvWareSmlUnit;
    private View editware;
    /**
     * isShowEdit comes from the "edit" extra. isShowing guards the price watchers: each one sets
     * it before writing the other price fields, so their watchers and the quantity watcher skip,
     * and a change does not bounce between the fields without end.
     */
    private boolean isShowEdit = false, isShowing = false;
    private View myview;
    private Button showEditBtn;
    /**
     * Opened in onCreate through DatabaseManager and released in onDestroy; every lookup, insert
     * and delete here goes through it on the UI thread.
     */
    private SQLiteDatabase mdb;
    private CheckBox cb_cancel, cb_iscutadv;

    /**
     * rtnValue carries the result of the last save check and is shared by savetoLocalandistrue and
     * stockIsRight. isReAdd comes from permission code 158; with edit ware type 2 it skips both
     * the lookup of existing rows and the delete before insert, so one ware can appear on several
     * lines.
     */
    boolean rtnValue = false, isReAdd = false;
    /**
     * Inside a multi-ware set, multiware is the gift entry (isGift 1) and currMultiware the sale
     * entry (isGift 0) of the current ware; calcTotalsale derives the gift count from them.
     */
    private MultiWare currMultiware, multiware = null;
    private ArrayList<MultiWare> multiWares;
    /**
     * Lowest and highest small-unit price from wareinfo. A value of 0 means no limit is set, so
     * the matching check is skipped.
     */
    private double highSaleprice = 0, lowSaleprice = 0;
    /**
     * stockNum is the small-unit quantity that the stock checks compare against. stockNum1 is the
     * quantity already in pending lines of related bill types, subtracted from stockNum at the end
     * of getCurrWareInfo.
     */
    private double stockNum = 0;
    private double stockNum1 = 0;
    boolean code, mcode;
    /**
     * Sale quantity in small units, as computed by calcTotalsale or read from a pending row, shown
     * in front of the gift total in tvSmlNum.
     */
    private double smlNumber = 0;
    private double totalGiftNum;
    /**
     * Default small-unit price of the loaded ware. Bill type 2 also uses it as the price key when
     * it looks up the customer's remaining quantity.
     */
    private double smlsale;
    /**
     * Set to 1 only when the user confirms saving beyond the advance balance.
     */
    int isreturn = 0;
    /**
     * Bill number from the "chosebillno" extra. When it has 10 or more characters, the buyer of
     * that order is read from down_saleorder_m instead of the application's buyer.
     */
    private String chosedSaleOrderBillNoString = "";

    /**
     * Barcode stored on written rows. It is also the fallback when the pack-level barcode picked
     * under isFstBar is empty.
     */
    private String wareBarcodeString = "";
    /**
     * Sum of advcharge in ctm_prepayment_remainder for this customer over rows with wareid 0. A
     * value of 0 makes the advance checkbox refuse to be checked.
     */
    private double advcharge = 0;
    private double totalNum;
    /**
     * Pending rows of the current ware ordered by smlsale descending, so a priced sale row comes
     * before a zero-priced gift row. It is closed before each new query and on save, delete, back
     * and destroy.
     */
    private Cursor mWareCursor = null;//存放重复选择同一商品所需的信息
    /**
     * True when no pending row exists for the ware; it sends getCurrWareInfo to the catalog branch
     * and lets getProductdate pick a batch.
     */
    private boolean mIsNewWare = true;
    /**
     * Permission code 155. Turns on the production-date pickers and the date-required checks for
     * returns.
     */
    private boolean choseProductdate = false;
    /**
     * Permission code 148. When set, the stored barcode is taken from wareinfo's fstibarcode,
     * sndibarcode or sglibarcode, depending on which quantity level holds a count.
     */
    private boolean isFstBar = false; //是否需要扫件条码
    protected CustomDatePicker customDatePicker1;

    // 销售数量变化时重新计算合计
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing into any sale quantity field reprices the line. The check on isShowing keeps
            // a price watcher that is rewriting its sibling fields from also triggering a second
            // recalculation.
            if (!isShowing) {
                calcTotalsale();
            }
        }
    };

    // 赠品数量变化时重新计算赠品合计
    private TextWatcher textWatcher1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any gift quantity edit, including the ones setNum writes for multi-ware sets,
            // recomputes totalGiftNum and the "sale + gift" summary.
            getGiftNum();
        }
    };

    /**
     * Order matters here: the scan fragment is attached first, the database is opened before any
     * lookup, initView binds the header buttons, and only then does getIntentData run, because it
     * may hide showEditBtn or call initEditView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //定义无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_editware_scanner);

        publicValues = (CrashApplication) getApplication();

        if (publicValues.isOnlyScanStyle()) {
            //设置只扫描一维码和二维码
            decodeFormats = new Vector<>();
            //一维码
            decodeFormats.add(BarcodeFormat.EAN_13);
            decodeFormats.add(BarcodeFormat.EAN_8);
            //二维码
            decodeFormats.add(BarcodeFormat.QR_CODE);
        } else {
            decodeFormats = null;
        }
        // 设置库参数
        captureFragment = new CaptureFragment(false, decodeFormats);
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
        // 替换我们的扫描控件
        captureFragment.setAnalyzeCallback(analyzeCallback);
        // The fragment fills R.id.container, and analyzeCallback from above receives each decode
        // result.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, captureFragment).commit();

        mdb = DatabaseManager.getInstance().openDatabase();

        initView();
        getIntentData();// 获取Intent传过来的数据
    }

    /*
     * 获取Intent传过来的数据
     */
    private void getIntentData() {
        // Missing extras fall back to false or 0. The customer id, customer name and chosen bill
        // number stay null when absent and are used as they are in later SQL and rows.
        Intent intent = getIntent();

        isShowEdit = intent.getBooleanExtra("edit", false);
        style = intent.getIntExtra("style", 0);
        billType = intent.getIntExtra("billtype", 0);
        billType1 = intent.getIntExtra("billtype1", 0);
        ctmIDString = intent.getStringExtra("ctmid");
        ctmNameString = intent.getStringExtra("ctmname");
        saleorder = intent.getIntExtra("saleorder", 0);
        chosedSaleOrderBillNoString = intent.getStringExtra("chosebillno");
        // The edit panel's widgets are bound only in edit mode. Without the "edit" extra, the edit
        // toggle is hidden and the screen only scans.
        if (isShowEdit) {
            choseProductdate = pubUtils.getPermission(getApplicationContext(),
                    "155", publicValues); // 录入商品时选择日期
            isFstBar = pubUtils.getPermission(getApplicationContext(),
                    "148", publicValues); //扫件条码
            initEditView(); // 获取界面View
        } else {
            showEditBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every edit widget and attaches their listeners: the linked price watchers, the
     * quantity watchers, the focus range checks, and the clear, search, save and delete buttons.
     * The re-add flag read here decides later whether existing rows are replaced or kept.
     */
    private void initEditView() {
        isReAdd = pubUtils.getPermission(this, "158", publicValues); // 单据录入:允许重复添加相同商品
        llRtnCause = (LinearLayout) findViewById(R.id.llRtnCause);

        etRtnCause = (EditText) findViewById(R.id.etRtnCause);
        //退货原因
        if (billType == 1 || billType == 12) {
            llRtnCause.setVisibility(View.VISIBLE);
            etRtnCause.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    getRtnCause();
                }
            });
        }

        llProduct = (LinearLayout) findViewById(R.id.ll_product);
        llGiftProduct = (LinearLayout) findViewById(R.id.ll_product_gift);

        etProduct = (EditText) findViewById(R.id.etProduct);
        etGiftProduct = (EditText) findViewById(R.id.etProduct_gift);

        tvWareBar = (TextView) findViewById(R.id.tvWareBar);
        clearButton = (Button) findViewById(R.id.btnClear); //清除当前商品
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Dropping wareInfos makes the save button refuse until a new ware is found.
                // reset(true) restarts the scan line, and clearView(0) empties the fields and
                // flips the panel's visibility.
                wareInfos = null;
                reset(true);
                clearView(0);
            }
        });

        queryTextView = (TextView) findViewById(R.id.tvSrhWares);
        queryWareEditText = (EditText) findViewById(R.id.etSrhWares);

        queryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A null barcode is the signal for getWareInfos to run a name search using the
                // text in queryWareEditText.
                getWareInfos(null);
            }
        });

        // 保存售价等
        saveButton = (Button) findViewById(R.id.btnSave);

        // Overlay covering the edit panel while no ware is loaded. A tap on it only shows the
        // no-ware toast, and loading a ware hides it.
        myview = findViewById(R.id.view);
        myview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ToastUtil.showShort(ZxingScannerEditActivity.this,
                        "暂无商品信息");
            }
        });

        // 获取控件
        giftLinearLayout = (LinearLayout) findViewById(R.id.llGift);// 赠品区域
        detailMemoLinearLayout = (LinearLayout) findViewById(R.id.llDetailMemo);// 备注区域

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

        // 显示总额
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

        wareMemoEditText = (EditText) findViewById(R.id.etWareMemo);

        sndSalePriceEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        smlSalePriceEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // When the first-pack price changes, the small price becomes first / fstPackgene (4
        // decimals) and the second price first * sndPackgene / fstPackgene (2 decimals). With 24
        // and 6, typing 48 gives 2.0 and 12.0.
        fstSalePriceEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (!isShowing) {
                    isShowing = true;

                    // 处理一捆售价的变化
                    String sHstSale = s.toString().trim();
                    if (sHstSale.length() > 0) {
                        double smlSale = pubUtils.round(
                                pubUtils.getdouble(sHstSale) / fstPackgene, 4);
                        smlSalePriceEditText.setText(String.valueOf(smlSale)
                                .toString());
                    } else {
                        smlSalePriceEditText.setText("");
                    }

                    // With no second-pack factor, the second price is cleared only when that field
                    // is locked (not focusable), so an editable field keeps what the user typed.
                    if (sndPackgene != 1) {
                        double sndSale = pubUtils.round(pubUtils
                                .getdouble(sHstSale)
                                * sndPackgene
                                / fstPackgene, 2);
                        sndSalePriceEditText.setText(String.valueOf(sndSale)
                                .toString());
                    } else if (!sndSalePriceEditText.isFocusable()) {
                        sndSalePriceEditText.setText("");
                    }

                    calcTotalsale();
                    isShowing = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Mirror of the first-price watcher. The small price is second / sndPackgene and the first
        // price second * fstPackgene / sndPackgene; with 24 and 6, typing 12 gives 2.0 and 48.0.
        sndSalePriceEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (!isShowing) {
                    isShowing = true;

                    // 处理二捆售价的变化
                    String sSndSale = s.toString().trim();
                    if (sSndSale.length() > 0) {
                        double smlSale = pubUtils.round(
                                pubUtils.getdouble(sSndSale) / sndPackgene, 4);
                        smlSalePriceEditText.setText(String.valueOf(smlSale)
                                .toString());
                    } else {
                        smlSalePriceEditText.setText("");
                    }

                    if (fstPackgene != 1) {
                        double hstSale = pubUtils.round(pubUtils
                                .getdouble(sSndSale)
                                * fstPackgene
                                / sndPackgene, 2);
                        fstSalePriceEditText.setText(String.valueOf(hstSale)
                                .toString());
                    } else if (!fstSalePriceEditText.isFocusable()) {
                        fstSalePriceEditText.setText("");
                    }

                    calcTotalsale();
                    isShowing = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The small price drives the other two by multiplication, rounded to 2 decimals: with 24
        // and 6, typing 2.5 gives 60.0 for the first pack and 15.0 for the second.
        smlSalePriceEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (!isShowing) {
                    isShowing = true;

                    // 处理小单位的售价变化
                    String sSmlSale = s.toString().trim();
                    if (sSmlSale.length() > 0) {

                        if (fstPackgene != 1) {
                            double hstSale = pubUtils.round(pubUtils
                                    .getdouble(sSmlSale)
                                    * fstPackgene, 2);
                            fstSalePriceEditText.setText(String.valueOf(
                                    hstSale).toString());
                        } else if (!fstSalePriceEditText.isFocusable()) {
                            fstSalePriceEditText.setText("");
                        }

                        if (sndPackgene != 1) {
                            double sndSale = pubUtils.round(pubUtils
                                    .getdouble(sSmlSale)
                                    * sndPackgene, 2);
                            sndSalePriceEditText.setText(String.valueOf(
                                    sndSale).toString());
                        } else if (!sndSalePriceEditText.isFocusable()) {
                            sndSalePriceEditText.setText("");
                        }

                    } else {
                        // An empty small price clears only the locked pack prices and leaves
                        // editable ones alone.
                        if (!fstSalePriceEditText.isFocusable()) {
                            fstSalePriceEditText.setText("");
                        }
                        if (!sndSalePriceEditText.isFocusable()) {
                            sndSalePriceEditText.setText("");
                        }
                    }

                    calcTotalsale();
                    isShowing = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Leaving any of the three price fields runs the range colouring; the same limits are
        // checked again, and then enforced, on save.
        setFocusChangedListener(smlSalePriceEditText);
        setFocusChangedListener(fstSalePriceEditText);
        setFocusChangedListener(sndSalePriceEditText);

        //保存
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A ware loaded from a pending row may leave wareInfos null while WareIDString is
                // set. In that case mIsNewWare is false, so the save still goes ahead. Only an
                // empty id, or a new ware with no catalog rows, is refused.
                if (wareInfos == null || WareIDString.equals("")) {
                    if (mIsNewWare || WareIDString.equals("") ) {
                        ToastUtil.showShort(ZxingScannerEditActivity.this,
                                "暂无商品信息");
                    } else {
                        saveData(); //保存
                    }
                } else {
                    saveData(); //保存
                }
                // The pending-row cursor is no longer needed once getCurrWareInfo has read it, so
                // it is closed after every save attempt.
                if (mWareCursor != null && !mWareCursor.isClosed()) {
                    mWareCursor.close();
                }
            }
        });

        // 删除
        btnDelete = (Button) findViewById(R.id.btnDel);
        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mWareCursor != null && !mWareCursor.isClosed()) {
                    mWareCursor.close();
                }

                // Transfer types 5, 6, 61 and 51 live in tmp_waremove and the listed sale-like
                // types in tmp_possale. In re-add mode (isReAdd with edit ware type 2) their rows
                // are left alone, because several lines may share the ware id.
                if (billType == 5 || billType == 6 || billType == 61
                        || billType == 51) {
                    if (!isReAdd || publicValues.getEditWareType() != 2) { //允许重复添加相同商品
                        mdb.delete("tmp_waremove", "wareid=?",
                                new String[]{WareIDString});
                    }
                } else if (billType == 0 || billType == 1 || billType == 2 ||
                        billType == 8 || billType == 9 || billType == 21 || //预收
                        billType == 551 || billType == 552 || billType == 661 ||
                        billType == 553 || billType == 22 || billType == 12 ||
                        billType == 42) {

                    if (!isReAdd || publicValues.getEditWareType() != 2) { //允许重复添加相同商品
                        mdb.delete("tmp_possale", "wareid=? and billtype=?",
                                new String[]{WareIDString, "" + billType});
                    }
                } else if (billType == 23 || billType == 13) { //多品
                    // Multi-ware rows are removed as a whole set through their group number;
                    // without a group number nothing is deleted.
                    if (multipst_billno != null)
                        mdb.delete("tmp_possale",
                                "multipst_billno = ? and billtype = ?",
                                new String[]{multipst_billno, "" + billType});
                }

                // After deleting, the screen returns to scanning, and clearView flips the panel
                // just as a successful save does.
                reset(true);
                clearView(0);
            }
        });

    }

    //退货原因
    protected void getRtnCause() {
        // Column 0 is the cause name shown in the list and column 3 its id. The click handler
        // writes the name as the field text and the id as its tag, and the save code casts that
        // tag back to Integer.
        final Cursor mcursor = mdb.rawQuery(
                "select name,'','',id from customtypes where kindid = 0", null);
        View view = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.onlylistview, null);

        ListView listView = (ListView) view.findViewById(R.id.id_tree);
        view.findViewById(R.id.emptyView).setVisibility(View.GONE);
        listView.setAdapter(new RtnGoodsAdapter(getApplicationContext(),
                mcursor));

        // The popup matches the width of the cause field and is opened right under it; the cursor
        // stays open while the list shows it and is closed in the dismiss listener.
        final PopupWindow popWnd = new PopupWindow(view,
                etRtnCause.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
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

    //保存数据
    @SuppressWarnings("deprecation")
    private void saveData() {
        // 计算总销售数量 首bao、次sndbao和散装的合计

        int hstSaleNum = 0, sndSaleNum = 0;
        // The first and second pack counts are counted only while their fields are focusable,
        // because locked fields may still show text. The small count is always read. Example:
        // fstPackgene 10 and sndPackgene 1 with 3 / 0 / 4 give totalNum 34.
        double smlSaleNum = 0;

        if (fstSaleNumEditText.isFocusable()) {
            if (fstSaleNumEditText.getText().toString().trim().length() > 0) {
                hstSaleNum = pubUtils.getInt(fstSaleNumEditText.getText()
                        .toString().trim());
            }
        }

        if (sndSaleNumEditText.isFocusable()) {
            if (sndSaleNumEditText.getText().toString().trim().length() > 0) {
                sndSaleNum = pubUtils.getInt(sndSaleNumEditText.getText()
                        .toString().trim());
            }
        }

        if (smlSaleNumEditText.getText().toString().trim().length() > 0) {
            smlSaleNum = pubUtils.getdouble(smlSaleNumEditText.getText()
                    .toString().trim());
        }

        totalNum = hstSaleNum * fstPackgene + sndSaleNum * sndPackgene
                + smlSaleNum;

        // 计算总赠品数量
        int fstGiftNum = 0, sndGiftNum = 0;
        double smlGiftNum = 0;

        if (fstGiftNumEditText.isFocusable()) {
            if (fstGiftNumEditText.getText().toString().trim().length() > 0) {
                fstGiftNum = pubUtils.getInt(fstGiftNumEditText.getText()
                        .toString().trim());
            }
        }

        if (sndGiftNumEditText.isFocusable()) {
            if (sndGiftNumEditText.getText().toString().trim().length() > 0) {
                sndGiftNum = pubUtils.getInt(sndGiftNumEditText.getText()
                        .toString().trim());
            }
        }
        if (smlGiftNumEditText.getText().toString().trim().length() > 0) {
            smlGiftNum = pubUtils.getdouble(smlGiftNumEditText.getText()
                    .toString().trim());
        }

        // Gift total uses the same rule; a line with neither sales nor gifts is refused with a
        // toast before any table is touched.
        totalGiftNum = fstGiftNum * fstPackgene + sndGiftNum * sndPackgene
                + smlGiftNum;

        if (totalGiftNum + totalNum > 0) {

            // Multi-ware sets are written by insertIntoTmpMult in one call. Every other bill type
            // goes through saveSaleDataToSqlite and its checks.
            if (billType == 23 || billType == 13) {  //多品
                // The store argument follows the same chain as the single-ware rows. Under sale
                // order 25 it is SaleOrderStoreID1, else SaleOrderStoreID, else the main store,
                // skipping each one that is 0. For billType 13 it is the return store when
                // IsSaleRtnStoreIsRtn, else the local store. All others use the local store. An
                // empty return cause is sent as 0.
                String result = pubUtils.insertIntoTmpMult(WareIDString, mdb,
                        ctmIDString, ctmNameString, publicValues, totalNum,
                        multiWares, multipst_billno, code, mcode, saleorder,
                        smlGiftNumEditText.isEnabled() ? 1 : 0, billType,
                        wareMemoEditText.getText().toString(), etProduct
                                .getText().toString(), etGiftProduct.getText()
                                .toString(), multipstName,
                        saleorder == 25 ? publicValues.getSaleOrderStoreID1()
                                .intValue() == 0 ? publicValues
                                .getSaleOrderStoreID().intValue() == 0 ? publicValues
                                .getMainStoreID()
                                : publicValues.getSaleOrderStoreID()
                                : publicValues.getSaleOrderStoreID1() : billType == 13 ? publicValues
                                .IsSaleRtnStoreIsRtn() ? publicValues.getStnStoreID()
                                : publicValues.getLocalStoreID() : publicValues
                                .getLocalStoreID(),
                        chosedSaleOrderBillNoString,
                        TextUtils.isEmpty(etRtnCause.getText().toString()) ? 0
                                : (Integer) etRtnCause.getTag());
                // Any reply other than "OK" is a shortage list shown in a dialog that cannot be
                // cancelled; the form keeps its values so the user can adjust them.
                if (!result.equals("OK")) {
                    AlertDialog.Builder bld = new AlertDialog.Builder(
                            ZxingScannerEditActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("以下商品库存不足:")
                            .setMessage(result)
                            .setPositiveButton("确定", null).setCancelable(false);
                    bld.create().show();
                    return;
                } else {
                    reset(true);
                    ToastUtil.showShort(this, "保存成功");
                    clearView(0);
                }
            } else {
                saveSaleDataToSqlite(billType);
            }
        } else {
            ToastUtil.showShort(this, "还未添加数量");
        }
    }

    /*
     * 将数据保存到本地数据库
     */
    private void saveSaleDataToSqlite(final int type) {
        // 计算合计额
        double totalsale_sum, totalsale_sum21; // 判断销售额是否超过预收款
        // Adds up the totals of pending advance rows (billtype 21). An edited ware leaves out its
        // own rows so its old amount is not counted twice against the balance.
        if (newWareBoolean) {
            totalsale_sum21 = pubUtils.round(pubUtils.sltGetFieldAsDouble(
                    getApplicationContext(), "tmp_possale",
                    "ifnull(sum(totalsale),0)", "billtype = '21'", null), 2);
        } else {
            totalsale_sum21 = pubUtils.round(
                    pubUtils.sltGetFieldAsDouble(
                            getApplicationContext(),
                            "tmp_possale",
                            "ifnull(sum(totalsale),0)",
                            "billtype = '21' and wareid<> " + WareIDString,
                            null), 2);

        }

        // An empty total skips the advance check entirely and goes straight to the insert.
        if (totalMoneyTextView.getText().length() > 0) {
            totalsale_sum = pubUtils.getdouble(totalMoneyTextView.getText()
                    .toString());

            // With advcharge 500 and 420 already pending, the remainder is 80, so a line of 100
            // with the advance box on asks for confirmation instead of saving directly.
            if (isCutAdv && totalsale_sum > advcharge - totalsale_sum21) {

                AlertDialog.Builder bld = new AlertDialog.Builder(this)
                        .setTitle("温馨提示！").setMessage(
                                "预收款(" + pubUtils.round(
                                        advcharge - totalsale_sum21, 2)
                                        + "元)余额不足,是否继续?");
                bld.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override

                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming saves beyond the balance. Cancelling only clears rtnValue and
                        // leaves every field filled.
                        isreturn = 1;
                        // 将数据保存到本地数据库
                        rtnValue = savetoLocalandistrue(type);
                        if (rtnValue == true) {
                            reset(true);
                            ToastUtil.showShort(ZxingScannerEditActivity.this, "保存成功");
                            clearView(0);
                        }
                    }
                });

                bld.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rtnValue = false;
                    }
                });
                bld.setCancelable(false);
                bld.create().show();
            } else {
                // 将数据保存到本地数据库
                rtnValue = savetoLocalandistrue(type);
                if (rtnValue == false) {
                    return;
                } else {
                    reset(true);
                    ToastUtil.showShort(ZxingScannerEditActivity.this, "保存成功");
                    clearView(0);
                }
            }
        } else {
            // 将数据保存到本地数据库
            rtnValue = savetoLocalandistrue(type);
            if (rtnValue == false) {
                return;
            } else {
                reset(true);
                ToastUtil.showShort(ZxingScannerEditActivity.this, "保存成功");
                clearView(0);
            }
        }
    }

    //重置扫描界面
    private void reset(boolean isScan) {
        // false hides the scan line for editing and true brings it back; reset is always paired
        // here with a clearView call.
        if (!isScan) {
            captureFragment.stopSurface();//停止扫描动画
        } else {
            captureFragment.showSurface();//隐藏底部控件，显示扫描线动画
        }
    }

    //清除输入框中的信息
    private void clearView(int i) {
        // Any value other than 1 flips the edit panel based on the button text, so one call after
        // a load (text "隐藏") hides the panel and returns to scanning. The name search passes 1 to
        // keep the panel open.
        if (i != 1) { //普通的扫码界面
            if (showEditBtn.getText().toString().equals("编辑")) {
                showEditBtn.setText("隐藏");
                editware.setVisibility(View.VISIBLE);
            } else {
                showEditBtn.setText("编辑");
                editware.setVisibility(View.GONE);
            }
        }

        // Each setText here fires the quantity and price watchers, so the totals are recomputed
        // from the empty fields as they clear.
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

        //生产日期区域
        llProduct.setVisibility(View.VISIBLE);
        llGiftProduct.setVisibility(View.VISIBLE);
        etProduct.setText("");
        etGiftProduct.setText("");
        tvWareBar.setText("");

        // An empty id makes the save button refuse until another ware is loaded.
        WareIDString = "";

        wareName = "";
        multipstName = "";
        // A multi-ware type set by a loaded row is mapped back to its base type, so the next ware
        // starts under the ordinary bill type.
        if (billType == 23) {
            billType = 0;
        } else if (billType == 13) {
            billType = 1;
        }
        myview.setVisibility(View.VISIBLE);

        //抵预收和退货勾选
        cb_iscutadv.setChecked(false);
        // Unchecking fires the checkbox listeners once they are attached, which also rewrites
        // billType to 0 or 1.
        cb_cancel.setChecked(false);

        //退货原因
        etRtnCause.setText("");
        // Both running totals are zeroed so the next summary starts from "0 + 0".
        smlNumber = 0;
        totalGiftNum = 0;
    }

    /*
     * 将数据保存到本地数据库mycon
     */
    @SuppressWarnings({"deprecation"})
    protected boolean savetoLocalandistrue(int type) {

        // 小单位价格
        double smlPrice = pubUtils.round(
                pubUtils.getdouble(TextUtils.isEmpty(smlSalePriceEditText
                        .getText().toString().trim()) ? "0"
                        : smlSalePriceEditText.getText().toString().trim()), 4);
        // 大(一捆售价)
        double firstPrice = 0;
        // The first price is recomputed from the small price rather than read from its field: with
        // smlPrice 2.5 and fstPackgene 24 it is 60.0. A factor of 1 or below uses the small price
        // itself. The second price is read from its field.
        if (fstPackgene <= 0 || fstPackgene == 1) {
            firstPrice = smlPrice;
        } else {
            firstPrice = pubUtils.round(fstPackgene * smlPrice, 2);
        }

        // 次(二捆售价)
        double secomdPrice = 0;
        if (sndSalePriceEditText.getText().toString().trim().length() > 0) {
            secomdPrice = pubUtils.round(pubUtils.getdouble(sndSalePriceEditText
                    .getText().toString()), 2);
        }
        // 计算总销售数量 首bao、次sndbao和散装的合计

        int fstSaleNum = 0, sndSaleNum = 0;
        double smlSaleNum = 0;

        if (fstSaleNumEditText.isFocusable()) {
            if (fstSaleNumEditText.getText().toString().trim().length() > 0) {
                fstSaleNum = pubUtils.getInt(fstSaleNumEditText.getText()
                        .toString().trim());
            }
        }

        if (sndSaleNumEditText.isFocusable()) {
            if (sndSaleNumEditText.getText().toString().trim().length() > 0) {
                sndSaleNum = pubUtils.getInt(sndSaleNumEditText.getText()
                        .toString().trim());
            }
        }

        if (smlSaleNumEditText.getText().toString().trim().length() > 0) {
            smlSaleNum = pubUtils.getdouble(smlSaleNumEditText.getText()
                    .toString().trim());
        }

        double totalSmlNum = fstSaleNum * fstPackgene + sndSaleNum * sndPackgene
                + smlSaleNum;

        // The price and date checks run only when there is a sale quantity; a gift-only line skips
        // them.
        if (totalSmlNum > 0) { // 有商品数量，再进行校验数据
            // Returns (type 1 or 12) need a sale production date when the ware has a shelf life,
            // date choosing is allowed and isAddRtnProduct is set; sale order 25 is exempt.
            if ((type == 1 || type == 12) && availabledays > 0 && choseProductdate && publicValues.isAddRtnProduct() //退货
                    && TextUtils.isEmpty(etProduct.getText()) && saleorder != 25) { //订单退货不用输入
                ToastUtil.showShort(getApplicationContext(), "还未添加生产日期,请添加!");
                rtnValue = false;
                return rtnValue;
            }

            // A zero or negative price is refused except for the listed types and sale order 25.
            if (type != 5 && type != 51 && type != 6 && type != 61 &&
                    type != 551 && type != 552 && type != 661 && type != 553 &&
                    saleorder != 25 && type != 42 && type != 2) {
                if (smlPrice <= 0) {
                    Toast.makeText(this, "售价不能为零", Toast.LENGTH_SHORT).show();
                    rtnValue = false;
                    return rtnValue;
                }

                price = pubUtils.getdouble(smlSalePriceEditText.getText().toString().trim());
                //订单录入不能改价 单据默认是改价 可以设置合理的价范围
                if ((saleorder == 25) && (!smlSalePriceEditText.isEnabled())) {
                } else {
                    // 进行合理价检查
                    if (billType == 0 || billType == 21 || billType == 9) {
                        // Range checks apply only to billType 0, 21 and 9 and compare the
                        // small-unit price. A failure turns all three price fields red and stops
                        // the save; passing a check sets them back to black.
                        if (lowSaleprice != 0) { //设置了最低价格
                            if (price < lowSaleprice) { //单位售价小于最低售价
                                smlSalePriceEditText.setTextColor(Color.RED);
                                fstSalePriceEditText.setTextColor(Color.RED);
                                sndSalePriceEditText.setTextColor(Color.RED);
                                Toast.makeText(getApplicationContext(), "价格低于最低价：" + lowSaleprice
                                        + smlPricePerUnitTextView.getText(), Toast.LENGTH_SHORT).show();
                                rtnValue = false;
                                return rtnValue;
                            }
                        }
                        smlSalePriceEditText.setTextColor(Color.BLACK);
                        fstSalePriceEditText.setTextColor(Color.BLACK);
                        sndSalePriceEditText.setTextColor(Color.BLACK);

                        if (highSaleprice != 0) { //设置了最高价格
                            if (price > highSaleprice) { //单位售价大于最高售价
                                smlSalePriceEditText.setTextColor(Color.RED);
                                fstSalePriceEditText.setTextColor(Color.RED);
                                sndSalePriceEditText.setTextColor(Color.RED);
                                Toast.makeText(getApplicationContext(), "价格高于最高价：" + highSaleprice
                                        + smlPricePerUnitTextView.getText(), Toast.LENGTH_SHORT).show();
                                rtnValue = false;
                                return rtnValue;
                            }
                        }
                        smlSalePriceEditText.setTextColor(Color.BLACK);
                        fstSalePriceEditText.setTextColor(Color.BLACK);
                        sndSalePriceEditText.setTextColor(Color.BLACK);
                    }
                }
            }
        }

        // ************************赠品********************************//
        int fstGiftNum = 0, sndGiftNum = 0;
        double smlGiftNum = 0;

        if (fstGiftNumEditText.isFocusable()) {
            if (fstGiftNumEditText.getText().toString().trim().length() > 0) {
                fstGiftNum = pubUtils.getInt(fstGiftNumEditText.getText()
                        .toString().trim());
            }
        }

        if (sndGiftNumEditText.isFocusable()) {
            if (sndGiftNumEditText.getText().toString().trim().length() > 0) {
                sndGiftNum = pubUtils.getInt(sndGiftNumEditText.getText()
                        .toString().trim());
            }
        }
        if (smlGiftNumEditText.getText().toString().trim().length() > 0) {
            smlGiftNum = pubUtils.getdouble(smlGiftNumEditText.getText()
                    .toString().trim());
        }

        // The gift total is recalculated here from the fields, overwriting the value the watcher
        // left.
        totalGiftNum = fstGiftNum * fstPackgene + sndGiftNum * sndPackgene
                + smlGiftNum;

        // Returns need a gift production date too, under the same conditions as the sale date.
        if (totalGiftNum > 0 && (type == 1 || type == 12) && availabledays > 0 && choseProductdate && publicValues.isAddRtnProduct()
                && TextUtils.isEmpty(etGiftProduct.getText()) && saleorder != 25) {
            ToastUtil.showShort(getApplicationContext(), "赠品还未添加生产日期,请添加!");
            rtnValue = false;
            return rtnValue;
        }

        // The fstnumber strings are stored on the rows. getCurrWareInfo later reads them back by
        // splitting on the first two dots into first, second and small parts.
        String fstnumberString = pubUtils.SmlToFst(totalSmlNum, fstPackgene,
                sndPackgene);
        String fstnumberStringGift = pubUtils.SmlToFst(this.totalGiftNum,
                fstPackgene, sndPackgene);
        String descnumString = pubUtils.FstNumChanToDescNum(fstnumberString,
                fstUnit, sndUnit, smlUnit);
        String fst_stocknum = pubUtils.FstNumChanToDescNum(
                pubUtils.SmlToFst(stockNum, fstPackgene, sndPackgene), fstUnit,
                sndUnit, smlUnit);
        String descnumStringGift = pubUtils.FstNumChanToDescNum(
                fstnumberStringGift, fstUnit, sndUnit, smlUnit);
        double totalSale = pubUtils.CalcTotalSale(totalSmlNum, fstPackgene,
                sndPackgene, firstPrice, secomdPrice, smlPrice);

        // Permission code 157 lets stock go below zero and skips every stock check below. Code 132
        // keeps the checks on under sale order 25.
        boolean minusStock = pubUtils.getPermission(ZxingScannerEditActivity.this,
                "157", publicValues);
        boolean ifDDSale = pubUtils.getPermission(ZxingScannerEditActivity.this,
                "132", publicValues);
        // Bill type 2 is limited by ctm_prepayment_remainder: sale quantity by the row priced at
        // the current smlsale, gift quantity by the row priced 0. With 30 small units left at that
        // price, entering 36 is refused and the toast shows the limit in pack form.
        if (type == 2) {
            // 获取最大可还货量
            double maxsml = pubUtils.sltGetFieldAsDouble(
                    ZxingScannerEditActivity.this,
                    "ctm_prepayment_remainder", "smlnumber",
                    " wareid=? and customerid = ? and price = ?",
                    new String[]{WareIDString, ctmIDString, "" + smlsale});
            String maxfst = "0" + smlUnit;
            if (maxsml != 0) {
                maxfst = pubUtils.FstNumChanToDescNum(
                        pubUtils.SmlToFst(maxsml, fstPackgene, sndPackgene),
                        fstUnit, sndUnit, smlUnit);
            }

            // 获取最大可传赠量
            double maxGiftsml = pubUtils.sltGetFieldAsDouble(
                    ZxingScannerEditActivity.this,
                    "ctm_prepayment_remainder", "smlnumber",
                    " wareid=? and customerid = ? and price = ?",
                    new String[]{WareIDString, ctmIDString, "" + 0});
            String maxGiftfst = "0" + smlUnit;
            if (maxGiftsml != 0) {
                maxGiftfst = pubUtils.FstNumChanToDescNum(
                        pubUtils.SmlToFst(maxGiftsml, fstPackgene,
                                sndPackgene), fstUnit, sndUnit, smlUnit);
            }
            if (totalSmlNum > maxsml) {

                Toast.makeText(getApplicationContext(), "超出还货量(" + maxfst + ")", Toast.LENGTH_SHORT)
                        .show();
                rtnValue = false;
                return rtnValue;
            } else if (totalSmlNum > 0) { // 有商品

                if (this.totalGiftNum > maxGiftsml) { // 判断赠品
                    Toast.makeText(getApplicationContext(), "超出还货赠品数量(" + maxGiftfst + ")",
                            Toast.LENGTH_SHORT).show();
                    rtnValue = false;
                    return rtnValue;
                }

                // A type 2 line with sales must also fit the stock counted for the ware, unless
                // negative stock is allowed.
                if ((!minusStock) && (totalSmlNum + totalGiftNum) > stockNum && (ifDDSale || saleorder != 25)) {
                    Toast.makeText(getApplicationContext(), "库存不足(" + fst_stocknum + ")", Toast.LENGTH_SHORT).show();
                    rtnValue = false;
                    return rtnValue;
                }
            } else if (this.totalGiftNum > maxGiftsml) { // 只有赠品

                Toast.makeText(getApplicationContext(), "超出还货赠品数量(" + maxGiftfst + ")",
                        Toast.LENGTH_SHORT).show();
                rtnValue = false;
                return rtnValue;
            }
        }
        // When gifts carry a production date different from the sale date, the gifts are checked
        // against the stock of that batch. Otherwise both quantities together go through
        // stockIsRight.
        if (!minusStock && (saleorder != 25 || ifDDSale)) {
            if (totalGiftNum > 0 && choseProductdate) {
                if (etGiftProduct.getText().toString()
                        .equals(etProduct.getText().toString())) {

                    rtnValue = stockIsRight(type, totalSmlNum, fst_stocknum);
                    if (!rtnValue) {
                        return rtnValue;
                    }
                } else {
                    // Batch stock is the sum of stock_num for the ware at the gift date. When that
                    // date has no row, the undated batch ('') is used, and when neither exists the
                    // gift batch counts as 0.
                    final Cursor mcursor1 = mdb
                            .rawQuery(
                                    "select sum(stock_num) from warebatchtime where wareid = "
                                            + WareIDString
                                            + " and productdate = ? "
                                            + "group by wareid,productdate",
                                    new String[]{etGiftProduct.getText().toString()});
                    double batchNum = 0;

                    if (mcursor1.getCount() > 0) {
                        mcursor1.moveToFirst();
                        batchNum = mcursor1.getDouble(0);
                    } else {
                        Cursor mcursor = mdb
                                .rawQuery(
                                        "select sum(stock_num) from warebatchtime where wareid = "
                                                + WareIDString
                                                + " and productdate = '' "
                                                + "group by wareid,productdate",
                                        null);
                        if (mcursor.moveToFirst()) {
                            batchNum = mcursor.getDouble(0);
                        }
                        mcursor.close();
                    }
                    mcursor1.close();

                    // Transfer types check the sale quantity against the ware's stock and the
                    // gifts against the batch.
                    if (type == 5 || type == 6 || type == 61 || type == 51) {
                        if (totalSmlNum > stockNum) {
                            Toast.makeText(this, "库存不足(" + fst_stocknum + ")",
                                    Toast.LENGTH_SHORT).show();
                            rtnValue = false;
                            return rtnValue;
                        }

                        if (totalGiftNum > batchNum) {
                            ToastUtil.showShort(
                                    this,
                                    "赠品库存不足("
                                            + pubUtils.getDesNum(batchNum,
                                            fstPackgene, sndPackgene,
                                            fstUnit, sndUnit, smlUnit, 0)
                                            + ")");
                            rtnValue = false;
                            return rtnValue;
                        }
                    }

                    // With billType1 88, every type except 1, 12, 13, 9, 5 and 51 gets both
                    // checks. Otherwise only 6 and 61 do.
                    if (billType1 == 88) {
                        if (type == 1 || type == 12 || type == 13 || type == 9
                                || type == 5 || type == 51) {

                        } else {
                            if (totalSmlNum > stockNum) {
                                Toast.makeText(this,
                                        "库存不足(" + fst_stocknum + ")",
                                        Toast.LENGTH_SHORT).show();
                                rtnValue = false;
                                return rtnValue;
                            }

                            if (totalGiftNum > batchNum) {
                                ToastUtil.showShort(
                                        this,
                                        "赠品库存不足("
                                                + pubUtils.getDesNum(batchNum,
                                                fstPackgene,
                                                sndPackgene, fstUnit,
                                                sndUnit, smlUnit, 0)
                                                + ")");
                                rtnValue = false;
                                return rtnValue;
                            }
                        }
                    } else {
                        if (type == 6 || type == 61) {
                            if (totalSmlNum > stockNum) {
                                Toast.makeText(this,
                                        "库存不足(" + fst_stocknum + ")",
                                        Toast.LENGTH_SHORT).show();
                                rtnValue = false;
                                return rtnValue;
                            }
                            if (totalGiftNum > batchNum) {
                                ToastUtil.showShort(
                                        this,
                                        "赠品库存不足("
                                                + pubUtils.getDesNum(batchNum,
                                                fstPackgene,
                                                sndPackgene, fstUnit,
                                                sndUnit, smlUnit, 0)
                                                + ")");
                                rtnValue = false;
                                return rtnValue;
                            }
                        }
                    }
                }
            } else {

                rtnValue = stockIsRight(type, totalSmlNum, fst_stocknum);
                if (!rtnValue) {
                    return rtnValue;
                }
            }

        }
        // 数据插入到数据库
        long row = 0;
        // 数量都为零且是修改商品，那就将该商品删除了
        if (totalSmlNum == 0 && totalGiftNum == 0) {
            // Zero quantities on an edited ware remove its existing rows, just like the delete
            // button, and count as success through row = 1. On a new ware nothing is written and
            // the failure toast follows.
            if (!newWareBoolean) {
                if (type == 5 || type == 6 || type == 61 || type == 51) {
                    if (!isReAdd || publicValues.getEditWareType() != 2) {
                        mdb.delete("tmp_waremove", "wareid=?",
                                new String[]{WareIDString});
                    }
                } else if (type == 0 || type == 1 || type == 2 || type == 22 ||
                        type == 21 || type == 551 || type == 552 ||
                        type == 661 || type == 553 || type == 12 || type == 42) {
                    if (!isReAdd || publicValues.getEditWareType() != 2) {
                        mdb.delete("tmp_possale", "billtype =? and wareid=?",
                                new String[]{"" + type, WareIDString});
                    }
                } else if (type == 23 || type == 13) {
                    mdb.delete("tmp_possale",
                            "billtype = ? and multipst_billno = ?",
                            new String[]{"" + type, multipst_billno});
                }
                row = 1;
            } else {
                Toast.makeText(this, "还未填写数量，不能保存", Toast.LENGTH_SHORT)
                        .show();

            }
        } else {// 插入数据库

            ContentValues values = new ContentValues();
            // Transfers record both stores. Types 5 and 51 move from MoveInStoreID1 into the local
            // store. Type 6 moves from the local store into StnStoreID1 when its name is
            // non-empty, else into the main store. Type 61 sets neither here.
            if (type == 5 || type == 51) {

                values.put("out_storeid", publicValues.getMoveInStoreID1());
                values.put("out_storename", publicValues.getMoveInStoreName1());
                values.put("in_storeid", publicValues.getLocalStoreID());
                values.put("in_storename", publicValues.getLocalStoreName());
            } else if (type == 6) {
                values.put("out_storeid", publicValues.getLocalStoreID());
                values.put("out_storename", publicValues.getLocalStoreName());
                if (publicValues.getStnStoreName1().length() > 0) {
                    values.put("in_storeid", publicValues.getStnStoreID1());
                    values.put("in_storename",
                            publicValues.getStnStoreName1());
                } else {
                    values.put("in_storeid", publicValues.getMainStoreID());
                    values.put("in_storename",
                            publicValues.getMainStoreName());
                }
            }

            if (type == 5 || type == 51) {
                values.put("buyer", publicValues.getBuyerID());
                values.put("buyername", publicValues.getBuyerName());

                values.put("flowno", publicValues.getFlowNo());
                values.put("machineno", publicValues.getTerminalNo());
                values.put("wareid", WareIDString);

                values.put("warecode", wareCodeString);
                //取出商品对应的条码
                if (isFstBar) {
                    // The pack level that holds a count picks the barcode column: first pack, else
                    // second pack, else single. An empty column falls back to the ware's own
                    // barcode.
                    if (pubUtils.getInt(fstSaleNumEditText.getText().toString()) > 0) { //大条码
                        String fstibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "fstibarcode", "id = " + WareIDString, null);
                        values.put("warebarcode", TextUtils.isEmpty(fstibarcode) ? wareBarcodeString : fstibarcode);
                    } else if (pubUtils.getInt(sndSaleNumEditText.getText().toString()) > 0) { //中条码
                        String sndibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sndibarcode", "id = " + WareIDString, null);
                        values.put("warebarcode", TextUtils.isEmpty(sndibarcode) ? wareBarcodeString : sndibarcode);
                    } else { //小条码
                        String sglibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sglibarcode", "id = " + WareIDString, null);
                        values.put("warebarcode", TextUtils.isEmpty(sglibarcode) ? wareBarcodeString : sglibarcode);
                    }
                } else {
                    values.put("warebarcode", wareBarcodeString);
                }

                values.put("warename", wareNameTextView.getText().toString());
                values.put("wareunit", smlUnit);
                values.put("warespec", wareSpecTextView.getText().toString());

                values.put("fstpackgene", fstPackgene);
                values.put("sndpackgene", sndPackgene);

                values.put("fstsale", firstPrice);
                values.put("smlsale", smlPrice);
                values.put("fstnumber", fstnumberString);
                values.put("smlnumber", pubUtils.round(totalSmlNum, 4));
                values.put("totalsale", totalSale);
                values.put("descnum", descnumString);
                values.put("fstunit", fstUnit);
                values.put("sndunit", sndUnit);

                values.put("smlstocknum", stockNum);

                values.put("fststocknum", remainStockNumTextView.getText()
                        .toString().trim());

                // Type 51 rows get mark 1 and type 5 rows mark 0; types 61 and 6 below follow the
                // same pattern.
                if (type == 51) {
                    values.put("mark", 1);
                } else {
                    values.put("mark", 0);
                }

                // Outside re-add mode the ware's earlier transfer row is replaced, so tmp_waremove
                // keeps one row per ware.
                if (!isReAdd || publicValues.getEditWareType() != 2) {
                    mdb.delete("tmp_waremove", "wareid=?",
                            new String[]{WareIDString});
                }
                row = mdb.insert("tmp_waremove", null, values);

            } else if (type == 6 || type == 61) {

                values.put("buyer", publicValues.getBuyerID());
                values.put("buyername", publicValues.getBuyerName());

                values.put("flowno", publicValues.getFlowNo());
                values.put("machineno", publicValues.getTerminalNo());
                values.put("wareid", WareIDString);

                values.put("warecode", wareCodeString);

                //判断扫件条码（大中小条码）
                if (isFstBar) {
                    if (pubUtils.getInt(fstSaleNumEditText.getText().toString()) > 0) { //大条码
                        String fstibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "fstibarcode", "id = " + WareIDString, null);
                        values.put("warebarcode", TextUtils.isEmpty(fstibarcode) ? wareBarcodeString : fstibarcode);
                    } else if (pubUtils.getInt(sndSaleNumEditText.getText().toString()) > 0) { //中条码
                        String sndibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sndibarcode", "id = " + WareIDString, null);
                        values.put("warebarcode", TextUtils.isEmpty(sndibarcode) ? wareBarcodeString : sndibarcode);
                    } else { //小条码
                        String sglibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sglibarcode", "id = " + WareIDString, null);
                        values.put("warebarcode", TextUtils.isEmpty(sglibarcode) ? wareBarcodeString : sglibarcode);
                    }
                } else {
                    values.put("warebarcode", wareBarcodeString);
                }
                values.put("warename", wareNameTextView.getText().toString());
                values.put("wareunit", smlUnit);
                values.put("warespec", wareSpecTextView.getText().toString());

                values.put("fstpackgene", fstPackgene);
                values.put("sndpackgene", sndPackgene);

                values.put("fstsale", firstPrice);
                values.put("smlsale", smlPrice);
                values.put("fstnumber", fstnumberString);
                values.put("smlnumber", pubUtils.round(totalSmlNum, 4));
                values.put("totalsale", totalSale);
                values.put("descnum", descnumString);
                values.put("fstunit", fstUnit);
                values.put("sndunit", sndUnit);

                values.put("fststocknum", remainStockNumTextView.getText()
                        .toString().trim());

                if (type == 61) {
                    values.put("mark", 1); // 赠品
                } else {
                    values.put("mark", 0);
                }

                if (!isReAdd || publicValues.getEditWareType() != 2) {
                    mdb.delete("tmp_waremove", "wareid=?",
                            new String[]{WareIDString});
                }
                row = mdb.insert("tmp_waremove", null, values);
            } else if (type == 0 || type == 1 || type == 2 || type == 8 ||
                    type == 9 || type == 42 || type == 21 || type == 551
                    || type == 552 || type == 661 || type == 22 || type == 553
                    || type == 662 || type == 554 || type == 12) {

                // Besides its own rows, the save removes the ware's rows of the paired type: 1 and
                // 12 replace each other, 0 clears 21 and 23, and 21 clears 0. Toggling a checkbox
                // and saving therefore replaces the line rather than adding a second one.
                if (!isReAdd || publicValues.getEditWareType() != 2) {
                    mdb.delete("tmp_possale", "billtype=? and wareid=?",
                            new String[]{"" + type, WareIDString});

                    if (type == 1) {
                        mdb.delete("tmp_possale",
                                "billtype in(?,?) and wareid=?", new String[]{
                                        "" + type, "12", WareIDString});
                    } else if (type == 12) {
                        mdb.delete("tmp_possale",
                                "billtype in(?,?) and wareid=?", new String[]{
                                        "" + type, "1", WareIDString});
                    } else if (type == 0) {
                        mdb.delete("tmp_possale",
                                "billtype in(?,?,?) and wareid=?", new String[]{
                                        "" + type, "21", "23", WareIDString});
                    } else if (type == 21) {
                        mdb.delete("tmp_possale",
                                "billtype in(?,?) and wareid=?", new String[]{
                                        "" + type, "0", WareIDString});
                    }
                }

                // The sale row's billtype follows the checkboxes first: return gives 12, advance
                // gives 21, and otherwise the type passed in is used.
                if (totalSmlNum != 0) { // 有销售数量
                    if ((isChecked || cb_cancel.isChecked())) {
                        values.put("billtype", 12);
                    } else if (isCutAdv || cb_iscutadv.isChecked()) {
                        values.put("billtype", 21);
                    } else {
                        values.put("billtype", type);
                    }

                    // Same store chain as for multi-ware sets. Types 1, 12, 13, 551 and 553 use
                    // the return store when IsSaleRtnStoreIsRtn is set.
                    int local_store_id = 0;
                    if (saleorder == 25) {
                        local_store_id = publicValues.getSaleOrderStoreID1()
                                .intValue() == 0 ? publicValues
                                .getSaleOrderStoreID().intValue() == 0 ? publicValues
                                .getMainStoreID()
                                : publicValues.getSaleOrderStoreID()
                                : publicValues.getSaleOrderStoreID1();
                    } else {
                        local_store_id = type == 1 || type == 12 || type == 13 ||
                                type == 551 || type == 553 ?
                                publicValues.IsSaleRtnStoreIsRtn() ?
                                        publicValues.getStnStoreID()
                                        : publicValues.getLocalStoreID() :
                                publicValues.getLocalStoreID();
                    }
                    values.put("storehouseid", local_store_id);

                    // A chosen order number of 10 or more characters supplies the buyer recorded
                    // on that order.
                    if (chosedSaleOrderBillNoString != null && chosedSaleOrderBillNoString.length() >= 10) {
                        String buyer = pubUtils.sltGetFieldAsString(getApplicationContext(), "down_saleorder_m",
                                "buyer", "billno = ?", new String[]{chosedSaleOrderBillNoString});
                        values.put("buyer", buyer);
                    } else {
                        values.put("buyer", publicValues.getBuyerID());
                    }
                    values.put(
                            "rtnstorehouseid",
                            publicValues.IsSaleRtnStoreIsRtn() == true ? publicValues
                                    .getStnStoreID() : publicValues
                                    .getLocalStoreID());

                    values.put("customerid", ctmIDString);
                    values.put("customername", ctmNameString);

                    values.put("flowno", publicValues.getFlowNo());
                    values.put("machineno", publicValues.getTerminalNo());
                    values.put("wareid", WareIDString);

                    values.put("warecode", wareCodeString);

                    if (isFstBar) {
                        if (pubUtils.getInt(fstSaleNumEditText.getText().toString()) > 0) { //大条码
                            String fstibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "fstibarcode", "id = " + WareIDString, null);
                            values.put("warebarcode", TextUtils.isEmpty(fstibarcode) ? wareBarcodeString : fstibarcode);
                        } else if (pubUtils.getInt(sndSaleNumEditText.getText().toString()) > 0) { //中条码
                            String sndibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sndibarcode", "id = " + WareIDString, null);
                            values.put("warebarcode", TextUtils.isEmpty(sndibarcode) ? wareBarcodeString : sndibarcode);
                        } else { //小条码
                            String sglibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sglibarcode", "id = " + WareIDString, null);
                            values.put("warebarcode", TextUtils.isEmpty(sglibarcode) ? wareBarcodeString : sglibarcode);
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

                    values.put("fstsale", firstPrice);
                    values.put("smlsale", smlPrice);
                    values.put("fstnumber", fstnumberString);
                    values.put("smlnumber", pubUtils.round(totalSmlNum, 4));
                    values.put("totalsale", totalSale);
                    values.put("descnum", descnumString);

                    values.put("normalsmlsale", normalSmlSaleprice);

                    // The memo goes on the sale row only when there are no gifts; with gifts it is
                    // stored on the gift row instead.
                    if (totalGiftNum == 0) {
                        values.put("DetailMemo", wareMemoEditText.getText()
                                .toString());
                    } else {
                        values.put("DetailMemo", "");
                    }

                    //退货原因
                    if (TextUtils.isEmpty(etRtnCause.getText().toString())) {
                        values.put("rtncause", 0);
                    } else {
                        values.put("rtncause", (Integer) etRtnCause.getTag());
                    }

                    values.put("chosebillno", chosedSaleOrderBillNoString);

                    values.put("fstunit", fstUnit);
                    values.put("sndunit", sndUnit);

                    values.put("fststocknum", remainStockNumTextView.getText()
                            .toString().trim());

                    values.put("colorcode", costIDString);
                    values.put("colorname", costNameString);
                    values.put("productdate", etProduct.getText().toString());

                    values.put("mark", 0);
                    row = mdb.insert("tmp_possale", null, values);
                }

                // 赠品记录
                if (totalGiftNum != 0) {

                    // The gift row repeats the sale row's keys with zero prices and totals, mark
                    // 1, the gift production date and the gift quantity.
                    ContentValues valuesTemp = new ContentValues();

                    int local_store_id = 0;
                    if (saleorder == 25) {
                        local_store_id = publicValues.getSaleOrderStoreID1()
                                .intValue() == 0 ? publicValues
                                .getSaleOrderStoreID().intValue() == 0 ? publicValues
                                .getMainStoreID()
                                : publicValues.getSaleOrderStoreID()
                                : publicValues.getSaleOrderStoreID1();
                    } else {
                        local_store_id = type == 1 || type == 12 || type == 13 ||
                                type == 551 || type == 553 ?
                                publicValues.IsSaleRtnStoreIsRtn() ?
                                        publicValues.getStnStoreID()
                                        : publicValues.getLocalStoreID() :
                                publicValues.getLocalStoreID();
                    }
                    valuesTemp.put("storehouseid", local_store_id);

                    if (chosedSaleOrderBillNoString != null && chosedSaleOrderBillNoString.length() >= 10) {
                        String buyerid = pubUtils.sltGetFieldAsString(getApplicationContext(),
                                "down_saleorder_m", "buyer", "billno = ?", new String[]{chosedSaleOrderBillNoString});
                        valuesTemp.put("buyer", buyerid);
                    } else {
                        valuesTemp.put("buyer", publicValues.getBuyerID());
                    }
                    valuesTemp.put(
                            "rtnstorehouseid",
                            publicValues.IsSaleRtnStoreIsRtn() == true ? publicValues
                                    .getStnStoreID() : publicValues
                                    .getLocalStoreID());

                    valuesTemp.put("customerid", ctmIDString);
                    valuesTemp.put("customername", ctmNameString);

                    valuesTemp.put("flowno", publicValues.getFlowNo());
                    valuesTemp.put("machineno", publicValues.getTerminalNo());
                    valuesTemp.put("wareid", WareIDString);

                    valuesTemp.put("warecode", wareCodeString);
                    if (isFstBar) {
                        // The barcode level is chosen from the gift quantity fields here, not the
                        // sale ones.
                        if (pubUtils.getInt(fstGiftNumEditText.getText().toString()) > 0) { //大条码
                            String fstibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "fstibarcode", "id = " + WareIDString, null);
                            valuesTemp.put("warebarcode", TextUtils.isEmpty(fstibarcode) ? wareBarcodeString : fstibarcode);
                        } else if (pubUtils.getInt(sndGiftNumEditText.getText().toString()) > 0) { //中条码
                            String sndibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sndibarcode", "id = " + WareIDString, null);
                            valuesTemp.put("warebarcode", TextUtils.isEmpty(sndibarcode) ? wareBarcodeString : sndibarcode);
                        } else { //小条码
                            String sglibarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sglibarcode", "id = " + WareIDString, null);
                            valuesTemp.put("warebarcode", TextUtils.isEmpty(sglibarcode) ? wareBarcodeString : sglibarcode);
                        }
                    } else {
                        valuesTemp.put("warebarcode", wareBarcodeString);
                    }

                    valuesTemp.put("warename", wareNameTextView.getText().toString());
                    valuesTemp.put("wareunit", smlUnit);
                    valuesTemp.put("warespec", wareSpecTextView.getText().toString());

                    valuesTemp.put("fstpackgene", fstPackgene);
                    valuesTemp.put("sndpackgene", sndPackgene);

                    valuesTemp.put("fstsale", 0);
                    valuesTemp.put("smlsale", 0);
                    valuesTemp.put("fstnumber", fstnumberStringGift);
                    valuesTemp.put("smlnumber", this.totalGiftNum);

                    valuesTemp.put("totalsale", 0);
                    valuesTemp.put("descnum", descnumStringGift);

                    if ((isChecked || cb_cancel.isChecked())) {
                        valuesTemp.put("billtype", 12);
                    } else if (isCutAdv || cb_iscutadv.isChecked()) {
                        valuesTemp.put("billtype", 21);
                    } else {
                        valuesTemp.put("billtype", type);
                    }
                    if (TextUtils.isEmpty(etRtnCause.getText().toString())) {
                        valuesTemp.put("rtncause", 0);
                    } else {
                        valuesTemp.put("rtncause", (Integer) etRtnCause.getTag());
                    }
                    valuesTemp.put("normalsmlsale", normalSmlSaleprice);

                    valuesTemp.put("fstunit", fstUnit);
                    valuesTemp.put("sndunit", sndUnit);

                    valuesTemp.put("fststocknum", remainStockNumTextView.getText().toString().trim());

                    valuesTemp.put("DetailMemo", wareMemoEditText.getText().toString());

                    valuesTemp.put("productdate", etGiftProduct.getText().toString());
                    valuesTemp.put("mark", 1);

                    valuesTemp.put("chosebillno", chosedSaleOrderBillNoString);

                    row = mdb.insert("tmp_possale", null, valuesTemp);
                }
            }
        }

        // SQLiteDatabase.insert returns -1 on failure, so only a positive row id (or the 1 set by
        // the delete branch) counts as saved. When both a sale and a gift row are written, row
        // holds the result of the last insert.
        if (row > 0) {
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

    //type根据单据类型，验证商品数量合法性判断
    private boolean stockIsRight(int type, double totalSmlNum, String fst_stocknum) {
        //超库存时提示库存不足
        if ((totalSmlNum + totalGiftNum) > stockNum && (type == 5 || type == 6 || type == 61 ||
                type == 51 || type == 662 || type == 553)) {
            // Checks sale plus gift quantity against stockNum and returns false with a toast at
            // the first rule that fails. Types 5, 6, 61, 51, 662 and 553 are always checked.
            // Example: stockNum 30 with 24 sold and 10 given is 34 > 30, so the line is refused.
            Toast.makeText(this, "库存不足(" + fst_stocknum + ")", Toast.LENGTH_SHORT).show();

            rtnValue = false;
            return rtnValue;
        }

        // Under billType1 88, every type is checked except 1, 12, 13, 9, 5 and 51. Otherwise only
        // 6 and 61 are checked, which the first rule already covers.
        if (billType1 == 88) {
            if ((totalSmlNum + totalGiftNum) > stockNum && type != 1 && type != 12 && type != 13
                    && type != 9 && type != 5 && type != 51) {
                Toast.makeText(getApplicationContext(), "库存不足(" + fst_stocknum + ")",
                        Toast.LENGTH_SHORT).show();

                rtnValue = false;
                return rtnValue;
            }
        } else {
            if ((totalSmlNum + totalGiftNum) > stockNum && (type == 6 || type == 61)) {
                Toast.makeText(getApplicationContext(), "库存不足(" + fst_stocknum + ")",
                        Toast.LENGTH_SHORT).show();

                rtnValue = false;
                return rtnValue;
            }
        }

        return true;
    }


    //求赠品合计
    private void getGiftNum() {
        // Empty fields count as "0", and parse errors are caught so that a field simply adds
        // nothing.
        String sfGs, ssGs, ssmlGs;
        sfGs = fstGiftNumEditText.getText().toString().trim().length() > 0 ? fstGiftNumEditText
                .getText().toString().trim() : "0";
        ssGs = sndGiftNumEditText.getText().toString().trim().length() > 0 ? sndGiftNumEditText
                .getText().toString().trim() : "0";
        ssmlGs = smlGiftNumEditText.getText().toString().trim().length() > 0 ? smlGiftNumEditText
                .getText().toString().trim() : "0";
        int hstGiftNumint = 0, sndGiftNumint = 0;
        double smlGiftNumint = 0;

        // 计算合计
        try {
            hstGiftNumint = pubUtils.getInt(sfGs);

        } catch (Exception e) {
        }

        try {
            sndGiftNumint = pubUtils.getInt(ssGs);

        } catch (Exception e) {
        }

        try {
            smlGiftNumint = pubUtils.getdouble(ssmlGs);

        } catch (Exception e) {
        }

        // Example: fstPackgene 24 and sndPackgene 6 with 0 / 1 / 0 gifts give 6, so with smlNumber
        // 57 the summary reads "57 + 6".
        totalGiftNum = fstPackgene * hstGiftNumint + sndPackgene
                * sndGiftNumint + smlGiftNumint;
        tvSmlNum.setText(pubUtils.subZeroAndDot("" + smlNumber) + " + "
                + pubUtils.subZeroAndDot("" + totalGiftNum));
    }

    //求合计金额同时设置总数
    @SuppressLint("SetTextI18n")
    private void calcTotalsale() {
        String sfs, ssc, sss;
        double hstSale = 0, sndSale = 0, smlSale = 0;

        // Empty price and quantity fields count as 0. The small-unit total is built exactly as in
        // saveData, whether or not a field is locked.
        hstSale = fstSalePriceEditText.getText().toString().trim().length() > 0 ?
                pubUtils.getdouble(fstSalePriceEditText.getText().toString().trim()) : 0;
        smlSale = smlSalePriceEditText.getText().toString().trim().length() > 0 ?
                pubUtils.getdouble(smlSalePriceEditText.getText().toString().trim()) : 0;
        sndSale = sndSalePriceEditText.getText().toString().trim().length() > 0 ?
                pubUtils.getdouble(sndSalePriceEditText.getText().toString().trim()) : 0;
        //hstSaleNum(包装数量),sndSaleNum（小包装数量）,smlSaleNum（小单位数量）
        sfs = fstSaleNumEditText.getText().toString().trim().length() > 0 ?
                fstSaleNumEditText.getText().toString().trim() : "0";
        ssc = sndSaleNumEditText.getText().toString().trim().length() > 0 ?
                sndSaleNumEditText.getText().toString().trim() : "0";
        sss = smlSaleNumEditText.getText().toString().trim().length() > 0 ?
                smlSaleNumEditText.getText().toString().trim() : "0";

        int hstsalint = 0, sndsalint = 0;
        double smlsalint = 0;
        // 计算合计
        try {
            hstsalint = pubUtils.getInt(sfs);

        } catch (Exception e) {
        }
        try {
            sndsalint = pubUtils.getInt(ssc);

        } catch (Exception e) {
        }
        try {
            smlsalint = pubUtils.getdouble(sss);

        } catch (Exception e) {
        }

        //计算总数
        smlNumber = fstPackgene * hstsalint + sndPackgene * sndsalint + smlsalint;

        // For a multi-ware entry whose gift fields are disabled, the gift count follows the sale
        // count. a = smlNumber / sale quantity per set, as an int, and the gifts are a * gift
        // quantity per set, capped at limit sets when limit > 0.
        if (billType == 23 || billType == 13) { //多品
            if (multiware != null) {
                if (smlNumber == 0) {
                    setNum(0, 0, 0, "", "", "");
                } else {
                    double limit = multiware.getLimitNum();
                    if (!smlGiftNumEditText.isEnabled()) {
                        // Example: 12 sold per set, 1 given per set, limit 3. Selling 40 gives a =
                        // 3 and 3 gifts. Selling 60 gives a = 5 > 3, so gifts stay at 3.
                        int a = (int) (smlNumber / pubUtils
                                .getdouble(currMultiware.getSmlnumber()));
                        double b = pubUtils.getdouble(multiware.getSmlnumber())
                                * a;
                        if (a > limit && limit > 0) {
                            setNum(limit
                                            * pubUtils.getdouble(multiware
                                            .getSmlnumber()),
                                    multiware.getFstpackgene(),
                                    multiware.getSndpackgene(), "", "", "");
                        } else {
                            setNum(b, multiware.getFstpackgene(),
                                    multiware.getSndpackgene(), "", "", "");
                        }
                    }
                }
            }
        }


        // CalcTotalSale gets the small quantity with all three prices and pack factors, and its
        // result is shown as the line total read later by the advance check.
        double totalSale = pubUtils.CalcTotalSale(smlNumber, fstPackgene,
                sndPackgene, hstSale, sndSale, smlSale);

        tvSmlNum.setText(pubUtils.subZeroAndDot("" + smlNumber) + " + "
                + pubUtils.subZeroAndDot("" + totalGiftNum));
        totalMoneyTextView.setText(totalSale + "");
    }

    //根据单位换算设置
    private void setNum(double totalNum, double fstPackgene, double sndPackgene,
                        String fstUnit, String sndUnit, String smlUnit) {
        // Splits a small-unit total into pack counts for the gift fields. With 57, 24 and 6, the
        // first count comes from convertsToInt(57 / 24), the remainder is 57 % 24 = 9, the second
        // count is convertsToInt(9 / 6), and 9 % 6 = 3 small units are left. Zero parts become
        // empty text.
        int fstNum = 0;
        int sndNum = 0;

        double smlNum = 0;
        String fstnumberString = "", sndnumberString = "", smlnumberString = "";
        if (totalNum != 0) {
            // 有整捆包
            if (sndPackgene > 1 && fstPackgene > 1) {
                fstNum = pubUtils.convertsToInt(totalNum / fstPackgene);
                smlNum = totalNum % fstPackgene;
                sndNum = pubUtils.convertsToInt(smlNum / sndPackgene);
                smlNum = smlNum % sndPackgene;
            } else if (sndPackgene > 1 && fstPackgene <= 1) {
                sndNum = pubUtils.convertsToInt(totalNum / sndPackgene);
                smlNum = totalNum - sndNum * sndPackgene;
            } else if (sndPackgene <= 1 && fstPackgene > 1) {
                fstNum = pubUtils.convertsToInt(totalNum / fstPackgene);
                smlNum = totalNum - fstNum * fstPackgene;
            } else {
                fstNum = 0;
                sndNum = 0;
                smlNum = totalNum;
            }

            if (sndNum != 0) {
                sndnumberString = sndNum + sndUnit;
            }

            if (fstNum != 0) {
                fstnumberString = fstNum + fstUnit;
            }

            if (smlNum != 0) {
                // The leftover small quantity is rounded to 2 decimals with trailing zeros dropped
                // before the unit is appended.
                smlnumberString = pubUtils
                        .removeTailZero(pubUtils.round(smlNum, 2))
                        + smlUnit;
            }
        }
        setNum(smlGiftNumEditText, smlnumberString);
        setNum(sndGiftNumEditText, sndnumberString);
        setNum(fstGiftNumEditText, fstnumberString);
    }

    //设置赠品总数
    private void setNum(EditText et, String str) {
        // Hidden fields are skipped, so a level the ware lacks never receives a value.
        if (et.getVisibility() == View.VISIBLE) {
            et.setText(str);
        }
    }

    /**
     * Leaving a price field only colours the fields and shows a toast; nothing is blocked here.
     * The low check's else branch resets the colour to black, and the high check may then turn it
     * red again.
     */
    private void setFocusChangedListener(final EditText edt) {
        edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    price = TextUtils.isEmpty(smlSalePriceEditText
                            .getText().toString()) ? 0d : pubUtils.getdouble(smlSalePriceEditText
                            .getText().toString().trim());
                    // 进行合理价检查
                    if (billType == 0 || billType == 21 || billType == 9) {
                        if (lowSaleprice != 0 && price < lowSaleprice) {
                            smlSalePriceEditText.setTextColor(Color.RED);
                            fstSalePriceEditText.setTextColor(Color.RED);
                            sndSalePriceEditText.setTextColor(Color.RED);
                            Toast.makeText(getApplicationContext(), "价格低于最低价："
                                            + lowSaleprice + smlPricePerUnitTextView.getText(),
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            smlSalePriceEditText.setTextColor(Color.BLACK);
                            fstSalePriceEditText.setTextColor(Color.BLACK);
                            sndSalePriceEditText.setTextColor(Color.BLACK);
                        }

                        if (highSaleprice != 0 && price > highSaleprice) {
                            smlSalePriceEditText.setTextColor(Color.RED);
                            fstSalePriceEditText.setTextColor(Color.RED);
                            sndSalePriceEditText.setTextColor(Color.RED);
                            Toast.makeText(getApplicationContext(), "价格高于最高价："
                                            + highSaleprice + smlPricePerUnitTextView.getText(),
                                    Toast.LENGTH_SHORT).show();

                        }

                    }
                }
            }
        });

    }

    //根据条码获取商品数据，条码为null时按名称查询
    private void getWareInfos(String barcode) {

        // Any lookup opens the edit panel and sets the toggle to its hide label, so the next
        // clearView(0) closes it again.
        showEditBtn.setText("隐藏");
        editware.setVisibility(View.VISIBLE);

        // The name search stops the scan line and keeps the panel open through clearView(1), then
        // queries on a pool thread.
        if (barcode == null) {
            reset(false);
            clearView(1);

            SrhWareOrKinds();
        } else {
            tvWareBar.setText(barcode);
            if (mWareCursor != null && !mWareCursor.isClosed()) {
                mWareCursor.close();
            }
            //根据扫码结果查询
            if (isReAdd && publicValues.getEditWareType() == 2) {
                // In re-add mode, pending rows are not looked up at all, so every scan is handled
                // as a new line.
                mWareCursor = null;
            } else {
                try {
                    // Bill types 0 and 21 also match pending rows of 0, 21 and 23, and types 1 and
                    // 12 match 1, 13 and 12. Any other type matches only itself, so a ware already
                    // on the bill opens its existing line.
                    String sql = "select * from tmp_possale where  "
                            + ((billType == 0 || billType == 21) ?
                            "billtype in( 0, 21,23)" :
                            billType == 1 || billType == 12 ?
                                    "billtype in( 1, 13, 12)" : "billtype = " + billType) +
                            " and warebarcode = ? order by smlsale desc";
                    mWareCursor = mdb.rawQuery(sql, new String[]{barcode});
                } catch (Exception e) {
                    mWareCursor = null;
                }
            }

            // An existing line is loaded from the cursor through getCurrWareInfo(0), whose
            // position argument is ignored on that branch.
            if (mWareCursor != null && mWareCursor.getCount() > 0) {
                mIsNewWare = false;
                getCurrWareInfo(0);
                myview.setVisibility(View.GONE);
            } else {
                mIsNewWare = true;
                // Single quotes are doubled because the code is placed inside quoted literals of
                // the catalog SQL. The ware matches by its own ibarcode or by any barcode in
                // barcodeinfo.
                String safeCode = barcode.replace("'", "''");
                // Sale order 25 uses the main-ware query. Other bills use the regular ware query,
                // both scoped by the customer id.
                if (saleorder == 25) {
                    wareInfos = pubUtils
                            .sltGetTableInfos(ZxingScannerEditActivity.this,
                                    pubUtils.sltGetChoseMainWareSql(
                                            "where ibarcode='" + safeCode +
                                                    "' or id in (select wareid from barcodeinfo where barcode='" +
                                                    safeCode + "')", ctmIDString),
                                    new String[]{"ID", "CODE", "NAME",
                                            "BASICSPEC", "IBARCODE",
                                            "PACKGENE_NUM", "REMAINSTOCKNUM"},
                                    null, null, null, null, "CODE", null);
                } else {
                    wareInfos = pubUtils
                            .sltGetTableInfos(ZxingScannerEditActivity.this,
                                    pubUtils.sltGetChoseWareSql("where ibarcode='" +
                                            safeCode + "' or id in (select wareid from barcodeinfo where barcode='" +
                                            safeCode + "')", ctmIDString),
                                    new String[]{"ID", "CODE", "NAME",
                                            "BASICSPEC", "IBARCODE",
                                            "PACKGENE_NUM", "REMAINSTOCKNUM"},
                                    null, null, null, null, "CODE", null);
                }

                // A null or empty result shows the overlay and the not-found toast, and returns to
                // scanning.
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

    //查询商品
    private void SrhWareOrKinds() {
        // The dialog stays up until mHandler receives message 101 from the worker.
        pd = new ProgressDialog(this);
        pd.setTitle("获取商品相关信息");
        pd.setMessage("正在从服务器获取数据，请稍候...");
        pd.show();

        ThreadPoolManager.getInstance().execute(new SrhWareOrKindThread());
    }

    /**
     * Fills wareInfos by a name search on searchnames containing the typed text, with quotes
     * doubled, and skips rows with an empty name. The search text is read from the EditText on the
     * worker thread.
     */
    class SrhWareOrKindThread implements Runnable {

        @Override
        public void run() {
            Message message = mHandler.obtainMessage();

            if (saleorder == 25) {
                wareInfos = pubUtils
                        .sltGetTableInfos(
                                ZxingScannerEditActivity.this,
                                pubUtils.sltGetChoseMainWareSql(
                                        "where searchnames like '%"
                                                + queryWareEditText.getText()
                                                .toString().trim().replace("'", "''") + "%'"
                                                + " and length(Name)>0",
                                        ctmIDString),
                                new String[]{"ID", "CODE", "NAME",
                                        "BASICSPEC", "IBARCODE",
                                        "PACKGENE_NUM", "REMAINSTOCKNUM"
                                }, null, null, null, null, "CODE", null);
            } else {
                wareInfos = pubUtils
                        .sltGetTableInfos(
                                ZxingScannerEditActivity.this,
                                pubUtils.sltGetChoseWareSql(
                                        "where searchnames like '%"
                                                + queryWareEditText.getText()
                                                .toString().trim().replace("'", "''")
                                                + "%' and length(Name)>0",
                                        ctmIDString),
                                new String[]{"ID", "CODE", "NAME",
                                        "BASICSPEC", "IBARCODE",
                                        "PACKGENE_NUM", "REMAINSTOCKNUM"
                                }, null, null, null, null, "CODE", null);
            }
            // What 101 is the only message mHandler reacts to.
            message.what = 101;

            mHandler.sendMessage(message);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Runs on the main thread, so the popup is built from wareInfos only after the worker
            // has finished writing it.
            if (msg.what == 101) {
                pd.cancel();
                showPopWindow();
            }
        }
    };

    @SuppressLint("InflateParams")
    protected void showPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
        ListView listView = (ListView) view.findViewById(R.id.lvname);
        TextView tvShow = (TextView) view.findViewById(R.id.tvshow);
        // A null result only shows a toast; otherwise the names are listed under the search box.
        if (wareInfos == null) {
            ToastUtil.showShort(this, "无相关商品信息");
        } else {
            tvShow.setVisibility(View.GONE);

            // 定义适配器
            SimpleAdapter mySimpleAdapter = new SimpleAdapter(
                    getApplicationContext(), wareInfos,
                    android.R.layout.simple_list_item_1,
                    new String[]{"NAME"},
                    new int[]{android.R.id.text1});

            listView.setAdapter(mySimpleAdapter);

            final PopupWindow pw = new PopupWindow(view,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    pw.dismiss();

                    // getCurrWareIsNew must run before getCurrWareInfo because it sets mIsNewWare
                    // and mWareCursor, which choose the catalog branch or the pending-row branch.
                    getCurrWareIsNew(position);

                    myview.setVisibility(View.GONE);
                    getCurrWareInfo(position);
                }
            });

            pw.showAsDropDown(queryWareEditText);
        }
    }

    protected void getCurrWareIsNew(int position) {
        // Same lookup as the barcode path but by ware id. Bill type 23 is grouped with 0 and 21
        // here as well.
        if (mWareCursor != null && !mWareCursor.isClosed()) {
            mWareCursor.close();
        }
        if (isReAdd && publicValues.getEditWareType() == 2) {
            mWareCursor = null;
        } else {
            try {
                //判断商品是否存在
                String sql = "select * from tmp_possale where  "
                        + ((billType == 0 || billType == 21 || billType == 23) ?
                        "billtype in( 0, 21,23)" :
                        (billType == 1 || billType == 12) ?
                                "billtype in( 1, 13, 12)" : "billtype = " + billType)
                        + " and wareid = '" + wareInfos.get(position).get("ID") + "'" +
                        " order by smlsale desc";

                mWareCursor = mdb.rawQuery(sql, null);

            } catch (Exception e) {
                mWareCursor = null;
            }
        }

        // A cursor failure or no matching rows both mark the ware as new.
        if (mWareCursor != null && mWareCursor.getCount() > 0) {
            mIsNewWare = false;
        } else {
            mIsNewWare = true;
        }
    }

    /**
     * Fills the editing panel for one ware and prepares every value the save checks need.
     * Visibility follows the bill type. Units, prices and quantities come from the catalog and
     * price string for a new ware, or from pending rows for an existing one. stockNum is then
     * adjusted for combination wares, local returns and related pending lines, price limits and
     * advance balance are read, and a production batch may be chosen.
     */
    @SuppressLint("SetTextI18n")
    private void getCurrWareInfo(int position) {
        // Transfer types and bill types 42, 551, 661, 553, 22 and 552 hide the gift area, so only
        // sale quantities are entered.
        if (billType == 5 || billType == 6 || billType == 61 || billType == 51) {
            giftLinearLayout.setVisibility(View.GONE); // 赠品区域
            llGiftProduct.setVisibility(View.GONE);

        }
        if (billType == 42 || billType == 551 || billType == 661 ||
                billType == 553 || billType == 22 || billType == 552) {
            giftLinearLayout.setVisibility(View.GONE); // 赠品区域
            llGiftProduct.setVisibility(View.GONE);
        }

        //退货单设置退货原因
        if (billType == 1 || billType == 12) {
            // The return checkbox appears only on return bills, and the listeners attached here
            // keep billType in step with it.
            cb_cancel.setVisibility(View.VISIBLE);
            setFoucsChangeListener();
        }

        //是否选择生产日期
        if (choseProductdate && saleorder != 25) {
            // Production-date pickers are attached when dates are allowed outside sale order 25,
            // or for return types; otherwise both date rows are hidden.
            setProduct();
        } else {
            //直销退货显示退货批次
            if ((billType == 1 || billType == 12 || billType == 13) && choseProductdate) {
                setProduct();
            } else {
                llProduct.setVisibility(View.GONE);
                llGiftProduct.setVisibility(View.GONE);
            }
        }

        //设置预收抵冲的是否显示
        if (billType == 0 || billType == 21) {
            cb_iscutadv.setVisibility(View.VISIBLE);
            setFoucsChangeListener();
        }

        // The boxes are set from the current billType. Once their listeners are attached, a change
        // here also rewrites billType and the checked flags.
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
        // Sale quantity fields are re-enabled for every ware, because bill type 2 may have locked
        // them for the previous one.
        fstSaleNumEditText.setFocusableInTouchMode(true);
        fstSaleNumEditText.setEnabled(true);
        sndSaleNumEditText.setFocusableInTouchMode(true);
        sndSaleNumEditText.setEnabled(true);
        smlSaleNumEditText.setFocusableInTouchMode(true);
        smlSaleNumEditText.setEnabled(true);

        if (mIsNewWare) { //没有卖
            // 保存ID信息
            WareIDString = wareInfos.get(position).get("ID");
            // Catalog values for a new line; the colour fields are reset because only pending rows
            // could carry others.
            wareBarcodeString = wareInfos.get(position).get("IBARCODE");
            costIDString = "0";
            costNameString = "";

            // 获取商品名称和规格

            wareName = wareInfos.get(position).get("NAME");
            wareNameTextView.setText(wareInfos.get(position).get("NAME"));
            wareSpecTextView.setText(wareInfos.get(position).get(
                    "BASICSPEC"));

            // With permission code 612 the stock label shows the catalog's pack-form quantity.
            if (pubUtils.getPermission(this, "612", publicValues)) {
                if (!TextUtils.isEmpty(wareInfos.get(position).get(
                        "PACKGENE_NUM"))) {
                    remainStockNumTextView.setText(wareInfos.get(position).get(
                            "PACKGENE_NUM"));
                }
            }

            getWareInfosFromSrvString = pubUtils.sltGetCtmWarePrice(this,
                    ctmIDString, WareIDString);

            // The price string is split on commas, and indexes 4 to 8 and 11 and 12 must exist.
            String[] mWarePriceInfos = getWareInfosFromSrvString.split("\\,");

            fstPackgene = pubUtils.getdouble(mWarePriceInfos[4]);
            sndPackgene = pubUtils.getdouble(mWarePriceInfos[5]);

            normalSmlSaleprice = pubUtils.getdouble(mWarePriceInfos[12]);
            // 包装单位

            fstUnit = mWarePriceInfos[6];
            // A return with the last-sale-price setting takes avg_smlsale from sale_last_avgprice
            // for this ware and customer. No row or a query error falls back to the price at index
            // 11.
            if (billType == 1 && publicValues.IsSaleRtnLastSale()) { //退货单有勾选【取最近销售价】
                Cursor mcursor = null;
                try {
                    mcursor = mdb
                            .rawQuery(
                                    "select avg_smlsale,avg_fstsale from sale_last_avgprice where wareid = "
                                            + WareIDString
                                            + " and customerid = "
                                            + ctmIDString, null);
                    if (mcursor.getCount() > 0) {
                        mcursor.moveToFirst();
                        smlsale = mcursor.getDouble(0);
                    } else {
                        smlsale = pubUtils.getdouble(mWarePriceInfos[11]);
                    }
                } catch (Exception e) {
                    smlsale = pubUtils.getdouble(mWarePriceInfos[11]);
                } finally {
                    if (mcursor != null) {
                        mcursor.close();
                    }
                }
            } else {
                smlsale = pubUtils.getdouble(mWarePriceInfos[11]);
            }

            sndUnit = mWarePriceInfos[7];
            smlUnit = mWarePriceInfos[8];

            //取商品上次生产日期
            if ((saleorder == 25) || (billType == 1)) {
                // Sale order 25 and billType 1 start with no production date; other bills take
                // index 16, and a short price string leaves it empty.
                productdate = "";
            } else {
                try {
                    productdate = mWarePriceInfos[16];
                } catch (Exception e) {
                    productdate = "";
                }
            }

            // A zero price falls back to a non-zero price in the customer's prepaid remainder for
            // this ware.
            if (smlsale == 0) {
                smlsale = pubUtils.sltGetFieldAsDouble(
                        getApplicationContext(),
                        "ctm_prepayment_remainder",
                        "price",
                        "wareid=? and customerid = ? and price <> 0",
                        new String[]{WareIDString, ctmIDString});
            }

            // Setting the small price fires its watcher, which derives the pack prices. The
            // explicit pack-price writes below then set the same rounded values.
            smlSalePriceEditText.setText(pubUtils.round(smlsale, 4) + "");

            if (TextUtils.isEmpty(smlUnit)) {
                smlUnit = "个";
            }
            smlUnitTextView.setText(smlUnit);
            smlGiftUnitTextView.setText(smlUnit);
            smlPricePerUnitTextView.setText("元/" + smlUnit);

            // A ware without a first unit hides every first-pack row, which is also why saveData
            // ignores those fields when they are not focusable.
            if (TextUtils.isEmpty(fstUnit)) {

                fstSaleNumLinearLayout.setVisibility(View.GONE);
                fstGiftNumLinearLayout.setVisibility(View.GONE);
                fstSalePriceEditText.setVisibility(View.GONE);
                fstPricePerUnitTextView.setVisibility(View.GONE);
            } else {
                fstUnitTextView.setText(fstUnit);
                fstGiftUnitTextView.setText(fstUnit);
                fstPricePerUnitTextView.setText("元/" + fstUnit);

                // First-pack price is smlsale * fstPackgene rounded to 2 decimals: 2.5 * 24 gives
                // 60.0.
                fstSalePriceEditText.setText(pubUtils.round(smlsale
                        * fstPackgene, 2) + "");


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
                sndPricePerUnitTextView.setText("元/" + sndUnit);
                // Second-pack price is smlsale * sndPackgene: 2.5 * 6 gives 15.0.
                double sndSalePrice = pubUtils.round(smlsale * sndPackgene, 2);
                sndSalePriceEditText.setText(String.valueOf(sndSalePrice));


                sndSaleNumLinearLayout.setVisibility(View.VISIBLE);
                sndGiftNumLinearLayout.setVisibility(View.VISIBLE);
                sndSalePriceEditText.setVisibility(View.VISIBLE);
                sndPricePerUnitTextView.setVisibility(View.VISIBLE);
            }
            tvSmlNum.setText("0" + " + " + "0");
            tvWareSmlUnit.setText(smlUnit);


            // After a clear, all six fields are empty, so a catalog ware counts as new for the
            // advance total.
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

            // By operator precedence, prices lock when the isGetData check with 890 fails and the
            // type is none of 9, 1, 6, 61 and 22, or when the type is 5, 51, 661, 553 or 2. So
            // type 5 is locked in every case, while type 0 is locked only when that check fails.
            if ((!pubUtils.isGetData(this, publicValues, 890))
                    && (billType != 9 && billType != 1 && billType != 6
                    && billType != 61 && billType != 22)
                    || billType == 5
                    || billType == 51
                    || billType == 661
                    || billType == 553 || billType == 2) {

                fstSalePriceEditText.setFocusable(false);
                fstSalePriceEditText.setEnabled(false);
                sndSalePriceEditText.setFocusable(false);
                sndSalePriceEditText.setEnabled(false);
                smlSalePriceEditText.setFocusable(false);
                smlSalePriceEditText.setEnabled(false);
            }

            // Return bills also lock prices when the isGetData check with 1 fails.
            if ((billType == 1 || billType == 12)
                    && !pubUtils.isGetData(this, publicValues, 1)) { //销售退货
                fstSalePriceEditText.setFocusable(false);
                fstSalePriceEditText.setEnabled(false);
                sndSalePriceEditText.setFocusable(false);
                sndSalePriceEditText.setEnabled(false);
                smlSalePriceEditText.setFocusable(false);
                smlSalePriceEditText.setEnabled(false);
            }
            if (style == 8) {
                fstSalePriceEditText.setFocusable(false);
                fstSalePriceEditText.setEnabled(false);
                sndSalePriceEditText.setFocusable(false);
                sndSalePriceEditText.setEnabled(false);
                smlSalePriceEditText.setFocusable(false);
                smlSalePriceEditText.setEnabled(false);
            }

            // Type 2 with a first price shown as "0.0" also locks the sale quantities. This
            // happens when smlsale is 0 and the ware has a first unit.
            if (billType == 2) {
                if (fstSalePriceEditText.getText().toString().trim().equals("0.0")) {
                    fstSaleNumEditText.setFocusable(false);
                    fstSaleNumEditText.setEnabled(false);
                    sndSaleNumEditText.setFocusable(false);
                    sndSaleNumEditText.setEnabled(false);
                    smlSaleNumEditText.setFocusable(false);
                    smlSaleNumEditText.setEnabled(false);
                }
            }

            // Catalog stock is the starting point for the adjustments after this branch.
            stockNum = pubUtils.getdouble(wareInfos.get(position).get(
                    "REMAINSTOCKNUM"));
        } else {
            // The first row, with the highest smlsale, is read first, and its billtype replaces
            // the current one.
            mWareCursor.moveToFirst();
            billType = mWareCursor.getInt(mWareCursor.getColumnIndex("billtype"));

            // A row from a multi-ware set is handed to BillUtils.intentToEditWare and this method
            // returns, leaving the rest of the panel unfilled.
            if (billType == 23 || billType == 13) {
                Intent intent1 = new Intent();
                intent1.putExtra("saleorder", saleorder);
                new BillUtils().intentToEditWare(ZxingScannerEditActivity.this,
                        mdb, intent1, billType1, billType,
                        mWareCursor.getString(mWareCursor.getColumnIndex("multipst_billno")),
                        mWareCursor.getString(mWareCursor.getColumnIndex("multipst_name")),
                        ctmIDString, ctmNameString, saleorder == 25);

                return;
            }
            // 保存ID信息
            WareIDString = mWareCursor.getInt(mWareCursor
                    .getColumnIndex("wareid"))
                    + "";
            // The barcode is the customer's own ware code for this ware when it is non-empty, else
            // the ware's ibarcode.
            wareBarcodeString = pubUtils.sltGetFieldAsString(
                    getApplicationContext(),
                    "(select case when length(ifnull(c_warecode,''))=0 then ibarcode else c_warecode end ibarcode from wareinfo w left join (select c_warecode,wareid from customer_ware where customerid = " + ctmIDString + ")c on w.id = c.wareid where id = " + WareIDString + ")",
                    "ibarcode", null, null);

            costIDString = "0";
            costNameString = "";

            // 获取商品名称和规格

            wareName = mWareCursor.getString(mWareCursor
                    .getColumnIndex("warename"));
            wareNameTextView.setText(wareName);
            wareSpecTextView.setText(mWareCursor.getString(mWareCursor
                    .getColumnIndex("warespec")));

            // With permission code 612, the stock label shows the pack-form stock saved on the
            // row.
            if (pubUtils.getPermission(this, "612", publicValues)) {
                if (!TextUtils.isEmpty(mWareCursor.getString(mWareCursor
                        .getColumnIndex("fststocknum")))) {
                    remainStockNumTextView.setText(mWareCursor.getString(mWareCursor
                            .getColumnIndex("fststocknum")));
                }
            }

            // Pack factors, units and price come from the row as saved, not from the current
            // catalog.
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

            productdate = mWareCursor.getString(mWareCursor
                    .getColumnIndex("productdate"));

            billType = mWareCursor.getInt(mWareCursor
                    .getColumnIndex("billtype"));
            if (billType == 21) {
                cb_iscutadv.setChecked(true);
            } else if (billType == 12) {
                cb_cancel.setChecked(true);
            }

            if (billType == 23 || billType == 13) {

                multipstName = mWareCursor.getString(mWareCursor
                        .getColumnIndex("multipst_name"));
                multipst_billno = mWareCursor.getString(mWareCursor
                        .getColumnIndex("multipst_billno"));

                multiWares = BillUtils.getMultipstWares(
                        ZxingScannerEditActivity.this, mdb,
                        multipst_billno, saleorder == 25, billType);
                MultiWare multiware11 = new MultiWare();

                multiware11.setId(WareIDString); //设置id
                multiware11.setIsGift(1);
                int i = multiWares.indexOf(multiware11);
                if (i > -1) {
                    multiware = multiWares.get(i);
                }

                multiware11.setIsGift(0);
                int j = multiWares.indexOf(multiware11);
                if (j > -1) {
                    currMultiware = multiWares.get(j);
                }

                if (mWareCursor.getInt(mWareCursor.getColumnIndex("mark")) == 1) {
                    fstSaleNumEditText.setEnabled(false); // 赠品
                    sndSaleNumEditText.setEnabled(false);
                    smlSaleNumEditText.setEnabled(false);

                    fstGiftNumEditText.setEnabled(true);
                    sndGiftNumEditText.setEnabled(true);
                    smlGiftNumEditText.setEnabled(true);
                } else {
                    fstSaleNumEditText.setEnabled(true);
                    sndSaleNumEditText.setEnabled(true);
                    smlSaleNumEditText.setEnabled(true);

                    fstGiftNumEditText.setEnabled(false);// 非赠品
                    sndGiftNumEditText.setEnabled(false);
                    smlGiftNumEditText.setEnabled(false);
                }
            } else {
                // For single-ware rows, both sale and gift quantities stay editable.
                fstGiftNumEditText.setEnabled(true);
                sndGiftNumEditText.setEnabled(true);
                smlGiftNumEditText.setEnabled(true);
                fstSaleNumEditText.setEnabled(true);
                sndSaleNumEditText.setEnabled(true);
                smlSaleNumEditText.setEnabled(true);
            }
            String fstnumber;
            String giftFstnumber;
            // A first row with mark 1 is a gift-only line, so the sale parts become "0.0.0".
            // Otherwise the sale parts come from the row and the gifts start at "0.0.0".
            if (mWareCursor.getInt(mWareCursor.getColumnIndex("mark")) == 1) {
                giftFstnumber = mWareCursor.getString(mWareCursor
                        .getColumnIndex("fstnumber")); //赠品数量
                totalGiftNum = mWareCursor.getDouble(mWareCursor
                        .getColumnIndex("smlnumber"));

                etGiftProduct.setText(mWareCursor.getString(mWareCursor
                        .getColumnIndex("productdate")));
                fstnumber = "0.0.0"; // 无销售数量
            } else {
                fstnumber = mWareCursor.getString(mWareCursor
                        .getColumnIndex("fstnumber")); //销售数量
                smlNumber = mWareCursor.getDouble(mWareCursor
                        .getColumnIndex("smlnumber"));

                etProduct.setText(mWareCursor.getString(mWareCursor
                        .getColumnIndex("productdate")));
                giftFstnumber = "0.0.0"; // 无赠品
            }
            // As on the new-ware branch, this fires the small-price watcher before the pack prices
            // are written.
            smlSalePriceEditText.setText(pubUtils.round(smlsale, 4) + "");

            if (TextUtils.isEmpty(smlUnit)) {
                smlUnit = "个";
            }
            smlUnitTextView.setText(smlUnit);
            smlGiftUnitTextView.setText(smlUnit);
            smlPricePerUnitTextView.setText("元/" + smlUnit);

            if (TextUtils.isEmpty(fstUnit)) {
                fstSaleNumLinearLayout.setVisibility(View.GONE);
                fstGiftNumLinearLayout.setVisibility(View.GONE);
                fstSalePriceEditText.setVisibility(View.GONE);
                fstPricePerUnitTextView.setVisibility(View.GONE);
            } else {
                fstUnitTextView.setText(fstUnit);
                fstGiftUnitTextView.setText(fstUnit);
                fstPricePerUnitTextView.setText("元/" + fstUnit);

                fstSalePriceEditText.setText(pubUtils.round(smlsale
                        * fstPackgene, 2) + "");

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
                sndPricePerUnitTextView.setText("元/" + sndUnit);
                double sndSalePrice = pubUtils.round(smlsale * sndPackgene, 2);
                sndSalePriceEditText.setText(String.valueOf(sndSalePrice));

                sndSaleNumLinearLayout.setVisibility(View.VISIBLE);
                sndGiftNumLinearLayout.setVisibility(View.VISIBLE);
                sndSalePriceEditText.setVisibility(View.VISIBLE);
                sndPricePerUnitTextView.setVisibility(View.VISIBLE);
            }

            String bigNumberSale = "", sndNumberSale = "", smlNumberSale = "";

            // A stored "2.1.3" splits into 2 first packs, 1 second pack and 3 small units.
            bigNumberSale = fstnumber.substring(0, fstnumber.indexOf('.', 0));
            fstnumber = fstnumber.substring(fstnumber.indexOf('.', 0) + 1);

            sndNumberSale = fstnumber.substring(0, fstnumber.indexOf('.', 0));
            fstnumber = fstnumber.substring(fstnumber.indexOf('.', 0) + 1);

            smlNumberSale = fstnumber;

            // Zero parts and locked fields are left empty. These writes fire the quantity watcher,
            // which recomputes smlNumber and the total.
            if (fstSaleNumEditText.isFocusable()) {
                if (!bigNumberSale.equals("0")) {
                    fstSaleNumEditText.setText(bigNumberSale);
                }

            }
            if (sndSaleNumEditText.isFocusable()) {
                if (!sndNumberSale.equals("0")) {
                    sndSaleNumEditText.setText(sndNumberSale);
                }

            }
            if (smlSaleNumEditText.isFocusable()) {
                if (!smlNumberSale.equals("0")) {
                    smlSaleNumEditText.setText(smlNumberSale);
                }
            }

            //第二条记录为赠品
            if (mWareCursor.getCount() > 1) {
                mWareCursor.moveToNext();
                totalGiftNum = mWareCursor.getDouble(mWareCursor
                        .getColumnIndex("smlnumber"));

                giftFstnumber = mWareCursor.getString(mWareCursor
                        .getColumnIndex("fstnumber"));

                etGiftProduct.setText(mWareCursor.getString(mWareCursor
                        .getColumnIndex("productdate")));
            }

            String bigNumberGift = "", sndNumberGift = "", smlNumberGift = "";
            bigNumberGift = giftFstnumber.substring(0, giftFstnumber.indexOf('.', 0));
            giftFstnumber = giftFstnumber.substring(giftFstnumber.indexOf('.', 0) + 1);

            sndNumberGift = giftFstnumber.substring(0, giftFstnumber.indexOf('.', 0));
            giftFstnumber = giftFstnumber.substring(giftFstnumber.indexOf('.', 0) + 1);

            smlNumberGift = giftFstnumber;

            if (fstGiftNumEditText.isFocusable()) {
                if (!bigNumberGift.equals("0")) {
                    fstGiftNumEditText.setText(bigNumberGift);
                }

            }

            if (sndGiftNumEditText.isFocusable()) {
                if (!sndNumberGift.equals("0")) {
                    sndGiftNumEditText.setText(sndNumberGift);
                }

            }
            if (smlGiftNumEditText.isFocusable()) {
                if (!smlNumberGift.equals("0")) {
                    smlGiftNumEditText.setText(smlNumberGift);
                }
            }

            tvSmlNum.setText(pubUtils.subZeroAndDot("" + smlNumber) + " + "
                    + pubUtils.subZeroAndDot("" + totalGiftNum));
            tvWareSmlUnit.setText(smlUnit);

            // A loaded line usually fills at least one field, which makes it count as edited, so
            // the advance total leaves out its own rows.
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

            // Same lock rule as for new wares, except that 61 is not in the exempt list here.
            if ((!pubUtils.isGetData(this, publicValues, 890))
                    && (billType != 9 && billType != 1 && billType != 6 && billType != 22)
                    || billType == 5
                    || billType == 51
                    || billType == 661
                    || billType == 553
                    || billType == 2) {

                fstSalePriceEditText.setFocusable(false);
                fstSalePriceEditText.setEnabled(false);
                sndSalePriceEditText.setFocusable(false);
                sndSalePriceEditText.setEnabled(false);
                smlSalePriceEditText.setFocusable(false);
                smlSalePriceEditText.setEnabled(false);
            }

            // A stored return cause id is shown by its name from customtypes and kept as the
            // field's tag for the next save.
            if (billType == 1 || billType == 12 || billType == 13) {
                int rtnCause = mWareCursor.getInt(mWareCursor.getColumnIndex("RtnCause"));
                if (rtnCause != 0) {
                    etRtnCause.setTag(rtnCause);
                    etRtnCause.setText(pubUtils.sltGetFieldAsString(
                            getApplicationContext(), "customtypes",
                            "name", "id = " + rtnCause, null));
                }
                if (!pubUtils.isGetData(this, publicValues, 1)) { //销售退货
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

            if (billType == 2) {
                if (fstSalePriceEditText.getText().toString().trim().equals("0.0")) {
                    fstSaleNumEditText.setFocusable(false);
                    fstSaleNumEditText.setEnabled(false);
                    sndSaleNumEditText.setFocusable(false);
                    sndSaleNumEditText.setEnabled(false);
                    smlSaleNumEditText.setFocusable(false);
                    smlSaleNumEditText.setEnabled(false);
                }
            }

            // An existing line takes its stock from the batch table rather than from the catalog.
            stockNum = pubUtils.sltGetFieldAsDouble(
                    ZxingScannerEditActivity.this,
                    "warebatchtime", "sum(stock_num)", "wareid = ?",
                    new String[]{WareIDString});
        }

        //check: 合并拆分商品
        if (!(saleorder == 25 && (billType == 0 || billType == 21 || billType == 22
                || billType == 2 || billType == 42))) {
            // Only sale-like types 0, 21, 22, 2 and 42 outside sale order 25 adjust stock by
            // combination_split_mark.
            if (billType == 0 || billType == 21 || billType == 22
                    || billType == 2 || billType == 42) {
                Cursor cursor = mdb.rawQuery(
                        "select combinationsplit_mark from wareinfo where id = "
                                + WareIDString, null);
                cursor.moveToFirst();
                int combinationsplit_mark = cursor.getInt(0);
                cursor.close();
                Cursor cursor2 = null;
                switch (combinationsplit_mark) {
                    // Mark 1 adds the number of complete sets the components allow: components
                    // with 10 in stock at 2 per set and 9 at 3 per set give min(5, 3) = 3.
                    case 1: //合
                        try {
                            cursor2 = mdb
                                    .rawQuery(
                                            "select min(stocknum/d_smlnumber) from "
                                                    + "(select sum(stock_num) stocknum,wareid id from "
                                                    + "warebatchtime where id in (select d_wareid "
                                                    + "from ware_combinationsplit where m_wareid = "
                                                    + WareIDString + ") group by id)w "
                                                    + "left join ware_combinationsplit "
                                                    + "t on w.id = t.d_wareid where m_wareid = "
                                                    + WareIDString, null);
                            if (cursor2.moveToFirst()) {
                                stockNum = stockNum + cursor2.getDouble(0);
                            }
                        } catch (Exception e) {
                        } finally {
                            if (cursor2 != null) {
                                cursor2.close();
                            }
                        }
                        break;
                    // Mark 2 adds the sum of each component's stock divided by its per-unit
                    // quantity instead of the minimum.
                    case 2:
                        try {
                            cursor2 = mdb
                                    .rawQuery(
                                            "select sum(stocknum/d_smlnumber) from "
                                                    + "(select sum(stock_num) stocknum,wareid id from "
                                                    + "warebatchtime where id in (select d_wareid "
                                                    + "from ware_combinationsplit where m_wareid = "
                                                    + WareIDString + ") group by id)w "
                                                    + "left join ware_combinationsplit "
                                                    + "t on w.id = t.d_wareid where m_wareid = "
                                                    + WareIDString, null);

                            if (cursor2.moveToFirst()) {
                                stockNum = (stockNum + cursor2.getDouble(0));
                            }
                        } catch (Exception e) {
                        } finally {
                            if (cursor2 != null) {
                                cursor2.close();
                            }
                        }
                        break;
                    // Mark 3 (split rule 2): the parent's batch stock minus its pending lines at
                    // the local store, with returns counted negative, is added times d_smlnumber
                    // when positive. A parent with 5 in stock and 2 pending gives 3 * 12 = 36
                    // extra for d_smlnumber 12.
                    case 3:
                        Cursor mcursor1 = null, mcursor2 = null;
                        try {
                            mcursor1 = mdb
                                    .rawQuery(
                                            "select m_wareid,d_smlnumber from "
                                                    + "ware_combinationsplit where "
                                                    + "combination_split = 2 and d_wareid =  "
                                                    + WareIDString, null);

                            if (mcursor1.moveToFirst()) {
                                int m_wareid = mcursor1.getInt(0);
                                double d_smlnumber = mcursor1.getDouble(1);


                                mcursor2 = mdb
                                        .rawQuery(
                                                "select stocknum,ifnull(t.smlnumber,0) from "
                                                        + "(select sum(stock_num) stocknum,wareid id from "
                                                        + " warebatchtime group by id)w left join (select "
                                                        + "sum(case when billtype in(1,12) then -1  "
                                                        + "else 1 end *smlnumber) smlnumber,wareid "
                                                        + "from tmp_possale "
                                                        + "where storehouseid = "
                                                        + publicValues.getLocalStoreID()
                                                        + " and wareid = " + m_wareid
                                                        + ") t on w.id = t.wareid  where id = "
                                                        + m_wareid, null);

                                if (mcursor2.moveToFirst()) {
                                    double num = pubUtils.round(
                                            mcursor2.getDouble(0) - mcursor2.getDouble(1), 2);
                                    if (num > 0) {
                                        stockNum = stockNum + num * d_smlnumber;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            if (mcursor1 != null) {
                                mcursor1.close();
                            }

                            if (mcursor2 != null) {
                                mcursor2.close();
                            }
                        }

                        break;
                    // Mark 4 (split rule 1) uses the same net parent quantity but applies it only
                    // when negative, so it can only lower stockNum.
                    case 4:
                        Cursor mcursor3 = null, mcursor4 = null;
                        try {

                            mcursor3 = mdb
                                    .rawQuery(
                                            "select m_wareid,d_smlnumber from "
                                                    + "ware_combinationsplit where combination_split = 1 "
                                                    + "and d_wareid =  " + WareIDString, null);
                            if (mcursor3.moveToFirst()) {
                                int m_wareid = mcursor3.getInt(0);
                                double d_smlnumber = mcursor3.getDouble(1);

                                mcursor4 = mdb
                                        .rawQuery(
                                                "select stocknum,t.smlnumber from (select sum(stock_num) stocknum,wareid id "
                                                        + "from  warebatchtime group by id)w "
                                                        + "left join (select sum(case when billtype in(1,12) then "
                                                        + "-1  else 1 end *smlnumber) smlnumber,wareid from tmp_possale "
                                                        + "where storehouseid = " + publicValues.getLocalStoreID()
                                                        + " and wareid = " + m_wareid + ") "
                                                        + "t on w.id = t.wareid  where id = " + m_wareid, null);
                                if (mcursor4.moveToFirst()) {
                                    double num = pubUtils.round(
                                            mcursor4.getDouble(0) - mcursor4.getDouble(1), 2);
                                    if (num < 0) {
                                        stockNum = stockNum + num * d_smlnumber;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            if (mcursor3 != null) {
                                mcursor3.close();
                            }

                            if (mcursor4 != null) {
                                mcursor4.close();
                            }
                        }
                        break;

                }
            }
        }
        // check 商品保质期
        availabledays = pubUtils.sltGetFieldAsInteger(
                ZxingScannerEditActivity.this, "wareinfo", "availabledays",
                "id = ?", new String[]{WareIDString});


        // The shelf life just read (availabledays) decides the date rules, and the shown barcode
        // switches to the stored one.
        tvWareBar.setText(wareBarcodeString);

        // Types 22 and 0 count pending returns at the local store as stock. When the sum is still
        // 0 or below, only the returns are used: stock -4 with 3 returned gives -1, so stockNum
        // becomes 3.
        if (billType == 22 || billType == 0) { //加上本地退货数量
            double returnNum = pubUtils.sltGetFieldAsDouble(
                    ZxingScannerEditActivity.this,
                    "tmp_possale",
                    "ifnull(sum(smlnumber),0)",
                    "wareid=? and (billtype =? or billtype = ? or billtype = ?) "
                            + "and storehouseid = ?", new String[]{WareIDString, "" + 1,
                            "" + 12, "" + 13, "" + publicValues.getLocalStoreID()});
            stockNum = stockNum + returnNum;

            if (stockNum <= 0) {
                stockNum = returnNum;
            }
        }
        // Quantities already entered under related bill types are subtracted. For example, type 0
        // subtracts pending 42, 2 and 22 lines of this ware. Types with no branch here keep the
        // value left in stockNum1.
        if (billType == 42) {
            stockNum1 = pubUtils.sltGetFieldAsDouble(
                    getApplicationContext(), "tmp_possale", "ifnull(sum(smlnumber),0)",
                    "wareid=? and (billtype =? or billtype = ? or billtype = ? or billtype = ? or billtype = ?)",
                    new String[]{WareIDString, "" + 0, "" + 21, "" + 22, "" + 2, "" + 23});
        } else if (billType == 0 || billType == 21 || billType == 23) {
            stockNum1 = pubUtils.sltGetFieldAsDouble(
                    getApplicationContext(), "tmp_possale", "ifnull(sum(smlnumber),0)",
                    "wareid=? and (billtype =? or billtype = ? or billtype = ?)",
                    new String[]{WareIDString, "" + 42, "" + 2, "" + 22});
        } else if (billType == 2) {
            stockNum1 = pubUtils.sltGetFieldAsDouble(
                    getApplicationContext(), "tmp_possale", "ifnull(sum(smlnumber),0)",
                    "wareid=? and (billtype =? or billtype = ? or billtype = ? or billtype = ? or billtype = ?)",
                    new String[]{WareIDString, "" + 0, "" + 21, "" + 22, "" + 42, "" + 23});
        } else if (billType == 22) {
            stockNum1 = pubUtils.sltGetFieldAsDouble(
                    getApplicationContext(), "tmp_possale", "ifnull(sum(smlnumber),0)",
                    "wareid=? and (billtype =? or billtype = ? or billtype = ? or billtype = ? or billtype = ?)",
                    new String[]{WareIDString, "" + 0, "" + 21, "" + 2, "" + 42, "" + 23});
        }
        stockNum = stockNum - stockNum1;

        // 获取最高限价和最低限价
        highSaleprice = pubUtils.sltGetFieldAsDouble(
                getApplicationContext(), "wareinfo",
                "highest_smlbatchprice", "id= ?",
                new String[]{WareIDString});
        // Both price limits (highSaleprice and this one) are read fresh per ware, so the checks
        // always use the loaded ware's limits.
        lowSaleprice = pubUtils.sltGetFieldAsDouble(
                getApplicationContext(), "wareinfo",
                "lowest_smlbatchprice", "id= ?",
                new String[]{WareIDString});

        //获取预收款的余额
        advcharge = pubUtils.sltGetFieldAsDouble(
                getApplicationContext(),
                "ctm_prepayment_remainder", "sum(advcharge)",
                "wareid = 0 and customerid =?",
                new String[]{ctmIDString + ""});

        //隐藏生产日期显示
        if (availabledays <= 0) {
            // A ware without a shelf life hides both date rows. With one, returns show them when
            // date choosing is allowed.
            llProduct.setVisibility(View.GONE);
            llGiftProduct.setVisibility(View.GONE);
        } else {
            if (choseProductdate && (billType == 1 || billType == 12 || billType == 13)) {
                llProduct.setVisibility(View.VISIBLE);
                llGiftProduct.setVisibility(View.VISIBLE);
            }
        }

        // Focus and the soft keyboard go to the first level the ware has.
        if (fstUnit.isEmpty()) {
            showInput(smlSaleNumEditText);
        } else {
            showInput(fstSaleNumEditText);
        }
        // Runs last because it may replace stockNum and the stock label with the figures of a
        // single batch.
        getProductdate();
    }

    //选择生产日期
    private void setProduct() {
        // Attaches the date pickers. Return and transfer types 1, 12, 13, 5 and 51 use a calendar.
        // Others list the ware's batches with non-zero stock, and fall back to the calendar when
        // there are none.
        etProduct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean ischoseCalendar = true;
                ArrayList<HashMap<String, String>> productDatelist = new ArrayList<>();
                if (billType == 1 || billType == 12 || billType == 13
                        || billType == 5 || billType == 51) {
                    ischoseCalendar = true;
                } else {
                    //先判断选择日期的列表有没有数据
                    final Cursor mcursor = mdb
                            .rawQuery(
                                    "select productdate,sum(stock_num) from warebatchtime where stock_num <> 0 and  wareid = "
                                            + WareIDString
                                            + " group by wareid,productdate", null);
                    if (mcursor.getCount() > 0) {
                        ischoseCalendar = false;
                        while (mcursor.moveToNext()) {
                            HashMap<String, String> map1 = new HashMap<>();
                            map1.put("productdate", mcursor.getString(0));
                            map1.put("stocknum", pubUtils.getDesNum(
                                    mcursor.getDouble(1),
                                    fstPackgene, sndPackgene, fstUnit, sndUnit, smlUnit, 0));
                            map1.put("smlnumber", mcursor.getDouble(1) + "");
                            productDatelist.add(map1);
                        }
                    }
                    mcursor.close();
                }

                // dateMark tells handle and choseProductDate which field receives the choice: 0
                // for the sale date, 1 for the gift date.
                dateMark = 0;
                if (ischoseCalendar) { //日历选择
                    // The calendar ends at the current time and hides hours and minutes; handle
                    // keeps only the date part.
                    customDatePicker1 = new CustomDatePicker(
                            ZxingScannerEditActivity.this,
                            ZxingScannerEditActivity.this, "2000-01-01 00:00", pubUtils
                            .getCurrTime("yyyy-MM-dd HH:mm"));
                    customDatePicker1.showSpecificTime(false); // 不显示时和分
                    customDatePicker1.setIsLoop(false); // 不允许循环滚动

                    customDatePicker1.show(etProduct.getText().toString());
                } else {
                    choseProductDate(productDatelist);
                }
            }
        });

        etGiftProduct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean ischoseCalendar = true;
                ArrayList<HashMap<String, String>> productDatelist = new ArrayList<>();
                // The gift field uses the calendar only for return types 1, 12 and 13, so transfer
                // types get the batch list here.
                if (billType == 1 || billType == 12 || billType == 13) {
                    ischoseCalendar = true;
                } else {
                    //先判断选择日期的列表有没有数据
                    final Cursor mcursor1 = mdb
                            .rawQuery(
                                    "select productdate,sum(stock_num) from warebatchtime where stock_num <> 0 and wareid = "
                                            + WareIDString
                                            + " group by wareid,productdate", null);

                    if (mcursor1.getCount() > 0) {
                        ischoseCalendar = false;
                        while (mcursor1.moveToNext()) {
                            HashMap<String, String> map1 = new HashMap<>();
                            map1.put("productdate", mcursor1.getString(0));
                            map1.put("stocknum", pubUtils.getDesNum(
                                    mcursor1.getDouble(1),
                                    fstPackgene, sndPackgene, fstUnit, sndUnit, smlUnit, 0));
                            map1.put("smlnumber", mcursor1.getDouble(1) + "");
                            productDatelist.add(map1);
                        }
                    }
                    mcursor1.close();
                }

                dateMark = 1;
                if (ischoseCalendar) {
                    customDatePicker1 = new CustomDatePicker(
                            ZxingScannerEditActivity.this,
                            ZxingScannerEditActivity.this, "2000-01-01 00:00", pubUtils
                            .getCurrTime("yyyy-MM-dd HH:mm"));
                    customDatePicker1.showSpecificTime(false); // 不显示时和分
                    customDatePicker1.setIsLoop(false); // 不允许循环滚动

                    customDatePicker1
                            .show(etGiftProduct.getText().toString());
                } else {
                    choseProductDate(productDatelist);
                }

            }
        });
    }

    //获取生产日期
    private void getProductdate() {
        // For a new ware outside sale order 25 with date choosing on and not a return, the ware's
        // batches are fetched. Several batches open a list, one is taken directly, and none sets
        // stockNum to 0. A chosen batch replaces stockNum with its remainstocknum.
        productdate = "";
        final Cursor mcursor;
        if ((saleorder != 25 && mIsNewWare) && choseProductdate) { //录入商品时选择生产日期
            if (billType != 1 && billType != 12 && billType != 13) {//不是退货单
                mcursor = mdb.rawQuery(pubUtils.sltGetChosedWareSql(WareIDString), null);
                if (mcursor.getCount() > 1) { //有很多批次
                    View view = LayoutInflater.from(getApplicationContext()).inflate(
                            R.layout.onlylistview, null);
                    view.findViewById(R.id.emptyView).setVisibility(View.GONE);
                    ListView listView = (ListView) view.findViewById(R.id.id_tree);
                    SimpleCursorAdapter simpleAdapter = new SimpleCursorAdapter(
                            getApplicationContext(), R.layout.money_report_item, mcursor,
                            new String[]{"productdate", "remainstocknum", "packgene_num"},
                            new int[]{R.id.tv_money_report_item_shpname,
                                    R.id.tv_money_report_item_totalsale, R.id.tv_money_report_item_shpnum}, 0);
                    listView.setAdapter(simpleAdapter);
                    final PopupWindow pw = new PopupWindow(view,
                            etProduct.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT, true);
                    pw.setOutsideTouchable(true);
                    pw.setBackgroundDrawable(new ColorDrawable(Color.argb(255, 0, 0, 255)));
                    pw.showAsDropDown(etProduct);
                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            // The item click may already have closed the cursor, so dismiss closes
                            // it only if it is still open.
                            if (!mcursor.isClosed()) {
                                mcursor.close();
                            }
                        }
                    });
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            mcursor.moveToPosition(position);
                            // A null or empty date column means the undated batch, and the date
                            // field is left empty.
                            if (mcursor.getString(0) == null || mcursor.getString(0).equals("")) {
                                remainStockNumTextView.setText(mcursor.getString(mcursor
                                        .getColumnIndex("packgene_num")));
                                stockNum = mcursor.getDouble(mcursor.getColumnIndex("remainstocknum"));
                                productdate = "";
                                etProduct.setText(productdate);
                                mcursor.close();
                            } else {
                                remainStockNumTextView.setText(mcursor.getString(mcursor
                                        .getColumnIndex("packgene_num")));
                                stockNum = mcursor.getDouble(mcursor.getColumnIndex("remainstocknum"));
                                productdate = mcursor.getString(0);
                                etProduct.setText(productdate);
                                mcursor.close();
                            }
                            pw.dismiss();

                        }
                    });
                } else if (mcursor.getCount() == 1) {
                    // A single batch is applied without asking, and its stock replaces the
                    // adjusted figure from getCurrWareInfo.
                    mcursor.moveToFirst();

                    if (mcursor.getString(0) == null || mcursor.getString(0).equals("")) {
                        remainStockNumTextView.setText(mcursor.getString(mcursor
                                .getColumnIndex("packgene_num")));
                        stockNum = mcursor.getDouble(mcursor.getColumnIndex("remainstocknum"));
                        productdate = "";
                        etProduct.setText(productdate);
                        mcursor.close();
                    } else {
                        remainStockNumTextView.setText(mcursor.getString(mcursor
                                .getColumnIndex("packgene_num")));
                        stockNum = mcursor.getDouble(mcursor.getColumnIndex("remainstocknum"));
                        productdate = mcursor.getString(0);
                        etProduct.setText(productdate);
                        mcursor.close();
                    }
                } else {
                    productdate = "";
                    stockNum = 0;
                    mcursor.close();
                }
            }
        }

    }

    //退货和抵预收勾选监听
    private void setFoucsChangeListener() {
        // The return box switches billType between 12 and 1. The advance box switches it between
        // 21 and 0, but only while advcharge is not 0.
        cb_cancel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isCheck) {
                isChecked = isCheck;

                if (isCheck) {
                    billType = 12;
                } else {
                    billType = 1;
                }
            }
        });

        cb_iscutadv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isCheck) {
                if (advcharge == 0 && isCheck) {
                    ToastUtil.showShort(ZxingScannerEditActivity.this,
                            "预收款余额为0不能抵预收");
                    // Unchecking from inside the listener re-enters it with false, which again
                    // sets isCutAdv false and billType 0.
                    cb_iscutadv.setChecked(false);
                    isCutAdv = false;
                    billType = 0;

                } else {
                    isCutAdv = isCheck;
                    if (isCheck) {
                        billType = 21;
                    } else {
                        billType = 0;
                    }
                }

            }
        });
    }

    private void initView() {
        tvSmlNum = (TextView) findViewById(R.id.tvSmlNum);
        tvWareSmlUnit = (TextView) findViewById(R.id.tvWareSmlUnit);

        TextView header_tv = (TextView) findViewById(R.id.header_text);
        header_tv.setText("扫描条码");

        // 返回
        btnBack = (Button) findViewById(R.id.header_left_tv);
        tvTurn = (TextView) findViewById(R.id.tv_flash);

        btnBack.setOnClickListener(this);
        tvTurn.setOnClickListener(this);

        // editware is the panel that clearView toggles, and showEditBtn's text tracks whether it
        // is open.
        editware = findViewById(R.id.include1);

        // 右边进入编辑商品信息按钮
        showEditBtn = (Button) findViewById(R.id.header_right_tv);
        showEditBtn.setText("编辑");
        showEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With the edit label and the panel hidden, scanning stops and clearView(0) opens
                // the panel. With the hide label and the panel shown, scanning resumes and
                // clearView(0) closes it.
                if (showEditBtn.getText().toString().equals("编辑")) {
                    //编辑
                    if (editware.getVisibility() == View.GONE) {
                        reset(false);
                        clearView(0);
                    }

                } else {//隐藏
                    if (editware.getVisibility() == View.VISIBLE) {
                        reset(true); //重置为扫描界面
                        clearView(0);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops anything queued on the helper handler while the screen is paused; mHandler is not
        // cleared here.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.header_left_tv:
                // The pending-row cursor is closed before leaving so it does not outlive the
                // screen.
                if (mWareCursor != null && !mWareCursor.isClosed()) {
                    mWareCursor.close();
                }
                finish();
                break;
            case R.id.tv_flash:
                // The label text is the state: "开启" turns the light on, and the icon is swapped to
                // match.
                if (tvTurn.getText().equals("开启")) {
                    tvTurn.setText("关闭");
                    CodeUtils.isLightEnable(true);//打开闪光灯
                    tvTurn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                            .getDrawable(R.drawable.ic_flash_on_white_24dp), null);
                } else {
                    tvTurn.setText("开启");
                    CodeUtils.isLightEnable(false);//关闭闪光灯
                    tvTurn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                            .getDrawable(R.drawable.ic_flash_off_white_24dp), null);
                }
                break;
        }
    }

    public void showInput(EditText input) {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService
                (INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard, so calling this while the keyboard is already shown
        // may hide it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor before DatabaseManager releases the database opened in onCreate.
        if (mWareCursor != null && !mWareCursor.isClosed()) {
            mWareCursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();

        super.onDestroy();
    }

    /**
     * Lists batches with their pack-form and small-unit stock. Choosing for the sale date also
     * replaces stockNum and the stock label with that batch's figures, while the gift date only
     * sets its text.
     */
    private void choseProductDate(final ArrayList<HashMap<String, String>> productDatelist) {
        View view = LayoutInflater.from(ZxingScannerEditActivity.this).inflate(
                R.layout.onlylistview, null);
        view.findViewById(R.id.emptyView).setVisibility(View.GONE);
        view.setBackgroundColor(getResources().getColor(R.color.Blue01));
        ListView listView = (ListView) view.findViewById(R.id.id_tree);
        SimpleAdapter simpleAdapter = new SimpleAdapter(getApplicationContext(),
                productDatelist, R.layout.money_report_item, new String[]{
                "productdate", "stocknum", "smlnumber"},
                new int[]{R.id.tv_money_report_item_shpname,
                        R.id.tv_money_report_item_totalsale, R.id.tv_money_report_item_shpnum});
        listView.setAdapter(simpleAdapter);

        AlertDialog.Builder popDialog = new AlertDialog.Builder(ZxingScannerEditActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("请选择生产日期:").setView(view).setCancelable(true);
        final AlertDialog dialog = popDialog.create();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (dateMark == 1) {
                    etGiftProduct.setText(productDatelist.get(position).get("productdate"));
                } else {
                    etProduct.setText(productDatelist.get(position).get("productdate"));
                    // The batch's small-unit count becomes the stock limit used by the save
                    // checks.
                    stockNum = pubUtils.getdouble(productDatelist.get(position).get("smlnumber"));
                    remainStockNumTextView.setText(productDatelist.get(position).get("stocknum"));

                }
                dialog.cancel();
            }
        });

        dialog.show();
    }

    @Override
    public void handle(String date) {
        if (dateMark == 0) {
            // Receives the picker's date-time text and keeps only the part before the first space,
            // in the field chosen by dateMark.
            etProduct.setText(date.split(" ")[0]);
        } else {
            etGiftProduct.setText(date.split(" ")[0]);
        }
    }
}
