// Stands in for the maker's photo picker library's Utils: a file is a GIF when it starts with "GIF8".
package com.nd.android.sdp.common.photopicker.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Utils {
    private Utils() {
    }

    public static boolean isGifFile(String path) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(path)) {
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException e) {
            return false;
        }
    }
}
