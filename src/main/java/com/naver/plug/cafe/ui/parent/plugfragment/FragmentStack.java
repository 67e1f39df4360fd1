/*
 * Keeps an ordered list of views, each flagged by whether it counts toward the back stack, and
 * runs their lifecycle callbacks as they are added and removed. Callers build a Transaction; on
 * commit it runs its removals first and then adds at most one view. Adding a screen pauses and
 * hides the screen below it, and removing the top screen shows and resumes the one beneath.
 * Removing the entry that hosts the container also removes every screen, and each change is
 * reported to the registered listeners.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.naver.plug.ui.base.DialogFragmentView;
import com.naver.plug.ui.base.FragmentView;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of fragment views shown by the window. Dialog views open their own window; the other
 * screens are put in the container set by TabManager, the top one covering the others. size() and
 * pop() work on the entries added with addToBackStack.
 */
public class FragmentStack {
    /**
     * Called after each add that gets through setup and after each remove.
     */
    public interface PlugFragmentListener {
        void onChanged();
    }

    private static final class Entry {
        final FragmentView view;
        /**
         * True only for views committed with addToBackStack; size and pop look at these alone.
         */
        final boolean backStack;

        Entry(FragmentView view, boolean backStack) {
            this.view = view;
            this.backStack = backStack;
        }
    }

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static FragmentStack instance;
    private final List<Entry> entries = new ArrayList<>();
    private final List<PlugFragmentListener> listeners = new ArrayList<>();
    private ViewGroup container;
    /**
     * The entry that was on top when setContainer ran; removing it clears the container and all
     * screens.
     */
    private FragmentView containerHost;

    public static FragmentStack getInstance() {
        if (instance == null) {
            instance = new FragmentStack();
        }
        return instance;
    }

    /** Sets where screens go; the view being added (the window) hosts them. */
    public void setContainer(ViewGroup container) {
        this.container = container;
        // On an empty stack there is no host, so no removal will ever drop the container.
        containerHost = entries.isEmpty() ? null : entries.get(entries.size() - 1).view;
    }

    public int size() {
        int count = 0;
        for (Entry entry : entries) {
            if (entry.backStack) {
                count++;
            }
        }
        return count;
    }

    /** Removes the top entry that was added to the back stack. */
    public void pop() {
        // Walks down from the top, so tab root screens added without addToBackStack are skipped
        // and never popped; with no back-stack entry nothing happens.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).backStack) {
                removeView(entries.get(i).view);
                return;
            }
        }
    }

    public List<FragmentView> getFragments() {
        // A fresh list, so callers may remove views while looping over it.
        List<FragmentView> views = new ArrayList<>();
        for (Entry entry : entries) {
            views.add(entry.view);
        }
        return views;
    }

    public void addListener(PlugFragmentListener listener) {
        // A null listener and one already present are both ignored, so each listener is told once
        // per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlugFragmentListener listener) {
        listeners.remove(listener);
    }

    public Transaction beginTransaction() {
        return new Transaction();
    }

    private static boolean isScreen(FragmentView view) {
        // Every view that is not a dialog counts as a screen.
        return !(view instanceof DialogFragmentView);
    }

    private FragmentView topScreen() {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (isScreen(entries.get(i).view)) {
                return entries.get(i).view;
            }
        }
        return null;
    }

    private void addView(FragmentView view, boolean backStack) {
        // Looked up before the new entry is added, otherwise the new view would find itself as the
        // top screen.
        FragmentView covered = isScreen(view) ? topScreen() : null;
        Entry entry = new Entry(view, backStack);
        // The entry goes in before setup, so a view that dismisses itself during onCreate or
        // onViewCreated is found and removed by removeView.
        entries.add(entry);

        view.onCreate(null);
        View content = view.onCreateView(LayoutInflater.from(view.getContext()));
        if (content != null) {
            view.addView(content);
        }
        view.onViewCreated(content, null);
        // A self-dismissal has already run removeView and notified the listeners; the screen below
        // stays visible and resumed.
        if (!entries.contains(entry)) {
            return; // it dismissed itself while being set up
        }
        if (covered != null) {
            covered.onPause();
            covered.setVisibility(View.GONE);
        }
        // Dialogs are never put in the container, and screens added while no container is set are
        // tracked but not placed in one.
        if (isScreen(view) && container != null) {
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        view.showDialog();
        view.onStart();
        view.onResume();
        view.onShowContent();
        notifyListeners();
    }

    private void removeView(FragmentView view) {
        Entry found = null;
        for (Entry entry : entries) {
            // There is no break, so for a view present twice the last entry is taken.
            if (entry.view == view) {
                found = entry;
            }
        }
        if (found == null) {
            return;
        }
        // container is nulled first so that the recursive removals below skip uncovering screens.
        if (view == containerHost) {
            // the screens live in the window's container: they go with it
            container = null;
            for (FragmentView screen : getFragments()) {
                if (isScreen(screen)) {
                    removeView(screen);
                }
            }
            containerHost = null;
        }
        // Decided before the entry leaves the list, while topScreen can still return this view.
        boolean wasTop = isScreen(view) && topScreen() == view;
        entries.remove(found);

        view.onPause();
        view.onStop();
        view.onDestroyView();
        view.removeFromDialog();
        view.onDestroy();

        // After removal topScreen yields the screen beneath; e.g. with stack [home, detail],
        // removing detail makes home visible and resumes it.
        FragmentView uncovered = wasTop && container != null ? topScreen() : null;
        if (uncovered != null) {
            uncovered.setVisibility(View.VISIBLE);
            uncovered.onResume();
        }
        notifyListeners();
    }

    private void notifyListeners() {
        // Looping over a copy lets a listener add or remove listeners inside onChanged.
        for (PlugFragmentListener listener : new ArrayList<>(listeners)) {
            listener.onChanged();
        }
    }

    public class Transaction {
        private final List<Runnable> ops = new ArrayList<>();
        /**
         * Each add replaces the previous one, so a commit adds a single view, the last one given.
         */
        private FragmentView added;
        private boolean backStack;

        /** The tag names the view for the caller (DialogFragmentView keeps it as its own tag). */
        public Transaction add(FragmentView view, String tag) {
            // The tag is not stored here; only the view is kept.
            added = view;
            return this;
        }

        /**
         * The name is not kept; the flag marks the added view for size and pop.
         */
        public Transaction addToBackStack(String name) {
            backStack = true;
            return this;
        }

        public Transaction remove(FragmentView view) {
            ops.add(() -> removeView(view));
            return this;
        }

        public void commit() {
            // Removals run before the add, so a screen removed in the same transaction is not the
            // one the new screen covers.
            for (Runnable op : ops) {
                op.run();
            }
            if (added != null) {
                addView(added, backStack);
            }
        }
    }
}
