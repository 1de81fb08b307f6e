/*
 * A plain stand-in for the vendor decoder SDK class com.motorolasolutions.adc.decoder.BarCodeReader
 * (its native libraries drive the SE4500/SE4750 imagers: a device no registry serves). Only the
 * members com.cydaza.se4500/se4750 call. There is no imager here: parameters are kept in memory,
 * and every decode ends as a timeout (length 0) through the decode callback.
 */
package com.motorolasolutions.adc.decoder;

import java.util.HashMap;
import java.util.Map;

public class BarCodeReader {

    /** Decode results and events, as the SE4500/SE4750 drivers receive them. */
    public interface DecodeCallback {
        void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader);

        void onEvent(int event, int info, byte[] data, BarCodeReader reader);
    }

    public interface PictureCallback {
        void onPictureTaken(int format, int width, int height, byte[] data, BarCodeReader reader);
    }

    private final int mReaderId;
    private final Map<Integer, Integer> mParams = new HashMap<Integer, Integer>();
    private DecodeCallback mDecodeCallback;
    private boolean mReleased;

    private BarCodeReader(int readerId) {
        mReaderId = readerId;
    }

    public static BarCodeReader open(int readerId) {
        return new BarCodeReader(readerId);
    }

    public void setDecodeCallback(DecodeCallback cb) {
        mDecodeCallback = cb;
    }

    /** No imager: the decode ends at once as timed out (length 0). */
    public void startDecode() {
        checkOpen();
        if (mDecodeCallback != null) {
            mDecodeCallback.onDecodeComplete(0, 0, null, this);
        }
    }

    public void stopDecode() {
        checkOpen();
    }

    public void stopPreview() {
        checkOpen();
    }

    /** No imager: no picture is taken and the callback is not called. */
    public void takePicture(PictureCallback cb) {
        checkOpen();
    }

    /** Value last set for the parameter, or -1 if never set. */
    public int getNumParameter(int paramNum) {
        checkOpen();
        Integer value = mParams.get(paramNum);
        return value == null ? -1 : value;
    }

    /** Stores the value; returns 0 (success). */
    public int setParameter(int paramNum, int paramVal) {
        checkOpen();
        mParams.put(paramNum, paramVal);
        return 0;
    }

    public void release() {
        mReleased = true;
        mDecodeCallback = null;
    }

    private void checkOpen() {
        if (mReleased) {
            throw new RuntimeException("BarCodeReader " + mReaderId + " was released");
        }
    }
}
