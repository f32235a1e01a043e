/*
 * Creates the six tables on first open and does every call through the writable database.
 * loadScenes and loadObjects read sketches back. saveObjects rewrites a scene's lineInfoTable rows
 * and keeps sketchDataInfoTable in step inside one transaction, and deleteMarkedScenes clears a
 * marked scene from all three sketch tables. The excel tables are only created here and are
 * reached through the generic rawQuery, insert, update and delete wrappers.
 */
package com.Bralatro.iMeter.sketch3.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.luo.loAndroid.drawingboard.Mc_Object;
import com.luo.loAndroid.drawingboard.Mc_Scene;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The app's database: sketches (mcScenceTable), their drawn objects (lineInfoTable), one
 * measurement row per line (sketchDataInfoTable), and the table models, projects and rows
 * (excelModeTable, excelProjectTable, excelLineTable). Callers read "select *" columns by position,
 * so the column order below is fixed.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * Ends the CREATE TABLE statements of the two excel tables with seven free text columns; the
     * leading comma joins it to the columns before it.
     */
    private static final String COLUMES = ", colume1 TEXT, colume2 TEXT, colume3 TEXT, colume4 TEXT, colume5 TEXT, colume6 TEXT, colume7 TEXT)";

    public DBOpenHelper(Context context) {
        // Database version 1. onUpgrade does nothing, so raising this number would leave the
        // existing tables as they are.
        super(context, "sketch.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE mcScenceTable (id INTEGER PRIMARY KEY AUTOINCREMENT, s_name TEXT, s_img_url TEXT)");
        db.execSQL("CREATE TABLE lineInfoTable (id INTEGER PRIMARY KEY AUTOINCREMENT, line_id INTEGER, sketch_id INTEGER,"
                + " type INTEGER, color INTEGER, x1 REAL, y1 REAL, x2 REAL, y2 REAL, length TEXT, text TEXT)");
        // SQLite fills create_time when a row is inserted without it, and item_name starts empty
        // rather than null, because saveObjects inserts only sketch_id, line_id and measure_data.
        db.execSQL("CREATE TABLE sketchDataInfoTable (id INTEGER PRIMARY KEY AUTOINCREMENT, create_time TEXT DEFAULT CURRENT_TIMESTAMP,"
                + " sketch_id INTEGER, line_id INTEGER, item_name TEXT DEFAULT '', description TEXT, measure_data TEXT, gradient TEXT)");
        db.execSQL("CREATE TABLE excelModeTable (id INTEGER PRIMARY KEY AUTOINCREMENT, model_id TEXT, model_name TEXT" + COLUMES);
        db.execSQL("CREATE TABLE excelProjectTable (id INTEGER PRIMARY KEY AUTOINCREMENT, project_id TEXT, project_name TEXT, model_id TEXT)");
        db.execSQL("CREATE TABLE excelLineTable (id INTEGER PRIMARY KEY AUTOINCREMENT, line_id TEXT, project_id TEXT" + COLUMES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDB() {
        return getWritableDatabase();
    }

    /**
     * Each wrapper goes through getWritableDatabase, which opens the file on first use and builds
     * the tables through onCreate.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return getWritableDatabase().rawQuery(sql, selectionArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    /** Every scene, oldest first. */
    public ArrayList<Mc_Scene> loadScenes() {
        ArrayList<Mc_Scene> scenes = new ArrayList<>();
        Cursor cursor = rawQuery("select id, s_name, s_img_url from mcScenceTable order by id", null);
        while (cursor.moveToNext()) {
            // Columns are read by position from the explicit select list: 0 is id, 1 is s_name, 2
            // is s_img_url.
            Mc_Scene scene = Mc_Scene.create_Mc_Scene(cursor.getInt(0));
            scene.setS_name(cursor.getString(1));
            scene.setS_img_url(cursor.getString(2));
            scenes.add(scene);
        }
        cursor.close();
        return scenes;
    }

    /** The objects of one scene in the order they were drawn. */
    public ArrayList<Mc_Object> loadObjects(String sceneId) {
        ArrayList<Mc_Object> objects = new ArrayList<>();
        // select * keeps every column name, so cursorRowToContentValues hands Mc_Object.fromValue
        // a map keyed by column.
        Cursor cursor = rawQuery("select * from lineInfoTable where sketch_id = ? order by id", new String[]{sceneId});
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            objects.add(Mc_Object.fromValue(values));
        }
        cursor.close();
        return objects;
    }

    /**
     * Stores the scene's objects now on the canvas in place of those stored before (old: as loaded,
     * may be null). Each line keeps one sketchDataInfoTable row whose measure_data follows the line's
     * length; its name, description and gradient are left as edited.
     */
    public void saveObjects(List<Mc_Object> old, List<Mc_Object> now) {
        // The scene id comes from any object, the new ones first. With both lists empty there is
        // no scene id and nothing is stored. For example, if now is empty and old holds two lines,
        // the scene is cleared using old's sketch_id.
        Mc_Object any = !now.isEmpty() ? now.get(0) : old != null && !old.isEmpty() ? old.get(0) : null;
        if (any == null)
            return;
        String[] scene = {"" + any.sketch_id};
        SQLiteDatabase db = getWritableDatabase();
        // One transaction, so a failure part way rolls back and the scene keeps its earlier
        // objects and data rows.
        db.beginTransaction();
        try {
            // All the scene's object rows are dropped and the current ones reinserted, so old only
            // supplies the id.
            db.delete("lineInfoTable", "sketch_id = ?", scene);
            Set<Integer> lines = new HashSet<>();
            for (Mc_Object o : now) {
                db.insert("lineInfoTable", null, o.getValue());
                if (o.type != Mc_Object.LINE)
                    continue;
                lines.add(o.line_id);
                ContentValues data = new ContentValues();
                data.put("measure_data", o.length);
                String[] key = {scene[0], "" + o.line_id};
                // Updating first lets an existing row keep its edited name, description and
                // gradient; when no row matched, the update returns 0 and a new row is inserted.
                if (db.update("sketchDataInfoTable", data, "sketch_id = ? and line_id = ?", key) == 0) {
                    data.put("sketch_id", o.sketch_id);
                    data.put("line_id", o.line_id);
                    db.insert("sketchDataInfoTable", null, data);
                }
            }
            Cursor cursor = db.rawQuery("select id, line_id from sketchDataInfoTable where sketch_id = ?", scene);
            while (cursor.moveToNext()) {
                if (!lines.contains(cursor.getInt(1)))
                    db.delete("sketchDataInfoTable", "id = ?", new String[]{cursor.getString(0)});
            }
            cursor.close();
            // Without this mark, endTransaction rolls everything back; that is also what happens
            // when an exception leaves the loop.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes each scene marked delete, with its rows in every table, and removes it from the list. */
    public void deleteMarkedScenes(Iterator<Mc_Scene> scenes) {
        SQLiteDatabase db = getWritableDatabase();
        while (scenes.hasNext()) {
            Mc_Scene scene = scenes.next();
            if (!scene.delete)
                continue;
            String[] id = {"" + scene.getID()};
            db.delete("lineInfoTable", "sketch_id = ?", id);
            db.delete("sketchDataInfoTable", "sketch_id = ?", id);
            db.delete("mcScenceTable", "id = ?", id);
            // Removing through the iterator keeps the caller's list in step with the database
            // while the list is being walked.
            scenes.remove();
        }
    }
}
