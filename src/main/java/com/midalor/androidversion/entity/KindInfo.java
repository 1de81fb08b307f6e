/*
 * Holds a kind's name, id and code and lets it travel between Android components as a Parcelable,
 * writing and reading the three strings in the order name, id, code.
 */
package com.midalor.androidversion.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class KindInfo implements Parcelable{
	private String kindName;
	/**
	 * Backs getKindId and setKindId.
	 */
	private String kingId;
	private String kindCode;
	public KindInfo(){}
	public KindInfo(String kindName, String kingId, String kindCode) {
		super();
		this.kindName = kindName;
		this.kingId = kingId;
		this.kindCode = kindCode;
	}
	/**
	 * Must read in the same order writeToParcel writes; otherwise values land in the wrong fields.
	 */
	public KindInfo(Parcel in){
		kindName = in.readString();
		kingId = in.readString();
		kindCode = in.readString();
	}
	public String getKindName() {
		return kindName;
	}
	public void setKindName(String kindName) {
		this.kindName = kindName;
	}
	public String getKindId() {
		return kingId;
	}
	public void setKindId(String kindNumber) {
		this.kingId = kindNumber;
	}
	public String getKindCode() {
		return kindCode;
	}
	public void setKindCode(String kindCode) {
		this.kindCode = kindCode;
	}




	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(kindName);
		dest.writeString(kingId);
		dest.writeString(kindCode);
	}
	/**
	 * Android finds this public static CREATOR to rebuild KindInfo objects through the Parcel
	 * constructor and to allocate typed arrays.
	 */
	public static final Creator<KindInfo> CREATOR = new Creator<KindInfo>() {  
      
        @Override  
        public KindInfo[] newArray(int size) {
            return new KindInfo[size];  
        }
  
        @Override  
        public KindInfo createFromParcel(Parcel in) {
            return new KindInfo(in);  
        }
    };


}
