// Stand-in for the Naver login library's login state (plain sign-in against the stand-in server).
package com.nhn.android.naverlogin.data;

public enum OAuthLoginState {
    NEED_INIT, NEED_LOGIN, NEED_REFRESH_TOKEN, OK
}
