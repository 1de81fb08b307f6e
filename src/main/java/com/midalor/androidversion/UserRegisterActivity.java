package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.midalor.androidversion.utils.ThreadPoolManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试用版免费注册：以手机号为操作员代码、自设密码，连同单位信息（JSON）交给服务器regNewUser；
 * 服务器建好操作员后回答"OK"，代码和密码以extra "operatorcode"、"operatorpsd"带回登录界面。
 */
public class UserRegisterActivity extends Activity {
    private CrashApplication publicValues;
    private EditText nameEditText, phoneEditText, pwdEditText, pwd2EditText, addressEditText, emailEditText, memoEditText;
    private ProgressDialog pd;
    private String operatorCode, operatorPsd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_user_register);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_onlyleft);
        MobileApplication.getInstance().addActivity(this);
        publicValues = (CrashApplication) getApplication();

        ((TextView) findViewById(R.id.header_text)).setText("免费注册");
        ((Button) findViewById(R.id.header_left_tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameEditText = (EditText) findViewById(R.id.etRegName);
        phoneEditText = (EditText) findViewById(R.id.etRegPhone);
        pwdEditText = (EditText) findViewById(R.id.etRegPwd);
        pwd2EditText = (EditText) findViewById(R.id.etRegPwd2);
        addressEditText = (EditText) findViewById(R.id.etRegAddress);
        emailEditText = (EditText) findViewById(R.id.etRegEmail);
        memoEditText = (EditText) findViewById(R.id.etRegMemo);
        ((Button) findViewById(R.id.btnRegUser)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regUser();
            }
        });
    }

    private void regUser() {
        final String name = nameEditText.getText().toString().trim();
        final String phone = phoneEditText.getText().toString().trim();
        final String pwd = pwdEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showShort(this, "请输入单位名称");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(this, "请输入手机号码");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showShort(this, "请输入密码");
            return;
        }
        if (!pwd.equals(pwd2EditText.getText().toString().trim())) {
            ToastUtil.showShort(this, "两次输入的密码不一致");
            return;
        }
        operatorCode = phone;
        operatorPsd = pwd;
        final JSONObject regInfos = new JSONObject();
        try {
            regInfos.put("name", name);
            regInfos.put("mobilephone", phone);
            regInfos.put("address", addressEditText.getText().toString().trim());
            regInfos.put("e_mail", emailEditText.getText().toString().trim());
            regInfos.put("memo", memoEditText.getText().toString().trim());
            regInfos.put("operatorcode", operatorCode);
            regInfos.put("operatorpsd", operatorPsd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pd = new ProgressDialog(this);
        pd.setTitle("注册");
        pd.setMessage("正在注册,请稍后...");
        pd.setCancelable(false);
        pd.show();
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String result = httpConn.regNewUser(regInfos.toString(), publicValues.getSrvUrl());
                handler.obtainMessage(0, result).sendToTarget();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.cancel();
            String result = (String) msg.obj;
            if ("OK".equals(result)) {
                Intent intent = new Intent();
                intent.putExtra("operatorcode", operatorCode);
                intent.putExtra("operatorpsd", operatorPsd);
                setResult(RESULT_OK, intent);
                ToastUtil.showShort(UserRegisterActivity.this, "注册成功");
                finish();
            } else if ("ERR_CONN".equals(result) || "ERR_GETRST".equals(result)) {
                ToastUtil.showShort(UserRegisterActivity.this, "连接服务器失败");
            } else {
                ToastUtil.showShort(UserRegisterActivity.this, "注册失败:" + result);
            }
        }
    };
}
