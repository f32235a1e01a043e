/*
 * Loads every saved scene from the database on a background thread and hands the list to the
 * sketch grid activity. Before the read it clears Glide's disk cache. When done, it passes the
 * list to the activity's onPostExecute with code 0 and only then calls the base onPostExecute.
 */
package com.MelbeVik;

import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.SketchGridViewActivity1;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.bumptech.glide.Glide;
import com.luo.loAndroid.drawingboard.Mc_Scene;

import java.util.List;

/*
获取所有的场景
 */
public class Mc_AsyncTask extends Mc_Base_AsyncTask<Void,Void,List<Mc_Scene>> {


    private SketchGridViewActivity1 getSketchGridViewActivity1()
    {
        return (SketchGridViewActivity1) context;
    }

    DBOpenHelper dbOpenHelp;

    public Mc_AsyncTask(SketchGridViewActivity1 context, DBOpenHelper dbOpenHelp) {
        super(context);
        this.dbOpenHelp = dbOpenHelp;
        tip = context.getResources().getString(R.string.data_reading);        //"加载数据中..."
    }

    @Override
    protected List<Mc_Scene> doInBackground(Void... voids) {

        // Glide requires clearDiskCache to run off the main thread, which is why it sits in
        // doInBackground.
        Glide.get(context).clearDiskCache();

        return dbOpenHelp.loadScenes();

    }

    @Override
    protected void onPostExecute(List<Mc_Scene> items) {

        // Code 0 is the value this task uses to mark a scene-list result.
        getSketchGridViewActivity1().onPostExecute(items,0);


        super.onPostExecute(items);
    }
}
