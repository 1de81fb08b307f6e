/*
 * Lets the user edit one combination item on a sales bill: its group count, return cause and memo
 * and, for combos whose getIsChoseWare is 8, the per-component quantities in a sale list and a
 * gift list. onCreate binds views and reads permissions in initView, then getIntentData fills
 * those views from the Multispst passed in the intent, so the views must exist before the data
 * arrives. Typing a group count runs editware, which scales each eligible component in both lists
 * by that count. Both save buttons go through gotoSave, which either swaps in the component editor
 * or checks group totals and stock before saveToTmp rewrites the combo's rows in tmp_possale
 * inside one transaction. Delete removes those rows instead, and both paths finish the activity
 * with the combo's bill number and bill type in the result intent.
 */
package com.midalor.androidversion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.adapter.MultipstEditAdapter;
import com.midalor.androidversion.adapter.RtnGoodsAdapter;
import com.midalor.androidversion.entity.MultiWare;
import com.midalor.androidversion.entity.Multispst;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.KeyBoardUtils;

import java.util.ArrayList;

/**
 * Registers itself as the click listener for the back, both save, delete and return-cause views,
 * so onClick dispatches on the view id.
 */
public class MultipstEditWareActivity extends Activity implements View.OnClickListener {
    /**
     * Defaults to 23 when the intent has no "billtype" extra; 13 is the value that shows the
     * return-cause row and switches the storehouse rule in saveToTmp.
     */
    private int billType;//单据类型
    private String ctmID, ctmName;//客户
    /**
     * Component lists taken from the combo in getIntentData: multiWares holds the sale components
     * and giftWares the gift components; editware writes their quantities, gotoSave checks them
     * and saveToTmp reads them.
     */
    private ArrayList<MultiWare> giftWares, multiWares;
    private MultipstEditAdapter giftAdapter, saleAdapter;
    private CrashApplication publicValues;
    private TextView tvTitle, tvMultipstName, tvMultipstMoney;
    /**
     * Read from the "saleorder" extra (default 0); gotoSave runs the stock check when mcode is set
     * or this is not 25.
     */
    private int saleorder;//点单
    private EditText etMultipstNum, etMultipstPrice, etMemo, etRtnCause;
    private Button btnBack, btnSave, btnDelete, btnSave1;
    /**
     * Re-entry guard for the quantity watcher: editware calls setText on the same field, which
     * fires afterTextChanged again, and this flag turns that nested call into a no-op.
     */
    private boolean isEdit = false;
    /**
     * Id of the chosen return cause from customtypes; 0 means none is set, and the value is
     * written to every saved row.
     */
    private int rtnCause;//退货原因
    private View editView;
    private LinearLayout llWareInfo;
    /**
     * The combo being edited; getIntentData dereferences it without a null check, so the caller
     * must supply the "multipst" extra.
     */
    private Multispst multipst;
    /**
     * Permission "157"; when it is set, the stock check in gotoSave is skipped.
     */
    private boolean code;//根据不允许0库存销售
    /**
     * Permission "132"; when it is set, the stock check runs whatever saleorder holds.
     */
    private boolean mcode;
    /**
     * Pre-order bill number from the intent; at 10 or more characters saveToTmp looks the buyer up
     * by it, and it is stored in every row as chosebillno.
     */
    private String choseBillNo;//选中的预订单的单号
    /**
     * Permission "148"; when it is set, saveToTmp picks each row's barcode by the largest package
     * level present instead of the component's own barcode.
     */
    private boolean isFstBar = false;

    /**
     * Order matters: publicValues must be set before the permission reads that pass it, and
     * initView must bind every view before getIntentData writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//自定义标题，一定要放在setContentView方法之上
        setContentView(R.layout.activity_multipst_edit_ware);//页面布局
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);//绑定标题
        MobileApplication.getInstance().addActivity(this);
        KeyBoardUtils.shared(this, handler);//自定义键盘
        publicValues = (CrashApplication) getApplication();
        isFstBar = pubUtils.getPermission(getApplicationContext(), "148", publicValues);
        initView();
        getIntentData();
    }

    /**
     * handleMessage is empty, so in this class the handler only serves as the argument passed to
     * KeyBoardUtils.shared.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * 获得上个界面的数据
     */
    private void getIntentData() {
        // 接收intent
        Intent intent = getIntent();
        ctmID = intent.getStringExtra("ctmid");
        ctmName = intent.getStringExtra("ctmname");
        multipst = intent.getParcelableExtra("multipst");
        choseBillNo = intent.getStringExtra("chosebillno");
        // multipst is used here with no null check, so a missing "multipst" extra stops the
        // activity at this line.
        tvMultipstName.setText(multipst.getName());
        etMultipstPrice.setText(multipst.getSale());
        // A group count that getInt reads as 0 or less leaves the quantity field empty instead of
        // showing 0.
        if (pubUtils.getInt(multipst.getSaledNum()) > 0)
            etMultipstNum.setText(multipst.getSaledNum());
        tvMultipstMoney.setText(multipst.getTotalSale());
        etMemo.setText(multipst.getMemo());//备注
        rtnCause = multipst.getRtnCause();
        multiWares = multipst.getSaleWare();
        giftWares = multipst.getGiftWare();
        billType = intent.getIntExtra("billtype", 23);//订单类型
        saleorder = intent.getIntExtra("saleorder", 0);//点单
        // Bill type 13 shows the return-cause row; an existing cause id is kept as the field's tag
        // and resolved to its name from customtypes.
        if (billType == 13) {
            findViewById(R.id.llRtnCause).setVisibility(View.VISIBLE);
            if (rtnCause != 0) {
                etRtnCause.setTag(rtnCause);
                etRtnCause.setText(pubUtils.sltGetFieldAsString(getApplicationContext(), "customtypes", "name",
                        "id = " + rtnCause, null));
            }
        }
        // Combos whose getIsChoseWare is not 8 have no component editor step, so both buttons read
        // save from the start and the first press saves; for 8 they keep the confirm label from
        // initView until gotoSave swaps the layout.
        if (multipst.getIsChoseWare() != 8) {
            btnSave.setText("保存");
            btnSave1.setText("保存");
        }
    }

    /**
     * Builds the component editor shown after the first confirm press: one MultipstEditAdapter for
     * sale components (gift flag false) and one for gift components (true), each given the whole
     * combo and the current group count, then wires the two headers to fold their lists.
     */
    private void initEditView() {
        TextView tv = findViewById(R.id.tv_title);
        LinearLayout llSale = findViewById(R.id.ll_sale);
        LinearLayout llGift = findViewById(R.id.ll_gift);
        ImageView ivGift = findViewById(R.id.iv_gift_find);
        ImageView ivSale = findViewById(R.id.iv_find);
        ExpandableListView lvGift = findViewById(R.id.rcv_gift);
        ExpandableListView lvSale = findViewById(R.id.rcv_sale);
        saleAdapter = new MultipstEditAdapter(getApplicationContext(), multipst, false, pubUtils.getInt(multipst.getSaledNum()));
        lvSale.setAdapter(saleAdapter);
        ArrayList<MultiWare> tmpSale = multipst.getSaleWare();
        // expandGroup takes the component's index in getSaleWare as the group position; components
        // whose getIsChosed is 8 start expanded.
        for (int i = 0, l = tmpSale.size(); i < l; i++) {
            if (tmpSale.get(i).getIsChosed() == 8) {
                lvSale.expandGroup(i);
            }
        }
        giftAdapter = new MultipstEditAdapter(getApplicationContext(), multipst, true, pubUtils.getInt(multipst.getSaledNum()));
        lvGift.setAdapter(giftAdapter);
        // Header shows the name and the group count, so a combo named A with count 3 reads "A
        // 3组".
        tv.setText(multipst.getName() + "  " + multipst.getSaledNum() + "组");
        llSale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only the sale list and flips its arrow icon to match; the gift list is
                // left as it is.
                if (lvSale.getVisibility() == View.GONE) {
                    lvSale.setVisibility(View.VISIBLE);
                    ivSale.setImageResource(R.drawable.ic_find_next_holo_dark);
                } else {
                    lvSale.setVisibility(View.GONE);
                    ivSale.setImageResource(R.drawable.ic_find_previous_holo_dark);
                }
            }
        });
        llGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the gift list also hides the sale list and resets its arrow; closing the
                // gift list leaves the sale list hidden.
                if (lvGift.getVisibility() == View.GONE) {
                    lvGift.setVisibility(View.VISIBLE);
                    ivGift.setImageResource(R.drawable.ic_find_next_holo_dark);
                    lvSale.setVisibility(View.GONE);
                    ivSale.setImageResource(R.drawable.ic_find_previous_holo_dark);
                } else {
                    lvGift.setVisibility(View.GONE);
                    ivGift.setImageResource(R.drawable.ic_find_previous_holo_dark);
                }
            }
        });
    }

    /**
     * 初始化布局
     */
    private void initView() {

        // Both permissions are read once here and not refreshed while the activity lives.
        code = pubUtils.getPermission(getApplicationContext(), "157", publicValues);//根据不允许0库存销售
        mcode = pubUtils.getPermission(getApplicationContext(), "132", publicValues);//组合商品按组销售时，允许0库存销售
        etMultipstNum = findViewById(R.id.et_multipst_num);//数量
        etMultipstPrice = findViewById(R.id.et_multipst_price);//价格
        etMemo = findViewById(R.id.etWareMemo);//备注
        btnBack = findViewById(R.id.header_left_tv);//返回
        btnSave = findViewById(R.id.header_right_tv);//保存
        // Starts as confirm; getIntentData or gotoSave relabel it save.
        btnSave.setText("确定");
        btnSave1 = findViewById(R.id.btnSave);
        btnDelete = findViewById(R.id.btnDel);//删除
        tvMultipstMoney = findViewById(R.id.tvTotalMoney);//组价
        tvMultipstName = findViewById(R.id.tvWareName);//名称
        tvTitle = findViewById(R.id.header_text);//标题
        editView = findViewById(R.id.edit);//融入页面显示
        llWareInfo = findViewById(R.id.ll_wareinfo);//组合页面显示
        etRtnCause = findViewById(R.id.etRtnCause);//退货原因
        tvTitle.setText("商品编辑");
        btnDelete.setOnClickListener(this);
        btnSave1.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        etRtnCause.setOnClickListener(this);
        etMultipstNum.addTextChangedListener(new TextWatcher() {//数量修改事件
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // hasFocus filters out text set while the field is not focused, and isEdit filters
                // out the nested call caused by editware's own setText.
                if (etMultipstNum.hasFocus()) {
                    if (!isEdit) {
                        isEdit = true;
                        editware(s);
                    }
                }
            }
        });
    }

    /**
     * 数量修改事件
     */
    @SuppressLint("SetTextI18n")
    private void editware(Editable s) {
        int num = pubUtils.getInt(s.toString());
        // A limit applies only when getSaleLimitNum parses above 0. Example: limit 5 and typing 6
        // clears the field, shows a total of 0, zeros every component in both lists and sets the
        // combo count to "0".
        if (pubUtils.getInt(multipst.getSaleLimitNum()) > 0 && num > pubUtils.getInt(multipst.getSaleLimitNum())) {
            // This setText re-enters afterTextChanged, which returns at once because isEdit is
            // still true.
            etMultipstNum.setText("");
            tvMultipstMoney.setText("0");
            int l = multiWares.size();
            for (int i = 0; i < l; i++) {
                MultiWare tmp = multiWares.get(i);
                tmp.setSaledNum(String.valueOf("0"));
                tmp.setDescNum("");
                tmp.setFstnum(0);
                tmp.setSndnum(0);
                tmp.setSmlnum(0);
            }
            l = giftWares.size();
            for (int i = 0; i < l; i++) {
                MultiWare tmp = giftWares.get(i);
                tmp.setSaledNum(String.valueOf("0"));
                tmp.setDescNum("");
                tmp.setFstnum(0);
                tmp.setSndnum(0);
                tmp.setSmlnum(0);
            }
            multipst.setSaledNum("0");
            ToastUtil.showShort(getApplicationContext(), "超出限制数量");
        } else {
            // The total is group count times the combo price, rounded to 2 places: 3 groups at
            // 12.5 give 37.5.
            tvMultipstMoney.setText(pubUtils.round(num * pubUtils.getdouble(multipst.getSale()), 2) + "");
            int l = multiWares.size();
            for (int i = 0; i < l; i++) {
                MultiWare tmp = multiWares.get(i);
                // Only components with getIsChecked 8 or getIsChosed 0 get a quantity; every other
                // component is zeroed, and saveToTmp writes no row for a quantity of 0.
                if (tmp.getIsChecked() == 8 || tmp.getIsChosed() == 0/*一般因为组合中是分规格的，不勾选就没有规格*/) {
                    // saled is in smallest units: group count times the component's per-group
                    // quantity from getSmlnumber.
                    double saled = num * pubUtils.getdouble(tmp.getSmlnumber());
                    tmp.setSaledNum(String.valueOf(pubUtils.round(saled, 2)));
                    tmp.setDescNum(pubUtils.getDesNum(
                            saled,
                            tmp.getFstpackgene(), tmp.getSndpackgene(),
                            tmp.getFstunit(), tmp.getSndunit(),
                            tmp.getSmallunit(), 2));
                    // Splits saled into package levels. Example: count 3 and per-group 10 give
                    // saled 30; with fstpackgene 24 and sndpackgene 6 that is 1 big pack, (30 -
                    // 24) / 6 = 1 middle pack and 30 - 24 - 6 = 0 small units. A factor of 1 or
                    // less counts as no such level and yields 0.
                    int fstnumber = (tmp.getFstpackgene() > 1 ? (int) (saled / tmp.getFstpackgene()) : 0);
                    int sndnumber = (tmp.getSndpackgene() > 1 ? (int) ((saled - fstnumber * tmp.getFstpackgene()) / tmp.getSndpackgene()) : 0);
                    // The remainder keeps fractions and is rounded to 2 places when stored.
                    double sml = saled - fstnumber * tmp.getFstpackgene() - sndnumber * tmp.getSndpackgene();
                    tmp.setFstnum(fstnumber);
                    tmp.setSndnum(sndnumber);
                    tmp.setSmlnum(pubUtils.round(sml, 2));
                } else {
                    tmp.setSaledNum(String.valueOf("0"));
                    tmp.setDescNum("");
                    tmp.setFstnum(0);
                    tmp.setSndnum(0);
                    tmp.setSmlnum(0);
                }
            }
            // Gift components follow the same rule as the sale components above.
            l = giftWares.size();
            for (int i = 0; i < l; i++) {
                MultiWare tmp = giftWares.get(i);
                if (tmp.getIsChecked() == 8 || tmp.getIsChosed() == 0/*一般因为组合中是分规格的，不勾选就没有规格*/) {
                    double saled = num * pubUtils.getdouble(tmp.getSmlnumber());
                    tmp.setSaledNum(String.valueOf(pubUtils.round(saled, 2)));
                    tmp.setDescNum(pubUtils.getDesNum(saled, tmp.getFstpackgene(),
                            tmp.getSndpackgene(), tmp.getFstunit(), tmp.getSndunit(), tmp.getSmallunit(), 2));
                    int fstnumber = (tmp.getFstpackgene() > 1 ? (int) (saled / tmp.getFstpackgene()) : 0);
                    int sndnumber = (tmp.getSndpackgene() > 1 ? (int) ((saled - fstnumber * tmp.getFstpackgene()) / tmp.getSndpackgene()) : 0);
                    double sml = saled - fstnumber * tmp.getFstpackgene() - sndnumber * tmp.getSndpackgene();
                    tmp.setFstnum(fstnumber);
                    tmp.setSndnum(sndnumber);
                    tmp.setSmlnum(pubUtils.round(sml, 2));
                } else {
                    tmp.setSaledNum(String.valueOf("0"));
                    tmp.setDescNum("");
                    tmp.setFstnum(0);
                    tmp.setSndnum(0);
                    tmp.setSmlnum(0);
                }
            }
            // Stores the raw text rather than num as the combo's count, and saveToTmp later writes
            // this string into multipst_num.
            multipst.setSaledNum(s.toString());
        }
        // Cleared last so the next keystroke is handled again.
        isEdit = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_tv://返回按钮
                this.finish();
                break;
            case R.id.header_right_tv://保存
                // Both save buttons share gotoSave, so the header button and the bottom button
                // behave the same.
                gotoSave();
                break;
            case R.id.etRtnCause://退货原因
                getRtnCause();
                break;
            case R.id.btnSave://保存
                gotoSave();
                break;
            case R.id.btnDel://删除
                // Deletes every row this combo wrote for the current bill type, then returns
                // RESULT_OK with the bill number and bill type; the openDatabase and closeDatabase
                // calls are paired around the delete.
                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                db.delete("tmp_possale", "multipst_billno = ? and billtype = ?", new String[]{multipst.getBillno(), billType + ""});
                Intent intent = new Intent();
                intent.putExtra("multipst_billno", multipst.getBillno());
                intent.putExtra("billtype", billType);
                this.setResult(RESULT_OK, intent);
                //关闭数据库
                DatabaseManager.getInstance().closeDatabase();
                this.finish();
                break;
        }
    }

    /**
     * 获取退货类型数据
     */
    protected void getRtnCause() {
        // The query pads the result to four columns so the name is column 0 and the id column 3,
        // which is what the click handler reads back. The cursor and the database stay open while
        // the popup is up and are closed only by the dismiss listener.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        final Cursor c = db.rawQuery(
                "select name,'','',id from customtypes where kindid = 0", null);
        LayoutInflater la = LayoutInflater.from(getApplicationContext());
        View popView = la.inflate(R.layout.onlylistview, null);
        ListView lv = popView.findViewById(R.id.id_tree);
        popView.findViewById(R.id.emptyView).setVisibility(View.GONE);
        lv.setAdapter(new RtnGoodsAdapter(getApplicationContext(), c));
        // The popup is as wide as the return-cause field and focusable, so with a background set a
        // touch outside dismisses it and runs the cleanup below.
        final PopupWindow popWnd = new PopupWindow(popView,
                etRtnCause.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popWnd.setBackgroundDrawable(new ColorDrawable(0xffc4e2fc));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // The cursor is moved to the list position, so the list order must match the query
                // order.
                c.moveToPosition(position);
                etRtnCause.setText(c.getString(0));
                etRtnCause.setTag(c.getInt(3));
                // The id is kept in both the tag and rtnCause; saveToTmp reads rtnCause.
                rtnCause = c.getInt(3);
                popWnd.dismiss();
            }
        });
        // The dismiss listener is attached after showing, which still covers both the item click
        // and an outside touch since both end in a dismiss.
        popWnd.showAsDropDown(etRtnCause);
        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (c != null) {
                    c.close();
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        });
    }

    /**
     * 保存数据
     */
    private void gotoSave() {
        // The first press on a combo whose getIsChoseWare is 8 only swaps the summary for the
        // component editor and relabels both buttons; nothing is saved until a later press, when
        // the summary is already hidden.
        if (llWareInfo.getVisibility() == View.VISIBLE && multipst.getIsChoseWare() == 8) {//第一次点击时，把布局替换成商品布局
            llWareInfo.setVisibility(View.GONE);//组合商品的概要
            editView.setVisibility(View.VISIBLE);
            btnSave.setText("保存");
            btnSave1.setText("保存");
            initEditView();
        } else {
            // Group count read from the field; the checks below compare each chosen group's total
            // with per-group quantity times this count.
            int multipstNum = pubUtils.getInt(etMultipstNum.getText().toString());
            double total2 = 0.0;
            StringBuilder infoStr = new StringBuilder();
            int l = multiWares.size();
            // currentGroup is -1 outside a run of components whose getIsChosed is 8, and total2
            // sums the sold quantities of the current run.
            int currentGroup = -1;
            // Consecutive components with getIsChosed 8 and the same getGroup form one run. When a
            // run ends, or the list ends on a component that continues a run, the run's total
            // rounded to 2 places is compared with the last run member's getSmlnumber times the
            // count, and a mismatch appends the 1-based group number in brackets. Example: count
            // 3, per-group 2, group 0 members sold 4 and 1: the total is 5 against 6, so "[1] " is
            // added.
            for (int i = 0; i < l; i++) {
                MultiWare tmp = multiWares.get(i);
                if (tmp.getIsChosed() == 8) {
                    if (tmp.getGroup() == currentGroup) {
                        total2 += pubUtils.getdouble(tmp.getSaledNum());
                        if (i == l - 1)
                            if (pubUtils.compareTo(pubUtils.round(total2, 2), pubUtils.round(pubUtils.getdouble(tmp.getSmlnumber()) * multipstNum, 2)) == 0) {
                            } else {
                                infoStr.append("[").append(tmp.getGroup() + 1).append("] ");
                            }
                    } else {
                        if (i > 0) {
                            // Checks the run that just ended, using the previous component's
                            // per-group quantity as the target.
                            if (pubUtils.compareTo(pubUtils.round(total2, 2), pubUtils.round(pubUtils.getdouble(multiWares.get(i - 1).getSmlnumber()) * multipstNum, 2)) == 0) {
                            } else {
                                infoStr.append("[").append(multiWares.get(i - 1).getGroup() + 1).append("] ");
                            }
                        }
                        // Starts the new run's total with this component's quantity.
                        total2 = pubUtils.getdouble(tmp.getSaledNum());
                    }
                    currentGroup = tmp.getGroup();
                } else {
                    if (currentGroup != -1) {
                        if (pubUtils.compareTo(pubUtils.round(total2, 2), pubUtils.round(pubUtils.getdouble(multiWares.get(i - 1).getSmlnumber()) * multipstNum, 2)) == 0) {
                        } else {
                            infoStr.append("[").append(multiWares.get(i - 1).getGroup() + 1).append("] ");
                        }
                    }
                    // total2 is reset to this unflagged component's quantity; a flagged component
                    // that follows compares it with this component's target before starting its
                    // own run.
                    total2 = pubUtils.getdouble(tmp.getSaledNum());
                    currentGroup = -1;
                }
            }
            // Same run check over the gift list, with total2 and currentGroup reset first.
            l = giftWares.size();
            total2 = 0.0;
            currentGroup = -1;
            for (int i = 0; i < l; i++) {
                MultiWare tmp = giftWares.get(i);
                if (tmp.getIsChosed() == 8) {
                    if (tmp.getGroup() == currentGroup) {
                        total2 += pubUtils.getdouble(tmp.getSaledNum());
                        if (i == l - 1)
                            if (pubUtils.compareTo(pubUtils.round(total2, 2), pubUtils.round(pubUtils.getdouble(tmp.getSmlnumber()) * multipstNum, 2)) == 0) {
                            } else {
                                infoStr.append("[").append(tmp.getGroup() + 1).append("] ");
                            }
                    } else {
                        if (i > 0) {
                            if (pubUtils.compareTo(pubUtils.round(total2, 2), pubUtils.round(pubUtils.getdouble(giftWares.get(i - 1).getSmlnumber()) * multipstNum, 2)) == 0) {
                            } else {
                                infoStr.append("[").append(giftWares.get(i - 1).getGroup() + 1).append("] ");
                            }
                        }
                        total2 = pubUtils.getdouble(tmp.getSaledNum());
                    }
                    currentGroup = tmp.getGroup();
                } else {
                    if (currentGroup != -1) {
                        if (pubUtils.compareTo(pubUtils.round(total2, 2), pubUtils.round(pubUtils.getdouble(giftWares.get(i - 1).getSmlnumber()) * multipstNum, 2)) == 0) {
                        } else {
                            infoStr.append("[").append(giftWares.get(i - 1).getGroup() + 1).append("]");
                        }
                    }
                    total2 = pubUtils.getdouble(tmp.getSaledNum());
                    currentGroup = -1;
                }
            }
            // The stock check runs only for bill type 23 with permission 157 off and either
            // permission 132 on or saleorder not 25. infoStr is shown only inside this branch, so
            // group mismatches found above block saving under this same condition alone; otherwise
            // saveToTmp runs whatever infoStr holds.
            if (billType == 23 && !code && (mcode || saleorder != 25)) {
                l = multiWares.size();
                for (int i = 0; i < l; i++) {
                    MultiWare tmp = multiWares.get(i);
                    // A component is listed when its positive sold quantity exceeds getStockNum;
                    // the line shows its name, package description and getStockPnum in
                    // parentheses.
                    if (pubUtils.getdouble(tmp.getSaledNum()) > tmp.getStockNum() && pubUtils.getdouble(tmp.getSaledNum()) > 0) {
                        infoStr.append(tmp.getName()).append(" ").append(tmp.getDescNum()).append("(").append(tmp.getStockPnum()).append(")\n");
                    }
                }
                l = giftWares.size();
                for (int i = 0; i < l; i++) {
                    MultiWare tmp = giftWares.get(i);
                    if (pubUtils.getdouble(tmp.getSaledNum()) > tmp.getStockNum() && pubUtils.getdouble(tmp.getSaledNum()) > 0) {
                        infoStr.append(tmp.getName()).append(" ").append(tmp.getDescNum()).append("(").append(tmp.getStockPnum()).append(")\n");
                    }
                }
                // Any text, group numbers or stock lines, stops the save; the dialog cannot be
                // cancelled and its button only closes it, leaving the user on this screen.
                if (!TextUtils.isEmpty(infoStr)) {
                    AlertDialog.Builder localBuilder = new AlertDialog.Builder(
                            MultipstEditWareActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    AlertDialog dialog = localBuilder
                            .setTitle("以下商品库存不足:")
                            .setMessage(infoStr)
                            .setPositiveButton("确定", null)
                            .setCancelable(false).create();
                    dialog.show();
                    return;
                }
            }
            saveToTmp();
        }
    }

    /**
     * 保存数据到数据库中
     */
    private void saveToTmp() {
        // One ContentValues is reused for every row and cleared before each, so no column from the
        // previous component carries into the next.
        ContentValues cv;
        double buyNum = 0;
        int len = multiWares.size();
        MultiWare tmp;
        cv = new ContentValues();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The delete and all inserts run in one transaction: the combo's old rows for this bill
        // type are replaced as a whole, and any exception skips setTransactionSuccessful, so
        // endTransaction rolls back the delete as well.
        db.beginTransaction();  //开始事务
        try {
            db.execSQL("delete from tmp_possale where multipst_billno = ? and billtype = ?",
                    new Object[]{multipst.getBillno(), billType});
            for (int i = 0; i < len; i++) {
                tmp = multiWares.get(i);
                buyNum = pubUtils.getdouble(tmp.getSaledNum());
                // Components with a quantity of 0 or less, including those editware zeroed, get no
                // row.
                if (buyNum <= 0) {//未选中
                    continue;
                }
                cv.clear();
                cv.put("billtype", billType);
                // Bill type 13 takes the return storehouse when IsSaleRtnStoreIsRtn is set and the
                // local one otherwise; every other type uses the local storehouse.
                if (billType == 13)//退货的时候仓库需要按照设置选择
                    cv.put("storehouseid", publicValues.IsSaleRtnStoreIsRtn() ? publicValues.getStnStoreID()
                            : publicValues.getLocalStoreID());
                else
                    cv.put("storehouseid", publicValues.getLocalStoreID());// 库房
                // A chosen bill number of 10 or more characters makes the buyer come from that
                // bill's row in down_saleorder_m; a shorter or null one uses the application's
                // buyer id.
                if (choseBillNo != null && choseBillNo.length() >= 10) {
                    cv.put("buyer", pubUtils.sltGetFieldAsString(publicValues.getApplicationContext(), "down_saleorder_m",
                            "buyer", "billno = ?",
                            new String[]{choseBillNo}));
                } else {
                    cv.put("buyer", publicValues.getBuyerID());
                }
                cv.put("customerid", ctmID);// 客户
                cv.put("customername", ctmName);// 客户
                cv.put("flowno", publicValues.getFlowNo());// 流水号
                cv.put("machineno", publicValues.getTerminalNo());// 机号
                cv.put("wareid", tmp.getId());// 商品id
                cv.put("warecode", tmp.getCode());// 编码
                cv.put("warename", tmp.getName());// 名称
                cv.put("wareunit", tmp.getSmallunit());// 单位
                cv.put("warespec", tmp.getSpecs());// 规格
                cv.put("fstpackgene", tmp.getFstpackgene());
                cv.put("sndpackgene", tmp.getSndpackgene());
                cv.put("fstsale", tmp.getFstsale());
                cv.put("smlsale", tmp.getSmlsale());// 小价格
                cv.put("rtncause", rtnCause);// 退货原因
                // With permission 148 the barcode follows the mode-1 description of the quantity:
                // a positive first dot-separated part picks fstibarcode from wareinfo, otherwise a
                // positive second part picks sndibarcode, otherwise sglibarcode; an empty lookup
                // falls back to getIbarcode.
                if (isFstBar) {
                    String[] npstarr = pubUtils.getDesNum(pubUtils.round(pubUtils
                                    .getdouble(tmp.getSaledNum()), 4),
                            tmp.getFstpackgene(), tmp.getSndpackgene(),
                            tmp.getFstunit(), tmp.getSndunit(), tmp.getSmallunit(), 1)
                            .split("\\.");
                    if (pubUtils.getInt(npstarr[0]) > 0) {//有大包
                        String fstbacode = pubUtils.sltGetFieldAsString(db, "wareinfo",
                                "fstibarcode", "id = " + tmp.getId(), null);
                        if (TextUtils.isEmpty(fstbacode)) {
                            fstbacode = tmp.getIbarcode();
                        }
                        cv.put("warebarcode", fstbacode);// 条码
                    } else if (pubUtils.getInt(npstarr[1]) > 0) {//有中包
                        String fstbacode = pubUtils.sltGetFieldAsString(db, "wareinfo",
                                "sndibarcode", "id = " + tmp.getId(), null);
                        if (TextUtils.isEmpty(fstbacode)) {
                            fstbacode = tmp.getIbarcode();
                        }
                        cv.put("warebarcode", fstbacode);// 条码
                    } else {//小包
                        String fstbacode = pubUtils.sltGetFieldAsString(db, "wareinfo",
                                "sglibarcode", "id = " + tmp.getId(), null);
                        if (TextUtils.isEmpty(fstbacode)) {
                            fstbacode = tmp.getIbarcode();
                        }
                        cv.put("warebarcode", fstbacode);// 条码
                    }
                } else {
                    cv.put("warebarcode", tmp.getIbarcode());// 条码
                }
                // fstnumber holds the mode-1 package description of the quantity rounded to 4
                // places, the same string the barcode choice splits.
                cv.put("fstnumber",
                        pubUtils.getDesNum(pubUtils.round(pubUtils
                                        .getdouble(tmp.getSaledNum()), 4),
                                tmp.getFstpackgene(), tmp.getSndpackgene(),
                                tmp.getFstunit(), tmp.getSndunit(), tmp.getSmallunit(), 1));// 大包件数
                // The quantity in smallest units, rounded to 4 places.
                cv.put("smlnumber", pubUtils.round(pubUtils.getdouble(tmp.getSaledNum()), 4));// 小包件数
                // Line total is the smallest-unit quantity times getSmlsale, rounded to 2 places:
                // 30 units at 1.5 give 45.0.
                cv.put("totalsale", pubUtils.round(pubUtils.getdouble(tmp.getSaledNum())
                        * pubUtils.getdouble(tmp.getSmlsale()), 2));
                cv.put("descnum", tmp.getDescNum());// descnum
                cv.put("normalsmlsale", tmp.getSmlsale());// 返回的正常价格
                // The single memo field is copied onto every component row.
                cv.put("DetailMemo", etMemo.getText().toString());// 备注

                // 开单方式
                cv.put("chosebillno", choseBillNo);
                cv.put("fstunit", tmp.getFstunit());
                cv.put("sndunit", tmp.getSndunit());
                cv.put("fststocknum", tmp.getStockPnum());
                cv.put("colorcode", "");
                cv.put("colorname", "");
                cv.put("productdate", tmp.getProductdate() == null?"":tmp.getProductdate());

                // mark takes the component's getIsGift value; the sale and gift loops otherwise
                // fill the same columns from the same getters.
                cv.put("mark", tmp.getIsGift());
                // multipst_billno together with billtype is the key that both the delete at the
                // start of this method and the delete button match on.
                cv.put("multipst_billno", multipst.getBillno());
                cv.put("multipst_num", multipst.getSaledNum());
                cv.put("multipst_name", multipst.getName());
                db.insert("tmp_possale", null, cv);
            }
            // Gift components are written with the same column mapping as the sale components.
            len = giftWares.size();
            for (int i = 0; i < len; i++) {
                tmp = giftWares.get(i);
                buyNum = pubUtils.getdouble(tmp.getSaledNum());
                if (buyNum <= 0) {
                    continue;
                }
                cv.clear();
                cv.put("billtype", billType);
                if (billType == 13)//退货的时候仓库需要按照设置选择
                    cv.put("storehouseid", publicValues.IsSaleRtnStoreIsRtn() ? publicValues.getStnStoreID()
                            : publicValues.getLocalStoreID());
                else
                    cv.put("storehouseid", publicValues.getLocalStoreID());// 库房
                if (choseBillNo != null && choseBillNo.length() >= 10) {
                    cv.put("buyer", pubUtils.sltGetFieldAsString(publicValues.getApplicationContext(), "down_saleorder_m",
                            "buyer", "billno = ?",
                            new String[]{choseBillNo}));
                } else {
                    cv.put("buyer", publicValues.getBuyerID());
                }
                cv.put("customerid", ctmID);// 客户
                cv.put("customername", ctmName);// 客户
                cv.put("flowno", publicValues.getFlowNo());// 流水号
                cv.put("machineno", publicValues.getTerminalNo());// 机号
                cv.put("wareid", tmp.getId());// 商品id
                cv.put("warecode", tmp.getCode());// 编码
                cv.put("warename", tmp.getName());// 名称
                cv.put("wareunit", tmp.getSmallunit());// 单位
                cv.put("warespec", tmp.getSpecs());// 规格
                cv.put("fstpackgene", tmp.getFstpackgene());
                cv.put("sndpackgene", tmp.getSndpackgene());
                cv.put("fstsale", tmp.getFstsale());
                cv.put("smlsale", tmp.getSmlsale());// 小价格
                cv.put("rtncause", rtnCause);// 退货原因

                if (isFstBar) {
                    String[] npstarr = pubUtils.getDesNum(pubUtils.round(pubUtils
                                    .getdouble(tmp.getSaledNum()), 4),
                            tmp.getFstpackgene(), tmp.getSndpackgene(),
                            tmp.getFstunit(), tmp.getSndunit(), tmp.getSmallunit(), 1)
                            .split("\\.");
                    if (pubUtils.getInt(npstarr[0]) > 0) {//有大包
                        String fstbacode = pubUtils.sltGetFieldAsString(db, "wareinfo",
                                "fstibarcode", "id = " + tmp.getId(), null);
                        if (TextUtils.isEmpty(fstbacode)) {
                            fstbacode = tmp.getIbarcode();
                        }
                        cv.put("warebarcode", fstbacode);// 条码
                    } else if (pubUtils.getInt(npstarr[1]) > 0) {//有中包
                        String fstbacode = pubUtils.sltGetFieldAsString(db, "wareinfo",
                                "sndibarcode", "id = " + tmp.getId(), null);
                        if (TextUtils.isEmpty(fstbacode)) {
                            fstbacode = tmp.getIbarcode();
                        }
                        cv.put("warebarcode", fstbacode);// 条码
                    } else {//小包
                        String fstbacode = pubUtils.sltGetFieldAsString(db, "wareinfo",
                                "sglibarcode", "id = " + tmp.getId(), null);
                        if (TextUtils.isEmpty(fstbacode)) {
                            fstbacode = tmp.getIbarcode();
                        }
                        cv.put("warebarcode", fstbacode);// 条码
                    }
                } else {
                    cv.put("warebarcode", tmp.getIbarcode());// 条码
                }
                cv.put("fstnumber",
                        pubUtils.getDesNum(pubUtils.round(pubUtils
                                        .getdouble(tmp.getSaledNum()), 4),
                                tmp.getFstpackgene(), tmp.getSndpackgene(),
                                tmp.getFstunit(), tmp.getSndunit(), tmp.getSmallunit(), 1));// 大包件数
                cv.put("smlnumber", pubUtils.round(pubUtils.getdouble(tmp.getSaledNum()), 4));// 小包件数
                cv.put("totalsale", pubUtils.round(pubUtils.getdouble(tmp.getSaledNum())
                        * pubUtils.getdouble(tmp.getSmlsale()), 2));
                cv.put("descnum", tmp.getDescNum());// descnum
                cv.put("normalsmlsale", tmp.getSmlsale());// 返回的正常价格
                cv.put("DetailMemo", etMemo.getText().toString());// 备注

                // 开单方式
                cv.put("chosebillno", choseBillNo);
                cv.put("fstunit", tmp.getFstunit());
                cv.put("sndunit", tmp.getSndunit());
                cv.put("fststocknum", tmp.getStockPnum());
                cv.put("colorcode", "");
                cv.put("colorname", "");
                cv.put("productdate", tmp.getProductdate() == null?"":tmp.getProductdate());

                cv.put("mark", tmp.getIsGift());
                cv.put("multipst_billno", multipst.getBillno());
                cv.put("multipst_num", multipst.getSaledNum());
                cv.put("multipst_name", multipst.getName());
                db.insert("tmp_possale", null, cv);
            }
            db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
        } finally {
            // Runs whether or not the inserts succeeded; closeDatabase pairs with the openDatabase
            // at the start of the method.
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        // The activity finishes with RESULT_CANCELED and rtnvalue "editware" even after a
        // rollback, so the caller gets the same result whether or not the rows were written.
        Intent intent = new Intent();
        intent.putExtra("rtnvalue", "editware");
        intent.putExtra("multipst_billno", multipst.getBillno());
        intent.putExtra("billtype", billType);
        this.setResult(RESULT_CANCELED, intent);
        this.finish();
    }
}
