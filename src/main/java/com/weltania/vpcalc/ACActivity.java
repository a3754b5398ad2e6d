/*
 * Builds a tabbed screen from an adapter that each subclass supplies: the pager shows the
 * adapter's pages, and the action bar gets one tab per page titled with the adapter's page title.
 * Two listeners keep the pair in step, since a swipe selects the tab with the same index and
 * selecting a tab moves the pager. The home item closes the activity.
 */
package com.weltania.vpcalc;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.weltania.vpcalc.widgets.ACViewPager;

/**
 * Base of the tabbed screens: a pager whose pages come from getFragmentPagerAdapter, with one
 * action bar tab per page; tab and page are kept in step.
 */
public abstract class ACActivity extends FragmentActivity implements ActionBar.TabListener {

	protected ACViewPager mViewPager;

	protected abstract FragmentPagerAdapter getFragmentPagerAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every subclass uses this one layout, which must hold an ACViewPager with the pager id,
		// or the cast below fails.
		setContentView(R.layout.activity_product_catalog);

		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// The same adapter feeds the pager and the tab loop, so tab i and page i share their index
		// and title.
		FragmentPagerAdapter adapter = getFragmentPagerAdapter();
		mViewPager = (ACViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// Tabs are added only after mViewPager is set, because onTabSelected reads it.
		for (int i = 0; i < adapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab()
					.setText(adapter.getPageTitle(i))
					.setTabListener(this));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
