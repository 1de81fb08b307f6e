/*
 * Drives a printer over a serial tty, with one GPIO pin for power and three sysfs switch files
 * watched for busy, printing and out-of-paper changes. Enabling raises the pin and starts the
 * three FileObservers, which read the first character of their file on each modification and
 * report it to one shared listener; disabling stops them. Commands are byte arrays from JptcUtil,
 * joined with any parameter bytes into one buffer and sent in a single write by sendCmd. Many
 * setters check their arguments and return -2 before writing anything. Text printing splits a
 * string into ASCII and non-ASCII runs, each sent with its own framing.
 */
package com.cydaza.jptc;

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

public class JptcPrinter {

	private static final String TAG = "JptcPrinter";
	private static final boolean DEBUG = true;

	private static final int HW_INIT_MILLIS = 100;
	/**
	 * Each file is expected to hold a state character; only '0' and '1' are acted on.
	 */
	private static final String FILE_STATE_BUSY = "/sys/class/switch/printer_busy/state";
	private static final String FILE_STATE_PRINTING = "/sys/class/switch/printer_status/state";
	private static final String FILE_STATE_NOPAPER = "/sys/class/switch/printer_pape_status/state";

	private boolean mEnabled = false;
	private boolean mOpened = false;
	private int mRate = 115200;

	private MiscDevice mMiscDev;
	private TtyDevice mTtyDev;
	private StateBusyObserver mStateBusyObserver;
	private StatePrintingObserver mStatePrintingObserver;
	private StateNoPaperObserver mStateNoPaperObserver;

	public JptcPrinter(String ttyAliasPath, OnStateChangeListener listener) {

		mStateBusyObserver = new StateBusyObserver(FILE_STATE_BUSY, listener);
		mStatePrintingObserver = new StatePrintingObserver(FILE_STATE_PRINTING,
				listener);
		mStateNoPaperObserver = new StateNoPaperObserver(FILE_STATE_NOPAPER,
				listener);

		mMiscDev = new MiscDevice(MiscUtil.JPTC_MISC_DEV, MiscUtil.JPTC_MISC_IO);
		mTtyDev = new TtyDevice(ttyAliasPath);
	}

	public JptcPrinter(OnStateChangeListener listener) {
		this(TtyUtil.E11_PRINTER_TTY_DEV, listener);
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public boolean isOpened() {
		return mOpened;
	}

	private int powerOn() {
		int ret;

		// 电源控制引脚拉高
		ret = mMiscDev.setPinHigh(MiscUtil.JPTC_SET_PVDD);

		// 打印机初始化等待
		OdmUtil.delayms(HW_INIT_MILLIS);

		return ret;
	}

	private int powerOff() {
		int ret;

		// 电源控制引脚拉低
		ret = mMiscDev.setPinLow(MiscUtil.JPTC_SET_PVDD);

		return ret;
	}

	public int deviceEnable() {
		int ret = -1;
		if (!mEnabled) {
			ret = powerOn();
			// mEnabled is set only on success, but the three watchers are started in either case.
			mEnabled = ret == 0;
			// 注册文件监听器
			mStateBusyObserver.startWatching();
			mStatePrintingObserver.startWatching();
			mStateNoPaperObserver.startWatching();
		}
		return ret;
	}

	public int deviceDisable() {
		int ret = -1;
		if (mEnabled) {
			ret = powerOff();
			// A failed power-off leaves mEnabled true, yet the watchers are stopped anyway.
			mEnabled = ret != 0;
			// 注销文件监听器
			mStateBusyObserver.stopWatching();
			mStatePrintingObserver.stopWatching();
			mStateNoPaperObserver.stopWatching();
		}
		return ret;
	}

	public int deviceOpen() {
		return deviceOpen(mRate, false);
	}

	public int deviceOpen(boolean block) {
		return deviceOpen(mRate, block);
	}

	public int deviceOpen(int rate, boolean block) {
		int ret;
		mRate = rate;
		ret = mTtyDev.ttyOpen();
		// A positive ttyOpen result is success; mRate keeps the last requested rate even if
		// opening fails.
		if (ret > 0) {
			mTtyDev.ttyInit(rate, TtyDevice.TTY_CS8, TtyDevice.TTY_STOPB_1, TtyDevice.TTY_PAR_NONE, block);
			mOpened = true;
		}
		return ret;
	}

	public int deviceClose() {
		int ret = -1;
		if (mOpened) {
			ret = mTtyDev.ttyClose();
			// Cleared whatever ttyClose returns.
			mOpened = false;
		}
		return ret;
	}

	public int deviceRead(byte[] data) {
		return deviceRead(data, 0, data.length);
	}

	public int deviceRead(byte[] data, int len) {
		return deviceRead(data, 0, len);
	}

	public int deviceRead(byte[] data, int off, int len) {
		return mTtyDev.ttyRead(data, off, len);
	}

	public int deviceWrite(byte[] data) {
		return deviceWrite(data, 0, data.length);
	}

	public int deviceWrite(byte[] data, int len) {
		return deviceWrite(data, 0, len);
	}

	public int deviceWrite(byte[] data, int off, int len) {
		return mTtyDev.ttyWrite(data, off, len);
	}

	public int sendCmd(byte[] cmd) {
		int len = cmd.length;
		// A short write counts as failure (-1) and is not retried.
		if (len == mTtyDev.ttyWrite(cmd)) {
			return 0;
		}
		return -1;
	}

	public int sendCmd(byte[] cmd1, byte[] cmd2) {

		// Concatenates the parts in order into one array so that a command and its arguments go
		// out in a single write; for example, parts of 2 and 1 bytes become a 3-byte buffer.
		ByteBuffer temp = ByteBuffer.allocate(cmd1.length + cmd2.length);
		temp.put(cmd1);
		temp.put(cmd2);
		return sendCmd(temp.array());
	}

	public int sendCmd(byte[] cmd1, byte[] cmd2, byte[] cmd3) {

		ByteBuffer temp = ByteBuffer.allocate(cmd1.length + cmd2.length
				+ cmd3.length);
		temp.put(cmd1);
		temp.put(cmd2);
		temp.put(cmd3);
		return sendCmd(temp.array());
	}

	public int sendCmd(byte[] cmd1, byte[] cmd2, byte[] cmd3, byte[] cmd4) {

		ByteBuffer temp = ByteBuffer.allocate(cmd1.length + cmd2.length
				+ cmd3.length + cmd4.length);
		temp.put(cmd1);
		temp.put(cmd2);
		temp.put(cmd3);
		temp.put(cmd4);
		return sendCmd(temp.array());
	}

	/*****************************************************************************
	 * 基本功能 *
	 ****************************************************************************/

	/**
	 * 初始化打印机
	 */
	public int doInitPrinter() {
		return sendCmd(JptcUtil.CMD_ESC_AT);
	}

	/**
	 * 到标签位置（撕纸）
	 */
	public int doToTearOff() {
		return sendCmd(JptcUtil.CMD_FF);
	}

	/**
	 * 到下边距
	 */
	public int doToLowerEdge() {
		return sendCmd(JptcUtil.CMD_SO);
	}

	/**
	 * 走纸一行
	 */
	public int doLineFeed() {
		return sendCmd(JptcUtil.CMD_LF);
	}

	/**
	 * 光标返回最左
	 */
	public int doCarriageReturn() {
		return sendCmd(JptcUtil.CMD_CR);
	}

	/**
	 * 纸张前进 <br/>
	 * 
	 * @param num
	 *            可前进的像素点数(0-255)
	 * @return 参数非法时返回-2
	 */
	public int doPaperGoPrints(int num) {
		// Checked first so the value fits the single argument byte appended after the command.
		if (num < 0 || num > 255) {
			return -2;
		}
		return sendCmd(JptcUtil.CMD_ESC_J_n, new byte[] { (byte) (num & 0x0ff) });
	}

	/**
	 * 走纸N点行 <br/>
	 * 
	 * @param num
	 *            可前进的点行数(0-255)
	 * @return 参数非法时返回-2
	 */
	public int doPaperGoLines(int num) {
		if (num < 0 || num > 255) {
			return -2;
		}
		return sendCmd(JptcUtil.CMD_ESC_d_n, new byte[] { (byte) (num & 0x0ff) });
	}

	/**
	 * 到下个表格
	 */
	public int doToNextTable() {
		return sendCmd(JptcUtil.CMD_HT);
	}

	/**************************************************************************
	 * 打印、换行控制 *
	 *************************************************************************/

	private byte[] convertLength(int len, int byteNum) {
		byte[] ret = null;
		switch (byteNum) {
		case 1:
			ret = new byte[] { (byte) (len & 0xff) };
			break;
		case 2:
			ret = OdmUtil.shortToBytesLe((short) (len & 0xffff));
			break;
		case 4:
			ret = OdmUtil.intToBytesLe(len);
			break;
		default:
			break;
		}
		return ret;
	}

	private int sendAsciiText(String text) {
		// Rejects text containing any non-ASCII char, then sends the raw bytes followed by FS_END,
		// with no length prefix.
		if (text == null || !OdmUtil.isAscii(text)) {
			return -2;
		}
		return sendCmd(text.getBytes(), JptcUtil.FS_END);
	}

	private int sendUnicodeText(String text) {
		// Accepts only text with no ASCII chars. The frame is CMD_FS_U_nL_nH, then a two-byte
		// count of chars (not bytes), then the UTF-16LE bytes at two per Java char, then FS_END.
		// For example, 3 chars give a count of 3 and 6 data bytes.
		if (text == null || OdmUtil.hasAsciiChar(text)) {
			return -2;
		}
		try {
			return sendCmd(JptcUtil.CMD_FS_U_nL_nH,
					convertLength(text.length(), 2),
					text.getBytes("UTF-16LE"), JptcUtil.FS_END);
		} catch (UnsupportedEncodingException e) {
		}
		return -3;
	}

	/**
	 * 打印文本 <br/>
	 * 
	 * @param text
	 *            长度1-65535
	 * @return
	 */
	public int doPrintText(String text) {
		int start = 0, ret = 0;
		boolean chAscii, currentAscii;

		if (text == null || text.length() <= 0
				|| text.length() > 65535) {
			return -2;
		}

		// 判断是ASCII还是Unicode
		if (OdmUtil.isAscii(text)) {
			return sendAsciiText(text);
		} else if (!OdmUtil.hasAsciiChar(text)) {
			return sendUnicodeText(text);
		}

		// ASCII和Unicode的混合字符串，分段处理
		chAscii = OdmUtil.isAscii(text.charAt(0));
		for (int end = 0; end < text.length(); end++) {
			currentAscii = OdmUtil.isAscii(text.charAt(end));
			// 类型改变时打印前一段
			if (chAscii != currentAscii) {
				if (chAscii) {
					ret = sendAsciiText(text.substring(start, end));
				} else {
					ret = sendUnicodeText(text.substring(start, end));
				}
				if (ret != 0) {
					return ret;
				}
				start = end;
				chAscii = currentAscii;
			}
			// 打印最后一段
			if (end == text.length() - 1) {
				if (chAscii) {
					ret = sendAsciiText(text.substring(start, text.length()));
				} else {
					ret = sendUnicodeText(text.substring(start, text.length()));
				}
			}
		}

		return ret;
	}

	/*************************************************************************
	 * 参数改变 *
	 ************************************************************************/
	/**
	 * 设置打印模式 <br/>
	 * 
	 * @param mode
	 *            0-255
	 * @return
	 */
	public int setPrintMode(int mode) {
		if (mode < 0 || mode > 255) {
			return -2;
		}
		return sendCmd(JptcUtil.CMD_ESC_EXCLN_n, new byte[] { (byte) (mode & 0x0ff) });
	}

	/**
	 * 设置打印模式 <br/>
	 * 
	 * @param ce
	 *            位 0x01 <br/>
	 * @param che
	 *            位 0x08 <br/>
	 * @param cr
	 *            位 0x10 <br/>
	 * @param cwe
	 *            位 0x20 <br/>
	 * @param cr1
	 *            位 0x80 <br/>
	 * @return
	 */
	public int setPrintMode(boolean ce, boolean che, boolean cr, boolean cwe,
			boolean cr1) {
		int mode = 0;
		// Bits are ORed onto zero; for example, ce and cr true give 0x01|0x10 = 0x11 (17).
		mode = ce ? (mode | 0x01) : (mode & (~0x01));
		mode = che ? (mode | 0x08) : (mode & (~0x08));
		mode = cr ? (mode | 0x10) : (mode & (~0x10));
		mode = cwe ? (mode | 0x20) : (mode & (~0x20));
		mode = cr1 ? (mode | 0x80) : (mode & (~0x80));

		return setPrintMode(mode & 0x0ff);
	}

	/**
	 * 选择横向/纵向放大 <br/>
	 * 
	 * @param mode
	 *            0, 1, 16, 17
	 * @return
	 */
	public int setEnlarge(int mode) {
		// Only the four listed modes pass; any other returns -2 with nothing written.
		switch (mode) {
		case 0:
		case 1:
		case 16:
		case 17:
			break;
		default:
			return -2;
		}
		return sendCmd(JptcUtil.CMD_GS_EXCLN_n, new byte[] {
				(byte) (mode & 0x0ff)});
	}

	/**
	 * 选择字符字形 <br/>
	 * 
	 * @param mode
	 *            0, 1, 16, 17, 18, 19
	 * @return
	 */
	public int setFont(int mode) {
		switch (mode) {
		case 0:
		case 1:
		case 16:
		case 17:
		case 18:
		case 19:
			break;
		default:
			return -2;
		}
		return sendCmd(JptcUtil.CMD_ESC_M_n, new byte[] {
				(byte) (mode & 0x0ff)});
	}

	/**
	 * 设置下划线模式 <br/>
	 * 
	 * @param mode
	 *            0, 1, 2
	 * @return
	 */
	public int setUnderline(int mode) {
		switch (mode) {
		case 0:
		case 1:
		case 2:
			break;
		default:
			return -2;
		}
		return sendCmd(JptcUtil.CMD_ESC_SUB_n, new byte[] {
				(byte) (mode & 0x0ff)});
	}

	/**
	 * 设置加粗
	 */
	public int setBold(boolean mode) {
		if (mode) {
			return sendCmd(JptcUtil.CMD_ESC_E_n, new byte[] { 1 });
		} else {
			return sendCmd(JptcUtil.CMD_ESC_E_n, new byte[] { 0 });
		}
	}

	/**
	 * 设置重叠
	 */
	public int setOverlap(boolean mode) {
		if (mode) {
			return sendCmd(JptcUtil.CMD_ESC_G_n, new byte[] { 1 });
		} else {
			return sendCmd(JptcUtil.CMD_ESC_G_n, new byte[] { 0 });
		}
	}

	/**
	 * 设置反白
	 */
	public int setInverse(boolean mode) {
		if (mode) {
			return sendCmd(JptcUtil.CMD_GS_B_n, new byte[] { 1 });
		} else {
			return sendCmd(JptcUtil.CMD_GS_B_n, new byte[] { 0 });
		}
	}

	/**
	 * 设置旋转 <br/>
	 * 
	 * @param mode
	 *            0-3
	 * @return
	 */
	public int setRotate(int mode) {
		// The range test runs before the mask, so the mask never changes an accepted value.
		if (mode < 0 || mode > 3) {
			return -2;
		}
		return sendCmd(JptcUtil.CMD_ESC_V_n, new byte[] { (byte) (mode & 0x0ff) });
	}

	/**
	 * 起始位置 <br/>
	 * 设置文本的起始打印位置
	 * 
	 * @param mode
	 *            0-0xffff
	 * @return
	 */
	public int setStartPos(int mode) {
		if (mode < 0 || mode > 0xffff) {
			return -2;
		}
		// Sends the position as the two bytes from convertLength; the range check guarantees it
		// fits.
		return sendCmd(JptcUtil.CMD_ESC_$_nl_nH, convertLength(mode, 2));
	}

	/**
	 * 设置表格位置 <br/>
	 * 
	 * @param pos
	 *            0-255 <br/>
	 *            {@link #doToNextTable()}
	 * @param tableId
	 *            0-8
	 * @return
	 */
	public int setTablePos(int pos, int tableId) {
		if (pos < 0 || pos > 255) {
			return -2;
		}
		if (tableId < 0 || tableId > 8) {
			return -2;
		}
		// Three argument bytes: position, table id and a trailing 0.
		return sendCmd(JptcUtil.CMD_ESC_D_n1_nK, new byte[] {
				(byte) (pos & 0x0ff), (byte) (tableId & 0x0ff), 0 });
	}

	/**
	 * 设置打印图标 <br/>
	 * 
	 * @param mode
	 *            0, 1, 32, 33
	 * @param width
	 *            图形宽度(模式33时0-255)
	 * @param height
	 *            图形高度(模式33时0-1)
	 * @param id
	 *            图形ID(模式33时0-255)
	 * @param x
	 *            X轴点
	 * @return
	 */
	public int setPrintPic(int mode, int width, int height, int id, int x) {
		switch (mode) {
		case 0:
		case 1:
		case 32:
			break;
		case 33:
			// Only mode 33 checks width, height and id. For the other accepted modes, and for x in
			// every mode, values outside 0-255 are cut to their low 8 bits; for example, x = 300
			// sends 44.
			if (width < 0 || width > 255) {
				return -2;
			}
			if (height < 0 || height > 1) {
				return -2;
			}
			if (id < 0 || id > 255) {
				return -2;
			}
			break;
		default:
			return -2;
		}
		return sendCmd(JptcUtil.CMD_ESC_M_nL_nH, new byte[] {
				(byte) (mode & 0x0ff),
				(byte) (width & 0x0ff),
				(byte) (height & 0x0ff),
				(byte) (id & 0x0ff),
				(byte) (x & 0x0ff)
		});
	}

	/**
	 * 删除表格
	 */
	public int deleteTablePos() {
		// Sends the same command as setTablePos, but with a single 0 argument byte instead of
		// three.
		return sendCmd(JptcUtil.CMD_ESC_D_n1_nK, new byte[] { 0 });
	}

	/**
	 * 设定默认行间距
	 */
	public int setDefaultVerticalSpacing() {
		return sendCmd(JptcUtil.CMD_ESC_2);
	}

	/**
	 * 设定行间距 <br/>
	 * 
	 * @param layers
	 *            0-255点行
	 * @return
	 */
	public int setVerticalSpacing(int layers) {
		if (layers < 0 || layers > 255) {
			return -2;
		}
		return sendCmd(JptcUtil.CMD_ESC_3_n, new byte[] { (byte) (layers & 0x0ff) });
	}

	/**
	 * 字符间距 <br/>
	 * 
	 * @param dots
	 *            0-255
	 * @return
	 */
	public int setCharSpacing(int dots) {
		if (dots < 0 || dots > 255) {
			return -2;
		}
		return sendCmd(JptcUtil.CMD_ESC_SP_n, new byte[] { (byte) (dots & 0x0ff) });
	}

	/**
	 * 对齐方式 <br/>
	 * 
	 * @param align
	 *            0-2
	 * @return
	 */
	public int setAlign(int align) {
		if (align < 0 || align > 2) {
			return -2;
		}
		return sendCmd(JptcUtil.CMD_ESC_a_n, new byte[] { (byte) (align & 0x0ff) });
	}

	/**
	 * 左边距 <br/>
	 * 
	 * @param margine
	 *            0-0xffff
	 * @return
	 */
	public int setLeftSpacing(int margine) {
		if (margine < 0 || margine > 0xffff) {
			return -2;
		}
		return sendCmd(JptcUtil.CMD_GS_L_nL_nH, convertLength(margine, 2));
	}

	/**
	 * Callbacks are invoked from each FileObserver's event thread, not from the thread that
	 * enabled the printer.
	 */
	public static interface OnStateChangeListener {
		void onBusyChange(boolean busy);

		void onPrintingChange(boolean printing);

		void onNoPaperChange(boolean noPaper);
	}

	/**
	 * Reports busy when the file reads '0' and not busy on '1', the opposite sense of the other
	 * two observers.
	 */
	private static class StateBusyObserver extends FileObserver {

		private String mPath;
		private OnStateChangeListener mListener;

		StateBusyObserver(String path, OnStateChangeListener listener) {
			super(path, FileObserver.MODIFY);
			mPath = path;
			mListener = listener;
		}

		@Override
		public void onEvent(int event, String path) {
			// Re-reads the file on each MODIFY event instead of using the event arguments; notify
			// wakes any thread waiting on this observer's monitor.
			synchronized (this) {
				Character state = readChar(mPath);
				if (new Character('0').equals(state)) {
					mListener.onBusyChange(true);
				} else if (new Character('1').equals(state)) {
					mListener.onBusyChange(false);
				}
				notify();
			}
		}
	}

	/**
	 * '1' reports printing and '0' idle; other characters and unreadable files are ignored.
	 */
	private static class StatePrintingObserver extends FileObserver {

		private String mPath;
		private OnStateChangeListener mListener;

		StatePrintingObserver(String path, OnStateChangeListener listener) {
			super(path, FileObserver.MODIFY);
			mPath = path;
			mListener = listener;
		}

		@Override
		public void onEvent(int event, String path) {
			synchronized (this) {
				Character state = readChar(mPath);
				if (new Character('0').equals(state)) {
					mListener.onPrintingChange(false);
				} else if (new Character('1').equals(state)) {
					mListener.onPrintingChange(true);
				}
				notify();
			}
		}
	}

	/**
	 * '1' reports noPaper true and '0' false.
	 */
	private static class StateNoPaperObserver extends FileObserver {

		private String mPath;
		private OnStateChangeListener mListener;

		StateNoPaperObserver(String path, OnStateChangeListener listener) {
			super(path, FileObserver.MODIFY);
			mPath = path;
			mListener = listener;
		}

		@Override
		public void onEvent(int event, String path) {
			synchronized (this) {
				Character state = readChar(mPath);
				if (new Character('0').equals(state)) {
					mListener.onNoPaperChange(false);
				} else if (new Character('1').equals(state)) {
					mListener.onNoPaperChange(true);
				}
				notify();
			}
		}
	}

	/**
	 * Returns the file's first character, or null when the file is missing, empty or a read fails.
	 * Null matches neither '0' nor '1', so the observers skip that event.
	 */
	private static Character readChar(String path) {
		File file = new File(path);
		Character ch = null;
		if (file.exists()) {
			try {
				FileReader fileReader = new FileReader(file);
				char[] buffer = new char[1];
				if (fileReader.read(buffer) > 0) {
					ch = new Character(buffer[0]);
				}
				fileReader.close();
			} catch (IOException e) {
			}
		}
		return ch;
	}
}
