/*
 * Builds two plug-in packages' MainActivity classes under Robolectric and checks, through each
 * activity's shadow, which intents their share calls started. makeFile writes a small text file
 * into a folder returned by CreateFolder. printStarted drains an activity's queue of started
 * intents, reading the share intent wrapped in each chooser. The queue is drained after every
 * share call, so each print shows only the intents from that call.
 */
package com.example.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

/**
 * Plays the game's part for both share plug-ins: launches each MainActivity as the game's activity,
 * makes a folder and a file, and shares it through the activity and through a ShareFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePluginsExample {

    private static File makeFile(String folder, String name) throws Exception {
        File file = new File(folder, name);
        // try-with-resources closes the writer, so the text is on disk before the path is shared.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("score: 42");
        }
        return file;
    }

    private static void printStarted(Activity activity) {
        // getNextStartedActivity removes and returns the oldest started intent, or null when none
        // is left, so the loop empties the queue.
        for (Intent chooser; (chooser = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // A chooser intent carries the real share intent in EXTRA_INTENT and its title in
            // EXTRA_TITLE.
            Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("chooser \"" + chooser.getStringExtra(Intent.EXTRA_TITLE) + "\": " + shared
                    + " text=" + shared.getStringExtra(Intent.EXTRA_TEXT)
                    + " stream=" + shared.getExtras().get(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void shareFromBothPlugins() throws Exception {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).create().get();
        String folder = game.CreateFolder("example");
        System.out.println("folder: " + folder);
        File one = makeFile(folder, "one.txt");
        File two = makeFile(folder, "two.txt");
        game.ShareSingleFile(game, "com.example.unityplugin", one.getPath(), "text/plain");
        printStarted(game);
        new ShareFragment().ShareMultipleFileOfSameFileType(new String[]{one.getPath(), two.getPath()}, "text/plain", "Two files", "Share both");
        printStarted(game);

        com.BrinoTia.unityplugin.MainActivity other = Robolectric.buildActivity(com.BrinoTia.unityplugin.MainActivity.class).create().get();
        File three = makeFile(other.CreateFolder("example2"), "three.txt");
        new com.BrinoTia.unityplugin.ShareFragment().ShareSingleFile("com.BrinoTia.unityplugin.ShareProvider", three.getPath(), "text/plain", "One file", "Share it");
        printStarted(other);
        other.ShowGallery(other);
        // getNextStartedActivityForResult also gives the request code passed to
        // startActivityForResult; only that code is printed.
        System.out.println("gallery: " + shadowOf(other).getNextStartedActivityForResult().requestCode);
    }
}
