/*
 * Holds one article's list data and its Parcel form. getFormattedWriteDate prefers a relative date
 * built from writeDateTime, caching it in formattedWriteDate, and falls back to the raw writeDate.
 * Only some fields are written to a Parcel, and CREATOR reads them back in the same order that
 * writeToParcel writes them.
 */
package com.naver.plug.cafe.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.naver.plug.cafe.util.RelativeDateFormatter;
import com.naver.plug.core.model.BaseEvent;

public class Article extends BaseEvent implements Parcelable {
    public static final int INVALID_ARTICLE_ID = -1;
    public int articleId;
    public String writerId;
    public boolean movie;
    public int commentCount;
    public String writeDate;

    /**
     * 게시물 작성일시
     */
    public String writeDateTime;

    /**
     * 좋아요를 누른 시간
     */
    public String likedItDateTime;
    /**
     * write date formatted {@link com.naver.plug.cafe.util.RelativeDateFormatter}
     */
    public String formattedWriteDate;
    public int readCount;
    public String subject;
    public int likeCount;
    public boolean likeIt;
    public String writerNickname;
    public String thumbnailImage;
    public boolean gif;

    public String getFormattedWriteDate() {
        // Without a timestamp the raw writeDate is returned as is, which may itself be null.
        if (TextUtils.isEmpty(writeDateTime)) {
            return writeDate;
        }

        // Formatted once and cached; a later change to writeDateTime is not reflected while
        // formattedWriteDate is non-null.
        if (formattedWriteDate == null) {
            formattedWriteDate = RelativeDateFormatter.formatIsoRelative(writeDateTime);
        }

        return formattedWriteDate;

    }

    /**
     * Reads must mirror writeToParcel exactly in order and type; writeDate, formattedWriteDate,
     * likeIt and gif are not parcelled and come back at their defaults.
     */
    public static final Creator<Article> CREATOR = new Creator<Article>() {

        @Override
        public Article createFromParcel(Parcel source) {
            Article article = new Article();
            article.articleId = source.readInt();
            article.writerId = source.readString();
            // The boolean travels as one byte, 1 for true and 0 for false, so any non-zero byte
            // reads as true.
            article.movie = source.readByte() != 0;
            article.commentCount = source.readInt();
            article.writeDateTime = source.readString();
            article.readCount = source.readInt();
            article.subject = source.readString();
            article.likeCount = source.readInt();
            article.writerNickname = source.readString();
            article.thumbnailImage = source.readString();
            article.likedItDateTime = source.readString();

            return article;
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(articleId);
        dest.writeString(writerId);
        dest.writeByte((byte) (movie ? 1 : 0));
        dest.writeInt(commentCount);
        dest.writeString(writeDateTime);
        dest.writeInt(readCount);
        dest.writeString(subject);
        dest.writeInt(likeCount);
        dest.writeString(writerNickname);
        dest.writeString(thumbnailImage);
        dest.writeString(likedItDateTime);
    }
}
