/*
 * Jackson-bound holder for a group file session that returns the parsed "path" as the session key
 * and the parsed "session" as the session id through SessionInfo.
 */
package nd.sdp.android.im.contact.group.groupFile;

import com.fasterxml.jackson.annotation.JsonProperty;

import nd.sdp.android.im.sdk.fileTransmit.SessionInfo;

/**
 * [对外接口]群文件session实现类
 */
public class GroupFileSession implements SessionInfo {
    @JsonProperty("path")
    private String path;//JSON解析用

    @JsonProperty("session")
    private String session;//JSON解析用

    @Override
    public String getSessionKey() {
        return path;
    }

    @Override
    public String getSessionId() {
        return session;
    }

}
