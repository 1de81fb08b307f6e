/*
 * Holds a photo's path, a long value, a string value and two selection flags, and is Parcelable so
 * it can be passed between components. Only path is written to and read from the parcel. A rebuilt
 * instance keeps its path, but data, strdata, seleType and sf_firstitem come back as 0, null,
 * false and false.
 */
package com.midalor.androidversion.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoInfo implements Parcelable{

    private String path;
    private long data;
    private String strdata;
    private boolean seleType;
    private boolean sf_firstitem;

    public boolean isSf_firstitem() {
        return sf_firstitem;
    }

    public void setSf_firstitem(boolean sf_firstitem) {
        this.sf_firstitem = sf_firstitem;
    }

    public boolean isSeleType() {
        return seleType;
    }

    public void setSeleType(boolean seleType) {
        this.seleType = seleType;
    }

    public String getStrdata() {
        return strdata;
    }

    public void setStrdata(String strdata) {
        this.strdata = strdata;
    }



    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }

    /**
     * Reads the one string that writeToParcel writes; every other field keeps its default.
     */
    public PhotoInfo(Parcel in) {
        super();
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this to rebuild a single PhotoInfo or a typed array of them from a parcel.
     */
    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }

        @Override
        public PhotoInfo createFromParcel(Parcel source) {
            return new PhotoInfo(source);
        }
    };

    /**
     * Leaves every field at its default until the setters fill it.
     */
    public PhotoInfo() {}


}
