/*
 * Puts several barcode scanner modules behind one API and picks the module by an integer model
 * code held in mScannerModel. checkScanType probes the hardware in a fixed order and writes the
 * winning type string to a persistent system property. getScannerModel reads that property back,
 * and the no-argument open() uses it to choose and start the module. After that, every trigger,
 * read, write, barcode, parameter and symbology call switches on mScannerModel, so open (or
 * getScannerModel) must run first or the default raw-serial path is used. When a model lacks a
 * feature, the call logs an error and returns -1, false or null instead of throwing.
 */
package com.cydaza.scan;

import android.os.SystemProperties;
import android.util.Log;

import com.cydaza.OdmUtil;
import com.cydaza.em3900.EM3900Device;
import com.cydaza.em3900.EM3900Util;
import com.cydaza.misc.MiscDevice;
import com.cydaza.misc.MiscUtil;
import com.cydaza.se4500.SE4500Device;
import com.cydaza.se4750.SE4750Device;
import com.cydaza.se955.SE955Device;
import com.cydaza.se955.SE955Util;
import com.cydaza.tty.TtyDevice;
import com.cydaza.ue966.UE966Device;
import com.cydaza.ue966.UE966Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ScanDevice {
	private static final String TAG = "ScanDevice";
	/**
	 * DEBUG is a compile-time constant, so every if (DEBUG) guard below always logs while it is
	 * true, and setting it false lets the compiler drop those logging branches.
	 */
	private static final boolean DEBUG = true;

	/**
	 * Public coding format codes for callers; no method in this class reads them itself.
	 */
	public final static int CODING_FORMAT_UNICODE = 0;
	public final static int CODING_FORMAT_GBK = 1;

	/**
	 * The same persistent property is written by checkScanType and read by getScannerModel, so a
	 * detection result outlives this instance; Android keeps persist.-prefixed properties across
	 * reboots.
	 */
	private static final String PERSIST_SCAN_TYPE = "persist.data.scan.type";
	/**
	 * Read once in the constructor to pick the serial device node shared by the serial-based
	 * modules.
	 */
	private static final String RO_SCAN_TTYDEV = "ro.scan.ttydev";
	/**
	 * getScannerModel maps each of these strings to a SCANNER_ code; DEF_SCAN and any string not
	 * listed here map to SCANNER_DEF.
	 */
	private static final String SCAN_TYPE_DEF_SCAN = "DEF_SCAN";
	private static final String SCAN_TYPE_1D_SE955 = "1D_SE955";
	private static final String SCAN_TYPE_1D_UE966 = "1D_UE966";
	private static final String SCAN_TYPE_2D_EM3900 = "2D_EM3900";
	private static final String SCAN_TYPE_2D_SE4500 = "2D_SE4500";
	private static final String SCAN_TYPE_2D_SE4750 = "2D_SE4750";

	/**
	 * Prefix that the software revision reported by the module must start with before check1DUE966
	 * accepts it; the match is case-sensitive.
	 */
	private static final String UE966_SWREVISION = "uE966";

	/**
	 * Buffer size for the default raw path in readBarcode; the serial-module paths and
	 * cleanReadCache use 258-byte buffers instead.
	 */
	private static final int DEF_READ_BUF_LENGTH = 256;

	/**
	 * Model codes used as the dispatch key in every switch; no constant has the value 2, and any
	 * value without a case, SCANNER_DEF included, goes to each switch's default branch, e.g.
	 * open(2) takes the raw tty and pin path.
	 */
	public static final int SCANNER_DEF = 0;
	public static final int SCANNER_SE955 = 1;
	public static final int SCANNER_UE966 = 3;
	public static final int SCANNER_EM3900 = 4;
	public static final int SCANNER_SE4500 = 5;
	public static final int SCANNER_SE4750 = 6;

	/**
	 * Values returned by getTriggerMode; the -1 the parse helpers return for unmapped raw values
	 * equals SCANNER_TRIGGER_MODE_UNKNOWN. No setter exists for BLINKING or HOST, so those two can
	 * only be reported.
	 */
	public static final int SCANNER_TRIGGER_MODE_UNKNOWN = -1;
	public static final int SCANNER_TRIGGER_MODE_PULSE = 1;
	public static final int SCANNER_TRIGGER_MODE_LEVEL = 2;
	public static final int SCANNER_TRIGGER_MODE_CONTINUOUS = 3;
	public static final int SCANNER_TRIGGER_MODE_INDUCTION = 4;
	public static final int SCANNER_TRIGGER_MODE_BLINKING = 5;
	public static final int SCANNER_TRIGGER_MODE_HOST = 6;

	/**
	 * One driver object per module, all built in the constructor; only the one chosen by
	 * mScannerModel is used by any later call.
	 */
	private SE955Device mSE955Device;
	private UE966Device mUE966Device;
	private EM3900Device mEM3900Device;
	private MiscDevice mMiscDevice;
	private TtyDevice mTtyDev;
	private SE4500Device mSE4500Device;
	private SE4750Device mSE4750Device;

	//Keep old parameters on interface open().
	private int mLaserOnTime = 0;
	/**
	 * Set in open for SE955 and UE966 from what the module reports after the format is forced to
	 * 0; readBarcode accepts decode-data packets when it is 1 and raw unrecognized data when it is
	 * 0. Opening any other model leaves it unchanged.
	 */
	private int mDecodeFormat = 0;

	/**
	 * Reflects only the result of the last open or close; startDecode and stopDecode do nothing
	 * while it is false, but read, write, readBarcode and the settings calls do not check it.
	 */
	private boolean mOpened = false;
	/**
	 * Passed as the last ttyInit argument in the default open path; nothing in this class changes
	 * it from false.
	 */
	private boolean mReadBlock = false;
	/**
	 * Dispatch key for every switch; written by getScannerModel, open(int) and the probes,
	 * starting as SCANNER_DEF so a close or read before any open uses the default branch.
	 */
	private int mScannerModel = SCANNER_DEF;
	/**
	 * Once a probe sets this to something other than DEF_SCAN, checkScanType skips every later
	 * probe, also on later checkScanType calls on the same instance, and simply persists the value
	 * again.
	 */
	private String mScanType = SCAN_TYPE_DEF_SCAN;

	/**
	 * Scratch flags for detection only: reset at the start of checkScanType, set by a matching
	 * probe, and tested by the serial probes so they run only while at least one is still false.
	 */
	private boolean mDeviceEnable = false;
	private boolean mDeviceOpen = false;

	/**
	 * Filled only by the SE4500 branch of readBarcode and cleared by getCodeType, so it pairs a
	 * type with the most recent SE4500 read.
	 */
	private String mCodeType = null;

	public ScanDevice() {
		// When the property is unset, the fallback node is used; the SE955, UE966, EM3900 and raw
		// tty objects all receive this same path, and each probe closes its device before the next
		// starts, so only one holds the line at a time.
		String devName = SystemProperties.get(RO_SCAN_TTYDEV, "/dev/ttyMSM2");
		mSE955Device = new SE955Device(devName, false);
		mUE966Device = new UE966Device(devName);
		mEM3900Device = new EM3900Device(devName);
		// The misc device drives the pins that the default path raises in open, lowers in close
		// and pulses as pin 4 in startDecode.
		mMiscDevice = new MiscDevice(MiscUtil.SE955_MISC_DEV, MiscUtil.SE955_MISC_IO);
		mTtyDev = new TtyDevice(devName);
		mSE4500Device = new SE4500Device();
		mSE4750Device = new SE4750Device();
	}

    /**
     * 获取扫描类型
     * @return
     */
	public int getScannerModel() {
		// Reads the property on every call instead of caching it, and overwrites mScannerModel as
		// a side effect, so calling this while another model is open redirects all later calls.
		// Example: "2D_SE4500" yields 5; unset, "DEF_SCAN" or any unknown string yields 0.
		String scanType = SystemProperties.get(PERSIST_SCAN_TYPE, SCAN_TYPE_DEF_SCAN);
		if (SCAN_TYPE_1D_SE955.equals(scanType)) {
			mScannerModel = SCANNER_SE955;
		} else if (SCAN_TYPE_1D_UE966.equals(scanType)) {
			mScannerModel = SCANNER_UE966;
		} else if (SCAN_TYPE_2D_EM3900.equals(scanType)) {
			mScannerModel = SCANNER_EM3900;
		} else if (SCAN_TYPE_2D_SE4500.equals(scanType)) {
			mScannerModel = SCANNER_SE4500;
		} else if (SCAN_TYPE_2D_SE4750.equals(scanType)) {
			mScannerModel = SCANNER_SE4750;
		} else {
			mScannerModel = SCANNER_DEF;
		}
		return mScannerModel;
	}

	private void setPropScanType(String scanType) {
		if (DEBUG)
			Log.i(TAG, "set ScanType = " + scanType);
		// Persisting the string, not the model code, keeps the property readable by
		// getScannerModel's string comparison.
		SystemProperties.set(PERSIST_SCAN_TYPE, scanType);
	}

	/**
	 * 设置扫描类型
	 */
	public void checkScanType() {
		// Clearing both flags first lets the serial probes' own guard allow them to run on this
		// pass.
		mDeviceEnable = false;
		mDeviceOpen = false;
		// Probes run in this order: SE4500 and SE4750 through a sysfs attribute, then UE966, then
		// SE955 over the serial line; each step runs only while earlier ones left mScanType at
		// DEF_SCAN, so the first match wins.
		if (mScanType.equals(SCAN_TYPE_DEF_SCAN)) {
			check2DSE4500();
		}
		if (mScanType.equals(SCAN_TYPE_DEF_SCAN)) {
			check2DSE4750();
		}
		if (mScanType.equals(SCAN_TYPE_DEF_SCAN)) {
			check1DUE966();
		}
		if (mScanType.equals(SCAN_TYPE_DEF_SCAN)) {
			check1DSE955();
		}
		// The property is written even when nothing matched, so it then holds DEF_SCAN,
		// getScannerModel returns SCANNER_DEF and open takes the raw tty path.
		setPropScanType(mScanType);
	}

	private void check1DSE955() {
		if (DEBUG)
			Log.i(TAG, "check SE955");
		if (!mDeviceEnable || !mDeviceOpen) {
			// A match needs deviceEnable to report success and the device to report itself open
			// afterwards; either failing leaves mScanType at DEF_SCAN.
			mDeviceEnable = mSE955Device.deviceEnable();
			mDeviceOpen = mSE955Device.isOpened();
			if (mDeviceEnable && mDeviceOpen) {
				mScanType = SCAN_TYPE_1D_SE955;
				mScannerModel = SCANNER_SE955;
			} else {
				if (DEBUG)
					Log.i(TAG, "not SE955");
			}
			// Close and disable run whether or not the probe matched, so detection always ends
			// with the module released and open must enable it again.
			mSE955Device.deviceClose();
			mSE955Device.deviceDisable();
		}
	}

	private void check1DUE966() {
		if (DEBUG)
			Log.i(TAG, "check UE966");
		if (!mDeviceEnable || !mDeviceOpen) {
			// Same enable-and-open test as the SE955 probe, run first so that a module answering
			// on the shared line is checked for the UE966 revision before the SE955 probe can
			// claim it.
			mDeviceEnable = mUE966Device.deviceEnable();
			mDeviceOpen = mUE966Device.isOpened();
			if (mDeviceEnable && mDeviceOpen) {
				// A null revision, or one not starting with the UE966 prefix, rejects the module
				// even though it opened.
				String swRevision = mUE966Device.getSwRevision();
				if (swRevision != null && swRevision.startsWith(UE966_SWREVISION)) {
					mScanType = SCAN_TYPE_1D_UE966;
					mScannerModel = SCANNER_UE966;
				} else {
					// Clearing both flags on rejection keeps the SE955 probe that follows free to
					// run on the same line.
					mDeviceEnable = false;
					mDeviceOpen = false;
				}
			} else {
				if (DEBUG)
					Log.i(TAG, "not UE966 ");
			}
			// Runs whether the revision matched or not, releasing the serial line before the next
			// probe.
			mUE966Device.deviceClose();
			mUE966Device.deviceDisable();
		}
	}

	private void check2DEM3900() {
		if (DEBUG)
			Log.i(TAG, "check EM3900");
		if (!mDeviceEnable || !mDeviceOpen) {
			// Same enable-and-open test as the other serial probes; a match sets the EM3900 type
			// and model, and the device is closed and disabled either way.
			mDeviceEnable = mEM3900Device.deviceEnable();
			mDeviceOpen = mEM3900Device.isOpened();
			if (mDeviceEnable && mDeviceOpen) {
				mScanType = SCAN_TYPE_2D_EM3900;
				mScannerModel = SCANNER_EM3900;
			} else {
				if (DEBUG)
					Log.i(TAG, "not EM3900");
			}
			mEM3900Device.deviceClose();
			mEM3900Device.deviceDisable();
		}
	}

	private void check2DSE4500() {
		if (DEBUG)
			Log.i(TAG, "check SE4500");
		try {
			// The first line of this sysfs attribute names the fitted 2D module; detection here
			// only reads the file and never opens the module.
			String devices = "/sys/devices/virtual/misc/moto_sdl/2d_exist_type";
			File deviceFile = new File(devices);
			if (!deviceFile.exists()) {
				if (DEBUG)
					Log.i(TAG, "not SE4500");
			}
			// The reader is closed right after one line, since only the first line matters.
			BufferedReader ir = new BufferedReader(new FileReader(deviceFile));
			String type = ir.readLine();
			ir.close();
			// The comparison is exact and case-sensitive; a null first line, or a missing or
			// unreadable file, ends in the catch block below, which leaves every detection field
			// as it was so the next probe still runs.
			if (!type.equals("se4500")) {
				if (DEBUG)
					Log.i(TAG, "not SE4500");
			} else {
				// Both flags are set directly, because no device was opened to confirm presence.
				mDeviceEnable = true;
				mDeviceOpen = true;
				mScanType = SCAN_TYPE_2D_SE4500;
				mScannerModel = SCANNER_SE4500;
			}
		} catch (Exception e) {
			if (DEBUG)
				Log.i(TAG, "not SE4500");
			e.printStackTrace();
		}
	}

	private void check2DSE4750() {
		if (DEBUG)
			Log.i(TAG, "check SE4750");
		try {
			// Reads the same attribute as the SE4500 probe; as that probe runs first and the file
			// holds one value, at most one of the two can match in a pass.
			String devices = "/sys/devices/virtual/misc/moto_sdl/2d_exist_type";
			File deviceFile = new File(devices);
			if (!deviceFile.exists()) {
				if (DEBUG)
					Log.i(TAG, "not SE4750");
			}
			BufferedReader ir = new BufferedReader(new FileReader(deviceFile));
			String type = ir.readLine();
			ir.close();
			// Only the exact string "se4750" matches; anything else, including an exception below,
			// leaves mScanType at DEF_SCAN for the serial probes.
			if (!type.equals("se4750")) {
				if (DEBUG)
					Log.i(TAG, "not SE4750");
			} else {
				mDeviceEnable = true;
				mDeviceOpen = true;
				mScanType = SCAN_TYPE_2D_SE4750;
				mScannerModel = SCANNER_SE4750;
			}
		} catch (Exception e) {
			if (DEBUG)
				Log.i(TAG, "not SE4750");
			e.printStackTrace();
		}
	}

	public boolean isOpened() {
		// Only the outcome of the last open or close; it is not re-checked against the hardware.
		return mOpened;
	}

	/**
	 * 打开扫描头
	 */
	public boolean open() {
		// Uses the persisted type, not mScanType, so a fresh instance can open the module found by
		// an earlier checkScanType; if the property was never written, the default raw path is
		// opened.
		return open(getScannerModel());
	}

	public boolean open(int mode) {
		// Stored before the switch so that close, read and the settings calls target this model
		// even when opening fails.
		mScannerModel = mode;
		boolean ret = false;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			mSE955Device.deviceEnable();
			ret = mSE955Device.isOpened();
			if (ret) {
				// The module's baud rate is checked on every open; when it reports anything other
				// than 9600, setBaudRate(6) and checkBaudRate are called, otherwise both are
				// skipped.
				int currentBaudRate = mSE955Device.getCurrentBaudRate();
				if (currentBaudRate != 9600) {
					mSE955Device.setBaudRate(6);
					mSE955Device.checkBaudRate();
				}

				// Power mode and decode format are read first and written only when not already 0,
				// avoiding a write when nothing needs changing.
				int powerMode = mSE955Device.getPowerMode();
				if (powerMode != 0) {
					mSE955Device.setPowerMode(0);
				}

				int decodeFormat = mSE955Device.getDecodeFormat();
				if (decodeFormat != 0) {
					mSE955Device.setDecodeFormat(0);
				}

				//Set Keep Settings
				mLaserOnTime = mSE955Device.getLaserOnTime();
				// Read again after the set, so mDecodeFormat holds what the module now reports; if
				// the module kept format 1, readBarcode will expect decode-data packets instead of
				// raw bytes.
				mDecodeFormat = mSE955Device.getDecodeFormat();
			}
			break;
		}
		case SCANNER_UE966: {
			// Same power and format normalisation as SE955, but with no baud-rate step.
			mUE966Device.deviceEnable();
			ret = mUE966Device.isOpened();
			if (ret) {
				int powerMode = mUE966Device.getPowerMode();
				if (powerMode != 0) {
					mUE966Device.setPowerMode(0);
				}

				int decodeFormat = mUE966Device.getDecodeFormat();
				if (decodeFormat != 0) {
					mUE966Device.setDecodeFormat(0);
				}

				//Set Keep Settings
				mLaserOnTime = mUE966Device.getLaserOnTime();
				mDecodeFormat = mUE966Device.getDecodeFormat();
			}
			break;
		}
		case SCANNER_EM3900: {
			// EM3900 opening only enables the device; no mode is read or changed, and
			// mDecodeFormat keeps its previous value since the EM3900 barcode path does not use
			// it.
			mEM3900Device.deviceEnable();
			ret = mEM3900Device.isOpened();
			break;
		}
		case SCANNER_SE4500: {
			// The SE4500 and SE4750 objects manage their own opening; success is taken from their
			// isOpened afterwards.
			mSE4500Device.open();
			ret = mSE4500Device.isOpened();
			break;
		}
		case SCANNER_SE4750: {
			mSE4750Device.open();
			ret = mSE4750Device.isOpened();
			break;
		}
		default: {
			// The default path raises pins 0, 1, 2, 4, 5 and 6, but only pin 1's result (0 means
			// success) counts toward readiness; the others' results are ignored. Pin 4 is the one
			// pulsed later by startDecode.
			mMiscDevice.setPinHigh(0);
			boolean miscReady = mMiscDevice.setPinHigh(1) == 0;
			mMiscDevice.setPinHigh(2);
			mMiscDevice.setPinHigh(4);
			mMiscDevice.setPinHigh(5);
			mMiscDevice.setPinHigh(6);
			// ttyOpen must return a positive value to count as success; 0 or a negative value is
			// failure.
			boolean ttyReady = mTtyDev.ttyOpen() > 0;
			// The port is configured only when both pin 1 and the tty are ready: 9600 baud, 8 data
			// bits, 1 stop bit, no parity.
			if (miscReady && ttyReady)
				mTtyDev.ttyInit(TtyDevice.TTY_B9600, TtyDevice.TTY_CS8, TtyDevice.TTY_STOPB_1, TtyDevice.TTY_PAR_NONE, mReadBlock);
			ret = miscReady && ttyReady;
			break;
		}
		}

		// mOpened takes the combined result, so a failed open keeps startDecode and stopDecode
		// inert.
		mOpened = ret;
		return ret;
	}

	/**
	 * 关闭扫描头
	 */
	public boolean close() {
		// Dispatches on the model chosen by the last open or getScannerModel; before either,
		// mScannerModel is SCANNER_DEF, so the raw tty is closed and the pins lowered.
		boolean ret = false;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			// The device is closed before it is disabled, and only the disable result becomes the
			// return value.
			mSE955Device.deviceClose();
			ret = mSE955Device.deviceDisable();
			break;
		}
		case SCANNER_UE966: {
			mUE966Device.deviceClose();
			ret = mUE966Device.deviceDisable();
			break;
		}
		case SCANNER_EM3900: {
			mEM3900Device.deviceClose();
			ret = mEM3900Device.deviceDisable();
			break;
		}
		case SCANNER_SE4500: {
			ret = mSE4500Device.close();
			break;
		}
		case SCANNER_SE4750: {
			ret = mSE4750Device.close();
			break;
		}
		default: {
			// The tty is closed before the pins drop; as in open, only pin 1's result decides
			// success.
			mTtyDev.ttyClose();
			mMiscDevice.setPinLow(0);
			ret = mMiscDevice.setPinLow(1) == 0;
			mMiscDevice.setPinLow(2);
			mMiscDevice.setPinLow(4);
			mMiscDevice.setPinLow(5);
			mMiscDevice.setPinLow(6);
			break;
		}
		}

		// mOpened is the inverse of the close result, so a failed close leaves it true. Example:
		// setPinLow(1) returns 0, ret becomes true, mOpened becomes false.
		mOpened = !ret;
		return ret;
	}

	/**
	 * 触发扫描
	 */
	public void startDecode() {
		// Does nothing unless the last open succeeded, so a trigger is never sent to a module that
		// failed to start.
		if (!mOpened) {
			return;
		}

		switch (mScannerModel) {
		case SCANNER_SE955: {
			// Drives the hardware trigger up, waits 10 ms, then down, so every call produces an
			// up-to-down transition even if the trigger was left down by an earlier call.
			mSE955Device.doHwTriggerUp();
			OdmUtil.delayms(10);
			mSE955Device.doHwTriggerDown();
			break;
		}
		case SCANNER_UE966: {
			mUE966Device.doHwTriggerUp();
			OdmUtil.delayms(10);
			mUE966Device.doHwTriggerDown();
			break;
		}
		case SCANNER_EM3900: {
			mEM3900Device.doHwTriggerUp();
			OdmUtil.delayms(10);
			mEM3900Device.doHwTriggerDown();
			break;
		}
		case SCANNER_SE4500: {
			// The SE4500 and SE4750 objects start decoding through their own API instead of a
			// trigger line.
			mSE4500Device.startDecode();
			break;
		}
		case SCANNER_SE4750: {
			mSE4750Device.startDecode();
			break;
		}
		default: {
			// The default path pulses pin 4 high for 10 ms and then leaves it low.
			mMiscDevice.setPinHigh(4);
			OdmUtil.delayms(10);
			mMiscDevice.setPinLow(4);
			break;
		}
		}
	}

	/**
	 * 停止扫描
	 */
	public void stopDecode() {
		// Ignored while not open, mirroring startDecode.
		if (!mOpened) {
			return;
		}

		switch (mScannerModel) {
		case SCANNER_SE955: {
			// Leaves the trigger up, the same level startDecode sets before its down edge.
			mSE955Device.doHwTriggerUp();
			break;
		}
		case SCANNER_UE966: {
			mUE966Device.doHwTriggerUp();
			break;
		}
		case SCANNER_EM3900: {
			mEM3900Device.doHwTriggerUp();
			break;
		}
		case SCANNER_SE4500: {
			mSE4500Device.stopDecode();
			break;
		}
		case SCANNER_SE4750: {
			mSE4750Device.stopDecode();
			break;
		}
		default: {
			// Leaves pin 4 high; the next startDecode raises it again with no change and then
			// lowers it after 10 ms.
			mMiscDevice.setPinHigh(4);
			break;
		}
		}
	}

	public int read(byte[] buf) {
		// Uses the whole array; a null buf throws from buf.length before any device is touched.
		return read(buf, 0, buf.length);
	}

	public int read(byte[] buf, int bufLen) {
		// Reads into buf from offset 0, up to bufLen bytes.
		return read(buf, 0, bufLen);
	}

	public int read(byte[] buf, int offset, int bufLen) {
		// Returns the device's byte count, or -1 when the model has no raw read; SE4500 and SE4750
		// hand barcodes out only through readBarcode.
		int readLen = -1;

		switch (mScannerModel) {
			case SCANNER_SE955: {
				// For SE955 only the array is forwarded; offset and bufLen do not reach
				// deviceRead.
				readLen = mSE955Device.deviceRead(buf);
				break;
			}
			case SCANNER_UE966: {
				readLen = mUE966Device.deviceRead(buf, offset, bufLen);
				break;
			}
			case SCANNER_EM3900: {
				readLen = mEM3900Device.deviceRead(buf, offset, bufLen);
				break;
			}
			case SCANNER_SE4500: {
				Log.e(TAG, "SCANNER_SE4500/SE4750 does not support this method:read()");
				readLen = -1;
				break;
			}
			case SCANNER_SE4750: {
				Log.e(TAG, "SCANNER_SE4500/SE4750 does not support this method:read()");
				readLen = -1;
				break;
			}
			default: {
				// The default path reads raw bytes from the tty opened in open.
				readLen = mTtyDev.ttyRead(buf, offset, bufLen);
				break;
			}
		}

		return readLen;
	}

	public int write(byte[] buf) {
		// Writes the whole array starting at offset 0.
		return write(buf, 0, buf.length);
	}

	public int write(byte[] buf, int bufLen) {
		// Writes bufLen bytes from the start of buf.
		return write(buf, 0, bufLen);
	}

	public int write(byte[] buf, int offset, int bufLen) {
		// Returns the device's written count, or -1 for SE4500 and SE4750, which log an error
		// instead of writing.
		int writeLen = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			// For SE955, bufLen is forwarded but offset is not.
			writeLen = mSE955Device.deviceWrite(buf, bufLen);
			break;
		}
		case SCANNER_UE966: {
			writeLen = mUE966Device.deviceWrite(buf, offset, bufLen);
			break;
		}
		case SCANNER_EM3900: {
			writeLen = mEM3900Device.deviceWrite(buf, offset, bufLen);
			break;
		}
		case SCANNER_SE4500: {
			Log.e(TAG, "SCANNER_SE4500/SE4750 does not support this method:write()");
			writeLen = -1;
			break;
		}
		case SCANNER_SE4750: {
			Log.e(TAG, "SCANNER_SE4500/SE4750 does not support this method:write()");
			writeLen = -1;
			break;
		}
		default : {
			// The default path writes raw bytes to the tty opened in open.
			writeLen = mTtyDev.ttyWrite(buf, offset, bufLen);
			break;
		}
		}

		return writeLen;
	}

	public String readBarcode() {
		// One read per call; null means nothing arrived, the read failed, or the packet was not
		// one this model's branch accepts.
		String readStr = null;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			// The serial-module branches read into a 258-byte buffer, so read(packets) asks for
			// all 258 bytes.
			byte[] packets = new byte[258];
			int ret = read(packets);
			if (ret > 0) {
				// The packet is accepted only when its opcode matches the format recorded at open:
				// decode-data packets under format 1, unrecognized (raw) data under format 0.
				// Example: format 0 and a 12-byte read with no known opcode give those 12 bytes as
				// ASCII; any other pairing returns null.
				int opcode = SE955Util.getPacketOpcode(packets, ret);
				if (DEBUG)
					Log.i(TAG, "TestThread read data opcode: " + SE955Util.getOpcodeString(opcode));
				if (mDecodeFormat == 1
						&& opcode == SE955Util.DECODE_DATA) {
					readStr = SE955Util.parseDecodeData(packets, ret);
				} else if (mDecodeFormat == 0
						&& opcode == SE955Util.OPCODE_UNKNOW){
					readStr = OdmUtil.bytesToAscii(packets, 0, ret);
				}
			}
			break;
		}
		case SCANNER_UE966: {
			byte[] packets = new byte[258];
			int ret = read(packets);
			if (ret > 0) {
				// Same acceptance rule as SE955, but the opcode is extracted with the UE966 parser
				// before being compared.
				int opcode = UE966Util.getPacketOpcode(packets, ret);
				if (DEBUG)
					Log.d(TAG, "TestThread read data opcode: " + UE966Util.getOpcodeString(opcode));
				if (mDecodeFormat == 1
						&& opcode == SE955Util.DECODE_DATA) {
					readStr = UE966Util.parseDecodeData(packets, ret);
				} else if (mDecodeFormat == 0
						&& opcode == SE955Util.OPCODE_UNKNOW){
					readStr = OdmUtil.bytesToAscii(packets, 0, ret);
				}
			}
			break;
		}
		case SCANNER_EM3900: {
			byte[] packets = new byte[258];
			int ret = read(packets);
			if (ret > 0) {
				// Only data whose prefix code is 0 is returned as text; any other prefix yields
				// null.
				int readPrefixCmd = EM3900Util.getPacketPrefixCode(packets, ret);
				if (readPrefixCmd == 0) {
					readStr = OdmUtil.bytesToAscii(packets, 0, ret);
				}
			}
			break;
		}
		case SCANNER_SE4500: {
			// The barcode type is fetched right after the text, so getCodeType returns the type of
			// this read.
			readStr = mSE4500Device.readBarcode();
			mCodeType = mSE4500Device.getBarcodeType();
			break;
		}
		case SCANNER_SE4750: {
			// SE4750 reads leave mCodeType untouched, so getCodeType returns whatever an earlier
			// SE4500 read stored, or null.
			readStr = mSE4750Device.readBarcode();
			break;
		}
		default: {
			// The default path converts any positive read of up to 256 bytes, with no packet
			// parsing.
			byte[] packets = new byte[DEF_READ_BUF_LENGTH];
			int ret = read(packets);
			if (ret > 0) {
				readStr = OdmUtil.bytesToAscii(packets, 0, ret);
			}
			break;
		}
		}

		return readStr;
	}

	public String getCodeType() {
		// Consume-once: the stored type is returned and cleared, so a second call returns null
		// until the next SE4500 readBarcode sets it again.
		String codeType = mCodeType;
		mCodeType = null;
		return codeType;
	}

	public String getScannerSerialNum() {
		// Supported for SE955, UE966, SE4500 and SE4750; EM3900 and the default path log and
		// return null.
		String serialNum = null;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			serialNum = mSE955Device.getScannerSerialNum();
			break;
		}
		case SCANNER_UE966: {
			serialNum = mUE966Device.getScannerSerialNum();
			break;
		}
		case SCANNER_SE4500: {
			serialNum = mSE4500Device.getScannerSerialNum();
			break;
		}
		case SCANNER_SE4750: {
			serialNum = mSE4750Device.getScannerSerialNum();
			break;
		}
		default: {
			Log.e(TAG, mScanType + " Unsupport for this interface.");
			break;
		}
		}

		return serialNum;
	}

	public String getScannerModelNum() {
		// Only SE4500 and SE4750 report a model number; every other model logs and returns null.
		String modelNum = null;

		switch (mScannerModel) {
		case SCANNER_SE4500: {
			modelNum = mSE4500Device.getScannerModelNum();
			break;
		}
		case SCANNER_SE4750: {
			modelNum = mSE4750Device.getScannerModelNum();
			break;
		}
		default: {
			Log.e(TAG, mScanType + " Unsupport for this interface.");
			break;
		}
		}

		return modelNum;
	}

	public void cleanReadCache() {
		// Drains pending input by reading until a read does not fill the 258-byte buffer, since a
		// full buffer may mean more data is waiting. Example: reads of 258, 258 and 30 bytes take
		// three passes; a first read of 0 or -1 stops at once. For SE4500 and SE4750 one read
		// returns -1 with an error log.
		byte[] buf = new byte[258];
		int readLen = -1;
		do {
			readLen = read(buf);
			if (readLen > 0 && DEBUG) {
				Log.w(TAG, "skip read cache data, length: " + readLen);
			}
		} while (readLen == buf.length);
	}

	//only for SE955
	public int getSE955SingleParam(byte[] cmd) {
		// The guard checks the current model, not whether the device is open; on a mismatch it
		// logs and returns -1 without sending anything, so SE955 command bytes never reach another
		// module.
		if (mScannerModel != SCANNER_SE955) {
			Log.e(TAG, "mScannerModel is not se955");
			return -1;
		}

		return mSE955Device.getSingleParam(cmd);
	}

	//only for SE955
	public int getSE955SingleParam(int cmdType) {
		// Same model guard as the byte-array form; here the device object builds the request from
		// a command type code.
		if (mScannerModel != SCANNER_SE955) {
			Log.e(TAG, "mScannerModel is not se955");
			return -1;
		}

		return mSE955Device.getSingleParam(cmdType);
	}

	//only for SE955
	public int setSE955SingleParam(byte[] cmd, int length) {
		// Sends length bytes of a caller-built command; nothing is sent unless the model is SE955.
		if (mScannerModel != SCANNER_SE955) {
			Log.e(TAG, "mScannerModel is not se955");
			return -1;
		}

		return mSE955Device.setSingleParam(cmd, length);
	}

	//only for SE955
	public int setSE955SingleParam(int cmdType, int value) {
		// Sets one parameter by command type and value; returns -1 without touching the device
		// when the model is not SE955.
		if (mScannerModel != SCANNER_SE955) {
			Log.e(TAG, "mScannerModel is not se955");
			return -1;
		}

		return mSE955Device.setSingleParam(cmdType, value);
	}

	//only for UE966
	public int getUE966SingleParam(byte[] cmd) {
		// Guards UE966 raw command bytes the same way; any other model gets -1 and a log line.
		if (mScannerModel != SCANNER_UE966) {
			Log.e(TAG, "mScannerModel is not ue966");
			return -1;
		}

		return mUE966Device.getSingleParam(cmd);
	}

	//only for UE966
	public int getUE966SingleParam(int cmdType) {
		// Reads one UE966 parameter by type code, only when the model is UE966.
		if (mScannerModel != SCANNER_UE966) {
			Log.e(TAG, "mScannerModel is not ue966");
			return -1;
		}

		return mUE966Device.getSingleParam(cmdType);
	}

	//only for UE966
	public int setUE966SingleParam(byte[] cmd, int length) {
		// Sends length bytes of a caller-built UE966 command only when the model is UE966.
		if (mScannerModel != SCANNER_UE966) {
			Log.e(TAG, "mScannerModel is not ue966");
			return -1;
		}

		return mUE966Device.setSingleParam(cmd, length);
	}

	//only for UE966
	public int setUE966SingleParam(int cmdType, int value) {
		// Writes one UE966 parameter by type and value; -1 for any other model.
		if (mScannerModel != SCANNER_UE966) {
			Log.e(TAG, "mScannerModel is not ue966");
			return -1;
		}

		return mUE966Device.setSingleParam(cmdType, value);
	}

	//only for EM3900
	public int getEM3900SingleParam(int moduleType, int cmdId) {
		// EM3900 parameters are addressed by a module type plus a command id instead of a byte
		// command; -1 for any other model.
		if (mScannerModel != SCANNER_EM3900) {
			Log.e(TAG, "mScannerModel is not em3900");
			return -1;
		}

		return mEM3900Device.getSingleParam(moduleType, cmdId);
	}

	//only for EM3900
	public int setEM3900SingleParam(int moduleType, int cmdId, int value) {
		// Writes value to the EM3900 parameter named by moduleType and cmdId; the result comes
		// from the device unless the model guard returns -1 first.
		if (mScannerModel != SCANNER_EM3900) {
			Log.e(TAG, "mScannerModel is not em3900");
			return -1;
		}

		return mEM3900Device.setSingleParam(moduleType, cmdId, value);
	}

	//only for SE4500
	public int getSE4500SingleParam(int param) {
		// SE4500 parameters go through doGetParam by numeric id; the guard returns -1 for any
		// other model.
		if (mScannerModel != SCANNER_SE4500) {
			Log.e(TAG, "mScannerModel is not se4500");
			return -1;
		}
		return mSE4500Device.doGetParam(param);
	}

	//only for SE4500
	public int setSE4500SingleParam(int param, int value) {
		// Writes one SE4500 parameter through doSetParam; other models get -1 and nothing is sent.
		if (mScannerModel != SCANNER_SE4500) {
			Log.e(TAG, "mScannerModel is not se4500");
			return -1;
		}
		return mSE4500Device.doSetParam(param, value);
	}

	//only for SE4500
	public int setSE4500CodingFormat(int codingFormat) {
		// Forwards the coding format to the SE4500 object only when that model is selected.
		if (mScannerModel != SCANNER_SE4500) {
			Log.e(TAG, "mScannerModel is not se4500");
			return -1;
		}
		return mSE4500Device.setCodingFormat(codingFormat);
	}

	//only for SE4750
	public int getSE4750SingleParam(int param) {
		// SE4750 counterpart of the SE4500 getter, with its own model guard.
		if (mScannerModel != SCANNER_SE4750) {
			Log.e(TAG, "mScannerModel is not se4750");
			return -1;
		}
		return mSE4750Device.doGetParam(param);
	}

	//only for SE4750
	public int setSE4750SingleParam(int param, int value) {
		// Writes one SE4750 parameter; -1 for any other model.
		if (mScannerModel != SCANNER_SE4750) {
			Log.e(TAG, "mScannerModel is not se4750");
			return -1;
		}
		return mSE4750Device.doSetParam(param, value);
	}

	//only for SE4750
	public int setSE4750CodingFormat(int codingFormat) {
		// Forwards the coding format to the SE4750 object only when that model is selected.
		if (mScannerModel != SCANNER_SE4750) {
			Log.e(TAG, "mScannerModel is not se4750");
			return -1;
		}
		return mSE4750Device.setCodingFormat(codingFormat);
	}

    /**
     * UPC-A条码是否使能
     * @return
     */
	public boolean isUPCAEnable() {
		// False can mean either that the module reports UPC-A off or that the model has no serial
		// commands (SE4500, SE4750 and the default path all fall to the default branch), so false
		// alone does not say which.
		boolean upcaEnable = false;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			upcaEnable = mSE955Device.isUPCAEnable();
			break;
		}
		case SCANNER_UE966: {
			upcaEnable = mUE966Device.isUPCAEnable();
			break;
		}
		case SCANNER_EM3900: {
			upcaEnable = mEM3900Device.isUPCAEnable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return upcaEnable;
	}

    /**
     * UPC-A允许一维条形码扫描解码
     * @return
     */
	public int setUPCAEnable() {
		// Returns the device result for the three serial modules; SE4500 and SE4750 land in the
		// default branch, whose log names DEF_SCAN even though another model is selected, and get
		// -1.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setUPCAEnable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setUPCAEnable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setUPCAEnable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * UPC-A禁止一维条形码扫描解码
     * @return
     */
	public int setUPCADisable() {
		// Mirrors setUPCAEnable, with -1 whenever the default branch is taken.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setUPCADisable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setUPCADisable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setUPCADisable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * UPC-E条码是否使能
     * @return
     */
	public boolean isUPCEEnable() {
		// Same three-module dispatch as UPC-A; every other model logs and yields false.
		boolean upceEnable = false;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			upceEnable = mSE955Device.isUPCEEnable();
			break;
		}
		case SCANNER_UE966: {
			upceEnable = mUE966Device.isUPCEEnable();
			break;
		}
		case SCANNER_EM3900: {
			upceEnable = mEM3900Device.isUPCEEnable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return upceEnable;
	}

    /**
     * UPC-E允许一维条形码扫描解码
     * @return
     */
	public int setUPCEEnable() {
		// The return value comes from the device for SE955, UE966 and EM3900, and -1 otherwise.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setUPCEEnable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setUPCEEnable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setUPCEEnable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * UPC-E禁止一维条形码扫描解码
     * @return
     */
	public int setUPCEDisable() {
		// Mirrors setUPCEEnable with the same three-module dispatch.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setUPCEDisable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setUPCEDisable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setUPCEDisable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * UPC-E1条码是否使能
     * @return
     */
	public boolean isUPCE1Enable() {
		// Unlike UPC-A and UPC-E, EM3900 is rejected here with its own log line, so only SE955 and
		// UE966 can report UPC-E1 as on.
		boolean upce1Enable = false;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			upce1Enable = mSE955Device.isUPCE1Enable();
			break;
		}
		case SCANNER_UE966: {
			upce1Enable = mUE966Device.isUPCE1Enable();
			break;
		}
		case SCANNER_EM3900: {
			Log.e(TAG, "SCANNER_EM3900 does not support UPC-E1");
			upce1Enable = false;
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			upce1Enable = false;
			break;
		}
		}

		return upce1Enable;
	}

    /**
     * UPC-E1允许一维条形码扫描解码
     * @return
     */
	public int setUPCE1Enable() {
		// EM3900 returns -1 without contacting the module, same as the default branch.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setUPCE1Enable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setUPCE1Enable();
			break;
		}
		case SCANNER_EM3900: {
			Log.e(TAG, "SCANNER_EM3900 does not support UPC-E1");
			ret = -1;
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			ret = -1;
			break;
		}
		}

		return ret;
	}

    /**
     * UPC-E1禁止一维条形码扫描解码
     * @return
     */
	public int setUPCE1Disable() {
		// Only SE955 and UE966 reach a device; EM3900 and every other model get -1.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setUPCE1Disable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setUPCE1Disable();
			break;
		}
		case SCANNER_EM3900: {
			Log.e(TAG, "SCANNER_EM3900 does not support UPC-E1");
			ret = -1;
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			ret = -1;
			break;
		}
		}

		return ret;
	}

    /**
     * EAN-13条码是否使能
     * @return
     */
	public boolean isEAN13Enable() {
		// EAN-13 reaches all three serial modules; the 2D modules SE4500 and SE4750 still fall to
		// the default branch and report false.
		boolean ean13Enable = false;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ean13Enable = mSE955Device.isEAN13Enable();
			break;
		}
		case SCANNER_UE966: {
			ean13Enable = mUE966Device.isEAN13Enable();
			break;
		}
		case SCANNER_EM3900: {
			ean13Enable = mEM3900Device.isEAN13Enable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ean13Enable;
	}

    /**
     * EAN-13允许一维条形码扫描解码
     * @return
     */
	public int setEAN13Enable() {
		// Starts at -1, which is returned unchanged whenever the default branch is taken.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setEAN13Enable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setEAN13Enable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setEAN13Enable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * EAN-13禁止一维条形码扫描解码
     * @return
     */
	public int setEAN13Disable() {
		// Mirrors setEAN13Enable for the disable command.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setEAN13Disable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setEAN13Disable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setEAN13Disable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * EAN-8条码是否使能
     * @return
     */
	public boolean isEAN8Enable() {
		// Same dispatch as EAN-13; a false result may come from the device or from the default
		// branch.
		boolean ean8Enable = false;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ean8Enable = mSE955Device.isEAN8Enable();
			break;
		}
		case SCANNER_UE966: {
			ean8Enable = mUE966Device.isEAN8Enable();
			break;
		}
		case SCANNER_EM3900: {
			ean8Enable = mEM3900Device.isEAN8Enable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ean8Enable;
	}

    /**
     * EAN-8允许一维条形码扫描解码
     * @return
     */
	public int setEAN8Enable() {
		// Device result for the three serial modules, -1 for all others.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setEAN8Enable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setEAN8Enable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setEAN8Enable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * EAN-8禁止一维条形码扫描解码
     * @return
     */
	public int setEAN8Disable() {
		// Mirrors setEAN8Enable with the disable command.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setEAN8Disable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setEAN8Disable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setEAN8Disable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * Code-39是否使能
     * @return
     */
	public boolean isCode39Enable() {
		// Code-39 follows the three-module pattern; SE4500 and SE4750 cannot be queried through
		// this method.
		boolean code39Enable = false;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			code39Enable = mSE955Device.isCode39Enable();
			break;
		}
		case SCANNER_UE966: {
			code39Enable = mUE966Device.isCode39Enable();
			break;
		}
		case SCANNER_EM3900: {
			code39Enable = mEM3900Device.isCode39Enable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return code39Enable;
	}

    /**
     * Code-39允许一维条形码扫描解码
     * @return
     */
	public int setCode39Enable() {
		// Returns -1 for any model outside SE955, UE966 and EM3900.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setCode39Enable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setCode39Enable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setCode39Enable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * Code-39禁止一维条形码扫描解码
     * @return
     */
	public int setCode39Disable() {
		// Mirrors setCode39Enable for the disable command.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setCode39Disable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setCode39Disable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setCode39Disable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * Interleaved 2 of 5条码是否使能
     * @return
     */
	public boolean isInterleaved2of5Enable() {
		// Interleaved 2 of 5 is supported by all three serial modules, unlike Discrete 2 of 5
		// below.
		boolean interleaved2of5Enable = false;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			interleaved2of5Enable = mSE955Device.isInterleaved2of5Enable();
			break;
		}
		case SCANNER_UE966: {
			interleaved2of5Enable = mUE966Device.isInterleaved2of5Enable();
			break;
		}
		case SCANNER_EM3900: {
			interleaved2of5Enable = mEM3900Device.isInterleaved2of5Enable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return interleaved2of5Enable;
	}

    /**
     * Interleaved 2 of 5允许一维条形码扫描解码
     * @return
     */
	public int setInterleaved2of5Enable() {
		// Device result or -1, as with the other three-module setters.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setInterleaved2of5Enable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setInterleaved2of5Enable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setInterleaved2of5Enable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * Interleaved 2 of 5禁止一维条形码扫描解码
     * @return
     */
	public int setInterleaved2of5Disable() {
		// Mirrors setInterleaved2of5Enable for the disable command.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setInterleaved2of5Disable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setInterleaved2of5Disable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setInterleaved2of5Disable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * Discrete 2 of 5条码是否使能
     * @return
     */
	public boolean isDiscrete2of5Enable() {
		// EM3900 is rejected explicitly here, so only SE955 and UE966 can report Discrete 2 of 5
		// as on.
		boolean discrete2of5Enable = false;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			discrete2of5Enable = mSE955Device.isDiscrete2of5Enable();
			break;
		}
		case SCANNER_UE966: {
			discrete2of5Enable = mUE966Device.isDiscrete2of5Enable();
			break;
		}
		case SCANNER_EM3900: {
			Log.e(TAG, "SCANNER_EM3900 does not support Discrete 2 of 5");
			discrete2of5Enable = false;
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			discrete2of5Enable = false;
			break;
		}
		}

		return discrete2of5Enable;
	}

    /**
     * Discrete 2 of 5允许一维条形码扫描解码
     * @return
     */
	public int setDiscrete2of5Enable() {
		// EM3900 and every model outside SE955 and UE966 get -1 without any device call.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setDiscrete2of5Enable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setDiscrete2of5Enable();
			break;
		}
		case SCANNER_EM3900: {
			Log.e(TAG, "SCANNER_EM3900 does not support Discrete 2 of 5");
			ret = -1;
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			ret = -1;
			break;
		}
		}

		return ret;
	}

    /**
     * Discrete 2 of 5禁止一维条形码扫描解码
     * @return
     */
	public int setDiscrete2of5Disable() {
		// Same two-module support as setDiscrete2of5Enable.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setDiscrete2of5Disable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setDiscrete2of5Disable();
			break;
		}
		case SCANNER_EM3900: {
			Log.e(TAG, "SCANNER_EM3900 does not support Discrete 2 of 5");
			ret = -1;
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			ret = -1;
			break;
		}
		}

		return ret;
	}

    /**
     * Codabar条码是否使能
     * @return
     */
	public boolean isCodabarEnable() {
		// Codabar reaches all three serial modules; the default branch returns false after
		// logging.
		boolean codabarEnable = false;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			codabarEnable = mSE955Device.isCodabarEnable();
			break;
		}
		case SCANNER_UE966: {
			codabarEnable = mUE966Device.isCodabarEnable();
			break;
		}
		case SCANNER_EM3900: {
			codabarEnable = mEM3900Device.isCodabarEnable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return codabarEnable;
	}

    /**
     * Codabar允许一维条形码扫描解码
     * @return
     */
	public int setCodabarEnable() {
		// Device result for the three serial modules, otherwise -1.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setCodabarEnable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setCodabarEnable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setCodabarEnable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * Codabar禁止一维条形码扫描解码
     * @return
     */
	public int setCodabarDisable() {
		// Mirrors setCodabarEnable for the disable command.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setCodabarDisable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setCodabarDisable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setCodabarDisable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * Code-128条码是否使能
     * @return
     */
	public boolean isCode128Enable() {
		// Code-128 uses the three-module dispatch; SE4500 and SE4750 report false through the
		// default branch.
		boolean code128Enable = false;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			code128Enable = mSE955Device.isCode128Enable();
			break;
		}
		case SCANNER_UE966: {
			code128Enable = mUE966Device.isCode128Enable();
			break;
		}
		case SCANNER_EM3900: {
			code128Enable = mEM3900Device.isCode128Enable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return code128Enable;
	}

    /**
     * Code-128允许一维条形码扫描解码
     * @return
     */
	public int setCode128Enable() {
		// -1 stays the result unless one of the three serial modules answers.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setCode128Enable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setCode128Enable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setCode128Enable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * Code-128禁止一维条形码扫描解码
     * @return
     */
	public int setCode128Disable() {
		// Mirrors setCode128Enable for the disable command.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setCode128Disable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setCode128Disable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setCode128Disable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * UCC/EAN-128条码是否使能
     * @return
     */
	public boolean isUCCEAN128Enable() {
		// UCC/EAN-128 is handled by all three serial modules, separately from the Code-128 switch
		// above.
		boolean uccean128Enable = false;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			uccean128Enable = mSE955Device.isUCCEAN128Enable();
			break;
		}
		case SCANNER_UE966: {
			uccean128Enable = mUE966Device.isUCCEAN128Enable();
			break;
		}
		case SCANNER_EM3900: {
			uccean128Enable = mEM3900Device.isUCCEAN128Enable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return uccean128Enable;
	}

    /**
     * UCC/EAN-128允许一维条形码扫描解码
     * @return
     */
	public int setUCCEAN128Enable() {
		// Device result or -1, as for the other three-module setters.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setUCCEAN128Enable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setUCCEAN128Enable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setUCCEAN128Enable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * UCC/EAN-128禁止一维条形码扫描解码
     * @return
     */
	public int setUCCEAN128Disable() {
		// Mirrors setUCCEAN128Enable for the disable command.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setUCCEAN128Disable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setUCCEAN128Disable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setUCCEAN128Disable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * ISBT-128条码是否使能
     * @return
     */
	public boolean isISBT128Enable() {
		// EM3900 is rejected with its own log line, so only SE955 and UE966 can report ISBT-128 as
		// on.
		boolean isbt128Enable = false;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			isbt128Enable = mSE955Device.isISBT128Enable();
			break;
		}
		case SCANNER_UE966: {
			isbt128Enable = mUE966Device.isISBT128Enable();
			break;
		}
		case SCANNER_EM3900: {
			Log.e(TAG, "SCANNER_EM3900 does not support ISBT128");
			isbt128Enable = false;
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			isbt128Enable = false;
			break;
		}
		}

		return isbt128Enable;
	}

    /**
     * ISBT-128允许一维条形码扫描解码
     * @return
     */
	public int setISBT128Enable() {
		// EM3900 and all non-serial models return -1 here without a device call.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setISBT128Enable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setISBT128Enable();
			break;
		}
		case SCANNER_EM3900: {
			Log.e(TAG, "SCANNER_EM3900 does not support ISBT128");
			ret = -1;
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			ret = -1;
			break;
		}
		}

		return ret;
	}

    /**
     * ISBT-128禁止一维条形码扫描解码
     * @return
     */
	public int setISBT128Disable() {
		// Same two-module support as setISBT128Enable.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setISBT128Disable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setISBT128Disable();
			break;
		}
		case SCANNER_EM3900: {
			Log.e(TAG, "SCANNER_EM3900 does not support ISBT128");
			ret = -1;
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			ret = -1;
			break;
		}
		}

		return ret;
	}

    /**
     * Code-93条码是否使能
     * @return
     */
	public boolean isCode93Enable() {
		// Code-93 reaches all three serial modules.
		boolean code93Enable = false;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			code93Enable = mSE955Device.isCode93Enable();
			break;
		}
		case SCANNER_UE966: {
			code93Enable = mUE966Device.isCode93Enable();
			break;
		}
		case SCANNER_EM3900: {
			code93Enable = mEM3900Device.isCode93Enable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return code93Enable;
	}

    /**
     * Code-93允许一维条形码扫描解码
     * @return
     */
	public int setCode93Enable() {
		// Device result for SE955, UE966 and EM3900, otherwise -1.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setCode93Enable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setCode93Enable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setCode93Enable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * Code-93禁止一维条形码扫描解码
     * @return
     */
	public int setCode93Disable() {
		// Mirrors setCode93Enable for the disable command.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setCode93Disable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setCode93Disable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setCode93Disable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * Code-11条码是否使能
     * @return
     */
	public boolean isCode11Enable() {
		// Code-11 follows the same three-module dispatch; other models return false.
		boolean code11Enable = false;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			code11Enable = mSE955Device.isCode11Enable();
			break;
		}
		case SCANNER_UE966: {
			code11Enable = mUE966Device.isCode11Enable();
			break;
		}
		case SCANNER_EM3900: {
			code11Enable = mEM3900Device.isCode11Enable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return code11Enable;
	}

    /**
     * Code-11允许一维条形码扫描解码
     * @return
     */
	public int setCode11Enable() {
		// -1 is returned whenever the default branch is taken.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setCode11Enable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setCode11Enable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setCode11Enable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * Code-11禁止一维条形码扫描解码
     * @return
     */
	public int setCode11Disable() {
		// Mirrors setCode11Enable for the disable command.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setCode11Disable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setCode11Disable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setCode11Disable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * MSI条码是否使能
     * @return
     */
	public boolean isMSIEnable() {
		// MSI is handled by all three serial modules.
		boolean msiEnable = false;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			msiEnable = mSE955Device.isMSIEnable();
			break;
		}
		case SCANNER_UE966: {
			msiEnable = mUE966Device.isMSIEnable();
			break;
		}
		case SCANNER_EM3900: {
			msiEnable = mEM3900Device.isMSIEnable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return msiEnable;
	}

    /**
     * MSI允许一维条形码扫描解码
     * @return
     */
	public int setMSIEnable() {
		// Device result for the three serial modules, -1 for every other model.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setMSIEnable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setMSIEnable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setMSIEnable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * MSI禁止一维条形码扫描解码
     * @return
     */
	public int setMSIDisable() {
		// Mirrors setMSIEnable for the disable command.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setMSIDisable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setMSIDisable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setMSIDisable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * Chinese 2 of 5条码是否使能
     * @return
     */
	public boolean isChinese2of5Enable() {
		// EM3900 is rejected here, leaving SE955 and UE966 as the only modules that can report
		// Chinese 2 of 5 as on.
		boolean chinese2of5Enable = false;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			chinese2of5Enable = mSE955Device.isChinese2of5Enable();
			break;
		}
		case SCANNER_UE966: {
			chinese2of5Enable = mUE966Device.isChinese2of5Enable();
			break;
		}
		case SCANNER_EM3900: {
			Log.e(TAG, "SCANNER_EM3900 does not support Chinese 2 of 5");
			chinese2of5Enable = false;
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			chinese2of5Enable = false;
			break;
		}
		}

		return chinese2of5Enable;
	}

    /**
     * Chinese 2 of 5允许一维条形码扫描解码
     * @return
     */
	public int setChinese2of5Enable() {
		// EM3900 and the default branch both give -1 without contacting a module.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setChinese2of5Enable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setChinese2of5Enable();
			break;
		}
		case SCANNER_EM3900: {
			Log.e(TAG, "SCANNER_EM3900 does not support Chinese 2 of 5");
			ret = -1;
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			ret = -1;
			break;
		}
		}

		return ret;
	}

    /**
     * Chinese 2 of 5禁止一维条形码扫描解码
     * @return
     */
	public int setChinese2of5Disable() {
		// Same two-module support as setChinese2of5Enable.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setChinese2of5Disable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setChinese2of5Disable();
			break;
		}
		case SCANNER_EM3900: {
			Log.e(TAG, "SCANNER_EM3900 does not support Chinese 2 of 5");
			ret = -1;
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			ret = -1;
			break;
		}
		}

		return ret;
	}

    /**
     * GS1 data bar(RSS-14)条码是否使能
     * @return
     */
	public boolean isGS1DataBarEnable() {
		// GS1 DataBar (RSS-14) reaches all three serial modules, as do the Limited and Expanded
		// variants below.
		boolean gs1DataBarEnable = false;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			gs1DataBarEnable = mSE955Device.isGS1DataBarEnable();
			break;
		}
		case SCANNER_UE966: {
			gs1DataBarEnable = mUE966Device.isGS1DataBarEnable();
			break;
		}
		case SCANNER_EM3900: {
			gs1DataBarEnable = mEM3900Device.isGS1DataBarEnable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return gs1DataBarEnable;
	}

    /**
     * GS1 data bar(RSS-14)允许一维条形码扫描解码
     * @return
     */
	public int setGS1DataBarEnable() {
		// Device result for the three serial modules, otherwise -1.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setGS1DataBarEnable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setGS1DataBarEnable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setGS1DataBarEnable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * GS1 data bar(RSS-14)禁止一维条形码扫描解码
     * @return
     */
	public int setGS1DataBarDisable() {
		// Mirrors setGS1DataBarEnable for the disable command.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setGS1DataBarDisable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setGS1DataBarDisable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setGS1DataBarDisable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * GS1 data bar limited条码是否使能
     * @return
     */
	public boolean isGS1DataBarLimitedEnable() {
		// Queries the Limited variant separately from plain GS1 DataBar; each is switched on its
		// own.
		boolean gs1DataBarLimitedEnable = false;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			gs1DataBarLimitedEnable = mSE955Device.isGS1DataBarLimitedEnable();
			break;
		}
		case SCANNER_UE966: {
			gs1DataBarLimitedEnable = mUE966Device.isGS1DataBarLimitedEnable();
			break;
		}
		case SCANNER_EM3900: {
			gs1DataBarLimitedEnable = mEM3900Device.isGS1DataBarLimitedEnable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return gs1DataBarLimitedEnable;
	}

    /**
     * GS1 data bar limited允许一维条形码扫描解码
     * @return
     */
	public int setGS1DataBarLimitedEnable() {
		// Device result or -1, following the three-module pattern.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setGS1DataBarLimitedEnable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setGS1DataBarLimitedEnable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setGS1DataBarLimitedEnable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * GS1 data bar limited禁止一维条形码扫描解码
     * @return
     */
	public int setGS1DataBarLimitedDisable() {
		// Mirrors setGS1DataBarLimitedEnable for the disable command.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setGS1DataBarLimitedDisable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setGS1DataBarLimitedDisable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setGS1DataBarLimitedDisable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * GS1 data bar expanded条码是否使能
     * @return
     */
	public boolean isGS1DataBarExpandedEnable() {
		// Queries the Expanded variant separately from the other GS1 DataBar forms.
		boolean gs1DataBarExpandedEnable = false;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			gs1DataBarExpandedEnable = mSE955Device.isGS1DataBarExpandedEnable();
			break;
		}
		case SCANNER_UE966: {
			gs1DataBarExpandedEnable = mUE966Device.isGS1DataBarExpandedEnable();
			break;
		}
		case SCANNER_EM3900: {
			gs1DataBarExpandedEnable = mEM3900Device.isGS1DataBarExpandedEnable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return gs1DataBarExpandedEnable;
	}

    /**
     * GS1 data bar expanded允许一维条形码扫描解码
     * @return
     */
	public int setGS1DataBarExpandedEnable() {
		// Device result for SE955, UE966 and EM3900, otherwise -1.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setGS1DataBarExpandedEnable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setGS1DataBarExpandedEnable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setGS1DataBarExpandedEnable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * GS1 data bar expanded禁止一维条形码扫描解码
     * @return
     */
	public int setGS1DataBarExpandedDisable() {
		// Mirrors setGS1DataBarExpandedEnable for the disable command.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setGS1DataBarExpandedDisable();
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setGS1DataBarExpandedDisable();
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setGS1DataBarExpandedDisable();
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

    /**
     * AIM 128条码是否使能
     * @return
     */
	public boolean isAIM128Enable() {
		// From here on each case returns directly and only EM3900 reaches a device; SE955 and
		// UE966 each log their own refusal, and every other model takes the default branch.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support AIM128");
			return false;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support AIM128");
			return false;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.isAIM128Enable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return false;
		}
		}
	}

    /**
     * AIM 128允许一维条形码扫描解码
     * @return
     */
	public int setAIM128Enable() {
		// Only EM3900 can switch AIM 128 on; all other models log and return -1.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support AIM128");
			return -1;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support AIM128");
			return -1;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.setAIM128Enable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return -1;
		}
		}
	}

    /**
     * AIM 128禁止一维条形码扫描解码
     * @return
     */
	public int setAIM128Disable() {
		// Only EM3900 can switch AIM 128 off; all other models log and return -1.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support AIM128");
			return -1;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support AIM128");
			return -1;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.setAIM128Disable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return -1;
		}
		}
	}

    /**
     * ISSN条码是否使能
     * @return
     */
	public boolean isISSNEnable() {
		// ISSN is EM3900-only; SE955 and UE966 return false with a model-specific log line.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support ISSN");
			return false;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support ISSN");
			return false;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.isISSNEnable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return false;
		}
		}
	}

    /**
     * ISSN允许一维条形码扫描解码
     * @return
     */
	public int setISSNEnable() {
		// EM3900 result, or -1 for any other model.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support ISSN");
			return -1;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support ISSN");
			return -1;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.setISSNEnable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return -1;
		}
		}
	}

    /**
     * ISSN禁止一维条形码扫描解码
     * @return
     */
	public int setISSNDisable() {
		// EM3900 result, or -1 for any other model.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support ISSN");
			return -1;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support ISSN");
			return -1;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.setISSNDisable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return -1;
		}
		}
	}

    /**
     * ISBN条码是否使能
     * @return
     */
	public boolean isISBNEnable() {
		// ISBN is EM3900-only, like ISSN.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support ISBN");
			return false;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support ISBN");
			return false;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.isISBNEnable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return false;
		}
		}
	}

    /**
     * ISBN允许一维条形码扫描解码
     * @return
     */
	public int setISBNEnable() {
		// -1 for every model except EM3900.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support ISBN");
			return -1;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support ISBN");
			return -1;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.setISBNEnable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return -1;
		}
		}
	}

    /**
     * ISBN禁止一维条形码扫描解码
     * @return
     */
	public int setISBNDisable() {
		// -1 for every model except EM3900.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support ISBN");
			return -1;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support ISBN");
			return -1;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.setISBNDisable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return -1;
		}
		}
	}

    /**
     * Matrix 2 of 5条码是否使能
     * @return
     */
	public boolean isMatrix2of5Enable() {
		// Matrix 2 of 5 is EM3900-only, unlike Interleaved 2 of 5, which all three serial modules
		// handle.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support Matrix 2 of 5");
			return false;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support Matrix 2 of 5");
			return false;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.isMatrix2of5Enable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return false;
		}
		}
	}

    /**
     * Matrix 2 of 5允许一维条形码扫描解码
     * @return
     */
	public int setMatrix2of5Enable() {
		// Only EM3900 reaches a device; others get -1.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support Matrix 2 of 5");
			return -1;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support Matrix 2 of 5");
			return -1;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.setMatrix2of5Enable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return -1;
		}
		}
	}

    /**
     * Matrix 2 of 5禁止一维条形码扫描解码
     * @return
     */
	public int setMatrix2of5Disable() {
		// Only EM3900 reaches a device; others get -1.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support Matrix 2 of 5");
			return -1;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support Matrix 2 of 5");
			return -1;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.setMatrix2of5Disable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return -1;
		}
		}
	}

    /**
     * Industrial 2 of 5条码是否使能
     * @return
     */
	public boolean isIndustrial25Enable() {
		// Industrial 2 of 5 is EM3900-only.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support Industrial 25");
			return false;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support Industrial 25");
			return false;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.isIndustrial25Enable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return false;
		}
		}
	}

    /**
     * Industrial 2 of 5允许一维条形码扫描解码
     * @return
     */
	public int setIndustrial25Enable() {
		// EM3900 result, or -1 with a log line for other models.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support Industrial 25");
			return -1;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support Industrial 25");
			return -1;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.setIndustrial25Enable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return -1;
		}
		}
	}

    /**
     * Industrial 2 of 5禁止一维条形码扫描解码
     * @return
     */
	public int setIndustrial25Disable() {
		// EM3900 result, or -1 with a log line for other models.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support Industrial 25");
			return -1;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support Industrial 25");
			return -1;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.setIndustrial25Disable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return -1;
		}
		}
	}

    /**
     * Standard 2 of 5条码是否使能
     * @return
     */
	public boolean isStandard25Enable() {
		// Standard 2 of 5 is EM3900-only.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support Standard 25");
			return false;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support Standard 25");
			return false;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.isStandard25Enable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return false;
		}
		}
	}

    /**
     * Standard 2 of 5允许一维条形码扫描解码
     * @return
     */
	public int setStandard25Enable() {
		// -1 for every model except EM3900.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support Standard 25");
			return -1;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support Standard 25");
			return -1;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.setStandard25Enable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return -1;
		}
		}
	}

    /**
     * Standard 2 of 5禁止一维条形码扫描解码
     * @return
     */
	public int setStandard25Disable() {
		// -1 for every model except EM3900.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support Standard 25");
			return -1;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support Standard 25");
			return -1;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.setStandard25Disable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return -1;
		}
		}
	}

    /**
     * Plessey条码是否使能
     * @return
     */
	public boolean isPlesseyEnable() {
		// Plessey is EM3900-only.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support Plessey");
			return false;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support Plessey");
			return false;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.isPlesseyEnable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return false;
		}
		}
	}

    /**
     * Plessey允许一维条形码扫描解码
     * @return
     */
	public int setPlesseyEnable() {
		// Only EM3900 reaches a device; others get -1.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support Plessey");
			return -1;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support Plessey");
			return -1;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.setPlesseyEnable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return -1;
		}
		}
	}

    /**
     * Plessey禁止一维条形码扫描解码
     * @return
     */
	public int setPlesseyDisable() {
		// Only EM3900 reaches a device; others get -1.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support Plessey");
			return -1;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support Plessey");
			return -1;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.setPlesseyDisable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return -1;
		}
		}
	}

    /**
     * PDF417条码是否使能
     * @return
     */
	public boolean isPDF417Enable() {
		// 2D symbologies are also routed only to EM3900; SE4500 and SE4750 are not listed, so they
		// fall to the default branch and get false.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support PDF417");
			return false;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support PDF417");
			return false;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.isPDF417Enable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return false;
		}
		}
	}

    /**
     * PDF417允许二维条形码扫描解码
     * @return
     */
	public int setPDF417Enable() {
		// EM3900 result; SE4500 and SE4750 get -1 through the default branch like the raw path.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support PDF417");
			return -1;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support PDF417");
			return -1;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.setPDF417Enable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return -1;
		}
		}
	}

    /**
     * PDF417禁止二维条形码扫描解码
     * @return
     */
	public int setPDF417Disable() {
		// EM3900 result, or -1 for any other model.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support PDF417");
			return -1;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support PDF417");
			return -1;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.setPDF417Disable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return -1;
		}
		}
	}

    /**
     * Data Matrix条码是否使能
     * @return
     */
	public boolean isDataMatrixEnable() {
		// Data Matrix is queried only on EM3900; every other model returns false.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support Data Matrix");
			return false;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support Data Matrix");
			return false;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.isDataMatrixEnable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return false;
		}
		}
	}

    /**
     * Data Matrix允许二维条形码扫描解码
     * @return
     */
	public int setDataMatrixEnable() {
		// Only EM3900 reaches a device; others get -1.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support Data Matrix");
			return -1;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support Data Matrix");
			return -1;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.setDataMatrixEnable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return -1;
		}
		}
	}

    /**
     * Data Matrix禁止二维条形码扫描解码
     * @return
     */
	public int setDataMatrixDisable() {
		// Only EM3900 reaches a device; others get -1.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support Data Matrix");
			return -1;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support Data Matrix");
			return -1;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.setDataMatrixDisable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return -1;
		}
		}
	}

    /**
     * QR Code条码是否使能
     * @return
     */
	public boolean isQRCodeEnable() {
		// QR Code is queried only on EM3900; every other model returns false.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support QR Code");
			return false;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support QR Code");
			return false;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.isQRCodeEnable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return false;
		}
		}
	}

    /**
     * QR Code允许二维条形码扫描解码
     * @return
     */
	public int setQRCodeEnable() {
		// Only EM3900 reaches a device; others get -1.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support QR Code");
			return -1;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support QR Code");
			return -1;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.setQRCodeEnable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return -1;
		}
		}
	}

    /**
     * QR Code禁止二维条形码扫描解码
     * @return
     */
	public int setQRCodeDisable() {
		// Only EM3900 reaches a device; others get -1.
		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support QR Code");
			return -1;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support QR Code");
			return -1;
		}
		case SCANNER_EM3900: {
			return mEM3900Device.setQRCodeDisable();
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			return -1;
		}
		}
	}

    /**
     * Get trigger mode
     * @return
     */
	public int getTriggerMode() {
		// Each module reports its own raw trigger value, which is translated to a
		// SCANNER_TRIGGER_MODE_ code by the table for its family. Example: SE955 reporting 2 gives
		// PULSE (1); EM3900 reporting 3 gives INDUCTION (4). Models without serial commands return
		// UNKNOWN.
		int triggerMode = SCANNER_TRIGGER_MODE_UNKNOWN;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			triggerMode = parse1DTriggerMode(mSE955Device.getTriggerMode());
			break;
		}
		case SCANNER_UE966: {
			triggerMode = parse1DTriggerMode(mUE966Device.getTriggerMode());
			break;
		}
		case SCANNER_EM3900: {
			triggerMode = parse2DTriggerMode(mEM3900Device.getTriggerMode());
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return triggerMode;
	}

	public int setTriggerModePulse() {
		// The raw values written here are the ones the parse tables map back to PULSE: 2 for SE955
		// and UE966, 0 for EM3900, so getTriggerMode reports PULSE afterwards.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setTriggerMode(2);
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setTriggerMode(2);
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setTriggerMode(0);
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

	public int setTriggerModeLevel() {
		// Writes raw 0 to the 1D modules, which parse1DTriggerMode reads back as LEVEL; EM3900 has
		// no level mode in its table and gets -1.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setTriggerMode(0);
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setTriggerMode(0);
			break;
		}
		case SCANNER_EM3900: {
			Log.e(TAG, "SCANNER_EM3900 does not support TriggerMode Level");
			ret = -1;
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

	public int setTriggerModeContinuous() {
		// Raw 4 on the 1D modules and raw 2 on EM3900 both map back to CONTINUOUS in their parse
		// tables.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			ret = mSE955Device.setTriggerMode(4);
			break;
		}
		case SCANNER_UE966: {
			ret = mUE966Device.setTriggerMode(4);
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setTriggerMode(2);
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

	public int setTriggerModeInduction() {
		// Only EM3900 accepts induction mode, written as raw 3, which parse2DTriggerMode maps back
		// to INDUCTION; SE955 and UE966 log and return -1.
		int ret = -1;

		switch (mScannerModel) {
		case SCANNER_SE955: {
			Log.e(TAG, "SCANNER_SE955 does not support TriggerMode Induction");
			ret = -1;
			break;
		}
		case SCANNER_UE966: {
			Log.e(TAG, "SCANNER_UE966 does not support TriggerMode Induction");
			ret = -1;
			break;
		}
		case SCANNER_EM3900: {
			ret = mEM3900Device.setTriggerMode(3);
			break;
		}
		default: {
			Log.e(TAG, SCAN_TYPE_DEF_SCAN + " does not support serial command");
			break;
		}
		}

		return ret;
	}

	// Maps a 1D scanner trigger mode value to SCANNER_TRIGGER_MODE_*
	private int parse1DTriggerMode(int triggerMode) {
		// Raw 2 gives PULSE, 0 LEVEL, 4 CONTINUOUS, 7 BLINKING and 8 HOST; any other raw value,
		// e.g. 1 or 3, stays -1, which equals SCANNER_TRIGGER_MODE_UNKNOWN.
		int pulseTriggerMode = -1;

		switch (triggerMode) {
			case 2:
				pulseTriggerMode = SCANNER_TRIGGER_MODE_PULSE;
				break;
			case 0:
				pulseTriggerMode = SCANNER_TRIGGER_MODE_LEVEL;
				break;
			case 4:
				pulseTriggerMode = SCANNER_TRIGGER_MODE_CONTINUOUS;
				break;
			case 7:
				pulseTriggerMode = SCANNER_TRIGGER_MODE_BLINKING;
				break;
			case 8:
				pulseTriggerMode = SCANNER_TRIGGER_MODE_HOST;
				break;
			default:
				break;
		}

		return pulseTriggerMode;
	}


	// Maps an EM3900 trigger mode value to SCANNER_TRIGGER_MODE_*
	private int parse2DTriggerMode(int triggerMode) {
		// Raw 0 gives PULSE, 1 HOST, 2 CONTINUOUS and 3 INDUCTION; any other raw value stays -1,
		// i.e. UNKNOWN. The same raw number can mean different modes in the two tables, e.g. raw 2
		// is PULSE for the 1D modules but CONTINUOUS here.
		int pulseTriggerMode = -1;

		switch (triggerMode) {
			case 0:
				pulseTriggerMode = SCANNER_TRIGGER_MODE_PULSE;
				break;
			case 1:
				pulseTriggerMode = SCANNER_TRIGGER_MODE_HOST;
				break;
			case 2:
				pulseTriggerMode = SCANNER_TRIGGER_MODE_CONTINUOUS;
				break;
			case 3:
				pulseTriggerMode = SCANNER_TRIGGER_MODE_INDUCTION;
				break;
			default:
				break;
		}

		return pulseTriggerMode;
	}
}
