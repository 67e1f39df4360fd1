/*
 * Sets up the profile tab bar for ProfileArticlesTabFragmentView. load reads the profile id and
 * writer flag from the arguments, builds the tab list and enables scrolling on the scroll layout.
 * If the user is logged in, it sets up the tabs only after a cafe-info request succeeds; otherwise
 * it sets them up at once. In both paths fragmentView.onRefresh follows the tab setup. The
 * listeners that each setup path installs read the package-private tabs list whenever the checked
 * button changes.
 */
package com.naver.plug.ui.article.profile;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.profile.articles.ProfileTabs;
import com.naver.plug.cafe.ui.widget.ScrollListenerLayout;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.List;

/**
 * 게시글 프로필 presenter
 */
public class ProfileArticlesTabPresenter implements ProfileTabPresenter {
    private ProfileArticlesTabFragmentView fragmentView;
    private String otherProfileId;
    private boolean isWriter;
    /**
     * Package-private so the two tab listeners can read it; load fills it before either setup path
     * runs.
     */
    List<ProfileTab> tabs;

    public static ProfileTabPresenter create(ProfileArticlesTabFragmentView fragmentView) {
        return new ProfileArticlesTabPresenter(fragmentView);
    }

    private ProfileArticlesTabPresenter(ProfileArticlesTabFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    @Override
    public void load() {
        // With no arguments, otherProfileId stays null and isWriter stays false, so getTabs
        // receives null.
        if (fragmentView.getArguments() != null) {
            otherProfileId = fragmentView.getArguments().getString("com.naver.glink.OTHER_PROFILE_ID");
            isWriter = fragmentView.getArguments().getBoolean("com.naver.glink.IS_WRITER");
        }
        tabs = ProfileTabs.getTabs(otherProfileId);

        ScrollListenerLayout scrollListenerLayout = (ScrollListenerLayout) fragmentView.findViewById(R.id.profile_list_scroll_view);
        scrollListenerLayout.setEnable(true);
        scrollListenerLayout.setNestedScrollEnable(true);

        // When logged in, tab setup and the refresh happen only inside onSuccess, which is the
        // only callback overridden here.
        if (GlinkSdk.getInstance().isLoggedIn()) {
            ApiRequests.requestCafeInfo(fragmentView.getContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(@NonNull Response response) {
                    // The cast assumes the cafe-info request delivers a Responses.CafeInfo.
                    setupTabsFromResponse(fragmentView, (Responses.CafeInfo) response);
                    fragmentView.onRefresh();
                }
            });
        } else {
            setupTabs(fragmentView);
            fragmentView.onRefresh();
        }
    }

    /**
     * Resets the style of the write, comment and like buttons, then shows the like button only for
     * the writer. It installs the select listener before checking the initial button, so that
     * check also fires the listener.
     */
    private void setupTabs(ViewGroup self) {
        RadioGroup radioGroup = (RadioGroup) self.findViewById(R.id.menu_tab_layout).findViewById(R.id.profile_menu_radio_group);
        RadioButton writeTabRadioButton = (RadioButton) self.findViewById(R.id.menu_tab_layout).findViewById(R.id.profile_write_tab);
        RadioButton commentTabRadioButton = (RadioButton) self.findViewById(R.id.menu_tab_layout).findViewById(R.id.profile_comment_tab);
        RadioButton likeTabRadioButton = (RadioButton) self.findViewById(R.id.menu_tab_layout).findViewById(R.id.profile_like_tab);
        GlinkSdk.getTheme().applySelectedStyle(writeTabRadioButton, false);
        GlinkSdk.getTheme().applySelectedStyle(commentTabRadioButton, false);
        GlinkSdk.getTheme().applySelectedStyle(likeTabRadioButton, false);

        if (!isWriter)
            likeTabRadioButton.setVisibility(View.GONE);
        else
            likeTabRadioButton.setVisibility(View.VISIBLE);

        // Registered before radioGroup.check below, so the first check already calls
        // ProfileTabs.selectTab for the initial tab.
        radioGroup.setOnCheckedChangeListener(ProfileTabSelectListener.create(this, self));

        ProfileTab.Type initialTabType = null;
        if (fragmentView.getArguments() != null)
            initialTabType = (ProfileTab.Type)fragmentView.getArguments().getSerializable("com.naver.glink.ARG_SELECTED_TAB_TYPE");
        // A missing or null tab-type argument falls back to WRITE.
        if (initialTabType == null)
            initialTabType = ProfileTab.Type.WRITE;

        // The value is handed to radioGroup.check as a view id. For example, if getTabIndex
        // returns 0, then check(R.id.profile_write_tab) is called and the write button is
        // selected.
        int initialTabIndex = ProfileTabs.getTabIndex(tabs, initialTabType);
        if (initialTabIndex == 0)
            initialTabIndex = R.id.profile_write_tab;

        radioGroup.check(initialTabIndex);
    }

    /**
     * Used on the logged-in path after the cafe-info response arrives. It also styles the
     * streaming button and installs ProfileTabChangeListener instead. If cafeInfo is null, it
     * returns after styling, with no listener installed and no button checked.
     */
    private void setupTabsFromResponse(ViewGroup self, Responses.CafeInfo cafeInfo) {
        RadioGroup radioGroup = (RadioGroup) self.findViewById(R.id.menu_tab_layout).findViewById(R.id.profile_menu_radio_group);
        RadioButton writeTabRadioButton = (RadioButton) self.findViewById(R.id.menu_tab_layout).findViewById(R.id.profile_write_tab);
        RadioButton commentTabRadioButton = (RadioButton) self.findViewById(R.id.menu_tab_layout).findViewById(R.id.profile_comment_tab);
        RadioButton likeTabRadioButton = (RadioButton) self.findViewById(R.id.menu_tab_layout).findViewById(R.id.profile_like_tab);
        RadioButton cavticVodTabRadioButton = (RadioButton) self.findViewById(R.id.menu_tab_layout).findViewById(R.id.profile_streaming_tab);
        GlinkSdk.getTheme().applySelectedStyle(writeTabRadioButton, false);
        GlinkSdk.getTheme().applySelectedStyle(commentTabRadioButton, false);
        GlinkSdk.getTheme().applySelectedStyle(likeTabRadioButton, false);
        GlinkSdk.getTheme().applySelectedStyle(cavticVodTabRadioButton, false);

        if (cafeInfo == null)
            return;
        if (!isWriter)
            likeTabRadioButton.setVisibility(View.GONE);
        else
            likeTabRadioButton.setVisibility(View.VISIBLE);

        // The streaming button is hidden whatever the response contains.
        cavticVodTabRadioButton.setVisibility(View.GONE);

        radioGroup.setOnCheckedChangeListener(ProfileTabChangeListener.create(this, self));

        ProfileTab.Type initialTabType = null;
        if (fragmentView.getArguments() != null)
            initialTabType = (ProfileTab.Type)fragmentView.getArguments().getSerializable("com.naver.glink.ARG_SELECTED_TAB_TYPE");
        if (initialTabType == null)
            initialTabType = ProfileTab.Type.WRITE;

        int initialTabIndex = ProfileTabs.getTabIndex(tabs, initialTabType);
        if (initialTabIndex == 0)
            initialTabIndex = R.id.profile_write_tab;

        radioGroup.check(initialTabIndex);
    }
}
