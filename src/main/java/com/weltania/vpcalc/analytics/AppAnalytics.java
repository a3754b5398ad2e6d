package com.weltania.vpcalc.analytics;

import android.app.Application;

import com.weltania.vpcalc.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: keeps one analytics tracker per name.
 */
public class AppAnalytics extends Application {

	public enum TrackerName {
		GLOBAL_TRACKER
	}

	/**
	 * Accessed only inside the synchronized getTracker.
	 */
	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized, as report hits are sent from a background thread.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		Tracker t = mTrackers.get(trackerId);
		if (t == null) {
			// Created once per name on first use, then reused; every name is built from the same
			// global_tracker configuration.
			t = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
			mTrackers.put(trackerId, t);
		}
		return t;
	}
}
