package com.product.test.testcase;

// SKELETON: behaviour still to be written.
public class EarphoneTest extends ProductTest {

    @Override
    public String getName() {
        return "EarphoneTest";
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
