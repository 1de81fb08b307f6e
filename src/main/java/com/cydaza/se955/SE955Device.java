package com.cydaza.se955;

import android.util.Log;

import com.cydaza.OdmUtil;
import com.cydaza.misc.MiscDevice;
import com.cydaza.misc.MiscUtil;
import com.cydaza.tty.TtyDevice;

/**
 * SE955 driver
 * Implement all the basic operators of SE955 module.
 */
public class SE955Device {
    private static final String TAG = "SE955Device";

    private static final boolean DEBUG = true;

    // SE955 baud rate
    // used to get/set baud rate of SE955
    public static final int B1200   = 1200;
    public static final int B2400   = 2400;
    public static final int B4800   = 4800;
    public static final int B9600   = 9600;
    public static final int B19200  = 19200;
    public static final int B38400  = 38400;
    public static final int B57600  = 57600;
    public static final int B115200 = 115200;

    // timing parameters
    private static final int powerup_tehpm = 10;            // Enter low-power mode ms

    // let SE955 enter low power
    private static final int wakeup_tdlgl = 10;             // Delay before wakeup SE955 ms
    private static final int wakeup_taldl = 8;              // Length of the wakeup signal ms

    private static final int trigger_tdbt = 1;
    private static final int trigger_tglwl = 10;
    private static final int trigger_tghtw = 30;
    private static final int general_tf = 1;                // Delay ms
    private static final int general_tr = 1;                // Delay ms
    private static final int beeper_tbtw = 120;             // interval between beeps ms
    private static final int beeper_fblht = 1220;           // Beeper max hi frequency ms
    private static final int serial_io_trhrh = 1;           // Delay between RTS starting edge and CTS falling edge ms
    private static final int serial_io_trlcl = 25;          // Delay RTS and CTS, RTS falling and CTS falling ms
    private static final int io_tvlvl = 120;                // Gap between two writes ms
    private static final int time_tdbt = 1;                 // Delay between two triggers ms

    private static final int HW_INIT_MILLIS = 100;          // configuration interval ms
    private static final int RS232_PD_INIT_MILLIS = 10;     // RS232 init delay ms

    /**
     * These flags record only what this object last requested. They are never refreshed from the
     * hardware.
     */
    private boolean mEnabled = false;
    private boolean mOpened = false;
    private boolean mReadBlock = false;
    private boolean mCtsRtsFlowCtrl = false;

    private TtyDevice mTtyDev = null;
    private MiscDevice mMiscDevice = null;
    /**
     * -1 until a rate is probed or passed to deviceOpen.
     */
    private int mBaudRate = -1;

    public SE955Device(String path) {
        mMiscDevice = new MiscDevice(MiscUtil.SE955_MISC_DEV, MiscUtil.SE955_MISC_IO);
        mTtyDev = new TtyDevice(path);
    }

    /* User set CTS/RTS flow control */
    public SE955Device(String path, boolean enableCtsRts) {
        // Applied in deviceOpen at every ttyInit, so it takes effect on the next open of the port.
        mCtsRtsFlowCtrl = enableCtsRts;
        mMiscDevice = new MiscDevice(MiscUtil.SE955_MISC_DEV, MiscUtil.SE955_MISC_IO);
        mTtyDev = new TtyDevice(path);
    }

    /** Check if the se955 power is on. */
    public boolean isEnabled() {
        return mEnabled;
    }

    /** Check if the serial device is opened. */
     public boolean isOpened() {
        return mOpened;
    }

    /**
     * Always false; no pin or parameter is queried.
     */
    public boolean isLowPwrMode() {
        return false;
    }

    /** Power up the se955 module. */
    public boolean deviceEnable() {
        // Repeated calls while enabled return true without powering up or probing again.
        if (!mEnabled) {
            boolean ret = powerUp();
            // mEnabled follows only the power pin result. The 300 ms wait and the rate probe below
            // still run when it is false.
            mEnabled = ret;
            // give time for the scanner device to be enabled
            OdmUtil.delayms(HW_INIT_MILLIS * 3);

            // get rate may fail if the last operator don't close the device
            mBaudRate = checkBaudRate();
            // checkBaudRate leaves the port open at the detected rate. When none of its three
            // rates answered, it leaves the port closed and this stores -1.
            return mEnabled;
        }
        return true;
    }

    /** Power down the se955 module. */
    public boolean deviceDisable() {
        // The serial port is not closed here; deviceClose must be called separately.
        if (mEnabled) {
            boolean ret = powerDown();
            // If pin 1 cannot be lowered, mEnabled stays true, so a later call retries the whole
            // power-down.
            mEnabled = !ret;
            return ret;
        }
        return true;
    }

    /** Open the serial device. */
    public int deviceOpen(int baudRate, boolean blocking) {
        // The existing fd is reused only when rate, blocking mode and open state all match. Any
        // difference forces a close and a fresh open.
        if (mBaudRate == baudRate && mReadBlock == blocking && isOpened()) {
            // device opened and configured
            return mTtyDev.getFd();
        }

        // if already opened but configuration is different, close it
        if (isOpened()) {
            closeIfOpen();
        }

        // Requested settings are stored before the open, even if it fails, so the no-argument
        // overloads reuse them on the next attempt.
        if (mBaudRate != baudRate) {
            mBaudRate = baudRate;
        }
        if (mReadBlock != blocking) {
            mReadBlock = blocking;
        }

        int ret = mTtyDev.ttyOpen();
        // Only a positive fd counts as opened. 0 and negative results leave mOpened false and are
        // passed back to the caller.
        if (ret > 0) {
            // 8 data bits, 1 stop bit, no parity
            mTtyDev.ttyInit(baudRate,
                    TtyDevice.TTY_CS8,
                    TtyDevice.TTY_STOPB_1,
                    TtyDevice.TTY_PAR_NONE,
                    blocking, mCtsRtsFlowCtrl);
            mOpened = true;
        }

        return ret;
    }

    /** Open the serial device. */
    public int deviceOpen(boolean blocking) {
        // Reuses the last stored rate, which is -1 before any probe or explicit rate.
        return deviceOpen(mBaudRate, blocking);
    }

    /** Open the serial device. */
    public int deviceOpen(int baudRate) {
        return deviceOpen(baudRate, mReadBlock);
    }

    /** Open the serial device. */
    public int deviceOpen() {
        return deviceOpen(mBaudRate, mReadBlock);
    }

    // close the device if it has been opened
    private void closeIfOpen() {
        if (isOpened()) {
            deviceClose();
        }
    }

    /** Close the serial device*/
    public int deviceClose() {
        int ret = -1;
        // Returns -1 without touching the tty when the port is not open. mOpened is cleared
        // whatever ttyClose returns.
        if (mOpened) {
            ret = mTtyDev.ttyClose();
            mOpened = false;
        }
        return ret;
    }

    /** Read from the serial device */
    public int deviceRead(byte[] buf) {
        // Reads use no RTS/CTS handshake; only writes do.
        return mTtyDev.ttyRead(buf);
    }

    /** Read from the serial device */
    public int deviceRead(byte[] buf, int nbytes) {
        return mTtyDev.ttyRead(buf, nbytes);
    }

    /** Read from the serial device */
    public int deviceRead(byte[] buf, int offset, int nbytes) {
        return mTtyDev.ttyRead(buf, offset, nbytes);
    }

    /** Write to the serial device */
    public int deviceWrite(byte[] buf) {
        return deviceWrite(buf, 0, buf.length);
    }

    /** Write to the serial device */
    public int deviceWrite(byte[] buf, int nbytes) {
        return deviceWrite(buf, 0, nbytes);
    }

    /** Write to the serial device */
    public int deviceWrite(byte[] buf, int offset, int nbytes) {
        // RTS on pin 6 is pulled low, then CTS is polled up to three times, 25 ms apart. Without
        // CTS the write is skipped and -1 is returned after about 25 + 3 × 25 + 1 = 101 ms of
        // delays.
        int ret = -1;

        setRts();

        for (int i = 0; i < 3; i++) {
            if (isCtsReady()) {
                ret = mTtyDev.ttyWrite(buf, offset, nbytes);
                break;
            }
            OdmUtil.delayms(serial_io_trlcl);
        }

        // RTS is released on both the success and the timeout path, so the next write starts from
        // the idle level.
        clearRts();
        return ret;
    }

    /**
     * Returns the rate last stored rather than one queried from the scanner, so it may be -1.
     */
    public int getCurrentBaudRate() {
        return mBaudRate;
    }

    /**
     * Closing first forces a fresh open even when the rate is unchanged, where deviceOpen would
     * otherwise return the existing fd. Returns true only for a positive fd.
     */
    public boolean setSerialRate(int baudrate) {
        boolean ret = false;

        closeIfOpen();
        ret = (deviceOpen(baudrate) > 0);

        return ret;
    }

    /*
     * Get scanner's current baudrate:
     *   The device is opened with different baud rates in turn, and the
     *   scanner's configured baud rate is queried at each of them.
     * Note: The current baud rate may be different from the rate for device
     * open here.
     *
     * @return : the matched baud rate, one of { B38400, B9600, B19200 }, or -1
     */
    public int checkBaudRate() {
        // if SE955 rate does't match, the getbaudrate may success
        // but with wrong return, so we use another way to get rate
        int[] scannerRateTable = { B38400, B9600, B19200 };
        int scannerCurRate = -1; // The default scanner rate

        // B38400 is tried first. A scanner set to a rate outside these three is never detected.
        for (int i = 0; i < scannerRateTable.length; i++) {
            // Close first so deviceOpen really reopens at the rate under test instead of reusing a
            // port set to another rate.
            closeIfOpen();
            if (deviceOpen(scannerRateTable[i]) > 0) {
                for (int j = 0; j < 3; j++) {
                    // Up to three queries, 100 ms apart. A reply counts only if its rate code maps
                    // to the rate the port is running at.
                    int rate = getBaudRate();
                    if (scannerRateTable[i] == convertRate(rate)) {
                        scannerCurRate = scannerRateTable[i];
                        break;
                    }
                    OdmUtil.delayms(HW_INIT_MILLIS);
                }
                // The port is always closed after each test. On a match it is reopened below at
                // the found rate and left open for the caller.
                deviceClose();
            }
            if (scannerCurRate > 0) {
                deviceOpen(scannerCurRate);
                break;
            }
        }

        if (DEBUG) {
            Log.d(TAG, "checkBaudRate, get rate: " + scannerCurRate);
        }

        return scannerCurRate;
    }

    private boolean powerUp() {
        int ret;

        mMiscDevice.setPinHigh(MiscUtil.SE955_PID_AP_1D_FLASH);
        mMiscDevice.setPinHigh(MiscUtil.SE955_PID_AP_1D_TRIG);
        mMiscDevice.setPinHigh(5);
        mMiscDevice.setPinHigh(MiscUtil.SE955_PID_AP_SW_RTS);
        // power pin, its result decides the return value
        ret = mMiscDevice.setPinHigh(MiscUtil.SE955_PID_BP_POWER_EN);
        OdmUtil.delayms(HW_INIT_MILLIS);
        mMiscDevice.setPinHigh(MiscUtil.SE955_PID_AP_1D_PD_EN);
        // config uart to RS232
        OdmUtil.delayms(RS232_PD_INIT_MILLIS);

        return (ret == 0);
    }

    /**
     * The power pin goes first and alone decides the result. The other lines are lowered even if
     * it fails.
     */
    private boolean powerDown() {
        int power = mMiscDevice.setPinLow(MiscUtil.SE955_PID_BP_POWER_EN);
        mMiscDevice.setPinLow(MiscUtil.SE955_PID_AP_1D_PD_EN);
        mMiscDevice.setPinLow(MiscUtil.SE955_PID_AP_SW_RTS);
        mMiscDevice.setPinLow(MiscUtil.SE955_PID_AP_1D_FLASH);
        mMiscDevice.setPinLow(MiscUtil.SE955_PID_AP_1D_TRIG);
        mMiscDevice.setPinLow(5);

        return (power == 0);
    }

    // pulse the trigger pin (4) low
    public void doHwTrigger() {
        // The sequence is high 1 ms, low 10 ms, then high again followed by 30 ms, about 41 ms in
        // all. Pin 4 is left high, the level doHwTriggerUp sets.
        mMiscDevice.setPinHigh(MiscUtil.SE955_PID_AP_1D_TRIG);
        OdmUtil.delayms(trigger_tdbt);
        mMiscDevice.setPinLow(MiscUtil.SE955_PID_AP_1D_TRIG);
        OdmUtil.delayms(trigger_tglwl);
        mMiscDevice.setPinHigh(MiscUtil.SE955_PID_AP_1D_TRIG);
        OdmUtil.delayms(trigger_tghtw);
    }

    /**
     * Holds pin 4 low until doHwTriggerUp, with no timing applied.
     */
    public void doHwTriggerDown() {
        mMiscDevice.setPinLow(MiscUtil.SE955_PID_AP_1D_TRIG);
    }

    public void doHwTriggerUp() {
        mMiscDevice.setPinHigh(MiscUtil.SE955_PID_AP_1D_TRIG);
    }

    /* trigger device waking up.
     * Pin 5 is pulsed low to wake up the SE955
     */
    public void wakeUp() {
        // Prepare to wakeup
        mMiscDevice.setPinHigh(5);
        mMiscDevice.setPinHigh(MiscUtil.SE955_PID_AP_1D_TRIG);
        OdmUtil.delayms(general_tf);

        // trigger the wakeup
        mMiscDevice.setPinLow(5);
        // Pin 5 stays low for 8 ms. The method's delays total 1 + 8 + 10 = 19 ms.
        OdmUtil.delayms(wakeup_taldl);
        mMiscDevice.setPinHigh(5);
        // Pin 4 is lowered after this wait and left low on return, unlike doHwTrigger, which ends
        // with it high.
        OdmUtil.delayms(powerup_tehpm);

        // Finish waking up
        mMiscDevice.setPinLow(MiscUtil.SE955_PID_AP_1D_TRIG);
    }

    // RTS is active low on pin 6
    private void setRts() {
        // Active low: driving the pin low asserts RTS. The 25 ms wait precedes the first CTS
        // check.
        mMiscDevice.setPinLow(MiscUtil.SE955_PID_AP_SW_RTS);
        OdmUtil.delayms(serial_io_trlcl);
    }

    /**
     * Drives RTS back high (inactive), then waits 1 ms.
     */
    public void clearRts() {
        mMiscDevice.setPinHigh(MiscUtil.SE955_PID_AP_SW_RTS);
        OdmUtil.delayms(general_tr);
    }

    // CTS is active low on pin 7
    public boolean isCtsReady() {
        // A level of 0 on pin 7 means CTS is asserted.
        return (mMiscDevice.getPinState(MiscUtil.SE955_PID_AP_SW_CTS) == 0);
    }

    /**
     * Pin 3 low counts as a beeper request. The pin is only read here, never driven.
     */
    public boolean isBeeperRequest() {
        if(mMiscDevice.getPinState(MiscUtil.SE955_PID_AP_1D_BEEPER) == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Drains stale input so a left-over packet is not taken as the reply to the next command.
     * Reads 258-byte chunks and returns only once a read gives 0 or less.
     */
    public void cleanReadCache() {
        byte[] cacheBuf = new byte[258];
        int cacheLen = 0;
        do {
            cacheLen = deviceRead(cacheBuf);
            if (DEBUG && cacheLen > 0) {
                Log.w(TAG, "read cache clean data length: " + cacheLen);
            }
        } while(cacheLen > 0);
    }

    /*
     * Send general command, wait for the given delay, then return the response
     * packet if got, otherwise return null.
     *
     * @param cmdOpcode : the command's opcode
     * @param packetStatus : the packet Status byte
     * @param cmdObject : the command's object, byte array
     * @param delayMs : the delay time after send.
     *
     * @return : if got response, return the response packet, othersize null.
     */
    public byte[] sendRequestCmd(int cmdOpcode, int packetStatus, byte[] cmdObject,
            int delayMs){
        // Only one read is made, after the fixed delay. The result is trimmed to the bytes read,
        // and is null when that read returns 0 or less.
        byte[] resPacket = null;

        // flush input data before send cmd
        cleanReadCache();

        byte[] packetBytes = SE955Util.getCmdPacket(cmdOpcode, 4,
                packetStatus, cmdObject);

        if (DEBUG) {
            Log.d(TAG, "send cmd " + SE955Util.getOpcodeString(cmdOpcode));
        }
        deviceWrite(packetBytes);
        OdmUtil.delayms(delayMs);
        byte[] readBuf = new byte[258];
        int readLen = deviceRead(readBuf);

        if (readLen > 0) {
            resPacket = new byte[readLen];
            System.arraycopy(readBuf, 0, resPacket, 0, readLen);
        }

        return resPacket;
    }

    /*
     * Send general command and wait for the ACK response.
     *
     * @param cmdOpcode : the command's opcode
     * @param packetStatus : the packet Status byte
     * @param cmdObject : the command's object, byte array
     * @param delayMs : the delay time after send.
     *
     * @return : 0 if an ACK packet was received, -1 otherwise.
     */
    public int sendNeedAckCmd(int cmdOpcode, int packetStatus, byte[] cmdObject,
            int delayMs){
        // Only the first 6 bytes of the reply are read and only its opcode is checked. Any other
        // reply, including a data packet, counts as failure (-1).
        int res = -1;

        // flush input data before send cmd
        cleanReadCache();

        byte[] packetBytes = SE955Util.getCmdPacket(cmdOpcode, 4,
                packetStatus, cmdObject);

        if (DEBUG) {
            Log.d(TAG, "send cmd " + SE955Util.getOpcodeString(cmdOpcode));
        }
        deviceWrite(packetBytes);
        OdmUtil.delayms(delayMs);

        byte[] readBuf = new byte[6];
        int readLen = deviceRead(readBuf);
        if (readLen > 0) {
            int opcode = SE955Util.getPacketOpcode(readBuf);
            // 0xD0 is the ACK opcode
            if (opcode == SE955Util.CMD_ACK) {
                res = 0;
            }
        }
        return res;
    }

    /**
     * Sends opcode 199 with the id bytes. The reply, if any, is returned raw without validation.
     */
    public byte[] getParam(byte[] params, int delayMs) {
        byte[] resData = sendRequestCmd(SE955Util.PARAM_REQUEST,
                0, params, delayMs);
        return resData;
    }

    public byte[] getParam(byte[] params) {
        return getParam(params, HW_INIT_MILLIS);
    }

    /**
     * id is cut to its low 8 bits; for example, 300 becomes 44.
     */
    public byte[] getParam(int id, int delayMs) {
        byte[] params = new byte[1];
        params[0] = (byte) id;
        return getParam(params, delayMs);
    }

    public byte[] getParam(int id) {
        return getParam(id, HW_INIT_MILLIS);
    }

    /**
     * A reply is accepted only when it passes isValidPacket, carries opcode 198 and echoes the id
     * at index 5. The value is then index 6. Any other outcome, including no reply, gives -1.
     */
    public int getSingleParam(int id) {
        int ret = -1;
        byte[] dataArr = getParam(id, HW_INIT_MILLIS);
        if (dataArr != null && SE955Util.isValidPacket(dataArr)) {
            int opcode = SE955Util.getPacketOpcode(dataArr);
            if (opcode == SE955Util.PARAM_SEND && dataArr[5] == (byte)id) {
                // The byte is sign-extended, so stored values 0x80-0xFF come back as -128 to -1.
                ret = dataArr[6];
            }
        }
        return ret;
    }

    public int getSingleParam(byte[] params) {
        // params must hold at least two bytes, because index 1 is compared unconditionally. Only
        // the first two are checked against the echo.
        int ret = -1;
        byte[] dataArr = getParam(params, HW_INIT_MILLIS);
        if (dataArr != null && SE955Util.isValidPacket(dataArr)) {
            int opcode = SE955Util.getPacketOpcode(dataArr);
            // for a two-byte id the value follows both id bytes
            if (opcode == SE955Util.PARAM_SEND
                    && dataArr[5] == params[0] && dataArr[6] == params[1]) {
                ret = dataArr[7];
            }
        }
        return ret;
    }

    /*
     * Set single param in byte format.
     *
     * @param id : the param id.
     * @param value : the param value.
     *
     * @return : 0 when success, -1 if not success or got error.
     */
    public int setSingleParam(int id, int value) {
        // The payload is [0xFF, id, value], both cut to one byte. For example, id 138 with value 4
        // sends FF 8A 04.
        byte[] buffer = new byte[3];
        buffer[0] = (byte) 0xFF;
        buffer[1] = (byte)id;
        buffer[2] = (byte)value;
        return sendNeedAckCmd(SE955Util.PARAM_SEND, 0,
                buffer, HW_INIT_MILLIS);
    }

    /*
     * Set single param in byte format.
     *
     * @param ids : the param id.
     * @param value : the param value.
     *
     * @return : 0 when success, -1 if not success or got error.
     */
    public int setSingleParam(byte[] ids, int value) {
        // Two ids {a, b} with value v give the 4-byte payload [0xFF, a, b, v]. An empty ids array
        // gives [0xFF, v].
        byte newParamPrefix = (byte) 0xFF;
        int bufferLen = 1 + ids.length + 1; // prefix + ids + value
        byte[] buffer = new byte[bufferLen];
        buffer[0] = newParamPrefix;
        if (ids.length > 0) {
            // ids may an arrays
            System.arraycopy(ids, 0, buffer, 1, ids.length);
        }
        buffer[buffer.length - 1] = (byte) value;

        return sendNeedAckCmd(SE955Util.PARAM_SEND, 0,
                buffer, HW_INIT_MILLIS);
    }

    public byte[] getAllParam() {
        if (DEBUG) {
            Log.d(TAG, "getAllParam");
        }
        // 0xFE takes the place of a single id. The wait before the one read is 300 ms instead of
        // 100.
        byte paramId = (byte)0xFE;
        byte[] realargs = new byte[1];
        realargs[0] = paramId;
        return getParam(realargs, HW_INIT_MILLIS * 3);
    }

    /*
     * Set default beep code which may used in decode beep operation.
     *
     * @param beepCode : the beep code to be set.
     * @return : 0 when success, -1 otherwise.
     */
    public int setBeepCode(int beepCode) {
        if (DEBUG) {
            Log.d(TAG, "setBeepCode to: " + beepCode);
        }

        byte[] beepArgs = new byte[1];
        // Only the low 8 bits of beepCode are sent; the result is 0 only on ACK.
        beepArgs[0] = (byte) beepCode;
        return sendNeedAckCmd(SE955Util.BEEP,
                0, beepArgs, HW_INIT_MILLIS);
    }

    /*
     * Disable the beep.
     *
     * @return : 0 when success, -1 otherwise.
     */
    public int disableBeep() {
        if (DEBUG) {
            Log.d(TAG, "disableBeep");
        }

        // Sends opcode 198 with the 0xFF prefix byte, then parameter 0x38 (beep after good
        // decode) set to 0 (disable).
        return sendNeedAckCmd(SE955Util.PARAM_SEND, 0,
                new byte[]{(byte) 0xFF, 0x38, 0x00}, HW_INIT_MILLIS);
    }

    /*
     * Get SE955 scanner's power supply mode
     *
     * @return : -1 on error, otherwise return 0 or 1
     */
    public int getPowerMode() {
        int powerMode = getSingleParam(SE955Util.ParamNumPowerMode);
        if (DEBUG) {
            Log.d(TAG, "getPowerMode ret: " + powerMode);
        }
        return powerMode;
    }

    /*
     * Set power supply mode of scanner.
     *
     * @param powerMode : the power supply mode, 0 or 1
     * @return : 0 on success, -1 on error
     */
    public int setPowerMode(int powerMode) {
        int RET_FAILED = -1;
        if (DEBUG) {
            Log.d(TAG, "setPowerMode to: " + powerMode);
        }
        // Values other than 0 and 1 are rejected before anything is sent.
        if ((powerMode != 0)
                && (powerMode != 1)) {
            Log.e(TAG, "Invalid powerMode : " + powerMode);
            return RET_FAILED;
        }
        return setSingleParam(SE955Util.ParamNumPowerMode, powerMode);
    }

     /*
      * Get trigger mode of scanner
      * Return:
      *    0 means disable read mode
      *    2 means manual presentation
      *    4 means trigger on demand mode
      *    7 means manual mode
      *    8 means continuous read mode
      * -1 means error
      */
     public int getTriggerMode() {
         int triggerMode = getSingleParam(SE955Util.ParamNumTiggerMode);
         if (DEBUG) {
             Log.d(TAG, "getTriggerMode ret: " + triggerMode);
         }
         return triggerMode;
     }

     /*
      * Set scanner's trigger mode
      *
      * Inputs:
      *    0 means disable read mode
      *    2 means manual presentation
      *    4 means trigger on demand mode
      *    7 means manual mode
      *    8 means continuous read mode
      *
      * Return:
      *    0 means success
      *    -1 means error
      */
     public int setTriggerMode(int triggerMode) {
         int RET_FAILED = -1;
         if (DEBUG) {
             Log.d(TAG, "setTriggerMode to: " + triggerMode);
         }

         // Only the five listed codes pass; others return -1 with nothing sent.
         if (triggerMode != 0
                 && triggerMode != 2
                 && triggerMode != 4
                 && triggerMode != 7
                 && triggerMode != 8) {
            Log.e(TAG, "Invalid triggerMode : " + triggerMode);
            return RET_FAILED;
         }

         return setSingleParam(SE955Util.ParamNumTiggerMode, triggerMode);
     }

     /*
      * Get scanner's baudrate
      *
      * Return:
      *    3 means baudrate is B1200
      *    4 means baudrate is B2400
      *    5 means baudrate is B4800
      *    6 means baudrate is B9600
      *    7 means baudrate is B19200
      *    8 means baudrate is B38400
      */
     public int getBaudRate() {
         int rate = getSingleParam(SE955Util.ParamNumBaudRate);
         if (DEBUG) {
             Log.d(TAG, "getBaudRate rate: " + rate);
         }
         return rate;
     }

     /*
      * Set scanner's baudrate
      *
      * Inputs:
      *    3 means baudrate is B1200
      *    4 means baudrate is B2400
      *    5 means baudrate is B4800
      *    6 means baudrate is B9600
      *    7 means baudrate is B19200
      *    8 means baudrate is B38400
      *
      * Return:
      *    0 means success
      *    -1 means error
      */
     public int setBaudRate(int rate) {
         int RET_FAILED = -1;
         if (DEBUG) {
             Log.d(TAG, "setBaudRate to: " + rate);
         }

         // Codes 1-8 pass this check, but convertRate maps only 3-8 back to a rate.
         if ((rate < 1) || rate > 8) {
             Log.e(TAG, "Invalid baudRate : " + rate);
             return RET_FAILED;
         }
         // Only the scanner's setting changes. The local port keeps mBaudRate until setSerialRate
         // is called with the matching rate, e.g. code 6 then setSerialRate(B9600).
         return setSingleParam(SE955Util.ParamNumBaudRate, rate);
     }

     /*
      * Get scanner's laser ontime in milliseconds
      *
      * Return:
      *    Laser ontime, in milliseconds. 500~25500 expected.
      */
     public int getLaserOnTime() {
         int onTime = -1;
         byte[] dataArr = getParam(SE955Util.ParamNumLaserOnTime, HW_INIT_MILLIS);
         if (dataArr != null && SE955Util.isValidPacket(dataArr)
                 && SE955Util.getPacketOpcode(dataArr) == SE955Util.PARAM_SEND && dataArr[5] == (byte) SE955Util.ParamNumLaserOnTime) {
             onTime = dataArr[6] & 0xFF;
         }
         // Stored in 100 ms units, so 5 becomes 500 ms. -1 and 0 are passed through unscaled.
         if (onTime > 0) {
             onTime *= 100;
         }
         if (DEBUG) {
             Log.d(TAG, "getLaserOnTime ret: " + onTime);
         }
         return onTime;
     }

     /*
      * Set scanner's laser ontime
      *
      * Inputs:
      *    onTimeMillis : laser ontime, in milliseconds. 500~25500 is expected.
      * Return:
      *    0 means success
      *    -1 means error
      */
     public int setLaserOnTime(int onTimeMillis) {
         int RET_FAILED = -1;
         if (DEBUG) {
             Log.d(TAG, "setLaserOnTime to: " + onTimeMillis + " ms");
         }

         // Must be a multiple of 100 in 500-25500 and is sent in 100 ms units, 5-255. For example,
         // 2500 ms goes out as 25.
         if ((onTimeMillis < 500) || onTimeMillis > 25500
                 || (onTimeMillis % 100 != 0)) {
             Log.e(TAG, "Invalid onTimeMillis : " + onTimeMillis);
             return RET_FAILED;
         }
         return setSingleParam(SE955Util.ParamNumLaserOnTime, onTimeMillis / 100);
     }

     /*
      * Get scanner's aim duration in millisecond
      *
      * Return:
      *    Aim duraion, in milliseconds. 100~9900 expected.
      */
     public int getAimDuration() {
         int aimDuraMillis = getSingleParam(SE955Util.ParamNumAimDuration);
         // Same 100 ms units; -1 stays -1.
         if (aimDuraMillis > 0) {
             aimDuraMillis *= 100;
         }
         if (DEBUG) {
             Log.d(TAG, "getAimDuration ret: " + aimDuraMillis);
         }
         return aimDuraMillis;
     }

     /*
      * Set scanner's aim duration
      *
      * Inputs:
      *    aimDuraMillis : aim duration, in milliseconds. 100~9900 is expected.
      *
      * Return:
      *    0 means success
      *    -1 means error
      */
     public int setAimDuration(int aimDuraMillis) {
         int RET_FAILED = -1;
         if (DEBUG) {
             Log.d(TAG, "setAimDuration to: " + aimDuraMillis + " ms");
         }

         // 100-9900 in steps of 100 maps to 1-99.
         if ((aimDuraMillis < 100) || aimDuraMillis > 9900
                 || (aimDuraMillis % 100 != 0)) {
             Log.e(TAG, "Invalid aimDuraMillis : " + aimDuraMillis);
             return RET_FAILED;
         }
         return setSingleParam(SE955Util.ParamNumAimDuration, aimDuraMillis / 100);
     }

     /*
      * Get SE955 scanner's time out between the same symbol
      *
      * Return:
      *    Time out, in milliseconds. 0~9900 expected.
      */
     public int getSameSymbolTimeOut() {
         int timeOutMillis = getSingleParam(SE955Util.ParamNumSameSymbolTimeOut);
         // A stored 0 is returned as 0 ms; -1 stays -1.
         if (timeOutMillis > 0) {
             timeOutMillis *= 100;
         }
         if (DEBUG) {
             Log.d(TAG, "getSameSymbolTimeOut ret: " + timeOutMillis);
         }
         return timeOutMillis;
     }

     /*
      * Set SE955 scanner's time out between the same symbol
      *
      * Inputs:
      *    timeOutMillis : time out, in milliseconds. 0~9900 is expected.
      *
      * Return:
      *    0 means success
      *    -1 means error
      */
     public int setSameSymbolTimeOut(int timeOutMillis) {
         int RET_FAILED = -1;
         if (DEBUG) {
             Log.d(TAG, "setSameSymbolTimeOut to: " + timeOutMillis + " ms");
         }

         // 0 is allowed and sent as 0; 9900 goes out as 99.
         if ((timeOutMillis < 0) || (timeOutMillis > 9900)
                 || (timeOutMillis % 100 != 0)) {
             Log.e(TAG, "Invalid timeOutMillis : " + timeOutMillis);
             return RET_FAILED;
         }
         return setSingleParam(SE955Util.ParamNumSameSymbolTimeOut,
                 timeOutMillis / 100);
     }

     /*
      * Get SE955 scanner's decode data format
      *
      * Return:
      *    -1 means error
      *     0 means format of DATA ONLY
      *     1 means format of PREFIX | DATA
      */
     public int getDecodeFormat() {
         int format = getSingleParam(SE955Util.ParamNumDecodeDataPacketFormat);
         if (DEBUG) {
             Log.d(TAG, "getDecodeFormat ret: " + format);
         }
         return format;
     }

     /*
      * Set SE955 scanner's decode data format
      *
      * Inputs:
      *    format : 0 means DATA ONLY
      *             1 means PREFIX | DATA
      * Return:
      *    0 means success
      *    -1 means error
      */
     public int setDecodeFormat(int format) {
         int RET_FAILED = -1;
         if (DEBUG) {
             Log.d(TAG, "setDecodeFormat to: " + format);
         }

         // Only 0 and 1 are accepted.
         if ((format != 0x00) && (format != 0x01)) {
             Log.e(TAG, "Invalid decodeFormat : " + format);
             return RET_FAILED;
         }
         return setSingleParam(SE955Util.ParamNumDecodeDataPacketFormat, format);
     }

    /**
     * These command wrappers send a command with no payload. Each returns 0 only when the single
     * read after a 100 ms wait yields an ACK.
     */
    public int aimOn() {
        if (DEBUG) {
            Log.d(TAG, "AimOn");
        }
        return sendNeedAckCmd(SE955Util.AIM_ON, 0,
                null, HW_INIT_MILLIS);
    }

    public int aimOff() {
        if (DEBUG) {
            Log.d(TAG, "AimOff");
        }
        return sendNeedAckCmd(SE955Util.AIM_OFF, 0,
                null, HW_INIT_MILLIS);
    }

    public int scanEnable() {
        if (DEBUG) {
            Log.d(TAG, "scanEnable");
        }

        return sendNeedAckCmd(SE955Util.SCAN_ENABLE,
                0, null, HW_INIT_MILLIS);
    }

    public int scanDisable() {
        if (DEBUG) {
            Log.d(TAG, "scanDisable");
        }

        return sendNeedAckCmd(SE955Util.SCAN_DISABLE,
                0, null, HW_INIT_MILLIS);
    }

    public int startDecode() {
        if (DEBUG) {
            Log.d(TAG, "startDecode");
        }
        return sendNeedAckCmd(SE955Util.START_DECODE,
                0, null, HW_INIT_MILLIS);
    }

    public int stopDecode() {
        if (DEBUG) {
            Log.d(TAG, "stopDecode");
        }
        return sendNeedAckCmd(SE955Util.STOP_DECODE,
                0, null, HW_INIT_MILLIS);
    }

    /**
     * Unlike the command senders, this flushes no input and reads no reply. Success means the
     * whole packet was written; a CTS timeout (-1) counts as failure.
     */
    public int sendACK() {
        if (DEBUG) {
            Log.d(TAG, "sendACK");
        }
        byte[] commPacket = SE955Util.getCmdPacket(SE955Util.CMD_ACK, 4,
                0, null);

        int writeLen = deviceWrite(commPacket);
        int res = -1;
        if (writeLen == commPacket.length) {
            res = 0;
        }
        return res;
    }

    public int deviceInit() {
        if (DEBUG) {
            Log.d(TAG, "deviceInit");
        }
        // SE955Util.INIT_PARAMS goes out in one parameter write; the result is 0 only on ACK.
        return sendNeedAckCmd(SE955Util.PARAM_SEND, 0,
                SE955Util.INIT_PARAMS, HW_INIT_MILLIS);
    }

    /*
     * Get SE955 firmware revision.
     *
     * @return : the response packet if got, otherwise return null.
     */
    public byte[] getRevision() {
        if (DEBUG) {
            Log.d(TAG, "getRevision");
        }
        byte[] revResPacket = sendRequestCmd(SE955Util.REQUEST_REVISION, 0,
                null, HW_INIT_MILLIS);
        return revResPacket;
    }

    /*
     * Get SE955 scanner's serial number
     *
     * @return : the response packet if got, otherwise return null.
     */
    public byte[] getSerialNum() {
        if (DEBUG) {
            Log.d(TAG, "getSerialNum");
        }
        // Two requests are sent in turn. The first reply is only logged and the second is
        // returned.
        byte[] requestToken1 = {0x00, 0x06, 0x20, 0x00, 0x00, (byte) 0xFF};
        byte[] requestToken2 = {0x00, 0x06, 0x02, 0x00, 0x02, 0x16};

        byte[] ret = sendRequestCmd(SE955Util.GET_SERIALNUM, 0, requestToken1, HW_INIT_MILLIS);
        Log.d(TAG, "getSerialNum ret1: " + OdmUtil.bytesToHexString(ret));

        ret = sendRequestCmd(SE955Util.GET_SERIALNUM, 0, requestToken2, HW_INIT_MILLIS);
        Log.d(TAG, "getSerialNum ret2: " + OdmUtil.bytesToHexString(ret));

        return ret;
    }

    /*
     * Get SE955 firmware revision. The revision contains:
     * revision, board type, scanner ID, program checksum
     *
     * @return : the firmware revision if got, otherwise null.
     */
    public String getSwRevision() {
        String swrevison = null;
        // Each field getter sends its own revision request, so reading all four fields costs four
        // round trips of at least 100 ms each. A field is used only when the parse yields exactly
        // four entries.
        byte[] recv = getRevision();
        String[] result = null;
        if (recv != null) {
            result = SE955Util.parseReplyRevision(recv);
        }

        if (result != null && 4 == result.length) {
            swrevison = result[0];
        }

        if (DEBUG) {
            Log.d(TAG, "getSwRevision: " + swrevison);
        }

        return swrevison;
    }

    /*
     * Get board type of the SE955 firmware.
     *
     * @return : the scanner board type if got, otherwise null.
     */
    public String getBoardType() {
        String boardType = null;
        byte[] recv = getRevision();
        String[] result = null;
        if (recv != null) {
            result = SE955Util.parseReplyRevision(recv);
        }

        if (result != null && 4 == result.length) {
            boardType = result[1];
        }

        if (DEBUG) {
            Log.d(TAG, "getBoardType: " + boardType);
        }

        return boardType;
    }

    /*
     * Get the scanner ID of the SE955 firmware.
     *
     * @return : the scanner ID if got, otherwise null.
     */
    public String getScannerId() {
        String scannerId = null;
        byte[] recv = getRevision();
        String[] result = null;
        if (recv != null) {
            result = SE955Util.parseReplyRevision(recv);
        }

        if (result != null && 4 == result.length) {
            scannerId = result[2];
        }

        if (DEBUG) {
            Log.d(TAG, "getScannerId: end: " + scannerId);
        }

        return scannerId;
    }

    /*
     * Get the SE955 scanner's serial number as text.
     *
     * @return : the serial number if got, otherwise null.
     */
    public String getScannerSerialNum() {
        String serialNum = null;
        byte[] ret = getSerialNum();
        String serialNumStrHex = null;

        // Proceeds only when the reply's opcode is 128, the same opcode the requests used.
        if (ret != null && SE955Util.getPacketOpcode(ret, ret.length) == SE955Util.GET_SERIALNUM) {
            serialNumStrHex = OdmUtil.bytesToHexString(ret, 16, 9);

            if (DEBUG) {
                Log.d(TAG, "getScannerSerialNum serialNumStrHex= " + serialNumStrHex);
            }
        }

        if (serialNumStrHex != null) {
            serialNum = OdmUtil.bytesToAscii(OdmUtil.hexStringToBytes(serialNumStrHex));
        }

        if (DEBUG) {
            Log.d(TAG, "getScannerSerialNum serialNum= " + serialNum);
        }

        return serialNum;
    }

    /*
     * Get checksum of the SE955 firmware program.
     *
     * @return : the checksum of firmware program if got, otherwise null.
     */
    public String getPgmChksum() {
        String pgmChksum = null;
        byte[] recv = getRevision();
        String[] result = null;
        if (recv != null) {
            result = SE955Util.parseReplyRevision(recv);
        }

        if (result != null && 4 == result.length) {
            pgmChksum = result[3];
        }

        if (DEBUG) {
            Log.d(TAG, "getPgmChksum: " + pgmChksum);
        }

        return pgmChksum;
    }


    // decode format
    public boolean isUPCAEnable() {
        boolean enable = false;
        // Only a reply of exactly 1 counts as enabled, so no reply (-1) reads as disabled, the
        // same as a stored 0. The same holds for every isXxxEnable below.
        int ret = getSingleParam(SE955Util.UPC_A);
        if (DEBUG) {
            Log.d(TAG, "UPC_A ret: " + ret);
        }

        if (ret == 1) {
            enable = true;
        }
        return enable;
    }

    public int setUPCAEnable() {
        if (DEBUG) {
            Log.d(TAG, "set UPC_A enable ");
        }

        return setSingleParam(SE955Util.UPC_A, 1);
    }

    public int setUPCADisable() {
        if (DEBUG) {
            Log.d(TAG, "set UPC_A disable ");
        }

        return setSingleParam(SE955Util.UPC_A, 0);
    }

    public boolean isUPCEEnable() {
        boolean enable = false;
        int ret = getSingleParam(SE955Util.UPC_E);
        if (DEBUG) {
            Log.d(TAG, "UPC_E ret: " + ret);
        }

        if (ret == 1) {
            enable = true;
        }
        return enable;
    }

    public int setUPCEEnable() {
        if (DEBUG) {
            Log.d(TAG, "set UPC_E enable ");
        }

        return setSingleParam(SE955Util.UPC_E, 1);
    }

    public int setUPCEDisable() {
        if (DEBUG) {
            Log.d(TAG, "set UPC_E disable ");
        }

        return setSingleParam(SE955Util.UPC_E, 0);
    }

    public boolean isUPCE1Enable() {
        boolean enable = false;
        int ret = getSingleParam(SE955Util.UPC_E1);
        if (DEBUG) {
            Log.d(TAG, "UPC_E1 ret: " + ret);
        }

        if (ret == 1) {
            enable = true;
        }
        return enable;
    }

    public int setUPCE1Enable() {
        if (DEBUG) {
            Log.d(TAG, "set UPC_E1 enable ");
        }

        return setSingleParam(SE955Util.UPC_E1, 1);
    }

    public int setUPCE1Disable() {
        if (DEBUG) {
            Log.d(TAG, "set UPC_E1 disable ");
        }

        return setSingleParam(SE955Util.UPC_E1, 0);
    }

    public boolean isEAN13Enable() {
        boolean enable = false;
        int ret = getSingleParam(SE955Util.EAN_13);
        if (DEBUG) {
            Log.d(TAG, "EAN_13 ret: " + ret);
        }

        if (ret == 1) {
            enable = true;
        }
        return enable;
    }

    public int setEAN13Enable() {
        if (DEBUG) {
            Log.d(TAG, "set EAN_13 enable ");
        }

        return setSingleParam(SE955Util.EAN_13, 1);
    }

    public int setEAN13Disable() {
        if (DEBUG) {
            Log.d(TAG, "set EAN_13 disable ");
        }

        return setSingleParam(SE955Util.EAN_13, 0);
    }

    public boolean isEAN8Enable() {
        boolean enable = false;
        int ret = getSingleParam(SE955Util.EAN_8);
        if (DEBUG) {
            Log.d(TAG, "EAN_8 ret: " + ret);
        }

        if (ret == 1) {
            enable = true;
        }
        return enable;
    }

    public int setEAN8Enable() {
        if (DEBUG) {
            Log.d(TAG, "set EAN_8 enable ");
        }

        return setSingleParam(SE955Util.EAN_8, 1);
    }

    public int setEAN8Disable() {
        if (DEBUG) {
            Log.d(TAG, "set EAN_8 disable ");
        }

        return setSingleParam(SE955Util.EAN_8, 0);
    }

    public boolean isCode39Enable() {
        boolean enable = false;
        int ret = getSingleParam(SE955Util.CODE39);
        if (DEBUG) {
            Log.d(TAG, "Code39 ret: " + ret);
        }

        if (ret == 1) {
            enable = true;
        }
        return enable;
    }

    public int setCode39Enable() {
        if (DEBUG) {
            Log.d(TAG, "set Code39 enable ");
        }

        return setSingleParam(SE955Util.CODE39, 1);
    }

    public int setCode39Disable() {
        if (DEBUG) {
            Log.d(TAG, "set Code39 disable ");
        }

        return setSingleParam(SE955Util.CODE39, 0);
    }

    public boolean isInterleaved2of5Enable() {
        boolean enable = false;
        int ret = getSingleParam(SE955Util.INTERLEAVED_2_OF_5);
        if (DEBUG) {
            Log.d(TAG, "Interleaved 2 of 5 ret: " + ret);
        }

        if (ret == 1) {
            enable = true;
        }
        return enable;
    }

    public int setInterleaved2of5Enable() {
        if (DEBUG) {
            Log.d(TAG, "set Interleaved 2 of 5 enable ");
        }

        return setSingleParam(SE955Util.INTERLEAVED_2_OF_5, 1);
    }

    public int setInterleaved2of5Disable() {
        if (DEBUG) {
            Log.d(TAG, "set Interleaved 2 of 5 disable ");
        }

        return setSingleParam(SE955Util.INTERLEAVED_2_OF_5, 0);
    }

    public boolean isDiscrete2of5Enable() {
        boolean enable = false;
        int ret = getSingleParam(SE955Util.DISCRETE_2_OF_5);
        if (DEBUG) {
            Log.d(TAG, "Discrete 2 of 5 ret: " + ret);
        }

        if (ret == 1) {
            enable = true;
        }
        return enable;
    }

    public int setDiscrete2of5Enable() {
        if (DEBUG) {
            Log.d(TAG, "set Discrete 2 of 5 enable ");
        }

        return setSingleParam(SE955Util.DISCRETE_2_OF_5, 1);
    }

    public int setDiscrete2of5Disable() {
        if (DEBUG) {
            Log.d(TAG, "set Discrete 2 of 5 disable ");
        }

        return setSingleParam(SE955Util.DISCRETE_2_OF_5, 0);
    }

    public boolean isCodabarEnable() {
        boolean enable = false;
        int ret = getSingleParam(SE955Util.CODABAR);
        if (DEBUG) {
            Log.d(TAG, "Codabar ret: " + ret);
        }

        if (ret == 1) {
            enable = true;
        }
        return enable;
    }

    public int setCodabarEnable() {
        if (DEBUG) {
            Log.d(TAG, "set Codabar enable ");
        }

        return setSingleParam(SE955Util.CODABAR, 1);
    }

    public int setCodabarDisable() {
        if (DEBUG) {
            Log.d(TAG, "set Codabar disable ");
        }

        return setSingleParam(SE955Util.CODABAR, 0);
    }

    public boolean isCode128Enable() {
        boolean enable = false;
        int ret = getSingleParam(SE955Util.CODE128);
        if (DEBUG) {
            Log.d(TAG, "Code128 ret: " + ret);
        }

        if (ret == 1) {
            enable = true;
        }
        return enable;
    }

    public int setCode128Enable() {
        if (DEBUG) {
            Log.d(TAG, "set Code128 enable ");
        }

        return setSingleParam(SE955Util.CODE128, 1);
    }

    public int setCode128Disable() {
        if (DEBUG) {
            Log.d(TAG, "set Code128 disable ");
        }

        return setSingleParam(SE955Util.CODE128, 0);
    }

    public boolean isUCCEAN128Enable() {
        boolean enable = false;
        int ret = getSingleParam(SE955Util.UCC_EAN128);
        if (DEBUG) {
            Log.d(TAG, "UCC/EAN-128 ret: " + ret);
        }

        if (ret == 1) {
            enable = true;
        }
        return enable;
    }

    public int setUCCEAN128Enable() {
        if (DEBUG) {
            Log.d(TAG, "set UCC/EAN-128 enable ");
        }

        return setSingleParam(SE955Util.UCC_EAN128, 1);
    }

    public int setUCCEAN128Disable() {
        if (DEBUG) {
            Log.d(TAG, "set UCC/EAN-128 disable ");
        }

        return setSingleParam(SE955Util.UCC_EAN128, 0);
    }

    public boolean isISBT128Enable() {
        boolean enable = false;
        int ret = getSingleParam(SE955Util.ISBT128);
        if (DEBUG) {
            Log.d(TAG, "ISBT 128 ret: " + ret);
        }

        if (ret == 1) {
            enable = true;
        }
        return enable;
    }

    public int setISBT128Enable() {
        if (DEBUG) {
            Log.d(TAG, "set ISBT 128 enable ");
        }

        return setSingleParam(SE955Util.ISBT128, 1);
    }

    public int setISBT128Disable() {
        if (DEBUG) {
            Log.d(TAG, "set ISBT 128 disable ");
        }

        return setSingleParam(SE955Util.ISBT128, 0);
    }

    public boolean isCode93Enable() {
        boolean enable = false;
        int ret = getSingleParam(SE955Util.CODE93);
        if (DEBUG) {
            Log.d(TAG, "Code 93 ret: " + ret);
        }

        if (ret == 1) {
            enable = true;
        }
        return enable;
    }

    public int setCode93Enable() {
        if (DEBUG) {
            Log.d(TAG, "set Code 93 enable ");
        }

        return setSingleParam(SE955Util.CODE93, 1);
    }

    public int setCode93Disable() {
        if (DEBUG) {
            Log.d(TAG, "set Code 93 disable ");
        }

        return setSingleParam(SE955Util.CODE93, 0);
    }

    public boolean isCode11Enable() {
        boolean enable = false;
        int ret = getSingleParam(SE955Util.CODE11);
        if (DEBUG) {
            Log.d(TAG, "Code 11 ret: " + ret);
        }

        if (ret == 1) {
            enable = true;
        }
        return enable;
    }

    public int setCode11Enable() {
        if (DEBUG) {
            Log.d(TAG, "set Code 11 enable ");
        }

        return setSingleParam(SE955Util.CODE11, 1);
    }

    public int setCode11Disable() {
        if (DEBUG) {
            Log.d(TAG, "set Code 11 disable ");
        }

        return setSingleParam(SE955Util.CODE11, 0);
    }

    public boolean isMSIEnable() {
        boolean enable = false;
        int ret = getSingleParam(SE955Util.MSI);
        if (DEBUG) {
            Log.d(TAG, "MSI ret: " + ret);
        }

        if (ret == 1) {
            enable = true;
        }
        return enable;
    }

    public int setMSIEnable() {
        if (DEBUG) {
            Log.d(TAG, "set MSI enable ");
        }

        return setSingleParam(SE955Util.MSI, 1);
    }

    public int setMSIDisable() {
        if (DEBUG) {
            Log.d(TAG, "set MSI disable ");
        }

        return setSingleParam(SE955Util.MSI, 0);
    }

    public boolean isChinese2of5Enable() {
        boolean enable = false;
        int ret = getSingleParam(SE955Util.CHINESE_2_OF_5);
        if (DEBUG) {
            Log.d(TAG, "Chinese 2 of 5 ret: " + ret);
        }

        if (ret == 1) {
            enable = true;
        }
        return enable;
    }

    public int setChinese2of5Enable() {
        if (DEBUG) {
            Log.d(TAG, "set Chinese 2 of 5 enable ");
        }

        return setSingleParam(SE955Util.CHINESE_2_OF_5, 1);
    }

    public int setChinese2of5Disable() {
        if (DEBUG) {
            Log.d(TAG, "set Chinese 2 of 5 disable ");
        }

        return setSingleParam(SE955Util.CHINESE_2_OF_5, 0);
    }

    public boolean isGS1DataBarEnable() {
        boolean enable = false;
        int ret = getSingleParam(SE955Util.GS1_DATABAR);
        if (DEBUG) {
            Log.d(TAG, "GS1 DataBar ret: " + ret);
        }

        if (ret == 1) {
            enable = true;
        }
        return enable;
    }

    public int setGS1DataBarEnable() {
        if (DEBUG) {
            Log.d(TAG, "set GS1 DataBar enable ");
        }

        return setSingleParam(SE955Util.GS1_DATABAR, 1);
    }

    public int setGS1DataBarDisable() {
        if (DEBUG) {
            Log.d(TAG, "set GS1 DataBar disable ");
        }

        return setSingleParam(SE955Util.GS1_DATABAR, 0);
    }

    public boolean isGS1DataBarLimitedEnable() {
        boolean enable = false;
        int ret = getSingleParam(SE955Util.GS1_DATABAR_LIMITED);
        if (DEBUG) {
            Log.d(TAG, "GS1 DataBar Limited ret: " + ret);
        }

        if (ret == 1) {
            enable = true;
        }
        return enable;
    }

    public int setGS1DataBarLimitedEnable() {
        if (DEBUG) {
            Log.d(TAG, "set GS1 DataBar Limited enable ");
        }

        return setSingleParam(SE955Util.GS1_DATABAR_LIMITED, 1);
    }

    public int setGS1DataBarLimitedDisable() {
        if (DEBUG) {
            Log.d(TAG, "set GS1 DataBar Limited disable ");
        }

        return setSingleParam(SE955Util.GS1_DATABAR_LIMITED, 0);
    }

    public boolean isGS1DataBarExpandedEnable() {
        boolean enable = false;
        int ret = getSingleParam(SE955Util.GS1_DATABAR_EXPANDED);
        if (DEBUG) {
            Log.d(TAG, "GS1 DataBar Expanded ret: " + ret);
        }

        if (ret == 1) {
            enable = true;
        }
        return enable;
    }

    public int setGS1DataBarExpandedEnable() {
        if (DEBUG) {
            Log.d(TAG, "set GS1 DataBar Expanded enable ");
        }

        return setSingleParam(SE955Util.GS1_DATABAR_EXPANDED, 1);
    }

    public int setGS1DataBarExpandedDisable() {
        if (DEBUG) {
            Log.d(TAG, "set GS1 DataBar Expanded disable ");
        }

        return setSingleParam(SE955Util.GS1_DATABAR_EXPANDED, 0);
    }


    // map the scanner's baud rate code to the baud rate value
    public int convertRate(int code) {
        // Only codes 3-8 map to a rate. B57600 and B115200 have no code here. Anything else,
        // including -1 from a failed query, gives -1.
        int baudRate = -1;
        switch (code) {
            case 3:
                baudRate = B1200;
                break;
            case 4:
                baudRate = B2400;
                break;
            case 5:
                baudRate = B4800;
                break;
            case 6:
                baudRate = B9600;
                break;
            case 7:
                baudRate = B19200;
                break;
            case 8:
                baudRate = B38400;
                break;
            default:
                break;
        }

        return baudRate;
    }
}
