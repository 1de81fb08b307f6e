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
 * 文本输入：标题取extra "headertitle"，初值取extra "editcontent"，确定后以extra "rtnstring"返回。
 */
public class InputTextActivity extends Activity {
    private EditText contentEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_input_text);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
        MobileApplication.getInstance().addActivity(this);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.header_text)).setText(intent.getStringExtra("headertitle"));
        ((Button) findViewById(R.id.header_left_tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentEditText = (EditText) findViewById(R.id.etInputText);
        String content = intent.getStringExtra("editcontent");
        contentEditText.setText(content == null ? "" : content);
        contentEditText.setSelection(contentEditText.getText().length());
        Button okButton = (Button) findViewById(R.id.header_right_tv);
        okButton.setText("确定");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("rtnstring", contentEditText.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
