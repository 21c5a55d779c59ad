/*
 * Runs the shared MAC-address check with type "ethernet" under its own test name.
 */
package com.product.test.testcase;

public class CheckEthernetMacTest extends CheckMacAddressTest {

    public CheckEthernetMacTest() {
        super("ethernet");
    }

    @Override
    public String getName() {
        return "CheckEthernetMacTest";
    }
}
