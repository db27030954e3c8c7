/*
 * Drives a P2P ChatActivity with peer 20002 through Robolectric. Each test gets a fresh
 * conversation id from setUp, declared both locally and to CoreService. open() builds the activity
 * and subscribes to the conversation's message stream, collecting into mSent; last() and awaitSent
 * then watch what the input bar, the "+" panel's pickers, the voice button and the history screens
 * produce. Picker results are fed back with receiveResult on the intents the chat itself started,
 * so each send goes through the chat's own result handling. The main looper is idled by hand
 * wherever scrolling, timing or animation matters.
 */
package com.nd.module_im.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.android.sdp.common.photopicker.PreviewActivity;
import com.nd.android.sdp.netdisk.NetdiskComponentTest;
import com.nd.android.sdp.netdisk.sdk.NetDiskDentry;
import com.nd.android.sdp.netdisk.sdk.NetDiskSdk;
import com.nd.android.sdp.netdisk.ui.activity.ChooseNetDiskFileActivity;
import com.nd.android.sdp.common.photopicker.entity.PhotoPickerResult;
import com.nd.android.sdp.im.common.emotion.library.view.EmotionView;
import com.nd.android.social.mediaRecorder.bean.VideoInfo;
import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.IMProcess;
import com.nd.module_im.R;
import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.im.fragment.ChatFragment_P2P;
import com.nd.module_im.ScreenTests;
import com.nd.sdp.core.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.util.ImFileManager;
import nd.sdp.android.im.core.im.util.MessageRouter;
import nd.sdp.android.im.core.im.util2.MessageBuilder;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.IAudioMessage;
import nd.sdp.android.im.sdk.im.message.IFileMessage;
import nd.sdp.android.im.sdk.im.message.IPictureMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.ITextMessage;
import nd.sdp.android.im.sdk.im.message.IVideoMessage;
import standin.Settings;
import standin.server.ImServerState;

/** The P2P chat's earlier pages and the peer's state; what the input bar and the pickers send. */
@RunWith(RobolectricTestRunner.class)
public class ChatComposeTest {
    private static final String PEER = "20002";
    /**
     * Static, so the count survives the new test instance JUnit creates per test: the first test
     * gets "d8001", the next "d8002", and each starts with an empty conversation.
     */
    private static long conv = 8000;
    private String mConvId;
    private ChatActivity mActivity;
    /**
     * Filled in emission order by the subscription made in open(), so its last entry is the newest
     * message the conversation reported.
     */
    private final List<ISDPMessage> mSent = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ScreenTests.start();
        CoreService.reset();
        mConvId = "d" + (++conv);
        IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation(mConvId, PEER,
                nd.sdp.android.im.sdk.im.enumConst.EntityGroupType.P2P);
        CoreService.declareConversation(mConvId, 1, Settings.get("user.uid"), PEER); // uploads get their session
        // The recording, camera and file tests all run with external storage mounted and these
        // three permissions already granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void open() {
        Intent intent = ActivityUtil.getChatIntent(RuntimeEnvironment.getApplication(), PEER, mConvId, "Peer",
                ChatFragment_P2P.class);
        mActivity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The subscription is made only after the activity is set up, so tests that never call
        // open() leave mSent empty.
        _IMManager.instance.getConversation(mConvId).observeMessages().subscribe(mSent::add);
    }

    private ISDPMessage last() {
        // Returns null while nothing has been emitted, which makes the instanceof checks in the
        // waits fail quietly instead of throwing.
        return mSent.isEmpty() ? null : mSent.get(mSent.size() - 1);
    }

    /** Waits until the latest message is one of that type, uploaded and sent. */
    private void awaitSent(Class<?> type) throws Exception {
        // Passes only when the newest message has both the right type and SEND_SUCCESS, so an
        // earlier sent message of another type does not satisfy it.
        IMProcess.waitFor(() -> type.isInstance(last()) && last().getStatus() == MessageStatus.SEND_SUCCESS);
    }

    /** Taps the "+" panel's item of that label; returns the picker it starts. */
    private Intent tapFunction(int label) {
        ViewGroup panel = (ViewGroup) mActivity.findViewById(R.id.gvBottomFunction);
        // Clicks every child whose text equals the label string. Nothing breaks out of the loop,
        // so a repeated label would be clicked more than once. Every child is cast to TextView.
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (mActivity.getString(label).equals(((TextView) panel.getChildAt(i)).getText().toString())) {
                panel.getChildAt(i).performClick();
            }
        }
        // Returns null if the click started no activity, and the caller then fails when it reads
        // the intent.
        return shadowOf(mActivity).getNextStartedActivity();
    }

    /**
     * Writes a real 8x8 PNG into the file and returns that same file, so a call can sit inside a
     * path expression, as at the video thumbnail.
     */
    private static File picture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Scrolled to the top, the chat adds the page of stored messages before the first one shown. */
    @Test
    public void scrollingToTopLoadsEarlierPage() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 25; i++) {
            // The shifted value puts seconds in the upper 32 bits, so message i is i seconds newer
            // than m0, and the 25 messages span 100 to 76 seconds ago.
            MessageDbUtils.saveMessage(MessageBuilder.buildMessage("m" + i, PEER, i + 1, (now - 100 + i) << 32, 0,
                    mConvId, true, 1));
        }
        open();
        RecyclerView list = (RecyclerView) mActivity.findViewById(R.id.list);
        // The final check asks for exactly first + 5. With 25 stored messages, that can only pass
        // if the first page held 20, so the earlier page is the remaining 5.
        IMProcess.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() >= 20);
        int first = list.getAdapter().getItemCount();
        // from the newest message up to the top
        list.scrollToPosition(first - 1);
        // Lets the jump to the newest item lay out before the smooth scroll starts, so the scroll
        // actually travels up to position 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.smoothScrollToPosition(0);
        IMProcess.waitFor(() -> {
            // The main looper advances only when idled here, so every poll runs 100 ms of scroll
            // frames and gives the top-of-list load a chance to fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getItemCount() == first + 5;
        });
    }

    /** Pulled down at its top, the server history shows the page before the oldest one shown. */
    @Test
    public void serverHistoryPulledDownLoadsOlderPage() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Twelve messages go to the server side of the conversation, "h0" the oldest and "h11"
            // the newest.
            CoreService.deliver(PEER, mConvId, 1, "Content-Type: text/plain\r\n\r\nh" + i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatHistoryMsgActivity.class)
                .putExtra("CONVERSATION_ID", mConvId);
        View history = Robolectric.buildActivity(ChatHistoryMsgActivity.class, intent).setup().get()
                .findViewById(R.id.container);
        RecyclerView list = (RecyclerView) history.findViewById(R.id.lv_message_history);
        // First confirms that the initial page is partial: the newest message is shown and the
        // oldest is not. The pull below therefore has something to load.
        IMProcess.waitFor(() -> ScreenTests.texts(list).contains("h11") && !ScreenTests.texts(list).contains("h0"));
        // Up to five pulls, stopping as soon as "h0" shows. Each pull presses at y=50 and drags to
        // y=400, a 350-pixel pull down from the list's top. IMProcess.pump then lets the load run.
        for (int drag = 0; drag < 5 && !ScreenTests.texts(list).contains("h0"); drag++) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 400, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 400, 0));
            IMProcess.pump();
        }
        // If five pulls never brought "h0" in, the test fails here by timeout.
        IMProcess.waitFor(() -> ScreenTests.texts(list).contains("h0"));
    }

    /**
     * The title shows the peer online (as the server has it); typing in the input sends the peer the typing signal,
     * which shows the typing tip in a chat that receives it (this SDK plays the peer's).
     */
    @Test
    public void peerOnlineStateAndTypingTipShow() throws Exception {
        // Set before open(), so the title's first state lookup already finds the peer online.
        ImServerState.setOnline(PEER, true);
        open();
        View toolbar = mActivity.findViewById(R.id.toolbar);
        IMProcess.waitFor(() -> ScreenTests.texts(toolbar).contains(mActivity.getString(R.string.im_chat_online)));
        ((EditText) mActivity.findViewById(R.id.et_sendmessage)).setText("on my");
        // Typing into the input alone, with no send, must put the typing signal into the peer's
        // inbox on the server.
        IMProcess.waitFor(() -> !ImServerState.inbox(PEER).isEmpty());
        // The signal's content is replayed to this same chat as if PEER had sent it, so the one
        // chat both emits and displays it.
        String typing = ImServerState.inbox(PEER).get(0).message.content;
        MessageRouter.onMessageReceived(MessageBuilder.buildMessage(typing, PEER, 1,
                (System.currentTimeMillis() / 1000) << 32, 0, mConvId, false, 1));
        IMProcess.waitFor(() -> ScreenTests.texts(toolbar).contains(mActivity.getString(R.string.im_chat_sender_writing)));
    }

    /** A smiley key puts its code into the text that is sent; a picked quick reply is sent as a text. */
    @Test
    public void smileyAndQuickReplyAreSent() throws Exception {
        open();
        EditText input = (EditText) mActivity.findViewById(R.id.et_sendmessage);
        input.setText("hi ");
        // Places the caret after "hi ", so the smiley code lands at the end and the sent text is
        // "hi [smile]".
        input.setSelection(3);
        mActivity.findViewById(R.id.iv_emoticons_normal).performClick();
        EmotionView emotions = (EmotionView) mActivity.findViewById(R.id.evEmotion);
        assertEquals(View.VISIBLE, emotions.getVisibility());
        emotions.insert("smile");
        mActivity.findViewById(R.id.btn_send).performClick();
        IMProcess.waitFor(() -> last() instanceof ITextMessage);
        assertEquals("hi [smile]", ((ITextMessage) last()).getText());

        mActivity.findViewById(R.id.btn_more).performClick();
        ListView replies = (ListView) mActivity.findViewById(R.id.lv_quickreply);
        IMProcess.waitFor(() -> replies.getVisibility() == View.VISIBLE);
        // The reply text is read from the adapter before the click, so the check follows whatever
        // quick replies the list holds instead of a fixed string.
        String reply = (String) replies.getAdapter().getItem(1);
        replies.performItemClick(null, 1, 1);
        // After the first half, last() is already the "hi [smile]" text, so the cast holds. The
        // wait passes once a newer text equal to the reply arrives.
        IMProcess.waitFor(() -> ((ITextMessage) last()).getText().equals(reply));
    }

    /** Held for two seconds, the press-to-talk button's recording is sent as an audio message. */
    @Test
    public void recordedVoiceIsSentAsAudio() throws Exception {
        open();
        // Switches the input bar to voice mode, which is what exposes the press-to-talk button.
        mActivity.findViewById(R.id.btn_set_mode_voice).performClick();
        View talk = mActivity.findViewById(R.id.btn_press_to_speak);
        long down = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // what the microphone records: two seconds
        File voice = new File(ImFileManager.getAudioDir(mActivity, String.valueOf(IMGlobalVariable.getCurrentUid())))
                .listFiles()[0];
        Files.write(voice.toPath(), new byte[1024]);
        // The 1 KB body and a 2000 ms duration make the file read as a two-second recording.
        ShadowMediaMetadataRetriever.addMetadata(voice.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // Moves the looper clock two seconds, so the ACTION_UP below carries an event time two
        // seconds after the press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        talk.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        awaitSent(IAudioMessage.class);
    }

    /** The camera's shot (through its preview), the recorded video and the picked file become their messages. */
    @Test
    public void cameraVideoAndFileResultsBecomeMessages() throws Exception {
        open();
        ComponentName cameraApp = new ComponentName("camera.app", "camera.app.Camera");
        // Registers an activity answering ACTION_IMAGE_CAPTURE in the default category, so the
        // "take picture" item resolves a camera and starts it.
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mActivity.getPackageManager()).addActivityIfNotPresent(cameraApp);
        shadowOf(mActivity.getPackageManager()).addIntentFilterForActivity(cameraApp, capture);
        Intent camera = tapFunction(R.string.im_chat_attach_take_pic);
        // The capture intent names its output in EXTRA_OUTPUT. Writing the PNG there stands for
        // the photo the camera would have taken.
        File shot = picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The result carries no data, so the shot is found through EXTRA_OUTPUT. The chat then
        // opens PreviewActivity, whose result returns the chosen path under SELECTED_PHOTOS_V2.
        shadowOf(mActivity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent preview = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        shadowOf(mActivity).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("SELECTED_PHOTOS_V2",
                new PhotoPickerResult(new ArrayList<>(Collections.singletonList(shot.getPath())), true)));
        awaitSent(IPictureMessage.class);

        Intent video = tapFunction(R.string.im_chat_attach_small_video);
        File mp4 = new File(mActivity.getCacheDir(), "clip.mp4");
        Files.write(mp4.toPath(), new byte[2048]);
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // The video result carries the mp4 path and a real PNG thumbnail at "clip.mp4.jpg", with a
        // 3000 ms duration. A confirmation dialog then appears, and its positive button is what
        // sends the video.
        shadowOf(mActivity).receiveResult(video, Activity.RESULT_OK, new Intent().putExtra("video_info",
                new VideoInfo(mp4.getPath(), picture(new File(mp4.getPath() + ".jpg")).getPath())));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        awaitSent(IVideoMessage.class);

        Intent files = tapFunction(R.string.im_chat_attach_file);
        File doc = new File(mActivity.getCacheDir(), "plan.txt");
        Files.write(doc.toPath(), "the plan".getBytes());
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a file that is no picture decodes as none
        // The file picker's result is a string list under "paths"; here it holds the single text
        // file.
        shadowOf(mActivity).receiveResult(files, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths",
                new ArrayList<>(Collections.singletonList(doc.getPath()))));
        awaitSent(IFileMessage.class);
        assertTrue(last().getRawMessage().contains("plan.txt"));
    }

    /** A file picked in the net disk through the "+" panel is sent by its md5, which the content server holds. */
    @Test
    public void netdiskFileIsSentByItsMd5() throws Exception {
        // The file is uploaded into the net disk folder before the chat opens, so the picker can
        // list it.
        NetDiskDentry folder = NetdiskComponentTest.folder();
        NetDiskSdk.instance.quickUpload(folder.id, NetdiskComponentTest.content("n.txt", "from the net disk"), "n.txt");
        open();
        Intent netdisk = tapFunction(R.string.im_chat_attach_net_disk);
        // The picker is built from the intent the chat started, so its result intent is the one
        // the chat expects back.
        ChooseNetDiskFileActivity picker = Robolectric.buildActivity(ChooseNetDiskFileActivity.class, netdisk)
                .setup().get();
        // Labels are clicked in order: the folder (with its trailing slash) opens, then the file
        // inside it is chosen.
        NetdiskComponentTest.click(picker, folder.name + "/");
        NetdiskComponentTest.click(picker, "n.txt");
        // Hands the picker's own result intent to the chat, as if the picker had finished.
        shadowOf(mActivity).receiveResult(netdisk, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        awaitSent(IFileMessage.class);
        assertTrue(last().getRawMessage().contains("n.txt"));
    }
}
