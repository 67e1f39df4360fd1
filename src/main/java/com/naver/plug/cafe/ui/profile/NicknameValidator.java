/*
 * Runs a nickname through the empty, byte-length, allowed-character, current-nickname and optional
 * server checks in that order, stopping at the first one that decides and reporting a single
 * callback result. The server answer arrives later, so the latest text is kept in a field and
 * answers for older texts are dropped. join posts a nickname without checking it.
 */
package com.naver.plug.cafe.ui.profile;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.cafe.util.ByteLengthInputFilter;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Checks a nickname (length in KSC5601 bytes, letters, then availability on the server) and joins
 * the cafe with it. Results reach the Callback.
 */
public class NicknameValidator {
    /**
     * Both bounds are inclusive and counted in KSC5601 bytes, not characters.
     */
    static final int MIN_BYTES = 2;
    static final int MAX_BYTES = 20;
    /**
     * One or more digits, ASCII letters or Hangul syllables; spaces and symbols fail.
     */
    private static final Pattern ALLOWED = Pattern.compile("[0-9a-zA-Z\\uAC00-\\uD7A3]+");

    public interface Callback {
        void onReset();

        void onChecked(Responses.NicknameCheck nicknameCheck, String text, boolean enable, @ColorRes int color);

        void onResponse(Response response);

        void onError(PlugError error);
    }

    private final Callback callback;
    /**
     * The latest text passed to validate; it is set even for empty input, so a pending answer for
     * an earlier text is dropped.
     */
    private String checking;

    public NicknameValidator(Callback callback) {
        this.callback = callback;
    }

    public static CharSequence getGuideText(Context context) {
        return context.getString(R.string.nickname_guide, MIN_BYTES, MAX_BYTES);
    }

    /**
     * Caps what can be typed at MAX_BYTES, the same limit as the upper length check.
     */
    public static InputFilter[] getInputFilters() {
        return new InputFilter[]{new ByteLengthInputFilter(MAX_BYTES)};
    }

    /**
     * allowCurrent: the member's current nickname counts as usable (profile edit). checkServer:
     * ask the server whether the nickname is taken once it passes the local rules.
     */
    public void validate(final String nickname, boolean allowCurrent, boolean checkServer, String currentNickname,
            final Context context) {
        checking = nickname;
        if (TextUtils.isEmpty(nickname)) {
            // Empty or null input clears the message instead of reporting an error.
            callback.onReset();
            return;
        }
        // E.g. ten Hangul syllables of two bytes each give 20 and pass, eleven give 22 and fail,
        // and a single ASCII letter gives 1 and fails.
        int length = byteLength(nickname);
        if (length < MIN_BYTES || length > MAX_BYTES) {
            callback.onChecked(null, context.getString(R.string.nickname_length_error, MIN_BYTES, MAX_BYTES),
                    false, R.color.nickname_error);
            return;
        }
        // Only reached for lengths in range, so a too-long text with symbols reports the length
        // error.
        if (!ALLOWED.matcher(nickname).matches()) {
            callback.onChecked(null, context.getString(R.string.nickname_char_error), false, R.color.nickname_error);
            return;
        }
        // On profile edit, keeping the same nickname passes without asking the server.
        if (allowCurrent && nickname.equals(currentNickname)) {
            callback.onChecked(null, context.getString(R.string.nickname_available), true, R.color.nickname_ok);
            return;
        }
        if (!checkServer) {
            callback.onChecked(null, context.getString(R.string.nickname_available), true, R.color.nickname_ok);
            return;
        }
        // Server check; its answer reaches onChecked only if no newer text has come in since.
        RequestBuilders.PLUG_API_GW.get(ApiRequests.NICKNAME_CHECK, Collections.singletonMap("nickname", nickname),
                Responses.NicknameCheck.class).execute(context, new RequestListener<Responses.NicknameCheck>() {
            @Override
            public void onSuccess(@NonNull Responses.NicknameCheck check) {
                // an answer for an older text is dropped
                if (!nickname.equals(checking)) {
                    return;
                }
                callback.onChecked(check, context.getString(check.available
                                ? R.string.nickname_available : R.string.nickname_duplicated),
                        check.available, check.available ? R.color.nickname_ok : R.color.nickname_error);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                // Failures go to onError whether or not the text is still current.
                callback.onError(error);
            }
        });
    }

    public void join(String nickname, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("nickname", nickname);
        // The result goes straight to onResponse or onError.
        RequestBuilders.PLUG_API_GW.post(ApiRequests.JOIN, params, Responses.SuccessResult.class)
                .execute(context, new RequestListener<Responses.SuccessResult>() {
                    @Override
                    public void onSuccess(@NonNull Responses.SuccessResult response) {
                        callback.onResponse(response);
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        callback.onError(error);
                    }
                });
    }

    static int byteLength(String text) {
        try {
            return text.getBytes("KSC5601").length;
        } catch (UnsupportedEncodingException e) {
            // Without the charset each char counts as one, so a Hangul syllable counts half of
            // what it would otherwise.
            return text.length();
        }
    }
}
