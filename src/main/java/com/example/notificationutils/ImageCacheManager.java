/*
 * Keeps bitmaps in memory under string keys, in one LRU cache shared through getInstance.
 * saveBitmapToCahche and getBitmapFromCache both go through getInstance(), so they use the
 * singleton's cache even when called on a separately built instance.
 */
package com.example.notificationutils;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCacheManager {

    private  LruCache<Object,Object> lruCache;
    public static ImageCacheManager instance=null;



    public  ImageCacheManager(){
        // Sized in kilobytes: bitmaps count by their bytes, up to an eighth of the heap.
        lruCache=new LruCache<Object,Object>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)){
            @Override
            protected int sizeOf(Object key, Object value) {
                // Values that are not bitmaps count as 1 KB each; a 100x100 ARGB_8888 bitmap is
                // 40000 bytes, so it counts as 39.
                return value instanceof Bitmap ? ((Bitmap) value).getByteCount() / 1024 : 1;
            }
        };
    }

    public static  ImageCacheManager getInstance(){
        if(instance==null){
            instance=new ImageCacheManager();
        }
        return instance;
    }

    public  LruCache<Object,Object> getLru(){
        return lruCache;
    }


    public void saveBitmapToCahche(String key,Bitmap bitmap){
        try {
            // LruCache.put throws on a null key or bitmap; the empty catch means such a call
            // stores nothing.
            getInstance().getLru().put(key,bitmap);
        }
        catch (Exception e){

        }
    }

    public  Bitmap getBitmapFromCache(String key){
        try {
            return  (Bitmap)getInstance().getLru().get(key);
        }
        catch (Exception e){
            // Also reached when a value stored through getLru is not a Bitmap; a missing key
            // returns null without any exception.
            return null;
        }

    }
}
