/*
 * Unity player activity that gives native-plugin callers helpers for sharing one file through a
 * FileProvider URI, building folder paths on external storage and opening an image picker.
 * onCreate stores this instance and its application context, which instance() and GetContext then
 * return.
 */
package com.example.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

public class MainActivity extends UnityPlayerActivity {

    private static MainActivity m_instance;
    public Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getApplicationContext();
        m_instance = this;
    }
    public Context GetContext()
    {
        return  context;
    }
    /**
     * authority must match a FileProvider declared for the app, and filePath must lie under its
     * configured paths, or getUriForFile throws IllegalArgumentException.
     */
    public  void ShareSingleFile(Context context, String authority, String filePath, String fileType) {

        File file = new File(filePath);

        Uri uri = FileProvider.getUriForFile(context, authority, file);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "This is one image I'm sharing.");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without holding storage permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType(fileType);
        Intent chooser = Intent.createChooser(intent, "Share ..");
        // A context that is not an activity, such as GetContext's, starts it only in a new task.
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
    public static MainActivity instance()
    {
        // Not thread-safe; only before Android has created this activity is one built here, and
        // that one is never started, so its own context field stays null.
        if (m_instance == null)
            m_instance = new MainActivity();
        return m_instance;
    }
    public String CreateFolder(String folderName)
    {
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/" + folderName);
        if (!dir.exists())
        {
            // mkdirs also creates any missing parents; the path is returned whether or not
            // creation succeeded.
            dir.mkdirs();
        }
        return dir.toString();
    }
    public String GetFoldetPath(String folderName)
    {
        // Builds the same path as CreateFolder but never creates the folder.
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/" + folderName);
        dir.exists();
        return dir.toString();
    }
    public void ShowGallery( Activity context)
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The picked image arrives in the given activity's onActivityResult under request code
        // 1200.
        context.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1200);
    }
}
