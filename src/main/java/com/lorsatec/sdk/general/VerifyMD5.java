/*
 * Computes the MD5 of a file in 8 KB chunks and compares its lowercase hex form with an expected
 * digest string.
 */
package com.lorsatec.sdk.general;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class VerifyMD5 {

    /**
     * True when the file's MD5 equals the given hex digest (either case). A missing digest or an
     * unreadable file gives false.
     */
    public static boolean checkMD5(String md5, File file) {
        if (md5 == null || file == null || !file.isFile()) {
            return false;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // The %02x width keeps the leading zero, so byte 0x0a gives "0a" and the hex
                // string is always 32 characters long.
                hex.append(String.format("%02x", b & 0xFF));
            }
            // Trimming the expected digest lets it match even with surrounding spaces or a
            // trailing newline.
            return hex.toString().equalsIgnoreCase(md5.trim());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
