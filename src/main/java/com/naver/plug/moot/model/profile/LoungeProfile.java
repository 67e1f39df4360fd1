/*
 * Adds only a Parcelable CREATOR to BaseProfile, so a comment author read back from a parcel is a
 * LoungeProfile, with its fields filled by the base constructor.
 */
package com.naver.plug.moot.model.profile;

import android.os.Parcel;

/** The author of a lounge comment. */
public class LoungeProfile extends BaseProfile {

    protected LoungeProfile(Parcel in) {
        super(in);
    }

    public static final Creator<LoungeProfile> CREATOR = new Creator<LoungeProfile>() {
        @Override
        public LoungeProfile createFromParcel(Parcel source) {
            return new LoungeProfile(source);
        }

        @Override
        public LoungeProfile[] newArray(int size) {
            return new LoungeProfile[size];
        }
    };
}
