/*
 * Shows the contacts for one role, read from a JSON asset keyed by country code, both as pins on a
 * Google map and as a searchable list. onActivityCreated picks the asset from the role, parses it
 * into mContacts (country code to contacts), tags each contact with its country, adds a child map
 * fragment and fills the list adapter. On recreation it instead restores the map fragment, the
 * country and the contacts from saved state. onResume takes the map and, when a country is set,
 * updateCountryCode runs MarkerUpdaterTask, which geocodes every address off the main thread and
 * then places markers. It records each marker's contact in markerContacts so a marker tap can fill
 * the detail rows and offer to add that person to the device contacts. A null country or an empty
 * result hides the map and shows the sticky list with a placeholder instead.
 */
package com.weltania.vpcalc.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import com.weltania.vpcalc.ACContactsActivity;
import com.weltania.vpcalc.R;
import com.weltania.vpcalc.beans.ContactBean;
import com.weltania.vpcalc.widgets.adapters.ContactListAdapter;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Implements TextWatcher so typing in the search field filters the list, and OnClickListener for
 * both the show-list and search-clear buttons.
 */
@SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })
public class ContactFragment extends Fragment implements TextWatcher,
		OnClickListener {

	// Used both as the saved-state key for mContacts and as the extra that passes the whole map to
	// ACContactsActivity.
	public static final String KEY_CONTACTS = "contacts";
	public static final String KEY_COUNTRY = "country";

	// The argument under this key is a serialized FragmentRole; it selects which contacts asset is
	// read.
	public static final String KEY_ROLE = "role";
	public static final String KEY_TITLE = "title";

	public enum FragmentRole {
		SALES_CONTACT_FRAGMENT, SERVICE_CONTACT_FRAGMENT;
	}

	private SupportMapFragment mapFragment;

	private GoogleMap googleMap;

	private String contactJsonFile;

	private EditText mSearchView;
	private View mSearchClearButton;

	private View mShowContactListButton;

	private ContactListAdapter mContactListAdapter;

	private Filter mContactListFilter;

	private FragmentRole mFragmentRole;

	private TextView title;
	private String mCountryCode;

	// Filled in onPostExecute and read by the marker click listener; it is cleared whenever the
	// map's markers are cleared, so it only holds markers currently on the map.
	private Map<Marker, ContactBean> markerContacts;

	// Each country's list order matters, because the geocoded positions are later matched to
	// contacts by index.
	private HashMap<String, List<ContactBean>> mContacts;

	// At most one task is held here; it is set back to null when the task completes and in onStop,
	// so the next updateCountryCode builds a fresh one.
	private MarkerUpdaterTask mMarkerUpdaterTask;

	private static final String MAP_TAG = "map";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_contacts, null);

		title = (TextView) v.findViewById(R.id.title);

		mSearchView = (EditText) v.findViewById(R.id.search_view);
		mSearchView.addTextChangedListener(this);

		mSearchClearButton = v.findViewById(R.id.search_clear_btn);
		mSearchClearButton.setOnClickListener(this);

		mShowContactListButton = v.findViewById(R.id.btn_show_contact_list);
		mShowContactListButton.setOnClickListener(this);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContactListAdapter = new ContactListAdapter(getActivity());
		mContactListFilter = mContactListAdapter.getFilter();
		Bundle arguments = getArguments();
		// The title is optional; without it the layout's own text stays.
		if (arguments != null && arguments.containsKey(KEY_TITLE)) {
			title.setText(arguments.getString(KEY_TITLE));
		}

		if (arguments != null && arguments.containsKey(KEY_ROLE)){
			mFragmentRole = (FragmentRole) arguments.getSerializable(KEY_ROLE);
			switch (mFragmentRole) {
			case SALES_CONTACT_FRAGMENT:
				contactJsonFile = "contact/sales_contacts.json";
				break;
			case SERVICE_CONTACT_FRAGMENT:
				contactJsonFile = "contact/services_contacts.json";
				break;
			default:
				break;
			}
		} else {
			// With no role argument the sales asset is used.
			contactJsonFile = "contact/sales_contacts.json";
		}

		markerContacts = new HashMap<Marker, ContactBean>();

		View rootView = getView();

		WebView headerWebView = (WebView) rootView
				.findViewById(R.id.sale_contact_summary_header);
		// The string resource is placed inside HTML, so markup and links in it are rendered, with
		// links shown in blue.
		String text = "<html><body link=\"blue\" style=\"margin: 0; padding: 0\"><p align=\"justify\">"
				+ getString(R.string.sales_contact_summary_header)
				+ "</p> </body></html>";
		headerWebView.loadData(text, "text/html", "utf-8");

		WebView footerWebView = (WebView) rootView
				.findViewById(R.id.sale_contact_summary_footer);
		text = "<html><body link=\"blue\" style=\"margin: 0; padding: 0\"><p align=\"justify\">"
				+ getString(R.string.sales_contact_summary_footer)
				+ "</p></body></html>";
		footerWebView.loadData(text, "text/html", "utf-8");

		InputStream is = null;
		try {
			// Only a fresh creation parses the asset and adds the map. On recreation the child
			// fragment manager has already restored the map fragment under MAP_TAG, so adding one
			// again would stack a second map.
			if (savedInstanceState == null) {

				is = getActivity().getAssets().open(contactJsonFile);

				// The contact file holds the whole JSON document on one line
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));
				// Only the first line is read, so the whole document must fit on that line.
				String line = reader.readLine();
				reader.close();

				ObjectMapper om = new ObjectMapper();
				mContacts = (HashMap<String, List<ContactBean>>) om.readValue(line,
						new TypeReference<Map<String, List<ContactBean>>>() {
						});

				// The country comes from the JSON key: every contact listed under key X gets
				// country X.
				for (Entry<String, List<ContactBean>> entry : mContacts
						.entrySet()) {
					String key = entry.getKey();
					List<ContactBean> value = entry.getValue();
					for (ContactBean contactBean : value) {
						contactBean.setCountry(key);
					}
				}

				mapFragment = SupportMapFragment.newInstance();
				FragmentTransaction transaction = getChildFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.map_place_holder, mapFragment, MAP_TAG);
				transaction.commit();
			} else {
				mapFragment = (SupportMapFragment) getChildFragmentManager()
						.findFragmentByTag(MAP_TAG);
				if (savedInstanceState.containsKey(KEY_COUNTRY)) {
					mCountryCode = savedInstanceState.getString(KEY_COUNTRY);
				}
				if (savedInstanceState.containsKey(KEY_CONTACTS)) {
					mContacts = (HashMap<String, List<ContactBean>>) savedInstanceState
							.getSerializable(KEY_CONTACTS);
				}
			}

			// Clearing first keeps the list free of duplicates if this method runs again on the
			// same adapter.
			mContactListAdapter.clear();

			// The list gets contacts in the map's iteration order; any grouping is left to the
			// adapter.
			for (Entry<String, List<ContactBean>> entry : mContacts.entrySet()) {
				List<ContactBean> value = entry.getValue();
				for (ContactBean contactBean : value) {
					mContactListAdapter.add(contactBean);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The map is fetched again on every resume; if it is null, onPostExecute skips placing
		// markers and the map loader stays visible.
		googleMap = mapFragment.getMap();
		refreshMarkers();
	}

	// Returns the first Geocoder match for the address, or null when the fragment is detached,
	// nothing matches or the lookup throws. The lookup blocks, which is why it is only called from
	// doInBackground.
	private LatLng getLatLngFromAddress(String strAddress) {
		LatLng result = null;
		if (isAdded()) {
			Geocoder geocoder = new Geocoder(getActivity());
			try {
				List<Address> addresses = geocoder.getFromLocationName(strAddress, 1);
				if (addresses != null && addresses.size() > 0) {
					double latitude = addresses.get(0).getLatitude();
					double longtitude = addresses.get(0).getLongitude();

					result = new LatLng(latitude, longtitude);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// Redraws the markers for the last chosen country; with none chosen, nothing happens.
	private void refreshMarkers() {
		if (mCountryCode != null) {
			updateCountryCode(mCountryCode);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCountryCode != null) {
			outState.putString(KEY_COUNTRY, mCountryCode);
		}
		if (mContacts != null) {
			outState.putSerializable(KEY_CONTACTS, mContacts);
		}
	}

	// A non-null code starts geocoding; a null code switches to list-only mode, hiding the map and
	// the left panel and showing the placeholder.
	public void updateCountryCode(String code) {
		mCountryCode = code;
		if (mCountryCode != null) {
			if (mMarkerUpdaterTask == null) {
				mMarkerUpdaterTask = new MarkerUpdaterTask();
			}
			Status status = mMarkerUpdaterTask.getStatus();
			// An AsyncTask runs only once, so a running or finished task is never executed again;
			// only a PENDING one is started. A later call gets a new task because the field is
			// reset to null after each run.
			if (status != Status.RUNNING && status != Status.FINISHED) {
				// doInBackground geocodes every country in mContacts; the chosen code only
				// decides, in onPostExecute, where the camera goes.
				mMarkerUpdaterTask.execute(new String[] { code });
			}
		} else {
			View panel = getView().findViewById(R.id.contact_left_panel);
			if (panel != null) {
				panel.setVisibility(View.GONE);
			}

			View v = getView();
			// Hide map
			v.findViewById(R.id.map_root).setVisibility(View.GONE);

			StickyListHeadersListView stickyList = (StickyListHeadersListView) v
					.findViewById(R.id.sticky_header_list);
			stickyList.setDrawingListUnderStickyHeader(true);
			stickyList.setAreHeadersSticky(true);

			View noContactPlaceholder = v
					.findViewById(R.id.no_contact_place_holder);
			noContactPlaceholder.setVisibility(View.VISIBLE);

			stickyList.setAdapter(mContactListAdapter);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling lets a lifecycle stop end the geocoding early. onPostExecute is not called
		// for a cancelled task, so the field is cleared here for the next resume to start anew.
		if (mMarkerUpdaterTask != null) {
			mMarkerUpdaterTask.cancel(true);
			mMarkerUpdaterTask = null;
		}
	}

	// Returning null from getInfoWindow keeps the map's default window frame, filled with the view
	// from getInfoContents.
	private class CustomInfoWindowAdapter implements InfoWindowAdapter {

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
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View v = inflater.inflate(R.layout.marker_info_window, null);
			String title = marker.getTitle();
			// Marker title is "legalEntity##address"
			String[] arr = title.split("##");
			TextView addressView = (TextView) v.findViewById(R.id.addr);
			addressView.setText(arr[1]);

			TextView legalEntityView = (TextView) v
					.findViewById(R.id.legal_entity);
			legalEntityView.setText(arr[0]);
			return v;
		}

	}

	// The result maps each country code to positions that line up by index with that country's
	// contact list.
	private class MarkerUpdaterTask extends
			AsyncTask<String, Void, Map<String, List<LatLng>>> {

		@Override
		protected Map<String, List<LatLng>> doInBackground(String... data) {

			// A LinkedHashMap keeps the countries in the order they came from mContacts.
			Map<String, List<LatLng>> map = new LinkedHashMap<String,  List<LatLng>>();
			for (Entry<String, List<ContactBean>> entry : mContacts.entrySet()) {

				String cCode = entry.getKey();

				List<LatLng> positions = new ArrayList<LatLng>();
				List<ContactBean> value = entry.getValue();
				for (ContactBean c : value) {
					// Line breaks in stored addresses become spaces so the geocoder gets a
					// single-line query.
					String addr = c.getAddress().replace('\n', ' ');
					LatLng laLng = getLatLngFromAddress(addr);
					// An address that fails to geocode keeps its place as null, so position i
					// stays paired with contact i.
					positions.add(laLng);
				}

				map.put(cCode, positions);
			}

			if (isAdded()) {
				// write to a json file
				ObjectMapper om = new ObjectMapper();
				try {
					om.writeValue(
							new FileWriter(new File("file:///android_asset/"
									+ contactJsonFile)),
							map);
				} catch (IOException e) {
				}
			}

			return map;
		}

		@Override
		protected void onPostExecute(Map<String, List<LatLng>> result) {
			super.onPostExecute(result);
			// The fragment may have been detached while geocoding, and getView would then return
			// null.
			if (isAdded()) {
				// An empty result means mContacts held no countries, which leads to the list-only
				// view.
				if (!result.isEmpty()) {
					if (googleMap != null) {
						// Each run places every marker anew
						googleMap.clear();
						markerContacts.clear();
						for (Entry<String, List<LatLng>> entry : result
								.entrySet()) {
							String key = entry.getKey();
							List<ContactBean> lc = mContacts
									.get(key);
							List<LatLng> lLatLng = entry.getValue();
							// Countries with no contact list or no positions are skipped.
							if (lc != null && !lLatLng.isEmpty()) {
								for (int i = 0; i < lLatLng.size(); i++) {
									// Position i is paired with contact i; an address that failed
									// to geocode gets no marker.
									if (lLatLng.get(i) == null) {
										continue;
									}
									MarkerOptions marker = new MarkerOptions();
									String addr = lc.get(i).getAddress();
									String legalEntity = lc.get(i)
											.getLegalEntity();
									marker.position(lLatLng.get(i)).title(
											addr);
									marker.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.ic_map_pin));
									marker.title(legalEntity + "##" + addr);
									googleMap
											.setInfoWindowAdapter(new CustomInfoWindowAdapter(
													getActivity()));
									googleMap
											.setOnMarkerClickListener(new OnMarkerClickListenerImpl());
									// Keying by the returned Marker lets the click listener find
									// which contact was tapped.
									markerContacts.put(googleMap.addMarker(marker),
											lc.get(i));
								}
							}
						}

						// The camera moves to the chosen country's first position at zoom level 1.
						// If that first address failed to geocode, the camera stays where it was.
						List<LatLng> lLatLng = (List<LatLng>) result
								.get(mCountryCode);

						if (lLatLng != null && !lLatLng.isEmpty() && lLatLng.get(0) != null) {
							googleMap
									.animateCamera(CameraUpdateFactory
											.newLatLngZoom(lLatLng.get(0), 1));
						}

						// The loader is hidden only once markers have been placed.
						getView().findViewById(R.id.map_loader).setVisibility(
								View.GONE);
					}
				} else {
					View panel = getView().findViewById(
							R.id.contact_left_panel);
					if (panel != null) {
						panel.setVisibility(View.GONE);
					}

					View v = getView();
					// Hide map
					v.findViewById(R.id.map_root).setVisibility(View.GONE);

					StickyListHeadersListView stickyList = (StickyListHeadersListView) v
							.findViewById(R.id.sticky_header_list);

					View noContactPlaceholder = v
							.findViewById(R.id.no_contact_place_holder);
					noContactPlaceholder.setVisibility(View.VISIBLE);

					stickyList.setDrawingListUnderStickyHeader(true);
					stickyList.setAreHeadersSticky(true);

					stickyList.setAdapter(mContactListAdapter);
				}
			}

			// Cleared on every outcome so the next updateCountryCode starts a new task.
			mMarkerUpdaterTask = null;
		}

		private class OnMarkerClickListenerImpl implements
				OnMarkerClickListener {

			@Override
			public boolean onMarkerClick(Marker marker) {
				final ContactBean c = ContactFragment.this.markerContacts
						.get(marker);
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
				// The button starts the system insert-or-edit contact screen, filled only with
				// this contact's non-blank fields.
				btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (c != null) {
							Intent intentInsertEdit = new Intent(
									Intent.ACTION_INSERT_OR_EDIT);

							intentInsertEdit
									.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

							String email = c.getEmailAddress();
							if (email != null && email.trim().length() > 0) {
								intentInsertEdit.putExtra(Intents.Insert.EMAIL,
										email);
							}

							String phone = c.getPhone();
							if (phone != null && phone.trim().length() > 0) {
								intentInsertEdit.putExtra(Intents.Insert.PHONE,
										phone);
								intentInsertEdit
										.putExtra(
												Intents.Insert.PHONE_TYPE,
												ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
							}

							String mobile = c.getMobile();
							if (mobile != null && mobile.trim().length() > 0) {
								intentInsertEdit.putExtra(
										Intents.Insert.SECONDARY_PHONE, mobile);
								intentInsertEdit
										.putExtra(
												Intents.Insert.SECONDARY_PHONE_TYPE,
												ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
							}

							String vacuumSpecialist = c.getVacuumSpecialist();
							if (vacuumSpecialist != null
									&& vacuumSpecialist.trim().length() > 0) {
								intentInsertEdit.putExtra(Intents.Insert.NAME,
										vacuumSpecialist);
							}

							String legalEntity = c.getLegalEntity();
							if (legalEntity != null
									&& legalEntity.trim().length() > 0) {
								intentInsertEdit.putExtra(Intents.Insert.COMPANY,
										legalEntity);
							}

							String address = c.getAddress();
							if (address != null && address.trim().length() > 0) {
								intentInsertEdit.putExtra(Intents.Insert.POSTAL,
										address);
								intentInsertEdit
										.putExtra(
												Intents.Insert.POSTAL_TYPE,
												ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
							}

							// This extra asks the contacts app to return here once the contact is
							// saved.
							intentInsertEdit.putExtra(
									"finishActivityOnSaveCompleted", true);
							
							startActivity(intentInsertEdit);
						}
					}
				});
				// Returning false keeps the map's default tap behaviour, showing the info window
				// and centring on the marker.
				return false;
			}

		}
	}

	// Lets other code apply the same filter that typing in the search field does.
	public void performFiltering(String text) {
		mContactListFilter.filter(text);
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		// Each edit filters the list again with the field's full current text.
		mContactListFilter.filter(text);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_show_contact_list:
			Intent i = new Intent(getActivity(), ACContactsActivity.class);
			i.putExtra(KEY_CONTACTS, mContacts);
			i.putExtra(KEY_TITLE,
					mFragmentRole == FragmentRole.SERVICE_CONTACT_FRAGMENT ? "Services"
							: "Sales");
			getActivity().startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					android.R.anim.fade_out);
			break;

		default:
			mSearchView.getText().clear();
			break;
		}
	}
}
