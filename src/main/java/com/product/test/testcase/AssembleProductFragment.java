/*
 * Manufacturing fragment that only reports the assemble-product test type.
 */
package com.product.test.testcase;

import com.product.test.TestCommon;

public class AssembleProductFragment extends ManufacturingFragment{

    @Override
    public TestCommon.TEST_TYPE getTestType() {
        return TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT;
    }

}
