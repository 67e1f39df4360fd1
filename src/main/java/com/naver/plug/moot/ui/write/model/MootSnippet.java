/*
 * Holds a post's link-snippet content and exposes only the snippet inside it, the type
 * ArticleSnippetHolder binds.
 */
package com.naver.plug.moot.ui.write.model;

import com.naver.plug.moot.model.Post.Post;

public class MootSnippet {
    private final Post.SnippetContent snippetContent;

    public MootSnippet(Post.SnippetContent snippetContent) {
        this.snippetContent = snippetContent;
    }

    public Post.Content.Snippet getSnippet() {
        return snippetContent.getContent();
    }
}
