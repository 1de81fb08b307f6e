package com.midalor.androidversion;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.midalor.androidversion.utils.DatabaseManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;

import static com.midalor.androidversion.AppTestBase.app;
import static com.midalor.androidversion.FieldSteps.row;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the query, report and printing tests: sales saved through the app, and the printer. */
public final class QuerySteps {
    static final String PRINTER = "00:11:22:33:44:55";

    private QuerySteps() {
    }

    /** Logs in, enters the first demo customer's shop, and returns the menu. */
    static MainMenuActivity inShop() throws Exception {
        MainMenuActivity menu = AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        FieldSteps.enterShop(menu);
        return menu;
    }

    /**
     * A comprehensive sale of some bottles of one ware, made from the menu, paid (or with the payment
     * screen's amounts given, as SellingSteps.payAndSave takes them) and saved; waits for its upload. Returns billno, totalmoney and billtype of the bill.
     */
    static String[] sale(MainMenuActivity menu, String ware, String bottles, String... amounts) throws Exception {
        return sale(menu, 0, ware, bottles, amounts);
    }

    /** The same sale with a cash expense (付费用, the first subject) of expense on it and a bottle of the ware taken back 退货冲单 (a type-12 line); 0: neither. */
    static String[] sale(MainMenuActivity menu, int expense, String ware, String bottles, String... amounts) throws Exception {
        MultiOperActivity21 sale = SellingJobsTest.openSale(menu);
        sale.findViewById(R.id.btnChoseWares).performClick();
        SellingJobsTest.pickAndCount(ware, bottles);
        if (expense != 0) {
            SellingSteps.selectTab(sale, "退货");
            sale.findViewById(R.id.btnChoseWares).performClick();
            SellingJobsTest.pickAndCount(ware, "1", R.id.cb_iscancelware);
            SellingSteps.selectTab(sale, "付费用");
            sale.findViewById(R.id.rbCash).performClick();
            Payments_Cash1 cash = SellingSteps.launchForResult(sale);
            android.widget.ListView subjects = (android.widget.ListView) cash.findViewById(R.id.id_tree);
            SellingSteps.waitRows(subjects, 1);
            subjects.performItemClick(subjects.getAdapter().getView(0, null, subjects), 0, 0);
            SellingSteps.typeInDialog(String.valueOf(expense));
            cash.findViewById(R.id.header_right_tv).performClick();
            SellingSteps.answer(sale, cash);
            AppTestBase.waitFor(() -> (expense + ".0").equals(((android.widget.TextView) sale.findViewById(R.id.tvPaymentTotal)).getText().toString()));
        }
        String[] bill = SellingSteps.payAndSave(sale, amounts);
        FieldSteps.waitServer("select count(*) from bill_possale_m where billno = '" + bill[0] + "'", "1");
        return bill;
    }

    static boolean asking(String message) {
        AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).startsWith(message);
    }

    /** Waits for the dialog that asks the given message and presses one of its buttons. */
    static void answer(String message, int button) throws Exception {
        AppTestBase.waitFor(() -> asking(message));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs a statement on the local database. */
    static void exec(String sql, Object... args) {
        DatabaseManager.getInstance().openDatabase().execSQL(sql, args);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * The system's part of binding BluetoothService: a bind hands over the service that the system
     * created (Robolectric binds to nothing on its own).
     */
    static BluetoothService bindablePrinterService() {
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), BluetoothService.class),
                new ComponentName(app(), BluetoothService.class), service.onBind(null));
        return service;
    }

    /** A paired Bluetooth printer, switched on, chosen in the settings ("config": bluetoothaddress). */
    static void pairedPrinter() {
        BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(PRINTER);
        shadowOf(printer).setName("Printer-58");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        app().getSharedPreferences("config", 0).edit().putString("bluetoothname", "Printer-58")
                .putString("bluetoothaddress", PRINTER).commit();
    }

    /** The printer's side: drains the bytes sent over a socket kept in the given static field. */
    static final class PrinterSink extends Thread {
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private final Field socket;
        private volatile boolean stop;

        PrinterSink(Class<?> owner, String field) throws Exception {
            socket = owner.getDeclaredField(field);
            socket.setAccessible(true);
            socket.set(null, null); // a socket of an earlier test is not this printer's
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            try {
                InputStream in = null;
                while (!stop) {
                    Object s = socket.get(null);
                    if (in == null && s != null) {
                        in = shadowOf((BluetoothSocket) s).getOutputStreamSink();
                    }
                    int n = in == null ? 0 : in.available();
                    if (n > 0) {
                        byte[] buf = new byte[n];
                        synchronized (received) {
                            received.write(buf, 0, in.read(buf));
                        }
                    } else {
                        Thread.sleep(5);
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        byte[] bytes() {
            synchronized (received) {
                return received.toByteArray();
            }
        }

        void finish() {
            stop = true;
        }
    }
}
