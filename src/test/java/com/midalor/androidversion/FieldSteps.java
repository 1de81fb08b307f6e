package com.midalor.androidversion;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.midalor.androidversion.utils.DatabaseManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import static com.midalor.androidversion.AppTestBase.app;
import static com.midalor.androidversion.AppTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Field-work steps that several tests share: the device's position, entering a demo customer's
 * shop as the enter-shop list returns it, the camera's answer, and reads of the local and the
 * server's database.
 */
public final class FieldSteps {
    private FieldSteps() {
    }

    /**
     * Like waitFor, but the main looper's clock runs too, so that delayed posts (the screens'
     * upload loops repost themselves after 100 ms) come due.
     */
    public static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** The device's network is up and reaches the internet (Android's validated network). */
    public static void online() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The position the device reports (GPS on), with the address the geocoder gives for it. */
    public static void setPosition(double latitude, double longitude) {
        online();
        LocationManager lm = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        AddressServer.address = "演示市测试路" + Math.round(latitude * 1000) % 100 + "号";
    }

    /** The geocoding service: every Geocoder answers the address of the position set last. */
    @Implements(Geocoder.class)
    public static class AddressServer {
        static String address;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, address);
            a.setLatitude(latitude);
            a.setLongitude(longitude);
            return Collections.singletonList(a);
        }
    }

    /**
     * Enters the shop of the first demo customer (by code), as the enter-shop list hands it back
     * to the main menu ("id,name" under ctminfo). The menu's current customer is then set.
     */
    public static void enterShop(MainMenuActivity menu) {
        String[] ctm = row("select id,name from vdr_ctm_info where id>=10 and isvdr_ctm='1' order by code limit 1");
        Intent request = new Intent(menu, EnterShop2Activity.class);
        menu.startActivityForResult(request, 1);
        shadowOf(menu).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("ctminfo", ctm[0] + "," + ctm[1]));
    }

    /**
     * The system camera's part: writes a photo where the last camera request of the screen asks
     * for it and answers RESULT_OK.
     */
    public static void takePhoto(Activity screen) throws Exception {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 240; y++) {
                img.setRGB(x, y, (x * 7 + y * 13) & 0xffffff);
            }
        }
        java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
        ImageIO.write(img, "jpg", jpg);
        takePhoto(screen, jpg.toByteArray());
    }

    /** The same, with the bytes that the camera writes (a broken camera may write no image). */
    public static void takePhoto(Activity screen, byte[] photo) throws Exception {
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(screen).getNextStartedActivityForResult();
            if (request == null) {
                throw new AssertionError("no camera request; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction()));
        Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the provider's root "external" is the external storage (res/xml/provider_paths.xml)
        java.io.File target = "file".equals(out.getScheme()) ? new java.io.File(out.getPath())
                : new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                out.getPath().substring(out.getPath().indexOf('/', 1) + 1));
        try (OutputStream os = new java.io.FileOutputStream(target)) {
            os.write(photo);
        }
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    /** Opens menu page F1..F4 (1..4) and taps the item with the given label. */
    public static void tapMenu(MainMenuActivity menu, int page, String label) throws Exception {
        int[] tabs = {R.id.btnMenuF1, R.id.btnMenuF2, R.id.btnMenuF3, R.id.btnMenuF4};
        menu.findViewById(tabs[page - 1]).performClick();
        final android.widget.GridView[] grid = new android.widget.GridView[1];
        waitFor(() -> (grid[0] = (android.widget.GridView) menu.findViewById(R.id.gridview)) != null
                && grid[0].getAdapter() != null);
        android.widget.ListAdapter a = grid[0].getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (label.equals(String.valueOf(((java.util.Map<?, ?>) a.getItem(i)).get("ItemText")))) {
                grid[0].performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** Presses a button of the dialog on top. */
    public static void pressDialog(int which) throws Exception {
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** First row of a local query, as texts. */
    public static String[] row(String sql, String... args) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            if (!c.moveToFirst()) {
                return null;
            }
            String[] r = new String[c.getColumnCount()];
            for (int i = 0; i < r.length; i++) {
                r[i] = c.getString(i);
            }
            return r;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** A scalar from the server's database, through the app's own web call. */
    public static String server(String sql) {
        CrashApplication pv = (CrashApplication) app();
        return httpConn.getHttpString("getFieldAsString", sql, pv.getSrvUrl());
    }

    /** Waits until the server's scalar equals the expected text. */
    public static void waitServer(final String sql, final String expected) throws Exception {
        until(() -> expected.equals(server(sql)));
    }
}
