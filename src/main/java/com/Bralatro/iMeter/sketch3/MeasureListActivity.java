/*
 * Shows the measurement rows stored for one sketch and lets the user edit each one. onCreate
 * narrows the query to the sketch id passed in the launching intent. onStart rebuilds the adapter
 * from the database every time the screen becomes visible. Tapping a row opens a dialog whose OK
 * button writes to two tables and updates the cached row in place. A flag set by the OK handler
 * makes the back control send an "action.refreshData" broadcast before the activity finishes.
 */
package com.Bralatro.iMeter.sketch3;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.adapter.MeasureListAdapter;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.Trace;

import java.util.HashMap;

public class MeasureListActivity extends ListActivity {
    private MeasureListAdapter dataListAdapter;
    private DBOpenHelper dbOpenHelp;
    /**
     * This is only the base query. onCreate appends the where clause once per instance, so the
     * query is complete only after onCreate has run.
     */
    private String execSql = "select * from sketchDataInfoTable";
    private String[] execSqlArgs;
    /**
     * Set by the dialog's OK handler and read only by the back control's click handler.
     */
    private boolean mInfoChange;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_measure_data);
        dataListAdapter = new MeasureListAdapter(this);
        dbOpenHelp = new DBOpenHelper(this);
        Intent intent = getIntent();
        String sketchId = intent.getStringExtra("sketchid");
        Trace.i("measurelistactivity sketchid==========" + sketchId);
        // If the intent has no "sketchid" extra, String.valueOf turns the null into the text
        // "null". The query then matches only rows whose sketch_id is that literal text.
        execSql += " where sketch_id = ?";
        execSqlArgs = new String[]{String.valueOf(sketchId)};
        TextView sketchNameView = findViewById(R.id.sketchNameView);
        sketchNameView.setVisibility(View.GONE);
        TextView backId = findViewById(R.id.backId);
        backId.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The broadcast is sent only if at least one edit was saved. finish runs in both
                // cases.
                if (mInfoChange) {
                    Intent intent = new Intent();
                    intent.setAction("action.refreshData");
                    sendBroadcast(intent);
                }
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setListAdapter(dataListAdapter);
        // onStart runs again when the user comes back to this screen. Without this clear, every
        // row already in the adapter would be added a second time by the reload below.
        if (!dataListAdapter.isEmpty()) {
            Trace.i("dataListAdapter is not empty");
            dataListAdapter.clear();
            dataListAdapter.notifyDataSetChanged();
        }
        // This cursor only checks whether any rows exist. getCusorDataList runs the same query
        // again with its own cursor.
        Cursor cursor = dbOpenHelp.rawQuery(execSql, execSqlArgs);
        if (cursor.getCount() != 0) {
            getCusorDataList();
        }
        cursor.close();
    }

    /**
     * Reads columns by position from "select *", so it depends on the table's column order: 0 is
     * the id, 2 the sketch id, 3 the line id, 4 the name, 5 the description, 6 the measure data
     * and 7 the gradient.
     */
    public void getCusorDataList() {
        Cursor cursor = dbOpenHelp.rawQuery(execSql, execSqlArgs);
        while (cursor.moveToNext()) {
            HashMap<String, String> map = new HashMap<String, String>();
            int id = cursor.getInt(0);
            Trace.i("measurelistactivity id======" + id);
            String sketchId = cursor.getString(2);
            String measure_name = cursor.getString(4);
            Trace.i("measurelistactivity item_name======" + measure_name);
            String description = cursor.getString(5);
            Trace.i("measurelistactivity description======" + description);
            String measure_data = cursor.getString(6);
            Trace.i("measurelistactivity measure_data======" + measure_data);
            String gradient = cursor.getString(7);
            Trace.i("measurelistactivity inlince======" + gradient);
            String line_id = cursor.getString(3);
            Trace.i("measurelistactivity line_id======" + line_id);
            // A null measure, description or gradient becomes "". A null name or sketch id is not
            // replaced here, so String.valueOf below stores it as the text "null".
            if (measure_data == null) {
                measure_data = "";
            }
            if (description == null) {
                description = "";
            }
            if (gradient == null) {
                gradient = "";
            }
            map.put("id", String.valueOf(id));
            map.put("sketch_id", String.valueOf(sketchId));
            map.put("measure_name", String.valueOf(measure_name));
            map.put("description", String.valueOf(description));
            map.put("measure_data", String.valueOf(measure_data));
            // The gradient is stored under the key "inlince". onListItemClick reads it back with
            // the same key, so both must change together.
            map.put("inlince", String.valueOf(gradient));
            // line_id is stored without String.valueOf, so a null column stays null in the map.
            map.put("line_id", line_id);
            dataListAdapter.addDataList(map);
            dataListAdapter.notifyDataSetChanged();


        }
        cursor.close();
    }

    protected void onDestroy() {
        super.onDestroy();
        dataListAdapter.clear();
    }

    @Override
    protected void onListItemClick(ListView l, View v, final int position, long id) {
        Trace.i("onListItemClick position====" + position);
        final HashMap<String, String> data = dataListAdapter.getHashMap(position);
        if (data == null) {
            return;
        }
        final String rowId = data.get("id");
        Trace.i("onListItemClick id ======" + rowId);
        final String sketch_id = data.get("sketch_id");
        Trace.i("onListItemClick id ======" + sketch_id);
        final String line_id = data.get("line_id");
        Trace.i("onListItemClick line_id ======" + line_id);
        String measure_name = data.get("measure_name");
        Trace.i("onListItemClick measure_name ======" + measure_name);
        String measure_data = data.get("measure_data");
        Trace.i("onListItemClick length ======" + measure_data);
        String gradientText = data.get("inlince");
        Trace.i("onListItemClick gradient ======" + gradientText);
        String description = data.get("description");
        Trace.i("onListItemClick description ======" + description);

        final Dialog dialog = new Dialog(MeasureListActivity.this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置没有标题
        dialog.setContentView(R.layout.dl_line_edit);
        final EditText lineEditName = dialog.findViewById(R.id.lineEditName);
        final EditText lineEditLength = dialog.findViewById(R.id.lineEditLength);
        final EditText lineEditGradient = dialog.findViewById(R.id.lineEditGradient);
        final EditText lineEditDescription = dialog.findViewById(R.id.lineEditDescription);
        // Skips values that are the text "null", such as a null name converted by String.valueOf,
        // so the field is left empty instead of showing that word.
        if (!"null".equals(measure_name)) {
            lineEditName.setText(measure_name);
        }
        if (!"null".equals(measure_data)) {
            lineEditLength.setText(measure_data);
        }
        if (!"null".equals(gradientText)) {
            lineEditGradient.setText(gradientText);
        }
        if (!"null".equals(description)) {
            lineEditDescription.setText(description);
        }

        Button lineEditCancel = dialog.findViewById(R.id.lineEditCancel);
        Button lineEditOk = dialog.findViewById(R.id.lineEditOk);
        lineEditCancel.setOnClickListener(new OnClickListener() {//取消按钮
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        lineEditOk.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String measureName = lineEditName.getText().toString();
                String length = lineEditLength.getText().toString();
                String gradient = lineEditGradient.getText().toString();
                String description = lineEditDescription.getText().toString();

                ContentValues values = new ContentValues();
                // The name is written to the item_name column, while the cached map keeps it under
                // measure_name.
                values.put("item_name", measureName);
                values.put("measure_data", length);
                values.put("gradient", gradient);
                values.put("description", description);

                Trace.i("before dbOpenHelp.getDb");
                SQLiteDatabase db = dbOpenHelp.getDB();
                Trace.i("db=====" + db.toString());
                Trace.i("line_id=====" + line_id);
                Trace.i("ids=====" + sketch_id);
                // String.valueOf turns a missing id into the text "null"
                String[] whereArgs = new String[]{String.valueOf(line_id), String.valueOf(sketch_id)};
                // Rows are matched by line id and sketch id, not by the row id. If two rows share
                // line_id 3 in sketch 1, both receive these values, but only the tapped row's
                // cached map is refreshed below.
                db.update("sketchDataInfoTable", values, "line_id=? and sketch_id=?", whereArgs);

                ContentValues cUpdate = new ContentValues();
                // The length in lineInfoTable gets the same text the user typed for measure_data,
                // and it uses the same match on line and sketch id.
                cUpdate.put("length",length);
                db.update("lineInfoTable", cUpdate, "line_id=? and sketch_id=?", whereArgs);

                Trace.i("after dbopenhelp.getdb");

                // The map taken from the adapter is changed in place and written back at the same
                // position. The list shows the new values without querying the database again. The
                // row id itself does not change.
                data.put("id", String.valueOf(rowId));
                data.put("sketch_id", String.valueOf(sketch_id));
                data.put("measure_name", String.valueOf(measureName));
                data.put("description", String.valueOf(description));
                data.put("measure_data", String.valueOf(length));
                data.put("inlince", String.valueOf(gradient));
                data.put("line_id", line_id);
                dataListAdapter.updateDataListIndex(data, position);
                dataListAdapter.notifyDataSetChanged();
                dialog.dismiss();
                // Setting this flag is what later makes the back control send its refresh
                // broadcast.
                mInfoChange = true;
            }
        });
        dialog.show();
    }
}
