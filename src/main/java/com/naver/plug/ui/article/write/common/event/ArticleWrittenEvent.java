/*
 * Carries the menu id of an article that was just written or modified, for listeners on the event
 * bus.
 */
package com.naver.plug.ui.article.write.common.event;

/**
 * Posted on the bus when an article (cafe or lounge) has been written or modified.
 */
public class ArticleWrittenEvent {
    public final int menuId;

    public ArticleWrittenEvent(int menuId) {
        this.menuId = menuId;
    }
}
