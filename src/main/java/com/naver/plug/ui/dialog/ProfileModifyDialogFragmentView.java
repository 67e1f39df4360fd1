/*
 * A dialog that shows a nickname field and an image preview, both filled from the Bundle that
 * newInstance writes. The image path lives only in those arguments. showImage and editImage read
 * it afresh each time, and Save reports it next to whatever text the nickname field holds. The
 * listener is kept in a plain field, so only newInstance sets it. Tapping the preview opens
 * ImageEditDialogFragmentView on the same path, and the preview is drawn again when that editor
 * reports a save.
 */
package com.naver.plug.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.profile.image.ImageEditView;
import com.naver.plug.cafe.util.KeyboardUtils;
import com.naver.plug.ui.base.DialogFragmentView;

/**
 * Edits a profile: the nickname, and the profile image through ImageEditDialogFragmentView. Save
 * hands both to the listener.
 */
public class ProfileModifyDialogFragmentView extends DialogFragmentView {
    public interface Listener {
        void onModified(String nickname, String imagePath);
    }

    private Listener listener;
    private EditText nicknameEdit;
    private ImageView imageView;

    public ProfileModifyDialogFragmentView(Context context) {
        super(context);
    }

    /**
     * The nickname and the path may be null. A null path leaves the preview empty and makes taps
     * on the image do nothing.
     */
    public static ProfileModifyDialogFragmentView newInstance(Context context, String nickname, String imagePath, Listener listener) {
        ProfileModifyDialogFragmentView view = new ProfileModifyDialogFragmentView(context);
        Bundle args = new Bundle();
        args.putString("com.naver.glink.ARG_NICKNAME", nickname);
        args.putString("com.naver.glink.ARG_IMAGE_PATH", imagePath);
        view.setArguments(args);
        view.listener = listener;
        return view;
    }

    /** Losing focus on the nickname closes the keyboard. */
    static void onNicknameFocusChange(ProfileModifyDialogFragmentView view, View v, boolean hasFocus) {
        if (!hasFocus) {
            KeyboardUtils.hideKeyboard(view.getContext(), v);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_profile_modify, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nicknameEdit = (EditText) view.findViewById(R.id.profile_modify_nickname);
        // This needs the arguments that newInstance sets. A view built with the bare constructor
        // has no Bundle here.
        nicknameEdit.setText(getArguments().getString("com.naver.glink.ARG_NICKNAME"));
        nicknameEdit.setOnFocusChangeListener(ProfileFocusListener.create(this));
        imageView = (ImageView) view.findViewById(R.id.profile_modify_image);
        showImage();
        imageView.setOnClickListener(v -> editImage());
        view.findViewById(R.id.profile_modify_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.profile_modify_save).setOnClickListener(v -> {
            if (listener != null) {
                // The path reported on Save always comes from the arguments, not from anything the
                // image editor passes back.
                listener.onModified(nicknameEdit.getText().toString(), getArguments().getString("com.naver.glink.ARG_IMAGE_PATH"));
            }
            // The dialog dismisses whether or not a listener was given.
            dismiss();
        });
        setCanceledOnTouchOutside(true, view);
    }

    private void showImage() {
        String path = getArguments().getString("com.naver.glink.ARG_IMAGE_PATH");
        // BitmapFactory.decodeFile returns null for a file it cannot decode, which clears the
        // image just as a null path does.
        imageView.setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
    }

    private void editImage() {
        String path = getArguments().getString("com.naver.glink.ARG_IMAGE_PATH");
        if (path == null) {
            return;
        }
        // This static field on ImageEditView is set before the editor is built. Being static, the
        // value stays for every later user of ImageEditView until something sets it again.
        ImageEditView.currentType = ImageEditView.ImageType.PROFILE.ordinal();
        ImageEditDialogFragmentView.newInstance(getContext(), path, new ImageEditDialogFragmentView.EditCallback() {
            @Override
            public void onSaved(String imagePath) {
                // The preview is redrawn from the stored path, not from the imagePath argument.
                // Cancelling leaves the preview as it was.
                showImage();
            }

            @Override
            public void onCancelled() {}
        }).showWithTag(null);
    }
}
