/*
 * Collects one pump entry (flow, minimum and maximum pressure, their units, age and quantity),
 * checks it against fixed ranges in mbar(a) and m³/h, and passes accepted values to the host
 * activity through SysEvalAssessInterface.save. onCreateView builds the views, spinners, text
 * watchers and the save handler. onActivityCreated then casts the activity to the interface, locks
 * pressure input while the model already holds pumps, and wires help dialogs whose "show again"
 * flags live in SharedPreferences. Field checks mark a bad field with setSelected(true), while the
 * save button runs the same ranges and opens an error dialog. mCurrentConversionPressureFactor
 * records which unit the pressure text is in, so that a unit change can convert it.
 */
package com.weltania.vpcalc.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltania.vpcalc.R;
import com.weltania.vpcalc.beans.SysEvalModel;
import com.weltania.vpcalc.calc.PumpDetails;
import com.weltania.vpcalc.calc.SavingsCalculator.ConversionFlowFactor;
import com.weltania.vpcalc.calc.SavingsCalculator.ConversionPressureFactor;
import com.weltania.vpcalc.calc.SavingsCalculator.DataModel;
import com.weltania.vpcalc.calc.SavingsCalculator.PumpType;
import com.weltania.vpcalc.fragments.WeltaNiaInfoWithCheckDialogFragment.OnCheckedChangeListener;

import java.util.Arrays;
import java.util.List;

public class SysEvalAssess extends Fragment {
	/**
	 * Raw text in the unit chosen on the matching spinner; every check parses it again with
	 * Double.parseDouble.
	 */
	private EditText		pressureMin;
	private EditText		pressureMax;
	private EditText		flow;

	/**
	 * Shown by initialize instead of addEntryLayout when required parameters are missing or out of
	 * range, with text naming what to fill in.
	 */
	private TextView		messageLayout;
	private RadioButton		vane_pump;
	/**
	 * The two pressure unit spinners are kept on the same position by their listeners, and
	 * getConversionPressureFactor reads only the minimum one.
	 */
	private Spinner			minPressureUnit;
	private Spinner			maxPressureUnit;
	private Spinner			flowUnit;
	/**
	 * The selected position is used directly as the age value passed to save.
	 */
	private Spinner			age;
	/**
	 * Position plus one is the number of identical entries saved when adding.
	 */
	private Spinner			quantity;
	private View			addEntryLayout;
	View					rootView;

	/**
	 * -1 means a new entry is being added; any other value is the index of the pump being edited,
	 * taken from the EDIT_INDEX argument.
	 */
	private int				editIndex							= -1;

	/**
	 * Argument keys read in onCreateView to prefill the form when editing.
	 */
	public static final String	PUMP_TYPE							= "PUMP_TYPE";
	public static final String	FLOW								= "FLOW";
	public static final String	PRESSURE_MIN						= "PRESSURE_MIN";
	public static final String	PRESSURE_MAX						= "PRESSURE_MAX";
	public static final String	AGE									= "AGE";

	public static final String	EDIT_INDEX							= "EDIT_INDEX";

	/**
	 * Unit the two pressure fields currently hold; the max-unit listener converts from it to the
	 * newly picked unit and then overwrites it. It starts as BAR_a to match spinner position 0.
	 */
	private ConversionPressureFactor	mCurrentConversionPressureFactor	= ConversionPressureFactor.BAR_a;

	
	/**
	 * Stays false until performValidationOnAssessFragment has run once; until then, unit changes
	 * do not mark fields.
	 */
	public boolean isFirstTime=false;
	/**
	 * The first call only arms isFirstTime; every later call re-checks all three fields, so the
	 * first pass does not flag a blank form.
	 */
	public void performValidationOnAssessFragment(){
		if(isFirstTime){
			validatePressureMinTextField();
			validatePressureMaxTextField();
			validateFlowTextField();	
		}
		isFirstTime=true;
	}
	
	/**
	 * Clears the mark only when the text parses and, converted to mbar, lies within 1 to 1000
	 * inclusive; for example, a converted 1200 or 0.5 marks the field. Empty text also marks it.
	 * The half-typed strings ".", "-." and "-" leave the current mark untouched.
	 */
	void validatePressureMaxTextField(){
		ConversionPressureFactor cpf	= getConversionPressureFactor();
		if(pressureMax.getText().toString().trim().length()>0){
			// These partial entries would make parseDouble throw, so they are skipped until the
			// user types more.
			if(!(pressureMax.getText().toString().equalsIgnoreCase("-.") || pressureMax.getText().toString().equalsIgnoreCase(".")||pressureMax.getText().toString().matches("-"))){
				Double	lPressureMax	= Double.parseDouble(pressureMax.getText().toString());

				// A null factor (unit position outside 0 to 9) also marks the field, since no
				// conversion is possible.
				if (lPressureMax != null && cpf != null) {

					lPressureMax = DataModel.getPressureInMBar(cpf, lPressureMax);

					if (lPressureMax > 1000 || lPressureMax < 1) {
						pressureMax.setSelected(true);
					}else{
						pressureMax.setSelected(false);
					}
				}else{
					pressureMax.setSelected(true);
				}
			}
		}else{
			pressureMax.setSelected(true);
		}
	}
	
	double difference(double val_1, double val_2){
		return Math.abs(val_1-val_2);
	}
	
	/**
	 * Same pattern as the maximum check, but the accepted range in mbar is 0 to 800 inclusive, so
	 * a converted 0 passes and 801 is marked.
	 */
	void validatePressureMinTextField(){
		ConversionPressureFactor cpf	= getConversionPressureFactor();
		if(pressureMin.getText().toString().trim().length()>0 ){

			if(!(pressureMin.getText().toString().equalsIgnoreCase("-.") || pressureMin.getText().toString().equalsIgnoreCase(".")||pressureMin.getText().toString().matches("-"))){
				Double	lPressureMin	= Double.parseDouble(pressureMin.getText().toString());
				if (lPressureMin != null && cpf != null) {

					lPressureMin = DataModel.getPressureInMBar(cpf, lPressureMin);

					if (lPressureMin < 0 || lPressureMin > 800) {
						pressureMin.setSelected(true);
					}else{
						pressureMin.setSelected(false);
					}
				}else{
					pressureMin.setSelected(true);
				}
			}
		}else{
			pressureMin.setSelected(true);
		}
	}
	

	/**
	 * Flow is converted to m³/h and accepted from 1 to 4800 inclusive; for example, a converted
	 * 5000 or 0.5 marks the field. Empty text also marks it, and half-typed "-", "." or "-." keep
	 * the previous state.
	 */
	void validateFlowTextField(){
		ConversionFlowFactor cff		= getConversionFlowFactor();
		if(flow.getText().toString().trim().length()>0 ){

			if(!(flow.getText().toString().equalsIgnoreCase("-.") || flow.getText().toString().equalsIgnoreCase(".")||flow.getText().toString().matches("-"))){
				Double	lFlow			= Double.parseDouble(flow.getText().toString());


				if (lFlow != null && cff != null) {

					lFlow = DataModel.getFlowInM3H(cff, lFlow);

					if (lFlow >= 1 && lFlow <= 4800) {
						flow.setSelected(false);
					}else{
						flow.setSelected(true);
					}
				}else{
					flow.setSelected(true);
				}
			}
		}else{
			flow.setSelected(true);
		}
	}
	
	
	/**
	 * Needs the views from onCreateView, so it runs after them. It obtains the host interface,
	 * re-runs initialize only when restoring state, and makes the pressure controls editable only
	 * while the pump list is empty.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// A host that does not implement SysEvalAssessInterface leaves the field null.
			mAssessInterface = (SysEvalAssessInterface) getActivity();
		} catch (ClassCastException ex) {
			mAssessInterface = null;
		}
		if (savedInstanceState != null) {
			initialize();
		}
		
		// With pumps present, all entries share the first pump's pressures, so the pressure fields
		// and both unit spinners are disabled.
		List<PumpDetails> lPumpList	= mAssessInterface.getModel().getPumpsList();
		
		if(lPumpList!=null){
			boolean lPumpListEmpty	= lPumpList.isEmpty();
			pressureMax.setEnabled(lPumpListEmpty);
			pressureMin.setEnabled(lPumpListEmpty);
			minPressureUnit.setEnabled(lPumpListEmpty);
			maxPressureUnit.setEnabled(lPumpListEmpty);		
		}

		// Help is offered only when the field gains focus while empty and the stored flag allows
		// it. A dialog already registered under "minP" is reused and only given a fresh listener,
		// so two copies are never stacked.
		pressureMin.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {				
				if (hasFocus && pressureMin.getEditableText().length()==0) { 
					if(isMinPressureHelpToBeShown()){
						WeltaNiaInfoWithCheckDialogFragment df	= (WeltaNiaInfoWithCheckDialogFragment) getFragmentManager().findFragmentByTag("minP");
							
						if(df==null){
							df	= new WeltaNiaInfoWithCheckDialogFragment(
							getActivity(), 
							R.string.help_title_pressure_min, 
							R.string.help_msg_pressure_min,
							new OnCheckedChangeListener() {							
								@Override
								public void onCheckedChanged(boolean isChecked) {
									// A ticked box stores false, so later focus events skip the
									// dialog.
									setMinPressureHelpToBeShownOnEnter(!isChecked);
								}
							});
							df.show(getFragmentManager(), "minP");	
						}else{
							df.setOnCheckedChangeListener(new OnCheckedChangeListener() {							
								@Override
								public void onCheckedChanged(boolean isChecked) {
									setMinPressureHelpToBeShownOnEnter(!isChecked);
								}
							});
						}
					}				    
				}
			}
		});		

		// Same flow as the minimum field, using tag "maxP" and the max-pressure flag.
		pressureMax.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && pressureMax.getEditableText().length()==0) {
					if(isMaxPressureHelpToBeShown()){						
						WeltaNiaInfoWithCheckDialogFragment df	= (WeltaNiaInfoWithCheckDialogFragment) getFragmentManager().findFragmentByTag("maxP");
						
						if(df==null){							
							df	= new WeltaNiaInfoWithCheckDialogFragment(
									getActivity(), 
									R.string.help_title_pressure_max, 
									R.string.help_msg_pressure_max,
									new OnCheckedChangeListener() {								
										@Override
										public void onCheckedChanged(boolean isChecked) {
											setMaxPressureHelpToBeShownOnEnter(!isChecked);								
										}
									});
							df.show(getFragmentManager(), "maxP");	
						}else{
							df.setOnCheckedChangeListener(new OnCheckedChangeListener() {								
								@Override
								public void onCheckedChanged(boolean isChecked) {
									setMaxPressureHelpToBeShownOnEnter(!isChecked);								
							
								}
							});
						}
					}									    
				}
			}
		});

		// Same flow for the flow field under tag "flow"; it is keyed to the flow flag.
		flow.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && flow.getEditableText().length()==0) {
					if(isFlowHelpToBeShown()){						
						WeltaNiaInfoWithCheckDialogFragment df	= (WeltaNiaInfoWithCheckDialogFragment) getFragmentManager().findFragmentByTag("flow");
						
						if(df==null){
							df = new WeltaNiaInfoWithCheckDialogFragment(
								getActivity(), 
								R.string.help_title_nameplate_capacity,
								R.string.help_msg_nameplate_capacity,
								new OnCheckedChangeListener() {
	
									@Override
									public void onCheckedChanged(boolean isChecked) {
										setFlowHelpToBeShownOnEnter(!isChecked);
	
									}
								});			    
								df.show(getFragmentManager(), "flow");
						}else{
							df.setOnCheckedChangeListener(new OnCheckedChangeListener() {								
								@Override
								public void onCheckedChanged(boolean isChecked) {
									setFlowHelpToBeShownOnEnter(!isChecked);								
							
								}
							});
						}
					}					     
				}
			}
		});

	}
	
	/**
	 * Flags default to true, so each help dialog appears until the user opts out. All three flags
	 * share the preference file named by pref_file_name.
	 */
	private boolean isMaxPressureHelpToBeShown(){
		SharedPreferences sp	= getActivity().getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
		return sp.getBoolean(getString(R.string.max_p), true);
	}
	
	private boolean isMinPressureHelpToBeShown(){
		SharedPreferences sp	= getActivity().getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
		return sp.getBoolean(getString(R.string.min_p), true);
	}

	private boolean isFlowHelpToBeShown(){
		SharedPreferences sp	= getActivity().getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
		return sp.getBoolean(getString(R.string.flow), true);
	}
		
	/**
	 * commit writes synchronously, so a dialog shown right after sees the new value.
	 */
	private void setMaxPressureHelpToBeShownOnEnter(boolean flag){
		SharedPreferences 	sp			= getActivity().getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		
		editor.putBoolean(getString(R.string.max_p), flag);
		editor.commit();
	}
	
	private void setMinPressureHelpToBeShownOnEnter(boolean flag){
		SharedPreferences 	sp			= getActivity().getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		
		editor.putBoolean(getString(R.string.min_p), flag);
		editor.commit();
	}

	private void setFlowHelpToBeShownOnEnter(boolean flag){
		SharedPreferences 	sp			= getActivity().getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		
		editor.putBoolean(getString(R.string.flow), flag);
		editor.commit();
	}
	
	
	/**
	 * Silent counterpart of the save handler's checks, used by disablePressureInput. It returns
	 * false when any field is missing or unparsable, or when a converted value breaks a rule. For
	 * example, a dry vane pump with 100 and 180 mbar averages 140, below 150, so it fails.
	 */
	private boolean isValid() {
		Double					lFlow=null;
		Double					lPressureMin=null;
		Double					lPressureMax=null;
		Integer					lAge=null;
		Integer					lQuantity = null;
		PumpType				lType	= mAssessInterface.getModel().getPumpType();

		ConversionPressureFactor	cpf=null;
		ConversionFlowFactor		cff;

		try {		

			// A blank field leaves its value null, which the null test below turns into false.
			if(flow.getText().toString().trim().length()>0){
				lFlow				= Double.parseDouble(flow.getText().toString());
			}

			if(pressureMin.getText().toString().trim().length()>0){
				lPressureMin=Double.parseDouble(pressureMin.getText().toString());
			}

			if(pressureMax.getText().toString().trim().length()>0){
				lPressureMax=Double.parseDouble(pressureMax.getText().toString());
			}

			lAge=age.getSelectedItemPosition();
			// Spinner position 0 means one pump.
			lQuantity = quantity.getSelectedItemPosition() + 1;

			cpf=getConversionPressureFactor();
			cff=getConversionFlowFactor();

			// A null factor from either unit lookup counts as invalid, like a missing number.
			if (lType == null || lFlow == null || lPressureMin == null || lPressureMax == null || lAge == null || lQuantity == null || cpf == null || cff == null) {
				return false;
			}

		} catch (Exception ex) {			
			return false;		
		}

		// All limits below are expressed in mbar(a) and m³/h, so the inputs are converted first.
		lPressureMax = DataModel.getPressureInMBar(cpf, lPressureMax);
		lPressureMin = DataModel.getPressureInMBar(cpf, lPressureMin);
		lFlow = DataModel.getFlowInM3H(cff, lFlow);

		// Checks run in order and the first failing rule decides. Unlike the save handler, equal
		// pressures are not rejected here.
		if (lType == PumpType.TYPE_DRY_VANE && (lPressureMax + lPressureMin) / 2 < 150) {
			return false;
		} else if (lPressureMax < lPressureMin) {
			return false;
		} else if (lPressureMin < 0 || lPressureMin > 800) {
			return false;
		} else if (lPressureMax > 1000 || lPressureMax < 1) {
			return false;
		} else if (lPressureMax - lPressureMin > 200) {
			return false;
		} else {
			return lFlow >= 1 && lFlow <= 4800;
		}
	}

	/**
	 * Position order must match the R.array.arr_flow_units resource. Any other position, such as
	 * the no-selection position, yields null, which callers treat as invalid input.
	 */
	private ConversionFlowFactor getConversionFlowFactor() {
		ConversionFlowFactor	cff = null;

		switch (flowUnit.getSelectedItemPosition()) {
			case 0:
				cff = ConversionFlowFactor.M3_h;
				break;

			case 1:
				cff = ConversionFlowFactor.M3_min;
				break;

			case 2:
				cff = ConversionFlowFactor.M3_sec;
				break;

			case 3:
				cff = ConversionFlowFactor.l_sec;
				break;

			case 4:
				cff = ConversionFlowFactor.CFM;
				break;

			default:
				break;
		}

		return cff;
	}

	/**
	 * Positions 0 to 4 are the _a units and 5 to 9 the _g units, in the order of
	 * R.array.arr_pressure_units. Both spinners share that order, so reading the minimum spinner
	 * is enough.
	 */
	private ConversionPressureFactor getConversionPressureFactor() {
		ConversionPressureFactor cpf = null;

		switch (minPressureUnit.getSelectedItemPosition()) {
			case 0:
				cpf = ConversionPressureFactor.BAR_a;
				break;

			case 1:
				cpf = ConversionPressureFactor.M_BAR_a;
				break;

			case 2:
				cpf = ConversionPressureFactor.PSI_a;
				break;

			case 3:
				cpf = ConversionPressureFactor.IN_HG_a;
				break;

			case 4:
				cpf = ConversionPressureFactor.Torr_a;
				break;

			case 5:
				cpf = ConversionPressureFactor.BAR_g;
				break;

			case 6:
				cpf = ConversionPressureFactor.M_BAR_g;
				break;

			case 7:
				cpf = ConversionPressureFactor.PSI_g;
				break;

			case 8:
				cpf = ConversionPressureFactor.IN_HG_g;
				break;

			case 9:
				cpf = ConversionPressureFactor.Torr_g;
				break;

			default:
				break;
		}

		return cpf;
	}

	/**
	 * The host receives each entry with the values as typed plus their unit factors. editIndex is
	 * -1 for a new entry, and save is called once per copy.
	 */
	public interface SysEvalAssessInterface extends SysEvalModelProvider {
		void save(int editIndex, PumpType pumpType, double flow, ConversionFlowFactor flowFactor,
		          double pressureMin, double pressureMax, ConversionPressureFactor pressureFactor, int age);
	}

	/**
	 * Set in onActivityCreated; read by the save handler, initialize, isValid and
	 * disablePressureInput.
	 */
	SysEvalAssessInterface	mAssessInterface	= null;

	/**
	 * Both showError variants reuse tag "dlg", which the running-hours warning in initialize also
	 * uses.
	 */
	private void showError(int msgResId) {
		WeltaNiaInfoDialogFragment dlg	= new WeltaNiaInfoDialogFragment(getActivity(), R.string.error, msgResId); 
		dlg.show(getFragmentManager(), "dlg");
	}

	private void showError(String msg) {
		WeltaNiaInfoDialogFragment dlg	= new WeltaNiaInfoDialogFragment(getString(R.string.error), msg); 
		dlg.show(getFragmentManager(), "dlg");
	}

	/**
	 * Two nested small tags shrink the hint text inside the input fields.
	 */
	private Spanned getSmallString(int resId) {
		return Html.fromHtml("<small><small>" + getString(resId) + "</small></small>");
	}

	/**
	 * Builds the form and wires every listener. If arguments are present, it fills the fields from
	 * them and switches the button between add and save mode.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.syseval_assess, parent, false);

		TextView tv = (TextView) rootView.findViewById(R.id.pocket_card_downloader);
		tv.setText(Html.fromHtml(getString(R.string.download_pocket_card)));
		vane_pump			= (RadioButton) rootView.findViewById(R.id.vane_pump);

		vane_pump.setChecked(true);

		flow 				= (EditText) rootView.findViewById(R.id.flow);
		pressureMin			= (EditText) rootView.findViewById(R.id.pressureMin);
		pressureMax			= (EditText) rootView.findViewById(R.id.pressureMax);
		age					= (Spinner) rootView.findViewById(R.id.age);
		addEntryLayout		= rootView.findViewById(R.id.addEntryLayout);
		messageLayout		= (TextView) rootView.findViewById(R.id.messageLayout);
		quantity			= (Spinner) rootView.findViewById(R.id.quantity);

		minPressureUnit		= (Spinner) rootView.findViewById(R.id.min_pressure_unit);

		ArrayAdapter<CharSequence>	adapter;
		// The same array feeds both pressure spinners, so equal positions mean the same unit in
		// each.
		adapter = ArrayAdapter.createFromResource(getActivity(), R.array.arr_pressure_units, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		minPressureUnit.setAdapter(adapter);

		// This listener only re-checks the fields and moves the max spinner. Unit conversion
		// happens in the max spinner's listener, which this setSelection triggers.
		minPressureUnit.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
				if(isFirstTime){
					validatePressureMaxTextField();
					validatePressureMinTextField();
				}
				// The position guard stops the two listeners from selecting each other back and
				// forth.
				if (maxPressureUnit.getSelectedItemPosition() != position) {
					maxPressureUnit.setSelection(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		maxPressureUnit = (Spinner) rootView.findViewById(R.id.max_pressure_unit);
		// Central handler for a pressure unit change. Its order is: sync the min spinner, convert
		// both values from mCurrentConversionPressureFactor to the new unit through mbar(a),
		// update hints and the stored unit, then override with the first pump's values if pumps
		// exist.
		maxPressureUnit.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parentView, View view, int position, long id)
			{
				if (minPressureUnit.getSelectedItemPosition() != position)
				{
					minPressureUnit.setSelection(position);
					if(isFirstTime){
						validatePressureMaxTextField();
						validatePressureMinTextField();
					}
				}

				// Text is read before conversion; each setText below fires the text watchers, so
				// the fields are re-checked in the new unit.
				String pMin=pressureMin.getText().toString();
				String pMax=pressureMax.getText().toString();
				// Half-typed input ("-", ".", "-.") is left as it is, as the validators do
				if (pMin.matches("-?\\.?")) pMin = null;
				if (pMax.matches("-?\\.?")) pMax = null;

				// convert the entered values from the previous unit to the newly selected one
				switch (position)
				{
					case 0:
						pressureMin.setHint(getSmallString(R.string.hint_min_pressure_bar_a));
						pressureMax.setHint(getSmallString(R.string.hint_max_pressure_bar_a));

						if(pMin!=null&&pMin.trim().length()>0){
							double pInMBar_a	= DataModel.getPressureInMBar(mCurrentConversionPressureFactor, Double.parseDouble(pMin));
							pressureMin.setText(""+DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.BAR_a));
						}
						if(pMax!=null&&pMax.trim().length()>0){
							double pInMBar_a	= DataModel.getPressureInMBar(mCurrentConversionPressureFactor, Double.parseDouble(pMax));
							pressureMax.setText(""+DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.BAR_a));
						}

						// Recorded only after converting, because the conversions above need the
						// previous unit as their source.
						mCurrentConversionPressureFactor=ConversionPressureFactor.BAR_a;
						break;

					case 1:
						pressureMin.setHint(getSmallString(R.string.hint_min_pressure_mbar_a));
						pressureMax.setHint(getSmallString(R.string.hint_max_pressure_mbar_a));

						if(pMin!=null&&pMin.trim().length()>0){

							double pInMBar_a	= DataModel.getPressureInMBar(mCurrentConversionPressureFactor, Double.parseDouble(pMin));
							pressureMin.setText(""+DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.M_BAR_a));
						}

						if(pMax!=null&&pMax.trim().length()>0){
							double pInMBar_a	= DataModel.getPressureInMBar(mCurrentConversionPressureFactor, Double.parseDouble(pMax));
							pressureMax.setText(""+DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.M_BAR_a));
						}

						mCurrentConversionPressureFactor=ConversionPressureFactor.M_BAR_a;
						break;

					case 2:
						pressureMin.setHint(getSmallString(R.string.hint_min_pressure_psi_a));
						pressureMax.setHint(getSmallString(R.string.hint_max_pressure_psi_a));

						if(pMin!=null && pMin.trim().length()>0){

							double pInMBar_a	= DataModel.getPressureInMBar(mCurrentConversionPressureFactor, Double.parseDouble(pMin));
							pressureMin.setText(""+DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.PSI_a));
						}

						if(pMax!=null&&pMax.trim().length()>0){

							double pInMBar_a	= DataModel.getPressureInMBar(mCurrentConversionPressureFactor, Double.parseDouble(pMax));
							pressureMax.setText(""+DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.PSI_a));
						}

						mCurrentConversionPressureFactor=ConversionPressureFactor.PSI_a;
						break;

					case 3:
						pressureMin.setHint(getSmallString(R.string.hint_min_pressure_inhg_a));
						pressureMax.setHint(getSmallString(R.string.hint_max_pressure_inhg_a));

						if(pMin!=null&&pMin.trim().length()>0){

							double pInMBar_a	= DataModel.getPressureInMBar(mCurrentConversionPressureFactor, Double.parseDouble(pMin));
							pressureMin.setText(""+DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.IN_HG_a));
						}

						if(pMax!=null&&pMax.trim().length()>0){
							
							double pInMBar_a	= DataModel.getPressureInMBar(mCurrentConversionPressureFactor, Double.parseDouble(pMax));
							pressureMax.setText(""+DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.IN_HG_a));
						}

						mCurrentConversionPressureFactor=ConversionPressureFactor.IN_HG_a;
						break;

					case 4:
						pressureMin.setHint(getSmallString(R.string.hint_min_pressure_torr_a));
						pressureMax.setHint(getSmallString(R.string.hint_max_pressure_torr_a));

						if(pMin!=null&&pMin.trim().length()>0){
							
							double pInMBar_a	= DataModel.getPressureInMBar(mCurrentConversionPressureFactor, Double.parseDouble(pMin));
							pressureMin.setText(""+DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.Torr_a));
						}

						if(pMax!=null&&pMax.trim().length()>0){

							double pInMBar_a	= DataModel.getPressureInMBar(mCurrentConversionPressureFactor, Double.parseDouble(pMax));
							pressureMax.setText(""+DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.Torr_a));
						}

						mCurrentConversionPressureFactor=ConversionPressureFactor.Torr_a;
						break;

					case 5:
						pressureMin.setHint(getSmallString(R.string.hint_min_pressure_bar_g));
						pressureMax.setHint(getSmallString(R.string.hint_max_pressure_bar_g));

						if(pMin!=null&&pMin.trim().length()>0){

							double pInMBar_a	= DataModel.getPressureInMBar(mCurrentConversionPressureFactor, Double.parseDouble(pMin));
							pressureMin.setText(""+DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.BAR_g));
						}

						if(pMax!=null&&pMax.trim().length()>0){

							double pInMBar_a	= DataModel.getPressureInMBar(mCurrentConversionPressureFactor, Double.parseDouble(pMax));
							pressureMax.setText(""+DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.BAR_g));
						}

						mCurrentConversionPressureFactor=ConversionPressureFactor.BAR_g;
						break;

					case 6:
						pressureMin.setHint(getSmallString(R.string.hint_min_pressure_mbar_g));
						pressureMax.setHint(getSmallString(R.string.hint_max_pressure_mbar_g));

						if(pMin!=null&&pMin.trim().length()>0){

							double pInMBar_a	= DataModel.getPressureInMBar(mCurrentConversionPressureFactor, Double.parseDouble(pMin));
							pressureMin.setText(""+DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.M_BAR_g));
						}

						if(pMax!=null&&pMax.trim().length()>0){
							
							double pInMBar_a	= DataModel.getPressureInMBar(mCurrentConversionPressureFactor, Double.parseDouble(pMax));
							pressureMax.setText(""+DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.M_BAR_g));
						}

						mCurrentConversionPressureFactor=ConversionPressureFactor.M_BAR_g;
						break;

					case 7:
						pressureMin.setHint(getSmallString(R.string.hint_min_pressure_psi_g));
						pressureMax.setHint(getSmallString(R.string.hint_max_pressure_psi_g));

						if(pMin!=null&&pMin.trim().length()>0){

							double pInMBar_a	= DataModel.getPressureInMBar(mCurrentConversionPressureFactor, Double.parseDouble(pMin));
							pressureMin.setText(""+DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.PSI_g));
						}

						if(pMax!=null&&pMax.trim().length()>0){

							double pInMBar_a	= DataModel.getPressureInMBar(mCurrentConversionPressureFactor, Double.parseDouble(pMax));
							pressureMax.setText(""+DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.PSI_g));
						}

						mCurrentConversionPressureFactor=ConversionPressureFactor.PSI_g;
						break;

					case 8:
						pressureMin.setHint(getSmallString(R.string.hint_min_pressure_inhg_g));
						pressureMax.setHint(getSmallString(R.string.hint_max_pressure_inhg_g));

						if(pMin!=null&&pMin.trim().length()>0){

							double pInMBar_a	= DataModel.getPressureInMBar(mCurrentConversionPressureFactor, Double.parseDouble(pMin));
							pressureMin.setText(""+DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.IN_HG_g));
						}

						if(pMax!=null&&pMax.trim().length()>0){
							
							double pInMBar_a	= DataModel.getPressureInMBar(mCurrentConversionPressureFactor, Double.parseDouble(pMax));
							pressureMax.setText(""+DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.IN_HG_g));
						}

						mCurrentConversionPressureFactor=ConversionPressureFactor.IN_HG_g;
						break;

					case 9:
						pressureMin.setHint(getSmallString(R.string.hint_min_pressure_torr_g));
						pressureMax.setHint(getSmallString(R.string.hint_max_pressure_torr_g));

						if(pMin!=null&&pMin.trim().length()>0){

							double pInMBar_a	= DataModel.getPressureInMBar(mCurrentConversionPressureFactor, Double.parseDouble(pMin));
							pressureMin.setText(""+DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.Torr_g));
						}

						if(pMax!=null&&pMax.trim().length()>0){

							double pInMBar_a	= DataModel.getPressureInMBar(mCurrentConversionPressureFactor, Double.parseDouble(pMax));
							pressureMax.setText(""+DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.Torr_g));
						}

						mCurrentConversionPressureFactor=ConversionPressureFactor.Torr_g;
						break;
				}

				// update pump details: new pumps share the first pump's pressures and unit
				if (mAssessInterface.getModel().getPumpCount() > 0) {
					// Pumps store their own pressures and unit, which replace the converted text.
					// The spinner is moved using the unit's val as its position, which assumes val
					// matches the array order.
					PumpDetails	firstPump = mAssessInterface.getModel().getPumpsList().get(0);
					pressureMax.setText("" + firstPump.getPressureMax());
					pressureMin.setText("" + firstPump.getPressureMin());
					if (maxPressureUnit.getSelectedItemPosition() != firstPump.getPressureUnit().val) {
						maxPressureUnit.setSelection(firstPump.getPressureUnit().val);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView)
			{
			}
		});
		// Attached after the listener. The spinner reports its initial selection once laid out,
		// and that report runs the conversion and hint setup for position 0.
		adapter = ArrayAdapter.createFromResource(getActivity(), R.array.arr_pressure_units, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		maxPressureUnit.setAdapter(adapter);

		// Unlike pressure, a flow unit change only swaps the hint and re-checks; the typed number
		// is not converted.
		flowUnit			= (Spinner) rootView.findViewById(R.id.flow_pressure_unit);
		adapter				= ArrayAdapter.createFromResource(getActivity(), R.array.arr_flow_units, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		flowUnit.setAdapter(adapter);
		flowUnit.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
				if(isFirstTime)
					validateFlowTextField();
				switch (position) {
					case 0:
						flow.setHint(getSmallString(R.string.hint_flow_m3h));
						break;

					case 1:
						flow.setHint(getSmallString(R.string.hint_flow_m3min));
						break;

					case 2:
						flow.setHint(getSmallString(R.string.hint_flow_m3sec));
						break;

					case 3:
						flow.setHint(getSmallString(R.string.hint_flow_ls));
						break;

					case 4:
						flow.setHint(getSmallString(R.string.hint_flow_cfm));
						break;

					default:
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		// Positions map to quantities 1, 2, and so on through the +1 in the save handler.
		adapter = ArrayAdapter.createFromResource(getActivity(), R.array.quantity_array,
		                                          android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		quantity.setAdapter(adapter);

		adapter = ArrayAdapter.createFromResource(getActivity(), R.array.pump_age_array,
		                                          android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		age.setAdapter(adapter);
		
		// Each watcher re-checks its field after every edit, including programmatic setText calls
		// from unit conversion, arguments and defaults.
		flow.addTextChangedListener(new TextWatcher() {
			boolean isTextFieldEmpty;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				validateFlowTextField();
				
			}
		});
		
		pressureMin.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				validatePressureMinTextField();
			}
		});
		
		pressureMax.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				validatePressureMaxTextField();	
				
			}
		});

		// Runs the full check chain and reports the first failure in a dialog. Otherwise it saves
		// the entry once in edit mode, or quantity times when adding.
		Button save	= (Button) rootView.findViewById(R.id.save);
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ConversionPressureFactor	cpf			= null;
				ConversionFlowFactor		cff			= null;
				Double						lFlow		= null;
				Double						lPressureMin= null;
				Double						lPressureMax= null;
				Integer						lAge		= null;
				Integer						lQuantity	= null;


				// The pump type comes from the shared model; the radio button is not read.
				PumpType					lType		= mAssessInterface.getModel().getPumpType();

				// A parse failure skips the remaining reads, so those values stay null and the
				// null test below reports invalid input.
				try {					

					if(flow.getText().toString().trim().length()>0){
						lFlow				= Double.parseDouble(flow.getText().toString());
					}

					if(pressureMin.getText().toString().trim().length()>0){
						lPressureMin		= Double.parseDouble(pressureMin.getText().toString());
					}

					if(pressureMax.getText().toString().trim().length()>0){
						lPressureMax		= Double.parseDouble(pressureMax.getText().toString());
					}

					lAge				= age.getSelectedItemPosition();
					lQuantity			= quantity.getSelectedItemPosition() + 1;

					cpf					= getConversionPressureFactor();
					cff					= getConversionFlowFactor();



				} catch (Exception ex) {
					// ignore.
				}

				if ((lType == null) || (lFlow == null) || (lPressureMin == null) || (lPressureMax == null) ||
				    (lAge == null) || (lQuantity == null) || (cpf == null) || (cff == null)) {
					showError(R.string.invalid_input);

					return;
				}

				// Limits are compared in mbar(a) and m³/h, but the values passed to save remain
				// the unconverted inputs.
				double vPressureMax = DataModel.getPressureInMBar(cpf, lPressureMax);
				double vPressureMin = DataModel.getPressureInMBar(cpf, lPressureMin);
				double vFlow 		= DataModel.getFlowInM3H(cff, lFlow);

				// Error messages convert each limit back into the chosen unit, so a 150 mbar
				// average limit appears in the user's unit.
				if (lType == PumpType.TYPE_DRY_VANE && (vPressureMax + vPressureMin) / 2 < 150) {
					String	msg = getString(R.string.invalid_avg_input_pressure);
					msg		= String.format(msg,
					                            DataModel.convertMBar_aTo(150, cpf),
					                            cpf.toString());
					showError(msg);
				}
				else if (vPressureMax == vPressureMin) {
					showError(R.string.err_input_pressures_are_same);
				}
				else if (vPressureMax < vPressureMin) {
					showError(R.string.invalid_input_pressure_reversed);
				}
				else if (vPressureMin < 0 || vPressureMin > 800) {
					String	msg = getString(R.string.invalid_input_min_pressure);
					msg		= String.format(msg,
					                            DataModel.convertMBar_aTo(0, cpf),
					                            cpf.toString(),
					                            DataModel.convertMBar_aTo(800, cpf),
					                            cpf.toString()
					);
					showError(msg);
				}
				else if (vPressureMax > 1000 || vPressureMax < 1) {
					String	msg = getString(R.string.invalid_input_max_pressure);
					msg		= String.format(msg,
					                            DataModel.convertMBar_aTo(1000, cpf),
					                            cpf.toString(),
					                            DataModel.convertMBar_aTo(1, cpf),
					                            cpf);
					showError(msg);
				}
				else if (vPressureMax - vPressureMin > 200) {
					String	msg = getString(R.string.invalid_input_pressure_diff);
					msg		= String.format(msg,
					                            DataModel.convertMBar_aTo(200, cpf),
					                            cpf.toString());
					showError(msg);
				}

				else if (!(vFlow >= 1 && vFlow <= 4800)) {
					String	msg = getString(R.string.invalid_input_flow);
					msg		= String.format(msg,
					                            DataModel.convertM3_hTo(1, cff),
					                            cff.toString(),
					                            DataModel.convertM3_hTo(4800, cff),
					                            cff.toString());
					showError(msg);
				}
				else {
					if(mAssessInterface!=null){
						SysEvalModel paramsModel	= mAssessInterface.getModel();

						
						// Editing replaces exactly one entry, whatever the quantity spinner holds.
						if (editIndex != -1) {
							mAssessInterface.save(editIndex, lType, lFlow, cff, lPressureMin, lPressureMax, cpf, lAge);
						}
						else if (paramsModel.getPumpCount() + lQuantity <= 25) {
							for (int i = 0; i < lQuantity; i++) {
								mAssessInterface.save(editIndex, lType, lFlow, cff, lPressureMin, lPressureMax, cpf, lAge);
							}
						}
						else {
							showError(R.string.invalid_input_limit);
						}
					}
				}
			}
		});

		// Bundle.getInt and getDouble return 0 for absent keys. A caller must therefore put
		// EDIT_INDEX as -1 to get add mode, and missing numbers show as "0.0".
		Bundle	args = getArguments();
		if (args != null) {
			Integer	isEdit = args.getInt(EDIT_INDEX);
			if(isEdit==null)
			{
				editIndex=-1;
			}
			else
			{
				editIndex=isEdit;
			}
			Double	flowVal			= args.getDouble(FLOW);
			Double	pressureMin		= args.getDouble(PRESSURE_MIN);
			Double	pressureMax		= args.getDouble(PRESSURE_MAX);
			Integer	ageVal			= args.getInt(AGE);
			PumpType	pumpType	= (PumpType) args.getSerializable(PUMP_TYPE);

			if(flowVal!=null)
				flow.setText(""+flowVal);

			if(pressureMin!=null)
				this.pressureMin.setText(""+pressureMin);

			if(pressureMax!=null)
				this.pressureMax.setText(""+pressureMax);

			// Age 0 keeps the spinner default, and ages above 3 collapse into position 4; for
			// example, age 7 selects position 4.
			if(ageVal!=null && ageVal!=0){
				age.setSelection(ageVal > 3 ? 4 : ageVal);
			}

			// Edit mode hides the quantity spinner and labels the button save; otherwise it reads
			// add.
			if (isEdit != -1) {
				quantity.setSelection(1);
				quantity.setVisibility(View.GONE);
				save.setText(R.string.save);
			}
			else {
				save.setText(R.string.add);
			}	
		}

		return rootView;
	}

	/**
	 * Requires unit, currency and running hours between 24 and 8000 before entries can be added.
	 * If any is missing, it hides the form and shows a message naming what is missing. While
	 * pressure input is enabled, it then fills default pressures for the model's app type.
	 */
	public void initialize() {
		SysEvalModel paramsModel = mAssessInterface.getModel();
		Integer	lRunningHrs = paramsModel.getRunningHours();
		if (paramsModel.getUnit() != null && paramsModel.getCurrency() != null && paramsModel.getRunningHours() != null &&
		    lRunningHrs >= 24 && lRunningHrs <= 8000) {
			messageLayout.setVisibility(View.GONE);
			addEntryLayout.setVisibility(View.VISIBLE);
		}
		else {
			// Builds the list of missing items joined by "and"; for example, a missing unit and
			// currency give the cost-per-unit text followed by the and-word and the currency text.
			StringBuilder	builder = new StringBuilder();
			if (paramsModel.getUnit() == null) {
				builder.append(getString(R.string.cost_per_unit) + " ");
			}

			Integer	runHrs = paramsModel.getRunningHours();
			if (runHrs == null) {
				if (builder.length() == 0) {
					builder.append(getString(R.string.running_hrs) + " ");
				}
				else {
					builder.append(" " + getString(R.string.and) + " " + getString(R.string.running_hrs));
				}
			}
			// Out-of-range hours are named in the message and also raise an error dialog.
			if (runHrs != null && (runHrs < 24 || runHrs > 8000)) {
				if (builder.length() == 0) {
					builder.append(getString(R.string.running_hrs) + " ");
				}
				else {
					builder.append(" " + getString(R.string.and) + " " + getString(R.string.running_hrs));
				}
				WeltaNiaInfoDialogFragment dlg	= new WeltaNiaInfoDialogFragment(getActivity(), R.string.error, R.string.invalid_running_hours); 
				dlg.show(getFragmentManager(), "dlg");
			}
			if (paramsModel.getCurrency() == null) {
				builder.append(builder.length() == 0 ? getString(R.string.currency) + " "
						: " " + getString(R.string.and) + " " + getString(R.string.currency));
			}
			// The builder is cleared and reused to wrap the list between the please-specify and
			// in-params texts.
			String	suffix = builder.toString();

			builder.delete(0, builder.length());
			builder.append(getString(R.string.please_specify))
			       .append(" ")
			       .append(suffix)
			       .append(" ")
			       .append(getString(R.string.in_params_to_proceed));

			messageLayout.setVisibility(View.VISIBLE);
			messageLayout.setText(builder.toString());
			addEntryLayout.setVisibility(View.GONE);

		}
		
		// Update pump app type details
		List<String> arr	= Arrays.asList(getResources().getStringArray(R.array.app_types_array));

		// pressure inputs are only enabled while no pump exists;
		// in that case fill in the default values for the app type
		if(pressureMin.isEnabled() && pressureMax.isEnabled()){
			// Defaults below are in mbar(a). Setting the current factor to match means that, when
			// the spinner listener fires, it converts mbar(a) to mbar(a) and keeps the numbers.
			maxPressureUnit.setSelection(ConversionPressureFactor.M_BAR_a.val);
			mCurrentConversionPressureFactor = ConversionPressureFactor.M_BAR_a;

			// Positions follow R.array.app_types_array; for example, index 4 fills 100 and 200
			// mbar(a).
			switch (arr.indexOf(paramsModel.getAppType())) {
			case 0:
				pressureMin.setText("1");
				pressureMax.setText("200");	
				break;
				
			case 1:
				pressureMin.setText("1");
				pressureMax.setText("50");
				break;
				
			case 2 :
				pressureMin.setText("1");
				pressureMax.setText("150");
				break;
				
			case 3 :
				pressureMin.setText("1");
				pressureMax.setText("150");
				break;
				
			case 4:
				pressureMin.setText("100");
				pressureMax.setText("200");
				break;
				
			case 5:
				pressureMin.setText("100");
				pressureMax.setText("300");
				break;
				
			case 6:
				pressureMin.setText("1");
				pressureMax.setText("80");
				break;

			default:
				break;
			}
			}
	}
	
	/**
	 * Acts only when the current form passes isValid. With pumps present, it copies the first
	 * pump's pressures and unit into the form. It then enables the pressure controls exactly when
	 * the pump list is empty.
	 */
	public void disablePressureInput(){
		
		if(isValid()){
			boolean	lPumpListEmpty	= mAssessInterface.getModel().getPumpsList().isEmpty();
			
			if(!lPumpListEmpty){			
						
				PumpDetails firstPump = mAssessInterface.getModel().getPump(0);
				pressureMax.setText("" + firstPump.getPressureMax());
				pressureMin.setText("" + firstPump.getPressureMin());
				
				if(firstPump!=null){
					// Maps each unit to its spinner position explicitly, in the same order as
					// R.array.arr_pressure_units.
					switch (firstPump.getPressureUnit()) {
						case BAR_a:
							maxPressureUnit.setSelection(0);
							break;
						case M_BAR_a:
							maxPressureUnit.setSelection(1);
							break;
						case PSI_a:
							maxPressureUnit.setSelection(2);
							break;
						case IN_HG_a:
							maxPressureUnit.setSelection(3);
							break;
						case Torr_a:
							maxPressureUnit.setSelection(4);
							break;
						case BAR_g:
							maxPressureUnit.setSelection(5);
							break;
						case M_BAR_g:
							maxPressureUnit.setSelection(6);
							break;
						case PSI_g:
							maxPressureUnit.setSelection(7);
							break;
						case IN_HG_g:
							maxPressureUnit.setSelection(8);
							break;
						case Torr_g:
							maxPressureUnit.setSelection(9);
							break;

						default:
							break;
					}
				}
			}
			
			// Editable only while no pump exists; once one is saved, every later entry inherits
			// its pressures.
			pressureMax.setEnabled(lPumpListEmpty);
			pressureMin.setEnabled(lPumpListEmpty);
			minPressureUnit.setEnabled(lPumpListEmpty);
			maxPressureUnit.setEnabled(lPumpListEmpty);
		}
	}
}
