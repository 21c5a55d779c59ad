/*
 * Chooses the test plan for this device, and clears the stored test results whenever the source of
 * the plan changes. A non-empty test case file on sdcard, USB1, USB2 or internal storage, checked
 * in that order, selects TestPlanFromConfig. Without one, the first matching device check selects
 * a device plan, with CommonTestPlan as the fallback. The last source is kept as an int flag in
 * private shared preferences, and updateDatabase runs only when the new flag differs from the
 * stored one.
 */
package com.product.test;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

import com.product.test.testplan.BirchTestPlan;
import com.product.test.testplan.CommonTestPlan;
import com.product.test.testplan.Dmtab8ia;
import com.product.test.testplan.IadeaTestPlan;
import com.product.test.testplan.Mt799TestPlan;
import com.product.test.testplan.NabiJuniorAlogicTestPlan;
import com.product.test.testplan.NabiJuniorTestPlan;
import com.product.test.testplan.Ns15at10TestPlan;
import com.product.test.testplan.PhillipsEposterPlan;
import com.product.test.testplan.Q4KserialPlan;
import com.product.test.testplan.QbicTestPlan;
import com.product.test.testplan.Qc750for42TestPlan;
import com.product.test.testplan.Ra0181Plan;
import com.product.test.testplan.T7440nTestPlan;
import com.product.test.testplan.T8400nTestPlan;
import com.product.test.testplan.Ta630nTestPlan;
import com.product.test.testplan.Tb610n;
import com.product.test.testplan.TestPlan;
import com.product.test.testplan.TestPlanFromConfig;
import com.product.test.testplan.W1011aPlan;

import java.io.File;

public class TestPlanFactory
{
	public static TestPlan getTestPlan(Context context, String modleName)
	{
		// Stays -1 when no test case file is found; it becomes 1 for an external file and 2 for
		// the internal file.
		int TEST_PLAN_MODLE = -1;
		SharedPreferences preferences = context
				.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		TestPlan testPlan = null;
		// Flag values: 1 external file, 2 internal file, 0 device plan, 3 common plan, -1 never
		// stored. For example, if 0 is stored and an sdcard file appears, 0 != 1 clears the tables
		// and stores 1. The next call with the same file stores 1 again without clearing.
		int flag = preferences.getInt("flag", -1);

		File file = TestUtils.getTestCaseFromSdcard();
		// A file must exist and be non-empty. An empty file falls through to the next source.
		if (file.exists() && file.length() > 0)
		{
			if (flag != 1)
			{
				updateDatabase(context);
			}
			// commit writes synchronously, so the flag is saved before the plan is returned.
			preferences.edit().putInt("flag", 1).commit();
			TEST_PLAN_MODLE = 1;
		}
		else if (TestUtils.getTestCaseFromUSB1().exists()
				&& TestUtils.getTestCaseFromUSB1().length() > 0)
		{
			TEST_PLAN_MODLE = 1;
			if (flag != 1)
			{
				updateDatabase(context);
			}
			preferences.edit().putInt("flag", 1).commit();
		}
		else if (TestUtils.getTestCaseFromUSB2().exists()
				&& TestUtils.getTestCaseFromUSB2().length() > 0)
		{
			TEST_PLAN_MODLE = 1;
			if (flag != 1)
			{
				updateDatabase(context);
			}
			preferences.edit().putInt("flag", 1).commit();
		}
		else
		{
			// The internal file is checked only when none of the three external sources has a
			// file.
			file = TestUtils.getTestCaseFromInternal();
			if (file.exists() && file.length() > 0)
			{
				TEST_PLAN_MODLE = 2;
				if (flag != 2)
				{
					updateDatabase(context);
				}
				preferences.edit().putInt("flag", 2).commit();
			}
		}
		if (TEST_PLAN_MODLE != -1)
		{
			testPlan = new TestPlanFromConfig(context);
		}
		else
		{
			// Device checks run in this order and the first true one wins, so a device that
			// matches two checks gets the earlier plan.
			if (TestUtils.isW1011a())
			{

				testPlan = new W1011aPlan(context);
			}
			else if (TestUtils.isBirch())
			{
				testPlan = new BirchTestPlan(context);
			}
			else if (TestUtils.isT7440n())
			{
				testPlan = new T7440nTestPlan(context);
			}
			else if (TestUtils.isTa630n())
			{
				testPlan = new Ta630nTestPlan(context);
			}
			else if (TestUtils.isDreamtab())
			{
				testPlan = new T8400nTestPlan(context);
			}
			else if (TestUtils.isQc750_42())
			{
				testPlan = new Qc750for42TestPlan(context);
			}
			else if (TestUtils.isNabiJunior())
			{
				testPlan = new NabiJuniorTestPlan(context);
			}
			else if (TestUtils.isNabiJuniorAlogic())
			{
				testPlan = new NabiJuniorAlogicTestPlan(context);
			}
			else if (TestUtils.isMt799())
			{
				testPlan = new Mt799TestPlan(context);
			}
			else if (TestUtils.isNS15at10())
			{
				testPlan = new Ns15at10TestPlan(context);
			}
			else if (TestUtils.isDmtab8ia())
			{
				testPlan = new Dmtab8ia(context);
			}
			else if (TestUtils.isTb610n())
			{
				testPlan = new Tb610n(context);
			}
			else if (TestUtils.isIadea())
			{
				testPlan = new IadeaTestPlan(context);
			}
			else if (TestUtils.isQbic())
			{
				testPlan = new QbicTestPlan(context);
			}
			else if (TestUtils.isRa0181())
			{
				testPlan = new Ra0181Plan(context);
			}
			else if (TestUtils.is4Kserial())
			{
				testPlan = new Q4KserialPlan(context);
			}
			else if (TestUtils.isEposter())
			{
				testPlan = new PhillipsEposterPlan(context);
			}
			else
			{
				// The common plan stores flag 3 and returns early, so the flag 0 step below cannot
				// overwrite it.
				testPlan = new CommonTestPlan(context);
				if (flag != 3)
				{
					updateDatabase(context);
				}
				preferences.edit().putInt("flag", 3).commit();
				return testPlan;
			}
			// All device plans share flag 0. Switching from one device plan to another therefore
			// does not clear the tables.
			if (flag != 0)
			{
				updateDatabase(context);
			}
			preferences.edit().putInt("flag", 0).commit();
		}

		return testPlan;
	}

	/**
	 * Deletes every row of the general, PCBA and assemble test tables through the content
	 * resolver. The null selection applies no filter.
	 */
	private static void updateDatabase(Context context) {
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(KHTestProvider.TestColumns.CONTENT_URI, null, null);
		resolver.delete(KHTestProvider.PCBATestColumns.CONTENT_URI, null, null);
		resolver.delete(KHTestProvider.AssembleTestColumns.CONTENT_URI, null, null);
	}
}
