/*
 * Models a user's profile: number, name, image, level data, title, display flags, and an optional
 * main badge and ban record. Gson fills it from JSON, or one of the two public constructors
 * creates it, and it is passed between Android components as a Parcelable. Badge and BannedUser
 * are nested Parcelables: the outer writeToParcel writes them with writeParcelable and the Parcel
 * constructor reads them back with readParcelable, so each stays null when absent. Some getters
 * normalize the stored value: the level percent is clamped, and an unset profileInfoKeep counts as
 * true.
 */
package com.naver.plug.moot.model.profile;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.naver.plug.cafe.util.TextHelper;

public class BaseProfile implements Parcelable {
    private long userNo;

    /**
     * Gson writes this field as "userName", but when reading it accepts any of the three names, so
     * a response that calls it currentUserName or name fills the same field.
     */
    @SerializedName(value = "userName", alternate = { "currentUserName", "name" })
    private String userName;

    /**
     * The same applies here: "currentImageUrl" in a response also lands in this field.
     */
    @SerializedName(value = "profileImageUrl", alternate = { "currentImageUrl" })
    private String profileImageUrl;

    private long levelPoint;

    private int levelPercent;

    private int level;

    private String userTitle;

    private boolean displayLevel;

    /**
     * Boxed so that "not sent" stays distinct from false; isProfileInfoKeep reads null as true,
     * and the parcel encodes null as -1.
     */
    private Boolean profileInfoKeep;

    private Badge mainBadge;

    private BannedUser bannedUser;

    public BaseProfile() {
    }

    public BaseProfile(String userName, String profileImageUrl) {
        this.userName = userName;
        this.profileImageUrl = profileImageUrl;
    }

    public Badge getMainBadge() {
        return mainBadge;
    }

    public BannedUser getBannedUser() {
        return bannedUser;
    }

    public long getUserNo() {
        return userNo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public long getLevelPoint() {
        return levelPoint;
    }

    /**
     * Clamps the stored value into the range 0 to 100: -5 gives 0, 130 gives 100 and 42 stays 42.
     * The raw, unclamped value is what gets parceled.
     */
    public int getLevelPercent() {
        return levelPercent < 0 ? 0 : levelPercent > 100 ? 100 : levelPercent;
    }

    public String getUserTitle() {
        return userTitle;
    }

    public boolean isDisplayLevel() {
        return displayLevel;
    }

    public Boolean getProfileInfoKeep() {
        return profileInfoKeep;
    }

    /**
     * True when the field is null or true, and false only when it was explicitly set to false;
     * getProfileInfoKeep exposes the raw three-state value instead.
     */
    public boolean isProfileInfoKeep() {
        return profileInfoKeep == null || profileInfoKeep;
    }

    public void setProfileInfoKeep(boolean profileInfoKeep) {
        this.profileInfoKeep = profileInfoKeep;
    }

    public int getLevel() {
        return level;
    }

    protected BaseProfile(Parcel in) {
        userNo = in.readLong();
        userName = in.readString();
        profileImageUrl = in.readString();
        levelPoint = in.readLong();
        levelPercent = in.readInt();
        level = in.readInt();
        userTitle = in.readString();
        displayLevel = in.readByte() != 0;
        // Three-state byte: -1 restores null, 0 restores false, and any other value restores true,
        // mirroring the encoding in writeToParcel.
        byte tmpProfileInfoKeep = in.readByte();
        profileInfoKeep = tmpProfileInfoKeep == -1 ? null : tmpProfileInfoKeep != 0;
        // Each nested object is read with its own class loader so that its CREATOR can be found; a
        // null written on the other side comes back as null.
        mainBadge = in.readParcelable(Badge.class.getClassLoader());
        bannedUser = in.readParcelable(BannedUser.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userNo);
        dest.writeString(userName);
        dest.writeString(profileImageUrl);
        dest.writeLong(levelPoint);
        dest.writeInt(levelPercent);
        dest.writeInt(level);
        dest.writeString(userTitle);
        dest.writeByte(displayLevel ? (byte) 1 : (byte) 0);
        dest.writeByte(profileInfoKeep == null ? (byte) -1 : (profileInfoKeep ? (byte) 1 : (byte) 0));
        dest.writeParcelable(mainBadge, flags);
        dest.writeParcelable(bannedUser, flags);
    }

    public static final Parcelable.Creator<BaseProfile> CREATOR = new Parcelable.Creator<BaseProfile>() {
        @Override
        public BaseProfile createFromParcel(Parcel source) {
            return new BaseProfile(source);
        }

        @Override
        public BaseProfile[] newArray(int size) {
            return new BaseProfile[size];
        }
    };

    /**
     * Badge image and theme values are kept as raw strings; only the theme color is converted, by
     * getAosThemeColor.
     */
    public static class Badge implements Parcelable {
        int badgeNo;

        String aosBigImage;

        String aosSmallImage;

        String aosProfileBackgroundImage;

        String aosThemeColor;

        public Badge() {
        }

        public int getBadgeNo() {
            return badgeNo;
        }

        public String getAosBigImage() {
            return aosBigImage;
        }

        public String getAosSmallImage() {
            return aosSmallImage;
        }

        public String getAosProfileBackgroundImage() {
            return aosProfileBackgroundImage;
        }

        /**
         * Returns an opaque color for a six-hex-digit string stored without a leading '#', so
         * "ff8800" becomes Color.parseColor("#ff8800"). Any other value, including an 8-digit or
         * '#'-prefixed one, yields Color.TRANSPARENT, so parseColor only ever sees a #RRGGBB
         * string.
         */
        public int getAosThemeColor() {
            if (!isColorString(aosThemeColor)) {
                return Color.TRANSPARENT;
            }

            return Color.parseColor("#" + aosThemeColor);
        }

        private boolean isColorString(String color) {
            if (TextHelper.isNullOrEmpty(color)) {
                return false;
            }

            // String.matches requires the whole string to fit the pattern, so the value must be
            // exactly six characters, each 0-9, a-f or A-F.
            return color.matches("([a-f]|[A-F]|[0-9]){6}");
        }

        protected Badge(Parcel in) {
            badgeNo = in.readInt();
            aosBigImage = in.readString();
            aosSmallImage = in.readString();
            aosProfileBackgroundImage = in.readString();
            aosThemeColor = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(badgeNo);
            dest.writeString(aosBigImage);
            dest.writeString(aosSmallImage);
            dest.writeString(aosProfileBackgroundImage);
            dest.writeString(aosThemeColor);
        }

        public static final Creator<Badge> CREATOR = new Creator<Badge>() {
            @Override
            public Badge createFromParcel(Parcel source) {
                return new Badge(source);
            }

            @Override
            public Badge[] newArray(int size) {
                return new Badge[size];
            }
        };
    }

    /**
     * A ban record with its period, time and executor number, exposed read-only through getters.
     */
    public static class BannedUser implements Parcelable {
        long userNo;

        long period;

        long bannedAt;

        int executorNo;

        protected BannedUser(Parcel in) {
            userNo = in.readLong();
            period = in.readLong();
            bannedAt = in.readLong();
            executorNo = in.readInt();
        }

        public long getUserNo() {
            return userNo;
        }

        public long getPeriod() {
            return period;
        }

        public long getBannedAt() {
            return bannedAt;
        }

        public int getExecutorNo() {
            return executorNo;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(userNo);
            dest.writeLong(period);
            dest.writeLong(bannedAt);
            dest.writeInt(executorNo);
        }

        public static final Creator<BannedUser> CREATOR = new Creator<BannedUser>() {
            @Override
            public BannedUser createFromParcel(Parcel in) {
                return new BannedUser(in);
            }

            @Override
            public BannedUser[] newArray(int size) {
                return new BannedUser[size];
            }
        };
    }
}
