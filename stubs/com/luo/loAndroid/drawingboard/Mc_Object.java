// Stand-in for the drawing-board library's drawn object: a line (two end points, colour and the
// measured length written on it) or a text note (a point, colour and its text). getValue() and
// fromValue() turn it into and out of one row of the app's lineInfoTable.
package com.luo.loAndroid.drawingboard;

import android.content.ContentValues;

public class Mc_Object {
    public static final int LINE = 0;
    public static final int TEXT = 1;

    public int type;
    /** Number of the object within its scene (lineInfoTable.line_id, sketchDataInfoTable.line_id). */
    public int line_id;
    /** Id of the scene it belongs to (mcScenceTable.id). */
    public int sketch_id;
    public int color;
    public float x1, y1, x2, y2;
    /** Measured length shown on a line, or null. */
    public String length;
    /** Text of a note. */
    public String text;

    public Mc_Object(int type, int color, float x1, float y1, float x2, float y2) {
        this.type = type;
        this.color = color;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public ContentValues getValue() {
        ContentValues values = new ContentValues();
        values.put("line_id", line_id);
        values.put("sketch_id", sketch_id);
        values.put("type", type);
        values.put("color", color);
        values.put("x1", x1);
        values.put("y1", y1);
        values.put("x2", x2);
        values.put("y2", y2);
        values.put("length", length);
        values.put("text", text);
        return values;
    }

    /** The object that getValue() stored; values read back from a cursor may be strings. */
    public static Mc_Object fromValue(ContentValues values) {
        Mc_Object o = new Mc_Object(values.getAsInteger("type"), values.getAsInteger("color"),
                values.getAsFloat("x1"), values.getAsFloat("y1"), values.getAsFloat("x2"), values.getAsFloat("y2"));
        o.line_id = values.getAsInteger("line_id");
        o.sketch_id = values.getAsInteger("sketch_id");
        o.length = values.getAsString("length");
        o.text = values.getAsString("text");
        return o;
    }

    /** Distance from (x, y) to this line. */
    float distanceTo(float x, float y) {
        float dx = x2 - x1, dy = y2 - y1;
        float len2 = dx * dx + dy * dy;
        float t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - x1) * dx + (y - y1) * dy) / len2));
        return (float) Math.hypot(x - (x1 + t * dx), y - (y1 + t * dy));
    }
}
