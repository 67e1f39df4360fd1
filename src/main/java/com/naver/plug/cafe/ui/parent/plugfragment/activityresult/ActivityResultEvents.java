/*
 * Two immutable holders of the same request code, result code and Intent; the result handler picks
 * which one to post from the MIME type of the data.
 */
package com.naver.plug.cafe.ui.parent.plugfragment.activityresult;

import android.content.Intent;

/**
 * Bus events carrying an activity result to the screens.
 */
public class ActivityResultEvents {

    /**
     * Posted for every result whose data is not an image, including results with no Intent.
     */
    public static class ActivityResultEvent {
        public final int requestCode;
        public final int resultCode;
        /**
         * May be null when the activity returned no Intent.
         */
        public final Intent data;

        public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /** A result whose data is a picked image. */
    public static class PhotoResultEvent {
        public final int requestCode;
        public final int resultCode;
        public final Intent data;

        public PhotoResultEvent(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
