package com.midalor.androidversion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入管理密码（系统参数normalparasetup中code为603的值）。
 * 正确时：extra "type"为6（反审单据）直接打开反审界面；否则返回extra "result"="OK"。
 */
public class InputSetParaPwdActivity extends Activity {
    private EditText pwdEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_input_pwd);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_onlyleft);
        MobileApplication.getInstance().addActivity(this);

        ((TextView) findViewById(R.id.header_text)).setText("输入管理密码");
        ((Button) findViewById(R.id.header_left_tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pwdEditText = (EditText) findViewById(R.id.etParaPwd);
        ((Button) findViewById(R.id.btnPwdOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPwd();
            }
        });
    }

    private void checkPwd() {
        String pwd = pubUtils.sltGetFieldAsString(this, "normalparasetup", "paravalue", "code = ?", new String[]{"603"});
        if (!pwdEditText.getText().toString().trim().equals(pwd == null ? "" : pwd.trim())) {
            ToastUtil.showShort(this, "密码错误");
            return;
        }
        if (getIntent().getIntExtra("type", 0) == 6) {
            startActivity(new Intent(this, CheckSalerOrderActivity.class));
        } else {
            Intent intent = new Intent();
            intent.putExtra("result", "OK");
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
