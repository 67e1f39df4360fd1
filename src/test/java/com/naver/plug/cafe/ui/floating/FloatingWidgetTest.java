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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.RadioButton;

import com.naver.glink.android.sdk.Glink;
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
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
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
        RecordManager.reset();
        FloatingViews.hide();
        GlinkSdk.finish(activity);
        ShadowLooper.idleMainLooper();
        server.stop();
    }

    private View icon() {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(R.id.floating_button_image) != null && root.findViewById(R.id.float_menu) == null) {
                return root;
            }
        }
        return null;
    }

    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    private FloatingMenuDialog openMenu() throws InterruptedException {
        tap(icon());
        FloatingMenuDialog menu = (FloatingMenuDialog) activity.getFragmentManager().findFragmentByTag("FloatingMenuDialog");
        assertNotNull(menu);
        // the icon flies to the menu, which then opens; the live check answers
        View root = menu.getView();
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
        assertEquals(View.INVISIBLE, icon().getVisibility());

        root.findViewById(R.id.float_item_cafe).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(GlinkSdk.isRunning());
        assertNull(activity.getFragmentManager().findFragmentByTag("FloatingMenuDialog"));
        assertEquals(View.VISIBLE, icon().getVisibility());
        GlinkSdk.close(activity);

        openMenu().getView().findViewById(R.id.float_item_trash).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(icon());
    }

    @Test
    public void videoItemRecordsWithTheChosenSettings() throws Exception {
        Glink.showWidget(activity);
        ShadowLooper.idleMainLooper();
        openMenu().getView().findViewById(R.id.float_item_video).performClick();
        ShadowLooper.idleMainLooper();
        RecordSettingDialog settings = (RecordSettingDialog) activity.getFragmentManager().findFragmentByTag("RecordSettingDialog");
        View panel = settings.getView();
        ((RadioButton) panel.findViewById(R.id.rb_resolution_720)).setChecked(true);
        ((RadioButton) panel.findViewById(R.id.rb_quality_high)).setChecked(true);
        ((RadioButton) panel.findViewById(R.id.record_setting_mic_off)).setChecked(true);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        panel.findViewById(R.id.record_setting_ok).performClick();
        ShadowLooper.idleMainLooper();

        RecordWidgetDialog widget = (RecordWidgetDialog) activity.getFragmentManager().findFragmentByTag("RecordWidgetDialog");
        assertNotNull(widget);
        Field target = RecordWidgetDialog.class.getDeclaredField("recordTarget");
        target.setAccessible(true);
        RecordConfig config = (RecordConfig) target.get(widget);
        assertEquals(720, Math.min(config.getVideoSize().x, config.getVideoSize().y));
        assertEquals(4_000_000, config.getBitRate());
        assertFalse(config.isAudioEnabled());
        assertTrue(config.getOutputFile().endsWith(".mp4"));
        assertEquals(View.INVISIBLE, icon().getVisibility());

        // a tap on the widget asks for the screen-capture consent
        tap(widget.getView());
        org.robolectric.shadows.ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(consent);
        assertEquals(RecordManager.REQUEST_CODE_SCREEN_CAPTURE, consent.requestCode);
        // denied: nothing records, and the next tap asks again
        widget.onActivityResult(consent.requestCode, Activity.RESULT_CANCELED, null);
        assertFalse(RecordManager.getInstance().isCapturing(RecordManager.RECORD_TYPE.WIDGET));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        tap(widget.getView());
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void videoSizeIsANewPointEachCall() {
        // RecordManager overwrites the point it gets for its 1x1 display
        RecordConfig config = RecordConfig.createDefault();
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
        assertNull(activity.getFragmentManager().findFragmentByTag(com.naver.plug.PlugKeys.RESULT_FRAGMENT_TAG));
        assertFalse(RecordManager.getInstance().isCapturing(RecordManager.RECORD_TYPE.CUSTOM));
    }
}
