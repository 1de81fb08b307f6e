package com.midalor.androidversion;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.activity.ScannerActivity;
import com.midalor.androidversion.activity.ScannerEditWareActivity;
import com.midalor.androidversion.utils.DatabaseManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import zbar.BarcodeFormat;
import zbar.ZBarScannerView;

import static com.midalor.androidversion.FieldSteps.row;
import static com.midalor.androidversion.FieldSteps.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Field work: sign-in, shop visits, customers, location, photos, navigation, scanning. */
@Config(shadows = FieldSteps.AddressServer.class)
public class FieldJobsTest extends AppTestBase {

    /** waitFor, telling what the screen shows when it times out. */
    static void await(Activity a, java.util.concurrent.Callable<Boolean> c) throws Exception {
        try {
            FieldSteps.until(c);
        } catch (AssertionError e) {
            throw new AssertionError(screenTexts(a) + " toast=" + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    /** The next screen the app starts (the camera's requests left aside). */
    static Intent nextScreen() throws Exception {
        final Intent[] i = new Intent[1];
        FieldSteps.until(() -> (i[0] = shadowOf(app()).getNextStartedActivity()) != null && i[0].getComponent() != null);
        return i[0];
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    /** Launches the screen the activity started for a result. */
    private static <T extends Activity> T launchForResult(Activity from, ShadowActivity.IntentForResult[] req) throws Exception {
        req[0] = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(req[0]);
        return launch(req[0].intent);
    }

    @Test
    public void signInWithPhotoAndLocationOpensTheMenu() throws Exception {
        Intent sign = AccountSteps.downloadBaseData();
        assertEquals(SalesmanSignActivity.class.getName(), sign.getComponent().getClassName());
        String[] company = row("select latitude,longitude from enterpriseinfo");
        FieldSteps.setPosition(d(company[0]), d(company[1]));
        final SalesmanSignActivity s = launch(sign);
        final TextView lat = (TextView) s.findViewById(R.id.tvLatitude);
        FieldSteps.until(() -> lat.getText().length() > 0);
        AccountSteps.photoOnSignScreen(s);
        String before = server("select count(*) from salesman_picture where pictype = '签到'");
        s.findViewById(R.id.btnUp).performClick();
        assertEquals(MainMenuActivity.class.getName(), nextScreen().getComponent().getClassName());
        String[] pic = row("select filename,latitude from salesman_picture where picturetype = '签到'");
        assertEquals(d(company[0]), d(pic[1]), 1e-6);
        assertEquals(String.valueOf(Integer.parseInt(before) + 1),
                server("select count(*) from salesman_picture where pictype = '签到'"));
        assertEquals("0", row("select count(*) from tmp_salesman_picture")[0]);
    }

    @Test
    public void enteringTheNearestShopLogsTheVisit() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        ((CrashApplication) app()).setProgVer("3.293");   // a version that enters without a photo (Z10/Z08 take one)
        String[] ctm = row("select id,name,latitude,longitude from vdr_ctm_info where id>=10 and isvdr_ctm='1'"
                + " and length(ifnull(latitude,''))>0 order by code limit 1");
        FieldSteps.setPosition(d(ctm[2]) + 0.0001, d(ctm[3]));
        String visits = server("select count(*) from buyer_visit_log where customerid = " + ctm[0]);
        FieldSteps.tapMenu(menu, 1, "综合销售");
        FieldSteps.pressDialog(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        EnterShop2Activity shop = launchForResult(menu, req);
        final ListView kinds = (ListView) shop.findViewById(R.id.lvCustomerKinds);
        FieldSteps.until(() -> kinds.getAdapter() != null && kinds.getAdapter().getCount() > 0);
        kinds.performItemClick(null, indexOf(kinds.getAdapter(), "附近客户"), 0);
        final ListView list = (ListView) shop.findViewById(R.id.lvCustomers);
        FieldSteps.until(() -> list.getAdapter() instanceof CustomInfoAdapter && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        FieldSteps.until(shop::isFinishing);
        Intent result = shadowOf(shop).getResultIntent();
        assertEquals(ctm[0] + "," + ctm[1], result.getStringExtra("ctminfo"));
        shadowOf(menu).receiveResult(req[0].intent, Activity.RESULT_OK, result);
        assertEquals(ctm[0], menu.ctmIDString);
        assertEquals("客户：" + ctm[1], ((TextView) menu.findViewById(R.id.tvMenuCtmName)).getText().toString());
        FieldSteps.waitServer("select count(*) from buyer_visit_log where customerid = " + ctm[0],
                String.valueOf(Integer.parseInt(visits) + 1));
    }

    private static int indexOf(Adapter a, String name) {
        for (int i = 0; i < a.getCount(); i++) {
            if (name.equals(((Map<?, ?>) a.getItem(i)).get("NAME"))) {
                return i;
            }
        }
        throw new AssertionError("no " + name);
    }

    @Test
    public void leavingTheShopTakesTheLeavePhotoAndSendsTheVisit() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        // 616: leaving asks for a photo (program versions Z10/Z08)
        ((CrashApplication) app()).setProgVer("Z10");
        DatabaseManager.getInstance().openDatabase().execSQL("delete from normalparasetup where code = '616'");
        DatabaseManager.getInstance().openDatabase().execSQL("insert into normalparasetup(code,paravalue) values('616','0')");
        DatabaseManager.getInstance().closeDatabase();
        DatabaseManager.getInstance().closeDatabase();
        String[] company = row("select latitude,longitude from enterpriseinfo");
        FieldSteps.setPosition(d(company[0]), d(company[1]));
        FieldSteps.enterShop(menu);
        FieldSteps.tapMenu(menu, 1, "离店");
        FieldSteps.pressDialog(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        SalesmanSignActivity s = launchForResult(menu, req);
        assertEquals(100, req[0].requestCode);
        final TextView lat = (TextView) s.findViewById(R.id.tvLatitude);
        FieldSteps.until(() -> lat.getText().length() > 0);
        AccountSteps.photoOnSignScreen(s);
        s.findViewById(R.id.btnUp).performClick();
        FieldSteps.until(s::isFinishing);
        shadowOf(menu).receiveResult(req[0].intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals(null, menu.ctmIDString);
        assertEquals("未进店", ((TextView) menu.findViewById(R.id.tvMenuCtmName)).getText().toString());
        String file = row("select filename from salesman_picture where picturetype = '离店拍照'")[0];
        assertEquals("1", server("select count(*) from salesman_picture where filename = '" + file + "'"));
        FieldSteps.until(() -> "0".equals(row("select count(*) from tmp_buyer_visit_log")[0]));
    }

    @Test
    public void newCustomerIsSavedAndUploaded() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        FieldSteps.setPosition(39.9601, 116.4201);
        FieldSteps.tapMenu(menu, 2, "新增客户");
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        AppendCustomerActivity a = launchForResult(menu, req);
        String name = "新店" + System.currentTimeMillis() % 100000;
        ((EditText) a.findViewById(R.id.etCustomerCode)).setText("N" + System.currentTimeMillis() % 100000);
        a.findViewById(R.id.btnOK).performClick();
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.etCustomerName)).setText(name);
        ((EditText) a.findViewById(R.id.etCustomerPhone)).setText("13800000000");
        ((EditText) a.findViewById(R.id.etLinkman)).setText("张三");
        String kind = pick(a, R.id.etCustomerKind, "storeinfo");
        assertEquals(kind.split(",")[0], a.findViewById(R.id.etCustomerKind).getTag());
        String buyer = pick(a, R.id.etbuyer, "buyerinfo");
        assertEquals(buyer.split(",")[1], ((EditText) a.findViewById(R.id.etbuyer)).getText().toString());
        String line = pick(a, R.id.etCustomerLine, "storeinfo");
        // 附近: the map service's places, nearest first; the one chosen gives the address
        FieldSteps.until(() -> ((TextView) a.findViewById(R.id.etCtmLatitude)).length() > 0);
        a.findViewById(R.id.iv_fujin).performClick();
        FieldSteps.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_ctm_dialog) != null);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_ctm_dialog)).performItemClick(null, 0, 0);
        assertEquals("【建设路公交站】演示市建设路12号", ((EditText) a.findViewById(R.id.etCustomerAdr)).getText().toString());
        FieldSteps.online();
        a.findViewById(R.id.btnOK).performClick();
        FieldSteps.until(a::isFinishing);
        assertEquals("新增客户成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", server("select count(*) from vdr_ctm_info where name = '" + name + "'"));
        String serverId = server("select id from vdr_ctm_info where name = '" + name + "'");
        assertEquals(serverId, row("select id from vdr_ctm_info where name = ?", name)[0]);
        assertEquals(kind.split(",")[0], server("select customerkind from vdr_ctm_info where id = " + serverId));
        assertEquals(line.split(",")[0], server("select vehicleline from customer_vehicleline where customerid = " + serverId));
        assertEquals("0", row("select count(*) from tmp_vdr_ctm_info")[0]);
        shadowOf(menu).receiveResult(req[0].intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals(serverId, menu.ctmIDString);
    }

    /** Taps a picker field of the screen, chooses the picker's last row and hands back what it returns. */
    private static String pick(Activity a, int field, String extra) throws Exception {
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        a.findViewById(field).performClick();
        Activity picker = launchForResult(a, req);
        final ListView list = (ListView) picker.findViewById(R.id.id_tree);
        FieldSteps.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        assertTrue(picker.isFinishing());
        shadowOf(a).receiveResult(req[0].intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return shadowOf(picker).getResultIntent().getStringExtra(extra);
    }

    @Test
    public void companyLocationIsSentToTheServer() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        FieldSteps.setPosition(31.2304, 121.4737);
        FieldSteps.tapMenu(menu, 2, "公司定位");
        CtmLocationActivity loc = launch(nextScreen());
        loc.findViewById(R.id.btnLocation).performClick();
        final EditText lat = (EditText) loc.findViewById(R.id.etCtmLatitude);
        FieldSteps.until(() -> "31.2304".equals(lat.getText().toString()));
        loc.findViewById(R.id.btnSave).performClick();
        await(loc, loc::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(31.2304, d(server("select latitude from enterpriseinfo")), 1e-6);
        assertEquals(121.4737, d(row("select longitude from enterpriseinfo")[0]), 1e-3);
    }

    @Test
    public void shopPhotoIsUploaded() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        final StorePhotoActivity photos = shopPhotos(menu);
        photos.saveButton.performClick();
        assertEquals("还未选择图片！", ShadowToast.getTextOfLatestToast());
        photos.findViewById(R.id.iv_camera).performClick();
        FieldSteps.takePhoto(photos);
        final GridView gv = (GridView) photos.findViewById(R.id.gv_photo);
        FieldSteps.until(() -> gv.getAdapter().getCount() == 1);
        View cell = gv.getAdapter().getView(0, null, gv);
        cell.findViewById(R.id.iv_img).performClick();
        assertEquals("保存(1)", photos.saveButton.getText().toString());
        photos.saveButton.performClick();
        FieldSteps.until(photos::isFinishing);
        String file = row("select filename from salesman_picture where customerid = ?", menu.ctmIDString)[0];
        assertEquals("1", server("select count(*) from salesman_picture where filename = '" + file + "'"));
    }

    /** A photo that the camera left broken (no image) is reported as not saved, and not offered for saving. */
    @Test
    public void brokenShopPhotoIsReportedAndNotListed() throws Exception {
        final StorePhotoActivity photos = shopPhotos(AccountSteps.loginToMainMenu());
        photos.findViewById(R.id.iv_camera).performClick();
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: what is no image decodes to nothing
        FieldSteps.takePhoto(photos, new byte[4096]);
        await(photos, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(")保存失败！"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, ((GridView) photos.findViewById(R.id.gv_photo)).getAdapter().getCount());
    }

    private static StorePhotoActivity shopPhotos(MainMenuActivity menu) throws Exception {
        FieldSteps.setPosition(30.0, 120.0);
        FieldSteps.enterShop(menu);
        FieldSteps.tapMenu(menu, 1, "巡店拍照");
        ChoseShopPicTypeActivity types = launch(nextScreen());
        final GridView grid = (GridView) types.findViewById(R.id.gvEnterShop);
        FieldSteps.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, 0, 0);
        return launch(nextScreen());
    }

    @Test
    public void photosAreListedAndUploadedAgain() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        String file = row("select filename from salesman_picture")[0];
        FieldSteps.tapMenu(menu, 4, "历史照片");
        PictureBrowseActivity browse = launch(nextScreen());
        GridView gv = (GridView) browse.findViewById(R.id.gv_pictype);
        assertEquals(1, gv.getAdapter().getCount());
        ((android.widget.CheckBox) browse.findViewById(R.id.cb_all)).setChecked(true);
        assertEquals("上传(1)", browse.bt_sc.getText().toString());
        browse.bt_sc.performClick();
        FieldSteps.until(() -> "上传".equals(browse.bt_sc.getText().toString()));
        assertEquals("2", server("select count(*) from salesman_picture where filename = '" + file + "'"));
    }

    @Test
    public void navigationStartsToACustomer() throws Exception {
        AccountSteps.loginToMainMenu();
        String[] ctm = row("select id,name,latitude,longitude from vdr_ctm_info where id>=10 and isvdr_ctm='1'"
                + " and length(ifnull(latitude,''))>0 order by code limit 1");
        FieldSteps.setPosition(d(ctm[2]) - 0.01, d(ctm[3]));   // south of it: the other customers lie north-east
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);   // the SD card holds the engine's folder
        EnterShop2Activity shop = launch(new Intent(app(), EnterShop2Activity.class));
        final ListView kinds = (ListView) shop.findViewById(R.id.lvCustomerKinds);
        FieldSteps.until(() -> kinds.getAdapter() != null && kinds.getAdapter().getCount() > 0);
        kinds.performItemClick(null, indexOf(kinds.getAdapter(), "附近客户"), 0);
        final ListView list = (ListView) shop.findViewById(R.id.lvCustomers);
        FieldSteps.until(() -> list.getAdapter() instanceof CustomInfoAdapter && list.getAdapter().getCount() > 0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        FieldSteps.pressDialog(DialogInterface.BUTTON_POSITIVE);   // 地图导航
        FieldSteps.pressDialog(DialogInterface.BUTTON_NEGATIVE);   // 开始导航
        Intent nav = nextScreen();
        assertEquals(BNDemoMainActivity.class.getName(), nav.getComponent().getClassName());
        launch(nav);
        Activity guide = launch(nextScreen());
        assertTrue(screenTexts(guide).toString(), screenTexts(guide).contains(
                "终点：终点 (" + d(ctm[2]) + ", " + d(ctm[3]) + ")"));
    }

    @Test
    public void searchAfterNearbyLongPressShowsTheFoundCustomer() throws Exception {
        AccountSteps.loginToMainMenu();
        String[] near = row("select id,name,latitude,longitude from vdr_ctm_info where id>=10 and isvdr_ctm='1'"
                + " and length(ifnull(latitude,''))>0 order by code limit 1");
        String[] found = row("select id,code,name from vdr_ctm_info where id>=10 and isvdr_ctm='1'"
                + " and length(ifnull(latitude,''))>0 order by code desc limit 1");
        FieldSteps.setPosition(d(near[2]) - 0.01, d(near[3]));   // the first customer is the nearest
        EnterShop2Activity shop = launch(new Intent(app(), EnterShop2Activity.class));
        final ListView kinds = (ListView) shop.findViewById(R.id.lvCustomerKinds);
        FieldSteps.until(() -> kinds.getAdapter() != null && kinds.getAdapter().getCount() > 0);
        kinds.performItemClick(null, indexOf(kinds.getAdapter(), "附近客户"), 0);
        final ListView list = (ListView) shop.findViewById(R.id.lvCustomers);
        FieldSteps.until(() -> list.getAdapter() instanceof CustomInfoAdapter && list.getAdapter().getCount() > 0);
        // then a search by code: the one row found is the customer the long press offers
        ((EditText) shop.findViewById(R.id.etSrhCustomers)).setText(found[1]);
        shop.findViewById(R.id.tvSrhCustomers).performClick();
        FieldSteps.until(() -> list.getAdapter() instanceof CustomInfoAdapter1 && list.getAdapter().getCount() == 1);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        FieldSteps.until(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(found[2], shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void scannedBarcodeAddsTheMatchingWare() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        FieldSteps.enterShop(menu);
        String[] ware = row("select id,ibarcode from wareinfo where length(ifnull(ibarcode,''))>0 order by code limit 1");
        // camera: the scanner view hands what it reads to the screen's handler
        Intent cam = new Intent(app(), ScannerEditWareActivity.class).putExtra("billtype", 0)
                .putExtra("ctmid", menu.ctmIDString).putExtra("ctmname", menu.ctmNameString).putExtra("edit", true);
        ScannerEditWareActivity scan = launch(cam);
        assertTrue(find(scan.getWindow().getDecorView(), ZBarScannerView.class).deliverResult(ware[1], BarcodeFormat.EAN13));
        ((EditText) scan.findViewById(R.id.etSmlSaleNum)).setText("2");
        scan.findViewById(R.id.btnSave).performClick();
        assertEquals("2", row("select smlnumber from tmp_possale where wareid = ? and billtype = 0", ware[0])[0].replace(".0", ""));
        // PDA: the scan service broadcasts what it reads
        DatabaseManager.getInstance().openDatabase().delete("tmp_possale", null, null);
        DatabaseManager.getInstance().closeDatabase();
        PdaEditWareActivity pda = pdaScanned(menu, ware[1]);
        ((EditText) pda.findViewById(R.id.etSmlSaleNum)).setText("3");
        pda.findViewById(R.id.btnSave).performClick();
        assertEquals("3", row("select smlnumber from tmp_possale where wareid = ? and billtype = 0", ware[0])[0].replace(".0", ""));
    }

    @Test
    public void pdaScanOfTheNextWareSavesTheCurrentOneAndLoadsTheNext() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        FieldSteps.enterShop(menu);
        String[] first = row("select id,ibarcode from wareinfo where length(ifnull(ibarcode,''))>0 order by code limit 1");
        String[] next = row("select id,ibarcode from wareinfo where length(ifnull(ibarcode,''))>0 order by code limit 1 offset 1");
        PdaEditWareActivity pda = pdaScanned(menu, first[1]);
        ((EditText) pda.findViewById(R.id.etSmlSaleNum)).setText("3");
        // the next scan saves the ware on the form and opens the scanned one
        pda.sendBroadcast(new Intent("com.android.scanservice.scancontext").putExtra("Scan_context", next[1]));
        await(pda, () -> next[1].equals(((EditText) pda.findViewById(R.id.etSrhWares)).getText().toString()));
        assertEquals("3", row("select smlnumber from tmp_possale where wareid = ? and billtype = 0", first[0])[0].replace(".0", ""));
        ((EditText) pda.findViewById(R.id.etSmlSaleNum)).setText("2");
        pda.findViewById(R.id.btnSave).performClick();
        assertEquals("2", row("select smlnumber from tmp_possale where wareid = ? and billtype = 0", next[0])[0].replace(".0", ""));
    }

    @Test
    public void pdaMiddleUnitPriceFollowsTheTypedSmallUnitPrice() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        FieldSteps.enterShop(menu);
        String[] ware = row("select id,ibarcode,sndpackgene from wareinfo where length(ifnull(ibarcode,''))>0 and sndpackgene > 1 order by code limit 1");
        PdaEditWareActivity pda = pdaScanned(menu, ware[1]);
        ((EditText) pda.findViewById(R.id.etSmlSalePrice)).setText("2");
        ((EditText) pda.findViewById(R.id.etSndSaleNum)).setText("1");
        double middle = 2 * d(ware[2]);
        assertEquals(middle, d(((EditText) pda.findViewById(R.id.etSndSalePrice)).getText().toString()), 0.001);
        pda.findViewById(R.id.btnSave).performClick();
        assertEquals(middle, d(row("select totalsale from tmp_possale where wareid = ? and billtype = 0", ware[0])[0]), 0.001);
    }

    /** Opens the PDA's sale screen for the shop's customer; its scan service broadcasts the barcode, and the screen shows it. */
    private static PdaEditWareActivity pdaScanned(MainMenuActivity menu, String barcode) throws Exception {
        PdaEditWareActivity pda = launch(new Intent(app(), PdaEditWareActivity.class).putExtra("billtype", 0)
                .putExtra("ctmid", menu.ctmIDString).putExtra("ctmname", menu.ctmNameString));
        pda.sendBroadcast(new Intent("com.android.scanservice.scancontext").putExtra("Scan_context", barcode));
        FieldSteps.until(() -> barcode.equals(((EditText) pda.findViewById(R.id.etSrhWares)).getText().toString()));
        return pda;
    }

    @Test
    public void scanCheckInEntersTheShopWithThatCode() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        String[] ctm = row("select id,code,name from vdr_ctm_info where id>=10 and isvdr_ctm='1' order by code limit 1");
        Intent request = new Intent(app(), ScannerActivity.class).putExtra("isentershop", true);
        menu.startActivityForResult(request, 2);
        ScannerActivity scan = launch(request);
        assertTrue(find(scan.getWindow().getDecorView(), ZBarScannerView.class).deliverResult(ctm[1], BarcodeFormat.CODE128));
        shadowOf(menu).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals(ctm[0], menu.ctmIDString);
        // the shop list's scan control
        shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA);
        EnterShop2Activity shop = launch(new Intent(app(), EnterShop2Activity.class));
        shop.findViewById(R.id.tvScanCode).performClick();
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        scan = launchForResult(shop, req);
        assertTrue(find(scan.getWindow().getDecorView(), ZBarScannerView.class).deliverResult(ctm[1], BarcodeFormat.CODE128));
        shadowOf(shop).receiveResult(req[0].intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        await(shop, shop::isFinishing);
        assertEquals(ctm[0] + "," + ctm[2], shadowOf(shop).getResultIntent().getStringExtra("ctminfo"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
