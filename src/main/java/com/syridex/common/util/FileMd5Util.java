/*
 * Computes MD5 digests of a string or of a file's contents and formats each as lower-case hex
 * through toHex. Both methods take a fresh MessageDigest from newDigest, so no digest state is
 * shared between calls or threads.
 */
package com.syridex.common.util;

import com.syridex.core.util.IoUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMd5Util {

    /**
     * MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        MessageDigest digest = newDigest();
        return toHex(digest.digest(text.getBytes(Charset.forName("UTF-8"))));
    }

    /**
     * MD5 of the file's bytes, as 32 lower-case hex digits, or null when it cannot be read.
     */
    public static String getFileMd5(String path) {
        MessageDigest digest = newDigest();
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int len;
            // Reads 8 KB at a time, so a large file is never held in memory whole, and hashes only
            // the len bytes each read returned.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            // A missing or unreadable file gives null rather than an exception, so callers must
            // check for it.
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected; if it happens it
            // surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking keeps each byte in 0 to 255, so -1 prints as ff, and %02x pads small values,
            // so 10 prints as 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
