/*
 * Extends the Unity player activity with helpers that Unity can call. onCreate stores this
 * activity in a static field and keeps the application context, and instance() hands that object
 * back to callers. ShareSingleFile turns a file path into a FileProvider content URI and opens a
 * share chooser for it. CreateFolder and GetFoldetPath build a path under the external storage
 * root, and ShowGallery opens an image picker whose result returns to the activity that was passed
 * in.
 */
package com.BrinoTia.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

public class MainActivity  extends UnityPlayerActivity {
    /**
     * Set in onCreate and returned by instance(), so callers get the running activity once Android
     * has created it.
     */
    private static MainActivity m_instance;


    public   Context context;



    @Override
    protected void onCreate(Bundle b){
        super.onCreate(b);
        // This is the application context, not the activity, so passing GetContext() to
        // ShareSingleFile takes the new-task branch below.
        context=getApplicationContext();
        m_instance=this;

    }


    public  Context GetContext(){
        return context;
    }



     public  void ShareSingleFile(Context context,String shareProvider,String pathShared, String type){
         // FileProvider throws IllegalArgumentException unless shareProvider names a provider
         // authority whose configured paths contain pathShared.
         Uri screenshotUri = FileProvider.getUriForFile(context, shareProvider, new File(pathShared));

         Intent sharingIntent = new Intent();
         sharingIntent.setAction(Intent.ACTION_SEND);
         sharingIntent.putExtra(Intent.EXTRA_TEXT, "This is one image I'm sharing.");

         sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
         // Lets the receiving app read the content URI without storage permission of its own.
         sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         sharingIntent.setType(type);
         Intent chooser = Intent.createChooser(sharingIntent, "Share ..");
         // A context that is not an activity, such as GetContext's, starts it only in a new task.
         if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(chooser);

     }

    public static MainActivity instance(){

        if (m_instance == null) {
            // Only before Android has created this activity is one built with new; onCreate never
            // runs on that one, so its context field stays null.
            m_instance = new  MainActivity();
        }
        return m_instance;
    }

     public String CreateFolder(final String foldername){
         // For example, foldername "Pics" gives "<external storage root>/Pics".
         File dir = new File(Environment.getExternalStorageDirectory().toString()
                 + "/" + foldername);

         if (!dir.exists()) {
             // The result of mkdirs is ignored, so the path is returned even if the folder could
             // not be made.
             dir.mkdirs();
         }
         return dir.toString();
     }

     /**
      * Builds the same path as CreateFolder but never creates the folder.
      */
     public String GetFoldetPath(final String foldername){
         File dir = new File(Environment.getExternalStorageDirectory().toString()
                 + "/" + foldername);

         dir.exists();
         return dir.toString();
     }

     public  void  ShowGallery(Activity a){
         Intent intent = new Intent();
         intent.setType("image/*");
         intent.setAction(Intent.ACTION_GET_CONTENT);
         // The picked image comes back to a's onActivityResult with request code 1200.
         a.startActivityForResult(Intent.createChooser(intent,
                 "Select Picture"), 1200);

     }

}
