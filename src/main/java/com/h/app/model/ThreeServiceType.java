/*
 * Describes one orderable service type: its id, name, remarks, price, a quantity with lower and
 * upper limits, and a working count. It can travel between Android components as a Parcelable or
 * through Java serialization. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them. CREATOR calls that constructor to rebuild instances.
 */
package com.h.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ThreeServiceType implements Serializable, Parcelable {
	/**
	 * Fixed so that serialized forms stay readable as long as the fields remain compatible.
	 */
	private static final long serialVersionUID = -2578551161734448944L;
	public int typeid;
	public String typename;
	public String typeremark;
	public int number;
	public int lowerlomit;
	/**
	 * Defaults to 1 only for objects built with the no-arg constructor. Parsing or unparcelling
	 * overwrites it.
	 */
	public int upperlimit = 1;
	public double price;
	/**
	 * A separate count from number, so a changed quantity can be held without touching the value
	 * that came from the server.
	 */
	public int tmpCount;
	public String priceremark;

	public ThreeServiceType() {
		super();
	}

	/**
	 * The read order must match writeToParcel field for field. Swapping two reads of the same type
	 * would silently put values in the wrong fields.
	 */
	public ThreeServiceType(Parcel in) {
		super();
		this.typeid = in.readInt();
		this.typename = in.readString();
		this.typeremark = in.readString();
		this.number = in.readInt();
		this.lowerlomit = in.readInt();
		this.upperlimit = in.readInt();
		this.price = in.readDouble();
		this.tmpCount = in.readInt();
		this.priceremark = in.readString();
	}

	public int describeContents() {
		// Zero because the parcel holds only plain values and no file descriptors.
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(typeid);
		dest.writeString(typename);
		dest.writeString(typeremark);
		dest.writeInt(number);
		dest.writeInt(lowerlomit);
		dest.writeInt(upperlimit);
		dest.writeDouble(price);
		dest.writeInt(tmpCount);
		dest.writeString(priceremark);
	}

	public static final Parcelable.Creator<ThreeServiceType> CREATOR = new Parcelable.Creator<ThreeServiceType>() {
		public ThreeServiceType createFromParcel(Parcel in) {
			return new ThreeServiceType(in);
		}

		public ThreeServiceType[] newArray(int size) {
			return new ThreeServiceType[size];
		}

	};
	
	/**
	 * Covers the id, names, number, price, count and price remark, but not the limits.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("typeid = ").append(typeid)
		.append(" ,typename : ").append(typename)
		.append(", typeremark : ").append(typeremark)
		.append(", number : ").append(number)
		.append(", price : ").append(price)
		.append(", tmpCount : ").append(tmpCount)
		.append(", priceremark : ").append(priceremark);
		return sb.toString();
	}
}
