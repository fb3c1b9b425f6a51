package com.ElbeFen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RateThisAppWrapperTest {

    @Test
    public void tryRateCompletesExactlyOnceWithoutAStore() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger completions = new AtomicInteger();

        new RateThisAppWrapper() {
            @Override
            public void OnComplete() {
                completions.incrementAndGet();
            }
        }.TryRate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, completions.get());
    }
}
