// Stand-in for the SOS upload library (not available from a registry): polled while a file is sent.
package com.campmobile.core.sos.library.task.listener;

public interface UploadCancelListener {
    boolean isCanceled();
}
