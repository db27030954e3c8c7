package com.nd.player.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.nd.android.commons.bus.EventBus;
import com.nd.android.commons.bus.EventReceiver;
import com.nd.player.R;
import com.nd.player.animationlistener.OnPlayingCompleteListener;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Settings;
import standin.server.InteractionHandler;

/** The player downloads an interaction from the content service, shows the progress and plays its frames. */
@RunWith(RobolectricTestRunner.class)
public class InteractionPlayerLayoutTest {

    private HttpServer mServer;
    private String mStubPort;
    private final InteractionHandler mHandler = new InteractionHandler();
    private InteractionPlayerLayout mLayout;
    private int mCompleted;
    private String mEnd;

    private final OnPlayingCompleteListener mListener = new OnPlayingCompleteListener() {
        @Override
        public void onPlayingComplete() {
            mCompleted++;
        }
    };

    private final EventReceiver<Object> mEnds = new EventReceiver<Object>() {
        @Override
        public void onEvent(String event, Object data) {
            mEnd = event;
        }
    };

    @Before
    public void startServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/interactions", mHandler);
        mServer.start();
        mStubPort = Settings.get("server.port");
        Settings.set("server.port", String.valueOf(mServer.getAddress().getPort()));
        EventBus.registerReceiver(mEnds, "download.ACTION_COMPELETED", "download.ACTION_CANCEL");
        mLayout = new InteractionPlayerLayout(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        if (mLayout != null) {
            mLayout.onDetachedFromWindow();
        }
        EventBus.unregisterReceiver(mEnds);
        mServer.stop(0);
        Settings.set("server.port", mStubPort);
    }

    private void awaitDownload() throws InterruptedException {
        for (int i = 0; i < 500 && mEnd == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static byte[] framesPackage(int frames, int duration) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < frames; i++) {
                zip.putNextEntry(new ZipEntry("frames/f" + i + ".png"));
                zip.write(new byte[20000]);
                names.append(i == 0 ? "" : ",").append("\"f").append(i).append(".png\"");
            }
            zip.putNextEntry(new ZipEntry("resource.json"));
            zip.write(("{\"type\":\"pics\",\"duration\":" + duration + ",\"frames\":[" + names + "]}").getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    @Test
    public void downloadsShowsProgressAndPlaysFramesToTheEnd() throws Exception {
        mHandler.put("welcome", framesPackage(3, 200));
        mLayout.start("welcome", mListener);
        awaitDownload();

        assertEquals("download.ACTION_COMPELETED", mEnd);
        NdLoading loading = (NdLoading) mLayout.findViewById(R.id.nl_loading);
        assertEquals("100%", loading.getText().toString());
        assertEquals(View.GONE, loading.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("still playing", 0, mCompleted);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, mCompleted);
    }

    @Test
    public void aFailedDownloadEndsPlaybackWithAToast() throws Exception {
        mLayout.start("missing", mListener);
        awaitDownload();

        assertEquals("download.ACTION_CANCEL", mEnd);
        assertEquals(1, mCompleted);
        assertTrue(ShadowToast.showedToast(
                RuntimeEnvironment.getApplication().getString(R.string.contentservicesdk_is_download_fail)));
    }
}
