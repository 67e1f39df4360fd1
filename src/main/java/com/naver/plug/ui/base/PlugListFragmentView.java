/*
 * Base for fragment views built around a ListView. onViewCreated finds the list and empty view by
 * Android's standard list and empty ids, connects item clicks to the overridable onItemClick, and
 * posts a main-thread focus request that onDestroy cancels. setListAdapter always stores the
 * adapter but passes it to the list only once the list has been found.
 */
package com.naver.plug.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;

public abstract class PlugListFragmentView extends PlugFragmentView {
    /**
     * Bound to the main looper so focusRunnable runs on the UI thread after the current setup
     * work.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final AdapterView.OnItemClickListener itemClickListener =
            (parent, view, position, id) -> onItemClick((ListView) parent, view, position, id);
    private final Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            listView.focusableViewAvailable(listView);
        }
    };

    private ListView listView;
    private ListAdapter listAdapter;
    private View emptyView;

    public PlugListFragmentView(Context context) {
        super(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(android.R.id.list);

        listView.setOnItemClickListener(itemClickListener);

        emptyView = view.findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);

        // Posted rather than run now, so the focus request comes after the view is set up;
        // onDestroy removes it so it cannot run against a destroyed view.
        handler.post(focusRunnable);

        // The parent's onViewCreated runs after the list fields are set, so whatever it starts can
        // already use getListView.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(focusRunnable);
        super.onDestroy();
    }

    // Subclasses override this to handle list item clicks.
    public void onItemClick(ListView l, View v, int position, long id) {
    }

    public ListView getListView() {
        return listView;
    }

    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    public void setListAdapter(ListAdapter adapter) {
        this.listAdapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * Expects the empty layout to contain empty_image and empty_message; does nothing when no
     * empty view was found.
     */
    public void setEmptyMessage(int imageResId, @StringRes int resId) {
        if (emptyView != null) {
            ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(imageResId);
            ((TextView) emptyView.findViewById(R.id.empty_message)).setText(getContext().getString(resId));
        }
    }

    /**
     * Expects onViewCreated to have found both the list and its empty view.
     */
    public View getEmptyContentsLayout() {
        return getListView().getEmptyView().findViewById(R.id.empty_contents_layout);
    }
}
