/*
 * Data for posting a comment; the mention fields hold the mentioned member's id and nickname.
 */
package com.naver.plug.cafe.model;

/**
 * A cafe comment to post: id -1 is a new one, refCommentId -1 is top level.
 */
public class Comment {
    public int articleId;
    public int id = -1;
    public int refCommentId = -1;
    public String content;
    public String mentionId;
    public String mentionNickname;
}
