/*
 * Sets up the whole app process at startup and holds its settings. On start it installs multidex,
 * registers a crash handler and seeds the network layer's server value. It then copies a bundled
 * SQLite database into place on pool threads and initializes the database manager. It also swaps
 * the platform's default typefaces for a bundled font and starts analytics. Nearly every other
 * method is a getter or setter over one private SharedPreferences file, so every component that
 * holds this Application shares the same settings; each setter uses apply(), which updates the
 * in-memory values at once and writes to disk in the background. A lifecycle callback counts
 * started activities, stopping KeepLiveService when one starts and starting it when the last one
 * stops.
 */
package com.midalor.androidversion;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.midalor.androidversion.service.KeepLiveService;
import com.midalor.androidversion.utils.DBHelper;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.LogUtil;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.midalor.androidversion.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import zxing.activity.ZXingLibrary;

/**
 * A getter returns a fixed default when its key was never written, and that default is not written
 * back. Changing a default in code therefore changes what every device that never stored the key
 * sees. Setters store their argument unchecked; no range or format is enforced anywhere in this
 * class.
 */
public class CrashApplication extends Application {

    /**
     * Preference key for the integer behind getSoftMode and setSoftMode.
     */
    private static final String SOFTMODE_PARAVALUE = "softmode";
    /**
     * Preference key for the data-source mode, which is kept as a String, not an int, with a
     * default of "1".
     */
    private static final String DATAFROMMODE_PARANAME = "datafrom";
    /**
     * Name of the single preferences file behind every accessor in this class. Renaming it would
     * make every stored setting read back as its default, because the old file would no longer be
     * opened.
     */
    private static final String PARAVALUES_FILENAME = "paravalues";
    /**
     * Preference key for the integer behind getAboutUsInteger and setAboutUsInteger.
     */
    private static final String ABOUTUS_PARAVALUE = "aboutus";

    /**
     * Plain in-memory flag, separate from the persisted one: isShow() and setIsShow read and write
     * the "isshow" preference and never touch this field. Java allows a field and a method to
     * share a name because they live in different namespaces.
     */
    public boolean isShow = false;
    /**
     * Asset file name that onCreate hands to replaceSystemDefaultFont. The file must exist under
     * assets, or typeface creation fails during startup.
     */
    String fontPath = "mysongti.ttf";

    /**
     * MultiDex.install has to run here, after super.attachBaseContext gives the Application its
     * context and before onCreate, because classes in secondary dex files cannot load until it has
     * run.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Stored under "salertnstoreisrtn"; IsSaleRtnStoreIsRtn reads false until this is first
     * called.
     */
    public void setSaleRtnStoreIsRtn(boolean bIsRtn) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("salertnstoreisrtn", bIsRtn);
        editor.apply();
    }

    public boolean IsSaleRtnStoreIsRtn() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("salertnstoreisrtn", false);
    }

    /**
     * Pairs with IsSaleRtnLastSale under "salertnlastsale", which also reads false while unset.
     */
    public void setSaleRtnLastSale(boolean bLastSale) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("salertnlastsale", bLastSale);
        editor.apply();
    }

    public boolean IsSaleRtnLastSale() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("salertnlastsale", false);
    }

    /**
     * getAppendCtmPriceSys returns 0 both when 0 was stored and when nothing was, so the two cases
     * cannot be told apart.
     */
    public void setAppendCtmPriceSys(int iAppendCtmPriceSys) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("appendctmpricesys", iAppendCtmPriceSys);
        editor.apply();
    }

    public int getAppendCtmPriceSys() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("appendctmpricesys", 0);
    }

    /**
     * Stores the int as given; getNetType returns 0 while the key is absent.
     */
    public void setNetType(int iNetType) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("nettype", iNetType);
        editor.apply();
    }

    public int getNetType() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("nettype", 0);
    }

    /**
     * Kept under "scannercode"; getScannerCode returns 0 until the first call.
     */
    public void setScannerCode(int iScannerCode) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("scannercode", iScannerCode);
        editor.apply();
    }

    public int getScannerCode() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("scannercode", 0);
    }

    /**
     * Latitude and longitude live under separate float keys and are saved by separate apply()
     * calls. A reader on another thread can see the new latitude with the old longitude until both
     * setters have run. For values between 16 and 32, neighbouring floats lie about 0.0000019
     * apart, so stored coordinates round to that step.
     */
    public void setLatiTude(float fLatitude) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putFloat("latitude", fLatitude);
        editor.apply();
    }

    /**
     * Returns 0.0f both when nothing was stored and when zero was stored.
     */
    public float getLatiTude() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);

        return settings.getFloat("latitude", 0);
    }

    public void setLongiTude(float fLongitude) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putFloat("longitude", fLongitude);
        editor.apply();
    }

    public float getLongiTude() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getFloat("longitude", 0);
    }

    /**
     * Print-gift-money flag, false until setIsPrintGiftMoney stores a value.
     */
    public boolean isPrintGiftMoney() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("isprintgiftmoney", false);
    }

    public void setIsPrintGiftMoney(boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("isprintgiftmoney", value);
        editor.apply();
    }

    /**
     * Reads "ispass", false when absent; setPass writes the same key.
     */
    public boolean isPass() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("ispass", false);
    }

    public void setPass(boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("ispass", value);
        editor.apply();
    }

    /**
     * One of the few boolean settings whose default is true, so a fresh install behaves as if it
     * had been enabled.
     */
    public boolean isOnlyScanStyle() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("isOnlyScanStyle", true);
    }

    public void setIsOnlyScanStyle(boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("isOnlyScanStyle", value);
        editor.apply();
    }

    /**
     * Reads the persisted "isshow" preference, not the public isShow field.
     */
    public boolean isShow() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("isshow", false);
    }

    public void setIsShow(boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("isshow", value);
        editor.apply();
    }

    /**
     * The URL-change and local-change flags each default to false and are independent keys;
     * setting one leaves the other unchanged.
     */
    public boolean isUrlChange() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("isurlchange", false);
    }

    public void setIsUrlChange(boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("isurlchange", value);
        editor.apply();
    }

    public boolean isLocalChange() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("islocalchange", false);
    }

    public void setIsLocalChange(boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("islocalchange", value);
        editor.apply();
    }

    /**
     * Stored under "leaveshop"; false until written.
     */
    public boolean isLeaveShop() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("leaveshop", false);
    }

    public void setLeaveShop(boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("leaveshop", value);
        editor.apply();
    }

    /**
     * Bill type int; 0 is the default when unset.
     */
    public int getMyBillType() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("mybilltype", 0);
    }

    public void setMyBillType(int value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("mybilltype", value);
        editor.apply();
    }

    /**
     * Debt and advance amounts are kept as text with a default of "0", so callers must parse them.
     * Passing null to the setter removes the key, as Android's putString does with null, and the
     * getter then returns "0" again.
     */
    public String getCurrCtmDebt() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("ctmdebt", "0");
    }

    public void setCurrCtmDebt(String value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("ctmdebt", value);
        editor.apply();
    }

    public String getCurrCtmAdv() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("ctmadv", "0");
    }

    public void setCurrCtmAdv(String value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("ctmadv", value);
        editor.apply();
    }

    /**
     * The default is a fixed display label, so code that compares the stored value against it must
     * use exactly the same literal.
     */
    public String getCountWareStyle() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("countwarestyle", "大单位合计");
    }

    public void setCountWareStyle(String value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("countwarestyle", value);
        editor.apply();
    }

    /**
     * Repeat-add flag, false until first set.
     */
    public boolean getRepeatAddWare() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("repeataddware", false);
    }

    public void setRepeatAddWare(boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("repeataddware", value);
        editor.apply();
    }

    /**
     * The device-type default is a fixed label; setSheBeiType can overwrite it with any string.
     */
    public String getSheBeiType() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("shebei", "手机");
    }

    public void setSheBeiType(String value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("shebei", value);
        editor.apply();
    }

    /**
     * The current customer name reads as an empty string until set.
     */
    public String getCurrentCtmName() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("ctmname", "");
    }

    public void setCurrentCtmName(String value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("ctmname", value);
        editor.apply();
    }

    /**
     * The three unit labels each have their own key and default, so changing one through its
     * setter leaves the other two as they were.
     */
    public String getFstWareUnit() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("fstunit", "大");
    }

    public void setFstWareUnit(String value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("fstunit", value);
        editor.apply();
    }

    public String getSndUnit() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("sndunit", "中");
    }

    public void setSndUnit(String value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("sndunit", value);
        editor.apply();
    }

    public String getSmlUnit() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("smlunit", "小");
    }

    public void setSmlUnit(String value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("smlunit", value);
        editor.apply();
    }


    /**
     * Startup order matters. The crash handler and Utils come first, and NetworkUtils is seeded
     * before any screen can make a request. The database copy and database-manager setup run off
     * the main thread and may still be in progress when the first activity appears. The font,
     * QR-code display, analytics and lifecycle hooks are set up synchronously before onCreate
     * returns.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Set up before any other startup work, so the handler is in place before later steps can
        // fail.
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
        // 发送以前没发送的报告(可选)
        crashHandler.sendPreviousReportsToServer();
        // Utils receives the Application before the network, database and logging setup that
        // follows.
        Utils.init(this);
        // Seeds the static server value from the stored preference; setServIP keeps it in step
        // after that.
        NetworkUtils.srvUrl = getServIP();
        // NetworkUtils keeps this Application as a static context that lives as long as the
        // process.
        NetworkUtils.context = this;

        // Runtime permissions start at API 23. On those versions this copy task is queued only
        // while WRITE_EXTERNAL_STORAGE is not granted, and the unconditional task further down is
        // queued either way.
        if (Build.VERSION.SDK_INT > 22) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ThreadPoolManager.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        // Every exception is swallowed here. If the copy fails, initInstance is
                        // skipped in this task and is left to the later task.
                        try {
                            copySltDB();
                            DatabaseManager.initInstance(DBHelper.getInstance(getApplicationContext()));
                        } catch (Exception e) {

                        }
                    }
                });
            }
        } else {
            // Below API 23 this task always runs. Its catch still calls initInstance, so the
            // manager is set up on whatever database file exists even when the copy threw.
            ThreadPoolManager.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        copySltDB();
                        DatabaseManager.initInstance(DBHelper.getInstance(getApplicationContext()));
                    } catch (Exception e) {
                        DatabaseManager.initInstance(DBHelper.getInstance(getApplicationContext()));
                    }
                }
            });
        }

        // LogUtil is initialized before the next task is queued, because that task's catch logs
        // through it.
        LogUtil.init(getApplicationContext());
        // Queued on every start, so together with the branch above, up to two copy-and-initialize
        // tasks can be pending, and DatabaseManager.initInstance can be reached twice.
        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    copySltDB();
                    DatabaseManager.initInstance(DBHelper.getInstance(getApplicationContext()));
                } catch (Exception e) {
                    LogUtil.e(e.getMessage());
                }
            }
        });
        // Runs on the main thread before any activity inflates views, so text drawn with the
        // default, serif, sans-serif or monospace typeface uses the bundled font.
        replaceSystemDefaultFont(this, fontPath);
        // Resets "iscancle" to false on every process start. Since apply() updates memory at once,
        // getIsCancle's default of true is seen only before this line has run.
        setIsCancle(false);
        //设置二维码初始化
        ZXingLibrary.initDisplayOpinion(getApplicationContext());
        // Analytics is initialized here, before the lifecycle callbacks below start calling
        // MobclickAgent.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        // Lifecycle callbacks are delivered on the main thread, so the counter below is changed
        // from one thread only.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Number of activities that have started but not yet stopped, counted across the whole
            // app.
            int activityN = 0;
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Example: launching A raises the count to 1 and stops the service. Opening B from
                // A raises it to 2 before A's stop brings it back to 1, so moving between screens
                // never starts the service.
                activityN++;
                if(activityN>0){
                    // 监听到 Activity从后台运行到前台，在onStart()时将service停掉。
                    stopService(new Intent(activity, KeepLiveService.class));
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Each resume is paired with the onPause report below, so the analytics library
                // can measure each page's visible time.
                MobclickAgent.onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                MobclickAgent.onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {

                // Example: with A and B started (count 2), pressing Home stops B then A, 2 to 1 to
                // 0, and only the second stop starts the service. A rotation stops the old
                // activity (1 to 0, service started) and then starts the new one (0 to 1, service
                // stopped).
                activityN--;
                if(activityN==0) {
                    // 监听到 Activity 从前台运行到后台，在onStop()时将service启用
                    Intent mIntent = new Intent(activity, KeepLiveService.class);
                    startService(mIntent);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Print mode int, 0 when unset.
     */
    public int getPrintMode() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("PrintMode", 0);
    }

    public void setPrintMode(int value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("PrintMode", value);
        editor.apply();
    }

    /**
     * Every print size defaults to 2 and has its own key. Keys are case-sensitive, so
     * "PrintNAMEFontSize" and "PrintwarenameFontSize" must be spelled exactly as they are here in
     * both getter and setter.
     */
    public int getPrintFontSize() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("PrintFontSize", 2);
    }

    public void setPrintFontSize(int value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("PrintFontSize", value);
        editor.apply();
    }

    /**
     * Title font size, stored separately from the body size under "PrintTitleFontSize".
     */
    public int getPrintTitleFontSize() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("PrintTitleFontSize", 2);
    }

    public void setPrintTitleFontSize(int value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("PrintTitleFontSize", value);
        editor.apply();
    }

    /**
     * Money-line font size under "PrintMoneyFontSize"; 2 when absent.
     */
    public int getPrintMoneyFontSize() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("PrintMoneyFontSize", 2);
    }

    public void setPrintMoneyFontSize(int value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("PrintMoneyFontSize", value);
        editor.apply();
    }

    /**
     * Shares the "PrintNAMEFontSize" key with setPrintNameFontSize, which sits further down the
     * class.
     */
    public int getPrintNameFontSize() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("PrintNAMEFontSize", 2);
    }

    /**
     * The key is "PrintAllSizeBig" even though the method name drops "Big"; both getter and setter
     * use it.
     */
    public int getPrintAllSize() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("PrintAllSizeBig", 2);
    }

    public void setPrintAllSize(int value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("PrintAllSizeBig", value);
        editor.apply();
    }

    public void setPrintNameFontSize(int value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("PrintNAMEFontSize", value);
        editor.apply();
    }

    /**
     * Ware-name size, separate from the name size above; the lowercase "warename" in the key must
     * stay as it is.
     */
    public int getPrintWareNameFontSize() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("PrintwarenameFontSize", 2);
    }

    public void setPrintWareNameFontSize(int value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("PrintwarenameFontSize", value);
        editor.apply();
    }

    /**
     * Pay-style display int under "ShowPayStyle", 0 by default.
     */
    public int getShowPayStyle() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("ShowPayStyle", 0);
    }

    public void setShowPayStyle(int value) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("ShowPayStyle", value);
        editor.apply();
    }

    /**
     * onCreate calls this with false on each launch; other code can set it true later in the run.
     */
    public void setIsCancle(boolean b) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("iscancle", b);
        editor.apply();
    }

    /**
     * The default of true applies only while the key is absent, which onCreate's reset prevents
     * once it has run.
     */
    public boolean getIsCancle() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("iscancle", true);
    }

    /**
     * The preference key is the literal "0", not a descriptive name; getShowStyle must use the
     * same key.
     */
    public void setShowStyle(String strShowStyle) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("0", strShowStyle);
        editor.apply();
    }

    /**
     * Returns the String "2" when unset; the value is text, not an int.
     */
    public String getShowStyle() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("0", "2");
    }

    /**
     * onCreate reads this once to seed NetworkUtils.srvUrl, so a value changed by another route
     * after startup reaches NetworkUtils only through setServIP.
     */
    public String getServIP() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("websrvip", "10.0.0.2");
    }

    /**
     * The only setter here that also updates NetworkUtils.srvUrl, so requests made after this call
     * use the new value without a restart.
     */
    public void setServIP(String srvUrl) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("websrvip", srvUrl);
        editor.apply();
        NetworkUtils.srvUrl = srvUrl;
    }

    /**
     * The port is kept as text, default "80"; callers must parse it to use it as a number.
     */
    public String getPortNum() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("websrvport", "80");
    }

    /**
     * Stores the port only; NetworkUtils is not updated by this setter.
     */
    public void setPortNum(String PortNum) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("websrvport", PortNum);
        editor.apply();

    }

    /**
     * Server path and file name have their own keys and defaults.
     */
    public String getServPath() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("websrvpath", "wsandroid");
    }

    public void setServPath(String ServPath) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("websrvpath", ServPath);
        editor.apply();
    }

    public String getSrvName() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("websrvfile", "service1.asmx");
    }

    public void setSrvName(String srvName) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("websrvfile", srvName);
        editor.apply();
    }

    /**
     * The full service URL is stored on its own key; changing the host, port, path or file through
     * their setters does not rebuild this value.
     */
    public String getSrvUrl() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("websrvurl", "http://www.service.example:80/wsandroid/service1.asmx");
    }

    public void setSrvUrl(String srvUrl) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("websrvurl", srvUrl);
        editor.apply();

    }

    /**
     * Opens the file with mode 0, which equals MODE_PRIVATE, so it reads the same preferences as
     * the other accessors. The int is autoboxed into the Integer return.
     */
    public Integer getSoftMode() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, 0);
        return settings.getInt(SOFTMODE_PARAVALUE, 0);
    }

    /**
     * putInt takes a primitive, so passing null unboxes to a NullPointerException; the Integer and
     * Boolean setters below all have this precondition.
     */
    public void setSoftMode(Integer nSoftWmode) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt(SOFTMODE_PARAVALUE, nSoftWmode);
        editor.apply();
    }

    public Integer getAboutUsInteger() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt(ABOUTUS_PARAVALUE, 0);
    }


    public void setAboutUsInteger(Integer nAboutUs) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt(ABOUTUS_PARAVALUE, nAboutUs);
        editor.apply();
    }

    /**
     * Data-source mode is a String defaulting to "1"; storing null through the setter removes the
     * key and brings that default back.
     */
    public String getDataFromMode() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString(DATAFROMMODE_PARANAME, "1");
    }

    public void setDataFromMode(String nDatafromMode) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString(DATAFROMMODE_PARANAME, nDatafromMode);
        editor.apply();
    }

    /**
     * Bill copies default to 1, not 0, so an unset device prints once.
     */
    public Integer getBillCopiesInteger() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("billcopies", 1);
    }

    public void setBillCopiesInteger(Integer nBillCopies) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("billcopies", nBillCopies);
        editor.apply();
    }

    /**
     * Each store selection keeps its ID and name under separate keys. The ID defaults to 0 and the
     * name to an empty string, and the two are written by separate apply() calls.
     */
    public Integer getLocalStoreID() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("localstoreid", 0);
    }

    public void setLocalStoreID(Integer nLocalID) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("localstoreid", nLocalID);
        editor.apply();
    }

    public String getLocalStoreName() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("localstorename", "");
    }

    public void setLocalStoreName(String strName) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("localstorename", strName);
        editor.apply();
    }

    public Integer getMoveInStoreID() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("moveinstoreid", 0);
    }

    public void setMoveInStoreID(Integer nStoreID) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("moveinstoreid", nStoreID);
        editor.apply();
    }

    public String getMoveInStoreName() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("moveinstorename", "");
    }

    public void setMoveInStoreName(String strName) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("moveinstorename", strName);
        editor.apply();
    }

    /**
     * The "1" variants use their own keys, so the two move-in selections are kept independently.
     */
    public Integer getMoveInStoreID1() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("moveinstoreid1", 0);
    }

    public void setMoveInStoreID1(Integer nStoreID) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("moveinstoreid1", nStoreID);
        editor.apply();
    }

    public String getMoveInStoreName1() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("moveinstorename1", "");
    }

    public void setMoveInStoreName1(String strName) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("moveinstorename1", strName);
        editor.apply();
    }

    /**
     * The main store ID and name follow the same pattern, under "mainstoreid" and "mainstorename".
     */
    public Integer getMainStoreID() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("mainstoreid", 0);
    }

    public void setMainStoreID(Integer nLocalID) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("mainstoreid", nLocalID);
        editor.apply();
    }

    public String getMainStoreName() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("mainstorename", "");
    }

    public void setMainStoreName(String strName) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("mainstorename", strName);
        editor.apply();
    }

    /**
     * The stn store pair and its "1" variant below keep IDs under "stnstoreid" or "stnstoreid1"
     * and names under matching name keys.
     */
    public Integer getStnStoreID() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("stnstoreid", 0);
    }

    public void setStnStoreID(Integer nLocalID) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("stnstoreid", nLocalID);
        editor.apply();
    }

    public String getStnStoreName() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("stnstorename", "");
    }

    public void setStnStoreName(String strName) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("stnstorename", strName);
        editor.apply();
    }

    public Integer getStnStoreID1() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("stnstoreid1", 0);
    }

    public void setStnStoreID1(Integer nLocalID) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("stnstoreid1", nLocalID);
        editor.apply();
    }

    public String getStnStoreName1() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("stnstorename1", "");
    }

    public void setStnStoreName1(String strName) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("stnstorename1", strName);
        editor.apply();
    }

    /**
     * The ID key is "salestoreid" while the name key is "saleorderstorename", so a search for one
     * key will not find the other.
     */
    public Integer getSaleOrderStoreID() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("salestoreid", 0);
    }

    public void setSaleOrderStoreID(Integer nLocalID) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("salestoreid", nLocalID);
        editor.apply();
    }

    public String getSaleOrderStoreName() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("saleorderstorename", "");
    }

    public void setSaleOrderStoreName(String strName) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("saleorderstorename", strName);
        editor.apply();
    }

    /**
     * The second sale-order store uses "salestoreid1" and "saleorderstorename1".
     */
    public Integer getSaleOrderStoreID1() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("salestoreid1", 0);
    }

    public void setSaleOrderStoreID1(Integer nLocalID) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("salestoreid1", nLocalID);
        editor.apply();
    }

    public String getSaleOrderStoreName1() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("saleorderstorename1", "");
    }

    public void setSaleOrderStoreName1(String strName) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("saleorderstorename1", strName);
        editor.apply();
    }

    /**
     * Buyer ID defaults to 0 and buyer name to an empty string.
     */
    public Integer getBuyerID() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("buyerid", 0);
    }

    public void setBuyerID(Integer nBuyerID) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("buyerid", nBuyerID);
        editor.apply();
    }

    public String getBuyerName() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("buyername", "");
    }

    public void setBuyerName(String strBuyerName) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("buyername", strBuyerName);
        editor.apply();
    }

    /**
     * Operator accessors use the keys "userid", "username" and "usercode", not names built from
     * "operator".
     */
    public Integer getOperatorID() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("userid", 0);
    }

    public void setOperatorID(Integer nUserID) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("userid", nUserID);
        editor.apply();
    }

    public String getOperatorName() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("username", "");
    }

    public void setOperatorName(String strUserName) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("username", strUserName);
        editor.apply();
    }

    public String getOperatorCode() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("usercode", "");
    }

    public void setOperatorCode(String strUserCode) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("usercode", strUserCode);
        editor.apply();
    }

    /**
     * Terminal number is text, empty by default.
     */
    public String getTerminalNo() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("terminalno", "");
    }

    public void setTerminalNo(String strTerminalNo) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("terminalno", strTerminalNo);
        editor.apply();
    }

    /**
     * Flow number int under "flowno"; nothing here increments it, so callers must read, change and
     * store it themselves.
     */
    public Integer getFlowNo() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("flowno", 0);
    }

    public void setFlowNo(Integer nFlowNo) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("flowno", nFlowNo);
        editor.apply();
    }

    /**
     * The two header lines and two footer lines are independent keys, each empty until set.
     */
    public String getHeader1() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("header1", "");
    }

    public void setHeader1(String strHeader) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("header1", strHeader);
        editor.apply();
    }

    public String getHeader2() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("header2", "");
    }

    public void setHeader2(String strHeader) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("header2", strHeader);
        editor.apply();
    }

    public String getFooter1() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("footer1", "");
    }

    public void setFooter1(String strFooter) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("footer1", strFooter);
        editor.apply();
    }

    public String getFooter2() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("footer2", "");
    }

    public void setFooter2(String strFooter) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("footer2", strFooter);
        editor.apply();
    }

    /**
     * Returned as a boxed Boolean from a primitive default of false.
     */
    public Boolean getIsPrintBill() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("isPrintBill", false);
    }

    public void setIsPrintBill(Boolean bIsPrint) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("isPrintBill", bIsPrint);
        editor.apply();
    }

    /**
     * Receive-money flag under "isRcvMoney"; key case must match the setter.
     */
    public Boolean getIsRcvMoney() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("isRcvMoney", false);
    }

    public void setIsRcvMoney(Boolean bRcvMoney) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("isRcvMoney", bRcvMoney);
        editor.apply();
    }

    /**
     * Opens the file with mode 0, the same as MODE_PRIVATE; false until setTerminalIsChecked
     * stores a value.
     */
    public Boolean getTerminalIsChecked() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, 0);
        return settings.getBoolean("terminalchecked", false);
    }

    public void setTerminalIsChecked(Boolean bChecked) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("terminalchecked", bChecked);
        editor.apply();
    }

    /**
     * Cash subject ID int, 0 when unset.
     */
    public void setCashSubjectID(Integer nSubject) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("cashsubjectid", nSubject);
        editor.apply();
    }

    public Integer getCashSubjectID() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("cashsubjectid", 0);
    }

    /**
     * Opens the file with mode 0. When the key is absent, the fixed literal default is returned.
     */
    public String getPdaImei() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, 0);
        return settings.getString("pdaimei", "80040089765");
    }

    public void setPdaImei(String strImei) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("pdaimei", strImei);
        editor.apply();
    }

    /**
     * Defaults to the same literal as getPdaImei, so both methods return equal strings until one
     * is set.
     */
    public String getBluetoothName() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("bluetoothname", "80040089765");
    }

    public void setBluetoothName(String strBleName) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("bluetoothname", strBleName);
        editor.apply();
    }

    /**
     * The getter is spelled getBlueToothAddr while the setter is setBluetoothAddr; both use
     * "bluetoothaddress", which is empty when unset.
     */
    public String getBlueToothAddr() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("bluetoothaddress", "");
    }

    public void setBluetoothAddr(String strBleAddr) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("bluetoothaddress", strBleAddr);
        editor.apply();
    }

    /**
     * The hotline and advert hotline are separate keys, each empty by default.
     */
    public String getHotline() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("hotline", "");
    }

    public void setHotline(String strHotline) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("hotline", strHotline);
        editor.apply();
    }

    public String getAdvertHotline() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("adverthotline", "");
    }

    public void setAdvertHotline(String strAdvertHotline) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("adverthotline", strAdvertHotline);
        editor.apply();
    }

    /**
     * The get-data mode int defaults to 0 under "getdatamode".
     */
    public int getGetDataMode() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("getdatamode", 0);
    }

    public void setGetDataMode(int iMode) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("getdatamode", iMode);
        editor.apply();
    }

    /**
     * Stores a path string only; nothing here checks that the file exists.
     */
    public String getCompanyChopPath() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("companychop", "");
    }

    public void setCompanyChopPath(String strPath) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("companychop", strPath);
        editor.apply();
    }

    /**
     * The modify-price, see-stock and see-self-stock flags each default to false and are
     * independent keys.
     */
    public Boolean getIsModiPrice() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("modiprice", false);
    }

    public void setIsModiPrice(Boolean bModiPrice) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("modiprice", bModiPrice);
        editor.apply();
    }

    public Boolean getIsSeeStock() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("seestock", false);
    }

    public void setIsSeeStock(Boolean bSeeStock) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("seestock", bSeeStock);
        editor.apply();
    }

    public Boolean getIsSeeSelfStock() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("seeselfstock", false);
    }

    public void setIsSeeSelfStock(Boolean bSeeSelfStock) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("seeselfstock", bSeeSelfStock);
        editor.apply();
    }

    /**
     * The program version string is empty until setProgVer stores one.
     */
    public String getProgVer() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("progver", "");
    }

    public void setProgVer(String strProgVer) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("progver", strProgVer);
        editor.apply();
    }

    /**
     * Paper width includes its unit in the text, default "58mm", so comparisons must include the
     * suffix.
     */
    public String getPaperWidth() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("paperwidth", "58mm");
    }

    public void setPaperWidth(String strPaperWidth) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("paperwidth", strPaperWidth);
        editor.apply();
    }

    /**
     * Print-price mode is a fixed label by default; comparisons must use the same literal.
     */
    public String getPrintPriceMode() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("printprice", "小单位售价");
    }

    public void setPrintPriceMode(String strPrintPriceMode) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("printprice", strPrintPriceMode);
        editor.apply();
    }

    /**
     * Run-paper flag, false by default.
     */
    public Boolean getIsRunPaper() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("runpaper", false);
    }

    public void setIsRunPaper(Boolean bRunPaper) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("runpaper", bRunPaper);
        editor.apply();
    }

    /**
     * Barcode and available-days printing both default to true.
     */
    public Boolean getIsPrintBarcode() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("printbarcode", true);
    }

    public void setIsPrintBarcode(Boolean bIsPrint) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("printbarcode", bIsPrint);
        editor.apply();
    }

    public Boolean getIsPrintAvailableDays() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("printavailabledays", true);
    }

    public void setIsPrintAvailableDays(Boolean bIsPrint) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("printavailabledays", bIsPrint);
        editor.apply();
    }

    /**
     * Vehicle lines are kept as one string; any list structure inside it is up to the callers.
     */
    public String getVehicleLines() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("vehiclelines", "");
    }

    public void setVehicleLines(String strLines) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("vehiclelines", strLines);
        editor.apply();
    }

    /**
     * Defaults to true, so local settings are editable until something turns this off.
     */
    public Boolean getIsModiLocalPara() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("modifylocalpara", true);
    }

    public void setIsModiLocalPara(Boolean bModiPara) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("modifylocalpara", bModiPara);

        editor.apply();
    }


    /**
     * Buyer type is a label string with a fixed default returned by getBuyerType.
     */
    public void setBuyerType(String strBuyerType) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("buyertype", strBuyerType);
        editor.apply();
    }

    public String getBuyerType() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("buyertype", "业务员");
    }

    /**
     * Photo-capture type is a label string; the default is returned while unset.
     */
    public void setTakePhotoType(String strTakePhotoType) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("takephototype", strTakePhotoType);
        editor.apply();
    }

    public String getTakePhotoType() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("takephototype", "系统相机");
    }

    /**
     * Ware edit type int; the default is 2, not 0.
     */
    public void setEditWareType(int iWareType) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putInt("editwaretype", iWareType);
        editor.apply();
    }

    public int getEditWareType() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getInt("editwaretype", 2);
    }

    /**
     * Once stored, this date is returned by getCurrDate on every later call, even after the day
     * changes.
     */
    public void setCurrDate(String strDate) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putString("mydate", strDate);
        editor.apply();
    }

    public String getCurrDate() {
        // Built on each call with the device's default locale and time zone in yyyy-MM-dd form. It
        // is used only as the fallback when "mydate" is absent.
        String strDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));

        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getString("mydate", strDate);
    }

    /**
     * 替换系统字体
     *
     * @param context  上下文本
     * @param fontPath 字体路径
     */
    public void replaceSystemDefaultFont(Context context, String fontPath) {

        // A failure while creating the typeface is not caught here and would leave onCreate by
        // exception.
        Typeface regular = createTypeface(context, fontPath);
        // All four static Typeface fields receive the same object, so every family name resolves
        // to the bundled font; the order of these calls does not matter.
        replaceTypefaceField("MONOSPACE", regular);
        replaceTypefaceField("DEFAULT", regular);
        replaceTypefaceField("SERIF", regular);
        replaceTypefaceField("SANS_SERIF", regular);
    }

    /**
     * 从assets中的字体文件创建字体
     */
    private Typeface createTypeface(Context context, String assetsFont) {
        return Typeface.createFromAsset(context.getAssets(), assetsFont);
    }

    /**
     * 通过反射机制，设置系统默认字体
     */
    private void replaceTypefaceField(String fieldName, Object value) {
        try {
            // getDeclaredField looks the name up on Typeface itself. A name the platform does not
            // declare raises NoSuchFieldException, which is only printed, and the rest of the
            // fields are still tried.
            Field defaultField = Typeface.class.getDeclaredField(fieldName);
            // setAccessible is called before set so that the reflective write is allowed past the
            // field's access modifier.
            defaultField.setAccessible(true);
            // The receiver is null because these are static fields; the new value is seen by later
            // lookups of that field.
            defaultField.set(null, value);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Server-date flag, false when unset.
     */
    public void setIsGetServerDate(boolean bYesNo) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("getserverdate", bYesNo);
        editor.apply();
    }

    public boolean IsGetServerDate() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("getserverdate", false);
    }

    /**
     * Print-collect flag under "printcollect", false when unset.
     */
    public void setIsPrintCollect(boolean bYesNo) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("printcollect", bYesNo);
        editor.apply();
    }

    public boolean IsPrintCollect() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("printcollect", false);
    }

    /**
     * Copies the bundled mobilePos.db asset into the databases directory only when the target file
     * is absent. An existing file is never overwritten, so a changed asset does not reach a device
     * that already has the file. onCreate may start two copies at once: they run one at a time, so
     * the second finds the whole file.
     */
    private synchronized void copySltDB() throws Exception {
        InputStream is;
        OutputStream os;
        File file = new File("/data/data/com.hctest.androidversion/databases/mobilePos.db");
        File file1 = new File("/data/data/com.hctest.androidversion/databases");
        // mkdirs' result is not checked; if the directory cannot be made, creating the output
        // stream below throws instead.
        if (!file1.exists()) {
            file1.mkdirs();
        }

        if (!file.exists()) {
            // The temp file sits in the same directory as the target, so renameTo moves it within
            // one filesystem, and readers never open a half-written mobilePos.db.
            File tmp = new File(file1, "mobilePos.db.tmp");
            is = getAssets().open("mobilePos.db");
            os = null;
            try {
            os = new FileOutputStream(tmp);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop. Example: a 2500-byte asset is
            // copied as 1024, 1024 and 452 bytes.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            // The stream is flushed and closed before the rename so every byte is written. Setting
            // os to null stops the finally block from closing it a second time.
            os.flush();
            os.close();
            os = null;
            // renameTo reports failure by returning false instead of throwing, so the failure is
            // turned into an exception here for the caller's catch.
            if (!tmp.renameTo(file)) {
                throw new IOException("rename failed");
            }
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ignored) {
                    }
                }
                is.close();
                // After a successful rename the temp file no longer exists and delete just returns
                // false. After any failure it removes the partial copy, so a later call starts
                // fresh.
                tmp.delete();
            }
        }
    }

    /**
     * Add-gift defaults to true; add-return-product, below, defaults to false.
     */
    public void setIsAddGift(boolean bYesNo) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("isaddgift", bYesNo);
        editor.apply();
    }

    public boolean isAddGift() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("isaddgift", true);
    }

    public void setIsAddRtnProduct(boolean bYesNo) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("isaddrtnproduct", bYesNo);
        editor.apply();
    }

    public boolean isAddRtnProduct() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("isaddrtnproduct", false);
    }

    /**
     * The sale-order flag defaults to true; its getter is named isIsSaleOrder.
     */
    public void setIsSaleOrder(boolean bYesNo) {
        SharedPreferences.Editor editor = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE).edit();
        editor.putBoolean("issaleorder", bYesNo);
        editor.apply();
    }

    public boolean isIsSaleOrder() {
        SharedPreferences settings = getSharedPreferences(PARAVALUES_FILENAME, MODE_PRIVATE);
        return settings.getBoolean("issaleorder", true);
    }
}
