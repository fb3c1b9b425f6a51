/*
 * Small working replacement for the APK expansion zip library, which no registry serves: reads
 * entries of the expansion zip files, a later file's entry (the patch) winning over an earlier
 * one's (the main file).
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZipResourceFile {

    private final Map<String, File> mEntryFiles = new HashMap<>();

    public ZipResourceFile(List<File> zipFiles) throws IOException {
        for (File file : zipFiles) {
            try (ZipFile zip = ZipFile.builder().setFile(file).get()) {
                for (ZipArchiveEntry entry : Collections.list(zip.getEntries())) {
                    mEntryFiles.put(entry.getName(), file);
                }
            }
        }
    }

    /**
     * Returns the entry's bytes, or null when no expansion file has the entry.
     */
    public InputStream getInputStream(String entryPath) throws IOException {
        File file = mEntryFiles.get(entryPath);
        if (file == null) {
            return null;
        }
        try (ZipFile zip = ZipFile.builder().setFile(file).get();
             InputStream in = zip.getInputStream(zip.getEntry(entryPath))) {
            return new ByteArrayInputStream(in.readAllBytes());
        }
    }

    /**
     * Returns a descriptor over the entry's data inside its zip file, or null when the entry is
     * absent or compressed.
     */
    public AssetFileDescriptor getAssetFileDescriptor(String entryPath) {
        File file = mEntryFiles.get(entryPath);
        if (file == null) {
            return null;
        }
        try (ZipFile zip = ZipFile.builder().setFile(file).get()) {
            ZipArchiveEntry entry = zip.getEntry(entryPath);
            if (entry.getMethod() != ZipArchiveEntry.STORED) {
                return null;
            }
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                    entry.getDataOffset(), entry.getSize());
        } catch (IOException e) {
            return null;
        }
    }
}
