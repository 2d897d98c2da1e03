/*
 * Retires a device based on its parameters.
 */
package com.soldevia.security.spi;

import java.util.List;

public interface RetireDevice {
	/**
	 * The declared String return type makes this an ordinary method, not a constructor.
	 */
	String RetireDevice(List deviceParams);
}
