/*
 * Holds an image URL with optional photo metadata and a newness flag, and lets Android pass it
 * between components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * same three fields in the same order: flag byte, URL string, then metadata.
 */
package com.naver.plug.moot.model.Post;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.moot.model.comment.PhotoMetadata;

public class MemeBase implements Parcelable {

	/**
	 * Marked transient, so Java serialization and Gson's default settings skip it, yet
	 * writeToParcel still carries it as a byte (1 or 0).
	 */
	transient boolean isNew;
	String imageUrl;
	PhotoMetadata metadata;

	public MemeBase(String imageUrl, boolean isNew) {
		this.isNew = isNew;
		this.imageUrl = imageUrl;
	}

	public MemeBase(String imageUrl, PhotoMetadata metadata, boolean isNew) {
		this.isNew = isNew;
		this.metadata = metadata;
		this.imageUrl = imageUrl;
	}

	protected MemeBase(Parcel in) {
		this.isNew = in.readByte() != 0;
		this.imageUrl = in.readString();
		this.metadata = in.readParcelable(PhotoMetadata.class.getClassLoader());
	}

	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public PhotoMetadata getMetadata() {
		return metadata;
	}
	public void setMetadata(PhotoMetadata metadata) {
		this.metadata = metadata;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
		dest.writeString(this.imageUrl);
		dest.writeParcelable(this.metadata, flags);
	}

	public static final Parcelable.Creator<MemeBase> CREATOR = new Parcelable.Creator<MemeBase>() {
		@Override
		public MemeBase createFromParcel(Parcel source) {
			return new MemeBase(source);
		}

		@Override
		public MemeBase[] newArray(int size) {
			return new MemeBase[size];
		}
	};
}
