/*
 * ManufacturingFragment subclass that reports the RF_TEST test type from getTestType.
 */
package com.product.test.testcase;

import com.product.test.TestCommon;

public class RFTestFragment extends ManufacturingFragment{

    @Override
    public TestCommon.TEST_TYPE getTestType() {
        return TestCommon.TEST_TYPE.RF_TEST;
    }
}
