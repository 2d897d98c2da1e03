/*
 * Three update states, each paired with a fixed index: New 1, Updated 2 and UpdatedFailed 3. Name
 * lookup throws IllegalArgumentException for an unknown name.
 */
package com.soldevia.scms.common.protocol.types;

public enum UpdateStatus {

	New(1),
	Updated(2),
	UpdatedFailed(3);
	
	private UpdateStatus(int index){
		this.index=index;
	}
	
	public static UpdateStatus fromName(String name) {
        return Enum.valueOf(UpdateStatus.class,name);
    }
	
	public static UpdateStatus[] all() {
        UpdateStatus[] types = values();
        return (UpdateStatus[])types.clone();
    }
	
	public int getIndex(){
		return index;
	}
	
	private int index;
}
