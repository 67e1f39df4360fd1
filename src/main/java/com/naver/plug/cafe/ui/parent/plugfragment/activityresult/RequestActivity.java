/*
 * A short-lived activity that carries out one request named by the launching intent's action and
 * closes once the answer comes back. The request is either a runtime permission request, the
 * screen for the draw-over-other-apps setting, or a pick intent launched for a result. onCreate
 * reads the action and dispatches it. The answer arrives in onActivityResult or
 * onRequestPermissionsResult; each passes it to the PermissionResultHandlerImpl built in onCreate
 * and then finishes. A missing or unknown action, or a request with nothing to do on the running
 * API level, finishes at once.
 */
package com.naver.plug.cafe.ui.parent.plugfragment.activityresult;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.lifecycle.PermissionResultHandler;
import com.naver.plug.cafe.ui.parent.plugfragment.lifecycle.PermissionResultHandlerImpl;

/**
 * onActivityResult 에 응답하기 위해 부르는 임시액티비티
 */
public class RequestActivity extends Activity {

    /**
     * 다루고자 하는 INTENT ACTION 밑 Intent extras
     */
    public static final String ACTION_REQUEST_PERMISSION = "REQ_PERMISSON";
    /**
     * Extra key under which the pick action carries the real Intent to launch.
     */
    public static final String EXTRA_INTENT = "BUNDLE_INTENT";
    /**
     * Request-code key: the pick action reads it from the top-level extras, the permission action
     * from the nested bundle.
     */
    public static final String EXTRA_REQUEST_CODE = "BUNDLE_REQ_CODE";
    /**
     * Key of the permission-name array inside the nested permission bundle.
     */
    public static final String EXTRA_PERMISSIONS = "BUNDLE_REQ_PERMISSION";
    public static final String ACTION_OVERLAY_PERMISSION = "OVERLAY_PERMISSION";

    /**
     * Request code used for the overlay settings screen; it reaches the result handler along with
     * that screen's result.
     */
    public static final int OVERLAY_REQUEST_CODE = 0x2711;

    /**
     * Created in onCreate before any intent check, so both result callbacks can forward to it even
     * when onCreate returns early.
     */
    private PermissionResultHandler resultHandler;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resultHandler = new PermissionResultHandlerImpl(this);

        Intent intent = getIntent();
        // With no intent the method returns before setting content or finishing, so the activity
        // stays open.
        if (intent == null) {
            return;
        }

        setContentView(R.layout.activity_request);

        String action = intent.getAction();
        if (action == null) {
            this.finish();
            return;
        }
        switch (action) {
            case ACTION_REQUEST_PERMISSION:
                requestPermissionsFromIntent(intent);
                break;
            case ACTION_OVERLAY_PERMISSION:
                requestOverlayPermission();
                break;
            case Intent.ACTION_PICK:
                // The intent to launch travels as a Parcelable extra; the request code falls back
                // to 0 when absent.
                Intent pickIntent = intent.getParcelableExtra(EXTRA_INTENT);
                int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
                launchIntentForResult(pickIntent, requestCode);
                break;
            default:
                this.finish();
                break;
        }
    }

    /**
     * SDK 23 부터 추가된 화면 위로 그리기 설정 요청
     */
    private void requestOverlayPermission() {
        // Settings.canDrawOverlays exists only from API 23. Below that, or when it is already
        // granted, there is nothing to ask, so the activity just closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_REQUEST_CODE);
            } else {
                this.finish();
            }
        } else {
            this.finish();
        }
    }

    private void launchIntentForResult(Intent intent, int requestCode) {
        // A null wrapped intent launches nothing and does not finish the activity here.
        if (intent == null) {
            return;
        }
        // Keeps the launched screen out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        startActivityForResult(intent, requestCode);
    }

    private void requestPermissionsFromIntent(Intent intent) {
        // 마시멜로 미만에서는 처리하지 않음
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.finish();
            return;
        }

        if (intent == null)
            return;

        // Permission extras are nested in a Bundle stored under the action string itself as key,
        // not under the top-level extras.
        Bundle request = intent.getBundleExtra(ACTION_REQUEST_PERMISSION);
        String[] permissions = request.getStringArray(EXTRA_PERMISSIONS);
        int requestCode = request.getInt(EXTRA_REQUEST_CODE);

        // With no permission array no request is made and nothing finishes the activity.
        if (permissions != null) {
            requestPermissions(permissions, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The handler sees the result before finish, so every launch ends after exactly one
        // result, whatever the request code.
        if (resultHandler != null) {
            resultHandler.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        this.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Finishing here ends the permission round trip whether the permissions were granted or
        // denied.
        if (resultHandler != null) {
            resultHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        this.finish();
    }
}
