/*
 * Fills the tabbed base screen with two FragmentContact pages, one for the sales role and one for
 * service, and reports a screen view to analytics each time the screen resumes. The pager adapter
 * builds page i from ROLES and TITLES at index i, passing the role and its title text to the
 * fragment as arguments.
 */
package com.weltania.vpcalc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.weltania.vpcalc.analytics.AppAnalytics;
import com.weltania.vpcalc.fragments.FragmentContact;
import com.weltania.vpcalc.fragments.FragmentContact.FragmentRole;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sales and service contacts, one tab each.
 */
public class Contact extends ACActivity {

	/**
	 * ROLES and TITLES are parallel arrays, where entry i of each describes page i, so they must
	 * stay the same length; getCount reads only ROLES.
	 */
	private static final FragmentRole[] ROLES = { FragmentRole.SALES_CONTACT_FRAGMENT,
			FragmentRole.SERVICE_CONTACT_FRAGMENT };
	private static final int[] TITLES = { R.string.sales, R.string.serviceLocation };

	@Override
	protected void onResume() {
		super.onResume();
		// The cast requires AppAnalytics to be the running application class.
		AppAnalytics app = (AppAnalytics) getApplication();
		Tracker t = app.getTracker(AppAnalytics.TrackerName.GLOBAL_TRACKER);
		t.setScreenName(getString(R.string.com_weltania_vpcalc_Contact));
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected FragmentPagerAdapter getFragmentPagerAdapter() {
		return new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// A new fragment with fresh arguments is built for each call, so each page reads
				// its role and title from its own bundle.
				Fragment fragment = new FragmentContact();
				Bundle args = new Bundle();
				args.putSerializable(FragmentContact.KEY_ROLE, ROLES[position]);
				args.putString(FragmentContact.KEY_TITLE, getString(TITLES[position]));
				fragment.setArguments(args);
				return fragment;
			}

			@Override
			public int getCount() {
				return ROLES.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(TITLES[position]);
			}
		};
	}
}
