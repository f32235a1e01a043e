package com.Bralatro.iMeter.sketch3.util;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class Trace {
    private static final String TAG = "iMeter";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
