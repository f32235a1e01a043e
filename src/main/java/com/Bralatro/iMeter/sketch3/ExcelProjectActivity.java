/*
 * Shows a spreadsheet-like table of measurement lines for one project, loads and saves its cells
 * in a local database, and puts readings received over a Bluetooth LE link into the focused cell.
 * The column titles come from the project's model row in excelModeTable. The number of titles that
 * differ from their default string resources sets columeNumber, which fixes how many EditTexts
 * each row holds. Cell editors are appended to columeList row by row and LineList holds each row's
 * line_id in the same order, so cell (row i, column j) sits at index i*columeNumber+j; loading,
 * saving and PDF export all depend on that layout. Leaving the screen saves the cells, writes a
 * PNG screenshot, then finishes.
 */
package com.Bralatro.iMeter.sketch3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.BleCallbackActivity;
import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.ACSUtility;
import com.Bralatro.iMeter.sketch3.util.BitmapUtil;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.PDFWriterDemo;
import com.Bralatro.iMeter.sketch3.util.Trace;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * 功能描述: 新建Excel
 *
 */
public class ExcelProjectActivity extends BleCallbackActivity {

	/**
	 * line_id of each displayed row, in table order; entry i belongs to the cells at columeList
	 * indexes i*columeNumber up to i*columeNumber+columeNumber-1.
	 */
	private ArrayList<String> LineList = new ArrayList<String>();
	/**
	 * Flat, row-major list of every cell editor; rows are only ever appended, never removed.
	 */
	private ArrayList<EditText> columeList = new ArrayList<EditText>();
	private ArrayList<TextView> titleList = new ArrayList<TextView>();
	//定义列数
	private int columeNumber = 0;
	/**
	 * Upper bound for columeNumber; after setColumeName, columeNumber lies between 1 and this
	 * value.
	 */
	private static final int COLUME_NUMBER = 7;
	
	/**
	 * Latest reading as text; didPackageReceived writes it and updateUiObject(1) reads it on the
	 * UI thread.
	 */
	private String project_id,model_id,project_name,mReceivedData;
	private DBOpenHelper dbOpenHelp;
	private TableLayout tableLayout;
	private TextView backBtn, prjNameView;
	private Button measBtn;
	private ImageView bleBtn,addBtn,shareBtn;
	private static final int REQUEST_ENABLE_BT = 1;
	private static final int REQUEST_SEARCH_DEVICE = 0;
	private static final int RESULT_SUCCESS_CODE = 1;
	private static final int RESULT_FAIL_CODE = -1;
	private BluetoothAdapter adapter;
	private BluetoothManager bluetoothManager;
	@Override
	protected void onResume() {
		super.onResume();
		// Resyncs the link icon and the measure button each time the screen returns, since the
		// link may have changed while it was hidden.
		bleMenuStatus(getPF5BleApplication().isConnected());
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.excel_project2);
        // The extras must be present: getExtras returns null when the intent carries none, and the
        // next line would then throw a NullPointerException.
        Bundle bundle = this.getIntent().getExtras();
        project_id = bundle.getString("project_id");
        project_name = bundle.getString("project_name");
        model_id = bundle.getString("model_id");
        mReceivedData = new String();

        tableLayout = findViewById(R.id.project_table);
        backBtn = findViewById(R.id.backId);
        measBtn = findViewById(R.id.btnMeas);
        bleBtn = findViewById(R.id.blooth);
        addBtn = findViewById(R.id.refreshs);
        shareBtn = findViewById(R.id.share);
        bleBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
        prjNameView = findViewById(R.id.sketchNameView);

        // Must run before initProjectData, because addRow and the cell index arithmetic both use
        // columeNumber.
        setColumeName();
        initProjectData();
        addBtn.setBackgroundResource(R.drawable.add_sketch);
        addBtn.setVisibility(View.VISIBLE);
        prjNameView.setText(project_name);

		// The Bluetooth checks run after the table is built; finishing here exits before any click
		// listener is attached and without saving.
		bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = bluetoothManager.getAdapter();

		if (adapter == null) {
			Toast.makeText(this, "手机不支持蓝牙", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, "手机不支持BLE设备", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProjectData();
                saveShotToFile();
                finish();
            }
        });
        
        bleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchBluetoothDevice();
				
			}
		});

		addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewLine();
                addRow();
            }
        });

		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PdfExportTask().execute();
			}
		});

        measBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a fixed five-character command to the connected device through the
                // application's BLE link.
                getPF5BleApplication().send(String.valueOf((char) 0x64) + String.valueOf((char) 0x74) + String.valueOf((char) 0x0d) + String.valueOf((char) 0x0a) + String.valueOf((char) 0x0));
            }
        });
    }
	@Override
	public void bleMenuStatus(boolean status)
	{
		if(status)
		{
			bleBtn.setImageResource(R.drawable.bluetooth_a);
		}
		else
		{
			bleBtn.setImageResource(R.drawable.bluetooth);
		}
		// Every change of the link comes here, so the measure button follows it too.
		updateUiObject(0);
	}
	/**
	 * statusId 0 enables the measure button only while connected; statusId 1 writes the first
	 * carriage-return-separated part of mReceivedData into each cell that currently has focus, for
	 * example "1.234m" from "1.234m\r".
	 */
	private void updateUiObject(int statusId)
	{
		if(statusId == 0)
		{
			if(getPF5BleApplication().isConnected())
				measBtn.setEnabled(true);
			else
				measBtn.setEnabled(false);
		}
		else if(statusId == 1)
		{
			if(getPF5BleApplication().isConnected())
			{
				for(int i=0;i<columeList.size();i++)
				{
					if(columeList.get(i).hasFocus())
					{
						// A reading with no carriage return is written whole, as the only element
						// of the split result.
						String[] temp = mReceivedData.split("\r");
						columeList.get(i).setText(temp[0]);
					}
				}
			}	
			
		}
	}
	//监听系统返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back key does the same save-and-screenshot as the on-screen back button before
		// finishing.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//返回键做的事写到这里
			saveProjectData();
            saveShotToFile();
        	finish();
		}
        return super.onKeyDown(keyCode, event);
	}
	
	
    /**
     * Rebuilds the table from excelLineTable: one table row per database row, in cursor order,
     * with LineList filled in step so the two stay aligned. A project with no rows gets a first
     * line created and shown.
     */
    private void initProjectData() {
        dbOpenHelp = new DBOpenHelper(this);

    	LineList.clear();
    	columeList.clear();
        String sql = "select * from excelLineTable where project_id=?";
        Cursor cur = dbOpenHelp.rawQuery(sql, new String[]{project_id});
		if(cur.getCount()>0){
	        int i = 0;
	        while (cur.moveToNext()) {
	        	addRow();
	        	LineList.add(cur.getString(1));
	        	for(int j=0;j<columeNumber;j++)
	        	{
	            	// i counts rows already built, so i*columeNumber+j addresses this row's cells;
	            	// values come from result column 3+j onward.
	            	columeList.get(i * columeNumber + j).setText(cur.getString(3+j));
	        	}
	        	i++;
	        }
		}else{
			createNewLine();
			addRow();
		} 
		cur.close();
    }
    
    /**
     * Inserts a new line record for the project and appends its name to LineList without creating
     * any views, so callers follow it with addRow. The name is "line" plus one more than the first
     * column of the last row returned, e.g. a last value of 5 gives "line6"; with no rows it is
     * "line1".
     */
    private void createNewLine()
    {
    	dbOpenHelp = new DBOpenHelper(this);
    	String name;
        String sql = "select * from excelLineTable where project_id=?";
    	Cursor cur = dbOpenHelp.rawQuery(sql, new String[]{project_id});

    	if(cur.getCount() == 0)
    	{
    		name = "line"+"1";
    	}
    	else
    	{
    		cur.moveToLast();
    		Integer id = cur.getInt(0);
    		id++;
    		name = "line"+id.toString();
    	}
    	cur.close();

    	LineList.add(name);
    	
    	ContentValues values = new ContentValues();
    	values.put("line_id", name);
    	values.put("project_id", project_id);
    	// Only line_id and project_id are stored here; the cell columns are filled later by
    	// saveProjectData.
    	dbOpenHelp.insert("excelLineTable", null, values);
    }
    
    /**
     * Writes every row's cell texts back to its record, matched by line_id and project_id. With 4
     * columns, row 2 uses cells 8 to 11.
     */
    private void saveProjectData()
    {
        dbOpenHelp = new DBOpenHelper(this);
        // One ContentValues is reused; each pass overwrites the same keys colume1..columeN before
        // the update, so no value carries over from a previous row.
        ContentValues values = new ContentValues();
        int length =LineList.size();
        for(int i=0;i<length;i++)
        {
        	for(int j=0;j<columeNumber;j++)
        	{
            	values.put("colume"+(j+1), columeList.get(i* columeNumber + j).getText().toString());
        	}

        	dbOpenHelp.update("excelLineTable", values, "line_id=? and project_id=?", new String[]{LineList.get(i), project_id});
        }
    }
    
    /**
     * Reads the model's column titles, works out columeNumber from them, and hides the unused
     * title views. View ids and default string ids are reached by adding i to the first id.
     */
    private void setColumeName()
    {
    	for(int i=0;i<COLUME_NUMBER;i++)
    	{
    		TextView textView = findViewById(R.id.ColumeView1+i); 
    		titleList.add(textView);
    	}
    	
        dbOpenHelp = new DBOpenHelper(this);
        String sql = "select * from excelModeTable where model_id=?";
        Cursor cur = dbOpenHelp.rawQuery(sql, new String[]{model_id});
        // With several matching rows, the titles of the last row are the ones left on screen.
        while (cur.moveToNext()) {
        	for(int i=0;i<COLUME_NUMBER;i++)
        	{
        		titleList.get(i).setText(cur.getString(3+i));
        	}
        }

    	for(int i=0;i<COLUME_NUMBER;i++)
    	{
    		// A title counts as used when its text differs from the default string at the same
    		// position.
    		if(!titleList.get(i).getText().equals(getString(R.string.ColumeView1+i)))
    		{
    			columeNumber++;
    		}
    	}
    	
    	// A model whose titles were all left at their defaults shows all seven columns.
    	if(columeNumber ==0 )
    		columeNumber  = COLUME_NUMBER;
    	
    	// Hides and drops titles from the end so that titleList has columeNumber entries. With
    	// columeNumber 4, the last three views disappear, whichever titles were the changed ones.
    	for(int i=0;i<COLUME_NUMBER-columeNumber;i++)
    	{
    		titleList.get(titleList.size()-1).setVisibility(View.GONE);
    		titleList.remove(titleList.size()-1);//从后面开始移除
    	}
    	
        cur.close();
    }

    /**
     * Variant of addRow that wraps each borderless cell in an inflated layout; it registers cells
     * in columeList the same way.
     */
    private void addRow2()
    {
    	TableRow tableRow = new TableRow(this);
    	for(int i=0;i<columeNumber;i++)
    	{
    		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
    		ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.edit_model_linelay, null);

        	EditText edit = new EditText(this);;
        	edit.setText("");
        	edit.setTextSize(10);
            edit.setBackground(null);
            columeList.add(edit);
            viewGroup.addView(edit);
			tableRow.addView(viewGroup);
    	}
		tableLayout.addView(tableRow);
    }

    /**
     * Appends one row of columeNumber bordered EditTexts to the table and to the end of
     * columeList. Every row is given the same view id 1.
     */
    private void addRow()
    {
    	
    	TableRow tableRow = new TableRow(this);
        tableRow.setId(1);
    	for(int i=0;i<columeNumber;i++)
    	{
    		EditText edit = new EditText(this);;
        	edit.setText("");
        	edit.setTextSize(10);
            edit.setBackgroundResource(R.drawable.table_frame2);
            columeList.add(edit);
			tableRow.addView(edit);
    	}

		tableLayout.addView(tableRow, new TableLayout.LayoutParams(
			TableLayout.LayoutParams.FILL_PARENT,
			TableLayout.LayoutParams.FILL_PARENT));
    }

	/**
	 * BLE packets from the base activity are passed on to userCallback, which parses them.
	 */
	@Override
	public void handleData(byte[] pkg) {
		if (userCallback != null)
			userCallback.didPackageReceived(null, pkg);
	}

	@Override
	public void didOpenPort() {
		if (userCallback != null)
			userCallback.didOpenPort(null, false);
	}
	/**
	 * Receives the link events; only the open, close and packet handlers do any work.
	 */
	private ACSUtility.IACSUtilityCallback userCallback = new ACSUtility.IACSUtilityCallback() {

		@Override
		public void utilReadyForUse() {
			
		}

		@Override
		public void didFoundPort(ACSUtility.blePort port) {

		}

		@Override
		public void didFinishedEnumPorts() {

		}

		@Override
		public void didOpenPort(ACSUtility.blePort port, Boolean status) {
			Toast.makeText(ExcelProjectActivity.this,getString(R.string.connetive)+getPF5BleApplication().getDeviceName(), Toast.LENGTH_SHORT).show();
			 // The button update touches views, so it is posted to the UI thread.
			 runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUiObject(0);
				}
			});  
		}

		@Override
		public void didClosePort(ACSUtility.blePort port) {
			 updateUiObject(0);
		}

		@Override
		public void didPackageReceived(ACSUtility.blePort port, byte[] pkg) {
			int integer, highByte = 0;
			Float floatValue = 0.0f;
			
			// For devices whose name lacks "D8", the packet bytes are taken as text. Otherwise the
			// first four bytes are read as binary data.
			if(!getPF5BleApplication().getDeviceName().contains("D8"))
			{
				mReceivedData = new String(pkg);			
			}
			else
			{
				if((pkg[0]==0x65)&&(pkg[1]==0x72))//er
				{
					mReceivedData="error";
					// Error code is bytes 2 and 3, high byte first: 0x01, 0x04 gives 260 and the
					// text "error260".
					integer = (pkg[2] << 8) & 0xff00;

					integer += (pkg[3] & 0xff);
					mReceivedData+=String.valueOf(integer);
				}
				else
				{
					// Bytes 0 to 3 form a signed big-endian 32-bit value, shown as that value
					// divided by 1000 with "m" appended: 00 00 04 D2 gives 1234, then "1.234m".
					integer = (pkg[1] << 16) & 0xff0000;
					integer += (pkg[2] << 8) & 0xff00;
					integer += (pkg[3] & 0xff);
					highByte = (pkg[0] << 24) & 0xffffff00;
					integer +=highByte;
					floatValue = integer/1000.0f;
					mReceivedData=String.valueOf(floatValue);
					mReceivedData+="m";
				}
			}

			Trace.i("接收数据为++++++++++++++++++"+mReceivedData);
			// The cell is written on the UI thread, because this callback may arrive on another
			// thread.
			runOnUiThread(new Runnable() {
				public void run() {
					updateUiObject(1);
				}
			});
		}

		@Override
		public void heartbeatDebug() {
			
		}

		@Override
		public void didPackageSended(boolean status) {
			
		}
	};

	/**
	 * When connected, this only clears the connected flag. Otherwise it asks for coarse location
	 * through RxPermissions and opens the scan window once that is granted.
	 */
	@SuppressLint("CheckResult")
	private void switchBluetoothDevice()
	{
		if (getPF5BleApplication().isConnected())
		{
			Trace.i("click close blue tooth");
			getPF5BleApplication().setConnected(false);
		}
		else
		{
			RxPermissions rxPermissions = new RxPermissions(this);
			rxPermissions
					.request(Manifest.permission.ACCESS_COARSE_LOCATION)
					.subscribe(new Consumer<Boolean>() {
						@Override
						public void accept(Boolean granted) {
							if (granted) {
								getPF5BleApplication().openScanWindow(ExcelProjectActivity.this);
							} else {
								// Oups permission denied
								Toast.makeText(ExcelProjectActivity.this, R.string.permission_location, Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * Makes sure the excel folder under Constant.SDCARD exists; the file name is the project name
	 * with no extension.
	 */
	public String getSaveImagePath() {

		String path = Constant.SDCARD + "excel/";

		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

		path += project_name;
		return path;
	}

	/**
	 * Writes a screenshot of the activity as a PNG, but only while external storage is mounted. An
	 * existing file is overwritten, and I/O errors are printed and ignored.
	 */
	private void saveShotToFile() {

		Bitmap bitmap = BitmapUtil.myShot(this);

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) { //判断sdcard是否存在
			String path = getSaveImagePath();
			File file = new File(path);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileOutputStream fileOutputStream;
			try {
				fileOutputStream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			      
				fileOutputStream.flush();   
		        fileOutputStream.close(); 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * onPreExecute shows a progress dialog. doInBackground builds the PDF at PDF/<project_id>.pdf
	 * from the visible titles and the flat cell list. onPostExecute closes the dialog and offers
	 * the file through a share chooser.
	 */
	class PdfExportTask extends AsyncTask<Object, Object, Object> {
		private ProgressDialog progressDialog;
		private String url;

		@Override
		protected Object doInBackground(Object[] params) {

			ArrayList<String> titles = new ArrayList<>();
			for (int i = 0; i < titleList.size(); i++) {
				titles.add(titleList.get(i).getText().toString());
			}

			ArrayList<String> values = new ArrayList<>();
			for (int i = 0; i < columeList.size(); i++) {
				values.add(columeList.get(i).getText().toString());
			}

			url = Constant.SDCARD + "PDF/" + project_id + ".pdf";
			File file = new File(url);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			new PDFWriterDemo(ExcelProjectActivity.this, url, project_name, titles, values);
			return null;
		}

		@Override
		public void onPostExecute(Object result) {
			progressDialog.cancel();

			Toast.makeText(ExcelProjectActivity.this, getString(R.string.create_pdf_success)+url, Toast.LENGTH_SHORT).show();

			Intent intentShareFile = new Intent(Intent.ACTION_SEND);

			intentShareFile.setType("application/pdf");

			File file = new File(url);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intentShareFile.putExtra(Intent.EXTRA_STREAM,
						FileProvider.getUriForFile(ExcelProjectActivity.this,
								Constant.FILE_PROVIDER_AUTHORITY,
								file));
			} else {
				intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			}

			startActivity(Intent.createChooser(intentShareFile, null));
		}

		@Override
		public void onPreExecute() {
			progressDialog = new ProgressDialog(ExcelProjectActivity.this);
			progressDialog.setMessage(getString(R.string.creating_pdf));
			progressDialog.show();
		}
	}

}
