/*
 * Shows an Android PopupMenu anchored to a view, styled with the SDK theme, with its item icons
 * made visible through reflection. showPopupMenu inflates the menu, forces icons on, attaches the
 * listener, shows the menu and returns it.
 */
package com.naver.plug.cafe.util;

import android.support.annotation.MenuRes;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.PopupMenu;

import com.naver.glink.android.sdk.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PopupMenuHelper {

    private static final String TAG = "PopupMenuHelper";

    public static PopupMenu showPopupMenu(View anchor, @MenuRes int menu, PopupMenu.OnMenuItemClickListener listener) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(anchor.getContext(), R.style.SdkTheme);
        PopupMenu popupMenu = new PopupMenu(wrapper, anchor);
        popupMenu.inflate(menu);
        // This runs before show so the icon flag is already set when the popup opens.
        enableForceShowIcon(popupMenu);
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.show();
        return popupMenu;
    }

    /**
     * 리플렉션을 이용하여 PopupMenu 의 아이템 아이콘을 액션바의 메뉴처럼 보이게 합니다.
     */
    private static void enableForceShowIcon(PopupMenu menu) {
        try {
            Field[] fields = menu.getClass().getDeclaredFields();
            for (Field field : fields) {
                // Reads the private mPopup field of the platform PopupMenu and calls
                // setForceShowIcon(true) on the object it holds. If the field or method is absent,
                // the error is logged and the menu shows without icons.
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(menu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            Log.d(TAG, "exception raised during setForceShowIcon", e);
        }
    }
}
