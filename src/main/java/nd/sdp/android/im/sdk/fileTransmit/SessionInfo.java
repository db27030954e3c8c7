package nd.sdp.android.im.sdk.fileTransmit;

/**
 * <strong>说明:</strong>文件传输用的session信息
 * <p>
 */
public interface SessionInfo {
    /**
     * 返回session的key
     * @return key
     */
    String getSessionKey();

    /**
     * 返回session的id
     * @return sessionId
     */
    String getSessionId();
}
