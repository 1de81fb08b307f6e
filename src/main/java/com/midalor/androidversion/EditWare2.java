/*
 * Edits one ware line of a locally stored bill: it loads units, pack factors, prices and current
 * quantities from the launching Intent, works out sellable stock from local tables, and lets the
 * user change quantities, prices, gifts, production dates and return cause. The three price fields
 * update each other under the isShowing guard, which stays true until onResume so loading triggers
 * no recalculation. The return and prepayment checkboxes switch currBillType, which saves and
 * deletes then read. Saving runs saveSaleDataToSqlite, then savetoLocalandistrue and stockIsRight,
 * rewrites rows in tmp_possale or tmp_waremove, and ends in myfinish.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.midalor.androidversion.entity.MultiWare;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.LogUtil;
import com.midalor.androidversion.view.CustomDatePicker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商品详细信息编辑
 */
@SuppressLint("ShowToast")
public class EditWare2 extends Activity implements CustomDatePicker.ResultHandler {

    /**
     * tvSmlNum shows the sale and gift totals in small units as "sale + gift" and is rewritten by
     * calcTotalsale, getGiftNum and getRecContents; tvWareSmlUnit shows the small-unit name beside
     * it.
     */
    private TextView tvSmlNum, tvWareSmlUnit;
    private LinearLayout llRtnCause;
    /**
     * The text holds the chosen cause name and the tag holds its customtypes id as an Integer.
     * Both are set by getRtnCause or on load, and saves cast the tag back to Integer whenever the
     * text is not empty, so the two must be set together.
     */
    private EditText etRtnCause;//退货原因
    /**
     * Shown only when at least one other ware of the same group is selected, and then shows that
     * count without this ware itself.
     */
    private TextView tvNum;// 同组商品个数
    private RelativeLayout tvAddWares;// 添加同组商品
    private LinearLayout llProduct, llGiftProduct;// 生产日期 赠品生产日期
    private EditText etProduct, etGiftProduct;// 生产日期 赠品生产日期
    /**
     * Shows wareBarcodeString: the customer's own ware code when one exists, otherwise the ware's
     * barcode.
     */
    private TextView tvWareBar;
    /**
     * 编辑单据类型billtype
     */
    private int currBillType;

    /**
     * 编辑商品时退货退赠判断依据
     */
    private int billType1;

    /**
     * 价格体系入口
     */
    private LinearLayout llPrice;
    /**
     * 编辑商品标题
     */
    private TextView titleTextView;
    /**
     * 返回按钮
     */
    private Button backButton;

    /**
     * 保存按钮
     */
    private Button saveButton;
    /**
     * Second save button in the layout body; it calls the same saveData as the header button.
     */
    private Button save2Button;

    /**
     * 删除按钮
     */
    private Button btnDelete;

    /**
     * 赠送栏
     */
    private LinearLayout giftLinearLayout;

    /**
     * 明细备注栏
     */
    private LinearLayout detailMemoLinearLayout;

    /**
     * 整包数量编辑栏
     */
    private LinearLayout fstSaleNumLinearLayout;
    private LinearLayout fstGiftNumLinearLayout;

    /**
     * 散包数量编辑栏
     */
    private LinearLayout sndSaleNumLinearLayout;
    private LinearLayout sndGiftNumLinearLayout;

    /**
     * 零散数量编辑栏
     */
    private LinearLayout smlSaleNumLinearLayout;
    private LinearLayout smlGiftNumLinearLayout;

    /**
     * 商品名称
     */
    private TextView wareNameTextView;

    /**
     * 商品规格
     */
    private TextView wareSpecTextView;

    /**
     * 剩余库存数量
     */
    private TextView remainStockNumTextView;

    /**
     * 整包销售数量
     */
    private EditText fstSaleNumEditText;

    /**
     * 整包单位
     */
    private String fstUnit;
    private TextView fstUnitTextView;

    /**
     * 散包销售数量
     */
    private EditText sndSaleNumEditText;

    /**
     * 散包单位
     */
    private String sndUnit;
    private TextView sndUnitTextView;

    /**
     * 零星数量
     */
    private EditText smlSaleNumEditText;

    /**
     * 小单位名称
     */
    private String smlUnit;
    private TextView smlUnitTextView;

    /**
     * 整包销售单价
     */
    private EditText fstSalePriceEditText;
    private TextView fstPricePerUnitTextView;

    /**
     * 散包销售单价(参考)
     */
    private EditText sndSalePriceEditText;
    private TextView sndPricePerUnitTextView;

    /**
     * 小单位销售单价
     */
    private EditText smlSalePriceEditText;
    private TextView smlPricePerUnitTextView;

    /**
     * Upper and lower small-unit price bounds read from wareinfo on load. A value of 0 means no
     * bound, because both the focus check and the save check skip a bound equal to 0.
     */
    private double highSaleprice = 0;
    private double lowSaleprice = 0;

    /**
     * 总计金额
     */
    private TextView totalMoneyTextView;

    /**
     * 退货(冲单)选择
     */
    private CheckBox cb_cancel;
    /**
     * 销售抵预收款
     */
    private CheckBox cb_iscutadv;

    /**
     * 整包赠品数量
     */
    private EditText fstGiftNumEditText;
    private TextView fstGiftUnitTextView;

    /**
     * 散包赠品数量
     */
    private EditText sndGiftNumEditText;
    private TextView sndGiftUnitTextView;

    /**
     * 零星赠品数量
     */
    private EditText smlGiftNumEditText;
    private TextView smlGiftUnitTextView;

    /**
     * 明细备注
     */
    private EditText wareMemoEditText;

    /**
     * 返回商品选择界面传递过来的值
     */
    private String multipstBillNo, WareIDString, ctmIDString,
            ctmNameString, ctmAndWareIDString = "", wareCodeString,
            wareBarcodeString = "", chosedSaleOrderBillNoString, costIDString = "0",
            costNameString = "", outStoreName = "", inStoreName = "";
    /**
     * saleorder 25 is the direct-sale case in the code's own notes, which many branches treat
     * apart (store choice, stock source, price limits). The store ids are the other side of a
     * transfer for bill types 5/51 and 6/61 and default to the main store.
     */
    private int saleorder, inStoreId, outStoreId;

    /**
     * Production date sent by the caller; it picks which batch stock getRecContents loads and is
     * shown in etProduct when the date row is used.
     */
    private String productdate = "";
    /**
     * 权限
     */
    private boolean isChoseProductDate;
    /**
     * When true the saved barcode follows the unit actually entered (whole pack, middle pack or
     * single), falling back to wareBarcodeString when that unit has no barcode of its own.
     */
    private boolean isFstBar;

    /**
     * 整包与零星的换算比例
     */
    private double fstPackgene = 1;

    /**
     * 散包与零星的换算比例
     */
    private double sndPackgene = 1;

    /**
     * 标准零售价
     */
    private double normalSmlSaleprice = 0;

    /**
     * Small-unit price last parsed for the bound checks; set to 0.0 when the text is not numeric
     * or fails to parse.
     */
    protected Double price;

    /**
     * 库存数量
     */
    private double stockNum = 0;
    /**
     * Small-unit quantity of this ware already held locally by other bill types; getRecContents
     * subtracts it from stockNum so stockNum is what remains for this line.
     */
    private double stockNum1 = 0;


    /**
     * 预收款余额
     */
    private double advcharge = 0;
    /**
     * Recreated on each production-date tap; its result comes back through handle, which reads
     * dateMark to pick the goods or gift field.
     */
    protected CustomDatePicker customDatePicker1;

    private String tag = "EditWare2";
    /**
     * Starts true so the setText calls made while loading do not fire the price and sale-quantity
     * watchers. onResume sets it false, and each price watcher sets it true while it writes the
     * two other price fields so their watchers do not echo back.
     */
    private boolean isShowing = true; // 防止EditText出现双向联动.
    /**
     * Result of the last save attempt; savetoLocalandistrue, stockIsRight and the prepayment
     * dialog all write it.
     */
    boolean rtnValue = false;

    /**
     * 新增还是编辑数据标志
     */
    private int style = 0;

    /**
     * True when the Intent brought no sale or gift quantity at all. It decides whether the
     * prepayment sum counts this ware's existing rows and whether saving zero quantities deletes
     * rows or is refused.
     */
    private Boolean newWareBoolean = true;

    /**
     * 退货冲单、销售抵预收款的标志位
     */
    private boolean isChecked = false;
    /**
     * oldIsChecked and oldIsCutAdv record the checkbox states applied in getRecContents, while
     * isChecked and isCutAdv follow the boxes as the user changes them.
     */
    private boolean oldIsChecked = false;
    private boolean isCutAdv = false;
    private boolean oldIsCutAdv = false;
    /**
     * 同步过来的预收款单据的新增还是编辑标识.
     */
    private boolean isNew = true;
    /**
     * Read only for bill types 23 and 13. When true the single gift and sale entries are not
     * looked up, the gift section is hidden and the multi insert gets the sale quantity with flag
     * 0.
     */
    private boolean isMult = false;

    /**
     * Row _id of the tmp_possale line being edited for bill type 2; deletes use it only when isNew
     * is false.
     */
    private String tmp_possale_id = "0";
    private CrashApplication publicValues;

    /**
     * Comma-separated ware ids pasted straight into SQL IN lists. For bill type 9 it holds the
     * chosen group wares followed by this ware's own id, and it must not be empty when getwares
     * builds its query.
     */
    private String wareids = "";

    /**
     * 入口界面index
     */
    private int path = 0;
    /**
     * 生产日期对话框 0:商品 1:赠品
     */
    private int dateMark;

    /**
     * Builds the screen in a fixed order: custom title, layout, view lookup with listener wiring,
     * getRecContents to fill values, then bill-type extras. currBillType is only known after
     * getRecContents, so the switch below must stay after that call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView and setFeatureInt after it;
        // in another order the custom title is rejected or not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.editwareinfo2);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
        // Registers this activity in the application-wide activity list kept by MobileApplication.
        MobileApplication.getInstance().addActivity(this);
        publicValues = (CrashApplication) getApplication();
        // 获取生产日期使能参数
        isChoseProductDate = pubUtils.getPermission(getApplicationContext(), "155",
                publicValues);
        // 按包装单位取条码
        isFstBar = pubUtils.getPermission(getApplicationContext(), "148",
                publicValues);
        // Views and listeners must exist before getRecContents writes into them; the guarded
        // watchers attached here stay idle until onResume clears isShowing.
        actiFindViewByID();
        getRecContents();
        // Gift entry is turned off for every bill type when the application setting forbids gifts;
        // for bill types 23/13 getRecContents may already have disabled the same fields.
        if (!publicValues.isAddGift()) {
            fstGiftNumEditText.setEnabled(false);
            sndGiftNumEditText.setEnabled(false);
            smlGiftNumEditText.setEnabled(false);
        }

        switch (currBillType) {
            // Bill type 9 gets the same-group picker; wareids becomes this ware's id when the
            // caller sent none, so the IN list built in getwares is never empty.
            case 9:
                tvAddWares.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(wareids)) {
                    wareids = WareIDString;
                } else {
                    //l_warename需加 商品等商品 ,如需选择同组商品
                    for (int i = 0, length = wareids.split("\\,").length - 1; i < length; i++) {
                        // The body runs at most once because of the break, so the loop acts as an
                        // if. With "7,9,3" the split gives 3 parts, length is 2 and the badge
                        // shows 2, matching getwares, which appends this ware's own id last; a
                        // single id gives length 0 and shows nothing.
                        tvNum.setVisibility(View.VISIBLE);
                        tvNum.setText("" + length);
                        break;
                    }
                }
                tvAddWares.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.e("选择同组商品");
                        getwares();
                    }
                });
                break;
            case 1:
            case 12:
            case 13:
                // Bill types 1, 12 and 13 show the return-cause row; tapping the field opens the
                // cause list rather than relying on typing.
                llRtnCause.setVisibility(View.VISIBLE);
                etRtnCause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getRtnCause();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 获取退货原因
     */
    protected void getRtnCause() {
        // Lists customtypes rows with kindid 0 in a popup under etRtnCause. The query returns
        // name, two empty columns and id, and only columns 0 and 3 are read. The database opened
        // here and the cursor stay open while the popup shows and are released in the dismiss
        // listener.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        final Cursor mcursor = database.rawQuery(
                "select " +
                        "name,'','',id " +
                        "from customtypes " +
                        "where kindid = 0", null);
        View popView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.onlylistview, null);
        ListView lv = (ListView) popView.findViewById(R.id.id_tree);
        popView.findViewById(R.id.emptyView).setVisibility(View.GONE);
        // The adapter reads this same cursor, so a list position is also the cursor row read on
        // click.
        RtnGoodsAdapter mAdapter = new RtnGoodsAdapter(getApplicationContext(), mcursor);
        lv.setAdapter(mAdapter);
        // The popup is as wide as the field; being focusable, with the background set next, lets a
        // touch outside close it, which also runs the cleanup below.
        final PopupWindow popWnd = new PopupWindow(popView, etRtnCause.getWidth(), LayoutParams.WRAP_CONTENT, true);
        popWnd.setBackgroundDrawable(new ColorDrawable(0xffc4e2fc));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                mcursor.moveToPosition(position);
                etRtnCause.setText(mcursor.getString(0));
                // The id goes into the tag as an Integer; saves cast it back, so it must stay an
                // Integer.
                etRtnCause.setTag(mcursor.getInt(3));
                popWnd.dismiss();
            }
        });
        popWnd.showAsDropDown(etRtnCause);
        // Closing the cursor and calling closeDatabase here pairs with the openDatabase at the
        // top; choosing a row also dismisses the popup and so reaches this too.
        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mcursor != null) {
                    mcursor.close();
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        });
    }

    // 选择同组商品
    protected void getwares() {
        // Shows every other ware whose pack factors match this one, with those already in wareids
        // ticked, and on confirm rebuilds wareids and the count badge. Rows are copied into maps
        // and the cursor and database are released before the dialog opens, so the listeners work
        // only on the wares list.
        View factoryResetView = LayoutInflater.from(this).inflate(
                R.layout.factory_reset_fragment, null);
        ListView listView = (ListView) factoryResetView.findViewById(R.id.lv_resetlog);
        factoryResetView.findViewById(R.id.btn_factory_reset).setVisibility(
                View.GONE);
        factoryResetView.findViewById(R.id.btn_clean).setVisibility(View.GONE);
        final CheckBox cbCheckedAll = (CheckBox) factoryResetView.findViewById(R.id.cb_checked_all);
        final CheckBox cbCheckBoxNoAll = (CheckBox) factoryResetView.findViewById(R.id.cb_checked_allno);
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        StringBuilder sql = new StringBuilder();
        // The CASE gives 0 for ids already in wareids and 1 otherwise; wareids goes into the IN
        // list as is, so it must be a non-empty comma list.
        sql.append("select id,name,case when id in (");
        sql.append(wareids);
        sql.append(") then 0 else 1 end from wareinfo where ");
        // A factor of 1 also matches rows stored with 0, so wares without that pack level group
        // together; otherwise the factor must match exactly, e.g. fstPackgene 12 appends "
        // fstpackgene = 12.0 and ".
        if (fstPackgene == 1) {
            sql.append(" fstpackgene in (1,0) and ");
        } else {
            sql.append(" fstpackgene = ").append(fstPackgene).append(" and ");
        }
        if (sndPackgene == 1) {
            sql.append(" sndpackgene in (1,0) and ");
        } else {
            sql.append(" sndpackgene = ").append(sndPackgene).append(" and ");
        }
        // Closes the trailing "and" left by the factor filters and leaves this ware out of its own
        // list.
        sql.append(" id !=").append(WareIDString);
        final Cursor cursor = database.rawQuery(sql.toString(), null);
        final ArrayList<HashMap<String, Object>> wares = new ArrayList<HashMap<String, Object>>();
        while (cursor.moveToNext()) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", cursor.getInt(0));
            map.put("name", cursor.getString(1));
            // isselect is true for CASE value 0, i.e. a ware already in wareids.
            map.put("isselect", cursor.getInt(2) == 0 ? true : false);
            wares.add(map);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        final ChoseGroupWaresAdapter adapter = new ChoseGroupWaresAdapter(this, wares);
        listView.setAdapter(adapter);
        // The "none" box clears every selection and unticks "all"; unticking it does nothing, so
        // rows keep their state.
        cbCheckBoxNoAll.setOnClickListener(new View.OnClickListener() {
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
        // The "all" box selects every row and unticks "none"; as with "none", only ticking acts.
        cbCheckedAll.setOnClickListener(new View.OnClickListener() {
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
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg2) {
                // A row tap flips that ware's flag without touching the all/none boxes.
                wares.get(position).put("isselect", !(boolean) (wares.get(position).get("isselect")));
                adapter.refresh(wares);
            }
        });
        AlertDialog.Builder dialog2 = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("选择同组商品:")
                .setView(factoryResetView)
                .setPositiveButton(
                        "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // On confirm the selected ids are joined with trailing commas and
                                // this ware's id is appended: selected 7 and 9 with own id 3 give
                                // "7,9,3", and none selected gives just "3". An empty list leaves
                                // wareids as it was.
                                int size = wares.size();
                                int count = 0;
                                if (size > 0) {
                                    StringBuilder wareIds1 = new StringBuilder();
                                    for (int i = 0; i < size; i++) {
                                        if ((boolean) (wares.get(i).get("isselect"))) {
                                            count++;
                                            wareIds1.append(wares.get(i).get("id")).append(",");
                                        }
                                    }
                                    wareids = wareIds1.append(WareIDString).toString();
                                }
                                // count covers the selected wares only, so the badge never
                                // includes this ware.
                                if (count > 0) {
                                    tvNum.setVisibility(View.VISIBLE);
                                    tvNum.setText("" + count);
                                } else {
                                    tvNum.setVisibility(View.GONE);
                                }
                            }
                        });
        dialog2.create().show();
    }

    // 界面显示后开启价格、数量联动
    @Override
    protected void onResume() {
        // Clearing isShowing here turns on the price and sale-quantity watchers only after
        // getRecContents has filled the fields; it stays false afterwards outside the price
        // watchers' own brief toggling.
        super.onResume();
        isShowing = false;
    }

    /**
     * 属性对象赋值
     */
    private void actiFindViewByID() {
        // Looks up every view and attaches all listeners. The price and sale-quantity watchers
        // stay idle while isShowing is true; the gift watcher has no such guard and already runs
        // during loading.
        tvSmlNum = (TextView) findViewById(R.id.tvSmlNum);
        tvWareSmlUnit = (TextView) findViewById(R.id.tvWareSmlUnit);
        llRtnCause = (LinearLayout) findViewById(R.id.llRtnCause);// 退货原因
        etRtnCause = (EditText) findViewById(R.id.etRtnCause);// 退货原因
        tvNum = (TextView) findViewById(R.id.tv_number);// 同组商品个数
        tvAddWares = (RelativeLayout) findViewById(R.id.tv_addwares);// 添加同组商品
        llProduct = (LinearLayout) findViewById(R.id.ll_product);// 生产日期
        llGiftProduct = (LinearLayout) findViewById(R.id.ll_product_gift);// 赠品生产日期
        etProduct = (EditText) findViewById(R.id.etProduct);// 生产日期
        etGiftProduct = (EditText) findViewById(R.id.etProduct_gift);
        tvWareBar = (TextView) findViewById(R.id.tvWareBar);
        llPrice = (LinearLayout) findViewById(R.id.llPrice);
        titleTextView = (TextView) findViewById(R.id.header_text);
        titleTextView.setText("商品编辑");
        backButton = (Button) findViewById(R.id.header_left_tv);
        saveButton = (Button) findViewById(R.id.header_right_tv);
        save2Button = (Button) findViewById(R.id.btnSave);
        remainStockNumTextView = (TextView) findViewById(R.id.tvRemainStockNum);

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

        fstSaleNumEditText = (EditText) findViewById(R.id.etFstSaleNum);
        // The three sale-quantity fields share textWatcher, which recomputes the totals through
        // calcTotalsale.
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
        // Gift fields share textWatcher1, which recalculates totalGiftNum on every change,
        // including the writes made by setNum and by getRecContents.
        fstGiftNumEditText.addTextChangedListener(textWatcher1);
        sndGiftNumEditText.addTextChangedListener(textWatcher1);
        smlGiftNumEditText.addTextChangedListener(textWatcher1);
        wareMemoEditText = (EditText) findViewById(R.id.etWareMemo);

        // Editing the whole-pack price derives the small-unit price as price / fstPackgene to 4
        // places and the middle-pack price as that times sndPackgene to 2 places: 24 with factors
        // 12 and 6 gives 2.0 and 12.0.
        fstSalePriceEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!isShowing) {
                    // Raising isShowing before the writes below keeps the other two price watchers
                    // from reacting to them; it is cleared again after calcTotalsale.
                    isShowing = true;
                    String temp = s.toString().trim();
                    double smlPrice1 = 0;
                    if (temp.length() > 0) {
                        // A lone "." leaves the small-unit field untouched and smlPrice1 at 0, so
                        // the middle-pack price below becomes 0.0 when sndPackgene is not 1.
                        if (!temp.equals(".")) {
                            smlPrice1 = pubUtils
                                    .round(
                                            pubUtils.getdouble(temp) / fstPackgene,
                                            4);
                            smlSalePriceEditText.setText(String.valueOf(
                                    smlPrice1).toString());
                        }
                    } else {
                        smlSalePriceEditText.setText("");
                    }
                    // A middle factor of 1 means no separate middle pack: the field is cleared
                    // only when it is locked (not focusable), otherwise left as it is.
                    if (sndPackgene != 1) {
                        double sndPrice1 = pubUtils.round(smlPrice1 * sndPackgene,
                                2);
                        sndSalePriceEditText.setText(String.valueOf(sndPrice1)
                                .toString());
                    } else {
                        if (!sndSalePriceEditText.isFocusable()) {
                            sndSalePriceEditText.setText("");
                        }
                    }
                    // Totals are recomputed once, after all three prices agree.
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

        // Mirror of the whole-pack watcher: small price = middle price / sndPackgene to 4 places,
        // whole-pack price = small price times fstPackgene to 2 places; 12 with factors 6 and 12
        // gives 2.0 and 24.0.
        sndSalePriceEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!isShowing) {
                    isShowing = true;
                    String temp = s.toString().trim();
                    double smlPrice1 = 0;
                    if (temp.length() > 0) {
                        if (!temp.equals(".")) {
                            smlPrice1 = pubUtils
                                    .round(
                                            pubUtils.getdouble(temp) / sndPackgene,
                                            4);
                            smlSalePriceEditText.setText(String.valueOf(
                                    smlPrice1).toString());
                        }
                    } else {
                        smlSalePriceEditText.setText("");
                    }
                    if (fstPackgene != 1) {
                        double fstPrice1 = pubUtils.round(smlPrice1 * fstPackgene,
                                2);
                        fstSalePriceEditText.setText(String.valueOf(fstPrice1)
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
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Editing the small-unit price fills both pack prices by multiplying by their factors and
        // rounding to 2 places: 2.5 with factors 12 and 6 gives 30.0 and 15.0. A factor of 1
        // leaves that field alone unless it is locked, in which case it is cleared.
        smlSalePriceEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!isShowing) {
                    isShowing = true;
                    String temp = s.toString().trim();
                    double fstPrice1 = 0;
                    double sndPrice1 = 0;
                    if (temp.length() > 0) {
                        if (!temp.equals(".")) {
                            if (fstPackgene != 1) {
                                fstPrice1 = pubUtils.round(pubUtils.getdouble(temp)
                                        * fstPackgene, 2);
                                fstSalePriceEditText.setText(String
                                        .valueOf(fstPrice1));
                            } else {
                                if (!fstSalePriceEditText.isFocusable()) {
                                    fstSalePriceEditText.setText("");
                                }
                            }
                            if (sndPackgene != 1) {
                                sndPrice1 = pubUtils.round(pubUtils.getdouble(temp)
                                        * sndPackgene, 2);
                                sndSalePriceEditText.setText("" + sndPrice1);
                            } else {
                                if (!sndSalePriceEditText.isFocusable()) {
                                    sndSalePriceEditText.setText("");
                                }
                            }
                        }
                    } else {
                        // Emptying the small price clears only locked pack price fields; editable
                        // ones keep their text.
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
        // 销售价低于最低价或高于最高价时高亮.
        setFocusChangedListener(smlSalePriceEditText);
        // All three fields get the same listener, and it always reads the small-unit field, so
        // leaving any of them tests the same derived price.
        setFocusChangedListener(fstSalePriceEditText);
        setFocusChangedListener(sndSalePriceEditText);

        // 确定保存按钮 初始化 监听器.
        save2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both save buttons go through saveData and so share every check.
                saveData();
            }
        });

        // 保存按钮 初始化 监听器.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button leaves through myfinish, so a scanner entry path is resumed the
                // same way as after a save.
                myfinish();
            }
        });

        btnDelete = (Button) findViewById(R.id.btnDel);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete removes this ware's rows for the current currBillType, which the
                // checkboxes may have switched, sets RESULT_OK with the ware id or multi bill
                // number so the caller can refresh, then closes. Bill types not listed delete
                // nothing but still close.
                SQLiteDatabase database = DatabaseManager.getInstance()
                        .openDatabase();
                switch (currBillType) {
                    // Transfer bill types keep one tmp_waremove row per ware, so the ware id alone
                    // finds it.
                    case 5:
                    case 6:
                    case 61:
                    case 51:
                        database.delete("tmp_waremove", "wareid=?",
                                new String[]{WareIDString});
                        Intent intent = new Intent();
                        intent.putExtra("wareid", WareIDString);
                        intent.putExtra("billtype", currBillType);
                        setResult(Activity.RESULT_OK, intent);
                        break;
                    // Sale-like types match on ware id and bill type, so rows of this ware under
                    // other bill types in tmp_possale stay.
                    case 0:
                    case 1:
                    case 8:
                    case 9:
                    case 21:
                    case 551:
                    case 552:
                    case 661:
                    case 553:
                    case 22:
                    case 12:
                    case 42:
                        database.delete("tmp_possale", "wareid=? and billtype=?",
                                new String[]{WareIDString, currBillType + ""});
                        Intent intent1 = new Intent();
                        intent1.putExtra("wareid", WareIDString);
                        intent1.putExtra("billtype", currBillType);
                        setResult(Activity.RESULT_OK, intent1);
                        break;
                    // Bill type 2 deletes only the edited row by _id and sets no result; a line
                    // that was never saved has nothing to delete.
                    case 2:
                        if (!isNew) {
                            database.delete("tmp_possale", "_id = ?",
                                    new String[]{tmp_possale_id});
                        }
                        break;
                    // Bill types 23 and 13 remove every tmp_possale row with this multipst_billno
                    // and bill type, not only this ware's.
                    case 23:
                    case 13:
                        database.delete("tmp_possale", "multipst_billno = ? and billtype = ?",
                                new String[]{multipstBillNo, currBillType + ""});
                        Intent intent2 = new Intent();
                        intent2.putExtra("multipst_billno", multipstBillNo);
                        intent2.putExtra("billtype", currBillType);
                        setResult(Activity.RESULT_OK, intent2);
                        break;
                }
                // Releases the handle opened at the start of the click before leaving.
                DatabaseManager.getInstance().closeDatabase();
                myfinish();
            }
        });
    }

    /**
     * When a price field loses focus, the small-unit price is checked against the ware's bounds
     * for bill types 0, 21 and 9 only. Breaking a bound turns all three fields red and shows a
     * toast with the bound and unit label, e.g. low bound 2.0 and price 1.5 gives
     * "价格低于最低价：2.0元/个". It only warns; savetoLocalandistrue enforces the same bounds.
     */
    private void setFocusChangedListener(EditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {// 失去焦点
                    // Non-numeric text counts as 0.0, and a parse failure falls back to 0.0 with a
                    // toast.
                    if (!pubUtils.isNumeric(smlSalePriceEditText.getText().toString())) {
                        price = 0.0;
                    } else {
                        try {
                            price = pubUtils.getdouble(smlSalePriceEditText
                                    .getText().toString().trim());
                        } catch (Exception ex) {
                            ToastUtil.showShort(EditWare2.this, "请输入正确的售价");
                            price = 0.0;
                        }
                    }
                    switch (currBillType) {
                        case 0:
                        case 21:
                        case 9:
                            // A bound of 0 disables its check. Passing the low check resets the
                            // fields to black before the high check, which can only turn them red
                            // again.
                            if ((lowSaleprice != 0) && (pubUtils.compareTo(price, lowSaleprice) < 0)) {
                                smlSalePriceEditText.setTextColor(Color.RED);
                                fstSalePriceEditText.setTextColor(Color.RED);
                                sndSalePriceEditText.setTextColor(Color.RED);
                                Toast.makeText(
                                        getApplicationContext(),
                                        "价格低于最低价："
                                                + lowSaleprice
                                                + smlPricePerUnitTextView
                                                .getText(), Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                smlSalePriceEditText.setTextColor(Color.BLACK);
                                fstSalePriceEditText.setTextColor(Color.BLACK);
                                sndSalePriceEditText.setTextColor(Color.BLACK);
                            }
                            if ((highSaleprice != 0) && (pubUtils.compareTo(price, highSaleprice) > 0)) {
                                smlSalePriceEditText.setTextColor(Color.RED);
                                fstSalePriceEditText.setTextColor(Color.RED);
                                sndSalePriceEditText.setTextColor(Color.RED);
                                Toast.makeText(
                                        getApplicationContext(),
                                        "价格高于最高价："
                                                + highSaleprice
                                                + smlPricePerUnitTextView
                                                .getText(), Toast.LENGTH_SHORT)
                                        .show();
                            }
                            break;
                    }
                }
            }
        });
    }

    // 改变赠送数量时
    private TextWatcher textWatcher1 = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every gift edit, including those written by setNum from calcTotalsale.
            getGiftNum();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /**
     * Gift quantity in small units; getGiftNum, getRecContents and savetoLocalandistrue each
     * rewrite it, and stockIsRight reads it.
     */
    private double totalGiftNum;

    /**
     * Converts the three gift fields to small units: whole packs times fstPackgene plus middle
     * packs times sndPackgene plus loose units. Empty fields count as "0" and unparsable ones stay
     * 0, so with factors 12 and 6, gifts of 1, 0 and 3 give 15. It then redraws the "sale + gift"
     * line with the smlNumber last computed.
     */
    private void getGiftNum() {
        String inputStringInteger1 = fstGiftNumEditText.getText().toString()
                .trim().length() > 0 ? fstGiftNumEditText.getText().toString()
                .trim() : "0";
        String inputStringInteger2 = sndGiftNumEditText.getText().toString()
                .trim().length() > 0 ? sndGiftNumEditText.getText().toString()
                .trim() : "0";
        String inputStringDouble3 = smlGiftNumEditText.getText().toString()
                .trim().length() > 0 ? smlGiftNumEditText.getText().toString()
                .trim() : "0";
        // Pack counts parse as integers; only the loose count may be fractional.
        int fstInputInteger1 = 0;
        int sndInputInteger2 = 0;
        double smlInputDouble3 = 0;
        try {
            fstInputInteger1 = pubUtils.getInt(inputStringInteger1);
        } catch (Exception ex) {
        }
        try {
            sndInputInteger2 = pubUtils.getInt(inputStringInteger2);
        } catch (Exception ex) {
        }
        try {
            smlInputDouble3 = pubUtils.getdouble(inputStringDouble3);
        } catch (Exception ex) {
        }
        totalGiftNum = fstInputInteger1 * fstPackgene + sndInputInteger2
                * sndPackgene + smlInputDouble3;
        tvSmlNum.setText(pubUtils.subZeroAndDot("" + smlNumber) + " + "
                + pubUtils.subZeroAndDot("" + totalGiftNum));
    }

    /**
     * 保存数据
     */
    private void saveData() {
        // Saving passes the bill type current at the tap, so a checkbox change made before saving
        // decides which rows are written.
        saveSaleDataToSqlite(currBillType);
    }

    /**
     * 计算数量与总价
     */

    private double smlNumber = 0;

    /**
     * smlNumber above is the sale quantity in small units kept by calcTotalsale for getGiftNum.
     * smlsale is the small-unit price from the Intent (default 1), used to seed the price fields
     * and as the price key of the bill type 2 limit lookups.
     */
    private double smlsale = 0;
    // 商品数量改变时
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // Skipped while isShowing is true, that is during loading and while a price watcher is
            // writing.
            if (!isShowing) {
                calcTotalsale();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /**
     * Recomputes the sale quantity in small units and the line total. Prices count only when their
     * text is numeric, otherwise 0.0; pack counts parse as integers and the loose count as a
     * decimal, and a parse failure leaves 0.
     */
    private void calcTotalsale() {
        double fstPrice = fstSalePriceEditText.getText().toString().trim().length() > 0
                && pubUtils.isNumeric(fstSalePriceEditText.getText().toString().trim()) ? pubUtils.getdouble(fstSalePriceEditText
                .getText().toString().trim()) : 0.0;
        double smlPrice = smlSalePriceEditText.getText().toString().trim().length() > 0
                && pubUtils.isNumeric(smlSalePriceEditText.getText().toString().trim()) ? pubUtils.getdouble(smlSalePriceEditText
                .getText().toString().trim()) : 0.0;
        double sndPrice = sndSalePriceEditText.getText().toString().trim().length() > 0
                && pubUtils.isNumeric(sndSalePriceEditText.getText().toString().trim()) ? pubUtils.getdouble(sndSalePriceEditText
                .getText().toString().trim()) : 0.0;
        String inputStringInteger1 = fstSaleNumEditText.getText().toString()
                .trim().length() > 0 ? fstSaleNumEditText.getText().toString()
                .trim() : "0";
        String inputStringInteger2 = sndSaleNumEditText.getText().toString()
                .trim().length() > 0 ? sndSaleNumEditText.getText().toString()
                .trim() : "0";
        String inputStringDouble3 = smlSaleNumEditText.getText().toString()
                .trim().length() > 0 ? smlSaleNumEditText.getText().toString()
                .trim() : "0";
        int fstInputInteger1 = 0;
        int sndInputInteger2 = 0;
        double smlInputDouble3 = 0;
        try {
            fstInputInteger1 = pubUtils.getInt(inputStringInteger1);
        } catch (Exception ex) {
        }
        try {
            sndInputInteger2 = pubUtils.getInt(inputStringInteger2);
        } catch (Exception ex) {
        }
        try {
            smlInputDouble3 = pubUtils.getdouble(inputStringDouble3);
        } catch (Exception ex) {
        }
        // e.g. 2 whole packs of 12, 1 middle pack of 6 and 3 loose give 33 small units.
        smlNumber = fstInputInteger1 * fstPackgene + sndInputInteger2
                * sndPackgene + smlInputDouble3;// 换算成小单位数量
        // For bill types 23/13 with a gift entry, the gift follows the sale: groups = whole part
        // of sale / sale-entry smlnumber, gift = gift-entry smlnumber times groups, capped at
        // limitNum groups when limitNum is above 0. With 10 and 2 per group and limit 3, a sale of
        // 45 gives 4 groups, capped to 3, so 6 gift units; 25 gives 2 groups and 4.
        if ((currBillType == 23 || currBillType == 13) && multiware != null) {
            // A zero sale clears all three gift fields.
            if (smlNumber == 0) {
                setNum(0, 0, 0, "", "", "");
            } else {
                double activity = multiware.getLimitNum();
                // Runs only while the gift fields are disabled, which is the case when giftMark is
                // not 1 or gifts are turned off for the application.
                if (!smlGiftNumEditText.isEnabled()) {
                    int zs = (int) (smlNumber / pubUtils.getdouble(currMultiware.getSmlnumber()));
                    if ((zs > activity) && (activity > 0)) {
                        double daySmlNum = pubUtils.getdouble(multiware.getSmlnumber())
                                * activity;
                        setNum(daySmlNum, multiware.getFstpackgene(),
                                multiware.getSndpackgene(), "", "", "");
                    } else {
                        // 赠品数量重新计算（售卖数量/一组可售卖数量=组数）
                        double daySmlNum = pubUtils.getdouble(multiware.getSmlnumber())
                                * zs;
                        // The split uses the gift entry's own pack factors rather than fstPackgene
                        // and sndPackgene.
                        setNum(daySmlNum, multiware.getFstpackgene(),
                                multiware.getSndpackgene(), "", "", "");
                    }
                }
            }
        }
        // pubUtils.CalcTotalSale receives the small-unit quantity with all three prices and both
        // factors.
        double totalMoney = pubUtils.CalcTotalSale(smlNumber, fstPackgene,
                sndPackgene, fstPrice, sndPrice, smlPrice);
        tvSmlNum.setText(pubUtils.subZeroAndDot("" + smlNumber) + " + "
                + pubUtils.subZeroAndDot("" + totalGiftNum));

        // The total passes through a String and pubUtils.getdouble before it is shown.
        totalMoneyTextView.setText("" + pubUtils.getdouble("" + totalMoney));

    }

    // 按包装比例把小单位数量拆分写入赠品数量栏
    private void setNum(double num, double fstPackgene2, double sndPackgene2, String suffix1, String suffix2, String _sufSml) {
        // Splits a small-unit quantity into whole-pack, middle-pack and loose parts and writes
        // them to the gift fields, leaving a field empty when its part is 0. With both factors
        // above 1 the remainders come from %: 30 with factors 12 and 6 leaves 30 % 12 = 6 after
        // whole packs and 6 % 6 = 0 loose. With one factor above 1 only that pack is used; with
        // neither, all stays loose. Callers pass empty suffixes, so fields get bare numbers.
        int snd1 = 0;
        int fst1 = 0;
        double sndTmp;
        double fstTmp;
        String sml1 = "";
        String sndDecNum = "";
        String fstDecNum = "";
        if (num != 0) {
            // 零售单位的数量不等于零时
            if ((sndPackgene2 > 1) && (fstPackgene2 > 1)) {
                // sndPackgene2和fstPackgene2都大于1
                fst1 = pubUtils.convertsToInt(num / fstPackgene2);// 大包个数
                fstTmp = num % fstPackgene2;// 大包个数去掉后的数量
                snd1 = pubUtils.convertsToInt(fstTmp / sndPackgene2);// 散包个数
                sndTmp = fstTmp % sndPackgene2;// 散包个数去掉后的数量
                num = sndTmp;
            } else if ((sndPackgene2 > 1) && (fstPackgene2 <= 1)) {
                // 散包为大单位 sndPackgene2大于1 fstPackgene2小于等于1
                snd1 = pubUtils.convertsToInt(num / sndPackgene2);
                num = num - snd1 * sndPackgene2;
                fst1 = 0;
            } else if ((sndPackgene2 <= 1) && (fstPackgene2 > 1)) {
                // 整包为大单位 sndPackgene2小于等于1 fstPackgene2大于1
                fst1 = pubUtils.convertsToInt(num / fstPackgene2);
                num = num - fst1 * fstPackgene2;
                snd1 = 0;
            }
            if (snd1 == 0) {
                sndDecNum = "";
            } else {
                sndDecNum = snd1 + suffix2;
            }
            if (fst1 == 0) {
                fstDecNum = "";
            } else {
                fstDecNum = fst1 + suffix1;
            }
            // The loose remainder is rounded to 2 places and has trailing zeros removed before the
            // unit suffix is added.
            if (num != 0) {
                // 零售数量不等于零时需要读零售单位
                sml1 = pubUtils.removeTailZero(pubUtils.round(num, 2)) + _sufSml;
            }
        }
        setNum(smlGiftNumEditText, sml1);
        setNum(sndGiftNumEditText, sndDecNum);
        setNum(fstGiftNumEditText, fstDecNum);
    }

    private void setNum(EditText et, String num) {
        // Checks the EditText's own visibility flag; hiding its row layout does not change it.
        if (et.getVisibility() == View.VISIBLE) {
            et.setText(num);
        }
    }

    /**
     * 数据保存至SQLLITE
     *
     * @param pBillType
     */
    private void saveSaleDataToSqlite(final int pBillType) {
        // 若金额大于预收款余额则提示不足.
        double buyTotalPrize = 0;
        // Before saving, a sale against prepayment is checked against the customer's balance:
        // advcharge minus the totals already saved locally as bill type 21. Bill types 23/13 skip
        // the sum.
        if ((pBillType == 23) || (pBillType == 13)) {
            buyTotalPrize = 0;
        } else {
            // For a ware not yet saved, all type-21 rows count; for an existing one its own rows
            // are left out, since the save replaces them.
            if (newWareBoolean) {
                // 取当前表下所有的抵预收款.
                buyTotalPrize = pubUtils
                        .round(pubUtils.sltGetFieldAsDouble(
                                getApplicationContext(), "tmp_possale",
                                "ifnull(sum(totalsale),0)", "billtype = '21'",
                                null), 2);
            } else {
                buyTotalPrize = pubUtils
                        .round(pubUtils.sltGetFieldAsDouble(
                                getApplicationContext(), "tmp_possale",
                                "ifnull(sum(totalsale),0)",
                                "billtype = '21' and wareid<> " + WareIDString,
                                null), 2);
            }
        }

        if (totalMoneyTextView.getText().length() > 0) {
            // Prompts only when the prepayment box is on and the line total exceeds the balance
            // left: advcharge 500 with 420 already used and a total of 100 asks to continue with
            // 80.0 shown. An empty total text skips the check.
            if (isCutAdv
                    && pubUtils
                    .getdouble(totalMoneyTextView.getText().toString()) > advcharge
                    - buyTotalPrize) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                        .setTitle("温馨提示！")
                        .setMessage(
                                "预收款("
                                        + pubUtils.round((advcharge - buyTotalPrize),
                                        2) + "元)" + "余额不足,是否继续?");
                dialog.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                isreturn = 1;
                                // Confirming saves anyway; cancelling only clears rtnValue and
                                // leaves the screen open.
                                rtnValue = savetoLocalandistrue(pBillType);
                                if (rtnValue) {// 如果数据插入成功，刷新前一页，并跳出编辑栏.
                                    Intent intent2 = new Intent();
                                    intent2.putExtra("rtnvalue", "editware");
                                    intent2.putExtra("multipst_billno", multipstBillNo);
                                    intent2.putExtra("billtype", currBillType);
                                    // On success the caller gets result code 0 with rtnvalue
                                    // "editware", the multi bill number and the current bill type,
                                    // then the screen closes.
                                    setResult(0, intent2);
                                    myfinish();
                                }
                            }
                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                rtnValue = false;
                            }
                        });
                // The prompt cannot be dismissed without choosing a button.
                dialog.setCancelable(false);
                dialog.create().show();
            } else {
                // No shortfall: save directly, with the same result and close on success.
                rtnValue = savetoLocalandistrue(pBillType);// 向表中插入或更新记录.
                if (rtnValue) {// 如果数据插入成功，刷新前一页，并跳出编辑栏.
                    Intent intent2 = new Intent();
                    intent2.putExtra("rtnvalue", "editware");
                    intent2.putExtra("multipst_billno", multipstBillNo);
                    intent2.putExtra("billtype", currBillType);
                    setResult(0, intent2);
                    myfinish();
                }
            }
        } else {
            rtnValue = savetoLocalandistrue(pBillType);// 向表中插入或更新记录.
            if (rtnValue) {// 如果数据插入成功，刷新前一页，并跳出编辑栏.
                Intent intent2 = new Intent();
                intent2.putExtra("rtnvalue", "editware");
                intent2.putExtra("multipst_billno", multipstBillNo);
                intent2.putExtra("billtype", currBillType);
                setResult(0, intent2);
                myfinish();
            }
        }
    }

    /**
     * Set to 1 when the user confirms saving past a short prepayment balance.
     */
    int isreturn = 0;

    /**
     * Closes the screen. For entry paths 8 and 6 it first restarts the scanner chosen by
     * getScannerCode (0 selects ScannerActivity, any other value ZxingScannerActivity) from the
     * stored list-screen instance, with CLEAR_TOP and request code 12, so the scan result goes to
     * that screen; the static instance must still exist when this runs.
     */
    private void myfinish() {
        if (path == 8) {
            Intent intent = new Intent();
            if (publicValues.getScannerCode() == 0) {
                intent.setClass(getApplicationContext(), ScannerActivity.class);
            } else {
                intent.setClass(getApplicationContext(),
                        ZxingScannerActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ChoseWaresActivity2.choseWaresActivity.startActivityForResult(intent, SCANACTIVITY_CODE);
            finish();
        } else if (path == 6) {
            // Edit ware types 2 and 3 go back through MoveFromStockActivity1; any other type goes
            // through MoveFromStockActivity1.
            if ((publicValues.getEditWareType() == 2)
                    || (publicValues.getEditWareType() == 3)) {
                Intent intent = new Intent();
                if (publicValues.getScannerCode() == 0) {
                    intent.setClass(getApplicationContext(),
                            ScannerActivity.class);
                } else {
                    intent.setClass(getApplicationContext(),
                            ZxingScannerActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MoveFromStockActivity1.moveActivity.startActivityForResult(intent, SCANACTIVITY_CODE);
                finish();
            } else {
                Intent intent = new Intent();
                if (publicValues.getScannerCode() == 0) {
                    intent.setClass(getApplicationContext(),
                            ScannerActivity.class);
                } else {
                    intent.setClass(getApplicationContext(),
                            ZxingScannerActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MoveFromStockActivity1.moveActivity.startActivityForResult(intent, SCANACTIVITY_CODE);
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Request code used when myfinish restarts a scanner screen.
     */
    private static final int SCANACTIVITY_CODE = 12;
    /**
     * Shelf-life days from wareinfo; above 0 turns on date-specific stock lookups and the
     * production-date pickers, otherwise the date rows are hidden.
     */
    private int availabledays;

    /**
     * Fills the screen from the Intent and local tables and sets the state later steps rely on:
     * units and factors, prices, existing quantities, field locks, stock and bounds. The extras
     * "wareid", "fstnumber" and "giftfstnumber" are used without null checks and must be present;
     * later locks and stock lookups read fields set earlier, so the order of steps matters.
     */
    @SuppressLint("SetTextI18n")
    private void getRecContents() {
        final Intent intent = getIntent();
        multipstBillNo = intent.getStringExtra("multipst_billno");
        wareCodeString = intent.getStringExtra("warecode");
        // 新增还是编辑数据。
        style = intent.getIntExtra("style", 0);
        currBillType = intent.getIntExtra("billtype", 0);
        billType1 = intent.getIntExtra("billtype1", 0);
        path = intent.getIntExtra("path", 0);
        saleorder = intent.getIntExtra("saleorder", 0);
        productdate = intent.getStringExtra("productdate");
        // toString on a missing wareid extra throws, so callers must always send it.
        WareIDString = intent.getStringExtra("wareid").toString();

        if (currBillType == 23 || currBillType == 13) {
            multipstName = intent.getStringExtra("multipst_name");
            multiwares = intent.getParcelableArrayListExtra("wares");
            isMult = intent.getBooleanExtra("ismult", false);
            // Unless the call is multi, a probe MultiWare carrying only id and isGift finds the
            // gift entry (isGift 1) and the sale entry (isGift 0), so matching rests on
            // MultiWare.equals; either stays null when not found.
            if (!isMult) {
                MultiWare mw = new MultiWare();
                mw.setId(WareIDString);
                mw.setIsGift(1);
                int index = multiwares.indexOf(mw);
                if (index > -1) {
                    multiware = multiwares.get(index);
                }
                mw.setIsGift(0);
                index = multiwares.indexOf(mw);
                if (index > -1) {
                    currMultiware = multiwares.get(index);
                }
            }
        }
        // 商品效期判断
        availabledays = pubUtils.sltGetFieldAsInteger(this, "wareinfo", "availabledays", "id = ?", new String[]{WareIDString});

        // 点击查看商品价格体系
        if (currBillType == 0
                || currBillType == 22) {
            // Bill types 0 and 22 can open the ware's price systems: one row per PriceSystem with
            // price, pack price and the spec from the Intent, sorted by name. An empty result
            // shows a toast, any error is swallowed, and the handle and cursor are released in
            // finally.
            llPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
                    SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
                    Cursor cursor = null;
                    try {
                        cursor = database.rawQuery("select saleprice,p.name,fstsaleprice from WarePriceSystem join PriceSystem p on p.id = pricesystemid where wareid = " + WareIDString + " order by p.name", null);
                        // 获取商品价格体系
                        while (cursor.moveToNext()) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("name", cursor.getString(1));
                            map.put("spece", intent.getStringExtra("warespec"));
                            map.put("price", cursor.getString(0));
                            map.put("fstprice", cursor.getString(2));
                            mList.add(map);
                        }
                        if (mList.size() > 0) {
                            View popView = LayoutInflater.from(EditWare2.this).inflate(R.layout.layout_mylist, null);
                            ListView lv = (ListView) popView.findViewById(R.id.id_tree);
                            SimpleAdapter resultAdapter = new SimpleAdapter(EditWare2.this, mList, R.layout.item_popwindow, new String[]{"name", "spece", "price", "fstprice"}, new int[]{R.id.name, R.id.spece, R.id.price, R.id.fstprice});
                            lv.setAdapter(resultAdapter);
                            new AlertDialog.Builder(EditWare2.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setTitle(wareNameTextView.getText().toString() + "价格")
                                    .setView(popView)
                                    .create().show();
                        } else {
                            ToastUtil.showShort(EditWare2.this, "暂无历史信息");
                        }
                    } catch (Exception e) {

                    } finally {
                        DatabaseManager.getInstance().closeDatabase();
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            });

        }
        // Transfer types need no gifts and read the other store, defaulting to the main store:
        // 5/51 the outgoing store, 6/61 the incoming one.
        if (currBillType == 5 || currBillType == 51) {// 商品调出
            giftLinearLayout.setVisibility(View.GONE);
            llGiftProduct.setVisibility(View.GONE);
            outStoreName = intent.getStringExtra("outstorename");
            outStoreId = intent.getIntExtra("outstoreid", publicValues.getMainStoreID());
        } else if (currBillType == 6 || currBillType == 61) {
            giftLinearLayout.setVisibility(View.GONE);
            llGiftProduct.setVisibility(View.GONE);
            inStoreName = intent.getStringExtra("instorename");
            inStoreId = intent.getIntExtra("instoreid", publicValues.getMainStoreID());
        }
        // These bill types and any multi call have no gift entry either.
        if ((currBillType == 42) || (currBillType == 551)
                || (currBillType == 661)
                || (currBillType == 553) || isMult || (currBillType == 22)
                || (currBillType == 552)) {
            giftLinearLayout.setVisibility(View.GONE);
            llGiftProduct.setVisibility(View.GONE);
        }
        // 筛选开启
        if (isChoseProductDate && (saleorder != 25)) {
            // 筛选开启 直销单要隐藏
            if ((saleorder != 25) && (currBillType != 9)) {// 直销&&同组商品
                // Production-date rows: with the date permission on and not a direct sale, every
                // bill type except 9 gets them, subject to shelf-life days in setProduct; with the
                // permission on for a direct sale only bill types 1, 12 and 13 get them; with the
                // permission off they are always hidden.
                setProduct(intent);
            } else {
                llProduct.setVisibility(View.GONE);
                llGiftProduct.setVisibility(View.GONE);
            }
        } else {// 筛选关闭
            // 销售退货
            if (((currBillType == 1) || (currBillType == 13) || (currBillType == 12))
                    && isChoseProductDate) {
                setProduct(intent);
            } else {
                llProduct.setVisibility(View.GONE);
                llGiftProduct.setVisibility(View.GONE);
            }
        }
        if (currBillType == 2) {// 预收款
            // For bill type 2, isNew and the row _id decide whether save and delete replace an
            // existing tmp_possale row.
            isNew = intent.getBooleanExtra("isNew", true);
            tmp_possale_id = intent.getStringExtra("_id");
        }
        ctmIDString = intent.getStringExtra("ctmid");
        // 动态条形码code
        wareBarcodeString = pubUtils.sltGetFieldAsString(
                getApplicationContext(),
                "(select case when length(ifnull(c_warecode,''))=0 then ibarcode else c_warecode end ibarcode from " +
                        "wareinfo w left join " +
                        "(select c_warecode,wareid from customer_ware where customerid = "
                        + ctmIDString + ")c " +
                        "on w.id = c.wareid " +
                        "where id = " + WareIDString + ")", "ibarcode", null, null);
        // The query above prefers the customer's own ware code from customer_ware and falls back
        // to wareinfo.ibarcode when that code is empty or missing.
        tvWareBar.setText(wareBarcodeString);
        ctmNameString = intent.getStringExtra("ctmname");
        // Only bill type 42 carries a cost id and name; the others store "0" and "" in colorcode
        // and colorname.
        if (currBillType == 42) {
            costIDString = intent.getStringExtra("costid");
            costNameString = intent.getStringExtra("costname");
        } else {
            costIDString = "0";
            costNameString = "";
        }
        wareNameTextView.setText(intent.getStringExtra("warename"));
        wareSpecTextView.setText(intent.getStringExtra("warespec"));
        // Stock visibility: with permission 614 the count is hidden for bill types 5/51 and for
        // direct sales whose store differs from the local one; without 614 it is always hidden
        // unless permission 612 is granted, in which case it stays shown.
        if (pubUtils.getPermission(this, "612", publicValues)) {
            // 隐藏库存数量
            if (pubUtils.getPermission(this, "614", publicValues)) {
                if (currBillType == 5
                        || (currBillType == 51)
                        || (saleorder == 25 && !publicValues
                        .getSaleOrderStoreID1().equals(
                                publicValues.getLocalStoreID()))) {// 调出单
                    remainStockNumTextView.setVisibility(View.GONE);
                }
            }
        } else {
            // 隐藏库存数量
            if (pubUtils.getPermission(this, "614", publicValues)) {
                if (currBillType == 5
                        || (currBillType == 51)
                        || (saleorder == 25 && !publicValues
                        .getSaleOrderStoreID1().equals(
                                publicValues.getLocalStoreID()))) {// 调出单
                    remainStockNumTextView.setVisibility(View.GONE);
                }
            } else {
                remainStockNumTextView.setVisibility(View.GONE);
            }
        }

        // 显示库存数量
        if (!TextUtils.isEmpty(intent.getStringExtra("stocknum"))) {
            // The caller's stock description is shown as given; checks use stockNum, computed
            // below.
            remainStockNumTextView.setText(intent.getStringExtra("stocknum")
                    .toString());
        }
        // Factors default to 1, meaning no separate pack; smlsale defaults to 1.
        fstPackgene = intent.getDoubleExtra("fstpackgene", 1);
        sndPackgene = intent.getDoubleExtra("sndpackgene", 1);
        normalSmlSaleprice = intent.getDoubleExtra("normalsmlsale", 0);
        fstUnit = intent.getStringExtra("fstunit");
        smlsale = intent.getDoubleExtra("smlsale", 1);
        // May be null or empty; for bill type 9 onCreate seeds it with this ware's id after this
        // method returns.
        wareids = intent.getStringExtra("wareids");
        if (currBillType == 23 || currBillType == 13) {
            giftMark = intent.getIntExtra("mark", 0);
            // giftMark 1 means only gifts are edited, so sale quantities are locked; otherwise
            // gifts are locked and calcTotalsale derives them from the sale.
            if (giftMark == 1) {
                fstSaleNumEditText.setEnabled(false);
                sndSaleNumEditText.setEnabled(false);
                smlSaleNumEditText.setEnabled(false);
            } else {
                fstGiftNumEditText.setEnabled(false);
                sndGiftNumEditText.setEnabled(false);
                smlGiftNumEditText.setEnabled(false);
            }
        }

        // Prices are set while isShowing is still true, so the watchers do not overwrite each
        // other: small price to 4 places, whole-pack price from the fstsale extra to 2,
        // middle-pack price = smlsale times sndPackgene to 2 (2.5 times 6 gives 15.0).
        smlSalePriceEditText.setText("" + pubUtils.round(smlsale, 4));
        sndUnit = intent.getStringExtra("sndunit");
        smlUnit = intent.getStringExtra("smlunit");

        // A missing small unit defaults to "个".
        if (TextUtils.isEmpty(smlUnit)) {
            smlUnit = "个";
        }
        smlUnitTextView.setText(smlUnit);
        smlGiftUnitTextView.setText(smlUnit);
        // The underlined unit matches bill types 0 and 22, the same ones that get the price-system
        // click handler.
        if (currBillType == 0 || currBillType == 22) {
            smlPricePerUnitTextView.setText(Html.fromHtml("<u>元/" + smlUnit
                    + "</u>"));
        } else {
            smlPricePerUnitTextView.setText("元/" + smlUnit);
        }
        // Without a whole-pack unit its quantity rows and price are hidden and the price field
        // stays empty.
        if (TextUtils.isEmpty(fstUnit)) {
            fstSaleNumLinearLayout.setVisibility(View.GONE);
            fstGiftNumLinearLayout.setVisibility(View.GONE);
            fstSalePriceEditText.setVisibility(View.GONE);
            fstPricePerUnitTextView.setVisibility(View.GONE);
        } else {
            fstUnitTextView.setText(fstUnit);
            fstGiftUnitTextView.setText(fstUnit);
            if (currBillType == 0 || currBillType == 22) {
                fstPricePerUnitTextView.setText(Html.fromHtml("<u>元/" + fstUnit
                        + "</u>"));
            } else {
                fstPricePerUnitTextView.setText("元/" + fstUnit);
            }
            fstSalePriceEditText.setText(""
                    + pubUtils.round(intent.getDoubleExtra("fstsale", 0), 2));
        }
        if (TextUtils.isEmpty(sndUnit)) {
            sndSaleNumLinearLayout.setVisibility(View.GONE);
            sndGiftNumLinearLayout.setVisibility(View.GONE);
            sndSalePriceEditText.setVisibility(View.GONE);
            sndPricePerUnitTextView.setVisibility(View.GONE);
        } else {
            sndUnitTextView.setText(sndUnit);
            sndGiftUnitTextView.setText(sndUnit);
            if (currBillType == 0 || currBillType == 22) {
                sndPricePerUnitTextView.setText(Html.fromHtml("<u>元/" + sndUnit
                        + "</u>"));
            } else {
                sndPricePerUnitTextView.setText("元/" + sndUnit);
            }
            // 散包换算的售价，需要四舍五入
            double sndPrice = pubUtils.round(smlsale * sndPackgene, 2);
            sndSalePriceEditText.setText("" + sndPrice);
        }
        wareMemoEditText.setText(intent.getStringExtra("detailmemo") == null ? ""
                : intent.getStringExtra("detailmemo"));
        totalMoneyTextView.setText("" + pubUtils.round(intent.getDoubleExtra("totalsale", 0), 2));
        // 直销所选择的销售订单ID
        chosedSaleOrderBillNoString = intent.getStringExtra("chosebillno");

        String fstNumber = intent.getStringExtra("fstnumber");
        String fstNum = fstNumber.substring(0, fstNumber.indexOf('.', 0));
        fstNumber = fstNumber.substring(fstNumber.indexOf('.', 0) + 1);
        String sndNum = fstNumber.substring(0, fstNumber.indexOf('.', 0));
        fstNumber = fstNumber.substring(fstNumber.indexOf('.', 0) + 1);
        String smlNum = fstNumber;

        // Zero parts are not written, so an untouched field stays empty; that emptiness is what
        // marks a new line below.
        if (fstSaleNumEditText.isFocusable() && !fstNum.equals("0")) {
            fstSaleNumEditText.setText(fstNum.toString());
        }
        if (sndSaleNumEditText.isFocusable() && !sndNum.equals("0")) {
            sndSaleNumEditText.setText(sndNum.toString());
        }
        if (smlSaleNumEditText.isFocusable() && !smlNum.equals("0")) {
            smlSaleNumEditText.setText(smlNum.toString());
        }
        // Gift quantities arrive in the same three-part format.
        String giftfstnumber = intent.getStringExtra("giftfstnumber");
        String giftfstnum = giftfstnumber.substring(0, giftfstnumber.indexOf(
                '.', 0));
        giftfstnumber = giftfstnumber.substring(giftfstnumber.indexOf('.', 0) + 1);
        String giftsndnum = giftfstnumber.substring(0, giftfstnumber.indexOf(
                '.', 0));
        giftfstnumber = giftfstnumber.substring(giftfstnumber.indexOf('.', 0) + 1);
        String giftsmlnum = giftfstnumber;

        if (fstGiftNumEditText.isFocusable() && !giftfstnum.equals("0")) {
            fstGiftNumEditText.setText(giftfstnum);
        }
        if (sndGiftNumEditText.isFocusable() && !giftsndnum.equals("0")) {
            sndGiftNumEditText.setText(giftsndnum);
        }
        if (smlGiftNumEditText.isFocusable() && !giftsmlnum.equals("0")) {
            smlGiftNumEditText.setText(giftsmlnum);
        }

        // Totals use the raw parts rather than the fields, so parts that were not written still
        // count; "2", "1", "3" with factors 12 and 6 gives 33.
        smlNumber = getSmlNum(fstNum, sndNum, smlNum, fstPackgene, sndPackgene);
        totalGiftNum = getSmlNum(giftfstnum, giftsndnum, giftsmlnum,
                fstPackgene, sndPackgene);
        tvSmlNum.setText(pubUtils.subZeroAndDot("" + smlNumber) + " + "
                + pubUtils.subZeroAndDot("" + totalGiftNum));
        tvWareSmlUnit.setText(smlUnit);

        // 判断是否是新编辑商品
        if (fstSaleNumEditText.getText().toString().trim().equals("")
                && sndSaleNumEditText.getText().toString().trim().equals("")
                && smlSaleNumEditText.getText().toString().trim().equals("")
                && fstGiftNumEditText.getText().toString().trim().equals("")
                && sndGiftNumEditText.getText().toString().trim().equals("")
                && smlGiftNumEditText.getText().toString().trim().equals("")) {
            // All six fields empty means the caller sent only zeros, so the line is treated as
            // new.
            newWareBoolean = true;
        } else {
            newWareBoolean = false;
        }

        // 若没有自定义售价权限，则不可编辑售价
        if ((!pubUtils.isGetData(this, publicValues, 890)
                && currBillType != 9
                && currBillType != 1
                && currBillType != 6
                && currBillType != 61
                && currBillType != 22)
                || currBillType == 5
                || currBillType == 51
                || currBillType == 661
                || currBillType == 553
                || currBillType == 2
                || currBillType == 23
                || currBillType == 13
                || currBillType == 554
                || currBillType == 662) {
            // Prices are locked when permission 890 is missing, except for bill types 9, 1, 6, 61
            // and 22, and always for 5, 51, 661, 553, 2, 23, 13, 554 and 662. Locking also clears
            // focusability, which the price watchers read to decide whether to clear a field.
            fstSalePriceEditText.setFocusable(false);
            fstSalePriceEditText.setEnabled(false);
            sndSalePriceEditText.setFocusable(false);
            sndSalePriceEditText.setEnabled(false);
            smlSalePriceEditText.setFocusable(false);
            smlSalePriceEditText.setEnabled(false);
        }
        if (currBillType == 1 || currBillType == 12 || currBillType == 13) {
            // Return types restore the saved cause: the id goes into the tag and the name is
            // looked up in customtypes; 0 means none.
            int rc = intent.getIntExtra("rtncause", 0);
            if (rc != 0) {
                etRtnCause.setTag(rc);
                etRtnCause.setText(pubUtils.sltGetFieldAsString(getApplicationContext(), "customtypes", "name", "id = " + rc, null));
            }
            // 无退货改价权限时不可编辑售价
            if (!pubUtils.isGetData(this, publicValues, 1)) {
                // Return types also lock prices when permission 1 is missing, whatever the check
                // above decided.
                fstSalePriceEditText.setFocusable(false);
                fstSalePriceEditText.setEnabled(false);
                sndSalePriceEditText.setFocusable(false);
                sndSalePriceEditText.setEnabled(false);
                smlSalePriceEditText.setFocusable(false);
                smlSalePriceEditText.setEnabled(false);
            }
        }
        // 预收款(编辑)
        if (currBillType == 2) {
            // For bill type 2, a whole-pack price shown as "0.0" (fstsale 0 with a whole-pack unit
            // present) locks all sale quantities; savetoLocalandistrue then ignores the two locked
            // pack fields.
            if (fstSalePriceEditText.getText().toString().trim().equals("0.0")) {
                fstSaleNumEditText.setFocusable(false);
                fstSaleNumEditText.setEnabled(false);
                sndSaleNumEditText.setFocusable(false);
                sndSaleNumEditText.setEnabled(false);
                smlSaleNumEditText.setFocusable(false);
                smlSaleNumEditText.setEnabled(false);
            }
        }

        // stockNum comes from the first source that applies: for a direct sale a non-zero double
        // "smlstore" extra; else a String "smlstore" extra; else all batches for bill type 2; for
        // other non-direct types except 5/51, the batch stock of the given date (or of undated
        // batches) when the ware has shelf-life days, or all batches otherwise; else
        // wareinfo.mainStocknum. getDoubleExtra returns its default when the extra is a String.
        if ((saleorder == 25) && (intent.getDoubleExtra("smlstore", 0) != 0)) {
            // 直销单直接使用传入的库存量
            stockNum = intent.getDoubleExtra("smlstore", 0);
        } else {
            if (intent.getStringExtra("smlstore") != null) {
                stockNum = pubUtils
                        .getdouble((intent.getStringExtra("smlstore")));
            } else {
                if (currBillType == 2) {
                    stockNum = pubUtils.sltGetFieldAsDouble(
                            getApplicationContext(),
                            "(select wareid,sum(stock_num) as stocknum,productdate from warebatchtime group by wareid)",
                            "stocknum", "wareid= ? ",
                            new String[]{WareIDString});
                } else if ((saleorder != 25)
                        && (currBillType != 5) && (currBillType != 51)) {
                    if (availabledays > 0) {
                        // The given date is used only when some batch row has it; otherwise the
                        // stock of batches with an empty date is taken.
                        if ((productdate != null) && !productdate.equals("")
                                && pubUtils.sltGetFieldAsInteger(getApplicationContext(), "warebatchtime", "count(wareid)",
                                "wareid = ? and productdate = ?",
                                new String[]{WareIDString, productdate}) != 0) {
                            stockNum = pubUtils
                                    .sltGetFieldAsDouble(
                                            getApplicationContext(),
                                            "(select wareid,productdate,sum(stock_num) as stocknum from warebatchtime group by wareid,productdate)",
                                            "stocknum", "wareid= ? and productdate = ?",
                                            new String[]{WareIDString, productdate});
                        } else {
                            stockNum = pubUtils
                                    .sltGetFieldAsDouble(
                                            getApplicationContext(),
                                            "(select wareid,sum(stock_num) as stocknum,productdate from warebatchtime group by wareid,productdate)",
                                            "stocknum", "wareid= ? and productdate = ?",
                                            new String[]{WareIDString, ""});
                        }
                    } else {
                        stockNum = pubUtils
                                .sltGetFieldAsDouble(
                                        getApplicationContext(),
                                        "(select wareid,sum(stock_num) as stocknum,productdate from warebatchtime group by wareid)",
                                        "stocknum", "wareid= ? ",
                                        new String[]{WareIDString});
                    }
                } else {
                    // Direct sales without a stock extra, and bill types 5/51, use the ware's
                    // main-store stock.
                    stockNum = pubUtils.sltGetFieldAsDouble(
                            getApplicationContext(), "wareinfo", "mainStocknum",
                            "id= ?", new String[]{WareIDString});
                }
            }
        }

        if ((saleorder == 25)
                && ((currBillType == 0) || (currBillType == 21)
                || (currBillType == 22) || (currBillType == 2) || (currBillType == 42))) {
            // 直销单不参与组合商品库存换算
        } else {
            // Sale-like bill types add the stock that combinations can supply, except for direct
            // sales; combinationsplit_mark picks how.
            if ((currBillType == 0) || (currBillType == 21)
                    || (currBillType == 22)
                    || (currBillType == 2)
                    || (currBillType == 42)) {

                SQLiteDatabase database = DatabaseManager.getInstance()
                        .openDatabase();
                Cursor cursor = database
                        .rawQuery(
                                "select combinationsplit_mark from wareinfo where id = "
                                        + WareIDString, null);
                cursor.moveToFirst();
                int mark = cursor.getInt(0);
                cursor.close();
                cursor = null;
                Cursor cursor2 = null;
                switch (mark) {
                    // Mark 1: add the number of complete sets the components can make, the
                    // smallest stock / per-set quantity; components with 30 and 8 in stock needing
                    // 3 and 2 give min(10, 4) = 4.
                    case 1:
                        // 组合商品: 加上各子商品库存可组成的最少组数
                        try {
                            cursor = database
                                    .rawQuery(
                                            "select min(stocknum/d_smlnumber) from "
                                                    + "(select sum(stock_num) stocknum,wareid id from warebatchtime where id in "
                                                    + "(select d_wareid from ware_combinationsplit where m_wareid = "
                                                    + WareIDString + ") group by id)w "
                                                    + "left join "
                                                    + "ware_combinationsplit t on w.id = t.d_wareid "
                                                    + "where m_wareid = " + WareIDString, null);
                            if (cursor.moveToFirst()) {
                                stockNum = stockNum + cursor.getDouble(0);
                            }
                        } catch (Exception ex) {
                            ex.getMessage();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                            DatabaseManager.getInstance().closeDatabase();
                        }
                        break;
                    // Mark 2: add the sum of those ratios instead, 10 + 4 = 14 in the same
                    // example.
                    case 2:
                        // 组合商品: 加上各子商品库存换算的组数之和
                        try {
                            cursor = database
                                    .rawQuery(
                                            "select sum(stocknum/d_smlnumber) from "
                                                    + "(select sum(stock_num) stocknum,wareid id from warebatchtime where id in "
                                                    + "(select d_wareid from ware_combinationsplit where m_wareid = "
                                                    + WareIDString + ") group by id)w "
                                                    + "left join "
                                                    + "ware_combinationsplit t on w.id = t.d_wareid "
                                                    + "where m_wareid = " + WareIDString, null);
                            if (cursor.moveToFirst()) {
                                stockNum = stockNum + cursor.getDouble(0);
                            }
                        } catch (Exception ex) {
                            ex.getMessage();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                            DatabaseManager.getInstance().closeDatabase();
                        }
                        break;
                    // Mark 3: for a part of a parent with combination_split 2, add what the parent
                    // can still be split into: parent stock minus its local tmp_possale quantity
                    // at the local store (bill types 1 and 12 counted negative), times parts per
                    // parent, only when positive; 5 parents left with 6 parts each add 30.
                    case 3:
                        // 子商品: 加上母商品剩余库存可拆出的数量
                        try {
                            cursor2 = database
                                    .rawQuery(
                                            "select m_wareid,d_smlnumber from ware_combinationsplit where combination_split = 2 and d_wareid =  "
                                                    + WareIDString, null);
                            if (cursor2.moveToFirst()) {
                                int mwareid = cursor2.getInt(0);
                                double dsmlnum = cursor2.getDouble(1);
                                cursor = database
                                        .rawQuery(
                                                "select stocknum,ifnull(t.smlnumber,0) from "
                                                        + "(select sum(stock_num) stocknum,wareid id from  warebatchtime group by id) w "
                                                        + "left join (select sum(case when billtype in(1,12) then -1 "
                                                        + " else 1 end *smlnumber) smlnumber,wareid from tmp_possale "
                                                        + "where storehouseid = "
                                                        + publicValues
                                                        .getLocalStoreID()
                                                        + " and wareid = "
                                                        + mwareid
                                                        + ") t on w.id = t.wareid "
                                                        + " where id = " + mwareid,
                                                null);
                                if (cursor.moveToFirst()) {
                                    double mstocknum = pubUtils
                                            .round(cursor.getDouble(0)
                                                            - cursor.getDouble(1),
                                                    2);
                                    if (mstocknum > 0) {
                                        stockNum += mstocknum * dsmlnum;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.getMessage();
                        } finally {
                            if (cursor2 != null) {
                                cursor2.close();
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                            DatabaseManager.getInstance().closeDatabase();
                        }
                        break;
                    // Mark 4: for a part of a parent with combination_split 1, subtract the
                    // parent's shortfall in parts when its net stock is negative; -2 parents with
                    // 6 parts each take off 12.
                    case 4:
                        // 子商品: 扣除母商品库存不足的部分
                        try {
                            cursor2 = database
                                    .rawQuery(
                                            "select m_wareid,d_smlnumber from ware_combinationsplit where combination_split = 1 and d_wareid =  "
                                                    + WareIDString, null);
                            if (cursor2.moveToFirst()) {
                                int mwareid = cursor2.getInt(0);
                                double dsmlnum = cursor2.getDouble(1);
                                cursor = database
                                        .rawQuery(
                                                "select stocknum,t.smlnumber from "
                                                        + "(select sum(stock_num) stocknum,wareid id from  warebatchtime group by id) w "
                                                        + "left join (select sum(case when billtype in(1,12) then -1 "
                                                        + " else 1 end *smlnumber) smlnumber,wareid from tmp_possale "
                                                        + "where storehouseid = "
                                                        + publicValues.getLocalStoreID()
                                                        + " and wareid = "
                                                        + mwareid
                                                        + ") t on w.id = t.wareid  "
                                                        + "where id = " + mwareid,
                                                null);
                                if (cursor.moveToFirst()) {
                                    double mstocknum = pubUtils.round(cursor.getDouble(0)
                                            - cursor.getDouble(1), 2);
                                    if (mstocknum < 0) {
                                        stockNum += mstocknum * dsmlnum;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.getMessage();
                        } finally {
                            if (cursor2 != null) {
                                cursor2.close();
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                            DatabaseManager.getInstance().closeDatabase();
                        }
                        break;
                    // Other marks only release the handle; each case above releases it in finally,
                    // pairing with the openDatabase before the mark query.
                    default:
                        DatabaseManager.getInstance().closeDatabase();
                        break;
                }
            }
        }
        // 加上本地未提交的退货数量
        if ((currBillType == 22)
                || (currBillType == 0)) {
            // Bill types 0 and 22 add this ware's quantities already entered locally as returns
            // (types 1, 12, 13) at the local store. If the result is still 0 or less, stock
            // becomes just that returned quantity: -5 plus 3 returned gives -2, so stockNum
            // becomes 3.
            double currstocknum = pubUtils.sltGetFieldAsDouble(
                    this, "tmp_possale", "ifnull(sum(smlnumber),0)",
                    "wareid=? and (billtype =? or billtype = ? or billtype = ?) and storehouseid = ?",
                    new String[]{WareIDString, "1", "12", "13",
                            "" + publicValues.getLocalStoreID()});
            stockNum += currstocknum;

            if (stockNum <= 0) {
                stockNum = currstocknum;
            }
        }

        // 扣除本地其他单据已占用的数量
        if (currBillType == 42) {
            // Quantities held by other local bill types, by current type: 42 counts 0, 21, 22, 2,
            // 23; 0, 21 and 23 count 42, 2, 22; 2 counts 0, 21, 22, 42, 23; 22 counts 0, 21, 2,
            // 42, 23. Other types keep 0, and no type counts its own rows.
            stockNum1 = pubUtils
                    .sltGetFieldAsDouble(
                            getApplicationContext(),
                            "tmp_possale",
                            "ifnull(sum(smlnumber),0)",
                            "wareid=? and (billtype =? or billtype = ? or billtype = ? or billtype = ? or billtype = ?)",
                            new String[]{WareIDString, "0", "21", "22", "2",
                                    "23"});
        } else {
            if ((currBillType == 0) || (currBillType == 21)
                    || (currBillType == 23)) {
                stockNum1 = pubUtils
                        .sltGetFieldAsDouble(
                                getApplicationContext(),
                                "tmp_possale",
                                "ifnull(sum(smlnumber),0)",
                                "wareid=? and (billtype =? or billtype = ? or billtype = ?)",
                                new String[]{WareIDString, "42", "2", "22"});
            } else {
                if (currBillType == 2) {
                    stockNum1 = pubUtils
                            .sltGetFieldAsDouble(
                                    getApplicationContext(),
                                    "tmp_possale",
                                    "ifnull(sum(smlnumber),0)",
                                    "wareid=? and (billtype =? or billtype = ? or billtype = ? or billtype = ? or billtype = ?)",
                                    new String[]{WareIDString, "0", "21", "22",
                                            "42", "23"});
                } else if (currBillType == 22) {
                    stockNum1 = pubUtils
                            .sltGetFieldAsDouble(
                                    getApplicationContext(),
                                    "tmp_possale",
                                    "ifnull(sum(smlnumber),0)",
                                    "wareid=? and (billtype =? or billtype = ? or billtype = ? or billtype = ? or billtype = ?)",
                                    new String[]{WareIDString, "0", "21", "2",
                                            "42", "23"});
                }
            }
        }
        // e.g. 40 in stock with 15 held by other bill types leaves 25 for this line.
        stockNum -= stockNum1;

        // 最高/最低售价
        highSaleprice = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
                "wareinfo", "highest_smlbatchprice", "id= ?",
                new String[]{WareIDString});
        // The bounds come from the ware row; advcharge below sums the customer's prepayment rows
        // with wareid 0.
        lowSaleprice = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
                "wareinfo", "lowest_smlbatchprice", "id= ?",
                new String[]{WareIDString});

        /**
         * 预收款余额
         */
        advcharge = pubUtils.sltGetFieldAsDouble(getApplicationContext(),
                "ctm_prepayment_remainder", "sum(advcharge)", "wareid = 0 and customerid =?", new String[]{"" + ctmIDString});

        // 1、12为退货/0、21为销售(抵预收款)
        if ((currBillType == 1) || (currBillType == 12)) {
            // Both checkbox listeners are attached whichever box is shown.
            cb_cancel.setVisibility(View.VISIBLE);
            setFoucsChangeListener();
        }
        if ((currBillType == 0) || (currBillType == 21)) {
            cb_iscutadv.setVisibility(View.VISIBLE);
            setFoucsChangeListener();
        }
        if (currBillType == 21) {
            // setChecked after the listeners exist fires them when the state changes: for type 21
            // isCutAdv becomes true, or with advcharge 0 the box is unticked again and
            // currBillType becomes 0; for type 12 isChecked becomes true.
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

    }

    /**
     * @param intent 加载生产日期
     */
    private void setProduct(Intent intent) {
        // With shelf-life days both date fields are filled and turned into pickers; without them
        // both rows are hidden.
        if (availabledays > 0) {// 生产日期
            etProduct.setText(productdate);
            etGiftProduct.setText(intent.getStringExtra("giftproduct"));
            etProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
                    boolean type = false;
                    // Return types, 551, 661 and 5/51 pick any date from a calendar; other types
                    // list this ware's batches with non-zero stock by date and fall back to the
                    // calendar when there are none.
                    if ((currBillType == 1) || (currBillType == 12)
                            || (currBillType == 13) || (currBillType == 551)
                            || (currBillType == 661)
                            || (currBillType == 5) || (currBillType == 51)) {
                        type = true;
                    } else {
                        SQLiteDatabase database = DatabaseManager.getInstance()
                                .openDatabase();
                        Cursor cursor = database
                                .rawQuery(
                                        "select ifnull(productdate,''),sum(stock_num) from warebatchtime "
                                                + "where  wareid = "
                                                + WareIDString
                                                + " and stock_num <> 0 group by wareid,productdate",
                                        null);
                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("productdate", cursor.getString(0));
                                // Each row keeps the date, a readable quantity from
                                // pubUtils.getDesNum and the raw small-unit count, which becomes
                                // stockNum when chosen.
                                map.put("stocknum", pubUtils.getDesNum(cursor.getDouble(1), fstPackgene, sndPackgene, fstUnit, sndUnit, smlUnit, 0));
                                map.put("smlnumber", String.valueOf(cursor.getDouble(1)));
                                mList.add(map);
                            }
                        } else {
                            type = true;
                        }
                        DatabaseManager.getInstance().closeDatabase();
                        cursor.close();
                    }
                    // 选择生产日期
                    dateMark = 0;
                    if (type) {// 退货时/没有生产日期
                        // 生产日期选择器
                        customDatePicker1 = new CustomDatePicker(EditWare2.this, EditWare2.this, "2000-01-01 00:00", pubUtils.getCurrTime("yyyy-MM-dd HH:mm"));
                        // dateMark is set first so handle and choseProductDate write to the goods
                        // field; the calendar ends at the current time and hides the time part.
                        customDatePicker1.showSpecificTime(false);
                        customDatePicker1.setIsLoop(false);
                        customDatePicker1.show(etProduct.getText().toString());
                    } else {
                        choseProductDate(mList);
                    }
                }
            });
            etGiftProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
                    boolean type = false;
                    // The gift date follows the same pattern, but only bill types 1, 12 and 13 go
                    // straight to the calendar.
                    if ((currBillType == 1) || (currBillType == 12)// 销售退货
                            || (currBillType == 13)
                    ) {
                        type = true;
                    } else {
                        SQLiteDatabase database = DatabaseManager.getInstance()
                                .openDatabase();
                        Cursor cursor = database
                                .rawQuery(
                                        "select productdate,sum(stock_num) from warebatchtime "
                                                + "where  wareid = "
                                                + WareIDString
                                                + " and stock_num <> 0 group by wareid,productdate",
                                        null);
                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("productdate", cursor.getString(0));
                                map.put("stocknum", pubUtils.getDesNum(cursor.getDouble(1), fstPackgene, sndPackgene, fstUnit, sndUnit, smlUnit, 0));
                                map.put("smlnumber", String.valueOf(cursor.getDouble(1)));
                                mList.add(map);
                            }
                        } else {
                            type = true;
                        }
                        DatabaseManager.getInstance().closeDatabase();
                        cursor.close();
                    }
                    // 选择赠品生产日期
                    dateMark = 1;
                    if (type) {// 退货
                        // 生产日期选择器
                        customDatePicker1 = new CustomDatePicker(EditWare2.this, EditWare2.this, "2000-01-01 00:00", pubUtils.getCurrTime("yyyy-MM-dd HH:mm"));
                        customDatePicker1.showSpecificTime(false);
                        customDatePicker1.setIsLoop(false);
                        customDatePicker1.show(etGiftProduct.getText().toString());
                    } else {
                        choseProductDate(mList);
                    }
                }
            });
        } else {// 无效期
            llProduct.setVisibility(View.GONE);
            llGiftProduct.setVisibility(View.GONE);
        }
    }

    /**
     * 退货冲单、抵预收款勾选时切换单据类型
     */
    private void setFoucsChangeListener() {
        // Ticking the return box switches currBillType to 12 and unticking to 1; isChecked mirrors
        // the box for the save.
        cb_cancel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                EditWare2.this.isChecked = isChecked;
                if (isChecked) {
                    currBillType = 12;
                } else {
                    currBillType = 1;
                }
            }
        });

        cb_iscutadv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Prepayment cannot be used with a zero balance: the box is unticked again and
                // currBillType goes back to 0; otherwise ticking gives 21 and unticking 0.
                if (advcharge == 0 && isChecked) {
                    ToastUtil.showShort(EditWare2.this, "预收款余额为0不能抵预收");
                    cb_iscutadv.setChecked(false);
                    EditWare2.this.isCutAdv = false;
                    currBillType = 0;
                } else {
                    EditWare2.this.isCutAdv = isChecked;
                    if (isChecked) {
                        currBillType = 21;
                    } else {
                        currBillType = 0;
                    }
                }
            }
        });
    }

    /**
     * 向表格中插入或更新记录
     */
    public boolean savetoLocalandistrue(int pBillType) {
        // Validates the edited line and writes it, returning true when rows were written or, for
        // an existing line saved with zero quantities, deleted. Checks run in order: price and
        // quantity parsing, date and price rules for sold goods, gift parsing and gift date,
        // bill-type limits, then stock; each failed check shows a message and returns false before
        // anything is written.
        double smlPrice = 0;
        // An unparsable small price falls back to 0.0 with a toast and the save goes on, so the
        // non-zero price rule below then stops it for most types.
        try {
            smlPrice = pubUtils.round(pubUtils.getdouble(smlSalePriceEditText
                    .getText().toString()), 4);
        } catch (Exception ex) {
            ToastUtil.showShort(this, "请输入正确的售价");
            smlPrice = 0.0;
        }
        double fstPrice = 0;
        // Without a real whole pack (factor 1 or less) the whole-pack price equals the small
        // price.
        if (fstPackgene <= 0 || fstPackgene == 1) {
            fstPrice = smlPrice;
        } else {
            fstPrice = pubUtils.round(
                    pubUtils.getdouble(fstSalePriceEditText.getText()
                            .toString()), 2);
        }
        double sndPrice = 0;
        if (sndSalePriceEditText.getText().toString().trim().length() > 0) {
            sndPrice = pubUtils.round(
                    pubUtils.getdouble(sndSalePriceEditText.getText()
                            .toString()), 2);
        }

        // Locked (unfocusable) pack fields count as 0; the loose field is read whatever its focus
        // state.
        int fstIntSaleNum = 0;
        if (fstSaleNumEditText.isFocusable()
                && (fstSaleNumEditText.getText().toString().trim().length() > 0)) {
            fstIntSaleNum = pubUtils.getInt(fstSaleNumEditText.getText()
                    .toString().trim());
        }
        int sndIntSaleNum = 0;
        if (sndSaleNumEditText.isFocusable()
                && (sndSaleNumEditText.getText().toString().trim().length() > 0)) {
            sndIntSaleNum = pubUtils.getInt(sndSaleNumEditText.getText()
                    .toString().trim());
        }

        double smlSaleNum = 0;
        if (smlSaleNumEditText.getText().toString().trim().length() > 0) {
            // A non-numeric loose quantity stops the save.
            if (pubUtils.isNumeric(smlSaleNumEditText.getText().toString())) {
                try {
                    smlSaleNum = pubUtils.getdouble(smlSaleNumEditText.getText()
                            .toString().trim());
                } catch (Exception ex) {
                }
            } else {
                ToastUtil.showShort(this, "请输入正确的数量");
                rtnValue = false;
                return rtnValue;
            }
        }
        double totalSaleNum = fstIntSaleNum * fstPackgene + sndIntSaleNum
                * sndPackgene + smlSaleNum;

        if (totalSaleNum > 0) {
            // For returns 1 and 12 of wares with shelf-life days, with date entry on, return dates
            // required by the application and no direct sale, an empty production date stops the
            // save.
            if (((pBillType == 1) || (pBillType == 12)) && (availabledays > 0) &&
                    isChoseProductDate && publicValues.isAddRtnProduct() && TextUtils.isEmpty(etProduct.getText())
                    && (saleorder != 25)) {
                ToastUtil.showShort(getApplicationContext(), "还未添加生产日期,请添加!");
                rtnValue = false;
                return rtnValue;
            }
            // Price rules skip 5, 51, 6, 61, 551, 552, 661, 553 and 2: the small price must be
            // above 0 except for direct sales and type 42, and for types 0, 21 and 9 it must lie
            // within the bounds unless it is a direct sale with the price locked.
            if ((pBillType != 5)
                    && (pBillType != 51) && (pBillType != 6)
                    && (pBillType != 61)
                    && (pBillType != 551)
                    && (pBillType != 552)
                    && (pBillType != 661)
                    && (pBillType != 553)
                    && (pBillType != 2)) {
                if ((saleorder != 25)
                        && (pBillType != 42)
                        && (smlPrice <= 0)) {
                    Toast.makeText(this, "售价不能为零", Toast.LENGTH_SHORT)
                            .show();
                    rtnValue = false;
                    return rtnValue;
                }
                try {
                    price = pubUtils.getdouble(smlSalePriceEditText.getText()
                            .toString().trim());
                } catch (Exception ex) {
                    price = 0.0;
                }
                // 直销单售价不可编辑时不限制售价高低
                if ((saleorder != 25) || smlSalePriceEditText.isEnabled()) {
                    // Unlike the focus check, breaking either bound here stops the save.
                    switch (currBillType) {
                        case 0:
                        case 21:
                        case 9:
                            if ((lowSaleprice != 0) && (pubUtils.compareTo(price, lowSaleprice) < 0)) {
                                smlSalePriceEditText.setTextColor(Color.RED);
                                fstSalePriceEditText.setTextColor(Color.RED);
                                sndSalePriceEditText.setTextColor(Color.RED);
                                Toast.makeText(getApplicationContext(), "价格低于最低价：" + lowSaleprice + smlPricePerUnitTextView.getText(), Toast.LENGTH_SHORT)
                                        .show();
                                rtnValue = false;
                                return rtnValue;
                            } else {
                                smlSalePriceEditText.setTextColor(Color.BLACK);
                                fstSalePriceEditText.setTextColor(Color.BLACK);
                                sndSalePriceEditText.setTextColor(Color.BLACK);
                            }
                            if ((highSaleprice != 0) && (pubUtils.compareTo(price, highSaleprice) > 0)) {
                                smlSalePriceEditText.setTextColor(Color.RED);
                                fstSalePriceEditText.setTextColor(Color.RED);
                                sndSalePriceEditText.setTextColor(Color.RED);
                                Toast.makeText(getApplicationContext(), "价格高于最高价：" + highSaleprice + smlPricePerUnitTextView.getText(), Toast.LENGTH_SHORT)
                                        .show();
                                rtnValue = false;
                                return rtnValue;
                            } else {
                                smlSalePriceEditText.setTextColor(Color.BLACK);
                                fstSalePriceEditText.setTextColor(Color.BLACK);
                                sndSalePriceEditText.setTextColor(Color.BLACK);
                            }
                            break;
                    }
                }
            }
        }

        // Gift pack counts follow the same focus rule as sale counts.
        int fstGiftNum = 0;
        if (fstGiftNumEditText.isFocusable()
                && (fstGiftNumEditText.getText().toString().trim().length() > 0)) {
            fstGiftNum = pubUtils.getInt(fstGiftNumEditText.getText()
                    .toString().trim());
        }
        int sndGiftNum = 0;
        if (sndGiftNumEditText.isFocusable()
                && (sndGiftNumEditText.getText().toString().trim().length() > 0)) {
            sndGiftNum = pubUtils.getInt(sndGiftNumEditText.getText()
                    .toString().trim());
        }

        double smlGiftNum = 0;
        if (smlGiftNumEditText.getText().toString().trim().length() > 0) {
            if (pubUtils.isNumeric(smlGiftNumEditText.getText().toString().trim())) {
                try {
                    smlGiftNum = pubUtils.getdouble(smlGiftNumEditText.getText()
                            .toString().trim());
                } catch (Exception ex) {
                }
            } else {
                ToastUtil.showShort(this, "请输入正确的赠送数量");
                rtnValue = false;
                return rtnValue;
            }
        }
        // totalGiftNum is overwritten here, so stockIsRight sees the gift quantity being saved.
        totalGiftNum = fstGiftNum * fstPackgene + sndGiftNum * sndPackgene
                + smlGiftNum;

        // Same date rule for gifts, checked against the gift date field.
        if (totalGiftNum > 0
                && ((pBillType == 1) || (pBillType == 12))
                && (availabledays > 0) && isChoseProductDate
                && publicValues.isAddRtnProduct()
                && TextUtils.isEmpty(etGiftProduct.getText())
                && (saleorder != 25)) {
            ToastUtil.showShort(getApplicationContext(), "赠品还未添加生产日期,请添加!");
            rtnValue = false;
            return rtnValue;
        }

        // pubUtils.SmlToFst turns small-unit totals into the packed form stored in fstnumber and
        // FstNumChanToDescNum builds the readable descnum; the stock text is used only in
        // messages.
        String fsNumber = pubUtils.SmlToFst(totalSaleNum, fstPackgene, sndPackgene);
        String fstGiftFstNumber = pubUtils.SmlToFst(totalGiftNum, fstPackgene,
                sndPackgene);

        String strDescNum = pubUtils.FstNumChanToDescNum(fsNumber, fstUnit, sndUnit,
                smlUnit);// 此处只是用来插入数据
        String strStockNum = pubUtils.FstNumChanToDescNum(
                pubUtils.SmlToFst(stockNum, fstPackgene, sndPackgene), fstUnit,
                sndUnit,
                smlUnit);
        String strGiftNum = pubUtils.FstNumChanToDescNum(fstGiftFstNumber, fstUnit,
                sndUnit, smlUnit);
        // 计算此行商品合计金额
        double total = pubUtils.CalcTotalSale(totalSaleNum, fstPackgene,
                sndPackgene, fstPrice, sndPrice, smlPrice);
        // Every return from here on passes through the finally that releases this handle.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
        // 赠送库存是否占用
        boolean giftbookedStockLb = pubUtils.getPermission(this,
                "157", publicValues);

        //是否订货预留编辑后库存
        boolean orderingbReserve = pubUtils.getPermission(this,
                "132", publicValues);
        switch (pBillType) {
            // Bill type 2 limits: the allowance is the ctm_prepayment_remainder quantity for this
            // ware list, customer and price, minus what other wares of the list already hold
            // locally at that price; 100 with 40 used leaves 60, so a sale of 70 is refused. Gifts
            // are capped by the row for this ware at price 0.
            case 2: // 预收款
                //单位进货预付
                double limitsum = pubUtils.sltGetFieldAsDouble(this, "ctm_prepayment_remainder", "smlnumber",
                        " wareids=? and customerid = ? and price = ?", new String[]{wareids, ctmIDString, "" + smlsale});
                //本单其他商品所用量
                double sum1 = pubUtils.sltGetFieldAsDouble(this, "tmp_possale", "sum(smlnumber)",
                        "wareid in (" + wareids + ") and wareid != ? and customerid = ? and smlsale = ?",
                        new String[]{WareIDString, ctmIDString, "" + smlsale});
                double remainNum = limitsum - sum1;

                String smlLimitNumber = "0" + smlUnit;
                if (remainNum != 0) {
                    String intLimitNumber = pubUtils.SmlToFst(remainNum, fstPackgene, sndPackgene);
                    smlLimitNumber = pubUtils.FstNumChanToDescNum(intLimitNumber, fstUnit, sndUnit, smlUnit);
                }

                //单位赠品预付
                limitsum = pubUtils
                        .sltGetFieldAsDouble(
                                this,
                                "ctm_prepayment_remainder",
                                "smlnumber",
                                " wareid=? and customerid = ? and price = ?",
                                new String[]{WareIDString, ctmIDString, "0"});
                String smlGiftLimitNumber = "0" + smlUnit;
                if (limitsum != 0) {
                    String intLimitNumber = pubUtils.SmlToFst(limitsum, fstPackgene, sndPackgene);
                    smlGiftLimitNumber = pubUtils.FstNumChanToDescNum(intLimitNumber, fstUnit, sndUnit, smlUnit);
                }

                if (totalSaleNum > remainNum) {
                    Toast.makeText(getApplicationContext(), "超出还货量(" + smlLimitNumber + ')', Toast.LENGTH_SHORT).show();
                    rtnValue = false;
                    return rtnValue;
                }
                if (totalSaleNum > 0) {
                    if (totalGiftNum > limitsum) {
                        Toast.makeText(getApplicationContext(), "超出还货赠品数量(" + smlGiftLimitNumber + ')', Toast.LENGTH_SHORT).show();
                        rtnValue = false;
                        return rtnValue;
                    }
                    // Sale plus gift is checked against stock unless permission 157 keeps gifts
                    // out of stock or it is a direct sale without permission 132.
                    if (((totalGiftNum + totalSaleNum) > stockNum) && !giftbookedStockLb && (orderingbReserve || (saleorder != 25))) {
                        Toast.makeText(getApplicationContext(), "库存不足(" + strStockNum + ')', Toast.LENGTH_SHORT).show();
                        rtnValue = false;
                        return rtnValue;
                    }
                } else if (totalGiftNum > limitsum) {
                    Toast.makeText(getApplicationContext(), "超出还货赠品数量(" + smlGiftLimitNumber + ')', Toast.LENGTH_SHORT).show();
                    rtnValue = false;
                    return rtnValue;
                }
                break;
            case 23: // 分货多品
                // For bill type 23, stockNum 0 means no limit; the message counts the limit in
                // groups.
                if ((stockNum != 0) && (totalSaleNum > stockNum)) {
                    ToastUtil.showShort(getApplicationContext(), "超出活动数量限制(" + stockNum + "组)");
                    rtnValue = false;
                    return rtnValue;
                }
                break;
            case 554:
            case 662:
                // Bill types 554 and 662 cannot exceed the quantity passed in as "smlnum".
                double backSmlNum = getIntent().getDoubleExtra("smlnum", 0);
                if (totalSaleNum > backSmlNum) {
                    String backNumber = pubUtils.FstNumChanToDescNum(
                            pubUtils.SmlToFst(backSmlNum, fstPackgene, sndPackgene), fstUnit, sndUnit, smlUnit);
                    Toast.makeText(getApplicationContext(), "超出还货量(" + backNumber + ')', Toast.LENGTH_SHORT).show();
                    rtnValue = false;
                    return rtnValue;
                }
                break;
            default:
        }

        // General stock check, under the same permission condition as the type 2 check.
        if (!giftbookedStockLb && ((saleorder != 25) || orderingbReserve)) {
            double dayStockMax = 0;
            if (totalGiftNum > 0 && isChoseProductDate) {
                // Gift and goods of the same date share one stock figure, so stockIsRight checks
                // their sum; a different date is checked against that date's own batch stock.
                if (etGiftProduct.getText().toString()
                        .equals(etProduct.getText().toString())) {
                    rtnValue = stockIsRight(pBillType, totalSaleNum, strStockNum);
                    if (!rtnValue) {
                        return rtnValue;
                    }
                } else {
                    // Batch stock for the gift's date, or for undated batches when that date has
                    // no rows; dayStockMax stays 0 when neither exists.
                    Cursor cursor = database
                            .rawQuery(
                                    "select sum(stock_num) from "
                                            + "warebatchtime where wareid = "
                                            + WareIDString
                                            + " and productdate = ? group by wareid,productdate",
                                    new String[]{etGiftProduct.getText().toString()});
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        dayStockMax = cursor.getDouble(0);
                    } else {
                        cursor.close();
                        cursor = database
                                .rawQuery(
                                        "select sum(stock_num) from warebatchtime where wareid = "
                                                + WareIDString
                                                + " and productdate = '' group by wareid,productdate",
                                        null);
                        if (cursor.moveToFirst()) {
                            dayStockMax = cursor.getDouble(0);
                        }
                    }
                    cursor.close();
                    // Transfer types check the sale against stockNum and the gift against the gift
                    // date's stock separately.
                    if ((pBillType == 5) || (pBillType == 6)
                            || (pBillType == 61)
                            || (pBillType == 51)) {
                        if (totalSaleNum > stockNum) {
                            Toast.makeText(this, "库存不足(" + strStockNum + ')', Toast.LENGTH_SHORT).show();
                            rtnValue = false;
                            return rtnValue;
                        }
                        if (totalGiftNum > dayStockMax) {
                            ToastUtil.showShort(
                                    this,
                                    "赠品库存不足("
                                            + pubUtils.getDesNum(dayStockMax,
                                            fstPackgene, sndPackgene,
                                            fstUnit, sndUnit, smlUnit, 0)
                                            + ')');
                            rtnValue = false;
                            return rtnValue;
                        }
                    }
                    // 允许零库存出货
                    if (billType1 == 88) {
                        // With billType1 88 the same two checks apply to every type except 1, 12,
                        // 13, 9, 5, 51 and 551 and multi calls; without it only 6 and 61 are
                        // checked.
                        if ((pBillType != 1) && (pBillType != 12)
                                && (pBillType != 13) && (pBillType != 9)
                                && (pBillType != 5) && (pBillType != 51)
                                && (pBillType != 551)
                                && !isMult) {
                            if (totalSaleNum > stockNum) {
                                Toast.makeText(this, "库存不足(" + strStockNum + ')', Toast.LENGTH_SHORT)
                                        .show();
                                rtnValue = false;
                                return rtnValue;
                            }
                            if (totalGiftNum > dayStockMax) {
                                ToastUtil.showShort(this, "赠品库存不足("
                                        + pubUtils.getDesNum(dayStockMax, fstPackgene,
                                        sndPackgene, fstUnit, sndUnit,
                                        smlUnit, 0) + ')');
                                rtnValue = false;
                                return rtnValue;
                            }
                        }
                    } else if ((pBillType == 6) || (pBillType == 61)) {
                        if (totalSaleNum > stockNum) {
                            Toast.makeText(this, "库存不足(" + strStockNum + ')', Toast.LENGTH_SHORT).show();
                            rtnValue = false;
                            return rtnValue;
                        }
                        if (totalGiftNum > dayStockMax) {
                            ToastUtil.showShort(this,
                                    "赠品库存不足("
                                            + pubUtils.getDesNum(dayStockMax,
                                            fstPackgene, sndPackgene,
                                            fstUnit, sndUnit, smlUnit,
                                            0) + ')'
                            );
                            rtnValue = false;
                            return rtnValue;
                        }
                    }
                }
            } else {
                rtnValue = stockIsRight(pBillType, totalSaleNum, strStockNum);
                if (!rtnValue) {
                    return rtnValue;
                }
            }
        }
        // Zero sale and zero gift: a new line is refused with a message, while an existing line is
        // removed from the table its bill type uses, as the delete button does.
        if ((totalSaleNum == 0) && (totalGiftNum == 0)) {// 更新数量为0
            if (newWareBoolean) {
                Toast.makeText(this, "还未填写数量，不能保存", Toast.LENGTH_SHORT).show();
            } else {
                switch (pBillType) {
                    case 5:
                    case 6:
                    case 61:
                    case 51:
                        database.delete("tmp_waremove", "wareid=?",
                                new String[]{WareIDString});
                        break;
                    case 0:
                    case 1:
                    case 42:
                    case 21:
                    case 551:
                    case 552:
                    case 661:
                    case 553:
                    case 662:
                    case 554:
                    case 22:
                    case 12:
                        // Types 0/21 and 1/12 delete only the current type here, while a non-zero
                        // save below also clears the paired type.
                        database.delete("tmp_possale", "billtype =? and wareid=?",
                                new String[]{pBillType + "", WareIDString});
                        break;
                    case 2:
                        if (!isNew) {
                            database.delete("tmp_possale", "_id = ?",
                                    new String[]{tmp_possale_id});
                        }
                        break;
                    case 23:
                    case 13:
                        database.delete("tmp_possale", "billtype = ? and multipst_billno = ?",
                                new String[]{pBillType + "", multipstBillNo});
                        break;
                    default:
                }
                // Deleting counts as success even when no row matched.
                rtnValue = true;
            }
        } else {// 更新数量不为0的情况
            long rtn = 0;
            // Types 23 and 13 go to pubUtils.insertIntoTmpMult below; all others build their rows
            // here.
            if ((pBillType != 23) && (pBillType != 13)) {
                ContentValues values = new ContentValues();
                // Store pair: 5/51 move goods from the chosen store into the local one, 6/61 from
                // the local store to the chosen one.
                switch (pBillType) {
                    case 5:
                    case 51:
                        values.put("out_storeid", outStoreId);
                        values.put("out_storename", outStoreName);
                        values.put("in_storeid", publicValues.getLocalStoreID());
                        values.put("in_storename", publicValues.getLocalStoreName());
                        break;
                    case 6:
                    case 61:
                        values.put("out_storeid", publicValues.getLocalStoreID());
                        values.put("out_storename", publicValues.getLocalStoreName());
                        values.put("in_storeid", inStoreId);
                        values.put("in_storename", inStoreName);
                        break;
                    default:
                }
                switch (pBillType) {
                    case 5:
                    case 51:
                        values.put("buyer", publicValues.getBuyerID());
                        values.put("buyername", publicValues.getBuyerName());
                        values.put("flowno", publicValues.getFlowNo());
                        values.put("machineno", publicValues.getTerminalNo());
                        values.put("wareid", WareIDString);
                        values.put("warecode", wareCodeString);
                        // With isFstBar the barcode follows the largest unit entered: whole pack
                        // if any, else middle pack, else single; an empty result falls back to
                        // wareBarcodeString.
                        if (isFstBar) {
                            String barcode;
                            if (pubUtils.getInt(fstSaleNumEditText.getText().toString()) > 0) {
                                barcode = pubUtils.sltGetFieldAsString(database, "wareinfo", "fstibarcode", "id = " + WareIDString, null);
                                values.put("warebarcode", TextUtils.isEmpty(barcode) ? wareBarcodeString : barcode);
                            } else if (pubUtils.getInt(sndSaleNumEditText.getText().toString()) > 0) {
                                barcode = pubUtils.sltGetFieldAsString(database, "wareinfo", "sndibarcode", "id = " + WareIDString, null);
                                values.put("warebarcode", TextUtils.isEmpty(barcode) ? wareBarcodeString : barcode);
                            } else {
                                barcode = pubUtils.sltGetFieldAsString(database, "wareinfo", "sglibarcode", "id = " + WareIDString, null);
                                values.put("warebarcode", TextUtils.isEmpty(barcode) ? wareBarcodeString : barcode);
                            }
                        } else {
                            values.put("warebarcode", wareBarcodeString);
                        }
                        values.put("warename", wareNameTextView.getText().toString());
                        values.put("wareunit", smlUnit);
                        values.put("warespec", wareSpecTextView.getText().toString());
                        values.put("fstpackgene", fstPackgene);
                        values.put("sndpackgene", sndPackgene);
                        values.put("fstsale", fstPrice);
                        values.put("smlsale", smlPrice);
                        values.put("fstnumber", fsNumber);
                        values.put("smlnumber", pubUtils.round(totalSaleNum, 4));
                        values.put("totalsale", total);
                        values.put("descnum", strDescNum);
                        values.put("fstunit", fstUnit);
                        values.put("sndunit", sndUnit);
                        values.put("productdate", etProduct.getText().toString());
                        values.put("smlstocknum", stockNum);
                        values.put("memo", wareMemoEditText.getText().toString());
                        values.put("fststocknum", remainStockNumTextView.getText().toString().trim());
                        // Type 51 rows get mark 1 and an empty maturedate; type 5 sets no mark.
                        if (pBillType == 51) {
                            values.put("mark", 1);
                            values.put("maturedate", "");
                        }
                        // Delete-then-insert keeps one tmp_waremove row per ware.
                        database.delete("tmp_waremove", "wareid=?", new String[]{WareIDString});
                        rtn = database.insert("tmp_waremove", null, values);
                        break;
                    case 6:
                    case 61:
                        values.put("buyer", publicValues.getBuyerID());
                        values.put("buyername", publicValues.getBuyerName());
                        values.put("flowno", publicValues.getFlowNo());
                        values.put("machineno", publicValues.getTerminalNo());
                        values.put("wareid", WareIDString);
                        values.put("warecode", wareCodeString);
                        if (isFstBar) {
                            String barcode;
                            if (pubUtils.getInt(fstSaleNumEditText.getText().toString()) > 0) {
                                barcode = pubUtils.sltGetFieldAsString(database, "wareinfo", "fstibarcode", "id = " + WareIDString, null);
                                values.put("warebarcode", TextUtils.isEmpty(barcode) ? wareBarcodeString : barcode);
                            } else if (pubUtils.getInt(sndSaleNumEditText.getText().toString()) > 0) {
                                barcode = pubUtils.sltGetFieldAsString(database, "wareinfo", "sndibarcode", "id = " + WareIDString, null);
                                values.put("warebarcode", TextUtils.isEmpty(barcode) ? wareBarcodeString : barcode);
                            } else {
                                barcode = pubUtils.sltGetFieldAsString(database, "wareinfo", "sglibarcode", "id = " + WareIDString, null);
                                values.put("warebarcode", TextUtils.isEmpty(barcode) ? wareBarcodeString : barcode);
                            }
                        } else {
                            values.put("warebarcode", wareBarcodeString);
                        }
                        values.put("warename", wareNameTextView.getText().toString());
                        values.put("wareunit", smlUnit.toString());
                        values.put("warespec", wareSpecTextView.getText().toString());
                        values.put("fstpackgene", fstPackgene);
                        values.put("sndpackgene", sndPackgene);
                        values.put("fstsale", fstPrice);
                        values.put("smlsale", smlPrice);
                        values.put("fstnumber", fsNumber);
                        values.put("smlnumber", pubUtils.round(totalSaleNum, 4));
                        values.put("totalsale", total);
                        values.put("descnum", strDescNum);
                        values.put("memo", wareMemoEditText.getText().toString());
                        values.put("fstunit", fstUnit);
                        values.put("sndunit", sndUnit);
                        values.put("smlstocknum", stockNum);
                        values.put("productdate", etProduct.getText().toString());
                        values.put("fststocknum", remainStockNumTextView.getText().toString().trim());
                        // Type 6 gets mark 0, type 61 mark 1 and an empty maturedate.
                        if (pBillType == 6) {
                            values.put("mark", 0);
                        } else {
                            values.put("mark", 1);
                            values.put("maturedate", "");
                        }
                        database.delete("tmp_waremove", "wareid=?", new String[]{WareIDString});
                        rtn = database.insert("tmp_waremove", null, values);
                        break;
                    case 0:
                    case 1:
                    case 2:
                    case 8:
                    case 9:
                    case 42:
                    case 21:
                    case 551:
                    case 552:
                    case 661:
                    case 22:
                    case 553:
                    case 662:
                    case 554:
                    case 12:
                        // Old rows go first, with 1/12 and 0/21 deleted as pairs so switching a
                        // checkbox replaces the line rather than leaving one under each type; type
                        // 2 deletes only the edited _id, and a new type-2 line deletes nothing.
                        if (pBillType == 1) {
                            database.delete("tmp_possale", "billtype in(?,?) and wareid=?",
                                    new String[]{pBillType + "", "12", WareIDString});
                        } else if (pBillType == 12) {
                            database.delete("tmp_possale", "billtype in(?,?) and wareid=?",
                                    new String[]{pBillType + "", "1", WareIDString});
                        } else if (pBillType == 0) {
                            database.delete("tmp_possale", "billtype in(?,?) and wareid=?",
                                    new String[]{pBillType + "", "21", WareIDString});
                        } else if (pBillType == 21) {
                            database.delete("tmp_possale", "billtype in(?,?) and wareid=?",
                                    new String[]{pBillType + "", "0", WareIDString});
                        } else if (pBillType == 2) {
                            if (!isNew) {
                                database.delete("tmp_possale", "_id = ?",
                                        new String[]{tmp_possale_id});
                            }
                        } else {
                            database.delete("tmp_possale", "billtype=? and wareid=?",
                                    new String[]{pBillType + "", WareIDString});
                        }
                        // A sale row is written only for a non-zero sale; a gift-only line gets
                        // just the gift row.
                        if (totalSaleNum != 0) {
                            // The checkbox flags override pBillType: the return box gives 12, the
                            // prepayment box 21.
                            if (isChecked || cb_cancel.isChecked()) {
                                values.put("billtype", 12);
                            } else if (isCutAdv || cb_iscutadv.isChecked()) {
                                values.put("billtype", 21);
                            } else {
                                values.put("billtype", pBillType);
                            }
                            // Store for a direct sale: SaleOrderStoreID1 when non-zero, else
                            // SaleOrderStoreID when non-zero, else the main store. Types 1, 12,
                            // 13, 551 and 553 use the return store when the application routes
                            // returns there, otherwise the local store; all others use the local
                            // store.
                            if (saleorder == 25) {
                                values.put("storehouseid",
                                        publicValues.getSaleOrderStoreID1().intValue() == 0
                                                ? (publicValues.getSaleOrderStoreID().intValue() == 0
                                                ? publicValues.getMainStoreID()
                                                : publicValues.getSaleOrderStoreID())
                                                : publicValues.getSaleOrderStoreID1());
                            } else if ((pBillType != 1) && (pBillType != 12) && (pBillType != 13)
                                    && (pBillType != 551) && (pBillType != 553)) {
                                values.put("storehouseid", publicValues.getLocalStoreID());
                            } else {
                                values.put("storehouseid", publicValues.IsSaleRtnStoreIsRtn()
                                        ? publicValues.getStnStoreID() : publicValues.getLocalStoreID());
                            }
                            String chosedSaleOrderBillNo = chosedSaleOrderBillNoString;
                            // A chosen sales order number of at least 10 characters takes the
                            // buyer from that order; otherwise the current buyer is used.
                            if (chosedSaleOrderBillNo != null && chosedSaleOrderBillNo.length() >= 10) {
                                String chooseSaleBuyer = pubUtils.sltGetFieldAsString(getApplicationContext(), "down_saleorder_m", "buyer", "billno = ?",
                                        new String[]{chosedSaleOrderBillNoString});
                                values.put("buyer", chooseSaleBuyer);
                            } else {
                                values.put("buyer", publicValues.getBuyerID());
                            }
                            values.put("rtnstorehouseid", publicValues.IsSaleRtnStoreIsRtn() ? publicValues.getStnStoreID() :
                                    publicValues.getLocalStoreID());
                            values.put("warename", wareNameTextView.getText().toString());
                            // Types 2 and 9 store the ware list; for 9 with more than one id the
                            // name gets the "等商品" suffix unless it already carries it.
                            if (pBillType == 2 || pBillType == 9) {
                                values.put("swwareids", wareids);
                                if (pBillType == 9 && wareids.indexOf(",") > 0) {
                                    String wareName = wareNameTextView.getText().toString();
                                    values.put("warename", wareName.indexOf("等商品") <= 0 ? wareName + "等商品" : wareName);
                                }
                            }
                            values.put("customerid", ctmIDString);
                            values.put("customername", ctmNameString);
                            values.put("flowno", publicValues.getFlowNo());
                            values.put("machineno", publicValues.getTerminalNo());
                            values.put("wareid", WareIDString);
                            values.put("warecode", wareCodeString);
                            if (isFstBar) {
                                String barcode;
                                if (pubUtils.getInt(fstSaleNumEditText.getText().toString()) > 0) {
                                    barcode = pubUtils.sltGetFieldAsString(database, "wareinfo", "fstibarcode", "id = " + WareIDString, null);
                                    values.put("warebarcode", TextUtils.isEmpty(barcode) ? wareBarcodeString : barcode);
                                } else if (pubUtils.getInt(sndSaleNumEditText.getText().toString()) > 0) {
                                    barcode = pubUtils.sltGetFieldAsString(database, "wareinfo", "sndibarcode", "id = " + WareIDString, null);
                                    values.put("warebarcode", TextUtils.isEmpty(barcode) ? wareBarcodeString : barcode);
                                } else {
                                    barcode = pubUtils.sltGetFieldAsString(database, "wareinfo", "sglibarcode", "id = " + WareIDString, null);
                                    values.put("warebarcode", TextUtils.isEmpty(barcode) ? wareBarcodeString : barcode);
                                }
                            } else {
                                values.put("warebarcode", wareBarcodeString);
                            }
                            values.put("wareunit", smlUnit.toString());
                            values.put("warespec", wareSpecTextView.getText().toString());
                            values.put("fstpackgene", fstPackgene);
                            values.put("sndpackgene", sndPackgene);
                            values.put("fstsale", fstPrice);
                            values.put("smlsale", smlPrice);
                            values.put("fstnumber", fsNumber);
                            values.put("smlnumber", pubUtils.round(totalSaleNum, 4));
                            values.put("totalsale", total);
                            values.put("descnum", strDescNum);
                            values.put("normalsmlsale", normalSmlSaleprice);
                            // The detail memo goes on the sale row only when there is no gift;
                            // otherwise it is stored on the gift row.
                            if (totalGiftNum == 0) {
                                values.put("DetailMemo", wareMemoEditText.getText().toString());
                            } else {
                                values.put("DetailMemo", "");
                            }
                            // An empty cause saves 0; otherwise the Integer tag set together with
                            // the name.
                            if (TextUtils.isEmpty(etRtnCause.getText().toString())) {
                                values.put("rtncause", 0);
                            } else {
                                values.put("rtncause", (Integer) etRtnCause.getTag());
                            }
                            values.put("chosebillno", chosedSaleOrderBillNoString);
                            values.put("fstunit", fstUnit);
                            values.put("sndunit", sndUnit);
                            values.put("fststocknum", remainStockNumTextView.getText().toString().trim());
                            values.put("colorcode", costIDString);
                            values.put("colorname", costNameString);
                            values.put("productdate", etProduct.getText().toString());
                            // mark 0 marks the sale row; the multi-bill fields stay blank outside
                            // types 23/13.
                            values.put("mark", 0);
                            values.put("multipst_billno", "");
                            values.put("multipst_num", 0);
                            values.put("multipst_name", "");
                            rtn = database.insert("tmp_possale", null, values);
                        }
                        // The gift row repeats the line's identity with zero prices and total,
                        // mark 1, authorizerid -98 and the gift production date.
                        if (totalGiftNum != 0) {
                            ContentValues giftSaleValues = new ContentValues();
                            // A direct-sale gift uses SaleOrderStoreID1 or the main store, without
                            // the SaleOrderStoreID step of the sale row; only types 1, 12 and 13
                            // use the return store here, so 551 and 553 gifts go to the local
                            // store.
                            if (saleorder == 25) {
                                giftSaleValues.put("storehouseid",
                                        publicValues.getSaleOrderStoreID1().intValue() == 0
                                                ? publicValues.getMainStoreID() : publicValues.getSaleOrderStoreID1());
                            } else if ((pBillType != 1) && (pBillType != 12) && (pBillType != 13)) {
                                giftSaleValues.put("storehouseid", publicValues.getLocalStoreID());
                            } else {
                                giftSaleValues.put("storehouseid", publicValues.IsSaleRtnStoreIsRtn()
                                        ? publicValues.getStnStoreID() : publicValues.getLocalStoreID());
                            }
                            String chosedSaleOrderBillNo = chosedSaleOrderBillNoString;
                            if (chosedSaleOrderBillNo != null && chosedSaleOrderBillNo.length() >= 10) {
                                String chooseSaleBuyer = pubUtils.sltGetFieldAsString(getApplicationContext(), "down_saleorder_m", "buyer", "billno = ?",
                                        new String[]{chosedSaleOrderBillNoString});
                                giftSaleValues.put("buyer", chooseSaleBuyer);
                            } else {
                                giftSaleValues.put("buyer", publicValues.getBuyerID());
                            }
                            giftSaleValues.put("rtnstorehouseid", publicValues.IsSaleRtnStoreIsRtn() ? publicValues.getStnStoreID() :
                                    publicValues.getLocalStoreID());
                            if (pBillType == 2 || pBillType == 9) {
                                giftSaleValues.put("swwareids", wareids);
                                if (pBillType == 9 && wareids.indexOf(",") > 0) {
                                    String wareName = wareNameTextView.getText().toString();
                                    giftSaleValues.put("warename", wareName.indexOf("等商品") <= 0 ? wareName + "等商品" : wareName);
                                }
                            }
                            giftSaleValues.put("customerid", ctmIDString);
                            giftSaleValues.put("customername", ctmNameString);
                            giftSaleValues.put("flowno", publicValues.getFlowNo());
                            giftSaleValues.put("machineno", publicValues.getTerminalNo());
                            giftSaleValues.put("wareid", WareIDString);
                            giftSaleValues.put("warecode", wareCodeString);
                            // The gift barcode follows the gift pack fields, not the sale ones.
                            if (isFstBar) {
                                String barcode;
                                if (pubUtils.getInt(fstGiftNumEditText.getText().toString()) > 0) {
                                    barcode = pubUtils.sltGetFieldAsString(database, "wareinfo", "fstibarcode", "id = " + WareIDString, null);
                                    giftSaleValues.put("warebarcode", TextUtils.isEmpty(barcode) ? wareBarcodeString : barcode);
                                } else if (pubUtils.getInt(sndGiftNumEditText.getText().toString()) > 0) {
                                    barcode = pubUtils.sltGetFieldAsString(database, "wareinfo", "sndibarcode", "id = " + WareIDString, null);
                                    giftSaleValues.put("warebarcode", TextUtils.isEmpty(barcode) ? wareBarcodeString : barcode);
                                } else {
                                    barcode = pubUtils.sltGetFieldAsString(database, "wareinfo", "sglibarcode", "id = " + WareIDString, null);
                                    giftSaleValues.put("warebarcode", TextUtils.isEmpty(barcode) ? wareBarcodeString : barcode);
                                }
                            } else {
                                giftSaleValues.put("warebarcode", wareBarcodeString);
                            }
                            giftSaleValues.put("warename", wareNameTextView.getText().toString());
                            giftSaleValues.put("wareunit", smlUnit.toString());
                            giftSaleValues.put("warespec", wareSpecTextView.getText().toString());
                            giftSaleValues.put("fstpackgene", fstPackgene);
                            giftSaleValues.put("sndpackgene", sndPackgene);
                            giftSaleValues.put("fstsale", 0);
                            giftSaleValues.put("smlsale", 0);
                            giftSaleValues.put("fstnumber", fstGiftFstNumber);
                            giftSaleValues.put("smlnumber", totalGiftNum);
                            giftSaleValues.put("totalsale", 0);
                            giftSaleValues.put("descnum", strGiftNum);
                            giftSaleValues.put("productdate", etGiftProduct.getText().toString());
                            if (isChecked || cb_cancel.isChecked()) {
                                giftSaleValues.put("billtype", 12);
                            } else if (isCutAdv || cb_iscutadv.isChecked()) {
                                giftSaleValues.put("billtype", 21);
                            } else {
                                giftSaleValues.put("billtype", pBillType);
                            }
                            if (TextUtils.isEmpty(etRtnCause.getText().toString())) {
                                giftSaleValues.put("rtncause", 0);
                            } else {
                                giftSaleValues.put("rtncause", (Integer) etRtnCause.getTag());
                            }
                            giftSaleValues.put("normalsmlsale", normalSmlSaleprice);
                            giftSaleValues.put("fstunit", fstUnit);
                            giftSaleValues.put("sndunit", sndUnit);
                            giftSaleValues.put("fststocknum", remainStockNumTextView.getText().toString().trim());
                            giftSaleValues.put("DetailMemo", wareMemoEditText.getText().toString());
                            giftSaleValues.put("chosebillno", chosedSaleOrderBillNoString);
                            giftSaleValues.put("mark", 1);
                            giftSaleValues.put("multipst_billno", "");
                            giftSaleValues.put("multipst_num", 0);
                            giftSaleValues.put("multipst_name", "");
                            giftSaleValues.put("authorizerid", -98);
                            // rtn keeps the last insert, so with both rows it reflects the gift
                            // row; SQLiteDatabase.insert returns -1 on failure.
                            rtn = database.insert("tmp_possale", null, giftSaleValues);
                        }
                        break;
                    default:
                        rtn = 0;
                        break;
                }
            } else {
                // Multi types: the quantity passed is the gift total when a single entry's gift
                // side is edited (gift fields enabled), else the sale total, and the flag is 1
                // only in that gift case. The store follows the direct-sale chain, the
                // return-store rule for 13, or the local store.
                String s9 = pubUtils.insertIntoTmpMult(WareIDString, database, ctmIDString, ctmNameString, publicValues,
                        !isMult && smlGiftNumEditText.isEnabled() ? totalGiftNum : totalSaleNum,
                        multiwares, multipstBillNo, giftbookedStockLb, orderingbReserve, saleorder,
                        isMult || !smlGiftNumEditText.isEnabled() ? 0 : 1, pBillType, wareMemoEditText.getText().toString(),
                        etProduct.getText().toString(), etGiftProduct.getText().toString(),
                        multipstName, (saleorder == 25)
                                ? (publicValues.getSaleOrderStoreID1().intValue() == 0 ? (publicValues.getSaleOrderStoreID().intValue() == 0 ? publicValues
                                .getMainStoreID() : publicValues.getSaleOrderStoreID())
                                : publicValues.getSaleOrderStoreID1())
                                : (pBillType == 13) ? (publicValues.IsSaleRtnStoreIsRtn() ? publicValues
                                .getStnStoreID() : publicValues.getLocalStoreID())
                                : publicValues.getLocalStoreID(), chosedSaleOrderBillNoString, (TextUtils
                                .isEmpty(etRtnCause.getText().toString())) ? 0
                                : (Integer) etRtnCause.getTag());
                // Any result other than "OK" lists wares short of stock, shown in a dialog that
                // must be confirmed, and nothing is reported as saved.
                if (!s9.equals("OK")) {
                    new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("以下商品库存不足:")
                            .setMessage(s9)
                            .setPositiveButton("确定", null)
                            .setCancelable(false).create().show();
                    return false;
                }
                // The multi insert gives no row id, so success is recorded as 1.
                rtn = 1;
            }
            if (rtn > 0) {
                rtnValue = true;
            } else {
                rtnValue = false;
            }
            if (rtnValue) {
                Toast.makeText(this, "插入记录完成", Toast.LENGTH_SHORT);
            }
        }
        return rtnValue;
        } finally {
            // Releases the handle opened before the bill-type checks on every path out of the try.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * 库存是否满足
     *
     * @param pBillType    单据类型
     * @param totalSaleNum 销售数量(小单位)
     * @param strStockNum  库存数量描述
     * @return 库存满足时返回true
     */
    private boolean stockIsRight(int pBillType, double totalSaleNum, String strStockNum) {
        // Uses the field totalGiftNum set by the caller. Sale plus gift above stockNum fails for
        // types 6, 61, 51, 662 and 552: stock 10 with a sale of 8 and a gift of 3 on type 6 fails.
        if (((totalSaleNum + totalGiftNum) > stockNum)// 计算赠品与销售数量之后库存不足.
                && ((pBillType == 6) || (pBillType == 61)
                || (pBillType == 51)
                || (pBillType == 662)
                || (pBillType == 552))) {
            Toast.makeText(this, "库存不足(" + strStockNum + ')', Toast.LENGTH_SHORT).show();
            rtnValue = false;
            return rtnValue;
        } else {
            // billType1=88 允许零库存销售
            if (billType1 == 88) {
                // With billType1 88 the same test applies to every type except 1, 12, 13, 9, 551,
                // 5, 51 and multi calls.
                if (((totalSaleNum + totalGiftNum) > stockNum)
                        && (pBillType != 1) && (pBillType != 12)
                        && (pBillType != 13) && (pBillType != 9)
                        && (pBillType != 551) && (pBillType != 5)
                        && (pBillType != 51)
                        && !isMult) {
                    Toast.makeText(getApplicationContext(), "库存不足(" + strStockNum + ')', Toast.LENGTH_SHORT).show();
                    rtnValue = false;
                    return rtnValue;
                }
            } else {
                if (((totalSaleNum + totalGiftNum) > stockNum)
                        && ((pBillType == 6) || (pBillType == 61))) {
                    Toast.makeText(getApplicationContext(), "库存不足(" + strStockNum + ')', Toast.LENGTH_SHORT).show();
                    rtnValue = false;
                    return rtnValue;
                }
            }
        }
        // Types not caught by a failing branch pass, so stock does not limit them here.
        return true;
    }

    // 选择生产日期
    private void choseProductDate(final ArrayList<HashMap<String, String>> mList) {
        // Lists batch dates in a dialog; picking one fills the field dateMark points to and closes
        // the dialog.
        View popView = LayoutInflater.from(this).inflate(R.layout.onlylistview, null);
        popView.findViewById(R.id.emptyView).setVisibility(View.GONE);
        popView.setBackgroundColor(getResources().getColor(R.color.Blue01));
        final ListView lv = (ListView) popView.findViewById(R.id.id_tree);
        // Each row shows the date, the readable quantity and the raw small-unit count.
        SimpleAdapter resultAdapter = new SimpleAdapter(getApplicationContext(), mList, R.layout.money_report_item, new String[]{"productdate", "stocknum", "smlnumber"}, new int[]{R.id.tv_money_report_item_shpname, R.id.tv_money_report_item_totalsale, R.id.tv_money_report_item_shpnum});
        lv.setAdapter(resultAdapter);

        final AlertDialog myDialog = new AlertDialog.Builder(EditWare2.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("请选择生产日期:")
                .setView(popView)
                .setCancelable(true)
                .create();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (dateMark == 1) {// 赠品
                    etGiftProduct.setText(mList.get(position).get(
                            "productdate"));
                } else {
                    etProduct.setText(mList.get(position).get(
                            "productdate"));
                    // A goods date makes that batch's count the stock for later checks and, except
                    // for type 2, updates the stock text; a gift date changes neither.
                    stockNum = pubUtils.getdouble(mList.get(position).get("smlnumber"));
                    if (currBillType != 2) {
                        remainStockNumTextView.setText(mList.get(position)
                                .get("stocknum"));
                    }
                }
                myDialog.cancel();
            }
        });
        myDialog.show();
    }

    // 处理生产日期
    @Override
    public void handle(String time) {
        // The picker returns date and time separated by a space; only the part before the space is
        // kept, in the field dateMark points to.
        if (dateMark == 0) {
            etProduct.setText(time.split(" ")[0]);
        } else {
            etGiftProduct.setText(time.split(" ")[0]);
        }
    }

    /**
     * 把整包、散包、零散数量换算成小单位数量
     *
     * @param fst     整包数量
     * @param snd     散包数量
     * @param smle    零散数量
     * @param fstgene 整包与零散的换算比例
     * @param sndgene 散包与零散的换算比例
     * @return 小单位数量
     */
    private double getSmlNum(String fst, String snd, String smle, double fstgene, double sndgene) {
        // Exact decimal sum of parts times factors plus loose, scaled to 2 places; the strings
        // must be plain numbers, e.g. "2", "1", "3.5" with 12 and 6 gives 33.5.
        return new BigDecimal(fst).multiply(new BigDecimal(fstgene))
                .add(new BigDecimal(snd).multiply(new BigDecimal(sndgene)))
                .add(new BigDecimal(smle)).setScale(2).doubleValue();
    }

    // 批量调出
    private ArrayList<MultiWare> multiwares;
    /**
     * Entry of multiwares for this ware with isGift 1; calcTotalsale uses its smlnumber, limit and
     * pack factors to fill the gift fields.
     */
    private MultiWare multiware = null;
    /**
     * Intent mark for bill types 23/13: 1 locks the sale quantity fields so only gifts are edited,
     * any other value locks the gift fields.
     */
    private int giftMark;
    /**
     * Entry with isGift 0 for this ware; its smlnumber is the sale quantity that makes one group
     * in calcTotalsale.
     */
    private MultiWare currMultiware;

    /**
     * Name of the multi-ware bill from the Intent, passed on to pubUtils.insertIntoTmpMult.
     */
    private String multipstName = "";
}
