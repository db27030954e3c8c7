/*
 * Unit checks for three utilities. ObservableHashMap calls its DataSetObserver once per change
 * that alters its contents. SyncArrayList keeps every add when two threads add at once. HashUtils
 * gives lowercase hex MD5 both for a string and for a file's bytes.
 */
package nd.sdp.android.im.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The conversation cache map that republishes on change, the lock-guarded list the uploaders and
 * sync keep, and the MD5 that names files and the user's database.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionsAndHashTest {

    @Test
    public void observableMapNotifiesOnEachChange() {
        final int[] changes = {0};
        ObservableHashMap<String, String> map = new ObservableHashMap<>(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        map.put("c1", "one");
        map.putAll(Collections.singletonMap("c2", "two"));
        // put and putAll each notify once, so two changes.
        assertEquals(2, changes[0]);
        assertTrue(map.contains("two"));
        // contains looks at values, not keys.
        assertFalse(map.contains("c2"));

        map.remove("absent");
        // Removing an absent key alters nothing and does not notify; removing c1 and clearing add
        // one each, giving 4.
        assertEquals(2, changes[0]);
        map.remove("c1");
        map.clear();
        assertEquals(4, changes[0]);
        assertTrue(map.isEmpty());
    }

    @Test
    public void syncListKeepsEveryAddFromTwoThreads() throws Exception {
        final SyncArrayList<Integer> list = new SyncArrayList<>();
        Runnable adder = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 20000; i++) {
                    list.add(i);
                }
            }
        };
        Thread a = new Thread(adder);
        Thread b = new Thread(adder);
        a.start();
        b.start();
        a.join();
        b.join();
        // Two threads each add 20000 items; any lost add would leave fewer than 40000.
        assertEquals(40000, list.size());
    }

    @Test
    public void md5OfTextAndFileIsLowerHex() throws Exception {
        // The expected value is the MD5 of abc in lowercase hex, and hash agrees with getMd5 on
        // strings.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.getMd5("abc"));
        assertEquals(HashUtils.getMd5("abc"), HashUtils.hash("abc"));

        File file = File.createTempFile("md5", ".txt");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes("UTF-8"));
        out.close();
        // The file holds the UTF-8 bytes of abc, so its digest matches the string's.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.getMd5(file));
    }
}
