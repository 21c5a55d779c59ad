/*
 * Runs the shared MAC-address check with type "bluetooth" under its own test name.
 */
package com.product.test.testcase;

public class CheckBluetoothMacTest extends CheckMacAddressTest {

    public CheckBluetoothMacTest() {
        super("bluetooth");
    }

    @Override
    public String getName() {
        return "CheckBluetoothMacTest";
    }
}
