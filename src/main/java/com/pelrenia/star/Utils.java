/*
 * Keeps the application context and a main-thread Handler in static fields, and offers helpers for
 * the manifest channel and for decoding and scaling bitmaps from image and video files. init must
 * run before getContext or getChannelValue is used, since both read the static context.
 */
package com.pelrenia.star;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class Utils {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Context context;

    public static void init(Context appContext) {
        // The application context is stored instead of the passed one, so a static field does not
        // keep an activity alive.
        context = appContext.getApplicationContext();
    }

    /**
     * 主线程的Handler
     */
    public static Handler getHandler() {
        return handler;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 清单文件中的渠道 UMENG_CHANNEL
     */
    public static String getChannelValue() {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 解码图片，宽高为-1时原图大小，否则按2的倍数缩小到不小于所给宽高；无法解码时返回null
     */
    public static Bitmap decodeBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (reqWidth > 0 && reqHeight > 0) {
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            // This first decode only fills outWidth and outHeight. If the file cannot be read they
            // are -1, and the loop below does not run.
            BitmapFactory.decodeFile(path, options);
            // Example: a 4000 by 3000 image with a request of 1000 by 700 doubles the sample size
            // to 2, then to 4 (1000 by 750 still fits), and stops before 8 because 500 is below
            // 1000.
            while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                    && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 视频的一帧，缩放到所给宽度；没有时返回null
     */
    public static Bitmap decodeVideoThumbnail(String path, int width) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime();
            // The scale is the wanted width over the frame width, so a 1280-wide frame asked for
            // 320 is scaled by 0.25 in both directions.
            return frame == null ? null : lessenBitmap(frame, (float) width / frame.getWidth());
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // The retriever is released in every case, including failures.
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 按比例缩放的图片副本
     */
    public static Bitmap lessenBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        // Each side is rounded and kept at no less than 1 pixel. Example: a 3 by 1 bitmap at scale
        // 0.2 becomes 1 by 1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
