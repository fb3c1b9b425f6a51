/*
 * Stand-in for the Unity engine's UnityPlayer: Unity is the host program and can't be had here.
 * It holds the activity that Unity's own activity sets, and logs each message sent to the engine.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
    }
}
