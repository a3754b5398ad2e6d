/*
 * Estimates the energy and cost saved by replacing a user's existing pumps with pumps whose curves
 * are tabulated per speed. doCalc groups identical pump entries into sets and resolves the input
 * units into the static NewPressureConvertIndex and NewFlowConvertIndex fields. It then passes
 * each set to DataModel.addCompetitorPumpData, which scales a competitor curve by plate flow and
 * age and interpolates flow and power at the set's average pressure. Once all sets are added,
 * calculateACPumpSavings interpolates the ACData curves at the mean pressure of all sets, chooses
 * a pump count and speed, and computes totals that doCalc copies back into the CalcModel. main is
 * a console front end that fills a CalcModel from prompts and prints each step.
 */
package com.weltania.vpcalc.calc;

import com.weltania.vpcalc.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

/**
 * 
 * Calculation logic for the system savings.
 * 
 * 
 */
public class SavingsCalculator {

	/**
	 * Available pressure unit conversion factors for system calculation.
	 */
	public enum ConversionPressureFactor {
		/**
		 * Each constant pairs an int code, read back by getConversionPressureFactor, with the
		 * label its toString returns. The (a) units are absolute; the (g) units are gauge, offset
		 * by one standard atmosphere in the conversions below.
		 */
		BAR_a(0, "bar (a)"),

		M_BAR_a(1, "mbar (a)"),

		PSI_a(2, "psi (a)"),

		IN_HG_a(3, "inHg (a)"),

		Torr_a(4, "Torr (a)"),

		BAR_g(5, "bar (g)"),

		M_BAR_g(6, "mbar (g)"),

		PSI_g(7, "psi (g)"),

		IN_HG_g(8, "inHg (g)"),

		Torr_g(9, "Torr (g)"),

		;

		/**
		 * The public value of each pressure unit, one less than the next
		 */
		public final int val;

		/**
		 * Human readable string respresentation of the pressure unit.
		 */
		private String stringRepresentation;

		/**
		 * Returns the display label such as "psi (g)", not the constant name, so the label cannot
		 * be passed back to valueOf; doCalc and main parse constant names instead.
		 */
		@Override
		public String toString() {
			return stringRepresentation;
		}

		ConversionPressureFactor(int val, String representation) {
			this.val = val;
			this.stringRepresentation = representation;
		}

		/**
		 * Maps a stored int code back to its constant; the cases mirror the val each constant was
		 * built with, and any code outside 0 to 9 falls back to M_BAR_a instead of failing, so 12
		 * yields mbar (a).
		 */
		public static ConversionPressureFactor getConversionPressureFactor(
				int val) {
			ConversionPressureFactor ret;
			switch (val) {
			case 0:
				ret = BAR_a;
				break;
			case 1:
				ret = M_BAR_a;
				break;
			case 2:
				ret = PSI_a;
				break;
			case 3:
				ret = IN_HG_a;
				break;
			case 4:
				ret = Torr_a;
				break;
			case 5:
				ret = BAR_g;
				break;
			case 6:
				ret = M_BAR_g;
				break;
			case 7:
				ret = PSI_g;
				break;
			case 8:
				ret = IN_HG_g;
				break;
			case 9:
				ret = Torr_g;
				break;
			default:
				ret = M_BAR_a;
			}
			return ret;
		}
	}

	// Pressure unit used for the current calculation
	public static ConversionPressureFactor NewPressureConvertIndex;

	/**
	 * Pressure unit available for conversion
	 * 
	 * 
	 */
	public static String PressureUnitStr = null;

	/**
	 * Available flow unit conversion factors for system calculation.
	 */
	public enum ConversionFlowFactor {
		/**
		 * Like the pressure units, each constant carries an int code and a display label; every
		 * flow conversion below goes through m3/h as the common unit.
		 */
		M3_h(0, "m3/h"),

		M3_min(1, "m3/min"),

		M3_sec(2, "m3/s"),

		l_sec(3, "l/s"),

		CFM(4, "CFM"),

		;

		/**
		 * The public value of each flow, one less than the next
		 */
		public final int val;

		/**
		 * Human readable string respresentation of the flow unit.
		 */
		private String stringRepresentation;

		@Override
		public String toString() {
			return stringRepresentation;
		}

		ConversionFlowFactor(int val, String representation) {
			this.val = val;
			this.stringRepresentation = representation;
		}

		/**
		 * Inverse of val for flow units; codes outside 0 to 4 fall back to M3_h, so -1 yields
		 * m3/h.
		 */
		public static ConversionFlowFactor getConversionFlowFactor(int val) {
			ConversionFlowFactor ret;
			switch (val) {
			case 0:
				ret = M3_h;
				break;
			case 1:
				ret = M3_min;
				break;
			case 2:
				ret = M3_sec;
				break;
			case 3:
				ret = l_sec;
				break;
			case 4:
				ret = CFM;
				break;
			default:
				ret = M3_h;
			}
			return ret;
		}
	}

	// Flow unit used for the current calculation
	public static ConversionFlowFactor NewFlowConvertIndex;

	/**
	 * Flow unit available for conversion
	 * 
	 * 
	 */
	public static String FlowUnitStr = null;

	/**
	 * Working state for one calculation run. doCalc constructs it, calls addCompetitorPumpData
	 * once per pump set to accumulate competitor flow and power, then calls calculateACPumpSavings
	 * once to size the replacement pumps and fill the public totals. Fields carry results from one
	 * step to the next, so each run needs a fresh instance.
	 */
	public static class DataModel implements Serializable {
		/**
		 * Running mean of the per-set average pressures in mbar (a); calculateACPumpSavings uses
		 * it as the single operating pressure for the whole system.
		 */
		double systemAvgPressure = 0;
		// Number of pump sets averaged into systemAvgPressure
		int setCount = 0;
		double unitmultval = 0;
		private ACData acDataProps = null;

		/**
		 * ACData curves keyed by speed; each list holds one row per entry of ACData.pressures, in
		 * the same order, so a row index found in pressures selects the matching row for every
		 * speed.
		 */
		private HashMap<Integer, ArrayList<PFPw>> acPumpData = new HashMap<Integer, ArrayList<PFPw>>();
		/**
		 * Rows of the competitor curve for the pump type of the set being processed; reloaded for
		 * each set.
		 */
		private ArrayList<PFPw> competitorData = new ArrayList<PFPw>();

		// Array of Aged VirtualPump flow and power data
		private ArrayList<Double> agedVirtualPumpFlow = new ArrayList<Double>();
		private ArrayList<Double> agedVirtualPumpPower = new ArrayList<Double>();
		;
		/**
		 * One interpolated flow per entry of ACData.speeds, in speed order, at systemAvgPressure;
		 * filled when calculateACPumpSavings runs and read by energysavingcal.
		 */
		ArrayList<Double> acFlowAtActualPressure = new ArrayList<Double>();
		/**
		 * Power counterpart of acFlowAtActualPressure, matched index for index.
		 */
		ArrayList<Double> acPowerAtActualPressure = new ArrayList<Double>();
		;

		/**
		 * Totals multiply power by runHours and then by energyCost, the price per unit of energy.
		 */
		int runHours;
		double energyCost;

		// Output values
		private double actualFlow;
		/**
		 * Sum of the interpolated competitor power over all sets added so far; actualFlow is
		 * summed the same way.
		 */
		private double actualPower;
		double agingFactor;
		int StartIndex = 0;

		// Initialize the actual new Power for Atlas Copco
		private double actualACPower;

		/**
		 * Public results read by doCalc after calculateACPumpSavings: consumption is power times
		 * runHours, and cost is consumption times energyCost.
		 */
		public double totalCompPowerConsumption;
		public double totalCompEnergyCost;
		public double totalACPowerConsumption;
		public double totalACEnergyCost;

		/**
		 * Loads a competitor curve for the given type and the ACData curves up front; doCalc
		 * passes CalcModel.getUnit as energyCost.
		 */
		public DataModel(int runningHours, double energyCost, PumpType type) {
			this.runHours = runningHours;
			this.energyCost = energyCost;

			this.actualFlow = 0;
			totalCompPowerConsumption = 0;
			totalCompEnergyCost = 0;
			totalACPowerConsumption = 0;
			totalACEnergyCost = 0;

			// addCompetitorPumpData clears and reloads this curve for each set, so the type passed
			// here matters only until the first set is added.
			loadCompetitorData(new CompeteData(type));
			// The ACData curves are loaded once here and reused for every set and for the final
			// sizing.
			loadWeltaNiaData(new ACData());
		}

		public double getActualFlow() {
			return actualFlow;
		}

		public double getActualPower() {
			return actualPower;
		}

		/**
		 * Must run after every set has been added, because it reads the final systemAvgPressure,
		 * actualFlow and competitor totals.
		 */
		private void calculateACPumpSavings(IPrinter printer) {
			interpolateWeltaNiaFlowAndPower(printer);
		}

		/**
		 * Pressure conversion table.
		 * 
		 * 
		 * @param pressureInMBara
		 * @param requiredConversionPressureFactor
		 * @return the converted pressure unit
		 */
		public static double convertMBar_aTo(double pressureInMBara, ConversionPressureFactor requiredConversionPressureFactor) {
			// Converts from the internal mbar (a) into the chosen unit; gauge units subtract one
			// standard atmosphere, 1013.25 mbar. For example, 2000 mbar (a) in BAR_g is 2000 /
			// 1000 - 1.01325 = 0.98675.
			double ret;
			switch (requiredConversionPressureFactor) {
				case BAR_a:
					ret = pressureInMBara / 1000.0;
					break;
				
				case M_BAR_a:
					ret = pressureInMBara;
					break;
					
				case PSI_a:
					ret = pressureInMBara *0.0145037738;
					break;
				
				case IN_HG_a:
					ret = pressureInMBara * .0295301;
					break;

				case Torr_a:
					ret = pressureInMBara * .750061683;
					break;
				
				// Gauge cases convert first, then subtract atmospheric pressure in the target
				// unit, such as 14.6959494 psi or 760 Torr.
				case BAR_g:
					ret = (pressureInMBara)/1000.0 - 1.01325;
					break;
				
				case M_BAR_g:
					ret = (pressureInMBara) - 1013.25;
					break;
				
				case PSI_g:
					ret = (pressureInMBara)*0.0145037738 - 14.6959494;
					break;
				
				case IN_HG_g:
					ret = (pressureInMBara)*.0295301 -29.921374;
					break;

				case Torr_g:
					ret = (pressureInMBara)*.750061683 -760;
					break;

				default:
					ret = pressureInMBara;
					break;
			}
			return ret;	
			
		}

		/**
		 * Flow conversion table
		 * 
		 * 
		 * @param flowInM3_h
		 * @param requiredConversionFactor
		 * @return
		 */
		public static double convertM3_hTo(double flowInM3_h,
				ConversionFlowFactor requiredConversionFactor) {
			// Divides m3/h by the same factor getFlowInM3H multiplies by, so the two are inverses:
			// 36 m3/h becomes 10 l/s, and 10 l/s becomes 36 m3/h again.
			double ret;
			switch (requiredConversionFactor) {
			case M3_h:
				ret = flowInM3_h;
				break;
			case M3_min:
				ret = flowInM3_h / 60.0;
				break;
			case M3_sec:
				ret = flowInM3_h / 3600.0;
				break;
			case l_sec:
				ret = flowInM3_h / 3.6;
				break;
			case CFM:
				ret = flowInM3_h / 1.7;
				break;
			default:
				ret = flowInM3_h;
				break;
			}
			return ret;
		}

		/**
		 * Converts flow to m3/h from any unit
		 * 
		 * @param conversionFlowFactor
		 * @param maxFlow
		 * @return
		 */
		public static double getFlowInM3H(
				ConversionFlowFactor conversionFlowFactor, double maxFlow) {
			// Multiplies the entered flow into m3/h; a maxFlow of 2 m3/min gives 120 m3/h.
			// addCompetitorPumpData calls it with the static NewFlowConvertIndex.
			double ret;
			switch (conversionFlowFactor) {
			case M3_h:
				ret = maxFlow * 1.0;
				break;
			case M3_min:
				ret = maxFlow * 60.0;
				break;
			case M3_sec:
				ret = maxFlow * 3600.0;
				break;
			case l_sec:
				ret = maxFlow * 3.6;
				break;
			case CFM:
				ret = maxFlow * 1.7;
				break;
			default:
				ret = maxFlow;
				break;
			}
			return ret;
		}

		/**
		 * Converts pressure to mbar (a) from any unit
		 * 
		 * @param conversionPressureFactor
		 * @param pressure
		 * @return
		 */
		public static double getPressureInMBar(
				ConversionPressureFactor conversionPressureFactor,
				double pressure) {
			// Inverse of convertMBar_aTo: gauge inputs first add atmosphere in their own unit,
			// then scale to mbar. For example, 1 bar (g) gives (1 + 1.01325) * 1000 = 2013.25 mbar
			// (a), and 0 psi (g) gives about 1013.25 mbar (a).
			double ret;
			switch (conversionPressureFactor) {
			case M_BAR_a:
				ret = pressure;
				break;

			case BAR_a:
				ret = pressure * 1000.0;
				break;
				
			case PSI_a:
				ret = pressure /0.0145037738;
				break;
				
			case IN_HG_a:
				ret = pressure /.0295301;
				break;

			case Torr_a:
				ret = pressure /.750061683;
				break;

			case BAR_g:
				ret = (pressure + 1.01325)*1000;
				break;
				
			case M_BAR_g:
				ret = (pressure + 1013.25);
				break;
				
			case PSI_g:
				ret = (pressure + 14.6959494)/0.0145037738;
				break;
				
			case IN_HG_g:
				ret = (pressure + 29.921374)/.0295301;
				break;

			case Torr_g:
				ret = (pressure + 760)/.750061683;
				break;

			default:
				ret = pressure;
				break;
			}
			return ret;
		}

		/**
		 * Adds a set of competitor pumps to the calculation
		 * 
		 * @param pumpType
		 *            type of pump
		 * @param numPumps
		 *            number of pumps
		 * @param maxFlow
		 *            maximum flow
		 * @param age
		 *            age of the pump
		 * @param minPressure
		 *            minimum pressure
		 * @param maxPressure
		 *            maximum pressure
		 */
		private void addCompetitorPumpData(PumpType pumpType, int numPumps,
				double maxFlow, int age, double minPressure,
				double maxPressure, IPrinter printer) {
			// Each set is read against the competitor curve of its own pump type
			competitorData.clear();
			// Cleared first because loadCompetitorData appends. Otherwise the rows of earlier sets
			// would stay in front of the new ones, and the row search would read them.
			loadCompetitorData(new CompeteData(pumpType));

			// Calculating the data plate flow
			double dataPlateFlow = numPumps
					* getFlowInM3H(NewFlowConvertIndex, maxFlow);

			// Calculate the Aging factor

			double agingFactor = 0;
			// Age in whole years picks a flow derating, and each step multiplies the previous one:
			// 0.9215 = 0.95 * 0.97 and 0.912285 = 0.9215 * 0.99. Every age above 3 uses the same
			// factor, and a negative age leaves it at 0, which makes every aged flow 0.
			if (age == 0)
				agingFactor = 1.0;
			else if (age == 1)
				agingFactor = 0.95;
			else if (age == 2)
				agingFactor = 0.9215;
			else if (age == 3)
				agingFactor = 0.912285;
			else if (age > 3)
				agingFactor = 0.9031622;

			// New lists for each set, so these hold only the current set's rows; earlier sets
			// survive only in actualFlow and actualPower.
			agedVirtualPumpFlow = new ArrayList<Double>();
			agedVirtualPumpPower = new ArrayList<Double>();

			// Produces one aged flow and one scaled power per curve row, keeping the row index
			// aligned with competitorData. Curve flow is treated as a percentage of plate flow:
			// two pumps of 100 m3/h at age 1 give a plate flow of 200, and a row flow of 90.16
			// becomes 90.16 * 0.95 * 200 / 100 = 171.304.
			for (PFPw pfpw : competitorData) {
				agedVirtualPumpFlow
						.add(Double.valueOf(pfpw.flow * agingFactor
								* dataPlateFlow / 100));
				double power = (pfpw.power);

				// Power is the row power times plate flow over 100, times a per-type coefficient;
				// every type other than TYPE_OIL_INJECTED takes the .019504312 branch.
				agedVirtualPumpPower.add(Double.valueOf(((pumpType == PumpType.TYPE_OIL_INJECTED ? .0241269841
						: .019504312)  * power * dataPlateFlow / 100)));
			}

			// Diagnostics only: nothing here changes state, and a null printer turns every call
			// into a no-op.
			printThis(printer, "Data Plate Flow:" + dataPlateFlow);
			printThis(printer, "Aging Factor:" + agingFactor);
			printThis(printer, "------------------");

			printThis(printer, "Virtual Pump Flow");
			printThis(printer, "------------------");

			for (Double flowVal : agedVirtualPumpFlow) {
				printThis(printer, "" + flowVal);
			}

			printThis(printer, "------------------");

			printThis(printer, "------------------");
			printThis(printer, "Virtual Pump Power");
			printThis(printer, "------------------");

			for (Double powerVal : agedVirtualPumpPower) {
				printThis(printer, "" + powerVal);
			}

			printThis(printer, "------------------");

			// Both bounds go to mbar (a) through the static pressure unit, which doCalc sets
			// before any set is added; the competitor curve pressures are then compared against
			// these values.
			double maxPressureInMBar = getPressureInMBar(NewPressureConvertIndex,
					maxPressure);
			double minPressureInMBar = getPressureInMBar(NewPressureConvertIndex,
					minPressure);

			// Interpolate the Competitor Flow and power
			if ((maxPressureInMBar - minPressureInMBar) > 200) {
				// The span check uses the converted values. A set entered as 400 to 650 mbar (a)
				// spans 250 and throws before anything is added for it, while earlier sets'
				// contributions stay in place.
				throw new IllegalArgumentException("Max - Min Pressure should not be more than 200");
			} else {
				interpolateCompetitorFlowAndPower(minPressureInMBar,
						maxPressureInMBar, agedVirtualPumpFlow,
						agedVirtualPumpPower, printer);
			}

		}

		/**
		 * Interpolates the current set at the midpoint of its pressure range, adds the resulting
		 * flow and power to the running sums, and recomputes the competitor totals from those
		 * sums.
		 */
		private void interpolateCompetitorFlowAndPower(double minPressure,
				double maxPressure, ArrayList<Double> agedVirtualPumpFlow,
				ArrayList<Double> agedVirtualPumpPower, IPrinter printer) {
			int location = 0;

			int firstLoc = -1;
			int secondLoc = -1;

			// Calculate the average pressure
			double avgPressure = (minPressure + maxPressure) / 2;
			// The system average is the mean of the sets' averages: sets averaging 100, 200 and
			// 300 give 150 and then 200.
			if (systemAvgPressure > 0) 
			systemAvgPressure = (systemAvgPressure * setCount + avgPressure) / (setCount + 1);
			else
				systemAvgPressure = avgPressure;
			// setCount is the weight of the old mean in the running average, so it must rise only
			// after this set's average has been folded in.
			setCount++;
			printThis(printer, "Average Pressure for this Set:" + avgPressure);
			printThis(printer, "Average Pressure for all Sets:" + systemAvgPressure);
			double virtualPumpFlow;
			// Scans the curve rows in order, which requires ascending pressure, for the first row
			// at or above the average. An exact hit leaves secondLoc at -1; otherwise the previous
			// row and this row bracket the average. With the dry vane curve and an average of 210,
			// rows 200 (index 5) and 225 (index 6) are chosen.
			for (PFPw p : competitorData) {
				if (avgPressure == p.pressure) {
					firstLoc = location;
					break;
				} else if (avgPressure < p.pressure) {
					firstLoc = location - 1;
					secondLoc = location;
					break;
				}
				++location;
			}

			// Calculation of Virtual Pump Flow and interpolate the Actual Flow
			// and power for Competitor Equipment
			if (secondLoc == -1) {
				// Exact match: the row's aged flow and power are used directly, with no
				// interpolation.
				virtualPumpFlow = agedVirtualPumpFlow.get(firstLoc);
				actualPower += agedVirtualPumpPower.get(firstLoc);
				// Flow is scaled by avgPressure / maxPressure, so a set running 200 to 220 with a
				// virtual flow of 100 adds 210 * 100 / 220, about 95.45.
				actualFlow += avgPressure * virtualPumpFlow / maxPressure;
			} else {
				double flowVal1 = agedVirtualPumpFlow.get(firstLoc);
				double flowVal2 = agedVirtualPumpFlow.get(secondLoc);
				double pressure1 = competitorData.get(firstLoc).pressure;
				double pressure2 = competitorData.get(secondLoc).pressure;

				// slope is pressure per unit of flow, so offset / slope equals (avgPressure -
				// pressure1) * (flowVal2 - flowVal1) / (pressure2 - pressure1), which is linear
				// interpolation. At 210 between 200 and 225, flow moves 10/25 of the way from
				// flowVal1 to flowVal2.
				double slope = (pressure2 - pressure1) / (flowVal2 - flowVal1);
				double offset = avgPressure - pressure1;
				offset = offset / slope;
				virtualPumpFlow = flowVal1 + offset;

				// Calculation of Actual Flow
				actualFlow += avgPressure * virtualPumpFlow / maxPressure;

				// Calculation of Actual Power
				double power1 = agedVirtualPumpPower.get(firstLoc);
				double power2 = agedVirtualPumpPower.get(secondLoc);

				// The same interpolation for power, again adding only this set's value to the
				// running actualPower.
				slope = (pressure2 - pressure1) / (power2 - power1);
				offset = avgPressure - pressure1;
				offset = offset / slope;
				actualPower += power1 + offset;

			}
			printThis(printer, "VirtualPump Flow :" + virtualPumpFlow);
			printThis(printer, "Actual Flow :" + actualFlow);
			printThis(printer, "Actual Power :" + actualPower);
	
			// Calculation of Total Power Consumption & Total Energy Cost
			// (Competitor)
			totalCompPowerConsumption = (actualPower) * runHours;
			// The totals are reassigned from the cumulative actualPower, not added to, so after
			// the last set they cover every set; a set that throws leaves the totals from the
			// previous sets.
			totalCompEnergyCost = (totalCompPowerConsumption) * energyCost;
			printThis(printer, "Total Competitor Power Consumption :"
					+ totalCompPowerConsumption);
			printThis(printer, "Total Competitor energy cost :"
					+ totalCompEnergyCost);

			printThis(printer, "------------------");
		}

		/**
		 * Interpolates every speed's curve at systemAvgPressure, chooses how many pumps share the
		 * competitor flow, finds the speed each must run at through energysavingcal, and fills the
		 * replacement totals and the savings.
		 */
		private void interpolateWeltaNiaFlowAndPower(IPrinter printer) {
			double maxACFlow = 0;

			boolean matchflag = false;
			int matchloc = 0;
				// Finds the first entry of ACData.pressures at or above systemAvgPressure.
				// matchflag marks an exact hit; otherwise matchloc is the upper bracketing row.
				// With an average of 150, 200 at index 6 is chosen and 100 at index 5 becomes the
				// lower row. If the average exceeds every entry, matchloc stays 0.
				for (int i = 0; i < acDataProps.getItemCount(); i++) {
					int pressureVal = acDataProps.pressures[i];
					if (systemAvgPressure == pressureVal) {
						matchflag = true;
						matchloc = i;
						break;
					}
					else if (systemAvgPressure < pressureVal) {
					    matchloc = i;
						break;
					}
				} 
			if (matchflag) {
				// Speeds are visited in ACData order, so maxACFlow ends as the flow of the last
				// listed speed, the highest in the table.
				for (int speed : acDataProps.speeds) {
					PFPw p = acPumpData.get(speed).get(matchloc); 
					acFlowAtActualPressure.add(p.flow);
					acPowerAtActualPressure.add(p.power);
					maxACFlow = p.flow;
				}
			} else {
				for (int speed : acDataProps.speeds) {
					PFPw p =  acPumpData.get(speed).get(matchloc);
					double p2 = p.pressure;
					double f2 = p.flow;
					double pow2 = p.power;
					double p1 = 0;
					double f1 = 0;
					double pow1 = 0;
					// At matchloc 0 there is no lower row, so pressure, flow and power are
					// interpolated up from zero.
					if (matchloc > 0) {
						PFPw previous = acPumpData.get(speed).get(matchloc - 1);
						p1 = previous.pressure;
						f1 = previous.flow;
						pow1 = previous.power;
					}
					double diffp = p2 - p1;
					double diffflow = f2 - f1;
					double diffpow = pow2 - pow1;
					// Worked case at 150 for speed 600: flow is 71.861 + 50 * (73.281 - 71.861) /
					// 100 = 72.571, and power is 1.41 + 50 * 0.27 / 100 = 1.545.
					double flowAtActualPressure = f1
						+ (systemAvgPressure - p1) * diffflow / diffp;
					acFlowAtActualPressure.add(flowAtActualPressure);
					double powerAtActualPressure = pow1
						+ (systemAvgPressure - p1) * diffpow / diffp;
					acPowerAtActualPressure.add(powerAtActualPressure);
					maxACFlow = flowAtActualPressure;
				}
			}
			printThis(printer, "-----------------------");
			printThis(printer, "Atlas Copco Calculations");
			printThis(printer, "-----------------------");
			printThis(printer, "Flow at actual pressure");
			printThis(printer, "-----------------------");

			for (double flow : acFlowAtActualPressure) {
				printThis(printer, flow + "");
			}
			printThis(printer, "-----------------------");
			printThis(printer, "-----------------------");
			printThis(printer, "Power at actual pressure");
			printThis(printer, "-----------------------");

			for (double pow : acPowerAtActualPressure) {
				printThis(printer, pow + "");
			}
			printThis(printer, "-----------------------");

			// Starts with one pump. If the total competitor flow exceeds one pump's flow at the
			// top speed, the count is the ceiling of the ratio: 1500 against 800 gives ceil(1.875)
			// = 2 pumps of 750 each.
			int acPumps = 1;
			if (actualFlow > maxACFlow) {
				acPumps = (int) Math.ceil(actualFlow / maxACFlow);
			}
			double calculatedActualFlow = actualFlow / acPumps;
			printThis(printer, "Number of atlas copco pumps needed: "
					+ acPumps);
			printThis(printer, "Calculated Actual Flow: " + calculatedActualFlow);
			// energysavingcal also sets actualACPower for the flow it receives, so the power used
			// below always belongs to the last call.
			double interpolatedSpeed = energysavingcal(
					calculatedActualFlow, printer);
			// The speed ceiling is a straight line in systemAvgPressure whose slope and intercept
			// come from Constants. While the required speed is above it, another pump is added and
			// each pump's share of the flow is recomputed.
			double maximumAvailSpeed = Constants.SLOP_OF_SPEED * systemAvgPressure + Constants.INTERCEPT_OF_SPEED;
			while(interpolatedSpeed > maximumAvailSpeed) { 
				acPumps = acPumps+1;
				calculatedActualFlow = actualFlow / acPumps;
				interpolatedSpeed = energysavingcal(
						calculatedActualFlow, printer);
			}
			// Replacement consumption is one pump's power times hours times the pump count.
			// Savings are competitor minus replacement, so a negative value means the replacement
			// uses more.
			totalACPowerConsumption = actualACPower * runHours * acPumps;
			totalACEnergyCost = totalACPowerConsumption * energyCost;
			totalPowerSaving = this.totalCompPowerConsumption
					- this.totalACPowerConsumption;
			totalCostSaving = this.totalCompEnergyCost
					- this.totalACEnergyCost;
			printThis(printer, "Total AC Power Consumption :"
					+ totalACPowerConsumption);
			printThis(printer, "Total AC Energy Cost :" + totalACEnergyCost);
			printThis(printer, "Total Power Saving :" + totalPowerSaving);
			printThis(printer, "Total Cost Saving :" + totalCostSaving);
		}

		/**
		 * Savings results, set by calculateACPumpSavings and copied into CalcModel by doCalc.
		 */
		public double totalPowerSaving;
		public double totalCostSaving;

		/**
		 * Interpolates the Atlas Copco pump speed and power for the given flow
		 * 
		 * @param actualflw
		 * @param printer
		 * @return the interpolated speed
		 */
		public double energysavingcal(double actualflw, IPrinter printer) {
			// Finds the first speed whose interpolated flow covers the requested flow, then
			// interpolates speed linearly in flow, and power linearly in speed, between that speed
			// and the one below. Returns the speed and stores the power in actualACPower as a side
			// effect.
			int loc = 0;
			for (loc = 0; loc < acDataProps.speeds.length; loc++) {
				// This relies on acFlowAtActualPressure holding exactly one entry per speed, in
				// speed order. That holds only if interpolateWeltaNiaFlowAndPower has filled it
				// exactly once.
				double f = acFlowAtActualPressure.get(loc);
				if (actualflw <= f)
					break;
			}

			printThis(printer, "Energy Saving Calculation");
			printThis(printer, "-------------------------");
			printThis(printer, "Speed Location :" + acDataProps.speeds[loc]);

			double difff12, diffsp12, diffpowr12, interpolatedSpeed;

			// Below the lowest speed's flow, speed and power scale in proportion from zero: half
			// the lowest speed's flow gives half its speed and half its power.
			if (loc == 0) {
				difff12 = acFlowAtActualPressure.get(loc);
				diffsp12 = acDataProps.speeds[loc];

				interpolatedSpeed = (acDataProps.speeds[loc] * actualflw)
						/ difff12;
				actualACPower = (acPowerAtActualPressure.get(loc) * interpolatedSpeed)
						/ diffsp12;

			} else {
				// Worked case at 150: flows are 72.571 at 600 and about 121.567 at 1000, with
				// powers 1.545 and 2.575. A flow of 100 gives 600 + (100 - 72.571) * 400 / 48.996,
				// about 823.9, and a power of 1.545 + 223.9 * 1.03 / 400, about 2.122.
				difff12 = acFlowAtActualPressure.get(loc)
						- acFlowAtActualPressure.get(loc - 1);
				diffsp12 = acDataProps.speeds[loc]
						- acDataProps.speeds[loc - 1];
				diffpowr12 = acPowerAtActualPressure.get(loc)
						- acPowerAtActualPressure.get(loc - 1);

				interpolatedSpeed = acDataProps.speeds[loc - 1]
						+ ((actualflw - acFlowAtActualPressure.get(loc - 1)) * diffsp12)
						/ difff12;
				actualACPower = acPowerAtActualPressure.get(loc - 1)
						+ ((interpolatedSpeed - acDataProps.speeds[loc - 1]) * diffpowr12)
						/ diffsp12;
			}

			printThis(printer, "Interpolated Speed :" + interpolatedSpeed);
			printThis(printer, "Actual AC Power :" + actualACPower);

			return interpolatedSpeed;
		}

		/**
		 * Reads "count", then keys data.1 to data.count, appending one parsed row for each, so
		 * callers must clear competitorData before replacing a curve. A missing count makes
		 * parseInt throw NumberFormatException.
		 */
		public void loadCompetitorData(CompeteData competeData) {
			int cnt = Integer.parseInt(competeData.getProperty("count"));
			for (int i = 0; i < cnt; i++) {
				String values = competeData
						.getProperty("data." + (i + 1));
				PFPw input = PFPw.read(values);
				competitorData.add(input);
			}
		}

		/**
		 * Keeps the ACData for its pressures and speeds arrays, then reads keys of the form
		 * data.<speed>.<row>, such as data.600.1, grouping rows per speed in table order. Each
		 * speed needs one row per pressure, since getItemCount is the length of pressures.
		 */
		public void loadWeltaNiaData(ACData acData) {
			acDataProps = acData;
			for (int speed : acData.speeds) {

				for (int i = 0; i < acData.getItemCount(); i++) {
					String key = "data."+ speed +  "." + (i + 1);
					String values = acData.getProperty(key);

					PFPw input = PFPw.read(values);
					ArrayList<PFPw> pumpList = acPumpData
							.get(speed);
					if (pumpList == null) {
						pumpList = new ArrayList<PFPw>();
						acPumpData.put(speed, pumpList);
					}
					pumpList.add(input);
				}
			}
		}

		/**
		 * One curve row: pressure, flow and power, in the order read parses them.
		 */
		static class PFPw implements Serializable {
			double flow;
			double power;
			double pressure;

			/**
			 * Splits on whitespace with Scanner's default delimiter, so tabs and runs of spaces
			 * between the numbers all work. Tokens after the third are ignored, and fewer than
			 * three throw NoSuchElementException.
			 */
			public static PFPw read(String str) {
				Scanner s = new Scanner(str);
				PFPw input = new PFPw();
				input.pressure = Double.parseDouble(s.next().trim());
				input.flow = Double.parseDouble(s.next().trim());
				input.power = Double.parseDouble(s.next().trim());
				s.close();
				return input;
			}

			void print() {
				System.out.println(pressure + "\t" + flow + "\t" + power);
			}
		}

		/**
		 * Dumps the intermediate lists and totals to standard output, independent of any IPrinter.
		 */
		public void print() {

			System.out.println("\n\n\nVirtual Pump Flow");
			for (Double vpFlow : agedVirtualPumpFlow) {
				System.out.println(vpFlow);
			}

			System.out.println("\nVirtual Pump Power");
			for (Double vpPower : agedVirtualPumpPower) {
				System.out.println(vpPower);
			}

			System.out.println("Actual New Flow : " + actualFlow);
			System.out.println("Actual Power : " + actualPower);

			System.out.println("Total Power Consumption (Competitor) : "
					+ totalCompPowerConsumption);
			System.out.println("Total Energy Cost (Competitor) : "
					+ totalCompEnergyCost);

			System.out.println("\n Speed from 2000- 7000)");

			System.out.println("\nFlow  @ Actual pressure (m/h)");
			for (Double vpFlow : acFlowAtActualPressure) {
				System.out.println(vpFlow);
			}

			System.out.println("\nPower @ Actual pressure (kW)");
			for (Double vpFlow : acPowerAtActualPressure) {
				System.out.println(vpFlow);
			}

			System.out.println("\n\nSavings");
			System.out.println("Total Power(Competitor) : "
					+ totalCompPowerConsumption);
			System.out.println("Total Power(Atlas Copco) : "
					+ totalACPowerConsumption);

			System.out.println("Total Energy Cost(Competitor) : "
					+ totalCompEnergyCost);
			System.out.println("Total Energy Cost(Atlas Copco) : "
					+ totalACEnergyCost);

			System.out.println("Total Energy Cost Savings : "
					+ (totalCompEnergyCost - totalACEnergyCost) + "\n\n");
		}

	}

	/**
	 * Pump types
	 * 
	 * 
	 */
	public enum PumpType {
		/**
		 * mVal is the int code; getPumpType maps it back to a constant.
		 */
		TYPE_OIL_INJECTED(1), TYPE_DRY_VANE(0);

		private final int mVal;

		private PumpType(int val) {
			mVal = val;
		}

		/**
		 * Only 0 maps to TYPE_DRY_VANE; every other code, including negatives, yields
		 * TYPE_OIL_INJECTED.
		 */
		public static PumpType getPumpType(int val) {
			PumpType ret;
			switch (val) {
			case 0:
				ret = TYPE_DRY_VANE;
				break;
			default:
				ret = TYPE_OIL_INJECTED;
				break;
			}
			return ret;
		}

		public int getVal() {
			return mVal;
		}

		@Override
		public String toString() {
			String s;
			switch (this) {
			case TYPE_DRY_VANE:
				s = "Dry vane";
				break;
			default:
				s = "Oil sealed rotary vane";
			}
			return s;
		}
	}

	/**
	 * Progress printing interface.
	 * 
	 * 
	 */
	public interface IPrinter {
		/**
		 * Receives each line of step-by-step output; printThis skips the call when the printer is
		 * null.
		 */
		void printLn(String msg);
	}

	/**
	 * Calculator print output
	 * 
	 * @param printer
	 * @param msg
	 */
	public static void printThis(IPrinter printer, String msg) {
		if (printer != null)
			printer.printLn(msg);
	}

	/**
	 * Interface for updating the calculations
	 * 
	 * 
	 */
	public interface ICalcStep {
		/**
		 * doCalc calls finalCalc after the results are written to the model.
		 */
		void updateCalc(DataModel dataModel);

		void finalCalc(CalcModel model);
	}

	/**
	 * Progress update
	 * 
	 * 
	 */
	public interface IProgress {
		/**
		 * Receives percentages: 10 at the start, one step after each set, and 100 at the end.
		 */
		void setProgress(int progress);
	}

	/**
	 * Calculates the system savings using the conversion factors stored in the
	 * model.
	 * 
	 * @param model
	 * @param iProgress
	 *            - Progress callback, NULL safe
	 */
	public static void doCalc(CalcModel model, IProgress iProgress) {
		// Uses the units stored in the model as fallbacks and runs with no step callback and no
		// printer.
		doCalc(model, iProgress, null, null,
				model.getConversionPressureFactor(),
				model.getConversionFlowFactor());
	}

	/**
	 * Calculates the system savings which is based on conversion factors passed
	 * in the params
	 * 
	 * @param model
	 * @param iProgress
	 * @param pressureConversionFactor
	 * @param flowConversionFactor
	 */
	public static void doCalc(CalcModel model, IProgress iProgress,
			ConversionPressureFactor pressureConversionFactor,
			ConversionFlowFactor flowConversionFactor) {
		doCalc(model, iProgress, null, null, pressureConversionFactor,
				flowConversionFactor);
	}

	/**
	 * Calculates the system savings, all input parameters are in m3/h and mbar
	 * at the end of the calculation.
	 * 
	 * Optionally takes in user supplied pressure unit and flow unit.
	 * 
	 * Performs step by step calculations and passes each set calculation to
	 * the printer.
	 * 
	 * 
	 * @param iProgress
	 *            - NULL safe, callback for progress updates
	 * @param calcStep
	 *            - NULL safe, callback invoked when the calculation is done
	 * @param printer
	 *            - NULL safe, callback for progress data prompt for each
	 *            calculation step
	 * @param model
	 */
	public static void doCalc(CalcModel model, IProgress iProgress,
			ICalcStep calcStep, IPrinter printer,
			ConversionPressureFactor pressureConverstionIndex,
			ConversionFlowFactor flowConversionIndex) {
		// Group identical pump entries
		printThis(printer, "Calculate unique set of pumps");
		// The sets are built first so that the progress step and the per-set loop know how many
		// there are.
		LinkedHashMap<String, ArrayList<PumpDetails>> commonPumpMap = getPumpSets(model.getPumpsList());

		/**
		 * Checks for any available strings unit and if it not available it
		 * takes it from the passed in parameters.
		 */
		if (SavingsCalculator.PressureUnitStr != null
				&& SavingsCalculator.FlowUnitStr != null
				&& SavingsCalculator.PressureUnitStr.trim().length() != 0
				&& SavingsCalculator.FlowUnitStr.trim().length() != 0) {
			// Both strings are set and non-blank, so both are parsed with valueOf. It expects
			// constant names such as PSI_g, not labels such as "psi (g)", and throws
			// IllegalArgumentException for any other text.
			NewPressureConvertIndex = ConversionPressureFactor
					.valueOf(SavingsCalculator.PressureUnitStr);

			NewFlowConvertIndex = ConversionFlowFactor
					.valueOf(SavingsCalculator.FlowUnitStr);
		} else {

			// Reached when either string is null or blank, and each unit then falls back on its
			// own: a blank pressure name with FlowUnitStr "CFM" uses the passed-in pressure factor
			// but CFM for flow.
			if ((SavingsCalculator.PressureUnitStr == null)
					|| SavingsCalculator.PressureUnitStr.trim().length() == 0) {
				NewPressureConvertIndex = pressureConverstionIndex;
			} else {
				NewPressureConvertIndex = ConversionPressureFactor
						.valueOf(SavingsCalculator.PressureUnitStr);
			}

			if ((SavingsCalculator.FlowUnitStr == null)
					|| SavingsCalculator.FlowUnitStr.trim().length() == 0) {
				NewFlowConvertIndex = flowConversionIndex;
			} else {
				NewFlowConvertIndex = ConversionFlowFactor
						.valueOf(SavingsCalculator.FlowUnitStr);
			}

		}

		int setNumber = 0;
		printThis(printer,
				"Number of Sets calculated :" + commonPumpMap.keySet().size());

		// Progress starts at 10 and gains 80 / sets - 1 per set in integer arithmetic: 3 sets give
		// a step of 25, so 10, 35, 60, 85, then 100. With no pumps the set count is 0, and that
		// division throws ArithmeticException.
		int progressVal = 10;

		if (iProgress != null)
			iProgress.setProgress(progressVal);

		// Progress increment
		int progressInc = (80 / commonPumpMap.keySet().size()) - 1;

		// Calculate the savings for the aggregated set of pumps
		DataModel dataModel = new DataModel(model.getRunningHours(),
				model.getUnit(), model.getPump(0).getPumpType());
		// The data model is attached before the loop, so a set that throws still leaves the
		// partial state reachable. Its constructor reads running hours, unit price and the first
		// pump's type, so the model needs at least one pump and both values set.
		model.setDataModel(dataModel);
		for (ArrayList<PumpDetails> values : commonPumpMap.values()) {
			// All pumps in a set share the same toString key, so the first entry stands for the
			// whole set and values.size() becomes the pump count.
			PumpDetails pd = values.get(0);
			printThis(printer, "Adding Set with following data "
					+ "Number of Pumps :  " + values.size() + "\n"
					+ pd.toString());
			printThis(printer, "*****************Set " + (++setNumber) + " calculations **************************");
			dataModel.addCompetitorPumpData(pd.getPumpType(), values.size(),
					pd.getFlow(), pd.getAge(), pd.getPressureMin(),
					pd.getPressureMax(), printer);
			printThis(printer, "*****************************************************");
			progressVal += progressInc;
			if (iProgress != null)
				iProgress.setProgress(progressVal);
		}

		// Runs once after all sets; the public totals are then copied into the model.
		dataModel.calculateACPumpSavings(printer);

		model.setPowerValue(dataModel.totalPowerSaving);
		model.setCalcCompetitorCost(dataModel.totalCompEnergyCost);
		model.setCalcACCost(dataModel.totalACEnergyCost);

		model.setTotalACPowerConsumption(dataModel.totalACPowerConsumption);
		model.setTotalCompPowerConsumption(dataModel.totalCompPowerConsumption);
		if (iProgress != null)
			iProgress.setProgress(100);

		// Receives the filled model; a null calcStep is skipped.
		if (calcStep != null) {
			calcStep.finalCalc(model);
		}
	}

	/**
	 * Groups identical pump entries into sets. LinkedHashMap keeps sets in first-seen order. Pumps
	 * whose toString matches are merged into one set, and the set size becomes the pump count.
	 */
	public static LinkedHashMap<String, ArrayList<PumpDetails>> getPumpSets(List<PumpDetails> pumps) {
		LinkedHashMap<String, ArrayList<PumpDetails>> commonPumpMap = new LinkedHashMap<String, ArrayList<PumpDetails>>();

		for (PumpDetails pump : pumps) {
			String key = pump.toString();
			ArrayList<PumpDetails> pList = commonPumpMap.get(key);
			if (pList == null) {
				pList = new ArrayList<PumpDetails>();
				commonPumpMap.put(key, pList);
			}
			pList.add(pump);
		}
		return commonPumpMap;
	}

	/**
	 * Console front end: prompts for price, hours and unit names, then for any number of pump
	 * sets, and runs doCalc with a printer that writes each step to standard output.
	 */
	public static void main(String[] args) throws IOException {
		CalcModel model = new CalcModel();

		consoleReader = new BufferedReader(new InputStreamReader(System.in));

		double unitPrice = getDouble("Enter Unit Price for Electricity :");

		int runHours = getInteger("Enter Running Hours :");

		System.out.println("Enter Pressure Unit like ::BAR_a, M_BAR_a, PSI_a, IN_HG_a,Torr_a,BAR_g, M_BAR_g, PSI_g, IN_HG_g, Torr_g;");
		// The unit names are kept in the static strings, and doCalc prefers them over the M_BAR_a
		// and M3_h passed below whenever they are non-blank.
		PressureUnitStr = consoleReader.readLine();

		System.out.println("Enter Flow Unit like ::M3_h, M3_min, M3_sec, l_sec, CFM;");
		FlowUnitStr = consoleReader.readLine();

		model.setUnit(unitPrice);
		model.setRunningHours(runHours);

		int enterMore;
		do {
			System.out.println("\n\nEnter Pump Details");
			System.out.println("----------------------");
			int numPumps = getInteger("Enter number of pumps :");
			int age = getInteger("Enter Age of pump :");
			double pressureMin = getDouble("Enter Minimum Pressure :");
			double pressureMax = getDouble("Enter Maximum Pressure :");
			double maxFlow = getDouble("Enter Maximum Flow :");
			// Adds one PumpDetails per pump, all identical, so getPumpSets regroups them into a
			// single set of numPumps members; a blank unit name is passed as null.
			for (int i = 0; i < numPumps; i++) {
				PumpDetails pd = new PumpDetails(PumpType.TYPE_DRY_VANE,
						maxFlow, SavingsCalculator.FlowUnitStr.trim().length() == 0 ? null : ConversionFlowFactor.valueOf(SavingsCalculator.FlowUnitStr),
						pressureMin, pressureMax,
						SavingsCalculator.PressureUnitStr.trim().length() == 0 ? null: ConversionPressureFactor
								.valueOf(SavingsCalculator.PressureUnitStr), age);
				model.addPump(pd);
			}

			// 99 is outside 0 to 1, which forces at least one prompt; the loop repeats until 0 or
			// 1 is entered.
			enterMore = 99;
			while (enterMore < 0 || enterMore > 1)
				enterMore = getInteger("Do you want to enter more data ? (0- No, 1-Yes) :");
		} while (enterMore == 1);

		SavingsCalculator.doCalc(model, null, new ICalcStep() {

			@Override
			public void updateCalc(DataModel dataModel) {

			}

			@Override
			public void finalCalc(CalcModel model) {

			}
		}, new IPrinter() {

			@Override
			public void printLn(String msg) {
				System.out.println(msg);
			}
		}, ConversionPressureFactor.M_BAR_a, ConversionFlowFactor.M3_h);

	}

	// The console's one reader of System.in, opened by main
	private static BufferedReader consoleReader;

	/**
	 * Re-prompts until a line parses. Integer.parseInt does not trim, so " 5" is rejected, and any
	 * exception, not only a bad number, counts as invalid input.
	 */
	private static int getInteger(String msg) {
		int val = 0;
		boolean entryValid = false;
		while (!entryValid) {
			System.out.print(msg);
			// Every prompt reads from main's one reader, so input it has buffered is not lost.
			try {
				val = Integer.parseInt(consoleReader.readLine());
				entryValid = true;
			} catch (Exception e) {
				val = 0;
				System.out.println("Please enter an integer value.\n");
			}
		}
		return val;
	}

	/**
	 * The same loop for doubles; Double.parseDouble trims surrounding whitespace, so " 5.5" is
	 * accepted here.
	 */
	private static double getDouble(String msg) {
		double val = 0;
		boolean entryValid = false;
		while (!entryValid) {
			System.out.print(msg);
			try {
				val = Double.parseDouble(consoleReader.readLine());
				entryValid = true;
			} catch (Exception e) {
				val = 0;
				System.out.println("Please enter a double value.\n");
			}
		}
		return val;
	}

	/**
	 * Inputs and results of one calculation. Pumps, unit price, running hours and optional default
	 * units go in; doCalc writes back the data model, costs, power saving and consumption totals.
	 * Result fields stay null until a calculation completes.
	 */
	public static class CalcModel implements Serializable {
		private static final long serialVersionUID = -4057835353500852095L;

		private ConversionFlowFactor mConversionFlowFactor;

		private ConversionPressureFactor mConversionPressureFactor;

		private DataModel mDataModel;

		private Integer runningHours;

		private Double unit;

		private Double totalCompPowerConsumption = null;

		private Double totalACPowerConsumption = null;

		private ArrayList<PumpDetails> detailsList = new ArrayList<PumpDetails>();

		private Double calcCompetitorCost = null;

		private Double calcACCost = null;

		private Double powerValue = null;

		double MultConvertPressureFactor = 0;

		public void setDataModel(DataModel dataModel) {
			mDataModel = dataModel;
		}

		public DataModel getDataModel() {
			return mDataModel;
		}

		public Double getTotalCompPowerConsumption() {
			return totalCompPowerConsumption;
		}

		public void setTotalCompPowerConsumption(
				Double totalCompPowerConsumption) {
			this.totalCompPowerConsumption = totalCompPowerConsumption;
		}

		public Double getTotalACPowerConsumption() {
			return totalACPowerConsumption;
		}

		public void setTotalACPowerConsumption(Double totalACPowerConsumption) {
			this.totalACPowerConsumption = totalACPowerConsumption;
		}

		public ConversionFlowFactor getConversionFlowFactor() {
			return mConversionFlowFactor;
		}

		public void setConversionFlowFactor(
				ConversionFlowFactor mConversionFlowFactor) {
			this.mConversionFlowFactor = mConversionFlowFactor;
		}

		public ConversionPressureFactor getConversionPressureFactor() {
			return mConversionPressureFactor;
		}

		public void setConversionPressureFactor(
				ConversionPressureFactor mConversionPressureFactor) {
			this.mConversionPressureFactor = mConversionPressureFactor;
		}

		/**
		 * Removes and returns the pump at the index; List.remove throws IndexOutOfBoundsException
		 * for a bad position.
		 */
		public PumpDetails removePump(int position) {
			return detailsList.remove(position);
		}

		public int getPumpCount() {
			return detailsList.size();
		}

		public PumpDetails getPump(int position) {
			return detailsList.get(position);
		}

		public void addPump(PumpDetails pd) {
			detailsList.add(pd);
		}

		public Double getUnit() {
			return unit;
		}

		public void setUnit(Double unit) {
			this.unit = unit;
		}

		public Integer getRunningHours() {
			return runningHours;
		}

		public void setRunningHours(Integer runningHours) {
			this.runningHours = runningHours;
		}

		public Double getCalcCompetitorCost() {
			return calcCompetitorCost;
		}

		public void setCalcCompetitorCost(Double calcCompetitorCost) {
			this.calcCompetitorCost = calcCompetitorCost;
		}

		public Double getCalcACCost() {
			return calcACCost;
		}

		public void setCalcACCost(Double calcACCost) {
			this.calcACCost = calcACCost;
		}

		public Double getPowerValue() {
			return powerValue;
		}

		public void setPowerValue(Double powerValue) {
			this.powerValue = powerValue;
		}

		/**
		 * Clears the two costs and the power saving; the consumption totals and the data model
		 * keep their last values.
		 */
		public void resetCalculations() {
			this.calcACCost = null;
			this.calcCompetitorCost = null;
			this.powerValue = null;
		}

		/**
		 * Returns the model's own list, so changes made through it affect the model; doCalc groups
		 * this list into sets.
		 */
		public List<PumpDetails> getPumpsList() {
			return detailsList;
		}
	}

	/**
	 * Properties built from embedded competitor curves. Rows are pressure, flow and power in
	 * ascending pressure, and the "###" lines are comments to Properties.load.
	 */
	static class CompeteData extends Properties {
		private static final long serialVersionUID = 1L;

		/**
		 * The oil-injected curve: 13 rows, matching its count key.
		 */
		String oilInjectedData = "count=13\r\n" + "\r\n"
				+ "###  Pressure   Flow    Power\r\n" + "data.1=0.1\t\t0.00\t49.34\r\n"
				+ "data.2=1\t\t\t71.43\t50.54\r\n"
				+ "data.3=5\t\t\t84.60\t55.85\r\n"
				+ "data.4=10\t\t85.71\t62.50\r\n"
				+ "data.5=50\t\t88.89\t72.73\r\n"
				+ "data.6=100\t\t89.68\t85.53\r\n"
				+ "data.7=200\t\t90.16\t97.37\r\n"
				+ "data.8=300\t\t90.48\t98.03\r\n"
				+ "data.9=450\t\t91.27\t100.0\r\n"
				+ "data.10=600\t\t92.06\t97.70\r\n"
				+ "data.11=750\t\t92.86\t88.82\r\n"
				+ "data.12=889\t\t93.65\t81.58\r\n"
				+ "data.13=1000\t    94.23\t77.72\r\n" + "\r\n";
		/**
		 * Several lines begin with spaces; Properties.load ignores leading whitespace, so "
		 * data.2=..." still yields the key data.2.
		 */
		String dryVaneData = "count=38\r\n  \r\n   ###  Pressure   Flow    Power\r\n"
				+ "data.1=150 0.00 100.00\r\n data.2=160 15.00 100.00\r\n data.3=170 30.00 100.00\r\n data.4=180 45.00 100.00\r\n data.5=190 52.00 100.00\r\n data.6=200 53.73 100.00\r\n data.7=225 55.43 99.02\r\n data.8=250 56.87 98.51\r\n data.9=275 58.66 97.76\r\n data.10=300 60.28 97.02\r\n data.11=325 61.79 96.27\r\n data.12=350 63.19 95.52\r\n data.13=375 64.50 94.78\r\n data.14=400 65.73 94.03\r\n data.15=425 66.89 93.28\r\n data.16=450 67.99 92.54\r\n data.17=475 69.03 91.79\r\n data.18=500 70.02 91.05\r\n data.19=525 70.94 90.30\r\n data.20=550 71.83 89.55\r\n data.21=575 72.65 88.81\r\n data.22=600 73.44 88.06\r\n data.23=625 74.18 87.32\r\n data.24=650 74.86 86.57\r\n data.25=675 75.53 85.82\r\n data.26=700 76.12 85.08\r\n data.27=725 76.68 84.33\r\n data.28=750 77.21 83.58\r\n data.29=775 77.69 82.84\r\n data.30=800 78.14 82.09\r\n data.31=825 78.52 81.35\r\n data.32=850 78.89 80.60\r\n data.33=875 79.19 79.85\r\n data.34=900 79.45 79.11\r\n data.35=925 79.67 78.36\r\n data.36=950 79.84 77.61\r\n data.37=975 79.93 76.86\r\n data.38=1000 79.98 76.12\r\n ";

		/**
		 * Instance field initializers run after super() and before the rest of this body, so the
		 * table strings are already set when load reads them.
		 */
		public CompeteData(PumpType typeOfPump) {
			super();
			try {
				switch (typeOfPump) {

				case TYPE_DRY_VANE:
					load(new StringReader(dryVaneData));
					break;

				case TYPE_OIL_INJECTED:
					load(new StringReader(oilInjectedData));
					break;

				default:
					break;
				}
			} catch (IOException e) {
			}
		}

	}

	/**
	 * Properties built from the embedded replacement-pump table: a speeds list, a pressures list,
	 * and one row per speed and pressure under keys data.<speed>.<row>.
	 */
	static class ACData extends Properties {
		private static final long serialVersionUID = 1L;

		public int[] speeds = null;
		public int[] pressures = null;

		/**
		 * Each value after "=" starts with tabs, which Properties.load skips as leading
		 * whitespace, leaving PFPw.read just the three numbers.
		 */
		String acDataString = "speeds=600 1000 2000 3000 4000 5000 6000 7000\r\n"
				+ "pressures=1 5 20 50 75 100 200 300 400 500 600 700 800 900 1000\r\n"
				+ "\r\n"
				+ "#\t\t\t        Pressure\tFlow\tPower\r\n"
				+ "data.600.1=\t\t1\t\t\t8.325\t1.217\r\n"
				+ "data.600.2=\t\t5\t\t\t17.920\t1.258 \r\n"
				+ "data.600.3=\t\t20\t\t\t60.505\t1.3\r\n"
				+ "data.600.4=\t\t50\t\t\t69.022\t1.3\r\n"
				+ "data.600.5=\t\t75\t\t\t70.915\t1.4\r\n"
				+ "data.600.6=\t\t100\t\t\t71.861\t1.410\r\n"
				+ "data.600.7=\t\t200\t\t\t73.281\t1.680\r\n"
				+ "data.600.8=\t\t300\t\t\t73.754\t1.950\r\n"
				+ "data.600.9=\t\t400\t\t\t73.991\t2.190\r\n"
				+ "data.600.10=\t\t500      \t\t58.714\t2.129\r\n"
				+ "data.600.11=\t\t600      \t\t55.102\t2.129\r\n"
				+ "data.600.12=\t\t700      \t\t45.490\t2.129\r\n"
				+ "data.600.13=\t\t800      \t\t41.772\t2.129\r\n"
				+ "data.600.14=\t\t900      \t\t35.616\t2.129\r\n"
				+ "data.600.15=\t\t1000      \t\t32.054\t2.129\r\n"
				+ "\r\n" + "\r\n"
				+ "#\t\t\t\t\tPressure\tFlow\tPower\r\n"
				+ "data.1000.1=\t\t1\t\t\t31.033\t\t1.850\r\n"
				+ "data.1000.2=\t\t5\t\t\t66.80\t1.913\r\n"
				+ "data.1000.3=\t\t20\t\t\t109.475\t 1.900\r\n"
				+ "data.1000.4=\t\t50\t\t\t118.010\t2.050\r\n"
				+ "data.1000.5=\t\t75\t\t\t119.907\t2.200\r\n"
				+ "data.1000.6=\t\t100\t\t\t120.855\t2.350\r\n"
				+ "data.1000.7=\t\t200\t\t\t122.278\t2.800\r\n"
				+ "data.1000.8=\t\t300\t\t\t122.752\t3.250\r\n"
				+ "data.1000.9=\t\t400\t\t\t123.318\t3.650\r\n"
				+ "data.1000.10=\t\t500\t\t        97.856\t3.548\r\n"
				+ "data.1000.11=\t\t600\t\t        86.837\t3.548\r\n"
				+ "data.1000.12=\t\t700\t\t        75.817\t3.548\r\n"
				+ "data.1000.13=\t\t800\t\t        69.620\t3.548\r\n"
				+ "data.1000.14=\t\t900\t\t        59.360\t3.548\r\n"
				+ "data.1000.15=\t\t1000\t\t        53.424\t3.548\r\n"
				+ "\r\n"
				+ "\r\n"
				+ "#\t\t\t\t\tPressure\tFlow\tPower\r\n"
				+ "data.2000.1=\t\t1\t\t\t82.543\t\t3.671\r\n"
				+ "data.2000.2=\t\t5\t\t\t160.179 \t3.700\r\n"
				+ "data.2000.3=\t\t20\t\t\t225.599\t3.8\r\n"
				+ "data.2000.4=\t\t50\t\t\t237.219\t4.1\r\n"
				+ "data.2000.5=\t\t75\t\t\t241.606\t4.4\r\n"
				+ "data.2000.6=\t\t100\t\t\t243.746\t4.7\r\n"
				+ "data.2000.7=\t\t200\t\t\t244.709\t5.6\r\n"
				+ "data.2000.8=\t\t300\t\t\t245.779\t6.5\r\n"
				+ "data.2000.9=\t\t400\t\t\t246.635\t7.3\r\n"
				+ "data.2000.10=\t\t500\t\t\t195.713\t7.095\r\n"
				+ "data.2000.11=\t\t600\t\t\t173.674\t7.095\r\n"
				+ "data.2000.12=\t\t700\t\t\t151.634\t7.095\r\n"
				+ "data.2000.13=\t\t800\t\t\t130.240\t7.095\r\n"
				+ "data.2000.14=\t\t900\t\t\t118.719\t7.095\r\n"
				+ "data.2000.15=\t\t1000\t\t\t106.847\t7.095\r\n"
				+ "\r\n"
				+ "\r\n"
				+ "#\t\t\t\t\tPressure\tFlow\tPower\r\n"
				+ "data.3000.1=\t\t1\t\t\t123.814\t5.020\r\n"
				+ "data.3000.2=\t\t5\t\t\t293.180\t5.7\r\n"
				+ "data.3000.3=\t\t20\t\t\t344.754\t5.9\r\n"
				+ "data.3000.4=\t\t50\t\t\t364.121\t6.4\r\n"
				+ "data.3000.5=\t\t75\t\t\t368.080\t6.8\r\n"
				+ "data.3000.6=\t\t100\t\t\t371.718\t7.0\r\n"
				+ "data.3000.7=\t\t200\t\t\t374.982\t8.6\r\n"
				+ "data.3000.8=\t\t300\t\t\t378.566\t10.1\r\n"
				+ "data.3000.9=\t\t400\t\t\t385.692\t11.1\r\n"
				+ "data.3000.10=\t\t500\t\t\t354.081 11.289\r\n"
				+ "data.3000.11=\t\t600\t\t\t295.038 11.289\r\n"
				+ "data.3000.12=\t\t700\t\t\t235.994 11.289\r\n"
				+ "data.3000.13=\t\t800\t\t\t208.859 11.289\r\n"
				+ "data.3000.14=\t\t900\t\t\t176.074 11.289\r\n"
				+ "data.3000.15=\t\t1000\t\t\t158.467 11.289\r\n"
				+ "\r\n"
				+ "\r\n"
				+ "#\t\t\t\t\tPressure\tFlow\tPower\r\n"
				+ "data.4000.1=\t\t1\t\t165.086  \t7.912\r\n"
				+ "data.4000.2=\t\t5\t\t392.711\t8.0\r\n"
				+ "data.4000.3=\t\t20\t\t436.239\t8.3\r\n"
				+ "data.4000.4=\t\t50\t\t478.868\t8.9\r\n"
				+ "data.4000.5=\t\t75\t\t486.187\t9.5\r\n"
				+ "data.4000.6=\t\t100\t\t486.764\t10.0\r\n"
				+ "data.4000.7=\t\t200\t\t515.975\t11.5\r\n"
				+ "data.4000.8=\t\t300\t\t512.006\t13.746\r\n"
				+ "data.4000.9=\t\t400\t\t507.073\t15.612\r\n"
				+ "data.4000.10=\t\t500\t\t449.958\t15.612\r\n"
				+ "data.4000.11=\t\t600\t\t371.625\t15.612\r\n"
				+ "data.4000.12=\t\t700\t\t293.293\t15.612\r\n"
				+ "data.4000.13=\t\t800\t\t278.479\t15.612\r\n"
				+ "data.4000.14=\t\t900\t\t234.766\t15.612\r\n"
				+ "data.4000.15=\t\t1000\t\t211.289\t15.612\r\n"
				+ "\r\n"
				+ "\r\n"
				+ "\r\n"
				+ "#\t\t\t\t\tPressure\tFlow\tPower\r\n"
				+ "data.5000.1=\t\t1\t\t\t206.357\t10.373\r\n"
				+ "data.5000.2=\t\t5\t\t\t452.203\t10.820\r\n"
				+ "data.5000.3=\t\t20\t\t\t559.0\t11.237\r\n"
				+ "data.5000.4=\t\t50\t\t\t593.690\t12.067\r\n"
				+ "data.5000.5=\t\t75\t\t\t602.678\t12.613\r\n"
				+ "data.5000.6=\t\t100\t\t\t608.3\t13.284\r\n"
				+ "data.5000.7=\t\t200\t\t\t612.862\t15.374\r\n"
				+ "data.5000.8=\t\t300\t\t\t618.802\t17.718\r\n"
				+ "data.5000.9=\t\t400\t\t\t612.841\t20.123\r\n"
				+ "data.5000.10=\t\t500\t\t        543.813\t20.123\r\n"
				+ "data.5000.11=\t\t600\t\t        449.141\t20.123\r\n"
				+ "data.5000.12=\t\t700\t\t        354.469\t20.123\r\n"
				+ "data.5000.13=\t\t800\t\t        336.566\t20.123\r\n"
				+ "data.5000.14=\t\t900\t\t        283.735\t20.123\r\n"
				+ "data.5000.15=\t\t1000\t\t        255.361\t20.123\r\n"
				+ "\r\n"
				+ "\r\n"
				+ "#\t\t\t\t\tPressure\tFlow\tPower\r\n"
				+ "data.6000.1=\t\t1\t\t247.629\t13.393\r\n"
				+ "data.6000.2=\t\t5\t\t501.509   13.350\r\n"
				+ "data.6000.3=\t\t20\t\t646.280\t13.886\r\n"
				+ "data.6000.4=\t\t50\t\t688.652\t14.811\r\n"
				+ "data.6000.5=\t\t75\t\t695.607\t15.650\r\n"
				+ "data.6000.6=\t\t100\t\t695.564\t16.684\r\n"
				+ "data.6000.7=\t\t200\t\t713.818\t19.637\r\n"
				+ "data.6000.8=\t\t300\t\t708.327\t23.472\r\n"
				+ "data.6000.9=\t\t400\t\t701.503\t26.659\r\n"
				+ "data.6000.10=\t\t500\t\t622.488\t26.659\r\n"
				+ "data.6000.11=\t\t600\t\t514.120\t26.659\r\n"
				+ "data.6000.12=\t\t700\t\t405.751\t26.659\r\n"
				+ "data.6000.13=\t\t800\t\t385.258\t26.659\r\n"
				+ "data.6000.14=\t\t900\t\t324.783\t26.659\r\n"
				+ "data.6000.15=\t\t1000\t\t292.305\t26.659\r\n"
				+ "\r\n"
				+ "\r\n"
				+ "#\t\t\t\t\tPressure\tFlow\tPower\r\n"
				+ "data.7000.1=\t\t 1\t\t\t288.9\t17.763\r\n"
				+ "data.7000.2=\t\t 5\t\t\t602.731   18.150\r\n"
				+ "data.7000.3=\t\t20\t\t\t738.3\t18.542\r\n"
				+ "data.7000.4=\t\t50\t\t\t780.458\t19.548\r\n"
				+ "data.7000.5=\t\t75\t\t\t787.199\t20.746\r\n"
				+ "data.7000.6=\t\t100\t\t\t788.135\t21.838\r\n"
				+ "data.7000.7=\t\t200\t\t\t835.431\t 25.114\r\n"
				+ "data.7000.8=\t\t300\t        829.003  30.018\r\n"
				+ "data.7000.9=\t\t400\t        821.017\t34.093\r\n"
				+ "data.7000.10=\t\t500\t\t   728.541 \t34.093\r\n"
				+ "data.7000.11=\t\t600\t\t   601.710 \t34.093\r\n"
				+ "data.7000.12=\t\t700\t\t   474.879 \t34.093\r\n"
				+ "data.7000.13=\t\t800\t\t  450.894 \t34.093\r\n"
				+ "data.7000.14=\t\t900\t\t  380.116 \t34.093\r\n"
				+ "data.7000.15=\t\t1000\t\t342.105 \t34.093\r\n"
				+ "\r\n" + "\r\n";

		public ACData() {
			super();

			try {
				load(new StringReader(acDataString));
				// Both lists are split on single spaces, so entries must be separated by exactly
				// one space; an extra space would give an empty token and make parseInt throw
				// NumberFormatException.
				String pressureStrings[] = getProperty("pressures")
						.split(" ");
				pressures = new int[pressureStrings.length];
				int cnt = 0;
				for (String eachPressure : pressureStrings) {
					pressures[cnt] = Integer.parseInt(eachPressure);
					cnt++;
				}

				String speedsStrings[] = getProperty("speeds")
						.split(" ");
				speeds = new int[speedsStrings.length];
				cnt = 0;
				for (String eachSpeed : speedsStrings) {
					speeds[cnt] = Integer.parseInt(eachSpeed);
					cnt++;
				}

			} catch (IOException e) {
			}

		}

		/**
		 * Number of data rows expected per speed, equal to the number of pressures (15 in this
		 * table).
		 */
		public int getItemCount() {
			return pressures.length;
		}

	}
}
