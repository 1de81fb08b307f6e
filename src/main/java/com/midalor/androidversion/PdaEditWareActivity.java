/*
 * Edits one ware line of a bill. A ware is loaded either from a barcode broadcast by the scan
 * service or from a name search run on a worker thread. Its units, pack sizes, prices and stock
 * are then shown, and a save writes sale and gift rows into the local tmp_possale or tmp_waremove
 * table, chosen by billType. The barcode lookup or getCurrWareIsNew first decides whether the ware
 * already has stored rows (mIsNewWare, mWareCursor); getCurrWareInfo then fills the form either
 * from the search result plus the customer price record or from those rows. Three price fields are
 * kept in step through fstPackgene and sndPackgene under the isShowing guard, and every quantity
 * or price edit recomputes the small-unit totals and the line total. billType is shared mutable
 * state: the stored row, the two checkboxes and clearView1 all rewrite it, and later checks read
 * whatever value is current.
 */
package com.midalor.androidversion;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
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
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.adapter.RtnGoodsAdapter;
import com.midalor.androidversion.entity.MultiWare;
import com.midalor.androidversion.utils.BillUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.midalor.androidversion.view.CustomDatePicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements CustomDatePicker.ResultHandler so the pickers opened by setProduct report back
 * through handle(), which writes the date into the sale or gift product-date field according to
 * dateMark. Nearly all state lives in instance fields that the lookup, load, recalculation and
 * save methods read and rewrite in turn, so the order in which those methods run matters more than
 * their arguments.
 */
public class PdaEditWareActivity extends Activity implements
        CustomDatePicker.ResultHandler {
    /**
     * Rows already stored in tmp_possale for the ware being edited, ordered by smlsale descending;
     * a non-null cursor with rows means the edit continues an existing line. It is closed and
     * replaced on every new lookup, in clearView and in onDestroy, and set to null when re-add
     * mode skips the lookup or the query throws.
     */
    private Cursor mWareCursor = null;
    /**
     * Ware search results, one map per ware, keyed by upper-case column names such as ID, NAME,
     * PACKGENE_NUM and REMAINSTOCKNUM. It also acts as the "a ware is loaded" flag: the save
     * button refuses and the edit checkbox leaves myview alone while it is null. The stored-row
     * path of getCurrWareInfo replaces it with an empty list so that it is non-null.
     */
    private ArrayList<HashMap<String, String>> wareInfos = null;
    private static final int FSTHISTORYPRICE = 0;
    private static final int SNDHISTORYPRICE = 1;
    private static final int SMLHISTORYPRICE = 2;
    private static final int SCANACTIVITY_CODE = 12;
    /**
     * Unit names for the first, second and small level. An empty first or second name hides that
     * level's rows; an empty small name is replaced with a default when a ware loads.
     */
    private String fstUnit, sndUnit, smlUnit;
    private String multipstName = "";
    /**
     * How many small units one first-level and one second-level unit hold. Every small-unit total
     * is fst × fstPackgene + snd × sndPackgene + sml, so with packs 12 and 6 an entry of 2, 1 and
     * 3 gives 24 + 6 + 3 = 33. The price watchers treat exactly 1.0 as "no such level" and then do
     * not derive that level's price.
     */
    private double fstPackgene = 1.0, sndPackgene = 1.0;
    private String[] unitStrings, packgeneStrings, salePriceStrings;
    /**
     * Id of the ware being edited, reset to empty by clearView1. Many queries, deletes and inserts
     * key on it, so getCurrWareInfo must set it before any of them run.
     */
    private String WareIDString, ctmIDString;
    private String ctmNameString;
    /**
     * Comma-separated price record from pubUtils.sltGetCtmWarePrice for this customer and ware.
     * getCurrWareInfo reads the pack sizes at positions 4 and 5, the unit names at 6 to 8, the
     * small price at 11, the normal small price at 12 and an optional product date at 16.
     */
    private String getWareInfosFromSrvString;

    private Button saveButton, btnDelete;
    private LinearLayout sndSaleNumLinearLayout, fstSaleNumLinearLayout;
    private LinearLayout sndGiftNumLinearLayout, fstGiftNumLinearLayout, giftLinearLayout,
            smlSaleNumLinearLayout, smlGiftNumLinearLayout;
    private EditText fstSaleNumEditText, sndSaleNumEditText, smlSaleNumEditText;
    private EditText wareMemoEditText;
    private TextView wareNameTextView, wareSpecTextView, totalMoneyTextView, remainStockNumTextView;
    private TextView fstUnitTextView, sndUnitTextView, smlUnitTextView;
    private TextView fstPricePerUnitTextView, sndPricePerUnitTextView, smlPricePerUnitTextView;
    private TextView fstGiftUnitTextView, sndGiftUnitTextView, smlGiftUnitTextView;
    private TextView titleTextView;
    private Button backButton;
    private TextView tvSmlNum;
    private TextView tvWareSmlUnit;
    private EditText fstSalePriceEditText, sndSalePriceEditText, smlSalePriceEditText;
    private EditText fstGiftNumEditText, sndGiftNumEditText, smlGiftNumEditText;
    private CheckBox cbEdit;
    /**
     * smlsale is the small-unit price the form opens with. It comes from the price record, the
     * last average return price, a prepayment price or a stored row. billType 2 saves also use it
     * to match the customer's prepayment rows by price. normalSmlSaleprice is only carried into
     * saved rows as normalsmlsale.
     */
    private double smlsale, normalSmlSaleprice = 0.0;
    /**
     * billType starts from the intent extra but is rewritten by the stored row, by both checkboxes
     * and by clearView1, so every check reads the value current at that moment. availabledays
     * comes from wareinfo; a value of zero or less hides both product-date rows and lifts the
     * requirement that returns carry a date.
     */
    private int billType = 0, availabledays;
    private LinearLayout detailMemoLinearLayout;
    /**
     * Result of the most recent save attempt. savetoLocalandistrue and stockIsRight set it on
     * their exit paths, and the confirm dialog in saveSaleDataToSqlite sets it after the deferred
     * save.
     */
    boolean rtnValue = false;
    private Button clearButton;
    private TextView queryTextView;
    private EditText queryWareEditText;
    private String costIDString = "0";
    private String costNameString = "";
    private boolean isShowEdit = false;
    /**
     * style 8 locks all three price fields. billType1 equal to 88 widens the stock checks in
     * savetoLocalandistrue and stockIsRight to every bill type except 1, 12, 13, 9, 5 and 51.
     */
    private int style = 0, billType1;
    /**
     * True when all six quantity fields are empty right after a ware loads. On save it decides
     * whether the used-prepayment total includes this ware's stored rows, and whether a
     * zero-quantity save is refused or turned into deleting the stored line.
     */
    private Boolean newWareBoolean = true;
    /**
     * Mirrors cb_cancel through its listener; insertToTmp treats either this flag or the box
     * itself being checked as a request to store the rows with billtype 12.
     */
    private boolean isChecked = false;
    private boolean oldIsChecked = false;
    private CheckBox cb_cancel, cb_iscutadv;
    private CheckBox cb_isSame;
    /**
     * Mirrors cb_iscutadv. When true, saveSaleDataToSqlite compares the line total with the unused
     * prepayment balance, and insertToTmp stores the rows with billtype 21.
     */
    private boolean isCutAdv = false;
    private boolean oldIsCutAdv = false;
    /**
     * Follows cbEdit. While true, a save with no quantity removes the ware's stored line instead
     * of inserting one. While false, myview stays visible over a loaded ware, and a barcode that
     * finds a new ware pre-fills 1 in the small quantity.
     */
    private boolean isAddNum = true;
    /**
     * Small-unit price bounds, where 0 means no bound. stockNum is the available stock in small
     * units after the adjustments at the end of getCurrWareInfo. stockNum1 is the quantity that
     * related bill types already hold in tmp_possale, subtracted from stockNum. smlNumber is the
     * sale quantity in small units computed by calcTotalsale.
     */
    private double highSaleprice = 0.0, lowSaleprice = 0.0, stockNum = 0.0, stockNum1 = 0.0, smlNumber = 0.0;
    /**
     * Set to 1 when the user confirms a save that exceeds the prepayment balance.
     */
    int isreturn = 0;
    private String ctmAndWareIDString = "";
    private String wareBarcodeString = "";
    private String wareCodeString;
    /**
     * Customer prepayment balance, summed from ctm_prepayment_remainder rows with wareid 0. While
     * it is 0, cb_iscutadv cannot stay checked.
     */
    private double advcharge = 0.0;
    private CrashApplication publicValues;
    /**
     * True when the ware has no stored rows in tmp_possale. getCurrWareInfo then reads the search
     * result and the price record instead of mWareCursor, and getProductdate only offers batch
     * dates in this case.
     */
    private boolean mIsNewWare = true;
    private String wareName = "";
    private String choseBillNo = "";
    /**
     * When 25, ware searches use the main-ware SQL, the storehouse comes from the sale-order store
     * settings, and the price and stock checks in savetoLocalandistrue are relaxed as shown there.
     */
    private int saleorder;
    /**
     * multiware is the gift entry and currMultiware the sale entry of the bundle the ware belongs
     * to, both taken from multiWares. calcTotalsale derives the gift quantity from them whenever
     * multiware is set.
     */
    private MultiWare multiware = null;
    private MultiWare currMultiware;
    private ArrayList<MultiWare> multiWares;
    /**
     * Bundle key for billtype 23 and 13 rows; deletes and the bundle save use it instead of the
     * ware id.
     */
    private String multipst_billno;
    private LinearLayout llProduct;
    private LinearLayout llGiftProduct;
    private EditText etProduct, etGiftProduct;
    /**
     * Permission flag read in onCreate. It enables product-date selection and, together with the
     * other return conditions, the rule that returns must carry a product date.
     */
    private boolean choseProductdate = false;
    protected Double price;
    protected CustomDatePicker customDatePicker1;
    private String productdate = "";
    /**
     * 0 when the sale product-date field opened the picker or list, 1 for the gift field. handle()
     * and choseProductDate use it to decide which field receives the chosen date.
     */
    private int dateMark;
    private LinearLayout llRtnCause;
    private EditText etRtnCause;
    /**
     * When set, insertToTmp stores the barcode of the unit level actually entered (first, second
     * or single) instead of the ware's default barcode, falling back to the default when that
     * level has none.
     */
    private boolean isFstBar = false;
    /**
     * Permission flag. Combined with publicValues.getEditWareType() == 2, it stops the stored-row
     * lookups and the deletes of earlier rows, so a save adds rows alongside the earlier ones.
     */
    boolean isReAdd = false;
    /**
     * Passed unchanged to pubUtils.insertIntoTmpMult. Nothing in this class assigns them, so they
     * hold the default false.
     */
    boolean code;
    boolean mcode;

    /**
     * Sets up the screen, reads permissions and intent extras, then turns the scanner on.
     * publicValues must be fetched before the permission call that takes it and before initView,
     * which reads it. mdb is opened before any handler that queries it can fire. The scan receiver
     * registered here and the database opened here are both released in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView. The custom title layout is
        // applied only after the content view exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_pda_edit_ware);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_onlyleft);
        titleTextView = (TextView) findViewById(R.id.header_text);
        backButton = (Button) findViewById(R.id.header_left_tv);
        titleTextView.setText("商品编辑");
        // Leaving by the header button returns RESULT_OK with an empty intent, the same result
        // that onBackPressed sets.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                setResult(RESULT_OK, it);
                finish();
            }
        });
        publicValues = (CrashApplication) getApplication();
        choseProductdate = pubUtils.getPermission(getApplicationContext(), "155", null);
        isFstBar = pubUtils.getPermission(getApplicationContext(),
                "148", publicValues);
        mdb = DatabaseManager.getInstance().openDatabase();
        getIntentData();
        initView();

        // Both action names deliver a barcode in the same way, and mScanDataReceiver handles them
        // alike.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.scancontext");
        filter.addAction("com.android.scanservice.scancontext");
        registerReceiver(mScanDataReceiver, filter);
        // Broadcasts to the scan service: scanning on, and its foreground-output flag off. A
        // missing service is only reported with a toast; the name search still works.
        scanEnable();
        scanOutputDisable();
        boolean isExist = isServiceRunning("com.android.scanservice.ScanService");
        if (!isExist) {
            ToastUtil.showShort(this, "未检测到扫描服务");
        }
    }

    /**
     * Reads the launch extras. Missing ints fall back to 0, so billType 0 is the default; missing
     * strings stay null. ctmIDString is later used as a query argument, and ctmNameString is
     * stored in the saved rows.
     */
    private void getIntentData() {
        Intent it = getIntent();
        isShowEdit = it.getBooleanExtra("edit", false);
        style = it.getIntExtra("style", 0);
        billType = it.getIntExtra("billtype", 0);
        billType1 = it.getIntExtra("billtype1", 0);
        ctmIDString = it.getStringExtra("ctmid");
        ctmNameString = it.getStringExtra("ctmname");
        saleorder = it.getIntExtra("saleorder", 0);
        choseBillNo = it.getStringExtra("chosebillno");
    }

    /**
     * Sets the same RESULT_OK as the header back button before the default back handling finishes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    /**
     * The star key is consumed and turned into a decimal point by setPoint; all other keys keep
     * their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_STAR) {
            setPoint();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Appends a point to whichever of five fields has focus: the three prices and the small sale
     * and gift quantities. The first- and second-level quantity fields are not in the list, and
     * they are parsed as whole numbers elsewhere. setText with the appended text fires that
     * field's watcher, and setSelection moves the cursor back to the end.
     */
    private void setPoint() {
        // findFocus can return null when nothing has focus; NO_ID then matches no case, so nothing
        // happens.
        View v = getWindow().getDecorView().findFocus();
        int id = v != null ? v.getId() : View.NO_ID;
        switch (id) {
            case R.id.etFstSalePrice:
                fstSalePriceEditText.setText(fstSalePriceEditText.getText().append("."));
                fstSalePriceEditText.setSelection(fstSalePriceEditText.getText().length());
                break;
            case R.id.etSndSalePrice:
                sndSalePriceEditText.setText(sndSalePriceEditText.getText().append("."));
                sndSalePriceEditText.setSelection(sndSalePriceEditText.getText().length());
                break;
            case R.id.etSmlSalePrice:
                smlSalePriceEditText.setText(smlSalePriceEditText.getText().append("."));
                smlSalePriceEditText.setSelection(smlSalePriceEditText.getText().length());
                break;
            case R.id.etSmlGiftNum:
                smlGiftNumEditText.setText(smlGiftNumEditText.getText().append("."));
                smlGiftNumEditText.setSelection(smlGiftNumEditText.getText().length());
                break;
            case R.id.etSmlSaleNum:
                smlSaleNumEditText.setText(smlSaleNumEditText.getText().append("."));
                smlSaleNumEditText.setSelection(smlSaleNumEditText.getText().length());
                break;
        }
    }

    /**
     * Binds every view and listener. The sale-quantity fields share textWatcher and the gift
     * fields share textWatcher1. Each price field has its own watcher that rewrites the other two
     * prices, and the shared isShowing flag keeps those rewrites from bouncing back. Gift entry
     * starts disabled when the application setting forbids gifts.
     */
    private void initView() {
        cb_isSame = (CheckBox) findViewById(R.id.cb_isgift);
        tvSmlNum = (TextView) findViewById(R.id.tvSmlNum);
        tvWareSmlUnit = (TextView) findViewById(R.id.tvWareSmlUnit);
        // Read once here; see the isReAdd field for what it switches off.
        isReAdd = pubUtils.getPermission(this, "158", publicValues);
        llRtnCause = (LinearLayout) findViewById(R.id.llRtnCause);
        etRtnCause = (EditText) findViewById(R.id.etRtnCause);
        // The return-cause row appears only for bill types 1 and 12; tapping the field opens the
        // cause list from getRtnCause.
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

        // The box is checked before its listener is attached, so the listener does not fire here
        // and isAddNum keeps its default of true.
        cbEdit = (CheckBox) findViewById(R.id.cbEdit);
        cbEdit.setChecked(true);
        cbEdit.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // myview is only toggled while a ware is loaded; with nothing loaded it stays as
                // clearView left it.
                isAddNum = isChecked;
                if (isAddNum && wareInfos != null) {
                    myview.setVisibility(View.GONE);
                } else if (!isAddNum && wareInfos != null) {
                    myview.setVisibility(View.VISIBLE);
                }
            }
        });
        // Clearing drops wareInfos, then clearView empties every field, closes mWareCursor and
        // shows myview again.
        clearButton = (Button) findViewById(R.id.btnClear);
        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                wareInfos = null;
                reset();
                clearView();
            }
        });

        // Tapping the search label runs a name search on a worker thread using the text of
        // queryWareEditText; the results appear in the popup from showPopWindow.
        queryTextView = (TextView) findViewById(R.id.tvSrhWares);
        queryWareEditText = (EditText) findViewById(R.id.etSrhWares);
        queryTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getWareInfos(null);
            }
        });

        saveButton = (Button) findViewById(R.id.btnSave);
        // myview is shown whenever no ware is loaded, and tapping it only shows a toast.
        // getWareInfos and the popup selection hide it once a ware is loaded.
        myview = findViewById(R.id.view);
        myview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastUtil.showShort(PdaEditWareActivity.this, "暂无商品信息");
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

        // Each sale-quantity field recomputes the totals through textWatcher after every edit.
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

        totalMoneyTextView = (TextView) findViewById(R.id.tvTotalMoney);

        cb_cancel = (CheckBox) findViewById(R.id.cb_iscancelware);
        cb_iscutadv = (CheckBox) findViewById(R.id.cb_iscutadv);

        fstGiftNumEditText = (EditText) findViewById(R.id.etFstGiftNum);
        fstGiftUnitTextView = (TextView) findViewById(R.id.tvFstGiftUnit);
        sndGiftNumEditText = (EditText) findViewById(R.id.etSndGiftNum);
        sndGiftUnitTextView = (TextView) findViewById(R.id.tvSndGiftUnit);
        smlGiftNumEditText = (EditText) findViewById(R.id.etSmlGiftNum);
        smlGiftUnitTextView = (TextView) findViewById(R.id.tvSmlGiftUnit);

        // Gift fields only update totalGiftNum and the combined quantity label; they do not change
        // the money total.
        fstGiftNumEditText.addTextChangedListener(textWatcher1);
        sndGiftNumEditText.addTextChangedListener(textWatcher1);
        smlGiftNumEditText.addTextChangedListener(textWatcher1);

        wareMemoEditText = (EditText) findViewById(R.id.etWareMemo);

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

        // Editing the first-level price derives the small price as fst ÷ fstPackgene to 4
        // decimals, and the second-level price as that small price × sndPackgene to 2 decimals: 30
        // with packs 12 and 6 gives 2.5 and 15.0. Clearing the field clears the small price and,
        // when a second level exists, writes 0.0 there. setText on the other fields fires their
        // watchers, which return at once because isShowing is already true.
        fstSalePriceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!isShowing) {
                    isShowing = true;// 作用是防止输入第一个值时，textwatcher重复
                    String tempStr = s.toString().trim();
                    double smlSalePrice = 0;
                    if (tempStr.length() > 0) {
                        double fstSalePrice = pubUtils.getdouble(tempStr);
                        smlSalePrice = pubUtils.round(fstSalePrice
                                / fstPackgene, 4);
                        smlSalePriceEditText.setText(String.valueOf(
                                smlSalePrice).toString());
                    } else {
                        smlSalePriceEditText.setText("");
                    }
                    // A sndPackgene of exactly 1.0 counts as no second level. The second price is
                    // then cleared only if the field is locked (not focusable); otherwise its text
                    // is kept.
                    if (sndPackgene != 1.0) {
                        double sndPrice = pubUtils.round(smlSalePrice
                                * sndPackgene, 2);
                        sndSalePriceEditText.setText(String.valueOf(sndPrice)
                                .toString());
                    } else {
                        if (!sndSalePriceEditText.isFocusable()) {
                            sndSalePriceEditText.setText("");
                        }
                    }
                    // The money total is recomputed once, after all three prices agree. isShowing
                    // is cleared only afterwards, so the cascade ends here.
                    calcTotalsale();

                    isShowing = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Mirror of the first-level watcher: small = snd ÷ sndPackgene to 4 decimals, and first =
        // small × fstPackgene to 2 decimals. For example, 15 with packs 6 and 12 gives 2.5 and
        // 30.0. An empty field clears the small price and writes 0.0 into the first price when
        // that level exists.
        sndSalePriceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!isShowing) {
                    isShowing = true;// 作用是防止输入第一个值时，textwatcher重复
                    String tempStr = s.toString().trim();
                    double sndSalePrice = 0;
                    double smlSalePrice = 0;
                    if (tempStr.length() > 0) {
                        sndSalePrice = pubUtils.getdouble(tempStr);
                        smlSalePrice = pubUtils
                                .round(sndSalePrice / sndPackgene, 4);
                        smlSalePriceEditText.setText(String.valueOf(
                                smlSalePrice).toString());
                    } else {
                        smlSalePriceEditText.setText("");
                    }
                    // With fstPackgene exactly 1.0 the first level counts as absent, and its price
                    // is only cleared if the field is locked.
                    if (fstPackgene != 1.0) {
                        double fstPrice = pubUtils.round(smlSalePrice
                                * fstPackgene, 2);
                        fstSalePriceEditText.setText(String.valueOf(fstPrice)
                                .toString());
                    } else {
                        if (!fstSalePriceEditText.isFocusable()) {
                            fstSalePriceEditText.setText("");
                        }
                    }
                    calcTotalsale();

                    isShowing = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Editing the small price drives both larger prices, each as small × pack to 2 decimals:
        // 2.5 with packs 12 and 6 gives 30.0 and 15.0. A level whose pack is exactly 1.0 is not
        // derived, and its field is cleared only when locked.
        smlSalePriceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!isShowing) {
                    isShowing = true;// 作用是防止输入第一个值时，textwatcher重复
                    String tempStr = s.toString().trim();
                    double fstSalePrice = 0;
                    double sndSalePrice = 0;
                    if (tempStr.length() > 0) {
                        if (fstPackgene != 1.0) {
                            fstSalePrice = pubUtils.round(pubUtils
                                    .getdouble(tempStr) * fstPackgene, 2);
                            fstSalePriceEditText.setText(String.valueOf(
                                    fstSalePrice).toString());
                        } else {
                            if (!fstSalePriceEditText.isFocusable()) {
                                fstSalePriceEditText.setText("");
                            }
                        }
                        if (sndPackgene != 1.0) {
                            sndSalePrice = pubUtils.round(pubUtils
                                    .getdouble(tempStr) * sndPackgene, 2);
                            sndSalePriceEditText.setText(String.valueOf(
                                    sndSalePrice).toString());
                        } else {
                            if (!sndSalePriceEditText.isFocusable()) {
                                sndSalePriceEditText.setText("");
                            }
                        }
                    } else {
                        // With the small price emptied, only locked larger-price fields are
                        // cleared; editable ones keep whatever the user typed.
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
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Each price field checks the small price against the bounds when it loses focus; see
        // setFocusChangedListener.
        setFocusChangedListener(smlSalePriceEditText);
        setFocusChangedListener(fstSalePriceEditText);
        setFocusChangedListener(sndSalePriceEditText);

        // Saving needs a loaded ware. saveData is called with isScan false, so no barcode is
        // loaded after the save.
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wareInfos == null) {
                    ToastUtil.showShort(PdaEditWareActivity.this, "暂无商品信息");
                } else {
                    saveData(false, null);
                }
            }
        });

        // Removes the ware's stored line for the current bill type and clears the form. Types 5,
        // 6, 51 and 61 delete from tmp_waremove by ware id; the types in the second group delete
        // from tmp_possale by ware id and bill type; 23 and 13 remove every row of the bundle by
        // multipst_billno. In re-add mode the first two deletes are skipped, and any other bill
        // type only clears the form.
        btnDelete = (Button) findViewById(R.id.btnDel);
        btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billType == 5 || billType == 6 || billType == 51 || billType == 61) {
                    if (! (isReAdd && publicValues.getEditWareType() == 2)){
                        mdb.delete("tmp_waremove", "wareid=?",
                                new String[]{WareIDString});
                    }
                } else if (billType == 0 || billType == 1 || billType == 2
                        || billType == 8 || billType == 9 || billType == 21
                        || billType == 551 || billType == 552
                        || billType == 661 || billType == 553 || billType == 22 || billType == 12 || billType == 42) {
                    if (! (isReAdd && publicValues.getEditWareType() == 2)) {
                        mdb.delete("tmp_possale", "wareid=? and billtype=?",
                                new String[]{WareIDString, billType + ""});
                    }
                } else if (billType == 23 || billType == 13) {
                    mdb.delete("tmp_possale", "multipst_billno = ? and billtype = ?",
                            new String[]{multipst_billno, billType + ""});
                }
                clearView();
            }
        });

        // When the application disallows gifts, the three gift fields start disabled. Loading a
        // stored row in getCurrWareInfo sets their enabled state again from the row.
        if (!publicValues.isAddGift()) {
            fstGiftNumEditText.setEnabled(false);
            sndGiftNumEditText.setEnabled(false);
            smlGiftNumEditText.setEnabled(false);
        }
    }

    /**
     * Lists return causes from customtypes with kindid 0 in a drop-down as wide as the cause
     * field. The name is cursor column 0 and the id column 3, the two columns the click handler
     * reads. The cursor stays open while the popup shows and is closed in its dismiss listener.
     */
    protected void getRtnCause() {
        String sql = "select name,'','',id from customtypes where kindid = 0";
        final Cursor mcursor = mdb.rawQuery(sql, null);
        View view = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.onlylistview, null);
        ListView lv_name = (ListView) view.findViewById(R.id.id_tree);
        View emptyView = view.findViewById(R.id.emptyView);
        emptyView.setVisibility(View.GONE);
        RtnGoodsAdapter adapter = new RtnGoodsAdapter(getApplicationContext(),
                mcursor);
        lv_name.setAdapter(adapter);
        final PopupWindow pw = new PopupWindow(view, etRtnCause.getWidth(),
                LayoutParams.WRAP_CONTENT, true);
        ColorDrawable cd = new ColorDrawable(0xffc4e2fc);
        pw.setBackgroundDrawable(cd);

        lv_name.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Choosing a cause shows its name and keeps its id as the view tag. Saves read
                // that tag as an int whenever the field text is not empty.
                mcursor.moveToPosition(position);
                etRtnCause.setText(mcursor.getString(0));
                etRtnCause.setTag(mcursor.getInt(3));
                pw.dismiss();
            }
        });

        pw.showAsDropDown(etRtnCause);
        // Dismissal by selection and dismissal by touching outside both end here, so the cursor is
        // closed on either path.
        pw.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mcursor != null) {
                    mcursor.close();
                }
            }
        });

    }

    /**
     * Full reset: clearView1(false) empties the form and shows myview, then the loaded-ware state
     * is dropped and mWareCursor is closed.
     */
    private void clearView() {
        clearView1(false);
        wareInfos = null;
        if (mWareCursor != null) {
            mWareCursor.close();
        }
        mWareCursor = null;
    }

    private View myview;

    /**
     * Empties every input and label and resets the per-ware values. flag true, used by
     * getCurrWareInfo before it fills the form again, keeps myview hidden. Clearing the price
     * fields fires the price watchers, which may rewrite the neighbouring prices from the empty
     * text using the previous ware's pack sizes.
     */
    private void clearView1(boolean flag) {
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

        etProduct.setText("");
        etGiftProduct.setText("");
        etRtnCause.setText("");

        WareIDString = "";
        wareName = "";
        multipstName = "";
        smlNumber = 0.0;
        totalGiftNum = 0.0;

        // Bundle bill types fall back to their base types, 23 to 0 and 13 to 1, so the next lookup
        // queries the base type's rows.
        if (billType == 23) {
            billType = 0;
        } else if (billType == 13) {
            billType = 1;
        }
        fstSaleNumEditText.clearFocus();
        smlSaleNumEditText.clearFocus();

        // Unchecking a box that was checked fires the listener installed by
        // setFoucsChangeListener, if any, which also sets billType (0 for cb_iscutadv, 1 for
        // cb_cancel). A box that is already unchecked fires nothing.
        cb_iscutadv.setChecked(false);

        // 退货是否为其他单据
        cb_cancel.setChecked(false);
        oldIsChecked = false;
        oldIsCutAdv = false;
        if (!flag) {
            myview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared handle from DatabaseManager, opened in onCreate and released in onDestroy. The direct
     * queries, deletes and inserts in this class use it.
     */
    private SQLiteDatabase mdb;

    /**
     * 查询商品
     */
    private void SrhWareOrKinds() {
        // Shows a progress dialog and runs the name search on the shared thread pool. The worker
        // posts message 101, and mHandler then closes the dialog and shows the results.
        pd = new ProgressDialog(PdaEditWareActivity.this);
        pd.setTitle("获取商品相关信息");
        pd.setMessage("正在从服务器获取数据，请稍候...");
        pd.show();
        ThreadPoolManager.getInstance().execute(new SrhWareOrKindThread());
    }

    /**
     * 查询商品
     */
    class SrhWareOrKindThread implements Runnable {
        /**
         * Runs on a pool thread. It reads the search text from queryWareEditText and replaces
         * wareInfos with the wares whose searchnames contain that text and whose name is
         * non-empty, ordered by CODE; then it posts message 101. saleorder 25 uses the main-ware
         * SQL and also fetches combinationsplit_mark.
         */
        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            // 单引号转义，防止拼接进SQL
            String searchText = queryWareEditText.getText().toString().trim().replace("'", "''");
            if (saleorder == 25) {
                wareInfos = pubUtils.sltGetTableInfos(
                        PdaEditWareActivity.this,
                        pubUtils.sltGetChoseMainWareSql("where " + "searchnames"
                                + " like '%" + searchText
                                + "%' and length(Name)>0", ctmIDString),
                        new String[]{"ID", "CODE", "NAME", "BASICSPEC",
                                "IBARCODE", "PACKGENE_NUM", "REMAINSTOCKNUM", "combinationsplit_mark"},
                        null, null, null, null, "CODE", null);
            } else {
                wareInfos = pubUtils.sltGetTableInfos(
                        PdaEditWareActivity.this,
                        pubUtils.sltGetChoseWareSql("where " + "searchnames"
                                + " like '%" + searchText
                                + "%' and length(Name)>0", ctmIDString),
                        new String[]{"ID", "CODE", "NAME", "BASICSPEC",
                                "IBARCODE", "PACKGENE_NUM", "REMAINSTOCKNUM"},
                        null, null, null, null, "CODE", null);
            }
            msg.what = 101;
            mHandler.sendMessage(msg);
        }
    }

    /**根据商品条码查询商品
     * @param barcode
     */
    private void getWareInfos(String barcode) {
        // A null barcode starts the background name search. A barcode is first matched against
        // rows already in tmp_possale for the bill type's group (0 covers 0, 21 and 23; 1 covers
        // 1, 13 and 12; other types match exactly). A hit reopens that stored line; otherwise
        // wareinfo is searched by its own barcode or any barcode in barcodeinfo, and the first
        // match by CODE loads as a new line.
        if (barcode == null) {
            SrhWareOrKinds();
        } else {
            queryWareEditText.setText(barcode);
            if (mWareCursor != null) {
                mWareCursor.close();
            }
            // In re-add mode stored rows are not reopened, so the barcode loads as a new line.
            if (isReAdd && publicValues.getEditWareType() == 2) {
                mWareCursor = null;
            } else {
                try {
                    // Ordering by smlsale descending puts the priced sale row ahead of the gift
                    // row, whose smlsale insertToTmp writes as 0. getCurrWareInfo reads the first
                    // row as the line and any later rows as its gift.
                    mWareCursor = mdb.rawQuery(
                            "select * from tmp_possale where "
                                    + (billType == 0 ? " billtype in (0,21,23)" : (billType == 1 ? " billtype in (1,13,12)"
                                    : " billtype = " + billType))
                                    + " and warebarcode = ? order by smlsale desc", new String[]{barcode});
                } catch (Exception e) {
                    mWareCursor = null;
                }
            }
            // mIsNewWare must be set before getCurrWareInfo, which branches on it.
            if (mWareCursor != null && mWareCursor.getCount() > 0) {
                mIsNewWare = false;
                getCurrWareInfo(0);
                myview.setVisibility(View.GONE);
            } else {
                mIsNewWare = true;
                // 单引号转义，防止拼接进SQL
                String safeBarcode = barcode.replace("'", "''");
                if (saleorder == 25) {
                    wareInfos = pubUtils.sltGetTableInfos(
                            PdaEditWareActivity.this,
                            pubUtils.sltGetChoseMainWareSql("where " + "ibarcode"
                                    + "='" + safeBarcode + "' or id in (select wareid from barcodeinfo where barcode='" + safeBarcode + "')", ctmIDString),
                            new String[]{"ID", "CODE", "NAME", "BASICSPEC",
                                    "IBARCODE", "PACKGENE_NUM", "REMAINSTOCKNUM", "combinationsplit_mark"},
                            null, null, null, null, "CODE", null);
                } else {
                    wareInfos = pubUtils.sltGetTableInfos(
                            PdaEditWareActivity.this,
                            pubUtils.sltGetChoseWareSql("where " + "ibarcode"
                                    + "='" + safeBarcode + "' or id in (select wareid from barcodeinfo where barcode='" + safeBarcode + "')", ctmIDString),
                            new String[]{"ID", "CODE", "NAME", "BASICSPEC",
                                    "IBARCODE", "PACKGENE_NUM", "REMAINSTOCKNUM"},
                            null, null, null, null, "CODE", null);
                }
                // A null result and an empty list are handled alike: the form is cleared and a
                // not-found toast is shown.
                if (wareInfos != null) {
                    if (wareInfos.size() > 0) {
                        getCurrWareInfo(0);
                        myview.setVisibility(View.GONE);
                        // With cbEdit unchecked the scanned ware gets a small quantity of 1, which
                        // fires textWatcher and updates the total.
                        if (!isAddNum) {
                            smlSaleNumEditText.setText("1");
                        }
                    } else {
                        clearView();
                        ToastUtil.showShort(PdaEditWareActivity.this, "没有该商品信息");
                    }
                } else {
                    clearView();
                    ToastUtil.showShort(PdaEditWareActivity.this, "没有该商品信息");
                }
            }
        }
    }

    /**填充显示数据
     * @param position
     */
    private void getCurrWareInfo(int position) {
        // Fills the form for one ware and recomputes everything the save checks need.
        // clearView1(true) first wipes the previous ware without showing myview. Section
        // visibility and checkbox listeners depend on billType. The form then comes either from
        // wareInfos at position plus the customer price record (new line) or from mWareCursor
        // (stored line). Afterwards stock is adjusted for bundles, returns and quantities held by
        // related bill types, and the price bounds, prepayment balance and product-date choice are
        // loaded.
        clearView1(true);
        // Types 51 and 61 here, and 42, 551, 661, 553, 22 and 552 below, have no gift section or
        // gift product date.
        if (billType == 51 || billType == 61) {
            giftLinearLayout.setVisibility(View.GONE);
            llGiftProduct.setVisibility(View.GONE);
        }
        if (billType == 42
                || billType == 551
                || billType == 661
                || billType == 553
                || billType == 22
                || billType == 552) {
            giftLinearLayout.setVisibility(View.GONE);
            llGiftProduct.setVisibility(View.GONE);
        }
        // setFoucsChangeListener installs the listeners on both checkboxes at once, so either
        // branch arms both cb_cancel and cb_iscutadv.
        if (billType == 1 || billType == 12) {
            cb_cancel.setVisibility(View.VISIBLE);
            setFoucsChangeListener();

        } else if (billType == 551
                || billType == 552) {
            // For 551 and 552 the extra checkbox offers same-ware exchange; when it is checked,
            // insertToTmp writes the line under both types.
            cb_isSame.setVisibility(View.VISIBLE);
            cb_isSame.setText("同品换货");
        }
        if (billType == 0
                || billType == 21) {
            cb_iscutadv.setVisibility(View.VISIBLE);
            setFoucsChangeListener();
        }

        // Opening as type 21 pre-checks cut-advance. The listener armed just above runs on this
        // change and sets isCutAdv and billType, or unchecks the box again when advcharge is 0.
        if (billType == 21) {
            cb_iscutadv.setChecked(true);
            oldIsCutAdv = true;
        } else {
            cb_iscutadv.setChecked(false);
            oldIsCutAdv = false;
        }
        // 销售是否显示生产日期
        if (choseProductdate && saleorder != 25) {
            // setProduct only attaches the date-field click handlers. Whether the date rows are
            // visible is decided again by availabledays at the end of this method.
            setProduct();
        } else if (billType == 1 || billType == 13 || billType == 12) {
            if (choseProductdate) {
                setProduct();

            } else {
                llProduct.setVisibility(View.GONE);
                llGiftProduct.setVisibility(View.GONE);
            }

        } else {
            llProduct.setVisibility(View.GONE);
            llGiftProduct.setVisibility(View.GONE);
        }

        // Opening as 12 pre-checks cb_cancel, whose listener keeps billType at 12; every other
        // type starts unchecked.
        if (billType == 12) {
            cb_cancel.setChecked(true);
            oldIsChecked = true;
        } else {
            oldIsChecked = false;
            cb_cancel.setChecked(false);
        }
        if (mIsNewWare) {
            WareIDString = wareInfos.get(position).get("ID");
            wareBarcodeString = wareInfos.get(position).get("IBARCODE");
            costIDString = "0";
            costNameString = "";
            wareName = wareInfos.get(position).get("NAME");
            wareNameTextView.setText(wareInfos.get(position).get("NAME"));
            wareSpecTextView.setText(wareInfos.get(position).get("BASICSPEC"));
            if (pubUtils.getPermission(PdaEditWareActivity.this, "612", publicValues) && !TextUtils.isEmpty(wareInfos.get(position).get("PACKGENE_NUM"))) {
                remainStockNumTextView.setText(wareInfos.get(position).get("PACKGENE_NUM"));
            }
            // Customer-specific price record; its field layout is described on
            // getWareInfosFromSrvString. Pack sizes and units are assigned before any price text
            // is set, so the price watchers fired below already use this ware's pack sizes.
            getWareInfosFromSrvString = pubUtils.sltGetCtmWarePrice(
                    PdaEditWareActivity.this, ctmIDString, WareIDString);
            // String.split drops trailing empty fields, so a record whose last fields are empty
            // comes back shorter; the product date at index 16 is read inside a try for that case.
            String[] wareInfosFromSrv = getWareInfosFromSrvString.split("\\,");
            fstPackgene = pubUtils.getdouble(wareInfosFromSrv[4]);
            sndPackgene = pubUtils.getdouble(wareInfosFromSrv[5]);
            normalSmlSaleprice = pubUtils.getdouble(wareInfosFromSrv[12]);
            fstUnit = wareInfosFromSrv[6];
            if (billType == 1 && publicValues.IsSaleRtnLastSale()) {// 退货类默认最近销售价
                Cursor mcursor = null;
                // If there is no average row or the query fails, the record's small price is used;
                // the cursor is closed in every case.
                try {
                    mcursor = mdb.rawQuery("select avg_smlsale,avg_fstsale from sale_last_avgprice where wareid = ?"
                            + " and customerid = ?", new String[]{WareIDString, ctmIDString});
                    if (mcursor.getCount() > 0) {
                        mcursor.moveToFirst();
                        smlsale = mcursor.getDouble(0);
                    } else {
                        smlsale = pubUtils.getdouble(wareInfosFromSrv[11]);
                    }
                } catch (Exception e) {
                    smlsale = pubUtils.getdouble(wareInfosFromSrv[11]);
                } finally {
                    if (mcursor != null) {
                        mcursor.close();
                    }
                }
            } else {
                smlsale = pubUtils.getdouble(wareInfosFromSrv[11]);
            }
            sndUnit = wareInfosFromSrv[7];
            smlUnit = wareInfosFromSrv[8];
            try {
                productdate = wareInfosFromSrv[16];
            } catch (Exception e) {
                productdate = "";
            }
            if (smlsale == 0) { // 无价格时按客户和商品取预收款价格
                smlsale = pubUtils.sltGetFieldAsDouble(
                        getApplicationContext(), "ctm_prepayment_remainder",
                        "price", "wareid=? and customerid = ? and price <> 0",
                        new String[]{WareIDString, ctmIDString});
            }
            // Setting the small price fires its watcher, which fills the larger prices from it.
            // The first price is then set again explicitly below when that level exists.
            smlSalePriceEditText.setText(pubUtils.round(smlsale, 4) + "");
            // An empty small unit name gets a default, so the labels and the saved wareunit are
            // not left empty.
            if (TextUtils.isEmpty(smlUnit)) {
                smlUnit = "个";
            }
            smlUnitTextView.setText(smlUnit);
            smlGiftUnitTextView.setText(smlUnit);
            smlPricePerUnitTextView.setText("元/" + smlUnit);
            // With no first-level name, all first-level rows are hidden and focus goes to the
            // small quantity; otherwise focus starts on the first-level quantity.
            if (TextUtils.isEmpty(fstUnit)) {
                fstSaleNumLinearLayout.setVisibility(View.GONE);
                fstGiftNumLinearLayout.setVisibility(View.GONE);
                fstSalePriceEditText.setVisibility(View.GONE);
                fstPricePerUnitTextView.setVisibility(View.GONE);
                smlSaleNumEditText.requestFocus();
            } else {
                fstSaleNumLinearLayout.setVisibility(View.VISIBLE);
                fstGiftNumLinearLayout.setVisibility(View.VISIBLE);
                fstSalePriceEditText.setVisibility(View.VISIBLE);
                fstPricePerUnitTextView.setVisibility(View.VISIBLE);
                fstUnitTextView.setText(fstUnit);
                fstGiftUnitTextView.setText(fstUnit);
                fstPricePerUnitTextView.setText("元/" + fstUnit);
                fstSaleNumEditText.requestFocus();
                // First price = small × fstPackgene to 2 decimals, e.g. 1.25 × 24 = 30.0.
                fstSalePriceEditText.setText(pubUtils.round(smlsale
                        * fstPackgene, 2)
                        + "");
            }
            // The second level shows only when it has a name; its price is small × sndPackgene to
            // 2 decimals, e.g. 1.25 × 6 = 7.5.
            if (TextUtils.isEmpty(sndUnit)) {
                sndSaleNumLinearLayout.setVisibility(View.GONE);
                sndGiftNumLinearLayout.setVisibility(View.GONE);
                sndSalePriceEditText.setVisibility(View.GONE);
                sndPricePerUnitTextView.setVisibility(View.GONE);
            } else {
                sndSaleNumLinearLayout.setVisibility(View.VISIBLE);
                sndGiftNumLinearLayout.setVisibility(View.VISIBLE);
                sndSalePriceEditText.setVisibility(View.VISIBLE);
                sndPricePerUnitTextView.setVisibility(View.VISIBLE);
                sndUnitTextView.setText(sndUnit);
                sndGiftUnitTextView.setText(sndUnit);
                sndPricePerUnitTextView.setText("元/" + sndUnit);
                double sndPrice = pubUtils.round(smlsale * sndPackgene, 2);
                sndSalePriceEditText.setText(String.valueOf(sndPrice).toString());
            }

            // The label shows sale + gift totals in small units, starting at 0 + 0 for a new line.
            tvSmlNum.setText("0" + " + " + "0");
            tvWareSmlUnit.setText(smlUnit);
            // Sets newWareBoolean from the six quantity fields as they stand right after the
            // reset.
            if (fstSaleNumEditText.getText().toString().trim().equals("")
                    && sndSaleNumEditText.getText().toString().trim().equals("")
                    && smlSaleNumEditText.getText().toString().trim().equals("")
                    && fstGiftNumEditText.getText().toString().trim().equals("")
                    && sndGiftNumEditText.getText().toString().trim().equals("")
                    && smlGiftNumEditText.getText().toString().trim().equals("")) {
                newWareBoolean = true;
            } else {
                newWareBoolean = false;
            }
            // The price fields are locked (not focusable and disabled) when isGetData for 890 is
            // false outside bill types 9, 1, 6 and 22, and always for 5, 51, 661, 553 and 2. The
            // price watchers use isFocusable to tell a locked field from an editable one.
            if ((!pubUtils.isGetData(PdaEditWareActivity.this, publicValues, 890)
                    && billType != 9 && billType != 1 && billType != 6 && billType != 22)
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
            // Bill types 1 and 12 also need isGetData for 1 to keep the prices editable.
            if (billType == 1 || billType == 12) {
                if (pubUtils
                        .isGetData(PdaEditWareActivity.this, publicValues, 1)) {

                } else {
                    fstSalePriceEditText.setFocusable(false);
                    fstSalePriceEditText.setEnabled(false);
                    sndSalePriceEditText.setFocusable(false);
                    sndSalePriceEditText.setEnabled(false);
                    smlSalePriceEditText.setFocusable(false);
                    smlSalePriceEditText.setEnabled(false);
                }
            }
            // style 8 locks the prices whatever the bill type.
            if (style == 8) {
                fstSalePriceEditText.setFocusable(false);
                fstSalePriceEditText.setEnabled(false);
                sndSalePriceEditText.setFocusable(false);
                sndSalePriceEditText.setEnabled(false);
                smlSalePriceEditText.setFocusable(false);
                smlSalePriceEditText.setEnabled(false);
            }
            // For type 2, a first price whose text is exactly 0.0 locks all three quantity fields.
            // getTotalNum and savetoLocalandistrue read locked first- and second-level quantity
            // fields as 0.
            if (billType == 2
                    && fstSalePriceEditText.getText().toString().trim().equals("0.0")) {
                fstSaleNumEditText.setFocusable(false);
                fstSaleNumEditText.setEnabled(false);
                sndSaleNumEditText.setFocusable(false);
                sndSaleNumEditText.setEnabled(false);
                smlSaleNumEditText.setFocusable(false);
                smlSaleNumEditText.setEnabled(false);
            }
            // Starting stock for a new line is the search result's REMAINSTOCKNUM, parsed by
            // pubUtils.getdouble.
            stockNum = pubUtils.getdouble(wareInfos.get(position).get("REMAINSTOCKNUM"));
        } else {
            // Stored line: wareInfos becomes an empty list so later checks see a loaded ware. The
            // quantity strings default to 0.0.0, the fst.snd.sml form the rows store, so a line
            // without a gift row still parses.
            wareInfos = new ArrayList<>();
            String fstNumberString = "0.0.0";
            String giftfstNumberString = "0.0.0";
            String giftProductdate = "";
            String detailmemoString = "";
            // Walks every stored row. The first row sets the ware and its sale or gift values, and
            // each later row is taken as the gift row; with more than two rows the last one wins.
            while (mWareCursor.moveToNext()) {
                if (mWareCursor.isFirst()) {
                    // The stored row's bill type replaces the one the screen opened with.
                    billType = mWareCursor.getInt(mWareCursor.getColumnIndex("billtype"));
                    // Bundle rows (23 and 13) are not edited here: the else branch passes them to
                    // BillUtils.intentToEditWare and the method returns.
                    if (billType != 23 && billType != 13) {
                        WareIDString = mWareCursor.getInt(mWareCursor.getColumnIndex("wareid")) + "";

                        // The barcode for the saved rows prefers the customer's own ware code from
                        // customer_ware when it is non-empty, else wareinfo.ibarcode. It is an
                        // empty string when neither is found.
                        Cursor barcodeCursor = mdb.rawQuery(
                                "select case when length(ifnull(c_warecode,''))=0 then ibarcode else c_warecode end ibarcode from wareinfo w left join (select c_warecode,wareid from customer_ware where customerid = ?"
                                        + ")c on w.id = c.wareid where id = ?",
                                new String[]{ctmIDString, WareIDString});
                        try {
                            wareBarcodeString = barcodeCursor.moveToFirst() && barcodeCursor.getString(0) != null
                                    ? barcodeCursor.getString(0) : "";
                        } finally {
                            barcodeCursor.close();
                        }

                        costIDString = "0";
                        costNameString = "";
                        wareName = mWareCursor.getString(mWareCursor.getColumnIndex("warename"));
                        wareNameTextView.setText(wareName);
                        wareSpecTextView.setText(mWareCursor.getString(mWareCursor.getColumnIndex("warespec")));
                        // With permission 612, the stock text stored with the row is shown.
                        if (pubUtils.getPermission(PdaEditWareActivity.this, "612", publicValues)
                                && !TextUtils.isEmpty(mWareCursor.getString(mWareCursor.getColumnIndex("fststocknum")))) {
                            remainStockNumTextView.setText(mWareCursor.getString(mWareCursor.getColumnIndex("fststocknum")));
                        }
                        fstPackgene = mWareCursor.getDouble(mWareCursor.getColumnIndex("fstpackgene"));
                        sndPackgene = mWareCursor.getDouble(mWareCursor.getColumnIndex("sndpackgene"));
                        normalSmlSaleprice = mWareCursor.getDouble(mWareCursor.getColumnIndex("normalsmlsale"));
                        fstUnit = mWareCursor.getString(mWareCursor.getColumnIndex("fstunit"));
                        smlsale = mWareCursor.getDouble(mWareCursor.getColumnIndex("smlsale"));
                        sndUnit = mWareCursor.getString(mWareCursor.getColumnIndex("sndunit"));
                        smlUnit = mWareCursor.getString(mWareCursor.getColumnIndex("wareunit"));
                        fstNumberString = mWareCursor.getString(mWareCursor.getColumnIndex("fstnumber"));
                        detailmemoString = mWareCursor.getString(mWareCursor.getColumnIndex("DetailMemo"));
                        // mark 1 is how insertToTmp flags gift rows. A first row that is a gift
                        // fills only the gift values and leaves the sale quantity at 0.0.0.
                        if (mWareCursor.getInt(mWareCursor.getColumnIndex("mark")) == 1) {
                            totalGiftNum = mWareCursor.getDouble(mWareCursor.getColumnIndex("smlnumber"));
                            giftProductdate = mWareCursor.getString(mWareCursor.getColumnIndex("productdate"));
                            giftfstNumberString = mWareCursor.getString(mWareCursor.getColumnIndex("fstnumber"));
                            fstNumberString = "0.0.0";
                        } else {
                            smlNumber = mWareCursor.getDouble(mWareCursor.getColumnIndex("smlnumber"));
                            productdate = mWareCursor.getString(mWareCursor.getColumnIndex("productdate"));
                        }
                        if (billType == 23 || billType == 13) {
                            multipstName = mWareCursor.getString(mWareCursor.getColumnIndex("multipst_name"));
                            multipst_billno = mWareCursor.getString(mWareCursor.getColumnIndex("multipst_billno"));
                            multiWares = BillUtils.getMultipstWares(this, mdb, multipst_billno, saleorder == 25, billType);
                            MultiWare mware = new MultiWare();
                            mware.setId(WareIDString);
                            mware.setIsGift(1);

                            // 取赠品
                            int posGift = multiWares.indexOf(mware);
                            if (posGift > -1) {
                                multiware = multiWares.get(posGift);
                            }

                            // 取销售
                            mware.setIsGift(0);
                            int posNormal = multiWares.indexOf(mware);
                            if (posNormal > -1) {
                                currMultiware = multiWares.get(posNormal);
                            }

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
                            // Ordinary lines re-enable all six quantity fields, including the gift
                            // fields that initView may have disabled.
                            fstGiftNumEditText.setEnabled(true);
                            sndGiftNumEditText.setEnabled(true);
                            smlGiftNumEditText.setEnabled(true);
                            fstSaleNumEditText.setEnabled(true);
                            sndSaleNumEditText.setEnabled(true);
                            smlSaleNumEditText.setEnabled(true);
                        }
                        // The stored return cause id is restored into the field's tag, and its
                        // name is looked up in customtypes; 0 means none.
                        if (billType == 1 || billType == 12 || billType == 13){
                            int causeId = mWareCursor.getInt(mWareCursor.getColumnIndex("RtnCause"));
                            if (causeId != 0) {
                                etRtnCause.setTag(causeId);
                                etRtnCause.setText(pubUtils.sltGetFieldAsString(getApplicationContext(), "customtypes","name", "id = " + causeId, null));
                            }
                        }
                    } else {
                        // For a bundle row, the bundle number and name, customer, both bill types
                        // and the saleorder extra are handed to BillUtils.intentToEditWare, and
                        // nothing else in this method runs.
                        Intent intent = new Intent();
                        intent.putExtra("saleorder", saleorder);
                        new BillUtils().intentToEditWare(this, mdb, intent,
                                billType1, billType,
                                mWareCursor.getString(mWareCursor.getColumnIndex("multipst_billno")),
                                mWareCursor.getString(mWareCursor.getColumnIndex("multipst_name")),
                                ctmIDString, ctmNameString, (saleorder == 25));

                        return;
                    }
                } else {
                    // Rows after the first carry the gift quantity, the gift fst.snd.sml string,
                    // the memo and the gift product date.
                    totalGiftNum = mWareCursor.getDouble(mWareCursor.getColumnIndex("smlnumber"));
                    giftfstNumberString = mWareCursor.getString(mWareCursor.getColumnIndex("fstnumber"));
                    detailmemoString = mWareCursor.getString(mWareCursor.getColumnIndex("DetailMemo"));
                    giftProductdate = mWareCursor.getString(mWareCursor.getColumnIndex("productdate"));
                }
            }

            // Stored product dates are shown only for 1, 12 and 13.
            if (billType == 1 || billType == 12 || billType == 13){
                etProduct.setText(productdate);
                etGiftProduct.setText(giftProductdate);
            }
            // Stored lines reopen with both checkboxes unchecked. Unchecking a checked box fires
            // its listener, if installed, and moves billType to 0 or 1.
            cb_iscutadv.setChecked(false);
            oldIsCutAdv = false;
            oldIsChecked = false;
            cb_cancel.setChecked(false);
            // DetailMemo
            wareMemoEditText.setText(detailmemoString);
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
                smlSaleNumEditText.requestFocus();
            } else {
                fstSaleNumLinearLayout.setVisibility(View.VISIBLE);
                fstGiftNumLinearLayout.setVisibility(View.VISIBLE);
                fstSalePriceEditText.setVisibility(View.VISIBLE);
                fstPricePerUnitTextView.setVisibility(View.VISIBLE);
                fstUnitTextView.setText(fstUnit);
                fstGiftUnitTextView.setText(fstUnit);
                fstPricePerUnitTextView.setText("元/" + fstUnit);
                fstSaleNumEditText.requestFocus();
                fstSalePriceEditText.setText(pubUtils
                        .round(smlsale * fstPackgene, 2)
                        + "");
            }
            if (TextUtils.isEmpty(sndUnit)) {
                sndSaleNumLinearLayout.setVisibility(View.GONE);
                sndGiftNumLinearLayout.setVisibility(View.GONE);
                sndSalePriceEditText.setVisibility(View.GONE);
                sndPricePerUnitTextView.setVisibility(View.GONE);
            } else {
                sndSaleNumLinearLayout.setVisibility(View.VISIBLE);
                sndGiftNumLinearLayout.setVisibility(View.VISIBLE);
                sndSalePriceEditText.setVisibility(View.VISIBLE);
                sndPricePerUnitTextView.setVisibility(View.VISIBLE);
                sndUnitTextView.setText(sndUnit);
                sndGiftUnitTextView.setText(sndUnit);
                sndPricePerUnitTextView.setText("元/" + sndUnit);
                double sndPrice = pubUtils.round(smlsale * sndPackgene, 2);
                sndSalePriceEditText.setText(String.valueOf(sndPrice).toString());
            }
            String fstNumber = fstNumberString.substring(0,
                    fstNumberString.indexOf('.', 0));
            String fstSandSmlnumber = fstNumberString.substring(fstNumberString
                    .indexOf('.', 0) + 1);
            String sndNumber = fstSandSmlnumber.substring(0,
                    fstSandSmlnumber.indexOf('.', 0));
            String smlNumberString = fstSandSmlnumber
                    .substring(fstSandSmlnumber.indexOf('.', 0) + 1);
            if (fstSaleNumEditText.isFocusable() && !fstNumber.equals("0")) {
                fstSaleNumEditText.setText(fstNumber.toString());
            }
            if (sndSaleNumEditText.isFocusable() && !sndNumber.equals("0")) {
                sndSaleNumEditText.setText(sndNumber.toString());
            }
            if (smlSaleNumEditText.isFocusable() && !smlNumberString.equals("0")) {
                smlSaleNumEditText.setText(smlNumberString.toString());
            }

            // By now textWatcher has recomputed smlNumber from the fields just set. The gift
            // fields set below update this label again through getGiftNum.
            tvSmlNum.setText(pubUtils.subZeroAndDot(smlNumber + "") + " + "
                    + pubUtils.subZeroAndDot(totalGiftNum + ""));
            tvWareSmlUnit.setText(smlUnit);
            // The same split, applied to the gift string.
            String giftfstNumber = giftfstNumberString.substring(0,
                    giftfstNumberString.indexOf('.', 0));
            String giftfstSandSmlnumber = giftfstNumberString
                    .substring(giftfstNumberString.indexOf('.', 0) + 1);
            String giftsndNumber = giftfstSandSmlnumber.substring(0,
                    giftfstSandSmlnumber.indexOf('.', 0));
            String giftsmlNumber = giftfstSandSmlnumber
                    .substring(giftfstSandSmlnumber.indexOf('.', 0) + 1);
            if (fstGiftNumEditText.isFocusable() && !giftfstNumber.equals("0")) {
                fstGiftNumEditText.setText(giftfstNumber.toString());
            }
            if (sndGiftNumEditText.isFocusable() && !giftsndNumber.equals("0")) {
                sndGiftNumEditText.setText(giftsndNumber.toString());
            }
            if (smlGiftNumEditText.isFocusable() && !giftsmlNumber.equals("0")) {
                smlGiftNumEditText.setText(giftsmlNumber.toString());
            }
            // For a stored line this is normally false, since at least one quantity was just
            // filled from the rows. It controls whether a later zero-quantity save deletes the
            // line.
            if (fstSaleNumEditText.getText().toString().trim().equals("")
                    && sndSaleNumEditText.getText().toString().trim().equals("")
                    && smlSaleNumEditText.getText().toString().trim().equals("")
                    && fstGiftNumEditText.getText().toString().trim().equals("")
                    && sndGiftNumEditText.getText().toString().trim().equals("")
                    && smlGiftNumEditText.getText().toString().trim().equals("")) {
                newWareBoolean = true;
            } else {

                newWareBoolean = false;
            }
            // The same price-locking rules as for a new line.
            if ((!pubUtils.isGetData(PdaEditWareActivity.this, publicValues, 890)
                    && billType != 9 && billType != 1 && billType != 6 && billType != 22)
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
            if (billType == 1 || billType == 12) {
                if (pubUtils
                        .isGetData(PdaEditWareActivity.this, publicValues, 1)) {

                } else {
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
                    && fstSalePriceEditText.getText().toString().trim().equals("0.0")) {
                fstSaleNumEditText.setFocusable(false);
                fstSaleNumEditText.setEnabled(false);
                sndSaleNumEditText.setFocusable(false);
                sndSaleNumEditText.setEnabled(false);
                smlSaleNumEditText.setFocusable(false);
                smlSaleNumEditText.setEnabled(false);
            }
            // Stored lines take their stock from the batch table instead: the sum of
            // warebatchtime.stock_num for the ware.
            stockNum = pubUtils.sltGetFieldAsDouble(this, "warebatchtime", "sum(stock_num)", "wareid = ?", new String[]{
                    WareIDString});
        }

        // 组合/拆分商品：按组成商品补算可用库存
        if (saleorder != 25 && (billType == 0 || billType == 21 || billType == 22
                || billType == 2 || billType == 42)) {
            // Unless saleorder is 25, for types 0, 21, 22, 2 and 42. combinationsplit_mark 1 adds
            // the number of complete sets the component stock allows (the minimum of component
            // stock ÷ quantity per set). Mark 2 adds the sum of those quotients. Mark 3 treats
            // this ware as a component and adds the parent's stock × split quantity minus the
            // parent's first joined tmp_possale quantity, when that is positive. A failing query
            // adds nothing.
            SQLiteDatabase db = mdb;
            String sql = "select combinationsplit_mark from wareinfo where id = " + WareIDString;
            Cursor c = db.rawQuery(sql, null);
            c.moveToFirst();
            int combinationMark = c.getInt(0);
            c.close();
            c = null;
            Cursor cursor = null;
            try {
                switch (combinationMark) {
                    // e.g. components with stock 10 needing 2 and stock 9 needing 3 give min(5, 3)
                    // = 3 more.
                    case 1:
                        sql = "select min(stocknum/d_smlnumber) from (select stocknum,id from wareinfo where id in (select d_wareid from ware_combinationsplit where m_wareid = "
                                + WareIDString + "))w left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = " + WareIDString;
                        c = db.rawQuery(sql, null);
                        if (c.moveToFirst()) {
                            stockNum += c.getDouble(0);
                        }
                        break;
                    // The same quotients summed: 5 + 3 = 8 more.
                    case 2:
                        sql = "select sum(stocknum/d_smlnumber) from (select stocknum,id from wareinfo where id in (select d_wareid from ware_combinationsplit where m_wareid = "
                                + WareIDString + "))w left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = " + WareIDString;
                        c = db.rawQuery(sql, null);
                        if (c.moveToFirst()) {
                            stockNum += c.getDouble(0);
                        }
                        break;
                    case 3:
                        sql = "select m_wareid,d_smlnumber from ware_combinationsplit where combination_split = 2 and d_wareid =  " + WareIDString;
                        c = db.rawQuery(sql, null);
                        if (c.moveToFirst()) {
                            int wareid = c.getInt(0);
                            // 主商品(半成品)需拆成的数量
                            double wareSmlNum = c.getDouble(1);
                            // 主商品(半成品)的库存
                            cursor = db.rawQuery("select stocknum,t.smlnumber from wareinfo w left join tmp_possale t on w.id = t.wareid  where id = " + wareid, null);
                            if (cursor.moveToFirst()) {
                                // e.g. parent stock 4, split into 6 each, with 10 already entered:
                                // 4 × 6 − 10 = 14 more. A gap of 0 or less adds nothing.
                                double stockGap = pubUtils.round((cursor.getDouble(0) * wareSmlNum) - cursor.getDouble(1), 2);
                                if (stockGap > 0) {
                                    stockNum += stockGap;
                                }
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                // 查询失败时不补算库存
            } finally {
                if (c != null) {
                    c.close();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Shelf days from wareinfo; only whether the value is positive is used, at the end of this
        // method.
        availabledays = pubUtils.sltGetFieldAsInteger(PdaEditWareActivity.this,
                "wareinfo", "availabledays", "id = ?", new String[]{WareIDString});
        // For types 22 and 0, quantities already entered as returns (1, 12, 13) into the local
        // store count as available. If stock is still 0 or below after adding them, the return
        // quantity alone is used: stock −3 with 5 returned gives 2, and stock −10 with 5 returned
        // gives 5.
        if (billType == 22 || billType == 0) {
            double returnNum = pubUtils
                    .sltGetFieldAsDouble(PdaEditWareActivity.this,
                            "tmp_possale", "ifnull(sum(smlnumber),0)",
                            "wareid=? and (billtype =? or billtype = ? or billtype = ?) and storehouseid = ?",
                            new String[]{WareIDString, "1", "12", "13", publicValues.getLocalStoreID() + ""});
            stockNum += returnNum;
            if (stockNum <= 0) {
                stockNum = returnNum;
            }
        }
        // stockNum1 totals what tmp_possale already holds of this ware under the bill types listed
        // for each case. It is subtracted below, e.g. stock 20 with 6 already held by other lines
        // leaves 14.
        if (billType == 42) {
            stockNum1 = pubUtils
                    .sltGetFieldAsDouble(getApplicationContext(),
                            "tmp_possale",
                            "ifnull(sum(smlnumber),0)",
                            "wareid=? and (billtype =? or billtype = ? or billtype = ? or billtype = ? or billtype = ?)",
                            new String[]{WareIDString, "0", "21" + "",
                                    "22" + "", "2", "23"});
        } else if (billType == 2) {
            stockNum1 = pubUtils
                    .sltGetFieldAsDouble(getApplicationContext(),
                            "tmp_possale",
                            "ifnull(sum(smlnumber),0)",
                            "wareid=? and (billtype =? or billtype = ? or billtype = ? or billtype = ? or billtype = ?)",
                            new String[]{WareIDString, "0", "21" + "",
                                    "22" + "", "42", "23"});
        } else if (billType == 0 || billType == 21) {
            stockNum1 = pubUtils
                    .sltGetFieldAsDouble(getApplicationContext(),
                            "tmp_possale",
                            "ifnull(sum(smlnumber),0)",
                            "wareid=? and (billtype =? or billtype = ? or billtype = ?)",
                            new String[]{WareIDString, "42" + "", "2", "22" + ""});
        } else if (billType == 22) {
            stockNum1 = pubUtils
                    .sltGetFieldAsDouble(getApplicationContext(),
                            "tmp_possale",
                            "ifnull(sum(smlnumber),0)",
                            "wareid=? and (billtype =? or billtype = ? or billtype = ? or billtype = ? or billtype = ?)",
                            new String[]{WareIDString, "0", "21" + "",
                                    "2", "42", "23"});
        }
        stockNum -= stockNum1;
        // Small-unit price bounds from wareinfo; 0 disables a bound in both the focus check and
        // the save check.
        highSaleprice = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
                "wareinfo", "highest_smlbatchprice", "id= ?",
                new String[]{WareIDString});
        lowSaleprice = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
                "wareinfo", "lowest_smlbatchprice", "id= ?",
                new String[]{WareIDString});
        // 客户预收款
        advcharge = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
                "ctm_prepayment_remainder", "sum(advcharge)",
                "wareid = 0 and customerid =?", new String[]{ctmIDString + ""});

        // Shelf days decide last: 0 or less hides both date rows whatever was chosen above, and a
        // positive value shows them for 1, 12 and 13.
        if (availabledays <= 0) {
            llProduct.setVisibility(View.GONE);
            llGiftProduct.setVisibility(View.GONE);
        } else {
            if (billType == 1 || billType == 12 || billType == 13) {
                llProduct.setVisibility(View.VISIBLE);
                llGiftProduct.setVisibility(View.VISIBLE);
            }
        }
        // Runs last, after WareIDString and the stock figures are set. When it applies, it
        // replaces stockNum with the chosen batch's stock.
        getProductdate();
    }

    /**
     * Attaches the click handlers of the two product-date fields, replacing earlier ones. Types 1,
     * 12, 13, 5 and 51 (sale field), or 1, 12 and 13 (gift field), open a free date picker bounded
     * by a fixed start and the current time. Other types list the ware's batches with non-zero
     * stock by product date, and fall back to the picker when there are none.
     */
    @SuppressWarnings("deprecation")
    private void setProduct() {
        etProduct.setOnClickListener(new OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                Cursor c;
                boolean b1;
                ArrayList<HashMap<String, String>> mList = new ArrayList<>();
                if (billType == 1 || billType == 12
                        || billType == 13 || billType == 5 || billType == 51) {
                    c = null;
                    b1 = true;
                } else {
                    // Batch stock per product date. Each entry keeps the quantity both as a unit
                    // description from getDesNum and as the raw small-unit number, which
                    // choseProductDate copies into stockNum.
                    String sql = "select productdate,sum(stock_num) from warebatchtime where stock_num <> 0 and wareid = "
                            + WareIDString
                            + " group by wareid,productdate";
                    c = mdb.rawQuery(sql, null);
                    if (c.getCount() > 0) {
                        b1 = false;
                        while (c.moveToNext()) {
                            HashMap<String, String> hmap = new HashMap<>();
                            hmap.put("productdate", c.getString(0));
                            hmap.put("stocknum", pubUtils.getDesNum(c.getDouble(1), fstPackgene, sndPackgene, fstUnit, sndUnit, smlUnit, 0));
                            hmap.put("smlnumber", String.valueOf(c.getDouble(1)));
                            mList.add(hmap);
                        }
                    } else {
                        b1 = true;
                    }
                    c.close();
                }
                // dateMark is set before the picker or list opens, so handle() and
                // choseProductDate write the chosen date into this field.
                dateMark = 0;
                if (b1) {
                    // The picker shows the date only and starts from the field's current text.
                    customDatePicker1 = new CustomDatePicker(
                            PdaEditWareActivity.this,
                            PdaEditWareActivity.this, "2000-01-01 00:00",
                            pubUtils.getCurrTime("yyyy-MM-dd HH:mm"));
                    customDatePicker1.showSpecificTime(false);
                    customDatePicker1.setIsLoop(false);
                    customDatePicker1.show(etProduct.getText().toString());
                } else {
                    choseProductDate(mList);
                }
            }
        });
        etGiftProduct.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Cursor c;
                boolean b1;
                ArrayList<HashMap<String, String>> mList = new ArrayList<>();
                // The gift field lets 5 and 51 pick from batches too; only 1, 12 and 13 get the
                // free picker here.
                if (billType == 1 || billType == 12 || billType == 13) {
                    c = null;
                    b1 = true;
                } else {
                    String sql = "select productdate,sum(stock_num) from warebatchtime where stock_num <> 0 and wareid = "
                            + WareIDString
                            + " group by wareid,productdate";
                    c = mdb.rawQuery(sql, null);
                    if (c.getCount() > 0) {
                        b1 = false;
                        while (c.moveToNext()) {
                            HashMap<String, String> hmap = new HashMap<>();
                            hmap.put("productdate", c.getString(0));
                            hmap.put("stocknum", pubUtils.getDesNum(c.getDouble(1), fstPackgene, sndPackgene, fstUnit, sndUnit, smlUnit, 0));
                            hmap.put("smlnumber", String.valueOf(c.getDouble(1)));
                            mList.add(hmap);
                        }
                    } else {
                        b1 = true;
                    }
                    c.close();
                }
                // 1 routes the result to the gift date field.
                dateMark = 1;
                if (b1) {
                    customDatePicker1 = new CustomDatePicker(
                            PdaEditWareActivity.this,
                            PdaEditWareActivity.this, "2000-01-01 00:00",
                            pubUtils.getCurrTime("yyyy-MM-dd HH:mm"));
                    customDatePicker1.showSpecificTime(false);
                    customDatePicker1.setIsLoop(false);
                    customDatePicker1.show(etGiftProduct.getText().toString());
                } else {
                    choseProductDate(mList);
                }
            }
        });
    }

    /**
     * Applies only when dates are enabled, saleorder is not 25, the line is new and billType is
     * not 1. It lists the ware's batches from pubUtils.sltGetChosedWareSql, reading the columns
     * productdate, remainstocknum and packgene_num by name. Two or more batches open a drop-down,
     * one batch is taken automatically, and none sets stockNum to 0. A choice replaces stockNum
     * and the stock text with that batch's figures, overriding the combined stock computed in
     * getCurrWareInfo.
     */
    @SuppressWarnings("deprecation")
    private void getProductdate() {
        // Cleared first, so a ware with no batch choice saves an empty product date.
        productdate = "";
        if (choseProductdate && saleorder != 25 && mIsNewWare && billType != 1) {
            Cursor c = mdb.rawQuery(pubUtils.sltGetChosedWareSql(WareIDString), null);
            if (c.getCount() > 1) {
                ListView lv_tree;
                View view = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.onlylistview, null);
                View emptyView = view.findViewById(R.id.emptyView);
                emptyView.setVisibility(View.GONE);
                lv_tree = (ListView) view.findViewById(R.id.id_tree);
                // The adapter and the click handler share this cursor. It stays open while the
                // drop-down is up, and is closed on selection and again on dismiss.
                final Cursor cursor = c;
                SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                        getApplicationContext(), R.layout.money_report_item,
                        cursor, new String[]{"productdate", "remainstocknum",
                        "packgene_num"}, new int[]{
                        R.id.tv_money_report_item_shpname,
                        R.id.tv_money_report_item_totalsale,
                        R.id.tv_money_report_item_shpnum},
                        0);
                lv_tree.setAdapter(adapter);

                final PopupWindow pw = new PopupWindow(view,
                        etProduct.getWidth(), LayoutParams.WRAP_CONTENT, true);
                pw.setOutsideTouchable(true);
                ColorDrawable cd = new ColorDrawable(Color.argb(255, 0, 0, 255));
                pw.setBackgroundDrawable(cd);
                pw.showAsDropDown(etProduct);
                lv_tree.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        cursor.moveToPosition(position);
                        // A batch without a date still supplies its stock, but productdate stays
                        // empty.
                        if (cursor.getString(0) != null
                                && !cursor.getString(0).equals("")) {
                            remainStockNumTextView.setText(cursor
                                    .getString(cursor
                                            .getColumnIndex("packgene_num")));
                            stockNum = cursor
                                    .getDouble(cursor
                                            .getColumnIndex("remainstocknum"));
                            productdate = cursor.getString(0);
                            etProduct.setText(productdate);
                            cursor.close();
                        } else {
                            remainStockNumTextView.setText(cursor
                                    .getString(cursor
                                            .getColumnIndex("packgene_num")));
                            stockNum = cursor
                                    .getDouble(cursor
                                            .getColumnIndex("remainstocknum"));
                            productdate = "";
                            cursor.close();
                        }
                        pw.dismiss();
                    }
                });
                pw.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        cursor.close();
                    }
                });
            } else if (c.getCount() == 1) {
                // A single batch is applied without asking.
                c.moveToFirst();
                if (c.getString(0) != null && !c.getString(0).equals("")) {
                    remainStockNumTextView.setText(c.getString(c
                            .getColumnIndex("packgene_num")));
                    stockNum = c.getDouble(c.getColumnIndex("remainstocknum"));
                    productdate = c.getString(0);
                    etProduct.setText(productdate);
                    c.close();
                } else {

                    remainStockNumTextView.setText(c.getString(c
                            .getColumnIndex("packgene_num")));
                    stockNum = c.getDouble(c.getColumnIndex("remainstocknum"));
                    productdate = "";
                    c.close();
                }
            } else if (c.getCount() == 0) {
                // No batch means no stock and no date for this line.
                stockNum = 0.0;
                productdate = "";
                c.close();
            }
        }
    }

    /**
     * Dialog over the batch list built in setProduct. For the gift field only the gift date is
     * set. For the sale field the date, stockNum (from the raw small-unit number) and the stock
     * description are all updated, so the sale stock checks use that batch.
     */
    private void choseProductDate(final ArrayList<HashMap<String, String>> mList) {
        View view = LayoutInflater.from(PdaEditWareActivity.this).inflate(
                R.layout.onlylistview, null);
        View emptyView = view.findViewById(R.id.emptyView);
        emptyView.setVisibility(View.GONE);
        view.setBackgroundColor(getResources().getColor(R.color.Blue01));
        ListView lv_tree = (ListView) view.findViewById(R.id.id_tree);
        SimpleAdapter mSchedule1 = new SimpleAdapter(getApplicationContext(),
                mList, R.layout.money_report_item, new String[]{
                "productdate", "stocknum", "smlnumber"}, new int[]{
                R.id.tv_money_report_item_shpname,
                R.id.tv_money_report_item_totalsale,
                R.id.tv_money_report_item_shpnum});
        lv_tree.setAdapter(mSchedule1);
        final AlertDialog dialog = new AlertDialog.Builder(this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("请选择生产日期:").setView(view).setCancelable(true)
                .create();

        lv_tree.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (dateMark == 1) {
                    etGiftProduct.setText(mList.get(position).get("productdate"));
                } else {
                    etProduct.setText(mList.get(position).get("productdate"));
                    stockNum = pubUtils.getdouble(mList.get(position).get("smlnumber"));
                    remainStockNumTextView.setText(mList.get(position).get("stocknum"));
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Installs the listeners of both checkboxes. cb_cancel switches billType between 12 (checked)
     * and 1. cb_iscutadv switches it between 21 and 0, but does not stay checked while advcharge
     * is 0: it shows a toast and unchecks itself, which re-enters this listener with false and
     * sets billType to 0 again.
     */
    private void setFoucsChangeListener() {

        cb_cancel.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                PdaEditWareActivity.this.isChecked = isChecked;
                if (isChecked) {
                    billType = 12;
                } else {
                    billType = 1;
                }
            }
        });
        cb_iscutadv.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (advcharge == 0 && isChecked) {
                    ToastUtil.showShort(PdaEditWareActivity.this,
                            "预收款余额为0不能抵预收");
                    cb_iscutadv.setChecked(false);
                    PdaEditWareActivity.this.isCutAdv = false;
                    billType = 0;
                } else {
                    PdaEditWareActivity.this.isCutAdv = isChecked;
                    if (isChecked) {
                        billType = 21;
                    } else {
                        billType = 0;
                    }
                }
            }
        });
    }

    /**
     * Shared by the three price watchers and textWatcher. It is set while one price watcher
     * rewrites the others, so their watchers return at once, and textWatcher skips recomputing
     * while it is set.
     */
    private boolean isShowing = false;

    /**
     * Attached to the three sale-quantity fields; recomputes the totals after each edit is
     * applied.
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
            if (!isShowing) {
                calcTotalsale();
            }
        }
    };

    /**
     * Attached to the three gift-quantity fields; recomputes only totalGiftNum and the combined
     * label.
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

    /**
     * Sale quantity in small units, written by getTotalNum at the start of saveData and read by
     * stockIsRight and the bundle save.
     */
    private double totalNum;
    /**
     * Gift quantity in small units. getGiftNum, savetoLocalandistrue and the stored-row load all
     * rewrite it; the combined label and the stock checks read it.
     */
    private double totalGiftNum;

    /**
     * Recomputes totalGiftNum from the gift fields. The first and second levels parse as whole
     * numbers and the small level as a decimal; blanks and unparsable text count as 0. With packs
     * 12 and 6, gifts of 1, 2 and 3 give 12 + 12 + 3 = 27. Unlike getTotalNum, it reads locked
     * fields as well.
     */
    private void getGiftNum() {
        String fstNum;
        String sndNum;
        String smlNum;
        double smlGiftNum;
        fstNum = fstGiftNumEditText.getText().toString().trim().length() > 0 ? fstGiftNumEditText
                .getText().toString().trim() : "0";
        sndNum = sndGiftNumEditText.getText().toString().trim().length() > 0 ? sndGiftNumEditText
                .getText().toString().trim() : "0";
        smlNum = smlGiftNumEditText.getText().toString().trim().length() > 0 ? smlGiftNumEditText
                .getText().toString().trim() : "0";
        int fst = 0;
        int snd = 0;
        try {
            fst = pubUtils.getInt(fstNum);
        } catch (Exception e) {
        }
        try {
            snd = pubUtils.getInt(sndNum);
        } catch (Exception e) {
        }
        try {
            smlGiftNum = pubUtils.getdouble(smlNum);
        } catch (Exception e) {
            smlGiftNum = 0;
        }

        totalGiftNum = fstPackgene * fst + sndPackgene * snd + smlGiftNum;

        tvSmlNum.setText(pubUtils.subZeroAndDot(smlNumber + "") + " + "
                + pubUtils.subZeroAndDot(totalGiftNum + ""));

    }

    /**
     * Recomputes smlNumber and the money total from the current field texts, with empty or
     * unparsable fields counting as 0. The total itself comes from pubUtils.CalcTotalSale, given
     * the small quantity, both pack sizes and all three prices.
     */
    private void calcTotalsale() {
        double fstSalePrice = 0, smlSalePrice = 0, sndSalePrice = 0;
        String fstNum, sndNum, smlNum;
        double totalSale;
        fstSalePrice = fstSalePriceEditText.getText().toString().trim()
                .length() > 0 ? pubUtils.getdouble(fstSalePriceEditText
                .getText().toString().trim()) : 0;
        smlSalePrice = smlSalePriceEditText.getText().toString().trim()
                .length() > 0 ? pubUtils.getdouble(smlSalePriceEditText
                .getText().toString().trim()) : 0;
        sndSalePrice = sndSalePriceEditText.getText().toString().trim()
                .length() > 0 ? pubUtils.getdouble(sndSalePriceEditText
                .getText().toString().trim()) : 0;
        fstNum = fstSaleNumEditText.getText().toString().trim().length() > 0 ? fstSaleNumEditText
                .getText().toString().trim() : "0";
        sndNum = sndSaleNumEditText.getText().toString().trim().length() > 0 ? sndSaleNumEditText
                .getText().toString().trim() : "0";
        smlNum = smlSaleNumEditText.getText().toString().trim().length() > 0 ? smlSaleNumEditText
                .getText().toString().trim() : "0";
        int fst = 0;
        int snd = 0;
        double sml = 0;

        try {
            fst = pubUtils.getInt(fstNum);
        } catch (Exception e) {
        }
        try {
            snd = pubUtils.getInt(sndNum);
        } catch (Exception e) {
        }
        try {
            sml = pubUtils.getdouble(smlNum);
        } catch (Exception e) {
            sml = 0;
        }

        // e.g. 2 first, 1 second and 3 small with packs 12 and 6 gives 24 + 6 + 3 = 33 small
        // units.
        smlNumber = fstPackgene * fst + sndPackgene * snd + sml;
        // Bundle lines with a gift entry set: a zero sale quantity clears the gift fields.
        // Otherwise, while the gift fields are disabled (the sale side is being edited), the gift
        // is the gift entry's quantity times the number of whole sale sets entered, capped at
        // limitNum sets when limitNum is positive.
        if (billType == 23 || billType == 13) {
            if (multiware != null) {
                if (smlNumber == 0) {
                    setNum(0, 0, 0, "", "", "");
                } else {
                    double limitNum = multiware.getLimitNum();
                    if (!smlGiftNumEditText.isEnabled()) {//主销售
                        // The cast truncates: 20 small units with a set size of 6 make 3 sets.
                        // With a gift of 1 per set and limitNum 2, the gift becomes 2 instead of
                        // 3.
                        int count = (int) (smlNumber / pubUtils.getdouble(currMultiware.getSmlnumber()));
                        double smlNum1 = pubUtils.getdouble(multiware.getSmlnumber()) * count;
                        if (count > limitNum && limitNum > 0) {
                            setNum(limitNum * (pubUtils.getdouble(multiware.getSmlnumber())), multiware.getFstpackgene(), multiware.getSndpackgene(), "", "", "");
                        } else {
                            setNum(smlNum1, multiware.getFstpackgene(), multiware.getSndpackgene(), "", "", "");
                        }
                    }
                }
            }
        }

        totalSale = pubUtils.CalcTotalSale(smlNumber, fstPackgene, sndPackgene,
                fstSalePrice, sndSalePrice, smlSalePrice);

        // The label shows sale + gift in small units with trailing zeros removed, e.g. 33 + 27.
        tvSmlNum.setText(pubUtils.subZeroAndDot(smlNumber + "") + " + "
                + pubUtils.subZeroAndDot(totalGiftNum + ""));
        totalMoneyTextView.setText(totalSale + "");

    }

    /**
     * 把赠品小单位总数按包装拆成大、中、小单位数量，填入赠品输入框
     */
    private void setNum(double totalSmlNum, double fstPack, double sndPack, String fstUtit, String sndUnit, String smlUtit) {
        // Splits a small-unit total into first, second and small counts; counts of zero become
        // empty text. With both packs above 1, the small remainder is (total % fstPack) % sndPack:
        // 33 with packs 12 and 6 leaves 33 % 12 = 9, then 9 % 6 = 3. With only one pack above 1,
        // the remainder subtracts that level's count × pack. The unit arguments are appended to
        // the numbers; calcTotalsale passes empty ones.
        String getFstNum = "";
        String getSndNum = "";
        String getSmlNum = "";
        if (totalSmlNum != 0) {
            int getFstNum_ = 0;
            int getSndNum_ = 0;
            if (sndPack > 1 && fstPack > 1) {
                getFstNum_ = pubUtils.convertsToInt(totalSmlNum / fstPack);
                getSndNum_ = pubUtils.convertsToInt((totalSmlNum % fstPack) / sndPack);

                totalSmlNum = (totalSmlNum % fstPack) % sndPack;
            } else if (sndPack > 1 && fstPack <= 1) {
                getSndNum_ = pubUtils.convertsToInt(totalSmlNum / sndPack);

                totalSmlNum = totalSmlNum - getSndNum_ * sndPack;
            } else if (sndPack <= 1 && fstPack > 1) {
                getFstNum_ = pubUtils.convertsToInt(totalSmlNum / fstPack);

                totalSmlNum = totalSmlNum - getFstNum_ * fstPack;
            }

            getSndNum = getSndNum_ == 0 ? "" : (getSndNum_ + sndUnit);
            getFstNum = getFstNum_ == 0 ? "" : (getFstNum_ + fstUtit);
            if (totalSmlNum != 0) {
                getSmlNum = pubUtils.removeTailZero(pubUtils.round(totalSmlNum, 2)) + smlUtit;
            }
        }
        // The small count is written first, then the second and first; each write fires
        // textWatcher1.
        setNum(smlGiftNumEditText, getSmlNum);
        setNum(sndGiftNumEditText, getSndNum);
        setNum(fstGiftNumEditText, getFstNum);

    }

    /**
     * Hidden fields are not written, so a level the ware lacks keeps its text.
     */
    private void setNum(EditText editText, String num) {
        if (editText.getVisibility() == View.VISIBLE) {
            editText.setText(num);
        }
    }

    /**
     * On leaving a price field, for bill types 0, 21 and 9, compares the small price with the
     * bounds and turns all three prices red with a toast when it is outside them. It only warns;
     * the save repeats the check and refuses. The low check resets the colour to black when it
     * passes, but a passing high check does not clear an earlier red.
     */
    private void setFocusChangedListener(final EditText editText) {
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // An empty small price counts as 0, which lies below any positive low bound.
                    if (TextUtils.isEmpty(smlSalePriceEditText.getText()))
                        price = 0.0;
                    else
                        price = pubUtils.getdouble(smlSalePriceEditText
                                .getText().toString().trim());
                    if (billType == 0
                            || billType == 21
                            || billType == 9) {
                        if (lowSaleprice != 0 && price < lowSaleprice) {
                            smlSalePriceEditText.setTextColor(Color.RED);
                            fstSalePriceEditText.setTextColor(Color.RED);
                            sndSalePriceEditText.setTextColor(Color.RED);
                            Toast.makeText(
                                    getApplicationContext(),
                                    "价格低于最低价：" + lowSaleprice
                                            + smlPricePerUnitTextView.getText(), Toast.LENGTH_SHORT).show();
                        } else {
                            smlSalePriceEditText.setTextColor(Color.BLACK);
                            fstSalePriceEditText.setTextColor(Color.BLACK);
                            sndSalePriceEditText.setTextColor(Color.BLACK);
                        }
                        if (highSaleprice != 0 && price > highSaleprice) {
                            smlSalePriceEditText.setTextColor(Color.RED);
                            fstSalePriceEditText.setTextColor(Color.RED);
                            sndSalePriceEditText.setTextColor(Color.RED);
                            Toast.makeText(
                                    getApplicationContext(),
                                    "价格高于最高价：" + highSaleprice
                                            + smlPricePerUnitTextView.getText(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * isScan is true for a scan, and key is the scanned barcode. With any sale or gift entered, the
     * current ware is saved first; outside bundle bills the scanned barcode is then loaded after a
     * successful save. With nothing entered the scanned barcode is simply loaded. isScan false is the
     * Save button.
     */
    private void saveData(boolean isScan, String key) {
        // getTotalNum also sets the totalNum field to the sale-only quantity, while this local
        // holds sale plus gift. Bundle types are saved through pubUtils.insertIntoTmpMult with the
        // gift total when the gift fields are enabled, else the sale total. The storehouse is the
        // sale-order or main store for saleorder 25; for 13 it is the return or local store,
        // depending on the return setting; otherwise the local store. OK clears the form; any
        // other text is shown as the shortage list.
        double totalNum = getTotalNum();
        if (isScan) {
            if (totalNum > 0) {
                if (billType == 23 || billType == 13) {// billtype = 23||13
                    String info = pubUtils
                            .insertIntoTmpMult(
                                    WareIDString,
                                    mdb,
                                    ctmIDString,
                                    ctmNameString,
                                    publicValues,
                                    smlGiftNumEditText.isEnabled() ? totalGiftNum : this.totalNum,
                                    multiWares,
                                    multipst_billno,
                                    code,
                                    mcode,
                                    saleorder,
                                    smlGiftNumEditText.isEnabled() ? 1 : 0,
                                    billType,
                                    wareMemoEditText.getText().toString(),
                                    etProduct.getText().toString(),
                                    etGiftProduct.getText().toString(),
                                    multipstName,
                                    saleorder == 25 ? publicValues.getSaleOrderStoreID1() == 0 ? publicValues.getMainStoreID()
                                            : publicValues.getSaleOrderStoreID1() : billType == 13 ? (publicValues.IsSaleRtnStoreIsRtn() ? publicValues
                                            .getStnStoreID() : publicValues.getLocalStoreID())
                                            : publicValues.getLocalStoreID(), choseBillNo,
                                    TextUtils.isEmpty(etRtnCause.getText().toString()) ? 0 : (int) etRtnCause.getTag());
                    if (info.equals("OK")) {
                        reset();
                        ToastUtil.showShort(this, "保存成功");
                        clearView();
                    } else {
                        new AlertDialog.Builder(this,
                                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle("以下商品库存不足:").setMessage(info)
                                .setPositiveButton("确定", null).setCancelable(false)
                                .create().show();
                    }
                } else {
                    saveSaleDataToSqlite(billType, isScan, key);
                }
            } else {
                // With nothing entered, the scan just loads the barcode, replacing the current
                // ware without saving.
                getWareInfos(key);
            }
        } else {
            // The same bundle save as the scan path, without loading anything afterwards.
            if (billType == 23 || billType == 13) {
                String info = pubUtils
                        .insertIntoTmpMult(
                                WareIDString,
                                mdb,
                                ctmIDString,
                                ctmNameString,
                                publicValues,
                                smlGiftNumEditText.isEnabled() ? totalGiftNum : this.totalNum,
                                multiWares,
                                multipst_billno,
                                code,
                                mcode,
                                saleorder,
                                smlGiftNumEditText.isEnabled() ? 1 : 0,
                                billType,
                                wareMemoEditText.getText().toString(),
                                etProduct.getText().toString(),
                                etGiftProduct.getText().toString(),
                                multipstName,
                                saleorder == 25 ? publicValues.getSaleOrderStoreID1() == 0 ? publicValues.getMainStoreID()
                                        : publicValues.getSaleOrderStoreID1() : billType == 13 ? (publicValues.IsSaleRtnStoreIsRtn() ? publicValues
                                        .getStnStoreID() : publicValues.getLocalStoreID())
                                        : publicValues.getLocalStoreID(), choseBillNo,
                                TextUtils.isEmpty(etRtnCause.getText().toString()) ? 0 : (int) etRtnCause.getTag());
                if (info.equals("OK")) {
                    reset();
                    ToastUtil.showShort(this, "保存成功");
                    clearView();
                } else {
                    new AlertDialog.Builder(this,
                            AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("以下商品库存不足:").setMessage(info)
                            .setPositiveButton("确定", null).setCancelable(false)
                            .create().show();
                }
            } else {
                saveSaleDataToSqlite(billType, isScan, key);
            }
        }
    }

    /**
     * Works out how much prepayment is still free, then saves, asking first when a cut-advance
     * line would exceed it. The used amount sums totalsale over billtype 21 rows; for a stored
     * line its own rows are excluded because the save replaces them. For example, a balance of 500
     * with 420 used leaves 80, so a total of 100 with cut-advance checked asks for confirmation. A
     * successful save clears the form and, for a scan, loads the new barcode.
     */
    private void saveSaleDataToSqlite(final int pBillType, final boolean isScan, final String scanResult) {
        // 已用于抵预收款的金额
        double usedAdvcharge;
        if (newWareBoolean) {
            usedAdvcharge = pubUtils.round(pubUtils.sltGetFieldAsDouble(getApplicationContext(), "tmp_possale",
                    "ifnull(sum(totalsale),0)", "billtype = '21'", null), 2);
        } else {
            usedAdvcharge = pubUtils.round(pubUtils.sltGetFieldAsDouble(getApplicationContext(), "tmp_possale",
                    "ifnull(sum(totalsale),0)", "billtype = '21' and wareid<> " + WareIDString, null), 2);
        }
        // An empty total skips the prepayment comparison entirely.
        if (totalMoneyTextView.getText().length() > 0) {
            if (isCutAdv && pubUtils.getdouble(totalMoneyTextView.getText().toString()) > advcharge - usedAdvcharge) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("温馨提示！")
                        .setMessage("预收款(" + pubUtils.round(advcharge - usedAdvcharge, 2)
                                + "元)余额不足,是否继续?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming saves anyway; cancelling leaves the form as it is.
                        isreturn = 1;
                        rtnValue = savetoLocalandistrue(pBillType);
                        if (rtnValue) {
                            reset();
                            ToastUtil.showShort(PdaEditWareActivity.this, "保存成功");
                            clearView();
                            if (isScan) {
                                getWareInfos(scanResult);
                            }
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rtnValue = false;
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            } else {
                // On failure the form is kept so the user can correct it; savetoLocalandistrue has
                // already reported the reason.
                rtnValue = savetoLocalandistrue(pBillType);
                if (!rtnValue) {
                    return;
                }
                ToastUtil.showShort(this, "保存成功");
                clearView();
                if (isScan) {
                    getWareInfos(scanResult);
                }
            }
        } else {
            rtnValue = savetoLocalandistrue(pBillType);
            if (rtnValue) {
                reset();
                ToastUtil.showShort(this, "保存成功");
                clearView();
                if (isScan) {
                    getWareInfos(scanResult);
                }
            }
        }
    }

    /**
     * Validates the form and writes the line. The parameter billType shadows the field;
     * this.billType is used only for the price bound checks. The order is: sale quantity and
     * prices, return date and price rules, gift quantity and date, conversion to fst.snd.sml
     * strings and unit descriptions, prepayment limits for type 2, stock checks, then the delete
     * or insert. Each failure reports itself and returns false; success means a positive row id.
     */
    protected boolean savetoLocalandistrue(int billType) {
        double totalSale;
        int fstNum = 0, sndNum = 0;
        double smlNum = 0;
        double fstSale, sndSale, smlSale;
        // Small price to 4 decimals; an empty field counts as 0.
        double sale = pubUtils.round(pubUtils
                .getdouble(TextUtils.isEmpty(smlSalePriceEditText.getText().toString().trim()) ? "0" : smlSalePriceEditText
                        .getText().toString().trim()), 4);
        // The large price is the small price × fstPackgene to 2 decimals, e.g. 2.5 × 12 = 30.0.
        // With no large level (packgene 1 or not positive) it equals the small price.
        fstSale = (fstPackgene <= 0 || fstPackgene == 1) ?
                sale : pubUtils.round(fstPackgene * sale, 2);

        // The second price is taken as typed (rounded to 2 decimals), not derived from the small
        // price.
        sndSale = sndSalePriceEditText.getText().toString().trim().length() > 0 ? pubUtils
                .round(pubUtils.getdouble(sndSalePriceEditText.getText()
                        .toString()), 2) : 0;
        smlSale = sale;
        // Locked first and second quantity fields count as 0; the small quantity is read even when
        // locked.
        fstNum = (fstSaleNumEditText.isFocusable() && fstSaleNumEditText
                .getText().toString().trim().length() > 0) ? pubUtils
                .getInt(fstSaleNumEditText.getText().toString().trim()) : 0;
        sndNum = (sndSaleNumEditText.isFocusable() && sndSaleNumEditText
                .getText().toString().trim().length() > 0) ? pubUtils
                .getInt(sndSaleNumEditText.getText().toString().trim()) : 0;
        smlNum = smlSaleNumEditText.getText().toString().trim().length() > 0 ? pubUtils
                .getdouble(smlSaleNumEditText.getText().toString().trim()) : 0;
        double fstNumberText = pubUtils.getdouble(fstNum + "");
        // e.g. 2 × 12 + 1 × 6 + 3 = 33 small units.
        smlNum = fstNumberText * fstPackgene + sndNum * sndPackgene + smlNum;

        // The sale rules apply only when a sale quantity exists, so a gift-only line skips the
        // price checks.
        if (smlNum > 0) {
            // Returns (1 and 12) must carry a product date when the ware has shelf days, dates are
            // enabled, the application requires return dates and saleorder is not 25.
            if ((billType == 1 || billType == 12) && availabledays > 0
                    && choseProductdate && publicValues.isAddRtnProduct()
                    && TextUtils.isEmpty(etProduct.getText()) && saleorder != 25) {
                ToastUtil.showShort(getApplicationContext(), "还未添加生产日期,请添加!");
                rtnValue = false;
                return rtnValue;
            }
            // A positive price is required, except for 5, 6, 51, 551, 552, 661, 553, 42 and 2, and
            // for saleorder 25.
            if (billType != 5 && billType != 6 && billType != 51
                    && billType != 551 && billType != 552
                    && billType != 661 && billType != 553
                    && saleorder != 25 && billType != 42 && billType != 2) {
                if (sale <= 0) {
                    new AlertDialog.Builder(PdaEditWareActivity.this,
                            AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("温馨提示!")
                            .setMessage("售价不能为零")
                            .setPositiveButton("确定", null).create().show();
                    rtnValue = false;
                    return rtnValue;
                }
                price = pubUtils.getdouble(smlSalePriceEditText.getText()
                        .toString().trim());
                // The bounds apply to 0, 21 and 9 unless saleorder is 25 with a locked price.
                // Unlike the focus check, a violation here stops the save.
                if (saleorder != 25 || smlSalePriceEditText.isEnabled()) {
                    if (this.billType == 0
                            || this.billType == 21
                            || this.billType == 9) {
                        if (lowSaleprice != 0 && price < lowSaleprice) {
                            smlSalePriceEditText.setTextColor(Color.RED);
                            fstSalePriceEditText.setTextColor(Color.RED);
                            sndSalePriceEditText.setTextColor(Color.RED);
                            new AlertDialog.Builder(PdaEditWareActivity.this,
                                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setTitle("温馨提示!")
                                    .setMessage(
                                            "价格低于最低价：" + lowSaleprice
                                                    + smlPricePerUnitTextView.getText())
                                    .setPositiveButton("确定", null).create().show();
                            rtnValue = false;
                            return rtnValue;
                        } else {
                            smlSalePriceEditText.setTextColor(Color.BLACK);
                            fstSalePriceEditText.setTextColor(Color.BLACK);
                            sndSalePriceEditText.setTextColor(Color.BLACK);
                        }
                        if (highSaleprice != 0 && price > highSaleprice) {
                            smlSalePriceEditText.setTextColor(Color.RED);
                            fstSalePriceEditText.setTextColor(Color.RED);
                            sndSalePriceEditText.setTextColor(Color.RED);
                            new AlertDialog.Builder(PdaEditWareActivity.this,
                                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setTitle("温馨提示!")
                                    .setMessage(
                                            "价格高于最高价：" + highSaleprice
                                                    + smlPricePerUnitTextView.getText())
                                    .setPositiveButton("确定", null).create().show();
                            rtnValue = false;
                            return rtnValue;
                        } else {
                            smlSalePriceEditText.setTextColor(Color.BLACK);
                            fstSalePriceEditText.setTextColor(Color.BLACK);
                            sndSalePriceEditText.setTextColor(Color.BLACK);
                        }
                    }
                }

            }
        }


        // Gift quantities follow the same locked-field rule, and totalGiftNum is recomputed here
        // from the fields.
        int fstGiftNum = 0, sndGiftNum = 0;
        double smlGiftNum = 0;
        fstGiftNum = (fstGiftNumEditText.isFocusable() && fstGiftNumEditText
                .getText().toString().trim().length() > 0) ? pubUtils
                .getInt(fstGiftNumEditText.getText().toString().trim()) : 0;
        sndGiftNum = (sndGiftNumEditText.isFocusable() && sndGiftNumEditText
                .getText().toString().trim().length() > 0) ? pubUtils
                .getInt(sndGiftNumEditText.getText().toString().trim()) : 0;
        smlGiftNum = smlGiftNumEditText.getText().toString().trim().length() > 0 ? pubUtils
                .getdouble(smlGiftNumEditText.getText().toString().trim())
                : 0;
        totalGiftNum = pubUtils.getdouble(fstGiftNum + "") * fstPackgene
                + sndGiftNum * sndPackgene + smlGiftNum;

        // A return gift needs its own product date, under the same conditions as the sale.
        if (totalGiftNum > 0) {
            if ((billType == 1 || billType == 12) && availabledays > 0
                    && choseProductdate && publicValues.isAddRtnProduct()
                    && TextUtils.isEmpty(etGiftProduct.getText()) && saleorder != 25) {
                ToastUtil.showShort(getApplicationContext(), "赠品还未添加生产日期,请添加!");
                rtnValue = false;
                return rtnValue;
            }
        }

        // SmlToFst turns small-unit totals into the fst.snd.sml strings stored as fstnumber, which
        // getCurrWareInfo splits when the line is reopened. FstNumChanToDescNum turns them into
        // text with unit names, used for descnum and in messages.
        String fstNumString = pubUtils.SmlToFst(smlNum, fstPackgene,
                sndPackgene);
        String giftfstNumString = pubUtils.SmlToFst(totalGiftNum,
                fstPackgene, sndPackgene);

        String unitString = pubUtils.FstNumChanToDescNum(fstNumString,
                fstUnit, sndUnit, smlUnit);
        String stockNumString = pubUtils.FstNumChanToDescNum(
                pubUtils.SmlToFst(stockNum, fstPackgene, sndPackgene),
                fstUnit, sndUnit, smlUnit);
        String giftunitString = pubUtils.FstNumChanToDescNum(
                giftfstNumString, fstUnit, sndUnit, smlUnit);

        // Line total from the small quantity, the pack sizes and the three prices; the first price
        // here is derived from the small price, not read from its field.
        totalSale = pubUtils.CalcTotalSale(smlNum, fstPackgene, sndPackgene,
                fstSale, sndSale, smlSale);

        // 临时已售商品表插入
        long rowId = 0;

        // Permission 157 skips the stock checks; for saleorder 25, permission 132 keeps them on.
        boolean advanceinfo = pubUtils.getPermission(this, "157", publicValues);
        boolean admins = pubUtils.getPermission(this, "132", publicValues);
        // Type 2 is limited by the customer's prepayment quantities: the sale against rows priced
        // at smlsale, the gift against rows priced 0. With a sale of 0 only the gift limit
        // applies. With a sale, the gift limit is checked, then sale + gift against stock; the
        // stock check is skipped with permission 157 and, for saleorder 25, without permission
        // 132.
        if (billType == 2) {
            double drapwareNum = pubUtils.sltGetFieldAsDouble(PdaEditWareActivity.this, "ctm_prepayment_remainder", "smlnumber",
                    " wareid=? and customerid = ? and price = ?", new String[]{WareIDString, ctmIDString, smlsale + ""});
            String drapwareNumString = drapwareNum == 0 ? (0 + smlUnit) : pubUtils.FstNumChanToDescNum(pubUtils.SmlToFst(drapwareNum, fstPackgene, sndPackgene), fstUnit, sndUnit, smlUnit);
            double drapwareGiftNum = pubUtils.sltGetFieldAsDouble(PdaEditWareActivity.this, "ctm_prepayment_remainder", "smlnumber",
                    " wareid=? and customerid = ? and price = ?", new String[]{WareIDString, ctmIDString, "0"});
            String drapwareGiftNumString = drapwareGiftNum == 0 ? (0 + smlUnit) : pubUtils.FstNumChanToDescNum(pubUtils.SmlToFst(drapwareGiftNum, fstPackgene, sndPackgene), fstUnit, sndUnit, smlUnit);
            // e.g. a prepaid quantity of 24 and a sale of 30 is refused, and the dialog shows the
            // remaining quantity in units.
            if (smlNum > drapwareNum) {
                new AlertDialog.Builder(PdaEditWareActivity.this,
                        AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("温馨提示!")
                        .setMessage("超出还货量(" + drapwareNumString + ")")
                        .setPositiveButton("确定", null).create().show();
                rtnValue = false;
                return rtnValue;
            } else if (smlNum > 0) {
                if (totalGiftNum > drapwareGiftNum) {
                    new AlertDialog.Builder(PdaEditWareActivity.this,
                            AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("温馨提示!")
                            .setMessage("超出还货赠品数量(" + drapwareGiftNumString + ")")
                            .setPositiveButton("确定", null).create().show();
                    rtnValue = false;
                    return rtnValue;
                } else if ((smlNum + totalGiftNum) > stockNum && !advanceinfo) {
                    if ((saleorder == 25 && admins) || saleorder != 25) {
                        new AlertDialog.Builder(PdaEditWareActivity.this,
                                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle("温馨提示!")
                                .setMessage("库存不足(" + stockNumString + ")")
                                .setPositiveButton("确定", null).create().show();
                        rtnValue = false;
                        return rtnValue;
                    }
                }
            } else {
                if (totalGiftNum > drapwareGiftNum) {
                    new AlertDialog.Builder(PdaEditWareActivity.this,
                            AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("温馨提示!")
                            .setMessage("超出还货赠品数量(" + drapwareGiftNumString + ")")
                            .setPositiveButton("确定", null).create().show();
                    rtnValue = false;
                    return rtnValue;
                }
            }
        }
        // General stock checks. When gifts and product dates are both in use and the two dates
        // differ, the gift is checked against its own batch's stock; otherwise stockIsRight checks
        // sale plus gift against stockNum.
        if (!(advanceinfo) && (!(saleorder == 25) || admins)) {
            if (totalGiftNum > 0 && choseProductdate) {
                if (etGiftProduct.getText().toString()
                        .equals(etProduct.getText().toString())) {
                    rtnValue = stockIsRight(billType, smlNum, stockNumString);
                    if (!rtnValue) {
                        return rtnValue;
                    }
                } else {
                    // This local holds the gift batch's stock and shadows the field; this.stockNum
                    // still holds the sale stock.
                    double stockNum = 0;
                    Cursor cursor = mdb.rawQuery(
                            "select sum(stock_num) from warebatchtime where wareid = " + WareIDString + " and productdate = ? " +
                                    "group by wareid,productdate", new String[]{etGiftProduct.getText().toString()});
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        stockNum = cursor.getDouble(0);
                    } else {
                        // With no batch carrying the gift date, the undated batch is used instead,
                        // or 0 when there is none.
                        cursor.close();
                        cursor = mdb.rawQuery("select sum(stock_num) from warebatchtime where wareid = " + WareIDString + " and productdate = '' group by wareid,productdate", null);
                        if (cursor.moveToFirst())
                            stockNum = cursor.getDouble(0);
                    }
                    cursor.close();
                    // For 5, 6, 61 and 51, the sale is checked against the sale stock and the gift
                    // against its batch. With billType1 88, the same pair is checked for every
                    // type except 1, 12, 13, 9, 5 and 51; otherwise it is checked for 6 and 61.
                    if (billType == 5 || billType == 6
                            || billType == 61 || billType == 51) {
                        if (smlNum > this.stockNum) {
                            Toast.makeText(this, "库存不足(" + stockNumString + ")", Toast.LENGTH_SHORT).show();
                            rtnValue = false;
                            return rtnValue;
                        } else if (totalGiftNum > stockNum) {
                            ToastUtil.showShort(this, "赠品库存不足(" + pubUtils.getDesNum(stockNum, fstPackgene, sndPackgene, fstUnit, sndUnit, smlUnit, 0) + ")");
                            rtnValue = false;
                            return rtnValue;
                        }
                    }
                    if (billType1 == 88) {
                        if (billType == 1
                                || billType == 12
                                || billType == 13
                                || billType == 9
                                || billType == 5
                                || billType == 51) {
                        } else {
                            if (smlNum > this.stockNum) {
                                Toast.makeText(this, "库存不足(" + stockNumString + ")", Toast.LENGTH_SHORT).show();
                                rtnValue = false;
                                return rtnValue;
                            } else if (totalGiftNum > stockNum) {
                                ToastUtil.showShort(this, "赠品库存不足(" + pubUtils.getDesNum(stockNum, fstPackgene, sndPackgene, fstUnit, sndUnit, smlUnit, 0) + ")");
                                rtnValue = false;
                                return rtnValue;
                            }
                        }
                    } else if (billType == 6 || billType == 61) {
                        if (smlNum > this.stockNum) {
                            Toast.makeText(this, "库存不足(" + stockNumString + ")", Toast.LENGTH_SHORT).show();
                            rtnValue = false;
                            return rtnValue;
                        } else if (totalGiftNum > stockNum) {
                            ToastUtil.showShort(this, "赠品库存不足(" + pubUtils.getDesNum(stockNum, fstPackgene, sndPackgene, fstUnit, sndUnit, smlUnit, 0) + ")");
                            rtnValue = false;
                            return rtnValue;
                        }
                    }
                }
            } else {
                rtnValue = stockIsRight(billType, smlNum, stockNumString);
                if (!rtnValue) {
                    return rtnValue;
                }
            }
        }

        // With isAddNum set and no quantity at all, a new line is refused with a toast. A stored
        // line is instead deleted from its table by ware id (and bill type or bundle number), and
        // rowId 1 marks the save as successful.
        if (isAddNum) {
            if (smlNum == 0 && totalGiftNum == 0) {
                // For a new line rowId stays 0, so the failure dialog below also appears.
                if (newWareBoolean) {
                    Toast.makeText(this, "还未填写数量，不能保存", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (billType == 5 || billType == 6 ||
                            billType == 51) {
                        if (!(isReAdd && publicValues.getEditWareType() == 2)) {
                            mdb.delete("tmp_waremove", "wareid=?",
                                    new String[]{WareIDString});
                        }
                    } else if (billType == 0
                            || billType == 1
                            || billType == 2
                            || billType == 42
                            || billType == 21
                            || billType == 551
                            || billType == 552
                            || billType == 661
                            || billType == 553
                            || billType == 22
                            || billType == 12) {
                        if (!(isReAdd && publicValues.getEditWareType() == 2)) {
                            mdb.delete("tmp_possale", "billtype =? and wareid=?",
                                    new String[]{billType + "", WareIDString});
                        }
                    } else if (billType == 23 || billType == 13) {
                        mdb.delete("tmp_possale", "billtype= ? and multipst_billno = ?",
                                new String[]{billType + "", multipst_billno});
                    }
                    rowId = 1;
                }
            } else {
                // Otherwise insertToTmp replaces the stored rows with new ones.
                rowId = insertToTmp(billType, fstSale, smlSale, smlNum,
                        fstNumString, giftfstNumString, unitString,
                        giftunitString, totalSale, rowId, mdb);
            }
        } else {
            // With cbEdit unchecked, insertToTmp runs whatever the quantity; for tmp_possale types
            // a zero line then writes no rows and rowId stays 0.
            rowId = insertToTmp(billType, fstSale, smlSale, smlNum,
                    fstNumString, giftfstNumString, unitString,
                    giftunitString, totalSale, rowId, mdb);
        }

        // Only a positive row id counts as saved; otherwise a failure dialog is shown.
        rtnValue = rowId > 0;
        if (rtnValue) {
            Toast.makeText(this, "插入记录完成", Toast.LENGTH_SHORT);
        } else {
            new AlertDialog.Builder(this,
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle("温馨提示!").setMessage("插入记录失败")
                    .setPositiveButton("确定", null).create().show();
        }
        return rtnValue;
    }

    /**
     * Compares the totalNum field (the sale quantity from getTotalNum) plus totalGiftNum with
     * stockNum. Types 5, 6, 61, 51, 662 and 553 must have enough stock. With billType1 88, every
     * type except 1, 12, 13, 9, 5 and 51 must; otherwise 6 and 61 must. For example, 30 sold plus
     * 3 given against 32 in stock fails.
     */
    private boolean stockIsRight(int billtype, double sml, String stockNumString) {
        if ((totalNum + totalGiftNum > stockNum)
                && (billtype == 5 || billtype == 6
                || billtype == 61 || billtype == 51
                || billtype == 662 || billtype == 553)) {
            Toast.makeText(this, "库存不足(" + stockNumString + ")",
                    Toast.LENGTH_SHORT).show();
            rtnValue = false;
            return rtnValue;
        }
        if (billType1 == 88) {
            if (billtype == 1 || billtype == 12
                    || billtype == 13
                    || billtype == 9
                    || billtype == 5
                    || billtype == 51) {

            } else {
                if ((totalNum + totalGiftNum > stockNum)) {
                    Toast.makeText(getApplicationContext(),
                            "库存不足(" + stockNumString + ")", Toast.LENGTH_SHORT)
                            .show();
                    rtnValue = false;
                    return rtnValue;
                }
            }
        } else if ((totalNum + totalGiftNum > stockNum)
                && (billtype == 6 || billtype == 61)) {
            Toast.makeText(getApplicationContext(),
                    "库存不足(" + stockNumString + ")", Toast.LENGTH_SHORT).show();
            rtnValue = false;
            return rtnValue;
        }
        return true;
    }

    /**
     * Writes the line and returns the id of the last insert, or the rowId passed in when nothing
     * is inserted. 5, 51 and 6 write one row to tmp_waremove with out and in stores. The
     * tmp_possale types delete their earlier rows, then write a sale row when smlNum is not 0 and
     * a gift row when totalGiftNum is not 0. When both are written, the gift insert's id is
     * returned.
     */
    private long insertToTmp(int billtype, double fstSale, double smlSale,
                             double smlNum, String fstNumString, String giftfstNumString,
                             String unitString, String giftunitString, double totalSale,
                             long rowId, SQLiteDatabase mdb) {
        ContentValues afterAddValues = new ContentValues();
        // 5 and 51 record the main store as out and the local store as in. 6 records the local
        // store as out and the return store as in, or the main store when no return store name is
        // set.
        if (billtype == 5 || billtype == 51) {
            afterAddValues.put("out_storeid", publicValues.getMainStoreID());
            afterAddValues.put("out_storename", publicValues.getMainStoreName());
            afterAddValues.put("in_storeid", publicValues.getLocalStoreID());
            afterAddValues.put("in_storename", publicValues.getLocalStoreName());
        } else if (billtype == 6) {
            afterAddValues.put("out_storeid", publicValues.getLocalStoreID());
            afterAddValues.put("out_storename", publicValues.getLocalStoreName());
            if (publicValues.getStnStoreName().length() > 0) {
                afterAddValues.put("in_storeid", publicValues.getStnStoreID());
                afterAddValues
                        .put("in_storename", publicValues.getStnStoreName());
            } else {
                afterAddValues.put("in_storeid", publicValues.getMainStoreID());
                afterAddValues.put("in_storename",
                        publicValues.getMainStoreName());
            }
        }

        if (billtype == 5 || billtype == 51) {
            afterAddValues.put("buyer", publicValues.getBuyerID());
            afterAddValues.put("buyername", publicValues.getBuyerName());
            afterAddValues.put("flowno", publicValues.getFlowNo());
            afterAddValues.put("machineno", publicValues.getTerminalNo());
            afterAddValues.put("wareid", WareIDString);
            afterAddValues.put("warecode", wareCodeString);
            // Barcode by the level actually entered: a first-level quantity above 0 picks
            // fstibarcode, else a second-level one picks sndibarcode, else sglibarcode. Each falls
            // back to wareBarcodeString when empty.
            if (isFstBar) {
                if (pubUtils.getInt(fstSaleNumEditText.getText().toString()) > 0) {
                    String warebarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "fstibarcode", "id = " + WareIDString, null);
                    afterAddValues.put("warebarcode", TextUtils.isEmpty(warebarcode) ? wareBarcodeString : warebarcode);
                } else if (pubUtils.getInt(sndSaleNumEditText.getText().toString()) > 0) {
                    String warebarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sndibarcode", "id = " + WareIDString, null);
                    afterAddValues.put("warebarcode", TextUtils.isEmpty(warebarcode) ? wareBarcodeString : warebarcode);
                } else {
                    String warebarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sglibarcode", "id = " + WareIDString, null);
                    afterAddValues.put("warebarcode", TextUtils.isEmpty(warebarcode) ? wareBarcodeString : warebarcode);
                }
            } else {
                afterAddValues.put("warebarcode", wareBarcodeString);
            }
            afterAddValues.put("warename", wareNameTextView.getText()
                    .toString());
            afterAddValues.put("wareunit", smlUnit.toString());
            afterAddValues.put("warespec", wareSpecTextView.getText()
                    .toString());
            afterAddValues.put("fstpackgene", fstPackgene);
            afterAddValues.put("sndpackgene", sndPackgene);
            afterAddValues.put("fstsale", fstSale);
            afterAddValues.put("smlsale", smlSale);
            afterAddValues.put("fstnumber", fstNumString);
            afterAddValues.put("smlnumber", pubUtils.round(smlNum, 4));
            afterAddValues.put("totalsale", totalSale);
            afterAddValues.put("descnum", unitString);
            afterAddValues.put("fstunit", fstUnit);
            afterAddValues.put("sndunit", sndUnit);
            afterAddValues.put("smlstocknum", stockNum);
            // 51 rows are flagged mark 1 and 5 rows mark 0.
            if (billtype == 51) {
                afterAddValues.put("mark", 1);
            } else {
                afterAddValues.put("mark", 0);
            }
            afterAddValues.put("fststocknum", remainStockNumTextView.getText().toString().trim());
            // One tmp_waremove row per ware: the earlier row is deleted first, except in re-add
            // mode.
            if (!(isReAdd && publicValues.getEditWareType() == 2)) {
                mdb.delete("tmp_waremove", "wareid=?",
                        new String[]{WareIDString});
            }
            rowId = mdb.insert("tmp_waremove", null, afterAddValues);
        } else if (billtype == 6) {
            // The same row as for 5 and 51, without smlstocknum and mark.
            afterAddValues.put("buyer", publicValues.getBuyerID());
            afterAddValues.put("buyername", publicValues.getBuyerName());
            afterAddValues.put("flowno", publicValues.getFlowNo());
            afterAddValues.put("machineno", publicValues.getTerminalNo());
            afterAddValues.put("wareid", WareIDString);
            afterAddValues.put("warecode", wareCodeString);
            if (isFstBar) {
                if (pubUtils.getInt(fstSaleNumEditText.getText().toString()) > 0) {
                    String warebarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "fstibarcode", "id = " + WareIDString, null);
                    afterAddValues.put("warebarcode", TextUtils.isEmpty(warebarcode) ? wareBarcodeString : warebarcode);
                } else if (pubUtils.getInt(sndSaleNumEditText.getText().toString()) > 0) {
                    String warebarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sndibarcode", "id = " + WareIDString, null);
                    afterAddValues.put("warebarcode", TextUtils.isEmpty(warebarcode) ? wareBarcodeString : warebarcode);
                } else {
                    String warebarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sglibarcode", "id = " + WareIDString, null);
                    afterAddValues.put("warebarcode", TextUtils.isEmpty(warebarcode) ? wareBarcodeString : warebarcode);
                }
            } else {
                afterAddValues.put("warebarcode", wareBarcodeString);
            }
            afterAddValues.put("warename", wareNameTextView.getText()
                    .toString());
            afterAddValues.put("wareunit", smlUnit.toString());
            afterAddValues.put("warespec", wareSpecTextView.getText()
                    .toString());
            afterAddValues.put("fstpackgene", fstPackgene);
            afterAddValues.put("sndpackgene", sndPackgene);
            afterAddValues.put("fstsale", fstSale);
            afterAddValues.put("smlsale", smlSale);
            afterAddValues.put("fstnumber", fstNumString);
            afterAddValues.put("smlnumber", pubUtils.round(smlNum, 4));
            afterAddValues.put("totalsale", totalSale);
            afterAddValues.put("descnum", unitString);
            afterAddValues.put("fstunit", fstUnit);
            afterAddValues.put("sndunit", sndUnit);
            afterAddValues.put("fststocknum", remainStockNumTextView.getText().toString().trim());
            if (!(isReAdd && publicValues.getEditWareType() == 2)) {
                mdb.delete("tmp_waremove", "wareid=?",
                        new String[]{WareIDString});
            }
            rowId = mdb.insert("tmp_waremove", null, afterAddValues);
        } else if (billtype == 0 || billtype == 1 || billtype == 2
                || billtype == 8 || billtype == 9 || billtype == 42 || billtype == 21
                || billtype == 551 || billtype == 552 || billtype == 661
                || billtype == 22 || billtype == 553 || billtype == 662
                || billtype == 554 || billtype == 12) {
            // Earlier rows of this ware are removed under the same type and also under its paired
            // type (1 with 12, 0 with 21), because the checkboxes can have stored the line under
            // either. With same-ware exchange checked, both the 551 and 552 rows are removed.
            if (!(isReAdd && publicValues.getEditWareType() == 2)) {
                if ((billtype == 551 || billtype == 552) && cb_isSame.isChecked()) {
                    mdb.delete("tmp_possale", "billtype in (?,?) and wareid=?",
                            new String[]{"551", "552", WareIDString});
                } else {
                    mdb.delete("tmp_possale", "billtype=? and wareid=?",
                            new String[]{billtype + "", WareIDString});
                }
            }
            if (billtype == 1) {
                if (!(isReAdd && publicValues.getEditWareType() == 2)) {
                    mdb.delete("tmp_possale", "billtype in(?,?) and wareid=?",
                            new String[]{billtype + "", "12", WareIDString});
                }
            } else if (billtype == 12) {
                if (!(isReAdd && publicValues.getEditWareType() == 2)) {
                    mdb.delete("tmp_possale", "billtype in(?,?) and wareid=?",
                            new String[]{billtype + "", "1", WareIDString});
                }
            } else if (billtype == 0) {
                if (!(isReAdd && publicValues.getEditWareType() == 2)) {
                    mdb.delete("tmp_possale", "billtype in(?,?) and wareid=?",
                            new String[]{billtype + "", "21", WareIDString});
                }
            } else if (billtype == 21) {
                if (!(isReAdd && publicValues.getEditWareType() == 2)) {
                    mdb.delete("tmp_possale", "billtype in(?,?) and wareid=?",
                            new String[]{billtype + "", "0", WareIDString});
                }
            }

            // The stored type follows the checkboxes: cancel gives 12, cut-advance gives 21,
            // otherwise the type passed in is used.
            if (smlNum != 0) {
                if (isChecked || cb_cancel.isChecked()) {
                    afterAddValues.put("billtype", 12);
                } else if (isCutAdv || cb_iscutadv.isChecked()) {
                    afterAddValues.put("billtype", 21);
                } else {
                    afterAddValues.put("billtype", billtype);
                }
                // Storehouse: for saleorder 25, the first non-zero of the two sale-order stores,
                // else the main store. For 1, 12, 13, 551 and 553, the return store when the
                // return setting is on, else the local store. Otherwise the local store.
                // rtnstorehouseid always gets the return-setting choice.
                if (saleorder == 25) {
                    afterAddValues.put(
                            "storehouseid",
                            (publicValues.getSaleOrderStoreID1() == 0 ? (publicValues
                                    .getSaleOrderStoreID() == 0 ? publicValues
                                    .getMainStoreID() : publicValues
                                    .getSaleOrderStoreID()) : publicValues
                                    .getSaleOrderStoreID1())
                                    + "");
                } else {
                    if (billtype == 1 || billtype == 12 || billtype == 13
                            || billtype == 551 || billtype == 553) {
                        afterAddValues
                                .put("storehouseid",
                                        publicValues.IsSaleRtnStoreIsRtn() ? publicValues
                                                .getStnStoreID()
                                                : publicValues.getLocalStoreID());
                    } else {
                        afterAddValues.put("storehouseid",
                                publicValues.getLocalStoreID());
                    }
                }
                // A chosen bill number of 10 or more characters takes the buyer from that order in
                // down_saleorder_m; otherwise the current buyer is used.
                if (choseBillNo != null && choseBillNo.length() >= 10) {
                    afterAddValues.put("buyer", pubUtils.sltGetFieldAsString(
                            getApplicationContext(), "down_saleorder_m",
                            "buyer", "billno = ?",
                            new String[]{choseBillNo}));
                } else {
                    afterAddValues.put("buyer", publicValues.getBuyerID());
                }
                afterAddValues.put("rtnstorehouseid",
                        publicValues.IsSaleRtnStoreIsRtn() ? publicValues
                                .getStnStoreID() : publicValues.getLocalStoreID());
                afterAddValues.put("customerid", ctmIDString);
                afterAddValues.put("customername", ctmNameString);
                afterAddValues.put("flowno", publicValues.getFlowNo());
                afterAddValues.put("machineno", publicValues.getTerminalNo());
                afterAddValues.put("wareid", WareIDString);
                afterAddValues.put("warecode", wareCodeString);
                if (isFstBar) {
                    if (pubUtils.getInt(fstSaleNumEditText.getText().toString()) > 0) {
                        String warebarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "fstibarcode", "id = " + WareIDString, null);
                        afterAddValues.put("warebarcode", TextUtils.isEmpty(warebarcode) ? wareBarcodeString : warebarcode);
                    } else if (pubUtils.getInt(sndSaleNumEditText.getText().toString()) > 0) {
                        String warebarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sndibarcode", "id = " + WareIDString, null);
                        afterAddValues.put("warebarcode", TextUtils.isEmpty(warebarcode) ? wareBarcodeString : warebarcode);
                    } else {
                        String warebarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sglibarcode", "id = " + WareIDString, null);
                        afterAddValues.put("warebarcode", TextUtils.isEmpty(warebarcode) ? wareBarcodeString : warebarcode);
                    }
                } else {
                    afterAddValues.put("warebarcode", wareBarcodeString);
                }
                afterAddValues.put("warename", wareNameTextView.getText()
                        .toString());
                afterAddValues.put("wareunit", smlUnit.toString());
                afterAddValues.put("warespec", wareSpecTextView.getText()
                        .toString());
                afterAddValues.put("fstpackgene", fstPackgene);
                afterAddValues.put("sndpackgene", sndPackgene);
                afterAddValues.put("fstsale", fstSale);
                afterAddValues.put("smlsale", smlSale);
                afterAddValues.put("fstnumber", fstNumString);
                afterAddValues.put("smlnumber", pubUtils.round(smlNum, 4));
                afterAddValues.put("totalsale", totalSale);
                afterAddValues.put("descnum", unitString);
                afterAddValues.put("normalsmlsale", normalSmlSaleprice);
                // Returns store the date typed in the sale date field; other types store the
                // productdate chosen from batches.
                if (billtype == 1 || billtype == 12) {
                    afterAddValues.put("productdate", etProduct.getText()
                            .toString());
                } else {
                    afterAddValues.put("productdate", productdate);
                }
                // The memo goes on the sale row only when there is no gift row; otherwise the gift
                // row carries it.
                if (totalGiftNum == 0) {
                    afterAddValues.put("DetailMemo",
                            wareMemoEditText.getText().toString());
                } else {
                    afterAddValues.put("DetailMemo", "");
                }
                if (TextUtils.isEmpty(etRtnCause.getText().toString())) {
                    afterAddValues.put("rtncause", 0);
                } else {
                    afterAddValues.put("rtncause", (int) etRtnCause.getTag());
                }
                afterAddValues.put("chosebillno", choseBillNo);
                afterAddValues.put("fstunit", fstUnit);
                afterAddValues.put("sndunit", sndUnit);
                afterAddValues.put("fststocknum", remainStockNumTextView.getText().toString().trim());
                afterAddValues.put("colorcode", costIDString);
                afterAddValues.put("colorname", costNameString);
                afterAddValues.put("mark", 0);
                // Same-ware exchange writes the identical row twice, once as 551 and once as 552;
                // the second insert's id is kept.
                if ((billtype == 551 || billtype == 552) && cb_isSame.isChecked()) {
                    afterAddValues.put("billtype", 551);
                    mdb.insert("tmp_possale", null, afterAddValues);
                    afterAddValues.put("billtype", 552);
                    rowId = mdb.insert("tmp_possale", null, afterAddValues);
                } else {
                    rowId = mdb.insert("tmp_possale", null, afterAddValues);
                }
            }

            if (totalGiftNum != 0) {
                // The gift row is built from fresh values, with prices and total at 0 and mark 1
                // to flag it. Its type follows the same checkbox rule as the sale row.
                afterAddValues = new ContentValues();
                if (saleorder == 25) {
                    afterAddValues.put(
                            "storehouseid",
                            (publicValues.getSaleOrderStoreID1() == 0 ? (publicValues
                                    .getSaleOrderStoreID() == 0 ? publicValues
                                    .getMainStoreID() : publicValues
                                    .getSaleOrderStoreID()) : publicValues
                                    .getSaleOrderStoreID1())
                                    + "");
                } else {
                    if (billtype == 1 || billtype == 12 || billtype == 13
                            || billtype == 551 || billtype == 553) {
                        afterAddValues
                                .put("storehouseid",
                                        publicValues.IsSaleRtnStoreIsRtn() ? publicValues
                                                .getStnStoreID()
                                                : publicValues.getLocalStoreID());
                    } else {
                        afterAddValues.put("storehouseid",
                                publicValues.getLocalStoreID());
                    }
                }
                if (choseBillNo != null && choseBillNo.length() >= 10) {
                    afterAddValues.put("buyer", pubUtils.sltGetFieldAsString(
                            getApplicationContext(), "down_saleorder_m",
                            "buyer", "billno = ?",
                            new String[]{choseBillNo}));
                } else {
                    afterAddValues.put("buyer", publicValues.getBuyerID());
                }
                afterAddValues.put("rtnstorehouseid",
                        publicValues.IsSaleRtnStoreIsRtn() ? publicValues
                                .getStnStoreID() : publicValues.getLocalStoreID());
                afterAddValues.put("customerid", ctmIDString);
                afterAddValues.put("customername", ctmNameString);
                afterAddValues.put("flowno", publicValues.getFlowNo());
                afterAddValues.put("machineno", publicValues.getTerminalNo());
                afterAddValues.put("wareid", WareIDString);
                afterAddValues.put("warecode", wareCodeString);
                if (isFstBar) {
                    // The gift barcode follows the gift quantities, not the sale ones.
                    if (pubUtils.getInt(fstGiftNumEditText.getText().toString()) > 0) {
                        String warebarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "fstibarcode", "id = " + WareIDString, null);
                        afterAddValues.put("warebarcode", TextUtils.isEmpty(warebarcode) ? wareBarcodeString : warebarcode);
                    } else if (pubUtils.getInt(sndGiftNumEditText.getText().toString()) > 0) {
                        String warebarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sndibarcode", "id = " + WareIDString, null);
                        afterAddValues.put("warebarcode", TextUtils.isEmpty(warebarcode) ? wareBarcodeString : warebarcode);
                    } else {
                        String warebarcode = pubUtils.sltGetFieldAsString(mdb, "wareinfo", "sglibarcode", "id = " + WareIDString, null);
                        afterAddValues.put("warebarcode", TextUtils.isEmpty(warebarcode) ? wareBarcodeString : warebarcode);
                    }
                } else {
                    afterAddValues.put("warebarcode", wareBarcodeString);
                }
                afterAddValues.put("warename", wareNameTextView.getText()
                        .toString());
                afterAddValues.put("wareunit", smlUnit.toString());
                afterAddValues.put("warespec", wareSpecTextView.getText()
                        .toString());
                afterAddValues.put("fstpackgene", fstPackgene);
                afterAddValues.put("sndpackgene", sndPackgene);
                afterAddValues.put("fstsale", 0);
                afterAddValues.put("smlsale", 0);
                afterAddValues.put("fstnumber", giftfstNumString);
                afterAddValues.put("smlnumber", totalGiftNum);
                afterAddValues.put("totalsale", 0);
                afterAddValues.put("descnum", giftunitString);
                if (billtype == 1 || billtype == 12) {
                    afterAddValues.put("productdate",
                            etGiftProduct.getText().toString());
                } else {
                    afterAddValues.put("productdate", productdate);
                }
                if (TextUtils.isEmpty(etRtnCause.getText().toString())) {
                    afterAddValues.put("rtncause", 0);
                } else {
                    afterAddValues.put("rtncause", (int) etRtnCause.getTag());
                }
                if (isChecked || cb_cancel.isChecked()) {
                    afterAddValues.put("billtype", 12);
                } else if (isCutAdv || cb_iscutadv.isChecked()) {
                    afterAddValues.put("billtype", 21);
                } else {
                    afterAddValues.put("billtype", billtype);
                }
                afterAddValues.put("normalsmlsale", normalSmlSaleprice);
                afterAddValues.put("fstunit", fstUnit);
                afterAddValues.put("sndunit", sndUnit);
                afterAddValues.put("fststocknum", remainStockNumTextView.getText().toString().trim());
                afterAddValues.put("DetailMemo", wareMemoEditText.getText().toString());
                afterAddValues.put("chosebillno", choseBillNo);
                afterAddValues.put("mark", 1);

                rowId = mdb.insert("tmp_possale", null, afterAddValues);
            }

        }
        // Types outside all three groups write nothing and return the rowId passed in.
        return rowId;
    }

    /**
     * Looks through up to 100 running services for an exact class-name match; an empty list means
     * not running.
     */
    private boolean isServiceRunning(String serviceName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> serviceList = activityManager.getRunningServices(100);// 100:获取多少个服务
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(serviceName) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Both scan actions carry the barcode in Scan_context and pass it to saveData(true, ...),
     * which saves any entered line before loading the scanned ware.
     */
    private BroadcastReceiver mScanDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int type = intent.getIntExtra("Scan_Keycode", 0);
            if (action.equals("com.android.scancontext")) {
                String data = intent.getStringExtra("Scan_context");
                String ctype = intent.getStringExtra("Scan_type");
                saveData(true, data);
                if (ctype == null) {
                } else {
                }
            } else if (action.equals("com.android.scanservice.scancontext")) {
                String data = intent.getStringExtra("Scan_context");
                String ctype = intent.getStringExtra("Scan_type");
                saveData(true, data);
                if (ctype == null) {
                } else {
                }
            }
        }
    };

    /**
     * Asks the scan service to start scanning; onDestroy sends the matching off broadcast through
     * scanDisable.
     */
    private void scanEnable() {
        Intent enableIntent = new Intent("com.android.scanservice.scan.on", null);
        this.sendBroadcast(enableIntent);
    }

    private void scanDisable() {
        Intent disableIntent = new Intent("com.android.scanservice.scan.off", null);
        this.sendBroadcast(disableIntent);
    }

    /**
     * Sends Scan_button_enabled true to the scan service.
     */
    private void scanButtonEnable() {
        Intent buttonIntent = new Intent("com.android.scanservice.scan.button.enabled", null);
        buttonIntent.putExtra("Scan_button_enabled", true);
        this.sendBroadcast(buttonIntent);
    }

    /**
     * Sets the scan service's foreground-output flag to true; onCreate sends the false variant
     * through scanOutputDisable.
     */
    private void scanOutputEnable() {
        Intent outputIntent = new Intent("com.android.scanservice.output.foreground", null);
        outputIntent.putExtra("Scan_output_foreground", true);
        this.sendBroadcast(outputIntent);
    }

    private void scanOutputDisable() {
        Intent outputIntent = new Intent("com.android.scanservice.output.foreground", null);
        outputIntent.putExtra("Scan_output_foreground", false);
        this.sendBroadcast(outputIntent);
    }

    /**
     * Undoes onCreate: the scanner is turned off, the receiver unregistered, any open cursor
     * closed and the database reference returned to DatabaseManager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanDisable();
        unregisterReceiver(mScanDataReceiver);
        if (mWareCursor != null) {
            mWareCursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Created with the main thread's looper when the activity is constructed, so handleMessage
     * runs on the UI thread. Message 101 from SrhWareOrKindThread closes the progress dialog and
     * shows the results.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                pd.cancel();
                showPopWindow();
            }
        }
    };
    /**
     * Progress dialog for the name search, created in SrhWareOrKinds and cancelled by mHandler.
     */
    private ProgressDialog pd;

    /**
     * Drop-down of search results by NAME under the search box; a null result only shows a toast.
     * Choosing a ware hides myview. getCurrWareIsNew must run before getCurrWareInfo, because it
     * sets mIsNewWare and mWareCursor, which getCurrWareInfo branches on and reads.
     */
    @SuppressWarnings("deprecation")
    protected void showPopWindow() {
        View view = LayoutInflater.from(PdaEditWareActivity.this).inflate(
                R.layout.popwindow, null);
        final ListView lvName = (ListView) view.findViewById(R.id.lvname);
        TextView tvShowMsg = (TextView) view.findViewById(R.id.tvshow);
        if (wareInfos == null) {
            ToastUtil.showShort(PdaEditWareActivity.this, "无相关商品信息");
        } else {
            tvShowMsg.setVisibility(View.GONE);
            SimpleAdapter adapter = new SimpleAdapter(
                    getApplicationContext(),
                    wareInfos,
                    android.R.layout.simple_list_item_1,
                    new String[]{"NAME"},
                    new int[]{android.R.id.text1});
            lvName.setAdapter(adapter);
            final PopupWindow pw = new PopupWindow(view,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    true);
            lvName.setOnItemClickListener(new OnItemClickListener() {// 商品选择

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            pw.dismiss();
                            myview.setVisibility(View.GONE);
                            getCurrWareIsNew(position);
                            getCurrWareInfo(position);
                        }
                    });
            pw.showAsDropDown(queryWareEditText);
        }
    }

    /**
     * Looks for stored tmp_possale rows of the chosen ware within the current bill type's group
     * (0, 21 and 23 share 0, 21 and 23; 1 and 12 share 1, 13 and 12) and sets mIsNewWare from
     * whether any exist. Re-add mode or a failed query makes the line new.
     */
    protected void getCurrWareIsNew(int position) {
        if (mWareCursor != null) {
            mWareCursor.close();
        }
        if (isReAdd && publicValues.getEditWareType() == 2) {
            mWareCursor = null;
        } else {
            try {
                mWareCursor = mdb.rawQuery(
                        "select * from tmp_possale where  "
                                + (billType == 0
                                || billType == 21
                                || billType == 23 ? "billtype in( 0, 21,23)"
                                : (billType == 1
                                || billType == 12 ? "billtype in( 1, 13, 12)"
                                : "billtype = " + billType)) + " and wareid = '"
                                + wareInfos.get(position).get("ID")
                                + "' order by smlsale desc", null);
            } catch (Exception e) {
                mWareCursor = null;
            }
        }
        if (mWareCursor != null && mWareCursor.getCount() > 0) {
            mIsNewWare = false;
        } else {
            mIsNewWare = true;
        }
    }

    /**
     * Returns sale plus gift in small units and stores the sale part in totalNum; locked first and
     * second fields count as 0. With packs 12 and 6, a sale of 2 × 12 + 3 = 27 and a gift of 1 × 6
     * = 6 give totalNum 27 and a result of 33.
     */
    public double getTotalNum() {
        int fstNum1 = 0, sndNum1 = 0;
        double smlNum1 = 0;
        int fstNum = 0, sndNum = 0;
        double smlNum = 0;
        fstNum1 = (fstSaleNumEditText.isFocusable() && fstSaleNumEditText.getText().toString().trim().length() > 0) ? pubUtils
                .getInt(fstSaleNumEditText.getText().toString().trim()) : 0;
        sndNum1 = (sndSaleNumEditText.isFocusable() && sndSaleNumEditText.getText().toString().trim().length() > 0) ? pubUtils
                .getInt(sndSaleNumEditText.getText().toString().trim()) : 0;
        smlNum1 = smlSaleNumEditText.getText().toString().trim().length() > 0 ? pubUtils
                .getdouble(smlSaleNumEditText.getText().toString().trim()) : 0;
        totalNum = fstNum1 * fstPackgene + sndNum1 * sndPackgene
                + smlNum1;

        fstNum = (fstGiftNumEditText.isFocusable() && fstGiftNumEditText.getText().toString().trim().length() > 0) ? pubUtils
                .getInt(fstGiftNumEditText.getText().toString().trim()) : 0;
        sndNum = (sndGiftNumEditText.isFocusable() && sndGiftNumEditText.getText().toString().trim().length() > 0) ? pubUtils
                .getInt(sndGiftNumEditText.getText().toString().trim()) : 0;
        smlNum = smlGiftNumEditText.getText().toString().trim().length() > 0 ? pubUtils
                .getdouble(smlGiftNumEditText.getText().toString().trim()) : 0;
        // 销售数量加赠品数量，totalNum 只保留销售数量
        return totalNum + (fstNum * fstPackgene + sndNum * sndPackgene
                + smlNum);
    }

    /**
     * CustomDatePicker callback. It keeps only the part before the first space, dropping the time,
     * and writes it to the field that dateMark points at.
     */
    @Override
    public void handle(String time) {
        if (dateMark == 0) {
            etProduct.setText(time.split(" ")[0]);
        } else {
            etGiftProduct.setText(time.split(" ")[0]);
        }
    }

    private void reset() {
    }
}
