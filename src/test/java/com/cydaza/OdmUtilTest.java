package com.cydaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** OdmUtil conversions the drivers rely on: hex, byte order, ASCII. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OdmUtilTest {

    @Test
    public void hexConversionRejectsNullAndBadRanges() {
        byte[] data = { 0x01, (byte) 0xAB, 0x7F, (byte) 0x80 };
        assertEquals("01AB7F80", OdmUtil.bytesToHexString(data));
        assertEquals("AB7F", OdmUtil.bytesToHexString(data, 1, 2));
        assertNull(OdmUtil.bytesToHexString(null));
        // the serial-number readers ask for 9 bytes at 16 and treat null as "no answer"
        assertNull(OdmUtil.bytesToHexString(data, 16, 9));
        assertNull(OdmUtil.bytesToHexString(data, 3, 2));
        assertNull(OdmUtil.bytesToHexString(data, -1, 1));
        assertArrayEquals(data, OdmUtil.hexStringToBytes("01ab7F80"));
        assertNull(OdmUtil.hexStringToBytes("ABC"));
        assertNull(OdmUtil.hexStringToBytes("0G"));
        assertNull(OdmUtil.hexStringToBytes(null));
    }

    @Test
    public void bigAndLittleEndian() {
        assertArrayEquals(new byte[] { 0x12, 0x34, 0x56, 0x78 }, OdmUtil.intToBytesBe(0x12345678));
        assertArrayEquals(new byte[] { 0x78, 0x56, 0x34, 0x12 }, OdmUtil.intToBytesLe(0x12345678));
        assertArrayEquals(new byte[] { 0x34, 0x12 }, OdmUtil.shortToBytesLe((short) 0x1234));

        byte[] buf = new byte[7];
        OdmUtil.byteArraySetByte(buf, 0x1A5, 0);
        OdmUtil.byteArraySetWordBe(buf, 0xBEEF, 1);
        OdmUtil.byteArraySetIntBe(buf, 0xCAFEF00D, 3);
        assertArrayEquals(new byte[] { (byte) 0xA5, (byte) 0xBE, (byte) 0xEF,
                (byte) 0xCA, (byte) 0xFE, (byte) 0xF0, 0x0D }, buf);
        // end is exclusive; bytes are unsigned
        assertEquals(0xBEEF, OdmUtil.bytesToIntBe(buf, 1, 3));
        assertEquals(0xA5, OdmUtil.bytesToIntBe(buf, 0, 1));
        assertEquals(-1, OdmUtil.bytesToIntBe(buf, 5, 8));
        assertEquals(-1, OdmUtil.bytesToIntBe(null, 0, 2));
        OdmUtil.byteArraySetBytes(buf, new byte[] { 9, 8 }, 5);
        assertEquals(0x0908, OdmUtil.bytesToIntBe(buf, 5, 7));
    }

    @Test
    public void asciiChecks() {
        assertTrue(OdmUtil.isAscii("Total: 12.50"));
        assertFalse(OdmUtil.isAscii("合计12"));
        assertFalse(OdmUtil.isAscii((String) null));
        assertTrue(OdmUtil.hasAsciiChar("合计12"));
        assertFalse(OdmUtil.hasAsciiChar("合计"));
        assertFalse(OdmUtil.isAscii('\u00e9'));
        byte[] sn = { 0x00, 'S', 'N', '4', '2', 0x00 };
        assertEquals("SN42", OdmUtil.bytesToAscii(sn, 1, 4));
        assertNull(OdmUtil.bytesToAscii(sn, 4, 4));
        assertNull(OdmUtil.bytesToAscii(null));
    }
}
