/*
 * Carries one goods record as a Parcelable so it can be passed between Android components inside a
 * Parcel. Each field has a plain getter and setter. The Parcel constructor and writeToParcel
 * handle the same 29 fields in exactly the same sequence, and CREATOR calls that constructor. A
 * Parcel stores values without names, so any field added, removed or moved in one of those two
 * methods must be mirrored in the other. Otherwise every later value is read into the wrong field.
 */
package com.midalor.androidversion.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class WareInfos implements Parcelable{
	private String wareName;
	private int wareId;
	private String wareSpecs;
	/**
	 * Holds stock as a double, while fststocknum below holds a stock figure as a String. The two
	 * are written and read separately, and nothing in this class derives one from the other.
	 */
	private double wareStockNum;  //现在的存货数量
	private String wareDate;
	private double price;
	private String fstnumber;
	private double totalsale;
	private String fststocknum;  //现在的存货数量
	private String fstunit;
	private String sndunit;
	private String smlunit;
	private String wareKind;
	private String saveDate;
	private String wareQgp;
	private String wareCode;
	private String warebarcode;

	/**
	 * These four doubles form a block that comes straight after warebarcode in both Parcel
	 * methods.
	 */
	private double fstpackgene;
	private double sndpackgene;
	private double fstsale;
	private double smlsale;

	private String detailmemo;
	private String warephpath;
	private String splikMark;

	private String mainFstStockNum;

	private String mainStockNum;

	private String updateTime;									//获取该物品的更新时间

	/**
	 * mStock is a String but mSmlStock is a double. They are the last two values in the Parcel,
	 * read with readString and readDouble respectively.
	 */
	private String mStock;
	private double mSmlStock;
	
	/**
	 * Rebuilds a record written by writeToParcel. Each read takes the next value in the Parcel, so
	 * this sequence must stay aligned line for line with writeToParcel. A String written as null
	 * comes back as null, so string fields can be null after the round trip.
	 */
	public WareInfos(Parcel in) {
		this.wareName = in.readString();
		this.wareId = in.readInt();
		this.wareSpecs = in.readString();
		this.wareStockNum = in.readDouble();
		this.wareDate = in.readString();
		this.price = in.readDouble();
		this.fstnumber = in.readString();
		this.totalsale = in.readDouble();
		this.fststocknum = in.readString();
		this.fstunit = in.readString();
		this.sndunit = in.readString();
		this.smlunit = in.readString();
		this.wareKind = in.readString();
		this.saveDate = in.readString();
		this.wareQgp = in.readString();
		this.wareCode = in.readString();
		this.warebarcode = in.readString();

		// Doubles resume here after the seventeen leading values. Reading a String where a double
		// was written would shift every later field.
		this.fstpackgene = in.readDouble();
		this.sndpackgene = in.readDouble();
		this.fstsale = in.readDouble();
		this.smlsale = in.readDouble();

		this.detailmemo = in.readString();
		this.warephpath = in.readString();
		this.splikMark = in.readString();
		// The values from mainFstStockNum onward are the tail of the Parcel. A new field appended
		// here must also be appended at the end of writeToParcel.
		mainFstStockNum = in.readString();
		mainStockNum = in.readString();
		updateTime = in.readString();
		mStock = in.readString();
		mSmlStock = in.readDouble();
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getMainFstStockNum() {
		return mainFstStockNum;
	}

	public void setMainFstStockNum(String mainFstStockNum) {
		this.mainFstStockNum = mainFstStockNum;
	}

	public String getMainStockNum() {
		return mainStockNum;
	}

	public void setMainStockNum(String mainStockNum) {
		this.mainStockNum = mainStockNum;
	}

	/**
	 * Leaves every field at its Java default (null, 0 or 0.0) for callers that fill the record
	 * through setters.
	 */
	public WareInfos(){
		
	}

	public String getWarephpath() {
		return warephpath;
	}

	public void setWarephpath(String warephpath) {
		this.warephpath = warephpath;
	}

	public String getDetailmemo() {
		return detailmemo;
	}

	public void setDetailmemo(String detailmemo) {
		this.detailmemo = detailmemo;
	}

	public double getFstpackgene() {
		return fstpackgene;
	}

	public void setFstpackgene(double fstpackgene) {
		this.fstpackgene = fstpackgene;
	}

	public double getSndpackgene() {
		return sndpackgene;
	}

	public void setSndpackgene(double sndpackgene) {
		this.sndpackgene = sndpackgene;
	}

	public double getFstsale() {
		return fstsale;
	}

	public void setFstsale(double fstsale) {
		this.fstsale = fstsale;
	}

	public double getSmlsale() {
		return smlsale;
	}

	public void setSmlsale(double smlsale) {
		this.smlsale = smlsale;
	}

	public String getWarebarcode() {
		return warebarcode;
	}

	public void setWarebarcode(String warebarcode) {
		this.warebarcode = warebarcode;
	}

	public String getWareCode() {
		return wareCode;
	}

	public void setWareCode(String wareCode) {
		this.wareCode = wareCode;
	}

	public String getSaveDate() {
		return saveDate;
	}

	public void setSaveDate(String saveDate) {
		this.saveDate = saveDate;
	}

	public String getWareQgp() {
		return wareQgp;
	}

	public void setWareQgp(String wareQgp) {
		this.wareQgp = wareQgp;
	}

	public String getWareKind() {
		return wareKind;
	}

	public void setWareKind(String wareKind) {
		this.wareKind = wareKind;
	}

	public String getWareName() {
		return wareName;
	}

	public void setWareName(String wareName) {
		this.wareName = wareName;
	}

	public int getWareId() {
		return wareId;
	}

	public void setWareId(int wareId) {
		this.wareId = wareId;
	}

	public String getWareSpecs() {
		return wareSpecs;
	}

	public void setWareSpecs(String wareSpecs) {
		this.wareSpecs = wareSpecs;
	}

	public double getWareStockNum() {
		return wareStockNum;
	}

	public void setWareStockNum(double wareStockNum) {
		this.wareStockNum = wareStockNum;
	}

	public String getWareDate() {
		return wareDate;
	}

	public void setWareDate(String wareDate) {
		this.wareDate = wareDate;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getFstnumber() {
		return fstnumber;
	}

	public void setFstnumber(String fstnumber) {
		this.fstnumber = fstnumber;
	}

	public double getTotalsale() {
		return totalsale;
	}

	public void setTotalsale(double totalsale) {
		this.totalsale = totalsale;
	}

	public String getFststocknum() {
		return fststocknum;
	}

	public void setFststocknum(String fststocknum) {
		this.fststocknum = fststocknum;
	}

	public String getFstunit() {
		return fstunit;
	}

	public void setFstunit(String fstunit) {
		this.fstunit = fstunit;
	}

	public String getSndunit() {
		return sndunit;
	}

	public void setSndunit(String sndunit) {
		this.sndunit = sndunit;
	}

	public String getSmlunit() {
		return smlunit;
	}

	public void setSmlunit(String smlunit) {
		this.smlunit = smlunit;
	}

	public String getmStock() {
		return mStock;
	}

	public void setmStock(String mStock) {
		this.mStock = mStock;
	}

	public double getmSmlStock() {
		return mSmlStock;
	}

	public void setmSmlStock(double mSmlStock) {
		this.mSmlStock = mSmlStock;
	}

	public String getSplikMark() {
		return splikMark;
	}

	public void setSplikMark(String splikMark) {
		this.splikMark = splikMark;
	}

	/**
	 * Builds a text form from wareName through detailmemo only. warephpath, splikMark, the two
	 * main stock strings, updateTime, mStock and mSmlStock are not included. Double fields print
	 * in Java's default form, for example 12.0.
	 */
	public String toString(){
		return "WareInfos [wareName=" + wareName + ", wareId=" + wareId
				+ ", wareSpecs=" + wareSpecs + ", wareStockNum=" + wareStockNum
				+ ", wareDate=" + wareDate + ", price=" + price + ", fstnumber="
				+ fstnumber + ", totalsale=" + totalsale + ", fststocknum="
				+ fststocknum + ", fstunit=" + fstunit + ", sndunit=" + sndunit
				+ ", smlunit=" + smlunit + ", wareKind=" + wareKind
				+ ", saveDate=" + saveDate + ", wareQgp=" + wareQgp
				+ ", wareCode=" + wareCode + ", warebarcode=" + warebarcode
				+ ", fstpackgene=" + fstpackgene + ", sndpackgene="
				+ sndpackgene + ", fstsale=" + fstsale + ", smlsale=" + smlsale
				+ ", detailmemo=" + detailmemo + "]";
	}

	/**
	 * Returns 0 because the record holds no file descriptors, which is the special content this
	 * value reports.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the fields in the order the Parcel constructor reads them. flags is not consulted, so
	 * the output is the same in every case.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(wareName);
		dest.writeInt(wareId);
		dest.writeString(wareSpecs);
		dest.writeDouble(wareStockNum);
		dest.writeString(wareDate);
		dest.writeDouble(price);
		dest.writeString(fstnumber);
		dest.writeDouble(totalsale);
		dest.writeString(fststocknum);
		dest.writeString(fstunit);
		dest.writeString(sndunit);
		dest.writeString(smlunit);
		dest.writeString(wareKind);
		dest.writeString(saveDate);
		dest.writeString(wareQgp);
		dest.writeString(wareCode);
		dest.writeString(warebarcode);

		dest.writeDouble(fstpackgene);
		dest.writeDouble(sndpackgene);
		dest.writeDouble(fstsale);
		dest.writeDouble(smlsale);

		dest.writeString(detailmemo);
		dest.writeString(warephpath);
		dest.writeString(splikMark);
		dest.writeString(mainFstStockNum);
		dest.writeString(mainStockNum);
		dest.writeString(updateTime);
		dest.writeString(mStock);
		dest.writeDouble(mSmlStock);
	}

	/**
	 * Needed for Parcelable. createFromParcel delegates to the Parcel constructor, and newArray
	 * returns an array of the requested size filled with nulls.
	 */
	public static final Creator<WareInfos> CREATOR = new Creator<WareInfos>() {
		@Override
		public WareInfos[] newArray(int i) {
			return new WareInfos[i];
		}

		@Override
		public WareInfos createFromParcel(Parcel parcel) {
			return new WareInfos(parcel);
		}
	};
}
