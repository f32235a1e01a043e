/*
 * Shows saved sketch scenes in a grid whose first cell creates a new scene, so a tap at position p
 * opens scene p - 1. Mc_AsyncTask, given the database helper, is started to read the scenes, and
 * onPostExecute routes each background result by type and ID: a list fills the adapter, ID 10
 * refreshes it, and other results become a new scene's image path. CreateNewSketch names a new
 * scene and gets a picture from camera or gallery; onActivityResult hands it to Mc_AsyncTask1 to
 * copy under a random name. Opened scenes go to MeasureActivity1 and return with a possibly
 * changed name; marked scenes go to Mc_AsyncTask4 for removal.
 */
package com.Bralatro.iMeter.sketch3;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MelbeVik.Mc_AsyncTask;
import com.MelbeVik.Mc_AsyncTask1;
import com.MelbeVik.Mc_AsyncTask4;
import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.adapter.SketchViewAdapter1;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bigkoo.alertview.AlertViewCustom;
import com.bigkoo.alertview.OnItemClickListener1;
import com.luo.loAndroid.drawingboard.Mc_Scene;
import com.luo.loAndroid.utils.RandomUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 草图列表界面
 */
public class SketchGridViewActivity1 extends FragmentActivity implements View.OnClickListener {
    public static final int temp = 0;
    /**
     * Scenes in grid order after the leading create cell; null until the list result arrives.
     */
    private List<Mc_Scene> mcs;
    private GridView gridViewSketch;
    LinearLayout backButton;
    LinearLayout deleteButton;
    TextView sketchButton;
    ImageView deleteIcon;
    public DBOpenHelper dbOpenHelp;
    private static final int REQUEST_SELECT_PHOTO = 3;
    private static final int REQUEST_SELECT_CAMERA = 4;
    private static final int REQUEST_PATH_CHANGE = 1;//确认返回的指令
    /**
     * Random ten-character name for the next background image, set in CreateNewSketch and used by
     * getBackGroundPath.
     */
    private String endIDNUM;
    /**
     * Content URI from FileProvider on Android 7 and later, a file URI before that.
     */
    Uri photoUri;
    SketchViewAdapter1 myAdapter;
    /**
     * Index in mcs of the scene opened last, or -1 for none; the result from MeasureActivity1 is
     * applied only to that entry.
     */
    public int gHighSelectIndex = -1;
    /**
     * Name typed in the create dialog, capped at 20 characters; the new scene takes it once its
     * image is ready.
     */
    private String s_name;
    /**
     * Copied from the starting intent and forwarded to MeasureActivity1 unchanged.
     */
    private boolean isBmpSketch = true;
    public int mWidth, mHeight;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Measured grid size plus 30dp, refreshed on each focus change because measurements are
        // zero before layout; on a 2.0-density screen 30dp is 60px, so a 1000px-wide grid gives
        // mWidth 1060.
        int dx=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        mWidth = gridViewSketch.getMeasuredWidth()+dx;
        mHeight = gridViewSketch.getMeasuredHeight()+dx;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sketch_grid1);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //获取传值
        Bundle bundle = getIntent().getExtras();
        // The starting intent must carry extras; a missing isBmpSketch key reads as false.
        isBmpSketch = bundle.getBoolean("isBmpSketch");

        backButton = findViewById(R.id.left_btn_ly);
        sketchButton = findViewById(R.id.left_btn);
        deleteButton = findViewById(R.id.right_btn_ly);
        deleteIcon = findViewById(R.id.right_btn);
        sketchButton.setText(R.string.camera_list);
//初始化标题栏按键监听
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);


        gridViewSketch = findViewById(R.id.gridViewSketch);
        gridViewSketch.setSelector(new ColorDrawable(Color.TRANSPARENT));
//初始化草图数据库
        dbOpenHelp = new DBOpenHelper(this);
//网格点击事件
        gridViewSketch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    CreateNewSketch();
                } else {
                    EntryOneSketch(position - 1);
                }
            }
        });
//异步》读取草图文件信息  Mc_AsyncTask
        new Mc_AsyncTask(this, dbOpenHelp).execute();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 异步获取到的数据给草图列表
     */
    @SuppressWarnings("unchecked")
    public <T> void onPostExecute(T result, int ID) {
        // The check uses the simple class name, so only exactly ArrayList matches, not other List
        // types. A null result falls through to the checks below.
        if (result != null && result.getClass().getSimpleName().equals("ArrayList")) {
            mcs = (ArrayList<Mc_Scene>) result;
            myAdapter = new SketchViewAdapter1(this, mcs);
            gridViewSketch.setAdapter(myAdapter);
        } else {
            Mc_Scene ms;
            // Reached for a null or non-list result: ID 10 only refreshes the grid, and a null
            // with an ID under 10, such as 1 or 2 from the copy tasks, ends quietly.
            if (ID == 10) {
                myAdapter.notifyDataSetChanged();
                return;
            } else if (result == null && ID < 10) {
                return;//建立新的草图，操作错误
            } else {//建立新的草图数据
                // Any other result is taken as the new image path; the scene is appended first so
                // its index is mcs.size() - 1, and its ID is the new row id, or -1 when the insert
                // fails, in which case EntryOneSketch shows the scene error instead of opening it.
                ms = Mc_Scene.create_Mc_Scene(-1);
                ms.setS_name(s_name);
                mcs.add(ms);
                // result + "" stores the string form of whatever came back, such as a path or a
                // Uri.
                ms.setS_img_url(result + "");
                ms.setID(SaveSketchInfo(ms));

                gHighSelectIndex = mcs.size() - 1;
                EntryOneSketch(gHighSelectIndex);
            }
        }

    }


    /**
     * Inserts the scene's values into mcScenceTable and returns the row id as an int; a row id of
     * 0 or less shows a toast and returns -1.
     */
    public int SaveSketchInfo(Mc_Scene mc) {
        long rowid = dbOpenHelp.insert("mcScenceTable", null, mc.getValue());
        if (rowid <= 0) {
            Toast.makeText(this.getBaseContext(), R.string.insert_error, Toast.LENGTH_SHORT).show();
            return -1;
        }
        return (int) rowid;
    }

    /**
     * Refreshes the grid on return, which also shows a name changed in onActivityResult, since
     * Android delivers results before onResume.
     */
    protected void onResume() {
        super.onResume();
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PATH_CHANGE:
                if (Activity.RESULT_OK == resultCode) {
                    // Only the scene opened last is updated, and only when the returned scene has
                    // the same ID; any other result leaves the list unchanged.
                    if (gHighSelectIndex < 0)
                        return;
                    Mc_Scene mcSceneNew = (Mc_Scene) data.getExtras().getSerializable("Mc_Scene");
                    Mc_Scene mcScene = mcs.get(gHighSelectIndex);
                    if (mcSceneNew.getID() != mcScene.getID())
                        return;
                    mcScene.setS_name(mcSceneNew.getS_name());
                }
                break;
            case REQUEST_SELECT_PHOTO:
                if (Activity.RESULT_OK == resultCode) {
                    Uri uri = data.getData();
                    Uri saveUri = Uri.parse(getBackGroundPath().concat(".jpg"));
                    // The copy target is image/<endIDNUM>.jpg under Constant.SDCARD; task ID 1
                    // marks a gallery pick and 2 a camera shot, both under 10 so onPostExecute
                    // ignores a null result.
                    new Mc_AsyncTask1(SketchGridViewActivity1.this, 1).execute(uri, saveUri);//拷贝bmp到指定路径
                }
                break;
            case REQUEST_SELECT_CAMERA:
                if (Activity.RESULT_OK == resultCode) {
                    // photoUri was set before the camera launched, so the result intent is not relied
                    // on for the file.
                    Uri from = photoUri;
                    Uri to = Uri.parse(getBackGroundPath().concat(".jpg"));
                    new Mc_AsyncTask1(SketchGridViewActivity1.this, 2).execute(from, to);//拷贝bmp到指定路径
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn_ly:
                finish();
                break;
            case R.id.right_btn_ly:
                onDelete();
                break;
            default:
                break;
        }
    }

    private void onDelete() {
        boolean delete = false;
        // Nothing is marked while the list is still loading.
        if (mcs == null)
            return;
        // Stops at the first scene marked for deletion; with none marked no dialog appears.
        for (Mc_Scene _scene : mcs) {
            delete = _scene.delete;//当前用户设置了选择
            if (delete)
                break;
        }
        if (delete) {
            new MaterialDialog.Builder(this)
                    .title(R.string.delete_info)
                    .positiveText(R.string.yes)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The whole list goes to Mc_AsyncTask4 along with the database helper,
                            // not just the marked scenes.
                            new Mc_AsyncTask4(SketchGridViewActivity1.this, dbOpenHelp).execute(mcs);
                        }
                    })
                    .negativeText(R.string.no)
                    .show();
        }
    }

    //打开当前位图，查看一套草图数据
    private void EntryOneSketch(int pos) {
        // pos indexes mcs, which is the grid position minus one.
        Mc_Scene mcScene = mcs.get(pos);
        // An ID of 0 or less covers the -1 that SaveSketchInfo returns on a failed insert.
        if (mcScene == null || mcScene.getID() <= 0) {
            Toast.makeText(this.getBaseContext(), R.string.scene_error, Toast.LENGTH_SHORT).show();
            gHighSelectIndex = -1;
            return;
        }
        Intent intentEntry = new Intent(this, MeasureActivity1.class);
        // Set before launch so the result handler can match the returned scene to this entry.
        gHighSelectIndex = pos;
        Bundle bl = new Bundle();
        bl.putSerializable("Mc_Scene", mcScene);
        bl.putBoolean("isBmpSketch", isBmpSketch);
        intentEntry.putExtras(bl);
        startActivityForResult(intentEntry, REQUEST_PATH_CHANGE);
    }


    /**
     * Returns SDCARD + "image/" + endIDNUM with no extension, creating the folders if needed;
     * callers append .jpg.
     */
    public String getBackGroundPath() {
        String rootPath = Constant.SDCARD + "image/";
        String saveName = "" + endIDNUM;
        File fileIcon = new File(rootPath);
        if (!fileIcon.exists()) {
            fileIcon.mkdirs();
        }
        saveName = rootPath + saveName;
        return saveName;
    }

    private void CreateNewSketch() {
        // A fresh random name for each dialog, so each new scene's image gets its own file.
        endIDNUM = RandomUtil.generateMixString(10);
        // Number shown in the dialog title: 1 for an empty list, otherwise the last scene's ID
        // plus one, so a last ID of 7 gives the scene string followed by 8.
        int sizeScene = 1;
        if (mcs.size() != 0)
            sizeScene = mcs.get(mcs.size() - 1).getID() + 1;

        AlertViewCustom custom = new AlertViewCustom().setOnItemClickListener(new OnItemClickListener1() {

                    @Override
                    public void onItemClick(Object source, int position, String info) {
                        s_name = info;
                        // Names of 20 or more characters are cut to the first 20; an empty name
                        // stops at the toast below, before any picker opens.
                        if (s_name.length() >= 20) {
                            s_name = s_name.substring(0, 20);
                        }
                        if (TextUtils.isEmpty(s_name)) {
                            Toast.makeText(SketchGridViewActivity1.this.getBaseContext(), R.string.empty_name, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        switch (position) {
                            case 0: //camera

                                RxPermissions rxPermissions = new RxPermissions(SketchGridViewActivity1.this);
                                // The camera opens only after the permission is granted; a denial
                                // shows a toast.
                                rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) {
                                        if (aBoolean) {
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            // No app handles image capture, so nothing is
                                            // launched.
                                            if (intent.resolveActivity(getPackageManager()) == null) {
                                                return;
                                            }
                                            File photoFile = new File(getBackGroundPath() + ".jpg");
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                photoUri = FileProvider.getUriForFile(SketchGridViewActivity1.this, Constant.FILE_PROVIDER_AUTHORITY, photoFile);
                                            } else {
                                                photoUri = Uri.fromFile(photoFile);
                                            }
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                            startActivityForResult(intent, REQUEST_SELECT_CAMERA);
                                        } else {
                                            Toast.makeText(SketchGridViewActivity1.this, R.string.permission_camera, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                                break;
                            case 1: //gallery
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                Intent wrapperIntent = Intent.createChooser(intent, null);
                                startActivityForResult(wrapperIntent, REQUEST_SELECT_PHOTO);
                                break;
                        }
                    }
                });
        Bundle bd = new Bundle();
        bd.putString("msg", getString(R.string.scene).concat("" + sizeScene));
        bd.putString("cancel", getString(R.string.alert_dialog_cancel));
        bd.putStringArray("destructive", new String[]{getString(R.string.sketchback_type2), getString(R.string.sketchback_type3)});
        custom.setArguments(bd);
        // An editable title lets the user type the scene name, which onItemClick reads from info.
        custom.setTitleCanEdit(true);
        custom.show(getSupportFragmentManager(), "AlertView");
    }
}
