package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertArrayEquals;

import com.nd.contentService.ContentService;
import com.nd.contentService.ContentServiceUploadEntity;
import com.nd.contentService.interfaces.ContentServiceRequestListener;
import com.nd.smartcan.content.CsManager;
import com.nd.smartcan.content.dao.DentryDao;
import com.nd.smartcan.content.model.Dentry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/** An upload to the content service of the stub server: progress, a refused session renewed, the stored file. */
@RunWith(RobolectricTestRunner.class)
public class ContentUploadTest {

    @Test
    public void uploadRenewsRefusedSessionReportsProgressAndStoresFile() throws Exception {
        StubServer.start();
        final String session = ContentEndpoints.openSession("/im/c1");
        byte[] bytes = new byte[20000];
        new Random(1).nextBytes(bytes);
        File file = File.createTempFile("upload", ".bin");
        Files.write(file.toPath(), bytes);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));

        ContentServiceUploadEntity entity = new ContentServiceUploadEntity();
        entity.file = file;
        entity.fileMd5 = md5;
        entity.fileName = "a.bin";
        entity.session = UUID.randomUUID().toString();
        entity.path = "/im/c1";
        final List<long[]> progress = new ArrayList<>();
        final Object[] got = new Object[2];
        ContentService.instance.doUploadFile(RuntimeEnvironment.getApplication(), entity, 10 * 1024, -1, -1,
                new ContentServiceRequestListener() {
                    @Override
                    public void onUploadSuccess(String localPath, Dentry dentry, String key) {
                        got[0] = dentry;
                    }

                    @Override
                    public void onDownloadSuccess(String dentryId, String key, String fileName) {
                    }

                    @Override
                    public void onProgressed(String path, long now, long total) {
                        progress.add(new long[]{now, total});
                    }

                    @Override
                    public void onException(String code, String path, boolean isDownload, Exception e) {
                        got[1] = e;
                    }

                    @Override
                    public void onRefreshSession(ContentServiceUploadEntity e) {
                        e.session = session;
                    }
                }, true);

        assertNull(got[1]);
        Dentry dentry = (Dentry) got[0];
        assertEquals(md5, dentry.getINode().getMd5());
        assertEquals("/im/c1/a.bin", dentry.getPath());
        assertArrayEquals(new long[]{20000, 20000}, progress.get(progress.size() - 1));
        try (InputStream in = new URL(CsManager.getBaseUrl() + "/download?dentryId=" + dentry.getDentryId()).openStream()) {
            byte[] back = new byte[20001];
            int n = 0;
            for (int r; (r = in.read(back, n, back.length - n)) > 0; ) {
                n += r;
            }
            assertEquals(20000, n);
            assertArrayEquals(bytes, java.util.Arrays.copyOf(back, n));
        }
        Dentry folder = new Dentry.DentryBuilder().setPath("/im/c1").build();
        assertEquals(dentry.getDentryId(), new DentryDao().list(folder, null, 10, "updateAt desc",
                UUID.fromString(session)).getDentries().get(0).getDentryId());
    }
}
