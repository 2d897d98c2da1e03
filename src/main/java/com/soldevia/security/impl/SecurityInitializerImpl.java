/*
 * Forwards library initialization and certificate handling to a SecurityInitializerService held in
 * a field. Which service constructor is used depends on whether this object was built with a
 * context. writeCertificatesToTrustStore replaces the field with a context-free service, so later
 * isCertificateInstalled, installCertificate and initialize calls go to that new instance.
 */
package com.soldevia.security.impl;

import android.content.Context;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.provider.services.SecurityInitializerService;
import com.soldevia.security.spi.SecurityInitializer;

import java.util.ArrayList;

/**
 * @purpose Security library initialize and update class declared to call
 *          necessary methods to initialize and update the library
 * 
 */
public class SecurityInitializerImpl implements SecurityInitializer {

	private SecurityInitializerService secInitializerService;

	public SecurityInitializerImpl() {

		secInitializerService = new SecurityInitializerService();
	}

	public SecurityInitializerImpl(Context context) {

		secInitializerService = new SecurityInitializerService(context);
	}

	@Override
	public void initialize(String tenantPasscode, String serverUrl,
			ArrayList deviceParams) throws SecurityException {

		secInitializerService.initialize(tenantPasscode, serverUrl,
				deviceParams);

	}

	@Override
	public void initialize() throws SecurityException {
		secInitializerService.initialize();
	}

	@Override
	public void writeCertificatesToTrustStore(Context context)
			throws SecurityException {
		// Replacing the shared field means the context given to this object's constructor no
		// longer backs subsequent calls on this object.
		secInitializerService = new SecurityInitializerService();
		secInitializerService.writeCertificatesToTrustStore(context);
	}

	@Override
	public boolean isCertificateInstalled() throws SecurityException {
		return secInitializerService.isCertificateInstalled();
	}

	@Override
	public void installCertificate() throws SecurityException {
		secInitializerService.installCertificate();
	}

}
