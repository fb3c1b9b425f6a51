package com.ralneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoaderActivityTest {

    @Test
    public void loadsTheNativeLibraryAndShowsALongNotice() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        LoaderActivity.DoSmth(game);
        // System.loadLibrary runs here and would throw if the library could not be loaded.
        shadowOf(Looper.getMainLooper()).idle();

        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
    }
}
