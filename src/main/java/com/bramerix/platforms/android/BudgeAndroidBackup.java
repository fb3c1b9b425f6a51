package com.bramerix.platforms.android;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

/**
 * A class that assists with Budge data operations.
 */
public class BudgeAndroidBackup
{
    /**
     * Telemetry lives in its own preferences file, separate from the player prefs file.
     */
    static final String BudgeTelemetry = "budge_telemetry";

    static final String LogTag = "BudgeAndroidBackup";

    /**
     * Created on first use and reused for the rest of the process.
     */
    static BackupManager s_backupManager;
    /**
     * Cached on first use, so any context passed to later calls is ignored.
     */
    static SharedPreferences s_playerPrefs;

    /**
     * Asks the BackupManager to initiate a backup of the current Application data at a future time.
     */
    public static void backupDataChanged()
    {
        // dataChanged() only schedules a backup at a later time; it does not back up now.
        backupManagerInstance().dataChanged();
    }

    /**
     * Creates a new or returns an existing "BackupManager" instance.
     * @return "BackupManager" instance.
     */
    private static BackupManager backupManagerInstance()
    {
        // Built from the application context. The first call requires UnityPlayer.currentActivity
        // to be non-null.
        if (s_backupManager == null)
            s_backupManager = new BackupManager(UnityPlayer.currentActivity.getApplicationContext());
        return s_backupManager;
    }

    /**
     * Retrieves a list of keys from the store in the form of a string and returns it as an array of strings.
     * @param aContext The activity context that this will be called in.
     * @param aKey The key to retreive to the string of comma separated values.
     * @return Retrieves a list of keys from the store in the form of a string and returns it as an array of strings.
     */
    public static String[] getCommaSeparatedKeys(Context aContext, String aKey)
    {
        String keysStr = loadString(aKey, "", aContext);
        String[] keysArray;
        // A missing or empty value gives an empty array rather than {""}.
        if (keysStr.isEmpty())
        {
            keysArray = new String[0];
        }
        else
        {
            try
            {
                // The stored value is URL-decoded before splitting, so encoded commas become
                // separators: "a%2Cb" gives {"a","b"}. If decoding throws, the raw string is
                // split.
                keysStr = URLDecoder.decode(keysStr, Charset.forName("UTF-8").name());
            }
            catch (UnsupportedEncodingException e)
            {
                Log.e(LogTag, "Invalid encoding: UTF-8", e);
            }
            // split() drops trailing empties: "a,b," gives {"a","b"}, while "a,,b" keeps the empty
            // middle entry.
            keysArray = keysStr.split(",");
        }

        return keysArray;
    }

    /**
     * Returns the last edit time.
     * @param aContext The activity context that this will be called in.
     * @return Returns the last edit time.
     */
    public static long getLastEditTime(Context aContext)
    {
        long lastEditTime = 0;
        // A missing key reads as "0". A failed load reads as "", which fails to parse and also
        // yields 0.
        String lastEditTimeStr = loadString("PersistentDataAndroidBackupLastEditTime", "0", aContext);
        try
        {
            lastEditTime = Long.parseLong(lastEditTimeStr);
        }
        catch (NumberFormatException e)
        {
            Log.e(LogTag, "Unable to load LastEditTime " + " Exception: " + e.toString() );
        }

        return lastEditTime;
    }

    /**
     * Returns an instance of 'SharedPreferences' of the activity's package.
     * @param aContext Activity's context.
     * @return Instance of 'SharedPreferences' of the activity's package.
     */
    private static SharedPreferences getPlayerPreferences(Context aContext)
    {
        if (s_playerPrefs == null)
        {
            // A null context falls back to the current activity's application context.
            if (aContext == null)
                aContext = UnityPlayer.currentActivity.getApplicationContext();
            final String packageName = aContext.getPackageName();
            // The file name is the package name plus ".v2.playerprefs": package "a.b" uses
            // "a.b.v2.playerprefs".
            s_playerPrefs = aContext.getSharedPreferences(packageName + ".v2.playerprefs", Context.MODE_PRIVATE);
        }
        return s_playerPrefs;
    }

    /**
     * Returns a value from the budge_telemetry SharedPreferences.
     * @param aKey Key for the data.
     * @return The stored value, or "{}" if not found or on error.
     */
    public static String loadBudgeTelemetrySharedPreferencesValue(String aKey)
    {
        // "{}" is returned both for a missing key and on error, so callers cannot tell the two
        // apart.
        String value = "{}";
        try
        {
            Context context = UnityPlayer.currentActivity.getApplicationContext();

            SharedPreferences telemetryPrefs = context.getSharedPreferences(BudgeTelemetry, Context.MODE_PRIVATE);

            value = telemetryPrefs.getString(aKey, "{}");
        }
        catch (Exception e)
        {
            Log.e(LogTag, "Unable to load budge_telemetry SharedPreferences key: " + aKey + " " + e.toString());
        }

        return value;
    }

    /**
     * Returns a float value.
     * @param aKey Key for the data.
     * @param aDefault Default used if data not found.
     * @param aContext The activity context that this will be called in.
     * @return Returns a float value.
     */
    public static float loadFloat(String aKey, float aDefault, Context aContext)
    {
        // On error this returns 0, not aDefault. A key stored with another type makes getFloat
        // throw, which lands here.
        float value = 0;
        try
        {
            SharedPreferences playerPrefs = getPlayerPreferences(aContext);
            value = playerPrefs.getFloat(aKey, aDefault);
        }
        catch (Exception e)
        {
            Log.e(LogTag, "Unable to load float key: " + aKey + " Exception: " + e.toString() );
        }

        return value;
    }

    /**
     * Returns a string value.
     * @param aKey Key for the data.
     * @param aDefault Default used if data not found.
     * @param aContext The activity context that this will be called in.
     * @return Returns a string value.
     */
    public static String loadString(String aKey, String aDefault, Context aContext)
    {
        // On error this returns "", not aDefault.
        String value = "";
        try
        {
            SharedPreferences playerPrefs = getPlayerPreferences(aContext);
            value = playerPrefs.getString(aKey, aDefault);
        }
        catch (Exception e)
        {
            Log.e(LogTag, "Unable to load string key: " + aKey + " Exception: " + e.toString() );
        }

        return value;
    }

    /**
     * Removes a key from the budge_telemetry SharedPreferences.
     * @param aKey Key for the data.
     */
    public static void removeBudgeTelemetrySharedPreferencesKey(String aKey)
    {
        try
        {
            Context context = UnityPlayer.currentActivity.getApplicationContext();

            SharedPreferences telemetryPrefs = context.getSharedPreferences(BudgeTelemetry, Context.MODE_PRIVATE);

            SharedPreferences.Editor edit = telemetryPrefs.edit();

            edit.remove(aKey);
            // commit() writes synchronously, so the backup is requested only after the removal is
            // stored.
            edit.commit();

            // Let the BackupManager know that data has changed
            backupManagerInstance().dataChanged();
        }
        catch (Exception e)
        {
            Log.e(LogTag, "Unable to remove budge_telemetry SharedPreferences key: " + aKey + " " + e.toString());
        }
    }

    /**
     * Remove data from SaveManager for a given key.
     * @param aKey Key for the data.
     * @param aContext The activity context that this will be called in.
     */
    public static void removeSaveManagerKey(Context aContext, String aKey)
    {
        try
        {
            SharedPreferences playerPrefs = getPlayerPreferences(aContext);
            // The write is skipped when the key is absent. Unlike the telemetry methods, no backup
            // is requested.
            if (playerPrefs.contains(aKey))
            {
                SharedPreferences.Editor edit = playerPrefs.edit();

                edit.remove(aKey);
                edit.commit();
            }
        }
        catch (Exception e)
        {
            Log.e(LogTag, "Unable to remove string key: " + aKey + " Exception: " + e.toString() );
        }
    }

    /**
     * Saves a value to the budge_telemetry SharedPreferences.
     * @param aKey Key for the data.
     * @param aValue String value to save.
     */
    public static void saveBudgeTelemetrySharedPreferencesKey(String aKey, String aValue)
    {
        try
        {
            Context context = UnityPlayer.currentActivity.getApplicationContext();

            SharedPreferences telemetryPrefs = context.getSharedPreferences(BudgeTelemetry, Context.MODE_PRIVATE);

            SharedPreferences.Editor edit = telemetryPrefs.edit();

            edit.putString(aKey, aValue);
            edit.commit();

            // Let the BackupManager know that data has changed
            backupManagerInstance().dataChanged();
        }
        catch (Exception e)
        {
            Log.e(LogTag, "Unable to Save budge_telemetry SharedPreferences key: " + aKey + " " + e.toString());
        }
    }

    /**
     * Saves a string value.
     * @param aKey Key for the data.
     * @param aValue String value to save.
     * @param aContext The activity context that this will be called in.
     */
    public static void saveString(String aKey, String aValue, Context aContext)
    {
        try
        {
            SharedPreferences playerPrefs = getPlayerPreferences(aContext);

            SharedPreferences.Editor edit = playerPrefs.edit();

            edit.putString(aKey, aValue);
            // No backup is requested here; callers use backupDataChanged() for that.
            edit.commit();
        }
        catch (Exception e)
        {
            Log.e(LogTag, "Unable to save key: " + aKey + " Exception: " + e.toString() );
        }
    }
}
