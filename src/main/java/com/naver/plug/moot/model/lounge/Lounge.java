/*
 * Carries the display and state data of one lounge in public fields and copies it through an
 * Android Parcel. Callers fill the fields directly after using the no-argument constructor. The
 * parcel constructor reads the fields back in exactly the order writeToParcel writes them, so a
 * new field has to be added at the same position on both sides.
 */
package com.naver.plug.moot.model.lounge;

import android.os.Parcel;
import android.os.Parcelable;

public class Lounge implements Parcelable {
    public long loungeNo;
    public String loungeName;
    public String loungeDescription;
    public String iconUrl;
    public String coverUrl;
    public String langCode;
    public String regionName;
    public boolean hidden;

    public boolean incubatingLounge;
    public String incubatingNoticeUrl;
    public boolean newLounge;
    public boolean isPinned;
    public String shareUrl;

    /**
     * Leaves every field at its Java default (0, null or false) until the caller assigns it.
     */
    public Lounge() {
    }

    protected Lounge(Parcel in) {
        loungeNo = in.readLong();
        loungeName = in.readString();
        loungeDescription = in.readString();
        iconUrl = in.readString();
        coverUrl = in.readString();
        langCode = in.readString();
        regionName = in.readString();
        // Each boolean flag travels as one byte, written as 1 or 0, and any non-zero byte reads
        // back as true.
        hidden = in.readByte() != 0;
        incubatingLounge = in.readByte() != 0;
        incubatingNoticeUrl = in.readString();
        newLounge = in.readByte() != 0;
        isPinned = in.readByte() != 0;
        shareUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(loungeNo);
        dest.writeString(loungeName);
        dest.writeString(loungeDescription);
        dest.writeString(iconUrl);
        dest.writeString(coverUrl);
        dest.writeString(langCode);
        dest.writeString(regionName);
        dest.writeByte(hidden ? (byte) 1 : (byte) 0);
        dest.writeByte(incubatingLounge ? (byte) 1 : (byte) 0);
        dest.writeString(incubatingNoticeUrl);
        dest.writeByte(newLounge ? (byte) 1 : (byte) 0);
        dest.writeByte(isPinned ? (byte) 1 : (byte) 0);
        dest.writeString(shareUrl);
    }

    public static final Creator<Lounge> CREATOR = new Creator<Lounge>() {
        @Override
        public Lounge createFromParcel(Parcel in) {
            return new Lounge(in);
        }

        @Override
        public Lounge[] newArray(int size) {
            return new Lounge[size];
        }
    };
}
