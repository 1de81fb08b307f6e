package com.midalor.androidversion;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.midalor.androidversion.utils.DBHelper;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.midalor.androidversion.utils.downloadData;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import rx.Subscription;

import testsupport.StubServerListener;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the app's tests: waiting for the pool threads and the main looper, following
 * started activities, reading a screen's texts, and a fresh local database for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Runs the main looper until the condition holds (pool threads post back to it); the looper's
     * clock moves on as it waits, so delayed posts run too.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Waits until the app has set up its local database (CrashApplication does it off the main thread). */
    public static void waitForDatabase() throws Exception {
        waitFor(() -> {
            try {
                DatabaseManager.getInstance();
                return true;
            } catch (IllegalStateException notYet) {
                return false;
            }
        });
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits for the next activity that the app starts and returns its intent. */
    public static Intent nextStarted() throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return found[0];
    }

    /** Launches the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The visible texts of a screen, in layout order (an edit field shows its hint when empty). */
    public static List<String> screenTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if ((text == null || text.length() == 0) && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Each test starts from the bundled database: the app's singletons forget the last one. */
    @After
    public void forgetDatabase() throws Exception {
        // the test's background work ends first: a task still running would open the deleted file
        // afresh, empty, and the next test's app would find it there instead of copying its own; a
        // download ends on the main looper, where it sets its table counter back to the first table
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field(ThreadPoolManager.class, ThreadPoolManager.getInstance(), "executor");
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 30000; (pool.getActiveCount() + tasks.getActiveCount() > 0 || downloading())
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        setStatic(downloadData.class, "i", 0); // as in a new process, should a download have stopped halfway
        try {
            DatabaseManager.getInstance().openDatabase().close(); // the app keeps it open for good
        } catch (IllegalStateException notInitialized) {
            // nothing was opened
        }
        setStatic(DatabaseManager.class, "instance", null);
        setStatic(DBHelper.class, "DBHelper", null);
        setStatic(MobileApplication.class, "instance", null);
        StubServerListener.AppFiles.deleteDatabases();
    }

    private static boolean downloading() throws Exception {
        Subscription sync = (Subscription) field(downloadData.class, null, "subscribe");
        return sync != null && !sync.isUnsubscribed();
    }

    private static Object field(Class<?> cls, Object owner, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
