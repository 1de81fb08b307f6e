/*
 * Drives a module over a serial tty plus two GPIO pins: a power pin, and a reset line that is
 * pulsed in a fixed order at power-on. Callers enable power, then open the tty, then exchange
 * commands. sendCmdWithAck drains stale input, writes a command and polls until a reply of fixed
 * length arrives. mEnabled and mOpened are flags kept by this class only and are never read back
 * from hardware.
 */
package com.cydaza.fm1930;

import android.util.Log;

import com.cydaza.OdmUtil;
import com.cydaza.misc.MiscDevice;
import com.cydaza.misc.MiscUtil;
import com.cydaza.tty.TtyDevice;
import com.cydaza.tty.TtyUtil;

import java.util.Arrays;

public class FM1930Device {

	private static final String TAG = "FM1930Device";
	// 模块初始化等待时间(毫秒)
	private static final int HW_INIT_MILLIS = 100;
	// 中断引脚复位等待时间(毫秒)
	private static final int RESET_MILLIS = 10;

	private boolean mEnabled = false;
	private boolean mOpened = false;
	private int mRate = 19200;
	private MiscDevice mMiscDev;
	private TtyDevice mTtyDev;

	public FM1930Device(String ttyAliasPath) {
		mMiscDev = new MiscDevice(MiscUtil.FM1930_MISC_DEV, MiscUtil.FM1930_MISC_IO);
		mTtyDev = new TtyDevice(ttyAliasPath);
	}

	public FM1930Device() {
		this(TtyUtil.MC207_FM1930_TTY_DEV);
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public boolean isOpened() {
		return mOpened;
	}

	// 1.电源EN引脚(0)设置为high
	// 2.中断INT引脚(1)设置为low
	// 3.等10ms
	// 4.中断INT引脚设置为high
	// 5.等10ms，中断INT引脚设置为low
	// 6.等待模块初始化，之后才能发送命令
	private int powerOn() {
		int ret;

		ret = mMiscDev.setPinHigh(MiscUtil.FM1930_SET_PVDD);
		if (ret == 0) {
			ret = mMiscDev.setPinLow(MiscUtil.FM1930_SET_RESET);
		}

		// The waits run even if an earlier pin call failed, so powerOn always takes at least 120
		// ms; once ret is non-zero, the later pin steps are skipped.
		OdmUtil.delayms(RESET_MILLIS);

		if (ret == 0) {
			ret = mMiscDev.setPinHigh(MiscUtil.FM1930_SET_RESET);
		}

		OdmUtil.delayms(RESET_MILLIS);

		if (ret == 0) {
			ret = mMiscDev.setPinLow(MiscUtil.FM1930_SET_RESET);
		}

		OdmUtil.delayms(HW_INIT_MILLIS);

		return ret;
	}

	// 1.电源EN引脚(0)设置为low
	// 2.中断INT引脚(1)设置为low
	private int powerOff() {
		int ret;

		ret = mMiscDev.setPinLow(MiscUtil.FM1930_SET_PVDD);
		if (ret == 0) {
			ret = mMiscDev.setPinLow(MiscUtil.FM1930_SET_RESET);
		}

		return ret;
	}

	public int deviceEnable() {
		int ret = -1;
		// When already enabled, the pins are untouched and -1 is returned.
		if (!mEnabled) {
			ret = powerOn();
			mEnabled = ret == 0;
		}
		return ret;
	}

	public int deviceDisable() {
		int ret = -1;
		if (mEnabled) {
			ret = powerOff();
			// A failed power-off leaves the flag true, so a later call tries again.
			mEnabled = ret != 0;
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
		// A positive ttyOpen result counts as success. The rate is stored even on failure, so the
		// overloads without a rate reuse the last one requested.
		if (ret > 0) {
			mTtyDev.ttyInit(mRate, TtyDevice.TTY_CS8, TtyDevice.TTY_STOPB_1, TtyDevice.TTY_PAR_NONE, block);
			mOpened = true;
		}
		return ret;
	}

	public int deviceClose() {
		int ret = -1;
		if (mOpened) {
			ret = mTtyDev.ttyClose();
			// The flag is cleared whatever ttyClose returns.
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
		// Succeeds only when the whole command goes out in one write; a short write gives -1 with
		// no retry.
		if (len == mTtyDev.ttyWrite(cmd)) {
			return 0;
		}
		return -1;
	}

	public byte[] sendCmdWithAck(byte[] cmd, int len, int timeout) {
		byte[] ack = new byte[256];
		// Polls every 10 ms, so the default 200 ms timeout gives 20 reads; a timeout under 10
		// gives zero polls and returns null right after sending.
		int count = timeout / 10;
		int curlen = 0;

		// 清空缓冲区
		curlen = mTtyDev.ttyRead(ack);
		if (curlen > 0) {
			Log.w(TAG, "skip data length: " + curlen);
		}

		if (0 == sendCmd(cmd)) {
			curlen = 0;
			for (int i = 0; i < count; i++) {
				OdmUtil.delayms(10);
				// Each read appends after the bytes already received. Once at least len bytes are
				// in, only the first len are returned. A len above the 256-byte buffer can never
				// be met and yields null.
				curlen += mTtyDev.ttyRead(ack, curlen, ack.length - curlen);
				if (curlen >= len) {
					return Arrays.copyOf(ack, len);
				}
			}
		}

		return null;
	}

	public byte[] sendCmdWithAck(byte[] cmd, int len) {
		return sendCmdWithAck(cmd, len, 200);
	}

	public byte[] sendSwReset() {
		return sendCmdWithAck(FM1930Util.Cmd_Reset, 4);
	}

	// 获取版本号命令
	public byte[] sendGetVersion() {
		return sendCmdWithAck(FM1930Util.Cmd_GetVersion, 8);
	}

	// 获取应用范围内的CRC校验值
	public byte[] sendGetCrc() {
		return sendCmdWithAck(FM1930Util.Cmd_GetCrc, 7);
	}

	// 返回Bootloader模式命令
	public int sendBackToBoot() {
		return sendCmd(FM1930Util.Cmd_BackToBoot);
	}

	// Bootloader获取应用程序的CRC校验值
	public byte[] sendBootGetAppCrc() {
		return sendCmdWithAck(FM1930Util.Cmd_BootGetAppCrc, 12);
	}

	// V1版本Bootloader运行应用程序命令
	public byte[] sendV1BootRunApp() {
		return sendCmdWithAck(FM1930Util.Cmd_V1BootRunApp, 12);
	}

	// V2版本Bootloader运行应用程序命令
	public byte[] sendV2BootRunApp() {
		return sendCmdWithAck(FM1930Util.Cmd_V2BootRunApp, 12);
	}

	// V2版本Bootloader对模块复位命令
	public byte[] sendV2BootReset() {
		return sendCmdWithAck(FM1930Util.Cmd_V2BootReset, 12);
	}

}
