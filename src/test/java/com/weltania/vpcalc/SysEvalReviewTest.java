/*
 * Tests a row of the Review list for a single pump. A collapsed row must fit each value and unit
 * on one line. An expanded row saves edits only when they pass the Assess rules, and it collapses
 * on success. Delete asks for confirmation before removing the pump. A unit change inside the row
 * converts from the unit chosen before it.
 */
package com.weltania.vpcalc;

import static com.weltania.vpcalc.SysEvalDriver.ASSESS;
import static com.weltania.vpcalc.SysEvalDriver.REVIEW;
import static com.weltania.vpcalc.SysEvalDriver.idle;
import static com.weltania.vpcalc.SysEvalDriver.latestDialog;
import static com.weltania.vpcalc.SysEvalDriver.latestDialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltania.vpcalc.calc.PumpDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class SysEvalReviewTest {

    /**
     * One pump of 300 m3/h at 200 to 300 mbar (a). After the save the Review tab is the one
     * selected.
     */
    private static SysEvalDriver withOnePump() {
        SysEvalDriver d = new SysEvalDriver();
        d.parameters(0, 0, "0.12", "6000");
        d.selectTab(ASSESS);
        d.pumps("300", "200", "300", 0);
        return d;
    }

    /**
     * With one pump, the first child of the list is that pump's row.
     */
    private static View row(SysEvalDriver d) {
        return ((ListView) d.view(REVIEW, R.id.list)).getChildAt(0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCollapsedRowShowsEachValueAndUnitOnOneLine() {
        SysEvalDriver d = withOnePump();
        d.selectTab(REVIEW);
        View row = row(d);
        for (int id : new int[] { R.id.flowLabel, R.id.flow_unit, R.id.min_pressure_label, R.id.min_pressure_units,
                R.id.max_pressure_label, R.id.max_pressure_units, R.id.ageLabel }) {
            assertEquals(1, ((TextView) row.findViewById(id)).getLineCount());
        }
        // The collapsed row must take under half the window's height.
        assertTrue(row.getHeight() < row.getRootView().getHeight() / 2);
    }

    @Test
    public void anExpandedRowSavesAnEditUnderTheSameRules() {
        SysEvalDriver d = withOnePump();
        // The handle expands the row, showing its edit fields.
        row(d).findViewById(R.id.handle).performClick();
        idle();
        assertEquals(View.VISIBLE, row(d).findViewById(R.id.content).getVisibility());

        ((EditText) row(d).findViewById(R.id.pressureMax)).setText(".");
        // "." is not a number, so the save fails and the row stays expanded.
        row(d).findViewById(R.id.save).performClick();
        idle();
        assertEquals(View.VISIBLE, row(d).findViewById(R.id.content).getVisibility());

        ((EditText) row(d).findViewById(R.id.pressureMax)).setText("200");
        // A max of 200 equals the min of 200. The same message as on Assess appears, and the
        // stored max stays 300.
        row(d).findViewById(R.id.save).performClick();
        idle();
        assertEquals(d.activity.getString(R.string.err_input_pressures_are_same), latestDialogMessage());
        // The same pump object is checked after the next save, so a valid edit must change it in
        // place.
        PumpDetails pump = d.activity.getModel().getPump(0);
        assertEquals(300.0, pump.getPressureMax(), 0.0);

        ((EditText) row(d).findViewById(R.id.pressureMax)).setText("350");
        ((EditText) row(d).findViewById(R.id.flow)).setText("400");
        // Both edits pass the rules: the pump takes 350 and 400, and the row collapses.
        row(d).findViewById(R.id.save).performClick();
        idle();
        assertEquals(350.0, pump.getPressureMax(), 0.0);
        assertEquals(400.0, pump.getFlow(), 0.0);
        assertEquals(View.GONE, row(d).findViewById(R.id.content).getVisibility());
    }

    @Test
    public void deleteAsksThenRemovesThePumpAndTheEmptyViewLeadsToAssess() {
        SysEvalDriver d = withOnePump();
        row(d).findViewById(R.id.delete).performClick();
        idle();
        // The first click only asks for confirmation; the pump is still stored.
        assertEquals(d.activity.getString(R.string.dlg_confirm_delete), latestDialogMessage());
        assertEquals(1, d.activity.getModel().getPumpCount());

        latestDialog().findViewById(R.id.btn_positive).performClick();
        // A wait longer than the driver's usual 100 ms lets the removal that follows the
        // confirmation finish.
        idle(1000);

        assertEquals(0, d.activity.getModel().getPumpCount());
        assertEquals(0, ((ListView) d.view(REVIEW, R.id.list)).getAdapter().getCount());

        // With the list empty, its empty view leads back to the Assess tab.
        d.click(REVIEW, R.id.emptyView);
        assertEquals(ASSESS, d.activity.getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void aSecondUnitChangeConvertsFromTheUnitOfTheFirst() {
        SysEvalDriver d = withOnePump();
        row(d).findViewById(R.id.handle).performClick();
        idle();
        Spinner unit = (Spinner) row(d).findViewById(R.id.min_pressure_unit);
        // Position 0 scales by 1000, so a max of 300 becomes "0.3".
        unit.setSelection(0);
        idle();
        assertEquals("0.3", ((EditText) row(d).findViewById(R.id.pressureMax)).getText().toString());

        unit.setSelection(2);
        idle();
        double psi = Double.parseDouble(((EditText) row(d).findViewById(R.id.pressureMax)).getText().toString());
        // Converting 0.3 from the first unit to position 2 must equal converting the original 300
        // mbar directly: 300 × 0.0145037738 = 4.35113214.
        assertEquals(300 * 0.0145037738, psi, 1e-9);
    }
}
