/*
 * Shares text or files from Unity's current activity through the system chooser. Each share method
 * first attaches this fragment to that activity's fragment manager if it is not yet added. It then
 * builds an ACTION_SEND or ACTION_SEND_MULTIPLE intent and starts it from
 * UnityPlayer.currentActivity. File paths become content URIs from the FileProvider registered
 * under a fixed authority, with read access granted to the receiving app.
 */
package com.example.unityplugin;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;

/**
 * Headless fragment attached to the current Unity activity before its first share; retained
 * across configuration changes.
 */
public class ShareFragment extends Fragment {

    public static final String TAG = "Share_fragment";
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    String _callback, _gameObject, _path;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
    /**
     * Sends the text as text/plain; title labels the chooser that opens.
     */
    private void ShareText(String text,String title) {
        FragmentManager fm = UnityPlayer.currentActivity.getFragmentManager();
        // Attaches this fragment under TAG on the first call; commit is asynchronous, so the
        // fragment may not be added before the chooser opens.
        if (!isAdded()) fm.beginTransaction().add(this, TAG).commit();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,text);
        UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, title));
    }
    public  void ShareSingleFile(String filePath, String fileType,String Text,String title) {

        FragmentManager fm = UnityPlayer.currentActivity.getFragmentManager();
        // Same attach step as in ShareText, and it is equally asynchronous.
        if (!isAdded()) fm.beginTransaction().add(this, TAG).commit();

        File file = new File(filePath);

        // The authority is fixed, so the file must lie under that provider's configured paths or
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(UnityPlayer.currentActivity, "com.example.unityplugin", file);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, Text);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType(fileType);
        UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, title));
    }
    public  void ShareMultipleFileOfSameFileType(String[] filePath, String fileType,String Text,String title) {
        FragmentManager fm = UnityPlayer.currentActivity.getFragmentManager();
        if (!isAdded()) fm.beginTransaction().add(this, TAG).commit();


        ArrayList<Uri> multipleUri = new ArrayList<>();

        // The URIs keep the order of filePath; an empty array sends an intent with an empty stream
        // list.
        for (int i =0; i< filePath.length; i++)
        {
            File file = new File(filePath[i]);
            Uri uri = FileProvider.getUriForFile(UnityPlayer.currentActivity, "com.example.unityplugin", file);
            multipleUri.add(uri);
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_TEXT, Text);
        // Multiple URIs go under EXTRA_STREAM as a parcelable list, the form ACTION_SEND_MULTIPLE
        // reads.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, multipleUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // One MIME type is declared for every file in the list.
        intent.setType(fileType);
        UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, title));
    }
}
