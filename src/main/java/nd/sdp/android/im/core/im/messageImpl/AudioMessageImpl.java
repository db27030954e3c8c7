/*
 * Audio message carrying one audio file, which is also its attachment to upload. newInstance
 * builds it from a local recording, reading the duration from the file and rejecting files whose
 * duration cannot be read. The two newInstanceByMd5 overloads build it from the md5, name,
 * duration and size of an uploaded file, falling back to the local recording when those values or
 * the mime type are unusable. setBurn switches the message to burn mode by changing its content
 * type and QoS flag, and the constructor sets a default remain time of 6.
 */
package nd.sdp.android.im.core.im.messageImpl;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;

import java.io.File;
import java.util.UUID;

import nd.sdp.android.im.core.im.util.AudioFileUtils;
import nd.sdp.android.im.core.im.fileImpl.AudioFileImpl;
import nd.sdp.android.im.core.im.fileImpl.SDPFileImpl;
import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.file.IAudioFile;
import nd.sdp.android.im.sdk.im.message.IAudioMessage;

/**
 * 音频消息类实现 包含音频文件和其他一般消息文件附加信息
 */
public class AudioMessageImpl extends BaseTransmitMessageImpl implements IAudioMessage {
    /**
     * Kept out of the database; holds the file set through setFile, which getUploadFile also
     * returns.
     */
    @Transient
    private AudioFileImpl mAudioFile;
    private final int DEFAULT_BURN_TIME = 6;

    public AudioMessageImpl() {
        super();
        contentType = ContentType.AUDIO.getStringValue();
        mDefaultRemainTime = DEFAULT_BURN_TIME;
    }

    @Override
    public IAudioFile getAudioFile() {
        return mAudioFile;
    }


    @Override
    public void setFile(SDPFileImpl file) {
        // A null file is logged and ignored, and a file of another type is ignored silently, so
        // mAudioFile only ever holds an AudioFileImpl.
        if (null == file) {
            Logger.e("chatLog", "set audio message file null");
            return;
        }
        if (file instanceof AudioFileImpl) {
            mAudioFile = (AudioFileImpl) file;
        }
    }

    /**
     * 给语音文件信息赋值
     *
     * @param audioPath 语音文件路径
     * @return 音频文件对象
     * @throws nd.sdp.android.im.sdk.exception.IMException
     */
    public static AudioMessageImpl newInstance(String audioPath) throws IMException {
        File audioFile = AudioFileUtils.getFile(audioPath);
        int[] audioInfoByMediaPlayer = AudioFileUtils.getAudioInfo(audioPath);
        // 获取媒体信息失败时抛出异常
        if (null == audioInfoByMediaPlayer || audioInfoByMediaPlayer[0] <= 0) {
            throw new IMException(1, "Audio file invaild exception");
        }

        AudioMessageImpl audioMsg = new AudioMessageImpl();
        AudioFileImpl audioFileImpl = new AudioFileImpl();
        // File and message are linked both ways, and the local path is also kept on the message.
        AudioFileUtils.bindFile(audioFileImpl, audioFile);
        // 填充其他音频信息
        audioFileImpl.setDuration(audioInfoByMediaPlayer[0]);
        audioMsg.setFile(audioFileImpl);
        audioFileImpl.setMessage(audioMsg);
        audioMsg.setFilePath(audioPath);
        audioMsg.setRead(true);
        return audioMsg;
    }

    /**
     * 根据网盘 audio 对象加载音频消息
     *
     * @param md5       Audio 的 md5
     * @param name      audio文件名
     * @param duration  audio 时长（秒）
     * @param fileSize  audio 文件大小（bytes）
     * @param dentryID  上传返回的 id
     * @param localPath 本地录音存储路径
     * @return AudioMessage 加载后的对象
     * @throws IMException
     */
    public static AudioMessageImpl newInstanceByMd5(
            String md5, String name, int duration, long fileSize,
            String dentryID, String localPath) throws IMException {
        // Whether the local recording exists is checked once here and decides every fallback
        // below.
        boolean localPathIsNull = TextUtils.isEmpty(localPath);
        boolean haveOriginFile = false;
        if (!localPathIsNull) {
            haveOriginFile = new File(localPath).exists();
        }

        if (TextUtils.isEmpty(name)) {
            // A missing name gets a random UUID with an .amr extension, and this name drives the
            // mime lookup below.
            name = UUID.randomUUID() + ".amr";
        }
        AudioMessageImpl msgImpl;
        // This overload accepts any fileSize; only an empty md5 or a non-positive duration counts
        // as invalid. In that case the local file is used if it exists, and otherwise error code 0
        // is thrown listing the values.
        if (TextUtils.isEmpty(md5) || duration <= 0) {
            if (localPathIsNull || !haveOriginFile) {
                throw new IMException(0,
                        " md5 = " + md5 + ", fileSize = " + fileSize + ", duration = " + duration);
            } else {
                //参数无效但原文件存在时，使用原文件发送
                msgImpl = newInstance(localPath);
                return msgImpl;
            }
        } else {
            msgImpl = new AudioMessageImpl();
            AudioFileImpl audioFileImpl = new AudioFileImpl();
            audioFileImpl.setFilesize(fileSize);
            String mimeType = AudioFileUtils.getMimeType(name);
            // The mime type comes from the name first and from the local path only if the name
            // gives none. With no mime type at all, the local file is used when present, and
            // otherwise error code 0 is thrown.
            if (TextUtils.isEmpty(mimeType) && !localPathIsNull) {
                mimeType = AudioFileUtils.getMimeType(localPath);
            }

            if (TextUtils.isEmpty(mimeType)) {
                if (haveOriginFile) {
                    msgImpl = newInstance(localPath);
                } else {
                    throw new IMException(0, " mime is empty ");
                }
            } else {
                audioFileImpl.setMimeType(mimeType);
                // With valid values the message points at the uploaded file: an empty local path,
                // dentryID as the URL and nothing transferred yet.
                msgImpl.setFilePath("");
                audioFileImpl.setName(name);
                audioFileImpl.setTransmitBytes(0);
                // 填充其他音频信息
                audioFileImpl.setUrl(dentryID);
                audioFileImpl.setMd5(md5);
                audioFileImpl.setDuration(duration);
                msgImpl.setFile(audioFileImpl);
                audioFileImpl.setMessage(msgImpl);
                msgImpl.setRead(true);
            }
        }
        return msgImpl;
    }

    /**
     * Same flow as the overload above but without a dentry id: here a fileSize of zero or less
     * also counts as invalid, the local path is kept on both file and message when given, and the
     * URL is left empty.
     */
    public static AudioMessageImpl newInstanceByMd5(
            String md5, String name, int duration, long fileSize, String localPath) throws IMException {
        boolean localPathIsNull = TextUtils.isEmpty(localPath);
        boolean haveOriginFile = false;
        if (!localPathIsNull) {
            haveOriginFile = new File(localPath).exists();
        }

        if (TextUtils.isEmpty(name)) {
            name = UUID.randomUUID() + ".amr";
        }
        AudioMessageImpl msgImpl;
        if (TextUtils.isEmpty(md5) || fileSize <= 0 || duration <= 0) {
            if (localPathIsNull || !haveOriginFile) {
                throw new IMException(0,
                        " md5 = " + md5 + ", fileSize = " + fileSize + ", duration = " + duration);
            } else {
                //参数无效但原文件存在时，使用原文件发送
                msgImpl = newInstance(localPath);
                return msgImpl;
            }
        } else {
            msgImpl = new AudioMessageImpl();
            AudioFileImpl audioFileImpl = new AudioFileImpl();
            audioFileImpl.setFilesize(fileSize);
            String mimeType = AudioFileUtils.getMimeType(name);
            if (TextUtils.isEmpty(mimeType) && !localPathIsNull) {
                mimeType = AudioFileUtils.getMimeType(localPath);
            }
            if (TextUtils.isEmpty(mimeType)) {
                if (haveOriginFile) {
                    msgImpl = newInstance(localPath);
                } else {
                    throw new IMException(0, " mime is empty ");
                }
            } else {
                audioFileImpl.setMimeType(mimeType);
                if (!TextUtils.isEmpty(localPath)) {
                    audioFileImpl.setPath(localPath);
                    msgImpl.setFilePath(localPath);
                }
                audioFileImpl.setName(name);
                audioFileImpl.setTransmitBytes(0L);
                // 填充其他音频信息
                audioFileImpl.setMd5(md5);
                audioFileImpl.setDuration(duration);
                msgImpl.setFile(audioFileImpl);
                audioFileImpl.setMessage(msgImpl);
                audioFileImpl.setUrl("");
                msgImpl.setRead(true);
            }
        }
        return msgImpl;
    }

    /**
     *
     * @return 要发送的文件
     */
    @Override
    public SDPFileImpl getUploadFile() {
        return mAudioFile;
    }

    /**
     * Returns the resumable-transfer file of the audio file; the result is null when no file is
     * set or when that call throws, in which case the error is printed.
     */
    @Override
    protected File getTransmitFile() {
        //断点续传文件
        if (mAudioFile != null) {
            try {
                return mAudioFile.getTransmitFile();
            } catch (IMException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof AudioMessageImpl)) {
            return false;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean isBurn() {
        // Burn mode is recognised only by the content type string that setBurn writes.
        return "audio-burn/xml".equals(contentType);
    }

    public void setBurn() {
        // Overwrites the AUDIO content type set by the constructor; no method here turns burn mode
        // back off.
        contentType = "audio-burn/xml";
        mQosFlag = 2; //文件消息为最高可靠性传输等级
    }
}
