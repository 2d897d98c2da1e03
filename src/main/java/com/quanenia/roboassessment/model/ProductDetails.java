/*
 * Holds one test-series product as plain fields with getters and setters, with no checks or
 * derived values. Each field stays null until its setter runs, except purchased, which starts
 * false. Being Serializable lets a whole list of these travel inside an Intent or Bundle, which
 * works only while every field is itself serializable, as these Strings and the boolean are.
 */
package com.quanenia.roboassessment.model;

import java.io.Serializable;

/**
 * One test-series product of a stream, as the series details list it (a TSPD item). Serializable,
 * because the dashboard hands a stream's products to its page as a serialized list.
 */
public class ProductDetails implements Serializable {

    private String testSeriesName;
    private String streamCode;
    private String productCode;
    private String productName;
    private String productDescription;
    private String academicYearCode;
    private String subjectName;
    private String planPrice;
    /**
     * Never set means not bought, so a row whose flag was not filled in reads as unpurchased.
     */
    private boolean purchased;
    private String webinarLink;
    /**
     * Any field added here must be Serializable too, or handing the list to the page fails at
     * runtime.
     */
    private String courseCode;

    public String getTestSeriesName() {
        return testSeriesName;
    }

    public void setTestSeriesName(String testSeriesName) {
        this.testSeriesName = testSeriesName;
    }

    public void setStreamCode(String streamCode) {
        this.streamCode = streamCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public void setAcademicYearCode(String academicYearCode) {
        this.academicYearCode = academicYearCode;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setPlanPrice(String planPrice) {
        this.planPrice = planPrice;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public String getWebinarLink() {
        return webinarLink;
    }

    public void setWebinarLink(String webinarLink) {
        this.webinarLink = webinarLink;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }
}
