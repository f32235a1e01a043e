package com.Bralatro.iMeter.sketch3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class Utils {

    /**
     * The largest power of two that, as inSampleSize, keeps the decoded picture (size from
     * options.outWidth/outHeight) at least reqWidth by reqHeight. 4000x3000 into 1000x1000 gives 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= Math.max(reqWidth, 1)
                && options.outHeight / (inSampleSize * 2) >= Math.max(reqHeight, 1)) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** A landscape picture turned a quarter clockwise to stand upright on the portrait canvas. */
    public static Bitmap rotateIfNeeded(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= bitmap.getHeight())
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
