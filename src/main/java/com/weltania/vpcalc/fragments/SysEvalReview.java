/*
 * Shows the system evaluation's pumps as a list whose rows can be expanded to edit, check and save
 * one pump, or deleted after a confirmation dialog and an animated dismissal. The fragment fills
 * the PumpDetailsArrayAdapter from the host's model, or from its own saved copy after recreation.
 * It wraps that adapter in an AnimateDismissAdapter, which calls back into onDismiss to remove
 * rows from both the adapter and the model. Each row's expanded state follows its pump's editing
 * flag, and expanding one row ends editing on the last expanded one. Saving converts and
 * range-checks the entered values, writes them to the pumps, and resets the model's calculations.
 * The host activity supplies the model and tab switching through SysEvalReviewInterface.
 */
package com.weltania.vpcalc.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltania.vpcalc.R;
import com.weltania.vpcalc.SysEval;
import com.weltania.vpcalc.adapters.AnimateDismissAdapter;
import com.weltania.vpcalc.adapters.OnDismissCallback;
import com.weltania.vpcalc.calc.PumpDetails;
import com.weltania.vpcalc.calc.SavingsCalculator.ConversionFlowFactor;
import com.weltania.vpcalc.calc.SavingsCalculator.ConversionPressureFactor;
import com.weltania.vpcalc.calc.SavingsCalculator.DataModel;
import com.weltania.vpcalc.calc.SavingsCalculator.PumpType;
import com.weltania.vpcalc.widgets.ExpandableLinearLayout;
import com.weltania.vpcalc.widgets.ExpandableLinearLayout.OnExpandListener;
import com.weltania.vpcalc.widgets.ExpandableLinearLayout.State;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the review list and serves as the dismiss callback of its AnimateDismissAdapter, so a
 * confirmed delete ends in onDismiss.
 */
public class SysEvalReview extends Fragment implements OnDismissCallback
{
    /**
     * The framework recreates fragments through a public no-argument constructor. All state
     * therefore comes from onAttach, the saved Bundle and the host's model, never from constructor
     * arguments.
     */
    public SysEvalReview()
    {

    }

    /**
     * Bundle key for the copy of the adapter's pumps written in onSaveInstanceState and read back
     * in onCreateView.
     */
    public static final String KEY_LIST = "list";
    /**
     * Bundle key for mPositionBeingDeleted, so a delete confirmed after recreation still targets
     * the row chosen before it.
     */
    public static final String KEY_POSITION = "position_to_be_deleted";
    /**
     * Null when the host activity does not implement SysEvalReviewInterface. Loading the list from
     * the model, the empty-view tap, onDismiss and the save handler all call through it.
     */
    private SysEvalReviewInterface mReviewInterface;
    private AnimateDismissAdapter mAnimateDismissAdaper;
    /**
     * Index of the row waiting for delete confirmation; -1 means none has been requested. It is
     * saved and restored like any other value.
     */
    private int mPositionBeingDeleted = -1;
    /**
     * Holds the pumps shown. The ListView reaches it only through mAnimateDismissAdaper, which
     * wraps it.
     */
    PumpDetailsArrayAdapter _lvAdapter;
    ListView _ListView;

    /**
     * Binds the host as SysEvalReviewInterface before any view is created. A host of another type
     * is accepted here and simply leaves the field null instead of failing.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mReviewInterface = (SysEvalReviewInterface) activity;
        }
        catch (final ClassCastException e)
        {
            mReviewInterface = null;
        }

    }

    /**
     * Runs after onCreateView, so mAnimateDismissAdaper already exists when the restored dialog
     * gets its listener below.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null)
        {
            // Restores the pending delete index before the dialog listener below reads it.
            if (savedInstanceState.containsKey(KEY_POSITION))
            {
                this.mPositionBeingDeleted = savedInstanceState.getInt(KEY_POSITION);
            }
        }

        // A confirmation dialog shown by performDelete is looked up again under the same
        // "confirmdlg" tag. The listener set here dismisses the row in this instance of the
        // fragment, at the index restored above.
        final WeltaNiaConfirmationDialogFragment confirmDialog = (WeltaNiaConfirmationDialogFragment) getFragmentManager()
            .findFragmentByTag("confirmdlg");
        if (confirmDialog != null)
        {
            confirmDialog.setPositiveButtonClickListner(new WeltaNiaConfirmationDialogFragment.OnClickListener()
            {
                @Override
                public void onClick()
                {
                    mAnimateDismissAdaper.animateDismiss(mPositionBeingDeleted);
                }

            });
        }

    }

    /**
     * Root of the inflated layout, kept so the empty view can be looked up from it.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.rootView = inflater.inflate(R.layout.syseval_review, container, false);
        this._lvAdapter = new PumpDetailsArrayAdapter(getActivity());
        this._ListView = (ListView) this.rootView.findViewById(R.id.list);

        // The wrapper is given the ListView so it can animate a row before calling onDismiss with
        // the positions to remove.
        mAnimateDismissAdaper = new AnimateDismissAdapter(_lvAdapter, this);
        mAnimateDismissAdaper.setListView(_ListView);

        this._ListView.setAdapter(mAnimateDismissAdaper);

        // Saved state takes priority over the model: after recreation the rows come from the
        // Bundle copy, and on a first creation from the model's pump list.
        List<PumpDetails> pumps = null;
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LIST))
        {
            pumps = (List<PumpDetails>) savedInstanceState.getSerializable(KEY_LIST);
            // An empty saved list adds nothing, which leaves the empty view showing.
            if (!pumps.isEmpty())
            {
                this._lvAdapter.addAll(pumps);
            }
        }
        else
        {
            // Depends on mReviewInterface having been set in onAttach.
            this._lvAdapter.addAll(this.mReviewInterface.getModel().getPumpsList());
        }
        // The ListView shows this view in place of the rows whenever the adapter count is zero.
        this._ListView.setEmptyView(this.rootView.findViewById(R.id.emptyView));
        TextView emptyMsg = (TextView) this.rootView.findViewById(R.id.emptyView);
        // Tapping the empty message switches the host to the tab whose index is
        // SysEval.SYSEVAL_TAB.ASSESS.val.
        emptyMsg.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mReviewInterface.moveTo(SysEval.SYSEVAL_TAB.ASSESS.val);
            }
        });
        return this.rootView;
    }

    /**
     * Appends a pump to the end of the list. With setNotifyOnChange(true) the add already
     * notifies, and the invalidation then makes the ListView rebuild its rows.
     */
    public void addPump(PumpDetails p)
    {
        this._lvAdapter.add(p);
        this._lvAdapter.notifyDataSetInvalidated();
    }

    /**
     * The position is not used. The whole list is invalidated, so every row, including the changed
     * one, is rebound from its PumpDetails.
     */
    public void updatePump(int position)
    {
        this._lvAdapter.notifyDataSetInvalidated();
    }

    /**
     * Shows an error dialog whose message is a string resource. Both overloads use the "dlg" tag.
     */
    private void showError(int msgResId)
    {
        WeltaNiaInfoDialogFragment dlg = new WeltaNiaInfoDialogFragment(getActivity(), R.string.error, msgResId);
        dlg.show(getFragmentManager(), "dlg");
    }

    /**
     * Overload for messages that are already formatted, such as the range errors built with
     * String.format in the save handler.
     */
    private void showError(String msg)
    {
        WeltaNiaInfoDialogFragment dlg = new WeltaNiaInfoDialogFragment(this.getString(R.string.error),msg);
        dlg.show(getFragmentManager(), "dlg");
    }

    /**
     * Copies the adapter's rows into an ArrayList, a Serializable list, so onCreateView can
     * restore them without going back to the model.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {

        super.onSaveInstanceState(outState);
        ArrayList<PumpDetails> pumps = new ArrayList<>();
        for (int i = 0; i < _lvAdapter.getCount(); i++)
        {
            pumps.add(_lvAdapter.getItem(i));
        }
        outState.putSerializable(KEY_LIST, pumps);
        // Saved even when it is -1, so onActivityCreated finds the key after any save.
        outState.putInt(KEY_POSITION, mPositionBeingDeleted);

    }

    // Delete a pump details
    protected void performDelete(final int position)
    {
        // Kept in a field rather than only captured by the listener. That way it survives in the
        // Bundle and can be used by the listener bound again in onActivityCreated.
        this.mPositionBeingDeleted = position;
        WeltaNiaConfirmationDialogFragment dlg = new WeltaNiaConfirmationDialogFragment(getActivity(), R.string.dlg_confirm_title,
            R.string.dlg_confirm_delete, new WeltaNiaConfirmationDialogFragment.OnClickListener()
            {
                @Override
                public void onClick()
                {
                    mAnimateDismissAdaper.animateDismiss(mPositionBeingDeleted);
                }

            }, null);
        // This tag must match the one onActivityCreated looks up.
        dlg.show(getFragmentManager(), "confirmdlg");
    }

    /**
     * Empties only the adapter and leaves the model's pump list as it is. Because notify-on-change
     * is set, the ListView updates at once.
     */
    public void clear()
    {
        this._lvAdapter.clear();
    }

    /**
     * Receives the rows to remove from the dismiss adapter. Each position is removed from the
     * adapter and from the model at the same index, which keeps the two lists aligned as long as
     * they hold the same pumps in the same order.
     */
    @Override
    public void onDismiss(final ListView listView, final Integer[] reverseSortedPositions)
    {
        for (int position : reverseSortedPositions)
        {
            // ArrayAdapter.remove takes the item rather than an index, so the item is fetched at
            // that position first. With notify-on-change, each removal refreshes the list.
            this._lvAdapter.remove(this._lvAdapter.getItem(position));
            this.mReviewInterface.getModel().removePump(position);
            // Example: with row 3 expanded, removing row 1 moves the stored index to 2, which is
            // the same pump. Removing row 3 itself leaves the index at 3, which then names the
            // next pump or lies past the end; onExpand's bounds check covers the second case.
            if (position < this._lvAdapter.lastExpandedPosition)
                this._lvAdapter.lastExpandedPosition--;
        }

    }

    /**
     * Forces the list to redraw after a configuration change is delivered to this fragment.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {

        super.onConfigurationChanged(newConfig);
        _ListView.invalidate();
    }

    /**
     * An inner, non-static class, because rows call the fragment's performDelete, showError,
     * getString and mReviewInterface. Each row has a collapsed read-only summary and an expandable
     * editor whose open or closed state follows the pump's editing flag.
     */
    public class PumpDetailsArrayAdapter extends ArrayAdapter<PumpDetails>
    {
        private final Context context;
        /**
         * Index of the row whose pump was last put into editing. It starts at 0, so the first
         * expand calls finishEditing on row 0 whenever that row exists.
         */
        private int lastExpandedPosition = 0;

        public PumpDetailsArrayAdapter(Context context)
        {
            super(context, R.layout.li_pump);
            // Makes add, remove and clear call notifyDataSetChanged on their own, which addPump,
            // clear and onDismiss rely on.
            this.setNotifyOnChange(true);
            this.context = context;
        }

        /**
         * Row views are recycled. The setup inside the null branch builds the holder and the unit
         * spinners' listeners once per view, and those listeners read only the holder. The
         * listeners that need this position's pump are set again on every call further down.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View rowView = convertView;
            final ViewHolder holder;
            if (rowView == null)
            {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.li_pump, parent, false);
                holder = new ViewHolder();

                holder.indexView = (TextView) rowView.findViewById(R.id.index);

                holder.flowLabel = (TextView) rowView.findViewById(R.id.flowLabel);
                holder.pressureMaxLabel = (TextView) rowView.findViewById(R.id.max_pressure_label);
                holder.pressureMinLabel = (TextView) rowView.findViewById(R.id.min_pressure_label);

                holder.pressureMaxUnit = (TextView) rowView.findViewById(R.id.max_pressure_units);
                holder.pressureMinUnit = (TextView) rowView.findViewById(R.id.min_pressure_units);
                holder.flowUnit = (TextView) rowView.findViewById(R.id.flow_unit);

                holder.pressureMaxLabel.setSelected(true);
                holder.pressureMinLabel.setSelected(true);
                holder.ageLabel = (TextView) rowView.findViewById(R.id.ageLabel);

                holder.typeImage = (ImageView) rowView.findViewById(R.id.pTypeImg);
                holder.typeImage.setImageResource(R.drawable.vane_pump_selectable);
                holder.delete = (ImageButton) rowView.findViewById(R.id.delete);
                holder.readOnlyView = rowView.findViewById(R.id.read_only_view);
                holder.accordian = (ExpandableLinearLayout) rowView.findViewById(R.id.accordian);
                holder.pressureMin = (EditText) rowView.findViewById(R.id.pressureMin);
                holder.pressureMax = (EditText) rowView.findViewById(R.id.pressureMax);
                holder.flow = (EditText) rowView.findViewById(R.id.flow);

                holder.unitPressureMin = (Spinner) rowView.findViewById(R.id.min_pressure_unit);
                // Each pressure spinner gets its own adapter built from the same array, so their
                // positions index the same list of units.
                ArrayAdapter<CharSequence> pressureUnitAdapter = ArrayAdapter.createFromResource(getContext(), R.array.arr_pressure_units,
                    android.R.layout.simple_spinner_item);
                pressureUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.unitPressureMin.setAdapter(pressureUnitAdapter);
                holder.unitPressureMin.setOnItemSelectedListener(new OnItemSelectedListener()
                {
                    // Keeps both unit spinners in sync and converts the entered pressures to the selected unit
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // This check stops the two pressure listeners from calling each other
                        // without end. The max listener only sets this spinner when the positions
                        // differ, and this one only sets the max spinner back when they differ.
                        if (holder.unitPressureMax.getSelectedItemPosition() != position)
                        {
                            holder.unitPressureMax.setSelection(position);
                        }

                        // Both texts are read before any conversion, so min and max are converted
                        // from the same source unit.
                        String pMin = holder.pressureMin.getText().toString(), pMax = holder.pressureMax.getText().toString();
                        // Half-typed input ("-", ".", "-.") is left as it is
                        if (pMin.matches("-?\\.?")) pMin = null;
                        if (pMax.matches("-?\\.?")) pMax = null;
                        // The min and max pressure fields are rewritten here from the unit they
                        // hold, which onExpand sets to the pump's own unit, so a second change
                        // before saving starts from the unit of the first.
                        double pInMBar_a;
                        // Each case parses the text, turns it into a value with getPressureInMBar
                        // using the held unit, and writes it back in the chosen unit with
                        // convertMBar_aTo. It also switches both hints. The case numbers must
                        // follow the order of R.array.arr_pressure_units.
                        switch (position)
                        {
                            case 0:
                                holder.pressureMin.setHint(getSmallString(R.string.hint_min_pressure_bar_a));
                                holder.pressureMax.setHint(getSmallString(R.string.hint_max_pressure_bar_a));
                                // A field holding only spaces passes the pattern test above but
                                // fails this length check, so it is left untouched instead of
                                // reaching Double.parseDouble.
                                if (pMin != null && pMin.trim().length() > 0)
                                {
                                    pInMBar_a = DataModel.getPressureInMBar(holder.currentConversionPressureFactor, Double.parseDouble(pMin));
                                    holder.pressureMin.setText("" + DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.BAR_a));

                                }
                                if (pMax != null && pMax.trim().length() > 0)
                                {

                                    pInMBar_a = DataModel.getPressureInMBar(holder.currentConversionPressureFactor, Double.parseDouble(pMax));
                                    holder.pressureMax.setText("" + DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.BAR_a));
                                }

                                // This records which unit the fields now hold, the source of the
                                // next conversion.
                                holder.currentConversionPressureFactor = ConversionPressureFactor.BAR_a;
                                break;
                            case 1:
                                holder.pressureMin.setHint(getSmallString(R.string.hint_min_pressure_mbar_a));
                                holder.pressureMax.setHint(getSmallString(R.string.hint_max_pressure_mbar_a));
                                if (pMin != null && pMin.trim().length() > 0)
                                {

                                    pInMBar_a = DataModel.getPressureInMBar(holder.currentConversionPressureFactor, Double.parseDouble(pMin));
                                    holder.pressureMin.setText("" + DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.M_BAR_a));
                                }
                                if (pMax != null && pMax.trim().length() > 0)
                                {

                                    pInMBar_a = DataModel.getPressureInMBar(holder.currentConversionPressureFactor, Double.parseDouble(pMax));
                                    holder.pressureMax.setText("" + DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.M_BAR_a));
                                }
                                holder.currentConversionPressureFactor = ConversionPressureFactor.M_BAR_a;
                                break;
                            case 2:
                                holder.pressureMin.setHint(getSmallString(R.string.hint_min_pressure_psi_a));
                                holder.pressureMax.setHint(getSmallString(R.string.hint_max_pressure_psi_a));
                                if (pMin != null && pMin.trim().length() > 0)
                                {
                                    pInMBar_a = DataModel.getPressureInMBar(holder.currentConversionPressureFactor, Double.parseDouble(pMin));
                                    holder.pressureMin.setText("" + DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.PSI_a));
                                }
                                if (pMax != null && pMax.trim().length() > 0)
                                {
                                    pInMBar_a = DataModel.getPressureInMBar(holder.currentConversionPressureFactor, Double.parseDouble(pMax));
                                    holder.pressureMax.setText("" + DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.PSI_a));
                                }
                                holder.currentConversionPressureFactor = ConversionPressureFactor.PSI_a;
                                break;
                            case 3:
                                holder.pressureMin.setHint(getSmallString(R.string.hint_min_pressure_inhg_a));
                                holder.pressureMax.setHint(getSmallString(R.string.hint_max_pressure_inhg_a));
                                if (pMin != null && pMin.trim().length() > 0)
                                {
                                    pInMBar_a = DataModel.getPressureInMBar(holder.currentConversionPressureFactor, Double.parseDouble(pMin));
                                    holder.pressureMin.setText("" + DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.IN_HG_a));
                                }
                                if (pMax != null && pMax.trim().length() > 0)
                                {
                                    pInMBar_a = DataModel.getPressureInMBar(holder.currentConversionPressureFactor, Double.parseDouble(pMax));
                                    holder.pressureMax.setText("" + DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.IN_HG_a));
                                }
                                holder.currentConversionPressureFactor = ConversionPressureFactor.IN_HG_a;
                                break;
                            case 4:
                                holder.pressureMin.setHint(getSmallString(R.string.hint_min_pressure_torr_a));
                                holder.pressureMax.setHint(getSmallString(R.string.hint_max_pressure_torr_a));
                                if (pMin != null && pMin.trim().length() > 0)
                                {
                                    pInMBar_a = DataModel.getPressureInMBar(holder.currentConversionPressureFactor, Double.parseDouble(pMin));
                                    holder.pressureMin.setText("" + DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.Torr_a));
                                }
                                if (pMax != null && pMax.trim().length() > 0)
                                {
                                    pInMBar_a = DataModel.getPressureInMBar(holder.currentConversionPressureFactor, Double.parseDouble(pMax));
                                    holder.pressureMax.setText("" + DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.Torr_a));
                                }
                                holder.currentConversionPressureFactor = ConversionPressureFactor.Torr_a;
                                break;

                            // Cases 5 to 9 repeat cases 0 to 4 with the _g units, in the same
                            // order.
                            case 5:
                                holder.pressureMin.setHint(getSmallString(R.string.hint_min_pressure_bar_g));
                                holder.pressureMax.setHint(getSmallString(R.string.hint_max_pressure_bar_g));
                                if (pMin != null && pMin.trim().length() > 0)
                                {
                                    pInMBar_a = DataModel.getPressureInMBar(holder.currentConversionPressureFactor, Double.parseDouble(pMin));
                                    holder.pressureMin.setText("" + DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.BAR_g));
                                }
                                if (pMax != null && pMax.trim().length() > 0)
                                {
                                    pInMBar_a = DataModel.getPressureInMBar(holder.currentConversionPressureFactor, Double.parseDouble(pMax));
                                    holder.pressureMax.setText("" + DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.BAR_g));
                                }
                                holder.currentConversionPressureFactor = ConversionPressureFactor.BAR_g;
                                break;
                            case 6:
                                holder.pressureMin.setHint(getSmallString(R.string.hint_min_pressure_mbar_g));
                                holder.pressureMax.setHint(getSmallString(R.string.hint_max_pressure_mbar_g));
                                if (pMin != null && pMin.trim().length() > 0)
                                {
                                    pInMBar_a = DataModel.getPressureInMBar(holder.currentConversionPressureFactor, Double.parseDouble(pMin));
                                    holder.pressureMin.setText("" + DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.M_BAR_g));
                                }
                                if (pMax != null && pMax.trim().length() > 0)
                                {
                                    pInMBar_a = DataModel.getPressureInMBar(holder.currentConversionPressureFactor, Double.parseDouble(pMax));
                                    holder.pressureMax.setText("" + DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.M_BAR_g));
                                }
                                holder.currentConversionPressureFactor = ConversionPressureFactor.M_BAR_g;
                                break;
                            case 7:
                                holder.pressureMin.setHint(getSmallString(R.string.hint_min_pressure_psi_g));
                                holder.pressureMax.setHint(getSmallString(R.string.hint_max_pressure_psi_g));
                                if (pMin != null && pMin.trim().length() > 0)
                                {
                                    pInMBar_a = DataModel.getPressureInMBar(holder.currentConversionPressureFactor, Double.parseDouble(pMin));
                                    holder.pressureMin.setText("" + DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.PSI_g));
                                }
                                if (pMax != null && pMax.trim().length() > 0)
                                {
                                    pInMBar_a = DataModel.getPressureInMBar(holder.currentConversionPressureFactor, Double.parseDouble(pMax));
                                    holder.pressureMax.setText("" + DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.PSI_g));
                                }
                                holder.currentConversionPressureFactor = ConversionPressureFactor.PSI_g;
                                break;
                            case 8:
                                holder.pressureMin.setHint(getSmallString(R.string.hint_min_pressure_inhg_g));
                                holder.pressureMax.setHint(getSmallString(R.string.hint_max_pressure_inhg_g));
                                if (pMin != null && pMin.trim().length() > 0)
                                {
                                    pInMBar_a = DataModel.getPressureInMBar(holder.currentConversionPressureFactor, Double.parseDouble(pMin));
                                    holder.pressureMin.setText("" + DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.IN_HG_g));
                                }
                                if (pMax != null && pMax.trim().length() > 0)
                                {
                                    pInMBar_a = DataModel.getPressureInMBar(holder.currentConversionPressureFactor, Double.parseDouble(pMax));
                                    holder.pressureMax.setText("" + DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.IN_HG_g));
                                }
                                holder.currentConversionPressureFactor = ConversionPressureFactor.IN_HG_g;
                                break;
                            case 9:
                                holder.pressureMin.setHint(getSmallString(R.string.hint_min_pressure_torr_g));
                                holder.pressureMax.setHint(getSmallString(R.string.hint_max_pressure_torr_g));
                                if (pMin != null && pMin.trim().length() > 0)
                                {
                                    pInMBar_a = DataModel.getPressureInMBar(holder.currentConversionPressureFactor, Double.parseDouble(pMin));
                                    holder.pressureMin.setText("" + DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.Torr_g));
                                }
                                if (pMax != null && pMax.trim().length() > 0)
                                {
                                    pInMBar_a = DataModel.getPressureInMBar(holder.currentConversionPressureFactor, Double.parseDouble(pMax));
                                    holder.pressureMax.setText("" + DataModel.convertMBar_aTo(pInMBar_a, ConversionPressureFactor.Torr_g));
                                }
                                holder.currentConversionPressureFactor = ConversionPressureFactor.Torr_g;
                                break;
                        }
                    }

                    // Nothing happens when the selection is cleared; the fields keep their text
                    // and their held unit.
                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {

                    }
                });
                // The max spinner shows the same unit list. Its listener only mirrors the choice
                // onto the min spinner, whose listener does the conversion and the hint changes.
                holder.unitPressureMax = (Spinner) rowView.findViewById(R.id.max_pressure_unit);
                pressureUnitAdapter = ArrayAdapter.createFromResource(getContext(), R.array.arr_pressure_units, android.R.layout.simple_spinner_item);
                pressureUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.unitPressureMax.setAdapter(pressureUnitAdapter);
                holder.unitPressureMax.setOnItemSelectedListener(new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        if (holder.unitPressureMin.getSelectedItemPosition() != position)
                        {
                            holder.unitPressureMin.setSelection(position);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {

                    }
                });

                // Changing the flow unit only updates the hint. Unlike the pressure fields, the
                // flow text is not converted, so the number stays as typed and is read in the
                // newly selected unit when saving.
                holder.unitFlow = (Spinner) rowView.findViewById(R.id.flow_pressure_unit);
                holder.unitFlow.setOnItemSelectedListener(new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Positions follow R.array.arr_flow_units. The save handler and onExpand
                        // match them against ConversionFlowFactor val values.
                        switch (position)
                        {
                            case 0:
                                holder.flow.setHint(getSmallString(R.string.hint_flow_m3h));
                                break;
                            case 1:
                                holder.flow.setHint(getSmallString(R.string.hint_flow_m3min));
                                break;
                            case 2:
                                holder.flow.setHint(getSmallString(R.string.hint_flow_m3sec));
                                break;
                            case 3:
                                holder.flow.setHint(getSmallString(R.string.hint_flow_ls));
                                break;
                            case 4:
                                holder.flow.setHint(getSmallString(R.string.hint_flow_cfm));
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {

                    }
                });
                ArrayAdapter<CharSequence> flowUnitAdapter = ArrayAdapter.createFromResource(getContext(), R.array.arr_flow_units,
                    android.R.layout.simple_spinner_item);
                flowUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.unitFlow.setAdapter(flowUnitAdapter);

                // The age spinner's position is used as the age itself: onExpand selects
                // details.getAge(), and save stores getSelectedItemPosition().
                holder.age = (Spinner) rowView.findViewById(R.id.age);
                ArrayAdapter<CharSequence> ageUnitAdapter = ArrayAdapter.createFromResource(getContext(), R.array.pump_age_array,
                    android.R.layout.simple_spinner_item);
                ageUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.age.setAdapter(ageUnitAdapter);

                holder.save = (Button) rowView.findViewById(R.id.save);
                // Storing the holder on the row lets a recycled row skip the setup above and reuse
                // these views and listeners.
                rowView.setTag(holder);

            }
            else
            {
                holder = (ViewHolder) rowView.getTag();
            }
            // details and position are captured by the listeners below, which is why those
            // listeners are replaced on every bind of a recycled row.
            final PumpDetails details = this.getItem(position);
            holder.hposition = position;
            // Replaces any expand listener left over from the pump this row view showed before.
            holder.accordian.setOnExpandListener(new OnExpandListener()
            {
                @Override
                public void onExpand(View handle, View content)
                {
                    handle.setSelected(true);
                    holder.typeImage.setSelected(true);
                    // Only one row edits at a time: expanding a row ends editing on the previously
                    // expanded pump. The bounds check covers the case where that row was deleted
                    // and the list got shorter. onDismiss shifts the stored index past a deleted
                    // row above it.
                    int lastExpanded = lastExpandedPosition;
                    if (lastExpanded <= getCount() - 1)
                    {
                        PumpDetails p = getItem(lastExpanded);
                        p.finishEditing();
                    }
                    // Marks this pump as the one being edited. getView reads that flag below to
                    // keep the row expanded across rebinds.
                    details.edit();
                    lastExpandedPosition = position;
                    int age = details.getAge();
                    holder.age.setSelection(age);

                    // Spinner positions here must match the order of the enum val values and of
                    // the string arrays. Setting them triggers the conversion listener, and then
                    // the lines below write the stored values over its output.
                    holder.currentConversionPressureFactor = details.getPressureUnit();
                    holder.unitPressureMax.setSelection(details.getPressureUnit().val);
                    holder.unitPressureMin.setSelection(details.getPressureUnit().val);
                    holder.unitFlow.setSelection(details.getFlowUnit().val);
                    holder.pressureMin.setText("" + details.getPressureMin());
                    holder.pressureMax.setText("" + details.getPressureMax());
                    holder.flow.setText("" + details.getFlow());
                    // Rebinds every row, so the pump that just stopped editing gets its row
                    // collapsed by the state check in getView.
                    notifyDataSetChanged();
                }

                @Override
                public void onCollapse(View handle, View content)
                {
                    // Only the save handler writes field values to the pump. Collapsing just ends
                    // editing and refreshes the rows, so any unsaved text is not stored.
                    handle.setSelected(false);
                    holder.typeImage.setSelected(false);
                    details.finishEditing();
                    notifyDataSetChanged();
                }
            });

            // The pump's editing flag decides expansion, not the view's own state, because a
            // recycled row may have been expanded while it showed another pump.
            State state = holder.accordian.getState();
            boolean isEditing = details.isEditing();

            // INVISIBLE rather than GONE keeps the summary's space in the layout while the editor
            // is open.
            holder.readOnlyView.setVisibility(isEditing ? View.INVISIBLE : View.VISIBLE);
            if (!isEditing && state != State.COLLAPSED)
            {
                holder.accordian.collapse();
            }
            else if (isEditing && state != State.EXPANDED)
            {
                holder.accordian.expand();
            }
            holder.flowLabel.setSelected(true);

            holder.pressureMaxLabel.setSelected(true);
            holder.pressureMinLabel.setSelected(true);
            holder.ageLabel.setSelected(true);

            // Rows are numbered from 1 for display.
            holder.indexView.setText("" + (position + 1));

            // Rounds to three decimals: 12.34567 becomes 12345.67 after the multiply, rounds to
            // 12346, and divides back to 12.346. The number is wrapped in HTML and rendered
            // through Html.fromHtml.
            String htmlText = "<html><body><font size=3>" + Math.round(details.getFlow() * 1000.00) / 1000d + "</font></body></html>";
            holder.flowLabel.setText(Html.fromHtml(htmlText));
            htmlText = "<html><body><font size=3>" + Math.round(details.getPressureMax() * 1000.00) / 1000d + "</font></body></html>";
            holder.pressureMaxLabel.setText(Html.fromHtml(htmlText));
            htmlText = "<html><body><font size=3>" + Math.round(details.getPressureMin() * 1000.00) / 1000d + "</font></body></html>";
            holder.pressureMinLabel.setText(Html.fromHtml(htmlText));

            // Units are shown through the enums' toString, the same text the range error messages
            // use.
            holder.pressureMaxUnit.setText("" + details.getPressureUnit());
            holder.pressureMinUnit.setText("" + details.getPressureUnit());
            holder.flowUnit.setText("" + details.getFlowUnit());
            int age = details.getAge();
            // Ages 0 to 3 show as numbers and any larger age shows as "> 3"; for example, age 5
            // displays "> 3".
            holder.ageLabel.setText("" + (age <= 3 ? age : "> 3"));
            holder.delete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Uses the position this row was last bound with. Each removal notifies the
                    // list, so rows that shift are rebound and get their new positions before the
                    // next tap.
                    performDelete(position);
                }
            });
            holder.save.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Age is stored before the checks below, so it is kept even when the save is
                    // then cancelled. An empty or half-typed ("-", ".", "-.") field stops the save
                    // silently with no error dialog.
                    int age = holder.age.getSelectedItemPosition();
                    // These flags decide what gets written below: a pressure change goes to every
                    // pump, a flow change only to this one.
                    boolean isPressureChanged = false, isFlowChanged = false;
                    details.setAge(age);
                    Editable pMin = holder.pressureMin.getText();
                    if (pMin.toString().matches("-?\\.?"))
                    {
                        return;
                    }
                    double newPressureMin = Double.parseDouble(pMin.toString());
                    // Compares the typed number with the stored one without regard to unit. A unit
                    // change on its own is caught by the unit checks further down.
                    if (newPressureMin != details.getPressureMin())
                    {
                        isPressureChanged = true;
                    }
                    Editable pMax = holder.pressureMax.getText();
                    if (pMax.toString().matches("-?\\.?"))
                    {
                        return;
                    }

                    double newPressureMax = Double.parseDouble(pMax.toString());
                    if (newPressureMax != details.getPressureMax())
                    {
                        isPressureChanged = true;
                    }

                    Editable f = holder.flow.getText();
                    if (f.toString().matches("-?\\.?"))
                    {
                        return;
                    }
                    double newFlow = Double.parseDouble(f.toString());
                    if (newFlow != details.getFlow())
                    {
                        isFlowChanged = true;
                    }

                    // The spinner position is compared directly with the enum's val, so the
                    // spinner order and the val numbering must agree.
                    int selectedIndex = holder.unitFlow.getSelectedItemPosition();
                    if (details.getFlowUnit().val != selectedIndex)
                    {
                        isFlowChanged = true;
                    }
                    selectedIndex = holder.unitPressureMin.getSelectedItemPosition();
                    if (details.getPressureUnit().val != selectedIndex)
                    {
                        isPressureChanged = true;
                    }

                    // Both pressures are converted with the max spinner's unit; the two pressure
                    // spinners are kept on the same position by their listeners. The limit checks
                    // below compare against these results.
                    double lPressureMax = DataModel.getPressureInMBar(ConversionPressureFactor.getConversionPressureFactor(holder.unitPressureMax
                        .getSelectedItemPosition()), Double.parseDouble(holder.pressureMax.getText().toString()));
                    double lPressureMin = DataModel.getPressureInMBar(ConversionPressureFactor.getConversionPressureFactor(holder.unitPressureMax
                        .getSelectedItemPosition()), Double.parseDouble(holder.pressureMin.getText().toString()));
                    // Flow is converted through getFlowInM3H from the unit selected in its
                    // spinner, and the flow range check uses this result.
                    double lFlow = DataModel.getFlowInM3H(ConversionFlowFactor.getConversionFlowFactor(holder.unitFlow.getSelectedItemPosition()),
                        Double.parseDouble(holder.flow.getText().toString()));
                    // Perform validations

                    if (details.getPumpType() == PumpType.TYPE_DRY_VANE && (lPressureMax + lPressureMin) / 2.00 < 150)
                    {

                        // Refuses a dry vane pump whose average of max and min is below 150; for
                        // example, min 100 and max 180 average 140 and are refused. The limit
                        // shown is converted into the pump's stored unit, which can differ from
                        // the spinner's unit before saving.
                        String msg = getString(R.string.invalid_avg_input_pressure);
                        msg = String.format(msg, DataModel.convertMBar_aTo(150d, details.getPressureUnit()), details.getPressureUnit().toString());
                        showError(msg);
                        return;
                    }

                    // Checked before the ordering test so equal values get their own message. Max
                    // 300 with min 300 stops here; max 200 with min 300 stops at the next check.
                    if (lPressureMax == lPressureMin)
                    {
                        showError(R.string.err_input_pressures_are_same);
                        return;
                    }
                    if (lPressureMax < lPressureMin)
                    {

                        showError(R.string.invalid_input_pressure_reversed);
                        return;
                    }
                    // Min must lie from 0 to 800 inclusive and max from 1 to 1000 inclusive, and
                    // the gap between them may be at most 200. For example, min 100 with max 350
                    // passes both range checks but fails the gap check, since 250 > 200.
                    if (lPressureMin < 0.0 || lPressureMin > 800.0)
                    {
                        String msg = getString(R.string.invalid_input_min_pressure);

                        msg = String.format(msg, DataModel.convertMBar_aTo(0.0, details.getPressureUnit()), details
                            .getPressureUnit().toString(), DataModel.convertMBar_aTo(800.0, details.getPressureUnit()), details
                            .getPressureUnit().toString());
                        showError(msg);
                        return;
                    }
                    if (lPressureMax > 1000.0 || lPressureMax < 1.0)
                    {
                        String msg = getString(R.string.invalid_input_max_pressure);
                        msg = String.format(msg, DataModel.convertMBar_aTo(1000.0, details.getPressureUnit()), details
                            .getPressureUnit(), DataModel.convertMBar_aTo(1.0, details.getPressureUnit()), details
                            .getPressureUnit());
                        showError(msg);

                        return;
                    }
                    if ((lPressureMax - lPressureMin) > 200.0)
                    {
                        String msg = getString(R.string.invalid_input_pressure_diff);
                        msg = String.format(msg, DataModel.convertMBar_aTo(200.0, details.getPressureUnit()), details
                            .getPressureUnit().toString());

                        showError(msg);

                        return;
                    }
                    // Flow must lie from 1 to 4800 inclusive. Because the test is a negated range,
                    // a NaN value, which Double.parseDouble accepts as "NaN", also fails.
                    if (!(lFlow >= 1.0 && lFlow <= 4800.0))
                    {

                        String msg = getString(R.string.invalid_input_flow);
                        msg = String.format(msg, DataModel.convertM3_hTo(1.0, details.getFlowUnit()), details.getFlowUnit()
                            .toString(), DataModel.convertM3_hTo(4800.0, details.getFlowUnit()), details.getFlowUnit().toString());
                        showError(msg);

                        return;
                    }


                    // A pressure change is written to every pump in the list, not only this row's.
                    // It is stored as the raw field numbers in the spinner's unit, and the model's
                    // pressure factor is set to match.
                    if (isPressureChanged)
                    {
                        for (int i = 0; i < getCount(); i++)
                        {
                            PumpDetails pd = getItem(i);

                            pd.setPressureMax(Double.parseDouble(holder.pressureMax.getText().toString()));
                            pd.setPressureMin(Double.parseDouble(holder.pressureMin.getText().toString()));
                            pd.setPressureUnit(ConversionPressureFactor.getConversionPressureFactor(holder.unitPressureMax.getSelectedItemPosition()));
                        }
                        // details is one of the pumps updated in the loop, so its unit here is the
                        // one just selected.
                        mReviewInterface.getModel().setConversionPressureFactor(details.getPressureUnit());
                    }
                    // Flow and its unit are stored only on this row's pump, together with the
                    // model's flow factor.
                    if (isFlowChanged)
                    {
                        details.setFlow(Double.parseDouble(holder.flow.getText().toString()));
                        details.setFlowUnit(ConversionFlowFactor.getConversionFlowFactor(holder.unitFlow.getSelectedItemPosition()));
                        mReviewInterface.getModel().setConversionFlowFactor(details.getFlowUnit());
                    }
                    // Runs on every save that passes the checks, even when nothing changed, so
                    // earlier results are always dropped.
                    mReviewInterface.getModel().resetCalculations();
                    notifyDataSetChanged();
                    holder.accordian.collapseWithAnimation();
                }
            });

            return rowView;
        }

        /**
         * Views of one row plus the unit its pressure fields currently hold. One holder lives with
         * each recycled row view, so its state belongs to the view, not to a pump.
         */
        class ViewHolder
        {
            ExpandableLinearLayout accordian;
            EditText pressureMin;
            EditText pressureMax;
            EditText flow;

            /**
             * The unit the pressure fields hold; onExpand sets it to the pump's unit.
             */
            ConversionPressureFactor currentConversionPressureFactor = ConversionPressureFactor.BAR_a;

            TextView indexView;
            TextView flowLabel;
            TextView pressureMinLabel;
            TextView pressureMaxLabel;

            TextView pressureMinUnit;
            TextView pressureMaxUnit;
            TextView flowUnit;

            ImageView typeImage;
            TextView ageLabel;

            ImageButton delete;
            Spinner unitPressureMin;
            Spinner unitPressureMax;

            Spinner unitFlow;
            Spinner age;

            View expandableViewHandle;

            int hposition;
            View readOnlyView;
            Button save;
        }
    }

    /**
     * Wraps a string resource in two small tags so the text renders smaller; every field hint goes
     * through it.
     */
    private Spanned getSmallString(int id)
    {
        return Html.fromHtml("<small><small>" + getString(id) + "</small></small>");
    }

    /**
     * Implemented by the host activity. getModel comes from SysEvalModelProvider and supplies the
     * pump list and calculation model used throughout this fragment.
     */
    public interface SysEvalReviewInterface extends SysEvalModelProvider
    {
        public void delete(int position);

        /**
         * Takes a tab index, such as the SysEval.SYSEVAL_TAB.ASSESS.val passed from the empty-view
         * tap.
         */
        public void moveTo(int tab);
    }
}
