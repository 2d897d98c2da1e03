/*
 * Handles an SDK upgrade by passing the previous upgrade data and device parameters straight to an
 * SDKUpgradeProcessorService. That service is built once from the context in the constructor and
 * reused for every call. No checks are made here; validation and errors come from the service.
 */
package com.soldevia.security.impl;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.services.SDKUpgradeProcessorService;
import com.soldevia.security.spi.SDKUpgradeProcessor;

import java.util.List;

public class SDKUpgradeProcessorImpl implements SDKUpgradeProcessor {
	private SDKUpgradeProcessorService sdkUpgradeProcessorService;
	private Context context;
	private static final String TAG = SDKUpgradeProcessorImpl.class.getName();

	public SDKUpgradeProcessorImpl(Context context) {
		this.context = context;
		sdkUpgradeProcessorService = new SDKUpgradeProcessorService(this.context);

	}

	@Override
	public void handleSDKUpgrade(String prevSDKUpgradeData, List deviceParams)
			throws SecurityException {

		Log.i(TAG, "In handleSDKUpgrade() method in SDKUpgradeProcessorImpl");
		sdkUpgradeProcessorService.handleSDKUpgrade(prevSDKUpgradeData,
				deviceParams);

	}

}
