/*
 * Stand-in for the SDK API class that a verified SDK patch brings (the patch itself can't be had):
 * only getVersion, which the patch loader reads.
 */
package com.in2wow.sdk;

public class I2WSDKAPI {
	/** The API version of these stand-in implementations. */
	public static final int VERSION = 3;

	public static int getVersion() {
		return VERSION;
	}
}
