/*
 * Image block that renders as an img tag with its URL; a null URL marks it as not yet uploaded.
 */
package com.naver.plug.cafe.ui.write.model;

/**
 * An image: a picked local file until it is uploaded, then the URL the server keeps it under.
 */
public class ImageAttachment extends Content {
    public String url;
    public String localPath;

    public ImageAttachment(String url, String localPath) {
        this.url = url;
        this.localPath = localPath;
    }

    public boolean isUploaded() {
        // Only the URL decides; a local path alone means the upload is still pending.
        return url != null;
    }

    @Override
    public String toHtml() {
        return "<img src=\"" + url + "\">";
    }
}
