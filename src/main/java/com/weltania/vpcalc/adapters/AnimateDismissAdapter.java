/*
 * Passes every ListAdapter call unchanged to the wrapped adapter and adds animateDismiss, which
 * collapses a visible row with a ValueAnimator and then tells the OnDismissCallback which position
 * went away. Removing the item from the data is the callback's job, since this class holds no data
 * of its own. setListView must be called before animateDismiss, because the row is looked up
 * through the list view.
 */
package com.weltania.vpcalc.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Wraps a list adapter so that a row can be dismissed: its height shrinks to nothing, then the
 * callback removes it.
 */
public class AnimateDismissAdapter implements ListAdapter {

    /**
     * Collapse time in milliseconds.
     */
    private static final long DISMISS_DURATION = 300;

    private final ListAdapter mAdapter;
    private final OnDismissCallback mCallback;
    /**
     * Stays null until setListView is called, and animateDismiss needs it to be set.
     */
    private ListView mListView;

    public AnimateDismissAdapter(ListAdapter adapter, OnDismissCallback callback) {
        mAdapter = adapter;
        mCallback = callback;
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    /**
     * Collapses the row at the position, then hands it to the callback. A row scrolled out of
     * sight is handed on at once.
     */
    public void animateDismiss(final int position) {
        // getChildAt counts only on-screen children, so the adapter position is shifted by the
        // first visible position. For example, with first visible position 10, position 12 is
        // child 2. An off-screen position gives null.
        final View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        if (row == null) {
            mCallback.onDismiss(mListView, new Integer[] { position });
            return;
        }
        final ViewGroup.LayoutParams lp = row.getLayoutParams();
        final int originalHeight = lp.height;
        // The height runs from the row's current pixel height down to 1 rather than 0; for a 120
        // px row, lp.height goes from 120 to 1 over 300 ms.
        ValueAnimator animator = ValueAnimator.ofInt(row.getHeight(), 1).setDuration(DISMISS_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated value into the shared layout params and sets them
                // again, so the list lays the row out anew.
                lp.height = (Integer) animation.getAnimatedValue();
                row.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // the row view is recycled for other items, so it gets its height back
                lp.height = originalHeight;
                row.setLayoutParams(lp);
                // The callback receives the position wrapped in a one-element array, only after
                // the row's height has been restored.
                mCallback.onDismiss(mListView, new Integer[] { position });
            }
        });
        animator.start();
    }

    /**
     * This and every method below forward straight to the wrapped adapter, so data-set observers
     * attach to it and its change notifications reach the list directly.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mAdapter.getView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }
}
