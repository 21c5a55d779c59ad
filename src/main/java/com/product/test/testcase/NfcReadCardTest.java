package com.product.test.testcase;

// SKELETON: behaviour still to be written.
public class NfcReadCardTest extends ProductTest {

    @Override
    public String getName() {
        return "NfcReadCardTest";
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public int getTimeout() {
        return 30;
    }
}
