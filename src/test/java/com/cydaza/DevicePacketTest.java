package com.cydaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydaza.as60x.AS60xUtil;
import com.cydaza.bd1.BD1Device;
import com.cydaza.em3900.EM3900Util;
import com.cydaza.fm1930.FM1930Device;
import com.cydaza.fm1930.FM1930Util;
import com.cydaza.misc.MiscDevice;
import com.cydaza.misc.MiscUtil;
import com.cydaza.se955.SE955Device;
import com.cydaza.se955.SE955Util;
import com.cydaza.tty.TtyDevice;
import com.cydaza.ue966.UE966Device;
import com.cydaza.ue966.UE966Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Packet building and parsing of the scan engines and the fingerprint module; the FM1930's answer. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DevicePacketTest {

    @Test
    public void ssiPacketBuiltAndParsedBackWithChecksum() {
        // START_DECODE from the host: length 4, opcode, source 4, status 0, then the two's
        // complement of the byte sum (0xEC), high byte first
        byte[] start = UE966Util.getCmdPacket(SE955Util.START_DECODE, 4, 0, null);
        assertArrayEquals(new byte[] { 0x04, (byte) 0xE4, 0x04, 0x00, (byte) 0xFF, 0x14 }, start);
        assertArrayEquals(start, SE955Util.getCmdPacket(SE955Util.START_DECODE, 4, 0, null));
        assertTrue(UE966Util.isValidPacket(start));

        // a decode event: barcode type byte, then the text
        byte[] decode = UE966Util.getCmdPacket(SE955Util.DECODE_DATA, 0, 0,
                new byte[] { 0x03, '6', '9', '0', '1' });
        assertEquals(SE955Util.DECODE_DATA, UE966Util.getPacketOpcode(decode, decode.length));
        assertEquals("6901", UE966Util.parseDecodeData(decode, decode.length));
        assertEquals("6901", SE955Util.parseDecodeData(decode));
        decode[6] = '8';
        assertEquals(SE955Util.OPCODE_UNKNOW, UE966Util.getPacketOpcode(decode));
        assertNull(UE966Util.parseDecodeData(decode, decode.length));

        // revision reply: fields separated by spaces; the first two come back as text
        byte[] rev = UE966Util.getCmdPacket(SE955Util.REPLY_REVISION, 0, 0,
                new byte[] { 'N', 'B', 'R', 0x20, 'B', 'D', 0x20, 0x12, 0x20, 0x34 });
        String[] fields = UE966Util.parseReplyRevision(rev);
        assertArrayEquals(new String[] { "NBR", "BD", "12", "34" }, fields);
        assertEquals("BD", SE955Util.getBoardType(fields));
    }

    @Test
    public void revisionFieldWithHex20AcrossTwoBytesStaysWhole() {
        // scanner id 12 05: its hex text "1205" holds "20" across the byte boundary
        byte[] rev = UE966Util.getCmdPacket(SE955Util.REPLY_REVISION, 0, 0,
                new byte[] { 'N', 'B', 'R', 0x20, 'B', 'D', 0x20, 0x12, 0x05, 0x20, 0x34, 0x56 });
        String[] fields = SE955Util.parseReplyRevision(rev);
        assertArrayEquals(new String[] { "NBR", "BD", "1205", "3456" }, fields);
        assertEquals("1205", SE955Util.getScannerId(fields));
    }

    @Test
    public void em3900CrcIsCcittOverTypeToData() {
        // the CRC covers index 2 up to the checksum: "123456789" has the CCITT (XMODEM) CRC 0x31C3
        byte[] packet = { 0x02, 0x00, '1', '2', '3', '4', '5', '6', '7', '8', '9', 0, 0 };
        EM3900Util.fillChecksum(packet);
        assertEquals(0x31, packet[11]);
        assertEquals((byte) 0xC3, packet[12]);
        assertTrue(EM3900Util.isChecksumValid(packet));

        // a successful reply carrying 3 data bytes is returned as hex; a damaged one is refused
        byte[] reply = EM3900Util.fillChecksum(new byte[] { EM3900Util.PREFIX_2, 0x00,
                EM3900Util.TYPE_SUCCESS, 0x03, 'A', 'B', 'C', 0, 0 });
        assertEquals("414243", EM3900Util.parseDecodeData(reply, reply.length));
        reply[5] ^= 0x01;
        assertFalse(EM3900Util.isValidPacket(reply, reply.length));
        assertNull(EM3900Util.parseDecodeData(reply, reply.length));
    }

    @Test
    public void as60xCommandPacket() {
        byte[] para = { 0x01, 0x00, 0x00, 0x01, 0x2C };
        byte[] packet = AS60xUtil.getCmdPacket(AS60xUtil.Default_DeviceAddress, AS60xUtil.PS_Search, para);
        // header EF01, address, type 01, length 8 (cmd + 5 para + 2 sum), cmd, para, sum from type on
        assertArrayEquals(new byte[] { (byte) 0xEF, 0x01, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                0x01, 0x00, 0x08, 0x04, 0x01, 0x00, 0x00, 0x01, 0x2C, 0x00, 0x3B }, packet);
        assertTrue(AS60xUtil.isValidPacket(packet));
        assertEquals(AS60xUtil.PS_Search, AS60xUtil.getCmdType(packet));
        assertArrayEquals(para, AS60xUtil.getParaData(packet));
        packet[12] = 0x05;
        assertFalse(AS60xUtil.isValidPacket(packet));
    }

    @Test
    public void bd1PowerOffAfterPowerOn() {
        // power on, then off with no state read between: the power pin must go low again
        BD1Device bd = new BD1Device();
        assertTrue(bd.deviceEnable(RuntimeEnvironment.getApplication()));
        assertEquals(MiscUtil.IO_STATE_HIGH, MiscDevice.getPinState(MiscUtil.BD1_MISC_DEV, MiscUtil.BD1_MISC_IO, MiscUtil.BD1_PID_POWER));
        assertTrue(bd.deviceDisable(RuntimeEnvironment.getApplication()));
        assertEquals(MiscUtil.IO_STATE_LOW, MiscDevice.getPinState(MiscUtil.BD1_MISC_DEV, MiscUtil.BD1_MISC_IO, MiscUtil.BD1_PID_POWER));
        assertTrue(bd.deviceEnable(RuntimeEnvironment.getApplication()));
    }

    /** Two pseudo-terminals at the given links, joined by socat: what one end writes, the other reads. */
    public static Process linkedPtys(File a, File b) throws Exception {
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + a, "pty,raw,echo=0,link=" + b)
                .inheritIO().start();
        for (int i = 0; i < 50 && !(a.exists() && b.exists()); i++) {
            Thread.sleep(100);
        }
        return socat;
    }

    @Test
    public void fm1930AnswerInTwoPiecesIsReadWhole() throws Exception {
        // the module's end answers
        // the CRC command with A5030311, then 223396 after a pause
        File dir = Files.createTempDirectory("fm1930").toFile();
        File deviceTty = new File(dir, "device");
        File moduleTty = new File(dir, "module");
        Process socat = linkedPtys(deviceTty, moduleTty);
        try {
            TtyDevice module = new TtyDevice(moduleTty.getPath());
            assertTrue(module.ttyOpen() > 0);
            module.ttyInit(19200);
            FM1930Device device = new FM1930Device(deviceTty.getPath());
            assertTrue(device.deviceOpen() > 0);
            Thread answer = new Thread(() -> {
                try {
                    for (int i = 0; i < 200 && module.ttyRead(new byte[16]) <= 0; i++) {
                        Thread.sleep(5);
                    }
                    module.ttyWrite(new byte[] { (byte) 0xA5, 0x03, 0x03, 0x11 });
                    Thread.sleep(60);
                    module.ttyWrite(new byte[] { 0x22, 0x33, (byte) 0x96 });
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            answer.start();
            byte[] ack = device.sendCmdWithAck(FM1930Util.Cmd_GetCrc, 7, 1000);
            answer.join();
            device.deviceClose();
            module.ttyClose();
            assertArrayEquals(new byte[] { (byte) 0xA5, 0x03, 0x03, 0x11, 0x22, 0x33, (byte) 0x96 }, ack);
        } finally {
            socat.destroy();
        }
    }

    @Test
    public void se955DisableBeepSendsTheBeepParameter() throws Exception {
        MiscDevice.setPinState(MiscUtil.SE955_MISC_DEV, MiscUtil.SE955_MISC_IO, MiscUtil.SE955_PID_AP_SW_CTS, 0);
        assertBeepParameterSentAndAcked(path -> {
            SE955Device device = new SE955Device(path);
            assertTrue(device.deviceOpen(9600, false) > 0);
            int result = device.disableBeep();
            device.deviceClose();
            return result;
        });
    }

    @Test
    public void ue966DisableBeepSendsTheBeepParameter() throws Exception {
        assertBeepParameterSentAndAcked(path -> {
            UE966Device device = new UE966Device(path);
            assertTrue(device.deviceOpen(9600, false) > 0);
            int result = device.disableBeep();
            device.deviceClose();
            return result;
        });
    }

    /** The scanner's end reads the PARAM_SEND packet that sets beep after good decode to 0 and answers with an ACK. */
    private static void assertBeepParameterSentAndAcked(java.util.function.ToIntFunction<String> disableBeep) throws Exception {
        File dir = Files.createTempDirectory("scanner").toFile();
        File deviceTty = new File(dir, "device");
        File scannerTty = new File(dir, "scanner");
        Process socat = linkedPtys(deviceTty, scannerTty);
        try {
            TtyDevice scanner = new TtyDevice(scannerTty.getPath());
            assertTrue(scanner.ttyOpen() > 0);
            scanner.ttyInit(9600);
            final byte[] sent = SE955Util.getCmdPacket(SE955Util.PARAM_SEND, 4, 0, new byte[] { (byte) 0xFF, 0x38, 0x00 });
            final ByteArrayOutputStream received = new ByteArrayOutputStream();
            Thread answer = new Thread(() -> {
                try {
                    byte[] buf = new byte[64];
                    for (int i = 0; i < 400 && received.size() < sent.length; i++) {
                        int n = scanner.ttyRead(buf);
                        if (n > 0) {
                            received.write(buf, 0, n);
                        } else {
                            Thread.sleep(2);
                        }
                    }
                    scanner.ttyWrite(SE955Util.getCmdPacket(SE955Util.CMD_ACK, 0, 0, null));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            answer.start();
            int result = disableBeep.applyAsInt(deviceTty.getPath());
            answer.join();
            scanner.ttyClose();
            assertArrayEquals(sent, received.toByteArray());
            assertEquals(0, result);
        } finally {
            socat.destroy();
        }
    }
}
