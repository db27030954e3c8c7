/*
 * Static holder for the meeting base URL, empty until set; the field is public, so it can also be
 * read or written directly.
 */
package nd.sdp.android.im.sdk;

/**
 * 配置文件，会议的url
 */
public final class MeetingAddressHolder
{
    public static String meetingAddr = "";

    public static void setMeetingAddr(String meetingAddr) {
        MeetingAddressHolder.meetingAddr = meetingAddr;
    }

    public static String getMeetingAddr() {
        return meetingAddr;
    }

}
