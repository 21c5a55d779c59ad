/*
 * Result folder path: TestUtils' internal storage path plus "/ProductTestResult", fixed at class
 * load.
 */
package com.product.test.testcase;

import com.product.test.TestUtils;

public class TestResult {
	public static final String RESULT_FOLDER = TestUtils.getInternalStoregaPath()+"/ProductTestResult";
}
