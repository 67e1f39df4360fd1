/*
 * Drives the media screen's photo and video tabs. init builds the tab list, picks the starting
 * tab, binds the radio group to MediaTabCheckListener and checks the starting button. loadData
 * then shows content and syncs the selection, possibly after an asynchronous cafe info request.
 * The tabs list and currentTab are shared with the listener, which rewrites currentTab whenever
 * another button is checked. tabs must be built before any id lookup, since getMenuId and
 * getTabType iterate over it.
 */
package com.naver.plug.ui.media.tabs;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.widget.MenuRadioButton;
import com.naver.plug.cafe.ui.widget.ScrollListenerLayout;
import com.naver.plug.cafe.util.Analytics;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.List;

public class MediaTabPresenter implements MediaTabController {

    private MediaTabFragmentView fragmentView;

    /**
     * Package-private so MediaTabCheckListener can pass it to MediaTabs.showTab; null until init
     * runs.
     */
    List<MediaTab> tabs;
    private RadioGroup menuRadioGroup;
    /**
     * Written by init and by MediaTabCheckListener on each check change; read on resume to restore
     * the checked button and to pick the scene to log.
     */
    MediaTab.Type currentTab;

    private MediaTabPresenter(MediaTabFragmentView view) {
        this.fragmentView = view;
    }

    public static MediaTabController create(MediaTabFragmentView view) {
        return new MediaTabPresenter(view);
    }

    @Override
    public void init() {
        tabs = MediaTabs.createTabs();
        // With the debug pending flag set, the video tab wins unless a tab is already chosen, and
        // the flag is reset 3000 ms later on a Handler tied to the calling thread's looper.
        if (DebugLogger.getInstance().isVideoTabPending()) {
            if (currentTab == null) {
                currentTab = MediaTab.Type.VIDEOS;
            }
            // clear the flag again after 3 seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DebugLogger.getInstance().setVideoTabPending(false);
                }
            }, 3000);
        } else {
            // Otherwise the tab comes from the "TAB_TAG" argument, falling back to PHOTOS when
            // absent; this path needs the fragment's arguments to be non-null.
            currentTab = (MediaTab.Type) fragmentView.getArguments().getSerializable("TAB_TAG");
            if (currentTab == null) {
                currentTab = MediaTab.Type.PHOTOS;
            }
        }
        ScrollListenerLayout scrollViewLayout = ((ScrollListenerLayout) fragmentView.findViewById(R.id.media_list_scroll_view));
        scrollViewLayout.setEnable(true);
        scrollViewLayout.setNestedScrollEnable(true);
        bindViews(fragmentView);
        if (menuRadioGroup != null) {
            // Checking after bindViews lets the installed listener show the tab and set
            // currentTab.
            menuRadioGroup.check(getMenuId(currentTab));
        }
        loadData();
    }

    @Override
    public void onResume() {
        if (menuRadioGroup != null) {
            menuRadioGroup.check(getMenuId(currentTab));
        }
        logTabScene();
    }

    @Override
    public void loadData() {
        // When the SDK needs fresh cafe info, content appears only after the request succeeds; on
        // failure the error view is shown and the selection is left as is.
        if (GlinkSdk.isRequestNeeded()) {
            ApiRequests.requestCafeInfo(fragmentView.getContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(@NonNull Response response) {
                    fragmentView.showContent();
                    updateSelection();
                }

                @Override
                public void onFailure(@NonNull PlugError error) {
                    fragmentView.showError(error);
                }
            });
        } else {
            fragmentView.showContent();
            updateSelection();
        }
    }

    private void bindViews(ViewGroup rootView) {
        menuRadioGroup = ((RadioGroup) rootView.findViewById(R.id.media_menu_radio_group));
        final RadioButton btnPhotos = (RadioButton) rootView.findViewById(R.id.media_menu_image);
        final MenuRadioButton btnVideos = (MenuRadioButton) rootView.findViewById(R.id.media_menu_video);

        GlinkSdk.getTheme().applySelectedStyle(btnPhotos, false);
        GlinkSdk.getTheme().applySelectedStyle(btnVideos, false);

        menuRadioGroup.setOnCheckedChangeListener(MediaTabCheckListener.create(this, rootView));
    }

    private void updateSelection() {
        // RadioGroup.check does nothing when the id is already checked, so the listener would not
        // fire; in that case MediaTabs.selectTab is called directly to select the tab.
        if (menuRadioGroup.getCheckedRadioButtonId() == -1) {
            menuRadioGroup.check(getMenuId(currentTab));
        } else {
            menuRadioGroup.check(getMenuId(currentTab));
            MediaTabs.selectTab(tabs, getMenuId(currentTab));
        }
    }

    private int getMenuId(MediaTab.Type type) {
        // Falls back to the photos button id when no tab has the given type; type must be
        // non-null.
        int id = R.id.media_menu_image;

        for (MediaTab mediaTab : tabs) {
            if (type.equals(mediaTab.type)) {
                id = mediaTab.menuId;
                break;
            }
        }

        return id;
    }

    MediaTab.Type getTabType(int menuId) {
        // An unknown menu id yields PHOTOS rather than null.
        MediaTab.Type tabType = MediaTab.Type.PHOTOS;
        for (MediaTab tab : tabs) {
            if (menuId == tab.menuId) {
                tabType = tab.type;
                break;
            }
        }

        return tabType;
    }

    private void logTabScene() {
        if(currentTab != null) {
            // Only the photos and video tabs have scene events; other types log nothing.
            if (currentTab == MediaTab.Type.PHOTOS) {
                Analytics.log(JackpotEvent.SCENE_ENTER.MEDIA_IMAGE_LIST);
            } else if (currentTab == MediaTab.Type.VIDEOS) {
                Analytics.log(JackpotEvent.SCENE_ENTER.MEDIA_VIDEO_LIST);
            }
        }
    }
}
