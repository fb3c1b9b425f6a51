package com.bramerix.purchasing;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Activity;

import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PurchasingExtensionsTest {

    /** Unity reaches these private members through JNI. */
    private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = PurchasingExtensions.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void priceAndCountryFollowTheSetLocaleThenTheDevice() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Class<?>[] price = {double.class};

        PurchasingExtensions.SetLocale(Locale.US);
        assertEquals("$1.50", call("FormatCurrencyString", price, 1.5));
        assertEquals("US", call("GetCountryCode", new Class<?>[0]));

        PurchasingExtensions.SetLocale(Locale.JAPAN);
        assertEquals(NumberFormat.getCurrencyInstance(Locale.JAPAN).format(300.0), call("FormatCurrencyString", price, 300.0));
        assertEquals("JP", call("GetCountryCode", new Class<?>[0]));

        PurchasingExtensions.SetLocale(null);
        assertEquals(NumberFormat.getCurrencyInstance(Locale.FRANCE).format(1.5), call("FormatCurrencyString", price, 1.5));
        assertEquals("FR", call("GetCountryCode", new Class<?>[0]));
    }
}
