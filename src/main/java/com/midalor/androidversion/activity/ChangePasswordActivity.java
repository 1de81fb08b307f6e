/*
 * Changes the operator's password on a server. Either the header save button or the OK button
 * checks that all three trimmed fields are filled and that the new and repeated passwords match.
 * savePsd then shows a progress dialog and hands UpDataToServerThread to a thread pool. That
 * runnable calls httpConn.changePwd with the old and new passwords, the operator ID and the server
 * URL, and turns the returned string into a message code. It posts the code to handler, which runs
 * on the main thread, cancels the dialog and shows the outcome; only success closes the activity.
 */
package com.midalor.androidversion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.MobileApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.utils.ThreadPoolManager;

public class ChangePasswordActivity extends Activity {
    private EditText oldPwdEditText;
    private EditText newPwdEditText;
    private EditText repeatPwdEditText;
    private Button okButton;

    private Button backButton;
    private TextView titleTextView;
    private Button saveButton;

    private ProgressDialog pd;
    /**
     * Holds the last raw reply from changePwd. It is written on the pool thread and read only
     * there.
     */
    private String upDataRtnString;

    private CrashApplication publicValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.changepwd);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);

        //绑定到Application
        MobileApplication.getInstance().addActivity(this);

        publicValues = (CrashApplication) getApplication();

        backButton = (Button) this.findViewById(R.id.header_left_tv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        titleTextView = (TextView) this.findViewById(R.id.header_text);
        titleTextView.setText("更改密码");

        saveButton = (Button) this.findViewById(R.id.header_right_tv);

        // Runs the same checks as the OK button below; only the text of the empty-field toast
        // differs.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String oldPwd = oldPwdEditText.getText().toString().trim();
                String newPwd = newPwdEditText.getText().toString().trim();
                String repeatPwd = repeatPwdEditText.getText().toString().trim();
                // Trimming first means a field of only spaces counts as empty. Passwords are
                // compared and sent without surrounding whitespace.
                if (oldPwd.length() > 0 && newPwd.length() > 0 && repeatPwd.length() > 0) {
                    if (newPwd.equals(repeatPwd)) {
                        savePsd();
                    } else {
                        // 两次密码填写不一致
                        ToastUtil.showShort(ChangePasswordActivity.this, "两次密码填写不一致");
                    }
                } else {
                    //为空
                    ToastUtil.showShort(ChangePasswordActivity.this, "不能为空");
                }

            }
        });

        oldPwdEditText = (EditText) this.findViewById(R.id.etOldPwd);
        newPwdEditText = (EditText) this.findViewById(R.id.etNewPwd);
        repeatPwdEditText = (EditText) this.findViewById(R.id.etRepeatNewPwd);
        okButton = (Button) findViewById(R.id.btnOK);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPwd = oldPwdEditText.getText().toString().trim();
                String newPwd = newPwdEditText.getText().toString().trim();
                String repeatPwd = repeatPwdEditText.getText().toString().trim();
                if (oldPwd.length() > 0 && newPwd.length() > 0 && repeatPwd.length() > 0) {
                    if (newPwd.equals(repeatPwd)) {
                        savePsd();
                    } else {
                        // 两次密码填写不一致
                        ToastUtil.showShort(ChangePasswordActivity.this, "两次密码填写不一致");
                    }
                } else {
                    // 不能为空
                    ToastUtil.showShort(ChangePasswordActivity.this, "不能有空项");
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

    private void savePsd() {
        // Compares the trimmed text, the same way as the validation.
        if (newPwdEditText.getText().toString().trim()
                .equals(repeatPwdEditText.getText().toString().trim())) {
            // pd is assigned here before the runnable is queued, so handler always finds a dialog
            // to cancel.
            pd = new ProgressDialog(ChangePasswordActivity.this);
            pd.setTitle("更新数据");
            pd.setMessage("正在上传数据到服务器，请稍候...");
            pd.show();
            // The network call runs off the main thread, and its result returns only through
            // handler.
            ThreadPoolManager.getInstance().execute(new UpDataToServerThread());
        }
    }

    /**
     * Takes the field values at the moment it runs on the pool thread, not at the moment of the
     * tap.
     */
    class UpDataToServerThread implements Runnable {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            upDataRtnString = httpConn.changePwd(oldPwdEditText.getText().toString().trim(),
                    newPwdEditText.getText().toString().trim(),
                    publicValues.getOperatorID(),
                    publicValues.getSrvUrl());

            // Maps the reply to a code. "ERR_CONN" gives 10; "ERR_GETRST" and any unlisted reply
            // give 20; "0", "1" and "2" pass through as 0, 1 and 2. For example, a reply of "3" is
            // shown as a server-data failure.
            switch (upDataRtnString) {
                case "ERR_CONN":
                    msg.what = 10;//连接错误
                    break;
                case "ERR_GETRST":
                    msg.what = 20;//获取结果错误
                    break;
                case "0":
                    msg.what = 0;
                    break;
                case "1":
                    msg.what = 1;//旧密码错误
                    break;
                case "2":
                    msg.what = 2;//无此用户
                    break;
                default:
                    msg.what = 20;//获取结果错误
                    break;
            }
            handler.sendMessage(msg);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every code the runnable can send (0, 1, 2, 10 and 20) has a case, and each case
            // cancels pd first.
            switch (msg.what) {

                case 0:

                    pd.cancel();
                    Toast.makeText(getApplicationContext(),
                            "更改密码成功！", Toast.LENGTH_SHORT).show();
                    // Only success closes the screen. On the error codes the fields stay filled,
                    // so the user can correct them and retry.
                    finish();
                    break;

                case 1:

                    pd.cancel();
                    Toast.makeText(getApplicationContext(),
                            "旧密码与系统不符！", Toast.LENGTH_SHORT).show();
                    break;

                case 20:

                    pd.cancel();
                    Toast.makeText(getApplicationContext(),
                            "获取服务器数据失败！", Toast.LENGTH_SHORT).show();
                    break;

                case 10:

                    pd.cancel();
                    Toast.makeText(getApplicationContext(),
                            "获取接口数据失败！", Toast.LENGTH_SHORT).show();
                    break;

                case 2:

                    pd.cancel();
                    Toast.makeText(getApplicationContext(),
                            "无此用户！", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };
}
