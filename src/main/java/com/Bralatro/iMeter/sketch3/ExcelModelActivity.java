/*
 * Edits the seven column names of one spreadsheet model stored in excelModeTable, identified by
 * the model_id extra. onCreate reads the model id and name from the intent, fills seven text
 * fields from the stored row and appends three empty rows of seven cells to the table. The back
 * button, the save button and the back key all write the fields back with an update, then finish
 * with RESULT_OK and "flash data". The dialog listeners either insert the fields as a new model
 * under the next free id or finish with "no flash data". dbOpenHelp is only created in
 * InitModeData, which onCreate calls before any save path can run.
 */
package com.Bralatro.iMeter.sketch3;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;

public class ExcelModelActivity extends Activity {
	private TextView backButton;
	private TextView modelNameView;
	private Button saveBtn;
	private TableLayout tableLayout;
	/**
	 * Field i maps to database column colume(i+1), which is position 3+i in a select * row.
	 */
	private EditText columeName[] = new EditText[7];
	/**
	 * Key for every update; addNewModel replaces it with the newly generated id.
	 */
	private String model_id;
	private DBOpenHelper dbOpenHelp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.excel_model);
		 // The launching intent must carry the model_id and model_name extras.
		 Bundle data = this.getIntent().getExtras();
		 model_id = data.getString("model_id");
		 String modelName = data.getString("model_name");
		 saveBtn = findViewById(R.id.save_model);
		 modelNameView = findViewById(R.id.sketchNameView);
		 modelNameView.setText(modelName);
		 tableLayout = findViewById(R.id.model_table);
		 backButton = findViewById(R.id.backId);
			columeName[0] = findViewById(R.id.colume1);
			columeName[1] = findViewById(R.id.colume2);
			columeName[2] = findViewById(R.id.colume3);
			columeName[3] = findViewById(R.id.colume4);
			columeName[4] = findViewById(R.id.colume5);
			columeName[5] = findViewById(R.id.colume6);
			columeName[6] = findViewById(R.id.colume7);
	
		 InitModeData();
		 backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saving happens on every way out, so leaving by back also keeps edits.
				updateModelColume();
			    Intent intent = new Intent();  
		        intent.putExtra("result", "flash data");  
		        ExcelModelActivity.this.setResult(RESULT_OK, intent);  
		        ExcelModelActivity.this.finish();
				
			}
		});
		 
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateModelColume();
				 Intent intent = new Intent();  
			     intent.putExtra("result", "flash data");  
			     ExcelModelActivity.this.setResult(RESULT_OK, intent);  
			     ExcelModelActivity.this.finish();
			}
		});

		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key saves and finishes, then still passes the event on to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			updateModelColume();
			Intent intent = new Intent();  
			intent.putExtra("result", "flash data");  
			ExcelModelActivity.this.setResult(RESULT_OK, intent);  
			ExcelModelActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void InitModeData(){
		dbOpenHelp = new DBOpenHelper(this);
		String sql = "select * from excelModeTable where model_id=?";
		Cursor cursor = dbOpenHelp.rawQuery(sql,new String[]{model_id});
		// If several rows share the model_id, later rows overwrite earlier ones field by field.
		while(cursor.moveToNext()){
			for(int i = 0; i < 7; i++){
				// For example, i = 0 reads position 3, the first column name; an empty stored
				// value leaves that field as inflated.
				if(!cursor.getString(3+i).equals("")){
					columeName[i].setText(cursor.getString(3+i));
				}
			}
		}
		cursor.close();
		// Three placeholder rows of seven cells are drawn under the name fields; they hold no
		// data.
		for(int j = 0; j < 3;j++){
			addRow();
		}

	}
	

	private  void addRow(){  
		TableRow row = new TableRow(this);  
        row.setId(1);
        TextView cells[] = new TextView[7];
        for(int i = 0; i < 7; i++){
        	cells[i] = new TextView(this);
        	cells[i].setText("");
        	cells[i].setTextSize(20);
        	cells[i].setPadding(0,20, 0, 20);
        	cells[i].setBackgroundResource(R.drawable.table_frame2);
        	row.addView(cells[i]);
        }

		tableLayout.addView(row,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.FILL_PARENT)); 
	}
	
	/**
	 * With no rows the id is "model1"; otherwise it is the first column of the last row returned
	 * plus one, so a last value of 4 gives "model5".
	 */
	private String getNewModelId(){
		Integer newId = 0;
		Cursor cursor = dbOpenHelp.rawQuery("select * from excelModeTable;",null);
		if(cursor.getCount() == 0){
			newId = 1;
		}else{
			while(cursor.moveToNext()){
				newId = cursor.getInt(0)+1;
			}
		}
		cursor.close();
		return "model"+newId.toString();
	}
	
	public void updateModelColume(){
		ContentValues values = new ContentValues(); 	
		// Keys are built from i+1, so field 0 writes colume1 and field 6 writes colume7.
		for(int i = 0; i < columeName.length; i++){
			values.put("colume"+(i+1), columeName[i].getText().toString());
		}
		// Every row whose model_id matches gets the same seven values, then the save toast is
		// shown.
		dbOpenHelp.update("excelModeTable", values, "model_id=?", new String[]{model_id});
		Toast.makeText(this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
	}
	
	public void addNewModel(String modelName){
		ContentValues values = new ContentValues(); 
		// model_id is replaced before the insert, so later calls to updateModelColume save to the
		// new row.
		model_id = getNewModelId();
		values.put("model_id",model_id);
		values.put("model_name", modelName);
		for(int i = 0; i < columeName.length; i++){
			values.put("colume"+(i+1), columeName[i].getText().toString());
		}
		dbOpenHelp.insert("excelModeTable", null, values);
	}
	
	
	/**
	 * Finishes with "no flash data" in place of "flash data" and writes nothing.
	 */
	public class DialogClickCancel implements DialogInterface.OnClickListener{
		
		private EditText editText;

		public DialogClickCancel(EditText editText) {
			super();
			this.editText = editText;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Intent intent = new Intent();  
	        intent.putExtra("result", "no flash data");  
	        ExcelModelActivity.this.setResult(RESULT_OK, intent);  
	        ExcelModelActivity.this.finish();
			
		}
		
	}
	
	public class DialogClickOk  implements DialogInterface.OnClickListener{
		
		private EditText editText;

		public DialogClickOk(EditText editText) {
			super();
			this.editText = editText;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String text = editText.getText().toString();
			// Empty input skips the rename, the insert and the explicit dismiss.
			if(!text.isEmpty()){
				// The title view is looked up again by id rather than through the modelNameView
				// field.
				TextView modelNameView = findViewById(R.id.sketchNameView);
				modelNameView.setText(text);
				addNewModel(text);
				dialog.dismiss();
			}
		}
		
	}
}
