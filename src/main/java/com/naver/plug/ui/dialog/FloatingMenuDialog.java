/*
 * Shows a full-screen, transparent dialog that slides a copy of the floating icon from the screen
 * point given to newInstance toward a screen edge, then opens the floating action menu there. The
 * open direction and target point depend on the orientation and on which half of the screen the
 * icon sits in, and the slide time grows with the vertical distance. A static field allows one
 * live instance and is cleared in onDismiss. Item clicks go to the caller's click listener, and
 * the dialog dismisses itself when the backdrop is tapped, the menu closes, the host pauses or the
 * live-status request fails.
 */
package com.naver.plug.ui.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.github.clans.fab.AbsFloatingActionMenu;
import com.github.clans.fab.FloatingActionButton;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.floating.FloatingViews;
import com.naver.plug.cafe.util.AppUtils;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

public class FloatingMenuDialog extends DialogFragment implements View.OnClickListener {
  /**
   * Base and scale of the slide duration in milliseconds: a vertical distance of half the screen
   * height gives 80 + 160 = 240 ms.
   */
  private static final int ANIM_OFFSET = 80;
  private static final int ANIM_SCALE = 160;
  /**
   * Set by newInstance and cleared in onDismiss, so a second newInstance call returns null until
   * the shown dialog is dismissed.
   */
  @SuppressLint("StaticFieldLeak") private static FloatingMenuDialog instance;

  Handler handler;
  private View rootView;
  private Point screenSize = new Point();
  private DismissListener dismissListener;
  private View.OnClickListener clickListener;

  /**
   * Returns null while an instance is already held, so callers must null-check; x and y are stored
   * as arguments and read back in startMenuAnimation.
   */
  public static FloatingMenuDialog newInstance(int x, int y) {
    // Allow showing only one instance.
    if (instance == null) {
      Bundle bundle = new Bundle();
      instance = new FloatingMenuDialog();
      bundle.putInt("X", x);
      bundle.putInt("Y", y);
      instance.setArguments(bundle);
      return instance;
    }

    return null;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new MenuDialog(getActivity(), getTheme());

    // requestFeature has to run before the dialog's content is set, which is why it happens here
    // rather than in onStart.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    return dialog;
  }

  @Override
  public void onStart() {
    super.onStart();

    if (getDialog() == null) {
      return;
    }

    WindowManager.LayoutParams windowLayoutParams = getDialog().getWindow().getAttributes();

    windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    windowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    windowLayoutParams.x = 0;
    // screenSize is filled in onCreateView, which runs before onStart, so this reads the real
    // display height rather than zero.
    windowLayoutParams.y = screenSize.y / 2;
    getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // A touch outside the window cancels and dismisses the dialog.
    getDialog().setCanceledOnTouchOutside(true);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getDialog().getWindow().setWindowAnimations(R.style.widget_show_animation);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so button visibility is re-evaluated each time the dialog comes back
    // to the front.
    checkLiveStatus();
  }

  @Override
  public void onPause() {
    super.onPause();
    // The menu never outlives a pause; allowing state loss lets the dismiss commit even after the
    // host has saved its state.
    dismissAllowingStateLoss();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.widget_dialog, container, false);
    // Positions and durations computed in onViewCreated need the display size, so it is captured
    // here first.
    getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
    handler = new Handler();

    return rootView;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    DebugLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
    super.onViewCreated(view, savedInstanceState);

    // A tap on the backdrop, outside any menu button, closes the dialog.
    rootView.setOnClickListener(v -> dismiss());
    bindClickListeners(rootView);
    updateCaptureVisibility(rootView);
    startMenuAnimation(rootView);
  }

  /**
   * Resets button visibility first, then, only when live streaming is enabled, asks asynchronously
   * for cafe info; the live button is hidden only when the cafe is not live, and a failed request
   * closes the whole dialog.
   */
  private void checkLiveStatus() {
    updateItemButtons();

    if (GlinkSdk.isLiveStreamingEnabled()) {
      ApiRequests.forStreamingCafeRequest.execute(getActivity(), new RequestListener() {
        private void hideLiveButton(@NonNull Responses.CafeInfo cafeInfo) {
          FloatingActionButton liveItem = (FloatingActionButton)
              rootView.findViewById(R.id.float_item_live);
          if (!cafeInfo.live) {
            liveItem.setVisibility(View.GONE);
          }
        }

        @Override
        public void onFailure(@NonNull PlugError error) {
          dismiss();
        }

        @Override
        public void onSuccess(@NonNull Response response) {
          hideLiveButton((Responses.CafeInfo) response);
        }
      });
    }
  }

  /**
   * The video button shows only if the device can record and the SDK allows recording;
   * requestLayout makes the visibility and badge changes take effect.
   */
  private void updateItemButtons() {
    // visibility of video button
    FloatingActionButton videoItem = (FloatingActionButton)
        rootView.findViewById(R.id.float_item_video);
    videoItem.setVisibility(isVideoAvailable() ? View.VISIBLE : View.GONE);

    // visibility of NEW icon
    FloatingActionButton cafeItem = (FloatingActionButton)
        rootView.findViewById(R.id.float_item_cafe);
    cafeItem.setShowNewIcon(false);

    cafeItem.requestLayout();
    rootView.requestLayout();
  }

  private boolean isVideoAvailable() {
    return AppUtils.canRecordVideo(getActivity()) &&
        GlinkSdk.isVideoRecordEnabled();
  }

  /**
   * Forwards the click to the caller and does nothing if no listener is set; the dialog itself
   * stays open.
   */
  @Override
  public void onClick(View view) {
    if (clickListener != null) {
      clickListener.onClick(view);
    }
  }

  private void bindClickListeners(View view) {
    if (view == null) {
      return;
    }

    view.findViewById(R.id.float_item_cafe).setOnClickListener(this);
    view.findViewById(R.id.float_item_capture).setOnClickListener(this);
    view.findViewById(R.id.float_item_video).setOnClickListener(this);
    view.findViewById(R.id.float_item_live).setOnClickListener(this);
    view.findViewById(R.id.float_item_trash).setOnClickListener(this);
  }

  private void updateCaptureVisibility(View view) {
    boolean visible = AppUtils.canCaptureScreen(getActivity());
    view.findViewById(R.id.float_item_capture).setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Keeps the menu hidden while the icon copy slides from the icon position to the menu position;
   * when the slide ends the two views swap and the menu is opened, so its items appear where the
   * icon landed.
   */
  private void startMenuAnimation(View rootView) {
    final AbsFloatingActionMenu menu = (AbsFloatingActionMenu) rootView.findViewById(R.id.float_menu);
    final View aniView = rootView.findViewById(R.id.ani_view);
    FloatingViews.setupFloatingIcon(aniView);

    // floating icon coordinate
    int x = getArguments().getInt("X", 0);
    int y = getArguments().getInt("Y", 0);
    int direction = getMenuDirection(x, y);
    Point iconPosition = makePoint(x, y);
    Point menuPosition = getMenuPosition(direction, x);
    int duration = computeAnimationDuration(iconPosition.y, menuPosition.y);

    menu.setVisibility(View.GONE);
    // Closing the menu by any means also dismisses the dialog.
    menu.setOnMenuToggleListener(opened -> {
      if (!opened) {
        dismiss();
      }
    });

    Configuration configuration = getResources().getConfiguration();

    // portrait mode, icon on the right half of the screen
    if (x > screenSize.x / 2 && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
      menu.setOpenLabel(0);
      // align the menu to the right edge of the screen
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
          menu.getLayoutParams();
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    menu.setOpenDirection(direction);
    rootView.invalidate();

    Animation animation = createTranslateAnimation(duration, iconPosition.x, iconPosition.y,
        menuPosition.x, menuPosition.y);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        aniView.setVisibility(View.GONE);
        menu.setVisibility(View.VISIBLE);
        // The toggle is posted 20 ms later instead of being called at once after the menu becomes
        // visible.
        handler.postDelayed(() -> menu.toggle(true), 20);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });

    aniView.startAnimation(animation);
    aniView.setVisibility(View.VISIBLE);
  }

  /*
   * x,y -> floating button's position right before animation appear
   * returns the menu's open direction: 0 up, 1 down, 2 left, 3 right
   */
  private int getMenuDirection(int x, int y) {
    // Example in portrait on a 1080x1920 screen: y = 1500 is above 960, so the menu opens up (0);
    // in landscape x decides left or right, and any other orientation falls back to down.
    Configuration configuration = getResources().getConfiguration();

    if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
      if (y > screenSize.y / 2) {
        return 0;
      } else {
        return 1;
      }
    } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
      if (x > screenSize.x / 2) {
        return 2;
      } else {
        return 3;
      }
    }

    return 1;
  }

  private Point makePoint(int x, int y) {
    Point point = new Point();

    point.x = x;
    point.y = y;

    return point;
  }

  /**
   * Returns the top-left corner of a size-by-size box inset by padding; e.g. width 1080, height
   * 1920, size 100, padding 20, x = 900, direction 0 gives (960, 1800). Directions 2 and 3 center
   * the box vertically, and any other value leaves (0, 0).
   */
  private Point getMenuPosition(int direction, int x) {
    int size = getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
    int padding = getResources().getDimensionPixelSize(R.dimen.glink_widget_padding);
    Point point = new Point();

    switch (direction) {
      case 1:
        if (x > screenSize.x / 2) {
          point.x = screenSize.x - size - padding;
        } else {
          point.x = padding;
        }
        point.y = padding;
        break;
      case 0:
        if (x > screenSize.x / 2) {
          point.x = screenSize.x - size - padding;
        } else {
          point.x = padding;
        }
        point.y = screenSize.y - size - padding;
        break;

      case 2:
        point.x = screenSize.x - size - padding;
        point.y = screenSize.y / 2 - size / 2;
        break;
      case 3:
        point.x = padding;
        point.y = screenSize.y / 2 - size / 2;
        break;
    }

    return point;
  }

  private int computeAnimationDuration(int elementY, int menuY) {
    int distance = Math.abs(elementY - menuY);
    // Integer percentage of half the screen height, which exceeds 100 when the distance is larger;
    // e.g. height 1920 and distance 480 give ratio 50 and 80 + 160 * 50 / 100 = 160 ms.
    int ratio = distance * 100 / (screenSize.y / 2);

    return (int) (ANIM_OFFSET + ANIM_SCALE * ratio / 100.f);
  }

  private Animation createTranslateAnimation(long duration, int start_x, int start_y, int end_x,
      int end_y) {
    // TranslateAnimation takes fromX, toX, fromY, toY, so the start and end arguments are
    // interleaved here.
    Animation animation = new TranslateAnimation(start_x, end_x, start_y, end_y);
    animation.setStartOffset(0);
    animation.setDuration((int) duration);
    // false lets each child animation keep its own interpolator.
    AnimationSet animationSet = new AnimationSet(false);
    animationSet.addAnimation(animation);

    return animationSet;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    if (dismissListener != null) {
      dismissListener.onDismissed();
    }
    // Clearing the static reference is what lets newInstance create a new dialog.
    instance = null;
    super.onDismiss(dialog);
  }

  public void setDismissListener(DismissListener dismissListener) {
    this.dismissListener = dismissListener;
  }

  public void setClickListener(View.OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public interface DismissListener {
    void onDismissed();
  }

  private class MenuDialog extends Dialog {

    MenuDialog(Context context, int theme) {
      super(context, theme);
    }

    @Override
    public void onAttachedToWindow() {
      super.onAttachedToWindow();
    }
  }
}
