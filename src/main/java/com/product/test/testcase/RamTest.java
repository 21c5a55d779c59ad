/*
 * Compares the device's total RAM with an expected capacity and tolerance, and passes or fails at
 * once in onCreate with the figures in the detail text. The expected pair comes from TestConfig's
 * RAM config, with built-in defaults when it cannot be read.
 */
package com.product.test.testcase;

import android.os.Bundle;

import com.product.test.TestConfig;
import com.product.test.TestUtils;

import java.io.FileNotFoundException;
import java.util.HashMap;

public class RamTest extends ProductTest {

    private static final long RAM_VALUE = 1024;
    private static final long RAM_ERROR_VALUE = 100;
    private String ram;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long ramMemory = TestUtils.getTotalRam();
        // Dividing by 1024 yields the MB figure shown in the message, which treats getTotalRam's
        // value as kilobytes.
        long ramSize = ramMemory / 1024;
        long[] data = getRamSizes();
        long ramData = data[0];
        long errorData = data[1];
        // The bound is strict. 1943 MB against 2048 ± 100 differs by 105 and fails, and a
        // difference of exactly 100 also fails.
        boolean isValid = Math.abs(ramSize - ramData) < errorData;
        ram = "Ram total size is " + ramSize + " MB, expect size is " + ramData + " MB -/+ " + errorData + " MB";
        testResult(isValid, ram);
    }

    private long[] getRamSizes() {
        // These defaults of 1024 MB ± 100 MB remain when the config is missing or invalid.
        long ramSize = RAM_VALUE;
        long errorSize = RAM_ERROR_VALUE;
        try {
            HashMap<String, Long> config = TestConfig.getRamConfig();
            ramSize = config.get("capacity");
            errorSize = config.get("delta");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (TestConfig.TestConfigException e) {
            e.printStackTrace();
        }
        return new long[] {
                ramSize, errorSize
        };
    }

    private void testResult(final boolean result, String content) {
        if (result) {
            testPass(content);
        } else {
            testFail(content);
        }
    }

    @Override
    public int getTimeout() {
        // No built-in timeout, since the result is decided inside onCreate.
        return 0;
    }

    @Override
    public String getName() {
        return "RamTest";
    }

    @Override
    public String getCode() {
        return null;
    }

}
