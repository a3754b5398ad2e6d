/*
 * Shows sales or service contacts, read from a JSON asset chosen by the role argument, either as
 * pins on a map or as a filterable list with sticky headers. onActivityCreated picks the asset,
 * adds the map child fragment and reads the contacts, or restores them from saved state. onResume
 * then starts MapPinsPointerTask, which geocodes addresses in the background and adds one marker
 * per resolved address. When there is no connection, GPS is off or the locale's country is CN, it
 * calls showList instead. mContacts, markerContacts and the adapter are shared by the task, the
 * click handlers and the list code.
 */
package com.weltania.vpcalc.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import com.weltania.utils.AppUtils;
import com.weltania.vpcalc.ACContactsActivity;
import com.weltania.vpcalc.R;
import com.weltania.vpcalc.beans.ContactBean;
import com.weltania.vpcalc.widgets.adapters.ContactListAdapter;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Covers the inflations with a null parent in onCreateView and getInfoContents.
 */
@SuppressLint({"SetJavaScriptEnabled", "InflateParams"})
public class FragmentContact extends Fragment implements TextWatcher, View.OnClickListener {

    // Passed under KEY_ROLE as a Serializable; selects which JSON asset is read and whether the
    // list screen is titled Services or Sales.
    public enum FragmentRole {
        SALES_CONTACT_FRAGMENT,
        SERVICE_CONTACT_FRAGMENT
    }

    // KEY_ROLE and KEY_TITLE are read from the fragment arguments; KEY_CONTACTS names both the
    // saved-state entry and the Intent extra handed to ACContactsActivity.
    public static final String KEY_ROLE = "role";
    public static final String KEY_TITLE = "title";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_CONTACTS = "contacts";

    private TextView title;
    private EditText mSearchView;
    private View mSearchClearButton;
    private View mShowContactListButton;

    private FragmentRole mFragmentRole;

    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    // Set back to null when the task finishes or is cancelled, so onResume builds a fresh one,
    // since an AsyncTask can execute only once.
    private MapPinsPointerTask mMapPinsPointerTask;

    // Contacts grouped under the country code that keys them in the JSON. The HashMap type lets it
    // go into a Bundle or Intent as a Serializable. It stays null until readContactJson runs or
    // saved state restores it.
    private HashMap<String, List<ContactBean>> mContacts;

    private ContactListAdapter mContactListAdapter;
    private Filter mContactListFilter;
    // Asset path set in onActivityCreated; readContactJson needs it set first.
    private String contactJsonFile;

    private View mMapLoader;

    // Maps each added marker back to its contact so the marker click listener can fill in the
    // detail rows; cleared at the start of each pin run.
    private Map<Marker, ContactBean> markerContacts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_contacts, null);
        title = (TextView) v.findViewById(R.id.title);
        mSearchView = (EditText) v.findViewById(R.id.search_view);
        // Each text change reaches the adapter's filter through onTextChanged.
        mSearchView.addTextChangedListener(this);
        mSearchClearButton = v.findViewById(R.id.search_clear_btn);
        mSearchClearButton.setOnClickListener(this);
        mShowContactListButton = v.findViewById(R.id.btn_show_contact_list);
        mShowContactListButton.setOnClickListener(this);
        mMapLoader = v.findViewById(R.id.map_loader);
        return v;
    }

    // Reads contactJsonFile from the assets into mContacts, replacing what it held. It then copies
    // each map key onto the contacts under it as their country, since the JSON keeps the country
    // only as the key, e.g. {"DE": [a, b]} gives a and b the country DE. A read or parse failure
    // is rethrown unchecked, and a failure on close is ignored. It is called on the UI thread from
    // onActivityCreated and in the background from both tasks.
    private void readContactJson() {

        InputStream is = null;
        try {
            is = getActivity().getAssets().open(contactJsonFile);
            ObjectMapper mapper = new ObjectMapper();
            // Jackson's default Map type is LinkedHashMap, a subclass of HashMap, so the cast
            // holds.
            mContacts = (HashMap<String, List<ContactBean>>) mapper.readValue(is, new TypeReference<Map<String, List<ContactBean>>>() {
            });

            for (Map.Entry<String, List<ContactBean>> entry : mContacts.entrySet()) {
                String countryCode = entry.getKey();
                for (ContactBean c : entry.getValue()) {
                    c.setCountry(countryCode);
                }
            }

        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException exp) {
                    // nothing to do
                }
            }
        }
    }

    // Runs once the view exists, so the views bound in onCreateView and getView can be used. It
    // builds the adapter and its filter and resolves the title and asset from the arguments. It
    // fills both WebViews, then either creates the map fragment and reads the JSON on a first
    // start, or reuses the map fragment and refills the adapter from saved contacts.
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContactListAdapter = new ContactListAdapter(getActivity());
        mContactListFilter = mContactListAdapter.getFilter();

        Bundle arguments = getArguments();

        if (arguments != null && arguments.containsKey(KEY_TITLE)) {
            title.setText(arguments.getString(KEY_TITLE));
        }

        // With no role argument the sales file is used and mFragmentRole stays null, so the
        // list-button title is "Sales".
        if (arguments != null && arguments.containsKey(KEY_ROLE)) {
            mFragmentRole = (FragmentRole) arguments.getSerializable(KEY_ROLE);

            switch (mFragmentRole) {
                case SALES_CONTACT_FRAGMENT:
                    contactJsonFile = "contact/sales_contacts.json";
                    break;
                case SERVICE_CONTACT_FRAGMENT:
                    contactJsonFile = "contact/services_contacts.json";
                    break;
            }
        } else {
            contactJsonFile = "contact/sales_contacts.json";
        }

		markerContacts = new HashMap<Marker, ContactBean>();

        final View rootView = getView();
        WebView webView = (WebView) rootView.findViewById(R.id.sale_contact_summary_header);
        // Each string resource is wrapped in a minimal HTML page, so links show blue and the text
        // is justified with no page margin.
        String text = "<html><body link=\"blue\" style=\"margin: 0; padding: 0\"><p align=\"justify\">"
                + getString(R.string.sales_contact_summary_header)
                + "</p> </body></html>";
        webView.loadData(text, "text/html", "utf-8");

        WebView footerWebView = (WebView) rootView.findViewById(R.id.sale_contact_summary_footer);
        text = "<html><body link=\"blue\" style=\"margin: 0; padding: 0\"><p align=\"justify\">"
                + getString(R.string.sales_contact_summary_footer)
                + "</p></body></html>";
        footerWebView.loadData(text, "text/html", "utf-8");

        mContactListAdapter.clear();

        // The map child fragment is tagged "map" so that a re-created fragment finds it again by
        // that tag instead of adding a second one.
        if (savedInstanceState == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.map_place_holder, mapFragment, "map");
            transaction.commit();
            readContactJson();

        } else {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("map");

            // Saved state has contacts only if mContacts was non-null when onSaveInstanceState
            // ran; otherwise mContacts stays null and the pin task or showList reads the asset
            // again.
            if (savedInstanceState.containsKey(KEY_CONTACTS)) {
                mContacts = (HashMap<String, List<ContactBean>>) savedInstanceState.getSerializable(KEY_CONTACTS);
                for (Map.Entry<String, List<ContactBean>> entry : mContacts.entrySet()) {
                    for (ContactBean contact : entry.getValue()) {
                        mContactListAdapter.add(contact);
                    }
                }
            }
        }
    }

	// Fetches the map from the child fragment each time, then starts a pin task unless one is
	// already running.
	@Override
	public void onResume() {
		super.onResume();
		googleMap = mapFragment.getMap();

		if (mMapPinsPointerTask == null) {
			mMapPinsPointerTask = new MapPinsPointerTask();
		}

		// Without a connection, with GPS off, or when the locale's country is CN, the list is
		// shown in place of the map.
		if (mMapPinsPointerTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (AppUtils.isConnectionAvailable(getActivity())
                    && AppUtils.isGPSEnabled(getActivity())
                    && !getActivity().getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("CN")) {
                mMapPinsPointerTask.execute();
            } else {
                showList();
            }
        }
	}

	// Saves the whole contact map so a re-created fragment can refill the list without reading the
	// asset.
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mContacts != null) {
			outState.putSerializable(KEY_CONTACTS, mContacts);
		}
	}

    /**
     * Zoom map to the specified location
     */
    public void zoomTo(Location location) {
        // Does nothing until onResume has fetched the map; zoom level 1.0 shows about the whole
        // world.
        if (location != null && googleMap != null)
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                    location.getLongitude()), 1.0f));
    }

    @Override
    public void onStop() {
        super.onStop();
        // make sure to stop the task when the activity stop
        if (mMapPinsPointerTask != null && mMapPinsPointerTask.getStatus() == AsyncTask.Status.RUNNING) {
            // The field is cleared so onResume creates a new task, since a cancelled AsyncTask
            // cannot be run again.
            mMapPinsPointerTask.cancel(true);
            mMapPinsPointerTask = null;
        }
    }

    // Filters the list the same way typing in the search box does, for callers outside this
    // fragment.
    public void performFiltering(String newText) {
        mContactListFilter.filter(newText);
    }

    // Pairs a prepared marker with its contact so that both pass to the UI thread in a single
    // publishProgress call.
    private class ObjectHolder {
        MarkerOptions marker;
        ContactBean contact;
    }

    // Geocodes contact addresses off the UI thread and adds the pins on it. doInBackground
    // publishes one ObjectHolder per resolved address, and onProgressUpdate adds that marker and
    // records it in markerContacts.
    private class MapPinsPointerTask extends
            AsyncTask<Void, ObjectHolder, Void> {

        @Override
        protected void onProgressUpdate(ObjectHolder... values) {
            super.onProgressUpdate(values);
            // An address that fails to geocode publishes no values, and this check skips it.
            if (values.length != 0) {
                // Both are set again with every pin, so they are in place as soon as the first
                // marker appears.
                googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(getActivity()));
                googleMap.setOnMarkerClickListener(new OnMarkerClickListenerImpl());
                markerContacts.put(googleMap.addMarker(values[0].marker), values[0].contact);
                // The loader is hidden when the first pin arrives.
                if (mMapLoader.getVisibility() == View.VISIBLE) {
                    mMapLoader.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Each run places every pin anew, so the pins of an earlier run are removed first
            if (googleMap != null) {
                googleMap.clear();
            }
            markerContacts.clear();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Lets onResume start a fresh task next time, since a finished AsyncTask cannot
            // execute again.
            mMapPinsPointerTask = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Re-checks connectivity in the background; a fragment no longer added has no
            // activity to read or geocode with, so the task ends.
            if (!isAdded() || !AppUtils.isConnectionAvailable(getActivity()) || !AppUtils.isGPSEnabled(getActivity())) {
                return null;
            }
            // Reads the asset again, replacing mContacts, so every run geocodes the full contact
            // list.
            readContactJson();

            for (Map.Entry<String, List<ContactBean>> entry : mContacts.entrySet()) {
                for (ContactBean c : entry.getValue()) {
                    // A cancelled task, or one whose fragment left, geocodes no further
                    if (isCancelled() || !isAdded()) {
                        return null;
                    }
                    // Line breaks in a stored address become spaces, so the geocoder gets one line
                    // and the info window shows the same string.
                    String addr = c.getAddress().replace('\n', ' ');

                    LatLng latLng = AppUtils.getLatLngFromAddress(getActivity(), addr);

                    // A contact without a position still publishes, with no values, and gets no
                    // pin.
                    if (latLng == null) {
                        publishProgress();
                        continue;
                    }

                    MarkerOptions marker = new MarkerOptions();
                    String legalEntity = c.getLegalEntity();
                    marker.position(latLng).title(addr);
                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));
                    // The title carries both fields joined by "##", replacing the title set above.
                    // getInfoContents splits on it, so "Acme##Main St 1" shows Acme as the legal
                    // entity and Main St 1 as the address.
                    marker.title(legalEntity + "##" + addr);
					ObjectHolder h = new ObjectHolder();
					h.marker = marker;
					h.contact = c;
                    publishProgress(h);
                }
            }
            return null;
        }

		/**
		 * Fills the detail panel from the clicked marker's contact. Every row is hidden first and
		 * then each row with a non-empty field is shown, so fields of a contact clicked earlier do
		 * not linger. It also shows the add-to-people button for this contact.
		 */
		private class OnMarkerClickListenerImpl implements GoogleMap.OnMarkerClickListener {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				final ContactBean c = markerContacts.get(marker);
				View v = getView();
				View emailRow = v.findViewById(R.id.email_row);
				emailRow.setVisibility(View.GONE);
				View phone1Row = v.findViewById(R.id.phone1_row);
				phone1Row.setVisibility(View.GONE);
				View phone2Row = v.findViewById(R.id.phone2_row);
				phone2Row.setVisibility(View.GONE);

				if (c.getEmailAddress() != null
						&& !c.getEmailAddress().isEmpty()) {
					emailRow.setVisibility(View.VISIBLE);
					TextView tv = (TextView) emailRow.findViewById(R.id.email);
					tv.setText(c.getEmailAddress());
				}

				if (c.getPhone() != null && !c.getPhone().isEmpty()) {
					phone1Row.setVisibility(View.VISIBLE);
					TextView tv = (TextView) phone1Row.findViewById(R.id.phone1);
					tv.setText(c.getPhone());
				}

                if (c.getMobile() != null && !c.getMobile().isEmpty()) {
                    phone2Row.setVisibility(View.VISIBLE);
                    TextView tv = (TextView) v.findViewById(R.id.phone2);
                    tv.setText(c.getMobile());
                }

				View btn = v.findViewById(R.id.btn_add_to_people);
				btn.setVisibility(View.VISIBLE);
				// Each marker click sets a new listener, so the button adds the most recently
				// clicked contact.
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (c != null) {
							// ACTION_INSERT_OR_EDIT with the contact item type lets the user pick
							// an existing contact or create a new one; only non-blank fields are
							// added as extras.
							Intent intentInsertEdit = new Intent(Intent.ACTION_INSERT_OR_EDIT);
							intentInsertEdit
									.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
							String email = c.getEmailAddress();
							if (email != null && email.trim().length() > 0) {
								intentInsertEdit.putExtra(
										ContactsContract.Intents.Insert.EMAIL,
										email);
							}
							String phone = c.getPhone();
							if (phone != null && phone.trim().length() > 0) {
								intentInsertEdit
										.putExtra(
												ContactsContract.Intents.Insert.PHONE,
												phone);
								// The office phone goes in as the work number and the mobile as
								// the secondary number, typed as mobile.
								intentInsertEdit
										.putExtra(
												ContactsContract.Intents.Insert.PHONE_TYPE,
                                                ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
							}

                            String mobile = c.getMobile();
                            if (mobile != null && mobile.trim().length() > 0) {
                                intentInsertEdit
                                        .putExtra(
                                                ContactsContract.Intents.Insert.SECONDARY_PHONE,
                                                mobile);
                                intentInsertEdit
                                        .putExtra(
                                                ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
                                                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                            }

                            String vacuumSpecialist = c.getVacuumSpecialist();
                            if (vacuumSpecialist != null && vacuumSpecialist.trim().length() > 0) {
								intentInsertEdit
										.putExtra(
												ContactsContract.Intents.Insert.NAME,
                                                vacuumSpecialist);
							}
                            String legalEntity = c.getLegalEntity();
                            if (legalEntity != null && legalEntity.trim().length() > 0) {
								intentInsertEdit
										.putExtra(
												ContactsContract.Intents.Insert.COMPANY,
                                                legalEntity);
							}

							String address = c.getAddress();
							if (address != null && address.trim().length() > 0) {
								intentInsertEdit
										.putExtra(
												ContactsContract.Intents.Insert.POSTAL,
												address);
								intentInsertEdit
										.putExtra(
												ContactsContract.Intents.Insert.POSTAL_TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
							}

							// Adds the special extra for notifying when done
							intentInsertEdit.putExtra(
									"finishActivityOnSaveCompleted", true);
							startActivity(intentInsertEdit);
						}
					}
				});
				// Returning false keeps the map's default handling, so the camera still moves to
				// the marker and its info window opens.
				return false;
			}
		}
    }

    // getInfoWindow returns null, so the map keeps its default window frame and getInfoContents
    // supplies only the inner view.
    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private Context mContext;

        public CustomInfoWindowAdapter(Context context) {
            mContext = context;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.marker_info_window, null);
            // Expects the legal entity before "##" and the address after it, as doInBackground
            // builds the title.
            String[] arr = marker.getTitle().split("##");

            TextView addrView = (TextView) v.findViewById(R.id.addr);
            addrView.setText(arr[1]);
            TextView legalEntityView = (TextView) v.findViewById(R.id.legal_entity);
            legalEntityView.setText(arr[0]);

            return v;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    // Filters on every keystroke; Filter.filter runs its work asynchronously and the adapter
    // publishes the matching contacts.
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mContactListFilter.filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    // Handles the two buttons registered in onCreateView. The list button opens ACContactsActivity
    // with every contact. Any other id, here only the clear button, empties the search box, and
    // that empty text then refilters through onTextChanged.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_show_contact_list:
                Intent i = new Intent(getActivity(), ACContactsActivity.class);
                i.putExtra(KEY_CONTACTS, mContacts);
                // A null role, when no role argument was given, is the sales file, so "Sales".
                i.putExtra(KEY_TITLE, mFragmentRole == FragmentRole.SERVICE_CONTACT_FRAGMENT ? "Services" : "Sales");
                getActivity().startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
                break;
            default:
                mSearchView.getText().clear();
                break;
        }
    }

    // Switches the screen from map to list, cancelling a running pin task first so it stops
    // geocoding. If no contacts are loaded, a one-off task reads the asset in the background and
    // publishes each contact into the cleared adapter. Otherwise the adapter is cleared and
    // refilled straight from mContacts on the UI thread.
    public void showList() {
        if (mMapPinsPointerTask != null && mMapPinsPointerTask.getStatus() == AsyncTask.Status.RUNNING) {
            mMapPinsPointerTask.cancel(true);
            mMapPinsPointerTask = null;
        }

        showListPanel();

        if (mContacts == null || mContacts.isEmpty()) {
            new AsyncTask <Void, ContactBean, Void> () {

                @Override
                protected void onPreExecute() {
                    mContactListAdapter.clear();
                }

                @Override
                protected void onProgressUpdate(ContactBean... values) {
                    mContactListAdapter.addAll(values);
                }

                @Override
                protected Void doInBackground(Void... params) {
                    readContactJson();
                    Collection <List <ContactBean>> collection = mContacts.values();
                    for (List <ContactBean> l: collection) {
                        for (ContactBean c: l) {
                            publishProgress(c);
                        }
                    }
                    return null;
                }
            }.execute();
        } else {
            mContactListAdapter.clear();
            Collection <List <ContactBean>> collection = mContacts.values();
            for (List <ContactBean> l: collection) {
                mContactListAdapter.addAll(l);
            }
        }
    }

    // Hides the left panel and the map, then attaches the adapter to the sticky-header list, with
    // R.id.empty as its empty view.
    private void showListPanel() {
        View panel = getView().findViewById(R.id.contact_left_panel);
        // The panel may be absent from the inflated layout, so a null result is skipped.
        if (null != panel) {
            panel.setVisibility(View.GONE);
        }

        View v = getView();
        v.findViewById(R.id.map_root).setVisibility(View.GONE);

        StickyListHeadersListView stickyHeaderList = (StickyListHeadersListView) v.findViewById(R.id.sticky_header_list);
        stickyHeaderList.setDrawingListUnderStickyHeader(true);
        stickyHeaderList.setAreHeadersSticky(true);
        v.findViewById(R.id.no_contact_place_holder).setVisibility(View.VISIBLE);
        stickyHeaderList.setAdapter(mContactListAdapter);
        stickyHeaderList.setEmptyView(v.findViewById(R.id.empty));
    }
}
