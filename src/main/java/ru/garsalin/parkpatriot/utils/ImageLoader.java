/*
 * Loads network images into ImageViews on a background thread. It checks the Images disk cache
 * before downloading, stores new downloads there, then posts the bitmap to the main thread.
 * decodeSampledBitmapFromResource separately shrinks bundled images by a power of two.
 */
package ru.garsalin.parkpatriot.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.net.URL;

public class ImageLoader {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Loads the image off the main thread, through the Images disk cache, and shows it unless the
     * view was given another address meanwhile. A null or empty address leaves the view as it is.
     */
    public static void load(final String url, final ImageView view) {
        if (url == null || url.isEmpty())
            return;
        // The tag records the latest address asked for this view, so a slower earlier load finds a
        // different tag and is dropped.
        view.setTag(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    byte[] data = Images.get(url);
                    // A cache miss downloads the whole body and stores it before decoding, so the
                    // next load of the same address reads from disk.
                    if (data == null) {
                        data = Images.read(new URL(url).openStream());
                        Images.put(url, data);
                    }
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (IOException e) {
                    Log.e("ImageLoader", "Cannot load " + url, e);
                }
                final Bitmap result = bitmap;
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && url.equals(view.getTag()))
                            view.setImageBitmap(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Decodes the resource at the largest power-of-two reduction that still covers the requested
     * size; a size that is not positive keeps the full resolution.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the size into outWidth and outHeight, allocating no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        // Doubling goes on while both halved sides still reach the request; for example, 2000x1000
        // asked at 500x250 goes 1, 2, 4 and stops, since 2000/8 is below 500.
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight)
            sampleSize *= 2;
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
