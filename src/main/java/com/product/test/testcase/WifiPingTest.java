package com.product.test.testcase;

// SKELETON: behaviour still to be written.
public class WifiPingTest extends ProductTest {

    @Override
    public String getName() {
        return "WifiPingTest";
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public int getTimeout() {
        return 60;
    }
}
