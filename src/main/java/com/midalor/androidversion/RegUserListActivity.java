package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.midalor.androidversion.adapter.RegUserAdapter;
import com.midalor.androidversion.entity.RegUser;
import com.midalor.androidversion.utils.ShiftDataUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 试用注册用户列表：从服务器reg_user表读取注册信息（JSON）与注册时间，最新注册的在前；点一行拨打其手机。
 */
public class RegUserListActivity extends Activity {
    private CrashApplication publicValues;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_reguser_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_onlyleft);
        MobileApplication.getInstance().addActivity(this);
        publicValues = (CrashApplication) getApplication();

        ((TextView) findViewById(R.id.header_text)).setText("注册用户");
        ((Button) findViewById(R.id.header_left_tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rvRegUser);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String json = httpConn.getHttpString("getTableContexts",
                        "select reginfos, to_char(regdate,'yyyy-mm-dd hh24:mi:ss') as idate from reg_user order by regdate desc",
                        publicValues.getSrvUrl());
                handler.obtainMessage(0, ShiftDataUtils.getList(json, "ds")).sendToTarget();
            }
        });
    }

    private static String text(HashMap<String, Object> row, String key) {
        Object value = row.get(key);
        return value == null ? "" : value.toString();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            ArrayList<HashMap<String, Object>> rows = (ArrayList<HashMap<String, Object>>) msg.obj;
            if (rows == null) {
                ToastUtil.showShort(RegUserListActivity.this, "获取注册用户失败");
                return;
            }
            List<RegUser> list = new ArrayList<RegUser>();
            for (HashMap<String, Object> row : rows) {
                JSONObject info;
                try {
                    info = new JSONObject(text(row, "REGINFOS"));
                } catch (JSONException e) {
                    info = new JSONObject();
                }
                list.add(new RegUser(info.optString("name"), text(row, "IDATE"), info.optString("address"),
                        info.optString("e_mail"), info.optString("memo"), info.optString("mobilephone")));
            }
            recyclerView.setAdapter(new RegUserAdapter(RegUserListActivity.this, list));
        }
    };
}
