// Stand-in for the SOS upload library (not available from a registry): a finished file's transfer size and time.
package com.campmobile.core.sos.library.model;

public class FileDataTransferInfo {
    public final long bytes;
    public final long millis;

    public FileDataTransferInfo(long bytes, long millis) {
        this.bytes = bytes;
        this.millis = millis;
    }
}
