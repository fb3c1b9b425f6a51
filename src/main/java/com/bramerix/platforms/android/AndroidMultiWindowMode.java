package com.bramerix.platforms.android;

import android.app.Activity;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

/**
 * A class that provides Mulit-Window mode awereness.
 */
public final class AndroidMultiWindowMode
{
    /**
     * Starts false, so a first refresh while already in multi-window mode reports activation.
     */
    private static boolean  mIsMultiWindowModeActive;   ///< Keeps track if we are currently in Multi-Window mode.
    private static AndroidMultiWindowModeProxy mProxy;  ///< The Multi-Window mode proxy.

    /**
     * Checks if we are in Multi-Window mode.
     * @return true if we are in Multi-Window mode.
     */
    private static boolean isInMultiWindowMode()
    {
        /// \note Multi-Window mode is only available from Nougat onwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Activity activity = UnityPlayer.currentActivity;
            // With no activity, the result is false, and a refresh then reports deactivation.
            if (activity != null)
            {
                return activity.isInMultiWindowMode();
            }
        }

        return false;
    }

    /**
     * Refresh the Multi-Window mode.
     */
    public static void refresh()
    {
        boolean isInMultiWindow = isInMultiWindowMode();
        // Only a change of state notifies the proxy. Repeated refreshes in the same state are
        // silent.
        if (!mIsMultiWindowModeActive && isInMultiWindow)
        {
            mIsMultiWindowModeActive = true;
            // The state flips even without a proxy, so a proxy set later hears nothing until the
            // next change.
            if (mProxy != null)
            {
                mProxy.OnMultiWindowModeActivated();
            }
        }
        else if (mIsMultiWindowModeActive && !isInMultiWindow)
        {
            mIsMultiWindowModeActive = false;
            if (mProxy != null)
            {
                mProxy.OnMultiWindowModeDeactivated();
            }
        }
    }

    /**
     * Set the Multi-Window mode proxy
     * @param aProxy the proxy used to pass Multi-Window mode callbacks to C#
     */
    public static void setProxy(AndroidMultiWindowModeProxy aProxy)
    {
        mProxy = aProxy;
    }
}
