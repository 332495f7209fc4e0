/*
 * Closes any number of streams, skipping nulls and ignoring close failures, so a finally block can
 * pass a stream that was never opened.
 */
package com.syridex.core.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
