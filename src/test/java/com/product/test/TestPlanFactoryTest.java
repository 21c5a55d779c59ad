/*
 * Verifies how TestPlanFactory picks a test plan. Built-in plans are chosen by device and model
 * name. TestPlanFromConfig is chosen when a testcase.xml is found on the sdcard, on internal
 * storage or on a USB drive. A change of plan source clears the results stored in three provider
 * tables and is recorded in a "flag" preference. The built TestActivity must show the chosen
 * plan's titles and, for each manufacturing stage, one row per test activity.
 */
package com.product.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.product.test.testcase.ManufacturingFragment;
import com.product.test.testcase.TestResult;
import com.product.test.testplan.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestPlanFactoryTest {
    /**
     * The product stage holds BatteryTest, a skipped Wifi and SDCard. <burnin/> and
     * <factory_reset/> add stages, while <unknown/> is expected to be dropped.
     */
    private static final String TESTCASES = "<testcase><product><testcase skip=\"false\">BatteryTest</testcase>"
            + "<testcase skip=\"true\">Wifi</testcase><testcase skip=\"false\">SDCard</testcase></product>"
            + "<burnin/><unknown/><factory_reset/></testcase>";
    private final MadeFiles files = new MadeFiles();

    @After
    public void removeMadeFiles() {
        files.removeAll();
        new File(TestResult.RESULT_FOLDER, "Sysinfo.txt").delete();
    }

    @Test
    public void eachDevicePicksItsPlanAndShowsItsStages() {
        // Each pair is a name, set as both Build.DEVICE and Build.MODEL, and the plan class it
        // must select; "robolectric" maps to CommonTestPlan.
        Object[][] devices = {
                { "w1011a", W1011aPlan.class }, { "birch", BirchTestPlan.class }, { "t7440n", T7440nTestPlan.class },
                { "ta630n", Ta630nTestPlan.class }, { "t8400n", T8400nTestPlan.class }, { "junior", NabiJuniorTestPlan.class },
                { "k06_NabiJR", NabiJuniorAlogicTestPlan.class }, { "mt799", Mt799TestPlan.class },
                { "NS-15AT10", Ns15at10TestPlan.class }, { "DMTAB-NV8IA", Dmtab8ia.class }, { "tb610n", Tb610n.class },
                { "XDS-1078", IadeaTestPlan.class }, { "TD-1050", QbicTestPlan.class }, { "ra0181", Ra0181Plan.class },
                { "4Kserial", Q4KserialPlan.class }, { "10BDL3051T", PhillipsEposterPlan.class },
                { "robolectric", CommonTestPlan.class } };
        for (Object[] device : devices) {
            ShadowBuild.setDevice((String) device[0]);
            ShadowBuild.setModel((String) device[0]);
            // A fresh activity is built per device so that each title list reflects the device
            // just set.
            TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
            TestPlan plan = TestPlanFactory.getTestPlan(activity, Build.MODEL);
            assertEquals(device[1], plan.getClass());
            // The title list must equal the plan's testItem list, in order.
            assertEquals(plan.testItem(), titles(activity));
            List<TestFragment> stages = plan.testFragments();
            for (int i = 0; i < stages.size(); i++) {
                if (stages.get(i) instanceof ManufacturingFragment) {
                    // Each manufacturing stage is opened by clicking its own index in the title
                    // list, so stage i must sit at title i.
                    ListView rows = ((ManufacturingFragment) choose(activity, i)).getView().findViewById(R.id.test_list);
                    // The device name and stage index in the message identify which case failed.
                    assertEquals(device[0] + " " + i, rowsOf(plan, ((ManufacturingFragment) stages.get(i)).getTestType()), rows.getCount());
                }
            }
        }
        // The Qc750 plan is only for API 17.
        ShadowBuild.setDevice("qc750");
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field. It is changed to 17 by reflection and restored in
        // finally, so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
        try {
            TestPlan plan = TestPlanFactory.getTestPlan(RuntimeEnvironment.getApplication(), Build.MODEL);
            assertEquals(Qc750for42TestPlan.class, plan.getClass());
            assertEquals(Arrays.asList("PCBA Test", "Product Test", "Burn-in Test", "Secure Status", "Other Test",
                    "Factory Reset"), plan.testItem());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void aTestcaseFileOnTheSdcardGivesTheConfigPlanEvenOnATb610n() throws IOException {
        // Only the model is set here; the testcase file lives in a folder named after it.
        ShadowBuild.setModel("tb610n");
        files.write(new File(TestUtils.getSdcardPath(), "tb610n/testcase.xml"), TESTCASES);
        files.write(new File(TestUtils.getSdcardPath(), "test_config.xml"),
                "<config><show_export><show>false</show></show_export></config>");
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        // skip="true" removes Wifi and the unknown element is dropped, which leaves three stages
        // and two product rows.
        assertEquals(Arrays.asList("Product Test", "Burn-in Test", "Factory Reset"), titles(activity));
        // A config plan is expected to have no RF test list, unlike the built-in tb610n plan.
        assertNull(activity.getRfTestActivitys());
        // The first stage is expected in the details pane without any click.
        ManufacturingFragment product = (ManufacturingFragment) activity.getFragmentManager().findFragmentById(R.id.details);
        ListView rows = product.getView().findViewById(R.id.test_list);
        assertEquals(2, rows.getCount());
        assertEquals("BatteryTest", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.test_item)).getText().toString());
        // SDCard from the file is expected to appear as SDCardTest, while BatteryTest is shown
        // unchanged.
        assertEquals("SDCardTest", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.test_item)).getText().toString());
        // With show_export set to false, the info button is expected to be hidden.
        assertEquals(View.GONE, product.getView().findViewById(R.id.info_button).getVisibility());
    }

    @Test
    public void aChangeOfPlanSourceClearsTheStoredResults() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File internal = new File(TestUtils.getInternalStoregaPath(), "testcase.xml");
        files.write(internal, TESTCASES);
        // Puts three rows, one per table, in place before the first plan lookup.
        store(context);
        assertEquals(TestPlanFromConfig.class, TestPlanFactory.getTestPlan(context, Build.MODEL).getClass());
        // The internal-storage source is recorded as flag 2. Because this differs from the unset
        // value -1, all three tables are cleared.
        assertEquals(2, flag(context));
        assertEquals(0, rows(context));

        store(context);
        TestPlanFactory.getTestPlan(context, Build.MODEL);
        // With the same source again, the flag is unchanged and the three new rows remain.
        assertEquals(3, rows(context)); // same source: kept

        // The USB-drive file wins although the internal file is still present: flag becomes 1 and
        // the tables are cleared.
        files.write(new File("/storage/usbdrive/USB_DISK1/testcase.xml"), TESTCASES);
        assertEquals(TestPlanFromConfig.class, TestPlanFactory.getTestPlan(context, Build.MODEL).getClass());
        assertEquals(1, flag(context));
        assertEquals(0, rows(context));

        // With both files gone, the built-in CommonTestPlan applies and is recorded as flag 3, and
        // the results are cleared again.
        files.removeAll();
        store(context);
        assertEquals(CommonTestPlan.class, TestPlanFactory.getTestPlan(context, Build.MODEL).getClass());
        assertEquals(3, flag(context));
        assertEquals(0, rows(context));
    }

    @Test
    public void aMalformedTestcaseFileStartsWithAnEmptyList() throws IOException {
        files.write(new File(TestUtils.getInternalStoregaPath(), "testcase.xml"), "<testcase><product>");
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // An XML file that ends early is expected to yield no titles rather than a built-in plan.
        assertEquals(new ArrayList<String>(), titles(activity));
    }

    /**
     * Maps a stage's test type to the size of the matching activity list. Any other type is read
     * as the tb610n RF list, so only a Tb610n plan may have such a stage.
     */
    private static int rowsOf(TestPlan plan, TestCommon.TEST_TYPE type) {
        switch (type) {
            case PCBA:
                return plan.testPcbaActivities().size();
            case PRODUCTION:
                return plan.testProductActivities().size();
            case ASSEMBLE_PRODUCT:
                return plan.testAssembleActivities().size();
            default:
                return ((Tb610n) plan).testRfActivities().size();
        }
    }

    private static android.app.Fragment choose(TestActivity activity, int title) {
        ListView titles = ((ListFragment) activity.getFragmentManager().findFragmentById(R.id.titles)).getListView();
        // Clicks the given title index; executePendingTransactions lets the new details fragment
        // be found at once.
        shadowOf(titles).performItemClick(title);
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.details);
    }

    private static List<String> titles(TestActivity activity) {
        ListView titles = ((ListFragment) activity.getFragmentManager().findFragmentById(R.id.titles)).getListView();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < titles.getCount(); i++) {
            names.add((String) titles.getItemAtPosition(i));
        }
        return names;
    }

    /**
     * These are the three result tables that a change of plan source must clear.
     */
    private static final Uri[] TABLES = { KHTestProvider.TestColumns.CONTENT_URI, KHTestProvider.PCBATestColumns.CONTENT_URI,
            KHTestProvider.AssembleTestColumns.CONTENT_URI };

    private static void store(Context context) {
        for (Uri table : TABLES) {
            ContentValues values = new ContentValues();
            values.put("item", "EmmcTest");
            values.put("result", "Pass");
            context.getContentResolver().insert(table, values);
        }
    }

    /**
     * Sums the row counts of all three tables, closing each cursor after counting.
     */
    private static int rows(Context context) {
        int rows = 0;
        for (Uri table : TABLES) {
            Cursor cursor = context.getContentResolver().query(table, null, null, null, null);
            rows += cursor.getCount();
            cursor.close();
        }
        return rows;
    }

    private static int flag(Context context) {
        // Reads "flag" from the preferences named after the package; -1 means it was never
        // written.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("flag", -1);
    }
}
