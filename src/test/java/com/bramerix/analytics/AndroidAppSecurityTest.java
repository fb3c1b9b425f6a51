package com.bramerix.analytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class AndroidAppSecurityTest {

    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
    }

    /** Unity reaches these private members through JNI. */
    private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = AndroidAppSecurity.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    private void install(String packageName, long firstInstallTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        ActivityInfo main = new ActivityInfo();
        main.name = "Main";
        main.packageName = packageName;
        main.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[] {main};
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    @Test
    public void listsThePublishersAppsOldestFirst() throws Exception {
        install("com.budgestudios.newer", 3_000_000_000_000L);
        install("com.example.other", 1L);
        install("com.budgestudios.older", 2L);

        assertArrayEquals(new String[] {"com.budgestudios.older", "com.budgestudios.newer"},
                (String[]) call("getInstalledPackageNames", new Class<?>[0]));

        UnityPlayer.currentActivity = null;
        assertNull(call("getInstalledPackageNames", new Class<?>[0]));
    }

    @Test
    public void packageInfoHonoursTheFlagsAndIsNullWhenNotInstalled() throws Exception {
        install("com.budgestudios.older", 2L);
        Class<?>[] types = {String.class, int.class};

        PackageInfo info = (PackageInfo) call("getPackageInfo", types, "com.budgestudios.older", PackageManager.GET_ACTIVITIES);
        assertEquals("Main", info.activities[0].name);
        assertNull(call("getPackageInfo", types, "com.budgestudios.absent", 0));
    }
}
