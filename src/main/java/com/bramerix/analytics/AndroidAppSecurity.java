/*
 * Reads the device's installed package list through the current Unity activity's package manager.
 * It orders the list by first install time and keeps only the names that contain a fixed
 * identifier substring. Each lookup returns null when there is no current activity or package
 * manager, and getPackageInfo also returns null for an unknown package name, so callers get null
 * rather than an exception.
 */
package com.bramerix.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Used to read and verify package information for Android packages.
 */
public class AndroidAppSecurity {

    /**
     * The package identifier used by the publisher's applications.
     */
    private static final String BUDGE_STUDIOS_IDENTIFIER = "budgestudios";

    /**
     * Returns the matching names with the oldest install first. It returns null when the package
     * list could not be read, and an empty array when nothing matched.
     */
    private static String[] getInstalledPackageNames()
    {
        List<PackageInfo> installedPackages = getInstalledPackages();
        if (installedPackages == null) {
            return null;
        }

        // Sorts the list from getInstalledPackages in place. Collections.sort is stable, so
        // packages with equal install times keep the package manager's order.
        Collections.sort(installedPackages, new Comparator<PackageInfo>(){
            @Override
            public int compare(PackageInfo first, PackageInfo second)
            {
                // Compares with < instead of subtracting, because the difference of two long
                // timestamps may not fit the int result. For times 50 and 100 this returns -1, so
                // the first is ordered before the second.
                if (first.firstInstallTime < second.firstInstallTime) {
                    return -1;
                }

                if (second.firstInstallTime < first.firstInstallTime) {
                    return 1;
                }

                return 0;
            }
        });

        return getPackageNames(installedPackages);
    }

    /**
     * Returns all packages installed on the current device.
     */
    private static List<PackageInfo> getInstalledPackages()
    {
        List<PackageInfo> installedPackages = null;

        Context context = UnityPlayer.currentActivity;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                installedPackages = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
            }
        }

        return installedPackages;
    }

    private static PackageInfo getPackageInfo(String packageName, int flags)
    {
        PackageInfo packageInfo = null;

        try {
            Context context = UnityPlayer.currentActivity;
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    // A NameNotFoundException from this call is caught and ignored below, which
                    // leaves packageInfo null.
                    packageInfo = packageManager.getPackageInfo(packageName, flags);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return packageInfo;
    }

    /**
     * Returns the identifiers of the given packages that contain BUDGE_STUDIOS_IDENTIFIER.
     * @param packages The list of packages to extract package IDs from.
     * @return Returns all matching package identifiers.
     */
    private static String[] getPackageNames(List<PackageInfo> packages)
    {
        List<String> packageNames = new ArrayList<String>();
        for (PackageInfo packageInfo : packages) {
            if (packageInfo != null) {
                String packageName = packageInfo.packageName;
                // This is a case-sensitive substring test, so it can match anywhere in the name.
                // The loop keeps the sorted order of the input.
                if (packageName.contains(BUDGE_STUDIOS_IDENTIFIER)) {
                    packageNames.add(packageName);
                }
            }
        }

        return packageNames.toArray(new String[0]);
    }
}
