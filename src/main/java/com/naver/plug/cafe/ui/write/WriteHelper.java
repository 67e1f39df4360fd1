/*
 * Removes the current write screen from the fragment stack after hiding the soft keyboard, and
 * does nothing when no write screen is open.
 */
package com.naver.plug.cafe.ui.write;

import android.content.Context;

import com.naver.plug.cafe.ui.parent.plugfragment.FragmentStack;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.cafe.util.KeyboardUtils;
import com.naver.plug.ui.article.write.WriteFragmentView;

public class WriteHelper {

    /**
     * Closes the write screen once the article is saved.
     */
    public static void finishWrite(Context context) {
        WriteFragmentView write = TabManager.getWriteFragmentView();
        if (write != null) {
            // The keyboard is hidden through the write view before that view is removed.
            KeyboardUtils.hideKeyboard(context, write);
            FragmentStack.getInstance().beginTransaction().remove(write).commit();
        }
    }
}
