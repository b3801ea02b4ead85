package com.h.app.model;

import java.io.Serializable;

/**
 * 地址实体
 */
public class AddressEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private int addressid;
	private String name;
	private String city;
	private String area;
	private String address;
	private String mobile;
	/** 1为默认地址 */
	private int isDefalut;

	public int getAddressid() {
		return addressid;
	}

	public void setAddressid(int addressid) {
		this.addressid = addressid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setIsDefalut(int isDefalut) {
		this.isDefalut = isDefalut;
	}

	@Override
	public String toString() {
		return "AddressEntry[addressid=" + addressid + ", name=" + name + ", city=" + city + ", area=" + area
				+ ", address=" + address + ", mobile=" + mobile + ", isDefalut=" + isDefalut + "]";
	}
}
