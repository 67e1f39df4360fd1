/*
 * Groups the response bodies of the lounge API. Each is a Response subclass whose public fields
 * hold the server's answer. Most wrap their payload in a field named data, and the list responses
 * add a Paging that holds the params for the neighbouring pages.
 */
package com.naver.plug.moot.api.response;

import com.naver.plug.core.api.Response;
import com.naver.plug.moot.model.lounge.Permissions;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.Post.PostingResult;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.model.lounge.Board;
import com.naver.plug.moot.model.video.VideoToken;

import java.util.List;

/** Answers of the lounge API. */
public class MootResponses {

    /**
     * Nested as data.loungeDetail, this gives the board numbers of the notice, event and tip
     * boards and whether the notice and event boards have new posts.
     */
    public static class MootCommunityInfo extends Response {
        public Data data;

        public static class Data {
            public LoungeDetail loungeDetail;
        }

        public static class LoungeDetail {
            public BoardInfo boardInfo;
            public News news;
        }

        public static class BoardInfo {
            public long noticeBoardNo;
            public long eventBoardNo;
            public long tipBoardNo;
        }

        public static class News {
            public boolean hasNewNoticePost;
            public boolean hasNewEventPost;
        }
    }

    /** A member's activity in one lounge. */
    public static class MootMemberInfo extends Response {
        /**
         * MootSession.loadPostCounts reads these three counts and passes them to the debug logger.
         */
        public int postCount;
        public int likedPostCount;
        public int commentedPostCount;
    }

    public static class MootBoards extends Response {
        public List<Board> data;
    }

    public static class MootBoardPostsResponse extends Response {
        public List<Post> data;
        /**
         * Its hasNextPage tells whether another page exists, and getNextPageParams gives the
         * params to ask for it.
         */
        public Paging paging;
    }

    public static class MootBoardPostResponse extends Response {
        /**
         * The single post of the detail screen; MootPostState keeps it as its post.
         */
        public Post data;
    }

    public static class MootBoardPostCommentsResponse extends Response {
        public List<Comment> data;
        public Paging paging;
    }

    /** The post with its title and texts translated. */
    public static class MootTranslatePost extends Response {
        public Post data;
    }

    /** data: the key of the comment written. */
    public static class MootCommentResult extends Response {
        public CommentKey data;

        public static class CommentKey {
            /**
             * Number of the comment just written.
             */
            public long commentNo;
        }
    }

    public static class MootTranslateText extends Response {
        /**
         * The translated text as a plain string.
         */
        public String data;
    }

    /** data: the key a photo upload is made with. */
    public static class MootPhotoUploadKeyResponse extends Response {
        public String data;
    }

    public static class MootPostingResult extends Response {
        public PostingResult data;
    }

    public static class MootVideoToken extends Response {
        public VideoToken data;
    }

    /** data: what the member may do on a board. */
    public static class MootBoardPermissions extends Response {
        public List<Permissions.Permission> data;
    }
}
