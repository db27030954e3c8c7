/*
 * Describes a file carried by an IM message: its name, remote URL, MIME type, size, MD5 and
 * optional local path, plus transfer progress. The conversation id comes from setMessage. It
 * decides equality, which upload manager upload() uses, and which session fills the upload entity.
 * So setMessage should run before upload() or comparisons. getTransmitFile resolves the local
 * file: either the explicit path or a document file named from the name, MD5 or URL hash.
 * getUploadEntity builds the upload request from that file, computing the MD5 on demand and adding
 * session id and path.
 */
package nd.sdp.android.im.core.im.fileImpl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.nd.contentService.ContentServiceUploadEntity;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import nd.sdp.android.im.contact.group.GroupSession;
import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.entityGroup.EntityGroupIdResolver;
import nd.sdp.android.im.core.im.util.ImFileManager;
import nd.sdp.android.im.core.utils.HashUtils;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.fileTransmit.IUploadSupport;
import nd.sdp.android.im.sdk.fileTransmit.SessionInfo;
import nd.sdp.android.im.sdk.fileTransmit.SessionProvider;
import nd.sdp.android.im.sdk.fileTransmit.UploadManager;
import nd.sdp.android.im.sdk.fileTransmit.UploadManagerFactory;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.file.ISDPFile;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * SDP文件类
 */
public class SDPFileImpl implements IUploadSupport,ISDPFile
{
    /**
     * 文件名
     */
    protected String mName;

    /**
     * 文件网络路径
     */
    protected String mUrl;

    /**
     * 文件mime类型
     */
    protected String mMimeType;

    /**
     * 文件大小
     */
    protected long mFilesize;

    /**
     * 文件的md5值
     */
    protected String mMd5 = "";

    /**
     * 文件的本地绝对路径
     */
    protected String mPath;
    /**
     * getMimeType strips this prefix, so "application/pdf" becomes "pdf", which getName and
     * getDownloadFile use as the file extension.
     */
    private static final String APPLICATION_PRE="application/";

    /**
     * 当前传输的字节数
     */
    private long mTransmitBytes;

    /**
     * SDPFileImpl.java - getName
     *
     * @return the name
     */

    @Override
    public String getName() {
        // A missing name is reported as an empty string, never null.
        if (mName == null){
            return "";
        }
        //文件名字末尾没有文件后缀,需要在文件名字后面加上文件后缀
        if (!mName.contains(".") ){

            // Example: name "report" with MIME type "application/pdf" gives "report.pdf".
            return mName+"."+getMimeType();
        }

        return mName;
    }

    /**
     * SDPFileImpl.java - setName
     *
     * @param name the name to set
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * SDPFileImpl.java - getUrl
     *
     * @return the url
     */
    @Override
    public String getUrl() {
        return mUrl;
    }

    /**
     * SDPFileImpl.java - setUrl
     *
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * SDPFileImpl.java - getMd5
     *
     * @return the md5
     */
    @Override
    public String getMd5() {

        // A null MD5 is reported as an empty string.
        return mMd5==null?"":mMd5;
    }

    /**
     * SDPFileImpl.java - setMd5
     *
     * @param md5 the md5 to set
     */
    public void setMd5(String md5) {
        this.mMd5 = md5;
    }

    /**
     * SDPFileImpl.java - getPath
     *
     * @return the path
     */
    @Override
    public String getPath() {
       // Prefers the resolved transmit file's absolute path. If resolution throws because no path,
       // URL or MD5 is set, it falls back to the raw mPath, which may be null.
       try {
            File file = getTransmitFile();
            if (file != null){
                Logger.d("SDPFileImpl", "mPath:"+mPath+"\nresult:");
                return file.getAbsolutePath();
            }
        } catch (IMException e) {
            e.printStackTrace();
        }
        return mPath;
    }

    /**
     * SDPFileImpl.java - setPath
     *
     * @param path the path to set
     */
    public void setPath(String path) {
        this.mPath = path;
    }

    /**
     * SDPFileImpl.java - getMimeType
     *
     * @return the mimeType
     */
    @Override
    public String getMimeType() {
        if(null == mMimeType){
            return mMimeType;
        }
        // "application/zip" yields "zip", while "image/png" is returned unchanged.
        if(mMimeType.startsWith(APPLICATION_PRE)){
            return mMimeType.replace(APPLICATION_PRE,"");
        }else {
            return mMimeType;
        }
    }

    /**
     * SDPFileImpl.java - setMimeType
     *
     * @param mimeType the mimeType to set
     */
    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }

    /**
     * SDPFileImpl.java - getFilesize
     *
     * @return the filesize
     */
    @Override
    public long getFilesize() {
        return mFilesize;
    }

    /**
     * SDPFileImpl.java - setFilesize
     *
     * @param filesize the filesize to set
     */
    public void setFilesize(long filesize) {
        this.mFilesize = filesize;
    }


    /**
     * 更新当前文件传输的字节数
     */
    public void setTransmitBytes(long transmitBytes){
        this.mTransmitBytes = transmitBytes;
    }

    /**
     * 获取当前传输的字节数
     */
    @Override
    public long getTransmitBytes() {
        return mTransmitBytes;
    }

    /**
     * 获取当前文件传输的进度
     */
    @Override
    public double getTransmitProgress() {
        // A zero size yields 0 instead of dividing by zero. Example: 512 of 2048 bytes gives 0.25.
        return mFilesize==0 ? 0d : (mTransmitBytes/(double)mFilesize);
    }

    @Override
    public void download() throws IMException {

    }

    public void upload() throws IMException {
        // The path comes from getPath, so a file with no local path but a URL or MD5 still passes
        // this check via its derived download location.
        String path = getPath();
        if (TextUtils.isEmpty(path)){
            throw new IMException(2,"empty path exception");
        }

        //获取Manager
        UploadManager manager = UploadManagerFactory.INSTANCE.getUploadManager(mConversationId);

        //上传文件
        manager.startUpload(this);
    }

    @Override
    public File getTransmitFile() throws IMException {
        // An explicit local path always wins. Otherwise the location is derived from name, MD5 or
        // URL.
        if (TextUtils.isEmpty(mPath)){
            return getDownloadFile();
        }else {
            return new File(mPath);
        }
    }

    /**
     * 获取下载文件（目标文件）
     */
    public File getDownloadFile() throws IMException {
        // At least one of URL or MD5 is needed to name the target; error code 13 otherwise.
        if (TextUtils.isEmpty(mUrl) && TextUtils.isEmpty(mMd5)){
            throw new IMException(13, "file url and md5 not set correctly");
        }
        // Naming falls back in order: mName, then MD5, then an MD5 hash of the URL, then a random
        // UUID if hashing is unavailable.
        String tmpName = mName;
        if (TextUtils.isEmpty(tmpName)){
            if (TextUtils.isEmpty(mMd5)) {
                try {
                    tmpName = HashUtils.getMd5(mUrl);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    tmpName = UUID.randomUUID().toString();
                }
            }else {
                tmpName = mMd5;
            }
        }
        //文件名字末尾没有文件后缀,需要在文件名字后面加上文件后缀
        if (!TextUtils.isEmpty(mMimeType) && !tmpName.endsWith(getMimeType())){
            tmpName += "." + getMimeType();
        }

        return ImFileManager.getDocumentFile(SdkContext.getAppContext(), tmpName, true);
    }

    /**
     * 同一会话中网址相同认定为同一个文件
     */
    @Override
    public boolean equals(Object o) {
        // Two files are equal only when this one has a conversation id, both share it, and their
        // URLs match; null and empty URLs count as matching.
        if (o == null || !(o instanceof SDPFileImpl)){
            return false;
        }

        if (o == this){
            return true;
        }

        if (TextUtils.isEmpty(mConversationId)){
            return false;
        }

        SDPFileImpl fileObj = (SDPFileImpl)o;
        if (mConversationId.equals(fileObj.mConversationId)){
            return TextUtils.isEmpty(mUrl) ? TextUtils.isEmpty(fileObj.mUrl) : mUrl.equals(fileObj.mUrl);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Uses only the URL, and maps null to the empty string's hash, so objects equal under
        // equals share a hash.
        return mUrl != null ? mUrl.hashCode() : "".hashCode();
    }

    /**
     * 设置文件消息, 记录其会话id
     */
    public void setMessage(@NonNull ISDPMessage message){
        // Only the conversation id is kept. It drives equals, upload manager selection and session
        // lookup.
        mConversationId = message.getConversationId();
    }

    @Override
    public void resetSession(@NonNull ContentServiceUploadEntity entity) {
        // Resetting uses the non-local session lookup, whereas getUploadEntity uses the local one.
        setSession(entity, false);
    }

    @Override
    public ContentServiceUploadEntity getUploadEntity() {
        ContentServiceUploadEntity entity = new ContentServiceUploadEntity();
        File file = getUploadFile();
        entity.file = file;
        // No upload entity is produced when the file cannot be resolved.
        if (entity.file == null){
            return null;
        }

        // The MD5 is computed from file content once and cached in mMd5. On an IOException it
        // stays empty and the entity is still returned.
        if (TextUtils.isEmpty(mMd5)){
            try {
                if (!entity.file.exists()){
                    Logger.e(getClass().getName(), "getUploadEntity with null md5 and file not exists:" + entity.file.getPath());
                    return null;
                }
                mMd5 = HashUtils.getMd5(entity.file);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                Logger.w("SDPFileImpl", "get md5 fail msg=" + e.getMessage());
            }
        }

        entity.fileMd5 = mMd5;
        // File name and session are filled after the MD5, because getFileNameForUploadEntity may
        // fall back to mMd5.
        entity.fileName = getFileNameForUploadEntity();
        setSession(entity, true);

        return entity;
    }

    protected File getUploadFile(){
        try {
            // Resolution failures are logged and turned into null for getUploadEntity to check.
            return getTransmitFile();
        } catch (IMException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获得上传文件名字
     */
    protected String getFileNameForUploadEntity(){
        // Precedence: mName, then the file name of mPath, then the MD5 joined with the unstripped
        // mMimeType.
        if (!TextUtils.isEmpty(mName)){
            return mName;
        }else if (!TextUtils.isEmpty(mPath)){
            return new File(mPath).getName();
        }else {
            return mMd5 + "." + mMimeType;
        }
    }

    /**
     * Subclasses override this so session lookup uses their content type.
     */
    protected ContentType getContentType(){
        return ContentType.FILE;
    }

    //会话id
    private String mConversationId;
    /**
     * 设置上传session信息
     */
    private void setSession(ContentServiceUploadEntity entity, boolean isLocal){

        // Without a known conversation, the entity keeps no session id or path.
        Conversation conversation = IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversation(mConversationId);
        if (conversation== null){
            return;
        }

        SessionInfo session = SessionProvider.instance.getSessionByConversationId(mConversationId, isLocal, getContentType());
        if (session != null){
            entity.session = session.getSessionId();
            // Group sessions take their path from getSessionPath, which subclasses override. Other
            // sessions use the session key.
            if (session instanceof GroupSession){
                entity.path = getSessionPath((GroupSession)session);
            }else {
                entity.path = session.getSessionKey();
            }
        }
    }

    @Nullable
    private String getGid(boolean isLocal) {
        final Conversation conversation = IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversation(mConversationId);
        if (conversation== null){
            return "";
        }

        EntityGroupType groupType = EntityGroupType.getType(conversation.getUnreadCount());
        return isLocal ? EntityGroupIdResolver.getEntityGroupIdLocal(groupType, mConversationId) : EntityGroupIdResolver.getEntityGroupId(groupType, mConversationId);
    }


    /**
     * Hook for subclasses to pick a different group-session folder.
     */
    protected String getSessionPath(@NonNull GroupSession session) {
        return session.getFilePath();
    }

    @Override
    public String getLocalPath() {
        // Unlike getPath, this returns mPath as set, without resolving a download location.
        return mPath;
    }

}
