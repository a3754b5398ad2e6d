/*
 * Tests the help features of SysEval. Tapping a field's title opens its help dialog with the
 * matching title and text. The pocket card asset is copied to a file and offered through a chooser
 * to a PDF viewer. The privacy-policy link on the report's contact form loads the bundled page
 * inside a dialog fragment.
 */
package com.weltania.vpcalc;

import static com.weltania.vpcalc.SysEvalDriver.ASSESS;
import static com.weltania.vpcalc.SysEvalDriver.PARAMS;
import static com.weltania.vpcalc.SysEvalDriver.REPORT;
import static com.weltania.vpcalc.SysEvalDriver.latestDialog;
import static com.weltania.vpcalc.SysEvalDriver.latestDialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SysEvalHelpTest {

    /**
     * Collects views in the tab whose text contains the string and clicks the first one. If
     * nothing matches, get(0) throws IndexOutOfBoundsException.
     */
    private static void clickText(SysEvalDriver d, int tab, int text) {
        ArrayList<View> found = new ArrayList<View>();
        d.fragment(tab).getView().findViewsWithText(found, d.activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        SysEvalDriver.idle();
    }

    @Test
    public void aFieldTitleOpensItsHelp() {
        SysEvalDriver d = new SysEvalDriver();
        clickText(d, PARAMS, R.string.runningHours);

        assertEquals(d.activity.getString(R.string.help_title_running_hrs),
                ((TextView) latestDialog().findViewById(R.id.dlg_title)).getText().toString());
        assertEquals(d.activity.getString(R.string.help_msg_running_hrs), latestDialogMessage());
    }

    @Test
    public void thePocketCardIsCopiedOutAndOfferedToAViewer() throws Exception {
        SysEvalDriver d = new SysEvalDriver();
        // The pocket card can be fetched from Assess before any parameters are entered.
        d.click(ASSESS, R.id.pocket_card_downloader);

        Intent chooser = shadowOf(d.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File card = new File(view.getData().getPath());
        // The copy's size must equal the asset's byte count as reported by available() on a
        // freshly opened stream.
        assertEquals(d.activity.getAssets().open("pocket_card_v9.pdf").available(), card.length());
    }

    @Test
    public void thePrivacyPolicyOpensInItsDialog() {
        SysEvalDriver d = SysEvalReportTest.atTheContactForm(0, "200", "300", 0);
        clickText(d, REPORT, R.string.collectPrivacyLink);

        // The dialog fragment is found under the tag "dlg". getShowsDialog() being true means it
        // is shown as a dialog, not placed in the layout.
        DialogFragment dialog = (DialogFragment) d.activity.getSupportFragmentManager().findFragmentByTag("dlg");
        WebView page = (WebView) dialog.getView().findViewById(R.id.webview1);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(dialog.getShowsDialog());
    }
}
