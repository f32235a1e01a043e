/*
 * Decodes the picture at a source Uri, scales it to the grid activity's mWidth by mHeight and
 * writes it to the path of a target Uri. It then reports that path to the activity together with
 * the type given to the constructor. Decoding takes two passes over the source: one for bounds
 * only, then one for pixels. Any exception, or a missing bitmap, makes doInBackground return null.
 * onPostExecute turns null into a toast instead of a callback.
 */
package com.MelbeVik;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.widget.Toast;

import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.SketchGridViewActivity1;
import com.Bralatro.iMeter.sketch3.Utils;
import com.Bralatro.iMeter.sketch3.util.BitmapUtil;

import java.io.InputStream;

/*
用于保存图片
 */
public class Mc_AsyncTask1 extends Mc_Base_AsyncTask<Uri,Void,String> {
    int type;

    private SketchGridViewActivity1 getSketchGridViewActivity1()
    {
        return (SketchGridViewActivity1) context;
    }

    public Mc_AsyncTask1(SketchGridViewActivity1 context,int type) {
        super(context);
        this.type = type;
        tip = context.getResources().getString(R.string.pic_exporting);        //"保存图片中..."
    }

    @Override
    protected String doInBackground(Uri... uris) {

        // Callers pass source then target. If fewer than two Uris are given, this line throws
        // outside any try block.
        Uri source = uris[0];Uri target = uris[1];

        ContentResolver resolver = context.getContentResolver();

        // 将位图高效加载到内存中
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode first gives the picture's size for the sample size.
        options.inJustDecodeBounds = true;
        try (InputStream bounds = resolver.openInputStream(source)) {
            BitmapFactory.decodeStream(bounds, null, options);
        } catch (Exception e) {
            return null;
        }
        // The sample size comes from the bounds read above and the activity's target size, so the
        // second decode loads a smaller picture.
        options.inSampleSize = Utils.calculateInSampleSize(options, getSketchGridViewActivity1().mWidth, getSketchGridViewActivity1().mHeight);

        // The first stream has been read to its end, so the full decode opens a second stream on
        // the same source.
        options.inJustDecodeBounds = false;
        InputStream inputStream = null;
        try {
            inputStream = resolver.openInputStream(source);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            bitmap = Utils.rotateIfNeeded(bitmap);

            if (bitmap != null) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                int width = getSketchGridViewActivity1().mWidth;
                int height = getSketchGridViewActivity1().mHeight;
                Matrix matrix = new Matrix();
                // Each axis is scaled on its own, so aspect ratio is not kept. For example, an
                // 800x600 bitmap with a 400x400 target gets factors 0.5 and about 0.667.
                matrix.postScale((float) width / w, (float) height / h);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                BitmapUtil.saveBitmapToSDCard(bitmap, target.getPath());

                // The returned path is what onPostExecute hands to the activity.
                return target.getPath();

            } else {
                return null;
            }

        } catch (Exception e) {

            return null;
        }

    }

    @Override
    protected void onPostExecute(String savedPath) {
        super.onPostExecute(savedPath);

        // Null stands for any failure in doInBackground.
        if (savedPath == null) {
            Toast.makeText(context, R.string.data_error, Toast.LENGTH_SHORT).show();        //数据处理出错
            return;
        }
        getSketchGridViewActivity1().onPostExecute(savedPath,type);
    }
}
