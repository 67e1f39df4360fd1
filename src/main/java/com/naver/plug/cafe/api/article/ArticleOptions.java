/*
 * Plain permission flags; cafeMemberLevel keeps -1 unless a value is assigned.
 */
package com.naver.plug.cafe.api.article;

/**
 * What the member may do on an opened article.
 */
public class ArticleOptions {
    public boolean isLikeable;
    public boolean isCommentWritable;
    public String commentAuthDesc;
    public int cafeMemberLevel = -1;
}
