/*
 * Holds a loaded post for the detail screen and turns it into adapter rows. These are a header,
 * then one row per content block chosen by content type, then a contents footer; the header and
 * footer are both bound to this state. A translation fetched later is kept apart from the
 * original. showTranslation switches the title that is shown and puts the translated texts onto
 * the existing text rows, so setTranslation must be called before anything can be shown.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.write.model.MootGiphy;
import com.naver.plug.moot.ui.write.model.MootMeme;
import com.naver.plug.moot.ui.write.model.MootPhoto;
import com.naver.plug.moot.ui.write.model.MootPoll;
import com.naver.plug.moot.ui.write.model.MootSnippet;
import com.naver.plug.moot.ui.write.model.MootText;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaded post of the detail screen: its rows, and its translation once fetched.
 */
public class MootPostState {
    private final Post post;
    private Post translatedPost;
    private boolean translationShown;

    public MootPostState(MootResponses.MootBoardPostResponse response) {
        // getBoardNo, getPostNo and getTitle need the post to be non-null; only createItems allows
        // a null post.
        this.post = response.data;
    }

    public Post getPost() {
        return post;
    }

    public long getBoardNo() {
        return post.getBoardNo();
    }

    public long getPostNo() {
        return post.getPostNo();
    }

    public String getTitle() {
        // translationShown can only be true when a translation exists, so translatedPost is set
        // whenever it is read here.
        return translationShown ? translatedPost.getTitle() : post.getTitle();
    }

    List<ArticleDetailAdapter.ListItem> createItems() {
        List<ArticleDetailAdapter.ListItem> items = new ArrayList<>();
        items.add(new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_HEADER, this));
        // A null post or null contents still gives the header and footer, two rows in all.
        if (post != null && post.getContents() != null) {
            for (Post.Content content : post.getContents()) {
                items.add(toItem(content));
            }
        }
        items.add(new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_CONTENTS_FOOTER, this));
        return items;
    }

    private ArticleDetailAdapter.ListItem toItem(Post.Content content) {
        // Photo, giphy and meme all share the photo row type, each wrapped in a different model;
        // any unmatched type falls to the not-supported row with the raw content.
        switch (content.getContentType()) {
            case TEXT:
                return new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_TEXT,
                        new MootText((Post.TextContent) content));
            case PHOTO:
                return new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_PHOTO,
                        new MootPhoto((Post.PhotoContent) content));
            case GIPHY:
                return new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_PHOTO,
                        new MootGiphy((Post.GiphyContent) content));
            case MEME:
                return new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_PHOTO,
                        new MootMeme((Post.MemeContent) content));
            case VIDEO:
                Post.Content.Video video = ((Post.VideoContent) content).getContent();
                // Only the video's image URL goes into the attachment; the other two arguments are
                // null.
                return new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_VIDEO_ATTACHMENT,
                        new VideoAttachment(null, video.getImageUrl(), null));
            case POLL:
                return new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_VOTE,
                        new MootPoll((Post.PollContent) content));
            case SNIPPET:
                return new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_SNIPPET,
                        new MootSnippet((Post.SnippetContent) content));
            default:
                return new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_NOT_SUPPORTED, content);
        }
    }

    public boolean hasTranslation() {
        return translatedPost != null;
    }

    public boolean isTranslationShown() {
        return translationShown;
    }

    public void setTranslation(MootResponses.MootTranslatePost translation) {
        translatedPost = translation.data;
    }

    /**
     * Puts the translated texts on the text rows in order, or takes them off.
     */
    public void showTranslation(List<ArticleDetailAdapter.ListItem> items, boolean show) {
        // Asking to show the translation when none exists leaves the original shown.
        translationShown = show && translatedPost != null;
        List<String> texts = new ArrayList<>();
        if (translatedPost != null && translatedPost.getContents() != null) {
            for (Post.Content content : translatedPost.getContents()) {
                if (content instanceof Post.TextContent) {
                    texts.add(((Post.TextContent) content).getText());
                }
            }
        }
        // Matches by order: the i-th text row gets the i-th translated text block, and a row past
        // the translated count gets null, which shows the original. Example: three text rows and
        // two translated texts leave the third row untranslated.
        int i = 0;
        for (ArticleDetailAdapter.ListItem item : items) {
            if (item.data instanceof MootText) {
                ((MootText) item.data).translatedText = translationShown && i < texts.size() ? texts.get(i) : null;
                i++;
            }
        }
    }
}
