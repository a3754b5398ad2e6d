/*
 * Reads a title and a map of contact lists from the launching intent, merges every list into one
 * ContactListAdapter and shows it in a sticky-header list. This activity does no sorting of its
 * own, and the HashMap gives no fixed order of its entries.
 */
package com.weltania.vpcalc;

import android.app.Activity;
import android.os.Bundle;

import com.weltania.vpcalc.beans.ContactBean;
import com.weltania.vpcalc.fragments.FragmentContact;
import com.weltania.vpcalc.widgets.adapters.ContactListAdapter;

import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Every contact of one role in a list with a header per country; the contacts and the title come
 * in the intent.
 */
public class ACContactsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);
		setTitle(getIntent().getStringExtra(FragmentContact.KEY_TITLE));

		// The cast is unchecked: the extra must be a HashMap of ContactBean lists, and a missing
		// extra leaves null, which makes the loop below fail.
		@SuppressWarnings("unchecked")
		HashMap<String, List<ContactBean>> contacts = (HashMap<String, List<ContactBean>>) getIntent()
				.getSerializableExtra(FragmentContact.KEY_CONTACTS);

		ContactListAdapter adapter = new ContactListAdapter(this);
		// The map keys are dropped; only the contacts themselves go into the adapter.
		for (List<ContactBean> l : contacts.values()) {
			adapter.addAll(l);
		}

		StickyListHeadersListView list = (StickyListHeadersListView) findViewById(R.id.sticky_header_list);
		list.setAdapter(adapter);
	}
}
