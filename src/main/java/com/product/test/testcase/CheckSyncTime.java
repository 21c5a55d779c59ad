/*
 * Treats the device clock as synced only from the calendar year, reporting the result immediately
 * in onCreate.
 */
package com.product.test.testcase;

import android.os.Bundle;

import java.util.Calendar;

public class CheckSyncTime extends ProductTest {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Calendar c = Calendar.getInstance();
	int year = c.get(Calendar.YEAR);
	// Only the year is compared: 2015 fails and 2016 passes, whatever the month or day.
	if (year <= 2015) {
	    testFail("device date of year  is " + year + ", not sync yet.");
	} else {
	    testPass("device date of year  is " + year + ".");
	}

    }

    @Override
    public int getTimeout() {
	return 10;
    }

    @Override
    public String getName() {
	return "CheckSyncTime";
    }

    @Override
    public String getCode() {
	return null;
    }

}
