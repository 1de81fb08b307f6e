/*
 * Hosts a ZBar camera view that decodes barcodes, returns the first decoded contents to the caller
 * and then closes. initView picks the allowed formats from an application flag and an intent
 * extra, and onResume hands them to the scanner each time the camera starts. The camera runs only
 * between onResume and onPause. The flash state is kept in the toggle label's text, so it can be
 * reapplied on every resume. A static SoundPool is created on the first scan and reused by later
 * scans for the beep.
 */
package com.midalor.androidversion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;

import java.util.ArrayList;
import java.util.List;

import zbar.BarcodeFormat;
import zbar.Result;
import zbar.ZBarScannerView;

public class ScannerActivity extends Activity implements ZBarScannerView.ResultHandler,View.OnClickListener {
    private static final String TAG = "ScannerActivity";
    private Handler handler = new Handler();
    private static final int REQUEST_CAMERA_PERMISSION = 0;
    private TextView tvTurn;//闪光灯
    private Button btnBack;//返回
    private ZBarScannerView zBarScannerView;
    private CrashApplication publicVlaues;
    /**
     * Filled once in initView and passed to the scanner on every onResume, because the camera is
     * set up again each time it restarts.
     */
    private List<BarcodeFormat> list;
    // one pool for every scan, kept after finish so the beep still plays
    private static SoundPool pool;
    /**
     * Sample id returned by the first load; later scans play this id directly.
     */
    private static int soundID;
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Created before the layout is inflated, but only added to the container at the end of
        // initView.
        zBarScannerView = new ZBarScannerView(this);
        setContentView(R.layout.activity_scanner);
        publicVlaues= (CrashApplication) getApplication();
        initView();
    }
    private void initView() {
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.container);
        ((TextView) findViewById(R.id.header_text)).setText("扫描条码");
        btnBack= (Button) findViewById(R.id.header_left_tv);
        tvTurn= (TextView) findViewById(R.id.tv_flash);
        btnBack.setOnClickListener(this);
        tvTurn.setOnClickListener(this);
        zBarScannerView.setAutoFocus(true);//自动聚焦
        // In pure-scan mode only 1D formats are allowed: with isentershop true the list is
        // [CODE128, NONE], otherwise it is [EAN13, EAN8, NONE].
        if (publicVlaues.isOnlyScanStyle()){//有权限只做纯扫码
            //实现扫描仅支持1D码
            boolean isEnterShop=getIntent().getBooleanExtra("isentershop",false);
            //只扫一维码（若干）
            list=new ArrayList<BarcodeFormat>();
            if (isEnterShop){//企业码
                list.add(BarcodeFormat.CODE128);
            }else {//一维码
                list.add(BarcodeFormat.EAN13);
                list.add(BarcodeFormat.EAN8);
            }
            list.add(BarcodeFormat.NONE);
        }else{
            //扫描所有码种
            list=BarcodeFormat.ALL_FORMATS;
        }
        contentFrame.addView(zBarScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        //按按钮当前状态设置闪光灯
        zBarScannerView.setFlash(tvTurn.getText().equals("关闭"));
        // 开始预览
        zBarScannerView.setFormats(list);
        zBarScannerView.startCamera();
        zBarScannerView.setResultHandler(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Drops any queued callbacks or messages on this activity's handler before the camera is
        // released.
        handler.removeCallbacksAndMessages(null);
        // 停止预览
        zBarScannerView.stopCamera();
    }
    @Override
    public void handleResult(Result result) {
        //播放提示音
        if (pool == null) {
            pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
            pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                    soundPool.play(i,0.6f,0.6f,1,0,1);
                }
            });
            soundID = pool.load(getApplicationContext(), R.raw.beep, 100);
        } else {
            pool.play(soundID,0.6f,0.6f,1,0,1);
        }
        //震动提示
        Vibrator vibrator= (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds.
        vibrator.vibrate(200);
        //带回数据
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        // The caller reads the decoded text under the key "result".
        bundle.putString("result",result.getContents());
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK,intent);
        // The activity finishes right after the first result, so each launch returns at most one
        // code.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.header_left_tv:
                finish();
                break;
            case R.id.tv_flash://闪光灯被点击
                // The label names the action the next tap will take. While it reads "开启" the flash
                // is off, and the tap turns the flash on and changes the label to "关闭".
                if (tvTurn.getText().equals("开启")){//如果当前是开启的
                    tvTurn.setText("关闭");
                    zBarScannerView.setFlash(true);//打开闪光灯
                    tvTurn.setCompoundDrawablesWithIntrinsicBounds(null,null,
                            getResources().getDrawable(R.drawable.ic_flash_on_white_24dp),null);
                }else {//当前是关闭的
                    tvTurn.setText("开启");
                    zBarScannerView.setFlash(false);//关闭闪光灯
                    tvTurn.setCompoundDrawablesWithIntrinsicBounds(null,null,
                            getResources().getDrawable(R.drawable.ic_flash_off_white_24dp),null);
                }
                break;
        }
    }
}
