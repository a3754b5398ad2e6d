package com.weltania.vpcalc.calc;

import static org.junit.Assert.assertTrue;

import com.weltania.vpcalc.calc.SavingsCalculator.CalcModel;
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
        private final Deque<byte[]> lines = new ArrayDeque<byte[]>();

        TerminalInput(String... typed) {
            for (String line : typed) {
                lines.add((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }

        @Override
        public int read() {
            byte[] b = new byte[1];
            return read(b, 0, 1) < 0 ? -1 : b[0];
        }

        @Override
        public int read(byte[] b, int off, int len) {
            if (lines.isEmpty()) {
                return -1;
            }
            byte[] line = lines.poll();
            int n = Math.min(len, line.length);
            System.arraycopy(line, 0, b, off, n);
            if (n < line.length) {
                lines.push(Arrays.copyOfRange(line, n, line.length));
            }
            return n;
        }
    }

    private final InputStream stdin = System.in;
    private final PrintStream stdout = System.out;

    @After
    public void restore() {
        System.setIn(stdin);
        System.setOut(stdout);
        SavingsCalculator.PressureUnitStr = null;
        SavingsCalculator.FlowUnitStr = null;
    }

    @Test
    public void consoleReadsLineByLineAndPrintsTheTotalsOfDoCalc() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setIn(new TerminalInput("0.12", "6000", "M_BAR_a", "M3_h",
                "2", "1", "abc", "100", "200", "300", "1",
                "1", "0", "150", "250", "100", "0"));
        System.setOut(new PrintStream(out, true, "UTF-8"));

        SavingsCalculator.main(new String[0]);
        String printed = out.toString("UTF-8");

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
        SavingsCalculator.doCalc(model, null);

        assertTrue(printed, printed.contains("Enter Minimum Pressure :Please enter a double value.\n\nEnter Minimum Pressure :"));
        assertTrue(printed.contains("Number of Sets calculated :2"));
        assertTrue(printed.contains("Total Power Saving :" + model.getPowerValue()));
        assertTrue(printed.contains("Total Cost Saving :"
                + (model.getCalcCompetitorCost() - model.getCalcACCost())));
    }
}
