/*
 * Runs a full-screen camera screen that takes one photo and shows it frozen. The photo is then
 * either written as a JPEG to the path passed in the intent extra "path" or thrown away. The
 * preview surface drives the camera's life: surfaceCreated opens the back camera and starts
 * preview, surfaceDestroyed releases it, and each successful autofocus applies sizes through
 * setCameraParams. An orientation listener keeps the rotation to apply to captured images, and the
 * jpeg callback decodes, rotates and holds the bitmap until save or delete acts on it.
 * safeTakePicture gates capture so takePicture is called only while a preview is running.
 */
package com.midalor.androidversion;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MyCameraActivity extends Activity {

    private TextView mTvCamera, mTvDelete, mTvChange, mTvSave;
    private SurfaceView mSurfaceView;
    private String mfilePath;
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private int mScreenWidth, mScreenHeight;
    private AlbumOrientationEventListener orientListener;
    /**
     * Last quantized rotation seen by the orientation listener; camera parameters are reapplied
     * only when a new value differs from it.
     */
    private int lastOrientation;
    /**
     * Rotation applied to photos while the back camera is open.
     */
    private int rotationCamera1;
    /**
     * Rotation for the front camera; it differs from the back value only when that value is 90.
     */
    private int rotationCamera2;
    Bitmap bitmap = null;
    /**
     * 1 while the back camera is open and 0 for the front one, as set by surfaceCreated and
     * change; the jpeg callback reads it to pick a rotation.
     */
    private int cameraPosition = 1;
    /**
     * Cleared as soon as a capture starts and set again only where preview is (re)started, since
     * the camera stops its preview after takePicture.
     */
    private boolean safeTakePicture = false;//是否能拍照
    private ShutterCallback shutter = new ShutterCallback() {
        public void onShutter() {
        }
    };

    private PictureCallback raw = new PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };
    // 按当前方向和所用摄像头旋转照片
    private PictureCallback jpeg = new PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            bitmap = null;
            // If decoding fails, the exception is printed, the buttons do not switch and bitmap
            // may stay null.
            try {
                Matrix matrix = new Matrix();
                matrix.reset();
                if (cameraPosition == 1) {
                    matrix.postRotate(rotationCamera1);
                } else {
                    matrix.postRotate(rotationCamera2);
                }
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // A reset matrix plus postRotate gives a pure rotation, so the new bitmap is the
                // whole photo turned by that angle; the final true filters pixels while rotating.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // Swaps the capture button for delete and save while the still image is pending.
                mTvCamera.setVisibility(View.GONE);
                mTvDelete.setVisibility(View.VISIBLE);
                mTvSave.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_camera);

        // getData runs first so mfilePath is known, and initView comes before initLisioner because
        // the listeners attach to views found there.
        getData();
        initView();
        initLisioner();
        // 方向改变的监听
        orientListener = new AlbumOrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL);
        // Enabled only when the device can report orientation; otherwise both rotation fields stay
        // 0.
        if (orientListener.canDetectOrientation()) {
            orientListener.enable();
        }
    }

    private void getData() {
        mfilePath = this.getIntent().getStringExtra("path");
    }

    private void initLisioner() {
        //拍照
        mTvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        //切换摄像头
        mTvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change();
            }
        });
        //删除图片
        mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(mfilePath);
                // Stays true when no file exists at the path, so the preview still restarts.
                boolean delect = true;
                if (file.exists()) {
                    delect = file.delete();
                }
                if (delect) {
                    // Preview has to be restarted after a capture before another picture may be
                    // taken.
                    mCamera.startPreview();
                    safeTakePicture = true;
                    mTvCamera.setVisibility(View.VISIBLE);
                    mTvDelete.setVisibility(View.GONE);
                    mTvSave.setVisibility(View.GONE);
                } else {
                    ToastUtil.showShort(MyCameraActivity.this, "删除失败");
                }
            }
        });
        //保存图片
        mTvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BufferedOutputStream bos = null;
                boolean saved = false;
                try {
                    File file = new File(mfilePath);
                    //如果文件不存在则创建
                    if (!file.exists()) {
                        // createNewFile throws when the parent directory is missing, which lands
                        // in the catch and leaves saved false.
                        file.createNewFile();
                    }
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    // When no photo has been taken, bitmap is null and this call throws; the catch
                    // below keeps saved false.
                    saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (bos != null) {
                            bos.flush();
                            bos.close();
                        }
                        if (null != bitmap) {
                            // The bitmap is recycled whether or not writing succeeded, since the
                            // activity finishes right after.
                            bitmap.recycle();
                        }
                    } catch (IOException e) {
                        // A failed flush or close means the file may be incomplete, so the result
                        // is downgraded to cancelled.
                        saved = false;
                        e.printStackTrace();
                    }
                }
                // Reached after the finally block; the caller gets RESULT_OK only when the write
                // succeeded.
                setResult(saved ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        });

    }

    private void initView() {
        mSurfaceView = (SurfaceView) findViewById(R.id.sfv);
        mTvCamera = (TextView) findViewById(R.id.tv_take_photo);
        mTvDelete = (TextView) findViewById(R.id.tv_delete_photo);
        mTvSave = (TextView) findViewById(R.id.tv_save_photo);
        mTvChange = (TextView) findViewById(R.id.tv_change);

        mHolder = mSurfaceView.getHolder();
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);//这个赋值放在addCallback的前面
        mHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The camera is released and nulled so onDestroy skips it, and the orientation
                // listener stays off until surfaceCreated enables it again.
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
                orientListener.disable();
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Camera.open() with no index opens the first back-facing camera, so
                // cameraPosition is set back to 1. Screen metrics must be read before the focus
                // callback uses them.
                mCamera = Camera.open();
                cameraPosition = 1;
                if (orientListener.canDetectOrientation()) {
                    orientListener.enable();
                }
                getScreenMetrix(MyCameraActivity.this);
                try {
                    // Parameters are applied only after a successful focus; if focus fails or
                    // autoFocus throws, the camera keeps its default settings.
                    mCamera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (success) {
                                mCamera.cancelAutoFocus();
                                setCameraParams(mCamera, mScreenWidth, mScreenHeight);
                            }
                        }
                    });
                } catch (Exception e) {
                }
                try {
                    // The holder must be attached before startPreview so frames reach the
                    // SurfaceView.
                    mCamera.setPreviewDisplay(mHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mCamera.startPreview();
                safeTakePicture = true;

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                try {
                    // Each surface change starts another focus pass, which on success reapplies
                    // parameters using the stored screen size, not the width and height passed
                    // here.
                    mCamera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (success) {
                                mCamera.cancelAutoFocus();
                                setCameraParams(mCamera, mScreenWidth, mScreenHeight);
                            }
                        }
                    });
                } catch (Exception e) {
                }


            }
        });
    }

    /**
     * Chooses picture and preview sizes whose width-to-height ratio matches the screen's
     * height-to-width ratio, sets full JPEG quality and continuous focus when supported, and turns
     * the preview to suit the screen. For a 1080 by 1920 portrait screen the target is 1920/1080,
     * about 1.78, which a 1920 by 1080 camera size matches exactly.
     */
    private void setCameraParams(Camera camera, int width, int height) {
        Parameters parameters = mCamera.getParameters();
        // 获取摄像头支持的PictureSize列表
        List<Size> pictureSizeList = parameters.getSupportedPictureSizes();
        float previewHeight = (float) height;
        float previewWidth = (float) width;
        float previewScale = previewHeight / previewWidth;
        Size size = getProperSize(pictureSizeList, previewScale);
        if (null == size) {
            size = parameters.getPictureSize();
        }
        // Kept so the fallback below can set the chosen picture size on freshly read parameters.
        int  bestWidth = size.width;
        int  bestHeight = size.height;
        parameters.setPictureSize(size.width,size.height);

        List<Size> previewSizeList = parameters.getSupportedPreviewSizes();
        Size sizePreview = getProperSize(previewSizeList, previewScale);
        if (sizePreview != null) {
            parameters.setPreviewSize(sizePreview.width, sizePreview.height);
        }
        parameters.setJpegQuality(100);

        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // Portrait screens need the preview turned 90 degrees; landscape needs none.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCamera.setDisplayOrientation(0);
        } else {
            mCamera.setDisplayOrientation(90);
        }
        try {
            // If the driver rejects these parameters, only the picture size and quality are applied.
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            try {
                Parameters fallback = mCamera.getParameters();
                fallback.setPictureSize(bestWidth, bestHeight);
                fallback.setJpegQuality(100);
                mCamera.setParameters(fallback);
            } catch (Exception e2) {
            }
        }
        // Ends any focus pass still running once the new parameters are in place.
        mCamera.cancelAutoFocus();

    }

    /**
     * Three passes: a size whose ratio equals the target exactly, then the first size with a 4:3
     * ratio, then simply the list's first entry. A 2400 by 1080 screen gives about 2.22; if no
     * size has exactly that ratio, a 4:3 size such as 1600 by 1200 is taken.
     */
    private Size getProperSize(List<Size> pictureSizeList,
                               float screenRatio) {
        Size result = null;
        for (Size size : pictureSizeList) {
            float currentRatio = ((float) size.width) / size.height;
            if (currentRatio - screenRatio == 0) {
                result = size;
                break;
            }
        }

        if (result == null) {
            for (Size size : pictureSizeList) {
                float currentRatio = ((float) size.width) / size.height;
                if (currentRatio == 4.0f / 3) {
                    result = size;
                    break;
                }
            }
        }

        if (null == result) {
            result = pictureSizeList.get(0);
        }

        return result;
    }

    // 实现拍照方法
    public void takePicture() {
        if (safeTakePicture) {
            // Only the jpeg callback is passed; the flag is cleared at once so a second tap before
            // the image arrives does nothing.
            mCamera.takePicture(null, null, jpeg);
            safeTakePicture = false;
        }
    }

    /**
     * 获取屏幕分辨率
     */
    private void getScreenMetrix(Context c) {
        WindowManager WM = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        // Size of the default display at its current rotation, so width and height swap between
        // portrait and landscape.
        WM.getDefaultDisplay().getMetrics(outMetrics);
        mScreenWidth = outMetrics.widthPixels;
        mScreenHeight = outMetrics.heightPixels;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by back discards any file already at the path, and no result is set, so the
        // caller sees a cancelled result.
        File file = new File(mfilePath);
        if (file.exists()) {
            file.delete();
        }
        finish();
    }

    // 切换前后摄像头
    public void change() {
        int cameraCount = 0;
        CameraInfo cameraInfo = new CameraInfo();
        // Indices are searched in order and the first camera facing the other way is opened; if
        // none exists, the loop ends and the open camera is left as it was.
        cameraCount = Camera.getNumberOfCameras(); // get cameras number

        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo); // get camerainfo
            if (cameraPosition == 1) {
                // 现在是后置，变更为前置
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {// 代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
                    mCamera.stopPreview();// 停掉原来摄像头的预览
                    mCamera.release();// 释放资源
                    mCamera = null;// 取消原来摄像头
                    mCamera = Camera.open(camIdx);// 打开当前选中的摄像头
                    // Parameters are applied directly here because no autofocus pass runs after a
                    // switch.
                    setCameraParams(mCamera, mScreenWidth, mScreenHeight);
                    try {
                        mCamera.setPreviewDisplay(mHolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mCamera.startPreview();// 开始预览
                    safeTakePicture = true;
                    cameraPosition = 0;
                    break;
                }
            } else {
                // 现在是前置， 变更为后置
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {// 代表摄像头的方位，CAMERA_FACING_FRONT前置
                    // CAMERA_FACING_BACK后置
                    mCamera.stopPreview();// 停掉原来摄像头的预览
                    mCamera.release();// 释放资源
                    mCamera = null;// 取消原来摄像头
                    mCamera = Camera.open(camIdx);// 打开当前选中的摄像头
                    setCameraParams(mCamera, mScreenWidth, mScreenHeight);
                    try {
                        mCamera.setPreviewDisplay(mHolder);// 通过surfaceview显示取景画面
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mCamera.startPreview();// 开始预览
                    safeTakePicture = true;
                    cameraPosition = 1;
                    break;
                }

            }
        }

    }

    private class AlbumOrientationEventListener extends OrientationEventListener {

        public AlbumOrientationEventListener(Context context) {
            super(context);
        }

        public AlbumOrientationEventListener(Context context, int rate) {
            super(context, rate);
        }


        private int rotation = 0;

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            // Rounds the sensor angle to the nearest quarter turn: 80 gives 125/90*90 = 90, and
            // 350 gives 395/90*90 = 360, which the modulo turns into 0.
            int newOrientation = ((orientation + 45) / 90 * 90) % 360;
            // The photo rotation is a quarter turn ahead: 0 becomes 90, 90 becomes 180, 180
            // becomes 270, and 270 becomes 360, which is reset to 0.
            rotation = newOrientation + 90;
            if (rotation == 360) {
                rotation = 0;
            }
            rotationCamera1 = rotation;
            rotationCamera2 = rotation;
            // Only the 90 case differs for the front camera, which gets 270; the other three
            // values are shared by both cameras.
            if (rotationCamera1 == 90) {
                rotationCamera2 = 270;
            }
            // Reapplies parameters only when the quarter turn changes, not on every sensor event.
            if (rotation != lastOrientation) {
                lastOrientation = rotation;
                if (mCamera != null) {
                    setCameraParams(mCamera, mScreenWidth, mScreenHeight);
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mCamera is null here when surfaceDestroyed has already released it.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
        }

        orientListener.disable();
    }

}
