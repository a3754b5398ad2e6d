/*
 * DialogFragment that shows a title, a message and an OK button, and closes when the button is
 * clicked. Text comes from resource ids, plain strings or a Spanned message. onSaveInstanceState
 * writes the plain title and message to the Bundle, and onCreate reads them back only into fields
 * that are still null, which is the case after the system recreates the fragment through the
 * no-argument constructor. The Spanned message is never saved, so it does not survive recreation.
 */
package com.weltania.vpcalc.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weltania.vpcalc.R;

public class WeltaNiaInfoDialogFragment extends DialogFragment implements View.OnClickListener
{

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; renaming one stops values saved
     * under the old key from being restored.
     */
    private static final String KEY_TITLE = "t";
    private static final String KEY_MESSAGE = "m";

    protected String mTitle = null;
    protected String mMessage = null;
    protected Spanned mSpannedMessage = null;

    protected TextView mTitleView;
    protected TextView mMsgView;

    protected Button mOkButton;

    public WeltaNiaInfoDialogFragment()
    {

    }

    public WeltaNiaInfoDialogFragment(Context ctx, int titleRes, int messageRes)
    {
        super();
        // Both strings are resolved now, so the Context must be usable at construction; the ids
        // themselves are not kept.
        mTitle = ctx.getString(titleRes);
        mMessage = ctx.getString(messageRes);
    }

    public WeltaNiaInfoDialogFragment(String title, Spanned fromHtml)
    {
        mTitle = title;
        mSpannedMessage = fromHtml;
    }

    public WeltaNiaInfoDialogFragment(String title, String message)
    {
        super();
        mTitle = title;
        mMessage = message;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (mTitle != null)
        {
            outState.putString(KEY_TITLE, mTitle);
        }
        if (mMessage != null)
        {
            outState.putString(KEY_MESSAGE, mMessage);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Values set by a constructor win over the Bundle; restore only fills fields that are
        // still null.
        if (mTitle == null && savedInstanceState != null
                && savedInstanceState.containsKey(KEY_TITLE))
        {
            mTitle = savedInstanceState.getString(KEY_TITLE);
        }

        if (mMessage == null && savedInstanceState != null
                && savedInstanceState.containsKey(KEY_MESSAGE))
        {
            mMessage = savedInstanceState.getString(KEY_MESSAGE);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.atlas_copco_info_dialog, null);
        builder.setView(v);

        mTitleView = (TextView) v.findViewById(R.id.dlg_title);
        mMsgView = (TextView) v.findViewById(R.id.dlg_msg);
        mOkButton = (Button) v.findViewById(R.id.btn_ok);
        mOkButton.setOnClickListener(this);

        if (mTitle == null)
        {
            mTitleView.setVisibility(View.GONE);
        }
        else
        {
            mTitleView.setText(mTitle);
        }

        // The spanned message takes precedence when both are set, and the view is hidden only when
        // neither exists.
        if (mMessage == null && mSpannedMessage == null)
        {
            mMsgView.setVisibility(View.GONE);
        }
        else
        {
            mMsgView.setText(mSpannedMessage == null ? mMessage : mSpannedMessage);
        }

        return builder.create();
    }

    @Override
    public void onClick(View v)
    {
        dismiss();
    }
}
