package com.valvavio.patientfacingapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue and image loader for the whole app, so that images fetched by one screen are
 * served from memory to the next. The queue also serves requests that must outlive a screen.
 */
public class AppImageRequest {
    private static AppImageRequest instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private AppImageRequest(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // Holds the 20 most recently used bitmaps.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized AppImageRequest getInstance(Context context) {
        if (instance == null) {
            instance = new AppImageRequest(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
