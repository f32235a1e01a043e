// Stand-in for the drawing-board library's canvas view: draws lines by touch in
// CanvasViewConfig.color and text notes over a background picture, shows measured lengths on
// lines, offers a tapped line's tools through ICanvasCallBack, undoes, and hands its objects out
// (save) and back in (restore) for storing.
package com.luo.loAndroid.drawingboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LoCanvas extends View {

    public static class CanvasViewConfig {
        /** Colour of the lines and notes drawn next. */
        public static int color = Color.RED;
    }

    public enum PaintType {LINE_PAINT, TEXT_PAINT, NONE_PAINT}

    /** Set by every change of the drawing, cleared by restore. */
    public boolean modify;
    private ICanvasCallBack listener;
    private PaintType paintType = PaintType.NONE_PAINT;
    private final List<Mc_Object> objects = new ArrayList<>();
    private Bitmap background;
    private int sceneId;
    private int nextLineId = 1;
    private Mc_Object drawing;
    private Mc_Object selected;
    private float downX, downY;
    private final float dp;

    public LoCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
    }

    public void setListener(ICanvasCallBack listener) {
        this.listener = listener;
    }

    public void setPaintType(PaintType paintType) {
        this.paintType = paintType;
    }

    /** Background picture from a file path. */
    public void setBitmapUrl(String url) {
        background = BitmapFactory.decodeFile(url);
        invalidate();
    }

    public void restore(List<Mc_Object> saved, int sceneId) {
        this.sceneId = sceneId;
        objects.clear();
        objects.addAll(saved);
        nextLineId = 1;
        for (Mc_Object o : saved)
            nextLineId = Math.max(nextLineId, o.line_id + 1);
        selected = null;
        modify = false;
        invalidate();
    }

    /** The objects to store, oldest first, each stamped with its scene's id. */
    public List<Mc_Object> save() {
        for (Mc_Object o : objects)
            o.sketch_id = sceneId;
        return new ArrayList<>(objects);
    }

    /** Removes the object added last. */
    public void undo() {
        if (objects.isEmpty())
            return;
        if (objects.remove(objects.size() - 1) == selected)
            selected = null;
        modify = true;
        invalidate();
    }

    /** Removes the line whose tools were offered. */
    public void deleteUtilsBarCaller() {
        if (objects.remove(selected))
            modify = true;
        selected = null;
        invalidate();
    }

    /** Writes a length on the line whose tools were offered; empty text leaves it as it is. */
    public void setMeasureValue(String value) {
        if (selected != null && !TextUtils.isEmpty(value)) {
            selected.length = value;
            modify = true;
        }
        selected = null;
        invalidate();
    }

    /** The drawing (background and objects) as a bitmap of the view's size. */
    public Bitmap getPDFBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        drawContent(canvas, new ArrayList<>(objects), null);
        return bitmap;
    }

    void attachText(TextsPaint note, String text, boolean finish) {
        if (!TextUtils.isEmpty(text)) {
            Mc_Object o = new Mc_Object(Mc_Object.TEXT, CanvasViewConfig.color, note.x, note.y, note.x, note.y);
            o.text = text;
            add(o);
        }
        if (finish) {
            paintType = PaintType.NONE_PAINT;
            listener.onStateChange(paintType.ordinal());
        }
        invalidate();
    }

    private void add(Mc_Object o) {
        o.line_id = nextLineId++;
        o.sketch_id = sceneId;
        objects.add(o);
        modify = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                if (paintType == PaintType.LINE_PAINT)
                    drawing = new Mc_Object(Mc_Object.LINE, CanvasViewConfig.color, x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing != null) {
                    drawing.x2 = x;
                    drawing.y2 = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                boolean tap = Math.hypot(x - downX, y - downY) < 10 * dp;
                if (drawing != null && !tap) {
                    drawing.x2 = x;
                    drawing.y2 = y;
                    add(drawing);
                } else if (tap && paintType == PaintType.TEXT_PAINT) {
                    listener.onAddTextBlock(new TextsPaint(this, x, y));
                } else if (tap) {
                    selected = lineAt(x, y);
                    if (selected != null)
                        listener.onUtilsBar();
                }
                drawing = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = null;
                break;
        }
        invalidate();
        return true;
    }

    /** The topmost line within 20dp of the point, or null. */
    private Mc_Object lineAt(float x, float y) {
        for (int i = objects.size() - 1; i >= 0; i--) {
            Mc_Object o = objects.get(i);
            if (o.type == Mc_Object.LINE && o.distanceTo(x, y) < 20 * dp)
                return o;
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Mc_Object> shown = new ArrayList<>(objects);
        if (drawing != null)
            shown.add(drawing);
        drawContent(canvas, shown, selected);
    }

    private void drawContent(Canvas canvas, List<Mc_Object> shown, Mc_Object highlight) {
        if (background != null)
            canvas.drawBitmap(background, null, new Rect(0, 0, getWidth(), getHeight()), null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextSize(16 * dp);
        for (Mc_Object o : shown) {
            paint.setColor(o.color);
            if (o.type == Mc_Object.TEXT) {
                canvas.drawText(o.text, o.x1, o.y1, paint);
                continue;
            }
            paint.setStrokeWidth((o == highlight ? 6 : 3) * dp);
            canvas.drawLine(o.x1, o.y1, o.x2, o.y2, paint);
            if (!TextUtils.isEmpty(o.length))
                canvas.drawText(o.length, (o.x1 + o.x2 - paint.measureText(o.length)) / 2, (o.y1 + o.y2) / 2 - 6 * dp, paint);
        }
    }
}
