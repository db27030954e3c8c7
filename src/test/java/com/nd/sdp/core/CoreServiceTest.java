package com.nd.sdp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.nd.sdp.core.aidl.BaseSdpMessage;
import com.nd.sdp.core.aidl.ConvMsgInfo;
import com.nd.sdp.core.aidl.ConvReadCursor;
import com.nd.sdp.core.aidl.ICoreLayerOperator;
import com.nd.sdp.core.aidl.IMOnlineInfo;
import com.nd.sdp.core.aidl.IMessage;
import com.nd.sdp.core.aidl.PartnerInfo;
import com.nd.sdp.core.aidl.ReceiptSummary;
import com.nd.sdp.core.aidl.SDPArriveMessage;
import com.nd.sdp.core.aidl.SDPConvMessage;
import com.nd.smartcan.core.restful.ClientResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nd.sdp.android.im.core.crossprocess.command.ConvIdsRequest;
import nd.sdp.android.im.core.crossprocess.command.ConvMsgInfosRequest;
import nd.sdp.android.im.core.crossprocess.command.DeleteMessagesRequest;
import nd.sdp.android.im.core.crossprocess.command.InboxPageRequest;
import nd.sdp.android.im.core.crossprocess.command.MessageReadReceiptRequest;
import nd.sdp.android.im.core.crossprocess.command.PartnerInfosRequest;
import nd.sdp.android.im.core.crossprocess.command.QueryOnlineInfoRequest;
import nd.sdp.android.im.core.p2PEntityGroup.P2PEntityGroup;
import nd.sdp.android.im.core.p2PEntityGroup.P2PEntityGroupInfo;
import standin.Settings;
import standin.server.StubServer;

/**
 * The transport replacement taking the SDK's commands (built by the first commit's request classes where they
 * compile, else as SendMessageCommand and LoginCommand build them) and answering with NotifyService intents.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    private static final String ME = "10001";
    private static final String PEER = "20002";

    private Application app;
    private CoreService service;

    @Before
    public void setUp() {
        CoreService.reset();
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(CoreService.class).create().get();
    }

    /** A message as the SDK hands it over (SDPMessageImpl's IMessage side). */
    private static BaseSdpMessage carrier(final String conv, final String localId, final long msgId,
                                          final long inboxId, final String content) {
        return new BaseSdpMessage(new IMessage() {
            public String getConversationId() { return conv; }
            public boolean isNeedFeedback() { return true; }
            public String getLocalMsgID() { return localId; }
            public long getMsgId() { return msgId; }
            public String getSendContent() { return content; }
            public long getInboxMsgId() { return inboxId; }
        });
    }

    private void command(int code, Bundle extras) {
        Intent in = new Intent("com.nd.sdp.im.core").setPackage(app.getPackageName());
        extras.putInt("CODE", code);
        in.putExtras(extras);
        service.onStartCommand(in, 0, 1);
    }

    private Bundle msg(BaseSdpMessage carrier) {
        Bundle b = new Bundle();
        b.putParcelable("MSG", carrier);
        return b;
    }

    /** Relays the command that a request class started to the service. */
    private void relay() {
        Intent in = shadowOf(app).getNextStartedService();
        assertEquals("com.nd.sdp.im.core", in.getAction());
        service.onStartCommand(in, 0, 1);
    }

    /** The next notification the service started NotifyService with; it must carry the code. */
    private Bundle next(int code) {
        Intent in = shadowOf(app).getNextStartedService();
        assertEquals("nd.sdp.android.im.notifyservice.NotifyService", in.getComponent().getClassName());
        assertEquals(code, in.getExtras().getInt("CODE"));
        return in.getExtras();
    }

    private void noMore() {
        assertNull(shadowOf(app).getNextStartedService());
    }

    private void login() {
        Bundle b = new Bundle();
        b.putLong("UID", Long.parseLong(ME));
        b.putString("ACCESS_TOKEN", "token-10001");
        b.putString("MAC_KEY", "mac-10001");
        command(10001, b);
    }

    private String p2pConversation() throws Exception {
        StubServer.start();
        P2PEntityGroupInfo info = new ClientResource(Settings.get("im.entity_group_url") + "/group_p2p?to_uri=" + PEER)
                .get(P2PEntityGroupInfo.class);
        P2PEntityGroup g = info.getMembers().get(0);
        P2PEntityGroupInfo again = new ClientResource(Settings.get("im.entity_group_url") + "/group_p2p?convid="
                + g.getConvid()).get(P2PEntityGroupInfo.class);
        assertEquals(g.getConvid(), again.getMembers().get(0).getConvid());
        assertEquals(Arrays.asList(ME, PEER), Arrays.asList(g.getMember1(), g.getMember2()));
        return g.getConvid();
    }

    @Test
    public void loginDeliversWhatCameWhileOffThenLogoutDisconnects() throws Exception {
        ICoreLayerOperator op = ICoreLayerOperator.Stub.asInterface(service.onBind(new Intent()));
        Bundle noToken = new Bundle();
        noToken.putLong("UID", 10001L);
        command(10001, noToken);
        assertEquals(0, next(20020).getInt("STATUS"));

        long id = CoreService.deliver(PEER, null, 1, "Content-Type: text/plain\r\n\r\nwhile away");
        noMore();
        login();
        assertEquals(2, next(20020).getInt("STATUS"));
        assertEquals(2, op.getConnectionStatus());
        assertEquals(System.currentTimeMillis() / 1000, next(20026).getLong("SERVER_TIME"), 5);
        Bundle offline = next(20029);
        ArrayList<SDPArriveMessage> list = offline.getParcelableArrayList("MSGES");
        assertEquals(1, list.size());
        assertEquals(id, list.get(0).msgId);
        assertEquals(10001L, list.get(0).ownerUid);
        assertEquals(PEER, list.get(0).senderUri);
        assertEquals(list.get(0).inboxMsgId, offline.getLong("MAX_INBOX_ID"));
        assertEquals(0, offline.getInt("REMAIN_MSG_NUM"));

        command(10002, new Bundle());
        assertEquals(0, next(20020).getInt("STATUS"));
        login();
        next(20020);
        next(20026);
        assertTrue(next(20029).getParcelableArrayList("MSGES").isEmpty());
    }

    @Test
    public void sendNumbersTheMessageAndKeepsItInTheConversation() throws Exception {
        login();
        while (shadowOf(app).getNextStartedService() != null) ;
        String conv = p2pConversation();
        ICoreLayerOperator op = ICoreLayerOperator.Stub.asInterface(service.onBind(new Intent()));

        BaseSdpMessage m = carrier(conv, "local-1", 0, 0, "Content-Type: text/plain\r\n\r\nhello");
        command(10023, msg(m));
        Bundle ok = next(20023);
        assertEquals("local-1", ((BaseSdpMessage) ok.getParcelable("MSG")).getLocalMsgID());
        assertEquals(1L, ok.getLong("MSG_ID"));
        assertEquals(System.currentTimeMillis() / 1000, ok.getLong("MSG_TIME") >> 32, 5);
        assertEquals(1, op.getMessageSendStatus("local-1"));

        command(10023, msg(carrier("no-such-conv", "local-2", 0, 0, "x")));
        next(20021);
        assertEquals(2, op.getMessageSendStatus("local-2"));
        CoreService.declareConversation("7001", 2, PEER, "20003");
        command(10023, msg(carrier("7001", "local-3", 0, 0, "x")));
        next(20022);

        // history, newest first, from an id down or from the latest; an unknown conversation gets the empty answer
        command(10023, msg(carrier(conv, "local-4", 0, 0, "second")));
        next(20023);
        Bundle h = new Bundle();
        h.putString("CONV_ID", conv);
        h.putInt("LIMIT", 10);
        command(CoreService.CMD_HISTORY, h);
        ArrayList<SDPConvMessage> page = next(20035).getParcelableArrayList("MSGES");
        assertEquals(Arrays.asList(2L, 1L), Arrays.asList(page.get(0).convMsgID, page.get(1).convMsgID));
        assertEquals(ME, page.get(1).sendUid);
        h.putLong("CONV_MSG_ID", 1);
        command(CoreService.CMD_HISTORY, h);
        assertEquals(1, next(20035).getParcelableArrayList("MSGES").size());
        h.putString("CONV_ID", "no-such-conv");
        command(CoreService.CMD_HISTORY, h);
        assertEquals(1L, next(20036).getLong("CONV_MSG_ID"));

        // recall: own message recalled for all, another's refused; burn deletes it for all
        command(10021, msg(carrier(conv, "local-1", 1, 0, "")));
        assertNull(next(20032).getString("ERR_MSG"));
        long theirs = CoreService.deliver(PEER, conv, 1, "theirs");
        next(20028);
        command(10021, msg(carrier(conv, "x", theirs, 0, "")));
        next(20033);
        command(10031, msg(carrier(conv, "local-4", 2, 0, "")));
        h.putString("CONV_ID", conv);
        h.putLong("CONV_MSG_ID", 0);
        command(CoreService.CMD_HISTORY, h);
        page = next(20035).getParcelableArrayList("MSGES");
        assertEquals(2, page.size());
        assertEquals(theirs, page.get(0).convMsgID);
        assertTrue(page.get(1).recall);
    }

    @Test
    public void arrivalsAckInboxPagesAndCursors() throws Exception {
        login();
        while (shadowOf(app).getNextStartedService() != null) ;
        long first = CoreService.deliver(PEER, null, 1, "one");
        SDPArriveMessage a = next(20028).getParcelable("MSG");
        String conv = a.conversationId;
        assertEquals(first, a.msgId);
        assertFalse(a.read);
        CoreService.deliver(PEER, conv, 1, "two");
        SDPArriveMessage b = next(20028).getParcelable("MSG");
        assertEquals(a.inboxMsgId + 1, b.inboxMsgId);
        assertTrue(b.time > a.time);

        // the inbox, from an id down
        new InboxPageRequest(app, b.inboxMsgId, 1).send();
        relay();
        ArrayList<SDPArriveMessage> page = next(20030).getParcelableArrayList("MSGES");
        assertEquals(b.inboxMsgId, page.get(0).inboxMsgId);
        assertEquals(1, page.size());

        // own read cursor, told back for the listed conversations
        new MessageReadReceiptRequest(app, conv, first, 1).send();
        relay();
        new ConvIdsRequest(app, new ArrayList<>(Arrays.asList(conv, "no-such-conv"))).send();
        relay();
        ArrayList<ConvReadCursor> own = next(20024).getParcelableArrayList("CURSORS");
        assertEquals(1, own.size());
        assertEquals(first, own.get(0).lastReadMsgId);

        // the partner reads: told at once, and asked for
        CoreService.read(PEER, conv, 1);
        ConvReadCursor partner = next(20045).getParcelable("PARTNER_READ_CURSOR");
        assertEquals(conv, partner.conversationId);
        assertEquals(1L, partner.lastReadMsgId);
        new PartnerInfosRequest(app, new ArrayList<>(Collections.singletonList(new PartnerInfo(conv, PEER)))).send();
        relay();
        List<ConvReadCursor> batch = next(20042).getParcelableArrayList("PARTNER_READ_CURSOR_BATCH");
        assertEquals(1L, batch.get(0).lastReadMsgId);

        new QueryOnlineInfoRequest(app, new ArrayList<>(Arrays.asList(ME, PEER))).send();
        relay();
        IMOnlineInfo mine = next(20034).getParcelable("ONLINE_INFO");
        assertTrue(mine.online);
        assertFalse(((IMOnlineInfo) next(20034).getParcelable("ONLINE_INFO")).online);

        // acked messages do not come again at the next sign-in
        command(10025, msg(carrier(conv, "ack", 0, a.inboxMsgId, "")));
        CoreService.forceOffline();
        assertEquals(0, next(20020).getInt("STATUS"));
        next(20025);
        CoreService.deliver(PEER, conv, 1, "three");
        login();
        next(20020);
        next(20026);
        ArrayList<SDPArriveMessage> offline = next(20029).getParcelableArrayList("MSGES");
        assertEquals(1, offline.size());
        assertEquals(3L, offline.get(0).msgId);
    }

    @Test
    public void groupReceiptsCountTheReadersLeft() {
        login();
        CoreService.declareConversation("7002", 2, ME, PEER, "20003");
        while (shadowOf(app).getNextStartedService() != null) ;
        Bundle b = msg(carrier("7002", "g-1", 0, 0, "Content-Type: text/plain\r\n\r\nall read?"));
        b.putBoolean("RECEIPT_ALL", true);
        command(10023, b);
        long id = next(20023).getLong("MSG_ID");

        CoreService.read(PEER, "7002", id);
        Bundle summary = next(20044);
        assertEquals("7002", summary.getString("CONV_ID"));
        ReceiptSummary s = (ReceiptSummary) summary.getParcelableArrayList("RECEIPT_SUMMARIES").get(0);
        assertEquals(id, s.getConvMsgId());
        assertEquals(1, s.getUnreadNum());

        new DeleteMessagesRequest(app, "7002", new long[]{id}).send();
        relay();
        s = (ReceiptSummary) next(20044).getParcelableArrayList("RECEIPT_SUMMARIES").get(0);
        assertEquals(1, s.getUnreadNum());

        // a receipt asked of me by an @: flagged on arrival, settled by my receipt, then no longer flagged
        long at = CoreService.deliver("20003", "7002", 2, "Content-Type: text/plain\r\nContent-At: " + ME
                + "\r\n\r\n@me");
        SDPArriveMessage a = next(20028).getParcelable("MSG");
        assertEquals(4, a.qosFlag);
        assertEquals(2, a.convType);
        new ConvMsgInfosRequest(app, "7002", new ArrayList<>(Collections.singletonList(new ConvMsgInfo(at, "20003"))))
                .send();
        relay();
        noMore();
        new InboxPageRequest(app, a.inboxMsgId, 1).send();
        relay();
        assertEquals(0, ((SDPArriveMessage) next(20030).getParcelableArrayList("MSGES").get(0)).qosFlag);
    }
}
