// Stands in for the maker's data-transfer library (com.nd.smartcan.datatransfer.utils.FileUtils): the external storage
// folder.
package com.nd.smartcan.datatransfer.utils;

import android.os.Environment;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    public static File getSDPath() {
        return Environment.getExternalStorageDirectory();
    }
}
