/*
 * Tests the app's start. When ACMain is created it must set three help-dialog preference flags
 * back to true. About one second later it must start MenuActivity and finish itself. Each of the
 * three MenuActivity buttons must then start its own screen.
 */
package com.weltania.vpcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashResetsTheHelpFlagsAndOpensTheMenuAfterOneSecond() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getString(R.string.pref_file_name), 0);
        // The flags are set to false first, so true values read later can only have been written
        // by the splash.
        prefs.edit().putBoolean("min_p", false).putBoolean("max_p", false).putBoolean("flow", false).commit();

        // The time is taken before the activity is built, so the waits below are measured from its
        // creation.
        long created = SystemClock.uptimeMillis();
        ACMain splash = Robolectric.buildActivity(ACMain.class).setup().get();

        assertTrue(prefs.getBoolean("min_p", false));
        assertTrue(prefs.getBoolean("max_p", false));
        assertTrue(prefs.getBoolean("flow", false));

        // Idles until 999 ms after creation. If setup took 5 ms, it idles 994 ms, and no activity
        // may have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 999 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Two more milliseconds pass the one-second mark, so the menu must now have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // buttons and screens are parallel arrays: the click at index i must start the class at
        // the same index.
        int[] buttons = { R.id.sysEval, R.id.prodCat, R.id.contact };
        Class<?>[] screens = { SysEval.class, ProductCatalogMenu.class, Contact.class };
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
