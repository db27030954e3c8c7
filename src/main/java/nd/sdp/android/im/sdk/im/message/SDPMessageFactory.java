package nd.sdp.android.im.sdk.im.message;

import android.support.annotation.NonNull;

import java.util.List;

import nd.sdp.android.im.core.im.imCore.messageParser.AssociateMessageParser;
import nd.sdp.android.im.core.im.messageImpl.AssociateMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.AudioMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.BoxMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.ControlMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.DispatchMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.FileMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.LinkMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.PictureMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.PspEventMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SmileyMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SyncMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.TelMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.TextMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.VideoMessageImpl;
import nd.sdp.android.im.core.utils.cloneUtils.DeepCloner;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.im.enumConst.ControlType;
import nd.sdp.android.im.sdk.im.file.IPictureFile;

/**
 * 消息的构建工厂类
 */
public class SDPMessageFactory {

    /**
     * 构建文本消息
     * @param text 消息文本
     * @return 文本消息
     */
    public static ISDPMessage createTextMessage(String text) {
        return TextMessageImpl.newInstance(text);
    }

    /**
     * 构建音频消息
     *
     * @param localPath 音频文件路径
     * @return 音频消息
     * @throws IMException 构建失败时抛出IM异常
     */
    public static ISDPMessage createAudioMessage(String localPath) throws IMException {
        return AudioMessageImpl.newInstance(localPath);
    }

    /**
     * 构建音频消息（通过音频文件MD5值）
     *
     * @param md5       音频文件的MD5值
     * @param fileName  音频文件名
     * @param duration  音频文件的时长
     * @param size      音频文件的大小
     * @param dentryId  音频文件的dentryId
     * @param localPath 音频文件本地路径
     * @return 音频消息
     * @throws IMException 构建失败时抛出IM异常
     */
    public static ISDPMessage createAudioMessageByMd5(String md5, String fileName, int duration, long size, String dentryId, String localPath) throws IMException {
        // This overload also passes a dentryId. Both MD5 overloads hand their values on unchanged
        // and throw whatever AudioMessageImpl throws.
        return AudioMessageImpl.newInstanceByMd5(md5, fileName, duration, size, dentryId, localPath);
    }

    /**
     * 构建音频消息（通过音频文件MD5值）
     *
     * @param md5       音频文件的MD5值
     * @param fileName  音频文件名
     * @param duration  音频文件的时长
     * @param size      音频文件的大小
     * @param localPath 音频文件本地路径
     * @return 音频消息
     * @throws IMException 构建失败时抛出IM异常
     */
    public static ISDPMessage createAudioMessageByMd5(String md5, String fileName, int duration, long size, String localPath) throws IMException {
        return AudioMessageImpl.newInstanceByMd5(md5, fileName, duration, size, localPath);
    }

    /**
     * 构建文件消息
     * @param localPath 文件路径
     * @return 文件消息
     * @throws IMException 构建失败时抛出IM异常
     */
    public static ISDPMessage createFileMessage(String localPath) throws IMException {
        return FileMessageImpl.newInstance(localPath);
    }

    /**
     * 构建文件消息（通过文件MD5值）
     * @param md5 文件的MD5值
     * @param filename 文件名
     * @param fileSize 文件大小
     * @return 文件消息
     * @throws IMException 构建失败时抛出IM异常
     */
    public static ISDPMessage createFileMessageByMd5(String md5, String filename, long fileSize, String localPath)  throws IMException {
        // The file size is a long here, unlike the int sizes of the video factory below.
        return FileMessageImpl.newInstanceByMd5(md5, filename, fileSize, localPath);
    }

    /**
     * 构建图片消息
     * @param localPath 图片路径
     * @param needCompress 是否需要压缩
     * @return 图片消息
     * @throws IMException 构建失败时抛出IM异常
     */
    public static ISDPMessage createPictureMessage(String localPath, boolean needCompress) throws IMException {
        return PictureMessageImpl.newInstance(localPath, needCompress);
    }

    /**
     * 构建图片消息
     * @param localPath 图片路径
     * @return 图片消息
     * @throws IMException 构建失败时抛出IM异常
     */
    public static ISDPMessage createPictureMessage(String localPath) throws IMException {
        // Same as createPictureMessage(localPath, false). Callers who need compression must use
        // the two-argument form.
        return PictureMessageImpl.newInstance(localPath, false);
    }

    /**
     * 构建图片消息（通过图片MD5值）
     * @param md5 图片文件的MD5值
     * @param fileName 图片文件名
     * @param size 图片大小
     * @param width 图片宽度
     * @param height 图片高度
     * @return 图片消息
     * @throws IMException 构建失败时抛出IM异常
     */
    public static ISDPMessage createPictureMessageByMd5(String md5, String fileName, long size, int width, int height, String mime, String localPath) throws IMException {
        return PictureMessageImpl.newInstanceByMd5(md5, fileName, size, width, height, mime, localPath);
    }

    /**
     * 构建同步消息
     * @param syncText 同步消息txt
     * @param isOffline 是否是离线消息
     */
    public static ISDPMessage createSyncMessage(String syncText, boolean isOffline) {
        // The offline flag is passed through unchanged. Nothing is validated here.
        return SyncMessageImpl.newInstance(syncText, isOffline);
    }

    /**
     * 构建三方音视频消息
     * @param url 会议地址
     * @param isOffline 是否是离线消息
     */
    public static ISDPMessage createTelMessage(String url, boolean isOffline) {
        return TelMessageImpl.newInstance(url, isOffline);
    }

    /**
     * 根据服务器端返回的消息原文还原为SDP消息
     *
     * @param rawText 服务端返回的消息原文
     * @return SDP消息
     */
    public static ISDPMessage parseSDPMessage(String rawText) {
        // Null or malformed text is not checked here. The result is whatever
        // SDPMessageImpl.parseFromString returns.
        return SDPMessageImpl.parseFromString(rawText);
    }

    /**
     * 创建控制消息
     *
     * @param controlType 控制消息类型
     * @return 控制消息
     */
    public static ISDPMessage createControlMessage(ControlType controlType) {
        return ControlMessageImpl.newInstance(controlType);
    }

    /**
     * 创建服务号菜单响应消息
     *
     * @param name     事件名称
     * @param eventKey 事件键值
     * @return 服务号菜单响应消息
     */
    public static ISDPMessage createPspEventMessage(String name, String eventKey) {
        return PspEventMessageImpl.newInstance(name, eventKey);
    }

    /**
     * 创建交易箱消息
     * @return BoxMessage
     */
    public static ISDPMessage createBoxMessage(String text) {
        return BoxMessageImpl.newInstance(text);
    }

    /**
     * 创建图文分享消息
     *
     * @param url       点击后要跳转的url
     * @param pcUrl     PC端使用的url
     * @param img   消息封面图片
     * @param title     消息标题
     * @param summary   消息摘要
     * @param src       消息来源
     * @return 图文分享消息
     */
    public static ISDPMessage createLinkMessage(String url, String pcUrl, IPictureFile img, String title, String summary, String src) {
        return LinkMessageImpl.newInstance(url, pcUrl, img, title, summary, src);
    }

    /**
     * 构建视频消息
     * @param videoMd5    视频文件md5
     * @param mime        视频文件类型
     * @param width       视频宽度
     * @param heigh       视频高度
     * @param size        视频文件大小
     * @param dura        视频时长
     * @param imgMd5      封面md5
     * @param imgMime     封面类型
     * @param imgWidth    封面宽度
     * @param imgHeigh    封面高度
     * @return 视频消息
     * @throws IMException 构建失败时抛出IM异常
     */
    public static ISDPMessage createVideoMessage(String videoMd5, String path, String mime, int width, int heigh,
            int size, int dura, String imgMd5, String imgPath, String imgMime, int imgWidth, int imgHeigh, int imgSize) throws IMException {
        // size and imgSize are int, so values above Integer.MAX_VALUE (about 2 GB) cannot be
        // passed, unlike the long sizes of the audio, file and picture factories. Note that height
        // comes after width in both pairs.
        return VideoMessageImpl.newInstance(videoMd5, path, mime, width, heigh, size, dura, imgMd5, imgPath, imgMime, imgWidth, imgHeigh, imgSize);
    }

    /**
     * 创建第三方分发消息
     *
     * @param eventName 事件名称
     * @param content   消息内容
     * @param header    消息头
     * @return 第三方分发消息
     */
    public static ISDPMessage createDispatchMessage(@NonNull String eventName, @NonNull String content, String header) {
        // eventName and content are only annotated @NonNull. Nothing here checks them before
        // DispatchMessageImpl gets them.
        return DispatchMessageImpl.newInstance(eventName, content, header);
    }

    /**
     * 创建表情消息
     * @param thumbSrc           缩略图片id
     * @param originalSrc        原图片id
     * @param thumbMime          缩略图片mime
     * @param originalMime       原图片mime
     * @param thumbWidth         缩略图片的宽
     * @param thumbHeight        缩略图片的高度
     * @param forwardable        是否可以转发
     */
    public static ISDPMessage createSmileyMessage(String thumbSrc, String originalSrc, String thumbMime, String originalMime, int thumbWidth
            , int thumbHeight, boolean forwardable) throws IMException {
        return SmileyMessageImpl.newInstance(thumbSrc, originalSrc, thumbMime, originalMime, thumbWidth, thumbHeight, forwardable);
    }

    /**
     * 创建组合消息
     * @param items 消息单元列表，至少2条
     * @param from  起始时间
     * @param to 结束时间
     * @param title 标题
     * @param summary 消息内容摘要
     * @param entityGroupType 消息来源
     * @return 组合消息对象
     * @throws IMException 参数非法时抛出
     */
    public static ISDPMessage createAssociateMessage(List<ForwardMessage> items, long from, long to, String title
            , String summary, int entityGroupType) throws IMException {
        // Limits enforced: at least two items, non-null title and summary, both times at least 1,
        // and from not after to. Example: from=to=1000 passes. from=0, or from=2000 with to=1000,
        // throws.
        if (items == null || items.size() < 2) {
            throw new IMException("the size of forward message list must more than 1");
        }
        if (title == null){
            throw  new IMException("the title of forward message can't be null");
        }
        if (summary == null){
            throw  new IMException("the summary of forward message can't be null");
        }
        // Equal start and end times are allowed, so a single instant is a valid range.
        if (from < 1 || to < 1 || from > to) {
            throw new IMException("time less than 1 or startTime bigger than endTime");
        }
        // entityGroupType is not checked. Any int is passed through.
        return AssociateMessageImpl.newInstance(items, from, to, title, summary, entityGroupType);
    }

    public static ISDPMessage cloneMessage(ISDPMessage srcMessage) throws IMException {
        // Null is rejected up front, so callers get IMException and the cloner never sees null.
        if (srcMessage == null) {
            throw new IMException("original message must not be null") ;
        }
        return DeepCloner.deepCloneAll(srcMessage);
    }

    /**
     * 根据服务器返回的组合消息原文还原为组合消息
     *
     * @param rawMsg 服务端返回的消息原文
     * @return 组合消息
     * @throws IMException 原文为空或还原失败时抛出
     */
    public static ISDPMessage decodeAssociateMessage(String rawMsg) throws IMException {
        // A null input and a null parse result both throw. An empty string still reaches the
        // parser.
        if (rawMsg == null) {
            throw new IMException("decode associate message fail:src can't be null") ;
        }
        IAssociateMessage result = new AssociateMessageParser().parseAssociateMessage(rawMsg);
        if (result == null) {
            // The raw text goes into the exception message to show what failed to decode.
            throw new IMException("decode associate message fail:" + rawMsg) ;
        }
        return result;
    }
}
