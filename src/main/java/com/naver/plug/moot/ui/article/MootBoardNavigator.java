/*
 * open passes boardNo and the animation flag to TabManager.openMenu to show that board's menu.
 */
package com.naver.plug.moot.ui.article;

import android.app.Activity;

import com.naver.plug.cafe.ui.tabs.TabManager;

/** Opens a lounge board's post list in the window. */
public class MootBoardNavigator {
    public static void open(Activity activity, int loungeNo, int boardNo, int postNo, boolean needsAnimation) {
        TabManager.openMenu(boardNo, true, needsAnimation);
    }
}
