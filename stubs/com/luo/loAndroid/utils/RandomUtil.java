/*
 * Stand-in for the loAndroid library's random helper (com.luo.loAndroid.utils), written from its
 * callers: random names for new sketch files.
 */
package com.luo.loAndroid.utils;

import java.util.Random;

public class RandomUtil {
    private static final String LETTERS_AND_DIGITS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random RANDOM = new Random();

    /**
     * A string of length letters and digits drawn at random.
     */
    public static String generateMixString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(LETTERS_AND_DIGITS.charAt(RANDOM.nextInt(LETTERS_AND_DIGITS.length())));
        }
        return sb.toString();
    }
}
