/*
 * Callback for a tapped content span, given its type and text.
 */
package com.naver.plug.cafe.util.span;

public interface SpanClickListener {
    void onClick(ContentSpanFactory.ContentSpanType type, String text);
}
