/*
 * Keeps one draggable floating icon as a panel window attached to the host activity's window. All
 * state is static, so there is one icon per process. show builds the icon, or reveals an existing
 * one. Its touch listener drags it, or on a short tap calls openMenu, whose choices open the cafe
 * home, save a screenshot, run the record settings and record widget pair, or remove the icon.
 * params holds the icon's position and is shared by dragging, the menu's anchor and the record
 * widget.
 */
package com.naver.plug.cafe.ui.floating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.ui.dialog.FloatingMenuDialog;
import com.naver.plug.ui.dialog.RecordSettingDialog;
import com.naver.plug.ui.dialog.RecordWidgetDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The floating icon over the game. A tap opens FloatingMenuDialog: cafe opens the window, capture
 * saves a screenshot, video records the screen, trash removes the icon.
 */
public class FloatingViews {
    /**
     * Raw screen pixels. Movement under this on both axes between down and up counts as a tap.
     */
    private static final int TOUCH_SLOP = 20;

    public interface FloatingViewCallback {
        void onLongPress();

        void onTouchUp(MotionEvent event);

        void onClick(MotionEvent event, int x, int y);

        void onMove(MotionEvent event);
    }

    private static Activity activity;
    private static View icon;
    /**
     * Read by the menu's dismiss listener so the icon stays hidden while recording dialogs are up.
     */
    private static boolean recordOpen;
    private static WindowManager.LayoutParams params;

    /** Makes a view (a floating_button_background and floating_button_image pair) look like the icon. */
    public static void setupFloatingIcon(View view) {
        int size = view.getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view not yet laid out has no layout params; it then only gets the theme.
        if (lp != null) {
            lp.width = size;
            lp.height = size;
        }
        GlinkSdk.getTheme().applyFloatingButton(view, R.drawable.cf_btn_wdhome_normal);
    }

    @SuppressLint({"InflateParams", "ClickableViewAccessibility", "RtlHardcoded"})
    public static void show(Activity host) {
        // A repeated show only reveals the icon. The host argument is then ignored, so the icon
        // stays on the first activity.
        if (icon != null) {
            setVisible(true);
            return;
        }
        activity = host;
        recordOpen = false;
        icon = LayoutInflater.from(host).inflate(R.layout.widget_floating_icon, null, false);
        setupFloatingIcon(icon);
        int size = host.getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
        // A panel type with the host's window token ties the icon to that window. The two flags
        // let keys, and touches outside the icon's square, still reach the game.
        params = new WindowManager.LayoutParams(size, size, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        // The decor view has a token only once it is attached, so show must be called after the
        // activity window is up.
        params.token = host.getWindow().getDecorView().getWindowToken();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Starts at the right edge, vertically centred. For example, a 1080-pixel-wide screen and
        // a 150-pixel icon give x = 930.
        params.x = GlinkSdk.getDisplayInfo().getScreenSize().x - size;
        params.y = GlinkSdk.getDisplayInfo().getScreenSize().y / 2;
        icon.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY;
            int startX, startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Computed before the switch. On ACTION_DOWN the values are stale, but they are
                // not used there.
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves relative to the start position, so the icon follows the finger.
                        // For example, start x 930 and a finger moved 100 pixels left gives 830.
                        moveTo(startX + dx, startY + dy);
                        break;
                    case MotionEvent.ACTION_UP:
                        // A drag that ends back near its start also counts as a tap. Returning
                        // true consumes every event, so nothing under the icon gets it.
                        if (Math.abs(dx) < TOUCH_SLOP && Math.abs(dy) < TOUCH_SLOP) {
                            openMenu();
                        }
                        break;
                }
                return true;
            }
        });
        host.getWindowManager().addView(icon, params);
    }

    /** Removes the icon. */
    public static void hide() {
        if (icon != null) {
            // Setting icon to null makes the next show build a new icon and window.
            activity.getWindowManager().removeViewImmediate(icon);
            icon = null;
        }
    }

    public static void setVisible(boolean visible) {
        if (icon != null) {
            // INVISIBLE keeps the window attached at its position, so showing it again needs no
            // re-add.
            icon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private static void moveTo(int x, int y) {
        params.x = x;
        params.y = y;
        if (icon != null) {
            activity.getWindowManager().updateViewLayout(icon, params);
        }
    }

    static void openMenu() {
        // Anchors the menu at the icon's current position. If no menu is returned, nothing happens
        // and the icon stays visible.
        FloatingMenuDialog menu = FloatingMenuDialog.newInstance(params.x, params.y);
        if (menu == null) {
            return;
        }
        setVisible(false);
        // The icon returns when the menu closes, unless record settings were opened from it.
        menu.setDismissListener(() -> setVisible(!recordOpen));
        menu.setClickListener(v -> {
            menu.dismissAllowingStateLoss();
            onMenuItem(v.getId());
        });
        menu.show(activity.getFragmentManager(), FloatingMenuDialog.class.getSimpleName());
    }

    private static void onMenuItem(int id) {
        if (id == R.id.float_item_cafe) {
            Glink.startHome(activity);
        } else if (id == R.id.float_item_capture) {
            capture();
        } else if (id == R.id.float_item_video) {
            openRecordSettings();
        } else if (id == R.id.float_item_trash) {
            hide();
        }
    }

    private static void openRecordSettings() {
        FragmentManager fm = activity.getFragmentManager();
        // the icon stays hidden until the settings are left without recording, or the widget is gone
        recordOpen = true;
        // A one-element array, because the lambda below must write it while the captured variable
        // stays effectively final. It records whether the settings dialog ended with a chosen
        // config.
        boolean[] chosen = {false};
        fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                // Ends the session when the record widget is destroyed, or when the settings
                // dialog goes without a choice. After a choice, the settings dialog's destruction
                // is ignored and the widget is awaited. The callback then unregisters itself, so
                // each session restores the icon once.
                if (f instanceof RecordWidgetDialog || (f instanceof RecordSettingDialog && !chosen[0])) {
                    fm.unregisterFragmentLifecycleCallbacks(this);
                    recordOpen = false;
                    setVisible(true);
                }
            }
        }, false);
        setVisible(false);
        RecordSettingDialog settings = RecordSettingDialog.newInstance();
        settings.setListener(config -> {
            chosen[0] = true;
            RecordWidgetDialog widget = RecordWidgetDialog.newInstance(config);
            widget.setListener(new FloatingViewCallback() {
                @Override
                public void onLongPress() {}

                @Override
                public void onTouchUp(MotionEvent event) {}

                @Override
                public void onClick(MotionEvent event, int x, int y) {
                    // Stores the widget's click position in the shared params, so the next menu
                    // opens there and the next drag of the icon starts from it.
                    params.x = x;
                    params.y = y;
                }

                @Override
                public void onMove(MotionEvent event) {}
            });
            widget.show(fm, RecordWidgetDialog.class.getSimpleName());
        });
        settings.show(fm, RecordSettingDialog.class.getSimpleName());
    }

    /** Saves the game screen as a PNG in Pictures. */
    private static void capture() {
        View decor = activity.getWindow().getDecorView();
        // The decor view has zero size before its first layout, and a bitmap of zero width or
        // height cannot be created.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The result of mkdirs is not checked. If the folder is missing, opening the stream throws
        // and is caught below.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The millisecond timestamp gives each capture its own file name.
        File file = new File(dir, "glink_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Any write failure ends the capture silently: no media scan and no toast.
            return;
        }
        // Asks the media scanner to index the file so gallery apps see it. The toast then shows
        // the saved path.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        Toast.makeText(activity, file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
    }
}
