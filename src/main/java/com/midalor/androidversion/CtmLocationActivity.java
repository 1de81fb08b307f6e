/*
 * Lets the user capture a location for one customer, or for the company's own record when the id
 * is "0", using the Baidu location client, then save it to the server and the local SQLite tables.
 * onCreate runs initView, getData and initLisener in that order: initView reads id and name from
 * the "ctminfo" extra and creates the location client, getData loads the saved address and
 * coordinates on a pool thread, and initLisener wires the buttons. A location fix fills the fields
 * through LocationListener, and a 3-second timer posted through the handler resets the fields if
 * no fix arrives. Saving validates the fields and runs UpdaCtmLocationThread on the pool. That
 * thread reports a result code to the handler, which on success writes the same values locally and
 * finishes.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.OpenPower;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 客户定位类
 */
public class CtmLocationActivity extends Activity {
    private EditText etCtmName, etCtmAddr, etCtmLatitude, etCtmLongitude, etLocationState;
    private Button btnNear_position, btnSave, btnLocation;
    private Button backButton;
    private TextView titleTextView;
    private Button btnClose;
    private Button saveButton;
    private ListView lv;
    private MyAdapter myAdapter;

    private CrashApplication publicValues;
    private PoiSearch poiSearch;
    private String ctmIDString, ctmNameString;
    private String result;

    private ProgressDialog pd;
    private View dialogcontentView;
    private Dialog dialog;
    private ProgressDialog upPicSyncDialog;
    public String haveVdrInfo;
    private boolean ismust;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; the custom title layout can
        // only be installed afterwards, as on the title line below.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.ctmlocation);
        MobileApplication.getInstance().addActivity(this);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
        MobileApplication.getInstance().addActivity(this);
        // The application object supplies the server URL and is passed to the vdr-info check in
        // UpdaCtmLocationThread.
        this.publicValues = (CrashApplication) this.getApplication();
        // The order matters: getData and initLisener read ctmIDString and the views set in
        // initView. Any exception, such as a malformed "ctminfo" extra, is only printed, which
        // leaves the screen partly set up.
        try {
            initView();
            getData();
            initLisener();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // Cancelling the progress dialog is skipped once the activity is finishing.
                    // Every code except 404 and 200 does this, and pd was created in
                    // saveLocationInfo before the worker was queued.
                    if (!isFinishing()) {
                        pd.cancel();
                    }

                    // 使用绑定参数执行SQL
                    String sql = "";
                    Object[] bindArgs;
                    // Same id test as the worker thread, so the local row chosen matches the
                    // server statement. Bound arguments carry the field text unchanged; unlike the
                    // server statement, the address here is not cut to 100 characters.
                    if (ctmIDString.equals("0")) {
                        sql = "update EnterpriseInfo set LONGITUDE=?,LATITUDE=?,address = ?";
                        bindArgs = new Object[]{etCtmLongitude.getText().toString(),
                                etCtmLatitude.getText().toString(),
                                etCtmAddr.getText().toString()};
                    } else {
                        sql = "update vdr_ctm_info set LONGITUDE=?,LATITUDE=?,address = ? WHERE id=?";
                        bindArgs = new Object[]{etCtmLongitude.getText().toString(),
                                etCtmLatitude.getText().toString(),
                                etCtmAddr.getText().toString(),
                                ctmIDString};
                    }
                    // Each openDatabase is paired with a closeDatabase around the single
                    // statement.
                    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                    db.execSQL(sql, bindArgs);
                    DatabaseManager.getInstance().closeDatabase();

                    Toast.makeText(CtmLocationActivity.this,
                            "保存成功", Toast.LENGTH_LONG).show();
                    // Only a confirmed single-row update closes the screen; codes 0, 2 and 100
                    // leave it open so the user can retry.
                    finish();
                    break;
                case 0:
                    if (!isFinishing()) {
                        pd.cancel();
                    }
                    Toast.makeText(CtmLocationActivity.this,
                            "保存定位信息不成功", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    if (!isFinishing()) {
                        pd.cancel();
                    }
                    Toast.makeText(CtmLocationActivity.this,
                            "更新多条，请检查客户信息！", Toast.LENGTH_LONG)
                            .show();
                    break;
                case 200:
                    break;
                case 100:

                    if (!isFinishing()) {
                        pd.cancel();
                    }
                    Toast.makeText(CtmLocationActivity.this,
                            "保存不成功！", Toast.LENGTH_SHORT).show();
                    break;
                case 404:
                    // 3秒后仍未定位成功则停止定位
                    final Timer t = new Timer();
                    t.schedule(new TimerTask() {
                        public void run() {
                            if (mLocationClient.isStarted()) {

                                // The timer callback runs on the Timer's own thread, so view
                                // changes are posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (isCreat) {
                                            if (mLocationClient != null) {
                                                mLocationClient.stop();
                                            }
                                            etLocationState.setText("定位失败");
                                            etCtmLatitude.setText("");
                                            etCtmAddr.setText("");
                                            etCtmLongitude.setText("");
                                            btnLocation.setClickable(true);
                                            ToastUtil.showShort(CtmLocationActivity.this, "定位失败请重试");
                                        }
                                    }
                                });
                            }
                            // Cancelling ends the Timer thread whether or not the timeout branch
                            // ran.
                            t.cancel();
                        }
                    }, 3000);
                    break;
            }
        }

    };

    /**
     * 获取页面数据
     */
    private void getData() {

        // The pubUtils.getInt result picks the source: a value above 0 reads the vdr_ctm_info row
        // with that id; anything else, including "0", reads the enterpriseinfo table.
        if (pubUtils.getInt(ctmIDString) > 0) {// 如果客户ID大于0,就从vdr_ctm_info表中读取数据

            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                    Cursor mCursor;
                    try {

                        // Column order is address, longitude, latitude, so the latitude field
                        // takes index 2 and the longitude field takes index 1.
                        mCursor = db
                                .rawQuery(
                                        "select address,longitude,latitude from vdr_ctm_info where id = ?",
                                        new String[]{ctmIDString});

                        if (mCursor.getCount() > 0) {
                            mCursor.moveToFirst();
                            // The cursor is read and closed inside the posted runnable on the UI
                            // thread, not on the pool thread that queried it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    etCtmAddr
                                            .setText(mCursor.getString(0));
                                    etCtmLatitude.setText(mCursor
                                            .getString(2));
                                    etCtmLongitude.setText(mCursor
                                            .getString(1));

                                    if (pubUtils.getdouble(mCursor.getString(1)) > 0) {
                                        pubUtils.getdouble(mCursor.getString(2));
                                    }
                                    mCursor.close();
                                }
                            });
                        } else {
                            mCursor.close();
                        }

                    } catch (Exception e) {

                    } finally {
                        DatabaseManager.getInstance().closeDatabase();
                    }
                }
            });

        } else {// 如果没有客户ID,读取公司信息表里的地址
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                    Cursor mCursor;
                    try {

                        // No WHERE clause: when the table holds several rows, only the first row
                        // after moveToFirst is shown.
                        mCursor = db
                                .rawQuery(
                                        "select address,longitude,latitude from enterpriseinfo ", null);

                        if (mCursor.getCount() > 0) {
                            mCursor.moveToFirst();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    etCtmAddr.setText(mCursor.getString(0));
                                    etCtmLatitude.setText(mCursor.getString(2));
                                    etCtmLongitude.setText(mCursor.getString(1));

                                    if (pubUtils.getdouble(mCursor.getString(1)) > 0) {
                                        pubUtils.getdouble(mCursor.getString(2));
                                    }
                                    mCursor.close();
                                }
                            });
                        } else {
                            mCursor.close();
                        }

                    } catch (Exception e) {

                    } finally {
                        DatabaseManager.getInstance().closeDatabase();
                    }
                }
            });

        }


    }

    /**
     * 初始化控件
     */
    private void initView() {
        backButton = (Button) findViewById(R.id.header_left_tv);
        titleTextView = (TextView) findViewById(R.id.header_text);
        saveButton = (Button) findViewById(R.id.header_right_tv);
        Intent intent = getIntent();

        // ismust is true only when the "ismust" extra is 8; a missing extra defaults to 0. When
        // true, both the header back button and the system back key are refused with a toast.
        if (intent.getIntExtra("ismust", 0) == 8) {
            ismust = true;
        } else {
            ismust = false;
        }
        // "ctminfo" is expected as "id,name", so "15,Shop A" gives id "15" and name "Shop A". A
        // name containing a comma keeps only the text before the second comma, and a value with no
        // comma throws on index 1.
        String[] ctminfo = intent.getStringExtra("ctminfo").split("\\,");
        ctmIDString = ctminfo[0];
        ctmNameString = ctminfo[1];
        titleTextView.setText("定位");
        mLocationClient = new LocationClient(getApplicationContext());
        // The listener is registered once here; the client itself is only configured and started
        // from the location button.
        mLocationClient.registerLocationListener(new LocationListener());
        etCtmName = (EditText) findViewById(R.id.etCtmName);
        etCtmName.setText(ctmNameString);
        etCtmAddr = (EditText) findViewById(R.id.etCtmAddr);
        etCtmLatitude = (EditText) findViewById(R.id.etCtmLatitude);
        etCtmLongitude = (EditText) findViewById(R.id.etCtmLongitude);
        etLocationState = (EditText) findViewById(R.id.etLocationState);
        btnNear_position = (Button) findViewById(R.id.btnNear_position);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnLocation = (Button) findViewById(R.id.btnLocation);

    }

    /**
     * Created in initView and stopped in onDestroy. isCreat is true from a location button press
     * until a fix arrives, and the timeout reads it to decide whether to reset.
     */
    private LocationClient mLocationClient = null;
    private boolean isCreat = false;

    private void initLisener() {
        btnNear_position.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ismust) {
                    ToastUtil.showShort(getApplicationContext(), "客户还未定位,不允许做其他操作");
                } else {
                    finish();
                }
            }
        });

        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                saveLocationInfo();
            }
        });

        btnSave.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveLocationInfo();
            }
        });

        btnLocation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks run in order: GPS switched on, then location permission, and only then
                // the location request. Each failed check shows a dialog and returns without
                // starting the timeout.
                if (!OpenPower.isOPen(CtmLocationActivity.this)) {
                    new AlertDialog.Builder(CtmLocationActivity.this).setTitle("温馨提示!")
                            .setMessage("GPS未打开,请打开GPS!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OpenPower.openGPS(CtmLocationActivity.this);
                        }
                    }).create().show();
                } else if (!OpenPower.isGetLocation(CtmLocationActivity.this)) {
                    new AlertDialog.Builder(CtmLocationActivity.this).setTitle("温馨提示!")
                            .setMessage("请打开读取位置权限!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                } else {
                    if (mLocationClient == null) {
                        etLocationState.setText("未定位");
                        etCtmLatitude.setText("");
                        etCtmAddr.setText("");
                        etCtmLongitude.setText("");
                    } else {

                        {
                            // A client that is not yet started is configured by InitLocation and
                            // then started. An already started client is asked for a fresh fix
                            // with requestLocation.
                            if (!mLocationClient.isStarted()) {

                                try {
                                    InitLocation();
                                    mLocationClient.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // If starting fails, the fields are cleared and any upload
                                    // dialog is dismissed, so stale coordinates cannot be saved.
                                    etLocationState.setText("定位中...");
                                    etCtmLatitude.setText("");
                                    etCtmAddr.setText("");
                                    etCtmLongitude.setText("");
                                    if (upPicSyncDialog != null) {
                                        upPicSyncDialog.dismiss();
                                    }
                                }
                            } else {
                                mLocationClient.requestLocation();
                                etLocationState.setText("开始定位");
                                etCtmLatitude.setText("");
                                etCtmAddr.setText("");
                                etCtmLongitude.setText("");
                            }
                            // The button stays unclickable until onReceiveLocation or the timeout
                            // makes it clickable again, which prevents overlapping requests.
                            isCreat = true;
                            btnLocation.setClickable(false);
                        }
                    }
                    // Sent on every pass through this branch, so each press arms its own 3-second
                    // timeout.
                    handler.sendEmptyMessage(404);

                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (ismust) {
            ToastUtil.showShort(getApplicationContext(), "客户还未定位,不允许做其他操作");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 保存定位信息
     */
    private void saveLocationInfo() {
        // Empty coordinates or address are rejected, as are coordinates containing "E".
        // String.valueOf(double) writes very small or very large values in scientific form, for
        // example 1.0E-4, and those are not saved.
        if (etCtmLatitude.getText().toString().equals("")
                || etCtmLongitude.getText().toString().equals("")
                || TextUtils.isEmpty(etCtmAddr.getText().toString())
                || etCtmLatitude.getText().toString().contains("E")
                || etCtmLongitude.getText().toString().contains("E")) {
            Toast.makeText(CtmLocationActivity.this,
                    "定位信息不完全，不能保存", Toast.LENGTH_LONG).show();
        } else {
            // A new dialog is made on each save. The handler cancels it when the worker reports
            // back, except for codes 404 and 200.
            pd = new ProgressDialog(CtmLocationActivity.this);
            pd.setTitle("上传定位信息");
            pd.setMessage("正在上传数据到服务器，请稍候...");
            pd.show();
            ThreadPoolManager.getInstance().execute(new UpdaCtmLocationThread());
        }
    }

    public class LocationListener implements BDLocationListener {

        @Override
        public void onConnectHotSpotMessage(String arg0, int arg1) {

        }

        @Override
        public void onReceiveLocation(final BDLocation location) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isCreat = false;
                    etLocationState.setText("已定位");
                    etCtmLatitude.setText(String.valueOf(location.getLatitude()));
                    // The address is filled because InitLocation asks the client for address data
                    // with setIsNeedAddress(true).
                    etCtmAddr.setText(pubUtils.getAddress(location));
                    etCtmLongitude.setText(String.valueOf(location.getLongitude()));
                    btnLocation.setClickable(true);
                    if (upPicSyncDialog != null) {
                        upPicSyncDialog.dismiss();
                    }
                }
            });
        }

    }

    class UpdaCtmLocationThread implements Runnable {

        @Override
        public void run() {
            // The message is obtained from the handler, so sendMessage delivers it back to
            // handleMessage on the UI thread.
            Message msgs = handler.obtainMessage();
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // haveVdrInfo is computed while the database is open and decides below whether the
            // server is contacted at all.
            haveVdrInfo = pubUtils.isHaveVdrInfo(CtmLocationActivity.this,
                    publicValues, db);
            DatabaseManager.getInstance().closeDatabase();
            // 单引号转义后再拼入SQL
            String sql = "";
            // Single quotes in every value are doubled before concatenation. For example, an
            // address of O'Neil St becomes 'O''Neil St' inside the statement text.
            if (ctmIDString.equals("0")) {
                sql = "update EnterpriseInfo set LONGITUDE='"
                        + etCtmLongitude.getText().toString().replace("'", "''") + "',LATITUDE='"
                        + etCtmLatitude.getText().toString().replace("'", "''") + "',address = '"
                        + etCtmAddr.getText().toString().replace("'", "''") + "'";
            } else {

                sql = "update vdr_ctm_info set LONGITUDE='"
                        + etCtmLongitude.getText().toString().replace("'", "''") + "',LATITUDE='"
                        + etCtmLatitude.getText().toString().replace("'", "''") + "',address = '"
                        + (etCtmAddr.getText().toString().length() > 100 ? etCtmAddr
                        .getText().toString().substring(0, 100) : etCtmAddr
                        .getText().toString()).replace("'", "''") + "' WHERE id='"
                        + ctmIDString.replace("'", "''") + "'";
            }

            String response;
            // Only "OK" sends the statement to the server's execSql call. Any other value fakes a
            // reply of "1", so the handler still performs the local update and finishes.
            if (haveVdrInfo.equals("OK")) {
                response = httpConn
                        .getHttpString(
                                "execSql",
                                sql,
                                publicValues.getSrvUrl());
            } else {
                response = "1";
            }


            // A reply of "1" maps to 1 and "0" maps to 0. Any other number, such as "3" or "-1",
            // maps to 2, and non-numeric text such as an error page maps to 100.
            if (pubUtils.isNumberic(response)) {
                int rCnt = pubUtils.getInt(response);
                if (rCnt == 1) {
                    msgs.what = 1;
                    handler.sendMessage(msgs);
                } else if (rCnt == 0) {
                    msgs.what = 0;
                    handler.sendMessage(msgs);
                } else {
                    msgs.what = 2;
                    handler.sendMessage(msgs);
                }
            } else {
                msgs.what = 100;
                handler.sendMessage(msgs);
            }
        }


    }

    private void InitLocation() {

        // High-accuracy mode with GPS enabled. Address, POI list and location description are
        // requested so the fix carries the data that pubUtils.getAddress reads.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.setIsNeedAddress(true);
        option.setIsNeedLocationPoiList(true);// 设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIsNeedLocationDescribe(true);
        option.setOpenGps(true);
        option.setCoorType("bd09ll"); // 设置坐标类型
        mLocationClient.setLocOption(option);
    }

    public class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {
        /**
         * Returning null for non-String types makes Gson fall back to its other adapters, so only
         * String fields use StringNullAdapter.
         */
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<T> rawType = (Class<T>) type.getRawType();
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new StringNullAdapter();
        }
    }

    public class StringNullAdapter extends TypeAdapter<String> {
        @Override
        public String read(JsonReader reader) throws IOException {
            // A JSON null is consumed and read as the empty string, so String fields are never
            // null after parsing. On writing, a null String is still written as JSON null.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return "";
            }
            return reader.nextString();
        }

        @Override
        public void write(JsonWriter writer, String value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the client here prevents further location callbacks from touching views after
        // the activity is destroyed.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
