// Stand-in for the helper library's screen metrics: this device's display density, text scale
// density and width in pixels, read once from the system's display metrics.
package com.luo.loAndroid.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static float density;
    public static float scaleDensity;
    public static int width;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        density = metrics.density;
        scaleDensity = metrics.scaledDensity;
        width = metrics.widthPixels;
    }
}
