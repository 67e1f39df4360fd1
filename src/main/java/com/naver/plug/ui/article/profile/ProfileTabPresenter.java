/*
 * Presenter of a profile tab, whose only operation is load.
 */
package com.naver.plug.ui.article.profile;

public interface ProfileTabPresenter {
    void load();
}
