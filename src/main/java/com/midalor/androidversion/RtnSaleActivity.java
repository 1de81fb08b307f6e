/*
 * Runs the sales-return screen: returned items are kept in the local SQLite table tmp_possale, and
 * the list shows only rows whose billtype is 1 or 12. The picker, scanner and edit screens it
 * starts all receive billtype 1, and onResume reloads the list through RefreshList whenever the
 * user comes back. Saving goes from checkStock to payMoney, then either to SalePay2Activity or to
 * savedata, which writes the bill locally and uploads it on a pool thread. The result of the
 * upload comes back to the main thread through handler, which clears the tmp_possale_* tables. The
 * database handle opened in onCreate is shared by every step and is released in onDestroy.
 */
package com.midalor.androidversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.activity.EditRepeatWareActivity;
import com.midalor.androidversion.activity.RepeatChoseWareActivity;
import com.midalor.androidversion.activity.ScannerEditWareActivity;
import com.midalor.androidversion.activity.ZxingScannerEditActivity;
import com.midalor.androidversion.utils.BillUtils;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.DecideUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class RtnSaleActivity extends Activity {
    /**
     * Static reference to the current screen, set in onCreate so other code can reach it; nothing
     * here clears it, so it keeps the last instance created.
     */
    public static Activity activityRtnSale;
    private TextView parentSaveTextView;
    private TextView tvAddWare;
    private ListView lvSaleRtnWares;
    private Button saveButton;
    private Button backButton;
    private Button scanCodeButton;
    private Button choseWaresButton;
    private TextView saleRtnTotalTextView;
    private CrashApplication publicValues;
    /**
     * Opened in onCreate and released in onDestroy; every query and delete on this screen goes
     * through it, including the ones run on the upload worker thread.
     */
    private SQLiteDatabase db;
    /**
     * Holds the cursor filled by initView; each RefreshList run closes it and stores its own
     * cursor here instead.
     */
    private Cursor wareCursor;
    /**
     * Written by UpDataToServerThread on a pool thread and read by handler on the main thread; it
     * is either "OK", "ERRO" or a colon-separated reply whose first part is a code.
     */
    private String upDataRtnString = "";

    private String ChoseWareStockNum;
    private String choseWareIDString = "";
    private String rtnActivityNameString = "";
    private String tag = "RtnSaleActivity";
    private String currMobilecode = "";
    /**
     * Row last tapped in the list; RefreshList uses it to restore the scroll position after
     * returning from the edit screen, then resets it to 0.
     */
    private int currPosition = 0;
    /**
     * Taken from the "style" extra and passed on unchanged to every screen this one starts.
     */
    private int style = 0;
    private int currBillType;
    private ProgressDialog pd;
    /**
     * One map per return row, with keys billtype, warename, warespec, smlsale, descnum, totalsale,
     * wareid and tmpid; its indexes match the ListView positions, so an item click reads the row
     * by position.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private String ctmDebtString;
    private String ctmIDString;
    private String ctmNameString;
    private Double ctmAdv;
    /**
     * Sum of totalsale over billtype 12 rows, set in payMoney and sent both to savedata and to the
     * payment screen.
     */
    private Double totalSaleRtnAbvDouble = 0.00;
    private Double totalMoneyDouble;
    private Double totalSaleDouble;
    private Double totalSaleRtnDouble;
    private int isAdv = 0;// 是否选择了预存款
    /**
     * Parsed from the string extra "billid"; when it is above 0, leaving with entered items calls
     * BillUtils.reSaveBill with it, and it is also passed along when saving or paying.
     */
    private int billid = 0;
    private JSONArray saleJsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title feature has to be requested before setContentView, and its layout can
        // only be set with setFeatureInt afterwards, so these three calls must stay in this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_rtn_sale);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
        MobileApplication.getInstance().addActivity(this);
        publicValues = (CrashApplication) getApplication();
        // This open is paired with closeDatabase in onDestroy.
        db = DatabaseManager.getInstance().openDatabase();

        activityRtnSale = this;

        // 获取传递过来的数据
        getIntentData();
        initView();
        // Must follow initView, because it attaches listeners to saveButton, backButton and
        // tvAddWare, which initView looks up; in the other order these fields are still null.
        initListner();
    }

    private void initListner() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts every row in tmp_possale, whatever its billtype, so a bill with no rows
                // at all is refused with a toast before any stock check.
                int recordNum = pubUtils.sltGetFieldAsInteger(RtnSaleActivity.this, "tmp_possale", "ifnull(count(*),0)", null, null);// 临时表中记录数
                if (recordNum <= 0) {
                    Toast.makeText(RtnSaleActivity.this, "还没录入商品！", Toast.LENGTH_SHORT).show();
                } else {
                    // Goes on to payMoney only if no shortage dialog is shown.
                    checkStock();// 判断库存
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header back button and the hardware back key share this confirmation path.
                clearTmpPosSale();
            }
        });
        // This prompt is visible only while the list is empty, and it routes to the same picker as
        // choseWaresButton.
        tvAddWare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Choosing the picker: permission "158" together with edit type 2 opens
                // RepeatChoseWareActivity, edit types 0 and 1 open ChoseWaresActivity2, and
                // anything else opens ChoseWaresActivity. For example, edit type 2 without
                // permission "158" falls through to ChoseWaresActivity.
                if (pubUtils.getPermission(RtnSaleActivity.this, "158", publicValues) && publicValues.getEditWareType() == 2) {
                    intent.setClass(RtnSaleActivity.this, RepeatChoseWareActivity.class);
                } else {
                    if (publicValues.getEditWareType() == 0) {
                        intent.setClass(RtnSaleActivity.this, ChoseWaresActivity2.class);
                    } else if (publicValues.getEditWareType() == 1) {
                        intent.setClass(RtnSaleActivity.this, ChoseWaresActivity2.class);
                    } else {
                        intent.setClass(RtnSaleActivity.this, ChoseWaresActivity.class);
                    }
                }
                intent.putExtra("style", style);
                intent.putExtra("billtype", 1);//1 退货 ，0 卖出
                intent.putExtra("ctmid", ctmIDString);
                intent.putExtra("ctmname", ctmNameString);
                intent.putExtra("storehouseid", "" + publicValues.getLocalStoreID());
                intent.putExtra("chosebillno", "");
                startActivity(intent);
            }
        });
    }

    /**
     * Leaves the screen. If tmp_possale has rows, the user must confirm first, because confirming
     * deletes them; with no rows it finishes at once.
     */
    protected void clearTmpPosSale() {
        int recordNum = pubUtils.sltGetFieldAsInteger(RtnSaleActivity.this, "tmp_possale", "ifnull(count(*),0)", null, null);// 临时表中记录数
        if (recordNum > 0) {
            // 询问后返回主页面
            final AlertDialog delAlertDialog = new AlertDialog.Builder(RtnSaleActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
            delAlertDialog.setTitle("询问");
            delAlertDialog.setMessage("退出将清除已录入商品，是否退出？");

            // The cancel button does nothing extra; the dialog closes and the entered items stay.
            delAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            delAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removes rows of every billtype, not only returns, and this happens before
                    // the bill is re-saved.
                    db.delete("tmp_possale", null, null);
                    if (billid > 0) {
                        BillUtils.reSaveBill(billid, getApplicationContext());
                    }
                    finish();
                }
            });
            delAlertDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Works out the bill totals from tmp_possale and then either opens the payment screen or saves
     * directly. For example, rows with billtype 0 totalsale 50, billtype 1 totalsale 30 and
     * billtype 12 totalsale 10 give totalMoney 50 - 30 - 10 = 10, totalSale 50, totalSaleRtn 30
     * and the billtype 12 total 10.
     */
    protected void payMoney() {

        totalSaleRtnAbvDouble = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "tmp_possale", "sum(totalsale)", "billtype = ?", new String[]{"12"});

        // 单据总金额，退货行按负数计算
        totalMoneyDouble = pubUtils.sltGetFieldAsDouble(this, "tmp_possale",
                "ifnull(sum(case when billtype=1 then -1*totalsale when billtype=2 then 0 when billtype=4 then -1*totalsale when " +
                        "billtype=12 then -1*totalsale when billtype=42 then 0 else totalsale end),0)", null, null);
        // 销售总金额
        totalSaleDouble = pubUtils.sltGetFieldAsDouble(this, "tmp_possale", "sum(totalsale)", "billtype = ?", new String[]{"0"});
        // 退货总金额
        totalSaleRtnDouble = pubUtils.sltGetFieldAsDouble(this, "tmp_possale", "sum(totalsale)", "billtype = ?", new String[]{"1"});

        // When receiving money is enabled, saving is left to the payment screen; otherwise the
        // total is saved as computed, and only intentToSalepay rounds it to two decimals.
        if (publicValues.getIsRcvMoney()) {
            intentToSalepay();
        } else {
            savedata(totalMoneyDouble);
        }
    }

    /**
     * Moves the tmp_possale rows into a saved bill through pubUtils.sqlite_tmp_possaleToPossale,
     * passing the billtype 21 total and the billtype 12 total both as numbers and as strings. A
     * result above 0 counts as success.
     */
    private void savedata(Double totalMoney) {
        double salePrefundTotalMoney = pubUtils.sltGetFieldAsDouble(this, "tmp_possale", "sum(totalsale)", "billtype = ?", new String[]{"21"

        });
        int saleID = 0;
        saleID = pubUtils.sqlite_tmp_possaleToPossale(getApplicationContext(), 0, 0, 0, 100, 101, 0.00, 0.00, 0.00, totalMoney, 0.00,
                ctmNameString, publicValues.getLocalStoreName(), publicValues.getBuyerName(), "",
                publicValues.getOperatorCode(), publicValues.getOperatorName(), publicValues.getTerminalNo(), publicValues.getOperatorID(),
                billid, "", "", salePrefundTotalMoney, totalSaleRtnAbvDouble, currMobilecode, null, "0",
                "0", "" + salePrefundTotalMoney, "0", "" + totalSaleRtnAbvDouble, publicValues.getLocalStoreID());
        if (saleID > 0) {
            Toast.makeText(RtnSaleActivity.this, "数据已保存到本地", Toast.LENGTH_SHORT).show();
            // The upload starts only after the local save succeeds; on failure an error dialog is
            // shown and nothing is uploaded.
            upDataToServer();
        } else {
            pubUtils.errDialog("保存数据失败！", RtnSaleActivity.this);
        }
    }

    /**
     * Builds the JSON of bills to send; if pubUtils.getSalesArray returns null, no dialog is shown
     * and nothing is uploaded.
     */
    private void upDataToServer() {
        saleJsonArray = pubUtils.getSalesArray(RtnSaleActivity.this, 0, 0);
        if (saleJsonArray != null) {
            pd = new ProgressDialog(RtnSaleActivity.this);
            pd.setTitle("上传数据");
            pd.setMessage("正在上传数据到服务器，请稍候...");
            // The progress dialog stays up until handler gets message 0 from the worker, which
            // every run of UpDataToServerThread sends.
            pd.show();
            ThreadPoolManager threadPoolManager = ThreadPoolManager.getInstance();
            threadPoolManager.execute(new UpDataToServerThread());
        }
    }

    /**
     * Created as a field initializer, so it is bound to the main thread's looper and handleMessage
     * runs there; this is what allows it to touch the dialog and show toasts. Only what 0 is acted
     * on.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {// 派发消息
            if (msg.what == 0) {
                pd.cancel();
                if ("OK".equals(upDataRtnString)) {
                    Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
                    // A full success empties all four upload tables.
                    db.delete("tmp_possale_m", null, null);
                    db.delete("tmp_possale_d", null, null);
                    db.delete("tmp_possale_pay", null, null);
                    db.delete("tmp_possale_pay1", null, null);
                } else {
                    // A reply such as "INSERR:x:5,7:3:2" gives the message "共上传3张单据，有2张失败!", keeps
                    // the rows with ids 5 and 7, and deletes every other row from the four tables.
                    // An INSERR reply with fewer than five parts throws an
                    // ArrayIndexOutOfBoundsException here.
                    String retcode[] = upDataRtnString.split("\\:");
                    String errmsg = "";
                    if ("INSERR".equals(retcode[0].toString())) {
                        errmsg = "共上传" + retcode[3].toString() + "张单据，有" + retcode[4].toString() + "张失败!";
                        // The ids are bound as arguments instead of being joined into the SQL; the
                        // master table is matched on _id and the other three on id.
                        String[] keepIds = splitIdList(retcode[2].toString());
                        String inClause = buildInPlaceholders(keepIds.length);
                        db.delete("tmp_possale_m", "_id not in (" + inClause + ")", keepIds);
                        db.delete("tmp_possale_d", "id not in (" + inClause + ")", keepIds);
                        db.delete("tmp_possale_pay", "id not in (" + inClause + ")", keepIds);
                        db.delete("tmp_possale_pay1", "id not in (" + inClause + ")", keepIds);
                    } else {
                        // Any other code, including "ERRO" from the worker, is shown in brackets,
                        // for example "上传数据失败(ERRO)!", and the tables are left untouched.
                        errmsg = "上传数据失败(" + retcode[0].toString() + ")!";
                    }
                    pubUtils.errDialog(errmsg, RtnSaleActivity.this);
                }
            }
        }
    };

    /**
     * Splits a comma-separated id list and trims each part, so " 5, 7" becomes ["5", "7"]; an
     * empty input gives one empty string.
     */
    private static String[] splitIdList(String idList) {
        String[] ids = idList.split(",");
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ids[i].trim();
        }
        return ids;
    }

    /**
     * Returns one "?" per id joined by commas, so 3 gives "?,?,?"; it must match the number of
     * arguments passed with it.
     */
    private static String buildInPlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * 完成销售并跳转到选择支付方式页面
     */
    private void intentToSalepay() {
        // Rounds to two decimals, so 10.005 or 9.996 arrives as about 10.0. billtype 0 and _id 0
        // tell the payment screen that this is a new record.
        totalMoneyDouble = pubUtils.round(totalMoneyDouble, 2);
        Intent intent = new Intent();
        intent.setClass(RtnSaleActivity.this, SalePay2Activity.class);
        intent.putExtra("billtype", 0);
        intent.putExtra("billmoney", totalMoneyDouble);
        intent.putExtra("activity", "RtnSaleActivity");
        intent.putExtra("advcharge", totalSaleRtnAbvDouble);//零售退货消除预存款
        intent.putExtra("SaleMoney", totalSaleDouble);//零售出金额
        intent.putExtra("SaleRtnMoney", totalSaleRtnDouble);//零售退货金额
        intent.putExtra("adv", ctmAdv);
        // The customer id is sent as an int parsed from the string taken out of "ctminfo".
        intent.putExtra("customerid", pubUtils.getInt(ctmIDString));
        intent.putExtra("customername", ctmNameString);
        intent.putExtra("storename", publicValues.getLocalStoreName());
        intent.putExtra("buyername", publicValues.getBuyerName());
        intent.putExtra("mobilecode", currMobilecode);
        intent.putExtra("_id", 0);// 传0表示是新增记录
        intent.putExtra("billmemo", "");
        intent.putExtra("billid", billid);
        intent.putExtra("billno", "");
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is acted on, so holding the key does not stack
        // dialogs. Back is always reported as handled; other keys reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            clearTmpPosSale();
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 检查库存是否足够，足够则进入结算
     */
    private void checkStock() {
        Cursor checkCursor = null;
        if (!pubUtils.getPermission(RtnSaleActivity.this, "157", publicValues)) {// 有库存控制
            try {
                // The inner query sums smlnumber per ware, with billtypes 1 and 12 counted as
                // negative, and joins it to the stock summed over warebatchtime, where negative
                // stock counts as 0. It then splits each quantity into first-unit, second-unit and
                // small-unit counts. For example, usednum 25 with fstpackgene 12 and sndpackgene 1
                // gives 2 first units, no second units and 1 small unit, shown as 2, fstunit, '零',
                // 1, smallunit. Only rows where usednum exceeds stocknum come back.
                checkCursor = db.rawQuery(
                        "select wareid,warename," +
                                "case when usednum=0 then '0' " +
                                "else ''||" +
                                "case when fstnum<>0 then fstnum||fstunit else '' end " +
                                "||case when sndnum<>0 then case when round(sndnum,1)=sndnum then abs(sndnum) else abs(round(sndnum,1)) end||sndunit else '' end " +
                                "||case when (fstnum<>0 or sndnum<>0) and (smlnum<>0) then '零' else '' end " +
                                "||case when smlnum<>0 then case when round(smlnum,1)=smlnum then abs(smlnum) else abs(round(smlnum,1)) end||smallunit else '' end end as packgene_num, " +
                                "case when stocknum=0 then '0' else ''||" +
                                "case when fstnum1<>0 then fstnum1||fstunit else '' end " +
                                "||case when sndnum1<>0 then case when round(sndnum1,1)=sndnum1 then abs(sndnum1) else abs(round(sndnum1,1)) end||sndunit else '' end " +
                                "||case when (fstnum1<>0 or sndnum1<>0) and (smlnum1<>0) then '零' else '' end " +
                                "||case when smlnum1<>0 then case when round(smlnum1,1)=smlnum1 then abs(smlnum1) else abs(round(smlnum1,1)) end||smallunit else '' end end as packgene_num1, " +
                                "usednum,stocknum " +
                                "from  " +
                                "(select wareid,warename,fstunit,sndunit,smallunit,fstpackgene,sndpackgene,ifnull(usednum,0) as usednum," +
                                "case when ifnull(stocknum,0)<0 then 0 else ifnull(stocknum,0) end as stocknum , " +
                                "case when fstpackgene=1 then 0 else usednum/fstpackgene end fstnum," +
                                "case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum, " +
                                "usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene- (case when sndpackgene=1 then 0 else (usednum-(case when fstpackgene=1 then 0 else usednum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum, " +
                                "case when fstpackgene=1 then 0 else stocknum/fstpackgene end fstnum1," +
                                "case when sndpackgene=1 then 0 else (stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene)/sndpackgene end sndnum1, " +
                                "stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene- (case when sndpackgene=1 then 0 else (stocknum-(case when fstpackgene=1 then 0 else stocknum/fstpackgene end)*fstpackgene)/sndpackgene end)*sndpackgene as smlnum1 " +
                                "from  " +
                                "(select wareid,warename,fstunit,sndunit,wareunit as smallunit,fstpackgene,sndpackgene,sum(case when billtype in(1,12) then -1  else 1 end *smlnumber) as usednum from tmp_possale group by wareid) e " +
                                "left join (select wareid id,sum(stock_num) as stocknum from warebatchtime group by id) f " +
                                " on e.wareid=f.id) where " +
                                "usednum>stocknum", null);
                // Each shortage line reads: ware name, the needed quantity, and the available
                // stock in brackets.
                if (checkCursor.getCount() > 0) {
                    StringBuffer stb = new StringBuffer();
                    while (checkCursor.moveToNext()) {
                        stb.append(checkCursor.getString(1));
                        stb.append("  ");
                        stb.append(checkCursor.getString(checkCursor.getColumnIndex("packgene_num")));
                        stb.append("(");
                        stb.append(checkCursor.getString(checkCursor.getColumnIndex("packgene_num1")));
                        stb.append(")");
                        stb.append("\n");
                    }
                    AlertDialog.Builder alert = new AlertDialog.Builder(RtnSaleActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("以下商品库存不足:").setMessage(stb).setPositiveButton("确定", null);
                    alert.show();
                    // Returning here means payMoney is not reached, so nothing is saved until the
                    // quantities are changed.
                    return;
                }
            } catch (Exception e) {
                // 查询失败时不拦截，继续结算
            } finally {
                if (checkCursor != null) {
                    checkCursor.close();
                    checkCursor = null;
                }
            }
        }
        // Reached when permission "157" is held, when no ware is short, or when the query failed.
        payMoney();
    }

    /**
     * 初始化进入页面之前的项
     */
    private void initView() {
        // Looks up the header and body views, wires the scan, pick and row-click actions, and
        // fills the list once from tmp_possale.
        TextView headerTextView = (TextView) findViewById(R.id.header_text);
        headerTextView.setText("销售退货");
        tvAddWare = (TextView) findViewById(R.id.tvadd);
        saveButton = (Button) findViewById(R.id.header_right_tv);
        backButton = (Button) findViewById(R.id.header_left_tv);
        saleRtnTotalTextView = (TextView) findViewById(R.id.tvSaleRtnTotal);
        scanCodeButton = (Button) findViewById(R.id.btnScancode);
        scanCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On phones the camera is checked first. Scanner code 0 opens
                // ScannerEditWareActivity, any other value opens ZxingScannerEditActivity, and
                // other device types open PdaEditWareActivity. Every one of them gets billtype 1
                // and edit true.
                if (publicValues.getSheBeiType().equals("手机")) {
                    if (DecideUtils.isCameraUseable(getApplicationContext()) == false) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(RtnSaleActivity.this);
                        dialog.setTitle("温馨提示!");
                        dialog.setMessage("没有拍照权限，无法调用摄像头!");
                        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        Dialog d = dialog.create();
                        d.show();
                        return;
                    } else {
                        Intent intent = new Intent();
                        if (publicValues.getScannerCode() == 0) {
                            intent.setClass(getApplicationContext(), ScannerEditWareActivity.class);
                            intent.putExtra("billtype", 1); //1 退货 ，0 卖出
                            intent.putExtra("style", style);
                            intent.putExtra("edit", true);
                            intent.putExtra("ctmid", ctmIDString);
                            intent.putExtra("ctmname", ctmNameString);
                            intent.putExtra("chosebillno", "");
                            startActivity(intent);

                        } else {
                            intent.setClass(getApplicationContext(), ZxingScannerEditActivity.class);
                            intent.putExtra("billtype", 1); //1 退货 ，0 卖出
                            intent.putExtra("style", style);
                            intent.putExtra("edit", true);
                            intent.putExtra("ctmid", ctmIDString);
                            intent.putExtra("ctmname", ctmNameString);
                            intent.putExtra("chosebillno", "");
                            startActivity(intent);
                        }
                    }
                } else {
                    Intent intent = new Intent(RtnSaleActivity.this, PdaEditWareActivity.class);
                    intent.putExtra("billtype", 1);//1 退货 ，0 卖出
                    intent.putExtra("style", style);
                    intent.putExtra("edit", true);
                    intent.putExtra("ctmid", ctmIDString);
                    intent.putExtra("ctmname", ctmNameString);
                    intent.putExtra("chosebillno", "");
                    startActivity(intent);
                }
            }
        });

        choseWaresButton = (Button) findViewById(R.id.btnChoseWares);
        choseWaresButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The same picker routing as tvAddWare.
                if (pubUtils.getPermission(RtnSaleActivity.this, "158", publicValues) && publicValues.getEditWareType() == 2) {
                    intent.setClass(RtnSaleActivity.this, RepeatChoseWareActivity.class);
                } else {
                    if (publicValues.getEditWareType() == 0) {
                        intent.setClass(RtnSaleActivity.this, ChoseWaresActivity2.class);
                    } else if (publicValues.getEditWareType() == 1) {
                        intent.setClass(RtnSaleActivity.this, ChoseWaresActivity2.class);
                    } else {
                        intent.setClass(RtnSaleActivity.this, ChoseWaresActivity.class);
                    }
                }
                intent.putExtra("style", style);
                intent.putExtra("billtype", 1);//1 退货 ，0 卖出
                intent.putExtra("ctmid", ctmIDString);
                intent.putExtra("ctmname", ctmNameString);
                intent.putExtra("storehouseid", "" + publicValues.getLocalStoreID());
                intent.putExtra("chosebillno", "");
                startActivity(intent);
            }
        });

        lvSaleRtnWares = (ListView) findViewById(R.id.lvSaleWares);
        lvSaleRtnWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Cursor currCursor;
                String wareid = list.get(position).get("wareid");
                // In repeat mode (permission "158" with edit type 2) only the tapped tmp row is
                // loaded. Otherwise every return row of the same ware is loaded, ordered by
                // smlsale descending, so the first row has the highest unit price.
                if (pubUtils.getPermission(RtnSaleActivity.this, "158", publicValues) && publicValues.getEditWareType() == 2) {
                    currCursor = db.query("tmp_possale", null, " _id = ?"
                            , new String[]{list.get(position).get("tmpid")}, null, null, "smlsale desc", null);
                } else {
                    currCursor = db.query("tmp_possale", null, " wareid=? and billtype in(?,?)", new String[]{"" + wareid, "1", "12"}, null, null,
                            "smlsale desc", null);
                }
                // Saved before starting the editor so RefreshList can scroll back to this row on
                // return.
                currPosition = position;
                if (currCursor.getCount() > 0) {
                    Intent intent = new Intent();
                    if (pubUtils.getPermission(RtnSaleActivity.this, "158", publicValues) && publicValues.getEditWareType() == 2) {
                        intent.setClass(RtnSaleActivity.this, EditRepeatWareActivity.class);
                    } else {
                        intent.setClass(RtnSaleActivity.this, EditWare2.class);
                    }
                    intent.putExtra("style", style);
                    String fstnumber = "";
                    String productdate = "";
                    String giftproduct = "";
                    String detailmemo = "";
                    while (currCursor.moveToNext()) {
                        if (currCursor.isFirst()) { // 只有第一条记录的非商品字段有效！
                            intent.putExtra("billtype", Integer.valueOf(currCursor.getString(currCursor.getColumnIndex("billtype"))));
                            intent.putExtra("wareid", currCursor.getString(currCursor.getColumnIndex("wareid")));
                            intent.putExtra("warecode", currCursor.getString(currCursor.getColumnIndex("warecode")));
                            intent.putExtra("warebarcode", currCursor.getString(currCursor.getColumnIndex("warebarcode")));
                            intent.putExtra("warename", currCursor.getString(currCursor.getColumnIndex("warename")));
                            intent.putExtra("warespec", currCursor.getString(currCursor.getColumnIndex("warespec")));
                            intent.putExtra("fstpackgene", pubUtils.round(currCursor.getDouble(currCursor.getColumnIndex("fstpackgene")), 4));
                            intent.putExtra("sndpackgene", pubUtils.round(currCursor.getDouble(currCursor.getColumnIndex("sndpackgene")), 4));
                            intent.putExtra("fstsale", pubUtils.round(currCursor.getDouble(currCursor.getColumnIndex("fstsale")), 2));
                            intent.putExtra("smlsale", pubUtils.round(currCursor.getDouble(currCursor.getColumnIndex("smlsale")), 4));
                            // mark 0 marks an ordinary row, whose quantity and date go into
                            // fstnumber and productdate. Any other mark treats the first row as a
                            // gift: fstnumber is sent as "0.0.0" and its values go to the gift
                            // extras.
                            if (currCursor.getInt(currCursor.getColumnIndex("mark")) == 0) {
                                intent.putExtra("fstnumber", currCursor.getString(currCursor.getColumnIndex("fstnumber")));
                                productdate = currCursor.getString(currCursor.getColumnIndex("productdate"));
                            } else {
                                intent.putExtra("fstnumber", "0.0.0");
                                fstnumber = currCursor.getString(currCursor.getColumnIndex("fstnumber"));
                                giftproduct = currCursor.getString(currCursor.getColumnIndex("productdate"));
                            }
                            intent.putExtra("totalsale", pubUtils.round(currCursor.getDouble(currCursor.getColumnIndex("totalsale")), 2));
                            detailmemo = TextUtils.isEmpty(currCursor.getString(currCursor.getColumnIndex("DetailMemo"))) ? "" : currCursor.getString(currCursor.getColumnIndex("DetailMemo"));
                            intent.putExtra("smlunit", currCursor.getString(currCursor.getColumnIndex("wareunit")));
                            intent.putExtra("fstunit", currCursor.getString(currCursor.getColumnIndex("fstunit")));
                            intent.putExtra("sndunit", currCursor.getString(currCursor.getColumnIndex("sndunit")));
                            intent.putExtra("ctmid", ctmIDString);
                            intent.putExtra("ctmname", ctmNameString);
                            intent.putExtra("low_saleprice", currCursor.getString(currCursor.getColumnIndex("lowest_smlbatchprice")));
                            intent.putExtra("high_saleprice", currCursor.getString(currCursor.getColumnIndex("highest_smlbatchprice")));
                            intent.putExtra("stocknum", currCursor.getString(currCursor.getColumnIndex("fststocknum")));
                            intent.putExtra("chosebillno", currCursor.getString(currCursor.getColumnIndex("chosebillno")));
                            intent.putExtra("normalsmlsale", pubUtils.round(currCursor.getDouble(currCursor.getColumnIndex("normalsmlsale")), 4));
                            continue;
                        }//if(currCursor.isFirst())
                        // 后续记录为赠品行
                        fstnumber = currCursor.getString(currCursor.getColumnIndex("fstnumber"));
                        giftproduct = currCursor.getString(currCursor.getColumnIndex("productdate"));
                        if (TextUtils.isEmpty(detailmemo)) {
                            if (TextUtils.isEmpty(currCursor.getString(currCursor.getColumnIndex("DetailMemo")))) {
                                detailmemo = "";
                            } else {
                                detailmemo = currCursor.getString(currCursor.getColumnIndex("DetailMemo"));
                            }
                        }
                    }
                    // With no gift row, the gift quantity defaults to "0.0.0".
                    fstnumber = fstnumber.equals("") ? "0.0.0" : fstnumber;
                    intent.putExtra("productdate", productdate);
                    intent.putExtra("giftproduct", giftproduct);
                    intent.putExtra("giftfstnumber", fstnumber);
                    intent.putExtra("detailmemo", detailmemo);
                    intent.putExtra("isNew", false);
                    intent.putExtra("_id", list.get(position).get("tmpid"));
                    startActivity(intent);
                }
                // Closed on both paths, including when no row matched and no editor was started.
                currCursor.close();
            }
        });

        // Initial fill of the list. onResume always follows onCreate and runs RefreshList, so the
        // list is built again right away; wareCursor stays open until that run closes it.
        wareCursor = db.query("tmp_possale", null, "billtype in(?,?)", new String[]{"1", "12"}, null, null, null, null);
        list.clear();
        while (wareCursor.moveToNext()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("billtype", "" + wareCursor.getInt(wareCursor.getColumnIndex("billtype")));
            map.put("warename", "" + wareCursor.getString(wareCursor.getColumnIndex("warename")));
            map.put("warespec", "" + wareCursor.getString(wareCursor.getColumnIndex("warespec")));
            map.put("smlsale", "" + wareCursor.getString(wareCursor.getColumnIndex("smlsale")));
            map.put("descnum", "" + wareCursor.getString(wareCursor.getColumnIndex("descnum")));
            map.put("totalsale", "" + wareCursor.getString(wareCursor.getColumnIndex("totalsale")));
            map.put("wareid", "" + wareCursor.getString(wareCursor.getColumnIndex("wareid")));
            map.put("tmpid", "" + wareCursor.getString(wareCursor.getColumnIndex("_id")));
            list.add(map);
        }
        SaleRtnWaresAdapter adapter = new SaleRtnWaresAdapter(this, list);
        lvSaleRtnWares.setAdapter(adapter);
    }//initView

    /**
     * Queries the return rows on a background thread, then rebuilds the list, the adapter, the
     * scroll position, the empty prompt and the total on the main thread.
     */
    private class RefreshList extends AsyncTask<Void, Void, Cursor> {
        @Override
        protected Cursor doInBackground(Void... unused) {
            Cursor localCursor = db.query(
                    "tmp_possale",
                    null,
                    "billtype in(?,?)",
                    new String[]{"1", "12"},
                    null, null, null, null);
            return localCursor;
        }

        @Override
        protected void onPostExecute(Cursor localCursor) {
            HashMap<String, String> map;
            list.clear();
            while (localCursor.moveToNext()) {
                map = new HashMap<String, String>();
                map.put("billtype", "" + localCursor.getInt(localCursor.getColumnIndex("billtype")));
                map.put("warename", "" + localCursor.getString(localCursor.getColumnIndex("warename")));
                map.put("warespec", "" + localCursor.getString(localCursor.getColumnIndex("warespec")));
                map.put("smlsale", "" + localCursor.getString(localCursor.getColumnIndex("smlsale")));
                map.put("descnum", "" + localCursor.getString(localCursor.getColumnIndex("descnum")));
                map.put("totalsale", "" + localCursor.getString(localCursor.getColumnIndex("totalsale")));
                map.put("wareid", "" + localCursor.getString(localCursor.getColumnIndex("wareid")));
                map.put("tmpid", "" + localCursor.getString(localCursor.getColumnIndex("_id")));
                list.add(map);
            }
            SaleRtnWaresAdapter adapter = new SaleRtnWaresAdapter(RtnSaleActivity.this, list);
            lvSaleRtnWares.setAdapter(adapter);
            // A saved position of 0 cannot be told apart from no saved position, so the first row
            // is never restored. After one restore the position resets to 0.
            if (0 == currPosition) {
                // With no saved row, the list scrolls to its last item; a saved row beyond the end
                // of the list also falls back to the last item.
                lvSaleRtnWares.setSelection(lvSaleRtnWares.getCount() - 1);
            } else {
                if (lvSaleRtnWares.getCount() > currPosition) {
                    lvSaleRtnWares.setSelection(currPosition);
                } else {
                    lvSaleRtnWares.setSelection(lvSaleRtnWares.getCount() - 1);
                }
                currPosition = 0;
            }

            // The add prompt is shown only when there are no return rows.
            if (list == null || list.size() == 0) {
                tvAddWare.setVisibility(View.VISIBLE);
            } else {
                tvAddWare.setVisibility(View.GONE);
            }

            // Swaps out the previous cursor; localCursor is closed a few lines below, once the
            // total has been read.
            wareCursor.close();
            wareCursor = localCursor;
            int fieldPositionInt = localCursor.getColumnIndex("totalsale");
            // 计算合计金额
            Double totalsaleDouble = 0.00;
            // The cursor was already read to the end while filling the list, so moveToFirst starts
            // over. For example, rows with totalsale 30 and 10 show a total of 40.
            if (localCursor.getCount() > 0) {
                localCursor.moveToFirst();
                totalsaleDouble = localCursor.getDouble(fieldPositionInt);
                while (localCursor.moveToNext()) {
                    totalsaleDouble += localCursor.getDouble(fieldPositionInt);
                }
            }
            localCursor.close();
            saleRtnTotalTextView.setText(String.valueOf(pubUtils.round(totalsaleDouble, 2)));
        }
    }

    /**
     * 获取传递过来的数据
     */
    private void getIntentData() {
        // Reads the launch extras. "ctminfo" must be "id,name", so "15,abc" gives id "15" and name
        // "abc". A missing extra throws a NullPointerException, a value without a comma throws an
        // index error, and a name containing a comma is cut off at that comma.
        Intent intent = this.getIntent();
        isAdv = intent.getIntExtra("isAdv", 0);
        style = intent.getIntExtra("style", 0);
        billid = pubUtils.getInt(intent.getStringExtra("billid"));
        // May be null if the extra is absent; it is passed along as is.
        currMobilecode = intent.getStringExtra("mobilecode");
        String ctmInfoString = intent.getStringExtra("ctminfo");
        ctmDebtString = intent.getStringExtra("ctmdebt");
        ctmAdv = intent.getDoubleExtra("adv", 0);
        String[] ctmInfoStrings = ctmInfoString.split("\\,");
        ctmIDString = ctmInfoStrings[0];
        ctmNameString = ctmInfoStrings[1];
    }

    @Override
    public void onResume() {
        // Runs every time the screen returns, since the picker, scanner and edit screens change
        // tmp_possale.
        new RefreshList().execute();
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Bundle bundle;
        if (intent != null) {
            if (rtnActivityNameString == "SCANACTIVITY") {
                bundle = intent.getExtras();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the handle opened in onCreate.
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Runs on a ThreadPoolManager thread. It uploads under the "SALES" key only when
     * pubUtils.isHaveVdrInfo returns "OK", and otherwise records "ERRO". Either way it always
     * sends message 0, so the progress dialog is always cancelled.
     */
    class UpDataToServerThread implements Runnable {
        @Override
        public void run() {
            String str = saleJsonArray.toString();
            Message m = handler.obtainMessage();
            if (pubUtils.isHaveVdrInfo(RtnSaleActivity.this, publicValues, db).equals("OK")) {
                upDataRtnString = httpConn.upDataToServer("SALES", str, publicValues.getSrvUrl());
            } else {
                upDataRtnString = "ERRO";
            }
            m.what = 0;
            handler.sendMessage(m);
        }
    }
}
