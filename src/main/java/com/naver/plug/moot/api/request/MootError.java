/*
 * Holds an API error's HTTP status, server error code and message, built either from a JSON
 * response body or from explicit values. It can be passed between components as a Parcelable, and
 * the Parcel constructor reads the fields in the same order writeToParcel writes them.
 */
package com.naver.plug.moot.api.request;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MootError implements Parcelable {

	private static final String KEY_ERROR = "error";
	private static final String KEY_CODE = "code";
	private static final String KEY_MESSAGE = "message";

	public static final Creator<MootError> CREATOR = new Creator<MootError>() {
		@Override
		public MootError createFromParcel(Parcel source) {
			return new MootError(source);
		}

		@Override
		public MootError[] newArray(int size) {
			return new MootError[size];
		}
	};

	private int errorCode;

	private String errorMessage;

	private int statusCode;

	MootError(int statusCode, String message) {
		this.statusCode = statusCode;
		try {
			// Expects a body shaped like {"error":{"code":...,"message":...}}. A null or empty
			// body leaves the code 0 and the message null, and a missing key gives 0 or an empty
			// string through optInt and optString.
			if (message != null && !message.isEmpty()) {
				JSONObject messageObj = new JSONObject(message);
				JSONObject errorObj = messageObj.optJSONObject(KEY_ERROR);
				this.errorCode = errorObj.optInt(KEY_CODE);
				this.errorMessage = errorObj.optString(KEY_MESSAGE);
			}
		} catch (JSONException e) {
			// Any failure while reading the body, including a body without an "error" object,
			// keeps the raw body as the message.
			this.errorMessage = message;
		} catch (Throwable e) {
			this.errorMessage = message;
		}
	}

	MootError(int statusCode, int errorCode, String errorMessage) {
		this.statusCode = statusCode;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	private MootError(Parcel in) {
		this.statusCode = in.readInt();
		this.errorCode = in.readInt();
		this.errorMessage = in.readString();
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the Parcel constructor: status, code, message.
		dest.writeInt(this.statusCode);
		dest.writeInt(this.errorCode);
		dest.writeString(this.errorMessage);
	}

	@Override
	public String toString() {
		return "ApiError{" +
			"statusCode='" + statusCode + '\'' +
			", errorCode=" + errorCode +
			", errorMessage='" + errorMessage + '\'' +
			'}';
	}
}
