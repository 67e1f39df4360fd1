/*
 * Holds a width and a height in pixels and can write both to a Parcel and read them back.
 */
package com.naver.plug.moot.model.comment;

import android.os.Parcel;
import android.os.Parcelable;

/** Pixel size of an uploaded image or video thumbnail. */
public class PhotoMetadata implements Parcelable {
    private int width;
    private int height;

    public PhotoMetadata(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Reads in the same order writeToParcel writes, width then height; changing one order without
     * the other swaps the two values.
     */
    protected PhotoMetadata(Parcel in) {
        width = in.readInt();
        height = in.readInt();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<PhotoMetadata> CREATOR = new Creator<PhotoMetadata>() {
        @Override
        public PhotoMetadata createFromParcel(Parcel source) {
            return new PhotoMetadata(source);
        }

        @Override
        public PhotoMetadata[] newArray(int size) {
            return new PhotoMetadata[size];
        }
    };
}
