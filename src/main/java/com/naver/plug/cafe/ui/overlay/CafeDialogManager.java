/*
 * Static helpers over FragmentStack: find the MainFragmentView, collapse it, let the user switch
 * channel, and tear down the whole stack. Switching channel fetches cafe info and shows the
 * visible channels as a picker. On a pick, it writes the channel into the shared config, renames
 * the toolbar and posts GlinkChangeEvent.
 */
package com.naver.plug.cafe.ui.overlay;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.event.GlinkChangeEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentStack;
import com.naver.plug.ui.base.FragmentView;
import com.naver.plug.ui.dialog.ItemsDialogFragmentView;
import com.naver.plug.ui.dialog.MainFragmentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Reaches the window (the MainFragmentView on FragmentStack) and the dialogs over it.
 */
public class CafeDialogManager {

    public static MainFragmentView getCurrent() {
        // Returns the first MainFragmentView in the stack's list order, or null when none is
        // there, so callers must check.
        for (FragmentView view : FragmentStack.getInstance().getFragments()) {
            if (view instanceof MainFragmentView) {
                return (MainFragmentView) view;
            }
        }
        return null;
    }

    public static void collapse() {
        MainFragmentView current = getCurrent();
        if (current != null) {
            current.collapse();
        }
    }

    /** Lists the cafe's channels; picking one makes it the config's channel and tells the screens. */
    public static void showChannelSelector(Context context) {
        // Only success is handled. If cafe info cannot be fetched, no picker appears.
        ApiRequests.requestCafeInfo(context, new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull Response response) {
                List<Responses.Channel> channels = ((Responses.CafeInfo) response).getVisibleChannels();
                List<Pair<String, Runnable>> items = new ArrayList<>();
                // Index of the current channel among the items, or -1 to mark none. It is read as
                // items.size() before the add, which is the index the item is about to get; for
                // example, the second channel gets 1.
                int checked = -1;
                for (Responses.Channel channel : channels) {
                    if (channel.channelId == GlinkSdk.getConfig().getChannelCode()) {
                        checked = items.size();
                    }
                    // Each lambda captures its own loop channel, so each item selects the channel
                    // it shows.
                    items.add(new Pair<>(channel.language, () -> selectChannel(channel)));
                }
                ItemsDialogFragmentView.showActions(context, context.getString(R.string.channel), items, checked);
            }
        });
    }

    private static void selectChannel(Responses.Channel channel) {
        GlinkSdk.getConfig().channelCode = channel.channelId;
        MainFragmentView current = getCurrent();
        // The toolbar name is updated only when a window with a toolbar exists. The config change
        // and the event happen in every case.
        if (current != null && current.toolbarHolder != null) {
            current.toolbarHolder.channelNameView.setText(channel.language);
        }
        EventBus.post(new GlinkChangeEvent());
    }

    /** Removes every view of the stack, the top first. */
    public static void dismissAll() {
        // Closes before the views are removed.
        GlinkSdk.close(GlinkSdk.getContext());
        FragmentStack stack = FragmentStack.getInstance();
        List<FragmentView> views = stack.getFragments();
        // Walking backwards keeps the lower indices valid if each commit shrinks this same list.
        for (int i = views.size() - 1; i >= 0; i--) {
            stack.beginTransaction().remove(views.get(i)).commit();
        }
    }
}
