/*
 * Checks the device's eMMC size against an expected value and records a pass or fail. onCreate
 * reads the detected size in bytes from the first element of TestUtils.getEMMC(). It takes the
 * expected capacity in GB from the intent, then from the memory config, then from a per-device
 * default. A nonzero capacity is compared by rounding the detected size up to a GB tier. A zero
 * capacity switches to comparing megabytes against a standard size within a tolerance. Both paths
 * write emmc_result.txt under TestResult.RESULT_FOLDER and then call testPass or testFail.
 */
package com.product.test.testcase;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.product.test.TestConfig;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

/**
 *
 *@brief : 统计eMMC的容量
 */

public class EmmcTest extends ProductTest {

    private static final int DEFAULT_EMMC_CAPACITY = 16 ; //GB
    private static final int  TB610_EMMC_CAPACITY = 64 ;
    /**
     * the default emmc size at first
     */
    private static final long DEFAULT_EMMC_VALUE = 6000;

    /**
     * the current emmc is not as high as the detal of the standard emmc
     */
    private static final long DEFAULT_EMMC_DETAL_VALUE = 500;

    /**
     * the standard emmc size
     */
    private long mStandarEmmcSize = DEFAULT_EMMC_VALUE;

    /**
     * the emmc capacity withd not as high as detal
     */
    private long mEmmcDetal = DEFAULT_EMMC_DETAL_VALUE;

    /**
     * the expected capacity of emmc
     */
    private int mEmmcCapacity ;

    //the extra name for eMMC size
    private static final String EXTRA_EMMC = "size";

    private static final String EXTRA_EMMC_CAPACITY = "capacity";

    //the extra name for emmc detal
    private static final String EXTRA_DETAL = "detal";

    public EmmcTest(){}

    /**
     * Stores the values in the fields and also as intent extras, so onCreate takes the intent
     * branch and does not consult the memory config.
     */
    public EmmcTest(int capacity , long detal ){
        mEmmcCapacity = capacity ;
        mEmmcDetal = detal ;
        setIntent(new Intent().putExtra(EXTRA_EMMC_CAPACITY, capacity).putExtra(EXTRA_DETAL, detal));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long[] output = TestUtils.getEMMC();
        long emmc = output[0];
        Intent intent = getIntent();
        // The intent extra wins over the config file. When a config read throws, mEmmcCapacity
        // keeps its earlier value: the constructor argument, or 0 for the no-argument constructor.
        if(intent.hasExtra(EXTRA_EMMC_CAPACITY)){
            mEmmcCapacity = intent.getIntExtra(EXTRA_EMMC_CAPACITY , 0 );
        }else{
            try {
                mEmmcCapacity = TestConfig.getMemoryConfig().get(EXTRA_EMMC_CAPACITY);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (TestConfig.TestConfigException e) {
                e.printStackTrace();
            }
        }
        // Zero here means no capacity came from the intent or config. Birch devices keep 0 and are
        // checked by the size-and-tolerance path below instead of a GB tier.
        if( mEmmcCapacity == 0 && !TestUtils.isBirch()){
            if(TestUtils.isTb610n()){
                mEmmcCapacity = TB610_EMMC_CAPACITY ;
            }else if( TestUtils.isEposter() ){
                mEmmcCapacity = 8 ;
            }else {
                    mEmmcCapacity = DEFAULT_EMMC_CAPACITY;
            }
        }

        if( mEmmcCapacity != 0 ){
            determiningEmmcCapacity(mEmmcCapacity , emmc );
        }else {
            // Without these extras, mStandarEmmcSize and mEmmcDetal keep their current field
            // values, which start as the DEFAULT_ constants. Those constants also apply when an
            // extra is present but has the wrong type.
            if (intent.hasExtra(EXTRA_EMMC)) {
                mStandarEmmcSize = intent.getLongExtra(EXTRA_EMMC, DEFAULT_EMMC_VALUE);
            }

            if (intent.hasExtra(EXTRA_DETAL)) {
                mEmmcDetal = intent.getLongExtra(EXTRA_DETAL, DEFAULT_EMMC_DETAL_VALUE);
            }

            boolean pass = false;
            // Integer division to MB truncates. For example, 6,291,456,000 bytes gives 6000 MB,
            // which differs from the default standard by 0 and passes. A difference of exactly
            // mEmmcDetal fails, because the comparison is strict.
            long detalValue = emmc / (1024 * 1024);
            if (Math.abs(detalValue - mStandarEmmcSize) < mEmmcDetal) {
                pass = true;
            } else {
                pass = false;
            }
            String result = "eMMC : " + ProductUtils.formatSize(emmc) + " ( " + emmc + " bytes) " + "\nstandar : " + mStandarEmmcSize + " MB\ndetal : " + mEmmcDetal + " MB";
            if (pass) {
                writeTestLog(TestResult.RESULT_FOLDER + "/emmc_result.txt", "CPUID:" + TestUtils.getCpuId() + "\nResult:Pass" + "\nDetail:" + result, false);
                testPass(result);
            } else {
                writeTestLog(TestResult.RESULT_FOLDER + "/emmc_result.txt", "CPUID:" + TestUtils.getCpuId() + "\nResult:Fail" + "\nnDetail:" + result, false);
                testFail(result);
            }
        }
    }

    /**
     * determining  Emmc capacity of the system .
     * @param capacity the expected capacity in GB
     * @param state the detected eMMC size in bytes
     */
    private void determiningEmmcCapacity( int capacity , long state ){

        int detect_capacity = 0 ;
        // Integer division truncates to whole GiB. The ladder below then rounds up to the next
        // tier. For example, 15,634,268,160 bytes gives temp 14 and detect_capacity 16. Zero bytes
        // gives 8. Sizes of 128 GiB or more are used as is, so 250 GiB must equal the expected
        // value exactly.
        long temp = state/(1024*1024*1024);
        if( temp < 8 ) {
            detect_capacity = 8 ;
        }else if( temp < 16){
            detect_capacity = 16 ;
        }else if( temp < 32){
            detect_capacity = 32 ;
        }else if( temp < 64){
            detect_capacity = 64 ;
        }else if ( temp < 128){
            detect_capacity = 128;
        }else{
            detect_capacity = ( int )temp ;
        }
        boolean pass = false;
        String result = "Expect Capacity : "+capacity +" GB"
                + "\nDetect Capacity : "+detect_capacity +" GB"
                + "\nDetect Data storege capacity : " + ProductUtils.formatSize(state);

        // The match must be exact, so a 32 GB part reporting 31 GiB (tier 32) passes when 32 is
        // expected but fails when 16 is expected.
        if( detect_capacity == capacity ){
            pass = true ;
        } else {
            pass = false ;
        }

        if(pass){
            writeTestLog( TestResult.RESULT_FOLDER+File.separator+"emmc_result.txt" , "CPUID:"+TestUtils.getCpuId() + "\nResult:Pass"+"\nDetail:" + result+"\nData capacity : " + ProductUtils.formatSize(state), false);
            testPass(result);
        }else {
            writeTestLog( TestResult.RESULT_FOLDER+File.separator+"emmc_result.txt" , "CPUID:"+TestUtils.getCpuId() + "\nResult:Fail" + "\nDetail" + result +"\nData capacity : " + ProductUtils.formatSize( state ) , false );
            testFail(result);
        }
    }

    /**
     * Reads the integer "emmc_capacity" from the JSON config file. If reading, parsing or the key
     * lookup throws, it falls back to mEmmcCapacity.
     */
    private  int getEmmcCapacity(){
        int memSize = mEmmcCapacity ;
        try {
            File f = TestUtils.getJsonConfigFile();
            String result = Utils.readFromFile(f) ;
            JSONObject  object = new JSONObject( result ) ;
            memSize = object.getInt("emmc_capacity") ;
            Log.i("MemoryTestActivity", "preset emmc_capacity = " + memSize);
        } catch( Exception e ){
            e.printStackTrace();
        }

        return memSize ;
    }

    @Override
    public String getName() {
        return "EmmcTest";
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public int getTimeout() {
        return 0;
    }

}
