/*
 * Exercises the per-user IM database under Robolectric. Signing in through _IMManager selects the
 * user, and ImDbUtils.getImDb opens or reuses that user's DbUtils under the hashed uid. The
 * upgrade test writes a version-1 file by hand under the plain uid with raw SQL and closes it,
 * then opens it through getImDb. It checks the merged tables, the conversation row, and the
 * extensions read back via ConversationManager. Signing in as another uid and back shows the
 * upgraded file is kept rather than copied again.
 */
package nd.sdp.android.im.core.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.conversation.ConversationManager;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationLastMessage;
import nd.sdp.android.im.sdk.im.conversation.ConversationSequence;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The per-user IM database: opening it, and upgrading one left by an old version. */
@RunWith(RobolectricTestRunner.class)
public class ImDbUtilsTest {

    /**
     * Replaced after each sign-in by SdkContext.getAppContext, so raw databases opened by the test
     * live where the SDK reads them.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** Signs a user in the way the IM component does; the SDK keeps the first context it is given. */
    private void signIn(long uid) {
        _IMManager.instance.setIMManager(uid, context);
        // Reading the context back is needed because the SDK keeps the first context it got, so
        // raw files must be opened through that same one.
        context = SdkContext.getAppContext();
    }

    @Test
    public void opensTheDatabaseOfTheSignedInUser() {
        signIn(31001L);
        DbUtils db = ImDbUtils.getImDb();
        // The file is named by the hashed uid, not the plain one, and opened at schema version 23;
        // while the user is unchanged the same instance is returned.
        assertEquals(SdkContext.getHashedUid(), db.getDatabaseName());
        assertEquals(23, db.getDatabase().getVersion());
        assertSame(db, ImDbUtils.getImDb());
        signIn(31002L);
        // Uid 31002 yields a different file name, so getImDb follows the signed-in user instead of
        // keeping one instance.
        assertFalse(ImDbUtils.getImDb().getDatabaseName().equals(db.getDatabaseName()));
    }

    /**
     * A version-1 database under the plain uid: a conversation with a draft and a pin, one per-conversation
     * message table, one picture_key table. Opening it copies it to the hashed name and runs every upgrader.
     */
    @Test
    public void upgradesAnOldDatabaseAndKeepsItsRows() throws Exception {
        signIn(32001L);
        // The old file is opened under the plain uid string, the name getImDb copies from when no
        // hashed-name file exists yet.
        SQLiteDatabase old = context.openOrCreateDatabase(SdkContext.getUidString(), Context.MODE_PRIVATE, null);
        old.execSQL("create table conversation (conversationId TEXT PRIMARY KEY, contactId TEXT NOT NULL,"
                + " entityGroupId TEXT, entityGroupType INTEGER, draft TEXT, upTime BIGINT, orderTime BIGINT, listener TEXT,"
                + " extra_info TEXT)");
        // Group type 1 with contact u9 is the pair later found as '1_u9'; the draft 'half a line'
        // and upTime 77 reappear as extensions.
        old.execSQL("insert into conversation values ('c1', 'u9', 'g1', 1, 'half a line', 77, 0, null, null)");
        old.execSQL("create table messagec1 (localMsgId TEXT PRIMARY KEY, wseq INTEGER, msgId INTEGER,"
                + " conversationId TEXT, time INTEGER, sender TEXT, status INTEGER, rawMessage TEXT, isRead INTEGER,"
                + " contentType TEXT, ext_values TEXT, localPath TEXT, searchText TEXT, ext1 TEXT, ext2 TEXT,"
                + " contentEncoding TEXT, entityGroupType INTEGER, inBoxMsgId INTEGER, isResend INTEGER)");
        // L1 has the larger time (4294967296 against L0's 1) and isRead 0, so it is the row
        // expected as the last message and the only unread one.
        old.execSQL("insert into messagec1 (localMsgId, msgId, conversationId, time, sender, status, rawMessage,"
                + " isRead, contentType, entityGroupType) values ('L1', 5, 'c1', 4294967296, 'u9', 1,"
                + " 'Content-Type: text/plain\r\n\r\nhello', 0, 'text/plain', 1)");
        old.execSQL("insert into messagec1 (localMsgId, msgId, conversationId, time, sender, status, rawMessage,"
                + " isRead, contentType, entityGroupType) values ('L0', 4, 'c1', 1, 'u9', 1,"
                + " 'Content-Type: text/plain\r\n\r\nbefore', 1, 'text/plain', 1)");
        old.execSQL("create table picture_key_c1 (pictureId TEXT, name TEXT, conversationId TEXT, time INTEGER,"
                + " path TEXT, url TEXT)");
        old.execSQL("insert into picture_key_c1 values ('p1', 'a.jpg', 'c1', 1, '/a.jpg', 'http://x/a')");
        // Version 1 means every upgrader from 1 up to 23 runs when the copy is opened.
        old.setVersion(1);
        old.close();

        // This first getImDb after sign-in finds no hashed-name file, copies the plain-uid one and
        // upgrades it.
        SQLiteDatabase db = ImDbUtils.getImDb().getDatabase();
        assertEquals(SdkContext.getHashedUid(), ImDbUtils.getImDb().getDatabaseName());
        // The per-conversation tables are dropped; their rows live in the shared messages and
        // pictures tables, keyed by conversationId.
        assertFalse(ImDbUtils.tableExists(db, "messagec1"));
        assertFalse(ImDbUtils.tableExists(db, "picture_key_c1"));
        assertEquals("L1", single(db, "select localMsgId from messages where msgId = 5 and conversationId = 'c1'"));
        assertEquals("a.jpg", single(db, "select name from pictures where pictureId = 'p1'"));
        // the conversation row: the new key, the merged last message, the -1 default of time
        assertEquals("L1", single(db, "select lastMsgId from conversation where local_conversationId = '1_u9'"));
        assertEquals("-1", single(db, "select time from conversation where conversationId = 'c1'"));

        // draft and pin moved to extensions, the old unread message counted, read back through the conversation list
        ConversationManager manager = IMSDKInstanceHolder.INSTANCE.getConversationManager();
        // The lookup by contact u9 as P2P finds the upgraded row, so the new local key matches
        // what the conversation list searches.
        Conversation conversation = manager.getConversationByUri("u9", EntityGroupType.P2P);
        assertNotNull(conversation);
        assertEquals("c1", conversation.getDraft());
        // Count 1 is the single unread row L1, since L0 was stored as read.
        assertEquals(1, conversation.getCount());
        assertEquals("half a line", conversation.getExtension(ConversationLastMessage.class).getDraft());
        // The old upTime 77 comes back as the ConversationSequence sequence, and the old draft as
        // ConversationLastMessage's draft.
        assertEquals(77L, conversation.getExtension(ConversationSequence.class).getSequence());

        // a later start (here: the user signs in again) keeps what was written since, not the old file
        manager.createNewConversation("c2", "u8", EntityGroupType.P2P);
        // Signing in as 32002 opens another user's file; coming back to 32001 reopens its hashed
        // file, and finding c2 there shows the old plain-uid file was not copied over it again.
        signIn(32002L);
        ImDbUtils.getImDb();
        signIn(32001L);
        db = ImDbUtils.getImDb().getDatabase();
        assertEquals("1_u8", single(db, "select local_conversationId from conversation where conversationId = 'c2'"));
    }

    /**
     * Returns the first column of the first row as text, fails with the SQL as message when there
     * is no row, and always closes the cursor.
     */
    private static String single(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        try {
            assertTrue(sql, cursor.moveToFirst());
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }
}
