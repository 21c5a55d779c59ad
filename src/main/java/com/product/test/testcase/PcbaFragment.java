/*
 * Gives ManufacturingFragment the PCBA test type through getTestType.
 */
package com.product.test.testcase;

import com.product.test.TestCommon;

public class PcbaFragment extends ManufacturingFragment{
    public PcbaFragment() {
    }
    @Override
    public TestCommon.TEST_TYPE getTestType() {
        return TestCommon.TEST_TYPE.PCBA;
    }
}
