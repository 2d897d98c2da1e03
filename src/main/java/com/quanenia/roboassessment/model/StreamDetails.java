package com.quanenia.roboassessment.model;

import java.util.ArrayList;

/**
 * One stream of the test series (an SPD item): its code, its name and its products, which the
 * dashboard shows as the stream's tab of tests.
 */
public class StreamDetails {

    private String streamCode;
    private String streamName;
    private ArrayList<ProductDetails> productDetailsList = new ArrayList<>();

    public String getStreamCode() {
        return streamCode;
    }

    public void setStreamCode(String streamCode) {
        this.streamCode = streamCode;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    /** The stream's products, as set by setProductDetailsList. */
    public ArrayList<ProductDetails> getTestList() {
        return productDetailsList;
    }

    public void setProductDetailsList(ArrayList<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }
}
