package com.midalor.androidversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;

/**
 * 版本更新提示：确认后由系统下载管理器下载新版安装包，下载完成后在通知栏点击安装。
 */
public class UpdateDialog {
    private final Activity activity;
    private final String downUrl;
    // 调用方传入的全局参数，下载本身不需要
    private final CrashApplication publicValues;

    public UpdateDialog(Activity activity, String downUrl, CrashApplication publicValues) {
        this.activity = activity;
        this.downUrl = downUrl;
        this.publicValues = publicValues;
    }

    public void updatedialog() {
        new AlertDialog.Builder(activity)
                .setTitle("软件更新")
                .setMessage("发现新版本，是否下载更新？")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download();
                    }
                })
                .setNegativeButton("以后再说", null)
                .create().show();
    }

    private void download() {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downUrl));
            request.setTitle(activity.getString(R.string.app_name));
            request.setDescription("正在下载新版本");
            request.setMimeType("application/vnd.android.package-archive");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "update.apk");
            DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(request);
            ToastUtil.showShort(activity, "已开始后台下载，完成后请在通知栏点击安装");
        } catch (Exception e) {
            ToastUtil.showShort(activity, "下载失败:" + e.getMessage());
        }
    }
}
