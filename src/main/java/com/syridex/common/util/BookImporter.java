/*
 * Unpacks a book zip into its own folder under the picture-book folder on external storage,
 * through FileUtils.unzip, and skips a book that is already there unless told to overwrite.
 */
package com.syridex.common.util;

import android.os.Environment;

import com.syridex.core.util.FileUtils;
import com.syridex.corenew.base.BaseApplication;

import java.io.File;
import java.io.IOException;

public class BookImporter {

    /**
     * The picture-book folder under the app's folder.
     */
    private static File picbookDir() {
        return new File(Environment.getExternalStorageDirectory(), BaseApplication.appDirName + "/picbook");
    }

    /**
     * Unpacks the book zip at path into its own folder, named after the zip, in the picture-book
     * folder; a book already there is replaced only with overwrite.
     */
    public static void importBook(String path, boolean overwrite) throws IOException {
        File zip = new File(path);
        // Only a trailing lower-case .zip is cut off: cat.zip gives picbook/cat, while cat.ZIP
        // keeps its whole name.
        File target = new File(picbookDir(), zip.getName().replaceFirst("\\.zip$", ""));
        if (target.exists() && !overwrite) {
            return;
        }
        // With overwrite the zip is unpacked over the existing folder; files not in the new zip
        // stay.
        target.mkdirs();
        FileUtils.unzip(zip, target.getPath());
    }
}
