/*
 * Stand-in for the loAndroid library's log helper (com.luo.loAndroid.utils), written from its
 * callers: an error-level line in Android's log.
 */
package com.luo.loAndroid.utils;

import android.util.Log;

public class Rog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
