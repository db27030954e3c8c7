/*
 * Checks the hash and dollar placeholder replacers with fixed inputs. Hash placeholders take
 * values by number, while dollar placeholders take them by name and are also replaced inside
 * values. Inputs whose values contain placeholders again run on a daemon thread with a ten-second
 * limit, so a replacement that never ends fails the test instead of hanging it.
 */
package nd.sdp.android.im.sdk.multiLanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import nd.sdp.android.im.sdk.multiLanguage.impl.DollarPlaceholderReplacer;
import nd.sdp.android.im.sdk.multiLanguage.impl.HashPlaceholderReplacer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The two replacers that LanguageManager fills a translated template with. */
@RunWith(RobolectricTestRunner.class)
public class PlaceholderReplacerTest {

    /**
     * Pairs of key then value, e.g. map("1", "3") maps 1 to 3. An odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /** The replacement, made on another thread that may take ten seconds at most. */
    private static String replacedInTenSeconds(TextReplacer replacer, String src, Map<String, String> param) throws Exception {
        FutureTask<CharSequence> task = new FutureTask<>(() -> replacer.replace(src, param));
        Thread thread = new Thread(task);
        // Daemon, so a replacement that never returns does not keep the JVM alive after the
        // timeout.
        thread.setDaemon(true);
        thread.start();
        // Throws a TimeoutException after ten seconds.
        return task.get(10, TimeUnit.SECONDS).toString();
    }

    @Test
    public void hashPlaceholdersTakeTheirNumberedValues() throws Exception {
        TextReplacer replacer = new HashPlaceholderReplacer();
        // Numbers missing from the map, 0 and 9, stay as written, and a negative number is matched
        // as given.
        assertEquals("3 of 5, #0# and #9# stay",
                replacer.replace("#1# of #-2#, #0# and #9# stay", map("1", "3", "-2", "5")).toString());
        // The #1# inside the value is not replaced again.
        assertEquals("a x#1#", replacedInTenSeconds(replacer, "a #1#", map("1", "x#1#")));
    }

    @Test
    public void dollarPlaceholdersTakeNamedValuesAndNestedOnes() throws Exception {
        TextReplacer replacer = new DollarPlaceholderReplacer();
        // The $last$ inside a value is replaced too, giving Tom Lee. Unknown names stay as
        // written.
        assertEquals("Hi Tom Lee, $unknown$",
                replacer.replace("Hi $name$, $unknown$", map("name", "Tom $last$", "last", "Lee")).toString());
        // values that name themselves or each other are replaced once and end
        assertEquals("Hi $name$ x!", replacedInTenSeconds(replacer, "Hi $name$!", map("name", "$name$ x")));
        // a gives <$b$>, the $b$ inside it gives [$a$], and that inner $a$ stays.
        assertEquals("<[$a$]>", replacedInTenSeconds(replacer, "$a$", map("a", "<$b$>", "b", "[$a$]")));
    }

    @Test
    public void emptyMapOrTextGivesTheSourceBack() {
        CharSequence src = "#1# $a$";
        // An empty map returns the very same object, not a copy.
        assertSame(src, new HashPlaceholderReplacer().replace(src, new HashMap<String, String>()));
        // A null map does the same.
        assertSame(src, new DollarPlaceholderReplacer().replace(src, null));
    }
}
