/*
 * Robolectric tests that drive the sketch screens the way a user reaches them: the main menu
 * starts the grid list, a grid tap starts the sketch editor, and the editor's result goes back to
 * the list. setUp resets the shared static state before each test: the application, a DBOpenHelper
 * and, once openList runs, the grid's ActivityController. SketchRulesTest imports the same helpers
 * and state. The helpers seed scenes that have a half-red, half-blue picture, then run the main
 * looper after each simulated click or touch so posted work is done before any assertion. openList
 * must run before openSketch, create or returnTo, because those read the grid it set up.
 */
package com.Bralatro.iMeter.sketch3;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Metrica.Plan.R;
import com.afollestad.materialdialogs.*;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.luo.loAndroid.drawingboard.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3's jobs, from the main menu's sketch entry. */
@RunWith(RobolectricTestRunner.class)
public class SketchFlowTest {
    /**
     * RED and BLUE colour the two halves of every test picture; a line drawn after choosing
     * palette entry c2 is also expected to be RED.
     */
    static final int RED = Color.RED, BLUE = Color.BLUE;
    static Application app;
    static DBOpenHelper db;
    /**
     * Holds the controller of the list that openList opened last; returnTo pauses and resumes
     * through it, so it only serves that list.
     */
    static ActivityController<SketchGridViewActivity1> gridCtl;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants storage and camera permissions up front, so the activities find them already
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
        // Reports external storage as mounted for code that checks its state before writing files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Constant.SDCARD is fixed when first loaded: keep external storage (FileProvider's root) there
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.SDCARD).getParentFile().toPath());
        // A new helper over the fresh application, shared by the seeding helpers and the row
        // counts.
        db = new DBOpenHelper(app);
    }

    static void idle() {
        // Robolectric keeps the main looper paused, so queued posts and callbacks run only when
        // this drains them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 1000 times at 10 ms, about ten seconds, and runs the main looper between tries
     * so the main-thread ends of background work can finish; the final assert fails the test if
     * the condition never held.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the AsyncTask whose progress dialog is showing. */
    static void awaitTask() throws InterruptedException {
        // Checks whichever dialog was shown most recently, so it must be called while the task's
        // progress dialog is still the latest one.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A picture, left half red, right half blue. */
    static void picture(OutputStream out, int w, int h) throws IOException {
        // A blue fill with a red rectangle over x from 0 to w/2; for 40 by 80, columns 0 to 19 are
        // red and 20 to 39 blue.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(BLUE);
        new Canvas(b).drawRect(0, 0, w / 2f, h, new Paint() {{ setColor(RED); }});
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closes the stream, so callers hand over streams they do not use again.
        out.close();
    }

    /** Colours equal within what JPEG keeps. */
    static void near(int want, int got) {
        // Compares the blue, green and red bytes (shifts 0, 8, 16), each within 40; alpha is never
        // compared. For example, RED against 0xFFF00A05 gives red 255 vs 240, green 0 vs 10 and
        // blue 0 vs 5, so it passes.
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals(want >> shift & 255, got >> shift & 255, 40);
    }

    /**
     * Writes a 40 by 80 picture under image/ and stores a mcScenceTable row that points to it; the
     * returned row id serves as the scene id in sketch_id and id queries, so the first call in a
     * test gives 1.
     */
    static int addScene(String name) throws IOException {
        File img = new File(Constant.SDCARD + "image/" + name + "Img.jpg");
        img.getParentFile().mkdirs();
        picture(new FileOutputStream(img), 40, 80);
        ContentValues v = new ContentValues();
        v.put("s_name", name);
        v.put("s_img_url", img.getPath());
        return (int) db.insert("mcScenceTable", null, v);
    }

    static SketchGridViewActivity1 openList() throws Exception {
        ActivityStart start = Robolectric.setupActivity(ActivityStart.class);
        // Taps the menu's sketch entry, then builds the grid from the intent that tap started.
        start.findViewById(R.id.md_shijing).performClick();
        gridCtl = Robolectric.buildActivity(SketchGridViewActivity1.class,
                shadowOf(start).getNextStartedActivity()).setup();
        SketchGridViewActivity1 grid = gridCtl.get();
        // Window focus is given by hand before waiting.
        grid.onWindowFocusChanged(true);
        GridView gv = grid.findViewById(R.id.gridViewSketch);
        // Waits until every adapter item has a child view, so cell() can reach each position by
        // child index.
        await(() -> gv.getAdapter() != null && gv.getChildCount() == gv.getAdapter().getCount());
        return grid;
    }

    static View cell(Activity grid, int position) {
        // Child index matches the adapter position only while all items are laid out, as openList
        // ensures.
        return ((GridView) grid.findViewById(R.id.gridViewSketch)).getChildAt(position);
    }

    static String cellName(Activity grid, int position) {
        return ((TextView) cell(grid, position).findViewById(R.id.ItemText)).getText().toString();
    }

    static MeasureActivity1 openSketch(Activity grid, int position) throws Exception {
        GridView gv = grid.findViewById(R.id.gridViewSketch);
        // Clicks the cell as the user would; the editor is then built from the intent that the
        // click started.
        gv.performItemClick(cell(grid, position), position, position);
        MeasureActivity1 m = Robolectric.buildActivity(MeasureActivity1.class,
                shadowOf(grid).getNextStartedActivity()).setup().get();
        // Returns only after the editor's loading task has closed its progress dialog.
        awaitTask();
        return m;
    }

    /** The sketch screen's result reaches the list as it comes back to the front. */
    static void returnTo(Activity grid, int code, Intent data) {
        // Pause, then the result, then resume: the list receives the editor's result before it
        // comes back to the front.
        gridCtl.pause();
        shadowOf(grid).receiveResult(new Intent(grid, MeasureActivity1.class), code, data);
        gridCtl.resume();
        idle();
    }

    static void touch(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        // All three events share one time stamp; when the start and end points are equal the
        // gesture is a tap, which note placement and line picking use.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Types into the latest AlertDialog's field and presses a button. */
    static AlertDialog answer(String text, int button) {
        // Expects the dialog's custom view to be the EditText itself.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(button).performClick();
        idle();
        return d;
    }

    /** Types a name into the create tile's dialog and presses a button (0 camera, 1 gallery). */
    static Intent create(SketchGridViewActivity1 grid, String name, int button) {
        GridView gv = grid.findViewById(R.id.gridViewSketch);
        // Position 0 is the create tile; its dialog fragment, tagged "AlertView", is read by child
        // index: child 0 is the name field, child 1 the camera button and child 2 the gallery
        // button.
        gv.performItemClick(cell(grid, 0), 0, 0);
        idle();
        ViewGroup root = (ViewGroup) grid.getSupportFragmentManager().findFragmentByTag("AlertView").getView();
        ((EditText) root.getChildAt(0)).setText(name);
        root.getChildAt(1 + button).performClick();
        idle();
        // Null when the click started nothing, for example after an empty name.
        return shadowOf(grid).getNextStartedActivity();
    }

    static Mc_Object line(int scene, int lineId) {
        // A red line from (0,0) to (10,10), tied to a scene and a line id, for seeding through
        // saveObjects.
        Mc_Object o = new Mc_Object(Mc_Object.LINE, RED, 0, 0, 10, 10);
        o.sketch_id = scene;
        o.line_id = lineId;
        return o;
    }

    static int rows(String table, String where) {
        // The where text is pasted into the SQL as is, so callers write literal conditions such as
        // "sketch_id = 5".
        Cursor c = db.rawQuery("select * from " + table + " where " + where, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void listShowsStoredScenesAfterCreateTile() throws Exception {
        addScene("Kitchen");
        addScene("Hall");
        File shot = new File(Constant.SDCARD + "ListShot/KitchenImg.jpg");
        shot.getParentFile().mkdirs();
        picture(new FileOutputStream(shot), 40, 40);
        SketchGridViewActivity1 grid = openList();
        // Cell 0 is always the create tile, and stored scenes follow in the order they were
        // inserted.
        assertEquals(app.getString(R.string.create), cellName(grid, 0));
        assertEquals("Kitchen", cellName(grid, 1));
        assertEquals("Hall", cellName(grid, 2));
        ImageView thumb = cell(grid, 1).findViewById(R.id.ItemImage);
        // Glide's crossfade leaves a TransitionDrawable; layer 1 holds the loaded bitmap, whose
        // left edge must be red.
        await(() -> thumb.getDrawable() instanceof TransitionDrawable);
        Bitmap b = ((GlideBitmapDrawable) ((TransitionDrawable) thumb.getDrawable()).getDrawable(1)).getBitmap();
        assertEquals(RED, b.getPixel(1, b.getHeight() / 2));
    }

    @Test
    public void newSketchFromCameraOpensItOnThePicture() throws Exception {
        ComponentName camera = new ComponentName("com.camera", "com.camera.Capture");
        // A fake camera with a default IMAGE_CAPTURE filter lets the capture intent resolve to an
        // activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        SketchGridViewActivity1 grid = openList();
        // An empty name starts nothing and shows the empty_name toast.
        assertNull(create(grid, "", 0));
        assertEquals(app.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());

        // The 26-character name must come back as its first 20 characters, "Kitchen_on_the_first".
        Intent capture = create(grid, "Kitchen_on_the_first_floor", 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(Constant.FILE_PROVIDER_AUTHORITY, out.getAuthority());
        // Plays the camera's part: writes a 100 by 200 picture to the EXTRA_OUTPUT URI, then
        // returns RESULT_OK.
        picture(app.getContentResolver().openOutputStream(out), 100, 200);
        shadowOf(grid).receiveResult(capture, Activity.RESULT_OK, new Intent());
        awaitTask();
        Intent open = shadowOf(grid).getNextStartedActivity();
        Mc_Scene scene = (Mc_Scene) open.getSerializableExtra("Mc_Scene");
        assertEquals("Kitchen_on_the_first", scene.getS_name());
        assertEquals(scene.getS_name(), db.loadScenes().get(0).getS_name());
        Bitmap pic = BitmapFactory.decodeFile(scene.getS_img_url());
        // The stored picture is rescaled to the grid's mWidth by mHeight; sampling at a quarter
        // and three quarters of the width keeps clear of the colour seam after JPEG compression.
        assertEquals(grid.mWidth, pic.getWidth());
        assertEquals(grid.mHeight, pic.getHeight());
        near(RED, pic.getPixel(grid.mWidth / 4, grid.mHeight / 2));
        near(BLUE, pic.getPixel(grid.mWidth * 3 / 4, grid.mHeight / 2));
        // The editor opened from that intent must draw the same picture into its PDF bitmap.
        Bitmap drawn = Robolectric.buildActivity(MeasureActivity1.class, open).setup().get().getLoCanvas().getPDFBitmap();
        near(RED, drawn.getPixel(drawn.getWidth() / 4, drawn.getHeight() / 2));
    }

    @Test
    public void newSketchFromGalleryTurnsAndScalesThePicture() throws Exception {
        SketchGridViewActivity1 grid = openList();
        File notPicture = new File(app.getFilesDir(), "note.txt");
        new FileOutputStream(notPicture).close();
        File wide = new File(app.getFilesDir(), "wide.png");
        picture(new FileOutputStream(wide), 200, 100);
        // The empty file comes first and must be rejected with the data_error toast and no
        // activity started; the 200 by 100 wide picture then succeeds.
        for (File answer : new File[]{notPicture, wide}) {
            Intent chooser = create(grid, "Garden", 1);
            Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
            assertEquals("image/*", get.getType());
            shadowOf(grid).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(answer)));
            awaitTask();
            if (answer == notPicture) {
                assertEquals(app.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(grid).getNextStartedActivity());
            }
        }
        Mc_Scene scene = (Mc_Scene) shadowOf(grid).getNextStartedActivity().getSerializableExtra("Mc_Scene");
        Bitmap pic = BitmapFactory.decodeFile(scene.getS_img_url());
        assertEquals(grid.mWidth, pic.getWidth());
        assertEquals(grid.mHeight, pic.getHeight());
        // The wide picture is turned to portrait, so its red left half ends up on top: red at a
        // quarter of the height, blue at three quarters.
        near(RED, pic.getPixel(grid.mWidth / 2, grid.mHeight / 4));
        near(BLUE, pic.getPixel(grid.mWidth / 2, grid.mHeight * 3 / 4));
    }

    @Test
    public void drawingLinesNotesUndoAndSideBar() throws Exception {
        addScene("Plan");
        MeasureActivity1 m = openSketch(openList(), 1);
        LoCanvas canvas = m.getLoCanvas();
        View palette = m.findViewById(R.id.text_bottom);
        click(m, R.id.EyeBtn);
        assertEquals(View.VISIBLE, palette.getVisibility());
        // Choosing c2 hides the palette and shows draw_c2 on the eye button; the next stroke is
        // then red.
        click(m, R.id.c2);
        assertEquals(View.GONE, palette.getVisibility());
        assertEquals(R.drawable.draw_c2, shadowOf(((ImageView) m.findViewById(R.id.EyeBtn)).getDrawable()).getCreatedFromResId());
        touch(canvas, 20, 20, 200, 20);
        assertEquals(RED, canvas.save().get(0).color);

        click(m, R.id.noteBtn);
        // In note mode a tap opens a dialog titled new_note; the positive button adds a note after
        // the line, and the negative button discards it.
        touch(canvas, 50, 100, 50, 100);
        assertEquals(app.getString(R.string.new_note), shadowOf(answer("Door", AlertDialog.BUTTON_POSITIVE)).getTitle());
        assertEquals("Door", canvas.save().get(1).text);
        click(m, R.id.noteBtn);
        touch(canvas, 50, 200, 50, 200);
        answer("Bin", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, canvas.save().size());
        // Undo drops the latest object, here the "Door" note.
        click(m, R.id.undoBtn);
        assertEquals(1, canvas.save().size());

        View bar = m.findViewById(R.id.tool_bar);
        // The side toggle slides the tool bar right by its width less 45 dp (density-scaled,
        // within a pixel) once the second of animation has run; a second press slides it back to
        // 0.
        click(m, R.id.silde);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(bar.getWidth() - 45 * app.getResources().getDisplayMetrics().density, bar.getTranslationX(), 1);
        click(m, R.id.silde);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, bar.getTranslationX(), 0);
    }

    @Test
    public void renameAndLineDialog() throws Exception {
        addScene("Plan");
        MeasureActivity1 m = openSketch(openList(), 1);
        TextView name = m.findViewById(R.id.sketchNameView);
        click(m, R.id.sketchNameView);
        // A blank name is refused with a toast, and the shown name is kept.
        answer("  ", AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
        assertEquals("Plan", name.getText().toString());
        click(m, R.id.pen);
        // The pen opens the same rename dialog; every space is removed, so " Hall 2 " becomes
        // "Hall2", and the name is written to the database at once.
        answer(" Hall 2 ", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Hall2", name.getText().toString());
        assertEquals("Hall2", db.loadScenes().get(0).getS_name());

        LoCanvas canvas = m.getLoCanvas();
        click(m, R.id.LineBtn);
        touch(canvas, 20, 20, 200, 20);
        // A tap 10 px from the drawn line picks it and opens the line dialog.
        touch(canvas, 100, 30, 100, 30);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.line_edit_length)).setText("3.2m");
        d.findViewById(R.id.line_edit_ok).performClick();
        assertFalse(d.isShowing());
        assertEquals("3.2m", canvas.save().get(0).length);
        touch(canvas, 100, 30, 100, 30);
        // Picking the line again and pressing delete removes it from the canvas.
        ShadowDialog.getLatestDialog().findViewById(R.id.line_edit_delete).performClick();
        assertTrue(canvas.save().isEmpty());
    }

    @Test
    public void leavingSavesWhenModifiedElseLeavesAtOnce() throws Exception {
        addScene("Loft");
        SketchGridViewActivity1 grid = openList();
        MeasureActivity1 m = openSketch(grid, 1);
        click(m, R.id.LineBtn);
        touch(m.getLoCanvas(), 20, 20, 200, 60);
        click(m, R.id.pen);
        answer("Attic", AlertDialog.BUTTON_POSITIVE);
        // With a new line and a new name, leaving asks need_save; confirming saves, finishes and
        // writes ListShot/LoftImg.jpg under the scene's first name.
        click(m, R.id.backId);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.need_save), ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        await(m::isFinishing);
        File shot = new File(Constant.SDCARD + "ListShot/LoftImg.jpg");
        assertTrue(shot.exists());
        returnTo(grid, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        assertEquals("Attic", cellName(grid, 1));

        m = openSketch(grid, 1);
        // After reopening, the stored line keeps its end at y = 60, and the new name is kept too.
        assertEquals(60, m.getLoCanvas().save().get(0).y2, 0);
        assertEquals("Attic", ((TextView) m.findViewById(R.id.sketchNameView)).getText().toString());
        // With nothing changed, leaving must finish at once and leave the screenshot alone, which
        // the one-byte file proves.
        Files.write(shot.toPath(), new byte[]{1});
        click(m, R.id.backId);
        assertTrue(m.isFinishing());
        assertEquals(1, shot.length());
        shot.delete();
        m = openSketch(grid, 1);
        click(m, R.id.backId);
        // With nothing changed but the screenshot gone, leaving still finishes and writes a new
        // screenshot.
        assertTrue(m.isFinishing() && shot.length() > 1);
    }

    @Test
    public void deleteRemovesMarkedSketches() throws Exception {
        int one = addScene("One"), two = addScene("Two");
        db.saveObjects(null, Arrays.asList(line(one, 1)));
        db.saveObjects(null, Arrays.asList(line(two, 1)));
        SketchGridViewActivity1 grid = openList();
        click(grid, R.id.right_btn_ly);
        // Pressing delete with nothing marked leaves no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ImageView check = cell(grid, 1).findViewById(R.id.ItemCheck);
        check.performClick();
        assertEquals(R.drawable.icon_check, shadowOf(check.getDrawable()).getCreatedFromResId());
        click(grid, R.id.right_btn_ly);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.delete_info), ask.getTitleView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        awaitTask();
        // After the delete task, only the create tile and "Two" remain.
        assertEquals(2, ((GridView) grid.findViewById(R.id.gridViewSketch)).getChildCount());
        assertEquals("Two", cellName(grid, 1));
        for (String t : new String[]{"lineInfoTable", "sketchDataInfoTable", "mcScenceTable"}) {
            // mcScenceTable is keyed by id and the other two tables by sketch_id; every row for
            // "One" is gone, and "Two" keeps one row in each.
            String key = t.startsWith("mc") ? "id = " : "sketch_id = ";
            assertEquals(0, rows(t, key + one));
            assertEquals(1, rows(t, key + two));
        }
    }

    @Test
    public void shareWritesPdfAndOffersIt() throws Exception {
        addScene("Floor");
        MeasureActivity1 m = openSketch(openList(), 1);
        click(m, R.id.share);
        // Sharing runs a task that writes the PDF; once it ends, a chooser wraps an ACTION_SEND of
        // application/pdf.
        awaitTask();
        Intent chooser = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Constant.FILE_PROVIDER_AUTHORITY, pdf.getAuthority());
        // The stream goes through the FileProvider authority, and the file is named after the
        // scene.
        assertTrue(pdf.getPath().endsWith("/PDF/Floor.pdf"));
        PdfReader reader = new PdfReader(app.getContentResolver().openInputStream(pdf));
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("Floor"));
        // "Do" is the PDF operator that paints an image XObject, so the sketch picture is drawn on
        // page 1.
        assertTrue(new String(reader.getPageContent(1)).contains("Do"));
    }

    @Test
    public void measureListFromTheEditorEditsALineTheEditorTakesBack() throws Exception {
        int shed = addScene("Shed"), other = addScene("Other");
        // The other scene's line must not appear in this editor's list and must stay unedited.
        db.saveObjects(null, Arrays.asList(line(other, 1)));
        SketchGridViewActivity1 grid = openList();
        MeasureActivity1 m = openSketch(grid, 1);
        LoCanvas canvas = m.getLoCanvas();
        click(m, R.id.LineBtn);
        touch(canvas, 20, 20, 200, 20);
        touch(canvas, 20, 300, 200, 300);
        touch(canvas, 100, 30, 100, 30);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.line_edit_length)).setText("1.0m");
        d.findViewById(R.id.line_edit_ok).performClick();

        click(m, R.id.listBtn);
        Intent open = shadowOf(m).getNextStartedActivity();
        // The list gets the scene id as a string extra.
        assertEquals("" + shed, open.getStringExtra("sketchid"));
        MeasureListActivity list = Robolectric.buildActivity(MeasureListActivity.class, open).setup().get();
        ListView lv = list.getListView();
        // Only the two lines of this scene are listed.
        assertEquals(2, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(0);
        d = ShadowDialog.getLatestDialog();
        EditText length = d.findViewById(R.id.lineEditLength);
        // The row dialog is pre-filled with the length set on the canvas.
        assertEquals("1.0m", length.getText().toString());
        length.setText("4.5m");
        ((EditText) d.findViewById(R.id.lineEditName)).setText("Wall");
        ((EditText) d.findViewById(R.id.lineEditGradient)).setText("3");
        d.findViewById(R.id.lineEditOk).performClick();
        idle();
        assertEquals("4.5m", ((TextView) lv.getChildAt(0).findViewById(R.id.length)).getText().toString());
        click(list, R.id.backId);
        assertTrue(list.isFinishing());
        // Once the list finishes and the editor's task ends, the canvas carries the edited length,
        // still with two objects.
        awaitTask();
        assertEquals("4.5m", canvas.save().get(0).length);
        assertEquals(2, canvas.save().size());

        // The edit is already stored, so leaving finishes without asking to save.
        click(m, R.id.backId);
        assertTrue(m.isFinishing());
        String edited = " and line_id = 1 and item_name = 'Wall' and measure_data = '4.5m' and gradient = '3'";
        assertEquals(1, rows("sketchDataInfoTable", "sketch_id = " + shed + edited));
        // Exactly one data row holds all three edits, and this scene still has one row per line.
        assertEquals(2, rows("sketchDataInfoTable", "sketch_id = " + shed));
        assertNull(db.loadObjects("" + other).get(0).length);
        assertEquals("4.5m", openSketch(grid, 1).getLoCanvas().save().get(0).length);
    }
}
