/*
 * Runs the profile tab end to end against a seeded StubServer and checks the nickname rules
 * beneath it. setUp seeds cafe info, one login account, bob, and one member, alice, whose nickname
 * is Alice, so bob must join before he has a profile. The first test walks through login, join,
 * nickname and image edits, upload and logout in the views. It waits with await for answers that
 * arrive later and reads the server's member data to see what was stored. The second test drives
 * NicknameValidator directly, with a Callback that logs each answer in order.
 */
package com.naver.plug.ui.profile;

import static com.naver.plug.TestViews.await;
import static com.naver.plug.TestViews.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultEvents;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.RequestActivity;
import com.naver.plug.cafe.ui.profile.NicknameValidator;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.stub.StubServer;
import com.naver.plug.ui.article.profile.ProfileArticlesTabFragmentView;
import com.naver.plug.ui.dialog.ImageEditDialogFragmentView;
import com.naver.plug.ui.dialog.ProfileModifyDialogFragmentView;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.ui.OAuthLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** J12: the profile tab (login, cafe join, profile edit, logout) and the nickname rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // an orientation kept from an earlier test would restart the window at home when it is shown again
        DebugLogger.getInstance().setOrientation("");
        server = new StubServer().start();
        GlinkSdk.Config config = new GlinkSdk.Config();
        config.cafeId = 1;
        config.serverUrl = server.getUrl();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkSdk.init(activity, config);
        // The cafe name here is read back by the profile header after joining.
        Responses.CafeInfo info = new Responses.CafeInfo();
        info.cafeId = 1;
        info.cafeName = "Game Cafe";
        server.seed("cafeInfo", info);
        // Accounts map user names to passwords for the login form, so only bob can log in.
        JsonObject accounts = new JsonObject();
        accounts.addProperty("bob", "pw");
        server.seed("accounts", accounts);
        // Members are keyed by user name; bob has no entry, so logging in as bob leads to the join
        // form, and the nickname Alice is already taken.
        JsonObject members = new JsonObject();
        JsonObject alice = new JsonObject();
        alice.addProperty("nickname", "Alice");
        members.add("alice", alice);
        server.seed("members", members);
    }

    @After
    public void tearDown() {
        GlinkSdk.finish(activity);
        server.stop();
    }

    /**
     * True only when the view is VISIBLE; INVISIBLE and GONE both count as not shown.
     */
    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads a member's stored nickname straight from the server's data, and throws if the member
     * has no entry.
     */
    private String nicknameOf(String member) {
        return server.object("members").getAsJsonObject(member).get("nickname").getAsString();
    }

    @Test
    public void loginJoinEditProfileAndLogout() throws Exception {
        Glink.startTab(activity, Tab.Type.PROFILE);
        ProfileMainFragmentView profile = top(ProfileMainFragmentView.class);
        assertTrue(shown(profile, R.id.profile_login_layout));

        // log in through the login stand-in
        profile.findViewById(R.id.profile_login).performClick();
        // The login click starts OAuthLoginActivity; the test builds that activity from the same
        // intent and fills in its form itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OAuthLoginActivity.class.getName(), intent.getComponent().getClassName());
        OAuthLoginActivity login = Robolectric.buildActivity(OAuthLoginActivity.class, intent).setup().get();
        // The form is the first child of the content view: child 0 takes the user name, child 1
        // the password, and child 3 submits.
        ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("bob");
        ((EditText) form.getChildAt(1)).setText("pw");
        form.getChildAt(3).performClick();

        // bob has not joined: the join form; a taken nickname keeps join disabled
        await(() -> shown(profile, R.id.profile_join_view));
        EditText nickname = (EditText) profile.findViewById(R.id.nickname);
        Button join = (Button) profile.findViewById(R.id.join);
        TextView check = (TextView) profile.findViewById(R.id.valid_check_text);
        // The nickname checks answer later, hence await; Alice is taken, so the check text shows
        // the duplicate message, while Bobby is free and enables join.
        nickname.setText("Alice");
        await(() -> activity.getString(R.string.nickname_duplicated).equals(check.getText().toString()));
        assertFalse(join.isEnabled());
        nickname.setText("Bobby");
        await(() -> join.isEnabled());
        join.performClick();

        await(() -> shown(profile, R.id.profile_content));
        // Joining stored Bobby as bob's nickname on the server, and the profile shows it together
        // with the seeded cafe name.
        assertEquals("Bobby", nicknameOf("bob"));
        assertEquals("Bobby", ((TextView) profile.findViewById(R.id.profile_nickname)).getText().toString());
        assertEquals("Game Cafe", ((TextView) profile.findViewById(R.id.cafe_name)).getText().toString());
        ViewGroup tabs = (ViewGroup) profile.findViewById(R.id.profile_tabs_container);
        // The profile's first tab is the articles list.
        assertTrue(tabs.getChildAt(0) instanceof ProfileArticlesTabFragmentView);

        // new nickname through the profile editor
        profile.findViewById(R.id.profile_modify).performClick();
        ProfileModifyDialogFragmentView modify = top(ProfileModifyDialogFragmentView.class);
        ((EditText) modify.findViewById(R.id.profile_modify_nickname)).setText("Bobcat");
        // Saving the editor changes both the nickname shown and the nickname stored on the server.
        modify.findViewById(R.id.profile_modify_save).performClick();
        await(() -> "Bobcat".equals(((TextView) profile.findViewById(R.id.profile_nickname)).getText().toString()));
        assertEquals("Bobcat", nicknameOf("bob"));

        // new image: picked, edited in the profile editor, uploaded
        profile.findViewById(R.id.profile_image).performClick();
        // The image click starts RequestActivity to pick a photo; the test answers it by posting a
        // PhotoResultEvent with that intent's request code, RESULT_OK and the Uri of a 200 by 100
        // PNG.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), pick.getComponent().getClassName());
        File image = new File(activity.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EventBus.post(new ActivityResultEvents.PhotoResultEvent(pick.getIntExtra(RequestActivity.EXTRA_REQUEST_CODE, -1),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image))));
        // The posted result opens the profile editor with the picked image.
        ProfileModifyDialogFragmentView withImage = top(ProfileModifyDialogFragmentView.class);
        assertNotNull(withImage);
        // the image editor rotates it and crops it to the profile's square
        withImage.findViewById(R.id.profile_modify_image).performClick();
        ImageEditDialogFragmentView editor = top(ImageEditDialogFragmentView.class);
        // Laid out by hand at 320 by 480 so the image editor has a size to work in.
        View decor = editor.getPlugDialog().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 480);
        // Each click follows a 600 ms clock move and a looper idle; rotate turns 200 by 100 into
        // 100 by 200, crop keeps the 100 by 100 square, and save writes it over the picked file.
        for (int id : new int[] {R.id.tvRotate, R.id.tvDoCrop, R.id.tvSave}) {
            SystemClock.sleep(600);
            shadowOf(Looper.getMainLooper()).idle();
            editor.findViewById(id).performClick();
        }
        // The editor has left the stack once saving is done, and the file then decodes as 100 by
        // 100.
        await(() -> top(ImageEditDialogFragmentView.class) == null);
        Bitmap edited = BitmapFactory.decodeFile(image.getPath());
        assertEquals(100, edited.getWidth());
        assertEquals(100, edited.getHeight());
        withImage.findViewById(R.id.profile_modify_save).performClick();
        // Saving the profile editor uploads the image; the stored profileImage is a URL under the
        // server's /cafe/files/ path.
        await(() -> server.object("members").getAsJsonObject("bob").has("profileImage"));
        assertTrue(server.object("members").getAsJsonObject("bob").get("profileImage").getAsString()
                .startsWith(server.getUrl() + "/cafe/files/"));

        // log out from the cafe header
        profile.findViewById(R.id.btn_logout).performClick();
        // Logout takes effect at once, with no await: the login layout shows and the SDK reports
        // being logged out.
        assertTrue(shown(profile, R.id.profile_login_layout));
        assertFalse(GlinkSdk.getInstance().isLoggedIn());
    }

    /**
     * Callback that logs each answer: a reset as a word, a check as enable:text, and responses and
     * errors as the objects themselves.
     */
    private static class Results implements NicknameValidator.Callback {
        final List<Object> results = new ArrayList<>();

        @Override
        public void onReset() {
            results.add("reset");
        }

        @Override
        public void onChecked(Responses.NicknameCheck check, String text, boolean enable, int color) {
            results.add(enable + ":" + text);
        }

        @Override
        public void onResponse(Response response) {
            results.add(response);
        }

        @Override
        public void onError(PlugError error) {
            results.add(error);
        }
    }

    @Test
    public void nicknameRulesAndJoinFailures() {
        Results r = new Results();
        NicknameValidator validator = new NicknameValidator(r);
        // Each validate call gives exactly one answer, so result i belongs to call i: empty text
        // resets, a is one character short of the minimum of 2, bob! has a refused character, and
        // Alice passes because it equals the current nickname given as the fourth argument.
        validator.validate("", false, true, null, activity);
        validator.validate("a", false, true, null, activity);
        validator.validate("bob!", false, true, null, activity);
        // Korean letters count two bytes: eleven of them are over 20
        validator.validate("가나다라마바사아자차카", false, true, null, activity);
        validator.validate("Alice", true, true, "Alice", activity);
        assertEquals("reset", r.results.get(0));
        // Text that is too short and text that is too long get the same message, built with the
        // limits 2 and 20.
        assertEquals("false:" + activity.getString(R.string.nickname_length_error, 2, 20), r.results.get(1));
        assertEquals("false:" + activity.getString(R.string.nickname_char_error), r.results.get(2));
        assertEquals("false:" + activity.getString(R.string.nickname_length_error, 2, 20), r.results.get(3));
        // one's own current nickname stays usable without asking the server
        assertEquals("true:" + activity.getString(R.string.nickname_available), r.results.get(4));

        // the input itself stops at 20 bytes
        EditText input = new EditText(activity);
        input.setFilters(NicknameValidator.getInputFilters());
        // Eleven letters would be 22 bytes, so the filters keep the first ten, which make 20
        // bytes.
        input.setText("가나다라마바사아자차카");
        assertEquals("가나다라마바사아자차", input.getText().toString());

        // join: refused when logged out, and with a nickname someone holds
        r.results.clear();
        // join answers asynchronously, so each call is awaited through the size of the result
        // list.
        validator.join("Carol", activity);
        await(() -> r.results.size() == 1);
        assertEquals("LOGIN_REQUIRED", ((PlugError) r.results.get(0)).errorCode);
        // Logs bob in directly through OAuthLogin once the NAVER login type is set up, with no
        // login form involved.
        LoginHelper.LoginType.NAVER.init(activity);
        assertTrue(OAuthLogin.getInstance().login(activity, "bob", "pw"));
        validator.join("Alice", activity);
        await(() -> r.results.size() == 2);
        // A nickname someone holds is refused with NICKNAME_UNAVAILABLE, and bob gets no member
        // entry.
        assertEquals("NICKNAME_UNAVAILABLE", ((PlugError) r.results.get(1)).errorCode);
        assertNull(server.object("members").get("bob"));
        validator.join("Carol", activity);
        await(() -> r.results.size() == 3);
        // A free nickname succeeds and is stored as bob's.
        assertTrue(((Responses.SuccessResult) r.results.get(2)).success);
        assertEquals("Carol", nicknameOf("bob"));
    }
}
