package nd.sdp.android.im.sdk.multiLanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;

import nd.sdp.android.im.sdk.multiLanguage.impl.DollarPlaceholderReplacer;
import nd.sdp.android.im.sdk.multiLanguage.impl.HashPlaceholderReplacer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The two replacers that LanguageManager fills a translated template with. */
@RunWith(RobolectricTestRunner.class)
public class PlaceholderReplacerTest {

    private static Map<String, String> map(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void hashPlaceholdersTakeTheirNumberedValues() {
        TextReplacer replacer = new HashPlaceholderReplacer();
        assertEquals("3 of 5, #0# and #9# stay",
                replacer.replace("#1# of #-2#, #0# and #9# stay", map("1", "3", "-2", "5")).toString());
    }

    @Test
    public void dollarPlaceholdersTakeNamedValuesAndNestedOnes() {
        TextReplacer replacer = new DollarPlaceholderReplacer();
        assertEquals("Hi Tom Lee, $unknown$",
                replacer.replace("Hi $name$, $unknown$", map("name", "Tom $last$", "last", "Lee")).toString());
    }

    @Test
    public void emptyMapOrTextGivesTheSourceBack() {
        CharSequence src = "#1# $a$";
        assertSame(src, new HashPlaceholderReplacer().replace(src, new HashMap<String, String>()));
        assertSame(src, new DollarPlaceholderReplacer().replace(src, null));
    }
}
