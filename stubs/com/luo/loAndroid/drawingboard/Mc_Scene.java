// Stand-in for the drawing-board library's scene: one sketch (its database id, name and background
// picture), handed between screens as a Serializable extra.
package com.luo.loAndroid.drawingboard;

import android.content.ContentValues;

import java.io.File;
import java.io.Serializable;

public class Mc_Scene implements Serializable {
    private int ID;
    private String s_name;
    private String s_img_url;
    /** Marked in the sketch list for deletion. */
    public boolean delete;

    public static Mc_Scene create_Mc_Scene(int id) {
        Mc_Scene scene = new Mc_Scene();
        scene.ID = id;
        return scene;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getS_name() {
        return s_name;
    }

    public void setS_name(String s_name) {
        this.s_name = s_name;
    }

    public String getS_img_url() {
        return s_img_url;
    }

    public void setS_img_url(String s_img_url) {
        this.s_img_url = s_img_url;
    }

    /** The row of mcScenceTable (the id is the table's own). */
    public ContentValues getValue() {
        ContentValues values = new ContentValues();
        values.put("s_name", s_name);
        values.put("s_img_url", s_img_url);
        return values;
    }

    /** The background file's name without folder and ".jpg": "/x/image/Ab12.jpg" gives "Ab12". */
    public String getImageFileName() {
        String name = new File(s_img_url).getName();
        return name.endsWith(".jpg") ? name.substring(0, name.length() - 4) : name;
    }
}
