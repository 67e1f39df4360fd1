/*
 * Drives three widgets with real touch events and the main looper under Robolectric: the photo
 * attacher's double-tap zoom cycle and its single-tap coordinates, the drag-viewer rect animation
 * and the progress it posts on the event bus, and the list layout whose menu shows and hides with
 * drag direction. Each test puts its view in the activity through show, which records where the
 * content sits in the window. touch adds that offset, so tests can give content coordinates while
 * events go to the decor view. The shared time field gives every event a later timestamp, so
 * gesture detection sees the intended gaps between taps.
 */
package com.naver.plug.cafe.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.widget.dragviewer.DragViewerTransition;
import com.naver.plug.cafe.ui.widget.photoview.PhotoViewAttacher;
import com.naver.plug.cafe.util.bus.EventBus;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J23: photo double-tap zoom, the drag-viewer transition, and the list menu that hides on scroll. */
@RunWith(RobolectricTestRunner.class)
public class MediaWidgetsTest {
    private Activity activity;
    /**
     * Event clock used by touch, seeded from uptime in setUp. touch moves it 20 ms per event and
     * 60 ms after each up, so two touch calls form a double tap, while an extra 1000 ms keeps
     * separate gestures apart.
     */
    private long time;
    private final int[] offset = new int[2];

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        time = SystemClock.uptimeMillis();
    }

    private void show(View content) {
        activity.setContentView(content);
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled first so the layout pass has run and the location read here is the
        // content's real position in the window.
        content.getLocationInWindow(offset);
    }

    /** A finger on the window: down at (x, y1), moving to (x, y2), then up (content coordinates). */
    private void touch(float x, float y1, float y2) {
        // Events are dispatched at the decor view, which expects window coordinates, so the
        // content offset recorded by show is added to each coordinate.
        x += offset[0];
        y1 += offset[1];
        y2 += offset[1];
        View root = activity.getWindow().getDecorView();
        long down = time;
        root.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, x, y1, 0));
        // A tap (y1 equal to y2) sends only down and up; a move in between is sent only for drags.
        if (y2 != y1) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, time += 20, MotionEvent.ACTION_MOVE, x, y2, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, time += 20, MotionEvent.ACTION_UP, x, y2, 0));
        time += 60;
    }

    @Test
    public void doubleTapZoomsMediumMaximumMinimum() {
        ImageView image = new ImageView(activity);
        image.setImageBitmap(Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888));
        show(image);
        PhotoViewAttacher attacher = new PhotoViewAttacher(image);
        float[] taps = new float[2];
        attacher.setOnPhotoTapListener((view, x, y) -> {
            taps[0] = x;
            taps[1] = y;
        });

        // Each double tap steps the scale to the next level: from the starting minimum it goes to
        // medium, then maximum, then back to minimum, so the loop leaves the photo at minimum
        // scale.
        float[] expected = {attacher.getMediumScale(), attacher.getMaximumScale(), attacher.getMinimumScale()};
        for (float scale : expected) {
            touch(10, 10, 10);
            touch(10, 10, 10);
            // Pushes the next pair of taps far past the previous up, so its first tap is not
            // paired with the last one.
            time += 1000;
            assertEquals(scale, attacher.getScale(), 0.001f);
            float[] m = new float[9];
            image.getImageMatrix().getValues(m);
            // The image matrix's scale entry must match the attacher's scale, showing the zoom
            // reached the view and not only the attacher.
            assertEquals(scale, m[0], 0.001f);
        }

        // At minimum scale the 100x80 photo fills (0,0)-(100,80): a single tap at (50, 20) is half across, a quarter down.
        RectF rect = attacher.getDisplayRect();
        assertEquals(0f, rect.left, 0.001f);
        assertEquals(100f, rect.width(), 0.001f);
        assertEquals(80f, rect.height(), 0.001f);
        touch(50, 20, 20);
        // A single tap is reported only after the wait for a possible second tap, so the looper
        // runs 400 ms before the listener is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The listener gets fractions of the display rect: 50 / 100 = 0.5 across and 20 / 80 =
        // 0.25 down.
        assertEquals(0.5f, taps[0], 0.001f);
        assertEquals(0.25f, taps[1], 0.001f);
    }

    /**
     * Collects every progress value the bus delivers, in arrival order.
     */
    public static class ProgressListener {
        final List<Float> progress = new ArrayList<>();

        @Subscribe
        public void onProgress(DragViewerTransition.ProgressEvent event) {
            progress.add(event.progress);
        }
    }

    @Test
    public void dragViewerTransitionEndsWithProgressEvent() {
        FrameLayout frame = new FrameLayout(activity);
        View view = new View(activity);
        frame.addView(view, new FrameLayout.LayoutParams(50, 40));
        show(frame);
        ProgressListener listener = new ProgressListener();
        // The bus is static and shared between tests, so the listener is removed in finally even
        // when an assertion fails.
        EventBus.register(listener);
        try {
            DragViewerTransition.animateRect(view, new Rect(0, 0, 50, 40), new Rect(20, 30, 220, 190));
            // No progress is posted synchronously; events come only while the animation runs on
            // the looper.
            assertTrue(listener.progress.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        } finally {
            EventBus.unregister(listener);
        }

        // Exactly one event arrives, with progress 1. Afterwards the view is hidden and placed at
        // the target rect: left 20, top 30, width 220 - 20 = 200, height 190 - 30 = 160.
        assertEquals(1, listener.progress.size());
        assertEquals(1f, listener.progress.get(0), 0f);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(20f, view.getX(), 0.5f);
        assertEquals(30f, view.getY(), 0.5f);
        assertEquals(200, view.getLayoutParams().width);
        assertEquals(160, view.getLayoutParams().height);
    }

    @Test
    public void listMenuShowsOnDownwardDragAndHidesOnUpwardDrag() {
        ScrollListenerLayout layout = (ScrollListenerLayout) activity.getLayoutInflater()
                .inflate(R.layout.fragment_articles_main, null);
        View menu = new View(activity);
        menu.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        layout.addMenuView(menu);
        // The scroll-driven menu is switched on before the layout is shown, and it starts hidden.
        layout.setEnable(true);
        show(layout);
        assertFalse(layout.isMenuVisible());

        // A downward drag of 150 px (from 150 to 300) shows the menu, and the reverse drag below
        // hides it. Each 500 ms idle lets the change finish before the check.
        touch(100, 150, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(layout.isMenuVisible());

        touch(100, 300, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(layout.isMenuVisible());
    }
}
