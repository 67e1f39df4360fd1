/*
 * MediaTabFragmentView calls init once its view exists and onResume on every resume.
 */
package com.naver.plug.ui.media.tabs;

/**
 * Presenter of the all-images / all-videos screen.
 */
public interface MediaTabController {
    void init();

    void onResume();

    void loadData();
}
