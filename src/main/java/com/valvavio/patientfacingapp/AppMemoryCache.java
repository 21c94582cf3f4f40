/*
 * Caches bitmaps by string id through soft references in a synchronized map, so the garbage
 * collector may reclaim a bitmap under memory pressure while its key stays in the map. The static
 * CopyStream helper is unrelated to the map.
 */
package com.valvavio.patientfacingapp;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppMemoryCache {
    private Map<String, SoftReference<Bitmap>> cache= Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    public Bitmap get(String id){
        // Returns null both for an id never put and for one whose bitmap has been reclaimed, since
        // ref.get() then yields null.
        if(!cache.containsKey(id))
            return null;
        SoftReference<Bitmap> ref=cache.get(id);
        return ref.get();
    }

    public void put(String id, Bitmap bitmap){
        // A later put with the same id replaces the earlier reference.
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }

    public void clear() {
        cache.clear();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; an exception ends the copy and is rethrown
     * as a RuntimeException, and neither stream is closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            byte[] bytes=new byte[1024];
            while(true){
                int count=is.read(bytes, 0, 1024);
                if(count==-1)
                    return;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex){
            throw new RuntimeException(ex);
        }
    }
}
