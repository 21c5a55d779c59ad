/*
 * Base for the test plans. It keeps the Context and turns a subclass's fragment list and
 * per-station test lists into plain lists of names and codes, in list order.
 */
package com.product.test.testplan;

import android.content.Context;

import com.product.test.TestCommon;
import com.product.test.TestFragment;
import com.product.test.testcase.ProductTest;

import java.util.ArrayList;
import java.util.List;

public abstract class TestPlan {
    /**
     * Set once by the constructor; subclasses read it for feature, sensor and package-name
     * lookups.
     */
    protected Context mContext;

    public TestPlan(Context context) {
        mContext = context;
    }

    /**
     * Calls testFragments on each call, so the result is one name per fragment, in the subclass's
     * current order.
     */
    public List<String> testItem() {
        List<String> items = new ArrayList<String>();
        List<TestFragment> testFragments = testFragments();
        for (int i = 0, size = testFragments.size(); i < size; i++) {
            items.add(testFragments.get(i).getName());
        }
        return items;
    }

    /**
     * Chooses the station list by type and copies each test's code in order. type must not be
     * null, because a switch on null throws NullPointerException.
     */
    public List<String> testCodes(TestCommon.TEST_TYPE type) {
        List<String> codes = new ArrayList<String>();
        List<ProductTest> activities = null;
        switch (type) {
            case PCBA:
                activities = testPcbaActivities();
                break;
            case PRODUCTION:
                activities = testProductActivities();
                break;
            case ASSEMBLE_PRODUCT:
                activities = testAssembleActivities();
                break;
            default:
                break;
        }
        // Types without an activity list yield no codes
        if (activities == null) {
            return codes;
        }
        for (int i = 0, size = activities.size(); i < size; i++) {
            codes.add(activities.get(i).getCode());
        }
        return codes;
    }

    public abstract List<TestFragment> testFragments();

    public abstract List<ProductTest> testPcbaActivities();

    public abstract List<ProductTest> testProductActivities();

    public abstract List<ProductTest> testAssembleActivities();
}
