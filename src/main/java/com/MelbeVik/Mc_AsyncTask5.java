/*
 * Builds a PDF from the measure canvas's PDF bitmap and writes it under Constant.SDCARD in a PDF
 * folder, named after the scene. On success it opens a share chooser for the file; on failure it
 * shows a toast. The url field carries the file path from doInBackground to onPostExecute.
 */
package com.MelbeVik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.MeasureActivity1;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.PDFWriterDemo;

import java.io.File;

/*
PDF异步处理
 */
public class Mc_AsyncTask5 extends Mc_Base_AsyncTask<Void,Void,Boolean> {


    private MeasureActivity1 getMeasureActivity1()
    {
        return (MeasureActivity1) context;
    }

    private String scene;
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the background
     * work ends.
     */
    String url;
    public Mc_AsyncTask5(MeasureActivity1 measureActivity, String scene) {
        super(measureActivity);
        this.scene = scene;
        tip = context.getResources().getString(R.string.pdf_exporting);    //PDF导出中...
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs after the base onPreExecute and makes the dialog dismissable with the back key.
        dialog.setCancelable(true);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Bitmap bitmap = getMeasureActivity1().getLoCanvas().getPDFBitmap();

        // For example, scene "Kitchen" gives Constant.SDCARD + "PDF/Kitchen.pdf".
        url = Constant.SDCARD + "PDF/" + scene + ".pdf";

        File file = new File(url);
        // Creates any missing folders before PDFWriterDemo writes the file. The result of mkdirs
        // is not checked.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        //生成PDF
        if(new PDFWriterDemo(getMeasureActivity1(),url,bitmap,scene).generatePDF1()) {
            return true;
        }else
        {
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);


        if(aBoolean)
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/pdf");

            File file = new File(url);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, Constant.FILE_PROVIDER_AUTHORITY, file));
            } else {
                intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
            }

            // A null title gives the chooser its default heading.
            context.startActivity(Intent.createChooser(intent, null));
        }else
        {
            Toast.makeText(context, R.string.handle_error, Toast.LENGTH_SHORT).show();      //数据处理出错
        }
    }
}
