package nd.sdp.android.im.core.im.fileImpl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import nd.sdp.android.im.contact.group.GroupSession;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.util.ImFileManager;
import nd.sdp.android.im.core.utils.HashUtils;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.fileTransmit.UploadManagerFactory;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.file.IPictureFile;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

public class PictureFileImpl extends SDPFileImpl implements IPictureFile {
    /**
     * isFullImage compares against TRUE ignoring case, so "True" also counts as a full image.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    private int mWidth;
    private int mHeight;
    /**
     * Null, or any value other than "true" ignoring case, means the image is not full.
     */
    private String mIsFullImage = null;
    private boolean mIsNeedCompress;

    @Override
    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    @Override
    public String getPath() {
        // The compressed path is returned even if that file has not been created yet, because
        // getCompressFile does not check existence. If it returns null, the plain path from the
        // superclass is used.
        if (isGifSmiley()) {
            return null;
        } else if (mIsNeedCompress) {
            File compressFile = getCompressFile();
            if(compressFile != null) {
                return compressFile.getAbsolutePath();
            }
        }
        return super.getPath();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof PictureFileImpl)) {
            return false;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    protected String getFileNameForUploadEntity() {
        String fileName = super.getFileNameForUploadEntity();
        // With no base name, a random UUID plus the MIME type is used, for example "<uuid>.jpg".
        // String.replace removes every "_rotate" in the name, not only the trailing one.
        if(TextUtils.isEmpty(fileName)) {
            fileName = UUID.randomUUID().toString();
            fileName += "." + getMimeType();
        } else if(fileName.endsWith("_rotate")) {
            fileName = fileName.replace("_rotate", "");
        }
        return fileName;
    }

    @Override
    protected String getSessionPath(@NonNull GroupSession session) {
        return session.getImgPath();
    }

    /**
     * An existing compressed copy is uploaded as it is. Otherwise one is created from mPath.
     * Without compression the superclass file is used.
     */
    @Override
    protected File getUploadFile() {
        File uploadFile = null;
        File compressFile = getCompressFile();
        if (compressFile != null) {
            if (compressFile.exists()) {
                uploadFile = compressFile;
            } else {
                Context context = SdkContext.getAppContext();
                // A null result from the thumb callback means no compressed copy was produced.
                uploadFile = UploadManagerFactory.INSTANCE.mCreateThumbCallback.createThumb(context, mPath, compressFile.getAbsolutePath());
                if(uploadFile == null) {
                    uploadFile = compressFile;
                    // Any partial output at the compressed path is deleted before falling back to
                    // the original upload file.
                    if(uploadFile.exists()) {
                        uploadFile.delete();
                    }
                    uploadFile = super.getUploadFile();
                }
            }
        } else {
            uploadFile = super.getUploadFile();
        }
        return uploadFile;
    }

    /**
     * Returns null unless compression is on and both the thumb callback and the app context exist.
     * Hashing mPath maps the same source to the same compressed file. If hashing fails, a random
     * name is used, so an earlier copy is not found.
     */
    private File getCompressFile() {
        File compressFile = null;
        if (mIsNeedCompress) {
            if (UploadManagerFactory.INSTANCE.mCreateThumbCallback != null) {
                Context context = SdkContext.getAppContext();
                if (context != null) {
                    String filename;
                    try {
                        filename = HashUtils.hash(mPath);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        filename = UUID.randomUUID().toString();
                    }
                    filename += "_compress.jpg";
                    compressFile = ImFileManager.getImageFileWithCacheFallback(context, filename, false);
                }
            }
        }
        return compressFile;
    }

    @Override
    public void setMessage(@NonNull ISDPMessage message) {
        super.setMessage(message);
        // This overwrites the flag, so a call to setNeedCompress made before setMessage is lost
        // when the message has no "compress" extra.
        mIsNeedCompress = !TextUtils.isEmpty(message.getExtraValue("compress"));
    }

    public void setNeedCompress() {
        mIsNeedCompress = true;
    }

    public boolean isGifSmiley() {
        // A null URL counts as not a smiley.
        if (mUrl != null && mUrl.startsWith("smiley://")) {
            return true;
        }
        return false;
    }

    @Override
    protected ContentType getContentType() {
        return ContentType.PICTURE;
    }

    @Override
    public File getTransmitFile() throws IMException {
        File file;
        // Without a local path, the file sits in the document directory, named by the MD5, or by a
        // random UUID when there is no MD5. Its existence is not checked.
        if(!TextUtils.isEmpty(mPath)) {
            file = new File(mPath);
        } else {
            String filename = mMd5;
            if(TextUtils.isEmpty(filename)) {
                filename = UUID.randomUUID().toString();
            }
            file = ImFileManager.getDocumentFile(SdkContext.getAppContext(),
                    filename, false);
        }
        return file;
    }

    @Override
    public boolean isFullImage() {
        return TRUE.equalsIgnoreCase(mIsFullImage);
    }

    public void setIsFullImage(String full) {
        mIsFullImage = full;
    }

    public String getIsFullImage() {
        return mIsFullImage;
    }
}
