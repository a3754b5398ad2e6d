/*
 * Small working replacement for MPAndroidChart (not served): the text style of a chart's labels,
 * kept as set; this chart draws no axis labels.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

public abstract class LabelBase {

    private float mTextSize = 10f;
    private Typeface mTypeface;

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }
}
