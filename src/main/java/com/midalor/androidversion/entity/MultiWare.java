/*
 * Carries one product line between Android components as a Parcelable. It holds identifiers,
 * names, prices, three unit names with their pack factors, purchase limit, stock, production date,
 * a group mode and the counts chosen at each unit level. writeToParcel and the Parcel constructor
 * move all 28 fields in one fixed order with matching types, so the two must change together.
 * Identity is narrower than content: equals and hashCode look only at id and isGift, so two
 * records for the same product differ in sets and maps only when their gift flag differs.
 */
package com.midalor.androidversion.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiWare implements Parcelable{
	private String id;// "101217",商品Id
	private String smlnumber;// "1.00",
	private String smlsale;// "5.00",
	private String fstsale;// "5.00",
	private String name;// "西林香姜茶",商品名
	private String pnumber;// "20.0000",//大包数量
	private String ids;// "103.00238",
	private int isChosed;
	private int isChecked;
	/**
	 * isGift is the second half of the identity used by equals and hashCode; changing it on an
	 * object already stored in a HashSet or used as a HashMap key leaves it under its old hash
	 * bucket.
	 */
	private int isGift;
	
	private String code;// 商品编码
	private String specs;// 商品规格
	private String ibarcode;// 条码编号
	
	private String fstunit;//商品的最大単位
	private String sndunit;//商品的中单位
	private String smallunit;//商品的最小単位
	private double fstpackgene;//最大単位的大包量
	private double sndpackgene;//最小単位的小包量
	
	private double limitNum;//商品限购数量（已经包含限购数量）
	/**
	 * Kept as a String, unlike the double limitNum and stockNum, and carried through the parcel
	 * with writeString.
	 */
	private String saledNum;
	private double stockNum;//库存数量
	private String stockPnum;//P库存数量
	
	private String productdate;//生产日期
	private int group;//是否是分组类型：0 ：默认， 1， 降序 ，2 升序

	private String descNum;//用来显示需要显示的num数量
	
	private int fstnum;//最大単位的数量
	private int sndnum;//中间単位的数量
	/**
	 * smlnum is a double while fstnum and sndnum are ints, so only the smallest unit can hold a
	 * fractional count; the parcel code uses readDouble and writeDouble for it.
	 */
	private double smlnum;//最小単位的数量
	/**
	 * Leaves every String null and every number 0, so all objects built this way with isGift 0 are
	 * equal to each other until setId is called.
	 */
	public MultiWare(){
		super();
	}
	
	/**
	 * Reads fields in exactly the order and types writeToParcel writes them: seven strings, three
	 * ints, six strings, three doubles, a string, a double, two strings, an int, a string, two
	 * ints and a double. Adding, removing or moving a field on one side only shifts every later
	 * value into the wrong field.
	 */
	public MultiWare(Parcel read){  
        id = read.readString();
        smlnumber = read.readString();  
        smlsale = read.readString();
        fstsale = read.readString();
        name = read.readString();
        pnumber= read.readString();
        ids = read.readString();
        isChosed = read.readInt();
        isChecked = read.readInt();
        isGift = read.readInt();
        code = read.readString();
        specs = read.readString();
        ibarcode = read.readString();
        fstunit = read.readString();
        sndunit = read.readString();
        smallunit = read.readString();
        fstpackgene = read.readDouble();
        sndpackgene = read.readDouble();
        limitNum = read.readDouble();
        saledNum = read.readString();
        stockNum = read.readDouble();
        stockPnum = read.readString();
        productdate = read.readString();
        group = read.readInt();
        descNum = read.readString();
        fstnum = read.readInt();
        sndnum = read.readInt();
        smlnum = read.readDouble();
    }  
	
	/**
	 * Leaves id null. Such an object equals another MultiWare only if that one also has a null id
	 * and the same isGift.
	 */
	public MultiWare(String ids, String smlnumber, String smlsale,
			String fstsale) {
		super();
		this.ids = ids;
		this.smlnumber = smlnumber;
		this.smlsale = smlsale;
		this.fstsale = fstsale;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSmlnumber() {
		return smlnumber;
	}

	public void setSmlnumber(String smlnumber) {
		this.smlnumber = smlnumber;
	}

	public String getSmlsale() {
		return smlsale;
	}

	public void setSmlsale(String smlsale) {
		this.smlsale = smlsale;
	}

	public String getFstsale() {
		return fstsale;
	}

	public void setFstsale(String fstsale) {
		this.fstsale = fstsale;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPnumber() {
		return pnumber;
	}

	public void setPnumber(String pnumber) {
		this.pnumber = pnumber;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}
	
	public int getIsChosed() {
		return isChosed;
	}
	public void setIsChosed(int isChosed) {
		this.isChosed = isChosed;
	}

	public int getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(int isChecked) {
		this.isChecked = isChecked;
	}

	public int getIsGift() {
		return isGift;
	}

	public void setIsGift(int isGift) {
		this.isGift = isGift;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	public String getIbarcode() {
		return ibarcode;
	}

	public void setIbarcode(String ibarcode) {
		this.ibarcode = ibarcode;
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

	public String getSmallunit() {
		return smallunit;
	}

	public void setSmallunit(String smallunit) {
		this.smallunit = smallunit;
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

	public double getLimitNum() {
		return limitNum;
	}

	public void setLimitNum(double limitNum) {
		this.limitNum = limitNum;
	}

	public String getSaledNum() {
		return saledNum;
	}

	public void setSaledNum(String saledNum) {
		this.saledNum = saledNum;
	}

	public double getStockNum() {
		return stockNum;
	}

	public void setStockNum(double stockNum) {
		this.stockNum = stockNum;
	}
	public String getStockPnum() {
		return stockPnum;
	}

	public void setStockPnum(String stockPnum) {
		this.stockPnum = stockPnum;
	}
	
	public String getProductdate() {
		return productdate;
	}

	public void setProductdate(String productdate) {
		this.productdate = productdate;
	}
	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}
	public String getDescNum() {
		return descNum;
	}

	public void setDescNum(String descNum) {
		this.descNum = descNum;
	}

	public int getFstnum() {
		return fstnum;
	}

	public void setFstnum(int fstnum) {
		this.fstnum = fstnum;
	}

	public int getSndnum() {
		return sndnum;
	}

	public void setSndnum(int sndnum) {
		this.sndnum = sndnum;
	}

	public double getSmlnum() {
		return smlnum;
	}

	public void setSmlnum(double smlnum) {
		this.smlnum = smlnum;
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// This write order is the contract for MultiWare(Parcel); the arg1 flags are not
		// consulted.
		dest.writeString(id);
		dest.writeString(smlnumber);
		dest.writeString(smlsale);
		dest.writeString(fstsale);
		dest.writeString(name);
		dest.writeString(pnumber);
		dest.writeString(ids);
		dest.writeInt(isChosed);
		dest.writeInt(isChecked);
		dest.writeInt(isGift);
		dest.writeString(code);
		dest.writeString(specs);
		dest.writeString(ibarcode);
		dest.writeString(fstunit);
		dest.writeString(sndunit);
		dest.writeString(smallunit);
		dest.writeDouble(fstpackgene);
		dest.writeDouble(sndpackgene);
		dest.writeDouble(limitNum);
		dest.writeString(saledNum);
		dest.writeDouble(stockNum);
		dest.writeString(stockPnum);
		dest.writeString(productdate);
		dest.writeInt(group);
		dest.writeString(descNum);
		dest.writeInt(fstnum);
		dest.writeInt(sndnum);
		dest.writeDouble(smlnum);
	}  
	
	/**
	 * Android calls createFromParcel to rebuild a MultiWare on the receiving side and newArray for
	 * typed arrays; the field must be public static final and named CREATOR for the framework to
	 * find it.
	 */
	public static final Parcelable.Creator<MultiWare> CREATOR = new Parcelable.Creator<MultiWare>() {  
  
        @Override  
        public MultiWare createFromParcel(Parcel source) {  
            return new MultiWare(source);  
        }  
  
        @Override  
        public MultiWare[] newArray(int size) {  
            return new MultiWare[size];  
        } 
    };

	@Override
	public String toString() {
		// Lists 19 of the 28 fields; limitNum, stockNum, stockPnum, productdate, group, descNum,
		// fstnum, sndnum and smlnum are left out, so two records that print the same may still
		// differ there.
		return "MultiWare [id=" + id + ", ids=" + ids + ", smlnumber="
				+ smlnumber + ", smlsale=" + smlsale + ", fstsale=" + fstsale
				+ ", name=" + name + ", pnumber=" + pnumber + ", isChosed="
				+ isChosed + ", isChecked=" + isChecked + ", isGift=" + isGift
				+ ", code=" + code + ", specs=" + specs + ", ibarcode="
				+ ibarcode + ", fstunit=" + fstunit + ", sndunit=" + sndunit
				+ ", smallunit=" + smallunit + ", fstpackgene=" + fstpackgene
				+ ", sndpackgene=" + sndpackgene + ", saledNum=" + saledNum
				+ "]";
	}

	@Override
	public boolean equals(Object o) {
		// The same reference is equal at once; a null or non-MultiWare argument fails the
		// instanceof test and falls through to false.
		if (this == o) {
			return true;
		} else if (o instanceof MultiWare) {
			MultiWare mul = (MultiWare) o;
			// A null id matches only another null id.
			if ((getId() == null ? mul.getId() == null : getId().equals(mul.getId()))
					&& mul.getIsGift() == getIsGift()) {
				// Example: ids "101217" with isGift 0 and with isGift 1 are not equal, while two
				// "101217" records with isGift 0 are equal even if their prices or names differ.
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal objects share a hash. Example: a null id
		// and isGift 1 give 31 * 0 + 1 = 1; int overflow in the multiplication simply wraps.
		return 31 * (id == null ? 0 : id.hashCode()) + isGift;
	}
}
