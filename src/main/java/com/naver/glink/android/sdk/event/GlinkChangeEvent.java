package com.naver.glink.android.sdk.event;

/** Posted on the bus when the host changes the SDK settings (GlinkSdk.init). */
public class GlinkChangeEvent {
}
