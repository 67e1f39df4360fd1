/*
 * Fetches a board's permission list and reduces it to a yes or no for one permission.
 */
package com.naver.plug.cafe.util;

import android.app.Activity;

import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.model.lounge.Permissions;

/** Asks the lounge server whether the member may do something on a board. */
public class PermissionChecker {
    public interface Callback {
        void onChecked(boolean granted);
    }

    public static void check(Activity activity, long loungeNo, long boardNo, Permissions.Permission permission,
            Callback callback) {
        // The callback gets true only when the answer has data containing the permission; a
        // missing list or any request error gives false.
        MootApi.getBoardPermissions(loungeNo, boardNo,
                response -> callback.onChecked(response.data != null && response.data.contains(permission)),
                error -> callback.onChecked(false));
    }
}
