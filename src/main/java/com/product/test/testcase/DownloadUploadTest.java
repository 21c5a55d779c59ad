package com.product.test.testcase;

// SKELETON: behaviour still to be written.
public class DownloadUploadTest extends ProductTest {

    @Override
    public String getName() {
        return "DownloadUploadTest";
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public int getTimeout() {
        return 120;
    }
}
