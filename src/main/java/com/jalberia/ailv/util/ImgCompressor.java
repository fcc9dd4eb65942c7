/*
 * Compresses an image through a fluent setup. getInstance makes a new instance holding the
 * application context, and withListener sets the callback, which must happen before starCompress.
 * starCompress reports the start on the calling thread, runs compress on a new thread, then posts
 * the result to the main looper. compress decodes the image with a power-of-two sample size chosen
 * from the requested size. It then lowers the JPEG quality by 10 until the bytes fit maxSizeKb or
 * the quality reaches 10, and writes the result to a timestamped file in the cache directory.
 */
package com.jalberia.ailv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：在后台线程把图片缩到不超过 reqWidth x reqHeight 附近、大小不超过 maxSizeKb 的 JPEG，
 * 在主线程回调结果。图片路径可以是文件路径，也可以是 "file://" 开头的 Uri 字符串
 */
public class ImgCompressor {

    private Context context;
    private CompressListener listener;

    private ImgCompressor(Context context) {
        // The application context lets the background thread outlive the caller without holding on
        // to it.
        this.context = context.getApplicationContext();
    }

    public static ImgCompressor getInstance(Context context) {
        return new ImgCompressor(context);
    }

    public ImgCompressor withListener(CompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void starCompress(final String imagePath, final int reqWidth, final int reqHeight, final int maxSizeKb) {
        // Runs on the caller's thread before any work starts; a null listener throws here.
        listener.onCompressStart();
        // The handler is bound to the main looper, so onCompressEnd runs on the UI thread
        // whichever thread called starCompress.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CompressResult result = new CompressResult();
                // A null outPath tells the listener that decoding or writing failed.
                result.outPath = compress(imagePath, reqWidth, reqHeight, maxSizeKb);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCompressEnd(result);
                    }
                });
            }
        }).start();
    }

    private String compress(String imagePath, int reqWidth, int reqHeight, int maxSizeKb) {
        // A "file:" Uri string is reduced to its path; anything else is taken as a plain file
        // path.
        String path = imagePath.startsWith("file:") ? Uri.parse(imagePath).getPath() : imagePath;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // decoded.
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // The sample size keeps doubling while one more halving would still meet both requested
        // sizes. For example, a 4000x3000 image with a 1000x1000 request: 2000x1500 passes but
        // 1000x750 fails on height, so inSampleSize is 2 and the image decodes at 2000x1500.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Null when the file is missing or is not an image that can be decoded.
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality goes 100, 90 and down to no lower than 10, and the loop stops at 10 even if the
        // image is still too large. For example, with maxSizeKb 200, an image of 250 KB at quality
        // 100 and 180 KB at 90 stops at 90.
        while (out.size() / 1024 > maxSizeKb && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // The timestamp gives each call its own file name; nothing here deletes old files.
        File outFile = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(outFile)) {
            out.writeTo(fos);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return outFile.getAbsolutePath();
    }

    public interface CompressListener {
        void onCompressStart();

        void onCompressEnd(CompressResult imageOutPath);
    }

    public static class CompressResult {
        private String outPath;

        public String getOutPath() {
            return outPath;
        }
    }
}
