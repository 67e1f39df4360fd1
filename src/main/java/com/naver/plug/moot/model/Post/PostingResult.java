/*
 * Bundles a MicroPost key with a map of string request parameters so both can be sent through a
 * Parcel together. The key is nested as a Parcelable and the map is written with Java
 * serialization, and the Parcel constructor reads them back in that same order.
 */
package com.naver.plug.moot.model.Post;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class PostingResult implements Parcelable {
	MicroPost postKey;
	HashMap<String, String> postRequestParams;

	public PostingResult() {}

	public PostingResult(Parcel in) {
		this.postKey = in.readParcelable(MicroPost.class.getClassLoader());
		this.postRequestParams = (HashMap<String, String>)in.readSerializable();
	}

	public MicroPost getPostKey() {
		return postKey;
	}

	public HashMap<String, String> getPostRequestParams() {
		return postRequestParams;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(postKey, flags);
		dest.writeSerializable(this.postRequestParams);
	}

	public static final Parcelable.Creator<PostingResult> CREATOR = new Parcelable.Creator<PostingResult>() {
		@Override
		public PostingResult createFromParcel(Parcel in) {
			return new PostingResult(in);
		}

		@Override
		public PostingResult[] newArray(int size) {
			return new PostingResult[size];
		}
	};

}
