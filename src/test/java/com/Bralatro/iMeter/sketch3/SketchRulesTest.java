/*
 * Rule-level Robolectric tests built on SketchFlowTest's static helpers and shared state. They
 * check how the database helper stores, restores and replaces sketch objects and their data rows,
 * how Utils turns and samples pictures, how the grid matches a returned scene, and how renaming
 * normalises names. Each test starts from the state that SketchFlowTest.setUp prepares.
 */
package com.Bralatro.iMeter.sketch3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.Metrica.Plan.R;
import com.luo.loAndroid.drawingboard.Mc_Object;
import com.luo.loAndroid.drawingboard.Mc_Scene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.Bralatro.iMeter.sketch3.SketchFlowTest.*;
import static org.junit.Assert.*;

/** The rules issue 3's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SketchRulesTest {

    @Before
    public void setUp() {
        // Resets the static app and db that the imported helpers read.
        new SketchFlowTest().setUp();
    }

    @Test
    public void databaseStoresRestoresAndKeepsOneDataRowPerLine() {
        // Scene 6's line must come through everything done to scene 5.
        db.saveObjects(null, Arrays.asList(line(6, 1)));
        Mc_Object wall = new Mc_Object(Mc_Object.LINE, BLUE, 1.5f, 2.5f, 30, 40);
        wall.sketch_id = 5;
        wall.line_id = 1;
        wall.length = "2m";
        Mc_Object note = new Mc_Object(Mc_Object.TEXT, RED, 7, 8, 7, 8);
        note.sketch_id = 5;
        note.line_id = 2;
        note.text = "Door";
        db.saveObjects(null, Arrays.asList(wall, note));
        List<Mc_Object> back = db.loadObjects("5");
        Mc_Object w = back.get(0), n = back.get(1);
        assertEquals(Arrays.asList(Mc_Object.LINE, BLUE, 1, 5, "2m"), Arrays.asList(w.type, w.color, w.line_id, w.sketch_id, w.length));
        assertArrayEquals(new float[]{1.5f, 2.5f, 30, 40}, new float[]{w.x1, w.y1, w.x2, w.y2}, 0);
        assertEquals(Arrays.asList(Mc_Object.TEXT, RED, 2, "Door"), Arrays.asList(n.type, n.color, n.line_id, n.text));
        assertEquals(1, rows("sketchDataInfoTable", "sketch_id = 5 and line_id = 1 and measure_data = '2m'"));
        // Only the line gets a data row; the text note gets none.
        assertEquals(1, rows("sketchDataInfoTable", "sketch_id = 5"));

        db.getDB().execSQL("update sketchDataInfoTable set item_name = 'Wall' where sketch_id = 5");
        w.length = "3m";
        db.saveObjects(back, Arrays.asList(w, line(5, 3)));
        assertEquals(2, db.loadObjects("5").size());
        assertEquals(1, rows("sketchDataInfoTable", "sketch_id = 5 and line_id = 1 and item_name = 'Wall' and measure_data = '3m'"));
        assertEquals(2, rows("sketchDataInfoTable", "sketch_id = 5"));

        // Saving the loaded objects as old against an empty set clears scene 5; a null old set
        // with an empty new set changes nothing.
        db.saveObjects(db.loadObjects("5"), Collections.emptyList());
        db.saveObjects(null, Collections.emptyList());
        assertEquals(0, rows("lineInfoTable", "sketch_id = 5"));
        assertEquals(0, rows("sketchDataInfoTable", "sketch_id = 5"));
        assertEquals(1, rows("lineInfoTable", "sketch_id = 6"));
        assertEquals(1, rows("sketchDataInfoTable", "sketch_id = 6"));
    }

    @Test
    public void pictureIsTurnedOnlyWhenWiderAndSampledNoSmallerThanAsked() throws Exception {
        Bitmap square = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // A square picture comes back as the same instance, not a copy.
        assertSame(square, Utils.rotateIfNeeded(square));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture(png, 60, 20);
        // The 60 by 20 picture becomes 20 wide and 60 tall, with the red half on top (y = 5) and
        // blue below (y = 55).
        Bitmap turned = Utils.rotateIfNeeded(BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size()));
        assertEquals(20, turned.getWidth());
        near(RED, turned.getPixel(10, 5));
        near(BLUE, turned.getPixel(10, 55));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 4000;
        o.outHeight = 3000;
        // For 4000 by 3000, the sample size is the largest power of two that keeps both sides at
        // least the requested size. For 1000 by 1000, a factor of 4 would give a height of 750,
        // below 1000, so the result is 2. For 1000 by 750, a factor of 4 gives exactly 1000 by
        // 750, so the result is 4.
        assertEquals(2, Utils.calculateInSampleSize(o, 1000, 1000));
        assertEquals(4, Utils.calculateInSampleSize(o, 1000, 750));
    }

    @Test
    public void gridIsOffsetByOneAndTakesBackOnlyTheOpenedScene() throws Exception {
        int alpha = addScene("Alpha"), beta = addScene("Beta");
        SketchGridViewActivity1 grid = openList();
        // Grid position 2 opens the second scene, because the create tile takes position 0.
        MeasureActivity1 m = openSketch(grid, 2);
        assertEquals(beta, ((Mc_Scene) m.getIntent().getSerializableExtra("Mc_Scene")).getID());
        Mc_Scene other = Mc_Scene.create_Mc_Scene(alpha);
        other.setS_name("Stale");
        // A result for a scene other than the one opened is ignored, so "Alpha" keeps its name.
        returnTo(grid, Activity.RESULT_OK, new Intent().putExtra("Mc_Scene", other));
        assertEquals("Alpha", cellName(grid, 1));
        assertEquals("Beta", cellName(grid, 2));
    }

    @Test
    public void renameDropsBlanksCutsAt20AndSkipsAnUnchangedName() throws Exception {
        addScene("Plan");
        MeasureActivity1 m = openSketch(openList(), 1);
        click(m, R.id.pen);
        // With spaces removed, "Pl an" equals the current name, so nothing changes and leaving
        // finishes at once.
        answer("Pl an", AlertDialog.BUTTON_POSITIVE);
        click(m, R.id.backId);
        assertTrue(m.isFinishing());

        m = openSketch(openList(), 1);
        click(m, R.id.pen);
        // Tab, newline and spaces are all removed, and the 25 letters left are cut to the first
        // 20.
        answer("abcde fghij\tklmno\npqrst uvwxy", AlertDialog.BUTTON_POSITIVE);
        assertEquals("abcdefghijklmnopqrst", ((TextView) m.findViewById(R.id.sketchNameView)).getText().toString());
        assertEquals("abcdefghijklmnopqrst", db.loadScenes().get(0).getS_name());
        click(m, R.id.backId);
        // A real rename counts as a change even though it is already stored, so leaving asks
        // first.
        assertFalse(m.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
