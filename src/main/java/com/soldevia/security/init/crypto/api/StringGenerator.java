/*
 * Declares generation of the digit string that KeyGeneratorImpl passes to ExpressionEvaluator.
 */
package com.soldevia.security.init.crypto.api;

public interface StringGenerator {

	public String generateString();
}
