package com.product.test.testcase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The device's debugfs GPIO dump, /d/gpio, as `cat /d/gpio` prints it: a header line, then one
 * line per pin with its label and level. Tests write it with the pins they need and remove it.
 */
final class DebugGpio {
    private static final File DIR = new File("/d");
    private static final File GPIO = new File(DIR, "gpio");
    private static boolean createdDir;

    private DebugGpio() {
    }

    static void write(String... labelAndLevel) throws IOException {
        if (!DIR.exists()) {
            createdDir = DIR.mkdir();
        }
        StringBuilder sb = new StringBuilder("GPIOs 0-255, platform/6000d000.gpio, tegra-gpio:\n");
        for (int i = 0; i < labelAndLevel.length; i += 2) {
            sb.append(String.format(" gpio-%-3d (%-20s) in  %s\n", 100 + i, labelAndLevel[i], labelAndLevel[i + 1]));
        }
        Files.write(GPIO.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void remove() {
        GPIO.delete();
        if (createdDir) {
            DIR.delete();
            createdDir = false;
        }
    }
}
