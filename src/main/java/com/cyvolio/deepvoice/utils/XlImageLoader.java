/*
 * Loads remote images into ImageViews with no cache. Each call records its url against the view,
 * downloads and decodes on AppConfig's background executor, and then posts the bitmap to the UI
 * thread. Before setting the bitmap, the UI callback checks that the view still wants that same
 * url, so a view reused for another image ends up showing its latest one. The shared request map
 * is locked on every read and write because both callers and the UI callback touch it.
 */
package com.cyvolio.deepvoice.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cyvolio.deepvoice.config.AppConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from the network into ImageViews.
 */
public class XlImageLoader {

    private static final String TAG = XlImageLoader.class.getSimpleName();

    /**
     * The last url asked for each view, so a recycled list row only shows its latest image.
     */
    private static final Map<ImageView, String> sRequests = new WeakHashMap<ImageView, String>();

    /**
     * Downloads on a background thread and sets the bitmap on the main thread. A null or failing
     * url leaves the view as it is.
     */
    public static void showImageWithUrl(final String url, final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        synchronized (sRequests) {
            // Recorded before the empty check, so an empty url still stops an earlier pending load
            // from showing in this view.
            sRequests.put(imageView, url);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AppConfig.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url);
                if (bitmap == null) {
                    return;
                }
                AppConfig.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (sRequests) {
                            // Example: a row asks for A, is recycled and asks for B. When A
                            // finishes, the map holds B, so A's bitmap is dropped.
                            if (!url.equals(sRequests.get(imageView))) {
                                return;
                            }
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap loadBitmap(String url) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            in = conn.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            XLLog.w(TAG, "load image failed: " + url + ", " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    XLLog.e(TAG, e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
