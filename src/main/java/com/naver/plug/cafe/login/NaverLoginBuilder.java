/*
 * Runs a login through the Naver OAuth SDK and reports the outcome through one shared
 * OAuthLoginHandler. login() reads the stored OAuth state: a state that needs a login goes
 * straight to startLogin, while a state with a refresh token first tries to refresh the access
 * token on a background task and falls back to startLogin when no token comes back. startLogin
 * either reports failure at once when alerts are disabled, opens the OAuth activity directly, or
 * shows the alert message and opens the activity on the positive button. Results reach the handler
 * either through runHandler or through OAuthLogin, on which openLoginActivity installs the handler
 * before launching OAuthLoginActivity.
 */
package com.naver.plug.cafe.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.requests.AfterLoginRequest;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.overlay.CafeDialogManager;
import com.naver.plug.cafe.ui.parent.plugfragment.lifecycle.PlugLifecycle;
import com.naver.plug.cafe.ui.widget.progress.ProgressDialogs;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.ui.dialog.AlertDialogFragmentView;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.connection.NetworkState;
import com.nhn.android.naverlogin.ui.OAuthLoginActivity;

import java.util.UUID;

public class NaverLoginBuilder extends LoginBuilders.Builder {

    private static final String TAG = "NaverLoginBuilder";
    /**
     * Created once per builder and shared by runHandler and the OAuth activity path, so the
     * refresh flow and the interactive flow report through the same callback.
     */
    private final OAuthLoginHandler loginHandler;

    /**
     * 로그인 성공, 실패 콜백 핸들러
     */
    @SuppressLint("HandlerLeak")
    NaverLoginBuilder(final Glink.OnLoggedInListener listener) {
        super(listener);

        // If the SDK context is gone, the listener is never called. Otherwise API state is reset
        // and a LoginEvent with the outcome is posted. The after-login request runs only on
        // success.
        loginHandler = new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
                Context context = GlinkSdk.getContext();
                if (context == null) {
                    return;
                }
                // The listener may be null; the API reset and the event post still happen without
                // it.
                if (listener != null) {
                    listener.onLoggedIn(success);
                }
                ApiRequests.reset();
                EventBus.post(new LoginHelper.LoginEvent(success));
                if (success) {
                    AfterLoginRequest.request(context);
                }
            }
        };
    }

    @Override
    public void login() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "login execute");
            Log.d(TAG, "alertMessage: " + alertMessage);
            Log.d(TAG, "handler: " + loginHandler);
        }
        Context context = GlinkSdk.getContext();
        // Without an SDK context nothing happens at all: no login screen and no handler call, so
        // the listener never hears back.
        if (context == null) {
            return;
        }
        // Prepared with the context before the OAuth state is read below.
        LoginHelper.LoginType.NAVER.init(context);
        OAuthLogin instance = OAuthLogin.getInstance();

        // The switch has no default branch, so any state other than NEED_LOGIN, NEED_REFRESH_TOKEN
        // and OK returns without calling the handler.
        switch (instance.getState(context)) {
            case NEED_LOGIN:
                startLogin(context);
                break;
            case NEED_REFRESH_TOKEN:
            case OK:
                // Both a token needing refresh and an OK state go through a refresh; without a
                // stored refresh token there is nothing to refresh, so the interactive login
                // starts instead.
                if (!TextUtils.isEmpty(instance.getRefreshToken(context))) {
                    // 갱신된 토큰이 없으면 다시 로그인한다.
                    RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context, accessToken -> {
                        if (TextUtils.isEmpty(accessToken)) {
                            startLogin(context);
                        } else {
                            // A non-empty access token counts as a successful login without
                            // showing any login screen.
                            runHandler(true);
                        }
                    });
                    // Runs asynchronously, so login() returns before the result is known; the
                    // callback fires later from onPostExecute on the main thread.
                    refreshTokenTask.execute();
                } else {
                    startLogin(context);
                }
                break;
        }
    }

    /**
     * Shared exit for results decided in this class rather than by the OAuth activity; any
     * exception from the listener, the event post or the after-login request is logged and
     * swallowed so it does not reach the caller.
     */
    final void runHandler(boolean success) {
        try {
            loginHandler.run(success);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    private void startLogin(final Context context) {
        // With alerts disabled no UI is shown and the login is reported as failed right away.
        if (!alertEnabled) {
            runHandler(false);
        } else {
            // An empty alertMessage skips the confirmation dialog; otherwise the ButtonListener is
            // built from dialogListener and only onPositiveClick is overridden here to open the
            // login screen.
            if (TextUtils.isEmpty(alertMessage)) {
                openLoginActivity(context, loginHandler);
            } else {
                AlertDialogFragmentView.newButtonBuilder(context, alertMessage)
                        .setListener(new AlertDialogFragmentView.ButtonListener(dialogListener) {
                            @Override
                            public void onPositiveClick(DialogInterface dialog, int which) {
                                openLoginActivity(context, loginHandler);
                            }
                        })
                        .show();
            }
        }
    }

    private void openLoginActivity(final Context context, final OAuthLoginHandler handler) {
        // When the lambda is called with retry true this method runs again, so every retry
        // re-checks connectivity before launching.
        boolean available = NetworkState.checkConnectivity(context, true, retry -> {
            if (retry) {
                openLoginActivity(context, handler);
            }
        });
        // When no connection is available nothing is launched here and this method does not call
        // the handler.
        if (available) {
            // 로그인 결과를 받을 핸들러를 SDK에 직접 지정한다.
            OAuthLogin.mOAuthLoginHandler = handler;

            Intent web = new Intent(context, OAuthLoginActivity.class);
            // When GlinkSdk reports a new task is needed, open dialogs are dismissed, the activity
            // starts in its own task hidden from recents, and PlugLifecycle records that an
            // external activity was launched.
            if (GlinkSdk.needsNewTask(context)) {
                CafeDialogManager.dismissAll();
                web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                web.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                web.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                web.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                PlugLifecycle.setExternalActivityLaunched(true);
            }
            context.startActivity(web);
        }
    }

    /**
     * Refreshes the access token off the main thread, with a progress indicator shown for the
     * duration of the request.
     */
    static class RefreshTokenTask extends AsyncTask<Void, Void, String> {

        @SuppressLint("StaticFieldLeak")
        private Context context;
        private ResultCallback callback;
        /**
         * Random per task, so the hide in deliverResult closes the indicator this task opened and
         * not one shown by another request.
         */
        private final String requestId = UUID.randomUUID().toString();

        RefreshTokenTask(Context context, ResultCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            ProgressDialogs.show(requestId);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Called on the background thread; the returned token, which may be empty, is passed
            // to onPostExecute.
            return OAuthLogin.getInstance().refreshAccessToken(context);
        }

        @Override
        protected void onPostExecute(String accessToken) {
            deliverResult(accessToken);
        }

        /**
         * The callback runs before the indicator is hidden, so a fallback startLogin begins while
         * it is still showing; with a null callback the indicator is still hidden.
         */
        private void deliverResult(String accessToken) {
            if (callback != null) {
                callback.onResult(accessToken);
            }
            ProgressDialogs.hide(requestId);
        }

        interface ResultCallback {
            void onResult(String accessToken);
        }
    }
}
