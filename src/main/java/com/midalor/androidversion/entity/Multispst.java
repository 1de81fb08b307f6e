/*
 * Holds one bill record (limits, sale counters, ware strings and three lists of MultiWare) and
 * carries it between Android components as a Parcelable. writeToParcel writes every field in a
 * fixed order. The Parcel constructor, reached through CREATOR, reads them back in that same
 * order, so the two must always be edited together. Equality and hash code rest on billid alone,
 * so two instances with the same billid match in sets and maps whatever their other fields hold.
 */
package com.midalor.androidversion.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Multispst implements Parcelable{
    private int billid;
    private String billno;
    private String name;
    private int customerid;
    private String shopcode;
    private String startDate;
    private String endDate;
    private String presentType;
    private int paidcostMode;
    private String saleLimitNum;
    private String ctmLimitNum;
    private String saledNum;
    private String saledPacNum;
    private String saleWares;
    private String giftWares;
    private int isAdd;
    /**
     * Declared as a raw ArrayList, unlike saleWare and giftWare, so nothing checks its element
     * type when it is set or read from a parcel.
     */
    private ArrayList wares;
    private String sale;
    private String totalSale;
    private String memo;
    private int isChoseWare;
    /*onsale 已经选择商品的提交字符串*/
    private String chosedWares;
    private int rtnCause;
    private ArrayList<MultiWare> saleWare;
    private ArrayList<MultiWare> giftWare;

    public Multispst() {
    }

    /**
     * Fills the fourteen identity, limit and ware-string fields. The other eleven (saledPacNum,
     * isAdd, wares, sale, totalSale, memo, isChoseWare, chosedWares, rtnCause, saleWare, giftWare)
     * stay at 0 or null until their setters run.
     */
    public Multispst(int billid, String billno, String name, int customerid, String shopcode, String startDate, String endDate, String presentType, int paidcostMode, String saleLimitNum, String ctmLimitNum, String saledNum, String saleWares, String giftWares) {
        this.billid = billid;
        this.billno = billno;
        this.name = name;
        this.customerid = customerid;
        this.shopcode = shopcode;
        this.startDate = startDate;
        this.endDate = endDate;
        this.presentType = presentType;
        this.paidcostMode = paidcostMode;
        this.saleLimitNum = saleLimitNum;
        this.ctmLimitNum = ctmLimitNum;
        this.saledNum = saledNum;
        this.saleWares = saleWares;
        this.giftWares = giftWares;
    }

    @Override
    public String toString() {
        // Covers the fourteen constructor fields plus saledPacNum and isAdd. wares, sale,
        // totalSale, memo, isChoseWare, chosedWares, rtnCause and both MultiWare lists do not
        // appear in the text.
        return "Multispst [billid=" + billid + ", billno=" + billno + ", name="
                + name + ", customerid=" + customerid + ", shopcode="
                + shopcode + ", startDate=" + startDate + ", endDate="
                + endDate + ", presentType=" + presentType + ", paidcostMode="
                + paidcostMode + ", saleLimitNum=" + saleLimitNum
                + ", ctmLimitNum=" + ctmLimitNum + ", saledNum=" + saledNum
                + ", saledPacNum=" + saledPacNum + ", saleWares="
                + saleWares + ", giftWares=" + giftWares + ", isAdd=" + isAdd
                + "]";
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format: billid as int, then billno and name as strings, then
        // customerid as int, and so on. Moving or adding a write without the matching read in the
        // Parcel constructor shifts every later field.
        dest.writeInt(billid);
        dest.writeString(billno);
        dest.writeString(name);
        dest.writeInt(customerid);
        dest.writeString(shopcode);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(presentType);
        dest.writeInt(paidcostMode);
        dest.writeString(saleLimitNum);
        dest.writeString(ctmLimitNum);
        dest.writeString(saledNum);
        dest.writeString(saleWares);
        dest.writeString(giftWares);
        // isAdd and saledPacNum come after giftWares rather than beside saledNum, and the reader
        // follows this placement.
        dest.writeInt(isAdd);
        dest.writeString(saledPacNum);
        // writeList stores each element with its type marker, so every element must be a type
        // Parcel can write, such as a Parcelable MultiWare.
        dest.writeList(wares);
        dest.writeString(sale);
        dest.writeString(totalSale);
        dest.writeString(memo);
        dest.writeInt(isChoseWare);
        dest.writeString(chosedWares);
        dest.writeInt(rtnCause);
        dest.writeList(saleWare);
        dest.writeList(giftWare);
    }

    /**
     * Android calls createFromParcel to rebuild a single Multispst through the Parcel constructor,
     * and newArray when it needs a typed array of them.
     */
    public static final Creator<Multispst> CREATOR = new Creator<Multispst>() {
        public Multispst createFromParcel(Parcel in) {
            return new Multispst(in);
        }

        public Multispst[] newArray(int size) {
            return new Multispst[size];
        }
    };

    /**
     * Reads each value in exactly the order writeToParcel wrote it, so it only works on parcels
     * produced by that method.
     */
    public Multispst(Parcel source) {
        super();
        billid = source.readInt();
        billno = source.readString();
        name = source.readString();
        customerid = source.readInt();
        shopcode = source.readString();
        startDate = source.readString();
        endDate = source.readString();
        presentType = source.readString();
        paidcostMode = source.readInt();
        saleLimitNum = source.readString();
        ctmLimitNum = source.readString();
        saledNum = source.readString();
        saleWares = source.readString();
        giftWares = source.readString();
        isAdd = source.readInt();
        saledPacNum = source.readString();
        try {
            // MultiWare's class loader is looked up by name so Parcel can instantiate the list's
            // elements. If the lookup throws ClassNotFoundException, the trace is printed and an
            // empty list is used instead.
            wares = source.readArrayList(Class.forName("com.midalor.androidversion.entity.MultiWare").getClassLoader());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            wares = new ArrayList();
        }
        sale = source.readString();
        totalSale = source.readString();
        memo = source.readString();
        isChoseWare = source.readInt();
        chosedWares = source.readString();
        rtnCause = source.readInt();
        try {
            // Same class-loader lookup and empty-list fallback as for wares. It is repeated for
            // giftWare below, keeping the three list reads in write order.
            saleWare = source.readArrayList(Class.forName("com.midalor.androidversion.entity.MultiWare").getClassLoader());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            saleWare = new ArrayList<MultiWare>();
        }
        try {
            giftWare = source.readArrayList(Class.forName("com.midalor.androidversion.entity.MultiWare").getClassLoader());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            giftWare = new ArrayList<MultiWare>();
        }
    }

    /**
     * Returns the held list itself, so changes made by the caller show up in this object and in
     * what is later parcelled.
     */
    public ArrayList<MultiWare> getSaleWare() {
        return saleWare;
    }

    public void setSaleWare(ArrayList<MultiWare> saleWare) {
        this.saleWare = saleWare;
    }

    public ArrayList<MultiWare> getGiftWare() {
        return giftWare;
    }

    public void setGiftWare(ArrayList<MultiWare> giftWare) {
        this.giftWare = giftWare;
    }

    public int getRtnCause() {
        return rtnCause;
    }

    public void setRtnCause(int rtnCause) {
        this.rtnCause = rtnCause;
    }

    public int getIsChoseWare() {
        return isChoseWare;
    }

    public void setIsChoseWare(int isChoseWare) {
        this.isChoseWare = isChoseWare;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getBillid() {
        return billid;
    }

    public void setBillid(int billid) {
        this.billid = billid;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCustomerid() {
        return customerid;
    }

    public void setCustomerid(int customerid) {
        this.customerid = customerid;
    }

    public String getShopcode() {
        return shopcode;
    }

    public void setShopcode(String shopcode) {
        this.shopcode = shopcode;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getPresentType() {
        return presentType;
    }

    public void setPresentType(String presentType) {
        this.presentType = presentType;
    }

    public int getPaidcostMode() {
        return paidcostMode;
    }

    public void setPaidcostMode(int paidcostMode) {
        this.paidcostMode = paidcostMode;
    }

    public String getSaleLimitNum() {
        return saleLimitNum;
    }

    public void setSaleLimitNum(String saleLimitNum) {
        this.saleLimitNum = saleLimitNum;
    }

    public String getCtmLimitNum() {
        return ctmLimitNum;
    }

    public void setCtmLimitNum(String ctmLimitNum) {
        this.ctmLimitNum = ctmLimitNum;
    }

    public String getSaledNum() {
        return saledNum;
    }

    public void setSaledNum(String saledNum) {
        this.saledNum = saledNum;
    }

    public String getSaleWares() {
        return saleWares;
    }

    public void setSaleWares(String saleWares) {
        this.saleWares = saleWares;
    }

    public String getGiftWares() {
        return giftWares;
    }

    public void setGiftWares(String giftWares) {
        this.giftWares = giftWares;
    }

    public int getIsAdd() {
        return isAdd;
    }

    public void setIsAdd(int isAdd) {
        this.isAdd = isAdd;
    }

    public String getSaledPacNum() {
        return saledPacNum;
    }

    public void setSaledPacNum(String saledPacNum) {
        this.saledPacNum = saledPacNum;
    }

    /**
     * Returning the raw wares field as ArrayList<MultiWare> is an unchecked conversion. An element
     * of another type would only fail when it is used as a MultiWare.
     */
    public ArrayList<MultiWare> getWares() {
        return wares;
    }

    public void setWares(ArrayList<MultiWare> wares) {
        this.wares = wares;
    }

    public String getSale() {
        return sale;
    }

    public void setSale(String sale) {
        this.sale = sale;
    }

    public String getTotalSale() {
        return totalSale;
    }

    public void setTotalSale(String totalSale) {
        this.totalSale = totalSale;
    }

    public String getChosedWares() {
        return chosedWares;
    }

    public void setChosedWares(String chosedWares) {
        this.chosedWares = chosedWares;
    }

    /**
     * Two instances are equal when their billid matches. For example, billid 12 named A equals
     * billid 12 named B. Null or any other type fails the instanceof test and yields false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Multispst))
            return false;
        return ((Multispst) o).getBillid() == billid;
    }

    @Override
    public int hashCode() {
        return billid;
    }
}
