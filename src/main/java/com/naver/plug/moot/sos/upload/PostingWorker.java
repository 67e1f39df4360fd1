/*
 * The base AsyncTask of one posting step. It keeps the service, its Step and stepData for the data
 * being worked on. Subclasses decide in validateStatus whether the step runs, and they report
 * failures through sendError.
 */
package com.naver.plug.moot.sos.upload;

import android.os.AsyncTask;

import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.sos.MootStepwiseTaskService;
import com.naver.plug.moot.sos.entity.Step;
import com.naver.plug.moot.sos.entity.StepBaseData;

/**
 * One step of a posting, run by MootStepwiseTaskService. Subclasses report back through service.
 */
public abstract class PostingWorker extends AsyncTask<StepBaseData, Void, StepBaseData> {

    public static final String EXTRA_DATA = "com.naver.plug.moot.sos.EXTRA_DATA";
    public static final String EXTRA_TASK_TYPE = "com.naver.plug.moot.sos.EXTRA_TASK_TYPE";

    protected final MootStepwiseTaskService service;
    protected final Step step;
    protected StepBaseData stepData;

    public PostingWorker(MootStepwiseTaskService service, Step step) {
        this.service = service;
        this.step = step;
    }

    /** False skips the step: the service moves on to the next one. */
    public abstract boolean validateStatus(StepBaseData data);

    public abstract void cancel();

    public void sendError(StepBaseData data, Exception e) {
        // Falls back to the string moot_posting_failed when there is no exception or it has no
        // message, so the service always gets a non-null text.
        String message = e != null ? e.getMessage() : null;
        service.sendError(data, message != null ? message : service.getString(R.string.moot_posting_failed));
    }
}
