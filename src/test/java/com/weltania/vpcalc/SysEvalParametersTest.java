/*
 * Tests the Parameters tab. Values reach SysEvalModel only once the user leaves the tab. A blank
 * cost, or running hours outside the allowed range, marks the field by setting it selected.
 * Picking a new application type empties the pump list at once.
 */
package com.weltania.vpcalc;

import static com.weltania.vpcalc.SysEvalDriver.ASSESS;
import static com.weltania.vpcalc.SysEvalDriver.PARAMS;
import static com.weltania.vpcalc.SysEvalDriver.REVIEW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.weltania.vpcalc.beans.SysEvalModel;
import com.weltania.vpcalc.calc.SavingsCalculator.PumpType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SysEvalParametersTest {

    @Test
    public void valuesReachTheModelOnLeavingTheTab() {
        SysEvalDriver d = new SysEvalDriver();
        SysEvalModel model = d.activity.getModel();
        // Positions are mapped by the later checks: application type 4 is "Forming/Shaping", pump
        // type 1 is oil injected, solution 1 is "Dedicated" and currency 2 is "£".
        d.parameters(4, 1, "0.15", "5000");
        d.choose(PARAMS, R.id.solution, 1);
        d.choose(PARAMS, R.id.currency, 2);
        // The cost is still null while the tab is open, since nothing is copied to the model
        // before it is left.
        assertNull(model.getUnit());

        d.selectTab(ASSESS);

        assertEquals("Forming/Shaping", model.getAppType());
        assertEquals("Dedicated", model.getSolution());
        assertEquals(PumpType.TYPE_OIL_INJECTED, model.getPumpType());
        assertEquals("£", model.getCurrency());
        assertEquals(0.15, model.getUnit(), 0.0);
        assertEquals(5000, model.getRunningHours().intValue());
    }

    @Test
    public void blankCostAndHoursOutsideTheRangeAreMarked() {
        SysEvalDriver d = new SysEvalDriver();
        d.type(PARAMS, R.id.unit, "");
        assertTrue(d.view(PARAMS, R.id.unit).isSelected());
        d.type(PARAMS, R.id.unit, "0.1");
        assertFalse(d.view(PARAMS, R.id.unit).isSelected());

        // Blank, 23 and 8001 are marked, while 24 and 8000 are not, so accepted hours run from 24
        // to 8000 inclusive. The hours string is the assertion message, so a failure names the
        // case.
        String[] hours = { "", "23", "24", "8000", "8001" };
        boolean[] marked = { true, true, false, false, true };
        for (int i = 0; i < hours.length; i++) {
            d.type(PARAMS, R.id.runningHours, hours[i]);
            assertEquals(hours[i], marked[i], d.view(PARAMS, R.id.runningHours).isSelected());
        }
    }

    @Test
    public void aNewApplicationTypeClearsThePumps() {
        SysEvalDriver d = new SysEvalDriver();
        d.parameters(0, 0, "0.12", "6000");
        d.selectTab(ASSESS);
        d.pumps("300", "200", "300", 0);
        assertEquals(1, d.activity.getModel().getPumpCount());

        d.selectTab(PARAMS);
        // The change is made without leaving Parameters, yet both the model and the Review list
        // must already be empty.
        d.choose(PARAMS, R.id.applicationType, 2);

        assertEquals(0, d.activity.getModel().getPumpCount());
        assertEquals(0, ((ListView) d.view(REVIEW, R.id.list)).getAdapter().getCount());
    }
}
