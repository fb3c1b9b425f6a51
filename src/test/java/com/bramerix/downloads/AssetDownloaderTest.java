package com.bramerix.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AssetDownloaderTest {

    private static final String APK_ASSET = "jar:file:/data/app/game.apk!/assets/Data/greeting.txt";
    private static final String OBB_ASSET = "jar:file:/sdcard/main.1.game.obb!/assets/Data/level.txt";

    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        AssetDownloader.registerCallbackHandler("");
    }

    @Test
    public void readsAnAssetFromTheApk() {
        assertTrue(AssetDownloader.fileExists(APK_ASSET));
        assertFalse(AssetDownloader.fileExists(APK_ASSET.replace("greeting", "missing")));
        assertArrayEquals("Hello\nAsset\n".getBytes(StandardCharsets.UTF_8), AssetDownloader.loadFileBytes(APK_ASSET));
        assertEquals("Hello\nAsset\n", AssetDownloader.loadFileText(APK_ASSET));
    }

    @Test
    public void readsAnAssetLyingDirectlyInTheAssetsFolder() {
        String top = "jar:file:/data/app/game.apk!/assets/top.txt";
        assertTrue(AssetDownloader.fileExists(top));
        assertArrayEquals("Top\n".getBytes(StandardCharsets.UTF_8), AssetDownloader.loadFileBytes(top));
        assertEquals("Top\n", AssetDownloader.loadFileText(top));
    }

    private static int openFiles() {
        return new File("/proc/self/fd").list().length;
    }

    @Test
    public void readsAStoredEntryFromTheObbExpansionFile() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        byte[] level = "Level\nOne\n".getBytes(StandardCharsets.UTF_8);
        File obb = new File(game.getObbDir(), "main.1." + game.getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            ZipEntry entry = new ZipEntry("assets/Data/level.txt");
            CRC32 crc = new CRC32();
            crc.update(level);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(level.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(level);
        }

        assertTrue(AssetDownloader.fileExists(OBB_ASSET));
        assertFalse(AssetDownloader.fileExists(OBB_ASSET.replace("level", "missing")));
        assertArrayEquals(level, AssetDownloader.loadFileBytes(OBB_ASSET));
        assertEquals("Level\nOne\n", AssetDownloader.loadFileText(OBB_ASSET));

        int before = openFiles();
        for (int i = 0; i < 20; i++) {
            AssetDownloader.fileExists(OBB_ASSET);
        }
        assertTrue(openFiles() < before + 5);
    }

    @Test
    public void pathsThatAreNotJarPathsAreNotRead() {
        String path = "file:/data/app/game.apk!/assets/Data/greeting.txt";
        assertFalse(AssetDownloader.fileExists(path));
        assertNull(AssetDownloader.loadFileBytes(path));
        assertEquals("", AssetDownloader.loadFileText(path));
    }

    @Test
    public void failuresReachUnityOnlyOnceAHandlerIsRegistered() {
        String missing = APK_ASSET.replace("greeting", "missing");
        assertNull(AssetDownloader.loadFileBytes(missing));
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());

        AssetDownloader.registerCallbackHandler("Assets");
        assertEquals("", AssetDownloader.loadFileText(missing));
        assertEquals(1, ShadowLog.getLogsForTag("UnityPlayer").size());
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").get(0).msg.startsWith("Assets.LogException(java.io."));
    }
}
