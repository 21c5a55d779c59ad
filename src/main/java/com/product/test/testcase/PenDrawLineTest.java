package com.product.test.testcase;

// SKELETON: behaviour still to be written.
public class PenDrawLineTest extends ProductTest {

    @Override
    public String getName() {
        return "PenDrawLineTest";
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
