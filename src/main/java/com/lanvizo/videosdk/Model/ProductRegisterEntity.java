/*
 * Pairs an integer OptType with a ProductKey string, through plain getters and setters that store
 * values unchecked.
 */
package com.lanvizo.videosdk.Model;

public class ProductRegisterEntity {
	int OptType;
	String ProductKey;

	public int getOptType() {
		return OptType;
	}

	public String getProductKey() {
		return ProductKey;
	}

	public void setOptType(int OptType) {
		this.OptType = OptType;
	}

	public void setProductKey(String ProductKey) {
		this.ProductKey = ProductKey;
	}

}
