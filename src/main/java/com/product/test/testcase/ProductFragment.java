/*
 * ManufacturingFragment subclass that reports the PRODUCTION test type from getTestType.
 */
package com.product.test.testcase;

import com.product.test.TestCommon;

public class ProductFragment extends ManufacturingFragment{
    public ProductFragment() {
    }
    @Override
    public TestCommon.TEST_TYPE getTestType() {
        return TestCommon.TEST_TYPE.PRODUCTION;
    }
}
