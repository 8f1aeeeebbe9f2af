package com.example.notificationutils;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Saves a bitmap in the process-wide cache and reads it back, and a key that was never saved. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheExample {
    @Test
    public void cacheABitmap() {
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // Saved through the shared instance and read back through a new one, so the cache cannot
        // be held per instance.
        ImageCacheManager.getInstance().saveBitmapToCahche("icon", icon);
        Bitmap back = new ImageCacheManager().getBitmapFromCache("icon");
        System.out.println("icon: " + back + " " + back.getWidth() + "x" + back.getHeight());
        // A key that was never saved; whatever the miss returns is printed without being
        // dereferenced.
        System.out.println("missing: " + ImageCacheManager.getInstance().getBitmapFromCache("missing"));
    }
}
