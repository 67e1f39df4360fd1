/*
 * Fragment view for the profile main screen, which may show the user's own profile or another
 * member's. newInstance packs the other-profile flag, member id and own-profile flag into
 * arguments, and onCreate copies them into fields that the getters expose. onViewCreated builds
 * the presenter through ArticlePresenters and calls init; later lifecycle callbacks and logout
 * events are forwarded to that presenter.
 */
package com.naver.plug.ui.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.ui.ArticlePresenters;
import com.naver.plug.ui.base.PlugFragmentView;
import com.squareup.otto.Subscribe;

public class ProfileMainFragmentView extends PlugFragmentView {
    private ProfileMainPresenter presenter;

    private boolean otherProfile;
    private String otherMemberUserId;
    private boolean isMyProfile;

    public ProfileMainFragmentView(Context context) {
        super(context);
    }


    public static ProfileMainFragmentView newInstance(Context context, boolean isOtherUsersProfile, String memberID, boolean isMyProfile) {
        ProfileMainFragmentView fragment = new ProfileMainFragmentView(context);

        Bundle args = new Bundle();

        args.putBoolean("com.naver.glink.OTHERPROFILE", isOtherUsersProfile);
        args.putString("com.naver.glink.OTHERPROFILE_ID", memberID);
        args.putBoolean("com.naver.glink.IS_MY_PROFILE", isMyProfile);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing keys read as false and null, and without arguments the fields keep those
            // same defaults.
            otherProfile = getArguments().getBoolean("com.naver.glink.OTHERPROFILE");
            otherMemberUserId = getArguments().getString("com.naver.glink.OTHERPROFILE_ID");
            isMyProfile = getArguments().getBoolean("com.naver.glink.IS_MY_PROFILE");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_profile_main, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // The presenter exists only from this point, so onResume, onPause and onLoginStateChanged
        // depend on the view having been created.
        presenter = ArticlePresenters.createProfileMainPresenter(this);
        presenter.init();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        presenter.onPause();
    }

    @Override
    public void onStop() {
        // Forwards stop only while the view is attached and the presenter has been built.
        if (isAttachedToWindow() && presenter != null) {
            presenter.onStop();
        }
    }

    @Subscribe
    public void onLoginStateChanged(LoginHelper.LoginEvent event) {
        if (event != null && !event.loggedIn) {
            presenter.onLogout();
        }
    }

    public boolean isOtherProfile() {
        return otherProfile;
    }

    public boolean isMyProfile() {
        return isMyProfile;
    }

    public String getOtherMemberUserId() {
        return otherMemberUserId;
    }
}
