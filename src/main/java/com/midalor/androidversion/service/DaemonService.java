/*
 * Keeps a foreground service alive that records the device position about once a minute and pushes
 * it to the server. onCreate registers a receiver, promotes the service to the foreground and
 * starts the location client. Each fix reaches MyLocationListener, which hands the work to a pool
 * thread. That thread writes the fix to Buyer_Position and Tmp_Buyer_Position, sends every
 * Tmp_Buyer_Position row built by getBuyerPosArray, and clears that table only when the server
 * answers OK, so fixes that fail to upload stay queued for the next attempt. onDestroy undoes what
 * onCreate set up.
 */
package com.midalor.androidversion.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.midalor.androidversion.AutoReceiver;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.DBHelper;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaemonService extends Service {
    private static final String TAG = "DaemonService";

    private String servIPString;
    private String servPortString;
    private String servPagenameString;
    private String servPathString;
    private String urlString;
    private String tag = "GpsService";
    /**
     * Application object that supplies the store, operator, buyer, terminal and server URL written
     * with every fix, and receives the latest coordinates.
     */
    private CrashApplication publicValues;
    /**
     * The same instance must be passed to registerReceiver in onCreate and unregisterReceiver in
     * onDestroy.
     */
    private AutoReceiver autoReceiver=null;
    /**
     * Id of the foreground notification; onDestroy cancels it by this same id.
     */
    public static final int NOTICE_ID = 100;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
    @Override
    public void onCreate(){
        super.onCreate();

        // Requires the application class to be CrashApplication, otherwise this cast throws
        // ClassCastException.
        publicValues = (CrashApplication) getApplication();
        autoReceiver =new AutoReceiver();
        final IntentFilter filter =new IntentFilter();
        // While this service lives, only broadcasts with the action openservice reach
        // autoReceiver.
        filter.addAction("openservice");

        registerReceiver(autoReceiver,filter);

        Log.d(TAG,"DaemonService---->onCreate被调用，启动前台service");
        //如果API大于等于18，需要弹出一个可见通知
        if(Build.VERSION.SDK_INT>=18){
            Notification.Builder builder =new Notification.Builder(this);
            builder.setSmallIcon(R.drawable.aboutus);
            builder.setContentTitle("示例商贸");
            builder.setContentText("示例商贸正在后台运行");
            Notification notification =builder.build();
            // Foreground state raises the process priority, so the system is less likely to kill
            // it while the location client runs.
            startForeground(NOTICE_ID,notification);

            // Started only on API 18 and up, right after the visible notification is posted.
            startService(new Intent(this,CancelNoticeService.class));
        }else {
            startForeground(NOTICE_ID,new Notification());
        }
        // Location starts last, after publicValues is set, because the listener reads publicValues
        // on every fix.
        InitLocation();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // START_STICKY asks the system to recreate the service after killing it; the redelivered
        // intent may then be null, and it is not read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Guards the case where InitLocation never ran.
        if(mLocationClient != null){
            mLocationClient.stop();
        }
        // Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(autoReceiver);
        if(Build.VERSION.SDK_INT>=18){
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Mirrors the API 18 branch of onCreate.
            nm.cancel(NOTICE_ID);
        }
        Log.d(TAG,"DaemonService---->onDestroy，前台service被杀死");
    }

    /**
     * Created and started in InitLocation, stopped in onDestroy.
     */
    private LocationClient mLocationClient;

    /**
     * Receives location fixes from the client registered in InitLocation.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(final BDLocation location) {
            // The database writes and the blocking upload run on the shared pool, not on the
            // callback thread.
            ThreadPoolManager.getInstance().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "开始定位");
                            if (location == null) {
                                return;
                            }
                            // The coordinates are narrowed to float in publicValues, while the
                            // table columns below get the full double as text.
                            publicValues.setLatiTude((float) location.getLatitude());
                            publicValues.setLongiTude((float) location.getLongitude());
                            // The next id is the table's max id plus one; ifnull makes an empty
                            // table give 0, so the first row gets 1. Both tables get this same id.
                            int iID = pubUtils.sltGetFieldAsInteger(getApplicationContext(), "Buyer_Position", "ifnull(Max(id),0)", null, null) + 1;
                            SQLiteDatabase db = null;
                            // If opening throws, the manager is initialised from DBHelper and the
                            // database is opened again; a second failure ends the task.
                            try {
                                db = DatabaseManager.getInstance().openDatabase();
                            } catch (Exception e) {
                                DatabaseManager.getInstance();
                                DatabaseManager.initInstance(DBHelper.getInstance(getApplicationContext()));
                                db = DatabaseManager.getInstance().openDatabase();
                            }
                            ContentValues cnv = new ContentValues();
                            cnv.put("id", iID);
                            cnv.put("StorehouseID", publicValues.getLocalStoreID());
                            cnv.put("operatorid", publicValues.getOperatorID());
                            cnv.put("BuyerID", publicValues.getBuyerID());
                            cnv.put("MachineNO", publicValues.getTerminalNo());
                            cnv.put("Longitude", String.valueOf(location.getLongitude()));
                            cnv.put("Latitude", String.valueOf(location.getLatitude()));
                            // ServerDate holds the fix's own timestamp, while iDate below is the
                            // device clock at insert time.
                            cnv.put("ServerDate", location.getTime().length() > 0 ? location.getTime() : "");
                            String address = pubUtils.getAddress(location);
                            cnv.put("Address", address == null ? "" : address);

                            cnv.put("iDate", pubUtils.getCurrTime("yyyy-MM-dd HH:mm:ss"));
                            // Buyer_Position keeps every fix. Tmp_Buyer_Position is cleared only
                            // after a successful upload, so it holds the rows still to be sent.
                            db.insert(
                                    "Buyer_Position", null, cnv);
                            db.insert("Tmp_Buyer_Position", null, cnv);

                            // Sends the whole queue, including rows left from earlier failed
                            // uploads, not only this fix.
                            JSONArray jsonAccountArray = getBuyerPosArray(db);
                            if (jsonAccountArray != null) {
                                String strResult = "";
                                // Upload is tried only when connected and a ping succeeds;
                                // otherwise the result is set to ERRO so the queue is kept.
                                if (NetworkUtils.isConnected() && NetworkUtils.isAvailableByPing()) {
                                    strResult = httpConn.upBuyerPosToServer(jsonAccountArray.toString(), publicValues.getSrvUrl());
                                } else {
                                    strResult = "ERRO";
                                }
                                // Any reply other than exactly OK leaves Tmp_Buyer_Position as it
                                // is, for the next fix to resend.
                                if (strResult.equals("OK")) {
                                    db.delete(
                                            "Tmp_Buyer_Position", null, null);
                                }
                            }
                            // Must be reached once for each openDatabase call above.
                            DatabaseManager.getInstance().closeDatabase(); // 关闭数据库

                        }
                    }
            );
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }

    /**
     * Reads every Tmp_Buyer_Position row in id order into a JSON array of objects keyed by the
     * column names; an empty table gives an empty array.
     */
    private JSONArray getBuyerPosArray(SQLiteDatabase db) {
        JSONArray jsonAccountArray = new JSONArray();
        Cursor cursor = db.query("Tmp_Buyer_Position", null, null, null, null, null, "id", null);
        while (cursor.moveToNext()) {
            JSONObject jAccountObj;
            try {
                jAccountObj = new JSONObject();
                jAccountObj.put ("id", cursor.getInt(cursor.getColumnIndex("id")));
                jAccountObj.put ("StorehouseID", cursor.getInt(cursor.getColumnIndex("StorehouseID")));
                jAccountObj.put ("operatorid", cursor.getInt(cursor.getColumnIndex("operatorid")));
                jAccountObj.put ("BuyerID", cursor.getInt(cursor.getColumnIndex("BuyerID")));
                String MachineNO = cursor.getString(cursor.getColumnIndex("MachineNO"));
                // JSONObject.put with a null value removes the key, so MachineNO is turned into an
                // empty string to keep the key present; the other text columns are passed as read.
                MachineNO = MachineNO == null ? "" : MachineNO;
                jAccountObj.put ("MachineNO", MachineNO);
                jAccountObj.put ("Longitude", cursor.getString(cursor.getColumnIndex("Longitude")));
                jAccountObj.put ("Latitude", cursor.getString(cursor.getColumnIndex("Latitude")));
                jAccountObj.put ("ServerDate", cursor.getString(cursor.getColumnIndex("ServerDate")));
                jAccountObj.put ("Address", cursor.getString(cursor.getColumnIndex("Address")));
                jAccountObj.put ("iDate", cursor.getString(cursor.getColumnIndex("iDate")));
            } catch (JSONException e) {
                // A row whose put throws is dropped, and the other rows still go out.
                jAccountObj = null;
                e.printStackTrace();
            }
            if (jAccountObj != null) {
                jsonAccountArray.put(jAccountObj);
            }
        }
        cursor.close();
        return jsonAccountArray;
    }

    /**
     * Sets up the location client and starts it, which begins the fixes handled by
     * MyLocationListener.
     */
    private void InitLocation() {
        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        mLocationClient.registerLocationListener(new MyLocationListener()); // 注册监听函数
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
        option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
        option.setScanSpan(2 * 30 * 1000); // 设置发起定位请求的间隔时间为60000ms
        option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
        option.setProdName("exampleProduct");
        mLocationClient.setLocOption(option);
        // Fixes then arrive about every 60 s until onDestroy stops the client.
        mLocationClient.start();
    }
}
