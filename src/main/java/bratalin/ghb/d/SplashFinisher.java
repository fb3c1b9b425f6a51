package bratalin.ghb.d;

import android.app.Activity;

/**
 * Ends the transparent splash: finishing it lets the activity's own finish() hand on.
 */
public class SplashFinisher {
    public static void finish(Activity activity) {
        activity.finish();
    }
}
