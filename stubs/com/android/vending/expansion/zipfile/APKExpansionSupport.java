/*
 * Small working replacement for the APK expansion zip library, which no registry serves: finds
 * the app's expansion files in its OBB folder.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {

    /**
     * Opens the main and patch expansion files present in the OBB folder, named
     * main.VERSION.PACKAGE.obb and patch.VERSION.PACKAGE.obb. A version of -1 means no such file.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        List<File> files = new ArrayList<>();
        addExpansionFile(files, ctx, "main", mainVersion);
        addExpansionFile(files, ctx, "patch", patchVersion);
        return new ZipResourceFile(files);
    }

    private static void addExpansionFile(List<File> files, Context ctx, String kind, int version) {
        File file = new File(ctx.getObbDir(), kind + "." + version + "." + ctx.getPackageName() + ".obb");
        if (version != -1 && file.isFile()) {
            files.add(file);
        }
    }
}
