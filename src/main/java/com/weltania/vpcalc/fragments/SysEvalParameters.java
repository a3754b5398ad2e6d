/*
 * Hosts the system evaluation input form: four spinners and two number fields whose values are
 * loaded from and saved to a SysEvalModel supplied by the host activity. onAttach keeps the
 * activity as the model provider, onCreateView builds the views and spinner adapters, and
 * onActivityCreated presets the spinners from the model and attaches listeners. save() reads the
 * views directly, so it needs those steps to have run. Changing the application or pump type away
 * from the saved value sends RESET_ASSESS to the activity, which must implement
 * FragmentMessageHandler. The text fields are checked as the user types, and bad input is marked
 * through the view's selected state.
 */
package com.weltania.vpcalc.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.weltania.vpcalc.R;
import com.weltania.vpcalc.beans.SysEvalModel;
import com.weltania.vpcalc.calc.SavingsCalculator;

import java.util.Arrays;
import java.util.List;

public class SysEvalParameters extends Fragment {

	View rootView = null;
	
	/**
	 * Filled in onCreateView and null until then, so any method that reads them needs the view to
	 * exist.
	 */
	Spinner applicationType, solution, pumpType, currency; 
	
	EditText unit;
	private EditText runHours;
	

	/**
	 * Stays null when the host activity does not implement SysEvalParamInterface;
	 * onActivityCreated then skips presetting and save() writes nothing.
	 */
	SysEvalParamInterface mParamInterface = null;
	
	public interface SysEvalParamInterface extends SysEvalModelProvider {};
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mParamInterface = (SysEvalParamInterface) activity;
		}catch(ClassCastException ex){
			mParamInterface = null;
		}
	}

	/**
	 * Public entry point that re-runs both field checks; the null checks let it be called before
	 * onCreateView has created the fields.
	 */
	public void performValidationOnParameterFragment(){
		if(unit != null)
			validateUnitTextField();
		if(runHours != null)
			validateRunHourTextField();
	}
	
	/**
	 * Marks the unit field selected when it is empty or only whitespace and clears the mark
	 * otherwise; the value itself is not parsed here.
	 */
	void validateUnitTextField() {
		String numberString = unit.getText().toString();
		if(numberString.trim().length() == 0)
			unit.setSelected(true);
		else
			unit.setSelected(false);
	}


	/**
	 * Returns false only for a number outside 24 to 8000 inclusive, for example "12" or "9000";
	 * "100" passes and clears the mark. Empty text, or text of 10 or more characters, is marked
	 * selected but still returns true.
	 */
	boolean validateRunHourTextField() {
		boolean valid;
		String numberString = runHours.getText().toString();
		// Capping the length at 9 characters keeps parseInt within int range, since 999999999 fits
		// in an int.
		if(numberString.trim().length() > 0 && numberString.trim().length() < 10) {
			int hours = Integer.parseInt(numberString);
			if(hours >= 24 && hours <= 8000){
				runHours.setSelected(false);
				valid = true;
			}
			else{
				runHours.setSelected(true);
				valid = false;
			}
		}
		else {
			runHours.setSelected(true);
			valid = true;
		 }
		 return valid;
	}		
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.syseval_params, container, false);
		
		applicationType = (Spinner)rootView.findViewById(R.id.applicationType);
		solution = (Spinner)rootView.findViewById(R.id.solution);
		pumpType = (Spinner)rootView.findViewById(R.id.pumpType);
		currency = (Spinner)rootView.findViewById(R.id.currency);
		
		unit = (EditText)rootView.findViewById(R.id.unit);
		
		runHours = (EditText)rootView.findViewById(R.id.runningHours);
		
		// beforeTextChanged checks the text as it was before the edit and onTextChanged checks it
		// afterwards, so the mark ends up reflecting the new text.
		unit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				validateUnitTextField();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				validateUnitTextField();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});


		// Uses the same pairing as the unit watcher, so the run hours mark follows each keystroke.
		runHours.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				validateRunHourTextField();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				validateRunHourTextField();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Each spinner takes its choices from a string array resource, and the position of a
		// choice in that array is what links the spinner to the model values.
		ArrayAdapter<CharSequence> appTypeAdapter = ArrayAdapter.createFromResource(getActivity(),
		        R.array.app_types_array, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		appTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		applicationType.setAdapter(appTypeAdapter);

		ArrayAdapter<CharSequence> solutionAdapter = ArrayAdapter.createFromResource(getActivity(),
		        R.array.solution_array, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		solutionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		solution.setAdapter(solutionAdapter);		
		
		ArrayAdapter<CharSequence> pumpTypeAdapter = ArrayAdapter.createFromResource(getActivity(),
		        R.array.pump_types_array, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		pumpTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		pumpType.setAdapter(pumpTypeAdapter);
		
		// Displays currency_array, while the model stores the entry at the same position in
		// currency_sign_array, so both arrays have to keep the same length and order.
		ArrayAdapter<CharSequence> currencyAdapter = ArrayAdapter.createFromResource(getActivity(),
		        R.array.currency_array, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		currency.setAdapter(currencyAdapter);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fails fast when the host cannot receive RESET_ASSESS, because the spinner listeners
		// below cast getActivity() in order to send it.
		if(!(getActivity() instanceof FragmentMessageHandler)){
			 throw new IllegalStateException("Activity "+getActivity().getClass().getName()
					 						+" should implement "
					 						+FragmentMessageHandler.class.getName());

		}
		if(mParamInterface != null){
			// Declared final so the listeners below can read it; they see the model's values as
			// save() last wrote them.
			final SysEvalModel model = mParamInterface.getModel();
			// set spinner positions
			int index;
			index = Arrays.asList(getResources().getTextArray(R.array.app_types_array)).indexOf(model.getAppType());
			// A model value that is not in the array, including null, gives -1, and the spinner
			// falls back to the first choice.
			applicationType.setSelection(index == -1 ? 0: index);
			applicationType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					List<CharSequence> choices = Arrays.asList(getResources().getTextArray(R.array.app_types_array));
					// Compares the new position with the model's stored value. The model only
					// changes in save(), so RESET_ASSESS is sent for every pick that differs from
					// the saved value, including the initial layout callback if the preset failed.
					int index = choices.indexOf(model.getAppType());
					if(index != position){
						((FragmentMessageHandler)getActivity()).handleFragmentMessage(FragmentMessageHandler.RESET_ASSESS);
					}
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
				
			});
			
			// Solution and currency get no listener, so changing them never sends RESET_ASSESS.
			index = Arrays.asList(getResources().getTextArray(R.array.solution_array)).indexOf(model.getSolution()); 
			solution.setSelection(index == -1 ? 0 : index);
			// Pump type is held as an enum, so its toString() is matched against the array text; a
			// null pump type matches nothing and the first entry is selected.
			index = Arrays.asList(getResources().getTextArray(R.array.pump_types_array)).indexOf(model.getPumpType()==null? null: model.getPumpType().toString());
			pumpType.setSelection(index == -1 ? 0 : index);
			
			pumpType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					List<CharSequence> choices = Arrays.asList(getResources().getTextArray(R.array.pump_types_array));
					// Same test as the application type listener, using the pump type's string
					// form; while the model holds no pump type, index is -1 and every pick sends
					// RESET_ASSESS.
					int index = choices.indexOf(model.getPumpType() == null ? null: model.getPumpType().toString());
					if(index != position){
						((FragmentMessageHandler)getActivity()).handleFragmentMessage(FragmentMessageHandler.RESET_ASSESS);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
				
			});			
			
			// Looks up the stored sign, not the display name, in currency_sign_array and reuses
			// its position in the display spinner.
			index = Arrays.asList(getResources().getTextArray(R.array.currency_sign_array)).indexOf(model.getCurrency()); 
			currency.setSelection(index == -1 ? 0 : index);
			
		
		}
	}


	//copy the current input values into the model
	public void save(){
		
		if(mParamInterface != null){
			SysEvalModel model = mParamInterface.getModel();
			// Application type and solution are stored as the displayed text, which is what
			// onActivityCreated searches for when presetting.
			model.setAppType(applicationType.getSelectedItem().toString());
			model.setSolution(solution.getSelectedItem().toString());
			// Pump type is derived from the spinner position, not its text, through
			// PumpType.getPumpType.
			model.setPumpType(SavingsCalculator.PumpType.getPumpType(pumpType.getSelectedItemPosition()));
			model.setCurrency(
				getActivity().getResources().getStringArray(R.array.currency_sign_array)[
				                                                  				   currency.getSelectedItemPosition()]);
			// Blank text stores null, and so does text that Double.parseDouble rejects, such as
			// "1.2.3", instead of failing.
			if(unit.getText().toString().trim().length() == 0)
				model.setUnit(null);
			else {	
				
				try{
					model.setUnit(Double.parseDouble(unit.getText().toString().trim()));
				}
				catch(Exception e){
					model.setUnit(null);
				}
			}
			// Running hours follow the same rule: blank or unparsable text, including values past
			// int range such as "99999999999", becomes null. The 24 to 8000 range that is checked
			// while typing is not enforced here.
			if(runHours.getText().toString().trim().length() == 0)
				model.setRunningHours(null);
			else {
				try{
					model.setRunningHours(Integer.parseInt(runHours.getText().toString().trim()));
				}
				catch(Exception e){
				
					model.setRunningHours(null);
				}
			}			
		}
	}
}
