/*
 * Picture messages whose image is a PictureFileImpl in oriPicture, used both for upload and as the
 * transmit file. newInstance first tries to read its input as JSON describing a GIF smiley, and
 * otherwise treats it as a local path. In that case it reads the dimensions from the image header
 * and swaps them for rotated EXIF orientations. newInstanceByMd5 builds the message from metadata
 * and falls back to the local file when md5, name or mime are missing. Burn-after-read is a
 * separate content type with QoS flag 2, and its remain time depends on the mime.
 */
package nd.sdp.android.im.core.im.messageImpl;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;

import java.io.File;
import java.io.IOException;

import nd.sdp.android.im.core.im.util.AudioFileUtils;
import nd.sdp.android.im.core.im.fileImpl.PictureFileImpl;
import nd.sdp.android.im.core.im.fileImpl.SDPFileImpl;
import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.message.IPictureMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片消息
 * 
 */
public class PictureMessageImpl extends BaseTransmitMessageImpl implements IPictureMessage{

	/**
	 * Set only through setFile, which ignores any file that is not a PictureFileImpl.
	 */
	@Transient
	PictureFileImpl oriPicture;
	
	public PictureMessageImpl(){
		contentType = ContentType.PICTURE.getStringValue();
	}
	
	@Override
	public PictureFileImpl getOriPicture() {
		return oriPicture;
	}

	/**
	 * 通过本地图片路径或者动态小黄人信息生成图片消息
	 * @param picturePath 本地图片路径或者动态小黄人信息
	 */
	public static PictureMessageImpl newInstance(String picturePath, boolean needCompress) throws IMException {
		PictureMessageImpl resultImpl = null;
		if (TextUtils.isEmpty(picturePath)) {
			throw new IMException(2, "empty path exception");
		}
		// An empty path has already thrown code 2 at this point. Input that parses as a JSON
		// object becomes a smiley message; anything else falls through and is treated as a file
		// path.
		resultImpl =  createGifSmileyMessage(picturePath);
		if (resultImpl != null)
		{
			return resultImpl;
		}
		else {
			File file = AudioFileUtils.checkFile(picturePath);
			resultImpl = new PictureMessageImpl();
	    	PictureFileImpl imFile = new PictureFileImpl();
	    	AudioFileUtils.fillFileInfo(imFile, file);
	    	
	    	BitmapFactory.Options option = new BitmapFactory.Options();
	    	// inJustDecodeBounds fills outWidth and outHeight from the image header without
	    	// decoding any pixels.
	    	option.inJustDecodeBounds = true;
	    	BitmapFactory.decodeFile(picturePath, option);
	    	// For example, a 4000x3000 photo tagged ROTATE_90 is stored as width 3000 and height
	    	// 4000.
	    	if (isFlipWidth(picturePath)) {
				imFile.setHeight(option.outWidth);
	    		imFile.setWidth(option.outHeight);
			} else {
				imFile.setHeight(option.outHeight);
	    		imFile.setWidth(option.outWidth);
			}
	    	
	    	imFile.setMessage(resultImpl);
	    	resultImpl.setFile(imFile);
	    	
	    	if (AudioFileUtils.isGif(picturePath))
			{
				imFile.setMimeType("gif");
			}
	    	resultImpl.setFilePath(picturePath);
	    	// A compressed send is marked in the extra value map, which unpackMessage reads back
	    	// to call setNeedCompress. Otherwise the file is flagged as a full image.
	    	if (needCompress) {
	    		resultImpl.addToExtraValueMap("compress", "true");
	    	} else {
	    		imFile.setIsFullImage("true");
	    	}
		}
		return resultImpl;
	}

    /**
     * An unreadable file leaves exif null, and a missing tag reads as -1; both give false. Only
     * ROTATE_90 and ROTATE_270 return true.
     */
    private static boolean isFlipWidth(String picturePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(picturePath);
        } catch (IOException e) {
        }
        int orientation = -1;
        if (exif != null) {
            // We only recognize a subset of orientation tag values.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * 动态小黄人(GIF)，信息不是 JSON 时返回 null
     * 
     * @param smily 动态小黄人信息
     */
    private static PictureMessageImpl
	createGifSmileyMessage(String smily) throws IMException {
		PictureMessageImpl resultImpl;try {
			JSONObject smileyJSON = new JSONObject(smily);
			String smileyId = "smiley://" + smileyJSON.optString("SMILEY_ID");
			int width = smileyJSON.optInt("WIDTH");
			int height = smileyJSON.optInt("HEIGHT");
			long size = smileyJSON.optInt("SIZE");
			String mime = smileyJSON.optString("MIME");

			resultImpl = new PictureMessageImpl();
			PictureFileImpl imFile = new PictureFileImpl();
			imFile.setFilesize(size);
			imFile.setMimeType(mime);
			imFile.setName(smileyId);
			imFile.setTransmitBytes(size);
			imFile.setUrl(smileyId);
	    	imFile.setHeight(height);
	    	imFile.setWidth(width);
	    	imFile.setMessage(resultImpl);

	    	resultImpl.setFile(imFile);

			JSONObject extValue = new JSONObject();
			// The ext values string is replaced outright with an upload flag of true; it is not
			// merged with earlier values.
			extValue.put("upload", "true");
			resultImpl.mExtValues = extValue.toString();
			
		} catch (JSONException e) {
			resultImpl = null;
		}
		return resultImpl;
	}

	
	@Override
	public SDPFileImpl getUploadFile() {
		return oriPicture;
	}
	
	@Override
	public void setFile(SDPFileImpl file) {
		if (file == null) {
			Logger.e("chatLog", "set picture message file null");
		} else if (file instanceof PictureFileImpl) {
			oriPicture = (PictureFileImpl)file;
		}
	}

	@Override
	protected File getTransmitFile() {
		if (oriPicture != null){
			try {
				return oriPicture.getTransmitFile();
			} catch (IMException e) {
				e.printStackTrace();
			}
		}
		return null;	
	}
	
	public static IPictureMessage newInstanceByMd5(String md5, String fileName, long fileSize, int width,
			int height, String mime, String localPath) throws IMException
	{
		// Despite its name, localFileIsNotExist ends up true only when localPath is non-empty and
		// the file exists on disk.
		boolean isSuccessMessage = false;
		boolean localPathIsNull = TextUtils.isEmpty(localPath);
		boolean localFileIsNotExist = false;
		// 先判断localpath是否可用
		if (localPathIsNull || !(new File(localPath)).exists()) {
			localFileIsNotExist = false;
		} else {
			localFileIsNotExist = true;
		}
		
		IPictureMessage result = null;
		// Without md5 or name, the message can come only from an existing local file, built
		// uncompressed by newInstance. Otherwise code 0 is thrown, with md5, name and size in the
		// text.
		if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(fileName)) {
			if (!localPathIsNull && localFileIsNotExist) { // 本地文件存在时由本地文件生成
				result = newInstance(localPath, false);
				isSuccessMessage = true;
			}
				
			if (!isSuccessMessage) {
				throw new IMException(0, " md5 = " + md5 + ", fileName = " + fileName
						+ ", fileSize = " + fileSize);
			}
			
		} else {
			PictureMessageImpl impl = new PictureMessageImpl();
			PictureFileImpl imFile = new PictureFileImpl();
			imFile.setMd5(md5);
			imFile.setName(fileName);
			imFile.setTransmitBytes(0);
			imFile.setUrl("");
			imFile.setFilesize(fileSize);
			imFile.setMessage(impl);
			// The mime is taken from the file name first, then from the local path. If both are
			// empty, an existing local file is used instead; if there is none, code 0 is thrown.
			if (TextUtils.isEmpty(mime)) {
				mime = AudioFileUtils.getMimeType(fileName);
				if (TextUtils.isEmpty(mime) && !localPathIsNull) {
					mime = AudioFileUtils.getMimeType(localPath);
				}
				
				if (TextUtils.isEmpty(mime)) {
					if (localFileIsNotExist) {
						result = newInstance(localPath, false);
						isSuccessMessage = true;
					} else {
						throw new IMException(0, " mime is empty ");
					}
				}
			}
			
			// This branch runs on the metadata path only. The local path is set after packMessage
			// has already run.
			if (!isSuccessMessage) { // mime合格
				imFile.setMimeType(mime);
				imFile.setHeight(height);
				imFile.setWidth(width);
				
				impl.setFile(imFile);
				impl.packMessage();
				impl.setRead(true);
				if (!TextUtils.isEmpty(localPath)) {
					imFile.setPath(localPath);
					impl.setFilePath(localPath);
				}
				
				result = impl;
			}
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object o) 
	{
		return (o != null && o instanceof PictureMessageImpl) ? super.equals(o) : false;
	}

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}

	private final int DEFAULT_BURN_TIME_GIF = 15;
	private final int DEFAULT_BURN_TIME_NORMAL = 10;

	@Override
	public boolean isUploadSuccess() {
		return oriPicture.isGifSmiley() || super.isUploadSuccess();
	}

	@Override
	public void setPlatformType(int platformType) {
		super.setPlatformType(platformType);
		// Platform type 3 marks the picture as a full image only when that flag was never set, so
		// an explicit value is kept.
		if (platformType == 3 && oriPicture != null && oriPicture.getIsFullImage() == null){
			oriPicture.setIsFullImage("true");
		}
	}

	@Override
	public boolean isBurn(){
		return "img-burnAfterRead/xml".equalsIgnoreCase(contentType);
	}

	public void setBurn(){
		contentType = "img-burnAfterRead/xml";
		mQosFlag = 2;
	}

	@Override
	public int getDefaultRemainTime() {
		// A gif mime gives 15. Any other mime, or no picture at all, gives 10.
		int burnTime = oriPicture != null && "gif".equalsIgnoreCase(oriPicture.getMimeType()) ? DEFAULT_BURN_TIME_GIF : DEFAULT_BURN_TIME_NORMAL;
		return burnTime;
	}

	@Override
	public void unpackMessage(@NonNull SDPMessageImpl msg) {
		super.unpackMessage(msg);
		// A non-empty compress extra, as newInstance writes for compressed sends, sets the
		// need-compress flag on the picture.
		String compress = msg.getExtraValue("compress");
		if (!TextUtils.isEmpty(compress)){
			getOriPicture().setNeedCompress();
		}
	}
}
