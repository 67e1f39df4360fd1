/*
 * Performs the PHOTO_UPLOAD step. validateStatus counts the new photos whose local file exists and
 * is non-empty, and it drops entries whose file is missing or empty. doInBackground asks MootApi
 * for an upload key. When the key arrives, uploadPhotos starts one upload request per photo. Each
 * successful upload replaces the photo's local path with the returned URL and records its size.
 * When the uploaded count reaches photoCount, the service moves to the next step. cancel stops the
 * key request and every photo request, and it sets requests to null so that a key arriving late
 * starts no uploads.
 */
package com.naver.plug.moot.sos.upload;

import android.support.annotation.NonNull;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.requests.PhotoUploadRequests;
import com.naver.plug.cafe.api.responses.PhotoUploadResponse;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.request.MootRequest;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.PhotoMetadata;
import com.naver.plug.moot.sos.MootStepwiseTaskService;
import com.naver.plug.moot.sos.entity.PhotoStepData;
import com.naver.plug.moot.sos.entity.Step;
import com.naver.plug.moot.sos.entity.StepBaseData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhotoWorker extends PostingWorker {

    private static final Logger LOG = Logger.getLogger("PhotoWorker");

    private PhotoStepData photoData;

    private List<Request<? extends Response>> requests;
    private MootRequest<MootResponses.MootPhotoUploadKeyResponse> uploadKeyRequest;
    /**
     * Set by the key callback and passed to every photo upload request.
     */
    MootResponses.MootPhotoUploadKeyResponse uploadKey;

    /**
     * Set by validateStatus and used as both the completion target and the progress divisor, so it
     * must not be 0 once uploads start.
     */
    private int photoCount = 0;
    private int uploadedCount = 0;

    public PhotoWorker(final MootStepwiseTaskService service) {
        super(service, Step.PHOTO_UPLOAD);
    }

    @Override
    public boolean validateStatus(StepBaseData d) {
        LOG.debug(":::PostingWorker : PhotoWorker valifyStatus");
        stepData = d;

        if (stepData == null) {
            return false;
        }

        if (!(stepData instanceof PhotoStepData)) {
            return false;
        }

        photoData = (PhotoStepData)stepData;
        Map<String, Post.Content.Photo> photos = photoData.getPhotos();
        // Returning false makes the service skip this step and go straight to the next one.
        if ((photos == null) || (photos.size() < 1)) {
            return false;
        }

        if (stepData.step == Step.CANCEL) {
            return false;
        }

        for(String key : photos.keySet()) {
            Post.Content.Photo photo = photos.get(key);

            if (photo == null) {
                continue;
            }

            // Photos that are not new are left in place and are not counted.
            if (!photo.isNew()) {
                continue;
            }

            // 유효하지 않은 파일 저거하기
            File file = new File(photo.getImageUrl());
            if (file.exists()) {
                if (file.length() <= 0) {
                    String error = String.format("PhotoWorker::FileSize = 0, %s", photo.getImageUrl());
                    LOG.warn(error, new Throwable(error));
                    photos.remove(photo);
                } else {
                    photoCount++;
                }
            } else {
                photos.remove(photo);
            }
        }

        // With no usable new photo, the step is skipped instead of requesting an upload key.
        if (photoCount < 1) {
            return false;
        }

        return true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The list is created before the background step runs, so uploadPhotos finds it non-null
        // unless cancelRequests has since cleared it.
        requests = new ArrayList<>();
    }

    @Override
    protected StepBaseData doInBackground(StepBaseData... params) {
        LOG.debug(":::PostingWorker : PhotoWorker start -> %s (phase:%s)", stepData.getTaskId(), stepData.step.name());

        if (uploadKeyRequest == null) {
            // The upload starts inside the key callback, not on the pool thread; doInBackground
            // returns at once.
            uploadKeyRequest = MootApi.requestPhotoUploadKey(response -> {
                uploadKey = response;
                uploadPhotos();
            }, error -> sendError(stepData, null));
        }

        return stepData;
    }

    final void uploadPhotos() {
        // Cancelled before the key came back (cancel can run before the key request is kept).
        if (requests == null) {
            return;
        }
        Map<String, Post.Content.Photo> photos = photoData.getPhotos();
        for (Map.Entry<String, Post.Content.Photo> entry : photos.entrySet()) {
            Post.Content.Photo photo = entry.getValue();

            final File file = new File(photo.getImageUrl());
            // Re-checks the file because it may have changed since validation; a skipped photo is
            // not counted toward completion.
            if (file.length() <= 0) {
                String error = String.format("PhotoUploadWorker::Failure FileSize=0, %s", photo);
                LOG.warn(error, new Throwable(error));
                continue;
            }

            Request request = PhotoUploadRequests.upload(uploadKey, file);
            request.execute(GlinkSdk.getContext(), new RequestListener() {
                public void onUploaded(@NonNull PhotoUploadResponse response) {
                    uploadedCount++;
                    reportProgress();

                    // The local path is overwritten with the server URL, so the later post refers
                    // to the uploaded image.
                    photo.setImageUrl(response.url);
                    photo.setMetadata(new PhotoMetadata(response.width, response.height));

                    // Only the callback that brings the count up to photoCount advances the task,
                    // so the next step is enqueued once.
                    if (photoCount == uploadedCount) {
                        service.proceedToNextStep(stepData);
                    }
                }

                @Override
                public void onFailure(@NonNull PlugError error) {
                    // Any failed photo fails the whole step; the other requests are not cancelled
                    // here.
                    sendError(stepData, null);
                }

                @Override
                public void onSuccess(@NonNull Response response) {
                    onUploaded((PhotoUploadResponse) response);
                }
            });
            requests.add(request);
        }
    }

    private void reportProgress() {
        // Integer division, so with 3 photos the second upload reports 2*100/3 = 66. The last one
        // reports exactly 100, which passes the service's throttle.
        int progress = uploadedCount * 100 / photoCount;
        service.sendProgress(stepData, progress, uploadedCount, photoCount);
    }

    private void cancelRequests() {
        if (requests == null) {
            return;
        }
        for(Request<? extends Response> request : requests) {
            request.cancel();
        }

        // A null list tells uploadPhotos the worker was cancelled, and it makes a second
        // cancelRequests do nothing.
        requests = null;
    }

    @Override
    public void cancel() {
        if (uploadKeyRequest != null) {
            uploadKeyRequest.cancel();
        }
        cancelRequests();
    }
}
