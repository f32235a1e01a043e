// Stand-in for the drawing-board library's listener: what the canvas view tells its screen.
package com.luo.loAndroid.drawingboard;

public interface ICanvasCallBack {
    /** A line was tapped: the screen offers its tools (length, delete, measure). */
    void onUtilsBar();

    /** A note was placed: the screen asks for its text and answers through the TextsPaint. */
    void onAddTextBlock(TextsPaint textsPaint);

    /** The canvas went back to its idle paint type (the PaintType's ordinal). */
    void onStateChange(int state);
}
