/*
 * Drives LanguageManager.formatMessage with built messages whose headers name a template and a
 * resource, while AgentEndpoints serves the English texts. format hands a message's headers and
 * raw body to the manager; shown collects each pair as flag plus text until a true pair arrives. A
 * false pair carries the untranslated body and a true pair the final text.
 */
package nd.sdp.android.im.sdk.multiLanguage;

import static org.junit.Assert.assertEquals;

import android.support.v4.util.Pair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import nd.sdp.android.im.ImServersTestBase;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.util2.MessageBuilder;
import nd.sdp.android.im.sdk.im.message.messageHeader.MessageHeader_LanguageResource;
import nd.sdp.android.im.sdk.im.message.messageHeader.MessageHeader_LanguageTemplate;
import nd.sdp.android.im.sdk.im.message.messageHeader.MessageHeader_SupportLanguage;
import rx.Observable;
import standin.server.AgentEndpoints;

/** A message with language resources shows the original, then the translation from the agent server. */
@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest extends ImServersTestBase {

    /**
     * Kept so restoreLocale can undo setDefault, which changes the default for the whole JVM and
     * would leak into later tests.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    private Observable<Pair<Boolean, CharSequence>> format(String template, String resource) {
        // The resource header lists one id plus a user parameter: $user$ is filled from params and
        // #uid# from the resource, so "$user$ joined #uid#" with "the team" becomes "Tom joined
        // the team".
        SDPMessageImpl message = MessageBuilder.buildMessage("Content-Type: text/plain\r\n"
                + "Support-Language: zh-CN, en-US\r\nLanguage-Template: " + template + "\r\n"
                + "Language-Resource: {\"ids\":[\"" + resource + "\"],\"params\":{\"user\":\"Tom\"}}\r\n\r\n原文",
                "6002", 77, 1000, 5, "conv1", false, 1);
        return LanguageManager.getInstance().formatMessage(message.getHeader(MessageHeader_LanguageTemplate.class),
                message.getRawMessage(), message.getHeader(MessageHeader_SupportLanguage.class),
                message.getHeader(MessageHeader_LanguageResource.class));
    }

    private List<String> shown(Observable<Pair<Boolean, CharSequence>> formatted) throws Exception {
        // Synchronized because the subscriber may add from another thread while waitFor reads the
        // list.
        final List<String> shown = Collections.synchronizedList(new ArrayList<String>());
        formatted.subscribe(p -> shown.add(p.first + " " + p.second));
        // Waits for a final pair, so an interim original alone does not end the wait.
        waitFor(() -> shown.size() > 0 && shown.get(shown.size() - 1).startsWith("true"));
        return shown;
    }

    @Test
    public void originalThenTranslationThenFromTheCache() throws Exception {
        Locale.setDefault(Locale.US);
        AgentEndpoints.putTemplate("en", "t-" + uid, "$user$ joined #" + uid + "#");
        AgentEndpoints.putResource("en", "" + uid, "the team");
        assertEquals("[false 原文, true Tom joined the team]", shown(format("t-" + uid, "" + uid)).toString());
        // now cached: the translation at once
        assertEquals("[true Tom joined the team]", shown(format("t-" + uid, "" + uid)).toString());
    }

    @Test
    public void translationReachesASubscriberThatComesLate() throws Exception {
        Locale.setDefault(Locale.US);
        AgentEndpoints.putTemplate("en", "t-" + uid, "$user$ left #" + uid + "#");
        AgentEndpoints.putResource("en", "" + uid, "the team");
        Observable<Pair<Boolean, CharSequence>> formatted = format("t-" + uid, "" + uid);
        // Subscribing after the fetch has had time to finish still yields both pairs, so earlier
        // pairs must be replayed to a late subscriber.
        Thread.sleep(800);
        assertEquals("[false 原文, true Tom left the team]", shown(formatted).toString());
    }

    @Test
    public void aTemplateSavedAgainIsReadNew() {
        LanguageManager manager = LanguageManager.getInstance();
        manager.saveTemplates("en", Collections.singletonList(new LanguageTemplate("t-" + uid, "en", "old")));
        manager.saveTemplates("en", Collections.singletonList(new LanguageTemplate("t-" + uid, "en", "new")));
        // The second save replaces the first under the same language and id.
        assertEquals("new", manager.getTemplate2("en", "t-" + uid));
    }

    /** A template the server lacks: the original text stays, as the final text too. */
    @Test
    public void templateTheServerLacksGivesTheOriginal() throws Exception {
        Locale.setDefault(Locale.US);
        AgentEndpoints.putResource("en", "" + uid, "the team");
        // Only the resource is served; the final pair repeats the original body.
        assertEquals("[false 原文, true 原文]", shown(format("none-" + uid, "" + uid)).toString());
    }
}
