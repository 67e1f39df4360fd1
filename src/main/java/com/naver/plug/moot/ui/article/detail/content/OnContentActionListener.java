/*
 * Callbacks for deleting a comment by id and for opening a snippet's link.
 */
package com.naver.plug.moot.ui.article.detail.content;

import com.naver.plug.moot.model.Post.Post;

public interface OnContentActionListener {
    void deleteComment(long id);

    void openSnippetLink(Post.Content.Snippet snippet);
}
