/*
 * Pairs a post's text content with a mutable translation field.
 */
package com.naver.plug.moot.ui.write.model;

import com.naver.plug.moot.model.Post.Post;

/**
 * A text block of a lounge post; shows its translation instead while one is set.
 */
public class MootText {
    private final Post.TextContent textContent;
    /**
     * Setting this back to null restores the original text from the post content.
     */
    public CharSequence translatedText;

    public MootText(Post.TextContent textContent) {
        this.textContent = textContent;
    }

    public CharSequence getStyledCharSequence() {
        return translatedText != null ? translatedText : textContent.getText();
    }
}
