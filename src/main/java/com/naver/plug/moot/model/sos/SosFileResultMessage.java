/*
 * An immutable record of one uploaded file. MultiFileUploader builds it from the upload Result and
 * from the size UploadHelper.getVideoSize reads from the local file, using 0 for both sides when
 * that size is null.
 */
package com.naver.plug.moot.model.sos;

/**
 * One uploaded file: its id and URL on the server and the video's pixel size (0 when unknown).
 */
public class SosFileResultMessage {
    private final String id;
    private final String url;
    private final int width;
    private final int height;

    public SosFileResultMessage(String id, String url, int width, int height) {
        this.id = id;
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
