/*
 * Single-instance holder that hands out the SessionInfo used for file upload or download, choosing
 * among four session getters that are created on first use and then reused. Conversation ids are
 * resolved through the IM manager to pick the group or person getter, while conference and
 * public-account ids go straight to their own getter. The isFromServer flag picks the downloader
 * side when true and the uploader side when false. clear asks each getter created so far to drop
 * its cached sessions, and the getters themselves stay for reuse.
 */
package nd.sdp.android.im.sdk.fileTransmit;

import nd.sdp.android.im.core.session.fetch.CNFSessionGetter;
import nd.sdp.android.im.core.session.fetch.GroupSessionGetter;
import nd.sdp.android.im.core.session.fetch.OfficialSessionGetter;
import nd.sdp.android.im.core.session.fetch.PersonSessionGetter;
import nd.sdp.android.im.core.filetransfer.FileTransmitProvider;
import nd.sdp.android.im.core.utils.LogUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;

/**
 * <strong>说明:</strong>会话提供者，当前只用于文件传输
 * <p>
 */
public enum SessionProvider {
    instance;
    private GroupSessionGetter mGroupSessionGetter;

    private PersonSessionGetter mPersonSessionGetter;

    private CNFSessionGetter mCNFSessionGetter;

    private OfficialSessionGetter mOfficialSessionGetter;

    /**
     * Returns null when the conversation id is not known to the IM manager; otherwise it returns
     * whatever the chosen getter yields for that id.
     */
    public SessionInfo getSessionByConversationId(String conversationId, boolean isFromServer,ContentType contentType){
        FileTransmitProvider getter = getSessionGetter(conversationId,contentType);
        if (getter == null){
            return null;
        }
        if(isFromServer){
            return getter.getDownloader(conversationId);
        }else{
            return getter.getUploader(conversationId);
        }
    }

    private FileTransmitProvider getSessionGetter(String conversationId,ContentType contentType) {
        final Conversation conversation = _IMManager.instance.getConversation(conversationId);
        if (conversation == null){
            return null;
        }
        int type = conversation.getUnreadCount();
        // The group getter is picked only when the conversation's value equals the GROUP type
        // value and the content is a FILE; every other combination, including group conversations
        // with other content types, falls to the person getter.
        if (type == EntityGroupType.GROUP.getValue()&&contentType == ContentType.FILE) {
            if (mGroupSessionGetter == null) {
                mGroupSessionGetter = new GroupSessionGetter();
            }
            return mGroupSessionGetter;
        } else {
            if (mPersonSessionGetter == null) {
                mPersonSessionGetter = new PersonSessionGetter();
            }
            return mPersonSessionGetter;
        }
    }

    /**
     * Unlike the conversation path, this never returns null for lack of a getter, because the
     * getter is created on the first call.
     */
    public SessionInfo getSessionForCNF(String id,boolean isFromServer){
        if (mCNFSessionGetter == null){
            mCNFSessionGetter = new CNFSessionGetter();
        }
        if(isFromServer){
            return mCNFSessionGetter.getDownloader(id);
        }else{
            return mCNFSessionGetter.getUploader(id);
        }
    }

    public SessionInfo getSessionForPsp(String id,boolean isFromServer){
        if (mOfficialSessionGetter == null){
            mOfficialSessionGetter = new OfficialSessionGetter();
        }
        if(isFromServer){
            return mOfficialSessionGetter.getDownloader(id);
        }else{
            return mOfficialSessionGetter.getUploader(id);
        }
    }

    /**
     * [清空模块私有的资源、对象]
     */
    public void clear() {
        LogUtils.debug("chatLog","clear session provider");
        if (mPersonSessionGetter != null) {
            mPersonSessionGetter.clearSessions();
        }
        if (mGroupSessionGetter != null) {
            mGroupSessionGetter.clearSessions();
        }
        if (mCNFSessionGetter != null) {
            mCNFSessionGetter.clearSessions();
        }
        if (mOfficialSessionGetter != null) {
            mOfficialSessionGetter.clearSessions();
        }
    }
}
