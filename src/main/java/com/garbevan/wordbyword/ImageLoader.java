package com.garbevan.wordbyword;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows an image from a URL: the placeholder at once, the loaded image later. Loading runs off
 * the main thread; a failed load leaves the placeholder.
 */
public class ImageLoader {

    private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<>());
    // the url each view waits for, so a late image never replaces a newer one
    private static final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<>());
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(String url, int placeholderId, ImageView imageView) {
        wanted.put(imageView, url);
        Bitmap cached = cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (placeholderId != 0)
            imageView.setImageResource(placeholderId);
        new Thread(() -> {
            try (InputStream is = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                if (bitmap == null)
                    return;
                cache.put(url, bitmap);
                handler.post(() -> {
                    if (url.equals(wanted.get(imageView)))
                        imageView.setImageBitmap(bitmap);
                });
            } catch (Exception ignored) {
            }
        }).start();
    }
}
