/*
 * Shows a full-screen editor that loads an image from a file path, lets the user crop and rotate
 * it, and writes the result back on save. newInstance sets the path and callback. onViewCreated
 * wires the buttons and, once the edit view has been laid out, loads the bitmap and then switches
 * to crop mode after a short delay. Saving runs ImageEditTask, which takes the merged bitmap on
 * the UI thread, writes it in the background, then reports the path through EditCallback and
 * dismisses. onDestroy releases the edit view's resources.
 */
package com.naver.plug.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.profile.image.ImageBitmapHelper;
import com.naver.plug.cafe.ui.profile.image.ImageEditView;
import com.naver.plug.cafe.util.ClickListener;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.ui.base.DialogFragmentView;

import java.io.File;

public class ImageEditDialogFragmentView extends DialogFragmentView {


    /**
     * Crop aspect ratio, read from the current image type in onViewCreated and handed to the edit
     * view after its first layout pass.
     */
    private int aspectX;
    private int aspectY;
    private String imagePath;

    /**
     * Receives onSaved or onCancelled; it may be null, so each call site checks it first.
     */
    private EditCallback listener;

    /**
     * Null until onViewCreated gets past the image path check.
     */
    ImageEditView editView;

    /**
     * Kept as a field so loadImage can click it in code to enter crop mode.
     */
    View cropMenuButton;


    /**
     * Hidden until the image has loaded and the post-load delay has run, so the editor is never
     * shown without its bitmap.
     */
    View bgLayout;
    private View imageEditLayout;
    private View saveButton;

    public ImageEditDialogFragmentView(Context context) {
        super(context);
    }

    /**
     * imagePath and listener are plain fields, not Bundle args, so they do not survive state
     * restoration. A null imagePath makes onViewCreated dismiss at once.
     */
    public static ImageEditDialogFragmentView newInstance(Context context, String imagePath, EditCallback editImageListener) {
        Bundle args = new Bundle();
        ImageEditDialogFragmentView fragment = new ImageEditDialogFragmentView(context);
        fragment.setArguments(args);
        fragment.imagePath = imagePath;
        fragment.listener = editImageListener;
        return fragment;
    }

    @Override
    public void initView(Context context) {
        super.initView(context);

        setBackgroundColor(getResources().getColor(R.color.viewer_bg));
    }

    @Override
    protected void applyDefaultParams(WindowManager.LayoutParams params) {
        // The window fills the screen in both directions; a null params object is left untouched.
        super.applyDefaultParams(params);
        if (params == null)
            return;

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_image_edit, null, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        DebugLogger.getInstance().log(this.getClass().getSimpleName() + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Without a path there is nothing to edit, so the dialog closes before any view is looked
        // up or button wired.
        if (imagePath == null) {
            dismiss();
            return;
        }

        // The type comes from ImageEditView's shared currentType, so the crop ratio depends on
        // whatever was set there before this dialog opened.
        ImageEditView.ImageType imageType = ImageEditView.ImageType.findImageType(ImageEditView.currentType);
        aspectX = imageType.getAspectX();
        aspectY = imageType.getAspectY();

        bgLayout = view.findViewById(R.id.layoutBg);
        imageEditLayout = view.findViewById(R.id.layoutImageEdit);
        editView = (ImageEditView) view.findViewById(R.id.imgDrawingPicture);
        editView.setType(imageType);

        bgLayout.setVisibility(View.INVISIBLE);

        cropMenuButton = view.findViewById(R.id.tvSetCrop);
        final View doCropButton = view.findViewById(R.id.tvDoCrop);
        final View cancelCropButton = view.findViewById(R.id.tvCancelCrop);

        saveButton = view.findViewById(R.id.tvSave);
        final View closeButton = view.findViewById(R.id.tvClose);

        View rotateButton = view.findViewById(R.id.tvRotate);
        final View bottomCropMenu = view.findViewById(R.id.layoutBottomCropMenu);
        final View bottomMenu = view.findViewById(R.id.layoutBottomMenu);
        final View topMenu = view.findViewById(R.id.layoutTopMenu);
        cropMenuButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // Crop mode needs a bitmap; before loading succeeds this shows the error toast and
                // leaves the mode unchanged.
                if(!editView.isImageLoaded()){
                    Toast.makeText(getContext(),getContext().getString(R.string.photo_upload_error), Toast.LENGTH_SHORT).show();
                    return;
                }

                // crop mode
                editView.setEditMode(ImageEditView.MODE_CROP);

                bottomCropMenu.setVisibility(View.VISIBLE);
                bottomMenu.setVisibility(View.GONE);
                topMenu.setVisibility(View.INVISIBLE);
            }
        });

        doCropButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                editView.cropImage();

                bottomCropMenu.setVisibility(View.GONE);
                bottomMenu.setVisibility(View.VISIBLE);
                topMenu.setVisibility(View.VISIBLE);

                // After a crop the save button is made visible so the result can be written.
                saveButton.setVisibility(View.VISIBLE);
                // default mode
                editView.setEditMode(ImageEditView.MODE_DEFAULT);
            }
        });

        cancelCropButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // If nothing has changed yet, leaving crop mode closes the whole dialog without
                // calling the callback; otherwise it returns to the normal menus.
                if (!editView.isModified()) {
                    dismiss();
                } else {
                    bottomCropMenu.setVisibility(View.GONE);
                    bottomMenu.setVisibility(View.VISIBLE);
                    topMenu.setVisibility(View.VISIBLE);
                    editView.setEditMode(ImageEditView.MODE_DEFAULT);
                }
            }
        });

        saveButton.setOnClickListener(new ClickListener() {

            @Override
            public void onClicked(View v) {
                // An unmodified image is not written; saving then acts as a cancel and fires
                // onCancelled.
                if (editView.isModified()) {
                    saveImage();
                } else {
                    cancelEdit();
                }

            }
        });

        closeButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Closes without notifying the callback.
                dismiss();
            }
        });

        rotateButton.setOnClickListener(v -> editView.rotate());

        // The load is scheduled only on a fresh start; when state is being restored, no load is
        // requested here.
        if (savedInstanceState == null) {
            editView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed first so the load runs once, on the first layout pass, when
                            // the edit view already has a size for its crop rectangle.
                            editView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            editView.setCropRectAspects(aspectX, aspectY);
                            loadImage(imagePath);
                        }
                    });
        }

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The change is forwarded only when the SDK allows orientation changes and the new
        // orientation differs from the orientation it was shown in.
        if (GlinkSdk.isOrientationChangeable()) {
            if (newConfig.orientation != shownOrientation) {
                super.onConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * Runs on the UI thread from the layout callback. A null bitmap shows the error toast and
     * closes the dialog.
     */
    private void loadImage(String path) {
        Bitmap bitmap = ImageBitmapHelper.loadBitmap(path);
        if (bitmap == null) {
            Toast.makeText(getContext(),getContext().getString(R.string.photo_upload_error), Toast.LENGTH_SHORT).show();
            dismiss();
        } else {
            setBitmapImage(bitmap);
            editView.initImage();

            imageEditLayout.invalidate();
            // show the editor and enter crop mode once the image is laid out
            new Handler().postDelayed(() -> {
                bgLayout.setVisibility(View.VISIBLE);
                cropMenuButton.performClick();
            }, 500);

        }
    }

    private void setBitmapImage(Bitmap bitmap) {
        editView.setBitmap(bitmap);
    }

    private void saveImage() {
        new ImageEditTask().execute();
    }


    /**
     * Closes the dialog first, then reports the cancellation if a callback is set.
     */
    public void cancelEdit() {
        dismiss();
        if (listener != null)
            listener.onCancelled();
    }

    @Override
    public void cancel() {
        // Same sequence as cancelEdit, used when the base class cancels the dialog.
        dismiss();
        if (listener != null)
            listener.onCancelled();
    }

    @Override
    public void onDialogDismissed(DialogInterface di) {
        super.onDialogDismissed(di);
    }

    @Override
    public void onDestroy() {
        // Unset when the dialog closed itself for want of an image path.
        if (editView != null) {
            editView.release();
        }

        super.onDestroy();
    }

    public interface EditCallback {
        void onSaved(String imagePath);
        void onCancelled();
    }

    @SuppressLint("StaticFieldLeak")
    class ImageEditTask extends AsyncTask<Void, Integer, String> {

        private Bitmap mergedBitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The merged bitmap is read from the edit view here, on the UI thread, before the
            // background step starts.
            mergedBitmap = editView.getMergedBitmap();
        }

        @Override
        protected String doInBackground(Void... params) {
            // With no merged bitmap nothing is written, and null is passed on to onPostExecute.
            if (mergedBitmap == null)
                return null;

            // Makes sure a plug directory exists under external storage before writing.
            String directory = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "plug";

            File dir = new File(directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The output path is imagePath, the same path the bitmap was loaded from.
            String filepath = imagePath;

            ImageBitmapHelper.saveBitmap(filepath, mergedBitmap);

            return filepath;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Reports the result path to the callback, then closes the dialog.
            if (listener != null)
                listener.onSaved(result);
            dismiss();
        }
    }
}
