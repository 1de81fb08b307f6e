package com.cydaza.se4500;

import android.hardware.Camera;
import android.util.Log;

import com.motorolasolutions.adc.decoder.BarCodeReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * The type Se 4500 device.
 */
public class SE4500Device implements BarCodeReader.DecodeCallback {

	private static final int SCAN_ID = 1;

	private static final String TAG = "SE4500Device";

	private static final boolean DEBUG = true;

	public static final String SE4500_EXIST = "/sys/devices/virtual/misc/moto_sdl/2d_exist_type";

    private int mNumberOfCameras = 0;

	/**
	 * The Decode data.
	 */
	private String mCodeData = null;

    private String mCodeType = null;

    private boolean mScanEnable = false;


    private static final String MODEL_NUMBER_PATH = "/sys/devices/virtual/misc/moto_sdl/model_number";

    private static final String SERIAL_NUMBER_PATH = "/sys/devices/virtual/misc/moto_sdl/serial_number";


    private static int decCount;
	private static boolean sigcapImage = true;
	private static final boolean saveSnapshot = false;

	private BarCodeReader mBarCodeReader = null;
    private boolean beepMode = true;
    private boolean snapPreview = false;
    private int trigMode = 0;
    private boolean atMain = false;

	// camera state machine
	private static final int STATE_IDLE = 0;
	private static final int STATE_DECODE = 1;
	private static final int STATE_HANDSFREE = 2;
	private static final int STATE_PREVIEW = 3;
	private static final int STATE_SNAPSHOT = 4;
	private static final int STATE_VIDEO = 5;
	private int state = STATE_IDLE;

	private int decodes = 0;
	private int motionEvents = 0;
	private int modechgEvents = 0;
	private int snapNum = 0;

	private boolean mIsDecodeFailed = false;
    private boolean mIsDecoding = false;

	public static final int CODING_FORMAT_UNICODE = 0;
	public static final int CODING_FORMAT_GBK = 1;
	private int mCodingFormat = CODING_FORMAT_UNICODE;

	static {
		try {
			System.loadLibrary("IAL");
			System.loadLibrary("SDL");
			System.loadLibrary("barcodereader");
		} catch (UnsatisfiedLinkError ule) {
			Log.e(TAG, "WARNING: Could not loadLibrary");
		}
	}
    public SE4500Device() {
        mNumberOfCameras = Camera.getNumberOfCameras();
    }
	/**
	 * To query whether the scanner is opened
	 * @return Status of scan enable.
	 */
	public boolean isOpened() {
		return mScanEnable;
	}

	/**
	 * open the scanner, using the number of cameras as scanner id
	 * @return Whether to open successfully
	 */
	public boolean open(){
        // The number of cameras, read once in the constructor, is used as the reader id.
        return open(mNumberOfCameras);
	}
    /**
     * open the scanner
     * @param scanID id passed to BarCodeReader.open
     * @return Whether to open successfully
     */
	public boolean open(int scanID) {
	    // The scanner counts as present only if the first line of the sysfs file is exactly
	    // "se4500". An empty file gives a null line, and the resulting exception is caught and
	    // returns false.
	    try {
            File file = new File(SE4500_EXIST);
            if (!file.exists()) {
                Log.e(TAG, "The file does not exist");
                mScanEnable = false;
                return mScanEnable;
            }
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line = br.readLine();
            br.close();
            if (!line.equals("se4500")) {
                Log.e(TAG, "se4500 does not exist");
                mScanEnable = false;
                return mScanEnable;
            }
        } catch (Exception e){
            Log.e(TAG, "se4500 does not exist");
	        e.printStackTrace();
            mScanEnable = false;
            return mScanEnable;
        }

        // The presence check runs again on every call, even when the scanner is already open.
        if (mScanEnable) {
			Log.e(TAG, "already opened. mScanEnable = " + mScanEnable);
			return mScanEnable;
		}

		// The flag is raised before the native open. Any exception then goes through close(),
		// which lowers it again and releases a partly opened reader.
		mScanEnable = true;
		try {
		    Log.e(TAG, "scan open scanId = " + scanID);
			mBarCodeReader = BarCodeReader.open(scanID);

			if (mBarCodeReader == null) {
				Log.e(TAG, "2D scan open failed");
				mScanEnable = false;
				return mScanEnable;
			}

			mBarCodeReader.setDecodeCallback(this);

		} catch (Exception e) {
		    Log.e(TAG, "open excp:" + e);
			close();
		}

		return mScanEnable;
	}

	/**
	 * Close the scanner
	 * @return Whether to close successfully
	 */
	public boolean close(){

		mScanEnable = false;
		mIsDecodeFailed = false;
		mIsDecoding = false;

		if(mBarCodeReader != null)
		{
			mBarCodeReader.release();
			mBarCodeReader = null;
		}

		return true;
	}

	/**
	 * Launch a very common decoding.
	 */
	public void startDecode() {

		if (!mScanEnable) {
			if (DEBUG)
				Log.d(TAG, "scan not open: mScanEnable = " + mScanEnable);
			return;
		}

		if (state != STATE_IDLE) {
			if (DEBUG) Log.d(TAG, "state not STATE_IDLE");
			return;
		}

        // A start is refused while a previous start failed or a decode is still running, so each
        // read needs a result, cancel or timeout first.
        if (mIsDecodeFailed){
            if (DEBUG) Log.d(TAG, "decoding failed, please wait");
            return;
        }

        if (mIsDecoding){
            if (DEBUG) Log.d(TAG, "decoding, please wait");
            return;
        }


        try {

            if (DEBUG)
                Log.d(TAG, "startDecode");
            // The state and flags are set before the native call, so a callback arriving during
            // startDecode() sees STATE_DECODE.
            state = STATE_DECODE;
            mIsDecoding = true;
            decCount = 0;


            mBarCodeReader.startDecode();
        }catch (Exception e) {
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
     * Stop Decoding
     */
	public void stopDecode(){


		if (!mScanEnable) {
			if (DEBUG)
				Log.d(TAG, "scan not open: mScanEnable = " + mScanEnable);
			return;
		}

        if (mIsDecodeFailed){
            if (DEBUG) Log.d(TAG, "decoding failed, please wait");
            return;
        }

        if (!mIsDecoding){
            if (DEBUG) Log.d(TAG, "not Decoding");
            return;
        }

        if (DEBUG)
            Log.d(TAG, "stopDecode");

		setIdle();
	}

	/**
	 * return the barcode result as a String, read only
	 * Each time the value returned is null after the first call
	 * but need to call in the barcode callback onDecodeComplete method
	 * @return barcode result
	 */
	public String readBarcode() {
	    // Reading clears the value, so a second call returns null until the next decode completes.
	    // getBarcodeType() behaves the same way.
	    String barcodeData = mCodeData;
	    mCodeData = null;
	    return barcodeData;
	}

	/**
	 * return the barcode type, read only
	 * Only read after the first call returns null
	 * but need call in the barcode callback onDecodeComplete method
	 * @return barcode type
	 */
	public String getBarcodeType(){
	    String type = mCodeType;
	    mCodeType = null;
	    return type;
	}

	/**
	 * The Decode complete.
	 *
	 * @param symbology the symbology, or the decode count on a count update
	 * @param length    the data length, or a status when not positive
	 * @param bdata     the decoded data
	 * @param reader    the reader
	 */
	@Override
	public void onDecodeComplete(int symbology, int length, byte[] bdata, BarCodeReader reader) {
		// Any callback, including a decode count update, returns a pending decode to idle. A later
		// stopDecode() then finds nothing to stop in setIdle().
		if (state == STATE_DECODE)
			state = STATE_IDLE;

		// <=0 means a decode error or no decode data, unless it is
		// a decode count update during motion control.
		if (length == -3) // decode count update
		{
			// On a count update the symbology argument carries the running decode count, which is
			// reset to 0 by each startDecode().
			decCount = symbology;
		}
		// check if bar code data is available
		else if (length > 0) {
			// Stop Decode first
			if (!isHandsFree() && !isAutoAim())
					mBarCodeReader.stopDecode();

			decodes++;

			if (symbology == 105) // signature, image data in data
			{
                // Signature data is converted whole, and length is not used to trim it.
                mCodeData = decodeByteToString(bdata);
                mCodeType = parseDecodeType(symbology);
                mIsDecoding = false;
			} else { //normal barcode
                byte[] data;
				// For composite code 153, bdata[0] holds the real symbology and bdata[1] the
				// section count. Each section is two pad bytes, then a length byte, then the data.
				// For example, {sym, 1, p, p, 3, 'a', 'b', 'c'} gives "abc".
				if (symbology == 153 && bdata != null && bdata.length > 2) {
					symbology = bdata[0]; // extract real coding for composite
					byte cnt = bdata[1];
					// data is sized to all of bdata, so it always fits the stitched sections plus
					// the terminator; it is cut to the stitched length before the string
					// conversion.
					data = new byte[bdata.length];
					int dlen, dptr = 0, ptr = 2;
					for (int i = 0; i < cnt; i++) {
						ptr += 2; // skip passed pad bytes at the front
						if (ptr >= bdata.length)
							break;
						dlen = bdata[ptr++]; // data length of this section
						// The length byte is signed, so a section longer than 127 reads as
						// negative and ends the stitching. The last bound keeps one slot free for
						// the terminator written after the loop.
						if (dlen < 0 || dlen > bdata.length - ptr
								|| dlen > data.length - 1 - dptr)
							break;

						// Stitch the multiple sections together
						// as one barcode.
						System.arraycopy(bdata, ptr, data,
								dptr, dlen);
						ptr += dlen;
						dptr += dlen;
					} // for
					// add a NULL terminator to the end.
					data[dptr] = 0;
					data = Arrays.copyOf(data, dptr);
				} else {
                    // The copy is capped at the array length, so a length larger than bdata cannot
                    // overrun it. A null bdata yields an empty string rather than null.
                    int copyLen = bdata == null ? 0 : Math.min(length, bdata.length);
                    data = new byte[copyLen];
                    if (copyLen > 0)
                        System.arraycopy(bdata, 0, data, 0, copyLen);
                }
                mCodeData = decodeByteToString(data);
                mCodeType = parseDecodeType(symbology);
                mIsDecoding = false;
			}
		} else if (length == -1) {
			Log.e(TAG, "decode cancelled");
            mIsDecoding = false;
		} else if (length == 0) {
			Log.e(TAG, "decode timed out");
            // A timeout also clears the failure flag, so it is one of two ways besides close() to
            // allow startDecode() again.
            mIsDecodeFailed = false;
            mIsDecoding = false;

		} else {
			Log.e(TAG, "decode error " + length);
            mIsDecoding = false;
		}

	}

	private boolean isHandsFree() {
		return trigMode == 7;
	}

	private boolean isAutoAim() {
		return trigMode == 9;
	}

	/**
	 * Returns the state that was stopped, or STATE_IDLE when nothing needed stopping. The state is
	 * cleared before the reader calls, so an exception from them still leaves it idle.
	 */
	private int setIdle() {
		int s = state;

		state = STATE_IDLE;
		switch (s) {
			case STATE_PREVIEW:
				mBarCodeReader.stopPreview();
				mBarCodeReader.takePicture(null);
				break;
			case STATE_SNAPSHOT:
				return STATE_IDLE;
			case STATE_DECODE:
			case STATE_HANDSFREE:
				mBarCodeReader.stopDecode();
				break;
			case STATE_VIDEO:
				mBarCodeReader.stopPreview();
				break;
			case STATE_IDLE:
			default:
				return STATE_IDLE;
		}
		return s;
	}

	/**
	 * On event.
	 *
	 * @param event  the event
	 * @param info   the info
	 * @param data   the data
	 * @param reader the reader
	 */
	@Override
	public void onEvent(int event, int info, byte[] data, BarCodeReader reader) {
		// Events are only counted here and do not change decode state.
		switch (event) {
			case 5: // mode change
				modechgEvents++;
				break;
			case 6: // motion detected
				motionEvents++;
				break;
			default:
				break;
		}
	}
	/**
	 * get bar code read parameter
	 * @param scannerParam : see {@link BarCodeReader}
	 * @return parameter value if success or failed if returns -1 (invalid value)
	 */
	public int doGetParam(int scannerParam) {
		// -1 is returned both on a caught exception and when the parameter's real value is -1.
		int value = -1;
		try {
			value = mBarCodeReader.getNumParameter(scannerParam);
		} catch (NumberFormatException err) {
		}
		return value;
	}
	/**
	 * set the bar code read parameter
	 * @return parameter value if success or failed if returns -1 (invalid value)
	 */
	public int doSetParam(int scannerParam, int scannerValue) {
		int value = -1;
		try {
			value = mBarCodeReader.setParameter(scannerParam, scannerValue);
		} catch (NumberFormatException err) {
		}
		return value;
	}

	/**
	 * set the bar code read result Format
	 * @return success:0 or failed:-1
	 */
	public int setCodingFormat(int format){
	    // An unsupported format leaves the current format unchanged.
	    if (format == CODING_FORMAT_UNICODE) {
	        mCodingFormat = CODING_FORMAT_UNICODE;
	        return 0;
        } else if (format == CODING_FORMAT_GBK){
            mCodingFormat = CODING_FORMAT_GBK;
            return 0;
        } else {
	        return -1;
        }
    }

	private String decodeByteToString(byte[] bdata) {
	    String result = null;
        if (mCodingFormat == CODING_FORMAT_UNICODE) {
            // Unicode mode uses the platform default charset. GBK mode falls back to it when GBK
            // is unsupported.
            result = new String(bdata);
        } else if (mCodingFormat == CODING_FORMAT_GBK){
            try{
                result = new String(bdata,"GBK");
            } catch (UnsupportedEncodingException e){
                result = new String(bdata);
            }
        } else {
            result = new String(bdata);
        }
        return result;
    }

    public String getScannerSerialNum(){
	    return readFile(SERIAL_NUMBER_PATH);
    }

    public String getScannerModelNum(){
        return readFile(MODEL_NUMBER_PATH);
    }

    /**
     * Returns "" when the file is missing or a read fails. Otherwise the content is returned as
     * read, including any trailing newline, in chunks of up to 1024 chars.
     */
    private static String readFile(String filePath) {
	    String result  = "";
        File file = new File(filePath);
        if (!file.exists()) {
            return result;
        }
        FileReader fr = null;
        try {
            char[] buf = new char[1024];
            int cur = 0;
            fr = new FileReader(file);
            while ((cur = fr.read(buf)) > 0) {
                result = result + new String(buf, 0, cur);
            }
        }catch (IOException e) {
            result = "";
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }


    private String parseDecodeType(int symbology) {
        String type;
        switch (symbology) {
            case 1: type ="Code 39"; break;
            case 2: type ="Codabar"; break;
            case 3: type ="Code 128"; break;
            case 4: type ="Discrete (Standard) 2 of 5"; break;
            case 5: type ="IATA"; break;
            case 6: type ="Interleaved 2 of 5"; break;
            case 7: type ="Code 93"; break;
            case 8: type ="UPC-A"; break;
            case 9: type ="UPC-E0"; break;
            case 10: type ="EAN-8"; break;
            case 11: type ="EAN-13"; break;
            case 12: type ="Code 11"; break;
            case 13: type ="Code 49"; break;
            case 14: type ="MSI"; break;
            case 15: type ="EAN-128"; break;
            case 16: type ="UPC-E1"; break;
            case 17: type ="PDF-417"; break;
            case 18: type ="Code 16K"; break;
            case 19: type ="Code 39 Full ASCII"; break;
            case 20: type ="UPC-D"; break;
            case 21: type ="Code 39 Trioptic"; break;
            case 22: type ="Bookland"; break;
            case 23: type ="Coupon Code"; break;
            case 24: type ="NW-7"; break;
            case 25: type ="ISBT-128"; break;
            case 26: type ="Micro PDF"; break;
            case 27: type ="DataMatrix"; break;
            case 28: type ="QR Code"; break;
            case 29: type ="Micro PDF CCA"; break;
            case 30: type ="PostNet US"; break;
            case 31: type ="Planet Code"; break;
            case 32: type ="Code 32"; break;
            case 33: type ="ISBT-128 Con"; break;
            case 34: type ="Japan Postal"; break;
            case 35: type ="Australian Postal"; break;
            case 36: type ="Dutch Postal"; break;
            case 37: type ="MaxiCode"; break;
            case 38: type ="Canadian Postal"; break;
            case 39: type ="UK Postal"; break;
            case 40: type ="Macro PDF"; break;
            case 41: type ="Macro QR"; break;
            case 44: type ="Micro QR"; break;
            case 45: type ="Aztec"; break;
            case 46: type ="Aztec Rune"; break;
            case 48: type ="GS1 DataBar-14"; break;
            case 49: type ="GS1 DataBar Limited"; break;
            case 50: type ="GS1 DataBar Expanded"; break;
            case 52: type ="USPS 4CB"; break;
            case 53: type ="UPU 4State"; break;
            case 54: type ="ISSN"; break;
            case 55: type ="Scanlet"; break;
            case 56: type ="CueCode"; break;
            case 57: type ="Matrix 2 of 5"; break;

            case 72: type ="UPC-A + 2 Supplemental"; break;
            case 73: type ="UPC-E0 + 2 Supplemental"; break;
            case 74: type ="EAN-8 + 2 Supplemental"; break;
            case 75: type ="EAN-13 + 2 Supplemental"; break;
            case 80: type ="UPC-E1 + 2 Supplemental"; break;
            case 82: type ="CCA EAN-13"; break;
            case 83: type ="CCA EAN-8"; break;
            case 84: type ="CCA GS1 DataBar Expanded"; break;
            case 85: type ="CCA GS1 DataBar Limited"; break;
            case 86: type ="CCA GS1 DataBar-14"; break;
            case 87: type ="CCA UPC-A"; break;
            case 88: type ="CCA UPC-E"; break;
            case 89: type ="CCC EAN-128"; break;
            case 90: type ="TLC-39"; break;
            case 97: type ="CCB EAN-128"; break;
            case 98: type ="CCB EAN-13"; break;
            case 99: type ="CCB EAN-8"; break;
            case 100: type ="CCB GS1 DataBar Expanded"; break;
            case 101: type ="CCB GS1 DataBar Limited"; break;
            case 102: type ="CCB GS1 DataBar-14"; break;
            case 103: type ="CCB UPC-A"; break;
            case 104: type ="CCB UPC-E"; break;
            case 105: type ="Signature Capture"; break;
            case 114: type ="Chinese 2 of 5"; break;
            case 115: type ="Korean 3 of 5"; break;
            case 136: type ="UPC-A + 5 supplemental"; break;
            case 137: type ="UPC-E0 + 5 supplemental"; break;
            case 138: type ="EAN-8 + 5 supplemental"; break;
            case 139: type ="EAN-13 + 5 supplemental"; break;

            case 144: type ="UPC-E1 + 5 Supplemental"; break;
            case 154: type ="Macro Micro PDF"; break;
            case 180: type ="GS1 Databar Coupon"; break;

            // Codes without an entry, such as 153 when its data is too short to unpack, are
            // reported with their number.
            default:  type ="Unknow type " + symbology;
        }
        return type;
    }


}
