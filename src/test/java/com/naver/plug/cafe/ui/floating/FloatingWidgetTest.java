/*
 * Tests the floating icon, its menu and the screen recording they start, under Robolectric. setUp
 * seeds cafe info with live false, enables live streaming in the config and inits the SDK. Tests
 * show the icon with Glink.showWidget, find its window among WindowManagerGlobal's views and tap
 * it with synthetic touch events. Recording needs two system parts the test supplies itself:
 * consentResult builds a media-projection token from a dynamic proxy, and displayServiceCallsBack
 * wraps the display service so virtual displays report resumed and stopped. tearDown clears the
 * listener, the RecordManager singleton, the icon and the SDK before stopping the server.
 */
package com.naver.plug.cafe.ui.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IDisplayManager;
import android.hardware.display.IVirtualDisplayCallback;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.RadioButton;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkMediaHelper;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.record.RecordConfig;
import com.naver.plug.cafe.ui.record.RecordManager;
import com.naver.plug.stub.StubServer;
import com.naver.plug.ui.dialog.FloatingMenuDialog;
import com.naver.plug.ui.dialog.RecordSettingDialog;
import com.naver.plug.ui.dialog.RecordWidgetDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;
import java.util.HashMap;
import java.util.Map;

/** J20, J21: the floating icon, its menu, and the screen recording it starts. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWidgetTest {
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        Map<String, Object> info = new HashMap<>();
        info.put("live", false);
        // Live false makes the menu hide its live item; the first test later turns it on in the
        // server's stored object.
        server.seed("cafeInfo", info);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkSdk.Config config = new GlinkSdk.Config();
        config.cafeId = 1;
        config.serverUrl = server.getUrl();
        config.liveStreamingEnabled = true;
        GlinkSdk.init(activity, config);
    }

    @After
    public void tearDown() {
        GlinkMediaHelper.setListener(null);
        // the singleton keeps the test's activity services: each test starts with a new one, as a new process would
        ReflectionHelpers.setStaticField(RecordManager.class, "instance", null);
        // Removes the icon's window so the next test's icon lookup cannot find a leftover one.
        FloatingViews.hide();
        GlinkSdk.finish(activity);
        ShadowLooper.idleMainLooper();
        server.stop();
    }

    /**
     * Scans every window root; the icon's window has the button image but no float_menu, which
     * rules out the menu's window that also shows the image. Gives null once the icon is removed.
     */
    private View icon() {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(R.id.floating_button_image) != null && root.findViewById(R.id.float_menu) == null) {
                return root;
            }
        }
        return null;
    }

    /**
     * A down and an up 50 ms apart at (10, 10) in the view's coordinates, sharing one down time;
     * the looper is then drained so the handlers posted by the touch run.
     */
    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Finds the menu dialog by tag after the tap, then waits up to 50 rounds of a 20 ms sleep and
     * a 100 ms looper idle for the live check to hide the live item and show the cafe item.
     */
    private FloatingMenuDialog openMenu() throws InterruptedException {
        tap(icon());
        FloatingMenuDialog menu = (FloatingMenuDialog) activity.getFragmentManager().findFragmentByTag("FloatingMenuDialog");
        assertNotNull(menu);
        // the icon flies to the menu, which then opens; the live check answers
        View root = menu.getView();
        // No assert follows the loop: when the cafe is live the live item stays visible, and the
        // loop simply returns after all 50 rounds.
        for (int i = 0; i < 50 && (root.findViewById(R.id.float_item_live).getVisibility() != View.GONE
                || root.findViewById(R.id.float_item_cafe).getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return menu;
    }

    @Test
    public void menuOpensFromTheIconAndItsItemsAct() throws Exception {
        Glink.showWidget(activity);
        ShadowLooper.idleMainLooper();
        assertNotNull(icon());

        FloatingMenuDialog menu = openMenu();
        View root = menu.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.float_menu).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.float_item_cafe).getVisibility());
        // the stand-in says the cafe is not live
        assertEquals(View.GONE, root.findViewById(R.id.float_item_live).getVisibility());
        // While the menu is open the icon is INVISIBLE, and it is expected VISIBLE again once an
        // item is chosen.
        assertEquals(View.INVISIBLE, icon().getVisibility());

        root.findViewById(R.id.float_item_cafe).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(GlinkSdk.isRunning());
        // Choosing the cafe item starts the SDK and removes the menu dialog.
        assertNull(activity.getFragmentManager().findFragmentByTag("FloatingMenuDialog"));
        assertEquals(View.VISIBLE, icon().getVisibility());
        GlinkSdk.close(activity);

        // The trash item removes the icon's window entirely, so icon gives null.
        openMenu().getView().findViewById(R.id.float_item_trash).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(icon());

        // once the cafe is live, the menu offers it
        server.object("cafeInfo").addProperty("live", true);
        Glink.showWidget(activity);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, openMenu().getView().findViewById(R.id.float_item_live).getVisibility());
    }

    /** What the system gives once the user allows the capture: a projection token in the result. */
    private static Intent consentResult() {
        Binder token = new Binder();
        // One-element array so the proxy lambda can keep the callback given to start and call its
        // onStop later.
        IMediaProjectionCallback[] callback = {null};
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "start": callback[0] = (IMediaProjectionCallback) args[0]; return null;
                        // stop expects start to have stored the callback first.
                        case "stop": callback[0].onStop(); return null;
                        case "asBinder": return token;
                        // The display flags are returned unchanged; asBinder returns the token
                        // itself, and other boolean methods answer true.
                        case "applyVirtualDisplayFlags": return args[0];
                        case "getTaskId": return -1;
                        default: return method.getReturnType() == boolean.class ? (Object) true : null;
                    }
                }), IMediaProjection.class.getName());
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
    }

    /** The display service's part: a new virtual display resumes, and a released one stops. */
    private static void displayServiceCallsBack() {
        DisplayManagerGlobal global = DisplayManagerGlobal.getInstance();
        // Reads the display service held in the private mDm field; the proxy passes every call on
        // to it first and only then sends the callback.
        IDisplayManager service = ReflectionHelpers.getField(global, "mDm");
        ReflectionHelpers.setField(global, "mDm", Proxy.newProxyInstance(IDisplayManager.class.getClassLoader(),
                new Class<?>[] {IDisplayManager.class}, (proxy, method, args) -> {
                    Object result = method.invoke(service, args);
                    // The virtual-display callback is the second argument of createVirtualDisplay
                    // and the first of releaseVirtualDisplay.
                    if (method.getName().equals("createVirtualDisplay")) {
                        ((IVirtualDisplayCallback) args[1]).onResumed();
                    } else if (method.getName().equals("releaseVirtualDisplay")) {
                        ((IVirtualDisplayCallback) args[0]).onStopped();
                    }
                    return result;
                }));
    }

    /**
     * Up to 100 rounds of a 20 ms sleep and a 100 ms looper idle, then asserts the condition.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void videoItemRecordsTheScreenToTheChosenFile() throws Exception {
        // One-element array so the anonymous listener can write the reported file path.
        String[] saved = {null};
        GlinkMediaHelper.setListener(new GlinkMediaHelper.Listener() {
            @Override
            public void onArticlePosted(int boardNo, int photoCount, int videoCount) {}

            @Override
            public void onRecordFinished(String fileUri) {
                saved[0] = fileUri;
            }

            @Override
            public void onJoined() {}
        });
        displayServiceCallsBack();
        Glink.showWidget(activity);
        ShadowLooper.idleMainLooper();
        openMenu().getView().findViewById(R.id.float_item_video).performClick();
        ShadowLooper.idleMainLooper();
        RecordSettingDialog settings = (RecordSettingDialog) activity.getFragmentManager().findFragmentByTag("RecordSettingDialog");
        View panel = settings.getView();
        ((RadioButton) panel.findViewById(R.id.rb_resolution_720)).setChecked(true);
        ((RadioButton) panel.findViewById(R.id.rb_quality_high)).setChecked(true);
        ((RadioButton) panel.findViewById(R.id.record_setting_mic_off)).setChecked(true);
        // The permission is granted before the OK click, after which the record widget is
        // expected.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        panel.findViewById(R.id.record_setting_ok).performClick();
        ShadowLooper.idleMainLooper();

        RecordWidgetDialog widget = (RecordWidgetDialog) activity.getFragmentManager().findFragmentByTag("RecordWidgetDialog");
        assertNotNull(widget);
        // Reads the widget's private recordTarget to learn the output file it chose.
        RecordConfig config = ReflectionHelpers.getField(widget, "recordTarget");
        assertEquals(View.INVISIBLE, icon().getVisibility());
        View root = widget.getView();
        TextView timer = root.findViewById(R.id.record_timer);

        // a tap asks for the screen-capture consent; a refusal records nothing and the next tap asks again
        tap(root);
        // The tap starts the consent screen for a result with REQUEST_CODE_SCREEN_CAPTURE;
        // answering RESULT_CANCELED must leave the widget capture off.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecordManager.REQUEST_CODE_SCREEN_CAPTURE, consent.requestCode);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertFalse(RecordManager.getInstance().isCapturing(RecordManager.RECORD_TYPE.WIDGET));
        for (int i = 0; i < 20; i++) { // the widget snaps to a corner (a real Timer) and ignores touches meanwhile
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        tap(root);
        consent = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_OK with the projection token starts the capture.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, consentResult());

        // allowed: the recorder writes the chosen settings to the config's file
        MediaRecorder recorder = ReflectionHelpers.getField(RecordManager.getInstance(), "mediaRecorder");
        ShadowMediaRecorder recording = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
        assertEquals(config.getOutputFile(), recording.getOutputPath());
        assertTrue(config.getOutputFile().endsWith(".mp4"));
        // Taking the shorter side makes the check hold in either orientation.
        assertEquals(720, Math.min(recording.getVideoWidth(), recording.getVideoHeight()));
        assertEquals(4_000_000, recording.getVideoEncodingBitRate());
        assertEquals(0, recording.getAudioSource());
        // the countdown banner, then the stop button and the timer
        ShadowLooper.idleMainLooper();
        assertTrue(RecordManager.getInstance().isCapturing(RecordManager.RECORD_TYPE.WIDGET));
        assertEquals(View.VISIBLE, root.findViewById(R.id.record_ani_view).getVisibility());
        waitUntil(() -> root.findViewById(R.id.record_view_stop).getVisibility() == View.VISIBLE
                && timer.getText().toString().equals("00:01"));
        assertEquals(View.GONE, root.findViewById(R.id.record_ani_view).getVisibility());

        // a tap stops: the file is saved and its path reported, the widget leaves and the icon returns
        tap(root);
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
        assertEquals("file://" + config.getOutputFile(), saved[0]);
        assertNull(activity.getFragmentManager().findFragmentByTag("RecordWidgetDialog"));
        assertFalse(RecordManager.getInstance().isCapturing(RecordManager.RECORD_TYPE.WIDGET));
        assertEquals(View.VISIBLE, icon().getVisibility());
    }

    /** The host's recording, allowed at its consent; true when a consent was asked. */
    private boolean hostRecordingStarts() {
        Glink.startRecord(activity);
        ShadowLooper.idleMainLooper();
        if (shadowOf(activity).getNextStartedActivityForResult() == null) {
            return false;
        }
        activity.getFragmentManager().findFragmentByTag(com.naver.plug.PlugKeys.RESULT_FRAGMENT_TAG)
                .onActivityResult(RecordManager.REQUEST_CODE_SCREEN_CAPTURE, Activity.RESULT_OK, consentResult());
        ShadowLooper.idleMainLooper();
        return RecordManager.getInstance().isCapturing(RecordManager.RECORD_TYPE.CUSTOM);
    }

    @Test
    public void aFailedStopOrARecorderErrorEndsTheCaptureAndTheNextOneAsksAgain() {
        displayServiceCallsBack();
        assertTrue(hostRecordingStarts());
        // stopped before a frame was written, the recorder's stop throws
        ReflectionHelpers.setField(RecordManager.getInstance(), "mediaRecorder", new MediaRecorder() {
            @Override
            public void stop() {
                throw new RuntimeException("stop failed");
            }
        });
        Glink.stopRecord();
        ShadowLooper.idleMainLooper();
        assertTrue(hostRecordingStarts());

        // the recorder reports an error while recording
        MediaRecorder recorder = ReflectionHelpers.getField(RecordManager.getInstance(), "mediaRecorder");
        // The error listener is read from the shadow's private field and called directly; the
        // recorder must end released and a new capture must start after it.
        MediaRecorder.OnErrorListener onError = ReflectionHelpers.getField(shadowOf(recorder), "errorListener");
        onError.onError(recorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertTrue(hostRecordingStarts());
    }

    @Test
    public void videoSizeIsANewPointEachCall() {
        // RecordManager overwrites the point it gets for its 1x1 display
        RecordConfig config = RecordConfig.createDefault();
        // Changing the first point must not show up in the second: its short side is 480 and its
        // long side even.
        android.graphics.Point first = config.getVideoSize();
        first.set(1, 1);
        android.graphics.Point second = config.getVideoSize();
        assertEquals(480, Math.min(second.x, second.y));
        assertEquals(0, Math.max(second.x, second.y) % 2);
    }

    @Test
    public void hostRecordingAsksConsentThroughTheResultFragment() {
        Glink.startRecord(activity);
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(consent);
        android.app.Fragment result = activity.getFragmentManager().findFragmentByTag(com.naver.plug.PlugKeys.RESULT_FRAGMENT_TAG);
        assertNotNull(result);
        // the answer goes to RecordManager and the fragment leaves
        result.onActivityResult(RecordManager.REQUEST_CODE_SCREEN_CAPTURE, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        // After the answer the result fragment is gone and no CUSTOM capture is running.
        assertNull(activity.getFragmentManager().findFragmentByTag(com.naver.plug.PlugKeys.RESULT_FRAGMENT_TAG));
        assertFalse(RecordManager.getInstance().isCapturing(RecordManager.RECORD_TYPE.CUSTOM));
    }
}
