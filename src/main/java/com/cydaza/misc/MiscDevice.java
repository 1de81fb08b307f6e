/*
 * Wraps a device node path and an IO number, and passes pin reads and writes to a native library
 * that is loaded once when the class initializes. The instance methods forward the stored path and
 * IO number to the static methods. The static methods return -1 without calling native code if the
 * path is null or empty or any number is negative.
 */
package com.cydaza.misc;

import android.util.Log;

public class MiscDevice {

	private static final String TAG = "MiscDevice";	
	
	private String mDevName = null;
	private int mMiscIo = -1;
	
	static {
        // A load failure is only logged, so the class still initializes; each native call then
        // throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("miscjni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "WARNING: Could not load libmiscjni.so");
        }        			
	}
	
	public MiscDevice(String devName, int miscIo) 
	{
		mDevName = devName;
		mMiscIo = miscIo;			
	}
	
	public String getName() 
	{
		return mDevName;
	}
	
	public int getMiscIo() 
	{
		return mMiscIo;
	}
	
	public int getPinState(int pin)
	{		
		return getPinState(mDevName, mMiscIo, pin);
	}	
	
	public int setPinState(int pin, int state) 
	{
		return setPinState(mDevName, mMiscIo, pin, state);
	}
	
	public int setPinHigh(int pin) 
	{
		return setPinState(mDevName, mMiscIo, pin, MiscUtil.IO_STATE_HIGH);
	}
	
	public int setPinLow(int pin) 
	{
		return setPinState(mDevName, mMiscIo, pin, MiscUtil.IO_STATE_LOW);
	}
	
	public static int getPinState(String devName, int miscIo, int pin) 
	{
		if(devName == null || devName.length() == 0 || miscIo < 0 || pin < 0)
			return -1;		
		
		return nativeGetPinState(devName, miscIo, pin);
	}
	
	public static int setPinState(String devName, int miscIo, int pin, int state) 
	{
		// A negative state is rejected as well, so IO_STATE_UNKNOW can never be written through
		// this path.
		if(devName == null || devName.length() == 0 || miscIo < 0 || pin < 0 || state < 0)
			return -1;		
		
		return nativeSetPinState(devName, miscIo, pin, state);
	}
	
    private static native int nativeSetPinState(String devName, int miscIo, int pin, int state);
    private static native int nativeGetPinState(String devName, int miscIo, int pin);	
}
