/*
 * Shows the projects stored for one model as a grid and lets the user open, add and delete them.
 * Names and ids are read from excelProjectTable into titleList and projectIdList, which the code
 * keeps index-aligned with the adapter's items. Once the grid is first measured, a background task
 * adds one adapter item per name, with a picture decoded from a file named after it under the
 * excel folder. Taps and newly added projects open ExcelProjectActivity for a result. On return,
 * the lists are reloaded and the selected item's picture is decoded again.
 */
package com.Bralatro.iMeter.sketch3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.adapter.ExcelListAdapter;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.SingleSketchView;
import com.Bralatro.iMeter.sketch3.util.Trace;

import java.util.ArrayList;

public class ExcelProjectListActivity extends Activity implements
		View.OnClickListener {

	private GridView gridViewProject;
	private TextView backButton, modelNameView;
	private ImageButton deleteButton, addButton;

	private ArrayList<String> titleList = new ArrayList<String>();
	private ArrayList<String> projectIdList = new ArrayList<String>();

	private DBOpenHelper dbOpenHelp;

	private String model_id;

	public static final int REQUEST_CODE = 1;

	private int mWidth, mHeight;
	/**
	 * Index of the last tapped, long-pressed or newly added item, or -1 when none; deletion resets
	 * it to -1.
	 */
	private int gHighSelectIndex = -1;
	private ExcelListAdapter myAdapter;

	/**
	 * Makes the pre-draw listener start the loading task only once, although onPreDraw fires
	 * before every frame.
	 */
	private boolean gHasMeasure = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_project_list);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The caller must pass extras holding model_id and model_name; with no extras, getExtras
		// returns null and the next line throws.
		Bundle bundle = this.getIntent().getExtras();
		model_id = bundle.getString("model_id");
		String model_name = bundle.getString("model_name");

		gridViewProject = findViewById(R.id.gridViewProject);
		gridViewProject.setSelector(new ColorDrawable(Color.TRANSPARENT));

		backButton = findViewById(R.id.backId);
		modelNameView = findViewById(R.id.sketchNameView);
		deleteButton = findViewById(R.id.refreshs);
		addButton = findViewById(R.id.share);

		addButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		modelNameView.setText(model_name);

		deleteButton.setBackgroundResource(R.drawable.delete_sketch);
		addButton.setBackgroundResource(R.drawable.add_sketch);

		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		addButton.setOnClickListener(this);

		// The lists must be filled here, before the first pre-draw copies titleList into the
		// loading task.
		ListViewDataInit();

		gridViewProject.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						if (gHasMeasure == false) {
							gHasMeasure = true;
							mWidth = gridViewProject.getMeasuredWidth();
							mHeight = gridViewProject.getMeasuredHeight();

							Trace.i("mWidth!!:" + mWidth + "\tmHeight!!:"
									+ mHeight);
							// The task gets a copy, so later changes to titleList on the UI thread
							// do not affect the names it is still reading.
							InflateTask task = new InflateTask(new ArrayList<String>(titleList));
							task.execute();
						}

						// Returning true lets the frame draw; returning false would cancel it.
						return true;
					}
				});

		myAdapter = new ExcelListAdapter(ExcelProjectListActivity.this);
		gridViewProject.setAdapter(myAdapter);

		gridViewProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				gHighSelectIndex = position;
				// The position indexes both lists because the grid items are added in the same
				// order as the list entries.
				String project_id = projectIdList.get(gHighSelectIndex);
				String project_name = titleList.get(gHighSelectIndex);

				Intent intent = new Intent(ExcelProjectListActivity.this,
						ExcelProjectActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("project_id", project_id);
				bundle.putString("project_name", project_name);
				bundle.putString("model_id", model_id);
				intent.putExtras(bundle);

				startActivityForResult(intent, REQUEST_CODE);
			}
		});

		gridViewProject
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						gHighSelectIndex = position;
						// The adapter's selection flags toggled here are what the delete button
						// later reads; returning true consumes the press so no click follows.
						myAdapter.checkChangeState(position);
						return true;
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code triggers a reload, because the project screen may have changed the
		// table.
		if (requestCode == REQUEST_CODE) {
			ListViewDataInit();// 重新初始化列表数据
			// The item's picture is decoded again from the file named by its title, so that file's
			// current contents are shown.
			if (gHighSelectIndex != -1 && titleList.size() > 0) {// 之前有选中项
				String filename = Constant.SDCARD + "excel/"
						+ titleList.get(gHighSelectIndex);
				
				SingleSketchView item = (SingleSketchView) myAdapter
						.getItem(gHighSelectIndex);

				if (item != null) {
					Bitmap bitmap = BitmapFactory.decodeFile(filename);
					item.setImage(bitmap);
					
					myAdapter.notifyDataSetChanged();
				}
			} else if (gHighSelectIndex == -1 && titleList.size() > 0) {

				gHighSelectIndex = 0;// 之前无选中项，默认选中第一项
				String filename = Constant.SDCARD + "excel/"
						+ titleList.get(gHighSelectIndex);

				SingleSketchView item = (SingleSketchView) myAdapter
						.getItem(gHighSelectIndex);

				if (item != null) {
					Bitmap bitmap = BitmapFactory.decodeFile(filename);
					item.setImage(bitmap);
				
					myAdapter.notifyDataSetChanged();
				}
			}

		}
	}

	private void ListViewDataInit() {
		dbOpenHelp = new DBOpenHelper(ExcelProjectListActivity.this);

		// The query keeps only this model's rows. Column 1 is the project id and column 2 the
		// project name, matching the order of the insert in addNewProject.
		String sql = "select * from excelProjectTable where model_id='"
				+ model_id + "'";
		Cursor cursor = dbOpenHelp.rawQuery(sql, null);

		titleList.clear();
		projectIdList.clear();

		while (cursor.moveToNext()) {
			titleList.add(cursor.getString(2));
			projectIdList.add(cursor.getString(1));
		}
		cursor.close();
	}

	/**
	 * Walks every row and keeps the last row's column 0 plus one, so the id depends on the row
	 * order returned. For example, rows whose column 0 is 1, 2 and 5, in that order, give
	 * "project6". An empty table gives "project1".
	 */
	private String getProjectId() {

		Integer maxId = 0;
		String sql = "select * from excelProjectTable;";
		Cursor cursor = dbOpenHelp.rawQuery(sql, null);

		if (cursor.getCount() == 0) {
			maxId = 1;
		} else {
			while (cursor.moveToNext()) {
				maxId = cursor.getInt(0);
				maxId++;
			}
		}

		cursor.close();

		return "project" + maxId.toString();
	}

	private void addNewProject(String projectName) {

		String projectID = getProjectId();

		ContentValues values = new ContentValues();
		values.put("project_id", projectID);
		values.put("project_name", projectName);
		values.put("model_id", model_id);

		projectIdList.add(projectID);
		titleList.add(projectName);

		// Points at the new entry so DialogClickOk can read its id and name right after this call.
		gHighSelectIndex = titleList.size() - 1;
		dbOpenHelp.insert("excelProjectTable", null, values);

		// The new project gets an adapter item with no picture yet.
		myAdapter.AddItem(projectName, null);

	}

	// 删除id=position的项目
	public void DeleteOneProject(int position) {
		if (position == -1) {
			return;
		}
		String project_id = projectIdList.get(position);

		String whereClause = "project_id='" + project_id + "'";

		// The project's line rows are removed along with its own row; both deletes use the same
		// project_id clause.
		dbOpenHelp.delete("excelLineTable", whereClause, null);
		dbOpenHelp.delete("excelProjectTable", whereClause, null);

		gHighSelectIndex = -1;

		titleList.remove(position);
		projectIdList.remove(position);

		myAdapter.DeleteItem(position);
		myAdapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backId:
			finish();
			break;

		case R.id.refreshs:
			// Counts the selected flags, then deletes that many times. Each pass rescans from
			// index 0 and deletes the first selected entry, because indexes shift after every
			// removal.
			ArrayList<Boolean> isSelectArray = myAdapter.getSelectItem();
			int deleteProjectCount = 0;
			for (int i = 0; i < isSelectArray.size(); i++) {
				if (isSelectArray.get(i))
					deleteProjectCount++;
			}
			for (int k = 0; k < deleteProjectCount; k++) {
				int arrayLength = isSelectArray.size();
				for (int i = 0; i < arrayLength; i++) {
					if (isSelectArray.get(i)) {
						DeleteOneProject(i);
						break;
					}
				}
			}

			break;

		case R.id.share:

			final EditText editText = new EditText(ExcelProjectListActivity.this);
			editText.setText("");
			new AlertDialog.Builder(ExcelProjectListActivity.this)
					.setTitle(R.string.new_projectname)
					.setView(editText)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogClickOk(editText))
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogClickCancel(editText)).show();

			break;
		default:
			break;
		}

	}

	public class DialogClickOk implements DialogInterface.OnClickListener {

		private EditText editText;

		public DialogClickOk(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			String name = editText.getText().toString();
			// An empty name adds nothing and opens nothing.
			if (!name.isEmpty()) {
				dialog.dismiss();
				addNewProject(name);

				// addNewProject has just set gHighSelectIndex to the last index, so these calls
				// read the project that was just created.
				String project_id = projectIdList.get(gHighSelectIndex);
				String project_name = titleList.get(gHighSelectIndex);

				Intent intent = new Intent(ExcelProjectListActivity.this,
						ExcelProjectActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("project_id", project_id);
				bundle.putString("project_name", project_name);
				bundle.putString("model_id", model_id);
				intent.putExtras(bundle);

				startActivityForResult(intent, REQUEST_CODE);
			}
		}

	}

	public class DialogClickCancel implements DialogInterface.OnClickListener {

		private EditText editText;

		public DialogClickCancel(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Only closes the dialog; the typed text is discarded.
			dialog.dismiss();
		}

	}

	// 更新view数据
	class InflateTask extends AsyncTask<Object, SingleSketchView, Void> {
		/**
		 * Snapshot of project names; each name is also the file name of that project's picture.
		 */
		private ArrayList<String> fileList;

		public InflateTask(ArrayList<String> fileList) {
			this.fileList = fileList;
		}

		@Override
		protected Void doInBackground(Object... params) {
			Trace.i("doInBackground!");
			try {
				Trace.i("file list size:" + fileList.size());
				for (int i = 0; i < fileList.size(); i++) {

					String filename = Constant.SDCARD + "excel/" + fileList.get(i);
					Trace.i("file name:" + filename);
					Bitmap bitmap = BitmapFactory.decodeFile(filename);
					// A name whose file does not decode gets an item without picture, so the grid
					// stays in step with titleList and projectIdList.
					publishProgress(new SingleSketchView(fileList.get(i), bitmap));
				}
			} catch (Exception e) {
				// An exception stops the loop, so names after the failing one get no grid item.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(SingleSketchView... values) {
			// Runs on the UI thread, so the adapter can be changed here even though the items were
			// built in doInBackground.
			addItem(values);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

		}
	}

	/**
	 * Appends each published item and refreshes the grid after every single append.
	 */
	private void addItem(SingleSketchView... items) {
		for (SingleSketchView item : items) {
			myAdapter.AddItem(item);
			myAdapter.notifyDataSetChanged();
		}
	}
}
