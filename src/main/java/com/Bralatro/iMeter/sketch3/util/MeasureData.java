package com.Bralatro.iMeter.sketch3.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the text the meter sent (a reading or an error code).
 */
public class MeasureData extends TextView {

    public MeasureData(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void put(String data) {
        setText(data);
    }
}
