/*
 * Tests the lounge post detail screen end to end under Robolectric, driving the real SDK against a
 * local StubServer that setUp seeds with one post (text, poll, snippet and an untyped content),
 * lounge users, tokens, comment permissions and translations. Each test logs in through saved
 * preferences, opens post 301 and waits until its list adapter shows the comments row. It then
 * acts through row views, popup menus, text input and dialogs, and checks both the screen and what
 * the server stored. The helpers re-read views and stored JSON on every poll, so each await sees
 * current data.
 */
package com.naver.plug.ui.article.detail.moot;

import static com.naver.plug.TestViews.await;
import static com.naver.plug.TestViews.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentStack;
import com.naver.plug.moot.login.MootInAppBrowserActivity;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.board.PostListAdapter;
import com.naver.plug.stub.StubServer;
import com.naver.plug.ui.article.main.ArticlesMainFragmentView;
import com.naver.plug.ui.dialog.AlertDialogFragmentView;
import com.naver.plug.ui.dialog.TextInputFragmentView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;


/** J16: a lounge post with its comments, likes, poll and menus, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MootArticleDetailTest {
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The server starts first because its URL goes into the SDK config below; tearDown stops
        // it only after the SDK is finished.
        server = new StubServer().start();
        GlinkSdk.Config config = new GlinkSdk.Config();
        config.loungeId = 1;
        config.mootEnabled = true;
        config.serverUrl = server.getUrl();
        // A plain Activity built through setup() is enough host for GlinkSdk.init and for the
        // fragment stack the tests read with top().
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkSdk.init(activity, config);
        // the last content comes with no type
        server.seed("posts", server.gson.fromJson("[{loungeNo:1,boardNo:2,postNo:301,boardName:'Free',title:'Patch',"
                + "author:{userNo:7,userName:'bob'},createdAt:1700000000000,likeCount:0,contents:["
                + "{contentNo:1,contentType:'TEXT',content:{text:'안녕'}},"
                + "{contentNo:2,contentType:'POLL',content:{title:'Best?',multiSelectAllowed:false,voteCount:0,"
                + "subjects:[{subjectNo:1,subject:'A',voteCount:0},{subjectNo:2,subject:'B',voteCount:0}]}},"
                + "{contentNo:3,contentType:'SNIPPET',content:{url:'http://game.example/news',title:'News',domain:'game.example'}},"
                + "{contentNo:4,content:{}}]}]",
                JsonArray.class));
        // Users map names to user numbers and tokens map tokens to names, so loginAs("tokA", 5)
        // matches alice and loginAs("tokB", 7) matches bob, the post's author.
        server.seed("loungeUsers", server.gson.fromJson("{alice:5,bob:7}", JsonObject.class));
        server.seed("tokens", server.gson.fromJson("{tokA:'alice',tokB:'bob'}", JsonObject.class));
        // The numbers in the key match the post's loungeNo 1 and boardNo 2, and both users get
        // COMMENT_WRITE, so neither is refused when writing a comment.
        server.seed("permissions:1:2", server.gson.fromJson("{alice:['COMMENT_WRITE'],bob:['COMMENT_WRITE']}",
                JsonObject.class));
        // Translations key the post's text and its title, which the translation test expects to
        // see as "Hello" and "Patch notes".
        server.seed("translations", server.gson.fromJson("{'안녕':'Hello','Patch':'Patch notes'}", JsonObject.class));
    }

    @After
    public void tearDown() {
        GlinkSdk.finish(activity);
        server.stop();
    }

    private void loginAs(String token, int userNo) {
        // Only local preferences are written; the server matches the token through the seeded
        // "tokens" object when requests arrive.
        LoginPreferences.saveToken(activity, token);
        LoginPreferences.saveUserNo(activity, userNo);
    }

    /** The post tapped in the lounge tab's list. */
    private MootArticleDetailFragmentView openFromList() {
        // The notice board number 2 equals the post's boardNo, so the NOTICE tab lists board 2,
        // where post 301 lives.
        server.seed("community:1", server.gson.fromJson("{data:{loungeDetail:{boardInfo:{noticeBoardNo:2,eventBoardNo:3,"
                + "tipBoardNo:0},news:{}}}}", JsonObject.class));
        server.seed("boards:1", server.gson.fromJson("[{loungeNo:1,boardNo:2,boardName:'Free',boardType:'NORMAL',"
                + "boardViewType:'NORMAL'}]", JsonArray.class));
        Glink.startTab(activity, Tab.Type.NOTICE);
        ArticlesMainFragmentView tab = top(ArticlesMainFragmentView.class);
        ListView posts = tab.getListView();
        // a list answer that comes before the tab is on screen is dropped: pull to refresh then
        await(tab::isAttachedToWindow);
        tab.onRefresh();
        // postPosition returns -1 until the refreshed list holds post 301, so this waits for the
        // refresh answer to be bound.
        await(() -> postPosition(posts) >= 0);
        // The click goes through the ListView's item listener, the same path as a tap, which opens
        // the detail screen on the fragment stack.
        posts.performItemClick(null, postPosition(posts), 0);
        return awaitLoaded();
    }

    private static int postPosition(ListView posts) {
        for (int i = 0; i < posts.getCount(); i++) {
            // Rows other than PostItem, such as headers, are skipped by the instanceof check
            // before the cast.
            if (posts.getItemAtPosition(i) instanceof PostListAdapter.PostItem
                    && ((PostListAdapter.PostItem) posts.getItemAtPosition(i)).post.getPostNo() == 301) {
                return i;
            }
        }
        return -1;
    }

    private MootArticleDetailFragmentView open() {
        // Opening by post number skips the list, so these tests do not depend on the tab's boards
        // or refresh.
        Glink.startArticle(activity, 301);
        return awaitLoaded();
    }

    private MootArticleDetailFragmentView awaitLoaded() {
        await(() -> top(MootArticleDetailFragmentView.class) != null);
        MootArticleDetailFragmentView detail = top(MootArticleDetailFragmentView.class);
        // The comments_more row is taken as the sign that the post and its comments are bound;
        // before that, view() would find no row and fail.
        await(() -> detail.getListView().getAdapter() != null && rowWith(detail, R.id.comments_more) >= 0);
        return detail;
    }

    /** Position of the first row whose view holds the given id. */
    private static int rowWith(MootArticleDetailFragmentView detail, int id) {
        ListView list = detail.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter is asked for a row with no view to reuse, and each row is searched for
            // the id; -1 means no row holds it.
            if (adapter.getView(i, null, list).findViewById(id) != null) {
                return i;
            }
        }
        return -1;
    }

    private static View view(MootArticleDetailFragmentView detail, int id) {
        ListView list = detail.getListView();
        // With no matching row, rowWith returns -1 and getView is called with that position, so
        // callers use this only after something has waited for the row.
        return list.getAdapter().getView(rowWith(detail, id), null, list).findViewById(id);
    }

    private static Comment comment(MootArticleDetailFragmentView detail, String text) {
        ListAdapter adapter = detail.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Matches on exact comment text, so each test gives its comments distinct texts; null
            // means the comment is not in the list yet or has been removed.
            if (item instanceof Comment && text.equals(((Comment) item).getText())) {
                return (Comment) item;
            }
        }
        return null;
    }

    private static View commentView(MootArticleDetailFragmentView detail, String text, int id) {
        ListView list = detail.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The match is by identity with the item comment() returns, giving the first row whose
            // item has this text.
            if (list.getAdapter().getItem(i) == comment(detail, text)) {
                return list.getAdapter().getView(i, null, list).findViewById(id);
            }
        }
        // Failing here instead of returning null makes a missing comment show up as an assertion
        // error with its text.
        throw new AssertionError("no comment " + text);
    }

    private static void type(String text) {
        // Waits for both the input fragment and its edit field, since the fragment can be on top
        // before its views exist.
        await(() -> top(TextInputFragmentView.class) != null && top(TextInputFragmentView.class).findViewById(R.id.text_input_edit) != null);
        TextInputFragmentView input = top(TextInputFragmentView.class);
        ((EditText) input.findViewById(R.id.text_input_edit)).setText(text);
        // Sending is a click on the send button, the same path a user takes.
        input.findViewById(R.id.text_input_send).performClick();
    }

    private static void pickMenu(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(id);
        // Asserting visibility first makes the test fail when the menu hides the item, rather than
        // firing a hidden item.
        assertTrue(item.isVisible());
        // The popup is never drawn under Robolectric, so the listener the code registered is
        // called directly with the item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    private static void confirmDialog() {
        await(() -> top(AlertDialogFragmentView.class) != null);
        top(AlertDialogFragmentView.class).findViewById(R.id.dialog_confirm).performClick();
    }

    private JsonObject stored(String key, String field, long value) {
        for (com.google.gson.JsonElement e : server.list(key)) {
            // Returns the first stored element whose numeric field equals value, or null when none
            // does.
            if (e.getAsJsonObject().get(field).getAsLong() == value) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject storedComment(String text) {
        for (com.google.gson.JsonElement e : server.list("comments")) {
            // Matches on the stored "text" field; every element of "comments" is expected to carry
            // one.
            if (text.equals(e.getAsJsonObject().get("text").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject subject(int subjectNo) {
        // Index 1 of contents is the POLL content seeded in setUp.
        JsonObject poll = stored("posts", "postNo", 301).getAsJsonArray("contents").get(1).getAsJsonObject()
                .getAsJsonObject("content");
        // Subjects are read by position, so subjectNo 2 maps to index 1, the seeded subject "B".
        return poll.getAsJsonArray("subjects").get(subjectNo - 1).getAsJsonObject();
    }

    private static String optionText(MootArticleDetailFragmentView detail, int index) {
        ViewGroup options = (ViewGroup) view(detail, R.id.vote_options);
        // Each child of vote_options is one option row; index 1 is option B, shown as for example
        // "B (1)" once it has one vote.
        return ((TextView) options.getChildAt(index).findViewById(R.id.poll_option_text)).getText().toString();
    }

    @Test
    public void readPostCommentReplyLikeAndVote() {
        loginAs("tokA", 5);
        MootArticleDetailFragmentView detail = openFromList();
        assertEquals("Patch", ((TextView) view(detail, R.id.article_title)).getText().toString());
        assertEquals("안녕", ((TextView) view(detail, R.id.text)).getText().toString());
        assertEquals("News", ((TextView) view(detail, R.id.snippet_title)).getText().toString());
        // One open of the post counts one read on the server.
        assertEquals(1, stored("posts", "postNo", 301).get("readCount").getAsInt());

        // a comment through the write button
        detail.findViewById(R.id.comment_write).performClick();
        // Writing goes through the comment_write button and the text input; the new comment shows
        // up after the list reloads.
        type("first!");
        await(() -> comment(detail, "first!") != null);
        assertEquals(1, server.list("comments").size());

        // its reply button opens the thread with the input ready; the reply mentions it
        long parentNo = comment(detail, "first!").getCommentNo();
        commentView(detail, "first!", R.id.comment_reply).performClick();
        // The reply button pushes a second detail screen for the thread, so the wait is for a new
        // top fragment.
        await(() -> top(MootArticleDetailFragmentView.class) != detail);
        MootArticleDetailFragmentView replies = top(MootArticleDetailFragmentView.class);
        // a reload asked for while the thread's first load is on its way is dropped, so the reply waits for it
        await(() -> comment(replies, "first!") != null);
        type("a reply");
        await(() -> comment(replies, "a reply") != null);
        // The server records the reply under its parent comment through rootCommentNo.
        assertEquals(parentNo, storedComment("a reply").get("rootCommentNo").getAsLong());
        FragmentStack.getInstance().pop();
        await(() -> top(MootArticleDetailFragmentView.class) == detail);
        // After popping back, the first screen's comment must reload with commentCount 1 before
        // the reply count text can be checked.
        await(() -> comment(detail, "first!") != null && comment(detail, "first!").getCommentCount() == 1);
        // the row counts the reply, and its thread opens now without the input
        assertEquals(activity.getString(R.string.moot_reply_count, 1),
                ((TextView) commentView(detail, "first!", R.id.comment_reply)).getText().toString());
        commentView(detail, "first!", R.id.comment_reply).performClick();
        await(() -> top(MootArticleDetailFragmentView.class) != detail);
        await(() -> comment(top(MootArticleDetailFragmentView.class), "a reply") != null);
        // With a reply present, the thread opens with no text input on top.
        assertNull(top(TextInputFragmentView.class));
        FragmentStack.getInstance().pop();
        await(() -> top(MootArticleDetailFragmentView.class) == detail);

        // like, then take it back
        view(detail, R.id.article_like).performClick();
        // The first click stores likeCount 1, the second takes it back to 0; each time the label
        // follows as "Like 1" then "Like 0".
        await(() -> stored("posts", "postNo", 301).get("likeCount").getAsInt() == 1);
        await(() -> ((TextView) view(detail, R.id.article_like)).getText().toString().equals("Like 1"));
        view(detail, R.id.article_like).performClick();
        await(() -> stored("posts", "postNo", 301).get("likeCount").getAsInt() == 0);
        await(() -> ((TextView) view(detail, R.id.article_like)).getText().toString().equals("Like 0"));

        // vote for B
        ((ViewGroup) view(detail, R.id.vote_options)).getChildAt(1).performClick();
        // Clicking child 1 votes for subject 2; the server count and the option text "B (1)" are
        // awaited separately since the label updates after the answer.
        await(() -> subject(2).get("voteCount").getAsInt() == 1);
        await(() -> optionText(detail, 1).equals("B (1)"));
        // The voted option row is left in the selected state.
        assertTrue(((ViewGroup) view(detail, R.id.vote_options)).getChildAt(1).isSelected());
    }

    @Test
    public void openedToCommentTheInputWaitsForThePost() {
        loginAs("tokA", 5);
        Glink.startHome(activity);
        // The fragment is pushed with edit set to true, so the input opens by itself; the test
        // name says it waits for the post to load.
        FragmentStack.getInstance().beginTransaction()
                .add(MootArticleDetailFragmentView.newInstanceWithEdit(activity, 301, true), "edit").addToBackStack("edit").commit();
        type("straight in");
        // Checks the server, since no list helper is kept for this screen.
        await(() -> storedComment("straight in") != null);
    }

    @Test
    public void pollTakesOneAnswerAndCountsBack() throws Exception {
        loginAs("tokA", 5);
        MootArticleDetailFragmentView detail = open();
        ((ViewGroup) view(detail, R.id.vote_options)).getChildAt(0).performClick();
        await(() -> optionText(detail, 0).equals("A (1)"));
        // a single-choice poll refuses a second answer and keeps the counts
        ((ViewGroup) view(detail, R.id.vote_options)).getChildAt(1).performClick();
        // The poll was seeded with multiSelectAllowed false, so a second option is refused with a
        // toast and neither option's counts change.
        await(() -> "only one answer may be chosen".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("B (0)", optionText(detail, 1));
        assertEquals(0, subject(2).get("voteCount").getAsInt());
        // the vote is taken back
        ((ViewGroup) view(detail, R.id.vote_options)).getChildAt(0).performClick();
        await(() -> subject(1).get("voteCount").getAsInt() == 0);
        await(() -> optionText(detail, 0).equals("A (0)"));

        // leaving the post loads nothing more
        FragmentStack.getInstance().pop();
        // The sleep leaves time for any request still on its way, and idling the main looper runs
        // callbacks it posted; readCount staying at 1 shows no reload after the pop.
        Thread.sleep(300);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, stored("posts", "postNo", 301).get("readCount").getAsInt());
    }

    @Test
    public void ownCommentIsDeletedOthersReportedOnce() {
        // Comment 900 is bob's, put straight into the stored list, so it is someone else's comment
        // for alice.
        server.list("comments").add(server.gson.fromJson("{loungeNo:1,boardNo:2,postNo:301,commentNo:900,"
                + "text:'theirs',createdAt:1700000000000,author:{userNo:7,userName:'bob'}}", JsonObject.class));
        loginAs("tokA", 5);
        MootArticleDetailFragmentView detail = open();
        detail.findViewById(R.id.comment_write).performClick();
        type("mine");
        await(() -> comment(detail, "mine") != null && comment(detail, "theirs") != null);

        // someone else's comment: only report, and only once
        commentView(detail, "theirs", R.id.comment_more).performClick();
        // For someone else's comment the menu hides delete.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.contents_delete).isVisible());
        pickMenu(R.id.contents_report);
        await(() -> server.list("reports").size() == 1);
        await(() -> activity.getString(R.string.article_report_completed).equals(ShadowToast.getTextOfLatestToast()));
        commentView(detail, "theirs", R.id.comment_more).performClick();
        pickMenu(R.id.contents_report);
        // A second report of the same comment gets an "already reported" toast and the report
        // count stays 1.
        await(() -> "already reported".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.list("reports").size());

        // one's own comment: no report; delete after confirming
        commentView(detail, "mine", R.id.comment_more).performClick();
        // For one's own comment the menu hides report; delete needs the confirm dialog.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.contents_report).isVisible());
        pickMenu(R.id.contents_delete);
        confirmDialog();
        await(() -> comment(detail, "mine") == null && comment(detail, "theirs") != null);
        // Deletion marks userDeletion on the stored comment instead of removing it, while the list
        // drops it.
        assertTrue(storedComment("mine").get("userDeletion").getAsBoolean());
    }

    @Test
    public void olderCommentsTranslationAndPostReport() {
        // Comments c1 to c25 are all by bob and share one creation time.
        for (int i = 1; i <= 25; i++) {
            server.list("comments").add(server.gson.fromJson("{loungeNo:1,boardNo:2,postNo:301,commentNo:" + i
                    + ",text:'c" + i + "',createdAt:1700000000000,author:{userNo:7,userName:'bob'}}", JsonObject.class));
        }
        loginAs("tokA", 5);
        MootArticleDetailFragmentView detail = open();
        await(() -> comment(detail, "c25") != null);
        assertEquals(null, comment(detail, "c5"));
        // The assertions imply a first page of 20: 25 comments minus 20 shown leaves "View 5
        // more"; after c26 the page reloads, and 26 minus 20 gives "View 6 more".
        assertEquals("View 5 more comments", ((TextView) view(detail, R.id.comments_more)).getText().toString());
        // a new comment reloads the first page, and the older ones still wait
        detail.findViewById(R.id.comment_write).performClick();
        type("c26");
        await(() -> comment(detail, "c26") != null);
        TextView more = (TextView) view(detail, R.id.comments_more);
        assertEquals("View 6 more comments", more.getText().toString());
        more.performClick();
        await(() -> comment(detail, "c1") != null);
        // Once every older comment is loaded the more row is hidden.
        assertEquals(View.GONE, view(detail, R.id.comments_more).getVisibility());

        // translation shows the translated text, a second tap the original
        view(detail, R.id.article_translate).performClick();
        // Translation replaces both body and title with the seeded translations; the second tap
        // shows the original at once, with no wait.
        await(() -> ((TextView) view(detail, R.id.text)).getText().toString().equals("Hello"));
        assertEquals("Patch notes", ((TextView) view(detail, R.id.article_title)).getText().toString());
        view(detail, R.id.article_translate).performClick();
        assertEquals("안녕", ((TextView) view(detail, R.id.text)).getText().toString());

        // someone else's post: report after confirming; no edit or delete
        view(detail, R.id.article_more).performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.contents_delete).isVisible());
        pickMenu(R.id.contents_report);
        // A post report needs the confirm dialog, unlike the comment report above, and is stored
        // with type "post".
        confirmDialog();
        await(() -> server.list("reports").size() == 1);
        assertEquals("post", server.list("reports").get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void authorDeletesThePost() {
        loginAs("tokB", 7);
        MootArticleDetailFragmentView detail = open();
        view(detail, R.id.article_more).performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.contents_report).isVisible());
        pickMenu(R.id.contents_delete);
        confirmDialog();
        // Deleting one's own post closes the detail screen and marks the stored post deleted.
        await(() -> top(MootArticleDetailFragmentView.class) == null);
        assertTrue(stored("posts", "postNo", 301).get("deleted").getAsBoolean());
    }

    @Test
    public void loginFirstThenTheCommentIsWritten() throws Exception {
        // Only an account is seeded; no token is saved, so writing a comment starts the login
        // flow.
        server.seed("accounts", server.gson.fromJson("{alice:'pw'}", JsonObject.class));
        MootArticleDetailFragmentView detail = open();
        detail.findViewById(R.id.comment_write).performClick();

        // the lounge login page opens; the member logs in there
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MootInAppBrowserActivity.class.getName(), started.getComponent().getClassName());
        MootInAppBrowserActivity browser = Robolectric.buildActivity(MootInAppBrowserActivity.class, started).setup().get();
        // The WebView is found by walking the browser's decor view, since no id is used.
        WebView webView = find(browser.getWindow().getDecorView());
        // the login site's pages load in it; a link to another site opens outside, away from the login bridge
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.getUrl() + "/lounge/login?again");
        assertEquals(server.getUrl() + "/lounge/login?again", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/");
        assertEquals(server.getUrl() + "/lounge/login?again", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://elsewhere.example/", shadowOf(browser).getNextStartedActivity().getDataString());
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.getUrl() + "/lounge/login")
                .openConnection();
        c.setDoOutput(true);
        // The login form is posted directly to the server, outside the WebView, to get the page
        // that carries the login result.
        c.getOutputStream().write("id=alice&password=pw".getBytes("UTF-8"));
        String page = new String(c.getInputStream().readAllBytes(), "UTF-8");
        // The marker "application/json'>" is 18 characters long, so start points just past it, and
        // the JSON runs up to the next closing script tag.
        int start = page.indexOf("application/json'>") + 18;
        ((MootInAppBrowserActivity.JsLoginBridge) shadowOf(webView).getJavascriptInterface("Android"))
                .onFinishLoginResult(page.substring(start, page.indexOf("</script>", start)));
        String loginToken = LoginPreferences.getToken(activity);

        // the comment input opens, not a like
        type("after login");
        await(() -> comment(detail, "after login") != null);
        assertEquals(0, stored("posts", "postNo", 301).get("likeCount").getAsInt());
        // the refresh before it went through with the lounge session, which it renewed
        assertNotEquals(loginToken, LoginPreferences.getToken(activity));
        assertEquals("alice", server.object("tokens").get(LoginPreferences.getToken(activity)).getAsString());
    }

    private static WebView find(View view) {
        // Depth first, returning the first WebView found or null when the tree holds none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
