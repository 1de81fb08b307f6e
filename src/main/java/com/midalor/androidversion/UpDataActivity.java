/*
 * Uploads locally staged records to the server one category at a time and shows a running log of
 * each outcome. The upload button checks permission and connectivity, then calls UpDatas with the
 * first code in tables. Each step counts rows in its staging table through getUpDateBill and sends
 * a payload on an IO thread. Back on the main thread, it deletes the local rows the server
 * accepted, appends a line to upLogsArrayList and starts the next code. The fields stateNum, pd,
 * tables and isClick carry the chain's state between steps, and one database handle opened in
 * onCreate serves every step until onDestroy.
 */
package com.midalor.androidversion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.LogUtil;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.midalor.androidversion.view.ProgressBarDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UpDataActivity extends Activity {
    private Button backButton;
    private TextView titleTextView;
    private Button upButton;
    /**
     * Application object that supplies the server URL, terminal number and local store id used by
     * the requests below.
     */
    private CrashApplication publicValues;
    /**
     * Opened in onCreate and released in onDestroy. It is used both on the main thread (result
     * handling) and on IO threads (payload building, picture upload).
     */
    private SQLiteDatabase db;
    private ListView billLogListView;
    /**
     * Backing list for UpLogsListAdapter, where each map holds one "billlog" text line. It is
     * cleared at the start of a run and grows by one entry per step.
     */
    private ArrayList<HashMap<String, String>> upLogsArrayList = new ArrayList<>();
    /**
     * Written only by the adapter's getView; the result handler in UpDatas uses its own local map
     * of the same name.
     */
    private HashMap<String, String> hm = null;
    private String tag = "UpDataActivity";// 调试用Tag
    /**
     * Set to a step's position in tables plus one, from 1 to 8, as each code starts. Because of
     * that offset, tables[stateNum] is the next code to run, and stateNum equal to tables.length
     * marks the last step.
     */
    private int stateNum = 0;
    /**
     * False while an upload chain runs, so repeated taps are ignored; every exit path of the chain
     * sets it back to true.
     */
    private boolean isClick = true;
    private CheckBox moveBox, saleBox;
    /**
     * Progress dialog for the whole chain. Its maximum is the number of codes, and each step sets
     * its progress to the same value it gives stateNum.
     */
    private ProgressBarDialog pd;
    /**
     * Ordered category codes for the current run; UpDatas walks them front to back.
     */
    private Integer[] tables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and setFeatureInt
        // has to come after it, or the custom title layout is not applied.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.updata);
        MobileApplication.getInstance().addActivity(this);
        publicValues = (CrashApplication) getApplication();
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_onlyleft);
        MobileApplication.getInstance().addActivity(this);
        // Held until onDestroy, which calls closeDatabase to balance this open.
        db = DatabaseManager.getInstance().openDatabase();

        backButton = (Button) findViewById(R.id.header_left_tv);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        titleTextView = (TextView) findViewById(R.id.header_text);
        titleTextView.setText("上传数据");
        upButton = (Button) findViewById(R.id.btnUp);
        upButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores taps while a chain is running; each early return below restores the flag
                // so the button works again.
                if (isClick) {
                    isClick = false;
                    // Three gates in order: network permission, an active connection, then a ping
                    // check. Failing any one shows a toast and starts nothing.
                    if (!NetworkUtils.hasPermission(UpDataActivity.this)) {
                        isClick = true;
                        ToastUtil.showShort(UpDataActivity.this,"无网络访问权限！请先设置权限");
                        return;
                    }
                    if (NetworkUtils.isConnected()) {
                        if (NetworkUtils.isAvailableByPing()) {
                            // Starts a fresh log for this run; the list view refreshes as each
                            // step appends to it.
                            upLogsArrayList.clear();
                            // 该数组中添加需要上传的单据
                            tables = new Integer[] { 999, 51, 5, 111, 904, 1, 444, 892 };
                            pd = new ProgressBarDialog(UpDataActivity.this, 3);

                            pd.setTitle("正在上传数据...");
                            // The maximum equals the code count, 8 here, matching the progress
                            // values 1 to 8 set in UpDatas.
                            pd.setMax(tables.length);
                            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设为水平进度条
                            // Not cancelable, so the user cannot dismiss it mid-chain; only the
                            // result handler in UpDatas cancels it.
                            pd.setCancelable(false);
                            pd.show();
                            pd.setSonHint();
                            // Starts only the first step; each following step is started from the
                            // previous step's result handler.
                            UpDatas(tables[0]);
                        } else {
                            isClick = true;
                            ToastUtil.showShort(UpDataActivity.this, "无网络信号！");
                        }

                    } else {
                        isClick = true;
                        ToastUtil.showShort(UpDataActivity.this, "没有连接网络！");
                    }
                }
            }
        });
        billLogListView = (ListView) findViewById(R.id.lvUpBillLog);
        billLogListView.setAdapter(new UpLogsListAdapter());
    }

    /**
     * Runs one upload step for the given category code and, when it finishes, starts the next one,
     * forming a chain over tables. The progress update runs on the main thread. The database read
     * and HTTP call run on an IO thread. Result handling (local deletes, log line, next step) runs
     * on the main thread again. Any exception in the IO part becomes the string "ERRO" and is
     * treated as a rejected reply, so the chain does not stop on it.
     */
    protected void UpDatas(int billtype) {
        Observable
                .just(billtype)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // The stateNum values here must stay in step with the positions in tables,
                        // because the result handler uses stateNum to pick the next code.
                        switch (integer) {
                            case 999://客户信息
                                stateNum = 1;
                                pd.setProgress(1);
                                pd.setTitle("正在上传客户信息...");
                                break;
                            case 51://异价调拨单据
                                stateNum = 2;
                                pd.setProgress(2);
                                pd.setTitle("正在上传异价调拨单据...");
                                break;
                            case 5://要、退货申请单据
                                stateNum = 3;
                                pd.setProgress(3);
                                pd.setTitle("正在上传要、退货申请单据...");
                                break;
                            case 111://综合销售
                                stateNum = 4;
                                pd.setProgress(4);
                                pd.setTitle("正在上传综合销售单据...");
                                break;
                            case 904://拜访记录
                                stateNum = 5;
                                pd.setProgress(5);
                                pd.setTitle("正在上传拜访记录...");
                                break;
                            case 1://位置信息
                                stateNum = 6;
                                pd.setProgress(6);
                                pd.setTitle("正在上传位置信息...");
                                break;
                            case 444://客户图片
                                stateNum = 7;
                                pd.setProgress(7);
                                pd.setTitle("正在上传客户图片信息...");
                                break;
                            case 892://客户库存
                                stateNum = 8;
                                pd.setProgress(8);
                                pd.setTitle("正在上传客户库存信息...");
                                break;
                        }

                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<Integer, String>() {
                    @Override
                    public String call(Integer integer) {
                        // null means the staging table is empty or could not be read. No request
                        // is sent, and the handler logs a nothing-to-upload line.
                        String time = getUpDateBill(integer);
                        if (time==null){
                            return null;
                        }
                        // Each code picks its server call; the first four share upDataToServer and
                        // differ only in the target name string.
                        switch (integer) {
                            case 999:
                                return httpConn.upDataToServer("VDRS", time,
                                        publicValues.getSrvUrl());
                            case 51:
                                return httpConn.upDataToServer("DP_MOVES", time,
                                        publicValues.getSrvUrl());
                            case 5:
                                return httpConn.upDataToServer("MOVES", time,
                                        publicValues.getSrvUrl());
                            case 111:
                                return httpConn.upDataToServer("SALES", time,
                                        publicValues.getSrvUrl());
                            case 904:
                                return httpConn.upBuyerVisitToServer(time,
                                        publicValues.getSrvUrl());
                            case 1:
                                return httpConn.upBuyerPosToServer(time,
                                        publicValues.getSrvUrl());
                            case 444:
                                // Pictures ignore the payload string and read their own rows,
                                // because each picture goes out as a separate request.
                                return UpCtmPicDataToServer();
                            case 892://客户库存
                                return httpConn.upCtmWareStoreToServer(time,
                                        publicValues.getSrvUrl());
                        }
                        // Reached only for a code with no case above, which the handler then
                        // treats like an empty table.
                        return null;
                    }
                })
                .onErrorReturn(new Func1<Throwable, String>() {
                    @Override
                    public String call(Throwable throwable) {
                        // Turns any exception thrown in the map step into a failure string, so the
                        // subscriber still runs, logs the result and moves the chain on.
                        return "ERRO";
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String time) {
                        // Read only when stateNum is 1. The chain goes past the first code only if
                        // this is true, which happens when there is no customer data to upload or
                        // when resetLocalDate returns true after a successful upload.
                        boolean isError = false;
                        // A new map per step; this local shadows the field hm.
                        HashMap<String, String> hm = new HashMap<>();
                        // A null value comes from an empty staging table. Each case logs a
                        // nothing-to-upload line and deletes nothing.
                        if (time == null) {
                            switch (billtype) {
                                case 999:
                                    hm.put("billlog", "无可上传的“客户信息”");
                                    // An empty customer table still lets the chain continue to the
                                    // next code.
                                    isError = true;
                                    break;
                                case 51:
                                    hm.put("billlog", "无可上传的“异价调拨”单");
                                    break;
                                case 5:
                                    hm.put("billlog", "无可上传的“要、退货申请”单");
                                    break;
                                case 111:
                                    hm.put("billlog", "无可上传的“综合销售”单");
                                    break;
                                case 904:
                                    hm.put("billlog", "无可上传的“拜访记录”");
                                    break;
                                case 1:
                                    hm.put("billlog", "无可上传的“位置信息”");
                                    break;
                                case 444:
                                    hm.put("billlog", "无可上传的“客户图片信息”");
                                    break;
                                case 892:
                                    hm.put("billlog", "无可上传的“客户库存信息”");
                                    break;
                            }
                        } else {
                            switch (billtype) {
                                case 999:
                                    // A customer reply is colon-separated with "OK" first. The
                                    // whole split array is handed to resetLocalDate, whose boolean
                                    // result decides whether the chain continues.
                                    String[] objtime = time.split(":");
                                    if (objtime[0].equals("OK")) {
                                        hm.put("billlog", "“客户信息上传成功”");
                                        // Staged customer rows are dropped only after the server
                                        // accepted them.
                                        db.delete("tmp_Vdr_ctm_info",null,null);
                                        isError = pubUtils.resetLocalDate(getApplicationContext(),objtime);
                                    }else {
                                        hm.put("billlog", "“客户信息上传”上传失败\r\n" + time);
                                    }
                                    break;
                                case 51:
                                    if (time.equals("OK")) {
                                        hm.put("billlog", "“异价调拨单”上传成功");
                                        // Bill numbers are read before the deletes below, because
                                        // updateStock1 needs them to ask the server about each
                                        // bill's state. Here mark '1' selects the different-price
                                        // transfer bills; code 5 handles the mark '0' rows.
                                        Cursor cursoro = db
                                                .rawQuery(
                                                        "select billno from tmp_waremove_m where mark = '1'",
                                                        null);
                                        String[] billNo = new String[cursoro
                                                .getCount()];
                                        int i = 0;
                                        while (cursoro.moveToNext()) {
                                            billNo[i] = cursoro.getString(0);
                                            i++;
                                        }
                                        db.delete("tmp_waremove_m",
                                                "mark = '1'", null);
                                        db.delete("tmp_waremove_d",
                                                "mark = '1'", null);
                                        cursoro.close();
                                        // Runs on a pool thread; this handler does not wait for
                                        // it.
                                        updateStock1(billNo);

                                    } else {
                                        hm.put("billlog", "“异价调拨单”上传失败”"
                                                + time);
                                        String message = "";
                                        // An INSERR reply is split on colons into at least five
                                        // fields. As used below, field 2 is a comma list of local
                                        // _id values to keep, field 3 the total count and field 4
                                        // the failed count. For example, "INSERR:x:3,7:10:2" keeps
                                        // rows 3 and 7, deletes the other mark '1' rows and
                                        // reports 10 bills with 2 failed.
                                        String[] back = time.split("\\:");
                                        if ("INSERR".equals(back[0].toString())) {
                                            message = "共" + back[3].toString()
                                                    + "张单据，有"
                                                    + back[4].toString()
                                                    + "张失败!";
                                            String[] keepIds = splitIds(back[2].toString());
                                            // One question mark per kept id, so the ids are passed
                                            // as bind arguments instead of being spliced into the
                                            // SQL.
                                            String keepIn = inPlaceholders(keepIds.length);
                                            // Selects the rows about to be deleted, which are the
                                            // accepted ones, so their stock state can be checked
                                            // afterwards.
                                            Cursor cursoro = db
                                                    .rawQuery(
                                                            "select billno from tmp_waremove_m where _id not in("
                                                                    + keepIn
                                                                    + ") and mark = '1'",
                                                            keepIds);
                                            String[] billNo = new String[cursoro
                                                    .getCount()];
                                            int i = 0;
                                            while (cursoro.moveToNext()) {
                                                billNo[i] = cursoro
                                                        .getString(0);
                                                i++;
                                            }
                                            db.delete(
                                                    "tmp_waremove_m",
                                                    "_id not in ("
                                                            + keepIn
                                                            + ") and mark = '1'",
                                                    keepIds);
                                            // Detail rows are filtered on their id column with the
                                            // same ids used for the master's _id.
                                            db.delete(
                                                    "tmp_waremove_d",
                                                    "id not in ("
                                                            + keepIn
                                                            + ") and mark = '1'",
                                                    keepIds);
                                            cursoro.close();
                                            updateStock1(billNo);
                                        }
                                        // Shown for every non-OK reply, after any partial delete
                                        // above.
                                        Toast.makeText(
                                                getApplicationContext(),
                                                message,
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                    break;
                                // Same flow as code 51 but for mark '0' rows. The state check goes
                                // through updateStock, which looks bills up by memo instead of
                                // posbillno.
                                case 5:
                                    if (time.equals("OK")) {
                                        hm.put("billlog", "“要、退货申请单”上传成功");
                                        Cursor cursor = db
                                                .rawQuery(
                                                        "select billno from tmp_waremove_m where mark = '0'",
                                                        null);
                                        String[] billNo = new String[cursor
                                                .getCount()];
                                        int i = 0;
                                        while (cursor.moveToNext()) {
                                            billNo[i] = cursor.getString(0);
                                            i++;
                                        }
                                        db.delete("tmp_waremove_m",
                                                "mark = '0'", null);
                                        db.delete("tmp_waremove_d",
                                                "mark = '0'", null);
                                        cursor.close();
                                        updateStock(billNo);

                                    } else {
                                        hm.put("billlog", "“要、退货申请单”上传失败”"
                                                + time);
                                        String message = "";
                                        String[] back = time.split("\\:");
                                        if ("INSERR".equals(back[0].toString())) {
                                            message = "共" + back[3].toString()
                                                    + "张单据，有"
                                                    + back[4].toString()
                                                    + "张失败!";
                                            String[] keepIds = splitIds(back[2].toString());
                                            String keepIn = inPlaceholders(keepIds.length);
                                            Cursor cursor = db
                                                    .rawQuery(
                                                            "select billno from tmp_waremove_m where _id not in("
                                                                    + keepIn
                                                                    + ") and mark = '0'",
                                                            keepIds);
                                            String[] billNo = new String[cursor
                                                    .getCount()];
                                            int i = 0;
                                            while (cursor.moveToNext()) {
                                                billNo[i] = cursor
                                                        .getString(0);
                                                i++;
                                            }
                                            db.delete(
                                                    "tmp_waremove_m",
                                                    "_id not in ("
                                                            + keepIn
                                                            + ") and mark = '0'",
                                                    keepIds);
                                            db.delete(
                                                    "tmp_waremove_d",
                                                    "id not in ("
                                                            + keepIn
                                                            + ") and mark = '0'",
                                                    keepIds);
                                            cursor.close();
                                            updateStock(billNo);
                                        } else {
                                            // Any other reply code is shown in the toast; for
                                            // example, "ERRO" from onErrorReturn gives
                                            // 上传数据失败(ERRO)!.
                                            message = "上传数据失败("
                                                    + back[0].toString() + ")!";
                                        }
                                        Toast.makeText(
                                                getApplicationContext(),
                                                message,
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                    break;
                                case 111:
                                    // A full success clears all four sale tables at once, payments
                                    // included.
                                    if (time.equals("OK")) {
                                        hm.put("billlog", "“综合销售”单上传成功");
                                        db.delete("tmp_possale_m", null, null);
                                        db.delete("tmp_possale_d", null, null);
                                        db.delete("tmp_possale_pay", null, null);
                                        db.delete("tmp_possale_pay1", null, null);
                                    } else {
                                        hm.put("billlog", "“综合销售”单上传失败\r\n"
                                                + time);
                                        String message = "";
                                        String[] back = time.split("\\:");
                                        if ("INSERR".equals(back[0].toString())) {
                                            message = "共" + back[3].toString()
                                                    + "张单据，有"
                                                    + back[4].toString()
                                                    + "张失败!";
                                            // On partial failure, the listed ids are kept in every
                                            // sale table: master rows are matched on _id, detail
                                            // and payment rows on id.
                                            String[] keepIds = splitIds(back[2].toString());
                                            String keepIn = inPlaceholders(keepIds.length);
                                            db.delete(
                                                    "tmp_possale_m",
                                                    "_id not in ("
                                                            + keepIn
                                                            + ")", keepIds);
                                            db.delete(
                                                    "tmp_possale_d",
                                                    "id not in ("
                                                            + keepIn
                                                            + ")", keepIds);
                                            db.delete(
                                                    "tmp_possale_pay",
                                                    "id not in ("
                                                            + keepIn
                                                            + ")", keepIds);
                                            db.delete(
                                                    "tmp_possale_pay1",
                                                    "id not in ("
                                                            + keepIn
                                                            + ")", keepIds);
                                        } else {
                                            message = "上传数据失败("
                                                    + back[0].toString() + ")!";
                                        }
                                        Toast.makeText(
                                                getApplicationContext(),
                                                message,
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                    break;
                                case 904:
                                    // Visit records use the same reply formats but delete from a
                                    // single table.
                                    if (time.equals("OK")) {
                                        hm.put("billlog", "“拜访信息上传成功”");
                                        db.delete("tmp_buyer_visit_log", null,
                                                null);
                                    } else {
                                        hm.put("billlog", "“拜访信息上传”上传失败\r\n"
                                                + time);
                                        String message = "";
                                        String[] back = time.split("\\:");
                                        if ("INSERR"
                                                .equals(back[0].toString())) {
                                            // Checks that all five fields exist before indexing
                                            // them. A shorter INSERR reply is only shown, and no
                                            // rows are deleted.
                                            if (back.length >= 5) {
                                                message = "共" + back[3].toString()
                                                        + "张单据，有"
                                                        + back[4].toString()
                                                        + "张失败!";
                                                String[] keepIds = splitIds(back[2].toString());
                                                db.delete(
                                                        "tmp_buyer_visit_log",
                                                        "_id not in ("
                                                                + inPlaceholders(keepIds.length)
                                                                + ")", keepIds);
                                            } else {
                                                message = "“拜访信息上传”上传失败\r\n"
                                                        + time;
                                            }
                                        } else {
                                            message = "上传数据失败("
                                                    + back[0].toString() + ")!";
                                        }
                                        Toast.makeText(
                                                getApplicationContext(),
                                                message,
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                    break;
                                case 1:
                                    // Position records: success clears the table, and INSERR keeps
                                    // only the listed ids.
                                    if (time.equals("OK")) {
                                        hm.put("billlog", "“位置信息”上传成功");
                                        db.delete("Tmp_Buyer_Position", null,
                                                null);
                                    } else {
                                        hm.put("billlog", "“位置信息”上传失败\r\n"
                                                + time);
                                        String message = "";
                                        String[] back = time.split("\\:");
                                        if ("INSERR"
                                                .equals(back[0].toString())) {
                                            message = "共" + back[3].toString()
                                                    + "张单据，有"
                                                    + back[4].toString()
                                                    + "张失败!";
                                            String[] keepIds = splitIds(back[2].toString());
                                            db.delete(
                                                    "Tmp_Buyer_Position",
                                                    "_id not in ("
                                                            + inPlaceholders(keepIds.length)
                                                            + ")", keepIds);
                                        }
                                        Toast.makeText(
                                                getApplicationContext(),
                                                message,
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                    break;
                                case 444:
                                    // Results come from UpCtmPicDataToServer, which already
                                    // deletes rows one by one as they succeed; "OK" here then
                                    // clears any rows left.
                                    switch (time) {
                                        case "OK":
                                            hm.put("billlog", "“客户图片上传成功”");
                                            db.delete("tmp_salesman_picture", null, null);
                                            break;
                                        // A literal "null" string is logged as a missing picture
                                        // and still clears the table.
                                        case "null":
                                            hm.put("billlog", "“客户图片上传”上传失败\r\n图片不存在");
                                            db.delete("tmp_salesman_picture", null, null);
                                            break;
                                        // Other values, such as "ERRO", "ERRO_NET" or "Erro" from
                                        // the picture method, keep the remaining rows for the next
                                        // run.
                                        default:
                                            hm.put("billlog", "“客户图片上传”上传失败\r\n" + time);
                                            break;
                                    }
                                    break;
                                case 892:
                                    // Stock records have no partial-failure handling: any reply
                                    // other than OK keeps the whole table.
                                    if (time.equals("OK")) {
                                        hm.put("billlog", "“客户库存信息上传成功”");
                                        db.delete("tmp_ctm_warestock", null,
                                                null);
                                    } else {
                                        hm.put("billlog", "“客户库存信息上传”上传失败\r\n"
                                                + time);
                                    }

                                    break;

                            }
                        }
                        // Appends this step's line and redraws the list; this runs on the main
                        // thread, as the adapter requires.
                        upLogsArrayList.add(hm);
                        ((BaseAdapter) billLogListView.getAdapter()).notifyDataSetChanged();

                        // stateNum equal to the number of codes means the last code just finished,
                        // so the dialog closes and the button is enabled again. For example, after
                        // code 892 stateNum is 8 and tables.length is 8.
                        if (stateNum == tables.length) {
                            stateNum = 0;
                            pd.cancel();
                            isClick = true;
                        } else {
                            // After the first code (stateNum 1), the chain goes on only if isError
                            // is true. Otherwise it stops here, and the remaining seven codes are
                            // not attempted.
                            if (stateNum == 1) {
                                if (isError) {
                                    UpDatas(tables[stateNum]);
                                } else {
                                    stateNum = 0;
                                    pd.cancel();
                                    isClick = true;
                                }
                            } else {
                                // Any other step starts tables[stateNum] whether or not this step
                                // succeeded. For example, stateNum 3 (code 5) starts tables[3],
                                // which is 111.
                                UpDatas(tables[stateNum]);
                            }
                        }
                    }
                });
    }

    /**
     * Uploads each staged picture row in _id order. It reads the image file from external storage,
     * Base64-encodes it and sends it with the row's metadata. Each accepted picture's row is
     * deleted at once, so a later failure leaves only unsent rows. Returns "ERRO_NET" when the
     * network check fails, "ERRO" at the first rejected upload and "Erro" on any exception.
     * Otherwise it returns "OK" if at least one row was handled, or an empty string when there
     * were no rows.
     */
    protected String UpCtmPicDataToServer() {
        Cursor cursor = null;
        if (!NetworkUtils.getIsInterNet1(publicValues)) {
            return "ERRO_NET";
        }
        try {
            cursor = db.query("tmp_salesman_picture", null, null, null,
                    null, null, "_id", null);
            String strone = "";
            // Files are looked up in a midalor folder on external storage, joined with each row's
            // filename column.
            String fileName = Environment.getExternalStorageDirectory()
                    + "/midalor";

            while (cursor.moveToNext()) {
                String path = fileName
                        + "/"
                        + cursor.getString(
                        cursor.getColumnIndex("filename"))
                        .toString();
                // A row whose file is missing is deleted without being uploaded, and it still
                // counts toward an OK result.
                if (pubUtils.fileIsExists(path)) {
                    FileInputStream fis = new FileInputStream(path);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Copies the whole file into memory in 8 KB chunks; read returns -1 at end of
                    // file, which ends the loop.
                    byte[] buf = new byte[8192];
                    int len = 0;
                    while ((len = fis.read(buf)) >= 0) {
                        baos.write(buf, 0, len);
                    }
                    String image = new String(Base64.encode(
                            baos.toByteArray(), Base64.DEFAULT));
                    baos.close();
                    fis.close();

                    // Sends the encoded image with the terminal number and the row's ids, type,
                    // time, coordinates and address; only an exact "OK" reply counts as success.
                    if (httpConn.upImageToServer2(
                            image,
                            publicValues.getTerminalNo(),
                            cursor.getString(
                                    cursor.getColumnIndex("filename"))
                                    .toString(),
                            String.valueOf(cursor.getInt(cursor
                                    .getColumnIndex("buyerid"))),
                            String.valueOf(cursor.getInt(cursor
                                    .getColumnIndex("operatorid"))),
                            String.valueOf(cursor.getInt(cursor
                                    .getColumnIndex("customerid"))),
                            cursor.getString(
                                    cursor.getColumnIndex("picturetype"))
                                    .toString(),
                            cursor.getString(
                                    cursor.getColumnIndex("localtime"))
                                    .toString(),
                            cursor.getString(
                                    cursor.getColumnIndex("longitude"))
                                    .toString(),
                            cursor.getString(
                                    cursor.getColumnIndex("latitude"))
                                    .toString(),
                            cursor.getString(
                                    cursor.getColumnIndex("address"))
                                    .toString(),
                            publicValues.getSrvUrl()).equals("OK")) {
                        // Deletes by this row's _id right away, so a later failure does not resend
                        // it.
                        db.delete("tmp_salesman_picture", "_id=?",new String[] { "" + cursor.getInt(cursor.getColumnIndex("_id")) });
                        strone = "OK";
                    } else {
                        // 上传失败时中止，保留剩余图片记录
                        return "ERRO";
                    }
                } else {
                    db.delete("tmp_salesman_picture", "_id=?",new String[] { "" + cursor.getInt(cursor.getColumnIndex("_id")) });
                    strone = "OK";
                }
            }
            // "OK" if any row was handled, or the empty initial value if the query returned no
            // rows.
            return strone;
        } catch (Exception e) {
            return "Erro";
        } finally {
            // Closes the cursor on every path, including the early return inside the loop.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

    }

    /**
     * Returns the upload payload for one category code, or null when its staging table has no
     * rows. The parameter is a category code and shadows the stateNum field. Each case counts the
     * rows first and only then asks pubUtils to build the payload. If an exception occurs, it is
     * logged and the current value of time is returned, so a failure before the payload is built
     * yields null and the step is logged as having nothing to upload.
     */
    public String getUpDateBill(int stateNum) {
        String time = null;
        Cursor cursor = null;
        try {
            switch (stateNum) {
                case 1:
                    // count returns a single row, read with moveToFirst and getInt(0).
                    cursor = db.rawQuery(
                            "select ifnull(count(id),0) from Tmp_Buyer_Position",
                            null);
                    cursor.moveToFirst();
                    int l = cursor.getInt(0);
                    if (l == 0) {
                        time = null;
                    } else {
                        time = pubUtils.getBuyerPosArray(getApplicationContext()).toString();
                    }
                    break;
                case 51:// 异价调拨单据
                    cursor = db
                            .rawQuery(
                                    "select ifnull(count(_id),0) from tmp_waremove_m where mark = '1'",
                                    null);
                    cursor.moveToFirst();
                    int num = cursor.getInt(0);
                    if (num == 0) {
                        time = null;
                    } else {
                        time = pubUtils.getWaremoveArray1(getApplicationContext(), 0, 0).toString();
                    }
                    break;
                case 5:// 要、退货申请单据
                    cursor = db
                            .rawQuery(
                                    "select ifnull(count(_id),0) from tmp_waremove_m where mark = '0'",
                                    null);
                    cursor.moveToFirst();
                    int r = cursor.getInt(0);
                    if (r == 0) {
                        time = null;
                    } else {
                        time = pubUtils.getWaremoveArray(getApplicationContext(), 0, 0).toString();
                    }
                    break;
                case 111:
                    cursor = db.rawQuery(
                            "select ifnull(count(_id),0) from tmp_possale_m",
                            null);
                    cursor.moveToFirst();
                    int m = cursor.getInt(0);
                    if (m == 0) {
                        time = null;
                    } else {
                        time = pubUtils.getSalesArray(getApplicationContext(), 0, 0).toString();
                    }
                    break;
                case 904:
                    cursor = db.rawQuery(
                            "select ifnull(count(id),0) from tmp_buyer_visit_log",
                            null);
                    cursor.moveToFirst();
                    int b = cursor.getInt(0);
                    if (b == 0) {
                        time = null;
                    } else {
                        time = pubUtils.getVisitInfosArray(getApplicationContext()).toString();
                    }
                    break;
                case 999:
                    cursor = db.rawQuery("select ifnull(count(id),0) from tmp_Vdr_ctm_info", null);
                    cursor.moveToFirst();
                    int c = cursor.getInt(0);
                    if (c == 0) {
                        time = null;
                    } else {
                        time = pubUtils.getVdrArray(getApplicationContext()).toString();
                    }
                    break;
                case 444://客户图片
                    cursor = db.rawQuery("select ifnull(count(_id),0) from tmp_salesman_picture", null);
                    cursor.moveToFirst();
                    int t = cursor.getInt(0);
                    if (t == 0) {
                        time = null;
                    } else {
                        // Non-null but empty: it only signals that rows exist, since the picture
                        // upload builds its own requests.
                        time = "";
                    }
                    break;
                case 892://客户库存
                    // Counted with count(*), while the other tables count an id column.
                    cursor = db.rawQuery("select ifnull(count(*),0) from tmp_ctm_warestock", null);
                    cursor.moveToFirst();
                    int s = cursor.getInt(0);
                    if (s == 0) {
                        time = null;
                    } else {
                        time = pubUtils.getCtmWarArray(getApplicationContext()).toString();
                    }
                    break;
                // Unknown codes fall through with time still null.
                default:
                    break;
            }
        } catch (Exception e) {
            // Logs and swallows the error; the finally block still closes the cursor.
            LogUtil.e(e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return time;
    }

    /**
     * On a pool thread, checks each uploaded return-request bill's state on the server by its memo
     * field, and refreshes local stock for every bill whose state is "06". Single quotes in a bill
     * number are doubled so the value stays inside the SQL string literal, and usestate defaults
     * to '01' when it is null. Each matching bill triggers its own full refresh, so several such
     * bills repeat it.
     */
    private void updateStock(final String[] billNo) {
        if (billNo != null) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
            for (int i = 0, len = billNo.length; i < len; i++) {
                String strusestate = httpConn.getHttpString1("getFieldAsString",
                        "select nvl(usestate,'01') from bill_waremove_m where memo='"
                                + String.valueOf(billNo[i]).replace("'", "''") + "'", publicValues.getSrvUrl());
                if ("06".equals(strusestate)) {
                    pubUtils.getLocalStockNum(getApplicationContext(),
                            publicValues.getLocalStoreID(),//店仓ID
                            publicValues.getSrvUrl(),
                            false);
                }
            }
                }
            });
        }
    }

    /**
     * Same as updateStock but for different-price transfers: it matches the bill number against
     * posbillno in a different server table.
     */
    private void updateStock1(final String[] billNo) {
        if (billNo != null) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
            for (int i = 0, len = billNo.length; i < len; i++) {
                String strusestate = httpConn.getHttpString1("getFieldAsString",
                        "select nvl(usestate,'01') from Bill_Diff_WareMove_M where posbillno='"
                                + String.valueOf(billNo[i]).replace("'", "''") + "'", publicValues.getSrvUrl());
                if ("06".equals(strusestate)) {
                    pubUtils.getLocalStockNum(getApplicationContext(),
                            publicValues.getLocalStoreID(),
                            publicValues.getSrvUrl(),
                            false);
                }
            }
                }
            });
        }
    }

    /**
     * Uploads sales one at a time from a prepared list, showing a second progress bar inside pd.
     * Dialog calls go through runOnUiThread, so the loop itself can run on a worker thread. When
     * an entry's "json" upload returns OK, its rows are removed from all four sale tables by "id".
     * Entries that fail or have no json add their "billno" to the result. Example: bills A, B and
     * C with B rejected returns "B", two failures give "A,C", and all accepted gives an empty
     * string.
     */
    private String updateSale(final ArrayList<HashMap<String, Object>> list) {
        StringBuffer sb = new StringBuffer();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pd.setSonShow();
                pd.setSonMax(list.size());
            }
        });

        for (int i = 0; i < list.size(); i++) {
            // Copied into a final local so the posted Runnable sees this iteration's 1-based
            // position.
            final int j = i + 1;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pd.setSonProgress(j);
                }
            });

            HashMap<String, Object> hmm = list.get(i);

            if (hmm.get("json") != null) {
                String str = httpConn.upDataToServer("SALES", hmm.get("json")
                        .toString(), publicValues.getSrvUrl());
                // Only an exact OK removes the local rows: the master is matched on _id, the other
                // tables on id.
                if (str.equals("OK")) {
                    db.execSQL("delete from tmp_possale_m where _id = "
                            + hmm.get("id"));
                    db.execSQL("delete from tmp_possale_d where id = "
                            + hmm.get("id"));
                    db.execSQL("delete from tmp_possale_pay where id = "
                            + hmm.get("id"));
                    db.execSQL("delete from tmp_possale_pay1 where id = "
                            + hmm.get("id"));
                } else if (sb.length() == 0) {
                    sb.append(hmm.get("billno"));
                } else {
                    sb.append(",");
                    sb.append(hmm.get("billno"));
                }
            } else {
                if (sb.length() == 0) {
                    sb.append(hmm.get("billno"));
                } else {
                    sb.append(",");
                    sb.append(hmm.get("billno"));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Turns a comma list such as " 3, 7,,9" into "3", "7" and "9". Items are trimmed and empty
     * ones dropped, so an empty input gives an empty array.
     */
    private static String[] splitIds(String ids) {
        ArrayList<String> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            String s = id.trim();
            if (s.length() > 0) {
                list.add(s);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Builds the bind-parameter list for an IN clause: a count of 3 gives "?,?,?" and 0 gives an
     * empty string. The count must equal the number of bind arguments passed with it.
     */
    private static String inPlaceholders(int count) {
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
     * Shows each log line as a text row. It reads upLogsArrayList directly, so
     * notifyDataSetChanged must follow each change to that list.
     */
    public class UpLogsListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return upLogsArrayList == null ? 0 : upLogsArrayList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row view on every call; convertView is not reused.
            View UpLog = View.inflate(UpDataActivity.this,
                    R.layout.item_uplogs, null);
            TextView textView = (TextView) UpLog.findViewById(R.id.tvBills);
            // Stores into the field hm. Each map must hold a "billlog" entry, or the toString call
            // throws.
            hm = upLogsArrayList.get(position);
            textView.setText(hm.get("billlog").toString());
            return UpLog;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        /**
         * All rows are disabled, so log lines cannot be tapped or selected.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DatabaseManager.getInstance().closeDatabase();
    }
}
