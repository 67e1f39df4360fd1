/*
 * Exercises lounge posting from the write screen through MootStepwiseTaskService, under
 * Robolectric and against a StubServer whose token "tok-alice" belongs to alice, lounge user 7.
 * setUp initialises GlinkSdk on that server and saves the same token and user number. It records
 * host callbacks in posted and registers the test on the EventBus, so onUploader collects every
 * MootUploaderEvent. A test fills the write screen with write(), clicks post, hands the started
 * intent to the service with deliverStartedService, and then waits on events for SUCCESS, ERROR or
 * CANCEL. Results are read back from the server's "posts" list and from its "files" object,
 * counted by id prefix.
 */
package com.naver.plug.moot.sos;

import static com.naver.plug.TestViews.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkMediaHelper;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentStack;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultEvents;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.lounge.Lounge;
import com.naver.plug.moot.sos.entity.PostingStepData;
import com.naver.plug.moot.sos.entity.Step;
import com.naver.plug.moot.sos.upload.PostingWorker;
import com.naver.plug.stub.StubServer;
import com.naver.plug.ui.base.FragmentView;
import com.naver.plug.ui.dialog.AlertDialogFragmentView;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/** J17: a lounge post with photos and a video, written from the write screen through MootStepwiseTaskService. */
@RunWith(RobolectricTestRunner.class)
public class MootPostingTest {
    private StubServer server;
    private Activity activity;
    private ServiceController<MootStepwiseTaskService> service;
    /**
     * Filled by onUploader in arrival order and scanned by has(); the first test also counts its
     * PROGRESS entries.
     */
    private final List<MootUploaderEvent> events = new ArrayList<>();
    /**
     * One entry per onArticlePosted call, holding board number, photo count and video count in
     * that order; it stays empty when the host is not told, as after an edit.
     */
    private final List<int[]> posted = new ArrayList<>();
    /**
     * Hooks that onUploader runs when a GOING event for the video or photo step arrives; while
     * null nothing runs, and only the cancel tests set them.
     */
    private Runnable onVideoStep;
    private Runnable onPhotoStep;

    @Before
    public void setUp() throws Exception {
        // The tokens and loungeUsers entries are seeded with the same token and user number that
        // are saved in LoginPreferences below.
        server = new StubServer().start();
        server.object("tokens").addProperty("tok-alice", "alice");
        server.object("loungeUsers").addProperty("alice", 7);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkSdk.Config config = new GlinkSdk.Config();
        config.loungeId = 2;
        config.mootEnabled = true;
        config.serverUrl = server.getUrl();
        GlinkSdk.init(activity, config);
        LoginPreferences.saveToken(activity, "tok-alice");
        LoginPreferences.saveUserNo(activity, 7);
        // Only onArticlePosted is recorded; the other two callbacks do nothing here.
        GlinkMediaHelper.setListener(new GlinkMediaHelper.Listener() {
            @Override
            public void onArticlePosted(int boardNo, int photoCount, int videoCount) {
                posted.add(new int[]{boardNo, photoCount, videoCount});
            }

            @Override
            public void onRecordFinished(String fileUri) {
            }

            @Override
            public void onJoined() {
            }
        });
        // From here on onUploader receives bus events; tearDown unregisters first, so this
        // instance stops receiving them before the SDK is finished.
        EventBus.register(this);
    }

    @After
    public void tearDown() {
        EventBus.unregister(this);
        GlinkMediaHelper.setListener(null);
        // The main looper is idled after GlinkSdk.finish so that work queued on it runs while the
        // server is still up; only then is the server stopped.
        GlinkSdk.finish(activity);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    @Subscribe
    public void onUploader(MootUploaderEvent event) {
        events.add(event);
        if (event.type == MootUploaderEvent.BROAD_TYPE.GOING && event.data.step == Step.VIDEO_UPLOAD
                && onVideoStep != null) {
            onVideoStep.run();
        }
        if (event.type == MootUploaderEvent.BROAD_TYPE.GOING && event.data.step == Step.PHOTO_UPLOAD
                && onPhotoStep != null) {
            onPhotoStep.run();
        }
    }

    /**
     * Linear scan of events for any entry of the given type; false while the list is empty.
     */
    private boolean has(MootUploaderEvent.BROAD_TYPE type) {
        for (MootUploaderEvent e : events) {
            if (e.type == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes a blank RGB PNG of the given size into the cache directory; the sizes matter because
     * the first test sums the uploaded widths, 40 + 20 = 60.
     */
    private File photo(String name, int width, int height) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Fills 300 KiB (307,200 bytes) from a Random seeded with 1, so the content is the same on
     * every run; calling it again with the same name rewrites the same file, which the retry test
     * relies on.
     */
    private File video(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        byte[] bytes = new byte[300 * 1024];
        new Random(1).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * Posts an ActivityResultEvent carrying the file's Uri as if a picker returned RESULT_OK, then
     * idles the main looper so the write screen takes the file before the next pick.
     */
    private void pick(int requestCode, File file) {
        EventBus.post(new ActivityResultEvents.ActivityResultEvent(requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the write screen of board 5 in the window, with a subject, the text and the files picked. */
    private View write(File... files) {
        // Opens board 5 with an empty subject and "Who joins?" as text, then idles so the write
        // view exists before its subject is set; ".png" names are picked with request code 7001
        // and all others with 7002.
        Glink.startWrite(activity, new WritingArticle(5, "", "Who joins?"));
        shadowOf(Looper.getMainLooper()).idle();
        View write = TabManager.getWriteFragmentView();
        ((EditText) write.findViewById(R.id.write_subject)).setText("Raid tonight");
        for (File f : files) {
            pick(f.getName().endsWith(".png") ? 7001 : 7002, f);
        }
        return write;
    }

    /** Hands the intent the app last started to the service, as the system does. */
    private void deliverStartedService() {
        // getNextStartedService removes the intent it returns, so each call handles exactly one
        // start; the asserts fail if posting started no service or started a different one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(intent);
        assertEquals(MootStepwiseTaskService.class.getName(), intent.getComponent().getClassName());
        // The service is built once per test and reused, so a second start, such as the one the
        // cancel hooks deliver, reaches the same running instance; startCommand(0, 1) passes flags
        // 0 and start id 1.
        if (service == null) {
            service = Robolectric.buildService(MootStepwiseTaskService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
    }

    /**
     * Counts ids in the server's "files" object that start with prefix; photos are counted with
     * "p" and videos with "v", the same prefix as the seeded "v900".
     */
    private int count(String prefix) {
        int n = 0;
        for (String id : server.object("files").keySet()) {
            n += id.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    /**
     * The full success path with two photos, of widths 40 and 20, and one video.
     */
    @Test
    public void postWithPhotosAndVideoReachesServerListAndWindow() throws Exception {
        View write = write(photo("a.png", 40, 30), photo("b.png", 20, 10), video("clip.mp4"));
        write.findViewById(R.id.write_post).performClick();
        deliverStartedService();
        await(() -> has(MootUploaderEvent.BROAD_TYPE.SUCCESS));

        // progress on the bus: every photo, and the video's bytes, before the success
        int photoProgress = 0;
        int videoProgress = 0;
        // PROGRESS events whose total is 2 are taken as photo progress because two photos are
        // picked; every other PROGRESS event counts as video progress.
        for (MootUploaderEvent e : events) {
            if (e.type == MootUploaderEvent.BROAD_TYPE.PROGRESS) {
                if (e.progressInfo.total == 2) {
                    photoProgress++;
                } else {
                    videoProgress++;
                }
            }
        }
        assertTrue(photoProgress >= 1);
        assertTrue(videoProgress >= 1);
        assertTrue(has(MootUploaderEvent.BROAD_TYPE.EACH_DOWNLOAD_COMEPLETE));
        assertFalse(has(MootUploaderEvent.BROAD_TYPE.ERROR));

        // the stand-in holds the post with the uploaded media
        assertEquals(1, server.list("posts").size());
        JsonObject post = server.list("posts").get(0).getAsJsonObject();
        assertEquals("Raid tonight", post.get("title").getAsString());
        assertEquals(5, post.get("boardNo").getAsInt());
        assertEquals(2, count("p"));
        assertEquals(1, count("v"));
        // Sums the width of every content that has metadata; the expected 60 is 40 + 20, the
        // widths of the two photos.
        int widths = 0;
        for (JsonElement c : post.getAsJsonArray("contents")) {
            JsonObject content = c.getAsJsonObject().getAsJsonObject("content");
            if (content.has("metadata")) {
                widths += content.getAsJsonObject("metadata").get("width").getAsInt();
            }
        }
        assertEquals(60, widths);

        // the window got the success: toast, write screen closed, host told (a new post reports its media)
        assertEquals(activity.getString(R.string.article_save_complete_message), ShadowToast.getTextOfLatestToast());
        assertNull(TabManager.getWriteFragmentView());
        // onArticlePosted was called once, with board 5, two photos and one video.
        assertEquals(1, posted.size());
        assertEquals(5, posted.get(0)[0]);
        assertEquals(2, posted.get(0)[1]);
        assertEquals(1, posted.get(0)[2]);

        // the board's list shows it
        List<MootResponses.MootBoardPostsResponse> list = new ArrayList<>();
        // Reads lounge 2, board 5 through MootApi; the error callback does nothing, so a failed
        // request shows only as the await condition never becoming true.
        MootApi.getBoardPosts(2, 5, null, list::add, error -> { });
        await(() -> !list.isEmpty());
        assertEquals("Raid tonight", list.get(0).data.get(0).getTitle());
    }

    /**
     * The video file is deleted after it is picked, so the photo step succeeds and the video step
     * fails; posting again after the file is recreated must resume rather than start over.
     */
    @Test
    public void failedUploadShowsErrorThenPostAgainRetriesFromTheFailedStep() throws Exception {
        File clip = video("clip.mp4");
        View write = write(photo("a.png", 40, 30), clip);
        // The write screen keeps the picked path while the file itself is gone.
        assertTrue(clip.delete());
        write.findViewById(R.id.write_post).performClick();
        deliverStartedService();
        await(() -> has(MootUploaderEvent.BROAD_TYPE.ERROR));

        // the window's dialog shows the error; nothing was posted
        List<FragmentView> views = FragmentStack.getInstance().getFragments();
        FragmentView top = views.get(views.size() - 1);
        assertTrue(top instanceof AlertDialogFragmentView);
        assertTrue(showsText(top, activity.getString(R.string.moot_posting_failed)));
        ((AlertDialogFragmentView) top).dismiss();
        assertEquals(0, server.list("posts").size());
        // The photo was stored before the failure; the count checked after the retry depends on
        // this.
        assertEquals(1, count("p"));

        // Rewrites clip.mp4 at the same path with the same seeded bytes, so the retry finds the
        // file again.
        video("clip.mp4");
        write.findViewById(R.id.write_post).performClick();
        deliverStartedService();
        await(() -> has(MootUploaderEvent.BROAD_TYPE.SUCCESS));
        assertEquals(1, server.list("posts").size());
        // the photo was not sent twice: the retry went on from the video step
        assertEquals(1, count("p"));
        assertEquals(1, count("v"));
    }

    /**
     * When the video step reports GOING, the hook pops the write tab and then delivers a new
     * service start; deliverStartedService asserts that one was started, so popping the tab must
     * start the service.
     */
    @Test
    public void leavingTheWriteScreenCancelsThePosting() throws Exception {
        View write = write(photo("a.png", 40, 30), video("clip.mp4"));
        onVideoStep = () -> {
            TabManager.popTab();
            deliverStartedService();
        };
        write.findViewById(R.id.write_post).performClick();
        deliverStartedService();
        await(() -> has(MootUploaderEvent.BROAD_TYPE.CANCEL));
        // The sleep and the idle let late upload work and main-looper posts finish before the
        // assertions that nothing reached the server.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(has(MootUploaderEvent.BROAD_TYPE.SUCCESS));
        assertFalse(has(MootUploaderEvent.BROAD_TYPE.ERROR));
        assertEquals(0, server.list("posts").size());
        // No video file was stored, so the cancel took effect before the video bytes were kept.
        assertEquals(0, count("v"));
    }

    /**
     * Same as the previous test but with a single photo and the hook on the photo step, so the
     * cancel comes before any file is stored.
     */
    @Test
    public void cancelWhileThePhotoKeyIsFetchedSendsNothing() throws Exception {
        View write = write(photo("a.png", 40, 30));
        onPhotoStep = () -> {
            TabManager.popTab();
            deliverStartedService();
        };
        write.findViewById(R.id.write_post).performClick();
        deliverStartedService();
        await(() -> has(MootUploaderEvent.BROAD_TYPE.CANCEL));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(has(MootUploaderEvent.BROAD_TYPE.SUCCESS));
        assertEquals(0, count("p"));
        assertEquals(0, server.list("posts").size());
    }

    /**
     * Builds an edit directly: the server gets file v900 and post 900 by user 7, and the service
     * receives a PostingStepData without going through the write screen.
     */
    @Test
    public void editKeepsTheOldVideoAndUploadsOnlyTheNewOne() throws Exception {
        JsonObject old = new JsonObject();
        old.addProperty("id", "v900");
        server.object("files").add("v900", old);
        JsonObject author = new JsonObject();
        author.addProperty("userNo", 7);
        JsonObject seeded = new JsonObject();
        seeded.addProperty("postNo", 900);
        seeded.addProperty("loungeNo", 2);
        seeded.addProperty("boardNo", 5);
        seeded.addProperty("createdAt", 1L);
        seeded.addProperty("title", "Old");
        seeded.add("author", author);
        server.list("posts").add(seeded);

        Post post = new Post(2, 5);
        post.setPostNo(900);
        post.setTitle("Edited");
        // The two videos differ in their constructor arguments: the kept one has the server URL
        // and false, and the new one has a local path and true.
        Post.Content.Video kept = new Post.Content.Video(server.getUrl() + "/files/v900", false);
        kept.setVideoId("v900");
        List<Post.Content> contents = new ArrayList<>();
        contents.add(new Post.VideoContent(kept));
        contents.add(new Post.VideoContent(new Post.Content.Video(video("new.mp4").getPath(), true)));
        post.setContents(contents);
        PostingStepData data = new PostingStepData(post, new Lounge());
        data.setServiceId("lounge");
        // The full step history is given by hand, and posting starts at PHOTO_UPLOAD even though
        // the post holds only videos.
        data.setHistory(new ArrayList<>(Arrays.asList(Step.PHOTO_UPLOAD, Step.VIDEO_UPLOAD, Step.API_CALL, Step.DONE)));
        data.step = Step.PHOTO_UPLOAD;
        Robolectric.buildService(MootStepwiseTaskService.class,
                new Intent(activity, MootStepwiseTaskService.class).putExtra(PostingWorker.EXTRA_DATA, data))
                .create().startCommand(0, 1);
        // Waits for either outcome, so an ERROR also ends the wait and the SUCCESS assertion below
        // reports it.
        await(() -> has(MootUploaderEvent.BROAD_TYPE.SUCCESS) || has(MootUploaderEvent.BROAD_TYPE.ERROR));

        assertTrue(has(MootUploaderEvent.BROAD_TYPE.SUCCESS));
        // Two "v" files, the seeded v900 plus one new upload; the kept video's id is unchanged, so
        // it was not uploaded again.
        assertEquals(2, count("v"));
        assertEquals("v900", kept.getVideoId());
        // The seeded entry, still first in the list, now carries the new title and both video
        // contents.
        JsonObject edited = server.list("posts").get(0).getAsJsonObject();
        assertEquals("Edited", edited.get("title").getAsString());
        assertEquals(2, edited.getAsJsonArray("contents").size());
        // an edit is not a new post: the host hears nothing
        assertTrue(data.isResumable());
        assertTrue(posted.isEmpty());
    }

    /**
     * Calls sendProgress eight times about 40 ms apart, roughly 320 ms in all; after idling, at
     * least two events must have reached the bus, so a steady stream of calls still lets progress
     * through.
     */
    @Test
    public void progressPassesWhileCallsComeFasterThanTheThrottle() throws Exception {
        // Built without an intent and only created, so no posting runs and sendProgress is driven
        // directly.
        MootStepwiseTaskService s = Robolectric.buildService(MootStepwiseTaskService.class).create().get();
        // A null Lounge is enough for sendProgress here.
        PostingStepData data = new PostingStepData(new Post(2, 5), null);
        for (int i = 1; i <= 8; i++) {
            s.sendProgress(data, i * 10, i, 10);
            Thread.sleep(40);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.size() >= 2);
    }

    /**
     * Depth-first search for a TextView whose text equals the given string; contentEquals compares
     * against the CharSequence, so styled text matches too.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
