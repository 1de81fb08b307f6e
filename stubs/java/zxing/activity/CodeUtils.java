/*
 * A stand-in for the ZXing camera scanner library's CodeUtils (no registry serves it): the
 * members the app calls. The torch is part of the camera device; the stand-in keeps its state.
 */
package zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

public class CodeUtils {
    public static final String LAYOUT_ID = "layout_id";
    private static boolean lightOn;

    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }

    /** The fragment shows this layout in place of its own. */
    public static void setFragmentArgs(CaptureFragment fragment, int layoutId) {
        if (fragment == null || layoutId == -1) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(LAYOUT_ID, layoutId);
        fragment.setArguments(bundle);
    }

    public static void isLightEnable(boolean on) {
        lightOn = on;
    }
}
