package com.valvavio.patientfacingapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image synchronously, so it must run off the main thread (callers use an AsyncTask).
 * Bitmaps already fetched come from the memory cache.
 */
public class AppImageLoader {
    private AppMemoryCache memoryCache = new AppMemoryCache();

    public AppImageLoader(Context context) {
        // The cache lives in memory, so nothing of the context is kept.
    }

    /**
     * Returns the decoded image, or null when it cannot be fetched or decoded.
     */
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            AppMemoryCache.CopyStream(inputStream, outputStream);
            inputStream.close();
            connection.disconnect();
            byte[] bytes = outputStream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                memoryCache.put(url, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
