package nd.sdp.android.im.sdk.im.enumConst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.sdp.im.transportlayer.enumConst.IMConnectionLayerStatus;

import java.util.List;

import nd.sdp.android.im.sdk.multiLanguage.LanguageResourceInfo;
import nd.sdp.android.im.sdk.multiLanguage.LanguageResourceResult;
import nd.sdp.android.im.sdk.multiLanguage.LanguageTemplate;
import nd.sdp.android.im.sdk.multiLanguage.LanguageTemplateResult;

import org.junit.Test;

/** The SDK's lookups of values that come from the server, the transport and message headers. */
public class SdkValueLookupTest {

    @Test
    public void systemCommandsGiveTheirNotifyAndWhetherTheMessageStays() {
        assertSame(SystemNotify.PSP_SUBSCRIBE_VALUE, SystemNotify.getType("OA_SUBSCRIBE"));
        assertSame(SystemNotify.PSP_CANCEL_VALUE, SystemNotify.getType("oa_cancel"));
        assertFalse(SystemNotify.getType("OA_CHANGE_MENU").getValue());
        assertTrue(SystemNotify.getType("NTF_FRIEND_REQUESTED").getValue());
        assertSame(SystemNotify.POL_ND_CHANGE, SystemNotify.getType("POL_ND_CHANGE"));
        assertNull(SystemNotify.getType("NO_SUCH_CMD"));
        assertNull(SystemNotify.getType(null));
    }

    @Test
    public void contentTypeHeaderGivesItsTypeButNotTheBurnVariants() {
        assertSame(ContentType.TEXT, ContentType.getTypeByString("Text/Plain"));
        for (ContentType type : ContentType.values()) {
            assertSame(type, ContentType.getTypeByString(type.getStringValue()));
        }
        assertNull(ContentType.getTypeByString("img-burnAfterRead/xml"));
        assertNull(ContentType.getTypeByString(null));
    }

    @Test
    public void transportStateAndConversationTypeTranslate() {
        assertSame(IMConnectionStatus.CONNECT, IMConnectionStatus.translateStatus(IMConnectionLayerStatus.Connected));
        assertSame(IMConnectionStatus.CONNECTING, IMConnectionStatus.translateStatus(IMConnectionLayerStatus.Connecting));
        assertSame(IMConnectionStatus.DISCONNECT, IMConnectionStatus.translateStatus(IMConnectionLayerStatus.Disconnected));
        assertSame(IMConnectionStatus.DISCONNECT, IMConnectionStatus.translateStatus(null));
        assertSame(EntityGroupType.GROUP, EntityGroupType.getType(EntityGroupType.GROUP.getTypeString()));
        assertSame(EntityGroupType.P2P, EntityGroupType.getType(1));
        assertNull(EntityGroupType.getType(0));
    }

    @Test
    public void serverTranslationsBecomeKeyedRows() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        List<LanguageTemplate> templates = mapper.readValue("{\"items\":[{\"t1\":\"Hi #1#\"}],\"x\":1}",
                LanguageTemplateResult.class).getTemplates("en");
        assertEquals(1, templates.size());
        assertEquals("t1", templates.get(0).getTemplateId());
        assertEquals("Hi #1#", templates.get(0).getTemplate());

        LanguageResourceResult resources = mapper.readValue("{\"items\":[{\"r1\":\"One\"},{\"r1\":\"Uno\"}]}",
                LanguageResourceResult.class);
        resources.parseItems("en");
        LanguageResourceInfo info = resources.getResourceInfos().get(0);
        assertEquals(1, resources.getResourceInfos().size());
        assertEquals("Uno", info.getSrc());
        assertFalse(info.getId().isEmpty());
        assertEquals(info, new LanguageResourceInfo("en", "r1", "other text"));
        assertFalse(info.equals(new LanguageResourceInfo("fr", "r1", "Uno")));
    }
}
