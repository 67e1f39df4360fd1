/*
 * Shows a titled list of strings as a platform DialogFragment and reports which row was tapped.
 * showItemsDialog stores the title, labels and checked index in the arguments, and sets a listener
 * that runs the Runnable paired with the tapped position. A tap goes to that listener when one is
 * set; otherwise it is posted on the EventBus as an ItemClickEvent carrying the fragment tag.
 * Either way, the dialog then closes. The fragment is registered with the EventBus only while it
 * is resumed, and a tall list is capped in size once the dialog is shown.
 */
package com.naver.plug.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.core.model.BaseEvent;
import com.naver.plug.cafe.util.bus.EventBus;

import java.util.ArrayList;
import java.util.List;


@Keep
public class ItemsDialogFragment extends DialogFragment {
    private OnItemClickListener onItemClickListener;
    private View dialogView;
    private int checkedIndex;

    public static void showItemsDialog(FragmentManager fm, String title, List<Pair<String, Runnable>> items) {
        // A checked index of -1 matches no position, so no row is marked.
        showItemsDialog(fm, title, items, -1);
    }

    public static void showItemsDialog(FragmentManager fm, String title, List<Pair<String, Runnable>> items, int checkedIndex) {
        // Only the labels go into the Bundle; the Runnables stay in the listener closure below.
        List<String> itemList = new ArrayList<>();
        for (Pair<String, Runnable> item : items) {
            itemList.add(item.first);
        }

        ItemsDialogFragment dialogFragment = new ItemsDialogFragment();
        Bundle args = new Bundle();
        args.putString("com.naver.glink.ARG_TITLE", title);
        args.putStringArrayList("com.naver.glink.ARG_ITEMS", new ArrayList<>(itemList));
        args.putInt("com.naver.glink.ARG_CHECKED_INDEX", checkedIndex);

        dialogFragment.setArguments(args);

        // The listener exists only on this instance and is not part of the arguments; a fragment
        // rebuilt by the system has none, so its taps are posted to the EventBus instead.
        dialogFragment.setOnItemClickListener(event -> items.get(event.position).second.run());

        // Shown without a tag, so events from dialogs opened here carry a null tag.
        dialogFragment.show(fm, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.unregister(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The show listener is created around this fragment.
        dialog.setOnShowListener(ItemsShowListener.create(this));

        return dialog;
    }

    /**
     * Caps the window only when the inflated view is taller than 70 percent of the display height;
     * the width is 50 percent in landscape and 80 percent in portrait. Example: in portrait at
     * 1080 x 1920, a view 1500 tall gets a layout of 864 x 1344, while a view 1000 tall is left as
     * it is.
     */
    void onDialogShown(DialogInterface dialogInterface) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int viewWidth = (int) (GlinkSdk.isLandscape() ? size.x * 0.5 : size.x * 0.8);
        int viewHeight = (int) (GlinkSdk.isLandscape() ? size.y * 0.7 : size.y * 0.7);
        if (dialogView != null && dialogView.getHeight() > viewHeight) {
            getDialog().getWindow().setLayout(viewWidth, viewHeight);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tag travels with each event so subscribers can tell which dialog sent it.
        final String uiId = getTag();
        final String title = getArguments().getString("com.naver.glink.ARG_TITLE");
        final ArrayList<String> items = getArguments().getStringArrayList("com.naver.glink.ARG_ITEMS");
        this.checkedIndex = getArguments().getInt("com.naver.glink.ARG_CHECKED_INDEX");
        final ItemAdapter adapter = new ItemAdapter(getActivity());
        if (items != null) {
            adapter.addAll(items);
        }

        dialogView = inflater.inflate(R.layout.fragment_items_dialog, container, false);
        ((TextView) dialogView.findViewById(R.id.title)).setText(title);

        dialogView.findViewById(R.id.close).setOnClickListener(v -> dismiss());

        ListView dialogList = (ListView) dialogView.findViewById(R.id.item_dialog_list);
        dialogList.setAdapter(adapter);
        dialogList.setOnItemClickListener((parent, view, position, id) -> {
            ItemClickEvent event = new ItemClickEvent(uiId, position, adapter.getItem(position));
            if (onItemClickListener == null) {
                EventBus.post(event);
            } else {
                onItemClickListener.onItemClick(event);
            }
            dismiss();
        });
        // The title row's close button is used, so the standalone close control is hidden.
        dialogView.findViewById(R.id.dialog_close).setVisibility(View.GONE);
        return dialogView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that onDialogShown, which checks for null, does not measure a discarded view.
        this.dialogView = null;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(ItemClickEvent event);
    }

    class ItemAdapter extends ArrayAdapter<String> {
        ItemAdapter(Context context) {
            super(context, 0);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }

        private View createItemView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_items_dialog_item, parent, false);
                // The theme is applied once, when a row view is inflated, not on each reuse.
                GlinkSdk.getTheme().applyCheckedItem(view);
            }

            TextView nameView = (TextView) view.findViewById(R.id.name);

            nameView.setText(getItem(position));
            // Set on every bind because row views are recycled; only the row at checkedIndex is
            // activated.
            view.setActivated(checkedIndex == position);

            return view;
        }
    }

    public static class ItemClickEvent extends BaseEvent {
        public final String tag;
        public final int position;
        public final String text;

        ItemClickEvent(String tag, int position, String text) {
            this.tag = tag;
            this.position = position;
            this.text = text;
        }
    }
}
