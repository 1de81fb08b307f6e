/*
 * Edits the quantity, unit prices, memo and two production dates of one ware line, then writes it
 * into the local tmp_possale table as a pair of rows, billtype 554 and billtype 553, and reports
 * back to the calling activity. onCreate runs initView to bind views and listeners, then
 * getIntentData to fill them from intent extras and SQLite and to work out the available stock in
 * stockNum. Any edit to a quantity field recomputes the small-unit quantity and the total through
 * calcTotalsale. Saving goes through savetoLocalandistrue, which checks stock, looks for a
 * matching line and either calls addWare directly or lets a dialog choose repeat, merge or
 * replace. Fields such as stockNum, dateMark, rtnValue and inseID are shared between these steps
 * and their callbacks.
 */
package com.midalor.androidversion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.LogUtil;
import com.midalor.androidversion.view.CustomDatePicker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements CustomDatePicker.ResultHandler so that a date picker opened here reports the chosen
 * value back through handle.
 */
public class EditSameChangeWareActivity extends Activity implements CustomDatePicker.ResultHandler {

    // 整件
    private EditText fstSaleNumEditText;
    private TextView fstUnitTextView;
    private TextView fstPricePerUnitTextView;
    private EditText fstSalePriceEditText;
    // 中包
    private EditText sndSaleNumEditText;
    private TextView sndUnitTextView;
    private TextView sndPricePerUnitTextView;
    private EditText sndSalePriceEditText;
    // 散品
    private EditText smlSaleNumEditText;
    private TextView smlUnitTextView;
    private TextView smlPricePerUnitTextView;
    private EditText smlSalePriceEditText;
    // 合计
    private TextView tvSmlNum, tvWareSmlUnit, tvWareBar;
    private TextView totalMoneyTextView;
    private TextView remainStockNumTextView;

    private TextView wareNameTextView;
    private TextView wareSpecTextView;
    private EditText wareMemoEditText;
    // 换出商品;换入商品
    private EditText etChangeOutProduct, etChangeInProduct;
    private LinearLayout llFstNum, llSndNum;
    private LinearLayout llChangeOutProduct, llChangeInProduct;
    //保存
    private Button backButton;
    private Button saveButton;
    private Button save2Button;
    private Button btnDelete;


    private String fstUnit;
    private String sndUnit;
    private String smlUnit;

    /**
     * Number of smallest units in one first-level unit. It defaults to 1 and is replaced by the
     * "fstpackgene" extra. Each quantity sum multiplies the first-level count by it.
     */
    private double fstPackgene = 1;
    /**
     * Number of smallest units in one second-level unit. It is used the same way as fstPackgene
     * and also turns the small-unit price into the second-level price.
     */
    private double sndPackgene = 1;
    /**
     * Set once from the intent and copied into the normalsmlsale column of every row that addWare
     * writes.
     */
    private double normalSmlSaleprice = 0.0; // 原始的小单位售价
    private String productdate = "";
    protected Double price;
    // 传送过来的信息
    private String WareIDString;
    private String ctmIDString;
    private String ctmNameString;
    private String wareCodeString;
    /**
     * Bill type from the intent. It is sent back in each result intent, and the values 5, 51 and 2
     * change what the stock text shows.
     */
    private int currBillType;
    /**
     * The value 25 switches the stock source in getIntentData, the storehouse rules in addWare and
     * whether the combination stock step runs.
     */
    private int saleorder;
    private String tag = "EditWare2";
    private CrashApplication publicValues;
    /**
     * Save outcome shared by savetoLocalandistrue, stockIsRight and saveSaleDataToSqlite. When it
     * is true, the activity finishes.
     */
    boolean rtnValue = false;
    private Boolean newWareBoolean = true;
    private boolean isNew = true;
    /**
     * Size code from the intent. Rows with the same ware but a different size code count as
     * another line in the duplicate check and in the deletes.
     */
    private String sizecode = "";
    /**
     * When greater than zero, setProduct shows the two production-date fields. Otherwise it hides
     * them, and the saved productdate stays empty.
     */
    private int availabledays;//保质期时效
    /**
     * Available stock in smallest units, compared with the total quantity in stockIsRight.
     * getIntentData sets it, and the combination branches may raise or lower it. Picking a batch
     * in choseProductDate overwrites it.
     */
    private double stockNum = 0;// 库存
    private double stockNum1 = 0;

    private TextView titleTextView;

    /**
     * Passed through unchanged into the chosebillno column.
     */
    private String chosedSaleOrderBillNoString;
    /**
     * Total quantity in smallest units: first count × fstPackgene + second count × sndPackgene +
     * small count. It is refreshed on every quantity edit.
     */
    private double smlNumber = 0;
    /**
     * Result of permission "148". When true, addWare stores the barcode of the unit level that has
     * a non-zero quantity instead of the resolved barcode.
     */
    private boolean isFstBar = false;
    /**
     * Prices used by the save. currSndSale is only overwritten when its field is non-empty, so
     * otherwise it keeps its earlier value, starting at 0.
     */
    private double  currFstSale = 0;
    private  double currSndSale = 0;
    private double currSmlSale = 0;
    /**
     * Set to 1 when a save path has written or deleted rows. When it is greater than zero,
     * rtnValue becomes true at the end of savetoLocalandistrue. Nothing shown resets it.
     */
    private long inseID  = 0 ;
    /**
     * Small-unit price from the "smlsale" extra, defaulting to 1. The second-level price is
     * derived from it.
     */
    private double smlsale;
    private CustomDatePicker customDatePicker1;//日期选择器
    /**
     * Barcode resolved in getIntentData: the customer-specific code when one is set, else the ware
     * barcode. It is the fallback whenever a unit-level barcode is empty.
     */
    private String wareBarcodeString = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the custom-title feature to be requested before setContentView.
        // setFeatureInt can only apply the title layout after the content is set.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_edit_same_change_ware);
        getWindow().setFeatureInt(
                Window.FEATURE_CUSTOM_TITLE,
                R.layout.title01);
        MobileApplication.getInstance().addActivity(this);
        publicValues = (CrashApplication) getApplication();


        // Read once, before the views are filled, so addWare can use it later without another
        // lookup.
        isFstBar = pubUtils.getPermission(this.getApplicationContext(), "148", publicValues);
        // initView must run first because getIntentData writes into the views it binds. The order
        // also matters for the quantity fields: the text watchers are already attached when
        // getIntentData sets those fields.
        initView();
        getIntentData();

    }

    /**
     * 获取意图传递的数值
     * 1、商品名称、规格、库存、金额
     * 2、价格、零售价
     * 3、数量
     * 4、备注
     * 5.从意图传递过来的并且需要进行保存的数值
     * 商品编号、商品类型、仓库、价格、单位、数量、金额
     */
    @SuppressLint("SetTextI18n")
    private void getIntentData() {
        Intent intent = getIntent();
        wareCodeString = intent.getStringExtra("warecode");
        currBillType = intent.getIntExtra("billtype", 0);
        saleorder = intent.getIntExtra("saleorder", 0);
        productdate =intent.getStringExtra("productdate");
        WareIDString = intent.getStringExtra("wareid");
        sizecode = intent.getStringExtra("sizecode");
        // Loaded before setProduct is called below, because setProduct decides from it whether the
        // date fields are shown.
        availabledays = pubUtils.sltGetFieldAsInteger(this.getApplicationContext(), "wareinfo", "availabledays", "id = ?",
                new String[]{WareIDString});
        ctmIDString = intent.getStringExtra("ctmid");
        SQLiteDatabase barDb = DatabaseManager.getInstance().openDatabase();
        Cursor barCursor = null;
        try {
            // The left join keeps the ware row even when this customer has no customer_ware entry.
            // In that case c_warecode is null, ifnull turns it into '', and the ware's ibarcode is
            // used.
            barCursor = barDb.rawQuery("select case when length(ifnull(c_warecode,''))=0 then ibarcode else c_warecode end ibarcode " +
                            "from wareinfo w left join " +
                            "(select c_warecode,wareid from customer_ware where customerid = ?)" +
                            "c on w.id = c.wareid " +
                            "where id = ?",
                    new String[]{String.valueOf(ctmIDString), String.valueOf(WareIDString)});
            // If there is no row or the value is null, the barcode falls back to an empty string,
            // so later setText and insert calls never get null.
            if (barCursor.moveToFirst() && barCursor.getString(0) != null) {
                wareBarcodeString = barCursor.getString(0);
            } else {
                wareBarcodeString = "";
            }
        } finally {
            if (barCursor != null) {
                barCursor.close();
            }
            // Every openDatabase in this class is paired with a closeDatabase on each path. The
            // finally block keeps that pairing even when the query throws.
            DatabaseManager.getInstance().closeDatabase();
        }
        tvWareBar.setText(wareBarcodeString);
        ctmNameString = intent.getStringExtra("ctmname");
        // Must come after availabledays is loaded and after initView has bound the date fields and
        // their rows.
        setProduct(intent);
        wareNameTextView.setText(intent.getStringExtra("warename"));
        wareSpecTextView.setText(intent.getStringExtra("warespec"));
        // The stock text ends up hidden in these cases. With "614" granted, it is hidden when
        // billtype is 5 or 51, or when it is sale order 25 and the order store differs from the
        // local store; "612" makes no difference then. Without "614", it is hidden unless "612" is
        // granted.
        if (pubUtils.getPermission(this.getApplicationContext(), "612",
                publicValues)) {
            if (pubUtils.getPermission(this.getApplicationContext(), "614",
                    publicValues)) {
                if (currBillType == 5 || currBillType == 51
                        || (saleorder == 25 && !publicValues.getSaleOrderStoreID1().equals(publicValues.getLocalStoreID()))) {
                    remainStockNumTextView.setVisibility(View.GONE);
                }
            }
        } else {
            if (pubUtils.getPermission(this.getApplicationContext(), "614",
                    publicValues)) {
                if (currBillType == 5 || currBillType == 51
                        || (saleorder == 25 && !publicValues.getSaleOrderStoreID1().equals(publicValues.getLocalStoreID()))) {
                    remainStockNumTextView.setVisibility(View.GONE);
                }
            } else {
                remainStockNumTextView.setVisibility(View.GONE);
            }
        }


        // The stock text is only replaced when the extra is non-empty. Otherwise it keeps whatever
        // the layout holds.
        if (!TextUtils.isEmpty(intent.getStringExtra("stocknum"))) {

            remainStockNumTextView.setText(intent.getStringExtra("stocknum"));
        }

        // A missing extra leaves a packing factor of 1, so that level counts the same as one small
        // unit.
        fstPackgene = intent.getDoubleExtra("fstpackgene", 1);
        sndPackgene = intent.getDoubleExtra("sndpackgene", 1);
        normalSmlSaleprice = intent.getDoubleExtra("normalsmlsale", 0);
        fstUnit = intent.getStringExtra("fstunit");
        // Shown rounded to 4 decimals. The first-level price below is shown rounded to 2.
        smlsale = intent.getDoubleExtra("smlsale", 1);
        smlSalePriceEditText.setText(pubUtils.round(smlsale, 4) + "");
        sndUnit = intent.getStringExtra("sndunit");
        smlUnit = intent.getStringExtra("smlunit");
        // A missing or empty small unit is shown as "个", so the price label never reads "元/null".
        if ((smlUnit == null) || smlUnit.equals("")) {
            smlUnit = "个";
        }
        smlUnitTextView.setText(smlUnit);
        smlPricePerUnitTextView.setText("元/" + smlUnit);
        // 获取传递过来的单位和价格

        if (fstUnit == null || fstUnit.equals("")) {
            fstSalePriceEditText.setVisibility(View.GONE);
            fstPricePerUnitTextView.setVisibility(View.GONE);
            llFstNum.setVisibility(View.GONE);
        } else {
            fstUnitTextView.setText(fstUnit);
            fstPricePerUnitTextView.setText("元/" + fstUnit);
            fstSalePriceEditText.setText(pubUtils.round(intent.getDoubleExtra("fstsale", 0), 2) + "");
        }
        if (sndUnit == null || sndUnit.equals("")) {
            sndSalePriceEditText.setVisibility(View.GONE);
            sndPricePerUnitTextView.setVisibility(View.GONE);
            llSndNum.setVisibility(View.GONE);
        } else {
            sndUnitTextView.setText(sndUnit);
            sndPricePerUnitTextView.setText("元/" + sndUnit);
            // The second-level price is derived rather than taken from an extra. For example,
            // smlsale 2.5 × sndPackgene 6 = 15.0, rounded to 2 places.
            double sndsale = smlsale * sndPackgene;
            sndsale = pubUtils.round(sndsale, 2);
            sndSalePriceEditText.setText(String.valueOf(sndsale));
        }
        wareMemoEditText.setText(intent.getStringExtra("detailmemo") == null ? "":intent.getStringExtra("detailmemo"));
        totalMoneyTextView.setText(pubUtils.round(intent.getDoubleExtra("totalsale", 0),2)+"");

        chosedSaleOrderBillNoString = intent.getStringExtra("chosebillno");

        String fstnumberString = intent.getStringExtra("fstnumber");
        LogUtil.e("fstnumber-"+fstnumberString);
        String fstnumString = fstnumberString.substring(0, fstnumberString.indexOf('.'));
        String sub = fstnumberString.substring(fstnumberString.indexOf('.')+1);
        String sndnumString = sub.substring(0, sub.indexOf('.'));
        String smlnumString = sub.substring(sub.indexOf('.') + 1);
        // Zero parts are left blank rather than shown as "0". Only focusable fields are filled.
        if (fstSaleNumEditText.isFocusable() && !fstnumString.equals("0")) {
            fstSaleNumEditText.setText(fstnumString);
        }
        if (sndSaleNumEditText.isFocusable() && !sndnumString.equals("0")) {
            sndSaleNumEditText.setText(sndnumString);
        }
        if (smlSaleNumEditText.isFocusable() && !smlnumString.equals("0")) {
            smlSaleNumEditText.setText(smlnumString);
        }
        // For example, parts "2", "1", "3" with packing factors 24 and 6 give 2×24 + 1×6 + 3 = 57
        // small units. The result is shown in the total-quantity text.
        smlNumber = getSmlNum(fstnumString, sndnumString, smlnumString, fstPackgene, sndPackgene);
        tvSmlNum.setText(pubUtils.subZeroAndDot(smlNumber + ""));
        tvWareSmlUnit.setText(smlUnit);
        // Bundle.getDouble returns the default when the extra is missing or stored as a String. So
        // a string-typed "smlstore" falls through to the string branch below.
        if (saleorder == 25
                && intent.getDoubleExtra("smlstore", 0.0) != 0) {
            stockNum = intent.getDoubleExtra("smlstore", 0.0);
        } else {
            if (intent.getStringExtra("smlstore") != null) {
                stockNum = pubUtils.getdouble(intent
                        .getStringExtra("smlstore"));
            } else {
                // When no stock extra is passed, sale order 25 reads the ware's mainStocknum.
                // Other orders sum warebatchtime stock for the chosen production date.
                if (saleorder == 25) {
                    stockNum = pubUtils.sltGetFieldAsDouble(
                            this.getApplicationContext(), "wareinfo",
                            "mainStocknum", "id= ?",
                            new String[]{WareIDString});
                } else {
                    // The dated sum is used only when a batch row exists for that exact date.
                    // Otherwise the sum for rows whose productdate equals '' is used.
                    if (productdate != null && !productdate.equals("")
                            && pubUtils.sltGetFieldAsInteger(
                            this.getApplicationContext(), "warebatchtime", "count(wareid)",
                            "wareid = ? and productdate = ?",
                            new String[]{WareIDString,productdate}) != 0) {
                        stockNum = pubUtils
                                .sltGetFieldAsDouble(
                                        this.getApplicationContext(),
                                        "(select wareid,productdate,sum(stock_num) as stocknum from warebatchtime group by wareid,productdate)",
                                        "stocknum", "wareid= ? and productdate = ?",
                                        new String[]{WareIDString, productdate});
                    } else {
                        stockNum = pubUtils
                                .sltGetFieldAsDouble(
                                        this.getApplicationContext(),
                                        "(select wareid,sum(stock_num) as stocknum,productdate from warebatchtime group by wareid,productdate)",
                                        "stocknum", "wareid= ? and productdate = ?",
                                        new String[]{WareIDString,""});
                    }
                }
            }
        }
        // Only outside sale order 25 is stock adjusted by the ware's combinationsplit_mark. Each
        // case closes the database in its finally block, and the default case closes it directly,
        // so the open here is always released.
        if (saleorder != 25) {
            int combinedType = 0;

            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();


            Cursor cursor = db.rawQuery("select combinationsplit_mark from wareinfo where id = ?", new String[]{String.valueOf(WareIDString)});
            cursor.moveToFirst();
            combinedType = cursor.getInt(0);
            cursor.close();
            switch (combinedType) {
                // Mark 1 adds how many whole sets the component stock allows: the minimum over
                // components of component stock / d_smlnumber. For example, components with 10 in
                // stock needing 2, and 9 in stock needing 3, give min(5, 3) = 3.
                case 1:
                    Cursor cs = null;
                    try {
                        String sql = "select min(stocknum/d_smlnumber) from " +
                                "(select sum(stock_num) stocknum,wareid id from warebatchtime where id in (select d_wareid from ware_combinationsplit where m_wareid = ?) group by id)w " +
                                "left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = ?";
                        cs = db.rawQuery(sql, new String[]{String.valueOf(WareIDString), String.valueOf(WareIDString)});
                        if (cs.moveToFirst()) {
                            stockNum += cs.getDouble(0);
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cs != null) {
                            cs.close();
                        }
                        DatabaseManager.getInstance().closeDatabase();
                    }
                    break;
                // Mark 2 adds the sum of those per-component ratios instead of their minimum. With
                // the same numbers it would add 5 + 3 = 8.
                case 2:
                    Cursor cs2 = null;
                    try {
                        String sql2 = "select sum(stocknum/d_smlnumber) from " +
                                "(select sum(stock_num) stocknum,wareid id from warebatchtime where id in (select d_wareid from ware_combinationsplit where m_wareid = ?) group by id)w " +
                                "left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = ?";
                        cs2 = db.rawQuery(sql2, new String[]{String.valueOf(WareIDString), String.valueOf(WareIDString)});
                        if (cs2.moveToFirst()) {
                            stockNum += cs2.getDouble(0);
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cs2 != null) {
                            cs2.close();
                        }
                        DatabaseManager.getInstance().closeDatabase();
                    }
                    break;
                // Mark 3 looks up the parent ware for which this ware is a component with
                // combination_split = 2. It takes the parent's batch stock minus its net pending
                // quantity in tmp_possale for the local store; rows of billtype 1 or 12 count
                // negatively in that net.
                case 3:
                    Cursor cs3 = null;
                    Cursor stockCs3 = null;
                    try {
                        cs3 = db.rawQuery("select m_wareid,d_smlnumber from ware_combinationsplit where combination_split = 2 and d_wareid = ?", new String[]{String.valueOf(WareIDString)});
                        if (cs3.moveToFirst()) {
                            int mwareid = cs3.getInt(0);
                            double specialsmlnumber = cs3.getDouble(1);
                            stockCs3 = db.rawQuery("select stocknum,ifnull(t.smlnumber,0) from " +
                                    "(select sum(stock_num) stocknum,wareid id from  warebatchtime group by id) w " +
                                    "left join (select sum(case when billtype in(1,12) then -1  else 1 end *smlnumber) smlnumber,wareid from tmp_possale where storehouseid = " + publicValues.getLocalStoreID() + " and wareid = " + mwareid + ") t on w.id = t.wareid " +
                                    " where id = " + mwareid
                                    , null);
                            if (stockCs3.moveToFirst()) {
                                // Only a positive remainder adds stock, scaled by d_smlnumber. For
                                // example, parent stock 10 minus pending 4 gives 6, and 6 × 12
                                // adds 72 small units.
                                double extra = pubUtils.round(stockCs3.getDouble(0) - stockCs3.getDouble(1), 2);
                                if (extra > 0) {
                                    stockNum += extra * specialsmlnumber;
                                }
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cs3 != null) {
                            cs3.close();
                        }
                        if (stockCs3 != null) {
                            stockCs3.close();
                        }
                        DatabaseManager.getInstance().closeDatabase();
                    }
                    break;
                // Mark 4 does the same lookup for a parent with combination_split = 1. It applies
                // the remainder only when it is negative, so this case can only lower stockNum.
                case 4:
                    Cursor cs4 = null;
                    Cursor stockCs4 = null;
                    try {
                        cs4 = db.rawQuery("select m_wareid,d_smlnumber from ware_combinationsplit where combination_split = 1 and d_wareid = ?", new String[]{String.valueOf(WareIDString)});
                        if (cs4.moveToFirst()) {
                            int mwareid = cs4.getInt(0);
                            double specialsmlnumber = cs4.getDouble(1);
                            stockCs4 = db.rawQuery("select stocknum,t.smlnumber from (select sum(stock_num) stocknum,wareid id from  warebatchtime group by id) w " +
                                    "left join (select sum(case when billtype in(1,12) then -1  else 1 end *smlnumber) smlnumber,wareid from tmp_possale where storehouseid = " + publicValues.getLocalStoreID() + " and wareid = " + mwareid + ") t on w.id = t.wareid " +
                                    " where id = " + mwareid
                                    , null);
                            if (stockCs4.moveToFirst()) {
                                double extra = pubUtils.round(stockCs4.getDouble(0) - stockCs4.getDouble(1), 2);
                                if (extra < 0) {
                                    stockNum += extra * specialsmlnumber;
                                }
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cs4 != null) {
                            cs4.close();
                        }
                        if (stockCs4 != null) {
                            stockCs4.close();
                        }
                        DatabaseManager.getInstance().closeDatabase();
                    }
                    break;
                default:
                    DatabaseManager.getInstance().closeDatabase();
                    break;
            }
        }

    }

    /**
     * Binds every view and attaches the listeners. The quantity watchers, save, back and delete
     * handlers all read fields that getIntentData fills later.
     */
    private void initView() {
        llChangeOutProduct = (LinearLayout) findViewById(R.id.ll_product);
        llChangeInProduct = (LinearLayout) findViewById(R.id.ll_product_gift);
        llFstNum = (LinearLayout) findViewById(R.id.llFstSaleNum);
        llSndNum = (LinearLayout) findViewById(R.id.llSndSaleNum);
        etChangeInProduct = (EditText) findViewById(R.id.et_changein_product);
        etChangeOutProduct = (EditText) findViewById(R.id.et_changeout_product);
        tvSmlNum = (TextView) findViewById(R.id.tvSmlNum);
        tvWareSmlUnit = (TextView) findViewById(R.id.tvWareSmlUnit);
        tvWareBar = (TextView) findViewById(R.id.tvWareBar);
        titleTextView = (TextView) findViewById(R.id.header_text);
        titleTextView.setText("商品编辑");
        backButton = (Button) findViewById(R.id.header_left_tv);
        saveButton = (Button) findViewById(R.id.header_right_tv);
        save2Button = (Button) findViewById(R.id.btnSave);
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
        totalMoneyTextView = (TextView) findViewById(R.id.tvTotalMoney);
        wareMemoEditText = (EditText) findViewById(R.id.etWareMemo);

        fstSaleNumEditText.addTextChangedListener(textWatcher);
        sndSaleNumEditText.addTextChangedListener(textWatcher);
        smlSaleNumEditText.addTextChangedListener(textWatcher);
        // The footer save button and the title-bar save button run the same save with the current
        // bill type.
        save2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveSaleDataToSqlite(currBillType);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSaleDataToSqlite(currBillType);
            }
        });
        // Back closes the activity without setting a result.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        btnDelete = (Button) findViewById(R.id.btnDel);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete removes every tmp_possale row for this ware and size code, whatever its
                // billtype. It returns RESULT_OK, whereas the save paths return code 0, the value
                // of RESULT_CANCELED.
                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                db.delete("tmp_possale", "wareid=? and sizecode=?", new String[]{WareIDString,sizecode});
                Intent intent =new Intent();
                intent.putExtra("wareid",WareIDString);
                intent.putExtra("billtype",currBillType);
                setResult(RESULT_OK,intent);
                DatabaseManager.getInstance().closeDatabase();
                finish();
            }
        });
    }

    /**
     * Only afterTextChanged acts, so the total is recomputed once the edit is applied to the
     * field.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            calcTotalsale();
        }
    };
    /**
     * Recomputes smlNumber and the total money from the current field text. A blank or non-numeric
     * price counts as 0, a blank quantity counts as "0", and a quantity that fails to parse stays
     * 0, so typing never throws here.
     */
    @SuppressLint("SetTextI18n")
    private void calcTotalsale() {
        double fstsale = 0;
        double smlsale = 0;
        double sndsale = 0;
        if (fstSalePriceEditText.getText().toString().trim().length() > 0
                && pubUtils.isNumeric(fstSalePriceEditText.getText()
                .toString().trim()))
            fstsale = pubUtils.getdouble(fstSalePriceEditText.getText()
                    .toString().trim());
        if (smlSalePriceEditText.getText().toString().trim().length() > 0
                && pubUtils.isNumeric(smlSalePriceEditText.getText()
                .toString().trim()))
            smlsale = pubUtils.getdouble(smlSalePriceEditText.getText()
                    .toString().trim());
        if (sndSalePriceEditText.getText().toString().trim().length() > 0
                && pubUtils.isNumeric(sndSalePriceEditText.getText()
                .toString().trim()))
            sndsale = pubUtils.getdouble(sndSalePriceEditText.getText()
                    .toString().trim());
        // The first and second counts are parsed as integers and the small count as a double. For
        // example, "1.5" in the first field fails getInt and counts as 0.
        String fstnum = fstSaleNumEditText.getText().toString().trim().length() > 0 ? fstSaleNumEditText.getText()
                .toString().trim() : "0";
        String sndnum = sndSaleNumEditText.getText().toString().trim().length() > 0 ? sndSaleNumEditText.getText()
                .toString().trim() : "0";
        String smlnum = smlSaleNumEditText.getText().toString().trim().length() > 0 ? smlSaleNumEditText.getText()
                .toString().trim() : "0";
        int ifstnum = 0;
        int isndnum = 0;
        double dsmlnum = 0;
        try {
            ifstnum = pubUtils.getInt(fstnum);
        } catch (Exception e) {
        }
        try {
            isndnum = pubUtils.getInt(sndnum);
        } catch (Exception e) {
        }
        try {
            dsmlnum = pubUtils.getdouble(smlnum);
        } catch (Exception e) {
        }

        // For example, 2 first-level × 24 + 1 second-level × 6 + 3 small = 57. That small-unit
        // total, the packing factors and all three prices go to CalcTotalSale.
        smlNumber = ifstnum * fstPackgene + isndnum * sndPackgene + dsmlnum;
        double totalsale = pubUtils.CalcTotalSale(smlNumber, fstPackgene, sndPackgene, fstsale, sndsale,
                smlsale);
        tvSmlNum.setText(pubUtils.subZeroAndDot(smlNumber + ""));
        totalMoneyTextView.setText(pubUtils.getdouble(totalsale + "") + "");
    }

    /**
     * savetoLocalandistrue may itself finish or return early with rtnValue still false; the
     * activity then stays open for corrections.
     */
    private void saveSaleDataToSqlite(int billType) {
        savetoLocalandistrue(billType);
        if (rtnValue == true) {
            finish();
        }
    }

    private void setProduct(Intent intent) {
        // The date fields are only used for wares with a positive availabledays. The change-out
        // field offers stocked batch dates, and the change-in field always offers a free date
        // picker.
        if (availabledays > 0) {
            etChangeOutProduct.setText(productdate);
            etChangeInProduct.setText(intent.getStringExtra("giftproduct"));
            etChangeOutProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dateMark tells handle and the batch-list click which of the two fields to
                    // fill.
                    dateMark =0;
                    ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
                    // Lists each production date of this ware whose summed stock is non-zero. Each
                    // entry holds a display quantity and the raw small-unit quantity that later
                    // becomes stockNum.
                    Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select ifnull(productdate,''),sum(stock_num) from warebatchtime where  wareid = ? and stock_num <> 0 group by wareid,productdate", new String[]{String.valueOf(WareIDString)});
                    boolean hasEmpty = true;
                    if (cursor.getCount() > 0) {
                        hasEmpty=false;
                        HashMap map;
                        while (cursor.moveToNext()) {
                            map =new HashMap<String, String>();
                            map.put("productdate", cursor.getString(0));
                            map.put("stocknum", pubUtils.getDesNum(cursor.getDouble(1), fstPackgene,sndPackgene,fstUnit,sndUnit,smlUnit,0));
                            map.put("smlnumber", String.valueOf(cursor.getDouble(1)));
                            mList.add(map);
                        }
                    }
                    DatabaseManager.getInstance().closeDatabase();
                    cursor.close();
                    // With no stocked batch, any date can be picked in a calendar from the start
                    // date up to now instead of a list.
                    if (hasEmpty) {
                        customDatePicker1 = new CustomDatePicker(EditSameChangeWareActivity.this, EditSameChangeWareActivity.this,"2000-01-01 00:00", pubUtils.getCurrTime("yyyy-MM-dd HH:mm"));
                        customDatePicker1.showSpecificTime(false);
                        customDatePicker1.setIsLoop(false);
                        customDatePicker1.show(etChangeOutProduct.getText().toString());
                    }else{
                        choseProductDate(mList);
                    }
                }
            });
            etChangeInProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The change-in date is always picked freely, from the same range as the
                    // change-out calendar.
                    dateMark =1;
                    String currTime = pubUtils.getCurrTime("yyyy-MM-dd HH:mm");
                    customDatePicker1 = new CustomDatePicker(EditSameChangeWareActivity.this, EditSameChangeWareActivity.this, "2000-01-01 00:00", currTime);
                    customDatePicker1.showSpecificTime(false);
                    customDatePicker1.setIsLoop(false);
                    customDatePicker1.show(etChangeInProduct.getText().toString());
                }
            });
        } else {
            // Hidden date fields keep empty text, so both saved rows get an empty productdate.
            llChangeOutProduct.setVisibility(View.GONE);
            llChangeInProduct.setVisibility(View.GONE);
        }
    }

    /**
     * 保存编辑的商品
     *
     * @param billType
     */
    public void savetoLocalandistrue(int billType) {
        // A price that fails to parse shows a toast and stops the save before anything is written.
        // rtnValue keeps its earlier value.
        try {
            currSmlSale = pubUtils
                    .round(pubUtils.getdouble(smlSalePriceEditText
                            .getText().toString()), 4);
        } catch (Exception e) {
            ToastUtil.showShort(this.getApplicationContext(), "请输入正确的售价");
            return;
        }
        // When one first-level unit is a single small unit, or the factor is not positive, the
        // first-level price just mirrors the small-unit price.
        if (fstPackgene <= 0 || fstPackgene == 1) {
            currFstSale = currSmlSale;
        } else {
            currFstSale = pubUtils.round(
                    pubUtils.getdouble(fstSalePriceEditText
                            .getText().toString()), 2);
        }
        if (sndSalePriceEditText.getText().toString().trim().length() > 0) {
            currSndSale = pubUtils.round(
                    pubUtils.getdouble(sndSalePriceEditText.getText()
                            .toString()), 2);
        }
        int fstnum = 0;
        int sndnum = 0;
        // Counts are read only from focusable fields. A non-focusable field contributes 0 even if
        // it shows text.
        if (fstSaleNumEditText.isFocusable()) {
            if (fstSaleNumEditText.getText().toString().trim()
                    .length() > 0) {
                fstnum = pubUtils.getInt(fstSaleNumEditText.getText().toString()
                        .trim());
            }
        }
        if (sndSaleNumEditText.isFocusable()) {
            if (sndSaleNumEditText.getText().toString().trim()
                    .length() > 0) {
                sndnum = pubUtils.getInt(sndSaleNumEditText.getText()
                        .toString().trim());
            }
        }
        double smlnum = 0.0;
        // A non-numeric small count aborts with a toast. A numeric one that still fails getdouble
        // silently counts as 0.
        if (smlSaleNumEditText.getText().toString().trim().length() > 0) {
            if (pubUtils.isNumeric(smlSaleNumEditText.getText().toString())) {
                try {
                    smlnum = pubUtils.getdouble(smlSaleNumEditText
                            .getText().toString().trim());
                } catch (Exception e) {
                }
            } else {
                ToastUtil
                        .showShort(this.getApplicationContext(), "请输入正确的数量");
                rtnValue = false;
                return;
            }
        }
        // For example, fstnum 2, sndnum 1, smlnum 3 with factors 24 and 6 give totalnum 57. All
        // stock checks and saved quantities use this small-unit figure.
        double totalnum = ((double)fstnum) * fstPackgene + ((double)sndnum) * sndPackgene + smlnum;// 销售的数量，以小单位为基准
        String packsmlnumString = pubUtils.SmlToFst(totalnum, fstPackgene,
                sndPackgene);
        String packUnitNumberString = pubUtils.FstNumChanToDescNum(packsmlnumString, fstUnit, sndUnit, smlUnit);
        // The stock is converted to unit text only to appear in the shortage toast from
        // stockIsRight.
        String storeString = pubUtils.SmlToFst(stockNum, fstPackgene, sndPackgene);
        String storeUnitString = pubUtils.FstNumChanToDescNum(storeString, fstUnit, sndUnit, smlUnit);
        double totalsale =  pubUtils.CalcTotalSale(totalnum,
                fstPackgene, sndPackgene, currFstSale, currSndSale, currSmlSale);
        // The connection opened here must be closed on every path. This happens in the early
        // return below, in each dialog button or cancel callback, or at the end of the method.
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Stock is checked only when permission "157" is missing. With it, a quantity above
        // stockNum is still saved.
        if (!pubUtils.getPermission(this.getApplicationContext(), "157",
                publicValues)) { // 没有库存也能销售
            rtnValue = stockIsRight(billType, totalnum, storeUnitString);
            if (!rtnValue) {
                DatabaseManager.getInstance().closeDatabase();
                return;
            }
        }
        // A non-zero quantity is saved. A zero quantity instead falls to the else branch, which
        // removes the ware's rows.
        if (totalnum != 0) {
            Cursor cursor = null;
            try {
                // The query looks for a 553 row of this ware under another size code whose date
                // equals the change-in field. It is joined to that line's 554 row with the
                // change-out date, and each match returns the other line's small-unit quantity.
                String sql = "select smlnumber from tmp_possale t left join (" +
                        "select wareid,sizecode from tmp_possale where billtype = " + 554 + " and productdate = ?" +
                        ")w on t.wareid = w.wareid and t.sizecode = w.sizecode " +
                        "where billtype = " + 553 + " and productdate = ? and t.wareid = ? and t.sizecode <> ?";
                cursor = db.rawQuery(sql, new String[]{etChangeOutProduct.getText().toString(),
                        etChangeInProduct.getText().toString(), String.valueOf(WareIDString), String.valueOf(sizecode)});
                LogUtil.e("查询是否重复-" + sql);
                final int count = cursor.getCount();
                if (count > 0 ) {
                    cursor.moveToFirst();
                    final double addSmlnumber = cursor.getDouble(0);

                    // Final copies let the dialog callbacks use the prices as they are now, even
                    // after the fields change.
                    final double finalCurrFstSale = currFstSale;
                    final double finalCurrSmlSale = currSmlSale;

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            EditSameChangeWareActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("温馨提示!")
                            .setMessage("该商品已经添加,请选择操作方式");
                    DialogInterface.OnClickListener repeatClick = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Repeat: flag 0 replaces only this size code's pair and leaves the
                            // other matching line as it is.
                            addWare(finalCurrFstSale, finalCurrSmlSale, totalnum, packsmlnumString, packUnitNumberString, totalsale, db, 0);
                            DatabaseManager.getInstance().closeDatabase();
                            Intent intent = new Intent();
                            intent.putExtra("rtnvalue", "editware");
                            intent.putExtra("billtype", currBillType);
                            setResult(0, intent);
                            finish();
                        }
                    };
                    DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Merge runs only when exactly one match was found. With more, it just
                            // closes and returns without writing.
                            if (count == 1) {
                                double totalNum = addSmlnumber + totalnum;
                                String desNum = pubUtils.getDesNum(totalNum, fstPackgene, sndPackgene, fstUnit, sndUnit, smlUnit, 0);
                                String fstnumber = pubUtils.getDesNum(totalNum, fstPackgene, sndPackgene, fstUnit, sndUnit, smlUnit, 1);
                                LogUtil.e("fstnumber-" + fstnumber);
                                db.beginTransaction();
                                try {
                                    // the edited line's own rows are merged into the other line
                                    db.delete("tmp_possale", "billtype in (?,?) and sizecode = ? and wareid = ?", new String[]{"554","553",sizecode,WareIDString});
                                    // For example, the other line's 10 plus this edit's 57 becomes
                                    // 67 small units. The totalsale of each of its rows grows by
                                    // this edit's total, and both updates share one transaction.
                                    db.execSQL("update tmp_possale set smlnumber = " + (addSmlnumber + totalnum) + ",descnum = ?,fstnumber = ?, totalsale = totalsale+" + totalsale +
                                            " where billtype = " + 553 + " and productdate = ? and wareid = ? and sizecode <> ?",
                                            new Object[]{String.valueOf(desNum), String.valueOf(fstnumber), etChangeInProduct.getText().toString(), String.valueOf(WareIDString), String.valueOf(sizecode)});
                                    db.execSQL("update tmp_possale set smlnumber = " + totalNum + ",descnum = ?,fstnumber = ?, totalsale = totalsale+" + totalsale +
                                            " where billtype = " + 554 + " and productdate = ? and wareid = ? and sizecode <> ?",
                                            new Object[]{String.valueOf(desNum), String.valueOf(fstnumber), etChangeOutProduct.getText().toString(), String.valueOf(WareIDString), String.valueOf(sizecode)});
                                    db.setTransactionSuccessful();
                                } catch (Exception e) {
                                    // On failure endTransaction rolls back the delete and both
                                    // updates, but the activity still closes with the editware
                                    // result.
                                    LogUtil.e("出现了异常-" + e.getMessage());
                                } finally {
                                    db.endTransaction();
                                }
                            }
                            DatabaseManager.getInstance().closeDatabase();
                            Intent intent = new Intent();
                            intent.putExtra("rtnvalue", "editware");
                            intent.putExtra("billtype", currBillType);
                            setResult(0, intent);
                            finish();

                        }
                    };
                    // Replace: flag 1 deletes every 553 and 554 row of this ware, across all size
                    // codes, before inserting the new pair.
                    DialogInterface.OnClickListener neutralClick = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            addWare(finalCurrFstSale, finalCurrSmlSale, totalnum, packsmlnumString, packUnitNumberString, totalsale, db, 1);
                            DatabaseManager.getInstance().closeDatabase();
                            Intent intent = new Intent();
                            intent.putExtra("rtnvalue", "editware");
                            intent.putExtra("billtype", currBillType);
                            setResult(0, intent);
                            finish();
                        }
                    };
                    // Cancelling the dialog only releases the connection. Nothing is written and
                    // the activity stays open.
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            DatabaseManager.getInstance().closeDatabase();
                        }
                    };
                    // The positive button is repeat, the negative button is merge and the neutral
                    // button is replace.
                    alertDialog.setPositiveButton("重复添加", repeatClick).setNegativeButton("合并添加", okClick).setNeutralButton("替换", neutralClick).setCancelable(true).setOnCancelListener(cancelListener).create().show();
                    // 由对话框的按钮完成保存
                    return;
                }else{
                    // With no matching line, the pair is written straight away with flag 0 and the
                    // save is marked as done.
                    addWare(currFstSale, currSmlSale, totalnum, packsmlnumString, packUnitNumberString, totalsale, db, 0);
                    inseID = 1;
                }
            } catch (Exception e) {
                // A failure here leaves inseID at its earlier value, so the activity closes only
                // if an earlier save had set it.
                LogUtil.e("发生异常--" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        } else {
            // 商品的数量为空
            if (!newWareBoolean) {
                Toast.makeText(this.getApplicationContext(),
                        "还未填写数量，不能保存", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // A zero quantity on this path deletes every 553 and 554 row of the ware and
                // counts as a successful save.
                db.delete("tmp_possale", "billtype in (?,?) and wareid = ?", new String[]{"554","553",WareIDString});
                inseID = 1;
            }
        }

        DatabaseManager.getInstance().closeDatabase();
        // inseID is only ever set to 1, so once one save has succeeded every later pass also
        // reports success.
        if (inseID > 0) {
            rtnValue = true;
        }

        if (rtnValue) {
            Intent intent = new Intent();
            intent.putExtra("rtnvalue", "editware");
            intent.putExtra("billtype", currBillType);
            setResult(0, intent);
            finish();
        }
    }

    /**
     * Builds one ContentValues row and writes it twice in a single transaction: first as billtype
     * 554 with the change-out date, then as 553 with the change-in date. flag 0 first deletes only
     * this size code's pair, while any other flag deletes the ware's pairs for all size codes.
     */
    private void addWare(double fstSale, double smlSale, double totalnum, String packsmlnumString,
                         String packUnitNumberString, double totalsale, SQLiteDatabase db, int flag){

        // 下面是将商品的信息保存到待提交数据表中
        ContentValues cv = new ContentValues();
        // For sale order 25, the first non-zero of saleOrderStoreID1 and saleOrderStoreID is used,
        // falling back to the main store. Otherwise the local store is used.
        if (saleorder == 25) {
            Integer integer = publicValues.getSaleOrderStoreID1().intValue() == 0 ? (publicValues.getSaleOrderStoreID().intValue() == 0 ? publicValues.getMainStoreID() : publicValues.getSaleOrderStoreID())
                    : publicValues.getSaleOrderStoreID1();
            cv.put("storehouseid", integer);
        } else {
            cv.put("storehouseid", publicValues.getLocalStoreID());
        }
        cv.put("buyer", publicValues.getBuyerID());
        cv.put("rtnstorehouseid", publicValues.getLocalStoreID());
        cv.put("warename", wareNameTextView.getText().toString());
        cv.put("customerid", ctmIDString);
        cv.put("customername", ctmNameString);
        cv.put("flowno", publicValues.getFlowNo());
        cv.put("machineno", publicValues.getTerminalNo());
        cv.put("wareid", WareIDString);
        cv.put("warecode", wareCodeString);
        // With permission "148", the barcode follows the largest unit with a non-zero count:
        // first, then second, then the single-unit barcode. An empty unit barcode falls back to
        // wareBarcodeString.
        if (isFstBar) {
            if (pubUtils.getInt(fstSaleNumEditText.getText().toString()) > 0) {
                String warebarcode = pubUtils.sltGetFieldAsString(db, "wareinfo", "fstibarcode", "id = ?", new String[]{String.valueOf(WareIDString)});
                cv.put("warebarcode", TextUtils.isEmpty(warebarcode)?wareBarcodeString:warebarcode);
            } else if (pubUtils.getInt(sndSaleNumEditText.getText().toString()) > 0) {
                String warebarcode = pubUtils.sltGetFieldAsString(db, "wareinfo", "sndibarcode", "id = ?", new String[]{String.valueOf(WareIDString)});
                cv.put("warebarcode", TextUtils.isEmpty(warebarcode)?wareBarcodeString:warebarcode);
            } else {
                String warebarcode = pubUtils.sltGetFieldAsString(db, "wareinfo", "sglibarcode", "id = ?", new String[]{String.valueOf(WareIDString)});
                cv.put("warebarcode", TextUtils.isEmpty(warebarcode)?wareBarcodeString:warebarcode);
            }
        } else {
            cv.put("warebarcode", wareBarcodeString);
        }
        cv.put("wareunit", smlUnit);
        cv.put("warespec", wareSpecTextView.getText().toString());
        cv.put("fstpackgene", fstPackgene);
        cv.put("sndpackgene", sndPackgene);
        cv.put("fstsale", fstSale);
        cv.put("smlsale", smlSale);
        // The packed quantity string is saved as fstnumber. getIntentData later reads a
        // "fstnumber" extra in first.second.small form.
        cv.put("fstnumber", packsmlnumString);
        // 小单位数量
        cv.put("smlnumber", pubUtils.round(totalnum, 4));
        cv.put("totalsale", totalsale);
        cv.put("descnum", packUnitNumberString);
        // 添加原始数据
        cv.put("normalsmlsale", normalSmlSaleprice);
        // 添加商品备注信息

        cv.put("DetailMemo", wareMemoEditText.getText().toString());
        cv.put("rtncause", 0);
        cv.put("sizecode", sizecode);
        cv.put("chosebillno", chosedSaleOrderBillNoString);
        cv.put("fstunit", fstUnit);
        cv.put("sndunit", sndUnit);
        // Stores the stock text as it is currently displayed, not the numeric stockNum.
        cv.put("fststocknum", remainStockNumTextView.getText().toString().trim());
        // 存储商品编号或者颜色尺码的信息
        cv.put("colorcode", "");
        cv.put("colorname", "");
        // 正常销售的时候默认为0
        cv.put("mark", 0);
        cv.put("multipst_billno", "");
        cv.put("multipst_num", 0);
        // The delete and both inserts share one transaction. Any exception is swallowed, and
        // without setTransactionSuccessful endTransaction rolls all three back, so the old rows
        // survive.
        db.beginTransaction();
        try {
            if (flag ==0) {
                db.delete("tmp_possale", "billtype in (?,?) and sizecode = ? and wareid = ?", new String[]{"554","553",sizecode,WareIDString});
           }else {
                db.delete("tmp_possale", "billtype in (?,?) and wareid = ?", new String[]{"554","553",WareIDString});

            }
            //出库
            cv.put("multipst_name", "00002");
            // The same ContentValues is reused for both rows. Only multipst_name, billtype,
            // productdate and possibly storehouseid are overwritten before the second insert.
            cv.put("billtype", 554);
            cv.put("productdate",etChangeOutProduct.getText().toString());
            db.insert("tmp_possale", null, cv);
            //入库
            if (saleorder != 25) {
                cv.put("storehouseid", publicValues.IsSaleRtnStoreIsRtn() ? publicValues.getStnStoreID()
                        : publicValues.getLocalStoreID());
            }
            cv.put("multipst_name", "00001");
            cv.put("billtype", 553);
            cv.put("productdate", etChangeInProduct.getText().toString());
            db.insert("tmp_possale", null, cv);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 判断库存是否够
     *
     * @param billType
     * @param totalSmlNumber 销售总的小单位数量
     */
    private boolean stockIsRight(int billType, double totalSmlNumber, String packUnitNumber) {
        // For example, a total of 57 against a stockNum of 50 shows the shortage toast and returns
        // false. Equal values pass.
        if (totalSmlNumber > stockNum) {
            Toast.makeText(
                    this.getApplicationContext(),
                    "库存不足("
                            + packUnitNumber + ")",
                    Toast.LENGTH_SHORT).show();
            rtnValue = false;
            return rtnValue;
        }
        return true;
    }

    /**
     * 0 while the change-out date is being chosen, 1 for the change-in date.
     */
    private int dateMark;
    /**
     * Shows the stocked batches in a dialog list. Picking one fills a date field and replaces
     * stockNum with that batch's small-unit stock.
     */
    private void choseProductDate(final ArrayList<HashMap<String,String>> mList ) {

        LayoutInflater inflater = LayoutInflater.from(this);
        final View v = inflater.inflate(R.layout.onlylistview, null);
        v.findViewById(R.id.emptyView).setVisibility(View.GONE);
        v.setBackgroundColor(getResources().getColor(R.color.Blue01));
        final ListView wareListView = (ListView) v.findViewById(R.id.id_tree);

        // Maps the three keys of each list entry to the three text views of each row.
        String[] wareListName = {"productdate", "stocknum","smlnumber"};
        int[] wareListId = {R.id.tv_money_report_item_shpname, R.id.tv_money_report_item_totalsale,R.id.tv_money_report_item_shpnum};
        // 商品
        SimpleAdapter wareListAdapter = new SimpleAdapter(
                this.getApplicationContext(), mList, R.layout.money_report_item,
                wareListName, wareListId);
        wareListView.setAdapter(wareListAdapter);

        final AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("请选择生产日期:").setView(v).setCancelable(true).create();

        wareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dateMark == 0) {
                    etChangeOutProduct.setText(mList.get(position).get("productdate"));
                } else {
                    etChangeInProduct.setText(mList.get(position).get("productdate"));
                }
                // The combined or dated stock worked out in getIntentData is replaced by the
                // chosen batch alone. So the next stock check compares against that batch only.
                stockNum = pubUtils.getdouble(mList.get(position).get("smlnumber"));
                // For bill type 2 the displayed stock text is left unchanged, even though stockNum
                // is updated.
                if (currBillType != 2) {
                    remainStockNumTextView.setText(mList.get(position).get("stocknum"));
                }
                dialog.cancel();
            }
        });

        dialog.show();
    }

    @Override
    public void handle(String date1) {
        // Keeps the text before the first space, so a "yyyy-MM-dd HH:mm" result is stored as its
        // date part only.
        if (dateMark == 1) {
            etChangeInProduct.setText(date1.split(" ")[0]);
        } else {
            etChangeOutProduct.setText(date1.split(" ")[0]);
        }
    }

    /**
     * Sums the three counts into small units with BigDecimal. Every count string must parse, or
     * new BigDecimal throws. setScale(2) without a rounding mode throws ArithmeticException when
     * the sum needs more than 2 decimals; for example, a small part of "3.125" throws, while 2×24
     * + 1×6 + 3 returns 57.0.
     */
    private double getSmlNum(String firstunitnumString,
                             String secondnumString, String smlnumString, double fstpackgene2,
                             double sndpackgene2) {
        BigDecimal firstunitnumBigDecimal = new BigDecimal(firstunitnumString);
        // new BigDecimal(double) takes the exact binary value of the factor. Whole-number factors
        // such as 24 convert exactly.
        BigDecimal fstpackgeneBigDecimal = new BigDecimal(fstpackgene2);
        BigDecimal secondnumBigDecimal = new BigDecimal(secondnumString);
        BigDecimal smlnumBigDecimal = new BigDecimal(smlnumString);
        BigDecimal sndpackgeneBigDecimal = new BigDecimal(sndpackgene2);
        return firstunitnumBigDecimal.multiply(fstpackgeneBigDecimal)
                .add(secondnumBigDecimal.multiply(sndpackgeneBigDecimal))
                .add(smlnumBigDecimal).setScale(2).doubleValue();
    }
}
