package com.weltania.vpcalc.adapters;

import android.widget.ListView;

/**
 * This interface is a callback to be invoked when items in a list are dismissed.
 */
public interface OnDismissCallback {
    /**
     * Called when an item from the {@link ListView} is dismissed.
     *
     * @param listView             The originating {@link ListView}.
     * @param reverseSortedPositions An array of positions to dismiss.
     */
    void onDismiss(final ListView listView, final Integer[] reverseSortedPositions);
}
