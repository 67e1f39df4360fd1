/*
 * Key of three numbers (lounge, board, post) that can travel in a Parcel; PostingResult carries
 * one as its post key.
 */
package com.naver.plug.moot.model.Post;

import android.os.Parcel;
import android.os.Parcelable;

public class MicroPost implements Parcelable {
	long loungeNo;
	long boardNo;
	long postNo;

	/**
	 * Reads fields in the same order writeToParcel writes them; swapping any two would silently
	 * exchange the numbers, because all three are longs.
	 */
	protected MicroPost(Parcel in) {
		this.loungeNo = in.readLong();
		this.boardNo = in.readLong();
		this.postNo = in.readLong();
	}

	public long getLoungeNo() {
		return loungeNo;
	}

	public long getBoardNo() {
		return boardNo;
	}

	public long getPostNo() {
		return postNo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.loungeNo);
		dest.writeLong(this.boardNo);
		dest.writeLong(this.postNo);
	}

	public static final Parcelable.Creator<MicroPost> CREATOR = new Parcelable.Creator<MicroPost>() {
		@Override
		public MicroPost createFromParcel(Parcel in) {
			return new MicroPost(in);
		}

		@Override
		public MicroPost[] newArray(int size) {
			return new MicroPost[size];
		}
	};
}
