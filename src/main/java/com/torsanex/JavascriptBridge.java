/*
 * Receives string messages from web view JavaScript through UWebViewMessage and decodes each with
 * StringForm into a type and an argument dictionary. Three types are handled natively: opening an
 * email chooser, opening a text message chooser, or setting the clipboard. Any other type is
 * passed whole to the owner callback. The two intent builders are static and need no bridge
 * instance.
 */
package com.torsanex;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.Map;

// Bridge class for javascript and native code
class JavascriptBridge
{
	private Context context;
	// receives messages not handled here
	private IMessageCallback owner;

	// constructor
    public JavascriptBridge(IMessageCallback owner, Context context)
    {
        this.context = context;
        this.owner = owner;
    } 

    // callback on UWebViewMessage
    @JavascriptInterface
    public void UWebViewMessage(String message)
    {
    	Log.v("JavascriptBridge", "Message: " + message);
        // deserialize message
        Map<String, String> msg = StringForm.decodeStringDictionary(message);
        // get message type
        String messageType = msg.get("type");
        // deserialize arguments
        Map<String, String> args = msg.containsKey("arguments") ? StringForm.decodeStringDictionary(msg.get("arguments")) : new HashMap<String, String>();

        // The constant is compared first, so a message with no "type" key gives null here and
        // falls through to the owner instead of throwing.
        if ("send.email".equals(messageType)) // email
        {
            // When "arguments" is absent, args is an empty map, so a bare send.email passes null
            // for recipient, subject and body.
            sendEmail(args.get("recipient"), args.get("subject"), args.get("body"));
        }
        else if ("send.text".equals(messageType))// text message
        {
            sendText(args.get("recipient"), args.get("body"));
        }
        else if ("clipboard.set".equals(messageType)) // clipboard
        {
            clipboardSet(args.get("text"));
        }
        else // other message
        {
            // send message to owner
            owner.onMessage(msg);
        }
    }

    // sends email
    private void sendEmail(String recipient, String subject, String body)
    {
        try
        {
            // Wrapping the intent in a chooser lets the user pick the app; any exception is only
            // logged, and nothing is reported back to the page.
            context.startActivity(Intent.createChooser(
            		getEmailIntent(recipient, subject, body)
            		, "Send mail"));
        } catch (Exception x)
        {
            Log.e("TorsaNex", x.toString());
        }
    }

    // sends text message
    private void sendText(String recipient, String body)
    {
        try
        {
            context.startActivity(Intent.createChooser(
            		getTextIntent(recipient, body)
            		, "Send Text Message"));
        } catch (Exception e)
        {
            Log.e("TorsaNex", e.toString());
        }
    }

    // sets text to clipboard
    private void clipboardSet(String text)
    {
        // This is the android.text ClipboardManager, so only plain text is set.
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(text);
    }
    
    // get email intent
    public static Intent getEmailIntent(String recipient, String subject, String body)
    {
    	Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        // A null or empty recipient leaves EXTRA_EMAIL unset, so the mail app opens with no
        // address filled in.
        if (recipient != null && !"".equals(recipient))
        {
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        }
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        
        return emailIntent;
    }
    
    // get text intent
    public static Intent getTextIntent(String recipient, String body)
    {
    	Intent textIntent = new Intent(Intent.ACTION_MAIN);
        textIntent.setType("vnd.android-dir/mms-sms");
        textIntent.putExtra("sms_body", body);
        // As with email, the address extra is added only for a non-empty recipient; the body is
        // always set, even when null.
        if (recipient != null && !"".equals(recipient))
        {
            textIntent.putExtra("address", recipient);
        }
        
        return textIntent;
    }
}
