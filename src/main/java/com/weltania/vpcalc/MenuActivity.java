/*
 * Start menu with three buttons. Each click starts one screen with a slide-in transition, and each
 * resume reports a screen view to the global analytics tracker. All three buttons share one
 * onClick, which picks the target activity class from the clicked view's id.
 */
package com.weltania.vpcalc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.weltania.vpcalc.analytics.AppAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Main menu that the splash screen opens: system evaluation, product catalog and contacts.
 */
public class MenuActivity extends Activity implements OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because the platform rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menu);

        findViewById(R.id.sysEval).setOnClickListener(this);
        findViewById(R.id.prodCat).setOnClickListener(this);
        findViewById(R.id.contact).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Class<? extends Activity> target;
        switch (v.getId()) {
        case R.id.sysEval:
            target = SysEval.class;
            break;
        case R.id.prodCat:
            target = ProductCatalogMenu.class;
            break;
        // Any id not matched above, which in practice is the contact button, opens Contact; a new
        // button registered in onCreate would land here too unless it gets its own case.
        default:
            target = Contact.class;
            break;
        }
        startActivity(new Intent(this, target));
        // This is called right after startActivity so that the new screen slides in from the right
        // while the menu fades out.
        overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppAnalytics app = (AppAnalytics) getApplication();
        Tracker t = app.getTracker(AppAnalytics.TrackerName.GLOBAL_TRACKER);
        t.setScreenName(getString(R.string.com_weltania_vpcalc_MenuActivity));
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
