package com.product.test;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Device files a host test writes (with the folders it had to make), removed again by removeAll. */
public class MadeFiles {
    private final List<File> made = new ArrayList<File>();

    public File write(File file, String text) throws IOException {
        for (File dir = file.getParentFile(); !dir.exists(); dir = dir.getParentFile()) {
            made.add(0, dir);
        }
        file.getParentFile().mkdirs();
        made.add(file);
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    /** Files the app writes itself, to be removed too. */
    public void add(File file) {
        made.add(file);
    }

    public void removeAll() {
        for (int i = made.size() - 1; i >= 0; i--) {
            made.get(i).delete();
        }
        made.clear();
    }
}
