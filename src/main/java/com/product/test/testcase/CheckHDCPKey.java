/*
 * Decides the result immediately in onCreate, from whether a read-only system property marks an
 * HDCP key as present.
 */
package com.product.test.testcase;

import android.os.Bundle;
import android.os.SystemProperties;

public class CheckHDCPKey extends ProductTest {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(have_HDCP_Key()){
            testPass("CheckHDCPKey : Test Passed!");
        }else{
            testFail("CheckHDCPKey : Test Failed! Not HDCP key!");
        }
    }
    
    private boolean have_HDCP_Key(){
        // Only the exact value 1 passes; a missing property or any other value fails.
        return "1".equals(SystemProperties.get("ro.qbic.hdcp_key", null));
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public String getName() {
        return "CheckHDCPKey";
    }

    @Override
    public String getCode() {
        return null;
    }

}
