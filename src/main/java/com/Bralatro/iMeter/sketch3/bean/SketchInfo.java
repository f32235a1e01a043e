package com.Bralatro.iMeter.sketch3.bean;

/**
 * One sketch as stored in mcScenceTable.
 */
public class SketchInfo {
    public int id;
    public String name;
    public String imageUrl;
}
