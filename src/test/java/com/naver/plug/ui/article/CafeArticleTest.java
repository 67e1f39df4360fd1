/*
 * Covers reading, commenting on and writing cafe articles against a StubServer. setUp seeds cafe
 * 1, account alice with nickname Alice, and article 201 on menu 1 written by alice. login() signs
 * in with that account through OAuthLogin and comes before commenting or writing. Tests open
 * screens with Glink entry points and act through views, popup menus (pickMenu) and confirm
 * dialogs (confirmDialog). They then check both the UI and what the server stored, such as its
 * comment list for article 201 and its "articles" list.
 */
package com.naver.plug.ui.article;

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
import android.net.Uri;
import android.view.MenuItem;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse.CommentItem;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.overlay.CafeDialogManager;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentStack;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultEvents;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.RequestActivity;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.stub.StubServer;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;
import com.naver.plug.ui.article.detail.cafe.CafeWebViewArticleDetailFragmentView;
import com.naver.plug.ui.article.write.WriteFragmentView;
import com.naver.plug.ui.base.FragmentView;
import com.naver.plug.ui.dialog.AlertDialogFragmentView;
import com.nhn.android.naverlogin.OAuthLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J8-J10: a cafe article with its comments, its web page, and writing one, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CafeArticleTest {
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        GlinkSdk.Config config = new GlinkSdk.Config();
        config.cafeId = 1;
        config.serverUrl = server.getUrl();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkSdk.init(activity, config);
        Map<String, Object> info = new HashMap<>();
        info.put("cafeId", 1);
        server.seed("cafeInfo", info);
        JsonObject accounts = new JsonObject();
        accounts.addProperty("alice", "pw");
        server.seed("accounts", accounts);
        JsonObject members = new JsonObject();
        JsonObject alice = new JsonObject();
        alice.addProperty("nickname", "Alice");
        members.add("alice", alice);
        server.seed("members", members);
        Map<String, Object> article = new HashMap<>();
        article.put("articleId", 201);
        article.put("menuId", 1);
        article.put("subject", "Patch notes");
        article.put("contents", "<p>New season</p>");
        article.put("writerId", "alice");
        List<Object> articles = new ArrayList<>();
        articles.add(article);
        server.seed("articles", articles);
    }

    @After
    public void tearDown() {
        GlinkSdk.finish(activity);
        server.stop();
    }

    /**
     * The NAVER login type is initialised first, and then login with the seeded account must
     * succeed.
     */
    private void login() {
        LoginHelper.LoginType.NAVER.init(activity);
        assertTrue(OAuthLogin.getInstance().login(activity, "alice", "pw"));
    }

    /**
     * Comments the server stored for article 201, under the key it uses; tests compare its size
     * with what the UI shows.
     */
    private JsonArray storedComments() {
        return server.list("comments:1_-1:201");
    }

    private static void send(FragmentView view, String text) {
        ((EditText) view.findViewById(R.id.comment_input)).setText(text);
        view.findViewById(R.id.comment_send).performClick();
    }

    /**
     * In an article list position 0 is the header, so comments start at 1; in a reply list
     * position 0 is the parent comment.
     */
    private static CommentItem comment(ListView list, int position) {
        return (CommentItem) list.getAdapter().getItem(position);
    }

    /** Picks an item of the popup menu the last tap opened. */
    private static void pickMenu(int id) {
        // The listener is called directly, which bypasses the menu's own visibility handling, so
        // the item is first asserted to be visible.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(id);
        assertTrue(item.isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    /**
     * Confirms the topmost AlertDialogFragmentView and fails if none is shown.
     */
    private static void confirmDialog() {
        AlertDialogFragmentView dialog = top(AlertDialogFragmentView.class);
        assertNotNull(dialog);
        dialog.findViewById(R.id.dialog_confirm).performClick();
    }

    @Test
    public void articleCommentsReplyWithMentionEditAndDelete() throws Exception {
        login();
        Glink.startArticle(activity, 201);
        await(() -> top(ArticleDetailFragmentView.class) != null);
        ArticleDetailFragmentView article = top(ArticleDetailFragmentView.class);
        ListView list = article.getListView();
        // A single adapter item, the article header, before any comment exists.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("Patch notes", ((TextView) header.findViewById(R.id.article_subject)).getText().toString());

        // an empty comment is refused before any request
        article.findViewById(R.id.comment_write).performClick();
        // A comment of spaces only brings a toast and nothing is stored, so it is refused before
        // any request.
        send(article, "   ");
        assertEquals(activity.getString(R.string.comment_empty_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, storedComments().size());

        send(article, "first!");
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("first!", comment(list, 1).getPlainContents());
        // The new comment counts as mine because the logged-in user wrote it.
        assertTrue(comment(list, 1).mine);

        // reply: the comment's replies open with the input ready
        article.onReplyClicked(comment(list, 1));
        // onReplyClicked pushes a second detail view for that comment's replies; its list starts
        // with the parent only, and the input is already visible.
        await(() -> top(ArticleDetailFragmentView.class) != article);
        ArticleDetailFragmentView replies = top(ArticleDetailFragmentView.class);
        ListView replyList = replies.getListView();
        await(() -> replyList.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, replies.findViewById(R.id.comment_input_layout).getVisibility());
        send(replies, "a reply");
        await(() -> replyList.getAdapter().getCount() == 2);

        // a reply to a reply mentions its writer
        replies.onReplyClicked(comment(replyList, 1));
        // A reply to a reply stores a comment that mentions alice (nickname Alice) while keeping
        // the mention out of its plain text, and its parent is the top comment at position 0, so
        // replies stay one level deep.
        send(replies, "thanks");
        await(() -> replyList.getAdapter().getCount() == 3);
        CommentItem mention = comment(replyList, 2);
        assertEquals("alice", mention.getFirstMentionId());
        assertEquals("Alice", mention.getFirstMentionNickname());
        assertEquals("thanks", mention.getPlainContents());
        assertEquals(comment(replyList, 0).commentNo, mention.parentCommentNo);

        // edit own reply through its menu
        replies.onItemClicked(new View(activity), comment(replyList, 1));
        // Edit fills the input with the old text; sending replaces the reply, and the stored count
        // stays 3, so no new comment is added.
        pickMenu(R.id.contents_edit);
        assertEquals("a reply", ((EditText) replies.findViewById(R.id.comment_input)).getText().toString());
        send(replies, "an edited reply");
        await(() -> "an edited reply".equals(comment(replyList, 1).getPlainContents()));
        assertEquals(3, storedComments().size());

        // delete the first comment (and so its replies) after confirming; the article screen reloads
        FragmentStack.getInstance().pop();
        assertEquals(article, top(ArticleDetailFragmentView.class));
        // After the reply view is popped, the article's comment reports two replies once it has
        // reloaded.
        await(() -> comment(list, 1).replyCount == 2);
        // Deleting the top comment after confirmation removes it together with both replies: only
        // the header is left and nothing is stored.
        article.onItemClicked(new View(activity), comment(list, 1));
        pickMenu(R.id.contents_delete);
        confirmDialog();
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(0, storedComments().size());

        // leaving the article loads nothing more
        JsonObject stored = server.list("articles").get(0).getAsJsonObject();
        // The stored JsonObject is held so its read count can be compared later; after the pop,
        // the sleep and the idle, an unchanged count shows that no further article load happened.
        int reads = stored.get("readCount").getAsInt();
        FragmentStack.getInstance().pop();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(reads, stored.get("readCount").getAsInt());
    }

    @Test
    public void unsupportedContentOpensTheWebPage() {
        // A MAP media entry with an html tag becomes article 201's resolved list; the detail body
        // then offers an open-web item.
        JsonObject media = new JsonObject();
        media.addProperty("mediaType", "MAP");
        media.addProperty("htmlTag", "<div>map of the arena</div>");
        JsonArray medias = new JsonArray();
        medias.add(media);
        JsonObject article = server.list("articles").get(0).getAsJsonObject();
        article.add("resolvedArticleList", medias);
        login();

        Glink.startArticle(activity, 201);
        await(() -> top(ArticleDetailFragmentView.class) != null);
        ListView list = top(ArticleDetailFragmentView.class).getListView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ViewGroup body = (ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.article_contents);
        // Clicks the body child whose text is the open-web label.
        for (int i = 0; i < body.getChildCount(); i++) {
            if (activity.getString(R.string.article_open_web).equals(((TextView) body.getChildAt(i)).getText().toString())) {
                body.getChildAt(i).performClick();
            }
        }

        CafeWebViewArticleDetailFragmentView web = top(CafeWebViewArticleDetailFragmentView.class);
        assertNotNull(web);
        WebView webView = (WebView) web.findViewById(R.id.web_view);
        // The web view loaded the article's page on the server.
        assertEquals(server.getUrl() + "/cafe/articles/201/page", shadowOf(webView).getLastLoadedUrl());

        // a comment from the page's input reloads the page
        webView.loadUrl("about:blank");
        // Loading about:blank first makes the await below wait for a fresh load of the page URL
        // after the comment.
        web.findViewById(R.id.comment_write).performClick();
        send(web, "seen on the web");
        await(() -> (server.getUrl() + "/cafe/articles/201/page").equals(shadowOf(webView).getLastLoadedUrl()));
        assertEquals(1, storedComments().size());

        // leaving the page loads nothing more
        webView.loadUrl("about:blank");
        // After blanking the view and popping it, the last URL stays about:blank, so leaving did
        // not load the page again.
        FragmentStack.getInstance().pop();
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void writeWithPhotoThenEdit() throws Exception {
        login();
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Glink.startWrite(activity, new WritingArticle(1, "", ""));
        await(() -> top(WriteFragmentView.class) != null);
        WriteFragmentView write = top(WriteFragmentView.class);

        // no subject: refused
        write.findViewById(R.id.write_post).performClick();
        // Posting with an empty subject only shows a toast.
        assertEquals(activity.getString(R.string.write_subject_empty), ShadowToast.getTextOfLatestToast());

        // a photo picked through RequestActivity comes back as an activity result and is uploaded
        write.findViewById(R.id.write_photo).performClick();
        // Tapping the photo button starts RequestActivity; the request code it carries is read
        // back and used in the PhotoResultEvent, standing in for the activity's answer.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), started.getComponent().getClassName());
        // A small file in the cache directory serves as the picked photo.
        File photo = new File(activity.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        int requestCode = started.getIntExtra(RequestActivity.EXTRA_REQUEST_CODE, -1);
        EventBus.post(new ActivityResultEvents.PhotoResultEvent(requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo))));
        ListView contents = write.getListView();
        // Three items with the photo at position 1; the wait ends when that row's state text reads
        // as uploaded.
        await(() -> contents.getAdapter().getCount() == 3
                && contents.getAdapter().getView(1, null, contents).findViewById(R.id.write_attachment_state) != null
                && ((TextView) contents.getAdapter().getView(1, null, contents).findViewById(R.id.write_attachment_state))
                .getText().toString().equals(activity.getString(R.string.write_uploaded)));

        // back first drops the empty text block after the photo, and leaves the screen open
        CafeDialogManager.getCurrent().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The first back key removes the empty text block after the photo, leaving two items, and
        // the write screen stays on top.
        assertEquals(2, contents.getAdapter().getCount());
        assertNotNull(top(WriteFragmentView.class));

        ((EditText) write.findViewById(R.id.write_subject)).setText("Screenshot");
        ((EditText) contents.getAdapter().getView(0, null, contents)).setText("look at this");
        // Row 0 is the text block and is itself an EditText.
        write.findViewById(R.id.write_post).performClick();
        // The screen closes after a successful post; the newest stored article has the subject and
        // HTML holding the text and an img tag under the server's /cafe/files/ path.
        await(() -> top(WriteFragmentView.class) == null);
        JsonArray stored = server.list("articles");
        JsonObject written = stored.get(stored.size() - 1).getAsJsonObject();
        assertEquals("Screenshot", written.get("subject").getAsString());
        String html = written.get("contents").getAsString();
        assertTrue(html, html.contains("look at this") && html.contains("<img src=\"" + server.getUrl() + "/cafe/files/"));

        // edit it from the article's menu
        int id = written.get("articleId").getAsInt();
        Glink.startArticle(activity, id);
        await(() -> top(ArticleDetailFragmentView.class) != null);
        ArticleDetailFragmentView article = top(ArticleDetailFragmentView.class);
        await(() -> article.getListView().getAdapter().getCount() == 1);
        article.onViewAction(new View(activity));
        pickMenu(R.id.contents_edit);
        await(() -> top(WriteFragmentView.class) != null);
        WriteFragmentView edit = top(WriteFragmentView.class);
        assertEquals("Screenshot", ((EditText) edit.findViewById(R.id.write_subject)).getText().toString());
        ((EditText) edit.findViewById(R.id.write_subject)).setText("Screenshot (edited)");
        edit.findViewById(R.id.write_post).performClick();
        await(() -> top(WriteFragmentView.class) == null);
        // written is the object held from the server's list, so its new subject shows that the
        // edit updated the stored article in place while its contents stayed non-empty.
        assertEquals("Screenshot (edited)", written.get("subject").getAsString());
        assertFalse(written.get("contents").getAsString().isEmpty());
        assertNull(top(WriteFragmentView.class));

        // RequestActivity asked for the draw-over-apps setting that is already on closes at once
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(Robolectric.buildActivity(RequestActivity.class, new Intent(activity, RequestActivity.class)
                .setAction(RequestActivity.ACTION_OVERLAY_PERMISSION)).setup().get().isFinishing());
    }
}
