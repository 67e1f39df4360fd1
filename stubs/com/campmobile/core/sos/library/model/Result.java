// Stand-in for the SOS upload library (not available from a registry): an uploaded file's id and URL.
package com.campmobile.core.sos.library.model;

public class Result {
    private final String id;
    private final String url;

    public Result(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
