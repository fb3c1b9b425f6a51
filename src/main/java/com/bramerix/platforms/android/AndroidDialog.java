package com.bramerix.platforms.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;

import com.unity3d.player.UnityPlayer;

/**
 * An android dialog.
 * The class is used in android dialog proxies.
 */
public class AndroidDialog implements Runnable, AdapterView.OnItemClickListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener
{
    /**
     * May stay null. Every callback checks it and skips the report when it is absent.
     */
    private AndroidDialogProxy       mProxy;
    private AlertDialog              mDialog;
    private final AlertDialog.Builder    mDialogBuilder;

    /**
     * Creates a new native dialog.
     */
    public AndroidDialog()
    {
        Activity activity = UnityPlayer.currentActivity;
        ContextThemeWrapper context = new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);

        mDialogBuilder = new AlertDialog.Builder(context);

        // Only run() turns the builder into a dialog, on the UI thread. A setter that reaches the
        // builder after that posted run() executed has run() again, through update().
        activity.runOnUiThread(this);
    }

    /**
     * Dismisses the currently active dialog.
     */
    void dismiss()
    {
        if (mDialog != null)
        {
            mDialog.dismiss();
        }
    }

    /**
     * Callback that is invoked when a dialog button is clicked.
     * @param anInterface  the dialog that received the click.
     * @param aButton      the button that was clicked.
     */
    public void onClick(DialogInterface anInterface, int aButton)
    {
        if (mProxy != null)
        {
            // aButton is passed on unchanged. For buttons added in setButtons, it is the
            // DialogInterface button constant of the clicked button.
            mProxy.OnButtonPressed(aButton);
        }

        if (mDialog != null)
        {
            // The button is reported before dismissing, so the dismissal is not reported again
            // through onDismiss.
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
        }
    }

    /**
     * Callback that is invoked when a dialog is dismissed.
     *
     * @param anInterface  the dialog that has been dismissed by a cancel.
     */
    public void onDismiss(DialogInterface anInterface)
    {
        if (mProxy != null)
        {
            // A dismissal with no button reports the fixed value -1 through the same proxy call.
            mProxy.OnButtonPressed(-1);
        }
    }

    /**
     * Callback that is invoked when a item in an options list is clicked.
     * @param parent    the adapter view
     * @param view      the item view that was clicked.
     * @param position  the index of the item that was clicked.
     * @param id        the row id of the item
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The row id, not the position, is forwarded as if it were a button value.
        onClick(mDialog, (int)id);
    }

    /**
     * Creates the native dialog.
     */
    public void run()
    {
        // create() snapshots the builder here. A dialog made before a later builder change is
        // replaced, without reporting its dismissal.
        synchronized (this)
        {
            if (mDialog != null)
            {
                mDialog.setOnDismissListener(null);
                mDialog.dismiss();
            }
            mDialog = mDialogBuilder.create();
        }
        mDialog.show();
    }

    /**
     * Runs run() again on the UI thread when the dialog was made before the builder changed.
     */
    private void update()
    {
        if (mDialog != null)
        {
            UnityPlayer.currentActivity.runOnUiThread(this);
        }
    }

    /**
     * Sets the dialog buttons.
     * @param aButtons    the buttons seperated with the aSeparatorStr string.
     * @param aSeparatorStr  the separator used to seperate multiple buttons.
     */
    synchronized void setButtons(String aButtons, String aSeparatorStr)
    {
        // split() takes a regex, so separators like "|" or "." need escaping. "OK,Cancel" with ","
        // gives OK positive and Cancel negative. An empty aButtons gives one button with an empty
        // label.
        String[] lTags = aButtons.split(aSeparatorStr);
        if (lTags.length == 1)
        {
            mDialogBuilder.setPositiveButton(lTags[0], this);
        }
        else if (lTags.length == 2)
        {
            mDialogBuilder.setPositiveButton(lTags[0], this);
            mDialogBuilder.setNegativeButton(lTags[1], this);
        }
        else
        {
            // With three or more labels, no buttons are added at all.
            Log.e("Native Android Dialog", String.format("Native dialog prompt with %1$d button(s) is not currently supported.", lTags.length));
        }
        update();
    }

    /**
     * Allows to cancel the dialog.
     * @param aCancelable  true to allow the dialog to be canceled via the {@link AndroidDialog#onDismiss} callback.
     */
    synchronized void setCancelable(boolean aCancelable)
    {
        if (mDialogBuilder != null)
        {
            mDialogBuilder.setCancelable(aCancelable);
            if (aCancelable)
            {
                // Passing false leaves an earlier dismiss listener in place. Only
                // setDismissable(false) removes it, and the later call wins.
                mDialogBuilder.setOnDismissListener(this);
            }
            update();
        }
    }

    /**
     * Allows to dismiss the dialog.
     * @param aDismissable  true to allow the dialog to be dismiss via the {@link AndroidDialog#onDismiss} callback.
     */
    synchronized void setDismissable(boolean aDismissable)
    {
        if (aDismissable)
        {
            mDialogBuilder.setOnDismissListener(this);
        }
        else
        {
            mDialogBuilder.setOnDismissListener(null);
        }
        update();
    }

    /**
     * Sets the dialog message.
     * @param message  the dialog message to show.
     */
    synchronized void setMessage(String message)
    {
        if (mDialogBuilder != null)
        {
            mDialogBuilder.setMessage(message);
            update();
        }
    }

    /**
     * Sets the dialog callback proxy.
     * @param aProxy  the dialog callback proxy.
     */
    void setProxy(AndroidDialogProxy aProxy)
    {
        mProxy = aProxy;
    }

    /**
     * Sets the dialog title.
     * @param title  the dialog title to show.
     */
    synchronized void setTitle(String title)
    {
        if (mDialogBuilder != null)
        {
            mDialogBuilder.setTitle(title);
            update();
        }
    }
}
