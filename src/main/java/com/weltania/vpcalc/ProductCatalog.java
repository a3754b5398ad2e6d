/*
 * Shows a catalog as swipeable pages, one WebViewFragment per entry of a string-array resource.
 * The launching intent supplies a TITLE extra for the activity title and an int extra holding the
 * array's resource id. Each array item is a "title,location" pair split at the comma into the page
 * title and the location handed to the fragment. The adapter is provided through the
 * getFragmentPagerAdapter override, and each resume sends an analytics screen view named after the
 * current title.
 */
package com.weltania.vpcalc;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.weltania.vpcalc.analytics.AppAnalytics;
import com.weltania.vpcalc.fragments.WebViewFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ProductCatalog extends ACActivity {

	public static final String PARAM_PRODCAT_TITLES_AND_LOCATION = "TANDL";

	protected static final String TITLE = "TITLE";
	

	FragmentPagerAdapter mAppSectionsPagerAdapter;

	ViewPager mViewPager;

	/**
	 * Holds two parallel arrays of equal length: index i gives page i's tab title and location.
	 */
	public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {
		String [] titles = null;
		String [] locations = null;
		
		public AppSectionsPagerAdapter(FragmentManager fm,
				String [] titlesAndLocations) {
			super(fm);
			titles = new String[titlesAndLocations.length];
			locations = new String[titlesAndLocations.length];
			int i = 0;
			for (String s : titlesAndLocations) {
				String [] tandl = s.split(",");
				titles[i] = tandl[0];
				locations[i++] = tandl[1];
			}
		}

		@Override
		public Fragment getItem(int i) {
			// A new fragment is built each time the pager asks, carrying only the location as an
			// argument.
			Fragment fragment = new WebViewFragment();
			Bundle args = new Bundle();
			args.putString(WebViewFragment.LOCATION, locations[i]);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return locations.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		
		// Assumes the launching intent always carries extras, as ProductCatalogMenu provides.
		String title = getIntent().getExtras().getString(TITLE);
		setTitle(title);
		
	}

    @Override
    protected void onResume() {
        super.onResume();
        AppAnalytics app = (AppAnalytics) getApplication();
		Tracker t = app.getTracker(AppAnalytics.TrackerName.GLOBAL_TRACKER);
		// The screen name is the title set in onCreate, so each catalog reports under its own
		// label.
		t.setScreenName(getTitle().toString());
		t.send(new HitBuilders.ScreenViewBuilder().build());
    }


	@Override
	protected FragmentPagerAdapter getFragmentPagerAdapter() {
		// The value is a resource id, not the strings themselves; getStringArray resolves it.
		int resid = getIntent().getExtras().getInt(PARAM_PRODCAT_TITLES_AND_LOCATION);
		return new AppSectionsPagerAdapter(getSupportFragmentManager(),
				getResources().getStringArray(resid));
	}
}
