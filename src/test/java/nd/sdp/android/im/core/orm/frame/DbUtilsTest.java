/*
 * Drives DbUtils directly on real SQLite files under Robolectric with the program's entity classes
 * and transactions enabled. Every test opens a named file through open, and tables are made on
 * first write. Most calls pass an explicit table name, which overrides both the entity's table and
 * the selector's. The tests cover saving, updating, deleting and querying with Selector and
 * WhereBuilder, and which table a call uses. They also cover DbException on duplicate keys and bad
 * SQL, concurrent first writes to a new table, and when the upgrade listener fires.
 */
package nd.sdp.android.im.core.orm.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import nd.sdp.android.im.core.im.conversation.ConversationExt;
import nd.sdp.android.im.core.im.imCore.messageComplete.InboxItem;
import nd.sdp.android.im.core.im.messageImpl.PictureRecord;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.frame.sqlite.Selector;
import nd.sdp.android.im.core.orm.frame.sqlite.WhereBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ORM on a real SQLite file, with the program's entity classes. */
@RunWith(RobolectricTestRunner.class)
public class DbUtilsTest {

    /**
     * Opening the same name again returns the same instance (asserted in the upgrade test), so a
     * higher version upgrades that instance.
     */
    private static DbUtils open(String name, int version, DbUtils.DbUpgradeListener listener) {
        return DbUtils.create(RuntimeEnvironment.getApplication(), name, version, listener)
                .configAllowTransaction(true);
    }

    /**
     * ConversationExt's id combines conversation and key, e.g. c1 and draft give c1_draft, which
     * findById and hashCode rely on below.
     */
    private static ConversationExt ext(String conversation, String key, String value) {
        ConversationExt ext = new ConversationExt();
        ext.init(conversation, key);
        ext.setValue(value);
        return ext;
    }

    @Test
    public void conversationExtTableRoundTrip() throws Exception {
        DbUtils db = open("im", 23, null);
        // The table conversationExt is created on this first save, together with
        // index_conversationExt, checked next.
        db.save(ext("c1", "draft", "hi"), "conversationExt");
        db.saveAll(Arrays.asList(ext("c1", "up", "1"), ext("c2", "draft", "yo")), "conversationExt");
        // saveOrUpdate hits the existing id c1_draft and overwrites its value, so the table holds
        // three rows: c1_draft, c1_up, c2_draft.
        db.saveOrUpdate(ext("c1", "draft", "hello"), "conversationExt");

        Cursor index = db.execQuery("select name from sqlite_master where type='index' and name='index_conversationExt'");
        assertTrue(index.moveToFirst());
        assertEquals("index_conversationExt", index.getString(0));
        index.close();

        // true orders by key descending, putting up before draft; the limit of 5 does not cut the
        // two rows.
        List<ConversationExt> c1 = db.findAll(Selector.from(ConversationExt.class)
                .where("conversation_id", "=", "c1").orderBy("key", true).limit(5), "conversationExt");
        assertEquals(2, c1.size());
        assertEquals("up", c1.get(0).getKey());
        assertEquals("hello", c1.get(1).getValue());
        // Whether WhereBuilder groups this as (nope OR draft) AND yo or nope OR (draft AND yo),
        // only c2_draft matches.
        ConversationExt first = db.findFirst(Selector.from(ConversationExt.class).where(
                WhereBuilder.create("conversation_id", "=", "nope").or("key", "=", "draft")
                        .and("value", "=", "yo")), "conversationExt");
        assertEquals("c2", first.getConversationId());
        assertEquals(3, db.count(Selector.from(ConversationExt.class), "conversationExt"));
        // The in operator takes an array: draft matches c1_draft and c2_draft, x matches nothing,
        // giving 2.
        assertEquals(2, db.count(Selector.from(ConversationExt.class).where("key", "in",
                new String[]{"draft", "x"}), "conversationExt"));

        ConversationExt up = ext("c1", "up", "2");
        // update finds the row by its id c1_up and changes value from 1 to 2.
        db.update(up, "conversationExt");
        assertEquals("2", db.<ConversationExt>findById(ConversationExt.class, "conversationExt", "c1_up").getValue());
        db.delete(up, "conversationExt");
        // Only the id matters for deleteAll, so a null value still removes c2_draft, leaving
        // c1_draft alone.
        db.deleteAll(Arrays.asList(ext("c2", "draft", null)), "conversationExt");
        List<ConversationExt> left = db.findAllOf(ConversationExt.class, "conversationExt");
        assertEquals(1, left.size());
        // ConversationExt hashes as its id string.
        assertEquals("c1_draft".hashCode(), left.get(0).hashCode());

        // renameConversationExt's SQL
        db.execNonQuery("update conversationExt set conversation_id = 'c9', id = 'c9_' || key where conversation_id = 'c1'");
        // Finding the row by the rebuilt id c9_draft shows id and conversation_id were changed
        // together.
        assertEquals("c9", db.<ConversationExt>findById(ConversationExt.class, "conversationExt", "c9_draft").getConversationId());
    }

    @Test
    public void callTableWinsAndMissingTablesFindNothing() throws Exception {
        DbUtils db = open("pic", 1, null);
        PictureRecord record = new PictureRecord();
        record.setPictureId("p1");
        record.setConversationId("c1");
        // replace writes into message7, not the entity's or the selector's table.
        db.replace(record, "message7");
        Selector selector = Selector.from(PictureRecord.class, "pictures").where("conversationId", "=", "c1");
        // The table in the call wins over the selector's pictures table.
        assertEquals("p1", db.<PictureRecord>findFirst(selector, "message7").getPictureId());
        // without a table in the call the selector's ("pictures") is used, which does not exist yet
        assertNull(db.findAll(selector));
        // Missing tables give null and 0 rather than exceptions; the two deletes next also run on
        // a missing table and must not throw.
        assertNull(db.findFirst(selector, null));
        assertEquals(0, db.count(selector, null));
        db.delete(PictureRecord.class, WhereBuilder.create("conversationId", "=", "c1"));
        db.deleteAll(PictureRecord.class, "pictures");
        // save without a table creates pictures, the selector's table, so the selector now finds
        // the row; the c2 query gives an empty list, not null, because the table exists.
        db.save(record);
        assertEquals(1, db.findAll(selector).size());
        assertEquals(0, db.findAll(Selector.from(PictureRecord.class).where("conversationId", "=", "c2")).size());
    }

    @Test
    public void insertsOfAKnownKeyAndBadSqlThrow() throws Exception {
        DbUtils db = open("inbox", 1, null);
        InboxItem item = new InboxItem();
        item.setInboxId(5);
        item.setMsgTime(50);
        db.save(item);
        try {
            // A second save of inbox id 5 is a plain insert and must raise DbException.
            db.save(item);
            fail("duplicate key saved");
        } catch (DbException expected) {
        }
        item.setMsgTime(60);
        // A null table means the entity's own table; the existing row 5 is updated to time 60.
        db.saveOrUpdate(item, null);
        InboxItem six = new InboxItem();
        six.setInboxId(6);
        six.setMsgTime(40);
        db.saveOrUpdate(six);
        // Rows 5 (time 60) and 6 (time 40) are both at most 60, and descending time puts 5 first.
        InboxItem latest = db.findFirst(Selector.from(InboxItem.class)
                .where(WhereBuilder.create("msg_time", "<=", 60L)).orderBy("msg_time", true));
        assertEquals(5, latest.getInboxId());
        assertEquals(60, latest.getMsgTime());
        // a raw condition is used as it stands (GroupOperatorImpl appends its own LIMIT)
        assertEquals(1, db.findAll(Selector.from(InboxItem.class)
                .where("inbox_id > 0 ORDER BY msg_time LIMIT 1 OFFSET 0")).size());
        try {
            // SQL errors surface as DbException; any other exception type would escape the catch
            // and fail the test.
            db.execNonQuery("drop trigger no_such_trigger");
            fail("bad SQL ran");
        } catch (DbException expected) {
        }
    }

    /** Threads writing at once to a table not made yet: it is made once (with its index), every row is written. */
    @Test
    public void tableMadeOnceWhenThreadsWriteAtOnce() throws Exception {
        DbUtils db = open("race", 1, null);
        ExecutorService threads = Executors.newFixedThreadPool(4);
        for (int i = 0; i < 20; i++) {
            String table = "ext" + i;
            // A new barrier per table releases all four saves together, so they race to create the
            // same table.
            CyclicBarrier together = new CyclicBarrier(4);
            List<Future<?>> writes = new ArrayList<>();
            for (int t = 0; t < 4; t++) {
                String conversation = "c" + t;
                writes.add(threads.submit(() -> {
                    together.await();
                    // Each thread writes a different conversation, so ids c0_k to c3_k differ and
                    // all four rows must land.
                    db.save(ext(conversation, "k", "v"), table);
                    return null;
                }));
            }
            for (Future<?> write : writes) {
                // get rethrows a failed save, so a failed concurrent create fails the test.
                write.get();
            }
            assertEquals(4, db.count(Selector.from(ConversationExt.class), table));
        }
        threads.shutdown();
    }

    @Test
    public void upgradeListenerSeesOnlyAnExistingDatabase() {
        // Holds oldVersion and newVersion; newVersion stays 0 unless onUpgrade runs.
        final int[] seen = new int[2];
        DbUtils.DbUpgradeListener listener = new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                seen[0] = oldVersion;
                seen[1] = newVersion;
            }
        };
        DbUtils db = open("up", 3, listener);
        // Creating a new file at version 3 is not an upgrade, so the listener is not called.
        assertEquals(0, seen[1]);
        // Reopening with 5 returns the same instance, calls onUpgrade with 3 and 5, and leaves the
        // stored version at 5.
        assertEquals(db, open("up", 5, listener));
        assertEquals(3, seen[0]);
        assertEquals(5, seen[1]);
        assertEquals(5, db.getDatabase().getVersion());
        assertEquals("up", db.getDatabaseName());
    }
}
