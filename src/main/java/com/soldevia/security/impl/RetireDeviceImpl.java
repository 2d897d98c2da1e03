/*
 * Retires the device on each call by building a RetireDeviceService from the stored context and
 * the given device parameters, then returning the string its retireDevice call yields.
 */
package com.soldevia.security.impl;

import android.content.Context;

import com.soldevia.security.services.RetireDeviceService;
import com.soldevia.security.spi.RetireDevice;

import java.util.List;

public class RetireDeviceImpl implements RetireDevice {

	private Context context = null;

	public RetireDeviceImpl(Context context) {
		this.context = context;

	}

	@Override
	public String RetireDevice(List deviceParams) {
		RetireDeviceService service = new RetireDeviceService(context,
				deviceParams);
		return service.retireDevice();
	}

}
