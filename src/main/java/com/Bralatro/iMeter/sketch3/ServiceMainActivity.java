/*
 * Serves as the service menu: rows open the dialer, website, mail app, homepage, help screen and a
 * language picker. On creation, when a network is active, UpdateAPK fetches update info off the
 * main thread and compares its version_code with the installed one. A higher server version shows
 * an alert; accepting it opens a progress dialog and starts downloadApkThread, which streams the
 * file to storage. The worker shares progress, savePath, apkName and cancelUpdate with the main
 * thread and reports through mHandler, whose finish message dismisses the dialog and launches the
 * package installer.
 */
package com.Bralatro.iMeter.sketch3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertViewCustom;
import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.ServerNetTools;
import com.Bralatro.iMeter.sketch3.util.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * 服务列表
 */
public class ServiceMainActivity extends FragmentActivity implements View.OnClickListener {
    private RelativeLayout phone;
    private RelativeLayout email;
    private RelativeLayout web;
    private RelativeLayout update;
    private RelativeLayout help;
    public static final int REQUEST_CODE = 1;
    private LinearLayout backBtn;
    private LinearLayout deleteBtn;
    private TextView title;
    ServerNetTools serverTool = null;
    /**
     * Match the values LocaleItemClickListener passes to set_Locale: English at picker position 0
     * becomes 1 and Chinese at position 1 becomes 2.
     */
    public static final int LOCALE_EN = 1;
    public static final int LOCALE_ZH = 2;
    /**
     * Dialog ids for showDialog and onCreateDialog; DOWNLOAD and DOWNLOAD_FINISH reuse the same
     * numbers, but those are Handler message codes, a separate namespace.
     */
    private static final int PROGRESS_DIALOG = 2;
    private static final int DIALOG_ALERT = 1;

    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    /**
     * Set from the server's download_path in UpdateAPK and read by the download thread.
     */
    String downloadPath = "";
    String savePath = "";
    /**
     * savePath and apkName are filled by the download thread before it posts DOWNLOAD_FINISH, and
     * installApk reads them again to find the file.
     */
    String apkName = "";
    /**
     * Bytes read so far, written by the download thread and read by mHandler on the main thread
     * for the progress bar.
     */
    int progress;
    /**
     * Set by the later-update button or the progress dialog's cancel; the download loop checks it
     * after each written chunk and stops.
     */
    boolean cancelUpdate = false;
    /**
     * Created by onCreateDialog on the first showDialog(PROGRESS_DIALOG) and reused afterwards;
     * both the download thread and mHandler use it.
     */
    ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_list);
        findViewById(R.id.contacts).setVisibility(View.GONE);
        TextView tebie=findViewById(R.id.tebie_);
        tebie.setText("Metrica-Homepage");
        phone = findViewById(R.id.call);
        web = findViewById(R.id.website);
        email = findViewById(R.id.email);
        update = findViewById(R.id.update);
        help = findViewById(R.id.help);

        backBtn = findViewById(R.id.left_btn_ly);
        deleteBtn = findViewById(R.id.right_btn_ly);
        title = findViewById(R.id.left_btn);


        title.setText(R.string.services_modle);
        deleteBtn.setVisibility(View.GONE);

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        phone.setOnClickListener(this);
        web.setOnClickListener(this);
        email.setOnClickListener(this);
        update.setOnClickListener(this);
        help.setOnClickListener(this);
        findViewById(R.id.language).setOnClickListener(this);

        serverTool = new ServerNetTools();
        // The update check runs only here, once per creation, and is skipped when there is no
        // active network.
        if (checkNetwork()) {
            new UpdateAPK().execute();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle = data.getExtras();
        String result = bundle.getString("result");
        switch (requestCode) {
            case REQUEST_CODE:
                if (result.equals("flash data")) {

                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call:
                // ACTION_CALL places the call directly instead of opening the dialer, which
                // Android permits only when the app holds CALL_PHONE.
                Uri uri = Uri.parse("tel:" + getText(R.string.tel).toString());
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                startActivity(intent);
                break;
            case R.id.website:
                uri = Uri.parse(getText(R.string.website).toString());
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.email:
                // ACTION_SENDTO with a mailto: URI limits the choice to mail apps; subject and
                // body come from string resources.
                uri = Uri.parse("mailto:" + getText(R.string.mail).toString());
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(uri);
                /* 设置消息标题 */
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title));
                /* 设置消息内容 */
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.content));
                startActivity(intent);
                break;
            case R.id.update:
                // The update row opens the fixed homepage in a browser; it does not rerun the
                // version check.
                openHomepage();
                break;
            case R.id.help:
                intent = new Intent(ServiceMainActivity.this, MainTeacher.class);
                startActivity(intent);

                break;
            case R.id.language:
                Bundle bd = new Bundle();
                bd.putString("msg", getString(R.string.language));
                bd.putString("cancel", getString(R.string.alert_dialog_cancel));
                // Position 0 English, 1 Chinese: LocaleItemClickListener adds 1 for set_Locale.
                bd.putStringArray("destructive", new String[]{"English", "中文"});
                // LocaleItemClickListener keeps this activity so it can reach the application
                // object and start the splash screen.
                AlertViewCustom languages = new AlertViewCustom().setOnItemClickListener(new LocaleItemClickListener(this));
                languages.setArguments(bd);
                languages.show(getSupportFragmentManager(), "AlertView");
                break;
        }
    }

    private void openHomepage() {
        Uri uri = Uri.parse("https://www.metrica.it");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void showUpdateDialog() {
        // The first showDialog call for an id goes through onCreateDialog; Android then caches
        // that dialog and reshows it for later calls.
        showDialog(DIALOG_ALERT);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ALERT:
                AlertDialog.Builder builder = new AlertDialog.Builder(ServiceMainActivity.this);

                builder.setTitle(R.string.alert_dialog_net_error_title);
                builder.setMessage(R.string.alert_dialog_net_error_message);
                // 更新
                builder.setPositiveButton(R.string.alert_gengxin_sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk();

                    }
                });
                // 稍后更新
                builder.setNegativeButton(R.string.alert_gengxin_calcle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing later only marks the flag; no download has started, so nothing
                        // else needs undoing.
                        cancelUpdate = true;
                    }
                });
                dialog = builder.create();
                break;
            case PROGRESS_DIALOG:
                mProgress = new ProgressDialog(this);
                mProgress.setTitle(getString(R.string.updating));
                mProgress.setMessage(getString(R.string.update));
                mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Back and outside touches cannot dismiss it, so the Cancel button is the only way
                // out, and that button also sets cancelUpdate for the worker.
                mProgress.setCancelable(false);
                mProgress.setIndeterminate(false);
                mProgress.setButton(getString(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        cancelUpdate = true;
                        mProgress.cancel();
                    }
                });
                dialog = mProgress;
                break;
            default:
                dialog = mProgress;
                break;
        }
        return dialog;
    }

    class UpdateAPK extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject json = null;
            try {
                String res = serverTool.invokeServer(Constant.getBackAddress() + "getUpdateDym.do", "", "UTF-8");

                json = new JSONObject(res);

            } catch (Exception e) {
                e.printStackTrace();
                Trace.e("XX45 ??++++" + e.getMessage());
            }
            return json;
        }

        /**
         * Runs on the main thread; a null result does nothing. json.get("status") + "" turns a
         * numeric or string status into text, so 0 and "0" both show the above_next toast.
         * Otherwise download_path is stored and version codes are compared: server 12 against
         * installed 11 shows the update alert, while 11 or less shows the latest-version toast.
         */
        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                try {
                    String status = json.get("status") + "";
                    if (status.equals("0")) {
                        String currentVersionName = Constant.getCurrentVersionName(ServiceMainActivity.this);
                        Toast.makeText(ServiceMainActivity.this, getString(R.string.above_next) + currentVersionName, Toast.LENGTH_SHORT).show();
                    } else {
                        int serverVersionCode = json.getInt("version_code");
                        downloadPath = json.getString("download_path");
                        int currentVersionCode = Constant.getCurrentVersion(ServiceMainActivity.this);
                        if (serverVersionCode <= currentVersionCode) {
                            String currentVersionName = Constant.getCurrentVersionName(ServiceMainActivity.this);
                            Toast.makeText(ServiceMainActivity.this, getString(R.string.lastest_version) + currentVersionName, Toast.LENGTH_SHORT).show();
                        } else {
                            showUpdateDialog();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Trace.e("XX46+++++" + e.getMessage());
                }
            }
        }
    }

    private void downloadApk() {
        // The progress dialog is built before the thread starts, since the thread calls setMax on
        // mProgress.
        showDialog(PROGRESS_DIALOG);
        new downloadApkThread().start();
    }

    private class downloadApkThread extends Thread {

        @Override
        public void run() {
            try {
                // Without mounted external storage the thread writes nothing and sends no message.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    savePath = Constant.SDCARD + "updateApk";

                    // apkName keeps the slash from lastIndexOf: a download_path ending in
                    // /app/new.apk gives "/new.apk", which new File(savePath, apkName) places
                    // inside savePath.
                    apkName = downloadPath.substring(downloadPath.lastIndexOf("/"));

                    // An existing folder is emptied first so only the new package remains; a
                    // missing one is created with mkdir, which creates only the last level.
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdir();
                    } else {
                        cleanAPK(file);
                    }

                    File apkFile = new File(savePath, apkName);

                    FileOutputStream fos = new FileOutputStream(apkFile);

                    URL url = new URL(downloadPath);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();

                    // getContentLength returns -1 when the server sends no length; the value
                    // becomes the progress maximum.
                    int length = conn.getContentLength();

                    mProgress.setMax(length);

                    InputStream is = conn.getInputStream();
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    // Each pass reads up to 1024 bytes, adds them to the running count and posts
                    // DOWNLOAD so the main thread moves the bar. read returns -1 at end of stream,
                    // which posts DOWNLOAD_FINISH and leaves the loop before writing; cancelUpdate
                    // ends the loop after the current chunk is written.
                    do {
                        int read = is.read(buffer);
                        count += read;
                        progress = count;

                        mHandler.sendEmptyMessage(DOWNLOAD);

                        if (read <= 0) {
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        fos.write(buffer, 0, read);
                    } while (!cancelUpdate);
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Trace.e("XX47+++++" + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Trace.e("XX48+++++" + e.getMessage());
            }

        }

        /**
         * Deletes each entry directly inside dir; listFiles gives null when dir is not a readable
         * directory, and that case returns early like an empty folder.
         */
        private void cleanAPK(File dir) {
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * Created on the main thread, so it handles messages there; the worker updates the dialog only
     * through these messages.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {


                case DOWNLOAD:
                    mProgress.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    mProgress.dismiss();
                    // Dismissing first keeps the progress dialog from staying over the installer.
                    installApk();
                    break;


            }
        }
    };

    /**
     * Returns false when there is no active network, otherwise whether that network reports itself
     * available.
     */
    private boolean checkNetwork() {
        ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        if (info == null)
            return false;
        else
            return info.isAvailable();
    }

    private void installApk() {
        // Rebuilds the same path the worker wrote, from savePath and apkName.
        File apkFile = new File(savePath, apkName);
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The APK MIME type routes the view intent to the system package installer.
        it.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        startActivity(it);
    }

}
