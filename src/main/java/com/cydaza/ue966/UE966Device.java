/*
 * Drives a serial barcode scanner: pins on a misc device switch its power, trigger and wake lines,
 * and a tty carries command packets and replies. deviceEnable powers the module, waits, then
 * probes which of three host baud rates the scanner answers on, and leaves the port open at that
 * rate for the command methods. Each command builds a packet through UE966Util, flushes stale
 * input, writes, sleeps a fixed time and reads once, so a result depends on the reply arriving
 * within that wait. Most parameter getters and setters go through getSingleParam and
 * setSingleParam, which carry a parameter id and a one-byte value. The enabled and opened flags,
 * the current baud rate and the blocking mode are shared across calls, and deviceOpen compares
 * against them to skip reopening.
 */
package com.cydaza.ue966;

import android.util.Log;

import com.cydaza.OdmUtil;
import com.cydaza.misc.MiscDevice;
import com.cydaza.misc.MiscUtil;
import com.cydaza.tty.TtyDevice;

public class UE966Device {

	private static final String TAG = "UE966Device";
	private static final boolean DEBUG = true;

	private int mFd = -1;
	private boolean mEnabled = false;
	private boolean mOpened = false;
	/**
	 * Blocking mode handed to ttyInit; the deviceOpen overloads that take no block argument reuse
	 * it.
	 */
	private boolean mReadBlock = false;
	/**
	 * Host-side rate in bits per second, not a scanner rate code; -1 means unknown, and
	 * deviceEnable stores -1 here when no probed rate answers.
	 */
	private int mBaudRate = -1;

	private TtyDevice mTtyDev;
	/**
	 * Pin controller for the power, trigger and wake lines; pins are addressed by the MiscUtil
	 * ids, plus the bare pin number 5.
	 */
	private MiscDevice mMiscDevice = new MiscDevice(
			MiscUtil.UE966_MISC_DEV,
			MiscUtil.UE966_MISC_IO);

	// Hardware timing of serial port
	private static final int trigger_tdbt = 1;
	private static final int trigger_tghtw = 30;    // ms, 拉低trigger时间
	private static final int trigger_tglwl = 10;    // ms, 低电平时间

	private static final int general_tf = 1; 	// ms，下降沿时间
	private static final int general_tr = 1; 	// ms, 上升沿时间
	/**
	 * Used by wakeUp as the settle time between raising the lines and starting the low pulse.
	 */
	private static final int time_tdbt = 1; 	// ms

	private static final int serial_io_trhrh = 1;   // ms, scanner RxD request high to high
	private static final int serial_io_trlcl = 25;	// ms, scanner RxD request low to low

	/**
	 * wakeUp holds pin 5 low for this long, then waits wakeup_tdlgl before releasing the trigger.
	 */
	private static final int wakeup_taldl = 8;    	// ms, 休眠唤醒的时间
	private static final int wakeup_tdlgl = 10;		// ms, 唤醒之后进入ready状态时间

	/**
	 * deviceEnable waits 30 times this, 300 ms, after switching power on.
	 */
	static private final int RS232_PD_INIT_MILLIS = 10;
	/**
	 * Default wait between writing a command and reading its reply, 100 ms; getAllParam alone uses
	 * 300 ms.
	 */
	private static final int HW_INIT_MILLIS = 100;

	/**
	 * Only wraps the tty path; the port stays closed and no pin is touched until deviceEnable or
	 * deviceOpen runs.
	 */
	public UE966Device(String tty_path){
		mTtyDev = new TtyDevice(tty_path);
	}

	public boolean isEnabled(){
		return mEnabled;
	}

	public boolean isOpened(){
		return mOpened;
	}

	public boolean isReadBlock(){
		return mReadBlock;
	}

    /**
     * Returns true only when this call switched power on; a second call while enabled skips
     * everything and returns false, because ret stays -1.
     */
    public boolean deviceEnable(){
        int ret = -1;
        if(!mEnabled){
        	ret = powerOn();
            // The 300 ms wait runs whether or not powerOn succeeded, before any serial traffic.
            OdmUtil.delayms(RS232_PD_INIT_MILLIS * 30);
            if(ret == 0){
            	mEnabled  = true;
				// checkBaudRate opens and closes the port several times and, on a match, leaves it
				// open at the found rate.
				mBaudRate = checkBaudRate();
            }
        }

		boolean bRet = false;
        if(ret == 0)
        	bRet = true;
        return bRet;
    }

	/**
	 * Only drops the power pins; the tty stays open and mOpened is unchanged, so a caller that
	 * wants the port released calls deviceClose too.
	 */
	public boolean deviceDisable(){
		int ret = -1;
		if(mEnabled){
			ret = powerOff();
			if(ret == 0){
				mEnabled = false;
			}
		}

		boolean bRet = false;
		if(ret == 0)
			bRet = true;
		return bRet;
	}

	/**
	 * Returns the tty descriptor, or whatever ttyOpen gave when it is not positive.
	 */
	public int deviceOpen(int rate, boolean block){
		// Fast path: the same rate and mode on an already open port returns the existing
		// descriptor without touching the line settings.
		if(mBaudRate == rate && mReadBlock == block && isOpened()){
			return mTtyDev.getFd();
		}

		// A change of rate or mode needs a full close and reopen, since ttyInit is only run right
		// after ttyOpen.
		if(isOpened())
			closeIfOpen();

		// The new rate and mode are stored before the open is tried, so a failed open still
		// changes what the no-argument overloads will use next.
		if(mBaudRate != rate){
			mBaudRate = rate;
		}

		if(mReadBlock != block){
			mReadBlock = block;
		}

		int fd = mTtyDev.ttyOpen();
		// Only a positive descriptor counts as success; otherwise mOpened stays false and the
		// port, already closed above, remains closed.
		if(fd > 0){
			// The line is set to 8 data bits, 2 stop bits and no parity at the requested rate.
			mTtyDev.ttyInit(rate, TtyDevice.TTY_CS8, TtyDevice.TTY_STOPB_2, TtyDevice.TTY_PAR_NONE, block);
			mOpened = true;
		}
		return fd;
	}

	public int deviceOpen(boolean block) {
		return deviceOpen(mBaudRate, block);
	}

	public int deviceOpen(int rate) {
		return deviceOpen(rate, mReadBlock);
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
	 * Returns -1 without calling the tty when nothing is open; otherwise returns ttyClose's
	 * result.
	 */
	public int deviceClose(){
		int ret = -1;
		if(mOpened){
			ret = mTtyDev.ttyClose();
			// The flag is cleared even if ttyClose reports an error, so a later deviceOpen will
			// try a fresh open.
			mOpened = false;
		}
		return ret;
	}

	public int deviceRead(byte[] data) {
		return mTtyDev.ttyRead(data);
	}

	public int deviceRead(byte[] data, int timeOut_ms) {
		return mTtyDev.ttyRead(data, timeOut_ms);
	}

	public int deviceRead(byte[] data, int begin, int length) {
		return mTtyDev.ttyRead(data, begin, length);
	}

	/**
	 * Writes the whole array; a null array throws NullPointerException here, before the tty is
	 * reached.
	 */
	public int deviceWrite(byte[] data) {
		return deviceWrite(data, 0, data.length);
	}

	public int deviceWrite(byte[] data, int length) {
		return deviceWrite(data, 0, length);
	}

	public int deviceWrite(byte[] data, int begin, int length){
		return mTtyDev.ttyWrite(data, begin, length);
	}
	
	public int getCurrentBaudRate(){
		return mBaudRate;
	}
	
	/**
	 * Changes only the host side of the line; the scanner's own rate is a separate parameter
	 * written by setBaudRate. Returns true when the reopen gives a positive descriptor.
	 */
	public boolean setSerialRate(int rate){
		closeIfOpen();
		return deviceOpen(rate) > 0;
	}
	
	//return detected baud rate, or -1 if none matched
	public int checkBaudRate() {

		// Candidates are tried in this order; for each one the port is opened at that rate and the
		// scanner's rate parameter is read back, so a match means the scanner both answered and
		// reported that same rate.
		int rates[] = { 38400, 9600, 19200 };
		int validBaudRate = -1;
		int i = 0, j = 0;
		int rate = -1;
		for (i = 0; i < rates.length; i++) {
			// Uses the stored blocking mode and overwrites mBaudRate with each candidate in turn.
			int fd = deviceOpen(rates[i]);
			if(fd > 0){
				// Up to five reads per candidate, each with a 100 ms reply wait plus a 100 ms
				// pause after a miss, so a silent candidate costs about one second and three
				// silent ones about three.
				for (j = 0; j < 5; j++) {
					rate = getBaudRate();
					// Example: with the port at 9600 the scanner replies code 6, convertRate(6) is
					// 9600, and the loop stops with 9600; a failed read gives -1, which maps to -1
					// and never matches.
					if(rates[i] == convertRate(rate)){
						validBaudRate = rates[i];
						break;
					}
					OdmUtil.delayms(100);
				}
				// The port is closed after every probe, including the matching one, and reopened
				// below.
				deviceClose();
			}
			if(validBaudRate > 0){
				break;
			}
		}
		Log.d(TAG, "checkBaudRate, get rate: " + validBaudRate);
		// On failure the port is left closed, and mBaudRate still holds the last candidate tried
		// until deviceEnable overwrites it with -1.
		if(validBaudRate < 0)
			return validBaudRate;

		// Reopens at the found rate so the enabled device is ready for commands; the return value
		// of this open is not checked.
		deviceOpen(validBaudRate);

		return validBaudRate;
	}
	
	/**
	 * Maps the scanner's rate codes 3 to 8 to bits per second, for example 8 to 38400 and 3 to
	 * 1200; any other code, including the -1 failure value, becomes -1.
	 */
	private int convertRate(int rate) {
		switch (rate) {
			case 3:
				return 1200;
			case 4:
				return 2400;
			case 5:
				return 4800;
			case 6:
				return 9600;
			case 7:
				return 19200;
			case 8:
				return 38400;
			default:
				return -1;
		}
	}

	/**
	 * Raises all six lines in this order; only the power enable pin's result is returned, and
	 * failures on the other pins are not reported.
	 */
	private int powerOn(){
		mMiscDevice.setPinHigh(MiscUtil.UE966_PID_AP_1D_PD_EN);
		int ret = mMiscDevice.setPinHigh(MiscUtil.UE966_PID_BP_POWER_EN);
		mMiscDevice.setPinHigh(MiscUtil.UE966_PID_AP_1D_FLASH);
		mMiscDevice.setPinHigh(MiscUtil.UE966_PID_AP_1D_TRIG);
		mMiscDevice.setPinHigh(5);
		mMiscDevice.setPinHigh(MiscUtil.UE966_PID_AP_SW_RTS);
		return ret;
	}

	/**
	 * Mirror of powerOn, lowering the same six lines in the same order; again only the power
	 * enable pin's result is returned.
	 */
	private int powerOff(){
		mMiscDevice.setPinLow(MiscUtil.UE966_PID_AP_1D_PD_EN);
		int ret = mMiscDevice.setPinLow(MiscUtil.UE966_PID_BP_POWER_EN);
		mMiscDevice.setPinLow(MiscUtil.UE966_PID_AP_1D_FLASH);
		mMiscDevice.setPinLow(MiscUtil.UE966_PID_AP_1D_TRIG);
		mMiscDevice.setPinLow(5);
		mMiscDevice.setPinLow(MiscUtil.UE966_PID_AP_SW_RTS);
		return ret;
	}

	/**
	 * Pulls the trigger line low; doHwTriggerUp raises it again, the level powerOn leaves it at.
	 */
	public void doHwTriggerDown(){
		mMiscDevice.setPinLow(MiscUtil.UE966_PID_AP_1D_TRIG);
	}

	public void doHwTriggerUp(){
		mMiscDevice.setPinHigh(MiscUtil.UE966_PID_AP_1D_TRIG);
	}

	/**
	 * Raises pin 5 and the trigger, waits 1 ms, drops pin 5 for 8 ms, raises it, waits 10 ms, then
	 * leaves the trigger low, about 19 ms in total.
	 */
	public void wakeUp(){
		mMiscDevice.setPinHigh(5);
		mMiscDevice.setPinHigh(MiscUtil.UE966_PID_AP_1D_TRIG);

		OdmUtil.delayms(time_tdbt);
		mMiscDevice.setPinLow(5);
		OdmUtil.delayms(wakeup_taldl);
		mMiscDevice.setPinHigh(5);

		OdmUtil.delayms(wakeup_tdlgl);
		// Ends with the trigger held low, the same state doHwTriggerDown sets; raising it is up to
		// the caller.
		mMiscDevice.setPinLow(MiscUtil.UE966_PID_AP_1D_TRIG);
	}

	/** to clean read cache**/
	public void cleanReadCache() {
		int readLen = 0;
		byte[] readBuf = new byte[258];
		// Keeps reading while each read fills the whole 258-byte buffer; a short read, zero or a
		// negative result ends the loop, and the data read is thrown away.
		do{
			readLen = deviceRead(readBuf);
			if(readLen > 0){
				if(DEBUG){
					Log.w(TAG, "skip read cache data, length: " + readLen);
				}
			}
		}while(readLen == readBuf.length);
	}

	/**
	 * Returns the raw reply bytes, or null when the single read returns nothing. Callers pass
	 * their addrLen value in the subCmd position.
	 */
	public byte[] sendRequestCmd(final int opcode, int subCmd, byte[] params, int time_out) {

		// force to skip last read cache data
		cleanReadCache();

		// The second argument to getCmdPacket is always 4 here, whatever the caller passes.
		byte[] write_buff = UE966Util.getCmdPacket(opcode, 4, subCmd, params);

		if(DEBUG) {
			Log.d(TAG, "send cmd " + UE966Util.getOpcodeString(opcode));
		}
		deviceWrite(write_buff);

		// A fixed sleep instead of waiting for data: a reply that comes later than time_out is
		// missed and will be flushed by the next command.
		OdmUtil.delayms(time_out);

		byte[] read_buff = new byte[258];
		// One read of at most 258 bytes; a longer reply is cut, and its tail is flushed by the
		// next command.
		int readLen = deviceRead(read_buff);

		byte[] data = null;
		if(readLen > 0) {
			data = new byte[readLen];
			System.arraycopy(read_buff, 0, data, 0, data.length);
		}
		return data;
	}

	/**
	 * Returns 0 when the reply's opcode is 0xD0, the ACK named in the condition below, and -1 for
	 * no reply, any other opcode or a read error.
	 */
	public int sendNeedAckCmd(final int opcode, int subCmd, byte[] params, int time_out) {

		// force to skip last read cache data
		cleanReadCache();

		byte[] write_buff = UE966Util.getCmdPacket(opcode, 4, subCmd, params);

		if(DEBUG) {
			Log.d(TAG, "send cmd " + UE966Util.getOpcodeString(opcode));
		}
		deviceWrite(write_buff);

		OdmUtil.delayms(time_out);

		// Only six bytes are read; any further bytes stay queued and are removed by cleanReadCache
		// at the start of the next command.
		byte[] read_buff = new byte[6];
		int ret = -1;
		if (deviceRead(read_buff) > 0 && (UE966Util.getPacketOpcode(read_buff) == 0xD0) ) {   // ACK
			ret = 0;
		}
		return ret;
	}
	
	/** Get parameter information
	 * @param params, array of parameter id, length should be 1 or more
	 */
	public byte[] getParam(byte[] params, int time_out) {

		// The reply is checked by getSingleParam for opcode 0xC6, the same opcode setSingleParam
		// sends with.
		final int opcode = 0xC7;
		final int addrLen = 0;

		return sendRequestCmd(opcode, addrLen, params, time_out);
	}

	/**
	 * Uses the default 100 ms reply wait.
	 */
	public byte[] getParam(byte[] params){

		return getParam(params, HW_INIT_MILLIS);
	}

	/** Get parameter information
	 * @param paramId, parameter id
	 */
	public byte[] getParam(int paramId, int time_out) {

		// Only the low byte of the id is sent; for example 0x1AB would be sent as 0xAB.
		final byte[] params = new byte[1];
		params[0] = (byte) (paramId & 0xFF);

		return getParam(params, time_out);
	}

	/** Get parameter information
	 * @param paramId, parameter id
	 */
	public byte[] getParam(int paramId) {

		// Uses the default 100 ms reply wait.
		return getParam(paramId, HW_INIT_MILLIS);
	}

	/** Get single parameter information
	 * @return value of parameter
	 */
	public int getSingleParam(int paramId) {
		// Returns -1 unless the reply is a valid packet with opcode 0xC6 whose byte 5 echoes the
		// requested id.
		final int time_out = HW_INIT_MILLIS;
		byte[] reply = getParam(paramId, time_out);

		int ret = -1;
		if(reply != null && UE966Util.isValidPacket(reply)){
			if(UE966Util.getPacketOpcode(reply) == 0xC6){
				// Both sides are compared as signed bytes; for id 0x9C both are -100, so the echo
				// check holds without masking.
				if(reply[5] == (byte)paramId){
					// Read unsigned, so a stored 0xFF returns 255 rather than -1 and cannot be
					// mistaken for a failure.
					ret = reply[6] & 0xFF;
				}
			}
		}

		return ret;
	}

	/**
	 * For two-byte ids: params needs at least 2 entries, reply bytes 5 and 6 must echo them, and
	 * byte 7 is the value, read as a signed byte.
	 */
	public int getSingleParam(byte[] params){

		final int time_out = HW_INIT_MILLIS;
		byte[] reply = getParam(params, time_out);

		int ret = -1;
		if(reply != null && UE966Util.isValidPacket(reply)){
			if(UE966Util.getPacketOpcode(reply) == 0xC6){
				if(reply[5] == params[0] && reply[6] == params[1]){
					ret = reply[7];
				}
			}
		}

		return ret;
	}
	
	/** Set single parameter, format byte[]{0xFF, param_id, param_value}
	 * @param paramId, parameter id
	 */
	public int setSingleParam(final int paramId, final int singleParamValue) {
		
		// Example: setSingleParam(0x88, 30) sends {0xFF, 0x88, 0x1E} with opcode 0xC6 and returns
		// 0 on ACK, -1 otherwise.
		final int opcode = 0xC6;
		final int addrLen = 0;
		final int time_out = HW_INIT_MILLIS;
		final byte[] params = new byte[3];

		params[0] = (byte)0xFF;
		params[1] = (byte)(paramId & 0xFF);
		// Only the low byte of the value is kept; 256 would be sent as 0.
		params[2] = (byte)(singleParamValue & 0xFF);

		return sendNeedAckCmd(opcode, addrLen, params, time_out);
	}
	
	/** Set single parameter, format byte[]{0xFF, params..., param_value}
	 * @param params
	 */
	public int setSingleParam(final byte[] params, final int singleParamValue){
		final int opcode = 0xC6;
		final int addrLen = 0;
		final int time_out = HW_INIT_MILLIS;
		final byte[] sendParams = new byte[params.length + 2];

		sendParams[0] = (byte) 0xFF;
		if(params.length > 0)
			System.arraycopy(params, 0, sendParams, 1, params.length);
		sendParams[sendParams.length - 1] = (byte)(singleParamValue & 0xFF);

		return sendNeedAckCmd(opcode, addrLen, sendParams, time_out);
	}

	/** Get all the parameter values in the reader*/
	public byte[] getAllParam(){
		
		if(DEBUG)
			Log.d(TAG, "getAllParam");
		
		// Id 0xFE goes through getParam and returns the raw reply; the longer 300 ms wait leaves
		// room for a larger answer.
		final int paramId = 0xFE;
		final int time_out = 300;

		return getParam(paramId, time_out);
	}

	/* 扫描枪提示音设置,包含开启和关闭*/

	/** Parameter setting method:
	 * @param value = 0: system default（without beep）
	 * @param value = 1: low frequency beep twice
	 * @param value = 2: two times of low frequency and short beeps
	 * @param value = 3: high frequency beep twice
	 * @param value = 4: two times of high frequency short beeps
	 */
	public int setBeepCode(final int beepCode){
		if(DEBUG)
			Log.d(TAG, "setBeepCode to: " + beepCode);

		// No range check: any int is sent as its low byte under opcode 0xE6, unlike the
		// id-and-value layout of setSingleParam.
		final int opcode = 0xE6;
		final int addrLen = 0;
		final int time_out = HW_INIT_MILLIS;
		final byte[] params = new byte[1];

		params[0] = (byte) (beepCode & 0xFF);

		return sendNeedAckCmd(opcode, addrLen, params, time_out);
	}

	/** Sends a parameter command: the 0xFF action byte, then parameter 0x38 (beep after good decode) set to 0 (disable) */
	public int disableBeep(){
		if(DEBUG)
			Log.d(TAG, "disableBeep");

		final int opcode = 0xC6;
		final int addrLen = 0;
		final int time_out = HW_INIT_MILLIS;
		final byte[] params = new byte[]{(byte)0xFF, 0x38, 0x00};

		return sendNeedAckCmd(opcode, addrLen, params, time_out);
	}

	/* ----------------------CMD: Scanner setting ----------------------------*/
	
	/** Get POWER MODE setting value:
	 * @return value < 0 : intent failed
	 */
	public int getPowerMode() {
		
		// Returns the stored byte from 0 to 255, or -1 when the read fails.
		final int paramId = 0x80;
		final int ret = getSingleParam(paramId);
		
		if(DEBUG) {
			Log.d(TAG, "getPowerMode ret: " + ret);
		}
		return ret;
	}

	/** Set POWER MODE:
	 * @param powerMode = 0x00 normal
	 * @param powerMode = 0x01 battery
	 */
	public int setPowerMode(final int powerMode){
		if(DEBUG)
			Log.d(TAG, "setPowerMode to: " + powerMode);

		final int paramId = 0x80;

		// Invalid
		if(powerMode != 0x00 && powerMode != 0x01){
			Log.e(TAG, "Invalid powerMode : " + powerMode);
			return -1;
		}

		return setSingleParam(paramId, powerMode);
	}

	/** Get TRIGGER MODE setting value:
	 * @return returns negative value to indicate failure
	 */
	public int getTriggerMode() {

		// Returns -1 on failure, otherwise the stored mode byte from 0 to 255.
		final int paramId = 0x8A;
		final int ret = getSingleParam(paramId);

		if(DEBUG) {
			Log.d(TAG, "getTriggerMode ret: " + ret);
		}
		return ret;
	}

	/** Set TRIGGER MODE:
	 * @param triggerMode:
	 * 		[00] Level 1
	 * 		[02] Level 2
	 * 		[04] Presentation
	 *      [07] Motion detection
	 *      [08] Power down
	 */
	public int setTriggerMode(final int triggerMode){
		if(DEBUG)
			Log.d(TAG, "setTriggerMode to: " + triggerMode);

		final int paramId = 0x8A;

		// Invalid
		if(triggerMode != 0x00 && triggerMode != 0x02 && triggerMode != 0x04 && triggerMode != 0x07 && triggerMode != 0x08){
			Log.e(TAG, "Invalid triggerMode : " + triggerMode);
			return -1;
		}

		return setSingleParam(paramId, triggerMode);
	}

	/** Get BAUD RATE setting value:
	 * @return returns negative value to indicate failure
	 * 		for example:
	 * 			[08]: 38400
	 *          [07]: 19200
	 *          [06]: 9600
	 *          [05]: 4800
	 *          [04]: 2400
	 *          [03]: 1200
	 */
	public int getBaudRate() {

		// Returns the rate code, not bits per second; checkBaudRate turns it into a rate with
		// convertRate.
		final int paramId = 0x9C;
		final int ret = getSingleParam(paramId);

		if(DEBUG) {
			Log.d(TAG, "getBaudRate rate: " + ret);
		}
		return ret;
	}

	/** Set BAUD RATE:
	 * @param rateCode:
	 * 			[08]: 38400
	 *          [07]: 19200
	 *          [06]: 9600
	 *          [05]: 4800
	 *          [04]: 2400
	 *          [03]: 1200
	 */
	public int setBaudRate(final int rateCode){
		if(DEBUG)
			Log.d(TAG, "setBaudRate to: " + rateCode);

		final int paramId = 0x9C;

		// Invalid
		if(rateCode < 0x01 || rateCode > 0x08){
			Log.e(TAG, "Invalid baudRate : " + rateCode);
			return -1;
		}

		return setSingleParam(paramId, rateCode);
	}

	/** get SCANNER TURN ON TIME:
	 * @return returns positive number：time (ms) which scanner working before shutdown
	 */
	public int getLaserOnTime() {

		final int paramId = 0x88;
		int ret = getSingleParam(paramId);
		// The stored byte counts 100 ms steps, so 0xFF reads as 25500 ms; 0 and the -1 failure are
		// returned unscaled.
		if(ret > 0)
			ret *= 100;

		if(DEBUG) {
			Log.d(TAG, "getLaserOnTime ret: " + ret);
		}
		return ret;
	}

	/** Set SCANNER TURN ON TIME value:
	 * Setting step size 100ms, valid value 0x05 ～ 0xFF [FF] = 25500ms
	 * @param timeMillis multiple of 100 ms
	 */
	public int setLaserOnTime(final int timeMillis){
		if(DEBUG)
			Log.d(TAG, "setLaserOnTime to: " + timeMillis + " ms");

		final int paramId = 0x88;

		// Invalid
		if(timeMillis < 500 || timeMillis > 25500 || (timeMillis % 100) != 0){
			Log.e(TAG, "Invalid onTimeMillis : " + timeMillis);
			return -1;
		}
		// Example: 3000 ms becomes 30 steps, sent as 0x1E.
		final int value = timeMillis/100;

		return setSingleParam(paramId, value);
	}

	/** Get AIM DURATION:
	 * @return returns positive number：Aim time (ms)
	 */
	public int getAimDuration() {

		final int paramId = 0xED;
		int ret = getSingleParam(paramId);
		// Steps of 100 ms; a stored 99 reads as 9900 ms, while 0 and -1 pass through unchanged.
		if(ret > 0)
			ret *= 100;

		if(DEBUG) {
			Log.d(TAG, "getAimDuration ret: " + ret);
		}
		return ret;
	}

	/** Set AIM DURATION:
	 * Setting step size 100ms, the effective value is [0x01] *100ms～[0x63]*100ms=9900ms]
	 * @param timeMillis multiple of 100 ms
	 */
	public int setAimDuration(final int timeMillis){
		if(DEBUG)
			Log.d(TAG, "setAimDuration to: " + timeMillis + " ms");

		final int paramId = 0xED;

		// Invalid
		if(timeMillis < 100 || timeMillis > 9900 || (timeMillis % 100) != 0){
			Log.e(TAG, "Invalid aimDuraMillis : " + timeMillis);
			return -1;
		}
		final int value = timeMillis/100;

		return setSingleParam(paramId, value);
	}

	/** Get SAME SYMBOL TIME-OUT
	 * @return returns positive number：Appoint time (ms)
	 */
	public int getSameSymbolTimeOut() {

		final int paramId = 0x89;
		int ret = getSingleParam(paramId);
		// Steps of 100 ms; a stored 0 reads as 0 ms and is not told apart from a disabled setting.
		if(ret > 0)
			ret *= 100;

		if(DEBUG) {
			Log.d(TAG, "getSameSymbolTimeOut ret: " + ret);
		}
		return ret;
	}

	/** Set SAME SYMBOL TIME-OUT:
	 * @param timeMillis multiple of 100 ms
	 * Setting step size 100ms, effective value is 0 ～ 0x63*100=9900
	 */
	public int setSameSymbolTimeOut(final int timeMillis){
		if(DEBUG)
			Log.d(TAG, "setSameSymbolTimeOut to: " + timeMillis + " ms");

		final int paramId = 0x89;

		// Invalid
		if(timeMillis < 0 || timeMillis > 9900 || (timeMillis % 100) != 0){
			Log.e(TAG, "Invalid timeOutMillis : " + timeMillis);
			return -1;
		}
		final int value = timeMillis/100;

		return setSingleParam(paramId, value);
	}

	/* ----------------------CMD: Code setting（formatted data）----------------------------*/

	/** Get DECODE FORMAT setting value:
	 * @return returns negative value to indicate failure
	 */
	public int getDecodeFormat() {

		// Returns -1 on failure, otherwise the stored byte.
		final int paramId = 0xEE;
		final int ret = getSingleParam(paramId);

		if(DEBUG) {
			Log.d(TAG, "getDecodeFormat ret: " + ret);
		}
		return ret;
	}

	/** Set DECODE FORMAT:
	 * @param format:
	 * 	 		0x00: format disabled
	 * 	        0x01: format enabled
	 */
	public int setDecodeFormat(final int format){
		if(DEBUG)
			Log.d(TAG, "setDecodeFormat to: " + format);

		final int paramId = 0xEE;

		// Invalid
		if(format != 0x00 && format != 0x01){
			Log.e(TAG, "Invalid decodeFormat : " + format);
			return -1;
		}

		return setSingleParam(paramId, format);
	}

	/* ----------------------CMD: others ----------------------------*/


	/*
	 *  1. 该命令打开红光
	 *  2. 如果当前处于锁定状态, 则该命令禁用锁定并打开红色的瞄准.
		- 延时时间由参数(Aiming Duration)设置
	 */
	public int aimOn(){
		if(DEBUG)
			Log.d(TAG, "AimOn");

		final int opcode = 0xC5;
		final int addrLen = 0;
		final int time_out = HW_INIT_MILLIS;
		// Sent with no parameter bytes; success means the scanner answered with an ACK within the
		// 100 ms wait.
		int ret = sendNeedAckCmd(opcode, addrLen, null, time_out);
		return ret;
	}

	/* 该命令关闭当前的瞄准. 接下来的瞄准命令将允许再次激活瞄准 */
	public int aimOff(){
		if(DEBUG)
			Log.d(TAG, "AimOff");

		final int opcode = 0xC4;
		final int addrLen = 0;
		final int time_out = HW_INIT_MILLIS;
		// Opcode 0xC4 with no parameters; returns 0 on ACK and -1 otherwise.
		final int ret = sendNeedAckCmd(opcode, addrLen, null, time_out);

		return ret;
	}


	/*
	该命令是用来启动扫描器. 在其他地方被禁用后，必须要发送该命令.
	 */
	public int scanEnable(){
		if(DEBUG)
			Log.d(TAG, "scanEnable");

		final int opcode = 0xE9;
		final int addrLen = 0;
		final int time_out = HW_INIT_MILLIS;
		// Opcode 0xE9 with no parameters; returns 0 on ACK and -1 otherwise.
		final int ret = sendNeedAckCmd(opcode, addrLen, null, time_out);

		return ret;
	}

	/*
	This command is used to stop scanner.
	Decode may then be re-enabled for scanning by
	using the SCAN ENABLE command. The response for this command
	shall be an ACK(0xD0). See description for SCAN
	ENABLE(0xE9) command for more information.
	 */
	public int scanDisable(){
		if(DEBUG)
			Log.d(TAG, "scanDisable");

		final int opcode = 0xEA;
		final int addrLen = 0;
		final int time_out = HW_INIT_MILLIS;
		// Opcode 0xEA with no parameters; returns 0 on ACK and -1 otherwise.
		final int ret = sendNeedAckCmd(opcode, addrLen, null, time_out);

		return ret;
	}

	/*
	开启扫描，进入解码状态
	Decode may be disabled by a STOP DECODE command.
	THE RESPONSE FOR THIS COMMAND SHALL BE AN ACK(0xD0).
	 */
	public int startDecode(){
		if(DEBUG)
			Log.d(TAG, "startDecode");

		final int opcode = 0xE4;
		final int addrLen = 0;
		final int time_out = HW_INIT_MILLIS;
		// Opcode 0xE4 with no parameters; the decoded data that follows is not read here.
		final int ret = sendNeedAckCmd(opcode, addrLen, null, time_out);

		return ret;
	}

	/* 该命令禁止解码过程.
	THE RESPONSE FOR THIS COMMAND SHALL BE AN ACK(0xD0).
	*/
	public int stopDecode(){
		if(DEBUG)
			Log.d(TAG, "stopDecode");

		final int opcode = 0xE5;
		final int addrLen = 0;
		final int time_out = HW_INIT_MILLIS;
		// Opcode 0xE5 with no parameters; returns 0 on ACK and -1 otherwise.
		final int ret = sendNeedAckCmd(opcode, addrLen, null, time_out);

		return ret;
	}

	/**
	 * Writes an ACK packet without flushing input or waiting for a reply; returns 0 only when
	 * every byte of the packet was written.
	 */
	public int sendACK() {
		if(DEBUG)
			Log.d(TAG, "sendACK");

		final int command = 0xD0; 		// ACK
		final int addrLen = 4;
		final int sub_cmd = 0x00;

		byte[] buffer = UE966Util.getCmdPacket(command, addrLen, sub_cmd, null);

		int ret = -1;
		if (deviceWrite(buffer) != buffer.length)
			ret = -1;
		else
			ret = 0;

		return ret;
	}

	/** UE966 initial parameter setting */
	public int deviceInit() {
		if(DEBUG)
			Log.d(TAG, "deviceInit");

		final int opcode = 0xC6;
		final int addrLen = 0;
		final int time_out = HW_INIT_MILLIS;
		final byte[] params = UE966Util.INIT_PARAMS;    // initial write parameters

		// Writes the whole UE966Util.INIT_PARAMS table in one 0xC6 command; a single ACK covers
		// all of it, and any other reply returns -1.
		final int ret = sendNeedAckCmd(opcode, addrLen, params, time_out);

		return ret;
	}
	
	/** get version information
	 * @return format：
	 * Image type: xxxx
	 * Reader Type: xxxxxx
	 * FW_Ver: xxxxx"
	 * CHK: xxxxx
	 */
	public byte[] getRevision(){
		if(DEBUG)
			Log.d(TAG, "getRevision");

		final int opcode = 0xA3;
		final int addrLen = 0;
		final int time_out = HW_INIT_MILLIS;

		// Returns the raw reply, or null; the text fields are split out by
		// UE966Util.parseReplyRevision in the callers below.
		return sendRequestCmd(opcode, addrLen, null, time_out);
	}

	/** Get serial num of scanner
	 * @return data
	 */
	public byte[] getSerialNum(){
		if(DEBUG)
			Log.d(TAG, "getSerialNum");

		final int opcode = 0x80;
		final int addrLen = 0;
		final int time_out = HW_INIT_MILLIS;

		// Two requests are sent in turn under opcode 0x80; the first reply is only logged.
		final byte[] params1 = {0x00, 0x06, 0x20, 0x00, 0x00, (byte)0xFF};
		final byte[] params2 = {0x00, 0x06, 0x02, 0x00, 0x02, 0x16};

		byte[] ret = sendRequestCmd(opcode, addrLen, params1, time_out);
		Log.d(TAG, "getSerialNum ret1: " + OdmUtil.bytesToHexString(ret));
		// Only the second reply is returned, and getScannerSerialNum reads the serial text from
		// it.
		ret = sendRequestCmd(opcode, addrLen, params2, time_out);
		Log.d(TAG, "getSerialNum ret2: " + OdmUtil.bytesToHexString(ret));

		return ret;
	}

	/** Get software version
	 * @return returns null value or length=0 indicates failure
	 */
	public String getSwRevision(){
		String[] msgbox = null;
		byte[] data = null;

		// Each field getter sends its own revision request, so reading all four fields costs four
		// round trips.
		data = getRevision();
		if(data != null)
			msgbox = UE966Util.parseReplyRevision(data);

		String swRevision = null;
		// A field is returned only when the parse gives exactly four entries; otherwise the result
		// is null.
		if(msgbox != null && 4 == msgbox.length)
			swRevision = msgbox[0];

		Log.d(TAG, "getSwRevision: " + swRevision);
		return swRevision;
	}
	
	/** Get board type (second field of the revision reply)
	 * @return returns null value or length=0 indicates failure
	 */
	public String getBoardType(){
		String[] msgbox = null;
		byte[] data = null;

		data = getRevision();
		if(data != null)
			msgbox = UE966Util.parseReplyRevision(data);

		String boardType = null;
		// Index 1 of the same four-entry parse that getSwRevision reads at index 0.
		if(msgbox != null && 4 == msgbox.length)
			boardType = msgbox[1];

		Log.d(TAG, "getBoardType: " + boardType);
		return boardType;
	}

	/** Get scanner id (third field of the revision reply)
	 * @return returns null value or length=0 indicates failure
	 */
	public String getScannerId(){
		String[] msgbox = null;
		byte[] data = null;

		data = getRevision();
		if(data != null)
			msgbox = UE966Util.parseReplyRevision(data);

		String scannerId = null;
		// Index 2 of the four-entry parse; null when the reply is missing or splits differently.
		if(msgbox != null && 4 == msgbox.length)
			scannerId = msgbox[2];

		Log.d(TAG, "getScannerId: " + scannerId);
		return scannerId;
	}
	
	/** Get serial num of scanner (9 bytes starting at index 16 of the reply, as ASCII)
	 * @return returns null value or length=0 indicates failure
	 */
	public String getScannerSerialNum(){
		byte[] data = null;

		data = getSerialNum();

		String serialNum = null;
		// The reply must carry opcode 0x80 when read with its full length, otherwise null is
		// returned.
		if(data != null && UE966Util.getPacketOpcode(data, data.length) == 0x80) {
			// Nine bytes from offset 16 go to hex and back to bytes before the ASCII conversion; a
			// shorter reply makes the helper's result decide whether serialNum stays null.
			String serialNumStrHex = OdmUtil.bytesToHexString(data, 16, 9);
			Log.d(TAG, "getScannerSerialNum serialNumStrHex= " + serialNumStrHex);

			if (serialNumStrHex != null) {
				byte[] serialNumHex = OdmUtil.hexStringToBytes(serialNumStrHex);
				serialNum = OdmUtil.bytesToAscii(serialNumHex);
			}
		}
		Log.d(TAG, "getScannerSerialNum serialNum= " + serialNum);
		return serialNum;
	}
	

	/** Get program checksum (fourth field of the revision reply)
	 * @return returns null value or length=0 indicates failure
	 */
	public String getPgmChksum(){
		String[] msgbox = null;
		byte[] data = null;

		data = getRevision();
		if(data != null)
			msgbox = UE966Util.parseReplyRevision(data);

		String pgmChksum = null;
		// Index 3, the last of the four fields.
		if(msgbox != null && 4 == msgbox.length)
			pgmChksum = msgbox[3];

		Log.d(TAG, "getPgmChksum: " + pgmChksum);
		return pgmChksum;
	}

	

	/*--------------------------UE966 1D codes setting-----------------------*/



	
	/**UPC-A set*/
	 
	//bDecodeUpca
	public boolean isUPCAEnable(){		
		// Every is*Enable method below reads one parameter through getSingleParam and every
		// set*Enable or Disable method writes 1 or 0 to the same id through setSingleParam.
		final int paramId = 0x01;
		final int ret = getSingleParam(paramId);
		
		if(DEBUG) {
			Log.d(TAG, "UPC_A ret: " + ret);
		}
		// Only a stored 1 counts as enabled; a failed read (-1) and any other value both give
		// false, so false does not prove the symbology is off.
		return (ret == 1) ? true : false;
	}
	
	/**
	 * Returns 0 when the scanner ACKs the write and -1 otherwise.
	 */
	public int setUPCAEnable(){
		if(DEBUG)
			Log.d(TAG, "set UPC_A enable ");
		
		final int paramId = 0x01;		
		return setSingleParam(paramId, 0x01);
	}
	
	public int setUPCADisable(){
		if(DEBUG)
			Log.d(TAG, "set UPC_A disable ");
		
		final int paramId = 0x01;		
		return setSingleParam(paramId, 0x00);
	}
	
	/** UPC E0 setting**/
	
	public boolean isUPCEEnable(){		
		// Same pattern with parameter id 0x02.
		final int paramId = 0x02;
		final int ret = getSingleParam(paramId);
		
		if(DEBUG) {
			Log.d(TAG, "UPC_E ret: " + ret);
		}
		return (ret == 1) ? true : false;
	}
	
	public int setUPCEEnable(){
		if(DEBUG)
			Log.d(TAG, "set UPC_E enable ");
		
		final int paramId = 0x02;
		return setSingleParam(paramId, 0x01);
	}
	
	public int setUPCEDisable(){
		if(DEBUG)
			Log.d(TAG, "set UPC_E disable ");
		
		final int paramId = 0x02;
		return setSingleParam(paramId, 0x00);
	}
	
	/** UPC E1 setting**/
	
	public boolean isUPCE1Enable(){
		// Same pattern with parameter id 0x0C.
		final int paramId = 0x0C;
		final int ret = getSingleParam(paramId);
		
		if(DEBUG) {
			Log.d(TAG, "UPC_E1 ret: " + ret);
		}
		return (ret == 1) ? true : false;
	}
	
	public int setUPCE1Enable(){
		if(DEBUG)
			Log.d(TAG, "set UPC_E1 enable ");
		
		final int paramId = 0x0C;
		return setSingleParam(paramId, 0x01);
	}
	
	public int setUPCE1Disable(){
		if(DEBUG)
			Log.d(TAG, "set UPC_E1 disable ");
		
		final int paramId = 0x0C;
		return setSingleParam(paramId, 0x00);
	}
	
	/** EAN 13 setting
	 *Offset 03H, bDecodeEan13
	 */
	
	public boolean isEAN13Enable(){
		// Same pattern with parameter id 0x03.
		final int paramId = 0x03;
		final int ret = getSingleParam(paramId);
		
		if(DEBUG) {
			Log.d(TAG, "EAN_13 ret: " + ret);
		}
		return (ret == 1) ? true : false;
	}
	
	public int setEAN13Enable(){
		if(DEBUG)
			Log.d(TAG, "set EAN_13 enable ");
		
		final int paramId = 0x03;
		return setSingleParam(paramId, 0x01);
	}
	
	public int setEAN13Disable(){
		if(DEBUG)
			Log.d(TAG, "set EAN_13 disable ");
		
		final int paramId = 0x03;
		return setSingleParam(paramId, 0x00);
	}
	
	/** EAN 8 setting**/
	
	public boolean isEAN8Enable(){
		// Same pattern with parameter id 0x04.
		final int paramId = 0x04;
		final int ret = getSingleParam(paramId);
		
		if(DEBUG) {
			Log.d(TAG, "EAN_8 ret: " + ret);
		}
		return (ret == 1) ? true : false;
	}
	
	public int setEAN8Enable(){
		if(DEBUG)
			Log.d(TAG, "set EAN_8 enable ");
		
		final int paramId = 0x04;
		return setSingleParam(paramId, 0x01);
	}
	
	public int setEAN8Disable(){
		if(DEBUG)
			Log.d(TAG, "set EAN_8 disable ");
		
		final int paramId = 0x04;
		return setSingleParam(paramId, 0x00);
	}
	
	/** Code 39 Enable**/
	
	public boolean isCode39Enable(){
		// Id 0 is sent as byte 0x00 and must be echoed as 0 in reply byte 5.
		final int paramId = 0x00;
		final int ret = getSingleParam(paramId);
		
		if(DEBUG) {
			Log.d(TAG, "Code39 ret: " + ret);
		}
		return (ret == 1) ? true : false;
	}
	
	public int setCode39Enable(){
		if(DEBUG)
			Log.d(TAG, "set Code39 enable ");
		
		final int paramId = 0x00;
		return setSingleParam(paramId, 0x01);
	}
	
	public int setCode39Disable(){
		if(DEBUG)
			Log.d(TAG, "set Code39 disable ");
		
		final int paramId = 0x00;
		return setSingleParam(paramId, 0x00);
	}
	
	/** Interleaved 2 of 5**/
	
	public boolean isInterleaved2of5Enable(){
		// Same pattern with parameter id 0x06.
		final int paramId = 0x06;
		final int ret = getSingleParam(paramId);
		
		if(DEBUG) {
			Log.d(TAG, "Interleaved 2 of 5 ret: " + ret);
		}
		return (ret == 1) ? true : false;
	}
	
	public int setInterleaved2of5Enable(){
		if(DEBUG)
			Log.d(TAG, "set Interleaved 2 of 5 enable ");
		
		final int paramId = 0x06;
		return setSingleParam(paramId, 0x01);
	}
	
	public int setInterleaved2of5Disable(){
		if(DEBUG)
			Log.d(TAG, "set Interleaved 2 of 5 disable ");
		
		final int paramId = 0x06;
		return setSingleParam(paramId, 0x00);
	}
	
	/** Discrete 2 of 5**/
	
	public boolean isDiscrete2of5Enable(){
		// Same pattern with parameter id 0x05.
		final int paramId = 0x05;
		final int ret = getSingleParam(paramId);
		
		if(DEBUG) {
			Log.d(TAG, "Discrete 2 of 5 ret: " + ret);
		}
		return (ret == 1) ? true : false;
	}
	
	public int setDiscrete2of5Enable(){
		if(DEBUG)
			Log.d(TAG, "set Discrete 2 of 5 enable ");
		
		final int paramId = 0x05;
		return setSingleParam(paramId, 0x01);
	}
	
	public int setDiscrete2of5Disable(){
		if(DEBUG)
			Log.d(TAG, "set Discrete 2 of 5 disable ");
		
		final int paramId = 0x05;
		return setSingleParam(paramId, 0x00);
	}
	
	/** Codabar**/
	
	public boolean isCodabarEnable(){
		// Same pattern with parameter id 0x07.
		final int paramId = 0x07;
		final int ret = getSingleParam(paramId);
		
		if(DEBUG) {
			Log.d(TAG, "Codabar ret: " + ret);
		}
		return (ret == 1) ? true : false;
	}
	
	public int setCodabarEnable(){
		if(DEBUG)
			Log.d(TAG, "set Codabar enable ");
		
		final int paramId = 0x07;
		return setSingleParam(paramId, 0x01);
	}
	
	public int setCodabarDisable(){
		if(DEBUG)
			Log.d(TAG, "set Codabar disable ");
		
		final int paramId = 0x07;
		return setSingleParam(paramId, 0x00);
	}
	
	/** code 128**/
	
	public boolean isCode128Enable(){
		// Same pattern with parameter id 0x08.
		final int paramId = 0x08;
		final int ret = getSingleParam(paramId);
		
		if(DEBUG) {
			Log.d(TAG, "Code128 ret: " + ret);
		}
		return (ret == 1) ? true : false;
	}
	
	public int setCode128Enable(){
		if(DEBUG)
			Log.d(TAG, "set Code128 enable ");
		
		final int paramId = 0x08;
		return setSingleParam(paramId, 0x01);
	}
	
	public int setCode128Disable(){
		if(DEBUG)
			Log.d(TAG, "set Code128 disable ");
		
		final int paramId = 0x08;
		return setSingleParam(paramId, 0x00);
	}
	
	/** UCC EAN 128**/
	
	public boolean isUCCEAN128Enable(){
		// Same pattern with parameter id 0x0E.
		final int paramId = 0x0E;
		final int ret = getSingleParam(paramId);
		
		if(DEBUG) {
			Log.d(TAG, "UCC/EAN-128 ret: " + ret);
		}
		return (ret == 1) ? true : false;
	}
	
	public int setUCCEAN128Enable(){
		if(DEBUG)
			Log.d(TAG, "set UCC/EAN-128 enable ");
		
		final int paramId = 0x0E;
		return setSingleParam(paramId, 0x01);
	}
	
	public int setUCCEAN128Disable(){
		if(DEBUG)
			Log.d(TAG, "set UCC/EAN-128 disable ");
		
		final int paramId = 0x0E;
		return setSingleParam(paramId, 0x00);
	}
	
	/** ISBT 128**/
	
	public boolean isISBT128Enable(){
		// Same pattern with parameter id 0x54.
		final int paramId = 0x54;
		final int ret = getSingleParam(paramId);
		
		if(DEBUG) {
			Log.d(TAG, "ISBT 128 ret: " + ret);
		}
		return (ret == 1) ? true : false;
	}
	
	public int setISBT128Enable(){
		if(DEBUG)
			Log.d(TAG, "set ISBT 128 enable ");
		
		final int paramId = 0x54;
		return setSingleParam(paramId, 0x01);
	}
	
	public int setISBT128Disable(){
		if(DEBUG)
			Log.d(TAG, "set ISBT 128 disable ");
		
		final int paramId = 0x54;
		return setSingleParam(paramId, 0x00);
	}
	
	/** Code 93**/
	
	public boolean isCode93Enable(){
		// Same pattern with parameter id 0x09.
		final int paramId = 0x09;
		final int ret = getSingleParam(paramId);
		
		if(DEBUG) {
			Log.d(TAG, "Code 93 ret: " + ret);
		}
		return (ret == 1) ? true : false;
	}
	
	public int setCode93Enable(){
		if(DEBUG)
			Log.d(TAG, "set Code 93 enable ");
		
		final int paramId = 0x09;
		return setSingleParam(paramId, 0x01);
	}
	
	public int setCode93Disable(){
		if(DEBUG)
			Log.d(TAG, "set Code 93 disable ");
		
		final int paramId = 0x09;
		return setSingleParam(paramId, 0x00);
	}
	
	/** Code 11**/
	
	public boolean isCode11Enable(){
		// Same pattern with parameter id 0x0A.
		final int paramId = 0x0A;
		final int ret = getSingleParam(paramId);
		
		if(DEBUG) {
			Log.d(TAG, "Code 11 ret: " + ret);
		}
		return (ret == 1) ? true : false;
	}
	
	public int setCode11Enable(){
		if(DEBUG)
			Log.d(TAG, "set Code 11 enable ");
		
		final int paramId = 0x0A;
		return setSingleParam(paramId, 0x01);
	}
	
	public int setCode11Disable(){
		if(DEBUG)
			Log.d(TAG, "set Code 11 disable ");
		
		final int paramId = 0x0A;
		return setSingleParam(paramId, 0x00);
	}
	
	/** MSI**/
	
	public boolean isMSIEnable(){
		// Same pattern with parameter id 0x0B.
		final int paramId = 0x0B;
		final int ret = getSingleParam(paramId);
		
		if(DEBUG) {
			Log.d(TAG, "MSI ret: " + ret);
		}
		return (ret == 1) ? true : false;
	}
	
	public int setMSIEnable(){
		if(DEBUG)
			Log.d(TAG, "set MSI enable ");
		
		final int paramId = 0x0B;
		return setSingleParam(paramId, 0x01);
	}
	
	public int setMSIDisable(){
		if(DEBUG)
			Log.d(TAG, "set MSI disable ");
		
		final int paramId = 0x0B;
		return setSingleParam(paramId, 0x00);
	}
	
	/** Chinese 2 of 5**/
	
	public boolean isChinese2of5Enable(){
		// The id comes from UE966Util; only its low byte is sent and compared, as with the literal
		// ids above.
		final int paramId = UE966Util.CHINESE_2_OF_5;
		final int ret = getSingleParam(paramId);
		
		if(DEBUG) {
			Log.d(TAG, "Chinese 2 of 5 ret: " + ret);
		}
		return (ret == 1) ? true : false;
	}
	
	public int setChinese2of5Enable(){
		if(DEBUG)
			Log.d(TAG, "set Chinese 2 of 5 enable ");
		
		final int paramId = UE966Util.CHINESE_2_OF_5;
		return setSingleParam(paramId, 0x01);
	}
	
	public int setChinese2of5Disable(){
		if(DEBUG)
			Log.d(TAG, "set Chinese 2 of 5 disable ");
		
		final int paramId = UE966Util.CHINESE_2_OF_5;
		return setSingleParam(paramId, 0x00);
	}
	
	/** GS1 DATABAR**/
	
	public boolean isGS1DataBarEnable() {
		// Id from UE966Util, read and written through the same single-byte parameter path.
		final int paramId = UE966Util.GS1_DATABAR;
		final int ret = getSingleParam(paramId);
		
		if(DEBUG) {
			Log.d(TAG, "GS1 DataBar ret: " + ret);
		}
		return (ret == 1) ? true : false;
	}
	
	public int setGS1DataBarEnable(){
		if(DEBUG)
			Log.d(TAG, "set GS1 DataBar enable ");
		
		final int paramId = UE966Util.GS1_DATABAR;
		return setSingleParam(paramId, 0x01);
	}
	
	public int setGS1DataBarDisable(){
		if(DEBUG)
			Log.d(TAG, "set GS1 DataBar disable ");
		
		final int paramId = UE966Util.GS1_DATABAR;
		return setSingleParam(paramId, 0x00);
	}
	

	/** GS1 DataBar Limited*/ 
	public boolean isGS1DataBarLimitedEnable(){
        // Id from UE966Util; a failed read returns false, as for the other symbologies.
        final int paramId = UE966Util.GS1_DATABAR_LIMITED;

        final int ret = getSingleParam(paramId);
        if(DEBUG) {
            Log.d(TAG, "GS1 DataBar Limited ret: " + ret);
        }
        return (ret == 1) ? true : false;
    }

    public int setGS1DataBarLimitedEnable(){
        if(DEBUG)
            Log.d(TAG, "set GS1 DataBar Limited enable ");

        final int paramId = UE966Util.GS1_DATABAR_LIMITED;
        return setSingleParam(paramId, 0x01);
    }

	public int setGS1DataBarLimitedDisable(){
        if(DEBUG)
            Log.d(TAG, "set GS1 DataBar Limited disable ");

        final int paramId = UE966Util.GS1_DATABAR_LIMITED;
        return setSingleParam(paramId, 0x00);
    }

	/** GS1 DataBar Expanded**/
	public boolean isGS1DataBarExpandedEnable(){
        // Id from UE966Util; the setters below write 1 or 0 and return the ACK result.
        final int paramId = UE966Util.GS1_DATABAR_EXPANDED;

        final int ret = getSingleParam(paramId);
        if(DEBUG) {
            Log.d(TAG, "GS1 DataBar Expanded ret: " + ret);
        }
        return (ret == 1) ? true : false;
    }

	public int setGS1DataBarExpandedEnable(){
        if(DEBUG)
            Log.d(TAG, "set GS1 DataBar Expanded enable ");

        final int paramId = UE966Util.GS1_DATABAR_EXPANDED;
        return setSingleParam(paramId, 0x01);
    }

	public int setGS1DataBarExpandedDisable(){
        if(DEBUG)
            Log.d(TAG, "set GS1 DataBar Expanded disable ");

        final int paramId = UE966Util.GS1_DATABAR_EXPANDED;
        return setSingleParam(paramId, 0x00);
    }
	
	
	
}
