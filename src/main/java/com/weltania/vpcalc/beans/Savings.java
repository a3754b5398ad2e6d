package com.weltania.vpcalc.beans;

import java.io.Serializable;

/**
 * Carries four computed figures as nullable Doubles; when EfficiencyCheck is serialized they
 * appear under the getter-derived keys "powerValue", "moneySavings", "powerAC" and
 * "powerCompetitor".
 */
public class Savings extends AbstractJSONBean implements Serializable
{
	private Double PowerValue;
	private Double MoneySavings;
	private Double PowerAC;
	private Double PowerCompetitor;
	
	public Double getPowerValue() {
		return PowerValue;
	}
	public void setPowerValue(Double powerValue) {
		PowerValue = powerValue;
	}
	public Double getMoneySavings() {
		return MoneySavings;
	}
	public void setMoneySavings(Double moneySavings) {
		MoneySavings = moneySavings;
	}
	public Double getPowerAC() {
		return PowerAC;
	}
	public void setPowerAC(Double powerAC) {
		PowerAC = powerAC;
	}
	public Double getPowerCompetitor() {
		return PowerCompetitor;
	}
	public void setPowerCompetitor(Double powerCompetitor) {
		PowerCompetitor = powerCompetitor;
	}

}
