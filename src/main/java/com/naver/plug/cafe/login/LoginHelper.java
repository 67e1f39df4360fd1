/*
 * Chooses the login path and reads or clears the cafe login. builder takes the lounge path when
 * mootEnabled is set and the Naver OAuth path otherwise. getAccessToken and logout set up the
 * OAuth client before each use, and logout announces the change with a LoginEvent.
 */
package com.naver.plug.cafe.login;

import android.content.Context;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.moot.login.MootSession;
import com.nhn.android.naverlogin.OAuthLogin;

public class LoginHelper {

    private static final LoginHelper instance = new LoginHelper();

    public static LoginHelper getInstance() {
        return instance;
    }

    public LoginBuilders.Builder builder(Context context, Glink.OnLoggedInListener listener) {
        // Decided from the config on each call, so changing mootEnabled switches the path for the
        // next login.
        if (GlinkSdk.getConfig().isMootEnabled()) {
            // the lounge logs in through its own page in the in-app browser
            return new LoginBuilders.Builder(listener) {
                @Override
                public void login() {
                    MootSession.login(context, listener);
                }
            };
        }
        return new NaverLoginBuilder(listener);
    }

    /** Token the requests carry; null when logged out. */
    public String getAccessToken(Context context) {
        // No context means no token, which is also why cafe-mode isLoggedIn is false after finish.
        if (context == null) {
            return null;
        }
        // init runs before every read rather than once.
        LoginType.NAVER.init(context);
        return OAuthLogin.getInstance().getAccessToken(context);
    }

    public void logout(Context context) {
        LoginType.NAVER.init(context);
        OAuthLogin.getInstance().logout(context);
        // the lounge session ends too
        LoginPreferences.saveToken(context, null);
        ApiRequests.reset();
        // Posted last, after both sessions are cleared and the requests are reset.
        EventBus.post(new LoginEvent(false));
    }

    /** Posted when the login state changes. */
    public static class LoginEvent {
        public final boolean loggedIn;

        public LoginEvent(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }
    }

    public enum LoginType {
        NAVER;

        private static final String CLIENT_ID = "glink-sdk";
        private static final String CLIENT_SECRET = "glink-sdk";

        public void init(Context context) {
            // The app's label is passed to the OAuth client as its name.
            CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
            OAuthLogin.getInstance().init(context, CLIENT_ID, CLIENT_SECRET, String.valueOf(appName));
        }
    }
}
