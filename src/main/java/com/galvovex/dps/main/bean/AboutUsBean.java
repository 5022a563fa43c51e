/*
 * Serializable holder for an about-us response: a status string plus the company name, address,
 * email and hotline text, each read and written through a plain getter and setter.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;

public class AboutUsBean implements Serializable {

    /**
     * Status is kept as text here, while beans such as CategoryBanner map their status to an int.
     */
    private String status;
    private String mobileCompanyName;
    private String mobileCompanyAddress;
    private String mobileEmall;
    private String mobileHotLine;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMobileCompanyName() {
        return mobileCompanyName;
    }

    public void setMobileCompanyName(String mobileCompanyName) {
        this.mobileCompanyName = mobileCompanyName;
    }

    public String getMobileCompanyAddress() {
        return mobileCompanyAddress;
    }

    public void setMobileCompanyAddress(String mobileCompanyAddress) {
        this.mobileCompanyAddress = mobileCompanyAddress;
    }

    public String getMobileEmall() {
        return mobileEmall;
    }

    public void setMobileEmall(String mobileEmall) {
        this.mobileEmall = mobileEmall;
    }

    public String getMobileHotLine() {
        return mobileHotLine;
    }

    public void setMobileHotLine(String mobileHotLine) {
        this.mobileHotLine = mobileHotLine;
    }
}
