/*
 * Builds the lounge server's endpoint paths and form params, sends each request through
 * MootRequest and returns that request to the caller. Paths nest from lounge to board to post to
 * comment, starting from board and postPath. Actions such as read, like, delete, report and edit
 * are POSTs to a suffix of the target's path, not other HTTP methods. Post and comment bodies are
 * serialized to JSON with GsonHolder's Gson and sent as a single form field. Every call takes a
 * typed Listener for the parsed answer and an ErrorListener for failures.
 */
package com.naver.plug.moot.api.request;

import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.util.json.GsonHolder;
import com.naver.plug.core.api.Response;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;

import java.util.HashMap;
import java.util.Map;

/**
 * The lounge API: each call runs at once and answers on the main thread through its listeners.
 */
public class MootApi {

    /**
     * board(3, 12) gives "/lounges/3/boards/12"; every board and post path below starts here.
     */
    private static String board(long loungeNo, long boardNo) {
        return "/lounges/" + loungeNo + "/boards/" + boardNo;
    }

    /**
     * postPath(3, 12, 45) gives "/lounges/3/boards/12/posts/45".
     */
    private static String postPath(long loungeNo, long boardNo, long postNo) {
        return board(loungeNo, boardNo) + "/posts/" + postNo;
    }

    /**
     * Reads the arguments as key, value pairs: params("vote", "true", "subjectNo", "2") gives
     * {vote=true, subjectNo=2}. A repeated key keeps its last value, an odd count throws
     * ArrayIndexOutOfBoundsException, and HashMap keeps no insertion order.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    /**
     * Both helpers build the request and send it at once; they differ only in the HTTP method.
     */
    private static <T extends Response> MootRequest<T> get(String path, Map<String, String> params, Class<T> type,
            MootRequest.Listener<T> listener, MootRequest.ErrorListener errorListener) {
        return new MootRequest<>("GET", path, params, type).send(listener, errorListener);
    }

    private static <T extends Response> MootRequest<T> post(String path, Map<String, String> params, Class<T> type,
            MootRequest.Listener<T> listener, MootRequest.ErrorListener errorListener) {
        return new MootRequest<>("POST", path, params, type).send(listener, errorListener);
    }

    public static MootRequest<MootResponses.MootMemberInfo> getMemberInfo(long userNo, long loungeNo,
            MootRequest.Listener<MootResponses.MootMemberInfo> listener, MootRequest.ErrorListener errorListener) {
        // getMemberInfo(7, 3, ...) requests "/users/7/lounges/3", which starts from the user
        // rather than the lounge.
        return get("/users/" + userNo + "/lounges/" + loungeNo, null, MootResponses.MootMemberInfo.class, listener,
                errorListener);
    }

    /** The logged-in member's session, renewed, with the member's counts. */
    public static MootRequest<ApiRequests.LoungeUser> getUser(MootRequest.Listener<ApiRequests.LoungeUser> listener,
            MootRequest.ErrorListener errorListener) {
        return get("/users/me", null, ApiRequests.LoungeUser.class, listener, errorListener);
    }

    public static MootRequest<MootResponses.MootBoards> getBoards(long loungeNo,
            MootRequest.Listener<MootResponses.MootBoards> listener, MootRequest.ErrorListener errorListener) {
        // Lists all boards of a lounge, at the lounge path without a board number.
        return get("/lounges/" + loungeNo + "/boards", null, MootResponses.MootBoards.class, listener, errorListener);
    }

    /** boardNo 0: the posts of all boards. */
    public static MootRequest<MootResponses.MootBoardPostsResponse> getBoardPosts(long loungeNo, long boardNo,
            Map<String, String> pageParams, MootRequest.Listener<MootResponses.MootBoardPostsResponse> listener,
            MootRequest.ErrorListener errorListener) {
        // boardNo 0 still goes through board(), giving ".../boards/0/posts".
        return requestPosts(board(loungeNo, boardNo) + "/posts", pageParams, listener, errorListener);
    }

    /**
     * Takes any path whose answer parses as MootBoardPostsResponse; pageParams pass through
     * unchanged.
     */
    public static MootRequest<MootResponses.MootBoardPostsResponse> requestPosts(String path, Map<String, String> pageParams,
            MootRequest.Listener<MootResponses.MootBoardPostsResponse> listener, MootRequest.ErrorListener errorListener) {
        return get(path, pageParams, MootResponses.MootBoardPostsResponse.class, listener, errorListener);
    }

    public static MootRequest<MootResponses.MootBoardPostResponse> getBoardPost(long loungeNo, long boardNo, long postNo,
            MootRequest.Listener<MootResponses.MootBoardPostResponse> listener, MootRequest.ErrorListener errorListener) {
        return get(postPath(loungeNo, boardNo, postNo), null, MootResponses.MootBoardPostResponse.class, listener, errorListener);
    }

    public static MootRequest<MootResponses.MootBoardPostResponse> getPost(long postNo,
            MootRequest.Listener<MootResponses.MootBoardPostResponse> listener, MootRequest.ErrorListener errorListener) {
        // Same response type as getBoardPost, but the post is found by its number alone, without
        // lounge or board.
        return get("/posts/" + postNo, null, MootResponses.MootBoardPostResponse.class, listener, errorListener);
    }

    public static MootRequest<Response> readPost(long loungeNo, long boardNo, long postNo,
            MootRequest.Listener<Response> listener, MootRequest.ErrorListener errorListener) {
        // A POST with no params to the post's /read path.
        return post(postPath(loungeNo, boardNo, postNo) + "/read", null, Response.class, listener, errorListener);
    }

    public static MootRequest<Response> likePost(boolean like, long loungeNo, long boardNo, long postNo,
            MootRequest.Listener<Response> listener, MootRequest.ErrorListener errorListener) {
        // One endpoint serves both like and unlike: String.valueOf gives "true" or "false" for the
        // like field.
        return post(postPath(loungeNo, boardNo, postNo) + "/like", params("like", String.valueOf(like)), Response.class,
                listener, errorListener);
    }

    public static MootRequest<Response> votePoll(boolean vote, long loungeNo, long boardNo, long postNo, long pollNo,
            int subjectNo, MootRequest.Listener<Response> listener, MootRequest.ErrorListener errorListener) {
        // votePoll(true, 3, 12, 45, 9, 2, ...) posts vote=true and subjectNo=2 to
        // "/lounges/3/boards/12/posts/45/polls/9/vote".
        return post(postPath(loungeNo, boardNo, postNo) + "/polls/" + pollNo + "/vote",
                params("vote", String.valueOf(vote), "subjectNo", String.valueOf(subjectNo)), Response.class,
                listener, errorListener);
    }

    public static MootRequest<Response> deletePost(long loungeNo, long boardNo, long postNo,
            MootRequest.Listener<Response> listener, MootRequest.ErrorListener errorListener) {
        // Deletion is a POST to the /delete suffix, not an HTTP DELETE.
        return post(postPath(loungeNo, boardNo, postNo) + "/delete", null, Response.class, listener, errorListener);
    }

    public static MootRequest<Response> reportPost(long loungeNo, long boardNo, long postNo,
            MootRequest.Listener<Response> listener, MootRequest.ErrorListener errorListener) {
        // Reports the post with a bare POST; no reason field is sent.
        return post(postPath(loungeNo, boardNo, postNo) + "/report", null, Response.class, listener, errorListener);
    }

    /** pageParams null: the newest page. */
    public static MootRequest<MootResponses.MootBoardPostCommentsResponse> getComments(long loungeNo, long boardNo,
            long postNo, Map<String, String> pageParams,
            MootRequest.Listener<MootResponses.MootBoardPostCommentsResponse> listener,
            MootRequest.ErrorListener errorListener) {
        // Paging is left to pageParams, which go through unchanged.
        return get(postPath(loungeNo, boardNo, postNo) + "/comments", pageParams,
                MootResponses.MootBoardPostCommentsResponse.class, listener, errorListener);
    }

    /** The replies thread of one comment. */
    public static MootRequest<MootResponses.MootBoardPostCommentsResponse> getCommentsFrom(long loungeNo, long boardNo,
            long postNo, long commentNo, Map<String, String> pageParams,
            MootRequest.Listener<MootResponses.MootBoardPostCommentsResponse> listener,
            MootRequest.ErrorListener errorListener) {
        // For comment 88 of post 45 this requests ".../posts/45/comments/88/comments", with the
        // same response type as the top-level list.
        return get(postPath(loungeNo, boardNo, postNo) + "/comments/" + commentNo + "/comments", pageParams,
                MootResponses.MootBoardPostCommentsResponse.class, listener, errorListener);
    }

    public static MootRequest<Response> deleteComment(long loungeNo, long boardNo, long postNo, long commentNo,
            MootRequest.Listener<Response> listener, MootRequest.ErrorListener errorListener) {
        // Uses the same /delete suffix as posts, placed after the comment number.
        return post(postPath(loungeNo, boardNo, postNo) + "/comments/" + commentNo + "/delete", null, Response.class,
                listener, errorListener);
    }

    /** A new comment (commentNo -1) is written, another one edited; it travels as JSON in "comment". */
    public static MootRequest<MootResponses.MootCommentResult> writeComment(Comment comment,
            MootRequest.Listener<MootResponses.MootCommentResult> listener, MootRequest.ErrorListener errorListener) {
        // isNewComment picks the path: a new comment on post 45 goes to ".../posts/45/comments",
        // while comment 88 goes to ".../posts/45/comments/88/edit".
        String path = postPath(comment.getLoungeNo(), comment.getBoardNo(), comment.getPostNo()) + "/comments"
                + (comment.isNewComment() ? "" : "/" + comment.getCommentNo() + "/edit");
        // The whole Comment object is serialized with the shared Gson into the single "comment"
        // field.
        return post(path, params("comment", GsonHolder.getGson().toJson(comment)), MootResponses.MootCommentResult.class,
                listener, errorListener);
    }

    public static MootRequest<Response> reportComment(long loungeNo, long boardNo, long postNo, long commentNo,
            MootRequest.Listener<Response> listener, MootRequest.ErrorListener errorListener) {
        // Reports a comment with a bare POST to its /report suffix.
        return post(postPath(loungeNo, boardNo, postNo) + "/comments/" + commentNo + "/report", null, Response.class,
                listener, errorListener);
    }

    public static MootRequest<MootResponses.MootTranslatePost> translatePost(long postNo,
            MootRequest.Listener<MootResponses.MootTranslatePost> listener, MootRequest.ErrorListener errorListener) {
        // A GET by post number alone, with no lounge or board in the path.
        return get("/posts/" + postNo + "/translation", null, MootResponses.MootTranslatePost.class, listener,
                errorListener);
    }

    public static MootRequest<MootResponses.MootTranslateText> translateText(String text,
            MootRequest.Listener<MootResponses.MootTranslateText> listener, MootRequest.ErrorListener errorListener) {
        // Sent as a POST, with the text in the "text" param.
        return post("/translation", params("text", text), MootResponses.MootTranslateText.class, listener, errorListener);
    }

    /** The post travels as JSON in the form field "post". */
    public static MootRequest<MootResponses.MootPostingResult> writePost(long loungeNo, long boardNo, Post post,
            MootRequest.Listener<MootResponses.MootPostingResult> listener, MootRequest.ErrorListener errorListener) {
        // A new post goes to the board's /posts path with the serialized Post in "post"; editPost
        // sends the same field to the existing post's /edit path.
        return post(board(loungeNo, boardNo) + "/posts", params("post", GsonHolder.getGson().toJson(post)),
                MootResponses.MootPostingResult.class, listener, errorListener);
    }

    public static MootRequest<MootResponses.MootPostingResult> editPost(long loungeNo, long boardNo, long postNo,
            Post post, MootRequest.Listener<MootResponses.MootPostingResult> listener,
            MootRequest.ErrorListener errorListener) {
        return post(postPath(loungeNo, boardNo, postNo) + "/edit", params("post", GsonHolder.getGson().toJson(post)),
                MootResponses.MootPostingResult.class, listener, errorListener);
    }

    public static MootRequest<MootResponses.MootPhotoUploadKeyResponse> requestPhotoUploadKey(
            MootRequest.Listener<MootResponses.MootPhotoUploadKeyResponse> listener,
            MootRequest.ErrorListener errorListener) {
        // Neither this call nor getVideoToken below is tied to a lounge or board; both are bare
        // GETs.
        return get("/photos/key", null, MootResponses.MootPhotoUploadKeyResponse.class, listener, errorListener);
    }

    public static MootRequest<MootResponses.MootVideoToken> getVideoToken(
            MootRequest.Listener<MootResponses.MootVideoToken> listener, MootRequest.ErrorListener errorListener) {
        return get("/videos/token", null, MootResponses.MootVideoToken.class, listener, errorListener);
    }

    public static MootRequest<MootResponses.MootBoardPermissions> getBoardPermissions(long loungeNo, long boardNo,
            MootRequest.Listener<MootResponses.MootBoardPermissions> listener, MootRequest.ErrorListener errorListener) {
        // PermissionChecker calls this and grants a permission only when the answer's data list
        // contains it.
        return get(board(loungeNo, boardNo) + "/permissions", null, MootResponses.MootBoardPermissions.class, listener,
                errorListener);
    }
}
