/*
 * Adds nothing to BaseUserProfile except its own Parcelable CREATOR, so a profile read back from a
 * parcel is an LfgUserProfile and not the base type.
 */
package com.naver.plug.moot.model.User;

import android.os.Parcel;

/** A member of a looking-for-group post. */
public class LfgUserProfile extends BaseUserProfile {

    protected LfgUserProfile(Parcel in) {
        super(in);
    }

    public static final Creator<LfgUserProfile> CREATOR = new Creator<LfgUserProfile>() {
        @Override
        public LfgUserProfile createFromParcel(Parcel source) {
            return new LfgUserProfile(source);
        }

        @Override
        public LfgUserProfile[] newArray(int size) {
            return new LfgUserProfile[size];
        }
    };
}
