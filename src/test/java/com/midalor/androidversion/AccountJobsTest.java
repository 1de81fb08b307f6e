package com.midalor.androidversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.activity.BluetoothParaActivity;
import com.midalor.androidversion.activity.ChangePasswordActivity;
import com.midalor.androidversion.activity.FactoryResetActivity;
import com.midalor.androidversion.activity.LocalPara2Activity;
import com.midalor.androidversion.activity.ServerParaActivity;
import com.midalor.androidversion.activity.Setting3Activity;
import com.midalor.androidversion.utils.DatabaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, registration, settings and the other account jobs. */
public class AccountJobsTest extends AppTestBase {

    private static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static CrashApplication values() {
        return (CrashApplication) app();
    }

    private static SharedPreferences config() {
        return app().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** F4 设置 on the main menu opens the settings password screen; types the password there and presses OK. */
    private static InputSetParaPwdActivity settingsPassword(MainMenuActivity menu, String password) throws Exception {
        FieldSteps.tapMenu(menu, 4, "设置");
        InputSetParaPwdActivity gate = SellingSteps.launchForResult(menu);
        type(gate, R.id.etParaPwd, password);
        gate.findViewById(R.id.btnPwdOk).performClick();
        return gate;
    }

    /**
     * The settings list as the menu opens it behind the settings password (parameter 603, downloaded
     * at login); clicks one row and returns what it starts.
     */
    private static Intent settingsRow(MainMenuActivity menu, int row) throws Exception {
        InputSetParaPwdActivity gate = settingsPassword(menu, FieldSteps.row("select paravalue from normalparasetup where code = '603'")[0]);
        SellingSteps.answer(menu, gate);
        Setting3Activity settings = SellingSteps.started(Setting3Activity.class);
        shadowOf((ListView) settings.findViewById(R.id.lv_setting)).performItemClick(row);
        return nextStarted();
    }

    @Test
    public void demoSalesmanLogsInToTheSignInAndLaterStraightToTheMenu() throws Exception {
        Intent next = AccountSteps.downloadBaseData();
        assertEquals(SalesmanSignActivity.class.getName(), started(next));
        assertEquals("签到", next.getStringExtra("picturetype"));
        assertEquals(1, (int) values().getOperatorID());
        assertEquals(AccountSteps.USER, config().getString("usercode", ""));

        // signed in today: the next login of the day goes to the main menu
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL("insert into salesman_picture (id, buyerid, picturetype, localtime) values (1, ?, '签到', datetime('now','localtime'))",
                new Object[]{values().getBuyerID()});
        DatabaseManager.getInstance().closeDatabase();
        LoginActivity login = AccountSteps.openLogin();
        AccountSteps.typeAndLogin(login, AccountSteps.USER, AccountSteps.PASSWORD);
        assertEquals(MainMenuActivity.class.getName(), started(nextStarted()));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheCodesMessage() throws Exception {
        LoginActivity login = AccountSteps.openLogin();
        AccountSteps.typeAndLogin(login, AccountSteps.USER, "wrong");
        waitForToast("用户名或密码错误！");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** A password holding ';' logs in whole (and is saved as typed), not by its part before the ';'. */
    @Test
    public void passwordWithSemicolonLogsInWhole() throws Exception {
        LoginActivity login = AccountSteps.openLogin();
        httpConn.getHttpString("execSql", "update posusers set password = '12;3' where userid = 1", values().getSrvUrl());
        AccountSteps.typeAndLogin(login, AccountSteps.USER, "12");
        waitForToast("用户名或密码错误！");
        AccountSteps.typeAndLogin(login, AccountSteps.USER, "12;3");
        assertEquals(SalesmanSignActivity.class.getName(), started(nextStarted()));
        assertEquals("12;3", config().getString("userpsd", ""));
    }

    @Test
    public void trialRegistrationFillsTheLoginWhichGoesOn() throws Exception {
        LoginActivity login = AccountSteps.openLogin(true);
        Intent regIntent = nextStarted();
        assertEquals(UserRegisterActivity.class.getName(), started(regIntent));
        UserRegisterActivity reg = launch(regIntent);
        String phone = "139" + String.format("%08d", System.currentTimeMillis() % 100000000L);
        type(reg, R.id.etRegName, "测试便利店");
        type(reg, R.id.etRegPhone, phone);
        type(reg, R.id.etRegPwd, "abc");
        type(reg, R.id.etRegPwd2, "abc");
        reg.findViewById(R.id.btnRegUser).performClick();
        waitFor(reg::isFinishing);
        shadowOf(login).receiveResult(regIntent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertEquals(phone, text(login, R.id.userEditText));
        assertEquals("abc", text(login, R.id.pwdEditText));
        // the login goes on with the new user
        assertEquals(SalesmanSignActivity.class.getName(), started(nextStarted()));
        assertEquals(phone, values().getOperatorCode());
    }

    @Test
    public void linkTestAnswersAndServerSettingsAreSavedOnlyAfterIt() throws Exception {
        LoginActivity login = AccountSteps.openLogin();
        login.settestclick(null);
        waitForToast("测试成功");

        ServerParaActivity para = launch(settingsRow(AccountSteps.loginToMainMenu(), 0));
        type(para, R.id.etSrvIP, "nohost.invalid");
        para.findViewById(R.id.btnTest).performClick();
        waitForToast("连接服务器失败");
        assertFalse(config().contains("websrvip"));
        type(para, R.id.etSrvIP, "w1.host-b.example");
        para.findViewById(R.id.btnTest).performClick();
        waitForToast("测试成功");
        assertEquals("w1.host-b.example", config().getString("websrvip", ""));
    }

    @Test
    public void terminalRegistrationCheckShowsTheRefusal() throws Exception {
        LoginActivity login = AccountSteps.openLogin();
        login.regclick(null);
        PhoneRegActivity reg = launch(nextStarted());
        reg.findViewById(R.id.btnReg).performClick();
        waitForToast("信息检测失败");
        assertFalse(reg.isFinishing());
    }

    @Test
    public void settingsOpenOnlyWithTheSettingsPassword() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        InputSetParaPwdActivity gate = settingsPassword(menu, "999");
        waitForToast("密码错误");
        assertFalse(gate.isFinishing());
        // the right password (parameter 603) opens the list: settingsRow's way
        assertEquals(LocalPara2Activity.class.getName(), started(settingsRow(menu, 1)));
    }

    @Test
    public void aLocalParameterIsSavedAndReadBack() throws Exception {
        Intent intent = settingsRow(AccountSteps.loginToMainMenu(), 1);
        ActivityController<LocalPara2Activity> para = Robolectric.buildActivity(LocalPara2Activity.class, intent).setup();
        para.get().findViewById(R.id.llShowPayStyle).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        assertEquals("账期结算", text(para.get(), R.id.etShowPayStyle));
        para.pause().stop().destroy();
        assertEquals(2, config().getInt("ShowPayStyle", 0));
        LocalPara2Activity again = launch(intent);
        assertEquals("账期结算", text(again, R.id.etShowPayStyle));
    }

    /** The price-system picker lists the server's price systems under 全部 and hands back the one chosen as "id,name". */
    @Test
    public void priceSystemPickerListsAndReturnsTheChosenOne() throws Exception {
        AccountSteps.loginToMainMenu();
        ChoseStoreActivity picker = launch(new Intent(app(), ChoseStoreActivity.class).putExtra("chosetype", 5));
        ListView list = (ListView) picker.findViewById(R.id.id_tree);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(Integer.parseInt(FieldSteps.server("select count(*) from pricesystem where code <> 'X'")) + 1,
                list.getAdapter().getCount());
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        assertTrue(picker.isFinishing());
        String[] chosen = shadowOf(picker).getResultIntent().getStringExtra("storeinfo").split(",");
        assertEquals(chosen[1], FieldSteps.server("select name from pricesystem where id = " + chosen[0]));
    }

    @Test
    public void bluetoothPrinterIsPickedAndPrintsTheTestPage() throws Exception {
        AccountSteps.grantPermissions();
        BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer-58");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

        BluetoothParaActivity bt = launch(settingsRow(AccountSteps.loginToMainMenu(), 4));
        bt.findViewById(R.id.btnSrhBT).performClick();
        Intent pick = nextStarted();
        BTDeviceListActivity list = launch(pick);
        shadowOf((ListView) list.findViewById(R.id.lvPairedDevices)).performItemClick(0);
        shadowOf(bt).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("00:11:22:33:44:55", text(bt, R.id.etBluetoothAdr));
        waitFor(() -> "已连接".equals(text(bt, R.id.etBluetoothState)));

        bt.findViewById(R.id.btnTestPrn).performClick();
        Field f = BluetoothParaActivity.class.getDeclaredField("bluetoothSocket");
        f.setAccessible(true);
        InputStream sink = shadowOf((BluetoothSocket) f.get(null)).getOutputStreamSink();
        byte[] buf = new byte[sink.available()];
        sink.read(buf);
        assertTrue(new String(buf, "GBK").contains("打印测试成功"));
    }

    // On a device without Bluetooth: the printer screen opens and says that it cannot print
    @Test
    public void bluetoothPrinterScreenOpensOnADeviceWithoutBluetooth() throws Exception {
        Intent screen = settingsRow(AccountSteps.loginToMainMenu(), 4);
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BluetoothParaActivity bt = launch(screen);
        assertEquals("蓝牙设备不可用,无法打印!", ShadowToast.getTextOfLatestToast());
        assertFalse(bt.isFinishing());
    }

    // The boss account, so that the demo salesman's password stays for the other tests
    @Test
    public void passwordChangeIsAcceptedThenRefusedWithAWrongOldPassword() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu("boss", "123");
        ChangePasswordActivity change = launch(settingsRow(menu, 5));
        type(change, R.id.etOldPwd, "123");
        type(change, R.id.etNewPwd, "456");
        type(change, R.id.etRepeatNewPwd, "456");
        change.findViewById(R.id.btnOK).performClick();
        waitForToast("更改密码成功！");
        assertTrue(change.isFinishing());
        try {
            change = launch(settingsRow(menu, 5));
            type(change, R.id.etOldPwd, "123");
            type(change, R.id.etNewPwd, "789");
            type(change, R.id.etRepeatNewPwd, "789");
            change.findViewById(R.id.btnOK).performClick();
            waitForToast("旧密码与系统不符！");
            assertFalse(change.isFinishing());
        } finally {
            assertEquals("0", httpConn.changePwd("456", "123", values().getOperatorID(), values().getSrvUrl()));
        }
    }

    @Test
    public void factoryResetClearsTheChosenTables() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL("insert into bill_possale_m (billno) values ('XS-OLD')");
        db.execSQL("insert into tmp_possale_m (billno) values ('XS-PENDING')");
        DatabaseManager.getInstance().closeDatabase();

        FactoryResetActivity reset = launch(settingsRow(menu, 6));
        shadowOf((ListView) reset.findViewById(R.id.lv_resetlog)).performItemClick(0); // 销售类历史单据
        reset.findViewById(R.id.btn_factory_reset).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有未上传单据,继续将清空！是否继续？", shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("初始化成功");
        assertEquals(0, pubUtils.sltGetFieldAsInteger(app(), "bill_possale_m", "count(*)", null, null));
        assertEquals(1, pubUtils.sltGetFieldAsInteger(app(), "tmp_possale_m", "count(*)", null, null));
    }

    @Test
    public void aboutShowsTheVersionAndTheServersVersionAnswer() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        AboutUsActivity about = launch(settingsRow(menu, 7));
        assertEquals("V3.293 (Builder20191217)", text(about, R.id.tv_about_versionnum));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        about.findViewById(R.id.tv_about_versionnum).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before); // the answer comes from a pool thread
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已是最新版本，无需更新", shadowOf(answer).getMessage().toString());
    }

    @Test
    public void aCrashWritesItsLog() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("test crash"));
        File[] logs = Environment.getExternalStorageDirectory().listFiles((d, name) -> name.endsWith(".cr"));
        boolean found = false;
        for (File log : logs) {
            found |= new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8").contains("test crash");
        }
        assertTrue(found);
    }

    @Test
    public void addressBookListsTheDemoCustomersSorted() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        FieldSteps.tapMenu(menu, 4, "客户通讯录");
        CustomerListActivity book = launch(nextStarted());
        ListView list = (ListView) book.findViewById(R.id.lvCustomers);
        int demo = pubUtils.sltGetFieldAsInteger(app(), "vdr_ctm_info", "count(*)", "id >= 10 and isvdr_ctm = '1'", null);
        assertTrue(demo > 0);
        assertEquals(demo, list.getAdapter().getCount());
        String seen = "";
        for (int i = 0; i < demo; i++) {
            seen += ((com.midalor.androidversion.entity.SortModel) list.getAdapter().getItem(i)).getSortLetters();
        }
        // the demo names begin with B (便民商店) and H (惠民超市, 好味餐馆): B's group first
        assertTrue(seen, seen.matches("B+H+"));
    }
}
