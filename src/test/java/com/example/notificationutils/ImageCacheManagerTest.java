/*
 * Checks that a bitmap saved into the image cache comes back through every ImageCacheManager
 * instance, that a missing key or a value that is not a bitmap reads back as null, and that the
 * cache's size grows by the bitmap's kilobytes.
 */
package com.example.notificationutils;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheManagerTest {
    @Test
    public void savedBitmapComesBackThroughAnyInstance() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        new ImageCacheManager().saveBitmapToCahche("icon", bitmap);
        assertSame(bitmap, ImageCacheManager.getInstance().getBitmapFromCache("icon"));
        assertSame(bitmap, new ImageCacheManager().getBitmapFromCache("icon"));
        assertNull(ImageCacheManager.getInstance().getBitmapFromCache("missing"));
        ImageCacheManager.getInstance().getLru().put("text", "not a bitmap");
        assertNull(ImageCacheManager.getInstance().getBitmapFromCache("text"));

        // The cache counts a bitmap by its kilobytes, not as one entry.
        int before = ImageCacheManager.getInstance().getLru().size();
        // A 64x64 ARGB_8888 bitmap takes 64 * 64 * 4 = 16384 bytes, which is 16 KB, so the size
        // should grow by 16.
        new ImageCacheManager().saveBitmapToCahche("big", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        assertEquals(before + 16, ImageCacheManager.getInstance().getLru().size());
    }
}
