/*
 * Base of the body blocks; each subclass renders itself as an HTML fragment, and ContentParser
 * joins them.
 */
package com.naver.plug.cafe.ui.write.model;

/**
 * One block of an article body: text, an image or a video.
 */
public abstract class Content {
    public abstract String toHtml();
}
