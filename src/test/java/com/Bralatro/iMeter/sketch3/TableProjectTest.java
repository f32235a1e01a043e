/*
 * Exercises the model's project list, the project table and its PDF export under Robolectric,
 * against a real database helper. Each test first writes a model and its projects straight into
 * the database with seed, then opens the activities and works their views. It reads the results
 * back through the shared helpers of TableModelTest: values builds content values, rows flattens a
 * query to "a,b;c,d;" text, and answer responds to a prompt. Before each test, external storage is
 * mounted at the parent of Constant.SDCARD, so thumbnails and PDFs written under that path land
 * where the activities read them.
 */
package com.Bralatro.iMeter.sketch3;

import static com.Bralatro.iMeter.sketch3.TableModelTest.answer;
import static com.Bralatro.iMeter.sketch3.TableModelTest.rows;
import static com.Bralatro.iMeter.sketch3.TableModelTest.values;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.SingleSketchView;
import com.Metrica.Plan.R;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** Issue 5, jobs 3 to 5: the projects of a model, the project table and its PDF. */
@RunWith(RobolectricTestRunner.class)
public class TableProjectTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own helper.
     */
    private final DBOpenHelper db = new DBOpenHelper(RuntimeEnvironment.getApplication());

    @Before
    public void phone() {
        // Reports BLE as a present system feature, as a real phone would.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Marks external storage as mounted, so the activities can write their files to it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Constant.SDCARD is fixed when first loaded, maybe in an earlier test with another temp folder.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.SDCARD).getParentFile().toPath());
    }

    /** A model whose first names are given (the rest default) and its projects, numbered from 1. */
    private void seed(String[] names, String... projects) {
        // These are the seven default column names; a seeded model uses them wherever the test
        // passes no name of its own.
        String[] cols = {"Name", "Length", "Width", "Height", "Area", "Volume", "Note"};
        // Overwrites only the first names.length defaults; for example, {"Room","Span"} gives
        // Room, Span, Width, Height, Area, Volume, Note. More than seven names makes arraycopy
        // throw.
        System.arraycopy(names, 0, cols, 0, names.length);
        // The model id is always model1, and the seven names go into colume1 to colume7 in order.
        db.insert("excelModeTable", null, values("model_id", "model1", "model_name", "M", "colume1", cols[0], "colume2", cols[1],
                "colume3", cols[2], "colume4", cols[3], "colume5", cols[4], "colume6", cols[5], "colume7", cols[6]));
        // Projects get their ids in argument order: seed(…, "A", "B") stores project1/A and
        // project2/B.
        for (int i = 0; i < projects.length; i++)
            db.insert("excelProjectTable", null, values("project_id", "project" + (i + 1), "project_name", projects[i], "model_id", "model1"));
    }

    /**
     * Writes a blank square PNG named after the project under SDCARD/excel, where the project list
     * reads its pictures. The tests tell the two pictures apart by their width.
     */
    private static void thumbnail(String name, int size) throws Exception {
        // The folder may not exist yet in a fresh storage directory, so it is created first.
        new File(Constant.SDCARD + "excel").mkdirs();
        try (FileOutputStream out = new FileOutputStream(Constant.SDCARD + "excel/" + name)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Opens a project's table activity with the three extras it reads, always for model1, and runs
     * it through create, start and resume.
     */
    private static ExcelProjectActivity project(String id, String name) {
        Intent in = new Intent().putExtra("project_id", id).putExtra("project_name", name).putExtra("model_id", "model1");
        return Robolectric.buildActivity(ExcelProjectActivity.class, in).setup().get();
    }

    /**
     * Row 0 of the table is the header, so the data rows start at 1; col is the child index within
     * the row.
     */
    private static EditText cell(Activity a, int row, int col) {
        return (EditText) ((TableRow) ((TableLayout) a.findViewById(R.id.project_table)).getChildAt(row)).getChildAt(col);
    }

    /** The header's shown column names. */
    private static String header(Activity a) {
        // The first child of the table is the header row.
        TableRow r = (TableRow) ((TableLayout) a.findViewById(R.id.project_table)).getChildAt(0);
        String s = "";
        // Only visible header cells are counted, so columns the activity hides are left out. The
        // names are joined by single spaces and the last space is trimmed, giving for example
        // "Room Span".
        for (int i = 0; i < r.getChildCount(); i++)
            if (r.getChildAt(i).getVisibility() == View.VISIBLE) s += ((TextView) r.getChildAt(i)).getText() + " ";
        return s.trim();
    }

    /**
     * Both projects get a line row that uses the same line_id, line1, so that deleting a project
     * later can be checked against the line table too.
     */
    @Test
    public void projectsOfAModel() throws Exception {
        seed(new String[0], "A", "B");
        db.insert("excelLineTable", null, values("line_id", "line1", "project_id", "project1"));
        db.insert("excelLineTable", null, values("line_id", "line1", "project_id", "project2"));
        thumbnail("B", 20);
        // Clicking the first model in the list starts the project list, which is then built from
        // the intent that click started.
        ExcelModelListActivity models = TableModelTest.openList();
        models.getListView().performItemClick(null, 0, 0);
        ExcelProjectListActivity list = Robolectric.buildActivity(ExcelProjectListActivity.class,
                shadowOf(models).getNextStartedActivity()).setup().get();
        GridView grid = list.findViewById(R.id.gridViewProject);
        // The grid fills in asynchronously, so the test waits until both projects are shown.
        SketchFlowTest.await(() -> grid.getAdapter().getCount() == 2);
        SingleSketchView b = (SingleSketchView) grid.getAdapter().getItem(1);
        assertEquals("B", b.getTitle());
        assertEquals(20, b.getImage().getWidth());

        grid.performItemClick(null, 1, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("project2", open.getStringExtra("project_id"));
        // The picture is rewritten at 30 px before the result is delivered, so the width check
        // proves the image is reloaded on RESULT_OK. The check uses the same item object b.
        thumbnail("B", 30);
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals(30, b.getImage().getWidth());

        // An empty answer leaves the prompt open with its new-project title and starts nothing.
        assertEquals(list.getString(R.string.new_projectname), answer(list.findViewById(R.id.share), "").getTitle().toString());
        assertNull(shadowOf(list).peekNextStartedActivity());
        // The answer "C" stores project3 and opens it with its id, name and model id.
        answer(list.findViewById(R.id.share), "C");
        assertEquals("project1,A;project2,B;project3,C;", rows("select project_id,project_name from excelProjectTable where model_id='model1'"));
        open = shadowOf(list).getNextStartedActivity();
        assertEquals("project3 C model1", open.getStringExtra("project_id") + " " + open.getStringExtra("project_name") + " " + open.getStringExtra("model_id"));
        assertEquals(3, grid.getAdapter().getCount());

        // Marks positions 2 and then 0 by long click. Nothing is removed until refreshs is
        // clicked; after that only project2 remains, in both the project table and the line table.
        for (int i : new int[]{2, 0}) grid.getOnItemLongClickListener().onItemLongClick(grid, null, i, i);
        list.findViewById(R.id.refreshs).performClick();
        assertEquals("project2;", rows("select project_id from excelProjectTable"));
        assertEquals("project2;", rows("select project_id from excelLineTable"));
        assertEquals("B", ((SingleSketchView) grid.getAdapter().getItem(0)).getTitle());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void projectTable() throws Exception {
        // Only the first two names differ from the defaults, and the table shows exactly those two
        // columns.
        seed(new String[]{"Room", "Span"}, "P");
        ExcelProjectActivity p = project("project1", "P");
        assertEquals("Room Span", header(p));
        TableLayout table = p.findViewById(R.id.project_table);
        // One header row plus one data row: opening an empty project creates line1, which the next
        // assertion confirms.
        assertEquals(2, table.getChildCount());
        assertEquals(2, ((TableRow) table.getChildAt(1)).getChildCount());
        assertEquals("line1;", rows("select line_id from excelLineTable"));
        // Adds a second data row.
        p.findViewById(R.id.refreshs).performClick();
        assertEquals(3, table.getChildCount());
        cell(p, 1, 0).setText("hall");
        cell(p, 2, 1).setText("2.5");
        // The back button saves every cell as colume1, colume2 and so on of its line, with an
        // empty text for an empty cell. It also writes a picture of the table to SDCARD/excel/P,
        // named by the project name.
        p.findViewById(R.id.backId).performClick();
        assertTrue(p.isFinishing());
        assertEquals("line1,hall,;line2,,2.5;", rows("select line_id,colume1,colume2 from excelLineTable where project_id='project1'"));
        assertNotNull(android.graphics.BitmapFactory.decodeFile(Constant.SDCARD + "excel/P"));

        // Reopening the project loads the saved values back into the cells.
        p = project("project1", "P");
        assertEquals("2.5", cell(p, 2, 1).getText().toString());
        cell(p, 2, 0).setText("bath");
        // The system back key saves the table in the same way as the back button.
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(p.isFinishing());
        assertEquals("hall,;bath,2.5;", rows("select colume1,colume2 from excelLineTable"));
    }

    @Test
    public void tablePdf() throws Exception {
        // With no names given, all seven default columns are shown, so cell 6 is Note.
        seed(new String[0], "Report");
        ExcelProjectActivity p = project("project1", "Report");
        cell(p, 1, 0).setText("hall");
        cell(p, 1, 6).setText("north");
        p.findViewById(R.id.share).performClick();
        // Sharing finishes by starting a chooser. The toast and the file are checked only once
        // that start is recorded.
        SketchFlowTest.await(() -> shadowOf(p).peekNextStartedActivity() != null);
        // The PDF is named by the project id, not by the project name.
        String path = Constant.SDCARD + "PDF/project1.pdf";
        assertEquals(p.getString(R.string.create_pdf_success) + path, ShadowToast.getTextOfLatestToast());
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(path), 1);
        // The first page holds the project name, then the column names, then the row's filled
        // cells.
        assertTrue(text, text.startsWith("Report\nName Length Width Height Area Volume Note\nhall north"));

        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through a content URI from the app's file provider, not as a file
        // path.
        assertEquals("content://com.Metrica.Plan.fileProvider", uri.getScheme() + "://" + uri.getAuthority());
        try (InputStream in = p.getContentResolver().openInputStream(uri)) {
            // Reading through the content resolver returns exactly the bytes of the written file.
            assertEquals(new File(path).length(), in.readAllBytes().length);
        }
    }

    @Test
    public void idNumbering() {
        ExcelModelListActivity models = TableModelTest.openList();
        // Creates model1 (A) and model2 (B).
        answer(models.findViewById(R.id.create), "A");
        answer(models.findViewById(R.id.create), "B");
        models = TableModelTest.openList();
        models.getListView().getChildAt(0).findViewById(R.id.data_model_delete).performClick();
        // Confirms the delete of model1. The next model becomes model3, not model2 again, so a
        // model id follows the highest one and is not a count plus one.
        answer(models.findViewById(R.id.right_btn_ly), null);
        answer(models.findViewById(R.id.create), "C");
        assertEquals("model2;model3;", rows("select model_id from excelModeTable"));

        ExcelProjectListActivity list = Robolectric.buildActivity(ExcelProjectListActivity.class,
                new Intent().putExtra("model_id", "model2")).setup().get();
        // Creates X and Y as project1 and project2 of model2.
        answer(list.findViewById(R.id.share), "X");
        answer(list.findViewById(R.id.share), "Y");
        GridView grid = list.findViewById(R.id.gridViewProject);
        // Marks project1 for deletion, which refreshs then carries out. Z becomes project3 and W
        // becomes project4, so project ids count across all models.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        list.findViewById(R.id.refreshs).performClick();
        answer(list.findViewById(R.id.share), "Z");
        list = Robolectric.buildActivity(ExcelProjectListActivity.class, new Intent().putExtra("model_id", "model3")).setup().get();
        answer(list.findViewById(R.id.share), "W");
        assertEquals("project2,model2;project3,model2;project4,model3;", rows("select project_id,model_id from excelProjectTable"));

        ExcelProjectActivity z = project("project3", "Z"), w = project("project4", "W");
        // Each project's first line is line1, but a line added with refreshs is numbered across
        // the whole line table. With two line1 rows already present, W's new row becomes line3.
        w.findViewById(R.id.refreshs).performClick();
        cell(z, 1, 0).setText("a");
        cell(w, 1, 0).setText("b");
        cell(w, 2, 0).setText("c");
        z.findViewById(R.id.backId).performClick();
        w.findViewById(R.id.backId).performClick();
        assertEquals("line1,project3,a;line1,project4,b;line3,project4,c;", rows("select line_id,project_id,colume1 from excelLineTable"));
    }

    @Test
    public void columnCount() {
        seed(new String[0], "P");
        Activity p = project("project1", "P");
        assertEquals("Name Length Width Height Area Volume Note", header(p));
        // Row 1 is the data row; it has one cell for each shown column.
        assertEquals(7, ((TableRow) ((TableLayout) p.findViewById(R.id.project_table)).getChildAt(1)).getChildCount());
        // Two names changed (one to empty): the first two columns, whichever names changed.
        db.update("excelModeTable", values("colume4", "Depth", "colume6", ""), null, null);
        // The activity is reopened so it reads the changed names.
        p = project("project1", "P");
        assertEquals("Name Length", header(p));
        assertEquals(2, ((TableRow) ((TableLayout) p.findViewById(R.id.project_table)).getChildAt(1)).getChildCount());
    }
}
