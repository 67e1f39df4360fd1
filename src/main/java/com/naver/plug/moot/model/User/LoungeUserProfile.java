/*
 * Adds only a Parcelable CREATOR to UserProfile, so an author read back from a parcel is rebuilt
 * as a LoungeUserProfile, with its fields read by the UserProfile constructor.
 */
package com.naver.plug.moot.model.User;

import android.os.Parcel;

/** The author of a lounge post. */
public class LoungeUserProfile extends UserProfile {

    protected LoungeUserProfile(Parcel in) {
        super(in);
    }

    public static final Creator<LoungeUserProfile> CREATOR = new Creator<LoungeUserProfile>() {
        @Override
        public LoungeUserProfile createFromParcel(Parcel source) {
            return new LoungeUserProfile(source);
        }

        @Override
        public LoungeUserProfile[] newArray(int size) {
            return new LoungeUserProfile[size];
        }
    };
}
