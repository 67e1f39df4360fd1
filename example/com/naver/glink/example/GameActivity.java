// Example host: the game's Activity. It configures the library once and opens the community window.
package com.naver.glink.example;

import android.app.Activity;
import android.os.Bundle;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;

/**
 * Reads the server URL from its Intent, configures cafe 1 and opens the community window when it
 * is created.
 */
public class GameActivity extends Activity {
    public static final String EXTRA_SERVER_URL = "serverUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlinkSdk.Config config = new GlinkSdk.Config();
        config.cafeId = 1;
        // getStringExtra gives null when the extra is absent, which leaves serverUrl unset.
        config.serverUrl = getIntent().getStringExtra(EXTRA_SERVER_URL);
        // The configuration goes in before any start call; startHome then opens the banners tab.
        GlinkSdk.init(this, config);
        Glink.startHome(this);
    }
}
