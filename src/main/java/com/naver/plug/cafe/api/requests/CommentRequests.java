/*
 * Builds the comment API requests for an article (create or update, delete, top-level list and
 * reply list) and defines the models those calls return. Every request starts from
 * createCommonParams, which ties the call to the configured cafe id, the report id from
 * ApiRequests and the article id. Call-specific fields are then added before posting or getting
 * through the PLUG_API_GW builder. A mention is sent as "@id text" content plus a mentions query
 * parameter, and CommentItem strips the same tags back out on read. The cafe member level travels
 * as a JSON extension and is parsed back defensively.
 */
package com.naver.plug.cafe.api.requests;

import android.text.Html;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.model.Comment;
import com.naver.plug.cafe.util.RelativeDateFormatter;
import com.naver.plug.core.model.BaseEvent;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommentRequests {

    private static final String COMMENT_FORMATTING = "@%s %s";
    private static final int REPLY_LIST = 0;

    public static Request<CommentWriteResponse> createWriteRequest(Comment comment, int cafeMemberLevel) {
        Map<String, String> params = createCommonParams(comment.articleId);

        params.put("objectUrl", "http://www.naver.com");
        params.put("commentType", "txt");
        params.put("resultType", "comment");
        // -1 means no member level. Any other value is serialized into the extension field that
        // getCafeMemberLevel parses.
        if (cafeMemberLevel != -1) {
            params.put("extension", new CommentListResponse.CafeMemberExtension(cafeMemberLevel).toJsonString());
        }

        // With a mention, id abc and text hi are sent as "@abc hi".
        if (TextUtils.isEmpty(comment.mentionId))
            params.put("contents", comment.content);
        else
            params.put("contents", String.format(COMMENT_FORMATTING, comment.mentionId, comment.content));

        // A refCommentId of -1 marks a top-level comment; any other value posts this as a reply
        // under that parent.
        if (comment.refCommentId != -1) {
            params.put("parentCommentNo", String.valueOf(comment.refCommentId));
        }

        String queryString = "";
        // The mention nickname goes in the URL rather than the form body, keyed as mentions[id].
        // The same query string is appended to both the create path and the update path.
        if (!TextUtils.isEmpty(comment.mentionId)) {
            Map<String, String> queryParams = new HashMap<>();
            queryParams.put("mentions[" + comment.mentionId + "]", comment.mentionNickname);
            queryString = "?" + RequestHelper.makeQueryString(queryParams);
        }

        // An id of -1 means the comment has not been saved yet, so it is created; any other id
        // updates that comment through commentNo.
        if (comment.id == -1) {
            //create
            return RequestBuilders.PLUG_API_GW.post("/cbox/v2_neo_create_json.json" + queryString, params, CommentWriteResponse.class);

        } else {
            //update
            params.put("commentNo", String.valueOf(comment.id));
            return RequestBuilders.PLUG_API_GW.post("/cbox/v2_neo_update_json.json" + queryString, params, CommentWriteResponse.class);
        }
    }

    public static Request<CommentWriteResponse> createDeleteRequest(int articleId, CommentListResponse.CommentItem comment) {
        Map<String, String> params = createCommonParams(articleId);
        params.put("commentNo", String.valueOf(comment.commentNo));
        params.put("resultType", "comment");
        return RequestBuilders.PLUG_API_GW.post("/cbox/v2_neo_delete_json.json", params, CommentWriteResponse.class);
    }

    /**
     * Fetches a top-level page of 20, newest first. A lastCommentId other than -1 continues after
     * that comment, which getLastCommentNo can supply from the previous page.
     */
    public static Request<CommentListResponse> createListRequest(int articleId, int lastCommentId) {
        Map<String, String> params = createCommonParams(articleId);
        params.put("sort", "new");
        params.put("pageSize", String.valueOf(20));
        if (lastCommentId != -1) {
            params.put("current", String.valueOf(lastCommentId));
        }

        return RequestBuilders.PLUG_API_GW.get("/cbox/v2_neo_list_json.json", params, CommentListResponse.class);
    }

    /**
     * Fetches replies oldest first by page number, 20 per page, which matches the division by 20
     * in getPageCount. A parent of -1 omits the parent filter.
     */
    public static Request<CommentListResponse> createReplyListRequest(int articleId, int parentCommentId, int page) {
        Map<String, String> params = createCommonParams(articleId);
        params.put("sort", "old");
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(20));
        if (parentCommentId != -1) {
            params.put("parentCommentNo", String.valueOf(parentCommentId));
        }

        return RequestBuilders.PLUG_API_GW.get("/cbox/v2_neo_list_json.json", params, CommentListResponse.class);
    }

    /**
     * objectId joins the cafe id and the report id with an underscore, so cafe 123 and report 4
     * give "123_4". categoryId carries the article id.
     */
    private static Map<String, String> createCommonParams(int articleId) {
        Map<String, String> params = new HashMap<>();
        params.put("lang", RequestHelper.getSystemLangCode());
        params.put("pool", "cbox2");
        params.put("clientType", "app-android");
        params.put("ticket", "glink");
        int cafeId = GlinkSdk.getInstance().config.cafeId;
        int reportId = ApiRequests.getReportId();
        params.put("groupId", String.valueOf(cafeId));
        params.put("objectId", cafeId + "_" + reportId);
        params.put("categoryId", String.valueOf(articleId));
        return params;
    }

    /**
     * Common envelope for comment calls; result holds the call-specific payload typed by T.
     */
    public static class ApiResponse<T> extends Response {
        public int code;
        public String message;
        public String lang;
        public String date;
        public boolean success;

        public T result;

        public String getMessage() {
            return message;
        }

    }

    public static class CommentWriteResponse extends ApiResponse<CommentWriteResponse.CommentWriteResult> {
        public static class CommentWriteResult {
            public CommentListResponse.CommentItem comment;
            /**
             * count defaults to an empty CommentCount, so readers need no null check when it is
             * not filled.
             */
            public CommentListResponse.CommentCount count = CommentListResponse.CommentCount.create();
            public CommentListResponse.CommentItem parent;
        }
    }

    public static class CommentListResponse extends ApiResponse<CommentListResponse.CommentListResult> {
        public static class CommentListResult {
            public PageModel pageModel;
            public CommentItem parent;
            public CommentCount count = CommentCount.create();

            public List<CommentItem> commentList = Collections.emptyList();

            /**
             * Precondition: commentList must be non-empty; an empty list makes get(-1) throw.
             */
            public int getLastCommentNo() {
                return commentList.get(commentList.size() - 1).commentNo;
            }

            /**
             * With no page model the list counts as finished. For top-level lists, a page of 13
             * with pageSize 20 is the last one but a full page of 20 is not. Reply lists instead
             * end when prevPage is 0.
             */
            public boolean isLastPage() {
                if (pageModel == null) {
                    return true;
                }

                if (parent == null) {
                    // top-level list: a page shorter than the page size is the last one
                    return commentList.size() < pageModel.pageSize;
                }

                // reply list: no previous page left
                return pageModel.prevPage == 0;
            }

            /**
             * Returns a reversed copy and leaves commentList untouched; for example [5, 4, 3]
             * gives [3, 4, 5].
             */
            public List<CommentItem> getReversedComments() {
                List<CommentItem> items = new ArrayList<>(commentList);
                Collections.reverse(items);
                return items;
            }

        }

        public static class PageModel {
            public int page;
            public int prevPage;

            int pageSize;
        }

        public static class CommentCount {
            public int exposeCount;
            public int comment;
            public int reply;
            public int total;

            static CommentCount create() {
                return new CommentCount();
            }
        }

        public static class CommentItem extends BaseEvent {
            public int commentNo;
            String formattedDate;
            public boolean mine;

            boolean hasMentions() {
                return mentions != null && !mentions.isEmpty();
            }

            /**
             * Returns the first key in the mentions map's iteration order, or null when there are
             * no mentions.
             */
            public String getFirstMentionId() {
                if (hasMentions()) {
                    Iterator<String> iterator = mentions.keySet().iterator();
                    if (iterator.hasNext()) {
                        return iterator.next();
                    }
                }

                return null;
            }

            public String getFirstMentionNickname() {
                return hasMentions() ? mentions.get(getFirstMentionId()) : null;
            }

            public int parentCommentNo;

            /**
             * extension is first unescaped as HTML, then parsed by Gson as CafeMemberExtension. An
             * empty value or any parse failure yields -1, the same no-level value that
             * createWriteRequest checks.
             */
            public int getCafeMemberLevel() {
                try {
                    String plainExtension = null;

                    if (!TextUtils.isEmpty(extension)) {
                        plainExtension = Html.fromHtml(extension).toString();
                    }

                    if (TextUtils.isEmpty(plainExtension)) {
                        return -1;
                    }

                    CafeMemberExtension extension = new GsonBuilder().create().fromJson(plainExtension, CafeMemberExtension.class);
                    return extension.cafeMemberLevel;
                } catch (Exception ignore) {
                    return -1;
                }

            }

            public String lang;

            public boolean isTopLevel() {
                return !isReply();
            }

            public boolean isReply() {
                // Only a replyLevel above 1 marks a reply, so levels 0 and 1 both count as top
                // level.
                return replyLevel > 1;
            }

            /**
             * Ceiling of replyCount / 20, the reply page size; for example 41 replies give 2 full
             * pages plus 1, so 3.
             */
            public int getPageCount() {
                int pages = replyCount / 20;
                if (replyCount % 20 > 0)
                    pages++;
                return pages;
            }

            int replyLevel;
            public Map<String, String> mentions = Collections.emptyMap();
            String extension;
            private String unescapeContents;
            public List<CommentItem> getReplies() {
                return Collections.emptyList();
            }

            public int replyCount;
            public String userName;
            public String userProfileImage;
            public String userIdNo;
            public int status;
            public boolean open;

            public boolean visible;
            public boolean deleted;

            String regTimeGmt;

            /**
             * Formats regTimeGmt once through RelativeDateFormatter and caches the text; later
             * calls return the cached text even if it becomes stale.
             */
            public String getFormattedDate() {
                if (formattedDate == null) {
                    formattedDate = RelativeDateFormatter.formatIsoRelative(regTimeGmt);
                }
                return formattedDate;
            }

            public String getUnescapedContents() {
                return unescapeContents;
            }

            public String getPlainContents() {
                String contents = getUnescapedContents();
                for(String mention : getMentionTags()) {
                    contents = contents.replace(mention, "");
                }
                return contents;
            }

            public List<String> getMentionTags() {
                List<String> mentionTags = new ArrayList<>();
                if (hasMentions()) {
                    for (String userId : mentions.keySet()) {
                        mentionTags.add("@" + userId + " ");
                    }
                }
                return mentionTags;
            }
        }

        /**
         * Written by toJsonString in createWriteRequest and read back by Gson in
         * getCafeMemberLevel, so the field name cafeMemberLevel must stay the same for both
         * directions.
         */
        static class CafeMemberExtension extends BaseEvent {
            final int cafeMemberLevel;

            CafeMemberExtension(int cafeMemberLevel) {
                this.cafeMemberLevel = cafeMemberLevel;
            }
        }
    }

}
