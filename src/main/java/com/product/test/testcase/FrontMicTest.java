/*
 * Runs the shared sound recorder test on the front microphone. onCreate selects TYPE_FRONT_MIC and
 * runs rec_front.sh, and onDestroy runs rec_front_close.sh after the superclass teardown.
 */
package com.product.test.testcase;

import android.os.Bundle;

import com.product.test.Utils;

public class FrontMicTest extends SoundRecorderTest {

    public FrontMicTest() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMicType(TYPE_FRONT_MIC);
        Utils.executeComand("system/bin/rec_front.sh");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.executeComand("system/bin/rec_front_close.sh");
    }

    @Override
    public String getName() {
        return "FrontMicTest";
    }

}
