/*
 * Shows and edits the sale lines of one customer's bill, which are kept in the local SQLite table
 * tmp_possale under bill types 0, 21 and 23. onCreate reads the customer and bill type, wires the
 * scan, choose-ware and sale-order buttons, and fills the list once; after that, each onResume
 * runs RefreshList, which queries the table in the background, rebuilds the shared `list` of
 * string maps, feeds SaleRtnWaresAdapter and shows the rounded total. Clicking a row gathers every
 * matching tmp_possale row into one Intent for an edit screen. Importing a sale order runs in this
 * order: onActivityResult, then impWaresTotmpPosSale opens a progress dialog, GetBillWaresThread
 * fetches the order lines from the server, `handler` receives message 200, insWareToLocalpossale
 * inserts the lines, and RefreshList redraws.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.activity.EditRepeatWareActivity;
import com.midalor.androidversion.activity.RepeatChoseWareActivity;
import com.midalor.androidversion.activity.ScannerEditWareActivity;
import com.midalor.androidversion.activity.ZxingScannerEditActivity;
import com.midalor.androidversion.utils.BillUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.DecideUtils;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its view once in onCreate and hands the same View back from onCreateView, so the widgets,
 * listeners and `list` outlive any recreation of the view.
 */
public class FragmentSale2 extends Fragment {

    /**
     * Request codes tested in onActivityResult. Only SALEORDER_REQUESTCODE leads to any work
     * there; the other three branches are empty.
     */
    private static final int CHOSE_REQUESTCODE = 2;// 选择商品
    private static final int EDIT_REQUESTCODE = 3;// 编辑商品
    private static final int SCAN_REQUESTCODE = 1;// 扫描
    private static final int SALEORDER_REQUESTCODE = 4;// 配送订单
    /**
     * Holds the cursor from onCreate's first query, then the result of each RefreshList.
     * onPostExecute closes the previous one before replacing it, and onDestroy closes whatever is
     * held last.
     */
    private Cursor wareCursor;// 游标
    private TextView saleTotalTextView;// 合计
    private String choseWareIDString = "";// 商品ID字符串
    private String tag = "FragmentSale";
    /**
     * The row position of the last item click. RefreshList re-selects it and resets it to 0, and 0
     * means "scroll to the last row".
     */
    private int currPosition = 0;// 当前ListView的位置
    /**
     * Backing data for the adapter, one map of string column values per tmp_possale row, including
     * "tmpid" for the row's _id. The item click indexes it by ListView position, so it must stay
     * in the same order as the rows on screen.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>(); // ListView集合
    /**
     * Stays 0 unless the host title contains "综合销售", in which case the host supplies it. It is
     * forwarded as the "style" extra to every screen launched here.
     */
    private int style = 0;
    private ListView lvSaleWares;
    private SQLiteDatabase db;
    private TextView parentSaveTextView;
    private Button btnChoseOrder;
    private Button scanCodeButton;
    private View fragmentSaleView;
    private Button choseWareButton;
    private ProgressDialog pd;
    /**
     * The customer id and name come from the header tag or from saved state. billWaresString is
     * the JSON text written by GetBillWaresThread on a pool thread and read by `handler`
     * afterwards.
     */
    private String ctmIDString, ctmNameString, billWaresString;
    /**
     * 单据类型
     */
    private int currBillType;
    /**
     * The application object. It supplies the device type, scanner choice, edit mode, store ids,
     * permissions, server URL and terminal values used throughout.
     */
    private CrashApplication publicValues;
    /**
     * Both are set from a sale-order result. The id is concatenated into the server query, and the
     * number is stored as chosebillno on every imported row.
     */
    private String chosedBillID, chosedBillNO;
    private String ChoseWareStockNum;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment. That lets handleMessage touch views and the dialog after the
     * background fetch.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 200 is sent whether or not the fetch ran. An empty or null reply clears the
            // ListView; a reply is inserted and refreshed only when insWareToLocalpossale reports
            // at least one inserted line.
            if (msg.what == 200) {

                // 有查询记录,需要解析获取
                if (!TextUtils.isEmpty(billWaresString)) {
                    // 存储到本地
                    if (insWareToLocalpossale()) {
                        // 刷新
                        new RefreshList().execute();
                    }
                } else {
                    // 代表服务器上没有相关数据
                    lvSaleWares.setAdapter(null);
                    // Only the on-screen list and total are blanked; `list` and tmp_possale keep
                    // their rows.
                    saleTotalTextView.setText("0");
                }
                // 关闭进程提示
                pd.cancel();
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is inflated against mo_viewpager only for layout parameters (attachToRoot is
        // false). onCreateView later returns this same instance.
        super.onCreate(savedInstanceState);
        fragmentSaleView = getActivity().getLayoutInflater().inflate(
                R.layout.framesale2,
                (ViewGroup) getActivity().findViewById(R.id.mo_viewpager),
                false);
        // The tag on this header view carries the customer as comma-separated "id,name,billtype".
        parentSaveTextView = (TextView) getActivity().findViewById(
                R.id.header_right_tv);
        publicValues = (CrashApplication) getActivity().getApplication();

        // Saved state takes precedence over the header tag, using the keys written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            this.ctmIDString = savedInstanceState.getString("ctmid");
            this.ctmNameString = savedInstanceState.getString("ctmname");
            this.currBillType = savedInstanceState.getInt("billtype");
        } else {
            // 客户ID,name
            try {
                // Example: a tag "1001,Shop A,3" gives ctmIDString "1001", ctmNameString "Shop A",
                // and currBillType from pubUtils.getInt("3"). A null tag or fewer than three parts
                // throws and lands in the catch.
                String customer = parentSaveTextView.getTag().toString();
                String[] cm = customer.split("\\,");
                ctmIDString = cm[0].toString();
                ctmNameString = cm[1].toString();
                currBillType = pubUtils.getInt(cm[2].toString());
            } catch (Exception e) {
                // The dialog cannot be cancelled, and its only button finishes the host activity.
                // onCreate keeps running meanwhile, and any customer field not yet assigned
                // remains null.
                new AlertDialog.Builder(this.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("温馨提示!")
                        .setMessage("获取客户信息失败，请返回重试!")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        getActivity().finish();
                                    }
                                }).setCancelable(false).create().show();
            }
        }

        // 数据库操作
        db = DatabaseManager.getInstance().openDatabase();

        // The database opened just above is released by closeDatabase in onDestroy. The title is
        // read once here and captured by the scan, order and item-click listeners. style is only
        // asked of the host, cast to MultiOperActivity21, when the title contains "综合销售".
        String Title = this.getActivity().getTitle().toString();
        // 综合销售
        if (Title.contains("综合销售")) {
            style = ((MultiOperActivity21) this.getActivity()).getStyle();
        }
        // 合计
        saleTotalTextView = (TextView) fragmentSaleView
                .findViewById(R.id.tvSaleTotal);

        // 扫描按钮
        scanCodeButton = (Button) fragmentSaleView
                .findViewById(R.id.btnScancode);
        // Devices whose type is "手机" use a camera scanner. Any other type opens
        // PdaEditWareActivity. Both paths put the same set of extras.
        scanCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (publicValues.getSheBeiType().equals("手机")) {
                    // Without camera access the dialog only informs the user, and the return stops
                    // the launch.
                    if (!DecideUtils.isCameraUseable(getActivity())) {
                        new AlertDialog.Builder(getActivity()).setTitle("温馨提示!")
                                .setMessage("没有拍照权限，无法调用摄像头!")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).create().show();
                        return;
                    }
                    Intent intent = new Intent();
                    // A scanner code of 0 selects ScannerEditWareActivity; any other value selects
                    // ZxingScannerEditActivity.
                    if (publicValues.getScannerCode() == 0) {
                        intent.setClass(getActivity(),
                                ScannerEditWareActivity.class);
                    } else {
                        intent.setClass(getActivity(),
                                ZxingScannerEditActivity.class);
                    }
                    // billtype is always 0. billtype1 88 marks either special title, and a "配送订单"
                    // title also adds saleorder 25 with an empty chosebillno.
                    intent.putExtra("billtype", 0);
                    if (Title.contains("综合销售")
                            || Title.contains("配送订单")) {
                        intent.putExtra("billtype1", 88);
                    }
                    if (Title.contains("配送订单")) {
                        intent.putExtra("saleorder", 25);
                        intent.putExtra("chosebillno", "");
                    }
                    intent.putExtra("style", style);
                    intent.putExtra("edit", true);
                    intent.putExtra("ctmid", ctmIDString);
                    intent.putExtra("ctmname", ctmNameString);
                    // This comes after the "配送订单" block, so if a title contained both words, the
                    // host's chosen bill number would replace the empty one.
                    if (Title.contains("综合销售")) {
                        intent.putExtra("chosebillno", ((MultiOperActivity21) getActivity()).getChoseBillNo());
                    }
                    startActivity(intent);

                } else {
                    // pad pda
                    Intent intent = new Intent(getActivity(),
                            PdaEditWareActivity.class);
                    // Same extras as the phone path, in the same order, so the same title rules
                    // apply.
                    intent.putExtra("billtype", 0);
                    if (Title.contains("综合销售") || Title.contains("配送订单")) {
                        intent.putExtra("billtype1", 88);
                    }
                    if (Title.contains("配送订单")) {
                        intent.putExtra("saleorder", 25);
                        intent.putExtra("chosebillno", "");
                    }
                    intent.putExtra("style", style);
                    intent.putExtra("edit", true);
                    intent.putExtra("ctmid", ctmIDString);
                    intent.putExtra("ctmname", ctmNameString);
                    if (Title.contains("综合销售")) {
                        intent.putExtra("chosebillno", ((MultiOperActivity21) getActivity()).getChoseBillNo());
                    }
                    startActivity(intent);
                }

            }
        });

        // 选择商品
        choseWareButton = (Button) fragmentSaleView
                .findViewById(R.id.btnChoseWares);
        // This button is hidden at the end of onCreate unless the buyer type is null or "业务员".
        btnChoseOrder = (Button) fragmentSaleView
                .findViewById(R.id.btnChoseOrder);
        // 配送订单
        btnChoseOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the order history only when pubUtils.isGetData grants code 882; otherwise
                // a short toast is shown.
                if (pubUtils.isGetData(getActivity(), publicValues, 882)) {
                    // The storeid is a nested choice. For a "配送订单" title it takes the first
                    // non-zero of getSaleOrderStoreID1 and getSaleOrderStoreID, otherwise
                    // getMainStoreID; every other title uses getLocalStoreID. Example: ID1 = 0 and
                    // ID = 5 gives 5. ctmid is passed as an int here, unlike the string used
                    // elsewhere.
                    startActivity(new Intent(getActivity(),
                            HistorySaleActivity.class)
                            .putExtra("type", currBillType)
                            .putExtra("ctmid",
                                    pubUtils.getInt(ctmIDString))
                            .putExtra("billtype", 0)
                            .putExtra(
                                    "storeid",
                                    Title.contains("配送订单") ? publicValues
                                            .getSaleOrderStoreID1() == 0 ? publicValues
                                            .getSaleOrderStoreID() == 0 ? publicValues
                                            .getMainStoreID() : publicValues
                                            .getSaleOrderStoreID()
                                            : publicValues
                                            .getSaleOrderStoreID1()
                                            : publicValues
                                            .getLocalStoreID())
                            .putExtra("ctmname", ctmNameString));
                } else {
                    ToastUtil.showShort(getActivity(), "没有相关权限");
                }
            }
        });
        // 选择商品
        choseWareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Permission "158" together with edit type 2 opens RepeatChoseWareActivity. Edit
                // type 0 or 1 opens ChoseWaresActivity2, and anything else opens
                // ChoseWaresActivity, which includes edit type 2 without permission 158.
                Intent intent = new Intent();
                if (pubUtils.getPermission(getActivity(), "158", publicValues)
                        && publicValues.getEditWareType() == 2) {
                    intent.setClass(getActivity(),
                            RepeatChoseWareActivity.class);
                } else {
                    if (publicValues.getEditWareType() == 0) {
                        intent.setClass(getActivity(),
                                ChoseWaresActivity2.class);
                    } else {
                        if (publicValues.getEditWareType() == 1) {
                            intent.setClass(getActivity(),
                                    ChoseWaresActivity2.class);
                        } else {
                            intent.setClass(getActivity(),
                                    ChoseWaresActivity.class);
                        }
                    }
                }

                intent.putExtra("billtype", 0);
                // This listener reads the title afresh at click time instead of using the one
                // captured in onCreate.
                String Title = getActivity().getTitle().toString();
                if (Title.contains("综合销售") || Title.contains("配送订单")) {
                    intent.putExtra("billtype1", 88);
                }
                if (Title.contains("配送订单")) {
                    intent.putExtra("saleorder", 25);
                    intent.putExtra("chosebillno", "");
                }
                intent.putExtra("style", style);
                intent.putExtra("ctmid", ctmIDString);
                intent.putExtra("ctmname", ctmNameString);
                // The local store id is sent as a string built by concatenation with "".
                intent.putExtra("storehouseid",
                        (publicValues.getLocalStoreID() + ""));
                if (Title.contains("综合销售")) {
                    intent.putExtra("chosebillno", ((MultiOperActivity21) getActivity()).getChoseBillNo());
                }

                startActivity(intent);
            }
        });


        // 重绘菜单
        setHasOptionsMenu(true);

        // 初始化控件
        lvSaleWares = (ListView) fragmentSaleView.findViewById(R.id.lvSaleWares);
        // The lookup mode matches the chooser mode. In repeat mode (permission "158" and edit type
        // 2) exactly one row is fetched by its tmpid. Otherwise every row with this wareid among
        // bill types 0, 21 and 23 is fetched, highest smlsale first, and the rows are merged into
        // one edit Intent.
        lvSaleWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 is the clicked position, so `list` must mirror the adapter's order for this
                // lookup to hit the right row.
                String wareID = list.get(arg2).get("wareid");
                Cursor cWare;

                String hql = "";
                if (pubUtils.getPermission(getActivity(), "158", publicValues)
                        && publicValues.getEditWareType() == 2) {
                    hql = "_id = ?";
                    cWare = db.query("tmp_possale",
                            null,
                            hql,
                            new String[]{list.get(arg2).get("tmpid")},
                            null,
                            null,
                            "smlsale desc", null);
                } else {
                    hql = " wareid=? and billtype in(?,?,?)";
                    cWare = db.query("tmp_possale", null, hql,
                            new String[]{wareID, "0", "21", "23"}, null, null,
                            "smlsale desc", null);
                }

                // Saved before launching, so that the RefreshList run by the following onResume
                // scrolls back to this row.
                currPosition = arg2;
                // With no matching rows the cursor is closed and nothing is launched.
                if (cWare.getCount() > 0) {
                    Intent intent = new Intent();
                    // The repeat-mode editor pairs with RepeatChoseWareActivity; EditWare2 handles
                    // every other mode.
                    if (pubUtils.getPermission(getActivity(), "158",
                            publicValues)
                            && publicValues.getEditWareType() == 2) {
                        intent.setClass(getActivity(),
                                EditRepeatWareActivity.class);
                    } else {
                        intent.setClass(getActivity(), EditWare2.class);
                    }
                    if (Title.contains("配送订单")) {
                        intent.putExtra("saleorder", 25);
                    }
                    intent.putExtra("style", style);
                    // These collect values across rows. The first row fills the shared fields and
                    // decides, by its mark, whether it is the normal or the gift line. Each later
                    // row overwrites fstnumber and giftproduct, and fills memo and chosebillno
                    // only while they are still empty.
                    String fstnumber = "",// 数量(件)
                            memo = "",// 备注
                            chosebillno = "",// 合同编码
                            giftproduct = "",// 赠品生产日期
                            giftfstnumber = "";// 赠品数量(件)
                    String productDate = "";

                    while (cWare.moveToNext()) {
                        // 获取第一条数据中相关公用信息
                        if (cWare.isFirst()) {
                            int iBillType = cWare.getInt(cWare.getColumnIndex("billtype"));
                            intent.putExtra("billtype", iBillType);
                            String Title1 = getActivity().getTitle().toString();
                            if (Title1.contains("综合销售") || Title1.contains("配送订单")) {
                                intent.putExtra("billtype1", 88);
                            }

                            // 单据类型23交给BillUtils处理
                            if (iBillType == 23) {
                                new BillUtils().intentToEditWare(
                                        getActivity(),
                                        db,
                                        intent,
                                        !(Title1.contains("综合销售") || Title1
                                                .contains("配送订单")) ? 0 : 88,
                                        cWare.getInt(cWare
                                                .getColumnIndex("billtype")),
                                        cWare.getString(cWare.getColumnIndex("multipst_billno")),
                                        cWare.getString(cWare.getColumnIndex("multipst_name")), ctmIDString,
                                        ctmNameString, Title1.contains("配送订单"));
                                cWare.close();
                                return;
                            }

                            // 商品ID
                            intent.putExtra("wareid",
                                    cWare.getString(cWare
                                            .getColumnIndex("wareid")));
                            // 商品编号
                            intent.putExtra("warecode",
                                    cWare.getString(cWare
                                            .getColumnIndex("warecode")));
                            // 商品条码
                            intent.putExtra("warebarcode",
                                    cWare.getString(cWare
                                            .getColumnIndex("warebarcode")));
                            // 商品名称
                            intent.putExtra("warename",
                                    cWare.getString(cWare
                                            .getColumnIndex("warename")));
                            // 商品规格
                            intent.putExtra("warespec",
                                    cWare.getString(cWare
                                            .getColumnIndex("warespec")));
                            // 包装系数
                            intent.putExtra("fstpackgene",
                                    pubUtils.round(cWare.getDouble(cWare.
                                            getColumnIndex("fstpackgene")), 4));
                            // Pack factors are rounded to 4 decimals, fstsale to 2 and smlsale to
                            // 4 through pubUtils.round before being sent as doubles.
                            intent.putExtra("sndpackgene",
                                    pubUtils.round(cWare.getDouble(cWare.
                                            getColumnIndex("sndpackgene")), 4));
                            // 大单位金额
                            intent.putExtra(
                                    "fstsale",
                                    pubUtils.round(cWare
                                            .getDouble(cWare
                                                    .getColumnIndex("fstsale")), 2));
                            // 小单位金额
                            intent.putExtra(
                                    "smlsale",
                                    pubUtils.round(cWare
                                            .getDouble(cWare
                                                    .getColumnIndex("smlsale")), 4));
                            // A mark of 0 means the first row is the normal line: its fstnumber
                            // and productdate go out directly. Any other mark treats it as a gift
                            // line: fstnumber is sent as "0.0.0" and its number and date are kept
                            // for the gift extras instead.
                            if (cWare.getInt(cWare.getColumnIndex("mark")) == 0) {
                                // 数量
                                intent.putExtra("fstnumber",
                                        cWare.getString(cWare
                                                .getColumnIndex("fstnumber")));
                                // 生产日期
                                productDate = cWare.getString(cWare
                                        .getColumnIndex("productdate"));
                            } else {
                                intent.putExtra("fstnumber", "0.0.0");
                                fstnumber = cWare
                                        .getString(cWare
                                                .getColumnIndex("fstnumber")); // 数量
                                giftproduct = cWare.getString(cWare
                                        .getColumnIndex("productdate"));// 生产日期
                            }

                            // 合计
                            intent.putExtra(
                                    "totalsale",
                                    pubUtils.round(cWare
                                            .getDouble(cWare
                                                    .getColumnIndex("totalsale")), 2));
                            // 商品备注
                            memo = cWare.getString(cWare
                                    .getColumnIndex("DetailMemo"));
                            // A null or empty memo becomes "", so the later-row check can still
                            // fill it from another row.
                            memo = TextUtils.isEmpty(memo) ? "" : memo;
                            // 合同编码
                            chosebillno = cWare.getString(cWare
                                    .getColumnIndex("chosebillno"));
                            chosebillno = TextUtils.isEmpty(chosebillno) ? ""
                                    : chosebillno;
                            // The small unit is stored in the table's wareunit column but sent
                            // under the key "smlunit".
                            intent.putExtra("smlunit",
                                    cWare.getString(cWare
                                            .getColumnIndex("wareunit")));
                            intent.putExtra("fstunit",
                                    cWare.getString(cWare
                                            .getColumnIndex("fstunit")));
                            intent.putExtra("sndunit",
                                    cWare.getString(cWare
                                            .getColumnIndex("sndunit")));
                            // 客户ID,name
                            intent.putExtra("ctmid", ctmIDString);
                            // The customer always comes from this fragment's fields, not from the
                            // row.
                            intent.putExtra("ctmname", ctmNameString);
                            // 优惠最低价格
                            intent.putExtra("low_saleprice", cWare
                                    .getString(cWare
                                            .getColumnIndex("lowest_smlbatchprice")));
                            // 最高价格
                            intent.putExtra("high_saleprice", cWare
                                    .getString(cWare
                                            .getColumnIndex("highest_smlbatchprice")));
                            // 库存数量
                            intent.putExtra("stocknum", (TextUtils
                                    .isEmpty(cWare.getString(cWare
                                            .getColumnIndex("fststocknum")))) ? ""
                                    : cWare.getString(cWare
                                    .getColumnIndex("fststocknum")));
                            // normalsmlsale is rounded to 4 decimals like the other small-unit
                            // prices.
                            intent.putExtra(
                                    "normalsmlsale",
                                    pubUtils.round(cWare.getDouble(cWare
                                            .getColumnIndex("normalsmlsale")), 4));
                        } else {// 其它数据获取fstnumber、生产日期,以及尚未取到的备注和合同编码
                            // 数量
                            fstnumber = cWare.getString(cWare
                                    .getColumnIndex("fstnumber"));
                            // 生产日期
                            giftproduct = cWare.getString(cWare
                                    .getColumnIndex("productdate"));

                            // 商品备注
                            if (TextUtils.isEmpty(memo)) {
                                // Filled only when no earlier row gave a memo, so the first
                                // non-empty memo in smlsale order wins.
                                memo = cWare.getString(cWare
                                        .getColumnIndex("DetailMemo"));
                                memo = TextUtils.isEmpty(memo) ? "" : memo;
                            }
                            // 合同编码
                            if (TextUtils.isEmpty(chosebillno)) {
                                chosebillno = cWare.getString(cWare
                                        .getColumnIndex("chosebillno"));
                                chosebillno = TextUtils.isEmpty(chosebillno) ? ""
                                        : chosebillno;
                            }
                        }
                    }

                    // An empty gift number becomes "0.0.0". A ware with a single normal row
                    // therefore sends giftfstnumber "0.0.0", while with two rows the second row's
                    // fstnumber is sent.
                    giftfstnumber = fstnumber.equals("") ? "0.0.0" : fstnumber;
                    intent.putExtra("productdate", productDate);//生产日期
                    intent.putExtra("giftproduct", giftproduct);
                    intent.putExtra("giftfstnumber", giftfstnumber);
                    intent.putExtra("detailmemo", memo);// 备注
                    intent.putExtra("chosebillno", chosebillno);// 合同编码
                    // The clicked row's _id is sent with isNew false, so the edit screen receives
                    // the existing tmp_possale row it came from.
                    intent.putExtra("isNew", false);
                    intent.putExtra("_id", list.get(arg2).get("tmpid"));
                    // The cursor is closed before launching, because every value has already been
                    // copied into the Intent.
                    cWare.close();
                    startActivity(intent);
                } else {
                    cWare.close();
                }
            }

        });

        /**
         * 
         * 数据库查询当前tmp_possale表中的记录
         * 
         */

        wareCursor = db.query("tmp_possale", null, "billtype in(?,?,?)", new String[]{"0", "21", "23"}, null, null, null, null);
        // This is a synchronous first fill using the same filter and default order as RefreshList,
        // so positions agree between the two. The cursor stays open in wareCursor.
        list.clear();
        while (wareCursor.moveToNext()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("billtype", "" + wareCursor.getInt(wareCursor.getColumnIndex("billtype")));
            map.put("warename", "" + wareCursor.getString(wareCursor.getColumnIndex("warename")));
            map.put("warespec", "" + wareCursor.getString(wareCursor.getColumnIndex("warespec")));
            map.put("descnum", "" + wareCursor.getString(wareCursor.getColumnIndex("descnum")));
            map.put("totalsale", "" + wareCursor.getString(wareCursor.getColumnIndex("totalsale")));
            map.put("wareid", "" + wareCursor.getString(wareCursor.getColumnIndex("wareid")));
            map.put("warecode", "" + wareCursor.getString(wareCursor.getColumnIndex("warecode")));
            map.put("warebarcode", "" + wareCursor.getString(wareCursor.getColumnIndex("warebarcode")));
            map.put("fstpackgene", "" + wareCursor.getString(wareCursor.getColumnIndex("fstpackgene")));
            map.put("sndpackgene", "" + wareCursor.getString(wareCursor.getColumnIndex("sndpackgene")));

            map.put("fstsale", "" + wareCursor.getString(wareCursor.getColumnIndex("fstsale")));
            map.put("smlsale", "" + wareCursor.getString(wareCursor.getColumnIndex("smlsale")));
            map.put("fstnumber", "" + wareCursor.getString(wareCursor.getColumnIndex("fstnumber")));
            map.put("memo", "" + wareCursor.getString(wareCursor.getColumnIndex("DetailMemo")));
            map.put("chosebillno", "" + wareCursor.getString(wareCursor.getColumnIndex("chosebillno")));
            map.put("wareunit", "" + wareCursor.getString(wareCursor.getColumnIndex("wareunit")));
            map.put("fstunit", "" + wareCursor.getString(wareCursor.getColumnIndex("fstunit")));
            map.put("sndunit", "" + wareCursor.getString(wareCursor.getColumnIndex("sndunit")));
            map.put("fststocknum", "" + wareCursor.getString(wareCursor.getColumnIndex("fststocknum")));
            // tmpid is stored without the "" prefix, so a null _id stays null. The other keys turn
            // a null column into the text "null", because "" + null yields "null".
            map.put("tmpid", wareCursor.getString(wareCursor.getColumnIndex("_id")));

            list.add(map);
        }
        // The adapter reads from `list` itself, so later clear-and-refill calls change what it
        // shows once a new adapter is set.
        SaleRtnWaresAdapter simpleAdapter = new SaleRtnWaresAdapter(
                getActivity(), list);
        // 显示到listview
        lvSaleWares.setAdapter(simpleAdapter);
        // A null buyer type keeps the order button visible; any non-null value other than "业务员"
        // hides it.
        if (publicValues.getBuyerType() != null && !publicValues.getBuyerType().equals("业务员")) {
            btnChoseOrder.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view made in onCreate may still be attached to a previous container. It is detached
        // first, since adding a child that already has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) fragmentSaleView.getParent();
        if (parent != null) {
            parent.removeView(fragmentSaleView);
        }
        return fragmentSaleView;
    }

    @Override
    public void onDestroy() {
        // The current cursor and the DatabaseManager handle opened in onCreate are released here,
        // so db must not be used after this point.
        super.onDestroy();
        wareCursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    @Override
    public void onResume() {
        // Refreshing on every resume makes the list reflect tmp_possale after returning from any
        // screen launched above.
        new RefreshList().execute();
        super.onResume();
    }

    /**
     * 刷新列表异步任务
     */
    private class RefreshList extends
            AsyncTask<Void, Void, Cursor> {

        @Override
        protected Cursor doInBackground(Void... params) {
            // The query runs off the main thread, with the same bill types and the same default
            // order as onCreate's fill.
            return db.query("tmp_possale", null, "billtype in(?,?,?)",
                    new String[]{"0", "21", "23"}, null, null, null, null);
        }

        @Override
        protected void onPostExecute(Cursor result) {
            // The maps are rebuilt on the main thread, so `list` is never changed while the
            // item-click listener reads it.
            list.clear();
            while (result.moveToNext()) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("billtype",
                        "" + result.getInt(result.getColumnIndex("billtype")));
                map.put("warename",
                        ""
                                + result.getString(result
                                .getColumnIndex("warename")));
                map.put("warespec",
                        ""
                                + result.getString(result
                                .getColumnIndex("warespec")));
                map.put("smlsale",
                        ""
                                + result.getString(result
                                .getColumnIndex("smlsale")));
                map.put("descnum",
                        ""
                                + result.getString(result
                                .getColumnIndex("descnum")));

                map.put("totalsale",
                        ""
                                + result.getString(result
                                .getColumnIndex("totalsale")));
                map.put("wareid",
                        ""
                                + result.getString(result
                                .getColumnIndex("wareid")));
                map.put("warecode",
                        ""
                                + result.getString(result
                                .getColumnIndex("warecode")));
                map.put("warebarcode",
                        ""
                                + result.getString(result
                                .getColumnIndex("warebarcode")));
                map.put("fstpackgene",
                        ""
                                + result.getString(result
                                .getColumnIndex("fstpackgene")));
                map.put("sndpackgene",
                        ""
                                + result.getString(result
                                .getColumnIndex("sndpackgene")));
                map.put("fstsale",
                        ""
                                + result.getString(result
                                .getColumnIndex("fstsale")));
                map.put("fstnumber",
                        ""
                                + result.getString(result
                                .getColumnIndex("fstnumber")));
                map.put("memo",
                        ""
                                + result.getString(result
                                .getColumnIndex("DetailMemo")));
                // 配送订单
                map.put("chosebillno",
                        ""
                                + result.getString(result
                                .getColumnIndex("chosebillno")));
                map.put("wareunit",
                        ""
                                + result.getString(result
                                .getColumnIndex("wareunit")));
                map.put("fstunit",
                        ""
                                + result.getString(result
                                .getColumnIndex("fstunit")));
                map.put("sndunit",
                        ""
                                + result.getString(result
                                .getColumnIndex("sndunit")));
                map.put("fststocknum", ""
                        + result.getString(result
                        .getColumnIndex("fststocknum")));
                map.put("tmpid", result.getString(result
                        .getColumnIndex("_id")));

                list.add(map);
            }

            // 自定义显示方式
            SaleRtnWaresAdapter simpleAdapter = new SaleRtnWaresAdapter(
                    getActivity(), list);
            // 显示到listview
            lvSaleWares.setAdapter(simpleAdapter);
            // The previous cursor is closed and result takes its place; result is closed again
            // further down, after the total is read.
            wareCursor.close();
            wareCursor = result;
            // 计算生成的订单合计
            double totalValue = 0;
            // The mapping loop left the cursor past its end, hence moveToFirst before summing.
            // Example: totalsale values 10.5 and 3.25 give 13.75, which pubUtils.round shows to 2
            // places.
            int index = result.getColumnIndex("totalsale");
            if (result.getCount() > 0) {
                result.moveToFirst();
                totalValue = result
                        .getDouble(index);
                while (result.moveToNext()) {
                    totalValue += result.getDouble(index);
                }
            }


            // 焦点移动到ListView最后或当前位置
            if (currPosition == 0) {
                lvSaleWares.setSelection(lvSaleWares.getCount() - 1);
            } else {
                if (lvSaleWares.getCount() <= currPosition) {
                    lvSaleWares.setSelection(lvSaleWares.getCount() - 1);
                } else {
                    lvSaleWares.setSelection(currPosition);
                }
                currPosition = 0;
            }

            result.close();
            // The total is displayed only after the cursor is closed, because it has already been
            // summed into totalValue.
            saleTotalTextView.setText(String.valueOf(pubUtils.round(totalValue,
                    2)));
        }
    }

    /**
     * 接受数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null Intent (a cancelled screen) is ignored. The edit, choose and scan branches do
        // nothing with their results.
        if (intent == null) {// 取消退出
        } else {
            if (requestCode == EDIT_REQUESTCODE) {

            } else if (requestCode == CHOSE_REQUESTCODE) {// 选择商品返回

            } else if (requestCode == SCAN_REQUESTCODE) {// 扫描商品返回
                intent.getExtras();
            } else if (requestCode == SALEORDER_REQUESTCODE) {
                // The sale-order screen returns "billid" and "billno". They are stored in fields
                // because the worker thread and the insert step read them later.
                Bundle bundle = intent.getExtras();
                chosedBillID = bundle.getString("billid");
                chosedBillNO = bundle.getString("billno");
                // 导入商品信息
                this.impWaresTotmpPosSale();
            }
        }

    }

    /**
     * 导入商品信息
     */
    private void impWaresTotmpPosSale() {
        // The dialog is shown before the worker is queued, so the handler's cancel always has a
        // dialog to close.
        pd = new ProgressDialog(getActivity());
        pd.setTitle("获取单据商品");
        pd.setMessage("正在从服务器上获取数据，请稍候...");
        pd.show();

        ThreadPoolManager.getInstance().execute(new GetBillWaresThread());
    }

    /**
     * Runs on the ThreadPoolManager pool, and its only results are billWaresString and one message
     * 200 to `handler`.
     */
    class GetBillWaresThread implements Runnable {

        @Override
        public void run() {

            Message msg = handler.obtainMessage();

            String sql;
            // With no network, billWaresString is set to null, and the handler then clears the
            // list instead of inserting.
            if (NetworkUtils.getIsInterNet()) {
                // This is Oracle-style SQL. decode maps a null or 0 pack factor to 1, the (+)
                // outer join keeps detail lines that have no wareinfo match, and the lines are
                // ordered by row_id. insWareToLocalpossale reads the aliases as upper-case keys
                // such as WAREID and DETAILMEMO.
                sql = "select e.wareid as wareid,f.code as warecode,f.name as warename,f.basicspec as warespec,f.smallunit as wareunit,f.fstunit as fstunit,"
                        + "f.sndunit as sndunit,f.lowest_smlbatchprice as lowest_smlbatchprice,f.highest_smlbatchprice as highest_smlbatchprice, e.warebarcode as warebarcode,"
                        + "e.fstpackgene as fstpackgene,e.sndpackgene as sndpackgene,e.normal_smlsale "
                        + "as normalsmlsale, e.fstsale as fstsale,e.smlsale as smlsale,e.fstnumber as fstnumber,e.smlnumber as smlnumber,"
                        + "e.totalsale as totalsale, e.memo as detailmemo,e.descnum as descnum,e.row_id as row_id,e.buyerid as buyerid,e.billtype as billtype "
                        + "from  (select wareid,warebarcode,decode(fstpackgene,null,1,0,1,fstpackgene) as fstpackgene,decode(sndpackgene,null,1,0,1,sndpackgene) "
                        + "sndpackgene, NORMAL_SMLSALE,FSTSALE,SMLSALE,FSTNUMBER,SMLNUMBER,TOTALSALE,"
                        + "MEMO,DESCNUM,ROW_ID,billtype, (SELECT buyer FROM bill_saleorder_m WHERE id=" + chosedBillID + ") as buyerid "
                        + "from bill_saleorder_d " + " where id=" + chosedBillID + ") e,wareinfo f "
                        + " where e.wareid=f.id(+) " + " order by e.row_id ";
                // The query is sent as the "getTableContexts" call to the configured server URL,
                // and the reply text is kept for the handler.
                billWaresString = httpConn
                        .getHttpString("getTableContexts", sql,
                                publicValues.getSrvUrl());
            } else {
                billWaresString = null;
            }

            // Sent unconditionally, so the progress dialog is always cancelled, even when the
            // fetch is skipped.
            msg.what = 200;
            handler.sendMessage(msg);
        }
    }

    /**
     * 商品信息、业务员信息插入到SQLlite中
     */
    private boolean insWareToLocalpossale() {
        // Returns true only when the reply parses and its "ds" array has at least one element. A
        // JSONException, for example when "ds" is absent, is logged and yields false, so the
        // handler skips the refresh.
        boolean isFlag = false;
        ContentValues contentValues;
        try {
            JSONObject rows = new JSONObject(billWaresString);
            // 明细数据
            JSONArray dataJs = rows.getJSONArray("ds");
            int dataCount = dataJs.length();
            if (dataCount > 0) {
                // One ContentValues is reused for every row. Each iteration puts every key again,
                // so no value carries over from the previous line.
                contentValues = new ContentValues();
                for (int i = 0; i < dataCount; i++) {
                    contentValues.put("storehouseid",
                            publicValues.getLocalStoreID());
                    // optString returns "" for a key the server row lacks, so missing columns are
                    // stored as empty text rather than failing the import.
                    contentValues.put("buyer", dataJs.optJSONObject(i)
                            .optString("BUYERID"));
                    contentValues.put("customerid", ctmIDString);
                    contentValues.put("customername", ctmNameString);
                    contentValues.put("flowno", publicValues.getFlowNo());
                    contentValues.put("machineno",
                            publicValues.getTerminalNo());
                    contentValues.put("chosebillno", chosedBillNO);

                    contentValues.put("wareid", dataJs.optJSONObject(i)
                            .optString("WAREID"));
                    contentValues.put("warecode", dataJs.optJSONObject(i)
                            .optString("WARECODE"));
                    contentValues.put("warename", dataJs.optJSONObject(i)
                            .optString("WARENAME"));
                    contentValues.put("wareunit", dataJs.optJSONObject(i)
                            .optString("WAREUNIT"));
                    contentValues.put("warespec", dataJs.optJSONObject(i)
                            .optString("WARESPEC"));
                    contentValues.put("warebarcode", dataJs.optJSONObject(i)
                            .optString("WAREBARCODE"));
                    contentValues.put("fstpackgene", dataJs.optJSONObject(i)
                            .optString("FSTPACKGENE"));
                    contentValues.put("sndpackgene", dataJs.optJSONObject(i)
                            .optString("SNDPACKGENE"));
                    contentValues.put("fstsale", dataJs.optJSONObject(i)
                            .optString("FSTSALE"));
                    contentValues.put("smlsale", dataJs.optJSONObject(i)
                            .optString("SMLSALE"));
                    contentValues.put("fstnumber", dataJs.optJSONObject(i)
                            .optString("FSTNUMBER"));
                    contentValues.put("smlnumber", dataJs.optJSONObject(i)
                            .optString("SMLNUMBER"));
                    contentValues.put("totalsale", dataJs.optJSONObject(i)
                            .optString("TOTALSALE"));
                    contentValues.put("descnum", dataJs.optJSONObject(i)
                            .optString("DESCNUM"));
                    // The server's bill type is stored as given, and RefreshList shows only rows
                    // whose type is 0, 21 or 23.
                    contentValues.put("billtype", dataJs.optJSONObject(i)
                            .optString("BILLTYPE"));
                    contentValues.put("normalsmlsale", dataJs.optJSONObject(i)
                            .optString("NORMALSMLSALE"));
                    contentValues.put("detailmemo", dataJs.optJSONObject(i)
                            .optString("DETAILMEMO"));
                    contentValues.put("fstunit", dataJs.optJSONObject(i)
                            .optString("FSTUNIT"));
                    contentValues.put("sndunit", dataJs.optJSONObject(i)
                            .optString("SNDUNIT"));
                    contentValues.put("lowest_smlbatchprice",
                            dataJs.optJSONObject(i)
                                    .optString("LOWEST_SMLBATCHPRICE"));
                    contentValues.put("highest_smlbatchprice",
                            dataJs.optJSONObject(i)
                                    .optString("HIGHEST_SMLBATCHPRICE"));
                    db.insert("tmp_possale", null, contentValues);
                }
                // Set after the loop, so true means every line was passed to insert.
                isFlag = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isFlag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys are the ones onCreate reads back when savedInstanceState is present, so they
        // must stay in step with it.
        super.onSaveInstanceState(outState);
        outState.putString("ctmid", ctmIDString);
        outState.putString("ctmname", ctmNameString);
        outState.putInt("billtype", currBillType);
    }

}
