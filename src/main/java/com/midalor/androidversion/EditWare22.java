/*
 * Edits a list of order entries (SaleOrderInfo items passed in the "data" intent extra) one at a
 * time, lets the user page through them, and finally writes them into the local SQLite tables
 * tmp_possale or tmp_waremove. getRecContents loads the list and calls getdata, which fills the
 * form for the entry at position and derives available stock, price limits and prepayment balance
 * from the database. Quantities and prices are entered in up to three units tied together by
 * fstPackgene and sndPackgene. Text watchers keep the three prices in step and recompute the
 * totals, guarded by the shared isShowing flag. Saving runs saveData, saveSaleDataToSqlite and
 * savetoLocalandistrue, which validates the form and stores it back into saleOrders; saveDataToTmp
 * then writes every entry in one transaction and leaves through myfinish.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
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
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.activity.ScannerActivity;
import com.midalor.androidversion.activity.ZxingScannerActivity;
import com.midalor.androidversion.adapter.ChoseGroupWaresAdapter;
import com.midalor.androidversion.adapter.RtnGoodsAdapter;
import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.LogUtil;
import com.midalor.androidversion.view.CustomDatePicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the CustomDatePicker.ResultHandler for its own pickers, so handle receives each chosen
 * date and writes it to whichever production-date field dateMark selects.
 */
@SuppressLint("ShowToast")
public class EditWare22 extends Activity implements CustomDatePicker.ResultHandler {
    private TextView remainStockNumTextView, tvSmlNum;
    private EditText fstSaleNumEditText, smlSaleNumEditText, fstGiftNumEditText, smlGiftNumEditText, etRtnCause, sndGiftNumEditText, sndSaleNumEditText;
    private TextView tvWareBar, fstUnitTextView, fstGiftUnitTextView, sndGiftUnitTextView, smlGiftUnitTextView, tvWareSmlUnit;
    private TextView sndUnitTextView, smlUnitTextView, sndPricePerUnitTextView, fstPricePerUnitTextView, smlPricePerUnitTextView;
    private EditText fstSalePriceEditText, sndSalePriceEditText, smlSalePriceEditText, wareMemoEditText;
    private ProgressDialog pd;
    private String getWareInfosFromSrvString;
    private ArrayList<SaleOrderInfo> saleOrders;
    /**
     * Index into saleOrders of the entry shown in the form. The navigation buttons and successful
     * saves move it by one, and getdata wraps it to the other end when it runs past either end.
     * savetoLocalandistrue writes back into the entry at this index.
     */
    int position = 0;
    private String[] packgeneStrings, unitStrings, salePriceStrings;
    /**
     * WareIDString is the ware id of the current entry, set by getdata before any query uses it.
     * It is placed directly into the text of several SQL statements below, so those statements
     * only parse when it is a bare number.
     */
    private String WareIDString, ctmNameString, ctmIDString, ctmAndWareIDString = "", wareCodeString, wareBarcodeString = "";
    /**
     * One first unit holds fstPackgene smallest units and one second unit holds sndPackgene;
     * getdata reloads both for each entry. smlNumber is the sale quantity in smallest units and
     * totalGiftNum the gift quantity, kept up to date by calcTotalsale, getGiftNum and
     * savetoLocalandistrue.
     */
    private double fstPackgene = 1.0, sndPackgene = 1.0, normalSmlSaleprice = 0, smlNumber, totalGiftNum;
    /**
     * Smallest-unit price as loaded for the current entry, before any edit. The bill type 2 check
     * in savetoLocalandistrue looks up the prepayment remainder at this price, not at the price
     * currently typed.
     */
    private double smlsale;
    private TextView wareNameTextView, wareSpecTextView, totalMoneyTextView;
    private String fstUnit, sndUnit, smlUnit, outStoreName = "", inStoreName = "", chosedSaleOrderBillNoString, billMemo = "";
    private Button backButton, btnNext, saveButton, save2Button, btnAbove, btnDelete, btnNext1;
    /**
     * dateMark is 0 when a production-date chooser was opened from the sale date field and 1 when
     * it was opened from the gift date field; handle and choseProductDate read it to pick the
     * target field. When billType1 is 88, stock is checked for more bill types.
     */
    private int dateMark, billType1;
    private CheckBox cb_cancel, cb_iscutadv;
    private LinearLayout fstSaleNumLinearLayout, fstGiftNumLinearLayout, smlGiftNumLinearLayout, giftLinearLayout, llPrice, llRtnCause;
    private LinearLayout sndSaleNumLinearLayout, sndGiftNumLinearLayout, detailMemoLinearLayout, smlSaleNumLinearLayout;
    private CrashApplication publicValues;
    /**
     * currBillType is the screen's bill type, read from the first entry and switched between 1 and
     * 12 or between 0 and 21 by the two checkboxes. path decides where myfinish goes, and a
     * saleorder value of 25 switches off several production-date and stock branches.
     */
    private int outStoreId, inStoreId, availabledays, currBillType, path, saleorder;
    private TextView titleTextView, tvNum;
    /**
     * Comma-separated ware ids for bill type 9: the chosen group wares followed by the current
     * ware id, which always comes last. The number of extra wares is therefore the number of
     * commas.
     */
    private String tag = "EditWare2", wareids = "";
    private ArrayList<String> addWares;
    private RelativeLayout tvAddWares;
    private SQLiteDatabase db;
    /**
     * isShowing blocks the text watchers. It starts true, so the fields filled during onCreate
     * trigger no recalculation, and onResume clears it. Each price watcher sets it while writing
     * the other price fields, so their own watchers do not fire back. isChecked and isCutAdv
     * mirror the two checkboxes and pick the gift row's bill type in saveDataToTmp.
     */
    private boolean isShowing = true, isChecked = false, oldIsCutAdv = false, oldIsChecked = false, isCutAdv = false, isChoseProductDate, isFstBar;
    protected CustomDatePicker customDatePicker1;
    /**
     * stockNum is the stock available for the current ware in smallest units. getdata computes it
     * from batch stock plus combined/split adjustments, minus stockNum1, the quantity already
     * pending in tmp_possale. Choosing a batch in choseProductDate overwrites it.
     */
    private double stockNum = 0.0, stockNum1 = 0.0;
    private int style = 0;
    int isreturn = 0;
    /**
     * True when getdata found all six quantity fields empty for the entry. saveSaleDataToSqlite
     * then counts every existing bill type 21 total against the prepayment; otherwise it leaves
     * out this ware's own rows.
     */
    private Boolean newWareBoolean = true;
    private LinearLayout llProduct, llGiftProduct;
    private EditText etProduct, etGiftProduct;
    /**
     * advcharge is the customer's prepayment balance, taken from rows with wareid 0. highSaleprice
     * and lowSaleprice are the ware's price limits per smallest unit, and a limit of 0 is never
     * checked.
     */
    private double advcharge = 0, highSaleprice = 0, lowSaleprice = 0;
    protected Double price;
    /**
     * Holds the result of the last savetoLocalandistrue call; the prepayment dialog callbacks also
     * write it. The single-entry save button reads it right after saveData returns.
     */
    boolean rtnValue = false;
    /**
     * Set by the save button and cleared by 下一条, so the prepayment dialog's confirm handler knows
     * whether to go on and write every entry through saveDataToTmp.
     */
    private boolean saveAllAfterConfirm = false;
    /**
     * Codes that the click listeners of the first, second and smallest price fields pass to
     * showHistoryPrice.
     */
    private final static int FSTHISTORYPRICE = 0, SNDHISTORYPRICE = 1, SMLHISTORYPRICE = 2;
    /**
     * Request code that myfinish uses when it starts a scanner screen from another activity.
     */
    private final static int SCANACTIVITY_CODE = 12;

    /**
     * Order matters here. The custom title feature must be requested before setContentView. The
     * database handle and the permission flags for "155" and "148" are read before initView and
     * getRecContents, so listeners and getdata can use them. getRecContents sets currBillType,
     * which the bill type 9 block below depends on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.editwareinfo22);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title01);
        // 添加activity到task中
        MobileApplication.getInstance().addActivity(this);
        publicValues = (CrashApplication) getApplication();
        db = DatabaseManager.getInstance().openDatabase();
        isChoseProductDate = pubUtils.getPermission(getApplicationContext(), "155", publicValues);
        isFstBar = pubUtils.getPermission(getApplicationContext(), "148", publicValues);
        initView();
        getRecContents();
        if (currBillType == 9) {
            tvAddWares.setVisibility(View.VISIBLE);
            // Bill type 9 needs wareids to hold at least the current ware, because getwares puts
            // it inside an SQL in (...) list. With extra wares, the badge shows their count, one
            // less than the number of ids. Example: "15,22,7" shows 2.
            if (TextUtils.isEmpty(wareids)) {
                wareids = WareIDString;
            } else {
                int wareids2num = wareids.split("\\,").length - 1;
                if (wareids2num > 0) {
                    tvNum.setVisibility(View.VISIBLE);
                    tvNum.setText(wareids2num + "");
                }
            }
            tvAddWares.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.e("选择同组商品");
                    getwares();
                }
            });
        }
    }

    /**
     * Shows the wares whose packaging factors match the current ware, so they can be grouped with
     * it under bill type 9. When the user confirms, wareids is rebuilt from the ticked rows.
     */
    protected void getwares() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.factory_reset_fragment, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_resetlog);
        view.findViewById(R.id.btn_factory_reset).setVisibility(View.GONE);
        view.findViewById(R.id.btn_clean).setVisibility(View.GONE);
        final CheckBox cbCheckedAll = (CheckBox) view.findViewById(R.id.cb_checked_all);
        final CheckBox cbCheckBoxNoAll = (CheckBox) view.findViewById(R.id.cb_checked_allno);
        StringBuilder sql = new StringBuilder();
        // The CASE yields 0 for wares already listed in wareids, which becomes isselect true, so
        // earlier choices come back ticked. The clause appended at the end leaves the current ware
        // out of the list.
        sql.append("select id,name,case when id in (");
        sql.append(wareids);
        sql.append(") then 0 else 1 end from wareinfo where ");
        // A factor of 1 also matches a stored 0, so wares without that unit group together; any
        // other factor must match exactly. The double is appended as text, so fstPackgene 12 adds
        // "fstpackgene = 12.0".
        if (fstPackgene == 1) {
            sql.append(" fstpackgene in (1,0) and ");
        } else {
            sql.append(" fstpackgene = ");
            sql.append(fstPackgene);
            sql.append(" and ");
        }
        if (sndPackgene == 1) {
            sql.append(" sndpackgene in (1,0) and ");
        } else {
            sql.append(" sndpackgene = ");
            sql.append(sndPackgene);
            sql.append(" and ");
        }
        sql.append(" id !=");sql.append(WareIDString);
        // Each row becomes a map of id, name and isselect. The list is shared by the adapter, the
        // header checkboxes and the dialog's confirm handler, and all of them read and change the
        // same maps.
        final Cursor wareCursor = db.rawQuery(sql.toString(), null);
        final ArrayList<HashMap<String, Object>> wares = new ArrayList<HashMap<String, Object>>();
        while (wareCursor.moveToNext()) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", wareCursor.getInt(0));
            map.put("name", wareCursor.getString(1));
            map.put("isselect", wareCursor.getInt(2) == 0 ? true : false);
            wares.add(map);
        }
        wareCursor.close();
        final ChoseGroupWaresAdapter adapter = new ChoseGroupWaresAdapter(this, wares);
        listView.setAdapter(adapter);
        // The two header checkboxes only act when they become checked. Each one clears the other,
        // sets isselect on every row to false or true, and refreshes the adapter with the same
        // list. Unticking either box leaves the rows as they are.
        cbCheckBoxNoAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("点击--" + cbCheckBoxNoAll.isChecked());
                if (cbCheckBoxNoAll.isChecked()) {
                    cbCheckedAll.setChecked(false);
                    for (int i = 0; i < wares.size(); i++) {
                        wares.get(i).put("isselect", false);
                    }
                    adapter.refresh(wares);
                }
            }
        });
        cbCheckedAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbCheckedAll.isChecked()) {
                    cbCheckBoxNoAll.setChecked(false);
                    for (int i = 0; i < wares.size(); i++) {
                        wares.get(i).put("isselect", true);
                    }
                    adapter.refresh(wares);
                }
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap flips its isselect. The map is the one the adapter holds, so refresh
                // redraws from the changed list.
                wares.get(position).put("isselect", !(Boolean) wares.get(position).get("isselect"));
                adapter.refresh(wares);
            }
        });
        // The dialog has no negative button. Dismissing it without 确定 keeps the previous wareids
        // even though rows were ticked or unticked.
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("选择同组商品:").setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Builds the new list as each ticked id followed by a comma, then the
                        // current ware id, so the current ware is always last. With no rows at
                        // all, wareids stays unchanged. With rows but none ticked, it becomes just
                        // the current id and the badge is hidden.
                        int count = wares.size();
                        int wareids2num = 0;
                        if (count > 0) {
                            StringBuilder wareidstring = new StringBuilder();
                            for (int i = 0; i < count; i++) {
                                if ((Boolean) wares.get(i).get("isselect")) {
                                    wareids2num += 1;
                                    wareidstring.append(wares.get(i).get("id") + ",");
                                }
                            }
                            wareidstring.append(WareIDString);
                            wareids = wareidstring.toString();
                        }
                        if (wareids2num > 0) {
                            tvNum.setVisibility(View.VISIBLE);
                            tvNum.setText(wareids2num + "");
                        } else {
                            tvNum.setVisibility(View.GONE);
                        }
                    }
                }).create().show();
    }

    /**
     * Clears isShowing on every resume, which turns the watchers on after onCreate has filled the
     * fields. Every later getdata call therefore runs with the watchers active.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isShowing = false;
    }

    /**
     * Binds the views and installs their listeners. It only wires things up and loads no entry,
     * but every listener depends on getdata having set the current ware's fields and factors
     * before the user can tap.
     */
    private void initView() {
        tvSmlNum = (TextView) findViewById(R.id.tvSmlNum);
        tvWareSmlUnit = (TextView) findViewById(R.id.tvWareSmlUnit);
        etRtnCause = (EditText) findViewById(R.id.etRtnCause);
        llRtnCause = (LinearLayout) findViewById(R.id.llRtnCause);
        tvNum = (TextView) findViewById(R.id.tv_number);
        tvAddWares = (RelativeLayout) findViewById(R.id.tv_addwares);
        llProduct = (LinearLayout) findViewById(R.id.ll_product);
        llGiftProduct = (LinearLayout) findViewById(R.id.ll_product_gift);
        etProduct = (EditText) findViewById(R.id.etProduct);
        etGiftProduct = (EditText) findViewById(R.id.etProduct_gift);
        btnAbove = (Button) findViewById(R.id.btnAbove);
        // Asks before leaving. The positive button only closes the dialog, and the negative one
        // finishes the activity without saving anything.
        btnAbove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(EditWare22.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("温馨提示!").setMessage("数据还未保存，退出将清空数据，是否继续?")
                        .setPositiveButton("继续", null)
                        .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                finish();
                            }
                        }).create().show();
            }
        });
        tvWareBar = (TextView) findViewById(R.id.tvWareBar);
        llPrice = (LinearLayout) findViewById(R.id.llPrice);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setVisibility(View.VISIBLE);
        // Moves to the next entry without storing the form. getdata wraps back to the first entry
        // after the last one.
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                position++;
                getdata(position);
            }
        });
        titleTextView = (TextView) findViewById(R.id.header_text);
        titleTextView.setText("商品编辑");
        // The header buttons are relabelled. The left one goes to the previous entry without
        // storing, and the right one (下一条) validates and stores the current entry, then moves on.
        backButton = (Button) findViewById(R.id.header_left_tv);
        backButton.setText("上一条");
        saveButton = (Button) findViewById(R.id.header_right_tv);
        saveButton.setText("下一条");
        save2Button = (Button) findViewById(R.id.btnSave);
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
        // The three sale quantity fields share textWatcher, which recomputes the sale total. The
        // gift fields below share textWatcher1, which recomputes the gift total.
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
        wareMemoEditText = (EditText) findViewById(R.id.etWareMemo);
        fstSalePriceEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showHistoryPrice(FSTHISTORYPRICE);
            }
        });
        sndSalePriceEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showHistoryPrice(SNDHISTORYPRICE);
            }
        });
        smlSalePriceEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showHistoryPrice(SMLHISTORYPRICE);
            }
        });
        // A typed first-unit price gives the smallest-unit price as price / fstPackgene with
        // rounding scale 4, then the second-unit price as that times sndPackgene with scale 2.
        // Example: fstPackgene 12, sndPackgene 6 and typed 24 give 2 and 12. A lone "." leaves the
        // smallest field alone but still writes 0.0 into the second field when sndPackgene is not
        // 1.
        fstSalePriceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // isShowing is set before the other fields are written, so their watchers skip,
                // and it is cleared afterwards. Without it, the three fields would keep rewriting
                // each other.
                if (isShowing == false) {
                    isShowing = true;
                    double smlPrice = 0;
                    double sndPrice = 0;
                    String str = s.toString().trim();
                    if (str.length() > 0) {
                        if (str.equals(".") == false) {
                            smlPrice = pubUtils.round(pubUtils.getdouble(str) / fstPackgene, 4);
                            smlSalePriceEditText.setText(String.valueOf(smlPrice).toString());
                        }
                    } else {
                        smlSalePriceEditText.setText("");
                    }
                    if (sndPackgene != 1) {
                        sndPrice = pubUtils.round(smlPrice * sndPackgene, 2);
                        sndSalePriceEditText.setText(String.valueOf(sndPrice).toString());
                    } else {
                        // When sndPackgene is 1, the second field is only cleared if it is not
                        // focusable, which is how getdata locks the price fields.
                        if (!sndSalePriceEditText.isFocusable()) {
                            sndSalePriceEditText.setText("");
                        }
                    }
                    calcTotalsale();
                    isShowing = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same pattern starting from the second-unit price: smallest = price / sndPackgene with
        // scale 4, then first = smallest times fstPackgene with scale 1. Example: sndPackgene 6,
        // fstPackgene 12 and typed 15 give 2.5 and 30.
        sndSalePriceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isShowing == false) {
                    isShowing = true;
                    double fstPrice = 0;
                    double smlPrice = 0;
                    String str = s.toString().trim();
                    if (str.length() > 0) {
                        if (str.equals(".") == false) {
                            smlPrice = pubUtils.round(pubUtils.getdouble(str) / sndPackgene, 4);
                            smlSalePriceEditText.setText(String.valueOf(smlPrice).toString());
                        }
                    } else {
                        smlSalePriceEditText.setText("");
                    }
                    if (fstPackgene != 1) {
                        fstPrice = pubUtils.round(smlPrice * fstPackgene, 1);
                        fstSalePriceEditText.setText(String.valueOf(fstPrice).toString());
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // From the smallest-unit price, the other two are multiplied out, the first with scale 1
        // and the second with scale 2. Example: 2.5 with fstPackgene 12 and sndPackgene 6 gives 30
        // and 15. Clearing this field clears the other two only when they are locked.
        smlSalePriceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isShowing == false) {
                    isShowing = true;
                    double fstPrice = 0;
                    double sndPrice = 0;
                    String str = s.toString().trim();
                    if (str.length() > 0) {
                        if (str.equals(".") == false) {
                            if (fstPackgene != 1) {
                                fstPrice = pubUtils.round(pubUtils.getdouble(str) * fstPackgene, 1);
                                fstSalePriceEditText.setText(String.valueOf(fstPrice).toString());
                            } else {
                                if (!fstSalePriceEditText.isFocusable()) {
                                    fstSalePriceEditText.setText("");
                                }
                            }
                            if (sndPackgene != 1) {
                                sndPrice = pubUtils.round(pubUtils.getdouble(str) * sndPackgene, 2);
                                sndSalePriceEditText.setText("" + sndPrice);
                            } else {
                                if (!sndSalePriceEditText.isFocusable()) {
                                    sndSalePriceEditText.setText("");
                                }
                            }
                        }
                    } else {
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // All three price fields check the limits when they lose focus. They always test the
        // smallest-unit price, since the watchers keep the other two derived from it.
        setFocusChangedListener(smlSalePriceEditText);
        setFocusChangedListener(fstSalePriceEditText);
        setFocusChangedListener(sndSalePriceEditText);

        save2Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a single entry, saveData first validates the form and copies it into
                // saleOrders, then everything is written. With several entries, only what was
                // already stored through 下一条 is written, because saveDataToTmp reads quantities
                // and prices from saleOrders only. If that validation fails nothing is written,
                // and if saveData opens the prepayment dialog, the write follows its confirmation.
                if (saleOrders.size() == 1) {
                    // rtnValue is reset first, because when saveData opens the prepayment dialog
                    // it returns without touching rtnValue, so this handler stops.
                    // saveAllAfterConfirm tells that dialog's confirm button to run saveDataToTmp
                    // itself.
                    rtnValue = false;
                    saveAllAfterConfirm = true;
                    saveData();
                    if (!rtnValue) {
                        return;
                    }
                }

                saveDataToTmp();// 保存临时表
            }
        });
        // 下一条 only stores the form into saleOrders and moves on, never touching the database, so
        // saveAllAfterConfirm is cleared in case the prepayment dialog opens.
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveAllAfterConfirm = false;
                saveData();
            }
        });
        // Goes to the previous entry without storing. From the first entry, getdata wraps to the
        // last one.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                position--;
                getdata(position);
            }
        });
        btnDelete = (Button) findViewById(R.id.btnDel);
        // Clears the stored quantities, totals, memo and group ids of the current entry and
        // reloads it, so the form shows empty fields. The "0.0.0" values keep the three-part
        // format that getdata splits on. saveDataToTmp skips an entry left at zero and lists its
        // name.
        btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saleOrders.get(position).setFstNumber("0.0.0");
                saleOrders.get(position).setGiftNum("0.0.0");
                saleOrders.get(position).setTotalSale("0");
                saleOrders.get(position).setDescNum("");
                saleOrders.get(position).setMemo("");
                saleOrders.get(position).setSmlNumber("0");
                saleOrders.get(position).setGiftNumDesc("");
                saleOrders.get(position).setSmlGiftNum("0");
                saleOrders.get(position).setWareids("");
                getdata(position);
            }
        });
        if (currBillType == 0 || currBillType == 22) {
            llPrice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lists the ware's price in each price system from WarePriceSystem joined to
                    // PriceSystem, with the entry's spec on every row. With no rows, only a toast
                    // is shown. An exception skips the dialog, and finally always closes the
                    // cursor.
                    List<Map<String, String>> listdata = new ArrayList<Map<String, String>>();
                    Cursor cursor = null;
                    try {
                        cursor = db.rawQuery("select saleprice,p.name,fstsaleprice from WarePriceSystem join PriceSystem p on p.id = pricesystemid where wareid = " + WareIDString + " order by p.name",
                                null);
                        while (cursor.moveToNext()) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("name", cursor.getString(1));
                            map.put("spece", saleOrders.get(position).getWareSpec());
                            map.put("price", cursor.getString(0));
                            map.put("fstprice", cursor.getString(2));
                            listdata.add(map);
                        }
                        if (listdata.size() > 0) {
                            View view = LayoutInflater.from(EditWare22.this).inflate(R.layout.layout_mylist, null);
                            ListView listView = (ListView) view.findViewById(R.id.id_tree);
                            SimpleAdapter adapter = new SimpleAdapter(EditWare22.this, listdata, R.layout.item_popwindow,
                                    new String[]{"name", "spece", "price", "fstprice"}, new int[]{R.id.name, R.id.spece, R.id.price, R.id.fstprice});
                            listView.setAdapter(adapter);
                            new AlertDialog.Builder(EditWare22.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(wareNameTextView.getText().toString() + "价格").setView(view).create().show();
                        } else {
                            ToastUtil.showShort(EditWare22.this, "暂无历史信息");
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            });
        }
    }

    /**
     * Warns on focus loss when the smallest-unit price leaves the limits: all three price fields
     * turn red and a toast shows the limit. Nothing is blocked here, unlike the same checks in
     * savetoLocalandistrue. Only bill types 0, 21 and 9 are checked, and a limit of 0 is skipped.
     */
    private void setFocusChangedListener(EditText text) {
        text.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    // A price that is not numeric counts as 0, which is below any nonzero lowest
                    // price.
                    if (pubUtils.isNumeric(smlSalePriceEditText.getText().toString()) == false) {
                        price = 0.0;
                    } else {
                        try {
                            price = pubUtils.getdouble(smlSalePriceEditText.getText().toString().trim());
                        } catch (Exception e) {
                            ToastUtil.showShort(EditWare22.this, "请输入正确的售价");
                            price = 0.0;
                        }
                    }
                    if (currBillType == 0 || currBillType == 21 || currBillType == 9) {
                        // The lower check runs first because its else branch restores black. The
                        // upper check can then only turn the fields red, so a price above the
                        // highest limit stays red.
                        if (lowSaleprice != 0 && pubUtils.compareTo(price, lowSaleprice) < 0) {
                            smlSalePriceEditText.setTextColor(Color.RED);
                            fstSalePriceEditText.setTextColor(Color.RED);
                            sndSalePriceEditText.setTextColor(Color.RED);
                            Toast.makeText(getApplicationContext(),
                                    "价格低于最低价：" + lowSaleprice + smlPricePerUnitTextView.getText(),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            smlSalePriceEditText.setTextColor(Color.BLACK);
                            fstSalePriceEditText.setTextColor(Color.BLACK);
                            sndSalePriceEditText.setTextColor(Color.BLACK);
                        }
                        if (highSaleprice != 0 && pubUtils.compareTo(price, highSaleprice) > 0) {
                            smlSalePriceEditText.setTextColor(Color.RED);
                            fstSalePriceEditText.setTextColor(Color.RED);
                            sndSalePriceEditText.setTextColor(Color.RED);
                            Toast.makeText(getApplicationContext(),
                                    "价格高于最高价：" + highSaleprice + smlPricePerUnitTextView.getText(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    protected void showHistoryPrice(int i) {
    }

    private void changedEditTextFocus() {
        smlSalePriceEditText.requestFocusFromTouch();
        fstSalePriceEditText.requestFocusFromTouch();
        sndSalePriceEditText.requestFocusFromTouch();
        sndSaleNumEditText.requestFocusFromTouch();
        smlSaleNumEditText.requestFocusFromTouch();
        fstGiftNumEditText.requestFocusFromTouch();
        sndGiftNumEditText.requestFocusFromTouch();
        smlGiftNumEditText.requestFocusFromTouch();
        wareMemoEditText.requestFocusFromTouch();
    }

    /**
     * Recomputes totalGiftNum from the three gift fields the same way calcTotalsale does for sale
     * quantities. First and second counts go through getInt, the smallest through getdouble, and
     * any parse failure counts as 0. Example: 1 first unit of 12, 2 second units of 6 and 0.5 give
     * 24.5. The "sale + gift" label then uses the current smlNumber.
     */
    private void getGiftNum() {
        String fst = "0";
        String snd = "0";
        String sml = "0";
        double fstnum = 0, sndnum = 0, smlnum = 0;
        fst = fstGiftNumEditText.getText().toString().trim().length() > 0 ? fstGiftNumEditText.getText().toString().trim()
                : "0";
        snd = sndGiftNumEditText.getText().toString().trim().length() > 0 ? sndGiftNumEditText.getText().toString()
                .trim() : "0";
        sml = smlGiftNumEditText.getText().toString().trim().length() > 0 ? smlGiftNumEditText.getText().toString()
                .trim() : "0";
        try {
            fstnum = pubUtils.getInt(fst);
        } catch (Exception e) {
            fstnum = 0;
        }
        try {
            sndnum = pubUtils.getInt(snd);
        } catch (Exception e) {
            sndnum = 0;
        }
        try {
            smlnum = pubUtils.getdouble(sml);
        } catch (Exception e) {
            smlnum = 0;
        }
        totalGiftNum = fstnum * fstPackgene + sndnum * sndPackgene + smlnum;
        tvSmlNum.setText(pubUtils.subZeroAndDot(smlNumber + "") + " + " + pubUtils.subZeroAndDot(totalGiftNum + ""));
    }

    /**
     * Shared by the sale quantity fields. It recomputes after every edit once onResume has cleared
     * isShowing, including edits made by getdata when it loads an entry.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!isShowing) {
                calcTotalsale();
            }
        }
    };
    /**
     * The gift fields recompute with no isShowing check, so even the values filled during onCreate
     * update totalGiftNum.
     */
    private TextWatcher textWatcher1 = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            getGiftNum();
        }
    };

    /**
     * Validates with the screen's current bill type, which the checkboxes may have switched
     * between 0 and 21 or between 1 and 12.
     */
    private void saveData() {

        saveSaleDataToSqlite(currBillType);
    }

    public boolean isNoNum() {
        double fst_GiftNum = pubUtils.getdouble(fstGiftNumEditText.getText().toString());
        double fst_SaleNum = pubUtils.getdouble(fstSaleNumEditText.getText().toString());
        double snd_GiftNum = pubUtils.getdouble(sndGiftNumEditText.getText().toString());
        double snd_SaleNum = pubUtils.getdouble(sndSaleNumEditText.getText().toString());
        double sml_GiftNum = pubUtils.getdouble(smlGiftNumEditText.getText().toString());
        double sml_SaleNum = pubUtils.getdouble(smlSaleNumEditText.getText().toString());
        if (fst_GiftNum == 0 && fst_SaleNum == 0 && snd_GiftNum == 0 && snd_SaleNum == 0
                && sml_GiftNum == 0 && sml_SaleNum == 0)
            return true;
        return false;
    }

    private boolean isSave() {
        if (pubUtils.isNumeric(smlSalePriceEditText.getText().toString()) == false) {
            ToastUtil.showShort(this, "请输入正确的售价");
            return false;
        }
        if (pubUtils.isNumeric(smlSaleNumEditText.getText().toString()) == false) {
            ToastUtil.showShort(this, "请输入正确的数量");
            return false;
        }
        if (pubUtils.isNumeric(smlGiftNumEditText.getText().toString()) == false) {
            ToastUtil.showShort(this, "请输入正确的赠品数量");
            return false;
        }
        return true;
    }

    /**
     * Recomputes smlNumber and the displayed total from whatever the six fields hold. Empty or
     * non-numeric prices count as 0. First and second quantities go through getInt and fall back
     * to 0 if it throws, while the smallest quantity may be fractional. Example: 2 first units of
     * 12, 1 second unit of 6 and 3 smallest units give 33. pubUtils.CalcTotalSale then receives
     * 33, both factors and the three prices.
     */
    private void calcTotalsale() {
        double sml_sale = 0, fst_sale = 0, snd_sale = 0, sml_SaleNum = 0;
        int fst_SaleNum_int = 0, snd_SaleNum_int = 0;
        String fst_sal_str = "0", snd_sal_str = "0", sml_sal_str = "0";
        fst_sale = fstSalePriceEditText.getText().toString().trim().length() > 0 ? pubUtils.isNumeric(fstSalePriceEditText.getText().toString().trim()) ? pubUtils.getdouble(fstSalePriceEditText.getText().toString().trim()) : 0
                : 0;
        sml_sale = smlSalePriceEditText.getText().toString().trim().length() > 0 ? pubUtils.isNumeric(smlSalePriceEditText.getText().toString().trim()) ? pubUtils.getdouble(smlSalePriceEditText.getText().toString().trim()) : 0
                : 0;
        snd_sale = sndSalePriceEditText.getText().toString().trim().length() > 0 ? pubUtils.isNumeric(sndSalePriceEditText.getText().toString().trim()) ? pubUtils.getdouble(sndSalePriceEditText.getText().toString().trim()) : 0
                : 0;
        fst_sal_str = fstSaleNumEditText.getText().toString().trim().length() > 0 ? fstSaleNumEditText.getText().toString().trim()
                : "0";
        snd_sal_str = sndSaleNumEditText.getText().toString().trim().length() > 0 ? sndSaleNumEditText.getText().toString().trim()
                : "0";
        sml_sal_str = smlSaleNumEditText.getText().toString().trim().length() > 0 ? smlSaleNumEditText.getText().toString().trim()
                : "0";
        try {
            fst_SaleNum_int = pubUtils.getInt(fst_sal_str);
        } catch (Exception e) {
            fst_SaleNum_int = 0;
        }
        try {
            snd_SaleNum_int = pubUtils.getInt(snd_sal_str);
        } catch (Exception e) {
            snd_SaleNum_int = 0;
        }
        try {
            sml_SaleNum = pubUtils.getdouble(sml_sal_str);
        } catch (Exception e) {
            sml_SaleNum = 0;
        }
        smlNumber = fst_SaleNum_int * fstPackgene + snd_SaleNum_int * sndPackgene + sml_SaleNum;
        double totalsale = pubUtils.CalcTotalSale(smlNumber, fstPackgene, sndPackgene, fst_sale, snd_sale, sml_sale);
        tvSmlNum.setText(pubUtils.subZeroAndDot(smlNumber + "") + " + " + pubUtils.subZeroAndDot(totalGiftNum + ""));
        // The gift half of the label is whatever totalGiftNum last held, and the total passes
        // through getdouble on its string form before display.
        totalMoneyTextView.setText(pubUtils.getdouble("" + totalsale) + "");
    }

    /**
     * Checks whether the entry fits the remaining prepayment before storing it. The prepayment
     * already used is the sum of totalsale over tmp_possale rows of bill type 21. For a ware that
     * already had quantities, its own rows are left out, since saving will replace them. Example:
     * advcharge 500 and 200 used leave 300, so a total of 350 with the deduct box ticked opens the
     * dialog.
     */
    private void saveSaleDataToSqlite(final int pBillType) {
        double revenInAdvance = 0;
        if (newWareBoolean) {
            revenInAdvance = pubUtils.round(
                    pubUtils.sltGetFieldAsDouble(
                            getApplicationContext(),
                            "tmp_possale",
                            "ifnull(sum(totalsale),0)",
                            "billtype = '" + "21'", null), 2);
        } else {
            revenInAdvance = pubUtils.round(pubUtils.sltGetFieldAsDouble(
                    getApplicationContext(), "tmp_possale",
                    "ifnull(sum(totalsale),0)",
                    "billtype = '" + "21' and wareid<> " + WareIDString,
                    null), 2);
        }
        {

            // The dialog only appears when deducting is ticked and the form total exceeds
            // advcharge minus what is already used. Otherwise the entry is stored at once and, on
            // success, position moves one on and getdata shows the next entry.
            if (totalMoneyTextView.getText().length() > 0) {
                if (isCutAdv
                        && pubUtils.getdouble(totalMoneyTextView.getText().toString()) > advcharge
                        - revenInAdvance) {

                    AlertDialog.Builder builder
                            = new AlertDialog.Builder(this)
                            .setTitle("温馨提示！")
                            .setMessage("预收款("
                                    + pubUtils
                                    .round(advcharge
                                                    - revenInAdvance,
                                            2) + "元)余额不足,是否继续?");
                    // The dialog shows asynchronously, so saveSaleDataToSqlite has already
                    // returned when this runs. Storing, moving on and the optional full write all
                    // happen here, after isreturn is set to 1.
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    isreturn = 1;
                                    rtnValue = savetoLocalandistrue(pBillType);
                                    if (rtnValue) {
                                        position++;
                                        getdata(position);
                                        if (saveAllAfterConfirm) {
                                            saveDataToTmp();
                                        }
                                    }
                                }
                            });
                    // Cancelling stores nothing and leaves the form as typed. setCancelable(false)
                    // makes this button or 确定 the only ways out.
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    rtnValue = false;
                                }
                            });
                    builder.setCancelable(false);
                    builder.create().show();
                } else {
                    // On failure, savetoLocalandistrue has already shown its toast and left the
                    // entry unchanged, so this returns without moving.
                    rtnValue = savetoLocalandistrue(pBillType);
                    if (rtnValue) {
                        position++;
                        getdata(position);
                    } else {
                        return;
                    }
                }
            } else {
                // An empty total text skips the prepayment comparison entirely.
                rtnValue = savetoLocalandistrue(pBillType);
                if (rtnValue) {
                    position++;
                    getdata(position);
                }
            }

        }
    }

    /**
     * Leaves the screen in one of three ways chosen by path. 8 starts ScannerActivity from the
     * static ChoseWaresActivity2 instance, and 6 starts the scanner chosen by getScannerCode from
     * MoveFromStockActivity1's instance. Any other value returns the edited list to the caller as
     * "saleorders" with RESULT_OK.
     */
    private void myfinish() {
        if (path == 8) {
            try {
                Intent intent = new Intent(ChoseWaresActivity2.choseWaresActivity,
                        ScannerActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing scanner instance forward and removes
                // the activities above it. If starting it throws, the catch still finishes this
                // screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ChoseWaresActivity2.choseWaresActivity.startActivityForResult(
                        intent, SCANACTIVITY_CODE);
                this.finish();
            } catch (Exception e) {
                this.finish();
            }
        } else if (path == 6) {
            Intent intent = new Intent();
            // A getScannerCode of 0 selects ScannerActivity; any other value selects
            // ZxingScannerActivity.
            if (publicValues.getScannerCode() == 0) {
                intent.setClass(getApplicationContext(), ScannerActivity.class);
            } else {
                intent.setClass(getApplicationContext(),
                        ZxingScannerActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MoveFromStockActivity1.moveActivity.startActivityForResult(intent,
                    SCANACTIVITY_CODE);
            this.finish();
        } else {
            Intent intent = new Intent();
            // The whole list goes back, including entries the user only paged past, which still
            // hold the values they arrived with.
            intent.putParcelableArrayListExtra("saleorders", saleOrders);
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    /**
     * Written into the colorcode and colorname columns of tmp_possale. Only bill type 42 takes
     * them from the entry; getdata resets them to "0" and empty for every other type.
     */
    private String costIDString = "0", costNameString = "";

    /**
     * Reads the intent, shapes the layout for the bill type, then shows the first entry. The
     * intent must carry a non-empty "data" list, since the first entry's bill type is read without
     * a check.
     */
    private void getRecContents() {
        Intent intent = getIntent();
        saleOrders = intent.getParcelableArrayListExtra("data");
        style = intent.getIntExtra("style", 0);
        // position is still 0 here, so the first entry decides the bill type for the whole list.
        currBillType = pubUtils.getInt(saleOrders.get(position).getBillType());
        billType1 = intent.getIntExtra("billtype1", 0);
        path = intent.getIntExtra("path", 0);
        saleorder = intent.getIntExtra("saleorder", 0);
        chosedSaleOrderBillNoString = intent.getStringExtra("chosebillno");
        billMemo = intent.getStringExtra("billmemo");
        // Bill types 5 and 6 hide both gift rows.
        if (currBillType == 5 || currBillType == 6) {
            giftLinearLayout.setVisibility(View.GONE);
            llGiftProduct.setVisibility(View.GONE);
        }
        // Decides whether the production date fields get click listeners. Example traces:
        // saleorder 25 with the permission and bill type 1 installs them; saleorder 25 with bill
        // type 0 hides both rows; without the permission, both rows are hidden whatever the bill
        // type. getdata sets row visibility again for each ware.
        if (saleorder == 25 || !isChoseProductDate) {
            if ((currBillType == 1 || currBillType == 13 || currBillType == 12) && isChoseProductDate) {
                setProduct();
            } else {
                llProduct.setVisibility(View.GONE);
                llGiftProduct.setVisibility(View.GONE);
            }
        } else {
            setProduct();
        }
        // These bill types have no gift rows. Bill types 1, 12 and 13 instead show the return
        // cause field, which is filled from the getRtnCause popup.
        if (currBillType == 42 || currBillType == 551 || currBillType == 661
                || currBillType == 553 || currBillType == 22 || currBillType == 51 || currBillType == 61 || currBillType == 552) {
            giftLinearLayout.setVisibility(View.GONE);
            llGiftProduct.setVisibility(View.GONE);
        } else if (currBillType == 1 || currBillType == 12 || currBillType == 13) {
            llRtnCause.setVisibility(View.VISIBLE);
            etRtnCause.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRtnCause();
                }
            });
        }
        // Shows entry 0, since position has not moved yet.
        getdata(position);

    }

    /**
     * Installs the click handlers of the two production date fields. A click lists the ware's
     * batch dates that still have stock, unless the bill type is excluded or no batch has stock.
     * In those cases a date picker bounded by a fixed start and the current time opens at the
     * field's text. dateMark records which field opened the chooser.
     */
    private void setProduct() {
        etProduct.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
                Cursor cursor = null;
                boolean datePickerBoolean = true;
                // The sale date field also skips the batch list for bill types 5, 51, 551 and 661;
                // the gift date field below excludes only 1, 12 and 13.
                if (!(currBillType == 1 || currBillType == 12 || currBillType == 13 || currBillType == 5 || currBillType == 51 || currBillType == 551 || currBillType == 661)) {
                    cursor = db.rawQuery("select productdate,sum(stock_num) from warebatchtime where stock_num <> 0 and wareid = "
                            + WareIDString + " group by wareid,productdate", null);
                    if (cursor.getCount() > 0) {
                        datePickerBoolean = false;
                        while (cursor.moveToNext()) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("productdate", cursor.getString(0));
                            // Each row shows the batch stock as a unit description built by
                            // pubUtils.getDesNum and keeps the raw smallest-unit number, which
                            // choseProductDate copies into stockNum.
                            String CurrPackgeneDescNum = pubUtils.getDesNum(cursor
                                            .getDouble(1), fstPackgene, sndPackgene,
                                    fstUnit, sndUnit, smlUnit, 0);
                            map.put("stocknum", CurrPackgeneDescNum);
                            map.put("smlnumber", String.valueOf(cursor.getDouble(1)));
                            mList.add(map);
                        }
                    }
                    cursor.close();
                }
                dateMark = 0;
                if (datePickerBoolean) {
                    customDatePicker1 = new CustomDatePicker(EditWare22.this,
                            EditWare22.this, "2000-01-01 00:00", pubUtils
                            .getCurrTime("yyyy-MM-dd HH:mm"));
                    customDatePicker1.showSpecificTime(false);
                    customDatePicker1.setIsLoop(false); // 不允许循环滚动
                    customDatePicker1.show(etProduct.getText().toString());
                } else {
                    choseProductDate(mList);
                }
            }
        });
        etGiftProduct.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
                Cursor cursor = null;
                boolean datePickerBoolean = true;
                if (currBillType == 1 || currBillType == 12 || currBillType == 13) {

                } else {
                    cursor = db.rawQuery("select productdate,sum(stock_num) from warebatchtime where stock_num <> 0 and wareid = "
                            + WareIDString + " group by wareid,productdate", null);
                    if (cursor.getCount() > 0) {
                        datePickerBoolean = false;
                        while (cursor.moveToNext()) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("productdate", cursor.getString(0));
                            String CurrPackgeneDescNum = pubUtils.getDesNum(cursor
                                            .getDouble(1), fstPackgene, sndPackgene,
                                    fstUnit, sndUnit, smlUnit, 0);
                            map.put("stocknum", CurrPackgeneDescNum);
                            map.put("smlnumber", String.valueOf(cursor.getDouble(1)));
                            mList.add(map);
                        }
                    }
                    cursor.close();
                }
                dateMark = 1;
                if (datePickerBoolean) {
                    customDatePicker1 = new CustomDatePicker(EditWare22.this,
                            EditWare22.this, "2000-01-01 00:00", pubUtils
                            .getCurrTime("yyyy-MM-dd HH:mm"));
                    customDatePicker1.showSpecificTime(false);
                    customDatePicker1.setIsLoop(false); // 不允许循环滚动
                    customDatePicker1.show(etGiftProduct.getText().toString());
                } else {
                    choseProductDate(mList);
                }
            }
        });
    }

    /**
     * Offers return causes from customtypes with kindid 0 in a drop-down under the field. Choosing
     * one puts the name in the field and the id in its tag, which savetoLocalandistrue reads back
     * as an Integer. The cursor backs the adapter, so it stays open until the popup is dismissed.
     */
    protected void getRtnCause() {
        final Cursor mcursor = db.rawQuery("select name,'','',id from customtypes where kindid = 0", null);
        final View popview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.onlylistview, null);
        ListView listView = (ListView) popview.findViewById(R.id.id_tree);
        popview.findViewById(R.id.emptyView).setVisibility(View.GONE);
        RtnGoodsAdapter adapter = new RtnGoodsAdapter(getApplicationContext(), mcursor);
        listView.setAdapter(adapter);
        // The popup is as wide as the field and focusable, so a touch outside dismisses it and the
        // dismiss listener closes the cursor.
        final PopupWindow popWnd = new PopupWindow(popview, etRtnCause.getWidth(), LayoutParams.WRAP_CONTENT, true);
        popWnd.setBackgroundDrawable(new ColorDrawable(0xffc4e2fc));
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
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
     * Lets the user pick one of the batch dates built by setProduct. For the gift field only the
     * date is copied. For the sale field, the batch's smallest-unit stock replaces stockNum and
     * its description replaces the stock label, so the checks on save then apply to that batch.
     */
    private void choseProductDate(final List<HashMap<String, String>> mList) {
        View view = LayoutInflater.from(this).inflate(R.layout.onlylistview,
                null);
        view.findViewById(R.id.emptyView).setVisibility(View.GONE);
        view.setBackgroundColor(getResources().getColor(R.color.Blue01));
        ListView listView = (ListView) view.findViewById(R.id.id_tree);
        SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), mList, R.layout.money_report_item,
                new String[]{"productdate", "stocknum", "smlnumber"},
                new int[]{R.id.tv_money_report_item_shpname, R.id.tv_money_report_item_totalsale, R.id.tv_money_report_item_shpnum});
        listView.setAdapter(adapter);
        final AlertDialog dialog = new AlertDialog.Builder(EditWare22.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("请选择生产日期:")
                .setView(view).setCancelable(true).create();
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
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
     * Loads the entry at the given index into the form and derives what the checks need: barcode,
     * availabledays, return cause, price limits, available stock and prepayment balance. An index
     * past either end wraps and recurses once with the corrected index. Example: with 3 entries, 3
     * becomes 0 and -1 becomes 2. After onResume the watchers are live, so the fields set here
     * also recompute prices and totals.
     */
    private void getdata(int position) {
        if (position >= 0 && position < saleOrders.size()) {
            // The parameter shadows the field; every caller passes the field itself, so both hold
            // the same index, and only the wrap branches assign the field.
            WareIDString = saleOrders.get(position).getWareId();
            wareids = saleOrders.get(position).getWareids();
            // For bill type 9, the badge shows how many extra wares the entry carries: one less
            // than the number of ids, since the current ware is the last id.
            if (currBillType == 9) {
                if (TextUtils.isEmpty(wareids)) {
                    wareids = WareIDString;
                    tvNum.setVisibility(View.GONE);
                } else {
                    int wareids2num = wareids.split("\\,").length - 1;
                    if (wareids2num > 0) {
                        tvNum.setVisibility(View.VISIBLE);
                        tvNum.setText(wareids2num + "");
                    } else {
                        tvNum.setVisibility(View.GONE);
                    }
                }
            }
            ctmIDString = saleOrders.get(position).getCustomerId();
            // Prefers the customer's own ware code from customer_ware when it is non-empty,
            // otherwise the ware's ibarcode.
            wareBarcodeString = pubUtils
                    .sltGetFieldAsString(
                            getApplicationContext(),
                            "(select case when length(ifnull(c_warecode,''))=0 then ibarcode else c_warecode end ibarcode from wareinfo w left join (select c_warecode,wareid from customer_ware where customerid = "
                                    + ctmIDString + ")c on w.id = c.wareid where id = " + WareIDString + ")", "ibarcode",
                            null, null);
            tvWareBar.setText(wareBarcodeString);
            // availabledays from wareinfo decides below whether the production date rows are shown
            // for this ware.
            availabledays = pubUtils.sltGetFieldAsInteger(this, "wareinfo", "availabledays", "id = ?", new String[]{WareIDString});
            ctmNameString = saleOrders.get(position).getCustomerName();
            // Only bill type 42 carries the entry's cost id and name. For 0 and 21 the deduct box
            // is preset from the entry's own bill type, and for 1, 12 and 13 the return cause and
            // cancel box are. On later calls, listeners from setFoucsChangeListener are installed,
            // so a setChecked that flips a box also rewrites currBillType.
            if (currBillType == 42) {
                costIDString = saleOrders.get(position).getCostId();
                costNameString = saleOrders.get(position).getCostName();
            } else {
                costIDString = "0";
                costNameString = "";
                if (currBillType == 0 || currBillType == 21) {
                    if (pubUtils.getdouble(saleOrders.get(position).getBillType()) == 21) {
                        cb_iscutadv.setChecked(true);
                    } else {
                        cb_iscutadv.setChecked(false);
                    }
                } else if (currBillType == 1 || currBillType == 12 || currBillType == 13) {
                    int rtncause = saleOrders.get(position).getRtnCause();
                    if (rtncause != 0) {
                        etRtnCause.setTag(rtncause);
                        // A stored cause id is turned back into its name from customtypes; 0 means
                        // none and clears both text and tag.
                        etRtnCause.setText(pubUtils.sltGetFieldAsString(getApplicationContext(), "customtypes", "name", "id = " + rtncause, null));
                    } else {
                        etRtnCause.setTag(0);
                        etRtnCause.setText("");
                    }
                    if (pubUtils.getdouble(saleOrders.get(position).getBillType()) == 12) {
                        cb_cancel.setChecked(true);
                    } else {
                        cb_cancel.setChecked(false);
                    }
                }
            }
            // Production date rows appear only for wares with positive availabledays and the
            // permission. saleorder 25 hides them except for bill types 1, 12 and 13, and bill
            // types 5, 6 and 42 do not get the gift date row in the first branch.
            if (isChoseProductDate && availabledays > 0 && saleorder != 25) {
                llProduct.setVisibility(View.VISIBLE);
                etProduct.setText(saleOrders.get(position).getProductdate());
                if (currBillType == 5 || currBillType == 6 || currBillType == 42) {
                    llGiftProduct.setVisibility(View.GONE);
                } else {
                    llGiftProduct.setVisibility(View.VISIBLE);
                    etGiftProduct.setText(saleOrders.get(position).getGiftproduct());
                }
            } else {
                if ((currBillType == 1 || currBillType == 13 || currBillType == 12) && isChoseProductDate && availabledays > 0) {
                    llProduct.setVisibility(View.VISIBLE);
                    etProduct.setText(saleOrders.get(position).getProductdate());
                    llGiftProduct.setVisibility(View.VISIBLE);
                    etGiftProduct.setText(saleOrders.get(position).getGiftproduct());
                } else {
                    llGiftProduct.setVisibility(View.GONE);
                    llProduct.setVisibility(View.GONE);
                }
            }
            wareNameTextView.setText(saleOrders.get(position).getWareName());
            wareSpecTextView.setText(saleOrders.get(position).getWareSpec());
            // Stock label visibility from permissions "612" and "614". With "614", whatever "612"
            // is, the label is hidden for bill types 5 and 51, and for saleorder 25 when the
            // order's store differs from the local store. With neither permission it is always
            // hidden, and "612" alone hides nothing. The block only ever hides the label.
            if (pubUtils.getPermission(this, "612", publicValues)) {
                if (pubUtils.getPermission(this, "614", publicValues)) {
                    if (currBillType == 5 || currBillType == 51) {
                        remainStockNumTextView.setVisibility(View.GONE);
                    } else {
                        if (saleorder == 25) {
                            if (!publicValues.getSaleOrderStoreID1()
                                    .equals(publicValues.getLocalStoreID())) {
                                remainStockNumTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } else {
                if (pubUtils.getPermission(this, "614", publicValues)) {
                    if (currBillType == 5 || currBillType == 51) {
                        remainStockNumTextView.setVisibility(View.GONE);
                    } else {
                        if (saleorder == 25) {
                            if (!publicValues.getSaleOrderStoreID1()
                                    .equals(publicValues.getLocalStoreID())) {
                                remainStockNumTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    remainStockNumTextView.setVisibility(View.GONE);
                }
            }
            // A package description stored on the entry replaces the label text; otherwise the
            // label keeps what it showed before.
            if (!TextUtils.isEmpty(saleOrders.get(position).getPackageNum())) {
                remainStockNumTextView.setText(saleOrders.get(position).getPackageNum());
            }

            // The factors are loaded before any price or quantity field is set, because the
            // watchers those fields trigger divide and multiply by them.
            fstPackgene = pubUtils.getdouble(saleOrders.get(position).getFstPackgene());
            sndPackgene = pubUtils.getdouble(saleOrders.get(position).getSndPackgene());
            normalSmlSaleprice = pubUtils.getdouble(saleOrders.get(position).getNormalSmalSale());
            fstUnit = saleOrders.get(position).getFstUnit();
            smlsale = pubUtils.getdouble(saleOrders.get(position).getSmlSale());
            // A price of 0 falls back to the price recorded in ctm_prepayment_remainder for this
            // ware and customer, skipping rows whose price is 0.
            if (smlsale == 0) {
                smlsale = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
                        "ctm_prepayment_remainder", "price",
                        "wareid=? and customerid = ? and price <> 0",
                        new String[]{WareIDString, ctmIDString});
            }
            // After onResume, this setText runs the smallest-price watcher, which fills the first
            // and second prices. The explicit settings below then overwrite them, the first price
            // with scale 2.
            smlSalePriceEditText.setText("" + pubUtils.round(smlsale, 4));
            sndUnit = saleOrders.get(position).getSndUnit();
            smlUnit = saleOrders.get(position).getWareUnit();
            if (TextUtils.isEmpty(smlUnit)) {
                // An empty smallest unit is shown as "个".
                smlUnit = "个";
            }
            smlUnitTextView.setText(smlUnit);
            smlGiftUnitTextView.setText(smlUnit);
            // Bill types 0 and 22 underline the unit labels, matching the price list that opens
            // from llPrice.
            if (currBillType == 0 || currBillType == 22) {
                smlPricePerUnitTextView.setText(Html.fromHtml("<u>" + "元/"
                        + smlUnit + "</u>"));

            } else {
                smlPricePerUnitTextView.setText("元/" + smlUnit);
            }
            // An empty first unit hides its quantity, gift and price controls. Otherwise the first
            // price is the smallest price times fstPackgene with scale 2, for example 2.5 × 12 =
            // 30.
            if (TextUtils.isEmpty(fstUnit)) {
                fstSaleNumLinearLayout.setVisibility(View.GONE);
                fstGiftNumLinearLayout.setVisibility(View.GONE);
                fstSalePriceEditText.setVisibility(View.GONE);
                fstPricePerUnitTextView.setVisibility(View.GONE);
            } else {
                fstSaleNumLinearLayout.setVisibility(View.VISIBLE);
                fstGiftNumLinearLayout.setVisibility(View.VISIBLE);
                fstSalePriceEditText.setVisibility(View.VISIBLE);
                fstPricePerUnitTextView.setVisibility(View.VISIBLE);
                fstUnitTextView.setText(fstUnit);
                fstGiftUnitTextView.setText(fstUnit);
                if (currBillType == 0 || currBillType == 22) {
                    fstPricePerUnitTextView.setText(Html.fromHtml("<u>元/"
                            + fstUnit + "</u>"));

                } else {
                    fstPricePerUnitTextView.setText("元/" + fstUnit);

                }
                fstSalePriceEditText.setText(""
                        + pubUtils.round(smlsale * fstPackgene, 2));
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
                if (currBillType == 0 || currBillType == 22) {
                    sndPricePerUnitTextView.setText(Html.fromHtml("<u>元/"
                            + sndUnit + "</u>"));

                } else {
                    sndPricePerUnitTextView.setText("元/" + sndUnit);

                }
                double sndPrice = pubUtils.round(smlsale * sndPackgene, 2);
                sndSalePriceEditText.setText(String.valueOf(sndPrice).toString());
            }
            wareMemoEditText.setText(saleOrders.get(position).getMemo());
            totalMoneyTextView.setText(""
                    + pubUtils.round(pubUtils.getdouble(saleOrders
                    .get(position).getTotalSale()), 2));
            String fstnumString = saleOrders.get(position).getFstNumber();
            String fsts = fstnumString.substring(0, fstnumString.indexOf('.', 0));
            String sndsmls = fstnumString.substring(fstnumString.indexOf('.', 0) + 1);
            String snds = sndsmls.substring(0, sndsmls.indexOf('.', 0));
            String smls = sndsmls.substring(sndsmls.indexOf('.', 0) + 1);

            if (!fsts.equals("0")) {
                fstSaleNumEditText.setText(fsts);
            } else {
                fstSaleNumEditText.setText("");
            }
            if (!snds.equals("0")) {
                sndSaleNumEditText.setText(snds);
            } else {
                sndSaleNumEditText.setText("");
            }
            if (!smls.equals("0")) {
                smlSaleNumEditText.setText(smls);
            } else {
                smlSaleNumEditText.setText("");
            }
            // Gift quantities use the same three-part format and the same rules.
            String giftNumString = saleOrders.get(position).getGiftNum();
            String fstg = giftNumString.substring(0, giftNumString.indexOf('.', 0));
            String sndsmlg = giftNumString.substring(giftNumString.indexOf('.', 0) + 1);
            String sndg = sndsmlg.substring(0, sndsmlg.indexOf('.', 0));
            String smlg = sndsmlg.substring(sndsmlg.indexOf('.', 0) + 1);
            if (!fstg.equals("0")) {
                fstGiftNumEditText.setText(fstg);
            } else {
                fstGiftNumEditText.setText("");
            }
            if (!sndg.equals("0")) {
                sndGiftNumEditText.setText(sndg);
            } else {
                sndGiftNumEditText.setText("");
            }
            if (!smlg.equals("0")) {
                smlGiftNumEditText.setText(smlg);
            } else {
                smlGiftNumEditText.setText("");
            }
            // Set after the quantity fields, so it replaces the label their watchers just wrote
            // with the totals stored on the entry.
            tvSmlNum.setText(pubUtils.subZeroAndDot(saleOrders.get(position).getSmlNumber()) + " + " + pubUtils.subZeroAndDot(saleOrders.get(position).getSmlGiftNum()));
            tvWareSmlUnit.setText(smlUnit);//最小单位
            // Records whether the entry had no quantities at all; saveSaleDataToSqlite uses this
            // when adding up the prepayment already used.
            if (fstSaleNumEditText.getText().toString().trim().equals("")
                    && sndSaleNumEditText.getText().toString()
                    .trim().equals("")
                    && smlSaleNumEditText.getText().toString()
                    .trim().equals("")
                    && fstGiftNumEditText.getText().toString()
                    .trim().equals("")
                    && sndGiftNumEditText.getText().toString()
                    .trim().equals("")
                    && smlGiftNumEditText.getText().toString()
                    .trim().equals("")) {
                newWareBoolean = true;
            } else {
                newWareBoolean = false;
            }
            // Price fields are locked (not focusable, not enabled) in three cases. The first is
            // bill types other than 9, 1, 6 and 22 when setting 890 is off. The second is always
            // for 5, 51, 661, 553 and 2. The third is 1 and 12 without setting 1, and style 8 when
            // pubUtils.SalerOrderPrice allows. Locked fields also change how the price watchers
            // clear fields and whether savetoLocalandistrue checks limits.
            if ((!pubUtils.isGetData(this, publicValues, 890)
                    && currBillType != 9 && currBillType != 1 && currBillType != 6 && currBillType != 22)
                    || currBillType == 5 || currBillType == 51 || currBillType == 661
                    || currBillType == 553 || currBillType == 2) {
                fstSalePriceEditText.setFocusable(false);
                fstSalePriceEditText.setEnabled(false);
                sndSalePriceEditText.setFocusable(false);
                sndSalePriceEditText.setEnabled(false);
                smlSalePriceEditText.setFocusable(false);
                smlSalePriceEditText.setEnabled(false);
            }
            if (currBillType == 1 || currBillType == 12) {
                if (!pubUtils.isGetData(this, publicValues, 1)) {
                    fstSalePriceEditText.setFocusable(false);
                    fstSalePriceEditText.setEnabled(false);
                    sndSalePriceEditText.setFocusable(false);
                    sndSalePriceEditText.setEnabled(false);
                    smlSalePriceEditText.setFocusable(false);
                    smlSalePriceEditText.setEnabled(false);
                }
            }
            if (style == 8 && pubUtils.SalerOrderPrice(this)) {
                fstSalePriceEditText.setFocusable(false);
                fstSalePriceEditText.setEnabled(false);
                sndSalePriceEditText.setFocusable(false);
                sndSalePriceEditText.setEnabled(false);
                smlSalePriceEditText.setFocusable(false);
                smlSalePriceEditText.setEnabled(false);
            }
            // For bill type 2, a first price of exactly "0.0" locks the sale quantity fields, and
            // savetoLocalandistrue then reads the first and second quantities as 0 because they
            // are not focusable. Otherwise all three are made editable again.
            if (currBillType == 2
                    && fstSalePriceEditText.getText().toString().trim().equals("0.0")) {
                fstSaleNumEditText.setFocusable(false);
                fstSaleNumEditText.setEnabled(false);
                sndSaleNumEditText.setFocusable(false);
                sndSaleNumEditText.setEnabled(false);
                smlSaleNumEditText.setFocusable(false);
                smlSaleNumEditText.setEnabled(false);
            } else {
                fstSaleNumEditText.setFocusableInTouchMode(true);
                fstSaleNumEditText.setEnabled(true);
                sndSaleNumEditText.setFocusableInTouchMode(true);
                sndSaleNumEditText.setEnabled(true);
                smlSaleNumEditText.setFocusableInTouchMode(true);
                smlSaleNumEditText.setEnabled(true);
            }
            // Starting stock is the entry's StoreNum when it is set, else the sum over
            // warebatchtime for the ware.
            if (saleOrders.get(position).getStoreNum() != null) {
                stockNum = pubUtils.getdouble(saleOrders.get(position).getStoreNum());
            } else {
                stockNum = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
                        "warebatchtime", "sum(stock_num)", "wareid= ?",
                        new String[]{WareIDString});
            }
            {
                // add stock from combined / split wares by combinationsplit_mark
                if (saleorder != 25
                        && (currBillType == 0 || currBillType == 21
                        || currBillType == 22 || currBillType == 2 || currBillType == 42)) {
                    // Reads combinationsplit_mark of the current ware. Marks 1 to 4 each adjust
                    // stockNum below, and any other value leaves it as is. Exceptions in the
                    // linked queries are swallowed, which leaves stockNum unchanged.
                    int combinationsplitmark = 0;
                    Cursor cursor = db.rawQuery(
                            "select combinationsplit_mark from wareinfo where id = "
                                    + WareIDString, null);
                    cursor.moveToFirst();
                    combinationsplitmark = cursor.getInt(0);
                    cursor.close();
                    if (combinationsplitmark == 1) {
                        Cursor cursor1 = null;
                        try {
                            // Mark 1 adds the number of complete sets the component stocks allow:
                            // the smallest ratio of a component's stock to its d_smlnumber.
                            // Example: components with 10 and 9 in stock needing 2 and 3 per set
                            // give min(5, 3) = 3.
                            cursor1 = db
                                    .rawQuery(
                                            "select min(stocknum/d_smlnumber) from (select sum(stock_num) stocknum,wareid id from warebatchtime where id in (select d_wareid from ware_combinationsplit where m_wareid = "
                                                    + WareIDString
                                                    + ") group by id)w left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = "
                                                    + WareIDString,
                                            null);
                            if (cursor1.moveToFirst()) {
                                stockNum = stockNum + cursor1.getDouble(0);
                            }
                        } catch (Exception e) {
                        } finally {
                            if (cursor1 != null) {
                                cursor1.close();
                            }
                        }
                    } else if (combinationsplitmark == 2) {
                        Cursor cursor1 = null;
                        try {
                            // Mark 2 adds the sum of those ratios instead; the same example adds 5
                            // + 3 = 8.
                            cursor1 = db
                                    .rawQuery(
                                            "select sum(stocknum/d_smlnumber) from (select sum(stock_num) stocknum,wareid id from warebatchtime where id in (select d_wareid from ware_combinationsplit where m_wareid = "
                                                    + WareIDString
                                                    + ") group by id)w left join ware_combinationsplit t on w.id = t.d_wareid where m_wareid = "
                                                    + WareIDString, null);

                            if (cursor1.moveToFirst()) {
                                stockNum = stockNum + cursor1.getDouble(0);
                            }
                        } catch (Exception e) {
                        } finally {
                            if (cursor1 != null) {
                                cursor1.close();
                            }
                        }
                    } else if (combinationsplitmark == 3) {
                        Cursor cursor1 = null;
                        Cursor cursor2 = null;
                        double dsmlnum = 0;
                        try {
                            // Mark 3 finds the ware this one belongs to under combination_split 2,
                            // with its d_smlnumber. The parent's batch stock minus its pending
                            // tmp_possale quantity in the local store is rounded with scale 2;
                            // bill types 1 and 12 count negative in that pending sum. Only a
                            // positive rest is added, times d_smlnumber. Example: parent stock 10,
                            // pending 4 and d_smlnumber 6 add 36.
                            cursor1 = db
                                    .rawQuery(
                                            "select m_wareid,d_smlnumber from ware_combinationsplit where combination_split = 2 and d_wareid =  "
                                                    + WareIDString,
                                            null);
                            if (cursor1.moveToFirst()) {
                                int Id = cursor1.getInt(0);
                                dsmlnum = cursor1.getDouble(1);
                                cursor2 = db
                                        .rawQuery(
                                                "select stocknum,ifnull(t.smlnumber,0) from (select sum(stock_num) stocknum,wareid id from  warebatchtime group by id) w "
                                                        + "left join (select sum(case when billtype in(1,12) then -1  else 1 end *smlnumber) smlnumber,wareid from tmp_possale where storehouseid = "
                                                        + publicValues.getLocalStoreID()
                                                        + " and wareid = "
                                                        + Id
                                                        + ") t on w.id = t.wareid  where id = "
                                                        + Id, null);
                                if (cursor2.moveToFirst()) {
                                    double num = pubUtils.round(cursor2
                                            .getDouble(0) - cursor2.getDouble(1), 2);
                                    if (num > 0) {
                                        stockNum = stockNum + (num * dsmlnum);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            if (cursor1 != null) {
                                cursor1.close();
                            }
                            if (cursor2 != null) {
                                cursor2.close();
                            }
                        }
                    } else if (combinationsplitmark == 4) {
                        Cursor cursor1 = null;
                        Cursor cursor2 = null;
                        double dsmlnum = 0;
                        try {
                            // Mark 4 does the same for a parent under combination_split 1, but
                            // only applies a negative rest, so it can only lower stockNum.
                            // Example: parent stock 2, pending 5 and d_smlnumber 6 subtract 18.
                            cursor1 = db
                                    .rawQuery(
                                            "select m_wareid,d_smlnumber from ware_combinationsplit where combination_split = 1 and d_wareid =  "
                                                    + WareIDString,
                                            null);
                            if (cursor1.moveToFirst()) {
                                int Id = cursor1.getInt(0);
                                dsmlnum = cursor1.getDouble(1);
                                cursor2 = db
                                        .rawQuery(
                                                "select stocknum,t.smlnumber from (select sum(stock_num) stocknum,wareid id from  warebatchtime group by id) w "
                                                        + "left join (select sum(case when billtype in(1,12) then -1  else 1 end *smlnumber) smlnumber,wareid from tmp_possale where storehouseid = "
                                                        + publicValues.getLocalStoreID()
                                                        + " and wareid = "
                                                        + Id
                                                        + ") t on w.id = t.wareid  where id = "
                                                        + Id, null);
                                if (cursor2.moveToFirst()) {
                                    double num = pubUtils.round(cursor2
                                            .getDouble(0) - cursor2.getDouble(1), 2);
                                    if (num < 0) {
                                        stockNum = stockNum + (num * dsmlnum);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            if (cursor1 != null) {
                                cursor1.close();
                            }
                            if (cursor2 != null) {
                                cursor2.close();
                            }
                        }
                    }
                }
            }
            // For bill types 22 and 0, quantities already entered as bill types 1, 12 and 13 in
            // the local store count as stock. If the sum is not positive, the return quantity
            // alone is used. Example: stock 5 and returns 3 give 8, while stock -4 and returns 3
            // give -1, so 3 is used.
            if (currBillType == 22 || currBillType == 0) {
                double a = pubUtils
                        .sltGetFieldAsDouble(
                                EditWare22.this,
                                "tmp_possale",
                                "ifnull(sum(smlnumber),0)",
                                "wareid=? and (billtype =? or billtype = ? or billtype = ?) and storehouseid = ?",
                                new String[]{WareIDString, "1", "12", "13",
                                        "" + publicValues.getLocalStoreID()});
                stockNum = stockNum + a;
                if (stockNum <= 0) {
                    stockNum = a;
                }
            }
            // stockNum1 is the quantity that other pending bill types already hold for the same
            // ware in tmp_possale, across all stores. Bill types without a branch here keep the
            // earlier value of stockNum1.
            if (currBillType == 42) {
                stockNum1 = pubUtils
                        .sltGetFieldAsDouble(
                                getApplicationContext(),
                                "tmp_possale",
                                "ifnull(sum(smlnumber),0)",
                                "wareid=? and (billtype =? or billtype = ? or billtype = ? or billtype = ?)",
                                new String[]{WareIDString, "0", "21", "22",
                                        "2"});
            } else if (currBillType == 0 || currBillType == 21) {
                stockNum1 = pubUtils
                        .sltGetFieldAsDouble(
                                getApplicationContext(),
                                "tmp_possale",
                                "ifnull(sum(smlnumber),0)",
                                "wareid=? and (billtype =? or billtype = ? or billtype = ?)",
                                new String[]{WareIDString, "42", "2", "22"});
            } else if (currBillType == 22) {
                stockNum1 = pubUtils
                        .sltGetFieldAsDouble(
                                getApplicationContext(),
                                "tmp_possale",
                                "ifnull(sum(smlnumber),0)",
                                "wareid=? and (billtype =? or billtype = ? or billtype = ? or billtype = ?)",
                                new String[]{WareIDString, "0", "21", "2",
                                        "42"});
            } else if (currBillType == 2) {
                stockNum1 = pubUtils
                        .sltGetFieldAsDouble(
                                getApplicationContext(),
                                "tmp_possale",
                                "ifnull(sum(smlnumber),0)",
                                "wareid=? and (billtype =? or billtype = ? or billtype = ? or billtype = ?)",
                                new String[]{WareIDString, "0", "21", "22",
                                        "42"});
            }
            // Example: stock 40 with 12 already pending on the other bill types leaves 28
            // available.
            stockNum = stockNum - stockNum1;
            // A limit of 0 turns that side of the checks off in setFocusChangedListener and
            // savetoLocalandistrue.
            highSaleprice = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "wareinfo",
                    "highest_smlbatchprice", "id= ?", new String[]{WareIDString});
            lowSaleprice = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "wareinfo",
                    "lowest_smlbatchprice", "id= ?", new String[]{WareIDString});

            // The prepayment balance comes from the customer's rows with wareid 0.
            // setFoucsChangeListener refuses to tick the deduct box while it is 0.
            advcharge = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "ctm_prepayment_remainder",
                    "sum(advcharge)", "wareid = 0 and customerid =?",
                    new String[]{"" + ctmIDString});

            // Listeners are installed only after the boxes were preset above, so on the first call
            // presetting does not touch currBillType. Each later call sets fresh listeners, which
            // replace the previous ones.
            if (currBillType == 1 || currBillType == 12) {
                cb_cancel.setVisibility(View.VISIBLE);
                setFoucsChangeListener();
            }
            if (currBillType == 0 || currBillType == 21) {
                cb_iscutadv.setVisibility(View.VISIBLE);
                setFoucsChangeListener();
            }
            // The boxes end up matching currBillType, and oldIsCutAdv and oldIsChecked record that
            // starting state.
            if (currBillType == 21) {
                cb_iscutadv.setChecked(true);
                oldIsCutAdv = true;
            } else {
                cb_iscutadv.setChecked(false);
                oldIsCutAdv = false;
            }
            if (currBillType == 12) {
                cb_cancel.setChecked(true);
                oldIsChecked = true;
            } else {
                oldIsChecked = false;
                cb_cancel.setChecked(false);
            }

        } else if (position >= saleOrders.size()) {
            // Wrapping assigns the field and recurses once with an index now in range; an empty
            // list would keep wrapping without end.
            this.position = 0;
            getdata(this.position);
        } else if (position < 0) {
            this.position = saleOrders.size() - 1;
            getdata(this.position);
        }
    }

    /**
     * Both boxes switch currBillType directly: cancel toggles it between 12 and 1, and deduct
     * between 21 and 0. That bill type then drives the checks on save and is stored on the entry
     * by savetoLocalandistrue.
     */
    private void setFoucsChangeListener() {
        cb_cancel
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isNo) {
                        // isChecked also decides, together with the box state, the gift row's bill
                        // type in saveDataToTmp.
                        isChecked = isNo;
                        if (isNo) {
                            currBillType = 12;
                        } else {
                            currBillType = 1;
                        }
                    }
                });
        cb_iscutadv.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isCutAdv1) {
                // Ticking deduct with no prepayment is undone at once. setChecked(false) calls
                // this listener again with false, which takes the else branch and also ends with
                // currBillType 0.
                if (advcharge == 0 && isCutAdv1) {
                    ToastUtil.showShort(EditWare22.this, "预收款余额为0不能抵预收");
                    cb_iscutadv.setChecked(false);
                    isCutAdv = false;
                    currBillType = 0;
                } else {
                    isCutAdv = isCutAdv1;
                    if (isCutAdv) {
                        currBillType = 21;
                    } else {
                        currBillType = 0;
                    }
                }
            }
        });
    }

    /**
     * Validates the form for the given bill type and copies it into the entry at position only
     * when every check passes, then returns true. Each failure shows a toast, sets rtnValue to
     * false and returns without changing the entry. Through saveData, pBillType equals
     * currBillType at the moment of the call, and the dialog callback passes the value it
     * captured.
     */
    public boolean savetoLocalandistrue(int pBillType) {
        String fst = "0";
        String snd = "0";
        String sml = "0";
        String fstgift = "0";
        String sndgift = "0";
        String smlgift = "0";
        double fstSale, sndSale, smlSale, fstnum, sndnum, smlNum, smlGiftNum;
        int fstGiftNum, sndGiftNum;
        try {
            // The smallest-unit price is the source for the stored prices, and the first price is
            // recomputed from it, not read from its field. Example: 2.5 with fstPackgene 12 stores
            // 30. With a factor of 0 or 1, the first price equals the smallest price.
            smlSale = pubUtils.round(pubUtils.getdouble(smlSalePriceEditText.getText().toString()), 4);
        } catch (Exception e) {
            ToastUtil.showShort(this, "请输入正确的售价");
            smlSale = 0.0;
        }
        if (fstPackgene <= 0 || fstPackgene == 1) {
            fstSale = smlSale;
        } else {
            fstSale = pubUtils.round(smlSale * fstPackgene, 2);
        }
        // The second price is read from its field with scale 2, and an empty field stores 0.
        if (sndSalePriceEditText.getText().toString().trim().length() > 0) {
            sndSale = pubUtils.round(pubUtils.getdouble(sndSalePriceEditText.getText().toString()), 2);
        } else {
            sndSale = 0.0;
        }
        // First and second quantities count only when their field is focusable, so fields locked
        // in getdata contribute 0. The smallest quantity has no such condition.
        fst = fstSaleNumEditText.isFocusable() ? fstSaleNumEditText.getText().toString().trim().length() > 0 ? fstSaleNumEditText.getText().toString().trim()
                : "0" : "0";
        fstnum = fstSaleNumEditText.isFocusable() ? (fstSaleNumEditText.getText().toString().trim().length() > 0) ? pubUtils.getInt(fst) : 0 : 0;
        snd = sndSaleNumEditText.isFocusable() ? sndSaleNumEditText.getText().toString().trim().length() > 0 ? sndSaleNumEditText.getText().toString().trim()
                : "0" : "0";
        sndnum = sndSaleNumEditText.isFocusable() ? (sndSaleNumEditText.getText().toString().trim().length() > 0) ? pubUtils.getInt(snd) : 0 : 0;
        // A non-numeric smallest quantity fails here. The first and second quantities pass through
        // getInt without this check.
        if (smlSaleNumEditText.getText().toString().trim().length() > 0) {
            if (pubUtils.isNumeric(smlSaleNumEditText.getText().toString()) == false) {
                ToastUtil.showShort(this, "请输入正确的数量");
                rtnValue = false;
                return rtnValue;
            }
            sml = smlSaleNumEditText.getText().toString().trim();
            try {
                smlNum = pubUtils.getdouble(sml);
            } catch (Exception e) {
                smlNum = 0;
            }
        } else {
            sml = "0";
            smlNum = pubUtils.getdouble(sml);
        }

        // Total in smallest units, for example 2 × 12 + 1 × 6 + 3 = 33. It decides below whether
        // the sale-side checks run at all.
        double sumsmlNum = fstnum * fstPackgene + sndnum * sndPackgene + smlNum;

        if (sumsmlNum > 0) {
            // Bill types 1 and 12 require a sale production date for wares with positive
            // availabledays when the permission and isAddRtnProduct are both on, except for
            // saleorder 25.
            if (((pBillType == 1 || pBillType == 12) && availabledays > 0 && isChoseProductDate && publicValues.isAddRtnProduct())) {
                if (TextUtils.isEmpty(etProduct.getText()) && saleorder != 25) {
                    ToastUtil.showShort(getApplicationContext(), "还未添加生产日期,请添加!");
                    rtnValue = false;
                    return rtnValue;
                }
            }
            // Bill types outside this list must have a price above 0, and for bill types 0, 21 and
            // 9 the price must stay within the ware's limits. Unlike the focus check, leaving a
            // limit here blocks the save and leaves the fields red.
            if (!(pBillType == 5 || pBillType == 6 || pBillType == 61 || pBillType == 51 || pBillType == 551 || pBillType == 552 || pBillType == 661 || pBillType == 553 || pBillType == 2)) {
                if (smlSale <= 0) {
                    Toast.makeText(this, "售价不能为零", Toast.LENGTH_SHORT).show();
                    rtnValue = false;
                    return rtnValue;
                }
                try {
                    price = pubUtils.getdouble(smlSalePriceEditText.getText().toString().trim());
                } catch (Exception e) {
                    price = 0.0;
                }
                // saleorder 25 with a locked smallest price skips the limit checks, because the
                // user could not change that price.
                if (saleorder == 25 && smlSalePriceEditText.isEnabled() == false) {

                } else {
                    if (currBillType == 0 || currBillType == 21 || currBillType == 9) {
                        if (lowSaleprice != 0 && pubUtils.compareTo(price, lowSaleprice) < 0) {
                            smlSalePriceEditText.setTextColor(Color.RED);
                            fstSalePriceEditText.setTextColor(Color.RED);
                            sndSalePriceEditText.setTextColor(Color.RED);
                            Toast.makeText(getApplicationContext(),
                                    "价格低于最低价：" + lowSaleprice + smlPricePerUnitTextView.getText(),
                                    Toast.LENGTH_SHORT).show();
                            rtnValue = false;
                            return rtnValue;
                        } else {
                            smlSalePriceEditText.setTextColor(Color.BLACK);
                            fstSalePriceEditText.setTextColor(Color.BLACK);
                            sndSalePriceEditText.setTextColor(Color.BLACK);
                        }
                        if (highSaleprice != 0 && pubUtils.compareTo(price, highSaleprice) > 0) {
                            smlSalePriceEditText.setTextColor(Color.RED);
                            fstSalePriceEditText.setTextColor(Color.RED);
                            sndSalePriceEditText.setTextColor(Color.RED);
                            Toast.makeText(getApplicationContext(),
                                    "价格高于最高价：" + highSaleprice + smlPricePerUnitTextView.getText(),
                                    Toast.LENGTH_SHORT).show();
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
        // Gift quantities follow the same rules as sale quantities: first and second only when
        // focusable, and a non-numeric smallest gift fails.
        fstgift = fstGiftNumEditText.isFocusable() ? fstGiftNumEditText.getText().toString().trim().length() > 0 ? fstGiftNumEditText.getText().toString().trim()
                : "0" : "0";
        fstGiftNum = fstGiftNumEditText.isFocusable() ? (fstGiftNumEditText.getText().toString().trim().length() > 0) ? pubUtils.getInt(fstgift) : 0 : 0;
        sndgift = sndGiftNumEditText.isFocusable() ? sndGiftNumEditText.getText().toString().trim().length() > 0 ? sndGiftNumEditText.getText().toString().trim()
                : "0" : "0";
        sndGiftNum = sndGiftNumEditText.isFocusable() ? (sndGiftNumEditText.getText().toString().trim().length() > 0) ? pubUtils.getInt(sndgift) : 0 : 0;
        if (smlGiftNumEditText.getText().toString().trim().length() > 0) {
            if (pubUtils.isNumeric(smlGiftNumEditText.getText().toString().trim()) == false) {
                ToastUtil.showShort(this, "请输入正确的赠送数量");
                rtnValue = false;
                return rtnValue;
            }
            smlgift = smlGiftNumEditText.getText().toString().trim();

            try {
                smlGiftNum = pubUtils.getdouble(smlgift);
            } catch (Exception e) {
                smlGiftNum = 0;
            }
        } else {
            smlGiftNum = pubUtils.getdouble(smlgift);
        }

        totalGiftNum = fstGiftNum * fstPackgene + sndGiftNum * sndPackgene + smlGiftNum;

        // Gifts on bill types 1 and 12 need their own production date under the same conditions as
        // the sale quantity.
        if (totalGiftNum > 0) {
            if (((pBillType == 1 || pBillType == 12) && availabledays > 0 && isChoseProductDate && publicValues.isAddRtnProduct())) {
                if (TextUtils.isEmpty(etGiftProduct.getText()) && saleorder != 25) {
                    ToastUtil.showShort(getApplicationContext(), "赠品还未添加生产日期,请添加!");
                    rtnValue = false;
                    return rtnValue;
                }
            }

        }
        String fit_fsts, fit_fstgs;
        // pubUtils.SmlToFst and FstNumChanToDescNum turn the quantities into three-part strings
        // and unit descriptions. remainStock describes stockNum for the low-stock toasts.
        // totalSale uses the recomputed first price, not the first price field.
        fit_fsts = pubUtils.SmlToFst(sumsmlNum, fstPackgene, sndPackgene);
        fit_fstgs = pubUtils.SmlToFst(totalGiftNum, fstPackgene, sndPackgene);
        String fitDescNumString = pubUtils.FstNumChanToDescNum(fit_fsts, fstUnit, sndUnit, smlUnit);

        String remainStock = pubUtils.SmlToFst(stockNum, fstPackgene, sndPackgene);
        remainStock = pubUtils.FstNumChanToDescNum(remainStock, fstUnit, sndUnit, smlUnit);

        String giftNumDescString = pubUtils.FstNumChanToDescNum(fit_fstgs, fstUnit, sndUnit, smlUnit);
        double totalSale = pubUtils.CalcTotalSale(sumsmlNum, fstPackgene, sndPackgene, fstSale,
                sndSale, smlSale);
        // Permission "157" turns the stock checks off. Permission "132" keeps them on for
        // saleorder 25, where they otherwise do not run.
        boolean permhcl = pubUtils.getPermission(this, "157", publicValues);
        boolean permhcl1 = pubUtils.getPermission(this, "132", publicValues);
        // Bill type 2 is capped by the customer's prepayment remainder. The sale quantity is
        // capped by the row at the loaded price smlsale, and gifts by the row at price 0. Gifts
        // over their cap fail whether or not anything is sold. Stock is then checked for sale plus
        // gifts, under the same permission rule used below.
        if (pBillType == 2) {
            double returnnum, giftnum;
            returnnum = pubUtils.sltGetFieldAsDouble(this,
                    "ctm_prepayment_remainder", "smlnumber",
                    " wareid=? and customerid = ? and price = ?",
                    new String[]{WareIDString, ctmIDString, "" + smlsale});

            String descreturnnum = "";
            if (returnnum == 0) {
                descreturnnum = "0" + smlUnit;
            } else {
                descreturnnum = pubUtils.SmlToFst(returnnum, fstPackgene, sndPackgene);
                descreturnnum = pubUtils.FstNumChanToDescNum(descreturnnum,
                        fstUnit, sndUnit, smlUnit);
            }
            giftnum = pubUtils.sltGetFieldAsDouble(this,
                    "ctm_prepayment_remainder", "smlnumber",
                    " wareid=? and customerid = ? and price = ?",
                    new String[]{WareIDString, ctmIDString, "0"});
            String gift = "";
            if (giftnum == 0) {
                gift = "0" + smlUnit;
            } else {
                gift = pubUtils.SmlToFst(giftnum, fstPackgene, sndPackgene);
                gift = pubUtils.FstNumChanToDescNum(gift, fstUnit, sndUnit,
                        smlUnit);
            }

            // Example: a remainder of 20 and 25 entered fails, and the toast shows the 20
            // described in units.
            if (sumsmlNum > returnnum) {
                Toast.makeText(getApplicationContext(), "超出还货量(" + descreturnnum + ")",
                        Toast.LENGTH_SHORT).show();
                rtnValue = false;
                return rtnValue;
            } else if (sumsmlNum > 0 && totalGiftNum > giftnum) {
                Toast.makeText(getApplicationContext(), "超出还货赠品数量(" + gift + ")",
                        Toast.LENGTH_SHORT).show();
                rtnValue = false;
                return rtnValue;
            } else if (sumsmlNum <= 0 && totalGiftNum > giftnum) {
                Toast.makeText(getApplicationContext(), "超出还货赠品数量(" + gift + ")",
                        Toast.LENGTH_SHORT).show();
                rtnValue = false;
                return rtnValue;
            } else if (sumsmlNum > 0) {
                if (sumsmlNum + totalGiftNum > stockNum) {
                    if (permhcl == false) {
                        if ((permhcl1 && saleorder == 25) || saleorder != 25) {
                            Toast.makeText(getApplicationContext(), "库存不足(" + remainStock + ")", Toast.LENGTH_SHORT)
                                    .show();
                            rtnValue = false;
                            return rtnValue;
                        }
                    }
                }
            }

        } else if (pBillType == 553) {
            // Bill type 553 is capped by the "smlnum" intent extra. It defaults to 0 when absent,
            // which rejects any positive quantity.
            double smlnum = getIntent().getDoubleExtra("smlnum", 0);
            if (sumsmlNum > smlnum) {
                String smlnumString = pubUtils.SmlToFst(smlnum, fstPackgene, sndPackgene);
                smlnumString = pubUtils.FstNumChanToDescNum(smlnumString, fstUnit, sndUnit, smlUnit);
                Toast.makeText(getApplicationContext(), "超出还货量(" + smlnumString + ")", Toast.LENGTH_SHORT).show();
                rtnValue = false;
                return rtnValue;
            }
        } else if (pBillType == 23) {
            // Bill type 23 uses stockNum as a limit counted in groups, and a stockNum of 0 means
            // no limit.
            if (sumsmlNum > stockNum && stockNum != 0) {
                ToastUtil.showShort(getApplicationContext(), "超出活动数量限制(" + stockNum + "组)");
                rtnValue = false;
                return rtnValue;
            }
        }
        // When there are gifts, production dates are on, and the gift date differs from the sale
        // date, gifts are checked against the batch stock of the gift date. With no batch for that
        // date, the batch with an empty date is used, and 0 if that is missing too. Otherwise sale
        // and gift together go through stockIsRight.
        if (!permhcl && (saleorder != 25 || permhcl1)) {
            if (totalGiftNum > 0 && isChoseProductDate) {
                if (etGiftProduct.getText().toString().equals(etProduct.getText().toString())) {
                    rtnValue = stockIsRight(pBillType, sumsmlNum, remainStock);
                    if (!rtnValue) {
                        return rtnValue;
                    }
                } else {
                    double giftStockNum = 0;
                    Cursor cursor = db.rawQuery("select sum(stock_num) from warebatchtime where wareid = " + WareIDString + " and productdate = ? group by wareid,productdate",
                            new String[]{etGiftProduct.getText().toString()});
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        giftStockNum = cursor.getDouble(0);
                    } else {
                        cursor.close();
                        cursor = db.rawQuery("select sum(stock_num) from warebatchtime where wareid = " + WareIDString + " and productdate = '" + "" + "' group by wareid,productdate", null);
                        if (cursor.moveToFirst()) {
                            giftStockNum = cursor.getDouble(0);
                        }
                    }
                    cursor.close();
                    // Here sale and gifts are compared separately, the sale against stockNum and
                    // the gifts against the gift batch, for the same bill-type rules as
                    // stockIsRight.
                    if (pBillType == 5 || pBillType == 6 || pBillType == 61 || pBillType == 51) {
                        if (sumsmlNum > stockNum) {
                            Toast.makeText(this, "库存不足(" + remainStock + ")", Toast.LENGTH_SHORT).show();
                            rtnValue = false;
                            return rtnValue;
                        } else if (totalGiftNum > giftStockNum) {
                            ToastUtil.showShort(this, "赠品库存不足(" + pubUtils.getDesNum(giftStockNum, fstPackgene, sndPackgene, fstUnit, sndUnit, smlUnit, 0) + ")");
                            rtnValue = false;
                            return rtnValue;
                        }
                    }
                    if (billType1 == 88) {
                        if (pBillType == 1 || pBillType == 12 || pBillType == 13 || pBillType == 9 || pBillType == 5 || pBillType == 51) {
                        } else {
                            if (sumsmlNum > stockNum) {
                                Toast.makeText(this, "库存不足(" + remainStock + ")", Toast.LENGTH_SHORT).show();
                                rtnValue = false;
                                return rtnValue;
                            } else if (totalGiftNum > giftStockNum) {
                                ToastUtil.showShort(this, "赠品库存不足(" + pubUtils.getDesNum(giftStockNum, fstPackgene, sndPackgene, fstUnit, sndUnit, smlUnit, 0) + ")");
                                rtnValue = false;
                                return rtnValue;
                            }
                        }
                    } else if (pBillType == 6 || pBillType == 61) {
                        if (sumsmlNum > stockNum) {
                            Toast.makeText(this, "库存不足(" + remainStock + ")", Toast.LENGTH_SHORT).show();
                            rtnValue = false;
                            return rtnValue;
                        } else if (totalGiftNum > giftStockNum) {
                            ToastUtil.showShort(this, "赠品库存不足(" + pubUtils.getDesNum(giftStockNum, fstPackgene, sndPackgene, fstUnit, sndUnit, smlUnit, 0) + ")");
                            rtnValue = false;
                            return rtnValue;
                        }
                    }
                }
            } else {
                rtnValue = stockIsRight(pBillType, sumsmlNum, remainStock);
                if (!rtnValue) {
                    return rtnValue;
                }
            }
        }


        // An entry with neither sale nor gift quantity is refused. This runs after the other
        // checks, so their messages come first.
        if (sumsmlNum == 0 && totalGiftNum == 0) {
            Toast.makeText(this, "还未填写数量，不能保存", Toast.LENGTH_SHORT).show();
            rtnValue = false;
            return rtnValue;
        }
        // Only now is the entry changed. Its bill type comes from currBillType, which the
        // checkboxes may have switched, and StoreNum receives the computed stockNum.
        saleOrders.get(position).setFstNumber(fit_fsts);
        saleOrders.get(position).setGiftNum(fit_fstgs);
        saleOrders.get(position).setFstSale(fstSale + "");
        saleOrders.get(position).setSmlSale(smlSale + "");
        saleOrders.get(position).setTotalSale(totalSale + "");
        saleOrders.get(position).setDescNum(fitDescNumString);
        saleOrders.get(position).setStoreNum(stockNum + "");
        saleOrders.get(position).setFstStock(remainStockNumTextView.getText().toString().trim());
        saleOrders.get(position).setMemo(wareMemoEditText.getText().toString());
        saleOrders.get(position).setSmlNumber(sumsmlNum + "");
        saleOrders.get(position).setGiftNumDesc(giftNumDescString);
        saleOrders.get(position).setSmlGiftNum(totalGiftNum + "");
        saleOrders.get(position).setBillType(currBillType + "");
        saleOrders.get(position).setProductdate(etProduct.getText().toString());
        saleOrders.get(position).setGiftproduct(etGiftProduct.getText().toString());
        saleOrders.get(position).setWareids(wareids);
        if (TextUtils.isEmpty(etRtnCause.getText().toString())) {
            saleOrders.get(position).setRtnCause(0);
        } else {
            // The tag is cast to Integer, so a non-empty cause field must carry the id set by
            // getRtnCause or getdata.
            saleOrders.get(position).setRtnCause((Integer) etRtnCause.getTag());
        }
        return true;
    }

    /**
     * Checks sale plus gifts against stockNum for the bill types that require it. Bill types 5, 6,
     * 61, 51, 662 and 553 are always checked. With billType1 88, every type except 1, 12, 13, 9, 5
     * and 51 is checked; otherwise only 6 and 61 are. Example: billType1 88, bill type 0, stockNum
     * 10, sale 8 and gift 3 give 11 > 10 and fail.
     */
    private boolean stockIsRight(int pBillType, double sumsmlNum, String remainStock) {
        if (sumsmlNum + totalGiftNum > stockNum
                && (pBillType == 5 || pBillType == 6 || pBillType == 61 || pBillType == 51 || pBillType == 662 || pBillType == 553)) {
            Toast.makeText(this, "库存不足(" + remainStock + ")", Toast.LENGTH_SHORT).show();
            rtnValue = false;
            return rtnValue;
        }

        if (billType1 == 88) {
            if (sumsmlNum + totalGiftNum > stockNum
                    && pBillType != 1 && pBillType != 12 && pBillType != 13 && pBillType != 9 && pBillType != 5 && pBillType != 51) {
                Toast.makeText(getApplicationContext(), "库存不足(" + remainStock + ")", Toast.LENGTH_SHORT).show();
                rtnValue = false;
                return rtnValue;
            }
        } else {
            if (sumsmlNum + totalGiftNum > stockNum
                    && (pBillType == 6 || pBillType == 61)) {
                Toast.makeText(getApplicationContext(), "库存不足(" + remainStock + ")", Toast.LENGTH_SHORT).show();
                rtnValue = false;
                return rtnValue;
            }
        }
        return true;
    }

    /**
     * Writes every entry that has a quantity into tmp_possale, or into tmp_waremove for bill types
     * 5, 51, 6 and 61, inside one transaction. Entries with no sale and no gift are skipped and
     * their names collected in addWares. Old rows of the same ware are deleted before inserting,
     * so saving again replaces them. On success it leaves through myfinish, or first lists the
     * skipped wares.
     */
    public void saveDataToTmp() {
        db.beginTransaction();
        try {
            // addWares lives across calls, so it is cleared before collecting the names again.
            if (addWares != null) {
                addWares.clear();
            }
            for (int i = 0; i < saleOrders.size(); i++) {
                double smlnumWithGift = pubUtils.getdouble(saleOrders.get(i).getSmlNumber())
                        + pubUtils.getdouble(saleOrders.get(i).getSmlGiftNum());
                if (smlnumWithGift > 0) {

                } else {
                    if (addWares == null) {
                        addWares = new ArrayList<String>();
                    }
                    addWares.add(saleOrders.get(i).getWareName());
                    continue;
                }
                ContentValues cValues = new ContentValues();
                // Store columns for tmp_waremove: 5 and 51 move goods from the entry's store into
                // the local store, and 6 and 61 move them the other way.
                if (currBillType == 5 || currBillType == 51) {
                    cValues.put("out_storeid", saleOrders.get(i).getStoreHouseId());
                    cValues.put("out_storename", saleOrders.get(i).getStoreName());
                    cValues.put("in_storeid", publicValues.getLocalStoreID());
                    cValues.put("in_storename", publicValues.getLocalStoreName());
                } else if (currBillType == 6 || currBillType == 61) {
                    cValues.put("out_storeid", publicValues.getLocalStoreID());
                    cValues.put("out_storename", publicValues.getLocalStoreName());
                    cValues.put("in_storeid", saleOrders.get(i).getStoreHouseId());
                    cValues.put("in_storename", saleOrders.get(i).getStoreName());
                }
                if (currBillType != 5 && currBillType != 51) {
                    if (currBillType != 6 && currBillType != 61) {
                        // Only the listed bill types are written to tmp_possale. Any other type
                        // outside 5, 51, 6 and 61 writes nothing for the entry, yet still counts
                        // as saved.
                        if (currBillType == 0 || currBillType == 1 || currBillType == 2
                                || currBillType == 8 || currBillType == 9
                                || currBillType == 42 || currBillType == 21
                                || currBillType == 551 || currBillType == 552
                                || currBillType == 661 || currBillType == 22
                                || currBillType == 553 || currBillType == 662
                                || currBillType == 554 || currBillType == 12) {

                            // Deleting by bill type and ware, then also by the paired type (1 with
                            // 12, 0 with 21), means a ware switched between the two by a checkbox
                            // keeps no row of its old type.
                            db.delete("tmp_possale", "billtype=? and wareid=?",
                                    new String[]{currBillType + "",
                                            saleOrders.get(i).getWareId()});// 删除已存的商品

                            if (currBillType == 1) {
                                db.delete("tmp_possale",
                                        "billtype in(?,?) and wareid=?",
                                        new String[]{currBillType + "", "12",
                                                saleOrders.get(i).getWareId()});// 删除已存的商品
                            } else if (currBillType == 12) {
                                db.delete("tmp_possale",
                                        "billtype in(?,?) and wareid=?",
                                        new String[]{currBillType + "", "1",
                                                saleOrders.get(i).getWareId()});// 删除已存的商品
                            } else if (currBillType == 0) {
                                db.delete("tmp_possale",
                                        "billtype in(?,?) and wareid=?",
                                        new String[]{currBillType + "", "21",
                                                saleOrders.get(i).getWareId()});// 删除已存的商品
                            } else if (currBillType == 21) {
                                db.delete("tmp_possale",
                                        "billtype in(?,?) and wareid=?",
                                        new String[]{currBillType + "", "0",
                                                saleOrders.get(i).getWareId()});// 删除已存的商品
                            }
                            // The sale row (mark 0) is written only when the sale quantity is
                            // non-zero, with the bill type that savetoLocalandistrue stored on the
                            // entry.
                            if (pubUtils.getdouble(saleOrders.get(i).getSmlNumber()) != 0) {
                                cValues.put("billtype",
                                        saleOrders.get(i).getBillType());
                                if (saleorder == 25) {
                                    cValues.put("storehouseid", saleOrders.get(position).getStoreHouseId());
                                } else {
                                    // Bill types 1, 12, 13, 551 and 553 take getStnStoreID when
                                    // IsSaleRtnStoreIsRtn is set, else the local store. saleorder
                                    // 25 takes the store of the entry at position.
                                    if (currBillType == 1 || currBillType == 12 || currBillType == 13 || currBillType == 551 || currBillType == 553) {
                                        cValues.put("storehouseid", publicValues.IsSaleRtnStoreIsRtn() ? publicValues.getStnStoreID() : publicValues.getLocalStoreID());
                                    } else {
                                        cValues.put("storehouseid", publicValues.getLocalStoreID());
                                    }
                                }
                                // A chosen bill number of at least 10 characters takes the buyer
                                // from that bill in down_saleorder_m; otherwise the current buyer
                                // id is used.
                                if (chosedSaleOrderBillNoString != null && chosedSaleOrderBillNoString.length() >= 10) {
                                    cValues.put("buyer", pubUtils.sltGetFieldAsString(getApplicationContext(), "down_saleorder_m", "buyer", "billno = ?", new String[]{chosedSaleOrderBillNoString}));
                                } else {
                                    cValues.put("buyer", publicValues.getBuyerID());
                                }
                                // rtnstorehouseid is set on every row from the same setting,
                                // whatever the bill type.
                                cValues.put("rtnstorehouseid", publicValues.IsSaleRtnStoreIsRtn() ? publicValues.getStnStoreID() : publicValues.getLocalStoreID());
                                cValues.put("customerid", ctmIDString);
                                cValues.put("customername", ctmNameString);
                                cValues.put("flowno", publicValues.getFlowNo());
                                cValues.put("machineno", publicValues.getTerminalNo());
                                cValues.put("wareid",
                                        saleOrders.get(i).getWareId());
                                cValues.put("warecode",
                                        saleOrders.get(i).getWareCode());
                                // With isFstBar, the barcode follows the largest unit sold: the
                                // first-unit barcode when the first part of FstNumber is positive,
                                // else the second-unit one, else sglibarcode. Each falls back to
                                // the entry's barcode when empty. Example: "0.2.3" takes
                                // sndibarcode.
                                if (isFstBar) {
                                    String[] nums = saleOrders.get(i).getFstNumber().split("\\.");
                                    if (pubUtils.getInt(nums[0]) > 0) {
                                        String codes = pubUtils.sltGetFieldAsString(db, "wareinfo",
                                                "fstibarcode", "id = " + saleOrders.get(i).getWareId(), null);
                                        if (TextUtils.isEmpty(codes)) {
                                            codes = saleOrders.get(i).getWareBarCode();
                                        }
                                        cValues.put("warebarcode", codes);
                                    } else if (pubUtils.getInt(nums[1]) > 0) {
                                        String codes = pubUtils.sltGetFieldAsString(db, "wareinfo",
                                                "sndibarcode", "id = " + saleOrders.get(i).getWareId(), null);
                                        if (TextUtils.isEmpty(codes)) {
                                            codes = saleOrders.get(i).getWareBarCode();
                                        }
                                        cValues.put("warebarcode", codes);
                                    } else {
                                        String codes = pubUtils.sltGetFieldAsString(db, "wareinfo",
                                                "sglibarcode", "id = " + saleOrders.get(i).getWareId(), null);
                                        if (TextUtils.isEmpty(codes)) {
                                            codes = saleOrders.get(i).getWareBarCode();
                                        }
                                        cValues.put("warebarcode", codes);
                                    }
                                } else {
                                    cValues.put("warebarcode",
                                            saleOrders.get(i).getWareBarCode());
                                }
                                cValues.put("warename",
                                        saleOrders.get(i).getWareName());
                                cValues.put("wareunit",
                                        saleOrders.get(i).getWareUnit());
                                cValues.put("warespec",
                                        saleOrders.get(i).getWareSpec());
                                cValues.put("fstpackgene",
                                        saleOrders.get(i).getFstPackgene());
                                cValues.put("sndpackgene",
                                        saleOrders.get(i).getSndPackgene());
                                cValues.put("fstsale",
                                        saleOrders.get(i).getFstSale());
                                cValues.put("smlsale",
                                        saleOrders.get(i).getSmlSale());
                                cValues.put("fstnumber",
                                        saleOrders.get(i).getFstNumber());
                                cValues.put("smlnumber",
                                        saleOrders.get(i).getSmlNumber());
                                cValues.put("totalsale",
                                        saleOrders.get(i).getTotalSale());
                                cValues.put("descnum",
                                        saleOrders.get(i).getDescNum());
                                cValues.put("normalsmlsale",
                                        saleOrders.get(i).getNormalSmalSale());
                                cValues.put("rtncause", saleOrders.get(i).getRtnCause());
                                // The memo goes on the sale row only when there is no gift row;
                                // with gifts, the memo is written on the gift row instead.
                                if (pubUtils.getdouble(saleOrders.get(i).getSmlGiftNum()) == 0) {
                                    cValues.put("DetailMemo",
                                            saleOrders.get(i).getMemo());
                                } else {
                                    cValues.put("DetailMemo", "");
                                }
                                // Bill type 9 stores the grouped ids. When there is more than one
                                // id, "等商品" is appended to the name unless the name already
                                // contains it past its first character.
                                if (currBillType == 9) {
                                    cValues.put("swwareids", saleOrders.get(i).getWareids());
                                    if (saleOrders.get(i).getWareids().indexOf(",") > 0) {
                                        String wareName = saleOrders.get(i).getWareName();
                                        if (wareName.indexOf("等商品") <= 0) {
                                            wareName = wareName + "等商品";
                                        }
                                        cValues.put("warename", wareName);
                                    }
                                }
                                cValues.put("chosebillno",
                                        chosedSaleOrderBillNoString);
                                cValues.put("fstunit",
                                        saleOrders.get(i).getFstUnit());
                                cValues.put("sndunit",
                                        saleOrders.get(i).getSndUnit());
                                cValues.put("fststocknum",
                                        saleOrders.get(i).getFstStock());
                                cValues.put("colorcode", costIDString);
                                cValues.put("colorname", costNameString);
                                cValues.put("productdate", saleOrders.get(i).getProductdate());
                                cValues.put("billmemo", billMemo);
                                cValues.put("mark", 0);

                                db.insert("tmp_possale", null, cValues);
                            }
                            // The gift row (mark 1) has prices and total 0 and takes its
                            // quantities from GiftNum and SmlGiftNum.
                            if (pubUtils.getdouble(saleOrders
                                    .get(i).getSmlGiftNum()) != 0) {
                                ContentValues value1 = new ContentValues();
                                if (saleorder == 25) {
                                    value1.put("storehouseid", saleOrders.get(position).getStoreHouseId());
                                } else {
                                    if (currBillType == 1 || currBillType == 12
                                            || currBillType == 13 || currBillType == 551 || currBillType == 553) {
                                        value1.put("storehouseid", publicValues.IsSaleRtnStoreIsRtn() ? publicValues.getStnStoreID() : publicValues.getLocalStoreID());
                                    } else {
                                        value1.put("storehouseid", publicValues.getLocalStoreID());
                                    }
                                }

                                if (chosedSaleOrderBillNoString != null && chosedSaleOrderBillNoString.length() >= 10) {
                                    value1.put("buyer", pubUtils.sltGetFieldAsString(getApplicationContext(), "down_saleorder_m", "buyer", "billno = ?", new String[]{chosedSaleOrderBillNoString}));
                                } else {
                                    value1.put("buyer", publicValues.getBuyerID());
                                }
                                value1.put("rtnstorehouseid", publicValues.IsSaleRtnStoreIsRtn() ? publicValues.getStnStoreID() : publicValues.getLocalStoreID());
                                value1.put("customerid", ctmIDString);
                                value1.put("customername", ctmNameString);
                                value1.put("flowno", publicValues.getFlowNo());
                                value1.put("machineno", publicValues.getTerminalNo());
                                value1.put("wareid",
                                        saleOrders.get(i).getWareId());
                                value1.put("warecode",
                                        saleOrders.get(i).getWareCode());
                                if (isFstBar) {
                                    String[] nums = saleOrders.get(i).getGiftNum().split("\\.");
                                    if (pubUtils.getInt(nums[0]) > 0) {
                                        String codes = pubUtils.sltGetFieldAsString(db, "wareinfo",
                                                "fstibarcode", "id = " + saleOrders.get(i).getWareId(), null);
                                        if (TextUtils.isEmpty(codes)) {
                                            codes = saleOrders.get(i).getWareBarCode();
                                        }
                                        value1.put("warebarcode", codes);
                                    } else if (pubUtils.getInt(nums[1]) > 0) {
                                        String codes = pubUtils.sltGetFieldAsString(db, "wareinfo",
                                                "sndibarcode", "id = " + saleOrders.get(i).getWareId(), null);
                                        if (TextUtils.isEmpty(codes)) {
                                            codes = saleOrders.get(i).getWareBarCode();
                                        }
                                        value1.put("warebarcode", codes);
                                    } else {
                                        String codes = pubUtils.sltGetFieldAsString(db, "wareinfo",
                                                "sglibarcode", "id = " + saleOrders.get(i).getWareId(), null);
                                        if (TextUtils.isEmpty(codes)) {
                                            codes = saleOrders.get(i).getWareBarCode();
                                        }
                                        value1.put("warebarcode", codes);
                                    }
                                } else {
                                    value1.put("warebarcode",
                                            saleOrders.get(i).getWareBarCode());
                                }
                                value1.put("warename",
                                        saleOrders.get(i).getWareName());
                                value1.put("wareunit",
                                        saleOrders.get(i).getWareUnit());
                                value1.put("warespec",
                                        saleOrders.get(i).getWareSpec());
                                value1.put("fstpackgene",
                                        saleOrders.get(i).getFstPackgene());
                                value1.put("sndpackgene",
                                        saleOrders.get(i).getSndPackgene());
                                value1.put("fstsale", 0);
                                value1.put("smlsale", 0);
                                value1.put("fstnumber",
                                        saleOrders.get(i).getGiftNum());
                                value1.put("smlnumber",
                                        saleOrders.get(i).getSmlGiftNum());
                                value1.put("totalsale", 0);
                                value1.put("descnum",
                                        saleOrders.get(i).getGiftNumDesc());
                                value1.put("productdate", saleOrders.get(i).getGiftproduct());
                                value1.put("rtncause", saleOrders.get(i).getRtnCause());
                                // The gift row's bill type follows the checkboxes: 12 when cancel
                                // is ticked, 21 when deduct is, else the entry's bill type.
                                if (isChecked || cb_cancel.isChecked()) {
                                    value1.put("billtype", 12);
                                } else if (isCutAdv || cb_iscutadv.isChecked()) {
                                    value1.put("billtype", 21);
                                } else {
                                    value1.put("billtype",
                                            saleOrders.get(i).getBillType());
                                }
                                value1.put("normalsmlsale",
                                        saleOrders.get(i).getNormalSmalSale());
                                value1.put("fstunit",
                                        saleOrders.get(i).getFstUnit());
                                value1.put("sndunit",
                                        saleOrders.get(i).getSndUnit());
                                value1.put("fststocknum",
                                        saleOrders.get(i).getFstStock());
                                value1.put("DetailMemo", saleOrders.get(i)
                                        .getMemo());
                                if (currBillType == 9) {
                                    value1.put("swwareids", saleOrders.get(i).getWareids());
                                    if (saleOrders.get(i).getWareids().indexOf(",") > 0) {
                                        String wareName = saleOrders.get(i).getWareName();
                                        if (wareName.indexOf("等商品") <= 0) {
                                            wareName = wareName + "等商品";
                                        }
                                        value1.put("warename", wareName);
                                    }
                                }
                                value1.put("chosebillno", chosedSaleOrderBillNoString);
                                value1.put("billmemo", billMemo);
                                value1.put("mark", 1); // 0销售1是赠品

                                db.insert("tmp_possale", null, value1);
                                value1.clear();
                            }
                        }
                    } else {
                        // Bill types 6 and 61 go to tmp_waremove, with mark 1 and an empty
                        // maturedate for 61 and mark 0 for 6. Any earlier row of the same ware is
                        // deleted first, whatever its type.
                        cValues.put("buyer", publicValues.getBuyerID());
                        cValues.put("buyername", publicValues.getBuyerName());
                        cValues.put("flowno", publicValues.getFlowNo());
                        cValues.put("machineno", publicValues.getTerminalNo());
                        cValues.put("wareid",
                                saleOrders.get(i).getWareId());
                        cValues.put("warecode",
                                saleOrders.get(i).getWareCode());
                        if (isFstBar) {
                            String[] nums = saleOrders.get(i).getFstNumber().split("\\.");
                            if (pubUtils.getInt(nums[0]) > 0) {
                                String codes = pubUtils.sltGetFieldAsString(db, "wareinfo",
                                        "fstibarcode", "id = " + saleOrders.get(i).getWareId(), null);
                                if (TextUtils.isEmpty(codes)) {
                                    codes = saleOrders.get(i).getWareBarCode();
                                }
                                cValues.put("warebarcode", codes);
                            } else if (pubUtils.getInt(nums[1]) > 0) {
                                String codes = pubUtils.sltGetFieldAsString(db, "wareinfo",
                                        "sndibarcode", "id = " + saleOrders.get(i).getWareId(), null);
                                if (TextUtils.isEmpty(codes)) {
                                    codes = saleOrders.get(i).getWareBarCode();
                                }
                                cValues.put("warebarcode", codes);
                            } else {
                                String codes = pubUtils.sltGetFieldAsString(db, "wareinfo",
                                        "sglibarcode", "id = " + saleOrders.get(i).getWareId(), null);
                                if (TextUtils.isEmpty(codes)) {
                                    codes = saleOrders.get(i).getWareBarCode();
                                }
                                cValues.put("warebarcode", codes);
                            }
                        } else {
                            cValues.put("warebarcode",
                                    saleOrders.get(i).getWareBarCode());
                        }
                        cValues.put("warename",
                                saleOrders.get(i).getWareName());
                        cValues.put("wareunit",
                                saleOrders.get(i).getWareUnit());
                        cValues.put("warespec",
                                saleOrders.get(i).getWareSpec());
                        cValues.put("fstpackgene",
                                saleOrders.get(i).getFstPackgene());
                        cValues.put("sndpackgene",
                                saleOrders.get(i).getSndPackgene());
                        cValues.put("fstsale",
                                saleOrders.get(i).getFstSale());
                        cValues.put("smlsale",
                                saleOrders.get(i).getSmlSale());
                        cValues.put("fstnumber",
                                saleOrders.get(i).getFstNumber());
                        cValues.put("smlnumber",
                                saleOrders.get(i).getSmlNumber());
                        cValues.put("totalsale",
                                saleOrders.get(i).getTotalSale());
                        cValues.put("descnum",
                                saleOrders.get(i).getDescNum());
                        cValues.put("fstunit",
                                saleOrders.get(i).getFstUnit());
                        cValues.put("sndunit",
                                saleOrders.get(i).getSndUnit());
                        cValues.put("fststocknum",
                                saleOrders.get(i).getFstStock());
                        cValues.put("memo", saleOrders.get(i).getMemo());
                        cValues.put("productdate", saleOrders.get(i).getProductdate());
                        if (currBillType == 61) {
                            cValues.put("mark", 1);
                            cValues.put("maturedate", "");
                        } else
                            cValues.put("mark", 0);

                        db.delete("tmp_waremove", "wareid=?", new String[]{saleOrders.get(i).getWareId()});// 删除已存的商品
                        db.insert("tmp_waremove", null, cValues);
                    }

                } else {
                    // Bill types 5 and 51 go to tmp_waremove the same way, with mark 1 for 51 and
                    // smlstocknum taken from the entry's StoreNum.
                    cValues.put("buyer", publicValues.getBuyerID());
                    cValues.put("buyername", publicValues.getBuyerName());
                    cValues.put("flowno", publicValues.getFlowNo());
                    cValues.put("machineno", publicValues.getTerminalNo());
                    cValues.put("wareid",
                            saleOrders.get(i).getWareId());
                    cValues.put("warecode",
                            saleOrders.get(i).getWareCode());
                    if (isFstBar) {
                        String[] nums = saleOrders.get(i).getFstNumber().split("\\.");
                        if (pubUtils.getInt(nums[0]) > 0) {
                            String codes = pubUtils.sltGetFieldAsString(db, "wareinfo",
                                    "fstibarcode", "id = " + saleOrders.get(i).getWareId(), null);
                            if (TextUtils.isEmpty(codes)) {
                                codes = saleOrders.get(i).getWareBarCode();
                            }
                            cValues.put("warebarcode", codes);
                        } else if (pubUtils.getInt(nums[1]) > 0) {
                            String codes = pubUtils.sltGetFieldAsString(db, "wareinfo",
                                    "sndibarcode", "id = " + saleOrders.get(i).getWareId(), null);
                            if (TextUtils.isEmpty(codes)) {
                                codes = saleOrders.get(i).getWareBarCode();
                            }
                            cValues.put("warebarcode", codes);
                        } else {
                            String codes = pubUtils.sltGetFieldAsString(db, "wareinfo",
                                    "sglibarcode", "id = " + saleOrders.get(i).getWareId(), null);
                            if (TextUtils.isEmpty(codes)) {
                                codes = saleOrders.get(i).getWareBarCode();
                            }
                            cValues.put("warebarcode", codes);
                        }
                    } else {
                        cValues.put("warebarcode",
                                saleOrders.get(i).getWareBarCode());
                    }
                    cValues.put("warename",
                            saleOrders.get(i).getWareName());
                    cValues.put("wareunit",
                            saleOrders.get(i).getWareUnit());
                    cValues.put("warespec",
                            saleOrders.get(i).getWareSpec());
                    cValues.put("fstpackgene",
                            saleOrders.get(i).getFstPackgene());
                    cValues.put("sndpackgene",
                            saleOrders.get(i).getSndPackgene());
                    cValues.put("fstsale",
                            saleOrders.get(i).getFstSale());
                    cValues.put("smlsale",
                            saleOrders.get(i).getSmlSale());
                    cValues.put("fstnumber",
                            saleOrders.get(i).getFstNumber());
                    cValues.put("smlnumber",
                            saleOrders.get(i).getSmlNumber());
                    cValues.put("totalsale",
                            saleOrders.get(i).getTotalSale());
                    cValues.put("descnum",
                            saleOrders.get(i).getDescNum());
                    cValues.put("fstunit",
                            saleOrders.get(i).getFstUnit());
                    cValues.put("sndunit",
                            saleOrders.get(i).getSndUnit());
                    cValues.put("smlstocknum",
                            saleOrders.get(i).getStoreNum());
                    cValues.put("memo", saleOrders.get(i).getMemo());
                    cValues.put("productdate", saleOrders.get(i).getProductdate());
                    if (currBillType == 51) {
                        cValues.put("mark", 1);
                        cValues.put("maturedate", "");
                    } else
                        cValues.put("mark", 0);
                    cValues.put("fststocknum", saleOrders.get(i).getFstStock());
                    db.delete("tmp_waremove", "wareid=?", new String[]{saleOrders.get(i).getWareId()});// 删除已存的商品
                    db.insert("tmp_waremove", null, cValues);
                }
                cValues.clear();
            }
            // The transaction commits only when this line is reached. An exception skips it, so
            // endTransaction in finally rolls back every row of this call, and the screen stays
            // open after the toast.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ToastUtil.showShort(this, "保存不成功，请重新保存!");
            return;
        } finally {
            db.endTransaction();
        }
        // With skipped wares the user chooses: 退出 leaves anyway through myfinish, and 添加 closes
        // the dialog to keep editing. The rows already written stay committed either way.
        if (addWares == null || addWares.size() == 0) {
            myfinish();
        } else {
            new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("以下商品还没填写数量!")
                    .setMessage(addWares.toString()).setCancelable(false)
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            myfinish();
                        }
                    }).setNegativeButton("添加", null).create().show();
        }
    }

    /**
     * Consumes back, which asks before leaving without saving; other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 对手机的物理键盘捕捉
        // Only the first key-down of a press opens the dialog, so holding back does not stack
        // dialogs; the repeats are still consumed by the return below.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("温馨提示!")
                    .setMessage("数据还未保存，退出将清空数据，是否继续?")
                    .setPositiveButton("继续", null).setNegativeButton("退出", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).create().show();
        }
        // Returning true for back stops the default handling from finishing the activity; only the
        // dialog's 退出 does that.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps only the text before the first space of the picked value, and a value without a space
     * is kept whole. dateMark decides whether the sale or the gift date field receives it.
     */
    @Override
    public void handle(String time) {
        if (dateMark == 0) {
            etProduct.setText(time.split(" ")[0]);
        } else {
            etGiftProduct.setText(time.split(" ")[0]);
        }
    }

    /**
     * Releases the database handle obtained in onCreate through DatabaseManager, so db must not be
     * used after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DatabaseManager.getInstance().closeDatabase();
    }
}
