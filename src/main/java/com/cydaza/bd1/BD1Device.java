/*
 * Controls a module's power through one output pin and reads its on/off state from another pin,
 * both through MiscDevice. isEnabled refreshes a cached flag from the state pin. deviceEnable and
 * deviceDisable drive the power pin only when the cached flag says a change is needed, and
 * broadcast BD_CHANGE_ACTION when the pin call succeeds.
 */
package com.cydaza.bd1;

import android.content.Context;
import android.content.Intent;

import com.cydaza.misc.MiscDevice;
import com.cydaza.misc.MiscUtil;

public class BD1Device {
	
	private static final String TAG = "";
	private static final boolean DEBUG = true;
	private static final String BD_CHANGE_ACTION = "";
	
	private boolean mEnabled = false;
	
	private int mFd = -1;
	private MiscDevice mMiscDevice = new MiscDevice(MiscUtil.BD1_MISC_DEV, MiscUtil.BD1_MISC_IO);
	public BD1Device(){
		
	}

	


	public boolean isEnabled(){
		int status;
		status = getDeviceState();
		// Only readings of 0 and 1 update the cache; any other pin value leaves the last known
		// state in place.
		if(status == 0){
			mEnabled = false;
		}else if(status == 1){
			mEnabled = true;
		}
		return mEnabled;
	}
	
	public boolean deviceEnable(Context context){
		// 打开BD模块电源
		int ret = -1;
		// When already enabled, ret stays -1, so the call returns false without touching the pin.
		if (!mEnabled) {
			ret = powerOn();
			if(ret == 0){
				mEnabled = true;
				context.sendBroadcast(new Intent(BD_CHANGE_ACTION)); 
			}
		}
		
		return ret == 0 ? true : false;
	}
	
	public boolean deviceDisable(Context context){
		// 关闭BD模块电源
		int ret = -1;
		if (mEnabled) {
			ret = powerOff();
			if(ret == 0){
				mEnabled = false;
				context.sendBroadcast(new Intent(BD_CHANGE_ACTION)); 
			}
		}
		return ret == 0 ? true : false;
	}
	
	
	// 电源引脚
	private int powerOn(){
		return mMiscDevice.setPinHigh(MiscUtil.BD1_PID_POWER); 
	}
	
	private int powerOff(){
		return mMiscDevice.setPinLow(MiscUtil.BD1_PID_POWER); 
	}
	
	// 状态引脚
	private int getDeviceState(){
		return mMiscDevice.getPinState(MiscUtil.BD1_PID_GET_STATE);
	}
	
}
