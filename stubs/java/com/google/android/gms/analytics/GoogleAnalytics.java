/*
 * Stand-in for the analytics service of the Play services client library: it makes trackers that
 * build each hit as its map of fields and log it; nothing is sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * The configuration resource of a real tracker is not read here.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
