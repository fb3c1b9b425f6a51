package com.bramerix.platforms.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

/**
 * An android spinner.
 * The class is used in android spinner proxies.
 */
final class AndroidSpinnerDialog implements Runnable, DialogInterface.OnKeyListener
{
    private AndroidSpinnerProxy mProxy;
    private ProgressDialog      mDialog;
    private boolean             mDismissed;

    /**
     * Creates a new spinner dialog.
     *
     */
    AndroidSpinnerDialog()
    {
        Activity activity = UnityPlayer.currentActivity;

        ContextThemeWrapper context = new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        // The dialog is built on the calling thread; only show() is posted to the UI thread.
        mDialog = new ProgressDialog(context);

        // setOverlayVisible() called before the posted run() acts on a dialog not yet shown, and
        // dismiss() called before it keeps run() from showing the dialog.
        activity.runOnUiThread(this);
    }

    /**
     * Dismisses the currently active dialog.
     */
    synchronized void dismiss()
    {
        mDismissed = true;
        if (mDialog != null)
        {
            mDialog.dismiss();
        }
    }

    /**
     * Called when the legacy back button is pressed.
     * @param anInterface  the dialog that received the needs to process the click.
     * @param aKeyCode     the key that was pressed.
     * @param event        the event received from the button click.
     * @return true if the button was processed.
     */
    @Override
    public boolean onKey(DialogInterface anInterface, int aKeyCode, KeyEvent event)
    {
        boolean processed = false;

        // The listener fires for both key down and key up, so Hide() can run twice per press.
        if (aKeyCode == KeyEvent.KEYCODE_BACK)
        {
            /// \todo Process other key events

            if (mProxy != null)
            {
                mProxy.Hide();
            }

            // Back is consumed even without a proxy, which keeps the spinner open.
            processed = true;
        }

        return processed;
    }

    /**
     * Creates the native dialog.
     */
    public synchronized void run()
    {
        if (mDismissed)
        {
            return;
        }
        // Not cancelable, so back does not close the spinner itself; onKey handles back instead.
        mDialog.setCancelable(false);
        mDialog.setOnKeyListener(this);
        mDialog.show();
    }

    /**
     * Sets the visibility of an overlay behind the dialog.
     * @param aVisible  whether the content behind the dialog is dimmed.
     */
    void setOverlayVisible(boolean aVisible)
    {
        if (mDialog != null)
        {
            Window window = mDialog.getWindow();
            if (window != null)
            {
                if (aVisible)
                {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                else
                {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            }
        }
    }

    /**
     * Sets the dialog callback proxy.
     * @param aProxy  the dialog callback proxy.
     */
    void setProxy(AndroidSpinnerProxy aProxy)
    {
        mProxy = aProxy;
    }
}
