/*
 * Groups purchase-flow details as private fields, with the month count held as a string beside
 * several boolean flags.
 */
package com.quanenia.model;

public class PurchaseTracking {

	private String mStrProductCategory;
	private String mStrProductPackage;
	private String mStrNoOfMonths;
	private String mStrProductType;
	private boolean mIsViewMoreDetails;
	private String mStrScreenVisited;
	private boolean mIsProductAddedToCart;
	private String mStrSaleType;
	private String mStrTransactionStatus;
	private boolean mIsInAppCall;
 }
