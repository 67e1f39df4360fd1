/*
 * A span that reports a name through getSpanName.
 */
package com.naver.plug.cafe.util.span.urledit;

public interface NamedSpan {
    String getSpanName();
}
