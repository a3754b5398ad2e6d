/*
 * Groups the report inputs (application type, solution, pump type, currency, unit, running hours,
 * user details, pump list) with a Savings result, so the whole report serializes in one inherited
 * toJson call.
 */
package com.weltania.vpcalc.beans;

import com.weltania.vpcalc.calc.SavingsCalculator;

import java.io.Serializable;
import java.util.List;

/**
 * POJO describing the data needed to complete a report
 */
public class EfficiencyCheck extends AbstractJSONBean implements Serializable
{
	/**
	 * The capitalized fields are private and have no annotations, so Jackson takes the JSON keys
	 * from the getters instead: getAppType yields "appType" and getRunningHours yields
	 * "runningHours".
	 */
	private String AppType;
	private String Solution;
	private SavingsCalculator.PumpType PumpType;
	
	private String Currency;
	private Double Unit;
	private Integer RunningHours;
	private UserDetails userDetails;
	
	/**
	 * The same mapper writes each PumpData entry by walking its getters, so PumpData's own toJson
	 * override plays no part in this output.
	 */
	private List<PumpData> pumpDataList;
	
	private Savings savings;
	
	public String getAppType() {
		return AppType;
	}
	
	public void setAppType(String appType) {
		this.AppType = appType;
	}
	
	public String getSolution() {
		return Solution;
	}
	
	public void setSolution(String solution) {
		this.Solution = solution;
	}
	
	public SavingsCalculator.PumpType getPumpType() {
		return PumpType;
	}
	
	public void setPumpType(SavingsCalculator.PumpType pumpType) {
		this.PumpType = pumpType;
	}
	
	public String getCurrency() {
		return Currency;
	}
	public void setCurrency(String currency) {
		Currency = currency;
	}
	public Double getUnit() {
		return Unit;
	}
	public void setUnit(Double unit) {
		Unit = unit;
	}
	public Integer getRunningHours() {
		return RunningHours;
	}
	public void setRunningHours(Integer runningHours) {
		RunningHours = runningHours;
	}
	public List<PumpData> getPumpDataList() {
		return pumpDataList;
	}
	public void setPumpDataList(List<PumpData> pumpDataList) {
		this.pumpDataList = pumpDataList;
	}
	public UserDetails getUserDetails() {
		return userDetails;
	}
	public void setUserDetails(UserDetails userDetails) {
		this.userDetails = userDetails;
	}

	public Savings getSavings() {
		return savings;
	}

	public void setSavings(Savings savings) {
		this.savings = savings;
	}
	
}
