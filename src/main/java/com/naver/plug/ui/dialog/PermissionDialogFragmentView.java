/*
 * Shows an alert dialog with an optional title, one HTML-rendered text row per non-empty message
 * line and an optional confirm button. Builder collects the title and lines. build passes them,
 * the default positive name and the builder's listener to the private constructor, which stores
 * them in the arguments Bundle. onViewCreated sizes the dialog to the screen, and bindViews reads
 * the arguments back to fill the views. The listener gets onClick before the confirm button
 * dismisses the dialog, and onDialogEnd when dismissal is reported.
 */
package com.naver.plug.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.ClickListener;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.DensityUtil;
import com.naver.plug.ui.base.DialogFragmentView;

@SuppressLint("ViewConstructor")
public class PermissionDialogFragmentView extends DialogFragmentView {

    /**
     * May be null; both click and dismissal handling check for it.
     */
    private AlertDialogFragmentView.ButtonListener alertDialogListener;

    private PermissionDialogFragmentView(Context context, String title, String[] messages, String positive, AlertDialogFragmentView.ButtonListener listener) {
        super(context);

        // Values go into arguments because bindViews reads them only from getArguments; the keys
        // must match there.
        Bundle bundle = new Bundle();
        bundle.putStringArray("com.naver.glink.ARG_MESSAGE", messages);
        bundle.putString("com.naver.glink.ARG_TITLE", title);
        bundle.putString("com.naver.glink.ARG_POSITIVE_NAME", positive);
        setArguments(bundle);

        setAlertDialogListener(listener);
    }

    public static Builder newBuilder(Context context, String... messages) {
        return new Builder(context, messages);
    }

    public void setAlertDialogListener(AlertDialogFragmentView.ButtonListener listener) {
        this.alertDialogListener = listener;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.alert_permission_dialog, null, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(this.getClass().getSimpleName() + ": onViewCreated");

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // If no WindowManager is available the size stays 0 by 0, so the dialog width becomes 0.
        if (wm != null) {
            wm.getDefaultDisplay().getSize(size);
        }

        // Half the screen width in landscape, 80 percent in portrait; 1080 px portrait gives 864,
        // 1920 px landscape gives 960, truncated by the cast.
        int dialogWidth = (int) (GlinkSdk.isLandscape() ? size.x * 0.5 : size.x * 0.8);

        View dialogLayout = rootView.findViewById(R.id.dialog_layout);
        dialogLayout.getLayoutParams().width = dialogWidth;
        setCanceledOnTouchOutside(true, dialogLayout);

        bindViews(rootView);
    }

    protected void bindViews(View rootView) {
        String[] messages = getArguments().getStringArray("com.naver.glink.ARG_MESSAGE");
        String title = getArguments().getString("com.naver.glink.ARG_TITLE");
        String positive = getArguments().getString("com.naver.glink.ARG_POSITIVE_NAME");

        ViewGroup messageLayout = (ViewGroup) rootView.findViewById(R.id.dialog_message_layout);
        TextView positiveButton = (TextView) rootView.findViewById(R.id.dialog_confirm);
        View titleLayout = rootView.findViewById(R.id.dialog_title_layout);
        TextView titleView = (TextView) rootView.findViewById(R.id.dialog_title_text);

        // A null or empty title hides the whole title layout, not just the text.
        if (!TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        // A null array adds no rows, and null or empty entries are skipped, so no blank rows
        // appear.
        if (messages != null) {
            for (String message : messages) {
                if (!TextUtils.isEmpty(message)) {
                    TextView messageView = createMessageView();
                    setHtmlText(messageView, message);
                    messageLayout.addView(messageView);
                }
            }
        }

        // build always passes defaultPositiveName, so whether the button shows depends on that
        // value being non-empty.
        if (!TextUtils.isEmpty(positive)) {
            positiveButton.setText(positive);
            positiveButton.setVisibility(View.VISIBLE);

            positiveButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // The listener runs before dismiss, so the dialog is still showing during
                    // onClick.
                    if (alertDialogListener != null) {
                        alertDialogListener.onClick(PermissionDialogFragmentView.this, DialogInterface.BUTTON_POSITIVE);
                    }
                    dismiss();
                }
            });
        } else {
            positiveButton.setVisibility(View.GONE);
        }
    }

    private TextView createMessageView() {
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are left 20, top 15, right 15, bottom 5 dp, converted to pixels.
        params.setMargins(DensityUtil.dpToPx(20.0F), DensityUtil.dpToPx(15.0F), DensityUtil.dpToPx(15.0F), DensityUtil.dpToPx(5.0F));

        textView.setLayoutParams(params);
        textView.setTextColor(getResources().getColor(R.color.black1));
        // The size is given in raw pixels, so the converted value from dpToPx is used as is.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(15.0F));

        return textView;
    }

    private void setHtmlText(TextView textView, String message) {
        String htmlMessage = message;
        // Html.fromHtml treats plain newlines as whitespace, so each one becomes a <br>; "A\nB"
        // becomes "A<br>B". Any other HTML in the message is rendered too.
        htmlMessage = htmlMessage.replaceAll("\n", "<br>");
        textView.setText(Html.fromHtml(htmlMessage));
    }

    @Override
    public void onDialogDismissed(DialogInterface dialog) {
        super.onDialogDismissed(dialog);

        // Runs after the base class handles the dismissal.
        if (alertDialogListener != null) {
            alertDialogListener.onDialogEnd(dialog);
        }
    }

    /**
     * The positive button name always comes from AlertDialogFragmentView.defaultPositiveName().
     * setMessages forwards to setMessageLines.
     */
    public static class Builder extends AlertDialogFragmentView.Builder {

        /**
         * Stays null unless setTitle is called, which hides the title layout.
         */
        protected String title;

        String[] messages;

        private Builder(Context context, String... messages) {
            super(context);
            // Lines given to newBuilder; setMessageLines or setMessages replace them.
            this.messages = messages;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessageLines(String... messages) {
            this.messages = messages;
            return this;
        }

        public PermissionDialogFragmentView build() {
            // Uses the context and listener fields inherited from the base builder.
            return new PermissionDialogFragmentView(context, title, messages, AlertDialogFragmentView.defaultPositiveName(), listener);
        }

        @Override
        public DialogFragmentView create() {
            // Callers holding the base builder type still get a PermissionDialogFragmentView.
            return build();
        }

        @Override
        public AlertDialogFragmentView.Builder setMessages(String[] message) {
            return setMessageLines(message);
        }
    }
}
