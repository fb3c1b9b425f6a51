package com.bramerix.platforms.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BudgeAndroidBackupTest {

    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        // A new game process starts with nothing cached.
        BudgeAndroidBackup.s_playerPrefs = null;
        BudgeAndroidBackup.s_backupManager = null;
    }

    private SharedPreferences prefs(String name) {
        return game.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void playerPrefsSaveLoadAndRemoveInTheV2File() {
        BudgeAndroidBackup.saveString("name", "Ann", game);
        assertEquals("Ann", BudgeAndroidBackup.loadString("name", "none", game));
        assertEquals("Ann", prefs(game.getPackageName() + ".v2.playerprefs").getString("name", null));

        BudgeAndroidBackup.removeSaveManagerKey(game, "name");
        assertEquals("none", BudgeAndroidBackup.loadString("name", "none", game));
        assertFalse(shadowOf(new BackupManager(game)).isDataChanged());
    }

    @Test
    public void storedValuesAreParsedWithTheirFallbacks() {
        assertEquals(1.5f, BudgeAndroidBackup.loadFloat("volume", 1.5f, game), 0f);
        BudgeAndroidBackup.saveString("volume", "loud", game);
        assertEquals(0f, BudgeAndroidBackup.loadFloat("volume", 1.5f, game), 0f);

        BudgeAndroidBackup.saveString("keys", "a%2Cb,c", game);
        assertArrayEquals(new String[] {"a", "b", "c"}, BudgeAndroidBackup.getCommaSeparatedKeys(game, "keys"));
        assertArrayEquals(new String[0], BudgeAndroidBackup.getCommaSeparatedKeys(game, "absent"));

        BudgeAndroidBackup.saveString("PersistentDataAndroidBackupLastEditTime", "1700000000123", game);
        assertEquals(1700000000123L, BudgeAndroidBackup.getLastEditTime(game));
        BudgeAndroidBackup.saveString("PersistentDataAndroidBackupLastEditTime", "yesterday", game);
        assertEquals(0L, BudgeAndroidBackup.getLastEditTime(game));
    }

    @Test
    public void telemetryKeysLiveInTheirOwnFileAndAskForABackup() {
        assertEquals("{}", BudgeAndroidBackup.loadBudgeTelemetrySharedPreferencesValue("session"));

        BudgeAndroidBackup.saveBudgeTelemetrySharedPreferencesKey("session", "{\"n\":1}");
        assertEquals("{\"n\":1}", BudgeAndroidBackup.loadBudgeTelemetrySharedPreferencesValue("session"));
        assertEquals("{\"n\":1}", prefs("budge_telemetry").getString("session", null));
        assertTrue(shadowOf(new BackupManager(game)).isDataChanged());

        BudgeAndroidBackup.removeBudgeTelemetrySharedPreferencesKey("session");
        assertEquals("{}", BudgeAndroidBackup.loadBudgeTelemetrySharedPreferencesValue("session"));
        assertEquals(2, shadowOf(new BackupManager(game)).getDataChangedCount());
    }
}
