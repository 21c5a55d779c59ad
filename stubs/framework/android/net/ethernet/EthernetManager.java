package android.net.ethernet;

/**
 * Stand-in for the pre-Lollipop vendor framework's Ethernet service (android.net.ethernet), which
 * the device provides: it keeps the enabled state and names the interface.
 */
public class EthernetManager {
    private boolean mEnabled = true;

    public boolean setEthernetEnabled(boolean enabled) {
        mEnabled = enabled;
        return true;
    }

    public String getEthernetIfaceName() {
        return mEnabled ? "eth0" : null;
    }
}
