/*
 * Stand-in for the analytics tracker of the Play services client library: each hit is logged
 * under the tag "GAv4" as its map of fields; nothing is sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    public static final String LOG_TAG = "GAv4";

    private String mScreenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new TreeMap<String, String>(hit);
        if (mScreenName != null) {
            fields.put("&cd", mScreenName);
        }
        Log.i(LOG_TAG, "hit " + fields);
    }
}
