/*
 * Shows a small floating record button in a transparent, non-focusable dialog window that can be
 * dragged and tapped to start or stop a widget recording through RecordManager. onWidgetTouch
 * moves the window by rewriting the shared windowParams and pushing them to the WindowManager. On
 * release, a MoveTimer posts step messages that MoveHandler applies on the main thread to slide
 * the window toward a corner. A tap installs the listener from createRecordListener, whose
 * callbacks drive the countdown banner, the timer text and dismissal after saving. onCreateDialog
 * sets windowParams and onResume sets screenSize, and both are needed before the first touch.
 */
package com.naver.plug.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkMediaHelper;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.floating.FloatingViews;
import com.naver.plug.cafe.ui.overlay.CafeDialogManager;
import com.naver.plug.cafe.ui.record.RecordConfig;
import com.naver.plug.cafe.ui.record.RecordManager;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.DensityUtil;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.UriUtil;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class RecordWidgetDialog extends DialogFragment {

    private static final Logger LOG = Logger.getLogger(RecordWidgetDialog.class.getSimpleName());

    View rootView;
    View decorView;

    private View recordLayout;
    private View recordView;
    private View recordStopView;
    private TextView timerText;
    ViewGroup animationView;


    /**
     * Maximum distance in pixels, on each axis, between press and release for a release to count
     * as a tap rather than a drag.
     */
    private static final int TOUCH_SLOP = 40;
    /**
     * Milliseconds a gesture must last before onLongPress is reported; it is checked on every
     * event, not by a timer.
     */
    private static final int LONG_PRESS_MS = 400;
    private static final int ANIM_DELAY_MS = 1000;
    private static final int COUNTDOWN_SECONDS = 3;

    /**
     * The four DIR values are passed as Message.what from MoveTimer to MoveHandler and choose the
     * signs of each slide step.
     */
    private static final int DIR_TOP_LEFT = 1;
    private static final int DIR_BOTTOM_LEFT = 2;
    private static final int DIR_TOP_RIGHT = 3;
    private static final int DIR_BOTTOM_RIGHT = 4;

    /**
     * Raw screen coordinates of the last ACTION_DOWN; moves and the tap test measure from here.
     */
    float touchDownX;
    float touchDownY;
    /**
     * Window position at ACTION_DOWN, so a drag places the window at this origin plus the finger's
     * offset.
     */
    int startX;
    int startY;

    /**
     * Keeps onLongPress to one call per gesture; it is cleared on ACTION_UP only when a listener
     * is set.
     */
    boolean longPressFired;

    /**
     * Step counter shared by MoveTimer, which reset it and stops at STEP_PX, and MoveHandler,
     * which increments it once per applied step.
     */
    private int moveCount;

    Point screenSize;

    /**
     * Set by the MoveTimer task while a slide is running; onWidgetTouch consumes and ignores all
     * touches while it is true.
     */
    boolean isMoving;

    Handler handler = new MoveHandler();

    /**
     * The same LayoutParams object returned by the dialog window, mutated in place by dragging and
     * sliding and then passed to updateViewLayout.
     */
    WindowManager.LayoutParams windowParams;

    WindowManager windowManager;

    boolean isRecording;

    FloatingViews.FloatingViewCallback listener;

    RecordConfig recordTarget;

    /**
     * Wall-clock time of the last accepted tap, used to drop taps that come less than 800 ms
     * later; zero means no tap yet.
     */
    long lastClickTime;


    /**
     * The target is held in a field, not in the empty Bundle, so a fragment rebuilt through the
     * default constructor has a null recordTarget, a case onCreateDialog checks.
     */
    public static RecordWidgetDialog newInstance(RecordConfig target) {
        Bundle args = new Bundle();
        RecordWidgetDialog fragment = new RecordWidgetDialog();
        fragment.setArguments(args);
        fragment.recordTarget = target;
        return fragment;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (recordTarget == null) {
            dismissAllowingStateLoss();
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Not focusable, so key and input focus stay with the window underneath; outside touches
        // are only watched, not taken.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // Window features must be requested before content is added, which has not happened yet
        // while the dialog is being built.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (Build.VERSION.SDK_INT < 25) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }

        // A top-left gravity makes params.x and params.y plain pixel offsets from the screen's
        // top-left corner, matching the raw touch coordinates used for dragging.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0f;
        params.format = PixelFormat.TRANSPARENT;
        params.x = 0;
        params.y = 0;
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.record_widget_anim);
        windowParams = params;
        windowManager = dialog.getWindow().getWindowManager();

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so the corner choice and the edge clamps use the current
        // display size, for example after rotation.
        screenSize = GlinkSdk.getDisplayInfo().getScreenSize();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.widget_record_layout, container, false);
        return rootView;
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        recordLayout = view.findViewById(R.id.record_layout);
        recordView = view.findViewById(R.id.record_view);
        recordStopView = view.findViewById(R.id.record_view_stop);
        timerText = (TextView) view.findViewById(R.id.record_timer);
        timerText.setText("00:00");
        animationView = (ViewGroup) view.findViewById(R.id.record_ani_view);

        decorView = getDialog().getWindow().getDecorView();
        // clicks are handled by the touch listener
        rootView.setOnClickListener(v -> {
        });
        rootView.setOnTouchListener((v, event) -> onWidgetTouch(v, event));

    }

    /**
     * Drags the widget, snaps it toward the nearest corner on release and starts or stops recording on a tap.
     */
    private boolean onWidgetTouch(View view, MotionEvent event) {
        // While a slide is running or the widget is GONE, the event is consumed and nothing moves.
        if (!isMoving && rootView.getVisibility() != View.GONE) {
            int dx = (int) (event.getRawX() - touchDownX);
            int dy = (int) (event.getRawY() - touchDownY);
            // Time is measured from the gesture's down time, so the first event after 400 ms, such
            // as a MOVE, fires the long press once. This does not happen while recording.
            if (event.getEventTime() - event.getDownTime() > LONG_PRESS_MS && !longPressFired && listener != null
                    && !isRecording) {
                listener.onLongPress();
                longPressFired = true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();
                    startX = windowParams.x;
                    startY = windowParams.y;
                    break;
                case MotionEvent.ACTION_UP:
                    if (listener != null) {
                        listener.onTouchUp(event);
                        longPressFired = false;
                    }
                    // The release point picks a quadrant by comparing with half the screen. On a
                    // 1080x1920 screen, a release at (800, 500) has 800 > 540 and 500 < 960, so
                    // the widget slides top-right. A point exactly on a midline fails every strict
                    // test and falls to bottom-left.
                    if (event.getRawX() > screenSize.x / 2 && event.getRawY() < screenSize.y / 2) {
                        new MoveTimer(handler, DIR_TOP_RIGHT).startMoving();
                    } else if (event.getRawX() < screenSize.x / 2 && event.getRawY() < screenSize.y / 2) {
                        new MoveTimer(handler, DIR_TOP_LEFT).startMoving();
                    } else if (event.getRawX() > screenSize.x / 2 && event.getRawY() > screenSize.y / 2) {
                        new MoveTimer(handler, DIR_BOTTOM_RIGHT).startMoving();
                    } else {
                        new MoveTimer(handler, DIR_BOTTOM_LEFT).startMoving();
                    }
                    // A tap is a release within TOUCH_SLOP on both axes. The corner slide above
                    // still starts for a tap, since it runs before this test.
                    if (Math.abs(touchDownY - event.getRawY()) < TOUCH_SLOP
                            && Math.abs(touchDownX - event.getRawX()) < TOUCH_SLOP && listener != null) {
                        long now = System.currentTimeMillis();
                        // ignore taps that follow the previous one too quickly
                        if (lastClickTime != 0L && now - lastClickTime < 800L) {
                            break;
                        }
                        lastClickTime = now;
                        // startX + dx and startY + dy are where the window's top-left would be
                        // after following the finger, without the edge clamping done in
                        // ACTION_MOVE.
                        listener.onClick(event, startX + dx, startY + dy);
                        // While recording, a tap only stops the widget recording. When not
                        // recording, a capture already in progress also blocks a new start.
                        if (isRecording) {
                            RecordManager.stopForType(RecordManager.RECORD_TYPE.WIDGET);
                            break;
                        }
                        if (RecordManager.getInstance().isCapturing(RecordManager.RECORD_TYPE.WIDGET)) {
                            break;
                        }
                        RecordManager.startRecording(this, recordTarget, RecordManager.RECORD_TYPE.WIDGET);
                        // The listener is installed right after starting, and its onStart is what
                        // sets isRecording and starts the banner.
                        RecordManager.getInstance().setListener(createRecordListener());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only the right and bottom limits are enforced while dragging, keeping a
                    // widget of glink_widget_size_normal within the screen; MoveHandler later
                    // clamps all four sides.
                    if (startX + dx > screenSize.x - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal)) {
                        windowParams.x = screenSize.x - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
                    } else {
                        windowParams.x = startX + dx;
                    }
                    if (startY + dy > screenSize.y - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal)) {
                        windowParams.y = screenSize.y - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
                    } else {
                        windowParams.y = startY + dy;
                    }
                    // decorView is set to null on dismiss and destroy, so late moves do not update
                    // a window that is going away.
                    if (decorView != null) {
                        windowManager.updateViewLayout(decorView, windowParams);
                    }
                    if (listener != null) {
                        listener.onMove(event);
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the view's own touch handling run as well; see the empty click
            // listener above.
            return false;
        }
        return true;
    }


    private void startCountdownAnimation() {

        final View layout = animationView.findViewById(R.id.record_ani_layout);
        final TextView tv = (TextView) animationView.findViewById(R.id.record_ani_timer_text);
        final TextView copy = (TextView) animationView.findViewById(R.id.record_ani_copy_text);
        final View icon = animationView.findViewById(R.id.record_ani_icon);


        // start showing effect
        recordLayout.setVisibility(View.INVISIBLE);
        animationView.setVisibility(View.INVISIBLE);

        // The format string has no placeholder, so the text is always the literal and
        // COUNTDOWN_SECONDS does not appear.
        tv.setText(String.format("Start Recording", COUNTDOWN_SECONDS));

        AnimatorSet set = new AnimatorSet();

        // An animation of x from 0 to 0 does not move the view; it works only as a 1000 ms clock
        // whose fraction drives the width and alpha update listener.
        final ObjectAnimator moveX = ObjectAnimator.ofFloat(animationView, "x", 0, 0);
        set.play(moveX);
        set.setInterpolator(new DecelerateInterpolator(2.5f));
        set.setDuration(1000);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // While rootView is disabled, the framework does not invoke its touch listener, so
                // taps cannot stop or restart recording during the banner.
                rootView.setEnabled(false);
                animationView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The full banner stays on screen for ANIM_DELAY_MS before it collapses into the
                // stop button.
                animationView.postDelayed(() -> {
                    showRecordControls();
                }, ANIM_DELAY_MS);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // The banner grows from 48dp to the width its layout declares. With density 3 (144 px) and
        // an end width of 300 px, the width at fraction 0.5 is 144 + 78 = 222 px.
        final int startWidth = DensityUtil.dpToPx(48.0f);
        final int endWidth = layout.getLayoutParams().width;
        moveX.addUpdateListener(animation -> {
            float p = animation.getAnimatedFraction();
            layout.getLayoutParams().width = startWidth + (int) ((endWidth - startWidth) * p);
            layout.requestLayout();
            // Alpha runs from 0.0001 up to 0.9991, so the texts fade in without being exactly 0 at
            // the start.
            tv.setAlpha(0.0001f + 0.999f * p);
            copy.setAlpha(0.0001f + 0.999f * p);
            icon.setAlpha(1.0f);
        });

        set.start();
    }

    /**
     * Collapses the countdown banner and shows the stop button.
     */
    final void showRecordControls() {
        // Runs after the countdown, when the layout width is still the expanded value, so that
        // width becomes the start of the collapse.
        final View layout = animationView.findViewById(R.id.record_ani_layout);
        final TextView tv = (TextView) animationView.findViewById(R.id.record_ani_timer_text);
        final TextView copy = (TextView) animationView.findViewById(R.id.record_ani_copy_text);
        final View icon = animationView.findViewById(R.id.record_ani_icon);

        AnimatorSet set = new AnimatorSet();

        final ObjectAnimator moveX = ObjectAnimator.ofFloat(animationView, "x", 0, 0);
        set.play(moveX);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(600);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                recordView.setVisibility(View.GONE);
                recordStopView.setVisibility(View.VISIBLE);
                recordLayout.setVisibility(View.VISIBLE);
                animationView.setVisibility(View.GONE);
                rootView.setEnabled(true);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // The reverse of the countdown growth: over 600 ms the width shrinks to 48dp and the texts
        // and icon fade to about 0.001.
        final int startWidth = layout.getLayoutParams().width;
        final int endWidth = DensityUtil.dpToPx(48.0f);
        moveX.addUpdateListener(animation -> {
            float p = animation.getAnimatedFraction();
            layout.getLayoutParams().width = startWidth - (int) ((startWidth - endWidth) * p);
            layout.requestLayout();
            tv.setAlpha(1 - 0.999f * p);
            copy.setAlpha(1 - 0.999f * p);
            icon.setAlpha(1 - 0.999f * p);
        });

        set.start();
    }

    final RecordManager.RecordListener createRecordListener() {
        // One formatter and separator are captured by the listener and reused on every tick. "00"
        // pads to two digits; for example, 125 seconds shows as 02:05.
        DecimalFormat format = new DecimalFormat("00");
        String sep = ":";
        return new RecordManager.RecordListener() {
            @Override
            public void onStart() {
                isRecording = true;
                startCountdownAnimation();
                LOG.debug("recording - onStart()");
                // While recording, the current plug dialog may be cancelled by an outside touch;
                // onSaved turns this back off.
                if (CafeDialogManager.getCurrent() != null && CafeDialogManager.getCurrent().getPlugDialog() != null) {
                    CafeDialogManager.getCurrent().getPlugDialog().setCanceledOnTouchOutside(true);
                }
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onSaved(String path) {
                // The UI reset, toast and media-scan broadcast need an attached activity and are
                // skipped without one. Notifying GlinkMediaHelper and dismissing still happen in
                // both cases.
                if (getActivity() != null) {
                    LOG.debug("recording = onStop()");
                    recordView.setVisibility(View.VISIBLE);
                    recordStopView.setVisibility(View.GONE);
                    timerText.setText("00:00");
                    Toast.makeText(getActivity(), getResources().getString(R.string.record_saved), Toast.LENGTH_SHORT).show();
                    // The media scanner is handed a file URI built from the saved path so the
                    // recording can be found by other apps.
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, UriUtil.parse("file://" + path)));
                    if (CafeDialogManager.getCurrent() != null && CafeDialogManager.getCurrent().getPlugDialog() != null) {
                        CafeDialogManager.getCurrent().getPlugDialog().setCanceledOnTouchOutside(false);
                    }
                }
                GlinkMediaHelper.notifyRecordFinished(UriUtil.parse("file://" + path).toString());
                dismissAllowingStateLoss();
            }

            @Override
            public void onError() {
                Log.e("PLUG", "Record error");
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onTick(long elapsedSeconds) {
                // Ticks that arrive before onStart has set isRecording do not touch the timer
                // text.
                if (!isRecording) {
                    return;
                }
                // Minutes are not capped at 59: 6000 seconds gives 100:00, because "00" sets a
                // minimum of two digits, not a maximum.
                int seconds = (int) (elapsedSeconds);
                String m = format.format(seconds / 60);
                String s = format.format(seconds % 60);
                timerText.setText(m + sep + s);
            }
        };
    }


    public void setListener(FloatingViews.FloatingViewCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen during a recording stops it and removes the widget; when idle, the
        // widget stays.
        if (isRecording) {
            RecordManager.stop();
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing decorView makes any pending MoveHandler step skip updateViewLayout.
        // RecordManager.reset runs on every destroy, whether or not this widget was recording.
        decorView = null;
        RecordManager.reset();
    }

    @Override
    public void dismiss() {
        // Both dismiss paths clear decorView before the window is removed, for the same reason as
        // in onDestroy.
        decorView = null;
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        decorView = null;
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A false result from RecordManager marks the widget as not recording, so later taps try
        // to start again.
        if (!RecordManager.onActivityResult(requestCode, resultCode, data)) {
            isRecording = false;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Slides the widget toward the nearest screen corner after release.
     */
    class MoveTimer extends Timer {

        private TimerTask task;
        /**
         * STEP_PX serves two roles: the divisor that turns a distance into a per-step speed, and
         * the number of steps before the timer cancels itself.
         */
        private final int STEP_PX = 200;

        MoveTimer(final Handler handler, final int direction) {
            // The counter is reset here because it lives in the outer fragment and is shared with
            // MoveHandler.
            moveCount = 0;
            int endX;
            int endY;
            if (direction == DIR_TOP_RIGHT) {
                // The speed is distance / STEP_PX + 1 pixels per step, at least 1, so 200 steps
                // always cover the distance. For x = 450 px, 450 / 200 = 2 gives 3 px per step and
                // 600 px of travel, and MoveHandler clamps at the edge.
                endX = screenSize.x - windowParams.x + windowParams.width;
                // A negative y is treated as 0, which gives the minimum speed of 1.
                endY = windowParams.y > 0 ? windowParams.y : 0;
                endX = endX / STEP_PX > 0 ? (endX / STEP_PX) + 1 : 1;
                endY = endY / STEP_PX > 0 ? (endY / STEP_PX) + 1 : 1;
            } else if (direction == DIR_TOP_LEFT) {
                endX = windowParams.x;
                endY = windowParams.y > 0 ? windowParams.y : 0;
                endX = endX / STEP_PX > 0 ? (endX / STEP_PX) + 1 : 1;
                endY = endY / STEP_PX > 0 ? (endY / STEP_PX) + 1 : 1;
            } else if (direction == DIR_BOTTOM_RIGHT) {
                endX = windowParams.x;
                endY = screenSize.y - windowParams.y + windowParams.height;
                endX = endX / STEP_PX > 0 ? (endX / STEP_PX) + 1 : 1;
                endY = endY / STEP_PX > 0 ? (endY / STEP_PX) + 1 : 1;
            } else if (direction == DIR_BOTTOM_LEFT) {
                endX = windowParams.x;
                endY = screenSize.y - windowParams.y + windowParams.height;
                endX = endX / STEP_PX > 0 ? (endX / STEP_PX) + 1 : 1;
                endY = endY / STEP_PX > 0 ? (endY / STEP_PX) + 1 : 1;
            } else {
                // An unknown direction leaves task null.
                return;
            }
            final int moveSpeedX = endX;
            final int moveSpeedY = endY;
            task = new TimerTask() {
                @Override
                public void run() {
                    // Each run posts one step to the main thread and stops the timer once
                    // MoveHandler has counted STEP_PX steps, so a few extra steps may already be
                    // queued; the edge clamps absorb them.
                    isMoving = true;
                    Message msg = new Message();
                    msg.what = direction;
                    msg.arg1 = moveSpeedX;
                    msg.arg2 = moveSpeedY;
                    handler.sendMessage(msg);
                    if (moveCount >= STEP_PX) {
                        MoveTimer.this.cancel();
                        isMoving = false;
                    }
                }
            };
        }

        public void startMoving() {
            // The task runs immediately and then every millisecond, as fast as Timer allows, until
            // it cancels itself.
            schedule(task, 0, 1);
        }
    }

    /**
     * Applies one step of the corner move, keeping the widget on screen.
     */
    @SuppressLint("HandlerLeak")
    class MoveHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            final int x = msg.arg1;
            final int y = msg.arg2;
            // arg1 and arg2 carry the per-step speeds from MoveTimer; the direction only chooses
            // their signs.
            switch (msg.what) {
                case DIR_TOP_LEFT:
                    windowParams.x -= x;
                    windowParams.y -= y;
                    break;
                case DIR_BOTTOM_LEFT:
                    windowParams.x -= x;
                    windowParams.y += y;
                    break;
                case DIR_TOP_RIGHT:
                    windowParams.x += x;
                    windowParams.y -= y;
                    break;
                case DIR_BOTTOM_RIGHT:
                    windowParams.x += x;
                    windowParams.y += y;
                    break;
            }
            // The clamps keep the window fully inside screenSize using the root view's measured
            // size. Once a side is reached, further steps keep it pinned there until the count
            // runs out.
            if (windowParams.x < 0) {
                windowParams.x = 0;
            } else if (windowParams.x + rootView.getWidth() > screenSize.x) {
                windowParams.x = screenSize.x - rootView.getWidth();
            }
            if (windowParams.y < 0) {
                windowParams.y = 0;
            } else if (windowParams.y + rootView.getHeight() > screenSize.y) {
                windowParams.y = screenSize.y - rootView.getHeight();
            }
            ++moveCount;
            if (decorView != null) {
                windowManager.updateViewLayout(decorView, windowParams);
            }
        }
    }
}
