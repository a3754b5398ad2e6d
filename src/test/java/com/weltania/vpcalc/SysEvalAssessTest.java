/*
 * Tests the Assess tab of SysEval through SysEvalDriver. It covers how the quantity spinner sets
 * the number of pumps added, each validation message, and the 25-pump limit. It also checks how a
 * pressure unit change converts the typed values, how the first pump's unit holds after a restart,
 * the message that replaces the form while parameters are missing, and the help dialog's
 * do-not-show-again flag.
 */
package com.weltania.vpcalc;

import static com.weltania.vpcalc.SysEvalDriver.ASSESS;
import static com.weltania.vpcalc.SysEvalDriver.REVIEW;
import static com.weltania.vpcalc.SysEvalDriver.latestDialog;
import static com.weltania.vpcalc.SysEvalDriver.latestDialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SysEvalAssessTest {

    /**
     * Fills Parameters with application type 0, the given pump type, cost 0.12 and 6000 hours,
     * then leaves that tab, since the model receives those values only when the tab is left.
     */
    private static SysEvalDriver withParameters(int pumpType) {
        SysEvalDriver d = new SysEvalDriver();
        d.parameters(0, pumpType, "0.12", "6000");
        d.selectTab(ASSESS);
        return d;
    }

    @Test
    public void quantityTwoAddsTwoPumpsThatTheReviewListShows() {
        SysEvalDriver d = withParameters(0);
        // Quantity position 1 adds two pumps. A successful save also moves the selection to the
        // Review tab.
        d.pumps("300", "200", "300", 1);

        assertEquals(2, d.activity.getModel().getPumpCount());
        assertEquals(REVIEW, d.activity.getActionBar().getSelectedNavigationIndex());
        assertEquals(2, ((ListView) d.view(REVIEW, R.id.list)).getAdapter().getCount());
    }

    @Test
    public void eachRuleGivesItsError() {
        SysEvalDriver d = withParameters(0);
        Context c = d.activity;
        // Each row (flow, min, max in m3/h and mbar (a)) breaks the rule of the message at the
        // same index. For example, a blank flow; equal pressures of 200; a minimum of 850 above
        // the 800 limit; a maximum of 1001 above 1000; a flow of 5000 above 4800.
        String[][] inputs = {
            { "", "200", "300" },
            { "300", "100", "180" },
            { "300", "200", "200" },
            { "300", "300", "200" },
            { "300", "850", "900" },
            { "300", "800", "1001" },
            { "300", "100", "350" },
            { "5000", "200", "300" },
        };
        String[] errors = {
            c.getString(R.string.invalid_input),
            c.getString(R.string.invalid_avg_input_pressure, 150.0, "mbar (a)"),
            c.getString(R.string.err_input_pressures_are_same),
            c.getString(R.string.invalid_input_pressure_reversed),
            c.getString(R.string.invalid_input_min_pressure, 0.0, "mbar (a)", 800.0, "mbar (a)"),
            c.getString(R.string.invalid_input_max_pressure, 1000.0, "mbar (a)", 1.0, "mbar (a)"),
            c.getString(R.string.invalid_input_pressure_diff, 200.0, "mbar (a)"),
            c.getString(R.string.invalid_input_flow, 1.0, "m3/h", 4800.0, "m3/h"),
        };
        for (int i = 0; i < inputs.length; i++) {
            // Quantity position 0 adds one pump, but a failed save must add none, as the count of
            // 0 afterwards shows.
            d.pumps(inputs[i][0], inputs[i][1], inputs[i][2], 0);
            assertEquals(errors[i], latestDialogMessage());
        }
        assertEquals(0, d.activity.getModel().getPumpCount());

        // Position 24 adds 25 pumps, one more than the position, as positions 0 and 1 add 1 and 2.
        d.pumps("300", "200", "300", 24);
        assertEquals(25, d.activity.getModel().getPumpCount());
        // The save just moved the view to Review, so Assess is selected again before the next
        // entry.
        d.selectTab(ASSESS);
        d.pumps("300", "200", "300", 0);
        // With 25 pumps stored, one more is refused with the limit message and the count stays at
        // 25.
        assertEquals(c.getString(R.string.invalid_input_limit), latestDialogMessage());
        assertEquals(25, d.activity.getModel().getPumpCount());
    }

    @Test
    public void aPressureUnitChangeConvertsTheTypedValues() {
        SysEvalDriver d = withParameters(0);
        // type() does not idle. The values are in the default unit of mbar (a), the unit the error
        // messages name.
        d.type(ASSESS, R.id.pressureMin, "100");
        d.type(ASSESS, R.id.pressureMax, "200");

        // A change on the min unit spinner converts both fields. Position 0 turns 100 into 0.1, a
        // factor of 1000.
        d.choose(ASSESS, R.id.min_pressure_unit, 0);

        assertEquals("0.1", d.text(ASSESS, R.id.pressureMin));
        assertEquals("0.2", d.text(ASSESS, R.id.pressureMax));

        // A value that cannot be parsed, such as "-", stays as typed. The max still converts back:
        // 0.2 times 1000 gives "200.0".
        d.type(ASSESS, R.id.pressureMin, "-");
        d.choose(ASSESS, R.id.min_pressure_unit, 1);
        assertEquals("-", d.text(ASSESS, R.id.pressureMin));
        assertEquals("200.0", d.text(ASSESS, R.id.pressureMax));
    }

    @Test
    public void aNewPumpAfterARestartTakesTheFirstPumpsPressuresInTheirUnit() {
        SysEvalDriver d = withParameters(0);
        // The first pump is saved with 3 and 4 in the unit at max spinner position 2.
        d.choose(ASSESS, R.id.max_pressure_unit, 2);
        d.pumps("300", "3", "4", 0);

        d.selectTab(ASSESS);
        // Assess was selected before the recreate, so the rebuilt activity shows it with its form
        // restored.
        d.recreate();
        d.choose(ASSESS, R.id.max_pressure_unit, 1);

        // The choice of position 1 does not hold: after a restart, a new pump keeps the first
        // pump's unit and its max of 4.
        assertEquals(2, ((Spinner) d.view(ASSESS, R.id.max_pressure_unit)).getSelectedItemPosition());
        assertEquals("4.0", d.text(ASSESS, R.id.pressureMax));
        d.type(ASSESS, R.id.flow, "100");
        // Only the flow is typed; the pressures come from the first pump. The new pump stores min
        // 3.0, unconverted, in that unit.
        d.click(ASSESS, R.id.save);
        assertEquals(2, d.activity.getModel().getPumpCount());
        assertEquals(3.0, d.activity.getModel().getPump(1).getPressureMin(), 0);
    }

    @Test
    public void aMessageReplacesTheFormWhileParametersAreMissing() {
        SysEvalDriver d = new SysEvalDriver();
        d.selectTab(ASSESS);

        // Without cost and running hours the entry form is hidden, and the message names both
        // missing fields.
        assertEquals(View.GONE, d.view(ASSESS, R.id.addEntryLayout).getVisibility());
        String message = d.text(ASSESS, R.id.messageLayout);
        assertTrue(message, message.contains(d.activity.getString(R.string.cost_per_unit)));
        assertTrue(message, message.contains(d.activity.getString(R.string.running_hrs)));

        d.selectTab(0);
        d.parameters(0, 0, "0.12", "6000");
        d.selectTab(ASSESS);
        assertEquals(View.VISIBLE, d.view(ASSESS, R.id.addEntryLayout).getVisibility());
        assertEquals(View.GONE, d.view(ASSESS, R.id.messageLayout).getVisibility());
    }

    @Test
    public void theHelpDialogsDoNotShowAgainStoresItsFlag() {
        SysEvalDriver d = withParameters(0);
        // An empty min field gaining focus opens its help dialog; the idle lets the dialog appear.
        d.type(ASSESS, R.id.pressureMin, "");
        d.view(ASSESS, R.id.pressureMin).requestFocus();
        SysEvalDriver.idle();

        assertEquals(d.activity.getString(R.string.help_msg_pressure_min), latestDialogMessage());
        latestDialog().findViewById(R.id.do_not_show_again).performClick();

        // The flag is read with a default of true, so it passes only if false was actually written
        // under the min_p key.
        assertFalse(d.activity.getSharedPreferences(d.activity.getString(R.string.pref_file_name), 0)
                .getBoolean(d.activity.getString(R.string.min_p), true));
    }
}
