/*
 * Loads the shapes stored for one scene, keyed by that scene's ID, on a background thread. It
 * passes them to the measure activity's onPostExecute with code 0, then calls the base
 * onPostExecute.
 */
package com.MelbeVik;

import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.MeasureActivity1;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.luo.loAndroid.drawingboard.Mc_Object;
import com.luo.loAndroid.drawingboard.Mc_Scene;

import java.util.List;

/*
获取指定场景的图形列表
 */
public class Mc_AsyncTask2 extends Mc_Base_AsyncTask<Void,Void,List<Mc_Object>> {

    private Mc_Scene mc_scene;
    private MeasureActivity1 getMeasureActivity1()
    {
        return (MeasureActivity1) context;
    }

    DBOpenHelper dbOpenHelp;
    public Mc_AsyncTask2(MeasureActivity1 context,DBOpenHelper dbOpenHelp,Mc_Scene mc_scene) {
        super(context);
        this.mc_scene = mc_scene;
        this.dbOpenHelp = dbOpenHelp;
        tip = context.getResources().getString(R.string.data_reading);    //加载数据中
    }

    @Override
    protected List<Mc_Object> doInBackground(Void... voids) {

        // Appending the ID to an empty string gives the text form that loadObjects is called with.
        return dbOpenHelp.loadObjects(""+mc_scene.getID());
    }

    @Override
    protected void onPostExecute(List<Mc_Object> items) {

        // Code 0 marks a shape-list result for the measure activity.
        getMeasureActivity1().onPostExecute(items,0);

        super.onPostExecute(items);
    }
}
