// Stand-in for the drawing-board library's pending text note: placed by a tap in text mode,
// then attached with its text or dropped.
package com.luo.loAndroid.drawingboard;

public class TextsPaint {
    private final LoCanvas canvas;
    final float x, y;

    TextsPaint(LoCanvas canvas, float x, float y) {
        this.canvas = canvas;
        this.x = x;
        this.y = y;
    }

    /** Puts the text on the canvas at the tapped point (empty text drops the note); finish ends text mode. */
    public void attachRect(String text, boolean finish) {
        canvas.attachText(this, text, finish);
    }

    /** Drops the note and ends text mode. */
    public void onClear() {
        canvas.attachText(this, "", true);
    }
}
