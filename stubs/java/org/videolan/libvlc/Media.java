/*
 * Stand-in for the project's own fork of org.videolan.libvlc.Media (VLC-Android 0.x, a source and
 * native library no registry serves). Written from the callers: a Parcelable playlist item built
 * from the server's rows; only the members the app calls.
 */
package org.videolan.libvlc;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.landalin.jntv.db.Dynamic;

import org.json.JSONObject;

public class Media implements Parcelable {

	private String mLocation;
	private String mTitle;
	private String mArtist;
	private String mArtistId;
	private String mAlbum;
	private String mAlbumId;
	private String mAudioId;
	private String mPictureUrl;
	private String mDescription;
	private String mFM;
	private String mNotes;
	private String mProgramId;

	private Media() {
	}

	/**
	 * The VLC-style constructor. Time, length, type, picture, genre, size and track numbers are
	 * not read by the app; the artwork URL is the item's picture until setPictureUrl changes it.
	 */
	public Media(String location, long time, long length, int type, Bitmap picture, String title,
			String artist, String genre, String album, int width, int height, String artworkURL,
			int audio, int spu) {
		mLocation = location;
		mTitle = title;
		mArtist = artist;
		mAlbum = album;
		mPictureUrl = artworkURL;
	}

	/** A D_Audio row: the location is the download URL of its FileGuid, the id its RowKey. */
	public static Media fromJSON(JSONObject row) {
		Media m = fromAudioRow(row);
		m.mLocation = Dynamic.formURL(row.optString("FileGuid"));
		return m;
	}

	/** A D_Media channel when live is true (the stream is MediaUrl), else a D_Audio row. */
	public static Media fromJSON(JSONObject row, boolean live) {
		if (!live) {
			return fromJSON(row);
		}
		Media m = new Media();
		m.mLocation = row.optString("MediaUrl");
		m.mTitle = row.optString("Name");
		m.mFM = row.optString("Name");
		m.mPictureUrl = row.optString("Icon");
		m.mNotes = row.optString("Notes");
		m.mAudioId = row.optString("RowKey");
		m.mProgramId = row.optString("CurrentProgramId");
		return m;
	}

	/** A downloaded D_Audio row played from the local file at fileUri. */
	public static Media fromJSONLocal(JSONObject row, String fileUri) {
		// The downloaded list passes null when the stored row cannot be parsed.
		Media m = row == null ? new Media() : fromAudioRow(row);
		m.mLocation = fileUri;
		return m;
	}

	/** The audio a D_Dynamics post forwards; its poster stands as the artist. */
	public static Media fromDynamic(JSONObject row) {
		Media m = new Media();
		m.mLocation = Dynamic.formURL(row.optString(Dynamic.FORWARD_AUDIO_GUID));
		m.mTitle = row.optString(Dynamic.FORWARD_AUDIO_NAME);
		m.mPictureUrl = row.optString(Dynamic.FORWARD_AUDIO_ICON);
		m.mAudioId = row.optString(Dynamic.FORWARD_AUDIO);
		m.mDescription = row.optString(Dynamic.FORWARD_AUDIO_BRIEF);
		m.mArtist = row.optString(Dynamic.PUBLISHER_NAME);
		m.mArtistId = row.optString(Dynamic.PUBLISHER);
		return m;
	}

	private static Media fromAudioRow(JSONObject row) {
		Media m = new Media();
		m.mTitle = row.optString("Name");
		m.mPictureUrl = row.optString("Icon");
		m.mAudioId = row.optString("RowKey");
		m.mArtist = row.optString("F_CRUserName");
		m.mArtistId = row.optString("F_CRUser");
		m.mAlbum = row.optString("AlbumName");
		m.mAlbumId = row.optString("AlbumID");
		m.mDescription = row.optString("Brief");
		return m;
	}

	public String getLocation() {
		return mLocation;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getArtist() {
		return mArtist;
	}

	public String getArtistId() {
		return mArtistId;
	}

	public String getAlbum() {
		return mAlbum;
	}

	public String getAlbumId() {
		return mAlbumId;
	}

	public String getAudioId() {
		return mAudioId;
	}

	public void setAudioId(String audioId) {
		mAudioId = audioId;
	}

	public String getPictureUrl() {
		return mPictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		mPictureUrl = pictureUrl;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getFM() {
		return mFM;
	}

	public void setFM(String fm) {
		mFM = fm;
	}

	public String getNotes() {
		return mNotes;
	}

	public void setNotes(String notes) {
		mNotes = notes;
	}

	public String getProgramId() {
		return mProgramId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mLocation);
		dest.writeString(mTitle);
		dest.writeString(mArtist);
		dest.writeString(mArtistId);
		dest.writeString(mAlbum);
		dest.writeString(mAlbumId);
		dest.writeString(mAudioId);
		dest.writeString(mPictureUrl);
		dest.writeString(mDescription);
		dest.writeString(mFM);
		dest.writeString(mNotes);
		dest.writeString(mProgramId);
	}

	public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
		@Override
		public Media createFromParcel(Parcel in) {
			Media m = new Media();
			m.mLocation = in.readString();
			m.mTitle = in.readString();
			m.mArtist = in.readString();
			m.mArtistId = in.readString();
			m.mAlbum = in.readString();
			m.mAlbumId = in.readString();
			m.mAudioId = in.readString();
			m.mPictureUrl = in.readString();
			m.mDescription = in.readString();
			m.mFM = in.readString();
			m.mNotes = in.readString();
			m.mProgramId = in.readString();
			return m;
		}

		@Override
		public Media[] newArray(int size) {
			return new Media[size];
		}
	};
}
