/*
 * Builds and shows a list dialog whose rows are section headers, plain items or icon items. A
 * Builder collects ListEntry objects, a title, an optional title icon and a checked index.
 * showWithTitle then creates the view, hands it the builder and shows it under a tag. On creation
 * the view sizes itself against the screen, binds the title area and fills a ListView through
 * EntryAdapter, which reads the builder's entries directly. A tap runs the entry's Runnable if it
 * has one, or else posts an ItemSelectEvent with the tag, position and text; either way the dialog
 * then dismisses.
 */
package com.naver.plug.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.core.model.BaseEvent;
import com.naver.plug.cafe.util.ClickListener;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.ui.base.DialogFragmentView;

import java.util.ArrayList;
import java.util.List;

public class ItemsDialogFragmentView extends DialogFragmentView {
    private Builder builder;

    public ItemsDialogFragmentView(Context context) {
        super(context);
    }

    public static void showSimpleList(Context context, String tag, String title, List<String> itemStrings) {
        // A checked index of -1 matches no position, so no row is activated.
        showListWithIcon(context, tag, title, itemStrings, -1, null);
    }

    public static void showListWithIcon(Context context, String tag, String title, List<String> itemStrings, int checkedIndex, Drawable icon) {
        List<Pair<String, Runnable>> items = new ArrayList<>();
        // Each string becomes an entry with no action, so taps on these lists arrive only as
        // posted ItemSelectEvents.
        for (String itemString : itemStrings) {
            items.add(Pair.create(itemString, null));
        }

        newBuilderWithTitle(title)
                .setCheckedIndex(checkedIndex)
                .setIcon(icon)
                .addPairItems(items)
                .showWithTitle(context, tag);
    }

    /**
     * No tag is given, so any event posted from an entry without an action carries a null tag.
     */
    public static void showActions(Context context, String title, List<Pair<String, Runnable>> items, int checkedIndex) {
        newBuilderWithTitle(title)
                .setCheckedIndex(checkedIndex)
                .addPairItems(items)
                .showWithTitle(context, null);
    }

    public static Builder newBuilder() {
        return newBuilderWithTitle(null);
    }

    public static Builder newBuilderWithTitle(String title) {
        return new Builder(title);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_items_dialog, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(this.getClass().getSimpleName() + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        setCanceledOnTouchOutside(true, view);
        Point size = GlinkSdk.getDisplayInfo().getScreenSize();

        // The cast requires the view to carry FrameLayout layout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // In landscape the width and both margins come from the screen width: 2000 x 1000 gives a
        // width of 1200 and margins of 60. Portrait uses the SDK dialog width, with margins of 15
        // percent of the height: 1920 gives 288.
        params.width = (int) (GlinkSdk.isLandscape() ? size.x * 0.6 : GlinkSdk.getDisplayInfo().dialogWidth);
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.topMargin = (int) (GlinkSdk.isLandscape() ? size.x * 0.03 : size.y * 0.15);
        params.bottomMargin = (int) (GlinkSdk.isLandscape() ? size.x * 0.03 : size.y * 0.15);
        view.requestLayout();

        bindContent(view);
    }

    /**
     * Needs builder to be set, as showWithTitle does. An empty or null title hides the title row
     * and wires the standalone close control; otherwise the title row's close button is wired and
     * the standalone one is hidden.
     */
    private void bindContent(View view) {
        final ClickListener closeListener = new ClickListener() {
            @Override
            public void onClicked(View view) {
                dismiss();
            }
        };
        if (TextUtils.isEmpty(builder.title)) {
            view.findViewById(R.id.title_layout).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_close).setOnClickListener(closeListener);
        } else {
            ((TextView) view.findViewById(R.id.title)).setText(builder.title);
            // The title icon is shown only alongside a title.
            if (builder.icon != null) {
                ImageView titleImage = (ImageView) view.findViewById(R.id.title_drawable);
                titleImage.setImageDrawable(builder.icon);
                titleImage.setVisibility(View.VISIBLE);
            }
            view.findViewById(R.id.close).setOnClickListener(closeListener);
            view.findViewById(R.id.dialog_close).setVisibility(View.GONE);
        }
        ListView listView = (ListView) view.findViewById(R.id.item_dialog_list);
        EntryAdapter entryAdapter = new EntryAdapter();
        listView.setAdapter(entryAdapter);

        // Section rows are list rows too; tapping one posts an event, just like an item with no
        // action.
        listView.setOnItemClickListener((parent, clicked, position, id) -> {
            ListEntry clickedEntry = entryAdapter.getEntry(position);
            if (clickedEntry.action != null) {
                clickedEntry.action.run();
            } else {
                EventBus.post(new ItemSelectEvent(getTag(), position, clickedEntry.text));
            }
            dismiss();
        });
    }

    /**
     * type picks the row layout, an iconRes of -1 means no icon is set, and a null action means a
     * tap posts an event.
     */
    public static class ListEntry {
        final int type;
        final String text;
        @DrawableRes
        final int iconRes;
        final Runnable action;

        ListEntry(int type, String text, @DrawableRes int iconRes, Runnable action) {
            this.type = type;
            this.text = text;
            this.iconRes = iconRes;
            this.action = action;
        }
    }

    public static class Builder {
        private final List<ListEntry> entries;
        private final String title;
        /**
         * -1 until set, which activates no row.
         */
        private int checkedIndex;
        private Drawable icon;

        private Builder(String title) {
            this.title = title;
            this.entries = new ArrayList<>();
            this.checkedIndex = -1;
        }

        public Builder setCheckedIndex(int checkedIndex) {
            this.checkedIndex = checkedIndex;
            return this;
        }

        Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public int getItemCount() {
            return entries.size();
        }

        /**
         * Returns nothing, so it cannot be chained; sections have no action.
         */
        public void addSection(String title, @DrawableRes int icon) {
            addEntry(EntryAdapter.TYPE_SECTION, title, icon, null);
        }

        private void addEntry(int type, String text, @DrawableRes int iconRes, Runnable action) {
            entries.add(new ListEntry(type, text, iconRes, action));
        }

        public Builder addPairItem(Pair<String, Runnable> pair) {
            return addItem(pair.first, pair.second);
        }

        public Builder addPairItems(List<Pair<String, Runnable>> pairs) {
            for (Pair<String, Runnable> pair : pairs) {
                addPairItem(pair);
            }
            return this;
        }

        public Builder addItem(String text, Runnable action) {
            // Plain items use -1 as the icon, so bindEntry sets no drawable for them.
            addEntry(EntryAdapter.TYPE_ITEM, text, -1, action);
            return this;
        }

        /**
         * Returns nothing, so it cannot be chained; the icon resource is drawn in the more-style
         * layout.
         */
        public void addIconItem(String text, @DrawableRes int icon, Runnable action) {
            addEntry(EntryAdapter.TYPE_MORE, text, icon, action);
        }

        public void show(Context context) {
            showWithTitle(context, null);
        }

        public void showWithTitle(Context context, String tag) {
            ItemsDialogFragmentView itemsDialog = new ItemsDialogFragmentView(context);
            // The dialog keeps this builder itself, not a copy, and the adapter reads its entries
            // and checked index from it.
            itemsDialog.builder = this;
            itemsDialog.showWithTag(tag);
        }
    }

    /**
     * Each row's view type equals its entry type, 0 to 2, which matches the count of 3 so recycled
     * views come back with the right layout.
     */
    class EntryAdapter extends BaseAdapter {
        private static final int TYPE_SECTION = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_MORE = 2;

        private EntryAdapter() {
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return getEntry(position).type;
        }

        @Override
        public int getCount() {
            return builder.entries.size();
        }

        @NonNull
        public ListEntry getEntry(int position) {
            return builder.entries.get(position);
        }

        @NonNull
        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return getEntryView(position, convertView, parent);
        }

        private View getEntryView(int position, View convertView, ViewGroup parent) {
            // Only the three Builder add paths create entries, each with one of these types; any
            // other value throws.
            switch (getItemViewType(position)) {
                case TYPE_SECTION:
                    View view = convertView;
                    if (view == null) {
                        view = LayoutInflater.from(getContext()).inflate(R.layout.item_items_dialog_section, parent, false);
                    }
                    bindEntry(view, getEntry(position));
                    return view;
                case TYPE_ITEM:
                    view = convertView;
                    if (view == null) {
                        view = LayoutInflater.from(getContext()).inflate(R.layout.item_items_dialog_item, parent, false);
                        GlinkSdk.getTheme().applyCheckedItem(view);
                    }
                    bindEntry(view, getEntry(position));
                    // Set on every bind because row views are recycled; only the row at the
                    // builder's checked index is activated.
                    view.setActivated(builder.checkedIndex == position);
                    return view;
                case TYPE_MORE:
                    view = convertView;
                    if (view == null) {
                        view = LayoutInflater.from(getContext()).inflate(R.layout.item_items_dialog_more, parent, false);
                    }
                    bindEntry(view, getEntry(position));
                    return view;
                default:
                    throw new IllegalStateException("지원하지 않는 view type 입니다.");
            }
        }

        private void bindEntry(View view, ListEntry item) {
            // An iconRes of -1 skips the icon, so the layout's own image is left in place.
            if (item.iconRes != -1) {
                ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(getResources().getDrawable(item.iconRes));
            }
            ((TextView) view.findViewById(R.id.name)).setText(item.text);
        }
    }

    /**
     * tag is the one passed to showWithTitle, and it is null for dialogs opened through show or
     * showActions.
     */
    public static class ItemSelectEvent extends BaseEvent {
        public final String tag;
        public final int position;
        public final String text;

        ItemSelectEvent(String tag, int position, String text) {
            this.tag = tag;
            this.position = position;
            this.text = text;
        }
    }
}
