package com.Bralatro.iMeter.sketch3.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Pictures read from the app's resources.
 */
public class DealImage {

    /**
     * The drawable resource decoded as a Bitmap in 16-bit colour, which halves the memory of the
     * tutorial's full-screen pictures.
     */
    public static Bitmap readBitMaps(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }
}
