/*
 * Sends messages to the Android log under one fixed tag at five levels. When ISWRITE is on, it
 * also appends error-level messages to a dated file and uploads existing .log files over FTP. init
 * must run first: it picks the log directory (external storage when mounted, otherwise the app's
 * files directory) and creates it. Only when ISWRITE is true does init also keep the Context that
 * writeToSd reads and start uploading existing files. Each upload runs on its own thread and
 * deletes its file afterwards only if the store succeeded and the file length did not change
 * meanwhile.
 */
package com.midalor.androidversion.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.midalor.androidversion.pubUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class LogUtil {
    private static String tag = "MSG";
    private String mClassName;
    /**
     * Created lazily by print, on the first call that passes the OPEN_LOG check.
     */
    private static LogUtil log;
    private static final String USER_NAME = "@tool@";
    /**
     * Assigned only in init and only while ISWRITE is true, and writeToSd reads it to open
     * preferences, so writing to file depends on that init call.
     */
    private static Context mContext;
    /**
     * 打开日志开关
     */
    public static boolean OPEN_LOG = true;
    /**
     * 是否提交服务器
     */
    public static boolean ISWRITE = false;
    /**
     * log存放路径
     */
    private static String PATH_LOGCAT;
    /**
     * 是否debug
     */
    public static boolean DEBUG = true;
    /**
     * Private, so the only instance is the one print creates with the fixed name.
     */
    private LogUtil(String className) {
        this.mClassName = className;
    }

    /**
     * Walks the current stack from the top and returns a label for the first frame that is not
     * native and belongs neither to Thread nor to this class, which is the caller. The label joins
     * mClassName, the thread name, file, line and method inside brackets. It returns null when the
     * stack is null or every frame is skipped.
     */
    private String getFunctionName() {
        StackTraceElement[] stackTrace = Thread.currentThread()
                .getStackTrace();
        if (stackTrace == null) {
            return null;
        }
        int len = stackTrace.length;
        for (int i = 0; i < len; i++) {
            StackTraceElement element = stackTrace[i];
            if (!element.isNativeMethod()
                    && !element.getClassName().equals(
                    Thread.class.getName())
                    && !element.getClassName().equals(
                    getClass().getName())) {
                return this.mClassName
                        + "[ "
                        + Thread.currentThread().getName()
                        + ": "
                        + element.getFileName()
                        + ":"
                        + element.getLineNumber()
                        + " "

                        + element.getMethodName() + " ]";
            }
        }
        return null;
    }

    public static void i(Object msg) {
        print(Log.INFO, msg);
    }

    public static void d(Object msg) {
        print(Log.DEBUG, msg);
    }

    public static void v(Object msg) {
        print(Log.VERBOSE, msg);
    }

    public static void w(Object msg) {
        print(Log.WARN, msg);
    }

    public static void e(Object msg) {
        print(Log.ERROR, msg);
    }

    /**
     * Drops everything when OPEN_LOG is false. When DEBUG is false it also drops levels at or
     * below Log.DEBUG: VERBOSE (2) and DEBUG (3) are silenced while INFO (4), WARN (5) and ERROR
     * (6) still go out. msg must not be null, since toString is called on it.
     */
    private static void print(int level, Object msg) {
        if (!OPEN_LOG) {
            return;
        }
        if (log == null) {
            log = new LogUtil(USER_NAME);
        }
        if (!DEBUG && level <= Log.DEBUG) {
            return;
        }
        // A level outside these five cases matches no branch and logs nothing.
        switch (level) {
            case Log.INFO:
                Log.i(tag, msg.toString());
                break;
            case Log.DEBUG:
                Log.d(tag, msg.toString());
                break;
            case Log.VERBOSE:
                Log.v(tag, msg.toString());
                break;
            case Log.WARN:
                Log.w(tag, msg.toString());
                break;
            // Only ERROR messages reach the file, and only while ISWRITE is true.
            case Log.ERROR:
                Log.e(tag, msg.toString());
                if (ISWRITE) {
                    writeToSd(msg.toString());
                }
                break;
        }
    }

    /**
     * 初始化
     *
     * @param mContext
     */
    public static void init(Context mContext) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, so external storage is used only
        // when it is mounted and writable.
        String str = Environment.getExternalStorageState();
        if (str.equals("mounted")) {
            PATH_LOGCAT = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + "midalorLog";
        } else {
            PATH_LOGCAT = mContext.getFilesDir().getAbsolutePath()
                    + File.separator + "midalorLog";
        }
        // Creates the directory and any missing parents so writeToSd and getCrashReportFiles find
        // it.
        File file = new File(PATH_LOGCAT);
        if (!file.exists()) {
            file.mkdirs();
        }

        // With ISWRITE false, neither the Context is stored nor any upload started.
        if (ISWRITE) {
            LogUtil.mContext = mContext;
            sendCrashReportsToServer();
        }
    }

    /**
     * 保存日志信息
     *
     * @param info
     */
    public static synchronized void writeToSd(String info) {
        // Being synchronized on LogUtil.class, appends are serialised with each other and with the
        // delete check in postReport's upload thread.
        SharedPreferences config = mContext.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        String mPortName = config.getString("websrvpath", "wsatest");
        FileWriter fw = null;
        // Name is "hcLog-", the websrvpath preference (default wsatest), the date as yyyyMMdd,
        // then ".log", so each day and each preference value gets its own file.
        String urlfile = PATH_LOGCAT + File.separator + "hcLog-" + mPortName
                + pubUtils.getCurrTime("yyyyMMdd") + ".log";
        try {
            File file = new File(urlfile);
            // Opened in append mode; each entry starts with a newline, so the file begins with an
            // empty line and entries never run together.
            fw = new FileWriter(file, true);
            fw.write("\n" + pubUtils.getCurrTime("yyyy-MM-dd HH:mm:ss") + "  "
                    + info);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally, so the file handle is released even when the write throws.
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 上传日志信息到服务器
     */
    private static void sendCrashReportsToServer() {
        // A null list (directory missing or unreadable) or an empty one uploads nothing.
        String[] crFiles = getCrashReportFiles();
        String sd = PATH_LOGCAT;
        if (crFiles != null && crFiles.length > 0) {
            // The TreeSet sorts names and drops duplicates; since each file gets its own thread,
            // the order only sets which upload starts first.
            TreeSet<String> sortedFiles = new TreeSet<String>();
            sortedFiles.addAll(Arrays.asList(crFiles));

            Iterator<String> iter = sortedFiles.iterator();
            while (iter.hasNext()) {
                String fileName = iter.next();
                File cr = new File(sd, fileName);
                postReport(cr);
            }
        }
    }

    /**
     * Records the length before uploading; after a successful store it deletes the file only if
     * the length is unchanged, checked under the same lock as writeToSd, so a file that gained
     * lines during the upload is kept for a later run.
     */
    private static void postReport(File file) {
        final File f = file;
        new Thread() {
            @Override
            public void run() {
                if (f != null) {
                    long size = f.length();
                    String result = ftpUpload("logs.example", "21", "FTP_USER",
                            "FTP_PASSWORD", f);
                    // "1" is ftpUpload's success value; anything else leaves the file in place.
                    if (result.equals("1")) {
                        synchronized (LogUtil.class) {
                            if (f.length() == size) {
                                file.delete();
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Ftp上传
     *
     * @param host     服务器地址
     * @param port     端口号
     * @param username 用户名
     * @param password 密码
     * @param file     上传的文件
     */
    public static String ftpUpload(String host, String port, String username,
                                   String password, File file) {
        // Returns "1" only when connect, login, a positive reply code and storeFile all succeed,
        // otherwise "0"; an IOException is printed and also gives "0".
        String result = "0";
        FTPClient ftp = new FTPClient();
        boolean reply;
        FileInputStream fis = null;
        try {
            ftp.connect(host, pubUtils.getInt(port));
            reply = ftp.login(username, password);
            int reply2 = ftp.getReplyCode();

            // This early return still runs the finally block, so the connection is closed.
            if (!reply || !FTPReply.isPositiveCompletion(reply2)) {
                return result;
            }
            ftp.setBufferSize(1024);
            ftp.setControlEncoding("UTF-8");
            // Active mode: the server opens the data connection back to this device.
            ftp.enterLocalActiveMode();
            fis = new FileInputStream(file.getPath());
            // The remote name is the local file name, stored in the server's current directory.
            if (ftp.storeFile(file.getName(), fis)) {
                result = "1";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                ftp.disconnect();
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * File.list returns null when the path is not a directory or cannot be read, and the filter
     * keeps only names ending in ".log".
     */
    private static String[] getCrashReportFiles() {
        File filesDir = new File(PATH_LOGCAT);
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".log");
            }
        };
        return filesDir.list(filter);
    }
}
