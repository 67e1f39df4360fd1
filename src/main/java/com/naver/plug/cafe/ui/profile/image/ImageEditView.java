/*
 * Keeps the working bitmap and a crop frame over it, both in bitmap pixels. Each draw recomputes a
 * fit-and-centre matrix, and touch moves are divided by its scale to move the frame, clamped
 * inside the image. cropImage and rotate replace the bitmap, mark it modified and re-centre the
 * largest frame. Callers set the bitmap and aspects, then call initImage before the frame means
 * anything.
 */
package com.naver.plug.cafe.ui.profile.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image fitted to the view; in crop mode a frame of the type's aspect can be dragged over
 * it. cropImage keeps the framed part, rotate turns the image by 90 degrees.
 */
public class ImageEditView extends View {
    /**
     * Only MODE_CROP changes behaviour; any other mode draws the plain image and passes touches
     * on.
     */
    public static final int MODE_DEFAULT = 2000;
    public static final int MODE_CROP = 3001;

    /** The type of the image being edited (ImageType ordinal). */
    public static int currentType = 0;

    public enum ImageType {
        PROFILE(1, 1), COVER(16, 9);

        private final int aspectX;
        private final int aspectY;

        ImageType(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
        }

        /** code is the ordinal; an unknown code gives PROFILE */
        public static ImageType findImageType(int code) {
            // E.g. 1 gives COVER; -1 or 5 give PROFILE.
            return code >= 0 && code < values().length ? values()[code] : PROFILE;
        }

        public int getAspectX() {
            return aspectX;
        }

        public int getAspectY() {
            return aspectY;
        }
    }

    private final Paint framePaint = new Paint();
    private final Paint shadePaint = new Paint();
    /**
     * Set by setType but not used for drawing or for the frame aspect.
     */
    private ImageType type = ImageType.PROFILE;
    private Bitmap bitmap;
    private int editMode = MODE_DEFAULT;
    /**
     * Set only by crop and rotate; loading a new bitmap does not clear it.
     */
    private boolean modified;
    /**
     * Frame aspect, 1:1 until setCropRectAspects changes it.
     */
    private int aspectX = 1;
    private int aspectY = 1;
    /** crop frame in bitmap pixels */
    private final RectF cropRect = new RectF();
    /**
     * Rebuilt in each onDraw; onTouchEvent reads its scale to turn screen deltas into bitmap
     * pixels.
     */
    private final Matrix drawMatrix = new Matrix();
    private float lastX;
    /**
     * Last touch position, updated on every event so each move is measured from the previous one.
     */
    private float lastY;

    public ImageEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        // Semi-transparent black laid over the area outside the frame.
        shadePaint.setColor(0x99000000);
    }

    public void setType(ImageType type) {
        this.type = type;
    }

    public boolean isImageLoaded() {
        return bitmap != null;
    }

    public void setEditMode(int mode) {
        editMode = mode;
        invalidate();
    }

    public boolean isModified() {
        return modified;
    }

    public void setCropRectAspects(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        // With no bitmap yet this leaves the frame as it was; initImage resets it later.
        resetCropRect();
    }

    public void setBitmap(Bitmap bitmap) {
        // Neither resets the frame nor redraws; call initImage afterwards.
        this.bitmap = bitmap;
    }

    /** Fits the image and centres the largest crop frame on it. */
    public void initImage() {
        resetCropRect();
        invalidate();
    }

    private void resetCropRect() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float cw = w;
        // Starts at full width and shrinks to full height when too tall; e.g. 1600x900 at 1:1
        // gives ch 1600 > 900, so a 900x900 frame at (350,0)-(1250,900).
        float ch = cw * aspectY / aspectX;
        if (ch > h) {
            ch = h;
            cw = ch * aspectX / aspectY;
        }
        cropRect.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
    }

    public void cropImage() {
        if (bitmap == null) {
            return;
        }
        Rect r = new Rect();
        // Rounded to whole pixels and clamped to the bitmap; an empty result leaves the image
        // unchanged.
        cropRect.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (r.width() <= 0 || r.height() <= 0) {
            return;
        }
        // The framed part becomes the whole image, and the frame is reset to the largest one that
        // fits it.
        bitmap = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        modified = true;
        resetCropRect();
        invalidate();
    }

    public void rotate() {
        if (bitmap == null) {
            return;
        }
        Matrix m = new Matrix();
        m.postRotate(90);
        // A positive angle turns clockwise on screen; width and height swap, so the frame is
        // re-centred.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        modified = true;
        resetCropRect();
        invalidate();
    }

    public Bitmap getMergedBitmap() {
        // The current bitmap with any crops and rotations applied, or null.
        return bitmap;
    }

    public void release() {
        // Only drops the reference; drawing and editing then do nothing.
        bitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Fits the whole image; e.g. a 1080x1080 view and a 2000x1000 bitmap give scale 0.54,
        // drawn 1080x540 and moved down by 270.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        drawMatrix.setScale(scale, scale);
        drawMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        canvas.drawBitmap(bitmap, drawMatrix, null);
        if (editMode == MODE_CROP) {
            RectF frame = new RectF();
            // The frame is mapped to view coordinates, the outside is shaded, then the outline is
            // drawn.
            drawMatrix.mapRect(frame, cropRect);
            canvas.save();
            canvas.clipOutRect(frame);
            canvas.drawPaint(shadePaint);
            canvas.restore();
            canvas.drawRect(frame, framePaint);
        }
    }

    /** In crop mode a drag moves the frame over the image. */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editMode != MODE_CROP || bitmap == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float[] values = new float[9];
            drawMatrix.getValues(values);
            // The scale is uniform, so the x value serves both axes.
            float scale = values[Matrix.MSCALE_X];
            float dx = (event.getX() - lastX) / scale;
            float dy = (event.getY() - lastY) / scale;
            // Clamped so the frame stays inside the image; e.g. with left at 10, a drag of -30
            // moves it by -10.
            dx = Math.max(-cropRect.left, Math.min(dx, bitmap.getWidth() - cropRect.right));
            dy = Math.max(-cropRect.top, Math.min(dy, bitmap.getHeight() - cropRect.bottom));
            cropRect.offset(dx, dy);
            invalidate();
        }
        // Recorded on the down event too, so the first move is measured from the touch point.
        lastX = event.getX();
        lastY = event.getY();
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
