/*
 * Writes and reads nullable Long and Integer values. Each read must match its write in type and
 * order, because the presence byte tells the reader whether a value follows.
 */
package com.naver.plug.cafe.util;

import android.os.Parcel;

/** Boxed values that may be null: a presence byte, then the value. */
public class ParcelUtils {
    public static void writeNullableLong(Parcel dest, Long value) {
        // null writes only a 0 byte; 7 writes a 1 byte and then 7.
        dest.writeByte((byte) (value == null ? 0 : 1));
        if (value != null) dest.writeLong(value);
    }

    public static Long readNullableLong(Parcel in) {
        return in.readByte() == 0 ? null : in.readLong();
    }

    public static void writeNullableInteger(Parcel dest, Integer value) {
        dest.writeByte((byte) (value == null ? 0 : 1));
        if (value != null) dest.writeInt(value);
    }

    public static Integer readNullableInteger(Parcel in) {
        return in.readByte() == 0 ? null : in.readInt();
    }
}
