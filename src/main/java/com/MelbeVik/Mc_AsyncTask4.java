/*
 * Deletes the marked scenes of a scene list through the database helper on a background thread. It
 * holds the list's lock while the helper walks the list with an iterator. It then reports to the
 * grid activity with code 10 and calls the base onPostExecute.
 */
package com.MelbeVik;

import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.SketchGridViewActivity1;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.luo.loAndroid.drawingboard.Mc_Scene;

import java.util.Iterator;
import java.util.List;

/*
处理场景列表
 */
public class Mc_AsyncTask4 extends Mc_Base_AsyncTask<List<Mc_Scene>,Void,Boolean> {


    private SketchGridViewActivity1 getSketchGridViewActivity1()
    {
        return (SketchGridViewActivity1) context;
    }

    DBOpenHelper dbOpenHelp;
    public Mc_AsyncTask4(SketchGridViewActivity1 context, DBOpenHelper dbOpenHelp) {
        super(context);
        this.dbOpenHelp = dbOpenHelp;
        tip = context.getResources().getString(R.string.data_handle);//数据处理中
    }

    @Override
    protected Boolean doInBackground(List<Mc_Scene>... lists) {

        // Only the first list passed to execute is used. Its iterator is what deleteMarkedScenes
        // walks.
        Iterator<Mc_Scene> it = lists[0].iterator();

        // Other code that locks the same list cannot change it while deleteMarkedScenes walks through it.
        synchronized (lists[0]) {

            dbOpenHelp.deleteMarkedScenes(it);

        }

        // Always true, whatever deleteMarkedScenes did.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {

        // Code 10 marks the end of a scene-deletion run for the grid activity.
        getSketchGridViewActivity1().onPostExecute(aBoolean,10);


        super.onPostExecute(aBoolean);
    }
}
