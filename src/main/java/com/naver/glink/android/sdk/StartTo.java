/*
 * Describes where the SDK UI should open: a destination kind, the tab to show, and an optional
 * menu id, article id or draft article. Instances come only from the static factories, each
 * pairing a destination with a fixed tab and using -1 for any id it does not need. The object
 * travels between components as a Parcelable, so the field order in writeToParcel must match
 * createFromParcel.
 */
package com.naver.glink.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.write.model.WritingArticle;

public class StartTo implements Parcelable {
    public enum To {
        JUST_TAB, ARTICLE, WRITE, MENU, ALL_VIDEOS, ALL_IMAGES, STREAMING_VIEW
    }
    public final To destination;
    public final Tab.Type tabType;
    public final int menuId;
    public final int articleId;
    public final WritingArticle article;

    private StartTo(To to, Tab.Type type, int menuId, int articleId, WritingArticle article) {
        this.destination = to;
        this.tabType = type;
        this.menuId = menuId;
        this.articleId = articleId;
        this.article = article;
    }

    /**
     * This is the only factory visible outside the package; it opens the given tab with no menu,
     * article or draft.
     */
    public static StartTo fromTab(Tab.Type type) {
        return new StartTo(To.JUST_TAB, type, -1, -1, null);
    }

    static StartTo fromArticle(int articleId) {
        return new StartTo(To.ARTICLE, Tab.Type.BANNERS, -1, articleId, null);
    }

    static StartTo fromWrite(WritingArticle article) {
        return new StartTo(To.WRITE, Tab.Type.BANNERS, -1, -1, article);
    }

    static StartTo fromMenu(int menuId) {
        return new StartTo(To.MENU, Tab.Type.NOTICE, menuId, -1, null);
    }

    static StartTo fromAllVideos() {
        return new StartTo(To.ALL_VIDEOS, Tab.Type.ALL_MEDIA, -1, -1, null);
    }

    static StartTo fromAllImages() {
        return new StartTo(To.ALL_IMAGES, Tab.Type.ALL_MEDIA, -1, -1, null);
    }

    public static final Parcelable.Creator<StartTo> CREATOR = new Creator<StartTo>() {

        @Override
        public StartTo[] newArray(int size) {
            return new StartTo[size];
        }

        @Override
        public StartTo createFromParcel(Parcel source) {
            // Reads fields in exactly the order writeToParcel writes them: destination, tab type,
            // menu id, article id, draft. Changing one side without the other corrupts every field
            // after the change.
            To to = (To) source.readSerializable();
            Tab.Type type = (Tab.Type) source.readSerializable();
            int menuId = source.readInt();
            int articleId = source.readInt();
            // The draft is restored with this class's loader; it is null for instances not built
            // by fromWrite.
            WritingArticle article = source.readParcelable(getClass().getClassLoader());
            return new StartTo(to, type, menuId, articleId, article);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(destination);
        dest.writeSerializable(tabType);
        dest.writeInt(menuId);
        dest.writeInt(articleId);
        dest.writeParcelable(article, flags);
    }
}
