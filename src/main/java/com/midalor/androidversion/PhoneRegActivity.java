/*
 * Checks whether this device is registered with the server. It reads a device identifier, shows it
 * together with a saved registration code, and runs the check when either button is pressed.
 * ConnThread performs the network call on a thread-pool worker and reports back to the handler:
 * message 0 means success and closes the screen, message 1 shows a failure toast. If no identifier
 * can be read, a dialog closes the activity before any views are wired.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.utils.MobileInfoUtil;
import com.midalor.androidversion.utils.ThreadPoolManager;

public class PhoneRegActivity extends Activity {
    private Button okButton;
    private Button backButton, saveButton;
    private TextView titleTextView;
    private CrashApplication publicValues;
    private ProgressDialog pd;
    private EditText serialEditText;
    private EditText regNoEditText;

    @Override
    @SuppressLint("HardwareIds")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.phonereg);
        MobileApplication.getInstance().addActivity(this);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
        MobileApplication.getInstance().addActivity(this);
        publicValues = (CrashApplication) getApplication();
        TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String serialNo = null;
        // On API levels above 28 the identifier comes from MobileInfoUtil, because
        // TelephonyManager.getDeviceId is not available to ordinary apps there. Older levels call
        // getDeviceId only when READ_PHONE_STATE is granted, and otherwise leave serialNo null.
        if (Build.VERSION.SDK_INT > 28) {
            serialNo = MobileInfoUtil.getIMEI(this);
        } else {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                serialNo = telManager.getDeviceId();
            }
        }
        // The early return means the buttons get no listeners; the only action left is the dialog
        // button, which finishes the activity.
        if (serialNo == null) {
            AlertDialog.Builder ad = new AlertDialog.Builder(PhoneRegActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            ad.setTitle("温馨提示!").setMessage("未获取手机序列号,请确定是否有相关权限!")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            }).create().show();
            return;
        }
        backButton = (Button) findViewById(R.id.header_left_tv);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleTextView = (TextView) findViewById(R.id.header_text);
        titleTextView.setText("终端检测");
        saveButton = (Button) findViewById(R.id.header_right_tv);
        saveButton.setText("检测");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPhoneReg();
            }
        });
        serialEditText = (EditText) findViewById(R.id.etSerialNO);
        regNoEditText = (EditText) findViewById(R.id.etRegNO);
        okButton = (Button) findViewById(R.id.btnReg);
        serialEditText.setText(serialNo);
        // The code field is prefilled from "regcode" in the private "config" preferences and is
        // empty when the key is absent.
        SharedPreferences sp1 = getSharedPreferences("config", Context.MODE_PRIVATE);
        String regCode = sp1.getString("regcode", "");
        regNoEditText.setText(regCode);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPhoneReg();
            }
        });
    }

    /**
     * Each call creates a new progress dialog and queues a new ConnThread; the handler cancels the
     * most recent dialog when the result arrives.
     */
    private void checkPhoneReg() {
        pd = new ProgressDialog(PhoneRegActivity.this);
        pd.setTitle("连接");
        pd.setMessage("正在连接服务器,请稍后...");
        pd.show();
        ThreadPoolManager.getInstance().execute(new ConnThread());
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pd.cancel();
                    Toast.makeText(PhoneRegActivity.this, "恭喜!检测通过.", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 1:
                    pd.cancel();
                    Toast.makeText(PhoneRegActivity.this, "信息检测失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    /**
     * Sends the serial field text and the trimmed header to httpConn.getRegInfo. Only an exact
     * "OK" reply counts as success.
     */
    class ConnThread implements Runnable {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            if (httpConn.getRegInfo(serialEditText.getText().toString(), publicValues.getHeader1().trim()).equals("OK")) {
                msg.what = 0;
                handler.sendMessage(msg);
            } else {
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }
    }
}
