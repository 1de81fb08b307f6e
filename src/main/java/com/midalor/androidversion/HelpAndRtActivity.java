package com.midalor.androidversion;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 帮助：常用操作说明与服务热线。
 */
public class HelpAndRtActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_help);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_onlyleft);
        MobileApplication.getInstance().addActivity(this);
        CrashApplication publicValues = (CrashApplication) getApplication();

        ((TextView) findViewById(R.id.header_text)).setText("帮助");
        ((Button) findViewById(R.id.header_left_tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvHelp)).setText("1. 首次使用：在登录界面设置服务器参数并测试连接。\n"
                + "2. 登录后自动下载基础资料；一天内下载过资料时可离线登录。\n"
                + "3. 开单：进店选择客户后，在\"综合销售\"中选择商品、收款并打印。\n"
                + "4. 单据联网时自动上传，也可在\"上传数据\"中手动上传。\n"
                + "5. 蓝牙打印：设置→蓝牙打印，选择已配对的打印机后打印测试。\n\n"
                + publicValues.getAdvertHotline());
    }
}
