/*
 * Read-only holder for one measurement row: the constructor fixes the values, and the getters only
 * read them back.
 */
package com.Bralatro.iMeter.sketch3.bean;

/**
 * One measured line of a sketch, as a row of sketchDataInfoTable.
 */
public class SketchDataInfo {
    private String itemName;
    private String description;
    private String measureData;
    private String gradient;

    /**
     * Arguments follow the table's columns after the ids: item_name, description, measure_data,
     * gradient.
     */
    public SketchDataInfo(String itemName, String description, String measureData, String gradient) {
        this.itemName = itemName;
        this.description = description;
        this.measureData = measureData;
        this.gradient = gradient;
    }

    public String getItemName() {
        return itemName;
    }

    public String getDescription() {
        return description;
    }

    public String getMeasureData() {
        return measureData;
    }

    public String getGradient() {
        return gradient;
    }
}
