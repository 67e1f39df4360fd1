/*
 * Picks the presenter for each article screen, overloaded by view type. Only the main list and the
 * single board list depend on the SDK config: in lounge mode (isMootEnabled) they get the lounge
 * presenters, otherwise the cafe ones. Every other screen always gets the same implementation.
 * Callers pass the fragment view and receive the contract that drives it, so switching a screen's
 * implementation means changing only its method here.
 */
package com.naver.plug.ui;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.moot.ui.board.BoardPostsPresenter;
import com.naver.plug.ui.article.individual.IndividualArticlesBoardFragmentView;
import com.naver.plug.ui.article.individual.IndividualArticlesContract;
import com.naver.plug.ui.article.individual.IndividualArticlesPresenter;
import com.naver.plug.ui.article.main.ArticleListContract;
import com.naver.plug.ui.article.main.ArticlesMainFragmentView;
import com.naver.plug.ui.article.main.list.ArticlesMainPresenterImpl;
import com.naver.plug.ui.article.main.list2.ArticleListPresenter;
import com.naver.plug.ui.article.popular.PopularArticlesFragmentView;
import com.naver.plug.ui.article.popular.PopularArticlesPresenter;
import com.naver.plug.ui.article.popular.PopularArticlesPresenterImpl;
import com.naver.plug.ui.article.profile.ProfileArticlesContract;
import com.naver.plug.ui.article.profile.ProfileArticlesFragmentView;
import com.naver.plug.ui.article.profile.ProfileArticlesTabFragmentView;
import com.naver.plug.ui.article.profile.ProfileArticlesTabPresenter;
import com.naver.plug.ui.article.profile.ProfileTabPresenter;
import com.naver.plug.ui.article.profile.articles.ProfileArticlesPresenter;
import com.naver.plug.ui.article.write.WriteFragmentView;
import com.naver.plug.ui.article.write.WritePresenter;
import com.naver.plug.ui.profile.ProfileMainFragmentView;
import com.naver.plug.ui.profile.ProfileMainPresenter;
import com.naver.plug.ui.banner.BannersFragmentView;
import com.naver.plug.ui.banner.BannersPresenter;
import com.naver.plug.ui.banner.BannersPresenterImpl;
import com.naver.plug.ui.search.SearchArticlesFragmentView;
import com.naver.plug.ui.search.SearchArticlesPresenter;
import com.naver.plug.ui.search.SearchArticlesPresenterImpl;

/**
 * Creates the presenter of each screen.
 */
public final class ArticlePresenters {
    /**
     * The private constructor leaves the class usable only through its static methods.
     */
    private ArticlePresenters() {
    }

    public static ArticleListContract create(ArticlesMainFragmentView view) {
        // The config is read on every call, so a screen created after the mode changes gets the
        // matching presenter.
        return GlinkSdk.getConfig().isMootEnabled() ? ArticleListPresenter.create(view) : ArticlesMainPresenterImpl.create(view);
    }

    public static IndividualArticlesContract create(IndividualArticlesBoardFragmentView view) {
        // In lounge mode the board screen uses BoardPostsPresenter, which reads the board number
        // from ARG_MENU_ID.
        return GlinkSdk.getConfig().isMootEnabled() ? new BoardPostsPresenter(view) : new IndividualArticlesPresenter(view);
    }

    /**
     * Popular, banner, search, profile, write and profile-main screens ignore the lounge flag.
     */
    public static PopularArticlesPresenter create(PopularArticlesFragmentView view) {
        return new PopularArticlesPresenterImpl(view);
    }

    public static BannersPresenter createBannersPresenter(BannersFragmentView view) {
        return new BannersPresenterImpl(view);
    }

    public static SearchArticlesPresenter createSearchArticlesPresenter(SearchArticlesFragmentView view) {
        return new SearchArticlesPresenterImpl(view);
    }

    /**
     * The profile presenters come from their implementations' own create factories rather than
     * constructors.
     */
    public static ProfileArticlesContract create(ProfileArticlesFragmentView view) {
        return ProfileArticlesPresenter.create(view);
    }

    public static ProfileTabPresenter create(ProfileArticlesTabFragmentView view) {
        return ProfileArticlesTabPresenter.create(view);
    }

    public static WritePresenter createWritePresenter(WriteFragmentView view) {
        return new WritePresenter(view);
    }

    public static ProfileMainPresenter createProfileMainPresenter(ProfileMainFragmentView view) {
        return new ProfileMainPresenter(view);
    }
}
