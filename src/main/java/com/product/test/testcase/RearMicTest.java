/*
 * Runs the inherited SoundRecorderTest with mic type 4 selected, invoking rec_rear.sh on create
 * and rec_rear_close.sh on destroy, and reports under the name RearMicTest.
 */
package com.product.test.testcase;

import android.os.Bundle;

import com.product.test.Utils;

public class RearMicTest extends SoundRecorderTest {
    
    
    /**
     * Both constructors pass straight through to SoundRecorderTest.
     */
    public RearMicTest(int immediatelyRecording) {
        super(immediatelyRecording);
    }
    public RearMicTest() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMicType(4);
        Utils.executeComand("system/bin/rec_rear.sh");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.executeComand("system/bin/rec_rear_close.sh");
    }

    @Override
    public String getName() {
        return "RearMicTest";
    }

}
