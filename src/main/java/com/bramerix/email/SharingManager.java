package com.bramerix.email;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.Html;

import com.unity3d.player.UnityPlayer;

import java.io.File;

/**
 * Called from Unity3D to send emails, optionally with a single attachment.
 */
public class SharingManager
{
    /**
     * Copied into each email intent at send time, so InitCallback must run before SendEmail.
     */
    public static String m_CallbackName = "";
    public static MediaScannerConnection m_Scanner;
    public static File m_File;
    public static String m_ImagePath;

    /**
     * Probes with an HTML send intent. Returns true if any installed app would handle it.
     */
    public static boolean CanSendEmail()
    {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("body"));

        // Check if there is any activity for email representation
        PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
        ComponentName name = emailIntent.resolveActivity(manager);
        return name != null;
    }

    public static void InitCallback(String name)
    {
        m_CallbackName = name;
    }

    /**
     * Starts EmailSharingManager with the parameters as extras. Receivers are separated by ';',
     * and only one attachment path is carried.
     */
    public static void SendEmail(String receivers, String subject, String body, boolean hasAttachment, String attachmentPath, String assetName, String assetDescription, boolean isHTML)
    {
        // Launch the activity that shows the email intent
        Intent emailIntent = new Intent(UnityPlayer.currentActivity, EmailSharingManager.class);

        // Pass our parameters to that activity using the intent
        Bundle data = new Bundle();

        data.putString("receivers", receivers); // Receivers separated by semicolon ';'
        data.putString("subject", subject);
        data.putString("body", body);
        data.putBoolean("hasAttachment", hasAttachment);
        data.putString("attachmentPath", attachmentPath);
        data.putString("callbackName", m_CallbackName);
        data.putBoolean("isHTML", isHTML);

        emailIntent.putExtras(data);

        // Launch the activity
        UnityPlayer.currentActivity.startActivity(emailIntent);
    }
}
