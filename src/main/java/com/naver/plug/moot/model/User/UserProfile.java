/*
 * Extends the base user profile with bio, level progress, follow counts and ban details, plus
 * nested Badge and BannedUser types that BaseUserProfile also refers to. Parceling writes the base
 * fields first via super and then this class's fields, and the Parcel constructor mirrors that
 * order, so both must change together. A few getters reshape raw values: level percent is clamped
 * to 0–100, a missing profileInfoKeep counts as true, and the badge theme color string is turned
 * into a color int.
 */
package com.naver.plug.moot.model.User;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.cafe.util.TextHelper;

public class UserProfile extends BaseUserProfile implements Parcelable {

	private String bio;
	private long levelPoint;
	private int levelPercent;
	private int level;
	private String userTitle;
	private boolean displayLevel;
	/**
	 * A boxed Boolean so an unset value (null) stays distinct from false; see isProfileInfoKeep
	 * for how null is read.
	 */
	private Boolean profileInfoKeep;
	private BannedUser bannedUser;
	private boolean following;
	private boolean notification;
	private int followerCount;
	private int followingCount;

	public UserProfile() {
	}

	/**
	 * Leaves userNo 0 and badge null; only the name and image are given.
	 */
	public UserProfile(String userName, String profileImageUrl) {
		super(0, userName, profileImageUrl, null);
	}

	public BannedUser getBannedUser() {
		return bannedUser;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String description) {
		this.bio = description;
	}

	public boolean hasBio() {
		return TextHelper.isNotEmpty(bio);
	}

	public long getLevelPoint() {
		return levelPoint;
	}

	/**
	 * Clamps the stored value: -5 gives 0, 130 gives 100, 42 stays 42.
	 */
	public int getLevelPercent() {
		return levelPercent < 0 ? 0 : levelPercent > 100 ? 100 : levelPercent;
	}

	public String getUserTitle() {
		return userTitle;
	}

	public boolean isDisplayLevel() {
		return displayLevel;
	}

	public Boolean getProfileInfoKeep() {
		return profileInfoKeep;
	}

	/**
	 * Treats null as true, so only an explicit false returns false; getProfileInfoKeep returns the
	 * raw value including null.
	 */
	public boolean isProfileInfoKeep() {
		return profileInfoKeep == null || profileInfoKeep;
	}

	public void setProfileInfoKeep(boolean profileInfoKeep) {
		this.profileInfoKeep = profileInfoKeep;
	}

	public int getLevel() {
		return level;
	}

	public boolean isFollowing() {
		return following;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	public boolean isNotification() {
		return notification;
	}

	public int getFollowerCount() {
		return followerCount;
	}

	public int getFollowingCount() {
		return followingCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.bio);
		dest.writeLong(this.levelPoint);
		dest.writeInt(this.levelPercent);
		dest.writeInt(this.level);
		dest.writeString(this.userTitle);
		dest.writeByte(this.displayLevel ? (byte) 1 : (byte) 0);
		// writeValue keeps the null case of the boxed Boolean, which a single byte could not
		// express; the constructor reads it back with readValue.
		dest.writeValue(this.profileInfoKeep);
		dest.writeParcelable(this.bannedUser, flags);
		dest.writeByte(this.following ? (byte) 1 : (byte) 0);
		dest.writeByte(this.notification ? (byte) 1 : (byte) 0);
		dest.writeInt(this.followerCount);
		dest.writeInt(this.followingCount);
	}

	/**
	 * Calls super first so the base fields are consumed before this class's, matching
	 * writeToParcel.
	 */
	protected UserProfile(Parcel in) {
		super(in);
		this.bio = in.readString();
		this.levelPoint = in.readLong();
		this.levelPercent = in.readInt();
		this.level = in.readInt();
		this.userTitle = in.readString();
		this.displayLevel = in.readByte() != 0;
		this.profileInfoKeep = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.bannedUser = in.readParcelable(BannedUser.class.getClassLoader());
		this.following = in.readByte() != 0;
		this.notification = in.readByte() != 0;
		this.followerCount = in.readInt();
		this.followingCount = in.readInt();
	}

	public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
		@Override
		public UserProfile createFromParcel(Parcel source) {
			return new UserProfile(source);
		}

		@Override
		public UserProfile[] newArray(int size) {
			return new UserProfile[size];
		}
	};

	/**
	 * Ban record with numeric fields only; its sole constructor here reads from a Parcel, taking
	 * the four fields in the order they are written.
	 */
	public static class BannedUser implements Parcelable {
		long userNo;
		long period;
		long bannedAt;
		int executorNo;

		public long getUserNo() {
			return userNo;
		}

		public long getPeriod() {
			return period;
		}

		public long getBannedAt() {
			return bannedAt;
		}

		public int getExecutorNo() {
			return executorNo;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(this.userNo);
			dest.writeLong(this.period);
			dest.writeLong(this.bannedAt);
			dest.writeInt(this.executorNo);
		}

		protected BannedUser(Parcel in) {
			this.userNo = in.readLong();
			this.period = in.readLong();
			this.bannedAt = in.readLong();
			this.executorNo = in.readInt();
		}

		public static final Parcelable.Creator<BannedUser> CREATOR = new Parcelable.Creator<BannedUser>() {
			@Override
			public BannedUser createFromParcel(Parcel in) {
				return new BannedUser(in);
			}

			@Override
			public BannedUser[] newArray(int size) {
				return new BannedUser[size];
			}
		};
	}

	public static class Badge implements Parcelable {

		int badgeNo;
		String aosBigImage;
		String aosSmallImage;
		String aosProfileBackgroundImage;
		String aosThemeColor;

		public Badge() {
		}

		public int getBadgeNo() {
			return badgeNo;
		}

		public String getAosBigImage() {
			return aosBigImage;
		}

		public String getAosSmallImage() {
			return aosSmallImage;
		}

		public String getAosProfileBackgroundImage() {
			return aosProfileBackgroundImage;
		}

		/**
		 * Returns 0 unless the stored string is exactly six hex digits without a leading '#';
		 * otherwise parseColor adds full opacity, so "00ff00" becomes 0xFF00FF00. A value such as
		 * "#00ff00" or eight digits is rejected and yields 0.
		 */
		public int getAosThemeColor() {
			if (!isColorString(aosThemeColor)) return 0;
			return Color.parseColor("#" + aosThemeColor);
		}

		/**
		 * matches requires the whole string to fit, so "1234567" fails even though its first six
		 * characters are hex.
		 */
		private boolean isColorString(String color) {
			if (TextHelper.isNullOrEmpty(color)) return false;
			return color.matches("([a-f]|[A-F]|[0-9]){6}");
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes the raw color string, not the parsed int, so validation happens again in
		 * getAosThemeColor after unparceling.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.badgeNo);
			dest.writeString(this.aosBigImage);
			dest.writeString(this.aosSmallImage);
			dest.writeString(this.aosProfileBackgroundImage);
			dest.writeString(this.aosThemeColor);
		}

		protected Badge(Parcel in) {
			this.badgeNo = in.readInt();
			this.aosBigImage = in.readString();
			this.aosSmallImage = in.readString();
			this.aosProfileBackgroundImage = in.readString();
			this.aosThemeColor = in.readString();
		}

		public static final Creator<Badge> CREATOR = new Creator<Badge>() {
			@Override
			public Badge createFromParcel(Parcel source) {
				return new Badge(source);
			}

			@Override
			public Badge[] newArray(int size) {
				return new Badge[size];
			}
		};
	}
}
