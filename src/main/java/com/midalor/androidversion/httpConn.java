/*
 * Wraps calls to a SOAP web service and turns the JSON it returns into maps, sale-order objects,
 * local SQLite rows or filled-in list screens. Nearly every method builds a ksoap2 SoapObject
 * under NAMESPACE and wraps it in a SOAP 1.1 envelope with dotNet set. It sends the envelope
 * through HttpTransportSE1, using NAMESPACE plus the method name as the action, and reads
 * getResponse() as text. Most blocking methods run that exchange on ThreadPoolManager or a new
 * Thread and wait for it, returning "ERR_CONN" when the exchange throws and "ERR_GETRST" when the
 * wait fails. The parsers expect an object whose "ds" array holds one object per row. RxJava
 * methods do the call on the io scheduler and update adapters and TextViews on the main thread,
 * and the SQLite writers pair each DatabaseManager openDatabase with closeDatabase around a
 * transaction.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.activity.CustomerDebtBillDetileActivity;
import com.midalor.androidversion.activity.CustomerDebtDetilActivity;
import com.midalor.androidversion.activity.CustomerWastBookActivity;
import com.midalor.androidversion.adapter.CustomerDebtAdapter;
import com.midalor.androidversion.adapter.CustomerDebtBillDetileAdapter;
import com.midalor.androidversion.adapter.CustomerDebtDetileAdapter;
import com.midalor.androidversion.adapter.CustomerSaleBillAdapter;
import com.midalor.androidversion.adapter.CustomerWastBookAdapter;
import com.midalor.androidversion.adapter.ProfitAdapter;
import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.HttpTransportSE1;
import com.midalor.androidversion.utils.LogUtil;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.ShiftDataUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * All members are static, so callers reach the service through the class name without holding an
 * instance. The values every request reads are the namespace string and the timeout constants.
 */
public class httpConn {
    /**
     * Used twice per call: as the namespace of the SoapObject and as the prefix of the SOAP
     * action, so for method "changePwd" the action becomes NAMESPACE followed by "changePwd". It
     * is not reassigned anywhere in this class, so both uses stay in step.
     */
    private static String NAMESPACE = "http://wsandroid.org/";
    /**
     * Passed together with READTimeout as the timeout arguments of each HttpTransportSE1 built
     * here. The one exception is upBuyerPosToServer, which passes its own literal values instead.
     */
    private static final int ConnectTimeout = 1000;
    private static final int READTimeout = 60000;
    private static String operator;

    /**
     * 获取服务器返回值
     * 返回格式同getHttpString1
     */
    @SuppressLint("DefaultLocale")
    public static String getHttpString(final String MethodName,
                                       final String SqlText,
                                       final String srvUrl) {
        // The SOAP exchange runs inside this Callable so that it happens on a ThreadPoolManager
        // worker; the outer method only submits it and waits for the string it returns.
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                // Preset to the failure sentinel, so any path that leaves the try early still
                // returns "ERR_CONN".
                String Result = "ERR_CONN";
                try {
                    SoapObject request = new SoapObject(NAMESPACE, MethodName);
                    // Upper-casing with Locale.US keeps the comparison independent of the device
                    // language. Under a Turkish locale, a default toUpperCase would turn the i in
                    // "getTableContexts" into a dotted capital and the match would fail.
                    String methodNameUpperCase = MethodName.toUpperCase(Locale.US);
                    // Whichever method name is given, the SQL text is sent as the single "sqlText"
                    // property. So getFieldAsString, getTableContexts, execSql and any other name
                    // all receive the same request shape.
                    if (methodNameUpperCase.equals("GETFIELDASSTRING")
                            || methodNameUpperCase.equals("GETTABLECONTEXTS")
                            || methodNameUpperCase.equals("EXECSQL")) {
                        request.addProperty("sqlText", SqlText);
                    } else {
                        request.addProperty("sqlText", SqlText);
                    }
                    // SOAP 1.1 envelope. Setting dotNet makes ksoap2 write the request in the form
                    // that .NET ASMX services expect, and the request object becomes the envelope
                    // body.
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE1 ht = new HttpTransportSE1(srvUrl, ConnectTimeout, READTimeout);
                    // The second argument fills the SOAPAction header; ksoap2 sends the envelope,
                    // waits for the reply and parses it back into the same envelope.
                    ht.call(NAMESPACE + MethodName, envelope);
                    // getResponse gives the first value of the reply body, and its toString is the
                    // raw text the service returned. For getTableContexts that is the JSON
                    // document with a "ds" array that the parsers below read; for getFieldAsString
                    // it is a single value.
                    Object response = envelope.getResponse();
                    Result = response.toString();
                } catch (Exception ex) {
                    // Every exception collapses into "ERR_CONN": timeouts, unreachable hosts, SOAP
                    // faults, and the NullPointerException from a null response. No detail reaches
                    // the caller.
                    Result = "ERR_CONN";
                }
                return Result;
            }
        };
        try {
            // get() blocks the calling thread until the worker finishes, so the method is
            // synchronous for its caller; a call from the main thread holds that thread until the
            // worker returns.
            return ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
            // Reached only when submitting or waiting fails (rejection, interruption or an
            // exception escaping call), so callers can tell "ERR_GETRST" apart from the worker's
            // own "ERR_CONN".
            return "ERR_GETRST";
        }
    }

    /**
     * 获取服务器返回值
     * 返回格式同getHttpString
     */
    @SuppressLint("DefaultLocale")
    public static String getHttpString1(final String MethodName,
                                        final String SqlText,
                                        final String srvUrl) {
        // Builds the same request as getHttpString: any method name, the SQL text as "sqlText", a
        // SOAP 1.1 dotNet envelope and the shared timeouts. It returns the reply text or the same
        // two sentinels.
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String Result = "ERR_CONN";
                try {
                    SoapObject request = new SoapObject(NAMESPACE, MethodName);
                    String methodNameUpperCase = MethodName.toUpperCase(Locale.US);
                    if (methodNameUpperCase.equals("GETFIELDASSTRING")
                            || methodNameUpperCase.equals("GETTABLECONTEXTS")
                            || methodNameUpperCase.equals("EXECSQL")) {
                        request.addProperty("sqlText", SqlText);
                    } else {
                        request.addProperty("sqlText", SqlText);
                    }
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE1 ht = new HttpTransportSE1(srvUrl, ConnectTimeout, READTimeout);
                    ht.call(NAMESPACE + MethodName, envelope);
                    Object response = envelope.getResponse();
                    Result = response.toString();
                } catch (Exception ex) {
                    Result = "ERR_CONN";
                }
                return Result;
            }
        };
        try {
            // Blocks for the worker's answer just like getHttpString, so either method can serve
            // callers that compare against "ERR_CONN" and "ERR_GETRST".
            return ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
            return "ERR_GETRST";
        }
    }

    /**
     * 获取客户批发 零售价 调用方法：getCtmWarePrice
     */
    public static String getCtmWarePrice(final String pCtmID, final String pWareID,
                                         final Integer pBillType, final String srvUrl) {
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String Result = "ERR_CONN";
                try {
                    // Calls the service method getCtmWarePrice with three named parameters. The
                    // names "ctmid", "wareid" and "BillType" are sent as element names, so they
                    // have to match what the service declares, including case.
                    SoapObject request = new SoapObject(NAMESPACE, "getCtmWarePrice");
                    request.addProperty("ctmid", pCtmID);
                    request.addProperty("wareid", pWareID);
                    // pBillType is added as an Integer, so ksoap2 serializes it as a number rather
                    // than as text, unlike the two id strings.
                    request.addProperty("BillType", pBillType);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE1 ht = new HttpTransportSE1(srvUrl, ConnectTimeout, READTimeout);
                    ht.call(NAMESPACE + "getCtmWarePrice", envelope);
                    Object response = envelope.getResponse();
                    Result = response.toString();
                } catch (Exception ex) {
                    // Returns straight from the catch instead of assigning, with the same
                    // "ERR_CONN" outcome as the other methods.
                    return "ERR_CONN";
                }
                return Result;
            }
        };
        try {
            return ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
            return "ERR_GETRST";
        }
    }

    /**
     * 获取dataset 转换成List
     */
    public static ArrayList<HashMap<String, String>> getTableInfos
    (String taleName, String sqlText,
     String columns, String srvUrl) {
        //返回数据
        ArrayList<HashMap<String, String>> Result = new ArrayList<>();
        // The SQL is run on the server through the generic getTableContexts call, which blocks
        // until the reply text or a sentinel arrives.
        String dataJson = httpConn.getHttpString("getTableContexts", sqlText, srvUrl);
        // Either sentinel means no data could be fetched, and the method returns null rather than
        // an empty list.
        if (dataJson.equals("ERR_GETRST") || dataJson.equals("ERR_CONN")) {
            //服务器返回null或者连接异常
            return null;
        } else {
            try {
                // Expects a JSON object whose "ds" member is an array of row objects; a reply of
                // any other shape throws JSONException and ends in null below.
                JSONObject obj = new JSONObject(dataJson);
                JSONArray array = obj.getJSONArray("ds");
                int length = array.length();
                // The column list is split on commas and each piece is used verbatim as both JSON
                // key and map key. For columns "ID,NAME" a row {"ID":3,"NAME":"x"} becomes {ID=3,
                // NAME=x}, while " NAME" with a leading space would look up a key that the row
                // lacks.
                String[] cols = columns.split("\\,");
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        HashMap<String, String> map = new HashMap<>();
                        for (String col : cols) {
                            // optString renders numbers as text and yields an empty string for a
                            // key the row lacks, so every requested column is present in each map.
                            map.put(col, array.optJSONObject(i).optString(
                                    col));
                        }
                        Result.add(map);
                    }
                } else {
                    // An empty "ds" array also yields null, so a query that matches no rows looks
                    // the same to the caller as a failed connection.
                    Result = null;
                }
            } catch (org.json.JSONException ex) {
                // Malformed JSON is logged and reported as null; any maps built before the error
                // are dropped with the list.
                ex.printStackTrace();
                Result = null;
            }
        }
        return Result;
    }

    /**
     * 更新库存
     * @param isMainStock 是否总库
     */
    public static boolean getMainStockData(Context context, String sql, String taleName, String srvUrl, boolean isMainStock) {
        // Starts as success and becomes false only on a sentinel reply or unreadable JSON, so an
        // empty "ds" array still returns true.
        boolean Result = true;
        //返回数据
        String dataJson = getHttpString("getTableContexts", sql,srvUrl);
        if (dataJson.equals("ERR_GETRST") || dataJson.equals("ERR_CONN")) {
            Result = false;
        } else {
            // The database handle comes from the shared DatabaseManager. The finally block below
            // hands it back with closeDatabase, so every path that opens it also closes it.
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // All updates for one reply run in a single transaction, so either every row's stock
            // is written or none is.
            db.beginTransaction();
            try {
                JSONObject obj = new JSONObject(dataJson);
                JSONArray array = obj.getJSONArray("ds");
                int length = array.length();
                if (length > 0) {
                    // One timestamp, taken before the loop, is written to updatetime of every row
                    // in this batch.
                    long timeToLong = System.currentTimeMillis();
                    String updateSql = "";
                    Object[] updateArgs;
                    for (int i = 0; i < length; i++) {
                        // Main-stock form. For a row
                        // {"ID":"5","REMAINSTOCKNUM":"12","PACKGENE_NUM":"24"} it sets
                        // mainStocknum to "12", mainNumber to "24" and updatetime to the timestamp
                        // on the wareinfo row whose id is 5.
                        updateSql = "update wareinfo set mainStocknum = ?,updatetime = ?,mainNumber = ? where id = ?";
                        updateArgs = new Object[]{array.optJSONObject(i).optString("REMAINSTOCKNUM"),
                                String.valueOf(timeToLong),
                                array.optJSONObject(i).optString("PACKGENE_NUM"),
                                array.optJSONObject(i).optString("ID")};
                        // When isMainStock is false, the statement is replaced by the branch form,
                        // which writes only stocknum and leaves updatetime and mainNumber
                        // untouched. The same example row would set stocknum to "12" for id 5.
                        if (!isMainStock) {
                            updateSql = "update wareinfo set stocknum = ? where id = ?";
                            updateArgs = new Object[]{array.optJSONObject(i).optString("REMAINSTOCKNUM"),
                                    array.optJSONObject(i).optString("ID")};
                        }
                        // Values are bound as arguments rather than pasted into the SQL text; an
                        // ID not present in wareinfo simply updates no row.
                        db.execSQL(updateSql, updateArgs);
                    }
                    // Marked successful only when at least one row came back. With an empty array
                    // nothing was changed, so ending the transaction without this mark has no
                    // effect.
                    db.setTransactionSuccessful();
                }
            } catch (org.json.JSONException ex) {
                // A JSON error leaves the transaction unmarked, so endTransaction rolls back every
                // update made before it and the method returns false.
                ex.printStackTrace();
                Result = false;
            } finally {
                // Runs on success, on failure and on any other exception, so the transaction is
                // always ended and the handle released. Exceptions other than JSONException still
                // propagate after this.
                db.endTransaction();
                DatabaseManager.getInstance().closeDatabase();
            }

        }
        return Result;
    }

    /**
     * JSON数据 转换为List集合
     */
    public static ArrayList<HashMap<String, String>> JsonToHashMapSS
    (String dataJson, String columns) {
        //返回数据
        ArrayList<HashMap<String, String>> Result = new ArrayList<>();
        // Parses text the caller already holds, with the same rules as getTableInfos: "ds" must be
        // an array, columns are split on commas, and missing keys become empty strings.
        try {
            JSONObject obj = new JSONObject(dataJson);
            JSONArray array = obj.getJSONArray("ds");
            int length = array.length();
            String[] cols = columns.split("\\,");
            // Only a non-empty array produces a list, with one map per row in array order; an
            // empty array and a JSON error both give null.
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    HashMap<String, String> map = new HashMap<>();
                    for (String col : cols) {
                        map.put(col, array.optJSONObject(i).optString(
                                col));
                    }
                    Result.add(map);
                }
            } else {
                Result = null;
            }
        } catch (org.json.JSONException ex) {
            ex.printStackTrace();
            Result = null;
        }
        return Result;
    }

    /**
     * 提交单据数据
     */
    public static String upDataToServer(final String upType, final String jsonDataString, final String srvUrl) {
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String Result = "ERR_CONN";
                try {
                    // Posts a document to the service method json2DB. upType labels what jsonStr
                    // holds, and the reply text is returned unchanged for the caller to interpret.
                    SoapObject request = new SoapObject(NAMESPACE, "json2DB");
                    request.addProperty("upType", upType);
                    request.addProperty("jsonStr", jsonDataString);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    // (EXNamespace为wsdl所在webservice的域名，后面是方法名)
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(srvUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(NAMESPACE + "json2DB", envelope);
                    Object response = envelope.getResponse();
                    // Whatever the service answers is passed back as is; only the two sentinels
                    // are produced locally.
                    Result = response.toString();
                } catch (Exception ex) {
                    Result = "ERR_CONN";
                }
                return Result;
            }
        };
        try {
            return ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
            return "ERR_GETRST";
        }
    }

    public static String upBuyerPosToServer(final String jsonDataString, final String srvUrl) {
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String Result = "ERR_CONN";
                try {
                    // Sends the JSON as the single "jsonStr" property to json2BuyerPos.
                    SoapObject request = new SoapObject(NAMESPACE, "json2BuyerPos");
                    request.addProperty("jsonStr", jsonDataString);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    // (EXNamespace为wsdl所在webservice的域名，后面是方法名)
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(srvUrl, 1000, 20000);
                    httpTransportSE.call(NAMESPACE + "json2BuyerPos", envelope);
                    Object response = envelope.getResponse();
                    // The raw reply is logged through LogUtil before it is returned.
                    LogUtil.e("上传结果" + response);
                    Result = response.toString();
                } catch (Exception ex) {
                    // The exception message is logged, then the usual "ERR_CONN" is returned.
                    LogUtil.e("上传异常" + ex.getMessage());
                    Result = "ERR_CONN";
                }
                return Result;
            }
        };
        try {
            return ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
            return "ERR_GETRST";
        }
    }

    // 上传客户商品库存
    public static String upCtmWareStoreToServer(final String jsonDataString, final String srvUrl) {
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String Result = "ERR_CONN";
                try {
                    // Same one-property upload shape as json2BuyerPos, aimed at json2CtmStocks and
                    // using the class timeouts.
                    SoapObject request = new SoapObject(NAMESPACE, "json2CtmStocks");
                    request.addProperty("jsonStr", jsonDataString);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    // (EXNamespace为wsdl所在webservice的域名，后面是方法名)
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(srvUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(NAMESPACE + "json2CtmStocks", envelope);
                    Object response = envelope.getResponse();
                    Result = response.toString();
                } catch (Exception ex) {
                    Result = "ERR_CONN";
                }
                return Result;
            }
        };
        try {
            return ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
            return "ERR_GETRST";
        }
    }

    public static String upBuyerVisitToServer(final String jsonDataString, final String srvUrl) {
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String Result = "ERR_CONN";
                try {
                    // Sends the JSON to json2BuyerVisit; success and failure are reported only
                    // through the returned text.
                    SoapObject request = new SoapObject(NAMESPACE, "json2BuyerVisit");
                    request.addProperty("jsonStr", jsonDataString);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    // (EXNamespace为wsdl所在webservice的域名，后面是方法名)
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(srvUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(NAMESPACE + "json2BuyerVisit", envelope);
                    Object response = envelope.getResponse();
                    Result = response.toString();
                } catch (Exception ex) {
                    Result = "ERR_CONN";
                }
                return Result;
            }
        };
        try {
            return ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
            return "ERR_GETRST";
        }
    }

    /**
     * 上传照片至服务器
     */
    public static String upImageToServer2(final String imgDataString, final String machineNO,
                                          final String fileName, final String buyerID,
                                          final String operatorID, final String customerID, final String picType,
                                          final String localTime, final String longitude, final String latitude, final String address, final String srvUrl) {
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String Result = "ERR_CONN";
                try {
                    // Calls imageUpToServer2 with eleven string properties. The picture travels in
                    // "bytestr" as text, so the caller has to put the image bytes into string form
                    // before calling.
                    SoapObject request = new SoapObject(NAMESPACE, "imageUpToServer2");
                    request.addProperty("bytestr", imgDataString);
                    request.addProperty("machineno", machineNO);
                    request.addProperty("filename", fileName);
                    request.addProperty("buyerid", buyerID);
                    request.addProperty("operatorid", operatorID);
                    request.addProperty("customerid", customerID);
                    request.addProperty("picType", picType);
                    request.addProperty("localTime", localTime);
                    request.addProperty("longitude", longitude);
                    request.addProperty("latitude", latitude);
                    // The time and location values go as strings exactly as passed; nothing here
                    // checks or formats them.
                    request.addProperty("address", address);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    // (EXNamespace为wsdl所在webservice的域名，后面是方法名)

                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(srvUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(NAMESPACE + "imageUpToServer2", envelope);
                    Object response = envelope.getResponse();
                    Result = response.toString();
                } catch (Exception ex) {
                    Result = "ERR_CONN";
                }
                return Result;
            }
        };
        try {
            return ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
            return "ERR_GETRST";
        }
    }

    public static String getRegInfo(final String phoneInfo, final String regInfo) {
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String Result = "ERR_CONN";
                try {
                    // Unlike the other calls, the endpoint is fixed here rather than taken from a
                    // parameter, so this check goes to the same service whatever server the app is
                    // configured for.
                    String srvUrl = "http://regservice.example:80/mobileuser/service1.asmx";
                    SoapObject request = new SoapObject(NAMESPACE, "checkPhoneInfo");
                    request.addProperty("phoneInfo", phoneInfo);
                    request.addProperty("regInfo", regInfo);
                    // flag is always sent as "1".
                    request.addProperty("flag", "1");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    // (EXNamespace为wsdl所在webservice的域名，后面是方法名)
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(srvUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(NAMESPACE + "checkPhoneInfo", envelope);
                    Object response = envelope.getResponse();
                    Result = response.toString();
                } catch (Exception ex) {
                    Result = "ERR_CONN";
                }
                return Result;
            }
        };
        try {
            return (String) ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
            return "ERR_GETRST";
        }
    }

    /**
     *  检查发送标志是否合法， pUrl 服务器地址
     *  有返回值的webservice 接口
     */
    public static String getCheckSenderMark(final String pUrl) {
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String Result = "ERR_CONN";
                try {
                    // Calls getCheckSenderMark with no parameters; the reply text is returned
                    // unparsed.
                    SoapObject request = new SoapObject(NAMESPACE, "getCheckSenderMark");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    // (EXNamespace为wsdl所在webservice的域名，后面是方法名)
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(pUrl,ConnectTimeout, READTimeout);
                    httpTransportSE.call(NAMESPACE + "getCheckSenderMark", envelope);
                    Object response = envelope.getResponse();
                    Result = response.toString();
                } catch (Exception ex) {
                    Result = "ERR_CONN";
                }
                return Result;
            }
        };
        try {
            return ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
            return "ERR_GETRST";
        }
    }

    /**
     *  获取服务器上APP版本号
     */
    public static String getAppVer(final String urlString) {
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                // "0" is this method's only fallback. A network failure and a failed wait both
                // look like version "0" to the caller rather than an error sentinel.
                String Result = "0";
                try {
                    SoapObject request = new SoapObject(NAMESPACE, "getApkVer");
                    // verMark is always sent as "0".
                    request.addProperty("verMark", "0");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    // (EXNamespace为wsdl所在webservice的域名，后面是方法名)
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(
                            urlString, ConnectTimeout, READTimeout);
                    httpTransportSE.call(NAMESPACE + "getApkVer", envelope);
                    Object response = envelope.getResponse();
                    Result = response.toString();
                } catch (Exception ex) {
                    Result = "0";
                }
                return Result;
            }
        };
        try {
            return ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
            return "0";
        }
    }

    public static String inseToTable(final String tableName, final String colString, final String srvUrl) {
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String Result = "ERR_CONN";
                try {
                    // Calls the service method insToTable with the target table name and the
                    // column string in "cols". How that string is laid out is left to the caller
                    // and the service.
                    SoapObject request = new SoapObject(NAMESPACE, "insToTable");
                    request.addProperty("tableName", tableName);
                    request.addProperty("cols", colString);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    // (EXNamespace为wsdl所在webservice的域名，后面是方法名)
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(srvUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(NAMESPACE + "insToTable", envelope);
                    Object response = envelope.getResponse();
                    Result = response.toString();
                } catch (Exception ex) {
                    Result = "ERR_CONN";
                }
                return Result;
            }
        };
        try {
            return ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
            return "ERR_GETRST";
        }
    }

    /**
     * 修改密码
     */
    public static String changePwd(final String oldPwd, final String newPwd, final Integer operatorID, final String srvUrl) {
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String Result = "ERR_CONN";
                try {
                    // Sends the old and new password with the operator id to changePwd. operatorID
                    // is an Integer, so it goes as a number, and the reply text alone tells
                    // whether the change succeeded.
                    SoapObject request = new SoapObject(NAMESPACE, "changePwd");
                    request.addProperty("oldPwd", oldPwd);
                    request.addProperty("newPwd", newPwd);
                    request.addProperty("operatorID", operatorID);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    // (EXNamespace为wsdl所在webservice的域名，后面是方法名)
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(srvUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(NAMESPACE + "changePwd", envelope);
                    Object response = envelope.getResponse();
                    Result = response.toString();
                } catch (Exception ex) {
                    Result = "ERR_CONN";
                }
                return Result;
            }
        };
        try {
            return ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
            return "ERR_GETRST";
        }
    }

    /**
     * 检查终端机是否已经注册
     *
     * @param pdaImei
     *            机器号
     * @param terminalNo
     *            序列号
     * @param pdaKey
     *            特征码
     * @param srvUrl
     *            链接
     */
    public static String checkTerminalNo(final String pdaImei, final String terminalNo, final String pdaKey, final String srvUrl) {
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String Result = "ERR_CONN";
                try {
                    // The service method is spelled "checkTerminalNO" with a capital NO. The same
                    // literal forms the SOAP action below, so both must change together.
                    SoapObject request = new SoapObject(NAMESPACE, "checkTerminalNO");
                    request.addProperty("pdaimei", pdaImei);
                    request.addProperty("terminalno", terminalNo);
                    request.addProperty("pdakey", pdaKey);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(srvUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(NAMESPACE + "checkTerminalNO", envelope);
                    Object response = envelope.getResponse();
                    Result = response.toString();
                } catch (Exception ex) {
                    Result = "ERR_CONN";
                }
                return Result;
            }
        };
        try {
            return ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
            return "ERR_GETRST";
        }
    }

    /**
     * 获取订单的订单号 订单金额 客户名称
     */
    public static ArrayList<HashMap<String, String>> GetOrderBillInfos
    (String taleName, String sqlText, String srvUrl) {
        ArrayList<HashMap<String, String>> Result = new ArrayList<>();
        // Fetches rows through getTableContexts. sqlText must select ID, BILLNO, BILLMONEY and
        // CUSTOMERNAME, because only those keys are read.
        String dataJson = getHttpString(
                "getTableContexts", sqlText, srvUrl);
        if (dataJson.equals("ERR_GETRST") || dataJson.equals("ERR_CONN")) {
            Result = null;
        } else {
            try {
                JSONObject obj = new JSONObject(dataJson);
                JSONArray array = obj.getJSONArray("ds");
                int length = array.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        // Server columns are renamed for the caller: ID becomes BILLID and
                        // BILLMONEY becomes TOTALMONEY. So
                        // {"ID":7,"BILLNO":"S1","BILLMONEY":"30","CUSTOMERNAME":"A"} yields
                        // {BILLID=7, BILLNO=S1, TOTALMONEY=30, CUSTOMERNAME=A}.
                        String billID = array.optJSONObject(i).optString("ID");
                        String billNO = array.optJSONObject(i).optString(
                                "BILLNO");
                        String totalMoney = array.optJSONObject(i).optString(
                                "BILLMONEY");
                        String ctmName = array.optJSONObject(i).optString(
                                "CUSTOMERNAME");
                        HashMap<String, String> map = new HashMap<>();
                        map.put("BILLID", billID);
                        map.put("BILLNO", billNO);
                        map.put("TOTALMONEY", totalMoney);
                        map.put("CUSTOMERNAME", ctmName);
                        Result.add(map);
                    }
                } else {
                    // As in the other parsers, both no rows and unreadable JSON produce null.
                    Result = null;
                }
            } catch (org.json.JSONException ex) {
                ex.printStackTrace();
                Result = null;
            }
        }
        return Result;
    }

    /**
     * 获取订单商品明细
     */
    public static ArrayList<HashMap<String, String>> getOrderBillWares(
            String taleName, String sqlText, String srvUrl) {
        ArrayList<HashMap<String, String>> Result = new ArrayList<>();
        // The query must return upper-case column names, as read below; the maps handed back use
        // lower-case keys.
        String dataJson = httpConn.getHttpString(
                "getTableContexts", sqlText, srvUrl);
        if (dataJson.equals("ERR_GETRST") || dataJson.equals("ERR_CONN")) {
            Result = null;
        } else {
            try {
                JSONObject obj = new JSONObject(dataJson);
                JSONArray array = obj.getJSONArray("ds");
                int length = array.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        // Each row contributes twenty fields. A column missing from the query
                        // gives an empty string for its key rather than an error.
                        String wareid = array.optJSONObject(i).optString(
                                "WAREID");
                        String warecode = array.optJSONObject(i).optString(
                                "WARECODE");
                        String warename = array.optJSONObject(i).optString(
                                "WARENAME");
                        String wareunit = array.optJSONObject(i).optString(
                                "WAREUNIT");
                        String fstunit = array.optJSONObject(i).optString(
                                "FSTUNIT");
                        String sndunit = array.optJSONObject(i).optString(
                                "SNDUNIT");
                        String warespec = array.optJSONObject(i).optString(
                                "WARESPEC");
                        String warebarcode = array.optJSONObject(i).optString(
                                "WAREBARCODE");
                        String fstpackgene = array.optJSONObject(i).optString(
                                "FSTPACKGENE");
                        String sndpackgene = array.optJSONObject(i).optString(
                                "SNDPACKGENE");
                        String fstsale = array.optJSONObject(i).optString(
                                "FSTSALE");
                        String smlsale = array.optJSONObject(i).optString(
                                "SMLSALE");
                        String normalSmlSale = array.optJSONObject(i)
                                .optString("NORMALSMLSALE");
                        String fstnumber = array.optJSONObject(i).optString(
                                "FSTNUMBER");
                        String descnum = array.optJSONObject(i).optString(
                                "DESCNUM");
                        String smlnumber = array.optJSONObject(i).optString(
                                "SMLNUMBER");
                        String totalsale = array.optJSONObject(i).optString(
                                "TOTALSALE");
                        String detailmemo = array.optJSONObject(i).optString(
                                "DETAILMEMO");
                        String lowest_smlbatchprice = array.optJSONObject(i)
                                .optString("LOWEST_SMLBATCHPRICE");
                        String highest_smlbatchprice = array.optJSONObject(i)
                                .optString("HIGHEST_SMLBATCHPRICE");
                        // Keys are the lower-case forms of the JSON names, e.g. NORMALSMLSALE
                        // becomes "normalsmlsale" and LOWEST_SMLBATCHPRICE becomes
                        // "lowest_smlbatchprice". Callers look values up by these lower-case keys.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("wareid", wareid);
                        map.put("warecode", warecode);
                        map.put("warename", warename);
                        map.put("wareunit", wareunit);
                        map.put("fstunit", fstunit);
                        map.put("sndunit", sndunit);
                        map.put("warespec", warespec);
                        map.put("warebarcode", warebarcode);
                        map.put("fstpackgene", fstpackgene);
                        map.put("sndpackgene", sndpackgene);
                        map.put("fstsale", fstsale);
                        map.put("smlsale", smlsale);
                        map.put("normalsmlsale", normalSmlSale);
                        map.put("fstnumber", fstnumber);
                        map.put("descnum", descnum);
                        map.put("smlnumber", smlnumber);
                        map.put("totalsale", totalsale);
                        map.put("detailmemo", detailmemo);
                        map.put("lowest_smlbatchprice", lowest_smlbatchprice);
                        map.put("highest_smlbatchprice", highest_smlbatchprice);
                        Result.add(map);
                    }
                } else {
                    Result = null;
                }
            } catch (org.json.JSONException ex) {
                ex.printStackTrace();
                Result = null;
            }
        }
        return Result;
    }

    /**
     * Reads CODE and PARAVALUE rows through getTableContexts and copies selected values into the
     * application object; the boolean only reports whether rows were read.
     */
    public static boolean GetNormalParaValues(
            CrashApplication pubva, String taleName, String sqlText, String srvUrl) {
        boolean Result = true;
        String dataJson = getHttpString(
                "getTableContexts", sqlText, srvUrl);
        if (dataJson.equals("ERR_GETRST") || dataJson.equals("ERR_CONN")) {
            Result = false;
        } else {
            try {
                JSONObject obj = new JSONObject(dataJson);
                JSONArray array = obj.getJSONArray("ds");
                int length = array.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        String paraValue = array.optJSONObject(i).optString("PARAVALUE");
                        String code = array.optJSONObject(i).optString("CODE");
                        // Rows whose CODE is "609" are skipped. Of the rest, only a row with CODE
                        // "XXA" has an effect: its PARAVALUE is stored through setProgVer, and if
                        // several such rows come back the last one wins. Other codes are read and
                        // ignored.
                        if (!code.equals("609")) {
                            if (code.equals("XXA")) {
                                pubva.setProgVer(paraValue);
                            }
                        }
                    }
                } else {
                    // An empty result counts as failure here, unlike getMainStockData, which
                    // treats it as success.
                    Result = false;
                }
            } catch (org.json.JSONException ex) {
                ex.printStackTrace();
                Result = false;
            }
        }
        return Result;
    }

    public static String regNewUser(final String regInfos, final String srvUrl) {
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String Result = "ERR_CONN";
                try {
                    // Sends the registration text in one "regInfos" property to regNewUser on the
                    // given server and returns the reply.
                    SoapObject request = new SoapObject(NAMESPACE, "regNewUser");
                    request.addProperty("regInfos", regInfos);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(srvUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(NAMESPACE + "regNewUser", envelope);
                    Object response = envelope.getResponse();
                    Result = response.toString();
                } catch (Exception ex) {
                    Result = "ERR_CONN";
                }
                return Result;
            }
        };
        try {
            return ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
            return "ERR_GETRST";
        }
    }

    /**
     * 获取客户或商品分类信息 方法：getCtmsOrKinds
     *
     * @param pUrl          地址
     */
    public static String getCtmsOrKinds(final String pMarkString,
                                        final String pCondition1String, final String pCondition2String, final String pUrl) {
        // Copies the namespace into a final local that the anonymous Thread reads.
        final String pNameSpace = NAMESPACE;
        // A one-element array serves as a mutable box, because the anonymous class can only
        // capture final locals. The worker writes rst[0], and this method reads it after join.
        final String[] rst = {"ERR_CONN"};
        // A dedicated Thread is started for each call instead of using the pool, so every call
        // creates and discards one thread.
        Thread t = new Thread() {
            public void run() {

                try {
                    SoapObject request = new SoapObject(pNameSpace,
                            "getCtmsOrKinds");
                    // The three strings are passed as mark, condition1 and condition2 exactly as
                    // given; nothing here checks them.
                    request.addProperty("mark", pMarkString);
                    request.addProperty("condition1", pCondition1String);
                    request.addProperty("condition2", pCondition2String);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(
                            pUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(pNameSpace
                            + "getCtmsOrKinds", envelope);
                    rst[0] = envelope.getResponse().toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    rst[0] = "ERR_CONN";
                }
            }
        };
        t.start();
        try {
            // join makes the call synchronous and guarantees that the worker's write to rst[0] is
            // visible here once the worker has finished.
            t.join();
        } catch (InterruptedException ex) {
            // If the waiting thread is interrupted, "ERR_GETRST" is returned while the worker
            // keeps running; its later write to rst[0] is never read.
            ex.printStackTrace();
            rst[0] = "ERR_GETRST";
        }
        return rst[0];
    }

    /**
     * Fetches a customer's per-ware sales totals between two dates for one buyer, then turns the
     * "ds" rows into maps with lower-case keys.
     */
    public static ArrayList<HashMap<String, String>> GetCtmHisSalesWareSum(
            final String startDate,
            final String endDate, final String customerID, final String srvUrl, final int buyid) {
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String Result = "ERR_CONN";
                try {
                    SoapObject request = new SoapObject(NAMESPACE, "getCtmHisSales_WareSum");
                    request.addProperty("startdate", startDate);
                    request.addProperty("enddate", endDate);
                    request.addProperty("customerid", customerID);
                    // buyid is an int and is sent as a number, while the dates and customer id go
                    // as strings.
                    request.addProperty("buyerid", buyid);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(
                            srvUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(NAMESPACE
                            + "getCtmHisSales_WareSum", envelope);
                    Object response = envelope.getResponse();
                    Result = response.toString();
                } catch (Exception ex) {
                    Result = "ERR_CONN";
                }
                return Result;
            }
        };
        // Preset to "ERR_GETRST" so that a failed wait, whose catch below is empty, falls into the
        // null branch.
        String dataJson = "ERR_GETRST";
        try {
            dataJson = ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
        }
        ArrayList<HashMap<String, String>> Result = new ArrayList<>();
        if (dataJson.equals("ERR_GETRST") || dataJson.equals("ERR_CONN")) {
            Result = null;
        } else {
            try {
                JSONObject obj = new JSONObject(dataJson);
                JSONArray array = obj.getJSONArray("ds");
                int length = array.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        // Three server columns are renamed: SALE_DESCNUM becomes salenum,
                        // SALERTN_DESCNUM becomes salertnnum and NETSALESMONEY becomes
                        // netsalesmoney. The rest keep their lower-case names.
                        String wareid = array.optJSONObject(i).optString(
                                "WAREID");
                        String warecode = array.optJSONObject(i).optString(
                                "WARECODE");
                        String warename = array.optJSONObject(i).optString(
                                "WARENAME");
                        String warespec = array.optJSONObject(i).optString(
                                "WARESPEC");
                        String salenum = array.optJSONObject(i).optString(
                                "SALE_DESCNUM");
                        String salertnnum = array.optJSONObject(i).optString(
                                "SALERTN_DESCNUM");
                        String netsalesmoney = array.optJSONObject(i).optString(
                                "NETSALESMONEY");
                        HashMap<String, String> map = new HashMap<>();
                        map.put("wareid", wareid);
                        map.put("warecode", warecode);
                        map.put("warespec", warespec);
                        map.put("warename", warename);
                        map.put("salenum", salenum);
                        map.put("salertnnum", salertnnum);
                        map.put("netsalesmoney", netsalesmoney);
                        Result.add(map);
                    }
                } else {
                    // No rows gives null, the same as a failed call.
                    Result = null;
                }
            } catch (org.json.JSONException ex) {
                ex.printStackTrace();
                Result = null;
            }
        }
        return Result;
    }

    /**
     * Same request as GetCtmHisSalesWareSum plus a "wareid" property, sent to
     * getCtmHisSales_WareDetail; each row comes back as its own map.
     */
    public static ArrayList<HashMap<String, String>> GetCtmHisSalesWareDetail(
            final String startDate,
            final String endDate, final String customerID, final String pWareID, final String srvUrl, final int buyid) {
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String Result = "ERR_CONN";
                try {
                    SoapObject request = new SoapObject(NAMESPACE, "getCtmHisSales_WareDetail");
                    request.addProperty("startdate", startDate);
                    request.addProperty("enddate", endDate);
                    request.addProperty("customerid", customerID);
                    request.addProperty("wareid", pWareID);
                    request.addProperty("buyerid", buyid);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(
                            srvUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(NAMESPACE
                            + "getCtmHisSales_WareDetail", envelope);
                    Object response = envelope.getResponse();
                    Result = response.toString();
                } catch (Exception ex) {
                    Result = "ERR_CONN";
                }
                return Result;
            }
        };
        String dataJson = "ERR_GETRST";
        try {
            dataJson = ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
        }
        ArrayList<HashMap<String, String>> Result = new ArrayList<>();
        if (dataJson.equals("ERR_GETRST") || dataJson.equals("ERR_CONN")) {
            Result = null;
        } else {
            try {
                JSONObject obj = new JSONObject(dataJson);
                JSONArray array = obj.getJSONArray("ds");
                int length = array.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        // Each map holds seven text fields. The date arrives as XSDATE and is
                        // stored under "xsdate".
                        String wareid = array.optJSONObject(i).optString(
                                "WAREID");
                        String xsdate = array.optJSONObject(i).optString(
                                "XSDATE");
                        String billno = array.optJSONObject(i).optString(
                                "BILLNO");
                        String saleprice = array.optJSONObject(i).optString(
                                "SALEPRICE");
                        String descnum = array.optJSONObject(i).optString(
                                "DESCNUM");
                        String fstsale = array.optJSONObject(i).optString(
                                "FSTSALE");
                        String smlsale = array.optJSONObject(i).optString(
                                "SMLSALE");
                        HashMap<String, String> map = new HashMap<>();
                        map.put("wareid", wareid);
                        map.put("xsdate", xsdate);
                        map.put("billno", billno);
                        map.put("saleprice", saleprice);
                        map.put("descnum", descnum);
                        map.put("fstsale", fstsale);
                        map.put("smlsale", smlsale);
                        Result.add(map);
                    }
                } else {
                    Result = null;
                }
            } catch (org.json.JSONException ex) {
                ex.printStackTrace();
                Result = null;
            }
        }
        return Result;
    }

    /**
     * Mirrors GetCtmHisSalesWareSum field for field but asks getCtmHisSaleOrders_WareSum. The
     * output maps carry the same seven keys, so display code reading those keys works with either
     * result.
     */
    public static ArrayList<HashMap<String, String>> getCtmHisSaleOrdersWareSum(final String pStartDate,
                                                                                final String pEndDate, final String pCustomerID, final String pUrl, final int buyid) {

        final String pNameSpace = NAMESPACE;
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String Result = "ERR_CONN";
                try {
                    SoapObject request = new SoapObject(pNameSpace,
                            "getCtmHisSaleOrders_WareSum");
                    request.addProperty("startdate", pStartDate);
                    request.addProperty("enddate", pEndDate);
                    request.addProperty("customerid", pCustomerID);
                    request.addProperty("buyerid", buyid);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(
                            pUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(pNameSpace
                            + "getCtmHisSaleOrders_WareSum", envelope);
                    Object response = envelope.getResponse();
                    Result = response.toString();
                } catch (Exception ex) {
                    Result = "ERR_CONN";
                }
                return Result;
            }
        };
        String dataJson = "ERR_GETRST";
        try {
            dataJson = ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
        }
        ArrayList<HashMap<String, String>> Result = new ArrayList<>();
        // A failed wait leaves "ERR_GETRST" in dataJson because the catch above is empty, and that
        // ends here as null.
        if (dataJson.equals("ERR_GETRST") || dataJson.equals("ERR_CONN")) {
            Result = null;
        } else {
            try {
                JSONObject obj = new JSONObject(dataJson);
                JSONArray array = obj.getJSONArray("ds");
                int length = array.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        String wareid = array.optJSONObject(i).optString(
                                "WAREID");
                        String warecode = array.optJSONObject(i).optString(
                                "WARECODE");
                        String warename = array.optJSONObject(i).optString(
                                "WARENAME");
                        String warespec = array.optJSONObject(i).optString(
                                "WARESPEC");
                        String salenum = array.optJSONObject(i).optString(
                                "SALE_DESCNUM");
                        String salertnnum = array.optJSONObject(i).optString(
                                "SALERTN_DESCNUM");
                        String netsalesmoney = array.optJSONObject(i).optString(
                                "NETSALESMONEY");
                        HashMap<String, String> map = new HashMap<>();
                        map.put("wareid", wareid);
                        map.put("warecode", warecode);
                        map.put("warespec", warespec);
                        map.put("warename", warename);
                        map.put("salenum", salenum);
                        map.put("salertnnum", salertnnum);
                        map.put("netsalesmoney", netsalesmoney);
                        Result.add(map);
                    }
                } else {
                    Result = null;
                }
            } catch (org.json.JSONException ex) {
                ex.printStackTrace();
                Result = null;
            }
        }
        return Result;
    }

    /**
     * 获取客户销售历史按商品明细 形式单子 方法：getCtmHisSaleOrders_WareDetail
     */
    public static ArrayList<HashMap<String, String>> getCtmHisSaleOrders_WareDetail(
            final String pStartDate, final String pEndDate, final String pCustomerID, final String pWareID, final String pUrl, final int buyid) {

        // Detail counterpart of getCtmHisSaleOrdersWareSum. The request adds "wareid", and rows
        // map to the same seven keys as GetCtmHisSalesWareDetail.
        final String pNameSpace = NAMESPACE;
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String Result = "ERR_CONN";
                try {
                    SoapObject request = new SoapObject(pNameSpace,
                            "getCtmHisSaleOrders_WareDetail");
                    request.addProperty("startdate", pStartDate);
                    request.addProperty("enddate", pEndDate);
                    request.addProperty("customerid", pCustomerID);
                    request.addProperty("wareid", pWareID);
                    request.addProperty("buyerid", buyid);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(
                            pUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(pNameSpace
                            + "getCtmHisSaleOrders_WareDetail", envelope);
                    Object response = envelope.getResponse();
                    Result = response.toString();
                } catch (Exception ex) {
                    Result = "ERR_CONN";
                }
                return Result;
            }
        };
        String dataJson = "ERR_GETRST";
        try {
            dataJson = ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
        }
        ArrayList<HashMap<String, String>> Result = new ArrayList<>();
        if (dataJson.equals("ERR_GETRST") || dataJson.equals("ERR_CONN")) {
            Result = null;
        } else {
            try {
                JSONObject obj = new JSONObject(dataJson);
                JSONArray array = obj.getJSONArray("ds");
                int length = array.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        String wareid = array.optJSONObject(i).optString(
                                "WAREID");
                        String xsdate = array.optJSONObject(i).optString(
                                "XSDATE");
                        String billno = array.optJSONObject(i).optString(
                                "BILLNO");
                        String saleprice = array.optJSONObject(i).optString(
                                "SALEPRICE");
                        String descnum = array.optJSONObject(i).optString(
                                "DESCNUM");
                        String fstsale = array.optJSONObject(i).optString(
                                "FSTSALE");
                        String smlsale = array.optJSONObject(i).optString(
                                "SMLSALE");
                        HashMap<String, String> map = new HashMap<>();
                        map.put("wareid", wareid);
                        map.put("xsdate", xsdate);
                        map.put("billno", billno);
                        map.put("saleprice", saleprice);
                        map.put("descnum", descnum);
                        map.put("fstsale", fstsale);
                        map.put("smlsale", smlsale);
                        Result.add(map);
                    }
                } else {
                    Result = null;
                }
            } catch (org.json.JSONException ex) {
                ex.printStackTrace();
                Result = null;
            }
        }
        return Result;
    }

    /**
     * 服务器端单据操作（moblieantiaudit）
     */
    public static String editDatasFromServer(final String billno, final String operatorid, final String mobileserialno,
                                             final Integer opermode, final String srvUrl) {
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String Result = "ERR_CONN";
                try {
                    // The service method name "moblieantiaudit" is used exactly as spelled, both
                    // for the request and in the SOAP action below.
                    SoapObject request = new SoapObject(NAMESPACE, "moblieantiaudit");
                    request.addProperty("billno", billno);
                    request.addProperty("operatorid", operatorid);
                    request.addProperty("mobileserialno", mobileserialno);
                    // opermode is an Integer, so it is sent as a number. Its element name is
                    // "operMode", which differs in case from the Java parameter.
                    request.addProperty("operMode", opermode);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    // (EXNamespace为wsdl所在webservice的域名，后面是方法名)
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(srvUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(NAMESPACE + "moblieantiaudit", envelope);
                    Object response = envelope.getResponse();
                    Result = response.toString();
                } catch (Exception ex) {
                    // The stack trace is printed before "ERR_CONN" is returned from the catch.
                    ex.printStackTrace();
                    return "ERR_CONN";
                }
                return Result;
            }
        };
        try {
            return ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
            return "ERR_GETRST";
        }
    }

    /**
     * 获取销售订单信息
     */
    public static ArrayList<SaleOrderInfo> getSaleOrderInfos(
            final String storehouseid, final String srvUrl, final Activity activity, final String isbuyer) {
        // The Application is cast to CrashApplication on the calling thread before the request
        // runs. saveSaleOrder later reads the logged-in operator from it when a row lacks one.
        final CrashApplication publicValues = (CrashApplication) activity.getApplication();
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String Result = "ERR_CONN";
                try {
                    SoapObject request = new SoapObject(NAMESPACE, "getSaleOrderInfos");
                    // isbuyer is passed as a string next to the store house id; both go exactly as
                    // the caller supplies them.
                    request.addProperty("storehouseid", storehouseid);
                    request.addProperty("isbuyer", isbuyer);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    // (EXNamespace为wsdl所在webservice的域名，后面是方法名)
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(srvUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(NAMESPACE + "getSaleOrderInfos", envelope);
                    Object response = envelope.getResponse();
                    Result = response.toString();
                } catch (Exception ex) {
                    Result = "ERR_CONN";
                }
                return Result;
            }
        };
        String dataJson = "ERR_GETRST";
        try {
            dataJson = ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
        }
        ArrayList<SaleOrderInfo> Result = new ArrayList<>();
        if (dataJson.equals("ERR_GETRST") || dataJson.equals("ERR_CONN")) {
            Result = null;
        } else {
            // The list filled by saveSaleOrder replaces Result. It is empty, not null, when "ds"
            // has no rows, and null when the reply is not valid JSON.
            Result = saveSaleOrder(publicValues, dataJson, Result, activity, false);
        }
        return Result;
    }

    /**
     * Turns each row of the "ds" array into a SaleOrderInfo and appends it to infos, which on
     * success is also the return value, so the caller's list is filled in place.
     */
    private static ArrayList<SaleOrderInfo> saveSaleOrder(final CrashApplication publicValues,
                                                          String dataJson, ArrayList<SaleOrderInfo> infos, Context context, boolean ishis) {
        try {
            JSONObject obj = new JSONObject(dataJson);
            JSONArray array = obj.getJSONArray("ds");
            int length = array.length();
            // With an empty array the loop is skipped and infos comes back unchanged. Callers
            // receive an empty list here, not the null that the map-based parsers give.
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    // Each row carries bill-level fields such as BILLNO, CUSTOMER_NAME and
                    // USESTATE alongside ware-level fields such as WAREID, DESCNUM and TOTALSALE;
                    // one SaleOrderInfo is built per row.
                    String storehouseid = array.optJSONObject(i).optString(
                            "STOREHOUSEID");
                    String billno = array.optJSONObject(i).optString("BILLNO");
                    String useState = array.optJSONObject(i).optString(
                            "USESTATE");
                    String customer_name = array.optJSONObject(i).optString("CUSTOMER_NAME");
                    String descnum = array.optJSONObject(i).optString("DESCNUM");
                    String warename = array.optJSONObject(i).optString("WARENAME");
                    String totalsale = array.optJSONObject(i).optString("TOTALSALE");
                    String warespec = array.optJSONObject(i).optString("WARESPEC");
                    String agiomoney = array.optJSONObject(i).optString("AGIOMONEY");
                    String agiorate = array.optJSONObject(i).optString("AGIORATE");
                    String billtype = array.optJSONObject(i).optString("BILLTYPE");
                    String buyer = array.optJSONObject(i).optString("BUYER");
                    String buyer_name = array.optJSONObject(i).optString("BUYER_NAME");
                    String customerid = array.optJSONObject(i).optString("CUSTOMERID");
                    String detailmemo = array.optJSONObject(i).optString("DETAILMEMO");
                    String fstnumber = array.optJSONObject(i).optString("FSTNUMBER");
                    String fstpackgene = array.optJSONObject(i).optString("FSTPACKGENE");
                    String fstsale = array.optJSONObject(i).optString("FSTSALE");
                    String fstunit = array.optJSONObject(i).optString("FSTUNIT");
                    String id = array.optJSONObject(i).optString("ID");
                    String memo = array.optJSONObject(i).optString("MEMO");
                    String smlnumber = array.optJSONObject(i).optString("SMLNUMBER");
                    String smlsale = array.optJSONObject(i).optString("SMLSALE");
                    String sndpackgene = array.optJSONObject(i).optString("SNDPACKGENE");
                    String sndunit = array.optJSONObject(i).optString("SNDUNIT");
                    String storehouseid1 = array.optJSONObject(i).optString("STOREHOUSEID1");
                    String store_name = array.optJSONObject(i).optString("STORE_NAME");
                    String totalmoney = array.optJSONObject(i).optString("TOTALMONEY");
                    String paidmoney = array.optJSONObject(i).optString("PAIDMONEY");
                    String warebarcode = array.optJSONObject(i).optString("WAREBARCODE");
                    String warecode = array.optJSONObject(i).optString("WARECODE");
                    String wareid = array.optJSONObject(i).optString("WAREID");
                    String wareunit = array.optJSONObject(i).optString("WAREUNIT");
                    String useStateCode = array.optJSONObject(i).optString("USESTATECODE");
                    String costId = array.optJSONObject(i).optString("COSTID");
                    String costName = array.optJSONObject(i).optString("COSTNAME");
                    // These fields may be absent from some replies. optString and optInt return ""
                    // and 0 for a missing key, so the defaults hold either way.
                    String multipst_billno = "";
                    String multipst_name = "";
                    int multipst_num = 0;
                    try {
                        multipst_billno = array.optJSONObject(i).optString("MULTIPST_BILLNO");
                        multipst_name = array.optJSONObject(i).optString("MULTIPST_NAME");
                        multipst_num = array.optJSONObject(i).optInt("MULTIPST_NUM");
                    } catch (Exception ignored) {
                        multipst_num = 0;
                    }
                    // PRODUCTDATE follows the same rule: a missing key leaves an empty string.
                    String productDate ="";
                    try {
                        productDate = array.optJSONObject(i).optString("PRODUCTDATE");
                    }catch (Exception e){
                        productDate = "";
                    }
                    // isNull is true both for a missing key and for an explicit JSON null. So a
                    // row with "OPERATOR":null, or with no OPERATOR at all, is credited to the
                    // operator stored in the application via getOperatorID.
                    boolean noOperator = array.optJSONObject(i).isNull("OPERATOR");
                    int intOper;
                    if (noOperator) {
                        intOper = publicValues.getOperatorID();
                    } else {
                        intOper = array.optJSONObject(i).optInt("OPERATOR");
                    }
                    String operatorCode;
                    String operatorName;
                    // Code and name fall back to the application's operator independently of the
                    // id. A row may therefore carry its own OPERATOR yet take OPERATORCODE from
                    // the logged-in operator.
                    if (array.optJSONObject(i).isNull("OPERATORCODE")) {
                        operatorCode = publicValues.getOperatorCode();
                    } else {
                        operatorCode = array.optJSONObject(i).optString("OPERATORCODE");
                    }
                    if (array.optJSONObject(i).isNull("OPERATORNAME")) {
                        operatorName = publicValues.getOperatorName();
                    } else {
                        operatorName = array.optJSONObject(i).optString("OPERATORNAME");
                    }
                    // The constructor takes its thirty-seven values by position. Many neighbouring
                    // arguments are plain strings, so a swap here would still compile; the order
                    // must follow the constructor's parameter list.
                    SaleOrderInfo soi = new SaleOrderInfo(billno, customer_name,
                            descnum, warename, useState, totalsale,
                            warespec, agiomoney, agiorate, billtype, buyer,
                            buyer_name, customerid, detailmemo, fstnumber,
                            fstpackgene, fstsale, fstunit, id, memo, smlnumber,
                            smlsale, sndpackgene, sndunit, storehouseid,
                            storehouseid1, store_name, totalmoney, warebarcode,
                            warecode, wareid, wareunit, intOper, operatorCode,
                            operatorName, useStateCode, paidmoney);
                    // Cost, multi-position and production-date values are not constructor
                    // parameters and are set afterwards through setters.
                    soi.setCostId(costId);
                    soi.setCostName(costName);
                    soi.setmultipst_billno(multipst_billno);
                    soi.setMultipst_name(multipst_name);
                    soi.setMultipst_num(multipst_num);
                    soi.setProductdate(productDate);
                    infos.add(new SoftReference<>(soi).get());
                }
            }
            return infos;
        } catch (org.json.JSONException ex) {
            // Any reply that is not JSON throws here and yields null. That includes the "ERR_CONN"
            // text getCustomerSaleBills passes in after a failed call; lines already appended stay
            // in infos, but the caller gets null.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 获取客户费用信息
     */
    public static void getCtmCosts(String urlString) {
        // The reply is discarded, so the only effect is the server-side query. The call still
        // blocks until getHttpString returns.
        getHttpString("getTableContexts", "select * from customer_costs ", urlString);
    }

    /**
     * Refreshes two local tables from the server in pages on a pool worker. The method returns at
     * once and gives the caller no result or completion signal.
     */
    public static void upDateDebt(final Context context, final CrashApplication publicValues) {

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Each name is both the server table that is read and the local table that is
                // rewritten, so the server and the local schema must share these names.
                String[] tableNames={"ctm_prepayment_remainder","customer_allbill"};
                for (String tableName : tableNames) {

                    //获取字段名字(去除时间戳 )
                    String fieldNames = pubUtils.sltGetFieldNames(context, tableName);
                    // Pages hold 1000 rows and there are at most 100 pages, so at most 100000 rows
                    // per table are copied.
                    int pr = 1000;
                    for (int i = 0; i < 100; i++) {
                        // Row numbers start at 1 and the window is exclusive below, inclusive
                        // above. Page 0 takes rn 1..1000; page 2 takes rn 2001..3000.
                        int fromRn = i * pr;
                        int toRn = (i + 1) * pr;
                        String querySql;
                        // The inner query numbers rows with Oracle's rownum and the outer query
                        // keeps one window; ctm_prepayment_remainder is ordered by customerid.
                        if (tableName.toUpperCase(Locale.US).equals("CTM_PREPAYMENT_REMAINDER")) {
                            querySql = "select " + fieldNames + " from"
                                    + " (select " + fieldNames + ",rownum as rn FROM "
                                    + tableName + " ORDER BY customerid) where rn>" + fromRn + " AND rn<=" + toRn;
                        } else {
                            // customer_allbill leaves out rows whose usestate is '06' and is
                            // ordered by rowid.
                            if (tableName.toUpperCase(Locale.US).equals("CUSTOMER_ALLBILL")) {
                                querySql = "select " + fieldNames + " from"
                                        + " (select " + fieldNames + ",rownum as rn FROM "
                                        + tableName + " where usestate<>'06'  ORDER BY rowid) where rn>" + fromRn + " AND rn<=" + toRn;
                            } else {
                                // Any other name would send an empty query; only the two names
                                // above are in the array.
                                querySql = "";
                            }

                        }
                        // The request blocks this worker thread. A sentinel reply fails JSON
                        // parsing below and stops paging for this table.
                        String dataJson = getHttpString("getTableContexts", querySql, publicValues.getSrvUrl());
                        // Each page opens, runs and closes its own transaction, so pages commit
                        // separately.
                        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                        db.beginTransaction();
                        // The first page clears the local table inside the same transaction as its
                        // inserts. If that page cannot be parsed, the transaction is not marked
                        // successful, the delete rolls back, and the old rows are kept.
                        if (i == 0) {
                            //首次是清空表重新插入
                            db.delete(tableName, null, null);
                        }
                        boolean isLastPage = false;
                        try {
                            JSONObject obj = new JSONObject(dataJson);
                            JSONArray array = obj.getJSONArray("ds");
                            int length = array.length();
                            // A short page means the server has no more rows. When the total is an
                            // exact multiple of 1000, one extra request returns an empty page, and
                            // that page ends the loop; 2000 rows take three requests.
                            if (length < pr) {
                                //最后一页数据
                                isLastPage = true;
                            }
                            String[] cols = fieldNames.split("\\,");
                            // Passed to insert as the null-column hack, which only comes into play
                            // when a ContentValues has no entries.
                            String nullColumnHack = cols[0];
                            if (length > 0) {
                                for (int a = 0; a < length; a++) {
                                    ContentValues value = new ContentValues();
                                    for (String col : cols) {
                                        // The JSON key is the column name upper-cased with
                                        // Locale.US, so column customerid reads key CUSTOMERID; a
                                        // key missing from the row stores an empty string.
                                        value.put(col, array.optJSONObject(a).optString(
                                                col.toUpperCase(Locale.US)));
                                    }
                                    db.insert(tableName, nullColumnHack, value);
                                }
                            }
                            // Reached even for an empty page, so a page 0 with no rows commits the
                            // delete and leaves the local table empty.
                            db.setTransactionSuccessful();
                        } catch (Exception ex) {
                            // Any exception while parsing or inserting ends this table's paging.
                            // Earlier pages stay committed, and the outer loop goes on to the next
                            // table.
                            ex.printStackTrace();
                            isLastPage = true;
                        } finally {
                            db.endTransaction();
                            DatabaseManager.getInstance().closeDatabase();
                        }
                        // Leaves the page loop only; the table loop continues.
                        if (isLastPage) {
                            break;
                        }

                    }
                }
            }
        });
    }

    /**
     * 获取历史销售单及销退单
     *
     * @param startDate  开始时间
     * @param endDate    结束时间
     */
    public static ArrayList<SaleOrderInfo> getHisSaleAndSalertnInfos(final String customerid, final String srvUrl, final Activity activity, final String startDate, final String endDate) {
        // As in getSaleOrderInfos, the application object is captured on the calling thread for
        // saveSaleOrder's operator fallbacks.
        final CrashApplication publicValues = (CrashApplication) activity.getApplication();
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String Result = "ERR_CONN";
                try {
                    // Asks getHisSaleAndSalertnInfos for one customer's records between the two
                    // dates.
                    SoapObject request = new SoapObject(NAMESPACE, "getHisSaleAndSalertnInfos");
                    request.addProperty("customerid", customerid);
                    request.addProperty("startdate", startDate);
                    request.addProperty("enddate", endDate);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(srvUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(NAMESPACE + "getHisSaleAndSalertnInfos", envelope);
                    Object response = envelope.getResponse();
                    Result = response.toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return "ERR_CONN";
                }
                return Result;
            }
        };
        String datajson = declare.tempString;
        // Starts as "ERR_GETRST" so that a failed wait, swallowed below, ends as null.
        String dataJson = "ERR_GETRST";
        try {
            dataJson = ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
        }
        ArrayList<SaleOrderInfo> Result = new ArrayList<>();
        if (dataJson.equals("ERR_GETRST") || dataJson.equals("ERR_CONN")) {
            Result = null;
        } else {
            // Parsed with ishis set to true, and the resulting SaleOrderInfo list is returned
            // directly.
            Result = saveSaleOrder(publicValues, dataJson, Result, activity, true);
        }
        return Result;

    }

    /**
     * 查询指定日期的单据状态
     */
    public static ArrayList<SaleOrderInfo> getSaleorderState(final String startdate, final String enddate, final String srvUrl, final Activity activity) {
        final CrashApplication publicValues = (CrashApplication) activity.getApplication();
        // The buyer id is read from the application and made a string before the worker starts, so
        // the request uses the buyer current at call time.
        final String pBuyerid = publicValues.getBuyerID() + "";
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String result = "ERR_CONN";
                try {
                    // Queries getSaleorderState with that buyer and the date range; the rows go
                    // through saveSaleOrder like the other order lists.
                    SoapObject request = new SoapObject(NAMESPACE, "getSaleorderState");
                    request.addProperty("buyerid", pBuyerid);
                    request.addProperty("startdate", startdate);
                    request.addProperty("enddate", enddate);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(
                            srvUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(NAMESPACE + "getSaleorderState", envelope);
                    Object response = envelope.getResponse();
                    result = response.toString();
                } catch (Exception ex) {
                    result = "ERR_CONN";
                }
                return result;
            }
        };
        String dataJson = "ERR_GETRST";
        try {
            dataJson = ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
        }
        ArrayList<SaleOrderInfo> Result = new ArrayList<>();
        if (dataJson.equals("ERR_GETRST") || dataJson.equals("ERR_CONN")) {
            Result = null;
        } else {
            Result = saveSaleOrder(publicValues, dataJson, Result, activity, true);
        }
        return Result;
    }

    /**
     * 获取服务器日期（yyyy-mm-dd）
     */
    public static String getSySTime(CrashApplication pubvalues) {
        try {
            // Asks the server database for its current date with to_char(sysdate,'yyyy-mm-dd')
            // from dual, so the date follows the server clock rather than the device.
            String dt = getHttpString("getFieldAsString",
                    "select to_char(sysdate,'yyyy-mm-dd') from dual", pubvalues.getSrvUrl());
            if (dt.equals("ERR_GETRST") || dt.equals("ERR_CONN")) {
                return "ERR_CONN";
            } else {
                // The date is stored in the application through setCurrDate before being returned;
                // failures leave the stored date unchanged.
                pubvalues.setCurrDate(dt);
                return dt;
            }
        } catch (Exception ex) {
            // Any other exception, such as a null pubvalues, also gives "ERR_CONN".
            return "ERR_CONN";
        }
    }

    /**
     * 获取服务器时间
     *
     * @param pStyle 时间格式
     */
    public static String getServerTime(
            CrashApplication pVals, String pStyle) {
        // Without a network connection no request is made and "ERRO" is returned, a third sentinel
        // distinct from the two connection errors.
        if (NetworkUtils.getIsInterNet()) {
            try {
                // pStyle is pasted into the SQL as the to_char format. For "hh24:mi:ss" the query
                // becomes select to_char(sysdate,'hh24:mi:ss') from dual, and the reply is the
                // server time in that form.
                String dt = getHttpString(
                        "getFieldAsString",
                        "select to_char(sysdate,'" + pStyle
                                + "') from dual", pVals.getSrvUrl());
                if (dt.equals("ERR_GETRST") || dt.equals("ERR_CONN")) {
                    return "ERR_CONN";
                } else {
                    // Unlike getSySTime, nothing is stored in the application; the text is only
                    // returned.
                    return dt;
                }
            } catch (Exception ex) {
                return "ERR_CONN";
            }
        } else {
            return "ERRO";
        }
    }

    public static String getbuyerwaresales(final String buyerid, final String startdate, final String enddate, final String srvUrl) {
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String result = "ERR_CONN";
                try {
                    // Calls getbuyerwaresales with buyer and date range and returns the raw reply,
                    // leaving parsing to the caller.
                    SoapObject request = new SoapObject(NAMESPACE, "getbuyerwaresales");
                    request.addProperty("buyerid", buyerid);
                    request.addProperty("startdate", startdate);
                    request.addProperty("enddate", enddate);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    // (EXNamespace为wsdl所在webservice的域名，后面是方法名)
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(srvUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(NAMESPACE + "getbuyerwaresales", envelope);
                    Object response = envelope.getResponse();
                    result = response.toString();
                } catch (Exception ex) {
                    result = "ERR_CONN";
                }
                return result;
            }
        };
        try {
            return ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
            return "ERR_GETRST";
        }
    }

    /**
     * 获取客户历史中销售过的商品
     */
    public static String getctmwaresales(final String customerid, final String srvUrl) {
        // Offline, the method returns null immediately without submitting any work.
        if (NetworkUtils.getIsInterNet()) {
            // Created outside the Callable but filled only by the worker, within the single call.
            final StringBuffer buffer = new StringBuffer();
            Callable<String> runnable = new Callable<String>() {
                @Override
                public String call() {
                    try {
                        SoapObject request = new SoapObject(NAMESPACE, "getctmwaresales");
                        request.addProperty("customerid", customerid);
                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                                SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);
                        HttpTransportSE1 httpTransportSE = new HttpTransportSE1(srvUrl, ConnectTimeout, READTimeout);
                        httpTransportSE.call(NAMESPACE + "getctmwaresales", envelope);
                        Object response = envelope.getResponse();
                        // The JSON is parsed on the worker, so only the finished id list crosses
                        // back to the caller.
                        JSONObject obj = new JSONObject(response.toString());
                        JSONArray array = obj.getJSONArray("ds");
                        int length = array.length();
                        if (length > 0) {
                            for (int i = 0; i < length; i++) {
                                String wareid = array.optJSONObject(i).optString("WAREID");
                                // Ware ids are joined with commas and no trailing comma: rows with
                                // WAREID 3, 7 and 9 give "3,7,9".
                                if (i == 0) {
                                    buffer.append(wareid);
                                } else {
                                    buffer.append("," + wareid);
                                }
                            }
                            return buffer.toString();
                        }
                    } catch (Exception ex) {
                    }
                    // An empty array and any failure, including a connection error, both give
                    // null.
                    return null;
                }
            };
            try {
                return ThreadPoolManager.getInstance().submit(runnable).get();
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 获取服务器最新库存
     *
     * @param storeid 仓库id
     * @param pUrl   服务器地址
     */
    public static String getStockNum(final int storeid, final String pUrl) {
        Callable<String> runnable = new Callable<String>() {
            @Override
            public String call() {
                String result = "ERR_CONN";
                try {
                    SoapObject request = new SoapObject(NAMESPACE, "getStockNum");
                    // storeid is an int and is sent as a number under "storehouseid"; the reply is
                    // returned unparsed.
                    request.addProperty("storehouseid", storeid);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    // (EXNamespace为wsdl所在webservice的域名，后面是方法名)
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(pUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(NAMESPACE + "getStockNum", envelope);
                    Object response = envelope.getResponse();
                    result = response.toString();
                } catch (Exception ex) {
                    result = "ERR_CONN";
                }
                return result;
            }
        };
        try {
            return ThreadPoolManager.getInstance().submit(runnable).get();
        } catch (Exception e) {
            return "ERR_GETRST";
        }
    }

    /**
     * 获取利润信息
     * @param date        日期数组
     * @param salesmanid  业务员 ID
     * @param pUrl        服务器地址
     * @param lv          对应的ListView
     * @param tvMoney     总利润 TextView
     */
    public static void getProfitMoney(final Context context, final String[] date, final String salesmanid, final String pUrl, final ListView lv, final TextView tvMoney) {
        // Observable.just emits the date array once. The map step makes the SOAP call off the main
        // thread and turns the reply into a list of row maps.
        Observable.just(date).map(new Func1<String[], ArrayList<HashMap<String, Object>>>() {
            @Override
            public ArrayList<HashMap<String, Object>> call(String[] strings) {
                String jsonResult = "ERR_CONN";
                try {
                    SoapObject request = new SoapObject(NAMESPACE, "getsalesman_saleinfos");
                    request.addProperty("salesmanid", salesmanid);
                    // Reads the captured date array, which is the same array just emitted; it must
                    // hold at least a start and an end entry.
                    request.addProperty("startdate", date[0]);
                    request.addProperty("enddate", date[1]);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    // (EXNamespace为wsdl所在webservice的域名，后面是方法名)
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(pUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(NAMESPACE + "getsalesman_saleinfos", envelope);
                    Object response = envelope.getResponse();
                    jsonResult = response.toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    jsonResult = "ERR_CONN";
                }
                // The reply text, or "ERR_CONN" after a failure, goes to ShiftDataUtils.getList
                // with "ds" as the array key. What it yields for non-JSON text decides which
                // branch the subscriber takes.
                return ShiftDataUtils.getList(jsonResult, "ds");
            }
        }).onErrorReturn(new Func1<Throwable, ArrayList<HashMap<String, Object>>>() {
            // Errors from upstream are turned into a null list, so they reach the subscriber as a
            // value instead of an onError. The single-action subscribe below has no handler for an
            // onError.
            @Override
            public ArrayList<HashMap<String, Object>> call(Throwable throwable) {
                return null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<HashMap<String, Object>>>() {
                    // subscribeOn runs just and map on the io scheduler, and observeOn delivers
                    // here on the main thread, where the ListView and TextView may be touched.
                    @Override
                    public void call(ArrayList<HashMap<String, Object>> list) {
                        if (null != list) {
                            // Sums PROFITMONEY over all rows after converting each with
                            // pubUtils.getdouble. Rows of 12.5 and 7.25 give 19.75, which pubUtils
                            // rounds to two places and trims before it is shown after the label.
                            double totalProfitMoney = 0.00;
                            for (int i = 0; i < list.size(); i++) {
                                String profitMoney = list.get(i).get("PROFITMONEY").toString();
                                totalProfitMoney += pubUtils.getdouble(profitMoney);
                            }
                            ProfitAdapter profitAdapter = new ProfitAdapter(context, list);
                            lv.setAdapter(profitAdapter);
                            tvMoney.setText("利润合计:" + pubUtils.removeTailZero(pubUtils.round(totalProfitMoney, 2)));
                        } else {
                            // On null, the adapter is removed and the total shows 0.
                            lv.setAdapter(null);
                            tvMoney.setText("利润合计:0");
                        }
                    }
                });
    }

    /**
     * 获取客户欠款相关信息
     *
     * @param buyerid           业务员 ID
     * @param pUrl              服务器地址
     * @param lv                对应的ListView
     * @param tvMoney           合计金额
     * @param tvDueMoney        逾期欠款金额合计
     * @param tvNoDueMoney      未过期欠款金额合计
     * @param srf               刷新 加载布局
     */
    public static void getCustomerDebt(final Context context, final int buyerid,
                                       final String pUrl, final ListView lv, final TextView tvMoney,
                                       final TextView tvDueMoney, final TextView tvNoDueMoney,
                                       final View isLoadingView, final SwipeRefreshLayout srf) {
        // The emitted empty string only starts the chain; the map ignores it and queries
        // getBuyerArrearsWithCtm for the buyer.
        Observable.just("")
                .map(new Func1<String, ArrayList<HashMap<String, Object>>>() {
                    @Override
                    public ArrayList<HashMap<String, Object>> call(String o) {
                        String jsonResult;
                        try {
                            SoapObject request = new SoapObject(NAMESPACE, "getBuyerArrearsWithCtm");
                            request.addProperty("buyerid", buyerid);
                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                                    SoapEnvelope.VER11);
                            envelope.dotNet = true;
                            envelope.setOutputSoapObject(request);
                            // (EXNamespace为wsdl所在webservice的域名，后面是方法名)
                            HttpTransportSE1 httpTransportSE = new HttpTransportSE1(pUrl, ConnectTimeout, READTimeout);
                            httpTransportSE.call(NAMESPACE + "getBuyerArrearsWithCtm", envelope);
                            Object response = envelope.getResponse();
                            jsonResult = response.toString();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            jsonResult = "ERR_CONN";
                        }
                        return ShiftDataUtils.getList(jsonResult, "ds");
                    }
                })
                .onErrorReturn(new Func1<Throwable, ArrayList<HashMap<String, Object>>>() {
                    @Override
                    public ArrayList<HashMap<String, Object>> call(Throwable throwable) {
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<HashMap<String, Object>>>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void call(final ArrayList<HashMap<String, Object>> list) {
                        // The loading view and the refresh spinner are cleared before the null
                        // check, so they stop on failure as well as on success.
                        isLoadingView.setVisibility(View.GONE);
                        if (srf.isRefreshing()) {
                            srf.setRefreshing(false);
                        }
                        if (null != list) {
                            // Three running totals: NOPAYMONEY feeds tvMoney, OVERDUE_NOPAYMONEY
                            // feeds tvDueMoney and NODUE_NOPAYMONEY feeds tvNoDueMoney. Each is
                            // summed as a double, rounded to two places and shown without trailing
                            // zeros.
                            double debtMoneyTotal = 0.00;
                            double overdueNopayMoneyTotal = 0.00;
                            double nodueNopayMoneyTotal = 0.00;
                            for (int i = 0; i < list.size(); i++) {
                                String nopayMoney = list.get(i).get("NOPAYMONEY").toString();
                                String overdueNopayMoney = list.get(i).get("OVERDUE_NOPAYMONEY").toString();
                                String nodueNopayMoney = list.get(i).get("NODUE_NOPAYMONEY").toString();
                                debtMoneyTotal += pubUtils.getdouble(nopayMoney);
                                overdueNopayMoneyTotal += pubUtils.getdouble(overdueNopayMoney);
                                nodueNopayMoneyTotal += pubUtils.getdouble(nodueNopayMoney);
                            }
                            tvMoney.setText("" + pubUtils.removeTailZero(pubUtils.round(debtMoneyTotal, 2)));
                            tvDueMoney.setText("" + pubUtils.removeTailZero(pubUtils.round(overdueNopayMoneyTotal, 2)));
                            tvNoDueMoney.setText("" + pubUtils.removeTailZero(pubUtils.round(nodueNopayMoneyTotal, 2)));
                            CustomerDebtAdapter customerDebtAdapter = new CustomerDebtAdapter(context, list);
                            lv.setAdapter(customerDebtAdapter);
                            // The listener reads from the final list captured here, so positions
                            // map to the rows this adapter shows. A tap opens the detail screen
                            // with that row's CUSTOMERID and CUSTOMERNAME.
                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    context.startActivity(new Intent(context, CustomerDebtDetilActivity.class)
                                            .putExtra("customerid", (String) list.get(position).get("CUSTOMERID"))
                                            .putExtra("customername", (String) list.get(position).get("CUSTOMERNAME")));
                                }
                            });
                            // A long press opens the wastebook screen with the same customer under
                            // the extras "ctmid" and "ctmname". Returning true consumes the
                            // gesture, so the tap listener does not also fire.
                            lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                @Override
                                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                    context.startActivity(new Intent(context, CustomerWastBookActivity.class)
                                            .putExtra("ctmid", (String) list.get(position).get("CUSTOMERID"))
                                            .putExtra("ctmname", (String) list.get(position).get("CUSTOMERNAME")));
                                    return true;
                                }
                            });
                        } else {
                            // Without data, the list is emptied, all three totals show 0 and a
                            // short toast reports that nothing was received.
                            lv.setAdapter(null);
                            tvMoney.setText(0 + "");
                            tvDueMoney.setText(0 + "");
                            tvNoDueMoney.setText(0 + "");
                            ToastUtil.showShort(context, "未获取到相关数据");
                        }
                    }
                });
    }

    /**
     * 获取客户欠款金额详情及债务明细
     * @param buyerid           业务员ID
     * @param pUrl              服务器地址
     * @param lv                对应的ListView
     * @param customerid        客户 ID
     */
    public static void getCustomerDebtDetile(final Context context, final int buyerid,
                                             final String pUrl, final ListView lv,
                                             final String customerid,
                                             final View isLoadingView, final SwipeRefreshLayout srf) {
        // Same shape as getCustomerDebt, but it calls getctmarrears for one customer of the buyer
        // and only fills the list.
        Observable.just("")
                .map(new Func1<String, ArrayList<HashMap<String, Object>>>() {
                    @Override
                    public ArrayList<HashMap<String, Object>> call(String o) {
                        String jsonResult;
                        try {
                            SoapObject request = new SoapObject(NAMESPACE, "getctmarrears");
                            request.addProperty("buyerid", buyerid);
                            request.addProperty("customerid", customerid);
                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                                    SoapEnvelope.VER11);
                            envelope.dotNet = true;
                            envelope.setOutputSoapObject(request);
                            // (EXNamespace为wsdl所在webservice的域名，后面是方法名)
                            HttpTransportSE1 httpTransportSE = new HttpTransportSE1(pUrl, ConnectTimeout, READTimeout);
                            httpTransportSE.call(NAMESPACE + "getctmarrears", envelope);
                            Object response = envelope.getResponse();
                            jsonResult = response.toString();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            jsonResult = "ERR_CONN";
                        }
                        return ShiftDataUtils.getList(jsonResult, "ds");
                    }
                })
                .onErrorReturn(new Func1<Throwable, ArrayList<HashMap<String, Object>>>() {
                    @Override
                    public ArrayList<HashMap<String, Object>> call(Throwable throwable) {
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<HashMap<String, Object>>>() {
                    @Override
                    public void call(final ArrayList<HashMap<String, Object>> list) {
                        isLoadingView.setVisibility(View.GONE);
                        if (srf.isRefreshing()) {
                            srf.setRefreshing(false);
                        }
                        if (null != list) {
                            CustomerDebtDetileAdapter customerDebtDetileAdapter = new CustomerDebtDetileAdapter(context, list);
                            lv.setAdapter(customerDebtDetileAdapter);
                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The server address travels as the "url" extra so that the
                                    // bill detail screen can query the same server; the BILLNO and
                                    // MEMO of the tapped row go with it.
                                    context.startActivity(new Intent(context, CustomerDebtBillDetileActivity.class)
                                            .putExtra("billno", (String) list.get(position).get("BILLNO"))
                                            .putExtra("url", pUrl)
                                            .putExtra("memo", (String) list.get(position).get("MEMO")));
                                }
                            });
                        } else {
                            lv.setAdapter(null);
                            ToastUtil.showShort(context, "未获取到相关数据");
                        }
                    }
                });
    }

    /**
     * 获取单据相关明细
     */
    public static void getCustomerDebtBill(final Context context, final String billno,
                                           final String pUrl, final ListView lv,
                                           final SwipeRefreshLayout srf) {
        // Loads the lines of one bill from getspecbillinfos into the list. This variant has no
        // loading view to hide, only the refresh spinner.
        Observable.just("")
                .map(new Func1<String, ArrayList<HashMap<String, Object>>>() {
                    @Override
                    public ArrayList<HashMap<String, Object>> call(String o) {
                        String jsonResult;
                        try {
                            SoapObject request = new SoapObject(NAMESPACE, "getspecbillinfos");
                            request.addProperty("billno", billno);
                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                                    SoapEnvelope.VER11);
                            envelope.dotNet = true;
                            envelope.setOutputSoapObject(request);
                            // (EXNamespace为wsdl所在webservice的域名，后面是方法名)
                            HttpTransportSE1 httpTransportSE = new HttpTransportSE1(pUrl, ConnectTimeout, READTimeout);
                            httpTransportSE.call(NAMESPACE + "getspecbillinfos", envelope);
                            Object response = envelope.getResponse();
                            jsonResult = response.toString();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            jsonResult = "ERR_CONN";
                        }
                        return ShiftDataUtils.getList(jsonResult, "ds");
                    }
                })
                .onErrorReturn(new Func1<Throwable, ArrayList<HashMap<String, Object>>>() {
                    @Override
                    public ArrayList<HashMap<String, Object>> call(Throwable throwable) {
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<HashMap<String, Object>>>() {
                    @Override
                    public void call(ArrayList<HashMap<String, Object>> list) {
                        if (srf.isRefreshing()) {
                            srf.setRefreshing(false);
                        }
                        if (null != list) {
                            CustomerDebtBillDetileAdapter customerDebtDetileAdapter = new CustomerDebtBillDetileAdapter(context, list);
                            lv.setAdapter(customerDebtDetileAdapter);
                        } else {
                            lv.setAdapter(null);
                            ToastUtil.showShort(context, "未获取到相关数据");
                        }
                    }
                });
    }

    /**
     * 客户往来
     * @param ctmid     客户ID
     * @param startdate 开始日期
     * @param enddate   结束日期
     * @param pUrl      服务器地址
     * @param lv        对应的ListView
     * @param tvAdd     欠款金额
     * @param tvCut     还款金额
     * @param tvMoney   欠款合计
     */
    public static void getCustomerWastBook(final Context context, final String ctmid, final String startdate,
                                           final String enddate, final String pUrl, final ListView lv,
                                           final TextView tvAdd, final TextView tvCut, final TextView tvMoney, final TextView view4) {

        Observable.just("")
                .map(new Func1<String, ArrayList<HashMap<String, Object>>>() {
                    @Override
                    public ArrayList<HashMap<String, Object>> call(String o) {
                        // Preset so that a failure, whose catch below is empty, still hands
                        // "ERR_CONN" to ShiftDataUtils.getList.
                        String jsonResult = "ERR_CONN";
                        try {
                            SoapObject request = new SoapObject(NAMESPACE, "getVdrCtmWastebook");
                            request.addProperty("ctmid", ctmid);
                            request.addProperty("startdate", startdate);
                            request.addProperty("enddate", enddate);
                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                                    SoapEnvelope.VER11);
                            envelope.dotNet = true;
                            envelope.setOutputSoapObject(request);
                            // (EXNamespace为wsdl所在webservice的域名，后面是方法名)
                            HttpTransportSE1 httpTransportSE = new HttpTransportSE1(pUrl, ConnectTimeout, READTimeout);
                            httpTransportSE.call(NAMESPACE + "getVdrCtmWastebook", envelope);
                            Object response = envelope.getResponse();
                            jsonResult = response.toString();
                        } catch (Exception ex) {
                        }
                        return ShiftDataUtils.getList(jsonResult, "ds");
                    }
                })
                .onErrorReturn(new Func1<Throwable, ArrayList<HashMap<String, Object>>>() {
                    @Override
                    public ArrayList<HashMap<String, Object>> call(Throwable throwable) {
                        return null;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<HashMap<String, Object>>>() {
                    @Override
                    public void call(final ArrayList<HashMap<String, Object>> list) {
                        if (null != list) {
                            // Rows are sorted by their RN value, read as a number and compared
                            // with pubUtils.compareTo, before totals and display. The adapter and
                            // the last-row balance follow that order rather than the reply order.
                            Collections.sort(list, new Comparator<HashMap<String, Object>>() {
                                @Override
                                public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
                                    return pubUtils.compareTo((pubUtils.getdouble(o1.get("RN").toString())), (pubUtils.getdouble(o2.get("RN").toString())));
                                }
                            });
                            int size = list.size();
                            // ADDMONEY and MINUSMONEY are summed over all rows. Rows adding 100
                            // and 50 and one subtracting 30 show 150 and 30.
                            double add = 0.00, cut = 0.00;
                            for (int i = 0; i < list.size(); i++) {
                                String addMoneyStr = list.get(i).get("ADDMONEY").toString();
                                String cutMoneyStr = list.get(i).get("MINUSMONEY").toString();
                                add += pubUtils.getdouble(addMoneyStr);
                                cut += pubUtils.getdouble(cutMoneyStr);
                            }
                            // The balance is not computed here: it is the REMAINMONEY text of the
                            // last row after sorting, shown unchanged.
                            if (size > 0) {
                                tvMoney.setText(list.get(size - 1).get("REMAINMONEY").toString());
                                tvAdd.setText(pubUtils.removeTailZero(pubUtils.round(add, 2)) + "");
                                tvCut.setText(pubUtils.removeTailZero(pubUtils.round(cut,2)) + "");
                            } else {
                                // An empty but non-null list shows zeros, yet it still installs an
                                // empty adapter and the click listener below.
                                tvMoney.setText("0");
                                tvAdd.setText("0");
                                tvCut.setText("0");
                            }
                            CustomerWastBookAdapter customerWastBookAdapter = new CustomerWastBookAdapter(context, list);
                            lv.setAdapter(customerWastBookAdapter);
                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Tapping a row opens the bill detail screen with OLD_BILLNO
                                    // as the bill number, MASTERMEMO as the memo, and the server
                                    // address.
                                    context.startActivity(new Intent(context, CustomerDebtBillDetileActivity.class)
                                            .putExtra("billno", (String) list.get(position).get("OLD_BILLNO"))
                                            .putExtra("url", pUrl)
                                            .putExtra("memo", (String) list.get(position).get("MASTERMEMO")));
                                }
                            });

                        } else {
                            // Null data zeros the three labels, clears the list and shows the
                            // no-data toast.
                            tvAdd.setText(0 + "");
                            tvCut.setText(0 + "");
                            tvMoney.setText(0 + "");
                            lv.setAdapter(null);
                            ToastUtil.showShort(context, "未获取到相关数据");
                        }
                    }
                });
    }

    /**
     * 获取客户销售单据
     * @param ctmid     客户ID
     * @param startdate 开始日期
     * @param enddate   结束日期
     * @param pUrl      地址
     * @param l         ExpandableListView
     * @param billstate 单据状态ID
     * @param buyerid   业务员ID
     * @param isLoading 加载
     * @param tvNoData  暂无数据 TextView
     * @param pubvalues Application
     */
    public static void getCustomerSaleBills(final Context context, final int ctmid, final String startdate,
                                            final String enddate, final String pUrl, final ExpandableListView l, final int billstate,
                                            final int buyerid, final View isLoading, final TextView tvNoData, final CrashApplication pubvalues,
                                            final SwipeRefreshLayout swipeRefreshLayout) {
        // The chain first switches to the main thread to show the loading view, then moves to the
        // io scheduler for the network call and the database writes. It then comes back to the
        // main thread to build the list from the local tables.
        Observable.just("")
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        isLoading.setVisibility(View.VISIBLE);
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<SaleOrderInfo>>() {
                    // Runs on the io scheduler chosen just above, so the SOAP call and SQLite
                    // writes stay off the main thread.
                    @Override
                    public ArrayList<SaleOrderInfo> call(String o) {
                        // Stays "ERR_CONN" when the call fails, because the catch below is empty;
                        // saveSaleOrder then cannot parse it and returns null.
                        String jsonResult = "ERR_CONN";
                        try {
                            SoapObject request = new SoapObject(NAMESPACE, "getSaleBills");
                            request.addProperty("buyerid", buyerid);
                            request.addProperty("customerid", ctmid);
                            request.addProperty("startdate", startdate);
                            request.addProperty("enddate", enddate);
                            request.addProperty("billstate", billstate);
                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                                    SoapEnvelope.VER11);
                            envelope.dotNet = true;
                            envelope.setOutputSoapObject(request);
                            // (EXNamespace为wsdl所在webservice的域名，后面是方法名)
                            HttpTransportSE1 httpTransportSE = new HttpTransportSE1(pUrl, ConnectTimeout, READTimeout);
                            httpTransportSE.call(NAMESPACE + "getSaleBills", envelope);
                            Object response = envelope.getResponse();
                            jsonResult = response.toString();

                        } catch (Exception ex) {

                        }
                        ArrayList<SaleOrderInfo> Result = new ArrayList<>();
                        // Parses the reply into SaleOrderInfo lines. An empty "ds" gives an empty
                        // list, which still counts as data below.
                        Result = saveSaleOrder(pubvalues, jsonResult, Result, context, false);
                        // Local copies are replaced only when the reply was parsed: both tables
                        // are cleared and the new lines stored. A failed download leaves the
                        // previously stored bills in place.
                        if (null != Result) {
                            //获取到了数据 更新数据库
                            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                            db.beginTransaction();
                            try {
                                // Details and masters are cleared in one transaction, so neither
                                // table is emptied without the other.
                                db.execSQL("delete from down_saleorder_d ");
                                db.execSQL("delete from down_saleorder_m ");
                                db.setTransactionSuccessful();
                            } catch (Exception ex) {
                                // The return inside try still runs finally. The transaction is
                                // ended without being marked successful, so the deletes roll back
                                // and the handle is closed.
                                return null;
                            } finally {
                                db.endTransaction();
                                DatabaseManager.getInstance().closeDatabase();
                            }
                            // The new lines are written after the delete transaction has
                            // committed, as a separate step handled by
                            // pubUtils.saveSaleOrderInfoToLocation1.
                            pubUtils.saveSaleOrderInfoToLocation1(Result, context, 0);
                            return Result;
                        }
                        return null;
                    }
                }).onErrorReturn(new Func1<Throwable, ArrayList<SaleOrderInfo>>() {
            @Override
            public ArrayList<SaleOrderInfo> call(Throwable throwable) {
                return null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<SaleOrderInfo>>() {
                    @Override
                    public void call(final ArrayList<SaleOrderInfo> result) {
                        // The subscriber does not use result and rebuilds the list from
                        // down_saleorder_m. Even after a failed download it shows whatever bills
                        // are stored locally.
                        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                        String sql = "";
                        // ctmid 0 lists every stored bill, and any other value filters on
                        // customerid; either way the highest bill number comes first.
                        if (ctmid == 0) {
                            sql = "select billno,customerid,customer_name,store_name,buyer,buyer_name,totalmoney,usestate,_id,memo,storehouseid,usestatecode from down_saleorder_m  " +
                                    " order by billno desc ";
                        } else {
                            sql = "select billno,customerid,customer_name,store_name,buyer,buyer_name,totalmoney,usestate,_id,memo,storehouseid,usestatecode from down_saleorder_m " +
                                    "  where customerid = " + ctmid + " order by billno desc";
                        }

                        Cursor customerSaleCursor = null;
                        try {
                            customerSaleCursor = db.rawQuery(sql, null);
                        } catch (Exception ex) {

                        }
                        final ArrayList<ArrayList<HashMap<String, String>>> detailInfoList = new ArrayList<ArrayList<HashMap<String, String>>>();
                        final ArrayList<SaleOrderInfo> saleAfterOrderList = new ArrayList<>();
                        // getCount is checked before iterating, and the cursor is closed on both
                        // branches.
                        if (customerSaleCursor.getCount() != 0) {
                            while (customerSaleCursor.moveToNext()) {
                                String billno = customerSaleCursor.getString(0);
                                String customerid = customerSaleCursor.getString(1);
                                String customername = customerSaleCursor.getString(2);
                                String storeName = customerSaleCursor.getString(3);
                                String buyer = customerSaleCursor.getString(4);
                                String buyerName = customerSaleCursor.getString(5);
                                String totalMoney = customerSaleCursor.getString(6);
                                String useState = customerSaleCursor.getString(7);
                                String id = customerSaleCursor.getString(8);
                                String memo = customerSaleCursor.getString(9);
                                String storehouseid = customerSaleCursor.getString(10);
                                String useStateCode = customerSaleCursor.getString(11);
                                // Uses the twelve-value constructor for master rows; each bill's
                                // lines are kept separately in detailInfoList.
                                SaleOrderInfo saleOrderInfo = new SaleOrderInfo(billno, customername, useState, buyer, buyerName, customerid, id, memo, storehouseid, storeName, totalMoney, useStateCode);
                                saleAfterOrderList.add(saleOrderInfo);
                            }
                            customerSaleCursor.close();
                        } else {
                            customerSaleCursor.close();
                        }
                        if (saleAfterOrderList.size() > 0) {
                            tvNoData.setVisibility(View.GONE);
                            for (int p = 0; p < saleAfterOrderList.size(); p++) {
                                // One detail query per bill, matching down_saleorder_d.id against
                                // the bill's getID(). The i-th list in detailInfoList belongs to
                                // the i-th bill in saleAfterOrderList, which is how the adapter
                                // pairs groups with children.
                                Cursor detailInfoCursor = db.query(
                                        "down_saleorder_d", new String[]{
                                                "warename", "smlnumber", "fstpackgene",
                                                "sndpackgene", "fstunit", "sndunit",
                                                "wareunit", "wareid", "warecode",
                                                "fstsale", "smlsale", "fstnumber",
                                                "totalsale", "warebarcode", "warespec", "billtype",
                                                "descnum", "sizename"
                                        }, "id = ?",
                                        new String[]{String.valueOf(saleAfterOrderList.get(p).getID())},
                                        null, null, null, null);
                                ArrayList<HashMap<String, String>> everyOrderDetailInfo = new ArrayList<HashMap<String, String>>();
                                while (detailInfoCursor.moveToNext()) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    // Each line becomes a map: "num" takes descnum and "is" starts
                                    // as "false". wareid and billtype are read as integers and
                                    // turned into text, and "productdate" is filled from the
                                    // sizename column.
                                    map.put("name", detailInfoCursor.getString(0));
                                    map.put("num", detailInfoCursor.getString(16));
                                    map.put("is", "false");
                                    String wareid = detailInfoCursor.getInt(7) + "";
                                    map.put("wareid", wareid);
                                    map.put("fstpackgene", detailInfoCursor.getString(2));
                                    map.put("sndpackgene", detailInfoCursor.getString(3));
                                    map.put("smlnumber", detailInfoCursor.getString(1));
                                    map.put("fstunit", detailInfoCursor.getString(4));
                                    map.put("sndunit", detailInfoCursor.getString(5));
                                    map.put("wareunit", detailInfoCursor.getString(6));
                                    map.put("warecode", detailInfoCursor.getString(8));
                                    map.put("fstsale", detailInfoCursor.getString(9));
                                    map.put("smlsale", detailInfoCursor.getString(10));
                                    map.put("fstnumber", detailInfoCursor.getString(11));
                                    map.put("totalsale", detailInfoCursor.getString(12));
                                    map.put("warebarcode", detailInfoCursor.getString(13));
                                    map.put("warespec", detailInfoCursor.getString(14));
                                    map.put("billtype", detailInfoCursor.getInt(15) + "");
                                    map.put("productdate",detailInfoCursor.getString(17));
                                    everyOrderDetailInfo.add(map);
                                }
                                detailInfoCursor.close();
                                detailInfoList.add(everyOrderDetailInfo);
                            }
                            // The database is released before the adapter is built, since the two
                            // lists already hold everything it displays.
                            DatabaseManager.getInstance().closeDatabase();
                            try {
                                final CustomerSaleBillAdapter adapter = new CustomerSaleBillAdapter(context, saleAfterOrderList, detailInfoList);
                                l.setAdapter(adapter);
                                // Every group is expanded, so each bill shows its lines without a
                                // tap.
                                for (int i = 0; i < saleAfterOrderList.size(); i++) {
                                    l.expandGroup(i);
                                }
                                l.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                    @Override
                                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The bill's index comes from the tag the row view carries
                                        // under R.layout.history_item. In an ExpandableListView,
                                        // position counts group and child rows together.
                                        final int tag = (int) view.getTag(R.layout.history_item);
                                        // Only bills in the state "已发货" can be confirmed; any
                                        // other state shows a toast and no dialog.
                                        if (saleAfterOrderList.get(tag).getUseState().equals("已发货")) {
                                            AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                                    .setTitle(saleAfterOrderList.get(tag).getCustomerName())
                                                    .setMessage(saleAfterOrderList.get(tag).getBillNo() + " 确定要收货吗?")
                                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // confirmRcvGoods waits on its own thread with join,
                                                            // so the main thread is held while the server
                                                            // answers.
                                                            String rst = confirmRcvGoods(saleAfterOrderList.get(tag).getBillNo(), pUrl);
                                                            // Only the exact reply "OK" counts as success. The
                                                            // bill's state is then set to "已完成" in memory and
                                                            // the adapter refreshed; any other reply text is
                                                            // shown as the toast.
                                                            if (rst.equals("OK")) {
                                                                saleAfterOrderList.get(tag).setUseState("已完成");
                                                                adapter.data = saleAfterOrderList;
                                                                adapter.data1 = detailInfoList;
                                                                adapter.notifyDataSetChanged();
                                                                ToastUtil.showShort(context, "收货完成");
                                                            } else {
                                                                ToastUtil.showShort(context, rst);
                                                            }
                                                        }
                                                    })
                                                    .setNegativeButton("取消", null)
                                                    .create();
                                            alertDialog.show();
                                        } else {
                                            ToastUtil.showShort(context, "该单据状态，不需要确认收货");
                                        }
                                        // Returning false leaves the long press unconsumed, so the
                                        // list may still treat the gesture as a click.
                                        return false;
                                    }
                                });
                            } catch (Exception ex) {
                                ToastUtil.showShort(context, "加载数据异常");
                            }
                        } else {
                            // When no bills are stored, the handle is released, the no-data text
                            // shown and the adapter removed.
                            DatabaseManager.getInstance().closeDatabase();
                            tvNoData.setVisibility(View.VISIBLE);
                            l.setAdapter((ExpandableListAdapter) null);
                        }
                        // Runs after either branch, hiding the loading view and stopping the
                        // refresh spinner once the list is settled.
                        isLoading.setVisibility(View.GONE);
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * 确认收货
     */
    public static String confirmRcvGoods(final String pBilID, final String srvUrl) {
        // Same thread-and-join pattern as getCtmsOrKinds: a new Thread makes the call, rst[0]
        // carries the reply out, and an interrupted wait returns "ERR_GETRST".
        final String pNameSpace = NAMESPACE;
        final String[] rst = {"ERR_CONN"};
        Thread t = new Thread() {
            public void run() {
                try {
                    SoapObject request = new SoapObject(pNameSpace,
                            "confirmRcvGoods");
                    // The bill number is sent as "billno", and the reply is returned as text;
                    // getCustomerSaleBills treats only "OK" as success.
                    request.addProperty("billno", pBilID);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE1 httpTransportSE = new HttpTransportSE1(
                            srvUrl, ConnectTimeout, READTimeout);
                    httpTransportSE.call(pNameSpace
                            + "confirmRcvGoods", envelope);
                    rst[0] = envelope.getResponse().toString();
                } catch (Exception ex) {
                    rst[0] = "ERR_CONN";
                }
            }
        };
        t.start();
        try {
            t.join();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            rst[0] = "ERR_GETRST";
        }
        return rst[0];
    }
}
