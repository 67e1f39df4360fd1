/*
 * Lists the three profile tabs, maps a checked radio id to its tab, and shows that tab's screen
 * inside the profile's content area. show and clear run the screen callbacks themselves, so these
 * nested screens never enter FragmentStack.
 */
package com.naver.plug.cafe.ui.profile.articles;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.R;
import com.naver.plug.ui.base.FragmentView;

import java.util.ArrayList;
import java.util.List;

/**
 * The profile tabs and the screen each one shows inside the profile.
 */
public class ProfileTabs {

    /**
     * Tabs come in the order WRITE, COMMENT, LIKE, all for the same profile id.
     */
    public static List<ProfileTab> getTabs(String otherProfileId) {
        List<ProfileTab> tabs = new ArrayList<>();
        tabs.add(new ProfileTab(ProfileTab.Type.WRITE, R.id.profile_write_tab, otherProfileId));
        tabs.add(new ProfileTab(ProfileTab.Type.COMMENT, R.id.profile_comment_tab, otherProfileId));
        tabs.add(new ProfileTab(ProfileTab.Type.LIKE, R.id.profile_like_tab, otherProfileId));
        return tabs;
    }

    /**
     * The radio button id of the tab of this type, 0 when there is none.
     */
    public static int getTabIndex(List<ProfileTab> tabs, ProfileTab.Type type) {
        // The first match wins; e.g. COMMENT gives R.id.profile_comment_tab and STREAMING gives 0.
        for (ProfileTab tab : tabs) {
            if (tab.type == type) {
                return tab.radioId;
            }
        }
        return 0;
    }

    public static void selectTab(List<ProfileTab> tabs, ViewGroup root, int checkedId) {
        for (ProfileTab tab : tabs) {
            // An unknown id shows nothing; a match always makes a fresh screen, so selecting a tab
            // again reloads it.
            if (tab.radioId == checkedId) {
                show((ViewGroup) root.findViewById(R.id.profile_tab_content), tab.createView(root.getContext()));
            }
        }
    }

    /**
     * Shows a screen inside a part of another screen, ending the one shown there before.
     */
    public static void show(ViewGroup container, FragmentView view) {
        // The old screen is ended first, so its callbacks finish before the new one is created.
        clear(container);
        view.onCreate(null);
        View content = view.onCreateView(LayoutInflater.from(view.getContext()));
        view.addView(content);
        // Attached to the container before onViewCreated, so the view already has a parent when
        // that runs.
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.onViewCreated(content, null);
        view.onStart();
        view.onResume();
    }

    /**
     * Ends the screens shown inside the container, the innermost first.
     */
    public static void clear(ViewGroup container) {
        // Walks from the last child down because children are removed during the loop.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            if (child instanceof ViewGroup) {
                // Recursion comes first, so screens nested deeper end before their outer one.
                clear((ViewGroup) child);
            }
            if (child instanceof FragmentView) {
                FragmentView old = (FragmentView) child;
                old.onPause();
                old.onStop();
                old.onDestroyView();
                // Taken out of the container before onDestroy runs.
                container.removeView(old);
                old.onDestroy();
            }
        }
    }
}
