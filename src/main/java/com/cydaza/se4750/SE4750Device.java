/*
 * Drives a barcode scan engine through BarCodeReader. open first checks that a sysfs file's first
 * line reads "se4750", then opens the reader and registers this object as its decode callback.
 * startDecode requests an asynchronous decode, and the result arrives in onDecodeComplete, which
 * turns the bytes into a string in the chosen charset and keeps it until readBarcode takes it. The
 * mScanEnable, state and mIsDecoding fields gate the calls, so open must succeed before decoding
 * or parameter calls. Serial and model numbers come straight from sysfs files.
 */
package com.cydaza.se4750;

import android.util.Log;

import com.motorolasolutions.adc.decoder.BarCodeReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class SE4750Device implements BarCodeReader.DecodeCallback{

    private static final String TAG = "SE4750Device";
    private static final boolean DEBUG = true;
    public static final int CODING_FORMAT_UNICODE = 0;
    public static final int CODING_FORMAT_GBK = 1;

    /**
     * open compares the first line of this file with "se4750" before it touches the reader.
     */
    public static final String SE4750_EXIST 	    = "/sys/devices/virtual/misc/moto_sdl/2d_exist_type";
    private static final String MODEL_NUMBER_PATH   = "/sys/devices/virtual/misc/moto_sdl/model_number";
    private static final String SERIAL_NUMBER_PATH  = "/sys/devices/virtual/misc/moto_sdl/serial_number";

    private static final int SCAN_ID = 1;

    private int mNumberOfCameras = 0;
    /**
     * Holds the latest decoded string until readBarcode clears it; a newer decode overwrites it
     * even if nobody has read it.
     */
    private String mCodeData = null;
    private boolean mScanEnable = false;
    private BarCodeReader mBarCodeReader = null;

    private boolean beepMode = true;
    private boolean snapPreview = false;
    /**
     * isHandsFree tests this against 7 and isAutoAim against 9; at its initial 0 both are false.
     */
    private int trigMode = 0;
    private boolean atMain = false;

    /**
     * Only STATE_IDLE and STATE_DECODE are assigned in the shown methods; setIdle also handles the
     * other states.
     */
    private int state = STATE_IDLE;
    private int decodes = 0;
    private int motionEvents = 0;
    private int modechgEvents = 0;
    private int snapNum = 0;
    /**
     * Static, so shared by every instance. startDecode resets it to 0, and a callback with length
     * -3 sets it to the symbology value.
     */
    private static int decCount = 0;//一次扫码连续扫码成功的次数记录
    private static final boolean saveSnapshot = false;
    private static boolean sigcapImage = true;

    private boolean mIsDecodeFailed = false;//是否泛解码失败状态
    private boolean mIsDecoding = false;//当前是否正在解码中

    private int mCodingFormat = 0;

    private static final int STATE_IDLE = 0;
    private static final int STATE_DECODE = 1;
    private static final int STATE_HANDSFREE = 2;
    private static final int STATE_PREVIEW = 3;
    private static final int STATE_SNAPSHOT = 4;
    private static final int STATE_VIDEO = 5;

    static {
        // A missing library is only logged; the class still loads and construction continues.
        try {
            System.loadLibrary("IAL");
            System.loadLibrary("SDL");
            System.loadLibrary("barcodereader");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "WARNING: Could not loadLibrary");
        }
    }

    public SE4750Device() {
        mNumberOfCameras = android.hardware.Camera.getNumberOfCameras();
    }

    public boolean isOpened() {
        return mScanEnable;
    }

    public boolean open() {
        // Passes the camera count as the id, so with 2 cameras this opens id 2.
        return open(mNumberOfCameras);
    }

    public boolean open(int cameraId) {
        try {
            File exist_file = new File(SE4750_EXIST);
            if (!exist_file.exists()) {
                Log.e(TAG, "The file does not exist");
                mScanEnable = false;
                return mScanEnable;
            } else {
                BufferedReader br = new BufferedReader(new FileReader(
                        exist_file));
                String text = br.readLine();
                br.close();
                // A null first line throws here and is handled by the catch below, so an empty
                // file also counts as "not present".
                if (!text.equals("se4750")) {
                    Log.e(TAG, "se4750 does not exist");
                    mScanEnable = false;
                    return mScanEnable;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "se4750 does not exist");
            e.printStackTrace();
            mScanEnable = false;
            return mScanEnable;
        }
        // The reopen check runs after detection, so an open device still needs the sysfs file to
        // pass.
        if(mScanEnable){
            Log.e(TAG,"already opened. mScanEnable = "+mScanEnable);
            return mScanEnable;
        }
        // Set before the native open, so an exception that reaches close() puts it back to false
        // and open returns false.
        mScanEnable = true;
        try {
            if (DEBUG)
                Log.e(TAG, "scan open scanId = " + cameraId);
            mBarCodeReader = BarCodeReader.open(cameraId);
            if (mBarCodeReader == null) {
                Log.e(TAG, "2D scan open failed");
                mScanEnable = false;
                return mScanEnable;
            }
            // Without this registration, results never reach onDecodeComplete and mCodeData stays
            // null.
            mBarCodeReader.setDecodeCallback(this);
        } catch (Exception e) {
            Log.e(TAG, "open excp:" + e);
            close();
        }
        return mScanEnable;
    }

    /**
     * Clears every gating flag so a later open and startDecode are accepted; with no reader it
     * only resets flags.
     */
    public boolean close() {
        mScanEnable = false;
        mIsDecodeFailed = false;
        mIsDecoding = false;
        if (mBarCodeReader != null) {
            mBarCodeReader.release();
            mBarCodeReader = null;
        }
        return true;
    }

    /**
     * 扫码异步开启扫描
     * 
     * 通过onDecodeComplete接口获取扫描回调信息
     * */
    public void startDecode() {
        // The guards run in order: the device is open, the state is idle, no failure flag is set
        // and no decode is running; any miss just logs and returns.
        if(!mScanEnable) {
            Log.d(TAG, "scan not open: mScanEnable = "+mScanEnable);
            return;
        }

        if (state != STATE_IDLE) {
            Log.d(TAG, "state not STATE_IDLE");
            return;
        }

        if(mIsDecodeFailed){
            Log.d(TAG, "decoding failed, please wait");
            return;
        }

        if(mIsDecoding){
            Log.d(TAG, "decoding, please wait");
            return;
        }
        try {
            if (DEBUG)
                Log.d(TAG, "startDecode");
            // Both markers are set before the native call, so a second startDecode is rejected
            // until a callback or stopDecode clears them.
            state = STATE_DECODE;

            mIsDecoding = true;
            decCount = 0;

            //开启异步扫描请求
            mBarCodeReader.startDecode();
        }catch(Exception e) {
            Log.e(TAG, "startDecode failed");
            Log.e(TAG, "excp:" + e);
            // No decode started, so no callback will arrive; return to idle so later requests
            // are accepted.
            state = STATE_IDLE;
            mIsDecoding = false;
            mIsDecodeFailed = false;
        }
    }

    /**
     * stopDecode does not clear mIsDecoding itself; that happens in onDecodeComplete or close.
     */
    public void stopDecode() {
        if(!mScanEnable) {
            Log.d(TAG, "scan not open: mScanEnable = "+mScanEnable);
            return;
        }


        if(mIsDecodeFailed){
            Log.d(TAG, "decoding failed, please wait");
            return;
        }

        if(!mIsDecoding){
            Log.d(TAG, "not Decoding");
            return;
        }

        Log.d(TAG, "stopDecode");
        // setIdle stops the native decode only if state is still STATE_DECODE or STATE_HANDSFREE.
        setIdle();
    }

    /**
     * Read-and-clear: a second call returns null until another decode succeeds.
     */
    public String readBarcode() {
        String data = mCodeData;
        mCodeData = null;
        return data;
    }


    /**
     * 扫码结果回调接口
     */
    @Override
    public void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader) {
        // Any callback moves state out of STATE_DECODE, which lets the next startDecode pass its
        // state guard.
        if (state == STATE_DECODE) {
            state = STATE_IDLE;
        }
        if (length == -3) {
            decCount = symbology;
        }
        if (length > 0) {
            // With trigMode at 0, the reader is stopped after every successful decode.
            if (!isHandsFree() && !isAutoAim()) {
                mBarCodeReader.stopDecode();
            }
            decodes++;

            // This branch copies the whole data array and ignores length.
            if (symbology == 105) {
                byte[] bytes = new byte[data.length];
                System.arraycopy(data, 0, bytes, 0, data.length);
                mCodeData = decodeByteToString(bytes);
                mIsDecoding = false;
            } else {
                byte[] bytes = null;
                if (symbology == 153) {
                    // Traced example: data {n, 2, h, h, 3, a, b, c, h, h, 2, d, e}. Part one reads
                    // the length at index 4 and copies a,b,c, so index is 3 and pos is 8. Part two
                    // reads the length at index 10 and copies d,e. The result is the 5 bytes
                    // a,b,c,d,e.
                    int codeNum = data.length > 0 ? data[0] : 0;
                    int partCount = data.length > 1 ? data[1] : 0;
                    int index = 0;
                    int pos = 2;

                    bytes = new byte[data.length];

                    // each part: two header bytes, a length byte, then the data
                    for (int i = 0; i < partCount; i++) {
                        int lenPos = pos + 2;
                        if (lenPos >= data.length) {
                            break;
                        }
                        byte decLen = data[lenPos];
                        // Stops if a length byte is negative (above 127 as unsigned) or a part
                        // would run past the input or output array, so a short or corrupt buffer
                        // gives the parts gathered so far.
                        if (decLen < 0 || lenPos + 1 + decLen > data.length
                                || index + decLen > bytes.length) {
                            break;
                        }
                        System.arraycopy(data, lenPos + 1, bytes, index, decLen);
                        index = index + decLen;
                        pos = lenPos + 1 + decLen;
                    }

                    if (index < bytes.length) {
                        bytes[index] = 0;
                    }
                    // Trims the output to the bytes actually gathered.
                    bytes = Arrays.copyOf(bytes, index);
                } else {
                    // Copies only the first length bytes; arraycopy throws if data is shorter than
                    // length.
                    bytes = new byte[length];
                    System.arraycopy(data, 0, bytes, 0, length);
                }
                mCodeData = decodeByteToString(bytes);
                mIsDecoding = false;

            }

        } else if (length == -1) {
            // A cancelled decode clears only mIsDecoding; no string is stored.
            if (DEBUG)Log.e(TAG, "decode cancelled");
            mIsDecoding = false;
        } else if (length == 0){
            if (DEBUG)Log.e(TAG, "decode timed out");
            mIsDecodeFailed = false;
            mIsDecoding = false;
        }
    }

    private boolean isHandsFree() {
        return (trigMode == 7);
    }

    private boolean isAutoAim() {
        return (trigMode == 9);
    }

    /**
     * Returns the state it left, or STATE_IDLE when it was idle, in snapshot or unknown. Preview
     * teardown stops the preview, then calls takePicture(null).
     */
    private int setIdle() {
        int s = state;
        state = STATE_IDLE;
        switch (s) {
            case STATE_SNAPSHOT:
                return STATE_IDLE;
            case STATE_VIDEO:
                mBarCodeReader.stopPreview();
                break;
            case STATE_PREVIEW:
                mBarCodeReader.stopPreview();
                mBarCodeReader.takePicture(null);
                break;
            case STATE_DECODE:
            case STATE_HANDSFREE:
                mBarCodeReader.stopDecode();
                break;
            default:
                return STATE_IDLE;
        }
        return s;
    }

    @Override
    public void onEvent(int eventType, int triggerState, byte[] rawData, BarCodeReader reader) {
        // Only counts event types 5 and 6; other types are ignored.
        switch (eventType) {
            case 5:
                modechgEvents++;
                break;
            case 6:
                motionEvents++;
        }
    }


    /**
     * Returns -1 when the reader throws NumberFormatException; otherwise it returns the reader's
     * value.
     */
    public int doGetParam(int param) {
        int value = -1;
        try {
            value = mBarCodeReader.getNumParameter(param);
        } catch (NumberFormatException numberformatexception) {
        }
        return value;
    }

    /**
     * The reader's own return code is passed through; -1 means NumberFormatException.
     */
    public int doSetParam(int param, int value) {
        try {
            return mBarCodeReader.setParameter(param, value);
        } catch (NumberFormatException numberformatexception) {
            return -1;
        }

    }

    /**
     * Returns 0 for an accepted format and -1 for anything else, leaving the current format
     * unchanged.
     */
    public int setCodingFormat(int type) {
        if (type == CODING_FORMAT_UNICODE) {
            mCodingFormat = CODING_FORMAT_UNICODE;
            return 0;
        } else if (type == CODING_FORMAT_GBK) {
            mCodingFormat = CODING_FORMAT_GBK;
            return 0;
        }

        return -1;
    }

    /**
     * Unicode uses the platform default charset. GBK falls back to the default if the runtime
     * lacks that charset.
     */
    private String decodeByteToString(byte[] data){
        if (mCodingFormat == CODING_FORMAT_UNICODE) {
            return new String(data);
        } else if (mCodingFormat == CODING_FORMAT_GBK) {
            try {
                return new String(data, "GBK");
            } catch (UnsupportedEncodingException e) {
                return new String(data);
            }
        } else {
            return new String(data);
        }
    }

    /**
     * 获取SE4750序列号
     * */
    public String getScannerSerialNum() {
        return readFile(SERIAL_NUMBER_PATH);
    }

    /**
     * 获取SE4750型号
     * */
    public String getScannerModelNum() {
        return readFile(MODEL_NUMBER_PATH);
    }

    /**
     * Returns "" if the file is missing or reading fails; otherwise it joins 1024-char chunks,
     * keeping any trailing newline.
     */
    private static String readFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }
        String value = "";
        try {
            char[] buf = new char[1024];
            int len = 0;
            FileReader fReader = new FileReader(file);
            while ((len = fReader.read(buf)) > 0) {
                String str = new String(buf, 0, len);
                value += str;
            }
            fReader.close();
        } catch (IOException e) {
            value = "";
        }
        return value;
    }
}
