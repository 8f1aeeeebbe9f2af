/*
 * Robolectric tests for MainActivity and ShareFragment. Each test gets a freshly created activity,
 * calls its folder, sharing or gallery method, and reads back the intents the Robolectric shadows
 * recorded. The tests check the chooser wrapping, the FileProvider URI authority and the
 * permission and task flags. Because FileProvider keeps its roots in a static cache, that cache is
 * cleared before each test.
 */
package com.BrinoTia.unityplugin;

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
     * Every share passes this authority, and the tests assert that each content URI built from it
     * carries it back.
     */
    private static final String AUTHORITY = "com.BrinoTia.unityplugin.ShareProvider";

    /**
     * JUnit makes a new test instance for each test method, so each test builds and creates its
     * own activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

    @Before
    public void forgetProviderRoots() throws Exception {
        // FileProvider caches each authority's roots statically; every test has its own storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private, so it must be made accessible before the test can read and
        // clear it.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Share and gallery calls both wrap their intent in a chooser; this checks the wrapper and
     * returns the inner intent from EXTRA_INTENT.
     */
    private Intent sharedIntent(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void startsAsTheGameActivity() {
        // GetContext gives the application context, not the activity itself.
        assertSame(activity.getApplicationContext(), activity.GetContext());
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, MainActivity.instance());
    }

    @Test
    public void sharesOneFileAndMakesFolders() throws Exception {
        // GetFoldetPath only builds the path under external storage; the folder does not exist
        // until CreateFolder makes it.
        String expected = Environment.getExternalStorageDirectory() + "/shots";
        assertEquals(expected, activity.GetFoldetPath("shots"));
        assertFalse(new File(expected).exists());
        File file = new File(activity.CreateFolder("shots"), "a.png");
        assertTrue(file.createNewFile());

        // With the activity as the context, the chooser is recorded on the activity's shadow.
        activity.ShareSingleFile(activity, AUTHORITY, file.getPath(), "image/png");
        Intent send = sharedIntent(shadowOf(activity).getNextStartedActivity());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AUTHORITY, uri.getAuthority());
        // The URI path keeps the folder and file name under the provider root.
        assertTrue(uri.getPath().endsWith("/shots/a.png"));
        assertEquals("This is one image I'm sharing.", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // With the application context, the chooser is recorded on the application and must carry
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a
        // non-activity context.
        activity.ShareSingleFile(MainActivity.instance().GetContext(), AUTHORITY, file.getPath(), "image/png");
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void opensTheGalleryForResult() {
        activity.ShowGallery(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery is opened for a result with request code 1200, and the GET_CONTENT intent is
        // wrapped in a chooser.
        assertEquals(1200, started.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, sharedIntent(started.intent).getAction());
    }

    @Test
    public void shareFragmentSharesOneAndManyFiles() throws Exception {
        File a = new File(activity.getFilesDir(), "a.txt");
        File b = new File(activity.getFilesDir(), "b.txt");
        a.createNewFile();
        b.createNewFile();

        // The test never attaches the fragment itself. Idling the main looper lets the fragment's
        // posted work run, and each call here starts one chooser, so the first is skipped and the
        // second is checked.
        ShareFragment fragment = new ShareFragment();
        fragment.ShareSingleFile(AUTHORITY, a.getPath(), "text/plain", "msg", "Title");
        shadowOf(Looper.getMainLooper()).idle();
        fragment.ShareSingleFile(AUTHORITY, a.getPath(), "text/plain", "msg", "Title");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).getNextStartedActivity();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Title", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = sharedIntent(chooser);
        assertEquals("msg", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/a.txt"));

        fragment.ShareMultipleFileOfSameFileType(AUTHORITY, new String[]{a.getPath(), b.getPath()}, "text/plain", "two", "Both");
        // The multi-file chooser is already recorded without idling the looper.
        send = sharedIntent(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // One URI is built for each path given.
        assertEquals(2, uris.size());
        assertEquals(AUTHORITY, uris.get(0).getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the fragment is found under its tag in the activity's fragment manager.
        assertSame(fragment, activity.getFragmentManager().findFragmentByTag(ShareFragment.TAG));
    }

    @Test(expected = IllegalArgumentException.class)
    public void shareFragmentRefusesAFileOutsideTheProviderRoots() {
        // FileProvider rejects a path outside its configured roots with IllegalArgumentException,
        // and this test expects it to propagate out of the share call.
        new ShareFragment().ShareMultipleFileOfSameFileType(AUTHORITY, new String[]{"/proc/x.txt"}, "text/plain", "m", "t");
    }
}
