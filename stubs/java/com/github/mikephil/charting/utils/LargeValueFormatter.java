/*
 * Small working replacement for MPAndroidChart (not served): writes large values with a
 * thousands suffix, e.g. 12500 as "12.5k" and 3400000 as "3.4m".
 */
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public class LargeValueFormatter {

    private static final String[] SUFFIXES = { "", "k", "m", "b", "t" };

    private final DecimalFormat mFormat = new DecimalFormat("###.#");

    public String getFormattedValue(float value) {
        int suffix = 0;
        while (Math.abs(value) >= 1000 && suffix < SUFFIXES.length - 1) {
            value /= 1000;
            suffix++;
        }
        return mFormat.format(value) + SUFFIXES[suffix];
    }
}
