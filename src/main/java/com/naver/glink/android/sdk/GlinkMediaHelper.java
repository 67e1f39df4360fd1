/*
 * Forwards SDK events to the single host listener set through setListener; each notify method does
 * nothing while no listener is set.
 */
package com.naver.glink.android.sdk;

/**
 * 호스트에 알리는 콜백: 글 작성 완료, 녹화 완료, 라운지 가입.
 */
public class GlinkMediaHelper {
    public interface Listener {
        void onArticlePosted(int boardNo, int photoCount, int videoCount);

        void onRecordFinished(String fileUri);

        void onJoined();
    }

    /**
     * Static, so it outlives any window; setting null turns all notifications off.
     */
    private static Listener listener;

    public static void setListener(Listener listener) {
        GlinkMediaHelper.listener = listener;
    }

    public static void onArticlePosted(int boardNo, int photoCount, int videoCount) {
        if (listener != null) listener.onArticlePosted(boardNo, photoCount, videoCount);
    }

    public static void notifyRecordFinished(String fileUri) {
        if (listener != null) listener.onRecordFinished(fileUri);
    }

    public static void join() {
        if (listener != null) listener.onJoined();
    }
}
