/*
 * Shows a ProgressDialog holding tip from onPreExecute until onPostExecute. tip has to be set
 * before execute, and a subclass that overrides onPostExecute must call super or the dialog stays
 * up.
 */
package com.MelbeVik;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/*
异步任务基类：执行期间显示提示对话框
 */
public abstract class Mc_Base_AsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected Context context;
    /** Text of the progress dialog, set by each subclass's constructor. */
    protected String tip;
    protected ProgressDialog dialog;

    public Mc_Base_AsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(context);
        dialog.setMessage(tip);
        // The dialog is not cancelable, so Back cannot hide it while the task runs.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onPostExecute(Result result) {
        dialog.dismiss();
    }
}
