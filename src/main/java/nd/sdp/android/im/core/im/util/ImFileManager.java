package nd.sdp.android.im.core.im.util;

import android.content.Context;
import android.text.TextUtils;

import com.nd.smartcan.datatransfer.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.utils.StorageUtils;
import nd.sdp.android.im.sdk.exception.IMException;

/**
 * File Management Class
 *
 */

public final class ImFileManager {

    /**
     * Folder on external storage used only by the getSd*File lookups. The cache locations ignore
     * it.
     */
    private static String rootDir = "99U";

    public static void setRootDir(String dir) {
        // Null or empty is ignored, so rootDir is never empty.
        if(TextUtils.isEmpty(dir)) {
            return;
        }
        rootDir = dir;
    }

    /**
     * Get the image storage path.
     * <p>
     * priority to get the data from the sd card, if it fails, get the cache directory
     *
     * @param context the ApplicationContext
     * @param path   the path
     * @return the file instance of the download path.
     */
    public static File getImageFile(Context context, String path, boolean isNeedRealName) {
        File imgFile = null;
        try {
            // External storage comes first. The internal cache is used only when that returns null
            // (storage unmounted or no base dir) or throws. An IMException from the internal cache
            // is swallowed and yields null.
            try {
                imgFile = getSdImageFile(context, path, isNeedRealName);
            } catch (IMException e) {
                e.printStackTrace();
            }
            if (imgFile == null) {
                imgFile = getCacheImageFile(context, path, isNeedRealName);
            }
        } catch (IMException e) {
            e.printStackTrace();
        }
        return imgFile;
    }

    /**
     * Get the video storage path.
     * <p>
     * priority to get the data from the sd card, if it fails, get the cache directory
     *
     * @param context the ApplicationContext
     * @param path   the path
     * @return the file instance of the download path.
     */
    public static File getVideoFile(Context context, String path, boolean isNeedRealName) {
        File imgFile = null;
        try {
            // Same order as getImageFile: rootDir on external storage, then the internal cache.
            try {
                imgFile = getSdVideoFile(context, path, isNeedRealName);
            } catch (IMException e) {
                e.printStackTrace();
            }
            if (imgFile == null) {
                imgFile = getCacheVideoFile(context, path, isNeedRealName);
            }
        } catch (IMException e) {
            e.printStackTrace();
        }
        return imgFile;
    }

    /**
     * Get the image storage location, taking priority from the external cache directory.
     * <p>
     * if it fails, get it from the internal cache directory.
     *
     * @param context the ApplicationContext
     * @param path   the picture path
     * @return the file instance
     */
    public static File getImageFileWithCacheFallback(Context context, String path, boolean isNeedRealName) {
        File imgFile = null;
        try {
            // External app cache first, then the internal cache when the external cache path is
            // empty.
            try {
                imgFile = getSdCacheImageFile(context, path, isNeedRealName);
            } catch (IMException e) {
                e.printStackTrace();
            }
            if (imgFile == null) {
                imgFile = getCacheImageFile(context, path, isNeedRealName);
            }
        } catch (IMException e) {
            e.printStackTrace();
        }
        return imgFile;
    }

    /**
     * @param context the ApplicationContext
     * @param path   the file name
     * @return the file instance
     */
    public static File getDocumentFile(Context context, String path, boolean isNeedRealName) {
        File file = null;
        try {
            // Same order as getImageFile, under the "file" folder.
            try {
                file = getSdFile(context, path, isNeedRealName);
            } catch (IMException e) {
                e.printStackTrace();
            }
            if (file == null) {
                file = getCacheFile(context, path, isNeedRealName);
            }
        } catch (IMException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Audio storage path, taking priority from the external cache directory,
     * then the internal cache directory
     *
     * @param context ApplicationContext
     * @param path   the file name of the audio to save
     * @return File the voice of the file instance
     */
    public static File getAudioFile(Context context, String path, boolean isNeedRealName) {
        File audioFile = null;
        try {
            // Audio never goes under rootDir. It goes to the external app cache first, then the
            // internal cache.
            try {
                audioFile = getSdCacheAudioFile(context, path, isNeedRealName);
            } catch (IMException e) {
                e.printStackTrace();
            }
            if (audioFile == null) {
                audioFile = getCacheAudioFile(context, path, isNeedRealName);
            }
        } catch (IMException e) {
            e.printStackTrace();
        }
        return audioFile;
    }

    /**
     * Return the cache directory of audio messages
     *
     * @param context the ApplicationContext
     * @param path   the file name.
     * @return File an audio file object.
     * @throws IMException
     */
    private static File getCacheAudioFile(Context context, String path, boolean isNeedRealName) throws IMException {
        if (context == null) {
            throw new IMException(26, "empty context exception");
        }
        // Empty parentPath places the file directly under cacheDir/audio/uid.
        File file = createFile(context, "", path, context.getCacheDir(), "audio", isNeedRealName);
        return file;
    }

    private static File getCacheVideoFile(Context context, String path, boolean isNeedRealName) throws IMException {
        if (context == null) {
            throw new IMException(26, "empty context exception");
        }
        File file = createFile(context, "", path, context.getCacheDir(), "video", isNeedRealName);
        return file;
    }

    /**
     * Return the cache directory of document messages
     *
     * @param context the ApplicationContext
     * @param path   the file name.
     * @return File a documents file object.
     * @throws IMException
     */
    private static File getCacheFile(Context context, String path, boolean isNeedRealName) throws IMException {
        if (context == null) {
            throw new IMException(26, "empty context exception");
        }
        File file = createFile(context, "", path, context.getCacheDir(), "file", isNeedRealName);
        return file;
    }

    /**
     * Return the cache directory picture messages
     *
     * @param context the ApplicationContext
     * @param path   the file name.
     * @return the File of file instance.
     * @throws IMException
     */
    private static File getCacheImageFile(Context context, String path, boolean isNeedRealName) throws IMException {

        if (context == null) {
            throw new IMException(26, "empty context exception");
        }
        File file = createFile(context, "", path, context.getCacheDir(), "image", isNeedRealName);

        return file;
    }

    /**
     * Return the rootDir directory video messages
     *
     * @param context the ApplicationContext
     * @param path   the file name.
     * @return the File of file instance.
     * @throws IMException
     */
    private static File getSdVideoFile(Context context, String path, boolean isNeedRealName) throws IMException {
        // Unmounted storage returns null so the caller falls back to the internal cache.
        if (!StorageUtils.isExternalStorageMounted()) {
            return null;
        }
        return createFile(context, rootDir, path, FileUtils.getSDPath(), "video", isNeedRealName);
    }

    /**
     * Return the rootDir directory of file type messages
     *
     * @param context the ApplicationContext
     * @param path   file name
     * @return the File of file instance.
     * @throws IMException
     */
    private static File getSdFile(Context context, String path, boolean isNeedRealName) throws IMException {
        if (!StorageUtils.isExternalStorageMounted()) {
            return null;
        }
        return createFile(context, rootDir, path, FileUtils.getSDPath(), "file", isNeedRealName);
    }

    /**
     * Return the rootDir dir pictures.
     *
     * @param context the ApplicationContext
     * @param path   file name
     * @return the File of file instance.
     * @throws IMException
     */
    private static File getSdImageFile(Context context, String path, boolean isNeedRealName) throws IMException {
        if (!StorageUtils.isExternalStorageMounted()) {
            return null;
        }
        return createFile(context, rootDir, path, FileUtils.getSDPath(), "image", isNeedRealName);
    }

    /**
     * Get the image file in the external cache directory
     *
     * @param context the ApplicationContext
     * @param path   the file name
     * @return the File of file instance.
     * @throws IMException
     */
    private static File getSdCacheImageFile(Context context, String path, boolean isNeedRealName) throws IMException {
        if (context == null) {
            throw new IMException(26, "empty context exception");
        }

        String sdCacheDir = StorageUtils.getExternalCacheDirPath(context);
        // An empty external cache path returns null, letting the caller fall back.
        return TextUtils.isEmpty(sdCacheDir) ? null : createFile(context, "", path, new File(sdCacheDir), "image", isNeedRealName);
    }

    /**
     * Get the audio file in the external cache directory
     *
     * @param context the ApplicationContext
     * @param path   the file name.
     * @return the File of file instance.
     * @throws IMException
     */
    private static File getSdCacheAudioFile(Context context, String path, boolean isNeedRealName) throws IMException {
        if (context == null) {
            throw new IMException(26, "empty context exception");
        }

        String sdCacheDir = StorageUtils.getExternalCacheDirPath(context);
        return TextUtils.isEmpty(sdCacheDir) ? null : createFile(context, "", path, new File(sdCacheDir), "audio", isNeedRealName);
    }

    /**
     * Return the audio directory in the external cache directory.
     *
     * @param context the ApplicationContext
     * @param path   the sub directory name.
     * @return the directory path, or an empty string on failure.
     * @throws IMException
     */
    public static String getAudioDir(Context context, String path) throws IMException {
        if (context == null) {
            throw new IMException(26, "empty context exception");
        }
        // path is a sub directory of "audio". Unlike createFile, no uid folder is added. Returns
        // an empty string when the external cache is unavailable.
        return buildDirPath(StorageUtils.getExternalCacheDirPath(context), "audio", path);
    }

    /**
     * Return the file directory in the external cache directory.
     *
     * @param context the ApplicationContext
     * @return the directory path, or an empty string on failure.
     * @throws IMException
     */
    public static String getFileDir(Context context) throws IMException {
        if (context == null) {
            throw new IMException(26, "empty context exception");
        }
        return buildDirPath(StorageUtils.getExternalCacheDirPath(context), "file", "");
    }

    /**
     * Return the image directory in the external cache directory.
     *
     * @param context the ApplicationContext
     * @return the directory path, or an empty string on failure.
     * @throws IMException
     */
    public static String getImageDir(Context context) throws IMException {
        if (context == null) {
            throw new IMException(26, "empty context exception");
        }

        return buildDirPath(StorageUtils.getExternalCacheDirPath(context), "image", "");
    }

    /**
     * Return the video directory in the external cache directory.
     *
     * @param context the ApplicationContext
     * @return the directory path, or an empty string on failure.
     * @throws IMException
     */
    public static String getVideoDir(Context context) throws IMException {
        if (context == null) {
            throw new IMException(26, "empty context exception");
        }
        return buildDirPath(StorageUtils.getExternalCacheDirPath(context), "video", "");
    }

    /**
     * Return a file to store the cache directory.
     *
     * @param context the ApplicationContext
     * @return   the file path in the cache directory
     * @throws IMException
     */
    public static String getCacheFileDir(Context context) throws IMException {
        if (context == null) {
            throw new IMException(26, "empty context exception");
        }

        // The directory is created if missing. The result ends with a separator.
        return buildDirPath(context.getCacheDir().getAbsolutePath(), "file", "");
    }

    /**
     * Location of picture storage cache directory.
     *
     * @param context the ApplicationContext
     * @return the picture path in the cache directory
     * @throws IMException
     */
    public static String getCacheImageDir(Context context) throws IMException {
        if (context == null) {
            throw new IMException(26, "empty context exception");
        }

        return buildDirPath(context.getCacheDir().getAbsolutePath(), "image", "");
    }

    /**
     * The location of storage cache audio directory.
     *
     * @param context the ApplicationContext
     * @return the location of the audio in the cache directory
     * @throws IMException
     */
    public static String getCacheAudioDir(Context context) throws IMException {
        if (context == null) {
            throw new IMException(26, "empty context exception");
        }
        return buildDirPath(context.getCacheDir().getAbsolutePath(), "audio", "");
    }

    /**
     * The location of storage cache video directory.
     *
     * @param context the ApplicationContext
     * @return the location of the video in the cache directory
     * @throws IMException
     */
    public static String getCacheVideoDir(Context context) throws IMException {
        if (context == null) {
            throw new IMException(26, "empty context exception");
        }
        return buildDirPath(context.getCacheDir().getAbsolutePath(), "video", "");
    }

    /**
     * Builds parentPath/fileDir/path, creating it if needed; returns an empty string on failure.
     */
    private static String buildDirPath(String parentPath, String fileDir, String path) {
        // Example: parentPath "/c", fileDir "audio", path "x" gives "/c/audio/x", created with
        // mkdirs. Every failure returns "" rather than null.
        String dir = "";
        if (TextUtils.isEmpty(parentPath)) {
            return dir;
        }

        StringBuffer sb = new StringBuffer();
        sb.append(AudioFileUtils.appendSeparator(parentPath)).append(fileDir).append(File.separator);
        if (!TextUtils.isEmpty(path)) {
            sb.append(path);
        }

        if (TextUtils.isEmpty(sb)) {
            return dir;
        }

        File file = new File(sb.toString());
        // Rejects a path whose ".." segments would leave parentPath/fileDir.
        if (!isWithinDir(new File(AudioFileUtils.appendSeparator(parentPath) + fileDir), file)) {
            return dir;
        }
        // An existing directory is reused; otherwise mkdirs must succeed.
        if (file == null || !file.exists() && !file.mkdirs()) {
            return dir;
        }
        return sb.toString();
    }

    /**
     * Build the file path to create the file
     *
     * @param context the ApplicationContext
     * @return the file, or null if the base directory is missing
     * @throws IMException
     */
    private static File createFile(Context context, String parentPath, String pathName, File fileBaseDir, String fileDir, boolean isNeedRealName) throws IMException {
        // Returns a path only. Parent directories are created, but the file itself is not.
        if (context == null) {
            throw new IMException(26, "empty context exception");
        }

        if (TextUtils.isEmpty(pathName)) {
            throw new IMException(2, "empty path exception");
        }

        File fileInSDCard = null;
        // Null here means the base location is missing, and callers treat that as "try the next
        // location".
        if (fileBaseDir == null || TextUtils.isEmpty(fileBaseDir.getAbsolutePath())) {
            return fileInSDCard;
        }

        parentPath = (null == parentPath ? "" : parentPath);
        // Layout is base/parentPath/fileDir/uid/pathName. Example: base "/sd", rootDir "R",
        // "image", uid "7", "a.jpg" gives "/sd/R/image/7/a.jpg".
        String extFile = buildRelativePath(parentPath, fileDir);
        fileInSDCard = new File(AudioFileUtils.appendSeparator(fileBaseDir.getAbsolutePath()) + extFile, pathName);
        // With isNeedRealName an existing file is never reused: a.jpg, then a(1).jpg, a(2).jpg,
        // until a free name is found. Without it, an existing file's path is returned unchanged.
        if(isNeedRealName) {
            int number = 0;
            while (fileInSDCard.exists()) {
                number++;
                String tempName = appendNumberSuffix(pathName, number);
                fileInSDCard = new File(AudioFileUtils.appendSeparator(fileBaseDir.getAbsolutePath()) + extFile, tempName);
            }
        }

        // Checked after renaming so the final name is verified. A pathName whose ".." leaves the
        // directory throws code 2.
        if (!isWithinDir(new File(AudioFileUtils.appendSeparator(fileBaseDir.getAbsolutePath()) + extFile), fileInSDCard)) {
            throw new IMException(2, "invalid path exception");
        }


        // If the parent directories cannot be created, code 8 is thrown.
        if (!fileInSDCard.getParentFile().exists()) {
            if (!fileInSDCard.getParentFile().mkdirs()) {
                throw new IMException(8, String.format("%s cannot be created!", fileInSDCard.toString()));
            }
        }

        return fileInSDCard;
    }

    /**
     * Returns whether the file resolves to the directory itself or a location below it.
     */
    private static boolean isWithinDir(File dir, File file) {
        try {
            // Canonical paths resolve ".." and symbolic links before comparing.
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator keeps "/x/image2" from passing as inside "/x/image".
            return filePath.equals(dirPath) || filePath.startsWith(AudioFileUtils.appendSeparator(dirPath));
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    /**
     * Builds parentPath/fileDir/uid.
     */
    private static String buildRelativePath(String parentPath, String fileDir) {
        StringBuffer sb = new StringBuffer();
        // The uid folder keeps files of different signed-in users apart.
        sb.append(parentPath).append(File.separator).append(fileDir).append(File.separator).append(SdkContext.getUidString());
        return sb.toString();
    }

    /**
     * Adds (num) to the file name before its extension, so that files with
     * the same name do not overwrite each other, e.g. image(2).jpg
     */
    private static String appendNumberSuffix(String realPath, int num){
        // Only the last dot counts: "a.tar.gz" with 1 gives "a.tar(1).gz", ".nomedia" gives
        // "(1).nomedia", and "readme" gives "readme(1)".
        int dot = realPath.lastIndexOf(".");
        String result = "";
        if(dot>-1){
            StringBuffer sb = new StringBuffer();
            sb.append(realPath.substring(0, dot)).append("(" + num + ")").append(realPath.substring(dot));
            result = sb.toString();
        }else{
            result = realPath + "(" + num + ")";
        }
        return result;
    }
}
