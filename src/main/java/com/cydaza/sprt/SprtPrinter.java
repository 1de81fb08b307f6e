/*
 * Drives a serial printer: a misc device pin switches its power, a tty device carries byte
 * commands, and three sysfs switch files report its state. Callers enable the device (power on and
 * start the state watchers), open the tty, then send commands. Most command methods that take
 * numbers check the range and return -2 when a value is out of range; otherwise they build a byte
 * array for sendCmd, which returns 0 only on a full write. doPrintText splits text into ASCII and
 * non-ASCII runs, sending ASCII as raw bytes and the rest as UTF-16LE with a length prefix. File
 * observers reread each state file when it is modified and report to one shared
 * OnStateChangeListener.
 */
package com.cydaza.sprt;

import android.os.FileObserver;

import com.cydaza.OdmUtil;
import com.cydaza.misc.MiscDevice;
import com.cydaza.misc.MiscUtil;
import com.cydaza.tty.TtyDevice;
import com.cydaza.tty.TtyUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class SprtPrinter {
	private static final String TAG = "SprtPrinter";
	private static final boolean DEBUG = true;

	/**
	 * Sysfs switch state files; the observers read only the first character and act on '0' or '1'.
	 */
	private static final String FILE_STATE_BUSY		= "/sys/class/switch/printer_busy/state";
	private static final String FILE_STATE_NOPAPER	= "/sys/class/switch/printer_pape_status/state";
	private static final String FILE_STATE_PRINTING	= "/sys/class/switch/printer_status/state";

	/**
	 * Pause in powerOn after raising the power pin, before powerOn returns and any command can
	 * follow.
	 */
	private static final int HW_INIT_MILLIS = 100;

	/**
	 * mEnabled records whether the power pin was last set successfully; mOpened records whether
	 * the tty was opened and gates deviceClose.
	 */
	private boolean			mEnabled, mOpened;
	/**
	 * Baud rate from the last deviceOpen call, reused by the overloads that take none; starts at
	 * 115200.
	 */
	private int				mRate;
	private MiscDevice		mMiscDev;
	private TtyDevice		mTtyDev;
	private StateBusyObserver		mStateBusyObserver;
	private StateNoPaperObserver	mStateNoPaperObserver;
	private StatePrintingObserver	mStatePrintingObserver;

	public SprtPrinter(OnStateChangeListener listener) {
		this(TtyUtil.E11_PRINTER_TTY_DEV_SPRT, listener);
	}

	/**
	 * Only builds the device and observer objects; no pin is set and no file is watched until
	 * deviceEnable and deviceOpen are called. All three observers share the same listener.
	 */
	public SprtPrinter(String dev, OnStateChangeListener listener) {
		mEnabled = false;
		mOpened = false;
		mRate = 115200;
		mStateBusyObserver		= new StateBusyObserver(FILE_STATE_BUSY, listener);
		mStatePrintingObserver	= new StatePrintingObserver(FILE_STATE_PRINTING, listener);
		mStateNoPaperObserver	= new StateNoPaperObserver(FILE_STATE_NOPAPER, listener);
		mMiscDev = new MiscDevice(MiscUtil.JPTC_MISC_DEV, MiscUtil.JPTC_MISC_IO);
		mTtyDev = new TtyDevice(dev);
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public boolean isOpened() {
		return mOpened;
	}

	/**
	 * Returns the pin result only after the fixed delay; callers treat 0 as success.
	 */
	private int powerOn() {
		int result = mMiscDev.setPinHigh(MiscUtil.JPTC_SET_PVDD);
		OdmUtil.delayms(HW_INIT_MILLIS);
		return result;
	}

	private int powerOff() {
		return mMiscDev.setPinLow(MiscUtil.JPTC_SET_PVDD);
	}

	public int deviceEnable() {
		int result = -1;

		// Calling again while enabled does nothing and returns -1. The observers are started
		// whatever powerOn returned, but mEnabled is set only on a 0 result.
		if (!mEnabled) {
			result = powerOn();
			mEnabled = (0 == result);
			mStateBusyObserver.startWatching();
			mStatePrintingObserver.startWatching();
			mStateNoPaperObserver.startWatching();
		}

		return result;
	}

	public int deviceDisable() {
		int result = -1;

		// mEnabled stays true if powerOff returns nonzero, so a later call tries again; the
		// observers are stopped in either case.
		if (mEnabled) {
			result = powerOff();
			mEnabled = !(0 == result);
			mStateBusyObserver.stopWatching();
			mStatePrintingObserver.stopWatching();
			mStateNoPaperObserver.stopWatching();
		}

		return result;
	}

	public int deviceOpen() {
		return deviceOpen(mRate, false);
	}

	public int deviceOpen(boolean block) {
		return deviceOpen(mRate, block);
	}

	/**
	 * A positive ttyOpen result counts as success: only then is the line set to 8 data bits, one
	 * stop bit and no parity at the given rate, and marked open. The rate is stored even when
	 * opening fails.
	 */
	public int deviceOpen(int baudrate, boolean block) {
		int result;

		mRate = baudrate;
		result = mTtyDev.ttyOpen();
		if (result > 0) {
			mTtyDev.ttyInit(baudrate, TtyDevice.TTY_CS8, TtyDevice.TTY_STOPB_1, TtyDevice.TTY_PAR_NONE, block);
			mOpened = true;
		}

		return result;
	}

	public int deviceClose() {
		int result = -1;

		// Returns -1 without touching the tty when it is not open.
		if (mOpened) {
			result = mTtyDev.ttyClose();
			mOpened = false;
		}

		return result;
	}

	public int deviceRead(byte[] buf) {
		return deviceRead(buf, 0, buf.length);
	}

	public int deviceRead(byte[] buf, int len) {
		return deviceRead(buf, 0, len);
	}

	public int deviceRead(byte[] buf, int off, int len) {
		return mTtyDev.ttyRead (buf, off, len);
	}

	public int deviceWrite(byte[] buf) {
		return deviceWrite(buf, 0, buf.length);
	}

	public int deviceWrite(byte[] buf, int len) {
		return deviceWrite(buf, 0, len);
	}

	public int deviceWrite(byte[] buf, int off, int len) {
		return mTtyDev.ttyWrite(buf, off, len);
	}

	/**
	 * Returns 0 only when the tty reports writing every byte of cmd; a short or failed write gives
	 * -1 with no retry.
	 */
	public int sendCmd(byte[] cmd) {
		if (((cmd.length) == mTtyDev.ttyWrite(cmd)))
			return 0;

		return -1;
	}

	public int sendCmd(byte[] cmd, byte[] val) {
		// Sized to the exact sum of the parts so array() returns the concatenated command with no
		// trailing bytes.
		ByteBuffer buffer = ByteBuffer.allocate(cmd.length + val.length);
		buffer.put(cmd);
		buffer.put(val);

		return sendCmd(buffer.array());
	}

	public int sendCmd(byte[] cmd, byte[] val1, byte[] val2) {
		ByteBuffer buffer = ByteBuffer.allocate(cmd.length + val1.length + val2.length);
		buffer.put(cmd);
		buffer.put(val1);
		buffer.put(val2);

		return sendCmd(buffer.array());
	}

	public int sendCmd(byte[] cmd, byte[] val1, byte[] val2, byte[] val3) {
		ByteBuffer buffer = ByteBuffer.allocate(cmd.length + val1.length + val2.length + val3.length);
		buffer.put(cmd);
		buffer.put(val1);
		buffer.put(val2);
		buffer.put(val3);

		return sendCmd(buffer.array());
	}

	public int doInitPrinter() {
		return sendCmd(SprtUtil.CMD_ESC_AT);
	}

	public int doToTearOff() {
		return sendCmd(SprtUtil.CMD_FF);
	}

	public int doLineFeed() {
		return sendCmd(SprtUtil.CMD_LF);
	}

	public int doCarriageReturn() {
		return sendCmd(SprtUtil.CMD_CR);
	}

	/**
	 * The count must fit in one byte; for example, 24 goes out as CMD_ESC_J_n followed by 0x18.
	 */
	public int doPaperGoPrints(int prints) {
		if (prints < 0 || prints > 0xff)
			return -2;

		return sendCmd(SprtUtil.CMD_ESC_J_n, new byte[] { (byte)(prints & 0xff) });
	}

	public int doPaperGoLines(int lines) {
		if (lines < 0 || lines > 0xff)
			return -2;

		return sendCmd(SprtUtil.CMD_ESC_d_n, new byte[] { (byte)(lines & 0xff) });
	}

	public int doToNextTable() {
		return sendCmd(SprtUtil.CMD_HT);
	}

	/**
	 * Encodes value in 1, 2 or 4 bytes with the OdmUtil helpers; any other length returns null.
	 * Every caller here asks for 2, after checking that the value fits in 16 bits.
	 */
	private byte[] convertLength(int value, int length) {
		switch (length) {
		case 1:
			return new byte[] { (byte)(value & 0xff) };
		case 2:
			return OdmUtil.shortToBytesLe((short)(value & 0xffff));
		case 4:
			return OdmUtil.intToBytesLe(value);
		default:
			break;
		}

		return null;
	}

	/**
	 * Rejects text with any non-ASCII character, then sends the text's bytes followed by FS_END.
	 */
	private int sendAsciiText(String text) {
		if (text == null || !OdmUtil.isAscii(text))
			return -2;

		return sendCmd((text.getBytes()), SprtUtil.FS_END);
	}

	private int sendUnicodeText(String text) {
		// Rejects text with any ASCII character. The length field counts chars, not bytes: "中文"
		// gives a length of 2, while its UTF-16LE payload is 4 bytes.
		final int UNICODE_LEN_BYTES = 2;
		if (text == null || OdmUtil.hasAsciiChar(text))
			return -2;

		try {
			return sendCmd(SprtUtil.CMD_FS_U_nL_nH,
					convertLength(text.length(), UNICODE_LEN_BYTES),
					(text.getBytes("UTF-16LE")),
					SprtUtil.FS_END);
		} catch (UnsupportedEncodingException e) {
			// encoding not available, report below
		}

		// Reached only when the UTF-16LE charset is unavailable.
		return -3;
	}

	public int doPrintText(String text) {
		int result = 0;
		// Null, empty or longer than 0xffff chars gives -2; the upper bound keeps the two-byte
		// length in sendUnicodeText from being cut off by its 16-bit mask.
		if (text == null || text.length() <= 0 || text.length() > 0xffff)
			return -2;

		if (OdmUtil.isAscii(text)) {
			return sendAsciiText(text);
		} else if (!OdmUtil.hasAsciiChar(text)) {
			return sendUnicodeText(text);
		} else {
			// split mixed text into runs of ASCII and non-ASCII characters
			boolean istart = OdmUtil.isAscii(text.charAt(0));
			int start = 0;
			for (int i = 0; i < text.length(); ++i) {
				boolean cur = OdmUtil.isAscii(text.charAt(i));
				if (istart == cur) {
					if (i == text.length() - 1) {
						if (istart)
							result = sendAsciiText(text.substring(start, text.length()));
						else
							result = sendUnicodeText(text.substring(start, text.length()));
					}
				} else {
					if (istart)
						result = sendAsciiText(text.substring(start, i));
					else
						result = sendUnicodeText(text.substring(start, i));

					// Stops at the first failed run so later runs are not printed; otherwise the
					// result of the final run is what the method returns.
					if (0 != result)
						return result;

					start = i;
					istart = cur;

					// When the flip happens on the last char, that one-char run must be sent here
					// because the loop ends next.
					if (i == text.length() - 1) {
						if (istart)
							result = sendAsciiText(text.substring(start, text.length()));
						else
							result = sendUnicodeText(text.substring(start, text.length()));
					}
				}
			}
		}

		return result;
	}

	public int setPrintMode(int param) {
		if (param < 0 || param > 0xff)
			return -2;

		return sendCmd(SprtUtil.CMD_ESC_EXCLN_n, new byte[] { (byte)(param & 0xff) });
	}

	public int setPrintMode(boolean font,
			boolean emphasized,
			boolean doubleHeight,
			boolean doubleWidth,
			boolean underline) {
		int param = 0;

		// The mask starts at 0, so a false flag simply leaves its bit clear; for example, font and
		// underline alone give 0x01 | 0x80 = 0x81.
		param = (font ? param | 0x01 : param & (~0x01));
		param = (emphasized ? param | 0x08 : param & (~0x08));
		param = (doubleHeight ? param | 0x10 : param & (~0x10));
		param = (doubleWidth ? param | 0x20 : param & (~0x20));
		param = (underline ? param | 0x80 : param & (~0x80));

		return setPrintMode((param & 0xff));
	}

	public int setEnlarge(int width_height) {
		// Only these four byte values are accepted; anything else returns -2 before anything is
		// written.
		if (!(width_height == 0x00
				|| width_height == 0x01
				|| width_height == 0x10
				|| width_height == 0x11))
			return -2;

		return sendCmd(SprtUtil.CMD_GS_EXCLN_n, new byte[] { (byte) (width_height & 0xff) });
	}

	public int setFont(int font) {
		// Accepts 0 and 1 and their ASCII digit forms 0x30 and 0x31; other values give -2.
		if (!(font == 0x00
				|| font == 0x30
				|| font == 0x01
				|| font == 0x31))
			return -2;

		return sendCmd(SprtUtil.CMD_ESC_M_n, new byte[] { (byte)(font & 0xff) });
	}

	public int setUnderline(int underline) {
		if (!(underline == 0x00
				|| underline == 0x01
				|| underline == 0x02
				|| underline == 0x30
				|| underline == 0x31
				|| underline == 0x32))
			return -2;

		return sendCmd(SprtUtil.CMD_ESC_SUB_n, new byte[] { (byte)(underline & 0xff) });
	}

	/**
	 * The flag becomes the single parameter byte 1 or 0 after CMD_ESC_E_n.
	 */
	public int setBold(boolean bold) {
		return (bold ? sendCmd(SprtUtil.CMD_ESC_E_n, new byte[] { 1 }) :
			sendCmd(SprtUtil.CMD_ESC_E_n, new byte[] { 0 }));
	}

	public int setOverlap(boolean overlap) {
		return (overlap ? sendCmd(SprtUtil.CMD_ESC_G_n, new byte[] { 1 }) :
			sendCmd(SprtUtil.CMD_ESC_G_n, new byte[] { 0 }));
	}

	public int setInverse(boolean inverse) {
		return (inverse ? sendCmd(SprtUtil.CMD_GS_B_n, new byte[] { 1 }) :
			sendCmd(SprtUtil.CMD_GS_B_n, new byte[] { 0 }));
	}

	public int setRotate(int rotate) {
		if (!(rotate == 0x00
				|| rotate == 0x01
				|| rotate == 0x30
				|| rotate == 0x31))
			return -2;

		return sendCmd(SprtUtil.CMD_ESC_V_n, new byte[] { (byte)(rotate & 0xff) });
	}

	/**
	 * The position goes out as the two bytes convertLength builds through OdmUtil.shortToBytesLe;
	 * for example, 300 is masked to 0x012C and split into two bytes.
	 */
	public int setStartPos(int xstart) {
		if (xstart < 0 || xstart > 0xffff)
			return -2;

		return sendCmd(SprtUtil.CMD_ESC_$_nl_nH, convertLength(xstart, 2));
	}

	public int setTablePos(int pos, int x) {
		// pos must fit in a byte and x must lie in 0..0x20; both are sent, followed by a 0 byte.
		if (pos < 0 || pos > 0xff || x < 0 || x > 0x20)
			return -2;

		return sendCmd(SprtUtil.CMD_ESC_D_n1_nK, new byte[] { (byte)(pos & 0xff), (byte)(x & 0xff), 0 });
	}

	public int setPrintPic(int param, int pHigh, int pLow, int width, int height) {
		if (!(param == 0
				|| param == 1
				|| param == 32
				|| param == 33
				&& !(pHigh < 0 || pHigh > 0xff
				|| pLow < 0 || pLow > 0x01
				|| width < 0 || width > 0xff)))
			return -2;

		// Each of the five values is reduced to its low byte and placed after CMD_ESC_M_nL_nH.
		return sendCmd(SprtUtil.CMD_ESC_M_nL_nH,
				new byte[] {(byte)(param & 0xff),
				(byte)(pHigh & 0xff),
				(byte)(pLow & 0xff),
				(byte)(width & 0xff),
				(byte)(height & 0xff)});
	}

	public int deleteTablePos() {
		return sendCmd(SprtUtil.CMD_ESC_D_n1_nK, new byte[] { 0 });
	}

	public int setDefaultVerticalSpacing() {
		return sendCmd(SprtUtil.CMD_ESC_2);
	}

	public int setVerticalSpacing(int space) {
		if (space < 0 || space > 0xff)
			return -2;

		return sendCmd(SprtUtil.CMD_ESC_3_n, new byte[] { (byte)(space & 0xff) });
	}

	public int setCharSpacing(int space) {
		if (space < 0 || space > 0xff)
			return -2;

		return sendCmd(SprtUtil.CMD_ESC_SP_n, new byte[] { (byte)(space & 0xff) });
	}

	public int setAlign(int align) {
		// Only 0, 1 and 2 are accepted.
		if (align < 0 || align > 2)
			return -2;

		return sendCmd(SprtUtil.CMD_ESC_a_n, new byte[] { (byte)(align & 0xff) });
	}

	public int setLeftSpacing(int space) {
		if (space < 0 || space > 0xffff)
			return -2;

		return sendCmd(SprtUtil.CMD_GS_L_nL_nH, convertLength(space, 2));
	}

	/**
	 * Returns the first char of a state file, or null when the file is missing, empty or
	 * unreadable; on null the observers make no callback.
	 */
	private static Character readChar(String name) {
		Character ret = null;
		File file = new File(name);
		if (file.exists()) {
			try {
				FileReader reader = new FileReader(file);
				char[] buf = new char[1];
				if (reader.read(buf) > 0)
					ret = new Character(buf[0]);
				reader.close();
			} catch (IOException e) {
				// unreadable state file yields null
			}
		}
		return ret;
	}

	/**
	 * Reacts only to MODIFY events. The busy value is inverted: '0' reports busy and '1' not busy;
	 * any other content is ignored.
	 */
	private static class StateBusyObserver extends FileObserver {
		private String				mPath;
		private OnStateChangeListener	mListener;

		StateBusyObserver (String path, OnStateChangeListener listener) {
			super (path, FileObserver.MODIFY);

			mPath = path;
			mListener = listener;
		}

		@Override
		public void onEvent(int event, String path) {
			// FileObserver calls onEvent on its own thread, so listener calls arrive off the
			// caller's thread; notify wakes any thread waiting on this observer's monitor.
			synchronized (this) {
				Character value = readChar (mPath);

				if (new Character('0').equals(value)) {
					mListener.onBusyChange(true);
				} else if (new Character('1').equals(value)) {
					mListener.onBusyChange(false);
				}

				notify();
			}
		}
	}

	/**
	 * '1' reports printing and '0' not printing; other content makes no callback.
	 */
	private static class StatePrintingObserver extends FileObserver {
		private String				mPath;
		private OnStateChangeListener	mListener;

		StatePrintingObserver (String path, OnStateChangeListener listener) {
			super (path, FileObserver.MODIFY);

			mPath = path;
			mListener = listener;
		}

		@Override
		public void onEvent(int event, String path) {
			synchronized (this) {
				Character value = readChar (mPath);

				if (new Character('0').equals(value)) {
					mListener.onPrintingChange(false);
				} else if (new Character('1').equals(value)) {
					mListener.onPrintingChange(true);
				}

				notify();
			}
		}
	}

	/**
	 * '1' reports paper out and '0' paper present; other content makes no callback.
	 */
	private static class StateNoPaperObserver extends FileObserver {
		private String				mPath;
		private OnStateChangeListener	mListener;

		StateNoPaperObserver (String path, OnStateChangeListener listener) {
			super (path, FileObserver.MODIFY);

			mPath = path;
			mListener = listener;
		}

		@Override
		public void onEvent(int event, String path) {
			synchronized (this) {
				Character value = readChar (mPath);

				if (new Character('0').equals(value)) {
					mListener.onNoPaperChange(false);
				} else if (new Character('1').equals(value)) {
					mListener.onNoPaperChange(true);
				}

				notify();
			}
		}
	}

	/**
	 * Receives state changes from the three observers; each call carries the value decoded from
	 * its state file.
	 */
	public interface OnStateChangeListener {
		public abstract void onBusyChange(boolean busy);
		public abstract void onPrintingChange(boolean printing);
		public abstract void onNoPaperChange(boolean nopaper);
	}
}
