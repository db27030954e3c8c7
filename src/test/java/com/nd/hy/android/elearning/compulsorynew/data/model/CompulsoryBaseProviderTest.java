/*
 * Uses the compulsory-learning content provider only through a ContentResolver and its authority,
 * on the StudyLog table. Inserts, a bulk insert, filtered and sorted queries, an update and a
 * delete are each checked by the resource ids that remain. A table name the provider doesn't know
 * queries as null and throws on insert.
 */
package com.nd.hy.android.elearning.compulsorynew.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The compulsory-learning tables through the provider's authority, as the manifest registers it. */
@RunWith(RobolectricTestRunner.class)
public class CompulsoryBaseProviderTest {

    private static final Uri STUDY_LOG = Uri.parse("content://com.nd.hy.android.elearning.compulsory.provider/StudyLog");

    /**
     * One StudyLog row; the keys are the table's column names.
     */
    private static ContentValues log(long userId, String resourceId, long studyTime) {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("resourceId", resourceId);
        values.put("studyTime", studyTime);
        return values;
    }

    /**
     * Joins the resourceId of every row, in cursor order, with single spaces and closes the
     * cursor; an empty cursor gives "".
     */
    private static String resources(Cursor cursor) {
        StringBuilder result = new StringBuilder();
        while (cursor.moveToNext()) {
            result.append(cursor.getString(cursor.getColumnIndexOrThrow("resourceId"))).append(' ');
        }
        cursor.close();
        return result.toString().trim();
    }

    @Test
    public void insertBulkInsertQueryUpdateAndDelete() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(STUDY_LOG, log(1, "a", 30));
        // bulkInsert returns the number of rows added: b and c, so 2.
        assertEquals(2, resolver.bulkInsert(STUDY_LOG, new ContentValues[]{log(1, "b", 10), log(2, "c", 20)}));

        // User 1 has a (30) and b (10); sorted by studyTime that reads "b a".
        assertEquals("b a", resources(resolver.query(STUDY_LOG, null, "userId = ?", new String[]{"1"}, "studyTime")));

        ContentValues change = new ContentValues();
        change.put("resourceId", "a2");
        // Only row a matches, so exactly one row changes.
        assertEquals(1, resolver.update(STUDY_LOG, change, "resourceId = ?", new String[]{"a"}));
        assertEquals("a2 b c", resources(resolver.query(STUDY_LOG, null, null, null, "resourceId")));

        // User 1 now owns a2 and b, so two rows go and only c is left.
        assertEquals(2, resolver.delete(STUDY_LOG, "userId = ?", new String[]{"1"}));
        assertEquals("c", resources(resolver.query(STUDY_LOG, null, null, null, null)));
    }

    @Test
    public void unknownTablesAreRefused() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri unknown = Uri.parse("content://com.nd.hy.android.elearning.compulsory.provider/Nothing");
        assertEquals(null, resolver.query(unknown, null, null, null, null));
        try {
            resolver.insert(unknown, log(1, "a", 1));
            // Reached only if insert returned instead of throwing, and then fails the test.
            assertTrue("insert into an unknown table", false);
        } catch (IllegalStateException expected) {
            // the provider's own answer
        }
    }
}
