package standin.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in infrastructure, not the maker's code: what the IM server keeps, in memory, for the transport replacement
 * (com.nd.sdp.core.CoreService) and the entity-group endpoints (ImEndpoints): conversations (id, entity-group type,
 * members), their messages numbered per conversation with the server's time, each reader's read cursor, the receivers
 * that still owe a read receipt, every user's inbox, the users online and the send results by local id. Message times
 * are the server's: seconds in the high 32 bits, a running number in the low ones (the SDK shifts them by 32).
 */
public final class ImServerState {

    /** EntityGroupType.P2P's value, the conversation type a one-to-one conversation carries. */
    public static final int P2P = 1;

    public static final class Message {
        public final String conversationId;
        public final long msgId;
        public final long time;
        public final long seq;
        public final String sender;
        public final String content;
        public boolean recalled;
        /** The receivers asked for a read receipt that have not read it yet; null when none was asked. */
        public Set<String> unread;

        Message(String conversationId, long msgId, long time, long seq, String sender, String content) {
            this.conversationId = conversationId;
            this.msgId = msgId;
            this.time = time;
            this.seq = seq;
            this.sender = sender;
            this.content = content;
        }
    }

    public static final class Conversation {
        public final String id;
        public final int type;
        public final Set<String> members = new LinkedHashSet<>();
        public final List<Message> messages = new ArrayList<>();
        /** reader uid -> {last read msg id, time} */
        public final Map<String, long[]> cursors = new HashMap<>();
        long nextMsgId = 1;

        Conversation(String id, int type) {
            this.id = id;
            this.type = type;
        }

        public Message find(long msgId) {
            for (Message m : messages) {
                if (m.msgId == msgId) {
                    return m;
                }
            }
            return null;
        }
    }

    public static final class InboxEntry {
        public final long inboxId;
        public final String owner;
        public final Message message;
        /** Sent to the owner's transport (online arrival, offline batch or inbox page). */
        public boolean delivered;
        public boolean acked;

        InboxEntry(long inboxId, String owner, Message message) {
            this.inboxId = inboxId;
            this.owner = owner;
            this.message = message;
        }
    }

    private static final Map<String, Conversation> CONVERSATIONS = new LinkedHashMap<>();
    private static final List<InboxEntry> INBOX = new ArrayList<>();
    private static final Set<String> ONLINE = new HashSet<>();
    private static final Map<String, Integer> SEND_STATUS = new HashMap<>();
    private static long sNextInboxId = 1;
    private static long sSeq;
    private static long sNextConversationId = 90000001L;

    private ImServerState() {
    }

    public static synchronized Conversation get(String conversationId) {
        return conversationId == null ? null : CONVERSATIONS.get(conversationId);
    }

    /** Creates the conversation if it is new, and adds the members to it. */
    public static synchronized Conversation declare(String conversationId, int type, Collection<String> members) {
        Conversation c = CONVERSATIONS.get(conversationId);
        if (c == null) {
            c = new Conversation(conversationId, type);
            CONVERSATIONS.put(conversationId, c);
        }
        c.members.addAll(members);
        return c;
    }

    /** The one-to-one conversation of the two users, numbered by the server when it is new. */
    public static synchronized Conversation p2p(String uid1, String uid2) {
        Set<String> pair = new HashSet<>();
        pair.add(uid1);
        pair.add(uid2);
        for (Conversation c : CONVERSATIONS.values()) {
            if (c.type == P2P && c.members.equals(pair)) {
                return c;
            }
        }
        List<String> members = new ArrayList<>();
        members.add(uid1);
        members.add(uid2);
        return declare(String.valueOf(sNextConversationId++), P2P, members);
    }

    /**
     * Numbers and stores a message and puts it in the inbox of every other member. receiptFrom: the receivers asked
     * for a read receipt (null: none).
     */
    public static synchronized Message post(Conversation c, String sender, String content,
                                            Collection<String> receiptFrom) {
        long seq = ++sSeq;
        Message m = new Message(c.id, c.nextMsgId++, (serverTime() << 32) | (seq & 0xffffffffL), seq, sender, content);
        if (receiptFrom != null) {
            m.unread = new LinkedHashSet<>(receiptFrom);
            m.unread.remove(sender);
        }
        c.messages.add(m);
        for (String member : c.members) {
            if (!member.equals(sender)) {
                INBOX.add(new InboxEntry(sNextInboxId++, member, m));
            }
        }
        return m;
    }

    /** The owner's inbox entries, oldest first. */
    public static synchronized List<InboxEntry> inbox(String owner) {
        List<InboxEntry> list = new ArrayList<>();
        for (InboxEntry e : INBOX) {
            if (e.owner.equals(owner)) {
                list.add(e);
            }
        }
        return list;
    }

    /** The reader has read the conversation up to msgId: moves the cursor forward, and the receipts owed up to it. */
    public static synchronized void read(Conversation c, String reader, long msgId) {
        long[] cursor = c.cursors.get(reader);
        if (cursor == null || cursor[0] < msgId) {
            c.cursors.put(reader, new long[]{msgId, serverTime()});
        }
        for (Message m : c.messages) {
            if (m.msgId <= msgId && m.unread != null) {
                m.unread.remove(reader);
            }
        }
    }

    /** Deletes the message for every member (a burnt message). */
    public static synchronized void remove(Conversation c, Message m) {
        c.messages.remove(m);
        INBOX.removeIf(e -> e.message == m);
    }

    public static synchronized void setOnline(String uid, boolean online) {
        if (online) {
            ONLINE.add(uid);
        } else {
            ONLINE.remove(uid);
        }
    }

    public static synchronized boolean isOnline(String uid) {
        return ONLINE.contains(uid);
    }

    public static synchronized void setSendStatus(String localMsgId, int status) {
        SEND_STATUS.put(localMsgId, status);
    }

    /** 0 sending, 1 sent, 2 failed (also for a message the server never got). */
    public static synchronized int getSendStatus(String localMsgId) {
        Integer status = SEND_STATUS.get(localMsgId);
        return status == null ? 2 : status;
    }

    /** Seconds the server's clock is ahead of this machine's (a test sets it). */
    public static volatile long aheadSeconds;

    /** The server's clock, in seconds. */
    public static long serverTime() {
        return System.currentTimeMillis() / 1000 + aheadSeconds;
    }

    /** Forgets everything (a test's fresh server); conversation ids are never given twice in a process. */
    public static synchronized void reset() {
        CONVERSATIONS.clear();
        INBOX.clear();
        ONLINE.clear();
        SEND_STATUS.clear();
        sNextInboxId = 1;
        sSeq = 0;
        aheadSeconds = 0;
    }
}
