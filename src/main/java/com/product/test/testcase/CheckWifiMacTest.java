/*
 * Fixes the MAC range check to the "wifi" type under its own test name.
 */
package com.product.test.testcase;

public class CheckWifiMacTest extends CheckMacAddressTest{

	public CheckWifiMacTest() {
		super("wifi");
	}

	@Override
	public String getName() {
		return "CheckWifiMacTest";
	}

}
