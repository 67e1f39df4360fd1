/*
 * Plain text block that HTML-escapes itself inside a paragraph.
 */
package com.naver.plug.cafe.ui.write.model;

import android.text.TextUtils;

public class Text extends Content {
    public String text;

    public Text(String text) {
        this.text = text;
    }

    public boolean isEmpty() {
        // Whitespace-only text also counts as empty.
        return TextUtils.isEmpty(text) || text.trim().isEmpty();
    }

    @Override
    public String toHtml() {
        // Escaping keeps characters such as < from being read as tags; null becomes an empty
        // paragraph.
        return "<p>" + TextUtils.htmlEncode(text == null ? "" : text) + "</p>";
    }
}
