package com.MelbeVik;

import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.MeasureActivity1;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.luo.loAndroid.drawingboard.Mc_Object;

import java.util.List;

/*
保存图形
 */
public class Mc_AsyncTask3 extends Mc_Base_AsyncTask<List<Mc_Object>,Void,Boolean> {


    private MeasureActivity1 getMeasureActivity1()
    {
        return (MeasureActivity1) context;
    }

    DBOpenHelper dbOpenHelp;
    public Mc_AsyncTask3(MeasureActivity1 context, DBOpenHelper dbOpenHelp) {
        super(context);
        this.dbOpenHelp = dbOpenHelp;
        tip = context.getResources().getString(R.string.data_handle);    //数据处理中
    }

    @Override
    protected Boolean doInBackground(List<Mc_Object>... lists) {


        // Callers must pass exactly two lists, which go to saveObjects in this order. Fewer throws.
        List<Mc_Object> old = lists[0];
        List<Mc_Object> now = lists[1];

        dbOpenHelp.saveObjects(old,now);

        // Runs on the background thread, only after saveObjects returns.
        getMeasureActivity1().saveShotToFile();

        // Always true, so failures are never reported through the result.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {

        getMeasureActivity1().onPostExecute(aBoolean,1);


        super.onPostExecute(aBoolean);
    }
}
