package android.os;

// SKELETON: stand-in for the device's hardware watchdog service ("hwwatchdog").
public class HardwareWatchdogManager {

    public String GetFirmwareVersion() {
        return null;
    }

    public void ShutDownTest() {
    }
}
