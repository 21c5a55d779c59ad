/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8 KiB chunks, then writes the
 * 16-byte digest as hex.
 */
package com.product.test.thirdparty;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {

    /** The file's MD5 as 32 lower-case hex digits; "" when the file can't be read. */
    public static String getFileMD5(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at end of file, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                digest.update(buffer, 0, count);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // "%02x" on a byte prints its unsigned value in two digits, so -1 gives "ff" and 1
                // gives "01", which keeps the result at 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
