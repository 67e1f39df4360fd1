/*
 * Shows one article's detail screen by handing nearly all of its work to an
 * ArticleDetailPresenter. The static factories pack the article id, optional like, comment and
 * member-level options, an optional parent comment and a comment-edit flag into the argument
 * Bundle. onCreate then builds the presenter, and each later lifecycle callback, @Subscribe bus
 * event and public action is forwarded to it. The presenter exists only once onCreate has run, so
 * every forwarding method assumes that call came first.
 */
package com.naver.plug.ui.article.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.event.GlinkChangeEvent;
import com.naver.plug.cafe.api.article.ArticleOptions;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse.CommentItem;
import com.naver.plug.cafe.api.requests.event.RequestEvent;
import com.naver.plug.cafe.ui.input.CommentInputPresenter;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.ui.PresenterFactory;
import com.naver.plug.ui.article.write.common.event.ArticleWrittenEvent;
import com.naver.plug.ui.base.PlugListFragmentView;
import com.squareup.otto.Subscribe;

public class ArticleDetailFragmentView extends PlugListFragmentView {
    /**
     * Built in onCreate and null before it; every method below except the factories and
     * setStaffIconResource dereferences it.
     */
    private ArticleDetailPresenter presenter;

    public ArticleDetailFragmentView(Context context) {
        super(context);
    }

    public static ArticleDetailFragmentView newInstance(Context context, int articleId) {
        // Plain entry point: no options, no parent comment, and comment editing off.
        return newInstanceWithOptions(context, articleId, null, null, false);
    }

    public static ArticleDetailFragmentView newInstanceWithOptions(
            Context context, int articleId, ArticleOptions options,
            CommentItem parentComment, boolean showCommentEdit) {
        ArticleDetailFragmentView fragmentView = new ArticleDetailFragmentView(context);
        Bundle args = new Bundle();

        args.putInt("com.naver.glink.ARG_ARTICLE_ID", articleId);
        // With null options the four option keys are left out entirely, so a reader using the
        // plain Bundle getters sees false, null or 0 for them.
        if (options != null) {
            args.putBoolean("com.naver.glink.ARG_IS_LIKEABLE", options.isLikeable);
            args.putBoolean("com.naver.glink.ARG_IS_COMMENT_WRITABLE", options.isCommentWritable);
            args.putString("com.naver.glink.ARG_COMMENT_AUTH_DESC", options.commentAuthDesc);
            args.putInt("com.naver.glink.ARG_CAFE_MEMBER_LEVEL", options.cafeMemberLevel);
        }
        if (parentComment != null) {
            // The parent comment is stored as the JSON string from toJsonString, so whoever reads
            // it must parse that string back.
            args.putString("com.naver.glink.ARG_PARENT_COMMENT_JSON", parentComment.toJsonString());
        }
        // Written unconditionally, so the edit flag is present even for newInstance, as false.
        args.putBoolean("com.naver.glink.ARG_SHOW_COMMENT_EDIT", showCommentEdit);

        fragmentView.setArguments(args);
        return fragmentView;
    }

    // 99 marks a staff member, 999 the cafe master
    public static void setStaffIconResource(final ImageView staffImageView, int cafeMemberLevel) {
        // Levels 99 and 999 show their icon; any other value, such as 0 or 1, sets GONE so the
        // view takes no space. Every branch sets visibility, so the outcome never depends on the
        // view's earlier state.
        switch (cafeMemberLevel) {
            case 99:
                staffImageView.setImageResource(R.drawable.pl_icon_pfstaff);
                staffImageView.setVisibility(View.VISIBLE);
                break;
            case 999:
                staffImageView.setImageResource(R.drawable.pl_icon_pfmaster);
                staffImageView.setVisibility(View.VISIBLE);
                break;
            default:
                staffImageView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate and before any view exists, so presenter.onCreate runs
        // ahead of onViewCreated.
        presenter = PresenterFactory.createArticleDetailPresenter(this);
        presenter.onCreate();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        // Inflated with no parent and not attached; the lint warning about a null root is
        // suppressed for this.
        return inflater.inflate(R.layout.fragment_article, null /* root */, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        // The base class finishes its view setup first, so the presenter works on a ready view.
        super.onViewCreated(view, savedInstanceState);
        presenter.onViewCreated();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onDestroyView() {
        // Only the base teardown runs; the presenter gets no view-destroyed callback.
        super.onDestroyView();
    }

    @Subscribe
    public void onArticleWritten(ArticleWrittenEvent e) {
        // Any ArticleWrittenEvent reloads the shown article, with no check of which article was
        // written.
        presenter.reloadArticle();
    }

    @Subscribe
    public void onCommentPosted(CommentInputPresenter.CommentPostEvent event) {
        presenter.onCommentPosted(event);
    }

    @Subscribe
    public void onArticleEvent(ArticleDetailFragmentImpl.ArticleDetailEvent event) {
        presenter.onArticleEvent(event);
    }

    @Subscribe
    public void onGlinkChange(GlinkChangeEvent event) {
        presenter.onGlinkChange(event);
    }

    @Subscribe
    public void onRequestEvent(RequestEvent requestEvent) {
        presenter.onRequestEvent(requestEvent);
    }

    /**
     * From here on each public method is a one-line pass-through to the presenter method of the
     * same name, so the behaviour lives there.
     */
    public void onItemIndexChanged(int prevIndex, int newIndex) {
        presenter.onItemIndexChanged(prevIndex, newIndex);
    }

    public void onItemClicked(View itemView, CommentItem item) {
        presenter.onItemClicked(itemView, item);
    }

    public void refresh() {
        presenter.refresh();
    }

    public void showItem(int itemIndex) {
        presenter.showItem(itemIndex);
    }

    public void onReplyClicked(CommentItem item) {
        presenter.onReplyClicked(item);
    }

    public void setItemFlag(int flag, boolean value) {
        presenter.setItemFlag(flag, value);
    }

    public void setArticleFlag(CommentItem commentItem, boolean fromArticle) {
        presenter.setArticleFlag(commentItem, fromArticle);
    }

    public void onViewAction(View v) {
        presenter.onViewAction(v);
    }

    public void setTextFlag(String key, boolean value) {
        presenter.setTextFlag(key, value);
    }

    public void showLoading() {
        presenter.showLoading();
    }

    public void hideLoading() {
        presenter.hideLoading();
    }
}
