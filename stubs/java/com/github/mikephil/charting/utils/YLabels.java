/*
 * Small working replacement for MPAndroidChart (not served): how values are written; its text
 * style is kept, the chart draws no axis.
 */
package com.github.mikephil.charting.utils;

public class YLabels extends LabelBase {

    private LargeValueFormatter mFormatter;

    public void setFormatter(LargeValueFormatter formatter) {
        mFormatter = formatter;
    }

    /** The value through the formatter, or as a whole number without one. */
    public String format(float value) {
        return mFormatter == null ? Integer.toString(Math.round(value)) : mFormatter.getFormattedValue(value);
    }
}
