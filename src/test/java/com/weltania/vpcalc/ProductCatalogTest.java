/*
 * Robolectric tests of the product catalog screens. The menu must log a screen view when it is
 * built, and each of its buttons must start ProductCatalog with the matching page array and its
 * own label as the title. ProductCatalog must then build one action-bar tab per array entry, load
 * each entry's page from the app assets, and finish when Up is pressed. Screen views are found by
 * scanning what ShadowLog captured under the Tracker log tag.
 */
package com.weltania.vpcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProductCatalogTest {

    /**
     * True when any captured Tracker line is a screenview hit whose cd value is exactly the name.
     * The trailing comma keeps a shorter name from matching a longer one: "Product catalog" does
     * not match "&cd=Product catalog menu,".
     */
    private static boolean screenHit(String name) {
        return ShadowLog.getLogsForTag(Tracker.LOG_TAG).stream()
                .anyMatch(h -> h.msg.contains("&t=screenview") && h.msg.contains("&cd=" + name + ","));
    }

    @Test
    public void eachButtonOpensTheCatalogWithItsPagesAndTitle() {
        // setup() runs the whole create-start-resume lifecycle, so the screen hit checked next
        // must already have been sent by then.
        Activity menu = Robolectric.buildActivity(ProductCatalogMenu.class).setup().get();
        assertTrue(screenHit("Product catalog"));
        // buttons and pages are parallel arrays: the click at index i must carry the array
        // resource at the same index.
        int[] buttons = { R.id.oil_inj_rotary, R.id.dry_vane, R.id.liquid_ring, R.id.steam_ejec, R.id.accessories };
        int[] pages = { R.array.prodcat_oil_injected_titles_and_locations, R.array.prodcat_dry_vane_titles_and_locations,
            R.array.prodcat_liquid_ring_titles_and_locations, R.array.prodcat_steam_ejec_titles_and_locations,
            R.array.prodcat_accessories_titles_and_locations };
        for (int i = 0; i < buttons.length; i++) {
            Button button = (Button) menu.findViewById(buttons[i]);
            button.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent started by its own click.
            Intent opened = shadowOf(menu).getNextStartedActivity();
            assertEquals(ProductCatalog.class.getName(), opened.getComponent().getClassName());
            // 0 is returned when the extra is absent, so a click that sends no page array fails
            // this comparison.
            assertEquals(pages[i], opened.getIntExtra(ProductCatalog.PARAM_PRODCAT_TITLES_AND_LOCATION, 0));
            String title = button.getText().toString();
            // The title extra must equal the label the user tapped, not a fixed string.
            assertEquals(title, opened.getExtras().get(ProductCatalog.TITLE).toString());
        }
    }

    @Test
    public void theCatalogShowsOneTabPerPageAndUpFinishesIt() {
        // The intent is built by hand with the same extras the menu sends, so the catalog is
        // checked apart from the menu.
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .setClassName("com.weltania.vpcalc", ProductCatalog.class.getName())
                .putExtra(ProductCatalog.PARAM_PRODCAT_TITLES_AND_LOCATION, R.array.prodcat_oil_injected_titles_and_locations)
                .putExtra(ProductCatalog.TITLE, "Oil injected rotary vane pumps");
        ProductCatalog catalog = Robolectric.buildActivity(ProductCatalog.class, intent).setup().get();
        // Runs the work posted to the main looper during setup, so the pager's fragments exist
        // before they are looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();

        ActionBar bar = catalog.getActionBar();
        String[] entries = catalog.getResources().getStringArray(R.array.prodcat_oil_injected_titles_and_locations);
        assertEquals(entries.length, bar.getTabCount());
        for (int i = 0; i < entries.length; i++) {
            String[] titleAndLocation = entries[i].split(",");
            assertEquals(titleAndLocation[0], bar.getTabAt(i).getText().toString());
            // "android:switcher:<pager id>:<position>" is the tag that the support library's
            // FragmentPagerAdapter gives the fragment at each position.
            WebView page = (WebView) catalog.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView().findViewById(R.id.webview1);
            assertEquals("file:///android_asset/" + titleAndLocation[1], shadowOf(page).getLastLoadedUrl());
        }
        assertEquals("Oil injected rotary vane pumps", catalog.getTitle().toString());
        assertTrue(screenHit("Oil injected rotary vane pumps"));

        // android.R.id.home is the Up item in the action bar.
        shadowOf(catalog).clickMenuItem(android.R.id.home);
        assertTrue(catalog.isFinishing());
    }
}
