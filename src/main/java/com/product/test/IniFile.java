/*
 * Parses the INI text once in the constructor into a map from section name to its key/value map,
 * and get answers lookups from that map. Lines before any header go to the section named by the
 * empty string. A repeated header adds to the same section, and a repeated key keeps its last
 * value.
 */
package com.product.test;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an INI file of [section] headers and key=value lines. A missing or unreadable file reads
 * as empty, so every get returns its default.
 */
public class IniFile {
    private final Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();

    public IniFile(File file) {
        String text;
        try {
            text = Utils.readFromFile(file);
        } catch (IOException e) {
            return;
        }
        Map<String, String> current = section("");
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            // This is checked before the '=' test, so "[a=b]" opens a section named "a=b" rather
            // than setting a key.
            if (line.startsWith("[") && line.endsWith("]")) {
                current = section(line.substring(1, line.length() - 1).trim());
            } else if (line.contains("=") && !line.startsWith(";") && !line.startsWith("#")) {
                int i = line.indexOf('=');
                // Splits at the first '=', so "x = 1=2" gives the key "x" and the value "1=2".
                current.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
            }
        }
    }

    private Map<String, String> section(String name) {
        Map<String, String> map = sections.get(name);
        if (map == null) {
            map = new HashMap<String, String>();
            sections.put(name, map);
        }
        return map;
    }

    /**
     * Returns the stored String. The default comes back only when the section or the key is
     * absent.
     */
    public Object get(String section, String key, Object defaultValue) {
        Map<String, String> map = sections.get(section);
        if (map == null || !map.containsKey(key)) {
            return defaultValue;
        }
        return map.get(key);
    }
}
