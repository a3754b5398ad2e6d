/*
 * Small working replacement for MPAndroidChart (not served): the data sets of a bar chart.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {

    private final List<String> mXVals;
    private final List<BarDataSet> mDataSets;
    private float mGroupSpace = 0.8f;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    /** The gap between bars, as a share of one bar's width. */
    public void setGroupSpace(float groupSpace) {
        mGroupSpace = groupSpace;
    }

    public float getGroupSpace() {
        return mGroupSpace;
    }

    public List<BarDataSet> getDataSets() {
        return mDataSets;
    }
}
