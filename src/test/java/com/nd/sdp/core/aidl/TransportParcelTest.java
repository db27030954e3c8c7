package com.nd.sdp.core.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The message parcels cross the process boundary in the bundles of the commands and notifications:
 * the send result finds its message by the carrier's local id, and an arrival is built from every
 * field of the arrive message.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportParcelTest {

    private static Bundle marshalled(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        try {
            bundle.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Bundle read = parcel.readBundle(TransportParcelTest.class.getClassLoader());
            read.setClassLoader(TransportParcelTest.class.getClassLoader());
            return read;
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void messageParcelsSurviveTheBundle() {
        BaseSdpMessage carrier = new BaseSdpMessage(new IMessage() {
            public String getConversationId() { return "c1"; }
            public boolean isNeedFeedback() { return true; }
            public String getLocalMsgID() { return "local-7"; }
            public long getMsgId() { return 42L; }
            public String getSendContent() { return "Content-Type:text/plain\r\n\r\nhi"; }
            public long getInboxMsgId() { return 9L; }
        });
        carrier.setTypeInfo(1, 3);
        SDPArriveMessage arrive = new SDPArriveMessage();
        arrive.ownerUid = 1001L;
        arrive.content = "body";
        arrive.senderUri = "2002";
        arrive.msgId = 5L;
        arrive.time = 6L;
        arrive.inboxMsgId = 7L;
        arrive.conversationId = "c2";
        arrive.read = true;
        arrive.convType = 1;
        arrive.platformType = 3;
        arrive.msgSeq = 8L;
        arrive.listen = true;
        arrive.qosFlag = 4;
        Bundle bundle = new Bundle();
        bundle.putParcelable("MSG", carrier);
        ArrayList<SDPArriveMessage> list = new ArrayList<>();
        list.add(arrive);
        bundle.putParcelableArrayList("MSGES", list);

        Bundle read = marshalled(bundle);
        BaseSdpMessage c = read.getParcelable("MSG");
        assertEquals("c1|true|local-7|42|Content-Type:text/plain\r\n\r\nhi|9",
                c.getConversationId() + "|" + c.isNeedFeedback() + "|" + c.getLocalMsgID() + "|" + c.getMsgId()
                        + "|" + c.getSendContent() + "|" + c.getInboxMsgId());
        assertTrue(c.toString().contains("op=1, type=3"));
        ArrayList<SDPArriveMessage> msgs = read.getParcelableArrayList("MSGES");
        IArriveMessage a = msgs.get(0);
        assertEquals("1001|body|2002|5|6|7|c2|true|1|false|3|8|true|4",
                a.getOwnerUid() + "|" + a.getContent() + "|" + a.getSenderUri() + "|" + a.getMsgId() + "|"
                        + a.getTime() + "|" + a.getInboxMsgId() + "|" + a.getConversationId() + "|" + a.isRead()
                        + "|" + a.getConvType() + "|" + a.isRecall() + "|" + a.getPlatformType() + "|"
                        + a.getMsgSeq() + "|" + a.isListen() + "|" + a.getQosFlag());
    }
}
