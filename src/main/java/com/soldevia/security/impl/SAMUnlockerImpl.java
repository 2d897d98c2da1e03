/*
 * Unlocks the SAM with a security key through a SAMUnlockerService that is created once in the
 * constructor and reused across calls.
 */
package com.soldevia.security.impl;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.provider.services.SAMUnlockerService;
import com.soldevia.security.spi.SAMUnlocker;

public class SAMUnlockerImpl implements SAMUnlocker {

	private SAMUnlockerService unlockerService;
	private final String TAG = "com.soldevia.security.impl.SAMUnlockerImpl";
	
	public SAMUnlockerImpl(Context context){
		this.unlockerService = new SAMUnlockerService(context);
	}
	
	@Override
	public boolean unlock(String securityKey) throws SecurityException {
		boolean flag  = false ;
		try{
			
			flag = unlockerService.unlock(securityKey);
		}
		catch (SecurityException securityException) {
			Log.e(TAG, "Exception occured while unlocking the SAM\n"
					+ securityException.getMessage(), securityException);
			// A failed unlock is logged with its stack trace and rethrown unchanged. flag is
			// returned only when the service returns normally.
			throw securityException;			
		}
		return flag;
	}

}
