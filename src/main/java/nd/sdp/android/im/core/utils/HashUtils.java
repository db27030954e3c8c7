/*
 * Computes MD5 digests and formats them through a shared toHex step as 32-character lower-case
 * hex. A string is hashed over its UTF-8 bytes in one call. A file is streamed in 8 KB chunks, so
 * a large file is never loaded whole.
 */
package nd.sdp.android.im.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex: of a string's UTF-8 bytes (hash, getMd5) or of a file's content.
 */
public final class HashUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * The hash that names local files and the user's database: the MD5 of the text.
     */
    public static String hash(String text) throws NoSuchAlgorithmException {
        return getMd5(text);
    }

    public static String getMd5(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // The charset is fixed, so the same text gives the same hash whatever the device's default
        // charset.
        return toHex(digest.digest(text.getBytes(Charset.forName("UTF-8"))));
    }

    public static String getMd5(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // Closed in finally, so the stream is released even when a read throws.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return toHex(digest.digest());
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Writes the high nibble, then the low; masking with 0x0f undoes sign extension, so
            // byte 0xA3 (-93) gives 'a' then '3'.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
