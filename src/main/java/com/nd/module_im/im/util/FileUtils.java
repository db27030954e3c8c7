/*
 * Copies files and sniffs GIF headers, reporting any I/O failure as false instead of throwing.
 */
package com.nd.module_im.im.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers of the chat screens. */
public final class FileUtils {
    private FileUtils() {
    }

    /** Copies the file; an existing target is replaced only when rewrite is set. */
    public static boolean copyfile(File from, File to, boolean rewrite) {
        // The source must be a regular file, and an existing target is left alone unless rewrite
        // is set.
        if (!from.isFile() || (to.exists() && !rewrite)) {
            return false;
        }
        File parent = to.getParentFile();
        if (parent != null) {
            // The result of mkdirs is not checked; if the folder cannot be made, opening the
            // target throws and the copy returns false.
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A GIF starts with "GIF8". */
    public static boolean isGifFile(String path) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(path)) {
            // A file shorter than four bytes, or a missing one, is not a GIF.
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException e) {
            return false;
        }
    }
}
