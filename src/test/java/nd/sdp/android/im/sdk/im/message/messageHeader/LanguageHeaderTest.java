/*
 * Parses the two language headers a message carries and checks how their values feed the
 * placeholder replacers. The resource header's JSON gives the resource ids and the named
 * parameters. The support header's comma list gives the default locale and the supported ones.
 */
package nd.sdp.android.im.sdk.im.message.messageHeader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import nd.sdp.android.im.sdk.multiLanguage.impl.DollarPlaceholderReplacer;
import nd.sdp.android.im.sdk.multiLanguage.impl.HashPlaceholderReplacer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The language headers of a message, as LanguageManager.formatMessage reads them. */
@RunWith(RobolectricTestRunner.class)
public class LanguageHeaderTest {

    @Test
    public void resourceHeaderGivesIdsAndParamsForTheTemplate() {
        MessageHeader_LanguageResource res = new MessageHeader_LanguageResource();
        // One resource id, 12, and one named parameter, user.
        res.setValue("{\"ids\":[\"12\"],\"params\":{\"user\":\"Tom\"}}");
        assertEquals(Collections.singletonList("12"), res.getResIds());
        // Dollar placeholders take the params, so $user$ becomes Tom. Hash placeholders then take
        // a value per resource id, so #12# becomes "the group".
        CharSequence text = new DollarPlaceholderReplacer().replace("$user$ joined #12#", res.getResourceMap());
        text = new HashPlaceholderReplacer().replace(text, Collections.singletonMap("12", "the group"));
        assertEquals("Tom joined the group", text.toString());

        // Unparseable JSON leaves both empty, without null and without an exception.
        res.setValue("not json");
        assertTrue(res.getResIds().isEmpty());
        assertTrue(res.getResourceMap().isEmpty());
    }

    @Test
    public void supportHeaderNamesTheDefaultFirst() {
        MessageHeader_SupportLanguage support = new MessageHeader_SupportLanguage();
        support.setValue("zh-CN, en-US");
        // Only the first entry is the default, and it is matched regardless of case.
        assertTrue(support.isDefaultLocale("zh-cn"));
        assertFalse(support.isDefaultLocale("en-US"));
        // Any listed locale is supported, and an unlisted one is not.
        assertTrue(support.isSupportLocal("en-US"));
        assertFalse(support.isSupportLocal("fr-FR"));
    }
}
