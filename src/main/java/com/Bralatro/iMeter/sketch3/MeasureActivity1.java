/*
 * Runs the sketch-measuring screen. A LoCanvas drawing board shows the scene passed in the
 * launching intent and loads that scene's stored objects. The user can draw lines and text notes,
 * then give a selected line its length by typing it or by reading it from a Bluetooth LE meter. A
 * measure request goes out through the application object. The reply bytes come back through
 * handleData into userCallback, which turns them into a reading string in mReceivedData;
 * updateUiObject then puts that string into the length field of the open line dialog. On leaving,
 * the screen offers to save if the canvas reports changes, saves in the background, returns the
 * scene as the activity result and writes a JPEG thumbnail if none exists yet.
 */
package com.Bralatro.iMeter.sketch3;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BleCallbackActivity;
import com.MelbeVik.Mc_AsyncTask2;
import com.MelbeVik.Mc_AsyncTask3;
import com.MelbeVik.Mc_AsyncTask5;
import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.bean.SketchInfo;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.ACSUtility;
import com.Bralatro.iMeter.sketch3.util.BitmapUtil;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.MeasureData;
import com.Bralatro.iMeter.sketch3.util.Trace;
import com.Bralatro.iMeter.sketch3.util.Utils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bigkoo.alertview.AlertViewCustom;
import com.bumptech.glide.Glide;
import com.luo.loAndroid.drawingboard.ICanvasCallBack;
import com.luo.loAndroid.drawingboard.LoCanvas;
import com.luo.loAndroid.drawingboard.Mc_Object;
import com.luo.loAndroid.drawingboard.Mc_Scene;
import com.luo.loAndroid.drawingboard.TextsPaint;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MeasureActivity1 extends BleCallbackActivity implements View.OnClickListener, ICanvasCallBack {

    private static final int REQUEST_SEARCH_DEVICE = 0;
    private static final int REQUEST_ENABLE_BT = 1;

    private static final int REQUEST_SELECT_NO = 2;
    private static final int REQUEST_SELECT_PHOTO = 3;
    private static final int REQUEST_SELECT_CAMERA = 4;
    private static final int REQUEST_CHANGE_BACKGROUND = 5;
    private static final int REQUEST_PATH_PHOTO = 6;
    private static final int REQUEST_PATH_CAMERA = 7;

    private static final int RESULT_SUCCESS_CODE = 1;
    private static final int RESULT_FAIL_CODE = -1;

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_ADDRESS = "device_address";
    public static final String TOAST = "toast";

    // UI
    private ImageView blueToothView = null;
    private MeasureData measure_text = null;
    /**
     * Holds the text of the last packet received from the meter, starting empty. It is rebuilt on
     * every packet, and updateUiObject reads it to decide where the text goes.
     */
    private String mReceivedData = "";
    /* UI */
    private LoCanvas m_sketchPad = null;
    private TextView sketchNameView = null;
    private ImageButton eyeBtn = null;
    private ImageButton lineBtn = null;
    private ImageButton line1Btn = null;
    private ImageButton noteBtn = null;
    private ImageButton note1Btn = null;
    private ImageButton undoBtn = null;
    private ImageButton listBtn = null;


    private ImageButton shareBtn = null;
    private ImageView headPenView = null;

    private ImageView deletePathView = null;
    private ImageView editPathView = null;
    private ImageView photoPathView = null;
    private ImageView cameraPathView = null;
    private ImageView pathImageView = null;
    private ImageView deleteLineView = null;
    private ImageView okLineView = null;
    private EditText lengthLineText = null;
    private Button measLineBtn = null;

    private Mc_Scene mc_scene = null;
    /**
     * Stays null until the first background load delivers an ArrayList to onPostExecute. It is
     * then passed, together with the canvas's current objects, to Mc_AsyncTask3 and to
     * saveObjects.
     */
    private List<Mc_Object> obs = null;// 从数据库取出的对象
    private LinearLayout sideHolder;
    private TextView slideBg;
    private LinearLayout toolBar;
    private boolean showSliderHolder = true;
    /**
     * Set true while a connection is seen as up and cleared on disconnect. didClosePort reads it
     * to choose between the timeout toast and the plain disconnect toast.
     */
    private boolean blueToothFlag = false;

    private LinearLayout lineColor;

    /**
     * Tracks whether the colour strip is open, so the EyeBtn click can toggle it. Each colour
     * choice closes the strip and resets this flag.
     */
    private boolean showDrawColor;
    private boolean isBmpSketch = true;

    private SketchInfo sketchInfo;
    private BluetoothAdapter adapter;
    private BluetoothManager bluetoothManager;
    private MaterialDialog dialog;

    private Uri picOutPutUri = Uri.parse("");

    int mHeight;
    int mWidth;

    @Override
    public void handleData(byte[] data) {
        if (userCallback != null) {
            userCallback.didPackageReceived(null, data);
        }
    }

    @Override
    public void didOpenPort() {
        if (userCallback != null) {
            userCallback.didOpenPort(null, false);
        }
    }

    /**
     * Only the open, close and packet callbacks do anything here; the port enumeration, send and
     * heartbeat hooks are left empty.
     */
    private ACSUtility.IACSUtilityCallback userCallback = new ACSUtility.IACSUtilityCallback() {
        @Override
        public void didFoundPort(ACSUtility.blePort port) {
        }

        @Override
        public void didFinishedEnumPorts() {
        }

        @Override
        public void didOpenPort(ACSUtility.blePort port, Boolean result) {
            Toast.makeText(MeasureActivity1.this, getString(R.string.connetive), Toast.LENGTH_SHORT).show();
            updateUiObject();
        }

        @Override
        public void didClosePort(ACSUtility.blePort port) {
            // A drop while the flag is still true shows the timeout message. switchBluetoothDevice
            // clears the flag before a user-requested disconnect, so a close after that shows the
            // plain disconnected message.
            if (blueToothFlag) {
                Toast.makeText(MeasureActivity1.this, getString(R.string.conect_outtime), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MeasureActivity1.this, getString(R.string.disconnetive), Toast.LENGTH_SHORT).show();
            }
            updateUiObject();
        }

        @Override
        public void didPackageReceived(ACSUtility.blePort port, byte[] data) {
            // Only devices whose stored name contains "D8" send binary packets; any other device's
            // bytes are read as text using the platform default charset.
            if (getPF5BleApplication().getDeviceName().contains("D8")) {
                // When the first two bytes are 0x65 and 0x72, the packet is an error report. Bytes
                // 2 and 3 form a big-endian 16-bit code, so data[2]=0x01 and data[3]=0x2C give 300
                // and the text "error300".
                if (data[0] == 0x65 && data[1] == 0x72) {
                    mReceivedData = "error";
                    int errorCode = (data[3] & 0xff) |
                            ((data[2] << 8) & 0xff00); // | 表示按位或
                    mReceivedData += String.valueOf(errorCode);
                } else {
                    // Otherwise all four bytes form a big-endian millimetre count, each masked so
                    // sign extension does not spill into higher bits. For example, 00 00 04 D2
                    // gives 1234 mm, then 1.234 and the text "1.234m".
                    int millimetres = (data[3] & 0xff) |
                            ((data[2] << 8) & 0xff00) | ((data[1] << 16) & 0xff0000) | ((data[0] << 24) & 0xff000000); // | 表示按位或
                    float metres = ((float) millimetres) / 1000;
                    mReceivedData = String.valueOf(metres);

                    mReceivedData += ("m");
                }
            } else
                mReceivedData = new String(data);
            Log.e("asdasd", mReceivedData);
            Trace.i("接收数据为++++++++++++++++++" + mReceivedData);
            updateUiObject();
        }

        @Override
        public void didPackageSended(boolean didWrite) {
        }

        @Override
        public void utilReadyForUse() {
        }

        @Override
        public void heartbeatDebug() {
        }
    };

    private void updateUiObject() {
        // The decision is based on the application's connection state, not on the packet. A
        // disconnect therefore clears the field even if a reading just arrived.
        if (getPF5BleApplication().isConnected()) {
            // Any progress dialog is closed in both branches and the field is set to null, so a
            // later check does not dismiss a stale dialog.
            if (dialog != null)
                dialog.dismiss();
            dialog = null;
            blueToothFlag = true;
            // The error check comes first, so an error report goes into the main measurement field
            // instead of the line dialog. Readings that carry a unit go to the line's length
            // field. A "mm" reading already matches the "m" test, and text with neither error nor
            // a unit is dropped.
            if (mReceivedData.contains("error")) {
                measure_text.put(mReceivedData);
            } else if (mReceivedData.contains("ft") || mReceivedData.contains("m") || mReceivedData.contains("in") || mReceivedData.contains("mm")) {
                onlineMeasClickCallBack(mReceivedData);
            }
        } else {
            if (dialog != null)
                dialog.dismiss();
            dialog = null;
            blueToothFlag = false;
            measure_text.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.measure_main1);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏

        Bundle bundle = getIntent().getExtras();
        // The intent must carry a serialized Mc_Scene under "Mc_Scene". Every later step reads its
        // image URL, name and ID.
        mc_scene = (Mc_Scene) bundle.getSerializable("Mc_Scene");
        isBmpSketch = bundle.getBoolean("isBmpSketch");

        m_sketchPad = findViewById(R.id.lo_canvas);//我的自定义画图控件

        // Sets the default stroke colour on a static config, so it applies to every LoCanvas, not
        // just this one. It matches the c1 swatch.
        LoCanvas.CanvasViewConfig.color = Color.parseColor("#FF8000");

        m_sketchPad.setBitmapUrl(mc_scene.getS_img_url());

        m_sketchPad.setListener(this);

        dbOpenHelp = new DBOpenHelper(this);
        // Lengths edited in the measurement list are loaded again onto their lines.
        registerReceiver(refreshReceiver, new IntentFilter("action.refreshData"));

        sideHolder = findViewById(R.id.silde);
        sideHolder.setOnClickListener(this);// 显示侧边栏监听

        toolBar = findViewById(R.id.tool_bar);

        lineColor = findViewById(R.id.text_bottom);
        lineColor.findViewById(R.id.c1).setOnClickListener(this);
        lineColor.findViewById(R.id.c2).setOnClickListener(this);
        lineColor.findViewById(R.id.c3).setOnClickListener(this);
        lineColor.findViewById(R.id.c4).setOnClickListener(this);
        lineColor.findViewById(R.id.c5).setOnClickListener(this);
        lineColor.findViewById(R.id.c6).setOnClickListener(this);
        lineColor.findViewById(R.id.c7).setOnClickListener(this);

        headPenView = findViewById(R.id.pen);
        eyeBtn = findViewById(R.id.EyeBtn);
        lineBtn = findViewById(R.id.LineBtn);
        line1Btn = findViewById(R.id.Line1Btn);
        noteBtn = findViewById(R.id.noteBtn);
        note1Btn = findViewById(R.id.note1Btn);
        undoBtn = findViewById(R.id.undoBtn);
        listBtn = findViewById(R.id.listBtn);
        shareBtn = findViewById(R.id.share);
        shareBtn.setVisibility(View.VISIBLE);
        slideBg = findViewById(R.id.side_bg);

        headPenView.setVisibility(View.VISIBLE);

        headPenView.setOnClickListener(this);
        eyeBtn.setOnClickListener(this);
        lineBtn.setOnClickListener(this);
        line1Btn.setOnClickListener(this);
        noteBtn.setOnClickListener(this);
        note1Btn.setOnClickListener(this);
        undoBtn.setOnClickListener(this);
        listBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        undoBtn.setEnabled(true);

        measure_text = super.findViewById(R.id.editMeasure);
        // Replaces the field's normal touch handling with measureOnTouch.
        measure_text.setOnTouchListener(new measureOnTouch());

        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
        // A device without a Bluetooth adapter or without BLE support closes the screen right
        // away. Setup stops here, so the name view, back button and Bluetooth button are never
        // wired up.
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

        sketchNameView = findViewById(R.id.sketchNameView);
        sketchNameView.setText(mc_scene.getS_name());
        sketchNameView.setOnClickListener(this);// 改名监听

        TextView backTextView = findViewById(R.id.backId);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog();
            }
        });
        blueToothView = findViewById(R.id.blooth);
        blueToothView.setVisibility(View.VISIBLE);
        blueToothView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchBluetoothDevice();
            }
        });
        dbOpenHelp = new DBOpenHelper(this);
        // Starts the background load of the scene's objects. onPostExecute receives the result and
        // restores an ArrayList result onto the canvas.
        new Mc_AsyncTask2(this, dbOpenHelp, mc_scene).execute();

    }

    @SuppressWarnings("unchecked")
    public <T> void onPostExecute(T result, int TaskID) {

        if (result.getClass().getSimpleName().equals("ArrayList")) {
            obs = (ArrayList<Mc_Object>) result;

            m_sketchPad.restore(obs, mc_scene.getID());
            Log.e("----------------->对象数据:", "场景id:" + mc_scene.getID() + ",对象数据: " + obs.size());
        } else if (TaskID == 1) {
            // Converting through a string means a Boolean true and the text "true" both count as
            // success; anything else, including null, counts as failure.
            boolean saved = Boolean.parseBoolean("" + result);// 保存成功
            if (saved) {
                saveAndQuit();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Trace.i("onResume");
        // The connection can change while another screen, such as the scan window, is in front.
        // The icon is therefore refreshed on every return.
        bleMenuStatus(getPF5BleApplication().isConnected());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops Glide's in-memory image cache when the screen goes away, then detaches the refresh
        // receiver registered in onCreate.
        Glide.get(this).clearMemory();
        unregisterReceiver(refreshReceiver);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "action.refreshData" broadcast reloads the whole object list from the database.
            // The new list goes through onPostExecute again and replaces obs.
            new Mc_AsyncTask2(MeasureActivity1.this, dbOpenHelp, mc_scene).execute();
        }
    };

    private void saveAndQuit() {
        // Sends the scene, with any new name, back to the caller as RESULT_OK. It then leaves
        // through onBack(false), which writes the thumbnail and finishes.
        Intent intent = new Intent();
        intent.putExtra("Mc_Scene", mc_scene);
        setResult(Activity.RESULT_OK, intent);// 设置Result
        onBack(false);
    }

    private void save() {
        // obs, the list as it was loaded, and the canvas's current objects are both handed to
        // Mc_AsyncTask3. The task's result reaches onPostExecute, where a true result with TaskID
        // 1 leads on to saveAndQuit.
        List<Mc_Object> currentObjects = m_sketchPad.save();
        new Mc_AsyncTask3(this, dbOpenHelp).execute(obs, currentObjects);
    }

    private void onBack(boolean quit) {
        // A save happens only when a quit is asked for and the canvas is marked modified.
        // Otherwise the screen closes at once.
        if (quit && m_sketchPad.modify) {
            save();// 回调函数：onPostExecute<T>
        } else {
            String url = getSaveImagePath();
            // A thumbnail is written only if none exists at that path. A thumbnail already on disk
            // is kept as it is, even after the sketch has been edited.
            if (!new File(url).exists())
                saveShotToFile();
            finish();
        }
    }

    private void createDialog() {// 询问是否保存
        // Only a confirm button is offered. Dismissing the prompt leaves the user on the screen,
        // and an unmodified canvas closes without asking.
        if (m_sketchPad.modify) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this).content(R.string.need_save).positiveText(R.string.yes).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    onBack(true);
                }
            });
            builder.show();// 显示提示对话框
        } else
            onBack(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            createDialog();
            // Returning false without calling super stops the default back handling from finishing
            // the activity; createDialog decides instead.
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void bleMenuStatus(boolean isConnected) {
        if (isConnected) {
            blueToothView.setImageResource(R.drawable.bluetooth_a);
        } else {
            blueToothView.setImageResource(R.drawable.bluetooth);

        }
    }

    @SuppressLint("CheckResult")
    private void switchBluetoothDevice() {
        // When connected, the link is cleared through the application object and the flag is reset
        // first. When not connected, coarse location permission is requested before the scan
        // window opens, and a refusal only shows a toast.
        if (getPF5BleApplication().isConnected()) {
            Trace.i("click close blue tooth");
            getPF5BleApplication().setConnected(false);
            blueToothFlag = false;
        } else {
            RxPermissions rxPermissions = new RxPermissions(MeasureActivity1.this);
            rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (granted) {
                        getPF5BleApplication().openScanWindow(MeasureActivity1.this);
                    } else {
                        Toast.makeText(MeasureActivity1.this, R.string.permission_location, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        Log.e("onclick", "" + v);
        switch (v.getId()) {
            case R.id.sketchNameView:
            // The pen icon and the name label both open the rename dialog.
            case R.id.pen:// 改名
                onSketchNameClick(v);
                break;
            case R.id.silde://打开侧边栏
                toggleSliderHolder();
                break;
            // Each swatch sets the static stroke colour and shows the matching icon on EyeBtn. It
            // then closes the strip and switches the canvas into line drawing, so a colour choice
            // also arms the line tool.
            case R.id.c2:// 颜色 红
                eyeBtn.setImageResource(R.drawable.draw_c2);
                LoCanvas.CanvasViewConfig.color = Color.parseColor("#FF0000");
                showDrawColor = false;
                selectLinePaint();
                lineColor.setVisibility(View.GONE);
                break;
            case R.id.c1:// 颜色
                eyeBtn.setImageResource(R.drawable.draw_c1);
                LoCanvas.CanvasViewConfig.color = Color.parseColor("#FF8000");
                showDrawColor = false;
                selectLinePaint();
                lineColor.setVisibility(View.GONE);
                break;
            case R.id.c3:// 颜色
                eyeBtn.setImageResource(R.drawable.draw_c3);
                LoCanvas.CanvasViewConfig.color = Color.parseColor("#FFBC00");
                showDrawColor = false;
                selectLinePaint();
                lineColor.setVisibility(View.GONE);
                break;
            case R.id.c4:// 颜色
                eyeBtn.setImageResource(R.drawable.draw_c4);
                LoCanvas.CanvasViewConfig.color = Color.parseColor("#0FD301");
                showDrawColor = false;
                lineColor.setVisibility(View.GONE);
                selectLinePaint();
                break;
            case R.id.c5:// 颜色
                eyeBtn.setImageResource(R.drawable.draw_c5);
                LoCanvas.CanvasViewConfig.color = Color.parseColor("#0080FF");
                showDrawColor = false;
                lineColor.setVisibility(View.GONE);
                selectLinePaint();
                break;
            case R.id.c6:// 颜色
                eyeBtn.setImageResource(R.drawable.draw_c6);
                LoCanvas.CanvasViewConfig.color = Color.parseColor("#FFFFFF");
                showDrawColor = false;
                selectLinePaint();
                lineColor.setVisibility(View.GONE);
                break;
            case R.id.c7:// 颜色
                eyeBtn.setImageResource(R.drawable.draw_c7);
                LoCanvas.CanvasViewConfig.color = Color.parseColor("#000000");
                selectLinePaint();
                showDrawColor = false;
                lineColor.setVisibility(View.GONE);
                break;
            case R.id.LineBtn:// 线
            case R.id.Line1Btn:
                onLineBtnClick(v);
                break;
            case R.id.noteBtn://文字
            case R.id.note1Btn:
                onNoteBtnClick(v);// 文字
                break;
            case R.id.undoBtn://撤销
                onUndoClick(v);// 撤销
                break;
            case R.id.listBtn://测量列表
                onMeasureListClick(v);
                break;
            case R.id.share:
                onChoosePictureClick(v);// 分享
                break;
            case R.id.EyeBtn:// 颜色选择框
                // Toggles the colour strip. The flag and the visibility must change together, or
                // the next click will do the opposite of what is shown.
                if (showDrawColor) {
                    showDrawColor = false;
                    lineColor.setVisibility(View.GONE);
                } else {
                    showDrawColor = true;
                    lineColor.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void onSketchNameClick(View v) {

        EditText reName = new EditText(this);
        reName.setText("");
        AlertDialog.Builder setNameDialog = new AlertDialog.Builder(this).setTitle(R.string.new_sketchname).setView(reName)
                .setPositiveButton(R.string.alert_dialog_ok, new DlgNameClickOk(reName))
                .setNegativeButton(R.string.alert_dialog_cancel,
                        null);
        setNameDialog.show();

    }

    /**
     * Reads the new name with blanks removed by AlertViewCustom.replaceBlank and then trimmed. The
     * name is cut to 20 characters, so a 25-character entry keeps its first 20. An empty result
     * shows a toast and keeps the old name.
     */
    public class DlgNameClickOk implements DialogInterface.OnClickListener {
        private EditText editText;

        public DlgNameClickOk(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String name = AlertViewCustom.replaceBlank(editText.getText().toString()).trim();
            if (name.length() >= 20) {
                name = name.substring(0, 20);
            }
            if (!TextUtils.isEmpty(name)) {
                changeSketchName(name);
                // The label is updated even if changeSketchName found no row to update, so the
                // label and mc_scene can then disagree.
                sketchNameView.setText(name);
            } else {
                Toast.makeText(getBaseContext(), R.string.empty_name, Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();

        }
    }

    /**
     * Does the same as the LineBtn branch of onLineBtnClick: line mode on and note mode off.
     */
    private void selectLinePaint() {
        m_sketchPad.setPaintType(LoCanvas.PaintType.LINE_PAINT);
        line1Btn.setVisibility(View.VISIBLE);
        lineBtn.setVisibility(View.GONE);
        noteBtn.setVisibility(View.VISIBLE);
        note1Btn.setVisibility(View.GONE);
    }

    /**
     * Each tool has a pair of buttons, with only one of the pair visible. LineBtn is shown while
     * line mode is off, and Line1Btn while it is on. Switching one mode on always shows the "off"
     * button of the other mode, so the two modes never both look active.
     */
    protected void onLineBtnClick(View v) {
        if (v.getId() == R.id.LineBtn) {
            m_sketchPad.setPaintType(LoCanvas.PaintType.LINE_PAINT);
            line1Btn.setVisibility(View.VISIBLE);
            lineBtn.setVisibility(View.GONE);
            noteBtn.setVisibility(View.VISIBLE);
            note1Btn.setVisibility(View.GONE);
        } else if (v.getId() == R.id.Line1Btn) {
            m_sketchPad.setPaintType(LoCanvas.PaintType.NONE_PAINT);
            lineBtn.setVisibility(View.VISIBLE);
            line1Btn.setVisibility(View.GONE);
            noteBtn.setVisibility(View.VISIBLE);
            note1Btn.setVisibility(View.GONE);
        }
    }

    /**
     * Shows both tools as off without touching the canvas's paint type. onStateChange calls it
     * when the canvas reports a state change.
     */
    public void resetPaintToggles() {
        lineBtn.setVisibility(View.VISIBLE);
        line1Btn.setVisibility(View.GONE);
        noteBtn.setVisibility(View.VISIBLE);
        note1Btn.setVisibility(View.GONE);
    }

    protected void onNoteBtnClick(View v) {
        if (v.getId() == R.id.noteBtn) {
            m_sketchPad.setPaintType(LoCanvas.PaintType.TEXT_PAINT);
            note1Btn.setVisibility(View.VISIBLE);
            noteBtn.setVisibility(View.GONE);
            lineBtn.setVisibility(View.VISIBLE);
            line1Btn.setVisibility(View.GONE);
        } else if (v.getId() == R.id.note1Btn) {
            m_sketchPad.setPaintType(LoCanvas.PaintType.NONE_PAINT);
            lineBtn.setVisibility(View.VISIBLE);
            line1Btn.setVisibility(View.GONE);// 按亮
            noteBtn.setVisibility(View.VISIBLE);
            note1Btn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUtilsBar() {
        onLineClick();
    }

    @Override
    public void onAddTextBlock(final TextsPaint textsPaint) {
        EditText editText = new EditText(this);
        editText.setText("");
        AlertDialog.Builder creatNoteDialog = new AlertDialog.Builder(this).setTitle(R.string.new_note).setView(editText)
                .setPositiveButton(R.string.alert_dialog_ok, new DlgNoteClickOk(editText, textsPaint))
                .setNegativeButton(R.string.alert_dialog_cancel, new DlgNoteClickCancel(textsPaint));
        creatNoteDialog.show();
    }

    public class DlgNoteClickOk implements DialogInterface.OnClickListener {
        private EditText editText;
        private TextsPaint textsPaint;

        public DlgNoteClickOk(EditText editText, TextsPaint textsPaint) {
            super();
            this.editText = editText;
            this.textsPaint = textsPaint;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String content = editText.getText().toString();
            // The typed text is attached as it is; an empty entry is passed to attachRect as an
            // empty string.
            textsPaint.attachRect(content, true);
            dialog.dismiss();
        }
    }

    public class DlgNoteClickCancel implements DialogInterface.OnClickListener {
        private TextsPaint textsPaint;

        public DlgNoteClickCancel(TextsPaint textsPaint) {
            super();
            this.textsPaint = textsPaint;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancelling leaves text mode and removes the pending block, so no empty note is left
            // on the canvas.
            m_sketchPad.setPaintType(LoCanvas.PaintType.NONE_PAINT);
            textsPaint.onClear();
            dialog.dismiss();
        }
    }

    @Override
    public void onStateChange(int state) {
        resetPaintToggles();
    }

    // 跳出线菜单
    protected void onLineClick() {
        // The views are stored in activity fields, so a reading that arrives later through
        // onlineMeasClickCallBack can be written into lengthLineText. The field keeps pointing at
        // the most recently created dialog.
        final Dialog dialog = new Dialog(this, R.style.DialogStyle);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.line_edit_dialog);
        deleteLineView = dialog.findViewById(R.id.line_edit_delete);
        okLineView = dialog.findViewById(R.id.line_edit_ok);
        lengthLineText = dialog.findViewById(R.id.line_edit_length);
        measLineBtn = dialog.findViewById(R.id.line_edit_measure);

        deleteLineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onlineDeleteClick(v);
                dialog.dismiss();
            }
        });
        okLineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed length is passed as raw text; setMeasureValue on the canvas receives
                // it without parsing or checks here.
                onlineOkClick(lengthLineText.getText().toString());
                dialog.dismiss();
            }
        });
        measLineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The measure button leaves the dialog open, so the Bluetooth reading can land in
                // its length field before the user presses OK.
                onMeasureClick(v);
            }
        });
        Window window = dialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        // A dim amount of zero keeps the sketch fully visible behind the dialog. The following
        // lines pin the dialog to the bottom at full width with no padding.
        lp.dimAmount = 0f;// 去背景
        window.setGravity(Gravity.BOTTOM);// 底层显示对话框
        window.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();
    }

    // 点击删除按钮
    protected void onlineDeleteClick(View v) {
        m_sketchPad.deleteUtilsBarCaller();
    }

    // 点击OK按钮
    protected void onlineOkClick(String result) {
        m_sketchPad.setMeasureValue(result);
    }

    public LoCanvas getLoCanvas() {
        return m_sketchPad;
    }

    // 点击测量按钮
    protected void onMeasureClick(View v) {
        // Sends this fixed command string through the application's BLE link. The answer arrives
        // later through handleData and, if it carries a unit, fills lengthLineText.
        getPF5BleApplication().send("dt\r\n\0");
    }

    // 点撤销按钮
    protected void onUndoClick(View v) {
        m_sketchPad.undo();
    }

    protected void onMeasureListClick(View v) {
        // Stores the canvas first, as save does, so lines not yet saved are listed too.
        dbOpenHelp.saveObjects(obs, m_sketchPad.save());
        Intent intent = new Intent(this, MeasureListActivity.class);
        // The scene ID is passed as a string extra, which MeasureListActivity reads under
        // "sketchid".
        intent.putExtra("sketchid", "" + mc_scene.getID());
        startActivity(intent);
    }

    protected void onChoosePictureClick(View v) {
        // Runs Mc_AsyncTask5 with the sketch name to produce the share or picture action in the
        // background.
        new Mc_AsyncTask5(this, mc_scene.getS_name()).execute();
    }

    protected void onlineMeasClickCallBack(String reading) {
        // A reading that arrives before any line dialog has been opened has nowhere to go and is
        // dropped.
        if (lengthLineText != null) {
            lengthLineText.setText(reading);
        }
    }

    public void changeSketchName(String name) {
        // Writes to the database only when the name actually changes. The where clause is built
        // from the scene ID, for example "id = 5". The in-memory scene and the modified flag
        // change only if at least one row was updated, which makes createDialog offer a save on
        // exit.
        if (!mc_scene.getS_name().equals(name)) {
            ContentValues cv = new ContentValues();
            cv.put("s_name", name);
            if (dbOpenHelp.update("mcScenceTable", cv, "id" + " = ".concat("" + mc_scene.getID()), null) > 0) {
                m_sketchPad.modify = true;// 完全修改
                mc_scene.setS_name(name);
                m_sketchPad.modify = true;// 完全修改
            }
        }
    }

    private String getSaveImagePath() {
        // Creates the ListShot directory under Constant.SDCARD if needed. It then names the file
        // after the scene's image file name plus ".jpg", so each scene has one thumbnail path.
        String SharePicPath = Constant.SDCARD.concat("ListShot/");
        File t = new File(SharePicPath);
        if (!t.exists()) {
            t.mkdirs();
        }
        SharePicPath += mc_scene.getImageFileName().concat(".jpg");
        return SharePicPath;
    }

    private DBOpenHelper dbOpenHelp;

    public void saveShotToFile() {// 生成缩略图到 ListShot 文件夹
        // The screen is captured before the storage check. Nothing is written unless external
        // storage is mounted.
        Bitmap bitmap = BitmapUtil.myShot(this);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = getSaveImagePath();
            Log.e("---->", path);
            File myCaptureFile = new File(path);
            if (!myCaptureFile.exists()) {
                try {
                    myCaptureFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(myCaptureFile);
                // JPEG at quality 100. Write errors are only logged, so the activity still
                // finishes without a thumbnail.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                Log.e("--->", "" + e);
            }
        }
    }

    private void toggleSliderHolder() {

        // Flips the toolbar between shown and hidden, swapping the fold icon and running an 800 ms
        // slide. The flag is changed right away, so a second tap during the animation reverses
        // from the toolbar's current state.
        if (this.showSliderHolder) {
            slideBg.setBackgroundResource(R.drawable.unfold);
            sliderHideAnim();// 消失动画
            this.showSliderHolder = false;
        } else {
            slideBg.setBackgroundResource(R.drawable.fold);
            sliderShowAnim();// 出现动画
            this.showSliderHolder = true;
        }
    }

    private void sliderShowAnim() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(toolBar, "translationX", getTranslationX(), 0).setDuration(800);
                animator.start();
            }
        });
    }

    private void sliderHideAnim() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(toolBar, "translationX", 0, getTranslationX()).setDuration(800);
                animator.start();
            }
        });
    }

    /**
     * The slide distance is the screen width minus Utils.dip2px of 45. For example, with a
     * 1080-pixel width and a dip2px result of 135, the toolbar moves 945 pixels to the right.
     */
    private float getTranslationX() {
        return Utils.getScreenWidth(MeasureActivity1.this) - Utils.dip2px(MeasureActivity1.this, 45);
    }

    /**
     * Returning true consumes every touch on the measurement field, so the field's own touch
     * handling never runs.
     */
    public class measureOnTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            View bottom = findViewById(R.id.tutorial_head);
            int bottomHeight = bottom.getHeight();

            Rect r = new Rect();
            // 获取屏幕的ContentView布局区域，成功获取后，r中会存储屏幕ContentView布局区域的坐标
            MeasureActivity1.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            return true;
        }

    }
}
