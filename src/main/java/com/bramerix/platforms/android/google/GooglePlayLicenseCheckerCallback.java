package com.bramerix.platforms.android.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.unity3d.player.UnityPlayer;

/**
 * Google Play Licensing callback class
 */
public class GooglePlayLicenseCheckerCallback implements LicenseCheckerCallback
{
    private static final String LOG_TAG = "GooglePlayLicenseCheckerCallback";

    /**
     * Shows a don't allow dialog.
     */
    private void showDontAllowDialog()
    {
        Activity activity = UnityPlayer.currentActivity;
        ContextThemeWrapper context = new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        //Dont Allow Dialog
        builder.setMessage( "1. Check if you've signed into your Google Account\n" +
                            "2. Make sure the app is installed from Google Play store"
        );
        // A null listener means Close only dismisses the dialog and triggers nothing else.
        builder.setNegativeButton("Close", null);
        builder.setTitle("Authentication Error");

        builder.create().show();
    }

    /**
     * Triggered when the license is Allowed.
     * @param aReason The reason for allowing.
     */
    @Override
    public void allow(int aReason)
    {
        // Allow only logs the reason code.
        Log.d(LOG_TAG, Integer.toString(aReason));
    }

    /**
     * An error has occurred.
     * @param aErrorCode The error code.
     */
    @Override
    public void applicationError(int aErrorCode)
    {
        // Errors are only logged; the user sees no dialog.
        Log.e(LOG_TAG, Integer.toString(aErrorCode));
    }

    /**
     * Triggered when the license is Dont Allowed.
     * @param aReason The reason for not allowing.
     */
    @Override
    public void dontAllow(int aReason)
    {
        // A denied license shows a message and logs the reason. Nothing here stops the app from
        // running.
        showDontAllowDialog();
        Log.d(LOG_TAG, Integer.toString(aReason));
    }
}
