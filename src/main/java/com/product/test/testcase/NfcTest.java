package com.product.test.testcase;

// SKELETON: behaviour still to be written.
public class NfcTest extends ProductTest {

    @Override
    public String getName() {
        return "NfcTest";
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
