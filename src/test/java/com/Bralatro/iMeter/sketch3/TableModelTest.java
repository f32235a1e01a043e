/*
 * Robolectric tests of table models, reached through the main menu's table entry. The list creates
 * a model from a name dialog, starts the column editor for a result, and deletes marked models
 * together with their projects and lines. The helpers open the list, answer its dialogs, run one
 * edit round trip and flatten SQL results into text, so whole tables can be compared as strings.
 */
package com.Bralatro.iMeter.sketch3;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Metrica.Plan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue 5, jobs 1 and 2: table models from the main menu's table entry. */
@RunWith(RobolectricTestRunner.class)
public class TableModelTest {
    /** The main menu's table entry, as the user taps it. */
    static ExcelModelListActivity openList() {
        // Grants storage permissions on every call, since this class has no setUp.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        Activity menu = Robolectric.setupActivity(ActivityStart.class);
        menu.findViewById(R.id.md_excel).performClick();
        ShadowLooper.idleMainLooper();
        return Robolectric.buildActivity(ExcelModelListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** Answers the dialog the click opens with text (null: the dialog has no field). */
    static ShadowAlertDialog answer(View button, String text) {
        button.performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) ((EditText) shadowOf(d).getView()).setText(text);
        // Only the positive button is ever pressed.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(d);
    }

    static String rows(String sql) {
        StringBuilder s = new StringBuilder();
        // Columns are joined with commas, and each row ends with ';'; an empty result gives "".
        // Each call opens its own helper on the application.
        Cursor c = new DBOpenHelper(RuntimeEnvironment.getApplication()).rawQuery(sql, null);
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) s.append(i > 0 ? "," : "").append(c.getString(i));
            s.append(';');
        }
        c.close();
        return s.toString();
    }

    /** Opens the editor the list started, edits column col, leaves by the given view or the back key. */
    private void edit(ExcelModelListActivity list, int col, String name, int leaveBy) {
        // Consumes the start-for-result that the list made last, so each call follows one click
        // that started the editor.
        Intent in = shadowOf(list).getNextStartedActivityForResult().intent;
        ExcelModelActivity m = Robolectric.buildActivity(ExcelModelActivity.class, in).setup().get();
        ((EditText) m.findViewById(R.id.colume1 + col - 1)).setText(name);
        if (leaveBy == 0) m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        else m.findViewById(leaveBy).performClick();
        // Every way out, whether a button or the back key, must finish with the save_success
        // toast, and its result is passed back to the list.
        assertTrue(m.isFinishing());
        assertEquals(m.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        shadowOf(list).receiveResult(in, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void createEditAndSaveModels() {
        ExcelModelListActivity list = openList();
        // An empty name keeps the new_modelname dialog's answer from doing anything: no row is
        // added and no editor starts.
        assertEquals(list.getString(R.string.new_modelname), answer(list.findViewById(R.id.create), "").getTitle().toString());
        assertEquals("", rows("select * from excelModeTable"));
        assertNull(shadowOf(list).peekNextStartedActivity());

        answer(list.findViewById(R.id.create), "Room");
        // The first model gets row 1 and id model1, with seven default column titles.
        assertEquals("1,model1,Room,Name,Length,Width,Height,Area,Volume,Note;", rows("select * from excelModeTable"));
        assertEquals("model1", shadowOf(list).peekNextStartedActivity().getStringExtra("model_id"));
        edit(list, 1, "Wall", R.id.backId);
        ListView lv = list.getListView();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Room", ((TextView) lv.getChildAt(0).findViewById(R.id.data_model_title)).getText().toString());

        lv.getChildAt(0).findViewById(R.id.data_model_edit).performClick();
        // A second edit goes through the save button, and a third (column 7) through the back key.
        edit(list, 2, "Span", R.id.save_model);
        lv.getChildAt(0).findViewById(R.id.data_model_edit).performClick();
        edit(list, 7, "Memo", 0);
        lv.getChildAt(0).findViewById(R.id.data_model_edit).performClick(); // the editor ends without a result
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, lv.getAdapter().getCount());
        // A cancelled editor leaves the list as it was, and all three stored edits are kept.
        assertEquals("model1,Room,Wall,Span,Width,Height,Area,Volume,Memo;",
                rows("select model_id,model_name,colume1,colume2,colume3,colume4,colume5,colume6,colume7 from excelModeTable"));
    }

    @Test
    public void deleteMarkedModelsWithTheirProjectsAndLines() {
        DBOpenHelper db = new DBOpenHelper(RuntimeEnvironment.getApplication());
        // Four models, each with two projects, and each project with two lines named line1 and
        // line2.
        for (int m = 1; m <= 4; m++) {
            db.insert("excelModeTable", null, values("model_id", "model" + m, "model_name", "M" + m));
            for (int p = 1; p <= 2; p++) {
                String pid = "project" + m + p;
                db.insert("excelProjectTable", null, values("project_id", pid, "project_name", "P" + m + p, "model_id", "model" + m));
                db.insert("excelLineTable", null, values("line_id", "line1", "project_id", pid));
                db.insert("excelLineTable", null, values("line_id", "line2", "project_id", pid));
            }
        }
        ExcelModelListActivity list = openList();
        ListView lv = list.getListView();
        // Marks rows out of order (3, 0, 2), which are models 4, 1 and 3.
        for (int row : new int[]{3, 0, 2}) lv.getChildAt(row).findViewById(R.id.data_model_delete).performClick();
        TextView ask = (TextView) answer(list.findViewById(R.id.right_btn_ly), null).getView();
        assertEquals(list.getString(R.string.comform_delete_model), ask.getText().toString());
        // Only model2 is left, with its two projects and their four line rows.
        assertEquals("model2;", rows("select model_id from excelModeTable"));
        assertEquals("project21,model2;project22,model2;", rows("select project_id,model_id from excelProjectTable"));
        assertEquals("project21;project21;project22;project22;", rows("select project_id from excelLineTable"));
        assertEquals(1, lv.getAdapter().getCount());
        ImageView mark = lv.getChildAt(0).findViewById(R.id.data_model_delete);
        // The remaining row's mark is drawn unchecked after the delete.
        assertEquals(R.drawable.icon_unchecked, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    static ContentValues values(String... kv) {
        ContentValues v = new ContentValues();
        // Takes keys and values in turns, so kv must have an even length; an odd length throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
        return v;
    }
}
