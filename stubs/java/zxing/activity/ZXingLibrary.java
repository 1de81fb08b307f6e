/*
 * A stand-in for the camera scanner library's ZXingLibrary (no registry serves it): only the
 * member the app calls. The library sizes its scan window here; the stand-in has none to size.
 */
package zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
