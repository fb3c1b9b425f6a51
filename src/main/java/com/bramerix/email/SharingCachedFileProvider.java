/*
 * Serves files from the app's cache directory to other apps as read-only content URIs.
 * SetAuthority must run before openFile: it stores the authority and builds the static matcher
 * that openFile consults, and until then the matcher is null. openFile maps the URI path onto the
 * cache directory, resolves the path canonically and opens the file only if it lies inside that
 * directory; the other provider operations do nothing.
 */
package com.bramerix.email;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Provider implementation to share files between apps
 */
public class SharingCachedFileProvider extends ContentProvider
{
    private static final String CLASS_NAME = "SharingCachedFileProvider";
    public static String m_Authority = "";
    private static UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        return true;
    }

    public static void SetAuthority(String authority)
    {
        SharingCachedFileProvider.m_Authority = authority;

        // A new matcher replaces any earlier one, so only the latest authority is served.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(authority, "*", 1);
        uriMatcher.addURI(authority, "*/*", 1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String modeType) throws FileNotFoundException {
        Log.v(CLASS_NAME + " - openFile", "Called with uri: '" + uri + "'." + uri.getLastPathSegment());

        // Check incoming Uri against the matcher
        switch(uriMatcher.match(uri)) {
            case 1: {
                String[] paths = uri.getPath().split(m_Authority + File.separator);
                String filePath = this.getContext().getCacheDir() + paths[paths.length - 1];
                File file = new File(filePath);

                // Only files inside the cache folder may be opened
                String canonicalPath;
                String cachePath;
                try {
                    canonicalPath = file.getCanonicalPath();
                    cachePath = this.getContext().getCacheDir().getCanonicalPath();
                } catch (IOException e) {
                    // openFile may only throw FileNotFoundException, so the IOException is wrapped
                    // in one.
                    throw new FileNotFoundException(e.toString());
                }
                // Canonical paths resolve .. and symbolic links. Requiring the separator after the
                // cache path rejects the cache directory itself and any sibling whose name only
                // starts with it, such as cache2.
                if (!canonicalPath.startsWith(cachePath + File.separator)) {
                    throw new FileNotFoundException("Unsupported uri: " + uri.toString());
                }

                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

        Log.v(CLASS_NAME + " - openFile", "Unsupported uri: '" + uri + "'.");
        throw new FileNotFoundException("Unsupported uri: " + uri.toString());
    }
}
