/*
 * File helpers that read a file as UTF-8 text, unzip an archive into a folder, and unzip a
 * downloaded archive and then delete it. Reading and writing share one 8 KB copy loop, and every
 * stream is closed in a finally block through IoUtils.closeQuietly.
 */
package com.syridex.core.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * The file's text as UTF-8, or null when it cannot be read.
     */
    public static String readFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The whole file is read before decoding, so a multi-byte character split across two
            // reads still decodes correctly.
            return new String(readAll(in), "UTF-8");
        } catch (IOException e) {
            // A missing or unreadable file gives null, not an exception.
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Unpacks the downloaded zip into dir, then deletes the zip.
     */
    public static void moveFile(File archive, String dir) throws IOException {
        unzip(archive, dir);
        // Runs only if unzip returned without an exception; the result of delete is not checked.
        archive.delete();
    }

    /**
     * Unpacks the zip into dir, replacing the files it holds.
     */
    public static void unzip(File archive, String dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(new FileInputStream(archive));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are taken as paths relative to dir, so an entry such as pages/p1.png
                // lands in dir/pages.
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file's folder may come after the file or have no entry at all, so the parent
                // is created for every file.
                target.getParentFile().mkdirs();
                // FileOutputStream truncates an existing file, which is how unpacking replaces
                // files already there.
                OutputStream out = new FileOutputStream(target);
                try {
                    // Reads from the ZipInputStream end at the end of the current entry, so copy
                    // writes exactly one file.
                    copy(zip, out);
                } finally {
                    IoUtils.closeQuietly(out);
                }
            }
        } finally {
            // Closing the zip stream also closes the FileInputStream it wraps.
            IoUtils.closeQuietly(zip);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
