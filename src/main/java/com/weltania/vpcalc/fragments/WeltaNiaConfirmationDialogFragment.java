/*
 * Confirmation dialog with positive and negative buttons, built on the info dialog's title and
 * message handling. Listeners come from the constructors or the two setters and are plain fields,
 * not saved in the Bundle, so after the fragment is recreated they are null and both buttons only
 * close the dialog. Each button click goes through onClick, which lets the base class dismiss and
 * then runs the matching listener.
 */
package com.weltania.vpcalc.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weltania.vpcalc.R;

public class WeltaNiaConfirmationDialogFragment extends WeltaNiaInfoDialogFragment {

	private Button mPositiveButton;
	private Button mNegativeButton;
	private OnClickListener mOnPositiveButtonClickListner;
	private OnClickListener mOnNegativeButtonClickListener;
	
    public WeltaNiaConfirmationDialogFragment() {
	}
    
    public void setPositiveButtonClickListner(OnClickListener onPositiveButtonClickListner) {
		mOnPositiveButtonClickListner = onPositiveButtonClickListner;
	}
    
    public void setNegativeButtonClickListener(OnClickListener onNegativeButtonClickListener) {
		mOnNegativeButtonClickListener = onNegativeButtonClickListener;
	} 
    
    public WeltaNiaConfirmationDialogFragment(Context context, int titlRes, int msgRes, OnClickListener onPositiveButtonClickListner, OnClickListener onNegativeButtonClickListener) {
    	super(context, titlRes, msgRes);
    	// A null argument leaves the field null, the same as skipping the check, and that button
    	// then only dismisses.
    	if(onPositiveButtonClickListner != null) {
    		mOnPositiveButtonClickListner = onPositiveButtonClickListner;
    	}
    	if(onNegativeButtonClickListener != null) {
    		mOnNegativeButtonClickListener = onNegativeButtonClickListener;
    	}
	}
    
    public WeltaNiaConfirmationDialogFragment(String title, String msg, OnClickListener onPositiveButtonClickListner, OnClickListener onNegativeButtonClickListener) {
    	super(title, msg);
    	if(onPositiveButtonClickListner != null) {
    		mOnPositiveButtonClickListner = onPositiveButtonClickListner;
    	}
    	if(onNegativeButtonClickListener != null) {
    		mOnNegativeButtonClickListener = onNegativeButtonClickListener;
    	}
	}
    
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The base call inflates and returns an info dialog that is ignored; its mTitleView and
		// mMsgView are replaced just below, so later code works with this layout's views.
		super.onCreateDialog(savedInstanceState);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View v = LayoutInflater.from(getActivity())
				.inflate(R.layout.atlas_copco_confirm_dialog, null);
		builder.setView(v);

		mTitleView = (TextView) v.findViewById(R.id.dlg_title);
		mMsgView = (TextView) v.findViewById(R.id.dlg_msg);
		mPositiveButton = (Button) v.findViewById(R.id.btn_positive);
		mNegativeButton = (Button) v.findViewById(R.id.btn_negative);
		mPositiveButton.setOnClickListener(this);
		mNegativeButton.setOnClickListener(this);

		if (mTitle == null) {
			mTitleView.setVisibility(View.GONE);
		} else {
			mTitleView.setText(mTitle);
		}

		// Only the plain message is shown, since the constructors here never set the spanned one.
		if (mMessage == null) {
			mMsgView.setVisibility(View.GONE);
		} else {
			mMsgView.setText(mMessage);
		}
		return builder.create();
	}
    
    @Override
    public void onClick(View v) {
    	// The base onClick already calls dismiss(), so the listener runs after dismissal has been
    	// requested, and the dismiss() at the end repeats it.
    	super.onClick(v);
    	switch (v.getId()) {
		case R.id.btn_negative:
			if(mOnNegativeButtonClickListener != null) {
				mOnNegativeButtonClickListener.onClick();
			}
			break;
			
		case R.id.btn_positive:
			if(mOnPositiveButtonClickListner != null) {
				mOnPositiveButtonClickListner.onClick();
			}
			break;

		default:
			break;
		}
    	
    	this.dismiss();
    }
    
    public interface OnClickListener {
    	void onClick();
    }
}
