// Stand-in for the sign-in library (com.nhn.android.naverlogin): a plain sign-in (id, password) against the stand-in server's token endpoint; tokens kept in SharedPreferences.
package com.nhn.android.naverlogin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.naver.glink.android.sdk.GlinkSdk;
import com.nhn.android.naverlogin.data.OAuthLoginState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class OAuthLogin {

    /** Gets the result of the login screen. */
    public static OAuthLoginHandler mOAuthLoginHandler;

    private static final OAuthLogin instance = new OAuthLogin();
    private static final String TOKEN_PATH = "/oauth2.0/token";

    public static OAuthLogin getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("naverlogin", Context.MODE_PRIVATE);
    }

    /**
     * The clientSecret argument is ignored and never stored, whereas the library keeps it and
     * sends it with the client id when it requests tokens; requestToken below sends neither.
     */
    public void init(Context context, String clientId, String clientSecret, String clientName) {
        prefs(context).edit().putString("clientId", clientId).putString("clientName", clientName).apply();
    }

    public OAuthLoginState getState(Context context) {
        SharedPreferences p = prefs(context);
        if (p.getString("clientId", null) == null) {
            return OAuthLoginState.NEED_INIT;
        }
        if (p.getString("refreshToken", null) == null) {
            return OAuthLoginState.NEED_LOGIN;
        }
        return getAccessToken(context) == null ? OAuthLoginState.NEED_REFRESH_TOKEN : OAuthLoginState.OK;
    }

    /** null when there is none or it has expired. */
    public String getAccessToken(Context context) {
        SharedPreferences p = prefs(context);
        return p.getLong("expiresAt", 0) > System.currentTimeMillis() ? p.getString("accessToken", null) : null;
    }

    public String getRefreshToken(Context context) {
        return prefs(context).getString("refreshToken", null);
    }

    /** Blocking; the new access token, or null when the server refuses the refresh token. */
    public String refreshAccessToken(Context context) {
        String refreshToken = getRefreshToken(context);
        return refreshToken == null ? null : requestToken(context, "grant_type=refresh_token&refresh_token=" + encode(refreshToken));
    }

    /** Blocking sign-in of the login screen; true when the server accepted id and password. */
    public boolean login(Context context, String id, String password) {
        return requestToken(context, "grant_type=password&id=" + encode(id) + "&password=" + encode(password)) != null;
    }

    public void logout(Context context) {
        prefs(context).edit().remove("accessToken").remove("refreshToken").remove("expiresAt").apply();
    }

    private String requestToken(Context context, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(GlinkSdk.getConfig().serverUrl + TOKEN_PATH).openConnection();
            try {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
                if (c.getResponseCode() != 200) {
                    return null;
                }
                JsonObject answer = JsonParser.parseString(read(c.getInputStream())).getAsJsonObject();
                String accessToken = answer.get("access_token").getAsString();
                prefs(context).edit().putString("accessToken", accessToken)
                        .putString("refreshToken", answer.get("refresh_token").getAsString())
                        .putLong("expiresAt", System.currentTimeMillis() + answer.get("expires_in").getAsLong() * 1000)
                        .apply();
                return accessToken;
            } finally {
                c.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
