package com.Bralatro.iMeter.sketch3;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.Metrica.Plan.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static com.Bralatro.iMeter.sketch3.MeterRig.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MeterReadingTest {
    /** Draws a line on the sketch and taps it: the line dialog's length box. */
    private static TextView lineBox(MeasureActivity1 a) {
        a.findViewById(R.id.LineBtn).performClick();
        View canvas = a.findViewById(R.id.lo_canvas);
        SketchFlowTest.touch(canvas, 100, 100, 400, 100);
        SketchFlowTest.touch(canvas, 250, 100, 250, 100);
        assertTrue(dialog().isShowing());
        return dialog().findViewById(R.id.line_edit_length);
    }

    /** Cell c of the table's last row. */
    private static TextView cell(ExcelProjectActivity a, int c) {
        ViewGroup t = a.findViewById(R.id.project_table);
        return (TextView) ((ViewGroup) t.getChildAt(t.getChildCount() - 1)).getChildAt(c);
    }

    /** Job 2: measure sends the command; a D8 reading, an error frame and another meter's text. */
    @Test
    public void sketchLineTakesReadings() {
        bluetooth(true);
        MeasureActivity1 a = sketch();
        BluetoothDevice d8 = link(a, "LaserD8");
        TextView box = lineBox(a);
        dialog().findViewById(R.id.line_edit_measure).performClick();
        assertEquals("dt\r\n\0", written(d8));
        reads(d8, (byte) 0, (byte) 0, (byte) 4, (byte) 0xD2);
        assertEquals("1.234m", box.getText().toString());
        reads(d8, (byte) 'e', (byte) 'r', (byte) 0, (byte) 7);
        assertEquals("error7", text(a.getWindow().getDecorView(), R.id.editMeasure));
        assertEquals("1.234m", box.getText().toString());
        BluetoothDevice m40 = link(a, "M40");
        reads(m40, "2.5ft".getBytes());
        assertEquals("2.5ft", box.getText().toString());
    }

    /** Job 3: btnMeas opens with the link and sends the command; the reading up to "\r" fills the focused cell. */
    @Test
    public void tableCellTakesReading() {
        bluetooth(true);
        ExcelProjectActivity a = table();
        View meas = a.findViewById(R.id.btnMeas);
        assertFalse(meas.isEnabled());
        BluetoothDevice m40 = link(a, "M40");
        assertTrue(meas.isEnabled());
        meas.performClick();
        assertEquals("dt\r\n\0", written(m40));
        cell(a, 1).requestFocus();
        reads(m40, "1.234m\r\n".getBytes());
        assertEquals("1.234m", cell(a, 1).getText().toString());
        assertEquals("", cell(a, 0).getText().toString());
        a.findViewById(R.id.blooth).performClick();
        assertFalse(meas.isEnabled());
    }

    /** Rule: D8 frames are signed big-endian millimetres or 'e' 'r' + 16-bit code; other meters' text needs a unit. */
    @Test
    public void framesDecode() {
        bluetooth(true);
        MeasureActivity1 s = sketch();
        BluetoothDevice d8 = link(s, "LaserD8");
        TextView box = lineBox(s);
        reads(d8, (byte) 0xFF, (byte) 0xFF, (byte) 0xFB, (byte) 0x2E);
        assertEquals("-1.234m", box.getText().toString());
        reads(d8, (byte) 'e', (byte) 'r', (byte) 0x01, (byte) 0x2C);
        assertEquals("error300", text(s.getWindow().getDecorView(), R.id.editMeasure));
        BluetoothDevice m40 = link(s, "M40");
        reads(m40, "123".getBytes());
        assertEquals("-1.234m", box.getText().toString());
        ExcelProjectActivity t = table();
        d8 = link(t, "LaserD8");
        cell(t, 0).requestFocus();
        reads(d8, (byte) 0xFF, (byte) 0xFE, (byte) 0x79, (byte) 0x60);
        assertEquals("-100.0m", cell(t, 0).getText().toString());
        reads(d8, (byte) 'e', (byte) 'r', (byte) 0x01, (byte) 0x02);
        assertEquals("error258", cell(t, 0).getText().toString());
    }
}
