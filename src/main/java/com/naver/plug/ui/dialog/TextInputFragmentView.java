/*
 * A full-width dialog pinned to the bottom of the window, holding one EditText and a send button.
 * At most one is shown at a time, because show first scans the FragmentStack singleton for any
 * TextInputFragmentView. Text and hint may be set before the view exists: they are kept in fields,
 * copied into the EditText in onViewCreated, and written straight through after that. When the
 * content appears, onShowContent focuses the field. hide lowers the keyboard before dismissing,
 * and sending neither clears the field nor closes the dialog.
 */
package com.naver.plug.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentStack;
import com.naver.plug.cafe.util.KeyboardUtils;
import com.naver.plug.ui.base.DialogFragmentView;
import com.naver.plug.ui.base.FragmentView;

/**
 * A text input bar at the bottom of the window, e.g. for a comment. Send hands the typed text to
 * the listener.
 */
public class TextInputFragmentView extends DialogFragmentView {
    public interface OnSendListener {
        void onSend(String text);
    }

    private EditText editText;
    private OnSendListener sendListener;
    private CharSequence text;
    private CharSequence hint;

    public TextInputFragmentView(Context context) {
        super(context);
    }

    public static TextInputFragmentView create(Context context) {
        TextInputFragmentView view = new TextInputFragmentView(context);
        view.setArguments(new Bundle());
        return view;
    }

    /**
     * It matches any instance of the class, not just the caller, so a second input bar never
     * stacks over a first one.
     */
    public static boolean isShowing(FragmentStack stack) {
        for (FragmentView view : stack.getFragments()) {
            if (view instanceof TextInputFragmentView) {
                return true;
            }
        }
        return false;
    }

    /** Focus on the input opens the keyboard; losing it closes the keyboard. */
    static void onInputFocusChange(TextInputFragmentView view, View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            KeyboardUtils.hideKeyboard(view.getContext(), v);
        }
    }

    /**
     * If another input bar is already on the stack, this call does nothing and this instance stays
     * hidden.
     */
    public void show() {
        if (!isShowing(FragmentStack.getInstance())) {
            showWithTag(null);
        }
    }

    public void hide() {
        // editText is null until onViewCreated, so calling hide before the view exists only
        // dismisses.
        if (editText != null) {
            KeyboardUtils.hideKeyboard(getContext(), editText);
        }
        dismiss();
    }

    public void setOnSendListener(OnSendListener listener) {
        sendListener = listener;
    }

    public void setText(CharSequence text) {
        this.text = text;
        if (editText != null) {
            editText.setText(text);
            // This puts the cursor after the last character. For example, setText("abc") leaves
            // the selection at 3.
            editText.setSelection(editText.length());
        }
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (editText != null) {
            editText.setHint(hint);
        }
    }

    @Override
    protected void applyDefaultParams(WindowManager.LayoutParams params) {
        super.applyDefaultParams(params);
        // The base class is called before the null check, so it still receives a null params.
        if (params == null) {
            return;
        }
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        // Nothing is dimmed behind the bar. Adjust-resize shrinks the window to sit above the
        // keyboard, and state-visible asks for the keyboard when the window takes focus.
        params.dimAmount = 0f;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_text_input, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editText = (EditText) view.findViewById(R.id.text_input_edit);
        editText.setText(text);
        editText.setHint(hint);
        editText.setOnFocusChangeListener(TextInputFocusListener.create(this));
        view.findViewById(R.id.text_input_send).setOnClickListener(v -> {
            String typed = editText.getText().toString();
            // Input that is only whitespace is never sent, but other text is sent untrimmed. For
            // example, "  hi " reaches onSend exactly as typed, and the field keeps its text.
            if (!TextUtils.isEmpty(typed.trim()) && sendListener != null) {
                sendListener.onSend(typed);
            }
        });
    }

    @Override
    public void onShowContent() {
        super.onShowContent();
        // This relies on onViewCreated having set editText. Focusing here is what hands the field
        // to the focus listener set there.
        editText.requestFocus();
    }
}
