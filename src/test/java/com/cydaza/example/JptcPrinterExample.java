package com.cydaza.example;

import static org.junit.Assert.assertTrue;

import com.cydaza.DevicePacketTest;
import com.cydaza.OdmUtil;
import com.cydaza.jptc.JptcPrinter;
import com.cydaza.tty.TtyDevice;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Example: JptcPrinter prints one bold, centred line through a pseudo-terminal, and the bytes that
 * arrived at the other end are printed in hex. socat (Debian package socat) links two
 * pseudo-terminals; the serial work is done by the libttyjni stand-in (stubs/native/build.sh),
 * found through java.library.path. It runs under Robolectric, as the printer uses android.os classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class JptcPrinterExample {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(JptcPrinterExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void printLine() throws Exception {
        File dir = Files.createTempDirectory("jptc-example").toFile();
        File printerTty = new File(dir, "printer");
        File hostTty = new File(dir, "host");
        Process socat = DevicePacketTest.linkedPtys(printerTty, hostTty);
        try {
            TtyDevice host = new TtyDevice(hostTty.getPath());
            assertTrue("open " + hostTty, host.ttyOpen() > 0);
            host.ttyInit(115200);

            JptcPrinter printer = new JptcPrinter(printerTty.getPath(), null);
            assertTrue("open " + printerTty, printer.deviceOpen() > 0);
            printer.doInitPrinter();
            printer.setAlign(1);
            printer.setBold(true);
            printer.doPrintText("Hello from JptcPrinter");
            printer.doLineFeed();
            printer.deviceClose();

            byte[] buf = new byte[256];
            int n = 0;
            for (int i = 0; i < 100 && (n == 0 || buf[n - 1] != 0x0A); i++) {
                Thread.sleep(20);
                int r = host.ttyRead(buf, n, buf.length - n);
                if (r > 0) {
                    n += r;
                }
            }
            host.ttyClose();
            System.out.println("bytes arrived (" + n + "): " + OdmUtil.bytesToHexString(buf, 0, n));
            assertTrue(n > 0 && buf[n - 1] == 0x0A);
        } finally {
            socat.destroy();
        }
    }
}
