/*
 * Serializable holder for one pump's settings: type, flow, minimum and maximum pressure, age, the
 * unit enums for flow and pressure, and an editing flag. The one constructor sets every value
 * field, and setters can change each one afterwards. equals and hashCode use the same seven fields
 * and both leave out the editing flag, so calling edit() or finishEditing() never changes equality
 * or the hash.
 */
package com.weltania.vpcalc.calc;

import com.weltania.vpcalc.calc.SavingsCalculator.ConversionFlowFactor;
import com.weltania.vpcalc.calc.SavingsCalculator.ConversionPressureFactor;
import com.weltania.vpcalc.calc.SavingsCalculator.PumpType;

import java.io.Serializable;

public class PumpDetails implements Serializable {

	private static final long serialVersionUID = 5974187899760618675L;

	/**
	 * These defaults never show, because the only constructor assigns every one of these fields.
	 */
	private PumpType pumpType = PumpType.TYPE_DRY_VANE;
	private double  flow = 0.0;
	private double  pressureMin = 0.0;
	private double pressureMax = 0.0;
	private int age = 0;
	/**
	 * Starts false because the constructor does not set it; it is still written out on
	 * serialization because it is not transient.
	 */
	private boolean isEditing;
	
	private ConversionFlowFactor flowUnit;
	private ConversionPressureFactor pressureUnit;
	
	public PumpDetails(PumpType type, double flow, ConversionFlowFactor flowUnit, double pressureMin, double pressureMax, ConversionPressureFactor pressureUnit, int age) {
		this.pumpType = type;
		this.flow = flow;
		this.pressureMin = pressureMin;
		this.pressureMax = pressureMax;
		this.age = age;
		this.flowUnit = flowUnit;
		this.pressureUnit = pressureUnit;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		
		PumpDetails that = (PumpDetails) o;
		
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==,
		// which keeps equals consistent with the bit-based hash below.
		if (Double.compare(that.flow, flow) != 0) return false;
		if (Double.compare(that.pressureMin, pressureMin) != 0) return false;
		if (Double.compare(that.pressureMax, pressureMax) != 0) return false;
		if (age != that.age) return false;
		// The type and both units are compared by reference.
		if (pumpType != that.pumpType) return false;
		if (flowUnit != that.flowUnit) return false;
		return pressureUnit == that.pressureUnit;
		
	}
	
	@Override
	public int hashCode() {
		int result;
		long temp;
		// pumpType, flowUnit and pressureUnit must be non-null here, since hashCode is called on
		// each of them directly.
		result = pumpType.hashCode();
		temp = Double.doubleToLongBits(flow);
		// Folds the 64-bit pattern into 32 bits by XOR of its two halves; for 1.0 the bits are
		// 0x3FF0000000000000, giving 0x3FF00000.
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(pressureMin);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(pressureMax);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + age;
		result = 31 * result + flowUnit.hashCode();
		result = 31 * result + pressureUnit.hashCode();
		return result;
	}
	
	public ConversionFlowFactor getFlowUnit() {
		return flowUnit;
	}
	
	public void setFlowUnit(ConversionFlowFactor flowUnit) {
		this.flowUnit = flowUnit;
	}
	
	public ConversionPressureFactor getPressureUnit() {
		return pressureUnit;
	}
	
	public void setPressureUnit(ConversionPressureFactor pressureUnit) {
		this.pressureUnit = pressureUnit;
	}
	
	public void edit() {
		isEditing=true;
	}
	
	public void finishEditing() {
		isEditing=false;
	}
	
	public boolean isEditing() {
		return this.isEditing;
	}
	
	public PumpType getPumpType() {
		return pumpType;
	}
	public void setPumpType(PumpType pumpType) {
		this.pumpType = pumpType;
	}
	public double getFlow() {
		return flow;
	}
	public void setFlow(double flow) {
		this.flow = flow;
	}
	
	public double getPressureMax() {
		return pressureMax;
	}
	
	public void setPressureMax(double pressureMax) {
		this.pressureMax = pressureMax;
	}
	
	public double getPressureMin() {
		return pressureMin;
	}
	
	public void setPressureMin(double pressure) {
		this.pressureMin = pressure;
	}
	
	public int getAge() {
		return age;
	}
	
	public void setAge(int age) {
		this.age = age;
	}
	
	@Override
	public String toString() {
		// Units and the editing flag are left out, so two pumps that differ only in units print
		// the same.
		return pumpType + "-" + flow + "-" + pressureMin + "-" + pressureMax + "-" + age;
	}
}
