/*
 * Shows the models stored in excelModeTable as a list, where each row has a check mark and an edit
 * button, and lets the user open, create, edit or delete models. ListViewDataInit fills
 * index-aligned title and id lists from the database, and the adapter copies the titles and keeps
 * its own list of check marks. A row tap opens the project list, while the edit button and the
 * create dialog open the model editor with REQUEST_CODE. onActivityResult rebuilds the list when
 * the editor returns. A delete removes database rows, then the same index from every list, so the
 * lists must stay aligned.
 */
package com.Bralatro.iMeter.sketch3;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;

import java.util.ArrayList;

public class ExcelModelListActivity  extends ListActivity implements View.OnClickListener {

    private ListView mListView = null;
	private MyListAdapter myAdapter = null;
	private ArrayList<Bitmap> imageList = new ArrayList<Bitmap>();
	private ArrayList<String> titleList = new ArrayList<String>();
	/**
	 * Entry i is the id of the model titled titleList.get(i); both lists are filled and shortened
	 * together.
	 */
	private ArrayList<String> modelIdList = new ArrayList<String>();
	private ArrayList<String> projectIdList = new ArrayList<String>();
	/**
	 * Created in ListViewDataInit, so DeleteOneMode and getNewModelId depend on onCreate having
	 * run it first.
	 */
	DBOpenHelper dbOpenHelp;
	
	int gHighSelectIndex = -1;
	
	/**
	 * Both editor launches use this code, and onActivityResult acts only on results carrying it.
	 */
	public static final int REQUEST_CODE = 1;

    LinearLayout backButton;
    LinearLayout deleteButton;
    TextView modelButton;
    LinearLayout addButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_model_list);
        
        backButton = findViewById(R.id.left_btn_ly);
        modelButton = findViewById(R.id.left_btn) ;
        deleteButton = findViewById(R.id.right_btn_ly);
        addButton = findViewById(R.id.create);

        modelButton.setText(R.string.model_list);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // ListActivity needs a ListView with the id android:list in the layout, and getListView
        // returns that view.
        mListView = getListView(); 
        
        // The lists must be filled before the adapter is built, because its constructor copies the
        // titles and sees no later change to titleList.
        ListViewDataInit();
        myAdapter = new MyListAdapter(this,titleList);
        setListAdapter(myAdapter);

        // 设置点击相应事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the adapter's titles, which match titleList and modelIdList
				// only while all three shrink together.
				String modelId = modelIdList.get(position);
		        String modelName = titleList.get(position);
		        Intent intent = new Intent(ExcelModelListActivity.this,ExcelProjectListActivity.class);
		        Bundle bundle = new Bundle();
		        bundle.putString("model_id", modelId);
		        bundle.putString("model_name", modelName);
		        intent.putExtras(bundle);
		        startActivity(intent); 
			}
		});
     }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An editor that ends without a result hands back no intent, and the list stays as it is.
		if (data == null || data.getExtras() == null)
			return;
		Bundle bundle = data.getExtras();
		String result = bundle.getString("result");

		// A missing "result" extra gives null, and the equals call on the literal then returns
		// false without throwing.
		if (requestCode == REQUEST_CODE && "flash data".equals(result)){
			if (resultCode == RESULT_OK){
				// Téléchargez de nouvelles données et l'adaptateur ne se met à jour que si elle est définie à nouveau
				ListViewDataInit();
		        // A fresh adapter is needed because the old one holds its own copy of the titles;
		        // this also clears every check mark.
		        myAdapter = new MyListAdapter(this,titleList);
		        this.setListAdapter(myAdapter);
		        myAdapter.notifyDataSetChanged();
			}
		}
	}
    
    private void ListViewDataInit(){
    	dbOpenHelp = new  DBOpenHelper(this);
    	// Column 1 is read as the model id and column 2 as the name, so this depends on the
    	// table's column order.
    	String sqlString = "select * from excelModeTable";
    	Cursor cursor = dbOpenHelp.rawQuery(sqlString, null);
    	imageList.clear();
    	titleList.clear();
		modelIdList.clear();
		
        while (cursor.moveToNext())
        {
            imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.model_icon));
        	titleList.add(cursor.getString(2));
        	modelIdList.add(cursor.getString(1));
        }
        cursor.close();
    }
    
    /**
     * Passing -1 does nothing. Otherwise the model's rows go first, then the entry at index leaves
     * every list, so [A,B,C] with index 1 becomes [A,C] in the activity and in the adapter.
     */
    public void DeleteOneMode(int index)
    {
    	if (index==-1)
    		return ;
    	
    	String modelId = modelIdList.get(index);
    	
    	String sqlString = "select * from excelProjectTable where model_id='"+modelId+"'";
    	Cursor cursor = dbOpenHelp.rawQuery(sqlString, null);
    	while (cursor.moveToNext())
        {
        	// Column 1 of excelProjectTable is taken as the project id, and its line rows are
        	// removed first.
        	String projectId=cursor.getString(1);
        	dbOpenHelp.delete("excelLineTable", "project_id='" + projectId + "'", null);
        }
    	cursor.close();
    	
    	dbOpenHelp.delete("excelModeTable", "model_id='" + modelId + "'", null);
    	// Project rows go only after the loop has used their ids; deleting them earlier would
    	// leave their line rows behind.
    	dbOpenHelp.delete("excelProjectTable", "model_id='" + modelId + "'", null);
    	gHighSelectIndex = -1;
    	
    	modelIdList.remove(index);
    	imageList.remove(index);
    	titleList.remove(index);
		myAdapter.RemoveItem(index);
       	myAdapter.notifyDataSetChanged();
    }

    /**
     * Started for a result, so returning from the editor can trigger a reload in onActivityResult.
     */
    public void EditOneMode(int index)
    {
    	String modelId = modelIdList.get(index);
        String modelName = titleList.get(index);
        Intent intent = new Intent(ExcelModelListActivity.this,ExcelModelActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("model_id", modelId);
        bundle.putString("model_name", modelName);
        intent.putExtras(bundle);        
		startActivityForResult(intent,REQUEST_CODE ); 
    }
    
    /**
     * Holds its own copy of the titles and a parallel list of check marks of the same length;
     * addItem and RemoveItem change both together.
     */
    class MyListAdapter extends BaseAdapter {
        ArrayList<String> titles = new ArrayList<String>();
        
        ArrayList<Boolean> checkList = new ArrayList<Boolean>();
        ArrayList<Bitmap> edit = new ArrayList<Bitmap>(); 
        
		private Context mContext;

        public MyListAdapter(Context context,ArrayList<String> list) {
          mContext = context;
          for(int i=0; i < list.size(); i++)
          {
          	titles.add(list.get(i));
            checkList.add(false);
          }
        }
        
		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the ListView ask isEnabled for each position, and
			// BaseAdapter's default answers true.
			return false;
		}

		@Override
		public int getCount() {
			return titles.size();
		}
		@Override
		public Object getItem(int pos) {
			// Returns the position itself, boxed; callers here index the lists by position
			// directly.
			return pos;
		}
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		
		public void addItem(Bitmap bt, String str)
		{
			titles.add(str);
			checkList.add(false);
		}
		public void RemoveItem(int index)
		{
			titles.remove(index);
			checkList.remove(index);
		}
		
		/**
		 * Returns the live list, not a copy, so DlgDelClickOk sees entries vanish as RemoveItem
		 * runs.
		 */
		public ArrayList<Boolean> getSelectItem(){
			return checkList;
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row reuses the views cached in its tag, while a new row is inflated and
			// cached.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.data_model_item, null);
				
				viewHolder = new ViewHolder();
				viewHolder.icon = view.findViewById(R.id.data_model_img);
				viewHolder.title = view.findViewById(R.id.data_model_title);
				viewHolder.check = view.findViewById(R.id.data_model_delete);
				viewHolder.edit = view.findViewById(R.id.data_model_edit);
				
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.title.setText(titles.get(position));
			viewHolder.icon.setBackgroundResource(R.drawable.model_icon);

			viewHolder.check.setTag(position); 
			viewHolder.edit.setTag(position); 
			// A recycled row shows this row's mark, not the one of the row it showed before.
			viewHolder.check.setImageResource(checkList.get(position) ? R.drawable.icon_check : R.drawable.icon_unchecked);
			
	        // A new listener is set on each bind so that the captured position is the row now
	        // shown; a tap flips the mark and the icon without notifying the adapter.
	        viewHolder.check.setOnClickListener(new View.OnClickListener() {  
                public void onClick(View v) {   
                   if(checkList.get(position)) {
                       checkList.set(position, false);
                       viewHolder.check.setImageResource(R.drawable.icon_unchecked);
                   } else {
                       checkList.set(position, true);
                       viewHolder.check.setImageResource(R.drawable.icon_check);
                   }
                }  
            });   
	        
	        viewHolder.edit.setOnClickListener(new View.OnClickListener() {  
                public void onClick(View v) {   
                	// The adapter position equals the activity's list index, so the editor gets
                	// the matching id and name.
                	EditOneMode(position);
                }  
            });
	        
			return view;
		}

		class ViewHolder {
			public ImageView icon;
			public TextView title;
			public ImageView check;
			public ImageView edit;
		}
    }
        
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn_ly:
				this.finish();
				break;
			case R.id.right_btn_ly:
				ArrayList<Boolean> myCheckList = myAdapter.getSelectItem();
				
				int nCountDel=0;
				// The dialog appears only when at least one row is checked; with none, pressing
				// delete does nothing.
				for(int i=0; i<myCheckList.size(); i++)
				{
					if(myCheckList.get(i)) {
						nCountDel++;
			        }
				}
				
				if(nCountDel>0)
				{
					TextView message = new TextView(this);
					message.setText(R.string.comform_delete_model);
					new AlertDialog.Builder(this)
						.setTitle(R.string.prompt)
						.setView(message)
						.setPositiveButton(R.string.alert_dialog_ok, new DlgDelClickOk())
						.setNegativeButton(
								R.string.alert_dialog_cancel,
								new DlgDelClickCancel()).show();
				}
				break;
			case R.id.create:

				EditText editText = new EditText(this);
				editText.setText("");
				new AlertDialog.Builder(this)
						.setTitle(R.string.new_modelname)
						.setView(editText)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DlgNewClickOk(editText))
						.setNegativeButton(R.string.alert_dialog_cancel,
								new DlgNewClickCancel(editText)).show();

				break;
			default:
				break;
		}
	}
  
	public class DlgDelClickOk implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ArrayList<Boolean> myCheckList = myAdapter.getSelectItem();
			
			int nCountDel=0;
			for(int i=0; i<myCheckList.size(); i++)
			{
				if(myCheckList.get(i)) {
					nCountDel++;
		        }
			}
			
			// Each pass deletes the first checked entry still in the list
			for(int i=0; i<nCountDel; i++)
			{
				// Read again on every pass because each DeleteOneMode call shrinks the list. With
				// marks [F,T,T], pass one deletes index 1, leaving [F,T], and pass two deletes
				// index 1 again.
				final int cnt = myCheckList.size();
				for(int j=0; j<cnt; j++)
				{
					if(myCheckList.get(j))
					{
						DeleteOneMode(j);
						break;
					}
				}
			}

			dialog.dismiss();
		}
	}

	public class DlgDelClickCancel implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	public class DlgNewClickOk implements DialogInterface.OnClickListener {
		private EditText editText;

		public DlgNewClickOk(EditText et) {
			this.editText = et;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String newModelName = editText.getText().toString();

			// An empty name adds nothing.
			if (newModelName.isEmpty() == false){
				// The model is stored before the editor opens, so the editor receives the id of an
				// existing row.
				String modelId = addNewModel(newModelName);
				dialog.dismiss();
				
				Intent intent = new Intent(ExcelModelListActivity.this,ExcelModelActivity.class);
		        Bundle bundle = new Bundle();
		        bundle.putString("model_id", modelId);
		        bundle.putString("model_name", newModelName);
		        intent.putExtras(bundle);
		        
		        startActivityForResult(intent,REQUEST_CODE ); 
			}
		}
	}

	public class DlgNewClickCancel implements DialogInterface.OnClickListener {
		private EditText editText;

		public DlgNewClickCancel(EditText et) {
			this.editText = et;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Takes column 0 of the row the cursor visits last and adds one, or uses 1 for an empty table;
	 * a last value of 4 gives "model5".
	 */
	private String getNewModelId() {
		String newModelId = "";
		Integer Id = 0;

		String sqlString = "select * from excelModeTable;";
		Cursor cursor = dbOpenHelp.rawQuery(sqlString, null);
		if (cursor.getCount() == 0) {
			Id = 1;
		}
		else{
			while (cursor.moveToNext()) {
				Id = cursor.getInt(0) + 1;
			}
		}

		newModelId = newModelId + "model";
		newModelId = newModelId.concat(Id.toString());
		cursor.close();
		return newModelId;
	}
	
	public String addNewModel(String newModelName){
		
		ContentValues values = new ContentValues();
		// Computed before the insert, from the rows already stored.
		String newModelId = getNewModelId();
		values.put("model_id", newModelId);
		values.put("model_name", newModelName);

		// Default column names come from seven consecutive string resources
		for (int i = 0; i < 7; i++){
			// With i=0 this stores the text of ColumeView1 under colume1, and with i=6 the
			// resource six ids later under colume7.
			values.put("colume"+(i+1), getString(R.string.ColumeView1 + i));
		}
		
		dbOpenHelp.insert("excelModeTable", null, values);
		return newModelId;
	}
   
}
