/*
 * Drives a module that sits behind a serial tty and two control pins: power and reset lines are
 * switched through a misc device, and every command goes out over the tty as a packet built by
 * AS60xUtil. deviceEnable powers the module, then deviceInit probes the baud rate, reads the
 * information page and caches the chip address that later command packets embed. Each command
 * clears stale input, writes one packet and reads back an acknowledgement with readPacket; bulk
 * transfers follow that acknowledgement with a run of data packets in either direction. The do*
 * methods pack parameters big-endian, choose the expected acknowledgement size and decode its
 * result code and fields, while the instance keeps the open and enabled flags, baud rate, block
 * mode and cached system info without any locking.
 */
package com.cydaza.as60x;

import android.util.Log;

import com.cydaza.OdmUtil;
import com.cydaza.misc.MiscDevice;
import com.cydaza.misc.MiscUtil;
import com.cydaza.tty.TtyDevice;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Until deviceEnable succeeds, mIcAddr stays -1 and mSysInfo stays null, so command packets carry
 * -1 as the address and the getters return their fallback values.
 */
public class AS60xDevice {
    private static final String TAG = "AS60xDevice";
    private static final boolean DEBUG = true;


    /**
     * Delays in milliseconds: the width of the low reset pulse, the settle time after raising
     * reset, the start-up wait after the pulse, and the gap between outgoing data packets.
     */
    private static final int RESET_MILLIS = 5;
    private static final int HW_DEBOUNCE_MILLIS = 1;
    private static final int HW_INIT_MILLIS = 200;
    private static final int SEND_PACKET_WAIT_MILLIS = 10;
    /**
     * Poll interval for acknowledgements; sendCmd divides its timeout by this to get the number of
     * reads, so 2000 ms gives 200 tries and 50 ms gives 5.
     */
    private static final int WAIT_ACK_MILLIS = 10;
    private static final int WAIT_DATA_PACKET_MILLIS = 10;
    private static final int ACK_NORMAL_TIMEOUT = 2000;
    private static final int ACK_QUICK_TIMEOUT = 50;
    /**
     * Read attempts per data packet in sendAckDataCmd, each followed by a 10 ms wait, so about 2
     * seconds of waiting per packet plus read time.
     */
    private static final int READ_DATA_PACKET_MAX_TRY = 200;

    private boolean mEnabled = false;
    private boolean mOpened = false;

    /**
     * Chip address put in every command and data packet; deviceInit replaces it only when system
     * parameters were parsed.
     */
    private int mIcAddr = -1;
    /**
     * Rate used when deviceOpen gets none; deviceInit overwrites it with the probed rate, which is
     * 0 if no rate answered.
     */
    private int mBaudRate = 57600;
    /**
     * Passed to ttyInit on each open; changing it through deviceOpen forces a close and reopen.
     */
    private boolean mReadBlock = false;
    private MiscDevice mMiscDev = new MiscDevice(MiscUtil.AS60x_MISC_DEV, MiscUtil.AS60x_MISC_IO);
    private TtyDevice mTtyDev;
    /**
     * Parsed information page; while null the getters fall back to null, -1, 0 or 32.
     */
    private AS60xUtil.SysInfo mSysInfo;

    public AS60xDevice(String ttyPath) {
        mTtyDev = new TtyDevice(ttyPath);
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public boolean isReadBlock() {
        return mReadBlock;
    }

    /**
     * Returns true only when this call powered the module up; an already enabled device returns
     * false and nothing happens. The flag is set before deviceInit, so a failed probe still leaves
     * the device marked enabled.
     */
    public boolean deviceEnable() {
        int ret = -1;
        if (!mEnabled) {
            ret = powerOn();
            if (ret == 0) {
                mEnabled = true;
                deviceInit();
            }
        }
        return (ret == 0);
    }

    /**
     * Returns false when already disabled; only the pins are lowered, and the tty is left open.
     */
    public boolean deviceDisable() {
        int ret = -1;
        if (mEnabled) {
            ret = powerOff();
            if (ret == 0) {
                mEnabled = false;
            }
        }
        return (ret == 0);
    }

    /**
     * Uses a template-count query as a liveness probe: up to four attempts with the 50 ms quick
     * timeout, succeeding as soon as one returns a count of zero or more, since -1 marks failure.
     */
    private boolean handshake() {
        boolean ret = false;
        int retry = 4;
        int templeteNum = -1;
        for (int i = 0; i < retry; i++) {
            templeteNum = doValidTempleteNum();
            if (templeteNum >= 0) {
                break;
            }
        }
        if (templeteNum >= 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * check supported baudrate, return baudrate correctly.
     */
    private int checkBaudRate() {
        // Tries the rates in this order, reopening the tty at each, and keeps the first rate at
        // which handshake succeeds; returns 0 if none does, leaving the tty open at the last rate
        // tried.
        int[] baudRateList = new int[]{115200, 460800, 57600};
        int baudRate = 0;
        for (int eachBaudRate : baudRateList) {
            deviceOpen(eachBaudRate, mReadBlock);
            if (handshake()) {
                baudRate = eachBaudRate;
                break;
            }
        }
        return baudRate;
    }

    /**
     * The rate has to be found before the information page can be read over the link, and mIcAddr
     * keeps its old value when parsing yields no parameters.
     */
    private void deviceInit() {
        mBaudRate = checkBaudRate();
        mSysInfo = readSysInfo();
        if (mSysInfo != null && mSysInfo.mSysPara != null) {
            mIcAddr = mSysInfo.mSysPara.mIcAddr;
        }
    }

    /**
     * Reuses the open descriptor when rate and block mode already match; otherwise it closes,
     * records the new settings even if the open then fails, and configures 8 data bits, 2 stop
     * bits and no parity. Only a descriptor above 0 marks the device opened.
     */
    public int deviceOpen(int baudRate, boolean readBlock) {
        if (mBaudRate == baudRate && mReadBlock == readBlock && isOpened()) {
            return mTtyDev.getFd();
        }
        if (isOpened()) {
            closeIfOpen();
        }
        if (mBaudRate != baudRate) {
            mBaudRate = baudRate;
        }
        if (mReadBlock != readBlock) {
            mReadBlock = readBlock;
        }
        int fd = -1;
        fd = mTtyDev.ttyOpen();
        if (fd > 0) {
            mTtyDev.ttyInit(baudRate, TtyDevice.TTY_CS8, TtyDevice.TTY_STOPB_2, TtyDevice.TTY_PAR_NONE, readBlock);
            mOpened = true;
        }
        return fd;
    }

    public int deviceOpen(boolean readBlock) {
        return deviceOpen(mBaudRate, readBlock);
    }

    public int deviceOpen() {
        return deviceOpen(mBaudRate, mReadBlock);
    }

    private void closeIfOpen() {
        if (isOpened()) {
            deviceClose();
        }
    }

    /**
     * Returns -1 without touching the tty when nothing is open; otherwise the flag is cleared
     * whatever the close returns.
     */
    public int deviceClose() {
        int ret = -1;
        if (mOpened) {
            ret = mTtyDev.ttyClose();
            mOpened = false;
        }
        return ret;
    }

    /**
     * Passthroughs to the tty; readPacket treats any count not above 0 as no data for that
     * attempt.
     */
    public int deviceRead(byte[] buf) {
        return mTtyDev.ttyRead(buf);
    }

    public int deviceRead(byte[] buf, int start) {
        return mTtyDev.ttyRead(buf, start);
    }

    public int deviceRead(byte[] buf, int start, int count) {
        return mTtyDev.ttyRead(buf, start, count);
    }

    public int deviceWrite(byte[] buf) {
        return deviceWrite(buf, 0, buf.length);
    }

    public int deviceWrite(byte[] buf, int count) {
        return deviceWrite(buf, 0, count);
    }

    public int deviceWrite(byte[] buf, int start, int count) {
        return mTtyDev.ttyWrite(buf, start, count);
    }

    public int getBaudRate() {
        return mBaudRate;
    }

    /**
     * Holds reset low for RESET_MILLIS, then raises it; if driving it low fails, it is not raised
     * and that error code is returned.
     */
    public int hwReset() {
        int ret = -1;
        ret = mMiscDev.setPinLow(MiscUtil.AS60x_PID_RESET);
        if (ret == 0) {
            OdmUtil.delayms(RESET_MILLIS);
            ret = mMiscDev.setPinHigh(MiscUtil.AS60x_PID_RESET);
        }
        return ret;
    }

    /**
     * Order is power high, reset high, 1 ms settle, reset pulse, 200 ms start-up wait. The return
     * value reflects only the power and reset-high writes; the result of hwReset is not checked.
     */
    private int powerOn() {
        int ret = -1;
        ret = mMiscDev.setPinHigh(MiscUtil.AS60x_PID_POWER);
        if (ret == 0) {
            ret = mMiscDev.setPinHigh(MiscUtil.AS60x_PID_RESET);
            OdmUtil.delayms(HW_DEBOUNCE_MILLIS);
            hwReset();
            OdmUtil.delayms(HW_INIT_MILLIS);
        }
        return ret;
    }

    /**
     * Drops power first, then reset, and lowers reset only when the power write returned 0.
     */
    private int powerOff() {
        int ret = -1;
        ret = mMiscDev.setPinLow(MiscUtil.AS60x_PID_POWER);
        if (ret == 0) {
            ret = mMiscDev.setPinLow(MiscUtil.AS60x_PID_RESET);
        }
        return ret;
    }

    /**
     * Drains bytes left from earlier exchanges so the next ack is not mixed with stale input. It
     * keeps reading while each read fills the whole buffer and stops at the first short, empty or
     * failed read.
     */
    public void cleanReadCache() {
        int len = -1;
        byte[] tmpBuff = new byte[AS60xUtil.READ_BUF_LENGTH];
        do {
            len = deviceRead(tmpBuff);
            if (len > 0) {
                Log.w(TAG, "skip read cache data, length: " + len);
            }
        } while (len == tmpBuff.length);
    }


    public AS60xUtil.SysPara getSysPara() {
        return mSysInfo == null ? null : mSysInfo.mSysPara;
    }

    public AS60xUtil.SysInfo getSysInfo() {
        return mSysInfo;
    }

    public int getSensorType() {
        if (mSysInfo != null && mSysInfo.mSysPara != null) {
            return mSysInfo.mSysPara.mSensorType;
        }
        return -1;
    }

    public String getSensorName() {
        return mSysInfo == null ? null : mSysInfo.mSensorName;
    }

    public int getDatabaseSize() {
        if (mSysInfo != null && mSysInfo.mSysPara != null) {
            return mSysInfo.mSysPara.mDatabaseSize;
        }
        return -1;
    }

    public int getSecurityLevel() {
        if (mSysInfo != null && mSysInfo.mSysPara != null) {
            return mSysInfo.mSysPara.mSecurityLevel;
        }
        return -1;
    }

    /**
     * Falls back to 32 when no parameters are known; sendAckDataCmd and sendWithDataCmd use this
     * value as the payload size per data packet.
     */
    public int getDataSize() {
        if (mSysInfo != null && mSysInfo.mSysPara != null) {
            return mSysInfo.mSysPara.mDataSize;
        }
        return 32;
    }

    public String getProductSN() {
        return mSysInfo == null ? null : mSysInfo.mProductSN;
    }

    public String getSwVersion() {
        return mSysInfo == null ? null : mSysInfo.mSoftwareVersion;
    }

    public String getManufacturer() {
        return mSysInfo == null ? null : mSysInfo.mManufacturer;
    }

    public int getIcAddr() {
        return mIcAddr;
    }

    public int getPassWord() {
        return mSysInfo == null ? 0 : mSysInfo.mPassWord;
    }

    public int getParaTableFlag() {
        return mSysInfo == null ? -1 : mSysInfo.mParaTableFlag;
    }

    public boolean isParaTableInited() {
        // 0x1234 marks an initialized parameter table
        return mSysInfo != null && AS60xUtil.TableFlag_TotalInit == mSysInfo.mParaTableFlag;
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append(TAG + ": misc: " + mMiscDev.getName() + ", tty: " + mTtyDev.getName());
        info.append(", fd: " + mTtyDev.getFd());
        if (mSysInfo != null) {
            info.append("\n");
            info.append(mSysInfo.toString());
        } else {
            info.append(", SysInfo: UNKNOW");
        }
        return info.toString();
    }

    /**
     * Reads one framed packet in two phases, each allowed maxTullyTime reads with millis of delay
     * between them. It first fills a fixed-size header, then sizes the packet from it and reads
     * the rest behind the header. Returns null if the header never completes, the length is not
     * positive or the tail stays short.
     */
    public byte[] readPacket(int maxTullyTime, int millis) {
        int count = -1;
        // read header
        byte[] packet = null;
        byte[] tmpPacket = new byte[AS60xUtil.PACKET_HEADER_LENGTH];
        int hTotalLen = 0;
        for (int i = 0; i < maxTullyTime; i++) {
            count = deviceRead(tmpPacket, hTotalLen, tmpPacket.length - hTotalLen);
            if (count > 0) {
                int preLen = hTotalLen;
                hTotalLen += count;
                // drop leading garbage if the header token only starts in the newly read bytes
                if (!AS60xUtil.startWithHeaderToken(tmpPacket, 0, hTotalLen)
                        && AS60xUtil.startWithHeaderToken(tmpPacket, preLen, count)) {
                    if (DEBUG) {
                        Log.w(TAG, "geting header, skip invalid data length: " + preLen);
                    }
                    // Example: 3 garbage bytes are buffered, then 6 new bytes start with the
                    // token; bytes 3..8 move to 0..5 and hTotalLen becomes 6.
                    System.arraycopy(Arrays.copyOfRange(tmpPacket, preLen, preLen + count), 0, tmpPacket, 0,
                            count);
                    hTotalLen = count;
                }
            }
            if (hTotalLen == tmpPacket.length) {
                break;
            }
            OdmUtil.delayms(millis);
        }

        // read tail
        int expectPacketLen = 0;
        if (hTotalLen == tmpPacket.length) {
            expectPacketLen = AS60xUtil.getPacketLength(tmpPacket);
        }
        if (expectPacketLen <= 0) {
            if (DEBUG) {
                Log.e(TAG, "get packet length failed");
            }
            return packet;
        }
        // The header is copied to the front, so the returned array is the whole packet;
        // getPacketLength must give at least the header length or this copy throws.
        packet = new byte[expectPacketLen];
        System.arraycopy(tmpPacket, 0, packet, 0, tmpPacket.length);
        int packetReadLen = tmpPacket.length;

        for (int i = 0; i < maxTullyTime; i++) {
            count = deviceRead(packet, packetReadLen, packet.length - packetReadLen);
            if (count > 0) {
                packetReadLen += count;
            }
            if (packetReadLen == expectPacketLen) {
                break;
            }
            OdmUtil.delayms(millis);
        }
        if (packetReadLen != expectPacketLen) {
            packet = null;
        }
        return packet;
    }

    /**
     * Clears stale input, writes the packet and waits for an ack only if every byte was written,
     * using millis / WAIT_ACK_MILLIS reads of 10 ms each. Returns null on a short write or when no
     * complete packet arrives.
     */
    public byte[] sendCmd(byte[] cmdPacket, int expectDataLen, int millis) {
        String cmdStr = AS60xUtil.getCmdName(cmdPacket);
        Log.d(TAG, "send cmd : " + cmdStr);
        cleanReadCache();
        int writeRet = deviceWrite(cmdPacket);
        byte[] ret = null;
        if (cmdPacket.length == writeRet) {
            ret = readPacket(millis / WAIT_ACK_MILLIS, WAIT_ACK_MILLIS);
        } else {
            if (DEBUG) {
                Log.e(TAG, "send cmd packet failed!");
            }
        }
        if (DEBUG) {
            if (ret == null) {
                Log.w(TAG, "get ack failed, cmd: " + cmdStr);
            }
        }
        Log.d(TAG, "ack result code: " + AS60xUtil.getResultCodeStr(ret));
        return ret;
    }

    public byte[] sendCmd(byte[] cmdPacket, int expectDataLen) {
        return sendCmd(cmdPacket, expectDataLen, ACK_NORMAL_TIMEOUT);
    }

    public byte[] sendCmd(int cmd, byte[] para, int expectDataLen, int millis) {
        // Embeds the cached mIcAddr, so packets built before deviceInit carry -1.
        byte[] cmdPacket = AS60xUtil.getCmdPacket(mIcAddr, cmd, para);
        return sendCmd(cmdPacket, expectDataLen, millis);
    }

    public byte[] sendCmd(int cmd, byte[] para, int expectDataLen) {
        return sendCmd(cmd, para, expectDataLen, ACK_NORMAL_TIMEOUT);
    }

    public byte[] sendCmd(int cmd, int expectDataLen, int millis) {
        byte[] cmdPacket = AS60xUtil.getCmdPacket(mIcAddr, cmd);
        return sendCmd(cmdPacket, expectDataLen, millis);
    }

    public byte[] sendCmd(int cmd, int expectDataLen) {
        return sendCmd(cmd, expectDataLen, ACK_NORMAL_TIMEOUT);
    }

    /**
     * Returns the device result code, which every caller here treats as success when 0, or
     * RetCode_AckTimeout when no ack arrives or its payload length differs from the no-parameter
     * size.
     */
    public int sendActionCmd(int cmd, byte[] para, int millis) {
        byte[] ack = sendCmd(cmd, para, AS60xUtil.AckParaDataLen_NoParaData, millis);
        int ret = AS60xUtil.RetCode_AckTimeout;
        if (AS60xUtil.isExpectAckPacket(ack, AS60xUtil.AckParaDataLen_NoParaData)) {
            ret = AS60xUtil.getResultCode(ack);
        }
        return ret;
    }

    public int sendActionCmd(int cmd, byte[] para) {
        return sendActionCmd(cmd, para, ACK_NORMAL_TIMEOUT);
    }

    public int sendActionCmd(int cmd, int millis) {
        return sendActionCmd(cmd, null, millis);
    }

    public int sendActionCmd(int cmd) {
        return sendActionCmd(cmd, null, ACK_NORMAL_TIMEOUT);
    }

    /**
     * Runs an action command and, only if it returns 0, gathers the data packets that follow into
     * a buffer of expectAckDataLen bytes. A full buffer is returned whole, a shorter one trimmed
     * only when the end-of-data packet was seen, and otherwise null. A chunk larger than the
     * remaining space makes ByteBuffer.put throw BufferOverflowException.
     */
    public byte[] sendAckDataCmd(int cmd, byte[] para, int expectAckDataLen) {
        byte[] ackData = null;
        if (sendActionCmd(cmd, para) == 0) {
            if (DEBUG) {
                Log.d(TAG, "expect ack data len: " + expectAckDataLen);
            }
            ByteBuffer ackBuff = ByteBuffer.allocate(expectAckDataLen);
            boolean readRetOk = false;
            int expectDataPacketNum = 0;
            int dataSize = getDataSize();
            // Packets awaited is the ceiling of length over payload size: 512 bytes at 128 gives
            // 4, and 500 gives 3 + 1 = 4.
            if (expectAckDataLen % dataSize == 0) {
                expectDataPacketNum = expectAckDataLen / dataSize;
            } else {
                expectDataPacketNum = expectAckDataLen / dataSize + 1;
            }
            for (int i = 0; i < expectDataPacketNum; i++) {
                // wait
                byte[] packet = readPacket(READ_DATA_PACKET_MAX_TRY, WAIT_DATA_PACKET_MILLIS);
                if (packet != null) {
                    int packetType = AS60xUtil.getPacketType(packet);
                    if (AS60xUtil.isDataPacket(packetType)) {
                        byte[] data = AS60xUtil.getDataPacketData(packet);
                        if (data != null) {
                            ackBuff.put(data);
                        }
                    }
                    // end-of-data packet
                    if (packetType == AS60xUtil.PACKET_TYPE_LAST_DATA) {
                        readRetOk = true;
                        break;
                    }
                }
            }
            if (expectAckDataLen == ackBuff.position()) {
                ackData = ackBuff.array();
            } else if (readRetOk) {
                ackData = Arrays.copyOf(ackBuff.array(), ackBuff.position());
            }
        }
        if (ackData == null) {
            if (DEBUG) {
                Log.e(TAG, "get ack data failed! ");
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "total ack data length: " + ackData.length);
            }
        }
        return ackData;
    }

    /**
     * Once the command is acknowledged with 0, streams writeDataBuf as data packets of at most
     * getDataSize bytes, marking only the final one as last and pausing 10 ms between the others.
     * Returns the command's code, RetCode_SendFailed on a short write, or 0; an empty buffer sends
     * no data packet, and a null one throws NullPointerException.
     */
    public int sendWithDataCmd(int cmd, byte[] cmdPara, byte[] writeDataBuf) {
        int ret = AS60xUtil.RetCode_AckTimeout;
        if (0 == (ret = sendActionCmd(cmd, cmdPara))) {
            int packIdx = 0;
            int sendLen = 0;
            int dataSize = getDataSize();
            while (packIdx < writeDataBuf.length) {
                sendLen = writeDataBuf.length - packIdx;
                boolean isLastPacket = true;
                // Example with 300 bytes and size 128: chunks start at 0, 128 and 256 with lengths
                // 128, 128 and 44, and only the third is flagged last.
                if (sendLen > dataSize) {
                    sendLen = dataSize;
                    isLastPacket = false;
                }
                byte[] packet = AS60xUtil.getDataPacket(mIcAddr, writeDataBuf, packIdx, sendLen, isLastPacket);
                int writeLen = deviceWrite(packet);
                // Together with the increment after the length check, packIdx advances by exactly
                // sendLen per packet written.
                packIdx += sendLen;
                packIdx -= 1;
                if (writeLen != packet.length) {
                    if (DEBUG) {
                        Log.e(TAG, "write data packet failed, writeRet: " + writeLen);
                    }
                    ret = AS60xUtil.RetCode_SendFailed;
                    break;
                }
                packIdx += 1;
                if (!isLastPacket) {
                    OdmUtil.delayms(SEND_PACKET_WAIT_MILLIS);
                }
            }
        }
        if (ret != 0) {
            if (DEBUG) {
                Log.e(TAG, "send with data cmd failed, cmd: " + AS60xUtil.getCmdName(cmd));
            }
        }
        return ret;
    }


    public int doGetImage() {
        int cmd = AS60xUtil.PS_GetImage;
        return sendActionCmd(cmd);
    }

    public int doGenChar(int bufferId) {
        // Only buffers 1 and 2 are accepted; any other id returns RetCode_ParamInvalid with
        // nothing sent.
        if (1 != bufferId && 2 != bufferId) {
            return AS60xUtil.RetCode_ParamInvalid;
        }
        int cmd = AS60xUtil.PS_GenChar;
        byte[] para = new byte[1];
        OdmUtil.byteArraySetByte(para, bufferId, 0);
        return sendActionCmd(cmd, para);
    }


    public AS60xUtil.MatchRet doMatch() {
        int cmd = AS60xUtil.PS_Match;
        // The score is read big-endian from the start of the parameter data and stays 0 unless the
        // result code is 0.
        byte[] ack = sendCmd(cmd, AS60xUtil.AckParaDataLen_Match);
        int resultCode = AS60xUtil.RetCode_AckTimeout;
        int score = 0;
        if (AS60xUtil.isExpectAckPacket(ack, AS60xUtil.AckParaDataLen_Match)) {
            resultCode = AS60xUtil.getResultCode(ack);
            if (resultCode == 0) {
                byte[] para = AS60xUtil.getParaData(ack);
                score = OdmUtil.bytesToIntBe(para, 0, 2);
            }
        }
        AS60xUtil.MatchRet matchRet = new AS60xUtil.MatchRet(resultCode, score);
        return matchRet;
    }

    public AS60xUtil.SearchRet doSearch(int bufferId, int startPage, int pageNum) {
        int cmd = AS60xUtil.PS_Search;
        // Layout: byte 0 buffer id, bytes 1-2 start page, bytes 3-4 page count, both words
        // big-endian.
        byte[] para = new byte[5];
        OdmUtil.byteArraySetByte(para, bufferId, 0);
        OdmUtil.byteArraySetWordBe(para, startPage, 1);
        OdmUtil.byteArraySetWordBe(para, pageNum, 3);
        byte[] ack = sendCmd(cmd, para, AS60xUtil.AckParaDataLen_Search);
        int resultCode = AS60xUtil.RetCode_AckTimeout;
        // pageId and score stay 0 when the ack is missing or unsuccessful, so only resultCode
        // tells a match from a failure.
        int pageId = 0;
        int score = 0;
        if (AS60xUtil.isExpectAckPacket(ack, AS60xUtil.AckParaDataLen_Search)) {
            resultCode = AS60xUtil.getResultCode(ack);
            if (resultCode == 0) {
                byte[] data = AS60xUtil.getParaData(ack);
                pageId = OdmUtil.bytesToIntBe(data, 0, 2);
                score = OdmUtil.bytesToIntBe(data, 2, 4);
            }
        }

        AS60xUtil.SearchRet searchRet = new AS60xUtil.SearchRet(resultCode, pageId, score);
        return searchRet;
    }

    public int doRegModel() {
        int cmd = AS60xUtil.PS_RegModel;
        return sendActionCmd(cmd);
    }

    public int doStoreChar(int bufferId, int pageId) {
        int cmd = AS60xUtil.PS_StoreChar;
        // Byte 0 buffer id, bytes 1-2 page id big-endian.
        byte[] para = new byte[3];
        OdmUtil.byteArraySetByte(para, bufferId, 0);
        OdmUtil.byteArraySetWordBe(para, pageId, 1);
        return sendActionCmd(cmd, para);
    }

    public int doLoadChar(int bufferId, int pageId) {
        int cmd = AS60xUtil.PS_LoadChar;
        // Same layout as doStoreChar.
        byte[] para = new byte[3];
        OdmUtil.byteArraySetByte(para, bufferId, 0);
        OdmUtil.byteArraySetWordBe(para, pageId, 1);
        return sendActionCmd(cmd, para);
    }

    public byte[] doUpChar(int bufferId) {
        int cmd = AS60xUtil.PS_UpChar;
        byte[] para = new byte[1];
        OdmUtil.byteArraySetByte(para, bufferId, 0);
        // Returns null if the command or transfer fails, and may be shorter than FP_Char_Size when
        // an end-of-data packet closes the run early.
        byte[] frontBin = sendAckDataCmd(cmd, para, AS60xUtil.FP_Char_Size);
        return frontBin;
    }

    public int doDownChar(int bufferId, byte[] writeDataBuf) {
        int cmd = AS60xUtil.PS_DownChar;
        byte[] cmdPara = new byte[1];
        OdmUtil.byteArraySetByte(cmdPara, bufferId, 0);
        // The bytes go out through sendWithDataCmd, split by getDataSize.
        return sendWithDataCmd(cmd, cmdPara, writeDataBuf);
    }

    public byte[] doUpImage() {
        int cmd = AS60xUtil.PS_UpImage;
        int dataSize = AS60xUtil.ImageBuffer_Size;
        // ImageBuffer_Size sets both the buffer size and, with getDataSize, how many data packets
        // are awaited.
        byte[] img = sendAckDataCmd(cmd, null, dataSize);
        return img;
    }

    public int doDownImage(byte[] writeDataBuf) {
        int cmd = AS60xUtil.PS_DownImage;
        return sendWithDataCmd(cmd, null, writeDataBuf);
    }

    public int doDeletChar(int StartPageID, int DeletPos) {
        int cmd = AS60xUtil.PS_DeletChar;
        // Bytes 0-1 StartPageID and bytes 2-3 DeletPos, both big-endian.
        byte[] para = new byte[4];
        OdmUtil.byteArraySetWordBe(para, StartPageID, 0);
        OdmUtil.byteArraySetWordBe(para, DeletPos, 2);
        return sendActionCmd(cmd, para);
    }

    public int doEmpty() {
        int cmd = AS60xUtil.PS_Empty;
        return sendActionCmd(cmd);
    }

    public int doWriteReg(int regNum, int rel) {
        int cmd = AS60xUtil.PS_WriteReg;
        // Register number goes in byte 0, value in byte 1.
        byte[] para = new byte[2];
        OdmUtil.byteArraySetByte(para, regNum, 0);
        OdmUtil.byteArraySetByte(para, rel, 1);
        return sendActionCmd(cmd, para);
    }

    /**
     * Returns null when the ack is missing, has the wrong size or a nonzero result; otherwise the
     * parameters parsed from its data.
     */
    public AS60xUtil.SysPara doReadSysPara() {
        int cmd = AS60xUtil.PS_ReadSysPara;
        int dataSize = AS60xUtil.AckParaDataLen_ReadSysPara;
        byte[] ack = sendCmd(cmd, dataSize);
        AS60xUtil.SysPara sysPara = null;
        if (AS60xUtil.isExpectAckPacket(ack, dataSize)) {
            int retCode = AS60xUtil.getResultCode(ack);
            if (retCode == 0) {
                byte[] data = AS60xUtil.getParaData(ack);
                sysPara = AS60xUtil.SysPara.parseFromParaData(data);
            }
        }
        return sysPara;
    }

    public AS60xUtil.EnrolRet doEnroll() {
        int cmd = AS60xUtil.PS_Enroll;
        int dataSize = AS60xUtil.AckParaDataLen_Enroll;
        byte[] ack = sendCmd(cmd, dataSize);
        // pageId stays 0 on any failure, so callers must check resultCode first.
        int pageId = 0;
        int resultCode = AS60xUtil.RetCode_AckTimeout;
        if (AS60xUtil.isExpectAckPacket(ack, dataSize)) {
            resultCode = AS60xUtil.getResultCode(ack);
            if (resultCode == 0) {
                byte[] data = AS60xUtil.getParaData(ack);
                pageId = OdmUtil.bytesToIntBe(data, 0, 2);
            }
        }
        AS60xUtil.EnrolRet enrolRet = new AS60xUtil.EnrolRet(resultCode, pageId);
        return enrolRet;

    }

    public AS60xUtil.IdentifyRet doIdentify() {
        int cmd = AS60xUtil.PS_Identify;
        int dataSize = AS60xUtil.AckParaDataLen_Identify;
        byte[] ack = sendCmd(cmd, dataSize);

        int pageId = 0;
        int score = 0;
        int resultCode = AS60xUtil.RetCode_AckTimeout;
        if (AS60xUtil.isExpectAckPacket(ack, dataSize)) {
            resultCode = AS60xUtil.getResultCode(ack);
            if (resultCode == 0) {
                // Page id is decoded from offset 0 and score from offset 2 of the data, only when
                // the result code is 0.
                byte[] data = AS60xUtil.getParaData(ack);
                pageId = OdmUtil.bytesToIntBe(data, 0, 2);
                score = OdmUtil.bytesToIntBe(data, 2, 4);
            }
        }
        AS60xUtil.IdentifyRet identifyRet = new AS60xUtil.IdentifyRet(resultCode, pageId, score);
        return identifyRet;
    }

    public int doSetPwd(int pwd) {
        int cmd = AS60xUtil.PS_SetPwd;
        byte[] para = new byte[4];
        // The 32-bit value is written big-endian into four bytes.
        OdmUtil.byteArraySetIntBe(para, pwd, 0);
        return sendActionCmd(cmd, para);
    }

    public int doVfyPwd(int pwd) {
        int cmd = AS60xUtil.PS_VfyPwd;
        byte[] para = new byte[4];
        // Same packing as doSetPwd.
        OdmUtil.byteArraySetIntBe(para, pwd, 0);
        return sendActionCmd(cmd, para);
    }

    public int doGetRandomCode() {
        int cmd = AS60xUtil.PS_GetRandomCode;
        int dataSize = AS60xUtil.AckParaDataLen_GetRandomCode;
        // Uses the 50 ms quick timeout, which is 5 reads; returns 0 on any failure, which a caller
        // cannot tell apart from a code of 0.
        byte[] ack = sendCmd(cmd, dataSize, ACK_QUICK_TIMEOUT);
        int rndCode = 0;
        if (AS60xUtil.isExpectAckPacket(ack, dataSize)) {
            int retCode = AS60xUtil.getResultCode(ack);
            if (retCode == 0) {
                byte[] data = AS60xUtil.getParaData(ack);
                rndCode = OdmUtil.bytesToIntBe(data, 0, 4);
            }
        }
        return rndCode;
    }

    public int doSetChipAddr(int addr) {
        int cmd = AS60xUtil.PS_SetChipAddr;
        byte[] para = new byte[4];
        // mIcAddr is not updated here, so later packets still carry the old address until
        // deviceInit reads it again.
        OdmUtil.byteArraySetIntBe(para, addr, 0);
        return sendActionCmd(cmd, para);
    }

    /*
	Read Information Page
	Note:The Information page size is 512 bytes.
	 */
    public byte[] doReadINFpage() {
        int cmd = AS60xUtil.PS_ReadINFpage;
        int expectDataLen = AS60xUtil.Flash_Info_Page_Size;
        // readSysInfo passes this page to the SysInfo parser; null means the command or the data
        // transfer failed.
        byte[] infPage = sendAckDataCmd(cmd, null, expectDataLen);
        return infPage;
    }


    /*
    Port Control
	Note:when param<on/off> is equal to 1,
	it is turn on the port.when param<on/off>
	is equal to 0,it is turn off the port.
     */
    public int doPortControl(boolean portOn) {
        int cmd = AS60xUtil.PS_PortControl;
        byte[] para = new byte[1];
        // Maps the flag to the single byte 1 or 0.
        if (portOn) {
            OdmUtil.byteArraySetByte(para, 1, 0);
        } else {
            OdmUtil.byteArraySetByte(para, 0, 0);
        }
        return sendActionCmd(cmd, para);
    }

    public int doWriteNotepad(int NotePageNum, byte[] dataBuf) {

        // Any length other than Notepad_File_Size, or null, returns RetCode_ParamInvalid before
        // anything is sent; the page number byte is then followed by the data.
        if (null == dataBuf || dataBuf.length != AS60xUtil.Notepad_File_Size) {
            return AS60xUtil.RetCode_ParamInvalid;
        }
        int cmd = AS60xUtil.PS_WriteNotepad;
        byte[] para = new byte[1 + dataBuf.length];
        OdmUtil.byteArraySetByte(para, NotePageNum, 0);
        OdmUtil.byteArraySetBytes(para, dataBuf, 1);
        return sendActionCmd(cmd, para);
    }

    public byte[] doReadNotepad(int NotePageNum) {

        int cmd = AS60xUtil.PS_ReadNotepad;
        byte[] para = new byte[1];
        OdmUtil.byteArraySetByte(para, NotePageNum, 0);
        // May be null or shorter than the file size; see sendAckDataCmd.
        byte[] data = sendAckDataCmd(cmd, para, AS60xUtil.Notepad_File_Size);
        return data;
    }

    public int doBurnCode(int type, byte[] codePacket) {
        // Only types 0 and 1 are accepted; codePacket is then streamed as data packets after the
        // command is acknowledged.
        if (type != 0 && type != 1) {
            return AS60xUtil.RetCode_ParamInvalid;
        }

        int cmd = AS60xUtil.PS_BurnCode;
        byte[] para = new byte[1];
        OdmUtil.byteArraySetByte(para, type, 0);

        return sendWithDataCmd(cmd, para, codePacket);
    }

    public AS60xUtil.SearchRet doHighSpeedSearch(int bufferId, int startPage, int pageNum) {
        int cmd = AS60xUtil.PS_HighSpeedSearch;
        byte[] para = new byte[5];
        OdmUtil.byteArraySetByte(para, bufferId, 0);
        OdmUtil.byteArraySetWordBe(para, startPage, 1);
        OdmUtil.byteArraySetWordBe(para, pageNum, 3);
        byte[] ack = sendCmd(cmd, para, AS60xUtil.AckParaDataLen_HighSpeedSearch);
        int resultCode = AS60xUtil.RetCode_AckTimeout;
        // Unlike doSearch, failure leaves pageId and score at -1.
        int pageId = -1;
        int score = -1;
        if (AS60xUtil.isExpectAckPacket(ack, AS60xUtil.AckParaDataLen_HighSpeedSearch)) {
            resultCode = AS60xUtil.getResultCode(ack);
            if (resultCode == 0) {
                byte[] data = AS60xUtil.getParaData(ack);
                pageId = OdmUtil.bytesToIntBe(data, 0, 2);
                score = OdmUtil.bytesToIntBe(data, 2, 4);
            }
        }
        AS60xUtil.SearchRet searchRet = new AS60xUtil.SearchRet(resultCode, pageId, score);
        return searchRet;
    }

    public int doGenBinImage(int bufferId) {
        int cmd = AS60xUtil.PS_GenBinImage;
        byte[] para = new byte[1];
        OdmUtil.byteArraySetByte(para, bufferId, 0);
        return sendActionCmd(cmd, para);
    }

    public int doValidTempleteNum() {
        int cmd = AS60xUtil.PS_ValidTempleteNum;
        int dataSize = AS60xUtil.AckParaDataLen_ValidTempleteNum;
        // Uses the 50 ms quick timeout, which keeps each handshake attempt short during baud
        // probing; returns -1 instead of a count when the exchange fails.
        byte[] ack = sendCmd(cmd, dataSize, ACK_QUICK_TIMEOUT);
        int validNum = 0;
        int resultCode = AS60xUtil.RetCode_AckTimeout;
        if (AS60xUtil.isExpectAckPacket(ack, dataSize)) {
            resultCode = AS60xUtil.getResultCode(ack);
            if (resultCode == 0) {
                byte[] para = AS60xUtil.getParaData(ack);
                // The whole parameter payload is read as one big-endian count.
                validNum = OdmUtil.bytesToIntBe(para, 0, dataSize);
            }
        }
        return (resultCode != 0) ? -1 : validNum;
    }

    public int doUserGPIOCommand(int gpio, int value) {
        int cmd = AS60xUtil.PS_UserGPIOCommand;
        int dataSize = AS60xUtil.AckParaDataLen_UserGPIOCommand;
        byte[] para = new byte[2];
        // Byte 0 gpio, byte 1 value; only the result code is returned.
        OdmUtil.byteArraySetByte(para, gpio, 0);
        OdmUtil.byteArraySetByte(para, value, 1);
        byte[] ack = sendCmd(cmd, para, dataSize);
        int resultCode = AS60xUtil.RetCode_AckTimeout;
        if (AS60xUtil.isExpectAckPacket(ack, dataSize)) {
            resultCode = AS60xUtil.getResultCode(ack);
            if (resultCode == 0) {
                byte[] para1 = AS60xUtil.getParaData(ack);
                int recValue = para1[0];
            }
        }

        return resultCode;
    }


    public byte[] doReadIndexTable(int indexPos) {
        // Only positions 0 to 3 are accepted; returns the raw parameter data of a successful ack,
        // otherwise null.
        if (indexPos < 0 || indexPos > 3) {
            return null;
        }
        int cmd = AS60xUtil.PS_ReadIndexTable;
        int dataSize = AS60xUtil.AckParaDataLen_ReadIndexTable;
        byte[] para = new byte[1];
        OdmUtil.byteArraySetByte(para, indexPos, 0);
        byte[] indexTable = null;
        byte[] ack = sendCmd(cmd, para, dataSize);
        int result = AS60xUtil.RetCode_AckTimeout;
        if (AS60xUtil.isExpectAckPacket(ack, dataSize)) {
            result = AS60xUtil.getResultCode(ack);
            if (result == 0) {
                indexTable = AS60xUtil.getParaData(ack);
            }
        }
        return indexTable;
    }

    public AS60xUtil.SysInfo readSysInfo() {
        // A failed read yields null, which is passed to the parser as is.
        byte[] infoPageData = doReadINFpage();
        return AS60xUtil.SysInfo.parseFromINFPage(infoPageData);
    }

    public int eraseFlash() {
        // Issues the type-1 burn with a 512-byte zero-filled buffer, which sendWithDataCmd splits
        // by the current data size.
        return doBurnCode(1, new byte[512]);
    }

    public int setBaudRate(int baudRate) {
        int ret;
        // Only exact multiples of Base_BaudRate up to Max_BaudRate are sent, and the register gets
        // the multiplier. Neither mBaudRate nor the open tty changes here, so the caller has to
        // reopen at the new rate.
        if (baudRate % AS60xUtil.Base_BaudRate == 0 && baudRate <= AS60xUtil.Max_BaudRate) {
            int reg4Val = baudRate / AS60xUtil.Base_BaudRate;
            ret = doWriteReg(AS60xUtil.WriteReg_RegBaudRate, reg4Val);
        } else {
            ret = AS60xUtil.RetCode_ParamInvalid;
        }
        return ret;
    }

    public int setCmpLevel(int cmpLevel) {
        // [1,5]
        int ret;
        if (cmpLevel >= 1 && cmpLevel <= 5) {
            ret = doWriteReg(AS60xUtil.WriteReg_RegCmpLevel, cmpLevel);
        } else {
            ret = AS60xUtil.RetCode_ParamInvalid;
        }
        return ret;
    }

    public int setDataSize(int dataSize) {
        // [0,3]
        int ret;
        // Like the other register writes, this leaves mSysInfo unchanged, so getDataSize keeps its
        // cached value until the system info is read again.
        if (dataSize >= 0 && dataSize <= 3) {
            ret = doWriteReg(AS60xUtil.WriteReg_RegDataSize, dataSize);
        } else {
            ret = AS60xUtil.RetCode_ParamInvalid;
        }
        return ret;
    }
}
