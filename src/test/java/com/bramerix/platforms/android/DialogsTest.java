package com.bramerix.platforms.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private ActivityController<Activity> game;
    private final List<Integer> pressed = new ArrayList<>();

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup();
        UnityPlayer.currentActivity = game.get();
    }

    /** Runs the call on a thread of its own, as Unity calls the plug-ins. */
    private static <T> T onUnityThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Thread thread = new Thread(task);
        thread.start();
        thread.join();
        return task.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog showDialog(String buttons, boolean dismissable) throws Exception {
        AndroidDialog dialog = onUnityThread(() -> {
            AndroidDialog d = new AndroidDialog();
            d.setTitle("Title");
            d.setMessage("Message");
            d.setButtons(buttons, ",");
            d.setDismissable(dismissable);
            d.setProxy(pressed::add);
            return d;
        });
        idle();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        if (dismissable) {
            dialog.dismiss();
            idle();
        }
        return shown;
    }

    @Test
    public void dialogShowsItsContentAndReportsThePressedButton() throws Exception {
        AlertDialog shown = showDialog("OK,Cancel", false);
        assertEquals("Title", shadowOf(shown).getTitle().toString());
        assertEquals("Message", shadowOf(shown).getMessage().toString());
        assertEquals("OK", shown.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", shown.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), pressed);
        assertFalse(shown.isShowing());
    }

    @Test
    public void dismissableDialogReportsMinusOneWhenDismissedWithoutAButton() throws Exception {
        AlertDialog shown = showDialog("OK", true);
        assertFalse(shown.isShowing());
        assertEquals(List.of(-1), pressed);
    }

    @Test
    public void settersAfterTheDialogWasShownReachItAndAButtonIsReportedOnce() throws Exception {
        AndroidDialog dialog = onUnityThread(AndroidDialog::new);
        idle();
        onUnityThread(() -> {
            dialog.setTitle("Title");
            dialog.setButtons("OK,Cancel", ",");
            dialog.setDismissable(true);
            dialog.setProxy(pressed::add);
            return null;
        });
        idle();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Title", shadowOf(shown).getTitle().toString());
        assertEquals(List.of(), pressed);

        shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), pressed);
    }

    @Test
    public void spinnerHiddenBeforeItsShowRanIsNeverShown() throws Exception {
        onUnityThread(() -> {
            Looper.prepare();
            new AndroidSpinnerDialog().dismiss();
            return null;
        });
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void threeLabelsAddNoButton() throws Exception {
        AlertDialog shown = showDialog("A,B,C", false);
        assertEquals(View.GONE, shown.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, shown.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void spinnerShowsDimsAsAskedAndAsksTheProxyToHideOnBack() throws Exception {
        List<String> hides = new ArrayList<>();
        AndroidSpinnerDialog spinner = new AndroidSpinnerDialog();
        spinner.setProxy(() -> hides.add("Hide"));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());

        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("Hide"), hides);
        assertTrue(shown.isShowing());

        spinner.setOverlayVisible(false);
        assertEquals(0, shown.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        spinner.setOverlayVisible(true);
        assertTrue((shown.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);

        spinner.dismiss();
        idle();
        assertFalse(shown.isShowing());
    }

    @Test
    public void multiWindowRefreshReportsEachChangeOnce() {
        List<String> changes = new ArrayList<>();
        AndroidMultiWindowMode.setProxy(new AndroidMultiWindowModeProxy() {
            @Override
            public void OnMultiWindowModeActivated() {
                changes.add("activated");
            }

            @Override
            public void OnMultiWindowModeDeactivated() {
                changes.add("deactivated");
            }
        });
        AndroidMultiWindowMode.refresh();
        assertEquals(List.of(), changes);

        shadowOf(game.get()).setInMultiWindowMode(true);
        AndroidMultiWindowMode.refresh();
        AndroidMultiWindowMode.refresh();
        shadowOf(game.get()).setInMultiWindowMode(false);
        AndroidMultiWindowMode.refresh();
        AndroidMultiWindowMode.refresh();
        assertEquals(List.of("activated", "deactivated"), changes);
    }
}
