/*
 * Builds styled text piece by piece, giving each appended string its own foreground color span.
 */
package com.naver.plug.cafe.util;

import android.support.annotation.ColorInt;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class ColorTextBuilder {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public ColorTextBuilder append(String text, @ColorInt int color) {
        int start = builder.length();
        builder.append(text);
        // EXCLUSIVE_EXCLUSIVE keeps the span from spreading to text appended later, so each piece
        // keeps only its own color.
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        // Returns the builder itself, so appending after build() also changes the text already
        // handed out.
        return builder;
    }
}
