package com.BrinoTia.unityplugin;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;

/**
 * Headless fragment that hosts share intents started from Unity, adding itself to the current
 * Unity activity under TAG before its first share.
 */
public class ShareFragment extends Fragment {

    // identifier
    public static final String TAG="Share_fragment";
    /**
     * Unused by the share methods below, which take the provider authority from the caller.
     */
    private static final String fileProvider_Name="com.BrinoTia.unityplugin.ShareProvider";
    String _gameObject,_callback,_path;


    /**
     * Retaining the instance keeps _gameObject, _callback and _path across activity recreation.
     */
    @Override
    public void onCreate(Bundle b){
        // must be called
        super.onCreate(b);

        // instructs the framwork that fragment must retain it self when activity is restarted
        setRetainInstance(true);
    }

    /**
     * @desc share a simple text to any apps that accept those kind of messages
     * @brief show a dialog for users , asking them to choose a destination apps
     * @param text
     * @param title
     */
    private void ShareText(String text, String title){

        // Only the first call adds this fragment; a second add of an added fragment would throw.
        if (!isAdded()) UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(this,TAG).commit();

        // creating intent
        Intent shareIntent = new Intent();

        // adding action
        shareIntent.setAction(Intent.ACTION_SEND);

        // set type to just text
        shareIntent.setType("text/plain");

        // delivering message
        shareIntent.putExtra(Intent.EXTRA_TEXT,text);

        // just starting it
        UnityPlayer.currentActivity.startActivity(Intent.createChooser(shareIntent,title));



    }

    /**
     * @desc this function is for sharing one file to other application with possibly the message
     * @param shareProvider
     * @param pathShared
     * @param type
     * @param message
     * @param dialogTitle
     */
     public  void ShareSingleFile(String shareProvider,String pathShared, String type,String message,String dialogTitle){

         // register Fragment to be retained
         if (!isAdded()) UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(this,TAG).commit();

         // get file from storage
         File file = new File(pathShared);

         // file provider intent to be managed over different applications
         Uri screenshotUri = FileProvider.getUriForFile(UnityPlayer.currentActivity, shareProvider,file);


         // init intent to share one file
         Intent sharingIntent = new Intent();
         // adding an action
         sharingIntent.setAction(Intent.ACTION_SEND);
         // message
         sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
         // adding uri
         sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
         // add permission
         sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         // set type
         sharingIntent.setType(type);
         // start activity uni player activity
         UnityPlayer.currentActivity.startActivity(Intent.createChooser(sharingIntent, dialogTitle));

     }


    /**
     * @desc function send the list of filePath to Sharing dialog of android
     * its restrict down to the selected file type
     * @param shareProvider
     * @param pathShared
     * @param type
     * @param message
     * @param dialogTitle
     */
     public void ShareMultipleFileOfSameFileType(String shareProvider,String[] pathShared,String type,String message,String dialogTitle){

         // register Fragment to be retained
         if (!isAdded()) UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(this,TAG).commit();

         // Collects one content URI per input path, in the same order as pathShared.
         ArrayList<Uri> uris=new ArrayList<>();

         // An empty array still opens the chooser, with no streams attached.
         for(int k=0;k<pathShared.length;k++){

             // Every path must resolve under a root of the given provider, or getUriForFile throws
             // and nothing is shared.
             File file = new File(pathShared[k]);

             // file provider intent to be managed over different applications
             Uri screenshotUri = FileProvider.getUriForFile(UnityPlayer.currentActivity, shareProvider,file);

             // ACTION_SEND_MULTIPLE reads EXTRA_STREAM as an ArrayList of Uri, so the list type
             // must stay ArrayList.
             uris.add(screenshotUri);
         }

         // init intent to share multiple files
         Intent sharingIntent = new Intent();
         // adding an action
         sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);

         // message
         sharingIntent.putExtra(Intent.EXTRA_TEXT, message);

         // put list here
         sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);

         // add permission
         sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         // set type
         sharingIntent.setType(type);
         // start activity uni player activity
         UnityPlayer.currentActivity.startActivity(Intent.createChooser(sharingIntent, dialogTitle));

     }



}
