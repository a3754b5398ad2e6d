/*
 * Splash screen that shows a layout for one second, then opens MenuActivity and closes itself. On
 * each creation it forces three preference flags to true, and on each resume it checks Google Play
 * services availability. The delayed switch goes through a Handler that onDestroy clears, so the
 * menu opens only while the splash is still alive.
 */
package com.weltania.vpcalc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class ACMain extends Activity {

    private static final long SPLASH_WAIT_TIME = 1000;
    /**
     * Request code passed to getErrorDialog; it would identify the result of an install prompt.
     */
    private static final int INSTALL_PLAY = 0;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_acmain);
        
        // The portrait lock applies only where the resource flag is true, so other configurations
        // keep free rotation.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        // Created on the UI thread in onCreate, so the Runnable below runs on the main thread,
        // where starting an activity is allowed.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(ACMain.this, MenuActivity.class);
                startActivity(i);
                // Finishing removes the splash from the back stack, so Back in the menu does not
                // return here.
                finish();
                overridePendingTransition(R.anim.slide_in_right,
                        android.R.anim.fade_out);
            }
        }, SPLASH_WAIT_TIME);
        
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = getSharedPreferences(
        		getString(R.string.pref_file_name), 0);
        
        SharedPreferences.Editor editor = prefs.edit();
        
        // Set on every launch, so any false value stored earlier for these three keys is
        // overwritten.
        editor.putBoolean(getString(R.string.min_p), true);
		editor.putBoolean(getString(R.string.max_p), true);
		editor.putBoolean(getString(R.string.flow), true);
		// commit writes synchronously on the main thread, so the values are on disk before the
		// menu reads them.
		editor.commit();
        
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early, by Back, drops the pending opening of the menu
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

	@Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on first launch, so returning from another app rechecks
        // availability.
        int errCode = GooglePlayServicesUtil.
                isGooglePlayServicesAvailable(this);
        if (errCode != ConnectionResult.SUCCESS) {
            // the error dialog is created but not shown
            GooglePlayServicesUtil.
                    getErrorDialog(errCode, this, INSTALL_PLAY,
                            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
    }
}
