package com.android.internal.os.storage;

import android.content.ComponentName;

/**
 * Stand-in for the device framework's ExternalStorageFormatter service (removed from the platform
 * after Android 5): only the component name that the factory-reset screens start.
 */
public class ExternalStorageFormatter {
    public static final ComponentName COMPONENT_NAME = new ComponentName("android", ExternalStorageFormatter.class.getName());
}
