/*
 * Robolectric tests of the contact screens. They cover the sales page of Contact when offline,
 * online and in a Chinese locale, along with its search and full-list button, and
 * ACContactsActivity built from a hand-made intent. Network state is set on the shadow
 * ConnectivityManager before each screen is built, and geocoder answers are registered on
 * GeocoderStandIn. AsyncTasks run on the calling thread so that loading finishes within setup and
 * the short looper idles, and pages are found by the fragment tag the pager gives them.
 */
package com.weltania.vpcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.weltania.vpcalc.beans.ContactBean;
import com.weltania.vpcalc.fragments.FragmentContact;
import com.weltania.vpcalc.widgets.adapters.ContactListAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stub.geocoder.GeocoderStandIn;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void runTasksInPlace() {
        // Running each AsyncTask's work inline on the calling thread makes loading synchronous;
        // without it, assertions could run before contacts or geocoding results arrive.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void network(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi info makes the app online, while null means no active network, which
        // AppUtils.isConnectionAvailable reads as offline.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static void idle() {
        // This runs main-looper tasks due within 100 ms of simulated time, enough for posted UI
        // work, but it does not wait for real threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The sales page of the Contacts screen. */
    private static FragmentContact sales() {
        return sales(Robolectric.buildActivity(Contact.class).setup());
    }

    private static FragmentContact sales(ActivityController<Contact> contact) {
        idle();
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so position
        // 0 is the sales page; the lookup finds it only after idle has let pending fragment work
        // run.
        return (FragmentContact) contact.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
    }

    private static StickyListHeadersListView stickyList(FragmentContact page) {
        return (StickyListHeadersListView) page.getView().findViewById(R.id.sticky_header_list);
    }

    private static ContactListAdapter list(FragmentContact page) {
        return (ContactListAdapter) stickyList(page).getAdapter();
    }

    private static List<String> countries(ContactListAdapter adapter) {
        List<String> countries = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row's country is collected in adapter order, so the tests check both the
            // grouping and the order.
            countries.add(adapter.getItem(i).getCountry());
        }
        return countries;
    }

    /** The rows the map stand-in shows (in its scroll view), one per pin, after its info window. */
    private static ViewGroup pins(FragmentContact page) {
        // This depends on the map fragment being added under the tag map and on its view nesting:
        // the first child is a scroll view, whose first child holds the rows.
        Fragment map = page.getChildFragmentManager().findFragmentByTag("map");
        ViewGroup scroll = (ViewGroup) ((ViewGroup) map.getView()).getChildAt(0);
        return (ViewGroup) scroll.getChildAt(0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void offlineTheListShowsEveryContactUnderItsCountry() {
        // When offline, the map root is hidden and the placeholder is shown in its place, while
        // the list holds all four sales contacts.
        network(false);
        FragmentContact page = sales();

        assertEquals(View.GONE, page.getView().findViewById(R.id.map_root).getVisibility());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.no_contact_place_holder).getVisibility());
        ContactListAdapter adapter = list(page);
        List<String> countries = countries(adapter);
        // FR comes before DE, and the two German contacts sit next to each other.
        assertEquals(List.of("FR", "DE", "DE", "IT"), countries);
        // There are four rows but three distinct header ids and three sections, one for each
        // country.
        assertEquals(3, new LinkedHashSet<Long>(List.of(adapter.getHeaderId(0), adapter.getHeaderId(1),
                adapter.getHeaderId(2), adapter.getHeaderId(3))).size());
        assertEquals(3, adapter.getSections().length);

        // The NATIVE graphics mode on this test gives real text layout, so line counts and the add
        // button's window position can be measured.
        View row = stickyList(page).getWrappedList().getChildAt(0);
        assertEquals(1, ((TextView) row.findViewById(R.id.legal_entity)).getLineCount());
        assertEquals(2, ((TextView) row.findViewById(R.id.address)).getLineCount());
        View add = row.findViewById(R.id.btn_add_to_people);
        int[] at = new int[2];
        add.getLocationInWindow(at);
        View screen = row.getRootView();
        // The add button must have a width and lie wholly inside the window, so it is not pushed
        // past the right or bottom edge.
        assertTrue(add.getWidth() > 0 && at[0] + add.getWidth() <= screen.getWidth() && at[1] + add.getHeight() <= screen.getHeight());
    }

    @Test
    public void onlineEachGeocodedAddressGetsAPinWithItsDetails() {
        network(true);
        // These two addresses are registered with coordinates, so they can be placed on the map.
        GeocoderStandIn.register("Musterstrasse 1 10115 Berlin", 52.53, 13.38);
        GeocoderStandIn.register("Via Esempio 5 20121 Milano", 45.46, 9.19);
        ActivityController<Contact> screen = Robolectric.buildActivity(Contact.class).setup();
        FragmentContact page = sales(screen);

        ViewGroup pins = pins(page);
        // The count is two pins plus the info-window row, which comes first.
        assertEquals(2 + 1, pins.getChildCount());
        // A full pause, stop and restart cycle must not add the pins a second time, so the count
        // stays three and the loader is hidden.
        screen.pause().stop().restart().start().resume();
        idle();
        assertEquals(2 + 1, pins.getChildCount());
        assertEquals(View.GONE, page.getView().findViewById(R.id.map_loader).getVisibility());

        View berlin = pins.getChildAt(1);
        // The pin's text starts with the company name followed by ##.
        assertTrue(((TextView) berlin).getText().toString().startsWith("Vakuum Beispiel GmbH##"));
        // Clicking a pin fills the page's detail fields with that contact's email and first phone,
        // and the second phone row is shown for this contact.
        berlin.performClick();
        assertEquals("sales.de@example.com", ((TextView) page.getView().findViewById(R.id.email)).getText().toString());
        assertEquals("+49 30 5550100", ((TextView) page.getView().findViewById(R.id.phone1)).getText().toString());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.phone2_row).getVisibility());
        assertEquals("Vakuum Beispiel GmbH", ((TextView) pins.findViewById(R.id.legal_entity)).getText().toString());

        // The add button fires an insert-or-edit intent carrying email, mobile as secondary phone,
        // company and person name.
        page.getView().findViewById(R.id.btn_add_to_people).performClick();
        Intent insert = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, insert.getAction());
        assertEquals("sales.de@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("+49 170 5550101", insert.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals("Vakuum Beispiel GmbH", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("Anna Berger", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChinaTheListIsShownEvenOnline() {
        // Under the zh-rCN qualifier, the map stays hidden even though the network is up and an
        // address is registered, and all four contacts appear in the list.
        network(true);
        GeocoderStandIn.register("Musterstrasse 1 10115 Berlin", 52.53, 13.38);
        FragmentContact page = sales();

        assertEquals(View.GONE, page.getView().findViewById(R.id.map_root).getVisibility());
        assertEquals(4, list(page).getCount());
    }

    @Test
    public void searchFiltersTheListAndTheListButtonOpensTheFullList() throws Exception {
        network(false);
        FragmentContact page = sales();
        ((EditText) page.getView().findViewById(R.id.search_view)).setText("germ");
        // Filtering may finish on another thread, so the loop polls up to 50 times, sleeping 20 ms
        // of real time and idling the looper each time, about one second in all.
        for (int i = 0; i < 50 && list(page).getCount() != 2; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(List.of("DE", "DE"), countries(list(page)));

        // The list button opens ACContactsActivity with the page title Sales and a map of three
        // entries, matching the three countries FR, DE and IT.
        page.getView().findViewById(R.id.btn_show_contact_list).performClick();
        Intent full = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(ACContactsActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("Sales", full.getStringExtra(FragmentContact.KEY_TITLE));
        assertEquals(3, ((HashMap<?, ?>) full.getSerializableExtra(FragmentContact.KEY_CONTACTS)).size());
    }

    @Test
    public void theFullListCallsAndMails() {
        network(false);
        Intent full = new Intent(RuntimeEnvironment.getApplication(), ACContactsActivity.class);
        HashMap<String, List<ContactBean>> contacts = new HashMap<String, List<ContactBean>>();
        // Row order comes from the adapter rather than the HashMap, so the French contact is row 0
        // and the German contact is row 1.
        contacts.put("DE", List.of(contact("DE", "+49 30 5550100", "+49 170 5550101", "de@example.com")));
        contacts.put("FR", List.of(contact("FR", "+33 1 5550 3000", null, "fr@example.com")));
        full.putExtra(FragmentContact.KEY_CONTACTS, contacts).putExtra(FragmentContact.KEY_TITLE, "Sales");
        ACContactsActivity screen = Robolectric.buildActivity(ACContactsActivity.class, full).setup().get();
        idle();
        assertEquals("Sales", screen.getTitle().toString());

        ViewGroup rows = ((StickyListHeadersListView) screen.findViewById(R.id.sticky_header_list)).getWrappedList();
        // A contact with a single number dials it at once through a tel: URI.
        rows.getChildAt(0).findViewById(R.id.btn_make_call).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+33 1 5550 3000", dial.getData().toString());

        // With both phone and mobile set, the call button opens a popup menu that lists both
        // numbers, the phone first.
        rows.getChildAt(1).findViewById(R.id.btn_make_call).performClick();
        Menu numbers = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals(2, numbers.size());
        assertEquals("+49 30 5550100", numbers.getItem(0).getTitle().toString());
        assertEquals("+49 170 5550101", numbers.getItem(1).getTitle().toString());

        // Mail goes through a chooser whose EXTRA_INTENT is the ACTION_SEND intent carrying the
        // address.
        rows.getChildAt(1).findViewById(R.id.btn_make_email).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("de@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void theFullListOrdersCountriesByTheirWholeNames() {
        Intent full = new Intent(RuntimeEnvironment.getApplication(), ACContactsActivity.class);
        HashMap<String, List<ContactBean>> contacts = new HashMap<String, List<ContactBean>>();
        contacts.put("SE", List.of(contact("SE", "+46 8 5550100", null, "se@example.com")));
        contacts.put("ES", List.of(contact("ES", "+34 91 5550100", null, "es@example.com")));
        full.putExtra(FragmentContact.KEY_CONTACTS, contacts).putExtra(FragmentContact.KEY_TITLE, "Sales");
        ACContactsActivity screen = Robolectric.buildActivity(ACContactsActivity.class, full).setup().get();

        // The rows must come out ES and then SE, whatever order the HashMap iterates in.
        assertEquals(List.of("ES", "SE"), countries((ContactListAdapter)
                ((StickyListHeadersListView) screen.findViewById(R.id.sticky_header_list)).getAdapter()));
    }

    /**
     * Builds a contact with legal entity Entity plus its country code and a fixed street; passing
     * a null mobile gives a one-number contact.
     */
    private static ContactBean contact(String country, String phone, String mobile, String email) {
        ContactBean c = new ContactBean();
        c.setCountry(country);
        c.setLegalEntity("Entity " + country);
        c.setAddress("Street 1");
        c.setPhone(phone);
        c.setMobile(mobile);
        c.setEmailAddress(email);
        return c;
    }
}
