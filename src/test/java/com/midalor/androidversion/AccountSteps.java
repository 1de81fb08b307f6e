package com.midalor.androidversion;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.EditText;
import android.widget.ImageView;

import com.midalor.androidversion.fragment.FirstFragment;
import com.midalor.androidversion.fragment.FourthFragment;
import com.midalor.androidversion.fragment.SecondFragment;
import com.midalor.androidversion.fragment.ThirdFragment;

import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;

import static com.midalor.androidversion.AppTestBase.app;
import static com.midalor.androidversion.AppTestBase.launch;
import static com.midalor.androidversion.AppTestBase.nextStarted;
import static com.midalor.androidversion.AppTestBase.waitFor;
import static com.midalor.androidversion.AppTestBase.waitForDatabase;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the program as later jobs need it: the login of the demo salesman (demo / 123 on the
 * server replacement), which downloads the base data, and the main menu that the sign-in leads to.
 */
public final class AccountSteps {
    public static final String USER = "demo";
    public static final String PASSWORD = "123";

    private AccountSteps() {
    }

    /** Grants every permission the manifest asks for, as the user does on the first start. */
    public static void grantPermissions() throws Exception {
        String[] perms = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app()).grantPermissions(perms);
    }

    /** The login screen as a returning user finds it (the first run's registration already done). */
    public static LoginActivity openLogin() throws Exception {
        return openLogin(false);
    }

    /** The login screen; on a first run it opens the registration screen over itself. */
    public static LoginActivity openLogin(boolean firstRun) throws Exception {
        grantPermissions();
        app().getSharedPreferences("FRIST", 0).edit().putBoolean("FIRST", firstRun).commit();
        waitForDatabase();
        final LoginActivity login = launch(new Intent(app(), LoginActivity.class));
        // loadParas fills the fields from a pool thread
        waitFor(() -> loaded(login));
        return login;
    }

    private static boolean loaded(LoginActivity login) throws Exception {
        Field f = LoginActivity.class.getDeclaredField("okButton");
        f.setAccessible(true);
        return f.get(login) != null;
    }

    private static EditText userField(LoginActivity login) {
        return (EditText) login.findViewById(R.id.userEditText);
    }

    /** Types the user and password and presses 登录 (the login's own button). */
    public static void typeAndLogin(LoginActivity login, String user, String password) {
        userField(login).setText(user);
        ((EditText) login.findViewById(R.id.pwdEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    /**
     * Logs the demo salesman in; the login downloads the base data before it opens the next screen
     * (the sign-in, or the main menu once signed in today). Returns that screen's intent.
     */
    public static Intent downloadBaseData() throws Exception {
        LoginActivity login = openLogin();
        typeAndLogin(login, USER, PASSWORD);
        return nextStarted();
    }

    /** The device reports its network as working (what the app's connectivity checks ask). */
    public static void networkValidated() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Logs the demo salesman in (downloading the base data) and signs in, which opens the main menu. */
    public static MainMenuActivity loginToMainMenu() throws Exception {
        return loginToMainMenu(USER, PASSWORD);
    }

    /** Takes a photo on the sign screen (system camera) and waits until it shows. */
    static void photoOnSignScreen(SalesmanSignActivity sign) throws Exception {
        // FileProvider keeps its roots in a static: the external folder of an earlier test is gone
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        ImageView photo = (ImageView) sign.findViewById(R.id.ivPhoto);
        Drawable none = photo.getDrawable();
        photo.performClick();
        FieldSteps.takePhoto(sign);
        waitFor(() -> photo.getDrawable() != none);
    }

    /**
     * Logs a user in; the sign-in screen that the login opens (pubUtils.isSign) takes a photo, which
     * the system camera answers, and 签到 uploads it and opens the main menu. The photo asks for a
     * working network (parameter 150), which stays up.
     */
    public static MainMenuActivity loginToMainMenu(String user, String password) throws Exception {
        LoginActivity login = openLogin();
        typeAndLogin(login, user, password);
        SalesmanSignActivity sign = launch(nextStarted());
        networkValidated();
        photoOnSignScreen(sign);
        // the menu pages are kept in statics: a menu of an earlier test must not hold them
        for (Class<?> c : new Class<?>[]{FirstFragment.class, SecondFragment.class, ThirdFragment.class, FourthFragment.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        sign.findViewById(R.id.btnUp).performClick();
        return SellingSteps.started(MainMenuActivity.class);
    }
}
