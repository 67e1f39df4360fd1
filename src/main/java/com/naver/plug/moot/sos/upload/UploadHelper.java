/*
 * Gives the video upload code static helpers around the SOS upload library. uploadVideo starts one
 * asynchronous parallel upload per file path. Each upload is wrapped with its list index so that
 * the shared MultiFileUploader can tell the files apart. Before each upload, initSos makes sure
 * the library is initialized for the build's server environment and sets the access token as the
 * user id. getVideoSize measures a video, first from a thumbnail and otherwise from its metadata.
 */
package com.naver.plug.moot.sos.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.campmobile.core.sos.library.common.Environments;
import com.campmobile.core.sos.library.common.UploadWay;
import com.campmobile.core.sos.library.core.SOS;
import com.campmobile.core.sos.library.export.FileUploadListener;
import com.campmobile.core.sos.library.model.Environment;
import com.campmobile.core.sos.library.task.listener.UploadCancelListener;
import com.campmobile.core.sos.library.task.listener.VideoUploaderWrapper;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.storage.CacheStorage;
import com.naver.plug.cafe.util.storage.CacheStorageType;
import com.naver.plug.moot.sos.upload.uploader.MultiFileUploader;

import java.util.ArrayList;

public class UploadHelper {
    private static final Logger LOG = Logger.getLogger("UploadHelper");

    /**
     * A production build always uses RELEASE, whatever serverType is set; otherwise STAGE is used
     * only when configured, and DEV is the fallback.
     */
    private static Environment getEnvironment() {
        if (GlinkSdk.isProduction()) {
            return Environments.RELEASE;
        }

        if (GlinkSdk.getConfig().serverType == GlinkSdk.Config.ServerType.STAGE) {
            return Environments.STAGE;
        }

        return Environments.DEV;
    }

    /**
     * Initializes SOS once per process; every call sets the current token as the user id.
     * Returns false when there is no context or initialization throws.
     */
    private static boolean initSos(final String accessToken) {
        if (SOS.isInitialized()) {
            SOS.setServiceUserId(accessToken);
            return true;
        }

        try {
            Context context = GlinkSdk.getContext();
            if (context == null) {
                return false;
            }

            // The app's version name is read here; a lookup failure is caught below and reported
            // as a failed initialization.
            SOS.initialize(context, getEnvironment(), CacheStorage.getInstance().getDirectory((CacheStorageType) null), "SOS_SERVICE_CODE",
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            return false;
        }

        SOS.setServiceUserId(accessToken);

        return true;
    }

    /**
     * The thumbnail's pixel size is used first. The retriever is a fallback, and null is returned
     * when both fail.
     */
    public static Point getVideoSize(String path) {
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        if (thumbnail != null) {
            return new Point(thumbnail.getWidth(), thumbnail.getHeight());
        }

        Point retrieverPoint = getVideoSizeFromRetriever(path);
        if (retrieverPoint != null) {
            LOG.warn("MediaHelper::getVideoSize error thumbnail is null, retriever[%s]", retrieverPoint);
        }
        return retrieverPoint;
    }

    private static Point getVideoSizeFromRetriever(final String path) {
        int width, height;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // extractMetadata can return null, and Integer.parseInt(null) throws
            // NumberFormatException. That exception is an IllegalArgumentException, so it is
            // caught below and the method returns null.
            width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (IllegalArgumentException e) {
            LOG.error(e, "MediaHelper::getVideoSize error");
            return null;
        } catch (RuntimeException e) {
            LOG.error(e, "MediaHelper::getVideoSize error");
            return null;
        } finally {
            try {
                // Runs on every path, including the early returns, so the retriever is always
                // released.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A zero or negative dimension is treated the same as no data, so callers get null rather
        // than an unusable size.
        if (width <= 0 || height <= 0) {
            LOG.warn("MediaHelper::getVideoSize error negative value");
            return null;
        }

        return new Point(width, height);
    }

    /**
     * All files share one MultiFileUploader, and each file gets a VideoUploaderWrapper that
     * carries its index in filePathList. SOS is checked and the token set again for every file.
     */
    static void uploadVideo(final String accessToken, final String uploadServiceDomain, final String servicePath,
                            final ArrayList<String> filePathList,
                            final MultiFileUploader multiFileUploader,
                            final UploadCancelListener cancelListener) {
        for (int index = 0; index < filePathList.size(); index++) {
            VideoUploaderWrapper videoUploaderWrapper = new VideoUploaderWrapper(index, multiFileUploader);
            uploadVideo(accessToken, uploadServiceDomain, servicePath, filePathList.get(index), videoUploaderWrapper, cancelListener);
        }
    }

    private static void uploadVideo(final String accessToken, final String uploadServiceDomain, final String servicePath,
                                    final String filePath, final FileUploadListener fileUploadListener,
                                    final UploadCancelListener cancelListener) {
        // If SOS cannot be initialized, this file is skipped without any callback to
        // fileUploadListener.
        if (!initSos(accessToken)) {
            return;
        }

        // Returns at once; progress and the result arrive through fileUploadListener, and
        // cancellation goes through cancelListener.
        SOS.doAsyncVideoUpload(uploadServiceDomain, servicePath,
                filePath, UploadWay.PARALLEL, fileUploadListener, cancelListener);
    }
}
