// Stand-in for the sign-in library (com.nhn.android.naverlogin)'s login state (plain sign-in against the stand-in server).
package com.nhn.android.naverlogin.data;

public enum OAuthLoginState {
    NEED_INIT, NEED_LOGIN, NEED_REFRESH_TOKEN, OK
}
