package com.product.test.testcase;

// SKELETON: behaviour still to be written.
public class FlashTest extends ProductTest {

    @Override
    public String getName() {
        return "FlashTest";
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public int getTimeout() {
        return 0;
    }
}
