/*
 * Four setting keys, numbered 1 to 4 in declaration order. getIndex returns that number, fromName
 * looks a key up by its exact name, and all() returns a fresh copy of the constants.
 */
package com.soldevia.scms.common.setting;

public enum SettingKey {

		GCM_SENDER_ID(1),ADMIN_OTP(2),REMOTE_ACCESS_ALLOWED(3),
		PROFILE_NAME(4)
		;
		private int index;
		
		SettingKey(int index){
			this.index=index;
		}
		
		public static SettingKey fromName(String name) {
	        return Enum.valueOf(SettingKey.class,name);
	    }
		
		public static SettingKey[] all() {
	        SettingKey[] keys = values();
	        return (SettingKey[])keys.clone();
	    }
		
		public int getIndex(){
			return index;
		}
}
