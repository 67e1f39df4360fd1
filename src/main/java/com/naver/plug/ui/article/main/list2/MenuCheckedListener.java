/*
 * Reacts to a board-menu change by deciding whether the list scroll should be restored after
 * reload, setting the presenter's menuId from the community info captured at creation, showing
 * loading and reloading the adapter, then rebinding the write button and logging scene entry.
 */
package com.naver.plug.ui.article.main.list2;

import android.widget.RadioGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.ui.articles.ArticleWriteHelper;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.moot.api.response.MootResponses;

final class MenuCheckedListener implements RadioGroup.OnCheckedChangeListener {
    private final ArticleListPresenter presenter;
    private final MootResponses.MootCommunityInfo communityInfo;

    private MenuCheckedListener(ArticleListPresenter presenter, MootResponses.MootCommunityInfo communityInfo) {
        this.presenter = presenter;
        this.communityInfo = communityInfo;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        presenter.restoreScroll = false;
        presenter.savedScrollTop = 0;

        // Posts present and the header still first on screen: keep the list and ask for a restore
        // if the SDK allows, saving the header's nonzero top; otherwise the menu is floating, so
        // clear posts and return the menu to the header.
        if (presenter.postAdapter.getCount() > 0 && presenter.fragmentView.getListView().getChildAt(0) == presenter.headerContainer) {
            presenter.restoreScroll = GlinkSdk.isScrollRestorable();
            if (presenter.headerContainer.getTop() != 0) {
                presenter.savedScrollTop = presenter.headerContainer.getTop();
            }
        } else {
            presenter.postAdapter.clear();
            presenter.scrollLayout.removeMenuView(presenter.menuView);
            if (presenter.menuView.getParent() == null) {
                presenter.headerContainer.addView(presenter.menuView);
            }
        }

        // selectBoard runs before load so the adapter gets the new menuId.
        presenter.selectBoard(id, communityInfo);
        TabManager.showLoading();
        presenter.postAdapter.load(presenter.menuId);
        ArticleWriteHelper.setup(presenter.writeButton, presenter.menuId, presenter::logClickEvent);
        presenter.logSceneEnter();
    }

    public static RadioGroup.OnCheckedChangeListener create(ArticleListPresenter presenter, MootResponses.MootCommunityInfo info) {
        return new MenuCheckedListener(presenter, info);
    }
}
