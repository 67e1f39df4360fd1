/*
 * Receives one file's progress and maximum, together with the file's index in the batch.
 */
package com.naver.plug.moot.sos.upload.uploader;

public interface ProgressListener {
    void onProgressChanged(int index, long progress, long max);
}
