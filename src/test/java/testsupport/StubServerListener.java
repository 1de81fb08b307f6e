package testsupport;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;

/**
 * Surefire listener: starts the server replacement (stubs/server) once, outside Robolectric's
 * sandbox, before the first test, and clears the app's database folder left by an earlier run.
 * Each test starts from the server's demo data, whatever ran before it.
 */
public class StubServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        AppFiles.deleteDatabases();
        stubserver.StubServer.start(80);
    }

    @Override
    public void testStarted(Description description) throws Exception {
        stubserver.StubServer.reset();
    }

    /** The folder where the app's copy step and DBHelper meet. */
    public static class AppFiles {
        public static final File DATABASES = new File("/data/data/com.hctest.androidversion/databases");

        public static void deleteDatabases() {
            File[] files = DATABASES.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }
}
