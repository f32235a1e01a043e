/*
 * Writes the Bluetooth link state under the bluetooth_status key of the default shared
 * preferences; apply saves it in the background without blocking the caller.
 */
package com.Bralatro.iMeter.sketch3.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Settings kept in the app's preferences.
 */
public class SketchXmlTools {
    private final Context context;

    public SketchXmlTools(Context context) {
        this.context = context;
    }

    public void set_bluetooth_status(boolean connected) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("bluetooth_status", connected).apply();
    }
}
