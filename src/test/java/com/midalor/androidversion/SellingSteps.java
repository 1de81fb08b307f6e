package com.midalor.androidversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.midalor.androidversion.AppTestBase.launch;
import static com.midalor.androidversion.AppTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the selling tests: screens opened for a result, answered back, list and dialog input. */
public final class SellingSteps {
    private SellingSteps() {
    }

    private static final java.util.Map<Activity, Integer> REQUESTS = new java.util.WeakHashMap<>();

    /** Launches the screen that the given one last started for a result. */
    public static <T extends Activity> T launchForResult(Activity from) throws Exception {
        final ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (r[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        T child = launch(r[0].intent);
        REQUESTS.put(child, r[0].requestCode);
        return child;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    public static void answer(Activity from, Activity child) {
        shadowOf(from).callOnActivityResult(REQUESTS.get(child), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** Waits until the list shows at least n rows. */
    public static void waitRows(final ListView list, final int n) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= n);
    }

    /** Types into the edit field of the dialog on top and presses its OK button. */
    public static void typeInDialog(String text) throws Exception {
        typeInDialog(R.id.etInputText, text);
    }

    /** Types into the given field of the dialog on top and presses its OK button. */
    public static void typeInDialog(int field, String text) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(field)).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the van's stock that opening a bill fetches from the server. */
    public static void waitStock() throws Exception {
        waitFor(() -> Double.parseDouble(FieldSteps.row("select ifnull(max(stocknum),0) from wareinfo")[0]) > 0);
    }

    /** Launches the next started screen of the given class, passing over others started before it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T started(Class<T> cls) throws Exception {
        while (true) {
            Intent i = AppTestBase.nextStarted();
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return (T) launch(i);
            }
        }
    }

    /** Selects the action-bar tab of the bill screen with the given label (its page opens). */
    public static void selectTab(Activity screen, String label) {
        android.app.ActionBar bar = screen.getActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (label.equals(String.valueOf(bar.getTabAt(i).getText()))) {
                bar.getTabAt(i).select();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tab " + label);
    }

    /** Opens the first ware of a page that lists goods owed (还货, 借入还货) in the ware editor. */
    static EditWare2 editFirstOwed(Activity screen, String tab) throws Exception {
        selectTab(screen, tab);
        ListView owed = (ListView) screen.findViewById(R.id.lvWares);
        waitRows(owed, 1);
        owed.performItemClick(owed.getAdapter().getView(0, null, owed), 0, 0);
        return started(EditWare2.class);
    }

    /**
     * Presses the payment screen's OK for the bill that the screen hands over, after typing the
     * amounts given (抵预收, 优惠, 实收 in turn); returns the bill saved.
     */
    public static String[] payAndSave(Activity bill, String... amounts) throws Exception {
        bill.findViewById(R.id.header_right_tv).performClick();
        SalePay2Activity pay = started(SalePay2Activity.class);
        int[] fields = {R.id.etAdvPay, R.id.etAgioMoney, R.id.etFactPay};
        for (int i = 0; i < amounts.length; i++) {
            ((EditText) pay.findViewById(fields[i])).setText(amounts[i]);
        }
        pay.findViewById(R.id.header_right_tv).performClick();
        waitFor(pay::isFinishing);
        return FieldSteps.row("select billno, totalmoney, billtype from bill_possale_m order by _id desc limit 1");
    }

    /**
     * The sales return screen for the shop entered, with the extras that the delivery staff's
     * 销售退货 menu item passes (no menu of the demo salesman reaches it), once the stock is read.
     */
    public static RtnSaleActivity openSalesReturn(MainMenuActivity menu) throws Exception {
        RtnSaleActivity rtn = launch(new Intent(AppTestBase.app(), RtnSaleActivity.class).putExtra("ctminfo", menu.parentTranDataString)
                .putExtra("ctmdebt", menu.ctmDebtTextView.getText().toString()).putExtra("mobilecode", menu.ctmMobileCode)
                .putExtra("billid", "0").putExtra("billno", "").putExtra("adv", menu.haveSdv ? menu.ctmAdvcharge : -1.00));
        waitStock();
        return rtn;
    }
}
