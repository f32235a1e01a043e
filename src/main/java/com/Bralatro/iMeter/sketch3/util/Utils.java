package com.Bralatro.iMeter.sketch3.util;

import android.app.Activity;
import android.content.Context;

public class Utils {

    public static int getScreenWidth(Activity activity) {
        return Constant.getScreenWidth(activity);
    }

    /** Density-independent pixels to pixels, rounded: 45dp at density 3 is 135. */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
