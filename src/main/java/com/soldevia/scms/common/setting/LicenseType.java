/*
 * Two license kinds with indexes 1 and 2. getIndex gives the number, and fromName maps an exact
 * constant name back to its constant, throwing for any other name.
 */
package com.soldevia.scms.common.setting;

public enum LicenseType {

	DEVELOPER_LICENSE(1),PRODUCTION_LICENSE(2);
	
	private int index;
	
	LicenseType(int index){
		this.index=index;
	}
	
	public static LicenseType fromName(String name) {
        return Enum.valueOf(LicenseType.class,name);
    }
	
	public static LicenseType[] all() {
        LicenseType[] types = values();
        return (LicenseType[])types.clone();
    }
	
	public int getIndex(){
		return index;
	}
}
