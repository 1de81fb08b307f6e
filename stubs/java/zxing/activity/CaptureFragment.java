/*
 * A stand-in for the ZXing camera scanner library's CaptureFragment (no registry serves it). A
 * camera is a device: this plain fragment shows the layout set by CodeUtils.setFragmentArgs and
 * no preview; what the camera reads arrives through deliverResult(), which hands it to the
 * AnalyzeCallback while the scan surface is on and the format is one asked for (null formats:
 * any). A one-shot fragment hands on one result only.
 */
package zxing.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

public class CaptureFragment extends Fragment {
    private boolean oneShot;
    private Vector<BarcodeFormat> decodeFormats;
    private CodeUtils.AnalyzeCallback analyzeCallback;
    private boolean surfaceOn = true;
    private boolean done;

    public CaptureFragment() {
    }

    public CaptureFragment(boolean oneShot, Vector<BarcodeFormat> decodeFormats) {
        this.oneShot = oneShot;
        this.decodeFormats = decodeFormats;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getArguments() == null ? 0 : getArguments().getInt(CodeUtils.LAYOUT_ID);
        if (layoutId != 0) {
            return inflater.inflate(layoutId, container, false);
        }
        return new FrameLayout(inflater.getContext());
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback callback) {
        analyzeCallback = callback;
    }

    /** Stops scanning (the scan line and decoding) until showSurface. */
    public void stopSurface() {
        surfaceOn = false;
    }

    public void showSurface() {
        surfaceOn = true;
    }

    /**
     * What the camera read: hands it to the callback while scanning. Returns whether it was
     * handed on.
     */
    public boolean deliverResult(String text, BarcodeFormat format) {
        if (!surfaceOn || done || analyzeCallback == null
                || (decodeFormats != null && !decodeFormats.contains(format))) {
            return false;
        }
        done = oneShot;
        analyzeCallback.onAnalyzeSuccess(null, text);
        return true;
    }
}
