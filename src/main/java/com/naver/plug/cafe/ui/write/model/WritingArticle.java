/*
 * Holds the menu, subject and body blocks of an article being written and carries them across a
 * Parcel. The body is flattened to HTML with ContentParser.toHtml when written and parsed back
 * with fromContents when read, so fields must be written and read in the same order: id, menu,
 * subject, body. Local paths are not part of that HTML, so blocks read back carry only their URLs.
 */
package com.naver.plug.cafe.ui.write.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.cafe.model.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * The article being written: a new one (articleId -1) or an existing one being modified.
 */
public class WritingArticle implements Parcelable {
    /**
     * Defaults to the invalid id, which isModify reads as a new article.
     */
    public int articleId = Article.INVALID_ARTICLE_ID;
    public int menuId;
    public String subject;
    public List<Content> contents = new ArrayList<>();

    public WritingArticle(int menuId, String subject, String text) {
        this.menuId = menuId;
        this.subject = subject;
        // A new article starts with exactly one text block, even for empty text.
        contents.add(new Text(text));
    }

    public WritingArticle(int articleId, int menuId, String subject, List<Content> contents) {
        this.articleId = articleId;
        this.menuId = menuId;
        this.subject = subject;
        // The given list is kept as is, not copied.
        this.contents = contents;
    }

    public boolean isModify() {
        return articleId != Article.INVALID_ARTICLE_ID;
    }

    public static final Creator<WritingArticle> CREATOR = new Creator<WritingArticle>() {
        @Override
        public WritingArticle createFromParcel(Parcel source) {
            int articleId = source.readInt();
            int menuId = source.readInt();
            String subject = source.readString();
            // Body blocks are rebuilt from the HTML, so they are new instances, not the written
            // ones.
            return new WritingArticle(articleId, menuId, subject, ContentParser.fromContents(source.readString()));
        }

        @Override
        public WritingArticle[] newArray(int size) {
            return new WritingArticle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(articleId);
        dest.writeInt(menuId);
        dest.writeString(subject);
        // Written last, matching the read order in CREATOR.
        dest.writeString(ContentParser.toHtml(contents));
    }
}
