/*
 * Drives the login screen in two modes held in the shared application object: standalone mode 1,
 * and server mode 0, which reads its server settings from the "config" preferences. onCreate
 * resets shared flags and starts loadParas, which loads settings on a pool thread and then binds
 * the views on the UI thread. A login tap runs okclick, then the permission callback, onload,
 * checkParas, and finally loginThread on a pool thread. loginThread posts a result code to
 * handler, which on the UI thread saves credentials, checks the last sync time and either finishes
 * or starts a data sync first. Progress is shared through publicValues, the "config" keys
 * lastdowntime, usercode, userpsd and issavepsd, and the clickAble and dataSyncMark fields.
 */
package com.midalor.androidversion;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.activity.ServerParaActivity;
import com.midalor.androidversion.activity.Setting3Activity;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.MobileInfoUtil;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.PermissionUtils;
import com.midalor.androidversion.utils.SPUtil;
import com.midalor.androidversion.utils.SaveCtmData;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.midalor.androidversion.utils.downloadData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoginActivity extends Activity {

    private CheckBox saveParaBox, dataSyncBox;
    private EditText userEditText, pwdEditText;
    private TextView tvPersion, paraTextView, trialVerTextView;
    private Button okButton, regUserButton;
    /**
     * Application-wide state; every successful login path writes the operator id, code, name and
     * vehicle lines here before posting its result code.
     */
    private CrashApplication publicValues; // 公共变量的实例
    /**
     * Opened in onCreate and released through DatabaseManager.closeDatabase in onDestroy; the
     * local login queries go through pubUtils instead.
     */
    private SQLiteDatabase db; // 数据库连接
    private ProgressDialog pd;
    private LinearLayout regUserLinearLayout, llLoginLogoLayout;
    private RelativeLayout setParaLayout;
    /**
     * Stays empty when READ_PHONE_STATE is not granted on SDK 28 or lower; loginThread sends it to
     * httpConn.getRegInfo.
     */
    private String imei = "";
    /**
     * In standalone mode this comes from the "userregistered" preference. It becomes true after a
     * registration result or after case 0 saves the preferences, and it decides whether the
     * free-registration row is shown.
     */
    private boolean userIsRegistered;
    /**
     * Request codes 0 and 1 for startActivityForResult; onActivityResult tells the registration
     * result apart from the settings-password result with them.
     */
    private Integer REGNEWUSER_FLAG = 0, SETPARA_FLAG = 1;
    // 用于activityForResult函数
    private Boolean dataSyncMark = true;
    /**
     * Password used to prefill pwdEditText, taken from "userpsd" in loadParas or from the
     * registration result.
     */
    private String userPsd;
    /**
     * Mirrors the "issavepsd" preference: 0 means the save-password box is checked, 1 means it is
     * not.
     */
    private int savePsdInt;
    /**
     * Bound in onCreate to the "localtmpmemo" preference file, separate from "config".
     */
    private SharedPreferences sharedPreferences;
    /**
     * Set to false by okclick while a login is running; failure paths set it back to true. Case
     * 1000 reads false as a login waiting on the sync and finishes the screen once the sync
     * completes.
     */
    private Boolean clickAble = true;
    /**
     * Kept so the subscriber in settestclick can unsubscribe itself after its single result.
     */
    Subscription subscribe;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // pd is only created in onload, so a sync message that arrives before any login
                // finds it null; the empty catch absorbs that. The dialog is dismissed before any
                // branch runs.
                if (!isFinishing() && pd.isShowing()) {
                    pd.cancel();
                }
            } catch (Exception e) {
            }
            switch (msg.what) {
                // Server login succeeded. loginThread has already saved usercode and userpsd; this
                // branch also records userregistered the first time.
                case 0:
                    // 登录成功
                    // 保存参数到配置中，包括保存密码或不保存密码
                    if (!userIsRegistered) { // 如果用户没有注册，则保存（考虑手机试用的情形）
                        SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The issavepsd value written here (0 saves, 1 does not) is what loadParas
                        // reads back into savePsdInt on the next start.
                        if (saveParaBox.isChecked()) { // 保存密码
                            editor.putBoolean("userregistered", true);
                            editor.putString("usercode", userEditText.getText().toString());
                            editor.putString("userpsd", pwdEditText.getText() != null ? pwdEditText.getText()
                                    .toString() : "");
                            editor.putInt("issavepsd", 0);
                        } else { // 不保存密码
                            editor.putBoolean("userregistered", true);
                            editor.putString("usercode", userEditText.getText().toString());
                            editor.putString("userpsd", "");
                            editor.putInt("issavepsd", 1);
                        }
                        editor.apply();
                        userIsRegistered = true;
                    }
                    // 判断数据同步的状态,true,本日已做过;false,本日未做过;
                    if (checkLastDowntime(getApplicationContext())){ //已做过
                        pubUtils.isSign(LoginActivity.this);
                        finish();
                    }
                    break;
                case 1:
                    // Wrong password: focus returns to the password field and login is allowed
                    // again.
                    Toast.makeText(getApplicationContext(), "用户名或密码错误！", Toast.LENGTH_SHORT).show();
                    pwdEditText.requestFocus();
                    clickAble = true;
                    break;
                // Code 21 means the registration lookup failed; 22 (ping failed) and 23 (no
                // connection) both try the offline fallback with isConectFail false.
                case 21:
                    noIntent(true);
                    break;
                case 22:
                    noIntent(false);
                    break;
                case 23:
                    noIntent(false);
                    break;
                case 31:
                    // The operator who logged in does not match the configured buyer; login is
                    // refused and can be retried.
                    clickAble = true;
                    Toast.makeText(getApplicationContext(),
                            "登录账号(" + publicValues.getOperatorName() + ")与所设业务员(" + publicValues.getBuyerName() + ")不符",
                            Toast.LENGTH_LONG).show();
                    break;
                case 33:
                    clickAble = true;
                    ToastUtil.showShort(LoginActivity.this, "该用户没有登陆权限,请配置用户权限");
                    break;
                // Offline login succeeded. Unlike case 0, no sync-date check is made here.
                case 101:
                    pubUtils.isSign(LoginActivity.this);
                    finish();
                    break;
                // Ignored, apart from the dialog dismissal above.
                case 999:
                    break;
                case 1000:// 数据下载完成
                    dataSyncMark = true;
                    // Written as "yyyy-MM-dd HH:mm:ss", the same pattern every sync-date check in
                    // this class parses back with.
                    SharedPreferences.Editor ed = getSharedPreferences("config", MODE_PRIVATE).edit();
                    ed.putString("lastdowntime", pubUtils.getCurrTime("yyyy-MM-dd HH:mm:ss").trim());
                    ed.apply();
                    SPUtil.remove(getApplicationContext(), "cbuyername");
                    Toast.makeText(LoginActivity.this, "数据下载完成", Toast.LENGTH_SHORT).show();
                    // With clickAble true, no login is waiting (for example a sync started from
                    // onResume), so the screen stays open.
                    if (!clickAble) {
                        pubUtils.isSign(LoginActivity.this);
                        finish();
                    }
                    break;
                case 1004: //数据同步中断
                    // The next onload sees dataSyncMark false, so checkParas restarts the sync
                    // instead of logging in.
                    dataSyncMark = false;
                    clickAble = true;
                    break;
                // Reached by codes 10, 11 and 12 (cash subject or parameter download failed) and
                // by any other unknown code.
                default:
                    clickAble = true;
                    Toast.makeText(getApplicationContext(), "获取参数失败！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        // Offline fallback, called inside handleMessage, so its local queries run on the main
        // thread. No recorded sync time, or isConectFail true, only shows a toast. A sync more
        // than a day old is refused. Otherwise the typed credentials are checked against the local
        // tables, and 1, 31, 10, 11 or 101 is posted back to this same handler.
        private void noIntent(boolean isConectFail) {
            // 因网络原因不能联网（如密码改变），则用打开时间和用户编码，
            // 查库，看本地能否登陆。 如果本地不能登陆，则提示需联网（即密码问题不能解决）。
            android.os.Message msg = handler.obtainMessage();
            String lastDownTime = getSharedPreferences("config", Context.MODE_PRIVATE).getString(
                    "lastdowntime", "");
            if ("".equals(lastDownTime)) {
                clickAble = true;
                if (isConectFail) {
                    ToastUtil.showShort(LoginActivity.this, "获取注册信息失败!");
                } else {
                    Toast.makeText(getApplicationContext(), "网络信号不好，连接服务器失败！", Toast.LENGTH_SHORT).show();
                }
            } else {
                // 判断是否当日已做过数据同步？
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                Date d1 = null;
                // Starts at 2, so an unparsable lastdowntime counts as stale and offline login is
                // refused.
                int daysnumer = 2;
                try {
                    d1 = df.parse(lastDownTime);
                    daysnumer = pubUtils.daysBetween(d1, new Date());
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                if (isConectFail) {
                    clickAble = true;
                    ToastUtil.showShort(LoginActivity.this, "获取注册信息失败!");
                    return;
                }
                if (daysnumer >= 1) {// 距上次下载数据已经超过1天，（即离线登录不能解决）
                    clickAble = true;
                    ToastUtil.showShort(LoginActivity.this, "网络不好，获取注册信息失败!");
                } else {
                    // 检查用户名和密码
                    String userName = userEditText.getText().toString().trim();
                    String userPsd = pwdEditText.getText().toString().trim();
                    // Looks up the PeopleInfo id by code and the posusers password joined on that
                    // id; the password is compared with the trimmed input.
                    final int id = pubUtils.sltGetFieldAsInteger(LoginActivity.this, "PeopleInfo",
                            "id", "code = ?", new String[]{userName});
                    String password = pubUtils.sltGetFieldAsString(LoginActivity.this, "posusers",
                            "password", "userid = (select id from PeopleInfo where code = ?)", new String[]{userName});

                    if (userPsd.equals(password)) {
                        // 用户ID
                        String userID = id + "";
                        // 获取用户名
                        String userName2 = pubUtils.sltGetFieldAsString(LoginActivity.this, "PeopleInfo", "name",
                                "code = ?", new String[]{userName});

                        // 获取用户业务线（权限）
                        String userVehicleLines = pubUtils.sltGetFieldAsString1(LoginActivity.this, "posusers",
                                "vehiclelines", "userid = (select id from PeopleInfo where code = ?)",
                                new String[]{userName});

                        // pubUtils.getInt converts the id string that was built from the int just
                        // above.
                        publicValues.setOperatorID(pubUtils.getInt(userID));
                        publicValues.setOperatorCode(userName);
                        publicValues.setOperatorName(userName2);
                        publicValues.setVehicleLines(userVehicleLines);

                        // 保存用户名密码到共享参数
                        SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        if (saveParaBox.isChecked()) {// 保存密码
                            editor.putString("usercode", publicValues.getOperatorCode());
                            editor.putString("userpsd", password);
                            editor.putInt("issavepsd", 0);
                        } else {// 不保存密码
                            editor.putString("usercode", publicValues.getOperatorCode());
                            editor.putString("userpsd", "");
                            editor.putInt("issavepsd", 1);
                        }
                        editor.apply();

                        // 获取默认收款科目并转换成数字型
                        final String cashSubjectID = pubUtils.sltGetFieldAsInteger(LoginActivity.this,
                                "PayRcvMode", "ifnull(subjectid,0)", "id = ?", new String[]{"6"}) + "";
                        if (!cashSubjectID.equals("0")) {
                            try {
                                publicValues.setCashSubjectID(Integer.parseInt(cashSubjectID));
                                msg.what = 101;
                            } catch (Exception ex) {
                                msg.what = 11;
                            }
                        } else {
                            msg.what = 10;
                        }

                        // 判断是否允许调价
                        publicValues.setIsModiPrice(pubUtils.isGetData(LoginActivity.this, publicValues, 890));
                        // 获得是否允许查看店面库存并做相关设置
                        String isSeeStockDm = pubUtils.sltGetFieldAsString(LoginActivity.this, "normalparasetup",
                                "paravalue", "code ='612'", null);
                        // A paravalue of exactly "0" turns the flag on; any other value turns it
                        // off.
                        publicValues.setIsSeeStock(isSeeStockDm.equals("0"));
                        // 获得是否允许查看自己库存
                        String isSeeSelfStockDm = pubUtils.sltGetFieldAsString(LoginActivity.this, "normalparasetup", "paravalue", "code ='614'", null);
                        publicValues.setIsSeeSelfStock(isSeeSelfStockDm.equals("0"));
                        // 程序版本
                        String s = pubUtils.sltGetFieldAsString(LoginActivity.this, "normalparasetup", "paravalue", "code ='XXA'", null);
                        publicValues.setProgVer(s);
                        // Outside standalone mode, an operator who differs from the configured
                        // buyer replaces the success code with 31.
                        if (publicValues.getSoftMode() != 1) {
                            if (!publicValues.getBuyerID().equals(publicValues.getOperatorID())) {
                                msg.what = 31;
                            }
                        }
                        handler.sendMessage(msg);
                    } else { // 密码错误
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    };
    /**
     * Used at startup only to request permissions; its grant callback has no work.
     */
    private PermissionUtils.PermissionGrant Permission = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {

        }
    };
    /**
     * Login path: a grant reported with request code 100 continues to onload, and any other code
     * is ignored.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 100:
                    onload();
                    break;
            }
        }
    };

    @Override
    @SuppressLint("HardwareIds")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login2);
        MobileApplication.getInstance().addActivity(this);// Activity添加到管理器中，用以关闭Activity

        // 公共变量的实例化
        publicValues = (CrashApplication) getApplication();
        // With mode set to 1 here, the mode checks later in this method take their standalone
        // branches.
        publicValues.setSoftMode(1);
        publicValues.setAboutUsInteger(0);
        publicValues.setLeaveShop(false);
        publicValues.setIsModiLocalPara(false);
        // onResume starts a resync when any of these three flags is set, so they begin cleared.
        publicValues.setIsUrlChange(false);
        publicValues.setIsLocalChange(false);
        publicValues.setGetDataMode(1);

        // 获取设备信息
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // !!!此操作需要添加：READ_PHONE_STATE权限
        if (Build.VERSION.SDK_INT > 28) {
            imei = MobileInfoUtil.getIMEI(this);
        } else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED) {
                imei = telephonyManager.getDeviceId();
            }
        }
        publicValues.setPdaImei(imei);
        SaveCtmData.clearCtmData(this);
        // 加载保存的参数
        loadParas();
        // 打开数据库
        db = DatabaseManager.getInstance().openDatabase();

        sharedPreferences = getSharedPreferences("localtmpmemo", MODE_PRIVATE);
        // 电话回访、版本信息
        tvPersion = (TextView) findViewById(R.id.tvVision);
        // The version name is read on a pool thread, and the TextView is updated back on the UI
        // thread.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final String verName = "V" + pubUtils.getAppVersionName(getApplicationContext()) + "(20191217)";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvPersion.setText(verName);
                    }
                });
            }
        });
        setParaLayout = (RelativeLayout) findViewById(R.id.rlSetPara);
        llLoginLogoLayout = (LinearLayout) findViewById(R.id.llLoginLogo);
        // aboutUsInteger was just set to 0, so the first logo is the one used here.
        if (publicValues.getAboutUsInteger() == 0) {
            llLoginLogoLayout.setBackgroundResource(R.drawable.logoa);
        } else {
            llLoginLogoLayout.setBackgroundResource(R.drawable.logoa1);
        }
        trialVerTextView = (TextView) findViewById(R.id.tvTrialVer);
        if (publicValues.getSoftMode() == 1) {// 手机应用模式
            setParaLayout.setVisibility(LinearLayout.GONE);/** 设置手机应用模式不显示 设置参数 */
            trialVerTextView.setVisibility(LinearLayout.VISIBLE);
        } else {// 服务器应用模式
            setParaLayout.setVisibility(LinearLayout.VISIBLE);
            trialVerTextView.setVisibility(LinearLayout.GONE);
        }
        regUserLinearLayout = (LinearLayout) findViewById(R.id.llRegUser);
        if (publicValues.getAboutUsInteger() == 0) {
            publicValues.setAdvertHotline("售前热线：4000-123-456");
            publicValues.setHotline("4000123456");
        } else {
            publicValues.setAdvertHotline("售前热线：4000-123-456");
            publicValues.setHotline("4000123456");
        }
        // Html.fromHtml with a <u> tag underlines the text so it reads as a tappable link.
        trialVerTextView.setText(Html.fromHtml("<u>" + publicValues.getAdvertHotline() + "</u>")); // 设置下划线
        trialVerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Places the call directly with ACTION_CALL, and only in standalone mode.
                if (publicValues.getSoftMode() == 1) {// 手机应用模式
                    Intent tel = new Intent("android.intent.action.CALL", Uri.parse("tel:" + publicValues.getHotline()));
                    startActivity(tel);
                }
            }
        });
        try {
            // The "FRIST" file holds a "FIRST" key that defaults to true. On first run the
            // registration screen opens, and dataSync clears the flag later. Any exception falls
            // back to the permission request.
            SharedPreferences pf = getSharedPreferences("FRIST", MODE_PRIVATE);
            if (pf.getBoolean("FIRST", true)) {  //第一次
                startActivityForResult(new Intent(this, UserRegisterActivity.class), REGNEWUSER_FLAG);
            } else {
                PermissionUtils.requestMultiPermissions(LoginActivity.this, Permission);
            }
        }catch (Exception e){
            PermissionUtils.requestMultiPermissions(LoginActivity.this, Permission);
        }

    }

    /**
     * Clears the first-run flag, marks the sync as good, then hands the download to downloadData
     * with this activity's handler. Completion comes back as 1000 and interruption as 1004.
     */
    private void dataSync(){
        SharedPreferences pf = getSharedPreferences("FRIST", MODE_PRIVATE);
        if(pf.getBoolean("FIRST", true)){  //第一次
            pf.edit().putBoolean("FIRST",false).apply();
        }
        // Set before the download starts; case 1004 turns it back to false if the download stops.
        dataSyncMark = true;
        downloadData.dataSync(this, publicValues,false,false, handler);
    }

    /**
     * A null data Intent, such as a cancelled child activity, is ignored. A registration result
     * fills in the fields, marks the user registered, checks save-password and logs in at once. A
     * settings-password result of "OK" opens the settings screen with the "login" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 判断是否有返回值
        if (data != null) {
            if (requestCode == REGNEWUSER_FLAG) {// 注册信息
                publicValues.setOperatorCode(data.getStringExtra("operatorcode")); // 操作员代码
                userPsd = data.getStringExtra("operatorpsd");
                userEditText.setText(publicValues.getOperatorCode());
                pwdEditText.setText(userPsd);
                userIsRegistered = true;
                saveParaBox.setChecked(true);
                okButton.setText("登录");
                // okclick does not read its view argument, so passing null starts the normal login
                // flow.
                okclick(null);
            }
            else if (requestCode == SETPARA_FLAG) {
                if ("OK".equals(data.getStringExtra("result"))) {
                    Intent it = new Intent();
                    it.setClass(this, Setting3Activity.class);
                    it.putExtra("login", true);
                    startActivity(it);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode,data);
    }

    // 登录
    public void okclick(View view) {
        // Marks a login as pending; case 1000 relies on this to finish the screen after a sync.
        clickAble = false;
        // Login continues only through mPermissionGrant, which calls onload when it reports
        // request code 100.
        PermissionUtils.requestMultiPermissions(LoginActivity.this, mPermissionGrant);

    }

    //检测站点
    public void settestclick(View view){
        // On an IO thread, asks the server for normalparasetup code '021'. It counts as success
        // only if the reply is exactly "021", and any exception maps to false. On failure,
        // ServerParaActivity opens with type 2 in standalone mode and 1 otherwise.
        subscribe = Observable.just(publicValues.getSrvUrl())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        String result = httpConn.getHttpString("getFieldAsString", "SELECT code FROM NormalparaSetup where code='021'", s);
                        return result.equals("021");
                    }
                })
                .onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        return false;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean b) {
                        if (b){
                            ToastUtil.showShort(LoginActivity.this, "测试成功");
                        }else {
                            ToastUtil.showShort(LoginActivity.this, "连接服务器失败");
                            startActivity(new Intent(LoginActivity.this, ServerParaActivity.class).putExtra("type", publicValues.getSoftMode() == 1 ? 2 : 1));
                        }
                        try {
                            // The subscription ends itself after its one result; the empty catch
                            // absorbs the case where subscribe is not yet assigned.
                            subscribe.unsubscribe();
                        }catch (Exception e){
                        }
                    }
                });
    }

    /**
     * Runs checkParas first, then either starts loginThread behind a non-cancelable progress
     * dialog or sends the user to registration.
     */
    public void onload(){
        boolean result2=checkParas();//提前检查
        if (!result2){
            clickAble=true;
            return;
        }
        // 单机模式下未注册且未输入用户名时，转到注册界面
        boolean isOfflineLogin = publicValues.getSoftMode() == 1 && TextUtils.isEmpty(userEditText.getText().toString()) && !userIsRegistered;
        if (!isOfflineLogin) {
            pd = new ProgressDialog(this);
            pd.setTitle("登录");
            pd.setMessage("正在登录服务器，请稍后...");
            pd.setCancelable(false);
            pd.show();
            // 登录线程
            ThreadPoolManager.getInstance().execute(new loginThread());
        } else {
            clickAble = true;
            startActivityForResult(new Intent(this, UserRegisterActivity.class), REGNEWUSER_FLAG);

        }
    }
    // 试用版本免费注册
    public void reguserclick(View view) {
        // Same condition as in onload; in any other state the button does nothing.
        boolean isOfflineLogin = publicValues.getSoftMode() == 1 && TextUtils.isEmpty(userEditText.getText().toString()) && !userIsRegistered;
        if (isOfflineLogin) {
            Intent regUserIntent = new Intent(this, UserRegisterActivity.class);
            startActivityForResult(regUserIntent, REGNEWUSER_FLAG);
        }
    }

    // 设置参数
    public void setparaclick(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        String lastDownTime = sharedPreferences.getString("lastdowntime", "");
        // 未下载过数据，可直接进行系统设置；否则，需输入系统设置密码。
        if ("".equals(lastDownTime)) {// 不曾下载过数据
            Intent setParaIntent = new Intent();
            setParaIntent.setClass(this, Setting3Activity.class);
            setParaIntent.putExtra("login", true);
            startActivity(setParaIntent);
        } else {
            Intent setnameIntent = new Intent(this, InputSetParaPwdActivity.class);
            startActivityForResult(setnameIntent, SETPARA_FLAG);
        }
    }

    // 注册
    public void regclick(View view) {
        startActivity(new Intent(this, PhoneRegActivity.class));
    }

    // 加载保存的参数
    private void loadParas() {
        // Fills publicValues on a pool thread, in server mode from "config" and in standalone mode
        // from fixed defaults. It then binds the views and prefills the fields on the UI thread.
        // userPsd and savePsdInt are assigned before that runnable is posted, so the UI sees them.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (publicValues.getSoftMode() == 0) { // 服务器模式
                    SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);

                    publicValues.setServIP(sharedPreferences.getString("websrvip", "www.host-a.example"));
                    publicValues.setPortNum(sharedPreferences.getString("websrvport", "80"));
                    publicValues.setServPath(sharedPreferences.getString("websrvpath", "wsandroid"));
                    publicValues.setSrvName(sharedPreferences.getString("websrvfile", "service1.asmx"));
                    publicValues.setSrvUrl("http://" + publicValues.getServIP() + ":" + publicValues.getPortNum() + "/" + publicValues.getServPath() + "/" + publicValues.getSrvName());
                    publicValues.setDataFromMode("1");
                    publicValues.setBillCopiesInteger(sharedPreferences.getInt("billcopies", 1));
                    publicValues.setLocalStoreID(sharedPreferences.getInt("localstoreid", 0));
                    publicValues.setLocalStoreName(sharedPreferences.getString("localstorename", ""));
                    publicValues.setMainStoreID(sharedPreferences.getInt("mainstoreid", 0));
                    publicValues.setMainStoreName(sharedPreferences.getString("mainstorename", ""));
                    publicValues.setBuyerID(sharedPreferences.getInt("buyerid", 0));
                    publicValues.setBuyerName(sharedPreferences.getString("buyername", ""));
                    publicValues.setOperatorCode(sharedPreferences.getString("usercode", ""));
                    publicValues.setTerminalNo(sharedPreferences.getString("terminalno", ""));
                    publicValues.setFlowNo(1);
                    publicValues.setHeader1(sharedPreferences.getString("header1", ""));
                    publicValues.setHeader2(sharedPreferences.getString("header2", ""));
                    publicValues.setFooter1(sharedPreferences.getString("footer1", ""));
                    publicValues.setFooter2(sharedPreferences.getString("footer2", ""));
                    publicValues.setIsPrintBill(sharedPreferences.getBoolean("isPrintBill", false));
                    publicValues.setTerminalIsChecked(sharedPreferences.getBoolean("terminalchecked", false));
                    // Stored as a "是" or other string: "是", which is also the default, gives true,
                    // and anything else gives false.
                    publicValues.setIsRcvMoney("是".equals(sharedPreferences.getString("isRcvMoney", "是")));
                    publicValues.setBluetoothName(sharedPreferences.getString("bluetoothname", ""));
                    publicValues.setBluetoothAddr(sharedPreferences.getString("bluetoothaddress", ""));
                    userPsd = sharedPreferences.getString("userpsd", "");
                    savePsdInt = sharedPreferences.getInt("issavepsd", 0);
                    // 打印纸张宽度
                    publicValues.setPaperWidth(sharedPreferences.getString("paperwidth", "58mm"));
                    // 打印商品批发价是：大单位售价或者小单位售价
                    publicValues.setPrintPriceMode(sharedPreferences.getString("printprice", "小单位售价"));
                    // 打印条码
                    publicValues.setIsPrintBarcode("是".equals(sharedPreferences.getString("printbarcode", "是")));
                    // 打印可用天数
                    publicValues.setIsPrintAvailableDays("是".equals(sharedPreferences.getString("printavailabledays", "否")));
                    // 登录类型
                    publicValues.setBuyerType(sharedPreferences.getString("buyertype", "业务员"));
                    // 获取商品的单位名称
                    String wareunitString = sharedPreferences.getString("wareunit", "");
                    // wareunit holds three dot-separated names, for example "件.中.个" gives 件, 中 and
                    // 个. The split pattern escapes the dot because split takes a regex. An empty
                    // value leaves all three names empty.
                    String firstWareUnit = "", sndUnit = "", smlUnit = "";
                    if (!TextUtils.isEmpty(wareunitString)) {
                        String[] array = wareunitString.split("\\.");
                        firstWareUnit = array[0];
                        sndUnit = array[1];
                        smlUnit = array[2];
                    }
                    publicValues.setFstWareUnit(firstWareUnit);
                    publicValues.setSndUnit(sndUnit);
                    publicValues.setSmlUnit(smlUnit);
                    publicValues.setIsOnlyScanStyle(sharedPreferences.getBoolean("isOnlyScanStyle", true));
                } else {  // 单机版设为默认值
                    SharedPreferences sharedPreferences = getSharedPreferences("config",
                            Context.MODE_PRIVATE);
                    // An unregistered standalone user gets an empty code, an empty password and
                    // savePsdInt 1, which leaves the save box unchecked.
                    userIsRegistered = sharedPreferences.getBoolean("userregistered", false);
                    if (userIsRegistered) {
                        publicValues.setOperatorCode(sharedPreferences.getString("usercode", ""));
                        userPsd = sharedPreferences.getString("userpsd", "");
                        savePsdInt = sharedPreferences.getInt("issavepsd", 0);
                    } else {
                        publicValues.setOperatorCode("");
                        userPsd = "";
                        savePsdInt = 1;
                    }

                    // Standalone mode uses a fixed server address and fixed store, buyer and
                    // terminal values rather than the "config" entries.
                    publicValues.setServIP("w1.host-b.example");
                    publicValues.setPortNum("80");
                    publicValues.setServPath("wsatest2");
                    publicValues.setSrvName("service1.asmx");
                    publicValues.setSrvUrl("http://" + publicValues.getServIP() + ":" + publicValues.getPortNum() + "/" + publicValues.getServPath() + "/" + publicValues.getSrvName());
                    publicValues.setDataFromMode("1");
                    publicValues.setBillCopiesInteger(1);
                    publicValues.setLocalStoreID(21);
                    publicValues.setLocalStoreName("1号车");
                    publicValues.setMainStoreID(1);
                    publicValues.setMainStoreName("库房");
                    publicValues.setBuyerID(10);
                    publicValues.setBuyerName("李明");
                    publicValues.setTerminalNo("001");
                    publicValues.setStnStoreName("库房");
                    publicValues.setStnStoreID(1);
                    publicValues.setFlowNo(1);
                    publicValues.setHeader1("");
                    publicValues.setHeader2("");
                    publicValues.setFooter1("");
                    publicValues.setFooter2("");
                    publicValues.setIsPrintBill(false);
                    publicValues.setTerminalIsChecked(true);
                    publicValues.setIsRcvMoney(true);
                    publicValues.setBluetoothName("");
                    publicValues.setBluetoothAddr("");
                    // This replaces the savePsdInt chosen above, so the save-password box always
                    // starts checked in standalone mode.
                    savePsdInt = 0;

                    // 打印纸张宽度
                    publicValues.setPaperWidth(sharedPreferences.getString("paperwidth", "58mm"));
                    publicValues.setPrintPriceMode(sharedPreferences.getString("printprice", "小单位售价"));

                    publicValues.setIsPrintBarcode("是".equals(sharedPreferences.getString("printbarcode", "是")));
                    publicValues.setIsPrintAvailableDays("是".equals(sharedPreferences.getString("printavailabledays", "否")));
                    publicValues.setBuyerType("业务员");
                    publicValues.setFstWareUnit("件");
                    publicValues.setSndUnit("中");
                    publicValues.setSmlUnit("个");
                    publicValues.setIsOnlyScanStyle(sharedPreferences.getBoolean("isOnlyScanStyle", true));
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 声明控件对象
                        saveParaBox = (CheckBox) findViewById(R.id.cbSavePwd);
                        dataSyncBox = (CheckBox) findViewById(R.id.cbDataSync);
                        // The sync checkbox always starts unchecked.
                        dataSyncBox.setChecked(false);
                        okButton = (Button) findViewById(R.id.loginButton);
                        regUserButton = (Button) findViewById(R.id.regUserButton);// 试用版本免费注册
                        paraTextView = (TextView) findViewById(R.id.tvSetPara);
                        userEditText = (EditText) findViewById(R.id.userEditText);
                        pwdEditText = (EditText) findViewById(R.id.pwdEditText);
                        pwdEditText.setOnKeyListener(new View.OnKeyListener() {

                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                // Enter only hides the soft keyboard and consumes the key; it does
                                // not start a login.
                                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                    // 获取输入法管理器
                                    InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // 判断输入法管理器激活
                                    if (inputMethodManager.isActive()) {
                                        // 隐藏软件盘
                                        inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                                    }
                                    return true;
                                }
                                return false;
                            }
                        });

                        // 设置是否保存密码
                        if (savePsdInt == 0) {
                            saveParaBox.setChecked(true);
                        } else {
                            saveParaBox.setChecked(false);
                        }
                        userEditText.setText(publicValues.getOperatorCode());
                        pwdEditText.setText(userPsd);
                        // The free-registration row shows only for an unregistered user in
                        // standalone mode.
                        if (publicValues.getSoftMode() == 1) {  // 单机版
                            if (!userIsRegistered) {
                                regUserLinearLayout.setVisibility(LinearLayout.VISIBLE);
                            } else {
                                regUserLinearLayout.setVisibility(LinearLayout.GONE);
                            }
                        } else {
                            regUserLinearLayout.setVisibility(LinearLayout.GONE);
                        }
                    }
                });
            }
        });
    }

    // 登录前，检查保存参数的有效性
    private boolean checkParas() {
        // 检查本机仓库
        if (null == publicValues.getLocalStoreID()) {
            Toast.makeText(this, "还未设置本机仓库，不能登录！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (publicValues.getLocalStoreID() == 0) {
            Toast.makeText(this, "还未设置本机仓库，不能登录！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 检查主仓库
        if (null == publicValues.getMainStoreID()) {
            Toast.makeText(this, "还未设置主仓库，不能登录！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (publicValues.getMainStoreID() == 0) {
            Toast.makeText(this, "还未设置主仓库，不能登录！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 检查操作员身份，是业务员还是配送员?
        if (null == publicValues.getBuyerType()) {
            Toast.makeText(this, "还未设置登录类型，不能登录！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (publicValues.getBuyerType().equals("")) {
            Toast.makeText(this, "还未设置登录类型，不能登录！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 检查终端号
        if (null == publicValues.getTerminalNo()) {
            Toast.makeText(this, "还未设置终端号，不能登录！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if ("".equals(publicValues.getTerminalNo())) {
            Toast.makeText(this, "还未设置终端号，不能登录！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 检查是否已完成下载数据工作?
        if (!dataSyncMark) {
            dataSync();
            return false;
        }
        return true;
    }

    /**
     * 检查数据同步的情况:
     *   true,当日已经进行过数据同步;
     * false,当日未进行过数据同步（此时开始同步）;
     */
    private Boolean checkLastDowntime(Context context) {
        // An empty lastdowntime or one a day or more old starts dataSync and returns false. A gap
        // below 1, including a negative one, returns true. A parse failure shows a toast and
        // returns false without starting a sync.
        try {
            String lastDownTime = getSharedPreferences("config", MODE_PRIVATE).getString("lastdowntime", "");
            if ("".equals(lastDownTime)) {
                dataSync();
                return false;
            } else {
                // 判断是否当日已做过数据同步？
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                Date d1 = df.parse(lastDownTime);
                int daysnumer = pubUtils.daysBetween(d1, new Date());
                if (daysnumer >= 1) {// 距上次下载数据已经超过1天
                    dataSync();
                    return false;
                } else {// 本日已做过数据同步
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(context, "转换末次下载日期错误！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the openDatabase call in onCreate.
        super.onDestroy();
        // 关闭数据库
        DatabaseManager.getInstance().closeDatabase();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Server mode only. If the last sync was exactly 0 days ago and any change flag is set,
        // the flags are cleared and a sync is started on the UI thread. An empty date returns
        // early. An unparsable date keeps 2 days, so no sync starts.
        if (publicValues.getSoftMode() == 0) { // 服务器模式，需要检查上次的同步日期和标志。
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final String lastDownTime = getSharedPreferences("config", MODE_PRIVATE).getString("lastdowntime", "");
                    if (TextUtils.isEmpty(lastDownTime))
                        return;
                    // 判断是否当日已做过数据同步？
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                    int daysnumer = 2;
                    try {
                        Date d1 = df.parse(lastDownTime);
                        daysnumer = pubUtils.daysBetween(d1, new Date());
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    if (daysnumer == 0) {// 当日已做过数据同步
                        boolean isUrlChange = publicValues.isUrlChange();
                        boolean isLocalChange = publicValues.isLocalChange();
                        boolean isModiLocalPara = publicValues.getIsModiLocalPara();
                        if (isUrlChange || isLocalChange || isModiLocalPara) {
                            publicValues.setIsModiLocalPara(false);
                            publicValues.setIsUrlChange(false);
                            publicValues.setIsLocalChange(false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadData.dataSync(LoginActivity.this, publicValues,false,true, handler);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * In standalone mode the result is "OK" straight away and only the server credential query
     * runs. In server mode, a sync less than a day old first allows a local password check.
     * Failing that, the network, the sender mark and the registration are checked before the
     * server credential query. Every path ends by posting one code to handler.
     */
    class loginThread implements Runnable {

        public void run() {
            // One message is shared by all branches; later checks can replace an earlier what
            // before the single send.
            android.os.Message msg = handler.obtainMessage();
            String result;
            if (publicValues.getSoftMode() == 1) {
                result = "OK";
            } else {
                // 网络不好的时候：
                // 先判断：是否有一天没有登录成功过，如果没有，则直接进行本地登录
                // 如果有，先检测是否连通，判断是否能ping通，如网络ok再进行login，否则，不进行登录下面的功能。
                String lastDownTime = getSharedPreferences("config", MODE_PRIVATE).getString("lastdowntime", "");
                if (!TextUtils.isEmpty(lastDownTime)) {
                    // 判断时间
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                    int daysnumer = 2;
                    try {
                        Date d1 = df.parse(lastDownTime);
                        daysnumer = pubUtils.daysBetween(d1, new Date());
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    // A local password mismatch does not fail the login here; control falls
                    // through to the network checks and the server login.
                    if (daysnumer < 1) {    //一天内登陆成功过,则可以在本地登陆
                        // 检查用户名和密码
                        String userName = userEditText.getText().toString().trim();
                        String userPsd = pwdEditText.getText().toString().trim();
                        final int id = pubUtils.sltGetFieldAsInteger(LoginActivity.this, "PeopleInfo",
                                "id", "code = ?", new String[]{userName});
                        String password = pubUtils.sltGetFieldAsString(LoginActivity.this, "posusers",
                                "password", "userid = (select id from PeopleInfo where code = ?)", new String[]{userName});

                        if (userPsd.equals(password)) {
                            // 用户ID
                            String userID = id + "";
                            // 获取用户名
                            String userName2 = pubUtils.sltGetFieldAsString(LoginActivity.this, "PeopleInfo", "name",
                                    "code = ?", new String[]{userName});
                            // 获取用户业务线（权限）
                            String userVehicleLines = pubUtils.sltGetFieldAsString1(LoginActivity.this, "posusers",
                                    "vehiclelines", "userid = (select id from PeopleInfo where code = ?)",
                                    new String[]{userName});

                            publicValues.setOperatorID(pubUtils.getInt(userID));
                            publicValues.setOperatorCode(userName);
                            publicValues.setOperatorName(userName2);
                            publicValues.setVehicleLines(userVehicleLines);
                            // 保存用户名密码到共享参数
                            SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            if (saveParaBox.isChecked()) {// 保存密码
                                editor.putString("usercode", publicValues.getOperatorCode());
                                editor.putString("userpsd", password);
                                editor.putInt("issavepsd", 0);
                            } else {// 不保存密码
                                editor.putString("usercode", publicValues.getOperatorCode());
                                editor.putString("userpsd", "");
                                editor.putInt("issavepsd", 1);
                            }
                            editor.apply();
                            // 获取默认收款科目并转换成数字型
                            String cashSubjectID = pubUtils.sltGetFieldAsInteger(LoginActivity.this, "PayRcvMode", "ifnull(subjectid,0)",
                                    "id = ?", new String[]{"6"}) + "";
                            if (!cashSubjectID.equals("0")) {
                                try {
                                    publicValues.setCashSubjectID(Integer.parseInt(cashSubjectID));
                                    msg.what = 101;
                                } catch (Exception ex) {
                                    msg.what = 11;
                                }
                            } else {
                                msg.what = 10;
                            }
                            // A buyer mismatch replaces whichever code was set just above with 31.
                            if (publicValues.getSoftMode() != 1) {
                                if (!publicValues.getBuyerID().equals(publicValues.getOperatorID())) {
                                    msg.what = 31;
                                }
                            }
                            handler.sendMessage(msg);
                            return;
                        }
                    }
                }
                // 判断网络信号
                if (!NetworkUtils.isConnected()) {
                    msg.what = 23;
                    handler.sendMessage(msg);
                    return;
                }
                // 判断网络是否通畅，能否ping通远程服务器
                if (!NetworkUtils.isAvailableByPing()) {
                    msg.what = 22;
                    handler.sendMessage(msg);
                    return;
                }
                // Only the 配送员 login type asks the server for the sender mark; other types act as
                // if it returned "0". Any reply other than "0" skips the registration lookup.
                if (publicValues.getBuyerType().equals("配送员")) {// 执行该操作前提是选择了配送员业务类型，否则，不进行拒绝操作。
                    result = httpConn.getCheckSenderMark(publicValues.getSrvUrl());
                } else {
                    result = "0";
                }
                if (result.equals("0")) {// 未进行注册，或者被拒绝使用。
                    // 提交终端设备的imei，获取注册信息
                    result = httpConn.getRegInfo(imei, publicValues.getHeader1().trim());
                } else {
                    result = "OK";
                }
            }
            if ("OK".equals(result)) {
                // 检查用户名和密码
                String userName = userEditText.getText().toString().trim();
                String userPsd = pwdEditText.getText().toString().trim();
                // 在服务器上检查该用户能否登录：
                // 密码由服务器比对：正确为1，错误为0
                String SQLString = "select decode(Password,'" + userPsd.replace("'", "''")
                        + "','1','0')||';'||userid||';'||username||';'||nvl(vehiclelines,'A') FROM posUsers_login_v where usercode='"
                        + userName.replace("'", "''") + "'";
                String resultrtd = httpConn.getHttpString("getFieldAsString", SQLString, publicValues.getSrvUrl());
                // A bare "0" reply, with no ';' fields, is taken as no login permission (33); a
                // wrong password instead comes back as "0;...".
                if (resultrtd.equals("0")) { // 该用户没有登录权限
                    msg.what = 33;
                    handler.sendMessage(msg);
                    return;
                }
                // 获得了远程服务器的
                // "密码是否正确;用户ID;用户名;业务线权限"字符串，
                String rtdString[] = resultrtd.split("\\;");
                String psdString = rtdString[0];
                if ("1".equals(psdString)) { // 密码正确，登录成功
                    // 用户ID
                    String userID = rtdString[1];
                    // 用户名
                    String userName2 = rtdString[2];
                    // 获取用户业务线（权限）
                    String userVehicleLines = rtdString[3].equals("A")?"":rtdString[3];
                    publicValues.setOperatorID(pubUtils.getInt(userID));
                    publicValues.setOperatorCode(userName);
                    publicValues.setOperatorName(userName2);
                    publicValues.setVehicleLines(userVehicleLines);
                    // 保存用户名密码到共享参数
                    SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    if (saveParaBox.isChecked()) {// 保存密码
                        editor.putString("usercode", publicValues.getOperatorCode());
                        // Saves the password as typed, because the server reply carries only the
                        // match flag.
                        editor.putString("userpsd", userPsd);
                        editor.putInt("issavepsd", 0);
                    } else {// 不保存密码
                        editor.putString("usercode", publicValues.getOperatorCode());
                        editor.putString("userpsd", "");
                        editor.putInt("issavepsd", 1);
                    }
                    editor.apply();
                    SQLString = "select to_char(subjectid) from PayRcvMode WHERE id=6";
                    String result2 = httpConn.getHttpString("getFieldAsString", SQLString, publicValues.getSrvUrl());
                    // The strings ERR_CONN and ERR_GETRST mark a failed request (code 10); an
                    // unparsable reply gives 11; a parsed subject gives 0.
                    if (!result2.equals("ERR_CONN") && !result2.equals("ERR_GETRST")) {
                        try {
                            publicValues.setCashSubjectID(Integer.parseInt(result2));
                            msg.what = 0;
                        } catch (Exception ex) {
                            msg.what = 11;
                        }
                    } else {
                        msg.what = 10;
                    }
                    // 从服务器下载其他标准参数信息
                    SQLString = "select code,paravalue from normalparasetup where code in ('603','609','XXA')";
                    // Loads parameters 603, 609 and XXA into publicValues; a failure replaces the
                    // earlier code with 12.
                    boolean okb = httpConn.GetNormalParaValues(publicValues, "getTableContexts", SQLString, publicValues.getSrvUrl());
                    if (!okb) {
                        msg.what = 12;
                    }
                    // The buyer check runs last, so a mismatch shows 31 even when earlier steps
                    // set 10, 11 or 12.
                    if (publicValues.getSoftMode() != 1) {
                        if (!publicValues.getBuyerID().equals(publicValues.getOperatorID())) {
                            msg.what = 31;
                        }
                    }
                    handler.sendMessage(msg);
                } else { // 登录失败：密码错误
                    // Any flag other than "1" counts as a wrong password.
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            } else {
                // 错误消息：获取注册信息失败
                msg.what = 21;
                handler.sendMessage(msg);
            }
        }
    }
}
