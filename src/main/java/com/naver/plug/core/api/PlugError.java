/*
 * Plain data for a failed request: Request fills it from an HTTP error body or builds it from an
 * exception message, and Response.getError builds one from a body's errorMessage.
 */
package com.naver.plug.core.api;

/**
 * A failed request: an HTTP error (with the server's errorCode/errorMessage when it sent them), a
 * network failure or an answer that could not be parsed.
 */
public class PlugError {
    /** errorCode the server sends when the member has to agree to the cafe terms first. */
    public static final String AGREE_TERMS = "AGREE_TERMS";

    /**
     * Stays 0 unless Request set it from an HTTP status of 400 or above.
     */
    public int status;
    public String errorCode;
    public String errorMessage;

    public PlugError() {
    }

    public PlugError(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public boolean isAgreeTermsError() {
        // A null errorCode simply gives false.
        return AGREE_TERMS.equals(errorCode);
    }
}
