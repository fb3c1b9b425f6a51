package com.bramerix.downloads;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Used to load asset resources for Android devices.
 */
public class AssetDownloader {

    private static final String ASSETS_DIR = "/assets/";

    private static final String FORWARD_SLASH = "/";

    private static final String JAR_PREFIX = "jar";

    private static final int ASSETS_DIR_LEN = ASSETS_DIR.length();

    private static final int FORWARD_SLASH_LEN = FORWARD_SLASH.length();

    /**
     * These suffixes decide the source: APK assets or the OBB expansion zip. A jar path matching
     * neither is not read.
     */
    private static final String APK_PATH_SUFFIX = ".apk!/assets";

    private static final String OBB_PATH_SUFFIX = ".obb!/assets";

    private static final String LOG_EXCEPTION_FUNCTION_NAME = "LogException";

    /**
     * The game object used to send callback messages about asset loading.
     */
    private static String caller = "";

    /**
     * Messages are dropped silently until registerCallbackHandler sets a game object name.
     */
    private static void SendMessage(String functionName, String message)
    {
        if (hasCallbackHandler()) {
            UnityPlayer.UnitySendMessage(caller, functionName, message);
        }
    }

    /**
     * Returns true if the specified file exists.
     * @param filePath The path to the file to check.
     */
    public static boolean fileExists(String filePath)
    {
        // Returns false for non-jar paths and for any exception.
        boolean fileExists = false;

        // URL for apks are of the format 'jar:file:/Users/.../Budget.apk!/assets/SubTree/file.ext.
        if (filePath.startsWith(JAR_PREFIX)) {
            try {
                // Look the file up in the APK assets or in the OBB expansion file.
                if (filePath.contains(APK_PATH_SUFFIX)) {

                    // Strip the directory and the filename out.
                    int dirIndex = filePath.indexOf(ASSETS_DIR);
                    // For "jar:file:/x/Game.apk!/assets/Sub/file.ext" this gives directoryPath
                    // "Sub" and fileName "file.ext". A file directly under assets/ gives directoryPath "".
                    String directoryPath = filePath.substring(dirIndex + ASSETS_DIR_LEN, Math.max(dirIndex + ASSETS_DIR_LEN, filePath.lastIndexOf(FORWARD_SLASH)));
                    String fileName = filePath.substring(filePath.lastIndexOf(FORWARD_SLASH) + FORWARD_SLASH_LEN);

                    // List the directory and look for the file.
                    String[] fileNames = UnityPlayer.currentActivity.getAssets().list(directoryPath);
                    // list() yields bare names, so the file name is compared exactly and
                    // case-sensitively.
                    for (String name : fileNames) {
                        if (name.equals(fileName)) {
                            fileExists = true;
                            break;
                        }
                    }

                } else if (filePath.contains(OBB_PATH_SUFFIX)) {

                    // Strip out the leading slash from the URL.
                    filePath = filePath.substring(filePath.indexOf(ASSETS_DIR) + 1);

                    // Read from the obb expansion files.
                    int apkVersionCode = getVersionCode();
                    // The APK version code is the main expansion version and -1 the patch version,
                    // so the version code must match the installed OBB.
                    ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(UnityPlayer.currentActivity.getApplicationContext(), apkVersionCode, -1);
                    AssetFileDescriptor descriptor = expansionFile.getAssetFileDescriptor(filePath);
                    // Any failure here, including a missing entry, lands in the catch and leaves
                    // false.
                    fileExists = descriptor.getFileDescriptor().valid();
                    descriptor.close();
                }
            } catch (Exception e) {
                logException(e.toString());
            }
        }

        return fileExists;
    }

    /**
     * Returns the APK's version code.
     */
    private static int getVersionCode()
    {
        // Stays -1 when the package lookup fails.
        int apkVersionCode = -1;
        try {
            PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            apkVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return apkVersionCode;
    }

    private static boolean hasCallbackHandler()
    {
        // A null or empty name means no handler is registered.
        return (caller != null && !caller.isEmpty());
    }

    /**
     * Returns a byte array of file data if the URL refers to an Android 'jar:' path.
     * @param filePath The jar url to load file bytes from.
     * @return Returns a byte array containing file data or null if unsuccessful.
     */
    public static byte[] loadFileBytes(String filePath)
    {
        byte[] byteArray = null;

        // URL for apks are of the format 'jar:file:/Users/.../Budget.apk!/assets/SubTree/file.ext.
        if (filePath.startsWith(JAR_PREFIX)) {
            try {
                // Stays null when the path has neither suffix. The read below then throws and is
                // reported through the catch, returning null.
                InputStream in = null;

                // Open the asset from the APK or from the OBB expansion file.
                if (filePath.contains(APK_PATH_SUFFIX)) {

                    // Strip the directory and the filename out.
                    int dirIndex = filePath.indexOf(ASSETS_DIR);
                    // Same split as fileExists: ".../Game.apk!/assets/Sub/file.ext" reopens as
                    // "Sub/file.ext".
                    String directoryPath = filePath.substring(dirIndex + ASSETS_DIR_LEN, Math.max(dirIndex + ASSETS_DIR_LEN, filePath.lastIndexOf(FORWARD_SLASH)));
                    String fileName = filePath.substring(filePath.lastIndexOf(FORWARD_SLASH) + FORWARD_SLASH_LEN);

                    // Open up the asset for copying contents.
                    in = UnityPlayer.currentActivity.getAssets().open(directoryPath.isEmpty() ? fileName : directoryPath + FORWARD_SLASH + fileName);
                } else if (filePath.contains(OBB_PATH_SUFFIX)) {

                    // Strip out the leading slash from the URL.
                    filePath = filePath.substring(filePath.indexOf(ASSETS_DIR) + 1);

                    // Read from the obb expansion files.
                    int apkVersionCode = getVersionCode();
                    ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(UnityPlayer.currentActivity.getApplicationContext(), apkVersionCode, -1);
                    in = expansionFile.getInputStream(filePath);
                }

                // Write all file bytes to this stream.
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                // Copy contents of the asset into the output stream in 16K chunks.
                byte[] buffer = new byte[16384];
                int chunkSize = 0;
                // read returns -1 only at end of stream. Each chunk may be shorter than 16384
                // bytes, so only chunkSize bytes are written. The asset is closed once read.
                try (InputStream asset = in) {
                    while ((chunkSize = asset.read(buffer, 0, buffer.length)) != -1) {
                        output.write(buffer, 0, chunkSize);
                    }
                }

                // Flush the output stream.
                output.flush();

                // Read out contents in a byte array.
                byteArray = output.toByteArray();
            } catch (Exception e) {
                logException(e.toString());
            }
        }

        return byteArray;
    }

    /**
     * Returns a text string of data if the URL refers to an Android 'jar:' path.
     * @param filePath The jar url to load file bytes from.
     * @return Returns a text string containing file data or an empty string if unsuccessful.
     */
    public static String loadFileText(String filePath)
    {
        // Callers get an empty string, not null, on failure or for non-jar paths.
        String data = "";

        // URL for apks are of the format 'jar:file:/Users/.../Budget.apk!/assets/SubTree/file.ext.
        if (filePath.startsWith(JAR_PREFIX)) {
            try {
                InputStream in = null;

                // Open the asset from the APK or from the OBB expansion file.
                if (filePath.contains(APK_PATH_SUFFIX)) {

                    // Strip the directory and the filename out.
                    int dirIndex = filePath.indexOf(ASSETS_DIR);
                    String directoryPath = filePath.substring(dirIndex + ASSETS_DIR_LEN, Math.max(dirIndex + ASSETS_DIR_LEN, filePath.lastIndexOf(FORWARD_SLASH)));
                    String fileName = filePath.substring(filePath.lastIndexOf(FORWARD_SLASH) + FORWARD_SLASH_LEN);

                    // Open up the asset for copying contents.
                    in = UnityPlayer.currentActivity.getAssets().open(directoryPath.isEmpty() ? fileName : directoryPath + FORWARD_SLASH + fileName);
                } else if (filePath.contains(OBB_PATH_SUFFIX)) {

                    // Strip out the leading slash from the URL.
                    filePath = filePath.substring(filePath.indexOf(ASSETS_DIR) + 1);

                    // Read from the obb expansion files.
                    int apkVersionCode = getVersionCode();
                    ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(UnityPlayer.currentActivity.getApplicationContext(), apkVersionCode, -1);
                    in = expansionFile.getInputStream(filePath);
                }
                // Read the input stream using a BufferedReader.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                // Build a string out of the data.
                StringBuilder sb = new StringBuilder();
                char[] chars = new char[8192];
                int count = 0;
                // Line terminators are kept as they are. Bytes are decoded with the platform default
                // charset. The reader closes the asset once read.
                try (reader) {
                    while ((count = reader.read(chars)) != -1) {
                        sb.append(chars, 0, count);
                    }
                }

                data = sb.toString();
            } catch (Exception e) {
                logException(e.toString());
            }
        }

        return data;
    }

    /**
     * Reaches Unity only after registerCallbackHandler. Otherwise the message is discarded.
     */
    public static void logException(String exception)
    {
        SendMessage(LOG_EXCEPTION_FUNCTION_NAME, exception);
    }

    /**
     * Names the Unity game object that receives LogException. Null or empty disables callbacks.
     */
    public static void registerCallbackHandler(String callbackName)
    {
        caller = callbackName;
    }
}
