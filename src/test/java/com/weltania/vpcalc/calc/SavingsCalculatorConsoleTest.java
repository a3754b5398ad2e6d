/*
 * Drives SavingsCalculator's console entry point with typed answers and checks the printed prompts
 * and totals against a direct doCalc run on a model built from the same answers. It also runs
 * doCalc through an IPrinter callback to check the mean pressure of several sets, the per-type
 * power curves and the refusal of a set wider than 200 mbar. System.in, System.out and the static
 * unit strings are global state the console run changes, so restore() puts them back after each
 * test.
 */
package com.weltania.vpcalc.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weltania.vpcalc.calc.SavingsCalculator.CalcModel;
import com.weltania.vpcalc.calc.SavingsCalculator.IPrinter;
import com.weltania.vpcalc.calc.SavingsCalculator.ConversionFlowFactor;
import com.weltania.vpcalc.calc.SavingsCalculator.ConversionPressureFactor;
import com.weltania.vpcalc.calc.SavingsCalculator.PumpType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.After;
import org.junit.Test;

public class SavingsCalculatorConsoleTest {

    /** Hands over one line per read, as a terminal does. */
    static class TerminalInput extends InputStream {
        /**
         * Each element is one typed line with its newline, taken from the front in order.
         */
        private final Deque<byte[]> lines = new ArrayDeque<byte[]>();

        TerminalInput(String... typed) {
            for (String line : typed) {
                lines.add((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }

        /**
         * A single-byte read goes through the bulk read, so it follows the same one-line-per-call
         * rule.
         */
        @Override
        public int read() {
            byte[] b = new byte[1];
            return read(b, 0, 1) < 0 ? -1 : b[0];
        }

        @Override
        public int read(byte[] b, int off, int len) {
            // Once every line is used up, -1 tells the reader the input has ended.
            if (lines.isEmpty()) {
                return -1;
            }
            // Each call returns at most one line and never joins two, so a buffered reader gets
            // input line by line as from a terminal.
            byte[] line = lines.poll();
            int n = Math.min(len, line.length);
            System.arraycopy(line, 0, b, off, n);
            // When the caller's buffer is shorter than the line, the rest goes back to the front:
            // a len of 3 on "0.12\n" gives "0.1", then "2\n".
            if (n < line.length) {
                lines.push(Arrays.copyOfRange(line, n, line.length));
            }
            return n;
        }
    }

    /**
     * Captured at construction so restore() can put back the streams that the tests replace.
     */
    private final InputStream stdin = System.in;
    private final PrintStream stdout = System.out;

    @After
    public void restore() {
        System.setIn(stdin);
        System.setOut(stdout);
        // Cleared so units set during one test's console run cannot carry into the next test.
        SavingsCalculator.PressureUnitStr = null;
        SavingsCalculator.FlowUnitStr = null;
    }

    @Test
    public void consoleReadsLineByLineAndPrintsTheTotalsOfDoCalc() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The model built below mirrors these answers: two dry-vane pumps of 300 m3/h at 100 to
        // 200 mbar, and one of 100 m3/h at 150 to 250. The "abc" answer should bring the retry
        // prompt asserted further down.
        System.setIn(new TerminalInput("0.12", "6000", "M_BAR_a", "M3_h",
                "2", "1", "abc", "100", "200", "300", "1",
                "1", "0", "150", "250", "100", "0"));
        System.setOut(new PrintStream(out, true, "UTF-8"));

        SavingsCalculator.main(new String[0]);
        String printed = out.toString("UTF-8");

        // Cleared before the reference run so it does not use the units that main left set.
        SavingsCalculator.PressureUnitStr = null;
        SavingsCalculator.FlowUnitStr = null;
        CalcModel model = new CalcModel();
        model.setUnit(0.12);
        model.setRunningHours(6000);
        for (int i = 0; i < 2; i++) {
            model.addPump(new PumpDetails(PumpType.TYPE_DRY_VANE, 300, ConversionFlowFactor.M3_h, 100, 200,
                    ConversionPressureFactor.M_BAR_a, 1));
        }
        model.addPump(new PumpDetails(PumpType.TYPE_DRY_VANE, 100, ConversionFlowFactor.M3_h, 150, 250,
                ConversionPressureFactor.M_BAR_a, 0));
        model.setConversionPressureFactor(ConversionPressureFactor.M_BAR_a);
        model.setConversionFlowFactor(ConversionFlowFactor.M3_h);
        // This reference run gives the totals that the console output must repeat exactly.
        SavingsCalculator.doCalc(model, null);

        // The printed text is the failure message, so a failed check shows the whole console
        // output.
        assertTrue(printed, printed.contains("Enter Minimum Pressure :Please enter a double value.\n\nEnter Minimum Pressure :"));
        // Two sets are expected for the three modelled pumps.
        assertTrue(printed.contains("Number of Sets calculated :2"));
        assertTrue(printed.contains("Total Power Saving :" + model.getPowerValue()));
        // The cost saving is the competitor cost minus the calculated cost, printed as a double.
        assertTrue(printed.contains("Total Cost Saving :"
                + (model.getCalcCompetitorCost() - model.getCalcACCost())));
    }

    @Test
    public void aBlankFlowUnitFallsBackToM3hWhileThePressureUnitIsTyped() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The flow unit is left blank. The pressures of 0.2 and 0.3 are typed in bar, so the
        // asserted average of 250.0 is (200 + 300) / 2 in mbar.
        System.setIn(new TerminalInput("0.12", "6000", "BAR_a", "", "1", "0", "0.2", "0.3", "300", "0"));
        System.setOut(new PrintStream(out, true, "UTF-8"));

        SavingsCalculator.main(new String[0]);
        String printed = out.toString("UTF-8");

        assertTrue(printed, printed.contains("Data Plate Flow:300.0"));
        assertTrue(printed, printed.contains("Average Pressure for this Set:250.0"));
        assertTrue(printed, printed.contains("Total Cost Saving :"));
    }

    /** Runs doCalc in mbar (a) and m3/h on pumps given as {type, flow, min, max} and returns what it prints. */
    private static String calc(CalcModel model, double[]... pumps) {
        // Every run uses a unit cost of 0.12 and 6000 running hours, so the results differ only by
        // pump data.
        model.setUnit(0.12);
        model.setRunningHours(6000);
        for (double[] p : pumps) {
            // The first element is the pump type code. It is cast to int and looked up, and the
            // last argument is always 0.
            model.addPump(new PumpDetails(PumpType.getPumpType((int) p[0]), p[1], ConversionFlowFactor.M3_h, p[2], p[3],
                    ConversionPressureFactor.M_BAR_a, 0));
        }
        final StringBuilder printed = new StringBuilder();
        // The printer appends each message with a newline, so tests can match whole lines such as
        // "...:300.0\n".
        SavingsCalculator.doCalc(model, null, null, new IPrinter() {
            @Override
            public void printLn(String msg) {
                printed.append(msg).append('\n');
            }
        }, ConversionPressureFactor.M_BAR_a, ConversionFlowFactor.M3_h);
        return printed.toString();
    }

    @Test
    public void theSystemPressureIsTheMeanOfTheSets() {
        // The set averages are (150+250)/2 = 200, 300 and 400, and their mean is 300.
        String printed = calc(new CalcModel(), new double[] {0, 100, 150, 250}, new double[] {0, 100, 250, 350},
                new double[] {0, 100, 350, 450});
        assertTrue(printed, printed.contains("Average Pressure for all Sets:300.0\n"));
    }

    @Test
    public void eachSetIsReadOnTheCurveOfItsOwnPumpType() {
        CalcModel dryVane = new CalcModel();
        calc(dryVane, new double[] {0, 100, 200, 300});
        CalcModel oilInjected = new CalcModel();
        calc(oilInjected, new double[] {1, 300, 300, 400});
        CalcModel both = new CalcModel();
        calc(both, new double[] {0, 100, 200, 300}, new double[] {1, 300, 300, 400});

        // Reading each set on its own type's curve makes the combined total equal the sum of the
        // two separate runs, to within 1e-6.
        assertEquals(dryVane.getTotalCompPowerConsumption() + oilInjected.getTotalCompPowerConsumption(),
                both.getTotalCompPowerConsumption(), 1e-6);
    }

    @Test
    public void aSetWiderThan200MbarIsRefusedNotDropped() {
        try {
            // The second set spans 400 - 150 = 250 mbar, over the limit, so doCalc must throw.
            // fail is reached only if the set is accepted.
            calc(new CalcModel(), new double[] {0, 100, 200, 300}, new double[] {0, 100, 150, 400});
            fail("a set of 150 to 400 mbar was left out of the totals");
        } catch (IllegalArgumentException e) {
            assertEquals("Max - Min Pressure should not be more than 200", e.getMessage());
        }
    }
}
