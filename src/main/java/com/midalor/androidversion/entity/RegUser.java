package com.midalor.androidversion.entity;

/**
 * 试用注册用户（服务器reg_user表的一行）。
 */
public class RegUser {
    private String name;
    private String idate;
    private String address;
    private String e_mail;
    private String memo;
    private String mobilephone;

    public RegUser(String name, String idate, String address, String e_mail, String memo, String mobilephone) {
        this.name = name;
        this.idate = idate;
        this.address = address;
        this.e_mail = e_mail;
        this.memo = memo;
        this.mobilephone = mobilephone;
    }

    public String getName() {
        return name;
    }

    public String getIdate() {
        return idate;
    }

    public String getAddress() {
        return address;
    }

    public String getE_mail() {
        return e_mail;
    }

    public String getMemo() {
        return memo;
    }

    public String getMobilephone() {
        return mobilephone;
    }
}
