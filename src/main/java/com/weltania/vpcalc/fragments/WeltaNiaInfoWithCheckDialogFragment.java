/*
 * Info dialog with an extra "do not show again" check box. onCreateDialog inflates a custom layout
 * and fills title and message from the inherited mTitle, mMessage and mSpannedMessage fields,
 * hiding a view when its value is absent. The OK button's clicks go to this fragment through the
 * parent's click handling. Each change of the check box is forwarded to the registered listener as
 * a bare boolean, so the caller decides what to store.
 */
package com.weltania.vpcalc.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.weltania.vpcalc.R;

public class WeltaNiaInfoWithCheckDialogFragment extends
        WeltaNiaInfoDialogFragment implements CompoundButton.OnCheckedChangeListener {

    private CheckBox mDoNotShowAgainCheck;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    /**
     * Lets the listener be attached after construction, for instances made with the no-argument
     * constructor.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        mOnCheckedChangeListener = l;
    }

    /**
     * The no-argument constructor is the one the framework uses when it recreates a fragment; such
     * an instance has no listener until one is set.
     */
    public WeltaNiaInfoWithCheckDialogFragment() {

    }

    public WeltaNiaInfoWithCheckDialogFragment(Context context, int title, int msg,
            OnCheckedChangeListener l) {
        super(context, title, msg);
        mOnCheckedChangeListener = l;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with a null parent because the AlertDialog supplies the container once setView
        // is applied.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.atlas_copco_info_with_check_dialog, null);

        builder.setView(v);

        mTitleView = (TextView) v.findViewById(R.id.dlg_title);
        mMsgView = (TextView) v.findViewById(R.id.dlg_msg);
        mOkButton = (Button) v.findViewById(R.id.btn_ok);

        // Clicks are routed to this fragment, whose click handling comes from
        // WeltaNiaInfoDialogFragment.
        mOkButton.setOnClickListener(this);
        mDoNotShowAgainCheck = (CheckBox) v.findViewById(R.id.do_not_show_again);
        mDoNotShowAgainCheck.setOnCheckedChangeListener(this);

        if (null == mTitle) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setText(mTitle);
        }

        // The message view is hidden only when both the plain and the spanned message are null.
        if (null == mMessage && mSpannedMessage == null) {
            mMsgView.setVisibility(View.GONE);
        } else {
            // When both are set, the spanned message wins, so formatting is kept over the plain
            // text.
            mMsgView.setText((mSpannedMessage == null ? mMessage : mSpannedMessage));
        }

        return builder.create();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Without a listener, check changes are ignored and the box state is kept only in the
        // view.
        if (null != mOnCheckedChangeListener) {
            mOnCheckedChangeListener.onCheckedChanged(isChecked);
        }
    }

    /**
     * Gets only the new checked state, not the CompoundButton that changed.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }
}
