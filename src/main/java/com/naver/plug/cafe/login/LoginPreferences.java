/*
 * Keeps the lounge session in one private SharedPreferences file. Each save opens its own editor
 * and applies it, which updates memory at once and writes to disk in the background, so
 * refreshUser's four saves are four separate writes.
 */
package com.naver.plug.cafe.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lounge session: token, refresh token, member number and validity time.
 */
public class LoginPreferences {

    private static final String NAME = "com.naver.plug.login";
    private static final String TOKEN = "token";
    private static final String REFRESH_TOKEN = "refreshToken";
    private static final String USER_NO = "userNo";
    private static final String VALIDATE_AT = "validateAt";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveToken(Context context, String token) {
        // A null token removes the key, so getToken then returns null.
        prefs(context).edit().putString(TOKEN, token).apply();
    }

    public static void saveRefreshToken(Context context, String refreshToken) {
        prefs(context).edit().putString(REFRESH_TOKEN, refreshToken).apply();
    }

    public static void saveUserNo(Context context, int userNo) {
        prefs(context).edit().putInt(USER_NO, userNo).apply();
    }

    public static void saveValidateAt(Context context, long validateAt) {
        prefs(context).edit().putLong(VALIDATE_AT, validateAt).apply();
    }

    public static String getToken(Context context) {
        return prefs(context).getString(TOKEN, null);
    }

    public static int getUserNo(Context context) {
        // Gives -1 when no member number was ever saved.
        return prefs(context).getInt(USER_NO, -1);
    }
}
