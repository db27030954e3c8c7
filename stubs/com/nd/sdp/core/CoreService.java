// Stand-in for the IM transport service of the maker (com.nd.sdp.core.CoreService): takes the IM SDK's commands
// (intent action com.nd.sdp.im.core, bundle CODE 100xx, see nd.sdp.android.im.core.crossprocess.command), answers
// with the notifications the SDK's NotifyService hands to its processors (bundle CODE 200xx, started as intents to
// nd.sdp.android.im.notifyservice.NotifyService), and serves the binder ICoreLayerOperator. Instead of a connection
// to an IM server it keeps the server's state in standin.server.ImServerState. Messages of other users come in
// through the static calls (deliver, read, forceOffline, signal) that a test or a run makes.
package com.nd.sdp.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.nd.sdp.core.aidl.BaseSdpMessage;
import com.nd.sdp.core.aidl.ConvMsgInfo;
import com.nd.sdp.core.aidl.ConvReadCursor;
import com.nd.sdp.core.aidl.ICoreLayerOperator;
import com.nd.sdp.core.aidl.IMOnlineInfo;
import com.nd.sdp.core.aidl.PartnerInfo;
import com.nd.sdp.core.aidl.ReceiptInfo;
import com.nd.sdp.core.aidl.ReceiptSummary;
import com.nd.sdp.core.aidl.SDPArriveMessage;
import com.nd.sdp.core.aidl.SDPConvMessage;
import com.nd.sdp.im.transportlayer.enumConst.IMConnectionLayerStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.server.ImServerState;
import standin.server.ImServerState.Conversation;
import standin.server.ImServerState.InboxEntry;
import standin.server.ImServerState.Message;

public class CoreService extends Service {

    /** The history request (CONV_ID, CONV_MSG_ID, LIMIT), answered by 20035 or 20036 (the SDK's HistoryMessageRequest). */
    public static final int CMD_HISTORY = 10027;
    static final String NOTIFY_SERVICE = "nd.sdp.android.im.notifyservice.NotifyService";
    static final int BATCH = 20;

    private static Context sContext;
    /** The uid signed in to this transport, null when none. */
    private static String sUid;
    private static IMConnectionLayerStatus sStatus = IMConnectionLayerStatus.Disconnected;

    private final ICoreLayerOperator.Stub binder = new ICoreLayerOperator.Stub() {
        @Override
        public int getMessageSendStatus(String localMsgId) {
            return ImServerState.getSendStatus(localMsgId);
        }

        @Override
        public int getConnectionStatus() {
            return sStatus.getValue();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle b = intent == null ? null : intent.getExtras();
        if (b != null && b.getInt("CODE") > 0) {
            synchronized (ImServerState.class) {
                handle(b);
            }
        }
        return START_STICKY;
    }

    private void handle(Bundle b) {
        int code = b.getInt("CODE");
        if (code == 10001) {
            login(b.getLong("UID"), b.getString("ACCESS_TOKEN"));
            return;
        }
        if (code == 10002) {
            signOut(null);
            return;
        }
        if (sUid == null) {
            // not signed in: a message is not sent, nothing else is answered
            if (code == 10023) {
                sendResult(20021, b.getParcelable("MSG"), null);
            }
            return;
        }
        BaseSdpMessage carrier = b.getParcelable("MSG");
        Conversation c = ImServerState.get(carrier != null ? carrier.getConversationId() : b.getString("CONV_ID"));
        switch (code) {
            case 10023:
                send(c, carrier, b);
                break;
            case 10021:
                Message m = c == null ? null : c.find(carrier.getMsgId());
                if (m != null && sUid.equals(m.sender)) {
                    if (ImServerState.serverTime() - (m.time >>> 32) > standin.Settings.getLong("im.recall_seconds", 120L)) {
                        Bundle late = bundle(20032);
                        late.putParcelable("MSG", carrier);
                        late.putString("ERR_MSG", "IMCORE/DISP_RECALL_MSG_TIMEOUT");
                        post(late);
                    } else {
                        m.recalled = true;
                        notice(c, sUid, "RECALL_MESSAGE", m.time);
                        sendResult(20032, carrier, null);
                    }
                } else {
                    sendResult(20033, carrier, null);
                }
                break;
            case 10025:
                for (InboxEntry e : ImServerState.inbox(sUid)) {
                    e.acked |= e.inboxId <= carrier.getInboxMsgId();
                }
                break;
            case 10026:
                if (c != null) {
                    ImServerState.read(c, sUid, carrier.getMsgId());
                }
                break;
            case 10028:
                if (c != null) {
                    ImServerState.read(c, sUid, b.getLong("MSG_ID"));
                }
                break;
            case 10031:
                Message burnt = c == null ? null : c.find(carrier.getMsgId());
                if (burnt != null) {
                    burnt(c, sUid, burnt);
                }
                break;
            case 10024:
                for (String uid : b.getStringArrayList("UIDS")) {
                    Bundle n = bundle(20034);
                    n.putParcelable("ONLINE_INFO", new IMOnlineInfo(uid, ImServerState.isOnline(uid)));
                    post(n);
                }
                break;
            case 10029:
                ArrayList<ConvReadCursor> cursors = new ArrayList<>();
                for (String id : b.getStringArrayList("CONV_IDS")) {
                    Conversation conv = ImServerState.get(id);
                    long[] cursor = conv == null ? null : conv.cursors.get(sUid);
                    if (cursor != null) {
                        cursors.add(new ConvReadCursor(id, cursor[0], cursor[1]));
                    }
                }
                Bundle own = bundle(20024);
                own.putParcelableArrayList("CURSORS", cursors);
                post(own);
                break;
            case 10030:
                inboxPage(b.getLong("START_INBOX_ID"), b.getInt("LIMIT"));
                break;
            case 10032:
                if (c != null) {
                    ArrayList<ConvMsgInfo> infos = b.getParcelableArrayList("CONV_MSG_INFOS");
                    for (ConvMsgInfo info : infos) {
                        Message at = c.find(info.msgId);
                        if (at != null && at.unread != null) {
                            at.unread.remove(sUid);
                        }
                    }
                }
                break;
            case 10033:
                if (c != null) {
                    receipts(c, b.getLongArray("CONV_MSG_IDS"));
                }
                break;
            case 10034:
                ArrayList<ConvReadCursor> partners = new ArrayList<>();
                ArrayList<PartnerInfo> infos = b.getParcelableArrayList("PARTNER_INFOS");
                for (PartnerInfo info : infos) {
                    Conversation conv = ImServerState.get(info.conversationId);
                    long[] cursor = conv == null ? null : conv.cursors.get(info.partnerUid);
                    if (cursor != null) {
                        partners.add(new ConvReadCursor(info.conversationId, cursor[0], cursor[1]));
                    }
                }
                Bundle batch = bundle(20042);
                batch.putParcelableArrayList("PARTNER_READ_CURSOR_BATCH", partners);
                post(batch);
                break;
            case CMD_HISTORY:
                history(c, b.getString("CONV_ID"), b.getLong("CONV_MSG_ID"), b.getInt("LIMIT"));
                break;
            default:
                break;
        }
    }

    private static void login(long uid, String token) {
        if (uid <= 0 || token == null || token.isEmpty()) {
            setStatus(IMConnectionLayerStatus.Disconnected);
            return;
        }
        sUid = String.valueOf(uid);
        ImServerState.setOnline(sUid, true);
        setStatus(IMConnectionLayerStatus.Connected);
        Bundle time = bundle(20026);
        time.putLong("POINT_ID", uid);
        time.putLong("SERVER_TIME", ImServerState.serverTime());
        post(time);
        // what came while signed out, in batches; the last says nothing remains
        List<InboxEntry> inbox = ImServerState.inbox(sUid);
        ArrayList<SDPArriveMessage> pending = new ArrayList<>();
        long maxInboxId = 0;
        for (InboxEntry e : inbox) {
            maxInboxId = e.inboxId;
            if (!e.delivered && !e.acked) {
                e.delivered = true;
                pending.add(arrival(e));
            }
        }
        int sent = 0;
        do {
            int end = Math.min(sent + BATCH, pending.size());
            Bundle n = bundle(20029);
            n.putParcelableArrayList("MSGES", new ArrayList<>(pending.subList(sent, end)));
            n.putLong("MAX_INBOX_ID", maxInboxId);
            n.putInt("REMAIN_MSG_NUM", pending.size() - end);
            post(n);
            sent = end;
        } while (sent < pending.size());
    }

    private static void signOut(Bundle notification) {
        if (sUid != null) {
            ImServerState.setOnline(sUid, false);
        }
        sUid = null;
        setStatus(IMConnectionLayerStatus.Disconnected);
        if (notification != null) {
            post(notification);
        }
    }

    private static void setStatus(IMConnectionLayerStatus status) {
        sStatus = status;
        Bundle n = bundle(20020);
        n.putInt("STATUS", status.getValue());
        post(n);
    }

    private static void send(Conversation c, BaseSdpMessage carrier, Bundle b) {
        if (c == null) {
            ImServerState.setSendStatus(carrier.getLocalMsgID(), 2);
            sendResult(20021, carrier, null);
            return;
        }
        if (!c.members.contains(sUid)) {
            ImServerState.setSendStatus(carrier.getLocalMsgID(), 2);
            sendResult(20022, carrier, null);
            return;
        }
        List<String> receiptFrom = null;
        ArrayList<ReceiptInfo> infos = b.getParcelableArrayList("RECEIPT_INFOS");
        if (b.getBoolean("RECEIPT_ALL")) {
            receiptFrom = new ArrayList<>(c.members);
        } else if (infos != null) {
            receiptFrom = new ArrayList<>();
            for (ReceiptInfo info : infos) {
                receiptFrom.add(info.uid);
            }
        }
        Message m = ImServerState.post(c, sUid, carrier.getSendContent(), receiptFrom);
        ImServerState.setSendStatus(carrier.getLocalMsgID(), 1);
        sendResult(20023, carrier, m);
    }

    private static void sendResult(int code, BaseSdpMessage carrier, Message m) {
        Bundle n = bundle(code);
        n.putParcelable("MSG", carrier);
        if (m != null) {
            n.putLong("MSG_ID", m.msgId);
            n.putLong("MSG_TIME", m.time);
        }
        post(n);
    }

    /** The inbox entries from startInboxId down, at most limit of them (none left: an empty page). */
    private static void inboxPage(long startInboxId, int limit) {
        List<InboxEntry> inbox = ImServerState.inbox(sUid);
        Collections.reverse(inbox);
        ArrayList<SDPArriveMessage> page = new ArrayList<>();
        for (InboxEntry e : inbox) {
            if (e.inboxId <= startInboxId && page.size() < limit) {
                e.delivered = true;
                page.add(arrival(e));
            }
        }
        Bundle n = bundle(20030);
        n.putParcelableArrayList("MSGES", page);
        post(n);
    }

    /** Read receipts for others' messages; the receipt summaries of the user's own ones. */
    private static void receipts(Conversation c, long[] msgIds) {
        ArrayList<ReceiptSummary> summaries = new ArrayList<>();
        for (long id : msgIds) {
            Message m = c.find(id);
            if (m != null && m.unread != null) {
                if (sUid.equals(m.sender)) {
                    summaries.add(new ReceiptSummary(id, m.unread.size()));
                } else {
                    m.unread.remove(sUid);
                }
            }
        }
        if (!summaries.isEmpty()) {
            postSummaries(c.id, summaries);
        }
    }

    private static void postSummaries(String conversationId, ArrayList<ReceiptSummary> summaries) {
        Bundle n = bundle(20044);
        n.putString("CONV_ID", conversationId);
        n.putParcelableArrayList("RECEIPT_SUMMARIES", summaries);
        post(n);
    }

    /** A member's page of the conversation from startMsgId down (the SDK's start sequence; 0: the latest), newest first. */
    private static void history(Conversation c, String conversationId, long startMsgId, int limit) {
        if (c == null || !c.members.contains(sUid)) {
            Bundle n = bundle(20036);
            n.putString("CONV_ID", conversationId);
            n.putLong("CONV_MSG_ID", startMsgId);
            n.putInt("LIMIT", limit);
            post(n);
            return;
        }
        ArrayList<SDPConvMessage> page = new ArrayList<>();
        for (int i = c.messages.size() - 1; i >= 0 && page.size() < limit; i--) {
            Message m = c.messages.get(i);
            if (startMsgId <= 0 || m.msgId <= startMsgId) {
                SDPConvMessage h = new SDPConvMessage();
                h.convMsgID = m.msgId;
                h.msgTime = m.time;
                h.sendUid = m.sender;
                h.content = m.content;
                h.recall = m.recalled;
                page.add(h);
            }
        }
        Bundle n = bundle(20035);
        n.putString("CONV_ID", conversationId);
        n.putParcelableArrayList("MSGES", page);
        post(n);
    }

    private static SDPArriveMessage arrival(InboxEntry e) {
        Message m = e.message;
        Conversation c = ImServerState.get(m.conversationId);
        long[] cursor = c.cursors.get(e.owner);
        SDPArriveMessage a = new SDPArriveMessage();
        a.ownerUid = Long.parseLong(e.owner);
        a.content = m.content;
        a.senderUri = m.sender;
        a.msgId = m.msgId;
        a.time = m.time;
        a.inboxMsgId = e.inboxId;
        a.conversationId = m.conversationId;
        a.read = cursor != null && cursor[0] >= m.msgId;
        a.convType = c.type;
        a.recall = m.recalled;
        a.msgSeq = m.seq;
        // 4: the sender asks this receiver for a read receipt
        a.qosFlag = m.unread != null && m.unread.contains(e.owner) ? 4 : 0;
        return a;
    }

    private static Bundle bundle(int code) {
        Bundle b = new Bundle();
        b.putInt("CODE", code);
        return b;
    }

    /** Hands a notification to the SDK's NotifyService, as the transport does. */
    private static void post(Bundle notification) {
        Context context = sContext;
        if (context != null) {
            Intent in = new Intent();
            in.setClassName(context, NOTIFY_SERVICE);
            in.putExtras(notification);
            context.startService(in);
        }
    }

    // ---- the other side of the server: what a test or a run makes happen ----

    /** The signed-in user of this transport, null when none. */
    public static String signedInUid() {
        return sUid;
    }

    /** Declares a conversation (a group, an official account's, an agent's...) and its members. */
    public static void declareConversation(String conversationId, int entityGroupType, String... memberUids) {
        ImServerState.declare(conversationId, entityGroupType, Arrays.asList(memberUids));
    }

    /**
     * Another user sends rawMessageText (headers and body, as the SDK packs it) to a conversation: the server numbers
     * it, puts it in the inbox of the other members, and the signed-in user, if a member, gets it at once (20028).
     * A Content-At header asks those users (or all) for a read receipt, as the sender's SDK would.
     * A null conversationId of a P2P message means the one-to-one conversation of the sender and the signed-in user
     * (or the user of the settings). An unknown conversation is created with the sender and the signed-in user.
     *
     * @return the message's id in the conversation
     */
    public static long deliver(String fromUid, String conversationId, int entityGroupType, String rawMessageText) {
        synchronized (ImServerState.class) {
            String me = sUid != null ? sUid : standin.Settings.get("user.uid", null);
            Conversation c = conversationId == null && entityGroupType == ImServerState.P2P
                    ? ImServerState.p2p(fromUid, me) : ImServerState.get(conversationId);
            if (c == null) {
                c = ImServerState.declare(conversationId, entityGroupType, Arrays.asList(fromUid, me));
            }
            c.members.add(fromUid);
            Message m = ImServerState.post(c, fromUid, rawMessageText, atReceivers(c, rawMessageText));
            arrive(m);
            return m.msgId;
        }
    }

    /** The signed-in user, if the message is in their inbox, gets it at once (20028). */
    private static void arrive(Message m) {
        if (sUid != null) {
            for (InboxEntry e : ImServerState.inbox(sUid)) {
                if (e.message == m) {
                    e.delivered = true;
                    Bundle n = bundle(20028);
                    n.putParcelable("MSG", arrival(e));
                    post(n);
                }
            }
        }
    }

    /** A member's control notice (RECALL_MESSAGE, BURN_AFTER_READ) of a message's time: to the others' inboxes, not the history. */
    private static void notice(Conversation c, String fromUid, String cmd, long msgTime) {
        Message m = ImServerState.post(c, fromUid, "Content-Type: control/json\r\n\r\n{\"cmd\":\"" + cmd
                + "\",\"msg_time\":" + msgTime + "}", null);
        c.messages.remove(m);
        arrive(m);
    }

    /** Whom the sender's SDK asks a read receipt of: the users of the Content-At header ("all": every member). */
    private static List<String> atReceivers(Conversation c, String rawMessageText) {
        for (String line : rawMessageText.split("\r?\n")) {
            if (line.isEmpty()) {
                break;
            }
            if (line.regionMatches(true, 0, "Content-At:", 0, 11)) {
                String value = line.substring(11).trim();
                return "all".equalsIgnoreCase(value) ? new ArrayList<>(c.members) : Arrays.asList(value.split(","));
            }
        }
        return null;
    }

    /**
     * Another user reads a conversation up to msgId: the signed-in user hears of it, in a P2P conversation as the
     * partner's read cursor (20045), in a group as the receipt summaries of their own messages (20044).
     */
    public static void read(String readerUid, String conversationId, long msgId) {
        synchronized (ImServerState.class) {
            Conversation c = ImServerState.get(conversationId);
            ImServerState.read(c, readerUid, msgId);
            if (sUid == null || !c.members.contains(sUid)) {
                return;
            }
            if (c.type == ImServerState.P2P) {
                long[] cursor = c.cursors.get(readerUid);
                Bundle n = bundle(20045);
                n.putParcelable("PARTNER_READ_CURSOR", new ConvReadCursor(c.id, cursor[0], cursor[1]));
                post(n);
                return;
            }
            ArrayList<ReceiptSummary> summaries = new ArrayList<>();
            for (Message m : c.messages) {
                if (m.msgId <= msgId && m.unread != null && sUid.equals(m.sender)) {
                    summaries.add(new ReceiptSummary(m.msgId, m.unread.size()));
                }
            }
            if (!summaries.isEmpty()) {
                postSummaries(c.id, summaries);
            }
        }
    }

    /** Another user opens a burn-after-reading message of the conversation (as its SDK's 10031 tells the server). */
    public static void burn(String readerUid, String conversationId, long msgId) {
        synchronized (ImServerState.class) {
            Conversation c = ImServerState.get(conversationId);
            Message m = c == null ? null : c.find(msgId);
            if (m != null) {
                burnt(c, readerUid, m);
            }
        }
    }

    /** A burn message opened: the server deletes it and tells its sender (control BURN_AFTER_READ of its time). */
    private static void burnt(Conversation c, String readerUid, Message m) {
        ImServerState.remove(c, m);
        notice(c, readerUid, "BURN_AFTER_READ", m.time);
    }

    /** The signed-in user signed in elsewhere: this transport is disconnected and the SDK told (20025). */
    public static void forceOffline() {
        synchronized (ImServerState.class) {
            signOut(bundle(20025));
        }
    }

    /**
     * A transport signal that carries no data: 20001 restart IM, 20002 stop IM, 20003 server time to update,
     * 20004 start IM a second later, 20005 token to refresh.
     */
    public static void signal(int code) {
        post(bundle(code));
    }

    /** A test's fresh transport and server: nobody signed in, nothing kept. */
    public static void reset() {
        synchronized (ImServerState.class) {
            sUid = null;
            sStatus = IMConnectionLayerStatus.Disconnected;
            ImServerState.reset();
        }
    }
}
