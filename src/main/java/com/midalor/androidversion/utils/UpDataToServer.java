/*
 * Pushes locally queued records from SQLite temp tables to the server, one record kind at a time,
 * and clears what the server accepted. The constructor opens the shared database and starts the
 * chain with the first code in tables. Each UpDatas call builds a payload with getUpDateBill and
 * sends it through httpConn, or through UpCtmPicDataToServer for pictures. Its subscriber then
 * deletes the accepted rows and calls UpDatas again for the next code. The db handle and the
 * stateNum position in tables are shared across these calls, so the steps run strictly in order;
 * the chain stops after the first code unless that step succeeded or had nothing to send, and the
 * database is closed when the chain ends.
 */
package com.midalor.androidversion.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Base64;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class UpDataToServer {
    /**
     * Opened once in the constructor and used by every query and delete below; it is released
     * through DatabaseManager only when the chain ends, so it must stay open across the recursive
     * UpDatas calls.
     */
    SQLiteDatabase db = null;
    /**
     * Index of the next entry of tables to process. It is bumped inside map before the upload, so
     * in the subscriber it already points past the current code: 1 after the first step,
     * tables.length after the last.
     */
    int stateNum = 0;
    Integer[] tables = null;

    public UpDataToServer(final CrashApplication application, Context context) {
        // Order matters: 999 runs first and acts as a gate, because the subscriber only goes past
        // index 0 when that step sets its flag; the rest follow in array order, eight codes in
        // all.
        tables = new Integer[]{999, 51,5,111,904,1,444,892};
        db = DatabaseManager.getInstance().openDatabase();
        // No scheduler is given to the Observable, so the whole chain, network calls included,
        // runs on the thread that calls this constructor.
        UpDatas(tables[stateNum], application, context);
    }

    /**
     * Runs one upload step for billtype and starts the next one from its subscriber; the recursion
     * ends when stateNum reaches tables.length or when the gate after the first step stays closed.
     */
    protected void UpDatas(final int billtype,final CrashApplication publicValues,final Context context) {
        Observable.just(billtype)
                .map(new Func1<Integer, String>() {
                    @Override
                    public String call(Integer integer) {
                        // Incremented before any work, so a failure further on still advances the
                        // position; the subscriber relies on this new value to pick the next code.
                        stateNum++;
                        String bills = getUpDateBill(integer,context);
                        // null means nothing is queued for this code, or the payload could not be
                        // built; it is passed on unchanged, so the subscriber skips its deletes
                        // and just moves on.
                        if (null == bills) {
                            return null;
                        }
                        // Each code maps to its own server call. 444 ignores bills, which
                        // getUpDateBill sets to an empty string only to signal that pictures
                        // exist, and reads the table itself.
                        switch (integer) {
                            case 1:
                                return httpConn.upBuyerPosToServer(bills, publicValues.getSrvUrl());
                            case 5:
                                return httpConn.upDataToServer("MOVES", bills, publicValues.getSrvUrl());
                            case 51:
                                return httpConn.upDataToServer("DP_MOVES", bills, publicValues.getSrvUrl());
                            case 111:
                                return httpConn.upDataToServer("SALES", bills, publicValues.getSrvUrl());
                            case 904:
                                return httpConn.upBuyerVisitToServer(bills, publicValues.getSrvUrl());
                            case 444:
                                return UpCtmPicDataToServer(publicValues);
                            case 892:
                                return httpConn.upCtmWareStoreToServer(bills, publicValues.getSrvUrl());
                            case 999:
                                return httpConn.upDataToServer("VDRS", bills, publicValues.getSrvUrl());
                            default:
                                return null;
                        }
                    }
                }).onErrorReturn(new Func1<Throwable, String>() {
                    // Any exception from the map, such as a failed HTTP call, becomes the string
                    // ERRO, which matches no success check below, so no local rows are deleted for
                    // that step.
                    @Override
                    public String call(Throwable throwable) {
                        return "ERRO";
                    }
                }).subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Only consulted after the first step, where true lets the chain continue
                        // past 999.
                        boolean flag=false;
                        if (null==s){
                            // With nothing queued for 999 the gate opens anyway, so an empty
                            // relation table does not block the other uploads.
                            if (billtype==999){
                                flag=true;
                            }
                        }else {
                            switch (billtype){
                                case 1:
                                    // OK means the server took every row, so the whole table is
                                    // cleared.
                                    if(s.equals("OK")){
                                        db.delete("Tmp_Buyer_Position", null, null);
                                    }else {
                                        // Partial-failure replies are split on colons, must start
                                        // with INSERR and carry a comma list of ids in the third
                                        // part. Rows whose id is in that list are kept for the
                                        // next run and all others are deleted; for example
                                        // INSERR:x:4, 9 gives ids 4,9 and keeps only rows 4 and 9.
                                        // Any other reply leaves the table untouched.
                                        String[] mIDs = s.split("\\:");
                                        String ids = "INSERR".equals(mIDs[0]) ? toIdList(mIDs[2]) : null;
                                        if (ids != null) {
                                            db.delete("Tmp_Buyer_Position", "_id not in ("+ ids+")", null);
                                        }
                                    }
                                    break;
                                case 5:
                                    if(s.equals("OK")){
                                        // The bill numbers are read before the delete because
                                        // updateStock needs them afterwards to ask the server
                                        // about each bill.
                                        Cursor c = db.rawQuery("select billno from tmp_waremove_m where mark = '0'", null);
                                        String[] billnos = new String[c.getCount()];
                                        int i = 0;
                                        while (c.moveToNext()) {
                                            billnos[i] = c.getString(0);
                                            i++;
                                        }
                                        // Master and detail rows carry the same mark, so mark 0
                                        // selects only stock-take bills and leaves mark 1 rows for
                                        // code 51.
                                        db.delete("tmp_waremove_m", "mark = '0'", null);
                                        db.delete("tmp_waremove_d", "mark = '0'", null);
                                        c.close();
                                        updateStock(billnos,publicValues,context);
                                    }else {
                                        String[] mIDs = s.split("\\:");
                                        String ids = "INSERR".equals(mIDs[0]) ? toIdList(mIDs[2]) : null;
                                        if (ids != null) {
                                            // Same selection as the delete below, so only bills
                                            // that are being removed locally are checked on the
                                            // server; detail rows are matched on their id column
                                            // instead of _id.
                                            Cursor c = db.rawQuery("select billno from tmp_waremove_m where _id not in(" + ids + ") and mark = '0'", null);
                                            String[] billnos = new String[c.getCount()];
                                            int i = 0;
                                            while (c.moveToNext()) {
                                                billnos[i] = c.getString(0);
                                                i++;
                                            }
                                            db.delete("tmp_waremove_m", "_id not in (" + ids + ") and mark = '0'", null);
                                            db.delete("tmp_waremove_d", "id not in (" + ids + ") and mark = '0'", null);
                                            c.close();
                                            updateStock(billnos, publicValues,context);
                                        }
                                    }
                                    break;
                                case 51:
                                    // Mirrors code 5 for mark 1 rows, but checks status through
                                    // updateStock1, which looks bills up in a different server
                                    // table.
                                    if(s.equals("OK")){
                                        Cursor c = db.rawQuery("select billno from tmp_waremove_m where mark = '1'", null);
                                        String[] billnos = new String[c.getCount()];
                                        int i = 0;
                                        while (c.moveToNext()) {
                                            billnos[i] = c.getString(0);
                                            i++;
                                        }
                                        db.delete("tmp_waremove_m", "mark = '1'", null);
                                        db.delete("tmp_waremove_d", "mark = '1'", null);
                                        c.close();
                                        updateStock1(billnos, publicValues,context);
                                    }else {
                                        String[] mIDs = s.split("\\:");
                                        String ids = "INSERR".equals(mIDs[0]) ? toIdList(mIDs[2]) : null;
                                        if (ids != null) {
                                            Cursor c = db.rawQuery("select billno from tmp_waremove_m where _id not in(" + ids + ") and mark = '1'", null);
                                            String[] billnos = new String[c.getCount()];
                                            int i = 0;
                                            while (c.moveToNext()) {
                                                billnos[i] = c.getString(0);
                                                i++;
                                            }
                                            db.delete("tmp_waremove_m", "_id not in (" + ids + ") and mark = '1'", null);
                                            db.delete("tmp_waremove_d", "id not in (" + ids + ") and mark = '1'", null);
                                            c.close();
                                            updateStock1(billnos, publicValues,context);
                                        }
                                    }
                                    break;
                                case 111:
                                    if(s.equals("OK")){
                                        // A sale spans four tables, and all of them are cleared
                                        // together.
                                        db.delete("tmp_possale_m", null, null);
                                        db.delete("tmp_possale_d", null, null);
                                        db.delete("tmp_possale_pay", null, null);
                                        db.delete("tmp_possale_pay1", null, null);
                                    }else {
                                        String[] mIDs = s.split("\\:");
                                        String ids = "INSERR".equals(mIDs[0]) ? toIdList(mIDs[2]) : null;
                                        if (ids != null) {
                                            // The master table is filtered on _id, while the other
                                            // three are filtered on their id column with the same
                                            // kept list.
                                            db.delete("tmp_possale_m", "_id not in ("+ids+")", null);
                                            db.delete("tmp_possale_d", "id not in ("+ids+")", null);
                                            db.delete("tmp_possale_pay", "id not in ("+ids+")", null);
                                            db.delete("tmp_possale_pay1", "id not in ("+ids+")", null);
                                        }
                                    }
                                    break;
                                case 904:
                                    if (s.equals("OK")) {
                                        db.delete("tmp_buyer_visit_log", null, null);
                                    } else {
                                        String[] mIDs = s.split("\\:");
                                        // Unlike the other codes, a visit reply must also have at
                                        // least five colon-separated parts before its id list is
                                        // used.
                                        String ids = "INSERR".equals(mIDs[0])&&mIDs.length>=5 ? toIdList(mIDs[2]) : null;
                                        if (ids != null) {
                                            db.delete("tmp_buyer_visit_log", "_id not in ("+ids+")", null);
                                        }
                                    }
                                    break;
                                case 444:
                                    // UpCtmPicDataToServer already deletes each row it handles;
                                    // this clears whatever is left when it reports OK, and the
                                    // string null is treated the same way.
                                    if (s.equals("OK")){
                                        db.delete("tmp_salesman_picture",null,null);
                                    }else if (s.equals("null")){
                                        db.delete("tmp_salesman_picture",null,null);
                                    }
                                    break;
                                case 892:
                                    // Only a full OK clears the stock table; this code has no
                                    // partial-failure handling.
                                    if (s.equals("OK")){
                                        db.delete("tmp_ctm_warestock",null,null);
                                    }
                                    break;
                                case 999:
                                    // On OK the relation table is cleared and the whole split
                                    // reply goes to pubUtils.resetLocalDate, whose boolean becomes
                                    // the gate for the rest of the chain.
                                    String[] result=s.split(":");
                                    if (result[0].equals("OK")){
                                        db.delete("tmp_Vdr_ctm_info",null,null);
                                        flag=pubUtils.resetLocalDate(context,result);
                                    }
                                    break;
                            }
                        }
                        // stateNum is 1 only right after the first code, so this branch is the
                        // gate: a failed or rejected 999 upload closes the database and ends the
                        // chain without trying the other codes.
                        if (stateNum == 1) {
                            if (flag){
                                UpDatas(tables[stateNum], publicValues, context);
                            }else {
                                DatabaseManager.getInstance().closeDatabase();
                            }
                        } else {
                            // After the last code stateNum equals tables.length, so indexing
                            // tables again would go out of range; this is where the chain closes
                            // the database.
                            if (stateNum == tables.length) {
                                DatabaseManager.getInstance().closeDatabase();
                                LogUtil.e("上传完成");
                            } else {
                                UpDatas(tables[stateNum], publicValues, context);
                            }
                        }
                    }
                });
    }

    /**
     * Turns a comma list from a server reply into digits-only ids for an SQL IN clause: entries
     * are trimmed, empty ones are dropped, and each is parsed as a long. For example " 3, ,17"
     * becomes "3,17"; any non-numeric entry makes the whole result null, which callers treat as
     * nothing to delete.
     */
    private static String toIdList(String ids) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String id : ids.split(",")) {
                String v = id.trim();
                if (v.length() == 0) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(Long.parseLong(v));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return sb.toString();
    }

    /**
     * Uploads queued pictures one by one in _id order and deletes each row once its file is sent
     * or found missing. Returns OK if at least one row was handled, ERRO_NET with no network, ERRO
     * on the first server rejection, Erro on an exception, and an empty string when the table has
     * no rows.
     */
    protected String UpCtmPicDataToServer(CrashApplication application) {
        String strReturn = "";
        Cursor cursor = null;
        try {
            if (NetworkUtils.getIsInterNet1(application)) {

                cursor = db.query("tmp_salesman_picture", null, null, null, null, null, "_id", null);

                // Picture rows hold only a file name; the files are looked up under a midalor
                // folder on external storage.
                String dirName = Environment.getExternalStorageDirectory() + "/midalor";
                while (cursor.moveToNext()) {
                    String fileName = dirName + "/" + cursor.getString(cursor.getColumnIndex("filename"));
                    if (pubUtils.fileIsExists(fileName)) {
                        FileInputStream in = new FileInputStream(fileName);
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192]; // 8k
                        int count = 0;
                        // Reads the whole file into memory in 8 KB chunks before encoding, so
                        // memory use grows with picture size.
                        while ((count = in.read(buffer)) >= 0) {
                            output.write(buffer, 0, count);
                        }
                        // Flag 0 is Base64.DEFAULT, which wraps lines in the encoded output.
                        String resultCode = new String(Base64.encode(output.toByteArray(), 0));
                        output.close();
                        in.close();
                        //上传到服务器，根据反回结果来更新本地记录
                        String result = httpConn.upImageToServer2(resultCode, application.getTerminalNo(),
                                cursor.getString(cursor.getColumnIndex("filename")),
                                String.valueOf(cursor.getInt(cursor.getColumnIndex("buyerid"))),
                                String.valueOf(cursor.getInt(cursor.getColumnIndex("operatorid"))),
                                String.valueOf(cursor.getInt(cursor.getColumnIndex("customerid"))),
                                cursor.getString(cursor.getColumnIndex("picturetype")),
                                cursor.getString(cursor.getColumnIndex("localtime")),
                                cursor.getString(cursor.getColumnIndex("longitude")),
                                cursor.getString(cursor.getColumnIndex("latitude")),
                                cursor.getString(cursor.getColumnIndex("address")),
                                application.getSrvUrl());
                        if (result.equals("OK")) {
                            db.delete("tmp_salesman_picture", "_id=?", new String[]{cursor.getInt(cursor.getColumnIndex("_id")) + ""});
                        } else {
                            // Stops at the first rejected picture; the finally block still closes
                            // the cursor, and the remaining rows stay queued for the next run.
                            return "ERRO";
                        }

                    } else {
                        // A row whose file no longer exists cannot be sent, so it is dropped
                        // rather than retried on every run.
                        db.delete("tmp_salesman_picture", "_id=?", new String[]{cursor.getInt(cursor.getColumnIndex("_id")) + ""});
                    }
                    // Set after every handled row, so a table with no rows keeps the empty-string
                    // start value.
                    strReturn = "OK";
                }
            } else {
                strReturn = "ERRO_NET";
            }
        } catch (Exception ex) {
            // Differs in case from ERRO; the subscriber for 444 matches neither string, so the
            // table is kept either way.
            strReturn = "Erro";
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return strReturn;
    }


    /**
     * Builds the upload payload for one code: it first counts the queued rows and returns null
     * when there are none, then asks pubUtils to build the payload text. It also returns null for
     * unknown codes or when counting or building throws, since exceptions are only logged.
     */
    public String getUpDateBill(int tmp,Context context) {
        Cursor c = null;
        String mStr = null;
        try {
            switch (tmp) {
                case 1:
                    c = db.rawQuery("select ifnull(count(id),0) from Tmp_Buyer_Position", null);
                    try {
                        // The inner break leaves the switch, not just the try, so an empty table
                        // returns null straight away.
                        c.moveToFirst();
                        if (c.getInt(0) == 0) {
                            break;
                        }
                        mStr = pubUtils.getBuyerPosArray(context).toString();
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                    break;
                case 5://盘点
                    // Mark 0 rows are stock-take bills and mark 1 rows belong to code 51; both
                    // share tmp_waremove_m.
                    c = db.rawQuery("select ifnull(count(_id),0) from tmp_waremove_m where mark = '0'", null);
                    try {
                        c.moveToFirst();
                        if (c.getInt(0) == 0) {
                            break;
                        }
                        mStr = pubUtils.getWaremoveArray(context, 0, 0).toString();
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                    break;
                case 51://其他出入库
                    c = db.rawQuery("select ifnull(count(_id),0) from tmp_waremove_m where mark = '1'", null);
                    try {
                        c.moveToFirst();
                        if (c.getInt(0) == 0) {
                            break;
                        }
                        mStr = pubUtils.getWaremoveArray1(context,0,0).toString();
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                    break;
                case 111://零售
                    c = db.rawQuery("select ifnull(count(_id),0) from tmp_possale_m", null);
                    try {
                        c.moveToFirst();
                        if (c.getInt(0) == 0) {
                            break;
                        }
                        mStr = pubUtils.getSalesArray(context,0,0).toString();
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                    break;
                case 444:
                    c = db.rawQuery("select ifnull(count(_id),0) from tmp_salesman_picture", null);
                    try {
                        c.moveToFirst();
                        if (c.getInt(0) == 0) {
                            break;
                        }
                        // No payload is built here: the empty string only tells UpDatas that
                        // pictures exist, and UpCtmPicDataToServer reads them itself.
                        mStr="";
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                    break;
                case 892:
                    c = db.rawQuery("select ifnull(count(*),0) from tmp_ctm_warestock", null);
                    try {
                        c.moveToFirst();
                        if (c.getInt(0) == 0) {
                            break;
                        }
                        mStr = pubUtils.getCtmWarArray(context).toString();
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                    break;
                case 904://拜访
                    c = db.rawQuery("select ifnull(count(id),0) from tmp_buyer_visit_log", null);
                    try {
                        c.moveToFirst();
                        if (c.getInt(0) == 0) {
                            break;
                        }
                        mStr = pubUtils.getVisitInfosArray(context).toString();
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                    break;
                case 999://供应商-客户关系表
                    c = db.rawQuery("select ifnull(count(id),0) from tmp_Vdr_ctm_info", null);
                    try {
                        c.moveToFirst();
                        if (c.getInt(0) == 0) {
                            break;
                        }
                        mStr = pubUtils.getVdrArray(context).toString();
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                    break;
            }
        } catch (Exception ex) {
            LogUtil.e(ex.getMessage());
        } finally {
            // Only one case runs, so at most one cursor needs closing here.
            if (null != c && !c.isClosed()) {
                c.close();
            }
        }
        return mStr;
    }

    /**
     * For each bill number, asks the server for the bill's state, with usestate defaulting to 01
     * when null. Every bill reported as 06 triggers a reload of local stock numbers, so several
     * such bills reload it several times.
     */
    private void updateStock(String[] res, CrashApplication publicValues,Context context) {//盘点
        if (null != res) {
            for (int i = 0, n = res.length; i < n; i++) {
                String result = httpConn.getHttpString1("getFieldAsString", "select nvl(usestate,'01') from bill_waremove_m where memo='" + res[i] + "'", publicValues.getSrvUrl());
                if ("06".equals(result)) {
                    pubUtils.getLocalStockNum(context, publicValues.getLocalStoreID(), publicValues.getSrvUrl(),false);
                }
            }
        }
    }

    /**
     * Same as updateStock, but looks bills up in Bill_Diff_WareMove_M by posbillno instead of
     * bill_waremove_m by memo.
     */
    private void updateStock1(String[] res, CrashApplication publicValues,Context context) {//其他出入

        if (null != res) {
            for (int i = 0, n = res.length; i < n; i++) {
                String result = httpConn.getHttpString1("getFieldAsString",
                        "select nvl(usestate,'01') from Bill_Diff_WareMove_M where posbillno='"
                                + res[i] + "'", publicValues.getSrvUrl());
                if ("06".equals(result)) {
                    pubUtils.getLocalStockNum(context,publicValues.getLocalStoreID(), publicValues.getSrvUrl(),false);
                }
            }
        }

    }
}
