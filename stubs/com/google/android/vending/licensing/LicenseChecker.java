/*
 * Stand-in for the licence checker of Google's licence verification library and its licensing
 * server, which can't be had here. The licence check stays in force: every check is refused.
 */
package com.google.android.vending.licensing;

import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    /** The reason given for a refusal: the app is not licensed. */
    public static final int NOT_LICENSED = 0x0231;

    /**
     * Answers dontAllow on the main thread, as a refusing server's answer reaches the app.
     */
    public void checkAccess(final LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }
}
