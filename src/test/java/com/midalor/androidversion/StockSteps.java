package com.midalor.androidversion;

import android.app.Activity;
import android.widget.ListView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.midalor.androidversion.AppTestBase.screenTexts;
import static com.midalor.androidversion.AppTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Steps that the stock, query and printing tests share. */
public final class StockSteps {
    private StockSteps() {
    }

    /** Waits for a condition; on a timeout tells what the screen and the last message showed. */
    public static void waitOn(Activity screen, Callable<Boolean> condition) throws Exception {
        try {
            waitFor(condition);
        } catch (AssertionError e) {
            throw new AssertionError("timed out on " + screen.getLocalClassName() + ": " + screenTexts(screen)
                    + " / " + ShadowToast.getTextOfLatestToast() + " / " + (ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing() ? shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() : ""));
        }
    }

    /** Waits until a list of the screen shows rows, and returns it. */
    public static ListView rows(Activity screen, int listId) throws Exception {
        final ListView list = (ListView) screen.findViewById(listId);
        waitOn(screen, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }
}
