/*
 * Downloads every table named in declare.DOWNFILENAMES except the last from a server into the
 * local SQLite database, then loads settings and refreshes stock, while a horizontal progress
 * dialog follows the steps. dataSync turns an array of N+1 null slots into an RxJava stream whose
 * map stage runs one step per emission on an io thread, choosing the step by the shared static
 * counter i rather than by the emitted value. Each table step fetches rows in pages of 1000
 * through httpConn, clears the old local rows on the first page and inserts the new ones, all
 * inside one transaction. A step returns 0 to go on or a non-zero code that stops the stream, and
 * the main-thread subscriber either updates the dialog or tears the run down and resets i to 0.
 * replaceLast is a regex helper that rewrites the last occurrence of a column name in a built
 * query.
 */
package com.midalor.androidversion.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.declare;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * All state lives in static fields, so the counter, dialog, customer id and subscription are
 * shared by every caller; each terminal branch of the subscriber resets i to 0 so that the next
 * dataSync starts again from the first table.
 */
public class downloadData {

    /**
     * Index of the step the map stage runs next, where N is declare.DOWNFILENAMES.length: 0 to N-2
     * are table downloads, N-1 loads settings, N refreshes stock and N+1 means finished. It is
     * written on the io thread and read on the main thread, and a failed step returns before
     * incrementing it, which lets the error toasts name the table that failed.
     */
    private static int i = 0;
    /**
     * Customer id from SaveCtmData; 0 downloads every customer's rows, while any other value
     * limits the customer-scoped tables to that customer, both in the server query and in the
     * local delete on the first page.
     */
    private static int ctmId;
    /**
     * Dialog of the current run, replaced on each call and cancelled by every terminal branch of
     * the subscriber.
     */
    private static ProgressDialog dataSyncDialog;
    /**
     * Kept so that the subscriber's failure branches can unsubscribe from the stream they belong
     * to.
     */
    private static Subscription subscribe;

    /**
     * Starts the whole download asynchronously and returns at once. isfinish chooses between
     * finishing the activity and sending 1000 to handler on success; isChangeDownPro only adds a
     * message to the dialog; handler may be null, and then no messages are sent and the stock
     * refresh step does nothing.
     */
    public static void dataSync(final Activity activity,
                                final CrashApplication publicValue, final boolean isfinish, boolean isChangeDownPro, final Handler handler) {
        dataSyncDialog = new ProgressDialog(activity, 5);
        // Read on the calling thread before the stream starts, so every step of this run sees the
        // same customer.
        ctmId = SaveCtmData.getCtmId(activity);
        if (isChangeDownPro) {
            dataSyncDialog.setMessage("参数改变需数据同步，请稍等...");
        }
        dataSyncDialog.setProgress(0);
        // The first title names step 0; after each later step the subscriber sets the title for
        // the step about to run.
        dataSyncDialog.setTitle("正在下载" + declare.DOWNFILENAMES1[0] + "...");
        // One progress unit per step: N-1 table downloads, the settings step and the stock step
        // make N+1, so with 20 names the bar runs from 0 to 21 and is full when i reaches 21.
        dataSyncDialog.setMax(declare.DOWNFILENAMES.length + 1);// 设置进度条的最大值
        dataSyncDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dataSyncDialog.show();
        // The back key cannot dismiss the dialog; only the cancel calls in the subscriber close
        // it.
        dataSyncDialog.setCancelable(false);
        // Only the length matters: the slots stay null and the map stage ignores its argument, so
        // the array just makes the stream emit N+1 times, once per step.
        String[] arr = new String[declare.DOWNFILENAMES.length + 1];

        // One database handle serves the whole run; every terminal branch of the subscriber calls
        // closeDatabase to release it, so any new way of ending the run must do the same.
        final SQLiteDatabase sdb=DatabaseManager.getInstance().openDatabase();
        // Steps run in the map stage on an io thread; takeUntil stops the stream at the first
        // non-zero result, onErrorReturn turns any uncaught throwable into 404, and the subscriber
        // handles each result on the main thread.
        subscribe = Observable.from(arr)
                .observeOn(Schedulers.io())
                .map(new Func1<String, Integer>() {

                    @Override
                    public Integer call(String s) {

                        // Before the first table, pubUtils.isHaveVdrInfo must answer "OK"; any
                        // other answer ends the run with code 3 while i is still 0, so nothing
                        // local has been deleted or downloaded yet.
                        if (i == 0 && !pubUtils.isHaveVdrInfo(activity,publicValue,sdb).equals("OK")) {
                            return 3;
                        }
                        // Steps 0 to N-2 download declare.DOWNFILENAMES[i]; the last name in that
                        // array is never fetched as a table and stands for the settings step
                        // below.
                        if (i < declare.DOWNFILENAMES.length - 1) {
                            String tableName = declare.DOWNFILENAMES[i];
                            String fieldName = "";
                            // WARESTOCKNUM builds its own two-column query and writes into
                            // wareinfo, so it needs no field list and fieldName stays empty for
                            // it.
                            if (!tableName.toUpperCase(Locale.US).equals("WARESTOCKNUM")) {
                                fieldName = pubUtils.sltGetFieldNames(
                                        activity, tableName);
                            }
                            int startIdx, endIdx;
                            // Set once a page comes back with fewer than 1000 rows, which ends the
                            // paging loop for this table.
                            boolean isZbyc = false;
                            try {
                                // Everything for one table, from clearing the old rows to the last
                                // insert, runs in a single transaction: setTransactionSuccessful
                                // is reached only when every page succeeds, so returning 1 or 2
                                // lets endTransaction in the finally block roll the local table
                                // back to its previous rows.
                                sdb.beginTransaction();

                                // Pages of 1000 rows, at most 1000 pages; each request asks for
                                // rows whose rn is above startIdx and at most endIdx, so xh = 2
                                // gives startIdx 2000, endIdx 3000 and rows 2001 to 3000.
                                for (int xh = 0; xh < 1000; xh++) {
                                    startIdx = xh * 1000;
                                    endIdx = xh * 1000 + 1000;


                                    String getField = fieldName;
                                    // Stays empty for WARESTOCKNUM, which sends the text built in
                                    // sbSql instead.
                                    String paramStr = "";
                                    String result;

                                    // Sums stock_num per ware in the local storehouse, keeps only
                                    // wares whose total is non-zero, numbers them after ordering
                                    // by wareid and takes the current window.
                                    if (tableName.toUpperCase(Locale.US).equals("WARESTOCKNUM")) {
                                        StringBuilder sbSql = new StringBuilder();

                                        sbSql.append("select wareid,stocknum from")
                                                .append("\n");
                                        sbSql.append("(select wareid,stocknum,")
                                                .append("rownum as rn from")
                                                .append("\n");
                                        sbSql.append("(select wareid,sum(stock_num) as stocknum from warebatchtime")
                                                .append("\n");
                                        sbSql.append("where storehouseid=")
                                                .append(publicValue.getLocalStoreID())
                                                .append("\n");
                                        sbSql.append("group by wareid").append(
                                                "\n");
                                        sbSql.append(
                                                "having nvl(sum(stock_num),0)<>0")
                                                .append("\n");
                                        sbSql.append("order by wareid))")
                                                .append("\n");
                                        sbSql.append("where rn>")
                                                .append(startIdx)
                                                .append(" and rn<=").append(endIdx);
                                        // getTableContexts sends the SQL text to the server at
                                        // publicValue.getSrvUrl(); the reply is checked for error
                                        // markers below and otherwise parsed as JSON holding a ds
                                        // array.
                                        result = httpConn.getHttpString(
                                                "getTableContexts", sbSql.toString(),
                                                publicValue.getSrvUrl());
                                    } else {
                                        String strWhere = "";
                                        // Most cases build the same shape, an inner select that
                                        // numbers rows with rownum as rn and an outer select that
                                        // keeps the current window; the cases differ in columns,
                                        // filters and order.
                                        switch (tableName.toUpperCase(Locale.US)) {
                                            case "NORMALPARASETUP":
                                            case "POSUSERS":
                                            case "WAREPRICESYSTEM":
                                            case "CUSTOMER_WARE":
                                            case "CUSTOMER_WARE_TRACE":
                                            case "CUSTOMTYPES":
                                            case "CUSTOMER_PRICE": {
                                                // customer wares carry their validity dates as full day ranges
                                                String selField = getField;
                                                // Only the inner select gets the formatted date
                                                // expressions; the outer select keeps the plain
                                                // getField names, which resolve to the so_startdate
                                                // and so_enddate aliases.
                                                if (tableName.toUpperCase(Locale.US).equals("CUSTOMER_WARE")) {
                                                    selField = getField.replace("so_startdate",
                                                            "to_char(so_startdate,'yyyy-mm-dd')||' 00:00:00' as so_startdate")
                                                            .replace("so_enddate",
                                                                    "to_char(so_enddate,'yyyy-mm-dd')||' 23:59:99' as so_enddate");
                                                }
                                                // With a customer selected, the three
                                                // customer-scoped tables of this group fetch only
                                                // that customer's rows; the other tables of the
                                                // group fetch every row in both cases.
                                                if (ctmId != 0
                                                        && (tableName.toUpperCase(Locale.US).equals("CUSTOMER_PRICE")
                                                        || tableName.toUpperCase(Locale.US).equals("CUSTOMER_WARE_TRACE")
                                                        || tableName.toUpperCase(Locale.US).equals("CUSTOMER_WARE"))) {
                                                    paramStr = "select " + getField
                                                            + " from (select " + selField
                                                            + ",rownum as rn FROM "
                                                            + tableName
                                                            + " where customerid = "
                                                            + ctmId
                                                            + " ORDER BY rowid"
                                                            + ") where rn>" + startIdx
                                                            + " AND rn<=" + endIdx;
                                                } else {
                                                    paramStr = "select " + getField
                                                            + " from (select " + selField
                                                            + ",rownum as rn FROM "
                                                            + tableName
                                                            + " ORDER BY rowid"
                                                            + ") where rn>" + startIdx
                                                            + " AND rn<=" + endIdx;
                                                }
                                            }
                                            break;
                                            // Prepayment remainders are ordered by customerid and,
                                            // when ctmId is set, filtered to it, matching the
                                            // customer-only delete done on the first page.
                                            case "CTM_PREPAYMENT_REMAINDER":
                                                if (ctmId == 0) {
                                                    paramStr = "select " + getField
                                                            + " from (" + "select "
                                                            + getField
                                                            + ",rownum as rn FROM "
                                                            + tableName
                                                            + " ORDER BY " + "customerid"
                                                            + ") where rn>" + startIdx
                                                            + " AND rn<=" + endIdx;
                                                } else {
                                                    paramStr = "select " + getField
                                                            + " from (" + "select "
                                                            + getField
                                                            + ",rownum as rn FROM "
                                                            + tableName + " where customerid = " + ctmId + " ORDER BY "
                                                            + "customerid"
                                                            + ") where rn>" + startIdx
                                                            + " AND rn<=" + endIdx;
                                                }
                                                break;
                                            // These tables are fetched whole, without a usestate
                                            // filter, ordered by rowid.
                                            case "ENTERPRISEINFO":
                                            case "BILL_PRESENT_D":
                                            case "WARE_MULTIPST":
                                            case "WARE_COMBINATIONSPLIT":
                                                paramStr = "select " + getField
                                                        + " from (select " + getField
                                                        + ",rownum as rn FROM "
                                                        + tableName
                                                        + " ORDER BY rowid"
                                                        + ") where rn>" + startIdx
                                                        + " AND rn<=" + endIdx;
                                                break;
                                            // No rn window is applied here; the paging loop still
                                            // ends after the first page whenever fewer than 1000
                                            // rows come back.
                                            case "VDRCTM_LENDBACK_NUM_V_SUM":
                                                paramStr = "select " + getField + " from " + tableName;
                                                break;
                                            // Joins each ware with the earliest product date among
                                            // its in-stock batches in the local storehouse as
                                            // productdate; the (+) outer join keeps wares without
                                            // such batches with a null productdate, rows whose
                                            // usestate is '02' are dropped and the rest are
                                            // ordered by code.
                                            case "WAREINFO":
                                                paramStr = "select " + getField
                                                        + " from (" + "select "
                                                        + getField
                                                        + ",rownum as rn FROM ("
                                                        + "select wareinfo.*,wbt.productdate as productdate from wareinfo,(select wareid,min(to_char(productdate,'yyyy-mm-dd')) as productdate from warebatchtime "
                                                        + " where LENGTH(TO_CHAR(productdate,'YYYY-MM-DD'))>0 and stock_num >0 and storehouseid = "
                                                        + publicValue.getLocalStoreID()
                                                        + " group by wareid) wbt "
                                                        + " where wareinfo.id=wbt.WAREID(+))"
                                                        + " where usestate<>'02' "
                                                        + " ORDER BY code"
                                                        + ") where rn>" + startIdx
                                                        + " AND rn<=" + endIdx;
                                                break;
                                            case "WAREPRESENT_DPDGRADE":

                                                // Dates are formatted to text on the server. The
                                                // outer select uses getField, so each of its columns
                                                // must appear in this list, or the query would name
                                                // a column the inner select does not return.
                                                StringBuilder strPresent = new StringBuilder();
                                                strPresent.append("BILLID,")
                                                        .append("BILLNO,")
                                                        .append("to_char(STARTDATE,'YYYY-MM-DD HH24:MI:SS') as STARTDATE,")
                                                        .append("to_char(ENDDATE,'YYYY-MM-DD HH24:MI:SS') as ENDDATE,")
                                                        .append("CUSTOMERID,")
                                                        .append("CTM_SHOPCODE,")
                                                        .append("PRESENTTYPE,")
                                                        .append("PAIDCOST_MODE,")
                                                        .append("REFERENCETYPE,")
                                                        .append("SWAREIDS,")
                                                        .append("MAXNUM_WAREIDS");

                                                paramStr = "select " + getField
                                                        + " from (select "
                                                        + strPresent.toString()
                                                        + ",rownum as rn FROM "
                                                        + tableName
                                                        + " ORDER BY "
                                                        + "rowid"
                                                        + ") where rn>" + startIdx
                                                        + " AND rn<=" + endIdx;

                                                break;
                                            // Bills whose usestate is '06' are left out; with a
                                            // customer set, only that customer's bills are
                                            // fetched.
                                            case "CUSTOMER_ALLBILL":
                                                if (ctmId == 0) {
                                                    paramStr = "select " + getField
                                                            + " from (" + "select "
                                                            + getField
                                                            + ",rownum as rn FROM "
                                                            + tableName
                                                            + " where usestate<>'06' "
                                                            + " ORDER BY rowid"
                                                            + ") where rn>" + startIdx
                                                            + " AND rn<=" + endIdx;
                                                } else {
                                                    paramStr = "select " + getField
                                                            + " from (" + "select "
                                                            + getField
                                                            + ",rownum as rn FROM "
                                                            + tableName
                                                            + " where usestate<>'06' and customerid = " + ctmId
                                                            + " ORDER BY rowid"
                                                            + ") where rn>" + startIdx
                                                            + " AND rn<=" + endIdx;
                                                }
                                                break;
                                            // Keeps bills whose billno characters 3 to 10, read as
                                            // yyyymmdd, fall within the six months up to the
                                            // server's current date, ordered by billno.
                                            case "CUSTOMER_COSTS":
                                                if (ctmId == 0) {
                                                    paramStr = "select " + getField
                                                            + " from (select " + getField
                                                            + ",rownum as rn FROM "
                                                            + tableName
                                                            + " where substr(billno,3,8) between to_char(add_months(sysdate,-6),'yyyymmdd') and to_char(sysdate,'yyyymmdd') order by billno"
                                                            + ") where rn>" + startIdx
                                                            + " AND rn<=" + endIdx;
                                                } else {
                                                    paramStr = "select " + getField
                                                            + " from (select " + getField
                                                            + ",rownum as rn FROM "
                                                            + tableName
                                                            + " where customerid = "
                                                            + ctmId
                                                            + " and substr(billno,3,8) between to_char(add_months(sysdate,-6),'yyyymmdd') and to_char(sysdate,'yyyymmdd') order by billno"
                                                            + ") where rn>" + startIdx
                                                            + " AND rn<=" + endIdx;
                                                }
                                                break;
                                            // Ordered by id, with no usestate filter.
                                            case "CTM_WARESTOCK":
                                                paramStr = "select " + getField
                                                        + " from (select " + getField
                                                        + ",rownum as rn FROM "
                                                        + tableName
                                                        + "  ORDER BY "
                                                        + "id"
                                                        + ") where rn>" + startIdx
                                                        + " AND rn<=" + endIdx;
                                                break;
                                            case "PRICESYSTEM":
                                                // The outer select returns only ID, CODE, NAME and
                                                // PARENTID, so any other name in fieldName is
                                                // missing from the JSON rows and optString stores an
                                                // empty string for it. Rows with id 4, code 'X' or
                                                // usestate '02' are left out.
                                                paramStr = "select  ID,CODE," +
                                                        "NAME," +
                                                        "PARENTID " +
                                                        " from (select " + getField
                                                        + ",rownum as rn FROM "
                                                        + tableName
                                                        + " where Code<>'X' and UseState<>'02' and id <> 4"
                                                        + " ORDER BY ID"
                                                        + ") where rn>" + startIdx
                                                        + " AND rn<=" + endIdx;

                                                break;
                                            case "STOREHOUSEINFO":
                                                paramStr = "select " + getField
                                                        + " from (select " + getField
                                                        + ",rownum as rn FROM "
                                                        + tableName
                                                        + " where Code<>'X' and UseState<>'02' "
                                                        + " ORDER BY rowid"
                                                        + ") where rn>" + startIdx
                                                        + " AND rn<=" + endIdx;
                                                break;
                                            case "CUSTOMER_VEHICLELINE": {
                                                // restrict to the user's vehicle lines unless the permission flag allows all
                                                boolean byVehicleLine = false;
                                                // With no vehicle lines known, the permission lookup
                                                // is skipped and every row is fetched.
                                                if (!publicValue.getVehicleLines().equals("")) {
                                                    // Reads the 55th character of the buyer's permission
                                                    // string from the local posusers table; any value
                                                    // but "0" turns the restriction on, and a missing
                                                    // row leaves it off.
                                                    Cursor permCursor = sdb.rawQuery("select substr(str_permissions,55,1) from posusers where userid = "
                                                            + publicValue.getBuyerID(), null);
                                                    if (permCursor.moveToFirst()) {
                                                        byVehicleLine = !permCursor.getString(0).equals("0");
                                                    }
                                                    permCursor.close();
                                                }
                                                // Starts from the listed vehicle lines and follows
                                                // the parentid tree down with connect by, so rows on
                                                // any sub-line are kept too. The list comes from the
                                                // POSUSERS step, so its value here depends on
                                                // whether that table precedes this one in
                                                // declare.DOWNFILENAMES.
                                                if (byVehicleLine) {
                                                    paramStr = "select " + getField
                                                            + " from (select " + getField
                                                            + ",rownum as rn FROM "
                                                            + tableName
                                                            + " where vehicleline = any (select id from vehicleline start with id in( "
                                                            + publicValue.getVehicleLines()
                                                            + " )connect by prior id = parentid )"
                                                            + " ORDER BY rowid"
                                                            + ") where  rn>" + startIdx
                                                            + " AND rn<=" + endIdx;
                                                } else {
                                                    paramStr = "select " + getField
                                                            + " from (select " + getField
                                                            + ",rownum as rn FROM "
                                                            + tableName
                                                            + " ORDER BY rowid"
                                                            + ") where  rn>" + startIdx
                                                            + " AND rn<=" + endIdx;
                                                }
                                            }
                                            break;
                                            case "AREAINFO":
                                                // Same fixed four outer columns as PRICESYSTEM,
                                                // leaving out rows with code 'X' or usestate '02',
                                                // ordered by ID.
                                                paramStr = "select  ID,CODE," +
                                                        "NAME," +
                                                        "PARENTID " +
                                                        " from (select " + getField
                                                        + ",rownum as rn FROM "
                                                        + tableName
                                                        + " where Code<>'X' and UseState<>'02'"
                                                        + " ORDER BY ID"
                                                        + ") where rn>" + startIdx
                                                        + " AND rn<=" + endIdx;
                                                break;
                                            case "VDR_CTM_INFO":
                                                // Only rows with usestate other than '02',
                                                // isdowntopos '0' and isvdr_ctm '1' are fetched.
                                                paramStr = "select " + getField
                                                        + " from (select " + getField
                                                        + ",rownum as rn FROM "
                                                        + tableName
                                                        + " where usestate<>'02' and isdowntopos = '0' and isvdr_ctm = '1' "
                                                        + " ORDER BY rowid"
                                                        + ") where rn>" + startIdx
                                                        + " AND rn<=" + endIdx;
                                                break;
                                            case "VEHICLELINE":
                                                // Rows with code 'X' or usestate '02' are left out.
                                                paramStr = "select " + getField
                                                        + " from (select " + getField
                                                        + ",rownum as rn FROM "
                                                        + tableName
                                                        + " where Code<>'X' and UseState<>'02'"
                                                        + " ORDER BY rowid"
                                                        + ") where rn>" + startIdx
                                                        + " AND rn<=" + endIdx;
                                                break;
                                            case "WAREBATCHTIME":
                                                // Keeps batch rows of the local storehouse with
                                                // non-zero stock, sums them per ware, product date
                                                // and bill number, and windows the grouped rows; the
                                                // returned columns are fixed whatever fieldName
                                                // holds.
                                                paramStr = "select wareid,productdate,billno,stock_num " +
                                                        "from(select rownum as rn,a.* from " +
                                                        "(select wareid,productdate,billno,sum(stock_num) stock_num " +
                                                        "from warebatchtime where storehouseid = " +
                                                        publicValue.getLocalStoreID() +
                                                        " and stock_num <> 0 " +
                                                        "group by wareid,productdate,billno)" +
                                                        "a ) " +
                                                        " where rn>" + startIdx
                                                        + " AND rn<=" + endIdx;
                                                break;
                                            case "SALE_LAST_AVGPRICE":
                                                // Flag set from parameter 168 by the NORMALPARASETUP
                                                // step, in this run if that table came earlier,
                                                // otherwise by a previous run.
                                                if (publicValue.IsSaleRtnLastSale()) {
                                                    paramStr = "select " + getField
                                                            + " from (select " + getField
                                                            + ",rownum as rn FROM "
                                                            + tableName
                                                            + " ORDER BY rowid"
                                                            + ") where rn>" + startIdx
                                                            + " AND rn<=" + endIdx;
                                                } else {
                                                    // With the flag off, wareinfo is queried for id 0
                                                    // instead, so the first page still clears the local
                                                    // table and only what this query returns is
                                                    // inserted.
                                                    paramStr = "select * from wareinfo where id = 0";
                                                }


                                                break;
                                            default:
                                                // Any table without its own case: rows with usestate
                                                // '02' are left out and the rest are ordered by
                                                // rowid.
                                                strWhere =

                                                        " ORDER BY " + "rowid";
                                                paramStr = "select " + getField + " from ("
                                                        + "select " + getField
                                                        + ",rownum as rn FROM "
                                                        + tableName
                                                        + " where usestate<>'02' "
                                                        + strWhere + ") where rn>"
                                                        + startIdx + " AND rn<=" + endIdx;
                                                break;
                                        }

                                        if (tableName.toLowerCase().equals("ware_multipst")) {
                                            // For WARE_MULTIPST, replaceLast rewrites only the
                                            // last occurrence of each date column, which lies in
                                            // the inner select, so the outer select still reads
                                            // the aliases; the end date is moved one day forward
                                            // before it is formatted.
                                            paramStr = replaceLast(paramStr, "so_startdate",
                                                    "to_char(so_startdate,'yyyy-mm-dd hh24:mi:ss') as so_startdate");
                                            paramStr = replaceLast(paramStr, "so_enddate",
                                                    "to_char(so_enddate + 1 ,'yyyy-mm-dd hh24:mi:ss') as so_enddate");
                                            Log.d("download", paramStr);
                                        }

                                        result = httpConn.getHttpString(
                                                "getTableContexts", paramStr,
                                                publicValue.getSrvUrl());
                                        LogUtil.e(tableName + "-" + result);
                                    }

                                    // Either marker ends the run with code 1; the return leaves
                                    // the try block without setTransactionSuccessful, so whatever
                                    // this table already deleted or inserted is rolled back.
                                    if (result.equals("ERR_CONN")
                                            || result.equals("ERR_GETRST")) {
                                        return 1;
                                    }

                                    // Old data is cleared only after the first page has arrived
                                    // without an error marker, so a failed connection on that page
                                    // leaves the table untouched.
                                    if (xh == 0) {
                                        if (tableName.toUpperCase(Locale.US).equals("WARESTOCKNUM")) {
                                            // Stock in every wareinfo row is set to 0 first, so
                                            // wares missing from the non-zero totals end up with
                                            // no stock.
                                            ContentValues cv = new ContentValues();
                                            cv.put("stocknum", 0);
                                            sdb.update("wareinfo", cv, null, null);
                                        } else {
                                            // With no customer the table is emptied. With a
                                            // customer, the six customer-scoped tables lose only
                                            // that customer's rows, because only those rows are
                                            // fetched back; every other table is emptied.
                                            if (ctmId == 0) {
                                                sdb.delete(tableName, null, null);
                                            } else {
                                                if (tableName.toUpperCase(Locale.US).equals("CUSTOMER_PRICE")) {
                                                    sdb.delete(tableName, "customerid = " + ctmId, null);
                                                } else if (tableName.toUpperCase(Locale.US).equals("CUSTOMER_WARE_TRACE")) {
                                                    sdb.delete(tableName, "customerid = " + ctmId, null);
                                                } else if (tableName.toUpperCase(Locale.US).equals("CUSTOMER_WARE")) {
                                                    sdb.delete(tableName, "customerid = " + ctmId, null);
                                                } else if (tableName.toUpperCase(Locale.US).equals("CTM_PREPAYMENT_REMAINDER")) {
                                                    sdb.delete(tableName, "customerid = " + ctmId, null);
                                                } else if (tableName.toUpperCase(Locale.US).equals("CUSTOMER_COSTS")) {
                                                    sdb.delete(tableName, "customerid = " + ctmId, null);
                                                } else if (tableName.toUpperCase(Locale.US).equals("CUSTOMER_ALLBILL")) {
                                                    sdb.delete(tableName, "customerid = " + ctmId, null);
                                                } else {
                                                    sdb.delete(tableName, null, null);
                                                }
                                            }
                                        }
                                    }

                                    // A reply that is not JSON or lacks the ds array throws here
                                    // and ends in the catch block with code 2.
                                    JSONObject json = new JSONObject(result);
                                    JSONArray jArray = json.getJSONArray("ds");
                                    int cols = jArray.length();
                                    // cols counts rows, not columns: 1000 rows lead to another
                                    // page, while 999 or 0 mark this page as the last; a table of
                                    // exactly 2000 rows takes three requests, the last returning
                                    // none.
                                    if (cols < 1000) isZbyc = true;
                                    // Local column names come from fieldName, and each is looked
                                    // up in the JSON row in upper case; a missing key gives an
                                    // empty string from optString.
                                    String[] fstr = fieldName
                                            .split("\\,");
                                    // The first column name is passed to insert as its
                                    // nullColumnHack.
                                    String id = fstr[0];
                                    for (int m = 0; m < cols; m++) {
                                        switch (tableName.toUpperCase(Locale.US)) {
                                            case "WARESTOCKNUM": {
                                                ContentValues cv = new ContentValues();
                                                // Each row sets wareinfo.stocknum for the ware whose
                                                // id equals the row's WAREID; wares not listed keep
                                                // the 0 written on the first page.
                                                cv.put("stocknum", jArray
                                                        .optJSONObject(m)
                                                        .optString(
                                                                "STOCKNUM"));
                                                sdb.update(
                                                        "wareinfo",
                                                        cv,
                                                        "id=?",
                                                        new String[]{jArray
                                                                .optJSONObject(m)
                                                                .optString(
                                                                        "WAREID")});
                                            }
                                            break;
                                            case "CTM_WARESTOCK": {
                                                ContentValues cv = new ContentValues();
                                                // Every listed column is copied, and stocknum is
                                                // also set from the STOCKNUM key of the row.
                                                for (String f : fstr) {
                                                    cv.put(f,
                                                            jArray
                                                                    .optJSONObject(m)
                                                                    .optString(
                                                                            f.toUpperCase(Locale.US)));
                                                    cv.put("stocknum", jArray
                                                            .optJSONObject(m)
                                                            .optString(
                                                                    "STOCKNUM"));
                                                }
                                                sdb.insert(tableName, id, cv);
                                            }
                                            break;

                                            case "VDR_CTM_INFO": {
                                                ContentValues cv = new ContentValues();
                                                for (String f : fstr) {
                                                    // lastvisitdate is passed through the two-argument
                                                    // pubUtils.getDateString before storing; the other
                                                    // columns are copied as text.
                                                    if (f.toLowerCase(Locale.US).equals("lastvisitdate")) {
                                                        cv.put(f, pubUtils.getDateString(jArray.optJSONObject(m).optString(f.toUpperCase(Locale.US)), null));
                                                    } else {
                                                        cv.put(f, jArray
                                                                .optJSONObject(m)
                                                                .optString(f.toUpperCase(Locale.US))
                                                        );
                                                    }
                                                }
                                                sdb.insert(tableName, id, cv);
                                            }
                                            break;
                                            default: {
                                                ContentValues cv = new ContentValues();
                                                for (String f : fstr) {
                                                    // For WAREINFO, smallpurchase and fstpurchase are
                                                    // stored as 0 rather than taken from the server;
                                                    // WAREBATCHTIME's productdate goes through the
                                                    // one-argument pubUtils.getDateString; all other
                                                    // columns are copied as text.
                                                    if (tableName.toUpperCase(Locale.US).equals("WAREINFO")
                                                            && (f.toLowerCase(Locale.US).equals("smallpurchase")
                                                            || f.toLowerCase(Locale.US).equals("fstpurchase")
                                                    )) {
                                                        cv.put(f, 0);
                                                    } else if (tableName.toUpperCase(Locale.US).equals("WAREBATCHTIME")
                                                            && f.toLowerCase(Locale.US).equals("productdate")) {
                                                        cv.put(f, pubUtils.getDateString(jArray.optJSONObject(m).optString("PRODUCTDATE")));
                                                    } else {
                                                        cv.put(f, jArray
                                                                .optJSONObject(m)
                                                                .optString(f.toUpperCase(Locale.US)));
                                                    }
                                                }
                                                sdb.insert(tableName, id, cv);
                                            }
                                            break;
                                        }
                                    }

                                    if (isZbyc) break;
                                }
                                // Marks the table's changes for commit; reached only after the
                                // loop ends on a short page or after all 1000 pages.
                                sdb.setTransactionSuccessful();

                            } catch (Exception e) {
                                // Collects the stack trace of the exception and then that of each
                                // cause in its chain into one string.
                                StringWriter sw = new StringWriter();
                                PrintWriter pw = new PrintWriter(sw);
                                e.printStackTrace(pw);
                                Throwable ex = e.getCause();
                                while (ex != null) {
                                    ex.printStackTrace(pw);
                                    ex = ex.getCause();
                                }
                                String stacktrace = sw.toString();
                                pw.close();
                                try {
                                    long currtime = System.currentTimeMillis();
                                    // Saved as downfiles-<current millis>.txt in the external
                                    // storage root; a failure while writing is only logged and the
                                    // step still returns 2.
                                    String filename = Environment
                                            .getExternalStorageDirectory()
                                            + "/downfiles-" + currtime + ".txt";
                                    FileOutputStream trace = new FileOutputStream(
                                            filename);
                                    try {
                                        trace.write(stacktrace.getBytes());
                                        trace.flush();
                                    } finally {
                                        trace.close();
                                    }
                                } catch (Exception e1) {
                                    Log.e("download", "write trace file failed", e1);
                                }

                                e.printStackTrace();
                                // Code 2 ends the run; the finally block then ends the transaction
                                // without a commit.
                                return 2;
                            } finally {
                                // Runs on every exit from the try block, including the returns, so
                                // the transaction is closed on success and on failure alike.
                                sdb.endTransaction();
                            }

                            //下载数据完成。。。。。。。。。。。。。。。。。。。。。。
                            if (tableName.toUpperCase(Locale.US).equals(
                                    "POSUSERS")) {
                                // After POSUSERS is stored, the operator's vehicle lines are read
                                // back from the fresh local table and saved in publicValue as one
                                // comma-joined string, which the CUSTOMER_VEHICLELINE step reads.
                                Cursor vdrcur
                                        = sdb.rawQuery("select vehiclelines from posusers where userid = (select id from PeopleInfo where code = ?)",
                                        new String[]{publicValue.getOperatorCode()});
                                StringBuilder argInClause = new StringBuilder("");
                                while (vdrcur.moveToNext()) {
                                    // isFirst keeps the leading comma off: rows "12" and "15" give
                                    // "12,15", and no rows give an empty string.
                                    if (vdrcur.isFirst()) {
                                        argInClause.append(vdrcur.getString(0));
                                    } else {
                                        argInClause.append(",").append(vdrcur.getString(0));
                                    }
                                }

                                vdrcur.close();
                                publicValue.setVehicleLines(argInClause.toString());
                            } else if (tableName.toUpperCase(Locale.US).equals(
                                    "NORMALPARASETUP")) {
                                // Parameter 168 from the fresh local normalparasetup: value "0"
                                // sets SaleRtnLastSale to true, any other value or a missing row
                                // sets it to false.
                                Cursor cursor = sdb.rawQuery("select paravalue from normalparasetup where code = '168'", null);
                                if (cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    String holdStockOption = cursor.getString(0);
                                    publicValue.setSaleRtnLastSale(holdStockOption.equals("0"));
                                } else {
                                    publicValue.setSaleRtnLastSale(false);
                                }
                                cursor.close();
                            }

                            // Moves to the next step only after the table and its follow-up
                            // settings are done; the failure returns above leave i on this table.
                            i++;
                            return 0;

                        } else if (i == declare.DOWNFILENAMES.length - 1) {

                            // The last name in declare.DOWNFILENAMES stands for this step: no
                            // table is fetched, and settings are loaded into publicValue.
                            int perCode;
                            // Three flags come from pubUtils.isGetData with the numbers 890, 907
                            // and 905; the third is stored negated.
                            publicValue.setIsModiPrice(pubUtils.isGetData(activity, publicValue, 890));
                            publicValue.setIsAddRtnProduct(pubUtils.isGetData(activity, publicValue, 907));
                            publicValue.setIsAddGift(!pubUtils.isGetData(activity, publicValue, 905));

                            // Reads the listed codes from the local normalparasetup; each row's
                            // code is turned into an int by pubUtils.getInt and matched below, and
                            // codes with no case are ignored.
                            Cursor paraCursor = sdb.rawQuery("select paravalue,code from normalparasetup where code in('612','161','028','150','614','154','XXA','131','031','158','164','162')", null);
                            while (paraCursor.moveToNext()) {
                                perCode = pubUtils.getInt(paraCursor.getString(1));
                                String perValue = paraCursor.getString(0);
                                // Most flags are true when the value is "0".
                                switch (perCode) {
                                    case 28:
                                        // Codes 28 and 158 both set RepeatAddWare, so when both
                                        // rows exist the row the cursor returns last decides it;
                                        // the query has no ORDER BY.
                                        publicValue.setRepeatAddWare(perValue.equals("0"));
                                        break;

                                    case 31:
                                        publicValue.setAppendCtmPriceSys(pubUtils.getInt(perValue));
                                        break;

                                    // Value "1" gives show style "3", "0" gives "2", and anything
                                    // else, including an empty value, gives "1".
                                    case 131:
                                        String mode = "0";
                                        switch (perValue) {
                                            case "1":
                                                mode = "3";
                                                break;
                                            case "0":
                                                mode = "2";
                                                break;
                                            default:
                                                mode = "1";//通用
                                                break;
                                        }
                                        publicValue.setShowStyle(mode);
                                        break;

                                    case 150:
                                        publicValue.setIsGetServerDate(perValue.equals("0"));
                                        break;

                                    case 154:
                                        publicValue.setIsPrintCollect(perValue.equals("0"));
                                        break;

                                    case 158:
                                        publicValue.setRepeatAddWare(perValue.equals("0"));
                                        break;

                                    case 162:
                                        publicValue.setSaleRtnStoreIsRtn(perValue.equals("0"));
                                        break;
                                    case 161:
                                        publicValue.setIsPrintGiftMoney(perValue.equals("0"));
                                        break;
                                    case 612:
                                        publicValue.setIsSeeStock(perValue.equals("0"));
                                        break;
                                    case 164:
                                        // For code 164 an empty value counts like "0".
                                        publicValue.setIsSaleOrder(perValue.equals("0") || perValue.equals(""));
                                        break;
                                    case 614:
                                        publicValue.setIsSeeSelfStock(perValue.equals("0"));
                                        break;
                                    case 0:
                                        publicValue.setProgVer(perValue);
                                        break;
                                }
                            }
                            paraCursor.close();
                            // Sale orders are downloaded after the settings above are in place,
                            // still on the io thread.
                            pubUtils.downSaleOrders(activity, publicValue);

                            i++;
                            // An exception here or anywhere else in this step is not caught
                            // locally, so it reaches onErrorReturn and becomes 404.
                            httpConn.getSySTime(publicValue);
                            return 0;

                        } else if (i == declare.DOWNFILENAMES.length) {

                            /*
                             * 更新库存
                             */
                            if (handler != null)
                                pubUtils.updataWareStock(activity, true,
                                        publicValue.getLocalStoreID());
                            i++;
                        }
                        // Reached after the stock step and by any emission past it; it does no
                        // work and reports success.
                        return 0;
                    }
                })
                .takeUntil(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer result) {
                        // The non-zero code is still emitted to the subscriber before the stream
                        // completes, so the failure branches receive it, and no further step runs.
                        return result != 0;
                    }
                })
                .onErrorReturn(new Func1<Throwable, Integer>() {
                    @Override
                    public Integer call(Throwable e) {
                        // Any throwable that escapes a step, such as one thrown outside the table
                        // step's try block, becomes 404 and reaches the subscriber's default
                        // branch.
                        return 404;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        switch (result) {
                            // 404 and any unexpected code share the generic failure path.
                            default:
                            case 404:
                                DatabaseManager.getInstance().closeDatabase();
                                i = 0;
                                dataSyncDialog.cancel();
                                subscribe.unsubscribe();
                                ToastUtil.showShort(activity, "下载数据出现错误,请稍候重试");
                                if (handler != null) {
                                    handler.sendEmptyMessage(1004);
                                }
                                break;

                            case 0:
                                // the io thread moves i on meanwhile: one reading for the checks and the title
                                int at = i;
                                // i equals N+1 only after the stock step, so this is the last
                                // emission of a run that finished every step.
                                if (at == declare.DOWNFILENAMES.length + 1) {
                                    DatabaseManager.getInstance().closeDatabase();
                                    i = 0;
                                    try {
                                        dataSyncDialog.cancel();
                                    } catch (Exception ignored) {

                                    }

                                    // The activity is finished without a message; otherwise
                                    // handler, when present, gets 1000.
                                    if (isfinish) {
                                        activity.finish();
                                    } else {
                                        if (handler != null) {
                                            handler.sendEmptyMessage(1000);
                                        }
                                    }
                                } else {
                                    // When i is N only the stock step is left, so the title shows
                                    // the stock message instead of a table name.
                                    if (at == declare.DOWNFILENAMES.length) {
                                        dataSyncDialog.setProgress(at);
                                        dataSyncDialog.setTitle("正在更新库存...");
                                    } else {
                                        // Otherwise the title shows the display name of the step
                                        // about to run from the parallel DOWNFILENAMES1 array,
                                        // which therefore needs at least N entries.
                                        dataSyncDialog.setProgress(at);
                                        dataSyncDialog
                                                .setTitle("正在下载"
                                                        + declare.DOWNFILENAMES1[at].toLowerCase() + "...");
                                    }
                                }

                                break;

                            // Code 1 comes from a connection or result error; i was not
                            // incremented for the failing step, so it still indexes that table in
                            // the toast.
                            case 1:
                                DatabaseManager.getInstance().closeDatabase();
                                dataSyncDialog.cancel();
                                subscribe.unsubscribe();
                                ToastUtil.showShort(activity, "数据下载失败(" + i
                                        + ")，表名(" + declare.DOWNFILENAMES[i] + ")");
                                // Reset only after the toast has used i.
                                i = 0;
                                if (handler != null) {
                                    handler.sendEmptyMessage(1004);
                                }
                                break;
                            // Code 2 comes from an exception inside the table transaction; the
                            // table has been rolled back and a trace file written.
                            case 2:
                                DatabaseManager.getInstance().closeDatabase();
                                dataSyncDialog.cancel();
                                subscribe.unsubscribe();
                                ToastUtil.showShort(activity, "表(" + declare.DOWNFILENAMES[i]
                                        + ")同步失败！");
                                i = 0;
                                if (handler != null) {
                                    handler.sendEmptyMessage(1004);
                                }
                                break;

                            // Code 3 comes from the isHaveVdrInfo check before the first table.
                            case 3:
                                DatabaseManager.getInstance().closeDatabase();
                                i = 0;
                                dataSyncDialog.cancel();
                                subscribe.unsubscribe();
                                ToastUtil.showShort(activity, "上传客户信息失败");
                                if (handler != null) {
                                    handler.sendEmptyMessage(1004);
                                }
                                break;

                        }
                    }
                });
    }

    /**
     * Replaces the last match of regex in text with replacement. regex is used as a regular
     * expression in both the match and the lookahead, so its metacharacters are not literal, and
     * replacement follows replaceFirst's rules for $ and backslash.
     */
    public static String replaceLast(String text, String regex, String replacement) {
        // (?s) lets the dot cross line breaks, and the negative lookahead rejects any match that
        // has another match after it: for "a so_startdate b so_startdate" only the second is
        // replaced, and text with no match comes back unchanged.
        return text.replaceFirst("(?s)" + regex + "(?!.*?" + regex + ")", replacement);
    }
}
