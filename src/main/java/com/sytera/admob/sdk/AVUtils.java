/*
 * Sends the plugin's messages to logcat under the AVAdMob tag: Log at info priority and LogError
 * at error priority.
 */
package com.sytera.admob.sdk;

import android.util.Log;

/**
 * Writes the plugin's messages to Android's log under one tag.
 */
public class AVUtils {
    private static final String Tag = "AVAdMob";

    public static void Log(String message) {
        Log.i(Tag, message);
    }

    public static void LogError(String message) {
        Log.e(Tag, message);
    }
}
