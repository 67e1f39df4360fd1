/*
 * Declares the four window tabs that TabManager maps to radio buttons and tab screens.
 */
package com.naver.plug.cafe.ui.tabs;

/**
 * The tabs of the window.
 */
public class Tab {
    public enum Type {
        BANNERS, NOTICE, ALL_MEDIA, PROFILE
    }
}
