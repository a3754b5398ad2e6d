/*
 * Tests what happens to a finished report. Save must write a one-page PDF and offer it through a
 * chooser to a viewer. Send must offer an email to the contact address with the PDF attached. When
 * the output folder cannot be made, the screen must show an error, close the progress dialog and
 * start no activity. Each test builds the report with the static helpers in SysEvalReportTest and
 * checks the written PDF with PDFBox.
 */
package com.weltania.vpcalc;

import static com.weltania.vpcalc.SysEvalDriver.REPORT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReportExportTest {

    /**
     * One pump with flow 300 m3/h and pressures of 200 to 300 mbar (a), at pump type and quantity
     * position 0, then a proceed as Ann, so the Report tab holds a computed report.
     */
    private static SysEvalDriver withReport() {
        SysEvalDriver d = SysEvalReportTest.atTheContactForm(0, "200", "300", 0);
        SysEvalReportTest.proceedAs(d, "Ann", "ann@example.com", "Acme");
        return d;
    }

    /**
     * Takes the next started intent, which must be a chooser, and returns the intent it wraps
     * after checking that intent's action.
     */
    private static Intent chooserTarget(SysEvalDriver d, String action) {
        Intent chooser = shadowOf(d.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        return target;
    }

    @Test
    public void saveWritesThePdfFromTheTemplateAndOffersAViewer() throws Exception {
        SysEvalDriver d = withReport();
        d.click(REPORT, R.id.save);

        Intent view = chooserTarget(d, Intent.ACTION_VIEW);
        assertEquals("application/pdf", view.getType());
        // The PDF is opened straight from the path of the URI that the viewer would receive.
        File pdf = new File(view.getData().getPath());
        try (PDDocument doc = PDDocument.load(pdf)) {
            assertEquals(1, doc.getNumberOfPages());
            String text = new PDFTextStripper().getText(doc);
            assertTrue(text, text.contains("Dear Ann,"));
            // intValue() truncates, so a power value of 1234.7 must appear as "1234". The unit
            // must start the next line of the extracted text.
            assertTrue(text, text.contains(d.activity.getModel().getPowerValue().intValue() + "\nkWh/year*"));
        }
    }

    @Test
    public void sendOffersEmailWithThePdfAttached() {
        SysEvalDriver d = withReport();
        d.click(REPORT, R.id.send);

        Intent send = chooserTarget(d, Intent.ACTION_SEND);
        assertArrayEquals(new String[] { "ann@example.com" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment must be a non-empty file whose name ends in .pdf.
        assertTrue(new File(pdf.getPath()).getName().endsWith(".pdf"));
        assertTrue(new File(pdf.getPath()).length() > 0);
    }

    @Test
    public void aFailedWriteSaysSoAndClosesTheProgress() throws Exception {
        SysEvalDriver d = withReport();
        // a file where the report's folder should be
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : d.activity.getCacheDir();
        // createNewFile returns false if the name already exists, so this also proves nothing was
        // at that path before the save.
        assertTrue(new File(root, ".atlas").createNewFile());
        d.click(REPORT, R.id.save);

        assertEquals(d.activity.getString(R.string.error_msg_generating_report), SysEvalDriver.latestDialogMessage());
        // No ProgressDialog among the dialogs shown may still be on screen after the failure.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dlg -> dlg instanceof ProgressDialog && dlg.isShowing()));
        // null means neither a viewer chooser nor any other activity was started.
        assertNull(shadowOf(d.activity).getNextStartedActivity());
    }
}
