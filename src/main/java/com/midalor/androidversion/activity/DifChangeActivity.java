/*
 * Activity screen for swapping goods with one customer. It lists incoming rows (billtype 551) and
 * outgoing rows (billtype 552) from the temporary table tmp_possale and shows their sums. It also
 * opens chooser or editor screens that work on those rows. onCreate reads the customer from the
 * launching Intent and wires the views; initData runs then and again on every onResume,
 * re-querying both sets and rebuilding the lists and totals. The two cursors stay open between
 * refreshes so item clicks can read full rows. Save only requires at least one row of each type
 * for the customer, while back asks before deleting rows of both types.
 */
package com.midalor.androidversion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.ChoseWaresActivity;
import com.midalor.androidversion.ChoseWaresActivity2;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.EditWare2;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.SaleRtnWaresAdapter;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商品销售 异品换货
 */
public class DifChangeActivity extends Activity {

    /**
     * Database handle from DatabaseManager, opened in onCreate and released through closeDatabase
     * in onDestroy; used for the list queries and for the delete in closeWindow.
     */
    private SQLiteDatabase db;
    /**
     * Ordering value taken from the launching Intent (default 0) and forwarded unchanged to every
     * chooser and editor screen started here.
     */
    private int saleorder = 0;
    /**
     * Static, so the latest sums are shared by all instances of this class; initData overwrites
     * both on every refresh.
     */
    public static double inTotalMoney, outTotalMoney;

    private ListView lvInWares; // 换入商品
    private ListView lvOutWares; // 换出商品
    private TextView inTotalTextView; // 合计金额
    private TextView outTotalTextView; // 合计金额
    private TextView addin; // 添加
    private TextView addout; // 添加

    private Button btnBack; // 返回
    private Button btnSave; // 保存
    private TextView tvTitle; // 标题

    /**
     * Kept open after the lists are built, because the click handlers move them to the clicked
     * position to read columns the list maps do not hold, such as pack factors, units and price
     * limits.
     */
    private Cursor wareinCursor, wareoutCursor;

    /**
     * Row maps for the adapters, rebuilt from the cursors on each initData; map i matches cursor
     * position i because both are filled in the same pass over the same query.
     */
    ArrayList<HashMap<String, String>> listin = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> listout = new ArrayList<HashMap<String, String>>();

    /**
     * Customer id and name from the launching Intent; every query, count and chooser Intent here
     * uses the id, and both go to the editor screens.
     */
    private String ctmIDString;
    private String ctmNameString;

    /**
     * Application object cast to CrashApplication; it supplies the edit type, the local store id
     * and the argument to the permission checks.
     */
    private CrashApplication publicValues;

    /**
     * Requests the custom title before setContentView, as Android requires window features to be
     * requested before content is set. Then it opens the database and runs initView before
     * initData, since initData needs db, the customer id and the list views to be set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 自定义标题
        setContentView(R.layout.changewares);
        // 因为标题自定义，设置的时候要放在setContentView之后
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);

        MobileApplication.getInstance().addActivity(this);
        publicValues = (CrashApplication) getApplication();
        db = DatabaseManager.getInstance().openDatabase();

        initView();
        initData();
    }

    /**
     * Reloads both ware sets for the current customer. It is called from onCreate and again from
     * onResume, so on first start it runs twice; the old cursors are closed first so each run
     * leaves only the two new ones open. Any exception is printed and the remaining steps are
     * skipped, so lists or totals can stay as they were.
     */
    @SuppressLint("SetTextI18n")
    private void initData() {
        try {
            // 重新查询前关闭旧的游标
            if (wareinCursor != null) {
                wareinCursor.close();
            }
            if (wareoutCursor != null) {
                wareoutCursor.close();
            }
            // Incoming rows have billtype 551 and outgoing rows 552, both limited to this
            // customer; no ORDER BY is given, so rows keep the table's natural order.
            wareinCursor = db.query("tmp_possale", null, "billtype = ? and customerid = ?", new String[]{"551", ctmIDString}, null, null, null, null);
            wareoutCursor = db.query("tmp_possale", null, "billtype = ? and customerid = ?", new String[]{"552", ctmIDString}, null, null, null, null);
            if (listin != null) {
                listin.clear();
            }
            // Numbers are turned into text by string concatenation, e.g. a smlsale of 12.5 becomes
            // "12.5" and billtype 551 becomes "551".
            while (wareinCursor.moveToNext()) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("billtype", wareinCursor.getInt(wareinCursor.getColumnIndex("billtype")) + "");
                map.put("warename", wareinCursor.getString(wareinCursor.getColumnIndex("warename")));
                map.put("warespec", wareinCursor.getString(wareinCursor.getColumnIndex("warespec")));
                map.put("smlsale", wareinCursor.getDouble(wareinCursor.getColumnIndex("smlsale")) + "");
                map.put("descnum", wareinCursor.getString(wareinCursor.getColumnIndex("descnum")));
                map.put("totalsale", wareinCursor.getDouble(wareinCursor.getColumnIndex("totalsale")) + "");
                map.put("wareid", wareinCursor.getString(wareinCursor.getColumnIndex("wareid")));
                map.put("warebarcode", wareinCursor.getString(wareinCursor.getColumnIndex("warebarcode")));
                map.put("productdate", wareinCursor.getString(wareinCursor.getColumnIndex("productdate")));
                map.put("_id", wareinCursor.getString(wareinCursor.getColumnIndex("_id")));
                listin.add(map);
            }

            if (listout != null) {
                listout.clear();
            }
            while (wareoutCursor.moveToNext()) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("billtype", wareoutCursor.getInt(wareoutCursor.getColumnIndex("billtype")) + "");
                map.put("warename", wareoutCursor.getString(wareoutCursor.getColumnIndex("warename")));
                map.put("warespec", wareoutCursor.getString(wareoutCursor.getColumnIndex("warespec")));
                map.put("smlsale", wareoutCursor.getDouble(wareoutCursor.getColumnIndex("smlsale")) + "");
                map.put("descnum", wareoutCursor.getString(wareoutCursor.getColumnIndex("descnum")));
                map.put("totalsale", wareoutCursor.getDouble(wareoutCursor.getColumnIndex("totalsale")) + "");
                map.put("wareid", wareoutCursor.getString(wareoutCursor.getColumnIndex("wareid")));
                map.put("warebarcode", wareoutCursor.getString(wareoutCursor.getColumnIndex("warebarcode")));
                map.put("productdate", wareoutCursor.getString(wareoutCursor.getColumnIndex("productdate")));
                map.put("_id", wareoutCursor.getString(wareoutCursor.getColumnIndex("_id")));
                listout.add(map);
            }

            // A new adapter is made on each refresh instead of updating the old one, so rows
            // changed on other screens show once this screen resumes.
            SaleRtnWaresAdapter inAdapter = new SaleRtnWaresAdapter(getApplicationContext(), listin);
            lvInWares.setAdapter(inAdapter);
            lvInWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long Id) {
                    Intent intent = new Intent();
                    // Permission "158" together with edit type 2 opens EditRepeatWareActivity;
                    // every other combination opens EditWare2.
                    if (pubUtils.getPermission(getApplicationContext(), "158", publicValues) && publicValues.getEditWareType() == 2) {
                        intent.setClass(getApplicationContext(), EditRepeatWareActivity.class);
                    } else {
                        intent.setClass(getApplicationContext(), EditWare2.class);
                    }
                    // The list position is used as the cursor position; this holds because the
                    // list and this cursor are rebuilt together in the same initData run.
                    wareinCursor.moveToPosition(position);
                    intentToEditware(intent, wareinCursor);
                }
            });

            SaleRtnWaresAdapter outAdapter = new SaleRtnWaresAdapter(getApplicationContext(), listout);
            lvOutWares.setAdapter(outAdapter);
            lvOutWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long Id) {
                    Intent intent = new Intent();
                    if (pubUtils.getPermission(getApplicationContext(), "158", publicValues) && publicValues.getEditWareType() == 2) {
                        intent.setClass(getApplicationContext(), EditRepeatWareActivity.class);
                    } else {
                        intent.setClass(getApplicationContext(), EditWare2.class);
                    }
                    wareoutCursor.moveToPosition(position);
                    intentToEditware(intent, wareoutCursor);
                }
            });

            // Sums totalsale in SQL, and ifnull turns the NULL sum of an empty set into 0, so with
            // no incoming rows the label reads "合计:0.0" since inTotalMoney is a double.
            inTotalMoney = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "tmp_possale", "ifnull(sum(totalsale),0)",
                    "billtype = ? and customerid = ?", new String[]{"551", ctmIDString});
            inTotalTextView.setText("合计:" + inTotalMoney);

            outTotalMoney = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "tmp_possale", "ifnull(sum(totalsale),0)",
                    "billtype = ? and customerid = ?", new String[]{"552", ctmIDString});
            outTotalTextView.setText("合计:" + outTotalMoney);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the row at the cursor's current position into extras and starts the given editor, so
     * callers must position the cursor first. isNew false together with _id marks the edit of an
     * existing row, and the customer and saleorder are passed along.
     */
    private void intentToEditware(Intent intent, Cursor cursor) {
        intent.putExtra("billtype", cursor.getInt(cursor.getColumnIndex("billtype")));
        intent.putExtra("wareid", cursor.getString(cursor.getColumnIndex("wareid")));
        intent.putExtra("isNew", false);
        intent.putExtra("_id", cursor.getString(cursor.getColumnIndex("_id")));
        intent.putExtra("warecode", cursor.getString(cursor.getColumnIndex("warecode")));
        intent.putExtra("warebarcode", cursor.getString(cursor.getColumnIndex("warebarcode")));
        intent.putExtra("warename", cursor.getString(cursor.getColumnIndex("warename")));
        intent.putExtra("warespec", cursor.getString(cursor.getColumnIndex("warespec")));
        // Pack factors and small-unit prices pass through pubUtils.round with 4 digits, while
        // fstsale and totalsale use 2.
        intent.putExtra("fstpackgene", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstpackgene")), 4));
        intent.putExtra("sndpackgene", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("sndpackgene")), 4));
        intent.putExtra("fstsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("fstsale")), 2));
        intent.putExtra("smlsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("smlsale")), 4));
        intent.putExtra("fstnumber", cursor.getString(cursor.getColumnIndex("fstnumber")));
        intent.putExtra("totalsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("totalsale")), 2));

        // A null or empty memo or chosen bill number becomes "", so the editor receives a non-null
        // string for both.
        String DetailMemo = (TextUtils.isEmpty(cursor.getString(cursor
                .getColumnIndex("DetailMemo"))) ? ""
                : cursor.getString(cursor.getColumnIndex("DetailMemo")));
        String chosebillno = (TextUtils.isEmpty(cursor.getString(cursor
                .getColumnIndex("chosebillno"))) ? ""
                : cursor.getString(cursor.getColumnIndex("chosebillno")));

        // The row's wareunit column is sent under the key smlunit, and
        // lowest_/highest_smlbatchprice are sent as the low_/high_saleprice strings.
        intent.putExtra("smlunit", cursor.getString(cursor.getColumnIndex("wareunit")));
        intent.putExtra("fstunit", cursor.getString(cursor.getColumnIndex("fstunit")));
        intent.putExtra("sndunit", cursor.getString(cursor.getColumnIndex("sndunit")));
        intent.putExtra("ctmid", ctmIDString);
        intent.putExtra("ctmname", ctmNameString);
        intent.putExtra("low_saleprice", cursor.getString(cursor.getColumnIndex("lowest_smlbatchprice")));
        intent.putExtra("high_saleprice", cursor.getString(cursor.getColumnIndex("highest_smlbatchprice")));
        intent.putExtra("normalsmlsale", pubUtils.round(cursor.getDouble(cursor.getColumnIndex("normalsmlsale")), 4));
        // stocknum comes from fststocknum, with null or empty replaced by "".
        intent.putExtra("stocknum", (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("fststocknum"))) ? cursor
                .getString(cursor.getColumnIndex("fststocknum")) : ""));
        // The same fixed gift quantity string is sent for every row.
        intent.putExtra("giftfstnumber", "0.0.0");
        intent.putExtra("detailmemo", DetailMemo);
        intent.putExtra("chosebillno", chosebillno);
        intent.putExtra("productdate", cursor.getString(cursor.getColumnIndex("productdate")));
        intent.putExtra("saleorder", saleorder); // 排序属性

        startActivity(intent);
    }

    /**
     * Reads the customer id, name and saleorder from the launching Intent before anything else,
     * since initData and every listener use them. It then finds the views and attaches the click
     * listeners.
     */
    private void initView() {
        Intent intent = this.getIntent();
        ctmIDString = intent.getStringExtra("ctmid");
        ctmNameString = intent.getStringExtra("ctmname");
        saleorder = intent.getIntExtra("saleorder", 0); // 排序属性

        tvTitle = (TextView) this.findViewById(R.id.header_text);
        btnBack = (Button) this.findViewById(R.id.header_left_tv);
        btnSave = (Button) this.findViewById(R.id.header_right_tv);

        tvTitle.setText("异品换货");

        lvInWares = (ListView) this.findViewById(R.id.lv_changein);
        lvOutWares = (ListView) this.findViewById(R.id.lv_changeout);

        inTotalTextView = (TextView) this.findViewById(R.id.tv_tmin);
        outTotalTextView = (TextView) this.findViewById(R.id.tv_tmout);
        addin = (TextView) this.findViewById(R.id.tv_addin);
        addout = (TextView) this.findViewById(R.id.tv_addout);

        addin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Permission "158" together with edit type 2 picks the repeat chooser. Otherwise
                // type 0 gives ChoseWaresActivity2, type 1 gives ChoseWaresActivity2 too, and anything
                // else gives ChoseWaresActivity. For example, type 2 without the permission falls
                // through to ChoseWaresActivity.
                if (pubUtils.getPermission(getApplicationContext(), "158", publicValues) && publicValues.getEditWareType() == 2) {
                    intent.setClass(getApplicationContext(), RepeatChoseWareActivity.class);
                } else if (publicValues.getEditWareType() == 0) {
                    intent.setClass(getApplicationContext(), ChoseWaresActivity2.class);
                } else if (publicValues.getEditWareType() == 1) {
                    intent.setClass(getApplicationContext(), ChoseWaresActivity2.class);
                } else {
                    intent.setClass(getApplicationContext(), ChoseWaresActivity.class);
                }
                // billtype tells the chooser which side the picked wares go to (551 incoming
                // here); billtype1 is sent as 88 by both add buttons.
                intent.putExtra("billtype", 551);
                intent.putExtra("billtype1", 88);
                intent.putExtra("ctmid", ctmIDString);
                intent.putExtra("ctmname", ctmNameString);
                // The local store id is converted to text by concatenation before being sent.
                intent.putExtra("storehouseid", publicValues.getLocalStoreID() + "");
                intent.putExtra("saleorder", saleorder); // 排序属性

                startActivity(intent);
            }
        });

        // Picks the chooser the same way as the incoming button; the only difference is billtype
        // 552, so picked wares land on the outgoing side.
        addout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (pubUtils.getPermission(getApplicationContext(), "158", publicValues) && publicValues.getEditWareType() == 2) {
                    intent.setClass(getApplicationContext(), RepeatChoseWareActivity.class);
                } else if (publicValues.getEditWareType() == 0) {
                    intent.setClass(getApplicationContext(), ChoseWaresActivity2.class);
                } else if (publicValues.getEditWareType() == 1) {
                    intent.setClass(getApplicationContext(), ChoseWaresActivity2.class);
                } else {
                    intent.setClass(getApplicationContext(), ChoseWaresActivity.class);
                }
                intent.putExtra("billtype", 552);
                intent.putExtra("billtype1", 88);
                intent.putExtra("ctmid", ctmIDString);
                intent.putExtra("ctmname", ctmNameString);
                intent.putExtra("saleorder", saleorder); // 排序属性
                intent.putExtra("storehouseid", publicValues.getLocalStoreID() + "");

                startActivity(intent);
            }
        });

        // The header back button and the back key both go through closeWindow.
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeWindow();
            }
        });

        // Nothing is written here: the screen finishes only when the customer has at least one row
        // of each type, and the rows stay in tmp_possale.
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The outgoing list is checked before the incoming one, so when both are empty the
                // outgoing message is shown. Both counts filter on billtype and the current customer.
                int cn = pubUtils.sltGetFieldAsInteger(getApplicationContext(),
                        "tmp_possale", "ifnull(count(*),0)", "billtype = 552 and customerid = ?",
                        new String[]{ctmIDString});

                if (cn == 0) {
                    ToastUtil.showLong(getApplicationContext(), "还未添加换出商品");
                    return;
                }

                cn = pubUtils.sltGetFieldAsInteger(getApplicationContext(),
                        "tmp_possale", "ifnull(count(*),0)", "billtype = 551 and customerid = ?",
                        new String[]{ctmIDString});
                if (cn == 0) {
                    ToastUtil.showLong(getApplicationContext(), "还未添加换入商品");
                    return;
                }

                // Both counts are non-zero, so the screen closes with the rows kept; onDestroy
                // then closes the cursors and the database.
                finish();
            }
        });

    }

    // 退出窗口，有已录入商品时询问并清除
    private void closeWindow() {
        // Bind values 551 and 552 for the in(?,?) filter; the same array is reused by the delete,
        // so the count and the delete cover the same billtypes.
        final String[] arg = new String[2];
        arg[0] = String.valueOf(551);
        arg[1] = "552";

        // Unlike the list queries, this count and the later delete have no customerid filter, so
        // rows of both types for any customer are counted and removed.
        int cnt = pubUtils
                .sltGetFieldAsInteger(getApplicationContext(), "tmp_possale",
                        "ifnull(count(*),0)", "billtype in(?,?)", arg);
        // With rows present, a dialog asks first; cancel only closes the dialog and keeps the rows
        // and the screen.
        if (cnt > 0) {
            // 有商品要清除，提示是否退出。
            AlertDialog dlgBuilder = new AlertDialog.Builder(DifChangeActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
            dlgBuilder.setTitle("询问");
            dlgBuilder.setMessage("退出将清除已录入商品，是否退出？");
            dlgBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    return;
                }
            });
            dlgBuilder.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Confirm deletes the rows of both types before finishing the screen.
                    db.delete("tmp_possale", "billtype in(?,?)", arg);
                    Intent intent = new Intent();
                    intent.putExtra("costname", "");
                    intent.putExtra("rtntype", "good");
                    finish();
                }
            });
            dlgBuilder.show();
        } else {
            // With no rows of either type, the screen finishes at once without a dialog.
            Intent intent = new Intent();
            intent.putExtra("costname", "");
            intent.putExtra("rtntype", "good");
            finish();
        }

    }

    /**
     * Closes both cursors, then calls closeDatabase on DatabaseManager to pair with the
     * openDatabase call in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (wareinCursor != null) {
            wareinCursor.close();
        }
        if (wareoutCursor != null) {
            wareoutCursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Refreshes from the table each time the screen comes back to the front, which is how rows
     * added or edited by the chooser and editor screens appear here.
     */
    @Override
    public void onResume() {
        initData();
        super.onResume();
    }

    /**
     * The back key takes the same path as the header back button, so leaving with rows of either
     * type entered asks first.
     */
    @Override
    public void onBackPressed() {
        closeWindow();
    }

}
