/*
 * Hosts a barcode scanner screen. onCreate first reads the application-wide scan mode and the
 * intent to choose which barcode formats to decode. It then builds a CaptureFragment with those
 * formats, installs the analyze callback and sets up the custom title bar. The callback turns each
 * decode outcome into a result Intent and finishes the activity. The title's flash label toggles
 * the camera light through CodeUtils and the shared static isOpen flag.
 */
package com.midalor.androidversion.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;

import java.util.Vector;

import zxing.activity.CaptureFragment;
import zxing.activity.CodeUtils;

public class ZxingScannerActivity extends Activity {

    private CaptureFragment captureFragment;
    /**
     * Application object cast to CrashApplication; it is only read in getIntentData, for its
     * scan-style flag.
     */
    private CrashApplication publicValues;
    /**
     * Formats handed to the CaptureFragment constructor; set to null when the application is not
     * in the restricted scan style.
     */
    private Vector<BarcodeFormat> decodeFormats;
    /**
     * Static, so every instance shares it and it outlives the activity. onCreate resets it to
     * match the button's layout default and the light of the newly opened camera.
     */
    public static boolean isOpen = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView, and setFeatureInt can only
        // fill it afterwards; requesting the feature after content is set makes Android throw.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_zxing_scanner);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_onlyleft);
        // Must run before the fragment is constructed, because decodeFormats is passed into its
        // constructor.
        getIntentData();
        captureFragment = new CaptureFragment(true, decodeFormats);
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getFragmentManager().beginTransaction().replace(R.id.container, captureFragment).commit();
        isOpen = false;
        initView();
    }

    private void getIntentData() {
        boolean isentershop;
        publicValues = (CrashApplication) getApplication();
        if (publicValues.isOnlyScanStyle()) {
            // Example: in the restricted style with isentershop true the list is [CODE_128,
            // QR_CODE]; with it false or absent it is [EAN_13, EAN_8, QR_CODE]. QR codes are
            // accepted in both branches.
            isentershop = getIntent().getBooleanExtra("isentershop", false);
            decodeFormats = new Vector<>();
            if (isentershop) {
                decodeFormats.add(BarcodeFormat.CODE_128);
            } else {
                decodeFormats.add(BarcodeFormat.EAN_13);
                decodeFormats.add(BarcodeFormat.EAN_8);
            }
            decodeFormats.add(BarcodeFormat.QR_CODE);
        } else {
            decodeFormats = null;
        }
    }

    /**
     * 二维码解析回调函数
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        // Success and failure both report RESULT_OK, so callers tell them apart by result_type 1
        // or 2; failure sends an empty result string.
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("result_type", 1);
            bundle.putString("result", result);
            resultIntent.putExtras(bundle);
            ZxingScannerActivity.this.setResult(RESULT_OK, resultIntent);
            ZxingScannerActivity.this.finish();
        }

        @Override
        public void onAnalyzeFailed() {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("result_type", 2);
            bundle.putString("result", "");
            resultIntent.putExtras(bundle);
            ZxingScannerActivity.this.setResult(RESULT_OK, resultIntent);
            ZxingScannerActivity.this.finish();
        }
    };

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.header_text);
        tvTitle.setText("扫描条码");
        Button btnBack = (Button) findViewById(R.id.header_left_tv);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
                finish();
            }
        });
        TextView tvTurn = (TextView) findViewById(R.id.tv_flash);
        tvTurn.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // Label, light state and icon switch together, and isOpen is the only record of
                // the current light; because onCreate resets it, the first tap turns the light on.
                if (!isOpen) {
                    tvTurn.setText("关闭");
                    CodeUtils.isLightEnable(true);
                    isOpen = true;
                    tvTurn.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.ic_flash_on_white_24dp), null);
                } else {
                    tvTurn.setText("开启");
                    CodeUtils.isLightEnable(false);
                    isOpen = false;
                    tvTurn.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.ic_flash_off_white_24dp), null);
                }
            }
        });

    }
}
