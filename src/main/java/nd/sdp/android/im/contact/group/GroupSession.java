/*
 * Upload session details from the server: a session id and storage paths for files, images, audio
 * and video. It serves as a SessionInfo whose key is the file path, and identity is by session id.
 */
package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonProperty;

import nd.sdp.android.im.sdk.fileTransmit.SessionInfo;

public class GroupSession implements SessionInfo {
    
    @JsonProperty("file_path")
    private String file_path;
    
    @JsonProperty("img_path")
    private String img_path;
    
    @JsonProperty("audio_path")
    private String audio_path;
    
    @JsonProperty("video_path")
    private String video_path;
    
    @JsonProperty("session")
    private String session;

    public String getAudioPath() {
        return audio_path;
    }

    public String getImgPath() {
        return img_path;
    }

    public String getFilePath() {
        return file_path;
    }
    
    public String getVideoPath() {
        return video_path;
    }

    @Override
    public String getSessionId() {
        return session;
    }

    /**
     * The session key is the file path, not a separate field.
     */
    @Override
    public String getSessionKey() {
        return file_path;
    }
    
    /**
     * Equal only when the other object is a GroupSession with a non-null id matching this one; a
     * session whose id is null equals no session.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof GroupSession) {
            GroupSession object = (GroupSession) o;
            return object.getSessionId() != null && object.getSessionId().equals(this.getSessionId());
        }
        return false;
    }
    
    /**
     * Uses the id's hash so sessions with the same id hash alike; with a null id it falls back to
     * Object's hash.
     */
    @Override
    public int hashCode() {
        return this.getSessionId() != null ? this.getSessionId().hashCode() : super.hashCode();
    }
}
