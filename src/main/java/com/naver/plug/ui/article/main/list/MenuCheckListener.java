/*
 * Reacts to a tap on one of the main list's menu radio buttons. It decides whether the list keeps
 * its scroll position, switches the presenter's menuId, and reloads the adapter for the new menu.
 * It writes directly into ArticlesMainPresenterImpl's package-private fields, so it has to live in
 * the same package. The CafeInfo given at creation supplies the menu ids for every later switch.
 */
package com.naver.plug.ui.article.main.list;

import android.widget.RadioGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.tabs.TabManager;

/* Package */ final class MenuCheckListener implements RadioGroup.OnCheckedChangeListener {

    private final ArticlesMainPresenterImpl presenter;
    /**
     * Fixed at creation. The presenter creates this listener only once, so ids from later
     * cafe-info responses are not used here.
     */
    private final Responses.CafeInfo cafeInfo;

    private MenuCheckListener(ArticlesMainPresenterImpl presenter, Responses.CafeInfo cafeInfo) {
        this.presenter = presenter;
        this.cafeInfo = cafeInfo;
    }

    @Override
    public void onCheckedChanged(final RadioGroup menuRadioGroup, int checkedId) {
        presenter.restoreScroll = false;
        presenter.scrollOffset = 0;

        // If the list is empty or the header is no longer the first child, the old rows are
        // cleared and the selector goes back into the header, so the new menu starts from the top.
        // Otherwise the header is on screen, and its top is kept for restoring: a getTop() of -40
        // leaves the header 40 px scrolled up after the reload.
        if ((presenter.adapter.getCount() <= 0)
                ||presenter.fragment.getListView().getChildAt(0) != presenter.headerView) {
            presenter.adapter.clear();
            presenter.scrollLayout.removeMenuView(presenter.menuSelectorView);
            if (presenter.menuSelectorView.getParent() == null) {
                presenter.headerView.addView(presenter.menuSelectorView);
            }
        } else {
            presenter.restoreScroll = GlinkSdk.isScrollRestorable();
            if (presenter.headerView.getTop() != 0) {
                presenter.scrollOffset = presenter.headerView.getTop();
            }
        }

        // menuId must be updated before loadMenu reads it, and the write button is rebound in the
        // same call.
        presenter.updateMenuId(checkedId, cafeInfo);
        TabManager.showLoading();
        presenter.adapter.loadMenu(presenter.menuId, false);
        presenter.logSceneEnter();
    }

    public static RadioGroup.OnCheckedChangeListener create(ArticlesMainPresenterImpl presenter, Responses.CafeInfo cafeInfo) {
        return new MenuCheckListener(presenter, cafeInfo);
    }
}
