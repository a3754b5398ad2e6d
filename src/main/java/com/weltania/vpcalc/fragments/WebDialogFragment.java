/*
 * Shows a bundled HTML asset in a dialog without a title, with JavaScript enabled and an optional
 * back button that closes the dialog. Callers pass the asset path under LOCATION and the button
 * flag under SHOW_BACK in the fragment arguments.
 */
package com.weltania.vpcalc.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.weltania.vpcalc.R;

public class WebDialogFragment extends DialogFragment {

	public static final String LOCATION = "location";
	public static final String SHOW_BACK = "showbackbutton";
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The title feature is removed on the dialog the superclass builds, before the fragment
		// sets its content view, which is the order requestFeature requires.
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		
	    // request a window without the title
	    dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    return dlg;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webview_dlgfragment, container, false);
		
		// getArguments() is dereferenced directly, so this fragment has to be created with an
		// arguments bundle.
		Bundle args = getArguments();
		String location = args.getString(LOCATION);
		// getBoolean yields false when SHOW_BACK is missing, which hides the button.
		Boolean backButtonNeeded = args.getBoolean(SHOW_BACK);
		
		if(location != null && location.trim().length()>0){
			WebView wv = (WebView)view.findViewById(R.id.webview1);
			wv.getSettings().setJavaScriptEnabled(true);
			
			wv.loadUrl("file:///android_asset/"+location);
		}
		
		Button backBtn = (Button)view.findViewById(R.id.back);
		if(backButtonNeeded != null && backButtonNeeded){
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closes only this dialog and leaves the screen underneath unchanged.
					dismiss();
				}
			});
		}
		else backBtn.setVisibility(View.GONE);
		
		
		return view;
	}
	

	
	
}
