/*
 * Builds the test plan from config data instead of fixed lists. testFragments maps each configured
 * item string to a fragment. Each station list asks TestConfig for its testcases and turns each
 * name into a ProductTest, first through TestUtils' mapping and then by reflection. Caught config
 * errors are printed and skipped, so they produce shorter or empty lists.
 */
package com.product.test.testplan;

import android.content.Context;
import android.util.Log;

import com.product.test.CheckSecureStatus;
import com.product.test.ConfigManager;
import com.product.test.LOG;
import com.product.test.MasterClearConfirm;
import com.product.test.TestConfig;
import com.product.test.TestFragment;
import com.product.test.TestUtils;
import com.product.test.Testcase;
import com.product.test.burnin.BurninTestFragment;
import com.product.test.burnin.StabilityBurninTestFragment;
import com.product.test.testcase.AssembleProductFragment;
import com.product.test.testcase.PcbaFragment;
import com.product.test.testcase.ProductFragment;
import com.product.test.testcase.ProductTest;
import com.product.test.thirdparty.ThirdPartyTest;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.ConfigurationException;

/*
 * Test plan to find test activities from test config file
 */
public class TestPlanFromConfig extends TestPlan {

    /**
     * Stays null if either caught exception occurs in the constructor, and testFragments then
     * returns an empty list.
     */
    ConfigManager manager;

    public TestPlanFromConfig(Context context) {
        super(context);

        try {
            manager = ConfigManager.getInstance(ConfigManager.CONFIG_TYPE.TESTCASE);
        } catch (ConfigurationException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<TestFragment> testFragments() {
        List<TestFragment> fragments = new ArrayList<TestFragment>();
        TestFragment tf = null;
        if (manager == null) {
            return fragments;
        }
        // The set keeps insertion order, so fragments follow the order in which the config lists
        // the items. A repeated item is held only once.
        LinkedHashSet<String> testitems = manager.getTestItem();

        Iterator<String> it = testitems.iterator();
        while (it.hasNext()) {
            String type = it.next();
            tf = getFragments(type);
            if (tf != null) {
                LOG.i("TestPlanFromConfig", "Add fragmet : " + tf.getName());
                fragments.add(tf);
            }
        }
        return fragments;
    }

    /**
     * Maps a config item string to a new fragment; an unknown string gives null, which
     * testFragments skips. The assembly key "assembel" must match the key that
     * testAssembleActivities passes to TestConfig.
     */
    private TestFragment getFragments(String type) {
        TestFragment tf = null;
        if ("pcba".equals(type)) {
            tf = new PcbaFragment();
        } else if ("product".equals(type)) {
            tf = new ProductFragment();
        } else if ("assembel".equals(type)) {
            tf = new AssembleProductFragment();
        } else if ("secure_status".equals(type)) {
            tf = new CheckSecureStatus();
        } else if ("burnin".equals(type)) {
            tf = new BurninTestFragment();
        } else if ("stability".equals(type)) {
            tf = new StabilityBurninTestFragment();
        } else if ("factory_reset".equals(type)) {
            tf = new MasterClearConfirm();
        } else if ("other".equals(type)) {
            tf = new ThirdPartyTest();
        }
        return tf;
    }

    private List<ProductTest> getTestActivity(String type) {
        ProductTest tb = null;
        List<ProductTest> activities = new ArrayList<ProductTest>();

        try {
            List<Testcase> testcases = TestConfig.getTestcases(type);
            Map<String, ProductTest> map = TestUtils.getTestcaseMapping();
            Iterator<Testcase> it = testcases.iterator();
            Log.i("TestPlanFromConfig:getTestActivity","testcase type=" + type +"-"+testcases.size());
            while (it.hasNext()) {
                String name = it.next().getName();
                // A name missing from the mapping goes to reflection. For example, "WifiTest" in
                // app package p becomes the class p.testcase.WifiTest.
                tb = map.get(name);
                if (tb == null) {
                    tb = getProductTestByName(name);
                }
                Log.i("TestPlanFromConfig","testcase name=" + name +"-"+tb);
                // Names that resolve to nothing are logged with a null test and dropped, so the
                // list can be shorter than the configured entries.
                if (tb != null) {
                    activities.add(tb);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (TestConfig.TestConfigException e) {
            e.printStackTrace();
        }
        return activities;
    }

    /**
     * Instantiates the class through its no-argument constructor. A class-not-found, instantiation
     * or access failure is printed and yields null. The package comes from getPackageName, the
     * application package.
     */
    private ProductTest getProductTestByName(String name) {
        try {
            String fullname = mContext.getPackageName() + ".testcase." + name;
            Class<?> cls = Class.forName(fullname);
            return (ProductTest)cls.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The keys "assembel", "pcba" and "product" select the station list in TestConfig; testCodes
     * reaches these methods through its TEST_TYPE switch.
     */
    @Override
    public List<ProductTest> testAssembleActivities() {
        return getTestActivity("assembel");
    }

    @Override
    public List<ProductTest> testPcbaActivities() {
        return getTestActivity("pcba");
    }

    @Override
    public List<ProductTest> testProductActivities() {
        return getTestActivity("product");
    }
}
