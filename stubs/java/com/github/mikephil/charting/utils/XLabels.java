/*
 * Small working replacement for MPAndroidChart (not served): the style of the x labels, which
 * this chart does not draw.
 */
package com.github.mikephil.charting.utils;

public class XLabels extends LabelBase {

    private boolean mCenterXLabelText;

    public void setCenterXLabelText(boolean center) {
        mCenterXLabelText = center;
    }
}
