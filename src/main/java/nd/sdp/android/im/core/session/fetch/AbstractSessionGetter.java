/*
 * Caches file-transfer SessionInfo objects per conversation id in a concurrent map, and subclasses
 * supply fetchFromServer for their kind of conversation. getUploader serves a cached session and
 * otherwise falls back to getDownloader, which evicts, fetches and stores a new one. A null result
 * is never stored, so a failed fetch is tried again on the next request.
 */
package nd.sdp.android.im.core.session.fetch;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import nd.sdp.android.im.core.filetransfer.FileTransmitProvider;
import nd.sdp.android.im.sdk.fileTransmit.SessionInfo;

import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractSessionGetter implements FileTransmitProvider {
    private ConcurrentHashMap<String, SessionInfo> sessions = new ConcurrentHashMap<>();

    /**
     * 返回已缓存的session
     *
     * @param conversationId conversationId
     * @return SessionInfo
     */
    @Override
    public SessionInfo getUploader(@NonNull String conversationId) {
        // The cached session; the first request for an id fetches it.
        if (TextUtils.isEmpty(conversationId)) {
            return null;
        }
        return sessions.containsKey(conversationId) ? sessions.get(conversationId) : getDownloader(conversationId);
    }

    /**
     * 重新从服务端获取session并缓存
     *
     * @param conversationId conversationId
     * @return SessionInfo
     */
    @Override
    public SessionInfo getDownloader(String conversationId) {
        // Only null is rejected here. An empty id still reaches fetchFromServer, but its result is
        // not cached, because removeSession and putSession both skip empty ids.
        if (conversationId == null) {
            return null;
        }
        // Evicting first means a failed fetch leaves no stale session in the map.
        removeSession(conversationId);

        SessionInfo session = fetchFromServer(conversationId);
        putSession(conversationId, session);

        return session;
    }

    /**
     * Package-private, so only subclasses in this package can implement it; a null result means
     * there is no session.
     */
    abstract SessionInfo fetchFromServer(String param);

    protected void removeSession(String conversationId) {
        if (!TextUtils.isEmpty(conversationId)) {
            sessions.remove(conversationId);
        }
    }

    protected void putSession(String conversationId, SessionInfo sessionInfo) {
        if (!TextUtils.isEmpty(conversationId) && sessionInfo != null) {
            sessions.put(conversationId, sessionInfo);
        }
    }

    /**
     * After this, each id is fetched again on its next getUploader call.
     */
    public void clearSessions() {
        sessions.clear();
    }
}
