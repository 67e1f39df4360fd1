/*
 * Groups the contract for text spans in article content with the enum naming their kinds.
 */
package com.naver.plug.cafe.util.span;

/** Kinds of clickable spans in article content. */
public class ContentSpanFactory {
    public interface ContentSpan {
        String getText();
    }

    public enum ContentSpanType {
        HASH_CLICKABLE
    }
}
