/*
 * Drives MainActivity under Robolectric. It checks that the activity becomes the Unity player's
 * current activity and shares files through a FileProvider as content URIs wrapped in a chooser.
 * It also checks that it builds and creates folder paths under external storage and opens the
 * gallery for a result. ShareFragment is tested for sharing one file and several files of one
 * type. Each test gets a freshly created activity from the field initializer before the @Before
 * hook runs.
 */
package com.example.unityplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit builds a new test instance for each test, so no test sees an activity or its started
     * intents from another test.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

    @Before
    public void forgetProviderRoots() throws Exception {
        // FileProvider caches each authority's roots statically; every test has its own storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private field, so access must be opened before its map can be read and
        // cleared through reflection.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Unwraps a chooser: it fails unless the action is ACTION_CHOOSER, then returns the share or
     * pick intent carried in EXTRA_INTENT.
     */
    private Intent sharedIntent(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void startsAsTheGameActivity() {
        assertSame(activity.getApplicationContext(), activity.GetContext());
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, MainActivity.instance());
    }

    @Test
    public void sharesOneFileThroughTheProvider() throws Exception {
        File file = new File(activity.CreateFolder("shots"), "a.png");
        file.createNewFile();
        // The authority passed here is expected to come back as the URI's authority, with the URI
        // path ending in the folder and file name.
        activity.ShareSingleFile(activity, "com.example.unityplugin", file.getPath(), "image/png");

        Intent send = sharedIntent(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.example.unityplugin", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/shots/a.png"));
        assertEquals("This is one image I'm sharing.", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("image/png", send.getType());

        // Sharing from the application context instead of the activity: starting an activity from
        // a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK, and the start is
        // recorded on the application's shadow, not the activity's.
        activity.ShareSingleFile(MainActivity.instance().GetContext(), "com.example.unityplugin", file.getPath(), "image/png");
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAFileOutsideTheProviderRoots() {
        // /proc lies outside every root the provider maps, so FileProvider.getUriForFile is
        // expected to throw IllegalArgumentException.
        activity.ShareSingleFile(activity, "com.example.unityplugin", "/proc/elsewhere.png", "image/png");
    }

    @Test
    public void makesAndNamesFolders() {
        String expected = Environment.getExternalStorageDirectory() + "/videos";
        // GetFoldetPath only builds the path and must not create the directory, while CreateFolder
        // returns the same path and does create it.
        assertEquals(expected, activity.GetFoldetPath("videos"));
        assertFalse(new File(expected).exists());
        assertEquals(expected, activity.CreateFolder("videos"));
        assertTrue(new File(expected).isDirectory());
    }

    @Test
    public void opensTheGalleryForResult() {
        activity.ShowGallery(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 1200 is the request code ShowGallery is expected to pass when it starts the chooser for
        // a result.
        assertEquals(1200, started.requestCode);
        Intent pick = sharedIntent(started.intent);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
    }

    @Test
    public void shareFragmentSharesOneAndManyFiles() throws Exception {
        File a = new File(activity.getFilesDir(), "a.txt");
        File b = new File(activity.getFilesDir(), "b.txt");
        a.createNewFile();
        b.createNewFile();

        ShareFragment fragment = new ShareFragment();
        fragment.ShareSingleFile(a.getPath(), "text/plain", "msg", "Title");
        // Idling the main looper lets work the fragment posted to it run before the next call.
        shadowOf(Looper.getMainLooper()).idle();
        fragment.ShareSingleFile(a.getPath(), "text/plain", "msg", "Title");
        shadowOf(Looper.getMainLooper()).idle();
        // The first share's chooser is discarded and the second one is checked, so a repeated call
        // on the same fragment must also start a chooser.
        shadowOf(activity).getNextStartedActivity();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Title", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = sharedIntent(chooser);
        assertEquals("msg", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.example.unityplugin", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        fragment.ShareMultipleFileOfSameFileType(new String[]{a.getPath(), b.getPath()}, "text/plain", "two", "Both");
        send = sharedIntent(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertTrue(uris.get(1).getPath().endsWith("/b.txt"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Once pending work on the looper has run, the fragment must be registered with the
        // activity's fragment manager under ShareFragment.TAG.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(fragment, activity.getFragmentManager().findFragmentByTag(ShareFragment.TAG));
    }
}
