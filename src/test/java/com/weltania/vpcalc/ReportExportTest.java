package com.weltania.vpcalc;

import static com.weltania.vpcalc.SysEvalDriver.REPORT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportExportTest {

    private static SysEvalDriver withReport() {
        SysEvalDriver d = SysEvalReportTest.atTheContactForm(0, "200", "300", 0);
        SysEvalReportTest.proceedAs(d, "Ann", "ann@example.com", "Acme");
        return d;
    }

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
        File pdf = new File(view.getData().getPath());
        try (PDDocument doc = PDDocument.load(pdf)) {
            assertEquals(1, doc.getNumberOfPages());
            String text = new PDFTextStripper().getText(doc);
            assertTrue(text, text.contains("Dear Ann,"));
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
        assertTrue(new File(pdf.getPath()).getName().endsWith(".pdf"));
        assertTrue(new File(pdf.getPath()).length() > 0);
    }
}
