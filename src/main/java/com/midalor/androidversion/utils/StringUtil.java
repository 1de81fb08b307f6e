package com.midalor.androidversion.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 打印相关的文本。
 */
public class StringUtil {

    // 蓝牙打印机测试页：版本、时间、中文与数字字母样例
    public static String getTestString(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String line = "--------------------------------\n";
        return "          打印测试\n" + line
                + "软件版本：V" + version + "\n"
                + "打印时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + "\n"
                + "中文字符：销售单 商品 数量 单价 金额\n"
                + "数字字母：0123456789 ABCDEF abcdef\n"
                + line
                + "打印测试成功！\n\n\n\n\n";
    }
}
