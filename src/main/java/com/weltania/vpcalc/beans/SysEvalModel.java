/*
 * Extends the savings calculator's model with report fields, contact details and generation
 * progress. It calls resetCalculations when a pump is added or removed, when updatePump finds a
 * changed field, and when unit or running hours change. Text fields pass through getValueOrNull,
 * so they are stored trimmed and blank input becomes null. The pump type, currency, app type and
 * solution setters do not reset anything.
 */
package com.weltania.vpcalc.beans;

import com.weltania.vpcalc.calc.PumpDetails;
import com.weltania.vpcalc.calc.SavingsCalculator;

/**
 * Calculation model holding the evaluation inputs, contact details and generation state.
 * Changes to inputs that affect the results invalidate the calculations.
 */ 
public class SysEvalModel extends SavingsCalculator.CalcModel
{
	private static final long       serialVersionUID = 1L;

	private String appType;
	private String solution;
	private boolean editing = false;
	private SavingsCalculator.PumpType pumpType;
	private String currency;

	// contact details
	private String name;
	private String email;
	private String address;
	private String company;
	private String phone;

	private boolean		generationInProgress	= false;
	private int			progressValue			= 0;

	/**
	 * Resets before delegating, so the calculations are cleared even if the super call then throws
	 * for a bad position.
	 */
	@Override
	public PumpDetails removePump(int position) {
		resetCalculations();
		
		return super.removePump(position);
	}
	
	@Override
	public void addPump(PumpDetails pd) {
		resetCalculations();
		
		super.addPump(pd);
	}
	
	public boolean isEditing() {
		return editing;
	}
	
	public void setEditing(boolean editing) {
		this.editing = editing;
	}
	
	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = getValueOrNull(appType);
	}

	public String getSolution() {
		return solution;
	}

	public void setSolution(String solution) {
		this.solution = getValueOrNull(solution);
	}

	public SavingsCalculator.PumpType getPumpType() {
		return pumpType;
	}

	public void setPumpType(SavingsCalculator.PumpType pumpType) {
		this.pumpType = pumpType;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = getValueOrNull(currency);
	}
	
	@Override
	public void setUnit(Double unit) {
		Double thisUnit = getUnit();
		
		// Reset unless old and new are both present and equal: 0.12 to 0.12 keeps results, while
		// 0.12 to 0.15 or a null on either side resets; Double.equals also treats 0.0 and -0.0 as
		// different.
		if(thisUnit != null && unit != null) {
			if(!thisUnit.equals(unit)) {
				// Units don't match, invalidate calculations
				resetCalculations();	
			}
		} else {
			// One of the values is missing, invalidate calculations
			resetCalculations();
		}
		
		super.setUnit(unit);
	}

	@Override
	public void setRunningHours(Integer runningHours) {
		Integer thisRunningHours = getRunningHours();
		
		// The new value is not checked for null. When the current value is present, equals decides
		// whether a reset happens.
		if(thisRunningHours != null) {
			// Current 8000 with new 8000 keeps results; new 6000 or null resets, since equals on a
			// non-null Integer returns false for null.
			if(!thisRunningHours.equals(runningHours)) {
				// Hours don't match, invalidate calculations
				resetCalculations();	
			}
		} else {
			// No current value, invalidate calculations
			resetCalculations();
		}
		
		super.setRunningHours(runningHours);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = getValueOrNull(name);
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = getValueOrNull(email);
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = getValueOrNull(phone);
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = getValueOrNull(company);
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = getValueOrNull(address);
	}

	/**
	 * @return generation Status
	 */
	public boolean isGenerationInProgress()
	{
		return generationInProgress;
	}

	public void setGenerationInProgress(boolean generationInProgress)
	{
		this.generationInProgress = generationInProgress;
	}

	/**
	 * @return progressValue
	 */
	public int getProgressValue()
	{
		return progressValue;
	}

	public void setProgressValue(int progressValue)
	{
		this.progressValue = progressValue;
	}
	
	/**
	 * Routes through the setters, so each field ends up null by the same path as a blank entry.
	 */
	public void resetContactDetails() {
		setName(null);
		setEmail(null);
		setAddress(null);
		setCompany(null);
		setPhone(null);
	}
	
	private String getValueOrNull(String val) {
		// Whitespace-only input counts as empty: "  " becomes null and "  Acme " becomes "Acme".
		if(val == null || val.trim().length() == 0) {
			return null;
		}
		
		return val.trim();
	}

	public void updatePump(int lposition,
			SavingsCalculator.PumpType lpumptype,
			double lflow, SavingsCalculator.ConversionFlowFactor lFlowUnit,
			double lpressuremin, double lpressuremax, SavingsCalculator.ConversionPressureFactor lPressureUnit,
			int lage) {
		// An out-of-range position is ignored silently, leaving the pump list and calculations
		// untouched.
		if(lposition < 0 || lposition >= getPumpCount()) {
			return;
		}
		
		// Each field is compared and written only when it differs, and the calculations reset once
		// at the end only if something changed, so re-saving identical values keeps existing
		// results.
		boolean changed = false;
		
		PumpDetails pd = getPump(lposition);
		if(pd.getPumpType() != lpumptype) {
			pd.setPumpType(lpumptype);
			changed = true;
		}
		if(pd.getFlow() != lflow) {
			pd.setFlow(lflow);
			changed = true;
		}
		if(pd.getFlowUnit() != lFlowUnit) {
			pd.setFlowUnit(lFlowUnit);
			changed = true;
		}
		// Doubles compare with !=, so 5.0 against 5.0 counts as unchanged, while NaN always counts
		// as changed.
		if(pd.getPressureMin() != lpressuremin) {
			pd.setPressureMin(lpressuremin);
			changed = true;
		}
		if(pd.getPressureMax() != lpressuremax) {
			pd.setPressureMax(lpressuremax);
			changed = true;
		}
		// The one pressure unit is applied to both the minimum and the maximum set above.
		if(pd.getPressureUnit() != lPressureUnit) {
			pd.setPressureUnit(lPressureUnit);
			changed = true;
		}
		if(pd.getAge() != lage) {
			pd.setAge(lage);
			changed = true;
		}
		
		if(changed) {
			resetCalculations();
		}
	}

	public PumpDetails addPump(int lposition,
			SavingsCalculator.PumpType lpumptype,
			double lflow, SavingsCalculator.ConversionFlowFactor lFlowUnit,
			double lpressuremin, double lpressuremax, SavingsCalculator.ConversionPressureFactor lPressureUnit,
			int lage) {
		PumpDetails pd = new PumpDetails(lpumptype, lflow, lFlowUnit, lpressuremin, lpressuremax, lPressureUnit, lage);
		// Calls super.addPump directly, skipping this class's own override, and resets afterwards
		// instead, so this class's reset runs once, after the pump is stored.
		super.addPump(pd);
		
		resetCalculations();
		
		return pd;
	}
}
