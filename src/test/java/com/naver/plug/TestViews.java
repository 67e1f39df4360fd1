/*
 * Static helpers for window tests. await pumps the main looper while replies arrive from other
 * threads, and top finds the uppermost view of a given type on FragmentStack.
 */
package com.naver.plug;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.naver.plug.cafe.ui.parent.plugfragment.FragmentStack;
import com.naver.plug.ui.base.FragmentView;

import java.util.function.BooleanSupplier;

/** What the window tests share: waiting for the stand-in's answers, and the screen on top. */
public final class TestViews {
    private TestViews() {
    }

    /** Runs the main looper until the condition holds (answers come from another thread). */
    public static void await(BooleanSupplier condition) {
        // Up to 1000 rounds of one idle and a 10 ms sleep, so at least about ten seconds, before
        // the final assert fails. The sleep gives the other thread time to answer, and the idle
        // runs the callbacks it posted.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of a wait that was cut short.
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The topmost view of that type on the stack, or null. */
    public static <T extends FragmentView> T top(Class<T> type) {
        T found = null;
        // The list runs from bottom to top, so replacing found on every match leaves the topmost
        // one.
        for (FragmentView view : FragmentStack.getInstance().getFragments()) {
            if (type.isInstance(view)) {
                found = type.cast(view);
            }
        }
        return found;
    }
}
