/*
 * Holds one contact's country code, contact fields and a UI expanded flag; toString and compareTo
 * both turn the country code into a display name through Locale, so lists of contacts show and
 * sort by country.
 */
package com.weltania.vpcalc.beans;

import java.io.Serializable;
import java.util.Locale;

public class ContactBean implements Comparable<ContactBean>, Serializable
{
	private static final long	serialVersionUID	= 1L;

	private String mCountry;
	private String mVacuumSpecialist;
	private String mLegalEntity;
	private String mAddress;
	private String mEmailAddress;
	private String mPhone;
	private String mMobile;

	private boolean isExpanded;
	
	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	@Override
	public String toString()
	{
		// The Locale is built from the raw code before the check, so mCountry must be non-null
		// here; getDisplayCountry answers in the device's default language.
		Locale loc = new Locale("", mCountry);
		
		// "RS" is shown under a combined name
		if(mCountry.equalsIgnoreCase("RS")) {
			return "Serbia & Montenegro";
		}
		
		return loc.getDisplayCountry();
	}

	public String getCountry()
	{
		return mCountry;
	}

	public void setCountry(String country)
	{
		mCountry = country;
	}

	public String getVacuumSpecialist()
	{
		return mVacuumSpecialist;
	}

	public void setVacuumSpecialist(String vacuumSpecialist)
	{
		mVacuumSpecialist = vacuumSpecialist;
	}

	public String getLegalEntity()
	{
		return mLegalEntity;
	}

	public void setLegalEntity(String legalEntity)
	{
		mLegalEntity = legalEntity;
	}

	public String getAddress()
	{
		return mAddress;
	}

	public void setAddress(String address)
	{
		mAddress = address;
	}

	public String getEmailAddress()
	{
		return mEmailAddress;
	}

	public void setEmailAddress(String emailAddress)
	{
		mEmailAddress = emailAddress;
	}

	public String getPhone()
	{
		return mPhone;
	}

	public void setPhone(String mPhone)
	{
		this.mPhone = mPhone;
	}

	public String getMobile()
	{
		return mMobile;
	}

	public void setMobile(String mMobile)
	{
		this.mMobile = mMobile;
	}

	/**
	 * Contacts order alphabetically by the display name of their country.
	 */
	@Override
	public int compareTo(ContactBean another)
	{
		// Compares display names, not codes, in the default locale: in English "AT" gives
		// "Austria" and "DE" gives "Germany", so Austria sorts first; "RS" sorts by its Locale
		// name, not the combined name toString shows.
		Locale loc = new Locale("", mCountry);
		String myCountry = loc.getDisplayCountry(); 
		
		loc = new Locale("", another.mCountry);
		String hisCountry = loc.getDisplayCountry();
		
		return myCountry.compareTo(hisCountry);
	}

}
