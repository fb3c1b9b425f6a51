package com.bramerix.email;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Reads the app's configuration values from the meta-data of its manifest.
 */
public class ConfigUtility
{
    /**
     * Returns the meta-data string stored under the key, or null when there is none.
     */
    public static String GetStringForKey(String key)
    {
        try {
            Activity activity = UnityPlayer.currentActivity;
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData.getString(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
