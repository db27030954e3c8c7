/*
 * Picture file type whose group-session upload path comes from the session's video path.
 */
package nd.sdp.android.im.core.im.fileImpl;

import android.support.annotation.NonNull;

import nd.sdp.android.im.contact.group.GroupSession;

public class VideoThumb extends PictureFileImpl {
    @Override
    protected String getSessionPath(@NonNull GroupSession session) {
        return session.getVideoPath();
    }
}
