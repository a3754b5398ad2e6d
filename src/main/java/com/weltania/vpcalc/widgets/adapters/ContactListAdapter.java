/*
 * Lists ContactBean items under sticky headers and a fast-scroll section index, both grouped by
 * each contact's country code. Every add goes through an override that sorts the list with
 * ContactBean's own ordering and then rebuilds the section start positions and titles. Those two
 * lists back the SectionIndexer methods, while header ids and header text come straight from each
 * row's country. Each bound row wires call, email and add-to-contacts buttons to platform intents.
 * Rows whose root is an ExpandableLinearLayout copy their expanded flag to and from the bean, so
 * the state survives view recycling.
 */
package com.weltania.vpcalc.widgets.adapters;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.weltania.vpcalc.R;
import com.weltania.vpcalc.beans.ContactBean;
import com.weltania.vpcalc.widgets.ExpandableLinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The adapter is also the popup menu's click listener, used when a contact has two numbers to
 * choose from.
 */
public class ContactListAdapter extends ArrayAdapter<ContactBean>
    implements StickyListHeadersAdapter, SectionIndexer,
    PopupMenu.OnMenuItemClickListener {
  private LayoutInflater mLayoutInflater;
  /**
   * Ascending list positions where a new country run starts. When the list is not empty, the first
   * entry is 0.
   */
  private ArrayList<Integer> mSectionIndices;
  /**
   * Parallel to mSectionIndices, with one title per section in the same order.
   */
  private ArrayList<String> mSectionTitles;
  private ContactBeanComparator mComparator = new ContactBeanComparator();

  @SuppressLint("SimpleDateFormat")
  public ContactListAdapter(Context context) {
    // Starts with an empty list that this adapter fills. getView inflates the row layout itself.
    super(context, R.layout.li_contacts, new ArrayList<ContactBean>());

    mLayoutInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mSectionIndices = new ArrayList<Integer>();
    mSectionTitles = new ArrayList<String>();
    // With no items yet, this call returns at once and both section lists stay empty.
    updateSectionMetaData();
  }

  @Override
  public void add(ContactBean contact) {
    super.add(contact);
    // Sorting has to happen before the rebuild, because section indices are list positions and
    // would be wrong on unsorted data.
    sort(mComparator);
    updateSectionMetaData();
    notifyDataSetChanged();
  }

  @Override
  public void addAll(Collection<? extends ContactBean> collection) {
    // Same sort-then-rebuild order as the single add, applied once for the whole batch.
    super.addAll(collection);
    sort(mComparator);
    updateSectionMetaData();
    notifyDataSetChanged();
  }

  @Override
  public void addAll(ContactBean... items) {
    // Varargs form of the batch add, with the same sort and rebuild steps.
    super.addAll(items);
    sort(mComparator);
    updateSectionMetaData();
    notifyDataSetChanged();
  }

  private void updateSectionMetaData() {

    // populating information about sections in the list
    if (getCount() == 0) {
      // Leaves the section lists untouched when there are no items.
      return;
    }
    mSectionIndices.clear();
    // A new section starts wherever the country differs from the previous row. For countries DE,
    // DE, FR, FR, IT this gives indices 0, 2, 4.
    String last_country = getItem(0).getCountry();
    mSectionIndices.add(0);
    int size = getCount();
    for (int a = 1; a < size; a++) {
      if (!getItem(a).getCountry().equals(last_country)) {
        last_country = getItem(a).getCountry();
        mSectionIndices.add(a);
      }
    }

    mSectionTitles.clear();
    for (int index : mSectionIndices) {
      String country = getItem(index).getCountry();
      // A locale with an empty language and only a country code, used just to get the country's
      // display name in the default locale.
      Locale locale = new Locale("", country);
      // RS gets a fixed full title. Every other section gets only the first character of its
      // display name, so DE gives "G" in an English locale.
      if (country.equalsIgnoreCase("RS")) {
        mSectionTitles.add("Serbia & Montenegro");
      } else {
        mSectionTitles.add(locale.getDisplayCountry().subSequence(0, 1)
            .toString());
      }
    }
  }

  @Override
  @SuppressLint("InflateParams")
  public View getView(int position, View convertView, ViewGroup parent) {
    // Inflation and the findViewById lookups run only for a fresh row. A recycled row reuses the
    // holder stored in its tag.
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext())
          .inflate(R.layout.li_contacts, parent, false);

      ViewHolder holder = new ViewHolder();
      holder.tvLegalEntity = (TextView)
          convertView.findViewById(R.id.legal_entity);
      holder.tvAddress = (TextView)
          convertView.findViewById(R.id.address);
      holder.btnCall = (ImageButton)
          convertView.findViewById(R.id.btn_make_call);
      holder.btnEmail = (ImageButton)
          convertView.findViewById(R.id.btn_make_email);
      holder.btnAddToPeople = (ImageButton)
          convertView.findViewById(R.id.btn_add_to_people);
      convertView.setTag(holder);
    }

    final ViewHolder holder = (ViewHolder) convertView.getTag();
    final ContactBean c = getItem(position);
    // Listeners are rebuilt on every bind because a recycled row may have shown a different
    // contact before.
    holder.btnCall.setOnClickListener(new OnMakeCallClickListener(c
        .getPhone(), c.getMobile()));
    holder.btnEmail.setOnClickListener(new OnSendEmailClickListener(c
        .getEmailAddress()));
    holder.btnAddToPeople.setOnClickListener(
        new OnAddToPeopleClickListener(c));
    // The listener writes expand and collapse events back into the bean, and the branch below
    // reapplies the bean's flag. This keeps a recycled row from showing another contact's panel
    // state.
    if (convertView instanceof ExpandableLinearLayout) {
      ((ExpandableLinearLayout) convertView)
          .setOnExpandListener(new ExpandableLinearLayout.OnExpandListener() {

            @Override
            public void onExpand(View handle, View content) {
              c.setExpanded(true);
            }

            @Override
            public void onCollapse(View handle, View content) {
              c.setExpanded(false);
            }
          });
      // Uses the non-animated expand and collapse, so a rebound row jumps straight to the stored
      // state.
      if (c.isExpanded()) {
        ((ExpandableLinearLayout) convertView).expand();
      } else {
        ((ExpandableLinearLayout) convertView).collapse();
      }
    }

    holder.tvLegalEntity.setText(c.getLegalEntity());
    holder.tvAddress.setText(c.getAddress());

    return convertView;
  }

  public static String unicodeEscaped(String s) {
    char ac[] = s.toCharArray();
    StringBuffer stringbuffer = new StringBuffer();
    for (char c : ac) {
      if (c > 256 && c < 4096) {
        stringbuffer.append("\\u0" + Integer.toHexString(c));
      } else {
        stringbuffer.append(c);
      }
    }
    return stringbuffer.toString();
  }

  @Override
  public View getHeaderView(int position, View convertView,
      ViewGroup parent) {
    if (convertView == null) {
      // The divider layout's root is cast to a TextView below, so it must be one.
      convertView = mLayoutInflater.inflate(
          R.layout.li_divider, parent, false);
    }
    TextView tv = (TextView) convertView;
    String country = getItem(position).getCountry();
    Locale locale = new Locale("", country);
    // The header shows the full country name, while the section index uses only its first letter.
    if (country.equalsIgnoreCase("RS")) {
      country = "Serbia & Montenegro";
    } else {
      country = locale.getDisplayCountry();
    }
    tv.setText(country);
    return convertView;
  }

  @Override
  public long getHeaderId(int position) {
    // Rows with the same country get the same id, so each run of one country shares one sticky
    // header.
    return getItem(position).getCountry().hashCode();
  }

  @Override
  public int getPositionForSection(int section) {
    // With no sections, every request maps to the first position.
    if (mSectionIndices.isEmpty()) {
      return 0;
    }
    // Out-of-range sections are clamped. With three sections, section 5 becomes 2 and section -1
    // becomes 0.
    if (section >= mSectionIndices.size()) {
      section = mSectionIndices.size() - 1;
    } else if (section < 0) {
      section = 0;
    }
    return mSectionIndices.get(section);
  }

  @Override
  public int getSectionForPosition(int position) {
    // Finds the first section that starts after the position and returns the one before it. With
    // starts 0, 2, 4, position 3 stops at 4 and returns 1, and position 5 falls through to return
    // 2.
    for (int a = 0; a < mSectionIndices.size(); a++) {
      if (position < mSectionIndices.get(a))
        return a - 1;
    }
    return mSectionIndices.size() - 1;
  }

  @Override
  public Object[] getSections() {
    // The returned array is in the same order as the section numbers used above.
    return mSectionTitles.toArray(new String[0]);
  }

  private class OnSendEmailClickListener
      implements View.OnClickListener {
    String email;

    public OnSendEmailClickListener(String email) {
      this.email = email;
    }

    @Override
    public void onClick(View v) {
      // The message/rfc822 type limits the chooser to email-capable apps. If no activity can
      // handle it, a toast is shown instead.
      Intent i = new Intent(Intent.ACTION_SEND);
      i.setType("message/rfc822");
      i.putExtra(Intent.EXTRA_EMAIL,
          new String[] { email });
      try {
        getContext().startActivity(
            Intent.createChooser(i, getContext().getString(
                R.string.title_email_client_chooser)));
      } catch (android.content.ActivityNotFoundException ex) {
        Toast.makeText(getContext(),
            getContext().getString(
                R.string.err_no_email_client_intalled),
            Toast.LENGTH_SHORT).show();
      }
    }
  }

  private class OnAddToPeopleClickListener
      implements View.OnClickListener {
    ContactBean bean;

    public OnAddToPeopleClickListener(ContactBean bean) {
      this.bean = bean;
    }

    @Override
    public void onClick(View v) {
      // Opens the platform's add-or-edit contact screen. Each field is added only when it is
      // non-null and not blank.
      Intent intentInsertEdit = new Intent(
          Intent.ACTION_INSERT_OR_EDIT);
      intentInsertEdit.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
      String email = bean.getEmailAddress();
      if (email != null && email.trim().length() > 0) {
        intentInsertEdit.putExtra(ContactsContract.Intents.Insert.EMAIL,
            email);
      }
      String phone = bean.getPhone();
      if (phone != null && phone.trim().length() > 0) {
        intentInsertEdit.putExtra(ContactsContract.Intents.Insert.PHONE,
            phone);
        intentInsertEdit.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
            ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
      }
      String mobile = bean.getMobile();
      if (mobile != null && mobile.trim().length() > 0) {
        intentInsertEdit.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE,
            mobile);
        intentInsertEdit.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
      }
      String vacuumSpecialist = bean.getVacuumSpecialist();
      if (vacuumSpecialist != null && vacuumSpecialist.trim().length() > 0) {
        intentInsertEdit.putExtra(ContactsContract.Intents.Insert.NAME,
            vacuumSpecialist);
      }
      String legalEntity = bean.getLegalEntity();
      if (legalEntity != null && legalEntity.trim().length() > 0) {
        intentInsertEdit.putExtra(ContactsContract.Intents.Insert.COMPANY,
            legalEntity);
      }
      String address = bean.getAddress();
      if (address != null && address.trim().length() > 0) {
        intentInsertEdit.putExtra(ContactsContract.Intents.Insert.POSTAL,
            address);
        intentInsertEdit.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE,
            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
      }
      // Asks the contacts editor to finish once saving completes, so the user comes back to this
      // list.
      intentInsertEdit.putExtra("finishActivityOnSaveCompleted", true);
      getContext().startActivity(intentInsertEdit);
    }
  }

  private class OnMakeCallClickListener
      implements View.OnClickListener {
    String phoneNumber;
    String mobileNumber;

    public OnMakeCallClickListener(String phoneNumber,
        String mobileNumber) {
      this.phoneNumber = phoneNumber;
      this.mobileNumber = mobileNumber;
    }

    @Override
    public void onClick(View v) {
      // Collects the non-blank numbers. Two numbers open a popup menu of them, one number goes
      // straight to the dialer, and none does nothing.
      ArrayList<String> arrList = new ArrayList<String>();

      if (phoneNumber != null) {
        if (phoneNumber.trim().length() > 0) {
          arrList.add(phoneNumber);
        }
      }
      if (mobileNumber != null) {
        if (mobileNumber.trim().length() > 0) {
          arrList.add(mobileNumber);
        }
      }

      if (arrList.size() > 1) {
        PopupMenu pm = new PopupMenu(getContext(), v);
        Menu menu = pm.getMenu();
        // Menu items carry only their title, so onMenuItemClick dials the title text as the
        // number.
        pm.setOnMenuItemClickListener(ContactListAdapter.this);
        for (String num : arrList) {
          menu.add(num);
        }
        pm.show();
      } else if (!arrList.isEmpty()) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only fills in the dialer and does not place the call.
        intent.setData(Uri.parse("tel:" + arrList.get(0)));
        try {
          getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
          Toast.makeText(getContext(), getContext().getString(
              R.string.err_no_app_to_call),
              Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    Intent intent = new Intent(Intent.ACTION_DIAL);
    // The item title is the phone number string added in OnMakeCallClickListener.
    intent.setData(Uri.parse("tel:" + item.getTitle()));
    try {
      getContext().startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(getContext(), getContext()
          .getString(R.string.err_no_app_to_call),
          Toast.LENGTH_SHORT).show();
    }
    // Returns true to mark the click as handled.
    return true;
  }

  private class ContactBeanComparator
      implements Comparator<ContactBean> {
    @Override
    public int compare(ContactBean lhs, ContactBean rhs) {
      // Delegates to ContactBean's natural order, which sets the row order that the section runs
      // are built from.
      return lhs.compareTo(rhs);
    }

  }

  /**
   * Caches a row's child views in its tag so rebinding skips the findViewById lookups.
   */
  public static class ViewHolder {
    TextView tvLegalEntity;
    TextView tvAddress;
    ImageButton btnCall;
    ImageButton btnEmail;
    ImageButton btnAddToPeople;
  }

}
