/*
 * Builds the stage test lists from a file given at construction instead of hard-coding them. Each
 * stage method passes its own key to mappingTestcase. That method asks TestUtils for the test
 * names listed under the key, then turns each name into a ProductTest, first through the name
 * mapping and then by reflection. The file is the only state kept, so every call asks TestUtils
 * again and returns a new list.
 */
package com.product.test.testplan;

import android.content.Context;

import com.product.test.ConfigManager;
import com.product.test.TestFragment;
import com.product.test.TestUtils;
import com.product.test.testcase.ProductTest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.ConfigurationException;

public class SdcardTestPlan extends TestPlan {
    /**
     * Source of the test names; set once in the constructor and passed to TestUtils on every stage
     * lookup.
     */
    private File mInputFile;

    public SdcardTestPlan(Context context, File file) {
        super(context);
        mInputFile = file;
    }

    /**
     * Walks the items of the TESTCASE configuration without using them, so nothing is added to the
     * list; on a configuration error or a missing file the trace is printed and the same empty
     * list is returned.
     */
    @Override
    public List<TestFragment> testFragments() {
        List<TestFragment> fragments = new ArrayList<TestFragment>();

        try {
            ConfigManager manger = ConfigManager.getInstance(ConfigManager.CONFIG_TYPE.TESTCASE);
            Collection<?> menu_list = manger.getTestItem();
            Iterator<?> it = menu_list.iterator();
            while (it.hasNext()) {
                it.next();
            }

        } catch (ConfigurationException e1) {

            e1.printStackTrace();
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        }

        return fragments;
    }

    @Override
    public List<ProductTest> testPcbaActivities() {
        return mappingTestcase("pcba");
    }

    @Override
    public List<ProductTest> testProductActivities() {
        return mappingTestcase("product");
    }

    @Override
    public List<ProductTest> testAssembleActivities() {
        // The key is passed exactly as spelled here, "assembel", so the lookup in TestUtils
        // receives that string.
        return mappingTestcase("assembel");
    }

    /**
     * The result has one entry per resolvable name from the file, in file order. A name is first
     * looked up in the mapping, then loaded by class name. If both fail, the trace is printed and
     * the name is skipped.
     */
    private List<ProductTest> mappingTestcase(String caseType) {
        List<String> testCaseString = TestUtils.getTestcases(caseType, mInputFile);
        List<ProductTest> testCases = new ArrayList<ProductTest>();
        Map<String, ProductTest> mapTestCaseFromString = TestUtils.getTestcaseMapping();
        // Names are handled in list order, and a name listed twice produces two entries; an empty
        // name list gives an empty result.
        for (int i = 0, length = testCaseString.size(); i < length; i++) {
            String curTest = testCaseString.get(i);
            ProductTest curProductTest = mapTestCaseFromString.get(curTest);
            if (curProductTest == null) {
                try {
                    curProductTest = getProductTestForName(mContext, curTest);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            if (curProductTest != null) {
                testCases.add(curProductTest);
            }
        }

        return testCases;
    }

    private ProductTest getProductTestForName(Context context, String test) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // The class name is the app package name plus ".testcase." plus the test name, e.g.
        // "WifiTest" becomes "<package>.testcase.WifiTest".
        String fullName = new StringBuilder(context.getPackageName()).append(".testcase").append(".").append(test).toString();
        Class<?> testClass = Class.forName(fullName);
        // newInstance needs an accessible no-argument constructor; if the loaded class is not a
        // ProductTest, the cast throws ClassCastException, which mappingTestcase does not catch.
        return (ProductTest) testClass.newInstance();
    }
}
