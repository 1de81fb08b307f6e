/*
 * Bitmap helpers for overlaying an image or a line of text, scaling to a given size and converting
 * dp to pixels, plus CompressImage, which shrinks a photo file in place and stamps caption lines
 * on it. CompressImage runs as a ThreadPoolManager task. It reads the file's dimensions and picks
 * a divisor from the longer side and the "img_zoom" setting. It then decodes a sampled copy into
 * an RGB_565 bitmap, draws four or five red caption lines at the lower right and writes a JPEG
 * back over imagePath. The outcome reaches the caller only as a handler message, whose what
 * depends on success and on whether info[2] is "新增客户".
 */
package com.midalor.androidversion.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    //向上和向左传负值
    private static Bitmap createWaterMaskBitmap(Bitmap src, Bitmap watermark, int paddingRight, int paddingBottom) {
        // Returns null for a null source; otherwise builds a new ARGB_8888 bitmap of the source's
        // size, draws the source at the origin and the watermark with its top-left corner at
        // (paddingRight, paddingBottom), so any part past the edges is cut off and src itself is
        // left unchanged.
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(src, 0, 0, null);
        cv.drawBitmap(watermark, paddingRight, paddingBottom, null);
        cv.save();
        cv.restore();
        return newb;
    }


    /**
     * Draws onto a mutable copy, because a Canvas needs a mutable bitmap and the argument may not
     * be one; paddingTop is the text baseline, not its top, and the caller's paint is left with
     * dither and filtering switched on.
     */
    private static Bitmap drawTextToBitmap(Context context, Bitmap bitmap, String text,
                                           Paint paint, Rect bounds, int paddingLeft, int paddingTop) {
        android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();
        paint.setDither(true); // 获取更清晰的图像采样
        paint.setFilterBitmap(true);// 过滤一些
        // getConfig can return null, so ARGB_8888 is used to give the copy a valid config.
        if (bitmapConfig == null) {
            bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
        }
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, paddingLeft, paddingTop, paint);
        return bitmap;
    }

    /**
     * 按指定宽高缩放
     */
    public static Bitmap scaleWithWH(Bitmap bm, double newWidth, double newHeight) {

        // A zero target or a null bitmap returns the argument as it is, with no scaling.
        if (newWidth == 0 || newHeight == 0 || bm == null)
            return bm;

        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // 得到新的图片
        matrix.postScale(
                (float) (newWidth / width),
                (float) (newHeight / height));
        // Each axis is scaled on its own, so aspect is not kept: 400x200 to 100x100 gives factors
        // 0.25 and 0.5; filter=true smooths the result.
        bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return bm;
    }


    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 15dp at density 1.5 is 22.5 +
        // 0.5, giving 23.
        return (int) (dpValue * scale + 0.5f);
    }


    public static void CompressImage(final Handler handler, final String imagePath, final Context context, final String[] info,
                                     final CrashApplication publicValues) {
        // The method returns at once; all work happens on the pool thread.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            public void run() {
                Paint paint = null;
                Bitmap saveBitmap = null;
                Message msg = handler.obtainMessage();
                BufferedOutputStream bos = null;
                // A missing setting defaults to "", which skips the switch below.
                String imgZoom = (String) SPUtil.get(context, "img_zoom", "");
                boolean failed = false;
                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                    opts.inJustDecodeBounds = true;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    BitmapFactory.decodeFile(imagePath, opts);
                    // The divisor brings the longer side to 1024: for 4000x3000 it is 3.906,
                    // giving 1024x768.
                    float mulity = opts.outHeight > opts.outWidth ? opts.outHeight : opts.outWidth;
                    mulity = mulity / 1024f;
                    if (imgZoom.length() > 1) {
                        // "原图" targets a longer side of 2560 (4000x3000 becomes 2560x1920) and
                        // "2倍压缩" targets 2048, while "4倍压缩" and any other value keep the 1024
                        // divisor.
                        switch (imgZoom) {
                            case "原图":
                                mulity = opts.outHeight > opts.outWidth ? opts.outHeight : opts.outWidth;
                                mulity = mulity / 2560;
                                break;
                            case "4倍压缩":

                                break;
                            case "2倍压缩":
                                mulity = opts.outHeight > opts.outWidth ? opts.outHeight : opts.outWidth;
                                mulity = mulity / 2048;
                                break;
                        }
                    }
                    // Clamping to 1 means images are never enlarged: 800x600 stays 800x600.
                    if (mulity < 1)
                        mulity = 1;
                    int newWidth = (int) (opts.outWidth / mulity);
                    int newHeight = (int) (opts.outHeight / mulity);
                    saveBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(saveBitmap);
                    paint = new Paint();
                    paint.setDither(true); // 获取更清晰的图像采样
                    opts.inJustDecodeBounds = false;
                    BitmapFactory.Options sOpts = new BitmapFactory.Options();
                    // The sample size truncates the divisor (3.906 becomes 3), so the decoder
                    // returns a reduced image that the draw below fits exactly into the newWidth x
                    // newHeight rectangle.
                    sOpts.inSampleSize = (int) mulity;
                    Bitmap tempMp = BitmapFactory.decodeFile(imagePath, sOpts);
                    canvas.drawBitmap(tempMp, null, new Rect(0, 0, newWidth, newHeight), paint);
                    // Its pixels are already copied into saveBitmap, so it is released before the
                    // text is drawn.
                    if (tempMp != null) {
                        if (!tempMp.isRecycled()) {
                            tempMp.recycle();
                            System.gc();
                        }
                    }

                    Bitmap bitmap = saveBitmap;
                    Canvas cv = new Canvas(bitmap);
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG); // 创建画笔
                    // This is integer division: a width of 1024 gives 40.
                    float textSize = newWidth / 25;
                    paint.setTextSize(textSize); // 设置字体大小
                    paint.setTypeface(Typeface.DEFAULT); // 设置字体
                    paint.setColor(Color.RED); // 采用的颜色
                    paint.setAntiAlias(true);
                    paint.setDither(true); // 获取跟清晰的图像采样
                    paint.setFilterBitmap(true);// 过滤一些

                    String code = info[0];

                    String address = info[1];
                    String moduleName = info[2];
                    String customer = info[3];
                    String spy = info[4];

                    String name = "";
                    String type = "";
                    // Code "1" gives a single label line; any other code gives a customer line,
                    // plus a type line unless the module is "新增客户". The drawing below uses four or
                    // five lines depending on whether type is empty.
                    if (code.equals("1")) {
                        name = "拍照类型：" + moduleName;
                    } else {
                        name = "客户：" + customer;
                        if (!moduleName.equals("新增客户"))
                            type = "拍照类型：" + moduleName;
                    }
                    spy = "拍摄人:" + spy;
                    String updateTime = "";
                    // Permission "150" decides whether the stamp uses httpConn.getServerTime or
                    // the local clock.
                    if (pubUtils.getPermission(context, "150", publicValues)) {
                        updateTime = "时间:" + httpConn.getServerTime(publicValues, "yyyy-mm-dd hh24:mi:ss");
                    } else {
                        updateTime = "时间:" + pubUtils.getCurrTime("yyyy-MM-dd HH:mm:ss");
                    }
                    address = "地址：" + address;
                    // The block's left edge is newWidth minus the wider of the address and time
                    // texts (capped at newWidth) minus 10, so those two lines end 10px from the
                    // right edge.
                    float allASize = paint.measureText(address) > paint.measureText(updateTime) ? paint.measureText(address) : paint.measureText(updateTime);
                    allASize = newWidth < allASize ? newWidth : allASize;
                    if (type.equals("")) {
                        // Baselines climb from the bottom in steps of textSize+4: with 40, the
                        // address sits at newHeight-44, the time at -88, the photographer at -132
                        // and the name at -176.
                        cv.drawText(name, newWidth - allASize - 10, newHeight - (textSize + 4) * 4, paint);
                        cv.drawText(spy, newWidth - allASize - 10, newHeight - (textSize + 4) * 3, paint);
                        cv.drawText(updateTime, newWidth - allASize - 10, newHeight - (textSize + 4) * 2, paint);
                        cv.drawText(address, newWidth - allASize - 10, newHeight - (textSize + 4), paint);
                    } else {
                        cv.drawText(name, newWidth - allASize - 10, newHeight - (textSize + 4) * 5, paint);
                        cv.drawText(type, newWidth - allASize - 10, newHeight - (textSize + 4) * 4, paint);
                        cv.drawText(spy, newWidth - allASize - 10, newHeight - (textSize + 4) * 3, paint);
                        cv.drawText(updateTime, newWidth - allASize - 10, newHeight - (textSize + 4) * 2, paint);
                        cv.drawText(address, newWidth - allASize - 10, newHeight - (textSize + 4), paint);
                    }

                    // Quality is 100/divisor clamped to 50..80: 3.906 gives 25, raised to 50;
                    // 1.5625 gives 64; 1 gives 100, lowered to 80.
                    int quality = (int) (100 / mulity);
                    quality = quality < 50 ? 50 : quality;
                    quality = quality > 80 ? 80 : quality;

                    // Opening the file truncates it, so the original image file is replaced by the
                    // compressed JPEG.
                    bos = new BufferedOutputStream(new FileOutputStream(imagePath));
                    saveBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                    bos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failure sends what 12 for "新增客户" and 1 otherwise; the failed flag stops
                    // finally from also sending a success code.
                    failed = true;
                    if (info[2].equals("新增客户")) {
                        msg.what = 12;
                    } else {
                        msg.what = 1;
                    }
                    handler.sendMessage(msg);
                } finally {
                    // The stream is closed and saveBitmap recycled on both the success and the
                    // failure path.
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (saveBitmap != null && !saveBitmap.isRecycled()) {
                        saveBitmap.recycle();
                        System.gc();
                    }
                    if (!failed) {
                        if (info[2].equals("新增客户")) {
                            // Success codes are 10 for "新增客户" and 0 otherwise.
                            msg.what = 10;
                        } else {
                            msg.what = 0;
                        }
                        // When obtainMessage yields a message, a fresh Message carrying the same
                        // what and obj is sent in place of msg.
                        if (handler.obtainMessage(msg.what, msg.obj) != null) {
                            Message newMsg = new Message();
                            newMsg.what = msg.what;
                            newMsg.obj = msg.obj;
                            handler.sendMessage(newMsg);
                        } else {
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        });
    }
}
