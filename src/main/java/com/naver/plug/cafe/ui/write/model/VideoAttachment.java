/*
 * Video block rendered as a video tag with src and poster, the same shape that ContentParser's
 * media pattern reads back.
 */
package com.naver.plug.cafe.ui.write.model;

/**
 * A video: a picked local file until it is uploaded, then its URL and thumbnail.
 */
public class VideoAttachment extends Content {
    public String url;
    public String thumbnail;
    public String localPath;

    public VideoAttachment(String url, String thumbnail, String localPath) {
        this.url = url;
        this.thumbnail = thumbnail;
        this.localPath = localPath;
    }

    public boolean isUploaded() {
        return url != null;
    }

    @Override
    public String toHtml() {
        // A null thumbnail gives an empty poster, which parses back as an empty string, not null.
        return "<video src=\"" + url + "\" poster=\"" + (thumbnail == null ? "" : thumbnail) + "\"></video>";
    }
}
