package com.midalor.androidversion;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.midalor.androidversion.service.CancelNoticeService;
import com.midalor.androidversion.service.DaemonService;
import com.midalor.androidversion.service.KeepLiveService;
import com.midalor.androidversion.service.UpDataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Download, upload, background upload, keep-alive and tracking. */
public class SyncJobsTest extends AppTestBase {

    private static String server(String sql) {
        return httpConn.getHttpString("getFieldAsString", sql, ((CrashApplication) app()).getSrvUrl());
    }

    private static int local(String table, String where) {
        return pubUtils.sltGetFieldAsInteger(app(), table, "count(*)", where, null);
    }

    /** The device's network drops (no longer validated): the app uploads nothing. */
    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
    }

    /**
     * A sale of one ware made on the sale screens in the shop entered, paid while the device is
     * offline, so that it waits in the upload queue; returns its bill number. The shop's second sale
     * of the day is confirmed first (the menu asks).
     */
    static String queueSale(MainMenuActivity menu, String memo, boolean second) throws Exception {
        FieldSteps.tapMenu(menu, 1, "综合销售");
        if (second) {
            FieldSteps.pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        }
        MultiOperActivity21 sale = SellingSteps.started(MultiOperActivity21.class);
        SellingSteps.waitStock();
        sale.findViewById(R.id.btnChoseWares).performClick();
        SellingJobsTest.pickAndCount("YSSP299", "1");
        ((EditText) sale.findViewById(R.id.etBillMemo)).setText(memo);
        return SellingSteps.payAndSave(sale)[0];
    }

    @Test
    public void downloadFillsTheBaseTablesInPages() throws Exception {
        AccountSteps.downloadBaseData();
        int wares = local("wareinfo", null);
        assertTrue(wares > 1000);
        assertEquals(server("select to_char(count(*)) from wareinfo where usestate <> '02'"), String.valueOf(wares));
        assertEquals(server("select to_char(count(*)) from vdr_ctm_info where usestate <> '02' and isdowntopos = '0'"
                + " and isvdr_ctm = '1'"), String.valueOf(local("vdr_ctm_info", null)));
        assertEquals(server("select to_char(count(*)) from posusers"), String.valueOf(local("posusers", null)));
        assertEquals(1, local("normalparasetup", "code = '021'"));
    }

    @Test
    public void pendingSalesAreUploadedAndAnInsErrAnswerKeepsTheFailedBill() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        FieldSteps.enterShop(menu);
        offline();
        String good = queueSale(menu, "", false);
        // a memo longer than the server's column holds: the server refuses that bill
        String bad = queueSale(menu, new String(new char[4001]).replace('\0', 'x'), true);
        assertEquals(2, local("tmp_possale_m", null));

        AccountSteps.networkValidated();
        FieldSteps.tapMenu(menu, 2, "上传数据");
        UpDataActivity up = SellingSteps.started(UpDataActivity.class);
        up.findViewById(R.id.btnUp).performClick();
        waitFor(() -> local("tmp_possale_m", null) == 1);
        assertEquals("1", server("select to_char(count(*)) from bill_possale_m where billno = '" + good + "'"));
        assertEquals(1, local("tmp_possale_m", "billno = '" + bad + "'"));
        assertEquals(1, local("tmp_possale_d", "id = (select _id from tmp_possale_m where billno = '" + bad + "')"));
        ListView log = (ListView) up.findViewById(R.id.lvUpBillLog);
        waitFor(() -> log.getAdapter().getCount() == 8);
        assertTrue(screenTexts(up).toString().contains("“综合销售”单上传失败"));
    }

    @Test
    public void networkReturningRunsTheUploadService() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        FieldSteps.enterShop(menu);
        offline();
        String billno = queueSale(menu, "", false);
        shadowOf(app()).clearStartedServices();   // the menu's own services
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        Intent service = null;
        for (int i = 0; i < 50 && service == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            service = shadowOf(app()).getNextStartedService();
        }
        assertEquals(UpDataService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpDataService.class, service).create().startCommand(0, 1);
        waitFor(() -> local("tmp_possale_m", null) == 0);
        assertEquals("1", server("select to_char(count(*)) from bill_possale_m where billno = '" + billno + "'"));
    }

    // Keep-alive
    @Test
    public void keepAliveNotifiesWhileTheAppIsInTheBackground() throws Exception {
        AccountSteps.grantPermissions();
        ActivityController<AboutUsActivity> about = Robolectric.buildActivity(AboutUsActivity.class).setup();
        shadowOf(app()).clearStartedServices();
        about.pause().stop();
        Intent keep = shadowOf(app()).getNextStartedService();
        assertEquals(KeepLiveService.class.getName(), keep.getComponent().getClassName());
        KeepLiveService service = Robolectric.buildService(KeepLiveService.class, keep).create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("示例商贸正在后台运行", shadowOf(n).getContentText().toString());
        about.start();
        assertEquals(KeepLiveService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    // Tracking
    @Test
    public void trackingQueuesThePositionAndUploadsIt() throws Exception {
        AccountSteps.downloadBaseData();
        AccountSteps.networkValidated();
        int before = Integer.parseInt(server("select to_char(count(*)) from buyer_position"));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.91);
        fix.setLongitude(116.40);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        shadowOf(app()).clearStartedServices();
        Robolectric.buildService(DaemonService.class).create();
        assertEquals(CancelNoticeService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        waitFor(() -> local("Buyer_Position", null) == 1 && local("Tmp_Buyer_Position", null) == 0);
        assertEquals(String.valueOf(before + 1), server("select to_char(count(*)) from buyer_position"));
        // its watchdog broadcast starts it again
        shadowOf(app()).clearStartedServices();
        app().sendBroadcast(new Intent("openservice"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(DaemonService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }
}
