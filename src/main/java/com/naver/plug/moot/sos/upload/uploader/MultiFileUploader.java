/*
 * Turns per-file upload callbacks into one outcome for the whole batch. The finished flag, guarded
 * by this object's lock, ensures that at most one of onUploadComplete or onUploadFailed runs.
 */
package com.naver.plug.moot.sos.upload.uploader;

import android.graphics.Point;

import com.campmobile.core.sos.library.model.FileDataTransferInfo;
import com.campmobile.core.sos.library.model.Result;
import com.naver.plug.moot.model.sos.SosError;
import com.naver.plug.moot.model.sos.SosFileResultMessage;
import com.naver.plug.moot.sos.upload.UploadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects the per-file callbacks of one batch, keyed by the file's index in filePaths. Reports
 * onUploadComplete once every file has succeeded, or onUploadFailed at the first failure; after
 * either, or after cancel(), further callbacks are ignored.
 */
public abstract class MultiFileUploader {

    private final ArrayList<String> filePaths;
    private final ProgressListener progressListener;
    /**
     * Keyed by file index, so a repeated success for the same index overwrites its entry and does
     * not count twice toward filePaths.size().
     */
    private final Map<Integer, SosFileResultMessage> results = new HashMap<>();
    private boolean finished;

    public MultiFileUploader(ArrayList<String> filePaths, ProgressListener progressListener) {
        this.filePaths = filePaths;
        this.progressListener = progressListener;
    }

    public void onFileUploadProgress(int index, long progress, long max) {
        if (!finished && progressListener != null) {
            progressListener.onProgressChanged(index, progress, max);
        }
    }

    public void onFileUploadSuccess(int index, Result result, FileDataTransferInfo info) {
        // Read outside the lock, so the local file is not inspected while other callbacks wait.
        Point size = UploadHelper.getVideoSize(filePaths.get(index));
        Map<Integer, SosFileResultMessage> complete = null;
        synchronized (this) {
            if (finished) {
                return;
            }
            results.put(index, new SosFileResultMessage(result.getId(), result.getUrl(),
                    size != null ? size.x : 0, size != null ? size.y : 0));
            // Example: with three paths, the success of the third distinct index brings the size
            // to 3, ends the batch and copies the results.
            if (results.size() == filePaths.size()) {
                finished = true;
                complete = new HashMap<>(results);
            }
        }
        // The subclass is called outside the lock and with a copy, so its work does not hold the
        // lock that other callbacks need.
        if (complete != null) {
            onUploadComplete(complete);
        }
    }

    public void onFileUploadFailed(int index, SosError error) {
        synchronized (this) {
            if (finished) {
                return;
            }
            // Set under the lock, so a failure that races the last success still yields only one
            // outcome.
            finished = true;
        }
        onUploadFailed(error);
    }

    public abstract void onUploadComplete(Map<Integer, SosFileResultMessage> result);

    public abstract void onUploadFailed(SosError error);

    public synchronized void cancel() {
        finished = true;
    }
}
