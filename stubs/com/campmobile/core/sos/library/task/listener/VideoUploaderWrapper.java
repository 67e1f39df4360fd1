// Stand-in for the SOS upload library (not available from a registry): tags one file's callbacks with its index.
package com.campmobile.core.sos.library.task.listener;

import com.campmobile.core.sos.library.export.FileUploadListener;
import com.campmobile.core.sos.library.model.FileDataTransferInfo;
import com.campmobile.core.sos.library.model.Result;
import com.naver.plug.moot.model.sos.SosError;
import com.naver.plug.moot.sos.upload.uploader.MultiFileUploader;

public class VideoUploaderWrapper implements FileUploadListener {
    private final int index;
    private final MultiFileUploader uploader;

    public VideoUploaderWrapper(int index, MultiFileUploader uploader) {
        this.index = index;
        this.uploader = uploader;
    }

    @Override
    public void onProgress(long sent, long total) {
        uploader.onFileUploadProgress(index, sent, total);
    }

    @Override
    public void onSuccess(Result result, FileDataTransferInfo info) {
        uploader.onFileUploadSuccess(index, result, info);
    }

    @Override
    public void onFailure(int code, String message) {
        uploader.onFileUploadFailed(index, new SosError(code, message));
    }
}
