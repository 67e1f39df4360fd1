package com.naver.plug.ui.dialog;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void inject() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<MotionEvent> got = new ArrayList<>();
        activity.getWindow().getDecorView().setOnTouchListener((v, e) -> got.add(e));
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0); ev.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN); activity.getWindow().injectInputEvent(ev);
        ShadowLooper.idleMainLooper();
        Object vri = activity.getWindow().getDecorView().getViewRootImpl(); try { for (String f : new String[]{"mFirstInputStage","mAdded","mStopped","mInputEventReceiver","mPendingInputEventCount"}) { java.lang.reflect.Field fl = vri.getClass().getDeclaredField(f); fl.setAccessible(true); System.out.println(f+"="+fl.get(vri)); } } catch (Exception x) { System.out.println(x); }
        System.out.println("GOT " + got.size() + " focus " + activity.hasWindowFocus());
    }
}
