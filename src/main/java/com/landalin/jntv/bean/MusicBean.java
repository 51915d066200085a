/*
 * Describes one local audio track for passing between screens as a Parcelable. writeToParcel and
 * the private Parcel constructor write and read the four fields in the same order. CREATOR is the
 * hook Android uses to rebuild the object.
 */
package com.landalin.jntv.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 本地音乐（MediaStore 中的一条音频），可通过 Intent 传递。
 */
public class MusicBean implements Parcelable {

	private String displayName;
	private String artist;
	private long duration;
	private String path;

	public MusicBean() {
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them: displayName, artist,
	 * duration, path. Changing one side without the other scrambles the values.
	 */
	private MusicBean(Parcel in) {
		displayName = in.readString();
		artist = in.readString();
		duration = in.readLong();
		path = in.readString();
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	/** 时长，毫秒 */
	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(displayName);
		dest.writeString(artist);
		dest.writeLong(duration);
		dest.writeString(path);
	}

	/**
	 * Parcelable types must expose a static field named CREATOR, or unparcelling fails.
	 */
	public static final Parcelable.Creator<MusicBean> CREATOR = new Parcelable.Creator<MusicBean>() {
		@Override
		public MusicBean createFromParcel(Parcel in) {
			return new MusicBean(in);
		}

		@Override
		public MusicBean[] newArray(int size) {
			return new MusicBean[size];
		}
	};
}
