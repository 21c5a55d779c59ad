/*
 * Checked exception type carrying no message or cause of its own.
 */
package com.product.test.testcase;

public class CameraDisabledException extends Exception {

}
