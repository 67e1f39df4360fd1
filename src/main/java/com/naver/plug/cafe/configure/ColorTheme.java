/*
 * Builds themed drawables and color lists from one primary and one secondary color, and installs
 * them on views as backgrounds, text colors, tints or images. Most public methods first check that
 * the view and the SDK-wide context exist. They then assemble a StateListDrawable or
 * ColorStateList in which the first matching state wins, so specific states are added before the
 * StateSet.WILD_CARD fallback. Private helpers turn the primary color into solid, alpha-adjusted
 * or shaped drawables, and a Glide transformation paints a primary-colored circle behind floating
 * menu icons chosen from a lazily built id-to-drawable table. The colors are fixed at
 * construction; that table is the only state that changes later.
 */
package com.naver.plug.cafe.configure;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.SparseIntArray;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.widget.HorizontalListView;
import com.naver.plug.cafe.util.DensityUtil;
import com.naver.plug.cafe.util.ViewUtil;

public class ColorTheme {

    /**
     * ARGB value parsed from the first constructor argument; every themed state below is derived
     * from it.
     */
    @ColorInt
    public final int primaryColor;
    @ColorInt
    private final int secondaryColor;
    /**
     * The primary color with alpha 0x5B (91 of 255), used for pressed highlights and the list
     * background.
     */
    @ColorInt
    private final int translucentColor;

    /**
     * Maps floating menu view ids to their icon drawables; stays null until the first loadMenuIcon
     * call fills it.
     */
    private SparseIntArray menuIcons;

    public ColorTheme() {
        this("#19d3c6", "#44484e");
    }

    /**
     * Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException for
     * anything it cannot parse, so a bad string fails here, not when drawing.
     */
    public ColorTheme(String primaryColorRgb, String secondaryColorRgb) {
        primaryColor = Color.parseColor(primaryColorRgb);
        // withAlpha reads primaryColor, so this assignment must come after the line above, or it
        // would read the unset field (0) and yield a transparent black.
        translucentColor = withAlpha(0x5B);
        secondaryColor = Color.parseColor(secondaryColorRgb);
    }

    /**
     * The context check is included because several helpers load resources through the SDK context
     * rather than the view's own.
     */
    private boolean isUnavailable(View v) {
        return v == null || GlinkSdk.getContext() == null;
    }

    private Context getContext() {
        return GlinkSdk.getContext();
    }

    /**
     * Keeps the primary RGB channels and replaces only the alpha; with the default primary,
     * withAlpha(0x5B) gives 0x5B19D3C6.
     */
    public @ColorInt int withAlpha(int alpha) {
        return Color.argb(alpha,
                Color.red(primaryColor),
                Color.green(primaryColor),
                Color.blue(primaryColor)
        );
    }

    public void applyButtonBackground(View view) {
        if (isUnavailable(view)) return;

        StateListDrawable states = new StateListDrawable();
        // Without this state the button shows the secondary color in every state, because only the
        // wildcard entry remains.
        if (GlinkSdk.useActivatedState()) {
            states.addState(new int[]{android.R.attr.state_activated}, solidDrawable(primaryColor));
        }
        states.addState(StateSet.WILD_CARD, solidDrawable(secondaryColor));

        ViewUtil.setBackground(view, states);
    }

    public void tintImage(View view) {
        if (isUnavailable(view)) return;

        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable != null) {
                // Wrapping and mutating gives this view its own tint state, so other users of the
                // same drawable resource keep their colors.
                drawable = DrawableCompat.wrap(drawable).mutate();
                DrawableCompat.setTintList(drawable, createTintList(view.getContext().getResources().getColor(R.color.black4)));
                ((ImageView)view).setImageDrawable(drawable);
            }
        }
    }

    public void applyFloatingButton(View view, @DrawableRes int menuIconResId) {
        if (isUnavailable(view)) return;

        StateListDrawable background = new StateListDrawable();
        // Pressed draws the floating background at alpha 153 (60%), and the resting state at 230
        // (about 90%). The view must contain both the floating_button_background and
        // floating_button_image children.
        background.addState(new int[]{android.R.attr.state_pressed}, floatingButtonDrawable(getContext(), 153));
        background.addState(StateSet.WILD_CARD, floatingButtonDrawable(getContext(), 230));
        ViewUtil.setBackground(view.findViewById(R.id.floating_button_background), background);

        view.findViewById(R.id.floating_button_image).setBackgroundResource(menuIconResId);
    }

    public void applyPollCheck(View view) {
        if (isUnavailable(view)) return;

        StateListDrawable states = new StateListDrawable();
        // A selected poll option shows the fully opaque primary shape; any other state falls back
        // to the unchecked icon.
        states.addState(new int[]{android.R.attr.state_selected}, floatingButtonDrawable(getContext(), 255));
        Drawable unchecked = loadDrawable(R.drawable.ico_poll_check_off);
        states.addState(StateSet.WILD_CARD, unchecked);

        ViewUtil.setBackground(view, states);
    }

    public void applyAlphaBackground(View view) {
        if (isUnavailable(view)) return;

        ViewUtil.setBackground(view, floatingButtonDrawable(getContext(), 255));
    }

    public void tintProgress(ProgressBar view) {
        if (isUnavailable(view)) return;

        // From Lollipop the tint list recolors the progress directly; older releases take the else
        // branch and need a LayerDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setProgressTintList(ColorStateList.valueOf(primaryColor));
        } else {
            // Only the layer with id android.R.id.progress gets the SRC_IN filter, so the track
            // layer keeps its color while the filled part takes the primary color.
            LayerDrawable layerDrawable = (LayerDrawable) view.getProgressDrawable();
            Drawable progress = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            progress.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    public void applyGoArrow(View view) {
        if (isUnavailable(view)) return;

        Drawable drawable = loadDrawable(R.drawable.cf_blt_go);
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTintList(drawable, defaultTintList());
            ViewUtil.setBackground(view, drawable);
        }
    }

    public void applyCheckedItem(View view) {
        if (isUnavailable(view)) return;

        // The view must contain a TextView with id name and a view with id check_icon. The text
        // turns primary when activated or pressed and is black otherwise.
        TextView nameView = (TextView) view.findViewById(R.id.name);
        nameView.setTextColor(defaultTintList());

        StateListDrawable checkIconDrawable = new StateListDrawable();
        // No wildcard entry is added, so the check icon draws nothing unless the view is
        // activated.
        checkIconDrawable.addState(new int[]{android.R.attr.state_activated}, floatingButtonDrawable(getContext(), 255));
        View checkIcon = view.findViewById(R.id.check_icon);
        ViewUtil.setBackground(checkIcon, checkIconDrawable);
    }

    public void applySelectedStyle(View view, boolean isActivated) {
        if (isUnavailable(view)) return;

        Drawable originalDrawable = view.getBackground();
        // The stroke is set on the existing background's first layer, which must be a
        // GradientDrawable; any other type there throws ClassCastException.
        if (originalDrawable instanceof LayerDrawable) {
            ((GradientDrawable)((LayerDrawable)originalDrawable).getDrawable(0)).setStroke(DensityUtil.dpToPx(2.0f), isActivated ? primaryColor : Color.BLACK);
        }
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_checked}, StateSet.WILD_CARD},
                    new int[]{isActivated ? primaryColor : Color.BLACK, Color.BLACK}));
        }

        // When checked, the view shows its original background with the new stroke; in every other
        // state it shows a transparent fill.
        StateListDrawable highlighted = new StateListDrawable();
        highlighted.addState(new int[]{android.R.attr.state_checked}, originalDrawable);
        highlighted.addState(StateSet.WILD_CARD,
                new ColorDrawable(view.getResources().getColor(android.R.color.transparent)));

        ViewUtil.setBackground(view, highlighted);
    }

    public void applyPressedBackground(View view) {
        if (isUnavailable(view)) return;

        StateListDrawable states = new StateListDrawable();
        // Pressed is listed before disabled, so a pressed view shows the translucent color even if
        // it is disabled; the wildcard fill is the opaque primary color.
        states.addState(new int[]{android.R.attr.state_pressed}, solidDrawable(translucentColor));
        states.addState(new int[]{-android.R.attr.state_enabled}, solidDrawable(Color.parseColor("#f2f2f2")));
        states.addState(StateSet.WILD_CARD, solidDrawable(primaryColor));
        ViewUtil.setBackground(view, states);
    }

    public void applyRoundedBackground(View view, boolean isActivated) {
        // Fixed 22 dp corner radius; applyRoundedStyle converts it to pixels.
        applyRoundedStyle(view, isActivated, 22);
    }

    public void applyRoundedStyle(View view, boolean isActivated, int roundRadius) {
        if (isUnavailable(view)) return;

        // Three shapes share one corner radius. isActivated picks filled versions (primary,
        // translucent, gray3) or white outlined versions with a 1 dp stroke in the matching color.
        GradientDrawable activated = new GradientDrawable();
        activated.setShape(GradientDrawable.RECTANGLE);
        activated.setCornerRadius(DensityUtil.dpToPx(roundRadius));
        if (isActivated) {
            activated.setColor(primaryColor);
        } else {
            activated.setColor(view.getResources().getColor(R.color.white1));
            activated.setStroke(DensityUtil.dpToPx(1.0f), primaryColor);
        }

        GradientDrawable highlighted = new GradientDrawable();
        highlighted.setShape(GradientDrawable.RECTANGLE);
        highlighted.setCornerRadius(DensityUtil.dpToPx(roundRadius));
        if (isActivated) {
            highlighted.setColor(translucentColor);
        } else {
            highlighted.setColor(view.getResources().getColor(R.color.white1));
            highlighted.setStroke(DensityUtil.dpToPx(1.0f), translucentColor);
        }

        GradientDrawable disabled = new GradientDrawable();
        disabled.setShape(GradientDrawable.RECTANGLE);
        disabled.setCornerRadius(DensityUtil.dpToPx(roundRadius));
        if (isActivated) {
            disabled.setColor(view.getResources().getColor(R.color.gray3));
        } else {
            disabled.setColor(view.getResources().getColor(R.color.white1));
            disabled.setStroke(DensityUtil.dpToPx(1.0f), view.getResources().getColor(R.color.gray3));
        }

        // Same priority as applyPressedBackground: pressed, then disabled, then the default shape.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, highlighted);
        states.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        states.addState(StateSet.WILD_CARD, activated);

        // Filled buttons keep white text in every state; outlined buttons use translucent when
        // pressed, gray3 when disabled and primary otherwise.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_pressed}, {-android.R.attr.state_enabled}, StateSet.WILD_CARD},
                    new int[]{isActivated ? Color.WHITE : translucentColor,
                            isActivated ? Color.WHITE : view.getResources().getColor(R.color.gray3),
                            isActivated ? Color.WHITE : primaryColor}));
        }

        ViewUtil.setBackground(view, states);
    }

    public void applyGradientBackground(View view) {
        if (isUnavailable(view)) return;

        int startColor = primaryColor;
        int endColor = primaryColor;
        // Only two primaries get a true gradient. The default primary keeps its start and gets a
        // different end color, "#00c73c" gets both ends replaced, and any other primary gives a
        // flat fill because both ends stay primaryColor.
        if (primaryColor == Color.parseColor("#19d3c6")) {
            endColor = Color.parseColor("#1199b3");
        } else if (primaryColor == Color.parseColor("#00c73c")) {
            startColor = Color.parseColor("#00de74");
            endColor = Color.parseColor("#00bbd3");
        }

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[] {startColor, endColor});
        gradientDrawable.setGradientCenter(0.7f, 0.5f);
        ViewUtil.setBackground(view, gradientDrawable);
    }

    public void applyListTheme(HorizontalListView listView) {
        if (isUnavailable(listView)) return;

        // The gaps between the items show the translucent theme color.
        listView.setBackgroundColor(translucentColor);
    }

    public void tintRadioButton(RadioButton radioButton) {
        // Colors are read from the button's own resources, not the SDK context.
        Drawable buttonOff = radioButton.getResources().getDrawable(R.drawable.cf_icon_radio_button_off);
        Drawable buttonOn = radioButton.getResources().getDrawable(R.drawable.cf_icon_radio_button_on);
        // Only the checked icon is recolored; SRC_IN keeps its shape and paints it in the primary
        // color, while the unchecked icon keeps its original look.
        buttonOn.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_checked}, buttonOn);
        states.addState(StateSet.WILD_CARD, buttonOff);
        radioButton.setButtonDrawable(states);
        radioButton.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, StateSet.WILD_CARD},
                new int[]{radioButton.getResources().getColor(R.color.black4),
                        radioButton.getResources().getColor(R.color.gray2)}));
    }

    /**
     * Produces a ColorDrawable of the given color with full alpha (255).
     */
    private Drawable solidDrawable(@ColorInt int color) {
        return colorDrawable(color, 255);
    }

    // The alpha is applied to a throwaway instance; the returned drawable stays opaque.
    private Drawable colorDrawable(@ColorInt int color, int alpha) {
        new ColorDrawable(color).setAlpha(alpha);
        return new ColorDrawable(color);
    }

    /**
     * The resource is recolored with the primary color only if it inflates to a GradientDrawable;
     * the alpha, from 0 to 255, is applied either way.
     */
    private Drawable floatingButtonDrawable(Context context, @ColorInt int alpha) {
        Drawable placeholder = context.getResources().getDrawable(R.drawable.floating_button_background);
        if (placeholder instanceof GradientDrawable) {
            ((GradientDrawable)placeholder).setColor(primaryColor);
        }
        placeholder.setAlpha(alpha);
        return placeholder;
    }

    /**
     * Returns null when the SDK context is missing, so callers that use the result directly should
     * check it first.
     */
    private Drawable loadDrawable(@DrawableRes int drawableId) {
        Context context = GlinkSdk.getContext();
        if (context == null) return null;
        return ContextCompat.getDrawable(context, drawableId);
    }

    private ColorStateList defaultTintList() {
        return createTintList(Color.BLACK);
    }

    /**
     * Activated is checked first, then pressed, and both map to the primary color; every other
     * state gets defaultColor. For example, createTintList(Color.BLACK) is the default tint list.
     */
    private ColorStateList createTintList(@ColorInt int defaultColor) {
        return new ColorStateList(
                new int[][]{{android.R.attr.state_activated}, {android.R.attr.state_pressed}, StateSet.WILD_CARD},
                new int[]{primaryColor, primaryColor, defaultColor});
    }

    public void loadMenuIcon(final Resources resources, final int id, ImageView imageView) {
        // The table is built once, on the first call, even if that call returns early below.
        if (menuIcons == null) {
            menuIcons = new SparseIntArray();
            menuIcons.put(R.id.float_menu, R.drawable.cf_btn_wdclose_normal);
            menuIcons.put(R.id.float_item_cafe, R.drawable.cf_btn_wdhome_normal);
            menuIcons.put(R.id.float_item_capture, R.drawable.cf_btn_wdcapture_normal);
            menuIcons.put(R.id.float_item_video, R.drawable.cf_btn_wdvideo_normal);
            menuIcons.put(R.id.float_item_live, R.drawable.cf_btn_wdlive_normal);
        }
        // -1 marks an id that has no icon in the table, which makes the method return without
        // loading anything.
        final int resId = menuIcons.get(id, -1);

        if (isUnavailable(imageView) || resources == null || resId == -1) {
            return;
        }
        // Glide loads the icon as a bitmap, runs CircleTransformation with the current primary
        // color, and hands the result to the target below in place of a plain image.
        Glide.with(GlinkSdk.getContext())
                .load(resId)
                .asBitmap()
                .transform(new CircleTransformation(GlinkSdk.getContext(), primaryColor))
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // The same transformed bitmap backs both states: pressed draws it at alpha
                        // 0xD9 (217 of 255), and every other state draws it opaque.
                        StateListDrawable background = new StateListDrawable();
                        Drawable pressed = new BitmapDrawable(resources, resource);
                        pressed.setAlpha(0xD9);
                        background.addState(new int[]{android.R.attr.state_pressed}, pressed);
                        background.addState(StateSet.WILD_CARD, new BitmapDrawable(resources, resource));
                        ((ImageView) getView()).setImageDrawable(background);
                    }
                });
    }

    // Draws a filled circle in the given color behind the source bitmap.
    private static class CircleTransformation implements Transformation<Bitmap> {

        /**
         * Supplies reusable bitmaps for output and receives the returned bitmap back through
         * BitmapResource.
         */
        private final BitmapPool bitmapPool;
        @ColorInt
        private final int color;

        private CircleTransformation(Context context, @ColorInt int color) {
            this(Glide.get(context).getBitmapPool(), color);
        }

        private CircleTransformation(BitmapPool pool, @ColorInt int color) {
            this.bitmapPool = pool;
            this.color = color;
        }

        @Override
        public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
            // The output keeps the source's size and ignores outWidth and outHeight.
            Bitmap source = resource.get();

            int width = source.getWidth();
            int height = source.getHeight();

            // A bitmap can report a null config, so ARGB_8888 is used then to make the pool lookup
            // and allocation work.
            Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
            // Reuses a pooled bitmap of the same size and config when one exists; otherwise a new
            // one is allocated.
            Bitmap bitmap = bitmapPool.get(width, height, config);
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(width, height, config);
            }

            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint();
            paint.setColor(color);
            paint.setAntiAlias(true);
            // The circle is centered and inset 10 px from the half width; a 100×100 icon gets a
            // radius of 40 at (50, 50). Integer division drops the half pixel of odd sizes.
            int radius = width / 2 - 10;
            canvas.drawCircle(width / 2, height / 2, radius, paint);

            // The source is drawn after the circle, so it sits on top with the circle showing only
            // where the icon is transparent.
            canvas.drawBitmap(source, 0, 0, paint);

            // Wrapping with the pool lets Glide return the bitmap to the pool once it is no longer
            // used.
            return BitmapResource.obtain(bitmap, bitmapPool);
        }

        @Override
        public String getId() {
            // The color is part of the id, so icons transformed with different primary colors are
            // cached as separate results.
            return "WidgetTransformation("+ color +")";
        }
    }
}
