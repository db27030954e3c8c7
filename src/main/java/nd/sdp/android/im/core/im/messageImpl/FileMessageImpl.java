/*
 * File messages whose attachment is an SDPFileImpl in mFile, which serves both as the upload file
 * and as the source of the transmit file. newInstance builds the message from a local path,
 * filling the file info from disk. newInstanceByMd5 builds it from the metadata of an already
 * known file and packs the message at once. Both factories link the file and the message in both
 * directions and mark the message as read.
 */
package nd.sdp.android.im.core.im.messageImpl;

import android.text.TextUtils;

import java.io.File;

import nd.sdp.android.im.core.im.util.AudioFileUtils;
import nd.sdp.android.im.core.im.fileImpl.SDPFileImpl;
import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.fileTransmit.UploadListener;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.file.ISDPFile;
import nd.sdp.android.im.sdk.im.message.IFileMessage;

public class FileMessageImpl extends BaseTransmitMessageImpl implements UploadListener, IFileMessage{

    @Transient
    private SDPFileImpl mFile;

    public FileMessageImpl(){
    	contentType = ContentType.FILE.getStringValue();
    }
    
    @Override
	public ISDPFile getFile() {
    	return mFile;
	}
    
    @Override
    public void setFile(SDPFileImpl file){
    	mFile = file;
    }

	/**
     * 生成普通的文件消息
     *
     * @param filePath
     *            文件路径
     */
    public static FileMessageImpl newInstance(String filePath) throws IMException {
    	File file = AudioFileUtils.checkFile(filePath);
    	FileMessageImpl result = new FileMessageImpl();
    	SDPFileImpl imFile = new SDPFileImpl();
    	AudioFileUtils.fillFileInfo(imFile, file);
    	result.setFile(imFile);
    	imFile.setMessage(result);
    	result.setFilePath(filePath);
    	result.setRead(true);
    	return result;
    }


	/**
	 * Rejects an empty md5 or file name, and any size of zero or below, each with IMException code
	 * 0. The local path is optional and is applied to both the file and the message only when
	 * non-empty.
	 */
	public static FileMessageImpl newInstanceByMd5(String md5, String fileName, long fileSize, String localPath) throws IMException
    {
        if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(fileName))
        {
        	throw new IMException(0, "empty md5 or filename");
        }
        if (fileSize <= 0) 
        {
        	throw new IMException(0, "file size cannot be zero");
        }
		FileMessageImpl result = new FileMessageImpl();
		SDPFileImpl imFile = new SDPFileImpl();
		imFile.setMd5(md5);
    	imFile.setMimeType(AudioFileUtils.getMimeType(fileName));
		imFile.setName(fileName);
		if (!TextUtils.isEmpty(localPath)) {
			imFile.setPath(localPath);
			result.setFilePath(localPath);
		}
		// The file starts with zero transmitted bytes and an empty URL. packMessage runs only
		// after the file is attached to the message.
		imFile.setTransmitBytes(0);
    	imFile.setUrl("");
		imFile.setFilesize(fileSize);
		imFile.setMessage(result);
		result.setFile(imFile);
		result.packMessage();
		result.setRead(true);
		return result;
    }

	@Override
	public SDPFileImpl getUploadFile() {	
		return mFile;
	}

	@Override
	protected File getTransmitFile() {
		// A missing file, or one whose transmit file cannot be resolved, gives null; the exception
		// is only printed.
		if (mFile != null){
			try {
				return mFile.getTransmitFile();
			} catch (IMException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public void setFolder(){
		// Only the content type changes to folder/xml; the attached file stays as it is.
		contentType = "folder/xml";
	}
	
	@Override
	public boolean equals(Object o) 
	{
		return (o != null && o instanceof FileMessageImpl) ? super.equals(o) : false;
	}
	
	@Override
	public int hashCode()
	{
		return super.hashCode();
	}
}
