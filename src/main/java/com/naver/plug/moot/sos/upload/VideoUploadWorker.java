/*
 * Uploads a post's new videos as one step of a stepwise posting task and reports the outcome to
 * the task service. validateStatus must run first to store the step data and accept only media
 * with at least one new video. doInBackground lists the new videos' image URLs, fetches a video
 * token and starts a multi-file uploader, whose callbacks write the returned ids, URLs and sizes
 * into the videos and tell the service to proceed, cancel or report an error. cancel stops the
 * uploader and sets a flag that the callbacks check.
 */
package com.naver.plug.moot.sos.upload;

import com.campmobile.core.sos.library.model.FileDataTransferInfo;
import com.campmobile.core.sos.library.model.Result;
import com.campmobile.core.sos.library.task.listener.UploadCancelListener;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.PhotoMetadata;
import com.naver.plug.moot.model.sos.SosError;
import com.naver.plug.moot.model.sos.SosFileResultMessage;
import com.naver.plug.moot.sos.MootStepwiseTaskService;
import com.naver.plug.moot.sos.entity.MediaSource;
import com.naver.plug.moot.sos.entity.Step;
import com.naver.plug.moot.sos.entity.StepBaseData;
import com.naver.plug.moot.sos.upload.uploader.MultiFileUploader;
import com.naver.plug.moot.sos.upload.uploader.ProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoUploadWorker extends PostingWorker {
  private static final Logger logger = Logger.getLogger("VideoUploadWorker");
  MultiFileUploader uploader;
  /**
   * Set by cancel and read through cancelListener, so the token callback, the upload library and
   * onUploadComplete all see a cancellation.
   */
  AtomicBoolean cancelled = new AtomicBoolean(false);
  UploadCancelListener cancelListener = () -> cancelled.get();
  private int newCount = 0;
  MediaSource videoStepData;
  ArrayList<String> imageUrls;

  public VideoUploadWorker(MootStepwiseTaskService service) {
    super(service, Step.VIDEO_UPLOAD);
  }

  @Override
  public boolean validateStatus(StepBaseData stepData) {
    logger.debug(":::PostingWorker : VideoUploadWorker valifyStatus");
    // Stored even when it is rejected below, because doInBackground and the uploader callbacks
    // read this field.
    this.stepData = stepData;
    if (this.stepData == null) {
      return false;
    } else if (this.stepData.step == Step.DONE) {
      return false;
    } else if (!(this.stepData instanceof MediaSource)) {
      return false;
    }

    videoStepData = (MediaSource) this.stepData;
    Map<String, Post.Content.Video> videos = videoStepData.getVideos();
    if (null != videos && 0 < videos.size()) {
      for (String key : videos.keySet()) {
        Post.Content.Video video = videos.get(key);
        if (this.stepData.step == Step.CANCEL) {
          return false;
        }
        if (video.isNew()) {
          newCount++;
        }
      }
    }
    // Accepts only with at least one new video; with no videos, or only already-uploaded ones, the
    // step is skipped.
    return newCount > 0;
  }

  @Override
  protected StepBaseData doInBackground(StepBaseData... params) {
    logger.debug(":::PostingWorker : VideoUploadWorker start -> %s (phase:%s)", stepData.getTaskId(),
        stepData.step.name());
    Map<String, Post.Content.Video> videos = videoStepData.getVideos();
    final Map<Post.Content.Video, Integer> videoToIndex = new HashMap<Post.Content.Video, Integer>();
    final Map<Integer, Post.Content.Video> indexToVideo = new HashMap<Integer, Post.Content.Video>();
    imageUrls = new ArrayList<String>();
    // Index i in imageUrls is the i-th new video met while walking the map, and both maps record
    // that pairing so results returned by index can be matched back to their video.
    int idx = 0;
    for (String key : videos.keySet()) {
      Post.Content.Video video = videos.get(key);
      if (!video.isNew()) {
        continue;
      }
      imageUrls.add(video.getImageUrl());
      videoToIndex.put(video, idx);
      indexToVideo.put(idx, video);
      idx++;
    }
    ProgressListener progressListener = new ProgressListener() {

      private int progress = 0;

      @Override
      public void onProgressChanged(int index, long progress, long max) {
        logger.debug(
            ":::PostingWorker : PhotoWorker onProgressChanged -> index = " + index + ", progress "
                + progress + ", total = " + max);
        // Scaled to a percentage before sending, e.g. 512 of 1024 gives 50.
        this.progress = (int) (progress * 100 / max);
        service.sendProgress(stepData, this.progress, -1, -1);
      }
    };
    uploader = new MultiFileUploader(imageUrls, progressListener) {
      @Override
      public void onFileUploadSuccess(int index, Result result, FileDataTransferInfo info) {
        super.onFileUploadSuccess(index, result, info);

        // Writes this file's id and URL into its video as soon as that file finishes, before the
        // whole batch completes.
        indexToVideo.get(index).setVideoId(result.getId());
        indexToVideo.get(index).setImageUrl(result.getUrl());
        service.notifyEachDownloadComplete(stepData);
      }

      @Override
      public void onUploadComplete(Map<Integer, SosFileResultMessage> result) {

        if (cancelled.get()) {
          service.cancelTask(stepData);
        } else {
          // Each new video gets the id, URL, width and height of the result at its index; a null
          // or empty result is reported as an error with no exception.
          if (null != result && 0 != result.size()) {
            for (String key : videos.keySet()) {
              Post.Content.Video video = videos.get(key);
              if (!videoToIndex.containsKey(video)) {
                continue;
              }

              int index = videoToIndex.get(video);
              video.setVideoId(result.get(index).getId());
              video.setImageUrl(result.get(index).getUrl());
              video.setMetadata(new PhotoMetadata(result.get(index).getWidth(), result.get(index).getHeight()));
            }
            service.proceedToNextStep(stepData);
          } else {
            VideoUploadWorker.this.sendError(stepData, null);
          }
        }
      }

      @Override
      public void onUploadFailed(SosError error) {
        // Reported with a generic exception; the status code and message go only to the log.
        VideoUploadWorker.this.sendError(stepData, new Exception());
        String errorMessage = String.format("VideoUploadFailed statusCode:%d result:%s",
            error.getResultCode(), error.getMessage());
        logger.error(new Throwable(errorMessage), errorMessage);
      }

      @Override
      public void cancel() {
        super.cancel();
      }
    };
    // The upload path is built from the service id and the token's version, as
    // /sos/<serviceId>/<version>.
    MootApi.getVideoToken(token -> {
          if (cancelListener.isCanceled()) {
            onCancelled();
            return;
          }
          UploadHelper.uploadVideo(token.data.getToken(), GlinkSdk.getConfig().serverUrl,
              "/sos/" + videoStepData.getServiceId() + "/" + token.data.getVersion(), imageUrls, uploader, cancelListener);
        },
        error -> sendError(stepData, new Exception()));
    logger.debug(":::PostingWorker : VideoUploadWorker thread run -> %s", stepData.getTaskId());
    // Returns the same step data; completion, failure and cancellation reach the service through
    // the callbacks above.
    return stepData;
  }

  @Override
  public void cancel() {
    // uploader is null until doInBackground builds it; setting the flag still lets a pending token
    // callback stop before any upload starts.
    if (null != uploader) {
      uploader.cancel();
    }
    cancelled.set(true);
  }
}
