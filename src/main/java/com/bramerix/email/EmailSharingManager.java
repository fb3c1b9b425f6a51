package com.bramerix.email;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Activity that builds and launches the email intent from the extras it was started with,
 * and reports the result back to Unity3D.
 */
public class EmailSharingManager extends Activity
{
    /**
     * This is the config key whose value becomes the content provider authority for cached
     * attachments.
     */
    public final String SHARING_AUTHORITY_KEY = "AUTHORITIES";

    /**
     * Reads the extras written by SharingManager.SendEmail. A missing "receivers" string would
     * throw on split.
     */
    void ShowEmail ()
    {
        // Create the intent and fill all the values needed.
        Bundle extras = getIntent().getExtras();
        Intent emailIntent = new Intent (Intent.ACTION_SEND);

        // Text or HTML
        boolean isHTML = extras.getBoolean("isHTML");
        emailIntent.setType(isHTML ? "text/html" : "text/plain");

        // Fill the receivers.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, extras.getString("receivers").split(";"));

        // Fill the subject.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, extras.getString("subject"));

        // Fill the body.
        String textToShare = extras.getString("body");
        // HTML bodies are converted to styled text. Plain bodies go through unchanged.
        emailIntent.putExtra(Intent.EXTRA_TEXT, (isHTML ? Html.fromHtml(textToShare) : textToShare));

        // Append the attachment if one exists (only single attachment emails are supported)
        boolean invalidAttachment = false;
        if (extras.getBoolean("hasAttachment")) {
            String attachmentPath = extras.getString("attachmentPath");

            File attachment = new File(attachmentPath);
            if (attachment.exists()) {
                // The cache directory is per app, so it is the same directory
                // SharingCachedFileProvider resolves against.
                String cachePath = UnityPlayer.currentActivity.getCacheDir().getAbsolutePath();
                Uri emailUri = null;

                // Check to see if the file is inside the cache folder
                if (attachment.getAbsolutePath().contains(cachePath)) {
                    // The attachment is cached, will be shared using a Provider
                    SharingCachedFileProvider.SetAuthority(ConfigUtility.GetStringForKey(SHARING_AUTHORITY_KEY));

                    // We need to make sure the Uri looks like content://AUTHORITY/{RELATIVE_DIRECTORY}/{FILE_NAME}
                    String relativePath = attachment.getAbsolutePath().replace(cachePath + File.separator, "");
                    emailUri = Uri.parse("content://" + SharingCachedFileProvider.m_Authority + File.separator + relativePath);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From Android 7 on a file URI makes starting the intent throw, so a copy of the
                    // attachment in the cache folder is shared using the Provider
                    File copy = new File(cachePath, attachment.getName());
                    try (InputStream in = new FileInputStream(attachment); OutputStream out = new FileOutputStream(copy)) {
                        byte[] buffer = new byte[16384];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                        SharingCachedFileProvider.SetAuthority(ConfigUtility.GetStringForKey(SHARING_AUTHORITY_KEY));
                        emailUri = Uri.parse("content://" + SharingCachedFileProvider.m_Authority + File.separator + copy.getName());
                    } catch (IOException e) {
                        // emailUri stays null, so the attachment is reported invalid
                    }
                } else {
                    // The attachment is not cached and will be shared using file URI
                    emailUri = Uri.parse("file://" + attachment.getAbsolutePath());
                }

                if (emailUri != null) {
                    emailIntent.putExtra(Intent.EXTRA_STREAM, emailUri);
                } else {
                    invalidAttachment = true;
                }
            } else {
                invalidAttachment = true;
            }
        }

        // A missing attachment reports SharingFailed, launches no email and closes this activity.
        if (invalidAttachment) {
            // Notify Unity3D if the attachment did not exist (but was expected to exist).
            UnityPlayer.UnitySendMessage(extras.getString("callbackName"), "SharingFailed", "INVALID_ATTACHMENT");
            finish();
        } else if (emailIntent.resolveActivity(getPackageManager()) != null) {
            // We need to check if there is any app to handle the email intent in order to detect if
            // the app can be shared or not and launch the activity.
            startActivityForResult(emailIntent, 0);
        } else {
            Log.d("EmailSharingManager", "No app to handle email intent!");
            // Unity receives no callback when no app can handle the intent.
            finish();
        }
    }   // End of ShowEmail

    /**
     * This runs for any result, cancel included, so SharingSuccess only means the email app
     * returned.
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent dataIntent)
    {
        // Notify Unity3D about everything going well (unfortunately there is no way to check if the app was sent or not.
        Bundle extras = getIntent().getExtras();
        UnityPlayer.UnitySendMessage(extras.getString("callbackName"), "SharingSuccess", "");

        finish();
    }   // End of onActivityResult

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The email intent is built and launched as soon as the activity is created.
        ShowEmail ();
    }
}
