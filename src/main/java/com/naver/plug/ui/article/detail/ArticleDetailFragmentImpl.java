/*
 * Presents a cafe article and its comments in one list or, when a parent comment is passed in,
 * that comment followed by its replies. onCreate reads the article id, the optional permissions
 * and the parent from the arguments; onViewCreated wires refresh, paging on scroll and the comment
 * input, then reloadArticle fetches the article (skipped in reply mode) and loadComments the first
 * page. The comment list, the paging fields and the loading flag are shared by the scroll
 * listener, the request callbacks and CommentsAdapter, whose first row is the article header or
 * the parent comment. Deletes post events so every screen showing the article reloads.
 */
package com.naver.plug.ui.article.detail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.event.GlinkChangeEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.article.ArticleOptions;
import com.naver.plug.cafe.api.requests.CommentRequests;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse.CommentItem;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.cafe.api.requests.event.RequestEvent;
import com.naver.plug.cafe.ui.article.ArticleWriter;
import com.naver.plug.cafe.ui.article.event.ArticleUpdateEvent;
import com.naver.plug.cafe.ui.input.CommentInputPresenter;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentStack;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.cafe.ui.write.model.Content;
import com.naver.plug.cafe.ui.write.model.ContentParser;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.Text;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.util.Navigator;
import com.naver.plug.cafe.util.PopupMenuHelper;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.cafe.util.json.GsonHolder;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.article.detail.cafe.CafeWebViewArticleDetailFragmentView;
import com.naver.plug.ui.dialog.AlertDialogFragmentView;

import java.util.ArrayList;
import java.util.List;

/**
 * The cafe article screen: the article (or, in reply mode, the comment whose replies are shown)
 * with its comments, the comment input and the article and comment menus.
 */
public class ArticleDetailFragmentImpl implements ArticleDetailPresenter {
    private final ArticleDetailFragmentView view;
    private int articleId;
    /**
     * Null when the arguments carry no member level; then writing is not restricted here and the
     * input gets -1 as the level.
     */
    private ArticleOptions options;
    /**
     * Non-null puts the screen in reply mode: the parent is the first row, the comments are its
     * replies, and no article is fetched.
     */
    private CommentItem parent;
    /**
     * The comment list request started last, kept so a reset can cancel it.
     */
    private Request<CommentListResponse> request;
    /**
     * One-shot flag from the arguments: onResume opens the comment input once and then clears it.
     */
    private boolean showCommentEdit;

    private Responses.ArticleDetail article;
    private final List<CommentItem> comments = new ArrayList<>();
    /**
     * Starts true so the scroll listener asks for nothing before the first answer sets it.
     */
    private boolean lastPage = true;
    /**
     * Blocks a second page request while one is running.
     */
    private boolean loading;
    /**
     * In reply mode, the page of replies loaded last; replies are read backwards, so the next
     * request asks for page - 1.
     */
    private int page;
    /**
     * The count shown in the header: comments for an article, replies in reply mode.
     */
    private int commentCount;
    private CommentInputPresenter input;
    private SwipeRefreshLayout refreshLayout;
    private final CommentsAdapter adapter = new CommentsAdapter();

    private ArticleDetailFragmentImpl(ArticleDetailFragmentView view) {
        this.view = view;
    }

    public static ArticleDetailPresenter create(ArticleDetailFragmentView view) {
        return new ArticleDetailFragmentImpl(view);
    }

    @Override
    public void onCreate() {
        Bundle args = view.getArguments();
        articleId = args.getInt("com.naver.glink.ARG_ARTICLE_ID");
        // The permission values are read only when a member level is present, and an absent
        // boolean reads as false.
        if (args.containsKey("com.naver.glink.ARG_CAFE_MEMBER_LEVEL")) {
            options = new ArticleOptions();
            options.isLikeable = args.getBoolean("com.naver.glink.ARG_IS_LIKEABLE");
            options.isCommentWritable = args.getBoolean("com.naver.glink.ARG_IS_COMMENT_WRITABLE");
            options.commentAuthDesc = args.getString("com.naver.glink.ARG_COMMENT_AUTH_DESC");
            options.cafeMemberLevel = args.getInt("com.naver.glink.ARG_CAFE_MEMBER_LEVEL");
        }
        String parentJson = args.getString("com.naver.glink.ARG_PARENT_COMMENT_JSON");
        if (parentJson != null) {
            // The parent comment arrives as JSON and is rebuilt with the shared Gson instance.
            parent = GsonHolder.getGson().fromJson(parentJson, CommentItem.class);
        }
        showCommentEdit = args.getBoolean("com.naver.glink.ARG_SHOW_COMMENT_EDIT");
    }

    @Override
    public void onViewCreated() {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this::refresh);
        view.findViewById(R.id.back).setOnClickListener(v -> TabManager.popTab());
        // In article mode the adapter counts 0 rows until the article arrives; in reply mode the
        // parent row shows at once.
        view.setListAdapter(adapter);
        view.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView list, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView list, int first, int visibleCount, int totalCount) {
                // top-level comments page towards older ones at the bottom, replies towards
                // earlier pages at the top
                boolean atEnd = parent == null ? first + visibleCount >= totalCount : first == 0;
                // totalCount > 1 needs at least one comment below the header row; e.g. 0 + 4 >= 4
                // with 3 comments loaded and lastPage false loads the next page.
                if (atEnd && totalCount > 1 && !lastPage && !loading) {
                    loadComments(false);
                }
            }
        });
        // The input is built once per view, with -1 as the member level when no options were
        // passed and with the parent in reply mode.
        input = new CommentInputPresenter(view.findViewById(R.id.comment_input_layout), articleId,
                options == null ? -1 : options.cafeMemberLevel, parent);
        view.findViewById(R.id.comment_write).setOnClickListener(v -> {
            // Without options, writing is always allowed here; with options, a false
            // isCommentWritable shows the auth description instead of the input.
            if (options != null && !options.isCommentWritable) {
                Toast.makeText(view.getContext(), options.commentAuthDesc, Toast.LENGTH_SHORT).show();
            } else {
                input.show(true);
            }
        });
        reloadArticle();
    }

    @Override
    public void onResume() {
        // Cleared before the click so later resumes do not reopen the input; the click goes
        // through the same permission check as a tap.
        if (showCommentEdit) {
            showCommentEdit = false;
            view.findViewById(R.id.comment_write).performClick();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void reloadArticle() {
        // In reply mode there is no article to fetch, so a reload only reloads the replies from
        // their last page.
        if (parent != null) {
            loadComments(true);
            return;
        }
        showLoading();
        RequestBuilders.PLUG_API_GW.get("/cafe/articles/" + articleId, null, Responses.ArticleDetail.class)
                .execute(view.getContext(), new RequestListener<Responses.ArticleDetail>() {
                    @Override
                    public void onSuccess(@NonNull Responses.ArticleDetail response) {
                        article = response;
                        view.hideError();
                        // Comments load only after the article has arrived, and the progress shown
                        // above is hidden by loadComments' onFinally.
                        loadComments(true);
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        // The progress is hidden here because no comment load follows a failed
                        // article fetch.
                        hideLoading();
                        view.showError(error);
                    }
                });
    }

    private void loadComments(final boolean reset) {
        // Set before the request so the scroll listener cannot start a second load meanwhile.
        loading = true;
        // a reload replaces a load still on its way, whose older answer would clear the new one
        if (reset && request != null) {
            request.cancel();
        }
        // Replies start from the parent's page count and go back one page per request; e.g. with a
        // count of 4 a reset asks for page 4 and the next scroll to the top for page 3, and
        // Math.max turns a count of 0 into page 1.
        if (parent == null) {
            // Top-level comments continue after the last loaded comment's number, and a reset or
            // an empty list sends -1 instead; e.g. with comments 10, 11, 12 loaded the next
            // request passes 12.
            request = CommentRequests.createListRequest(articleId,
                    reset || comments.isEmpty() ? -1 : comments.get(comments.size() - 1).commentNo);
        } else {
            // replies are read from the last page backwards
            request = CommentRequests.createReplyListRequest(articleId, parent.commentNo,
                    reset ? Math.max(1, parent.getPageCount()) : page - 1);
        }
        request.execute(view.getContext(), new RequestListener<CommentListResponse>() {
            @Override
            public void onSuccess(@NonNull CommentListResponse response) {
                CommentListResponse.CommentListResult result = response.result;
                // A reset clears only when its answer arrives, so the old rows stay visible until
                // then.
                if (reset) {
                    comments.clear();
                }
                if (parent == null) {
                    comments.addAll(result.commentList);
                } else {
                    // Replies go to the front because each request fetches an earlier page,
                    // keeping the list in order from top to bottom.
                    comments.addAll(0, result.commentList);
                    if (result.parent != null) {
                        // The parent is replaced by the copy in the answer, which keeps the first
                        // row and getPageCount current for the next reset.
                        parent = result.parent;
                    }
                    // A missing page model counts as page 1.
                    page = result.pageModel == null ? 1 : result.pageModel.page;
                }
                lastPage = result.isLastPage();
                commentCount = parent == null ? result.count.comment : result.count.reply;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                Toast.makeText(view.getContext(), error.errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinally(CommentListResponse response, PlugError error) {
                // The loading flag is cleared only here, so paging stays blocked until this
                // callback runs.
                loading = false;
                refreshLayout.setRefreshing(false);
                hideLoading();
            }
        });
    }

    @Override
    public void onCommentPosted(CommentInputPresenter.CommentPostEvent event) {
        // Only a successful post to this article reloads, and it reloads the comments from the
        // start rather than inserting the new one.
        if (event.articleId == articleId && event.response.success) {
            loadComments(true);
        }
    }

    @Override
    public void onArticleEvent(ArticleDetailEvent event) {
        // Posted after a comment delete, so every screen of the same article reloads, this one
        // included.
        if (event.articleId == articleId) {
            reloadArticle();
        }
    }

    @Override
    public void onGlinkChange(GlinkChangeEvent event) {
        // Any SDK change reloads, without looking at the event's contents.
        reloadArticle();
    }

    @Override
    public void onRequestEvent(RequestEvent event) {
        // the requests of this screen report through their own listeners
    }

    @Override
    public void onItemIndexChanged(int prevIndex, int newIndex) {
    }

    @Override
    public void onItemClicked(View itemView, CommentItem item) {
        // The article's menu resource is reused for a comment, and the listener is given the
        // clicked item.
        android.view.Menu menu = PopupMenuHelper.showPopupMenu(itemView, R.menu.article_more_actions,
                ArticleDetailTargetMenuListener.create(this, item)).getMenu();
        // own comments can be edited and deleted, others' reported
        menu.findItem(R.id.contents_edit).setVisible(item.mine);
        menu.findItem(R.id.contents_delete).setVisible(item.mine);
        menu.findItem(R.id.contents_report).setVisible(!item.mine);
    }

    @Override
    public void refresh() {
        reloadArticle();
    }

    @Override
    public void showItem(int itemIndex) {
        view.getListView().setSelection(itemIndex);
    }

    /**
     * The reply button of a comment: a top-level comment opens its replies; in the replies a
     * reply to a comment mentions its writer.
     */
    @Override
    public void onReplyClicked(CommentItem item) {
        if (parent == null) {
            // A top-level comment opens a new detail view with that comment as its parent, which
            // puts the new screen in reply mode.
            ArticleDetailFragmentView replies = ArticleDetailFragmentView.newInstanceWithOptions(view.getContext(),
                    articleId, options, item, true);
            // One tag per comment number names the stack entry; e.g. comment 42 gives replies42.
            String tag = "replies" + item.commentNo;
            FragmentStack.getInstance().beginTransaction().add(replies, tag).addToBackStack(tag).commit();
        } else if (item == parent) {
            // The parent row binds the same object held in parent, so this reference check picks
            // its reply button and opens a plain reply.
            input.show(true);
        } else {
            // A reply button on any other reply in the thread becomes a mention in the input.
            input.mention(item);
        }
    }

    private void openWebView() {
        // Opens the article in a web view fragment on the shared stack, for content the native
        // header cannot show.
        String tag = "web" + articleId;
        FragmentStack.getInstance().beginTransaction()
                .add(CafeWebViewArticleDetailFragmentView.newInstance(view.getContext(), articleId), tag)
                .addToBackStack(tag).commit();
    }

    @Override
    public void setItemFlag(int flag, boolean value) {
    }

    @Override
    public void setArticleFlag(CommentItem commentItem, boolean fromArticle) {
    }

    /**
     * The article's more button.
     */
    @Override
    public void onViewAction(View v) {
        PopupMenuHelper.showPopupMenu(v, R.menu.article_more_actions, ArticleDetailMenuListener.create(this));
    }

    @Override
    public void setTextFlag(String key, boolean value) {
    }

    @Override
    public void showLoading() {
        view.showProgress();
    }

    @Override
    public void hideLoading() {
        view.hideProgress();
    }

    /**
     * Edit opens the writer; delete and report ask first, then post to the article's endpoint;
     * returning false leaves other items unhandled.
     */
    boolean onArticleMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.contents_edit) {
            ArticleWriter.modify(view.getContext(), articleId);
        } else if (item.getItemId() == R.id.contents_delete) {
            // Once confirmed, this posts to /cafe/articles/<id>/delete, and articleRequest also
            // closes the tab for that action.
            confirm(R.string.delete_confirm_message, () -> articleRequest("/delete", R.string.article_delete_completed));
        } else if (item.getItemId() == R.id.contents_report) {
            confirm(R.string.article_report_alert_message, () -> articleRequest("/report", R.string.article_report_completed));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Edit loads the comment into the input; delete asks, then sends the comment delete request;
     * report asks, then posts to the comment's report path.
     */
    boolean onTargetMenuItemClick(CommentItem target, MenuItem item) {
        if (item.getItemId() == R.id.contents_edit) {
            input.edit(target);
        } else if (item.getItemId() == R.id.contents_delete) {
            confirm(R.string.delete_confirm_message, () -> CommentRequests.createDeleteRequest(articleId, target)
                    .execute(view.getContext(), new RequestListener<CommentRequests.CommentWriteResponse>() {
                        @Override
                        public void onSuccess(@NonNull CommentRequests.CommentWriteResponse response) {
                            // An answer without success still shows its message, and the event is
                            // posted either way so screens reload.
                            if (!response.success) {
                                Toast.makeText(view.getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            EventBus.post(new ArticleDetailEvent(articleId));
                        }

                        @Override
                        public void onFailure(@NonNull PlugError error) {
                            Toast.makeText(view.getContext(), error.errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }));
        } else if (item.getItemId() == R.id.contents_report) {
            // Reports reuse articleRequest, so the path becomes
            // /cafe/articles/<id>/comments/<no>/report.
            confirm(R.string.comment_report_alert_message, () -> articleRequest(
                    "/comments/" + target.commentNo + "/report", R.string.article_report_completed));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Runs the action only from the dialog's positive button; no other button listener is set.
     */
    private void confirm(int message, final Runnable onConfirm) {
        AlertDialogFragmentView.newButtonBuilder(view.getContext(), view.getString(message))
                .setListener(new AlertDialogFragmentView.ButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        onConfirm.run();
                    }
                }).show();
    }

    /**
     * Posts to the article URL plus the action and toasts the given message on success. Only
     * /delete also posts an ArticleUpdateEvent and pops the tab, since the article is gone.
     */
    private void articleRequest(final String action, final int doneMessage) {
        RequestBuilders.PLUG_API_GW.post("/cafe/articles/" + articleId + action, null, Responses.SuccessResult.class)
                .execute(view.getContext(), new RequestListener<Responses.SuccessResult>() {
                    @Override
                    public void onSuccess(@NonNull Responses.SuccessResult response) {
                        Toast.makeText(view.getContext(), doneMessage, Toast.LENGTH_SHORT).show();
                        if ("/delete".equals(action)) {
                            EventBus.post(new ArticleUpdateEvent(articleId));
                            TabManager.popTab();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        Toast.makeText(view.getContext(), error.errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Posted when the comments of an article changed without a new comment (e.g. one was
     * deleted), so every screen showing it reloads.
     */
    public static class ArticleDetailEvent {
        /**
         * Receivers compare this with their own article id.
         */
        public final int articleId;

        public ArticleDetailEvent(int articleId) {
            this.articleId = articleId;
        }
    }

    /**
     * Lists the header row (article or parent comment) followed by the loaded comments, reading
     * the presenter's fields directly.
     */
    private class CommentsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // In article mode nothing shows until the article arrives; otherwise there is one
            // extra row for the header, e.g. 5 comments give 6 rows.
            return article == null && parent == null ? 0 : comments.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Position 0 is the parent in reply mode and the article otherwise; later positions
            // shift by one into the comment list.
            return position == 0 ? (parent != null ? parent : article) : comments.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is only the article header; in reply mode the parent is drawn as an ordinary
            // comment row of type 1.
            return position == 0 && parent == null ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            LayoutInflater inflater = LayoutInflater.from(group.getContext());
            if (getItemViewType(position) == 0) {
                // convertView is ignored for the header, so each call builds a new header.
                View header = inflater.inflate(R.layout.item_cafe_article_header, group, false);
                bindArticle(header);
                return header;
            }
            View row = convertView != null ? convertView : inflater.inflate(R.layout.item_cafe_comment, group, false);
            // Here position 0 can only be the parent comment in reply mode, which bindComment
            // keeps unindented.
            bindComment(row, (CommentItem) getItem(position), position == 0);
            return row;
        }

        private void bindArticle(View header) {
            ((TextView) header.findViewById(R.id.article_subject)).setText(article.property.subject);
            header.findViewById(R.id.article_more).setOnClickListener(view::onViewAction);
            LinearLayout body = (LinearLayout) header.findViewById(R.id.article_contents);
            // Each content kind maps to a view: text to a TextView, images loaded by Glide, videos
            // to a tappable row opening the URL, unsupported content to a row opening the web
            // view; other kinds are skipped.
            for (Content content : article.getContents()) {
                if (content instanceof Text) {
                    TextView text = new TextView(body.getContext());
                    text.setText(((Text) content).text);
                    body.addView(text);
                } else if (content instanceof ImageAttachment) {
                    ImageView image = new ImageView(body.getContext());
                    image.setAdjustViewBounds(true);
                    body.addView(image);
                    Glide.with(body.getContext()).load(((ImageAttachment) content).url).into(image);
                } else if (content instanceof VideoAttachment) {
                    final String url = ((VideoAttachment) content).url;
                    TextView video = (TextView) LayoutInflater.from(body.getContext())
                            .inflate(R.layout.item_cafe_article_video, body, false);
                    video.setOnClickListener(v -> Navigator.openUrl(v.getContext(), url));
                    body.addView(video);
                } else if (content instanceof ContentParser.Unsupported) {
                    TextView web = (TextView) LayoutInflater.from(body.getContext())
                            .inflate(R.layout.item_cafe_article_video, body, false);
                    web.setText(R.string.article_open_web);
                    web.setOnClickListener(v -> openWebView());
                    body.addView(web);
                }
            }
            ((TextView) header.findViewById(R.id.article_comment_count)).setText(
                    view.getContext().getString(R.string.comment_count, commentCount));
        }

        private void bindComment(View row, final CommentItem item, boolean isParent) {
            ((TextView) row.findViewById(R.id.comment_writer)).setText(item.userName);
            ArticleDetailFragmentView.setStaffIconResource((ImageView) row.findViewById(R.id.comment_staff),
                    item.getCafeMemberLevel());
            ((TextView) row.findViewById(R.id.comment_date)).setText(item.getFormattedDate());
            String mention = item.getFirstMentionNickname();
            ((TextView) row.findViewById(R.id.comment_text)).setText(
                    mention == null ? item.getPlainContents() : "@" + mention + " " + item.getPlainContents());
            TextView reply = (TextView) row.findViewById(R.id.comment_reply);
            // Only top-level comments with replies show a count; replies and comments without
            // replies show the plain reply label.
            reply.setText(parent == null && item.replyCount > 0
                    ? view.getContext().getString(R.string.comment_replies, item.replyCount)
                    : view.getContext().getString(R.string.comment_reply));
            reply.setOnClickListener(v -> view.onReplyClicked(item));
            // Replies below the parent are indented by three times the top padding; e.g. a top
            // padding of 10 gives a left padding of 30, while the parent and top-level comments
            // get 10. The value comes from the top padding rather than the current left padding,
            // so a reused row is never indented twice.
            row.setPadding(parent != null && !isParent ? row.getPaddingTop() * 3 : row.getPaddingTop(),
                    row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
            View more = row.findViewById(R.id.comment_more);
            more.setOnClickListener(v -> view.onItemClicked(v, item));
        }
    }
}
