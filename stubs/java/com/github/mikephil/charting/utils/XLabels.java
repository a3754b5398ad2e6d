/*
 * Small working replacement for MPAndroidChart (not served): the style of the x labels, which this chart does not draw.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

public class XLabels {

    private float mTextSize = 10f;
    private Typeface mTypeface;
    private boolean mCenterXLabelText;

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public void setCenterXLabelText(boolean center) {
        mCenterXLabelText = center;
    }
}
