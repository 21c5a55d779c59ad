package android.os;

/**
 * Stand-in for the device's hardware watchdog service, the manager that
 * getSystemService("hwwatchdog") returns on the device: it reports the firmware version that the
 * watchdog chip gave it and starts the chip's shutdown test.
 */
public class HardwareWatchdogManager {

    private final String mFirmwareVersion;

    public HardwareWatchdogManager(String firmwareVersion) {
        mFirmwareVersion = firmwareVersion;
    }

    public String GetFirmwareVersion() {
        return mFirmwareVersion;
    }

    /** On the device the chip stops being fed and resets the board; here nothing restarts. */
    public void ShutDownTest() {
    }
}
