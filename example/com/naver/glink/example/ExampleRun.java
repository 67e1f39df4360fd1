// Runs the example host under Robolectric against the stand-in server and prints what the window shows.
package com.naver.glink.example;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.plug.cafe.ui.overlay.CafeDialogManager;
import com.naver.plug.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // The server is started before anything reads its URL, and both the banner image and the
        // Intent use that URL.
        StubServer server = new StubServer().start();
        Map<String, Object> cafe = new HashMap<>();
        cafe.put("cafeId", 1);
        cafe.put("cafeName", "Example Cafe");
        // Each seed call stores one map under a key; the banners entry wraps a one-item list in a
        // map under "banners".
        server.seed("cafeInfo", cafe);
        Map<String, Object> banner = new HashMap<>();
        banner.put("mediaType", "I");
        banner.put("imageUrl", server.getUrl() + "/banner.png");
        server.seed("banners", Collections.singletonMap("banners", Collections.singletonList(banner)));

        // The host Activity copies this URL into config.serverUrl, so the SDK's requests go to the
        // seeded server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra(GameActivity.EXTRA_SERVER_URL, server.getUrl());
        // setup() drives the Activity through creation, so onCreate configures the SDK and opens
        // the window.
        Robolectric.buildActivity(GameActivity.class, intent).setup();
        // Runs pending main-looper tasks 100 times with 10 ms pauses, about one second in all, so
        // callbacks posted in that time run before the window is read.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Null when no window is open, in which case print outputs nothing after the heading.
        View window = CafeDialogManager.getCurrent();
        System.out.println("The community window shows:");
        print(window);
        server.stop();
    }

    /**
     * Walks the tree depth-first and prints the non-empty text of each visible TextView, indented
     * by two spaces; a view that isn't VISIBLE is skipped together with all its children.
     */
    private static void print(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
