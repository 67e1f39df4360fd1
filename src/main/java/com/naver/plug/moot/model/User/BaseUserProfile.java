/*
 * Core user identity (number, name, image URL, badge) plus a blocked flag, mapped from JSON by
 * Gson and passed between Android components as a Parcelable. UserProfile extends it and appends
 * its own fields after these, so the base parcel layout is the prefix of every UserProfile parcel.
 */
package com.naver.plug.moot.model.User;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BaseUserProfile implements Parcelable {

    /**
     * Gson fills this from either key, so a payload that only has blockUserNo still sets userNo;
     * if both appear, Gson uses whichever it processes last.
     */
    @SerializedName(value = "userNo", alternate = "blockUserNo")
    private long userNo;

    @SerializedName(value = "userName", alternate = {"currentUserName", "name"})
    private String userName;

    @SerializedName(value = "profileImageUrl", alternate = {"currentImageUrl", "profileImage"})
    private String profileImageUrl;

    @SerializedName(value = "badge", alternate = "mainBadge")
    private UserProfile.Badge badge;

    /**
     * Has no SerializedName, so Gson matches only the key blockUser; it is also the last value in
     * the parcel.
     */
    private boolean blockUser;

    public BaseUserProfile() {
    }

    public BaseUserProfile(long userNo, String userName, String profileImageUrl, UserProfile.Badge badge) {
        this.userNo = userNo;
        this.userName = userName;
        this.profileImageUrl = profileImageUrl;
        this.badge = badge;
    }

    public boolean isBlockUser() {

        return blockUser;
    }

    public void setBlockUser(boolean blockUser) {

        this.blockUser = blockUser;
    }


    public long getUserNo() {
        return userNo;
    }

    public void setUserNo(long userNo) {
        this.userNo = userNo;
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

    public UserProfile.Badge getBadge() {
        return badge;
    }

    public void setBadge(UserProfile.Badge badge) {
        this.badge = badge;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the contract with the Parcel constructor below and with UserProfile,
     * which reads its own fields right after blockUser; inserting a field in the middle shifts
     * everything that follows.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userNo);
        dest.writeString(this.userName);
        dest.writeString(this.profileImageUrl);
        dest.writeParcelable(this.badge, flags);
        dest.writeByte(this.blockUser ? (byte) 1 : (byte) 0);
    }

    protected BaseUserProfile(Parcel in) {
        this.userNo = in.readLong();
        this.userName = in.readString();
        this.profileImageUrl = in.readString();
        this.badge = in.readParcelable(UserProfile.Badge.class.getClassLoader());
        this.blockUser = in.readByte() != 0;
    }

    public static final Parcelable.Creator<BaseUserProfile> CREATOR = new Parcelable.Creator<BaseUserProfile>() {
        @Override
        public BaseUserProfile createFromParcel(Parcel source) {
            return new BaseUserProfile(source);
        }

        @Override
        public BaseUserProfile[] newArray(int size) {
            return new BaseUserProfile[size];
        }
    };
}
