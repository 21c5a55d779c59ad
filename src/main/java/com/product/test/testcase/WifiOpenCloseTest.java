package com.product.test.testcase;

// SKELETON: behaviour still to be written.
public class WifiOpenCloseTest extends ProductTest {

    @Override
    public String getName() {
        return "WifiOpenCloseTest";
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public int getTimeout() {
        return 20;
    }
}
