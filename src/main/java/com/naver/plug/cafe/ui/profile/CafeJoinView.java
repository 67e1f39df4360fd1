/*
 * A profile panel that lets a user choose a nickname and join a cafe; it also fills a cafe-info
 * header in a view supplied by the caller. The constructors inflate the layout and leave the join
 * button disabled. showJoinError must then be called to create a NicknameValidator and to wire up
 * the text watcher, the join click and the terms checkbox. The validator's onChecked callback
 * feeds showValidation, which colours the guide text and sets the button state. A successful join
 * goes to the listener and is posted on the EventBus as a JoinEvent. Detaching clears the
 * validator, the listener and the last check, so late callbacks do nothing.
 */
package com.naver.plug.cafe.ui.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.util.Analytics;
import com.naver.plug.cafe.util.ClickListener;
import com.naver.plug.cafe.util.ColorTextBuilder;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.KeyboardUtils;
import com.naver.plug.cafe.util.Navigator;
import com.naver.plug.cafe.util.TextHelper;
import com.naver.plug.cafe.util.TextWatcherAdapter;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.moot.util.CommunityUrls;
import com.naver.plug.moot.util.MootAccount;

public class CafeJoinView extends RelativeLayout {

    private static final String CAFE_TERMS_URL = "http://cafe.naver.com/common/cafein_service.htm";

    private TextView validCheckText;
    /**
     * Package-private so that CheckedChangeListener can read nicknameInput, joinButton and
     * lastCheckResponse directly.
     */
    EditText nicknameInput;
    private View nicknameDeleteButton;
    private CheckBox agreeCheck;
    private TextView agreeText;
    private ViewGroup agreeLayout;
    Button joinButton;
    /**
     * Null until showJoinError runs and again after detach; every handler that uses it checks for
     * null first.
     */
    NicknameValidator validator;
    /**
     * The latest nickname check result; onReset clears it, and the terms checkbox uses it to
     * restore the button's enabled state.
     */
    Responses.NicknameCheck lastCheckResponse;
    CafeJoinListener joinListener;

    public interface CafeJoinListener {
        void onJoinSuccess(Response response);

        void onJoinFailure(PlugError error);

        void onLogoutClicked();
    }

    public CafeJoinView(Context context) {
        super(context);
        initViews(context);
    }

    public CafeJoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CafeJoinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.item_profile_cafe_join, this);

        validCheckText = (TextView) content.findViewById(R.id.valid_check_text);
        validCheckText.setText(NicknameValidator.getGuideText(context));

        nicknameInput = (EditText) content.findViewById(R.id.nickname);
        // The validator's input filters limit what can be typed into the nickname field.
        nicknameInput.setFilters(NicknameValidator.getInputFilters());
        nicknameDeleteButton = content.findViewById(R.id.nickname_deletion);
        nicknameDeleteButton.setVisibility(INVISIBLE);
        // Clearing the text fires the text watcher, which hides this button again and revalidates
        // the empty text.
        nicknameDeleteButton.setOnClickListener(v -> nicknameInput.setText(null));
        agreeLayout = (ViewGroup) content.findViewById(R.id.agree_layout);
        agreeCheck = (CheckBox) content.findViewById(R.id.agree_check);
        GlinkSdk.getDisplayInfo().setSize(agreeCheck, 20, 20);
        agreeText = (TextView) content.findViewById(R.id.agree_text);
        joinButton = (Button) content.findViewById(R.id.join);
        // The button stays disabled until a nickname check reports that the name can be used.
        joinButton.setEnabled(false);
        joinButton.setText(getResources().getString(R.string.nick_name_join));
        Analytics.log(JackpotEvent.SCENE_ENTER.PROFILE_JOIN);
    }

    public void showJoinError(final Context context, PlugError error) {
        createValidator();
        // The terms row shows only for a terms-agreement error; a null error hides it. While the
        // row is hidden, showValidation ignores the checkbox.
        boolean requireJoinTerms = error != null && error.isAgreeTermsError();
        agreeLayout.setVisibility(requireJoinTerms ? VISIBLE : GONE);

        nicknameInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (validator == null) {
                    return;
                }
                nicknameDeleteButton.setVisibility(TextUtils.isEmpty(s.toString()) ? INVISIBLE : VISIBLE);
                // Each keystroke validates the whole current text and toggles the delete button on
                // emptiness.
                validator.validate(s.toString(), false, true, null, context);
            }
        });

        joinButton.setOnClickListener(v -> {
            if (validator == null) {
                return;
            }
            hideKeyboard(context);
            // The keyboard is hidden first, then the join uses the text as it stands at the moment
            // of the click.
            validator.join(nicknameInput.getText().toString(), context);
        });
        GlinkSdk.getTheme().applyRoundedBackground(joinButton, false);

        agreeCheck.setOnCheckedChangeListener(CheckedChangeListener.create(this));
        agreeText.setOnClickListener(v -> Navigator.openUrl(context, CAFE_TERMS_URL));
    }

    /**
     * Fills views found in the given content view, not in this layout. It does nothing when
     * cafeInfo, context or content is null, or when the user has not joined.
     */
    public void bindCafeInfo(Context context, View content, Responses.CafeInfo cafeInfo, boolean isJoined) {
        if (cafeInfo == null || context == null || content == null) {
            return;
        }
        if (!isJoined) {
            return;
        }

        ImageView backgroundImg = (ImageView) content.findViewById(R.id.cafe_background_img);
        ImageView iconImg = (ImageView) content.findViewById(R.id.cafe_icon_img);
        TextView cafeName = (TextView) content.findViewById(R.id.cafe_name);
        TextView cafeDesc = (TextView) content.findViewById(R.id.cafe_info);
        View logoutButton = content.findViewById(R.id.btn_logout);

        GlinkSdk.getDisplayInfo().setSize(iconImg, 72, 72);
        // A custom target rounds the loaded bitmap's corners to 19 units, converted by toPixel,
        // before showing it.
        BitmapImageViewTarget target = new BitmapImageViewTarget(iconImg) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                circularBitmapDrawable.setCornerRadius(GlinkSdk.getDisplayInfo().toPixel(19));
                setDrawable(circularBitmapDrawable);
            }
        };
        int placeholderResId = GlinkSdk.isPlugTheme() ? R.drawable.pl_img_thumb_none : R.drawable.cf_img_thumb_none;
        // Without an icon URL, the placeholder itself is loaded through the same target, so it is
        // rounded as well.
        if (TextUtils.isEmpty(cafeInfo.iconImageUrl)) {
            Glide.with(context).load(placeholderResId)
                    .asBitmap()
                    .fitCenter()
                    .into(target);
        } else {
            Glide.with(context).load(cafeInfo.iconImageUrl)
                    .asBitmap()
                    .placeholder(placeholderResId)
                    .fitCenter()
                    .into(target);
        }

        String cover = cafeInfo.fullCoverImageUrl;
        // Without a cover URL the old bitmap is cleared and a solid colour is shown instead.
        if (TextUtils.isEmpty(cover)) {
            backgroundImg.setImageBitmap(null);
            backgroundImg.setBackgroundColor(ContextCompat
                    .getColor(context, R.color.green1));
        } else {
            Glide.with(context).load(cover)
                    .asBitmap()
                    .centerCrop()
                    .into(backgroundImg);
        }
        // Glide drops an earlier request on the same ImageView, so this community image load
        // replaces the cover load above.
        if (GlinkSdk.getConfig().isMootEnabled()) {
            if (TextHelper.isNotEmpty(DebugLogger.getInstance().getUserId())) {
                String communityCover = CommunityUrls.getImageUrl(DebugLogger.getInstance().getUserId(),
                        MootAccount.USER_COMMUNITY_BG);
                Glide.with(getContext()).load(communityCover)
                        .asBitmap()
                        .into(backgroundImg);
            }
        }

        cafeName.setText(cafeInfo.cafeName);
        cafeDesc.setText(cafeInfo.desc);
        logoutButton.setOnClickListener(v -> {
            if (joinListener != null) {
                joinListener.onLogoutClicked();
            }
        });

        if (GlinkSdk.isCafeUrlVisible()) {
            View linkLayout = content.findViewById(R.id.menu_link_layout);
            TextView menuLinkText = (TextView) content.findViewById(R.id.menu_link_text);
            linkLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // The URL is checked when clicked. The channel ID is INVALID_CHANNEL_ID when
                    // the configured channel code matches no channel.
                    if (!TextUtils.isEmpty(cafeInfo.cafeUrl)) {
                        Responses.Channel channel = cafeInfo.findChannel(GlinkSdk.getConfig().getChannelCode());
                        Navigator.openUrl(CafeJoinView.this.getContext(),
                                cafeInfo.cafeUrl, channel == null ? Responses.Channel.INVALID_CHANNEL_ID : channel.channelId);
                    }
                }
            });
            menuLinkText.setText(cafeInfo.cafeUrl);
        }
    }

    public void hideKeyboard(Context context) {
        KeyboardUtils.hideKeyboard(context, nicknameInput);
    }


    public void showValidation(String text, boolean enable, int color) {
        ColorTextBuilder builder = new ColorTextBuilder();

        builder.append(text, ContextCompat.getColor(getContext(), color));
        validCheckText.setText(builder.build());

        // The first setEnabled is overridden by the branch below. For example, enable true with
        // the terms row visible and the box unchecked ends disabled.
        joinButton.setEnabled(enable);
        if (agreeLayout.getVisibility() == VISIBLE) {
            joinButton.setEnabled(enable && agreeCheck.isChecked());
        } else {
            joinButton.setEnabled(enable);
        }
    }

    private void createValidator() {
        validator = new NicknameValidator(new NicknameValidator.Callback() {
            @Override
            public void onReset() {
                // Forgetting the last check means that ticking the box cannot re-enable the button
                // until a new check arrives.
                if (joinButton != null) {
                    joinButton.setEnabled(false);
                    lastCheckResponse = null;
                }
            }

            @Override
            public void onChecked(Responses.NicknameCheck nicknameCheck, String text,
                          boolean enable, int color) {
                // After detach the validator is null, so late check results no longer touch the
                // views.
                if (validator != null) {
                    showValidation(text, enable, color);
                    lastCheckResponse = nicknameCheck;
                }
            }

            @Override
            public void onResponse(Response response) {
                if (response == null) {
                    return;
                }
                // Only a SuccessResult whose success flag is true counts; any other response is
                // dropped without notice. The listener is told before the event is posted.
                if (response instanceof Responses.SuccessResult) {
                    if (((Responses.SuccessResult) response).success) {
                        if (joinListener != null) {
                            joinListener.onJoinSuccess(response);
                        }
                        EventBus.post(new JoinEvent(true));
                    }
                }
            }

            @Override
            public void onError(PlugError error) {
                if (joinListener != null) {
                    joinListener.onJoinFailure(error);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clearing these fields makes every pending callback a no-op once the view leaves the
        // window.
        validator = null;
        joinListener = null;
        lastCheckResponse = null;
    }

    public void setCafeJoinListener(CafeJoinListener listener) {
        joinListener = listener;
    }

    /**
     * In this class it is only ever constructed with success set to true.
     */
    public static class JoinEvent {
        public boolean success;

        JoinEvent(boolean success) {
            this.success = success;
        }
    }
}
