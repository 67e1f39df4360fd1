/*
 * Drives the profile screen through three panels, exactly one of which is visible: login, join and
 * content, switched by show. load checks login, which is skipped for another member's profile,
 * then fetches cafe info and then the member profile. For your own profile, a failed member fetch
 * opens the join panel. Editing starts from the modify button, or from an image picked through
 * PermissionHelper while registered on the event bus. That opens ProfileModifyDialogFragmentView,
 * whose result is checked by NicknameValidator, uploaded by saveProfile, posted by modifyRequest
 * and followed by a reload. The nickname and cafeInfo fields are filled along the load chain.
 */
package com.naver.plug.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultEvents;
import com.naver.plug.cafe.ui.profile.CafeJoinView;
import com.naver.plug.cafe.ui.profile.NicknameValidator;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.profile.articles.ProfileTabs;
import com.naver.plug.cafe.ui.write.PermissionHelper;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.article.profile.ProfileArticlesTabFragmentView;
import com.naver.plug.ui.article.write.WritePresenter;
import com.naver.plug.ui.dialog.ProfileModifyDialogFragmentView;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The profile screen: asks a logged-out user to log in, a member who has not joined to join the
 * cafe with a nickname, and shows a member the cafe, their profile and their article tabs.
 */
public class ProfileMainPresenter {
    private final ProfileMainFragmentView view;
    /**
     * This request code ties the picker's result back to this presenter; onPicked ignores every
     * other code.
     */
    private static final int REQUEST_PROFILE_IMAGE = 7101;
    private CafeJoinView joinView;
    /**
     * The last nickname shown by showProfile, used as the current nickname when a picked image
     * opens the editor.
     */
    private String nickname;
    private Responses.CafeInfo cafeInfo;

    public ProfileMainPresenter(ProfileMainFragmentView view) {
        this.view = view;
    }

    public void init() {
        final Context context = view.getContext();
        joinView = (CafeJoinView) view.findViewById(R.id.profile_join_view);
        joinView.setCafeJoinListener(new CafeJoinView.CafeJoinListener() {
            @Override
            public void onJoinSuccess(Response response) {
                // Joining reruns the whole load chain, which this time fetches the member profile
                // and switches to the content panel.
                load();
            }

            @Override
            public void onJoinFailure(PlugError error) {
                // Terms errors are also drawn on the join view, and every failure shows a toast.
                if (error.isAgreeTermsError()) {
                    joinView.showJoinError(context, error);
                }
                Toast.makeText(context, error.errorMessage, Toast.LENGTH_SHORT).show();
            }

            // the logout button of the cafe header
            @Override
            public void onLogoutClicked() {
                LoginHelper.getInstance().logout(context);
            }
        });
        view.findViewById(R.id.profile_login).setOnClickListener(v ->
                LoginHelper.getInstance().builder(context, success -> load()).show());
        // load runs right away so the right panel shows without waiting for any tap.
        load();
    }

    public void onResume() {
    }

    public void onPause() {
        joinView.hideKeyboard(view.getContext());
    }

    // the profile screen is leaving: end the tabs shown inside it
    public void onStop() {
        joinView.hideKeyboard(view.getContext());
        // This clears the article tabs, and showProfile adds them again on the next successful
        // load.
        ProfileTabs.clear((ViewGroup) view.findViewById(R.id.profile_tabs_container));
    }

    public void onLogout() {
        show(R.id.profile_login_layout);
    }

    private void show(int id) {
        // After each call exactly one of the three panels is visible. An id not in this array
        // hides all three.
        for (int shown : new int[]{R.id.profile_login_layout, R.id.profile_join_view, R.id.profile_content}) {
            view.findViewById(shown).setVisibility(shown == id ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe
    public void onPhotoPicked(ActivityResultEvents.PhotoResultEvent event) {
        // Both result events reach the same handler, and onPicked acts only on
        // REQUEST_PROFILE_IMAGE, whichever event carries it.
        onPicked(event.requestCode, event.resultCode, event.data);
    }

    // a cancelled pick (or a file the resolver has no type for) comes as a plain result
    @Subscribe
    public void onActivityResult(ActivityResultEvents.ActivityResultEvent event) {
        onPicked(event.requestCode, event.resultCode, event.data);
    }

    private void onPicked(int requestCode, int resultCode, Intent data) {
        // Other request codes leave the bus registration in place, so the presenter keeps
        // listening until its own result arrives.
        if (requestCode != REQUEST_PROFILE_IMAGE) {
            return;
        }
        // This unregisters on any result for this code, a cancelled pick included, matching the
        // register done in the image tap handler.
        EventBus.unregister(this);
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                // WritePresenter.toFile turns the picked Uri into a file path. The editor opens on
                // that file with the last loaded nickname.
                modify(nickname, WritePresenter.toFile(view.getContext(), data.getData()).getPath());
            } catch (IOException e) {
                Toast.makeText(view.getContext(), R.string.photo_upload_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * current is both the field's starting text and the existing nickname that validate is given,
     * along with two true flags.
     */
    private void modify(String current, String imagePath) {
        ProfileModifyDialogFragmentView.newInstance(view.getContext(), current, imagePath,
                (newNickname, newImagePath) -> new NicknameValidator(new NicknameValidator.Callback() {
                    @Override
                    public void onReset() {
                        Toast.makeText(view.getContext(), R.string.nickname_hint, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onChecked(Responses.NicknameCheck check, String text, boolean enable, int color) {
                        // Only an accepted nickname is saved; a rejected one shows the validator's
                        // text as a toast.
                        if (enable) {
                            saveProfile(newNickname, newImagePath);
                        } else {
                            Toast.makeText(view.getContext(), text, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse(Response response) {
                    }

                    @Override
                    public void onError(PlugError error) {
                        Toast.makeText(view.getContext(), error.errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }).validate(newNickname, true, true, current, view.getContext())).showWithTag(null);
    }

    /** Uploads the edited image (if any), then saves nickname and image. */
    private void saveProfile(final String newNickname, String imagePath) {
        final Context context = view.getContext();
        // With no image, as when the modify button passes null, the upload is skipped and only the
        // nickname is sent.
        if (imagePath == null) {
            modifyRequest(newNickname, null);
            return;
        }
        // Saving an image takes two requests in a row: first an upload key, then the file under
        // "file" with that key as form field "key". modifyRequest receives the path returned by
        // the server, not the local one.
        RequestBuilders.PLUG_API_GW.get("/cafe/upload/key", null, Responses.UploadKey.class)
                .execute(context, new RequestListener<Responses.UploadKey>() {
                    @Override
                    public void onSuccess(@NonNull Responses.UploadKey key) {
                        RequestBuilders.PLUG_API_GW.upload("/cafe/upload/photo", Collections.singletonMap("key", key.key),
                                "file", new File(imagePath), Responses.ImageUpload.class)
                                .execute(context, new RequestListener<Responses.ImageUpload>() {
                                    @Override
                                    public void onSuccess(@NonNull Responses.ImageUpload upload) {
                                        modifyRequest(newNickname, upload.imagePath);
                                    }

                                    @Override
                                    public void onFailure(@NonNull PlugError error) {
                                        Toast.makeText(context, R.string.photo_upload_error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        Toast.makeText(context, error.errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void modifyRequest(String newNickname, String imageUrl) {
        Map<String, String> params = new HashMap<>();
        params.put("nickname", newNickname);
        // profileImage is left out of the post when there is no new image.
        if (imageUrl != null) {
            params.put("profileImage", imageUrl);
        }
        RequestBuilders.PLUG_API_GW.post("/cafe/members/me/modify", params, Responses.SuccessResult.class)
                .execute(view.getContext(), new RequestListener<Responses.SuccessResult>() {
                    @Override
                    public void onSuccess(@NonNull Responses.SuccessResult response) {
                        // A successful save reloads from the server, so the header shows the
                        // stored nickname and image.
                        load();
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        Toast.makeText(view.getContext(), error.errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    void load() {
        // Another member's profile loads without a login. Your own profile needs one and otherwise
        // shows the login panel.
        if (!view.isOtherProfile() && !GlinkSdk.getInstance().isLoggedIn()) {
            onLogout();
            return;
        }
        view.showProgress();
        ApiRequests.requestCafeInfo(view.getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull Response response) {
                // Kept for showProfile, which binds it into the header. The cast assumes
                // requestCafeInfo delivers a CafeInfo.
                cafeInfo = (Responses.CafeInfo) response;
                loadMember();
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                view.hideProgress();
                view.showError(error);
            }
        });
    }

    private void loadMember() {
        if (GlinkSdk.getConfig().isMootEnabled()) {
            // a lounge member joins no cafe: the header and the member's lounge lists show at once
            view.hideProgress();
            showProfile(new Responses.MemberProfile());
            return;
        }
        // "me" stands for the logged-in user, giving "/cafe/members/me". Another profile uses that
        // member's user id instead.
        String member = view.isOtherProfile() ? view.getOtherMemberUserId() : "me";
        RequestBuilders.PLUG_API_GW.get("/cafe/members/" + member, null, Responses.MemberProfile.class)
                .execute(view.getContext(), new RequestListener<Responses.MemberProfile>() {
                    @Override
                    public void onSuccess(@NonNull Responses.MemberProfile profile) {
                        showProfile(profile);
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        if (view.isOtherProfile()) {
                            view.showError(error);
                        } else {
                            // a member who has not joined yet
                            show(R.id.profile_join_view);
                            joinView.showJoinError(view.getContext(), error);
                        }
                    }

                    @Override
                    public void onFinally(Responses.MemberProfile response, PlugError error) {
                        // The progress indicator is hidden on success and failure alike.
                        view.hideProgress();
                    }
                });
    }

    private void showProfile(Responses.MemberProfile profile) {
        Context context = view.getContext();
        show(R.id.profile_content);
        View content = view.findViewById(R.id.profile_content);
        // This needs cafeInfo from load; loadMember, the only caller, runs only after it is set.
        joinView.bindCafeInfo(context, content, cafeInfo, true);
        // The logout button appears only on your own profile.
        view.findViewById(R.id.btn_logout).setVisibility(view.isOtherProfile() ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.profile_nickname)).setText(profile.nickname);
        Glide.with(context).load(profile.profileImage).into((ImageView) view.findViewById(R.id.profile_image));
        View modify = view.findViewById(R.id.profile_modify);
        modify.setVisibility(view.isMyProfile() ? View.VISIBLE : View.GONE);
        // The modify button opens the editor with no image, so saving from there changes only the
        // nickname.
        modify.setOnClickListener(v -> modify(profile.nickname, null));
        if (view.isMyProfile()) {
            // a picked image opens the profile editor on it
            view.findViewById(R.id.profile_image).setOnClickListener(v -> {
                // This registers on every tap, and onPicked unregisters when the matching result
                // arrives.
                EventBus.register(this);
                PermissionHelper.pick(GlinkSdk.getActivity(), "image/*", REQUEST_PROFILE_IMAGE);
            });
        }
        // Stored for onPicked, which passes it to the editor as the current nickname.
        nickname = profile.nickname;
        // Your own profile passes "-1" as the member id, and another's passes that member's user
        // id.
        ProfileTabs.show((ViewGroup) view.findViewById(R.id.profile_tabs_container),
                ProfileArticlesTabFragmentView.newInstance(context, view.isMyProfile(), ProfileTab.Type.WRITE,
                        view.isOtherProfile() ? view.getOtherMemberUserId() : "-1"));
    }
}
