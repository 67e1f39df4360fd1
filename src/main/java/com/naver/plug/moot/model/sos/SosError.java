/*
 * An immutable pair of result code and message, which MultiFileUploader passes on through
 * onUploadFailed when a file in a batch fails.
 */
package com.naver.plug.moot.model.sos;

/**
 * A failed SOS upload: the server's status code (or -1 without a response) and its message.
 */
public class SosError {
    private final int resultCode;
    private final String message;

    public SosError(int resultCode, String message) {
        this.resultCode = resultCode;
        this.message = message;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }
}
