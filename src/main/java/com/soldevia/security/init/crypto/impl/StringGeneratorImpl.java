/*
 * Builds a random string of digits and passes it through a new OperationMapper, which replaces
 * repeated digits.
 */
package com.soldevia.security.init.crypto.impl;

import com.soldevia.security.init.crypto.api.StringGenerator;
import com.soldevia.security.init.crypto.util.RandomUtils;

public class StringGeneratorImpl implements StringGenerator {

	@Override
	public String generateString() {
		// randomOffset returns 9 or 10, so the loop appends 8 or 9 random values.
		int len = RandomUtils.randomOffset();
		StringBuffer s = new StringBuffer();
		OperationMapper mapper;

		mapper = new OperationMapper();

		// randomDigit can return 10, which appends two characters, "1" and "0".
		for (int i = 1; i < len; i++) {
			s.append(RandomUtils.randomDigit());
		}

		String key = mapper.buildUniqueKey(s.toString());
		return key;
	}
}
