/*
 * A stand-in for the ZBar camera scanner view (no registry serves it). A camera is a device: this
 * plain view shows no preview; what the camera reads arrives through deliverResult(), which
 * hands it to the result handler while the camera runs and the format is one asked for. As with
 * the library, the handler gets one result and must be set again (resumeCameraPreview) for the
 * next.
 */
package zbar;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.util.List;

public class ZBarScannerView extends FrameLayout {
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private List<BarcodeFormat> formats = BarcodeFormat.ALL_FORMATS;
    private boolean cameraOn;
    private boolean previewOn;
    private boolean flash;
    private boolean autoFocus;

    public ZBarScannerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setResultHandler(ResultHandler handler) {
        resultHandler = handler;
    }

    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
    }

    public void setFlash(boolean on) {
        flash = on;
    }


    public void setAutoFocus(boolean on) {
        autoFocus = on;
    }

    public void startCamera() {
        cameraOn = true;
        previewOn = true;
    }

    public void stopCamera() {
        cameraOn = false;
        previewOn = false;
    }

    public void stopCameraPreview() {
        previewOn = false;
    }

    public void resumeCameraPreview(ResultHandler handler) {
        resultHandler = handler;
        previewOn = cameraOn;
    }

    /**
     * What the camera read: hands it to the handler when the camera is on and the format is
     * wanted. Returns whether it was handed on.
     */
    public boolean deliverResult(String contents, BarcodeFormat format) {
        if (!previewOn || resultHandler == null || (formats != null && !formats.contains(format))) {
            return false;
        }
        Result result = new Result();
        result.setContents(contents);
        result.setBarcodeFormat(format);
        ResultHandler handler = resultHandler;
        resultHandler = null;
        handler.handleResult(result);
        return true;
    }
}
