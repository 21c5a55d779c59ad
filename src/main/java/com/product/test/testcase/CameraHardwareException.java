/*
 * Checked exception that wraps another Throwable as its cause.
 */
package com.product.test.testcase;

public class CameraHardwareException extends Exception {

    public CameraHardwareException(Throwable original) {
        super(original);
    }
}
