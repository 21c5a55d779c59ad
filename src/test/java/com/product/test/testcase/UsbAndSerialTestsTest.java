/*
 * Exercises the USB and serial activities against Robolectric shadows. Fake external input devices
 * serve keyboard and mouse detection, and a device name plus elapsed looper time serve the
 * host-port test. A named pipe at /dev/ttyS1 echoes back whatever the serial test writes. HwTests
 * supplies launch intents, reads the detail and result files, sends broadcasts and waits for the
 * activity to finish. The serial case may rename a real node at that path, and tearDown puts it
 * back when madeSerial says so.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.View;

import com.product.test.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

/** USB input devices, USB host ports and the serial port, as the device reports them. */
@RunWith(RobolectricTestRunner.class)
public class UsbAndSerialTestsTest {

    /**
     * SERIAL is the port the serial activity opens; SERIAL_ASIDE is where a node already at that
     * path, if it is not a FIFO, is moved while the FIFO takes its place.
     */
    private static final File SERIAL = new File("/dev/ttyS1");
    private static final File SERIAL_ASIDE = new File("/dev/ttyS1.aside");
    /**
     * Set only once the FIFO has been created, so tearDown touches nothing when the path was
     * already a pipe.
     */
    private boolean madeSerial;

    @After
    public void tearDown() {
        // Removes the FIFO and renames the set-aside node back; if no node had been moved,
        // renameTo just returns false.
        if (madeSerial) {
            SERIAL.delete();
            SERIAL_ASIDE.renameTo(SERIAL);
        }
    }

    /**
     * Registers one external input device with id 7 through the InputManager shadow. The sources
     * and keyboard type decide whether the detection activities see a keyboard or a mouse.
     */
    private static void plugIn(String name, int sources, int keyboardType) {
        InputManager input = (InputManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_SERVICE);
        shadowOf(input).addInputDevice(InputDeviceBuilder.newBuilder().setId(7).setName(name).setSources(sources)
                .setKeyboardType(keyboardType).setExternal(true).build());
    }

    @Test
    public void usbDetectPassesOnAFullKeyboard() throws Exception {
        plugIn("Dock Keyboard", InputDevice.SOURCE_KEYBOARD, InputDevice.KEYBOARD_TYPE_ALPHABETIC);
        // The name passed to launch, "DockTest", is also the name of the result file checked two
        // lines below.
        UsbDetect test = Robolectric.buildActivity(UsbDetect.class, HwTests.launch(UsbDetect.class, "DockTest")).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertEquals("Dock Keyboard has found!", HwTests.detail(test));
        assertTrue(HwTests.result("DockTest").contains("Result:Pass"));

        // A USB device built by hand with no configurations is broadcast as attached. The activity
        // shows the action name followed by the device's toString in its text view.
        UsbDevice dock = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Maker", "Dock", "1.0",
                new UsbConfiguration[0], "SN1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        HwTests.broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, dock));
        assertEquals(UsbManager.ACTION_USB_DEVICE_ATTACHED + " " + dock, test.mTextView.getText().toString());
    }

    @Test
    public void usbDetectMouseTestPassesOnAMouse() throws Exception {
        plugIn("USB Mouse", InputDevice.SOURCE_MOUSE, InputDevice.KEYBOARD_TYPE_NONE);
        Activity test = Robolectric.buildActivity(UsbDetectMouseTest.class, HwTests.launch(UsbDetectMouseTest.class, "OTG_MOUSE")).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertEquals("USB Mouse has found!", HwTests.detail(test));
        assertTrue(HwTests.result("OTG_MOUSE").contains("Result:Pass"));
    }

    @Test
    public void usbHostDetectTestHidesTheTopRowOnQbicAndTimesOutWithoutPorts() throws Exception {
        // With the device name set to "rpa182", the activity hides its top row of buttons. No
        // ports are found, so it keeps waiting until its 20 second timeout, which the looper is
        // advanced past.
        ShadowBuild.setDevice("rpa182");
        ActivityController<UsbHostDetectTest> controller = Robolectric.buildActivity(UsbHostDetectTest.class,
                HwTests.launch(UsbHostDetectTest.class, "UsbHostDetect")).setup();
        Activity test = controller.get();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, test.findViewById(R.id.top_buttons_layout).getVisibility());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
        assertEquals("test timeout. 20 s", HwTests.detail(test));
        // Pause, stop and destroy end the activity's lifecycle before the next test runs.
        controller.pause().stop().destroy();
    }

    @Test
    public void usbHostDetectTestFailsOnABoardWithoutKnownPorts() throws Exception {
        // With no device name set, no known port layout matches, so the activity fails at once
        // with "unsuport this device ".
        ActivityController<UsbHostDetectTest> controller = Robolectric.buildActivity(UsbHostDetectTest.class,
                HwTests.launch(UsbHostDetectTest.class, "UsbHostDetect")).setup();
        HwTests.awaitFinish(controller.get(), 5000);
        assertEquals("unsuport this device ", HwTests.detail(controller.get()));
        assertTrue(HwTests.result("UsbHostDetect").contains("Result:Fail"));
    }

    @Test
    public void serialPortTestPassesWhenTheTextComesBack() throws Exception {
        // A FIFO plays the TX-RX loopback: what the test writes it reads back. A real port of this
        // machine, with nothing wired to it, is set aside meanwhile.
        if (new ProcessBuilder("test", "-p", SERIAL.getPath()).start().waitFor() != 0) {
            SERIAL.renameTo(SERIAL_ASIDE);
            assertEquals(0, new ProcessBuilder("mkfifo", SERIAL.getPath()).start().waitFor());
            madeSerial = true;
        }
        // Holding the FIFO open for read and write keeps the activity's own opens of the pipe from
        // blocking. It also keeps a reader attached, so the text the activity writes stays
        // readable and comes back to it.
        try (RandomAccessFile keepOpen = new RandomAccessFile(SERIAL, "rw")) {
            ActivityController<SerialPortTest> controller = Robolectric.buildActivity(SerialPortTest.class,
                    HwTests.launch(SerialPortTest.class, "SerialPortTest")).setup();
            HwTests.awaitFinish(controller.get(), 3000);
            assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
            assertEquals("Serial Port is OK", HwTests.detail(controller.get()));
            assertTrue(HwTests.result("SerialPortTest").contains("Result:Pass"));
            // Pause and stop run inside the try, so the activity lets go of the port before
            // keepOpen closes the FIFO.
            controller.pause().stop();
        }
    }
}
