/*
 * Shows an HTML page from the app's assets in a WebView, with an optional back button; the page
 * path and the button's visibility both come from the fragment arguments.
 */
package com.weltania.vpcalc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.weltania.vpcalc.R;

public class EditPumpFragment extends Fragment
{
	public static final String LOCATION = "location";
	public static final String SHOW_BACK = "showbackbutton";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.edit_pump_fragment, container, false);

		Bundle args = getArguments();
		// LOCATION is a path relative to the asset folder; a blank or missing value leaves the
		// WebView empty.
		String location = args.getString(LOCATION);
		// getBoolean returns false when the key is absent, so the button is hidden by default.
		Boolean showBack = args.getBoolean(SHOW_BACK);
		
		if(location!= null && location.trim().length() > 0){
			WebView wv = (WebView) rootView.findViewById(R.id.webview1);
			wv.loadUrl("file:///android_asset/"+ location);
		}
		
		Button backBtn=(Button)rootView.findViewById(R.id.back);
        if(showBack !=null && showBack){
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                // Hands back to the activity's normal back handling.
                getActivity().onBackPressed();  
            }  
        });
        }else{
            backBtn.setVisibility(View.GONE); 
        }
		return rootView;
	}

}
