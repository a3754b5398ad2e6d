/*
 * Shows a bundled HTML asset inside an ordinary fragment and reads the same LOCATION and SHOW_BACK
 * arguments as the dialog version. Its back button passes the press to the host activity's back
 * handling instead of dismissing anything.
 */
package com.weltania.vpcalc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.weltania.vpcalc.R;

public class WebViewFragment extends Fragment {

	public static final String LOCATION = "location";
	public static final String SHOW_BACK = "showbackbutton";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webview_fragment, container, false);
		
		// Requires an arguments bundle; a missing SHOW_BACK reads as false and hides the button.
		Bundle args = getArguments();
		String location = args.getString(LOCATION);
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
					// Hands the press to the activity, so whatever the activity does for the back
					// key also happens here.
					getActivity().onBackPressed();
				}
			});
		}
		else backBtn.setVisibility(View.GONE);
		
		
		return view;
	}
	

	
}
