/*
 * Drives a serial-attached module over two channels: a MiscDevice that switches its power and
 * trigger pins, and a TtyDevice port that carries framed command packets. deviceEnable raises the
 * pins, waits, then probes baud rates until the module answers its own rate query, leaving the
 * port open at that rate. Every configuration call goes through sendRequestCmd or sendNeedAckCmd,
 * which flush stale input, write one EM3900Util packet, sleep, then do a single read. Settings are
 * bit fields in one-byte parameters: getSingleParam masks a read value, and setSingleParam does
 * read-modify-write followed by a checked write.
 */
package com.cydaza.em3900;

import android.util.Log;

import com.cydaza.OdmUtil;
import com.cydaza.misc.MiscDevice;
import com.cydaza.misc.MiscUtil;
import com.cydaza.tty.TtyDevice;

public class EM3900Device {
	private static final String TAG = "EM3900Device";
	private static final boolean DEBUG = true;
	private int mFd = -1;
	private TtyDevice mTtyDev;
	private MiscDevice mMiscDevice;
	/**
	 * True only after powerOn reported 0 in deviceEnable, and false again after powerOff reports
	 * 0; it gates both calls, so a repeated enable or disable returns false without touching the
	 * pins.
	 */
	private boolean mEnabled = false;
	/**
	 * Set only when ttyOpen returned a positive value, and cleared by deviceClose even when
	 * ttyClose fails.
	 */
	private boolean mOpened = false;
	private boolean mReadBlock = false;
	/**
	 * Rate the port was last asked to open at, or the probed module rate; -1 until either happens.
	 * It is overwritten before ttyOpen runs, so a failed open still records the requested rate.
	 */
	private int mBaudRate = -1;

	// sleep time parameters
	private static final int beeper_tbtw = 120;
	private static final int beeper_fblht = 1220;

	private static final int trigger_tghtw = 30;
	private static final int trigger_tglwl = 10;
	private static final int trigger_tdbt = 1;

	private static final int powerup_tehpm = 10;
	private static final int wakeup_tdlgl = 10;
	private static final int wakeup_taldl = 8;

	/**
	 * Only builds the two handles; nothing is powered or opened until deviceEnable or deviceOpen
	 * is called.
	 */
	public EM3900Device(String devPath) {
		mMiscDevice = new MiscDevice(MiscUtil.EM3900_MISC_DEV, MiscUtil.EM3900_MISC_IO);
		mTtyDev = new TtyDevice(devPath);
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
	 * Returns true only for a disabled-to-enabled change whose powerOn returned 0; when already
	 * enabled ret stays -1 and the result is false. The init wait runs even if powerOn failed.
	 */
	public boolean deviceEnable() {
		int ret = -1;
		boolean rState = !mEnabled;
		if (!mEnabled) {
			ret = powerOn();
			// wait init done
			OdmUtil.delayms(EM3900Util.POWER_ON_WAIT);
			if (ret == 0) {
				mEnabled = true;
				// Probing leaves the port open at the detected rate, or closed with mBaudRate set
				// to -1 when no rate answered.
				mBaudRate = checkBaudRate();
			}
		}
		if (ret != 0)
			rState = false;
		return rState;
	}

	/**
	 * Mirrors deviceEnable: true only when it was enabled and powerOff returned 0. The tty port is
	 * not closed here.
	 */
	public boolean deviceDisable() {
		int ret = -1;
		boolean rState = mEnabled;
		if (mEnabled) {
			ret = powerOff();
			if (ret == 0)
				mEnabled = false;
		}
		if (ret != 0)
			rState = false;
		return rState;
	}

	/**
	 * With the same rate and blocking mode already open, the existing fd is returned without
	 * reinitialising. Otherwise any open port is closed, the settings are stored, and the port is
	 * reopened. A positive ttyOpen result counts as success; zero or negative leaves mOpened false
	 * and is returned as is.
	 */
	public int deviceOpen(int baudRate, boolean readBlock) {
		if ((mBaudRate == baudRate) && (mReadBlock == readBlock) && isOpened()) {
			return mTtyDev.getFd();
		}

		if (isOpened())
			closeIfOpen();

		// Stored before opening, so the overloads below pick up the new values even when ttyOpen
		// fails.
		if (mBaudRate != baudRate)
			mBaudRate = baudRate;

		if (mReadBlock != readBlock)
			mReadBlock = readBlock;

		int ttyOpenRet = mTtyDev.ttyOpen();
		if (ttyOpenRet > 0) {
			// baudRate, data bits, stop bits, parity, readBlock
			mTtyDev.ttyInit(baudRate, TtyDevice.TTY_CS8, TtyDevice.TTY_STOPB_2, TtyDevice.TTY_PAR_NONE, readBlock);
			mOpened = true;
		}
		return ttyOpenRet;
	}

	/**
	 * Uses the last stored rate, which is -1 before any open or probe.
	 */
	public int deviceOpen(boolean readBlock) {
		return deviceOpen(mBaudRate, readBlock);
	}

	public int deviceOpen(int baudRate) {
		return deviceOpen(baudRate, mReadBlock);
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
	 * Returns -1 when nothing was open, otherwise ttyClose's result. mOpened is cleared either
	 * way, so a failing close is not retried.
	 */
	public int deviceClose() {
		int tty_close_ret = -1;
		if (mOpened) {
			tty_close_ret = mTtyDev.ttyClose();
			mOpened = false;
		}
		return tty_close_ret;
	}

	// TODO: need to ensure read block is false during device read
	public int deviceRead(byte[] data) {
		return mTtyDev.ttyRead(data);
	}

	public int deviceRead(byte[] data, int size) {
		return mTtyDev.ttyRead(data, size);
	}

	public int deviceRead(byte[] data, int offset, int size) {
		return mTtyDev.ttyRead(data, offset, size);
	}

	/**
	 * Writes the whole buffer. The count comes straight from ttyWrite, and the senders in this
	 * class ignore it.
	 */
	public int deviceWrite(byte[] buf) {
		return deviceWrite(buf, 0, buf.length);
	}

	public int deviceWrite(byte[] buf, int size) {
		return deviceWrite(buf, 0, size);
	}

	public int deviceWrite(byte[] buf, int offset, int size) {
		return mTtyDev.ttyWrite(buf, offset, size);
	}

	public int getCurrentBaudRate() {
		return mBaudRate;
	}

	/**
	 * Closing first forces deviceOpen past its fast path, so the port is reinitialised even at an
	 * unchanged rate. Returns true for a positive fd. Only the host side changes; setBaudRate is
	 * what changes the module.
	 */
	public boolean setSerialRate(int baudRate) {
		closeIfOpen();
		int openRet = deviceOpen(baudRate);
		return (openRet > 0);
	}

	/**
	 * Maps the two rate bytes from a getBaudRate reply to bits per second by comparing them with
	 * EM3900Util's per-rate check data. A wrong array length or no match gives -1.
	 */
	private int convertRate(byte[] rate) {
		// baud value is 2 bytes array
		if (rate.length != 2) {
			return -1;
		}

		if ((rate[0] == EM3900Util.BaudRate_CheckData_1200[0])
				&& (rate[1] == EM3900Util.BaudRate_CheckData_1200[1])) {
			return 1200;
		} else if ((rate[0] == EM3900Util.BaudRate_CheckData_2400[0])
				&& (rate[1] == EM3900Util.BaudRate_CheckData_2400[1])) {
			return 2400;
		} else if ((rate[0] == EM3900Util.BaudRate_CheckData_4800[0])
				&& (rate[1] == EM3900Util.BaudRate_CheckData_4800[1])) {
			return 4800;
		} else if ((rate[0] == EM3900Util.BaudRate_CheckData_9600[0])
				&& (rate[1] == EM3900Util.BaudRate_CheckData_9600[1])) {
			return 9600;
		} else if ((rate[0] == EM3900Util.BaudRate_CheckData_14400[0])
				&& (rate[1] == EM3900Util.BaudRate_CheckData_14400[1])) {
			return 14400;
		} else if ((rate[0] == EM3900Util.BaudRate_CheckData_19200[0])
				&& (rate[1] == EM3900Util.BaudRate_CheckData_19200[1])) {
			return 19200;
		} else if ((rate[0] == EM3900Util.BaudRate_CheckData_38400[0])
				&& (rate[1] == EM3900Util.BaudRate_CheckData_38400[1])) {
			return 38400;
		} else if ((rate[0] == EM3900Util.BaudRate_CheckData_57600[0])
				&& (rate[1] == EM3900Util.BaudRate_CheckData_57600[1])) {
			return 57600;
		} else if ((rate[0] == EM3900Util.BaudRate_CheckData_115200[0])
				&& (rate[1] == EM3900Util.BaudRate_CheckData_115200[1])) {
			return 115200;
		} else {
			return -1;
		}
	}

	// we will not get any response on wrong baud rate.
	public int checkBaudRate() {
		// Only these seven rates are probed; 1200 and 2400, which convertRate can report, are
		// skipped. Each rate is opened, queried up to three times, then closed. A failing rate
		// costs at least 600 ms (three 100 ms queries plus three 100 ms pauses), so a silent
		// module takes over four seconds.
		int[] BAUD_TABLE = new int[] { 4800, 9600, 14400, 19200, 38400, 57600, 115200 };
		int checkedBaud = -1;
		for (int count = 0; count < BAUD_TABLE.length; count++) {
			int open_ret = deviceOpen(BAUD_TABLE[count]);
			if (open_ret > 0) {
				for (int retry = 0; retry < 3; retry++) {
					int cBaud = getBaudRate();
					// A reply counts only when the module reports the same rate the port is open
					// at, so a reply that decodes to another rate is retried.
					if (BAUD_TABLE[count] == cBaud) {
						checkedBaud = BAUD_TABLE[count];
						break;
					}
					OdmUtil.delayms(100);
				}
				deviceClose();
			}

			if (checkedBaud > 0) {
				// The port was closed above even on success, so it is reopened at the matched rate
				// before leaving the loop. On total failure it stays closed.
				deviceOpen(checkedBaud);
				break;
			}
		}

		Log.d(TAG, "checkBaudRate, get rate: " + checkedBaud);
		return checkedBaud;
	}

	/**
	 * Single-rate form of the probe: same three attempts and 100 ms pauses. The port is left open
	 * at baudRate on a match and closed otherwise.
	 */
	public int checkBaudRate(int baudRate) {
		int checkedBaud = -1;
		int open_ret = deviceOpen(baudRate);
		if (open_ret > 0) {
			for (int retry = 0; retry < 3; retry++) {
				int cBaud = getBaudRate();
				if (baudRate == cBaud) {
					checkedBaud = baudRate;
					break;
				}
				OdmUtil.delayms(100);
			}
			deviceClose();
		}

		if (checkedBaud > 0) {
			deviceOpen(checkedBaud);
		}

		Log.d(TAG, "checkBaudRate, get rate: " + checkedBaud);
		return checkedBaud;
	}

	/**
	 * Drives the three pins high in this order. Only the middle pin's result decides success, and
	 * the trigger pin ends at the same high level that doHwTriggerUp sets.
	 */
	private int powerOn() {
		mMiscDevice.setPinHigh(MiscUtil.EM3900_PID_AP_1D_PD_EN);
		int ret = mMiscDevice.setPinHigh(MiscUtil.EM3900_PID_BP_POWER_EN);
		mMiscDevice.setPinHigh(MiscUtil.EM3900_PID_AP_1D_TRIG);
		return ret;
	}

	private int powerOff() {
		mMiscDevice.setPinLow(MiscUtil.EM3900_PID_AP_1D_PD_EN);
		int ret = mMiscDevice.setPinLow(MiscUtil.EM3900_PID_BP_POWER_EN);
		mMiscDevice.setPinLow(MiscUtil.EM3900_PID_AP_1D_TRIG);
		return ret;
	}

	/**
	 * Drives the trigger pin low; powerOn and doHwTriggerUp leave it high.
	 */
	public void doHwTriggerDown() {
		mMiscDevice.setPinLow(MiscUtil.EM3900_PID_AP_1D_TRIG);
	}

	public void doHwTriggerUp() {
		mMiscDevice.setPinHigh(MiscUtil.EM3900_PID_AP_1D_TRIG);
	}

	/**
	 * Drains pending input in 258-byte reads and stops at the first read shorter than the buffer,
	 * including zero or negative results. Example: 300 queued bytes give one 258-byte read, then a
	 * 42-byte read that ends the loop.
	 */
	public void cleanReadCache() {
		byte[] readData = new byte[258];
		int readLen = 0;
		do {
			readLen = deviceRead(readData);
			if (readLen > 0) {
				Log.w(TAG, "skip read cache data, length: " + readLen);
			}
		} while (readLen == readData.length);
	}

	/**
	 * Returns the bytes of a single read taken waitMs after the write, trimmed to the read length,
	 * or null if that read returned nothing. Only the first 258 bytes that arrived in time are
	 * captured; anything later is dropped by the next call's cleanReadCache.
	 */
	public byte[] sendRequestCmd(byte[] cmdSn, int typeCode, byte[] data, int waitMs) {
		byte[] cmdData = null;

		// clean read cache , for other issued old data.
		cleanReadCache();

		byte[] packetCmd = EM3900Util.getCmdPacket(cmdSn, typeCode, data);
		deviceWrite(packetCmd);
		OdmUtil.delayms(waitMs);
		byte[] readData = new byte[258];
		int readLen = deviceRead(readData);
		if (readLen > 0) {
			cmdData = new byte[readLen];
			System.arraycopy(readData, 0, cmdData, 0, readLen);
		}

		return cmdData;
	}

	/**
	 * Returns 0 when the reply's type code is 0, else -1, including when nothing was read. Only a
	 * 7-byte read is taken, and the reply is not passed through isValidPacket here.
	 */
	public int sendNeedAckCmd(byte[] cmdSn, int typeCode, byte[] data, int waitMs) {
		int call_ret = -1;

		// clean read cache , for other issued old data.
		cleanReadCache();

		byte[] packetCmd = EM3900Util.getCmdPacket(cmdSn, typeCode, data);
		deviceWrite(packetCmd);
		OdmUtil.delayms(waitMs);
		byte[] readData = new byte[7];
		int readLen = deviceRead(readData);
		if (readLen > 0) {
			int rType = EM3900Util.getPacketTypeCode(readData);
			// type code 0 is an ACK
			if (rType == 0) {
				call_ret = 0;
			}
		}
		return call_ret;
	}

	/**
	 * Sends a type-7 request for the two-byte parameter number with data byte 1. The raw reply
	 * packet, or null, is returned unparsed.
	 */
	public byte[] getParam(byte[] paramSn, int waitMs) {
		// type code 7 requests a parameter
		return sendRequestCmd(paramSn, 7, new byte[] { 1 }, waitMs);
	}

	public byte[] getParam(byte[] paramSn) {
		return getParam(paramSn, 100);
	}

	/**
	 * The parameter number is sent as high byte 0 and low byte param, so only values 0..255 are
	 * addressed; for example 0x2A becomes {0x00, 0x2A}.
	 */
	public byte[] getParam(int param, int waitMs) {
		byte[] byteSn = new byte[2];
		byteSn[0] = 0;
		byteSn[1] = (byte) param;
		return getParam(byteSn, waitMs);
	}

	public byte[] getParam(int param) {
		return getParam(param, 100);
	}

	/**
	 * Returns byte 4 of a valid type-0 reply, ANDed with mask unless mask is 0xFF. A missing or
	 * invalid reply, or one with a non-zero type, gives -1. Example: a value byte of 0x49 gives
	 * 0x08 with mask 0x08 and 0x01 with mask 0x01.
	 */
	public int getSingleParam(int param, int mask) {
		int rdata = -1;
		int temp_ret = -1;
		byte[] retData = getParam(param, 100);
		if ((retData != null) && (EM3900Util.isValidPacket(retData))) {
			int cType = EM3900Util.getPacketTypeCode(retData);
			if (cType == 0) {
				temp_ret = retData[4] & 0xFF;
			}
			// The temp_ret check keeps -1 from being masked into a positive value; -1 & 0x08 would
			// give 8 and read as enabled.
			if ((mask != 0xFF) && (temp_ret >= 0)) {
				rdata = temp_ret & mask;
			} else
				rdata = temp_ret;
		}

		return rdata;
	}

	/**
	 * Returns 0 when the final type-9 packet is acknowledged, else -1. With a partial mask, the
	 * current byte is read first and merged with setv through EM3900Util.parseData, so other bits
	 * of the parameter survive; if that read fails, nothing is written. With mask 0xFF, setv is
	 * written as the whole byte without a read.
	 */
	public int setSingleParam(int param, int mask, int setv) {
		int retState = -1;
		if (mask != 0xFF) {
			int set_ret = setv;
			// get current value first
			byte[] retData = getParam(param, 100);
			if ((retData != null) && (EM3900Util.isValidPacket(retData))) {
				int cType = EM3900Util.getPacketTypeCode(retData);
				if (cType == 0) {
					set_ret = EM3900Util.parseData((retData[4] & 0xFF), mask, setv);
					byte[] tmp_data = new byte[2];
					tmp_data[0] = 0;
					tmp_data[1] = (byte) param;
					byte[] tmp_ask_data = new byte[1];
					tmp_ask_data[0] = (byte) set_ret;
					// The acknowledgement of this type-8 write is ignored; only the type-9 result
					// below is returned.
					sendNeedAckCmd(tmp_data, 8, tmp_ask_data, 100);
					// read check
					retState = sendNeedAckCmd(new byte[] { 0, (byte) param },
							9, new byte[] { (byte) set_ret }, 100);
				}
			}
		} else {
			byte[] tmp_data = new byte[2];
			tmp_data[0] = 0;
			tmp_data[1] = (byte) param;
			byte[] tmp_ask_data = new byte[1];
			tmp_ask_data[0] = (byte) setv;
			sendNeedAckCmd(tmp_data, 8, tmp_ask_data, 100);
			// read check
			retState = sendNeedAckCmd(new byte[] { 0, (byte) param },
					9, new byte[] { (byte) setv }, 100);
		}
		return retState;
	}

	/**
	 * Reads parameter 0x2A with request byte 2, where getParam sends 1, and decodes the two value
	 * bytes at offsets 4 and 5 through convertRate. Any failure yields -1. checkBaudRate relies on
	 * this query getting no reply at a wrong rate.
	 */
	public int getBaudRate() {
		// param sn
		byte[] cmd_sn = new byte[] { (byte) 0x00, (byte) 0x2A };
		// req data
		byte[] sData_req = new byte[] { 2 };

		byte[] retData = sendRequestCmd(cmd_sn, 7, sData_req, 100);

		int temp_ret;
		if ((retData != null) && (EM3900Util.isValidPacket(retData))) {
			int cType = EM3900Util.getPacketTypeCode(retData);
			if (cType == 0) {
				byte[] rate = new byte[2];
				rate[0] = retData[4];
				rate[1] = retData[5];
				temp_ret = convertRate(rate);
			} else {
				temp_ret = -1;
			}
		} else {
			temp_ret = -1;
		}
		Log.d(TAG, "getBaudRate rate: " + temp_ret);
		return temp_ret;
	}

	/**
	 * Accepts only the codes 208..216, the range convertRate(int) maps to 1200..115200 bps, and
	 * writes the code as the whole byte of parameter 0xd9. The serial port is not reopened here.
	 */
	public int setBaudRate(int baudRate) {
		Log.d(TAG, "setBaudRate to: " + baudRate);
		if ((baudRate < 208)
				|| (baudRate > 216)) {
			Log.e(TAG, "Invalid baudRate : " + baudRate);
			return -1;
		}
		return setSingleParam(0xd9, 0xFF, baudRate);
	}

	/**
	 * Returns the low two bits of parameter 0x00 (0..3), or -1 on failure.
	 */
	public int getTriggerMode() {
		int temp_ret = getSingleParam(0x00, 0x03);

		Log.d(TAG, "getTriggerMode ret: " + temp_ret);
		return temp_ret;
	}

	/**
	 * Only 0..3 fit the two-bit field; the other bits of parameter 0x00 are kept by
	 * setSingleParam.
	 */
	public int setTriggerMode(int sType) {
		Log.d(TAG, "setTriggerMode to: " + sType);
		if ((sType != 0x00) && (sType != 0x01) && (sType != 0x02) && (sType != 0x03)) {
			Log.e(TAG, "Invalid triggerMode : " + sType);
			return -1;
		}
		return setSingleParam(0x00, 0x03, sType);
	}

	/**
	 * Sets bit 0 of parameter 0x02, and stopDecode clears it; both return 0 on acknowledgement.
	 */
	public int startDecode() {
		Log.d(TAG, "startDecode");
		return setSingleParam(0x02, 0x01, 0x01);
	}

	public int stopDecode() {
		Log.d(TAG, "stopDecode");
		return setSingleParam(0x02, 0x01, 0x00);
	}

	/**
	 * Each isXEnable below compares the masked value with the mask itself, so a failed read (-1)
	 * shows as false rather than as an error. Each matching setter pair writes that one bit as set
	 * or clear.
	 */
	public boolean isUPCAEnable() {
		int temp_ret = getSingleParam(0x14, 0x01);

		Log.d(TAG, "UPC_A ret: " + temp_ret);
		return (temp_ret == 1);
	}

	public int setUPCAEnable() {

		Log.d(TAG, "set UPC_A enable ");
		return setSingleParam(0x14, 0x01, 0x01);
	}

	public int setUPCADisable() {

		Log.d(TAG, "set UPC_A disable ");
		return setSingleParam(0x14, 0x01, 0x00);
	}

	public boolean isUPCEEnable() {
		int temp_ret = getSingleParam(0x15, 0x01);

		Log.d(TAG, "UPC_E ret: " + temp_ret);
		return (temp_ret == 1);
	}

	public int setUPCEEnable() {

		Log.d(TAG, "set UPC_E enable ");
		return setSingleParam(0x15, 0x01, 0x01);
	}

	public int setUPCEDisable() {

		Log.d(TAG, "set UPC_E disable ");
		return setSingleParam(0x15, 0x01, 0x00);
	}

	public boolean isEAN13Enable() {
		int temp_ret = getSingleParam(0x11, 0x01);

		Log.d(TAG, "EAN_13 ret: " + temp_ret);
		return (temp_ret == 1);
	}

	public int setEAN13Enable() {

		Log.d(TAG, "set EAN_13 enable ");
		return setSingleParam(0x11, 0x01, 0x01);
	}

	public int setEAN13Disable() {

		Log.d(TAG, "set EAN_13 disable ");
		return setSingleParam(0x11, 0x01, 0x00);
	}

	public boolean isEAN8Enable() {
		int temp_ret = getSingleParam(0x13, 0x01);

		Log.d(TAG, "EAN_8 ret: " + temp_ret);
		return (temp_ret == 1);
	}

	public int setEAN8Enable() {

		Log.d(TAG, "set EAN_8 enable ");
		return setSingleParam(0x13, 0x01, 0x01);
	}

	public int setEAN8Disable() {

		Log.d(TAG, "set EAN_8 disable ");
		return setSingleParam(0x13, 0x01, 0x00);
	}

	public boolean isCode39Enable() {
		int temp_ret = getSingleParam(0x1C, 0x01);

		Log.d(TAG, "Code39 ret: " + temp_ret);
		return (temp_ret == 1);
	}

	public int setCode39Enable() {

		Log.d(TAG, "set Code39 enable ");
		return setSingleParam(0x1C, 0x01, 0x01);
	}

	public int setCode39Disable() {

		Log.d(TAG, "set Code39 disable ");
		return setSingleParam(0x1C, 0x01, 0x00);
	}

	public boolean isInterleaved2of5Enable() {
		int temp_ret = getSingleParam(0x18, 0x01);

		Log.d(TAG, "Interleaved 2 of 5 ret: " + temp_ret);
		return (temp_ret == 1);
	}

	public int setInterleaved2of5Enable() {

		Log.d(TAG, "set Interleaved 2 of 5 enable ");
		return setSingleParam(0x18, 0x01, 0x01);
	}

	public int setInterleaved2of5Disable() {

		Log.d(TAG, "set Interleaved 2 of 5 disable ");
		return setSingleParam(0x18, 0x01, 0x00);
	}

	public boolean isCodabarEnable() {
		int temp_ret = getSingleParam(0x1E, 0x01);

		Log.d(TAG, "Codabar ret: " + temp_ret);
		return (temp_ret == 1);
	}

	public int setCodabarEnable() {

		Log.d(TAG, "set Codabar enable ");
		return setSingleParam(0x1E, 0x01, 0x01);
	}

	public int setCodabarDisable() {

		Log.d(TAG, "set Codabar disable ");
		return setSingleParam(0x1E, 0x01, 0x00);
	}

	public boolean isCode128Enable() {
		int temp_ret = getSingleParam(0x16, 0x01);

		Log.d(TAG, "Code128 ret: " + temp_ret);
		return (temp_ret == 1);
	}

	public int setCode128Enable() {

		Log.d(TAG, "set Code128 enable ");
		return setSingleParam(0x16, 0x01, 0x01);
	}

	public int setCode128Disable() {

		Log.d(TAG, "set Code128 disable ");
		return setSingleParam(0x16, 0x01, 0x00);
	}

	public boolean isUCCEAN128Enable() {
		int temp_ret = getSingleParam(0x17, 0x01);

		Log.d(TAG, "UCC/EAN-128 ret: " + temp_ret);
		return (temp_ret == 1);
	}

	public int setUCCEAN128Enable() {

		Log.d(TAG, "set UCC/EAN-128 enable ");
		return setSingleParam(0x17, 0x01, 0x01);
	}

	public int setUCCEAN128Disable() {

		Log.d(TAG, "set UCC/EAN-128 disable ");
		return setSingleParam(0x17, 0x01, 0x00);
	}

	/**
	 * The flag sits at bit 3 (0x08), so the masked value is compared with 0x08 rather than 1.
	 * Parameter 0x12 also carries the bit 0 flag used by isISBNEnable.
	 */
	public boolean isCode93Enable() {
		int temp_ret = getSingleParam(0x12, 0x08);

		Log.d(TAG, "Code 93 ret: " + temp_ret);
		return (temp_ret == 0x08);
	}

	public int setCode93Enable() {

		Log.d(TAG, "set Code 93 enable ");
		return setSingleParam(0x12, 0x08, 0x08);
	}

	public int setCode93Disable() {

		Log.d(TAG, "set Code 93 disable ");
		return setSingleParam(0x12, 0x08, 0x00);
	}

	public boolean isCode11Enable() {
		int temp_ret = getSingleParam(0x1D, 0x01);

		Log.d(TAG, "Code 11 ret: " + temp_ret);
		return (temp_ret == 0x01);
	}

	public int setCode11Enable() {

		Log.d(TAG, "set Code 11 enable ");
		return setSingleParam(0x1D, 0x01, 0x01);
	}

	public int setCode11Disable() {

		Log.d(TAG, "set Code 11 disable ");
		return setSingleParam(0x1D, 0x01, 0x00);
	}

	public boolean isMSIEnable() {
		int temp_ret = getSingleParam(0x1F, 0x08);

		Log.d(TAG, "MSI ret: " + temp_ret);
		return (temp_ret == 0x08);
	}

	public int setMSIEnable() {

		Log.d(TAG, "set MSI enable ");
		return setSingleParam(0x1F, 0x08, 0x08);
	}

	public int setMSIDisable() {

		Log.d(TAG, "set MSI disable ");
		return setSingleParam(0x1F, 0x08, 0x00);
	}

	/**
	 * Parameter 0x1B holds three separate flags, at 0x01, 0x08 and 0x40 (see the two groups that
	 * follow). The read-modify-write in setSingleParam keeps them from overwriting each other.
	 */
	public boolean isGS1DataBarEnable() {
		int temp_ret = getSingleParam(0x1B, 0x01);

		Log.d(TAG, "RSS 14 ret: " + temp_ret);
		return (temp_ret == 0x01);
	}

	public int setGS1DataBarEnable() {

		Log.d(TAG, "set RSS 14 enable ");
		return setSingleParam(0x1B, 0x01, 0x01);
	}

	public int setGS1DataBarDisable() {

		Log.d(TAG, "set RSS 14 disable ");
		return setSingleParam(0x1B, 0x01, 0x00);
	}

	public boolean isGS1DataBarLimitedEnable() {
		int temp_ret = getSingleParam(0x1B, 0x08);

		Log.d(TAG, "GS1 DataBar Limited ret: " + temp_ret);
		return (temp_ret == 0x08);
	}

	public int setGS1DataBarLimitedEnable() {

		Log.d(TAG, "set GS1 DataBar Limited enable ");
		return setSingleParam(0x1B, 0x08, 0x08);
	}

	public int setGS1DataBarLimitedDisable() {

		Log.d(TAG, "set GS1 DataBar Limited disable ");
		return setSingleParam(0x1B, 0x08, 0x00);
	}

	public boolean isGS1DataBarExpandedEnable() {
		int temp_ret = getSingleParam(0x1B, 0x40);

		Log.d(TAG, "GS1 DataBar Expanded ret: " + temp_ret);
		return (temp_ret == 0x40);
	}

	public int setGS1DataBarExpandedEnable() {

		Log.d(TAG, "set GS1 DataBar Expanded enable ");
		return setSingleParam(0x1B, 0x40, 0x40);
	}

	public int setGS1DataBarExpandedDisable() {

		Log.d(TAG, "set GS1 DataBar Expanded disable ");
		return setSingleParam(0x1B, 0x40, 0x00);
	}

	/**
	 * Bit 4 of parameter 0x16, which it shares with isCode128Enable at bit 0.
	 */
	public boolean isAIM128Enable() {
		int temp_ret = getSingleParam(0x16, 0x10);

		Log.d(TAG, "AIM128 ret: " + temp_ret);
		return (temp_ret == 0x10);
	}

	public int setAIM128Enable() {

		Log.d(TAG, "set AIM128 enable ");
		return setSingleParam(0x16, 0x10, 0x10);
	}

	public int setAIM128Disable() {

		Log.d(TAG, "set AIM128 disable ");
		return setSingleParam(0x16, 0x10, 0x00);
	}

	/**
	 * Bit 6 of parameter 0x11, whose bit 0 is read by isEAN13Enable.
	 */
	public boolean isISSNEnable() {
		int temp_ret = getSingleParam(0x11, 0x40);

		Log.d(TAG, "ISSN ret: " + temp_ret);
		return (temp_ret == 0x40);
	}

	public int setISSNEnable() {

		Log.d(TAG, "set ISSN enable ");
		return setSingleParam(0x11, 0x40, 0x40);
	}

	public int setISSNDisable() {

		Log.d(TAG, "set ISSN disable ");
		return setSingleParam(0x11, 0x40, 0x00);
	}

	public boolean isISBNEnable() {
		int temp_ret = getSingleParam(0x12, 0x01);

		Log.d(TAG, "ISBN ret: " + temp_ret);
		return (temp_ret == 0x01);
	}

	public int setISBNEnable() {

		Log.d(TAG, "set ISBN enable ");
		return setSingleParam(0x12, 0x01, 0x01);
	}

	public int setISBNDisable() {

		Log.d(TAG, "set ISBN disable ");
		return setSingleParam(0x12, 0x01, 0x00);
	}

	public boolean isMatrix2of5Enable() {
		int temp_ret = getSingleParam(0x1A, 0x01);

		Log.d(TAG, "Matrix 2 of 5 ret: " + temp_ret);
		return (temp_ret == 0x01);
	}

	public int setMatrix2of5Enable() {

		Log.d(TAG, "set Matrix 2 of 5 enable ");
		return setSingleParam(0x1A, 0x01, 0x01);
	}

	public int setMatrix2of5Disable() {

		Log.d(TAG, "set Matrix 2 of 5 disable ");
		return setSingleParam(0x1A, 0x01, 0x00);
	}

	public boolean isIndustrial25Enable() {
		int temp_ret = getSingleParam(0x19, 0x08);

		Log.d(TAG, "Industrial 25 ret: " + temp_ret);
		return (temp_ret == 0x08);
	}

	public int setIndustrial25Enable() {

		Log.d(TAG, "set Industrial 25 enable ");
		return setSingleParam(0x19, 0x08, 0x08);
	}

	public int setIndustrial25Disable() {

		Log.d(TAG, "set Industrial 25 disable ");
		return setSingleParam(0x19, 0x08, 0x00);
	}

	/**
	 * Bit 4 of parameter 0x1A, whose bit 0 belongs to the Matrix 2 of 5 methods.
	 */
	public boolean isStandard25Enable() {
		int temp_ret = getSingleParam(0x1A, 0x10);

		Log.d(TAG, "Standard 25 ret: " + temp_ret);
		return (temp_ret == 0x10);
	}

	public int setStandard25Enable() {

		Log.d(TAG, "set Standard 25 enable ");
		return setSingleParam(0x1A, 0x10, 0x10);
	}

	public int setStandard25Disable() {

		Log.d(TAG, "set Standard 25 disable ");
		return setSingleParam(0x1A, 0x10, 0x00);
	}

	/**
	 * Bit 0 of parameter 0x1F; bit 3 of the same byte is the MSI flag.
	 */
	public boolean isPlesseyEnable() {
		int temp_ret = getSingleParam(0x1F, 0x01);

		Log.d(TAG, "Plessey ret: " + temp_ret);
		return (temp_ret == 0x01);
	}

	public int setPlesseyEnable() {

		Log.d(TAG, "set Plessey enable ");
		return setSingleParam(0x1F, 0x01, 0x01);
	}

	public int setPlesseyDisable() {

		Log.d(TAG, "set Plessey disable ");
		return setSingleParam(0x1F, 0x01, 0x00);
	}

	public boolean isPDF417Enable() {
		int temp_ret = getSingleParam(0x0C, 0x01);

		Log.d(TAG, "PDF417 ret: " + temp_ret);
		return (temp_ret == 0x01);
	}

	public int setPDF417Enable() {

		Log.d(TAG, "set PDF417 enable ");
		return setSingleParam(0x0C, 0x01, 0x01);
	}

	public int setPDF417Disable() {

		Log.d(TAG, "set PDF417 disable ");
		return setSingleParam(0x0C, 0x01, 0x00);
	}

	/**
	 * Shares parameter 0x0C with the PDF417 flag at bit 0.
	 */
	public boolean isDataMatrixEnable() {
		int temp_ret = getSingleParam(0x0C, 0x08);

		Log.d(TAG, "Data Matrix ret: " + temp_ret);
		return (temp_ret == 0x08);
	}

	public int setDataMatrixEnable() {

		Log.d(TAG, "set Data Matrix enable ");
		return setSingleParam(0x0C, 0x08, 0x08);
	}

	public int setDataMatrixDisable() {

		Log.d(TAG, "set Data Matrix disable ");
		return setSingleParam(0x0C, 0x08, 0x00);
	}

	/**
	 * Bit 7 of parameter 0x0D. 0x80 is above the signed byte range, but setSingleParam's byte cast
	 * keeps the bit pattern.
	 */
	public boolean isQRCodeEnable() {
		int temp_ret = getSingleParam(0x0D, 0x80);

		Log.d(TAG, "QR Code ret: " + temp_ret);
		return (temp_ret == 0x80);
	}

	public int setQRCodeEnable() {

		Log.d(TAG, "set QR Code enable ");
		return setSingleParam(0x0D, 0x80, 0x80);
	}

	public int setQRCodeDisable() {

		Log.d(TAG, "set QR Code disable ");
		return setSingleParam(0x0D, 0x80, 0x00);
	}

	/**
	 * Maps parameter codes 208..216 to bits per second, for example 211 to 9600; any other code
	 * returns -1.
	 */
	private int convertRate(int paramRate) {
		int rate = -1;
		switch (paramRate) {
		case 208:
			rate = 1200;
			break;
		case 209:
			rate = 2400;
			break;
		case 210:
			rate = 4800;
			break;
		case 211:
			rate = 9600;
			break;
		case 212:
			rate = 14400;
			break;
		case 213:
			rate = 19200;
			break;
		case 214:
			rate = 38400;
			break;
		case 215:
			rate = 57600;
			break;
		case 216:
			rate = 115200;
			break;
		}
		return rate;
	}

}
