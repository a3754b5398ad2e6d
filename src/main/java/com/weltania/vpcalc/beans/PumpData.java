/*
 * Describes one pump entry in a report: type, flow with its unit, maximum and minimum pressure
 * each with its own unit, quantity and age; every value is boxed and stays null until set.
 */
package com.weltania.vpcalc.beans;

import com.weltania.vpcalc.calc.SavingsCalculator;

import java.io.Serializable;

public class PumpData extends AbstractJSONBean implements Serializable
{
	private SavingsCalculator.PumpType pumpType;
	private Double flow;
  	/**
  	 * Units are kept as SavingsCalculator enum constants beside the raw numbers, so a flow of 100
  	 * only has meaning together with flowUnit.
  	 */
  	private SavingsCalculator.ConversionFlowFactor flowUnit;
  	private Double maxPress;
	private Double minPress;
	/**
	 * Maximum and minimum pressure carry separate units, unlike the single pressure unit that
	 * SysEvalModel applies to both bounds.
	 */
	private SavingsCalculator.ConversionPressureFactor maxPressUnit;
  	private SavingsCalculator.ConversionPressureFactor minPressUnit;
	private Integer quantity;
	private Integer age;

	public Double getFlow()
	{
		return flow;
	}

	public void setFlow(Double flow)
	{
		this.flow = flow;
	}

	public SavingsCalculator.ConversionFlowFactor getFlowUnit()
	{
		return flowUnit;
	}

	public void setFlowUnit(SavingsCalculator.ConversionFlowFactor flowUnit)
	{
		this.flowUnit = flowUnit;
	}

	public Double getMaxPress()
	{
		return maxPress;
	}

	public void setMaxPress(Double maxPress)
	{
		this.maxPress = maxPress;
	}

	public Double getMinPress()
	{
		return minPress;
	}

	public void setMinPress(Double minPress)
	{
		this.minPress = minPress;
	}

	public SavingsCalculator.ConversionPressureFactor getMaxPressUnit()
	{
		return maxPressUnit;
	}

	public void setMaxPressUnit(SavingsCalculator.ConversionPressureFactor maxPressUnit)
	{
		this.maxPressUnit = maxPressUnit;
	}

	public SavingsCalculator.ConversionPressureFactor getMinPressUnit()
	{
		return minPressUnit;
	}

	public void setMinPressUnit(SavingsCalculator.ConversionPressureFactor minPressUnit)
	{
		this.minPressUnit = minPressUnit;
	}

	public Integer getQuantity()
	{
		return quantity;
	}

	public void setQuantity(Integer quantity)
	{
		this.quantity = quantity;
	}

	public Integer getAge()
	{
		return age;
	}

	public void setAge(Integer age)
	{
		this.age = age;
	}

	public SavingsCalculator.PumpType getPumpType()
	{
		return pumpType;
	}

	public void setPumpType(SavingsCalculator.PumpType pumpType)
	{
		this.pumpType = pumpType;
	}

	/**
	 * Calling toJson on a PumpData directly returns null; its data reaches JSON only when an
	 * enclosing bean such as EfficiencyCheck is serialized, because the mapper reads getters and
	 * does not call toJson.
	 */
	@Override
	public String toJson() {
		return null;
	}
}
