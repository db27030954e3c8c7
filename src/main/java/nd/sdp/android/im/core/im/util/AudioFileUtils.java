/*
 * Static helpers for the local files behind messages. checkFile validates a path before sending,
 * and fillFileInfo copies name, size, path and extension type into an SDPFileImpl. getVideoInfo
 * and getAudioInfo read media length and size through MediaMetadataRetriever, and the copy methods
 * duplicate files and folders. Every stream is closed through close, which swallows close errors.
 * The media and copy helpers report failure as null or false instead of throwing.
 */
package nd.sdp.android.im.core.im.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import nd.sdp.android.im.core.im.fileImpl.SDPFileImpl;
import nd.sdp.android.im.sdk.exception.IMException;

/**
 * Local files of messages: checks, file facts (name, size, type; media length and size) and
 * copies. A "mime type" here is the lower-case extension ("jpg", "amr"), as the files store it.
 */
public final class AudioFileUtils {

    private AudioFileUtils() {
    }

    /**
     * The file at the path.
     *
     * @throws IMException when the path is empty or names no readable, non-empty file
     */
    public static File checkFile(String path) throws IMException {
        // The checks run in order, so the error code tells the case: 2 for an empty path, 3 for a
        // path that is missing, unreadable or not a regular file, 4 for zero length.
        if (TextUtils.isEmpty(path)) {
            throw new IMException(2, "empty path exception");
        }
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            throw new IMException(3, "file not exist:" + path);
        }
        if (file.length() <= 0) {
            throw new IMException(4, "empty file:" + path);
        }
        return file;
    }

    /** The same as checkFile (an audio file to send). */
    public static File getFile(String path) throws IMException {
        return checkFile(path);
    }

    /** Name, size, path and type of the file go into the message file. */
    public static void fillFileInfo(SDPFileImpl target, File file) {
        if (target == null || file == null) {
            return;
        }
        target.setName(file.getName());
        target.setFilesize(file.length());
        target.setPath(file.getAbsolutePath());
        target.setMimeType(getMimeType(file.getName()));
    }

    /** The same as fillFileInfo (an audio file). */
    public static void bindFile(SDPFileImpl target, File file) {
        fillFileInfo(target, file);
    }

    /** {duration in seconds}, or null when the file cannot be read as media. */
    public static int[] getAudioInfo(String path) {
        // This reuses the video reader, so a missing or unreadable file gives null here too.
        int[] info = getVideoInfo(path);
        return info == null ? null : new int[]{info[0]};
    }

    /** {duration in seconds, width, height}, or null when the file cannot be read as media. */
    public static int[] getVideoInfo(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        // The retriever is released in finally whether setDataSource succeeds or throws. A runtime
        // failure, such as an unsupported format, returns null.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // parse turns a missing or non-numeric entry into 0, so an audio-only file yields
            // width and height 0 instead of failing.
            long ms = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // A started second counts as one.
            return new int[]{(int) ((ms + 999) / 1000), width, height};
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static long parse(String value) {
        try {
            // The text is trimmed before parsing. Null, empty or non-numeric text becomes 0, never
            // an exception.
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The text after the last dot of the name ("" when it has none). */
    public static String getExtensionName(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return "";
        }
        // The last separator of either kind marks where the file name starts, so a dot in a folder
        // name is not taken as an extension.
        int slash = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
        int dot = filename.lastIndexOf('.');
        // Examples: "a/b.c/file" gives "" because the dot lies before the slash, "name." gives ""
        // because nothing follows the dot, and "clip.AMR" gives "AMR".
        return dot > slash && dot < filename.length() - 1 ? filename.substring(dot + 1) : "";
    }

    /** The lower-case extension of the name, null when it has none. */
    public static String getMimeType(String filename) {
        String ext = getExtensionName(filename);
        // The extension is lower-cased with the default locale; a name without an extension gives
        // null rather than an empty string.
        return TextUtils.isEmpty(ext) ? null : ext.toLowerCase();
    }

    /** The type of the file at a path or a file:// or assets:// uri: its extension. */
    public static String getFileType(String path) {
        if (path == null) {
            return null;
        }
        int scheme = path.indexOf("://");
        return getMimeType(scheme < 0 ? path : path.substring(scheme + 3));
    }

    /** Whether the file starts with a GIF signature (or, when it cannot be read, is named .gif). */
    public static boolean isGif(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        byte[] head = new byte[4];
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // A file shorter than four bytes counts as not a GIF.
            if (in.read(head) == 4) {
                return head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
            }
            return false;
        } catch (IOException e) {
            // Only an I/O failure, such as a missing file, falls back to checking the name.
            return "gif".equals(getMimeType(path));
        } finally {
            close(in);
        }
    }

    public static boolean copyFile(String from, String to) {
        // An empty target path fails before the source is looked at.
        return !TextUtils.isEmpty(to) && copyFile(from, new File(to));
    }

    /** Copies a file (the target's folder is made); false when the source is missing or on error. */
    public static boolean copyFile(String from, File to) {
        if (TextUtils.isEmpty(from) || to == null || !new File(from).isFile()) {
            return false;
        }
        File parent = to.getParentFile();
        // Missing parent folders are created first. If that fails, false is returned before any
        // stream is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            // FileOutputStream truncates an existing target, so the copy replaces it.
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            // The copy runs in 8 KB chunks until read returns -1 at the end of the source.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /** Copies a folder with everything in it. */
    public static boolean copyDirectory(String from, String to) {
        File source = new File(from);
        // listFiles gives null when the source is not a readable folder, and the copy then ends
        // with false.
        File[] children = source.listFiles();
        // The target folder must either be newly made or already exist as a folder.
        if (children == null || !new File(to).mkdirs() && !new File(to).isDirectory()) {
            return false;
        }
        boolean ok = true;
        for (File child : children) {
            String target = appendSeparator(to) + child.getName();
            // The copy recurses into subfolders and keeps going after a failed entry. The result
            // is false if any entry failed, while the remaining entries are still copied.
            ok &= child.isDirectory() ? copyDirectory(child.getPath(), target)
                    : copyFile(child.getPath(), target);
        }
        return ok;
    }

    /** The path with a separator at its end. */
    public static String appendSeparator(String path) {
        if (path == null) {
            return File.separator;
        }
        // Example: with "/" as separator, "/a" becomes "/a/" and "/a/" comes back unchanged.
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
