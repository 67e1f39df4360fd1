/*
 * A simple alert dialog with a message and up to two buttons, built through MessageDialogBuilder
 * (confirm only) or ButtonDialogBuilder (confirm and cancel). The builders pack the message and
 * button labels into the arguments bundle, and bindButtons reads them back to fill the layout,
 * hiding any part left empty. A button click reports to the ButtonListener, sets clicked and
 * dismisses. When onDialogDismissed later runs, onCancel fires only if no button was clicked, and
 * onDialogEnd fires in both cases. ButtonListener can wrap another listener and forward each
 * callback to it.
 */
package com.naver.plug.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.ClickListener;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.ui.base.DialogFragmentView;

import java.util.Arrays;

public class AlertDialogFragmentView extends DialogFragmentView {
    protected ButtonListener alertDialogListener;
    /**
     * Set by either button before dismissing, so onDialogDismissed can tell a button close from an
     * outside tap or back key.
     */
    private boolean clicked;

    public AlertDialogFragmentView(Context context) {
        super(context);
    }

    /**
     * Used only by the builders; a null negativeName leaves the cancel button hidden.
     */
    private AlertDialogFragmentView(Context context, String message, String positiveName, String negativeName, ButtonListener alertDialogListener) {
        super(context);
        Bundle args = new Bundle();
        args.putString("com.naver.glink.ARG_MESSAGE", message);
        args.putString("com.naver.glink.ARG_POSITIVE_NAME", positiveName);
        args.putString("com.naver.glink.ARG_NEGATIVE_NAME", negativeName);
        setArguments(args);
        setAlertDialogListener(alertDialogListener);
    }

    protected static String defaultPositiveName() {
        return GlinkSdk.getString(R.string.confirm);
    }

    private static String defaultNegativeName() {
        return GlinkSdk.getString(R.string.cancel);
    }

    /**
     * Null gives "", one message is returned as is, and anything else uses Arrays.toString, so
     * {"a", "b"} becomes "[a, b]" and an empty array becomes "[]".
     */
    protected static String joinMessages(String[] messages) {
        if (messages == null) {
            return "";
        }
        if (messages.length == 1) {
            return messages[0];
        }
        return Arrays.toString(messages);
    }

    public static ButtonDialogBuilder newButtonBuilder(Context context, String message) {
        return new ButtonDialogBuilder(context, message);
    }

    public static MessageDialogBuilder newMessageBuilder(Context context, String msg) {
        return new MessageDialogBuilder(context, msg);
    }

    public void setAlertDialogListener(ButtonListener alertDialogListener) {
        this.alertDialogListener = alertDialogListener;
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.alert_dialog, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");

        // Width is 50 percent of the display in landscape and 80 percent in portrait, so a
        // 1080-pixel-wide portrait display gives 864. If no WindowManager is found, the point
        // stays 0 and the width becomes 0.
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (manager != null) {
            manager.getDefaultDisplay().getSize(point);
        }
        int rectWidth;
        if (GlinkSdk.isLandscape()) {
            rectWidth = (int) (point.x * 0.5);
        } else {
            rectWidth = (int) (point.x * 0.8);
        }

        // 사이즈
        View dialogLayout = view.findViewById(R.id.dialog_layout);
        dialogLayout.getLayoutParams().width = rectWidth;

        // Taps outside dialog_layout dismiss the dialog.
        setCanceledOnTouchOutside(true, dialogLayout);
        bindButtons(view);
    }

    protected void bindButtons(View view) {
        String message = getArguments().getString("com.naver.glink.ARG_MESSAGE");
        String positiveName = getArguments().getString("com.naver.glink.ARG_POSITIVE_NAME");
        String negativeName = getArguments().getString("com.naver.glink.ARG_NEGATIVE_NAME");

        TextView textView = (TextView) view.findViewById(R.id.dialog_message);
        TextView positiveView = (TextView) view.findViewById(R.id.dialog_confirm);
        TextView negativeView = (TextView) view.findViewById(R.id.dialog_cancel);

        // A null or empty value hides the matching view, which is how MessageDialogBuilder's null
        // negative name removes the cancel button.
        if (!TextUtils.isEmpty(message)) {
            textView.setText(message);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(positiveName)) {
            positiveView.setText(positiveName);
            positiveView.setVisibility(View.VISIBLE);
            positiveView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    if (alertDialogListener != null) {
                        alertDialogListener.onClick(AlertDialogFragmentView.this, DialogInterface.BUTTON_POSITIVE);
                    }
                    // Set before dismiss, so the dismissal path that ends in onDialogDismissed
                    // sees the click.
                    clicked = true;
                    AlertDialogFragmentView.this.dismiss();
                }
            });
        } else {
            positiveView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(negativeName)) {
            negativeView.setText(negativeName);
            negativeView.setVisibility(View.VISIBLE);
            negativeView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    if (alertDialogListener != null) {
                        alertDialogListener.onClick(AlertDialogFragmentView.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                    clicked = true;
                    AlertDialogFragmentView.this.dismiss();
                }
            });
        } else {
            negativeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDialogDismissed(DialogInterface dialog) {
        super.onDialogDismissed(dialog);
        // Order is onCancel first, only for non-button closes, then onDialogEnd for every close.
        if (!clicked && alertDialogListener != null) {
            alertDialogListener.onCancel(dialog);
        }
        if (alertDialogListener != null) {
            alertDialogListener.onDialogEnd(dialog);
        }
    }

    /**
     * Shared builder state: the context and the listener handed to the created dialog.
     */
    public static abstract class Builder<B extends Builder<B, T>, T extends DialogFragmentView> {
        protected Context context;
        ButtonListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public abstract T create();

        public abstract B setMessages(String... messages);

        /**
         * Passing null makes showWithTag generate a unique tag.
         */
        public final void show() {
            create().showWithTag(null);
        }

        public final B setListener(ButtonListener listener) {
            this.listener = listener;
            return (B) this;
        }
    }

    public static class MessageDialogBuilder extends Builder {
        protected String message;

        private MessageDialogBuilder(Context context, String message) {
            super(context);
            this.message = message;
        }

        public MessageDialogBuilder setMessages(String... messages) {
            this.message = joinMessages(messages);
            return this;
        }

        /**
         * Only the confirm button, with its default label, is given.
         */
        public AlertDialogFragmentView createAlertDialog() {
            return new AlertDialogFragmentView(context, message, defaultPositiveName(), null, listener);
        }

        @Override
        public DialogFragmentView create() {
            return createAlertDialog();
        }
    }

    public static class ButtonDialogBuilder extends Builder {
        protected String message;
        protected String positiveName;
        protected String negativeName;

        private ButtonDialogBuilder(Context context, String message) {
            super(context);
            this.message = message;
        }

        public ButtonDialogBuilder setPositiveName(String positiveName) {
            this.positiveName = positiveName;
            return this;
        }

        public ButtonDialogBuilder setNegativeName(String negativeName) {
            this.negativeName = negativeName;
            return this;
        }

        public ButtonDialogBuilder setMessages(String... messages) {
            this.message = joinMessages(messages);
            return this;
        }

        /**
         * A null label falls back to the default, but an empty string passes through and
         * bindButtons then hides that button.
         */
        public AlertDialogFragmentView createAlertDialog() {
            return new AlertDialogFragmentView(context, message, positiveName == null ? defaultPositiveName() : positiveName,
                    negativeName == null ? defaultNegativeName() : negativeName, listener);
        }

        @Override
        public DialogFragmentView create() {
            return createAlertDialog();
        }
    }

    /**
     * Each callback is forwarded first to the wrapped listener, if any, and then handled here, so
     * listeners can be chained.
     */
    public static abstract class ButtonListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
        private ButtonListener wrapped;
        private boolean handled = false;

        public ButtonListener() { }

        public ButtonListener(ButtonListener listener) { this.wrapped = listener; }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (wrapped != null) {
                wrapped.onClick(dialog, which);
            }
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onPositiveClick(dialog, which);
            }
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                onNegativeClick(dialog, which);
            }
            // The handled guard limits onDialogDone, whether called from here or from onDialogEnd,
            // to one call per listener.
            if (!handled) {
                handled = true;
                onDialogDone(dialog);
            }
        }
        public void onPositiveClick(DialogInterface dialog, int which) {
            if (wrapped != null) {
                wrapped.onPositiveClick(dialog, which);
            }
        }
        public void onNegativeClick(DialogInterface dialog, int which) {
            if (wrapped != null) {
                wrapped.onNegativeClick(dialog, which);
            }
        }
        public void onCancel(DialogInterface dialog) {
            if (wrapped != null) {
                wrapped.onCancel(dialog);
            }
        }

        public void onDialogEnd(DialogInterface dialog) {
            if (wrapped != null) {
                wrapped.onDialogEnd(dialog);
            }
            if (!handled) {
                handled = true;
                onDialogDone(dialog);
            }
        }
        /**
         * When called directly before either path has run, it forwards to the wrapped listener and
         * marks the listener handled.
         */
        public void onDialogDone(DialogInterface dialog) {
            if (handled) {
                return;
            }
            if (wrapped != null) {
                wrapped.onDialogDone(dialog);
            }
            handled = true;
        }

    }
}
