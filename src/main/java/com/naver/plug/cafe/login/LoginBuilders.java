/*
 * Base for one login attempt: a subclass supplies login(), and show() runs it.
 */
package com.naver.plug.cafe.login;

import com.naver.glink.android.sdk.Glink;
import com.naver.plug.ui.dialog.AlertDialogFragmentView;

public class LoginBuilders {

    /**
     * One login: an optional message asks first (its other buttons go to dialogListener), then
     * login() runs and the listener gets the result.
     */
    public static abstract class Builder {
        protected final Glink.OnLoggedInListener listener;
        protected String alertMessage;
        protected boolean alertEnabled = true;
        protected AlertDialogFragmentView.ButtonListener dialogListener;

        /**
         * Package-private, so builders are made inside this package, for example by
         * LoginHelper.builder.
         */
        Builder(Glink.OnLoggedInListener listener) {
            this.listener = listener;
        }

        /**
         * Stores the message and its button listener and returns this for chaining; call it before
         * show().
         */
        public Builder setMessage(String message, AlertDialogFragmentView.ButtonListener dialogListener) {
            this.alertMessage = message;
            this.dialogListener = dialogListener;
            return this;
        }

        public void show() {
            login();
        }

        public abstract void login();
    }
}
