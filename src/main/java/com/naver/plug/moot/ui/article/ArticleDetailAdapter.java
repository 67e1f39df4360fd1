/*
 * Feeds a ListView with one post's detail rows: the content rows built by MootPostState, then a
 * comments header, the comment rows, and one synthetic trailing row. bindPost replaces the row
 * list and the like state. appendComments, clearComments, onCommentDeleted and onCommentUpdated
 * edit the comment part of the list and the loaded and total counters, which drive the
 * more-comments button and the empty-comments notice. Post and comment translations come from
 * MootApi and are kept in MootPostState and in each comment's TranslationState. getView switches
 * on each row's type, inflates a layout only when no recycled view is given, and keeps a holder in
 * the view's tag.
 */
package com.naver.plug.moot.ui.article;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.ui.article.holder.RecyclableHolder;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.util.Analytics;
import com.naver.plug.cafe.util.DensityUtil;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.request.MootRequest;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.holder.ArticleFooterHolder;
import com.naver.plug.moot.ui.article.holder.ArticleHeaderHolder;
import com.naver.plug.moot.ui.article.holder.ArticleImageHolder;
import com.naver.plug.moot.ui.article.holder.ArticleSnippetHolder;
import com.naver.plug.moot.ui.article.holder.ArticleVideoHolder;
import com.naver.plug.moot.ui.article.holder.ArticleVoteHolder;
import com.naver.plug.moot.ui.article.holder.CommentHolder;
import com.naver.plug.moot.ui.article.holder.DeletedCommentHolder;
import com.naver.plug.moot.ui.article.detail.poll.MootPollOption;
import com.naver.plug.moot.ui.write.model.MootGiphy;
import com.naver.plug.moot.ui.write.model.MootMeme;
import com.naver.plug.moot.ui.write.model.MootPhoto;
import com.naver.plug.moot.ui.write.model.MootPoll;
import com.naver.plug.moot.ui.write.model.MootSnippet;
import com.naver.plug.moot.ui.write.model.MootText;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * In paged mode, comments sit under a comments header row and each new batch goes directly below
 * that header. Otherwise comments are appended to the end of the list with no header and no
 * counters.
 */
public class ArticleDetailAdapter extends BaseAdapter {

    /**
     * One list row. type picks the layout in getView, data is the model handed to the holder, and
     * state is the comment's TranslationState, which is null for content rows. type is not final
     * so that onCommentDeleted can turn a row into a deleted row in place.
     */
    public static class ListItem {
        public int type;
        public final Object data;
        final Object state;

        ListItem(int type, Object data) {
            this.type = type;
            this.data = data;
            this.state = null;
        }

        /**
         * Each comment row starts with its own empty, collapsed TranslationState.
         */
        ListItem(Comment comment) {
            this.type = resolveType(comment);
            this.data = comment;
            this.state = new TranslationState();
        }

        ListItem(Comment comment, TranslationState state) {
            this.type = resolveType(comment);
            this.data = comment;
            // A null state is replaced by a fresh one, so a comment row never has a null state.
            this.state = state != null ? state : new TranslationState();
        }

        /**
         * Any one of the three deletion flags gives the deleted type, and findCommentIndex never
         * matches rows of that type.
         */
        private int resolveType(Comment comment) {
            return comment.isDeleted() || comment.isForcedDeletion() || comment.isUserDeletion() ?
                    VIEW_TYPE_COMMENT_DELETED : VIEW_TYPE_COMMENT;
        }
    }

    /**
     * An empty or null translatedText means no translation has been fetched yet. expanded decides
     * whether the holder shows the translation.
     */
    public static class TranslationState {
        public String translatedText;
        public boolean expanded;
    }

    private final Context context;
    /**
     * Held weakly so that the adapter does not keep the fragment view alive. Each read can
     * therefore return null, and the progress helpers check for that.
     */
    final WeakReference<MootArticleDetailFragmentView> viewRef;
    MootPostState detailData;

    public static final int DEFAULT_COUNT = 3;

    /**
     * ListView uses these values as indexes into its recycler, so every type returned by
     * getItemViewType must lie between 0 and getViewTypeCount() - 1.
     */
    static final int VIEW_TYPE_HEADER = 0;
    static final int VIEW_TYPE_TEXT = 1;
    static final int VIEW_TYPE_PHOTO = 2;
    static final int VIEW_TYPE_VIDEO_ATTACHMENT = 3;
    static final int VIEW_TYPE_CONTENTS_FOOTER = 4;
    private static final int VIEW_TYPE_COMMENTS_HEADER = 5;
    private static final int VIEW_TYPE_COMMENT = 6;
    private static final int VIEW_TYPE_COMMENT_DELETED = 7;
    private static final int VIEW_TYPE_COMMENT_PROFILE = 8;
    private static final int VIEW_TYPE_EMPTY_COMMENTS = 9;
    private static final int VIEW_TYPE_EMPTY_SPACE = 10;
    static final int VIEW_TYPE_VOTE = 11;
    static final int VIEW_TYPE_SNIPPET = 12;
    static final int VIEW_TYPE_NOT_SUPPORTED = 13;

    /**
     * getViewTypeCount returns this value plus one, which is 15 slots and covers every type up to
     * 13.
     */
    private static final int VIEW_TYPE_LAST = 14;

    List<ListItem> items;
    /**
     * Both counters are -1 until a post is bound. A totalCommentCount of -1 means the total is
     * unknown, and this keeps the empty-comments notice hidden.
     */
    private int loadedCommentCount = -1;
    private int totalCommentCount = -1;
    private final boolean paged;

    /**
     * This is the inverse of paged (see the constructor). It only adds a divider margin to
     * profile-sized comment rows.
     */
    private final boolean showCommentDivider;

    /**
     * likeCount stays -1 if the bound post has no data.
     */
    private int likeCount = -1;
    private boolean liked;

    /**
     * Non-null while a post translation request is in flight. translatePost ignores calls until
     * the success or error callback clears it.
     */
    MootRequest<MootResponses.MootTranslatePost> translateRequest;

    public ArticleDetailAdapter(Context context, MootArticleDetailFragmentView view, boolean paged) {
        this.context = context;
        this.viewRef = new WeakReference<>(view);
        this.paged = paged;
        this.showCommentDivider = !paged;
    }

    /**
     * Rebuilding items drops any comments loaded before. loadedCommentCount restarts at 0, but
     * totalCommentCount keeps its old value.
     */
    public void bindPost(MootResponses.MootBoardPostResponse data) {
        detailData = new MootPostState(data);
        items = detailData.createItems();
        loadedCommentCount = 0;

        if (data.data != null) {
            // liked changes only when viewer data is present. Otherwise it keeps its previous
            // value.
            if (data.data.getViewer() != null) {
                liked = data.data.getViewer().getEmotion() == Post.Viewer.EMOTION.LIKE;
            }
            likeCount = data.data.getLikeCount();
        }

        notifyDataSetChanged();
    }

    public MootPostState getDetailData() {
        return detailData;
    }

    /**
     * The first call fetches the translation and shows it. Later calls flip between the
     * translation and the original using the cached result, with no network call.
     */
    public void translatePost(int currentPostNo) {
        if (translateRequest != null) {
            return;
        }

        if (detailData.hasTranslation()) {
            detailData.showTranslation(items, !detailData.isTranslationShown());
            notifyDataSetChanged();
        } else {
            translateRequest = MootApi.translatePost(currentPostNo,
                    response -> {
                        translateRequest = null;
                        detailData.setTranslation(response);
                        detailData.showTranslation(items, true);
                        notifyDataSetChanged();
                    },
                    error -> {
                        translateRequest = null;
                    });
        }
    }

    /**
     * index is -1 when the comment is absent or its row is deleted, and then nothing happens. The
     * cast holds because comment rows always carry a TranslationState.
     */
    public void toggleCommentTranslation(Comment comment) {
        int index = findCommentIndex(comment.getCommentNo());
        if (index == -1) {
            return;
        }

        ArticleDetailAdapter.TranslationState state = (ArticleDetailAdapter.TranslationState) getExtraAt(index);
        // An empty translatedText starts a fetch. A response with null data stores "", so the next
        // tap fetches again instead of toggling.
        if (TextUtils.isEmpty(state.translatedText)) {
            showProgress();
            Analytics.log(JackpotEvent.CLICK.ARTICLE_DETAIL_COMMENT_TRANSLATION,
                    (int) comment.getPostNo(), (int) comment.getCommentNo());
            MootApi.translateText(comment.getText(),
                    response -> {
                        hideProgress();
                        // The callback writes into the TranslationState object the row already
                        // holds, so the refreshed row shows the translation expanded.
                        state.expanded = true;
                        state.translatedText = response.data == null ? "" : response.data;
                        notifyDataSetChanged();
                    },
                    error -> hideProgress());
        } else {
            state.expanded = !state.expanded;
            notifyDataSetChanged();
        }
    }

    private void showProgress() {
        MootArticleDetailFragmentView view = viewRef.get();
        if (view != null) {
            view.showProgress();
        }
    }

    final void hideProgress() {
        MootArticleDetailFragmentView view = viewRef.get();
        if (view != null) {
            view.hideProgress();
        }
    }

    /**
     * The count is adjusted locally and never drops below 0. For example, with likeCount 4,
     * setLiked(true) gives 5 and setLiked(false) gives 4 again. Two calls of setLiked(true) in a
     * row add 2.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
        if (this.liked) {
            likeCount++;
        } else if (likeCount > 0) {
            likeCount--;
        }

        notifyDataSetChanged();
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * paged is fixed at construction, so a given adapter always uses the same one of the two
     * insertion paths.
     */
    public void appendComments(MootResponses.MootBoardPostCommentsResponse data, int totalCommentsCount) {
        if (paged) {
            insertComments(data, totalCommentsCount);
        } else {
            addComments(data);
        }
        notifyDataSetChanged();
    }

    /**
     * With the header at index 5 and a batch of 3, the new rows take indexes 6 to 8 and the
     * earlier comments move down. Pages loaded later therefore appear above the ones loaded
     * before. data.data must be non-null because toItems iterates over it.
     */
    private void insertComments(MootResponses.MootBoardPostCommentsResponse data, int totalCommentsCount) {
        if (data == null) {
            return;
        }

        int headerIndex = findCommentHeaderIndex();
        if (headerIndex == -1) {
            // The first batch creates the header at the end of the content rows.
            items.add(new ListItem(VIEW_TYPE_COMMENTS_HEADER, null));
            items.addAll(toItems(data));
        } else {
            items.addAll(headerIndex + 1, toItems(data));
        }

        this.totalCommentCount = totalCommentsCount;
        loadedCommentCount += data.data.size();
    }

    /**
     * This path also works before bindPost by creating the list. It touches neither a header nor
     * the counters.
     */
    private void addComments(MootResponses.MootBoardPostCommentsResponse data) {
        if (items == null) {
            items = new ArrayList<ListItem>();
        }
        items.addAll(toItems(data));
    }

    /**
     * In paged mode everything from the header onward is dropped, header included, and the next
     * insertComments creates it again. The subList is a view of the old list. In non-paged mode
     * the whole list is emptied.
     */
    public void clearComments() {
        if (paged) {
            int headerIndex = findCommentHeaderIndex();
            if (headerIndex != -1) {
                items = items.subList(0, headerIndex);
            }
        } else {
            if (items != null && items.size() > 0) {
                items.clear();
            }
        }
        // With no total known, the empty-comments notice stays hidden until comments are inserted
        // again. The next batch is counted from zero.
        totalCommentCount = -1;
        loadedCommentCount = 0;
    }

    /**
     * Each comment gets its own row and a fresh TranslationState. The type is chosen from its
     * deletion flags.
     */
    private List<ListItem> toItems(MootResponses.MootBoardPostCommentsResponse data) {
        List<Comment> comments = data.data;
        List<ListItem> items = new ArrayList<>();
        for (Comment comment : comments) {
            items.add(new ListItem(comment));
        }
        return items;
    }

    /**
     * The row keeps its place but is shown as deleted. Both counters drop by one even if the row
     * was not found, and they never drop below 0. For example, total 10 and loaded 3 become 9 and
     * 2, so the remaining count stays 7.
     */
    public void onCommentDeleted(Comment comment) {
        int index = findCommentIndex(comment.getCommentNo());
        if (index != -1) {
            ListItem item = items.get(index);
            item.type = VIEW_TYPE_COMMENT_DELETED;
            ((Comment) item.data).setUserDeletion(true);
        }

        if (loadedCommentCount > 0) {
            loadedCommentCount--;
        }
        if (totalCommentCount > 0) {
            totalCommentCount--;
        }
        notifyDataSetChanged();
    }

    /**
     * The row is rebuilt, so resolveType runs again. An updated comment that carries a deletion
     * flag becomes a deleted row, and any translation it had starts over.
     */
    public void onCommentUpdated(Comment comment) {
        int index = findCommentIndex(comment.getCommentNo());
        if (index != -1) {
            ArticleDetailAdapter.TranslationState state = createTranslationState();
            items.remove(index);
            items.add(index, new ListItem(comment, state));
            notifyDataSetChanged();
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    final MootArticleDetailFragmentView getFragmentView() {
        return viewRef.get();
    }

    private int findCommentHeaderIndex() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == VIEW_TYPE_COMMENTS_HEADER) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares against the last real row, not the trailing synthetic row. In paged mode the newest
     * batch sits right under the header, so this is true only for the bottom-most comment.
     */
    private boolean isLastComment(long commentNo) {
        return findCommentIndex(commentNo) >= (items.size() - 1);
    }

    /**
     * Only normal and profile-sized comment rows match. Deleted rows are skipped, so a comment can
     * be found here only while it is not deleted.
     */
    private int findCommentIndex(long commentNo) {
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            if ((item.type == VIEW_TYPE_COMMENT || item.type == VIEW_TYPE_COMMENT_PROFILE) &&
                    commentNo == ((Comment) item.data).getCommentNo()) {
                return i;
            }
        }
        return -1;
    }

    // Returns no state, so the updated comment's item starts with a fresh one.
    private ArticleDetailAdapter.TranslationState createTranslationState() {
        return null;
    }

    /**
     * With the total unknown (-1) and 0 loaded, this is true and the more button is hidden. With
     * total 12 and loaded 5, it is false and the remaining count is 7.
     */
    private boolean hasAllCommentsLoaded() {
        return loadedCommentCount >= totalCommentCount;
    }

    private int getRemainingCommentCount() {
        return totalCommentCount - loadedCommentCount;
    }

    /**
     * The poll's own vote mark is toggled first, and the count then moves by one in the direction
     * given by up. The caller must pass an up value that matches the toggle. option.update then
     * redraws the option with the new values.
     */
    public void voteOnPoll(MootPollOption option,
            boolean up, long pollNo, Post.Content.Poll poll, Post.Content.Poll.Subject subject) {

        poll.toggleMyVote(subject.getSubjectNo());
        if (up) {
            subject.setVoteCount(subject.getVoteCount() + 1);
        } else {
            subject.setVoteCount(subject.getVoteCount() - 1);
        }
        option.update(getFragmentView(), pollNo, poll, subject);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_LAST + 1;
    }

    /**
     * The notice needs three things: a known total, no loaded comments, and a comments header
     * present.
     */
    private boolean shouldShowEmptyComments() {
        return loadedCommentCount == 0 && totalCommentCount != -1 && findCommentHeaderIndex() != -1;
    }

    // The position after the last item is the trailing empty-comments notice or spacing.
    private ListItem getItemAt(int position) {
        // The synthetic row is rebuilt on every call from the current counters. Positions beyond
        // items.size() would throw from items.get.
        if (items.size() == position) {
            int type = VIEW_TYPE_EMPTY_SPACE;
            if (shouldShowEmptyComments() && paged) {
                type = VIEW_TYPE_EMPTY_COMMENTS;
            }
            return new ListItem(type, null);
        }
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemAt(position).type;
    }

    @Override
    public int getCount() {
        // The extra row is the synthetic trailing row. Before any items exist the count is 0, so
        // getView is not reached.
        return items == null ? 0 : (items.size() + 1 /* for empty space */);
    }

    public Object getItem(int position) {
        return getItemAt(position).data;
    }

    /**
     * Content rows and the synthetic row return null here.
     */
    private Object getExtraAt(int i) {
        return getItemAt(i).state;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever rows are inserted above.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // ListView hands back only a view it created earlier for the same type, so the tag read in
        // each case holds the holder that case set.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_article_header, parent, false);
                }
                ArticleHeaderHolder holder = (ArticleHeaderHolder) view.getTag();
                if (holder == null) {
                    holder = new ArticleHeaderHolder(view);
                    view.setTag(holder);
                }
                holder.bind(getFragmentView(), detailData);
                break;

            case VIEW_TYPE_TEXT:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_article_text, parent, false);
                }
                MootText text = (MootText) getItem(position);
                ((TextView) view.findViewById(R.id.text)).setText(text.getStyledCharSequence());
                break;

            case VIEW_TYPE_PHOTO:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_article_image_moot, parent, false);
                }
                ArticleImageHolder photoHolder = (ArticleImageHolder) view.getTag();
                if (photoHolder == null) {
                    photoHolder = new ArticleImageHolder(view);
                    view.setTag(photoHolder);
                }

                // A photo row may carry one of three models. Any other model leaves photo null,
                // and the row is shown unbound.
                Post.Content.Photo photo = null;
                boolean isMeme = false;
                if (getItem(position) instanceof MootPhoto) {
                    photo = ((MootPhoto) getItem(position)).photoObject.getContent();
                } else if (getItem(position) instanceof MootGiphy) {
                    photo = ((MootGiphy) getItem(position)).giphyContent.getContent();
                } else if (getItem(position) instanceof MootMeme) {
                    photo = ((MootMeme) getItem(position)).memeContent.getContent();
                    isMeme = true;
                }
                if (photo != null) {
                    photoHolder.bind(getFragmentView(), photo, detailData, isMeme);
                }
                break;

            case VIEW_TYPE_VIDEO_ATTACHMENT:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_article_video_moot, parent, false);
                }
                VideoAttachment video = (VideoAttachment) getItem(position);
                ArticleVideoHolder videoHolder = (ArticleVideoHolder) view.getTag();
                if (videoHolder == null) {
                    videoHolder = new ArticleVideoHolder(view);
                    view.setTag(videoHolder);
                }
                videoHolder.bind(getFragmentView(), video, detailData);
                break;

            case VIEW_TYPE_CONTENTS_FOOTER:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_article_contents_footer, parent, false);
                }
                ArticleFooterHolder footerHolder = (ArticleFooterHolder) view.getTag();
                if (footerHolder == null) {
                    footerHolder = new ArticleFooterHolder(view);
                    view.setTag(footerHolder);
                }
                footerHolder.bind(getFragmentView(), detailData, liked, likeCount, null);
                break;

            case VIEW_TYPE_COMMENTS_HEADER:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_article_comments_header, parent, false);
                }
                // The header text shows only in paged mode. The more button shows while comments
                // remain and is labelled with getRemainingCommentCount(). The divider shows only
                // in paged mode once everything is loaded.
                view.findViewById(R.id.comments_text).setVisibility(paged ? View.VISIBLE : View.GONE);
                TextView moreCommentsButton = (TextView) view.findViewById(R.id.comments_more);
                moreCommentsButton.setVisibility(hasAllCommentsLoaded() ? View.GONE : View.VISIBLE);
                moreCommentsButton
                        .setText(GlinkSdk.getString(R.string.comments_more_view,
                                new Object[]{getRemainingCommentCount()}));
                // The listener reads the fragment view at click time, since it may be gone by
                // then.
                moreCommentsButton.setOnClickListener(v -> {
                    if (getFragmentView() == null) {
                        return;
                    }
                    getFragmentView().loadPreviousPage();
                });
                view.findViewById(R.id.comments_header_divider).setVisibility(
                        paged && hasAllCommentsLoaded() ? View.VISIBLE : View.GONE);
                break;

            case VIEW_TYPE_COMMENT_PROFILE:
            case VIEW_TYPE_COMMENT:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_article_comment_moot, parent, false);
                    // This setup runs once per inflated view. Recycling is per type, so a
                    // profile-sized view keeps its 30dp image and its divider margin and is reused
                    // only for profile rows.
                    view.findViewById(R.id.etc_items).setVisibility(View.VISIBLE);
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.white1));
                    if (viewType == VIEW_TYPE_COMMENT_PROFILE) {
                        DensityUtil.setSize(view.findViewById(R.id.writer_profile_image),
                                DensityUtil.dpToPx(30.0F), DensityUtil.dpToPx(30.0F));
                        DensityUtil.setSize(view.findViewById(R.id.writer_profile_image_stroke),
                                DensityUtil.dpToPx(30.0F), DensityUtil.dpToPx(30.0F));
                        if (showCommentDivider) {
                            DensityUtil.setMargins(view.findViewById(R.id.comment_divider),
                                    DensityUtil.dpToPx(48.0F), DensityUtil.dpToPx(12.0F), -1, -1);
                        }
                    }
                }
                CommentHolder commentHolder = (CommentHolder) view.getTag();
                if (commentHolder == null) {
                    commentHolder = new CommentHolder(view);
                    view.setTag(commentHolder);
                }
                Comment comment = (Comment) getItem(position);
                // isLastComment lets the holder style the bottom-most comment differently, and
                // state carries any fetched translation and its expanded flag.
                boolean isLastComment = isLastComment(comment.getCommentNo());
                ArticleDetailAdapter.TranslationState state = (ArticleDetailAdapter.TranslationState) getExtraAt(position);
                commentHolder.bind(getFragmentView(), comment, isLastComment, paged, state);
                break;

            case VIEW_TYPE_COMMENT_DELETED:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_article_comment_deleted_moot, parent, false);
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.white1));
                }
                DeletedCommentHolder deletedCommentHolder = (DeletedCommentHolder) view.getTag();
                if (deletedCommentHolder == null) {
                    deletedCommentHolder = new DeletedCommentHolder(view);
                    view.setTag(deletedCommentHolder);
                }
                Comment deletedComment = (Comment) getItem(position);
                // findCommentIndex skips deleted rows, so the position tells whether it is the last.
                boolean isLastDeletedComment = position >= items.size() - 1;
                deletedCommentHolder.bind(getFragmentView(), deletedComment, isLastDeletedComment);
                break;

            case VIEW_TYPE_EMPTY_COMMENTS:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_article_empty_comments, parent, false);
                }
                break;

            case VIEW_TYPE_EMPTY_SPACE:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_empty_space, parent, false);
                }
                break;

            case VIEW_TYPE_VOTE:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_article_vote, parent, false);
                }
                MootPoll voteObject = (MootPoll) getItem(position);
                ArticleVoteHolder pollHolder = (ArticleVoteHolder) view.getTag();
                if (pollHolder == null) {
                    pollHolder = new ArticleVoteHolder(view);
                    view.setTag(pollHolder);
                }
                pollHolder.bind(getFragmentView(), voteObject, getFragmentView());
                break;

            case VIEW_TYPE_SNIPPET:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_article_snippet_small, parent, false);
                }
                MootSnippet snippets = (MootSnippet) getItem(position);
                ArticleSnippetHolder snippetHolder = (ArticleSnippetHolder) view.getTag();
                if (snippetHolder == null) {
                    snippetHolder = new ArticleSnippetHolder(view);
                    view.setTag(snippetHolder);
                }
                snippetHolder.bind(snippets.getSnippet(), getFragmentView());
                break;

            case VIEW_TYPE_NOT_SUPPORTED:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_article_not_support_moot, parent, false);
                }
                // The listener is set again on each bind, and it checks the fragment view before
                // opening the board.
                view.setOnClickListener(v -> {
                    MootArticleDetailFragmentView fragmentView = viewRef.get();
                    if (fragmentView != null) {
                        fragmentView.openBoardArticles();
                    }
                });
                break;

            default:
                throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }
        return view;
    }

    /**
     * Child views are matched to positions by counting from firstVisibleIndex, so child 0 must be
     * the row at firstVisibleIndex. The loop stops at the first missing child. For image rows, the
     * holder in the tag is taken to be a RecyclableHolder.
     */
    public void releaseImages(ViewGroup container, int firstVisibleIndex, int lastVisibleIndex) {
        if (container == null) {
            return;
        }
        int count = 0;
        for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
            // count advances for every position, image or not, so it stays in step with the
            // container's child index.
            if (getItem(i) instanceof ImageAttachment) {
                View v = container.getChildAt(count);
                if (v == null) {
                    return;
                }

                RecyclableHolder holder = (RecyclableHolder) v.getTag();
                if (holder != null) {
                    holder.recycle();
                }
            }
            count++;
        }
    }
}
