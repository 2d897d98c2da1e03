/*
 * Supplies an app identifier by asking a RotatingTokenGenerator, created once per instance from
 * the given context, for its next token on each getAppId call.
 */
package com.soldevia.security.impl;

import android.content.Context;

import com.soldevia.security.spi.AppIdentifier;
import com.soldevia.security.token.RotatingTokenGenerator;

public class IdentifierImpl implements AppIdentifier {

	private RotatingTokenGenerator identifierService;

	public IdentifierImpl(Context context) {
		identifierService = new RotatingTokenGenerator(context);

	}

	@Override
	public String getAppId() {

		return identifierService.nextToken();
	}

}
