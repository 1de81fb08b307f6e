package com.midalor.androidversion;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import static com.midalor.androidversion.FieldSteps.row;
import static com.midalor.androidversion.FieldSteps.waitServer;
import static com.midalor.androidversion.SellingSteps.answer;
import static com.midalor.androidversion.SellingSteps.launchForResult;
import static com.midalor.androidversion.SellingSteps.typeInDialog;
import static com.midalor.androidversion.SellingSteps.waitRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Selling: comprehensive sale, pickers, returns, exchange, expenses, debts (jobs J27 to J33, J39). */
public class SellingJobsTest extends AppTestBase {

    /** J39: a daily expense typed against a subject, saved as a bill of type 46 and uploaded. */
    @Test
    public void dailyExpenseSavedAndUploaded() throws Exception {
        AccountSteps.loginToMainMenu();
        AccountSteps.networkValidated();
        DailyActivity daily = launch(new Intent(app(), DailyActivity.class));
        daily.findViewById(R.id.add_money).performClick();
        Payments_Cash cash = launchForResult(daily);
        ListView subjects = (ListView) cash.findViewById(R.id.id_tree);
        waitRows(subjects, 1);
        subjects.performItemClick(subjects.getAdapter().getView(0, null, subjects), 0, 0);
        typeInDialog("12.5");
        cash.findViewById(R.id.header_right_tv).performClick();
        answer(daily, cash);
        waitFor(() -> screenTexts(daily).contains("合计：12.5"));

        daily.findViewById(R.id.save_money).performClick();
        String[] bill = row("select billno, totalmoney from bill_possale_m where billtype = 46");
        assertEquals(12.5, Double.parseDouble(bill[1]), 0.001);
        waitFor(daily::isFinishing);
        waitServer("select count(*) from bill_possale_m where billno = '" + bill[0] + "'", "1");
    }
}
