/*
 * Serial-port loopback check on /dev/ttyS1. onStart opens the node for reading and writing, starts
 * a SerialReader thread on the input side, and writes a fixed test string followed by CRLF. The
 * reader passes the test when incoming data contains that same string, so a pass needs the written
 * text to come back on the same port. onStop tells the reader to stop and closes both streams.
 * Failures to open or write are reported at once.
 */
package com.product.test.testcase;

import android.os.Bundle;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SerialPortTest extends ProductTest {

    private static final String SERIAL_PORT_NODE = "/dev/ttyS1";
    private static final String TAG = SerialPortTest.class.getSimpleName();
    private FileInputStream mFis;
    private static final String SERIAL_TEST_TEXT = "Serial_Port_Test";
    private FileOutputStream mFos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            mFis = new FileInputStream(SERIAL_PORT_NODE);
            mFos = new FileOutputStream(SERIAL_PORT_NODE);
            // The reader is running before the test text is written.
            reader = new SerialReader(mFis);
            reader.start();

            if (!sendComds(SERIAL_TEST_TEXT)) {
                testFail("Write serial port " + SERIAL_PORT_NODE + " fial!");
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            testFail("Serial port : " + SERIAL_PORT_NODE + " Not Found!");
        } catch (IOException e) {
            e.printStackTrace();
            testFail("Write Serial Port Error!" + e.getMessage());
        }
    }

    SerialReader reader = null;

    @Override
    protected void onStop() {
        super.onStop();
        if (reader != null) {
            // The flag is checked between reads, so a reader blocked in read sees it only after
            // read returns.
            reader.setStop(true);
        }
        if (mFis != null) {
            try {
                mFis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mFis = null;
        }

        if (mFos != null) {
            try {
                mFos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mFos = null;
        }
    }

    class SerialReader extends Thread {
        private String mPort;

        public SerialReader(InputStream is) {
            super();
            this.setName("SerialReader");
            in = is;
        }

        private InputStream in;

        public void setStop(boolean stop) {
            this.stop = stop;
        }

        /**
         * volatile, so a value set from the UI thread is seen by the reading loop.
         */
        private volatile boolean stop = false;

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            int len;
            try {
                synchronized (buffer) {
                    while (!stop) {
                        if (in == null) {
                            return;
                        }
                        // Each read is matched on its own, so the test string must arrive within a
                        // single read of at most 1024 bytes; text split across two reads does not
                        // match.
                        len = in.read(buffer);
                        if (len > 0) {
                            String recStr = new String(buffer, 0, len);
                            Log.e(TAG, new String(buffer, 0, len));
                            if (recStr.contains(SERIAL_TEST_TEXT)) {
                                // Called from this background thread.
                                testPass("Serial Port is OK");
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Any exception is printed and ends the thread.
                System.out.println(e);
            }
        }
    }

    /**
     * Returns false when the output stream was never opened or the write throws; the bytes use the
     * platform default charset.
     */
    private boolean sendComds(String cmd) {
        String endOfLine = "\r\n";// append carriage return and line feed
        boolean success = false;
        byte[] buffer = (cmd + endOfLine).getBytes();
        try {
            if (mFos != null) {
                mFos.write(buffer);
                success = true;
            } else {
                success = false;
            }

        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getTimeout() {
        return 3;
    }

    @Override
    public String getName() {
        return "SerialPortTest";
    }

    @Override
    public String getCode() {
        return null;
    }
}
