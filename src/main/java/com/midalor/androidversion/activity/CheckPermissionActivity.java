/*
 * Startup gate that finishes at once when it is not the root of its task. Otherwise it makes sure
 * the bundled mobilePos.db exists in a fixed databases directory, initializes DatabaseManager with
 * DBHelper, and opens LoginActivity. On API 23 and above, this sequence waits until
 * PermissionUtils reports request code 100 as granted, then runs on a pool thread. Below API 23 it
 * runs directly in onCreate. Whether the copy succeeds or throws, the database manager is
 * initialized and login is started.
 */
package com.midalor.androidversion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.midalor.androidversion.LoginActivity;
import com.midalor.androidversion.R;
import com.midalor.androidversion.utils.DBHelper;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.LogUtil;
import com.midalor.androidversion.utils.PermissionUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CheckPermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_permission);

        // When launched again over an existing task, this instance finishes without copying or
        // initializing anything.
        if (!this.isTaskRoot()) {
            finish();
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionUtils.requestMultiPermissions(this, mPermissionGrant);
        } else {
            // 6.0以下无需动态申请权限，直接复制并初始化数据库
            try {
                copySltDB();
                DatabaseManager.initInstance(DBHelper.getInstance(getApplicationContext()));
                startActivity(new Intent(CheckPermissionActivity.this,
                        LoginActivity.class));
                finish();
            } catch (Exception e) {
                DatabaseManager.initInstance(DBHelper.getInstance(getApplicationContext()));
                startActivity(new Intent(CheckPermissionActivity.this,
                        LoginActivity.class));
                finish();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system result so PermissionUtils can decide whether to call
        // mPermissionGrant.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                // Only request code 100 starts the copy and the login; any other granted code does
                // nothing here.
                case 100:
                    ThreadPoolManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                copySltDB();
                                DatabaseManager.initInstance(DBHelper.getInstance(getApplicationContext()));
                                startActivity(new Intent(CheckPermissionActivity.this,
                                        LoginActivity.class));
                                finish();
                            } catch (Exception e) {
                                Log.e("MSG", "copy database failed", e);
                                DatabaseManager.initInstance(DBHelper.getInstance(getApplicationContext()));
                                startActivity(new Intent(CheckPermissionActivity.this,
                                        LoginActivity.class));
                                finish();
                            }
                        }
                    });
                    break;
            }
        }
    };

    private void copySltDB() throws Exception{
        final String pname = "com.hctest.androidversion";
        // The source path and the copy target are the same file. The copy runs only when that file
        // is missing, so an existing database is never overwritten.
        String sourcePath = "/data/data/" + pname + "/databases/mobilePos.db";// sourcePath
        File sourceFile = new File(sourcePath);
        String folderPath = "/data/data/" + pname + "/databases";// 文件夹路径
        File folder = new File(folderPath);
        // 目录不存在时创建
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // 拷贝文件
        if (!sourceFile.exists()) {
            InputStream ins = getAssets().open("mobilePos.db");// 以流的形式打开数据库文件
            OutputStream out = null;
            // When any write step throws, the finally block closes the output and deletes the
            // partial file, so the next launch copies again. The exception still reaches the
            // caller, and the asset stream is closed on both paths.
            boolean copied = false;
            try {
                out = new FileOutputStream(
                        "/data/data/" + pname + "/databases/mobilePos.db");// 将通过流打开的数据库保存到指定的目录
                byte[] buff = new byte[1024];
                int len = 0;
                // read returns -1 at end of stream, which ends the loop. Each pass writes only the
                // len bytes actually read into the 1024-byte buffer.
                while ((len = ins.read(buff)) > 0) {
                    out.write(buff, 0, len);
                    //写入到我们应用包的数据库文件中去
                }
                out.flush();
                out.close();
                copied = true;
            } finally {
                if (!copied) {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                    sourceFile.delete();
                }
                ins.close();
            }
            Log.e("MSG","复制成功");
        }
    }

    /**
     * Repeats the permission request with the same callback; the View parameter is not used.
     */
    public void getPermission(View view) {
        PermissionUtils.requestMultiPermissions(this, mPermissionGrant);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e("");
    }
}
