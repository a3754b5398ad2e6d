/*
 * Serializable holder for the name, email, phone, company and address given with a report, plus
 * the latitude and longitude where it was made. Each value is a string with a plain getter and
 * setter, and these names match the userDetails keys in the uploaded check JSON, such as name.
 */
package com.weltania.vpcalc.beans;

import java.io.Serializable;

/**
 * Contact details given with a report, and the place it was made at.
 */
public class UserDetails extends AbstractJSONBean implements Serializable
{
	private String name;
	private String email;
	private String phone;
	private String company;
	private String address;
	/**
	 * Coordinates are kept as text, and no parsing or range check happens here.
	 */
	private String lat;
	private String lng;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
}
