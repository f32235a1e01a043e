/*
 * Shows the four-entry main menu and routes each tap to a screen, using the cocos2d-x AppActivity
 * for one of them. Every entry except services first asks for external storage read and write
 * permission through RxPermissions, and opens its screen only once both are granted. onStart
 * creates the icon and picture folders under Constant.SDCARD, and an OK result from a child screen
 * empties them and closes the menu. onDestroy clears the Bluetooth state held by SketchXmlTools
 * and by the application object.
 */
package com.Bralatro.iMeter.sketch3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.ServerNetTools;
import com.Bralatro.iMeter.sketch3.util.SketchXmlTools;
import com.Bralatro.iMeter.sketch3.util.Trace;
import com.PF5BleApplication;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;

import org.cocos2dx.cpp.AppActivity;

public class ActivityStart extends FragmentActivity implements View.OnClickListener {

	/**
	 * Rows are stored in the order cad, shijing, excel, services, and the index only matters for
	 * the wiring in onCreate.
	 */
	private RelativeLayout[] mainMenuViews;
	/**
	 * Created in onCreate and needed in onDestroy, so onDestroy relies on onCreate having run.
	 */
	private SketchXmlTools tools;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Trace.i("ActivityStart onCreate!");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu2);
		// 强制竖屏显示
		ActivityStart.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The size 4 matches the four ids looked up below, so a new menu entry needs a larger
		// array and its own listener line.
		mainMenuViews = new RelativeLayout[4];
		mainMenuViews[0] = this.findViewById(R.id.md_cad);
		mainMenuViews[1] = this.findViewById(R.id.md_shijing);
		mainMenuViews[2] = this.findViewById(R.id.md_excel);
		
		mainMenuViews[3] = this.findViewById(R.id.md_services);
		// 设置监听器
		mainMenuViews[0].setOnClickListener(this);
		mainMenuViews[1].setOnClickListener(this);
		mainMenuViews[2].setOnClickListener(this);
		mainMenuViews[3].setOnClickListener(this);

		tools = new SketchXmlTools(this);
		Trace.i("ActivityStart onCreate End!");
	}


	@Override
	public void onStart() {
		Trace.i("ActivityStart onStart!");
		super.onStart();
		// The folders are made only when checkSDCard passes, and the exists checks make this a
		// no-op on later onStart calls; mkdirs also creates missing parent folders.
		if (ServerNetTools.checkSDCard()) {

			File dir1 = new File(Constant.SDCARD + "icon");
			if (!dir1.exists()) {
				dir1.mkdirs();
			}
			File dir2 = new File(Constant.SDCARD + "picture");
			if (!dir2.exists()) {
				dir2.mkdirs();
			}
		}

	}
	
	@Override
	public void onDestroy() {
		Trace.i("ActivityStart onDestroy!");
		super.onDestroy();
		// Both the tools flag and the application-wide connected flag are reset, so the next
		// launch starts disconnected.
		tools.set_bluetooth_status(false);
		((PF5BleApplication) getApplication()).setConnected(false);
	}

	@SuppressLint("CheckResult")
	@Override
	public void onClick(final View v) {
		// The services entry skips the storage request; for the others RxPermissions emits true
		// only when both permissions are granted, asking the user only for those not yet held.
		if (v.getId() != R.id.md_services) {
			RxPermissions rxPermission = new RxPermissions(this);
			rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE)
					.subscribe(new Consumer<Boolean>() {
						@Override
						public void accept(Boolean granted) {
							if (granted) {
								launch(v);

							} else {
								// A denial shows a toast and does not navigate, and a later tap
								// asks again.
								Toast.makeText(ActivityStart.this, R.string.permission_write_external_storage, Toast.LENGTH_SHORT).show();

							}
						}
					});
		}
		else {
			launch(v);
		}

	}

	private void launch(final View v) {
		Intent intent;
		// An unknown id falls through to default and opens nothing.
		switch (v.getId()) {
			case R.id.md_cad:
				intent = new Intent(ActivityStart.this, AppActivity.class);
				startActivity(intent);

				break;
			case R.id.md_shijing:
				intent = new Intent(ActivityStart.this, SketchGridViewActivity1.class);
				Bundle data = new Bundle();
				// The shijing entry is the only one that passes an extra, isBmpSketch set to true.
				data.putBoolean("isBmpSketch", true);
				intent.putExtras(data);
				startActivity(intent);
				break;
			case R.id.md_services:
				intent = new Intent(ActivityStart.this, ServiceMainActivity.class);
				startActivity(intent);

				break;
			case R.id.md_excel:
				intent = new Intent(ActivityStart.this, ExcelModelListActivity.class);
				startActivity(intent);
				break;
			default:
				break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any child result of RESULT_OK triggers the cleanup and
		// the finish, while other codes leave files and the menu in place.
		if (resultCode == RESULT_OK) {
			if (ServerNetTools.checkSDCard()) { // 删除 icon 和 picture 目录中的文件

				File file = new File(Constant.SDCARD + "icon");
				if (file.exists() && file.isDirectory()) {
					String[] tempList = file.list();
					for (String temp : tempList) {
						// list() returns bare names, so each is rebuilt with the folder prefix;
						// File.delete removes only files and empty folders and reports failure by
						// returning false.
						new File(Constant.SDCARD + "icon/" + temp).delete();
					}
				}

				File file2 = new File(Constant.SDCARD + "picture");
				if (file2.exists() && file2.isDirectory()) {
					String[] tempList = file2.list();
					for (String temp : tempList) {
						new File(Constant.SDCARD + "picture/" + temp).delete();
					}
				}

			}
			finish();
		}
	}

	/**
	 * Shows the service-exception alert, and its OK button dismisses the dialog and closes the
	 * menu.
	 */
	protected void confirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Trace.i("in confirm");
		builder.setMessage(getString(R.string.service_exception));
		builder.setTitle(getString(R.string.tips));
		builder.setPositiveButton(getString(R.string.alert_dialog_ok),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						dialog.dismiss();
						ActivityStart.this.finish();
					}
				});
		builder.create().show();
	}

	
}
