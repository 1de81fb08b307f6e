/*
 * Installs a single shared instance as the process-wide default uncaught-exception handler,
 * keeping the previous handler. When a crash happens, it shows the exception message as a toast
 * from a helper thread that runs its own Looper. It then gathers the package version and every
 * readable Build field into mDeviceCrashInfo. Next it writes the stack trace, device details and
 * some preference values to a .cr file in the external storage root. Last, it uploads every .cr
 * file found there over FTP, one thread per file, and deletes each file whose upload reports "1".
 * init must run before crashes reach this class.
 */
package com.midalor.androidversion;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.midalor.androidversion.utils.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";

    /**
     * When true, collectCrashDeviceInfo also logs each Build field name and value at debug level
     * under TAG.
     */
    public static final boolean DEBUG = true;

    /** 单例类 */
    private static CrashHandler INSTANCE;

    /**
     * Stays null until init runs; handleException and saveCrashInfoToFile both dereference it.
     */
    private Context mContext;

    /** default UnCaughtExceptionhandler */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * Keys under which version and stack-trace data are stored in mDeviceCrashInfo.
     */
    private static final String VERSION_NAME = "versionName";
    private static final String VERSION_CODE = "versionCode";
    private static final String STACK_TRACE = "STACK_TRACE";

    /**
     * Shared across calls, so each crash overwrites earlier values key by key rather than starting
     * from an empty set.
     */
    private Properties mDeviceCrashInfo = new Properties();
    /**
     * Used both to name saved reports and to filter files for upload, so the two steps only match
     * while they share this suffix.
     */
    private static final String CRASH_REPORTER_EXTENSION = ".cr";

    private CrashHandler() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CrashHandler getInstance() {
        if (INSTANCE == null)
            INSTANCE = new CrashHandler();
        return INSTANCE;
    }

    /**
     * The current default handler is captured before being replaced, so uncaughtException can
     * delegate to it.
     */
    public void init(Context c) {
        mContext = c;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Delegation happens only when handleException returns false, but every path in
        // handleException returns true, so control reaches the sleep-and-exit branch.
        if (!handleException(e) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, e);
        } else {
            try {
                // The three-second pause gives the toast thread and the upload threads started in
                // handleException time to run before the app exits.
                Thread.sleep(3000);
            } catch (InterruptedException ee) {
            }
            MobileApplication.getInstance().exit();
            return;
        }
    }

    private boolean handleException(Throwable e) {
        // A null throwable counts as handled; nothing is shown, saved or uploaded.
        if (e == null) {
            return true;
        }
        final String msg = e.getLocalizedMessage();
        // The crashing thread may no longer be able to process messages, so a fresh thread
        // prepares a Looper to host the toast; Looper.loop does not return, so this thread lives
        // until the process exits.
        new Thread() {
            public void run() {
                Looper.prepare();
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        // 收集设备参数信息
        collectCrashDeviceInfo(mContext);
        // 保存日志文件
        saveCrashInfoToFile(e);
        // Runs after the save so that the newly written file is part of the listing that gets
        // uploaded.
        sendCrashReportsToServer(mContext);
        return true;
    }

    public void sendPreviousReportsToServer() {
        sendCrashReportsToServer(mContext);
    }

    /**
     * A TreeSet sorts the file names lexicographically before upload. Because every saved name
     * starts with the build date and version, reports from the same build come out grouped
     * together.
     */
    private void sendCrashReportsToServer(Context ctx) {
        String[] crFiles = getCrashReportFiles(ctx);
        // Each name is resolved against the same directory that getCrashReportFiles listed.
        File sdCard = Environment.getExternalStorageDirectory();
        // File.list returns null if the directory cannot be read; null and an empty array both
        // skip the upload.
        if (crFiles != null && crFiles.length > 0) {
            TreeSet<String> sortedFiles = new TreeSet<String>();
            sortedFiles.addAll(Arrays.asList(crFiles));
            for (String fileName : sortedFiles) {
                final File cr = new File(sdCard, fileName);
                postReport(cr);
            }
        }
    }

    /**
     * Each upload runs on its own thread so the caller is not blocked. A file is deleted only when
     * ftpUpload returns "1", so failed reports stay on disk for sendPreviousReportsToServer.
     */
    private void postReport(final File cr) {
        new Thread() {
            public void run() {
                if (cr != null) {
                    if (ftpUpload("crashlogs.example", "21", "FTP_USER",
                            "FTP_PASSWORD", cr).equals("1")) {
                        cr.delete();
                    }
                }
            }
        }.start();
    }

    /**
     * Returns "1" only when login succeeds, the reply code is a positive completion and storeFile
     * succeeds. The file goes to the server's working directory under its local name. Any
     * IOException or a failed login gives "0", and the finally block disconnects and closes the
     * stream on every path, including the early return.
     */
    public String ftpUpload(String host, String port, String username,
            String passwd, File file) {
        String resultString = "0";
        FileInputStream fis = null;
        FTPClient myFtpClient = new FTPClient();
        try {
            // 先连接服务器
            myFtpClient.connect(host, pubUtils.getInt(port));
            boolean isLogin = myFtpClient.login(username, passwd);
            int replyCode = myFtpClient.getReplyCode();
            // 如果不成功则返回0
            if (!isLogin
                    || !FTPReply.isPositiveCompletion(replyCode)) {
                return "0";
            }
            // 下面进行成功操作
            myFtpClient.setBufferSize(1024);
            myFtpClient.setControlEncoding("UTF-8");
            // In FTP active mode, the server opens the data connection back to this client.
            myFtpClient.enterLocalActiveMode();
            fis = new FileInputStream(file.getPath());
            if (myFtpClient.storeFile(file.getName(), fis)) {
                resultString = "1";
            }
            return resultString;

        } catch (IOException e) {
            e.printStackTrace();
            return "0";
        } finally {
            try {
                myFtpClient.disconnect();
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches on the name suffix only; subdirectories with that suffix would also be listed.
     */
    private String[] getCrashReportFiles(Context ctx) {
        File filesDir = Environment.getExternalStorageDirectory();
        return filesDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name.endsWith(CRASH_REPORTER_EXTENSION);
            }
        });
    }

    /**
     * Builds a text made of device brand, model and OS version, then preference values, then the
     * stack trace. It writes that text to a new .cr file and returns the file path, or null if
     * writing fails.
     */
    private String saveCrashInfoToFile(Throwable ex) {
        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);

        Throwable cause = ex.getCause();
        // Walks the cause chain until getCause returns null, printing each cause's trace into the
        // same buffer.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        String result = info.toString();
        printWriter.close();
        // 保存数据到SD卡中
        StringBuilder errorString = new StringBuilder();
        errorString.append("手机厂商：" + SystemUtil.getDeviceBrand());
        errorString.append("--手机型号：" + SystemUtil.getSystemModel());
        errorString.append("--Android系统版本号：" + SystemUtil.getSystemVersion());
        // Preference reads are guarded so that a failure here still lets the file be written; a
        // missing key contributes an empty string.
        try {
            SharedPreferences publicinfo = mContext.getSharedPreferences("paravalues",
                    Context.MODE_PRIVATE);
            errorString.append("--业务员:"
                    + publicinfo.getString("buyername", ""));
            errorString
                    .append("--操作员:" + publicinfo.getString("username", ""));
            errorString.append("--路径:" + publicinfo.getString("websrvurl", ""));
        } catch (Exception ex2) {

        }
        errorString.append(result);
        mDeviceCrashInfo.put(STACK_TRACE, result);

        try {
            long timestamp = System.currentTimeMillis();
            SharedPreferences config = mContext.getSharedPreferences("config",
                    Context.MODE_PRIVATE);
            // The file name concatenates the yyyyMMdd build date (empty if getAppBuildTime fails),
            // the version name, "crash-", the websrvpath preference (default "wsatest"), the
            // current epoch millis and ".cr".
            String FILE_PATH = Environment.getExternalStorageDirectory() + "/"
                    + getAppBuildTime() + pubUtils.getAppVersionName(mContext)
                    + "crash-" + config.getString("websrvpath", "wsatest")
                    + timestamp + CRASH_REPORTER_EXTENSION;
            FileOutputStream fos = new FileOutputStream(FILE_PATH);
            try {
                fos.write(errorString.toString().getBytes());
                fos.flush();
            } finally {
                fos.close();
            }
            return FILE_PATH;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 收集设备参数信息
     * @param ctx
     */
    public void collectCrashDeviceInfo(Context ctx) {
        // If the package cannot be found, the version keys are simply left unset or keep the
        // values from an earlier call.
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                mDeviceCrashInfo.put(VERSION_NAME,
                        pi.versionName == null ? "not set" : pi.versionName);
                // versionCode is stored as a boxed Integer, not a String, so Properties string
                // getters would not return it.
                mDeviceCrashInfo.put(VERSION_CODE, pi.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // 使用反射来收集设备信息.在Build类中包含各种设备信息,
        // 例如: 系统版本号,设备生产商 等帮助调试程序的有用信息
        Field[] fields = Build.class.getDeclaredFields();
        // field.get(null) only works for static fields, and Properties rejects null values.
        // Instance fields, and static fields holding null, therefore throw and are skipped by the
        // empty catch.
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                mDeviceCrashInfo.put(field.getName(), field.get(null));
                if (DEBUG) {
                    Log.d(TAG, field.getName() + " : " + field.get(null));
                }
            } catch (Exception e) {
            }
        }
    }

    // 获取APk程序生码日期
    private String getAppBuildTime() {
        // Returns an empty string if any step fails, for example if the manifest entry is missing
        // and ze.getTime throws.
        String buildtime = "";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo appinfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
            // apk包的文件路径
            String sourceDir = appinfo.sourceDir;
            // The installed APK is a zip archive; the modification time of its MANIFEST.MF entry
            // serves as the build time.
            ZipFile zf = new ZipFile(sourceDir);
            ZipEntry ze = zf.getEntry("META-INF/MANIFEST.MF");
            long time = ze.getTime();
            SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
            // The pattern yields an eight-digit year-month-day string with no separators.
            sdf.applyPattern("yyyyMMdd");
            buildtime = sdf.format(new Date(time));
            zf.close();
        } catch (Exception e) {
        }
        return buildtime;
    }

}
