// Stand-in for the helper library's math utilities: just the float-to-int rounding the app uses.
package com.luo.loAndroid.utils;

public class LoMath {

    /**
     * Rounds to the nearest int, e.g. 2.5f gives 3.
     */
    public static int float2int(float value) {
        return Math.round(value);
    }
}
