/*
 * Drives a serial device node through native methods from the ttyjni library, keeping the open
 * file descriptor and the last line settings in instance fields. Callers construct it with a
 * device path, call ttyOpen, then ttyInit or ttyUsbInit, then ttyRead and ttyWrite, and finally
 * ttyClose. Every ttyInit overload fills in defaults and ends in the seven-argument version, which
 * validates its arguments before calling native code. Reads pass the blocking flag that the last
 * init call stored.
 */
package com.cydaza.tty;

import android.util.Log;

public class TtyDevice {
	/* flag definitions (for open(2))
     * Access modes (man 2 open) */
    public static final int O_RDONLY            = 0x00000000;    // open for reading only
    public static final int O_WRONLY            = 0x00000001;    // open for writing only
    public static final int O_RDWR              = 0x00000002;    // open for reading and writing

    /**
     * These bits are combined with one access mode by bitwise OR, e.g. O_RDWR | O_NONBLOCK gives
     * 0x802, and the result goes to ttyOpen(int) unchanged.
     */
    public static final int O_NOCTTY            = 0x00000100;    // don't assign a ctty
    public static final int O_APPEND            = 0x00000400;    // append (writes guaranteed at the end)
    public static final int O_NONBLOCK          = 0x00000800;    // non-blocking mode

    /**
     * The shorter ttyInit overloads use these defaults: 8 data bits, 1 stop bit, DEF_PARITY equal
     * to TTY_PAR_NONE, and the non-blocking read pair.
     */
    public static final boolean DEF_READ_BLOCK = false;
    public static final int DEF_STOPBITS = 1;
    public static final int DEF_DATABITS = 8;
    public static final int DEF_PARITY = 0;
    public static final int DEF_OPEN_STATUS = O_RDWR;

    /**
     * These VMIN/VTIME pairs go to native init; because ttyInit sets mReadBlock only when both
     * values are above zero, the BLOCK pair (1, 10) gives true and the NOBLOCK pair (0, 0) gives
     * false.
     */
    public static final int BLOCK_VMIN  = 1;
    public static final int BLOCK_VTIME = 10;
    public static final int NOBLOCK_VMIN = 0;
    public static final int NOBLOCK_VTIME = 0;

    /**
     * ttyInit accepts only these three parity codes and returns -1 for any other value.
     */
    public static final int TTY_PAR_NONE = 0;
    public static final int TTY_PAR_EVEN = 1;
    public static final int TTY_PAR_ODD = 2;

    public static final int TTY_STOPB_1 = 1;
    public static final int TTY_STOPB_2 = 2;

    /**
     * Data bits are plain counts from 5 to 8; the ttyInit switch rejects anything else with -1.
     */
    public static final int TTY_CS5 = 5;
    public static final int TTY_CS6 = 6;
    public static final int TTY_CS7 = 7;
    public static final int TTY_CS8 = 8;

    /**
     * Baud rates are plain integers, and ttyInit rejects only negative values, so it does not
     * require any of these constants.
     */
    public static final int TTY_B0 = 0;
    public static final int TTY_B1200 = 1200;
    public static final int TTY_B2400 = 2400;
    public static final int TTY_B4800 = 4800;
    public static final int TTY_B9600 = 9600;
    public static final int TTY_B19200 = 19200;
    public static final int TTY_B38400 = 38400;
    public static final int TTY_B57600 = 57600;
    public static final int TTY_B115200 = 115200;
    public static final int TTY_B230400 = 230400;
    public static final int TTY_B460800 = 460800;
    public static final int TTY_B921600 = 921600;

    private static final String TAG = "TtyDevice";

    private String mDevName = null;
    private int mSpeed = 0;
    /**
     * The value -1 means not open; every open check tests mFd > 0, so a descriptor of 0 also
     * counts as closed.
     */
    private int mFd = -1;
    /**
     * Set by ttyInit or ttyUsbInit and passed to every native read call.
     */
    private boolean mReadBlock = false;
    private boolean mRtsCts = false;

    public TtyDevice(String devName)
    {
        mDevName = devName;
    }

    public String getName()
    {
        return mDevName;
    }

    public int getFd()
    {
        return mFd;
    }

    public int getSpeed()
    {
        return mSpeed;
    }

    public boolean isOpened()
    {
        // Uses the same mFd > 0 test as ttyOpen and ttyClose, so all three agree on what counts as
        // open.
        if(mFd > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isReadBlock()
    {
        return mReadBlock;
    }

    public boolean isRtsCtsEn()
    {
    	return mRtsCts;
    }

    /**
     *Ttydev open, status default
     */
    public int ttyOpen()
    {
        return ttyOpen(DEF_OPEN_STATUS);
    }

    /**
     *Ttydev open
     *@param open_status flags
     */
    public int ttyOpen(int open_status)
    {
        // If the device is already open, this returns the existing descriptor without reopening
        // it; with a null or empty name it returns mFd unchanged, which is -1 if the device was
        // never opened.
        if(mFd > 0 || mDevName == null || mDevName.length() <= 0) {
            return mFd;
        }

        // The native result is stored as is, so a value of 0 or less leaves isOpened false and a
        // later call tries again.
        mFd = nativeTtyOpen(mDevName, open_status);
        return mFd;
    }

    /**
     *Ttydev close
     */
    public int ttyClose()
    {
        // The descriptor is reset to -1 whatever the native close returns, so the object can be
        // reopened; the method returns -1 when nothing was open.
        if(mFd > 0) {
            int ret = nativeTtyClose(mFd);
            mFd = -1;
            return ret;
        }
        return -1;
    }

    /**
     * Tty init
     * @param baudrate
     * @return native init result, or -1 on invalid arguments
     */
    public int ttyInit(int baudrate)
    {
        return ttyInit(baudrate, DEF_DATABITS, DEF_STOPBITS, DEF_PARITY, DEF_READ_BLOCK);
    }

    public int ttyInit(int baudrate, boolean b)
    {
        // The boolean picks the blocking VMIN/VTIME pair when true and the non-blocking pair when
        // false.
        if(b)
            return ttyInit(baudrate, DEF_DATABITS, DEF_STOPBITS, DEF_PARITY, BLOCK_VMIN, BLOCK_VTIME);
        return ttyInit(baudrate, DEF_DATABITS, DEF_STOPBITS, DEF_PARITY, NOBLOCK_VMIN, NOBLOCK_VTIME);
    }
    /**
     * Tty init
     * @param baudrate, dataBits, stopBits, parity
     * @return native init result, or -1 on invalid arguments
     */
    public int ttyInit(int baudrate, int dataBits, int stopBits, int parity)
    {
        return ttyInit(baudrate, dataBits, stopBits, parity, DEF_READ_BLOCK);

    }

    public int ttyInit(int baudrate, int dataBits, int stopBits, int parity, boolean b)
    {
        if(b)
            return ttyInit(baudrate, dataBits, stopBits, parity, BLOCK_VMIN, BLOCK_VTIME);
        return ttyInit(baudrate, dataBits, stopBits, parity, NOBLOCK_VMIN, NOBLOCK_VTIME);
    }

    public int ttyInit(int baudrate, int dataBits, int stopBits, int parity, boolean b, boolean rtsCts)
    {
    	if(b)
            return ttyInit(baudrate, dataBits, stopBits, parity, BLOCK_VMIN, BLOCK_VTIME, rtsCts);
        return ttyInit(baudrate, dataBits, stopBits, parity, NOBLOCK_VMIN, NOBLOCK_VTIME, rtsCts);
    }
    
    /**
     * Tty init
     * @param baudrate, dataBits, stopBits, parity, vmin, vtime
     * @return native init result, or -1 on invalid arguments
     */
    public int ttyInit(int baudrate, int dataBits, int stopBits, int parity, int vmin, int vtime)
    {
        // This reuses the stored mRtsCts flag, which stays false until an overload that takes
        // rtsCts sets it.
        return ttyInit(baudrate, dataBits, stopBits, parity, vmin, vtime, mRtsCts);
    }

    /**
     * Tty init
     * @param baudrate, dataBits, stopBits, parity, vmin, vtime, rtsCts
     * @return native init result, or -1 on invalid arguments
     */
    public int ttyInit(int baudrate, int dataBits, int stopBits, int parity, int vmin, int vtime, boolean rtsCts)
    {
        // All validation happens before any field is written, so a -1 return leaves the previous
        // speed, flow-control and blocking state in place.
        if(baudrate < 0 || vmin < 0 || vtime < 0) {
            return -1;
        }
        switch(dataBits) {
            case TTY_CS5:
            case TTY_CS6:
            case TTY_CS7:
            case TTY_CS8:
                break;
            default:
                return -1;
        }

        switch(stopBits) {
            case TTY_STOPB_1:
            case TTY_STOPB_2:
                break;
            default:
                return -1;
        }

        switch(parity) {
            case TTY_PAR_EVEN:
            case TTY_PAR_ODD:
            case TTY_PAR_NONE:
                break;
            default:
                return -1;
        }

        // These fields are stored before the native call, so they hold the requested values
        // whatever nativeTtyInit returns; mFd is passed without an open check.
        mSpeed = baudrate;
        mRtsCts = rtsCts;

        // Both values must be positive: vmin=1, vtime=10 gives true, but vmin=1, vtime=0 gives
        // false.
        if(vmin > 0 && vtime > 0)
            mReadBlock = true;
        else
            mReadBlock = false;
        
    	return nativeTtyInit(mFd, baudrate, dataBits, stopBits, parity, vmin, vtime, rtsCts);
    }

    public int ttyUsbInit(boolean b)
    {
        // Here mReadBlock comes straight from b, and only a fixed VMIN/VTIME pair is sent; baud
        // rate, framing and flow control are not passed.
        mReadBlock = b;
        if(b)
            return nativeTtyUsbInit(mFd, BLOCK_VMIN, BLOCK_VTIME);
        else
            return nativeTtyUsbInit(mFd, NOBLOCK_VMIN, NOBLOCK_VTIME);
    }

    public int ttyRead(byte[] readBuf, int offset, int count)
    {
        // Offset and count go to native code without Java-side bounds checks.
        return nativeTtyRead(mFd, mReadBlock, readBuf, offset, count);
    }

    public int ttyRead(byte[] readBuf, int count)
    {
        return nativeTtyRead(mFd, mReadBlock, readBuf, 0, count);
    }

    public int ttyRead(byte[] readBuf)
    {
        // Reading readBuf.length throws NullPointerException for a null buffer before native code
        // is reached.
        return nativeTtyRead(mFd, mReadBlock, readBuf, 0, readBuf.length);
    }

    public int ttyWrite(byte[] writeBuf)
    {
        // Sends the whole array from offset 0; a null array throws NullPointerException here.
        return nativeTtyWrite(mFd, writeBuf, 0, writeBuf.length);
    }

    public int ttyWrite(byte[] writeBuf, int count)
    {
         return nativeTtyWrite(mFd, writeBuf, 0, count);
    }

    public int ttyWrite(byte[] writeBuf, int offset, int count)
    {
         return nativeTtyWrite(mFd, writeBuf, offset, count);
    }

    native private static int nativeTtyOpen(String devName, int open_status);
    native private static int nativeTtyClose(int Fd);
    native private static int nativeTtyInit(int Fd, int baudRate, int dataBits, int stopBits, int parity, int vMIN, int vTIME, boolean rtsCts);

    native private static int nativeTtyUsbInit(int Fd, int vMIN, int vTIME);
    native private static int nativeTtyRead(int Fd, boolean isBlock, byte[] readBuf, int offset, int count);
    native private static int nativeTtyWrite(int Fd, byte[] writeBuf, int offset, int count);
    static {
        // The library loads once, when the class is initialized; a failed load is only logged, so
        // the class still loads and each later native call throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("ttyjni");
        } catch (UnsatisfiedLinkError ule) {
            final String errorMsg = "WARNING: Could not load libttyjni.so";
            Log.e(TAG, errorMsg);
        }
    }
}
