// Stand-in for the SOS upload library (not available from a registry): per-file upload callbacks.
package com.campmobile.core.sos.library.export;

import com.campmobile.core.sos.library.model.FileDataTransferInfo;
import com.campmobile.core.sos.library.model.Result;

public interface FileUploadListener {
    void onProgress(long sent, long total);

    void onSuccess(Result result, FileDataTransferInfo info);

    /** code is the HTTP status, or -1 when no answer came. */
    void onFailure(int code, String message);
}
