/*
 * Runs uploads against the servers that ImServersTestBase provides, signed in as its uid. The
 * listener test gives UploadManager two IUploadSupport entities, one with a session opened on the
 * content endpoint and one with a random session, and waits for the success and failure callbacks.
 * SessionProvider is checked for person, group, CNF and PSP conversations. The message test makes
 * file, picture, audio and video messages, each with its own file. It then drains started services
 * until four sends carrying the expected code are seen. Each message's upload url must appear in
 * what was sent.
 */
package nd.sdp.android.im.sdk.fileTransmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nd.contentService.ContentServiceUploadEntity;
import com.nd.sdp.core.aidl.BaseSdpMessage;
import com.nd.smartcan.content.model.Dentry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import nd.sdp.android.im.ImServersTestBase;
import nd.sdp.android.im.contact.psp.core.OfficialAccountOperatorFactory;
import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.utils.HashUtils;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;
import standin.Settings;
import standin.server.ContentEndpoints;
import standin.server.ImServerState;
import standin.server.PspEndpoints;

/** Uploads: the upload manager and its listeners, the file sessions of each conversation kind, file messages. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest extends ImServersTestBase {

    /**
     * The byte pattern depends on index and name length, so equal-sized files with names of
     * different length differ and hash differently.
     */
    private File file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 7 + name.length());
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private ConversationImpl p2p(String peer) {
        // The id comes from ImServerState's p2p conversation for this uid and peer, so the server
        // side knows the conversation.
        String cid = ImServerState.p2p(String.valueOf(uid), peer).id;
        return IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation(cid, peer, EntityGroupType.P2P);
    }

    @Test
    public void uploadReportsProgressSuccessAndFailureToListeners() throws Exception {
        final List<String> told = new ArrayList<>();
        // The manager is looked up by a key built from the uid.
        UploadManager manager = UploadManagerFactory.INSTANCE.getUploadManager("up-" + uid);
        manager.addUploadListener(new UploadListener() {
            // Each callback records its event as text with the file's name, which waitFor and the
            // asserts match against.
            public void onProgress(String path, long now, long total) { told.add("progress " + new File(path).getName()); }
            public void onFail(String path, Exception error) { told.add("fail " + new File(path).getName()); }
            public void onSuccess(Dentry dentry, String path) { told.add("done " + new File(path).getName() + " " + dentry.getINode().getSize()); }
        });
        final File good = file("good.bin", 30000);
        final File bad = file("bad.bin", 100);
        // good gets a session opened on the content endpoint at /up.
        manager.startUpload(support(good, ContentEndpoints.openSession("/up")));
        // an unknown session, and no new one on refresh: the upload fails
        manager.startUpload(support(bad, UUID.randomUUID().toString()));
        // Both uploads run in the background; waitFor polls until the success, with the server's
        // size 30000, and the failure are both recorded.
        waitFor(() -> told.contains("done good.bin 30000") && told.contains("fail bad.bin"));
        assertTrue(told.contains("progress good.bin"));
        // After success the manager finds the upload by the file's MD5, and it carries a dentry
        // id.
        assertNotNull(manager.findUploadInfoByMd5(HashUtils.getMd5(good)).getDentryId());
        // A failed upload is no longer reported as uploading.
        assertEquals(false, manager.isUploading(bad.getAbsolutePath()));
    }

    /**
     * Builds the entity for the given file and session at path /up; hashing errors are rethrown
     * unchecked because getUploadEntity declares no checked exception.
     */
    private static IUploadSupport support(final File file, final String session) {
        return new IUploadSupport() {
            public ContentServiceUploadEntity getUploadEntity() {
                ContentServiceUploadEntity entity = new ContentServiceUploadEntity();
                entity.file = file;
                try {
                    entity.fileMd5 = HashUtils.getMd5(file);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                entity.session = session;
                entity.path = "/up";
                return entity;
            }

            public void resetSession(ContentServiceUploadEntity entity) {
            }
        };
    }

    @Test
    public void fileSessionsOfEachConversationKind() throws Exception {
        // a person: the first upload fetches the session, later ones reuse it, a refresh renews it
        String person = p2p("70001").getBean().getConversationId();
        SessionInfo first = SessionProvider.instance.getSessionByConversationId(person, false, ContentType.FILE);
        assertNotNull(first.getSessionId());
        assertEquals(first, SessionProvider.instance.getSessionByConversationId(person, false, ContentType.FILE));
        assertNotEquals(first.getSessionId(),
                SessionProvider.instance.getSessionByConversationId(person, true, ContentType.FILE).getSessionId());

        // Groups are created through the group service at the url from Settings; the group's
        // conversation is registered before its session is asked for.
        MyGroups.setBaseUrl(Settings.get("im.group_url"));
        Group group = MyGroups.getInstance().createGroup("Team", "", GroupJoinRequestPolicy.AUTOMATIC_GRANT,
                Collections.<String>emptyList());
        IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation(group.getConvid(), "" + group.getGid(), EntityGroupType.GROUP);
        assertNotNull(SessionProvider.instance.getSessionByConversationId(group.getConvid(), false, ContentType.FILE).getSessionId());

        // CNF sessions are fetched by a bare id, with no conversation registered first.
        assertNotNull(SessionProvider.instance.getSessionForCNF("cnf-1", false).getSessionId());
        // Registers official account 7 on the PSP endpoint; its session key then comes back as
        // /psp/7.
        PspEndpoints.putAccount(7, "Helpdesk", "9007", "c-oa7", "PSP");
        OfficialAccountOperatorFactory.setBaseUrl(Settings.get("psp.url"));
        assertEquals("/psp/7", SessionProvider.instance.getSessionForPsp("7", false).getSessionKey());
    }

    @Test
    public void fileMessagesAreSentAfterTheirUpload() throws Exception {
        ConversationImpl conversation = p2p("70002");
        // Each message gets its own file, and the video also its cover, so each needs its own
        // upload.
        ISDPMessage fileMessage = SDPMessageFactory.createFileMessage(file("report.txt", 2048).getAbsolutePath());
        ISDPMessage picture = SDPMessageFactory.createPictureMessage(file("photo.jpg", 4096).getAbsolutePath(), false);
        File voice = file("voice.amr", 1024);
        ISDPMessage audio = SDPMessageFactory.createAudioMessageByMd5(HashUtils.getMd5(voice), "voice.amr", 2, 1024,
                voice.getAbsolutePath());
        File clip = file("clip.mp4", 8192);
        File cover = file("cover.jpg", 512);
        ISDPMessage video = SDPMessageFactory.createVideoMessage(HashUtils.getMd5(clip), clip.getAbsolutePath(), "video/mp4",
                320, 240, 8192, 3, HashUtils.getMd5(cover), cover.getAbsolutePath(), "image/jpeg", 32, 24, 512);
        for (ISDPMessage message : new ISDPMessage[]{fileMessage, picture, audio, video}) {
            assertTrue(conversation.deleteMessage(message));
        }
        final List<String> sent = new ArrayList<>();
        // Intents are drained on every poll and kept across polls in sent, so the wait ends once
        // four sends of that code have been seen.
        waitFor(() -> {
            Intent in;
            while ((in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (in.getIntExtra("CODE", 0) == 10023) {
                    sent.add(((BaseSdpMessage) in.getParcelableExtra("MSG")).getSendContent());
                }
            }
            return sent.size() == 4;
        });
        String dentries = sent.toString();
        for (ISDPMessage message : new ISDPMessage[]{fileMessage, picture, audio, video}) {
            // Every message's upload url must appear among the sent bodies; the joined list is the
            // failure message.
            assertTrue(dentries, dentries.contains(((SDPMessageImpl) message).getUploadFile().getUrl()));
        }
    }
}
