/*
 * A plain message of the upload service: type names the stage, and data, errorMessage and
 * progressInfo carry the step's data, error text and progress.
 */
package com.naver.plug.moot.sos;

import com.naver.plug.moot.sos.entity.PostingStepData;
import com.naver.plug.moot.sos.entity.ProgressInfo;

/**
 * Posted on the EventBus by MootStepwiseTaskService, on the main thread.
 */
public class MootUploaderEvent {
    public enum BROAD_TYPE {
        GOING, PROGRESS, EACH_DOWNLOAD_COMEPLETE, SUCCESS, ERROR, CANCEL
    }

    public BROAD_TYPE type;
    public PostingStepData data;
    public String errorMessage;
    public ProgressInfo progressInfo;
}
