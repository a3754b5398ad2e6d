/*
 * Stand-in for the Play services maps library, whose map renderer needs the Play services app:
 * each marker is shown as a plain clickable row. A click runs the OnMarkerClickListener and,
 * unless it consumed the click, shows the InfoWindowAdapter's view above the rows. The camera
 * target is kept, nothing is drawn for it.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMarkerClickListener mOnMarkerClickListener;
    private LatLng mCameraTarget;
    private LinearLayout mRows;
    private FrameLayout mInfoWindow;

    GoogleMap() {
    }

    /** Shows the markers in the given rows, the first of which holds the info window. */
    void attach(LinearLayout rows) {
        mRows = rows;
        mInfoWindow = new FrameLayout(rows.getContext());
        rows.addView(mInfoWindow);
        for (Marker marker : mMarkers) {
            addRow(marker);
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        if (mRows != null) {
            addRow(marker);
        }
        return marker;
    }

    /** Removes every marker and its row, and the info window shown. */
    public void clear() {
        mMarkers.clear();
        if (mRows != null) {
            mRows.removeViews(1, mRows.getChildCount() - 1);
            mInfoWindow.removeAllViews();
        }
    }

    public void animateCamera(CameraUpdate update) {
        mCameraTarget = update.target;
    }

    private void addRow(final Marker marker) {
        TextView row = new TextView(mRows.getContext());
        row.setText(marker.getTitle());
        row.setPadding(8, 16, 8, 16);
        if (marker.getIcon() != null) {
            row.setCompoundDrawablesWithIntrinsicBounds(marker.getIcon().getResourceId(), 0, 0, 0);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click the listener does not consume only shows the info window here; the
                // library also moves the camera to the marker.
                if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker);
                }
            }
        });
        mRows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void showInfoWindow(Marker marker) {
        View content = null;
        if (mInfoWindowAdapter != null) {
            content = mInfoWindowAdapter.getInfoWindow(marker);
            if (content == null) {
                content = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        // Without an adapter view only the title is shown, whereas the library's default window
        // also shows the snippet.
        if (content == null) {
            TextView title = new TextView(mInfoWindow.getContext());
            title.setText(marker.getTitle());
            content = title;
        }
        mInfoWindow.removeAllViews();
        mInfoWindow.addView(content);
    }
}
