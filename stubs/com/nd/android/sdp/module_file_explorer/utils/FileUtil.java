// Stand-in for the maker's file-explorer module's FileUtil (com.nd.android.sdp.module_file_explorer.utils): file
// name helpers.
package com.nd.android.sdp.module_file_explorer.utils;

public final class FileUtil {

    private FileUtil() {
    }

    /** The extension of a file name with its dot (".pdf" for "report.pdf"), "" when the name has none. */
    public static String fileExt(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot);
    }
}
