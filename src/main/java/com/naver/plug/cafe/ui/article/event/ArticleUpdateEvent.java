/*
 * Bus message naming the changed article by id, so subscribers can match it.
 */
package com.naver.plug.cafe.ui.article.event;

/**
 * Posted on the bus when an article has changed without being rewritten (e.g. deleted).
 */
public class ArticleUpdateEvent {
    public final int articleId;

    public ArticleUpdateEvent(int articleId) {
        this.articleId = articleId;
    }
}
