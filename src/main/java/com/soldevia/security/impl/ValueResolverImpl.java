/*
 * Resolves device values through a ResolverService created once with the context and tenant
 * passcode. Device parameters given through setDeviceParameters are stored in that same service,
 * so they apply to every later resolveDeviceValue call, which forwards both its arguments as
 * given.
 */
package com.soldevia.security.impl;

import android.content.Context;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.services.ResolverService;
import com.soldevia.security.spi.DeviceParameterResolver;

import java.util.List;

public class ValueResolverImpl implements DeviceParameterResolver {

	private ResolverService resolverService;

	public ValueResolverImpl(Context context, String tentPassCode) {
		resolverService = new ResolverService(context, tentPassCode);
	}

	@Override
	public String resolveDeviceValue(String toResolve, String onResolvingError)
			throws SecurityException {

		return resolverService.resolveDeviceValue(toResolve, onResolvingError);
	}

	@Override
	public void setDeviceParameters(List deviceParameters) {
		resolverService.setDeviceParameters(deviceParameters);

	}
}
