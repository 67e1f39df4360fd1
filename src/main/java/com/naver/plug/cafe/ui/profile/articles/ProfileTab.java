/*
 * Holds a tab's article type, radio button id and profile id, and creates the article list screen
 * for that tab.
 */
package com.naver.plug.cafe.ui.profile.articles;

import android.content.Context;

import com.naver.plug.ui.article.profile.ProfileArticlesFragmentView;
import com.naver.plug.ui.base.FragmentView;

/**
 * One tab of the profile: the member's written, commented or liked articles.
 */
public class ProfileTab {
    public enum Type {
        /**
         * getTabs builds no STREAMING tab.
         */
        WRITE, COMMENT, LIKE, STREAMING
    }

    public final Type type;
    /**
     * The id that selectTab compares with the checked radio button.
     */
    final int radioId;
    final String profileId;

    ProfileTab(Type type, int radioId, String profileId) {
        this.type = type;
        this.radioId = radioId;
        this.profileId = profileId;
    }

    FragmentView createView(Context context) {
        // A null profile id is passed on as "-1".
        return ProfileArticlesFragmentView.newInstance(context, profileId == null ? "-1" : profileId, type);
    }
}
