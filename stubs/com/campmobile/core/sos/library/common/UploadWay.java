// Stand-in for the SOS upload library (not available from a registry): how a file is sent.
package com.campmobile.core.sos.library.common;

public enum UploadWay {
    /** Each file is sent on its own thread, alongside the others. */
    PARALLEL
}
