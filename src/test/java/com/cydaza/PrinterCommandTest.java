package com.cydaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cydaza.jptc.JptcPrinter;
import com.cydaza.sprt.SprtPrinter;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The command bytes both built-in printers send for bold, centred text. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PrinterCommandTest {

    private final ByteArrayOutputStream jptcOut = new ByteArrayOutputStream();
    private final ByteArrayOutputStream sprtOut = new ByteArrayOutputStream();
    /** When set, a write that starts with FS (0x1C) fails with -1. */
    private boolean fsFails;
    private final JptcPrinter jptc = new JptcPrinter(null) {
        @Override
        public int sendCmd(byte[] cmd) {
            jptcOut.write(cmd, 0, cmd.length);
            return fsFails && cmd[0] == 0x1C ? -1 : 0;
        }
    };
    private final SprtPrinter sprt = new SprtPrinter(null) {
        @Override
        public int sendCmd(byte[] cmd) {
            sprtOut.write(cmd, 0, cmd.length);
            return fsFails && cmd[0] == 0x1C ? -1 : 0;
        }
    };

    private static final byte[] BOLD_CENTRED = {
            0x1B, 0x40,                 // ESC @ init
            0x1B, 0x61, 0x01,           // ESC a 1 centre
            0x1B, 0x45, 0x01,           // ESC E 1 bold on
            'T', 'o', 't', 'a', 'l', 0x1C, 0x2E,
            0x1C, 0x55, 0x02, 0x00, 0x08, 0x54, (byte) 0xA1, (byte) 0x8B, 0x1C, 0x2E,  // FS U "合计"
            0x1B, 0x45, 0x00,           // bold off
            0x0A };                     // LF

    @Test
    public void boldCentredTextOnBothPrinters() {
        assertEquals(-2, jptc.setAlign(3));
        jptc.doInitPrinter();
        jptc.setAlign(1);
        jptc.setBold(true);
        jptc.doPrintText("Total");
        jptc.doPrintText("合计");
        jptc.setBold(false);
        jptc.doLineFeed();
        assertArrayEquals(BOLD_CENTRED, jptcOut.toByteArray());

        sprt.doInitPrinter();
        sprt.setAlign(1);
        sprt.setBold(true);
        sprt.doPrintText("Total");
        sprt.doPrintText("合计");
        sprt.setBold(false);
        sprt.doLineFeed();
        assertArrayEquals(BOLD_CENTRED, sprtOut.toByteArray());
    }

    private static final byte[] SUM_12 = {
            0x1C, 0x55, 0x02, 0x00, 0x08, 0x54, (byte) 0xA1, (byte) 0x8B, 0x1C, 0x2E,  // FS U "合计"
            '1', '2', 0x1C, 0x2E };

    @Test
    public void mixedTextReturnsSuccessOrTheFailedSegment() {
        // "合计12" goes out in two segments; a failed write of the first is the result
        assertEquals(0, jptc.doPrintText("合计12"));
        assertArrayEquals(SUM_12, jptcOut.toByteArray());
        fsFails = true;
        assertEquals(-1, jptc.doPrintText("合计12"));
        fsFails = false;

        assertEquals(0, sprt.doPrintText("合计12"));
        assertArrayEquals(SUM_12, sprtOut.toByteArray());
        fsFails = true;
        assertEquals(-1, sprt.doPrintText("合计12"));
    }

    @Test
    public void tablePositionIsSent() {
        // ESC D with the position and the second argument, ended by NUL
        assertEquals(0, jptc.setTablePos(12, 3));
        assertArrayEquals(new byte[] { 0x1B, 0x44, 12, 3, 0x00 }, jptcOut.toByteArray());

        assertEquals(0, sprt.setTablePos(12, 3));
        assertArrayEquals(new byte[] { 0x1B, 0x44, 12, 3, 0x00 }, sprtOut.toByteArray());
    }

    @Test
    public void pictureCommandCarriesIdAndX() {
        // ESC * 33 with width, height, picture id and x, as on both printers
        final byte[] picture = { 0x1B, 0x2A, 33, 16, 0, 5, 40 };
        assertEquals(0, jptc.setPrintPic(33, 16, 0, 5, 40));
        assertArrayEquals(picture, jptcOut.toByteArray());

        assertEquals(0, sprt.setPrintPic(33, 16, 0, 5, 40));
        assertArrayEquals(picture, sprtOut.toByteArray());
    }
}
