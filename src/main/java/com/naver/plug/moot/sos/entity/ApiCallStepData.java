/*
 * Lets step data expose the Post of the API call step.
 */
package com.naver.plug.moot.sos.entity;

import com.naver.plug.moot.model.Post.Post;

public interface ApiCallStepData {
    Post getPost();
}
