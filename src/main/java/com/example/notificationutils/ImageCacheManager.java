package com.example.notificationutils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide bitmap cache, keyed by string and reached through getInstance.
 */
public class ImageCacheManager {

    private  LruCache<Object,Object> lruCache;
    public static ImageCacheManager instance=null;



    public  ImageCacheManager(){
        // With sizeOf not overridden, 1024 counts entries, not bytes, so up to 1024 bitmaps stay
        // in memory.
        lruCache=new LruCache<>(1024);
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


    /**
     * Writes go to the shared instance even when this is called on another instance; exceptions
     * are swallowed.
     */
    public void saveBitmapToCahche(String key,Bitmap bitmap){
        try {
            getInstance().getLru().put(key,bitmap);
        }
        catch (Exception e){

        }
    }

    public  Bitmap getBitmapFromCache(String key){
        try {
            // Returns null both for a missing key and when the stored value is not a Bitmap.
            return  (Bitmap)getInstance().getLru().get(key);
        }
        catch (Exception e){
            return null;
        }

    }
}
