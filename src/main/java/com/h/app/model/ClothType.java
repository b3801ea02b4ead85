/*
 * A garment type record with pricing, delivery days, quantity limits and chosen extra services. It
 * can be passed between components either as Serializable or as Parcelable. writeToParcel and the
 * Parcel constructor must read and write the same fields in the same order. Adding a field means
 * changing both methods together, or every field after it is read wrongly.
 */
package com.h.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.h.app.ui.SendTucaoActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 衣物类型实体
 */
public class ClothType implements Serializable,Parcelable{

	private static final long serialVersionUID = 4843033553107825678L;
	/**
	 * Rebuilds instances through the Parcel constructor when the Android framework unparcels them.
	 */
	public static final Parcelable.Creator<ClothType> CREATOR = new Parcelable.Creator<ClothType>() {

		@Override
		public ClothType createFromParcel(Parcel source) {
			return new ClothType(source);
		}

		@Override
		public ClothType[] newArray(int size) {
			return new ClothType[size];
		}
	};
	
	public String clothid;
	public String clothremark;
	public String clothname;
	public String imgurl;
	public String unitremark;
	public String unit;
	public String clothnotice;		//衣物须知
	//当前衣物的属性
	public int dday = 2;
	public int tmpCount=0;
	public  int issupportpickup = 1;
	public  double wash_price;
	public  double wash_discount_price;
	public double pickupstore_price;
	public String pickupstore_unitremark;
	/**
	 * Initialised eagerly because the Parcel constructor reads the list contents into this
	 * existing list.
	 */
	public  ArrayList<String> otherserviceContents = new ArrayList<String>(1);	//选择服务的备份
	public  ArrayList<SendTucaoActivity.Picture> otherserviceImages = new ArrayList<SendTucaoActivity.Picture>(1);
	public int number;
	public int lowerlomit;
	public int upperlimit = 1;			//最多个数
	
	public String srcJson;

	public ClothType() {
		
	}

	/**
	 * Reads values in exactly the order writeToParcel wrote them: ints, strings and doubles
	 * interleave, so swapping two lines corrupts the values that follow.
	 */
	public ClothType(Parcel parc) {
		this.dday = parc.readInt();
		this.clothid = parc.readString();
		this.clothremark = parc.readString();
		this.clothname = parc.readString();
		this.imgurl = parc.readString();
		this.wash_price = parc.readDouble();
		this.wash_discount_price = parc.readDouble();
		this.tmpCount = parc.readInt();
		this.unitremark = parc.readString();
		this.unit = parc.readString();
		this.clothnotice = parc.readString();
		this.srcJson = parc.readString();
		this.issupportpickup = parc.readInt();
		// Reads into the already created lists from the field initialisers.
		parc.readStringList(this.otherserviceContents);
		parc.readTypedList(this.otherserviceImages, SendTucaoActivity.Picture.CREATOR);
		this.number = parc.readInt();
		this.lowerlomit = parc.readInt();
		this.upperlimit = parc.readInt();
		this.pickupstore_price = parc.readDouble();
		this.pickupstore_unitremark = parc.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format that the Parcel constructor mirrors.
		dest.writeInt(this.dday);
		dest.writeString(this.clothid);
		dest.writeString(this.clothremark);
		dest.writeString(this.clothname);
		dest.writeString(this.imgurl);
		dest.writeDouble(this.wash_price);
		dest.writeDouble(this.wash_discount_price);
		dest.writeInt(this.tmpCount);
		dest.writeString(this.unitremark);
		dest.writeString(this.unit);
		dest.writeString(this.clothnotice);
		dest.writeString(this.srcJson);
		dest.writeInt(this.issupportpickup);
		dest.writeStringList(this.otherserviceContents);
		dest.writeTypedList(this.otherserviceImages);
		dest.writeInt(this.number);
		dest.writeInt(this.lowerlomit);
		dest.writeInt(this.upperlimit);
		dest.writeDouble(this.pickupstore_price);
		dest.writeString(this.pickupstore_unitremark);
	}

	@Override
	public String toString() {
		// Covers only a subset of the fields and is meant for logging.
		StringBuilder sb = new StringBuilder();
		sb.append("dday : ").append(this.dday);
		sb.append("clothid : ").append(this.clothid);
		sb.append(", clothremark : ").append(this.clothremark);
		sb.append(", clothname : ").append(this.clothname);
		sb.append(", imgurl : ").append(this.imgurl);
		sb.append(", wash_price : ").append(this.wash_price);
		sb.append(", wash_discount_price : ").append(this.wash_discount_price);
		sb.append(", tmpCount : ").append(this.tmpCount);
		sb.append(", lowerlomit : ").append(this.lowerlomit);
		sb.append(", upperlimit : ").append(this.upperlimit);
		sb.append(", number : ").append(this.number);
		sb.append(", src : ").append(this.srcJson);
		
		return sb.toString();
	}
	
}
