/*
 * Holds one menu entry: its content type, numeric id, display name and a new-article flag,
 * parcelled in that order. The factories build the all-articles, all-videos and all-images menus
 * from fixed reserved ids, each paired with its matching Type. After construction only the name
 * can be changed through the public methods.
 */
package com.naver.plug.cafe.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.core.model.BaseEvent;

public class Menu extends BaseEvent implements Parcelable {
    /**
     * Reserved ids: -1 invalid, 0 all articles, -2 all videos, -3 all images, -4 popular; the
     * video and image ids are private and reachable only through their factories.
     */
    public static final int INVALID_MENU_ID = -1;
    public static final int ALL_ARTICLES_MENU_ID = 0;
    private static final int ALL_VIDEOS_MENU_ID = -2;
    private static final int ALL_IMAGES_MENU_ID = -3;
    public static final int POPULAR_MENU_ID = -4;

    public enum Type {
        ARTICLES,
        VIDEOS,
        IMAGES,
    }

    public static final Creator<Menu> CREATOR = new Creator<Menu>() {

        @Override
        public Menu createFromParcel(Parcel source) {
            Menu menu = new Menu();
            // Type is written with writeSerializable, so the cast back matches what writeToParcel
            // stored; the remaining reads follow the write order exactly.
            menu.type = (Type) source.readSerializable();
            menu.menuId = source.readInt();
            menu.menuName = source.readString();
            menu.hasNewArticle = source.readByte() != 0;
            return menu;
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };

    /**
     * Defaults to ARTICLES, so a Menu built by the no-argument constructor is an article menu
     * until a factory or CREATOR sets the type.
     */
    private Type type = Type.ARTICLES;
    private int menuId;
    private String menuName;
    private boolean hasNewArticle;

    public static Menu allArticles(String menuName) {
        return allMenu(Type.ARTICLES, ALL_ARTICLES_MENU_ID, menuName);
    }

    public static Menu allVideos(String menuName) {
        return allMenu(Type.VIDEOS, ALL_VIDEOS_MENU_ID, menuName);
    }

    public static Menu allImages(String menuName) {
        return allMenu(Type.IMAGES, ALL_IMAGES_MENU_ID, menuName);
    }

    /**
     * hasNewArticle stays false for these menus since no factory sets it.
     */
    private static Menu allMenu(final Type type, final int menuId, final String menuName) {
        Menu menu = new Menu();
        menu.type = type;
        menu.menuId = menuId;
        menu.menuName = menuName;
        return menu;
    }

    public Type getType() {
        return type;
    }

    public int getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(type);
        dest.writeInt(menuId);
        dest.writeString(menuName);
        // Stored as a single byte and read back in CREATOR as true when non-zero.
        dest.writeByte((byte) (hasNewArticle ? 1 : 0));
    }
}
