/*
 * Tests the Report tab. Name, email and company are all needed before a report is built. The shown
 * savings must match SavingsCalculator.doCalc run on a separate copy of the model's inputs, and
 * one analytics hit must go out per pump. A pump without savings brings back the form with an
 * error. The low-pressure paragraph is judged in mbar. The two static helpers also set up
 * ReportExportTest and SysEvalHelpTest.
 */
package com.weltania.vpcalc;

import static com.weltania.vpcalc.SysEvalDriver.ASSESS;
import static com.weltania.vpcalc.SysEvalDriver.REPORT;
import static com.weltania.vpcalc.SysEvalDriver.latestDialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.weltania.vpcalc.beans.SysEvalModel;
import com.weltania.vpcalc.calc.PumpDetails;
import com.weltania.vpcalc.calc.SavingsCalculator;
import com.weltania.vpcalc.calc.SavingsCalculator.CalcModel;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SysEvalReportTest {

    /** Parameters, pumps in mbar (a) and m3/h, then the Report tab with its contact form. */
    static SysEvalDriver atTheContactForm(int pumpType, String min, String max, int quantityPosition) {
        // Parameters are application type 0, cost 0.12 and 6000 hours, with a flow of 300 m3/h.
        // The pressures are typed in the default unit.
        SysEvalDriver d = new SysEvalDriver();
        d.parameters(0, pumpType, "0.12", "6000");
        d.selectTab(ASSESS);
        d.pumps("300", min, max, quantityPosition);
        d.selectTab(REPORT);
        return d;
    }

    /**
     * Fills all three contact fields, including empty strings, before pressing proceed, so a blank
     * test leaves exactly one field empty.
     */
    static void proceedAs(SysEvalDriver d, String name, String email, String company) {
        d.type(REPORT, R.id.collectName, name);
        d.type(REPORT, R.id.collectEmail, email);
        d.type(REPORT, R.id.collectCompany, company);
        d.click(REPORT, R.id.proceed);
    }

    @Test
    public void proceedNeedsNameEmailAndCompany() {
        SysEvalDriver d = atTheContactForm(0, "200", "300", 0);
        // Only the name is blank: the prompt appears, no competitor cost is computed, and the form
        // stays on screen.
        proceedAs(d, "", "ann@example.com", "Acme");

        assertEquals(d.activity.getString(R.string.entercollectinfo), latestDialogMessage());
        assertNull(d.activity.getModel().getCalcCompetitorCost());
        assertEquals(View.VISIBLE, d.view(REPORT, R.id.collectInfo).getVisibility());
    }

    @Test
    public void theReportShowsTheSavingsThatDoCalcGivesAndSendsOneHitPerPump() {
        SysEvalDriver d = atTheContactForm(0, "200", "300", 1);
        proceedAs(d, "Ann", "ann@example.com", "Acme");

        SysEvalModel model = d.activity.getModel();
        // Builds a second calculation from the same unit cost, hours, pumps and conversion
        // factors, so the shown figures can be checked against doCalc directly.
        CalcModel same = new CalcModel();
        same.setUnit(0.12);
        same.setRunningHours(6000);
        for (PumpDetails pump : model.getPumpsList()) {
            same.addPump(pump);
        }
        same.setConversionPressureFactor(model.getConversionPressureFactor());
        same.setConversionFlowFactor(model.getConversionFlowFactor());
        SavingsCalculator.doCalc(same, null);

        assertEquals(View.VISIBLE, d.view(REPORT, R.id.reportView).getVisibility());
        // The power value is shown truncated and followed by a space: 1234.9 must read "1234 ".
        assertEquals(same.getPowerValue().intValue() + " ", d.text(REPORT, R.id.energy_saving));
        // The saving shown is competitor cost minus this app's cost, cast to int, which truncates
        // toward zero.
        assertEquals((int) (same.getCalcCompetitorCost() - same.getCalcACCost()) + " ",
                d.text(REPORT, R.id.power_saving));
        assertTrue(d.text(REPORT, R.id.greeting_name).contains("Ann,"));

        // Quantity position 1 stored two pumps, so exactly two appview hits must carry the
        // application type as cd1, plus at least one screen view.
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag(Tracker.LOG_TAG);
        assertTrue(hits.stream().anyMatch(h -> h.msg.contains("&cd=System evaluation")
                && h.msg.contains("&t=screenview")));
        assertEquals(2, hits.stream().filter(h -> h.msg.contains("&t=appview")
                && h.msg.contains("&cd1=Cooling/Drying")).count());
    }

    @Test
    public void withoutSavingsTheErrorAndTheContactFormShowAgain() {
        // Pump type position 1 with pressures of 400 to 450 gives no saving. The error names the
        // 400.0 mbar (a) limit, and the report stays hidden.
        SysEvalDriver d = atTheContactForm(1, "400", "450", 0);
        proceedAs(d, "Ann", "ann@example.com", "Acme");

        assertEquals(d.activity.getString(R.string.err_no_report_due_to_higher_max_pressure, 400.0, "mbar (a)"),
                latestDialogMessage());
        assertEquals(View.VISIBLE, d.view(REPORT, R.id.collectInfo).getVisibility());
        assertEquals(View.GONE, d.view(REPORT, R.id.reportView).getVisibility());
    }

    @Test
    public void theLowPressureWarningWeighsThePressureInMbar() {
        SysEvalDriver d = new SysEvalDriver();
        d.parameters(0, 0, "0.12", "6000");
        d.selectTab(ASSESS);
        // Unit position 0 scales by 1000, so 0.2 and 0.3 are 200 and 300 mbar (a). The paragraph
        // stays hidden only if the check uses those mbar values, not the raw 0.2.
        d.choose(ASSESS, R.id.max_pressure_unit, 0);
        d.pumps("300", "0.2", "0.3", 0);
        d.selectTab(REPORT);
        proceedAs(d, "Ann", "ann@example.com", "Acme");

        assertEquals(View.VISIBLE, d.view(REPORT, R.id.reportView).getVisibility());
        assertEquals(View.GONE, d.view(REPORT, R.id.optional_paragraph).getVisibility());
    }
}
