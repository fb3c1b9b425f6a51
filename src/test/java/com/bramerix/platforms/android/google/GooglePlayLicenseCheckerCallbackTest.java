package com.bramerix.platforms.android.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.android.vending.licensing.LicenseChecker;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayLicenseCheckerCallbackTest {

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void refusedCheckShowsTheAuthenticationErrorDialog() {
        new LicenseChecker().checkAccess(new GooglePlayLicenseCheckerCallback());
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Authentication Error", shadowOf(dialog).getTitle().toString());
        assertEquals("1. Check if you've signed into your Google Account\n"
                + "2. Make sure the app is installed from Google Play store", shadowOf(dialog).getMessage().toString());
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void allowAndApplicationErrorShowNoDialog() {
        GooglePlayLicenseCheckerCallback callback = new GooglePlayLicenseCheckerCallback();
        callback.allow(0x0100);
        callback.applicationError(3);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowDialog.getLatestDialog());
    }
}
