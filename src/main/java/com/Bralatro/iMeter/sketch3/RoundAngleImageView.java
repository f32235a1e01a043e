/*
 * Clips everything the ImageView draws to a rounded rectangle the size of the view. The path is
 * rebuilt on every draw, so a change of size needs no extra handling.
 */
package com.Bralatro.iMeter.sketch3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to rounded corners (10dp).
 */
public class RoundAngleImageView extends ImageView {
    private final Path path = new Path();

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is 10dp in pixels; at density 3 the corners get a 30px radius.
        float radius = 10 * getResources().getDisplayMetrics().density;
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
