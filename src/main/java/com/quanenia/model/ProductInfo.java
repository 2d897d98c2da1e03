/*
 * Holds one product's code, name, type and validity end date as strings, each with a plain getter
 * and setter. The end date is stored as text and never parsed or checked here.
 */
package com.quanenia.model;

public class ProductInfo {

    public String getProductCode() {
        return mProductCode;
    }

    public void setProductCode(String mProductCode) {
        this.mProductCode = mProductCode;
    }

    public String getProductName() {
        return mProductName;
    }

    public void setProductName(String mProductName) {
        this.mProductName = mProductName;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getValidityEndDate() {
        return mValidityEndDate;
    }

    public void setValidityEndDate(String mValidityEndDate) {
        this.mValidityEndDate = mValidityEndDate;
    }

    /**
     * No annotations or initializers, so each field is null until its setter runs.
     */
    private String mProductCode;
    private String mProductName;
    private String mType;
    private String mValidityEndDate;

}
