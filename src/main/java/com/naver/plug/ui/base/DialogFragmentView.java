/*
 * Hosts a fragment view inside its own Android Dialog window and ties back keys, outside touches
 * and orientation changes to the FragmentStack. showDialog prepares the window parameters, copying
 * the service window's parameters when GlinkSdk runs in service mode. It then creates an
 * InnerDialog whose content is this view, records the orientation and shows it; removeFromDialog
 * detaches the view and dismisses the dialog. Opening and closing go through FragmentStack
 * transactions: showWithTag adds this view under a tag and puts it on the back stack, while
 * dismiss and cancel remove it. onDestroy clears window state and reports the close through the
 * overridable onDialogDismissed hook.
 */
package com.naver.plug.ui.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentStack;
import com.naver.plug.cafe.util.KeyEventUtils;
import com.naver.plug.cafe.util.Logger;

public abstract class DialogFragmentView extends FragmentView implements DialogInterface {
    public static final String TAG = DialogFragmentView.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(DialogFragmentView.class.getSimpleName());
    protected Dialog dialog;
    /**
     * Holds the window attributes last applied; after showDialog it refers to the dialog window's
     * own attributes object. onDestroy resets it to null, and a later showDialog outside service
     * mode reuses whatever it still holds.
     */
    private WindowManager.LayoutParams windowParams;
    private String tag;
    /**
     * When true, an ACTION_UP outside touchableView dismisses the dialog; only
     * setCanceledOnTouchOutside changes it after initView.
     */
    private boolean cancelOnOutsideTouch;
    private View touchableView;
    /**
     * Orientation at the last showDialog; onConfigurationChanged compares new configurations
     * against it.
     */
    protected int shownOrientation;

    public DialogFragmentView(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        cancelOnOutsideTouch = false;
        // On API level 26 and above the root is disabled but still clickable; a disabled clickable
        // view still consumes touches without performing clicks.
        if (Build.VERSION.SDK_INT >= 26) {
            setEnabled(false);
            setClickable(true);
        }
        // Consumes clicks so they do not reach views behind the dialog.
        setOnClickListener(view -> {});
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "onConfigurationChanged " + newConfig.orientation);
        // An orientation unlike the one recorded at showDialog tears the dialog down.
        if (newConfig.orientation != shownOrientation) {
            removeFromDialog();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onShowContent() {
        super.onShowContent();
        // Focus on this view lets dispatchKeyEvent see the back key once content is shown.
        requestFocus();
    }

    @Override
    public void showDialog() {
        super.showDialog();
        // Showing again while attached takes this view out of the old dialog and dismisses it
        // first, so only one dialog holds this view.
        if (isAttachedToWindow() && dialog != null) {
            Log.e(TAG, "This FragmentView is aleady added to window!");
            ((ViewGroup) getParent()).removeView(this);
            dialog.dismiss();
        }
        try {
            // In service mode the service window's parameters are copied field by field, so the
            // dialog starts from that window's type and flags.
            if (GlinkSdk.isServiceMode(getContext())) {
                WindowManager.LayoutParams serviceWindowParam = GlinkSdk.getServiceWindowParams(getContext());
                if (serviceWindowParam != null) {
                    windowParams = new WindowManager.LayoutParams();
                    windowParams.copyFrom(serviceWindowParam);
                    Log.d(TAG, "copy from service window");
                }
            }

            // Fallback when nothing was copied and nothing remains from an earlier show; in
            // service mode the type becomes TYPE_PHONE instead of the default application window
            // type.
            if (windowParams == null) {
                windowParams = new WindowManager.LayoutParams();
                if (GlinkSdk.isServiceMode(getContext())) {
                    windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            }
            dialog = createDialog();
            // Defaults are applied on top of any copied values, so width, height, gravity, dim,
            // format and animation from the service window do not survive.
            applyDefaultParams(windowParams);
            dialog.getWindow().setAttributes(windowParams);
            // Reading the attributes back leaves windowParams pointing at the window's live
            // object, which getWindowParam returns.
            windowParams = dialog.getWindow().getAttributes();
            // Recorded just before show, so the first configuration change with a different
            // orientation tears the dialog down.
            shownOrientation = getResources().getConfiguration().orientation;
            dialog.show();

        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a title-less dialog with a fully transparent background and this view as its content.
     * The window is made focusable so key events reach it, and outside-touch cancelling is off
     * because onTouchEvent handles outside taps itself.
     */
    private Dialog createDialog() {
        InnerDialog _dialog = new InnerDialog(getContext());

        _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        _dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        _dialog.setContentView(this);
        _dialog.setCanceledOnTouchOutside(false);

        return _dialog;
    }

    /**
     * Subclasses may override to change the window shape; flags are ORed in so existing flags are
     * kept, and dimAmount 0.6 darkens what is behind to 60 percent.
     */
    protected void applyDefaultParams(WindowManager.LayoutParams windowParams) {
        if (windowParams != null) {
            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.gravity = Gravity.CENTER;

            windowParams.dimAmount = 0.6f;
            windowParams.format = PixelFormat.TRANSPARENT;
            windowParams.windowAnimations = android.R.style.Animation_Dialog;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
    }

    public WindowManager.LayoutParams getWindowParam() {
        return windowParams;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key pops one FragmentStack entry when any exist; with an empty stack it
        // dismisses this view and finishes the SDK. Either way the key is consumed.
        if (KeyEventUtils.isBackKey(event)) {
            if (FragmentStack.getInstance().size() > 0) {
                FragmentStack.getInstance().pop();
            } else {
                dismiss();
                GlinkSdk.finish(getContext());
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void removeFromDialog() {
        try {
            // The view is detached from the content frame so it can be placed in a later dialog.
            // If that frame is missing, an empty view replaces the content to release this one.
            if (dialog != null && dialog.isShowing()) {
                ViewGroup contentView = (ViewGroup) dialog.findViewById(android.R.id.content);
                if (contentView != null) {
                    contentView.removeView(this);
                } else {
                    dialog.setContentView(new View(getContext()));
                }
                dialog.dismiss();
            }
            // Children are cleared even when no dialog is showing.
            removeAllViews();

        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        LOG.debug("onDestroy");
        windowParams = null;
        touchableView = null;
        tag = null;
        // The hook receives this view as the DialogInterface, not the underlying Dialog.
        onDialogDismissed(this);
        super.onDestroy();
    }

    /**
     * Hiding keeps the window and its contents, so passing false shows the same dialog again.
     */
    protected void setDialogCollapsed(boolean collapse) {
    	if (dialog != null) {
    		if (collapse) {
    			dialog.hide();
    		} else {
    			dialog.show();
    		}
    	}
    }

    protected void setDialogSize(int width, int height) {
    	if (dialog != null) {
    		dialog.getWindow().setLayout(width, height);
    	}
    }

    public void onDialogDismissed(DialogInterface dialog) {}

    public Dialog getPlugDialog() {
        return dialog;
    }

    /**
     * A null tag becomes the class's simple name followed by the current time in milliseconds; the
     * same tag names both the added entry and its back-stack record.
     */
    public void showWithTag(String tag) {
        if (tag == null) {
            tag = this.getClass().getSimpleName() + System.currentTimeMillis();
        }

        setTag(tag);

        FragmentStack.Transaction fragmentTransaction = FragmentStack.getInstance().beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }

    /**
     * Both cancel and dismiss commit the same removal transaction.
     */
    public void cancel() {
        LOG.debug("cancel");
        FragmentStack.Transaction fragmentTransaction = FragmentStack.getInstance().beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
    }

    public void dismiss() {
        LOG.debug("dismiss");
        FragmentStack.Transaction fragmentTransaction = FragmentStack.getInstance().beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void setCanceledOnTouchOutside(boolean cancel, View touchableView) {
        LOG.debug("setCanceledOnTouchOutside");

        this.touchableView = touchableView;
        this.cancelOnOutsideTouch = cancel;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LOG.debug("onTouchEvent");

        // Only ACTION_UP is checked, so a tap is judged where the finger lifts; down and move
        // events pass straight through.
        if (cancelOnOutsideTouch) {
            LOG.debug("isCancelOutsideTouch is true");
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:

                    // 영역 밖 터치인 경우 dialog 를 dismiss 시킵니다.
                    if (!isTouchInside(touchableView, (int) ev.getRawX(), (int) ev.getRawY())) {
                        dismiss();
                    }
                    break;
            }
        }

        return super.onTouchEvent(ev);
    }

    /**
     * A null view counts as inside, so nothing is dismissed. Raw screen coordinates are compared
     * with the view's on-screen bounds, edges included: a view at (100, 200) sized 300 by 150
     * contains x from 100 to 400 and y from 200 to 350.
     */
    private boolean isTouchInside(View view, int x, int y) {
        if (view == null) {
            return true;
        }

        final int[] coords = new int[2];
        view.getLocationOnScreen(coords);
        if (x < coords[0] || x > coords[0] + view.getWidth() || y < coords[1] || y > coords[1] + view.getHeight()) {
            return false;
        }
        return true;
    }


    @Override
    public String getTag() {
        return this.tag;
    }

    /**
     * Only a String tag is kept in the field getTag returns, so a non-String tag leaves getTag
     * returning the previous string.
     */
    @Override
    public void setTag(Object tag) {
        if (tag instanceof String) {
            this.tag = (String) tag;
        }
        super.setTag(tag);
    }

    /**
     * Sends the back key to the outer view, so the dialog's own back handling never runs; cancel
     * pops a FragmentStack entry, if any, before the normal cancel.
     */
    private class InnerDialog extends Dialog {
        InnerDialog(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
            if (KeyEventUtils.isBackKey(event)) {
                DialogFragmentView.this.dispatchKeyEvent(event);
                return true;
            }
            return super.dispatchKeyEvent(event);
        }

        @Override
        public void cancel() {
            LOG.debug("cancel");
            if (FragmentStack.getInstance().size() > 0) {
                FragmentStack.getInstance().pop();
            }
            super.cancel();
        }
    }
}
