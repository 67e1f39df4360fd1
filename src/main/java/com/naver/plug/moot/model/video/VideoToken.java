/*
 * Holds a video access token with its type, creation and expiry times and version, readable only
 * through getters and passed between Android components as a Parcelable. It has no public
 * constructor, so in this code instances are created only through CREATOR from a parcel. The
 * parcel constructor must read the strings and longs in exactly the order writeToParcel writes
 * them.
 */
package com.naver.plug.moot.model.video;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoToken implements Parcelable {
    String token;

    String type;

    long createTime;

    long expireTime;

    String version;

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getVersion() {
        return version;
    }

    protected VideoToken(Parcel in) {
        token = in.readString();
        type = in.readString();
        createTime = in.readLong();
        expireTime = in.readLong();
        version = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(type);
        dest.writeLong(createTime);
        dest.writeLong(expireTime);
        dest.writeString(version);
    }

    public static final Creator<VideoToken> CREATOR = new Creator<VideoToken>() {
        @Override
        public VideoToken createFromParcel(Parcel in) {
            return new VideoToken(in);
        }

        @Override
        public VideoToken[] newArray(int size) {
            return new VideoToken[size];
        }
    };
}
