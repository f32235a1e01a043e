/*
 * Copies bundled asset files into a LandaRex60 folder on external storage, then lists drawing and
 * image files found there and in a second download folder; tapping a row starts AppActivity with
 * that file's path. The scan runs on a background thread and posts each found file to a handler
 * that adds it to the adapter. After the scan, a second handler dismisses the progress dialog and
 * refreshes the list. Both handlers are built with the no-argument Handler constructor inside the
 * adapter, which is created in onCreate, so they run on the main thread's looper.
 */
package com.LandaRex.McRoomGG;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Metrica.Plan.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.cpp.AppActivity;

public class Main extends ListActivity {
	
	private DWGFileAdapter mListAdapter;
	
	private Application mApp;
	
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		// Each asset is copied only when its target is absent, so files already in LandaRex60 are
		// kept; the copies are made before rebuild scans that folder, so they appear in the list.
		copyAssetsFileToSdcard("hztxt.shx");
		copyAssetsFileToSdcard("txt.shx");
		copyAssetsFileToSdcard("mxcode.bin");
		copyAssetsFileToSdcard("mxtest.dwg");
		copyAssetsFileToSdcard("tree.dwg");
		copyAssetsFileToSdcard("mxcad.png");
		copyAssetsFileToSdcard("background.png");
		copyAssetsFileToSdcard("button.png");
		copyAssetsFileToSdcard("tag.png");
		copyAssetsFileToSdcard("test.dxf");
		copyAssetsFileToSdcard("empty.dwg");
		copyAssetsFileToSdcard("mxcad.jpg");

		setContentView(R.layout.main);
		mApp = (Application) getApplicationContext();
		mListAdapter = new DWGFileAdapter(this);
		getListView().setAdapter(mListAdapter);
		mListAdapter.rebuild(this);

	}

	private class DWGFile {

		private String mPath;
		private String mFile;
		private long   mSize;

		public DWGFile(String Path,String Name,long Size) {
			mPath = Path;
			mFile = Name;
			mSize = Size;
		}

		/**
		 * Sizes are truncated by integer division, and the thresholds use a strict greater-than.
		 * For example, 1,572,864 bytes shows "1Mb", exactly 1,048,576 bytes shows "1024kb", and
		 * files under 1024 bytes show "0kb". convertView is ignored, so a fresh row is inflated
		 * for every call.
		 */
		public View getView(int pos,View convertView,ViewGroup Parent) {
			LayoutInflater Inflater = (LayoutInflater) mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View Row = Inflater.inflate(R.layout.listrow,Parent,false);
			TextView FileName = Row.findViewById(R.id.filename);
			FileName.setText(mFile);
			TextView Size = Row.findViewById(R.id.size);
			long sz = mSize;
			String Suffix = "kb";
			if (mSize>1024L*1024L*1024L) {
				Suffix = "Gb";
				sz /= 1024L*1024L*1024L;
			}
			else if (mSize>1024L*1024L) {
				Suffix = "Mb";
				sz /= 1024L*1024L;
			} 
			else {
				sz /= 1024L;
			}
			Size.setText(sz+Suffix);
			// Each row gets its own listener that holds the full path, so a click opens the file
			// shown in that row.
			DWGFileOpen OpenDWG = new DWGFileOpen(mPath);
			Row.setOnClickListener(OpenDWG);
			return Row;
		}

		private class DWGFileOpen implements View.OnClickListener {
			private String mPath;
			public DWGFileOpen(String Path) {
				mPath = Path;
			}
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Main.this.getApplicationContext(),AppActivity.class);
				intent.putExtra("file",mPath);	
				startActivityForResult(intent,0);
			}

		}

	}

	@SuppressLint("HandlerLeak")
	public class DWGFileAdapter extends ArrayAdapter<DWGFile> {

		public DWGFileAdapter(Context context) {
			super(context,R.layout.listrow);
		}

		ProgressDialog mPd;

		private Handler mPdHandler = new Handler() {
			public void handleMessage(Message Msg) {
				// Both handlers share the main looper's queue, and the scan thread sends this
				// message after all of its add messages. Every add is therefore handled before the
				// dialog closes.
				mPd.dismiss();
				notifyDataSetChanged();
			}
		};

		private Handler mDataHandler = new Handler() {
			public void handleMessage(Message Msg) {
				DWGFile dwgFile = (DWGFile) Msg.obj;
				add(dwgFile);
			}
		};

		/**
		 * Recurses into every subdirectory. The suffix test is case-sensitive, so a name like
		 * "A.DWG" is skipped, and the copied .png and .shx assets never appear. listFiles returns
		 * null for an unreadable folder, which is then skipped.
		 */
		private void _readDir(File F) {
			File[] Files = F.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return (pathname.getName().endsWith(".dwg") || pathname.getName().endsWith(".dxf") || pathname.getName().endsWith(".mwg") || pathname.getName().endsWith(".dwf") || pathname.getName().endsWith(".jpg") || pathname.isDirectory());
				}
			});
			if (Files!=null) {
				for (int i=0;i<Files.length;i++) {
					if (Files[i].isDirectory())
						_readDir(Files[i]);
					else
						mDataHandler.sendMessage(mDataHandler.
								obtainMessage(0,new DWGFile(Files[i].getAbsolutePath(),Files[i].getName(),Files[i].length())));
				}
			}
		}
		/**
		 * The two roots are scanned in order, and one that does not exist adds nothing.
		 */
		private void _rebuildSync() {
			String Path = Environment.getExternalStorageDirectory().getPath();
			Path+="/LandaRex60";
			File F = new File(Path);
			if (F.isDirectory())
				_readDir(F);
            Path = Environment.getExternalStorageDirectory().getPath();
            Path+="/tencent/QQfile_recv";
            F = new File(Path);
            if (F.isDirectory())
                _readDir(F);
		}

		public void rebuild(Context context) {
			clear();
			// The dialog is indeterminate and cannot be cancelled, so it stays up until the scan
			// thread's final message arrives.
			mPd = ProgressDialog.show(context,"Please wait","Finding files...",true,false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					_rebuildSync();
					mPdHandler.sendEmptyMessage(0);	
				}
			}).start();
		}

		/**
		 * Any exception while building a row yields null instead of a view.
		 */
		public View getView(int pos,View convertView,ViewGroup Parent) {
			try {
				DWGFile Item = getItem(pos);
				return Item.getView(pos,convertView,Parent);
			} 
			catch(Exception e) {
			}
			return null;
		}

	}

	/**
	 * mkdir creates only the last folder level. The whole asset is read with a single read sized
	 * by available(). The path is returned whether or not the copy succeeded.
	 */
	public String copyAssetsFileToSdcard(String assetsFilename) {
		String path = Environment.getExternalStorageDirectory()+"/LandaRex60";

		File f = new File(path);
		if(!f.exists()){
			f.mkdir();
		}
	    

		String fullPath = path + "/" + assetsFilename;
		File fullPathFile = new File(fullPath);
		if (fullPathFile.exists())
		{
			return fullPath;
		}

		InputStream is;
		try {
			is = getResources().getAssets().open(assetsFilename);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			OutputStream fos = new FileOutputStream(fullPath);
			fos.write(buffer);
			fos.flush();
			fos.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A partly written file would pass the exists check above on every later call.
			fullPathFile.delete();
		}
		return fullPath;
	}
}
