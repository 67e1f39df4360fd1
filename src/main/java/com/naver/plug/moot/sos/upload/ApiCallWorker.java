/*
 * Performs the API_CALL step, which sends the post through MootApi. If the post already has a post
 * number, it is edited; otherwise it is written as a new post. validateStatus must run first
 * because it sets stepData and apiData, which doInBackground reads. The outcome reaches the
 * service only through the request callbacks: onResult finishes the chain with Step.DONE, and
 * onError reports the failure.
 */
package com.naver.plug.moot.sos.upload;

import com.naver.plug.cafe.util.Logger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.request.MootRequest;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.sos.MootStepwiseTaskService;
import com.naver.plug.moot.sos.entity.ApiCallStepData;
import com.naver.plug.moot.sos.entity.PostingStepData;
import com.naver.plug.moot.sos.entity.Step;
import com.naver.plug.moot.sos.entity.StepBaseData;

public class ApiCallWorker extends PostingWorker {

    private static final Logger LOG = Logger.getLogger("ApiCallWorker");

    private ApiCallStepData apiData;
    private MootRequest<MootResponses.MootPostingResult> apiRequest;

    public ApiCallWorker(MootStepwiseTaskService service) {
        super(service, Step.API_CALL);
    }

    /**
     * Rejects null data, finished or cancelled data, and data that is not an ApiCallStepData; the
     * service then skips this step.
     */
    @Override
    public boolean validateStatus(StepBaseData d) {
        LOG.debug(":::PostingWorker : ApiCallWorker valifyStatus");
        stepData = d;

        if (stepData == null) {
            return false;
        }

        if ((stepData.step == Step.CANCEL) || (stepData.step == Step.DONE)) {
            return false;
        }

        if (!(stepData instanceof ApiCallStepData)) {
            return false;
        }

        apiData = (ApiCallStepData)stepData;

        return true;
    }

    @Override
    protected StepBaseData doInBackground(StepBaseData... params) {
        LOG.debug(":::PostingWorker : ApiCallWorker start -> %s (phase:%s)", stepData.getTaskId(), stepData.step.name());
        Post post = apiData.getPost();

        // Builds the request at most once per worker instance.
        if (apiRequest == null) {
            // A post number of 0 means the post has not been created yet.
            if (post.getPostNo() != 0) {
                apiRequest = MootApi.editPost(post.getLoungeNo(), post.getBoardNo(), post.getPostNo(),
                        post, result -> onResult(result, false), error -> onError(error));
            } else {
                apiRequest = MootApi.writePost(post.getLoungeNo(), post.getBoardNo(), post,
                        result -> onResult(result, true), error -> onError(error));
            }
        }

        LOG.debug(":::PostingWorker : ApiCallWorker run thread -> %s", stepData.getTaskId());
        return stepData;
    }

    @Override
    public void cancel(){
    }

    /**
     * isNewPost is true for a newly written post and false for an edit; only an edit is resumable.
     */
    private void onResult(MootResponses.MootPostingResult response, boolean isNewPost) {
        LOG.debug("response");
        // The step is set to DONE before notifySuccess, because notifySuccess removes the task's
        // worker only when the step is DONE.
        stepData.step = Step.DONE;

        if (stepData instanceof PostingStepData) {
            // Copies the server's post key into the post, so that later use of this data, such as
            // a resume, points at the stored post.
            if (response != null && response.data != null) {
                ((PostingStepData)stepData).getPost().setBoardNo(response.data.getPostKey().getBoardNo());
                ((PostingStepData)stepData).getPost().setPostNo(response.data.getPostKey().getPostNo());
                ((PostingStepData)stepData).getPost().setLoungeNo(response.data.getPostKey().getLoungeNo());
            }

            ((PostingStepData)stepData).setResumable(!isNewPost);
        }

        service.notifySuccess(stepData);
    }

    private void onError(PlugError error) {
        LOG.debug("========= error : %s", error.errorMessage);
        service.sendError(stepData, error.errorMessage);
    }
}
