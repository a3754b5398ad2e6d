/*
 * Menu of five catalog buttons, each launching ProductCatalog. Every handler sends two extras: the
 * resource id of its own titles-and-locations string array, and the button's visible label as the
 * page title. So the text on a button decides the title of the catalog it opens. The handlers
 * differ only in the array id, so adding a catalog means adding a button and a handler with a new
 * array. Each resume reports an analytics screen view under a name taken from a string resource.
 */
package com.weltania.vpcalc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.weltania.vpcalc.analytics.AppAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ProductCatalogMenu extends Activity {

	/**
	 * Public with a single View parameter, which is the form a layout's android:onClick attribute
	 * requires; it closes the menu.
	 */
	public void onClickHome(View v) {
		finish();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since window features cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.prodcat_menu);
        
        // The lookups come after setContentView; before it, findViewById would find nothing and
        // the casts below would yield null buttons.
        Button oilinjrotary = (Button) findViewById(R.id.oil_inj_rotary);
        Button dry_vane = (Button) findViewById(R.id.dry_vane);
        Button liquid_ring = (Button) findViewById(R.id.liquid_ring);
        Button steam_ejec = (Button) findViewById(R.id.steam_ejec);
        Button accessories = (Button) findViewById(R.id.accessories);
        
        oilinjrotary.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ProductCatalogMenu.this, ProductCatalog.class);
				// Passes an int resource id, which ProductCatalog reads back with getInt and
				// resolves through getStringArray.
				i.putExtra(ProductCatalog.PARAM_PRODCAT_TITLES_AND_LOCATION, 
						R.array.prodcat_oil_injected_titles_and_locations);
				// The button's label becomes the catalog title, so renaming a button also renames
				// its page.
				i.putExtra(ProductCatalog.TITLE, ((Button)v).getText());
				startActivity(i);
		        // Called right after startActivity so the slide-in and fade-out apply to this
		        // launch.
		        overridePendingTransition(R.anim.slide_in_right, 
		        		android.R.anim.fade_out);
			}
		});
        
        dry_vane.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ProductCatalogMenu.this, ProductCatalog.class);
				// Identical to the handler above except for the dry vane array.
				i.putExtra(ProductCatalog.PARAM_PRODCAT_TITLES_AND_LOCATION, 
						R.array.prodcat_dry_vane_titles_and_locations);
				i.putExtra(ProductCatalog.TITLE, ((Button)v).getText());
				startActivity(i);
		        overridePendingTransition(R.anim.slide_in_right, 
		        		android.R.anim.fade_out);
			}
		});
        
        liquid_ring.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ProductCatalogMenu.this, ProductCatalog.class);
				// Identical except for the liquid ring array.
				i.putExtra(ProductCatalog.PARAM_PRODCAT_TITLES_AND_LOCATION, 
						R.array.prodcat_liquid_ring_titles_and_locations);
				i.putExtra(ProductCatalog.TITLE, ((Button)v).getText());
				startActivity(i);
		        overridePendingTransition(R.anim.slide_in_right, 
		        		android.R.anim.fade_out);
			}
		});

        steam_ejec.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ProductCatalogMenu.this, ProductCatalog.class);
				// Identical except for the steam ejector array.
				i.putExtra(ProductCatalog.PARAM_PRODCAT_TITLES_AND_LOCATION, 
						R.array.prodcat_steam_ejec_titles_and_locations);
				i.putExtra(ProductCatalog.TITLE, ((Button)v).getText());
				startActivity(i);
		        overridePendingTransition(R.anim.slide_in_right, 
		        		android.R.anim.fade_out);
			}
		});

        accessories.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ProductCatalogMenu.this, ProductCatalog.class);
				// Identical except for the accessories array.
				i.putExtra(ProductCatalog.PARAM_PRODCAT_TITLES_AND_LOCATION, 
						R.array.prodcat_accessories_titles_and_locations);
				i.putExtra(ProductCatalog.TITLE, ((Button)v).getText());
				startActivity(i);
		        overridePendingTransition(R.anim.slide_in_right, 
		        		android.R.anim.fade_out);
			}
		});

    }
    
    @Override
    protected void onResume() {
        super.onResume();
        AppAnalytics app = (AppAnalytics) getApplication();
		Tracker t = app.getTracker(AppAnalytics.TrackerName.GLOBAL_TRACKER);
		// The name comes from a fixed resource rather than a view, so it is the same on every
		// visit.
		t.setScreenName(getString(R.string.com_weltania_vpcalc_ProductCatalogMenu));
		t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
